/*
 * Sends requests about one connection through a ConnectionManager and unwraps the answers. Each
 * public call builds its bag from newRequest, adds its own arguments, and calls
 * manager.sendCommand with a RequestID. The reply object is then checked by type, and an empty
 * collection of the expected kind stands in for any other reply, so callers never get null back.
 * The two browse calls share browse and differ only in whether a field goes into the request and
 * which result type is expected.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.InternalPropertyBagHelper;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.CatalogItem;
import com.dranetor.sdk.occa.report.data.CatalogItems;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Records;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.IConnectionExplorer;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.util.Locale;

/**
 * Explores the structure of one connection (catalog items, table fields, browse data) through the
 * ConnectionManager that opened or attached it. Every request carries the connection under
 * "Connection".
 */
public class ConnectionExplorer implements IConnectionExplorer
{
    private final IConnection connection;
    private final ConnectionManager manager;

    ConnectionExplorer(IConnection connection, ConnectionManager manager)
    {
        // Both are required at construction, so the other methods use them without checking.
        if (connection == null || manager == null)
            throw new IllegalArgumentException();
        this.connection = connection;
        this.manager = manager;
    }

    public IConnection getConnection()
    {
        return this.connection;
    }

    public Locale getLocale()
    {
        // Read from the manager on each call rather than stored here.
        return this.manager.getLocale();
    }

    private PropertyBag newRequest()
    {
        PropertyBag bag = new PropertyBag();
        // A fresh bag per request, so arguments of one call never leak into the next.
        bag.put(InternalPropertyBagHelper.ConnectionExplorer_Connection, this.connection);
        return bag;
    }

    /**
     * The children of the catalog item at the path (an empty path lists the top level). Each
     * returned item gets this explorer, so its own children load on demand.
     */
    public CatalogItems getCatalogItemChildren(Strings path) throws ReportSDKException
    {
        PropertyBag bag = newRequest();
        // A null path is sent as an empty Strings and so also asks for the top level.
        bag.put(InternalPropertyBagHelper.getCatalogItemChildren_ParentPath, path == null ? new Strings() : path);
        ResultInfo result = this.manager.sendCommand(RequestID._getCatalogItemChildren, bag);
        // Any other reply gives an empty CatalogItems, and the loop below then has nothing to set.
        CatalogItems items = result.getResultObj() instanceof CatalogItems ? (CatalogItems) result.getResultObj() : new CatalogItems();
        for (CatalogItem item : items)
            item.setConnectionExplorer(this);
        return items;
    }

    public Fields<IField> getTableFields(ITable table) throws ReportSDKException
    {
        if (table == null)
            throw new IllegalArgumentException();
        PropertyBag bag = newRequest();
        bag.put(InternalPropertyBagHelper.GetTableFields_Table, table);
        ResultInfo result = this.manager.sendCommand(RequestID._getTableFields, bag);
        Object reply = result.getResultObj();
        // The fields may arrive on their own or wrapped in a bag under GetTableFields_Fields; both
        // forms are accepted.
        if (reply instanceof PropertyBag)
            reply = ((PropertyBag) reply).get(InternalPropertyBagHelper.GetTableFields_Fields);
        // Unchecked cast: only the Fields type is tested, not the element type.
        return reply instanceof Fields ? (Fields<IField>) reply : new Fields<IField>();
    }

    public Records browseTableValues(ITable table, int maxRecords) throws ReportSDKException
    {
        Object data = browse(table, null, maxRecords);
        return data instanceof Records ? (Records) data : new Records();
    }

    public Values browseFieldValues(ITable table, IField field, int maxValues) throws ReportSDKException
    {
        // The field is checked here and the table inside browse, so either null argument ends in
        // IllegalArgumentException before any request is sent.
        if (field == null)
            throw new IllegalArgumentException();
        Object data = browse(table, field, maxValues);
        return data instanceof Values ? (Values) data : new Values();
    }

    /**
     * One browse data request: the table, the field when one is given, and the most records to
     * return; the answer's "Data" is handed back.
     */
    private Object browse(ITable table, IField field, int max) throws ReportSDKException
    {
        if (table == null)
            throw new IllegalArgumentException();
        PropertyBag bag = newRequest();
        bag.put(InternalPropertyBagHelper.BrowseData_Table, table);
        if (field != null)
            bag.put(InternalPropertyBagHelper.BrowseData_Field, field);
        // The limit goes to the server unchanged; no bound is applied on this side.
        bag.putIntValue(InternalPropertyBagHelper.BrowseData_RecordNumber, max);
        ResultInfo result = this.manager.sendCommand(RequestID._fetchBrowseDataRequest, bag);
        Object reply = result.getResultObj();
        // Unwraps the reply the way getTableFields does: a bag yields its BrowseData_Data entry,
        // and any other reply is returned as it is for the caller's type test.
        return reply instanceof PropertyBag ? ((PropertyBag) reply).get(InternalPropertyBagHelper.BrowseData_Data) : reply;
    }
}
