/*
 * Defines the shapes of a record-selection expression tree: each node reports a Type, and nodes
 * come as field, value, unary, binary or multi-operand forms through the nested interfaces. Type
 * is a closed set of 22 shared instances keyed by codes 0 to 21. A Type can be reached from a code
 * or from an ExpressionNodeType, and can be turned back into an ExpressionNodeType or a printable
 * name. AndExpression and OrExpression build flat n-ary conjunctions and disjunctions from pairs,
 * dropping null sides. Options only holds seven flags and a maximum date, with accepts as an
 * overridable field filter.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

/**
 * FieldExpression represents a specialized formula expression which 
 * contains only expressions allowed in the record selection formula as-is.
 */
public interface FieldExpression
{
     /**
     * Get the type of this expression.
     */
    Type getType();

    /**
     * Field expression type code.
     */
    final class Type
    {
	/**
	 * Codes run densely from 0 to 21, and each one matches the argument passed to the constant of
	 * the same name below. fromCode, isValidCode, getExpressionNodeType and toString all switch on
	 * these values, so a new code needs a case in each of the four.
	 */
	public static final int FIELD_VALUE_CODE = 0;
	public static final int VALUE_CODE = 1;
	public static final int IS_NULL_CODE = 2;
	public static final int EQUAL_CODE = 3;
	public static final int NOT_EQUAL_CODE = 4;
	public static final int LESS_THAN_CODE = 5;
	public static final int GREATER_THAN_CODE = 6;
	public static final int NOT_LESS_THAN_CODE = 7;
	public static final int NOT_GREATER_THAN_CODE = 8;
	public static final int LIKE_CODE = 9;
	public static final int STARTS_WITH_CODE = 10;
	public static final int AND_CODE = 11;
	public static final int OR_CODE = 12;
	public static final int NOT_CODE = 13;
	public static final int NEGATE_CODE = 14;
	public static final int ADD_CODE = 15;
	public static final int SUBTRACT_CODE = 16;
	public static final int MULTIPLY_CODE = 17;
	public static final int DIVIDE_CODE = 18;
	public static final int NOT_LIKE_CODE = 19;
	public static final int NOT_STARTS_WITH_CODE = 20;
	public static final int NOT_IS_NULL_CODE = 21;
	
	/**
	 * Each constant is built once here with the code of its name, and fromCode hands out these
	 * same shared instances. Type does not override equals, so comparing Types with == or equals
	 * only works for instances obtained from these constants.
	 */
	public static final FieldExpression.Type FIELD_VALUE =
	    new FieldExpression.Type(0);
	public static final FieldExpression.Type VALUE =
	    new FieldExpression.Type(1);
	public static final FieldExpression.Type IS_NULL =
	    new FieldExpression.Type(2);
	public static final FieldExpression.Type EQUAL =
	    new FieldExpression.Type(3);
	public static final FieldExpression.Type NOT_EQUAL =
	    new FieldExpression.Type(4);
	public static final FieldExpression.Type LESS_THAN =
	    new FieldExpression.Type(5);
	public static final FieldExpression.Type GREATER_THAN =
	    new FieldExpression.Type(6);
	public static final FieldExpression.Type NOT_LESS_THAN =
	    new FieldExpression.Type(7);
	public static final FieldExpression.Type NOT_GREATER_THAN =
	    new FieldExpression.Type(8);
	public static final FieldExpression.Type LIKE =
	    new FieldExpression.Type(9);
	public static final FieldExpression.Type STARTS_WITH =
	    new FieldExpression.Type(10);
	public static final FieldExpression.Type AND =
	    new FieldExpression.Type(11);
	public static final FieldExpression.Type OR =
	    new FieldExpression.Type(12);
	public static final FieldExpression.Type NOT =
	    new FieldExpression.Type(13);
	public static final FieldExpression.Type NEGATE =
	    new FieldExpression.Type(14);
	public static final FieldExpression.Type ADD =
	    new FieldExpression.Type(15);
	public static final FieldExpression.Type SUBTRACT =
	    new FieldExpression.Type(16);
	public static final FieldExpression.Type MULTIPLY =
	    new FieldExpression.Type(17);
	public static final FieldExpression.Type DIVIDE =
	    new FieldExpression.Type(18);
	public static final FieldExpression.Type NOT_LIKE =
	    new FieldExpression.Type(19);
	public static final FieldExpression.Type NOT_STARTS_WITH =
	    new FieldExpression.Type(20);
	public static final FieldExpression.Type NOT_IS_NULL =
	    new FieldExpression.Type(21);
	
