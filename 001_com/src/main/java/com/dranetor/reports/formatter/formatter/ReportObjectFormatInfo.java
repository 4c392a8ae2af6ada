package com.dranetor.reports.formatter.formatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.dataengine.ObjectVisibility;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.TextObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents additional formatting information behind a ReportObject.
 * This class sucks out the various pieces of information behind a ReportObject
 * for easier and less error-prone lookup.
 */
public class ReportObjectFormatInfo implements Comparable
{
    /**
     * Reference to the ReportObject this class contains info for.
     */
    private final ReportObject reportObject;

    /**
     * The position of the report object.
     */
    private final TwipPoint  position;

    /**
     * The visibility of the object.
     */
    private final ObjectVisibility  visibility;

    /**
     * Cache of formatted objects, or null if the object is not cached.
     */
    private final FormattedObjectCache cache;

    /**
     * Constructs a ReportObjectFormatInfo for the given ReportObject.
     * @param o The ReportObject this format info is for.
     */
    public ReportObjectFormatInfo(ReportObject o)
    {
        // Must be set first, because computePosition and needsCache both read this field.
        reportObject = o;
        position = computePosition();

        // Only text objects without dependent fields, and field objects that report the same
        // dependencies, get a cache. For all others getCachedObject always returns null and
        // cacheObject does nothing.
        if (needsCache())
        {
            cache = new FormattedObjectCache(o);
        }
        else
        {
            cache = null;
        }

        // Fetch object visibility
        visibility = ObjectVisibility.forObject(o);
    }

    /**
     * Getter for ReportObject property.
     */
    public ReportObject getReportObject()
    {
        return reportObject;
    }

    /**
     * Getter for Position property.
     */
    public TwipPoint getPosition()
    {
        return position;
    }

    /**
     * Getter for Visibility property.
     */
    public ObjectVisibility getVisibility()
    {
        return visibility;
    }

    private TwipPoint computePosition()
    {
        // Get position from bounds
        TwipRect bounds = reportObject.getRect();
        TwipRect fullBounds = reportObject.getFullRect();
        // top_offset holds the full bounds height. Example: position (100, 500), bounds.top 40,
        // fullBounds.top 10 and fullBounds.bottom 210 give (100, 500 + 30 + 200) = (100, 730). x
        // is never changed.
        int top_offset = fullBounds.bottom - fullBounds.top;
        TwipPoint posTemp = reportObject.getPosition().addYOffset(bounds.top - fullBounds.top);
        return new TwipPoint(posTemp.x, posTemp.y + top_offset);
    }

    /**
     * compareTo() method for use in sorting of ReportObjectFormatInfo's.
     * @param other object to compare.
     * @return -1, 1, or 0 depending on if the object is before this one
     *          in the sort order.
     */
    public int compareTo(Object other)
    {
        // Throws ClassCastException for anything other than a ReportObjectFormatInfo.
        ReportObjectFormatInfo o = (ReportObjectFormatInfo)other;
        ReportObject otherRo = o.reportObject;
        // Formatted objects sort before unformatted ones. Among the rest, the larger y comes
        // first. Objects that match on both compare as 0, and nothing else is considered.
        if (reportObject.needsSpecialHandling() != otherRo.needsSpecialHandling())
        {
            return reportObject.needsSpecialHandling() ? -1: 1;
        }
        else if (getPosition().y != o.getPosition().y)
        {
            return getPosition().y > o.getPosition().y ?
                    -1: 1;
        }

        return 0;
    }

    /**
     * Return true if this object should be cached: a text object
     * without dependent fields, or a field object that reports so.
     * @return true if this object should be cached.
     */
    private boolean needsCache()
    {
        if (reportObject instanceof TextObject)
        {
           // For text objects, make sure there are no dependent fields
            Set set = new HashSet();
            DependencyFieldSetOptions opt = new DependencyFieldSetOptions();
            reportObject.collectDependencies(set, opt);
            // The cache built for a text object never looks at the row, so any dependent field
            // rules caching out.
            return set.size() == 0;
        }
        else if (reportObject instanceof FieldObject)
        {
            return ((FieldObject)reportObject).hasSameDependencies();
        }
        else
        {
            return false;
        }
    }

    /**
     * Return a cached FormattedReportObject if one exists.
     * @param row The row whose values are to be compared against.
     * @return The cached object, or null if there is no cache.
     */
    public FormattedReportObject getCachedObject(IRow row)
    {
        if (cache != null)
        {
           return cache.getCachedObject(row);
        }
        else
        {
           return null;
        }
    }

    /**
     * Cache this object for later use.
     * @param row The row whose values are to be cached against.
     * @param dInfo The object to cache.
     */
    public void cacheObject(IRow row, FormattedReportObject dInfo)
    {
        if (cache != null)
        {
            cache.cacheObject(row, dInfo);
        }
    }
}
