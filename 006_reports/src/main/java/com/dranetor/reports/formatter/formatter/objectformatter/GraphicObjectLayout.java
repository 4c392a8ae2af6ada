package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Graphic;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.drawing.ButtonRenderer;
import com.dranetor.reports.reportdefinition.FieldEvaluator;
import com.dranetor.reports.reportdefinition.GraphicObjectDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

/**
 * Base formatter for objects that paint a graphic inside their margins.
 */
public abstract class GraphicObjectLayout extends GraphicObjectFormatter
{

    // Private members
    private Margins margins;

    /**
     * Pixel-area bands for scaleFor; each band maps to the SCALE_ value of the same letter, and
     * areas above THRESHOLD_D get SCALE_E.
     */
    private static final int THRESHOLD_A = 5625;
    private static final int THRESHOLD_B = 12769;
    private static final int THRESHOLD_C = 22500;
    private static final int THRESHOLD_D = 27225;
    private static final double SCALE_A = 5.0;
    private static final double SCALE_B = 4.375;
    private static final double SCALE_C = 3.75;
    private static final double SCALE_D = 3.125;
    private static final double SCALE_E = 2.5;


    // larger areas get a smaller scale
    private double scaleFor(double area)
    {
    	// The bands are checked in ascending order, so each area gets the first band it fits.
    	if (area <= THRESHOLD_A)
    		return SCALE_A;

    	if (area <= THRESHOLD_B)
    		return SCALE_B;

    	if (area <= THRESHOLD_C)
    		return SCALE_C;

    	if (area <= THRESHOLD_D)
    		return SCALE_D;

    	return SCALE_E;
    }

    /**
     * The area is divided by 400 before banding and the scale by 20 after, e.g. an area of
     * 2,000,000 gives 5000, then 5.0, then 0.25.
     */
    private double scaleFactor(double area)
    {
    	return scaleFor(area / 400) / 20;
    }



    GraphicObjectLayout(FormatNode parent, FormatNode prev, GraphicObjectDefinition data, FieldEvaluator cgi) throws FormatterException
    {
        super(parent, prev, data, cgi);
        margins = data.getMargins();
    }


    /**
     * Sets the size to the graphic's maximum size, adjusted by the margins.
     */
    protected void applyCellSize()
    {
        Graphic graphic = getGraphic();
        TwipSize maxSize = (null != graphic) ? graphic.getMaxSize() : null;

        // Without a maximum size the current size is kept.
        if (null != maxSize)
        {
            maxSize = this.getMargins().applyTo(maxSize);
            setSize(maxSize);
        }
    }


    /**
     * Whether the size may be stretched to the graphic's maximum size when printing.
     */
    protected boolean canStretch()
    {
        return true;
    }


    public void prepareForPrinting(FieldEvaluator cgi, boolean bKeepTwips, List reportDataForks,
            TwipSize reqReturnSize) throws FormatterException
    {
        // The base class prepares first; the size set below then overrides any size it chose.
        super.prepareForPrinting(cgi, bKeepTwips, reportDataForks, reqReturnSize);

        Graphic graphic = getGraphic();
        if (null != graphic && canStretch())
        {
            TwipSize maxSize = graphic.getMaxSize();
            if (null != maxSize)
            {
                if (layoutOptions.useFixedMargins())
                {
                    // With fixed margins the content height excludes the fixed margin, so both are
                    // set together.
                    setSize(this.getMargins().applyFixed(maxSize));

                    if (getFixedMargin() != null)
                    {
                        setContentHeight(getHeight() - this.getFixedMargin().getHeight());
                    }
                }
                else
                {
                    // Otherwise the margins are scaled against the definition's format size.
                    setSize(this.getMargins().applyScaled(maxSize,
                                this.getFormatData().getFormatSize()));
                }
            }
        }
    }


    // Public methods
    /**
     * Helper method for accessing the concrete format data object.
     */
    public GraphicObjectDefinition getFormatData()
    { return (GraphicObjectDefinition)formatData; }



    protected Margins getMargins()
    { return margins; }

    protected void setMargins(Margins newValue) {
        margins = newValue;
    }


    /**
     * Abstract method to return graphic to paint in cell.
     */
    public abstract Graphic getGraphic();


    /**
     * Returns the content of this object as an array of bytes.
     */
    public byte[] getContentBytes()
    {
        Graphic graphic = getGraphic();
        byte[] result = null;

        // Without a color format the graphic is looked up and rendered with a null color.
        Color cm = null;
        if (colorFormat != null)
        {
            cm = colorFormat.getColor();
        }

        if (null != graphic)
        {
            // Cached bytes are used first; rendering only happens when the cache has none for this
            // color.
            result = graphic.getCachedBytes(cm);

            if (null == result)
            {
               double cellWidth = DimensionUtil.twipsToPixels(getWidth());
               double cellHeight = DimensionUtil.twipsToPixels(getHeight());

               double area = cellWidth * cellHeight;
               // The render size is the cell's pixel size times its band scale, e.g. 100 x 50
               // pixels has area 5000, gets 5.0 and renders at 500 x 250.
               double factor = scaleFor(area);

                // need to scale image
                result = graphic.render(
                    new Rectangle((int)(cellWidth * factor), (int)(cellHeight * factor)),
                    cm);
            }
        }
        return result;
    }



