package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatObject;

import java.util.SortedMap;

/**
 * Adapts a report object formatter to the report object interface.
 */

abstract class ReportObjectAdapter extends FormattedCell implements
    IFCMReportObject
{

    /**
     * Reference to the object formatter for the field
     */

    final FormatObject formatterObject;

    /**
     * The position of the object; updated on layout
     */

    ScreenPoint displayMode = ScreenPoint.DEFAULT;

    /**
     * Constructor
     *
     * @param object The formatter object for the report object
     */

    public ReportObjectAdapter(FormatObject object, ScreenPoint displayMode,
        ILoggerService l)
    {
        // Base adapter for report objects. Subclasses override getObjectType, isClipped and
        // layout, and call this layout first.
        super(object, displayMode, l);
        this.formatterObject = object;
        // Set after super, so the constructor's value stands until the first layout replaces it
        // with the location.
        this.displayMode = displayMode;
    }

    /**
     * Returns the type of the object
     *
     * @return <B>FormattedObjectType.unknown</B>
     * @see IFCMReportObject#getObjectType
     */

    public FormattedObjectType getObjectType()
    {
        return FormattedObjectType.unknown;
    }

    /**
     * Returns an object style ID
     *
     * @return object style ID
     * @see IFCMReportObject#getCssClass
     */

    public String getCssClass()
    {
        return this.formatterObject.getObjectFormat().getCssClass();
    }

    /**
     * @see IFCMReportObject#getToolTipText
     */

    public String getToolTipText()
    {
        return this.formatterObject.getDisplayText();
    }

    /**
     * @return the hyperlink text
     */

    public String getHyperlinkText()
    {
        return this.formatterObject.getFormatText();
    }

    /**
     * @see IFCMReportObject#getObjectRotation
     */

    public int getObjectRotation()
    {
        return this.formatterObject.getCornerStyle();
    }

    /**
     * @see IFCMReportObject#getObjectName
     */

    public String getObjectName()
    {
        return this.formatterObject.getName();
    }

    /**
     * Indicates if the object content is clipped, i.e. the content does
     * not fit into the object.
     *
     * @return <B>true</B> if the object content is clipped
     * @see IFCMReportObject#isClipped
     */

    public boolean isClipped()
    {
        // Clipped unless the object format suppresses clipping. The field adapter replaces this
        // with a width estimate.
        if (this.formatterObject.getObjectFormat().isClippingSuppressed())
        {
            return false;
        }

        return true;
    }

    /**
     * @see IFCMReportObject#getDefaultsVector
     *
     * @return The bit mask indicating when certain values are explicitly set
     */

    public int getDefaultsVector()
    {
        return this.formatterObject.getObjectFormat().getDefaultsVector();
    }

    /**
     * @see IFCMReportObject#getReportPartBookmark
     */

    public IFCMReportPartBookmark getReportPartBookmark()
    {

        return null;
    }

    /**
     * @see IFCMReportObject#getGroupNamePath
     */

    public String getGroupNamePath()
    {
        return null;
    }

    /**
     * An empty string, not null as getGroupNamePath returns.
     */
    public String getGroupName()
    {
        return "";
    }

    public String getDataContext()
    {
        return "";
    }

    /**
     * Lays out the cell and records its location.
     */

    public IFCMLineContents layout(SortedMap lineMap,
        SortedMap columnMap,
        int gap,
        int xOffset,
        int yOffset)
    {
        super.layout(lineMap, columnMap, gap, xOffset, yOffset);
        // After this, displayMode follows the location, so subclasses calling super.layout first
        // see the current position.
        this.displayMode = this.location;
        return this;
    }

    public IFCMAdornments getAdornments()
    {
        // Crosstab adapters override this to read their border.
        return new BorderAdornmentsAdapter(this.formatterObject.getFormat());
    }

    public boolean isClosedAtTop()
    {
        // Vertical closure closes both top and bottom. Left and right depend only on the
        // formatter.
        return this.formatterObject.isClosedAtTop()
                || this.formatterObject.getObjectFormat().isVerticallyClosed();
    }

    public boolean isClosedAtBottom()
    {
        return this.formatterObject.isClosedAtBottom()
                || this.formatterObject.getObjectFormat().isVerticallyClosed();
    }

    public boolean isClosedAtLeft()
    {
        return this.formatterObject.isClosedAtLeft();
    }

    public boolean isClosedAtRight()
    {
        return this.formatterObject.isClosedAtRight();
    }

}
