package com.dranetor.reports.reportdefinition;

import java.awt.Color;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.drawing.LineStyle;
import com.dranetor.reports.common.storage.RecordReader;
import com.dranetor.reports.common.storage.RecordWriter;
import com.dranetor.reports.common.storage.StorageException;

/**
 * Represents a drawn line between two points.  A line counts as horizontal when both
 * points lie in the same area at the same vertical position, otherwise as vertical.
 */
public class LineObject extends TwoPointObject {
    /**
     * Line type name.
     */
    static final String LINE_TYPE_NAME = "Line";
    /**
     * Have we a horizontal line?
     */
    private boolean horizontal = false;

    LineObject(ObjectSource area) {
        super(area);
    }

    /**
     * Initializes a LineObject with the default style, width and colour.
     * @param firstArea area of the first point
     * @param firstCorner The first point.
     * @param secondArea area of the second point
     * @param lastCorner The second point.
     */
    LineObject(ObjectSource firstArea, ScreenPoint firstCorner, ObjectSource secondArea, ScreenPoint lastCorner) {
        this(firstArea, firstCorner, secondArea, lastCorner, LineStyle.DEFAULT, 20, Color.black, false);
    }

    /**
     * Initializes a LineObject between two points.
     * @param firstArea area of the first point
     * @param firstCorner The first point.
     * @param secondArea area of the second point
     * @param lastCorner The second point.
     * @param style line style.
     */
    LineObject(ObjectSource firstArea, ScreenPoint firstCorner, ObjectSource secondArea, ScreenPoint lastCorner, LineStyle style, int eos, Color maColor, boolean zcertFlag) {
        super(firstArea, firstCorner, secondArea, lastCorner, style, eos, maColor, zcertFlag);
        // Horizontal only when both points share an area and a vertical position; every other
        // line, including one across areas, is vertical.
        if (firstArea == secondArea && firstCorner.y == lastCorner.y) {
            this.horizontal = true;
        }
        // Apply the line style for horizontal or vertical lines.
        this.applyLineStyle(style);
        this.TextFormat.setBorderMode(BorderSettings.Mode.LINE_ONLY);
        // Initialization is finished only when the first area is known; the loading constructor
        // passes null here.
        if (firstArea != null) {
            this.finishInitialization();
        }
    }

    public boolean isLineObject() {
        return true;
    }

    /**
     * Find out if line is horizontal
     * @return true if horizontal.
     */
    public boolean isHorizontal() {
        return this.horizontal;
    }

    /**
     * Find out if line is vertical.
     * @return true if vertical.
     */
    public boolean isVertical() {
        return !this.horizontal;
    }

    /**
     * Get the line style of this line.
     * @return Kind of line this line will be.
     */
    public LineStyle getLineStyle() {
        if (this.isLineStyleHorizontal()) {
            return this.TextFormat.getHorizontalLineStyle();
        }
        return this.TextFormat.getVerticalLineStyle();
    }

    /**
     * Applies the border style in horizontal mode or vertical mode.
     * @param style to apply.
     */
    void applyLineStyle(LineStyle style) {
        if (this.isLineStyleHorizontal()) {
            this.TextFormat.setHorizontalLineStyle(style);
        } else {
            this.TextFormat.setVerticalLineStyle(style);
        }
    }

    /**
     * Find out if the horizontal line style applies.
     * @return true if horizontal.
     */
    public boolean isLineStyleHorizontal() {
        return this.horizontal;
    }

    /**
     * Saves specific details of this line object.
     * @param outStream To save to.
     */
    void writeLineObject(RecordWriter outStream, ReportDocument rptDoc) throws ReportException, StorageException {
        outStream.writeRecordHeader(170, 1792, 1);
        super.writeObjectProperties(outStream);
        // The flag is stored rather than worked out from the points on load.
        outStream.writeBoolean(this.horizontal);
        outStream.endRecord();
        super.writeObjectContents(outStream, rptDoc);
        outStream.writeRecordHeader(171, 1792, 0);
        outStream.endRecord();
    }

    /**
     * Loads a line object from a storage stream.
     * @param inStream To load from.
     * @return A line object loaded with appropriate details.
     */
    static ReportObject readLineObject(RecordReader inStream, ReportDocument rptDoc, ObjectSource ifod) throws ReportException, StorageException {
        LineObject line = new LineObject(ifod);
        line.readLineObjectFields(inStream, rptDoc, ifod);
        return line;
    }

    /**
     * Reads the details of this line object.
     * @param inStream To read from
     * @param rptDoc report document.
     * @param ifod area of the line.
     */
    void readLineObjectFields(RecordReader inStream, ReportDocument rptDoc, ObjectSource ifod) throws ReportException, StorageException {
        super.readObjectProperties(inStream, rptDoc);
        // Reads in the same order writeLineObject writes: properties, flag, then contents.
        this.horizontal = inStream.readBoolean();
        inStream.endRecord();
        super.readObjectContents(inStream, rptDoc, ifod);
        // The closing record 171 must follow the contents, matching writeLineObject.
        inStream.readRecordHeader(171, 1792, 101);
        inStream.endRecord();
    }

    /**
     * Ensure line bounds are OK.
     */
    void adjustLineBounds() {
        super.adjustLineBounds();
        ScreenPoint lc = this.getEndPoint();
        // Straighten the line so it is exactly horizontal or vertical, with the start
        // before the end, and keep a vertical line inside the heights of its areas.
        if (this.horizontal) {
            // A horizontal line takes the start's y and area, and its ends are swapped so the
            // start lies left of the end.
            if (lc.y != this.getStartY()) {
                lc = new ScreenPoint(lc.x, this.getStartY());
                this.setEndPoint(lc);
            }
            if (this.getStartArea() != this.getEndArea()) {
                this.setEndArea(this.getStartArea());
            }
            if (lc.x < this.getStartX()) {
                int oldax = this.getStartX();
                this.setStartX(lc.x);
                this.setEndPoint(new ScreenPoint(oldax, lc.y));
            }
        } else {
            // A vertical line takes the start's x; ends are swapped only within one area, since
            // positions in different areas cannot be compared.
            if (lc.x != this.getStartX()) {
                lc = new ScreenPoint(this.getStartX(), lc.y);
                this.setEndPoint(lc);
            }
            if (this.getStartArea() == this.getEndArea() && lc.y < this.getStartY()) {
                int oldbx = this.getStartY();
                this.setStartY(lc.y);
                lc = new ScreenPoint(lc.x, oldbx);
                this.setEndPoint(lc);
            }
            // Clamping happens for lines across areas, or within one area when the start lies
            // above its height, so each end stays inside its own area's height.
            if (this.getStartArea() == this.getEndArea() && this.getStartY() < this.getStartArea().getHeight() || this.getStartArea() != this.getEndArea()) {
                if (this.getStartArea().getHeight() < this.getStartY()) {
                    this.setStartY(this.getStartArea().getHeight());
                }
                if (this.getEndArea().getHeight() < lc.y) {
                    lc = new ScreenPoint(lc.x, this.getEndArea().getHeight());
                    this.setEndPoint(lc);
                }
            }
        }
    }

    /**
     * Get the type name for the type of an object.
     * @return A simple type name
     */
    protected String getTypeName() {
        return LINE_TYPE_NAME;
    }

    /**
     * Get the kind of this object.
     * @return Type of object.
     */
    protected int getObjectKind() {
        // Object kind 3 identifies a line object.
        return 3;
    }
}