    /**
     * Returns the encoded contents of this object as an array of bytes or null if
     * the content is not encoded.
     */
    public byte[] getEncodedBytes()
    {
        Graphic graphic = getGraphic();
        if (graphic != null && graphic.isEncoded()) {
            return graphic.getEncodedBytes();
        }
        return null;
    }




    /**
     * Draws the object.
     *
     * @param g the Graphics2D context
     * @param ps page printing state
     * @throws FormatterException if drawing fails
     */
    public void draw(Graphics2D g, PrintState ps) throws FormatterException
    {
        TwipSize cellSize = getSize();


        Shape clipBak=null;

        ReportObject backingStyle = getReportObject();

        // ensures that border and background are painted.
        ButtonRenderer buttonRenderer = null;
        // The background is painted first so the graphic and then the border are drawn over it.
        if (backingStyle != null)
        {
            buttonRenderer = new ButtonRenderer(backingStyle, cellSize);
            prepareRenderer(buttonRenderer);
            buttonRenderer.paintBackground(g);
        }

        if (getGraphic() != null)
        {
            clipBak = g.getClip();
            // crop by cell width and height.
            g.clipRect(0,
                       0,
                       DimensionUtil.twipsToPixels(cellSize.cx),
                       DimensionUtil.twipsToPixels(cellSize.cy));

            // The clip is restored in finally so a failing paintContent does not leave g clipped
            // to this cell.
            try
            {
                paintContent(g);
            }
            finally
            {
                g.setClip(clipBak);
            }

        }


        if (backingStyle != null)
        {
            // buttonRenderer is non-null here because it was created under the same condition.
            buttonRenderer.paintBorder(g);
        }


    }


    /**
     * Returns the rectangle of the object, taking into account margins and padding.
     */
    protected TwipRect getMarginRect()
    {
        Margins.Values margins = this.getMargins().getValues();


        TwipSize offsetLeft = this.getMargins().toTwips(new TwipSize(margins.getLeft(), margins.getTop()));
        TwipSize offsetRight = this.getMargins().toTwips(new TwipSize(margins.getRight(), margins.getBottom()));

        // The rectangle starts up and to the left of the content by the left or top margin plus
        // padding, so x and y are negative or zero.
        int xInset = - offsetLeft.cx - this.getLeftPadding();
        int yInset = - offsetLeft.cy - this.getTopPadding();

        TwipSize paddingSize = this.getPaddingSize();

        int wInset = offsetLeft.cx + paddingSize.cx + offsetRight.cx;
        int hInset = offsetLeft.cy + paddingSize.cy + offsetRight.cy;

        // E.g. margins of 10, 20, 30 and 40 twips (left, top, right, bottom) with left and top
        // padding of 5 and a padding size of 10 x 10 give x -15, y -25, right 35 and bottom 45.
        return new TwipRect(xInset, yInset, xInset+wInset, yInset+hInset);
    }

    /**
     * Returns true if there is a graphic and it is encoded.
     */
    public boolean isDefaultSize()
    {
        Graphic graphic = getGraphic();
        return graphic != null && graphic.isEncoded();
    }

    protected boolean hasZeroInsets()
    {
        // Any non-zero margin answers false before the base class is consulted.
        Margins.Values margins = this.getMargins().getValues();

        // Have to check to see if the margins are zero-sized as well
        if (margins.getLeft() != 0 ||
            margins.getRight() != 0 ||
            margins.getTop() != 0 ||
            margins.getBottom() != 0)
        {
            return false;
        }
        return super.hasZeroInsets();
    }


    public long getLastModified()
	{
        GraphicObjectDefinition fd = this.getFormatData();
        // get the format bounds
        TwipSize formatSize = fd.getFormatSize();
        // get the real bounds
        TwipSize realSize = getSize();

        int hmSizeFlag = 0;
        double realVal = realSize.cx;
        //Include the left padding in the actual size
        if (this.getLeftPadding() > 0)
        {
        	realVal += this.getLeftPadding();
        	// The high bit tells apart sizes that include padding from those that do not.
        	hmSizeFlag = 128;
        }
        // quantize the width relative to the format width into 7 bits
        int hmSize = ((int) ((realVal / formatSize.cx) * 127.0)) & 0x7f;
        // add the flag that marks included padding
        hmSize = hmSize | hmSizeFlag;

        int vmSizeFlag = 0;
        double realValV = realSize.cy;
        //Include the top padding in the actual size
        if (this.getTopPadding() > 0)
        {
        	realValV += this.getTopPadding();
        	vmSizeFlag = 128;
        }
        // quantize the height relative to the format height into 7 bits
        int vmSize = ((int) ((realValV / formatSize.cy) * 127.0)) & 0x7f;
        // add the flag that marks included padding
        vmSize = vmSize | vmSizeFlag;


        // Width bits go in the second byte and height bits in the lowest byte, OR-ed into the
        // existing stamp.
        return (modificationStamp | (hmSize << 8) | vmSize);

	}
}
