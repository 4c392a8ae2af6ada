/*
 * Builds the FROM text of a query from its join tree, writing inner joins as a comma separated
 * list and outer joins with an ON condition. buildJoinClause walks a copy of the tree and stores
 * each node's finished text on that node with setText. Each parent reads its child nodes' text
 * back as operands, so the root ends up holding the whole clause, which goes to query.setFrom. A
 * right outer join is written as a left outer join with the two sides swapped. The keywords come
 * from initLotusNotesKeywords, which the constructor runs after the base constructor.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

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
 * Builds the join clause of a SQL query for Lotus Notes drivers.
 */

public class LotusNotesJoinBuilder extends JoinBuilder
{
    /**
     * construct and pass parameters
    */
    public LotusNotesJoinBuilder(INameBuilder nameBuilder,
                            IValueBuilder valueBuilder,
                            OuterJoinEscSeqType outerJoinEscapeSequenceType,
                            VerifyJoinTreeOptionType verifyJoinTreeType,
                            ExtendableOptions extOptions)
    {
        // Keeps the WHERE join conditions of JoinBuilder to inner joins; this builder writes the
        // ON text of outer joins from buildLinkConditions itself.
        super(nameBuilder, valueBuilder, outerJoinEscapeSequenceType, verifyJoinTreeType, extOptions);
        caseJoinsOnly = true;

        // Runs after super(...) so that its values replace whatever the base constructor left in
        // the keyword fields.
        initLotusNotesKeywords();
    }

    /**
     * Initializes specific SQL keywords used in Lotus Notes. The keywords in JoinBuilder
     * are set to standard defaults. If any need to be changed, override those values in your
     * driver specific JoinBuilder by this method.
     */
    public void initLotusNotesKeywords()
    {
        // This is a comma and a space, so case 1 of buildJoinClause writes an inner join as left,
        // comma, right, with no ON text.
        innerJoinKeyword = ", ";                          // no INNER JOIN keyword
        // Only the left outer keyword is needed, because buildJoinClause writes a right outer join
        // by swapping the operands: right outer of T1 and T2 becomes T2 LEFT OUTER JOIN T1.
        leftOuterJoinKeyword = " LEFT OUTER JOIN ";
    }

