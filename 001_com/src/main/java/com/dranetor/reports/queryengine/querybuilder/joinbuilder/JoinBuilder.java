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
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class constructs WHERE and FROM clauses based on the join tree provided
 * by the caller.
 */

public class JoinBuilder implements IJoinBuilder
{

    // These are the references to the name and value builder classes.
    // The join builder class uses the name builder class to build up the
    // fully qualified table names used in the FROM clause and to build up
    // the fully qualified field names used in the link expressions of the
    // WHERE clause.
    // The join builder class uses the value builder to build up the literals
    // specified in the link expressions of the WHERE clause.
    //
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;

	// These define the SQL symbols used to build up the join clauses.
	// Some of them are generic across all drivers, others, e.g., outer
	// join symbols, may be customized per driver.
	//
	protected String   leftBracketSymbol;
	protected String   rightBracketSymbol;
	protected String   andSymbol;
	protected String   orSymbol;
	protected String   equalSymbol;
	protected String   notEqualSymbol;
	protected String   lessThanSymbol;
	protected String   lessThanOrEqualSymbol;
	protected String   greaterThanSymbol;
	protected String   greaterThanOrEqualSymbol;
	protected String   plusSymbol;
	protected String   minusSymbol;
	protected String   starSymbol;
	protected String   divideSymbol;
	protected String   dotSymbol;

	// Symbols for each type of outer join.
	//
	protected String   innerJoinSymbol;
	protected String   leftOuterJoinSymbol;
	protected String   rightOuterJoinSymbol;
	protected String   fullOuterJoinSymbol;
	protected String   unionJoinSymbol;
	protected String   crossJoinSymbol;

	// Separation symbol used when building the FROM clause.
	//
	protected String   delimiterSymbol;

    protected OuterJoinEscSeqType outerJoinEscSeqName;
    protected VerifyJoinTreeOptionType verifyJoinTreeOptionType;

	// These support the generation of outer joins using the + or * symbol. They
	// should only be set up if this form of outer join is supported.
	//
	boolean plusEqualJoin;
	boolean starEqualJoin;

	// This indicates whether outer joins are left out of the WHERE clause
	// so that they can be emitted to the FROM clause instead.
	//
	boolean outerJoinsAreInFromClause;

	// These are used in order to determine, when building up a where clause
	// expression for some linked field pair, which field is on the inner-join side
	// of the relation and which is on the outer-side. If we are doing outer joins,
	// the outer join operator (e.g., *, or +) is placed next to the conditional
	// on the appropriate side. The bucket lists contain the following:
	// fromTableBucketList->set of tables on from side of some single link
	// toTableBucketList->set of tables on to side of some single link
	// fromDominantTableBucketList->set of tables on dominant side of outer join
	// toDominantTableBucketList->set of tables on dominant side of outer join
	//
	HashSet<TableInfo> fromTableBucketList;
	HashSet<TableInfo> toTableBucketList;
	HashSet<TableInfo> fromDominantTableBucketList;
	HashSet<TableInfo> toDominantTableBucketList;

	/**
	 * This records which table lists a link operand's field was found in. getOperandResult sets
	 * these flags, and buildSingleLinkCondition reads the from-list and to-list flags to place the
	 * star.
	 */
	protected class FieldFlags
    {
		boolean fieldInFromTableList;
		boolean fieldInToTableList;
		boolean fieldInFromDominantTableList;
		boolean fieldInToDominantTableList;
		boolean fieldInFromSubservientTableList;
		boolean fieldInToSubservientTableList;
	}

	// These record, for the from and to operands of a linked field pair, which
	// table lists the field was found in.
	//
	FieldFlags fromFieldFlags = new FieldFlags();
	FieldFlags toFieldFlags = new FieldFlags();

    /**
     * This is the constructor for the join builder class.
     * @param nameBuilder The name builder which will be used to construct fully qualified names of fields and tables.
     * @param valueBuilder The value builder which will be used to convert literal values to strings.
     * @param outerJoinEscSeqName The outer join escape sequence type.
     * @param verifyJoinTreeOptionType The join tree verification option.
     * @param extendableOptions An extendable object that provides support for enabling future functionality in a binary compatible fashion.
     */
    public JoinBuilder(
                INameBuilder nameBuilder,
                IValueBuilder valueBuilder,
                OuterJoinEscSeqType outerJoinEscSeqName,
                VerifyJoinTreeOptionType verifyJoinTreeOptionType,
                ExtendableOptions extendableOptions)
    {
        // The bucket sets are created once and reused. buildSingleJoinCondition clears them before
        // each join.
        this.fromTableBucketList = new HashSet<TableInfo>();
        this.toTableBucketList = new HashSet<TableInfo>();
        this.fromDominantTableBucketList = new HashSet<TableInfo>();
        this.toDominantTableBucketList = new HashSet<TableInfo>();

        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;

        this.outerJoinEscSeqName = outerJoinEscSeqName;
        this.verifyJoinTreeOptionType = verifyJoinTreeOptionType;

        // Starting off, the + operator is not necessary during field linking.
        //
        plusEqualJoin = false;
        // By default no outer join marker is written and outer joins stay in the WHERE clause.
        // Only one of plusEqualJoin and starEqualJoin is meant to describe a given driver's
        // syntax.
        starEqualJoin = false;
        outerJoinsAreInFromClause = false;

        // The default symbols are set here. A subclass may replace them afterwards. The join
        // symbols start empty, and the delimiter is ", ".
        setSymbols();

        // Clear the field pair flags.
        //
    	clearFlags(extendableOptions);
    }

