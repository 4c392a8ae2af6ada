package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.EventListener;

/**
 * Package-private before-and-after callbacks for custom function additions, removals and changes.
 */
interface ICustomFunctionControllerEventListener  extends EventListener
{
	
	/**
	 * Of these callbacks, only onChanged may throw ReportSDKException.
	 */
	void onChanged (CustomFunctionEvent e) throws ReportSDKException;
	/**
	* The event notifies when a custom function is about to be changed.
	* @see CustomFunctionEvent
	*/
	void onChanging (CustomFunctionEvent e);
	/**
	* The event occurs when a custom function has been added.
	* @see CustomFunctionEvent
	*/
	void onAdded (CustomFunctionEvent e);
	/**
	* The event occurs before a custom function is added.
	* @see CustomFunctionEvent
	*/
	void onAdding (CustomFunctionEvent e);
	/**
	* The event occurs when a custom function has been removed.
	* @see CustomFunctionEvent
	*/
	void onRemoved (CustomFunctionEvent e);
	/**
	* The event occurs before a custom function is removed.
	* @see CustomFunctionEvent
	*/
	void onRemoving (CustomFunctionEvent e);
}
