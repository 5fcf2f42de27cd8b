/*
 * Drives an enemy sprite across a tile map as a small state machine with four direction flags.
 * Exactly one flag is always set, because the constructor sets walkingRight and every transition
 * sets one flag and clears the other three. Each update moves one speed step in the current
 * direction, then reads tile indices at probe points around the sprite to choose the next
 * direction. Some of those turns are only taken while the matching GameFlags direction is set.
 * Motion pauses during part of a frame cycle and while the sprite touches the hero, and updateHurt
 * handles flyer hits and the hurt animation.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlatformEnemy extends Sprite {
    /**
     * Each frame index is repeated four times, so each image stays up for four nextFrame calls.
     * The climb and walk-left tables follow the same pattern.
     */
    private int[] rightFrames = {2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5};

    private int[] climbUpFrames = {16, 16, 16, 16, 17, 17, 17, 17, 18, 18, 18, 18, 19, 19, 19, 19};

    private int[] climbDownFrames = {8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11};

    private int[] walkLeftFrames = {31, 31, 31, 31, 32, 32, 32, 32, 33, 33, 33, 33, 34, 34, 34, 34};
    /**
     * These three tables show the first image for six calls and the second for seven, giving a
     * 13-call loop.
     */
    private int[] idleFrames = {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1};
    private int[] fallFrames = {12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13};
    private int[] stunFrames = {14, 14, 14, 14, 14, 14, 15, 15, 15, 15, 15, 15, 15};
    /**
     * Counts update calls. Movement only happens while the count is at most 30, and it wraps once
     * it passes this level's entry in FrameTable.frameCounts.
     */
    private int frameCounter = 0;

    /**
     * This field is static, so every PlatformEnemy shares it. Each update stores whether the hero
     * touches that enemy, and the next update of any instance reads the value before moving; the
     * constructor resets it to false.
     */
    private static boolean playerCollided = false;

    /**
     * Records which sequence was last set (one of the state constants, or 10 for the hurt
     * animation). setFrameSequence restarts the animation, so it is only called when this value
     * changes.
     */
    private int animState = 0;

    public boolean hurt;

    private int idleState = 2;

    private int walkState = 3;

    private int walkLeftState = 6;

    private int climbState = 4;

    private int descendState = 5;

    int initialDelay = 0;

    private boolean walkingRight;

    private boolean climbingDown;

    private boolean climbingUp;

    private boolean walkingLeft;

    private int[] deadFrames = {22, 22, 22, 23, 23, 23, 24, 24, 24, 25, 25, 25, 26, 26, 26, 27, 27, 27, 28, 28, 28,};

    private int[] hurtFrames = {20, 20, 20, 20, 20, 20, 20, 20, 20, 21, 21, 21, 21, 21, 21, 21, 21};

    private int hurtTimer;

    /**
     * Pixels moved per step in the active direction. updateHurt sets it to 0, which freezes
     * movement while the animation keeps running.
     */
    int speed = 1;

    /**
     * The sprite starts at (0, 0).
     */
    public PlatformEnemy(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        // Limits collision to a 25 by 25 area whose top-left corner is 5 pixels right of and below
        // the frame's corner.
        defineCollisionRectangle(5, 5, 25, 25);
        // animState is still 0, which matches no state, so the first moving update calls
        // setFrameSequence again.
        setFrameSequence(rightFrames);
        walkingRight = true;
        climbingDown = false;
        climbingUp = false;
        walkingLeft = false;
        hurtTimer = 0;
        playerCollided = false;
        hurt = false;

    }

    public final void update() {
        int cx = getX();
        int cy = getY();

        // Motion runs only while frameCounter is 30 or less and the previous update left
        // playerCollided false; otherwise the else branch shows a standing sequence. With a
        // frame-count entry of 40, counter values 1 to 30 move and 31 to 41 stand, so after the
        // first pass the enemy moves for 30 of every 41 calls.
        if (frameCounter <= 30 && !playerCollided) {

            // Movement also requires the hero's x to lie strictly between the camera's left edge
            // and the last x at which the hero still fits fully on screen.
            if (LevelScreen.hero.getX() > LevelScreen.cameraX && LevelScreen.hero.getX() < LevelScreen.cameraX + LevelScreen.screenWidth - LevelScreen.hero.getWidth()) {

                // The four direction blocks run in this order and are not exclusive. A switch made
                // in one block lets a later block run in the same call, so the enemy can take two
                // steps in one update, for example climbing down and then walking right. Inside a
                // block the checks also run in order, and the last match sets the direction.
                if (climbingDown) {
                    if (animState != descendState) {
                        animState = descendState;
                        setFrameSequence(climbDownFrames);
                    }
                    move(0, speed);

                    // Each probe turns a pixel point into a column and row by integer division by
                    // the tile size, then compares that cell's tile index with a fixed value. With
                    // 16-pixel tiles, a 32-pixel-tall sprite at (40, 60) reads column (40 + 16 -
                    // 3) / 16 = 3 and row (60 + 16) / 16 = 4.
                    if (LevelScreen.levelLayer.getCell((this.getX() + LevelScreen.tileWidth - 3) / LevelScreen.tileWidth, (this.getY() + this.getHeight() / 2) / LevelScreen.tileHeight) == 27) {
                        walkingRight = true;
                        climbingDown = false;
                        climbingUp = false;
                        walkingLeft = false;
                    }

                    if (LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, (this.getY() + 1 + this.getHeight() / 2) / LevelScreen.tileHeight) == 7 && LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + 3 + this.getHeight() / 2) / LevelScreen.tileHeight) != 30) {
                        walkingRight = true;
                        climbingDown = false;
                        climbingUp = false;
                        walkingLeft = false;
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + 1 + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + this.getHeight() / 2) / LevelScreen.tileHeight) == 30) {
                        walkingRight = false;
                        climbingDown = false;
                        climbingUp = false;
                        walkingLeft = true;
                    }

                    // This test and the next also require GameFlags.left or GameFlags.right, so
                    // these exits from a descent depend on that direction being set.
                    if (GameFlags.left && LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, this.getY() / LevelScreen.tileHeight) == 23) {
                        walkingRight = false;
                        climbingDown = false;
                        climbingUp = false;
                        walkingLeft = true;
                    }

                    if (GameFlags.right && LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, this.getY() / LevelScreen.tileHeight) == 23 && LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() - 5) / LevelScreen.tileWidth, (this.getY() + this.getHeight() - 5) / LevelScreen.tileHeight) != 30) {
                        walkingRight = true;
                        climbingDown = false;
                        climbingUp = false;
                        walkingLeft = false;
                    }
                }

                if (walkingRight) {
                    if (animState != walkState) {
                        animState = walkState;
                        setFrameSequence(rightFrames);
                    }
                    move(speed, 0);

                    if (LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + 5) / LevelScreen.tileHeight) == 29 && LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, (this.getY() + this.getHeight() - 2) / LevelScreen.tileHeight) != 21) {
                        walkingRight = false;
                        climbingUp = false;
                        walkingLeft = true;
                        climbingDown = false;
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + 5) / LevelScreen.tileHeight) == 29) {
                        walkingRight = false;
                        climbingUp = false;
                        walkingLeft = false;
                        climbingDown = true;
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + this.getHeight() / 2) / LevelScreen.tileHeight) == 30) {
                        walkingRight = false;
                        climbingUp = true;
                        climbingDown = false;
                        walkingLeft = false;
                    }

                    // Starting a descent from a walk needs GameFlags.down, with the cells under
                    // the sprite's left and right sides, just below its middle, holding 21 and 22.
                    if (GameFlags.down && LevelScreen.levelLayer.getCell((this.getX() + 2) / LevelScreen.tileWidth, (this.getY() + this.getHeight() / 2 + 2) / LevelScreen.tileHeight) == 21 && LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() - 2) / LevelScreen.tileWidth, (this.getY() + this.getHeight() / 2 + 2) / LevelScreen.tileHeight) == 22) {
                        climbingDown = true;
                        walkingRight = false;
                        climbingUp = false;
                        walkingLeft = false;
                    }

                    // Climbing up from a walk likewise needs GameFlags.up, with 23 and 24 under
                    // the left and right edges near the top.
                    if (GameFlags.up && LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, (this.getY() + 2) / LevelScreen.tileHeight) == 23 && LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() - 2) / LevelScreen.tileWidth, (this.getY() + 2) / LevelScreen.tileHeight) == 24) {
                        climbingDown = false;
                        walkingRight = false;
                        walkingLeft = false;
                        climbingUp = true;

                    }

                }

                if (walkingLeft) {
                    move(-speed, 0);
                    if (animState != walkLeftState) {
                        animState = walkLeftState;
                        setFrameSequence(walkLeftFrames);
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + 1 + this.getHeight() / 2) / LevelScreen.tileHeight) == 27) {
                        walkingRight = false;
                        climbingDown = false;
                        climbingUp = true;
                        walkingLeft = false;
                    }

                    if (GameFlags.up && LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, this.getY() / LevelScreen.tileHeight) == 23 && LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() - 2) / LevelScreen.tileWidth, this.getY() / LevelScreen.tileHeight) == 24) {
                        climbingDown = false;
                        walkingRight = false;
                        climbingUp = true;
                        walkingLeft = false;

                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + 5) / LevelScreen.tileHeight) == 28) {
                        walkingRight = false;
                        climbingDown = true;
                        walkingLeft = false;
                        climbingUp = false;
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + this.getWidth()) / LevelScreen.tileWidth, (this.getY() + 1 + this.getHeight() / 2) / LevelScreen.tileHeight) == 33) {
                        walkingRight = false;
                        climbingDown = true;
                        climbingUp = false;
                        walkingLeft = false;

                    }
                }

                if (climbingUp) {
                    // Climbing up subtracts speed from y, because screen y grows downward.
                    move(0, -speed);
                    if (animState != climbState) {
                        animState = climbState;
                        setFrameSequence(climbUpFrames);
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + LevelScreen.tileWidth - 2) / LevelScreen.tileWidth, (this.getY() - 2 + this.getHeight() / 2) / LevelScreen.tileHeight) == 28) {
                        walkingRight = true;
                        climbingDown = false;
                        walkingLeft = false;
                        climbingUp = false;
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + this.getWidth() - 2) / LevelScreen.tileWidth, (this.getY() - 2 + this.getHeight() / 2) / LevelScreen.tileHeight) == 29) {
                        System.out.println("29");
                        walkingRight = false;
                        climbingDown = false;
                        walkingLeft = true;
                        climbingUp = false;
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + 1 + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + this.getHeight() / 2) / LevelScreen.tileHeight) == 31) {
                        walkingRight = false;
                        climbingDown = false;
                        walkingLeft = true;
                        climbingUp = false;
                    }

                    if (GameFlags.left && LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, this.getY() / LevelScreen.tileHeight) == 23 & LevelScreen.levelLayer.getCell(this.getX() / LevelScreen.tileWidth, (this.getY() + this.getHeight() - 2) / LevelScreen.tileHeight) == 21) {
                        climbingDown = false;
                        walkingRight = false;
                        walkingLeft = true;
                        climbingUp = false;
                    }

                    if (GameFlags.right && LevelScreen.levelLayer.getCell((this.getX() + 2) / LevelScreen.tileWidth, (this.getY() + this.getHeight() / 2) / LevelScreen.tileHeight) == 23 & LevelScreen.levelLayer.getCell((this.getX() + this.getHeight() - 2) / LevelScreen.tileWidth, (this.getY() - 2 + this.getHeight()) / LevelScreen.tileHeight) != 30 && LevelScreen.levelLayer.getCell((this.getX() + this.getHeight() - 2) / LevelScreen.tileWidth, (this.getY() + 2) / LevelScreen.tileHeight) != 26) {
                        climbingDown = false;
                        walkingRight = true;
                        walkingLeft = false;
                        climbingUp = false;
                    }

                    if (LevelScreen.levelLayer.getCell((this.getX() + 2) / LevelScreen.tileWidth, (this.getY() - 2 + this.getHeight() / 2) / LevelScreen.tileHeight) == 8 && LevelScreen.levelLayer.getCell((this.getX() + 2 + this.getWidth() / 2) / LevelScreen.tileWidth, (this.getY() + 2) / LevelScreen.tileHeight) != 29) {
                        System.out.println("8");
                        climbingDown = false;
                        walkingRight = true;
                        walkingLeft = false;
                        climbingUp = false;
                    }

                }

            }
        } else {
            // paused or touching the hero: show the standing animation for the current direction
            if (climbingDown && animState != idleState) {
                animState = idleState;
                setFrameSequence(fallFrames);
            }

            if (climbingUp && animState != idleState) {
                animState = idleState;
                setFrameSequence(stunFrames);
            }

            if (walkingRight && animState != idleState) {
                animState = idleState;
                setFrameSequence(idleFrames);
            }
        }

        // The wrap test runs before the increment, so the counter resets to 0 and then becomes 1.
        if (frameCounter > FrameTable.frameCounts[LevelScreen._levelIndex][0][0]) {
            frameCounter = 0;
        }
        frameCounter++;
        // The result is stored for the next update, which skips moving if the hero overlapped this
        // enemy here.
        if (LevelScreen.hero.collidesWith(this, true)) {
            playerCollided = true;
        } else {
            playerCollided = false;
        }
        // Runs on every call, paused or not, so the standing sequences loop too.
        nextFrame();
    }

    /**
     * Only for levels above 5. When an uncollected flyer hits, the enemy plays deadFrames,
     * switches to hurtFrames at tick 16 and sets kingDead at tick 20.
     */
    public final void updateHurt() {
        // Each uncollected flyer touching this enemy sets hurt and is hidden; several hits in one
        // call count only once.
        if (LevelScreen._levelIndex > 5) {
            for (int i = 0; i < LevelScreen.flyers.size(); i++) {
                ActorSprite flyer = (ActorSprite) LevelScreen.flyers.elementAt(i);
                if (!flyer.collected && this.collidesWith(flyer, true)) {
                    hurt = true;
                    flyer.setVisible(false);
                }

            }

            if (hurt) {
                // Counts calls since the hit while hurt is true. hurt turns false at tick 20, so
                // the count stops there.
                hurtTimer++;
            }

            // From tick 3 to 19, speed is 0 and this method advances one extra frame per call, on
            // top of any nextFrame from update. At tick 3 animState is not yet 10, so deadFrames
            // starts from its first entry.
            if (hurtTimer > 2 && hurtTimer < 20) {
                // animState 10 marks the hurt animation as started
                if (animState != 10) {
                    speed = 0;
                    animState = 10;
                    setFrameSequence(deadFrames);
                }

                nextFrame();
            }

            // At tick 16 the sequence switches to hurtFrames, starting at its first entry, after
            // that tick's deadFrames step. Ticks 17 to 19 still advance it through the block
            // above.
            if (hurtTimer == 16) {
                setFrameSequence(hurtFrames);
            }

            // Tick 20 ends the hurt phase and sets LevelScreen.kingDead. speed stays 0 and
            // animState stays 10.
            if (hurtTimer == 20) {
                hurt = false;
                LevelScreen.kingDead = true;
            }
        }
    }
}
