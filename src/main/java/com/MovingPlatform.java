/*
 * Moves a platform sprite by its velocity, forward with advance or backward with retreat. Its
 * position lives in the static worldX and worldY, which every instance shares, and is copied to
 * the sprite with setPosition. Before each step it checks that the platform stays inside the
 * camera's horizontal view and over a tile cell other than -1. It also stops any velocity
 * component that would push it into LevelScreen.walker.
 */
package com;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The position is held in the static worldX and worldY.
 */
public final class MovingPlatform extends Sprite{
	public static int worldX;
	public static int worldY;
	
	/**
	 * Pixels moved per call: advance adds these and retreat subtracts them. Neither method ever
	 * restores a component once it has set it to 0.
	 */
	int velX;
	int velY;
	
	boolean thornBonus;
	boolean blockBonus;
	boolean springBonus;
	
	int tickCount = 0;
	
	public MovingPlatform(Image image, int frameWidth, int frameHeight){
		super(image, frameWidth, frameHeight);
		
		thornBonus = false;
		blockBonus = false;
		springBonus = false;
		
		// The start is tile column 3, row 12, in world pixels. With 16-pixel tiles, for example,
		// that is (48, 192).
		worldX = 3 *LevelScreen.tileWidth;
		worldY = 12 * LevelScreen.tileHeight;
		
	}
	
	public final void retreat(){
		
		// The probe row uses the current worldY plus this offset. It is the bottom edge unless
		// velY > 0, in which case retreat moves up and the probe uses the top edge.
		int compensate = getHeight();
		
		if (velY > 0){
			compensate = 0;
		}

			// only move while the new position stays in view and over a tile
			if (worldX - velX > LevelScreen.cameraX
			&& worldX + getWidth() - velX < LevelScreen.cameraX + LevelScreen.screenWidth
			&& LevelScreen.levelLayer.getCell((worldX - velX) / LevelScreen.tileWidth, (worldY + compensate) / LevelScreen.tileHeight) != -1){
				// If the walker is to the right and retreat would move right (velX < 0, so -velX >
				// 0), horizontal motion stops. The next three tests do the same for the other side
				// and for vertical motion.
				if (collidesWith(LevelScreen.walker, true) 
					&& LevelScreen.walker.getX() > this.getX()
					&& velX < 0)
				{
					velX = 0;
				}
				
				if (collidesWith(LevelScreen.walker, true) 
					&& LevelScreen.walker.getX() < this.getX()
					&& velX > 0)
				{
					velX = 0;
				}
				
				if (collidesWith(LevelScreen.walker, true) 
					&& LevelScreen.walker.getY() > this.getY()
					&& velY < 0)
				{
					velY = 0;
				}
				
				if (collidesWith(LevelScreen.walker, true) 
					&& LevelScreen.walker.getY() < this.getY()
					&& velY > 0)
				{
					velY = 0;
				}
				
				
					
					worldX -= velX;
					worldY -= velY;
					setPosition(worldX, worldY);
					
				
			}
			
			
	}
	
	public final void advance(){
		
		// This mirrors retreat, but here the probe row adds velY, so it tests the vertical
		// position after the move.
		int compensate = 0;
		
		if (velY > 0){
			compensate = getHeight();
		}
			
			// only move while the new position stays in view and over a tile
			if (worldX - 2 > LevelScreen.cameraX
			&& worldX + LevelScreen.heroWidth + velX < LevelScreen.cameraX + LevelScreen.screenWidth
			&& LevelScreen.levelLayer.getCell((worldX + velX) / LevelScreen.tileWidth, (worldY + compensate + velY) / LevelScreen.tileHeight) != -1){
				
				if (collidesWith(LevelScreen.walker, true) 
					&& LevelScreen.walker.getX() > this.getX()
					&& velX > 0)
				{
					velX = 0;
				}
				
				if (collidesWith(LevelScreen.walker, true) 
					&& LevelScreen.walker.getX() < this.getX()
					&& velX < 0)
				{
					velX = 0;
				}
				
				if (collidesWith(LevelScreen.walker, true) 
					&& LevelScreen.walker.getY() > this.getY()
					&& velY > 0)
				{
					velY = 0;
				}
				
				if (collidesWith(LevelScreen.walker, true) 
					&& LevelScreen.walker.getY() < this.getY()
					&& velY < 0)
				{
					velY = 0;
				}
			
				worldX += velX;
				worldY += velY;
				setPosition(worldX, worldY);
				
			}
			
			
	}
	
}
