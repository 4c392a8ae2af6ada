/*
 * Builds the FROM clause text for a query from its join tree. Inner joins are written as
 * comma-separated operands, and each outer join becomes a LEFT OUTER JOIN with an ON condition.
 * buildFromClause walks a clone of the tree and stores each node's text on that node with
 * setResult; a parent node picks up subtree text from those stored results, and the root's result
 * becomes the clause. Right outer joins are written as left outer joins with the operands swapped.
 * Each outer join is wrapped either in {oj ...} or in the base class's bracket symbols, depending
 * on the outer-join escape setting.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.JoinNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class LotusNotesJoinBuilder extends JoinBuilder
{
    /**
     * Sets outerJoinsAreInFromClause after the base constructor has run, then replaces the base
     * join symbols, so this builder's symbols apply from the first build on.
     */
    public LotusNotesJoinBuilder(final INameBuilder nameBuilder, final IValueBuilder valueBuilder, final OuterJoinEscSeqType outerJoinEscSeqType, final VerifyJoinTreeOptionType verifyJoinTreeOptionType, final ExtendableOptions extendableOptions) {
        super(nameBuilder, valueBuilder, outerJoinEscSeqType, verifyJoinTreeOptionType, extendableOptions);
        this.outerJoinsAreInFromClause = true;
        this.overrideSymbols();
    }
    
    /**
     * Only the inner and left outer symbols are replaced; buildFromClause writes right outer joins
     * with leftOuterJoinSymbol and swapped operands.
     */
    public void overrideSymbols() {
        this.innerJoinSymbol = ", ";
        this.leftOuterJoinSymbol = " LEFT OUTER JOIN ";
    }
    
    @Override
    public void buildFromClause(final IQueryDefinition queryDefinition, final QueryOptions queryOptions, final ExtendableOptions extendableOptions, final Query query) throws QueryBuilderException {
        // sb holds the from operand, sb2 the to operand, sb3 the ON condition and sb4 the text for
        // the current node; all four are reused on each pass of the walk.
        final StringBuffer sb = new StringBuffer();
        final StringBuffer sb2 = new StringBuffer();
        final StringBuffer sb3 = new StringBuffer();
        final StringBuffer sb4 = new StringBuffer();
        // Both builders must be present before any text is made; a missing one is reported as
        // UnknownQueryTarget.
        if (this.nameBuilder == null || this.valueBuilder == null) {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnknownQueryTarget");
        }
        JoinNode joins = null;
        // Only a definition that implements IQueryJoins can supply a join tree; any other
        // definition takes the table-list path below.
        if (queryDefinition instanceof IQueryJoins) {
            joins = ((IQueryJoins)queryDefinition).GetJoins();
        }
        // With no join tree, the query is built by buildTableList instead.
        if (joins == null) {
            this.buildTableList(queryDefinition, extendableOptions, query);
            return;
        }
        JoinNode clone = null;
        try {
            // The clone is walked and receives the per-node text; the original tree is left as is.
            clone = (JoinNode)joins.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        if (clone == null) {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        JoinNode firstJoin = null;
        try {
            firstJoin = clone.getFirstJoin();
        }
        catch (DBException ex2) {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        // getFirstJoin and getNextJoin step through the clone; a DBException from either is
        // reported as UnexpectedQueryBuilderError and ends the build.
        while (firstJoin != null) {
            final JoinOperandType fromOperandType = firstJoin.getFromOperandType();
            final JoinOperandType toOperandType = firstJoin.getToOperandType();
            // Clearing all four buffers keeps text from the previous node out of this one.
            sb.delete(0, sb.length());
            sb2.delete(0, sb2.length());
            sb3.delete(0, sb3.length());
            sb4.delete(0, sb4.length());
            if (fromOperandType != JoinOperandType.joinNull) {
                if (fromOperandType == JoinOperandType.table) {
                    final TableInfo fromTable = firstJoin.getFromTable();
                    this.nameBuilder.buildFullTableName(fromTable, extendableOptions, sb);
                }
                else {
                    // A non-table operand is a subtree, and its text is the result that setResult
                    // stored on it.
                    sb.append(firstJoin.getFromSubtree().getResult());
                }
            }
            if (toOperandType != JoinOperandType.joinNull) {
                if (toOperandType == JoinOperandType.table) {
                    final TableInfo toTable = firstJoin.getToTable();
                    this.nameBuilder.buildFullTableName(toTable, extendableOptions, sb2);
                }
                else {
                    sb2.append(firstJoin.getToSubtree().getResult());
                }
            }
            if (fromOperandType != JoinOperandType.joinNull && toOperandType != JoinOperandType.joinNull) {
                final JoinType joinType = firstJoin.getJoinType();
                // Only inner, left outer and right outer joins are allowed; any other type aborts
                // the build with InvalidJoinType.
                if (joinType != JoinType.innerJoin && joinType != JoinType.leftOuterJoin && joinType != JoinType.rightOuterJoin) {
                    throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidJoinType");
                }
                // The ON text is fetched only for outer joins, from the node's links after
                // buildSingleJoinCondition runs; inner joins put no condition into the FROM text.
                if (joinType == JoinType.leftOuterJoin || joinType == JoinType.rightOuterJoin) {
                    this.buildSingleJoinCondition(firstJoin, queryOptions, extendableOptions);
                    sb3.append(firstJoin.getLinks().getResult());
                }
                // Value 1 writes the two operands separated by innerJoinSymbol, so tables A and B
                // give "A, B"; values 2 and 4 write an outer join.
                switch (joinType.value()) {
                    case 1: {
                        sb4.append((Object)sb);
                        sb4.append(this.innerJoinSymbol);
                        sb4.append((Object)sb2);
                        break;
                    }
                    case 2:
                    case 4: {
                        if (this.outerJoinEscSeqName != null && this.outerJoinEscSeqName.equals(OuterJoinEscSeqType.msOuterJoinEscSeq)) {
                            // If a subtree result is itself wrapped in {oj ...}, that wrapper is
                            // swapped for the leftBracketSymbol and rightBracketSymbol markers so the braces do not nest. Given
                            // "{oj X}", characters 0 to 3 become leftBracketSymbol and the last character
                            // becomes rightBracketSymbol. The length check of more than 5 requires some content
                            // between the braces.
                            final boolean b = sb.length() > 5 && sb.toString().startsWith("{oj ") && sb.toString().endsWith("}");
                            final boolean b2 = sb2.length() > 5 && sb2.toString().startsWith("{oj ") && sb2.toString().endsWith("}");
                            if (b) {
                                sb.replace(0, 4, this.leftBracketSymbol);
                                sb.replace(sb.length() - 1, sb.length(), this.rightBracketSymbol);
                            }
                            if (b2) {
                                sb2.replace(0, 4, this.leftBracketSymbol);
                                sb2.replace(sb2.length() - 1, sb2.length(), this.rightBracketSymbol);
                            }
                            // A left join from A to B on c gives "{oj A LEFT OUTER JOIN B ON c}";
                            // a right join from A to B falls through to the swapped form "{oj B
                            // LEFT OUTER JOIN A ON c}".
                            if (joinType == JoinType.leftOuterJoin) {
                                sb4.append("{oj ");
                                sb4.append(sb.toString());
                                sb4.append(this.leftOuterJoinSymbol);
                                sb4.append(sb2.toString());
                                sb4.append(" ON ");
                                sb4.append(sb3.toString());
                                sb4.append("}");
                                break;
                            }
                            sb4.append("{oj ");
                            sb4.append(sb2.toString());
                            sb4.append(this.leftOuterJoinSymbol);
                            sb4.append(sb.toString());
                            sb4.append(" ON ");
                            sb4.append(sb3.toString());
                            sb4.append("}");
                            break;
                        }
                        else {
                            // Without msOuterJoinEscSeq, the same text is framed by
                            // leftBracketSymbol and rightBracketSymbol instead of "{oj " and "}".
                            if (joinType == JoinType.leftOuterJoin) {
                                sb4.append(this.leftBracketSymbol);
                                sb4.append(sb.toString());
                                sb4.append(this.leftOuterJoinSymbol);
                                sb4.append(sb2.toString());
                                sb4.append(" ON ");
                                sb4.append(sb3.toString());
                                sb4.append(this.rightBracketSymbol);
                                break;
                            }
                            sb4.append(this.leftBracketSymbol);
                            sb4.append(sb2.toString());
                            sb4.append(this.leftOuterJoinSymbol);
                            sb4.append(sb.toString());
                            sb4.append(" ON ");
                            sb4.append(sb3.toString());
                            sb4.append(this.rightBracketSymbol);
                            break;
                        }
                    }
                }
            }
            else if (fromOperandType != JoinOperandType.joinNull) {
                sb4.append((Object)sb);
            }
            else {
                sb4.append((Object)sb2);
            }
            // Storing the text on the node is what lets a later parent node read it as subtree
            // text.
            firstJoin.setResult(sb4.toString());
            try {
                firstJoin = clone.getNextJoin();
            }
            catch (DBException ex3) {
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
            }
        }
        sb4.delete(0, sb4.length());
        // The clone is the root node, and its result, read after the walk, holds the text of the
        // whole tree.
        sb4.append(clone.getResult());
        // Removes one outer pair of leftBracketSymbol and rightBracketSymbol markers around the whole result of an outer
        // join, but only when something lies between them.
        if (clone.getJoinType() != JoinType.innerJoin && sb4.length() > this.leftBracketSymbol.length() + this.rightBracketSymbol.length() && sb4.toString().startsWith(this.leftBracketSymbol) && sb4.toString().endsWith(this.rightBracketSymbol)) {
            sb4.delete(0, this.leftBracketSymbol.length());
            sb4.delete(sb4.length() - this.rightBracketSymbol.length(), sb4.length());
        }
        query.setFromClause(sb4.toString());
    }
}
