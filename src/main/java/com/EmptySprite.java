package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EmptySprite extends Sprite{
	/**
	 * The image's dimensions must be multiples of the frame width and height.
	 */
	public EmptySprite(Image image, int frameWidth, int frameHeight){
		super(image, frameWidth, frameHeight);
	}
}
