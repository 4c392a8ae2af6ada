/*
 * Keeps the client's copy of a report's database in step with the server, and tells registered
 * listeners of each change. A public call first checks rights and arguments against the local
 * database. It then either records an action through recordAction, which later calls the package
 * methods under "called back by the actions" to edit tables and joins, or sends a request with
 * sendRequest and updates the local objects itself. Join field links hold field objects of the
 * current tables, and resolveJoinFields re-points them whenever tables or joins change. The
 * database field follows the document set by setReportDocument and is re-read on refresh or
 * replacement.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Database;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IFieldMappingInfo;
import com.dranetor.sdk.occa.report.data.ITableChangeFeedback;
import com.dranetor.sdk.occa.report.data.IVerifyDatabaseFeedback;
import com.dranetor.sdk.occa.report.data.TableChangeFeedbacks;
import com.dranetor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IDataSet;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.sdk.occa.report.data.IFieldLink;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.CommandTable;
import com.dranetor.sdk.occa.report.data.ICommandTable;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.Procedure;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.IXMLDataSet;
import com.dranetor.sdk.occa.report.data.TableJoins;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.IDatabaseController;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.undomanager.IUndoManager;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;

/**
 * Controller of a report's database: its tables, table joins and connections. Public calls check
 * the user's rights and the arguments, then run a request action through the remote agent; the
 * package methods below them change the local database once the server has agreed and are called
 * back by those actions (TableRequestHandler, TableJoinRequest, TableJoinModifier, ModifyTableAlias,
 * ChangeTableLocation).
 */
public class DatabaseController extends ReportDocumentAction implements IDatabaseController
{
    // characters that may not appear in a table alias
    private static final String invalidAliasChars = ".:{}()@&$#^!*~|%\", \t\r\n-+></\\`";
    /**
     * The value of the "Database DLL" connection attribute, compared ignoring case, that marks a
     * business view connection.
     */
    private static final String businessViewDll = "crdb_businessview.dll";

    /**
     * An empty Database until setReportDocument is called, so the lookups below work on a
     * controller with no document.
     */
    private IDatabase database = new Database();
    private IReportDocument document = null;
    private IEnterprisePlugin enterprisePlugin = null;

    DatabaseController(IReportClientDocument clientDocument)
    {
        super(clientDocument);
    }

    // ---------------------------------------------------------------- public API

    public IDatabase getDatabase()
    {
        return this.database;
    }

    /**
     * The table is added with index -1 (at the end); each given join between the new table and a
     * table already in the report is added after it.
     */
    public void addTable(ITable table, TableJoins joins) throws ReportSDKException
    {
        // Rights are checked before any argument, so a caller without them gets that error even
        // for a null table.
        checkDesignRights();
        if (table == null)
            throw new NullPointerException();
        if (table.getName() == null || table.getName().length() == 0)
            ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_TableHasNoName", getLocale()));
        String alias = table.getAlias();
        // Alias lookup is by the table's own alias, so adding a second copy of a table needs a
        // distinct alias first.
        if (this.database.getTables().findByAlias(alias) >= 0)
            ReportSDKException.throwReportSDKException(-2147213291, alias + " " + SDKResourceManager.getString("Error_TableAlreadyExists", getLocale()));
        if (isBusinessViewTable(table))
            ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_AddBusinessElement", getLocale()));
        if (hasBusinessViewTables())
            ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_MixBVAndOtherDS", getLocale()));
        // All checks come before the action is recorded, so a rejected table leaves the database
        // unchanged.
        if (hasRepositoryLogon(table))
            ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_AddRepositoryObject", getLocale()));

        TableRequestHandler action = new TableRequestHandler();
        action.setController(this);
        // Index -1 asks for the end; insertTable turns any index outside 0..size into an append.
        action.restoreObject(-1, table);
        recordAction(action, true);

        // The joins are handled only after the table is in the database, because addTableJoin
        // validates both ends against the current tables.
        if (joins == null)
            return;
        for (int i = 0; i < joins.size(); i++)
        {
            ITableJoin join = joins.getTableJoin(i);
            String src = join.getSourceTableAlias();
            String tgt = join.getTargetTableAlias();
            if (src == null || tgt == null)
                continue;
            // other is the table at the far end of the join. A join that names the new table on
            // neither end yields null and is skipped. For new table "B", a join "A"->"B" gives "A"
            // and is added only if "A" is already in the report.
            String other = src.equalsIgnoreCase(alias) ? tgt : (tgt.equalsIgnoreCase(alias) ? src : null);
            if (other != null && this.database.getTables().findByAlias(other) >= 0)
                addTableJoin(join);
        }
    }

    /**
     * The joins that touch the table go first, then the table; all of it is one undo step (none while the undo manager
     * is disabled).
     */
    public void removeTable(String alias) throws ReportSDKException
    {
        checkDesignRights();
        // Unknown aliases fail here, before the undo unit is opened.
        int tableIndex = getTableIndex(alias);
        if (isBusinessViewTable(this.database.getTables().getTable(tableIndex)))
            ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_RemoveBusinessElement", getLocale()));

        IUndoManager undoManager = getEnabledUndoManager();
        boolean commit = true;
        if (undoManager != null)
            undoManager.beginUndoUnit(null);
        try
        {
            // Joins are removed first so that no join is left naming a table that no longer
            // exists.
            TableJoins joins = this.database.getTableJoins();
            // back to front, so a removal does not shift joins not visited yet
            for (int i = joins.size() - 1; i >= 0; i--)
            {
                ITableJoin join = joins.getTableJoin(i);
                if (alias.equalsIgnoreCase(join.getSourceTableAlias()) || alias.equalsIgnoreCase(join.getTargetTableAlias()))
                    removeTableJoin(join);
            }
            TableRequestHandler action = new TableRequestHandler();
            action.setController(this);
            action.adding = false;
            // The index is looked up again because the table list is read after the join removals
            // rather than reusing tableIndex.
            action.reloadObject(getTableIndex(alias));
            recordAction(action, true);
        }
        catch (ReportSDKException e)
        {
            // A failure marks the undo unit as not to be committed, and the exception still
            // reaches the caller.
            commit = false;
            throw e;
        }
        finally
        {
            if (undoManager != null)
                undoManager.endUndoUnit(commit);
        }
    }

