/*
 * Folds formula expression trees either partway or all the way to one value, depending on a mode
 * fixed when the instance is built. With valueMode off, simplify turns each operation whose
 * operands are constants into a constant and otherwise rebuilds the node from its simplified
 * children, often reusing the original node when nothing changed. With valueMode on,
 * simplifyToValue runs the formula against the environment's state, so assignments, redims and
 * loops change variables and every result must be one of a few allowed kinds. Each operation
 * handler receives operands that are already simplified, releases the constants it consumes and
 * hands on any constant it keeps in its result. Loop exits and null interruptions travel as shared
 * unchecked signal objects that the loops and simplifyRoot catch, and the iteration counter and
 * limit are reset at the start of each root call.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.LikeMatcher;
import com.dranetor.reports.common.NumericUtils;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The mutable fields below belong to the root call in progress, so one instance serves one root
 * call at a time.
 */
class Simplifier extends FormulaAnalyzer
{
    /**
     * Three loggers split the output by topic: field values and null handling, variable reads and
     * writes, and function calls.
     */
    private static final Logger fieldLog = Logger.getLogger("com.dranetor.reports.formulas.Simplifier.Fields");
    private static final Logger variableLog = Logger.getLogger("com.dranetor.reports.formulas.Simplifier.Variables");
    private static final Logger functionLog = Logger.getLogger("com.dranetor.reports.formulas.Simplifier.Functions");
    /**
     * Fixed per instance. It decides which public entry point may be used and, in nearly every
     * handler, whether the formula is executed against state or only folded.
     */
    private final boolean valueMode;
    /**
     * Set by each simplify call. When true, a calculated field with no current value is replaced
     * by the expression built from its own formula definition.
     */
    private boolean useFieldValues;
    /**
     * When true, division by zero and out-of-range subscripts raise errors even outside value
     * mode, and function-call errors are no longer deferred to evaluation time.
     */
    private boolean strict;
    /**
     * Counts loop passes across every loop of the current root call; countIteration compares it
     * with maxIterations.
     */
    private int iterationCount;
    /**
     * Pass limit for loops. simplifyRoot resets it to 100000, and an iteration-limit node may
     * replace it for the rest of that call.
     */
    private int maxIterations;
    /**
     * Shared, preallocated signal instances. Throwing one carries no data, so a single object of
     * each kind serves every throw.
     */
    private static final ExitWhileSignal EXIT_WHILE = new ExitWhileSignal();
    private static final ExitForSignal EXIT_FOR = new ExitForSignal();
    private static final ExitDoSignal EXIT_DO = new ExitDoSignal();
    private static final InterruptSignal INTERRUPT = new InterruptSignal();

    public Simplifier(FormulaEnvironment environment, boolean valueMode)
    {
        super(environment);
        this.valueMode = valueMode;
    }

    /**
     * Folds the expression partway without expanding calculated fields into their definitions.
     */
    public ExpressionNode simplify(ExpressionNode expression) throws FormulaException
    {
        return this.simplify(expression, false);
    }

    public ExpressionNode simplify(ExpressionNode expression, boolean useFieldValues) throws FormulaException
    {
        // Only an instance built with valueMode false may fold; an instance in value mode may only
        // evaluate.
        if (this.valueMode)
            throw new IllegalStateException("This 'Simplifier' instance does not support 'simplify'.");

        // Stored in a field because handlers deep in the recursion, such as simplifyField, read it
        // rather than receiving it as an argument.
        this.useFieldValues = useFieldValues;
        // simplifyRoot installs arguments only in value mode, so null arrays are passed here.
        return this.simplifyRoot(expression, (FormulaVariable[])null, (FormulaValueReference[])null);
    }

    /**
     * Evaluates with no variables or references bound as call arguments.
     */
    public FormulaValue simplifyToValue(ExpressionNode expression) throws FormulaException
    {
        return this.simplifyToValue(expression, null, null);
    }

    public FormulaValue simplifyToValue(ExpressionNode expression, FormulaVariable[] variables, FormulaValueReference[] references) throws FormulaException
    {
        if (!this.valueMode)
            throw new IllegalStateException("This 'Simplifier' instance does not support 'simplifyToValue'.");

        // The variables and references are installed in the formula info for this call only, and
        // simplifyRoot clears them when it finishes.
        ExpressionNode result = this.simplifyRoot(expression, variables, references);
        // A null node means the simplification produced no result, and that is passed on as a null
        // value.
        if (result == null)
            return null;

        // The check in simplifyNode already limits result kinds. A result that is not a constant
        // still fails this assertion and yields null.
        if (result.kind != ExpressionKind.CONSTANT)
        {
            Assertions.check(false, "Simplification failed to produce a value node.");
            return null;
        }

        // valueOf may throw InterruptSignal when the null treatment rejects a null field value;
        // that becomes a null result. The result constant is released on every path.
        try
        {
            return this.valueOf((FormulaConstant)result);
        }
        catch (InterruptSignal signal)
        {
            return null;
        }
        finally
        {
            FormulaConstant.release((FormulaConstant)result);
        }
    }

    /**
     * Common driver for both modes: it resets loop counting, installs call arguments in value mode
     * and turns control signals that escape the whole tree into results or errors.
     */
    private ExpressionNode simplifyRoot(ExpressionNode expression, FormulaVariable[] variables, FormulaValueReference[] references) throws FormulaException
    {
        this.iterationCount = 0;
        this.maxIterations = 100000;
        if (this.valueMode)
            this.environment.getFormulaInfo().setArguments(variables, references);

        try
        {
            return this.simplifyNode(expression);
        }
        catch (ExitWhileSignal signal)
        {
            // An exit-while or exit-for that no loop caught is a formula error, reported against
            // the root expression.
            throw this.error("MishandledExitWhile", expression);
        }
        catch (ExitForSignal signal)
        {
            throw this.error("MishandledExitFor", expression);
        }
        catch (ExitDoSignal signal)
        {
            // An exit-do that reaches the root is only expected in a custom function written in
            // formula syntax. The result is then the value of the variable named by the root
            // block's last statement, so the root must be an ArrayNode that ends in a resolved
            // VariableNode.
            Assertions.check(this.environment.getFormula().getInfo().getSyntax() == FormulaInfo.Syntax.FORMULA
                    && this.environment.getFormula().isCustomFunction());
            ArrayNode block = (ArrayNode)expression;
            ExpressionNode last = block.get(block.size() - 1);
            Assertions.check(((VariableNode)last).resolved);
            return this.simplifyNode(last);
        }
        catch (InterruptSignal signal)
        {
            // An interruption by the null treatment turns the whole result into a null constant.
            return this.makeConstant(expression, null);
        }
        finally
        {
            // The arguments are cleared even when an exception escapes, so a later call never sees
            // them.
            if (this.valueMode)
                this.environment.getFormulaInfo().clearArguments();
        }
    }

    /**
     * Wraps the inherited dispatch. In value mode a non-null result must have one of the listed
     * kind codes, and any other kind raises SimplificationFailed with the result's text; a null
     * result passes through unchecked.
     */
    ExpressionNode simplifyNode(ExpressionNode node) throws FormulaException
    {
        ExpressionNode result = super.simplifyNode(node);
        if (this.valueMode && result != null)
        {
            switch (result.kind.code())
            {
                case 1:
                case 130:
                case 137:
                case 138:
                case 139:
                case 145:
                    break;
                default:
                    throw this.error("SimplificationFailed", new String[] {result.toString()}, node);
            }
        }

        return result;
    }

    /**
     * Simplifies simplifyNode and releases discardNode only if that throws. On a normal return,
     * including a null one, discardNode stays owned by the caller.
     */
    ExpressionNode simplifyAndRelease(ExpressionNode simplifyNode, ExpressionNode discardNode) throws FormulaException
    {
        return this.simplifyAndRelease(simplifyNode, discardNode, null);
    }

    ExpressionNode simplifyAndRelease(ExpressionNode simplifyNode, ExpressionNode discardNode, ExpressionNode discardNode2) throws FormulaException
    {
        try
        {
            ExpressionNode result = this.simplifyNode(simplifyNode);
            // Clearing the locals on success is what keeps the finally block from releasing
            // constants the caller still holds.
            discardNode = null;
            discardNode2 = null;
            return result;
        }
        finally
        {
            if (discardNode instanceof FormulaConstant)
                FormulaConstant.release((FormulaConstant)discardNode);

            if (discardNode2 instanceof FormulaConstant)
                FormulaConstant.release((FormulaConstant)discardNode2);
        }
    }

    /**
     * List form of simplifyAndRelease: every FormulaConstant in discardNodes is released when
     * simplifying throws, and none when it returns.
     */
    ExpressionNode simplifyAndReleaseList(ExpressionNode simplifyNode, BoundArguments discardNodes) throws FormulaException
    {
        ExpressionNode result;
        try
        {
            result = this.simplifyNode(simplifyNode);
            discardNodes = null;
        }
        finally
        {
            if (discardNodes != null)
            {
                int count = discardNodes.size();

                for (int i = 0; i < count; ++i)
                {
                    ExpressionNode discarded = discardNodes.get(i);
                    if (discarded instanceof FormulaConstant)
                        FormulaConstant.release((FormulaConstant)discarded);
                }
            }
        }

        return result;
    }

    /**
     * Array form of simplifyAndRelease; the instanceof test skips entries that are null or not
     * constants.
     */
    ExpressionNode simplifyAndReleaseArray(ExpressionNode simplifyNode, ExpressionNode[] discardNodes) throws FormulaException
    {
        ExpressionNode result;
        try
        {
            result = this.simplifyNode(simplifyNode);
            discardNodes = null;
        }
        finally
        {
            if (discardNodes != null)
            {
                int length = discardNodes.length;

                for (int i = 0; i < length; ++i)
                {
                    ExpressionNode discarded = discardNodes[i];
                    if (discarded instanceof FormulaConstant)
                        FormulaConstant.release((FormulaConstant)discarded);
                }
            }
        }

        return result;
    }

    /**
     * A constant is already in final form, so it is returned as is and its ownership passes on
     * unchanged.
     */
    ExpressionNode simplifyValueNode(FormulaConstant constant) throws FormulaException
    {
        return constant;
    }

    /**
     * Resolves a field to its current value from the formula context and wraps that value in a
     * constant tagged with the field.
     */
    ExpressionNode simplifyField(FieldNode node) throws FormulaException
    {
        OperandField field = node.field;

        try
        {
            FormulaValue value = this.environment.getFormulaContext().getCurValue(field);
            if (fieldLog.isDebugEnabled())
                fieldLog.debug("The current value of field " + field.getOperandFieldName() + " is: " + value);

            if (value != null)
            {
                // A type that differs from the node's declared type fails the assertion, but
                // evaluation goes on with the value coerced to the node's type.
                if (value.getFormulaValueType() != node.valueType)
                {
                    Assertions.check(false, "Formula context returned the wrong type of value for a field.");
                    value = FormulaValue.coerce(value, node.valueType);
                }

                FormulaConstant constant = this.makeConstant(node, value);
                constant.setField(field);
                return constant;
            }
        }
        catch (FieldValueException e)
        {
            // A failure to read the field is logged at WARN and rethrown as a formula error
            // located at the field node.
            if (fieldLog.isEnabledFor(Level.WARN))
                fieldLog.warn("Could not get the current value of field " + field.getOperandFieldName() + ": " + e);

            throw this.error(e, node);
        }

        // With no current value there are three outcomes. A calculated field is expanded into its
        // own formula's expression when useFieldValues is set; value mode yields a null constant
        // tagged with the field; otherwise the field node stays for evaluation time.
        if (field instanceof CalculatedField && this.useFieldValues)
            return ((CalculatedField)field).getFormulaDefinition().buildExpression(this.environment.getFormulaContext(), true);
        else if (this.valueMode)
        {
            FormulaConstant constant = this.makeConstant(node, null);
            constant.setField(field);
            return constant;
        }
        else
            return node;
    }

    ExpressionNode keepField(FieldNode node) throws FormulaException
    {
        return node;
    }

    ExpressionNode simplifyVariable(VariableNode node) throws FormulaException
    {
        // In value mode the variable's current value is read from the formula state, and even a
        // null value becomes a constant that carries the variable.
        if (this.valueMode)
        {
            FormulaVariable variable = node.variable;
            FormulaValue value = this.environment.getFormulaState().getVariableValue(variable);
            // Only variables whose scope is not LOCAL are logged.
            if (variable.getScope() != FormulaVariable.Scope.LOCAL && variableLog.isDebugEnabled())
                variableLog.debug("The value of " + variable.getScope() + " variable '" + variable.getName() + "' is: " + value);

            FormulaConstant constant = this.makeConstant(node, value);
            constant.setVariable(variable);
            return constant;
        }
        else
            return node;
    }

