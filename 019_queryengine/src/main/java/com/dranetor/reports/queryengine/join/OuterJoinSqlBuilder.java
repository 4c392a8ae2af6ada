/*
 * Renders the FROM clause of a join query in explicit join syntax. writeSql walks a clone of the
 * model's join source entry by entry, builds each entry's left operand, join keyword, right
 * operand and ON condition, and stores that text on the entry with setJoinText. It then writes the
 * clone root's getTableName() text to the sink, inside an ODBC {oj ...} escape when the mode calls
 * for it. Conditions are rendered by the inherited buildJoinPredicate and placed in ON clauses;
 * writeQueryText is emptied, so no WHERE text is produced. Two protected flags let subclasses
 * forbid full outer joins or force the escape.
 */
package com.dranetor.reports.queryengine.join;

import com.dranetor.reports.queryengine.ConditionNode;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.JoinItem;
import com.dranetor.reports.queryengine.JoinType;
import com.dranetor.reports.queryengine.QueryDefinition;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryModel;
import com.dranetor.reports.queryengine.QueryOptions;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.sql.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

public class OuterJoinSqlBuilder extends SqlQueryBuilder
{
    /**
     * When false, an entry with join value 8 throws FullOuterJoinNotSupported instead of emitting
     * the FULL OUTER JOIN keyword.
     */
    protected boolean fullOuterJoinSupported;
    /**
     * When true and the mode is MS_ESC, the {oj ...} escape is applied even if no left, right or
     * full outer join was written.
     */
    protected boolean wrapWithOjSyntax;
    public OuterJoinSqlBuilder(ExpressionRenderer formatter, QueryDialect quoter, OuterJoinType joinMode, VerifyJoinTreeOption verifyOption, ExtendableOptions context)
    {
        super(formatter, quoter, joinMode, verifyOption, context);
        this.fullOuterJoinSupported = true;
        this.wrapWithOjSyntax = false;
        // This must run after super, because the base constructor's initSymbols sets every join
        // keyword to an empty string and this call fills them in again.
        this.initKeywords();
    }
    public void initKeywords()
    {
        // Each keyword has a leading and a trailing space so it can sit directly between two
        // operand texts, as in "A" + " INNER JOIN " + "B".
        this.innerJoinKeyword = " INNER JOIN ";
        this.leftOuterJoinKeyword = " LEFT OUTER JOIN ";
        this.rightOuterJoinKeyword = " RIGHT OUTER JOIN ";
        this.fullOuterJoinKeyword = " FULL OUTER JOIN ";
        this.unionJoinKeyword = " UNION JOIN ";
        this.crossJoinKeyword = " CROSS JOIN ";
    }
    public void writeSql(QueryModel qc, QueryOptions options, ExtendableOptions context, Query sink)
            throws QueryEngineException
    {
        boolean writeOj = false;
        // Fields and literal values each need their own renderer, and a missing one is reported as
        // UnknownQueryTarget.
        if (this.fieldFormatter == null || this.valueFormatter == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
        }
        QueryDefinition source = qc.getSource();
        // With no join source, only the selected column list is written.
        if (source == null)
        {
            this.writeColumns(qc, context, sink);
        }
        else
        {
            JoinItem sourceCopy = null;
            try
            {
                // The loop below calls setSkipped and setJoinText on entries, so it works on the
                // object returned by clone().
                sourceCopy = (JoinItem) source.clone();
            }
            catch (CloneNotSupportedException cloneEx)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            if (sourceCopy == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            else
            {
                JoinOperandType leftKind = null;
                JoinOperandType rightKind = null;
                // firstItem and nextItem step through the clone's join entries, and the loop ends
                // when nextItem returns null.
                JoinItem entry = (JoinItem) sourceCopy.firstItem();
                while (entry != null)
                {
                    leftKind = entry.getSortField();
                    rightKind = entry.getSortKey();
                    StringBuffer sql = new StringBuffer();
                    // joinNull means this side has no operand. A table side prints its getSort
                    // field through the renderer, and any other kind prints the parent item's
                    // table name.
                    if (leftKind != JoinOperandType.joinNull)
                    {
                        if (leftKind == JoinOperandType.table)
                        {
                            FieldRef sortField = entry.getSort();
                            this.fieldFormatter.formatField(sortField, context, sql);
                        }
                        else
                        {
                            // When the item is not simple, its name N is written as (N), so a
                            // compound operand stays grouped.
                            JoinItem left = (JoinItem) entry.getParent();
                            String name = left.getTableName();
                            boolean leftSimple = left.isSimple();
                            if (!leftSimple)
                            {
                                sql.append(this.openParen);
                            }
                            sql.append(name);
                            if (!leftSimple)
                            {
                                sql.append(this.closeParen);
                            }
                        }
                    }
                    // A keyword is written only when both sides exist. An entry missing either
                    // side is marked skipped and receives no ON clause.
                    if (leftKind != JoinOperandType.joinNull && rightKind != JoinOperandType.joinNull)
                    {
                        JoinType kind2 = entry.getGroup();
                        // The join values are 1 for inner, 2 for left, 4 for right, 8 for full and
                        // 32 for cross. Any other value, 16 included, throws InvalidJoinType.
                        switch (kind2.getValue())
                        {
                            case 1:
                                sql.append(this.innerJoinKeyword);
                                break;
                            case 2:
                                sql.append(this.leftOuterJoinKeyword);
                                // Once set, writeOj stays true for the rest of the loop, and after
                                // the loop it decides the {oj} wrapper.
                                writeOj = true;
                                break;
                            case 4:
                                sql.append(this.rightOuterJoinKeyword);
                                writeOj = true;
                                break;
                            case 8:
                                if (this.fullOuterJoinSupported == false)
                                {
                                    throw new QueryEngineException(QueryEngineResources.getFactory(), "FullOuterJoinNotSupported");
                                }
                                sql.append(this.fullOuterJoinKeyword);
                                writeOj = true;
                                break;
                            case 32:
                                sql.append(this.crossJoinKeyword);
                                break;
                            default:
                                throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidJoinType");
                        }
                    }
                    else
                    {
                        entry.setSkipped(true);
                    }
                    if (rightKind != JoinOperandType.joinNull)
                    {
                        // A table on the right prints the getFilter field, and a subtree on the
                        // right prints the next item's table name, in parentheses when it is not
                        // simple.
                        if (rightKind == JoinOperandType.table)
                        {
                            FieldRef sortField2 = entry.getFilter();
                            this.fieldFormatter.formatField(sortField2, context, sql);
                        }
                        else
                        {
                            JoinItem right = (JoinItem) entry.getNext();
                            String name2 = right.getTableName();
                            boolean rightSimple = right.isSimple();
                            if (!rightSimple)
                            {
                                sql.append(this.openParen);
                            }
                            sql.append(name2);
                            if (!rightSimple)
                            {
                                sql.append(this.closeParen);
                            }
                        }
                    }
                    if (leftKind != JoinOperandType.joinNull && rightKind != JoinOperandType.joinNull)
                    {
                        JoinType effectiveJoin = entry.getGroup();
                        // A cross join gets no ON clause; only these four join types carry a
                        // condition.
                        if (effectiveJoin == JoinType.INNER || effectiveJoin == JoinType.LEFT_OUTER || effectiveJoin == JoinType.RIGHT_OUTER || effectiveJoin == JoinType.FULL_OUTER)
                        {
                            ConditionNode joinConditions = (ConditionNode) entry.getSummary();
                            // The condition terms are rendered before getText is read. If the
                            // entry has no summary node, buildJoinPredicate throws
                            // UnexpectedQueryEngineError here.
                            this.buildJoinPredicate(entry, options, context);
                            String sqlConditions = joinConditions.getText();
                            sql.append(" ON ");
                            sql.append(sqlConditions);
                        }
                    }
                    // Every entry receives its text, including a skipped one, whose text then
                    // holds at most one operand.
                    entry.setJoinText(sql.toString());
                    entry = (JoinItem) sourceCopy.nextItem();
                }
                String sql2 = sourceCopy.getTableName();
                StringBuffer result = new StringBuffer();
                // ODBC escape syntax for outer joins
                if ((writeOj || this.wrapWithOjSyntax) && this.joinMode != null && this.joinMode == OuterJoinType.MS_ESC)
                {
                    // In MS_ESC mode, when an outer join was written or wrapWithOjSyntax is set,
                    // the text T becomes {oj T}. Otherwise T is written unchanged.
                    result.append("{oj ");
                    result.append(sql2);
                    result.append("}");
                }
                else
                {
                    result.append(sql2);
                }
                sink.write(result.toString());
            }
        }
    }
    /**
     * This overrides the base WHERE writer with an empty body, so this builder never calls
     * sink.writeQuery and its join conditions appear only in the ON clauses from writeSql.
     */
    public void writeQueryText(QueryModel qc, QueryOptions options, ExtendableOptions context, Query sink)
            throws QueryEngineException
    {
    }
}
