/*
 * Holds a report processing plan: an unmodifiable, ordered list of context definitions, each
 * looked up by its context level, plus the processing options. Database and SQL expression fields
 * from all contexts are merged lazily into cached lists, keeping the first field seen per name.
 * Positions in these lists are what writeField stores and readField resolves, so other records can
 * refer to a field by index. save and load write and read the plan as a sequence of tagged
 * records: a start marker, the options, the counted contexts and an end marker, and load must read
 * them in exactly that order.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProcessingPlan implements IFieldSerializer {

    /**
     * Copies the caller's list so later changes to it do not reach the plan; a null list gives an
     * empty plan. Context levels must be unique: with two contexts at level 2 the second one
     * throws, before the options are checked.
     */
    public ProcessingPlan(List<ContextDefinition> contexts, ProcessingOptions options) throws DataProcessingException {
        // Insertion order is kept so iterating the map visits contexts in list order, which fixes
        // the order of the merged field lists.
        Map<Integer, ContextDefinition> tempContextsById = new LinkedHashMap<Integer, ContextDefinition>();
        if (contexts != null) {
            this.contexts = Collections.unmodifiableList(new ArrayList<ContextDefinition>(contexts));
        } else {
            this.contexts = Collections.emptyList();
        }
        for (ContextDefinition context : this.contexts) {
            if (tempContextsById.containsKey(context.getContextLevel())) {
                throw new DataProcessingException("JRC00003381", null, DataProcessingResources.getFactory(), "PlanAlreadyHasContextDefinitionWithSameID");
            }
            tempContextsById.put(context.getContextLevel(), context);
        }
        this.contextsById = Collections.unmodifiableMap(tempContextsById);

        // Assigned before validate runs because validate reads this field and rejects a null
        // options object.
        this.options = options;
        validate();
    }

    private void validate() throws DataProcessingException {
        if (this.options == null) {
            throw new DataProcessingException("JRC00003382", null, DataProcessingResources.getFactory(), "InvalidProcessingOptions");
        }
    }

    /**
     * Returns null when no context has the given level.
     */
    public ContextDefinition getContextDefinition(int contextId) {
        return this.contextsById.get(Integer.valueOf(contextId));
    }

    public List<ContextDefinition> getContexts() {
        return this.contexts;
    }

    public ProcessingOptions getOptions() {
        return this.options;
    }

    /**
     * Built once on first call, from contexts in list order; a field whose display name was
     * already seen is skipped, so with contexts A then B both holding a field named X only A's X
     * is kept. writeField stores positions in this list, so changing the order or the dedupe rule
     * changes which field an archived index resolves to.
     */
    public List<DatabaseField> getDatabaseFields() {
        if (this.databaseFields == null) {
            this.databaseFields = new ArrayList<DatabaseField>();
            this.databaseFieldsByName = new HashMap<String, DatabaseField>();
            for (ContextDefinition context : this.contextsById.values()) {
                for (DatabaseField field : context.getDatabaseFields()) {
                    if (!this.databaseFieldsByName.containsKey(field.getDisplayName())) {
                        this.databaseFields.add(field);
                        this.databaseFieldsByName.put(field.getDisplayName(), field);
                    }
                }
            }
            // Made unmodifiable after filling so callers cannot shift the indices the serializer
            // depends on.
            this.databaseFields = Collections.unmodifiableList(this.databaseFields);
            this.databaseFieldsByName = Collections.unmodifiableMap(this.databaseFieldsByName);
        }
        return this.databaseFields;
    }

    /**
     * The name map is filled in the same pass as the list, so a missing map means
     * getDatabaseFields has not run yet; returns null for an unknown name.
     */
    public DatabaseField getDatabaseField(String key) {
        if (this.databaseFieldsByName == null){
            this.getDatabaseFields();
        }
        return this.databaseFieldsByName.get(key);
    }

    /**
     * Same scheme as getDatabaseFields, but fields are keyed and deduplicated by getName rather
     * than by display name.
     */
    public List<SQLExpressionField> getSQLExpressionFields() {
        if (this.sqlExpressionFields == null) {
            this.sqlExpressionFields = new ArrayList<SQLExpressionField>();
            this.sqlExpressionFieldsByName = new LinkedHashMap<String, SQLExpressionField>();
            for (ContextDefinition context : this.contextsById.values()) {
                for (SQLExpressionField field : context.getSqlExpressionFields()) {
                    if (!this.sqlExpressionFieldsByName.containsKey(field.getName())) {
                        this.sqlExpressionFields.add(field);
                        this.sqlExpressionFieldsByName.put(field.getName(), field);
                    }
                }
            }
            this.sqlExpressionFields = Collections.unmodifiableList(this.sqlExpressionFields);
            this.sqlExpressionFieldsByName = Collections.unmodifiableMap(this.sqlExpressionFieldsByName);
        }
        return this.sqlExpressionFields;
    }

    /**
     * Builds both SQL expression caches on first use; returns null for an unknown name.
     */
    public SQLExpressionField getSQLExpressionField(String key) {
        if (this.sqlExpressionFieldsByName == null){
            this.getSQLExpressionFields();
        }
        return this.sqlExpressionFieldsByName.get(key);
    }

    /**
     * True when the plan has no contexts, for example when it was built from a null or empty list.
     */
    public boolean isEmpty() {
        return this.contextsById.isEmpty();
    }

    /**
     * Writes the start marker, the options, the contexts and the end marker; load reads them in
     * the same order, so any new record must be added to both.
     */
    public void save(ITslvOutputRecordArchive archive) throws SaveLoadException {
        archive.startRecord(0, 3072, 4);
        archive.endRecord();

        this.options.save(archive);

        this.saveContexts(archive);

        archive.startRecord(1, 3072, 0);
        archive.endRecord();
    }

    /**
     * Writes a record holding the context count, then each context's own records, then a closing
     * record; loadContexts uses the count to decide how many contexts to read.
     */
    private void saveContexts(ITslvOutputRecordArchive archive) throws SaveLoadException {
        archive.startRecord(3, 3072, 4);
        archive.storeInt32(this.contexts.size());
        archive.endRecord();
        for (ContextDefinition possibleContext : this.contexts) {
            possibleContext.save(archive);
        }
        archive.startRecord(4, 3072, 0);
        archive.endRecord();
    }

    /**
     * Writes a field as a list index plus its type. A null field is written as index -1 with
     * UNKNOWN (code -1). A field that is neither kind, or is not found in the matching list, throws
     * SaveLoadException.
     */
    public void writeField(Field field, ITslvOutputRecordArchive archive) throws SaveLoadException {
        // These defaults are what gets written for a null field.
        int fieldIndex = -1;
        FieldDefinitionType type = FieldDefinitionType.UNKNOWN;
        if (field != null) {
            if (field instanceof IDatabaseField) {
                // indexOf matches by equals, so the first equal field in the merged list supplies
                // the index.
                fieldIndex = this.getDatabaseFields().indexOf(field);
                type = FieldDefinitionType.DATABASE;
            } else if (field instanceof ISQLExpressionField) {
                fieldIndex = this.getSQLExpressionFields().indexOf(field);
                type = FieldDefinitionType.SQL_EXPRESSION;
            }
            if (fieldIndex == -1) {
                throw new SaveLoadException("JRC00003383", null, DataProcessingResources.getFactory(), "UnknownFieldType");
            }
        }

        // The index goes before the type code, and readField reads them in that order.
        archive.storeInt32(fieldIndex);
        archive.storeEnum(type.getCode());
    }

    /**
     * Skips any remaining content of each marker record, then rebuilds the plan through the
     * constructor so the duplicate-level and options checks apply again; their
     * DataProcessingException is wrapped as SaveLoadException.
     */
    public static ProcessingPlan load(ITslvInputRecordArchive archive) throws SaveLoadException {
        archive.loadNextRecord(0, 3072, 6);
        archive.skipRestOfRecord();

        ProcessingOptions options = ProcessingOptions.load(archive);
        List<ContextDefinition> contexts = loadContexts(archive);
        archive.loadNextRecord(1, 3072, 6);
        archive.skipRestOfRecord();
        try {
            return new ProcessingPlan(contexts, options);
        } catch (DataProcessingException e) {
            throw new SaveLoadException("JRC00003384", null, e);
        }
    }

    private static List<ContextDefinition> loadContexts(ITslvInputRecordArchive archive) throws SaveLoadException {
        // Load contexts
        archive.loadNextRecord(3, 3072, 6);
        int contextCount = archive.loadInt32();
        archive.skipRestOfRecord();
        // A zero count reads no contexts and yields an empty list.
        List<ContextDefinition> contexts = new ArrayList<ContextDefinition>(contextCount);
        for (int i = 0; i < contextCount; i++) {
            contexts.add(ContextDefinition.load(archive));
        }
        archive.loadNextRecord(4, 3072, 6);
        archive.skipRestOfRecord();
        return contexts;
    }

    /**
     * Resolves an index and type code written by writeField against the merged field lists, which
     * are rebuilt from the loaded contexts; index -1 yields null whatever type follows. An index
     * outside the list makes List.get throw IndexOutOfBoundsException rather than
     * SaveLoadException.
     */
    public Field readField(ITslvInputRecordArchive archive) throws SaveLoadException {
        int fieldIndex = archive.loadInt32();
        FieldDefinitionType fieldType = FieldDefinitionType.fromCode(archive.loadEnum());
        if (fieldIndex == -1) {
            return null;
        }
        Field field = null;
        // Code 0 resolves against the database field list and code 10 against the SQL expression
        // list; any other code throws.
        switch (fieldType.getCode()) {
        case 0: {
            field = (Field) this.getDatabaseFields().get(fieldIndex);
            break;
        }

        case 10: {
            field = (Field) this.getSQLExpressionFields().get(fieldIndex);
            break;
        }

        default: {
            throw new SaveLoadException("JRC00003385", null, DataProcessingResources.getFactory(), "InvalidFieldIndex");
        }
        }
        return field;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed, so a plan whose hash really is zero recomputes
        // it on each call.
        if (this.hashCache == 0) {
            int result = 1;
            result = 31 * result + EqualsUtil.getHashCode(this.options);
            result = 31 * result + EqualsUtil.getHashCode(this.contexts);
            this.hashCache = result;
        }
        return this.hashCache;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;

        final ProcessingPlan other = (ProcessingPlan) obj;
        // Compares options, and passes both plans' contexts to EqualsUtil.containsAll; the lazy
        // field caches and the hash cache play no part.
        return EqualsUtil.areEqual(this.options, other.options) && EqualsUtil.containsAll(this.contextsById.values(), other.contextsById.values());
    }

    private int hashCache = 0;
    private final Map<Integer, ContextDefinition> contextsById;
    private final List<ContextDefinition> contexts;
    private final ProcessingOptions options;
    /**
     * These four caches stay null until the matching getter first runs and are unmodifiable
     * afterwards.
     */
    private List<DatabaseField> databaseFields = null;
    private Map<String, DatabaseField> databaseFieldsByName = null;
    private List<SQLExpressionField> sqlExpressionFields = null;
    private Map<String, SQLExpressionField> sqlExpressionFieldsByName = null;
    private static final int UNKNOWN_INDEX = -1;
}
