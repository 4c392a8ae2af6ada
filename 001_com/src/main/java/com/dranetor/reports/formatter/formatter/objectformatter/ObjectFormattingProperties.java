/*
 * Resolves a report object's format properties against one row, once, and keeps the results.
 * create picks the class by the object's runtime type: field and subreport objects also get font
 * and colour properties plus their own property set, and any other object gets only adornment,
 * object properties and an optional bookmark. Each constructor calls the matching getCurrent
 * method with the row and stores the result in a final field, so the getters only return values
 * fixed at construction.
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
 * A collection of the most commonly used properties for the reportObject
 * and its corresponding objects.
 */
class ObjectFormattingProperties 
{
	/**
	 * The unresolved report object, kept so callers can reach its definition.
	 */
	private final ReportObject reportObject;
	/**
	 * Adornment properties already resolved for the row given at construction.
	 */
	private final AdornmentProperties adornmentProperties;
	private final ReportObjectProperties objectProperties;
    /**
     * Null when the report object has no bookmark.
     */
    private final ReportPartBookmark bookmark;

	
	/**
	 * A null report object fails both type checks and reaches the base constructor, which
	 * dereferences it.
	 */
	static ObjectFormattingProperties create(ReportObject reportObject, IRow iterator)
	{
		ObjectFormattingProperties bean = null;
		if (reportObject instanceof FieldObject)
		{
			bean = new FieldFormattingProperties((FieldObject)reportObject, iterator);
		}
		else if (reportObject instanceof SubreportObject)
		{
			bean = new SubreportFormattingProperties((SubreportObject)reportObject, iterator);
		}
		else
		{
			bean = new ObjectFormattingProperties(reportObject, iterator);	
		}
		
		return bean;
	}
	
	/**
	 * Constructor
	 * @param reportObject The report object.
	 * @param iterator The row which can be used to resolve the formulas
	 */
	ObjectFormattingProperties(ReportObject reportObject, IRow iterator)
	{		
		this.reportObject = reportObject;
		
		this.adornmentProperties = reportObject
			.getAdornmentProperties()
			.getCurrentAdornmentProperties(iterator);
		this.objectProperties = reportObject
			.getObjectProperties()
			.getCurrentProperties(iterator);
        // The bookmark is resolved only when one exists, so getBookmark can return null.
        if (reportObject.hasBookmark())
        {
            // The resolved bookmark properties are cast to ReportPartBookmark.
            this.bookmark = (ReportPartBookmark)reportObject
            .getBookmark()
            .getCurrentFormatProperties(iterator);
        }
        else
        {
            this.bookmark = null;
        }
	}
	
	/* getters */
	
	AdornmentProperties getAdornmentProperties()
	{
		return this.adornmentProperties;
	}

	ReportObjectProperties getObjectProperties()
	{
		return this.objectProperties;
	}
	
	ReportObject getReportObject()
	{
		return this.reportObject;
	}

    ReportPartBookmark getBookmark()
    {
        return this.bookmark;
    }

	    
	/* Additional entities */
		
	/**
	 * This class contains properties which involve having a FontProperty
	 * such as Field and subreport objects.
	 */
	abstract static class FontAwareProperties extends ObjectFormattingProperties {

		/**
		 * Font and colour properties
		 */
		private final FontColourProperties fontColourProperties;
				
		/**
		 * Constructor
		 * @param reportObject The report object.
		 * @param iterator The row which can be used to resolve the formulas
		 */
		FontAwareProperties(
			ReportObject reportObject,
			IRow iterator)
		{
			// The base properties are resolved before the font properties, using the same row.
			super(reportObject, iterator);
            		
			//Font properties
			FontColourProperties tempFontColourProperties = reportObject
				.getFontColourProperties()
				.getCurrentFontColourProperties(iterator);
			
			// When the resolved font name is empty, the object's own unresolved font and colour
			// properties are kept instead.
			if ("".equals(tempFontColourProperties.getFontName()))
            {
				this.fontColourProperties  = reportObject.getFontColourProperties();
			}
            else
            {
				this.fontColourProperties = tempFontColourProperties;
			}
            
		}
		
		FontColourProperties getFontColourProperties()
		{
			return this.fontColourProperties;			
		}
	}
	
	static class SubreportFormattingProperties extends FontAwareProperties 
	{

		private final SubreportProperties subreportProperties;

		SubreportFormattingProperties(
            SubreportObject reportObject,
            IRow iterator)
		{
			// The base and font properties are resolved first, then the subreport properties from
			// the same row.
			super(reportObject, iterator);

			//Subreport properties
			this.subreportProperties = reportObject
				.getSubreportProperties()
				.getCurrentSubreportProperties(iterator);
		}
	
		SubreportProperties getSubreportProperties()
		{
			return this.subreportProperties;
		}
	}

	static class FieldFormattingProperties extends FontAwareProperties 
	{
		private final FieldProperties fieldProperties;

		FieldFormattingProperties(
				FieldObject reportObject,
				IRow iterator)
		{
			// The base and font properties are resolved first, then the field properties from the
			// same row.
			super(reportObject, iterator);

			//Field properties
			this.fieldProperties = reportObject
				.getFieldProperties()
				.getCurrentFieldProperties(iterator);
		}
	
		FieldProperties getFieldProperties()
		{
			return this.fieldProperties;
		}
	}
	

}
