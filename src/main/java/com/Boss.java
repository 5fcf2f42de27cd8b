/*
 * Boss behaviour driven once per call to chase. A trigger zone stops the walker and pans the
 * camera until the boss becomes active. The boss then bounces vertically and drags the shared
 * bossShot sprite beside it. When the walker lines up with the shot, it holds still through a drop
 * animation, fires the shot leftwards, and resets to bounce again. The fields hold this cycle's
 * state between calls, and the code reads and writes statics on LevelScreen directly.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Boss extends Sprite{

    /**
     * Each frame index is repeated so it shows for several steps: jump 22 steps, drop 11.
     */
    private int[] jumpSequence = {1,1,1,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,2,2,2,2};
    private int[] dropSequence = {0,0,0,6,6,6,6,7,7,7,7};
    int[] landFrames = {8,8,8,9,9,9,10,10,10,11,11,11};
    int speedY = 3;
    private int speedX = 3;
    boolean landed;
    boolean active;
    boolean defeated;
    boolean chasing;
    int animStep;
    int phase;
    int state;
    int counter = 0;
    int oldSpeedY;
    
    public Boss(Image image,int frameWidth,int frameHeight)
    {
        super(image,frameWidth,frameHeight);
        setFrameSequence(jumpSequence);
        this.landed = false;
        this.active = false;
        this.defeated = false;
        this.chasing = false;
    }
      
    public final void chase()
    {
        // Trigger zone: the walker is at most half a screen plus the boss width to the left of the
        // boss. While it holds, the walker's speed is forced to 0 on every call unless the boss is
        // defeated.
        if(this.phase <= 10 && LevelScreen.walker.getX() >= this.getX() - LevelScreen.screenWidth/2 - this.getWidth())
        {
            if(!this.defeated) LevelScreen.walker.speed = 0;
            LevelScreen.frozenCamera = true;

            // The camera pans 2 px per call until it passes the walker's x. Only then does the
            // boss activate, so the fight starts after the pan ends.
            if(LevelScreen.cameraX <= LevelScreen.walker.getX())
            LevelScreen.cameraX+= 2;
            else
            this.active = true;

        }

        if(this.active)
        {
            this.move(0, this.speedY);

            // Landing needs the walker's vertical centre within ±1 px of bossShot's. This
            // three-pixel window matches one 3 px step of speedY.
            if(!this.chasing && (LevelScreen.walker.getY() + LevelScreen.walker.getHeight()/2 == LevelScreen.bossShot.getY() + LevelScreen.bossShot.getHeight()/2
            || LevelScreen.walker.getY() + LevelScreen.walker.getHeight()/2 == LevelScreen.bossShot.getY() + 1 + LevelScreen.bossShot.getHeight()/2
            || LevelScreen.walker.getY() + LevelScreen.walker.getHeight()/2 == LevelScreen.bossShot.getY() - 1 + LevelScreen.bossShot.getHeight()/2))
            this.landed = true;

            // Until landing, the shot sits at the boss's x, vertically centred on the boss.
            if(!this.landed) LevelScreen.bossShot.setPosition(this.getX(), this.getY() - LevelScreen.bossShot.getHeight()/2 + this.getHeight()/2);

            if(this.landed && !this.defeated)
            {
                this.chasing = true;

                // state 1 marks the drop as started, so the speed is saved and zeroed once per
                // cycle rather than on every call.
                if(this.state != 1)
                {
                    this.oldSpeedY = this.speedY;
                    this.state = 1;
                    this.setFrameSequence(this.dropSequence);
                    this.speedY = 0;
                }

                // animStep is 0 at landing and is tested before it is incremented. On the 11th
                // call it equals 10, the last drop index; the jump sequence and a 3 px speed in
                // the saved direction return, while the shot keeps flying.
                if(this.animStep == this.dropSequence.length - 1)
                {
                    this.setFrameSequence(this.jumpSequence);

                    if(this.oldSpeedY < 0)
                    this.speedY = -3;
                    else
                    this.speedY = 3;
                }

                this.animStep++;

                // bossShot runs left 3 px per call for steps 6 to 80, 225 px in all, then
                // hides and the cycle resets.
                if(this.animStep >= 6)
                {
                    LevelScreen.bossShot.setVisible(true);
                    LevelScreen.bossShot.move(-this.speedX, 0);
                }

                if(this.animStep >= 80)
                {
                    LevelScreen.bossShot.setVisible(false);
                    this.state = 0;
                    this.animStep = 0;
                    this.landed = false;
                    this.chasing = false;
                }
            }

            // Each cell is checked at the boss's left edge, on its top and bottom rows. If either
            // cell holds -1, speedY flips sign, which makes the boss bounce.
            if(LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, (this.getY())/LevelScreen.tileHeight) == -1 || LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, (this.getY() + this.getHeight())/LevelScreen.tileHeight) == -1)
            this.speedY = -this.speedY;
        }
    }
}
