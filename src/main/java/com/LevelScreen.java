/*
 * Runs one playable level. setPhase either builds the level-select overlay (phase 0) or calls
 * loadLevel, which turns the LevelData tables for _levelIndex into a TiledLayer, the hero, the
 * walker sprite, five enemy lists and several pickup lists, all appended to one static
 * LayerManager. Each tick, update moves the boss on the last level, animates tiles, rebuilds the
 * hero image from a RotationTable pixel buffer turned to the current angle, runs the enemy, bonus,
 * flag, crate and flyer handlers, then reads keys and watches the finish sprite. paint draws the
 * LayerManager through a view window at cameraX and adds score and direction text. Most state sits
 * in static fields shared by the handlers, so loadLevel must run before the level branches of
 * update and paint use it, and unloadLevel drops those references again.
 */
package com;

import com.jarbull.efw.manager.EMidlet;
import com.jarbull.efw.manager.ag;
import com.jarbull.efw.manager.t;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import unnamed.DeviceInfo;
import unnamed.ImageLoader;
import unnamed.LevelManager;
import unnamed.SettingEntry;
import unnamed.TextRenderer;

/**
 * Fields split into per-level resources, which loadLevel rebuilds and unloadLevel nulls, and
 * counters that outlive a load. score, _levelIndex and the bonus flags on other objects are not
 * touched by unloadLevel, so only loadLevel or setPhase resets them.
 */
final class LevelScreen extends t {

    /**
     * Zero-based index into every LevelData table. setPhase sets it to the current level number
     * minus one, so level 1 is index 0 and level 20 is index 19, the only index that builds the
     * boss.
     */
    public static int _levelIndex = 0;
    /**
     * Zero until the walker first touches the finish sprite. It then climbs by one per tick up to
     * 41: at 15 the win sprite appears and at 40 the score is saved and the screen leaves the
     * level.
     */
    private int endTimer;
    /**
     * Blink counter for the progress bar in stages 1 and 2. The value -1 marks that the stage-1
     * blink has finished, so the bar stays on its last frame.
     */
    private int animTimer;
    private Image tileImage;
    private Image ammoImage;
    private Image greenEnemyImage;
    private Image redEnemyImage;
    private Image dendroidImage;
    private Image kingImage;
    private Image bonusImage;
    private Image finishImage;
    private Image grayBarImage;
    private Image skullBarImage;
    private Image flugerImage;
    private Image bombImage;
    private Image bossImage;
    private Image skullImage;
    private Image grayEnemyImage;
    private Image bonusLineImage;
    private Image robinBarImage;
    private Image winImage;
    private Image boxImage;
    /**
     * Static, unlike the other images, yet loadLevel and unloadLevel set and clear it in the same
     * way as the rest.
     */
    private static Image finalDoorImage;
    /**
     * Negative animated-tile indices returned by createAnimatedTile. Every map cell that holds one
     * of them shows whatever static tile setAnimatedTile last gave that index.
     */
    private int animTile4;
    private int animTile14;
    private int animTile5;
    private int animTile6;
    private int animTile2;
    /**
     * Built by loadLevel from LevelData.tileMap. Its width and height in pixels are the tile
     * counts times 15.
     */
    public static TiledLayer levelLayer;
    public static int levelWidthPx;
    public static int levelHeightPx;
    static LayerManager layerManager;
    public static PlatformEnemy walker;
    private ToggleSprite crate;
    private GameFlags coin;
    /**
     * Number of times the hero has been touched. 1 and 2 make the progress bar blink, and 3 or
     * more starts the hero death animation and then game over.
     */
    static int progressStage;
    static MovingPlatform hero;
    static EmptySprite attackSprite;
    /**
     * Holds the pixels copied from a hero frame, the rotated copy that becomes the hero image, and
     * the cos/sin lookups used for movement.
     */
    private RotationTable pixelBuffer;
    static Sprite bossShot;
    private Walker thorn;
    private ToggleSprite2 spring;
    private static Sprite bonusEffect;
    private ActorSprite flyer;
    private WaveSprite block;
    static Vector enemiesA;
    static Vector enemiesB;
    static Vector enemiesC;
    static Vector enemiesD;
    static Vector enemiesE;
    private static Vector coins;
    static Vector flyers;
    private Vector thorns;
    private Vector blocks;
    private Vector springs;
    private Vector crates;
    public static int screenWidth;
    public static int screenHeight;
    private Image stay1Image;
    private Image stay2Image;
    private Image stap1Image;
    private Image stap2Image;
    private Image stay3Image;
    private Image attack2Image;
    private Image robinKill1Image;
    private Image robinKill2Image;
    private Image robinKill3Image;
    /**
     * Taken from stay1Image. Each kill, walk, idle and attack frame is copied into the buffer with
     * this size, so those images must match it.
     */
    static int heroWidth, heroHeight;
    /**
     * Snapshot of dxSpeed and dySpeed, taken only while no attack is active. A flying shot
     * therefore keeps its line even if the hero turns after firing.
     */
    static int lastDx;
    static int lastDy;
    static int score = 0;
    private Random random;
    /**
     * Heading passed to RotationTable for both the image rotation and the movement cos/sin.
     * loadLevel starts it at 190, and each tick a turn key is held changes it by 7.
     */
    private int angle;
    static boolean attackActive;
    /**
     * Movement step worked out as speedScale * cos(angle) / 200, with integer division that cuts
     * toward zero, then handed to hero.velX on the next tick.
     */
    public static int dxSpeed;
    public static int dySpeed;
    /**
     * Left edge of the view window in level pixels. The vertical window always starts at 0.
     */
    static int cameraX;
    private static int cameraShift;
    /**
     * Counts ticks of the attack image flash. It starts at 0, and the flash is turned off on the
     * tick that sees 3, so the flash covers 4 ticks.
     */
    private int attackFrames;
    /**
     * Multiplier in the dxSpeed/dySpeed formula. At 1 the step is just the table value divided by
     * 200.
     */
    private int speedScale = 1;
    /**
     * Frame counter for the hero. Walking cycles it 0 to 6, and idling swings it between 5 and 15
     * and back, driven by animReverse.
     */
    private int animStep;
    private int attackTimer;
    private int kingDeathTimer;
    private static boolean movingFlag;
    private boolean animReverse;
    private boolean endScreenShown;
    private boolean attackFlashing;
    /**
     * Set by each spawn loop to the enemy it just built. updateStunned reads its shadowSequence to
     * restore any stunned shadow, so it is non-null whenever an enemy list holds an element.
     */
    private Enemy enemyTemp;
    private Boss boss;
    private int heroDeathTimer;
    private boolean heroDead;
    /**
     * Position in the LevelData animation arrays. It steps once per tick and wraps after reaching
     * the length of animFrames4.
     */
    private int tileAnimIndex;
    /**
     * Effect frame tables, with each entry held for one tick. The bonus effect shows frame 1 for
     * 15 ticks, frame 0 for 20 or frame 2 for 19, then frame 5 for 8 ticks, and loops while the
     * bonus lasts.
     */
    private int[] bonusEffectFrames;
    private int[] coinEffectFrames;
    private int[] springEffectFrames;
    /**
     * Pickup frame tables that hold each frame for three ticks. For example, thornFrames is 6
     * frames times 3, which is 18 ticks.
     */
    private int[] thornFrames;
    private int[] blockFrames;
    private int[] springFrames;
    /**
     * Marker values written into a pickup's animTick or index on first contact. Because they
     * differ from a fresh pickup's value, the one-time setup (sequence, timer, list index) runs
     * only once per pickup.
     */
    private int thornState;
    private int blockState;
    private int springState;
    /**
     * List index of the thorn or block last touched, used to remove it when its timer reaches 30.
     * Both bonuses share this one field.
     */
    private int hitIndex;
    /**
     * Set to 1 while a flyer's death sequence runs. A second flyer hit during that time only marks
     * that flyer collected and does not start its sequence.
     */
    private int flyerState;
    private Sprite finishSprite;
    private Sprite progressBar;
    private Sprite endSprite;
    /**
     * Y of the progress bar. loadLevel sets it to tileHeight, which is 15.
     */
    private int progressY;
    private static boolean gameOver;
    static boolean kingDead;
    /**
     * While true, update leaves cameraX where it is. loadLevel clears it.
     */
    static boolean frozenCamera;
    private int[] flyerFrames;
    /**
     * Non-null only after setPhase(0), since unloadLevel nulls it. paint and update draw and feed
     * it only while it exists.
     */
    private LevelSelect menuOverlay;
    /**
     * initialized gates the level branch of update and running gates its main body and paint.
     * setPhase lowers both while it rebuilds.
     */
    private boolean initialized;
    private boolean running;
    /**
     * Tile size in pixels for the TiledLayer. Every LevelData spawn and finish coordinate is in
     * tiles and is multiplied by these values.
     */
    static int tileWidth = 15;
    static int tileHeight = 15;

