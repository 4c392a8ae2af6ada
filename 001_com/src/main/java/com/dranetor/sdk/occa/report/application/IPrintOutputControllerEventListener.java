package com.dranetor.sdk.occa.report.application;

import java.util.EventListener;

/**
 * Interface IPrintOutputControllerEventListener
 *
 */
interface IPrintOutputControllerEventListener
    extends EventListener
{

    /**
     * PrintOutputController's OnChanged event.
     *
     * @param printOutputEvent PrintOutputEvent 
     */
    public void onChanged(PrintOutputEvent printOutputEvent);

    /**
     * PrintOutputController's OnChanging event.
     *
     * @param printOutputEvent PrintOutputEvent 
     */
    public void onChanging(PrintOutputEvent printOutputEvent);
}