	/**
	 * The only state of a Type; getCode returns it and every switch in Type branches on it.
	 */
	private final int code;
	
	/**
	 * Private, so instances come only from the constants above and from the fallback at the end of
	 * fromCode.
	 */
	private Type(final int code)
	{
	    this.code = code;
	}
	
	/**
	 * Maps a code back to its shared constant; for example, fromCode(3) returns the very object
	 * held in EQUAL.
	 */
	public static FieldExpression.Type fromCode(final int code)
	{
	    switch (code)
	    {
		case FIELD_VALUE_CODE:
		    return FieldExpression.Type.FIELD_VALUE;
		case VALUE_CODE:
		    return FieldExpression.Type.VALUE;
		case IS_NULL_CODE:
		    return FieldExpression.Type.IS_NULL;
		case EQUAL_CODE:
		    return FieldExpression.Type.EQUAL;
		case NOT_EQUAL_CODE:
		    return FieldExpression.Type.NOT_EQUAL;
		case LESS_THAN_CODE:
		    return FieldExpression.Type.LESS_THAN;
		case GREATER_THAN_CODE:
		    return FieldExpression.Type.GREATER_THAN;
		case NOT_LESS_THAN_CODE:
		    return FieldExpression.Type.NOT_LESS_THAN;
		case NOT_GREATER_THAN_CODE:
		    return FieldExpression.Type.NOT_GREATER_THAN;
		case LIKE_CODE:
		    return FieldExpression.Type.LIKE;
		case STARTS_WITH_CODE:
		    return FieldExpression.Type.STARTS_WITH;
		case AND_CODE:
		    return FieldExpression.Type.AND;
		case OR_CODE:
		    return FieldExpression.Type.OR;
		case NOT_CODE:
		    return FieldExpression.Type.NOT;
		case NEGATE_CODE:
		    return FieldExpression.Type.NEGATE;
		case ADD_CODE:
		    return FieldExpression.Type.ADD;
		case SUBTRACT_CODE:
		    return FieldExpression.Type.SUBTRACT;
		case MULTIPLY_CODE:
		    return FieldExpression.Type.MULTIPLY;
		case DIVIDE_CODE:
		    return FieldExpression.Type.DIVIDE;
		case NOT_LIKE_CODE:
		    return FieldExpression.Type.NOT_LIKE;
		case NOT_STARTS_WITH_CODE:
		    return FieldExpression.Type.NOT_STARTS_WITH;
		case NOT_IS_NULL_CODE:
		    return FieldExpression.Type.NOT_IS_NULL;
	    }
            // Reached only for codes outside 0 to 21, such as 22 or -1. If the assertion returns,
            // the method builds a new Type holding that code. That instance is a different object
            // from every constant, prints as ?, and makes getExpressionNodeType throw.
            CrystalAssert.ASSERT(false);
	    return new FieldExpression.Type(code);
	}
	
