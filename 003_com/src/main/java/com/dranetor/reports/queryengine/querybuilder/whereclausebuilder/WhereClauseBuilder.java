/*
 * Translates a tree of record-filter nodes into SQL WHERE text and adds it to whatever WHERE
 * clause the query already has. buildWhereClause reads the existing clause, joins it with AND,
 * then calls appendRangeNode, which recurses through AND, OR and NOT nodes down to predicate
 * leaves. appendCriterion expands each leaf: an array value becomes an OR list, a range value
 * becomes one or two bound comparisons, and both recurse until a single value is reached. Field
 * names come from nameBuilder, literals from valueBuilder, and parameter placeholders from
 * appendParameter. Every symbol written is a field set by initOperators, and adjustOperator may
 * swap the operator of a single-value comparison, so subclasses can change both.
 */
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

import java.util.Iterator;

/**
 * Implementation of a WHERE clause builder. Derived builders may change the
 * operator symbols and adjust the operator of a single criterion.
 */
public class WhereClauseBuilder implements IWhereClauseBuilder
{
    /**
     * Builds full field names for the left side of each comparison and for field-valued right
     * sides; buildWhereClause throws if this or valueBuilder is null.
     */
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;

    // Where clause related symbols
    protected String openParen;
    protected String closeParen;
    protected String and;
    protected String or;
    protected String not;
    protected String equals;
    protected String notEqual;
    protected String lessThan;
    protected String lessOrEqual;
    protected String greaterThan;
    protected String greaterOrEqual;
    protected String plus;
    protected String minus;
    protected String multiply;
    protected String divide;
    protected String dot;
    protected String quote;
    protected String crystalLike;
    protected String crystalStartsWith;
    protected String like;
    protected String startWith;
    protected String hexPrefix;
    /**
     * IS and NULL carry their own surrounding spaces because they are appended directly after the
     * field name, giving for example "col IS  NOT  NULL ".
     */
    protected String nullKeyword;
    protected String isKeyword;

