/*
 * Turns a query's join tree into nested LEFT OUTER JOIN text and writes it to the query sink; with
 * no join tree only the columns are written. writeSql works on a clone of the tree and visits its
 * items through firstNode/nextNode. It stores each item's text on the item with setText, and a
 * parent item builds its own text from the text stored on its subtree operands. Right outer joins
 * are written with their operands swapped, so only the LEFT OUTER JOIN keyword ever appears. In
 * MS_ESC mode each outer join is wrapped in an ODBC {oj ...} escape instead of parentheses.
 */
package com.dranetor.reports.queryengine.join;

import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.ConditionNode;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.JoinItem;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.dranetor.reports.queryengine.JoinType;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.sql.InsertionContext;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.sql.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

/**
 * Builds ANSI style LEFT OUTER JOIN text, wrapped in ODBC
 * <code>{oj ...}</code> escape sequences when that mode is set.
 *
 */
public class LeftOuterJoinBuilder extends SqlQueryBuilder {

    /**
     * Create and initialize a {@link LeftOuterJoinBuilder}.
     *
     */
    public LeftOuterJoinBuilder(ExpressionRenderer expressionRenderer, QueryDialect dialect, OuterJoinType outerJoinMode, VerifyJoinTreeOption verifyJoinTree, InsertionContext insertionContext)
    {
        // initJoinKeywords runs after the superclass constructor, so the keywords it assigns are
        // the ones writeSql uses.
        super(expressionRenderer, dialect, outerJoinMode, verifyJoinTree, insertionContext);
        this.onlyCaseRows = true;
        this.initJoinKeywords();
    }

    /**
     * Initialize the keywords to be used when building the join tree
     * expression.
     *
     */
    public void initJoinKeywords()
    {
        // Inner joins are rendered as a comma list of their two operands with no ON clause, so an
        // inner join condition never appears in this text.
        this.innerJoinKeyword = ", ";
        // Right outer joins use this keyword as well, because writeSql swaps their operands before
        // writing them.
        this.leftOuterJoinKeyword = " LEFT OUTER JOIN ";
    }

