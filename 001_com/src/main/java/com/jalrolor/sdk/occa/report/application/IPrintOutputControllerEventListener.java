/*
 * Receives print output changes before and after they happen, as PrintOutputEvent.
 */
package com.jalrolor.sdk.occa.report.application;

import java.util.EventListener;

interface IPrintOutputControllerEventListener  extends EventListener
{
	void onChanged(PrintOutputEvent e);
	void onChanging(PrintOutputEvent e);
}
