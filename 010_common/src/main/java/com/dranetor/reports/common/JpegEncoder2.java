/*
 * Prepares an AWT image for JPEG encoding. The constructor works out padded plane sizes and 8x8
 * block counts from the sampling factors, grabs the image's ARGB pixels and converts them into
 * three float planes, Y, Cb and Cr, stored in components. downsample can then halve a plane by
 * averaging 2x2 blocks. Text can be added to the comment with appendComment.
 */
package com.dranetor.reports.common;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;

class JpegEncoder2 {

    String comment;                

    public Image image;                

    public int height;                 
    public int width;                 

    public int blockSize = 8;          
    public int componentCount = 3;     

    public Object[] components;        

    public int[] hSampling     = { 1,        2,        3      };
    /**
     * With every factor 1, maxHFactor and maxVFactor come out as 1, and planes keep full
     * resolution.
     */
    public int[] hSampleFactor = { 1,        1,        1      };
    public int[] vSampleFactor = { 1,        1,        1      };
    public int[] samplesPerRow;

    public int[] rowsPadded;
    public int[] blocksPerRow;

    public int[] blockRows;    

    public int maxHFactor;             
    public int maxVFactor;             
    public int[] quantTable    = { 0,        1,        1      };
    public int[] huffDcTable   = { 0,        1,        1      };
    public int[] huffAcTable   = { 0,        1,        1      };

    public boolean[] hasHorizontalPadding = {false, false, false};
    public boolean[] hasVerticalPadding   = {false, false, false};


    public int dcPredictor= 0;                  
    public int colorMask  = 63;   
    public int pixelIndex = 0;                  
    public int bufferPos = 0;                  
    
    /**
     * When true, the first grabbed row is stored as the last plane row, flipping the image
     * vertically.
     */
    private final boolean bottomUp;

    public JpegEncoder2(Image image, boolean bottomUp) 
    {
        this.bottomUp = bottomUp;
        
        components   = new Object[componentCount];
        samplesPerRow = new int[componentCount];
        rowsPadded    = new int[componentCount];
        blocksPerRow  = new int[componentCount];
        blockRows     = new int[componentCount];
        this.image = image;
        this.width = image.getWidth(null);
        this.height = image.getHeight(null);
        comment	 = "JPEG Encoder Copyright 1998, Sam Example and Sample Labs.  ";

        // Conversion runs inside the constructor, so components is filled as soon as construction
        // returns.
        convertColorSpace();   
    }

    public void appendComment(String pComment)
    {
       comment = comment.concat(pComment);
    } 

    public String getComment()
    {
       return(comment);
    } 

