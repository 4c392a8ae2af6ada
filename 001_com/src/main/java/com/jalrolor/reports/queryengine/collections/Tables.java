/*
 * Extends SimpleTables into a read-only table list that is filled lazily from a Connection. size,
 * iterator and get first call fetchAllTables, which loads all tables from an open connection once.
 * reset clears both the items and the flag, so the next access reloads. getByName does not force
 * the full load: when a name is not stored, it asks the connection for that one table, then
 * qualifies and adds it. The later full load skips owners that are already present.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Tables extends SimpleTables implements ITables, ISupportSchemaRowset
{
    protected Connection connection = null;
    /**
     * Set once a fetch has been tried on an open connection, even if that fetch threw; only reset
     * clears it.
     */
    protected boolean tablesFetched = false;
    private static final Logger logger;
    
    public Tables(final Connection connection) {
        this.connection = connection;
        this.readOnly = true;
    }
    
    @Override
    protected boolean isValid(final Object item) {
        return item instanceof ITable;
    }
    
    @Override
    public int size() {
        this.fetchAllTables();
        return super.size();
    }
    
    @Override
    public Iterator iterator() {
        this.fetchAllTables();
        return super.iterator();
    }
    
    @Override
    public Object get(final int index) {
        this.fetchAllTables();
        return super.get(index);
    }
    
    // Falls back to asking the connection for a table that is not in the collection yet.
    @Override
    public Object getByName(final String name) {
        final Object item = super.getByName(name);
        if (item != null) {
            return item;
        }
        try {
            final ITable table = this.connection.findTable(name);
            if (table == null) {
                return null;
            }
            // The connection's table is looked up again under its own owner key, which may differ
            // from the requested name, and is added only if that key is not stored yet.
            final Object item2 = super.getByName(table.getOwner());
            if (item2 == null) {
                // After a full load every table should already be stored, so this branch is
                // expected only before fetchAllTables has run.
                CrystalAssert.assertTrue(!this.tablesFetched);
                this.qualifyTable(table);
                this.addItem(table);
            }
            // Returns the connection's object even when one with the same owner was already
            // stored.
            return table;
        }
        catch (QueryEngineException e) {
            CrystalAssert.assertTrue(false);
            return null;
        }
    }
    
    @Override
    public void reset() {
        this.clear();
        this.tablesFetched = false;
    }
    
    // Loads all tables from the connection once, skipping tables already in the collection.
    protected void fetchAllTables() {
        if (this.tablesFetched) {
            return;
        }
        if (Tables.logger.isInfoEnabled()) {
            Tables.logger.info("fetchAllTables from connection ");
        }
        // Sampled before loading: when the collection starts empty, every fetched table is added
        // without a duplicate check.
        final boolean empty = super.size() == 0;
        if (!this.connection.isOpen()) {
            // A closed connection leaves tablesFetched false, so the next size, iterator or get
            // call tries again.
            return;
        }
        try {
            for (final ITable table : (List<ITable>) this.connection.fetchTables()) {
                if (table == null) {
                    CrystalAssert.assertTrue(false);
                }
                else {
                    if (!empty) {
                        final String owner = table.getOwner();
                        CrystalAssert.assertTrue(owner != null && owner.length() > 0);
                        // Goes through getByName above, so an owner that is not yet stored is also
                        // requested from the connection.
                        final ITable old = (ITable)this.getByName(owner);
                        if (Tables.logger.isInfoEnabled()) {
                            final String failedResult = (old != null) ? " Failure:Already Exist" : " Successful";
                            Tables.logger.info("fetchAllTables -- add table " + owner + failedResult);
                        }
                        if (old != null) {
                            continue;
                        }
                    }
                    this.qualifyTable(table);
                    this.addItem(table);
                }
            }
        }
        catch (QueryEngineException e) {
            CrystalAssert.assertTrue(false);
        }
        // Also reached after a caught exception, so tables added before the failure stay and no
        // retry happens until reset.
        this.tablesFetched = true;
    }
    
    // Fills in a missing database name from the quoted table name.
    protected void qualifyTable(final ITable table) {
        final String dbName = table.getQualifiedName();
        if (dbName != null && dbName.length() > 0) {
            return;
        }
        final String tableName = table.getTableName();
        if (tableName == null || tableName.length() == 0) {
            CrystalAssert.assertTrue(false);
            return;
        }
        final String qualifiedName = table.quoteName(tableName);
        try {
            table.setQualifiedName(qualifiedName);
        }
        catch (QueryEngineException e) {
            CrystalAssert.assertTrue(false);
        }
    }
    
    static {
        logger = LogManager.getLogger("com.jalrolor.reports.queryengine");
    }
}
