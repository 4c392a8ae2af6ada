/*
 * Turns a query's join tree into SQL text. The FROM clause lists every table in the tree, or the
 * required tables when there is no tree. The WHERE clause gets one condition per join, joined with
 * AND. For each join, buildLinkConditions first records which tables sit on each side. It then
 * walks the join's link nodes, builds left and right operands with buildLinkOperand, combines them
 * by operator and stores each link's text on the link. The four table sets and the two FieldFlags
 * objects are instance state that is overwritten for every join, so calls on one instance must not
 * overlap.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.JoinNode;
import com.torvevia.reports.jdbinterface.querydefinition.LinkNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.torvevia.reports.jdbinterface.querydefinition.SQLModifications;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class JoinBuilder implements IJoinBuilder
{
    protected com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder nameBuilder;

    protected IValueBuilder valueBuilder;

    protected String openParen;

    protected String closeParen;

    protected String andOperator;

    protected String orOperator;

    protected String equalsOperator;

    protected String notEqualsOperator;

    protected String lessThanOperator;

    protected String lessThanOrEqualOperator;

    protected String greaterThanOperator;

    protected String greaterThanOrEqualOperator;

    protected String plusOperator;

    protected String minusOperator;

    protected String multiplyOperator;

    protected String divideOperator;

    protected String dotOperator;

    protected String emptyText1;

    protected String emptyText2;

    protected String emptyText3;

    protected String emptyText4;

    protected String emptyText5;

    protected String emptyText6;

    protected String listSeparator;

    protected OuterJoinEscSeqType outerJoinEscSeqType;

    protected VerifyJoinTreeOptionType verifyJoinTreeOption;

    /**
     * When true, buildLinkOperand appends " (+)" to the field on the side an outer join may leave
     * missing and rejects full outer joins. The constructor sets it false.
     */
    boolean oracleOuterJoinSyntax;

    /**
     * When true, appendComparison puts * next to the comparison operator on the preserved side, as
     * in A.x*=B.x. The constructor sets it false.
     */
    boolean outerJoinStarSyntax;

    /**
     * When true, buildJoinConditions skips every join that is not an inner join, so only
     * inner-join links reach the WHERE clause.
     */
    boolean innerJoinsOnly;

    /**
     * Every leaf table on the current join's from side, whatever the join types inside it. It is
     * refilled for each join and decides which side a link field belongs to.
     */
    HashSet<TableInfo> fromTables = new HashSet<TableInfo>();

    HashSet<TableInfo> toTables = new HashSet<TableInfo>();

    /**
     * The from-side tables whose rows the from subtree keeps, as computed by collectJoinedTables.
     * A field whose table is in fromTables but not here counts as fromOwnTable.
     */
    HashSet<TableInfo> fromSubtreeTables = new HashSet<TableInfo>();

    HashSet<TableInfo> toSubtreeTables = new HashSet<TableInfo>();

    /**
     * Holds flags for left operands, while toFlags holds them for right operands. Flags accumulate
     * across operands until a comparison is appended, and then they are cleared.
     */
    FieldFlags fromFlags = new FieldFlags();

    FieldFlags toFlags = new FieldFlags();

    /**
     * Operator strings and cleared flags are set here, so the instance can build clauses straight
     * away. The three syntax flags start false.
     */
    public JoinBuilder(
        INameBuilder nameBuilder, IValueBuilder valueBuilder,
        OuterJoinEscSeqType defaultOuterJoinEscSeqType,
        VerifyJoinTreeOptionType defaultVerifyJoinTreeOption, ExtendableOptions extendedOptions)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        this.outerJoinEscSeqType = defaultOuterJoinEscSeqType;
        this.verifyJoinTreeOption = defaultVerifyJoinTreeOption;
        this.oracleOuterJoinSyntax = false;
        this.outerJoinStarSyntax = false;
        this.innerJoinsOnly = false;

        initOperatorStrings();
        resetFieldFlags(extendedOptions);
    }

    /**
     * Both builders are checked first because all name and value text goes through them. A
     * definition that does not expose joins, or whose join tree is null, falls back to the table
     * list from GetRequiredTables.
     */
    public void buildFromClause(
        IQueryDefinition queryDef, QueryOptions queryOptions, ExtendableOptions extendedOptions,
        Query query)
        throws QueryBuilderException
    {
        if ((this.nameBuilder == null) || (this.valueBuilder == null))
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnknownQueryTarget");
        }
        JoinNode rootJoin = null;
        if (queryDef instanceof IQueryJoins)
        {
            IQueryJoins queryJoins = (IQueryJoins)queryDef;
            rootJoin = queryJoins.GetJoins();
        }
        if (rootJoin == null)
        {
            buildFromTablesClause(queryDef, extendedOptions, query);
            return;
        }
        JoinNode modifiableJoins = null;
        try
        {
            // The walk runs over a clone rather than over the tree held by the query definition. A
            // clone failure and a null clone end with the same generic error.
            modifiableJoins = (JoinNode)rootJoin.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        if (modifiableJoins == null)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        query.setFromClause(buildTableList(modifiableJoins, extendedOptions));
    }

    /**
     * Writes only the link conditions of the join tree. With no join tree it returns without
     * calling setWhereClause, so any earlier WHERE text on the Query stays. Unlike
     * buildFromClause, it has no fallback for a null queryJoins.
     */
    public void buildWhereClause(
        IQueryJoins queryJoins, QueryOptions queryOptions, ExtendableOptions extendedOptions,
        Query query)
        throws QueryBuilderException
    {
        StringBuffer rawWhereClause = new StringBuffer();
        if ((this.nameBuilder == null) || (this.valueBuilder == null))
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        JoinNode rootJoin = queryJoins.GetJoins();
        if (rootJoin == null)
        {
            return;
        }
        JoinNode modifiableJoins = null;
        try
        {
            modifiableJoins = (JoinNode)rootJoin.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        if (modifiableJoins == null)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        buildJoinConditions(modifiableJoins, queryOptions, extendedOptions, rawWhereClause);
        query.setWhereClause(rawWhereClause.toString());
    }

    public void verifyJoinTree(IQueryJoins queryJoins, QueryOptions queryOptions)
    {
    }

    /**
     * Appends one condition per join, in the order getFirstJoin and getNextJoin on the root yield
     * them, separated by andOperator. Joins without links add nothing. Each condition is
     * parenthesised unless isDefaultWhereAllowed returns false, so two joins give (A.x=B.x) AND
     * (B.y=C.y).
     */
    protected void buildJoinConditions(
        JoinNode rootJoin, QueryOptions queryOptions, ExtendableOptions extendedOptions,
        StringBuffer rawWhereClause)
        throws QueryBuilderException
    {
        if (rootJoin == null)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        boolean addParens = isDefaultWhereAllowed(queryOptions);
        try
        {
            JoinNode currentJoin = rootJoin.getFirstJoin();
            while (currentJoin != null)
            {
                if ((this.innerJoinsOnly) && (currentJoin.getJoinType() != JoinType.innerJoin))
                {
                    // A skipped join must still advance the iterator, or the loop would revisit
                    // the same join forever.
                    currentJoin = rootJoin.getNextJoin();
                }
                else
                {
                    LinkNode rootLink = currentJoin.getLinks();
                    if (rootLink != null)
                    {
                        // The result read next from the root link is only the finished condition
                        // because buildLinkConditions stores each link's text on that link.
                        buildLinkConditions(currentJoin, queryOptions, extendedOptions);
                        String link_condition = rootLink.getResult();
                        if (rawWhereClause.length() > 0)
                        {
                            rawWhereClause.append(this.andOperator);
                        }
                        if (addParens)
                        {
                            rawWhereClause.append(this.openParen);
                            rawWhereClause.append(link_condition);
                            rawWhereClause.append(this.closeParen);
                        }
                        else rawWhereClause.append(link_condition);
                    }
                    currentJoin = rootJoin.getNextJoin();
                }
            }
        }
        catch (DBException e)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
    }

    /**
     * Lists the required tables, separated by listSeparator, with each name built by the name
     * builder. No tables leaves the FROM clause empty.
     */
    protected void buildFromTablesClause(
        IQueryDefinition queryDef, ExtendableOptions extendedOptions, Query query)
    {
        StringBuffer fromBuffer = new StringBuffer();
        for (TableInfo ti : queryDef.GetRequiredTables())
        {
            if (fromBuffer.length() > 0)
                fromBuffer.append(this.listSeparator);
            nameBuilder.buildFullTableName(ti, extendedOptions, fromBuffer);
        }
        query.setFromClause(fromBuffer.toString());
    }

    /**
     * The constructor calls this, so a subclass override sets its spellings before any clause is
     * built. Per Java rules, that override runs before the subclass's own field initializers.
     */
    protected void initOperatorStrings()
    {
        this.openParen = "(";
        this.closeParen = ")";
        this.andOperator = " AND ";
        this.orOperator = " OR ";
        this.equalsOperator = "=";
        this.notEqualsOperator = "<>";
        this.lessThanOperator = "<";
        this.lessThanOrEqualOperator = "<=";
        this.greaterThanOperator = ">";
        this.greaterThanOrEqualOperator = ">=";
        this.plusOperator = "+";
        this.minusOperator = "-";
        this.multiplyOperator = "*";
        this.divideOperator = "/";
        this.dotOperator = ".";
        this.emptyText1 = "";
        this.emptyText2 = "";
        this.emptyText3 = "";
        this.emptyText4 = "";
        this.emptyText5 = "";
        this.emptyText6 = "";
        this.listSeparator = ", ";
    }

    /**
     * Clears all twelve flags; extendedOptions is not read. It is called at construction, before
     * each join's links and after each comparison, so every comparison starts from clean flags.
     */
    protected void resetFieldFlags(ExtendableOptions extendedOptions)
    {
        this.fromFlags.fromMatched = false;
        this.fromFlags.toMatched = false;
        this.fromFlags.fromInSubtree = false;
        this.fromFlags.toInSubtree = false;
        this.fromFlags.fromOwnTable = false;
        this.fromFlags.toOwnTable = false;
        this.toFlags.fromMatched = false;
        this.toFlags.toMatched = false;
        this.toFlags.fromInSubtree = false;
        this.toFlags.toInSubtree = false;
        this.toFlags.fromOwnTable = false;
        this.toFlags.toOwnTable = false;
    }

    /**
     * Lists every table the tree's table iterator yields, in that order, separated by
     * listSeparator. Join types and links do not change the FROM text here.
     */
    protected String buildTableList(JoinNode rootJoin, ExtendableOptions extendedOptions)
        throws QueryBuilderException
    {
        StringBuffer fromBuffer = new StringBuffer();
        try
        {
            TableInfo ti = rootJoin.getFirstTable();
            while (ti != null)
            {
                if (fromBuffer.length() > 0)
                    fromBuffer.append(this.listSeparator);
                this.nameBuilder.buildFullTableName(ti, extendedOptions, fromBuffer);
                ti = rootJoin.getNextTable();
            }
        }
        catch (DBException e)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
        return fromBuffer.toString();
    }

    /**
     * The result decides whether conditions get parentheses. It is true unless SQL modifications
     * exist, overrideWhere is false and a non-empty prefix or suffix is set. For example,
     * wherePrefix "X" with overrideWhere false gives false, while the same prefix with
     * overrideWhere true gives true.
     */
    protected boolean isDefaultWhereAllowed(QueryOptions queryOptions)
    {
        boolean addParens = true;
        if (queryOptions != null)
        {
            SQLModifications sqlModifications = queryOptions.sqlModifications;
            if (sqlModifications != null)
            {
                boolean overrideWhere = sqlModifications.overrideWhere;
                if (!overrideWhere)
                {
                    String wherePrefix = sqlModifications.wherePrefix;
                    String whereSuffix = sqlModifications.whereSuffix;
                    if (((wherePrefix != null) && (wherePrefix.length() > 0))
                        || ((whereSuffix != null) && (whereSuffix.length() > 0)))
                    {
                        addParens = false;
                    }
                }
            }
        }
        return addParens;
    }

    /**
     * Prepares the side sets and flags for one join, then turns every link of that join into text
     * and stores it with setResult. Each link combines its left and right operand with its
     * operator. A subtree operand reads the text stored on its sublink, so that sublink must
     * already have been processed in this pass.
     */
    protected void buildLinkConditions(
        JoinNode currentJoin, QueryOptions queryOptions, ExtendableOptions extendedOptions)
        throws QueryBuilderException
    {
        StringBuffer leftLinkOperand = new StringBuffer();
        StringBuffer rightLinkOperand = new StringBuffer();
        StringBuffer linkOperand = new StringBuffer();
        JoinOperandType fromJoinOperandType = currentJoin.getFromOperandType();
        JoinOperandType toJoinOperandType = currentJoin.getToOperandType();
        LinkNode rootLink = currentJoin.getLinks();
        if (rootLink == null)
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        // These sets still hold the previous join's tables, so they must be emptied before
        // refilling.
        this.fromTables.clear();
        this.toTables.clear();
        this.fromSubtreeTables.clear();
        this.toSubtreeTables.clear();

        resetFieldFlags(extendedOptions);

        // A table operand goes into both sets. A subtree adds all its leaf tables to the plain set
        // but only the kept tables to the subtree set.
        if (fromJoinOperandType == JoinOperandType.table)
        {
            TableInfo ti = currentJoin.getFromTable();
            this.fromTables.add(ti);
            this.fromSubtreeTables.add(ti);
        }
        else if (fromJoinOperandType == JoinOperandType.joinSubtree)
        {
            JoinNode rootSubjoin = currentJoin.getFromSubtree();
            collectJoinTables(rootSubjoin, extendedOptions, this.fromTables);
            collectJoinedTables(rootSubjoin, extendedOptions, this.fromSubtreeTables);
        }
        if (toJoinOperandType == JoinOperandType.table)
        {
            TableInfo ti = currentJoin.getToTable();
            this.toTables.add(ti);
            this.toSubtreeTables.add(ti);
        }
        else if (toJoinOperandType == JoinOperandType.joinSubtree)
        {
            JoinNode rootSubjoin = currentJoin.getToSubtree();
            collectJoinTables(rootSubjoin, extendedOptions, this.toTables);
            collectJoinedTables(rootSubjoin, extendedOptions, this.toSubtreeTables);
        }
        try
        {
            LinkNode currentLink = rootLink.getFirstLink();
            while (currentLink != null)
            {
                buildLinkOperand(true, currentJoin, currentLink, this.fromFlags, queryOptions,
                    extendedOptions, leftLinkOperand);
                buildLinkOperand(false, currentJoin, currentLink, this.toFlags, queryOptions,
                    extendedOptions, rightLinkOperand);
                // When one operand is empty, the other stands alone without an operator, so an
                // unknown operand type beside T.a gives T.a. Two empty operands give an empty
                // result.
                if (leftLinkOperand.length() == 0)
                {
                    linkOperand.append(rightLinkOperand.toString());
                }
                else if (rightLinkOperand.length() == 0)
                {
                    linkOperand.append(leftLinkOperand.toString());
                }
                else
                {
                    LinkOperator linkOperator = currentLink.getLinkOperator();
                    // Operator codes map by value: 1 is AND, 2 is OR, 4 to 128 are the six
                    // comparisons, and 256 to 2048 are plus, minus, multiply and divide. Any other
                    // code leaves the link text empty.
                    switch (linkOperator.value())
                    {
                        case 1:
                            linkOperand.append(leftLinkOperand);
                            linkOperand.append(this.andOperator);
                            linkOperand.append(rightLinkOperand);
                            break;
                        case 2:
                            linkOperand.append(leftLinkOperand);
                            linkOperand.append(this.orOperator);
                            linkOperand.append(rightLinkOperand);
                            break;
                        case 4:
                        case 8:
                        case 16:
                        case 32:
                        case 64:
                        case 128:
                            String leftOperand_s = leftLinkOperand.toString();
                            String rightOperand_s = rightLinkOperand.toString();
                            appendComparison(currentJoin, linkOperator, leftOperand_s, rightOperand_s,
                                extendedOptions, linkOperand);
                            // Clearing here means the star markers of the next comparison depend
                            // only on operands built after this one.
                            resetFieldFlags(extendedOptions);
                            break;
                        case 256:
                            linkOperand.append(leftLinkOperand);
                            linkOperand.append(this.plusOperator);
                            linkOperand.append(rightLinkOperand);
                            break;
                        case 512:
                            linkOperand.append(leftLinkOperand);
                            linkOperand.append(this.minusOperator);
                            linkOperand.append(rightLinkOperand);
                            break;
                        case 1024:
                            linkOperand.append(leftLinkOperand);
                            linkOperand.append(this.multiplyOperator);
                            linkOperand.append(rightLinkOperand);
                            break;
                        case 2048:
                            linkOperand.append(leftLinkOperand);
                            linkOperand.append(this.divideOperator);
                            linkOperand.append(rightLinkOperand);
                    }
                }
                currentLink.setResult(linkOperand.toString());
                // linkOperand is reused for every link, so it must be emptied once its text is
                // stored.
                linkOperand.delete(0, linkOperand.length());
                currentLink = rootLink.getNextLink();
            }
        }
        catch (DBException e)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
    }

    /**
     * Adds every table the link reports on both sides. A null link adds nothing, and a DBException
     * becomes the generic builder error.
     */
    protected void collectLinkTables(LinkNode rootLink, ExtendableOptions extendedOptions,
        HashSet<TableInfo> tableSet)
        throws QueryBuilderException
    {
        if (rootLink == null)
            return;
        try
        {
            TableInfo ti = rootLink.getFirstTable(SideOfNode.bothSides);
            while (ti != null)
            {
                tableSet.add(ti);
                ti = rootLink.getNextTable(SideOfNode.bothSides);
            }
        }
        catch (DBException e)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
    }

    /**
     * Recursively adds every leaf table of a join subtree, regardless of join type. For example,
     * (A LEFT JOIN B) INNER JOIN C adds A, B and C. rootJoin is not checked for null.
     */
    protected void collectJoinTables(JoinNode rootJoin, ExtendableOptions extendedOptions,
        HashSet<TableInfo> tableSet)
        throws QueryBuilderException
    {
        JoinOperandType fromJoinOperandType = rootJoin.getFromOperandType();
        if (fromJoinOperandType == JoinOperandType.table)
        {
            tableSet.add(rootJoin.getFromTable());
        }
        else if (fromJoinOperandType == JoinOperandType.joinSubtree)
        {
            JoinNode rootSubjoin = rootJoin.getFromSubtree();
            collectJoinTables(rootSubjoin, extendedOptions, tableSet);
        }
        JoinOperandType toJoinOperandType = rootJoin.getToOperandType();
        if (toJoinOperandType == JoinOperandType.table)
        {
            tableSet.add(rootJoin.getToTable());
        }
        else if (toJoinOperandType == JoinOperandType.joinSubtree)
        {
            JoinNode rootSubjoin = rootJoin.getToSubtree();
            collectJoinTables(rootSubjoin, extendedOptions, tableSet);
        }
    }

    // Collects the tables whose rows are kept by the join type of this subtree
    protected void collectJoinedTables(JoinNode rootJoin, ExtendableOptions extendedOptions,
        Set<TableInfo> tableSet)
        throws QueryBuilderException
    {
        JoinOperandType fromJoinOperandType = rootJoin.getFromOperandType();
        JoinOperandType toJoinOperandType = rootJoin.getToOperandType();
        Set<TableInfo> fromSet = new HashSet<TableInfo>();
        Set<TableInfo> toSet = new HashSet<TableInfo>();
        if (fromJoinOperandType == JoinOperandType.table)
        {
            fromSet.add(rootJoin.getFromTable());
        }
        else if (fromJoinOperandType == JoinOperandType.joinSubtree)
        {
            JoinNode rootSubjoin = rootJoin.getFromSubtree();
            collectJoinedTables(rootSubjoin, extendedOptions, fromSet);
        }
        if (toJoinOperandType == JoinOperandType.table)
        {
            toSet.add(rootJoin.getToTable());
        }
        else if (toJoinOperandType == JoinOperandType.joinSubtree)
        {
            JoinNode rootSubjoin = rootJoin.getToSubtree();
            collectJoinedTables(rootSubjoin, extendedOptions, toSet);
        }
        // Inner and cross joins keep both sides, left outer keeps only the from side, right outer
        // keeps only the to side, and any other type keeps neither. For example, (A LEFT JOIN B)
        // INNER JOIN C gives {A} from the subtree, then {A, C}.
        JoinType joinType = rootJoin.getJoinType();
        if ((joinType == JoinType.innerJoin) || (joinType == JoinType.crossJoin)
            || (joinType == JoinType.leftOuterJoin))
        {
            for (Iterator<TableInfo> it = fromSet.iterator(); it.hasNext();)
            {
                TableInfo ti = (TableInfo)it.next();
                tableSet.add(ti);
            }
        }
        if ((joinType == JoinType.innerJoin) || (joinType == JoinType.crossJoin)
            || (joinType == JoinType.rightOuterJoin))
        {
            for (Iterator<TableInfo> it = toSet.iterator(); it.hasNext();)
            {
                TableInfo ti = (TableInfo)it.next();
                tableSet.add(ti);
            }
        }
    }

    /**
     * Writes one side of a link into linkOperand, replacing its contents. For database fields it
     * also records in outerJoinFieldFlags which side of the join the field's table is on. Fields,
     * subtree results and literals are handled, and any other operand type leaves the buffer
     * empty.
     */
    protected void buildLinkOperand(
        boolean leftSide, JoinNode currentJoin, LinkNode currentLink,
        FieldFlags outerJoinFieldFlags, QueryOptions queryOptions, ExtendableOptions extendedOptions,
        StringBuffer linkOperand)
        throws QueryBuilderException
    {
        boolean addParens = isDefaultWhereAllowed(queryOptions);

        LinkOperandType linkOperandType;

        linkOperandType = leftSide ? currentLink.getFromOperandType() : currentLink
            .getToOperandType();
        if (linkOperandType == LinkOperandType.field)
        {
            FieldInfo fi = leftSide ? currentLink.getFromField() : currentLink.getToField();
            if ((fi instanceof DbFieldInfo))
            {
                TableInfo ti = ((DbFieldInfo)fi).table;

                linkOperand.delete(0, linkOperand.length());
                this.nameBuilder.buildFullFieldName(fi, extendedOptions, linkOperand);
                // The from-side test comes first, so a table present on both sides counts as from
                // side.
                if (this.fromTables.contains(ti))
                {
                    // Oracle style marks the side that may be missing. A from-side field gets (+)
                    // for a right outer join, and a to-side field gets it for a left outer join,
                    // so A LEFT JOIN B gives A.x=B.x (+).
                    if (this.oracleOuterJoinSyntax)
                    {
                        JoinType joinType = currentJoin.getJoinType();
                        if (joinType == JoinType.fullOuterJoin)
                        {
                            throw new QueryBuilderException("RCICRC99999999", "",
                                QueryBuilderResources.getFactory(),
                                "FullOuterJoinNotSupportedByOracle");
                        }
                        if (joinType == JoinType.rightOuterJoin)
                        {
                            linkOperand.append(" (+)");
                        }
                    }
                    outerJoinFieldFlags.fromMatched = true;
                    if (this.fromSubtreeTables.contains(ti))
                        outerJoinFieldFlags.fromInSubtree = true;
                    else
                        outerJoinFieldFlags.fromOwnTable = true;
                }
                else
                {
                    if (this.oracleOuterJoinSyntax)
                    {
                        JoinType joinType = currentJoin.getJoinType();

                        if (joinType == JoinType.fullOuterJoin)
                        {
                            throw new QueryBuilderException("RCICRC99999999", "",
                                QueryBuilderResources.getFactory(),
                                "FullOuterJoinNotSupportedByOracle");
                        }
                        if (joinType == JoinType.leftOuterJoin)
                        {
                            linkOperand.append(" (+)");
                        }
                    }
                    if (this.toTables.contains(ti))
                    {
                        outerJoinFieldFlags.toMatched = true;
                        if (this.toSubtreeTables.contains(ti))
                            outerJoinFieldFlags.toInSubtree = true;
                        else
                            outerJoinFieldFlags.toOwnTable = true;
                    }
                    else
                    {
                        // A field whose table is on neither side of the join cannot be placed, so
                        // the whole build stops.
                        throw new QueryBuilderException("RCICRC99999999", "",
                            QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
                    }
                }
            }
            else
            {
                // Any field that is not a database field is cast to an expression and wrapped in
                // parentheses, so a+b becomes (a+b).
                linkOperand.delete(0, linkOperand.length());
                linkOperand.append(this.openParen);
                linkOperand.append(((ExpressionFieldInfo)fi).expressionText);
                linkOperand.append(this.closeParen);
            }
        }
        else if (linkOperandType == LinkOperandType.subtree)
        {
            LinkNode rootSublink = leftSide ? currentLink.getFromSubtree() : currentLink
                .getToSubtree();
            // This is the text an earlier setResult stored on the sublink. Whether it is wrapped
            // depends on the same WHERE prefix and suffix check as whole conditions.
            String subResult = rootSublink.getResult();
            if (addParens)
            {
                linkOperand.delete(0, linkOperand.length());
                linkOperand.append(this.openParen);
                linkOperand.append(subResult);
                linkOperand.append(this.closeParen);
            }
            else
            {
                linkOperand.delete(0, linkOperand.length());
                linkOperand.append(subResult);
            }
        }
        else if (linkOperandType == LinkOperandType.literal)
        {
            CrystalValue literalValue = leftSide ? currentLink.getFromValue() : currentLink
                .getToValue();
            linkOperand.delete(0, linkOperand.length());
            // The literal is rendered by the value builder using the literal's own value type.
            this.valueBuilder.convertFieldValueToString(literalValue.getValueType(), 0,
                literalValue, false, false, true, extendedOptions, linkOperand);
        }
        else
        {
            linkOperand.delete(0, linkOperand.length());
        }
    }

    /**
     * Rebuilds linkOperand as left operand, operator, right operand. With star syntax on, * goes
     * before the operator for a left outer join when fromFlags.fromMatched is set, or for a right
     * outer join when fromFlags.toMatched is set. It goes after the operator for a right outer
     * join when toFlags.toMatched is set, or for a left outer join when toFlags.fromMatched is
     * set. A matched left field in a left outer join gives A.x*=B.x.
     */
    void appendComparison(
        JoinNode currentJoin, LinkOperator linkOperator, String leftOperand_s,
        String rightOperand_s, ExtendableOptions extendedOptions, StringBuffer linkOperand)
    {
        JoinType joinType = currentJoin.getJoinType();

        linkOperand.delete(0, linkOperand.length());
        linkOperand.append(leftOperand_s);
        if ((this.outerJoinStarSyntax)
            && (((joinType == JoinType.leftOuterJoin) && (this.fromFlags.fromMatched)) || ((joinType == JoinType.rightOuterJoin) && (this.fromFlags.toMatched))))
        {
            linkOperand.append(this.multiplyOperator);
        }
        // Only codes 4 to 128 reach here from buildLinkConditions. Any other code would append no
        // operator, leaving the operands run together.
        switch (linkOperator.value())
        {
            case 4:
                linkOperand.append(this.equalsOperator);
                break;
            case 8:
                linkOperand.append(this.notEqualsOperator);
                break;
            case 16:
                linkOperand.append(this.lessThanOperator);
                break;
            case 32:
                linkOperand.append(this.lessThanOrEqualOperator);
                break;
            case 64:
                linkOperand.append(this.greaterThanOperator);
                break;
            case 128:
                linkOperand.append(this.greaterThanOrEqualOperator);
                break;
        }
        if ((this.outerJoinStarSyntax)
            && (((joinType == JoinType.rightOuterJoin) && (this.toFlags.toMatched)) || ((joinType == JoinType.leftOuterJoin) && (this.toFlags.fromMatched))))
        {
            linkOperand.append(this.multiplyOperator);
        }
        linkOperand.append(rightOperand_s);
    }

    /**
     * Appends the full name of the first from-side table to fromTableName and of the first to-side
     * table to toTableName. Neither buffer is cleared first.
     */
    void buildLinkedTableNames(
        LinkNode currentLink, StringBuffer fromTableName, StringBuffer toTableName,
        ExtendableOptions extendedOptions)
        throws QueryBuilderException
    {
        try
        {
            TableInfo ti = currentLink.getFirstTable(SideOfNode.fromSide);
            this.nameBuilder.buildFullTableName(ti, extendedOptions, fromTableName);

            ti = currentLink.getFirstTable(SideOfNode.toSide);
            this.nameBuilder.buildFullTableName(ti, extendedOptions, toTableName);
        }
        catch (DBException e)
        {
            throw new QueryBuilderException("RCICRC99999999", "",
                QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
        }
    }

    /**
     * Records, for operands built since the last reset, whether a field's table was on the from or
     * to side. It also records whether that table is in the side's kept set (InSubtree) or only
     * among its leaves (OwnTable).
     */
    protected class FieldFlags
    {
        boolean fromMatched;

        boolean toMatched;

        boolean fromInSubtree;

        boolean toInSubtree;

        boolean fromOwnTable;

        boolean toOwnTable;

        protected FieldFlags()
        {
        }
    }
}
