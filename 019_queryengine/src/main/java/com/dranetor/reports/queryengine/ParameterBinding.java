/*
 * Binds a parameter definition to a value, and saves or restores that pair as one archive record.
 * setValue converts the incoming value to the parameter's value type, so a parameter set first
 * governs the values set after it, while a value set with no parameter is kept as given. Saving
 * has two passes driven by a DependencyTracker: accept records the dependency on the parameter,
 * then write stores the parameter's tracker index and the value. Loading reads the same fields in
 * the same order and resolves the index through the LoadContext.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ReportValueType;

public class ParameterBinding extends QueryBase 
    implements FilterFactory, Dependent
{
    protected ParameterDefinition parameter = null;
    protected CrystalValue value = null;

    public ParameterBinding(QuerySession session)
    {
        super(session);
    }
    
    public ParameterDefinition getParameter()
    {
        return parameter;
    }
    
    public void setParameter(ParameterDefinition parameter)
        throws QueryEngineException
    {
        this.parameter = parameter;
    }
    
    public CrystalValue getValue()
        throws QueryEngineException
    {
        return value;
    }
    
    public void setValue(CrystalValue value)
        throws QueryEngineException
    {
        // NONE means no conversion, which applies when there is no parameter or the parameter
        // declares no type.
        ReportValueType valueType = ReportValueType.NONE;
        if(parameter != null)
        {
            valueType = parameter.getValueType();
        }
        this.value = (valueType == ReportValueType.NONE) ? value : 
            QueryValues.convertValue(valueType, value);
    }
    
    public void accept(Object visitor) 
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        DependencyTracker tracker = (DependencyTracker)visitor;
        // The parameter can be saved by reference only if it is itself Dependent; otherwise the
        // save fails here, before any dependency is recorded.
        if(parameter != null && !(parameter instanceof Dependent))
        {
            throw new SaveLoadException(QueryEngineResources.getFactory(), 
                "ObjectCannotBePersisted");
        }
        tracker.addDependency(this, (Dependent)parameter);
    }
    
    public synchronized void write(Object visitor)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        DependencyTracker tracker = (DependencyTracker)visitor;
        ITslvOutputRecordArchive writer = tracker.getOwner();
        // Header version and lowest reader version for this record; loadFields must read Parameter
        // and then the value in exactly the order written below.
        final int PARAMETERBINDING_VERSION = 2304;
        final int MIN_READ_VERSION = 4;
        writer.startRecord(QueryConstants.PARAMETER_BINDING, PARAMETERBINDING_VERSION, 
            MIN_READ_VERSION, tracker.indexOf(this));
        // 0 is written when there is no parameter.
        int parameterIndex = 0;
        if(parameter != null)
        {
            if(!(parameter instanceof Dependent))
            {
                throw new SaveLoadException(QueryEngineResources.getFactory(), 
                    "ObjectCannotBePersisted");
            }
            // The parameter is stored as its tracker index, which loadFields maps back to the
            // loaded object through the LoadContext.
            parameterIndex = tracker.indexOf(parameter);
        }
        writer.storeInt32("Parameter", parameterIndex);
        QueryConstants.writeValue(value, VALUE_FIELD, tracker, writer);
        writer.endRecord();
    }
    
    static ParameterBinding load(
        QuerySession session, 
        LoadContext context, 
        ITslvInputRecordArchive reader)
        throws SaveLoadException, ArchiveException, QueryEngineException 
    { 
        ParameterBinding binding = new ParameterBinding(session);
        binding.loadFields(context, reader);
        return binding;
    }
    
    /**
     * Registers this binding under its record id before reading anything, so later records can
     * resolve it, then reads fields in the order write stored them.
     */
    synchronized void loadFields(
        LoadContext context, 
        ITslvInputRecordArchive reader)
        throws SaveLoadException, ArchiveException, QueryEngineException 
    { 
        // Begin reading ParameterBinding fields
        context.addItem(this, reader.loadRecord(QueryConstants.PARAMETER_BINDING).objectId);
        int parameterIndex = reader.loadInt32("Parameter");
        if(parameterIndex != 0)
        {
            // The parameter's record must already be loaded into the context; otherwise getItem
            // returns null and the assertion fails.
            parameter = 
                (ParameterDefinition)context.getItem(parameterIndex);
            Assert.assertTrue(parameter != null);
        }
        value = QueryConstants.readValue(
            VALUE_FIELD, context, reader);
        // Skips any fields in the record beyond the two read here.
        reader.skipRestOfRecord();
        // End reading ParameterBinding fields
    }
    
    public boolean isComposite()
    {
        return false;
    }
    
    public void setModified(boolean modified)
    {
    }


}
