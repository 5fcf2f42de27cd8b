package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EmptySprite extends Sprite{
	/**
	 * The ints set frame width and height, and the image's dimensions must be multiples of them.
	 */
	public EmptySprite(Image image, int x, int y){
		super(image, x, y);
	}
}
