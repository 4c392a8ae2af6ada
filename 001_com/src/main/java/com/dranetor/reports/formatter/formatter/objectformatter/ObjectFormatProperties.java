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
 * Stores the formatted object and its properties/formatting info.
 */
class ObjectFormatProperties
{

  /**
   * Determines which derived type to create based on <code>object</code>'s type.
   * 
   * @param object
   * @param dataSet
   * @return the appropriate derived type from <code>object</code> and <code>dataSet</code>
   *         .
   */
  static ObjectFormatProperties create(ReportObject object, IRow dataSet)
  {
    ObjectFormatProperties result = null;
    // Field and subreport objects get subclasses that also read font, colour and their own
    // properties; every other object gets the base properties.
    if (object instanceof FieldObject)
    {
      result = new FieldFormatProperties((FieldObject) object, dataSet);
    }
    else if (object instanceof SubreportObject)
    {
      result = new SubreportFormatProperties((SubreportObject) object, dataSet);
    }
    else
    {
      result = new ObjectFormatProperties(object, dataSet);
    }
    return result;

  }

  /**
   * Creates a base format properties.
   * 
   * @param reportObject
   * @param dataSet
   */
  ObjectFormatProperties(ReportObject reportObject, IRow dataSet)
  {
    this.reportObject = reportObject;

    // Each property set is read for the given row, so the values can vary from row to row.
    adornmentProperties = reportObject.getAdornmentProperties().getCurrentAdornmentProperties(dataSet);
    objectProperties = reportObject.getObjectProperties().getCurrentProperties(dataSet);

    // The bookmark format is read only when the object reports having a bookmark; otherwise
    // getBookmark returns null.
    if (reportObject.hasBookmark())
    {
      // The bookmark is only read when the object has one,
      // so the hasBookmark call must come before getBookmarkFormat.
      bookmark = (ReportPartBookmark) reportObject.getBookmark().getCurrentFormatProperties(dataSet);
    }
    else
    {
      bookmark = null;
    }
  }

  AdornmentProperties getAdornmentProperties()
  {
    return adornmentProperties;
  }

  ReportObjectProperties getObjectProperties()
  {
    return objectProperties;
  }

  ReportObject getReportObject()
  {
    return reportObject;
  }

  ReportPartBookmark getBookmark()
  {
    return bookmark;
  }

  private final ReportObject reportObject;

  private final AdornmentProperties adornmentProperties;

  private final ReportObjectProperties objectProperties;

  private final ReportPartBookmark bookmark;

  
  /**
   * Abstract base class for report objects that have font/colour info (fields and subreports).
   */
  abstract static class FontFormatProperties extends ObjectFormatProperties
  {

    /**
     * Creates a font format properties.
     * 
     * @param object the font object.
     * @param dataSet the data set.
     */
    FontFormatProperties(ReportObject object, IRow dataSet)
    {
      super(object, dataSet);

      // Font and colour properties are read for the row first; an empty font name falls back to
      // the object's own font and colour properties instead of the row values.
      FontColourProperties actualFontColourProperties = object.getFontColourProperties()
          .getCurrentFontColourProperties(dataSet);
      // The literal is on the left, so a null font name takes the row value rather than throwing.
      if ("".equals(actualFontColourProperties.getFontName()))
      {
        fontColourProperties = object.getFontColourProperties();
      }
      else
      {
        fontColourProperties = actualFontColourProperties;
      }

    }

    FontColourProperties getFontColourProperties()
    {
      return fontColourProperties;
    }

    private final FontColourProperties fontColourProperties;
  }

  /**
   * Field-specific properties extracted from a fieldObject.
   */
  static class FieldFormatProperties extends FontFormatProperties
  {

    FieldFormatProperties(FieldObject object, IRow dataSet)
    {
      super(object, dataSet);

      // The superclass has already read adornment, object, bookmark and font values before the
      // field properties are read.
      fieldProperties = object.getFieldProperties().getCurrentFieldProperties(dataSet);
    }

    FieldProperties getFieldProperties()
    {
      return fieldProperties;
    }

    private final FieldProperties fieldProperties;
  }

  /**
   * Subreport-specific properties extracted from a subreportObject.
   */
  static class SubreportFormatProperties extends FontFormatProperties
  {

    /**
     * Creates subreport format properties.
     * 
     * @param object the subreport object.
     * @param dataSet the data set.
     */
    SubreportFormatProperties(SubreportObject object, IRow dataSet)
    {
      super(object, dataSet);

      // The subreport properties are read for the same row as the inherited font and object
      // properties.
      subreportProperties = object.getSubreportProperties().getCurrentSubreportProperties(dataSet);
    }

    SubreportProperties getSubreportProperties()
    {
      return subreportProperties;
    }

    private final SubreportProperties subreportProperties;
  }
}
