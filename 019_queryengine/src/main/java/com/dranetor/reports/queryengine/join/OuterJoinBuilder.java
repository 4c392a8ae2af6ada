/*
 * Writes a join tree as a list of operands in which outer joins are marked with the OUTER keyword
 * and no ON conditions appear. writeSql clones the tree and calls reassociateJoins repeatedly
 * until it reports no change. It then walks the clone with firstNode/nextNode, storing each item's
 * text with setText; a parent item reads the text stored on its subtree operands, and the root's
 * text goes to the sink. reassociateJoins rewrites (A LEFT OUTER JOIN B) LEFT OUTER JOIN C into A
 * LEFT OUTER JOIN (B LEFT OUTER JOIN C) when the outer condition only uses columns of B and C.
 */
package com.dranetor.reports.queryengine.join;

import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.JoinItem;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.dranetor.reports.queryengine.JoinType;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryDefinition;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryElement;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.sql.InsertionContext;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.sql.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Builds join text that marks outer joins with the OUTER keyword.
 *
 */
public class OuterJoinBuilder extends SqlQueryBuilder {

    /**
     * Create and initialize a {@link OuterJoinBuilder}.
     *
     */
    public OuterJoinBuilder(ExpressionRenderer expressionRenderer, QueryDialect dialect, OuterJoinType outerJoinMode, VerifyJoinTreeOption verifyJoinTree, InsertionContext insertionContext)
    {
        // initKeywords runs after the superclass constructor, so writeSql uses " OUTER " for both
        // outer join directions.
        super(expressionRenderer, dialect, outerJoinMode, verifyJoinTree, insertionContext);
        initKeywords();
    }

    /**
     * Initialize the keywords to be used when building the join tree
     * expression.
     *
     */
    public void initKeywords()
    {
        // The same keyword is used on both sides; only its position differs. Case 2 puts it after
        // the separator, ahead of the right operand. Case 4 puts it in front of the left operand.
        leftOuterJoinKeyword = " OUTER ";
        rightOuterJoinKeyword = " OUTER ";
    }

