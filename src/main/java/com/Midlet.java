/*
 * Application entry point: start loads the last unlocked level from settings and installs a
 * LevelScreen ticking and drawing at 45 per second. destroy unloads the level.
 */
package com;

import com.jarbull.efw.manager.EMidlet;

public class Midlet extends EMidlet{

    private LevelScreen levelCanvas;
    public static int lastLevelValue = 1;

    public static Midlet getInstance() {
        return (Midlet) EMidlet.getInstance();
    }

    public void start() {
        String levelValue=getSettings().a("lastlevel");
        try{
            // A null or non-numeric value throws, which is swallowed and leaves lastLevelValue at
            // its prior value, 1 by default.
            lastLevelValue = Integer.parseInt(levelValue);
        }catch(Exception exception){}
        levelCanvas = new LevelScreen();
        levelCanvas.setTickRate(45);
        levelCanvas.setFrameRate(45);
        setUserCanvas(levelCanvas);
    }
    
    public void pause() {
    }
    
    public void resume() {
    }
    
    public void destroy() {
        levelCanvas.unloadLevel();
    }
    
   
}
