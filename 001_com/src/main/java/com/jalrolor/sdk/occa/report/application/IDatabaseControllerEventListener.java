/*
 * Receives database mapping events as MappingEvent: before and after callbacks for add, remove,
 * change and data source change, plus alias changes. onAdded, onRemoved and onDataSourceChanging
 * are the only ones that cannot throw.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.EventListener;

interface IDatabaseControllerEventListener  extends EventListener
{
	void onAdded(MappingEvent e);
	void onAdding(MappingEvent e) throws ReportSDKException;
	void onAliasChanged(MappingEvent e) throws ReportSDKException;
	void onChanged(MappingEvent e) throws ReportSDKException;
	void onChanging(MappingEvent e) throws ReportSDKException;
	void onDataSourceChanged(MappingEvent e) throws ReportSDKException;
	void onRemoved(MappingEvent e);
	void onRemoving(MappingEvent e) throws ReportSDKException;
	void onDataSourceChanging(MappingEvent e);
}
