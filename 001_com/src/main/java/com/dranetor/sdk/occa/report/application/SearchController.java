/*
 * Answers search queries on a report's data. createCursor builds a search cursor from the rowset
 * controller's fetch state, and getTriggeredAlerts asks for the triggered alerts and turns the
 * reply into an Alerts list. The rowset controller must be supplied through setRowsetController
 * before createCursor is used. Events dispatched to this controller are ignored.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IRowsetMetaData;
import com.dranetor.sdk.occa.report.data.ISpecialField;
import com.dranetor.sdk.occa.report.data.SpecialField;
import com.dranetor.sdk.occa.report.data.SpecialFieldType;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.util.EventObject;
import java.util.Iterator;

public class SearchController extends ReportController {

    SearchController() {
      this.rowsetController = null;
   }

	/**
	 * A null path is replaced by an empty GroupPath, and the fetch uses the rowset controller's
	 * batch size. Both methods check default rights first, and metaData must not be null.
	 */
	public SearchResultCursor createCursor(IGroupPath path, IRowsetMetaData metaData, IFilter filter, boolean flag) throws ReportSDKException {
        checkDefaultRights();
		if (metaData == null) {
			throw new IllegalArgumentException();
		} else {
			Fields dataFields = metaData.getDataFields();
			// the group path and record key of each row are fetched along with the requested fields
			ISpecialField groupPathField = new SpecialField();
			groupPathField.setSpecialType(SpecialFieldType.recordGroupPath);
			dataFields.add(groupPathField);
			ISpecialField recordKeyField = new SpecialField();
			recordKeyField.setSpecialType(SpecialFieldType.recordKey);
			dataFields.add(recordKeyField);
			if (path == null) {
				path = new GroupPath();
			}

			return this.rowsetController.createFetchState(path, filter, dataFields, this.rowsetController.getRowsetBatchSize(), flag).createCursor();
		}
	}

	@Override
	void dispatchEvent(ControllerEventType changeType, EventObject event) throws ReportSDKException {
	}

	/**
	 * Uses instance number 1.
	 */
	public Alerts getTriggeredAlerts() throws ReportSDKException {
		return this.getTriggeredAlerts(1);
	}

	public Alerts getTriggeredAlerts(int instanceNumber) throws ReportSDKException {
        checkDefaultRights();
		PropertyBag request = new PropertyBag();
		request.putIntValue("AlertInstanceN", instanceNumber);
		request.putBooleanValue("AlertIncludeSubreports", true);
		// Each property ID in the reply is taken as an alert name, and its value as that alert's
		// triggered messages. A null reply yields null rather than an empty list.
		PropertyBag result = (PropertyBag)this.sendRequest(273, 0, request).getResultObj();
		if (result  ==null) {
			return null;
		} else {
			Alerts alerts = new Alerts();
			Iterator ids = result.getPropertyIDs().iterator();

			while (ids.hasNext()) {
				Alert alert = new Alert();
				String name = (String)ids.next();
				alert.setName(name);
				alert.internalSetTriggeredMessages((Strings)result.get(name));
				alerts.add(alert);
			}

			return alerts;
		}
	}

	void setRowsetController(RowsetController controller) {
		this.rowsetController = controller;
	}

	private RowsetController rowsetController = null;
}
