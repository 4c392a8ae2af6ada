/*
 * Builds the FROM text from the query's join tree, writing each join as left operand, keyword,
 * right operand and, for inner and outer joins, an ON condition. buildJoinClause walks a clone of
 * the tree, stores each node's text on that node and reads child text back as operands. A child is
 * wrapped in openParen and closeParen unless it was marked as a one-operand node. The root's text
 * becomes the FROM text, wrapped in {oj ...} when an outer join was seen or ojEscapeAlways is set,
 * and only if the escape type is MS_OUTER_JOIN_ESC. Subclasses adjust the two protected flags in
 * their constructors.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.queryengine.IJoinNode;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.JoinNode;
import com.jalrolor.reports.queryengine.JoinOperandType;
import com.jalrolor.reports.queryengine.JoinType;
import com.jalrolor.reports.queryengine.LinkNode;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
* This class builds SQLServer JOIN statements using the standard "JOIN ON" syntax:
*
*         FROM <tableA> <JOIN_TYPE> <tableB> ON <tableA>.<fieldA>=<tableB>.<fieldB> [and...]
*
* <JOIN_TYPE> can be:
*   "INNER JOIN", "LEFT OUTER JOIN", "RIGHT OUTER JOIN", "FULL OUTER JOIN"
*   or "CROSS JOIN" (without an ON condition)
*
* With the MS_OUTER_JOIN_ESC type, a join clause containing outer joins is
* wrapped in the "{oj ...}" escape sequence.
*/
public class SQLServerJoinBuilder extends JoinBuilder
{
    /**
     * When false, a full outer join node stops the build with FullOuterJoinNotSupported as soon as
     * the switch reaches it.
     */
    protected boolean fullOuterJoinSupported = true;
    /**
     * When true, the final escape wrap no longer needs an outer join in the tree, though it still
     * needs the MS escape type.
     */
    protected boolean ojEscapeAlways = false;

    public SQLServerJoinBuilder(INameBuilder nameBuilder,
                            IValueBuilder valueBuilder,
                            OuterJoinEscSeqType outerJoinEscapeSequenceType,
                            VerifyJoinTreeOptionType verifyJoinTreeType,
                            ExtendableOptions extOptions
                          )
    {
        super(  nameBuilder,
                valueBuilder,
                outerJoinEscapeSequenceType,
                verifyJoinTreeType,
                extOptions);

        // Called after super(...) so these keywords replace whatever the base constructor left in
        // the fields.
        initSqlServerKeywords();
    }

    /**
    * Initializes specific SQL keywords used in SQLServer. The keywords in JoinBuilder
    * are set to standard defaults. If any need to be changed, override those values in your
    * driver specific JoinBuilder by this method.
    */
    public void initSqlServerKeywords()
    {
        innerJoinKeyword = " INNER JOIN ";
        leftOuterJoinKeyword = " LEFT OUTER JOIN ";
        rightOuterJoinKeyword = " RIGHT OUTER JOIN ";
        fullOuterJoinKeyword = " FULL OUTER JOIN ";
        unionJoinKeyword = " UNION JOIN ";
        crossJoinKeyword = " CROSS JOIN ";
    }

    @Override
    public void appendJoinClause(IQueryInfo queryInfo,
        QueryOptions queryOptions,
        ExtendableOptions extOptions,
        Query query)
        throws QueryEngineException
    {

    }

    /**
     * Builds the join clause from the join tree, e.g.
     *
     *  FROM {oj tableA LEFT OUTER JOIN tableB ON tableA.id = tableB.id}
     */
    @Override
     public void buildJoinClause(IQueryInfo queryInfo,
                           QueryOptions queryOptions,
                           ExtendableOptions extOptions,
                           Query query
                          )
        throws QueryEngineException
    {
        StringBuilder CurrentQuery = new StringBuilder(); //used to build the final join clause
        // Records whether any node wrote a left, right or full outer keyword; after the loop it
        // decides the escape wrap.
        boolean ojFound = false;
        // Both builders are required; if either is null, UnknownQueryTarget is thrown at the end.
        if (nameBuilder != null && valueBuilder != null)
        {
            //retrieve query tree
            IJoinNode joinTree = queryInfo.getJoinNode();
            // With no join tree, the FROM text comes from buildFromClause and the tree logic is
            // skipped.
            if (joinTree == null)
            {
                buildFromClause(queryInfo, extOptions, query);
                return;
            }

            // clone query
            JoinNode queryTree = null;
            // Node text is written with setText on queryTree, which is this clone rather than the
            // tree held by queryInfo; a failed or null clone ends in UnexpectedQueryEngineError.
            try
            {
                queryTree = (JoinNode) joinTree.clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                                               "UnexpectedQueryEngineError");
            }

            if(queryTree == null)
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                                               "UnexpectedQueryEngineError");