    /**
     * A join between two tables that already have one (either way round) is merged into it: new
     * field links are added and changed link operators taken over. Else the join is checked and
     * added.
     */
    public void addTableJoin(ITableJoin join) throws ReportSDKException
    {
        checkDesignRights();
        if (hasBusinessViewTables())
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_AddTableLinksToMDReport", getLocale()));
        if (join == null)
            throw new NullPointerException();
        String src = join.getSourceTableAlias();
        String tgt = join.getTargetTableAlias();
        // Both aliases must name tables in the report, else getTableByAlias throws before the
        // business view test.
        ITable srcTable = getTableByAlias(src);
        ITable tgtTable = getTableByAlias(tgt);
        if (isSameBusinessView(srcTable.getConnectionInfo(), tgtTable.getConnectionInfo()))
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_LinkBusinessElementsFromSameBusinessView", getLocale()));

        // A negative result means no join links these two tables yet.
        int existing = this.database.getTableJoins().find(src, tgt, true);
        if (existing < 0)
        {
            validateTableJoin(join);
            TableJoinRequest action = new TableJoinRequest();
            action.setController(this);
            // Index -1 again: insertTableJoin appends and then reports where TableJoins actually
            // put the copy.
            action.restoreObjectAt(-1, join);
            recordAction(action, false);
            return;
        }

        // The stored join is cloned so that merging changes nothing in the database until
        // replaceTableJoin records the change.
        ITableJoin merged = (ITableJoin) this.database.getTableJoins().getTableJoin(existing).clone(true);
        boolean updated = false;
        if (merged.getJoinOperator().value() != join.getJoinOperator().value())
        {
            merged.setJoinOperator(join.getJoinOperator());
            updated = true;
        }
        if (merged.getEnforceJoin().value() != join.getEnforceJoin().value())
        {
            merged.setEnforceJoin(join.getEnforceJoin());
            updated = true;
        }
        FieldLinks newLinks = join.getFieldLinks();
        FieldLinks links = merged.getFieldLinks();
        if (newLinks != null && links != null)
        {
            for (int i = 0; i < newLinks.size(); i++)
            {
                IFieldLink link = newLinks.getFieldLink(i);
                // Links are matched by the names of their two fields. An unknown pair is appended;
                // a known pair with another operator gets the new operator.
                int idx = links.find(link.getFromField().getName(), link.getToField().getName());
                if (idx < 0)
                {
                    links.add(link);
                    updated = true;
                }
                else if (links.getFieldLink(idx).getLinkOperator().value() != link.getLinkOperator().value())
                {
                    links.getFieldLink(idx).setLinkOperator(link.getLinkOperator());
                    updated = true;
                }
            }
        }
        // A join identical to the stored one records no action at all.
        if (updated)
            replaceTableJoin(existing, merged);
    }

    public void removeTableJoin(ITableJoin join) throws ReportSDKException
    {
        checkDesignRights();
        if (hasBusinessViewTables())
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_RemoveTableLinksFromMDReport", getLocale()));
        // The alias test gives the "link not found" error; the identity test below then needs the
        // join itself to be found by indexOf.
        if (this.database.getTableJoins().find(join.getSourceTableAlias(), join.getTargetTableAlias(), true) < 0)
            ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", getLocale()));
        int index = this.database.getTableJoins().indexOf(join);
        if (index < 0)
            throw new IllegalArgumentException();
        TableJoinRequest action = new TableJoinRequest();
        action.setController(this);
        // addMode false turns the same request type used for adding into a removal of the join at
        // index.
        action.addMode = false;
        action.loadObjectAt(index);
        recordAction(action, false);
    }

    /**
     * The old join must be in the report with the same content, and the new one must join the
     * same two tables.
     */
    public void modifyTableJoin(ITableJoin oldJoin, ITableJoin newJoin) throws ReportSDKException
    {
        checkDesignRights();
        if (hasBusinessViewTables())
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_ChangeTableLinksFromMDReport", getLocale()));
        String src = oldJoin.getSourceTableAlias();
        String tgt = oldJoin.getTargetTableAlias();
        int index = this.database.getTableJoins().find(src, tgt, true);
        if (index < 0)
            ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", getLocale()));
        // The caller's old join must match the stored one in content, so a stale copy is rejected.
        if (!oldJoin.hasContent(this.database.getTableJoins().getTableJoin(index)))
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_OldLink", getLocale()));
        // Only the links and options may change; the two table aliases must stay the same,
        // compared ignoring case.
        if (!src.equalsIgnoreCase(newJoin.getSourceTableAlias()) || !tgt.equalsIgnoreCase(newJoin.getTargetTableAlias()))
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_Mismatch", getLocale()));
        // The new join gets the same checks as a newly added one before it replaces the stored
        // one.
        validateTableJoin(newJoin);
        replaceTableJoin(index, newJoin);
    }

    /**
     * The alias must be non-empty, unused, and free of the characters in invalidAliasChars.
     */
    public void modifyTableAlias(ITable table, String alias) throws ReportSDKException
    {
        checkDesignRights();
        // A null alias fails here with NullPointerException. Reusing any alias already in the
        // report, including the table's own, is rejected.
        if (alias.length() == 0 || this.database.getTables().findByAlias(alias) >= 0)
            ReportSDKException.throwReportSDKException(-2147213311, SDKResourceManager.getString("Error_InvalidTableAlias", getLocale()));
        // Each character is tested against the forbidden set. "Orders2" passes, while "Orders-2"
        // fails on '-' and "Order Lines" on the space.
        for (int i = 0; i < alias.length(); i++)
        {
            if (invalidAliasChars.indexOf(alias.charAt(i)) != -1)
                ReportSDKException.throwReportSDKException(-2147213311, SDKResourceManager.getString("Error_InvalidTableAlias", getLocale()));
        }
        int tableIndex = getTableIndex(table.getAlias());
        ModifyTableAlias action = new ModifyTableAlias();
        action.setController(this);
        // The action gets the stored table rather than the caller's instance, together with its
        // index and both aliases, so it can apply or undo the rename.
        action.setTableAliasState(this.database.getTables().getTable(tableIndex), tableIndex, table.getAlias(), alias);
        recordAction(action, true);
    }