	/**
	 * ExpressionNode.getType calls this, so every parse node's field expression type comes from
	 * here. A null nodeType fails on the value() call before any case is tried.
	 */
	public static FieldExpression.Type fromNodeType(final ExpressionNodeType nodeType)
	{
	    // Cases are ExpressionNodeType values.
	    switch (nodeType.value())
	    {
	        // Several node-type values share one Type: 7 and 137 both give FIELD_VALUE, 56 and 61
	        // give EQUAL, and 62 and 155 give NOT_EQUAL. For these, getExpressionNodeType cannot
	        // give back both starting values.
	        case 1:
		    return FieldExpression.Type.VALUE;
	        case 7:
	        case 137:
		    return FieldExpression.Type.FIELD_VALUE;
	        case 110:
		    return FieldExpression.Type.IS_NULL;
	        case 56:
	        case 61:
		    return FieldExpression.Type.EQUAL;
	        case 62:
	        case 155:
		    return FieldExpression.Type.NOT_EQUAL;
	        case 57:
		    return FieldExpression.Type.LESS_THAN;
	        case 58:
		    return FieldExpression.Type.GREATER_THAN;
	        case 59:
		    return FieldExpression.Type.NOT_LESS_THAN;
	        case 60:
		    return FieldExpression.Type.NOT_GREATER_THAN;
	        case 90:
		    return FieldExpression.Type.LIKE;
	        case 91:
		    return FieldExpression.Type.STARTS_WITH;
	        case 63:
		    return FieldExpression.Type.AND;
	        case 64:
		    return FieldExpression.Type.OR;
	        case 37:
		    return FieldExpression.Type.NOT;
	        case 122:
		    return FieldExpression.Type.NEGATE;
	        case 44:
		    return FieldExpression.Type.ADD;
	        case 45:
		    return FieldExpression.Type.SUBTRACT;
	        case 38:
		    return FieldExpression.Type.MULTIPLY;
	        case 39:
		    return FieldExpression.Type.DIVIDE;
	        case 152:
		    return FieldExpression.Type.NOT_LIKE;
	        case 153:
		    return FieldExpression.Type.NOT_STARTS_WITH;
	        case 154:
		    return FieldExpression.Type.NOT_IS_NULL;
	    }
	    
	    // Any node-type value without a case lands here, so ExpressionNode.getType throws
	    // IndexOutOfBoundsException for such nodes rather than returning a value.
	    throw new IndexOutOfBoundsException();
	}
	
	/**
	 * Returns true for exactly the 22 codes 0 to 21; for example, isValidCode(21) is true and
	 * isValidCode(22) is false. Checking a code here first keeps fromCode away from its assertion
	 * path.
	 */
	public static boolean isValidCode(final int code)
	{
	    switch (code)
	    {
		case FieldExpression.Type.FIELD_VALUE_CODE:
		case FieldExpression.Type.VALUE_CODE:
		case FieldExpression.Type.IS_NULL_CODE:
		case FieldExpression.Type.EQUAL_CODE:
		case FieldExpression.Type.NOT_EQUAL_CODE:
		case FieldExpression.Type.LESS_THAN_CODE:
		case FieldExpression.Type.GREATER_THAN_CODE:
		case FieldExpression.Type.NOT_LESS_THAN_CODE:
		case FieldExpression.Type.NOT_GREATER_THAN_CODE:
		case FieldExpression.Type.LIKE_CODE:
		case FieldExpression.Type.STARTS_WITH_CODE:
		case FieldExpression.Type.AND_CODE:
		case FieldExpression.Type.OR_CODE:
		case FieldExpression.Type.NOT_CODE:
		case FieldExpression.Type.NEGATE_CODE:
		case FieldExpression.Type.ADD_CODE:
		case FieldExpression.Type.SUBTRACT_CODE:
		case FieldExpression.Type.MULTIPLY_CODE:
		case FieldExpression.Type.DIVIDE_CODE:
		case FieldExpression.Type.NOT_LIKE_CODE:
		case FieldExpression.Type.NOT_STARTS_WITH_CODE:
		case FieldExpression.Type.NOT_IS_NULL_CODE:
		    return true;
	    }
	    return false;
	}
	
