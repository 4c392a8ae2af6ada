/*
 * Presents an SQL expression field definition through the record content model's field-definition
 * interface. init binds the definition both in the superclass and in a local field, so
 * getDefinition and getText read the same object; release drops it and returns the instance to the
 * pool taken from ObjectFactory.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMSqlExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;

public class SqlExpressionFieldContent extends FieldObject implements IRCMSqlExpressionFieldDefinition
{
    private SQLExpressionFieldDefinition sqlExpressionField;

    private final Pool pool;

    /**
     * Only access via an active pool instance.
     * @see ObjectFactory#getSqlExpressionFieldPool()
     */
    private SqlExpressionFieldContent()
    {
        pool = ObjectFactory.getInstance().getSqlExpressionFieldPool();
    }

    protected FieldDefinition2 getDefinition()
    {
        return sqlExpressionField;
    }

    SqlExpressionFieldContent init(SQLExpressionFieldDefinition objectRef)
    {
        super.bindDefinition(objectRef);
        sqlExpressionField = objectRef;
        return this;
    }

    public String getText()
    {
        // Returns the definition's SQL text unchanged; before init or after release the field is
        // null, so this throws NullPointerException.
        return sqlExpressionField.getSqlText();
    }

    protected void release()
    {
        sqlExpressionField = null;
        pool.release(this);
    }

    static class Pool extends ObjectPool
    {
        SqlExpressionFieldContent obtain()
        {
            return (SqlExpressionFieldContent) super.acquire();
        }

        void release(SqlExpressionFieldContent obj)
        {
            super.release(obj);
        }

        protected PooledObject create()
        {
            return new SqlExpressionFieldContent();
        }
    }
}
