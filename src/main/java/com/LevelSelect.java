/*
 * Level menu with input and drawing. handleInput moves a cursor over levels 1..20, keeping an
 * eight-row window through levelOffset, and passes the chosen level on with "SETCURRENTLEVEL" if
 * it is unlocked. drawLevelSelect renders the eight visible rows and the cursor from the same
 * static state.
 */
package com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.ImageLoader;
import unnamed.LevelManager;
import unnamed.TextRenderer;

public final class LevelSelect {
    private static int maxLevel = 20;
    private static int currentLevel = 1;
    /**
     * Starts at 4, so the first four calls ignore keys.
     */
    private static int cooldown = 4;
    private static int levelOffset = 0;

	public final void handleInput(int keys)
    {
        // Each accepted key sets cooldown to 5, and the same call drops it to 4. After that, four
        // calls pass before keys act again, which gives at most one action per five calls.
        if(cooldown == 0)
        {
                // SELECT //
                if((keys & GameCanvas.FIRE_PRESSED) != 0)
                {
                    // Only levels up to Midlet.lastLevelValue can be chosen.
                    if(Midlet.lastLevelValue>=currentLevel){
                        new com.jarbull.efw.manager.a(this, "SETCURRENTLEVEL", Integer.toString(currentLevel)).a();
                        cooldown = 5;
                    }
                }

                // DOWN //
                if((keys & GameCanvas.DOWN_PRESSED) != 0)
                {
                	// At the last level this returns, so an UP bit in the same key states is
                	// ignored.
                	if(currentLevel==maxLevel)
                	return;
                	
                    if(currentLevel < maxLevel)
                    {
                        currentLevel++;

                        // Past level 8 the window scrolls. Level 9 gives offset 1, so the rows
                        // show levels 2..9 and the cursor stays on row 8.
                        if(currentLevel > 8)
                        {
                            levelOffset++;
                        }
                    }

                    cooldown = 5;
                }

                // UP //
                if((keys & GameCanvas.UP_PRESSED) != 0)
                {
                    if(currentLevel > 1)
                    {
                        currentLevel--;

                        // Moving up scrolls back while any offset remains. From level 20, offset
                        // 12, twelve presses reach level 8 with offset 0, and only then does the
                        // cursor leave row 8.
                        if(levelOffset > 0)
                        {
                            levelOffset--;
                        }
                    }

                    cooldown = 5;
                }
        }

        if(cooldown > 0)
        {
            cooldown--;
        }
    }

    public static void drawLevelSelect(Graphics gr)
    {
        gr.drawImage(ImageLoader.getInstance().getImage("/img/levelSelect.png"), 0,0, Graphics.TOP | Graphics.LEFT);

        if(currentLevel <8)
        {
            // Cursor row y is 25*level+26. For level 3 that gives 101, 4 px above the row drawn at
            // 105.
            gr.drawImage(ImageLoader.getInstance().getImage("/img/ActiveLevel.png"), 48, 25*(currentLevel)+30-4, Graphics.TOP | Graphics.LEFT);
        }
        
        if(currentLevel >=8)
        {
            gr.drawImage(ImageLoader.getInstance().getImage("/img/ActiveLevel.png"), 48, 25*(8)-4+30, Graphics.TOP | Graphics.LEFT);
        }


        for(int i = 0; i <8 ; i++)
        {
            // Rows at or below lastLevelValue get the open icon. Both icons are placed using the
            // open icon's width so they line up against x 79, with the text starting at x 80.
            if(i+1+levelOffset <= Midlet.lastLevelValue)
                gr.drawImage(ImageLoader.getInstance().getImage("/img/level_open.png"), 79 - ImageLoader.getInstance().getImage("/img/level_open.png").getWidth(), 25*(i+1)+30, Graphics.TOP | Graphics.LEFT);
               
            else
                gr.drawImage(ImageLoader.getInstance().getImage("/img/level_close.png"), 79 - ImageLoader.getInstance().getImage("/img/level_open.png").getWidth(), 25*(i+1)+30, Graphics.TOP | Graphics.LEFT);
            TextRenderer.getInstance().drawString(gr, "level "+(i+1+levelOffset)+" - "+LevelManager.getInstance().getLevel(i+1+levelOffset).getName(), 80, 25*(i+1)+30);
        }
    }
}