	/**
	 * Returns the code this instance was built with, so fromCode(t.getCode()) returns t for every
	 * constant.
	 */
	public int getCode()
	{
	    return code;
	}
	
	/**
	 * Works in the reverse direction of fromNodeType, mapping each code to exactly one
	 * ExpressionNodeType. Where fromNodeType folds two node-type values into one Type, only one of
	 * them comes back here.
	 */
	public ExpressionNodeType getExpressionNodeType()
	{
	    switch (code)
	    {
	    case FieldExpression.Type.FIELD_VALUE_CODE:
		return ExpressionNodeType.FieldValue;
	    case FieldExpression.Type.VALUE_CODE:
		return ExpressionNodeType.Value;
	    case FieldExpression.Type.IS_NULL_CODE:
		return ExpressionNodeType.IsNull;
	    case FieldExpression.Type.EQUAL_CODE:
		return ExpressionNodeType.Equal;
	    case FieldExpression.Type.NOT_EQUAL_CODE:
		return ExpressionNodeType.NotEqual;
	    case FieldExpression.Type.LESS_THAN_CODE:
		return ExpressionNodeType.LessThan;
	    case FieldExpression.Type.GREATER_THAN_CODE:
		return ExpressionNodeType.GreaterThan;
	    case FieldExpression.Type.NOT_LESS_THAN_CODE:
		return ExpressionNodeType.NotLessThan;
	    case FieldExpression.Type.NOT_GREATER_THAN_CODE:
		return ExpressionNodeType.NotGreaterThan;
	    case FieldExpression.Type.LIKE_CODE:
		return ExpressionNodeType.Like;
	    case FieldExpression.Type.STARTS_WITH_CODE:
		return ExpressionNodeType.StartsWith;
	    case FieldExpression.Type.AND_CODE:
		return ExpressionNodeType.And;
	    case FieldExpression.Type.OR_CODE:
		return ExpressionNodeType.Or;
	    case FieldExpression.Type.NOT_CODE:
		return ExpressionNodeType.Not;
	    case FieldExpression.Type.NEGATE_CODE:
		return ExpressionNodeType.Negate;
	    case FieldExpression.Type.ADD_CODE:
		return ExpressionNodeType.Add;
	    case FieldExpression.Type.SUBTRACT_CODE:
		return ExpressionNodeType.Subtract;
	    case FieldExpression.Type.MULTIPLY_CODE:
		return ExpressionNodeType.Multiply;
	    case FieldExpression.Type.DIVIDE_CODE:
		return ExpressionNodeType.Divide;
	    case FieldExpression.Type.NOT_LIKE_CODE:
		return ExpressionNodeType.NotLike;
	    case FieldExpression.Type.NOT_STARTS_WITH_CODE:
		return ExpressionNodeType.NotStartsWith;
	    case FieldExpression.Type.NOT_IS_NULL_CODE:
		return ExpressionNodeType.NotIsNull;
	    }
	    
	    // Reached only by an instance made by the fromCode fallback, since every constant's code
	    // has a case above.
	    throw new IndexOutOfBoundsException();
	}

	/**
	 * Gives the lower camel case name of the code, for example "notStartsWith" for code 20.
	 */
	@Override
	public String toString()
	{
	    switch (code)
	    {
	    case FIELD_VALUE_CODE:
		return "field";
	    case VALUE_CODE:
		return "value";
	    case IS_NULL_CODE:
		return "isNull";
	    case EQUAL_CODE:
		return "equal";
	    case NOT_EQUAL_CODE:
		return "notEqual";
	    case LESS_THAN_CODE:
		return "lessThan";
	    case GREATER_THAN_CODE:
		return "greaterThan";
	    case NOT_LESS_THAN_CODE:
		return "notLessThan";
	    case NOT_GREATER_THAN_CODE:
		return "notGreaterThan";
	    case LIKE_CODE:
		return "like";
	    case STARTS_WITH_CODE:
		return "startsWith";
	    case AND_CODE:
		return "and";
	    case OR_CODE:
		return "or";
	    case NOT_CODE:
		return "not";
	    case NEGATE_CODE:
		return "negate";
	    case ADD_CODE:
		return "add";
	    case SUBTRACT_CODE:
		return "subtract";
	    case MULTIPLY_CODE:
		return "multiply";
	    case DIVIDE_CODE:
		return "divide";
	    case NOT_LIKE_CODE:
		return "notLike";
	    case NOT_STARTS_WITH_CODE:
		return "notStartsWith";
	    case NOT_IS_NULL_CODE:
		return "notIsNull";
	    }
	    
	    // Only an instance from the fromCode fallback gets here, since every code from 0 to 21 has
	    // its own name above.
	    return "?";
	}
    }
    
