/*
 * Base class for formatted report objects. It keeps a size in twips, four closed-edge flags and
 * optional top and bottom border states, and caches absolute bounds and displayed size, widened by
 * the border insets of getFormat. Size changes come from setSize, format and createSizedChild, and
 * getBounds picks them up lazily. Painting draws the adornment's border through a BorderRenderer.
 * createComponent wraps the object in a Swing component whose painting and tooltips call back into
 * paint and findHit. prepare registers the adornment with the FormatterContext.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderInsets;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.Encapsulatable;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.formatter.formatter.drawing.BorderRenderer;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BooleanOptions;
import com.dranetor.reports.reportdefinition.FieldKey;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class AbstractFormattedObject implements FormatNode, Encapsulatable
{
    /**
     * Starts at ZERO_SIZE; getBounds compares the cached bounds against it to decide whether to
     * recompute.
     */
    protected TwipSize size;
    /**
     * Cached result of createBounds, null until the first getBounds call.
     */
    private TwipRect bounds;
    /**
     * Bounds after border insets, or the same object as bounds when there is no format.
     */
    private TwipRect absoluteBounds;
    /**
     * Set only inside getBounds, so it is null until bounds have been computed.
     */
    private TwipSize displayedSize;
    /**
     * All four flags start true; createFormattedChild opens the right edge and createSizedChild
     * opens the bottom edge, and configureBorder reads them to choose edges to draw.
     */
    protected boolean closedAtTop;
    protected boolean closedAtBottom;
    protected boolean closedAtLeft;
    protected boolean closedAtRight;
    /**
     * May be null, which getTopBorderWidth and format treat as no top border.
     */
    protected final FormatState2 topBorder;
    protected final FormatState2 bottomBorder;

    public AbstractFormattedObject(FormatState2 topBorder, FormatState2 bottomBorder) 
	{
        this.size = TwipSize.ZERO_SIZE;
        this.bounds = null;
        this.absoluteBounds = null;
        this.displayedSize = null;
        this.closedAtTop = true;
        this.closedAtBottom = true;
        this.closedAtLeft = true;
        this.closedAtRight = true;
        this.topBorder = topBorder;
        this.bottomBorder = bottomBorder;
	}

    public String toString() 
	{
        return "Formatted object";
    }

    public TwipSize getSize() 
	{
        return this.size;
    }

    public TwipSize getDisplayedSize() 
	{
        // Called for its side effect of refreshing displayedSize, which would otherwise be null or
        // match an older size.
        this.getBounds();
        return this.displayedSize;
    }

    public TwipRect createBounds() 
	{
        return new TwipRect(ScreenPoint.ORIGIN, this.getSize());
    }

    // Recomputed only when the size no longer matches the cached bounds.
    public TwipRect getBounds() 
	{
        // The cache is keyed on size alone: a different result from getFormat with the same size
        // does not force a recompute.
        if (this.bounds == null || this.bounds.bottom - this.bounds.top != this.size.cy || this.bounds.right - this.bounds.left != this.size.cx) 
		{
            this.bounds = this.createBounds();
            AdornmentProperties adornment = this.getFormat();
            if (adornment == null) 
			{
                this.absoluteBounds = this.bounds;
                this.displayedSize = this.size;
            }
			else {
                this.absoluteBounds = adornment.applyBorderInsets(this.bounds);
                this.displayedSize = this.absoluteBounds.getSize();
            }
        }

        return this.absoluteBounds;
    }

    public void setSize(TwipSize size)
	{
        this.size = size;
    }

    int getTopBorderWidth() 
	{
        // A null border counts as zero width.
        return this.topBorder == null?0:this.topBorder.getHeight();
    }

    int getBottomBorderWidth() 
	{
        return this.bottomBorder == null?0:this.bottomBorder.getHeight();
    }

    /**
     * Shrinks the height by the top border's height, clamped at zero: height 300 with a 120 border
     * gives 180, and height 100 gives 0. Each call subtracts again. The formula, endOfSection and
     * window list are not used here.
     */
    public void format(FieldKey formula, boolean endOfSection, List newlyCreatedWindows) throws FormatterException
    {
        if (this.topBorder != null) 
		{
            int height = this.size.getHeight()-this.topBorder.getHeight();
            if (height < 0) 
			{
                height = 0;
            }

            this.size = new TwipSize(this.size.getWidth(), height);
        }

        // A bottom border counts only when its length is positive, and then the onLayoutChanged
        // hook runs.
        if (this.hasBottomBorder()) 
		{
            this.onLayoutChanged();
        }

    }

    /**
     * Empty hook; the base class reacts to nothing.
     */
    protected void onLayoutChanged()
	{
	}

    protected boolean hasBottomBorder() 
	{
        return this.bottomBorder != null && this.bottomBorder.getLength() > 0;
    }

    /**
     * Draws only when getFormat returns an adornment; the base getFormat returns null, so the base
     * draws nothing.
     */
    public void paint(Graphics2D g2d, VisibilityState visibilityState) throws FormatterException
    {
        AdornmentProperties adornment = this.getFormat();
        if (adornment != null) 
		{
            // The renderer is sized from size, not from the inset bounds.
            BorderRenderer painter = new BorderRenderer(adornment, this.getSize());
            this.configureBorder(painter);
            painter.drawAll(g2d);
        }

    }

    public JComponent createComponent(boolean outlineToolTips) throws FormatterException
    {
        // Captured once, so later size changes do not move the component's translation, preferred
        // size or tooltip mapping.
        final TwipRect fullRect = this.getBounds();
        JComponent component = new JComponent() {
            public void paint(Graphics g) {
                super.paint(g);
                Graphics2D g2 = (Graphics2D)g;
                AffineTransform at = g2.getTransform();
                try {
                    // Shifts by the negated origin so inset bounds start at the component's
                    // corner; a left of -60 twips shifts drawing right by twipsToPixels(60).
                    g2.translate(DimensionUtil.twipsToPixels(fullRect.left*-1), DimensionUtil.twipsToPixels(fullRect.top*-1));

                    try {
                        // A fresh VisibilityState is made for every repaint.
                        VisibilityState state = new VisibilityState();
                        AbstractFormattedObject.this.paint(g2, state);
                    }
					catch (FormatterException ex) {
                        Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter").log(Level.ERROR, "Exception while drawing formatted object.", ex);
                    }
                }
				finally {
                    // Restoring the transform keeps the shift from leaking into painting that
                    // follows.
                    g2.setTransform(at);
                }

            }

            public String getToolTipText(MouseEvent e) {
                // Inverse of the paint shift: pixels back to twips, plus the bounds origin, giving
                // object coordinates for findHit.
                ScreenPoint point = new ScreenPoint(DimensionUtil.fromPixels(e.getX()) + fullRect.left, DimensionUtil.fromPixels(e.getY()) + fullRect.top);
                HitObject hit = AbstractFormattedObject.this.findHit(point);
                if (hit != null) 
				{
                    String displayText = hit.formattedObject.getDisplayText();
                    if (displayText == null || displayText.length() == 0) 
					{
                        // Returning null makes Swing show no tooltip for a hit without text.
                        displayText = null;
                    }

                    return displayText;
                }
				else {
                    // With no hit, the text set by setToolTipText below is used.
                    return super.getToolTipText(e);
                }
            }
        };
        component.setPreferredSize(new Dimension(DimensionUtil.twipsToPixels(fullRect.getWidth()), DimensionUtil.twipsToPixels(fullRect.getHeight())));
        String displayText = this.getDisplayText();
        // Setting non-null text also registers the component with Swing's tooltip manager, which
        // is what lets the getToolTipText override above be called.
        if (displayText != null && displayText.length() > 0) 
		{
            component.setToolTipText(displayText);
        }

        return component;
    }

    protected void fillBackground(Graphics2D g2d, Color paint) throws FormatterException
    {
        // A null colour is a no-op. The fill covers size at the origin, not the inset bounds, and
        // the old paint is restored even when fill throws.
        if (paint != null) 
		{
            Paint oldPaint = g2d.getPaint();

            try {
                g2d.setPaint(paint);
                g2d.fill(new Rectangle2D.Double(0.0D, 0.0D, (double)DimensionUtil.twipsToPixels(this.size.getWidth()), (double)DimensionUtil.twipsToPixels(this.size.getHeight())));
            }
			finally {
                g2d.setPaint(oldPaint);
            }
        }
    }

    public void prepare(FormatterContext builder) throws EncapsulationException
    {
        this.applyBorderFormat(builder);
    }

    /**
     * Lets the context collect this object's adornment; nothing is registered when getFormat is
     * null.
     */
    protected void applyBorderFormat(FormatterContext builder) throws EncapsulationException
    {
        AdornmentProperties format = this.getFormat();
        if (format != null) 
		{
            builder.registerAdornment(format);
        }

    }

    /**
     * The base object writes no records.
     */
    public void encapsulate(FormatterContext builder, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException
    {
    }

    public FormatState2 createChild(int height) throws FormatterException
    {
        return this.createFormattedChild(height);
    }

    /**
     * A positive height marks the right edge open, so configureBorder stops drawing it; zero or
     * negative keeps it closed.
     */
    protected FormatState2 createFormattedChild(int height) throws FormatterException
    {
        if (height > 0) 
		{
            this.closedAtRight = false;
        }

        return new FormatState2(height);
    }

    /**
     * Replaces the height but keeps the width, opens the bottom edge and passes this object's top
     * border on to the child; canGrow is ignored.
     */
    public FormatState2 createSizedChild(int height, boolean canGrow) throws FormatterException
    {
        this.size = new TwipSize(this.size.getWidth(), height);
        this.closedAtBottom = false;
        return new FormatState2(height, this.topBorder);
    }

    public boolean isClosedAtTop() 
	{
        return this.closedAtTop;
    }

    public boolean isClosedAtBottom() 
	{
        return this.closedAtBottom;
    }

    public boolean isClosedAtLeft() 
	{
        return this.closedAtLeft;
    }

    public boolean isClosedAtRight() 
	{
        return this.closedAtRight;
    }

    public AdornmentProperties getFormat() 
	{
        return null;
    }

    public BorderInsets getBorderStyle() 
	{
        AdornmentProperties adornment = this.getFormat();
        // BorderInsets.NONE stands in when there is no adornment.
        return adornment == null?BorderInsets.NONE:adornment.getBorderInsets();
    }

    /**
     * Returning true makes configureBorder draw the top and bottom edges even when they are open.
     */
    protected boolean allowsOpenEdges() 
	{
        return true;
    }

    /**
     * Exact hit test against the inset bounds; the base ignores approximateHits.
     */
    protected HitObject hitTestAt(ScreenPoint point, List approximateHits) 
	{
        if (!this.getBounds().contains(point)) 
		{
            return null;
        }
		else 
		{
            return new HitObject(this, point);
        }
    }

    /**
     * Approximate hits are collected only for selectable objects. An exact hit wins, then the
     * first approximate hit; a non-selectable object returns the exact hit or null.
     */
    public HitObject findHit(ScreenPoint point)
    {
        ArrayList approximateHits = null;
        if (this.isSelectable()) 
		{
            approximateHits = new ArrayList(1);
        }

        HitObject exactHit = this.hitTestAt(point, approximateHits);
        if (exactHit == null && approximateHits != null) 
		{
            if (approximateHits.isEmpty()) 
			{
                return null;
            }
			else {
                return (HitObject)approximateHits.get(0);
            }
        }
		else {
            return exactHit;
        }
    }

    public boolean isSelectable() 
	{
        return false;
    }

    public FormattedObjectType getFormattedObjectType() 
	{
        return FormattedObjectType.unknown;
    }

    public boolean isHyperlinked() 
	{
        return false;
    }

    public ScreenPoint getHyperlinkTarget() 
	{
        return null;
    }

    public boolean search(Stack path, BooleanOptions options, String selectedGroup) 
	{
        return false;
    }

    /**
     * Left and right are drawn only when closed; top and bottom also when allowsOpenEdges is true.
     * After createFormattedChild(200), for example, the right edge is skipped.
     */
    protected void configureBorder(BorderRenderer painter) 
	{
        painter.setDrawTop(this.isClosedAtTop() || this.allowsOpenEdges());
        painter.setDrawBottom(this.isClosedAtBottom() || this.allowsOpenEdges());
        painter.setDrawRight(this.isClosedAtRight());
        painter.setDrawLeft(this.isClosedAtLeft());
    }

    boolean isEmptyBorder() 
	{
        return false;
    }
}
