package com.dranetor.reports.formatter.formatter;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.FieldFetchException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.dataengine.IFetchPaginationInfo;
import com.dranetor.reports.formulas.DataRequest;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;

import java.util.Locale;

/**
 * FormattingSectionValues
 * 
 * This class is responsible for fetching the values for IField objects rendered
 * by the formatter.
 * 
 */
public class FormattingSectionValues {

   // Retrieves actual field values for non-special fields
   private final IHandleDataRequest dataHandler;

   /**
    * May be null; then page-number fields are not handled here and every field goes to the data
    * handler.
    */
   private final IFetchPaginationInfo paginationInfo;

   public FormattingSectionValues(final IHandleDataRequest dataHandler, final IFetchPaginationInfo paginationInfo) {
      this.dataHandler = dataHandler;
      this.paginationInfo = paginationInfo;
   }

   /**
    * This method is called by the formatter to get the value for a field that
    * is being rendered.
    * 
    * @param field
    *           - the field to be rendered
    * 
    * @return - the value of the field.
    * 
    * @throws FieldFetchException
    */
   public CrystalValue getFieldValue(final IField field) throws FieldFetchException {
      // Only page number, total page count and page N of M are answered from pagination info;
      // every other field, special or not, goes to the data handler.
      if (paginationInfo != null && isSpecialField(field)) {
         return getSpecialVarValue(field);
      }

      return dataHandler.getValue(field);
   }

   /**
    * This method is called by the formatter to retrieve a value for a specific
    * data handler type.
    * 
    * @param dataRequest
    *           - A data request object to retrieve a specified type of value
    *           from the Data Engine
    * 
    * @return - the value requested
    * 
    * @throws FieldFetchException
    */
   public CrystalValue handleRequest(final DataRequest dataRequest) throws FieldFetchException {
      return dataHandler.handleDataRequest(dataRequest);
   }

   /*
    * A method to check if the field being rendered is a special IField object
    * whose value comes from the pagination information. A
    * SpecialVarFieldDefinition indicates special fields for page number, total
    * page counts, etc.
    * 
    * @param field - the field being rendered
    */
   private boolean isSpecialField(final IField field) {
      // The codes must match the cases in getSpecialVarValue; a code added here but not there
      // reaches the default assertion and gives null.
      if (paginationInfo != null && field != null && field instanceof SpecialVarFieldDefinition) {
         switch (((SpecialVarFieldDefinition) field).getSpecialVarFieldType().value()) {
         case 7: // page number
         case 9: // total page count
         case 17: // page N of M
            return true;
         }
      }

      return false;
   }

   /*
    * A method to return the value of special page fields in the report.
    * 
    * @param field - the page field whose value is being requested
    */
   private CrystalValue getSpecialVarValue(final IField field) {
      CrystalValue value = null;
      CrystalAssert.ASSERT(paginationInfo != null);
      CrystalAssert.ASSERT(field instanceof SpecialVarFieldDefinition, "Field not an instance of SpecialVarFieldDefinition");

      SpecialVarFieldDefinition specialVarfield = (SpecialVarFieldDefinition) field;

      switch (specialVarfield.getSpecialVarFieldType().value()) {
      case 7: // page number
         value = NumberValue.fromLong(paginationInfo.getCurrentPage());
         break;
      case 9: // total page count
         // While the total page count is unknown this returns null instead of a number.
         if (paginationInfo.isPaginated()) {
            value = NumberValue.fromLong(paginationInfo.getPageCount());
         }
         break;

      case 17: // page N of M

         // get the resources for the locale specified in the field
         Locale locale = specialVarfield.getFieldManager().getReportDefinition().getReportDocument().getLocale();
         CrystalResources resources = DataEngineResources.getInstance(locale);

         // An unknown total falls back to the "PageN" message with the current page only, such as
         // page 3 where M is not yet known.
         boolean known = paginationInfo.isPaginated();
         String formattedPageNofM;

         if (known) {
            // Current page first, then total, matching the argument order of the "PageNofM"
            // message, as in page 3 of 10.
            Object[] fmt = new Object[] { Integer.valueOf(paginationInfo.getCurrentPage()), Integer.valueOf(paginationInfo.getPageCount()) };

            formattedPageNofM = resources.loadMessage("PageNofM", fmt); //$NON-NLS-1$
         }
         else {
            formattedPageNofM = resources.loadMessage("PageN", paginationInfo.getCurrentPage()); //$NON-NLS-1$
         }

         value = StringValue.fromString(formattedPageNofM);

         break;

      default:

         // With assertions off an unknown type gives a null value.
         CrystalAssert.ASSERT(false, "Unknown special var field type");
      }

      return value;
   }

}
