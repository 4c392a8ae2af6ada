/*
 * Edits the alert list of a data definition through its DataDefController. Public operations check
 * the caller's rights and validate names, conditions and indexes. They then record a request
 * object with the controller instead of changing the list themselves. The package-level helpers
 * addAlertAt, insertAlertAt, updateAlertAt and removeAlertAt change the list directly.
 * getTriggeredMessages instead sends a request and reads back the messages of one alert.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.lib.IAlertController;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKAlertException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.util.Locale;

public class AlertController implements IAlertController
{
	private DataDefController dataDefController = null;
	private Locale locale = null;

	/**
	 * The locale for error messages is taken from the controller once, at construction.
	 */
	AlertController(DataDefController pDataDefController)
	{
		this.dataDefController = pDataDefController;
		this.locale = this.dataDefController.getLocale();
	}

	/**
	 * Rejects an empty name, an existing name or an empty condition before recording an add
	 * request built with position -1; the returned value is the position the request reports.
	 */
	public int add(IAlert alert) throws ReportSDKException
	{
		this.dataDefController.checkDesignRights();
		if (indexOfAlertName(alert.getName()) >= 0)
		{
			ReportSDKAlertException.throwReportSDKAlertException(-2147213253, SDKResourceManager.getString("Error_AlertExists",
					this.locale));
		}

		validateAlertCondition(alert);

		AlertRequestHandler req = new AlertRequestHandler();
		req.setController(this.dataDefController);
		req.restoreObject(-1, alert);

		this.dataDefController.recordAction(req, false);
		return req.getPosition();
	}

	/**
	 * Inserts the result of alert.clone(true) rather than the argument itself.
	 */
	int addAlertAt(int index, IAlert alert)
	{
		if (alert == null) {
			throw new IllegalArgumentException();
		}
		IAlert alert2 = (IAlert) alert.clone(true);

		return insertAlertAt(this.dataDefController.dataDefinition.getAlerts(), index, alert2);
	}

	/**
	 * An out-of-range index appends: with 3 alerts, an index of -1 or 7 becomes 3. The index
	 * actually used is returned.
	 */
	int insertAlertAt(Alerts alerts, int index, IAlert alert)
	{
		int count = alerts.size();

		if ((index < 0) || (index > count))
		{
			index = count;
		}

		alerts.add(index, alert);
		return index;
	}

	/**
	 * No bounds check is made here; callers supply the index.
	 */
	void removeAlertAt(int index)
	{
		this.dataDefController.dataDefinition.getAlerts().remove(index);
	}

	/**
	 * Asks for the messages of one instance of a single alert, without subreports. The result bag
	 * maps alert names to message lists, so the answer is looked up by this alert's name. It is
	 * null when no bag comes back.
	 */
	public Strings getTriggeredMessages(IAlert alert, int instanceNumber) throws ReportSDKException
	{
		this.dataDefController.checkDefaultRights();
		PropertyBag requestProps = new PropertyBag();
		requestProps.putIntValue("AlertInstanceN", instanceNumber);
		Strings alertNames = new Strings();
		alertNames.add(alert.getName());
		requestProps.put("AlertNames", alertNames);
		requestProps.putBooleanValue("AlertIncludeSubreports", false);

		PropertyBag resultBag = (PropertyBag) this.dataDefController.sendRequest(273, 0, requestProps).getResultObj();

		if (resultBag == null) {
			return null;
		}
		return (Strings) resultBag.get(alert.getName());
	}

	void validateAlertCondition(IAlert alert) throws ReportSDKException
	{
		String alertCondition = alert.getAlertConditionFormula().getText();
		if ((alertCondition == null) || (alertCondition.length() == 0))
		{
			ReportSDKAlertException.throwReportSDKAlertException(-2147213255, SDKResourceManager.getString(
					"Error_InvalidAlertCondition", this.locale));
		}
	}

	/**
	 * Matches the alert object with findIndexOf, unlike add, which searches by name; a missing
	 * alert throws instead of yielding -1.
	 */
	int indexOfAlert(IAlert alert) throws ReportSDKException
	{
		if (alert == null)
		{
			throw new NullPointerException();
		}
		int rc = this.dataDefController.getDataDefinition().getAlerts().findIndexOf(alert);

		if (rc < 0)
		{
			ReportSDKAlertException.throwReportSDKAlertException(-2147213254, SDKResourceManager.getString("Error_AlertNotFound",
					this.locale));
		}
		return rc;
	}

	/**
	 * A null or empty name throws; with no alert list at all the result is -1, which callers treat
	 * as not present.
	 */
	private int indexOfAlertName(String alertName) throws ReportSDKException
	{
		Alerts alerts = this.dataDefController.dataDefinition.getAlerts();
		int index = -1;

		if ((alertName == null) || (alertName.length() == 0))
		{
			ReportSDKException.throwReportSDKException(-2147213255, SDKResourceManager.getString("Error_EmptyAlertName",
					this.locale));
		}

		if (alerts != null)
			index = alerts.find(alertName);
		return index;
	}

	IAlert getAlertAt(int index)
	{
		return this.dataDefController.dataDefinition.getAlerts().get(index);
	}

	/**
	 * After the range check, an alert whose hasContent(current) is true records nothing. Otherwise
	 * the condition is validated and a property request for that index is recorded.
	 */
	public void modify(int index, IAlert alert) throws ReportSDKException
	{
		this.dataDefController.checkDesignRights();
		Alerts alerts = this.dataDefController.dataDefinition.getAlerts();
		if ((index < 0) || (index >= alerts.size()))
		{
			throw new IllegalArgumentException();
		}
		IAlert alert0 = getAlertAt(index);

		if (alert0 == null)
		{
			throw new NullPointerException();
		}
		if (alert.hasContent(alert0)) {
			return;
		}
		validateAlertCondition(alert);

		AlertProperty req = new AlertProperty();
		req.setController(this.dataDefController);
		req.initialize(index, alert);
		this.dataDefController.recordAction(req, false);
	}

	/**
	 * Rights are checked here and again inside modify(int, IAlert).
	 */
	public void modify(IAlert oldAlert, IAlert alert) throws ReportSDKException
	{
		this.dataDefController.checkDesignRights();

		int index = indexOfAlert(oldAlert);
		modify(index, alert);
	}

	/**
	 * Copies the new alert into the stored instance with copyTo, keeping the same object in the
	 * list; a null newAlert leaves it unchanged after the range check.
	 */
	void updateAlertAt(int index, IAlert newAlert) throws ReportSDKException
	{
		Alerts alerts = this.dataDefController.dataDefinition.getAlerts();
		if ((index < 0) || (index >= alerts.size())) {
			throw new IllegalArgumentException();
		}
		IAlert currAlert = alerts.get(index);

		if (newAlert != null)
			newAlert.copyTo(currAlert, true);
	}

	/**
	 * Range-checks the index before building the remove request.
	 */
	public void remove(int index) throws ReportSDKException
	{
		this.dataDefController.checkDesignRights();
		Alerts alerts = this.dataDefController.dataDefinition.getAlerts();

		if ((index < 0) || (index >= alerts.size())) {
			throw new IllegalArgumentException();
		}
		removeAlertCommand(index);
	}

	public void remove(IAlert oldAlert) throws ReportSDKException
	{
		this.dataDefController.checkDesignRights();
		int index = indexOfAlert(oldAlert);
		remove(index);
	}

	/**
	 * Records a default request reloaded for that index instead of removing the alert from the
	 * list directly.
	 */
	void removeAlertCommand(int index) throws ReportSDKException
	{
		IAlert alert0 = getAlertAt(index);
		if (alert0 == null) {
			throw new IllegalArgumentException();
		}
		AlertRequestDefault req = new AlertRequestDefault();
		req.setController(this.dataDefController);
		req.reloadObject(index);
		this.dataDefController.recordAction(req, false);
	}
}
