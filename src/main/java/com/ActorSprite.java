/*
 * Sprite with public counters and flags for hits, activity and collection that other code reads
 * and sets; the constructor only passes frame sizes through.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ActorSprite extends Sprite{

    public int hits=0;
    public boolean active=false;
    public boolean collected=false;
    
    public ActorSprite(Image image,int frameWidth,int frameHeight)
    {
        super(image,frameWidth,frameHeight);
        
    }
      
    
    
}