    /**
     * Populate the given sink with query text.
     *
     */
    public void writeSql(QueryContext context, QueryOptions options, InsertionContext insertionContext, Query querySink) throws QueryEngineException
    {
        StringBuffer leftOperandSql = new StringBuffer();
        StringBuffer rightOperandSql = new StringBuffer();
        StringBuffer joinConditionSql = new StringBuffer();

        // Both formatters must be set; fieldFormatter renders every table operand below.
        if (this.fieldFormatter == null || this.valueFormatter == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
        }

        // A null source means there is no join to write, so only the columns go to the sink.
        QueryDefinition joinTree = context.getSource();
        if (joinTree == null) {
            writeColumns(context, insertionContext, querySink);
            return;
        }

        JoinItem item = null;
        JoinItem clonedJoinTree = null;
        try {
            // Both the reassociation rewiring and the per-item text below are applied to the clone
            // returned here.
            clonedJoinTree = (JoinItem)joinTree.clone();
        } catch (CloneNotSupportedException e) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        if (clonedJoinTree == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

        /**
         * first restructure the tree until no further change is made.
         */
        while (reassociateJoins(clonedJoinTree, insertionContext)) ;

        /**
         * now walk the join tree and recompute text for each join item.
         */
        item = (JoinItem) clonedJoinTree.firstNode();
        // When this loop starts, reassociateJoins has returned false, meaning its last pass found
        // no left-nested pair of left outer joins that it could rewrite.
        while (item != null) {
            JoinOperandType leftKind = item.getLeftKind();
            // Each operand buffer is emptied before use, so a missing operand leaves its buffer
            // empty.
            if (leftKind != JoinOperandType.joinNull) {
                if (leftKind == JoinOperandType.table) {
                    FieldRef ref = item.getLeftField();
                    leftOperandSql.delete(0, leftOperandSql.length());
                    this.fieldFormatter.appendField(ref, insertionContext, leftOperandSql);
                } else {
                    JoinItem subNode = (JoinItem) item.getLeftJoin();
                    leftOperandSql.delete(0, leftOperandSql.length());
                    leftOperandSql.append(subNode.getText());
                }
            } else {
                leftOperandSql.delete(0, leftOperandSql.length());

            }

            JoinOperandType rightKind = item.getRightKind();
            if (rightKind != JoinOperandType.joinNull) {
                if (rightKind == JoinOperandType.table) {
                    FieldRef ref = item.getRightField();
                    rightOperandSql.delete(0, rightOperandSql.length());
                    this.fieldFormatter.appendField(ref, insertionContext, rightOperandSql);
                } else {
                    JoinItem subNode = (JoinItem) item.getRightJoin();
                    rightOperandSql.delete(0, rightOperandSql.length());
                    rightOperandSql.append(subNode.getText());
                }
            } else {
                rightOperandSql.delete(0, rightOperandSql.length());
            }
            // Join conditions are never written in this syntax; only the operands and OUTER
            // markers are, so the grouping from reassociateJoins decides which operands an OUTER
            // covers.
            if (leftKind != JoinOperandType.joinNull && rightKind != JoinOperandType.joinNull) {
                JoinType joinType = item.getJoinType();
                switch (joinType.getValue()) {
                    // A subtree on the OUTER side is parenthesized so that all of its operands
                    // fall under the keyword. Example: with left "A" and right subtree text
                    // "B<sep>C", the result is "A<sep> OUTER (B<sep>C)".
                    case 2 :
                        joinConditionSql.delete(0, joinConditionSql.length());
                        joinConditionSql.append(leftOperandSql);
                        joinConditionSql.append(this.listSeparator);
                        joinConditionSql.append(this.leftOuterJoinKeyword);
                        if (rightKind == JoinOperandType.joinSubtree) {
                            joinConditionSql.append(this.openParen);
                            joinConditionSql.append(rightOperandSql);
                            joinConditionSql.append(this.closeParen);
                        }
                        else {
                            joinConditionSql.append(rightOperandSql);
                        }
                        break;
                    // This case mirrors case 2: OUTER precedes the left operand, which is
                    // parenthesized when it is a subtree, and the right operand follows the
                    // separator.
                    case 4 :
                        joinConditionSql.delete(0, joinConditionSql.length());
                        joinConditionSql.append(this.rightOuterJoinKeyword);
                        if (leftKind == JoinOperandType.joinSubtree) {
                            joinConditionSql.append(this.openParen);
                            joinConditionSql.append(leftOperandSql);
                            joinConditionSql.append(this.closeParen);
                        }
                        else {
                            joinConditionSql.append(leftOperandSql);
                        }
                        joinConditionSql.append(this.listSeparator);
                        joinConditionSql.append(rightOperandSql);
                        break;
                    // These join types list both operands with no keyword.
                    case 1 :
                    case 32 :
                        joinConditionSql.delete(0, joinConditionSql.length());
                        joinConditionSql.append(leftOperandSql);
                        joinConditionSql.append(this.listSeparator);
                        joinConditionSql.append(rightOperandSql);
                        break;
                    case 8 :
                    case 16 :
                        // join types this syntax cannot express
                        throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidJoinType");
                    default :
                        break;
                }
            }
            else if (leftKind != JoinOperandType.joinNull) {
                // An item with only one operand takes that operand's text unchanged.
                joinConditionSql.delete(0, joinConditionSql.length());
                joinConditionSql.append(leftOperandSql);
            }
            else {
                joinConditionSql.delete(0, joinConditionSql.length());
                joinConditionSql.append(rightOperandSql);
            }
            // A parent item reads this text through getText when the walk reaches it.
            item.setText(joinConditionSql.toString());
            /** iterate */
            item = (JoinItem) clonedJoinTree.nextNode();
        }

        // The root's text contains the text of every item beneath it.
        querySink.write(clonedJoinTree.getText());
    }

    /**
     * Rewrites (A LEFT OUTER JOIN B) LEFT OUTER JOIN C as
     * A LEFT OUTER JOIN (B LEFT OUTER JOIN C) when every column of the
     * outer join condition belongs to B or C.  Nested joins are handled
     * first.
     *
     * @return <code>true</code> if the tree was changed.
     */
    protected boolean reassociateJoins(QueryDefinition join, InsertionContext insertionContext) throws QueryEngineException
    {
        // A null operand has nothing to change; this ends the recursion.
        if (join == null) {
            return false;
        }

        // Subtrees are reassociated first, so the result reports a change anywhere below this
        // item, and writeSql repeats until a full pass changes nothing.
        JoinOperandType leftKind = join.getLeftKind();
        boolean leftModified = false;
        if (leftKind == JoinOperandType.joinSubtree) {
            QueryDefinition leftJoin = join.getLeftJoin();
            leftModified = reassociateJoins(leftJoin, insertionContext);
        }

        JoinOperandType rightKind = join.getRightKind();
        boolean rightModified = false;
        if (rightKind == JoinOperandType.joinSubtree) {
            QueryDefinition rightJoin = join.getRightJoin();
            rightModified = reassociateJoins(rightJoin, insertionContext);
        }

        // Only a left outer join whose left operand is itself a left outer join can be rewritten;
        // every other shape just passes up the children's result.
        if (join.getJoinType() != JoinType.LEFT_OUTER) {
            return leftModified || rightModified;
        }

        if (leftKind != JoinOperandType.joinSubtree) {
            return leftModified || rightModified;
        }

        // Naming for the rewrite: join is (A LEFT OUTER JOIN B) LEFT OUTER JOIN C, innerJoin is
        // the A-B join, and rightJoin/rightField is C.
        QueryDefinition innerJoin = join.getLeftJoin();
        QueryDefinition rightJoin = join.getRightJoin();
        FieldRef rightField = join.getRightField();

        if (innerJoin.getJoinType() != JoinType.LEFT_OUTER) {
            return leftModified || rightModified;
        }

        // A and B each come as either a subtree or a field; a null subtree reference is treated as
        // a field operand below.
        QueryDefinition innerLeftJoin = innerJoin.getLeftJoin();
        FieldRef innerLeftField = innerJoin.getLeftField();
        QueryDefinition innerRightJoin = innerJoin.getRightJoin();
        FieldRef innerRightField = innerJoin.getRightField();

        /**
         * collect the columns of the outer condition and of the two
         * operands that would be joined by it after the rewrite.
         */
        HashSet refs1Set = new HashSet();
        // refs1Set holds the columns used by the outer condition, refs2Set the columns of B and
        // refs3Set the columns of C.
        HashSet refs2Set = new HashSet();
        HashSet refs3Set = new HashSet();
        QueryElement condition = join.getCondition();
        collectColumns(condition, insertionContext, refs1Set);

        // A non-null subtree contributes all of its columns through collectOperandColumns;
        // otherwise the single field, if any, is added.
        if (innerRightJoin != null) {
            collectOperandColumns(innerRightJoin, insertionContext, refs2Set);
        }
        else {
            if (innerRightField != null) {
                refs2Set.add(innerRightField);
            }
        }
        if (rightJoin != null) {
            collectOperandColumns(rightJoin, insertionContext, refs3Set);
        }
        else {
            if (rightField != null) {
                refs3Set.add(rightField);
            }
        }
        /**
         * the tree is left alone if the condition uses a column of A.
         */
        Iterator cursor = refs1Set.iterator();
        FieldRef ref = null;
        // A condition column found in neither B nor C blocks the rewrite. An empty condition
        // passes this test. Example: B.y = C.y passes, while A.z = C.z stops at A.z.
        while (cursor.hasNext()) {
            ref = (FieldRef) cursor.next();
            if (refs2Set.contains(ref)) {
                continue;
            }
            if (refs3Set.contains(ref)) {
                continue;
            }
            return leftModified || rightModified;
        }

        /**
         * rewire the operands and swap the conditions of the two joins.
         */
        join.setLeftJoin(innerLeftJoin);
        // After rewiring, join is A LEFT OUTER JOIN innerJoin and innerJoin is B LEFT OUTER JOIN
        // C; join's right field is cleared because its right operand is now a subtree.
        join.setLeftField(innerLeftField);
        join.setRightJoin(innerJoin);
        join.setRightField(null);
        innerJoin.setLeftJoin(innerRightJoin);
        innerJoin.setLeftField(innerRightField);
        innerJoin.setRightJoin(rightJoin);
        innerJoin.setRightField(rightField);
        // Conditions follow their operands: join takes the old A-to-B condition, and innerJoin
        // takes the condition that refers only to B and C.
        join.setCondition(innerJoin.getCondition());
        innerJoin.setCondition(condition);

        // join's left operand is now A, which may itself be a left outer join, so another pass
        // from writeSql can rewrite again.
        return true;
    }
}
