package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.value.CrystalValue;

/**
 * A value given for a parameter of a table or command: the parameter and the value to pass to it.
 * A query keeps the values it runs with; they are saved with it and refer to their parameter by id.
 */
public class ParameterValue extends QEBase implements IParameterValue, IQEPersist
{
    private IParameter parameter;
    private CrystalValue value;
    private boolean loaded;

    public ParameterValue(Session session)
    {
        super(session);
    }

    public IParameter getParameter()
    {
        return parameter;
    }

    public void setParameter(IParameter parameter) throws QueryEngineException
    {
        this.parameter = parameter;
    }

    public CrystalValue getValue() throws QueryEngineException
    {
        return value;
    }

    public void setValue(CrystalValue value) throws QueryEngineException
    {
        this.value = value;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * The parameter gets its id first, so that the value can refer to it.
     */
    public void registerDependencies(Object vState) throws SaveLoadException, ArchiveException, QueryEngineException
    {
        SaveState state = (SaveState) vState;
        if (parameter instanceof IQEPersist) {
            state.saveWithDependency(this, (IQEPersist) parameter);
        } else {
            state.save(this);
        }
    }

    public void writeToArchive(Object vState) throws SaveLoadException, ArchiveException, QueryEngineException
    {
        SaveState state = (SaveState) vState;
        IOutputRecordArchive archive = state.getArchive();
        archive.writeRecord(QEFileFormat.PARAMETER_VALUE_RECORD, 2304, 4, state.getId(this));
        archive.writeIdField("Parameter", state.getId(parameter));
        QEFileFormat.saveValue(value, session, state, archive);
        archive.endRecord();
    }

    /**
     * Reads a value written by writeToArchive. Its parameter must have been loaded before it.
     */
    static ParameterValue readFrom(Session session, LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException
    {
        ParameterValue parameterValue = new ParameterValue(session);
        archive.readRecord(QEFileFormat.PARAMETER_VALUE_RECORD);
        Object parameter = state.getObjectForId(archive.readIdField("Parameter"));
        if (!(parameter instanceof IParameter)) {
            throw new SaveLoadException(QueryEngineResources.getFactory(), "ErrorLoadingCollection");
        }
        parameterValue.parameter = (IParameter) parameter;
        parameterValue.value = QEFileFormat.loadValue(session, state, archive);
        archive.endRecord();
        parameterValue.setLoaded(true);
        return parameterValue;
    }
}
