/*
 * Holds one formatted page: a column of formatted objects, plus the page's numbers, size, margins,
 * orientation and status flags, which this package sets through package-private setters. Painting
 * fills the whole page white and draws any dotted gray grid lines. It then moves the origin to the
 * top-left of the content area, clips to that area and paints the column. The page size can change
 * after construction, while originalSize keeps the size given first.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.drawing.AdornmentRenderer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectState;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSection;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class FormattedPage extends FormattedColumn implements IFormattedPage
{
	private int pageNumber = 1;
	private int horizontalPageNumber = 1;
	private boolean complete = false;
	private int sectionCount = 0;
	private boolean dirty = false;
	private boolean finalized = false;
	private int lineCount = 0;
	private boolean endOfPage = false;
	/** Set on a page formatted while the page count was unknown: it is formatted again before reuse. */
	private boolean needsReformatting = false;

	/**
	 * Starts as the same reference as pageSize; resize and replaceSizeKeepingWidth change only
	 * pageSize.
	 */
	private TwipSize originalSize;
	private TwipSize pageSize;
	private final Margins margins;
	/** Page orientation (Landscape/Portrait)  **/
	private final PageOrientationType orientation;

	/**
	 * Horizontal positions in twips; each becomes a vertical line running the full page height.
	 */
	private int[] gridLines;
    private boolean suppressed;

	public FormattedPage(FormattedObjectState state, FormattedObjectState formatter, int pageN, int horizontalPageNumber,
			 TwipSize pageSize, Margins margins, PageOrientationType pageOrientation)
	{
		super(state, formatter);
		this.pageNumber = pageN;
		this.pageSize = pageSize;
		this.originalSize = pageSize;
		this.margins = margins;
		this.orientation = pageOrientation;
		this.horizontalPageNumber = horizontalPageNumber;
	}

	@Override
	public String toString()
	{
		return "Formatted page object (pageN = " + this.pageNumber + ")";
	}

	void markComplete()
	{
		this.complete = true;
	}

	public boolean isComplete()
	{
		return complete;
	}

	/**
	 * Returns the page number given at construction; the horizontal page number passed to the
	 * constructor is returned by getHorizontalPageNumber.
	 */
	public int getPageCount()
	{
		return this.pageNumber;
	}

	/** The page number given at construction. */
	public int getPageNumber()
	{
		return this.pageNumber;
	}

	/**
	 * Returns the same one-based page number as getPageCount and getPageNumber, not a zero-based
	 * index.
	 */
	public int getPageIndex()
	{
		return this.getPageCount();
	}
    
    @Override
    public String getObjectName()
    {
        return "Page" + this.pageNumber;
    }

	/**
	 * Returns the section count set through setSectionCount, not a page number.
	 */
	public int getCurrentPage()
	{
		return this.sectionCount;
	}

	void setSectionCount(int sectionCount)
	{
		this.sectionCount = sectionCount;
	}

	/**
	 * Reports the dirty flag set by setDirty.
	 */
	public boolean isPaginated()
	{
		return this.dirty;
	}

	/**
	 * True only once both markFinalized and markComplete have been called, in either order.
	 */
	public boolean isFinished()
	{
		return this.finalized && this.complete;
	}

	void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	void markFinalized()
	{
		this.finalized = true;
	}

	public boolean isFinalized()
	{
		return this.finalized;
	}

	public int getHorizontalPageNumber()
	{
		return horizontalPageNumber;
	}

	public int getLineCount()
	{
    return lineCount;
	}

	void setLineCount(int lineCount)
	{
    this.lineCount = lineCount;
	}

  /**
   * Whether the page holds any formatted object.
   */
  public boolean hasContent()
  {
    return this.getChildCount() > 0;
  }

  public boolean needsReformatting()
  {
    return this.needsReformatting;
  }

  void setNeedsReformatting(boolean needsReformatting)
  {
    this.needsReformatting = needsReformatting;
  }

  public boolean isEndOfPage()
  {
    return this.endOfPage;
  }

  void setEndOfPage(boolean b)
  {
    endOfPage = b;
  }

  @Override
  public void paint(Graphics2D graphics)
	{
		// The background goes first so the white fill and grid lines sit under the content.
		this.renderBackground(graphics);
		renderForeground(graphics);
	}

	@Override
	protected void renderForeground(Graphics2D graphics)
	{
		// Transform and clip are restored in the finally block, so painting after this page is
		// unaffected even if paintColumn throws.
		AffineTransform oldTransform = graphics.getTransform();
		Shape oldClip = graphics.getClip();
		try
		{
			// A page without margins paints its content from the page's own origin.
			int left = margins == null ? 0 : margins.getLeft();
			int top = margins == null ? 0 : margins.getTop();
			graphics.translate(Twip.TwipsToPoints(left), Twip.TwipsToPoints(top));						
			// The clip is applied after the translate, so a rectangle at (0,0) lines up with the
			// content area and anything reaching into the margins is cut off.
			graphics.clip(toRectangle(this.getContentBounds()));
			paintColumn(graphics);
		}
		finally
		{
			graphics.setTransform(oldTransform);
			graphics.setClip(oldClip);
		}
	}

	@Override
	protected void renderBackground(Graphics2D graphics)
	{
		// toRectangle drops the inner bounds' negative margin origin, so the fill starts at (0,0)
		// in the untranslated page coordinates and spans the full page.
		Rectangle2D pageRect = toRectangle(this.getInnerBounds());
		graphics.setColor(Color.WHITE);
		graphics.fill(pageRect);
		drawGridLines(graphics);
	}

	private Rectangle2D toRectangle(TwipRect twipRect)
	{
		// Only width and height are used, converted from twips to points; the rectangle's position
		// is always (0,0).
		return new Rectangle2D.Double(0,0, Twip.TwipsToPoints(twipRect.getWidth()), Twip.TwipsToPoints(twipRect.getHeight()));
	}

	@Override
	protected void renderAdornmentFront(Graphics2D graphics)
	{
		// no se pinta nada!
	}

	private TwipRect getContentBounds()
	{
		// For example, a page 12240 twips wide whose margins report a width of 2880 gives a
		// content width of 9360.
		if (margins == null)
			return new TwipRect(0, 0, pageSize.cx, pageSize.cy);
		else
			return new TwipRect(0, 0, pageSize.getWidth() - margins.getWidth(), pageSize.getHeight() - margins.getHeight());
	}


	@Override
	public TwipSize getMinimumSize()
	{
		return this.pageSize;
	}

	/**
	 * The whole page's size, margins included.
	 */
	public TwipSize getFullSize()
	{
		return this.pageSize;
	}

	public TwipSize getOriginalSize()
	{
		return originalSize;
	}

	/**
	 * Margins are read without a null check, so this needs a page built with margins. The column
	 * width becomes the new page width minus the left and right margins.
	 */
	void resize(TwipSize size)
	{
		this.pageSize = size;
		setWidth(size.getWidth() - margins.getLeft() - margins.getRight());
	}

	/**
	 * The column width stays as it is; the assertion checks the equal width only when assertions
	 * are enabled.
	 */
	void replaceSizeKeepingWidth(TwipSize newPageSize)
	{
		assert this.pageSize.getWidth() == newPageSize.getWidth();
		this.pageSize = newPageSize;
	}

	void setGridLines(int[] gridLines)
	{
		this.gridLines = gridLines;
	}

	/**
	 * Returns a copy, so callers can't change the stored lines, and an empty array when none are
	 * set.
	 */
	public int[] getGridLines()
	{
		if (this.gridLines == null || this.gridLines.length == 0)
			return new int[0];
		else
			return this.gridLines.clone();
	}

	void drawGridLines(Graphics2D graphics)
	{
		if (this.gridLines != null && this.gridLines.length > 0)
		{
			graphics.setColor(Color.GRAY);
			Stroke oldStroke = graphics.getStroke();
			// The previous stroke is saved so it can be restored after the loop; the gray color is
			// not restored.
			graphics.setStroke(AdornmentRenderer.createStroke(LineStyle.dotLine, 0));
			for (int i = 0; i < this.gridLines.length; i++)
			{
				graphics.draw(new Line2D.Double(Twip.TwipsToPoints(this.gridLines[i]), 0, Twip.TwipsToPoints(this.gridLines[i]), Twip.TwipsToPoints(pageSize.getHeight())));
			}
			graphics.setStroke(oldStroke);
		}
	}

	/**
	 * The origin sits at the negative margins, so in content coordinates the rectangle covers the
	 * whole page, margins included.
	 */
	@Override
	public TwipRect getInnerBounds()
	{
		if (margins == null)
			return new TwipRect(TwipPoint.ZERO_POSITION, pageSize);
		else
			return new TwipRect(new TwipPoint(-margins.getLeft(), -margins.getTop()), pageSize);		
	}

	@Override
	public boolean hasFlagSet()
	{
		return false;
	}

	@Override
	public boolean hasValidProperties()
	{
		return true;
	}

	@Override
	public boolean isSpecialTwo()
	{
		return false;
	}

	@Override
	public boolean isSpecialThree()
	{
		return false;
	}

    public Margins getMargins()
    {
        return this.margins;
    }

    public PageOrientationType getOrientation()
    {
        return this.orientation;
    }

  @Override
  public void collectSections(List<FormattedSection> sections)
  {
    super.collectSections(sections);
  }

  /**
   * Left empty, so the inherited height update never runs for a page.
   */
  @Override
  protected void updateHeight()
  {
  }

  /**
   * Marcar la página como suprimida.
   * @param suppressed si es verdadero la página es suprimida.
   */
  public void setSuppressed(boolean suppressed)
  {
    this.suppressed = suppressed;
  }

  /**
   * Una página suprimida siempre se considera partible.
   * @return verdadero si la página tiene que ser partida.
   */
  @Override
  public boolean isSplittable()
  {
    // A suppressed page is splittable whatever the column's own rule says.
    return this.suppressed || super.isSplittable();
  }

}