    ExpressionNode keepVariable(VariableNode node) throws FormulaException
    {
        return node;
    }

    /**
     * Decides from the stored value alone, without the null treatment or zero substitution that
     * valueOf applies, so a field or variable constant with no value counts as null.
     */
    ExpressionNode simplifyIsNull(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;
            FormulaValue value = constant.getFormulaValue();
            // The operand is released before the result is made, since only its value is kept.
            FormulaConstant.release(constant);
            return this.makeConstant(node, BooleanValue.fromBoolean(value == null));
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * A constant operand is converted through FormulaValue.coerceToCurrency and released on every
     * path. A non-constant operand is wrapped again in a rebuilt unary node.
     */
    ExpressionNode simplifyToCurrency(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                return this.makeConstant(node, FormulaValue.coerceToCurrency(this.valueOf(constant)));
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Drops the unary wrapper and returns the simplified operand itself.
     */
    ExpressionNode keepOperand(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    /**
     * Same pattern as simplifyToCurrency, with the conversion done by coerceToDateTime.
     */
    ExpressionNode simplifyToDateTime(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                return this.makeConstant(node, FormulaValue.coerceToDateTime(this.valueOf(constant)));
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * A null date gives a null constant; otherwise the date becomes the date-time at the end of
     * that day.
     */
    ExpressionNode simplifyToEndOfDay(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                DateValue date = (DateValue)this.valueOf(constant);
                if (date == null)
                    return this.makeConstant(node, null);
                else
                    return this.makeConstant(node, date.getEndOfDayDateTimeValue());
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Builds a closed range, with both ends included, that runs from the start to the end of the
     * date's day.
     */
    ExpressionNode simplifyToDayRange(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                DateValue date = (DateValue)this.valueOf(constant);
                if (date == null)
                    return this.makeConstant(node, null);
                else
                    return this.makeConstant(node, RangeValue.fromStartAndEndValues(date.getStartOfDayDateTimeValue(), date.getEndOfDayDateTimeValue(), true, true));
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Maps each date of an array to its day range in a pooled buffer. Null elements stay null in
     * the result, and the buffer goes back to the pool even if building the array throws.
     */
    ExpressionNode simplifyArrayToDayRanges(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                ArrayValue array = (ArrayValue)this.valueOf(constant);
                if (array == null)
                    return this.makeConstant(node, null);

                FormulaValue[] dates = array.getArray();
                int length = dates.length;
                FormulaValue[] ranges = ObjectPool.acquireFormulaValues(length, this.environment);

                try
                {
                    for (int i = 0; i < length; ++i)
                    {
                        if (dates[i] != null)
                        {
                            DateValue date = (DateValue)dates[i];
                            ranges[i] = RangeValue.fromStartAndEndValues(date.getStartOfDayDateTimeValue(), date.getEndOfDayDateTimeValue(), true, true);
                        }
                    }

                    return this.makeConstant(node, ArrayValue.fromArray(ranges, FormulaValueType.dateTimeRange));
                }
                finally
                {
                    ObjectPool.releaseFormulaValues(ranges, this.environment);
                }
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Same pattern as simplifyToCurrency, using coerceToRange.
     */
    ExpressionNode simplifyToRange(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                return this.makeConstant(node, FormulaValue.coerceToRange(this.valueOf(constant)));
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Same pattern as simplifyToCurrency, using coerceToArray.
     */
    ExpressionNode simplifyToArray(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                return this.makeConstant(node, FormulaValue.coerceToArray(this.valueOf(constant)));
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Number and currency negation share negate and differ only in the type of the result.
     */
    ExpressionNode simplifyNegateAsNumber(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        return this.negate(node, operand, false);
    }

    ExpressionNode simplifyNegateAsCurrency(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        return this.negate(node, operand, true);
    }

    /**
     * Negates the scaled double, so the number or currency keeps its scale. A null operand gives a
     * null constant.
     */
    private ExpressionNode negate(UnaryNode node, ExpressionNode operand, boolean currency) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                NumericValue value = (NumericValue)this.valueOf(constant);
                if (value == null)
                    return this.makeConstant(node, null);

                double negated = -value.getScaledDouble();
                return this.makeConstant(node, currency ? CurrencyValue.fromScaledDouble(negated) : NumberValue.fromScaledDouble(negated));
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    ExpressionNode keepRawOperand(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    ExpressionNode keepOperandNode(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    /**
     * Replaces a numeric constant by its normalized form, and keeps the very same constant when
     * normalizing changed nothing.
     */
    ExpressionNode simplifyNumericOperand(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                FormulaValue value = this.valueOf(constant);
                FormulaValue normalized = this.normalizeNumeric(value);
                if (normalized == value)
                {
                    // the unchanged operand is returned, so it is not released
                    FormulaConstant unchanged = constant;
                    constant = null;
                    return unchanged;
                }

                return this.makeConstant(node, normalized);
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Normalizes scalars, array elements and range bounds recursively. It returns the input object
     * itself when no part changed, so callers can detect a no-op with ==.
     */
    private FormulaValue normalizeNumeric(FormulaValue value)
    {
        if (value == null)
            return null;

        Assertions.check(value.getFormulaValueType().isNumeric());
        // An array is rebuilt only if at least one element came back as a different object, and
        // the pooled buffer is returned either way.
        if (value.getFormulaValueType().isArray())
        {
            ArrayValue array = (ArrayValue)value;
            boolean changed = false;
            int length = array.getLength();
            FormulaValue[] values = ObjectPool.acquireFormulaValues(length, this.environment);

            try
            {
                for (int i = 0; i < length; ++i)
                {
                    FormulaValue element = array.get(i);
                    values[i] = this.normalizeNumeric(element);
                    if (values[i] != element)
                        changed = true;
                }

                if (!changed)
                    return array;

                return ArrayValue.fromArray(values, array.getElementFormulaValueType());
            }
            finally
            {
                ObjectPool.releaseFormulaValues(values, this.environment);
            }
        }
        else if (value.getFormulaValueType().isRange())
        {
            // Range bounds may be null for open ranges. normalizeNumeric returns null for null, so
            // an absent bound stays absent and still compares equal by reference.
            RangeValue range = (RangeValue)value;
            FormulaValue start = this.normalizeNumeric((NumericValue)range.getStartValue());
            FormulaValue end = this.normalizeNumeric((NumericValue)range.getEndValue());
            if (start == range.getStartValue() && end == range.getEndValue())
                return range;
            else
                return RangeValue.fromStartAndEndValues(start, end, range.getIncludeStart(), range.getIncludeEnd());
        }
        else
            return ((NumericValue)value).normalized();
    }

    /**
     * Three-valued: a null operand stays null, and otherwise the boolean is flipped.
     */
    ExpressionNode simplifyNot(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                BooleanValue value = (BooleanValue)this.valueOf(constant);
                if (value == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, BooleanValue.fromBoolean(!value.getBoolean()));
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Folds numeric or currency addition. A null constant on either side makes the sum null, a
     * constant zero on either side yields the other operand unchanged, and two constants are added
     * on their scaled doubles.
     */
    ExpressionNode simplifyAdd(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException
    {
        // constants moved back into left or right are handed on and not released
        FormulaConstant leftConstant = null;
        if (left.kind == ExpressionKind.CONSTANT)
        {
            leftConstant = (FormulaConstant)left;
            left = null;
        }

        FormulaConstant rightConstant = null;
        if (right.kind == ExpressionKind.CONSTANT)
        {
            rightConstant = (FormulaConstant)right;
            right = null;
        }

        try
        {
            NumericValue leftValue = null;
            if (leftConstant != null)
            {
                leftValue = (NumericValue)this.valueOf(leftConstant);
                if (leftValue == null)
                    return this.makeConstant(node, null);

                // The left zero check runs before the right operand is looked at, so 0 + a null
                // constant returns that null constant itself. The zero constant stays in
                // leftConstant and is released in finally.
                if (leftValue.getScaledDouble() == 0.0)
                {
                    if (rightConstant != null)
                    {
                        right = rightConstant;
                        rightConstant = null;
                    }

                    return right;
                }
            }

            if (rightConstant != null)
            {
                NumericValue rightValue = (NumericValue)this.valueOf(rightConstant);
                if (rightValue == null)
                    return this.makeConstant(node, null);

                if (rightValue.getScaledDouble() == 0.0)
                {
                    if (leftConstant != null)
                    {
                        left = leftConstant;
                        leftConstant = null;
                    }

                    return left;
                }

                if (leftValue != null)
                {
                    // Scaled doubles add directly; scaled 150 plus 250 gives 400 at the same
                    // scale.
                    double sum = leftValue.getScaledDouble() + rightValue.getScaledDouble();
                    return this.makeConstant(node, currency ? CurrencyValue.fromScaledDouble(sum) : NumberValue.fromScaledDouble(sum));
                }
            }

            // Cases with both sides constant have returned by now, so at most one side is a
            // constant here, and it is moved back into its operand for the rebuilt node.
            if (leftConstant != null)
            {
                left = leftConstant;
                leftConstant = null;
            }

            if (rightConstant != null)
            {
                right = rightConstant;
                rightConstant = null;
            }
        }
        finally
        {
            FormulaConstant.release(leftConstant);
            FormulaConstant.release(rightConstant);
        }

        return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Adds a whole number of days, truncated by getInt, to a date. inOrder chooses whether the
     * node is rebuilt with the operands in the given order or swapped.
     */
    ExpressionNode simplifyAddDays(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                DateValue date = (DateValue)this.valueOf(leftConstant);
                NumberValue days = (NumberValue)this.valueOf(rightConstant);
                if (date == null || days == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, date.addNumberToDate(days.getInt()));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return inOrder ? FormulaAnalyzer.rebuildBinary(node, left, right) : FormulaAnalyzer.rebuildBinary(node, right, left);
    }

    /**
     * Joins a date and a time into one date-time; if either is null the result is null.
     */
    ExpressionNode simplifyMakeDateTime(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                DateValue date = (DateValue)this.valueOf(leftConstant);
                TimeValue time = (TimeValue)this.valueOf(rightConstant);
                if (date == null || time == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, DateTimeValue.fromDateAndTimeValues(date, time));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return inOrder ? FormulaAnalyzer.rebuildBinary(node, left, right) : FormulaAnalyzer.rebuildBinary(node, right, left);
    }

    /**
     * Shifts a time by the unscaled double of the number through addNumberToTime.
     */
    ExpressionNode simplifyAddTimeNumber(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                TimeValue time = (TimeValue)this.valueOf(leftConstant);
                NumberValue number = (NumberValue)this.valueOf(rightConstant);
                if (time == null || number == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, time.addNumberToTime(number.getDouble()));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return inOrder ? FormulaAnalyzer.rebuildBinary(node, left, right) : FormulaAnalyzer.rebuildBinary(node, right, left);
    }

    /**
     * Shifts a date-time by the unscaled double of the number; a null on either side gives null.
     */
    ExpressionNode simplifyAddDateTimeNumber(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                DateTimeValue dateTime = (DateTimeValue)this.valueOf(leftConstant);
                NumberValue number = (NumberValue)this.valueOf(rightConstant);
                if (dateTime == null || number == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, dateTime.addNumberToDateTime(number.getDouble()));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return inOrder ? FormulaAnalyzer.rebuildBinary(node, left, right) : FormulaAnalyzer.rebuildBinary(node, right, left);
    }

    /**
     * Same shape as simplifyAdd, with the empty string as the identity: "" joined to x yields x, x
     * joined to "" yields x, a null constant on either side gives null, and two constants are
     * joined.
     */
    ExpressionNode simplifyConcat(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        FormulaConstant leftConstant = null;
        if (left.kind == ExpressionKind.CONSTANT)
        {
            leftConstant = (FormulaConstant)left;
            left = null;
        }

        FormulaConstant rightConstant = null;
        if (right.kind == ExpressionKind.CONSTANT)
        {
            rightConstant = (FormulaConstant)right;
            right = null;
        }

        try
        {
            StringValue leftValue = null;
            if (leftConstant != null)
            {
                leftValue = (StringValue)this.valueOf(leftConstant);
                if (leftValue == null)
                    return this.makeConstant(node, null);

                // As in addition, an empty left string is checked before the right side, so ""
                // joined to a null constant returns that constant.
                if (leftValue.getString().length() == 0)
                {
                    if (rightConstant != null)
                    {
                        right = rightConstant;
                        rightConstant = null;
                    }

                    return right;
                }
            }

            if (rightConstant != null)
            {
                StringValue rightValue = (StringValue)this.valueOf(rightConstant);
                if (rightValue == null)
                    return this.makeConstant(node, null);

                if (rightValue.getString().length() == 0)
                {
                    if (leftConstant != null)
                    {
                        left = leftConstant;
                        leftConstant = null;
                    }

                    return left;
                }

                if (leftValue != null)
                    return this.makeConstant(node, StringValue.fromString(leftValue.getString() + rightValue.getString()));
            }

            if (leftConstant != null)
            {
                left = leftConstant;
                leftConstant = null;
            }

            if (rightConstant != null)
            {
                right = rightConstant;
                rightConstant = null;
            }
        }
        finally
        {
            FormulaConstant.release(leftConstant);
            FormulaConstant.release(rightConstant);
        }

        return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Appends the right array's elements after the left array's and keeps the left array's element
     * type. A null array on either side gives null.
     */
    ExpressionNode simplifyArrayConcat(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                ArrayValue leftArray = (ArrayValue)this.valueOf(leftConstant);
                ArrayValue rightArray = (ArrayValue)this.valueOf(rightConstant);
                if (leftArray == null || rightArray == null)
                    return this.makeConstant(node, null);

                List list = leftArray.getList();
                list.addAll(rightArray.getList());
                return this.makeConstant(node, ArrayValue.fromList(list, leftArray.getElementFormulaValueType()));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Only a zero on the right is removed, because 0 - x is not x. A constant left is still
     * checked for null first, so a null left constant gives null even when the right side is not
     * constant.
     */
    ExpressionNode simplifySubtract(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException
    {
        FormulaConstant leftConstant = null;
        if (left.kind == ExpressionKind.CONSTANT)
        {
            leftConstant = (FormulaConstant)left;
            left = null;
        }

        FormulaConstant rightConstant = null;
        if (right.kind == ExpressionKind.CONSTANT)
        {
            rightConstant = (FormulaConstant)right;
            right = null;
        }

        try
        {
            NumericValue leftValue = null;
            if (leftConstant != null)
            {
                leftValue = (NumericValue)this.valueOf(leftConstant);
                if (leftValue == null)
                    return this.makeConstant(node, null);
            }

            if (rightConstant != null)
            {
                NumericValue rightValue = (NumericValue)this.valueOf(rightConstant);
                if (rightValue == null)
                    return this.makeConstant(node, null);

                if (rightValue.getScaledDouble() == 0.0)
                {
                    if (leftConstant != null)
                    {
                        left = leftConstant;
                        leftConstant = null;
                    }

                    return left;
                }

                if (leftValue != null)
                {
                    // Scaled values subtract directly; scaled 500 minus 200 gives 300.
                    double difference = leftValue.getScaledDouble() - rightValue.getScaledDouble();
                    return this.makeConstant(node, currency ? CurrencyValue.fromScaledDouble(difference) : NumberValue.fromScaledDouble(difference));
                }
            }

            if (leftConstant != null)
            {
                left = leftConstant;
                leftConstant = null;
            }

            if (rightConstant != null)
            {
                right = rightConstant;
                rightConstant = null;
            }
        }
        finally
        {
            FormulaConstant.release(leftConstant);
            FormulaConstant.release(rightConstant);
        }

        return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Subtracts a truncated day count by adding its negation, so a date minus 3 is the same date
     * plus -3.
     */
    ExpressionNode simplifySubtractDays(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                DateValue date = (DateValue)this.valueOf(leftConstant);
                NumberValue days = (NumberValue)this.valueOf(rightConstant);
                if (date == null || days == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, date.addNumberToDate(-days.getInt()));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * The result is the difference of the two getCRDate values, left minus right, as a whole
     * number.
     */
    ExpressionNode simplifyDateDifference(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                DateValue leftDate = (DateValue)this.valueOf(leftConstant);
                DateValue rightDate = (DateValue)this.valueOf(rightConstant);
                if (leftDate == null || rightDate == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, NumberValue.fromLong(leftDate.getCRDate() - rightDate.getCRDate()));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Reuses addNumberToTime with the negated unscaled number.
     */
    ExpressionNode simplifyTimeSubtractNumber(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                TimeValue time = (TimeValue)this.valueOf(leftConstant);
                NumberValue number = (NumberValue)this.valueOf(rightConstant);
                if (time == null || number == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, time.addNumberToTime(-number.getDouble()));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * The nanosecond difference is passed through TimeValue.NormalizeTimeInNs and divided by 1E09
     * nanoseconds per second. For 10:00:30 minus 10:00:00 the raw difference is 30,000,000,000 ns,
     * which the division turns into 30.
     */
    ExpressionNode simplifyTimeDifference(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                TimeValue leftTime = (TimeValue)this.valueOf(leftConstant);
                TimeValue rightTime = (TimeValue)this.valueOf(rightConstant);
                if (leftTime == null || rightTime == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, NumberValue.fromDouble(TimeValue.NormalizeTimeInNs(leftTime.getTimeInNs() - rightTime.getTimeInNs()) / 1E09));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Reuses addNumberToDateTime with the negated unscaled number.
     */
    ExpressionNode simplifyDateTimeSubtractNumber(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                DateTimeValue dateTime = (DateTimeValue)this.valueOf(leftConstant);
                NumberValue number = (NumberValue)this.valueOf(rightConstant);
                if (dateTime == null || number == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, dateTime.addNumberToDateTime(-number.getDouble()));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Adds the whole-day difference from getCRDate to the time-of-day difference as a fraction of
     * a day; 8.64E13 is 86,400 seconds times 1E09 nanoseconds. Two date-times on the same date 12
     * hours apart differ by 4.32E13 ns, giving 0.5, and the next day at a time 6 hours earlier
     * gives 1 - 0.25 = 0.75.
     */
    ExpressionNode simplifyDateTimeDifference(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                DateTimeValue leftDateTime = (DateTimeValue)this.valueOf(leftConstant);
                DateTimeValue rightDateTime = (DateTimeValue)this.valueOf(rightConstant);
                if (leftDateTime == null || rightDateTime == null)
                    return this.makeConstant(node, null);

                DateValue leftDate = leftDateTime.getDateValue();
                TimeValue leftTime = leftDateTime.getTimeValue();
                DateValue rightDate = rightDateTime.getDateValue();
                TimeValue rightTime = rightDateTime.getTimeValue();
                return this.makeConstant(node, NumberValue.fromDouble(leftDate.getCRDate() - rightDate.getCRDate() + (leftTime.getTimeInNs() - rightTime.getTimeInNs()) / 8.64E13));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Folds multiplication with these shortcuts, left side first: a null constant gives null, a
     * zero constant gives zero of the result type whatever the other side is, the shared
     * NumberValue.one instance yields the other operand, and outside value mode the shared
     * CurrencyValue.one turns the other operand into a currency conversion that is simplified
     * again.
     */
    ExpressionNode simplifyMultiply(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException
    {
        FormulaConstant leftConstant = null;
        if (left.kind == ExpressionKind.CONSTANT)
        {
            leftConstant = (FormulaConstant)left;
            left = null;
        }

        FormulaConstant rightConstant = null;
        if (right.kind == ExpressionKind.CONSTANT)
        {
            rightConstant = (FormulaConstant)right;
            right = null;
        }

        try
        {
            NumericValue leftValue = null;
            if (leftConstant != null)
            {
                leftValue = (NumericValue)this.valueOf(leftConstant);
                if (leftValue == null)
                    return this.makeConstant(node, null);

                // 0 * x folds to zero even when x is not constant, and this check comes before the
                // right-hand null check, so 0 * a null constant is zero, not null.
                if (leftValue.getScaledDouble() == 0.0)
                    return this.makeConstant(node, currency ? CurrencyValue.zero : NumberValue.zero);

                // Compared by reference, so only the shared instance counts as one; an equal value
                // built elsewhere takes the general path.
                if (leftValue == NumberValue.one)
                {
                    if (rightConstant != null)
                    {
                        right = rightConstant;
                        rightConstant = null;
                    }

                    return right;
                }

                if (!this.valueMode && leftValue == CurrencyValue.one)
                {
                    if (rightConstant != null)
                    {
                        right = rightConstant;
                        rightConstant = null;
                    }

                    // The other operand goes through FormulaAnalyzer.convertToCurrency and the
                    // resulting node is simplified again; the CurrencyValue.one constant stays in
                    // leftConstant and is released in finally.
                    return this.simplifyNode(FormulaAnalyzer.convertToCurrency(right));
                }
            }

            if (rightConstant != null)
            {
                NumericValue rightValue = (NumericValue)this.valueOf(rightConstant);
                if (rightValue == null)
                    return this.makeConstant(node, null);

                if (rightValue.getScaledDouble() == 0.0)
                    return this.makeConstant(node, currency ? CurrencyValue.zero : NumberValue.zero);

                if (rightValue == NumberValue.one)
                {
                    if (leftConstant != null)
                    {
                        left = leftConstant;
                        leftConstant = null;
                    }

                    return left;
                }

                if (!this.valueMode && rightValue == CurrencyValue.one)
                {
                    if (leftConstant != null)
                    {
                        left = leftConstant;
                        leftConstant = null;
                    }

                    return this.simplifyNode(FormulaAnalyzer.convertToCurrency(left));
                }

                if (leftValue != null)
                {
                    // Both factors are scaled, so the product is divided by 100.0 to get back to a
                    // single scaling, consistent with a scale of 100: scaled 250 times 400 gives
                    // 100000 / 100 = 1000.
                    double product = leftValue.getScaledDouble() * rightValue.getScaledDouble() / 100.0;
                    return this.makeConstant(node, currency ? CurrencyValue.fromScaledDouble(product) : NumberValue.fromScaledDouble(product));
                }
            }

            if (leftConstant != null)
            {
                left = leftConstant;
                leftConstant = null;
            }

            if (rightConstant != null)
            {
                right = rightConstant;
                rightConstant = null;
            }
        }
        finally
        {
            FormulaConstant.release(leftConstant);
            FormulaConstant.release(rightConstant);
        }

        return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Folds ordinary division, integer division and percent. A null constant on either side gives
     * null, dividing by the shared NumberValue.one returns the left operand except for percent,
     * and two constants are divided when the divisor is not zero.
     */
    ExpressionNode simplifyDivide(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException
    {
        FormulaConstant leftConstant = null;
        if (left.kind == ExpressionKind.CONSTANT)
        {
            leftConstant = (FormulaConstant)left;
            left = null;
        }

        FormulaConstant rightConstant = null;
        if (right.kind == ExpressionKind.CONSTANT)
        {
            rightConstant = (FormulaConstant)right;
            right = null;
        }

        try
        {
            NumericValue leftValue = null;
            if (leftConstant != null)
            {
                leftValue = (NumericValue)this.valueOf(leftConstant);
                if (leftValue == null)
                    return this.makeConstant(node, null);
            }

            if (rightConstant != null)
            {
                NumericValue rightValue = (NumericValue)this.valueOf(rightConstant);
                if (rightValue == null)
                    return this.makeConstant(node, null);

                // Percent is excluded because it still multiplies by 100, so x as a percent of 1
                // is not x.
                if (rightValue == NumberValue.one && node.kind != ExpressionKind.PERCENT)
                {
                    if (leftConstant != null)
                    {
                        left = leftConstant;
                        leftConstant = null;
                    }

                    return left;
                }

                if (leftValue != null)
                {
                    if (rightValue.getScaledDouble() != 0.0)
                    {
                        // Dividing one scaled value by another cancels the scale. The quotient is
                        // truncated toward zero for integer division or multiplied by 100 for
                        // percent, then scaled back by 100. For 7 integer-divided by 2, 700 / 200
                        // = 3.5 becomes 3 and then 300; for 1 as a percent of 4, 100 / 400 = 0.25
                        // becomes 25 and then 2500.
                        double quotient = leftValue.getScaledDouble() / rightValue.getScaledDouble();
                        if (node.kind == ExpressionKind.INT_DIVIDE)
                            quotient = (int)quotient;
                        else if (node.kind == ExpressionKind.PERCENT)
                            quotient *= 100.0;

                        double scaled = quotient * 100.0;
                        return this.makeConstant(node, currency ? CurrencyValue.fromScaledDouble(scaled) : NumberValue.fromScaledDouble(scaled));
                    }

                    // A zero divisor is an error only in value mode or strict mode; otherwise both
                    // constants are handed back and the division is left for evaluation time.
                    if (this.valueMode || this.strict)
                        throw this.error("DivisionByZero", node);
                }
            }

            if (leftConstant != null)
            {
                left = leftConstant;
                leftConstant = null;
            }

            if (rightConstant != null)
            {
                right = rightConstant;
                rightConstant = null;
            }
        }
        finally
        {
            FormulaConstant.release(leftConstant);
            FormulaConstant.release(rightConstant);
        }

        return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Both scaled values are rounded to zero decimals before Java's %, whose result takes the sign
     * of the dividend: scaled 750 % 200 gives 150, and -750 % 200 gives -150.
     */
    ExpressionNode simplifyModulo(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                NumericValue leftValue = (NumericValue)this.valueOf(leftConstant);
                NumericValue rightValue = (NumericValue)this.valueOf(rightConstant);
                if (leftValue == null || rightValue == null)
                    return this.makeConstant(node, null);

                if (rightValue.getScaledDouble() != 0.0)
                {
                    double remainder = NumericUtils.round(leftValue.getScaledDouble(), 0) % NumericUtils.round(rightValue.getScaledDouble(), 0);
                    return this.makeConstant(node, currency ? CurrencyValue.fromScaledDouble(remainder) : NumberValue.fromScaledDouble(remainder));
                }

                // A zero divisor outside value mode and strict mode keeps both constants in the
                // rebuilt node.
                if (this.valueMode || this.strict)
                    throw this.error("DivisionByZero", node);

                left = leftConstant;
                leftConstant = null;
                right = rightConstant;
                rightConstant = null;
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }

            return FormulaAnalyzer.rebuildBinary(node, left, right);
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Uses the unscaled doubles with Math.pow, and the double it returns goes straight to
     * NumberValue.fromDouble.
     */
    ExpressionNode simplifyPower(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                NumericValue base = (NumericValue)this.valueOf(leftConstant);
                NumericValue exponent = (NumericValue)this.valueOf(rightConstant);
                if (base == null || exponent == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, NumberValue.fromDouble(Math.pow(base.getDouble(), exponent.getDouble())));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * One handler serves both equality forms. The values are compared with the client's string
     * comparator, a node of kind NOT inverts the answer, and null values are passed to
     * ValueComparer as they are.
     */
    ExpressionNode simplifyEquals(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                boolean equal = ValueComparer.valuesEqual(this.valueOf(leftConstant), this.valueOf(rightConstant), this.environment.getFormulaClient().getStringComparison());
                if (node.kind == ExpressionKind.NOT)
                    equal = !equal;

                return this.makeConstant(node, BooleanValue.fromBoolean(equal));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Each of the four kind codes selects one ValueComparer ordering method, always with the
     * client's string comparator. Any other code fails the assertion and folds to false.
     */
    ExpressionNode simplifyCompare(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                FormulaValue leftValue = this.valueOf(leftConstant);
                FormulaValue rightValue = this.valueOf(rightConstant);
                Comparator stringComparison = this.environment.getFormulaClient().getStringComparison();
                boolean result = false;
                switch (node.kind.code())
                {
                    case 57:
                        result = ValueComparer.isLessThan(leftValue, rightValue, stringComparison);
                        break;
                    case 58:
                        result = ValueComparer.isGreaterThan(leftValue, rightValue, stringComparison);
                        break;
                    case 59:
                        result = ValueComparer.isGreaterOrEqual(leftValue, rightValue, stringComparison);
                        break;
                    case 60:
                        result = ValueComparer.isLessOrEqual(leftValue, rightValue, stringComparison);
                        break;
                    default:
                        Assertions.check(false);
                        break;
                }

                return this.makeConstant(node, BooleanValue.fromBoolean(result));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * With both sides constant, the left value is tested against the right range whatever inOrder
     * says. inOrder only chooses the operand order when the node is rebuilt, and a NOT node
     * inverts the test.
     */
    ExpressionNode simplifyInRange(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                boolean contained = ValueComparer.isInRange(this.valueOf(leftConstant), (RangeValue)this.valueOf(rightConstant), this.environment.getFormulaClient().getStringComparison());
                if (node.kind == ExpressionKind.NOT)
                    contained = !contained;

                return this.makeConstant(node, BooleanValue.fromBoolean(contained));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return inOrder ? FormulaAnalyzer.rebuildBinary(node, left, right) : FormulaAnalyzer.rebuildBinary(node, right, left);
    }

    /**
     * Like simplifyInRange, but tests membership in the right-hand array.
     */
    ExpressionNode simplifyInArray(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                boolean contained = ValueComparer.isInArray(this.valueOf(leftConstant), (ArrayValue)this.valueOf(rightConstant), this.environment.getFormulaClient().getStringComparison());
                if (node.kind == ExpressionKind.NOT)
                    contained = !contained;

                return this.makeConstant(node, BooleanValue.fromBoolean(contained));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return inOrder ? FormulaAnalyzer.rebuildBinary(node, left, right) : FormulaAnalyzer.rebuildBinary(node, right, left);
    }

    /**
     * Performs the same membership test as simplifyInArray and is also inverted for a NOT node.
     */
    ExpressionNode simplifyArrayMembership(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                boolean contained = ValueComparer.isInArray(this.valueOf(leftConstant), (ArrayValue)this.valueOf(rightConstant), this.environment.getFormulaClient().getStringComparison());
                if (node.kind == ExpressionKind.NOT)
                    contained = !contained;

                return this.makeConstant(node, BooleanValue.fromBoolean(contained));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return inOrder ? FormulaAnalyzer.rebuildBinary(node, left, right) : FormulaAnalyzer.rebuildBinary(node, right, left);
    }

    /**
     * Tests, case-sensitively, whether the right string contains the left one. Unlike most
     * handlers, a null on either side gives false rather than null, and an empty left string is
     * found in any right string.
     */
    ExpressionNode simplifyContains(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                StringValue part = (StringValue)this.valueOf(leftConstant);
                StringValue whole = (StringValue)this.valueOf(rightConstant);
                if (part == null || whole == null)
                    return this.makeConstant(node, BooleanValue.FALSE);

                String partString = part.getString();
                return this.makeConstant(node, BooleanValue.fromBoolean(whole.getString().indexOf(partString) >= 0));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Turns an ordering comparison between a value and a range into a range test. Each of the four
     * comparison kinds maps to a RangeOperator, with a different mapping when the operands arrive
     * swapped (inOrder false), and isInRangeByOperator applies it. Any other kind fails the
     * assertion and keeps startBound.
     */
    ExpressionNode simplifyRangeCompare(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                FormulaValue value = this.valueOf(leftConstant);
                RangeValue range = (RangeValue)this.valueOf(rightConstant);
                Assertions.check(node.kind == ExpressionKind.LESS_THAN || node.kind == ExpressionKind.GREATER_THAN || node.kind == ExpressionKind.GREATER_OR_EQUAL || node.kind == ExpressionKind.LESS_OR_EQUAL);
                ValueComparer.RangeOperator operator = ValueComparer.RangeOperator.startBound;
                if (inOrder)
                {
                    switch (node.kind.code())
                    {
                        case 57:
                            operator = ValueComparer.RangeOperator.endExclusive;
                            break;
                        case 58:
                            operator = ValueComparer.RangeOperator.endBound;
                            break;
                        case 59:
                            operator = ValueComparer.RangeOperator.startExclusive;
                            break;
                        case 60:
                            operator = ValueComparer.RangeOperator.single;
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    switch (node.kind.code())
                    {
                        case 57:
                            operator = ValueComparer.RangeOperator.endBound;
                            break;
                        case 58:
                            operator = ValueComparer.RangeOperator.endExclusive;
                            break;
                        case 59:
                            operator = ValueComparer.RangeOperator.single;
                            break;
                        case 60:
                            operator = ValueComparer.RangeOperator.startExclusive;
                            break;
                        default:
                            break;
                    }
                }

                return this.makeConstant(node, BooleanValue.fromBoolean(ValueComparer.isInRangeByOperator(operator, value, range, this.environment.getFormulaClient().getStringComparison())));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return inOrder ? FormulaAnalyzer.rebuildBinary(node, left, right) : FormulaAnalyzer.rebuildBinary(node, right, left);
    }

    /**
     * Builds a range from two constant bounds. In code order, the four range kinds include both
     * ends, exclude the start, exclude the end and exclude both. A null bound gives a null range,
     * and an unknown kind fails the assertion and returns the node itself.
     */
    ExpressionNode simplifyMakeRange(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                FormulaValue start = this.valueOf(leftConstant);
                FormulaValue end = this.valueOf(rightConstant);
                if (start == null || end == null)
                    return this.makeConstant(node, null);

                boolean includeStart = true;
                boolean includeEnd = true;
                switch (node.kind.code())
                {
                    case 47:
                        break;
                    case 48:
                        includeStart = false;
                        break;
                    case 49:
                        includeEnd = false;
                        break;
                    case 50:
                        includeEnd = false;
                        includeStart = false;
                        break;
                    default:
                        Assertions.check(false);
                        return node;
                }

                return this.makeConstant(node, RangeValue.fromStartAndEndValues(start, end, includeStart, includeEnd));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Builds a one-sided range. The first pair of codes puts the value in the end bound and the
     * second pair puts it in the start bound; the first case of each pair clears its inclusion
     * flag and then falls through. Code 52, for example, gives end = value, includeEnd false and a
     * null start.
     */
    ExpressionNode simplifyOpenRange(UnaryNode node, ExpressionNode operand) throws FormulaException
    {
        if (operand.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)operand;

            try
            {
                FormulaValue value = this.valueOf(constant);
                if (value == null)
                    return this.makeConstant(node, null);

                FormulaValue start = null;
                FormulaValue end = null;
                boolean includeStart = true;
                boolean includeEnd = true;
                switch (node.kind.code())
                {
                    case 52:
                        includeEnd = false;
                    case 51:
                        end = value;
                        break;
                    case 54:
                        includeStart = false;
                    case 53:
                        start = value;
                        break;
                    default:
                        Assertions.check(false);
                        return node;
                }

                return this.makeConstant(node, RangeValue.fromStartAndEndValues(start, end, includeStart, includeEnd));
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }
        else
            return FormulaAnalyzer.rebuildUnary(node, operand);
    }

    /**
     * Gathers array elements. Any null element makes the whole result null; elements that are all
     * constant fold into one ArrayValue whose element type comes from the node's type; otherwise
     * the node is reused or rebuilt around the new elements.
     */
    ExpressionNode simplifyArrayValue(ArrayNode node, ExpressionNode[] elements) throws FormulaException
    {
        int length = elements.length;
        boolean allConstant = true;

        for (int i = 0; i < length; ++i)
        {
            ExpressionNode element = elements[i];
            // This early return happens before any element is released.
            if (element == null)
                return null;

            if (element.kind != ExpressionKind.CONSTANT)
            {
                allConstant = false;
            }
        }

        if (allConstant)
        {
            FormulaValue[] values = ObjectPool.acquireFormulaValues(length, this.environment);

            try
            {
                for (int i = 0; i < length; ++i)
                    values[i] = this.valueOf((FormulaConstant)elements[i]);

                return this.makeConstant(node, ArrayValue.fromArray(values, node.valueType.getNonArrayFormulaValueType()));
            }
            finally
            {
                // Every element constant is released once its value has been read, and the pooled
                // buffer is returned even if building the array fails.
                for (int i = 0; i < length; ++i)
                    FormulaConstant.release((FormulaConstant)elements[i]);

                ObjectPool.releaseFormulaValues(values, this.environment);
            }
        }

        if (FormulaAnalyzer.hasSameChildren(node, elements))
            return node;
        else
            return new ArrayNode(node, elements);
    }

    /**
     * In value mode resizes an array variable in the formula state and returns the new array as a
     * constant; outside value mode only the child nodes are replaced.
     */
    ExpressionNode simplifyRedim(RedimNode node, ExpressionNode variableNode, ExpressionNode sizeNode) throws FormulaException
    {
        if (this.valueMode)
        {
            FormulaConstant sizeConstant = (FormulaConstant)sizeNode;

            try
            {
                FormulaVariable variable = ((VariableNode)variableNode).variable;
                NumberValue sizeValue = (NumberValue)this.valueOf(sizeConstant);
                if (sizeValue == null)
                    return this.makeConstant(node, null);

                int size;
                try
                {
                    // NumericUtils.toIntChecked signals a size outside the int range with
                    // IndexOutOfBoundsException, which is reported as NumberTooBig; sizes below 1
                    // raise ArgumentNotPositive.
                    size = NumericUtils.toIntChecked(sizeValue);
                    if (size < 1)
                        throw this.error("ArgumentNotPositive", sizeConstant);
                }
                catch (IndexOutOfBoundsException e)
                {
                    throw this.error("NumberTooBig", sizeConstant);
                }

                FormulaValueType elementType = variable.getValueType().getNonArrayFormulaValueType();
                FormulaValue[] values = ObjectPool.acquireFormulaValues(size, this.environment);
                ArrayValue resized;
                try
                {
                    // Every slot starts as the element type's zero value. With preserve, the first
                    // min(old length, size) elements are copied over: a 5-element array cut to 3
                    // keeps elements 0 to 2, and a 2-element array grown to 4 keeps both and adds
                    // two zeros.
                    FormulaValue zero = FormulaValue.makeZeroValue(elementType);
                    for (int i = 0; i < size; ++i)
                        values[i] = zero;

                    if (node.preserve)
                    {
                        ArrayValue current = (ArrayValue)this.environment.getFormulaState().getVariableValue(variable);
                        if (current != null)
                        {
                            int length = current.getLength();
                            if (length > size)
                                length = size;

                            for (int i = 0; i < length; ++i)
                                values[i] = current.get(i);
                        }
                    }

                    resized = ArrayValue.fromArray(values, elementType);
                }
                finally
                {
                    ObjectPool.releaseFormulaValues(values, this.environment);
                }

                // The new array replaces the variable's value before the constant is made, so
                // later reads in the same run see the new size.
                this.environment.getFormulaState().setVariableValue(variable, resized);
                if (variable.getScope() != FormulaVariable.Scope.LOCAL && variableLog.isDebugEnabled())
                    variableLog.debug("Redimensioned " + variable.getScope() + " variable '" + variable.getName() + "' to: " + resized);

                return this.makeConstant(node, resized);
            }
            finally
            {
                FormulaConstant.release(sizeConstant);
            }
        }

        // Reuses the node when neither child changed; otherwise it copies the node and sets the
        // new children.
        if (variableNode == node.variableNode() && sizeNode == node.sizeNode())
            return node;

        RedimNode copy = (RedimNode)node.copy();
        copy.setVariableNode(variableNode);
        copy.setSizeNode(sizeNode);
        return copy;
    }

    /**
     * Picks one character by a 1-based index, with negative indexes counting from the end. The
     * limit is Integer.MAX_VALUE, so an index past the end gives an empty string rather than an
     * error.
     */
    ExpressionNode simplifyStringSubscript(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                StringValue text = (StringValue)this.valueOf(leftConstant);
                NumberValue index = (NumberValue)this.valueOf(rightConstant);
                if (text == null || index == null)
                    return this.makeConstant(node, null);

                int length = text.getString().length();
                // For "abc", index 2 gives position 1 and "b", index -1 gives position 2 and "c",
                // index 10 is capped at position 3 and gives "", and index 0 gives -1.
                int position = this.toIndex(index, length, Integer.MAX_VALUE);
                if (position >= 0)
                {
                    String character = "";
                    if (position < length)
                        character = text.getString().substring(position, position + 1);

                    return this.makeConstant(node, StringValue.fromString(character));
                }

                // Index 0, or a negative index reaching past the start, raises an error in value
                // or strict mode; otherwise both constants stay in the rebuilt node.
                if (this.valueMode || this.strict)
                    throw this.error("SubscriptOutOfRange", rightConstant);

                left = leftConstant;
                leftConstant = null;
                right = rightConstant;
                rightConstant = null;
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }

            return FormulaAnalyzer.rebuildBinary(node, left, right);
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Cuts a substring with toIndexRange and no upper limit, so bounds past the end shrink to the
     * string's length.
     */
    ExpressionNode simplifyStringSlice(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                StringValue text = (StringValue)this.valueOf(leftConstant);
                RangeValue range = (RangeValue)this.valueOf(rightConstant);
                if (text == null || range == null)
                    return this.makeConstant(node, null);

                int length = text.getString().length();
                // "hello" with the range 2 to 4 gives bounds [1, 4] and "ell"; with the end
                // excluded it gives bounds [1, 3] and "el".
                int[] bounds = this.toIndexRange(range, length, Integer.MAX_VALUE);
                if (bounds != null)
                {
                    String slice = "";
                    // A start equal to the length means the slice begins at the end, which gives
                    // an empty string.
                    if (bounds[0] < length)
                        slice = text.getString().substring(bounds[0], bounds[1]);

                    return this.makeConstant(node, StringValue.fromString(slice));
                }

                if (this.valueMode || this.strict)
                    throw this.error("SubscriptOutOfRange", rightConstant);

                left = leftConstant;
                leftConstant = null;
                right = rightConstant;
                rightConstant = null;
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }

            return FormulaAnalyzer.rebuildBinary(node, left, right);
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * The limit here is the array's length, so any index outside 1..length or -length..-1 gives
     * -1. For a 3-element array, index 3 and index -1 both give position 2, and index -4 gives -1.
     */
    ExpressionNode simplifyArraySubscript(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                ArrayValue array = (ArrayValue)this.valueOf(leftConstant);
                NumberValue index = (NumberValue)this.valueOf(rightConstant);
                if (array == null || index == null)
                    return this.makeConstant(node, null);

                int length = array.getLength();
                int position = this.toIndex(index, length, length);
                if (position >= 0)
                    return this.makeConstant(node, array.get(position));

                if (this.valueMode || this.strict)
                    throw this.error("SubscriptOutOfRange", rightConstant);

                left = leftConstant;
                leftConstant = null;
                right = rightConstant;
                rightConstant = null;
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }

            return FormulaAnalyzer.rebuildBinary(node, left, right);
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Copies the elements between the bounds from toIndexRange into a pooled buffer, and
     * toIndexRange keeps start no greater than end, so the count is never negative. For a
     * 5-element array and the range 2 to 4 the bounds are [1, 4], which copies elements 1 to 3.
     */
    ExpressionNode simplifyArraySlice(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                ArrayValue array = (ArrayValue)this.valueOf(leftConstant);
                RangeValue range = (RangeValue)this.valueOf(rightConstant);
                if (array == null || range == null)
                    return this.makeConstant(node, null);

                int length = array.getLength();
                int[] bounds = this.toIndexRange(range, length, length);
                if (bounds == null)
                {
                    if (this.valueMode || this.strict)
                        throw this.error("SubscriptOutOfRange", rightConstant);

                    left = leftConstant;
                    leftConstant = null;
                    right = rightConstant;
                    rightConstant = null;
                }
                else
                {
                    int count = bounds[1] - bounds[0];
                    FormulaValue[] values = ObjectPool.acquireFormulaValues(count, this.environment);

                    try
                    {
                        for (int i = 0; i < count; ++i)
                            values[i] = array.get(bounds[0] + i);

                        return this.makeConstant(node, ArrayValue.fromArray(values, array.getElementFormulaValueType()));
                    }
                    finally
                    {
                        ObjectPool.releaseFormulaValues(values, this.environment);
                    }
                }
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }

            return FormulaAnalyzer.rebuildBinary(node, left, right);
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Rebuilds the node from its simplified operands without folding, even when both are constant.
     */
    ExpressionNode keepBinary(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Turns a 1-based, possibly negative index into a 0-based position or -1. A negative index
     * counts from the end by adding length + 1, so -1 becomes length; 0, anything still not
     * positive and anything above limit are rejected. The cap at length only matters when limit is
     * larger than length.
     */
    private int toIndex(NumberValue value, int length, int limit)
    {
        int index = NumericUtils.toInt(value);
        if (index < 0)
            index += length + 1;

        if (index > 0 && index <= limit)
        {
            --index;
            if (index > length)
                index = length;

            return index;
        }
        else
            return -1;
    }

    /**
     * Turns a range of 1-based, possibly negative indexes into half-open 0-based bounds {start,
     * end} with start <= end <= length, or null when either bound falls outside 1..limit after
     * negatives are counted from the end. A missing start means 1 and a missing end means length,
     * and exclusive bounds move inward by one.
     */
    private int[] toIndexRange(RangeValue range, int length, int limit)
    {
        boolean hasStart = range.getStartValue() != null;
        boolean hasEnd = range.getEndValue() != null;
        boolean includeStart = range.getIncludeStart();
        boolean includeEnd = range.getIncludeEnd();
        int start = 1;
        if (hasStart)
        {
            start = NumericUtils.toInt((NumberValue)range.getStartValue());
            if (start < 0)
                start += length + 1;
        }

        int end = length;
        if (hasEnd)
        {
            end = NumericUtils.toInt((NumberValue)range.getEndValue());
            if (end < 0)
                end += length + 1;
        }

        if (start > 0 && start <= limit && end > 0 && end <= limit)
        {
            // With both bounds given, reversed bounds and their inclusion flags are swapped, so 4
            // to 2 acts like 2 to 4; with one side missing, the end collapses onto the start. On a
            // 3-character string, a start of 5 and no end leaves end = start = 5, then end is
            // capped at 3 and start lowered to 3, giving the empty [3, 3].
            if (start > end)
            {
                if (hasStart && hasEnd)
                {
                    int swap = start;
                    start = end;
                    end = swap;
                    boolean swapInclude = includeStart;
                    includeStart = includeEnd;
                    includeEnd = swapInclude;
                }
                else
                    end = start;
            }

            if (hasStart && !includeStart)
                ++start;

            if (hasEnd && !includeEnd)
                --end;

            // The decrement turns the inclusive 1-based start into a 0-based offset, while the
            // inclusive 1-based end already equals the exclusive 0-based end.
            --start;
            if (end > length)
                end = length;

            if (start > end)
                start = end;

            return new int[] {start, end};
        }
        else
            return null;
    }

    /**
     * Stores the right-hand value in the variable and yields it as the result. The value is read
     * with valueOrNull, not valueOf, so a null from a variable constant is stored as null rather
     * than as a zero value, while a null from a field still goes through the null treatment.
     */
    ExpressionNode simplifyAssignment(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (this.valueMode)
        {
            FormulaConstant valueConstant = (FormulaConstant)right;

            try
            {
                FormulaVariable variable = ((VariableNode)left).variable;
                FormulaValue value = this.valueOrNull(valueConstant);
                this.environment.getFormulaState().setVariableValue(variable, value);
                if (variable.getScope() != FormulaVariable.Scope.LOCAL && variableLog.isDebugEnabled())
                    variableLog.debug("Set " + variable.getScope() + " variable '" + variable.getName() + "' to: " + value);

                return this.makeConstant(node, value);
            }
            finally
            {
                FormulaConstant.release(valueConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * The left operand is the subscript node: its left child names the array variable and its
     * right child is the simplified index constant. A null index yields null without storing; a
     * variable with no array yet starts from the zero value of its type; the value is written into
     * the array from getArray, which is then stored back as the variable's value.
     */
    ExpressionNode simplifyArrayAssignment(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (this.valueMode)
        {
            BinaryNode target = (BinaryNode)left;
            FormulaConstant indexConstant = (FormulaConstant)target.right();
            FormulaConstant valueConstant = (FormulaConstant)right;

            try
            {
                FormulaVariable variable = ((VariableNode)target.left()).variable;
                NumberValue index = (NumberValue)this.valueOf(indexConstant);
                if (index == null)
                    return this.makeConstant(node, null);

                FormulaValue value = this.valueOf(valueConstant);
                ArrayValue array = (ArrayValue)this.environment.getFormulaState().getVariableValue(variable);
                if (array == null)
                    array = (ArrayValue)FormulaValue.makeZeroValue(variable.getValueType());

                int length = array.getLength();
                // Uses toIndex with the array length as the limit, so the same 1-based and
                // negative-index rules as reading apply.
                int position = this.toIndex(index, length, length);
                if (position >= 0)
                {
                    FormulaValue[] elements = array.getArray();
                    elements[position] = value;
                    this.environment.getFormulaState().setVariableValue(variable, ArrayValue.fromArray(elements, variable.getValueType().getNonArrayFormulaValueType()));
                    if (variable.getScope() != FormulaVariable.Scope.LOCAL && variableLog.isDebugEnabled())
                        variableLog.debug("Set " + variable.getScope() + " variable '" + variable.getName() + " [" + position + "]' to: " + value);

                    return this.makeConstant(node, value);
                }

                if (this.valueMode || this.strict)
                    throw this.error("SubscriptOutOfRange", indexConstant);

                left = target;
                indexConstant = null;
                right = valueConstant;
                valueConstant = null;
            }
            finally
            {
                FormulaConstant.release(indexConstant);
                FormulaConstant.release(valueConstant);
            }

            return FormulaAnalyzer.rebuildBinary(node, left, right);
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * In value mode operands are simplified one at a time and evaluation stops at the first false,
     * so later operands, and any assignments inside them, never run. A null operand value makes
     * the whole result null at once. Outside value mode the chain is rebuilt from the parts that
     * cannot be decided.
     */
    ExpressionNode simplifyChainAnd(ChainNode node) throws FormulaException
    {
        int count = node.size();
        if (this.valueMode)
        {
            FormulaConstant operand = null;

            try
            {
                boolean result = true;

                for (int i = 0; i < count; ++i)
                {
                    ExpressionNode simplified = this.simplifyNode(node.get(i));
                    if (simplified == null)
                        return null;

                    operand = (FormulaConstant)simplified;
                    BooleanValue value = (BooleanValue)this.valueOf(operand);
                    // Each operand constant is released as soon as its boolean has been read, and
                    // clearing operand keeps the finally block from releasing it a second time.
                    FormulaConstant.release(operand);
                    operand = null;
                    if (value == null)
                        return this.makeConstant(node, null);

                    if (!value.getBoolean())
                    {
                        result = false;
                        break;
                    }
                }

                return this.makeConstant(node, BooleanValue.fromBoolean(result));
            }
            finally
            {
                FormulaConstant.release(operand);
            }
        }

        // For example, a, true, b folds to a, b; a, false, b folds to a, false, because nothing
        // after a constant false is kept; and true, true folds to the final true alone.
        BoundArguments operands = new BoundArguments();

        for (int i = 0; i < count; ++i)
        {
            ExpressionNode simplified = this.simplifyNode(node.get(i));
            if (simplified == null)
                return null;

            FormulaValue value = null;
            if (simplified.kind == ExpressionKind.CONSTANT)
                value = this.valueOf((FormulaConstant)simplified);

            // true constants are dropped unless they are the last operand
            if (value == null || !((BooleanValue)value).getBoolean() || i >= count - 1)
            {
                operands.add(simplified);
                if (simplified.kind == ExpressionKind.CONSTANT && (value == null || !((BooleanValue)value).getBoolean()))
                    break;
            }
        }

        return FormulaAnalyzer.rebuildChain(node, operands);
    }

    /**
     * Mirror of simplifyChainAnd: value mode stops at the first true, and outside value mode false
     * constants are dropped and the chain is cut after a true or null constant.
     */
    ExpressionNode simplifyOr(ChainNode node) throws FormulaException
    {
        int count = node.size();
        if (this.valueMode)
        {
            FormulaConstant operand = null;

            try
            {
                boolean result = false;

                for (int i = 0; i < count; ++i)
                {
                    ExpressionNode simplified = this.simplifyNode(node.get(i));
                    if (simplified == null)
                        return null;

                    operand = (FormulaConstant)simplified;
                    BooleanValue value = (BooleanValue)this.valueOf(operand);
                    FormulaConstant.release(operand);
                    operand = null;
                    if (value == null)
                        return this.makeConstant(node, null);

                    if (value.getBoolean())
                    {
                        result = true;
                        break;
                    }
                }

                return this.makeConstant(node, BooleanValue.fromBoolean(result));
            }
            finally
            {
                FormulaConstant.release(operand);
            }
        }

        BoundArguments operands = new BoundArguments();

        for (int i = 0; i < count; ++i)
        {
            ExpressionNode simplified = this.simplifyNode(node.get(i));
            if (simplified == null)
                return null;

            FormulaValue value = null;
            if (simplified.kind == ExpressionKind.CONSTANT)
                value = this.valueOf((FormulaConstant)simplified);

            // false constants are dropped unless they are the last operand
            if (value == null || ((BooleanValue)value).getBoolean() || i >= count - 1)
            {
                operands.add(simplified);
                if (simplified.kind == ExpressionKind.CONSTANT && (value == null || ((BooleanValue)value).getBoolean()))
                    break;
            }
        }

        return FormulaAnalyzer.rebuildChain(node, operands);
    }

    /**
     * Exclusive or: the result is true only when the two booleans differ, and a null on either
     * side gives null.
     */
    ExpressionNode simplifyXor(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                BooleanValue leftValue = (BooleanValue)this.valueOf(leftConstant);
                BooleanValue rightValue = (BooleanValue)this.valueOf(rightConstant);
                if (leftValue == null || rightValue == null)
                    return this.makeConstant(node, null);

                boolean result = true;
                if (leftValue.getBoolean() == rightValue.getBoolean())
                    result = false;

                return this.makeConstant(node, BooleanValue.fromBoolean(result));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Equivalence: the result is true only when the two booleans agree, and a null on either side
     * gives null.
     */
    ExpressionNode simplifyEqv(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                BooleanValue leftValue = (BooleanValue)this.valueOf(leftConstant);
                BooleanValue rightValue = (BooleanValue)this.valueOf(rightConstant);
                if (leftValue == null || rightValue == null)
                    return this.makeConstant(node, null);

                boolean result = false;
                if (leftValue.getBoolean() == rightValue.getBoolean())
                    result = true;

                return this.makeConstant(node, BooleanValue.fromBoolean(result));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Implication: false only when true is followed by false, so true imp false is false and false
     * imp false is true.
     */
    ExpressionNode simplifyImp(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                BooleanValue leftValue = (BooleanValue)this.valueOf(leftConstant);
                BooleanValue rightValue = (BooleanValue)this.valueOf(rightConstant);
                if (leftValue == null || rightValue == null)
                    return this.makeConstant(node, null);

                boolean result = true;
                if (leftValue.getBoolean() && !rightValue.getBoolean())
                    result = false;

                return this.makeConstant(node, BooleanValue.fromBoolean(result));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * A case-insensitive prefix test: both strings are lowered with toLowerCase in the default
     * locale before startsWith.
     */
    ExpressionNode simplifyStartsWith(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                StringValue text = (StringValue)this.valueOf(leftConstant);
                StringValue prefix = (StringValue)this.valueOf(rightConstant);
                if (text == null || prefix == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, BooleanValue.fromBoolean(text.getString().toLowerCase().startsWith(prefix.getString().toLowerCase())));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Tries each prefix in array order. The first match returns true, but a null prefix met before
     * any match returns null; an empty array gives false, and a null text or array gives null.
     */
    ExpressionNode simplifyStartsWithAny(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                StringValue text = (StringValue)this.valueOf(leftConstant);
                ArrayValue prefixes = (ArrayValue)this.valueOf(rightConstant);
                if (text != null && prefixes != null)
                {
                    String lowerText = text.getString().toLowerCase();

                    for (int i = 0; i < prefixes.getLength(); ++i)
                    {
                        StringValue prefix = (StringValue)prefixes.get(i);
                        if (prefix == null)
                            return this.makeConstant(node, null);

                        if (lowerText.startsWith(prefix.getString().toLowerCase()))
                            return this.makeConstant(node, BooleanValue.TRUE);
                    }

                    return this.makeConstant(node, BooleanValue.FALSE);
                }

                return this.makeConstant(node, null);
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Matches the text against the pattern with LikeMatcher.matches, passing false as its third
     * argument; a null on either side gives null.
     */
    ExpressionNode simplifyLike(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                StringValue text = (StringValue)this.valueOf(leftConstant);
                StringValue pattern = (StringValue)this.valueOf(rightConstant);
                if (text == null || pattern == null)
                    return this.makeConstant(node, null);

                return this.makeConstant(node, BooleanValue.fromBoolean(LikeMatcher.matches(text.getString(), pattern.getString(), false)));
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * Follows the same order rules as simplifyStartsWithAny, using LikeMatcher instead of a prefix
     * test and without lowering the case here.
     */
    ExpressionNode simplifyLikeAny(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.kind == ExpressionKind.CONSTANT && right.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant leftConstant = (FormulaConstant)left;
            FormulaConstant rightConstant = (FormulaConstant)right;

            try
            {
                StringValue text = (StringValue)this.valueOf(leftConstant);
                ArrayValue patterns = (ArrayValue)this.valueOf(rightConstant);
                if (text != null && patterns != null)
                {
                    String string = text.getString();

                    for (int i = 0; i < patterns.getLength(); ++i)
                    {
                        StringValue pattern = (StringValue)patterns.get(i);
                        if (pattern == null)
                            return this.makeConstant(node, null);

                        if (LikeMatcher.matches(string, pattern.getString(), false))
                            return this.makeConstant(node, BooleanValue.TRUE);
                    }

                    return this.makeConstant(node, BooleanValue.FALSE);
                }

                return this.makeConstant(node, null);
            }
            finally
            {
                FormulaConstant.release(leftConstant);
                FormulaConstant.release(rightConstant);
            }
        }
        else
            return FormulaAnalyzer.rebuildBinary(node, left, right);
    }

    /**
     * In value mode every statement runs in order and the last one's constant is the result. Each
     * earlier result is released just before the next statement runs, and an empty sequence
     * returns null.
     */
    ExpressionNode simplifySequence(ChainNode node) throws FormulaException
    {
        int count = node.size();
        if (this.valueMode)
        {
            ExpressionNode result = null;

            for (int i = 0; i < count; ++i)
            {
                FormulaConstant.release((FormulaConstant)result);
                result = this.simplifyNode(node.get(i));
                if (result == null)
                    return null;
            }

            return result;
        }

        BoundArguments statements = new BoundArguments();

        for (int i = 0; i < count; ++i)
        {
            ExpressionNode simplified = this.simplifyNode(node.get(i));
            if (simplified == null)
                return null;

            // A statement that simplified to a sequence itself is flattened into this one, one
            // level deep.
            if (simplified.kind == ExpressionKind.SEQUENCE)
            {
                ChainNode nested = (ChainNode)simplified;
                int nestedCount = nested.size();

                for (int j = 0; j < nestedCount; ++j)
                    statements.add(nested.get(j));
            }
            else
                statements.add(simplified);
        }

        // constants have no effect except as the last statement
        for (int i = statements.size() - 2; i >= 0; --i)
        {
            // Walking backward from the next-to-last statement keeps the indexes still to be
            // visited valid after each removal.
            if (statements.get(i).kind == ExpressionKind.CONSTANT)
                statements.remove(i);
        }

        return FormulaAnalyzer.rebuildChain(node, statements);
    }

    /**
     * Simplifies every item in order and rebuilds the chain. items is cleared only after
     * rebuildChain succeeds, so a null item or an escaping exception releases the constants
     * gathered so far.
     */
    ExpressionNode simplifyList(ChainNode node) throws FormulaException
    {
        BoundArguments items = new BoundArguments();

        ExpressionNode result;
        try
        {
            int count = node.size();

            for (int i = 0; i < count; ++i)
            {
                ExpressionNode simplified = this.simplifyNode(node.get(i));
                if (simplified == null)
                    return null;

                items.add(simplified);
            }

            result = FormulaAnalyzer.rebuildChain(node, items);
            items = null;
        }
        finally
        {
            if (items != null)
            {
                int count = items.size();

                for (int i = 0; i < count; ++i)
                {
                    ExpressionNode item = items.get(i);
                    if (item instanceof FormulaConstant)
                        FormulaConstant.release((FormulaConstant)item);
                }
            }
        }

        return result;
    }

    /**
     * Chooses among branches in order; each branch is an IF except possibly a final one. An empty
     * choice is false.
     */
    ExpressionNode simplifyChoice(ArrayNode node) throws FormulaException
    {
        int count = node.size();
        if (count == 0)
            return this.makeConstant(node, BooleanValue.FALSE);

        // In value mode the first branch that yields a constant wins. simplifyIf returns an IF
        // whose condition is false unchanged in value mode, which is how a branch not taken is
        // recognised; if no branch is taken, the result is the zero value of the node's type.
        if (this.valueMode)
        {
            for (int i = 0; i < count; ++i)
            {
                ExpressionNode branch = this.simplifyNode(node.get(i));
                if (branch == null)
                    return null;

                if (branch.kind == ExpressionKind.CONSTANT)
                    return branch;

                Assertions.check(branch.kind == ExpressionKind.IF);
            }

            return this.makeConstant(node, FormulaValue.makeZeroValue(node.valueType));
        }

        BoundArguments branches = new BoundArguments();

        for (int i = 0; i < count; ++i)
        {
            ExpressionNode branch = this.simplifyNode(node.get(i));
            if (branch == null)
                return null;

            // An IF that still has a constant condition after simplifyIf must have a false one,
            // since a true one is replaced by its body, so such branches are dropped. The first
            // branch that is not an IF ends the scan, and later branches are not kept.
            if (branch.kind == ExpressionKind.IF && ((IfNode)branch).condition().kind == ExpressionKind.CONSTANT)
            {
                Assertions.check(!((BooleanValue)this.valueOf((FormulaConstant)((IfNode)branch).condition())).getBoolean());
            }
            else
            {
                branches.add(branch);
                if (branch.kind != ExpressionKind.IF)
                    break;
            }
        }

        // When every branch was dropped the result is the zero value, and a lone branch that is
        // not an IF replaces the whole choice.
        if (branches.size() == 0)
            return this.makeConstant(node, FormulaValue.makeZeroValue(node.valueType));

        if (branches.size() == 1)
        {
            ExpressionNode only = branches.get(0);
            if (only.kind != ExpressionKind.IF)
                return only;
        }

        if (FormulaAnalyzer.hasSameChildren(node, branches))
            return node;
        else
            return new ArrayNode(node, branches);
    }

    /**
     * A null condition value makes the result null, and a true condition is replaced by the
     * simplified body. A false condition returns the node itself in value mode, which
     * simplifyChoice reads as a branch not taken.
     */
    ExpressionNode simplifyIf(IfNode node) throws FormulaException
    {
        ExpressionNode condition = this.simplifyNode(node.condition());
        if (condition == null)
            return null;

        if (condition.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)condition;

            try
            {
                BooleanValue value = (BooleanValue)this.valueOf(constant);
                if (value == null)
                    return this.makeConstant(node, null);

                if (value.getBoolean())
                    return this.simplifyNode(node.body());

                if (this.valueMode)
                    return node;

                // the false condition stays in the rebuilt node
                condition = constant;
                constant = null;
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }

        // Outside value mode the body is simplified even when the condition is a false constant.
        ExpressionNode body = this.simplifyNode(node.body());
        if (body == null)
            return null;

        if (condition == node.condition() && body == node.body())
            return node;

        return IfNode.withCondition(node, condition, body);
    }

    /**
     * Outside value mode the subject and the case list are simplified first, and the node is
     * rebuilt if they changed. Then, in value mode or with a constant subject, cases are tried in
     * order: a default case or the first matching label selects its body, a label that cannot be
     * decided stops matching and keeps the node, and if every label fails the result is the zero
     * value of the node's type.
     */
    ExpressionNode simplifyCase(IfNode node) throws FormulaException
    {
        ExpressionNode subject = this.simplifyNode(node.condition());
        if (subject == null)
            return null;

        if (!this.valueMode)
        {
            ExpressionNode cases = this.simplifyNode(node.body());
            if (cases == null)
                return null;

            if (subject != node.condition() || cases != node.body())
                node = IfNode.withCases(node, subject, (ArrayNode)cases);
        }

        // In value mode the labels are still unsimplified here, so evaluateCondition simplifies
        // each one as it is tested.
        if (this.valueMode || subject.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)subject;

            try
            {
                FormulaValue value = this.valueOf(constant);
                ArrayNode cases = (ArrayNode)node.body();
                int count = cases.size();
                Object match = Boolean.FALSE;

                for (int i = 0; i < count; ++i)
                {
                    IfNode caseNode = (IfNode)cases.get(i);
                    if (caseNode.kind == ExpressionKind.DEFAULT_CASE)
                        return this.simplifyNode(caseNode.body());

                    match = this.evaluateCondition(value, caseNode.condition());
                    if (match == null)
                        return null;

                    if (match == Boolean.TRUE)
                        return this.simplifyNode(caseNode.body());

                    if (match != Boolean.FALSE)
                        break;
                }

                // match is still FALSE only when every label was tested and failed; after a break
                // it holds the undecided label.
                if (match == Boolean.FALSE)
                    return this.makeConstant(node, FormulaValue.makeZeroValue(node.valueType));

                return node;
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }

        return node;
    }

    // Returns Boolean.TRUE or Boolean.FALSE when decided, else the simplified label or null.
    private Object evaluateCondition(FormulaValue value, ExpressionNode label) throws FormulaException
    {
        // A chain of labels matches as soon as one label does. The first result that is not FALSE,
        // whether TRUE, null or an undecided node, ends the search.
        if (label.kind == ExpressionKind.CHAIN)
        {
            ChainNode labels = (ChainNode)label;
            int count = labels.size();

            for (int i = 0; i < count; ++i)
            {
                Object match = this.evaluateCondition(value, labels.get(i));
                if (match != Boolean.FALSE)
                    return match;
            }

            return Boolean.FALSE;
        }

        ExpressionNode simplified = this.simplifyNode(label);
        if (simplified == null)
            return null;

        if (simplified.kind == ExpressionKind.CONSTANT)
        {
            FormulaConstant constant = (FormulaConstant)simplified;

            try
            {
                FormulaValue labelValue = this.valueOf(constant);
                Comparator stringComparison = this.environment.getFormulaClient().getStringComparison();
                boolean matches;
                // An array label tests membership, a range label tests containment and any other
                // label tests equality, each with the client's string comparator. If either side
                // is null, the label matches only when both are null.
                if (labelValue != null && value != null)
                {
                    if (labelValue instanceof ArrayValue)
                        matches = ValueComparer.isInArray(value, (ArrayValue)labelValue, stringComparison);
                    else if (labelValue instanceof RangeValue)
                        matches = ValueComparer.isInRange(value, (RangeValue)labelValue, stringComparison);
                    else
                        matches = ValueComparer.valuesEqual(value, labelValue, stringComparison);
                }
                else
                    matches = labelValue == value;

                return matches ? Boolean.TRUE : Boolean.FALSE;
            }
            finally
            {
                FormulaConstant.release(constant);
            }
        }

        return simplified;
    }

    /**
     * Simplifies every child in order, returns null at the first null child, and reuses the node
     * when hasSameChildren reports no change.
     */
    ExpressionNode simplifyChildren(ArrayNode node) throws FormulaException
    {
        BoundArguments children = new BoundArguments();
        int count = node.size();

        for (int i = 0; i < count; ++i)
        {
            ExpressionNode child = this.simplifyNode(node.get(i));
            if (child == null)
                return null;

            children.add(child);
        }

        if (FormulaAnalyzer.hasSameChildren(node, children))
            return node;
        else
            return new ArrayNode(node, children);
    }

    /**
     * The body goes through simplifyAndRelease, so a constant condition is released if simplifying
     * the body throws. A null from either part makes the result null.
     */
    ExpressionNode simplifyNodeWithDefault(IfNode node) throws FormulaException
    {
        ExpressionNode condition = this.simplifyNode(node.condition());
        ExpressionNode body = this.simplifyAndRelease(node.body(), condition);
        if (condition != null && body != null)
        {
            if (condition == node.condition() && body == node.body())
                return node;
            else
                return IfNode.create(node, condition, body);
        }
        else
            return null;
    }

    /**
     * Keeps the node when the body is unchanged; otherwise only the body is replaced.
     */
    ExpressionNode simplifyParenthesized(IfNode node) throws FormulaException
    {
        ExpressionNode body = this.simplifyNode(node.body());
        if (body == null)
            return null;

        if (body == node.body())
            return node;

        return IfNode.withBody(node, body);
    }

    /**
     * In value mode the condition is evaluated before each pass, also for a do-while node. A null
     * condition value gives null and false ends the loop; each pass counts against the iteration
     * limit, and the loop's result is the constant true.
     */
    ExpressionNode simplifyWhileLoop(IfNode node) throws FormulaException
    {
        boolean doWhile = node.kind == ExpressionKind.DO_WHILE;
        if (this.valueMode)
        {
            while (true)
            {
                FormulaConstant condition = (FormulaConstant)this.simplifyNode(node.condition());
                if (condition == null)
                    return null;

                FormulaConstant body = null;

                try
                {
                    BooleanValue value = (BooleanValue)this.valueOf(condition);
                    if (value == null)
                        return this.makeConstant(node, null);

                    if (!value.getBoolean())
                        break;

                    this.countIteration(node);

                    try
                    {
                        // continue still runs the finally block, so each pass releases its
                        // condition and body constants before the next one starts.
                        body = (FormulaConstant)this.simplifyNode(node.body());
                        if (body != null)
                            continue;

                        return null;
                    }
                    catch (ExitWhileSignal signal)
                    {
                        // Exit-while ends a while-do loop here, but a do-while node passes the
                        // signal on to an enclosing handler.
                        if (doWhile)
                            throw signal;
                    }
                }
                finally
                {
                    FormulaConstant.release(condition);
                    FormulaConstant.release(body);
                }

                break;
            }

            return this.makeConstant(node, BooleanValue.TRUE);
        }

        // Outside value mode a constant false condition folds the whole loop to true; a constant
        // true condition keeps the loop.
        ExpressionNode condition = this.simplifyNode(node.condition());
        ExpressionNode body = this.simplifyNode(node.body());
        if (condition != null && body != null)
        {
            if (condition.kind == ExpressionKind.CONSTANT)
            {
                BooleanValue value = (BooleanValue)this.valueOf((FormulaConstant)condition);
                if (value == null)
                    return this.makeConstant(node, null);

                if (!value.getBoolean())
                    return this.makeConstant(node, BooleanValue.TRUE);
            }

            if (condition == node.condition() && body == node.body())
                return node;
            else
                return doWhile ? IfNode.doWhile(node, condition, body) : IfNode.whileDo(node, condition, body);
        }
        else
            return null;
    }

    /**
     * In value mode each pass counts an iteration, runs the body and then evaluates the condition.
     * The loop repeats while the condition is true and ends when it is false or when exit-while
     * comes from the body; a null condition value gives null. The body runs before the first
     * condition test.
     */
    ExpressionNode simplifyDoUntil(IfNode node) throws FormulaException
    {
        if (this.valueMode)
        {
            while (true)
            {
                this.countIteration(node);
                FormulaConstant body = null;
                FormulaConstant condition = null;

                // The outer finally releases the pass's body and condition constants on every
                // exit, including both breaks.
                try
                {
                    try
                    {
                        body = (FormulaConstant)this.simplifyNode(node.body());
                        if (body == null)
                            return null;
                    }
                    catch (ExitWhileSignal signal)
                    {
                        break;
                    }

                    condition = (FormulaConstant)this.simplifyNode(node.condition());
                    if (condition == null)
                        return null;

                    BooleanValue value = (BooleanValue)this.valueOf(condition);
                    if (value == null)
                        return this.makeConstant(node, null);

                    if (!value.getBoolean())
                        break;
                }
                finally
                {
                    FormulaConstant.release(body);
                    FormulaConstant.release(condition);
                }
            }

            return this.makeConstant(node, BooleanValue.TRUE);
        }

        // Outside value mode both parts are simplified and the node is reused when neither
        // changed.
        ExpressionNode body = this.simplifyNode(node.body());
        ExpressionNode condition = this.simplifyNode(node.condition());
        if (body != null && condition != null)
        {
            if (body == node.body() && condition == node.condition())
                return node;
            else
                return IfNode.withBodyAndCondition(node, body, condition);
        }
        else
            return null;
    }

    /**
     * In value mode the loop variable is written before every test, so after a normal end it holds
     * the first value past the end: 1 to 3 step 1 runs the body with 1, 2 and 3, then sets 4 and
     * stops. A positive step stops once the value exceeds end; any other step stops once it falls
     * below end, so with step 0 the loop ends at once if start is below end and otherwise repeats
     * until exit-for or the iteration limit.
     */
    ExpressionNode simplifyForLoop(IfNode node) throws FormulaException
    {
        if (this.valueMode)
        {
            ForRangeNode range = (ForRangeNode)this.simplifyNode(node.condition());
            if (range == null)
                return null;

            try
            {
                FormulaVariable variable = ((VariableNode)range.variable()).variable;
                NumberValue startValue = (NumberValue)this.valueOf((FormulaConstant)range.start());
                NumberValue endValue = (NumberValue)this.valueOf((FormulaConstant)range.end());
                if (startValue != null && endValue != null)
                {
                    // Bounds and step stay as scaled doubles. The default step is the scaled value
                    // of NumberValue.one, and each new value passes through
                    // NumericUtils.normalize.
                    double start = startValue.getScaledDouble();
                    double end = endValue.getScaledDouble();
                    double step = NumberValue.one.getScaledDouble();
                    if (range.hasStep())
                    {
                        NumberValue stepValue = (NumberValue)this.valueOf((FormulaConstant)range.step());
                        if (stepValue == null)
                            return this.makeConstant(node, null);

                        step = stepValue.getScaledDouble();
                    }

                    double current = start;

                    while (true)
                    {
                        // The value set here is the one the next test and the body see.
                        NumberValue currentValue = NumberValue.fromScaledDouble(current);
                        this.environment.getFormulaState().setVariableValue(variable, currentValue);
                        if (variable.getScope() != FormulaVariable.Scope.LOCAL && variableLog.isDebugEnabled())
                            variableLog.debug("Set " + variable.getScope() + " variable '" + variable.getName() + "' to: " + currentValue);

                        if (step > 0.0 ? current > end : current < end)
                            break;

                        this.countIteration(node);

                        try
                        {
                            ExpressionNode body = this.simplifyNode(node.body());
                            if (body == null)
                                return null;

                            FormulaConstant.release((FormulaConstant)body);
                        }
                        catch (ExitForSignal signal)
                        {
                            break;
                        }

                        current = NumericUtils.normalize(current + step);
                    }

                    return this.makeConstant(node, BooleanValue.TRUE);
                }

                // A null start or end value gives null without writing the variable.
                return this.makeConstant(node, null);
            }
            finally
            {
                // The start, end and step constants of the simplified range are released however
                // the loop ends.
                FormulaConstant.release((FormulaConstant)range.start());
                FormulaConstant.release((FormulaConstant)range.end());
                if (range.hasStep())
                    FormulaConstant.release((FormulaConstant)range.step());
            }
        }

        ForRangeNode range = (ForRangeNode)this.simplifyNode(node.condition());
        ExpressionNode body = this.simplifyNode(node.body());
        if (range != null && body != null)
        {
            if (range == node.condition() && body == node.body())
                return node;
            else
                return IfNode.forLoop(node, range, body);
        }
        else
            return null;
    }

    /**
     * end and step go through simplifyAndRelease, so an exception there releases the constants
     * already made for start, and for end. A step result is required only when the node has a
     * step.
     */
    ExpressionNode simplifyForRange(ForRangeNode node) throws FormulaException
    {
        ExpressionNode variable = this.simplifyNode(node.variable());
        ExpressionNode start = this.simplifyNode(node.start());
        ExpressionNode end = this.simplifyAndRelease(node.end(), start);
        ExpressionNode step = this.simplifyAndRelease(node.step(), start, end);
        if (variable != null && start != null && end != null && (!node.hasStep() || step != null))
        {
            if (variable == node.variable() && start == node.start() && end == node.end() && step == node.step())
                return node;

            return new ForRangeNode(node, variable, start, end, step);
        }

        return null;
    }

    /**
     * In value mode the shared signal unwinds to the nearest loop that catches it, or to
     * simplifyRoot; outside value mode the exit stays in the tree.
     */
    ExpressionNode simplifyExitWhile(ExitNode node) throws FormulaException
    {
        if (this.valueMode)
            throw EXIT_WHILE;
        else
            return node;
    }

    ExpressionNode simplifyExitFor(ExitNode node) throws FormulaException
    {
        if (this.valueMode)
            throw EXIT_FOR;
        else
            return node;
    }

    ExpressionNode simplifyExitDo(ExitNode node) throws FormulaException
    {
        if (this.valueMode)
            throw EXIT_DO;
        else
            return node;
    }

    /**
     * In value mode node.index replaces the iteration limit until simplifyRoot resets it on the
     * next root call, and the node folds to true.
     */
    ExpressionNode simplifyIterationLimit(IterationLimitNode node) throws FormulaException
    {
        if (this.valueMode)
        {
            this.maxIterations = node.index;
            return this.makeConstant(node, BooleanValue.TRUE);
        }
        else
            return node;
    }

    /**
     * The counter is shared by all loops of one root call, so nested loops add up: with the
     * default limit, the 100001st pass in total raises TooManyIterations.
     */
    private void countIteration(IfNode node) throws FormulaException
    {
        ++this.iterationCount;
        if (this.iterationCount > this.maxIterations)
            throw this.error("TooManyIterations", node);
    }

    /**
     * Expected only outside value mode, as the assertion checks. The second part may simplify to
     * null only when it was absent or empty, and a null third part makes the whole definition
     * null.
     */
    ExpressionNode simplifyFunctionDefinition(FunctionDefinitionNode node) throws FormulaException
    {
        Assertions.check(!this.valueMode);
        ExpressionNode first = this.simplifyNode(node.first());
        ExpressionNode second = this.simplifyNode(node.second());
        if (second == null)
            Assertions.check(node.second() == null || node.second().size() == 0);

        ExpressionNode third = this.simplifyNode(node.third());
        if (third == null)
            return null;

        if (first == node.first() && second == node.second() && third == node.third())
            return node;

        return new FunctionDefinitionNode(node, node.declaredType, first, second, third);
    }

    /**
     * Folds a call by running the function now. Outside value mode a function that disallows
     * compile-time evaluation stays a call, and in either mode an argument that is neither a
     * constant nor a field also keeps the call.
     */
    ExpressionNode simplifyFunctionCall(FunctionCallNode node, ExpressionNode[] arguments) throws FormulaException
    {
        FormulaFunction function = (FormulaFunction)node.function;
        String description = "Function";
        if (function instanceof CustomFunctionDefinition)
            description = "Custom function";

        if (!this.valueMode && !function.allowCompileTimeEvaluation())
            return this.rebuildFunctionCall(node, arguments);

        int length = arguments.length;
        try
        {
            try
            {
                for (int i = 0; i < length; ++i)
                {
                    ExpressionNode argument = arguments[i];
                    if (argument.kind != ExpressionKind.CONSTANT && argument.kind != ExpressionKind.FIELD)
                        return this.rebuildFunctionCall(node, arguments);
                }

                if (functionLog.isDebugEnabled())
                {
                    StringBuffer buffer = new StringBuffer();

                    for (int i = 0; i < length; ++i)
                    {
                        ExpressionNode argument = arguments[i];
                        if (i == 0)
                            buffer.append(" with ");
                        else
                            buffer.append(", ");

                        if (argument.kind == ExpressionKind.FIELD)
                            buffer.append(((FieldNode)argument).field.getOperandFieldName());
                        else
                            buffer.append(argument.getFormulaValue());
                    }

                    functionLog.debug("Calling " + description.toLowerCase() + " '" + function.getIdentifier() + "'" + buffer + "...");
                }

                // Arguments are passed to the function as references in a pooled array, which goes
                // back to the pool on every path.
                FormulaValueReference[] references = ObjectPool.acquireFormulaValueReferences(length, this.environment);

                try
                {
                    boolean hasNullArgument = false;

                    for (int i = 0; i < length; ++i)
                    {
                        ExpressionNode argument = arguments[i];
                        // A constant with no stored value is read again through valueOf, so the
                        // null treatment or a variable's zero value applies. A non-null result
                        // replaces the argument with a new constant, and the array slot is updated
                        // so the final cleanup releases the new constant.
                        if (argument.kind == ExpressionKind.CONSTANT && ((FormulaConstant)argument).getFormulaValue() == null)
                        {
                            FormulaValue value = this.valueOf((FormulaConstant)argument);
                            if (value == null)
                            {
                                hasNullArgument = true;
                            }
                            else
                            {
                                FormulaConstant.release((FormulaConstant)argument);
                                argument = this.makeConstant(argument, value);
                                arguments[i] = argument;
                            }
                        }

                        references[i] = argument;
                    }

                    try
                    {
                        FormulaValue result = null;
                        // If any argument is still null the function is skipped and yields null,
                        // unless it accepts null arguments.
                        if (!hasNullArgument || function.allowNullArguments())
                            result = function.evaluate(references, this.environment);

                        if (functionLog.isInfoEnabled())
                            functionLog.info(description + " '" + function.getIdentifier() + "' returned: " + result);

                        // A non-null result must have exactly the call node's declared type.
                        if (result != null && result.getFormulaValueType() != node.valueType)
                            throw this.error("WrongReturnValueType", node);

                        FormulaConstant constant = this.makeConstant(node, result);
                        // The constant is tagged with the function and with the function's
                        // field-value and variable-value flags.
                        constant.setFunction(function);
                        constant.setFieldValue(function.isFieldValue());
                        constant.setVariableValue(function.isVariableValue());
                        return constant;
                    }
                    catch (FormulaFunctionArgumentException e)
                    {
                        // Argument errors are reported at the offending argument node, and other
                        // call errors at the call node.
                        throw this.error(e, arguments[e.argumentIndex]);
                    }
                    catch (FormulaFunctionCallException e)
                    {
                        throw this.error(e, node);
                    }
                }
                finally
                {
                    ObjectPool.releaseFormulaValueReferences(references, this.environment);
                }
            }
            catch (FormulaException e)
            {
                // Outside value mode and strict mode any formula error is logged at debug and the
                // call is kept, so it can fail at evaluation time instead; otherwise it is logged
                // at WARN and rethrown. InterruptSignal is not a FormulaException, so it passes
                // through this catch.
                if (!this.valueMode && !this.strict)
                {
                    if (functionLog.isDebugEnabled())
                    {
                        functionLog.debug(description + " '" + function.getIdentifier() + "' did not return: " + e);
                        functionLog.debug("    Ignoring error until evaluation time.");
                    }

                    return this.rebuildFunctionCall(node, arguments);
                }

                if (functionLog.isEnabledFor(Level.WARN))
                    functionLog.warn(description + " '" + function.getIdentifier() + "' did not return: " + e);

                throw e;
            }
        }
        finally
        {
            // Each argument that is a FormulaConstant is released on every exit path, including
            // arguments replaced above.
            for (int i = 0; i < length; ++i)
            {
                ExpressionNode argument = arguments[i];
                if (argument instanceof FormulaConstant)
                    FormulaConstant.release((FormulaConstant)argument);
            }
        }
    }

    /**
     * Reuses the call node when hasSameChildren reports the arguments unchanged.
     */
    private ExpressionNode rebuildFunctionCall(FunctionCallNode node, ExpressionNode[] arguments) throws FormulaException
    {
        if (FormulaAnalyzer.hasSameChildren((ArrayNode)node, arguments))
            return node;

        return new FunctionCallNode(node, arguments);
    }

    /**
     * Value mode attaches the value to the node through FormulaConstant.attach with the
     * environment, while folding creates a new FormulaConstant.
     */
    private FormulaConstant makeConstant(ExpressionNode node, FormulaValue value)
    {
        if (this.valueMode)
            return FormulaConstant.attach(node, value, this.environment);

        return new FormulaConstant(node, value);
    }

    /**
     * Reads a constant's value in this order: the stored value; for a constant with an operand
     * set, the null treatment; for one with a variable set, the zero value of its type; otherwise
     * null.
     */
    private FormulaValue valueOf(FormulaConstant constant)
    {
        FormulaValue value = constant.getFormulaValue();
        if (value != null)
            return value;
        else if (constant.hasOperandSet())
            return this.applyNullTreatment(constant);
        else if (constant.hasVariableSet())
            return FormulaValue.makeZeroValue(constant.valueType);
        else
            return null;
    }

    /**
     * Like valueOf but without the zero substitution for variables, so an unassigned variable
     * reads as null.
     */
    private FormulaValue valueOrNull(FormulaConstant constant)
    {
        FormulaValue value = constant.getFormulaValue();
        if (value != null)
            return value;
        else if (constant.hasOperandSet())
            return this.applyNullTreatment(constant);
        else
            return null;
    }

    /**
     * Decides what a null operand becomes from the formula's null-treatment code. Code 1
     * substitutes the zero value, code 99 keeps null for base types 9, 10 and 15, and any unlisted
     * code keeps null. Code 0, and code 99 with any other base type, fall through to throwing
     * INTERRUPT, which abandons the evaluation.
     */
    private FormulaValue applyNullTreatment(FormulaConstant constant)
    {
        switch (this.environment.getFormulaInfo().getNullTreatment().code())
        {
            case 0:
                break;
            case 1:
                if (fieldLog.isDebugEnabled())
                    fieldLog.debug(this.describeNull(constant) + " Substituting 'zero' value.");

                return FormulaValue.makeZeroValue(constant.valueType);
            case 99:
                switch (constant.valueType.getBaseFormulaValueType().value())
                {
                    case 9:
                    case 10:
                    case 15:
                        return null;
                    default:
                        break;
                }
                break;
            default:
                return null;
        }

        // simplifyRoot turns the interrupt into a null constant, and simplifyToValue turns it into
        // a null value.
        if (fieldLog.isEnabledFor(Level.WARN))
            fieldLog.warn(this.describeNull(constant) + " Interrupting formula evaluation.");

        throw INTERRUPT;
    }

    /**
     * Builds the start of the log message, naming the field if the constant has one, else the
     * function, else neither.
     */
    private String describeNull(FormulaConstant constant)
    {
        OperandField field = constant.getOperand();
        if (field != null)
            return "Field " + field.getOperandFieldName() + " is null.";

        FormulaFunction function = constant.getFunction();
        if (function != null)
            return "Function '" + function.getIdentifier() + "' returned null.";

        return "An unknown field is null.";
    }

    /**
     * Unchecked, so it can cross methods declared to throw only FormulaException, and outside the
     * FormulaException hierarchy, so the catch in simplifyFunctionCall does not swallow it.
     */
    private static class InterruptSignal extends RuntimeException
    {
    }

    /**
     * Raised by exit-do. No loop handler here catches it, so it reaches simplifyRoot, which takes
     * the value of the last statement.
     */
    private static class ExitDoSignal extends RuntimeException
    {
    }

    /**
     * Raised by exit-for and caught by simplifyForLoop; if none catches it, simplifyRoot reports
     * MishandledExitFor.
     */
    private static class ExitForSignal extends RuntimeException
    {
    }

    /**
     * Raised by exit-while and caught by while-do and do-until loops, while a do-while passes it
     * on.
     */
    private static class ExitWhileSignal extends RuntimeException
    {
    }
}
