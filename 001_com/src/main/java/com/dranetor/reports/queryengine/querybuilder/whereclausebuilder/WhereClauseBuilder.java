package com.dranetor.reports.queryengine.querybuilder.whereclausebuilder;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldValue;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfoValue;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryRecordFilters;
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>The SQL Where Clause is built into the query. The Where Clause
 * corresponds to the selection criteria included in a Query.
 * The IWhereClauseBuilder manages the process of building
 * the selection criteria sections of the Where Clause in a SQL query.
 * </p>
 */
public class WhereClauseBuilder implements IWhereClauseBuilder
{

    /**
     * Initialize the WhereClauseBuilder with a NameBuilder
     * and an ValueBuilder.
     * @param nameBuilder an NameBuilder object.
     * @param valueBuilder an ValueBuilder object.
     * @param whereClauseOptionName String
     */
    public WhereClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, String whereClauseOptionName)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;

        // configure the symbols being used.
        setSymbols();
        doNotUseNotForRangeAndMultipleValues = false;
        // The option name is matched case-insensitively. A null or different name leaves NOT in
        // use for ranges.
        if (whereClauseOptionName != null && whereClauseOptionName.equalsIgnoreCase(DoNotUseNotForRangeAndMultipleValues))
        {
            doNotUseNotForRangeAndMultipleValues = true;
        }
    }

    /**
     * <p> Build and insert a new Where Clause. </p>
     * <p> Uses the record filter tree of the query filters to build the
     * criteria and appends them to the where clause of the query. </p>
     * @param queryFilters IQueryRecordFilters
     * @param extendableOptions ExtendableOptions
     * @param query Query
     */
    public void buildWhereClause(IQueryRecordFilters queryFilters,
        ExtendableOptions extendableOptions, Query query)
            throws IllegalArgumentException, QueryBuilderException
    {
        // set up a StringBuffer to hold
        // the Where Clause String we will add to the Query
        StringBuffer whereClause = new StringBuffer();

        // Are there any recordFilters?
        if (queryFilters.GetRecordFilters() == null)
        {
            // No RecordFilter/RangeInfo thus no Where Clause Required
            return;
        }

        // Test that we have an NameBuilder and ValueBuilder object
        if (nameBuilder == null || valueBuilder == null)
        {
            throw new QueryBuilderException("CRC00000292", "", QueryBuilderResources.getFactory(), "UnknownQueryTarget");
        }

        // Get the current where clause, which has already been built
        // out of database specific criteria.
        query.getWhereClause(whereClause);
        if (whereClause.length() > 0)
        {
            // if there was already a where clause do AND so we can append the new criteria.
            whereClause.insert(0, leftBracketSymbol);
            whereClause.append(rightBracketSymbol);
            whereClause.append(andSymbol);
        }

        // recursively build a range for each selection in the record filter
        // and add it to the query
        buildRangeForRangeNode(queryFilters.GetRecordFilters(), extendableOptions, whereClause);
        query.setWhereClause(whereClause.toString());
    }

    /**
     * Sets the tokens and symbols used to build the where clause.
     */
    protected void setSymbols()
    {
        // tokens and symbols
        leftBracketSymbol = "(";
        rightBracketSymbol = ")";

        // The keyword symbols carry their own surrounding spaces. Comparison symbols have none,
        // giving text such as f=1 AND g<>2.
        andSymbol = " AND ";
        orSymbol = " OR ";
        notSymbol = " NOT ";

        equalSymbol = "=";
        notEqualSymbol = "<>";
        lessThanSymbol = "<";
        lessThanOrEqualSymbol = "<=";
        greaterThanSymbol = ">";
        greaterThanOrEqualSymbol = ">=";
        plusSymbol = "+";
        minusSymbol = "-";
        multiplySymbol = "*";
        divideSymbol = "/";
        dotSymbol = ".";
        quoteSymbol = "\'";

        crystalLikeSymbol = " CRYSTAL_LIKE ";
        crystalStartWithSymbol = " CRYSTAL_STARTWITH ";
        likeSymbol = " LIKE ";
        startWithSymbol = " START WITH ";
        binarySymbol = "0x";

        // NULL and IS have spaces on both sides, so "f IS NOT NULL" contains doubled spaces. SQL
        // ignores them.
        nullSymbol = " NULL ";
        isSymbol = " IS ";

    }

    /**
     * Build a Range: Adds start and end ranges, equalvalue, array.
     * This method will recursively create range and array nodes by calling itself.
     * @param filterTree RangeInfoNodeJDB
     * @param extendableOptions ExtendableOptions
     * @param whereClause StringBuffer
     */
    protected void buildRangeForRangeNode(RangeInfoNodeJDB filterTree, ExtendableOptions extendableOptions,
        StringBuffer whereClause) throws QueryBuilderException
    {
        Collection<RangeInfoNodeJDB> subNodes;
        Iterator<RangeInfoNodeJDB> subNodeIter;
        // Node types: 1 is AND, 2 is OR, 3 is NOT, 4 is a leaf range. Any other value throws.
        switch (filterTree.getNodeType().value())
        {
            // AND node
            case 1:
                // check for ( and add it to the where clause
                whereClause.append(leftBracketSymbol);
                subNodes = filterTree.getChildNodes();

                // process all children nodes

                // keep a running count on each node processed.
                // A count of 0 means this is the first time around
                // and we dont append the "AND" symbol.
                int subNodeN = 0;
                for (RangeInfoNodeJDB rio : subNodes)
                {
                    // The separator goes before every child except the first, so n children give
                    // n-1 ANDs. For example, three children give (a AND b AND c).
                    if (subNodeN > 0)
                    {
                        // add "AND" to the where clause
                        whereClause.append(andSymbol);
                    }

                    // Recursively call the method to process the child subNodes
                    buildRangeForRangeNode(rio, extendableOptions, whereClause);
                    subNodeN++;
                }
                // check for ) and add it to the where clause
                whereClause.append(rightBracketSymbol);

                break;
            // OR node
            case 2:
                // check for ( and add it to the where clause
                whereClause.append(leftBracketSymbol);

                subNodes = filterTree.getChildNodes();

                // process all children nodes

                // keep a running count on each node processed.
                // A count of 0 means this is the first time around
                // and we dont append the "OR" symbol.

                int subNodeN1 = 0;
                for (RangeInfoNodeJDB rio1 : subNodes)
                {
                    // The separator goes before every child except the first, so n children give
                    // n-1 ORs.
                    if (subNodeN1 > 0)
                    {
                        // add "OR" to the where clause
                        whereClause.append(orSymbol);
                    }

                    // Recursively call the method to process the child subNodes
                    buildRangeForRangeNode(rio1, extendableOptions, whereClause);
                    subNodeN1++;
                }

                // check for ) and add it to the where clause
                whereClause.append(rightBracketSymbol);

                break;

            // NOT node
            case 3:

                subNodes = filterTree.getChildNodes();
                subNodeIter = subNodes.iterator();
                // A NOT node must have at least one child. Only the first child is used and any
                // further children are ignored.
                if (subNodeIter.hasNext() != true)
                {
                    // If there are no subNodes something is wrong
                    // throw an exception
                    throw new QueryBuilderException("CRC00000293", "", QueryBuilderResources.getFactory(),
                        "InvalidRangeInfoCriteria");
                }

                // check for ( and add it to the where clause
                whereClause.append(leftBracketSymbol);
                // Add NOT to the where clause
                whereClause.append(notSymbol);

                RangeInfoNodeJDB rio2 = subNodeIter.next();

                // Recursively call the method to process the child subNode
                buildRangeForRangeNode(rio2, extendableOptions, whereClause);

                // check for ) and add it to the where clause
                whereClause.append(rightBracketSymbol);

                break;

            // range leaf node
            case 4:

                // process the range node
                buildSingleRange(filterTree.getField(),
                    filterTree.getOperator(),
                    filterTree.getValue(),
                    extendableOptions,
                    whereClause);
                break;
            default:
                // If we get a node we dont expect, throw an exception
                throw new QueryBuilderException("CRC00000294", "", QueryBuilderResources.getFactory(),
                    "InvalidRangeInfoCriteria");
        }

    }

    /**
     * Build a FieldValue or a ConstantValue range (equal, not equal, between, not between, less then, etc...)
     * This function is recursive, can make calls to itself.
     * @param field FieldInfo
     * @param selectionOperator RangeOperator
     * @param value CrystalValue
     * @param extendableOptions ExtendableOptions
     * @param whereClause StringBuffer
     */
    protected void buildSingleRange(FieldInfo field, RangeOperator selectionOperator, CrystalValue value,
        ExtendableOptions extendableOptions, StringBuffer whereClause) throws QueryBuilderException
    {

        // test if the value is null
        // If it is, check if appropriate selection operator is used (IsNull/NotIsNull)
        if (value == null)
        {
            StringBuffer tempString = new StringBuffer();
            nameBuilder.buildFullFieldName(field, extendableOptions, tempString);
            whereClause.append(tempString);
            switch (selectionOperator.value())
            {
                // Null Value is Null
                case 11:
                    whereClause.append(isSymbol);
                    break;
                // Null Value is Not Null
                case 12:
                {
                    whereClause.append(isSymbol);
                    whereClause.append(notSymbol);
                    break;
                }
                // anything else is an invalid use of nulls.
                default:
                    throw new QueryBuilderException("CRC00000295", "", QueryBuilderResources.getFactory(),
                        "InvalidRangeInfoCriteria");
            }
            // Add the Null symbol
            whereClause.append(nullSymbol);
        }
        else if (value instanceof ArrayValue)
        {
            // check that we are using a supported selection operator
            if (selectionOperator.value() != 1
                && selectionOperator.value() != 2
                && selectionOperator.value() != 7
                && selectionOperator.value() != 8
                && selectionOperator.value() != 9
                && selectionOperator.value() != 10)
            {
                throw new QueryBuilderException("CRC00000296", "", QueryBuilderResources.getFactory(),
                    "InvalidRangeInfoCriteria");
            }
            // negated operators are applied to each element in their positive form,
            // with a single NOT in front of the whole list
            RangeOperator tempOperator = selectionOperator;
            // Operators 2, 8 and 10 are reduced to their positive forms 1, 7 and 9. Operators 1, 7
            // and 9 pass through unchanged, so no element ever carries its own NOT.
            if (selectionOperator.value() == 2)
            {
                tempOperator = RangeOperator.equal;
            }
            else if (selectionOperator.value() == 8)
            {
                tempOperator = RangeOperator.like;
            }
            else if (selectionOperator.value() == 10)
            {
                tempOperator = RangeOperator.startingWith;
            }

            if (selectionOperator.value() == 2
                || selectionOperator.value() == 8
                || selectionOperator.value() == 10)
            {
                // The single NOT placed before the bracketed list is what makes the positive
                // per-element operator correct. It is written even when
                // doNotUseNotForRangeAndMultipleValues is set, because that option is only checked
                // for ranges.
                whereClause.append(notSymbol);
            }
            // add a left bracket to the where clause
            whereClause.append(leftBracketSymbol);
            // break the array down into its individual components
            ArrayValue rangeArray = (ArrayValue) value;
            for (int rangeN = 0; rangeN < rangeArray.getLength(); rangeN++)
            {
                // Each element is built with the positive operator and the elements are joined by
                // OR, so a negated array such as not-equal over {1, 2} becomes NOT (f=1 OR f=2).
                // An empty array yields an empty pair of brackets.
                buildSingleRange(field, tempOperator, rangeArray.get(rangeN), extendableOptions, whereClause);
                if (rangeN < rangeArray.getLength() - 1)
                {
                    whereClause.append(orSymbol);
                }
            }
            // add the trailing bracket
            whereClause.append(rightBracketSymbol);
        }
        else if (value instanceof RangeValue)
        {
            // check that we are using a supported selection operator
            if (selectionOperator.value() != 1 && selectionOperator.value() != 2)
            {
                throw new QueryBuilderException("CRC00000297", "", QueryBuilderResources.getFactory(),
                    "InvalidRangeInfoCriteria");
            }
            RangeValue rangeValue = (RangeValue) value;
            // A range with neither end would produce no SQL, so it is rejected.
            if (rangeValue.getStartValue() == null && rangeValue.getEndValue() == null)
            {
                throw new QueryBuilderException("CRC00000298", "", QueryBuilderResources.getFactory(),
                    "InvalidRangeInfoCriteria");
            }
            // Nested ranges or arrays as a bound are rejected, so the recursive calls below always
            // reach the plain-value branch.
            if (rangeValue.getStartValue() != null
                && (rangeValue.getStartValue() instanceof RangeValue || rangeValue.getStartValue() instanceof ArrayValue))
            {
                throw new QueryBuilderException("CRC00000299", "", QueryBuilderResources.getFactory(),
                    "InvalidRangeInfoCriteria");
            }
            if (rangeValue.getEndValue() != null
                && (rangeValue.getEndValue() instanceof RangeValue || rangeValue.getEndValue() instanceof ArrayValue))
            {
                throw new QueryBuilderException("CRC00000300", "", QueryBuilderResources.getFactory(),
                    "InvalidRangeInfoCriteria");
            }
            // negate the range unless the target does not support NOT here;
            // in that case the complement of the range is built instead
            boolean buildComplement = (selectionOperator.value() == 2 && doNotUseNotForRangeAndMultipleValues);
            if (selectionOperator.value() == 2 && !doNotUseNotForRangeAndMultipleValues)
            {
                whereClause.append(notSymbol);
            }

            // bracket the criteria
            if (rangeValue.getStartValue() != null && rangeValue.getEndValue() != null)
            {
                whereClause.append(leftBracketSymbol);
            }

            // Add the Start if the range has one.
            if (rangeValue.getStartValue() != null)
            {

                // determine if we need start or next start
                selectionOperator = buildComplement
                    ? (rangeValue.getIncludeStart() ? RangeOperator.lessThan : RangeOperator.notGreaterThan)
                    : (rangeValue.getIncludeStart() ? RangeOperator.notLessThan : RangeOperator.greaterThan);

                buildSingleRange(field, selectionOperator, rangeValue.getStartValue(), extendableOptions, whereClause);
            }

            // if both rangeValue.getStartValue and getEndValue is set we need to add an "AND" (an "OR" for the complement).
            if (rangeValue.getStartValue() != null && rangeValue.getEndValue() != null)
            {
                whereClause.append(buildComplement ? orSymbol : andSymbol);
            }

            // Add the end if the range has one.
            if (rangeValue.getEndValue() != null)
            {
                // determine if we need end or next end
                selectionOperator = buildComplement
                    ? (rangeValue.getIncludeEnd() ? RangeOperator.greaterThan : RangeOperator.notLessThan)
                    : (rangeValue.getIncludeEnd() ? RangeOperator.notGreaterThan : RangeOperator.lessThan);
                buildSingleRange(field, selectionOperator, rangeValue.getEndValue(), extendableOptions, whereClause);
            }

            // close the bracket
            if (rangeValue.getStartValue() != null && rangeValue.getEndValue() != null)
            {
                whereClause.append(rightBracketSymbol);
            }
        }
        else
        {

            StringBuffer tempString = new StringBuffer();
            nameBuilder.buildFullFieldName(field, extendableOptions, tempString);
            whereClause.append(tempString);
            // use of like is required if wildcards are to be used.
            boolean wildCardReplaced = false;
            // Subclasses may override this hook. The switch below reads the operator it returns.
            selectionOperator = adjustSelectionOperator(field, selectionOperator, value);
            switch (selectionOperator.value())
            {
                case 1:
                    whereClause.append(equalSymbol);
                    break;
                case 2:
                    whereClause.append(notEqualSymbol);
                    break;
                case 3:
                    whereClause.append(lessThanSymbol);
                    break;
                case 4:
                    whereClause.append(greaterThanOrEqualSymbol);
                    break;
                case 5:
                    whereClause.append(greaterThanSymbol);
                    break;
                case 6:
                    whereClause.append(lessThanOrEqualSymbol);
                    break;
                // like
                case 7:
                    whereClause.append(likeSymbol);
                    // Only the LIKE forms set this flag, so the value builder converts wildcards
                    // only for 7 and 8. Starting-with (9 and 10) is instead signalled by the
                    // prefix flag passed below.
                    wildCardReplaced = true;
                    break;
                // not like
                case 8:
                    whereClause.append(notSymbol);
                    whereClause.append(likeSymbol);
                    wildCardReplaced = true;
                    break;
                // starting with, written as LIKE
                case 9:
                    whereClause.append(likeSymbol);
                    break;
                // not starting with, written as NOT LIKE
                case 10:
                    whereClause.append(notSymbol);
                    whereClause.append(likeSymbol);
                    break;
                default:
                    // If we get an operator we dont expect, throw an exception
                    throw new QueryBuilderException("CRC00000301", "", QueryBuilderResources.getFactory(),
                        "InvalidRangeInfoCriteria");
            }

            if (value instanceof FieldValue)
            {
                // A field operand compares two columns. The right-hand column name goes through
                // the same name builder as the left.
                FieldValue fieldValue = (FieldValue) value;
                // Reuse the existing string buffer
                tempString.delete(0, tempString.length());
                nameBuilder.buildFullFieldName(fieldValue.getField(), extendableOptions, tempString);
                whereClause.append(tempString);
            }
            else if (value instanceof ParameterInfoValue)
            {
                ParameterInfoValue paramValue = (ParameterInfoValue) value;
                // Reuse the existing string buffer
                tempString.delete(0, tempString.length());
                buildParameterPlaceholder(paramValue.getParameter(), extendableOptions, tempString);
                whereClause.append(tempString);
            }
            else
            {
                // add the value; date-time values are converted using the field's data type
                StringBuffer stringValue = new StringBuffer();
                valueBuilder.convertFieldValueToString(
                        (value.getValueType() == ValueType.dateTime ? field.dataType : value.getValueType()),
                        field.m_Attributes,
                        value,
                        selectionOperator.value() == 9
                            || selectionOperator.value() == 10,
                        wildCardReplaced,
                        true,
                        extendableOptions,
                        stringValue);
                whereClause.append(stringValue.toString());
            }
        }
    }

    protected void buildParameterPlaceholder(ParameterInfo paramInfo, ExtendableOptions extendableOptions,
        StringBuffer placeholder) throws QueryBuilderException
    {
        // The buffer is cleared first, so callers always get only the placeholder. A null
        // parameter leaves it empty, and the comparison is then written with no right operand.
        placeholder.delete(0, placeholder.length());
        if (paramInfo != null)
        {
            boolean addQuotes = false;
            switch (paramInfo.dataType.value())
            {
                // Types 11 and 13 fall through to the empty default once addQuotes is set, and
                // every other type stays unquoted.
                case 11:
                case 13:
                    // Single-valued parameters of these types are quoted; parameters that
                    // allow multiple values or ranges are not.
                    addQuotes = (!paramInfo.allowMultipleValues && !paramInfo.allowRanges);
                default:
            }
            // The placeholder takes the form {?name}. When quoting is needed it is passed through
            // the value builder as a string literal, so quoting follows the target's rules.
            String paramName = "{?" + paramInfo.m_Name + "}";
            if (addQuotes)
            {
                valueBuilder.convertFieldValueToString(
                        ValueType.string,
                        paramInfo.m_Attributes,
                        StringValue.fromString(paramName),
                        false,
                        false,
                        true,
                        extendableOptions,
                        placeholder);
            }
            else
            {
                placeholder.append(paramName);
            }
        }
    }

    protected RangeOperator adjustSelectionOperator(FieldInfo field, RangeOperator selectionOperator, CrystalValue value)
    {
    
        // hook for subclasses whose drivers or databases do not support some
        // selection operators with specific operand data types; returns the operator unchanged here.
        return selectionOperator;
    }
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;

    protected String leftBracketSymbol;
    protected String rightBracketSymbol;

    protected String andSymbol;
    protected String orSymbol;
    protected String notSymbol;

    protected String equalSymbol;
    protected String notEqualSymbol;
    protected String lessThanSymbol;
    protected String lessThanOrEqualSymbol;
    protected String greaterThanSymbol;
    protected String greaterThanOrEqualSymbol;

    protected String plusSymbol;
    protected String minusSymbol;
    protected String multiplySymbol;
    protected String divideSymbol;
    protected String dotSymbol;
    protected String quoteSymbol;

    protected String crystalLikeSymbol;
    protected String crystalStartWithSymbol;

    protected String likeSymbol;
    protected String startWithSymbol;

    protected String binarySymbol;

    protected String nullSymbol;
    protected String isSymbol;

    protected boolean doNotUseNotForRangeAndMultipleValues;
    /**
     * This is the option name the constructor compares against. It must match whereOptionName[1]
     * in WhereClauseBuilderType.
     */
    private String DoNotUseNotForRangeAndMultipleValues = "DoNotUseNotForRangeAndMultipleValues";
}