    /**
     * Populate the given query sink with query text.
     *
     */
    public void writeSql(QueryContext context, QueryOptions options, InsertionContext insertionContext, Query querySink) throws QueryEngineException
    {
        StringBuffer leftOperandSql = new StringBuffer();
        StringBuffer rightOperandSql = new StringBuffer();
        StringBuffer joinConditionSql = new StringBuffer();
        StringBuffer joinSql = new StringBuffer();

        // Both formatters must be set before any text is built; fieldFormatter renders every table
        // operand below.
        if (this.fieldFormatter == null || this.valueFormatter == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
        }

        // The cast requires the context's source to be a JoinItem. A null source means there is no
        // join to write, so only the columns go to the sink.
        JoinItem joinTree = (JoinItem) context.getSource();
        if (joinTree == null) {
            writeColumns(context, insertionContext, querySink);
            return;
        }


        JoinItem item = null;
        JoinItem clonedJoinTree = null;
        // The per-item text stored with setText and read back with getText lives on this clone,
        // and the final text is read from it.
        try {
            clonedJoinTree = (JoinItem)joinTree.clone();
        } catch (CloneNotSupportedException e) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

        if (clonedJoinTree == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        item = (JoinItem) clonedJoinTree.firstNode();
        while (item != null) {
            JoinOperandType leftKind = item.getLeftKind();
            JoinOperandType rightKind = item.getRightKind();
            // The four buffers are shared by all items and are emptied here so no text carries
            // over from the previous item.
            leftOperandSql.delete(0, leftOperandSql.length());
            rightOperandSql.delete(0, rightOperandSql.length());
            joinConditionSql.delete(0, joinConditionSql.length());
            joinSql.delete(0, joinSql.length());
            /**
             * render text for the left and right operands.
             */
            if (leftKind != JoinOperandType.joinNull) {
                // A table operand is rendered through fieldFormatter; a subtree operand
                // contributes whatever text is currently stored on that subtree item.
                if (leftKind == JoinOperandType.table) {
                    FieldRef ref = item.getLeftField();
                    this.fieldFormatter.appendField(ref, insertionContext, leftOperandSql);
                } else {
                    JoinItem subNode = (JoinItem) item.getLeftJoin();
                    leftOperandSql.append(subNode.getText());
                }
            }
            if (rightKind != JoinOperandType.joinNull) {
                if (rightKind == JoinOperandType.table) {
                    FieldRef ref = item.getRightField();
                    this.fieldFormatter.appendField(ref, insertionContext, rightOperandSql);
                } else {
                    JoinItem subNode = (JoinItem) item.getRightJoin();
                    rightOperandSql.append(subNode.getText());
                }
            }
            // With both operands present the item is a real join; with only one, the item's text
            // is just that operand.
            if (leftKind != JoinOperandType.joinNull && rightKind != JoinOperandType.joinNull) {
                JoinType joinType = item.getJoinType();
                // Only inner, left outer and right outer joins can be written; any other type
                // aborts the whole query.
                if (joinType != JoinType.INNER
                        && joinType != JoinType.LEFT_OUTER
                        && joinType != JoinType.RIGHT_OUTER) {
                    throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidJoinType");
                }
                // buildJoinPredicate is called first so that the condition node holds this item's
                // condition text when getConditionText reads it.
                if (joinType == JoinType.LEFT_OUTER || joinType == JoinType.RIGHT_OUTER) {
                    buildJoinPredicate(item, options, insertionContext);
                    joinConditionSql.append(((ConditionNode) item.getCondition()).getConditionText());
                }
                switch (joinType.getValue()) {

                    case 1:
                        /**
                         * an inner join only lists both operands.
                         */
                        joinSql.append(leftOperandSql);
                        joinSql.append(this.innerJoinKeyword);
                        joinSql.append(rightOperandSql);
                        break;
                   // Both outer join types share this branch; l and r flag an operand whose text
                   // is already a complete {oj ...} escape.
                   case 2:
                   case 4:
                        int l = 0;
                        int r = 0;
                        // ODBC escapes are not nested, so an operand already wrapped as {oj ...}
                        // has that wrapper turned into parentheses before it goes inside a new
                        // one. The length test requires more than the bare five characters "{oj
                        // }". Example: "{oj a LEFT OUTER JOIN b ON c}" has its first four
                        // characters replaced by openParen and its final "}" by closeParen.
                        if (this.joinMode != null && this.joinMode.equals(OuterJoinType.MS_ESC)) {
                            if (leftOperandSql.length() > 5 && leftOperandSql.toString().startsWith("{oj ") && leftOperandSql.toString().endsWith("}")) {
                                l = 1;
                            }
                            if (rightOperandSql.length() > 5 && rightOperandSql.toString().startsWith("{oj ") && rightOperandSql.toString().endsWith("}")) {
                                r = 1;
                            }

                            if (l != 0) {
                                // The front is replaced first; the closing "}" is still the last
                                // character afterwards, so length - 1 indexes it even though the
                                // buffer length has changed.
                                leftOperandSql.replace(0, 4, this.openParen);
                                leftOperandSql.replace(leftOperandSql.length() - 1, (leftOperandSql.length()), this.closeParen);
                            }
                            if (r != 0) {
                                rightOperandSql.replace(0, 4, this.openParen);
                                rightOperandSql.replace(rightOperandSql.length() - 1, (rightOperandSql.length()), this.closeParen);
                            }
                        }
                        if (this.joinMode != null && this.joinMode.equals(OuterJoinType.MS_ESC)) {
                            if (joinType == JoinType.LEFT_OUTER) {
                                    joinSql.append("{oj ");
                                    joinSql.append(leftOperandSql.toString());
                                    joinSql.append(this.leftOuterJoinKeyword);
                                    joinSql.append(rightOperandSql.toString());
                                    joinSql.append(" ON ");
                                    joinSql.append(joinConditionSql.toString());
                                    joinSql.append("}");
                            } else {
                                    // For a right outer join the right operand is written first: A
                                    // right-joined to B becomes "{oj B LEFT OUTER JOIN A ON
                                    // cond}".
                                    joinSql.append("{oj ");
                                    joinSql.append(rightOperandSql.toString());
                                    joinSql.append(this.leftOuterJoinKeyword);
                                    joinSql.append(leftOperandSql.toString());
                                    joinSql.append(" ON ");
                                    joinSql.append(joinConditionSql.toString());
                                    joinSql.append("}");
                            }
                        }
                        else {
                            // Without escape mode each outer join is wrapped in
                            // openParen/closeParen, which keeps a nested join grouped once its
                            // text is placed inside a parent.
                            if (joinType == JoinType.LEFT_OUTER) {
                                    joinSql.append(this.openParen);
                                    joinSql.append(leftOperandSql.toString());
                                    joinSql.append(this.leftOuterJoinKeyword);
                                    joinSql.append(rightOperandSql.toString());
                                    joinSql.append(" ON ");
                                    joinSql.append(joinConditionSql.toString());
                                    joinSql.append(this.closeParen);
                            } else {
                                    joinSql.append(this.openParen);
                                    joinSql.append(rightOperandSql.toString());
                                    joinSql.append(this.leftOuterJoinKeyword);
                                    joinSql.append(leftOperandSql.toString());
                                    joinSql.append(" ON ");
                                    joinSql.append(joinConditionSql.toString());
                                    joinSql.append(this.closeParen);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (leftKind != JoinOperandType.joinNull) {
                joinSql.append(leftOperandSql);
            } else {
                joinSql.append(rightOperandSql);
            }
            // The stored text is what a parent item reads through getText and what the root
            // returns at the end.
            item.setText(joinSql.toString());
            // nextNode is called on clonedJoinTree, the tree whose nodes store the text.
            item = (JoinItem) clonedJoinTree.nextNode();
        }
        /** strip the outermost parentheses. */
        joinSql.delete(0, joinSql.length());        
        // The final text is read from the clone. Only outer parentheses of an outer join are
        // stripped; an {oj ...} wrapper is kept.
        joinSql.append(clonedJoinTree.getText());
        // The parentheses are stripped only when the root's text starts with openParen, ends with
        // closeParen and holds more than those two. Example: "(a LEFT OUTER JOIN b ON c)" becomes
        // "a LEFT OUTER JOIN b ON c".
        if (clonedJoinTree.getJoinType() != JoinType.INNER &&
                joinSql.length() > this.openParen.length() + this.closeParen.length() &&
                joinSql.toString().startsWith(this.openParen) &&
                joinSql.toString().endsWith(this.closeParen)) {
            joinSql.delete(0, openParen.length());
            joinSql.delete(joinSql.length()-closeParen.length(), joinSql.length());
        }
        // The sink receives the text once, after every item has been built.
        querySink.write(joinSql.toString());

    }
}
