/*
 * Turns a query model's join tree into SQL: writeSql writes a column list, and writeQueryText
 * writes the join conditions as one AND-joined text. For each join item, buildJoinPredicate first
 * records which columns belong to the left and right operands and which of them lie on sides kept
 * by nested joins. It then renders each condition term with appendOperand and combines the two
 * halves by operator. This classification lives in four shared sets and two JoinFlags, so the sets
 * are refilled for each item and the flags are reset per item and after each comparison.
 */
package com.dranetor.reports.queryengine.join;

import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.ColumnExpression;
import com.dranetor.reports.queryengine.ConditionNode;
import com.dranetor.reports.queryengine.BindFlags;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.JoinItem;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.dranetor.reports.queryengine.JoinType;
import com.dranetor.reports.queryengine.ExpressionKind;
import com.dranetor.reports.queryengine.LiteralItem;
import com.dranetor.reports.queryengine.QueryDefinition;
import com.dranetor.reports.queryengine.QueryElement;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryModel;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.SelectQuery;
import com.dranetor.reports.queryengine.SqlClauseOptions;
import com.dranetor.reports.queryengine.ValueSourceKind;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.sql.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SqlQueryBuilder implements SqlClauseWriter
{
    /**
     * Renders fields and expressions into a StringBuffer. Together with valueFormatter it must be
     * non-null, or the write methods throw.
     */
    protected ExpressionRenderer fieldFormatter;
    protected QueryDialect valueFormatter;
    protected String openParen;
    protected String closeParen;
    protected String andOp;
    protected String orOp;
    protected String equalsOp;
    protected String notEqualsOp;
    protected String lessOp;
    protected String lessEqOp;
    protected String greaterOp;
    protected String greaterEqOp;
    protected String plusOp;
    protected String minusOp;
    protected String timesOp;
    protected String divOp;
    protected String dotOp;
    /**
     * These join keywords stay empty in this class; OuterJoinSqlBuilder fills them with real
     * keywords.
     */
    protected String innerJoinKeyword;
    protected String leftOuterJoinKeyword;
    protected String rightOuterJoinKeyword;
    protected String fullOuterJoinKeyword;
    protected String unionJoinKeyword;
    protected String crossJoinKeyword;
    protected String listSeparator;
    /**
     * OuterJoinSqlBuilder compares this with MS_ESC to decide on the {oj} escape.
     */
    protected OuterJoinType joinMode;
    protected VerifyJoinTreeOption config;
    /**
     * oracleStyle adds Oracle (+) markers in appendOperand, outerJoinAware adds a * beside
     * comparison operators in appendComparison, and onlyCaseRows limits appendConditions to INNER
     * items. The constructor sets all three to false.
     */
    boolean oracleStyle;
    boolean outerJoinAware;
    boolean onlyCaseRows;
    /**
     * These hold every column reachable in the current item's left and right operands, and
     * buildJoinPredicate refills them for each item.
     */
    HashSet leftColumns;
    HashSet rightColumns;
    /**
     * These hold the operand columns that lie on sides kept by the operand's joins, as computed by
     * collectJoinColumns. appendOperand uses them to choose between the leftJoin and leftOnly
     * flags, and between rightJoin and rightOnly.
     */
    HashSet leftJoinColumns;
    HashSet rightJoinColumns;
    /**
     * These record, for each rendered operand, which operand's column set held its column.
     */
    JoinFlags leftFlags;
    JoinFlags rightFlags;
    public SqlQueryBuilder(ExpressionRenderer formatter, QueryDialect quoter, OuterJoinType mode, VerifyJoinTreeOption verifyOption, ExtendableOptions context)
    {
        this.leftFlags = new JoinFlags();
        this.rightFlags = new JoinFlags();
        this.leftColumns = new HashSet();
        this.rightColumns = new HashSet();
        this.leftJoinColumns = new HashSet();
        this.rightJoinColumns = new HashSet();
        this.fieldFormatter = formatter;
        this.valueFormatter = quoter;
        this.joinMode = mode;
        this.config = verifyOption;
        this.oracleStyle = false;
        this.outerJoinAware = false;
        this.onlyCaseRows = false;
        // All operators and separators are read from fields set by initSymbols. A subclass that
        // sets keywords in its own constructor runs after this and so overrides the blanks.
        this.initSymbols();
        this.resetFlags(context);
    }
    /**
     * This version writes a column list rather than join text. It uses the model's columns when
     * there is no join source, and otherwise the cloned root item's columns through formatColumns.
     */
    public void writeSql(QueryModel qc, QueryOptions options, ExtendableOptions context, Query sink)
            throws QueryEngineException
    {
        if (this.fieldFormatter == null || this.valueFormatter == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
        }
        QueryDefinition source = qc.getSource();
        if (source == null)
        {
            this.writeColumns(qc, context, sink);
        }
        else
        {
            JoinItem sourceCopy = null;
            try
            {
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
                String sql = this.formatColumns(sourceCopy, context);
                sink.write(sql);
            }
        }
    }
    /**
     * Gathers every item's join condition into one text and passes it to sink.writeQuery. When
     * there is no join source, nothing is written.
     */
    public void writeQueryText(QueryModel qc, QueryOptions options, ExtendableOptions context, Query sink)
            throws QueryEngineException
    {
        StringBuffer conditions = new StringBuffer();
        // Here a missing renderer throws UnexpectedQueryEngineError, whereas writeSql reports
        // UnknownQueryTarget.
        if (this.fieldFormatter == null || this.valueFormatter == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        QueryDefinition source = qc.getSource();
        if (source == null)
        {
            return;
        }
        JoinItem sourceCopy = null;
        try
        {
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
            this.appendConditions(sourceCopy, options, context, conditions);
            sink.writeQuery(conditions.toString());
        }
    }
    /**
     * This hook does nothing before writing.
     */
    public void prepareQuery(QueryModel qc, QueryOptions options)
    {
    }
    /**
     * Walks the items with firstItem and nextItem, renders each item's summary condition and joins
     * the results with andOp. Items with no summary are skipped, so buildJoinPredicate's null
     * check is never reached from here. For example, the texts a=b and c=d, with needsTableAlias
     * returning true, give (a=b) AND (c=d).
     */
    protected void appendConditions(JoinItem source, QueryOptions options, ExtendableOptions context, StringBuffer conditions)
            throws QueryEngineException
    {
        if (source == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        boolean prefix = this.needsTableAlias(options);
        JoinItem subtree = (JoinItem) source.firstItem();

        while (subtree != null)
        {
            // When onlyCaseRows is set, only INNER items contribute; otherwise every item does.
            if (!this.onlyCaseRows || subtree.getGroup() == JoinType.INNER)
            {
                ConditionNode whereCond = (ConditionNode) subtree.getSummary();
                if (whereCond != null)
                {
                    this.buildJoinPredicate(subtree, options, context);
                    String condition = whereCond.getText();
                    // The separator goes only between conditions, so a single condition has no
                    // leading AND.
                    if (conditions.length() > 0)
                    {
                        conditions.append(this.andOp);
                    }
                    if (prefix)
                    {
                        conditions.append(this.openParen);
                        conditions.append(condition);
                        conditions.append(this.closeParen);
                    }
                    else
                    {
                        conditions.append(condition);
                    }
                }
            }
            subtree = (JoinItem) source.nextItem();
        }
    }
    /**
     * Renders the columns from SelectQuery.collectColumns(qc, false) as a list joined by
     * listSeparator. An empty list writes an empty string.
     */
    protected void writeColumns(QueryModel qc, ExtendableOptions context, Query subSink)
            throws QueryEngineException
    {
        StringBuffer buffer = new StringBuffer();
        List fields =
                SelectQuery.collectColumns(qc, false);
        Iterator iterator = fields.iterator();
        while (iterator.hasNext())
        {
            FieldRef field = (FieldRef) iterator.next();
            if (buffer.length() > 0)
            {
                buffer.append(this.listSeparator);
            }
            this.fieldFormatter.formatField(field, context, buffer);
        }
        subSink.write(buffer.toString());
    }
    /**
     * Only AND and OR are padded with spaces, so a comparison renders as a=b and a boolean join as
     * x AND y.
     */
    protected void initSymbols()
    {
        this.openParen = "(";
        this.closeParen = ")";
        this.andOp = " AND ";
        this.orOp = " OR ";
        this.equalsOp = "=";
        this.notEqualsOp = "<>";
        this.lessOp = "<";
        this.lessEqOp = "<=";
        this.greaterOp = ">";
        this.greaterEqOp = ">=";
        this.plusOp = "+";
        this.minusOp = "-";
        this.timesOp = "*";
        this.divOp = "/";
        this.dotOp = ".";
        this.innerJoinKeyword = "";
        this.leftOuterJoinKeyword = "";
        this.rightOuterJoinKeyword = "";
        this.fullOuterJoinKeyword = "";
        this.unionJoinKeyword = "";
        this.crossJoinKeyword = "";
        this.listSeparator = ", ";
    }
    /**
     * Clears all six flags on both JoinFlags, so that the classification from an earlier term or
     * item does not carry into the next comparison.
     */
    protected void resetFlags(ExtendableOptions context)
    {
        this.leftFlags.left = false;
        this.leftFlags.right = false;
        this.leftFlags.leftJoin = false;
        this.leftFlags.rightJoin = false;
        this.leftFlags.leftOnly = false;
        this.leftFlags.rightOnly = false;
        this.rightFlags.left = false;
        this.rightFlags.right = false;
        this.rightFlags.leftJoin = false;
        this.rightFlags.rightJoin = false;
        this.rightFlags.leftOnly = false;
        this.rightFlags.rightOnly = false;
    }
    /**
     * Lists the item's columns through firstColumn and nextColumn, separated by listSeparator. An
     * item with no columns yields an empty string.
     */
    protected String formatColumns(JoinItem entryNode, ExtendableOptions context) throws QueryEngineException
    {
        StringBuffer buffer = new StringBuffer();
        FieldRef entry = entryNode.firstColumn();
        while (entry != null)
        {
            if (buffer.length() > 0)
            {
                buffer.append(this.listSeparator);
            }
            this.fieldFormatter.formatField(entry, context, buffer);
            entry = entryNode.nextColumn();
        }
        return buffer.toString();
    }
    /**
     * Returns true unless the clause options have overrideWhere set to false and a non-empty
     * wherePrefix or whereSuffix. For example, null options or null hints give true, overrideWhere
     * false with wherePrefix "x" gives false, and overrideWhere false with both strings empty
     * gives true. Callers use the result to decide whether to parenthesize condition and subquery
     * text.
     */
    protected boolean needsTableAlias(QueryOptions options)
    {
        boolean nonSimple = true;
        if (options != null)
        {
            SqlClauseOptions hints = options.getClauseOptions();
            if (hints != null && hints.overrideWhere == false)
            {
                if (hints.wherePrefix != null && hints.wherePrefix.length() > 0)
                {
                    nonSimple = false;
                }
                if (nonSimple && hints.whereSuffix != null && hints.whereSuffix.length() > 0)
                {
                    nonSimple = false;
                }
            }
        }
        return nonSimple;
    }
    /**
     * Renders each condition term of the item's summary node into SQL and stores it on that term
     * with setText. The operand sets are rebuilt first because appendOperand classifies every
     * column against them.
     */
    protected void buildJoinPredicate(JoinItem source, QueryOptions options, ExtendableOptions context) throws QueryEngineException
    {
        StringBuffer sqlText = new StringBuffer();
        StringBuffer leftBuffer = new StringBuffer();
        StringBuffer rightBuffer = new StringBuffer();
        JoinOperandType leftKind = source.getSortField();
        JoinOperandType rightKind = source.getSortKey();
        ConditionNode joinConditions =
                (ConditionNode) source.getSummary();
        // An item without a summary condition cannot be rendered.
        if (joinConditions == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        else
        {
            // The sets and flags are shared fields, so the previous item's contents are cleared
            // before this item's operands are collected.
            this.leftColumns.clear();
            this.leftJoinColumns.clear();
            this.rightColumns.clear();
            this.rightJoinColumns.clear();
            this.resetFlags(context);
            // A table operand adds its single field to both sets. A subtree adds all its columns
            // to the operand set but only the columns of kept sides to the join set. joinNull adds
            // nothing.
            if (leftKind == JoinOperandType.table)
            {
                FieldRef leftField = source.getSort();
                this.leftColumns.add(leftField);
                this.leftJoinColumns.add(leftField);
            }
            else if (leftKind == JoinOperandType.joinSubtree)
            {
                JoinItem leftJoin = (JoinItem) source.getParent();
                this.collectOperandColumns(leftJoin, context, this.leftColumns);
                this.collectJoinColumns(leftJoin, context, this.leftJoinColumns);
            }
            if (rightKind == JoinOperandType.table)
            {
                FieldRef rightField = source.getFilter();
                this.rightColumns.add(rightField);
                this.rightJoinColumns.add(rightField);
            }
            else if (rightKind == JoinOperandType.joinSubtree)
            {
                JoinItem rightJoin = (JoinItem) source.getNext();
                this.collectOperandColumns(rightJoin, context, this.rightColumns);
                this.collectJoinColumns(rightJoin, context, this.rightJoinColumns);
            }
            source.getGroup();
            // Within each term, sqlText holds the left operand's text, leftBuffer holds the right
            // operand's text, and rightBuffer holds the combined result.
            for (ConditionNode terms = (ConditionNode) joinConditions.firstCondition();
                 terms != null;
                 terms = (ConditionNode) joinConditions.nextCondition())
            {
                this.appendOperand(true, source, terms, this.leftFlags, options, context, sqlText);
                this.appendOperand(false, source, terms, this.rightFlags, options, context, leftBuffer);
                // If one side rendered empty, for example because its source kind is none of
                // EXPRESSION, QUERY or VALUE, the term is just the other side's text.
                if (sqlText.length() == 0)
                {
                    rightBuffer.append(leftBuffer.toString());
                }
                else
                {
                    if (leftBuffer.length() == 0)
                    {
                        rightBuffer.append(sqlText.toString());
                    }
                    else
                    {
                        BindFlags operator = terms.getOperator();
                        // The operator values are 1 for AND, 2 for OR, 4 to 128 for comparisons,
                        // 256 for +, 512 for -, 1024 for * and 2048 for /. Any other value leaves
                        // rightBuffer empty, so the term's text becomes empty.
                        switch (operator.getValue())
                        {
                            case 1:
                                rightBuffer.append(sqlText);
                                rightBuffer.append(this.andOp);
                                rightBuffer.append(leftBuffer);
                                break;
                            case 2:
                                rightBuffer.append(sqlText);
                                rightBuffer.append(this.orOp);
                                rightBuffer.append(leftBuffer);
                                break;
                            case 4:
                            case 8:
                            case 16:
                            case 32:
                            case 64:
                            case 128:
                                this.appendComparison(source, operator, sqlText.toString(), leftBuffer.toString(), context, rightBuffer);
                                // Flags are cleared only after a comparison. AND, OR and
                                // arithmetic terms leave their operands' flags set, and
                                // appendComparison reads them at the next comparison.
                                this.resetFlags(context);
                                break;
                            case 256:
                                rightBuffer.append(sqlText);
                                rightBuffer.append(this.plusOp);
                                rightBuffer.append(leftBuffer);
                                break;
                            case 512:
                                rightBuffer.append(sqlText);
                                rightBuffer.append(this.minusOp);
                                rightBuffer.append(leftBuffer);
                                break;
                            case 1024:
                                rightBuffer.append(sqlText);
                                rightBuffer.append(this.timesOp);
                                rightBuffer.append(leftBuffer);
                                break;
                            case 2048:
                                rightBuffer.append(sqlText);
                                rightBuffer.append(this.divOp);
                                rightBuffer.append(leftBuffer);
                                break;
                        }
                    }
                }
                terms.setText(rightBuffer.toString());
                // rightBuffer is emptied for the next term, while appendOperand clears sqlText and
                // leftBuffer itself before writing.
                rightBuffer.delete(0, rightBuffer.length());
            }
        }
    }
    /**
     * Adds every field on both sides of the condition node to columns. A null element adds
     * nothing, and any non-null element is cast to ConditionNode.
     */
    protected void collectConditionColumns(QueryElement element, ExtendableOptions context, HashSet columns) throws QueryEngineException
    {
        if (element == null)
        {
            return;
        }
        for (FieldRef field = ((ConditionNode) element).getFirstChild(SideOfNode.bothSides);
             field != null;
             field = ((ConditionNode) element).getNextChild(SideOfNode.bothSides))
        {
            columns.add(field);
        }
    }
    /**
     * Recursively adds every table field of an item: first the left side's getSort field or its
     * parent subtree, then the right side's getFilter field or its next subtree. Sides of kind
     * joinNull add nothing, and the set keeps a repeated field only once.
     */
    protected void collectOperandColumns(QueryDefinition source, ExtendableOptions context, HashSet operandColumns) throws QueryEngineException
    {
        JoinOperandType kind = source.getSortField();
        if (kind == JoinOperandType.table)
        {
            FieldRef field = source.getSort();
            operandColumns.add(field);
        }
        else if (kind == JoinOperandType.joinSubtree)
        {
            JoinItem subtree = (JoinItem) source.getParent();
            this.collectOperandColumns(subtree, context, operandColumns);
        }
        kind = source.getSortKey();
        if (kind == JoinOperandType.table)
        {
            FieldRef field = source.getFilter();
            operandColumns.add(field);
        }
        else if (kind == JoinOperandType.joinSubtree)
        {
            JoinItem subtree = (JoinItem) source.getNext();
            this.collectOperandColumns(subtree, context, operandColumns);
        }
    }
    /**
     * Recursively collects the fields on the sides each nested join keeps. INNER and SELF keep
     * both sides, LEFT_OUTER keeps only the left, RIGHT_OUTER keeps only the right, and FULL_OUTER
     * or any other type keeps none. For example, (a LEFT_OUTER b) INNER c gives {a, c}: the inner
     * item keeps both of its sides, and the left subtree contributes only a.
     */
    protected void collectJoinColumns(QueryDefinition source, ExtendableOptions context, HashSet joinColumns) throws QueryEngineException
    {
        JoinOperandType leftKind = source.getSortField();
        JoinOperandType rightKind = source.getSortKey();
        // Each side is gathered into its own set so that the join type can decide which sides to
        // keep.
        HashSet leftSide = new HashSet();
        HashSet rightSide = new HashSet();
        if (leftKind == JoinOperandType.table)
        {
            leftSide.add(source.getSort());
        }
        else if (leftKind == JoinOperandType.joinSubtree)
        {
            JoinItem leftJoin = (JoinItem) source.getParent();
            this.collectJoinColumns(leftJoin, context, leftSide);
        }
        if (rightKind == JoinOperandType.table)
        {
            rightSide.add(source.getFilter());
        }
        else if (rightKind == JoinOperandType.joinSubtree)
        {
            JoinItem rightJoin = (JoinItem) source.getNext();
            this.collectJoinColumns(rightJoin, context, rightSide);
        }
        JoinType joinKind = source.getGroup();
        if (joinKind == JoinType.INNER || joinKind == JoinType.SELF || joinKind == JoinType.LEFT_OUTER)
        {
            Iterator leftColumns = leftSide.iterator();
            while (leftColumns.hasNext())
            {
                joinColumns.add(leftColumns.next());
            }
        }
        if (joinKind == JoinType.INNER || joinKind == JoinType.SELF || joinKind == JoinType.RIGHT_OUTER)
        {
            Iterator rightColumns = rightSide.iterator();
            while (rightColumns.hasNext())
            {
                joinColumns.add(rightColumns.next());
            }
        }
    }
    /**
     * Replaces sqlText with one side of a condition term and records in joinFlags which operand
     * the column came from. The left side reads getLeftSourceKind, getLeftExpression,
     * getLeftOperand and getStartValue; the right side reads getCriteria, getGroupKey,
     * getRightOperand and getEndValue.
     */
    protected void appendOperand(boolean isLeft, QueryDefinition source, QueryElement entry, JoinFlags joinFlags, QueryOptions options, ExtendableOptions context, StringBuffer sqlText) throws QueryEngineException
    {
        boolean prefix = this.needsTableAlias(options);
        ColumnDefinition tree = null;
        ConditionNode sqlNode = null;
        FieldRef field = null;
        ValueSourceKind vsk;
        if (isLeft)
        {
            vsk = entry.getLeftSourceKind();
        }
        else
        {
            vsk = entry.getCriteria();
        }
        if (vsk == ValueSourceKind.EXPRESSION)
        {

            if (isLeft)
            {
                tree = entry.getLeftExpression();
            }
            else
            {
                tree = entry.getGroupKey();
            }
            // A field in leftColumns counts as left even if rightColumns also holds it, and a
            // field in neither set throws UnexpectedQueryEngineError.
            if (tree.getKind() == ExpressionKind.COLUMN)
            {
                ColumnExpression node = (ColumnExpression) tree;
                field = node.getFieldRef();
                sqlText.delete(0, sqlText.length());
                this.fieldFormatter.formatExpression(tree, context, sqlText);
                if (this.leftColumns.contains(field))
                {
                    // With oracleStyle, a full outer join throws, and the column on the optional
                    // side gets " (+)". That is the left-operand column for RIGHT_OUTER and the
                    // right-operand column for LEFT_OUTER, so a LEFT_OUTER b with a.id=b.id
                    // renders as a.id=b.id (+).
                    if (this.oracleStyle)
                    {
                        JoinType joinType = source.getGroup();
                        if (joinType == JoinType.FULL_OUTER)
                        {
                            throw new QueryEngineException(QueryEngineResources.getFactory(), "FullOuterJoinNotSupportedByOracle");
                        }
                        // Oracle marks the optional side of an outer join with (+)
                        if (joinType == JoinType.RIGHT_OUTER)
                        {
                            sqlText.append(" (+)");
                        }
                    }
                    joinFlags.left = true;
                    // leftJoin marks a column that is also in the left join set, and leftOnly
                    // marks one that is not.
                    if (this.leftJoinColumns.contains(field))
                    {
                        joinFlags.leftJoin = true;
                    }
                    else
                    {
                        joinFlags.leftOnly = true;
                    }
                }
                else
                {
                    // Any field not in leftColumns reaches this branch, and the Oracle marker is
                    // appended before the rightColumns membership is checked.
                    if (this.oracleStyle)
                    {
                        JoinType joinType = source.getGroup();
                        if (joinType == JoinType.FULL_OUTER)
                        {
                            throw new QueryEngineException(QueryEngineResources.getFactory(), "FullOuterJoinNotSupportedByOracle");
                        }
                        if (joinType == JoinType.LEFT_OUTER)
                        {
                            sqlText.append(" (+)");
                        }
                    }
                    if (this.rightColumns.contains(field))
                    {
                        joinFlags.right = true;
                        if (this.rightJoinColumns.contains(field))
                        {
                            joinFlags.rightJoin = true;
                        }
                        else
                        {
                            joinFlags.rightOnly = true;
                        }
                    }
                    else
                    {
                        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    }
                }
            }
            else
            {
                // A non-column expression is cast to LiteralItem and its text is wrapped in
                // parentheses, so x+1 becomes (x+1).
                sqlText.delete(0, sqlText.length());
                sqlText.append(this.openParen);
                sqlText.append(((LiteralItem) tree).getText());
                sqlText.append(this.closeParen);
            }
        }
        else
        {
            // A subquery operand uses the text already stored on its condition node, in
            // parentheses when needsTableAlias returns true.
            if (vsk == ValueSourceKind.QUERY)
            {

                if (isLeft)
                {
                    sqlNode = (ConditionNode) entry.getLeftOperand();
                }
                else
                {
                    sqlNode = (ConditionNode) entry.getRightOperand();
                }
                String sqlValue = sqlNode.getText();
                if (prefix)
                {
                    sqlText.delete(0, sqlText.length());
                    sqlText.append(this.openParen);
                    sqlText.append(sqlValue);
                    sqlText.append(this.closeParen);
                }
                else
                {
                    sqlText.delete(0, sqlText.length());
                    sqlText.append(sqlValue);
                }
            }
            else
            {
                if (vsk == ValueSourceKind.VALUE)
                {

                    com.dranetor.reports.common.value.Value value;
                    if (isLeft)
                    {
                        value = entry.getStartValue();
                    }
                    else
                    {
                        value = entry.getEndValue();
                    }
                    sqlText.delete(0, sqlText.length());
                    // The value is rendered by the dialect using the value's own type.
                    this.valueFormatter.formatValue(value.getValueType(), 0, value, false, false, true, context, sqlText);
                }
                else
                {
                    // Any other source kind leaves sqlText empty, and buildJoinPredicate then uses
                    // only the other side.
                    sqlText.delete(0, sqlText.length());
                }
            }
        }
    }
    /**
     * Replaces sqlText with leftText, the comparison operator and rightText. With outerJoinAware,
     * a * is placed next to whichever text's column comes from the kept operand: the left operand
     * for LEFT_OUTER, the right operand for RIGHT_OUTER. For example, a LEFT_OUTER comparison of
     * a.id from the left operand with b.id gives a.id*=b.id, and the same columns under
     * RIGHT_OUTER give a.id=*b.id.
     */
    void appendComparison(QueryDefinition source, BindFlags operator, String leftText, String rightText, ExtendableOptions context, StringBuffer sqlText)
    {
        JoinType joinKind = source.getGroup();
        sqlText.delete(0, sqlText.length());
        sqlText.append(leftText);
        if (this.outerJoinAware && (joinKind == JoinType.LEFT_OUTER && this.leftFlags.left || joinKind == JoinType.RIGHT_OUTER && this.leftFlags.right))
        {
            sqlText.append(this.timesOp);
        }
        // Only the values 4 to 128 are mapped, and these are the only values buildJoinPredicate
        // passes in.
        switch (operator.getValue())
        {
            case 4:
                sqlText.append(this.equalsOp);
                break;
            case 8:
                sqlText.append(this.notEqualsOp);
                break;
            case 16:
                sqlText.append(this.lessOp);
                break;
            case 32:
                sqlText.append(this.lessEqOp);
                break;
            case 64:
                sqlText.append(this.greaterOp);
                break;
            case 128:
                sqlText.append(this.greaterEqOp);
                break;
        }
        if (this.outerJoinAware && (joinKind == JoinType.RIGHT_OUTER && this.rightFlags.right || joinKind == JoinType.LEFT_OUTER && this.rightFlags.left))
        {
            sqlText.append(this.timesOp);
        }
        sqlText.append(rightText);
    }
    /**
     * Appends the first fromSide child field to sqlLeft and the first toSide child field to
     * sqlRight, after whatever each buffer already holds.
     */
    void appendSideColumns(QueryElement entry, StringBuffer sqlLeft, StringBuffer sqlRight, ExtendableOptions context) throws QueryEngineException
    {
        FieldRef leftColumn = entry.getFirstChild(SideOfNode.fromSide);
        this.fieldFormatter.formatField(leftColumn, context, sqlLeft);
        FieldRef rightColumn = entry.getFirstChild(SideOfNode.toSide);
        this.fieldFormatter.formatField(rightColumn, context, sqlRight);
    }
    /**
     * These are per-operand markers set by appendOperand. left and right tell which operand's
     * column set held the column, and the join and only flags tell whether it was also in the
     * matching join set. appendComparison reads left and right.
     */
    protected class JoinFlags
    {
        boolean left;
        boolean right;
        boolean leftJoin;
        boolean rightJoin;
        boolean leftOnly;
        boolean rightOnly;
    }
}
