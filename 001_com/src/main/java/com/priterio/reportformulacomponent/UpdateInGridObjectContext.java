package com.priterio.reportformulacomponent;

import com.dranetor.reports.formulas.FormulaTextUpdater;

/**
* peculiar derivative. to be used for updating text within the grid object calls.
*/
public class UpdateInGridObjectContext extends FormulaTextUpdater.FunctionArgumentUpdateContext {
    /**
     * The grid whose fields are resolved by unique name while function arguments are rewritten.
     */
    RFCGridObject gridObject;
    
    /**
     * Keeps the grid so updaters can map argument field names through RFCGridObject.getField.
     */
    public UpdateInGridObjectContext(RFCGridObject gridObject)
    {
        this.gridObject = gridObject;
    }
    public RFCGridObject getGridObject() {return gridObject;}
}
