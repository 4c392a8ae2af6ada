/*
 * Turns the AWT ImageConsumer push protocol into a blocking call. produce() registers this encoder
 * and waits on its own monitor until imageComplete, or a failed setPixels, calls releaseWaiter.
 * Every pixel callback funnels into storePixels, which writes the header on first use. It then
 * either forwards pixels to writePixels or fills a width*height ARGB buffer that flushBuffer
 * passes on at completion. Errors raised on the producer's side are kept in error and rethrown by
 * produce().
 */
package com.dranetor.reports.common;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Base class for encoders that receive pixels from an ImageProducer and write them to a stream.
 * Subclasses implement writeHeader, writePixels and finishImage. Unless the producer delivers
 * pixels in top-down, left-right order, they are buffered until the image is complete.
 * Call produce() to run the producer and wait until the image has been written.
 */
public abstract class ImageStreamEncoder
implements ImageConsumer
{

   protected OutputStream output;
   private ImageProducer producer;
   private int width = -1;
   private int height = -1;
   private int hints = 0;
   private boolean started = false;
   /**
    * True while produce() is waiting; releaseWaiter clears it.
    */
   private boolean done;
   /**
    * Failure recorded by a callback and rethrown by produce() once the wait ends.
    */
   private IOException error;

   private static final ColorModel defaultColorModel = ColorModel.getRGBdefault();
   private Hashtable properties = null;

   private boolean buffering = false;
   private int[] pixelBuffer;

   public ImageStreamEncoder( ImageProducer producer, OutputStream output )
      throws IOException
   {
      this.producer = producer;
      this.output   = output;
   }

   public ImageStreamEncoder( Image image, OutputStream output )
      throws IOException
   {
      this( image.getSource(), output );
   }

   public synchronized void produce()
      throws IOException
   {
      // The flag is raised before startProduction because a producer may deliver every callback,
      // imageComplete included, on this thread before it returns. Because the monitor is
      // reentrant, releaseWaiter has then already cleared the flag and the loop never waits.
      this.done = true;
      this.error = null;

      producer.startProduction( this );

      while( this.done )
      {
         try {
            // wait() releases this monitor so the synchronized releaseWaiter can run from the
            // producer's thread; interrupts are swallowed and waiting resumes until the flag
            // clears.
            this.wait();
         } catch( InterruptedException ex ) { }
      }

      if( this.error != null )
         throw this.error;
   }

   abstract void finishImage()
      throws IOException;

   private void flushBuffer()
      throws IOException
   {
      if( buffering )
      {
         // Passes the whole buffered image in one call, with scansize equal to width, then drops
         // the buffer.
         writePixels( 0, 0, width, height, pixelBuffer, 0, width );
         pixelBuffer = null;
         buffering = false;
      }
   }

   abstract void writePixels( int x, int y, int w, int h, int pixels[], int off, int scansize )
      throws IOException;

   private void storePixels( int x, int y, int w, int h, int pixels[], int off, int scansize )
      throws IOException
   {
      if( !started )
      {
         started = true;
         // The dimensions come from setDimensions, so the producer must report them before the
         // first pixels.
         writeHeader( width, height );

         int flags = ImageConsumer.TOPDOWNLEFTRIGHT;

         // If the producer promises TOPDOWNLEFTRIGHT order, pixels go straight through. Otherwise
         // the whole image is buffered so that writePixels later receives it as one top-down
         // block.
         if( (hints & flags) != 0 )
         {

            writePixels( x, y, w, h, pixels, off, scansize );
            return;
         }

         buffering = true;
         pixelBuffer = new int[width * height];
         // fall through
      }

      if( buffering )
      {
         for( int i = 0; i < h; i++ )
         {
            // Copies one row into the full-image buffer at x + (y+i)*width. With width 100, a row
            // at x=4, y=2 starts at index 204.
            System.arraycopy( pixels, off + (i * scansize), pixelBuffer,
                              x + ((y + i) * width), w );
         }
         return;
      }

      writePixels( x, y, w, h, pixels, off, scansize );
   }

   abstract void writeHeader( int width, int height )
      throws IOException;

   public void imageComplete( int status )
   {
      // Deregisters first so no further pixels arrive; releaseWaiter is reached on every path,
      // including abort and write failures.
      producer.removeConsumer( this );

      if( status == ImageConsumer.IMAGEABORTED )
         this.error = new IOException( "image aborted" );
      else
      {
         try
         {
            flushBuffer();
            finishImage();
         }
         catch( IOException ex )
         {
            this.error = ex;
         }
      }

      releaseWaiter();
   }

   /**
    * Ignored because each setPixels call converts with the model passed to it.
    */
   public void setColorModel( ColorModel cm )
   {

   }

   public void setDimensions( int w, int h )
   {
      width = w;
      height = h;
   }

   public void setHints( int hintflags )
   {
      hints = hintflags;
   }

   public void setPixels( int x, int y, int w, int h, ColorModel cm,
                          byte pixels[], int off, int scansize )
   {
      int pix[] = new int[w];

      for( int sy = 0; sy < h; sy++ )
      {
         int sidx = off + (sy * scansize);

         for( int i = 0; i < w; i++ )
            pix[i] = cm.getRGB( pixels[sidx + i] & 0xFF );

         try {
            storePixels( x, y + sy, w, 1, pix, 0, w );
         } catch( IOException ex ) {
            this.error = ex;
            releaseWaiter();
            return;
         }
      }
   }

   public void setPixels( int x, int y, int w, int h, ColorModel cm,
                          int pixels[], int off, int scansize )
   {
      // This is a reference comparison with the shared RGB default. Only pixels already in that
      // model skip the per-row conversion and keep their original offset and scansize.
      if( cm != defaultColorModel )
      {
         int pix[] = new int[w];
         for( int sy = 0; sy < h; sy++ )
         {
            int sidx = off + (sy * scansize);
            for( int i = 0; i < w; i++ )
               pix[i] = cm.getRGB( pixels[sidx + i] );
            try {
               storePixels( x, y + sy, w, 1, pix, 0, w );
            }
            catch( IOException ex )
            {

               this.error = ex;
               releaseWaiter();

               return;
            }
         }
      }
      else
      {
         try {
            storePixels( x, y, w, h, pixels, off, scansize );
         }
         catch( IOException ex )
         {
            this.error = ex;
            releaseWaiter();
         }
      }
   }

   public void setProperties( Hashtable props )
   {
      properties = props;
   }

   private synchronized void releaseWaiter()
   {
      done = false;
      notifyAll();
   }
}
