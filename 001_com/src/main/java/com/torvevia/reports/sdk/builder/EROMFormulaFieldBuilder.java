/*
 * Converts formula-related report-definition items into SDK objects: formula and SQL expression
 * fields, record, group and saved-data selection filters, condition formulas and custom functions.
 * Formula and SQL expression fields share buildFormulaField, which fills the common field
 * properties through the base field builder and then sets text, null treatment, syntax and options
 * by kind. The three selection filters share buildFilter, which calls createFilter with no name,
 * so an empty formula text becomes a null filter text. The static helpers need no document and are
 * also called by other builders, such as the group builder.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.sdk.occa.report.data.CustomFunction;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.dranetor.sdk.occa.report.data.DataConditionFormula;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Filter;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;

public class EROMFormulaFieldBuilder extends EROMFieldBuilder
{
    public static EROMFormulaFieldBuilder create(final ReportDocument reportDocument)
    {
        return new EROMFormulaFieldBuilder(reportDocument);
    }

    private EROMFormulaFieldBuilder(final ReportDocument reportDocument)
    {
        super(reportDocument);
    }

    /**
     * Collects the SQL expression fields first, then the formula fields, each in the field
     * manager's index order. The formula count and each index lookup use the same flags (supplied
     * included, referenced excluded), so every index asked for is within the counted range.
     */
    Fields<IFormulaField> collectFormulaFields()
    {
        final Fields<IFormulaField> result = new Fields<IFormulaField>();
        final IFieldManager manager = this.reportDocument.getReportDefinition().getFieldManager();

        {
            final int count = manager.getSQLExpressionFieldCount();
            for (int index = 0; index < count; index++)
            {
                result.add(this.buildFormulaField(manager.getSQLExpressionFieldAt(index)));
            }
        }

        {
            final boolean includesSupplied = true, includesReferenced = false;
            final int count = manager.countFormulaFields(includesSupplied, includesReferenced);
            for (int index = 0; index < count; index++)
            {
                result.add(this.buildFormulaField(manager.getFormulaFieldAt(index, includesSupplied, includesReferenced)));
            }
        }

        return result;
    }

    /**
     * Builds an unnamed filter from the formula text and copies the formula's null treatment; the
     * definition passed in must be non-null.
     */
    private IFilter buildFilter(final FormulaFieldDefinition formulaFieldDefinition)
    {
        final IFilter result = EROMFormulaFieldBuilder.createFilter(null, formulaFieldDefinition.getFormulaText());
        result.setFormulaNullTreatment(JRCToEROMTypeUtility.convertFormulaNullTreatment(formulaFieldDefinition.getNullTreatment()));
        return result;
    }

    IFilter buildRecordSelectionFilter()
    {
        return this.buildFilter(this.reportDocument.getReportDefinition().getRecordSelectionFormula());
    }
    
    IFilter buildGroupSelectionFilter()
    {
        return this.buildFilter(this.reportDocument.getReportDefinition().getGroupSelectionFormula());
    }
    
    IFilter buildFormulaFilter()
    {
        return this.buildFilter(this.reportDocument.getReportDefinition().getSavedDataSelectionFormula());
    }

    /**
     * Text must be non-null because its length is read. An empty text is stored as null, so an
     * empty and a missing expression both give a filter with no text. The name is stored as given,
     * null included.
     */
    static IFilter createFilter(final String name, final String text)
    {
        final IFilter filter = new Filter();
        filter.setName(name);
        if (text.length() > 0)
        {
            filter.setText(text);
        }
        else
        {
            filter.setText(null);
        }
        return filter;
    }

    /**
     * Returns null for a missing format formula, unlike createDataConditionFormula, which returns
     * an empty formula object.
     */
    static IConditionFormula createConditionFormula(final FormatFormulaFieldDefinition ffd)
    {
        if (ffd == null)
        {
            return null;
        }
        final IConditionFormula conditionFormula = new ConditionFormula();
        conditionFormula.setText(ffd.getFormulaText());
        conditionFormula.setSyntax(JRCToEROMTypeUtility.convertFormulaSyntax(ffd.getSyntax()));
        conditionFormula.setFormulaNullTreatment(JRCToEROMTypeUtility.convertFormulaNullTreatment(ffd.getNullTreatment()));
        return conditionFormula;
    }

    /**
     * With no definition the result is an empty data condition formula rather than null, so
     * callers can always store the result directly.
     */
    static IDataConditionFormula createDataConditionFormula(final FormulaFieldDefinition ffd)
    {
        final IDataConditionFormula dataConditionFormula = new DataConditionFormula();
        if (ffd == null)
        {
            return dataConditionFormula;        	
        }
        dataConditionFormula.setText(ffd.getFormulaText());
        dataConditionFormula.setSyntax(JRCToEROMTypeUtility.convertFormulaSyntax(ffd.getSyntax()));
        dataConditionFormula.setFormulaNullTreatment(JRCToEROMTypeUtility.convertFormulaNullTreatment(ffd.getNullTreatment()));
        return dataConditionFormula;
    }

    /**
     * Returns null for any field that is neither a formula nor a SQL expression field. SQL
     * expression fields take their text from the SQL expression plus fixed settings; formula
     * fields take text, null treatment and syntax from their definition.
     */
    IFormulaField buildFormulaField(final FieldDefinition fieldDefinition)
    {
        if (fieldDefinition.isFormulaField() || fieldDefinition.isSqlExpressionField())
        {
	        // Compile formula definitions before their properties are read.
	        if (fieldDefinition instanceof FormulaFieldDefinition)
	        {
	            FormulaService.isSuccessfullyCompiled((FormulaFieldDefinition)fieldDefinition, this.reportDocument.getNullFormulaContext());
	        }

            final IFormulaField formulaField = new FormulaField();
            super.populateField(formulaField, fieldDefinition);
            
            if (fieldDefinition.isSqlExpressionField())
            {
                formulaField.setText(((SQLExpressionFieldDefinition)fieldDefinition).getSQLExpression());
                // Every SQL expression field gets exception null treatment, SQL syntax and options
                // value 2, the same bit a recurring formula sets below.
                formulaField.setFormulaNullTreatment(FormulaNullTreatment.asException);
                formulaField.setSyntax(FormulaSyntax.SQL);
                formulaField.setOptions(2);
            }
            else
            {
                final FormulaFieldDefinition formulaFieldDefinition = (FormulaFieldDefinition)fieldDefinition;
                final FormulaInfo.NullTreatment nullTreatment = formulaFieldDefinition.getNullTreatment();
                formulaField.setText(formulaFieldDefinition.getFormulaText());
                formulaField.setFormulaNullTreatment(JRCToEROMTypeUtility.convertFormulaNullTreatment(nullTreatment));
                formulaField.setSyntax(JRCToEROMTypeUtility.convertFormulaSyntax(formulaFieldDefinition.getSyntax()));
                // Options start at 0 and only the recurring flag is mapped, to bit 0x2, so a
                // recurring formula gets 2 and any other formula gets 0.
                int options = 0;
                if (formulaFieldDefinition.isRecurringField())
                {
                    options |= 0x2;
                }
                formulaField.setOptions(options);                
            }
            return formulaField;
        }
        return null;
    }

    public CustomFunctions getCustomFunctions()
    {
        final CustomFunctions result = new CustomFunctions();
        // One custom function is built per custom function field, in the order the field manager
        // returns them.
        for (final CustomFunctionFieldDefinition fieldDef : this.reportDocument.getReportDefinition().getFieldManager().getCustomFunctionFields())
        {
            result.add(EROMFormulaFieldBuilder.createCustomFunction(fieldDef));
        }
        return result;
    }
    
    /**
     * Copies the name, the converted syntax, the text and the linked URI; the cast is valid
     * because the object was just created as a CustomFunction.
     */
    public static ICustomFunction createCustomFunction(final CustomFunctionFieldDefinition fieldDef)
    {
        final ICustomFunction customFunction = new CustomFunction();
        customFunction.setName(fieldDef.getName());
        customFunction.setSyntax(JRCToEROMTypeUtility.convertFormulaSyntax(fieldDef.getFormulaSyntax()));
        customFunction.setText(fieldDef.getFormulaText());
        ((CustomFunction)customFunction).setLinkedURI(fieldDef.getUri());
        return customFunction;
    }
}
