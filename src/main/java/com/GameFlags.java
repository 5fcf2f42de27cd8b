/*
 * Sprite whose four static direction flags are shared by all instances, and which every
 * construction resets to false; index and state start at 0.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameFlags extends Sprite{

    int index = 0;
    public static boolean right = false;
    public static boolean left = false;
    public static boolean down = false;
    public static boolean up = false;
    int state = 0;
    
    public GameFlags(Image image,int frameWidth,int frameHeight)
    {
        super(image,frameWidth,frameHeight); 
        right = false;
        left = false;
        down = false;
        up = false;
    }
}
