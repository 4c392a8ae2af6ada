package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * A value given for a parameter of a table or command: the parameter and the value to pass to it.
 * A query keeps the values it runs with; they are saved with it and refer to their parameter by id.
 */
public class ParameterValue extends QEBase implements IParameterValue, IQEPersist {
    private IParameter parameter;
    private CrystalValue value;
    private boolean dirty;

    public ParameterValue(Session session) {
        super(session);
    }

    @Override
    public IParameter getParameter() {
        return parameter;
    }

    @Override
    public void setParameter(IParameter parameter) {
        this.parameter = parameter;
        dirty = true;
    }

    @Override
    public CrystalValue getValue() {
        return value;
    }

    @Override
    public void setValue(CrystalValue value) {
        this.value = value;
        dirty = true;
    }

    /** Collecting pass: the parameter gets its id first, so that the value can refer to it. */
    @Override
    public void save(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
        SaveState state = (SaveState) obj;
        if (parameter != null && !(parameter instanceof IQEPersist)) {
            throw new SaveLoadException("JRC00000852", "", QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
        }
        state.addDependency(this, (IQEPersist) parameter);
    }

    /** Writes the record; loadParameterValue reads the same order. */
    @Override
    public synchronized void load(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
        SaveState state = (SaveState) obj;
        IOutputRecordArchive archive = state.getArchive();
        archive.startRecord(QEFileFormat.PARAMETER_VALUE, 2304, 4, state.getId(this));
        archive.storeInt32("Parameter", parameter != null ? state.getId(parameter) : 0);
        QEFileFormat.saveValue(value, session, state, archive);
        archive.endRecord();
        dirty = false;
    }

    /** Reads a record written by load. Its parameter must have been loaded before it. */
    static ParameterValue loadParameterValue(Session session, LoadState state, IInputRecordArchive archive)
            throws SaveLoadException, ArchiveException {
        ParameterValue parameterValue = new ParameterValue(session);
        RecordInfo r = archive.loadRecord(QEFileFormat.PARAMETER_VALUE);
        state.register(parameterValue, r.objectId);
        int id = archive.loadInt32("Parameter");
        if (id != 0) {
            Object p = state.getObjectForId(id);
            if (!(p instanceof IParameter)) {
                throw new SaveLoadException("JRC00000852", "", QueryEngineResources.getFactory(), "ErrorLoadingCollection");
            }
            parameterValue.parameter = (IParameter) p;
        }
        parameterValue.value = QEFileFormat.loadValue(session, state, archive);
        archive.skipRestOfRecord();
        return parameterValue;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
