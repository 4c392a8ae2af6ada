package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            GroupFilterAction

class PlainRequestHandler extends GroupFilterAction
{

    /**
     * Puts this handler in remove mode: "do" removes the filter item.
     */
    PlainRequestHandler()
    {
        addMode = false;
    }
}
