package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Record types and static helpers with which the query engine objects write themselves to a
 * record archive and read themselves back. A record is opened as writeRecord(type, version, 4, id);
 * a collection is a record of its own type whose id field holds the item count, so that
 * findRecordId on the reading side returns the count.
 */
public class QEFileFormat {

    /**
     * Format version written into each collection and value record by the helpers in this class.
     */
    static final int ARCHIVE_VERSION = 2304;

    private QEFileFormat() {
    }

    // single records
    static final RecordType SESSION = new RecordType(1, "Session");
    static final RecordType CONNECTION_RECORD = new RecordType(2, "Connection");
    static final RecordType TABLE_RECORD = new RecordType(3, "Table");
    static final RecordType DATABASE_FIELD_RECORD = new RecordType(4, "DatabaseField");
    static final RecordType EXPRESSION_FIELD_RECORD = new RecordType(5, "ExpressionField");
    static final RecordType SUMMARY_FIELD = new RecordType(6, "SummaryField");
    static final RecordType PARAMETER_RECORD = new RecordType(7, "Parameter");
    static final RecordType INDEX_RECORD = new RecordType(8, "Index");
    static final RecordType PROPERTY_RECORD = new RecordType(9, "Property");
    static final RecordType LINK_RECORD = new RecordType(10, "Link");
    static final RecordType VALUE = new RecordType(11, "Value");
    static final RecordType DEFAULT_VALUE_RECORD = new RecordType(15, "DefaultValue");
    static final RecordType QUERY_INFO_RECORD = new RecordType(22, "QueryInfo");
    static final RecordType PARAMETER_VALUE_RECORD = new RecordType(25, "ParameterValue");
    static final RecordType SORT_FIELD = new RecordType(23, "SortField");
    static final RecordType RANGE_INFO_NODE = new RecordType(24, "RangeInfoNode");
    static final RecordType QUERY_OPTIONS_RECORD = new RecordType(28, "QueryOptions");
    static final RecordType QUERY_MODIFICATIONS_RECORD = new RecordType(29, "QueryModifications");
    static final RecordType END = new RecordType(30, "SessionEnd");
    static final RecordType BV_CONNECTION_RECORD = new RecordType(31, "BVConnection");
    static final RecordType START_RANGE_RECORD = new RecordType(33, "StartRange");
    static final RecordType END_RANGE_RECORD = new RecordType(34, "EndRange");

    // collections: numbered from 1001
    static final RecordType CONNECTIONS = new RecordType(1001, "Connections");
    static final RecordType PROPERTIES_RECORD = new RecordType(1002, "Properties");
    static final RecordType LOGON_PROPERTIES_RECORD = new RecordType(1003, "LogonProperties");
    static final RecordType TABLES_RECORD = new RecordType(1004, "Tables");
    static final RecordType QUALIFIERS_RECORD = new RecordType(1005, "Qualifiers");
    static final RecordType FIELDS_RECORD = new RecordType(1006, "Fields");
    static final RecordType PARAMETERS_RECORD = new RecordType(1007, "Parameters");
    static final RecordType INDEXES_RECORD = new RecordType(1008, "Indexes");
    static final RecordType EXPRESSION_FIELDS_RECORD = new RecordType(1009, "ExpressionFields");
    static final RecordType SUMMARY_FIELDS = new RecordType(1010, "SummaryFields");
    static final RecordType LINKS = new RecordType(1012, "Links");
    static final RecordType QUERY_INFOS = new RecordType(1015, "QueryInfos");
    static final RecordType SELECT_FIELDS_RECORD = new RecordType(1016, "SelectFields");
    static final RecordType SORT_FIELDS_RECORD = new RecordType(1017, "SortFields");
    static final RecordType GROUP_FIELDS_RECORD = new RecordType(1018, "GroupFields");
    static final RecordType SUMMARY_FIELDS_RECORD = new RecordType(1019, "SummaryFieldRefs");
    static final RecordType RANGE_INFO_NODES = new RecordType(1020, "RangeInfoNodes");
    static final RecordType PARAMETER_VALUES_RECORD = new RecordType(1021, "ParameterValues");
    static final RecordType LINKS_RECORD = new RecordType(1022, "LinkRefs");
    static final RecordType FIELD_REFERENCES = new RecordType(1023, "FieldRefs");
    static final RecordType TABLE_REFERENCES = new RecordType(1024, "TableRefs");
    static final RecordType CONNECTION_PARAMETERS_RECORD = new RecordType(1025, "ConnectionParameters");

