/*
 * Defines the outgoing classroom messages as a template: each public send method passes its
 * arguments unchanged to a matching protected abstract inner method that a subclass implements for
 * its wire format. Only entering and leaving the room are logged first. Callers use only the send
 * methods, so a new protocol needs to change only the inner methods.
 */
package com.pelvano.libs.rooms.messagers;

import android.util.Log;

import com.pelvano.libs.draws.ICanvas;
import com.pelvano.libs.draws.shapes.BaseShape;
import com.pelvano.libs.myenum.AuthType;

import java.util.List;

/**
 * What a classroom sends to the other side. The public send* methods are what the room and its
 * boards call; each protocol version implements the inner* methods (CloudMessager20150512).
 */
public abstract class CloudMessager {
	private static final String TAG = "CloudMessager";

	public void sendEntering() {
		Log.i(TAG, "[发送]进入教室");
		// The log line is written before the subclass runs, so it appears even if sending then
		// fails.
		innerSendEntering();
	}

	public void sendExitRoom() {
		Log.i(TAG, "[发送]退出教室");
		innerSendExitRoom();
	}

	public void sendBothEntering() {
		innerSendBothEntering();
	}

	public void sendStartMuteLesson() {
		innerSendStartMuteLesson();
	}

	public void sendReject() {
		innerSendReject();
	}

	public void sendDrawShape(BaseShape shape, ICanvas canvas) {
		// The shape and the canvas it was drawn on both reach the subclass unchanged.
		innerSendDrawShape(shape, canvas);
	}

	public void sendLocalColor(int color) {
		innerSendLocalColor(color);
	}

	public void sendCancel() {
		innerSendCancel();
	}

	public void sendRedo() {
		innerSendRedo();
	}

	public void sendClearBoards() {
		innerSendClearBoards();
	}

	public void sendMagicface(String id) {
		innerSendMagicface(id);
	}

	public void sendExt() {
		innerSendExt();
	}

	public void sendFinish() {
		innerSendFinish();
	}

	/**
	 * currentPage is passed on as given; this class does not check it against the number of
	 * boards.
	 */
	public void sendAddBoard(int currentPage) {
		innerSendAddBoard(currentPage);
	}

	public void sendRemoveBoard(int currentPage) {
		innerSendRemoveBoard(currentPage);
	}

	public void sendMove2Board(int index) {
		innerSendMove2Board(index);
	}

	/**
	 * The full-screen image message has two overloads, one taking the URLs as varargs and one as a
	 * list. Each goes to its own abstract method, so a subclass must implement both.
	 */
	public void sendFullscreenImages(int startPageIndex, String... urls) {
		innerSendFullscreenImages(startPageIndex, urls);
	}

	public void sendFullscreenImages(int startPageIndex, List<String> urls) {
		innerSendFullscreenImages(startPageIndex, urls);
	}

	public void sendAuthSpeaker(String name) {
		// The inner method's name differs from the others (innerAuthSpeaker, without Send), and
		// that is the name a subclass overrides.
		innerAuthSpeaker(name);
	}

	public void sendAuth(boolean isAuth, String mobileNo) {
		innerSendAuth(isAuth, mobileNo);
	}

	/**
	 * The AuthType and the name pass through unchanged to innerAcceptSpeaker.
	 */
	public void sendAcceptSpeaker(AuthType type, String name) {
		innerAcceptSpeaker(type, name);
	}

	protected abstract void innerSendEntering();

	protected abstract void innerSendExitRoom();

	protected abstract void innerSendBothEntering();

	protected abstract void innerSendStartMuteLesson();

	protected abstract void innerSendReject();

	protected abstract void innerSendDrawShape(BaseShape shape, ICanvas canvas);

	protected abstract void innerSendLocalColor(int color);

	protected abstract void innerSendCancel();

	protected abstract void innerSendRedo();

	protected abstract void innerSendClearBoards();

	protected abstract void innerSendMagicface(String id);

	protected abstract void innerSendExt();

	protected abstract void innerSendFinish();

	protected abstract void innerSendAddBoard(int currentPage);

	protected abstract void innerSendRemoveBoard(int currentPage);

	protected abstract void innerSendMove2Board(int index);

	protected abstract void innerSendFullscreenImages(int startPageIndex, String... urls);

	protected abstract void innerSendFullscreenImages(int startPageIndex, List<String> urls);

	protected abstract void innerAuthSpeaker(String name);

	protected abstract void innerSendAuth(boolean isAuth, String mobileNo);

	protected abstract void innerAcceptSpeaker(AuthType type, String name);
}
