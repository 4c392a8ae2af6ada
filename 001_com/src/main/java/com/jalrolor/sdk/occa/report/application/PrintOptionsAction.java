package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**This class keeps track of dirty state when print options of the report definition are modified.
 *
 */
class PrintOptionsAction extends ControllerAction {


	//Call default constructor of base class
	PrintOptionsAction() {
        super();
		// Modifies print options. The type code comes from the base class.
		requestId = RequestID.modifyPrintOptions;


	}

	/**
	 * Sets the argument data bag back to the associated controller.
	 * @param bag A bag of properties holding the state to be applied to the controller.
     */
    @Override
    void applyState(PropertyBag bag) throws ReportSDKException {


        // A null controller also fails this instanceof check.
        if(!(controller instanceof PrintOutputController))
        {
            ReportSDKException.throwReportSDKException(-2147215357,"Programming Error.");
        }

        ((PrintOutputController)controller).applyPrintOptions(bag);

	}

    /**
     * Executes the state change for undo/redo of print options change.
     */
    @Override
    void executeState(boolean bUndo) throws ReportSDKException
    {

        // Undo replays the original bag, and redo replays the modified bag.
        PropertyBag in = bUndo ? originalBag : modifiedBag;

        // The applied state is the server's result object for this direction, not the bag chosen
        // above.
        PropertyBag out = (PropertyBag)(executeRequest(bUndo).getResultObj());

        // notifyChanging and notifyChanged bracket the apply with the same type and bag, so listeners see
        // a matching pair.
        transaction.notifyChanging(type , -1 , in );

        applyState(out);

        transaction.notifyChanged(type , -1 , in );

    }


}
