package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.ReportElement;
import com.dranetor.reports.reportdefinition.ReportArea;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.Stack;

import javax.swing.JComponent;

/**
 * Common interface of the nodes of a formatted document.
 */
public interface FormatNode
    extends com.dranetor.reports.formatter.formatter.encapsulation.Encapsulatable
{
    public abstract String getName ();

    public Object getReportObject();

    public com.dranetor.reports.common.ScreenRectangle getBounds();

    public abstract com.dranetor.reports.common.ScreenRectangle getDesignBounds();

    /**
     * This is the actual size of the object.
     */
    public com.dranetor.reports.formatter.formatter.objectformatter.Dimensions getSize();

    /**
     * This is the design size (the size as it was designed).
     */
    public com.dranetor.reports.formatter.formatter.objectformatter.Dimensions getDesignSize();

	public void paint (Graphics2D g,  VisibilityState targetState) throws FormatterException;

    /**
     * printing selects whether the component is built for printing or for display.
     */
    public JComponent createComponent (boolean printing) throws FormatterException;

    public FormatState2 getFormatStateForRow (int row) throws FormatterException;
    /**
     * byRowIndex chooses how row is interpreted when the format state is looked up.
     */
    public FormatState2 getFormatState (int row, boolean byRowIndex) throws FormatterException;

    /**
     * Should the top of the container box be drawn.
     */
    public boolean isClosedAtTop ();

    /**
     * Should the bottom of the container box be drawn.
     */
    public boolean isClosedAtBottom ();

    /**
     * Should the left hand side of the container box be drawn.
     */
    public boolean isClosedAtLeft ();

    /**
     * Should the right hand side of the container box be drawn.
     */
    public boolean isClosedAtRight ();

    public boolean hasMoreChildren ();

    public boolean hasMoreRepetitions ();

    public abstract boolean isRepeated ();

    public abstract ReportArea getReportArea ();

    public com.dranetor.reports.common.NodeAttributes getAttributes ();

    /**
     * Returns the page position where this node starts; DetailSectionFormatter treats null as not
     * yet started.
     */
    public com.dranetor.reports.dataengine.PageKey getStartPosition(boolean printing);

	/**
	 * isLastOnThisPage picks which end position to report when the node continues onto a later
	 * page.
	 */
	public com.dranetor.reports.dataengine.PageKey getEndPosition(boolean isLastOnThisPage);

    public boolean isPulledIntoRepetitions ();

    public boolean isSplittable ();

    public boolean isForcedToNewColumn ();

    public boolean isForcedToNewPage ();

    public abstract boolean isFormatted (); 

    /**
     * Returns the location of the top left corner of this node.
     */
    public com.dranetor.reports.common.ScreenPoint getLocation();

    public String getControlName();

    /**
     * The point is in the parent's coordinates, not this node's.
     */
    public abstract com.dranetor.reports.formatter.formatter.objectformatter.HitResult hitTest(com.dranetor.reports.common.ScreenPoint locationOfParent);

	/**
	 * idStack is used to track the path while searching for elem or str; returns whether a match
	 * was found.
	 */
	public boolean findElement(Stack idStack, ReportElement elem, String str);
    public abstract Cursor getCursor();
}
