/*
 * Sprite fixed on frame 1 through a one-entry sequence, with a flipped flag and tick counter
 * starting cleared.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ToggleSprite extends Sprite{

    private int[] sequence = {1};
    boolean flipped=false;
    int tick=0;
    
    public ToggleSprite(Image image,int frameWidth,int frameHeight)
    {
        super(image,frameWidth,frameHeight);
        this.flipped=false;
        this.tick=0;
        setFrameSequence(sequence);
    }
      
  
    
}
