/*
 * Sprite cycling frames 18 and 19, each held for three nextFrame steps, plus an animation counter.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Walker extends Sprite{

    private int[] sequence = {18,18,18,19,19,19};
    int animTick=0;
    
    
    
    public Walker(Image image,int frameWidth,int frameHeight)
    {
        super(image,frameWidth,frameHeight);
        setFrameSequence(sequence);
    }
      
    
}
