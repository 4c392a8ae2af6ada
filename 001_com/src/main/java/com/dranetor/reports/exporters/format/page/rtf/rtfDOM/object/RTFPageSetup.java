package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.EqualsUtil;
import com.jalrolor.reports.common.JavaPrintf;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IPrintfSource;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFWritableBase;

import java.io.IOException;

/**
 * This is the class that handles page setup for the RTF builder.
 *
 * NOTE: All measurements are in Twips
 */
public final class RTFPageSetup extends RTFWritableBase
{
   /**
    * Page height.  
    */
   private long paperHeight;

   /**
    * Page width.
    */
   private long paperWidth;

   /**
    * Indicates whether or not to print in landscape.  Defaults to false.
    */
   private boolean landscape = false;

   /**
    * The left margin.
    * @see #marginRight
    */
   private long marginLeft;

   /**
    * The right margin.
    * @see #marginLeft
    */
   private long marginRight;

   /**
    * The top margin.
    * @see #marginBottom
    */
   private long marginTop;

   /**
    * The bottom margin.
    * @see #marginTop
    */
   private long marginBottom;
   
   private IPrintfSource printSource;
   private final StringBuilder buffer = new StringBuilder(256);



   //
   // Values are displayed as integers.
   protected final static String FORMAT_PAPER_AND_MARGINS =
      "\\paperh%i\\paperw%i\\margl%i\\margr%i\\margt%i\\margb%i";
   protected final static String FORMAT_PAPER_SIZE = "\\paperh%i\\paperw%i";
   protected final static String FORMAT_MARGINS = "\\margl%i\\margr%i\\margt%i\\margb%i";


   
   
   
   /**
    * Constructor.  The resulting instance is ready to be used immediately.
    */
   public RTFPageSetup(
       IPrintfSource printSource,
       long paperHeight,
       long paperWidth,
       long marginLeft,
       long marginRight,
       long marginTop,
       long marginBottom)
   {
       this.printSource = printSource;
       this.paperHeight     = paperHeight;
       this.paperWidth      = paperWidth;
       this.marginLeft   = marginLeft;
       this.marginRight  = marginRight;
       this.marginTop    = marginTop;
       this.marginBottom = marginBottom;
   }  // RTFPageSetup()


   public void setPaperHeight( long paperHeight )
   {
      this.paperHeight = paperHeight;
   }


   public void setPaperWidth( long paperWidth )
   {
      this.paperWidth = paperWidth;
   }


   public void setLandscape( boolean isLandscape )
   {
      landscape = isLandscape;
   }


   public boolean isLandscape()
   {
      return( landscape );
   }

   public long getPaperHeight()
   {
      return( paperHeight );
   }


   public long getPaperWidth()
   {
      return( paperWidth );
   }



   /**
    * Sets the left margin.
    *
    * @param margin     Margin twip width.
    */
   public void setMarginLeft( long margin )
   {
      marginLeft = margin;
   }


   /**
    * Sets the right margin.
    *
    * @param margin     Margin twip width.
    */
   public void setMarginRight( long margin )
   {
      marginRight = margin;
   }


   /**
    * Sets the top margin.
    *
    * @param margin     Margin twip width.
    */
   public void setMarginTop( long margin )
   {
      marginTop = margin;
   }


   /**
    * Sets the bottom margin.
    *
    * @param margin     Margin twip width.
    */
   public void setMarginBottom( long margin )
   {
      marginBottom = margin;
   }


   public long getMarginLeft()
   {
      return( marginLeft );
   }


   public long getMarginRight()
   {
      return( marginRight );
   }


   public long getMarginTop()
   {
      return( marginTop );
   }

   public long getMarginBottom()
   {
      return( marginBottom );
   }

