/*
 * Paints a cross-tab container in three steps: its label box children first, then up to four
 * border lines around the grand totals when the cross-tab has grand total borders, then the base
 * document. Each line comes from a package-visible builder. The builder returns null when the
 * border is not set, when the cross-tab is shrinkable or hidden, when there is at most one group,
 * or when the chosen group has no grand total; the paint helpers skip null lines. Preparing,
 * resizing and moving run the base step and then the children. Hit testing tries the children
 * first. Encapsulation writes only the children.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.BorderSettings;
import com.dranetor.reports.reportdefinition.CrossTabBorders.BorderPosition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ReportObject2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class ContainerFormatter2 extends FormatDocument
{
	/**
	 * Must hold only LabelBoxFormatter entries, because getChild casts every element to that type.
	 */
	private List children = new ArrayList();

	ContainerFormatter2(FormatState2 parent, FormatState2 formatObj, CrossTabObject ro, FieldKey fieldKey) throws FormatterException
	{
		super(parent,formatObj,ro, fieldKey);
	}

	void addLabelBox(LabelBoxFormatter box)
	{
		this.children.add(box);
	}

	public int getChildCount()
	{
		return this.children.size();
	}

	public LabelBoxFormatter getChild(int i)
	{
		return (LabelBoxFormatter)this.children.get(i);
	}

	public void paint(Graphics2D g, VisibilityState visibility) throws FormatterException
	{
		// Children are painted before the grand total lines so the lines draw over them, and the
		// base paint runs last. Only the column grand total label line depends on
		// isTopLineVisible; the other three lines are attempted whenever grand total borders
		// exist.
		super.paintList(g, visibility, this.children);

		if (getCrossTab().hasGrandTotalBorders())
		{
			if(isTopLineVisible())
				this.paintColumnGrandTotalLabelLine(g, visibility);

			this.paintRowGrandTotalCellLine(g, visibility);
			this.paintRowGrandTotalLabelLine(g, visibility);
			this.paintColumnGrandTotalCellLine(g, visibility);
		}

		super.paint(g, visibility);
	}

	private CrossTabObject getCrossTab()
	{
		// The report object must be a CrossTabObject; the check asserts this before the cast, so a
		// different report object fails the assertion.
		ReportObject2 ro = (ReportObject2)this.getReportObject();
		com.jalrolor.reports.common.asserts.CrystalAssert.check(ro instanceof CrossTabObject);
		return (CrossTabObject)ro;
	}

	private void paintColumnGrandTotalLabelLine(Graphics2D g, VisibilityState visibility)
	{
		BorderLine line = this.columnGrandTotalLabelLine();
		if (line != null)
		{
			FormatDocument.drawLine(g, line);
		}
	}

	BorderLine columnGrandTotalLabelLine()
	{
		// The line starts at the top label spacing plus the cell padding x, at the group's top
		// edge, and runs to the group's left edge. For example, v=20, padding x=5, h=10 and group
		// x=200 give origin x 25 and length 200-20-10-5=165.
		CrossTabObject xtObj = this.getCrossTab();

		BorderPosition borderPos = BorderPosition.COLUMN_GRAND_TOTAL_LABEL;

		if (!xtObj.isBorderSet(borderPos) || xtObj.isShrinkable())
		{
			return null;
		}
		// One group or none means there is no grand total area to border.
		if (this.getGroupCount() <= 1)
		{
			return null;
		}

		// The last group is the default; a linked cross-tab uses the first group instead, and its
		// origin is moved down below that group by the group height plus the border angle.
		GroupFormatObject group = (GroupFormatObject)this.getGroup(this.getGroupCount() - 1);

		if (xtObj.isLinked())
		{
			group = (GroupFormatObject)this.getGroup(0);
		}

		CrystalAssert.check(group != null);
		if (!group.hasGrandTotal())
		{
			return null;
		}
		BorderSettings rb = xtObj.getFormat().getBorder(borderPos);
		int th = rb.getAngle();
		int v = xtObj.getSpacing(BorderPosition.COLUMN_LABELS_TOP_BORDER);
		int h = xtObj.getSpacing(BorderPosition.COLUMN_LABELS_LEFT_BORDER);

		ScreenPoint origin = new ScreenPoint(v + this.getCellPadding().x, group.getPosition().y);

		if (xtObj.isLinked())
		{
			origin = origin.offsetY(group.getExtent().y + th);
		}

		int length = group.getPosition().x - v - h - this.getCellPadding().x;

		BorderLine line = new BorderLine(origin, length, 0, h, rb);
		return line;
	}

	private void paintRowGrandTotalCellLine(Graphics2D g, VisibilityState visibility)
	{
		BorderLine line = this.rowGrandTotalCellLine();
		if (line != null)
		{
			FormatDocument.drawRule(g, line);
		}
	}

	BorderLine rowGrandTotalCellLine()
	{
		// Picks the last cross-tab group, or the first one when the cross-tab is right aligned.
		// The line starts at that group's position; when right aligned it is moved right by the
		// group width plus the border angle. Its length is the group height, and the row label top
		// and bottom spacings are passed as the two spacing arguments. It is drawn with drawRule
		// rather than drawLine.
		CrossTabObject xtObj = this.getCrossTab();

		BorderPosition borderPos = BorderPosition.ROW_GRAND_TOTAL_CELL;

		if (!xtObj.isBorderSet(borderPos) || xtObj.isHidden())
		{
			return null;
		}
		if (this.getCrossTabGroupCount() <= 1)
		{
			return null;
		}

		CrossTabGroupObject group = (CrossTabGroupObject)this.getCrossTabGroup(this.getCrossTabGroupCount() - 1);
		if (xtObj.isRightAligned())
		{
			group = (CrossTabGroupObject)this.getCrossTabGroup(0);
		}

		CrystalAssert.check(group != null);
		if (!group.hasGrandTotal())
		{
			return null;
		}		
		
		BorderSettings rb = xtObj.getFormat().getBorder(borderPos);
		int th = rb.getAngle();
		int topSpace = xtObj.getSpacing(BorderPosition.ROW_LABELS_TOP_BORDER);
		int length = group.getExtent().y;
		int bottomSpace = xtObj.getSpacing(BorderPosition.ROW_LABELS_BOTTOM_BORDER);
		
		ScreenPoint origin = group.getPosition();

		if (xtObj.isRightAligned())
		{
			origin = origin.offsetX(group.getExtent().x + th);
		}

		BorderLine line = new BorderLine(origin, length, topSpace,  bottomSpace, false, rb);
		return line;
	}

	private void paintRowGrandTotalLabelLine(Graphics2D g, VisibilityState visibility)
	{
		BorderLine line = this.rowGrandTotalLabelLine();
		if (line != null)
		{
			FormatDocument.drawRule(g, line);
		}
	}

	BorderLine rowGrandTotalLabelLine()
	{
		// The same group choice and right-aligned shift as rowGrandTotalCellLine are used. Here
		// the line starts at y = right-border-index spacing + cell padding y and ends at the
		// group's top, less the column label bottom spacing.
		CrossTabObject xtObj = this.getCrossTab();

		BorderPosition borderPos = BorderPosition.ROW_GRAND_TOTAL_LABEL;

		if (!xtObj.isBorderSet(borderPos) || xtObj.isHidden())
		{
			return null;
		}
		if (this.getCrossTabGroupCount() <= 1)
		{
			return null;
		}

		CrossTabGroupObject group = (CrossTabGroupObject)this.getCrossTabGroup(this.getCrossTabGroupCount() - 1);
		if (xtObj.isRightAligned())
		{
			group = (CrossTabGroupObject)this.getCrossTabGroup(0);
		}

		CrystalAssert.check(group != null);
		if (!group.hasGrandTotal())
		{
			return null;
		}		
		
		BorderSettings rb = xtObj.getFormat().getBorder(borderPos);
		
		int topSpace = xtObj.getSpacing(BorderPosition.COLUMN_LABELS_BOTTOM_BORDER);
		int h = xtObj.getSpacing(BorderPosition.COLUMN_LABELS_RIGHT_BORDER_INDEX);
		
		ScreenPoint origin = group.getPosition();
		ScreenPoint origin1 = new ScreenPoint(origin.x, h + this.getCellPadding().y);
		if (xtObj.isRightAligned())
		{
			origin1 = origin1.offsetX(group.getExtent().x + rb.getAngle());
		}

		// For example, group y=300, topSpace=10, h=15 and padding y=5 give origin y 20 and length
		// 300-10-15-5=270.
		int length = origin.y - topSpace - h - this.getCellPadding().y;
		
		BorderLine line = new BorderLine(origin1, length, 0,  topSpace, rb);
		return line;
	}

	private void paintColumnGrandTotalCellLine(Graphics2D g, VisibilityState visibility)
	{
		BorderLine line = this.columnGrandTotalCellLine();
		if (line != null)
		{
			FormatDocument.drawLine(g, line);
		}
	}

	BorderLine columnGrandTotalCellLine()
	{
		// The group choice and linked shift match columnGrandTotalLabelLine. The line starts at
		// the group position and is as long as the group width, and the column label left border
		// and left border index spacings are passed as the spacing arguments.
		CrossTabObject xtObj = this.getCrossTab();

		BorderPosition borderPos = BorderPosition.COLUMN_GRAND_TOTAL_CELL;

		if (!xtObj.isBorderSet(borderPos) || xtObj.isShrinkable())
		{
			return null;
		}
		if (this.getGroupCount() <= 1)
		{
			return null;
		}

		GroupFormatObject group = (GroupFormatObject)this.getGroup(this.getGroupCount() - 1);

		if (xtObj.isLinked())
		{
			group = (GroupFormatObject)this.getGroup(0);
		}

		CrystalAssert.check(group != null);
		if (!group.hasGrandTotal())
		{
			return null;
		}
		BorderSettings rb = xtObj.getFormat().getBorder(borderPos);
		int th = rb.getAngle();

		
		ScreenPoint origin = group.getPosition();

		if (xtObj.isLinked())
		{
			origin = origin.offsetY(group.getExtent().y + th);
		}
		
		
		int v = xtObj.getSpacing(BorderPosition.COLUMN_LABELS_LEFT_BORDER);
		int h = xtObj.getSpacing(BorderPosition.COLUMN_LABELS_LEFT_BORDER_INDEX);
		
		int length =   group.getExtent().x;

		BorderLine line = new BorderLine(origin, length, v,  h, rb);
		return line;
	}


	boolean hasGrandTotals()
	{
		// This container reports grand totals in every case; whether each line is drawn still
		// depends on the per-group hasGrandTotal checks.
		return true;
	}

	protected HitObject findFragment(ScreenPoint point, List details)
	{
		// A hit on a child label box takes precedence over the base document's own hit test.
		HitObject hitObject = this.findFragment(children, point, details);
		if (hitObject != null)
		{
			return hitObject;
		}
		return super.findFragment(point, details);
	}

	public void prepare(FormatterContext context) throws EncapsulationException
	{
		super.prepare(context);
		prepareChildren(this.children, context);
	}

	void encapsulate(FormatterContext context, ITslvOutputRecordArchive listener) throws ArchiveException, EncapsulationException
	{
		// No base record is written here; only the children's records go to the listener.
		this.encapsulateChildren(this.children, context, listener);
	}

	protected void resize(int w, int h)
	{
		super.resize(w, h);
		// The same width and height given to the base are given to the children, after the base
		// has resized.
		this.adjustChildren(this.children, w, h);
	}

	protected void move(int v, int h)
	{
		super.move(v, h);
		// The children are moved by the same offsets, after the base move.
		this.moveChildren(this.children, v, h);
	}


}