    public void buildFromClause(
                IQueryDefinition queryDefinition,
                QueryOptions queryOptions,
                ExtendableOptions extendableOptions,
                Query query) throws QueryBuilderException
    {
        // If the name or value builders are null, it's not clear which builder
        // to use for this query.
        //
        if (nameBuilder == null || valueBuilder == null)
        {
            throw new QueryBuilderException(
                    "CRC00000253",
                    "",
                    QueryBuilderResources.getFactory(),
                    "UnknownQueryTarget");
        }

        // Get the root of the join tree.
        //
        JoinNode joinTreeRoot = null;
        if (queryDefinition instanceof IQueryJoins)
        {
            joinTreeRoot = ((IQueryJoins) queryDefinition).GetJoins();
        }

        // If we don't have a join tree then, there is only a list of tables
        // involved in the query. Produce a list of tables and return.
        //
        if (joinTreeRoot == null)
        {
            // Without a join tree, FROM is just the required tables joined by the delimiter, for
            // example "A, B", and no join syntax is produced.
            buildTableList(queryDefinition, extendableOptions, query);
            return;
        }

        // Clone the tree so that we do not alter the actual tree any further.
        //
        JoinNode joinTreeRootCopy = null;
        try
        {
            // The copy is traversed because building stores results on the link nodes and advances
            // node iterators. The caller's tree is left untouched by that state.
            joinTreeRootCopy = (JoinNode) joinTreeRoot.clone();
        }
        catch (CloneNotSupportedException cnsexp)
        {
            // The clone() call should never fail. This is an unexpected error.
        	//
	        throw new QueryBuilderException(
	                "CRC00000254",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }

        // If for some reason, the clone returned null, it should never do that
        // without throwing an error. Nevertheless, let's not do anything
        // stupid. This is an unexpected error.
    	//
        if (joinTreeRootCopy == null)
        {
	        throw new QueryBuilderException(
	                "CRC00000255",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }

        // Run through the tree picking out table names.
        //
        String result = getTableStrList(joinTreeRootCopy, extendableOptions);

        // Set the FROM clause for the query.
        //
        query.setFromClause(result);
    }

    public void buildWhereClause(
	            IQueryJoins queryJoins,
                QueryOptions queryOptions,
                ExtendableOptions extendableOptions,
                Query query) throws QueryBuilderException
    {
        // Create so we can accumulate components.
        //
        StringBuffer result = new StringBuffer();

        // If the name or value builders are null, it's not clear which builder
        // to use for this query. This is an unexpected error.
        //
        if (nameBuilder == null || valueBuilder == null)
        {
            throw new QueryBuilderException(
                    "CRC00000256",
                    "",
                    QueryBuilderResources.getFactory(),
                    "UnexpectedQueryBuilderError");
        }

	    JoinNode joinTreeRoot = queryJoins.GetJoins();

        // If we don't have a join tree then, there is nothing further to do.
        //
        if (joinTreeRoot == null)
        {
            return;
        }

        // Clone the tree so that we do not alter the actual tree any further.
        //
        JoinNode joinTreeRootCopy = null;
        try
        {
            joinTreeRootCopy = (JoinNode) joinTreeRoot.clone();
        }
        catch (CloneNotSupportedException cnsexp)
        {
            // The clone() call should never fail. This is an unexpected error.
        	//
	        throw new QueryBuilderException(
	                "CRC00000257",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }

        // If for some reason, the clone returned null, it should never do that
        // without throwing an error. Nevertheless, let's not do anything
        // stupid. This is an unexpected error.
    	//
        if (joinTreeRootCopy == null)
        {
	        throw new QueryBuilderException(
	                "CRC00000258",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }

		// This is where we actually traverse the table join in order to
		// build up the join expression.
		//
		buildJoinExpression(
			    joinTreeRootCopy,
			    queryOptions,
			    extendableOptions,
			    result);

        // Put the entire where clause into the query object, in one
        // place.
        //
        query.setWhereClause(result.toString());
    }

    /**
     * No checks are run, whatever verification option was given to the constructor.
     */
    public void verifyJoinTree(
	            IQueryJoins queryJoins,
                QueryOptions queryOptions)
    {
        // No verification is performed by this builder.
        //
    }

    // These are the protected methods and data of this class.
    //

    // This builds the join expression of the WHERE clause from the join tree.
    //
    protected void buildJoinExpression(
            JoinNode theJoinTreeRoot,
            QueryOptions queryOptions,
            ExtendableOptions extendableOptions,
            StringBuffer joinExpression) throws QueryBuilderException
    {
        // If we don't have a join root then, it is an unexpected error.
        //
        if (theJoinTreeRoot == null)
        {
	        throw new QueryBuilderException(
	                "CRC00000259",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }

		boolean bracketsAreNeeded = areBracketsNeeded(queryOptions);

        try
        {
			JoinNode theJoinTreeNode;
            theJoinTreeNode = theJoinTreeRoot.getFirstJoin();
            while (theJoinTreeNode != null)
            {
			    // Do we have an outer join here? If so, and we want to
			    // build the joins into the FROM clause, then we disregard
			    // all outer joins here.
			    //
			    if (outerJoinsAreInFromClause == true)
			    {
				    JoinType theJoinOperatorType = theJoinTreeNode.getJoinType();
				    if (theJoinOperatorType != JoinType.innerJoin)
				    {
					    // When outer joins are emitted in the FROM clause, every non-inner join is
					    // left out of the WHERE text altogether.
					    theJoinTreeNode = theJoinTreeRoot.getNextJoin();
					    continue;
				    }
			    }

			    LinkNode theLinkTreeRoot = theJoinTreeNode.getLinks();

			    // Each node of type join will point to a node of type link. This
			    // node may point in turn to other nodes of type link.
			    //
			    if (theLinkTreeRoot != null)
			    {
				    // Build the single join condition.
				    //
				    buildSingleJoinCondition(theJoinTreeNode, queryOptions, extendableOptions);

				    String linkResult = theLinkTreeRoot.getResult();

				    // Separate this join from a previous one.
				    //
                    if (joinExpression.length() > 0)
                        joinExpression.append(this.andSymbol);

                    // Brackets around each join condition are dropped when a WHERE prefix or
                    // suffix is applied, as decided in areBracketsNeeded.
                    if (bracketsAreNeeded)
                    {
				        // Add the result of converting whatever linked field pair is associated
				        // with this node into a SQL expression.
				        //
                        joinExpression.append(leftBracketSymbol);
                        joinExpression.append(linkResult);
                        joinExpression.append(rightBracketSymbol);
                    }
                    else
                    {
				        // Add the result of converting whatever linked field pair is associated
				        // with this node into a SQL expression.
				        //
                        joinExpression.append(linkResult);
                    }
			    }

			    theJoinTreeNode = theJoinTreeRoot.getNextJoin();
            }
        }
        catch (DBException dbException)
        {
	        // Any database error met while walking the join tree is reported as one unexpected
	        // builder error.
	        throw new QueryBuilderException(
	                "CRC00000260",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }
    }

    // This works when there is no join tree.
    //
    protected void buildTableList(
            IQueryDefinition queryDefinition,
            ExtendableOptions extendableOptions,
            Query query)
    {
	    // Create so we can accumulate components.
	    //
	    StringBuffer result = new StringBuffer();

        // No join tree. List every required table, separated by the delimiter.
        //
        List<TableInfo> requiredTables = queryDefinition.GetRequiredTables();
 		Iterator<TableInfo> tableIter = requiredTables.iterator();
        while (tableIter.hasNext())
        {
        	TableInfo table = tableIter.next();
    		if (result.length() > 0)
    			result.append(this.delimiterSymbol);
    		nameBuilder.buildFullTableName(table, extendableOptions, result);
        }

        // Put the entire from clause into the query object, in one
        // place.
        //
        query.setFromClause(result.toString());
    }

    // This is the general initialization of SQL symbols. This normally gets done
    // before the chance to customize these values.
    //
    protected void setSymbols()
    {
        // These are the symbols used to structure where clause expressions.
        //
        leftBracketSymbol        = "(";
        rightBracketSymbol       = ")";
        andSymbol                = " AND ";
        orSymbol                 = " OR ";
        equalSymbol              = "=";
        notEqualSymbol           = "<>";
        lessThanSymbol           = "<";
        lessThanOrEqualSymbol    = "<=";
        greaterThanSymbol        = ">";
        greaterThanOrEqualSymbol = ">=";
        plusSymbol               = "+";
        minusSymbol              = "-";
        starSymbol               = "*";
        divideSymbol             = "/";
        dotSymbol                = ".";

        // These are the symbols used to structure from clause expressions.
        //
        innerJoinSymbol       = "";
        leftOuterJoinSymbol   = "";
        rightOuterJoinSymbol  = "";
        fullOuterJoinSymbol   = "";
        unionJoinSymbol       = "";
        crossJoinSymbol       = "";
        delimiterSymbol       = ", ";
    }

    // This is the general flag initialization that gets done before each join.
    //
    protected void clearFlags(
    		ExtendableOptions extendableOptions)
    {
        // From operand FieldFlags.
        //
        fromFieldFlags.fieldInFromTableList = false;
        fromFieldFlags.fieldInToTableList = false;
        fromFieldFlags.fieldInFromDominantTableList = false;
        fromFieldFlags.fieldInToDominantTableList = false;
        fromFieldFlags.fieldInFromSubservientTableList = false;
        fromFieldFlags.fieldInToSubservientTableList = false;

        // To operand FieldFlags.
        //
        toFieldFlags.fieldInFromTableList = false;
        toFieldFlags.fieldInToTableList = false;
        toFieldFlags.fieldInFromDominantTableList = false;
        toFieldFlags.fieldInToDominantTableList = false;
        toFieldFlags.fieldInFromSubservientTableList = false;
        toFieldFlags.fieldInToSubservientTableList = false;
    }

    // This finds the proper list of tables comprising this node. It should include all the
    // tables in the join subtree represented by the supplied join tree node.
    //
    protected String getTableStrList(
            JoinNode theJoinTreeNode,
            ExtendableOptions extendableOptions) throws QueryBuilderException
    {
		// Create so we can accumulate components.
		//
        StringBuffer result = new StringBuffer();

        try
        {
		    // The delimiter goes only between names. One table gives "A" and none gives an empty
		    // FROM string.
		    for (TableInfo table = theJoinTreeNode.getFirstTable();
		    		table != null;
		    		table = theJoinTreeNode.getNextTable())
		    {
	    		if (result.length() > 0)
	    			result.append(this.delimiterSymbol);
	    		nameBuilder.buildFullTableName(table, extendableOptions, result);
		    }
        }
        catch (DBException dbException)
        {
	        throw new QueryBuilderException(
	                "CRC00000261",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }
        return result.toString();
    }

    // This checks if brackets for an entire expression are needed. They are left
    // out when a WHERE prefix or suffix is supplied without overriding the WHERE clause.
    //
    protected boolean areBracketsNeeded(QueryOptions queryOptions)
    {
		boolean bracketsAreNeeded = true;

		if (queryOptions != null)
		{
		    if (queryOptions.sqlModifications != null &&
				    queryOptions.sqlModifications.overrideWhere != true)
		    {
			    String wherePrefix = queryOptions.sqlModifications.wherePrefix;
			    String whereSuffix = queryOptions.sqlModifications.whereSuffix;

                // Brackets are kept by default, and also when the options, the SQL modifications
                // or both affixes are null or empty. They are also kept when overrideWhere is
                // true. For example, a where prefix of "x" with overrideWhere false turns them
                // off.
                if( ( wherePrefix != null && wherePrefix.length() > 0)
                                    || ( whereSuffix != null && whereSuffix.length() > 0 ) )
			    {
    			    bracketsAreNeeded = false;
			    }
		    }
		}
        return bracketsAreNeeded;
    }

    // This method will build up a segment of the SQL where clause that corresponds
    // to a node in the join tree. The result of each link node is stored in that node.
    //
    protected void buildSingleJoinCondition(
            JoinNode theJoinTreeNode,
            QueryOptions queryOptions,
            ExtendableOptions extendableOptions) throws QueryBuilderException
    {
		// Create strings to catenate the results of the two operands of each link node
		// and another to catenate the result of the link node itself.
		//
		StringBuffer fromResult = new StringBuffer();
		StringBuffer toResult = new StringBuffer();
		StringBuffer result = new StringBuffer();

		// We can start with operand types for each of the two operands of the join node.
		// These are the same for each link of that join.
		//
		JoinOperandType theFromOperandType = theJoinTreeNode.getFromOperandType();
		JoinOperandType theToOperandType = theJoinTreeNode.getToOperandType();
		LinkNode theLinkTreeRoot = theJoinTreeNode.getLinks();

        // This should never happen; it is an unexpected error.
        //
        if (theLinkTreeRoot == null)
        {
	        // A join node with no links is rejected here. buildJoinExpression skips such nodes
	        // before calling this method.
	        throw new QueryBuilderException(
	                "CRC00000262",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }

		// Make sure we start off with empty buckets. The buckets are then filled
		// based on whether the left and right operands of the join are tables or subtrees.
		//
		fromTableBucketList.clear();
		toTableBucketList.clear();
		fromDominantTableBucketList.clear();
		toDominantTableBucketList.clear();

	    // Clear the field pair flags.
	    //
    	clearFlags(extendableOptions);

	    // Get the table list for 'From' operand and put in the fromTableBucketList.
	    //
	    if (theFromOperandType == JoinOperandType.table)
	    {
		    TableInfo theFromTable = theJoinTreeNode.getFromTable();

            // Put the table name into the from table bucket list. This will be used to
            // find out which side of the link a field may reside on during link expression
            // processing.
            //
		    fromTableBucketList.add(theFromTable);
		    fromDominantTableBucketList.add(theFromTable);
	    }
	    else if (theFromOperandType == JoinOperandType.joinSubtree)
	    {
		    JoinNode theFromSubtree = theJoinTreeNode.getFromSubtree();

		    // Every table of the subtree goes into the side bucket, but only its dominant tables
		    // go into the dominant bucket. The difference between the two is the subservient
		    // tables.
		    getTableBucketList(theFromSubtree, extendableOptions, fromTableBucketList);

		    // The outer-join visibility of the subtree must now be computed. We simply
		    // include those tables that are on the dominant side of the outer join.
		    //
		    getDominantTableBucketList(theFromSubtree, extendableOptions, fromDominantTableBucketList);
	    }

	    // Get the table list for 'To' operand and put in the toTableBucketList.
	    //
	    if (theToOperandType == JoinOperandType.table)
	    {
		    TableInfo theToTable = theJoinTreeNode.getToTable();

            // Put the table name into the to table bucket list. This will be used to
            // find out which side of the link a field may reside on during link expression
            // processing.
            //
		    toTableBucketList.add(theToTable);
		    toDominantTableBucketList.add(theToTable);
	    }
	    else if (theToOperandType == JoinOperandType.joinSubtree)
	    {
		    JoinNode theToSubtree = theJoinTreeNode.getToSubtree();

		    getTableBucketList(theToSubtree, extendableOptions, toTableBucketList);

		    // The outer-join visibility of the subtree must now be computed. We simply
		    // include those tables that are on the dominant side of the outer join.
		    //
		    getDominantTableBucketList(theToSubtree, extendableOptions, toDominantTableBucketList);
	    }

		// Go from link node to link node and put each link expression in place. The result
		// of each node is stored in the node so that parent link nodes can use it.
		//
    	LinkNode theLinkTreeNode = null;
        try
        {
            theLinkTreeNode = theLinkTreeRoot.getFirstLink();
        }
        catch (DBException dbException)
        {
	        throw new QueryBuilderException(
	                "CRC00000263",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }

        while (theLinkTreeNode != null)
	    {
		    // Grab the operands (and subtrees if required) and convert to strings.
		    //
		    getOperandResult(
			    true,
			    theJoinTreeNode,
			    theLinkTreeNode,
			    fromFieldFlags,
			    queryOptions,
    			extendableOptions,
			    fromResult);

            getOperandResult(
			    false,
			    theJoinTreeNode,
			    theLinkTreeNode,
			    toFieldFlags,
			    queryOptions,
    			extendableOptions,
			    toResult);

		    // There are three cases which can occur at a particular level of the tree. The
		    // result of this node can be either the to operand, the from operand, or the
		    // two operands combined by the link operator.
		    //
		    if (fromResult.length() == 0)
		    {
			    // The from operand is empty and therefore doesn't change the result.
			    //
			    result.append(toResult.toString());
		    }
		    else if (toResult.length() == 0)
		    {
			    // The to operand is empty and therefore doesn't change the result.
			    //
			    result.append(fromResult.toString());
		    }
		    else
		    {
			    // Both the from operand and the to operand should be added to the result.
			    // The choice of what operator to apply the operands depends on the
    			// nature of the actual linking operator.
    			//
    			LinkOperator theLinkOperatorType = theLinkTreeNode.getLinkOperator();
    			// The case values are the LinkOperator codes. Any code not listed leaves the
    			// result empty, so this node contributes nothing.
    			switch (theLinkOperatorType.value())
    			{
                    // Comparison operators (=, <>, <, <=, >, >=).
                    //
                    case 4:
                    case 8:
                    case 16:
                    case 32:
                    case 64:
        	        case 128:
		        	{
				        // This must be a linking conditional - operator of any type.
				        //
	        			buildSingleLinkCondition(
	                        theJoinTreeNode,
        					theLinkOperatorType,
                            fromResult.toString(),
        					toResult.toString(),
        					extendableOptions,
        					result);

				        // The field pair flags need to be refreshed for the next link pair.
				        //
    	    			clearFlags(extendableOptions);

                        break;
	        		}

	                case 1:
    	    		{
		        		// The two operand fields have a compound relationship (AND).
			        	//
	    	    		// The operands are of type (boolean or field).
		    	    	//
			        	result.append(fromResult);
				        result.append(andSymbol);
    	    			result.append(toResult);

	    	    		break;
		        	}

	                case 2:
    	    		{
		        		// The two operand fields have a compound relationship (OR).
			        	//
	    	    		// The operands are of type (boolean or field).
		    	    	//
			        	result.append(fromResult);
				        result.append(orSymbol);
    	    			result.append(toResult);

	    	    		break;
		        	}

	        		case 256:
		        	{
	    				// The two operand fields have a compound relationship (+).
		    			//
			    		// The operands are of type (numeric or field).
				    	//
					    result.append(fromResult);
    					result.append(plusSymbol);
	    				result.append(toResult);

		    			break;
			        }

	    			case 512:
		    		{
			    		// The two operand fields have a compound relationship (-).
				    	//
						// The operands are of type (numeric or field).
    					//
	    				result.append(fromResult);
		    			result.append(minusSymbol);
			    		result.append(toResult);

				    	break;
					}

    				case 1024:
	    			{
		    			// The two operand field have a compound relationship (*).
			    		//
    					// The operands are of type (numeric or field).
	    				//
		    			result.append(fromResult);
			    		result.append(starSymbol);
				    	result.append(toResult);

					    break;
    				}

	    			case 2048:
		    		{
				    	// The two operand field have a compound relationship (/).
					    //
			    		// The operands are of type (numeric or field).
				    	//
					    result.append(fromResult);
    					result.append(divideSymbol);
	    				result.append(toResult);

		    			break;
			    	}

                    default:
                        break;
            }
            }

            // Stash the result of the current connected link pair or link operator.
            //
            theLinkTreeNode.setResult( result.toString());

            // Clear the result buffer for the next node.
            //
            result.delete(0, result.length());

            try
            {
                theLinkTreeNode = theLinkTreeRoot.getNextLink();
            }
            catch (DBException dbException)
            {
                throw new QueryBuilderException(
                        "CRC00000264",
                        "",
                        QueryBuilderResources.getFactory(),
                        "UnexpectedQueryBuilderError");
            }
        }
    }

    protected void getTableBucketList(
            LinkNode theLinkTreeRoot,
            ExtendableOptions extendableOptions,
            HashSet<TableInfo> result) throws QueryBuilderException
    {
		// Collect the tables on both sides of the supplied link tree.
		//
        if (theLinkTreeRoot == null)
        	return;

        TableInfo table = null;
        try
        {
		    // Tables are collected from both sides of the link tree. The set makes a table that
		    // appears several times count once.
		    for (table = theLinkTreeRoot.getFirstTable(SideOfNode.bothSides);
		    		table != null;
		    		table = theLinkTreeRoot.getNextTable(SideOfNode.bothSides))
		    {
			    result.add(table);
		    }
        }
        catch (DBException dbException)
        {
	        throw new QueryBuilderException(
	                "CRC00000265",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }
    }

    protected void getTableBucketList(
            JoinNode theJoinTreeNode,
            ExtendableOptions extendableOptions,
            HashSet<TableInfo> result) throws QueryBuilderException
    {
		// Our goal here is to collect the tables that are represented by the subtree rooted at the
		// supplied JoinNode. This simply involves running through all the tables in the tree.
		//
		JoinOperandType theFromOperandType = theJoinTreeNode.getFromOperandType();
		// An operand that is neither a table nor a subtree adds nothing to the bucket.
		if (theFromOperandType == JoinOperandType.table)
		{
			TableInfo theFromTable = theJoinTreeNode.getFromTable();
			result.add(theFromTable);
	    }
		else if (theFromOperandType == JoinOperandType.joinSubtree)
		{
			JoinNode theFromSubtree = theJoinTreeNode.getFromSubtree();
			getTableBucketList(theFromSubtree, extendableOptions, result);
	    }

		JoinOperandType theToOperandType = theJoinTreeNode.getToOperandType();
		if (theToOperandType == JoinOperandType.table)
	    {
		    TableInfo theToTable = theJoinTreeNode.getToTable();
		    result.add(theToTable);
	    }
	    else if (theToOperandType == JoinOperandType.joinSubtree)
	    {
		    JoinNode theToSubtree = theJoinTreeNode.getToSubtree();
		    getTableBucketList(theToSubtree, extendableOptions, result);
	    }
    }

    protected void getDominantTableBucketList(
            JoinNode theJoinTreeNode,
            ExtendableOptions extendableOptions,
            Set<TableInfo> theDominantTableBucketList) throws QueryBuilderException
    {
		// This determines which tables of the subtree are on the dominant side. The from side
		// is added for inner, cross and left outer joins; the to side is added for inner,
		// cross and right outer joins.
		//
		JoinOperandType theFromOperandType = theJoinTreeNode.getFromOperandType();
		JoinOperandType theToOperandType = theJoinTreeNode.getToOperandType();

		// First, we need to find which tables are dominant at the from level and at the
		// to level.
		//
		Set<TableInfo> fromDominantTableSet = new HashSet<TableInfo>();
		Set<TableInfo> toDominantTableSet = new HashSet<TableInfo>();
		if (theFromOperandType == JoinOperandType.table)
		{
    		TableInfo theFromTable = theJoinTreeNode.getFromTable();
    		fromDominantTableSet.add(theFromTable);
		}
		else if (theFromOperandType == JoinOperandType.joinSubtree)
		{
			JoinNode theFromSubtree = theJoinTreeNode.getFromSubtree();
			// The recursion fills a fresh set for each side, so the dominance of a subtree is
			// settled before this node's join type filters it.
			getDominantTableBucketList(theFromSubtree, extendableOptions, fromDominantTableSet);
    	}

		if (theToOperandType == JoinOperandType.table)
		{
			TableInfo theToTable = theJoinTreeNode.getToTable();
			toDominantTableSet.add(theToTable);
	    }
		else if (theToOperandType == JoinOperandType.joinSubtree)
		{
			JoinNode theToSubtree = theJoinTreeNode.getToSubtree();
			getDominantTableBucketList(theToSubtree, extendableOptions, toDominantTableSet);
	    }

		// Now, based on the join type at this level, we determine which sets of
		// table names will contribute to the dominant set at this level and it gets added
		// to the supplied set.
		//
		JoinType theJoinOperatorType = theJoinTreeNode.getJoinType();
		// The dominant set at this node is built from the join type. Inner and cross joins keep
		// both sides, left outer keeps only the from side, and right outer keeps only the to side.
		// Full outer and union joins contribute nothing. For example, A LEFT OUTER B gives {A},
		// and (A LEFT OUTER B) INNER C gives {A, C}.
		if (theJoinOperatorType == JoinType.innerJoin ||
				theJoinOperatorType == JoinType.crossJoin ||
				theJoinOperatorType == JoinType.leftOuterJoin)
		{
		    Iterator<TableInfo> tableIter;
		    tableIter = fromDominantTableSet.iterator();
            while( tableIter.hasNext())
            {
    			TableInfo table = tableIter.next();
	    		theDominantTableBucketList.add(table);
	        }
        }

        if (theJoinOperatorType == JoinType.innerJoin ||
				theJoinOperatorType == JoinType.crossJoin ||
				theJoinOperatorType == JoinType.rightOuterJoin)
		{
    		Iterator<TableInfo> tableIter;
	    	tableIter = toDominantTableSet.iterator();
            while( tableIter.hasNext())
            {
			    TableInfo table = tableIter.next();
	    		theDominantTableBucketList.add(table);
	        }
        }
    }

    protected void getOperandResult(
                boolean fromOperand,
                JoinNode theJoinTreeNode,
                LinkNode theLinkTreeNode,
                FieldFlags flags,
                QueryOptions queryOptions,
                ExtendableOptions extendableOptions,
                StringBuffer result) throws QueryBuilderException
    {
		// We have to find the state of the from and to operands as well. These may be various
		// types, field, literal, or subtree.
		//
		boolean bracketsAreNeeded = areBracketsNeeded(queryOptions);

        LinkOperandType theLinkOperandType;
		// A single method serves both operands. fromOperand selects which getters are used, and
		// the flags object the caller passes must match that side.
		if (fromOperand)
			theLinkOperandType = theLinkTreeNode.getFromOperandType();
		else
			theLinkOperandType = theLinkTreeNode.getToOperandType();

		if (theLinkOperandType == LinkOperandType.field)
		{
            FieldInfo theField;
			if (fromOperand)
				theField = theLinkTreeNode.getFromField();
			else
				theField = theLinkTreeNode.getToField();

            if (theField instanceof DbFieldInfo)
            {
                DbFieldInfo dbField = (DbFieldInfo) theField;
                TableInfo theTable = dbField.table;

                // Build the field name into the result string.
                //
                result.delete(0, result.length());
                nameBuilder.buildFullFieldName(
                        theField,
                        extendableOptions,
                        result);

                // Determine which side of the link this field resides on.
                //
                if (fromTableBucketList.contains(theTable))
                {
                    // If we have a right outer join here, the (+) marker follows
                    // the field on the from side.
                    //
                    if (plusEqualJoin)
                    {
        				// With the (+) form, a right outer join marks the field on the from side.
        				// For example, "A.x (+)=B.y" keeps every row of B.
        				JoinType theJoinOperatorType = theJoinTreeNode.getJoinType();
        				// A full outer join has no (+) form, so it is rejected as soon as a field
        				// is placed on either side. This check only runs when plusEqualJoin is
        				// set.
        				if (theJoinOperatorType == JoinType.fullOuterJoin)
                        {
                            throw new QueryBuilderException(
                                    "CRC00000266",
                                    "",
                                    QueryBuilderResources.getFactory(),
                                    "FullOuterJoinNotSupportedByOracle");
                        }
        				else if (theJoinOperatorType == JoinType.rightOuterJoin)
		        			result.append(" (+)");
			        }

                    flags.fieldInFromTableList = true;

                    // Also, we check if the field occurs on the dominated or dominant
                    // side of the outer join (if one even exists).
                    //
                    if (fromDominantTableBucketList.contains(theTable))
                        flags.fieldInFromDominantTableList = true;
                    else
                        flags.fieldInFromSubservientTableList = true;
                }
                else
                {
                    // Deal with the outer join at this level. This code is that used
                    // to convert left or right outer joins to the form used in the
                    // where clause by Oracle only.
                    //
                    if (plusEqualJoin)
                    {
                        // With the (+) form, a left outer join marks the field on the to side. For
                        // example, "A.x=B.y (+)" keeps every row of A.
                        JoinType theJoinOperatorType = theJoinTreeNode.getJoinType();
                        if (theJoinOperatorType == JoinType.fullOuterJoin)
                        {
                            throw new QueryBuilderException(
                                    "CRC00000267",
                                    "",
                                    QueryBuilderResources.getFactory(),
                                    "FullOuterJoinNotSupportedByOracle");
                        }
                        else if (theJoinOperatorType == JoinType.leftOuterJoin)
                            result.append(" (+)");
                    }

                    // The field must occur in the to side of the link operation. Sanity
                    // check that fact. If it can't be found there, it's an unexpected error.
                    //
                    if (!toTableBucketList.contains(theTable))
                    {
                        throw new QueryBuilderException(
                                "CRC00000268",
                                "",
                                QueryBuilderResources.getFactory(),
                                "UnexpectedQueryBuilderError");
                    }

                    flags.fieldInToTableList = true;

                    // Also, we check if the field occurs on the dominated or dominant
                    // side of the outer join (if one even exists).
                    //
                    if (toDominantTableBucketList.contains(theTable))
                        flags.fieldInToDominantTableList = true;
                    else
                        flags.fieldInToSubservientTableList = true;
                }
            }
            else
            {
                // This has got to be a ExpressionFieldInfo instance at this point.
                //
                result.delete(0, result.length());
                result.append(leftBracketSymbol);
                // Any field that is not a DbFieldInfo is cast to ExpressionFieldInfo. Its text is
                // wrapped in brackets, for example "(a+b)", so operators around it cannot regroup
                // it.
                result.append(((ExpressionFieldInfo) theField).expressionText);
                result.append(rightBracketSymbol);
            }
        }
		else if (theLinkOperandType == LinkOperandType.subtree)
		{
			// Take the result of a previously processed node in the LinkNode tree.
			//
		    LinkNode theSubtree;

		    if (fromOperand)
			    theSubtree = theLinkTreeNode.getFromSubtree();
    		else
	    		theSubtree = theLinkTreeNode.getToSubtree();

            // This reads text stored on an earlier pass of buildSingleJoinCondition. A subtree not
            // yet visited has no stored result for this build.
            String tempResult = theSubtree.getResult();

            // Add brackets if necessary.
            //
            if (bracketsAreNeeded)
            {
                result.delete(0, result.length());
                result.append(leftBracketSymbol);
                result.append(tempResult);
                result.append(rightBracketSymbol);
             }
            else
            {
                result.delete(0, result.length());
                result.append(tempResult);
            }
		}
		else if (theLinkOperandType == LinkOperandType.literal)
		{
			// A literal is to be converted to a string.
			//
			CrystalValue theValue;

			if (fromOperand)
				theValue = theLinkTreeNode.getFromValue();
			else
				theValue = theLinkTreeNode.getToValue();

            result.delete(0, result.length());
            // The literal is formatted by the value builder according to its own value type.
            valueBuilder.convertFieldValueToString(
                    theValue.getValueType(),
                    0,
                    theValue,
                    false,
                    false,
                    true,
                    extendableOptions,
                    result);
        }

        // Any other operand type yields an empty result.
        //
        else
        {
            // An operand type other than field, subtree or literal leaves an empty buffer. The
            // caller then keeps only the other operand.
            result.delete(0, result.length());
        }
	    return;
    }

    // At the node level, we need to establish which field of the two sides of the
    // pair gets the star condition which will cause any unmatched tuples to be
    // returned by the left or right outer join.
    //
    // This is the expression build for only one link pair.
    //
    void buildSingleLinkCondition(
    	        JoinNode theJoinTreeNode,
                LinkOperator theLinkOperatorType,
                String fromResult,
                String toResult,
                ExtendableOptions extendableOptions,
                StringBuffer result)
    {
		JoinType theJoinOperatorType = theJoinTreeNode.getJoinType();
        // The buffer is cleared first, so the result holds only this one comparison.
        result.delete(0, result.length());

		// Start with the from operand.
		//
		result.append(fromResult);

		// For a left outer join with the from field on the from side, or a right outer
		// join with the from field on the to side, the star precedes the operator.
		//
		if (starEqualJoin)
		{
			// && binds tighter than ||, so this reads (left outer AND from field on the from side)
			// OR (right outer AND from field on the to side). The star goes before the operator,
			// for example "A.x*=B.y". The flags read here were set by the getOperandResult calls
			// for this same link pair.
			if (theJoinOperatorType == JoinType.leftOuterJoin &&
					fromFieldFlags.fieldInFromTableList ||
					theJoinOperatorType == JoinType.rightOuterJoin &&
					fromFieldFlags.fieldInToTableList)
				result.append(starSymbol);
		}

		switch (theLinkOperatorType.value())
		{
            case 4:
			{
				result.append(equalSymbol);
   				break;
			}

			case 8:
			{
				result.append(notEqualSymbol);
    			break;
			}

			case 16:
	        {
				result.append(lessThanSymbol);
				break;
			}

			case 32:
			{
			    result.append(lessThanOrEqualSymbol);
				break;
   			}

		    case 64:
			{
				result.append(greaterThanSymbol);
				break;
			}

			case 128:
			{
				result.append(greaterThanOrEqualSymbol);
				break;
			}

            default:
                break;
		}

        // For a right outer join with the to field on the to side, or a left outer
        // join with the to field on the from side, the star follows the operator.
        //
		if (starEqualJoin)
		{
            // Same precedence as above: (right outer AND to field on the to side) OR (left outer
            // AND to field on the from side). The star follows the operator, for example
            // "A.x=*B.y". If neither test holds, the plain operator is emitted.
            if (theJoinOperatorType == JoinType.rightOuterJoin &&
					    toFieldFlags.fieldInToTableList ||
                    theJoinOperatorType == JoinType.leftOuterJoin &&
					    toFieldFlags.fieldInFromTableList)
				result.append(starSymbol);
		}

        // Finish with the to operand.
        //
        result.append(toResult);
    }

	void getLinkTableNames(
			LinkNode linkTreeRoot,
			StringBuffer fromTableName,
			StringBuffer toTableName,
            ExtendableOptions extendableOptions) throws QueryBuilderException
	{
        try
        {
		    // Only the first table on each side is named. The names are appended to the buffers
		    // the caller passes in, without clearing them.
		    TableInfo fromTable = linkTreeRoot.getFirstTable(SideOfNode.fromSide);
            nameBuilder.buildFullTableName(fromTable, extendableOptions, fromTableName);

		    TableInfo toTable = linkTreeRoot.getFirstTable(SideOfNode.toSide);
            nameBuilder.buildFullTableName(toTable, extendableOptions, toTableName);
        }
        catch (DBException dbException)
        {
	        throw new QueryBuilderException(
	                "CRC00000269",
	                "",
	                QueryBuilderResources.getFactory(),
	                "UnexpectedQueryBuilderError");
        }
    }
}
