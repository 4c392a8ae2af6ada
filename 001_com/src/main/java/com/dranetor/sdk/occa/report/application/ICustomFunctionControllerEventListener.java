package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.EventListener;

/**
 * Interface ICustomFunctionControllerEventListener
 *
 */
interface ICustomFunctionControllerEventListener
    extends EventListener
{

    /**
     * CustomFunctionController's OnChanged event.
     *
     * @param customFunctionEvent CustomFunctionEvent 
     */
    public void onChanged(CustomFunctionEvent customFunctionEvent) throws ReportSDKException;

    /**
     * CustomFunctionController's OnChanging event.
     *
     * @param customFunctionEvent CustomFunctionEvent 
     */
    public void onChanging(CustomFunctionEvent customFunctionEvent);

    /**
     * CustomFunctionController's OnAdded event.
     *
     * @param customFunctionEvent CustomFunctionEvent 
     */
    public void onAdded(CustomFunctionEvent customFunctionEvent);

    /**
     * CustomFunctionController's OnAdding event.
     *
     * @param customFunctionEvent CustomFunctionEvent 
     */
    public void onAdding(CustomFunctionEvent customFunctionEvent);

    /**
     * CustomFunctionController's OnRemoved event.
     *
     * @param customFunctionEvent CustomFunctionEvent 
     */
    public void onRemoved(CustomFunctionEvent customFunctionEvent);

    /**
     * CustomFunctionController's onRemoving event.
     *
     * @param customFunctionEvent CustomFunctionEvent 
     */
    public void onRemoving(CustomFunctionEvent customFunctionEvent);

}
