package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ToggleSprite extends Sprite{

    /**
     * A one-entry sequence: nextFrame keeps showing frame 1 while this sequence is set.
     */
    private int[] sequence = {1};
    boolean back=false;
    int back_count=0;
    
    public ToggleSprite(Image image,int frameWidth,int frameHeight)
    {
        super(image,frameWidth,frameHeight);
        this.back=false;
        this.back_count=0;
        setFrameSequence(sequence);
    }
      
  
    
}
