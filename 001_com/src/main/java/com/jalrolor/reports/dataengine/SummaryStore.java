/*
 * Parameter manager for one report document. It keeps its own copy of the parameter field
 * definitions and a dirty flag, and getParameterValues reads current values from the document's
 * session state. setParameterFields and getParameters both clone the list, so callers never hold
 * the internal one. clearParameterFields also clears the dirty flag.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.IParameterManager;
import com.jalrolor.reports.reportdefinition.ParameterException;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.List;

class SummaryStore implements IParameterManager
{
    
    private ReportDocument reportDocument = null;

    
    private ArrayList parameterFields = new ArrayList();

private boolean dirty = false; 

    


    public SummaryStore(ReportDocument reportDocument)
    {
	this.reportDocument = reportDocument;
    }

    



    /**
     * An unknown name throws ParameterException. The result is empty when there is no session for
     * the document, or for the main report of a subreport. It is also empty when no current values
     * are set. Current values with a count of 0 give a list holding a single null, which differs
     * from that empty list. Three values give a three-element list in order.
     */
    @Override
    public List getParameterValues(String parameterName) throws ParameterException
    {
	ParameterFieldDefinition pf =
	    this.reportDocument.getReportDefinition().getFieldManager().findParameterField(parameterName);

	if(pf == null)
	{
        throw new ParameterException(DataEngineResources.getFactory(), "InvalidParameterName", new String[] {parameterName});  
	}

	DocumentSessionRegistry dsr =
	    ((DataSourceManagerImpl)this.reportDocument.getDataSourceManager()).getViewStates();

	
	DocumentSession stateData = dsr.findSession(this.reportDocument, true, true);

	if((stateData == null) && (this.reportDocument.isRoot() == false))
	{
	    // Fall back to the main report's session for a subreport.
	    stateData = dsr.findSession(this.reportDocument.getMainReportDocument(), true, true);
	}

	List values = new ArrayList();

	if(stateData == null)
	{
	    return values;
	}

	ParameterValues nextValues =
	    stateData.getStateData().getReportState(this.reportDocument).getParameterValues(pf);

	if(nextValues != null)
	{
	    if(nextValues.hasCurrentValues() == true)
	    {
		

		
		
		int nCountValues = nextValues.getValueCount();

		
		
		
		
		
		if(nCountValues == 0)
		{
		    values.add(null);
		}
		else
		{
		    
		    for(int i=0; i<nCountValues; ++i)
		    {
			values.add(nextValues.getValue(i));
		    }
		}
	    }
	}

	return values;
    }

    




    /**
     * Removes only the first element equal to the field, and leaves the dirty flag unchanged.
     */
    void removeParameterField(ParameterFieldDefinition field)
    {
	this.parameterFields.remove(field);
    }

    


    @Override
    public boolean hasParameters()
    {
	return this.parameterFields.size() > 0;
    }

    




    @Override
    public List getParameters()
    {
	
	// ArrayList.clone is shallow: the list is new, but the definitions in it are shared.
	return (List) this.parameterFields.clone();
    }

    


    void setParameterFields(ArrayList parameterFields)
    {
	// Same shallow copy, so later changes to the caller's list do not reach this store.
	this.parameterFields = (ArrayList) parameterFields.clone();
    }

    


    void clearParameterFields()
    {
	this.parameterFields.clear();
	
	setDirty(false);
    }

    



    void setDirty(boolean isDirty)
    {
	this.dirty = isDirty;
    }

    



    boolean isDirty()
    {
	
	return this.dirty;
    }
}
