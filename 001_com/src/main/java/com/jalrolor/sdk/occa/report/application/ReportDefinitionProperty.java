package com.jalrolor.sdk.occa.report.application;

/**This class keeps track of ReportDefinition property request.
 */
class ReportDefinitionProperty extends GroupEditCommand {

    ReportDefinitionProperty()
    {
        super();
        // Type code 2, and the command modifies rather than adds.
        type = 2;
        isAdd = false;
    }
}
