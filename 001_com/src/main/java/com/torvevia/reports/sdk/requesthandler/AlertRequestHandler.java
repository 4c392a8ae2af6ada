/*
 * Turns add, remove and modify requests for report alerts into report-definition commands run on
 * the current document through the inherited executeCommand. Each handler casts the request's
 * object to IAlert. createPropertyBag returns an empty bag whatever its arguments.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.AddReportAlertCommand;
import com.dranetor.reports.reportdefinition.ChangeReportAlertPropertiesCommand;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.RemoveReportAlertCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.Strings;

public class AlertRequestHandler extends BaseRequestHandler
{
	public static AlertRequestHandler create(ReportDocument doc)
	{
		return new AlertRequestHandler(doc);
	}
	
	private AlertRequestHandler(ReportDocument doc)
	{
		super(doc);
	}
	
	/**
	 * Passes the formula texts rather than the formula objects, so the alert's message and
	 * condition formulas must both be non-null.
	 */
	public void addAlert(AddObjectRequest request) throws CrystalException
	{
		IAlert alert = (IAlert)request.getReqObject();

		executeCommand(AddReportAlertCommand
			.createWithFormulaText(currentDocument, alert.getName(), alert.isEnable(), alert.getMessage(), 
				alert.getAlertMessageFormula().getText(), alert.getAlertConditionFormula().getText()));
	}
	
	/**
	 * The alert is identified by name alone; its other properties are not used.
	 */
	public void removeAlert(RemoveObjectRequest request) throws CrystalException
	{
		IAlert alert = (IAlert)request.getReqObject();	
		executeCommand(RemoveReportAlertCommand.create(currentDocument,alert.getName()));
	}
	
	/**
	 * request.getObjectName() selects the alert to change, and alert.getName() is passed
	 * separately, so the two may differ. Both formulas are cast to FormulaFieldDefinitionBase, so
	 * any other IAlert formula implementation ends in a ClassCastException.
	 */
	public void modifyAlert(ModifyObjectRequest request) throws CrystalException
	{
		IAlert alert = (IAlert)request.getReqObject();	
		executeCommand(ChangeReportAlertPropertiesCommand.create(currentDocument,
				request.getObjectName(), 
				alert.getName(), 
				alert.getMessage(), 
				new FormulaDescription((FormulaFieldDefinitionBase)alert.getAlertMessageFormula()),
				new FormulaDescription((FormulaFieldDefinitionBase)alert.getAlertConditionFormula()),
				alert.isEnable()));
	}
	
	/**
	 * None of the three arguments is read; a new empty bag is returned on every call.
	 */
	public PropertyBag createPropertyBag(Strings bookmarks, int kind, boolean writeContenst) 
		throws CrystalException 
	{
		return new PropertyBag();
	}

}
