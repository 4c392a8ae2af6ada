/*
 * Wraps a running total field definition for the record content model as a pooled object. bind
 * passes the definition to the inherited field binding and keeps a typed reference that the
 * getters read; clear drops it and returns the instance to its pool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMRunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;

class RunningTotalField extends FieldObject implements IRCMRunningTotalFieldDefinition
{
    private RunningTotalFieldDefinition runningTotal;
    private final RunningTotalPool runningTotalPool = ObjectFactory.getInstance().getRunningTotalPool();


    private RunningTotalField()
    {
    }

    RunningTotalField bind(RunningTotalFieldDefinition textObject)
    {
        super.bindDefinition(textObject);
        this.runningTotal = textObject;
        return this;
    }

    protected FieldDefinition2 getDefinition()
    {
        return this.runningTotal;
    }

    /**
     * The operand field name is the definition's formula form, while getFormulaForm below answers
     * with its braced name.
     */
    public String getOperandFieldName()
    {
        return this.runningTotal.getFormulaForm();
    }

    public String getFormulaForm()
    {
        return this.runningTotal.getBracedName();
    }

    /**
     * Drops the definition and then releases this instance to the running total pool.
     */
    protected void clear()
    {
        this.runningTotal = null;
        this.runningTotalPool.release(this);
    }

    static class RunningTotalPool extends ObjectPool
    {
        void release(RunningTotalField borrowed)
        {
            super.release(borrowed);
        }

        RunningTotalField get()
        {
            return (RunningTotalField)super.acquire();
        }

        protected PooledObject create()
        {
            return new RunningTotalField();
        }
    }

}
