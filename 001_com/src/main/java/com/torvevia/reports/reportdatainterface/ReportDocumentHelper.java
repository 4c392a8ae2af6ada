/*
 * Gives callers table log-on access and parameter current values for a report document and its
 * subreports. Table calls pass straight to a ReportDefinitionHelper built over the main document's
 * definition. Parameter values are read into ParameterValueInfo entries, main report first and
 * then each subreport. Each entry is tagged with an empty report name for the main report, or with
 * the subreport's name. setParameterValues takes such a list back, routes each entry to the
 * matching document by that name, and applies the values as commands added to that document.
 */
package com.torvevia.reports.reportdatainterface;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.dataengine.ModifyParameterCurrentValueCommand;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IParameterManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportDocumentHelper
{
    /**
     * Errors and debug messages from setParameterValues go to this named logger.
     */
    private Logger _logger = LogManager.getLogger("com.dranetor.reports.reportengineinterface.Engine");

    private final ReportDocument reportDocument;
    private final IReportDefinition reportDefinition;
    private final ReportDefinitionHelper definitionHelper;

    public ReportDocumentHelper(ReportDocument reportDocument)
    {
        this.reportDocument = reportDocument;
        this.reportDefinition = this.reportDocument.getReportDefinition();
        // Built once over the main document's definition, so every table method works on the data
        // foundation of that definition.
        this.definitionHelper = new ReportDefinitionHelper(this.reportDefinition);
    }

    public Collection<? extends IDFTable> getTables()
    {
        return reportDefinition.getDataFoundation().getTables();
    }

    public TableLogOnInfo getTableLogOnInfo(String tableName) throws DFException
    {
        return definitionHelper.getTableLogOnInfo(tableName);
    }

    public void setTableLogOnInfo(String tableName,
                                  String databaseName,
                                  String userId,
                                  String password,
                                  String dataSourceName) throws DFException
    {
        definitionHelper.setTableLogOnInfo(tableName,
                                           databaseName,
                                           userId,
                                           password,
                                           dataSourceName);
    }

    /**
     * Appends one entry per parameter field of rd to pvis, in field order, so repeated calls build
     * one combined list.
     */
    private static void collectParameters(ReportDocument rd, boolean isFinal, ArrayList<ParameterValueInfo> pvis)
        throws ParameterException
    {
        final IParameterManager parameterManager = rd.getDataSourceManager().getParameterManager();

        // Get the parameter fields
        ArrayList<ParameterFieldDefinition> parameterFields = new ArrayList<ParameterFieldDefinition>();
        // isFinal selects the field source: the parameter manager's field list, or the field
        // manager's fields fetched by id.
        if (isFinal)
        {
            // Take the parameter fields known to the parameter manager
            parameterFields.addAll(parameterManager.getParameterFields());
        }
        else
        {
            // Take every parameter field of the report definition's field manager
            final IFieldManager fieldManager = rd.getReportDefinition().getFieldManager();
            // Ids run from 0 to the count minus 1; with a count of 3, ids 0, 1 and 2 are fetched.
            for (int i = 0, nParams = fieldManager.getParameterFieldCount(); i < nParams; ++i)
            {
                ParameterFieldDefinition pf = fieldManager.getParameterFieldById(i);
                parameterFields.add(pf);
            }
        }

        // Build our return info with the current values, keeping the order of the parameter fields
        for (int i = 0, size = parameterFields.size(); i < size; i++)
        {
            String parameterName = parameterFields.get(i).getName();
            // In both branches the values come from the parameter manager, looked up by the
            // field's name.
            List valuesList = parameterManager.getParameterValues(parameterName);
            // The main report is tagged with an empty name, which setParameterValues reads as the
            // main report.
            pvis.add(new ParameterValueInfo(parameterName, rd.isMainReport() ? "" : rd.getReportName(), valuesList));
        }
    }

    /**
     * Returns a list of parameterValueInfos
     * 
     * @param includeNonUsedParameters if true the parameter fields are taken from the parameter manager, otherwise
     *            from the field manager of the report definition.
     * @param includedLinkedSubparameters if false, linked subreport parameters will not be included (so, getting them
     *            and setting them again isn't an issue)
     */
    public List<ParameterValueInfo> getParameterValueInfos(boolean includeNonUsedParameters,
                                                           boolean includedLinkedSubparameters)
        throws ParameterException
    {
        ArrayList<ParameterValueInfo> parameterValueInfos = new ArrayList<ParameterValueInfo>();
        // includeNonUsedParameters is passed as isFinal to every collectParameters call, so the
        // main report and its subreports use the same field source. The main report's entries come
        // first, then each subreport's in the order ReportHelper returns them.
        collectParameters(reportDocument, includeNonUsedParameters, parameterValueInfos);
        for (SubreportObject sro : ReportHelper.getSubreportObjects(reportDocument.getReportDefinition()))
        {
            // Linked subreports are skipped only when the caller opts out; unlinked ones are
            // always included.
            if (sro.isLinked() && !includedLinkedSubparameters)
            {
                // The user doesn't want to take linked subreports into account
                continue;
            }
            ReportDocument subDocument;
            subDocument = sro.getSubreportDocument();
            // Each subreport adds its own entries, tagged with its report name.
            collectParameters(subDocument, includeNonUsedParameters, parameterValueInfos);
        }
        return parameterValueInfos;
    }

    /**
     * Searches the main document's sub-documents, comparing names without regard to case, and
     * returns the first match or null.
     */
    private ReportDocument findReport(String reportName)
    {
        for (Document document : reportDocument.getSubDocuments())
        {
            final ReportDocument subDocument = (ReportDocument)document;
            if (reportName.equalsIgnoreCase(subDocument.getReportName()))
            {
                return subDocument;
            }
        }

        return null;
    }

    /**
     * @param parameterValuesToSet The parameters to be set (as returned by getParameterValueInfos)
     */
    public void setParameterValues(List parameterValuesToSet) throws ParameterException
    {
        // Reassigned for every entry, since entries may target different documents in any order.
        ReportDocument reportDocForValues = null;

        for (int i = 0; i < parameterValuesToSet.size(); i++)
        {
            final ParameterValueInfo parameterValueInfo = (ParameterValueInfo)parameterValuesToSet.get(i);

            final String reportName = parameterValueInfo.getReportName();
            // An empty report name routes to the main report; any other name is looked up among
            // the sub-documents without regard to case.
            if (reportName.equals(""))
            {
                reportDocForValues = reportDocument; // main report
            }
            else
            {
                reportDocForValues = findReport(reportName); // subreport
            }

            // An unresolved subreport is logged and stops processing with an
            // IllegalArgumentException. Commands for entries before it have already been added.
            if (reportDocForValues == null)
            {
                _logger.error("Subreport '" + parameterValueInfo.getReportName() + "' not found!");
                String[] parms = { reportName };
                throw new IllegalArgumentException("SubreportNotFound" + ":" + parms[0]);
            }

            Command command;
            // Each entry becomes its own command, built from the parameter name and its value
            // list.
            command = ModifyParameterCurrentValueCommand.create(reportDocForValues,
                                                                       parameterValueInfo.getParamName(),
                                                                       parameterValueInfo.getCurrentValues());
            // The change goes through the target document's addCommand rather than through the
            // parameter manager directly.
            reportDocForValues.addCommand(command);

            // The guard avoids building the debug message when debug logging is off.
            if (_logger.isDebugEnabled())
            {
                _logger.debug("Successfully set current value(s) for parameter '" + parameterValueInfo.getParamName()
                             + "'");
            }
        }
    }
}
