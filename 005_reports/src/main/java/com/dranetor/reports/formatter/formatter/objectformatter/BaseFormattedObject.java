/*
 * Holds the grid cell (row and column indices) and the screen location that formatted objects
 * share, and leaves dimensions, painting, hit testing and encapsulation to subclasses. The grid
 * indices are resolved through the owning document. isInView combines the stored location with the
 * dimensions a subclass reports and tests them against the clip of the graphics.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.GridSection;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Base class of the formatted objects of a format document.
 */
public abstract class BaseFormattedObject implements FormattedObjectRenderer
{
    /**
     * Owning document; it resolves the row and column indices into grid objects and supplies the
     * report object for getGridSection.
     */
    private FormatDocument document   ;
    private int row;
    private int column;
    /**
     * The location of the object; it is set once it has been determined.
     */
    private com.dranetor.reports.common.ScreenPoint location;

    /**
     * Every object starts at the screen origin in cell row 0, column 0 until the package-level
     * setters place it.
     */
    BaseFormattedObject(
        FormatDocument document)
    {
        location = com.dranetor.reports.common.ScreenPoint.ORIGIN;

        this.document   = document;
        row        = 0;
        column     = 0;
    }

    /**
     * Returns the dimensions of this object.
     */
    abstract com.dranetor.reports.formatter.formatter.objectformatter.Dimensions getDimensions();

    /**
     * Sets the dimensions of this object.
     */
    abstract void setDimensions(com.dranetor.reports.formatter.formatter.objectformatter.Dimensions dimensions);

    public com.dranetor.reports.common.ScreenPoint getScreenLocation() { return location; }
    /**
     * The ScreenPoint is replaced rather than changed, so each setter keeps the other coordinate;
     * for example, location (5, 8) after setX(12) becomes (12, 8).
     */
    void setX (int x) { location = new com.dranetor.reports.common.ScreenPoint (x, location.y); }
    void setY (int y) { location = new com.dranetor.reports.common.ScreenPoint (location.x,y); }

    public int getRow() { return row; }
    public int getColumn() { return column; }

    void setRow(int r) { row = r; }
    void setColumn(int c) { column = c; }
    /**
     * Row and column are plain indices, and the document maps them to its GridRow and GridColumn
     * objects on every call.
     */
    public GridRow getGridRow ()  { return document.getGridRow (row); }
    public GridColumn getGridColumn ()  { return document.getGridColumn (column); }

    abstract void setTopNode(FormatNode top);
    abstract void setTopNode (FormatNode top, com.dranetor.reports.common.ScreenPoint offset);
    abstract FormatNode getTopNode();
	public abstract void paint(Graphics2D g, VisibilityState targetState) throws FormatterException;
    public abstract HitResult hitTest(com.dranetor.reports.common.ScreenPoint xy, List formatObjList);
	public boolean isInView(Graphics2D g)
	{
		// A formatted object is in view if its location intersects with the view area of the graphics.
		return ClipUtil.intersectsClip(g, getScreenLocation(), getDimensions());
	}
    public abstract void addEncapsulationInfo(com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo encapInfo) throws com.dranetor.reports.formatter.formatter.encapsulation.FormatEncapsulationException;

    public abstract void encapsulate(
        com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo encapInfo,
        com.dranetor.reports.common.encapsulation.EncapsulationWriter out) throws com.dranetor.reports.formatter.formatter.encapsulation.FormatEncapsulationException, com.dranetor.reports.common.encapsulation.EncapsulationException;


    /**
     * The document's report object is cast, so this works only when that object is a GridSection;
     * any other type makes the cast throw ClassCastException.
     */
    protected GridSection getGridSection()
    {
        return (GridSection)document.getReportObject ();
    }
}
