package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.awt.Color;
import java.io.IOException;

/**
 * Base class for objects contained in the layout tree.
 */
public abstract class RtfObjectBase extends RtfElement
{
    // the default RTF border width
    private static final int DEFAULT_BORDER_WIDTH = 10;

    // constants for building up adornments
    public static final String EMPTY = "";
    // the token for the position of an element in twips
    protected static final String POSITION_FORMAT = "\\posx%i\\posy%i\\absw%i\\absh%i";
    
    protected static final String BORDER_KEYWORD = "\\brdr";
    protected static final String BORDER_WIDTH_KEYWORD = "\\brdrw";
    /**
     * Emits a fixed border spacing of 20 followed by the colour-table index appended after it.
     */
    protected static final String BORDER_SPACING_COLOR_KEYWORD = "\\brsp20\\brdrcf";
    public static final String BORDER_HAIR_KEYWORD = "\\brdrhair";
    public static final String BORDER_DOUBLE_KEYWORD = "\\brdrdb";
    public static final String BORDER_DASH_KEYWORD	= "\\brdrdash";
    public static final String BORDER_DASH_SMALL_KEYWORD = "\\brdrdashsm";

    protected static final String FILL_PATTERN_KEYWORD = "\\cbpat";
    
    /**
     * Reused between calls; buildFillString clears it each time, so the returned string must be
     * taken before the next call.
     */
    protected final StringBuffer fillBuffer	= new StringBuffer();

    /**
     * the logical position of this object...
     */
    private long left = 0L,
                    top = 0L;

    /**
     * the logical size of this object
     */
    private long width = 0L,
                    height = 0L;

    /**
     * the logical style of each line
     */
    private com.dranetor.reports.common.graphics.LineStyle leftLineStyle = com.dranetor.reports.common.graphics.LineStyle.NONE;
    private com.dranetor.reports.common.graphics.LineStyle rightLineStyle = com.dranetor.reports.common.graphics.LineStyle.NONE;
    private com.dranetor.reports.common.graphics.LineStyle topLineStyle = com.dranetor.reports.common.graphics.LineStyle.NONE;
    private com.dranetor.reports.common.graphics.LineStyle bottomLineStyle = com.dranetor.reports.common.graphics.LineStyle.NONE;

    /**
     * the border as related to the object
     */
    private Color borderColor = null;
    /**
     * Also used as fixed padding per bordered edge when padding is added in loadAdornments.
     */
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private boolean noBorder = true;

    /**
     * the fill of this object
     */
    private Color fillColor = null;
    private com.dranetor.reports.common.graphics.FillStyle fillStyle = com.dranetor.reports.common.graphics.FillStyle.DEFAULT;
    private final ILoggerService logger;
    
    /**
     * my context...
     */
    private RtfPage exporter;
    private RtfPageSource context;

    /**
     * Creates the object for the given page exporter.
     */
    public RtfObjectBase(RtfPage exporter)
    {
       this.exporter = exporter;
       // The exporter doubles as the page source used for position formatting.
       this.context	= exporter;
       this.logger = exporter.getDocument().getLogger();
    }

    /**
     * Returns the calculated frame (twips) left.
     */
    public final long getLeft() { return left; }

    /**
     * Returns the calculated frame (twips) top
     */
    public final long getTop() { return top; }

    /**
     * Returns the calculated frame (twips) height.
     */
    public final long getHeight() { return height; }

    /**
     * Returns the calculated frame (twips) width.
     */
    public final long getWidth() { return width; }
    
    /**
     * Sets the frame (twips) left.
     */
    public final void setLeft(long leftEdge) { left = leftEdge; }

    /**
     * Sets the frame (twips) top
     */
    public final void setTop(long topEdge) { top = topEdge; }

    /**
     * Sets the frame (twips) height.
     */
    public final void setHeight(long heightTwips)		{ height = heightTwips; }

    /**
     * Sets the frame (twips) width.
     */
    public final void setWidth(long widthTwips)		{ width = widthTwips; }    

    /**
     * Returns the style of the left line of the border.
     */
    public final com.dranetor.reports.common.graphics.LineStyle getLeftLineStyle() { return leftLineStyle; }

    /**
     * Returns the style of the right line of the border.
     */
    public final com.dranetor.reports.common.graphics.LineStyle getRightLineStyle() { return rightLineStyle; }

    /**
     * Returns the style of the top line of the border.
     */
    public final com.dranetor.reports.common.graphics.LineStyle getTopLineStyle() { return topLineStyle; }

    /**
     * Returns the style of the bottom line of the border.
     */
    public final com.dranetor.reports.common.graphics.LineStyle getBottomLineStyle() { return bottomLineStyle; }

    /**
     * Returns the border color for this object.
     */
    public final Color getBorderColor() { return borderColor; }

    /**
     * Returns the width of the border lines.
     */
    public final int getBorderWidth() { return borderWidth; }

    /**
     * Returns the border state
     */
    public final boolean hasBorders() { return !noBorder; }
 
