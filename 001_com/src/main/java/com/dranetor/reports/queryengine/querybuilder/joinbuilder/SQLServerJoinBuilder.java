/*
 * Turns a query definition's join tree into a SQL Server FROM clause. buildFromClause clones the
 * root and walks its joins with getFirstJoin and getNextJoin. For each join it writes the left
 * operand, the join keyword, the right operand and an ON condition, then stores that text on the
 * node with setResult. A subtree operand reuses the text already stored on its node, so the walk
 * depends on visiting a subtree before the join that contains it. The root's text becomes the
 * clause, wrapped in {oj ...} when the escape type asks for it. The three protected flags let
 * subclasses or callers change how full outer joins, cross joins and the wrapper are written.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.JoinNode;
import com.torvevia.reports.jdbinterface.querydefinition.LinkNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * Microsoft SQL Server join builder
 */
public class SQLServerJoinBuilder extends JoinBuilder
{

    /**
     * When false, a full outer join throws FullOuterJoinNotSupported instead of writing FULL OUTER
     * JOIN.
     */
    protected boolean fullOuterJoinSupported = true;
    /**
     * When true, the {oj ...} wrapper is used even if no outer join was written, as long as the
     * escape type is msOuterJoinEscSeq.
     */
    protected boolean wrapWithoutOuterJoins = false;
    /**
     * When false, a cross join is written as an inner join with the always-true condition ON 1 =
     * 1.
     */
    protected boolean crossJoinSupported = true;

