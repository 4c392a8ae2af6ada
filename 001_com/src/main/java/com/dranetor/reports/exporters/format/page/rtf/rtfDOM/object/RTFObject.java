package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IPrintfSource;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFWritableBase;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.io.IOException;

/** a basic rtf object: position (left, top, width, height in Twips), borders and fill.
 * Each border side has its own line style.
 * Borders are written with \\brdr followed by the side (l, r, t, b), the style,
 * the width, a spacing of \\brsp20 and the colour index.
 * Drop shadows are written as \\brdrsh on the right and bottom borders.
 */

public abstract class RTFObject extends RTFWritableBase
{
    public static final String EMPTY_STRING = "" ;

    private long left = 0 ;
    private long top = 0 ;
    private long width = 0 ;
    private long height = 0 ;

    // defaults for no borders
    private LineStyle leftBorderStyle = LineStyle.noLine;
    private LineStyle rightBorderStyle = LineStyle.noLine;
    private LineStyle topBorderStyle = LineStyle.noLine;
    private LineStyle bottomBorderStyle = LineStyle.noLine;

    private Color borderColor = null ;
    private int borderWidth = 10 ;
    private boolean noBorders = true ;

    private boolean noDropShadow = true ;
    private Color fillColor = null ;
    private FillStyle fillStyle = FillStyle.nullFill ;

    private final ILoggerService logger ;
    private RTFPage page ;
    private IPrintfSource printfSource ;

    protected static final String POSITION_FORMAT = "\\posx%i\\posy%i\\absw%i\\absh%i" ;

    protected final static String BORDER_RTF = "\\brdr" ;
    protected final static String BORDER_WIDTH_RTF = "\\brdrw" ;
    protected final static String BORDER_SPACING_COLOR_RTF = "\\brsp20\\brdrcf" ;
    protected final static String BORDER_SHADOW_RTF = "\\brdrsh" ;
    public final static String BORDER_HAIR_RTF = "\\brdrhair" ;
    public final static String BORDER_DOUBLE_RTF = "\\brdrdb" ;
    public final static String BORDER_DASH_RTF = "\\brdrdash" ;
    public final static String BORDER_DASH_SMALL_RTF = "\\brdrdashsm" ;
    protected final static String BACKGROUND_RTF = "\\cbpat" ;

    /**
     * page must not be null and must already belong to a document. The logger is captured once
     * here.
     */
    public RTFObject( RTFPage page)
    {
        this.page = page ;
        this.printfSource = page ;
        this.logger = page.getParentDocument().getLogger() ;
    }


    /**
     * Left is part of the position information. In Twips.
     * @return the left x co-ordinate for this object
     */
    public final long getLeft() { return left ; }

    /**
     * top is part of the position information. In Twips.
     * @return the top y co-ordinate for this object
     */
    public final long getTop() { return top ; }

    /**
     * height is part of the position information. In Twips.
     * @return the height for this object
     */
    public final long getHeight() { return height ; }

    /**
     * width is part of the position information. In Twips.
     * @return the width for this object
     */
    public final long getWidth() { return width ; }


    public final void setLeft( long value) { left = value ; }

    public final void setTop( long value) { top = value ; }

    public final void setHeight( long value) { height = value ; }

    public final void setWidth( long value) { width = value ; }

    public final LineStyle getLeftBorderStyle() { return leftBorderStyle; }
    public final LineStyle getRightBorderStyle() { return rightBorderStyle; }
    public final LineStyle getTopBorderStyle() { return topBorderStyle; }
    public final LineStyle getBottomBorderStyle() { return bottomBorderStyle; }
    public final Color getBorderColor() { return borderColor ; }
    public final int getBorderWidth() { return borderWidth ; }

    public final boolean hasBorders() { return ! noBorders ; }

    public final boolean hasDropShadow() { return ! noDropShadow ; }

    public final Color getFillColor() { return fillColor ; }
    public final FillStyle getFillStyle() { return fillStyle ; }

    public final void setBorderColor( Color value) { borderColor = value ; }
    public final void setBorderWidth( int value) { borderWidth = value ; }

    public final void setFillColor( Color value) { fillColor = value ; }
    public final void setFillStyle( FillStyle value) { fillStyle = value ; }

    public RTFPage getPage() { return page ; }
    protected RTFDocument getParentDocument() { return page.getParentDocument(); }

    protected ILoggerService getLogger() { return logger ; }

    protected RTFTextFormat getFormatInfo() { return page.getCurrentFormatInfo( this ); }

