/*
 * Keeps the shapes on a two-layer drawing board together with the history stacks that undo and
 * redo work from. Each add pushes the shape onto a history stack and into the layer-array slot
 * given by its layerIndex, so layerIndex must be 0 or 1. Local adds, cancels and redos also go out
 * through the teaching messager; remote ones only change local state. One set of stacks serves
 * unnamed local and remote drawing, and per-name stacks created on first use serve named drawers.
 */
package com.pelvano.libs.rooms;

import android.util.Log;

import com.pelvano.libs.android.IEventListener;
import com.pelvano.libs.draws.ILayerData;
import com.pelvano.libs.draws.LayerData;
import com.pelvano.libs.draws.shapes.BaseShape;
import com.pelvano.libs.draws.shapes.ImageShape;
import com.pelvano.libs.rooms.messagers.CloudMessager20150512;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class CloudBoard implements IEventListener<ImageShape> {
	private final CloudRoom room;
	private final CloudMessager20150512.TeachingMessager teachingMessager;

	public void setTag(String tag) {
		_tag = tag;
	}

	public String getTag() {
		return _tag;
	}

	private String _tag;
	public CloudBoard(CloudRoom room, CloudMessager20150512.TeachingMessager teachingMessager)
	{
		this.room = room;
		this.teachingMessager = teachingMessager;
	}
	public void addLocal(BaseShape shape)
	{
		addLocalWithoutNotice(shape);
		teachingMessager.sendDrawShape(shape, room.getCanvas());
	}
	/** a shape drawn here with a tool (graph): shown and sent like a stroke */
	public void addShape(BaseShape shape)
	{
		addLocal(shape);
	}
	public void addLocalWithoutNotice(BaseShape shape)
	{
		localStatus.push(shape);
		// A new local shape drops every pending redo, so redo only brings back shapes cancelled
		// since the last new local shape.
		undoLocalStatus.clear();
		getLayersData()[shape.layerIndex].add(shape);
	}
	public void addRemote(BaseShape shape) 
	{
		remoteStatus.push(shape);
		getLayersData()[shape.layerIndex].add(shape);
	}
	public void removeLocal(BaseShape shape)
	{
		localStatus.remove(shape);
		getLayersData()[shape.layerIndex].remove(shape);
	}
	public void removeRemote(BaseShape shape)
	{
		remoteStatus.remove(shape);
		getLayersData()[shape.layerIndex].remove(shape);
	}
	public void cancelLocalLastDraw()
	{
		if (localStatus.size() == 0)
			return;
		// A lone remaining layer-0 shape is never cancelled: with only an image on layer 0 nothing
		// happens, while [image(0), stroke(1)] pops the stroke. The check looks only at that
		// single-shape case, so a layer-0 shape with other shapes below it can still be popped.
		if (localStatus.size() == 1 && localStatus.peek().layerIndex==0)
			return;
		BaseShape shape = localStatus.pop(); 
		undoLocalStatus.add(shape);
		getLayersData()[shape.layerIndex].remove(shape);
		// The cancel is sent only after local state changed; the early returns send nothing.
		teachingMessager.sendCancel();
	}
	public void redoLocalLastDraw()
	{
		if (undoLocalStatus.size() == 0)
			return;
		BaseShape shape = undoLocalStatus.pop();
		localStatus.add(shape);
		getLayersData()[shape.layerIndex].add(shape);
		teachingMessager.sendRedo();
	}
	public void cancelRemoteLastDraw()
	{
		if (remoteStatus.size() == 0)
			return;
		if (remoteStatus.size() == 1&&remoteStatus.peek().layerIndex==0)
			return;
		// Unnamed remote cancels keep no undo entry, so they cannot be redone.
		BaseShape shape = remoteStatus.pop();
		getLayersData()[shape.layerIndex].remove(shape);
	}
	public int getLocalSize()
	{
		return localStatus.size();
	}
	public int getRemoteSize()
	{
		return remoteStatus.size();
	}
	@Override
	public void onEventOccur(Object sender, ImageShape eArg) {
		// Marking the image's layer as changed makes the view rebuild that layer from its data on
		// its next draw.
		getLayersData()[eArg.layerIndex].setChanged();
	}
	private final DrawStatus localStatus = new DrawStatus();
	private final DrawStatus remoteStatus = new DrawStatus();
	private final List<DrawStatus> status = new ArrayList<DrawStatus>();
	static class DrawStatus extends Stack<BaseShape>{
		public String serialize() {
			return null;
		}
		public void deserialize(String serializedValue) {
		}
		private static final long serialVersionUID = 1L;
	}
	private ILayerData[] _drawDatas = new ILayerData[]{new LayerData(), new LayerData()};
	public ILayerData[] getLayersData(){
		return _drawDatas;
	}
	
	private final DrawStatus undoLocalStatus = new DrawStatus();
	private final HashMap<String, DrawStatus> map_status = new HashMap<String, DrawStatus>();
	private final HashMap<String, ILayerData[]> map_layerData = new HashMap<String, ILayerData[]>();
	private final HashMap<String, DrawStatus> map_undoStatus = new HashMap<String, DrawStatus>();

	public void addLocal(BaseShape shape, String name) {
		addRemote(shape, name);
		teachingMessager.sendDrawShape(shape, room.getCanvas());
	}
	public void addRemote(BaseShape shape, String name) {
		// The named methods still draw into the shared array from getLayersData(), not into
		// getLayersData(name).
		getStatus(name).push(shape);
		Log.e("CloudBoard", "map_status>>"+map_status);
		getLayersData()[shape.layerIndex].add(shape);
	}
	public void cancelLocalLastDraw(String phonename)
	{
		cancelRemoteLastDraw(phonename);
		// sendCancel runs whether or not a shape was removed, because the early returns sit inside
		// cancelRemoteLastDraw.
		teachingMessager.sendCancel();
	}
	public void cancelRemoteLastDraw(String phonename) {
		final DrawStatus item = getStatus(phonename);
		if (item.size() == 0)
			return;
		if (item.size() == 1 && item.peek().layerIndex == 0)
			return;

		BaseShape shape = getStatus(phonename).pop();
		// Each name keeps its own undo stack, so redo restores only that name's cancelled shape.
		getUndoStatus(phonename).add(shape);
		getLayersData()[shape.layerIndex].remove(shape);
	}
	public void redoRemoteLastDraw(String phonename) {
		final DrawStatus undo = getUndoStatus(phonename);
		if (undo.size() == 0)
			return;
		BaseShape shape = undo.pop();
		getStatus(phonename).add(shape);
		getLayersData()[shape.layerIndex].add(shape);
	}
	private DrawStatus getUndoStatus(String phonename) {
		DrawStatus result = map_undoStatus.get(phonename);
		if (result == null) {
			result = new DrawStatus();
			map_undoStatus.put(phonename, result);
		}
		return result;
	}
	
	/**
	 * Creates and stores an empty stack the first time a name is seen, so callers never get null.
	 */
	public DrawStatus getStatus(String phonename) {
		DrawStatus result = (DrawStatus) map_status.get(phonename);
		if (result == null) {
			result = new DrawStatus();
			map_status.put(phonename, result);
		}
		return result;
	}
	/**
	 * Builds a fresh two-layer array on the first request for a name and returns that same array
	 * on later calls.
	 */
	public ILayerData[] getLayersData(String phonename) {
		ILayerData[] result = map_layerData.get(phonename);
		if (result == null) {
			result = new ILayerData[] { new LayerData(), new LayerData() };
			map_layerData.put(phonename, result);
		}
		return result;
	}
}
