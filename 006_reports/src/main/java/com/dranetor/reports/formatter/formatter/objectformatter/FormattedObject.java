package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.FormatAttributes;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataEngine;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.Encapsulatable;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SearchInfo;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.Stack;

import javax.swing.JComponent;

/**
 * An object produced by formatting.
 */
public interface FormattedObject extends Encapsulatable
{

    /**
     * Get the object name.
     */
    String getName();

    /**
     *  return the object that this formatted object was created for
     */
    Object getOwner();

    /**
     * Together with getPageBounds, one of the two rectangles an implementation reports for its
     * placement.
     */
    TwipRect getRelativeBounds();

    TwipRect getPageBounds();


    /**
     *  return the size of this format object
     */
    TwipSize getSize();

    /**
     * Expected to agree with getSize(); FormatChild, for example, reads both from the size.
     */
    int getWidth();

    int getHeight();

    TwipSize getBoundsSize();



    /**
     * GraphicObjectLayout draws in the object's own coordinates, clipping to (0, 0) through its
     * width and height.
     */
    void draw(Graphics2D g2, PrintState ps) throws FormatterException;



    /**
     * Creates an AWT component to represent the contents of this object.
     *
     * @param asBitmap
     *          A flag to specify whether to create a simple bitmap-based
     *          component.
     */
    JComponent createComponent(boolean asBitmap) throws FormatterException;



    FormatNode formatAt(int y) throws FormatterException;


    /**
     * Cuts the object at positionY; forceBreak and the previous layout node are passed in with the
     * position.
     */
    FormatNode cut(int positionY,
    		       boolean forceBreak,
    		       FormatNode prevLayout) throws FormatterException;



    /**
     * Returns true if the formatted object that represents
     * this report object is already closed on top
     */
    boolean isClosedAtTop();

    /**
     * Returns true if the formatted object that represents
     * this report object is already closed at the bottom
     */
    boolean isClosedAtBottom();

    /**
     * Returns true if the formatted object that represents
     * this report object is already closed on left
     */
    boolean isClosedAtLeft();

    /**
     * Returns true if the formatted object that represents
     * this report object is already closed on right
     */
    boolean isClosedAtRight();



    boolean isSplitHorizontally();

    boolean isAlignedLeft();

    boolean isAlignedBottom();


    ReportObject getReportObject();


    FormatAttributes getAttributes();

    DataEngine getDataEngine(boolean attemptDrilldown);

    /**
     * Unlike getDataEngine, this variant returns a default data engine where the object has none
     * of its own.
     */
    DataEngine getDataEngineOrDefault(boolean attemptDrillDown);


    boolean isSuppressed();


    boolean isEncapsulatedOnLeadingPage();


    boolean hasMoreContent();


    boolean isFormatted();


    boolean isContinued();


    /**
     * Returns the content of this formatted object in a printable text form.
     */
    String getContentText();


    LayoutResult layoutFor(TwipPoint spot);



    boolean search(Stack pageDataForks, SearchInfo searchInfo, String pageText);



    Cursor getCursor();

}