    /**
     * Builds the join clause. Inner joins are written as a comma separated
     * table list, since there is no INNER JOIN keyword.
     */
    @Override
	public void buildJoinClause(IQueryInfo queryInfo,
                           QueryOptions queryOptions,
                           ExtendableOptions extOptions,
                           Query query
                          ) throws QueryEngineException
    {
        StringBuilder left = new StringBuilder();
        StringBuilder right = new StringBuilder();
        StringBuilder onClause = new StringBuilder();

        // Both builders are required; if either is null, nothing is built and UnknownQueryTarget
        // is thrown at the end.
        if (nameBuilder != null && valueBuilder != null)
        {
            //retrieve query tree
            JoinNode joinTree = (JoinNode) queryInfo.getJoinNode();
            // With no join tree, the FROM text comes from buildFromClause in the base class and
            // none of the tree logic below runs.
            if (joinTree == null)
            {
                buildFromClause(queryInfo, extOptions, query);
                return;
            }

            // clone query
            JoinNode queryTree = null;

            // The loop calls setText on the nodes of queryTree, so it works on this clone rather
            // than on the tree held by queryInfo; a failed clone and a null clone both end in
            // UnexpectedQueryEngineError.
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

            StringBuilder qbuff = new StringBuilder(); //used to hold individual join clause

            // A node's text is built from its child nodes' getText, so this loop depends on
            // findNode returning every child before its parent; the root, queryTree, is read as
            // the full clause after the loop.
            for (JoinNode currentNode = (JoinNode) queryTree.resetAndFindNode();
                 currentNode != null;
                 currentNode = (JoinNode) queryTree.findNode())
            {
                JoinOperandType leftOperand = currentNode.getLeftOperandType();
                JoinOperandType rightOperand = currentNode.getRightOperandType();

                // The four buffers are shared by all nodes, so they are cleared here to keep one
                // node's text out of the next.
                qbuff.delete(0, qbuff.length());
                left.delete(0, left.length());
                right.delete(0, right.length());
                onClause.delete(0, onClause.length());

                //build up left hand operand
                if (leftOperand != JoinOperandType.empty)
                {
                    // A tableOnly operand is the table name as nameBuilder writes it; any other
                    // non-empty operand is a child node whose text was set on an earlier pass.
                    if (leftOperand == JoinOperandType.tableOnly)
                    {
                        ITable left_tbl = currentNode.getLeftTable();
                        nameBuilder.appendTableName(left_tbl, extOptions, left);
                    }
                    else
                    {
                        JoinNode left_tree_node = (JoinNode) currentNode.getLeftNode();
                        left.append(left_tree_node.getText());
                    }
                }

                //build up right hand operand
                if ( rightOperand != JoinOperandType.empty)
                {
                    if ( rightOperand == JoinOperandType.tableOnly)
                    {
                        ITable  right_tbl =  currentNode.getRightTable();
                        nameBuilder.appendTableName(right_tbl, extOptions, right);
                    }
                    else
                    {
                        JoinNode right_tree_node = (JoinNode)currentNode.getRightNode();
                        right.append(right_tree_node.getText());
                    }
                }

                boolean MSOJ = false;

                if ((leftOperand != JoinOperandType.empty) && (rightOperand != JoinOperandType.empty) )
                {
                    //now add join clause
                    JoinType joinType = currentNode.getJoinType();
                    // Only inner, left outer and right outer joins are accepted; any other type,
                    // full outer for example, stops the build with InvalidJoinType.
                    if ( joinType != JoinType.inner &&
                         joinType != JoinType.leftOuter &&
                         joinType != JoinType.rightOuter )
                    {
                        throw new QueryEngineException(QueryEngineResources.getFactory(),
                                                       "InvalidJoinType");
                    }

                    // ON text exists only for outer joins; buildLinkConditions runs for this node
                    // before its link node's text is copied into onClause.
                    if ( (joinType == JoinType.leftOuter) ||
                         (joinType == JoinType.rightOuter ) )
                    {
                        // outer joins get an ON clause
                        buildLinkConditions(currentNode, queryOptions, extOptions);
                        LinkNode joinCondition = (LinkNode) currentNode.getLinkNode();
                        onClause.append(joinCondition.getText() );
                    }
                    // Case 1 writes left, innerJoinKeyword, right; cases 2 and 4 share one block,
                    // which tells left from right outer by comparing joinType with
                    // JoinType.leftOuter.
                    switch(joinType.getValue())
                    {
                        case 1:
                            qbuff.append(left);
                            qbuff.append(innerJoinKeyword);
                            qbuff.append(right);
                            break;


                        case 2:
                        case 4:
                            {
                            // True only when the escape type given to the constructor is the
                            // MS_OUTER_JOIN_ESC instance; with a null or other type, the
                            // parenthesized form in the else branch is used.
                            MSOJ = (outerJoinEscType != null
                                    && outerJoinEscType.equals(OuterJoinEscSeqType.MS_OUTER_JOIN_ESC )) ;
                            if (MSOJ)
                            {
                            // check to see if an escape sequence already exists
                               boolean leftOJ = false;
                               boolean rightOJ = false;
                               // A child outer join may already be wrapped, as in {oj A LEFT OUTER
                               // JOIN B ON c}. A length above 5 means there is text between the
                               // 4-character prefix and the closing brace.
                               if (left.length() > 5
                                   && left.toString().startsWith("{oj ")
                                   && left.toString().endsWith("}"))
                               {
                                    leftOJ = true;
                               }

                               if (right.length() > 5
                                   && right.toString().startsWith("{oj ")
                                   && right.toString().endsWith("}"))
                               {
                                    rightOJ = true;
                               }
                               // The first 4 characters become openParen and the last becomes
                               // closeParen, so {oj A LEFT OUTER JOIN B ON c} turns into openParen
                               // A LEFT OUTER JOIN B ON c closeParen, and only the new node keeps
                               // the escape.
                               if (leftOJ)
                               {
                                     left.replace(0, 4, openParen );
                                     left.replace(left.length()-1, left.length(), closeParen);
                               }
                               if (rightOJ)
                               {
                                     right.replace(0, 4, openParen );
                                     right.replace(right.length()-1, right.length(), closeParen);
                               }
                               if (joinType == JoinType.leftOuter)
                               {
                                qbuff.append("{oj ");
                                qbuff.append(left.toString());
                                qbuff.append(leftOuterJoinKeyword);
                                qbuff.append(right.toString());
                                qbuff.append(" ON ");
                                qbuff.append(onClause.toString() );
                                qbuff.append("}");
                               }
                               else
                               {
                                   // The operands are swapped under the left outer keyword: left
                                   // T1 and right T2 give {oj T2 LEFT OUTER JOIN T1 ON cond}, and
                                   // the ON text is unchanged.
                                   qbuff.append("{oj ");
                                   qbuff.append(right.toString());
                                   qbuff.append(leftOuterJoinKeyword);
                                   qbuff.append(left.toString());
                                   qbuff.append(" ON ");
                                   qbuff.append(onClause.toString() );
                                   qbuff.append("}");
                               }
                            }
                        else
                        {
                            // Without the MS escape, each outer join is wrapped in openParen and
                            // closeParen, with the same swap for right outer joins; the pair
                            // around the root is removed after the loop.
                            if (joinType == JoinType.leftOuter)
                            {
                                qbuff.append(openParen );
                                qbuff.append(left.toString());
                                qbuff.append(leftOuterJoinKeyword);
                                qbuff.append(right.toString());
                                qbuff.append(" ON ");
                                qbuff.append(onClause.toString() );
                                qbuff.append(closeParen);
                            }
                            else
                            {
                                qbuff.append(openParen );
                                qbuff.append(right.toString());
                                qbuff.append(leftOuterJoinKeyword);
                                qbuff.append(left.toString());
                                qbuff.append(" ON ");
                                qbuff.append(onClause.toString() );
                                qbuff.append(closeParen);
                            }
                        }
                        } // end of case LEFT OUTER JOIN & RIGHT OUTER JOIN
                            break;

                    }//end individual JoinType switch
                }
                else
                {
                    //part of series of joins
                    if (leftOperand != JoinOperandType.empty)
                    {
                        // With one operand empty, the node passes the other operand's text up
                        // unchanged; if both are empty, right is empty as well and the node's text
                        // is empty.
                        qbuff.append(left);
                    }
                    else
                    {
                        qbuff.append(right);
                    }
                }
                // Stored on the node so that its parent, visited later, can read it as an operand.
                currentNode.setText(qbuff.toString());
            }//end current node for loop

            String resultQuery = queryTree.getText();

            // strip the outer parentheses if the root clause is already wrapped
            qbuff.delete(0, qbuff.length());
            qbuff.append(resultQuery);
            // Removes the single outer pair that a root outer join carries: openParen A LEFT OUTER
            // JOIN B ON c closeParen becomes A LEFT OUTER JOIN B ON c. An inner root is skipped
            // because its text is left, comma, right, which can begin with one child's openParen
            // and end with another child's closeParen.
            if (queryTree.getJoinType() != JoinType.inner
                   && qbuff.length() > (openParen.length() + closeParen.length() )
                   && qbuff.toString().startsWith(openParen )
                   && qbuff.toString().endsWith(closeParen) )
            {
                qbuff.delete(0, openParen.length() );
                qbuff.delete(qbuff.length() - closeParen.length(), qbuff.length() );
            }
            query.setFrom(qbuff.toString() );
        }
        else
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "UnknownQueryTarget");
        }
    }//end method

}//end class
