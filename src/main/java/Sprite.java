/*
 * Draws one frame of a sprite sheet whose frames are stacked vertically in a single image. It sets
 * the clip to one frame at the anchor and shifts the image up by frame index times frameHeight, so
 * only that frame shows. The offsets place the anchor inside the frame. Flipped drawing goes
 * through DirectGraphics, and flipOffsetX mirrors the x offset across the frame width.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public byte frames;// 帧数
	public short width;// 图片的宽度
	public short frameHeight;// 一帧的高度
	private Image image;
	private byte offsetX;// 距X的位移
	private byte offsetY;// 距Y的位移
	private byte flipOffsetX;

	public Sprite(String imagePath, int frameCount, int offsetX, int offsetY) {
		loadImage(imagePath, frameCount, offsetX, offsetY);
		// If the image failed to load it is null and getWidth throws. frameHeight uses integer
		// division, so frameCount must be at least 1.
		width = (short) image.getWidth();
		frameHeight = (short) (image.getHeight() / frameCount);
		// E.g. width 20 and offsetX 12 give 8, the anchor's distance from the right edge once the
		// frame is mirrored.
		flipOffsetX = (byte) (width - offsetX);
	}

	private void loadImage(String imagePath, int frameCount, int offsetX, int offsetY) {
		image = GameUtil.loadImage(imagePath); // 加载图片
		this.offsetX = (byte) offsetX;
		this.offsetY = (byte) offsetY;
		frames = (byte) frameCount;
	}

	/**
	 * The caller picks the frame here; unlike drawAnimated, this does not use animTick.
	 */
	public final void drawFrame(int frameIndex, Graphics g, int x, int y, boolean flipped) {
		if (flipped) {

			g.setClip(x - flipOffsetX, y - offsetY, width, frameHeight);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			// 8192: 水平翻转
			dg.drawImage(image, x - flipOffsetX, y - offsetY - frameIndex * frameHeight, Graphics.TOP | Graphics.LEFT,
					8192);
		} else {
			g.setClip(x - offsetX, y - offsetY, width, frameHeight);
			g.drawImage(image, x - offsetX, y - offsetY - frameIndex * frameHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawAnimated(Graphics g, int x, int y, boolean flipped) {
		if (flipped) // 判断图片是否需要翻转
		{
			g.setClip(x - flipOffsetX, y - offsetY, width, frameHeight);// 捕捉动画区域
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			// A single-frame sheet is drawn without the animTick offset.
			switch (frames) {
			case 1:
				dg.drawImage(image, x - flipOffsetX, y - offsetY, Graphics.LEFT | Graphics.TOP, 8192);
				break;

			default:
				dg.drawImage(image, x - flipOffsetX, y - offsetY - GameUtil.animTick % frames * frameHeight,
						Graphics.TOP | Graphics.LEFT, 8192);// 翻转精灵
				break;
			}
		} else {// 正常的画图
			g.setClip(x - offsetX, y - offsetY, width, frameHeight);// 正常的位图捕捉
			switch (frames) {
			case 1:
				g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				// The frame is animTick % frames; e.g. 4 frames at animTick 6 shows frame 2, with
				// the image drawn 2·frameHeight higher.
				g.drawImage(image, x - offsetX, y - offsetY - GameUtil.animTick % frames * frameHeight,
						Graphics.TOP | Graphics.LEFT);
				break;
			}
		}
	}
}
