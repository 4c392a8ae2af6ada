/*
 * Lets a caller browse raw report data for a chosen set of fields, up to a row limit. Fields are
 * added or removed only while no row set is open. open() then builds a BrowseDataSource, which
 * registers with the general data source manager, adds each field with an ascending record sort
 * when the field is sortable, and takes distinct-record options when the report asks for them. The
 * row set itself opens lazily on the first next(), moveNext() or getRowCount() call, from the data
 * source's base context. getFieldValue reads the current row, converting date-times by the
 * report's option and binary values to thumbnails when image conversion is on. close() or
 * release() frees both the data source and the row set.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.DPOMCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportOptions;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataBrowser implements IDataBrowser {
   final static Logger logger = LogManager.getLogger("com.dranetor.reports.dataengine.DataBrowser");
   final static int MAX_TEXT_LENGTH = 100;
   /**
    * Bounds passed to every thumbnail fetch in convertImage.
    */
   private static final Rectangle thumbnailBounds = new Rectangle(0, 0, 100, 100);
   private static final int jpegQuality = 75;
   ReportDocument reportDocument;
   List<FieldDefinition> browseFields;
   /**
    * Cap on both getRowCount and the cursor: a position at or past this limit makes the cursor
    * invalid.
    */
   int rowLimit;
   private BrowseDataSource dataSource;
   private IRARowSet rowSet;
   /**
    * When false, binary values are returned unconverted.
    */
   boolean convertImages;

   /**
    * Throws a GeneralException instead of returning a browser when the document has neither data
    * sources nor data-foundation tables.
    */
   public static DataBrowser create(ReportDocument reportDocument, int maxRows) {
      if (hasBrowsableData(reportDocument)) {
         return new DataBrowser(reportDocument, maxRows);
      } else {
         throw new GeneralException("JRC00000054", "", DataEngineResources.getFactory(), "DataBrowserNoDataToBrowse");
      }
   }

   private static boolean hasBrowsableData(ReportDocument reportDocument) {
      return reportDocument.getDataSourceManager().hasDataSources() || reportDocument.getReportDefinition().getDataFoundation().getTables().size() > 0;
   }

   private class BrowseDataSource extends GeneralDataSource {
      protected BrowseDataSource() {
         // Each browse source is built on the advanced manager's query and registers itself with
         // the general data source manager as it is created.
         super(DataBrowser.this.getAdvancedDataSourceManager().getQuery());
         DataBrowser.this.getAdvancedDataSourceManager().getCoordinator().getGeneralDataSourceManager().register(this);
      }

      void configureRowSet() {
         // Resets before adding fields, then fails fast when no browse fields exist. Each field is
         // added with an ascending record sort when sortable, and the first
         // DataProcessingException stops the loop wrapped in a GeneralException.
         this.reset();
         DataBrowser.this.checkHasFields();

         for (FieldDefinition definition : DataBrowser.this.browseFields) {
            try {
               DPOMCollection collection = this.getDpomCollection();
               Field field = definition.toField();
               collection.addField(field);
               if (Sort.isSortable(field)) {
                  collection.addRecordSort(this.createSort(field));
               }
            } catch (DataProcessingException e) {
               throw new GeneralException("JRC99999999", "", e);
            }
         }

      }

      private Sort createSort(Field field) throws DataProcessingException {
         return new Sort(field, SortDirection.ascendingOrder);
      }

      /**
       * The browsed rows end where the browser's row set ends; before the row set is opened the
       * source is not at its end.
       */
      boolean isAtEnd() {
         return DataBrowser.this.rowSet != null && DataBrowser.this.rowSet.isAtEnd();
      }
   }

   private DataBrowser(ReportDocument reportDocument, int rowLimit) {
      this.convertImages = false;
      this.browseFields = new ArrayList();
      this.rowLimit = 0;
      this.reportDocument = reportDocument;
      this.rowLimit = rowLimit;
   }

   public void addField(FieldDefinition definition) {
      if (logger.isInfoEnabled()) {
         StringBuilder builder = new StringBuilder("Adding browse field '");
         builder.append(definition.getName());
         builder.append("'.");
         logger.info(builder);
      }

      this.onFieldAdded(definition);
      // The check runs after the log line, so adding while a row set is open still logs and then
      // throws. A definition already present, by equals, is not added twice.
      this.checkRowSetClosed();
      if (this.browseFields.indexOf(definition) == -1) {
         this.browseFields.add(definition);
      }

   }

   public void removeField(FieldDefinition definition) {
      if (logger.isInfoEnabled()) {
         StringBuilder builder = new StringBuilder("Removing browse field '");
         builder.append(definition.getName());
         builder.append("'.");
         logger.info(builder);
      }

      // Removing while a row set is open throws; removing a field that is absent changes nothing.
      this.checkRowSetClosed();
      this.browseFields.remove(definition);
   }

   @Override
   public List<FieldDefinition> getFields() {
      return Collections.unmodifiableList(this.browseFields);
   }


   @Override
   public boolean hasNext() {
      // Both end checks throw when open() has not been called. Before the first next(), the source
      // is not at its end, so hasNext returns true.
      this.checkDataSourceOpen();
      return !this.dataSource.isAtEnd();
   }

   @Override
   public boolean isEndOfData() {
      this.checkDataSourceOpen();
      return this.dataSource.isAtEnd();
   }


   @Override
   public void open() {
      // open() prepares only the data source and hands it to the manager; the row set opens later
      // on first use.
      this.checkRowSetClosed();
      if (logger.isInfoEnabled()) {
         logger.info("Initializing and opening row set.");
      }

      this.openDataSource();
      this.getDataSourceManager().updateSource(this.dataSource);

      if (logger.isInfoEnabled()) {
         logger.info("The rowset is now open.");
      }

   }

   @Override
   public void close() {
      if (logger.isInfoEnabled()) {
         logger.info("Closing the rwset and cleaning up internal state related to it.");
      }

      // Calling close when nothing is open only logs, because both fields are checked for null
      // before release and dispose.
      if (this.dataSource != null) {
         this.dataSource.release();
      }

      this.dataSource = null;
      if (this.rowSet != null) {
         this.rowSet.dispose();
      }

      this.rowSet = null;
      if (logger.isInfoEnabled()) {
         logger.info("The rowset has been closed. All internal state related to the rowset has been cleaned.");
      }

   }

   public void release() {
      this.close();
   }

   @Override
   public boolean moveNext() throws CrystalException {
      return this.next();
   }

   public boolean next() throws CrystalException {
      if (logger.isInfoEnabled()) {
         logger.info("Moving the rowset cursor forward by one record.");
      }

      // The first call opens the row set. That requires open() to have been called, or
      // checkDataSourceOpen throws.
      if (!this.isRowSetOpen()) {
         this.openRowSet();
      }

      // This call moves the cursor forward by one record, as the log lines around it report.
      this.rowSet.hasPrevious();
      if (logger.isInfoEnabled()) {
         if (!this.rowSet.isAtEnd()) {
            logger.info("Successfully moved the rowset cursor forward by one record.");
         } else {
            logger.info("The rowset cursor is at EOR.");
         }
      }

      // Returns false at the end of the rows and also once the cursor position reaches rowLimit,
      // even when more rows exist.
      return this.isCursorValid();
   }

   @Override
   public CrystalValue getFieldValue(IField field) {
      if (logger.isInfoEnabled()) {
         StringBuffer buffer = new StringBuffer("Getting field value from the current record for field '");
         buffer.append(field.getName());
         buffer.append("'.");
         logger.info(buffer);
      }

      // Throws unless a row set is open and the cursor is on a valid row within the limit.
      this.checkRowSetOpen();
      this.checkCursorValid();
      CrystalValue value = this.convertValue(this.rowSet.getCurrentRow().getValue(field));
      // Debug logging never prints the contents of blob or memo values, only their type.
      if (logger.isDebugEnabled()) {
         this.logFieldValue(field, value);
      }

      if (logger.isInfoEnabled()) {
         StringBuffer buffer = new StringBuffer("Successfully retrieved field value from the current record for field '");
         buffer.append(field.getName());
         buffer.append("'.");
         logger.info(buffer);
      }

      return value;
   }

   @Override
   public int getRowCount() throws CrystalException {
      if (!this.isRowSetOpen()) {
         this.openRowSet();
      }

      int rowCount = this.rowSet.getRowIndex();
      // Example: 250 rows with a limit of 100 report 100.
      return rowCount > this.rowLimit ? this.rowLimit : rowCount;
   }

   public void setConvertImages(boolean convertImages) {
      this.convertImages = convertImages;
   }

   private boolean hasNoBinaryFields() {
      for (FieldDefinition definition : this.browseFields) {
         // Blob and memo fields count as binary; any one of them turns off the distinct-records
         // option in applyProcessingOptions.
         if (definition.getValueType() == ValueType.blob || definition.getValueType() == ValueType.memo) {
            return false;
         }
      }

      return true;
   }

   private void openRowSet() throws CrystalException {
      this.checkDataSourceOpen();
      this.rowSet = this.dataSource.getRowSet(this.dataSource.getBaseContext());
   }

   private CrystalValue convertValue(CrystalValue value) {
      CrystalValue converted = value;
      // A null value passes through unchanged. Date-times are always converted, binary values only
      // when convertImages is set, and every other type is returned as is.
      if (value != null) {
         if (value instanceof DateTimeValue) {
            converted = this.convertDateTime((DateTimeValue)value);
         } else if (value instanceof BinaryValue && this.convertImages) {
            converted = this.convertImage((BinaryValue)value);
         }
      }

      return converted;
   }

   private CrystalValue truncateString(StringValue value) {
      if (value.getLength() <= MAX_TEXT_LENGTH) {
         return value;
      } else {
         String ellipsis = DataEngineResources.loadString(this.getReportDefinition().getLocale(), "Ellipsis");
         StringBuilder builder = new StringBuilder(value.getString());
         builder.setLength(MAX_TEXT_LENGTH - ellipsis.length());
         builder.append(ellipsis);
         return StringValue.fromString(builder.toString());
      }
   }

   private CrystalValue convertDateTime(DateTimeValue value) {
      FormulaValue result = value;
      DateTimeValue dateTime = (DateTimeValue)result;
      ReportOptions options = this.getReportOptions();
      ConvertDateTimeType type = options.getConvertDateTimeType();
      // Any conversion type other than the two handled leaves the date-time value unchanged.
      if (type == ConvertDateTimeType.toDateType) {
         result = dateTime.getDateValue();
      } else if (type == ConvertDateTimeType.toStringType) {
         result = StringValue.fromString(Utils.formatDateTime(dateTime));
      }

      return result;
   }

   private BinaryValue convertImage(BinaryValue value) {
      ICrystalImage image = CrystalImage.createImage(value.getAllBytes());
      // Returns null when the bytes cannot be read as an image.
      if (image == null) {
         return null;
      } else {
         byte[] bytes = null;
         // Formats are tried in the order DIB, PNG, JPEG. Null is returned when none of them can
         // be fetched or the fetch gives no bytes.
         if (image.canFetchAs(ImageFormat.DIB)) {
            bytes = image.getDibData(thumbnailBounds);
         } else if (image.canFetchAs(ImageFormat.PNG)) {
            bytes = image.getPngData(thumbnailBounds);
         } else if (image.canFetchAs(ImageFormat.JPEG)) {
            bytes = image.getJpegData(thumbnailBounds, 75);
         }

         if (bytes == null) {
            return null;
         } else {
            return BinaryValue.fromByteArray(bytes);
         }
      }
   }

   private void onFieldAdded(FieldDefinition definition) {
   }

   private void checkHasFields() {
      if (this.browseFields.size() <= 0) {
         throw new GeneralException("JRC99999999", "", DataEngineResources.getFactory(), "DataBrowserHasNoRequiredFields");
      }
   }

   private void checkRowSetClosed() {
      if (this.isRowSetOpen()) {
         throw new GeneralException("JRC99999999", "", DataEngineResources.getFactory(), "DataBrowserCantModifyWhenRowsetOpen");
      }
   }

   private void checkRowSetOpen() {
      if (!this.isRowSetOpen()) {
         throw new GeneralException("JRC99999999", "", DataEngineResources.getFactory(), "DataBrowserHasNoOpenRowset");
      }
   }

   private void checkDataSourceOpen() {
      if (!this.isDataSourceOpen()) {
         throw new GeneralException("JRC99999999", "", DataEngineResources.getFactory(), "DataBrowserHasNoOpenRowset");
      }
   }

   private void checkCursorValid() {
      this.checkRowSetOpen();
      if (!this.isCursorValid()) {
         throw new GeneralException("JRC99999999", "", DataEngineResources.getFactory(), "DataBrowserCursorIsInvalid");
      }
   }

   private boolean isDataSourceOpen() {
      return this.dataSource != null;
   }

   private boolean isRowSetOpen() {
      return this.dataSource != null && this.rowSet != null;
   }

   private boolean isCursorValid() {
      // Throws rather than returning false when no row set is open.
      this.checkRowSetOpen();
      return !this.rowSet.isBeforeStart() && !this.rowSet.isAtEnd() && this.rowSet.getRowCount() < this.rowLimit;
   }

   private void logFieldValue(IField field, CrystalValue value) {
      StringBuilder builder = new StringBuilder("Field '");
      builder.append(field.getName());
      if (value == null) {
         builder.append("' retrieved a null value.");
      } else {
         builder.append("' retrieved a value of type ");
         builder.append(value.getValueType());
         if (value.getValueType() != ValueType.blob && value.getValueType() != ValueType.memo) {
            builder.append(". Value='");
            builder.append(value);
            builder.append("'.");
         }
      }

      logger.debug(builder);
   }

   private IReportDefinition getReportDefinition() {
      return this.reportDocument.getReportDefinition();
   }

   private IAdvancedDataSourceManager getAdvancedDataSourceManager() {
      return (IAdvancedDataSourceManager)this.reportDocument.getDataSourceManager();
   }

   private GeneralDataSourceManager getDataSourceManager() {
      return this.getAdvancedDataSourceManager().getCoordinator().getGeneralDataSourceManager();
   }

   private ReportOptions getReportOptions() {
      return this.getReportDefinition().getReportOptions();
   }

   private void openDataSource() {
      this.checkRowSetClosed();
      // A previous data source is released before being replaced. The new one is acquired before
      // its fields are configured, and processing options are applied last.
      if (this.dataSource != null) {
         this.dataSource.release();
      }

      this.dataSource = new BrowseDataSource();
      this.dataSource.acquire();
      this.dataSource.configureRowSet();
      this.applyProcessingOptions();
   }

   private void applyProcessingOptions() {
      assert this.dataSource != null;

      // The options are built from the report options only when distinct browsing is on and no
      // blob or memo field is browsed; otherwise this method sets no processing options.
      if (this.getReportOptions().getBrowseDistinctRecords() && this.hasNoBinaryFields()) {
         try {
            ReportOptions options = this.getReportOptions();
            ContextProcessingOptions processingOptions = new ContextProcessingOptions(options.getLocale(), options.getStringComparisonMethod(), options.getConvertDatabaseNullToDefault(), options.getConvertOtherNullsToDefault(), options.getBrowseDistinctRecords(), options.getForceRegenSelection(), options.getForceRegenGroups(), options.getForceRegenFormulas(), options.getForceRegenSorting(), options.getForceRegenSummaries());
            this.dataSource.setContextProcessingOptions(processingOptions);
         } catch (DataProcessingException e) {
            throw new GeneralException("JRC99999999", "", e);
         }
      }

   }
}