    private void convertColorSpace() 
    {
        int[] pixels = new int[this.width*height];
        float[][] yComponent;
        float[][] cbComponent;
        float[][] crComponent;

        PixelGrabber grabber = new PixelGrabber(image.getSource(),0,0, this.width, this.height,pixels,0,this.width );

        maxHFactor=1;
        maxVFactor=1;
        for(int i=0;i<componentCount;i++) 
        {
            maxHFactor=Math.max(maxHFactor,hSampleFactor[i]);
            maxVFactor=Math.max(maxVFactor,vSampleFactor[i]);
        }

        for(int i=0;i<componentCount;i++) 
        {

            // Width is rounded up to a multiple of 8 and then scaled by this component's factor
            // over the maximum. Width 100 gives 104 samples, so hasHorizontalPadding is set and
            // blocksPerRow becomes 13.
            samplesPerRow[i]=(int)(( width % 8 != 0)?Math.ceil(width/8.0)*8:width)/maxHFactor*hSampleFactor[i];
            if(samplesPerRow[i]!=(width/maxHFactor*hSampleFactor[i]))
                hasHorizontalPadding[i]=true;
            blocksPerRow[i]=(int)Math.ceil(samplesPerRow[i]/8.0);
            // Rows are rounded the same way: height 64 is already a multiple of 8, giving 64 rows,
            // no vertical padding and 8 block rows.
            rowsPadded[i]=(int)(( height % 8 != 0)?Math.ceil(height/8.0)*8:height)/maxVFactor*vSampleFactor[i];
            if(rowsPadded[i]!=(height/maxVFactor*vSampleFactor[i]))
                hasVerticalPadding[i]=true;
            blockRows[i]=(int)Math.ceil(rowsPadded[i]/8.0);
        }
        

        try 
        {
            // grabPixels blocks until delivery ends. A false return becomes an
            // IllegalStateException wrapping an AWTException that carries the grabber status. An
            // interrupt restores the thread's flag before failing the same way.
            if(!grabber.grabPixels()) 
            {
                try 
                {
	            throw new AWTException("Grabber returned false: "+grabber.status());
                } catch(Exception e) { throw new IllegalStateException(e); }
            }
        } 
        catch (InterruptedException e) { Thread.currentThread().interrupt(); throw new IllegalStateException(e); } 

            // Planes are sized to the padded dimensions, so cells beyond the image width or height
            // stay 0.
            yComponent  = new float[rowsPadded[0]][samplesPerRow[0]];
            crComponent = new float[rowsPadded[0]][samplesPerRow[0]];
            cbComponent = new float[rowsPadded[0]][samplesPerRow[0]];
            float[][] cbComp2 = new float[rowsPadded[1]][samplesPerRow[1]];
            float[][] crComp2 = new float[rowsPadded[2]][samplesPerRow[2]];

        int r,g,b;
        int pixelCounter=0,x=0,y=0;
        // Rows run from 0 to height-1, or from height-1 down to 0 when bottomUp is set, while
        // pixelCounter always walks the grabbed array forward.
        int start = 0, end = Math.abs(this.height), increment = 1;
        if( bottomUp )
        {
           y = start = Math.abs(this.height)-1;
           end = -1;
           increment = -1;
        }

        for( y=start; y!=end; y+=increment )
        {
            for( x=0; x<this.width; x++ ) 
            {

                r = (pixels[pixelCounter] >> 16) & 0xFF;
                g = (pixels[pixelCounter] >> 8 ) & 0xFF;
                b = (pixels[pixelCounter]      ) & 0xFF;
	            // These are the JFIF RGB-to-YCbCr equations, with Cb and Cr offset by 128. White
	            // (255,255,255) maps to Y 255, Cb 128 and Cr 128, because each set of chroma
	            // coefficients sums to zero.
	            yComponent[y][x] =  (float)(0.299*(float)r+0.587*(float)g+0.114*(float)b);
	            cbComponent[y][x] =  128.0F + (float)(-0.16874*(float)r-0.33126*(float)g+0.5*(float)b);
	            crComponent[y][x] =  128.0F + (float)(0.5    *(float)r-0.41869*(float)g-0.08131*(float)b);
                pixelCounter++;
            };
        }

        components[0] = yComponent;
        components[1] = cbComponent;
        components[2] = crComponent;
    
    }

    float[][] downsample(float[][] component, int ci) 
    {
        int xpos = 0,ypos = 0;
        int round=1;
        float[][] ds = new float[rowsPadded[ci]][samplesPerRow[ci]];

        for(int i=0;i<rowsPadded[ci];i++) 
        {
            round = 1;
            for(int j=0;j<samplesPerRow[ci];j++) 
            {
                // Java evaluates the operands left to right, so the post-increments read
                // [ypos][xpos], [ypos][xpos+1], [ypos+1][xpos] and [ypos+1][xpos+1]. That leaves
                // xpos two columns further on and ypos unchanged, making each output the mean of
                // one 2x2 block.
                ds[i][j] = (component[ypos][xpos++] + component[ypos++][xpos--] + component[ypos][xpos++] + component[ypos--][xpos++] + round)/4;
                // XOR with 3 alternates the rounding term between 1 and 2 along a row, so the
                // halves don't always round the same way.
                round = round ^ 3;
            }
            // Each output row consumes two input rows.
            xpos = 0; ypos += 2;

        }

               
        return ds;
    }

}
