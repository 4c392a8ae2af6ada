/*
 * Turns a report query's join tree into SQL text. buildJoinClause fills the query's FROM with a
 * comma-separated, aliased table list: it uses the cloned join tree when one exists, and otherwise
 * every table the query info collects. appendJoinClause walks each join node of a cloned tree. For
 * each node, buildLinkConditions renders the link tree into text stored on the link nodes, and the
 * texts are ANDed into the query's WHERE. During rendering, four table sets and two FieldFlags
 * records are refilled for each join node, then read by appendOperand and appendComparison. Two
 * package-level switches can add outer-join markers.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.queryengine.FieldKind;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IExpressionField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IJoinNode;
import com.jalrolor.reports.queryengine.ILinkNode;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.JoinNode;
import com.jalrolor.reports.queryengine.JoinOperandType;
import com.jalrolor.reports.queryengine.JoinType;
import com.jalrolor.reports.queryengine.LinkNode;
import com.jalrolor.reports.queryengine.LinkOperandType;
import com.jalrolor.reports.queryengine.LinkOperator;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.QueryInfo;
import com.jalrolor.reports.queryengine.QueryModifications;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.SideOfNode;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.HashSet;
import java.util.List;

/** 
 * Default implementation of join builder. This is a fairly complete implementation that can
 * be configured through its data members and the functions that initialize them.
 * 
 */
public class JoinBuilder implements IJoinBuilder {
    /**
     * Both builders must be non-null before any build call, and the two public build methods throw
     * otherwise. nameBuilder writes table and field names, and valueBuilder writes literal values
     * inside link conditions.
     */
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;

    /**
     * Text tokens used when composing conditions. initOperators sets them, and they are read
     * wherever a condition or list is assembled.
     */
    protected String openParen;
    protected String closeParen;
    protected String andOperator;
    protected String orOperator;
    protected String equalsOperator;
    protected String notEqualsOperator;
    protected String lessThanOperator;
    protected String lessOrEqualOperator;
    protected String greaterThanOperator;
    protected String greaterOrEqualOperator;
    protected String plusOperator;
    protected String minusOperator;
    protected String multiplyOperator;
    protected String divideOperator;
    protected String dotOperator;
    protected String innerJoinKeyword;
    protected String leftOuterJoinKeyword;
    protected String rightOuterJoinKeyword;
    protected String fullOuterJoinKeyword;
    protected String unionJoinKeyword;
    protected String crossJoinKeyword;
    /**
     * Placed between tables in the FROM list, so two tables give "a, b" with the default value.
     */
    protected String listSeparator;
    protected OuterJoinEscSeqType outerJoinEscType;
    protected VerifyJoinTreeOptionType verifyTreeOption;
    // marks outer-joined fields with " (+)" and rejects full outer joins
    boolean fullOuterUnsupported;
    // puts the multiply operator beside the comparison operator of outer joins ("*=" style)
    boolean wrapArithmetic;
    /**
     * When true, appendJoinConditions skips every join node whose type is not inner, so only
     * inner-join links reach WHERE.
     */
    boolean caseJoinsOnly;
    /**
     * leftTables and rightTables hold all tables under the current join node's left and right
     * operands. The two required sets hold only those not on the optional side of an outer join
     * below. buildLinkConditions clears and refills all four for each join node, and appendOperand
     * classifies each field's table against them.
     */
    HashSet leftTables = new HashSet();
    HashSet rightTables = new HashSet();
    HashSet leftRequiredTables = new HashSet();
    HashSet rightRequiredTables = new HashSet();

    /**
     * Records which side a link operand's field came from. leftSide or rightSide is set when the
     * field's table is in leftTables or rightTables, together with Required or Optional depending
     * on the matching required set. Only simple database fields set these, and appendComparison
     * reads only leftSide and rightSide.
     */
    protected class FieldFlags {
        boolean leftSide;
        boolean rightSide;
        boolean leftRequired;
        boolean rightRequired;
        boolean leftOptional;
        boolean rightOptional;
    }

