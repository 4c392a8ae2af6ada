/*
 * Turns a tree of record-filter nodes into SQL-style WHERE text and stores it on a Query.
 * buildWhereClause loads the query's current clause, joins the new conditions to it with AND, and
 * hands the tree to appendRangeInfoNode. That method recurses through AND, OR and NOT nodes down
 * to criterion leaves. Each leaf goes to appendRangeCriteria, which expands arrays into OR groups
 * and ranges into pairs of bounds, then writes the field name, operator and operand through the
 * injected name and value builders. All text goes into one shared StringBuffer in call order, and
 * every token comes from fields that initConstants fills in the constructor.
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
 * Every token is read from a protected field rather than written inline, so a subclass can change
 * the generated text by overriding initConstants.
 */
public class WhereClauseBuilder implements IWhereClauseBuilder
{

    /**
     * Builds qualified field names, both for the left side of each criterion and for operands that
     * are themselves fields.
     */
    protected INameBuilder nameBuilder;

    /**
     * Formats literal operands, and also formats single-valued parameter references in
     * appendParameter.
     */
    protected IValueBuilder valueBuilder;

    /**
     * This field and the token fields after it are set only by initConstants. The padded ones,
     * such as andOp, carry their own surrounding blanks, so callers append them with no extra
     * spacing.
     */
    protected String openParen;

    protected String closeParen;

    protected String andOp;

    protected String orOp;

    protected String notOp;

    protected String equalOp;

    protected String notEqualOp;

    protected String lessThanOp;

    protected String lessOrEqualOp;

    protected String greaterThanOp;

    protected String greaterOrEqualOp;

    protected String plusOp;

    protected String minusOp;

    protected String multiplyOp;

    protected String divideOp;

    protected String dotOp;

    protected String quoteOp;

    protected String likeCrystalOp;

    protected String startWithCrystalOp;

    protected String likeOp;

    protected String startWithOp;

    protected String hexPrefix;

    protected String nullOp;

    protected String isOp;

