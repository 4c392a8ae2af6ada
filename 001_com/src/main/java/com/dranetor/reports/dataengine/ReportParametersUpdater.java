package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ReportParametersUpdater collects the updates of the
 * ViewKey info of report documents and applies them
 * in saveAll.
 *
 */
public class ReportParametersUpdater
{

    /**
     * Keyed by the ViewKey parameter count, which addReport also returns as the id. Insertion
     * order is kept because saveAll takes its root document from the first entry.
     */
    private final Map<Integer, ViewKey> parameterReports = new LinkedHashMap<>();

    /**
     * @param reportDoc report doc
     * @param groupPath groupPath
     * @param groupN groupN
     * @param printRecordN printRecordN
     * @param groupNameField groupNameField
     * @param groupNameValue groupNameValue
     * @param dataValueField dataValueField
     * @param dataValue dataValue
     * @param anySummariesOnThisGroup anySummariesOnThisGroup
     * @return a new instance of IDataSourceParameters
     */
    public static DataSourceParameters createSource(
            ReportDocument reportDoc,
            GroupPath groupPath,
            int groupN,
            int printRecordN,
            FieldDefinition groupNameField,
            CrystalValue groupNameValue,
            FieldDefinition dataValueField,
            CrystalValue dataValue,
            boolean anySummariesOnThisGroup
            )
    {
        DrillDownParameters ddParams = null;
        // Drill-down parameters are built only when a group path is given. Otherwise the source is
        // created with null drill-down parameters.
        if (groupPath != null)
        {
            ddParams = new DrillDownParameters(
                groupPath, 
				groupN, 
                printRecordN,
                groupNameField, 
                groupNameValue, 
                dataValueField, 
                dataValue,
                anySummariesOnThisGroup);
        }
        return new DataSourceParameters(reportDoc, ddParams);
    }
    
    /**
     * set the parameter values for the DataSourceParameters and the parameter
     * definition
     */
    public static void setParameterValues(IDataSourceParameters dataSourceParms, 
        	ParameterFieldDefinition parameterDef, 
        	List<CrystalValue> values, 
        	List<String> descriptions, 
        	List<CrystalValue> uniqueValues)
    {
        // Only DataSourceParameters is supported. With assertions off, another type fails at the
        // cast below with a ClassCastException.
        assert dataSourceParms instanceof DataSourceParameters;

        DataSourceParameters parameterSource = (DataSourceParameters) dataSourceParms;
        ParameterValues pv = parameterSource.findParameterValue(parameterDef);
        // Reuses the values already held for this definition, or creates and registers new ones.
        // Either way the old values are cleared next.
        if (pv == null)
        {
            pv = new ParameterValues(parameterDef);
            parameterSource.addParameterValue(pv);
        }
        pv.clearValues();

        // Null or empty values mark the parameter empty. In that case the descriptions are not
        // applied.
        if (values != null && !values.isEmpty())
        {
            int uniqueCount = values.size();
            boolean uniqueValuesOn = uniqueValues != null && !uniqueValues.isEmpty();
            // uniqueValues runs parallel to values by index. For example, 3 values need 3 unique
            // values or none. With assertions off, a shorter list throws IndexOutOfBoundsException
            // and extra entries are ignored.
            assert!uniqueValuesOn || uniqueValues.size() == uniqueCount : "The number of unique values should be the same as values";

            for (int i = 0; i < uniqueCount; i++)
            {
                CrystalValue uniqueValue = uniqueValuesOn ? uniqueValues.get(i) : null;
                pv.addValueWithKey(values.get(i), uniqueValue);
            }
            pv.setDescriptions(descriptions);
        }
        else if (parameterDef.isOptionalPrompt())
        {
            // An optional parameter's saved no value: a single null value, as the client's no value
            // is set (ModifyParameterCurrentValueCommand); none marked set would give NOTPROVIDED,
            // which the processing plan's constant field cannot hash.
            pv.addValueWithKey(null, null);
        }
        else
        {
            pv.markValuesSet();
        }

    }

    public ReportParametersUpdater()
    {

    }

    /**
     * Add a report needing its parameters updated.
     * 
     * @param reportDoc reportDoc
     * @throws DataEngineException
     * @return an internal id which might be useful for debugging
     */
    public int addReportDocument(ReportDocument reportDoc) throws DataEngineException
    {
        return addReport(reportDoc, false);
    }

    /**
     * Add a report needing its parameters updated.  
     * 
     * @param report report
     * @param promptPending promptPending
     * @throws DataEngineException
     * @return the id under which the report was added
     */
    public int addReport(ReportDocument report, boolean promptPending) throws DataEngineException
    {

        ViewKey vk = ViewKey.create(report);
        vk.setPromptPending(promptPending);
        // A report whose ViewKey has the same parameter count replaces the earlier entry.
        parameterReports.put(vk.getParameterCount(), vk);

        return vk.getParameterCount();
    }

    /**
     * Update the parameter values for the indicated viewIdx
     * @param viewIdx which viewKey are we updating parameters for
     * @param prms prms
     * @param globalValuesSnapshot globalValuesSnapshot
     */
    public void updateParameters(int viewIdx, IDataSourceParameters prms, GlobalFormulaState.Snapshot globalValuesSnapshot)
    {
        assert prms instanceof DataSourceParameters;
        // Checked again at run time so the type rule holds even with assertions disabled.
        if (prms instanceof DataSourceParameters)
        {
            ViewKey vk = getReport(viewIdx);
            // An id not returned by addReport is rejected.
            if (vk == null)
            {
                throw new IllegalArgumentException();
            }
            vk.addDataSource((DataSourceParameters) prms, globalValuesSnapshot);

        }
        else
        {
            throw new IllegalArgumentException("Not supported IDataSourceParameters type");
        }
    }

    private ViewKey getReport(int idx)
    {
        // addReport only inserts ViewKey instances, so the cast holds for every entry.
        return parameterReports.get(idx);
    }

    /**
     * Called to add in all the previously added reports
     * @throws SaveLoadException
     */

    public void saveAll() throws SaveLoadException
    {
        // With nothing added, the data source manager is never touched.
        if (parameterReports.isEmpty())
        {
            return;
        }

        Collection<ViewKey> values = parameterReports.values();

        // The first-added report supplies the data source manager that receives all entries.
        ViewKey vk = values.iterator().next();
        ReportDocument rootDoc = vk.getReportDocument();

        // Get the data source manager
        DataSourceManager dataSourceManager = (DataSourceManager)rootDoc.getDataSourceManager();

        dataSourceManager.setParameters(values);
        return;

    }
}
