package com.dranetor.reports.sdk;

/*
* The DataDefController class provides access to the parameter fields and
* data definition information within the ReportDocument.
*/
public class DataDefController
{
    private ParameterFieldController parameterFieldController;	// Provides access to the collection of parameter fields and values that are used for report prompting.
    private IDataDefinition dataDefinition;						// Provides access to the data definition information within the report document.
    
    /**
     * The wrappers are built once here, so later getters return these same instances rather than
     * fresh ones.
     */
    DataDefController(com.dranetor.sdk.occa.report.application.DataDefController dataDefController)
    {
		// Both wrapped controllers are fetched immediately, so the passed controller must already
		// belong to an open report or subreport.
		parameterFieldController = new ParameterFieldController (dataDefController.getParameterFieldController());
		dataDefinition = new DataDefinition (dataDefController.getDataDefinition());
    }
    
	/////////////////////////// * Public Methods *//////////////////////////////
    /**
     * Returns the parameter fieldController instance associated with this report document.
     * Method getParameterFieldController is supported on: report document and subreport.
     * @return <code>ParameterFieldController</code>
     */
    public ParameterFieldController
	getParameterFieldController()
	{
		return parameterFieldController;
	}

   /**
    * Returns an object that provides access to report data definition information.
    * @return <code>IDataDefinition</code>
    */
    public IDataDefinition
	getDataDefinition()
	{
		return dataDefinition;
	}
 }
