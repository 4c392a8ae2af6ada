/*
 * Checks each table of a report's DataInterface against the database it is connected to and, when
 * every table and needed field is found, brings the report's tables in line with the database.
 * verify() runs once: for every report table it gathers the fields the report uses, finds the
 * database table by qualified name, and maps each field through the optional FieldMapping before
 * looking it up by name and value type. Tables with missing fields go to changedTables, tables
 * that differ are queued as PendingTableUpdate records, and the rest are resynced. Queued updates
 * are applied only if nothing was missing and verifyOnly is false. The getters may be read only
 * after verify().
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldMapping;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldRef;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.TargetFieldRef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Verifies that a report's DataInterface matches the underlying database. If verify() throws an
 * exception, or if getMissingTables() or getMissingFields() returns a nonempty result, verification
 * failed.
 * 
 * Otherwise, unless only verification was requested, the report's tables are updated to match the
 * database; isChanged() tells whether anything was changed.
 */
public class DatabaseVerifier
{
    /**
     * Set by the constructor and cleared by verify(), so null means verification has been
     * performed.
     */
    private DataInterface dataInterface;

    /**
     * Optional; when null, every field reference resolves to itself.
     */
    private FieldMapping mapping;

    /**
     * When true, verify() only fills the result lists and leaves every report table as it was.
     */
    private boolean verifyOnly;

    /**
     * Handed to every resync call made during verify(), so it must be set before verify() to take
     * effect.
     */
    private ICollectionBase fieldCollection;

    // output of the verification process...
    private List missingFields;

    /**
     * Holds table aliases, whereas changedTables holds database table objects.
     */
    private List missingTables;

    private List changedTables;

    /**
     * Set only when a queued table replacement is applied or a resync reports any change.
     */
    private boolean changed;

    /**
     * True only when no table and no field was missing; it is set even when verifyOnly is true.
     */
    private boolean verified;

    DatabaseVerifier( DataInterface dataInterface, FieldMapping mapping, boolean verifyOnly )
    {
        CrystalAssert.assertTrue( dataInterface != null, "No DataInterface provided" );
        this.dataInterface = dataInterface;
        this.mapping = mapping;
        this.verifyOnly = verifyOnly;
    }

    /**
     * Defaults to a full verification that may update the report.
     */
    DatabaseVerifier( DataInterface dataInterface, FieldMapping mapping )
    {
        this( dataInterface, mapping, false );
    }

    /**
     * With no mapping, fields are matched under their own names.
     */
    DatabaseVerifier( DataInterface dataInterface )
    {
        this( dataInterface, (FieldMapping) null );
    }

    public void setFieldCollection( ICollectionBase fieldCollection )
    {
        this.fieldCollection = fieldCollection;
    }

    /**
     * Asserts that verify() has already run, because verify() clears dataInterface before doing
     * any work.
     */
    private void checkNotVerified()
    {
        CrystalAssert.assertTrue( dataInterface == null, "Verification not performed yet" );
    }

    /**
     * Returns <code>true</code> if the verification changed any table of the report.
     */
    public boolean isChanged()
    {
        checkNotVerified();
        return changed;
    }

    /**
     * Returns the database tables in which fields needed by the report were missing.
     */
    public List getChangedTables()
    {
        checkNotVerified();
        return changedTables;
    }

    public boolean isVerified()
    {
        checkNotVerified();
        return verified;
    }

    /**
     * Returns the names of the report's fields that were not found in the database.
     */
    public List getMissingFields()
    {
        checkNotVerified();
        return missingFields;
    }

    /**
     * Returns the aliases of the report's tables that were not found in the database.
     */
    public List getMissingTables()
    {
        checkNotVerified();
        return missingTables;
    }

