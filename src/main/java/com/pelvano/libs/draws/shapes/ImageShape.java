/*
 * A shape that draws a cached image, looked up by url in the room's image cache, into its target
 * area. While that bitmap is absent, it draws the alt text instead, or a built-in default text
 * when altText is null, near the centre of the touch layer.
 */
package com.pelvano.libs.draws.shapes;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvano.libs.draws.ILayer;
import com.pelvano.libs.rooms.CloudRoom;

public class ImageShape extends BaseShape {
	private final CloudRoom room;
	public final String url;
	public final Area target;
	private String altText;
	
	public String getAltText() {
		return altText;
	}
	public void setAltText(String value) {
		altText = value;
	}
	
	public ImageShape(CloudRoom room, String url,String altText,Area target) {
		super(System.currentTimeMillis(), 0);
		this.room = room;
		this.url = url;
		this.altText = altText;
		this.target = target;
	}

	@Override
	protected String serialize() {
		return null;
	}

	@Override
	protected void deserialize(String tag) {

	}

	@Override
	public void draw(ILayer layer) {
		Bitmap bitmap = room.getImageCache().get(url);
		if(bitmap == null){
			// Takes the centre of the touch layer in pixels, turns it into thousandths of the
			// target layer and moves it left by 50. For a touch width of 800 and a layer width of
			// 1000, x becomes 400*1000/1000 - 50 = 350.
			int x = this.room.getCanvas().getTouchLayer().getWidth() / 2;
			int y =this.room.getCanvas().getTouchLayer().getHeight() / 2;
			Position position = new Position(x * 1000 / layer.getWidth() - 50, 
					y * 1000 / layer.getHeight());
			// The font size of 25 is in pixels and is not scaled to the layer.
			layer.drawText(this.altText == null ? "正在加载图片..." : this.altText, position, 25, Color.GRAY);
		}else{
			// A null target makes the image fill the whole layer.
			layer.drawImage(bitmap, this.target);
		}
	}

}
