/*
 * Formats a Flash object and fills its parameters from the report object's data bindings once base
 * preparation is done. The constructor picks the formula context: the cross-tab value grid if one
 * is given, otherwise the data request handler, otherwise the report document's null formula
 * context. applyDataBindings then writes each binding's value into the formatted object as a named
 * parameter. The XC bindings supply field values, and the other bindings supply formula results or
 * binding names.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FlashDataBinding;
import com.dranetor.reports.reportdefinition.FlashDataDescription;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FlashXCDataBinding;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SystemFieldProperties;
import com.dranetor.reports.valuegrid.CrossTabValueGridFetchFieldValues;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;

import java.util.Iterator;
import java.util.Locale;

public class FlashObjectFormatter extends DataObjectFormatter
{
    /**
     * Context used to evaluate formulas. It also gates the XC bindings, which apply only when it
     * is a cross-tab value grid.
     */
    private RFCReportFormulaContext formulaContext;
    
    public FlashObjectFormatter(ReportObject reportObject
            , IHandleDataRequest drl
            , DataPosition dataPosition
            , ObjectFormattingOptions fo
            , CrossTabValueGridFetchFieldValues vg  )
    {
        super(reportObject, drl, dataPosition, fo);
        formulaContext = vg != null ? (RFCReportFormulaContext)vg : drl != null ? (RFCReportFormulaContext)drl : getReportDefinition().getReportDocument().getNullFormulaContext();
    }
    
    @Override
    protected void prepareFormat() throws GeneralException
    {
        // Base preparation comes first, because applyBinding writes into the object from
        // createObject and reads values from row.
        super.prepareFormat();
        applyDataBindings();
    }
    
    private void applyDataBindings()
    {
        FlashDataDescription flashDataDescription = ((FlashObject)reportObject).getDescription();
        if (flashDataDescription != null) 
        {
            FlashXCDataBinding flashXCDataBinding = flashDataDescription.getXcBinding();
            if (flashXCDataBinding != null) 
            {
                // The order is secondary, tertiary, then primary. Each is applied as a field
                // binding, and only when the context is a cross-tab value grid.
                if (flashXCDataBinding.hasSecondaryBinding() && formulaContext instanceof CrossTabValueGridFetchFieldValues) 
                {
                    applyBinding(flashXCDataBinding.getSecondaryBinding(), true);
                }
                
                if (flashXCDataBinding.hasTertiaryBinding() && formulaContext instanceof CrossTabValueGridFetchFieldValues) 
                {
                    applyBinding(flashXCDataBinding.getTertiaryBinding(), true);
                }
                
                if (flashXCDataBinding.hasPrimaryBinding() && formulaContext instanceof CrossTabValueGridFetchFieldValues) 
                {
                    applyBinding(flashXCDataBinding.getPrimaryBinding(), true);
                }
            }

            // Ordinary bindings are applied with isField false, so they never read a field
            // directly; they supply only a formula result or their name.
            Iterator iterator = flashDataDescription.getBindings().iterator();
            
            for (;iterator.hasNext();)
            {
                FlashDataBinding flashDataBinding = (FlashDataBinding)iterator.next();
                applyBinding(flashDataBinding, false);
            }
        }
    }
    
    private void applyBinding(FlashDataBinding flashDataBinding, boolean isField)
    {
        if (flashDataBinding == null)
            return;
        
        // A field, when allowed, gives its formatted value. A missing or empty formula text falls
        // back to the binding's name. Otherwise the formula is evaluated as a string in
        // formulaContext, and formula or definition errors are rethrown as GeneralException.
        String value = null;
        if (flashDataBinding.getField() != null && isField) 
            value = formatFieldValue(flashDataBinding.getField());
        else if (flashDataBinding.getFormulaField() == null || flashDataBinding.getFormulaField().getFormulaText() == null || flashDataBinding.getFormulaField().getFormulaText().length() <= 0) 
            value = flashDataBinding.getName();
        else
        {
            try {
                value = flashDataBinding.getFormulaField().evaluateString(formulaContext);
            } 
            catch (FormulaException e) { throw new GeneralException("JRC99999999", null, e); } 
            catch (ReportDefinitionException e) { throw new GeneralException("JRC99999999", null, e); }
        }
        
        // A null value sets no parameter.
        if (value != null)
            ((FormattedFlashObject)createObject()).putParameter(flashDataBinding.getParamInfo().getName(), value);
    }
    
    /**
     * Numeric fields become String.valueOf of the double, so 12.5 becomes "12.5" regardless of
     * locale. Other types use export-style system field properties for the report locale, and the
     * result is "" when formatting returns null.
     */
    private String formatFieldValue(FieldDefinition fieldDefinition) {
        String formattedValue = "";
        CrystalValue crystalValue = row.getValue(fieldDefinition);
        ValueType valueType = fieldDefinition.getBaseValueType();
        if (valueType.isNumeric())
            formattedValue = String.valueOf(((NumericValue)crystalValue).getDouble());
        else
        {
            Locale locale = getReportDefinition().getLocale();
            FormattedFieldValue formattedFieldValue = FormattedFieldValue.create(crystalValue, valueType, 
                    SystemFieldProperties.forExport(locale, valueType, new FieldProperties()),
                            null, locale, true);
            if (formattedFieldValue != null)
                formattedValue = formattedFieldValue.getFormattedText();
        }
        return formattedValue;
    }
}
