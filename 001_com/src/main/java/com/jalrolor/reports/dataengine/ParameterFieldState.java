/*
 * Holds parameter state for one report document: a list of pending parameter fields plus a
 * separate pending flag, both changed by package-level calls. Value lookups resolve the parameter
 * by name, find the data engine context for the document or, for a non-root document, for its main
 * report, and read the values held in that context's state. The pending list is copied on both set
 * and get.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.IParameterManager;
import com.jalrolor.reports.reportdefinition.ParameterException;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.List;

class ParameterFieldState implements IParameterManager
{
    private ReportDocument reportDocument = null;
    private ArrayList pendingParameters = new ArrayList();
    /**
     * Only clearParameters resets this flag together with the list; setParameters and
     * removeParameter leave it unchanged.
     */
    private boolean pending = false;

    public ParameterFieldState(ReportDocument reportDocument)
    {
        this.reportDocument = reportDocument;
    }

    public List getParameterValues(String parameterName) throws ParameterException {
        ParameterFieldDefinition parameter = this.reportDocument.getReportDefinition().getFieldManager().findParameterField(parameterName);
        if (parameter == null) {
            // An unknown parameter name raises ParameterException carrying that name.
            throw new ParameterException(DataEngineResources.getFactory(), "InvalidParameterName", new String[]{parameterName});
        }
        DocumentSessionRegistry viewStates = ((DataSourceManagerImpl)this.reportDocument.getDataSourceManager()).getViewStates();

        DataEngineContext context = viewStates.find(this.reportDocument, true, true);
        // When a non-root document has no context of its own, the main report document's context
        // is used.
        if (context == null && !this.reportDocument.isRoot()) {
            context = viewStates.find(this.reportDocument.getMainReportDocument(), true, true);
        }

        List results = new ArrayList();
        // Having no context gives an empty list rather than an error.
        if (context == null) {
            return results;
        }


        ParameterValues values = context.getState().findEntry(this.reportDocument).findParameterValues(parameter);
        // Only range-valued values produce entries; missing or non-range values give an empty
        // list. A range-valued parameter with zero values gives a single null element, so it
        // differs from the empty result. With two values the list is [v0, v1].
        if (values != null && values.isRangeValued()) {
            int count = values.getValueCount();
            if (count == 0) {
                results.add(null);
            } else {
                for (int i = 0; i < count; i++) {
                    results.add(values.getValueAt(i));
                }
            }
        }
        return results;
    }

    void removeParameter(ParameterFieldDefinition parameter)
    {
        // ArrayList.remove drops only the first equal occurrence.
        this.pendingParameters.remove(parameter);
    }

    /**
     * Returns a flag indicating if there are any pending parameters.  This can be used as a
     * quick test to see if the method <code>getPendingParameters()</code> needs to be called.
     *
     * @return True if there is one or more pending parameter fields.
     */
    public boolean hasParameters()
    {
        return this.pendingParameters.size() > 0;
    }

    /**
     * Returns a list of pending parameter fields.
     *
     * @return A <code>List</code> of pending parameter fields.
     */
    public List getParameters()
    {
        // The clone is shallow: callers get a new list that holds the same parameter objects.
        return (List)this.pendingParameters.clone();
    }

    void setParameters(ArrayList list)
    {
        // A copy is stored, so later changes to the caller's list are not seen here.
        this.pendingParameters = (ArrayList)list.clone();
    }

    void clearParameters()
    {
        this.pendingParameters.clear();
        pending = false;
    }

    void setPending(boolean rPending)
    {
        this.pending = rPending;
    }

    boolean isPending()
    {
        return pending;
    }
}