   public void writeTo(IRTFWriter rw) throws IOException
   {
       JavaPrintf printF = null;
       JavaPrintf.JavaPrintfParameters parms = null;
       
       // Without a source, a fresh formatter and parameter list are created for each call.
       if (null == printSource) 
       {
           printF = new JavaPrintf();
           parms = new JavaPrintf.JavaPrintfParameters();
       }
       else
       {
           printF = printSource.getJavaPrintf();
           parms = printSource.getJavaPrintfParameters();
       }
                 
       // write the RTF markup string for paper and margin settings
       parms.clear()
           .add(paperHeight).add(paperWidth)
           .add(marginLeft).add(marginRight).add(marginTop).add(marginBottom);

       // The buffer is shared by all the writers here, so it is emptied before each use.
       buffer.delete(0, buffer.length());
       printF.appendFormatted(buffer, FORMAT_PAPER_AND_MARGINS, parms);
       
       // Landscape adds only the flag and never swaps height and width.
       if (landscape)
           buffer.append("\\landscape");

       rw.writeControlWord(buffer.toString());
   }  // writeTo()
   

   
   /**
    * Returns the RTF markup for the paper size.
    */
   public String getPaperSizeRtf() 
   {
      JavaPrintf printF = null;
      JavaPrintf.JavaPrintfParameters parms = null;
      
      if (null == printSource) 
      {
          printF = new JavaPrintf();
          parms = new JavaPrintf.JavaPrintfParameters();
      }
      else
      {
          printF = printSource.getJavaPrintf();
          parms = printSource.getJavaPrintfParameters();
      }
                
      // write the RTF markup string for the paper size
      parms.clear().add(paperHeight).add(paperWidth);
      buffer.delete(0, buffer.length());
      printF.appendFormatted(buffer, FORMAT_PAPER_SIZE, parms);
      return buffer.toString();
   }

   /**
    * Returns the RTF markup for the margins.
    */
   public String getMarginsRtf() 
   {
      JavaPrintf printF = null;
      JavaPrintf.JavaPrintfParameters parms = null;
      
      if (null == printSource) 
      {
          printF = new JavaPrintf();
          parms = new JavaPrintf.JavaPrintfParameters();
      }
      else
      {
          printF = printSource.getJavaPrintf();
          parms = printSource.getJavaPrintfParameters();
      }
                
      // write the RTF markup string for the margin settings
      parms.clear().add(marginLeft).add(marginRight).add(marginTop).add(marginBottom);
      buffer.delete(0, buffer.length());
      printF.appendFormatted(buffer, FORMAT_MARGINS, parms);
      
      return buffer.toString();
   }

   public boolean hasSamePaperSize( RTFPageSetup ps )
   {
      return( ( getPaperHeight() == ps.getPaperHeight() ) &&
              ( getPaperWidth() == ps.getPaperWidth() )
            );
   }

   

   public boolean hasSameMargins( RTFPageSetup ps )
   {
      return( ( getMarginLeft() == ps.getMarginLeft() ) &&
              ( getMarginRight() == ps.getMarginRight() ) &&
              ( getMarginTop() == ps.getMarginTop() ) &&
              ( getMarginBottom() == ps.getMarginBottom() )
            );
   }



   @Override
   public int hashCode()
   {
      int result = 17;
      // The long values are truncated to int before hashing.
      result = 37 * result + (int)getPaperHeight();
      result = 37 * result + (int)getPaperWidth();
      result = 37 * result + (int)getMarginLeft();
      result = 37 * result + (int)getMarginRight();
      result = 37 * result + (int)getMarginTop();
      result = 37 * result + (int)getMarginBottom();
      result = 37 * result + EqualsUtil.getHashCode(landscape);
      return( result );
   }


   @Override
   public boolean equals( Object otherPageSetup )
   {
      // Also returns false for null.
      if ( !( otherPageSetup instanceof RTFPageSetup ) )
      {
         return( false );
      }

      RTFPageSetup ps = (RTFPageSetup)otherPageSetup;
      return( hasSamePaperSize( ps ) &&
              hasSameMargins( ps ) &&
              ( landscape == ps.landscape )
            );
   }

   
   /**
    * Copies every field except printSource, and returns this so calls can be chained.
    */
   public RTFPageSetup copyFrom( RTFPageSetup ps )
   {
      marginBottom = ps.marginBottom;
      marginLeft = ps.marginLeft;
      marginTop = ps.marginTop;
      marginRight = ps.marginRight;
      landscape = ps.landscape;
      paperHeight = ps.paperHeight;
      paperWidth = ps.paperWidth;

      return( this );
   }  // copyFrom()


}  // RTFPageSetup