    public void modifyFieldHeading(IDBField field, String heading) throws ReportSDKException
    {
        checkDesignRights();
        if (field == null || heading == null)
            throw new NullPointerException();
        // The table is found through the field's table alias; an unknown alias fails inside
        // getTableIndex.
        int tableIndex = getTableIndex(field.getTableAlias());
        ITable table = this.database.getTables().getTable(tableIndex);
        int fieldIndex = -1;
        // Field names are compared exactly, case included; the first match wins.
        for (int i = 0; i < table.getDataFields().size(); i++)
        {
            if (field.getName().equals(table.getDataFields().getField(i).getName()))
            {
                fieldIndex = i;
                break;
            }
        }
        if (fieldIndex < 0)
            ReportSDKException.throwReportSDKException(-2147213310, SDKResourceManager.getString("Error_FieldNotFound", getLocale()));
        IDBField oldField = (IDBField) table.getDataFields().getField(fieldIndex);
        ModifyTableAlias action = new ModifyTableAlias();
        action.setController(this);
        // The old heading travels with the action alongside the new one.
        action.setFieldAliasState(table, tableIndex, oldField, fieldIndex, oldField.getHeadingText(), heading);
        recordAction(action, true);
    }

    /**
     * Neither the current table nor the new location may be a business view element.
     */
    public void setTableLocation(ITable oldTable, ITable newTable) throws ReportSDKException
    {
        checkRefreshRights();
        // The stored table is used rather than the caller's instance, so only the alias of
        // oldTable matters.
        ITable table = getTableByAlias(oldTable.getAlias());
        if (isBusinessViewTable(table))
            ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_SetTableLocation_BusinessElement", getLocale()));
        if (isBusinessViewTable(newTable))
            ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_SetTableLocation_ToBusinessElement", getLocale()));
        ChangeTableLocation action = new ChangeTableLocation();
        action.setController(this);
        action.setTableCopies(table, newTable);
        recordAction(action, true);
    }

    public void addConnection(IConnection connection) throws ReportSDKException
    {
        checkDesignRights();
        // The request goes first. If it throws, the local list is left as it was and no event is
        // sent.
        sendConnectionRequest(RequestID.addConnection, connection);
        this.database.getConnections().add(connection);
        // The new connection was appended, so its index in the event is the last position.
        dispatchEvent(ControllerEventType.ADDED, new DatabaseControllerEvent(this, ChangeType2.KIND_1, this.database.getConnections().size() - 1, connection, null, null));
    }

    public void removeConnection(IConnection connection) throws ReportSDKException
    {
        checkDesignRights();
        // The index is taken before the request so it can be reported in the event after the local
        // removal.
        int index = this.database.getConnections().indexOf(connection);
        if (index < 0)
            throw new IllegalArgumentException();
        sendConnectionRequest(RequestID.removeConnection, connection);
        this.database.getConnections().remove(index);
        dispatchEvent(ControllerEventType.REMOVED, new DatabaseControllerEvent(this, ChangeType2.KIND_1, index, connection, null, null));
    }

    /**
     * The server answers with the whole new database under ReplaceConnection; its content is
     * copied into this controller's database.
     */
    public void replaceConnection(IConnection oldConnection, IConnection newConnection, int options) throws ReportSDKException
    {
        checkRefreshRights();
        if (oldConnection == null || newConnection == null)
            throw new IllegalArgumentException();
        PropertyBag bag = new PropertyBag();
        bag.put("OldConnection", oldConnection);
        bag.put("NewConnection", newConnection);
        // A negative options value is sent as 0.
        bag.putIntValue("DBOptions", options < 0 ? 0 : options);
        ResultInfo result = sendRequest(RequestID.replaceConnectionEx.value(), 0, bag);
        Object reply = result.getResultObj() instanceof PropertyBag ? ((PropertyBag) result.getResultObj()).get("ReplaceConnection") : null;
        // Any reply without a database ends in an exception, before listeners hear anything.
        if (!(reply instanceof IDatabase))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        // copyTo fills the existing database object rather than swapping it, so holders of
        // getDatabase see the new content; listeners are told before and after.
        dispatchEvent(ControllerEventType.DATABASE_MODIFYING, new DatabaseControllerEvent(this, ChangeType2.KIND_5, -1, this.database, null, null));
        ((IDatabase) reply).copyTo(this.database, true);
        dispatchEvent(ControllerEventType.DATABASE_MODIFIED, new DatabaseControllerEvent(this, ChangeType2.KIND_5, -1, this.database, null, null));
    }

    /**
     * Points the table named oldTableName (every table when it is empty) at the given data; the
     * data goes to the server as it is, under DataSourceObj (request 272).
     */
    public void setDataSource(ResultSet resultSet, String oldTableName, String newTableName) throws ReportSDKException
    {
        replaceDataSource(resultSet, oldTableName, newTableName);
    }

    public void setDataSource(CrystalResultSet resultSet, String oldTableName, String newTableName) throws ReportSDKException
    {
        replaceDataSource(resultSet, oldTableName, newTableName);
    }

    public void setDataSource(IDataSet dataSet, String oldTableName, String newTableName) throws ReportSDKException
    {
        replaceDataSource(dataSet, oldTableName, newTableName);
    }

    public void setDataSource(IXMLDataSet dataSet, String oldTableName, String newTableName) throws ReportSDKException
    {
        replaceDataSource(dataSet, oldTableName, newTableName);
    }