    /**
     * A flattened n-ary conjunction. The operand list never holds a nested AndExpression, because
     * addOperand splices in the operands of one instead of nesting it.
     */
    static final class AndExpression
    implements MultiOperator
    {
	/**
	 * Combines two expressions, treating null as no condition: and(null, x) and and(x, null) both
	 * return x, and and(null, null) returns null. When exp1 is already an AndExpression, it is
	 * extended in place and returned, so the caller's exp1 object changes; otherwise a new
	 * AndExpression is made around exp1.
	 */
	public static FieldExpression and(FieldExpression exp1, FieldExpression exp2)
	{
	    if (exp1 == null)
		return exp2;
	    if (exp2 == null)
		return exp1;
	    final FieldExpression.AndExpression and;
	    if (exp1 instanceof FieldExpression.AndExpression)
		and = (FieldExpression.AndExpression)exp1;
	    else
		and = new FieldExpression.AndExpression(exp1);
	    // In and(and(a, b), c), c is appended to the existing [a, b], giving [a, b, c]. In and(a,
	    // and(b, c)), the list starts as [a] and then b and c are spliced in, also giving [a, b,
	    // c].
	    and.addOperand(exp2);
	    return and;
	}
	
	/**
	 * Never empty once built, since the constructor adds the first operand. Operands keep the
	 * order of the and calls, left side first.
	 */
	private final List<FieldExpression> operands = new ArrayList<FieldExpression>();
	
	/**
	 * Only reached from and with an exp1 that is non-null and not an AndExpression, so this adds
	 * exactly one operand.
	 */
	private AndExpression(final FieldExpression operand)
	{
	    addOperand(operand);
	}
	
	@Override
	public FieldExpression.Type getType()
	{
	    return FieldExpression.Type.AND;
	}

	/**
	 * Returns at least one for any AndExpression made by and. Valid indexes for getSubexpression
	 * are 0 up to this count minus one; any other index makes the list throw
	 * IndexOutOfBoundsException.
	 */
	@Override
	public int getNSubexpressions()
	{
	    return operands.size();
	}
    
	@Override
	public FieldExpression getSubexpression(final int i)
	{
	    return operands.get(i);
	}
    
	/**
	 * Splices in the operands of another AndExpression in their order; any other expression,
	 * including an OrExpression, is added as a single operand.
	 */
	private void addOperand(final FieldExpression exp)
	{
	    if (exp instanceof FieldExpression.AndExpression)
	    {
		// Copies the other list's current elements, so operands added to that AndExpression later
		// do not show up in this one.
		operands.addAll(((FieldExpression.AndExpression)exp).operands);
	    }
	    else
	    {
		operands.add(exp);
	    }
	}
	
	/**
	 * Joins the operands with " and" plus a newline, printing each operand with its own toString.
	 * For example, [a, b, c] prints as a, b and c on three lines. No parentheses are added, so a
	 * nested OrExpression's lines run straight into the surrounding lines.
	 */
	@Override
	public String toString()
	{
	    final StringBuilder sb = new StringBuilder();
	    
	    final int nOperands = getNSubexpressions();
	    
	    for (int i = 0; i < nOperands; ++i)
	    {
		// The separator goes before every operand except the first, so a single operand prints
		// alone with no separator.
		if (i > 0)
		    sb.append(" and\n");
		sb.append(getSubexpression(i));
	    }
	    
	    return sb.toString();
	}
    }
    