    /**
     * Runs the verification once and, unless verifyOnly is set, updates the report. The field is
     * cleared before any work, so a verify() that throws part-way still counts as performed; if
     * the throw comes before the lists are created, the list getters return null.
     */
    void verify()
            throws DatabaseConnectionException, QueryEngineException
    {
        CrystalAssert.assertTrue( dataInterface != null, "Verification already performed" );
        // A second call hits the assertion above and then does nothing.
        if ( dataInterface == null )
        {
            return;
        }
        DataInterface sourceDbi = dataInterface;
        dataInterface = null;
        sourceDbi.needConnections( false );

        IFieldManager sourceFieldMgr = sourceDbi.getReportDefinition().getFieldManager();
        CrystalAssert.assertTrue( sourceFieldMgr != null, "fieldMgr == null" );

        this.missingFields = new ArrayList();
        this.missingTables = new ArrayList();
        this.changedTables = new ArrayList();
        // Updates are only queued during the scan, so no table is changed unless every table
        // passes.
        List pendingOperations = new ArrayList();
        List unchangedTables = new ArrayList();

        List sourceFields = new ArrayList();
        for ( Iterator i = sourceDbi.getTables( false ).iterator(); i.hasNext(); )
        {
            ITable sourceTable = (ITable) i.next();
            // The list is reused for each table; the lists handed to PendingTableUpdate are
            // created fresh per table.
            sourceFields.clear();
            sourceDbi.hasDefinedFields( sourceTable, true, sourceFields );
            sourceDbi.collectLinkFields( sourceTable, sourceFields );

            ITable targetTable = findTargetTable( sourceTable );
            if ( targetTable == null )
            {
                // The target table is hidden or doesn't exist, keep a note
                missingTables.add( sourceTable.getAlias() );
                continue;
            }

            ICollectionBase targetFieldList = targetTable.getFields();

            boolean missingField = false;
            boolean aliasesChanged = false;

            // find the matching fields in the source and target
            List sourceMatchedFields = new ArrayList();
            List targetMatchedFields = new ArrayList();

            // For newly added fields
            List unmatchedFields = new ArrayList();

            for ( Iterator j = sourceFields.iterator(); j.hasNext(); )
            {
                IDatabaseField sourceFieldIterationVar = (IDatabaseField) j.next();
                FieldRef sourceFieldRef = new FieldRef( sourceFieldIterationVar.getFullName() );
                FieldRef targetFieldRef = resolveFieldRef( sourceFieldRef, mapping );
                // Compared by identity: a mapping that yields EMPTY marks the field as having no
                // target. The field is kept for applyFieldMappings, not reported missing.
                if ( targetFieldRef == TargetFieldRef.EMPTY )
                {
                    unmatchedFields.add( sourceFieldIterationVar );
                    continue;
                }

                // Only the field-name part of the resolved reference is used, and only within this
                // one target table.
                IDatabaseField targetFieldIterationVar = (IDatabaseField) targetFieldList
                        .getByName( targetFieldRef.getFieldName() );

                // A field with the right name but a different value type counts as missing.
                if ( targetFieldIterationVar == null
                        || !DataInterface.typesMatch( sourceFieldIterationVar.getValueType(),
                                                    targetFieldIterationVar.getValueType(),
                                                    true ) )
                {
                    // a needed field was not in the database
                    missingFields.add( sourceFieldIterationVar.getFullName() );
                    missingField = true;
                }
                else
                {
                    // matching field found
                    sourceMatchedFields.add( sourceFieldIterationVar );
                    // Source and target fields are added together, so the two lists stay parallel
                    // by index.
                    targetMatchedFields.add( targetFieldIterationVar );
                    // Did the alias get changed?
                    if ( !sourceFieldRef.equals( targetFieldRef ) )
                    {
                        aliasesChanged = true;
                    }
                }
            }

            // A table with any missing field is never queued or resynced.
            if ( missingField )
            {
                changedTables.add( targetTable );
            }
            else
            {
                if ( !verifyOnly )
                {
                    // Replacement is needed when a field was renamed by the mapping or when names,
                    // field order or types differ; otherwise a resync is enough.
                    if ( aliasesChanged || !tablesMatch( sourceTable, targetTable ) )
                    {
                        pendingOperations.add( new PendingTableUpdate(
                                                                             sourceTable,
                                                                             targetTable,
                                                                             sourceMatchedFields,
                                                                             targetMatchedFields,
                                                                             unmatchedFields ) );
                    }
                    else
                    {
                        unchangedTables.add( sourceTable );
                    }
                }
            }
        }

        // Any missing table or field stops verify() here, leaving every table untouched.
        if ( missingFields.isEmpty() && missingTables.isEmpty() )
        {
            this.verified = true;
        }
        else
        {
            return;
        }

        if ( verifyOnly )
        {
            return;
        }

        for ( Iterator i = pendingOperations.iterator(); i.hasNext(); )
        {
            PendingTableUpdate update = (PendingTableUpdate) i.next();
            // replace the report's table with the database table
            update.newTable.setAlias( update.oldTable.getAlias() );
            sourceDbi.applyFieldMappings( update.matchedFields,
                                update.targetFields,
                                update.unmatchedFields );

            // The new table takes the old table's position, so the order of the report's tables is
            // kept.
            int pos = sourceDbi.indexOfTable( update.oldTable );
            CrystalAssert.assertTrue( pos >= 0, "Old table not in the report" );
            sourceDbi.replaceTable( update.newTable, pos );
            changed = true;
        }

        for ( Iterator i = unchangedTables.iterator(); i.hasNext(); )
        {
            ITable table = (ITable) i.next();
            ITable.ResyncChanges resyncChanges = table
                    .resync( fieldCollection );
            // Any set bit in either mask counts as a change; for example, tableChanges 0 and
            // fieldChanges 4 give 0 | 4 = 4, which is non-zero.
            if ( ( resyncChanges.tableChanges | resyncChanges.fieldChanges ) != 0 )
            {
                changed = true;
            }
        }

        // The field manager is refreshed only after every replacement and resync, so it sees the
        // final tables.
        if ( changed )
        {
            sourceFieldMgr.setModified( true );
            sourceDbi.refreshFieldManager();
        }
    }