    public SQLServerJoinBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, OuterJoinEscSeqType outerJoinEscSeqType, VerifyJoinTreeOptionType verifyJoinTreeOptionType, ExtendableOptions extendableOptions)
    {
        super(nameBuilder, valueBuilder, outerJoinEscSeqType, verifyJoinTreeOptionType, extendableOptions);
        // This runs after the base constructor, so these keywords replace whatever it put in the
        // symbol fields. Each keyword carries its own surrounding spaces, so operand names can be
        // concatenated straight onto it.
        overrideSymbols();
    }

    public void overrideSymbols()
    {
        innerJoinSymbol = " INNER JOIN ";
        leftOuterJoinSymbol = " LEFT OUTER JOIN ";
        rightOuterJoinSymbol = " RIGHT OUTER JOIN ";
        fullOuterJoinSymbol = " FULL OUTER JOIN ";
        unionJoinSymbol = " UNION JOIN ";
        crossJoinSymbol = " CROSS JOIN ";
    }

    /**
     * Prepare the from clause of a query
     * @param defn query definition
     * @param queryOptions query options
     * @param executionOptions execution options
     * @param query query that the computed from clause is returned in
     */
    public void buildFromClause(IQueryDefinition defn, QueryOptions queryOptions, ExtendableOptions executionOptions, Query query) throws QueryBuilderException
    {
        // Counts the left, right and full outer joins written; a nonzero count is one way to turn
        // on the {oj} wrapper.
        int count = 0;

        // Both builders are checked before any part of the definition is read, so a missing
        // builder fails fast with UnknownQueryTarget.
        if (nameBuilder == null || valueBuilder == null)
        {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnknownQueryTarget");
        }

        JoinNode root = null;

        if (defn instanceof IQueryJoins)
        {
            root = ((IQueryJoins)defn).GetJoins();
        }

        // A definition that is not IQueryJoins, or has no join tree, is handed to buildTableList instead
        // and gets no join text here.
        if (root == null)
        {
            buildTableList(defn, executionOptions, query);
            return;
        }

        JoinNode cloneRoot = null;
        JoinNode currentJoin = null;

        try
        {
            // Results and joinNull flags are written to nodes reached from the clone, not through
            // root.
            cloneRoot = (JoinNode)root.clone();
        }
        catch (java.lang.CloneNotSupportedException ex)
        {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }

        if (cloneRoot == null)
        {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }

        try
        {
            // Traversal order comes entirely from the clone's getFirstJoin and getNextJoin; a
            // DBException from either is rethrown as UnexpectedQueryBuilderError.
            currentJoin = cloneRoot.getFirstJoin();
        }
        catch (DBException ex)
        {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }

        while (currentJoin != null)
        {
            JoinOperandType fromJoinOperandType = currentJoin.getFromOperandType();
            JoinOperandType toJoinOperandType = currentJoin.getToOperandType();
            StringBuffer computedJoinResult = new StringBuffer();

            // Left operand: a table is named by nameBuilder, and a subtree contributes the text
            // stored on it when it was visited.
            if (fromJoinOperandType != JoinOperandType.joinNull)
            {
                if (fromJoinOperandType == JoinOperandType.table)
                {
                    TableInfo table = currentJoin.getFromTable();
                    nameBuilder.buildFullTableName(table, executionOptions, computedJoinResult);
                }
                else
                {
                    // This relies on the subtree having been visited earlier in the walk, so that
                    // getResult returns its finished text.
                    JoinNode node = currentJoin.getFromSubtree();

                    String newResult = node.getResult();

                    boolean joinNullExists = node.getJoinNullOperandExistsFlag();

                    // Unless the subtree was flagged as having a joinNull operand, its text is
                    // enclosed between leftBracketSymbol and rightBracketSymbol.
                    if (!joinNullExists)
                    {
                        computedJoinResult.append(leftBracketSymbol);
                    }

                    computedJoinResult.append(newResult);

                    if (!joinNullExists)
                    {
                        computedJoinResult.append(rightBracketSymbol);
                    }
                }
            }

            // A keyword and condition are written only when both operands exist; a one-sided join
            // carries just its single operand.
            if (fromJoinOperandType != JoinOperandType.joinNull && toJoinOperandType != JoinOperandType.joinNull)
            {
                JoinType joinType = currentJoin.getJoinType();

                // Switches on the numeric value: 1 inner, 2 left, 4 right, 8 full, 32 cross. Any
                // other value throws InvalidJoinType.
                switch(joinType.value())
                {
                    case 1:
                    {
                        computedJoinResult.append(innerJoinSymbol);
                        break;
                    }

                    case 2:
                    {
                        computedJoinResult.append(leftOuterJoinSymbol);
                        // Only outer joins increment count; inner and cross joins leave it
                        // unchanged.
                        count++;
                        break;
                    }

                    case 4:
                    {
                        computedJoinResult.append(rightOuterJoinSymbol);
                        count++;
                        break;
                    }

                    case 8:
                    {
                        if (fullOuterJoinSupported)
                        {
                            computedJoinResult.append(fullOuterJoinSymbol);
                            count++;
                        }
                        else
                            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "FullOuterJoinNotSupported");

                        break;
                    }

                    case 32:
                    {
                        if (crossJoinSupported)
                        {
                            computedJoinResult.append(crossJoinSymbol);
                        }
                        else
                        {
                            // emulate the cross join with an inner join (ON 1 = 1 is appended later)
                            computedJoinResult.append(innerJoinSymbol);
                        }
                        break;
                    }

                    default:
                    {
                        throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidJoinType");
                    }
                }
            }
            else
            {
                // Marks the node as one-sided; a parent that embeds this node's text reads the
                // flag and leaves out the brackets.
                currentJoin.setJoinNullOperandExistsFlag(true);
            }

            // Right operand, built the same way as the left, including dropping the brackets for a
            // flagged subtree.
            if (toJoinOperandType != JoinOperandType.joinNull)
            {
                if (toJoinOperandType == JoinOperandType.table)
                {
                    TableInfo table = currentJoin.getToTable();
                    nameBuilder.buildFullTableName(table, executionOptions, computedJoinResult);
                }
                else
                {
                    JoinNode node = currentJoin.getToSubtree();

                    String newResult = node.getResult();

                    boolean joinNullExists = node.getJoinNullOperandExistsFlag();

                    if (!joinNullExists)
                    {
                        computedJoinResult.append(leftBracketSymbol);
                    }

                    computedJoinResult.append(newResult);

                    if (!joinNullExists)
                    {
                        computedJoinResult.append(rightBracketSymbol);
                    }
                }
            }

            if (fromJoinOperandType != JoinOperandType.joinNull && toJoinOperandType != JoinOperandType.joinNull)
            {
                JoinType joinType = currentJoin.getJoinType();

                // These four types get an ON clause. buildSingleJoinCondition runs on this join
                // first, and the links' result is then read and placed after ON.
                if (joinType == JoinType.innerJoin || joinType == JoinType.leftOuterJoin
                        || joinType == JoinType.rightOuterJoin || joinType == JoinType.fullOuterJoin)
                {
                    LinkNode links = currentJoin.getLinks();

                    buildSingleJoinCondition(currentJoin, queryOptions, executionOptions);

                    String linkResult = links.getResult();

                    computedJoinResult.append(" ON ");
                    computedJoinResult.append(linkResult);
                }
                else if (joinType == JoinType.crossJoin)
                {
                    // A native CROSS JOIN takes no condition; only the inner-join emulation needs
                    // ON 1 = 1.
                    if (!crossJoinSupported)
                    {
                        computedJoinResult.append(" ON 1 = 1");
                    }
                }
            }

            // save the result for this joion
            currentJoin.setResult(computedJoinResult.toString());

            try
            {
                // Advances the clone's traversal; the loop ends when it returns null.
                currentJoin = cloneRoot.getNextJoin();
            }
            catch (com.torvevia.reports.jdbinterface.common.DBException ex)
            {
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
            }
        }

        // After the walk, the root's stored text holds the whole join expression.
        String result = cloneRoot.getResult();

        // For example, the names of A and B with one inner join give count 0, so the clause is "A
        // INNER JOIN B ON ..." with no wrapper unless wrapWithoutOuterJoins is set.
        StringBuffer newFromClause = new StringBuffer();

        // Wraps only when outerJoinEscSeqName is msOuterJoinEscSeq and either count > 0 or wrapWithoutOuterJoins is
        // set. For example, one left join with that escape type gives "{oj A LEFT OUTER JOIN B ON
        // ...}".
        if ((count == 0 && !wrapWithoutOuterJoins) || outerJoinEscSeqName == null || outerJoinEscSeqName != OuterJoinEscSeqType.msOuterJoinEscSeq)
        {
            newFromClause.append(result);
        }
        else
        {
            newFromClause.append("{oj ");

            newFromClause.append(result);

            newFromClause.append("}");
        }

        // Replaces the query's FROM clause with the finished text; nothing else on query is set
        // here.
        query.setFromClause(newFromClause.toString());
    }

    /**
     * Leaves query untouched; the ON text built in buildFromClause is the only place join
     * conditions appear.
     */
    public void buildWhereClause(IQueryJoins defn, QueryOptions queryOptions, ExtendableOptions executionOptions, Query query) throws QueryBuilderException
    {
        // join conditions are written into the FROM clause
    }

    /**
     * Takes effect on the next buildFromClause call. For example, calling it with true on a
     * SybaseJoinBuilder brings back native CROSS JOIN.
     */
    public void setCrossJoinSupported(boolean supported)
    {
        crossJoinSupported = supported;
    }

}