    /**
     * Mirrors AndExpression for disjunctions, flattening nested OrExpressions the same way; an
     * AndExpression operand stays a single operand.
     */
    static final class OrExpression
    implements MultiOperator
    {
	/**
	 * Handles null the same way as and: or(null, x) returns x. When exp1 is an OrExpression, it is
	 * grown in place and returned.
	 */
	public static FieldExpression or(FieldExpression exp1, FieldExpression exp2)
	{
	    if (exp1 == null)
		return exp2;
	    if (exp2 == null)
		return exp1;
	    final FieldExpression.OrExpression or;
	    if (exp1 instanceof FieldExpression.OrExpression)
		or = (FieldExpression.OrExpression)exp1;
	    else
		or = new FieldExpression.OrExpression(exp1);
	    // For example, or(or(a, b), and(c, d)) gives the operands [a, b, and(c, d)], since only
	    // OrExpressions are spliced.
	    or.addOperand(exp2);
	    return or;
	}
	
	private final List<FieldExpression> operands = new ArrayList<FieldExpression>();
	
	/**
	 * Only reached from or with an exp1 that is non-null and not an OrExpression, so the list
	 * starts with exactly one operand.
	 */
	private OrExpression(final FieldExpression operand)
	{
	    addOperand(operand);
	}
	
	@Override
	public FieldExpression.Type getType()
	{
	    return FieldExpression.Type.OR;
	}

	@Override
	public int getNSubexpressions()
	{
	    return operands.size();
	}
    
	@Override
	public FieldExpression getSubexpression(final int i)
	{
	    return operands.get(i);
	}
    
	private void addOperand(final FieldExpression exp)
	{
	    if (exp instanceof FieldExpression.OrExpression)
	    {
		operands.addAll(((FieldExpression.OrExpression)exp).operands);
	    }
	    else
	    {
		operands.add(exp);
	    }
	}
	
	/**
	 * Uses the same layout as AndExpression.toString, with " or" plus a newline between operands.
	 */
	@Override
	public String toString()
	{
	    final StringBuilder sb = new StringBuilder();
	    
	    final int nOperands = getNSubexpressions();
	    
	    for (int i = 0; i < nOperands; ++i)
	    {
		if (i > 0)
		    sb.append(" or\n");
		sb.append(getSubexpression(i));
	    }
	    
	    return sb.toString();
	}
    }
    
    /**
     * A field operand within a field expression.
     */
    interface Field
    extends FieldExpression
    {
	/**
	 * Get the operand field.
	 */
	OperandField getField();
    }
    
    /**
     * A value operand within a field expression.
     */
    interface Value
    extends FieldExpression
    {
	/**
	 * Get the formula value.
	 */
	FormulaValue getValue();
    }
    
    /**
     * A unary operation within a field expression.
     */
    interface UnaryOperator
    extends FieldExpression
    {
	/**
	 * Get the subexpression which is a operand of this 
	 * unary operator.
	 */
	FieldExpression getSubexpression();
    }
    
    /**
     * A binary operation within a field expression.
     */
    interface BinaryOperator
    extends FieldExpression
    {
	/**
	 * Get the subexpression which is the left side operand
	 * of this binary operator.
	 */
	FieldExpression getLeftSubexpression();

	/**
	 * Get the subexpression which is the right side operand
	 * of this binary operator.
	 */
	FieldExpression getRightSubexpression();
    }
    
    /**
     * A multiple operand operation within a field expression.
     */
    interface MultiOperator
    extends FieldExpression
    {
	/**
	 * Get the number of subexpressions in this field expression.
	 */
	int getNSubexpressions();
	
	/**
	 * Get the subexpression which is a operand of this 
	 * multiple operand operator.
	 */
	FieldExpression getSubexpression(int i);
    }
    
