/*
 * Wraps a grid container as a single format element and forwards sizing, children, alignment,
 * painting, hit finding, preparation and encapsulation to it. The container is either built fresh
 * from a text block or taken from an existing node, which must be a GridContainer or the cast
 * fails. Encapsulation first sets the page size on the context from the element's left and top
 * plus the grid section's row and column counts, then lets the container write itself.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.TextBlock;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Format element that wraps a grid container.
 */
public class BlockFormatObject extends FormatElement
{
	/**
	 * The block's content.
	 */
	private GridContainer content;

	/**
	 * @param parent
	 * @param object
	 */
	BlockFormatObject(ContainerFormatter2 parent, TextBlock object)
	{
		super(parent);

		content = new GridContainer(null, object);
	}
	
	/**
	 * @param parent
	 * @param container
	 */
	BlockFormatObject(ContainerFormatter2 parent, FormatNode container)
	{
		super(parent);		
		content = (GridContainer)container;
	}
	
	FormatNode getInnerRun()
	{
		return content;
	}
		
	/**
	 * The element's location is stored as the container's size, so setLocation and getLocation
	 * round-trip through content.
	 */
	void setLocation(com.dranetor.reports.common.Extent location)
	{
		content.setSize(location);
	}

	com.dranetor.reports.common.Extent getLocation()
	{
		return content.getSize();
	}
	
	/**
	 * Adds the given node as a child of the content.
	 */
	void setParentBlock(FormatNode parent)
	{
		content.addChild(parent);
	}
	
	void attachChild(FormatNode child, com.dranetor.reports.common.TwipPoint where)
	{
		content.setAlignment(child, where);
	}

	/**
	 * Accessor for content.
	 */
	public GridContainer getContent()
	{
		return content;
	}

	public void draw(Graphics2D graphics, VisibilityState interactive)
			throws FormatterException
	{
		// content is null only if a null node was passed to the second constructor, and this
		// assert catches that before painting.
		CrystalAssert.assertTrue(content != null);
		content.paint(graphics, interactive);
	}

	public HitObject layoutLines(com.dranetor.reports.common.TwipPoint hitRelativePoint, List link)
	{
		CrystalAssert.assertTrue(content != null);
		return content.findFragment(hitRelativePoint, link);
	}

	public void prepare(com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext formatterContext)
			throws com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException
	{
		content.prepare(formatterContext);
	}

	public void encapsulate(com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext formatterContext, com.dranetor.reports.common.encoding.ReportEventListener reportEventListener)
		throws com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException, com.dranetor.reports.common.encoding.ReadException
	{
		// set the page size from the block position and the grid section
		GridSection section = this.getGridSection();
		
		int columns = section.countAllColumns();
		
		int rows = section.countAllRows();
		
		// Rows are added to left and columns to top; for example, left 2, top 3, 4 rows and 5
		// columns give the arguments 6 and 8.
		formatterContext.setPageSize(this.getLeft() + rows, this.getTop() + columns);
		
		content.encapsulate(formatterContext, reportEventListener);
	}
}
