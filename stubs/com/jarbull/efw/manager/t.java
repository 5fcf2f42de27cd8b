/*
 * Stand-in for the maker's framework class t, which no registry serves: the game screen that
 * EMidlet's loop updates and paints.
 */
package com.jarbull.efw.manager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class t {

    int tickRate = 30;
    int frameRate = 30;
    GameCanvas screen;

    public void setTickRate(int tickRate) {
        this.tickRate = tickRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * The canvas's key states (GameCanvas bits).
     */
    public int a() {
        return screen.getKeyStates();
    }

    public abstract void setPhase(int phase);

    public abstract void update();

    public abstract void paint(Graphics graphics);

    public abstract void keyPressed(int keyCode);
}
