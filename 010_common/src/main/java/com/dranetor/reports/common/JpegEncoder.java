/*
 * Encodes an AWT image as a JPEG byte stream written through a buffered output stream. The
 * constructor builds a JpegEncoder2 from the image, which supplies the dimensions, component
 * planes, sampling factors and table selectors. It then builds a DctCodec for the chosen quality
 * and a HuffmanEncoder sized to the image. write() emits the header segments, the entropy-coded
 * scan and the end marker in that order, then flushes. Each segment is a byte array whose third
 * and fourth bytes hold a big-endian length, and writeSegment uses that length to decide how many
 * bytes to send.
 */
package com.dranetor.reports.common;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JpegEncoder
{
   Thread thread;
   BufferedOutputStream out;
   Image image;
   JpegEncoder2 scan;
   HuffmanEncoder huffman;
   DctCodec quantizer;
   int height;
   int width;
   int quality;
   int unusedCount;
   public static int ZIGZAG[]= {};

   public JpegEncoder( Image input, int quality, OutputStream out )
   {
      this(input, quality, out, false);
   }

   /**
    * scan must be built first because width and height are read from it; the caller's stream is
    * wrapped in a BufferedOutputStream, so bytes reach it only when write() flushes or the buffer
    * fills.
    */
   public JpegEncoder( Image input, int quality, OutputStream out, boolean isNonBlocking )
   { 
      this.quality = quality;
      this.scan = new JpegEncoder2( input, isNonBlocking );
      this.height = this.scan.height;
      this.width = this.scan.width;
      this.out = new BufferedOutputStream( out );

      this.quantizer = new DctCodec( this.quality );
      this.huffman = new HuffmanEncoder( this.width, this.height );
   }

   public void setQuality( int quality )
   { 
      // Only the quantizer is rebuilt, and it supplies both the tables written by writeHeaders and
      // the quantisation done in encodeScan, so this must be called before write() to take effect.
      this.quantizer = new DctCodec( quality );
   }

   public int getQuality()
   {
      return this.quality;
   }

   /**
    * Headers must precede the scan data and the end marker must follow it; flushing pushes the
    * buffered bytes to the wrapped stream but does not close it.
    */
   public void write() throws IOException
   { 
      this.writeHeaders( this.out );
      this.encodeScan( this.out );
      this.writeStart( this.out );

      try
      {
         this.out.flush();
      }
      catch( IOException e )
      {
         throw e;
      }
      
   }

   public void encodeScan( BufferedOutputStream out ) throws IOException  
   {
      int offset;
      int width;
      int height;
      int x;
      int y;
      float DU[][]=new float[8][8];
      double fdtbl[][] = new double[8][8];
      int DC[] = new int[64];
      int lastDCvalue[];
      // One DC predictor per component, starting at zero as Java initialises int arrays, handed to
      // encodeBlock with each block of that component.
      lastDCvalue = new int[this.scan.componentCount];
      int du[] = new int[64];
      int nDU=0;
      int DUwidth=0;
      int Hfactor=0;
      int Vfactor=0;

      width=this.width;
      height=this.height;

      // Rounds the width up to the next multiple of 8: width 100 gives (12 + 1) × 8 = 104, while a
      // multiple of 8 is left unchanged.
      DUwidth=this.width;
      if ( this.width % 8 != 0 ) 
      { 
         DUwidth = (int)( (Math.floor(this.width/8.0) + 1 ) * 8 ); 
      }

      // The height is rounded up the same way.
      if ( this.height % 8 != 0 ) 
      { 
         height = (int)( (Math.floor(this.height/8.0)+1)*8 ); 
      }

      // Both loop limits are then lowered to the smallest blocksPerRow and blockRows found over
      // all components.
      for ( int i=0; i< this.scan.componentCount; i++ )
      {
         if ( this.scan.blocksPerRow[i] < DUwidth ) 
         { 
            DUwidth = this.scan.blocksPerRow[i]; 
         }
         if ( this.scan.blockRows[i] < height ) 
         { 
            height = this.scan.blockRows[i]; 
         }
      }
       
      for ( y=0; y<height; y++ ) 
      { 
         for ( x=0; x<DUwidth; x++ ) 
         { 
            offset=(y*8)*width+x*8;
            for (int ci=0;ci<this.scan.componentCount;ci++) 
            {
               int bpr = this.scan.blocksPerRow[ci];
               int br = this.scan.blockRows[ci];
               float sourceDU[][] = (float[][])this.scan.components[ci];
               Hfactor=this.scan.hSampleFactor[ci];
               Vfactor=this.scan.vSampleFactor[ci];
               for (int vs=0;vs<Vfactor;vs++)
               {
                  for (int hs=0;hs<Hfactor;hs++)
                  {
                     // Origin of the source block in the component plane: with x = 3 and hs = 1,
                     // the block starts at column 3 × 8 + 8 = 32.
                     int dudx = x*8+hs*8;
                     int dudy = y*8+vs*8;
                     {
                        for (int i=0;i<8;i++)
                        {
                           for (int j=0;j<8;j++)
                           {
                              DU[i][j]=sourceDU[dudy+i][dudx+j];
                           }
                        }
                     }
                     // Each 8 × 8 block is transformed, quantised with the component's table, then
                     // Huffman-coded against that component's previous DC value; du[0] becomes the
                     // predictor for the component's next block.
                     double[][] dctdu = this.quantizer.forwardDct( DU );
                     du = this.quantizer.quantize( dctdu, this.scan.quantTable[ci] );
                     this.huffman.encodeBlock( out, du, lastDCvalue[ci], this.scan.huffDcTable[ci], this.scan.huffAcTable[ci] );
                     lastDCvalue[ci] = du[0];
                  }
               }
            }
         } 
      } 
      // Lets the Huffman encoder emit whatever it still holds before the end marker is written.
      this.huffman.flush( out ); 
   }      


   public void writeStart( BufferedOutputStream out ) throws IOException 
   { 
      byte[] EOI = {}; 
      this.writeMarker( EOI, out ); 
     
   }

   public void writeHeaders( BufferedOutputStream out ) throws IOException
   {
      byte[] SOI = {}; 
      this.writeMarker ( SOI, out );

      // Fixed 18-byte application segment; its length field in bytes 2 and 3 makes writeSegment
      // send all 18 bytes.
      byte[] JFIF = new byte[18];
      JFIF[0] = (byte)0xff;
      JFIF[1] = (byte)0xe0;
      JFIF[2] = (byte)0x00;
      JFIF[3] = (byte)0x10;
      JFIF[4] = (byte)0x4a;
      JFIF[5] = (byte)0x46;
      JFIF[6] = (byte)0x49;
      JFIF[7] = (byte)0x46;
      JFIF[8] = (byte)0x00;
      JFIF[9] = (byte)0x01;
      JFIF[10] = (byte)0x00; 
      JFIF[11] = (byte)0x00;
      JFIF[12] = (byte)0x00;
      JFIF[13] = (byte)0x01;
      JFIF[14] = (byte)0x00;
      JFIF[15] = (byte)0x01;
      JFIF[16] = (byte)0x00;
      JFIF[17] = (byte)0x00;
      this.writeSegment( JFIF, out );

      // Comment segment: the length field holds the comment's character count, and the comment's
      // bytes in the platform default charset are copied in from index 4.
      int cmlen = this.scan.getComment().length();
      byte[] COM = new byte[4+cmlen];
      COM[0] = (byte)0xff;
      COM[1] = (byte)0xfe;
      COM[2] = (byte)( ( cmlen >> 8 ) & 0xff );
      COM[3] = (byte)( cmlen & 0xff );
      System.arraycopy( this.scan.comment.getBytes(), 0, COM, 4, this.scan.comment.length() );

      this.writeSegment( COM, out );

      // Quantisation segment for two tables: the length field 0x84 = 132 plus the two marker bytes
      // gives the 134-byte array, made of 4 header bytes and 2 × (1 id byte + 64 entries).
      byte[] dqt=new byte[134];
      dqt[0]=(byte)0xff;
      dqt[1]=(byte)0xdb;
      dqt[2]=(byte)0x00;
      dqt[3]=(byte)0x84;
      int JpegPos=4;
      for ( int i=0;i<2;i++)
      {
         dqt[ JpegPos++ ]=(byte)( i+0 ); 

         int[] quantTable = (int[])this.quantizer.tables[i];
         for ( int j=0; j<64; j++ )
         {
            // Entries are taken in the order ZIGZAG gives and each is truncated to one byte.
            dqt[ JpegPos++ ]=(byte)quantTable[ ( ZIGZAG[j] ) ];
         }
      }
      this.writeSegment( dqt, out );

      // Frame segment: the length field 17 plus 2 gives 19 bytes, which is 10 fixed bytes plus 3
      // per component, so the array holds exactly three components.
      byte[] sof=new byte[19];
      sof[0]=(byte)0xff;
      sof[1]=(byte)0xc0;
      sof[2]=(byte)0x00;
      sof[3]=(byte)0x11;
      sof[4]=(byte)this.scan.blockSize;
      // Height and width are stored big-endian in two bytes each, so only their low 16 bits are
      // kept.
      sof[5]=(byte)( ( this.scan.height >> 8 ) & 0xff );
      sof[6]=(byte)( this.scan.height & 0xff );
      sof[7]=(byte)( ( this.scan.width >> 8 ) & 0xff );
      sof[8]=(byte)( this.scan.width & 0xff);
      sof[9]=(byte)this.scan.componentCount;
      int sofPos=10;
      for ( int i=0; i<sof[9]; i++ )
      {
         sof[ sofPos++ ] = (byte)this.scan.hSampling[i];
         // Horizontal factor in the high nibble and vertical factor in the low nibble: factors 2
         // and 1 give 0x21.
         sof[ sofPos++ ] = (byte)( (this.scan.hSampleFactor[i] << 4 ) + this.scan.vSampleFactor[i] );
         sof[ sofPos++ ] = (byte)this.scan.quantTable[i];

      }
      this.writeSegment( sof, out );

      byte[] dht;

      // All four Huffman tables are packed into one segment. Each pass appends 17 bytes from
      // codeCounts (element 0 copied unchanged, elements 1 to 16 summed into size), then size
      // bytes from codeValues, and grows huffSeg by copying into a new array. After a first table
      // whose counts sum to 12, the array is 4 + 17 + 12 = 33 bytes.
      int huffPos=0, segPos=4;
      byte[] huffSegLen = new byte[0x11];
      byte[] huffSeg1 = new byte[0];
      byte[] huffSeg = new byte[4];
      huffSeg[0]=(byte)0xff;
      huffSeg[1]=(byte)0xc4;

      for ( int i=0; i< 4; i++ )
      { 
         int size = 0;
         huffPos = segPos;
         huffSegLen[ huffPos++ -segPos ] = (byte)( (int[])this.huffman.codeCounts.elementAt( i ) )[0];
         for ( int j=1; j<0x11; j++ ) 
         { 
            huffSegLen[ huffPos++ -segPos ] = (byte)( (int[])this.huffman.codeCounts.elementAt( i ) )[j]; 
            size = size + (int)( (int[])this.huffman.codeCounts.elementAt( i ) )[j];
         }

         segPos = huffPos;
         huffSeg1 = new byte[ size ];
         for ( int j=0; j<size; j++ ) 
         {
            huffSeg1[ huffPos++ -segPos ] = (byte)( (int[])this.huffman.codeValues.elementAt( i ) )[j];
         }

         dht = new byte[huffPos];
         System.arraycopy ( huffSeg, 0, dht, 0, huffSeg.length );
         System.arraycopy ( huffSegLen, 0, dht, huffSeg.length, huffSegLen.length );
         System.arraycopy ( huffSeg1, 0, dht, huffSeg.length+huffSegLen.length, huffSeg1.length );
         huffSeg = dht;
         segPos = huffPos;
      }

      dht=huffSeg;
      // The length field counts everything after the marker, so writeSegment's 2 + codeLen covers
      // the whole array.
      int codeLen = dht.length - 2;
      dht[2] = (byte)( ( codeLen >> 8 ) & 0xff );
      dht[3] = (byte)(  codeLen & 0xff );
      this.writeSegment( dht, out );

      // Scan header: the length field 12 plus 2 gives 14 bytes, made of five fixed bytes, two per
      // component for three components, and three trailing bytes from the scan settings.
      byte[] sos = new byte[14];
      segPos=0;
      sos[segPos++]=(byte)0xff;
      sos[segPos++]=(byte)0xda;
      sos[segPos++]=(byte)0x00;
      sos[segPos++]=(byte)0x0c;
      sos[segPos++]=(byte)this.scan.componentCount;

      for ( int i=0; i<sos[4]; i++ )
      {
         sos[ segPos++ ] = (byte)this.scan.hSampling[i];
         // DC table selector in the high nibble and AC selector in the low nibble.
         sos[ segPos++ ] = (byte) (   ( this.scan.huffDcTable[i] << 4 ) +  this.scan.huffAcTable[i] );
      }
      sos[ segPos++ ] = (byte)this.scan.dcPredictor;
      sos[ segPos++ ] = (byte)this.scan.colorMask;
      sos[ segPos++ ] = (byte)( ( this.scan.pixelIndex << 4 ) +  this.scan.bufferPos );
      this.writeSegment( sos, out );
   }


   /**
    * Writes only the first two bytes of data, since a marker has no length field.
    */
   void writeMarker( byte[] data, BufferedOutputStream out ) throws IOException
   { 
      try
      {
         out.write( data, 0, 2 );
      }
      catch( IOException e )
      {
         throw e;
      }
   }

   /**
    * Sends the two marker bytes plus the big-endian length in bytes 2 and 3, so 0x00 and 0x84 give
    * 2 + 132 = 134 bytes; the & 0xff stops bytes above 0x7f from sign-extending.
    */
   void writeSegment( byte[] data, BufferedOutputStream out ) throws IOException
   {
      try
      {
         out.write( data, 0, 2 + 
          ( ( ( ( short)( data[2] & 0xff ) ) << 8 ) + 
            ( (  (short)( data[3] & 0xff ) ) ) ) );
      }
      catch( IOException e )
      {
         throw e;
      }
   }
}