    /**
     * Any of the data kinds above, for all tables.
     */
    public void setDataSource(Object dataSource) throws ReportSDKException
    {
        // Only the four kinds with their own overloads are taken; anything else, including null,
        // gets this error.
        if (!(dataSource instanceof ResultSet || dataSource instanceof CrystalResultSet || dataSource instanceof IDataSet || dataSource instanceof IXMLDataSet))
            ReportSDKException.throwReportSDKException(-2147213272, SDKResourceManager.getString("Error_AddDataSourceReturnsNullDatabase", getLocale()));
        replaceDataSource(dataSource, null, null);
    }

    /**
     * Empty names count as absent. With only an old table given, the new name is that table's
     * name. A data set must hold a table of the new name. Listeners hear the data source change
     * before and after the request.
     */
    private void replaceDataSource(Object dataSource, String oldTableName, String newTableName) throws ReportSDKException
    {
        checkRefreshRights();
        if (dataSource == null)
            throw new IllegalArgumentException();
        // Empty names are turned into null so that "" and null behave the same below. Old "" with
        // new "Cust" becomes old null with new "Cust".
        if (oldTableName != null && oldTableName.length() == 0)
            oldTableName = null;
        if (newTableName != null && newTableName.length() == 0)
            newTableName = null;
        // A report without tables has nothing to point at new data.
        if (this.database.getTables().size() == 0)
            ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString("Error_NoTable_For_SetDataSrc", getLocale()));
        if (oldTableName != null)
        {
            ITable table = this.database.getTables().findTableByAlias(oldTableName);
            if (table == null)
                ReportSDKException.throwReportSDKException(-2147213290, SDKResourceManager.getStringWithParams("Error_TableNotExistWithName", getLocale(), new Object[] { oldTableName }));
            // With old "Orders" and no new name, the new name becomes the stored table's name, not
            // its alias.
            if (newTableName == null)
                newTableName = table.getName();
        }
        // Only a data set is checked for business view tables and a matching table name; the other
        // kinds go to the server unchecked.
        if (dataSource instanceof IDataSet)
        {
            if (hasBusinessViewTables())
                ReportSDKException.throwReportSDKException(-2147213272, SDKResourceManager.getString("Error_ChangeBV2DS", getLocale()));
            if (newTableName != null)
            {
                boolean found = false;
                Tables tables = ((IDataSet) dataSource).getTables();
                // Stops at the first table whose name equals the new name, ignoring case.
                for (int i = 0; i < tables.size() && !found; i++)
                    found = newTableName.equalsIgnoreCase(tables.getTable(i).getName());
                if (!found)
                    ReportSDKException.throwReportSDKException(-2147213290, SDKResourceManager.getStringWithParams("Error_TableNotExist_In_DataSrc", getLocale(), new Object[] { newTableName }));
            }
        }
        // Listeners hear the change before the request, so an exception from the request leaves
        // them with a "modifying" event and no "modified" one.
        dispatchEvent(ControllerEventType.DATABASE_MODIFYING, new DatabaseControllerEvent(this, ChangeType2.KIND_5, -1, dataSource, oldTableName, newTableName));
        PropertyBag bag = new PropertyBag();
        // Absent names go to the server as empty strings, which the existing comment describes as
        // meaning every table.
        bag.put("OldTableAlias", oldTableName == null ? "" : oldTableName);
        bag.put("NewTableAlias", newTableName == null ? "" : newTableName);
        bag.put("DataSourceObj", dataSource);
        sendRequest(272, 0, bag);
        dispatchEvent(ControllerEventType.DATABASE_MODIFIED, new DatabaseControllerEvent(this, ChangeType2.KIND_5, -1, dataSource, oldTableName, newTableName));
    }

    /**
     * The collection's objects, read through a DomainClassInspector of objectType, are the data
     * (as a result set) for the table named oldTableName, as in setDataSource(ResultSet, ...).
     */
    public void setDataSource(Collection objects, Class objectType, String oldTableName, String newTableName) throws ReportSDKException
    {
        if (objects == null || objectType == null)
            throw new IllegalArgumentException();
        // The inspector reads each object through objectType and hands back a result set; the rest
        // follows the ResultSet path.
        DomainClassInspector inspector = new DomainClassInspector(objectType, getLocale());
        replaceDataSource(inspector.bind(objects), oldTableName, newTableName);
    }

    /**
     * originalTable is a table, its alias or its index; the new location is a table, or a
     * connection info for a table of the same kind (name, alias, command text and procedure
     * parameters kept) that goes through setTableLocation.
     */
    public void setTableLocationEx(Object originalTable, Object newLocation) throws ReportSDKException
    {
        if (originalTable == null || newLocation == null)
            throw new IllegalArgumentException();
        ITable table;
        // An Integer is used as a position in the table list, not as an alias.
        if (originalTable instanceof ITable)
            table = (ITable) originalTable;
        else if (originalTable instanceof String)
            table = getTableByAlias((String) originalTable);
        else if (originalTable instanceof Integer)
            table = this.database.getTables().getTable(((Integer) originalTable).intValue());
        else
            throw new IllegalArgumentException();
        // A table given as the new location goes straight through, with no copy built here.
        if (newLocation instanceof ITable)
        {
            setTableLocation(table, (ITable) newLocation);
            return;
        }
        if (!(newLocation instanceof IConnectionInfo))
            throw new IllegalArgumentException();
        ITable newTable;
        // The new table has the same class as the old one and carries over its command text or
        // procedure parameters.
        if (table instanceof ICommandTable)
        {
            CommandTable command = new CommandTable();
            command.setCommandText(((ICommandTable) table).getCommandText());
            newTable = command;
        }
        else if (table instanceof IProcedure)
        {
            Procedure procedure = new Procedure();
            // The parameters are wrapped in a new Fields before they are set, so the old
            // procedure's collection object is not the one set on the new one.
            if (((IProcedure) table).getParameters() != null)
                procedure.setParameters(new Fields(((IProcedure) table).getParameters()));
            newTable = procedure;
        }
        else
        {
            newTable = new Table();
        }
        newTable.setName(table.getName());
        newTable.setAlias(table.getAlias());
        newTable.setDescription(table.getDescription());
        newTable.setQualifiedName(table.getQualifiedName());
        // Only the connection info comes from newLocation; name, alias, description and qualified
        // name are copied from the old table.
        newTable.setConnectionInfo((IConnectionInfo) newLocation);
        setTableLocation(table, newTable);
    }

    /**
     * Puts the user name and password on the connection of every table; a table whose connection
     * then differs gets it through a TableLogonController action.
     */
    public void logon(String userName, String password) throws ReportSDKException
    {
        checkRefreshRights();
        Tables tables = this.database.getTables();
        for (int i = 0; i < tables.size(); i++)
        {
            ITable table = tables.getTable(i);
            IConnectionInfo current = table.getConnectionInfo();
            // Tables without a connection info are skipped.
            if (current == null)
                continue;
            // The credentials go onto a clone, so the table is unchanged until the action applies
            // them.
            IConnectionInfo info = (IConnectionInfo) current.clone(true);
            info.setUserName(userName);
            info.setPassword(password);
            // Tables that already hold these credentials record no action, so a repeated logon
            // with the same values sends nothing.
            if (!current.hasContent(info))
            {
                TableLogonController action = new TableLogonController();
                action.setController(this);
                action.initialize(table, info);
                recordAction(action, false);
            }
        }
    }

    public boolean isConnectionOpen(IConnection connection) throws ReportSDKException
    {
        ResultInfo result = sendConnectionRequest(RequestID.getIsConnectionOpen, connection);
        // False unless the reply is a bag whose IsOpen value is true.
        return result.getResultObj() instanceof PropertyBag && ((PropertyBag) result.getResultObj()).getBooleanValue("IsOpen");
    }

    public void openConnection(IConnection connection) throws ReportSDKException
    {
        sendConnectionRequest(RequestID.openConnection, connection);
    }

    public void closeConnection(IConnection connection) throws ReportSDKException
    {
        sendConnectionRequest(RequestID.closeConnection, connection);
    }

    /**
     * True only when every table has a connection info and at least one is of kind 1, 2 or 3, or
     * of kind 5 with QE_SQLDB true.
     */
    public boolean canExecuteSQL()
    {
        // A controller whose database or table list is null cannot run SQL.
        Tables tables = this.database == null ? null : this.database.getTables();
        if (tables == null)
            return false;
        // found stays false on an empty table list, so a report with no tables gives false.
        boolean found = false;
        for (int i = 0; i < tables.size(); i++)
        {
            ITable table = tables.getTable(i);
            // Null entries in the list are skipped without deciding anything.
            if (table == null)
                continue;
            IConnectionInfo info = table.getConnectionInfo();
            // A single table without a connection info makes the whole answer false.
            if (info == null)
                return false;
            switch (info.getKind().value())
            {
            case 1:
            case 2:
            case 3:
                found = true;
                break;
            case 5:
                // A kind-5 connection counts only when its QE_SQLDB attribute is true.
                try
                {
                    if (!info.getAttributes().getBooleanValue("QE_SQLDB"))
                        return false;
                    found = true;
                }
                catch (Exception e)
                {
                    // Any failure while reading the attribute counts as "cannot execute SQL".
                    return false;
                }
                break;
            default:
                return false;
            }
        }
        return found;
    }

    /**
     * Whether a join may link fields of these two types: equal currency, string, date, time,
     * date-time or boolean types, or any two of the integer and number types.
     */
    boolean canLinkTypes(FieldValueType type1, FieldValueType type2)
    {
        // Types in this group must be equal: two string fields link, a string field and a date
        // field do not.
        if (type1 == type2 && (type1 == FieldValueType.currencyField || type1 == FieldValueType.stringField || type1 == FieldValueType.dateField
            || type1 == FieldValueType.timeField || type1 == FieldValueType.dateTimeField || type1 == FieldValueType.booleanField))
            return true;
        // Any two whole-number or number types link with each other, e.g. int16s with number, or
        // int8u with int32s.
        return isWholeOrNumber(type1) && isWholeOrNumber(type2);
    }

    private static boolean isWholeOrNumber(FieldValueType type)
    {
        return type == FieldValueType.int8sField || type == FieldValueType.int8uField || type == FieldValueType.int16sField
            || type == FieldValueType.int16uField || type == FieldValueType.int32sField || type == FieldValueType.int32uField
            || type == FieldValueType.numberField;
    }

    /**
     * Adds each info of from that the filter accepts and that matches none already in into.
     */
    static void appendConnectionInfos(ConnectionInfos from, ConnectionInfos into, CPhysicalConnectionInfoFilter filter)
    {
        for (int i = 0; i < from.size(); i++)
        {
            IConnectionInfo info = from.get(i);
            // A null filter accepts every info.
            if (filter != null && !filter.accept(info))
                continue;
            boolean found = false;
            // Matching uses isMatch with false, and into grows inside the loop, so two matching
            // infos in from are added only once.
            for (int j = 0; j < into.size() && !found; j++)
                found = into.get(j).isMatch(info, false);
            if (!found)
                into.add(info);
        }
    }

    /**
     * Passes only physical connections: neither kind 4 nor business view.
     */
    static class CPhysicalConnectionInfoFilter
    {
        boolean accept(IConnectionInfo info)
        {
            return info.getKind().value() != 4 && !isBusinessViewConnection(info);
        }
    }

    /**
     * Asks the server to check the report's database (with onlyChangedDataSource, only data
     * sources that changed); the answer holds one feedback set per report, "" for the main one.
     */
    VerifyDatabaseFeedbacks checkDatabase(boolean onlyChangedDataSource) throws ReportSDKException
    {
        PropertyBag bag = new PropertyBag();
        // The flag narrows the check to changed data sources only when true.
        bag.putBooleanValue("CheckChangedDataSourceOnly", onlyChangedDataSource);
        ResultInfo result = sendRequest(RequestID.checkDatabase.value(), 0, bag);
        // Anything else from the server ends in an exception rather than an empty result.
        if (!(result.getResultObj() instanceof VerifyDatabaseFeedbacks))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        return (VerifyDatabaseFeedbacks) result.getResultObj();
    }

    /**
     * Takes each changed table's new definition into the local database, keeping its alias, and
     * returns the source fields that were mapped to other fields: the formulas naming them need
     * updating. A null feedback set changes nothing.
     */
    Strings applyFeedbacks(VerifyDatabaseFeedbacks feedbacks)
    {
        Strings changedFields = new Strings();
        if (feedbacks == null)
            return changedFields;
        for (int i = 0; i < feedbacks.size(); i++)
        {
            IVerifyDatabaseFeedback feedback = feedbacks.getVerifyDatabaseFeedback(i);
            TableChangeFeedbacks tableChanges = feedback.getTableChangeFeedbacks();
            if (tableChanges == null)
                continue;
            for (int j = 0; j < tableChanges.size(); j++)
            {
                ITableChangeFeedback change = tableChanges.get(j);
                // Changes for aliases no longer in the database are skipped.
                int index = this.database.getTables().findByAlias(change.getTableAlias());
                if (index < 0)
                    continue;
                ITable table = this.database.getTables().getTable(index);
                if (change.getTargetTable() != null)
                {
                    // The new definition is copied into the stored table object, so references to
                    // it stay valid.
                    change.getTargetTable().copyTo(table, true);
                    // The alias is put back after copyTo, because the copied definition could
                    // carry another alias.
                    table.setAlias(change.getTableAlias());
                    // Joins touching this table are re-pointed at its new field objects.
                    refreshTable(table);
                }
                FieldMappingInfos mappings = change.getFieldMappingInfos();
                for (int k = 0; mappings != null && k < mappings.size(); k++)
                {
                    IFieldMappingInfo mapping = mappings.get(k);
                    // A mapping to the same field is no change and is left out; a mapping to
                    // another field or to nothing (null target) is reported.
                    if (mapping.getSourceField() != null && !mapping.getSourceField().equals(mapping.getTargetField()))
                        changedFields.add(mapping.getSourceField());
                }
            }
        }
        return changedFields;
    }

    /**
     * Drops a database field from the local copy of its table (found by the field's table alias),
     * as a field mapping to nothing does. A field that is not a database field, or whose table is
     * not in the database, changes nothing.
     */
    void removeField(IField field)
    {
        // Only database fields carry a table alias to find their table by.
        if (!(field instanceof IDBField))
            return;
        int tableIndex = this.database.getTables().findByAlias(((IDBField) field).getTableAlias());
        if (tableIndex < 0)
            return;
        Fields dataFields = this.database.getTables().getTable(tableIndex).getDataFields();
        // Walks back to front so that a removal does not shift fields not yet visited; every equal
        // field is removed, not just the first.
        for (int i = dataFields.size() - 1; i >= 0; i--)
        {
            if (DataDefinitionHelper.areEqualFields(dataFields.getField(i), field))
                dataFields.remove(i);
        }
    }

    // ---------------------------------------------------------------- document and events

    IReportClientDocument getClientDocument()
    {
        return this.reportDocument;
    }

    void setReportDocument(IReportDocument document)
    {
        this.document = document;
        // A null document resets the controller to an empty database instead of leaving the old
        // one.
        this.database = document == null ? new Database() : document.getDatabase();
    }

    void setEnterprisePlugin(IEnterprisePlugin enterprisePlugin)
    {
        this.enterprisePlugin = enterprisePlugin;
    }

    /**
     * The document's database object may have been replaced by a refresh or a new document.
     */
    void onDocumentRefreshed()
    {
        if (this.document != null)
            this.database = this.document.getDatabase();
    }

    void onDocumentReplaced()
    {
        // Replacement and refresh are handled alike: the database reference is re-read.
        onDocumentRefreshed();
    }

    @Override
    void dispatchEvent(ControllerEventType eventType, EventObject eventObject) throws ReportSDKException
    {
        // Only DatabaseControllerEvent objects are accepted.
        if (!(eventObject instanceof DatabaseControllerEvent))
            throw new IllegalArgumentException();
        DatabaseControllerEvent event = (DatabaseControllerEvent) eventObject;
        // Listeners are copied into an array first, so a listener that adds or removes listeners
        // does not disturb this loop.
        EventListener[] listeners = getListeners().toArray(new EventListener[0]);
        for (EventListener l : listeners)
        {
            IDatabaseControllerEventListener listener = (IDatabaseControllerEventListener) l;
            // Routed by the numeric value of the event type; each listener must be an
            // IDatabaseControllerEventListener, else the cast above fails.
            switch (eventType.value())
            {
            case 0:
                listener.onAdded(event);
                break;
            case 1:
                listener.onAdding(event);
                break;
            case 2:
                listener.onAliasChanged(event);
                break;
            case 3:
                listener.onChanged(event);
                break;
            case 4:
                listener.onChanging(event);
                break;
            case 5:
                listener.onDataSourceChanged(event);
                break;
            case 8:
                listener.onRemoved(event);
                break;
            case 9:
                listener.onRemoving(event);
                break;
            case 10:
                listener.onDataSourceChanging(event);
                break;
            // MOVED, MOVING and modifyGeneric (6, 7, 12) reach no listener method.
            default:
                break;
            }
        }
    }

    // ---------------------------------------------------------------- called back by the actions

    ITable getTableAt(int index)
    {
        return this.database.getTables().getTable(index);
    }

    int insertTable(int index, ITable table)
    {
        Tables tables = this.database.getTables();
        int n = tables.size();
        // Indexes outside 0..size append: with 3 tables, -1 or 7 both give 3.
        if (index < 0 || index > n)
            index = n;
        // A clone is stored, so the caller's table object stays out of the database.
        tables.add(index, (ITable) table.clone(true));
        return index;
    }

    void removeTableAt(int index)
    {
        this.database.getTables().remove(index);
    }

    ITableJoin getTableJoin(int index)
    {
        return this.database.getTableJoins().getTableJoin(index);
    }

    /**
     * Stores a copy of the join, its field links pointed at this database's fields. The joins
     * place it where TableJoins.add puts it; the index it got is returned.
     */
    int insertTableJoin(int index, ITableJoin join)
    {
        if (join == null)
            throw new IllegalArgumentException();
        ITableJoin copy = (ITableJoin) join.clone(true);
        // The copy's link ends are re-pointed at this database's field objects before the join is
        // stored.
        resolveJoinFields(copy);
        TableJoins joins = this.database.getTableJoins();
        int n = joins.size();
        if (index < 0 || index > n)
            index = n;
        joins.add(index, copy);
        // The position is read back with indexOf, because it may differ from the index requested.
        return joins.indexOf(copy);
    }

    void removeTableJoin(int index)
    {
        this.database.getTableJoins().remove(index);
    }

    /**
     * The stored join keeps its identity and takes the content of the given one.
     */
    void setTableJoin(int index, ITableJoin join)
    {
        TableJoins joins = this.database.getTableJoins();
        if (index < 0 || index >= joins.size())
            throw new IllegalArgumentException();
        ITableJoin stored = joins.getTableJoin(index);
        // copyTo writes into the stored join, so the object held in the database list stays the
        // same.
        join.copyTo(stored, true);
        // The new content may carry field objects from elsewhere; they are re-pointed at this
        // database's fields.
        resolveJoinFields(stored);
    }

    /**
     * Renames the table and every field, and every join end, that names the old alias.
     */
    void setTableAlias(int tableIndex, String alias)
    {
        // A null alias leaves everything unchanged.
        if (alias == null)
            return;
        ITable table = this.database.getTables().getTable(tableIndex);
        String oldAlias = table.getAlias();
        table.setAlias(alias);
        // Each database field of the table is moved to the new alias so it can still be found
        // through its table alias.
        for (int i = 0; i < table.getDataFields().size(); i++)
        {
            IField field = table.getDataFields().getField(i);
            if (field instanceof IDBField)
                ((IDBField) field).setTableAlias(alias);
        }
        // Join ends are compared with the old alias ignoring case.
        TableJoins joins = this.database.getTableJoins();
        for (int i = 0; i < joins.size(); i++)
        {
            ITableJoin join = joins.getTableJoin(i);
            if (join.getSourceTableAlias().equalsIgnoreCase(oldAlias))
                join.setSourceTableAlias(alias);
            else if (join.getTargetTableAlias().equalsIgnoreCase(oldAlias))
                join.setTargetTableAlias(alias);
        }
    }

    void setFieldAlias(ITable table, IDBField field, int fieldIndex, String heading)
    {
        // Only the heading text changes; a null table or field does nothing.
        if (table != null && field != null)
            field.setHeadingText(heading);
    }

    /**
     * Points the field links of the joins that touch the table at the table's current fields.
     */
    void refreshTable(ITable table)
    {
        TableJoins joins = this.database.getTableJoins();
        for (int i = 0; i < joins.size(); i++)
        {
            ITableJoin join = joins.getTableJoin(i);
            // Matching is by alias, ignoring case, on either end of the join.
            if (table.getAlias().equalsIgnoreCase(join.getSourceTableAlias()) || table.getAlias().equalsIgnoreCase(join.getTargetTableAlias()))
                resolveJoinFields(join);
        }
    }

    // ---------------------------------------------------------------- helpers

    private ResultInfo sendConnectionRequest(RequestID id, IConnection connection) throws ReportSDKException
    {
        // A null connection fails before any bag is built or request sent.
        if (connection == null)
            throw new NullPointerException();
        PropertyBag bag = new PropertyBag();
        bag.put("Connection", connection);
        return sendRequest(id.value(), 0, bag);
    }

    private void replaceTableJoin(int index, ITableJoin newJoin) throws ReportSDKException
    {
        // The replacement goes through an action, like adds and removals, rather than editing the
        // stored join directly.
        TableJoinModifier action = new TableJoinModifier();
        action.setController(this);
        action.setModifyInfo(index, newJoin);
        recordAction(action, false);
    }

    /**
     * Each field link end is pointed at the field of the same formula form among the tables; an
     * end found in no table becomes null.
     */
    void resolveJoinFields(ITableJoin join)
    {
        if (join == null)
            return;
        FieldLinks links = join.getFieldLinks();
        for (int i = 0; i < links.size(); i++)
        {
            IFieldLink link = links.getFieldLink(i);
            // Matching is by formula form, ignoring case, across all tables in list order; the
            // first match wins.
            link.setFromField(link.getFromField() == null ? null : findFieldByFormula(link.getFromField().getFormulaForm()));
            link.setToField(link.getToField() == null ? null : findFieldByFormula(link.getToField().getFormulaForm()));
        }
    }

    private IField findFieldByFormula(String formulaForm)
    {
        Tables tables = this.database.getTables();
        for (int i = 0; i < tables.size(); i++)
        {
            ITable table = tables.getTable(i);
            for (int j = 0; j < table.getDataFields().size(); j++)
            {
                IField field = table.getDataFields().getField(j);
                // Returns the first field found, so two fields with the same formula form resolve
                // to the one in the earlier table.
                if (field.getFormulaForm().equalsIgnoreCase(formulaForm))
                    return field;
            }
        }
        return null;
    }

    /**
     * Both tables must be in the report, the join must have a field link, and each link end must
     * be a field of its table.
     */
    private void validateTableJoin(ITableJoin join) throws ReportSDKException
    {
        Tables tables = this.database.getTables();
        ITable src = tables.findTableByAlias(join.getSourceTableAlias());
        ITable tgt = tables.findTableByAlias(join.getTargetTableAlias());
        if (src == null || tgt == null)
            ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", getLocale()));
        FieldLinks links = join.getFieldLinks();
        // A null or empty link set is refused with its own error.
        if (links == null || links.size() <= 0)
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableJoin_NoFieldLink", getLocale()));
        for (int i = 0; i < links.size(); i++)
        {
            IFieldLink link = links.getFieldLink(i);
            // Field names are compared exactly, case included, against the source and target
            // tables.
            if (!hasField(src, link.getFromField().getName()))
                ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getStringWithParams("Error_InvalidTableJoin_SrcFieldName", getLocale(), new Object[] { link.getFromField().getName() }));
            if (!hasField(tgt, link.getToField().getName()))
                ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_TgtFieldName", getLocale()));
        }
    }

    private static boolean hasField(ITable table, String name)
    {
        for (int i = 0; i < table.getDataFields().size(); i++)
        {
            if (table.getDataFields().getField(i).getName().equals(name))
                return true;
        }
        return false;
    }

    private int getTableIndex(String alias) throws ReportSDKException
    {
        // Null and empty aliases get the invalid-alias error; unknown ones get the not-found error
        // naming the alias.
        if (alias == null || alias.length() == 0)
            ReportSDKException.throwReportSDKException(-2147213311, SDKResourceManager.getString("Error_InvalidTableAlias", getLocale()));
        int index = this.database.getTables().findByAlias(alias);
        if (index < 0)
            ReportSDKException.throwReportSDKException(-2147213290, SDKResourceManager.getStringWithParams("Error_TableNotExistWithName", getLocale(), new Object[] { alias }));
        return index;
    }

    ITable getTableByAlias(String alias) throws ReportSDKException
    {
        // Throws through getTableIndex for an unknown alias, so it never returns null for a
        // missing table.
        return this.database.getTables().getTable(getTableIndex(alias));
    }

    boolean hasBusinessViewTables()
    {
        // True as soon as any table is a business view table; an empty report gives false.
        Tables tables = this.database.getTables();
        for (int i = 0; i < tables.size(); i++)
        {
            if (isBusinessViewTable(tables.getTable(i)))
                return true;
        }
        return false;
    }

    static boolean isBusinessViewConnection(IConnectionInfo info)
    {
        // A connection info without attributes is refused with IllegalArgumentException.
        PropertyBag props = info.getAttributes();
        if (props == null)
            throw new IllegalArgumentException();
        // A connection without the "Database DLL" attribute is not a business view.
        String dll = props.containsKey("Database DLL") ? props.getStringValue("Database DLL") : null;
        return dll != null && dll.equalsIgnoreCase(businessViewDll);
    }

    static boolean isBusinessViewTable(ITable table)
    {
        // A table without a connection info is refused, so callers such as addTable fail on it.
        if (table.getConnectionInfo() == null)
            throw new IllegalArgumentException();
        return isBusinessViewConnection(table.getConnectionInfo());
    }

    static boolean hasRepositoryLogon(ITable table)
    {
        IConnectionInfo info = table.getConnectionInfo();
        if (info == null || info.getAttributes() == null)
            throw new IllegalArgumentException();
        PropertyBag props = info.getAttributes();
        // A repository logon is a "Repository URI" key inside the QE_LogonProperties bag.
        if (props.containsKey("QE_LogonProperties"))
        {
            PropertyBag logon = (PropertyBag) props.get("QE_LogonProperties");
            return logon != null && logon.containsKey("Repository URI");
        }
        return false;
    }

    static boolean isSameBusinessView(IConnectionInfo info1, IConnectionInfo info2)
    {
        // Both connections must be business views and match with isMatch set to true.
        return isBusinessViewConnection(info1) && isBusinessViewConnection(info2) && info1.isMatch(info2, true);
    }

    /**
     * Applies a database property bag (the JNDI optional name change of the sibling SDK): every
     * table whose connection strictly matches "ConnectionInfo" gets "newOptionalName" as its JNDI
     * Datasource Name; a null or empty name removes the attribute.
     */
    void applyDatabaseProperties(PropertyBag bag) throws ReportSDKException
    {
        IConnectionInfo pattern = (IConnectionInfo) bag.get("ConnectionInfo");
        String optionalName = bag.getStringValue("newOptionalName");
        Tables tables = this.database.getTables();
        for (int i = 0; i < tables.size(); ++i)
        {
            IConnectionInfo connInfo = tables.getTable(i).getConnectionInfo();
            // Only tables whose connection matches the pattern (isMatch with true) are changed;
            // others keep their attributes.
            if (pattern.isMatch(connInfo, true))
            {
                PropertyBag props = connInfo.getAttributes();
                // The attribute is changed in place on the table's connection info, with no action
                // recorded and no event sent.
                if (optionalName != null && optionalName.length() != 0)
                    props.putStringValue("JNDI Datasource Name", optionalName);
                else if (props.containsKey("JNDI Datasource Name"))
                    props.remove("JNDI Datasource Name");
            }
        }
    }

    /**
     * The bag that a database property action hands on: applied as applyDatabaseProperties does.
     */
    void validateBag(PropertyBag bag) throws ReportSDKException
    {
        applyDatabaseProperties(bag);
    }

    /**
     * Takes the server's answer to a field mapping request: a database under "Database" replaces
     * the content of this controller's database (as replaceConnection does with its answer).
     * UNSURE: the mappings themselves are already applied by the server; they are not read here.
     */
    void setFieldMappings(PropertyBag reply, FieldMappingInfos mappings) throws ReportSDKException
    {
        Object db = reply.get("Database");
        // A reply without a database leaves the local database as it was.
        if (db instanceof IDatabase)
            ((IDatabase) db).copyTo(this.database, true);
    }
}
