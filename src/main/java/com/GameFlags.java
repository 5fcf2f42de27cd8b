package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * These flags are static, so creating any GameFlags resets them for the whole game.
 */
public final class GameFlags extends Sprite{

    int index = 0;
    public static boolean levelDone = false;
    public static boolean paused = false;
    public static boolean muted = false;
    public static boolean gameOver = false;
    int state = 0;
    
    public GameFlags(Image image,int frameWidth,int frameHeight)
    {
        super(image,frameWidth,frameHeight); 
        levelDone = false;
        paused = false;
        muted = false;
        gameOver = false;
    }
}
