/*
 * Exposes a report document's file details to JMX as open-type CompositeData with two string
 * items, FilePath and FileSchema. The CompositeType is built once at class load and shared by
 * every instance. Each toCompositeData call reads the document's file path at that moment, so the
 * result follows the document as it changes.
 */
package com.torvevia.performancemonitoring;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * MBean relevant information about the document
 */
public class DocumentInfo
{
   private static final String[] itemNames =
      new String[]{"FilePath", "FileSchema"};

   private static final String[] itemDescriptions =
      new String[]{"Path where the file is stored (if applicable)", "File schema version number (if applicable)"};

   private static final OpenType[] itemTypes =
      new OpenType[]{SimpleType.STRING, SimpleType.STRING};

   private static final CompositeType compositeType;

   /**
    * If the type cannot be built, class initialization fails with the GeneralException as cause
    * and no DocumentInfo can be created.
    */
   static
   {
      try
      {
         // The three arrays are matched by index, so adding an item means extending itemNames,
         // itemDescriptions and itemTypes together.
         compositeType = new CompositeType("DocumentInfo", "Report Document Info",
                                               itemNames, itemDescriptions, itemTypes);
      }
      catch (OpenDataException e)
      {
         throw new ExceptionInInitializerError(new GeneralException("JRC99999999",
                    DocumentInfo.class.getName(),
                    CommonResources.getFactory(), "InstantiationFailure",
                    e));
      }
   }
   
   private final ReportDocument reportDocument;
   
   public DocumentInfo(ReportDocument reportDocument)
   {
      this.reportDocument = reportDocument;
   }

   public CompositeData toCompositeData()
   {
      // Values follow itemNames order, and FileSchema is always supplied as an empty string here.
      Object[] itemValues =
         new Object[]{reportDocument.getFilePath(), ""};

      try
      {
         return new CompositeDataSupport(compositeType, itemNames, itemValues);
      }
      catch (OpenDataException e)
      {
         // An OpenDataException means the values do not match the declared String types. It is
         // rethrown unchecked so the JMX getters that call this need not declare it.
         throw new IllegalStateException("Failed to create composite data", e);
      }
   }
}