    // take the position and size from the object info; negative offsets are clipped to zero
    protected void applyObjectInfo( IFCMObjectInfo objectInfo)
    {
            top = objectInfo.getLocation().y ;
            left = objectInfo.getLocation().x ;

        // usesFullSize decides whether the full size or the plain size is used.
        if ( usesFullSize() )
        {
            width = objectInfo.getFullSize().getWidth() ;
            height = objectInfo.getFullSize().getHeight() ;
        }
        else
        {
            width = objectInfo.getSize().getWidth() ;
            height = objectInfo.getSize().getHeight() ;
        }

        // Clipping shortens the size by the overhang: left -100 with width 500 becomes left 0,
        // width 400. An object lying wholly left of 0 ends with a width of zero or less.
        if ( left < 0)
        {
            width -= Math.abs( left) ;
            left = 0;
        }

        if (top < 0)
        {
            height -= Math.abs( top) ;
            top = 0;
        }
        return ;
    } // end applyObjectInfo

    protected String getPositionRtf()
    {
        StringBuilder positionStr = new StringBuilder() ;

        // Height is negated because a negative \absh asks for an exact frame height, while a
        // positive one is a minimum. Left 720, top 1440, width 2880 and height 360 give
        // "\posx720\posy1440\absw2880\absh-360".
        printfSource.getJavaPrintf().formatInto( positionStr, POSITION_FORMAT,
                printfSource.getJavaPrintfParameters().clear().add(left).add(top).add(width).add(-height) ) ;

        return positionStr.toString() ;
    }

    protected void applyAdornments( IFCMAdornments adorns, IFCMReportObject reportObject)
    {
        leftBorderStyle = adorns.getLeftLineStyle() ;
        rightBorderStyle = adorns.getRightLineStyle() ;
        topBorderStyle = adorns.getTopLineStyle() ;

        bottomBorderStyle = adorns.getBottomLineStyle() ;
        borderColor = adorns.getForeColour() ;
        borderWidth = adorns.getLineWidth() ;
        noBorders = ! adorns.hasBorders() ;
        noDropShadow = ! adorns.hasDropShadow() ;

        int angle = 0 ;

        if (null != reportObject)
        {
            angle = reportObject.getObjectRotation() ;
        }

        // Borders are rotated only when there are borders, the angle is positive and the option is
        // on. Any angle other than 90 or 270 leaves them as they are.
        if ( (!noBorders) && (angle > 0) && (getParentDocument().getGenerationOptions().doRotateObjectBorderWithText()) )
        {
            // swap the borders around according to the rotation, so that
            // the correct borders are used for an object rotated by 90 or 270 degrees.
            LineStyle temp ;

            switch (angle) // find the angle
            {
            // rotated through 90 degrees
            case 90 :
                // At 90 degrees: right gets top, top gets left, left gets bottom, and bottom gets
                // the old right.
                temp = rightBorderStyle ;
                rightBorderStyle = topBorderStyle ;
                topBorderStyle = leftBorderStyle ;

                leftBorderStyle = bottomBorderStyle ;
                bottomBorderStyle = temp ;
                break ;

            // no swapping required for 180 degrees
            case 180 :
                break ;

            // rotated through 270 degrees
            case 270 :
                // At 270 degrees the mapping runs the other way: top gets right, right gets
                // bottom, bottom gets left, and left gets the old top.
                temp = topBorderStyle ;
                topBorderStyle = rightBorderStyle ;
                rightBorderStyle = bottomBorderStyle ;

                bottomBorderStyle = leftBorderStyle ;
                leftBorderStyle = temp ;
                break ;

            default : break ;
            }
        }
        return ;
    } // end applyAdornments

    protected String getBorderRtf()
    {
        if ( noBorders)
        {
            return EMPTY_STRING ;
        }

        StringBuilder borderRtf = new StringBuilder() ;
        // The border colour is registered once, and its index is shared by all four sides. It is
        // added to the table even when every side is noLine.
        int borderColorIndex = page.getParentDocument().addColor( borderColor) ;

        if (leftBorderStyle != LineStyle.noLine)
        {
            appendBorder( borderRtf, 'l', leftBorderStyle, borderWidth, borderColorIndex) ;
        }

        if (rightBorderStyle != LineStyle.noLine)
        {
            appendBorder( borderRtf, 'r', rightBorderStyle, borderWidth, borderColorIndex) ;
        }

        if (topBorderStyle != LineStyle.noLine)
        {
            appendBorder( borderRtf, 't', topBorderStyle, borderWidth, borderColorIndex) ;
        }

        if (bottomBorderStyle != LineStyle.noLine)
        {
            appendBorder( borderRtf, 'b', bottomBorderStyle, borderWidth, borderColorIndex) ;
        }

        return borderRtf.toString() ;
    }