    public WhereClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        // This runs from the constructor, so an override runs before any subclass constructor body
        // and must not rely on subclass fields.
        initConstants();
    }

    /**
     * Build the where clause.
     */
    public void buildWhereClause(IQueryRecordFilters filters, ExtendableOptions options,
            Query query)
            throws IllegalArgumentException, QueryBuilderException
    {
        StringBuffer stringBuffer = new StringBuffer();

        // A null filter tree leaves the query's clause untouched and skips the builder check
        // below.
        if (filters.GetRecordFilters() != null)
        {
            if (this.nameBuilder != null && this.valueBuilder != null)
            {
                // The existing clause is loaded into the buffer first, so the new conditions are
                // appended after it.
                query.getWhereClause(stringBuffer);
                // Only a non-empty prior clause gets the joining AND. For example, 'A=1' plus an
                // AND node with one leaf yields 'A=1 AND (leaf)'.
                if (stringBuffer.length() > 0)
                    stringBuffer.append(this.andOp);
                appendRangeInfoNode(filters.GetRecordFilters(), options, stringBuffer);
                // The combined text replaces the query's clause as a whole. If an exception is
                // thrown earlier, the query keeps its old clause.
                query.setWhereClause(stringBuffer.toString());
            }
            else
            {
                // Both builders are required, but this is thrown only when a filter tree is
                // present.
                throw new QueryBuilderException("RCICRC99999999",
                        "",
                        QueryBuilderResources.getFactory(),
                        "UnknownQueryTarget");
            }
        }
    }

    /**
     * Initialize the operator and punctuation strings used when building the clause.
     */
    protected void initConstants()
    {
        this.openParen = "(";
        this.closeParen = ")";
        this.andOp = " AND ";
        this.orOp = " OR ";
        this.notOp = " NOT ";
        this.equalOp = "=";
        this.notEqualOp = "<>";
        this.lessThanOp = "<";
        this.lessOrEqualOp = "<=";
        this.greaterThanOp = ">";
        this.greaterOrEqualOp = ">=";
        this.plusOp = "+";
        this.minusOp = "-";
        this.multiplyOp = "*";
        this.divideOp = "/";
        this.dotOp = ".";
        this.quoteOp = "'";
        this.hexPrefix = "0x";
        this.likeCrystalOp = " CRYSTAL_LIKE ";
        this.startWithCrystalOp = " CRYSTAL_STARTWITH ";
        this.likeOp = " LIKE ";
        this.startWithOp = " START WITH ";
        this.nullOp = " NULL ";
        this.isOp = " IS ";
    }

    /**
     * Recursively walk the record node tree appending conditions to the buffer.
     */
    protected void appendRangeInfoNode(RangeInfoNodeJDB rangeInfoNode,
            ExtendableOptions additionalInfo, StringBuffer buffer) throws QueryBuilderException
    {
        // Node type 1 joins children with AND and type 2 joins them with OR, both inside
        // parentheses. Type 3 negates one child and type 4 is a leaf; any other value is rejected.
        switch (rangeInfoNode.getNodeType().value())
        {
            case 1: // AND
                buffer.append(this.openParen);
                // count is declared in the switch block scope, so the OR case below reuses the
                // same variable after resetting it.
                int count = 0;
                // An AND node with no children yields just '()'.
                for (Iterator I = rangeInfoNode.getChildNodes().iterator(); I.hasNext(); count++)
                {
                    // The separator goes before every child except the first, so n children
                    // produce n-1 ANDs.
                    if (count > 0)
                        buffer.append(this.andOp);
                    appendRangeInfoNode((RangeInfoNodeJDB)I.next(), additionalInfo, buffer);
                }
                buffer.append(this.closeParen);
                break;

            case 2: // OR
                buffer.append(this.openParen);
                count = 0;
                for (Iterator I = rangeInfoNode.getChildNodes().iterator(); I.hasNext(); count++)
                {
                    if (count > 0)
                        buffer.append(this.orOp);
                    appendRangeInfoNode((RangeInfoNodeJDB)I.next(), additionalInfo, buffer);
                }
                buffer.append(this.closeParen);
                break;

            case 3: // NOT, applied to the first child
                Iterator children = rangeInfoNode.getChildNodes().iterator();
                // Only the first child is negated, and any further children are never visited. A
                // NOT node with no child is rejected.
                if (!children.hasNext())
                    throw new QueryBuilderException("RCICRC99999999",
                            "",
                            QueryBuilderResources.getFactory(),
                                                                                     "InvalidRangeInfoCriteria");
                // The result has the form '( NOT child)', with the padded NOT token inside the
                // parentheses.
                buffer.append(this.openParen);
                buffer.append(this.notOp);
                appendRangeInfoNode((RangeInfoNodeJDB)children.next(), additionalInfo, buffer);
                buffer.append(this.closeParen);
                break;

            case 4: // criteria
                // A leaf carries the field, operator and operand that appendRangeCriteria turns
                // into text.
                appendRangeCriteria(rangeInfoNode.getField(),
                        rangeInfoNode.getOperator(),
                        rangeInfoNode.getValue(),
                        additionalInfo,
                        buffer);
                break;

            default:
                throw new QueryBuilderException("RCICRC99999999",
                        "",
                        QueryBuilderResources.getFactory(),
                                                                                 "InvalidRangeInfoCriteria");
        }
    }

    /**
     * Append a criterion to the where clause. Recursively for multiple terms in a range or
     * multiple values in an array.
     */
    protected void appendRangeCriteria(FieldInfo field, RangeOperator operator,
            CrystalValue value, ExtendableOptions additionalInfo, StringBuffer buffer)
            throws QueryBuilderException
    {
        // A null operand allows only the two null-test operators. For example, operator 12 on
        // field F gives 'F IS  NOT  NULL ', with doubled blanks from the padded tokens.
        if (value == null)
        {
            // The field name is built in a scratch buffer and then copied, so the name builder
            // never writes to the main buffer.
            StringBuffer tempBuffer = new StringBuffer();
            this.nameBuilder.buildFullFieldName(field, additionalInfo, tempBuffer);
            buffer.append(tempBuffer);
            switch (operator.value())
            {
                case 11: // is null
                    buffer.append(this.isOp);
                    break;

                case 12: // is not null
                    buffer.append(this.isOp);
                    buffer.append(this.notOp);
                    break;

                default:
                    throw new QueryBuilderException("RCICRC99999999",
                            "",
                            QueryBuilderResources.getFactory(),
                                                                                             "InvalidRangeInfoCriteria");

            }//end switch
            buffer.append(this.nullOp);
        }
        else if (value instanceof ArrayValue)
        {
            // Arrays accept operator values 1, 2 and 7 to 10. Each element is emitted with the
            // operator chosen below.
            if (operator.value() != 1
                    && operator.value() != 2
                    && operator.value() != 7
                    && operator.value() != 8
                    && operator.value() != 9
                    && operator.value() != 10)
            {
                throw new QueryBuilderException("RCICRC99999999",
                        "",
                        QueryBuilderResources.getFactory(),
                                                                                 "InvalidRangeInfoCriteria");
            }
            //negated operators are turned into their positive form for each value and
            // the NOT is applied once to the whole OR-joined group
            RangeOperator opr = operator;
            // The negated values 2, 8 and 10 are mapped to equal, like and startingWith for the
            // elements, and a single NOT is prefixed to the group.
            if (operator.value() == 2)
            {
                opr = RangeOperator.equal;
            }
            else if (operator.value() == 8)
            {
                opr = RangeOperator.like;
            }
            else if (operator.value() == 10)
            {
                opr = RangeOperator.startingWith;
            }
            // For example, operator 2 with elements 1 and 2 on F gives ' NOT (F=1 OR F=2)', with
            // the literals formatted by the value builder.
            if (operator.value() == 2
                    || operator.value() == 8
                    || operator.value() == 10)
            {
                buffer.append(this.notOp);
            }
            buffer.append(this.openParen);
            ArrayValue arrayValue = (ArrayValue)value;
            // An empty array yields '()' with no terms. Elements recurse with the mapped operator,
            // so an element that is itself a range is accepted only if that operator passes the
            // range check below.
            for (int n = 0; n < arrayValue.getLength(); n++)
            {
                appendRangeCriteria(field,
                        opr,
                        arrayValue.get(n),
                        additionalInfo,
                        buffer);
                // OR goes after every element except the last.
                if (n < arrayValue.getLength() - 1)
                    buffer.append(this.orOp);
            }
            buffer.append(this.closeParen);
        }
        else if (value instanceof RangeValue)
        {
            // Ranges allow only operator values 1 and 2, and value 2 negates the whole range.
            if (operator.value() != 1
                    && operator.value() != 2)
            {
                throw new QueryBuilderException("RCICRC99999999",
                        "",
                        QueryBuilderResources.getFactory(),
                                                                                 "InvalidRangeInfoCriteria");
            }
            RangeValue rangeValue = (RangeValue)value;
            //both start and end cannot be null
            if (rangeValue.getStartValue() == null && rangeValue.getEndValue() == null)
            {
                throw new QueryBuilderException("RCICRC99999999",
                        "",
                        QueryBuilderResources.getFactory(),
                                                                                 "InvalidRangeInfoCriteria");
            }
            //start cannot be range value or array
            if (rangeValue.getStartValue() != null
                    && (rangeValue.getStartValue() instanceof RangeValue || rangeValue.getStartValue() instanceof ArrayValue))
            {
                throw new QueryBuilderException("RCICRC99999999",
                        "",
                        QueryBuilderResources.getFactory(),
                                                                                 "InvalidRangeInfoCriteria");
            }
            //end cannot be range value or array
            if (rangeValue.getEndValue() != null
                    && (rangeValue.getEndValue() instanceof RangeValue || rangeValue.getEndValue() instanceof ArrayValue))
            {
                throw new QueryBuilderException("RCICRC99999999",
                        "",
                        QueryBuilderResources.getFactory(),
                                                                                 "InvalidRangeInfoCriteria");
            }
            //handle negation
            if (operator.value() == 2)
            {
                buffer.append(this.notOp);
            }
            //open paren
            if (rangeValue.getStartValue() != null && rangeValue.getEndValue() != null)
            {
                // Parentheses are added only when both bounds exist. A single bound is emitted
                // bare; for example, only an inclusive start of 5 gives 'F>=5'.
                buffer.append(this.openParen);
            }

            if (rangeValue.getStartValue() != null)
            {
                // Each bound recurses into the scalar branch. An inclusive start becomes
                // notLessThan, written '>=', and an exclusive one becomes greaterThan, written
                // '>'.
                appendRangeCriteria(field,
                        (rangeValue.getIncludeStart()) ? RangeOperator.notLessThan
                                : RangeOperator.greaterThan,
                        rangeValue.getStartValue(),
                        additionalInfo,
                        buffer);
            }
            if (rangeValue.getStartValue() != null && rangeValue.getEndValue() != null)
            {
                buffer.append(this.andOp);
            }
            if (rangeValue.getEndValue() != null)
            {
                // For example, an inclusive start of 5 and an exclusive end of 10 give '(F>=5 AND
                // F<10)', and operator 2 turns that into ' NOT (F>=5 AND F<10)'.
                appendRangeCriteria(field,
                        (rangeValue.getIncludeEnd()) ? RangeOperator.notGreaterThan
                                : RangeOperator.lessThan,
                        rangeValue.getEndValue(),
                        additionalInfo,
                        buffer);
            }
            //close paren
            if (rangeValue.getStartValue() != null && rangeValue.getEndValue() != null)
            {
                buffer.append(this.closeParen);
            }
        }
        else
        {
            // In the scalar case the output is the field name, then the operator token, then the
            // operand, which may be another field, a parameter or a literal.
            StringBuffer tempBuffer = new StringBuffer();
            this.nameBuilder.buildFullFieldName(field, additionalInfo, tempBuffer);
            buffer.append(tempBuffer);
            // This flag is set only for values 7 and 8 and is passed on to the value builder.
            // Values 9 and 10 also emit LIKE but leave it false.
            boolean useCrystalLike = false;
            // The check runs after the field name is written and before the operator; the default
            // does nothing. An override that throws aborts before setWhereClause, so the query
            // keeps its old clause.
            validateOperands(field, operator, value);
            switch (operator.value())
            {
                case 1: // equal
                    buffer.append(this.equalOp);
                    break;

                case 2: // not equal
                    buffer.append(this.notEqualOp);
                    break;

                case 3: // less than
                    buffer.append(this.lessThanOp);
                    break;

                case 4: // not less than
                    // notLessThan is written as '>=', and notGreaterThan, further down, as '<='.
                    buffer.append(this.greaterOrEqualOp);
                    break;

                case 5: // greater than
                    buffer.append(this.greaterThanOp);
                    break;

                case 6: // not greater than
                    buffer.append(this.lessOrEqualOp);
                    break;

                case 7: // like
                    buffer.append(this.likeOp);
                    useCrystalLike = true;
                    break;

                case 8: // not like
                    // The negated LIKE forms write ' NOT  LIKE ' after the field name, with
                    // doubled blanks from the two padded tokens.
                    buffer.append(this.notOp);
                    buffer.append(this.likeOp);
                    useCrystalLike = true;
                    break;

                case 9: // starting with
                    // The starting-with forms emit the same LIKE token as like; the difference
                    // reaches the output only through the flag passed to the value builder below.
                    buffer.append(this.likeOp);
                    break;

                case 10: // not starting with
                    buffer.append(this.notOp);
                    buffer.append(this.likeOp);
                    break;

                default:
                    throw new QueryBuilderException("RCICRC99999999",
                            "",
                            QueryBuilderResources.getFactory(),
                                                                                     "InvalidRangeInfoCriteria");
            }
            if (value instanceof FieldValue)
            {
                FieldValue fieldValue = (FieldValue)value;
                // The scratch buffer still holds the left-hand field name, so it is cleared before
                // the right-hand name is built.
                tempBuffer.delete(0, tempBuffer.length());
                this.nameBuilder.buildFullFieldName(fieldValue.getField(),
                        additionalInfo,
                        tempBuffer);
                buffer.append(tempBuffer);
            }
            else if (value instanceof ParameterInfoValue)
            {
                ParameterInfoValue parameterInfoValue = (ParameterInfoValue)value;
                tempBuffer.delete(0, tempBuffer.length());
                // The parameter reference takes the place of the left-hand name in the scratch
                // buffer before being copied into the main buffer.
                appendParameter(parameterInfoValue.getParameter(),
                        additionalInfo,
                        tempBuffer);
                buffer.append(tempBuffer);
            }
            else
            {
                //date-time values are formatted using the field's data type
                StringBuffer tempBuffer1 = new StringBuffer();
                // Date-time literals are typed by the field's declared data type, and other
                // literals by their own value type. The flags passed are: true only for operator
                // values 9 and 10, then the useCrystalLike result, then a constant true.
                this.valueBuilder.convertFieldValueToString((value.getValueType() == ValueType.dateTime)
                        ? field.dataType
                        : value.getValueType(),
                        field.m_Attributes,
                        value,
                        (operator.value() == 9
                                || operator.value() == 10),
                        useCrystalLike,
                        true,
                        additionalInfo,
                        tempBuffer1);
                buffer.append(tempBuffer1.toString());
            }
        }
    }

    /**
     * Writes a parameter reference of the form '{?Name}' into the buffer, replacing anything
     * already in it. A null parameter leaves the buffer empty.
     */
    protected void appendParameter(ParameterInfo parameterInfo,
            ExtendableOptions additionalInfo, StringBuffer stringbuffer)
            throws QueryBuilderException
    {

        stringbuffer.delete(0, stringbuffer.length());
        if (parameterInfo != null)
        {

            boolean useLiteral = false;

            //single-valued parameters of these types are written as a string literal
            switch (parameterInfo.dataType.value())
            {
                // Data type values 11 and 13 get a formatted string literal only when the
                // parameter takes neither multiple values nor ranges. Every other case writes the
                // bare reference.
                case 11:
                case 13:
                    if (!parameterInfo.allowMultipleValues && !parameterInfo.allowRanges)
                        useLiteral = true;
                    break;
            }
            // For example, a parameter named Region gives '{?Region}'.
            String parameterText = ("{?" + parameterInfo.m_Name) + "}";
            if (useLiteral)
            {
                // The reference text itself is formatted as a string value, with both the
                // starting-with and like flags false and the third flag true.
                valueBuilder.convertFieldValueToString(ValueType.string,
                        parameterInfo.m_Attributes,
                        StringValue.fromString(parameterText),
                        false,
                        false,
                        true,
                        additionalInfo,
                        stringbuffer);
            }
            else
            {
                stringbuffer.append(parameterText);
            }
        }

    }

    /**
     * Hook for checking the operands of a criterion; does nothing by default.
     */
    protected void validateOperands(FieldInfo field, RangeOperator operator, CrystalValue value)
    {
    }
}
