package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.dranetor.reports.common.QueryEngineException;

/**
 * A link joins one field of each of two tables with an operator and join type.
 */
public interface ILink extends IQEBase {
    /**
     * Throws when the field cannot be resolved.
     */
    IDatabaseField getLeftField() throws QueryEngineException;

    void setLeftField(IDatabaseField field);

    IDatabaseField getRightField() throws QueryEngineException;

    void setRightField(IDatabaseField field);

    LinkOperator getOperator();

    void setOperator(LinkOperator operator);

    /**
     * Join type between the tables linked in this link.
     */
    JoinType getJoinType();

    void setJoinType(JoinType joinType);

    /**
     * Whether or not one of the link fields is in the argument table.
     * 
     * @param table table to check
     * @return whether link involves this table or not.
     */
    boolean involvesTable(ITable table);

    /**
     * 
     * @return yes, no or default enforced type.
     */
    TableJoinEnforcedType getEnforcedType();

    /**
     * 
     * @param enforcedType yes, no or default enforced type.
     */
    void setEnforcedType(TableJoinEnforcedType enforcedType);
}
