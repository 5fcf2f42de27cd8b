/*
 * A sprite that alternates frames 0 and 1, showing each for three nextFrame calls; index and pivot
 * start at zero.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ToggleSprite2 extends Sprite{
	private int[] frames = {0, 0, 0, 1, 1, 1}; 
	
	int index = 0;
	int pivotX = 0;
	int pivotY = 0;
	
	public ToggleSprite2(Image image, int frameWidth, int frameHeight){
		super(image, frameWidth, frameHeight);
		
		setFrameSequence(frames);
		
		
	}
	
}
