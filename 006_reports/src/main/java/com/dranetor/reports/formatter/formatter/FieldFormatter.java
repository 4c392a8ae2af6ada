package com.dranetor.reports.formatter.formatter;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.dataengine.Visibility;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.DependencyCollector;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.TextObject2;

import java.util.HashSet;
import java.util.Set;

/**
 * The class FieldFormatter groups common field knowledge and formatting 
 * functionality down into a single class for creation.
 */
public class FieldFormatter implements Comparable
{

    /**
     * The field object that we are managing the formatting for.
     */
    protected final ConnectionTarget field;
    /**
     * Position of the field, computed when the formatter is created.
     */
    private TwipPoint position;
    /**
     * Visibility of the data of this field.
     */
    private Visibility dataKind;

    /**
     * The cache of formatting objects for this field object, 
     * if the field is cacheable. 
     */
    private final FormatCache cache;


    /**
     * Position is computed before the cache check and the visibility lookup, and resetFormatting
     * runs last, after these have read the field.
     */
    public FieldFormatter(ConnectionTarget field)
    {
        super();
        this.field = field;
        computePosition();
        // construct a formatter cache for this object, if cacheable
        if (isCacheable())
            cache = new FormatCache(field);
        else
            cache = null;
        dataKind = Visibility.forReportObject(field);
        field.resetFormatting();
    }


    public ConnectionTarget getField()
    {
        return field;
    }


    public TwipPoint getPosition()
    {
        return position;
    }


    public Visibility getDataKind()
    {
        return dataKind;
    }


    protected void computePosition()
    {
        Extent layout = field.getLayoutBounds();
        Extent absolute = field.getAbsoluteBounds();

        // Width of the absolute bounds, for example 400 - 100 = 300. The container position is
        // shifted by layout start minus absolute start, such as 120 - 100 = 20.
        int horiz = absolute.end - absolute.start;
        TwipPoint froot = field.getContainerPosition().offset(layout.start - absolute.start);
        position = new TwipPoint(froot.x + horiz, froot.y);
    }


    /**
     * Implements the ordering of fields:
     * <ul>
     * <li>fields needing a rendering update always go first</li>
     * <li>then fields with greater positions fall ahead of the others</li>
     * <li>fields with the same positions are judged order-equal.</li>
     * </ul>
     */
    public int compareTo(Object other)
    {
        // A greater x sorts first, so between x values 10 and 40 the field at 40 leads. Equal x
        // values rank equal, which lets a stable sort keep the existing order.
        FieldFormatter rOther = (FieldFormatter)other;
        ConnectionTarget rhs = rOther.field;
        // fields needing a rendering update first
        if (field.needsRenderingUpdate() != rhs.needsRenderingUpdate())
            return field.needsRenderingUpdate() ? -1 : 1;

        // then by position in the report
        if (getPosition().x != rOther.getPosition().x)
            return (getPosition().x > rOther.getPosition().x) ? -1 : 1;

        // after that, call any two fields equal (or else the fields jump all over the screen)
        return 0;
    }


    /**
     * A text object is cacheable only when it depends on no other fields, and a field insert only
     * when hasSameReferences is true. Every other kind is never cached.
     */
    private boolean isCacheable()
    {

        if (field instanceof TextObject2)
        {
            Set dependentFieldArray = new HashSet();
            DependencyCollector ref_collector = new DependencyCollector();
            field.collectDependencies(dependentFieldArray, ref_collector);
            return dependentFieldArray.size() == 0;
        }
        else if (field instanceof FieldInsertFactory)
            return ((FieldInsertFactory)field).hasSameReferences();
        return false;
    }


    /**
     * Gets the cached formatter object for this object, or <code>null</code>
     * if there is none. 
     */
    public ReportObjectFormatter getCachedFormatter(ChangeContext changeContext)
    {
        // A field that is not cacheable always yields null here, so callers must build a new
        // formatter.
        if (cache != null)
            return cache.getCachedFormatter(changeContext);
        else
            return null;
    }


    /**
     * Puts this formatter into cache, if there is one.
     */
    public void cacheFormatter(ChangeContext changeContext, ReportObjectFormatter reportObjectFormatter)
    {
        // For a field that is not cacheable, the formatter is dropped without any error.
        if (cache != null)
        {
            cache.cacheFormatter(changeContext, reportObjectFormatter);
        }
    }

}