    /**
     * initOperators runs inside this constructor, so an override in a subclass runs before that
     * subclass's own field initializers and constructor body.
     */
    public WhereClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        initOperators();
    }

    /**
     * Returns without touching the query when there are no record filters; otherwise replaces the
     * query's WHERE text with the old criteria ANDed to the new ones.
     */
    public void buildWhereClause(IQueryRecordFilters queryRecordFilters,
                                 ExtendableOptions options,
                                 Query query) throws IllegalArgumentException, QueryBuilderException

    {
        // Starts empty and is filled by query.getWhereClause with the existing clause text, which
        // the new criteria are then appended to.
        StringBuffer criterion = new StringBuffer();

        // Do we have record filter?
        if (queryRecordFilters.GetRecordFilters() == null )
        {
            return;
        }

        // Checked only after the null-filter test, so a query without filters returns quietly even
        // when a builder is missing.
        if( this.nameBuilder == null || this.valueBuilder == null )
        {
            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "UnknownQueryTarget");
        }

        // If there is an existing value in the WHERE clause
        // then we need to add ' AND ' to join both sets of criteria
        query.getWhereClause(criterion);
        // The existing criteria are wrapped in parentheses and joined to the new ones with AND. The
        // new node tree is always wrapped in parentheses at AND and OR nodes.
        if (criterion.length() > 0)
        {
            // Example: an existing clause "a=1" becomes "(a=1) AND ", and the new tree is appended
            // after the trailing AND.
            criterion.insert(0, this.openParen);
            criterion.append(this.closeParen);
            criterion.append(this.and);
        }

        // call a recursive method to add the criterion
        appendRangeNode(queryRecordFilters.GetRecordFilters(), options, criterion); 

   		// set the entire clause to the initial value StringBuffer
        // in the calling context
        query.setWhereClause(criterion.toString());
        return;
    }

    /**
     * Override to change the dialect's symbols; operators built from words are padded with spaces
     * because they are appended directly between names and values.
     */
    protected void initOperators()
    {
        // Initialize the operator symbols
        this.openParen = "(";
        this.closeParen = ")";
        this.and = " AND ";
        this.or = " OR ";
        this.not = " NOT ";
        this.equals = "=";
        this.notEqual = "<>";
        this.lessThan = "<";
        this.lessOrEqual = "<=";
        this.greaterThan = ">";
        this.greaterOrEqual = ">=";
        this.plus = "+";
        this.minus = "-";
        this.multiply = "*";
        this.divide = "/";
        this.dot = ".";
        this.quote = "'";
        this.hexPrefix = "0x";
        this.crystalLike = " CRYSTAL_LIKE ";
        this.crystalStartsWith = " CRYSTAL_STARTWITH ";
        this.like = " LIKE ";
        this.startWith = " START WITH ";
        this.nullKeyword = " NULL ";
        this.isKeyword = " IS ";
    }

    /**
     * Appends the criteria of a range node (AND, OR, NOT or a single predicate).
     * @param node range node
     * @param options options
     * @param criterion string buffer receiving the criteria
     * @throws QueryBuilderException
     */
    protected void appendRangeNode(RangeInfoNodeJDB node, ExtendableOptions options,
        StringBuffer criterion) throws QueryBuilderException
    {
        // Counts the children already written, so the separator goes only between children and
        // never before the first.
        int i;

        // Node type codes are 1 for AND, 2 for OR, 3 for NOT and 4 for a predicate; any other code
        // throws.
        switch (node.getNodeType().value())
        {
            default:
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
            // An AND node with no children writes "()", because the parentheses are appended
            // whatever the loop does.
            case 1: // AND
                criterion.append(this.openParen);
                i = 0;
                for (Iterator iter = node.getChildNodes().iterator(); iter.hasNext(); i++)
                {
                    if (i > 0)
                    {
                        criterion.append(this.and);
                    }

                    RangeInfoNodeJDB child = (RangeInfoNodeJDB) iter.next();
                    appendRangeNode(child, options, criterion);
                }
                criterion.append(this.closeParen);
                break;
            // Same shape as AND with OR as the separator; children a=1 and b=2 give "(a=1 OR
            // b=2)".
            case 2: // OR
                criterion.append(this.openParen);
                i = 0;
                for (Iterator iter = node.getChildNodes().iterator(); iter.hasNext(); i++)
                {
                    if (i > 0)
                    {
                        criterion.append(this.or);
                    }

                    RangeInfoNodeJDB child = (RangeInfoNodeJDB) iter.next();
                    appendRangeNode(child, options, criterion);
                }
                criterion.append(this.closeParen);
                break;
            // Only the first child is negated and any further children are ignored; the output is
            // "( NOT child)", and a NOT node with no child throws.
            case 3: // NOT
                Iterator iter = node.getChildNodes().iterator();
                if (iter.hasNext())
                {
                    criterion.append(this.openParen);
                    criterion.append(this.not);
                    RangeInfoNodeJDB child = (RangeInfoNodeJDB) iter.next();
                    appendRangeNode(child,  options, criterion);
                    criterion.append(this.closeParen);
                }
                else
                {
                    throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
                }
                break;
            // A predicate adds no parentheses of its own here; array and range values supply them
            // inside appendCriterion.
            case 4: // predicate
                appendCriterion(node.getField(), node.getOperator(), node.getValue(),
                    options, criterion);
        }
    }

    /**
     * Build a single value criterion
     * @param field field object
     * @param op operator
     * @param valueObj value to compare against
     * @param options options
     * @param sb string buffer
     * @throws QueryBuilderException
     */
    protected void appendCriterion(FieldInfo field, RangeOperator op,
        CrystalValue valueObj, ExtendableOptions options, StringBuffer sb)
        throws QueryBuilderException
    {
        // A null value can only be tested with operator 11 or 12; any other operator throws after
        // the field name has already been written into sb.
        if (valueObj == null ) //null value, dont convert anything
        {
            StringBuffer name = new StringBuffer();
            this.nameBuilder.buildFullFieldName(field, options, name);
            sb.append(name);

            switch (op.value())
            {
            default:
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
            case 11: // is null
                sb.append(this.isKeyword);
                break;
            case 12: // is not null
                sb.append(this.isKeyword);
                sb.append(this.not);
                break;
            }
            // Appended once after either case, so both forms end with the NULL keyword.
            sb.append(this.nullKeyword);
            return;
        }
        else if (valueObj instanceof ArrayValue)
        {
            // Validate operators
            if (op.value() == 1
                || op.value() == 2
                || op.value() == 7
                || op.value() == 8
                || op.value() == 9
                || op.value() == 10)
            {
                // validation OK
            }
            else
            {
                // Allowed array operators are equal, not equal, like, not like, starting with and
                // not starting with.
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
            }

            // Negated operators are applied to each element without negation,
            // the negation is put in front of the whole list
            RangeOperator lop = op;
            // A negated operator is mapped to its positive form for the elements, and a single NOT
            // is written in front of the list instead.
            if (op.value() == 2)
            {
                lop = RangeOperator.equal;
            }
            else if (op.value() == 8)
            {
                lop = RangeOperator.like;
            }
            else if (op.value() == 10)
            {
                lop = RangeOperator.startingWith;
            }

            if (op.value() == 2
                || op.value() == 8
                || op.value() == 10)
            {
                // Example: not equal with elements 1 and 2 gives " NOT (f=1 OR f=2)".
                sb.append(this.not);
            }

            sb.append(this.openParen);

            ArrayValue arrValue = (ArrayValue) valueObj;
            // An empty array writes "()" (or " NOT ()"); each element recurses, so with operator
            // 1, 7 or 9 a null element reaches the null branch and throws.
            for (int i = 0; i < arrValue.getLength(); i++)
            {
                CrystalValue value = arrValue.get(i);
                appendCriterion(field,  lop, value, options, sb);

                // OR is written after every element except the last.
                if (i < arrValue.getLength()-1)
                {
                    sb.append(this.or);
                }
            }

            sb.append(this.closeParen);
        }
        else if (valueObj instanceof RangeValue)
        {
            // Validate operators
            if (op.value() == 1
                || op.value() == 2)
            {
                // validation OK
            }
            else
            {
                // Ranges accept only equal and not equal; not equal negates the whole range as one
                // unit.
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
            }

            RangeValue range = (RangeValue) valueObj;

            // Avoid the "is null" case in a range value
            if (range.getStartValue() == null && range.getEndValue() == null)
            {
                // A range with neither bound would describe a null test, so it is rejected.
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
            }

            if (range.getStartValue() != null
                && (range.getStartValue() instanceof RangeValue
                    || range.getStartValue() instanceof ArrayValue))
            {
                // Bounds must be single values; a nested range or array bound throws.
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
            }

            if (range.getEndValue() != null
                && (range.getEndValue() instanceof RangeValue
                    || range.getEndValue() instanceof ArrayValue))
            {
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
            }

            if (op.value() == 2)
            {
                sb.append(this.not);
            }

            // Parentheses are needed only when both bounds form an AND pair; a one-sided range
            // becomes a single bare comparison.
            if (range.getStartValue() != null && range.getEndValue() != null)
            {
                sb.append(this.openParen);
            }

            if (range.getStartValue() != null)
            {
                // An excluded start bound uses greater than, an included one uses not less than
                // (>=). Example: 5 to 10 with only the start included gives "(f>=5 AND f<10)".
                RangeOperator lop = RangeOperator.greaterThan;  // open range
                if (range.getIncludeStart())  // closed range
                {
                    lop = RangeOperator.notLessThan;
                }

                appendCriterion(field,  lop, range.getStartValue(), options, sb);
            }

            if (range.getStartValue() != null && range.getEndValue() != null)
            {
                sb.append(this.and);
            }

            if (range.getEndValue() != null)
            {
                // An excluded end bound uses less than, an included one uses not greater than
                // (<=).
                RangeOperator lop = RangeOperator.lessThan;  // open range
                if (range.getIncludeEnd())  // closed range
                {
                    lop = RangeOperator.notGreaterThan;
                }

                appendCriterion(field,  lop, range.getEndValue(), options, sb);
            }

                if (range.getStartValue() != null && range.getEndValue() != null)
                {
                    sb.append(this.closeParen);
                }
            }
            else
            {
                // Single-value case: the field name is written first, then the operator symbol,
                // then the right side.
                StringBuffer name = new StringBuffer();
                this.nameBuilder.buildFullFieldName(field, options, name);
                sb.append(name);
                // Set only for like and not like, and passed to valueBuilder when the right side
                // is a literal.
                boolean processAsString = false;

                // Runs after the name is written and before the symbol is chosen, so a subclass
                // can swap the operator; the adjusted value also sets the starting-with flag
                // passed to valueBuilder below.
                op = adjustOperator(field, op, valueObj);

            // Codes 4 and 6 are written as >= and <=; codes 11 and 12 with a non-null value fall
            // through to the throwing default.
            switch (op.value())
            {
            case 1: // equal
                sb.append(this.equals);
                break;
            case 2: // not equal
                sb.append(this.notEqual);
                break;
            case 3: // less than
                sb.append(this.lessThan);
                break;
            case 4: // not less than
                sb.append(this.greaterOrEqual);
                break;
            case 5: // greater than
                sb.append(this.greaterThan);
                break;
            case 6: // not greater than
                sb.append(this.lessOrEqual);
                break;
            case 7: // like
                sb.append(this.like);
                processAsString = true;
                break;
            case 8: // not like
                sb.append(this.not);
                sb.append(this.like);
                processAsString = true;
                break;
            // Starting with is written with the plain LIKE symbol; the operator's code 9 or 10 is
            // passed to valueBuilder as a true flag instead of setting processAsString.
            case 9: // starting with
                sb.append(this.like);
                break;
            case 10: // not starting with
                sb.append(this.not);
                sb.append(this.like);
                break;
            default:
                throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "InvalidRangeInfoCriteria");
            }

                // The right side is another field: the name buffer is cleared and reused for that
                // field's full name.
                if (valueObj instanceof FieldValue)
                {
                    FieldValue fieldValue = (FieldValue) valueObj;
                    name.delete(0, name.length());
                    this.nameBuilder.buildFullFieldName(fieldValue.getField(), options, name);
                    sb.append(name);
                }
                else if (valueObj instanceof ParameterInfoValue)
                {
                    // The right side is a report parameter; appendParameter clears the buffer
                    // itself before writing the placeholder.
                    ParameterInfoValue parameterValue = (ParameterInfoValue) valueObj;
                    name.delete(0, name.length());
                    appendParameter(parameterValue.getParameter(),  options, name);
                    sb.append(name);
                 }
            else
            {
                // For a date-time value the field's declared type decides the conversion;
                // otherwise the value's own type does.
                StringBuffer value = new StringBuffer();
                this.valueBuilder.convertFieldValueToString(valueObj.getValueType() == ValueType.dateTime ? field.dataType : valueObj.getValueType(),
                    field.m_Attributes, valueObj,
                    op.value() == 9 || op.value() == 10,
                    processAsString, true, options, value);
                sb.append(value.toString());
            }
        }
    }

    /**
     * Clears sb before writing, so any earlier content is discarded; a null parameter leaves sb
     * empty, and nothing follows the operator in the criterion.
     */
    protected void appendParameter(ParameterInfo parameter, ExtendableOptions options, StringBuffer sb)
        throws QueryBuilderException
    {
        sb.delete(0, sb.length());
        if (parameter == null)
        {
            return;
        }

        // Single-valued parameters of these kinds are converted as string values
        boolean processAsString = false;
        // Parameters of data type 11 or 13 are converted through valueBuilder as strings only when
        // they take a single value and no ranges; all others are written as the raw placeholder.
        switch (parameter.dataType.value())
        {
        case 11:
        case 13:
            processAsString = true;

            if (parameter.allowMultipleValues || parameter.allowRanges)
            {
                processAsString = false;
            }
            break;
        }
        // Example: a parameter named Region gives the placeholder "{?Region}".
        String paramName = "{?" + parameter.m_Name + "}";
        if (processAsString)
        {
                // The placeholder is converted as a string value with both the starting-with and
                // processAsString flags false.
                this.valueBuilder.convertFieldValueToString(
                    ValueType.string,  parameter.m_Attributes,
                    StringValue.fromString(paramName), false, false, true, options, sb);
        }
        else
        {
            sb.append(paramName);
        }
    }

    /**
     * Method to adjust the operator for a range node. This method is empty in the super class
     * and is overridden in the Sybase implementation.
     * @param field            Field for this range node
     * @param op               Original operator
     * @param valueObj         Reference value
     * @return the operator to write
     */
    protected RangeOperator adjustOperator(FieldInfo field, RangeOperator op, CrystalValue valueObj)
    {
        // Called only for single-value criteria, after the field name is written; the base class
        // returns the operator unchanged.
        return op;
    }


}
