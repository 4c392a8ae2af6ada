/*
 * Receives data definition events as DataDefEvent; change, add, remove and move each have a before
 * and after callback, and every before callback plus onChanged may throw.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.EventListener;

interface IDataDefControllerEventListener  extends EventListener
{
   void onChanged(DataDefEvent e) throws ReportSDKException;

   void onChanging(DataDefEvent e) throws ReportSDKException;

   void onAdded(DataDefEvent e);

   void onAdding(DataDefEvent e) throws ReportSDKException;

   void onRemoved(DataDefEvent e);

   void onRemoving(DataDefEvent e) throws ReportSDKException;

   void onMoved(DataDefEvent e);

   void onMoving(DataDefEvent e) throws ReportSDKException;
}
