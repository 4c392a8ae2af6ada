/*
 * Holds one sort key: a field reference and a direction, ascending by default. Saving uses the
 * two-pass SaveState protocol: save declares the field as a dependency and registers the sort
 * field, then load writes a SORT_FIELD record that stores the field by its save id. loadFrom reads
 * that record back and resolves the id through the LoadState.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class SortField extends QEBase implements ISortField, IQEPersist {
    protected IField field = null;
    protected boolean ascending = true;


    /**
     * Leaves field null and ascending true; loadSortField uses this constructor before loadFrom
     * fills in the values.
     */
    public SortField(Session session) {
        super(session);
    }

    public SortField(Session parent, IField field, boolean ascending) {
        this(parent);
        this.field = field;
        this.ascending = ascending;
    }

    @Override
    public IField getField() {
        return field;
    }

    @Override
    public void setField(IField field) throws QueryEngineException {
        this.field = field;
    }

    @Override
    public boolean isAscending() {
        return ascending;
    }

    @Override
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public void save(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {

        // A non-persistable field throws before anything is registered; a null field still reaches
        // addDependency as null.
        SaveState state = (SaveState) obj;

        if (field != null && !(field instanceof IQEPersist)) {
            throw new SaveLoadException("JRC00000852", "", QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
        }
        state.addDependency(this, (IQEPersist)field);
        state.addObject(this);
    }

    @Override
    public synchronized void load(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {

        SaveState state = (SaveState) obj;
        IOutputRecordArchive archive = state.getArchive();

        // Fields are written in the order Field then Ascending, which loadFrom must match.
        archive.startRecord(QEFileFormat.SORT_FIELD, 2304, 4, state.getId(this));

        // 0 stands for no field, so a sort field saved without a field reads back with field null.
        // Example: a field whose save id is 5 is stored as 5 and resolved again through that id.
        int nField = 0;
        if (field != null) {
            if (!(field instanceof IQEPersist)) {
                throw new SaveLoadException("JRC00000853", "", QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
            }
            nField = state.getId(field);
        }
        archive.storeInt32("Field", nField);
        archive.storeBoolean("Ascending", ascending);
        archive.endRecord();
    }
    /**
     * Builds a default instance and fills it from the next record in the archive.
     */
    static SortField loadSortField(Session parent, LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException {
        SortField obj = new SortField(parent);
        obj.loadFrom(state, archive);
        return obj;
    }

    synchronized void loadFrom(LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException {

        RecordInfo r = archive.loadRecord(QEFileFormat.SORT_FIELD);
        state.register(this, r.objectId);
        int nField = archive.loadInt32("Field");
        // A non-zero id must refer to a field already registered in the LoadState; the assert
        // checks that the result is not null.
        if (nField != 0) {
            field = (IField) state.getObjectForId(nField);
            CrystalAssert.ASSERT(field != null);

        }
        ascending = archive.loadBoolean("Ascending");
        // Skips any remaining fields of the record so the archive is positioned at the next one.
        archive.skipRestOfRecord();

    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void setDirty(boolean flag) {
    }
}
