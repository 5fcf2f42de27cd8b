/*
 * Wandering enemy built from four sprites: body, shadow, indicator and lamp. tick moves the body
 * one speed step in a direction picked at random every 25 ticks, or sooner when it is blocked. It
 * places the attached sprites above or below the body depending on which half of the screen the
 * body is in. update plays a one-time animation and drifts the shadow. Its counter reaches 140 and
 * restarts an enemy that chose STOP. resolveCollisions pushes overlapping enemies apart across the
 * five shared lists on LevelScreen.
 */
package com;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Enemy {

    Sprite body=null;
    Sprite shadow=null;
    Sprite indicator=null;
    Sprite lamp=null;
    private static Random rand;
    public int direction = 1;
    int timer;
    int rand_value = 25;
    private int DOWN = 1;
    private int UP = 2;
    private int RIGHT = 3;
    private int LEFT = 4;
    private int STOP = 5;
    private int speed = 2;
    private int[] sequence_down = {1,1,1,4,4,4,5,5,5};
    private int stepFrame = 0;
    private int[] sequence_walk = {2,2,2,3,3,3};
    int[] shadowSequence = {0,0,0,1,1,1,2,2,2,3,3,3};
    private int lastState;
    boolean finished;
    boolean active;
    boolean paused;
    boolean stunned;
    int stepCount;
    private int zeroCounter;
    int hits;
    public int deathTimer;
    
    private boolean isAsettedToPush=false;
    private int assetedPushDirection=0;

    public Enemy(Image enemyImg, Image shadowImg, Image impressionImg, Image lampImg)
    {
        // Sheets are split into equal-width frames: 8 body, 9 shadow, 3 indicator and 4 lamp
        // frames.
        this.body = new Sprite(enemyImg, enemyImg.getWidth()/8, enemyImg.getHeight());
        this.body.defineReferencePixel(this.body.getWidth()/2, this.body.getHeight()/2);
        this.shadow = new Sprite(shadowImg, shadowImg.getWidth()/9, shadowImg.getHeight());
        this.indicator = new Sprite(impressionImg, impressionImg.getWidth()/3, impressionImg.getHeight());
        this.lamp = new Sprite(lampImg, lampImg.getWidth()/4, lampImg.getHeight());
        this.shadow.setFrameSequence(this.shadowSequence);
        this.indicator.setFrame(2);
        this.lamp.setFrame(3);

        this.rand = new Random();
        // The timer starts equal to rand_value, so the first tick picks a direction at once.
        this.timer = this.rand_value;

        this.deathTimer = 0;
        this.stepCount = 0;
        this.zeroCounter= 0;
        this.active = false;
        this.stunned = false;
        this.finished = false;
        this.hits = 0;
        this.paused = false;
    }
    
    public final void reset(int level)
    {
        // Sets the step to 0, so later moves in tick leave the body in place; level is not read.
        this.speed = 0;
    }

    public final void update()
    {
        if(this.active)
        {
            // Switching to STOP restarts the down sequence once. It is then stepped nine times,
            // once per call, and held, until tick sets another lastState.
            if(this.lastState != this.STOP)
            {
                this.lastState = this.STOP;
                this.body.setFrameSequence(this.sequence_down);
                this.stepFrame = 0;
            }

            if(this.stepFrame < this.sequence_down.length)
            {
                this.body.nextFrame();
                this.stepFrame++;
            }
        }

        // In the upper half the shadow drifts 1 px down per call and is drawn with
        // TRANS_MIRROR_ROT180; otherwise it drifts 1 px up.
        if(this.body.getY() < (LevelScreen.screenHeight/2))
        {
            this.shadow.move(0, 1);
            this.shadow.setTransform(Sprite.TRANS_MIRROR_ROT180);
           
        }else
        this.shadow.move(0, -1);

         
        // Counts update calls. tick compares it with exactly 140, so the check must run in a tick
        // between two updates for the restart to trigger.
        this.zeroCounter++;
        this.shadow.setVisible(true);
        this.shadow.nextFrame();
    }

    public final void tick()
    {
        // Collisions are resolved before movement, so a pushed enemy walks this tick in its
        // reversed direction.
        this.resolveCollisions(LevelScreen.enemiesD);
        this.resolveCollisions(LevelScreen.enemiesA);
        this.resolveCollisions(LevelScreen.enemiesB);
        this.resolveCollisions(LevelScreen.enemiesC);
        this.resolveCollisions(LevelScreen.enemiesE);

        if(!this.finished)
        {
            // Direction 6 is never picked here, so it keeps its current direction until set
            // otherwise.
            if(this.direction != 6)
            {
                if(this.timer == this.rand_value)
                {
                    // nextInt()%5 lies in -4..4, so this yields 1..5; 5 (STOP) halts the enemy
                    // through finished.
                    this.direction = Math.abs(rand.nextInt()%5) + 1;
                    this.timer = 0;
                }
            }

            // Incremented after the check. With the reset to 0 it reads 1 after the pick, and the
            // next pick comes when it reaches 25 again, 25 ticks later. A blocked move sets it to
            // 25 after the increment, which forces a new pick on the next tick.
            this.timer++;

            if(this.body.getY() < (LevelScreen.screenHeight/2))
            {
                this.indicator.setPosition(this.body.getX() - 2, this.body.getY() - this.indicator.getHeight());
            }else
            this.indicator.setPosition(this.body.getX(), this.body.getY() + this.body.getHeight());

            if(this.body.getY() < (LevelScreen.screenHeight/2))
            {
                this.lamp.setPosition(this.body.getX() - 2, this.body.getY() - this.lamp.getHeight());
            }else
            this.lamp.setPosition(this.body.getX(), this.body.getY() + this.body.getHeight());

            // Strictly below the middle line; a body exactly at screenHeight/2 keeps its
            // transform.
            if(this.body.getY() > (LevelScreen.screenHeight/2))
			this.body.setTransform(Sprite.TRANS_MIRROR_ROT180);


            if(this.direction == this.DOWN)
            {
                if(this.lastState != this.DOWN)
                {
                    this.lastState = this.DOWN;
                    this.body.setFrameSequence(this.sequence_walk);
                }

                // Moves down only if the cell under the bottom-left corner is not -1 and the
                // body's bottom stays above the screen bottom minus the indicator height.
                if(LevelScreen.levelLayer.getCell(this.body.getX() / LevelScreen.tileWidth, (this.body.getY() + this.body.getHeight()) / LevelScreen.tileHeight) != -1 && this.body.getY() <= LevelScreen.screenHeight - this.body.getHeight() - this.indicator.getHeight())
                {
                    this.body.move(0, this.speed);
                    this.body.nextFrame();
                }
                else
                this.timer = this.rand_value;
            }

            if(this.direction == this.UP)
            {
                if(this.lastState != this.UP)
                {
                    this.lastState = this.UP;
                    this.body.setFrameSequence(this.sequence_walk);
                }

                // Moves up only while there is room for the indicator above and the cell 2 px
                // above the top edge is not -1.
                if(this.body.getY() >= this.indicator.getHeight() && LevelScreen.levelLayer.getCell(this.body.getX() / LevelScreen.tileWidth, (this.body.getY() - 2) / LevelScreen.tileHeight) != -1)
                {
                    this.body.move(0, -this.speed);
                    this.body.nextFrame();
                }
                else
                this.timer = this.rand_value;
            }

            if(this.direction == this.RIGHT)
            {
                if(this.lastState != this.RIGHT)
                {
                    this.lastState = this.RIGHT;
                    this.body.setFrameSequence(this.sequence_walk);
                }

                // Bounds are tested before moving. With speed 2 the x can end up to 2 px past an
                // edge: at x 0 a LEFT move gives -2, and the next tick is blocked.
                if(this.body.getX() <= LevelScreen.levelWidthPx - this.body.getWidth())
                {
                    this.body.move(this.speed, 0);
                    this.body.nextFrame();
                }
                else
                this.timer = this.rand_value;
            }

            if(this.direction == this.LEFT)
            {
                if(this.lastState != this.LEFT)
                {
                    this.lastState = this.LEFT;
                    this.body.setFrameSequence(this.sequence_walk);
                }

                if(this.body.getX() >= 0)
                {
                    this.body.move(-this.speed, 0);
                    this.body.nextFrame();
                }
                else
                this.timer = this.rand_value;
            }

            // Hidden here and shown again by update, so the shadow only appears when update runs.
            this.shadow.setVisible(false);

            // The shadow is placed below the body plus 5 px in the upper half, or just above it in
            // the lower half, offset a third of the body width minus 3.
            if(this.body.getY() < (LevelScreen.screenHeight/2))
            this.shadow.setPosition(this.body.getX() - 3 + this.body.getWidth()/3, this.body.getY() + this.body.getHeight() + 5);
            else
            this.shadow.setPosition(this.body.getX() - 3 + this.body.getWidth()/3, this.body.getY() - this.shadow.getHeight());
        }

        // Once STOP is chosen, finished skips all movement until the counter in update reaches
        // 140. tick then picks 1..4, which excludes STOP.
        if(this.direction == this.STOP)
        {
            this.finished = true;
        }

        if(this.zeroCounter == 140)
        {
            this.direction = Math.abs(rand.nextInt()%4) + 1;
            this.zeroCounter = 0;
            this.finished = false;
        }
    }

    // Pushes colliding enemies back and reverses their walking direction.
    private void resolveCollisions(Vector enemies)
    {
        // Every enemy in the list is visited, including this one, so a flag set on this enemy
        // earlier is also handled here.
        for(int i = 0; i < enemies.size(); i++)
        {
            Enemy  e= (Enemy)enemies.elementAt(i);

            if(e != this)
            {
                // Pixel-level overlap flags the other enemy and records the direction it was
                // walking.
                if(this.body.collidesWith(e.body, true))
                {
                    //collisions
                    e.assetedPushDirection=e.direction;
                    e.isAsettedToPush=true;
                }
            }

            // A flagged enemy is moved 5 px against its recorded direction, and its direction is
            // reversed. For example, LEFT at x 40 becomes RIGHT at x 45. Only directions 1..4
            // clear the flag; any other value leaves it set.
            if(e.isAsettedToPush){
                if(e.assetedPushDirection == this.UP){
                    e.direction = this.DOWN;
                    e.body.setPosition(e.body.getX(), e.body.getY() + 5);
                    e.isAsettedToPush=false;
                }else{
                    if(e.assetedPushDirection == this.DOWN){
                        e.direction = this.UP;
                        e.body.setPosition(e.body.getX(), e.body.getY() - 5);
                        e.isAsettedToPush=false;
                    }
                }

                if(e.assetedPushDirection == this.LEFT){
                    e.direction = this.RIGHT;
                    e.body.setPosition(e.body.getX() + 5, e.body.getY());
                    e.isAsettedToPush=false;
                }else{
                    if(e.assetedPushDirection == this.RIGHT){
                    	e.direction =this.LEFT;
                        e.body.setPosition(e.body.getX() - 5, e.body.getY());
                        e.isAsettedToPush=false;
                    }

                }
            }

        }
    }

}