    /**
     * Builds only the frame tables and state markers. No images or sprites exist until setPhase
     * loads a level.
     */
    LevelScreen() {
        endScreenShown = false;
        attackFlashing = false;
        bonusEffectFrames = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 5, 5, 5, 5, 5, 5, 5};
        coinEffectFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5, 5, 5, 5, 5};
        springEffectFrames = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 5, 5, 5, 5, 5, 5, 5, 5};
        thornFrames = new int[]{17, 17, 17, 20, 20, 20, 21, 21, 21, 22, 22, 22, 23, 23, 23, 24, 24, 24};
        blockFrames = new int[]{8, 8, 8, 11, 11, 11, 12, 12, 12, 13, 13, 13, 14, 14, 14, 15, 15, 15};
        springFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6};

        thornState = 1;
        blockState = 2;
        springState = 3;

        hitIndex = 0;
        flyerState = 0;
        // Ping-pong sequence for the flyers: frames 1 to 4 and back down, each held for two ticks.
        flyerFrames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 2};

        initialized = false;
        running = false;
    }

    /**
     * Phase 0 builds the level-select overlay and leaves the level unloaded. A positive phase
     * loads the level that LevelManager reports as current. A negative phase changes nothing.
     */
    public final void setPhase(int i) {
        if (i == 0) {
            running = false;
            initialized = false;

            menuOverlay = new LevelSelect();

            initialized = true;
            running = false;
        }

        if (i > 0) {
            initialized = false;
            running = false;
            // LevelManager numbers levels from 1, while the LevelData tables are indexed from 0.
            _levelIndex = LevelManager.getInstance().getCurrentLevel() - 1;

            loadLevel();

            initialized = true;
            running = true;
        }

    }

    /**
     * Rebuilds the whole level for _levelIndex from LevelData. update also calls it when Game C is
     * pressed, so it must leave the screen in a fully playable state and resets score to 0 each
     * time.
     */
    private void loadLevel() {
        score = 0;
        endScreenShown = false;
        // Drops the previous level's sprites and images, and requests a collection, before this
        // level's images are loaded.
        unloadLevel();
        animTimer = 0;
        frozenCamera = false;
        gameOver = false;
        kingDead = false;
        endTimer = 0;
        kingDeathTimer = 0;
        progressStage = 0;
        heroDeathTimer = 0;
        cameraX = 0;
        cameraShift = 0;
        heroDead = false;
        progressY = tileHeight;
        angle = 190;
        attackActive = false;
        movingFlag = false;
        animReverse = false;
        // Starting at 5 puts the idle animation in its stay1 range on the first tick.
        animStep = 5;
        attackTimer = 0;
        attackFrames = 0;
        screenWidth = DeviceInfo.getInstance().getWidth();
        screenHeight = DeviceInfo.getInstance().getHeight();
        // Picks the tile sheet by index range: 0–4, 5–9, 10–14 and 15–19. An index outside these
        // ranges leaves tileImage as unloadLevel set it.
        if (_levelIndex < 5) {
            tileImage = ImageLoader.getInstance().loadImage("/images/tile_1_5.png");
        }

        if (_levelIndex >= 5 & _levelIndex < 10) {
            tileImage = ImageLoader.getInstance().loadImage("/images/tile_6_10.png");
        }

        if (_levelIndex >= 10 & _levelIndex < 15) {
            tileImage = ImageLoader.getInstance().loadImage("/images/tile_10_15.png");
        }

        if (_levelIndex >= 15 & _levelIndex < 20) {
            tileImage = ImageLoader.getInstance().loadImage("/images/tile_15_20.png");
        }

        ammoImage = ImageLoader.getInstance().loadImage("/images/ammo1.png");
        stay1Image = ImageLoader.getInstance().loadImage("/images/stay1.png");
        stay2Image = ImageLoader.getInstance().loadImage("/images/stay2.png");
        stap1Image = ImageLoader.getInstance().loadImage("/images/stap1.png");
        stap2Image = ImageLoader.getInstance().loadImage("/images/stap2.png");
        stay3Image = ImageLoader.getInstance().loadImage("/images/stay3.png");
        robinKill1Image = ImageLoader.getInstance().loadImage("/images/RobinKill1.png");
        robinKill2Image = ImageLoader.getInstance().loadImage("/images/RobinKill2.png");
        robinKill3Image = ImageLoader.getInstance().loadImage("/images/RobinKill3.png");
        ImageLoader.getInstance().loadImage("/images/atack1.png");
        attack2Image = ImageLoader.getInstance().loadImage("/images/atack2.png");
        kingImage = ImageLoader.getInstance().loadImage("/images/king.png");
        greenEnemyImage = ImageLoader.getInstance().loadImage("/images/enemyGreen.png");
        redEnemyImage = ImageLoader.getInstance().loadImage("/images/enemyRed.png");
        skullImage = ImageLoader.getInstance().loadImage("/images/skull.png");
        grayEnemyImage = ImageLoader.getInstance().loadImage("/images/grayEnemy.png");
        dendroidImage = ImageLoader.getInstance().loadImage("/images/enemyDendroid.png");
        bonusImage = ImageLoader.getInstance().loadImage("/images/bonus1.png");
        finalDoorImage = ImageLoader.getInstance().loadImage("/images/final_door.png");
        finishImage = ImageLoader.getInstance().loadImage("/images/finish.png");
        robinBarImage = ImageLoader.getInstance().loadImage("/images/barHelthRob.png");
        grayBarImage = ImageLoader.getInstance().loadImage("/images/barHelthGray.png");
        skullBarImage = ImageLoader.getInstance().loadImage("/images/barHelthSkull.png");

        // Chooses the flag sheet. Indices up to 9 use fluger, 10–14 use fluger3 and 15 and above
        // use fluger2. The ranges do not overlap, so exactly one applies.
        if (_levelIndex >= 10 & _levelIndex < 15) {
            flugerImage = ImageLoader.getInstance().loadImage("/images/fluger3.png");
        }

        if (_levelIndex >= 15) {
            flugerImage = ImageLoader.getInstance().loadImage("/images/fluger2.png");
        }

        if (_levelIndex <= 9) {
            flugerImage = ImageLoader.getInstance().loadImage("/images/fluger.png");
        }
        bombImage = ImageLoader.getInstance().loadImage("/images/bomba.png");
        bossImage = ImageLoader.getInstance().loadImage("/images/boss.png");
        winImage = ImageLoader.getInstance().loadImage("/images/Win.png");
        bonusLineImage = ImageLoader.getInstance().loadImage("/images/bonus_line.png");
        boxImage = ImageLoader.getInstance().loadImage("/images/box.png");

        // tileMap[level] is rows of columns, so the column count comes from row 0 and the row
        // count from the outer length. For example, a 20-row by 100-column map gives a layer 1500
        // by 300 pixels.
        levelLayer = new TiledLayer(LevelData.tileMap[_levelIndex][0].length, LevelData.tileMap[_levelIndex].length, tileImage, tileWidth, tileHeight);

        layerManager = new LayerManager();
        // MIDP hands out animated-tile indices from -1 downward, each starting on the static tile
        // passed here.
        animTile2 = levelLayer.createAnimatedTile(2);
        animTile4 = levelLayer.createAnimatedTile(4);
        animTile5 = levelLayer.createAnimatedTile(5);
        animTile6 = levelLayer.createAnimatedTile(6);
        animTile14 = levelLayer.createAnimatedTile(14);

        for (int n = 0; n < LevelData.tileMap[_levelIndex].length; n++) {
            for (int r = 0; r < LevelData.tileMap[_levelIndex][n].length; r++) {

                // Each cell first gets its static tile. Tiles 2, 4, 5, 6 and 14 are then swapped
                // for the matching animated index, so update can animate every such cell with one
                // setAnimatedTile call.
                levelLayer.setCell(r, n, LevelData.tileMap[_levelIndex][n][r]);
                if (LevelData.tileMap[_levelIndex][n][r] == 4) {
                    levelLayer.setCell(r, n, animTile4);
                }
                if (LevelData.tileMap[_levelIndex][n][r] == 14) {
                    levelLayer.setCell(r, n, animTile14);
                }
                if (LevelData.tileMap[_levelIndex][n][r] == 6) {
                    levelLayer.setCell(r, n, animTile6);
                }
                if (LevelData.tileMap[_levelIndex][n][r] == 5) {
                    levelLayer.setCell(r, n, animTile5);
                }
                if (LevelData.tileMap[_levelIndex][n][r] == 2) {
                    levelLayer.setCell(r, n, animTile2);
                }
            }
        }
        levelWidthPx = levelLayer.getWidth();
        levelHeightPx = levelLayer.getHeight();

        heroWidth = stay1Image.getWidth();
        heroHeight = stay1Image.getHeight();
        pixelBuffer = new RotationTable();

        random = new Random();

        // The hero uses the whole stay1 image as a single frame. Later frames are swapped in with
        // setImage instead of frame sequences.
        hero = new MovingPlatform(stay1Image, heroWidth, heroHeight);

        // The ammo strip holds nine frames, so each frame is a ninth of the image width.
        attackSprite = new EmptySprite(ammoImage, ammoImage.getWidth() / 9, ammoImage.getHeight());
        attackSprite.setPosition(hero.getX(), hero.getY());

        // The king strip holds 35 frames. Its start Y is half of the screen height minus 20, so a
        // 320-pixel screen gives 150.
        walker = new PlatformEnemy(kingImage, kingImage.getWidth() / 35, kingImage.getHeight());

        walker.setPosition(10, (screenHeight - 20) / 2);

        bonusEffect = new Sprite(bonusImage, bonusImage.getWidth() / 6, bonusImage.getHeight());
        bonusEffect.setVisible(false);

        // Frame 3 is the untouched state. Stage 1 blinks frames 2 and 0, stage 2 blinks frames 1
        // and 5, and death shows frame 4.
        progressBar = new Sprite(robinBarImage, robinBarImage.getWidth() / 6, robinBarImage.getHeight());
        progressBar.setFrame(3);

        finishSprite = new Sprite(finishImage, finishImage.getWidth() / 5, finishImage.getHeight());

        // Converts the finish tile to pixels and shifts it 10 left and 5 up. For example, tile
        // (90, 12) gives (1340, 175).
        finishSprite.setPosition(LevelData.finishPositions[_levelIndex][0][0] * tileWidth - 10, LevelData.finishPositions[_levelIndex][0][1] * tileHeight - 5);

        // boss and bossShot exist only at index 19. Every other use of them in this class is
        // behind the same _levelIndex == 19 check.
        if (_levelIndex == 19) {
            boss = new Boss(bossImage, bossImage.getWidth() / 12, bossImage.getHeight());

            // The boss starts at tile (51, 10), which is (765, 150).
            boss.setPosition(51 * tileWidth, 10 * tileHeight);

            boss.setTransform(Sprite.TRANS_ROT90);

            bossShot = new Sprite(ammoImage, ammoImage.getWidth() / 9, ammoImage.getHeight());
            bossShot.setVisible(false);

            // On the last level the finish becomes the single-frame final door, so
            // finishSprite.nextFrame has only that frame to show.
            finishSprite.setImage(finalDoorImage, finalDoorImage.getWidth(), finalDoorImage.getHeight());

            // In a LayerManager, earlier appends are drawn on top. The boss and its shot go in
            // first and the tiled layer goes in last, so the map is always behind every sprite.
            layerManager.append(boss);
            layerManager.append(bossShot);
        }

        enemiesA = new Vector();
        enemiesB = new Vector();
        enemiesC = new Vector();
        enemiesD = new Vector();
        enemiesE = new Vector();

        thorns = new Vector();
        blocks = new Vector();

        springs = new Vector();
        flyers = new Vector();
        coins = new Vector();
        crates = new Vector();

        layerManager.append(walker);
        layerManager.append(hero);
        layerManager.append(progressBar);
        layerManager.append(bonusEffect);
        layerManager.append(finishSprite);
        layerManager.append(attackSprite);

        // Each spawn row is {tileX, tileY}. The shadow sits a third of the body width to the right
        // and is appended before the body, so it is painted over the body.
        for (int row = 0; row < LevelData.greenEnemySpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.greenEnemySpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.greenEnemySpawns[_levelIndex][row][1] * tileHeight;
            enemyTemp = new Enemy(greenEnemyImage, ammoImage, grayBarImage, skullBarImage);
            enemyTemp.body.setPosition(dxVar, dyVar);
            enemyTemp.shadow.setPosition(dxVar + enemyTemp.body.getWidth() / 3, dyVar);
            enemiesA.addElement(enemyTemp);
            layerManager.append(enemyTemp.shadow);
            layerManager.append(enemyTemp.body);
        }

        for (int row = 0; row < LevelData.redEnemySpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.redEnemySpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.redEnemySpawns[_levelIndex][row][1] * tileHeight;
            enemyTemp = new Enemy(redEnemyImage, ammoImage, grayBarImage, skullBarImage);
            enemyTemp.body.setPosition(dxVar, dyVar);
            enemyTemp.shadow.setPosition(dxVar + enemyTemp.body.getWidth() / 3, dyVar);
            enemiesB.addElement(enemyTemp);
            layerManager.append(enemyTemp.shadow);
            layerManager.append(enemyTemp.body);
        }

        // Skulls and dendroids also add their lamp sprite, which updateSquashers switches to frame
        // 2 and then frame 1 as hits add up.
        for (int row = 0; row < LevelData.skullSpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.skullSpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.skullSpawns[_levelIndex][row][1] * tileHeight;
            enemyTemp = new Enemy(skullImage, ammoImage, grayBarImage, skullBarImage);
            enemyTemp.lamp.setPosition(dxVar, dyVar);
            enemyTemp.body.setPosition(dxVar, dyVar);
            enemyTemp.shadow.setPosition(dxVar + enemyTemp.body.getWidth() / 3, dyVar);
            enemiesC.addElement(enemyTemp);
            layerManager.append(enemyTemp.shadow);
            layerManager.append(enemyTemp.body);
            layerManager.append(enemyTemp.lamp);
        }
        // Gray enemies add their indicator layer, which the inline D-list handler in update sets
        // to frame 1 after the first hit.
        for (int row = 0; row < LevelData.graySpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.graySpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.graySpawns[_levelIndex][row][1] * tileHeight;
            enemyTemp = new Enemy(grayEnemyImage, ammoImage, grayBarImage, skullBarImage);
            enemyTemp.body.setPosition(dxVar, dyVar);
            enemyTemp.shadow.setPosition(dxVar + enemyTemp.body.getWidth() / 3, dyVar);
            enemyTemp.lamp.setPosition(dxVar, dyVar);
            enemiesD.addElement(enemyTemp);
            layerManager.append(enemyTemp.shadow);
            layerManager.append(enemyTemp.body);
            layerManager.append(enemyTemp.indicator);
        }

        for (int row = 0; row < LevelData.dendroidSpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.dendroidSpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.dendroidSpawns[_levelIndex][row][1] * tileHeight;
            enemyTemp = new Enemy(dendroidImage, ammoImage, grayBarImage, skullBarImage);
            enemyTemp.lamp.setPosition(dxVar, dyVar);
            enemyTemp.body.setPosition(dxVar, dyVar);
            enemyTemp.shadow.setPosition(dxVar + enemyTemp.body.getWidth() / 3, dyVar);
            enemiesE.addElement(enemyTemp);
            layerManager.append(enemyTemp.shadow);
            layerManager.append(enemyTemp.body);
            layerManager.append(enemyTemp.lamp);
        }

        // Blocks, springs and thorns share the 25-frame bonus line sheet. They differ only in the
        // frame sequence their handler sets on first contact.
        for (int row = 0; row < LevelData.blockSpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.blockSpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.blockSpawns[_levelIndex][row][1] * tileHeight;
            block = new WaveSprite(bonusLineImage, bonusLineImage.getWidth() / 25, bonusLineImage.getHeight());
            block.setPosition(dxVar, dyVar);
            blocks.addElement(block);
            layerManager.append(block);
        }

        for (int row5 = 0; row5 < LevelData.springSpawns[_levelIndex].length; row5++) {
            int dxVar = LevelData.springSpawns[_levelIndex][row5][0] * tileWidth;
            int dyVar = LevelData.springSpawns[_levelIndex][row5][1] * tileHeight;
            spring = new ToggleSprite2(bonusLineImage, bonusLineImage.getWidth() / 25, bonusLineImage.getHeight());
            spring.setPosition(dxVar, dyVar);
            springs.addElement(spring);
            layerManager.append(spring);
        }

        // Flyers use the 12-frame bomb sheet and loop flyerFrames until a hit swaps in
        // LevelData.flyerDeathFrames.
        for (int row = 0; row < LevelData.flyerSpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.flyerSpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.flyerSpawns[_levelIndex][row][1] * tileHeight;
            flyer = new ActorSprite(bombImage, bombImage.getWidth() / 12, bombImage.getHeight());
            flyer.setFrameSequence(flyerFrames);
            flyer.setPosition(dxVar, dyVar);
            flyers.addElement(flyer);
            layerManager.append(flyer);
        }

        for (int row = 0; row < LevelData.thornSpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.thornSpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.thornSpawns[_levelIndex][row][1] * tileHeight;
            thorn = new Walker(bonusLineImage, bonusLineImage.getWidth() / 25, bonusLineImage.getHeight());
            thorn.setPosition(dxVar, dyVar);
            thorns.addElement(thorn);
            layerManager.append(thorn);
        }

        // Flags use the 8-frame fluger sheet. Their direction frames (0, 5, 6, 7) are set directly
        // by the flag handler in update.
        for (int row = 0; row < LevelData.coinSpawns[_levelIndex].length; row++) {
            int dxVar = LevelData.coinSpawns[_levelIndex][row][0] * tileWidth;
            int dyVar = LevelData.coinSpawns[_levelIndex][row][1] * tileHeight;
            coin = new GameFlags(flugerImage, flugerImage.getWidth() / 8, flugerImage.getHeight());
            coin.setPosition(dxVar, dyVar);
            coins.addElement(coin);
            layerManager.append(coin);
        }
        for (int row = 0; row < LevelData.crateSpawns[_levelIndex].length; row++) {
            int dxVar = (LevelData.crateSpawns[_levelIndex][row][0] * tileWidth);
            int dyVar = (LevelData.crateSpawns[_levelIndex][row][1] * tileHeight);
            crate = new ToggleSprite(boxImage, boxImage.getWidth() / 9, boxImage.getHeight());
            // The crate only registers contact on a 10 by 10 square starting at the centre of its
            // frame, not on the whole box.
            crate.defineCollisionRectangle(crate.getWidth() / 2, crate.getHeight() / 2, 10, 10);
            crate.setPosition(dxVar, dyVar);
            crates.addElement(crate);
            layerManager.append(crate);
        }
        layerManager.append(levelLayer);
    }

    /**
     * Nulls every per-level reference, including the LayerManager and menuOverlay, so the level or
     * menu branches must not run until setPhase or loadLevel rebuilds them. score, _levelIndex,
     * gameOver and the counters are left as they are.
     */
    public final void unloadLevel() {
        pixelBuffer = null;
        enemyTemp = null;
        menuOverlay = null;
        layerManager = null;
        levelLayer = null;
        animTile2 = 0;
        animTile4 = 0;
        animTile5 = 0;
        animTile6 = 0;
        animTile14 = 0;
        random = null;
        bonusEffect = null;
        crate = null;
        attackSprite = null;
        bossShot = null;
        walker = null;
        hero = null;
        flyer = null;
        progressBar = null;
        endSprite = null;
        spring = null;
        block = null;
        boss = null;
        coin = null;
        thorn = null;
        finishSprite = null;
        ammoImage = null;
        stay1Image = null;
        boxImage = null;
        stay2Image = null;
        tileImage = null;
        stap1Image = null;
        stap2Image = null;
        stay3Image = null;
        robinKill1Image = null;
        robinKill2Image = null;
        robinKill3Image = null;
        attack2Image = null;
        kingImage = null;
        greenEnemyImage = null;
        redEnemyImage = null;
        dendroidImage = null;
        skullImage = null;
        grayEnemyImage = null;
        bonusImage = null;
        bonusLineImage = null;
        finalDoorImage = null;
        finishImage = null;
        robinBarImage = null;
        grayBarImage = null;
        skullBarImage = null;
        flugerImage = null;
        bombImage = null;
        bossImage = null;
        enemiesC = null;
        enemiesD = null;
        enemiesA = null;
        crates = null;
        enemiesB = null;
        flyers = null;
        enemiesE = null;
        coins = null;
        springs = null;
        thorns = null;
        blocks = null;
        System.gc();
    }

    /**
     * Used for the A and B lists. m.deathTimer is a death countdown: 0 means alive, a hit sets 2,
     * and it climbs each tick. At 10 the enemy is removed for 100 points. Hits are ignored while the
     * countdown runs.
     */
    private static void updateStompers(Vector enemies2) {
        for (int j = 0; j < enemies2.size(); j++) {
            Enemy m = (Enemy) enemies2.elementAt(j);

            // The deathTimer == 0 check means a hit on an enemy that is already dying is ignored.
            if (attackSprite.collidesWith(m.body, true) && m.deathTimer == 0) {
                attackActive = false;

                m.reset(0);
                m.body.setFrameSequence(LevelData.hitFrames);
                // Direction 6 marks the enemy as dying, and the tick loops in update skip it.
                // Because the counter is bumped again below in the same call, a hit leaves it at 3
                // and removal comes 7 ticks later, when the check sees 10.
                m.deathTimer = 2;
                m.direction = 6;
            }

            if (m.deathTimer == 10) {
                m.direction = 6;
                layerManager.remove(m.body);

                layerManager.remove(m.shadow);
                enemies2.removeElementAt(j);
                score += 100;

                // After one removal the call ends, so any enemies after it in the list are not
                // checked until the next call.
                return;
            }

            if (m.deathTimer != 0 && m.deathTimer < 20) {
                m.deathTimer++;
                m.body.nextFrame();
            } else {
                m.deathTimer = 0;
            }
        }
    }

    /**
     * Used for the C and E lists. The third hit counted in m.hits starts the death countdown.
     * While the spring bonus is active, a single hit is enough. Removal at 15 is worth 300 points.
     */
    private static void updateSquashers(Vector enemies) {
        for (int j = 0; j < enemies.size(); j++) {
            Enemy m = (Enemy) enemies.elementAt(j);

            // Unlike the stomper handler, there is no deathTimer check here, so a hit on a dying
            // enemy still adds to its count.
            if (attackSprite.collidesWith(m.body, true)) {
                attackActive = false;

                // Both else branches add one, so each hit without the spring bonus goes 0, 1, 2,
                // 3. The spring bonus jumps straight to 3.
                if (hero.springBonus) {
                    m.hits = 3;
                } else if (m.hits != 1) {
                    m.hits++;
                } else if (m.hits != 2) {
                    m.hits++;
                }

                if (m.hits >= 3) {
                    m.reset(0);

                    // The countdown starts at 1 and is raised to 2 by the step below in the same
                    // call. The check at 15 therefore removes the enemy 13 ticks after the killing
                    // hit.
                    if (m.deathTimer == 0) {
                        m.body.setFrameSequence(LevelData.hitFrames);
                        m.deathTimer++;
                    }
                }
            }

            if (m.deathTimer != 0 && m.deathTimer < 20) {
                m.direction = 6;
                m.deathTimer++;
                m.body.nextFrame();
            } else {
                m.deathTimer = 0;
            }

            if (m.hits == 1) {
                m.lamp.setFrame(2);
            }

            if (m.hits == 2) {
                m.lamp.setFrame(1);
            }

            if (m.deathTimer == 15) {
                layerManager.remove(m.body);
                layerManager.remove(m.shadow);
                layerManager.remove(m.lamp);
                enemies.removeElementAt(j);
                score += 300;
            }
        }
    }

    /**
     * Wakes sleeping enemies that are near the walker or the hero, runs the awake ones, and counts
     * hero contacts into progressStage, which drives the progress bar and the hero's death.
     */
    private void updateWalkers(Vector enemies) {
        for (int j = 0; j < enemies.size(); j++) {
            Enemy m = (Enemy) enemies.elementAt(j);

            if (m.finished) {
                // Wake zone ahead of the walker: from its X to 75 pixels past it (five tiles).
                if ((m.body.getX() >= walker.getX()) && (m.body.getX() <= walker.getX() + (tileWidth * 5))) {
                    m.active = true;
                }

                // Wake zone around the hero: from 45 pixels left of MovingPlatform.worldX to 60
                // pixels right of it. For example, worldX 300 gives 255 to 360.
                if ((m.body.getX() >= MovingPlatform.worldX - (3 * tileWidth)) && (m.body.getX() <= MovingPlatform.worldX + (4 * tileHeight))) {
                    m.active = true;
                }

                if (m.direction == 5 && !m.active) {
                    m.finished = false;
                }

                if (m.active == true) {
                    m.update();
                }
            }

            // Each tick a shadow overlaps the hero adds one stage, because both branches
            // increment. Three ticks of contact are enough to reach the death stage.
            if (m.shadow.collidesWith(hero, true)) {
                m.finished = false;
                m.timer = m.rand_value;

                if (progressStage != 1) {
                    progressStage++;
                } else if (progressStage != 2) {
                    progressStage++;
                }
            }
        }

        // This block sits outside the loop and runs once per call. update() calls this method for
        // all five lists, so animTimer and heroDeathTimer move up to five steps per frame. The
        // 100-step death animation therefore lasts about 20 frames.
        if (progressStage == 1) {
            // While animTimer counts 0 to 71, the bar switches between frames 2 and 0 every 10
            // steps. After that it settles on frame 2 and animTimer is parked at -1.
            if (animTimer == 0 || animTimer == 20 || animTimer == 40 || animTimer == 60) {
                progressBar.setFrame(2);
            }

            if (animTimer == 10 || animTimer == 30 || animTimer == 50 || animTimer == 70) {
                progressBar.setFrame(0);
            }

            if (animTimer < 71 && animTimer != -1) {
                animTimer++;
            } else {
                progressBar.setFrame(2);
                animTimer = -1;
            }
        }

        if (progressStage == 2) {
            // Stage 2 counts on from wherever stage 1 left animTimer. A parked -1 is below 71, so
            // it restarts at 0 and the bar blinks between frames 1 and 5.
            if (animTimer == 0 || animTimer == 20 || animTimer == 40 || animTimer == 70) {
                progressBar.setFrame(1);
            }

            if (animTimer == 10 || animTimer == 30 || animTimer == 50 || animTimer == 70) {
                progressBar.setFrame(5);
            }

            if (animTimer < 71) {
                animTimer++;
            } else {
                progressBar.setFrame(1);
            }
        }

        // Stage 3 or higher kills the hero. The hero's image is rebuilt from the rotation buffer
        // each step with the kill frames, and gameOver is set once the timer reaches 100.
        if (progressStage >= 3) {
            progressBar.setFrame(4);

            heroDead = true;

            // the hero's death animation runs before the game is over
            if (heroDeathTimer < 100) {
                heroDeathTimer++;

                // The image shown each step is the one rotated on an earlier step. The three kill
                // frames take turns every 8 steps up to step 64, and each is copied in and rotated
                // to the current angle.
                hero.setImage(Image.createRGBImage(pixelBuffer.rotated, heroWidth, heroHeight, true), heroWidth, heroHeight);

                if ((heroDeathTimer == 0) || (heroDeathTimer == 24) || (heroDeathTimer == 48)) {
                    robinKill1Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                    pixelBuffer.rotate(angle);
                }

                if ((heroDeathTimer == 8) || (heroDeathTimer == 32) || (heroDeathTimer == 56)) {
                    robinKill2Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                    pixelBuffer.rotate(angle);
                }

                if ((heroDeathTimer == 16) || (heroDeathTimer == 40) || (heroDeathTimer == 64)) {
                    robinKill3Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                    pixelBuffer.rotate(angle);
                }
            } else {
                gameOver = true;
            }
        }

    }

    /**
     * Ends the level in failure when the walker is hit by the hero's attack, by the boss shot or
     * by any enemy shadow. It then plays the walker's death frames until gameOver.
     */
    private void checkWalkerHits(Vector enemies) {
        // A hit from the attack sprite kills the walker unless the thorn bonus is set; with the
        // bonus it only cancels the attack.
        if (attackSprite.collidesWith(walker, true) == true) {
            if (!hero.thornBonus) {
                walker.setFrameSequence(LevelData.deathFrames);
                kingDead = true;
            } else {
                attackActive = false;
            }
        }

        // The boss shot kills the walker even with the thorn bonus, because this check ignores
        // hero.thornBonus.
        if (_levelIndex == 19 && bossShot.collidesWith(walker, true) == true) {
            walker.setFrameSequence(LevelData.deathFrames);
            kingDead = true;
            boss.landed = false;
        }

        for (int j = 0; j < enemies.size(); j++) {
            Enemy m = (Enemy) enemies.elementAt(j);

            // A shadow touching the walker always puts that enemy back to sleep. Without the thorn
            // bonus it also kills the walker.
            if (m.shadow.collidesWith(walker, true)) {
                m.finished = false;

                if (!hero.thornBonus) {
                    walker.setFrameSequence(LevelData.deathFrames);
                    kingDead = true;
                } else {
                    m.finished = false;
                }
            }
        }

        // This also runs once per list, five times a frame. kingDeathTimer hits 80 after about 16
        // frames and sets gameOver only on that exact value.
        if (kingDead == true) {
            attackActive = false;
            kingDeathTimer++;
            walker.nextFrame();

            if (kingDeathTimer == 80) {
                gameOver = true;
            }
        }
    }

    /**
     * Stuns enemies whose shadow is hit by the attack, releases them after a pause, and on the
     * last level also handles the attack colliding with the boss shot.
     */
    private void updateStunned(Vector enemies) {
        for (int j = 0; j < enemies.size(); j++) {
            Enemy m = (Enemy) enemies.elementAt(j);

            if (m.shadow.collidesWith(attackSprite, true)) {
                attackActive = false;

                // Only the first hit of a stun swaps in the squash frames and zeroes the step
                // counter. Further hits while paused pick a new direction but do not extend the
                // pause.
                if (!m.stunned) {
                    m.shadow.setFrameSequence(LevelData.squashFrames);
                    m.stepCount = 0;
                    m.stunned = true;
                }

                m.paused = true;
                m.active = false;
                // Math.abs of a remainder by 3, plus one, gives a direction of 1, 2 or 3.
                m.direction = Math.abs(random.nextInt() % 3) + 1;
            }

            if (m.paused) {
                m.stepCount++;
            }

            // After 7 paused ticks the enemy is released and its shadow gets back the normal
            // sequence copied from enemyTemp.
            if (m.stepCount > 6) {
                m.stunned = false;
                m.finished = false;
                m.paused = false;
                m.shadow.setFrameSequence(enemyTemp.shadowSequence);
                m.stepCount = 0;
            }
        }

        if (_levelIndex == 19) {
            // This block sits outside the loop, and update calls the method once per enemy list.
            // boss.counter therefore climbs about five steps per frame and passes 100 in roughly
            // 20 frames.
            if (attackSprite.collidesWith(bossShot, false)) {
                boss.counter = 0;
                boss.chasing = true;
                boss.landed = false;

                attackActive = false;
                boss.counter++;
            }

            if (boss.counter != 0) {
                boss.counter++;
            }

            if (boss.counter > 100) {
                // When the chase ends, the boss returns to a vertical speed of 3 in the direction
                // given by the sign of oldSpeedY.
                if (boss.oldSpeedY < 0) {
                    boss.speedY = -3;
                } else {
                    boss.speedY = 3;
                }

                boss.chasing = false;
                boss.counter = 0;
            }
        }
    }

    /**
     * Only a level in play reacts. Key codes 205 and 225 both start an attack if none is active,
     * resetting the flash counter, and any other code returns at once.
     */
    public final void keyPressed(int n) {
        if (LevelManager.getInstance().getCurrentLevel() != 0) {
            switch (n) {
                case 205:
                    break;

                case 225:
                    if (!attackActive) {
                        attackActive = true;
                        attackSprite.setVisible(true);
                        attackFlashing = true;
                        attackFrames = 0;
                    }
                    break;

                default:
                    return;
            }

            if (!attackActive) {
                attackSprite.setVisible(true);
                attackFlashing = true;
                attackFrames = 0;
                attackActive = true;
            }
        }
    }

    /**
     * With current level 0 the menu is drawn instead of the level. Otherwise the level is drawn
     * only while running, and its static objects must then exist.
     */
    public final void paint(Graphics graphics) {
        if (LevelManager.getInstance().getCurrentLevel() == 0) {
            a();
            if (menuOverlay != null) {
                LevelSelect.drawLevelSelect(graphics);
            }

            return;
        }

        if (running) {
            // The view window is screen-sized at cameraX, with a vertical offset of 0, and is
            // painted at the screen origin.
            layerManager.setViewWindow(cameraX, 0, screenWidth, screenHeight);
            layerManager.paint(graphics, 0, 0);

            TextRenderer.getInstance().drawText(graphics, "score: " + score, 7, 5);

            // The flag handler sets at most one of these four flags at a time, so at most one
            // label is drawn at this spot.
            if (GameFlags.down) {
                TextRenderer.getInstance().drawText(graphics, "down", 20, screenHeight - 20);
            }

            if (GameFlags.left) {
                TextRenderer.getInstance().drawText(graphics, "left", 20, screenHeight - 20);
            }

            if (GameFlags.right) {
                TextRenderer.getInstance().drawText(graphics, "right", 20, screenHeight - 20);
            }

            if (GameFlags.up) {
                TextRenderer.getInstance().drawText(graphics, "up", 20, screenHeight - 20);
            }

            if (gameOver) {
                // Built again on every paint for as long as gameOver stays true.
                new com.jarbull.efw.manager.a(this, "OPENMENU", "gameoverscreen").a();
            }

            if (endScreenShown) {
                // endSprite is painted straight to the screen, not through the LayerManager, so
                // its coordinates are screen coordinates.
                endSprite.paint(graphics);
            }
        }
    }

    /**
     * The level branch needs initialized. The key and end-of-level steps run even when gameOver
     * or the end screen stops the main update.
     */
    public final void update() {
        if (LevelManager.getInstance().getCurrentLevel() != 0 && initialized) {
            if (running) {
                if (!gameOver && !endScreenShown) {
                    if (!kingDead) {
                        // The walker moves only while alive and not hurt. updateHurt still runs
                        // every tick so that a hurt state can end.
                        if (!walker.hurt) {
                            walker.update();
                        }
                    }

                    walker.updateHurt();

                    if (_levelIndex == 19) {
                        if (!boss.defeated) {
                            boss.chase();
                        }

                        boss.nextFrame();

                        // A boss shot that reaches the hero resets the boss attack state, hides
                        // the shot and adds one hit stage, just as an enemy shadow does.
                        if (bossShot.collidesWith(hero, true)) {
                            boss.landed = false;
                            boss.state = 0;
                            boss.animStep = 0;
                            bossShot.setVisible(false);

                            if (progressStage != 1) {
                                progressStage++;
                            } else if (progressStage != 2) {
                                progressStage++;
                            }
                        }

                        if (attackSprite.collidesWith(boss, true)) {
                            attackActive = false;
                            boss.phase++;
                        }

                        // The tenth hit defeats the boss. This block then runs again each tick,
                        // because phase never drops back below 10.
                        if (boss.phase >= 10) {
                            bossShot.setPosition(10, 10);
                            boss.setFrameSequence(boss.landFrames);
                            boss.setPosition(0, 0);
                            boss.landed = true;
                            boss.chasing = true;
                            boss.active = false;
                            boss.defeated = true;
                            walker.speed = 1;
                        }

                        // After defeat the phase climbs one per tick. Starting at 10 it reaches 35
                        // after 25 ticks, when the boss is removed for 1000 points and parked at
                        // 37 so neither step repeats.
                        if (boss.defeated && boss.phase < 36) {
                            boss.phase++;
                        }

                        if (boss.phase == 35) {
                            boss.landed = true;
                            boss.chasing = true;
                            layerManager.remove(boss);
                            layerManager.remove(bossShot);
                            boss.setPosition(0, 0);
                            walker.speed = 1;
                            score += 1000;
                            boss.phase = 37;
                        }
                    }

                    if (attackFlashing == true) {
                        // The image shown is the rotation from the previous tick, and attack2 is
                        // copied in and rotated for the next one.
                        hero.setImage(Image.createRGBImage(pixelBuffer.rotated, heroWidth, heroHeight, true), heroWidth, heroHeight);
                        attack2Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                        pixelBuffer.rotate(angle);

                        if (attackFrames > 2) {
                            attackFlashing = false;
                        }

                        attackFrames++;
                    }

                    // All tile animation arrays are indexed by the length of animFrames4, so the
                    // others must be at least that long. The reset tick sets no frames, so one
                    // cycle lasts length + 1 ticks.
                    if (tileAnimIndex < LevelData.animFrames4.length) {
                        levelLayer.setAnimatedTile(animTile4, LevelData.animFrames4[tileAnimIndex]);
                        levelLayer.setAnimatedTile(animTile14, LevelData.animFrames14[tileAnimIndex]);
                        // Animated tile 6 stays on its static tile for indices 5 to 9.
                        if (_levelIndex < 5 || _levelIndex > 9) {
                            levelLayer.setAnimatedTile(animTile6, LevelData.animFrames6[tileAnimIndex]);
                        }
                        levelLayer.setAnimatedTile(animTile5, LevelData.animFrames5[tileAnimIndex]);
                        levelLayer.setAnimatedTile(animTile2, LevelData.animFrames2[tileAnimIndex]);
                        tileAnimIndex++;

                    } else {
                        tileAnimIndex = 0;
                    }

                    // Adding cameraX keeps the bar at a fixed place on screen, 60 pixels from the
                    // right edge. It uses the cameraX from the previous tick, since the camera is
                    // recomputed below.
                    progressBar.setPosition(cameraX + screenWidth - (tileWidth << 2), progressY);

                    if (!attackFlashing) {
                        if (movingFlag && !heroDead) {
                            hero.setImage(Image.createRGBImage(pixelBuffer.rotated, heroWidth, heroHeight, true), heroWidth, heroHeight);

                            // Walking swaps to stap1 when the step reaches 3 and to stap2 when it
                            // reaches 6, then restarts at 0, so each frame shows for 3 ticks.
                            if (animStep >= 6) {
                                stap2Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                                pixelBuffer.rotate(angle);
                                animStep = 0;
                            }

                            if (animStep == 3) {
                                stap1Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                                pixelBuffer.rotate(angle);
                            }
                            animStep++;
                        }

                        if (!movingFlag && !heroDead) {
                            hero.setImage(Image.createRGBImage(pixelBuffer.rotated, heroWidth, heroHeight, true), heroWidth, heroHeight);

                            // Idle counts up through stay1 (up to 5) and stay2 (at 10) to stay3 at
                            // 15, where animReverse turns it around. Counting back down to 5 or
                            // less switches to stay1 and counts up again.
                            if (animStep >= 15) {
                                stay3Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                                animReverse = true;
                                pixelBuffer.rotate(angle);
                            }

                            if (animStep == 10) {
                                stay2Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                                pixelBuffer.rotate(angle);
                            }

                            if (animStep <= 5) {
                                stay1Image.getRGB(pixelBuffer.pixels, 0, heroWidth, 0, 0, heroWidth, heroHeight);
                                animReverse = false;
                                pixelBuffer.rotate(angle);
                            }

                            if (!animReverse) {
                                animStep++;

                            } else {
                                animStep--;
                            }

                        }
                    }

                    if (frozenCamera == false) {
                        // Centres the walker on screen, then clamps to the level edges. For
                        // example, with a width of 240: walker X 100 gives 0, and walker X 1450 on
                        // a 1500-pixel level gives 1260. On a level narrower than the screen the
                        // right clamp runs last and gives a negative X.
                        cameraX = walker.getX() - screenWidth / 2;
                        cameraShift = 0;

                        if (walker.getX() <= screenWidth / 2) {
                            cameraX = 0;
                        }

                        if (walker.getX() >= levelLayer.getWidth() - screenWidth / 2) {
                            cameraX = levelLayer.getWidth() - screenWidth;
                        }
                    }
                    // The hero uses the speed worked out below on the previous tick, so a turn
                    // shows up one tick later.
                    hero.velX = dxSpeed;
                    hero.velY = dySpeed;

                    if (!attackActive) {
                        attackTimer = 0;

                        // With no attack in flight, the shot waits hidden and centred on the hero,
                        // ready for the next key press.
                        attackSprite.setPosition(hero.getX() - attackSprite.getWidth() / 2 + heroWidth / 2, hero.getY() - attackSprite.getHeight() / 2 + heroHeight / 2);

                        attackSprite.setVisible(false);

                    }

                    // attackTimer is at least 1 from the end of the previous tick, so a shot moves
                    // from the first tick after it fires, at three times the snapshotted step in
                    // the opposite direction.
                    if (attackTimer > 0) {
                        attackSprite.move(-lastDx * 3, -lastDy * 3);
                    }
                    dxSpeed = speedScale * pixelBuffer.cosOf(angle) / 200;
                    dySpeed = speedScale * pixelBuffer.sinOf(angle) / 200;

                    // Order per tick: wake and contact checks for every list, walker death checks,
                    // then hit handling for C and E, D, then A and B, and finally stuns for all
                    // five.
                    updateWalkers(enemiesB);
                    updateWalkers(enemiesA);
                    updateWalkers(enemiesC);
                    updateWalkers(enemiesD);
                    updateWalkers(enemiesE);

                    checkWalkerHits(enemiesB);
                    checkWalkerHits(enemiesA);
                    checkWalkerHits(enemiesC);
                    checkWalkerHits(enemiesD);
                    checkWalkerHits(enemiesE);

                    updateSquashers(enemiesC);
                    updateSquashers(enemiesE);

                    // Gray enemies die on the second counted hit, or on the first with the spring
                    // bonus. Removal at 15 gives 200 points, 13 ticks after the killing hit, as in
                    // the C and E handler.
                    for (int k = 0; k < enemiesD.size(); k++) {
                        Enemy m = (Enemy) enemiesD.elementAt(k);

                        if (attackSprite.collidesWith(m.body, true)) {
                            attackActive = false;

                            if (hero.springBonus) {
                                m.hits = 3;
                            } else {
                                m.hits++;
                            }

                            if (m.hits >= 2) {
                                m.reset(0);

                                if (m.deathTimer == 0) {
                                    m.body.setFrameSequence(LevelData.hitFrames);
                                    m.deathTimer++;
                                }
                            }
                        }

                        if (m.deathTimer != 0 && m.deathTimer < 20) {
                            m.direction = 6;
                            m.deathTimer++;
                            m.body.nextFrame();
                        } else {
                            m.deathTimer = 0;
                        }

                        if (m.hits == 1) {
                            m.indicator.setFrame(1);
                        }

                        if (m.deathTimer == 15) {
                            layerManager.remove(m.body);
                            enemiesD.removeElementAt(k);
                            layerManager.remove(m.shadow);
                            layerManager.remove(m.indicator);
                            score += 200;

                        }
                    }
                    updateStompers(enemiesA);
                    updateStompers(enemiesB);

                    updateStunned(enemiesA);
                    updateStunned(enemiesB);
                    updateStunned(enemiesC);
                    updateStunned(enemiesD);
                    updateStunned(enemiesE);

                    // Thorn bonus: it sets hero.thornBonus and clears the other two bonus flags,
                    // so only one bonus is active at a time. The thorn is removed at tick 30 for 50
                    // points, and the effect ends at tick 200.
                    for (int i4 = 0; i4 < thorns.size(); i4++) {
                        Walker w = (Walker) thorns.elementAt(i4);

                        if (w.collidesWith(hero, true) == true) {
                            bonusEffect.setVisible(true);
                            hero.blockBonus = false;
                            hero.springBonus = false;
                            hero.thornBonus = true;

                            // Runs once per thorn. walker.initialDelay serves as the bonus timer
                            // and restarts at 0 here.
                            if (w.animTick != thornState) {
                                w.animTick = thornState;
                                hitIndex = i4;
                                walker.initialDelay = 0;
                                w.setFrameSequence(thornFrames);
                                bonusEffect.setFrameSequence(bonusEffectFrames);
                            }

                        }

                    }

                    if (hero.thornBonus == true) {
                        walker.initialDelay++;

                        if (walker.initialDelay == 30) {
                            layerManager.remove((Walker) thorns.elementAt(hitIndex));
                            thorns.removeElementAt(hitIndex);

                            score += 50;
                        }

                        if (walker.initialDelay < 200) {
                            // The thorn effect follows the walker, two tiles up and left plus 10
                            // down. For example, walker (300, 150) places it at (270, 130).
                            bonusEffect.setPosition(walker.getX() - 2 * tileWidth, walker.getY() - 2 * tileHeight + 10);
                        } else {
                            bonusEffect.setVisible(false);
                            walker.initialDelay = 0;
                            hero.thornBonus = false;

                        }

                        bonusEffect.nextFrame();
                    }

                    // Block bonus: it sets hero.blockBonus and uses the same 30/200 tick timings
                    // as the thorn, counted in hero.tickCount.
                    for (int i3 = 0; i3 < blocks.size(); i3++) {
                        WaveSprite wave = (WaveSprite) blocks.elementAt(i3);

                        if (wave.collidesWith(hero, true) == true) {
                            bonusEffect.setVisible(true);
                            hero.blockBonus = true;
                            hero.thornBonus = false;
                            hero.springBonus = false;

                            // First contact only: the block's list index is saved, its timer
                            // zeroed, and its break-up frames started.
                            if (wave.animTick != blockState) {
                                wave.animTick = blockState;
                                hitIndex = i3;
                                hero.tickCount = 0;
                                bonusEffect.setFrameSequence(coinEffectFrames);
                                wave.setFrameSequence(blockFrames);
                            }

                        }

                    }

                    if (hero.blockBonus == true) {
                        hero.tickCount++;

                        if (hero.tickCount == 30) {
                            layerManager.remove((WaveSprite) blocks.elementAt(hitIndex));
                            blocks.removeElementAt(hitIndex);
                            score += 50;
                        }

                        if (hero.tickCount < 200) {
                            bonusEffect.setPosition(hero.getX() - 2 * tileWidth, hero.getY() - 2 * tileHeight + 10);
                        } else {
                            bonusEffect.setVisible(false);
                            hero.tickCount = 0;
                            hero.blockBonus = false;
                        }

                        bonusEffect.nextFrame();
                    }

                    // Spring bonus: it sets hero.springBonus and scores 50 at once. The spring is
                    // removed at tick 30 and the effect ends at tick 100. The timer and list index
                    // live in the shared spring field.
                    for (int i1 = 0; i1 < springs.size(); i1++) {
                        ToggleSprite2 ts = (ToggleSprite2) springs.elementAt(i1);

                        if (ts.collidesWith(hero, true) == true) {
                            bonusEffect.setVisible(true);
                            hero.blockBonus = false;
                            hero.thornBonus = false;
                            hero.springBonus = true;

                            if (ts.index != springState) {
                                // The shared spring field is only used once some spring exists, so
                                // it is non-null whenever hero.springBonus can become true.
                                spring.pivotY = i1;
                                bonusEffect.setFrameSequence(springEffectFrames);
                                ts.setFrameSequence(springFrames);
                                ts.index = springState;
                                spring.pivotX = 0;
                                score += 50;

                            }

                        }

                    }

                    if (hero.springBonus == true) {
                        spring.pivotX++;

                        if (spring.pivotX == 30) {
                            layerManager.remove((ToggleSprite2) springs.elementAt(spring.pivotY));
                            springs.removeElementAt(spring.pivotY);
                        }

                        if (spring.pivotX < 100) {
                            bonusEffect.setPosition(hero.getX() - 2 * tileWidth, hero.getY() - 2 * tileHeight + 10);
                        } else {
                            bonusEffect.setVisible(false);
                            spring.pivotX = 0;
                            hero.springBonus = false;
                        }

                        bonusEffect.nextFrame();
                    }

                    for (int i = 0; i < coins.size(); i++) {
                        GameFlags flag = (GameFlags) coins.elementAt(i);

                        // Each hit on a flag starts its animation at index 2 and moves its state
                        // to the next direction. States 1 to 4 show down, left, up and right, and
                        // the fourth hit wraps the state back to 0.
                        if (attackSprite.collidesWith(flag, true) == true) {
                            attackActive = false;
                            flag.index = 2;
                            flag.state++;

                        }

                        if (flag.state == 1) {
                            GameFlags.down = true;
                            GameFlags.left = false;
                            GameFlags.right = false;
                            GameFlags.up = false;

                        }

                        if (flag.state == 2) {
                            GameFlags.down = false;
                            GameFlags.left = true;
                            GameFlags.right = false;
                            GameFlags.up = false;

                        }

                        if (flag.state == 3) {
                            GameFlags.down = false;
                            GameFlags.left = false;
                            GameFlags.right = false;
                            GameFlags.up = true;

                        }

                        if (flag.state == 4) {
                            GameFlags.down = false;
                            GameFlags.left = false;
                            GameFlags.right = true;
                            GameFlags.up = false;
                            flag.state = 0;

                        }

                        // Indices 2 to 24 animate the flag. Indices 25 to 99 hold the frame for
                        // the current direction, and indices 100 to 119 animate again. At 120 the
                        // flag and all four shared direction flags reset, about 118 ticks after
                        // the hit.
                        if ((GameFlags.down || GameFlags.left || GameFlags.right || GameFlags.up) && flag.index > 0 && flag.index < 25) {
                            flag.nextFrame();
                            flag.index++;

                        }

                        if (flag.index >= 25 && flag.index < 100) {
                            if (GameFlags.down) {
                                flag.setFrame(5);
                            }

                            if (GameFlags.left) {
                                flag.setFrame(7);
                            }

                            if (GameFlags.up) {
                                flag.setFrame(6);
                            }

                            if (GameFlags.right) {
                                flag.setFrame(0);
                            }

                            flag.index++;

                        }

                        if (flag.index >= 100) {
                            flag.nextFrame();
                            flag.index++;

                        }

                        // The direction flags are static and shared by every flag, so this reset
                        // also clears a direction that another flag set.
                        if (flag.index >= 120) {
                            flag.state = 0;
                            flag.setFrame(0);
                            flag.index = 0;
                            GameFlags.down = false;
                            GameFlags.left = false;
                            GameFlags.right = false;
                            GameFlags.up = false;

                        }

                    }

                    for (int i = 0; i < crates.size(); i++) {
                        ToggleSprite box = (ToggleSprite) crates.elementAt(i);

                        // When the walker reaches a crate's centre, the crate plays
                        // LevelData.crateFrames while the walker stops and is hidden. gameOver
                        // follows when the crate's tick reaches the length of the sequence minus
                        // one.
                        if (box.collidesWith(walker, true) && box.flipped == false) {
                            box.setFrameSequence(LevelData.crateFrames);
                            box.flipped = true;

                        }

                        if (box.flipped == true) {
                            box.nextFrame();
                            box.tick++;
                            walker.speed = 0;
                            walker.setVisible(false);

                        }

                        if (box.tick == LevelData.crateFrames.length - 1) {
                            box.flipped = false;
                            gameOver = true;
                        }

                    }

                    for (int i = 0; i < flyers.size(); i++) {
                        ActorSprite bomb = (ActorSprite) flyers.elementAt(i);

                        // A hit marks the flyer collected. Its death sequence starts only when no
                        // other flyer's sequence is running.
                        if (bomb.collidesWith(attackSprite, true) == true) {
                            attackActive = false;
                            bomb.collected = true;

                            if (flyerState != 1) {
                                flyerState = 1;
                                bomb.hits = 0;
                                bomb.setFrameSequence(LevelData.flyerDeathFrames);
                                bomb.active = true;

                            }

                        }

                        if (bomb.active == true) {
                            bomb.hits++;
                            // hits grows by one per tick from 0, so the flyer is removed for 30
                            // points flyerDeathFrames.length - 5 ticks after the hit.
                            if (bomb.hits == LevelData.flyerDeathFrames.length - 5) {
                                layerManager.remove(bomb);
                                flyers.removeElementAt(i);

                                bomb.active = false;
                                score += 30;
                                flyerState = 0;
                            } else if (bomb.hits > LevelData.flyerDeathFrames.length - 4) {
                                bomb.hits = 0;
                                bomb.active = false;
                                flyerState = 0;
                            }
                        }
                    }

                    for (int h = 0; h < enemiesA.size(); h++) {
                        Enemy enemy = (Enemy) enemiesA.elementAt(h);

                        // Dying enemies carry direction 6 and are skipped here. The E list below
                        // ticks every enemy.
                        if (enemy.direction != 6) {
                            enemy.tick();
                        }
                    }

                    for (int h = 0; h < enemiesB.size(); h++) {
                        Enemy enemy = (Enemy) enemiesB.elementAt(h);

                        if (enemy.direction != 6) {
                            enemy.tick();
                        }
                    }

                    for (int h = 0; h < enemiesC.size(); h++) {
                        Enemy enemy = (Enemy) enemiesC.elementAt(h);

                        if (enemy.direction != 6) {
                            enemy.tick();
                        }
                    }

                    for (int h = 0; h < enemiesD.size(); h++) {
                        Enemy enemy = (Enemy) enemiesD.elementAt(h);

                        if (enemy.direction != 6) {
                            enemy.tick();
                        }
                    }

                    for (int h = 0; h < enemiesE.size(); h++) {
                        Enemy enemy = (Enemy) enemiesE.elementAt(h);

                        enemy.tick();
                    }

                    // These loops step the pickups' frames, including any collect sequence set
                    // above.
                    for (int i6 = 0; i6 < thorns.size(); i6++) {
                        Walker w = (Walker) thorns.elementAt(i6);
                        w.nextFrame();
                    }

                    for (int i7 = 0; i7 < blocks.size(); i7++) {
                        WaveSprite wave = (WaveSprite) blocks.elementAt(i7);
                        wave.nextFrame();
                    }

                    for (int i8 = 0; i8 < springs.size(); i8++) {
                        ToggleSprite2 ts = (ToggleSprite2) springs.elementAt(i8);
                        ts.nextFrame();
                    }
                    for (int i9 = 0; i9 < flyers.size(); i9++) {
                        Sprite sprite = (Sprite) flyers.elementAt(i9);
                        sprite.nextFrame();
                    }
                }
                // The keys are read outside the game-over check. That keeps the restart key
                // (Game C) working after game over and while the end screen counts down.
                int keys = a();
                // The snapshot freezes while a shot is in flight, which keeps its direction fixed.
                if (!attackActive) {
                    lastDx = dxSpeed;
                    lastDy = dySpeed;
                }
                // Up and Down move, Left and Right turn, Game C restarts the level
                if ((keys & GameCanvas.GAME_C_PRESSED) != 0) {
                    // The rest of this tick then runs on the freshly built level objects.
                    loadLevel();
                }
                if (!gameOver) {
                    hero.setPosition(MovingPlatform.worldX, MovingPlatform.worldY);

                    // The shot is cancelled once it leaves the visible area, using cameraX
                    // horizontally and the screen height vertically, since the view always starts
                    // at Y 0.
                    if ((attackSprite.getX() >= cameraX + screenWidth) ||
                            (attackSprite.getX() <= cameraX) ||
                            (attackSprite.getY() >= screenHeight) ||
                            (attackSprite.getY() <= 0)) {
                        attackActive = false;
                    }

                    attackTimer++;

                    // Together with the two checks below, this leaves movingFlag true only while
                    // at least one move bit is held and the hero is not dead.
                    if ((keys & GameCanvas.UP_PRESSED) == 0) {
                        movingFlag = false;
                    }

                    if ((keys & GameCanvas.DOWN_PRESSED) == 0) {
                        movingFlag = false;
                    }

                    if (((keys & GameCanvas.UP_PRESSED) != 0) && !heroDead) {
                        hero.retreat();
                        movingFlag = true;
                    }

                    if (((keys & GameCanvas.DOWN_PRESSED) != 0) && !heroDead) {
                        hero.advance();
                        movingFlag = true;
                    }

                    // Turning also rotates the current buffer, so the hero image follows the new
                    // angle on its next rebuild even while standing.
                    if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
                        angle = angle - 7;
                        pixelBuffer.rotate(angle);
                    }

                    if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
                        angle = angle + 7;
                        pixelBuffer.rotate(angle);
                    }
                }

                // Touching the finish stops the walker and starts endTimer at 1. Later touches
                // leave endTimer alone because it is no longer 0.
                if (walker.collidesWith(finishSprite, true) == true) {
                    finishSprite.nextFrame();

                    if (endTimer == 0) {
                        endTimer++;
                    }

                    walker.speed = 0;
                }

                if ((endTimer > 0) && (endTimer <= 40)) {
                    endTimer++;
                }

                // A touch on tick t leaves endTimer at 2 after the step above, so the win sprite
                // appears 13 ticks later and the exit runs 38 ticks after the touch.
                if (endTimer == 15) {
                    finishSprite.setVisible(false);
                    endSprite = new Sprite(winImage, winImage.getWidth(), winImage.getHeight());
                    endScreenShown = true;
                }

                if (endTimer == 40) {
                    endScreenShown = false;
                    ag storage = EMidlet.getInstance().getSettings();

                    // Best scores are stored per level number, so index 4 uses the key
                    // "scorelevel5".
                    String key = "scorelevel" + (_levelIndex + 1);
                    int bestScore = 0;
                    try {
                        // If the stored text cannot be read as a number, or reading it throws,
                        // bestScore stays 0 and any score above 0 is written.
                        bestScore = Integer.parseInt(storage.a(key));
                    } catch (Exception e) {
                    }

                    if (score > bestScore) {
                        storage.a(new SettingEntry(key, Integer.toString(score)));

                    }
                    layerManager = null;
                    // Raises the unlocked-level value by one, up to 20, only when it does not
                    // exceed the level just finished. For example, with 7 stored, finishing level
                    // 3 keeps 7 and finishing level 7 gives 8.
                    if (Midlet.lastLevelValue < 20) {
                        if (Midlet.lastLevelValue <= _levelIndex + 1) {
                            Midlet.lastLevelValue++;
                        }

                    }
                    unloadLevel();
                    // Levels before the last save the lastlevel setting and go on to the next
                    // level. The last level records its score and completion the same way but does
                    // not save lastlevel.
                    if (_levelIndex < 19) {
                        LevelManager.getInstance().getLevel(_levelIndex + 1).setScore(score);
                        LevelManager.getInstance().getLevel(_levelIndex + 1).complete();
                        storage.a(new SettingEntry("lastlevel", Integer.toString(Midlet.lastLevelValue)));
                        new com.jarbull.efw.manager.a(this, "SETCURRENTLEVEL", "next").a();
                    } else {
                        LevelManager.getInstance().getLevel(_levelIndex + 1).setScore(score);
                        LevelManager.getInstance().getLevel(_levelIndex + 1).complete();
                        new com.jarbull.efw.manager.a(this, "OPENMENU", "youwinscreen").a();
                    }
                }
            }
            // The level branch never falls through to the menu handling below.
            return;
        }

        // Reached when the current level is 0 or the level is not yet initialized. The overlay, if
        // present, gets the key state, and running is kept false.
        int keys = a();
        if (menuOverlay != null) {
            menuOverlay.handleInput(keys);
            running = false;
        }
    }

}
