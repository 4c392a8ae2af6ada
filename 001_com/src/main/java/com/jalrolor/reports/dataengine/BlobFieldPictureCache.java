package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p/>
 * Caches pictures fetched from BLOB database fields, keyed by field.
 */
public class BlobFieldPictureCache
{

   private static final Logger logger;
   private ReportDocument reportDocument = null;
   /**
    * The cache is keyed by the IDatabaseField itself, so lookups depend on its equals and
    * hashCode. Entries stay until removePicture is called.
    */
   private Map pictureCache = null;

   private DataInterface getDataInterface()
   {
      return this.reportDocument.getReportDefinition().getDataInterface();
   }

   public BlobFieldPictureCache(ReportDocument aReportDocument)
   {
      this.pictureCache = new HashMap();
      this.reportDocument = aReportDocument;
   }

   /**
    * Checks whether a picture for the field has been cached. Use this only with BLOB fields.
    *
    * @return true if the picture is cached, false if not
    */
   public boolean containsPicture(IDatabaseField field)
   {
      CrystalAssert.assertTrue(field.getValueType() == ValueType.blobType);
      return this.pictureCache.containsKey(field);
   }

   /**
    * Gets the picture for the field from the cache, if available. If not, attempts to read it from the database and caches it.
    * If unable to find the picture it returns null.
    *
    * @param dbField The blob field to read
    * @return BinaryValue If found, null if not found.
    */
   public BinaryValue getPicture(IDatabaseField dbField)
   {
      CrystalAssert.assertTrue(dbField.getValueType() == ValueType.blobType);
      BinaryValue picture = (BinaryValue) this.pictureCache.get(dbField);
      // A missing entry reads as null and fails the instanceof test, so it falls through to a
      // database read.
      if (picture instanceof BinaryValue)
         return picture;
      else
      {
         try
         {
            picture = this.loadPicture(dbField);
         }
         catch (CrystalException e)
         {
            // A CrystalException is logged and treated as not found. Other exceptions propagate.
            logger.error(e);
            picture = null;
         }
         // Only found pictures are cached, so a field with no picture is read from the database
         // again on every call.
         if (picture != null)
         {
            putPicture(dbField, picture);
         }
      }
      return picture;
   }

   /**
    * Places a picture into the pool
    */
   public void putPicture(IDatabaseField dbField, BinaryValue picture)
   {
      CrystalAssert.assertTrue(dbField.getValueType() == ValueType.blobType);
      CrystalAssert.assertTrue(picture != null);
      this.pictureCache.put(dbField, picture);
   }

   private boolean hasFieldDefinition(IDatabaseField dbField)
   {
      return reportDocument.getReportDefinition().getFieldManager().
              findField(dbField.getFullName()) != null;
   }

   private BinaryValue loadPicture(IDatabaseField dbField) throws CrystalException
   {
      IDataBrowser dataBrowser = null;

      // Fields that the field manager knows use createBrowser. Other fields use createLiveBrowser.
      if (hasFieldDefinition(dbField))
      {
         dataBrowser = DataBrowser.createBrowser(
                 this.getDataInterface(),
                 100);
      }
      else
      {
         dataBrowser = DataBrowser.createLiveBrowser(
                 this.getDataInterface(),
                 100);
      }

      dataBrowser.addBrowseField(dbField);
      BinaryValue value = null;
      try
      {
         // The rowset is closed in the finally block even if opening or reading throws. With no
         // rows the result is null.
         dataBrowser.openRowset();
         // the last row's value is kept
         while (dataBrowser.moveNext())
         {
            value = (BinaryValue) dataBrowser.getValue(dbField);
         }
      }
      finally
      {
         if (dataBrowser != null)
         {
            dataBrowser.closeRowset();
         }
      }
      return value;
   }

   public void removePicture(IDatabaseField dbField)
   {
      this.pictureCache.remove(dbField);
   }

   static
   {
      logger = Logger.getLogger(BlobFieldPictureCache.class.getName());
   }
}
