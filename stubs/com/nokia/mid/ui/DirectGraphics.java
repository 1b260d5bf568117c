/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
 * game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Declares only drawImage, without the Nokia interface's named constants or other drawing members,
 * so 8192 appears as a bare number.
 */
public interface DirectGraphics {
	/** Draws the image; manipulation 8192 mirrors it left to right. */
	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