    /**
     * Registers the dependencies of each item, so that each gets an id before the records are
     * written. Items that are not IQEPersist are passed over.
     */
    static void saveObjects(Collection objects, SaveState state) throws SaveLoadException, ArchiveException, QueryEngineException {
        if (objects == null) {
            return;
        }
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof IQEPersist) {
                ((IQEPersist) item).registerDependencies(state);
            }
        }
    }

    /**
     * Writes a collection record holding the item count, followed by each item's own record.
     * When filtered is true only the items that have an id in this save are counted and written.
     * A null collection gives an empty collection.
     */
    static void writeCollection(Collection objects, SaveState state, RecordType type, boolean filtered) throws SaveLoadException, ArchiveException, QueryEngineException {
        List items = new ArrayList();
        if (objects != null) {
            Iterator iterator = objects.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (!(item instanceof IQEPersist)) {
                    throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
                }
                if (!filtered || state.isSaved((IQEPersist) item)) {
                    items.add(item);
                }
            }
        }
        IOutputRecordArchive archive = state.getArchive();
        archive.writeRecord(type, ARCHIVE_VERSION, 4, items.size());
        for (int i = 0; i < items.size(); i++) {
            ((IQEPersist) items.get(i)).writeToArchive(state);
        }
        archive.endRecord();
    }

    /**
     * Writes the objects of a collection that the record owns (sort fields, parameter values):
     * the same layout as writeCollection.
     */
    static void writeObjects(Collection objects, SaveState state, RecordType type, boolean filtered) throws SaveLoadException, ArchiveException, QueryEngineException {
        writeCollection(objects, state, type, filtered);
    }

    /**
     * Writes references only: a collection record with the id count, then one id field per
     * object under fieldName. The objects themselves are saved elsewhere.
     */
    static void writeReferences(Collection objects, SaveState state, RecordType type, String fieldName) throws SaveLoadException, ArchiveException {
        List ids = new ArrayList();
        if (objects != null) {
            Iterator iterator = objects.iterator();
            while (iterator.hasNext()) {
                int id = state.getId(iterator.next());
                // An id of 0 means the object has no id in this save, so the reference could not
                // be resolved on load.
                if (id == 0) {
                    CrystalAssert.assertTrue(false);
                    throw new SaveLoadException(QueryEngineResources.getFactory(), "ErrorSavingCollection");
                }
                ids.add(Integer.valueOf(id));
            }
        }
        IOutputRecordArchive archive = state.getArchive();
        archive.writeRecord(type, ARCHIVE_VERSION, 4, ids.size());
        for (int i = 0; i < ids.size(); i++) {
            archive.writeIdField(fieldName, ((Integer) ids.get(i)).intValue());
        }
        archive.endRecord();
    }

    /**
     * Reads the id list written by writeReferences and appends the matching objects, which must
     * have been loaded before, to the given collection.
     */
    static void readReferences(Collection objects, LoadState state, IInputRecordArchive archive, RecordType type, String fieldName) throws SaveLoadException, ArchiveException {
        int count = archive.findRecordId(type);
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = archive.readIdField(fieldName);
        }
        archive.endRecord();
        for (int i = 0; i < count; i++) {
            Object object = state.getObjectForId(ids[i]);
            if (object == null) {
                CrystalAssert.assertTrue(false);
                throw new SaveLoadException(QueryEngineResources.getFactory(), "ErrorLoadingCollection");
            }
            objects.add(object);
        }
    }

    static void saveValue(Object value, Session session, SaveState state, IOutputRecordArchive archive) throws ArchiveException {
        saveValue(value, session, state, archive, VALUE);
    }

    /**
     * Writes one value (single, range or array) in a record of the given type; the archive's value
     * field stores the value with its own type.
     */
    static void saveValue(Object value, Session session, SaveState state, IOutputRecordArchive archive, RecordType type) throws ArchiveException {
        archive.writeRecord(type, ARCHIVE_VERSION, 4, 0);
        archive.writeValueField("Value", value, state);
        archive.endRecord();
    }

    static CrystalValue loadValue(Session session, LoadState state, IInputRecordArchive archive) throws ArchiveException {
        return loadValue(session, state, archive, VALUE);
    }

    /**
     * Reads a value written by saveValue; type must be the one used when saving.
     */
    static CrystalValue loadValue(Session session, LoadState state, IInputRecordArchive archive, RecordType type) throws ArchiveException {
        archive.readRecord(type);
        CrystalValue value = archive.readValueField("Value", state);
        archive.endRecord();
        return value;
    }
}
