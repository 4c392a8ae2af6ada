package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMRunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;

/**
 *
 * <p><b>Description: </b> Class that represents the RunningTotalField Definition and its properties</p>
 */

class RCMRunningTotalField extends AbstractSummaryFieldDefinitionModel
    implements IRCMRunningTotalFieldDefinition {

    /**
     * All behaviour comes from AbstractSummaryFieldDefinitionModel; instances are built by
     * RCMFormattedBase.createFieldDefinition.
     */
    RCMRunningTotalField(RunningTotalFieldDefinition runningTotal) {
        super(runningTotal);
    }

}
