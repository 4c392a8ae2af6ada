package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            GroupFilterAction

class PlainRequestHandler extends GroupFilterAction
{

    /**
     * Turns off preferCurrent for this handler.
     */
    PlainRequestHandler()
    {
        preferCurrent = false;
    }
}
