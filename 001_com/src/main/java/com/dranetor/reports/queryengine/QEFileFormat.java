/*
 * Defines the record types and static helpers the query engine uses to write its objects to a
 * record archive and read them back. On the save side, collectObjects must run over a collection
 * before saveIdCollection does, because collectIds throws for any object the SaveState has given
 * no id. The remaining helpers then write the collection headers, the ids and the item records.
 * Loading mirrors this: loadIdCollection turns stored ids back into objects through the LoadState,
 * so those objects must already be loaded. saveValue and loadValue are a matched pair that nest
 * one value record inside an outer record.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class QEFileFormat {

    /**
     * This constant is not referenced by name in this class. Each startRecord and startCollection
     * call below passes 2304 as a literal, so changing the version means changing those literals
     * too.
     */
    static final int ARCHIVE_VERSION = 2304;

    private QEFileFormat() {
    }

    /**
     * Item record types use small numbers, and collection record types start at 1001. A record
     * must be written and read with the same constant, since loadValue picks its branch by
     * comparing the loaded type against these with equals.
     */
    static final RecordType SESSION = new RecordType(1, "Session");
    static final RecordType CONNECTION = new RecordType(2, "Connection");
    static final RecordType TABLE = new RecordType(3, "Table");
    static final RecordType DATABASE_FIELD = new RecordType(4, "DatabaseField");
    static final RecordType EXPRESSION_FIELD = new RecordType(5, "ExpressionField");
    static final RecordType SUMMARY_FIELD = new RecordType(6, "SummaryField");
    static final RecordType PARAMETER = new RecordType(7, "Parameter");
    static final RecordType INDEX = new RecordType(8, "Index");
    static final RecordType PROPERTY = new RecordType(9, "Property");
    static final RecordType LINK = new RecordType(10, "Link");
    static final RecordType VALUE = new RecordType(11, "Value");
    static final RecordType SINGLE_VALUE = new RecordType(12, "SingleValue");
    static final RecordType RANGE_VALUE = new RecordType(13, "RangeValue");
    static final RecordType MULTIPLE_VALUES = new RecordType(14, "MultipleValues");
    static final RecordType DEFAULT_VALUE = new RecordType(15, "DefaultValue");
    static final RecordType ROWSET = new RecordType(16, "Rowset");
    static final RecordType ROWSET_INFO = new RecordType(17, "RowsetInfo");
    static final RecordType ROWSET_COLUMN = new RecordType(18, "RowsetColumn");
    static final RecordType ROWSET_DATA = new RecordType(19, "RowsetData");
    static final RecordType ROW = new RecordType(20, "Row");
    static final RecordType ROWSET_DATA_END = new RecordType(21, "RowsetDataEnd");
    static final RecordType QUERY_INFO = new RecordType(22, "QueryInfo");
    static final RecordType SORT_FIELD = new RecordType(23, "SortField");
    static final RecordType RANGE_INFO_NODE = new RecordType(24, "RangeInfoNode");
    static final RecordType PARAMETER_VALUE = new RecordType(25, "ParameterValue");
    static final RecordType RANGE_INFO = new RecordType(26, "RangeInfo");
    static final RecordType GROUP_RANGE_INFO = new RecordType(27, "GroupRangeInfo");
    static final RecordType QUERY_OPTIONS = new RecordType(28, "QueryOptions");
    static final RecordType QUERY_MODIFICATIONS = new RecordType(29, "QueryModifications");
    static final RecordType SESSION_END = new RecordType(30, "SessionEnd");
    static final RecordType BV_CONNECTION = new RecordType(31, "BVConnection");
    static final RecordType JOIN_NODE = new RecordType(32, "JoinNode");
    static final RecordType LINK_NODE = new RecordType(32, "LinkNode");
    static final RecordType CONNECTIONS = new RecordType(1001, "Connections");
    static final RecordType PROPERTIES = new RecordType(1002, "Properties");
    static final RecordType LOGON_PROPERTIES = new RecordType(1003, "LogonProperties");
    static final RecordType TABLES = new RecordType(1004, "Tables");
    static final RecordType QUALIFIERS = new RecordType(1005, "Qualifiers");
    static final RecordType FIELDS = new RecordType(1006, "Fields");
    static final RecordType PARAMETERS = new RecordType(1007, "Parameters");
    static final RecordType INDEXES = new RecordType(1008, "Indexes");
    static final RecordType EXPRESSION_FIELDS = new RecordType(1009, "ExpressionFields");
    static final RecordType SUMMARY_FIELDS = new RecordType(1010, "SummaryFields");
    static final RecordType VALUES = new RecordType(1011, "Values");
    static final RecordType LINKS = new RecordType(1012, "Links");
    static final RecordType ROWSET_COLUMNS = new RecordType(1013, "RowsetColumns");
    static final RecordType COLUMN_VALUES = new RecordType(1014, "ColumnValues");
    static final RecordType QUERY_INFOS = new RecordType(1015, "QueryInfos");
    static final RecordType REQUIRED_FIELDS = new RecordType(1016, "RequiredFields");
    static final RecordType SORT_FIELDS = new RecordType(1017, "SortFields");
    static final RecordType GROUP_FIELDS = new RecordType(1018, "GroupFields");
    static final RecordType DETAIL_FIELDS = new RecordType(1019, "DetailFields");
    static final RecordType RANGE_INFO_NODES = new RecordType(1020, "RangeInfoNodes");
    static final RecordType PARAMETER_VALUES = new RecordType(1021, "ParameterValues");

    /**
     * Writes a collection header followed by each item's record (its load(), the write half of
     * IQEPersist). When filtered is false every item
     * is counted and saved. A null collection gives an empty collection with a count of 0.
     */
    static void saveCollection(Collection<IQEPersist> collection, SaveState state, RecordType type, boolean filtered) throws SaveLoadException, QueryEngineException {
        IOutputRecordArchive archive = state.getArchive();
        // The count in the header must equal the number of records written after it. So the
        // filtered branch counts with exactly the tests the writing loop uses below. Example: a
        // filtered PROPERTIES collection of three items, where one has flag bit 4 set and
        // shouldSave rejects another, gives a count of 1 and one record.
        int count = 0;
        if (collection == null) {
            count = 0;
        } else if (!filtered) {
            count = collection.size();
        } else {
            Iterator iterator = collection.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                IQEPersist persist = (IQEPersist) iterator.next();
                // For property collections only, a non-property item is rejected here, before the
                // header is started. That is what lets the writing loop cast to IProperty without
                // its own check.
                if (type == PROPERTIES || type == LOGON_PROPERTIES) {
                    if (!(persist instanceof IProperty)) {
                        throw new SaveLoadException("JRC00000788", "", QueryEngineResources.getFactory(), "ErrorSavingCollection");
                    }
                    // Items whose flags have the 4 bit set are left out of both the count and the
                    // records.
                    if ((((IProperty) persist).getFlags() & 4) != 0) {
                        continue;
                    }
                }
                if (state.shouldSave(persist)) {
                    count++;
                }
            }
        }
        archive.startCollection(type, count, 2304);
        if (collection != null) {
            Iterator iterator = collection.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                IQEPersist persist = (IQEPersist) iterator.next();
                // This is the counting condition in a single expression. Unfiltered writes every
                // item; filtered writes an item only if it is not a flagged property and the save
                // state accepts it. Because shouldSave runs once while counting and again here, it
                // must give the same answer both times, or the header count and the records
                // disagree.
                if (!filtered || (!((type == PROPERTIES || type == LOGON_PROPERTIES) && (((IProperty) persist).getFlags() & 4) != 0) && state.shouldSave(persist))) {
                    persist.load(state);
                }
            }
        }
        archive.endCollection();
    }

    /**
     * Maps each object to the id the save state gave it, keeping the collection's order. A null
     * collection yields an empty list. An id of 0 means the object was never registered, and it
     * aborts with a SaveLoadException.
     */
    static List<Integer> collectIds(Collection<IQEPersist> objects, SaveState state) throws SaveLoadException {
        List<Integer> list = new ArrayList<>();
        if (objects == null) {
            return list;
        }
        Iterator iterator = objects.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            IQEPersist persist = (IQEPersist) iterator.next();
            int id = state.getId(persist);
            if (id == 0) {
                CrystalAssert.ASSERT(false);
                throw new SaveLoadException("JRC00000791", "", QueryEngineResources.getFactory(), "ErrorSavingCollection");
            }
            list.add(new Integer(id));
        }
        return list;
    }

    /**
     * Collecting pass: each object of the collection collects its own children (its save()), then
     * the save state assigns it an id. Null entries are skipped.
     */
    static void collectObjects(Collection<IQEPersist> objects, SaveState state) throws SaveLoadException, ArchiveException, QueryEngineException {
        if (objects == null) {
            return;
        }
        for (IQEPersist persist : objects) {
            if (persist != null) {
                persist.save(state);
                state.save(persist);
            }
        }
    }

    /**
     * Writes one collection of int32 fields, all named recordName, holding the ids in collection
     * order. Example: objects with ids 4, 7 and 9 give a header count of 3 followed by 4, 7 and 9.
     * All ids are gathered before the header starts, so a missing id throws before anything is
     * written for this collection.
     */
    static void saveIdCollection(Collection<IQEPersist> objects, SaveState state, RecordType recordType, String recordName) throws SaveLoadException {
        List<Integer> ids = collectIds(objects, state);
        IOutputRecordArchive archive = state.getArchive();
        archive.startCollection(recordType, ids.size(), 2304);
        Iterator<Integer> iterator = ids.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            } else {
                archive.storeInt32(recordName, iterator.next());
            }
        }
        archive.endCollection();
    }

    /**
     * Second pass that calls save on each item. It writes no header or count of its own.
     */
    static void saveItems(Collection<IQEPersist> objects, SaveState state) throws SaveLoadException, QueryEngineException {
        if (objects == null) {
            return;
        }
        Iterator iterator = objects.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            } else {
                ((IQEPersist) iterator.next()).save(state);
            }
        }
    }

    /**
     * Reverses saveIdCollection: it reads the count and every id first, then resolves them. Each
     * id must belong to an object the LoadState already holds. An unknown id throws, possibly
     * after the objects for earlier ids were already appended. Example: stored ids 5 and 8 append
     * the object for 5, then the object for 8.
     */
    static void loadIdCollection(Collection<IQEPersist> objects, LoadState state, IInputRecordArchive inputRecordArchive, RecordType recordType, String fieldName) throws SaveLoadException {
        int length = inputRecordArchive.loadCollection(recordType);
        int[] ids = new int[length];
        int i = 0;
        while (i < length) {
            ids[i] = inputRecordArchive.loadInt32(fieldName);
            i++;
        }
        // Steps past anything left in the collection after the expected ids, so the archive sits
        // after the collection before the lookups begin.
        inputRecordArchive.skipRestOfCollection();
        int index = 0;
        while (index < length) {
            IQEPersist persist = state.getObjectForId(ids[index]);
            if (persist == null) {
                CrystalAssert.ASSERT(false);
                throw new SaveLoadException("JRC00000793", "", QueryEngineResources.getFactory(), "ErrorLoadingCollection");
            }
            objects.add(persist);
            index++;
        }
    }

    static void saveValue(Object object, Session session, SaveState state, IOutputRecordArchive archive) throws SaveLoadException {
        saveValue(object, session, state, archive, VALUE);
    }

    /**
     * Writes an outer record of recordType holding exactly one inner record, which is
     * SINGLE_VALUE, MULTIPLE_VALUES or RANGE_VALUE. loadValue reads the same two levels and closes
     * them in reverse.
     */
    static void saveValue(Object object, Session session, SaveState state, IOutputRecordArchive archive, RecordType recordType) throws SaveLoadException {
        boolean isArray = false;
        archive.startRecord(recordType, 2304, 4, 0);
        // An ArrayValue, or a Java array that DBUtils does not treat as a single value, is saved
        // as a list. Any other array falls through to the plain-object branch at the end.
        if (object instanceof ArrayValue) {
            isArray = true;
        } else if (object != null && object.getClass().isArray() && !DBUtils.isSingleValueArray(object)) {
            isArray = true;
        }
        // A null value still gets a SINGLE_VALUE record, so the reader always finds an inner
        // record.
        if (object == null) {
            archive.startRecord(SINGLE_VALUE, 2304, 4, 0);
            archive.storeValue("Value", null, state);
            archive.endRecord();
        } else if (isArray) {
            Object[] ary = object instanceof ArrayValue ? ((ArrayValue) object).getArray() : DBUtils.toObjectArray(object);
            CrystalAssert.ASSERT(ary != null);
            // A null result from the array conversion is saved as an empty list with a count of 0.
            int count = ary == null ? 0 : ary.length;
            archive.startRecord(MULTIPLE_VALUES, 2304, 4, 0);
            archive.startCollection(VALUES, count, 2304);
            int i = 0;
            while (true) {
                if (i >= count) {
                    break;
                }
                // Each element goes back through this method with the default VALUE type, so every
                // element gets its own VALUE wrapper and nested arrays recurse. loadValue reads
                // the elements the same way.
                saveValue(ary[i], session, state, archive);
                i++;
            }
            archive.endCollection();
            archive.endRecord();
        } else if (object instanceof RangeValue) {
            RangeValue rangeValue = (RangeValue) object;
            // The fields go in this order: start value, start flag, end value, end flag. loadValue
            // reads them back in the same order.
            archive.startRecord(RANGE_VALUE, 2304, 4, 0);
            archive.storeValue("StartValue", rangeValue.getStartValue(), state);
            archive.storeBoolean("StartInclusive", rangeValue.getIncludeStart());
            archive.storeValue("EndValue", rangeValue.getEndValue(), state);
            archive.storeBoolean("EndInclusive", rangeValue.getIncludeEnd());
            archive.endRecord();
        } else if (object instanceof CrystalValue) {
            archive.startRecord(SINGLE_VALUE, 2304, 4, 0);
            // Holds the converted plain Java value of whatever kind, not only numbers. Only this
            // converted value is stored, never the CrystalValue itself.
            Object number = null;
            if (object instanceof NumericValue) {
                number = new Double(((NumericValue) object).getDouble());
            } else if (object instanceof BooleanValue) {
                number = new Boolean(((BooleanValue) object).getBoolean());
            } else {
                if (object instanceof DateValue) {
                    DateValue dateValue = (DateValue) object;
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months count from zero, hence the minus one: a DateValue month of 3
                    // becomes Calendar month 2, which is March. The time of day is set to
                    // 00:00:00.
                    calendar.set(dateValue.getYear(), dateValue.getMonth() - 1, dateValue.getDay(), 0, 0, 0);
                    number = calendar.getTime();
                } else if (object instanceof TimeValue) {
                    TimeValue timeValue = (TimeValue) object;
                    Calendar calendar2 = Calendar.getInstance();
                    // The fields set are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so
                    // the date part stays the current date from Calendar.getInstance. Nanoseconds
                    // are divided by 1,000,000 to give milliseconds, so 250,000,000 ns becomes 250
                    // ms.
                    calendar2.set(11, timeValue.getHours());
                    calendar2.set(12, timeValue.getMinutes());
                    calendar2.set(13, timeValue.getWholeSeconds());
                    calendar2.set(14, (int) (timeValue.getNanoseconds() / 1000000L));
                    number = calendar2.getTime();
                } else if (object instanceof DateTimeValue) {
                    DateTimeValue dateTimeValue = (DateTimeValue) object;
                    DateValue dateValue2 = dateTimeValue.getDateValue();
                    TimeValue timeValue2 = dateTimeValue.getTimeValue();
                    Calendar calendar3 = Calendar.getInstance();
                    // Builds both parts through the static accessors, using the same zero-based
                    // month and nanosecond-to-millisecond conversion as above.
                    calendar3.set(DateValue.getYear(dateValue2), DateValue.getMonth(dateValue2) - 1, DateValue.getDay(dateValue2), TimeValue.getHours(timeValue2), TimeValue.getMinutes(timeValue2), TimeValue.getWholeSeconds(timeValue2));
                    calendar3.set(14, (int) (TimeValue.getNanoseconds(timeValue2) / 1000000L));
                    number = calendar3.getTime();
                } else if (object instanceof StringValue) {
                    number = ((StringValue) object).getString();
                } else {
                    // A CrystalValue subclass not handled above cannot be saved and aborts the
                    // save.
                    CrystalAssert.ASSERT(false);
                    throw new SaveLoadException("JRC00003087", "", QueryEngineResources.getFactory(), "ObjectWasNotSaved");
                }
            }
            archive.storeValue("Value", number, state);
            archive.endRecord();
        } else {
            // Any other object, including an array that DBUtils treats as one value, is stored
            // unchanged and without the save state.
            archive.startRecord(SINGLE_VALUE, 2304, 4, 0);
            archive.storeValue("Value", object, null);
            archive.endRecord();
        }
        // Closes the outer recordType record opened at the top.
        archive.endRecord();
    }

    static CrystalValue loadValue(Session session, LoadState state, IInputRecordArchive archive) throws SaveLoadException {
        return loadValue(session, state, archive, VALUE);
    }

    static CrystalValue loadValue(Session session, LoadState state, IInputRecordArchive archive, RecordType recordType) throws SaveLoadException {
        CrystalValue crystalValue = null;
        // The outer recordType record, then the inner value record, as saveValue writes them.
        archive.loadRecord(recordType);
        // The inner record's type is read without being known in advance, and it decides which
        // value shape is rebuilt.
        RecordType recordType2 = archive.loadAnyRecord(new RecordInfo());
        if (recordType2.equals(SINGLE_VALUE)) {
            crystalValue = archive.loadValue("Value", state);
        } else if (recordType2.equals(RANGE_VALUE)) {
            // Start and end are cast to FormulaValue. Java evaluates arguments left to right, so
            // EndInclusive in the call below is read last, matching the order saveValue wrote.
            FormulaValue startValue = (FormulaValue) archive.loadValue("StartValue", state);
            boolean startInclusive = archive.loadBoolean("StartInclusive");
            FormulaValue endValue = (FormulaValue) archive.loadValue("EndValue", state);
            crystalValue = RangeValue.fromStartAndEndValues(startValue, endValue, startInclusive, archive.loadBoolean("EndInclusive"));
        } else if (recordType2.equals(MULTIPLE_VALUES)) {
            int loadCollection = archive.loadCollection(VALUES);
            FormulaValue[] formulaValueArr = new FormulaValue[loadCollection];
            int i = 0;
            while (true) {
                if (i < loadCollection) {
                    // Each element is read with the default VALUE type, matching the per-element
                    // VALUE records that saveValue writes.
                    formulaValueArr[i] = (FormulaValue) loadValue(session, state, archive);
                    i++;
                } else {
                    crystalValue = ArrayValue.fromArray(formulaValueArr);
                    archive.skipRestOfCollection();
                    break;
                }
            }
        } else {
            // Any other inner record type aborts the load.
            CrystalAssert.ASSERT(false);
            throw new SaveLoadException("JRC00000794", "", QueryEngineResources.getFactory(), "ErrorLoadingValues");
        }
        // The first skip leaves the inner value record and the second leaves the outer recordType
        // record, ignoring anything unread in either.
        archive.skipRestOfRecord();
        archive.skipRestOfRecord();
        return crystalValue;
    }
}