           // traverse nodes and build the clause for each join type
            for (JoinNode currentNode = (JoinNode) queryTree.resetAndFindNode();
                 currentNode != null;
                 currentNode = (JoinNode) queryTree.findNode())
            {
                // Operands are read from child nodes' getText, so the traversal must visit every
                // child before its parent; the root is read as the full clause after the loop.
                JoinOperandType leftOperand = currentNode.getLeftOperandType();
                JoinOperandType rightOperand = currentNode.getRightOperandType();

                StringBuilder qbuff = new StringBuilder(); //used to hold individual join clause
                //build up left hand operand
                if (leftOperand != JoinOperandType.empty)
                {
                    if (leftOperand == JoinOperandType.tableOnly)
                    {
                        ITable left_tbl = currentNode.getLeftTable();
                        nameBuilder.appendTableName(left_tbl, extOptions, qbuff);
                    }
                    else
                    {
                        // A child join's text is wrapped in openParen and closeParen unless the
                        // child is marked, which this loop does for nodes with an empty operand. A
                        // chain of one-operand nodes therefore adds no extra pairs around the same
                        // text.
                        JoinNode  operandNode = (JoinNode) currentNode.getLeftNode();
                        String subLink = operandNode.getText();
                        boolean isParenthesized = operandNode.isMarked();
                        if ( !isParenthesized )
                            qbuff.append(openParen);
                        qbuff.append(subLink);
                        if ( !isParenthesized )
                            qbuff.append(closeParen);
                    }
                }

                //now add join clause
                if ((leftOperand != JoinOperandType.empty)
                 && (rightOperand != JoinOperandType.empty) )
                  {
                    // The numeric join type picks the keyword, and 2, 4 and 8 also set ojFound;
                    // any other value throws InvalidJoinType before this node gets any text.
                    switch (currentNode.getJoinType().getValue())
                    {
                        case 1:
                            qbuff.append(innerJoinKeyword);
                            break;
                        case 2:
                            ojFound = true;
                            qbuff.append(leftOuterJoinKeyword);
                            break;
                        case 4:
                            ojFound = true;
                            qbuff.append(rightOuterJoinKeyword);
                            break;
                        case 8:
                            if(!fullOuterJoinSupported)
                            {
                                throw new QueryEngineException(QueryEngineResources.getFactory(),
                                                               "FullOuterJoinNotSupported");
                            }
                            ojFound = true;
                            qbuff.append(fullOuterJoinKeyword);
                            break;
                        // Case 32 writes only its keyword; it is not among the types of the ON
                        // step below, so it gets no ON text.
                        case 32:
                            qbuff.append(crossJoinKeyword);
                            break;
                        default:
                            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                                           "InvalidJoinType");
                    }
                }
                else
                {
                    // A node with an empty operand carries only the other operand's text. If its
                    // left child is an unmarked join, it holds that join inside one openParen and
                    // closeParen pair, and marking it keeps its parent from adding a second pair.
                    currentNode.setMarked(true);
                }

                //build up right hand operand
                if (rightOperand != JoinOperandType.empty)
                {
                    if (rightOperand == JoinOperandType.tableOnly)
                    {
                        ITable  right_tbl =  currentNode.getRightTable();
                        nameBuilder.appendTableName(right_tbl, extOptions, qbuff);
                    }
                    else
                    {
                        JoinNode  operandNode = (JoinNode)currentNode.getRightNode();
                        String subLink = operandNode.getText();
                        boolean isParenthesized = operandNode.isMarked();
                        if ( !isParenthesized )
                            qbuff.append(openParen);
                        qbuff.append(subLink);
                        if (!isParenthesized)
                            qbuff.append(closeParen);
                    }
                }

               if ((leftOperand != JoinOperandType.empty)
                && (rightOperand != JoinOperandType.empty) )
                {
                    // now add the "ON" conditions
                    //
                    JoinType joinType = currentNode.getJoinType();
                    // Only these four types get ON text; the link node is fetched first, but its
                    // text is read after buildLinkConditions has run for this node.
                    if ( joinType == JoinType.inner ||
                         joinType == JoinType.leftOuter ||
                         joinType == JoinType.rightOuter ||
                         joinType == JoinType.fullOuter)
                    {
                        LinkNode joinCondition = (LinkNode) currentNode.getLinkNode();
                        buildLinkConditions(currentNode, queryOptions, extOptions);
                        String returnStr = joinCondition.getText();
                        qbuff.append(" ON ");
                        qbuff.append(returnStr);
                    }
                }
                // Stored on the node so its parent, visited later, can read it as an operand.
                currentNode.setText(qbuff.toString());
            }

            String resultQuery = queryTree.getText();

            // wrap the clause in the outer join escape sequence if needed
            CurrentQuery.setLength(0);
            // A tree with only inner joins keeps its text as is unless ojEscapeAlways is set. With
            // a left outer join and the MS escape type, A LEFT OUTER JOIN B ON c becomes {oj A
            // LEFT OUTER JOIN B ON c}. Any other escape type, or null, leaves the text unwrapped,
            // and the whole clause gets one escape, never one per node.
            if ( !ojFound && !ojEscapeAlways )
                CurrentQuery.append(resultQuery);
            else if (outerJoinEscType != null && outerJoinEscType.equals(OuterJoinEscSeqType.MS_OUTER_JOIN_ESC ) )
            {
                CurrentQuery.append("{oj ").append(resultQuery).append("}");
            }
            else
                CurrentQuery.append(resultQuery);

            query.setFrom(CurrentQuery.toString() );
        }
        else
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "UnknownQueryTarget");
        }
    }

}
