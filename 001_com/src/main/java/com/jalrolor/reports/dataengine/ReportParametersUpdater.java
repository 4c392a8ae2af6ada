/*
 * Builds parameter view states for report documents, fills the values of one field within such a
 * state, and collects per-document parameter sets for saving. A document is first registered,
 * which stores its parameter set under its version number and returns that number as the id. View
 * states with formula snapshots are then added to the registered set under that id. saveAll passes
 * every registered set to one data source manager. An id that was never registered is refused.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IDataSourceParameters;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class used to update parameters for a document
 */
public class ReportParametersUpdater 
{
    /**
     * Kept in insertion order, so saveAll takes the data source manager from the document
     * registered first.
     */
    private final Map<Integer, ReportParameters> parametersById = 
        new LinkedHashMap<Integer, ReportParameters>();

    public ReportParametersUpdater()
    {
    }

    /**
     * Create a parameters object for a document.
     *          
     * @param document the document for which we create parameters
     */
    public static IDataSourceParameters create(final ReportDocument document, final GroupPath group, 
                                               final int recordCount, final int groupCount,
                                               final FieldDefinition startField, final CrystalValue startValue, 
                                               final FieldDefinition endField, final CrystalValue endValue,
                                               final boolean inclusiveRange)
    {
        // Drill-down parameters are built only when a group path is given. Otherwise the
        // ParameterViewState receives null.
        DrillDownParameters drillDownParams = null;
        if (group != null)
        {
            drillDownParams = new DrillDownParameters(group, recordCount, groupCount, startField, startValue, endField, endValue, inclusiveRange);
        }
        return new ParameterViewState(document, drillDownParams);
    }

    /**
     * Sets provided values and values options on the prompting value.
     */
    public static void updateParameterValues(final IDataSourceParameters dataSourceParameters, 
                                             final ParameterFieldDefinition parameterField,
                                             final List<CrystalValue> values, 
                                             final List<String> valueStrings,
                                             final List<CrystalValue> valueOptions)
    {
        // Only ParameterViewState is supported. With assertions disabled, any other type fails at
        // the cast with ClassCastException.
        assert dataSourceParameters instanceof ParameterViewState;
        ParameterViewState documentParameters = (ParameterViewState)dataSourceParameters;
        
        ParameterValues parameterValues = documentParameters.findParameterValues(parameterField);
        // If the state has no value set for this field yet, one is created and added before
        // filling.
        if (parameterValues == null)
        {
            parameterValues = new ParameterValues(parameterField);
            documentParameters.addParameterValues(parameterValues);
        }
        
        // Existing values are always cleared first, so each call replaces the values instead of
        // adding to them.
        parameterValues.clear();
        if (values != null && !values.isEmpty())
        {
            int valueCount = values.size();
            // Options are optional; when given, there must be one for each value, paired by index,
            // so values[2] is stored with valueOptions[2].
            boolean hasOptions = (valueOptions != null && !valueOptions.isEmpty());
            
            assert (!hasOptions || valueOptions.size() == valueCount) :
                    "The number of unique values should be the same as values";
            
            for (int i = 0; i < valueCount; i++)
            {
                CrystalValue displayedValue = values.get(i);
                // Without options, each value is stored with null as its actual value.
                CrystalValue actualValue = hasOptions ? valueOptions.get(i) : null;
                parameterValues.addValue(displayedValue, actualValue);
            }
            
            // Associate the value strings
            parameterValues.setValueList(valueStrings);
        }
        else
        {
            // No values: only mark the values as set
            parameterValues.markValuesSet();
        }
    }


    /**
     * Register a document to be saved with a specific parameters (see applySnapshot)
     */
    public int register(final ReportDocument document) 
    {
        ReportParameters parameters = ReportParameters.create(document); 
        // A later document whose parameters report the same version replaces the earlier entry
        // under that key.
        this.parametersById.put(parameters.getVersion(), parameters);
        return parameters.getVersion();
    }

    public void applySnapshot(final int documentId, final IDataSourceParameters dataSourceParameters, final GlobalFormulaState.Snapshot snap) {

        assert dataSourceParameters instanceof ParameterViewState;
        // Checked at run time as well, so a wrong type throws IllegalArgumentException even with
        // assertions turned off.
        if (!(dataSourceParameters instanceof ParameterViewState))
        {
            throw new IllegalArgumentException("Not supported IDataSourceParameters type");
        }
        ReportParameters params = this.getParameters(documentId);
        // An id that register never returned throws.
        if (params == null)
        {
            throw new IllegalArgumentException();
        }
        params.addEntryWithSnapshot((ParameterViewState) dataSourceParameters, snap);
    }

    private ReportParameters getParameters(final int id)
    {
        return this.parametersById.get(id);
    }

    /**
     * Save the document view state
     */
    public void saveAll() throws SaveLoadException
    {
        // With nothing registered there is nothing to save.
        if (this.parametersById.isEmpty())
        {
            return;
        }
        Collection<ReportParameters> reportParameterSets = this.parametersById.values();
        ReportParameters rps =  reportParameterSets.iterator().next();
        // All sets are handed in one call to the data source manager of the first set's document.
        DataSourceManagerImpl dsManager = (DataSourceManagerImpl)rps.getReportDocument().getDataSourceManager();
        dsManager.setUpViewStates(reportParameterSets);
    }
}
