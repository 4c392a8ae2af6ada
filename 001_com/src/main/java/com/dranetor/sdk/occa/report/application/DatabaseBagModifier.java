package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Passes a property bag on to the database controller.
 */
class DatabaseBagModifier extends PropertyBagAction 
{

    @Override
    void validate( PropertyBag bag ) throws ReportSDKException 
    {

        /* Nothing to do without a database controller */
        if ( controller == null ||   
             controller instanceof DatabaseController == false ) 
        {

            // Returning quietly means the bag goes unchecked whenever no database controller is
            // attached.
            return ;
        }

        ( ( DatabaseController ) controller ).validateBag( bag ) ;

    }


}