    /**
     * Returns the fill color for this object.
     */
    public final Color getFillColor() { return fillColor; }

    /**
     * Returns the style of fill.
     */
    public final com.dranetor.reports.common.graphics.FillStyle getFillStyle()	{ return fillStyle; }

    /**
     * Sets the border color
     */
    public final void setBorderColor(java.awt.Color color) { borderColor = color;	}

    /**
     * Sets the border width
     */
    public final void setBorderWidth(int width) { borderWidth = width;	}

    /**
     * Sets the fill color
     */
    public final void setFillColor(java.awt.Color color) { fillColor = color; }

    /**
     * Sets the fill style
     */
    public final void setFillStyle(com.dranetor.reports.common.graphics.FillStyle fs) { fillStyle = fs; }    

    /**
     * Returns the page exporter of this object.
     */
    public RtfPage getExporter() { return exporter; }

    protected ReportOptions getOptions() 
    { 
       return exporter.getDocument(); 
    }
    
    protected ILoggerService getLogger() 
    { 
       return logger; 
    }

    protected ParagraphFormat getBuilder() 
    { 
       return exporter.resolveObject(this);
    }    

    /**
     * Loads the base geometry for this object. No padding, just basic
     * geometry.
     */
    protected void loadGeometry(IFCMObjectInfo objInfo)
    {
			// Size and position are taken as given from objInfo, truncated into the long fields.
			top = objInfo.getLocation().y;
			left = objInfo.getLocation().x;
			width = objInfo.getSize().getWidth();
			height = objInfo.getSize().getHeight();
			
			// Negative coordinates are not exported; the part off the top/left edge
			// is taken from the size instead.
			if(left < 0)
			{
				// Example: left = -100 with width 500 becomes left 0 and width 400, keeping the
				// right edge where it was.
				width -= Math.abs(left);
				left = 0;
			}
			if(top < 0)
			{
				height -= Math.abs(top);
				top = 0;
			}
    }
    
    /**
     * Uses the object's position (top/left) and size (height/width) to build
     * up the positional markup.
     */
    protected String buildPositionString()
    {
    		StringBuffer sz = new StringBuffer();
    		
			// Height is passed negated into the absh slot of POSITION_FORMAT.
			context.getContext().formatTo(sz, 
			                POSITION_FORMAT, 
					        context.getContextFormat().createBuilder()
				                                      .add(left)
					                                  .add(top)
				                                      .add(width)
					                                  .add(-height));			
    	 return sz.toString();	
    }

    /**
     * Moves the borders to reflect the object rotation, sets padding and gets us
     * ready for building the border string.
     */
    protected void loadAdornments(IFCMAdornments adorn, IFCMReportObject rtObj)
    {
		// transfer properties that come from the adornments
		leftLineStyle = adorn.getLeftLineStyle();
		rightLineStyle = adorn.getRightLineStyle();
		topLineStyle = adorn.getTopLineStyle();
		bottomLineStyle = adorn.getBottomLineStyle();
		
		borderColor = adorn.getForeColour();
		borderWidth = adorn.getLineWidth();
		noBorder = !adorn.hasBorders();

		// move the sides based on rotation
		int rotation = 0;
		if ( null != rtObj)
		{
				// A null report object is treated as unrotated.
				rotation = rtObj.getObjectRotation();
		}
		
		// Border sides are rotated only when borders exist and the layout option is enabled; other
		// rotation values leave sides as loaded.
		if ( ! noBorder && rotation > 0)
		{
			if ( getOptions().getLayoutOptions().isEnabled())
			{
				switch (rotation)
				{
					case 90:
					{
						// For 90 degrees each side takes the style of the side preceding it
						// clockwise: right gets top, top gets left, left gets bottom, bottom gets
						// right.
						com.dranetor.reports.common.graphics.LineStyle tmp = rightLineStyle;
						rightLineStyle = topLineStyle;
						topLineStyle = leftLineStyle;
						leftLineStyle = bottomLineStyle;
						bottomLineStyle = tmp;
						break;
						}
					case 270:
					{
						// For 270 degrees the rotation runs the other way: top gets right, right
						// gets bottom, bottom gets left, left gets top.
						com.dranetor.reports.common.graphics.LineStyle tmp = topLineStyle;
						topLineStyle = rightLineStyle;
						rightLineStyle = bottomLineStyle;
						bottomLineStyle = leftLineStyle;
						leftLineStyle = tmp;
						break;
						}
				}
			}
		}
		
		  //prior to build the border string, we need to increase the size of the
		  // object to account for padding on each edge that has both content and
		  // an adornment
		if ( ! noBorder && needsPadding()) 
		{
			if ( leftLineStyle != com.dranetor.reports.common.graphics.LineStyle.NONE) 
			{
				// Each bordered edge grows the size by the default width plus the line width, e.g.
				// line width 20 adds 30 twips per edge, 60 across both sides.
				width += DEFAULT_BORDER_WIDTH;
				width += borderWidth;
			} 
			
			if ( rightLineStyle != com.dranetor.reports.common.graphics.LineStyle.NONE)
			{
				width += DEFAULT_BORDER_WIDTH;
				width += borderWidth;				
			}
			
			if ( topLineStyle != com.dranetor.reports.common.graphics.LineStyle.NONE)
			{
				height += DEFAULT_BORDER_WIDTH;
				height += borderWidth;
			}
			
			if ( bottomLineStyle != com.dranetor.reports.common.graphics.LineStyle.NONE)
			{
				height += DEFAULT_BORDER_WIDTH;
				height += borderWidth;
			}			
		}

    }

