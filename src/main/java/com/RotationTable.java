/*
 * Rotates a hero-sized pixel buffer in integer arithmetic. Sine and cosine are scaled by 1000 and
 * come from a ten-entry table with linear interpolation. Callers fill pixels and call rotate, then
 * read rotated.
 */
package com;

public final class RotationTable {

    // sine values scaled by 1000, every 10 degrees from 0 to 90
    private int[] sine_table = {0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};
    private int sa;
    private int ca;
    private int xp;
    private int yp;
    private int x;
    private int y;
    private int w = LevelScreen.heroWidth;
    private int h = LevelScreen.heroHeight;
    /**
     * The sizes are read from LevelScreen when the object is created.
     */
    public int[] pixels = new int[w * h];
    public int[] rotated = new int[w * h];

    /**
     * Maps each output pixel back into pixels around the centre; pixels with an outside source
     * keep their old value.
     */
    public final void rotate(int angle)
    {
        this.sa = sinOf(angle);
        this.ca = cosOf(angle);

        for(this.y = 0; this.y < this.h; this.y++)
        {
            for(this.x = 0; this.x < this.w; this.x++)
            {
                // Integer division truncates toward zero. At 90 degrees (sa 1000, ca 0), xp =
                // y-h/2+w/2 and yp = -(x-w/2)+h/2.
                this.xp = (this.sa * (this.y - this.h/2) + this.ca * (this.x - this.w/2))/1000 + this.w/2;
                this.yp = -(this.sa * (this.x - this.w/2) - this.ca * (this.y - this.h/2))/1000 + this.h/2;

                if(this.xp >= 0 && this.xp < this.w && this.yp >= 0 && this.yp < this.h)
                this.rotated[this.y * this.w + this.x] = this.pixels[this.yp * this.w + this.xp];
            }
        }
    }

    // linear interpolation between table entries
    private int functionTab(int x)
    {
        int xf;
        
        // Valid for 0..90: for a value that is not a multiple of 10 it reads xf+1, at most index
        // 9. For example, 25 gives 342+5*158/10 = 421.
        xf=x/10;
        
        if((x%10)==0)
        	return sine_table[xf];
        else
        	return sine_table[xf]+(x%10)*(sine_table[xf+1]-sine_table[xf])/10;
        
            
    }
    
    public final int sinOf(int angle)
    {
        int sign = 1;

        // Java's % keeps the sign, so -30 stays -30. It is then mirrored to 30 with a sign of -1,
        // and the result is -500.
        if((angle%= 360) < 0)
        {
        angle = -angle; sign = -1;
        }

        if(angle <= 90) return sign * (functionTab(angle));
        if(angle <= 180) return sign * (functionTab(180 - angle));
        // The third quadrant negates the mirrored value: 200 gives -functionTab(20) = -342.
        if(angle <= 270) return -sign * (functionTab(angle - 180));
        return -sign * (functionTab(360 - angle));
    }

    public final int cosOf(int angle)
    {
        // Cosine is even, so a negative angle only needs its absolute value. For example, 120
        // gives -functionTab(30) = -500.
        if((angle%= 360) < 0)
          angle = -angle;

        if(angle <= 90) return functionTab(90 - angle);
        if(angle <= 180) return -functionTab(angle - 90);
        if(angle <= 270) return -functionTab(270 - angle);
        return functionTab(angle - 270);
    }
}