    /**
     * Flags for the left and right operand of the current link. They are reset at the start of
     * each join node and after each comparison, so arithmetic or AND/OR links keep accumulating
     * flags until a comparison consumes them.
     */
    FieldFlags leftFlags = new FieldFlags();
    FieldFlags rightFlags = new FieldFlags();

    /**
     * Both marker switches start false, so the base builder adds no outer-join markers. The
     * builders are stored without checks; null is only rejected when a build method runs.
     */
    public JoinBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, OuterJoinEscSeqType outerJoinEscSeqType, VerifyJoinTreeOptionType verifyJoinTreeOptionType, ExtendableOptions options) {
        super();
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        this.outerJoinEscType = outerJoinEscSeqType;
        this.verifyTreeOption = verifyJoinTreeOptionType;
        this.fullOuterUnsupported = false;
        this.wrapArithmetic = false;
        this.caseJoinsOnly = false;
        this.initOperators();
        this.resetFlags(options);
    }

    @Override
    public void buildJoinClause(IQueryInfo queryinfo, QueryOptions queryoptions, ExtendableOptions options, Query query) throws QueryEngineException {
        if (this.nameBuilder == null || this.valueBuilder == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
        }
        IJoinNode root = queryinfo.getJoinNode();
        if (root == null) {
            this.buildFromClause(queryinfo, options, query);
        } else {
            // The table iteration below runs on the object clone() returns, not on the root held
            // by queryinfo.
            JoinNode nodeClone = null;
            try {
                nodeClone = (JoinNode)root.clone();
            }
            catch(CloneNotSupportedException e) {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            if (nodeClone == null) {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            // Replaces any FROM text already on the query.
            query.setFrom(this.buildTableList(nodeClone, options));
        }
    }

    @Override
    public void appendJoinClause(IQueryInfo queryinfo, QueryOptions queryoptions, ExtendableOptions options, Query query) throws QueryEngineException {
        // When there is no join tree, WHERE is left untouched. Otherwise setWhere replaces it with
        // the ANDed link conditions, which are empty when no node has a link.
        StringBuilder whereClause = new StringBuilder();
        if (this.nameBuilder == null || this.valueBuilder == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        IJoinNode root = queryinfo.getJoinNode();
        if (root == null) {
            return;
        }
        JoinNode nodeClone = null;
        try {
            nodeClone = (JoinNode)root.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        if (nodeClone == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        // Conditions are built on the clone, so the setText calls made while rendering land on the
        // cloned link nodes.
        this.appendJoinConditions(nodeClone, queryoptions, options, whereClause);
        query.setWhere(whereClause.toString());
    }

    @Override
    public void validateJoinTree(IQueryInfo queryinfo, QueryOptions queryoptions) {
    }

    /**
     * Walks nodes with resetAndFindNode and then findNode on the root, so the root's cursor drives
     * the loop. Each node with a link has its text rendered and appended, joined by andOperator.
     * Example: two nodes rendering a=b and c=d, with no where prefix or suffix, give (a=b) AND
     * (c=d).
     */
    protected void appendJoinConditions(JoinNode nodeOfJoin, QueryOptions queryoptions, ExtendableOptions extendableoptions, StringBuilder strbuf) throws QueryEngineException {
        if (nodeOfJoin == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        boolean useUnqualifiedNames = this.canUseUnqualifiedNames(queryoptions);
        JoinNode next = (JoinNode)nodeOfJoin.resetAndFindNode();
        while (next != null) {
            JoinNode nodetoUse;
            // A skipped node must still advance the cursor through findNode, or the loop would
            // keep seeing the same node.
            if (this.caseJoinsOnly && next.getJoinType() != JoinType.inner) {
                nodetoUse = (JoinNode)nodeOfJoin.findNode();
                next = nodetoUse;
                continue;
            }
            nodetoUse = next;
            LinkNode linkNode = (LinkNode)nodetoUse.getLinkNode();
            if (linkNode != null) {
                // Must run before getText below, because the link text read there is only set by
                // this call.
                this.buildLinkConditions(nodetoUse, queryoptions, extendableoptions);
                String linkText = linkNode.getText();
                if (strbuf.length() > 0) {
                    strbuf.append(this.andOperator);
                }
                if (useUnqualifiedNames) {
                    strbuf.append(this.openParen);
                    strbuf.append(linkText);
                    strbuf.append(this.closeParen);
                } else {
                    strbuf.append(linkText);
                }
            }
            next = (JoinNode)nodeOfJoin.findNode();
        }
    }

    /**
     * Lists every table QueryInfo.collectTables returns (called with false), each with its alias,
     * separated by listSeparator. No tables gives an empty FROM.
     */
    protected void buildFromClause(IQueryInfo queryinfo, ExtendableOptions options, Query query) throws QueryEngineException {
        StringBuilder fromBuf = new StringBuilder();
        for (ITable table : (List<ITable>) QueryInfo.collectTables(queryinfo, false)) {
            if (fromBuf.length() > 0) {
                fromBuf.append(this.listSeparator);
            }
            this.nameBuilder.appendTableWithAlias(table, options, fromBuf);
        }
        query.setFrom(fromBuf.toString());
    }

    /**
     * Protected so that a subclass can change tokens; the constructor calls it before any build.
     * Comparison and arithmetic tokens carry no spaces, so a condition renders like a.x=b.y, while
     * AND and OR are padded.
     */
    protected void initOperators() {
        this.openParen = "(";
        this.closeParen = ")";
        this.andOperator = " AND ";
        this.orOperator = " OR ";
        this.equalsOperator = "=";
        this.notEqualsOperator = "<>";
        this.lessThanOperator = "<";
        this.lessOrEqualOperator = "<=";
        this.greaterThanOperator = ">";
        this.greaterOrEqualOperator = ">=";
        this.plusOperator = "+";
        this.minusOperator = "-";
        this.multiplyOperator = "*";
        this.divideOperator = "/";
        this.dotOperator = ".";
        this.innerJoinKeyword = "";
        this.leftOuterJoinKeyword = "";
        this.rightOuterJoinKeyword = "";
        this.fullOuterJoinKeyword = "";
        this.unionJoinKeyword = "";
        this.crossJoinKeyword = "";
        this.listSeparator = ", ";
    }

    /**
     * Clears all six flags of both records, so a later comparison starts with no side information.
     */
    protected void resetFlags(ExtendableOptions options) {
        this.leftFlags.leftSide = false;
        this.leftFlags.rightSide = false;
        this.leftFlags.leftRequired = false;
        this.leftFlags.rightRequired = false;
        this.leftFlags.leftOptional = false;
        this.leftFlags.rightOptional = false;
        this.rightFlags.leftSide = false;
        this.rightFlags.rightSide = false;
        this.rightFlags.leftRequired = false;
        this.rightFlags.rightRequired = false;
        this.rightFlags.leftOptional = false;
        this.rightFlags.rightOptional = false;
    }

    /**
     * Relies on the root's table cursor: resetAndGetFirstTable restarts it, and each getFirstTable
     * call must return the next table and finally null to end the loop.
     */
    protected String buildTableList(JoinNode root, ExtendableOptions options) throws QueryEngineException {
        StringBuilder tableBuilder = new StringBuilder();
        for(ITable table = root.resetAndGetFirstTable(); table != null; table = root.getFirstTable()) {
            if(tableBuilder.length() > 0) {
                tableBuilder.append(this.listSeparator);
            }

            this.nameBuilder.appendTableWithAlias(table, options, tableBuilder);
        }

        return tableBuilder.toString();
    }

    /**
     * False when the WHERE clause is not overridden and the modifications have a non-empty
     * wherePrefix or whereSuffix. Null options, null modifications, or empty texts give true. Callers use the
     * result only to decide whether to add parentheses.
     */
    protected boolean canUseUnqualifiedNames(QueryOptions queryoptions) {
        boolean result = true;
        if(queryoptions != null) {
            QueryModifications queryModifications = queryoptions.getModifications();
            if(queryModifications != null && !queryModifications.overrideWhere) {
                if(queryModifications.wherePrefix != null && queryModifications.wherePrefix.length() > 0) {
                    result = false;
                }

                if(result && queryModifications.whereSuffix != null && queryModifications.whereSuffix.length() > 0) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Refills the table sets and flags for this join node. It then visits link nodes from
     * resolve() through resolveTail() until null, renders each from its two operands, and stores
     * the result with setText. A NODE operand reads a text stored earlier, so a child link must be
     * rendered before its parent. Throws when the join node has no link.
     */
    protected void buildLinkConditions(JoinNode node, QueryOptions queryoptions, ExtendableOptions options) throws QueryEngineException {
        StringBuilder leftOperand = new StringBuilder();
        StringBuilder rightOperand = new StringBuilder();
        StringBuilder comp = new StringBuilder();
        JoinOperandType leftType = node.getLeftOperandType();
        JoinOperandType rightType = node.getRightOperandType();
        LinkNode linknode = (LinkNode)node.getLinkNode();
        if(linknode == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        } else {
            this.leftTables.clear();
            this.rightTables.clear();
            this.leftRequiredTables.clear();
            this.rightRequiredTables.clear();
            this.resetFlags(options);
            // A bare table operand is both present and required. A subtree operand puts all its
            // tables in the plain set, but only the non-optional ones in the required set.
            if(leftType == JoinOperandType.tableOnly) {
                ITable leftTable = node.getLeftTable();
                this.leftTables.add(leftTable);
                this.leftRequiredTables.add(leftTable);
            } else if(leftType == JoinOperandType.nodeOnly) {
                JoinNode leftNode = (JoinNode)node.getLeftNode();
                this.collectJoinTables(leftNode, options, this.leftTables);
                this.collectJoinedTables(leftNode, options, this.leftRequiredTables);
            }

            if(rightType == JoinOperandType.tableOnly) {
                ITable rightTable = node.getRightTable();
                this.rightTables.add(rightTable);
                this.rightRequiredTables.add(rightTable);
            } else if(rightType == JoinOperandType.nodeOnly) {
                JoinNode rightNode = (JoinNode)node.getRightNode();
                this.collectJoinTables(rightNode, options, this.rightTables);
                this.collectJoinedTables(rightNode, options, this.rightRequiredTables);
            }

            JoinType joinType = node.getJoinType();
            LinkNode leftOperandLink;
            for(leftOperandLink = (LinkNode)linknode.resolve(); leftOperandLink != null; leftOperandLink = (LinkNode)linknode.resolveTail()) {
                // The two calls reuse and overwrite leftOperand and rightOperand, which hold only
                // the current link's operands.
                this.appendOperand(true, node, leftOperandLink, this.leftFlags, queryoptions, options, leftOperand);
                this.appendOperand(false, node, leftOperandLink, this.rightFlags, queryoptions, options, rightOperand);
                // When one side renders empty, for example an operand type that is not field, node
                // or value, the other side stands alone and the operator is dropped. When both are
                // empty, the text is empty.
                if(leftOperand.length() == 0) {
                    comp.append(rightOperand.toString());
                } else if(rightOperand.length() == 0) {
                    comp.append(leftOperand.toString());
                } else {
                    LinkOperator operator = leftOperandLink.getOperator();
                    // Codes 1 and 2 produce AND and OR, 4 to 128 produce comparisons, and 256 to
                    // 2048 produce arithmetic. Any other code writes nothing, so the link's stored
                    // text becomes empty.
                    switch(operator.getCode()) {
                        case 1:
                            comp.append(leftOperand);
                            comp.append(this.andOperator);
                            comp.append(rightOperand);
                            break;

                        case 2:
                            comp.append(leftOperand);
                            comp.append(this.orOperator);
                            comp.append(rightOperand);
                            break;

                        case 4:
                        case 8:
                        case 16:
                        case 32:
                        case 64:
                        case 128:
                            // appendComparison rebuilds comp from the operand strings and the
                            // flags set by the two appendOperand calls. Resetting afterwards keeps
                            // those flags out of the next comparison.
                            this.appendComparison(node, operator, leftOperand.toString(), rightOperand.toString(), options, comp);
                            this.resetFlags(options);
                            break;

                        case 256:
                            comp.append(leftOperand);
                            comp.append(this.plusOperator);
                            comp.append(rightOperand);
                            break;

                        case 512:
                            comp.append(leftOperand);
                            comp.append(this.minusOperator);
                            comp.append(rightOperand);
                            break;

                        case 1024:
                            comp.append(leftOperand);
                            comp.append(this.multiplyOperator);
                            comp.append(rightOperand);
                            break;

                        case 2048:
                            comp.append(leftOperand);
                            comp.append(this.divideOperator);
                            comp.append(rightOperand);
                    }
                }

                // The stored text lets a parent link pick up this result. comp is cleared because
                // every case appends to it.
                leftOperandLink.setText(comp.toString());
                comp.delete(0, comp.length());
            }

        }
    }

    /**
     * Adds every table the link node yields on its left side through its first/next cursor. A null
     * link adds nothing.
     */
    protected void collectLinkTables(ILinkNode linkNode, ExtendableOptions options, HashSet set) throws QueryEngineException {
        if(linkNode == null) {
            return;
        } else {
            for(ITable table = ((LinkNode)linkNode).getFirstTable(SideOfNode.LEFT); table != null; table = ((LinkNode)linkNode).nextTable(SideOfNode.LEFT)) {
                set.add(table);
            }

        }
    }

    /**
     * Depth-first collection of every table under the node, whatever the join types are. Operands
     * that are neither table nor node add nothing.
     */
    protected void collectJoinTables(IJoinNode rootNode, ExtendableOptions options, HashSet set) throws QueryEngineException {
        JoinNode leftNode = null;
        JoinNode rightNode = null;
        JoinOperandType leftType = rootNode.getLeftOperandType();
        if(leftType == JoinOperandType.tableOnly) {
            set.add(rootNode.getLeftTable());
        } else if(leftType == JoinOperandType.nodeOnly) {
            leftNode = (JoinNode)rootNode.getLeftNode();
            this.collectJoinTables(leftNode, options, set);
        }
        JoinOperandType rightType = rootNode.getRightOperandType();
        if(rightType == JoinOperandType.tableOnly) {
            set.add(rootNode.getRightTable());
        } else if(rightType == JoinOperandType.nodeOnly) {
            rightNode = (JoinNode)rootNode.getRightNode();
            this.collectJoinTables(rightNode, options, set);
        }

    }

    /**
     * Collects tables that stay required through outer joins. Each operand's tables are gathered
     * recursively into temporary sets. Inner and semi joins then keep both sides, leftOuter keeps
     * only the left, rightOuter only the right, and any other type keeps neither. Example: (A
     * leftOuter B) inner C yields {A, C}, while (A leftOuter B) rightOuter C yields {C}.
     */
    protected void collectJoinedTables(IJoinNode rootNode, ExtendableOptions options, HashSet set) throws QueryEngineException {
        JoinOperandType leftType = rootNode.getLeftOperandType();
        JoinOperandType rightType = rootNode.getRightOperandType();
        HashSet leftTables = new HashSet();
        HashSet rightTables = new HashSet();
        if(leftType == JoinOperandType.tableOnly) {
            leftTables.add(rootNode.getLeftTable());
        } else if(leftType == JoinOperandType.nodeOnly) {
            this.collectJoinedTables((JoinNode)rootNode.getLeftNode(), options, leftTables);
        }

        if(rightType == JoinOperandType.tableOnly) {
            rightTables.add(rootNode.getRightTable());
        } else if(rightType == JoinOperandType.nodeOnly) {
            this.collectJoinedTables((JoinNode)rootNode.getRightNode(), options, rightTables);
        }

        JoinType joinType = rootNode.getJoinType();
        if(joinType == JoinType.inner || joinType == JoinType.semi || joinType == JoinType.leftOuter) {
            for(ITable table : (HashSet<ITable>) leftTables) {
                set.add(table);
            }
        }

        if(joinType == JoinType.inner || joinType == JoinType.semi || joinType == JoinType.rightOuter) {
            for(ITable table : (HashSet<ITable>) rightTables) {
                set.add(table);
            }
        }

    }

    /**
     * Replaces operandBuf with one side of the link. A simple field gets its name and sets flags,
     * and another field kind becomes its parenthesized expression text. A NODE operand uses the
     * child's stored text, parenthesized under the same condition as in appendJoinConditions. A
     * VALUE is written by valueBuilder, and any other type leaves the buffer empty.
     */
    protected void appendOperand(boolean isLeft, IJoinNode node, ILinkNode linkNode, FieldFlags fieldFlagToSet, QueryOptions queryoptions, ExtendableOptions options, StringBuilder operandBuf) throws QueryEngineException {
        boolean useUnqualifiedNames = this.canUseUnqualifiedNames(queryoptions);
        LinkOperandType operandType;
        if(isLeft) {
            operandType = linkNode.getLeftOperandType();
        } else {
            operandType = linkNode.getRightOperandType();
        }

        if(operandType == LinkOperandType.FIELD) {
            IField field;
            if(isLeft) {
                field = linkNode.getLeftField();
            } else {
                field = linkNode.getRightField();
            }

            // The cast to IDatabaseField relies on simpleKind fields being database fields.
            if(field.getFieldKind() == FieldKind.simpleKind) {
                ITable table = ((IDatabaseField)field).getTable();
                operandBuf.delete(0, operandBuf.length());
                this.nameBuilder.appendField(field, options, operandBuf);
                // A table found in both leftTables and rightTables is treated as left.
                if(this.leftTables.contains(table)) {
                    // With fullOuterUnsupported, a full outer join throws. A right outer join
                    // marks a left-side field, rendering it as a.x (+).
                    if(this.fullOuterUnsupported) {
                        JoinType joinType = node.getJoinType();
                        if(joinType == JoinType.fullOuter) {
                            throw new QueryEngineException(QueryEngineResources.getFactory(), "FullOuterJoinNotSupportedByOracle");
                        }

                        if(joinType == JoinType.rightOuter) {
                            operandBuf.append(" (+)");
                        }
                    }

                    fieldFlagToSet.leftSide = true;
                    // Required means the table is not on the optional side of an outer join inside
                    // the left operand; otherwise the field is flagged optional.
                    if(this.leftRequiredTables.contains(table)) {
                        fieldFlagToSet.leftRequired = true;
                    } else {
                        fieldFlagToSet.leftOptional = true;
                    }
                } else {
                    // Mirrors the left case: a left outer join marks a right-side field with "
                    // (+)", and a full outer join throws.
                    if(this.fullOuterUnsupported) {
                        JoinType joinType = node.getJoinType();
                        if(joinType == JoinType.fullOuter) {
                            throw new QueryEngineException(QueryEngineResources.getFactory(), "FullOuterJoinNotSupportedByOracle");
                        }

                        if(joinType == JoinType.leftOuter) {
                            operandBuf.append(" (+)");
                        }
                    }

                    // A simple field must belong to one of the two operand subtrees, or rendering
                    // fails with an unexpected-error exception.
                    if(!this.rightTables.contains(table)) {
                        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    }

                    fieldFlagToSet.rightSide = true;
                    if(this.rightRequiredTables.contains(table)) {
                        fieldFlagToSet.rightRequired = true;
                    } else {
                        fieldFlagToSet.rightOptional = true;
                    }
                }
            } else {
                // Expression fields set no flags, so they never cause appendComparison to add
                // markers.
                operandBuf.delete(0, operandBuf.length());
                operandBuf.append(this.openParen);
                operandBuf.append(((IExpressionField)field).getExpressionText());
                operandBuf.append(this.closeParen);
            }
        } else if(operandType == LinkOperandType.NODE) {
            LinkNode node2;
            if(isLeft) {
                node2 = (LinkNode)linkNode.getLeftNode();
            } else {
                node2 = (LinkNode)linkNode.getRightNode();
            }

            // Reads the text an earlier iteration stored on the child link.
            String nodeText = node2.getText();
            if(useUnqualifiedNames) {
                operandBuf.delete(0, operandBuf.length());
                operandBuf.append(this.openParen);
                operandBuf.append(nodeText);
                operandBuf.append(this.closeParen);
            } else {
                operandBuf.delete(0, operandBuf.length());
                operandBuf.append(nodeText);
            }
        } else if(operandType == LinkOperandType.VALUE) {
            CrystalValue value;
            if(isLeft) {
                value = linkNode.getLeftValue();
            } else {
                value = linkNode.getRightValue();
            }

            operandBuf.delete(0, operandBuf.length());
            // The value's own type selects how valueBuilder formats it.
            this.valueBuilder.appendValue(value.getValueType(), 0, value, false, false, true, options, operandBuf);
        } else {
            operandBuf.delete(0, operandBuf.length());
        }

    }

    /**
     * Writes left, operator and right into a cleared buffer. With wrapArithmetic, the multiply
     * token is placed beside the operator on the side its flags point to. Example: a leftOuter
     * join whose left operand comes from a left table sets leftFlags.leftSide and gives a.x*=b.y.
     * A rightOuter join whose right operand comes from the right side gives a.x=*b.y.
     */
    void appendComparison(IJoinNode node, LinkOperator operator, String left, String right, ExtendableOptions options, StringBuilder result) {
        JoinType joinType = node.getJoinType();
        result.delete(0, result.length());
        result.append(left);
        if(this.wrapArithmetic && (joinType == JoinType.leftOuter && this.leftFlags.leftSide || joinType == JoinType.rightOuter && this.leftFlags.rightSide)) {
            result.append(this.multiplyOperator);
        }

        // Only codes 4 to 128 reach here. Any other code would write left and right with no
        // operator between them.
        switch(operator.getCode()) {
            case 4:
                result.append(this.equalsOperator);
                break;

            case 8:
                result.append(this.notEqualsOperator);
                break;

            case 16:
                result.append(this.lessThanOperator);
                break;

            case 32:
                result.append(this.lessOrEqualOperator);
                break;

            case 64:
                result.append(this.greaterThanOperator);
                break;

            case 128:
                result.append(this.greaterOrEqualOperator);
                break;
        }
        if(this.wrapArithmetic && (joinType == JoinType.rightOuter && this.rightFlags.rightSide || joinType == JoinType.leftOuter && this.rightFlags.leftSide)) {
            result.append(this.multiplyOperator);
        }

        result.append(right);
    }

    /**
     * Appends only the first table from each side of the link, with its alias, to the matching
     * buffer; further tables on either side are not written.
     */
    void appendLinkTables(ILinkNode linkNode, StringBuilder leftTableBuf, StringBuilder rightTableBuf, ExtendableOptions options) throws QueryEngineException {
        ITable leftTable = linkNode.getFirstTable(SideOfNode.LEFT);
        this.nameBuilder.appendTableWithAlias(leftTable, options, leftTableBuf);
        ITable rightTable = linkNode.getFirstTable(SideOfNode.RIGHT);
        this.nameBuilder.appendTableWithAlias(rightTable, options, rightTableBuf);
    }
}
