package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.IParameterManager;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of IParameterManager
 */
class DataParameterManager
            implements IParameterManager {

    /**
     * The document whose parameter fields are managed and whose data sources provide the values.
     */
    private ReportDocument document = null;

    private List<ParameterFieldDefinition> parameterFields = new ArrayList<ParameterFieldDefinition>();

    private boolean dirty = false;

    /**
     * Creates a parameter manager for the given ReportDocument.
     *
     * @param rptDoc
     */
    public DataParameterManager(final ReportDocument rptDoc) {
        this.document = rptDoc;
    }

    /**
     * Retrieve the parameter values from the ReportDocument's associated DataSourceManager.
     */
    public List<CrystalValue> getParameterValues(String paramName)
                throws ParameterException {

        ParameterFieldDefinition pfd =
                    document.getReportDefinition().getFieldManager().findParameterField(paramName);

        if (pfd == null) {
            // the parameterName does not match a defined parameter field...
            // so, we can't return a meaningful result.
            String[] details = new String[] { paramName };
            throw new ParameterException("JRC00000231", "", //$NON-NLS-1$ //$NON-NLS-2$
                        DataEngineResources.getFactory(),
                        "InvalidParameterName", details); //$NON-NLS-1$
        }

        // Falls back to the main document's data source when a subreport has none of its own.
        DataSourceCollection dsMgr =
                    ((DataSourceManager) document.getDataSourceManager()).getDataSources();

        FormattedGridComponent rptDs = dsMgr.find(document);
        if ((rptDs == null) && (!document.isMainReport())) {
            rptDs = dsMgr.find(document.getMainDocument());
        }

        // No data source or no parameter values give an empty list, not an exception; only an
        // unknown name throws.
        if (rptDs == null) {

            // there is no datasource associated with this document
            return new ArrayList<CrystalValue>();
        }

        DataSourceParameters params =
                    rptDs.getDataSource().getViewParameters(document);
        if (params == null) {
            // the report has no parameter values yet.. so we have no values to return
            return new ArrayList<CrystalValue>();
        }

        return params.getParameterCurrentValue(pfd);

    }

    /**
     * Removes a ParameterFieldDefinition from the list of parameter fields.
     */
    void removeParameterField(final ParameterFieldDefinition pfd) {
        this.parameterFields.remove(pfd);
    }

    /**
     * Adds a ParameterFieldDefinition to list of parameter fields.
     */
    void addParameterField(final ParameterFieldDefinition pfd) {
        this.parameterFields.add(pfd);
    }

    /**
     * Is there any parameter field in the list?
     */
    public boolean hasParameterFields() {
        return (this.parameterFields.size() > 0);
    }

    /**
     * Return an unmodifiable view of the list of parameter fields.
     */
    public List<ParameterFieldDefinition> getParameterFields() {
        return Collections.unmodifiableList(this.parameterFields);
    }

    /**
     * Set the list of ParameterFieldDefinitions. The supplied list is copied into this object.
     */
    void setParameterFields(final List<ParameterFieldDefinition> parameterFields) {
        // A copy is taken, so later changes to the caller's list have no effect here.
        this.parameterFields = new ArrayList<ParameterFieldDefinition>(parameterFields);
    }

    /**
     * Clear the list of ParameterFieldDefinitions and reset the dirty flag.
     */
    void clearParameterFields() {
        this.parameterFields.clear();
        this.dirty = false;
    }

    /**
     * Set the dirty flag.
     */
    void setDirty(final boolean b) {
        this.dirty = b;
    }

    /**
     * Is this list dirty
     */
    boolean isDirty() {
        return this.dirty;
    }
}