    private void appendBorder( StringBuilder rtf, char borderSide, LineStyle lineStyle, int borderWidth, int borderColorIndex)
    {
        rtf.ensureCapacity( rtf.capacity()+50) ;
        rtf.append( BORDER_RTF) ;
        rtf.append( borderSide) ;

        // A drop shadow is written only on the right and bottom sides, as \brdrsh straight after
        // the side word.
        if ( (hasDropShadow()) && ( (borderSide == 'r') || (borderSide == 'b') ) )
        {
            rtf.append( BORDER_SHADOW_RTF) ;
        }

        // A bottom side with a single line, width 10, colour index 1 and a shadow gives
        // "\brdrb\brdrsh\brdrhair\brdrw10\brsp20\brdrcf1".
        rtf.append( getBorderStyleRtf( lineStyle)) ;
        rtf.append( BORDER_WIDTH_RTF); rtf.append( borderWidth) ;
        rtf.append( BORDER_SPACING_COLOR_RTF);
        rtf.append( borderColorIndex) ;

        return ;
    }

    private String getBorderStyleRtf( LineStyle lineStyle)
    {
        String styleRtf ;

        switch( lineStyle)
        {
            case singleLine :
                styleRtf = BORDER_HAIR_RTF ;
                break ;
            case doubleLine :
                styleRtf = BORDER_DOUBLE_RTF ;
                break ;
            case dashLine :
                styleRtf = BORDER_DASH_RTF ;
                break ;
            case dotLine :
                styleRtf = BORDER_DASH_SMALL_RTF ;
                break ;
            // Unmapped styles emit no style word, though width, spacing and colour are still
            // written.
            case noLine :
            default :
                styleRtf = EMPTY_STRING ;
                break ;
        } // end switch

        return styleRtf ;
    } // end getBorderStyleRTF()

    protected void applyFillAdornments( IFCMAdornments adorns)
    {
        fillColor = adorns.getBackColour() ;
        fillStyle = adorns.getFillStyle() ;
        return ;

    }

    /**
     * Reused by getBackgroundRtf, which returns a copy, so contents do not carry between calls. It
     * is not for concurrent use.
     */
    protected final StringBuilder buffer = new StringBuilder() ;

    protected String getBackgroundRtf()
    {
        // Only the fill colour decides whether a background is written; fillStyle is not
        // consulted.
        if (null == fillColor)
        {
            return EMPTY_STRING ;
        }

        int fillColorIndex = page.getParentDocument().addColor( fillColor) ;
        buffer.delete( 0, buffer.length()) ;
        buffer.append( BACKGROUND_RTF).append( fillColorIndex) ;

        return buffer.toString() ;
    }

    /**
     * writes the objects values such as 'top', 'left' and borders to the specified doc
     * @throws IOException
     */
    public abstract void fromFCMObject( IFCMObjectInfo objectInfo) throws IOException ;

    /**
     * tries to write the object's contents to the output stream. Currently this involves reportObjects
     *  @throws IOException if something goes wrong in writing out.
     */
    public abstract void applyHyperlink( final IFCMReportObject reportObject) throws IOException ;

    /**
     * called to allow us to chose the type of object that we need to write out
     */
    public abstract void applyReportObject( final IFCMReportObject reportObject) throws IOException ;

    /**
     * can be used to tell whether we should use a frame for this object or not.
     * @return true if we would rather use a frame than an rtf object, false otherwise
     */
    public abstract boolean isHyperlinkApplied() ;

    /**
     * a utility function to tell if we should use fullwidth or not when output the object
     * @return true if we should use full width, false otherwise
     */
    public abstract boolean usesFullSize() ;

    /**
     * write out the content of the object.
     */
    public abstract void reset() ;

    /**
     * Whether the object may be split across pages; objects are splittable unless a subclass says
     * otherwise.
     */
    public boolean isSplittable()
    {
        return true;
    }

    /**  output the object info details to the logger. */
    protected void logObjectState()
    {
        if (getLogger().isEnabled( LogLevel.DEBUG))
        {
            // Uses the document's shared builder, which getBuilder clears first.
            StringBuilder builder = page.getParentDocument().getBuilder() ;
            builder.append( " top:")
            .append( top).append( " left:")
            .append( left).append( " height:")
            .append( height).append( " width:")
            .append( width).append( "\r\nborderStyles :: ")
            .append( " top:").append( topBorderStyle)
            .append( " left:").append( leftBorderStyle)
            .append( " right:").append( rightBorderStyle)
            .append( " bottom:").append( bottomBorderStyle)
            .append( " borderLineColor:").append( borderColor)
            .append( " borderWidth:").append( borderWidth).
            append( "\r\nnoBorder:").append( noBorders)
            .append( " fillcolor:").append( fillColor)
            .append( " fillStyle:").append( fillStyle) ;
            logger.logDebugMessage( page.getParentDocument().getBuffer()) ;
        }
    } // end logObjectState()
} // end RTFObject class
