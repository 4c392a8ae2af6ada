package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.queryengine.collections.Fields;

/**
 * A foreign key between a key table and a referenced table. The getPrimary* getters return the
 * key-table side and the getForeign* getters return the referenced side.
 */
public class ForeignKeyInfoItem extends QEBase implements IForeignKeyInfo
{

    protected String keyTableAlias = null;
    protected String referencedTableAlias = null;
    protected ITable keyTable = null;
    protected ITable referencedTable = null;
    protected Fields<IDatabaseField> keyFields = null;
    protected Fields<IDatabaseField> referencedFields = null;
    /**
     * Stays unknown until setJoinType is called.
     */
    protected JoinType joinType = JoinType.unknown;
    /**
     * Defaults to equal until setLinkOperator is called.
     */
    protected LinkOperator linkOperator = LinkOperator.equal;

    public ForeignKeyInfoItem(Session session)
    {
        super(session);
        keyFields = new Fields<IDatabaseField>(true);
        referencedFields = new Fields<IDatabaseField>(true);

        // Marked read-only right after creation. This class adds fields through addKeyField and
        // addReferencedField.
        keyFields.setReadOnly(true);
        referencedFields.setReadOnly(true);
    }

    /**
     * Returns the key table alias as stored, which is null until setKeyTableAlias is called.
     */
    @Override
    public String getPrimaryKeyName()
    {
        return keyTableAlias;
    }

    /**
     * Assign value to the key table alias string.
     * 
     * @param value
     *            Input: The alias of the key table.
     */
    public void setKeyTableAlias(String value)
    {
        keyTableAlias = value;
    }

    @Override
    public String getForeignKeyName()
    {
        return referencedTableAlias;
    }

    /**
     * Assign value to the referenced table alias string.
     * <p>
     * 
     * @param value
     *            Input: The alias of the referenced table.
     * 
     */
    public void setReferencedTableAlias(String value)
    {
        referencedTableAlias = value;
    }

    @Override
    public ITable getPrimaryTable()
    {
        return keyTable;
    }

    /**
     * Assign value to the key table.
     * <p>
     * 
     * @param value
     *            Input: The key table.
     * 
     */
    public void setKeyTable(ITable value)
    {
        keyTable = value;
    }

    @Override
    public ITable getForeignTable()
    {
        return referencedTable;
    }

    /**
     * Assign value to the referenced table.
     * <p>
     * 
     * @param value
     *            Input: The referenced table.
     * 
     */
    public void setReferencedTable(ITable value)
    {
        referencedTable = value;
    }

    @Override
    public ICollectionBase<IDatabaseField> getPrimaryFields()
    {
        return keyFields;
    }

    /**
     * Add a field to the key field collection (key table).
     * <p>
     * 
     * @param fieldName
     *            Input: The name of the field to be added.
     * @exception com.dranetor.reports.common.QueryEngineException
     *                if the key table has no such field
     * 
     */
    public void addKeyField(String fieldName) throws QueryEngineException
    {
        // Does nothing when no key table is set, so setKeyTable must come before addKeyField or
        // the name is dropped. An unknown name throws.
        if (keyTable != null)
        {
            IDatabaseField field = keyTable.getFields().getByName(fieldName);
            if (field == null)
                throw new QueryEngineException("JRC00000743", "",

                QueryEngineResources.getFactory(), "FieldNotFound", fieldName);
            keyFields.addItem(field);
        }
    }

    @Override
    public ICollectionBase<IDatabaseField> getForeignFields()
    {
        return referencedFields;
    }

    /**
     * Add a field to the referenced field collection (referenced table).
     * <p>
     * 
     * @param fieldName
     *            Input: The name of the field to be added.
     * 
     */
    public void addReferencedField(String fieldName) throws QueryEngineException
    {
        // Does nothing when no referenced table is set, so setReferencedTable must come first. An
        // unknown name throws.
        if (referencedTable != null)
        {
            IDatabaseField field = referencedTable.getFields().getByName(fieldName);
            if (field == null)
                throw new QueryEngineException("JRC00000744", "",

                QueryEngineResources.getFactory(), "FieldNotFound", fieldName);
            referencedFields.addItem(field);
        }
    }

    @Override
    public JoinType getJoinType()
    {
        return joinType;
    }

    /**
     * Assign value to the join type.
     * <p>
     * 
     * @param joinTypeIn
     *            Input: The join type.
     * 
     */
    public void setJoinType(JoinType joinTypeIn)
    {
        joinType = joinTypeIn;
    }

    @Override
    public LinkOperator getLinkOperator()
    {
        return linkOperator;
    }

    /**
     * Assign value to the link operator.
     * <p>
     * 
     * @param linkOperatorIn
     *            Input: The link operator.
     * 
     */
    public void setLinkOperator(LinkOperator linkOperatorIn)
    {
        linkOperator = linkOperatorIn;
    }
}