    /**
     * Returns the database table matching a report table, or null when the table has no
     * connection, is not found, or is reported hidden by its resync.
     */
    private ITable findTargetTable(
            ITable sourceTable )
            throws QueryEngineException
    {
        Connection targetConn = (Connection) sourceTable.getConnection();

        if ( targetConn == null )
        {
            // The table has no connection
            return null;
        }

        ITable targetTable;
        String qualifiedName = sourceTable.getQualifiedName();
        // An empty qualified name falls back to the plain table name.
        if ( qualifiedName == null || qualifiedName.length() <= 0 )
        {
            qualifiedName = sourceTable.getTableName();
        }
        targetTable = targetConn.findTable( qualifiedName );
        if ( targetTable == null )
        {
            // Table doesn't exist
            return null;
        }

        // The resync runs on the found table before the hidden check, so a table rejected here has
        // still been resynced.
        ITable.ResyncChanges resyncChanges = targetTable.resync( fieldCollection );
        // flag 2 marks a hidden table
        if ( ( resyncChanges.tableChanges & 2 ) != 0 )
        {
            return null;
        }

        // It has the same qualified name.
        targetTable.setAlias( sourceTable.getAlias() );
        return targetTable;
    }

    /**
     * Only an explicit mapping entry changes the reference; a null mapping or a failed lookup
     * returns the source reference itself.
     */
    private static FieldRef resolveFieldRef(
            FieldRef sourceRef,
            FieldMapping mapping )
    {
        if ( mapping == null )
        {
            return sourceRef;
        }
        FieldRef resultRef = mapping.lookup( sourceRef );
        if ( resultRef == null )
        {
            resultRef = sourceRef;
        }
        return resultRef;
    }

    /**
     * True only when both tables have the same name and the same fields in the same order, with
     * equal names and value types equal by ==; for example, fields [A, B] against [B, A] fail on
     * the first pair.
     */
    private static boolean tablesMatch( ITable t1, ITable t2 )
            throws QueryEngineException
    {
        if ( !t1.getTableName().equals( t2.getTableName() ) )
        {
            return false;
        }

        ICollectionBase f1 = t1.getFields();
        ICollectionBase f2 = t2.getFields();
        if ( f1.size() != f2.size() )
        {
            return false;
        }
        Iterator it1 = f2.iterator();
        Iterator it2 = f1.iterator();
        while ( it2.hasNext() )
        {
            if ( !it1.hasNext() )
            {
                return false;
            }
            IField field1 = (IField) it2.next();
            IField field2 = (IField) it1.next();
            if ( !( field1.getName().equals( field2.getName() ) )
                    || field1.getValueType() != field2.getValueType() )
            {
                return false;
            }
        }
        if ( it1.hasNext() )
        {
            return false;
        }

        return true;
    }

    /**
     * Records one queued replacement of a report table by its database table; matchedFields and
     * targetFields are parallel by index.
     */
    private static class PendingTableUpdate
    {
        ITable oldTable;

        ITable newTable;

        List matchedFields;

        List targetFields;

        List unmatchedFields;

        public PendingTableUpdate(
                ITable oldTable,
                ITable newTable,
                List matchedFields,
                List targetFields,
                List unmatchedFields )
        {
            this.oldTable = oldTable;
            this.newTable = newTable;
            this.matchedFields = matchedFields;
            this.targetFields = targetFields;
            this.unmatchedFields = unmatchedFields;
        }
    }
}
