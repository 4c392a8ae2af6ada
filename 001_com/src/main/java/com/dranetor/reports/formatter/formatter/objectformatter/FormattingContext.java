/*
 * Resolves, once for a given row, the adornment, object properties and bookmark of a report
 * object, and keeps them for the layout of that object. create picks the class from the object's
 * type. A FieldObject gets FormattingContextStyle, which adds font and field properties. A
 * SubreportObject gets SubreportObjectProperties, which adds font and subreport properties. Any
 * other object gets the base class. All values are resolved in the constructors, so the getters
 * return what was current for that row at construction time.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportPartBookmark;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;

/**
 * This class is designed to carry various relevant objects/values through as we lay out an object.
 * There are two fairly specific flavours of this, {@link FormattingContextStyle} and {@link SubreportObjectProperties}.
 */
class FormattingContext
{
    final private ReportObject reportObject;
    final private AdornmentProperties adornment;
    final private ReportObjectProperties objectProperties;
    final private ReportPartBookmark bookmark;

    /**
     * FieldObject is tested before SubreportObject, so an object matching both would get the field
     * flavour.
     */
    static FormattingContext create( ReportObject object, IRow row )
    {
        FormattingContext result = null;

        if( object instanceof FieldObject)
        {
            result = new FormattingContextStyle( (FieldObject)object, row );
        }
        else if( object instanceof SubreportObject )
        {
            result = new SubreportObjectProperties( (SubreportObject)object, row );
        }
        else
        {
            result = new FormattingContext( object, row );
        }

        return result;
    }

    FormattingContext( final ReportObject reportObject, IRow row )
    {
        this.reportObject = reportObject;
        // reportObject is dereferenced at once, so it must not be null. The row is passed on to
        // each property set, which picks its row-specific values.
        this.adornment = reportObject.getAdornmentProperties().getCurrentAdornmentProperties( row );
        this.objectProperties = reportObject.getObjectProperties().getCurrentProperties(row);

        if (reportObject.hasBookmark())
        {
            // The result is cast to ReportPartBookmark, so any other type of current format
            // properties fails here with a ClassCastException.
            this.bookmark = (ReportPartBookmark) reportObject.getBookmark().getCurrentFormatProperties( row );
        }
        else
        {
            this.bookmark = null;
        }
    }

    AdornmentProperties getAdornment()
    {
        return this.adornment;
    }

    ReportObjectProperties getObjectProperties()
    {
        return this.objectProperties;
    }

    ReportObject getReportObject()
    {
        return this.reportObject;
    }

    /**
     * @return a bookmark, if the reportObject has a bookmark, null otherwise.
     */
    ReportPartBookmark getBookmark()
    {
        return bookmark;
    }


    /**
     * Adds font and colour handling for the two flavours that need it; the base class never
     * resolves fonts.
     */
    static abstract class FontAwareObjectProperties extends FormattingContext
    {
        private final FontColourProperties fontProperties;

        FontAwareObjectProperties( final ReportObject object, IRow row )
        {
            super(object, row );
            FontColourProperties currentFontProperties = object.getFontColourProperties().getCurrentFontColourProperties( row );

            // An empty row-specific font name makes the context keep the object's own font
            // properties instead of the row-specific set. A null name does not match, so it keeps
            // the row-specific set.
            if( "".equals( currentFontProperties.getFontName() ) )
            {
                fontProperties = object.getFontColourProperties();
            }
            else
            {
                fontProperties = currentFontProperties;
            }
        }

        FontColourProperties getFontProperties()
        {
            return fontProperties;
        }
    }

    static class SubreportObjectProperties extends FontAwareObjectProperties
    {
        private final SubreportProperties subreportProperties;

        SubreportObjectProperties( final SubreportObject object, IRow row )
        {
            super(object, row );
            // The subreport properties are resolved for the same row as the inherited values, so
            // all values agree.
            this.subreportProperties = object.getSubreportProperties().getCurrentSubreportProperties( row );
        }

        SubreportProperties getSubreportProperties()
        {
            return subreportProperties;
        }
    }

    static class FormattingContextStyle extends FontAwareObjectProperties
    {
        private final FieldProperties fieldProperties;

        FormattingContextStyle( final FieldObject object, IRow row )
        {
            super(object, row );
            // The field properties are resolved for the same row as the font and adornment values.
            fieldProperties = object.getFieldProperties().getCurrentFieldProperties( row );
        }

        FieldProperties getFieldProperties()
        {
            return fieldProperties;
        }
    }
}
