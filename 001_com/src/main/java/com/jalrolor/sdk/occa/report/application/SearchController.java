/*
 * Creates search cursors over report rows and fetches triggered alerts, and both calls first pass
 * checkSaveRights. createCursor adds group-path and record-key special fields to the requested
 * data fields and substitutes an empty group path when none is given. It then asks the
 * RowsetController set through setRowsetController to build a search with that controller's batch
 * size.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.Alerts;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.IRowsetMetaData;
import com.jalrolor.sdk.occa.report.data.ISpecialField;
import com.jalrolor.sdk.occa.report.data.SpecialField;
import com.jalrolor.sdk.occa.report.data.SpecialFieldType;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.EventObject;

public class SearchController extends ActionController {

    /**
     * Must be set through setRowsetController before createCursor, which dereferences it.
     */
    private RowsetController rowsetController = null;

    SearchController() {
    }

    void setRowsetController(RowsetController rowsetController) {
        this.rowsetController = rowsetController;
    }

    @Override
    void fireEvent(MappingEventType type, EventObject obj) throws ReportSDKException {
    }

    public SearchResultCursor createCursor(IGroupPath groupPath, IRowsetMetaData metaData, IFilter filter, boolean scrollable) throws ReportSDKException {
        checkSaveRights();
        if (metaData == null) {
            throw new IllegalArgumentException();
        }
        // The two special fields are appended after the caller's own fields in the Fields object
        // returned by getDataFields.
        Fields dataFields = metaData.getDataFields();
        ISpecialField specialGroupPathField = new SpecialField();
        specialGroupPathField.setSpecialType(SpecialFieldType.recordGroupPath);
        dataFields.add(specialGroupPathField);
        ISpecialField specialKeyField = new SpecialField();
        specialKeyField.setSpecialType(SpecialFieldType.recordKey);
        dataFields.add(specialKeyField);
        IGroupPath filteredGroupPath = groupPath;
        // A null group path becomes a new GroupPath, so createSearch always receives one.
        if (filteredGroupPath == null) {
            filteredGroupPath = new GroupPath();
        }
        return this.rowsetController.createSearch(filteredGroupPath, filter, dataFields, this.rowsetController.getRowsetBatchSize(), scrollable).createCursor();
    }

    public Alerts getTriggeredAlerts() throws ReportSDKException {
        checkSaveRights();
        // A null result object is returned as null; any other result is cast to Alerts.
        IXMLSerializable obj = sendRequest(273, 0, null).getResultObj();
        if (obj == null) {
            return null;
        }
        return (Alerts) obj;
    }
}