    /**
     * Returns an empty string when borders are off, even if individual sides have styles.
     */
    protected String buildBorderString()
    {
		if ( noBorder)
		{
			return EMPTY;
		}
		
		StringBuffer sz = new StringBuffer();
		// Looks up the colour index once and shares it across all four sides.
		int lineColour = exporter.getDocument().getColorIndex(this.borderColor);
		
		// build the left
		if (leftLineStyle != com.dranetor.reports.common.graphics.LineStyle.NONE)
		{
			appendBorder(sz, 'l', leftLineStyle, borderWidth, lineColour);
		}
		// build the right
		if (rightLineStyle != com.dranetor.reports.common.graphics.LineStyle.NONE)
		{
			appendBorder(sz, 'r', rightLineStyle, borderWidth, lineColour);
		}
		// build the top
		if (topLineStyle != com.dranetor.reports.common.graphics.LineStyle.NONE)
		{
			appendBorder(sz, 't', topLineStyle, borderWidth, lineColour);
		}
		// build the bottom
		if (bottomLineStyle != com.dranetor.reports.common.graphics.LineStyle.NONE)
		{
			appendBorder(sz, 'b', bottomLineStyle, borderWidth, lineColour);
		}
    
		return sz.toString();
    }

    /**
     * Helper to build up the border string.
     */
    private void appendBorder(StringBuffer buffer, char side, com.dranetor.reports.common.graphics.LineStyle style, int lineWidth, int color)
    {
    		// Grows the buffer ahead of the roughly fixed-length keyword run for one side.
    		buffer.ensureCapacity(buffer.capacity() + 50);
    		buffer.append(BORDER_KEYWORD);
    		buffer.append(side);
    		buffer.append(borderStyleKeyword(style));
    		buffer.append(BORDER_WIDTH_KEYWORD);
    		buffer.append(lineWidth);
    		buffer.append(BORDER_SPACING_COLOR_KEYWORD);
    		buffer.append(color);
    }
    
    private String borderStyleKeyword(com.dranetor.reports.common.graphics.LineStyle lineStyle)
    {
		// Styles other than the four listed produce no style keyword, leaving the border keywords
		// without a style.
		switch ( lineStyle.intValue())
		{
			case 1:
				return BORDER_HAIR_KEYWORD;
			case 2:
				return BORDER_DOUBLE_KEYWORD;
			case 3:
				return BORDER_DASH_KEYWORD;
			case 4:
				return BORDER_DASH_SMALL_KEYWORD;
		}
		return EMPTY;
    }

    protected void loadFill(IFCMAdornments adorn)
		{
			this.fillColor = adorn.getBackColour();
			this.fillStyle = adorn.getFillStyle();
		}

    protected String buildFillString()
    {
		// No fill markup is written without a back colour, whatever the fill style is.
		if ( null == fillColor)
        {
			return EMPTY;
        }
    
		int nColor = exporter.getDocument().getColorIndex(fillColor);
		fillBuffer.delete(0, fillBuffer.length());
		fillBuffer.append(FILL_PATTERN_KEYWORD).append(nColor);
		return fillBuffer.toString();
    }

    /**
     * Lays out this object from the given object info.
     */
    public abstract void layout(IFCMObjectInfo rObj) throws IOException, ReportException;

    public abstract void onReportObject(IFCMReportObject reportObject) throws IOException;

    public abstract void onReportObjectEnd(IFCMReportObject reportObject) throws IOException;

    public abstract boolean isCellBased();

    public abstract boolean needsPadding();

    public abstract void reset();

    protected void logState()
    {
    	exporter.getDocument().getDebugBuffer()
    				.append(" top:").append(top)
    				.append(" left:").append(left)
    				.append(" height:").append(height)
    				.append(" width:").append(width)
    				.append("\r\nborderStyles :: ")
					.append(" top:").append(topLineStyle)
					.append(" left:").append(leftLineStyle)
					.append(" right:").append(rightLineStyle)
					.append(" bottom:").append(bottomLineStyle)
					.append(" borderLineColor:").append(borderColor)
					.append(" borderWidth:").append(borderWidth)
					.append("\r\nnoBorder:").append(noBorder)
					.append(" fillcolor:").append(fillColor)
					.append(" fillStyle:").append(fillStyle)
					;
    	// Logs the document's log message; the state appended to the debug buffer is not passed
    	// here directly.
    	logger.logDebugMessage(exporter.getDocument().getLogMessage());
    }
}
