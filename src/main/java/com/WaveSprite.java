/*
 * Sprite cycling frames 9 and 10, each held for three nextFrame steps, plus an animation counter.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WaveSprite extends Sprite{

    private int[] sequence = {9,9,9,10,10,10};
    int animTick=0;
    
    
    
    public WaveSprite(Image image,int frameWidth,int frameHeight)
    {
        super(image,frameWidth,frameHeight);
        setFrameSequence(sequence);
    }
      
    
}