    /**
     * A simple container of options.
     */
    class Options
    {
        /**
         * Check if a field is included in the expression.
         * This implementation always returns true.
         *  
         * @param field The field to check if included.
         * @return true if field is included in the expression.
         */
        public boolean accepts(final OperandField field)
        {
            // Subclasses can override this to narrow which fields count. The base version accepts
            // every field, null included.
            return true;
        }
        
        /**
         * All flags default to true and maxDate defaults to null; this class only stores them and
         * applies none of them itself.
         */
        private boolean removeStringSubscript = true;
        
        /**
         * Default is true.
         * @param removeStringSubscript The option value.
         */
        public final void setRemoveStringSubscript(final boolean removeStringSubscript)
        {
            // The setters are final plain assignments, so a subclass can change accepts but not
            // how the options are stored.
            this.removeStringSubscript = removeStringSubscript;
        }
        
        /**
         * @return The option value.
         */
        public final boolean removeStringSubscript()
        {
            return this.removeStringSubscript;
        }

        private boolean expandArrays = true;
        
        /**
         * Default is true.
         * @param expandArrays The option value.
         */
        public final void setExpandArrays(final boolean expandArrays)
        {
            this.expandArrays = expandArrays;
        }
        
        /**
         * @return The option value.
         */
        public final boolean expandArrays()
        {
            return this.expandArrays;
        }

        private boolean adjustDateTimes = true;
        
        /**
         * Default is true.
         * @param adjustDateTimes The option value.
         */
        public final void setAdjustDateTimes(final boolean adjustDateTimes)
        {
            this.adjustDateTimes = adjustDateTimes;
        }
        
        /**
         * @return The option value.
         */
        public final boolean adjustDateTimes()
        {
            return this.adjustDateTimes;
        }

        /**
         * Null means no maximum date has been set; unlike the flags, this option has no true
         * default.
         */
        private DateValue maxDate = null;
        
        /**
         * Default is null.
         * @param maxDate The option value.
         */
        public final void setMaxDate(final DateValue maxDate)
        {
            this.maxDate = maxDate;
        }
        
        /**
         * @return The option value.
         */
        public final DateValue getMaxDate()
        {
            return this.maxDate;
        }

        private boolean expandRanges = true;
        
        /**
         * Default is true.
         * @param expandRanges The option value.
         */
        public final void setExpandRanges(final boolean expandRanges)
        {
            this.expandRanges = expandRanges;
        }
        
        /**
         * @return The option value.
         */
        public final boolean expandRanges()
        {
            return this.expandRanges;
        }

        private boolean useRangeBounds = true;
        
        /**
         * Default is true.
         * @param useRangeBounds The option value.
         */
        public final void setUseRangeBounds(final boolean useRangeBounds)
        {
            this.useRangeBounds = useRangeBounds;
        }
        
        /**
         * @return The option value.
         */
        public final boolean useRangeBounds()
        {
            return this.useRangeBounds;
        }

        private boolean rewriteConditionals = true;
        
        /**
         * Default is true.
         * @param rewriteConditionals The option value.
         */
        public final void setRewriteConditionals(final boolean rewriteConditionals)
        {
            this.rewriteConditionals = rewriteConditionals;
        }
        
        /**
         * @return The option value.
         */
        public final boolean rewriteConditionals()
        {
            return this.rewriteConditionals;
        }

        /**
         * Like every other flag, this one starts true, so a fresh Options has all seven flags set.
         */
        private boolean complementNot = true;
        
        /**
         * Default is true.
         * @param complementNot The option value.
         */
        public final void setComplementNot(final boolean complementNot)
        {
            this.complementNot = complementNot;
        }
        
        /**
         * @return The option value.
         */
        public final boolean complementNot()
        {
            return this.complementNot;
        }
    }
}
