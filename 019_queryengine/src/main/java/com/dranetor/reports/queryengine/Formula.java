/*
 * Holds one column entry's value, which is computed lazily from its rowset: getValue evaluates on
 * first use and then returns the cached result until reset clears it. The constructor copies the
 * value type and size from the given column definition when one is supplied, so without one the
 * type stays unknown and the length zero. evaluate asks the rowset for the value only while the
 * rowset reports it has not started, so evaluating against a started rowset caches null.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.StringValue;

public class Formula extends QueryBase implements ColumnEntry
{

    protected com.dranetor.reports.common.value.CrystalValue value;

    protected boolean valueLoaded;

    protected boolean evaluating;

    protected ColumnDefinition field;

    protected AbstractRowset source;

    protected com.dranetor.reports.common.value.ValueType valueType;

    protected int length;

    protected Object userData;

    public Formula(QuerySession querysession, AbstractRowset abstractrowset, ColumnDefinition columndefinition)
    {
        super(querysession);
        value = null;
        valueLoaded = false;
        evaluating = false;
        field = null;
        source = null;
        valueType = com.dranetor.reports.common.value.ValueType.unknown;
        length = 0;
        userData = null;
        source = abstractrowset;
        field = columndefinition;
        if(field != null)
        {
            valueType = field.getValueType();
            length = field.getSize();
        }
    }

    public IRowset getRowset()
    {
        return source;
    }

    public ColumnDefinition getSource()
    {
        return field;
    }

    public com.dranetor.reports.common.value.CrystalValue getValue() throws QueryEngineException
    {
        // Only the first call after construction or reset evaluates, and later calls return the
        // cached value even when that value is null.
        if(!valueLoaded)
            evaluate();
        Assert.assertTrue(valueLoaded);
        return value;
    }

    void evaluate() throws QueryEngineException
    {
        evaluating = true;
        value = null;
        if(!source.isStarted())
        {
            value = source.getFormulaValue(this);
            // String values are kept trimmed; a new value is built only when trimming changed the text
            if(value != null && (value instanceof StringValue))
            {
                String s = ((StringValue)value).getString();
                String s1 = s.trim();
                if(s1 != s)
                    value = StringValue.fromString(s1);
            }
        }
        valueLoaded = true;
    }

    void reset()
    {
        // Clearing the loaded flag makes the next getValue call ask the rowset again.
        value = null;
        valueLoaded = false;
    }

    boolean isValueLoaded()
    {
        return valueLoaded;
    }

    boolean isEvaluating()
    {
        return evaluating;
    }

    Object getUserData()
    {
        return userData;
    }

    void setUserData(Object obj)
    {
        userData = obj;
    }
}
