package com.dranetor.reports.formulas;

import com.dranetor.reports.common.NumericUtil;
import com.dranetor.reports.common.StringUtil;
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
 * The build methods receive an operator node plus operands that the inherited checker has already
 * processed; each folds the operation when the operands it needs are value nodes and otherwise
 * calls withOperand or withOperands to keep the operation. deepResolve, iterationCounter and
 * maxIterations are per-run state shared by every nested call of the current run.
 */
class FormulaSimplifier extends ExpressionTypeChecker
{
    /**
     * Category for field lookups in checkFieldValue and for the messages applyNullTreatment logs
     * when a field value is null.
     */
    private static final Logger fieldLogger = Logger.getLogger("com.dranetor.reports.formulas.Simplifier.Fields");

    /**
     * Category for reads and writes of variables; every call site skips LOCAL-scope variables, so
     * only wider scopes are logged.
     */
    private static final Logger variableLogger = Logger.getLogger("com.dranetor.reports.formulas.Simplifier.Variables");

    /**
     * Category for buildFunctionCall: argument lists at debug, returned values at info, and
     * failures at debug or warn depending on whether the error is kept for evaluation time.
     */
    private static final Logger functionLogger = Logger.getLogger("com.dranetor.reports.formulas.Simplifier.Functions");

    /**
     * Chooses the behavior of nearly every method: true means evaluate to a single value with
     * pooled nodes and live formula state, false means rewrite the tree and keep what cannot be
     * decided. The public entry points check it and throw IllegalStateException when called in the
     * other mode.
     */
    private final boolean valueMode;

    /**
     * Set by simplifyWithLongMode for each run; when true, a field that is a FormulaDefinition
     * with no current value is replaced by that definition's own optimized expression instead of
     * staying a field node.
     */
    private boolean deepResolve;

    /**
     * Starts true and is read together with valueMode: when either holds, a zero divisor, an
     * out-of-range subscript or a failed function call throws a FormulaException; otherwise the
     * operation is kept in the tree for evaluation time.
     */
    private boolean divisionByZeroIsError = true;

    /**
     * Counts loop passes of the current run across all loops together, not per loop;
     * simplifyWithContext sets it back to zero and countIteration increments it.
     */
    private int iterationCounter;

    /**
     * Upper bound for iterationCounter; reset to 100000 at the start of each run and replaced by
     * checkOptionLoop when the formula sets its own limit.
     */
    private int maxIterations;

    /**
     * One shared instance per signal is thrown each time, so no exception object is built per loop
     * exit; checkLoop and checkLoopBody catch this one.
     */
    private final static ExitWhileSignal exitWhileSignal = new ExitWhileSignal();

    /**
     * Thrown by checkLeafValue in valueMode and caught by the counting loop in checkCaseNode,
     * which then stops iterating.
     */
    private final static ExitForSignal exitForSignal = new ExitForSignal();

    /**
     * Thrown by checkLeafReference and caught only in simplifyWithContext, which then evaluates
     * the custom function's return-value variable.
     */
    private final static ExitFunctionSignal exitFunctionSignal = new ExitFunctionSignal();

    /**
     * Thrown by applyNullTreatment when a null field value must interrupt evaluation;
     * simplifyWithContext turns it into a null value node and simplifyToValueWithContext into a
     * null result.
     */
    private final static NullValueSignal nullValueSignal = new NullValueSignal();

    /**
     * valueMode cannot change afterwards, so a caller needing both behaviors uses one instance per
     * mode.
     */
    public FormulaSimplifier(FormulaEnvironment environment, boolean valueMode)
    {
        super(environment);
        this.valueMode = valueMode;
    }

    /**
     * Tree-rewrite entry that leaves FormulaDefinition fields without a current value as field
     * nodes, because deepResolve is passed as false.
     */
    public ExpressionNode simplify(ExpressionNode root) throws FormulaException
    {
        return simplifyWithLongMode(root, false);
    }

    /**
     * isDeepResolve is stored in deepResolve and stays in force for every nested checkFieldValue
     * call of this run. The guard lets this path run only outside valueMode, so no formula state
     * is initialized for it.
     */
    public ExpressionNode simplifyWithLongMode(ExpressionNode root, boolean isDeepResolve) throws FormulaException
    {
        if (this.valueMode)
            throw new IllegalStateException("This 'Simplifier' instance does not support 'simplify'.");
        this.deepResolve = isDeepResolve;
        return this.simplifyWithContext(root, (FormulaVariable[])null, (FormulaValueReference[])null);
    }

    /**
     * Evaluates without supplying variables or value references; simplifyWithContext still
     * initializes formula state, passing those nulls on.
     */
    public FormulaValue simplifyToValue(ExpressionNode root) throws FormulaException
    {
        return this.simplifyToValueWithContext(root, (FormulaVariable[])null, (FormulaValueReference[])null);
    }

    /**
     * Returns null when evaluation yields no value: a check that returned null, a null final
     * value, or an interrupting null met while reading the final node.
     */
    public FormulaValue simplifyToValueWithContext(ExpressionNode root, FormulaVariable[] formulaVariables, FormulaValueReference[] formulaValues) throws FormulaException
    {
        if (!this.valueMode)
            throw new IllegalStateException("This 'Simplifier' instance does not support 'simplifyToValue'.");
        ExpressionNode result = this.simplifyWithContext(root, formulaVariables, formulaValues);
        if (result == null)
            return null;
        // In valueMode checkNode also accepts some node types that are not values, so a run can
        // end on one of them; that case is reported through the assertion and treated as no value.
        if (result.type != ExpressionNodeType.Value)
        {
            Assertions.checkWithMessage(false, "Simplification failed to produce a value node.");
            return null;
        }
        try
        {
            // valueOf can still apply the null treatment here when the final node is an unresolved
            // field, which may throw NullValueSignal.
            return this.valueOf((ValueNode)result);
        }
        catch (NullValueSignal signal)
        {
            return null;
        }
        finally
        {
            // The result node came from the pool, so it is given back on every path, after its
            // value has been read.
            ValueNode.recycle((ValueNode)result);
        }
    }

    /**
     * Every public entry point funnels here. The counter and limit are reset first so earlier runs
     * do not count against this one; formula state is set up only in valueMode and reset in the
     * finally block, including after an error.
     */
    private ExpressionNode simplifyWithContext(ExpressionNode root, FormulaVariable[] formulaVariables, FormulaValueReference[] formulaValues) throws FormulaException
    {
        this.iterationCounter = 0;
        this.maxIterations = 100000;
        if (this.valueMode)
            this.environment.getFormulaInfo().initializeState(formulaVariables, formulaValues);
        try
        {
            return this.checkNode(root);
        }
        catch (ExitWhileSignal signal)
        {
            // An exit signal reaching the root was thrown outside any loop that catches it, so the
            // run fails with an error positioned at the root.
            throw this.newError("MishandledExitWhile", root);
        }
        catch (ExitForSignal signal)
        {
            throw this.newError("MishandledExitFor", root);
        }
        catch (ExitFunctionSignal signal)
        {
            // Leaving a function is only expected in basic-syntax custom functions; the root is
            // then a ParentNode whose last child is the return-value variable node, which is
            // checked here so the variable's current value becomes the result.
            Assertions.check(this.environment.getFormula().getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax && this.environment.getFormula().isCustomFunction());
            ParentNode parent = (ParentNode)root;
            ExpressionNode lastChild = parent.get(parent.size() - 1);
            Assertions.check(((VariableNode)lastChild).isReturnValue());
            return this.checkNode(lastChild);
        }
        catch (NullValueSignal signal)
        {
            // An interrupting null abandons the whole run: the result is a value node holding
            // null, whatever part of the tree was being evaluated.
            return this.makeValueNode(root, (FormulaValue)null);
        }
        finally
        {
            if (this.valueMode)
                this.environment.getFormulaInfo().resetState();
        }
    }

    /**
     * Runs the inherited check and then, in valueMode, insists the result has one of a fixed set
     * of node type codes; any other node means the tree could not be reduced and raises
     * SimplificationFailed with the node's text. A null result passes through unchanged.
     */
    ExpressionNode checkNode(ExpressionNode node) throws FormulaException
    {
        ExpressionNode newNode = super.checkNode(node);
        if (this.valueMode && newNode != null)
            switch (newNode.type.value())
            {
                case 1:
                case 130:
                case 137:
                case 138:
                case 139:
                case 145:
                    break;
                default:
                    throw this.newErrorWithArgs("SimplificationFailed", new String[] {newNode.toString()}, node);
            }

        return newNode;
    }

    /**
     * Checks node while the caller holds an already checked sibling; the release rule is that of
     * simplifyAndRelease.
     */
    ExpressionNode checkNodeWithLeft(ExpressionNode node, ExpressionNode leftNode) throws FormulaException
    {
        return this.simplifyAndRelease(node, leftNode, (ExpressionNode)null);
    }

    /**
     * Checks node while the caller still holds simplified siblings left and right. If the check
     * throws, whichever siblings are value nodes are recycled so pooled nodes are not lost; on
     * success the locals are cleared first, so the finally block leaves them alone and the caller
     * keeps them for the node it builds.
     */
    ExpressionNode simplifyAndRelease(ExpressionNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        try
        {
            ExpressionNode result = this.checkNode(node);
            left = null;
            right = null;
            return result;
        }
        finally
        {
            if (left instanceof ValueNode)
                ValueNode.recycle((ValueNode)left);

            if (right instanceof ValueNode)
                ValueNode.recycle((ValueNode)right);

        }
    }

    /**
     * Same release rule as simplifyAndRelease for a list of already checked siblings: value nodes
     * in leftNodes are recycled only when checking node throws.
     */
    ExpressionNode checkNodeWithList(ExpressionNode node, ExpressionNodeList leftNodes) throws FormulaException
    {
        try
        {
            ExpressionNode result = this.checkNode(node);
            leftNodes = null;
            return result;
        }
        finally
        {
            if (leftNodes != null)
            {
                int numNodes = leftNodes.size();

                for (int i = 0; i < numNodes; ++i)
                {
                    ExpressionNode leftNode = leftNodes.get(i);
                    if (leftNode instanceof ValueNode)
                        ValueNode.recycle((ValueNode)leftNode);
                }
            }

        }
    }

    /**
     * Array form of checkNodeWithList: on failure each value node in leftNodes is recycled, on
     * success none are.
     */
    ExpressionNode checkNodeWithArray(ExpressionNode node, ExpressionNode[] leftNodes) throws FormulaException
    {
        try
        {
            ExpressionNode result = this.checkNode(node);
            leftNodes = null;
            return result;
        }
        finally
        {
            if (leftNodes != null)
            {
                int argIndex = 0;

                for (int numNodes = leftNodes.length; argIndex < numNodes; ++argIndex)
                {
                    ExpressionNode leftNode = leftNodes[argIndex];
                    if (leftNode instanceof ValueNode)
                        ValueNode.recycle((ValueNode)leftNode);
                }
            }

        }
    }

    /**
     * Value nodes are already fully simplified and are returned as they are.
     */
    ExpressionNode checkValue(ValueNode node) throws FormulaException
    {
        return node;
    }

    /**
     * Asks the formula context for the field's current value. A present value becomes a value node
     * tagged with the field; an absent one becomes, in this order of preference, the field
     * formula's optimized expression when deepResolve is set, a null value node tagged with the
     * field in valueMode, or the unchanged field node.
     */
    ExpressionNode checkFieldValue(FieldNode node) throws FormulaException
    {
        OperandField field = node.getField();

        try
        {
            FormulaValue value = this.environment.getFormulaContext().getCurValue(field);
            if (fieldLogger.isDebugEnabled())
                fieldLogger.debug("The current value of field " + field.getFormulaForm() + " is: " + value);

            if (value != null)
            {
                // A value of another type is asserted against, then coerced to the node's type so
                // evaluation can continue; a coercion that yields null is reported as
                // WrongFieldValueType.
                if (value.getFormulaValueType() != node.valueType)
                {
                    Assertions.checkWithMessage(false, "Formula context returned the wrong type of value for a field.");
                    value = FormulaValue.coerce(value, node.valueType);
                    if (value == null)
                    {
                        throw this.newError("WrongFieldValueType", node);
                    }
                }

                ValueNode valueNode = this.makeValueNode(node, value);
                // Tagging the node with the field lets valueOf apply the null treatment later and
                // lets buildUnaryOperation consult the field's validity.
                valueNode.setOperandField(field);
                return valueNode;
            }
        }
        catch (FormulaMessageException e)
        {
            // A failure from the context is logged and rethrown as a FormulaException positioned
            // at this field node.
            if (fieldLogger.isEnabledFor(Level.WARN))
                fieldLogger.warn("Could not get the current value of field " + field.getFormulaForm() + ": " + e);

            throw this.newErrorFromException(e, node);
        }

        if (field instanceof FormulaDefinition)
        {
            // The true argument to optimizeExpression requests the referenced formula's optimized
            // tree in the current formula context, which is inlined in place of the field.
            if (this.deepResolve)
                return ((FormulaDefinition)field).getFormulaInfo().optimizeExpression(this.environment.getFormulaContext(), true);
        }

        if (this.valueMode)
        {
            // The null value is kept so that valueOf, when an operator reads it, decides through
            // the null treatment whether it becomes zero, stays null or interrupts the run.
            ValueNode valueNode = this.makeValueNode((ExpressionNode)node, (FormulaValue)null);
            valueNode.setOperandField(field);
            return valueNode;
        }
        else
        {
            return node;
        }
    }

    /**
     * Field nodes used as references rather than read for their value are left for evaluation
     * time.
     */
    ExpressionNode checkField(FieldNode node) throws FormulaException
    {
        return node;
    }

    /**
     * In valueMode the variable's current value in formula state is wrapped in a value node tagged
     * with the variable, so valueOf can substitute a zero value if it is null. Outside valueMode
     * variables are never folded, since their values are only known when the formula runs.
     */
    ExpressionNode checkVariable(VariableNode node) throws FormulaException
    {
        if (this.valueMode)
        {
            FormulaVariable var = node.getFormulaVariable();
            FormulaValue value = this.environment.getFormulaState().getVariableValue(var);
            if (variableLogger.isDebugEnabled() && var.getScope() != FormulaVariable.Scope.LOCAL)
                variableLogger.debug("The value of " + var.getScope() + " variable '" + var.getName() + "' is: " + value);

            ValueNode valueNode = this.makeValueNode(node, value);
            valueNode.setFormulaVariable(var);
            return valueNode;
        }
        else
        {
            return node;
        }
    }

    /**
     * Variable references, such as assignment targets, stay as they are in both modes.
     */
    ExpressionNode checkVariableReference(VariableNode node) throws FormulaException
    {
        return node;
    }

    /**
     * Computes a null test: the result is true when the operand's value is null. A null coming
     * from a Verifiable field that reports isValid counts as not null, so such a field yields
     * false. The operand is recycled before the result node is made.
     */
    ExpressionNode buildUnaryOperation(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;
            BooleanValue value = null;

            try
            {
                // getFormulaValue is read directly rather than through valueOf so that the null
                // treatment neither replaces nor interrupts the value under test.
                boolean isNull = operand.getFormulaValue() == null;
                if (isNull && operand.operandFieldFlag)
                {
                    OperandField field = operand.getOperandField();
                    if (field instanceof Verifiable && ((Verifiable)field).isValid())
                        isNull = false;
                }

                value = BooleanValue.fromBoolean(isNull);
            }
            finally
            {
                ValueNode.recycle(operand);
            }

            return this.makeValueNode(node, value);
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Folds the operand by coercing it to a currency value with FormulaValue.coerceToCurrency; a
     * non-value operand keeps the operation.
     */
    ExpressionNode buildIntegerUnary(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;

            try
            {
                return this.makeValueNode(node, FormulaValue.coerceToCurrency(this.valueOf(operand)));
            }
            finally
            {
                ValueNode.recycle(operand);
            }
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Returns the operand itself, so the operator disappears from the tree and the operand's value
     * is used unchanged.
     */
    ExpressionNode buildRealUnary(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    /**
     * Folds by coercing the operand to a date-time value with FormulaValue.coerceToDateTime.
     */
    ExpressionNode buildDateUnary(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;

            try
            {
                return this.makeValueNode(node, FormulaValue.coerceToDateTime(this.valueOf(operand)));
            }
            finally
            {
                ValueNode.recycle(operand);
            }
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Folds a date to the date-time at the end of that day; a null date gives a null node.
     */
    ExpressionNode buildDateNegation(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;
            DateTimeValue newValue = null;

            try
            {
                DateValue value = (DateValue)this.valueOf(operand);
                if (value == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                newValue = value.getEndOfDayDateTimeValue();
            }
            finally
            {
                ValueNode.recycle(operand);
            }

            return this.makeValueNode(node, newValue);
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Folds a date to an inclusive range from the start of that day to its end, so the range
     * covers every moment of the date.
     */
    ExpressionNode buildDateNumericNegation(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;
            RangeValue newValue = null;

            try
            {
                DateValue value = (DateValue)this.valueOf(operand);
                if (value == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                newValue = RangeValue.fromStartAndEndValues(value.getStartOfDayDateTimeValue(), value.getEndOfDayDateTimeValue(), true, true);
            }
            finally
            {
                ValueNode.recycle(operand);
            }

            return this.makeValueNode(node, newValue);
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Folds an array of dates into an array of inclusive day ranges, entry by entry, with
     * dateTimeRange as element type. A null array gives a null node.
     */
    ExpressionNode buildDateTimeUnary(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;

            ValueNode resultNode;
            try
            {
                ArrayValue value = (ArrayValue)this.valueOf(operand);
                if (value == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                FormulaValue[] array = value.getArray();
                int numEntries = array.length;
                // The pooled scratch array is released in the inner finally block whether or not
                // building the ArrayValue succeeds.
                FormulaValue[] results = FormulaArrayPool.getFormulaValueArray(numEntries, this.environment);

                try
                {
                    for (int argIndex = 0; argIndex < numEntries; ++argIndex)
                        if (array[argIndex] != null)
                        {
                            DateValue entry = (DateValue)array[argIndex];
                            results[argIndex] = RangeValue.fromStartAndEndValues(entry.getStartOfDayDateTimeValue(), entry.getEndOfDayDateTimeValue(), true, true);
                        }

                    ArrayValue newValue = ArrayValue.fromArray(results, FormulaValueType.dateTimeRange);
                    resultNode = this.makeValueNode(node, newValue);
                }
                finally
                {
                    FormulaArrayPool.releaseFormulaValueArray(results, this.environment);
                }
            }
            finally
            {
                ValueNode.recycle(operand);
            }

            return resultNode;
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Folds by coercing the operand to a range value with FormulaValue.coerceToRange.
     */
    ExpressionNode buildNonBooleanUnary(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;

            try
            {
                return this.makeValueNode(node, FormulaValue.coerceToRange(this.valueOf(operand)));
            }
            finally
            {
                ValueNode.recycle(operand);
            }
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Folds by coercing the operand to an array value with FormulaValue.coerceToArray.
     */
    ExpressionNode buildArrayUnary(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;

            try
            {
                return this.makeValueNode(node, FormulaValue.coerceToArray(this.valueOf(operand)));
            }
            finally
            {
                ValueNode.recycle(operand);
            }
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Sign change whose folded result is a NumberValue.
     */
    ExpressionNode buildNumericSign(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
    {
        return this.negateNumeric(node, operand, false);
    }

    /**
     * Sign change whose folded result is a CurrencyValue, sharing negateNumeric with
     * buildNumericSign.
     */
    ExpressionNode buildStringSign(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
    {
        return this.negateNumeric(node, operand, true);
    }

    /**
     * Negates the operand's scaled double and rebuilds it as currency or number according to
     * isCurrency, so a scaled 250 becomes a scaled -250 of the chosen kind. A null operand gives a
     * null node.
     */
    private ExpressionNode negateNumeric(UnaryOperatorNode node, ExpressionNode operandNode, boolean isCurrency) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;

            FormulaValue newValue;
            try
            {
                NumericValue operandValue = (NumericValue)this.valueOf(operand);
                if (operandValue == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                double result = -operandValue.getScaledDouble();
                newValue = isCurrency ? CurrencyValue.fromScaledDouble(result) : NumberValue.fromScaledDouble(result);
            }
            finally
            {
                ValueNode.recycle(operand);
            }

            return this.makeValueNode(node, newValue);
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Returns the operand unchanged, dropping the operator node.
     */
    ExpressionNode buildIntegerNegation(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    /**
     * Returns the operand unchanged, dropping the operator node, exactly like
     * buildIntegerNegation.
     */
    ExpressionNode buildRealNegation(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    /**
     * Replaces a value operand with its normalized numeric value. When normalization returns the
     * same object, the operand node itself is handed back as the result instead of building a new
     * one.
     */
    ExpressionNode buildNumericOperand(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;

            ValueNode resultNode;
            try
            {
                FormulaValue operandValue = this.valueOf(operand);
                // normalizeNumericValue reports "nothing changed" by returning the very object it
                // was given, which the identity test below relies on.
                FormulaValue newValue = this.normalizeNumericValue(operandValue);
                if (newValue == operandValue)
                {
                    // already normalized: the operand node itself is the result and is not released
                    ValueNode unchangedNode = operand;
                    operand = null;
                    return unchangedNode;
                }

                resultNode = this.makeValueNode(node, newValue);
            }
            finally
            {
                ValueNode.recycle(operand);
            }

            return resultNode;
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Normalizes a numeric value, an array of them or a numeric range, recursing into array
     * entries and range ends. It returns its argument itself when nothing changed, so callers can
     * test with ==; null stays null, which also covers open range ends.
     */
    private FormulaValue normalizeNumericValue(FormulaValue value)
    {
        if (value == null)
            return null;

        Assertions.check(value.getFormulaValueType().isNumeric());
        // The array is rebuilt only if at least one entry changed; otherwise the original array is
        // returned and the scratch array is released.
        if (value.getFormulaValueType().isArray())
        {
            ArrayValue inputArray = (ArrayValue)value;
            boolean changed = false;
            int count = inputArray.getLength();
            FormulaValue[] outputValues = FormulaArrayPool.getFormulaValueArray(count, this.environment);

            try
            {
                for (int index = 0; index < count; ++index)
                {
                    FormulaValue extracted = inputArray.get(index);
                    FormulaValue replacement = this.normalizeNumericValue(extracted);
                    outputValues[index] = replacement;
                    // Identity comparison: an entry counts as changed only when normalization
                    // produced a different object.
                    if (replacement != extracted)
                        changed = true;
                }

                if (!changed)
                    return inputArray;

                return ArrayValue.fromArray(outputValues, inputArray.getElementFormulaValueType());
            }
            finally
            {
                // Released on every path, including the early return of the unchanged array.
                FormulaArrayPool.releaseFormulaValueArray(outputValues, this.environment);
            }
        }
        else if (value.getFormulaValueType().isRange())
        {
            RangeValue inputRange = (RangeValue)value;
            NumericValue start = (NumericValue)inputRange.getStartValue();
            FormulaValue normalizedStart = this.normalizeNumericValue(start);
            NumericValue end = (NumericValue)inputRange.getEndValue();
            FormulaValue normalizedEnd = this.normalizeNumericValue(end);
            // The range is rebuilt, with its original inclusive flags, only when either end was
            // replaced.
            return normalizedStart == inputRange.getStartValue() && normalizedEnd == inputRange.getEndValue() ? inputRange : RangeValue.fromStartAndEndValues(normalizedStart, normalizedEnd, inputRange.getIncludeStart(), inputRange.getIncludeEnd());
        }
        else
        {
            NumericValue numericValue = (NumericValue)value;
            // Scalars delegate to getNormalizedNumericValue, whose returned object decides whether
            // a change is reported.
            return numericValue.getNormalizedNumericValue();
        }
    }

    /**
     * Folds logical negation of a boolean value; a null operand gives a null node rather than
     * false.
     */
    ExpressionNode buildBooleanUnary(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operand = (ValueNode)operandNode;
            BooleanValue value = null;

            try
            {
                BooleanValue operandValue = (BooleanValue)this.valueOf(operand);
                if (operandValue == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                value = BooleanValue.fromBoolean(!operandValue.getBoolean());
            }
            finally
            {
                ValueNode.recycle(operand);
            }

            return this.makeValueNode(node, value);
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Folds addition of scaled numeric values: two known values are summed, and a zero on either
     * side returns the other operand as it stands, value node or not. The result is currency or
     * number according to isCurrency, and a null on either side yields a null node.
     */
    ExpressionNode buildNumericComparison(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean isCurrency) throws FormulaException
    {
        ValueNode leftValue = null;
        // Value operands move into leftValue and rightValue and the expression variables are
        // cleared, so exactly one variable holds each node: whichever value node is not passed on
        // in the result is recycled by the finally block.
        if (leftNode.type == ExpressionNodeType.Value)
        {
            leftValue = (ValueNode)leftNode;
            leftNode = null;
        }

        ValueNode rightValue = null;
        if (rightNode.type == ExpressionNodeType.Value)
        {
            rightValue = (ValueNode)rightNode;
            rightNode = null;
        }

        ExpressionNode resultNode;
        try
        {
            NumericValue numericLeftValue = null;
            if (leftValue != null)
            {
                numericLeftValue = (NumericValue)this.valueOf(leftValue);
                if (numericLeftValue == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // Adding zero leaves the other side unchanged: for 0 + x the right operand is
                // returned, first moved back out of rightValue so the finally block does not
                // recycle it.
                if (numericLeftValue.getScaledDouble() == 0.0D)
                {
                    if (rightValue != null)
                    {
                        rightNode = rightValue;
                        rightValue = null;
                    }

                    return rightNode;
                }
            }

            if (rightValue != null)
            {
                NumericValue numericRightValue = (NumericValue)this.valueOf(rightValue);
                if (numericRightValue == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // Same identity for x + 0; reached only when the left side is not a known zero.
                if (numericRightValue.getScaledDouble() == 0.0D)
                {
                    if (leftValue != null)
                    {
                        leftNode = leftValue;
                        leftValue = null;
                    }

                    return leftNode;
                }

                if (numericLeftValue != null)
                {
                    // Scaled values add directly because both carry the same scale: scaled 150
                    // plus scaled 275 gives 425.
                    double result = numericLeftValue.getScaledDouble() + numericRightValue.getScaledDouble();
                    FormulaValue resultValue = isCurrency ? CurrencyValue.fromScaledDouble(result) : NumberValue.fromScaledDouble(result);
                    return this.makeValueNode(node, resultValue);
                }
            }

            // Moving the values back into the node variables hands them to the kept operation
            // instead of to recycle.
            if (leftValue != null)
            {
                leftNode = leftValue;
                leftValue = null;
            }

            if (rightValue != null)
            {
                rightNode = rightValue;
                rightValue = null;
            }

            resultNode = this.withOperands(node, leftNode, rightNode);
        }
        finally
        {
            ValueNode.recycle(leftValue);
            ValueNode.recycle(rightValue);
        }

        return resultNode;
    }

    /**
     * Folds date plus whole number: the number's int part is added with addNumberToDate, so a date
     * plus 3 moves three units forward. The date is expected as leftNode; operandsInOrder only
     * decides the child order of the kept node.
     */
    ExpressionNode buildIntegerComparison(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean operandsInOrder) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                DateValue leftDateValue = (DateValue)this.valueOf(leftValue);
                NumberValue rightNumberValue = (NumberValue)this.valueOf(rightValue);
                if (leftDateValue == null || rightNumberValue == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                DateValue result = leftDateValue.addNumberToDate(rightNumberValue.getInt());
                resultNode = this.makeValueNode(node, result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return operandsInOrder ? this.withOperands(node, leftNode, rightNode) : this.withOperands(node, rightNode, leftNode);
        }
    }

    /**
     * Folds a date value and a time value into one date-time with fromDateAndTimeValues; null on
     * either side gives a null node.
     */
    ExpressionNode buildDateComparison(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean operandsInOrder) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                DateValue leftDateValue = (DateValue)this.valueOf(leftValue);
                TimeValue rightTimeValue = (TimeValue)this.valueOf(rightValue);
                if (leftDateValue == null || rightTimeValue == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                DateTimeValue result = DateTimeValue.fromDateAndTimeValues(leftDateValue, rightTimeValue);
                resultNode = this.makeValueNode(node, result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return operandsInOrder ? this.withOperands(node, leftNode, rightNode) : this.withOperands(node, rightNode, leftNode);
        }
    }

    /**
     * Folds time plus number through addNumberToTime with the number's double value; t decides the
     * child order when the operation is kept.
     */
    ExpressionNode buildTimeComparison(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean t) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                TimeValue leftTime = (TimeValue)this.valueOf(leftValue);
                NumberValue rightNumber = (NumberValue)this.valueOf(rightValue);
                if (leftTime == null || rightNumber == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                TimeValue result = leftTime.addNumberToTime(rightNumber.getDouble());
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return t ? this.withOperands(node, leftNode, rightNode) : this.withOperands(node, rightNode, leftNode);
        }
    }

    /**
     * Folds date-time plus number through addNumberToDateTime with the number's double value; t
     * decides the child order when the operation is kept.
     */
    ExpressionNode buildDateTimeComparison(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean t) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                DateTimeValue leftDateTime = (DateTimeValue)this.valueOf(leftValue);
                NumberValue rightNumber = (NumberValue)this.valueOf(rightValue);
                if (leftDateTime == null || rightNumber == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                DateTimeValue shiftedDateTime = leftDateTime.addNumberToDateTime(rightNumber.getDouble());
                resultNode = this.makeValueNode(node, (FormulaValue)shiftedDateTime);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return t ? this.withOperands(node, leftNode, rightNode) : this.withOperands(node, rightNode, leftNode);
        }
    }

    /**
     * Folds string concatenation. An empty string on either side returns the other operand
     * unchanged, and two known strings are joined, so "ab" and "cd" give "abcd". Value nodes
     * change hands by the same move-and-clear rule as in buildNumericComparison.
     */
    ExpressionNode buildStringComparison(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        ValueNode leftValue = null;
        if (leftNode.type == ExpressionNodeType.Value)
        {
            leftValue = (ValueNode)leftNode;
            leftNode = null;
        }

        ValueNode rightValue = null;
        if (rightNode.type == ExpressionNodeType.Value)
        {
            rightValue = (ValueNode)rightNode;
            rightNode = null;
        }

        ExpressionNode resultNode;
        try
        {
            StringValue leftString = null;
            if (leftValue != null)
            {
                leftString = (StringValue)this.valueOf(leftValue);
                if (leftString == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // "" followed by x returns the right operand as is, value node or not.
                if (leftString.getString().length() == 0)
                {
                    if (rightValue != null)
                    {
                        rightNode = rightValue;
                        rightValue = null;
                    }

                    return rightNode;
                }
            }

            if (rightValue != null)
            {
                StringValue rightString = (StringValue)this.valueOf(rightValue);
                if (rightString == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                if (rightString.getString().length() == 0)
                {
                    if (leftValue != null)
                    {
                        leftNode = leftValue;
                        leftValue = null;
                    }

                    return leftNode;
                }

                if (leftString != null)
                {
                    // Reached only when both strings are known and neither is empty.
                    String result = leftString.getString() + rightString.getString();
                    return this.makeValueNode(node, StringValue.fromString(result));
                }
            }

            if (leftValue != null)
            {
                leftNode = leftValue;
                leftValue = null;
            }

            if (rightValue != null)
            {
                rightNode = rightValue;
                rightValue = null;
            }

            resultNode = this.withOperands(node, leftNode, rightNode);
        }
        finally
        {
            ValueNode.recycle(leftValue);
            ValueNode.recycle(rightValue);
        }

        return resultNode;
    }

    /**
     * Folds array concatenation. Two array values are joined into one ArrayValue with the left
     * array's element type. When both sides are array nodes or values, one new array node is built
     * from both; anything else keeps the operation.
     */
    ExpressionNode buildArrayBinary(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                ArrayValue leftArray = (ArrayValue)this.valueOf(leftValue);
                ArrayValue rightArray = (ArrayValue)this.valueOf(rightValue);
                if (leftArray == null || rightArray == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // The right entries are appended to the list obtained from the left array, and
                // that list becomes the new ArrayValue.
                List resultList = leftArray.getList();
                resultList.addAll(rightArray.getList());
                ArrayValue result = ArrayValue.fromList(resultList, leftArray.getElementFormulaValueType());
                resultNode = this.makeValueNode(node, result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
            if ((leftNode.type == ExpressionNodeType.Array || leftNode.type == ExpressionNodeType.Value) && (rightNode.type == ExpressionNodeType.Array || rightNode.type == ExpressionNodeType.Value))
            {
                // Both sides go into one new array node through addFlattened with the Array type,
                // and the operator node is dropped.
                ParentNode newNode = new ParentNode(node, ExpressionNodeType.Array);
                newNode.addFlattened(ExpressionNodeType.Array, leftNode);
                newNode.addFlattened(ExpressionNodeType.Array, rightNode);
                return newNode;
            }
            else
            {
                return this.withOperands(node, leftNode, rightNode);
            }
    }

    /**
     * Folds subtraction of scaled numeric values. Only a zero on the right is dropped, since x - 0
     * is x while 0 - x is not. A null on either side yields a null node, and the result kind
     * follows isCurrency.
     */
    ExpressionNode buildScalarArithmetic(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean isCurrency) throws FormulaException
    {
        ValueNode leftValue = null;
        if (leftNode.type == ExpressionNodeType.Value)
        {
            leftValue = (ValueNode)leftNode;
            leftNode = null;
        }

        ValueNode rightValue = null;
        if (rightNode.type == ExpressionNodeType.Value)
        {
            rightValue = (ValueNode)rightNode;
            rightNode = null;
        }

        ExpressionNode resultNode;
        try
        {
            NumericValue leftNumeric = null;
            if (leftValue != null)
            {
                leftNumeric = (NumericValue)this.valueOf(leftValue);
                if (leftNumeric == null)
                    return this.makeValueNode(node, (FormulaValue)null);
            }

            if (rightValue != null)
            {
                NumericValue rightNumeric = (NumericValue)this.valueOf(rightValue);
                if (rightNumeric == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // x - 0 returns the left operand as it stands, moved out of leftValue so it is not
                // recycled.
                if (rightNumeric.getScaledDouble() == 0.0D)
                {
                    if (leftValue != null)
                    {
                        leftNode = leftValue;
                        leftValue = null;
                    }

                    return leftNode;
                }

                if (leftNumeric != null)
                {
                    // Example: scaled 500 minus scaled 125 gives scaled 375.
                    double result = leftNumeric.getScaledDouble() - rightNumeric.getScaledDouble();
                    FormulaValue resultValue = isCurrency ? CurrencyValue.fromScaledDouble(result) : NumberValue.fromScaledDouble(result);
                    return this.makeValueNode(node, resultValue);
                }
            }

            if (leftValue != null)
            {
                leftNode = leftValue;
                leftValue = null;
            }

            if (rightValue != null)
            {
                rightNode = rightValue;
                rightValue = null;
            }

            resultNode = this.withOperands(node, leftNode, rightNode);
        }
        finally
        {
            ValueNode.recycle(leftValue);
            ValueNode.recycle(rightValue);
        }

        return resultNode;
    }

    /**
     * Folds date minus whole number by adding the negated int part, so a date minus 3 moves three
     * units back.
     */
    ExpressionNode buildIntegerDateArithmetic(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                DateValue dateValue = (DateValue)this.valueOf(leftValue);
                NumberValue numberValue = (NumberValue)this.valueOf(rightValue);
                if (dateValue == null || numberValue == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                DateValue result = dateValue.addNumberToDate(-numberValue.getInt());
                resultNode = this.makeValueNode(node, result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds date minus date into a NumberValue holding the difference of the two getCRDate values,
     * so values of 45010 and 45000 give 10, and the reversed order gives -10.
     */
    ExpressionNode buildDateArithmetic(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                DateValue leftDate = (DateValue)this.valueOf(leftValue);
                DateValue rightDate = (DateValue)this.valueOf(rightValue);
                if (leftDate == null || rightDate == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                NumberValue result = NumberValue.fromLong(leftDate.getCRDate() - rightDate.getCRDate());
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds time minus number by adding the negated double to the time with addNumberToTime.
     */
    ExpressionNode buildTimeArithmetic(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                TimeValue leftTime = (TimeValue)this.valueOf(leftValue);
                NumberValue rightNumber = (NumberValue)this.valueOf(rightValue);
                if (leftTime == null || rightNumber == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                TimeValue result = leftTime.addNumberToTime(-rightNumber.getDouble());
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds time minus time into a NumberValue of seconds: the nanosecond difference passes
     * through TimeValue.NormalizeTimeInNs and is divided by 1e9. Before normalization, 10:00:30
     * minus 10:00:00 is 30,000,000,000 ns, which gives 30.
     */
    ExpressionNode buildTimeTimeArithmetic(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                TimeValue leftTime = (TimeValue)this.valueOf(leftValue);
                TimeValue rightTime = (TimeValue)this.valueOf(rightValue);
                if (leftTime == null || rightTime == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                long resultTimeInNs = TimeValue.NormalizeTimeInNs(leftTime.getTimeInNs() - rightTime.getTimeInNs());
                NumberValue result = NumberValue.fromDouble((double)resultTimeInNs / 1.0E9D);
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds date-time minus number by adding the negated double with addNumberToDateTime.
     */
    ExpressionNode buildDateTimeArithmetic(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                DateTimeValue leftDateTime = (DateTimeValue)this.valueOf(leftValue);
                NumberValue rightNumber = (NumberValue)this.valueOf(rightValue);
                if (leftDateTime == null || rightNumber == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                DateTimeValue shiftedDateTime = leftDateTime.addNumberToDateTime(-rightNumber.getDouble());
                resultNode = this.makeValueNode(node, (FormulaValue)shiftedDateTime);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds date-time minus date-time into a fractional number of days: whole days from the date
     * parts plus the time difference divided by 8.64e13, the number of nanoseconds in 24 hours.
     */
    ExpressionNode buildDateTimeSubtraction(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                DateTimeValue leftDateTime = (DateTimeValue)this.valueOf(leftValue);
                DateTimeValue rightDateTime = (DateTimeValue)this.valueOf(rightValue);
                if (leftDateTime == null || rightDateTime == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                DateValue leftDate = leftDateTime.getDateValue();
                TimeValue leftTime = leftDateTime.getTimeValue();
                DateValue rightDate = rightDateTime.getDateValue();
                TimeValue rightTime = rightDateTime.getTimeValue();
                // Example: two days apart with the left time 12 hours later gives 2 + 4.32e13 /
                // 8.64e13 = 2.5; a negative time difference lowers the total below the day count.
                double resultDouble = (double)(leftDate.getCRDate() - rightDate.getCRDate()) + (double)(leftTime.getTimeInNs() - rightTime.getTimeInNs()) / 8.64E13D;
                NumberValue result = NumberValue.fromDouble(resultDouble);
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds multiplication of scaled values. A zero on either side gives zero of the result kind
     * even when the other side is unknown; the shared one constants drop out as identities; two
     * known values are multiplied. A null operand gives a null node.
     */
    ExpressionNode buildPower(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean isCurrency) throws FormulaException
    {
        ValueNode leftValue = null;
        if (leftNode.type == ExpressionNodeType.Value)
        {
            leftValue = (ValueNode)leftNode;
            leftNode = null;
        }

        ValueNode rightValue = null;
        if (rightNode.type == ExpressionNodeType.Value)
        {
            rightValue = (ValueNode)rightNode;
            rightNode = null;
        }

        ExpressionNode resultNode;
        try
        {
            NumericValue leftNumeric = null;
            if (leftValue != null)
            {
                leftNumeric = (NumericValue)this.valueOf(leftValue);
                if (leftNumeric == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // 0 * x is zero without looking at the right side, which may stay unevaluated.
                if (leftNumeric.getScaledDouble() == 0.0D)
                    return this.makeValueNode(node, isCurrency ? CurrencyValue.zero : NumberValue.zero);

                // The test is by identity: only the shared NumberValue.one instance counts as one
                // here; another object holding one is multiplied normally.
                if (leftNumeric == NumberValue.one)
                {
                    if (rightValue != null)
                    {
                        rightNode = rightValue;
                        rightValue = null;
                    }

                    return rightNode;
                }

                // Outside valueMode, multiplying by the shared currency one turns the other side
                // into a currency conversion through toCurrency, and that new node is checked so
                // it is simplified like any other.
                if (!this.valueMode && leftNumeric == CurrencyValue.one)
                {
                    if (rightValue != null)
                    {
                        rightNode = rightValue;
                        rightValue = null;
                    }

                    return this.checkNode(this.toCurrency(rightNode));
                }
            }

            if (rightValue != null)
            {
                NumericValue rightNumeric = (NumericValue)this.valueOf(rightValue);
                if (rightNumeric == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // x * 0 is zero for the same reason, reached when the left side is unknown or a
                // non-zero value.
                if (rightNumeric.getScaledDouble() == 0.0D)
                    return this.makeValueNode(node, isCurrency ? CurrencyValue.zero : NumberValue.zero);

                if (rightNumeric == NumberValue.one)
                {
                    if (leftValue != null)
                    {
                        leftNode = leftValue;
                        leftValue = null;
                    }

                    return leftNode;
                }

                if (!this.valueMode && rightNumeric == CurrencyValue.one)
                {
                    if (leftValue != null)
                    {
                        leftNode = leftValue;
                        leftValue = null;
                    }

                    return this.checkNode(this.toCurrency(leftNode));
                }

                if (leftNumeric != null)
                {
                    // Both inputs carry the scale, so their product carries it twice and is
                    // divided by 100 once: scaled 300 times scaled 400 gives 120000 / 100 = 1200.
                    double result = leftNumeric.getScaledDouble() * rightNumeric.getScaledDouble() / 100.0D;
                    FormulaValue resultValue = isCurrency ? CurrencyValue.fromScaledDouble(result) : NumberValue.fromScaledDouble(result);
                    return this.makeValueNode(node, resultValue);
                }
            }

            if (leftValue != null)
            {
                leftNode = leftValue;
                leftValue = null;
            }

            if (rightValue != null)
            {
                rightNode = rightValue;
                rightValue = null;
            }

            resultNode = this.withOperands(node, leftNode, rightNode);
        }
        finally
        {
            ValueNode.recycle(leftValue);
            ValueNode.recycle(rightValue);
        }

        return resultNode;
    }

    /**
     * Folds division for ordinary division, IntegerDivide and PerCent nodes. Dividing by the
     * shared NumberValue.one returns the left side unless the node is PerCent. A zero divisor
     * either throws DivisionByZero or keeps the operation, according to valueMode and
     * divisionByZeroIsError.
     */
    ExpressionNode buildDivision(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean isCurrency) throws FormulaException
    {
        ValueNode leftValue = null;
        if (leftNode.type == ExpressionNodeType.Value)
        {
            leftValue = (ValueNode)leftNode;
            leftNode = null;
        }

        ValueNode rightValue = null;
        if (rightNode.type == ExpressionNodeType.Value)
        {
            rightValue = (ValueNode)rightNode;
            rightNode = null;
        }

        ExpressionNode resultNode;
        try
        {
            NumericValue leftNumeric = null;
            if (leftValue != null)
            {
                leftNumeric = (NumericValue)this.valueOf(leftValue);
                if (leftNumeric == null)
                    return this.makeValueNode(node, (FormulaValue)null);
            }

            if (rightValue != null)
            {
                NumericValue rightNumeric = (NumericValue)this.valueOf(rightValue);
                if (rightNumeric == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // PerCent is excluded because x per-cent of 1 is not x; the identity holds only
                // for the division types.
                if (rightNumeric == NumberValue.one && node.type != ExpressionNodeType.PerCent)
                {
                    if (leftValue != null)
                    {
                        leftNode = leftValue;
                        leftValue = null;
                    }

                    return leftNode;
                }

                if (leftNumeric != null)
                {
                    // A zero divisor is examined only once both sides are known; when no error is
                    // thrown, execution falls through and the operation is kept.
                    if (rightNumeric.getScaledDouble() == 0.0D)
                    {
                        if (this.valueMode || this.divisionByZeroIsError)
                            throw this.newError("DivisionByZero", node);
                    }
                    else
                    {
                        // Scale handling, with scaled 700 divided by scaled 200: ordinary division
                        // multiplies by 100 first to keep the scale, 70000 / 200 = 350; PerCent
                        // multiplies by 100 once more, 7000000 / 200 = 35000; IntegerDivide
                        // divides the raw scaled values, 700 / 200 = 3.5, truncates to 3, then
                        // rescales to 300.
                        double result = leftNumeric.getScaledDouble();
                        if (node.type != ExpressionNodeType.IntegerDivide)
                            result *= 100.0D;

                        if (node.type == ExpressionNodeType.PerCent)
                            result *= 100.0D;

                        result /= rightNumeric.getScaledDouble();
                        // The int cast truncates toward zero, so -3.5 becomes -3, and quotients
                        // beyond the int range saturate at its bounds.
                        if (node.type == ExpressionNodeType.IntegerDivide)
                            result = (double)((int)result) * 100.0D;

                        FormulaValue resultValue = isCurrency ? CurrencyValue.fromScaledDouble(result) : NumberValue.fromScaledDouble(result);
                        return this.makeValueNode(node, resultValue);
                    }
                }
            }

            if (leftValue != null)
            {
                leftNode = leftValue;
                leftValue = null;
            }

            if (rightValue != null)
            {
                rightNode = rightValue;
                rightValue = null;
            }

            resultNode = this.withOperands(node, leftNode, rightNode);
        }
        finally
        {
            ValueNode.recycle(leftValue);
            ValueNode.recycle(rightValue);
        }

        return resultNode;
    }

    /**
     * Folds a remainder: both scaled values are rounded with NumericUtil.round to zero places and
     * combined with %. Only two known values fold; a zero divisor throws or, when neither flag is
     * set, keeps the operation with both value nodes handed to it.
     */
    ExpressionNode buildIntegerDivision(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean isCurrency) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ExpressionNode resultNode;
            try
            {
                NumericValue leftNumeric = (NumericValue)this.valueOf(leftValue);
                NumericValue rightNumeric = (NumericValue)this.valueOf(rightValue);
                if (leftNumeric == null || rightNumeric == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                if (rightNumeric.getScaledDouble() == 0.0D)
                {
                    if (this.valueMode || this.divisionByZeroIsError)
                        throw this.newError("DivisionByZero", node);
                }
                else
                {
                    // Example: scaled 700 % scaled 300 gives 100. Java's % on doubles keeps the
                    // dividend's sign, so scaled -700 % scaled 300 gives -100.
                    double result = NumericUtil.round(leftNumeric.getScaledDouble(), 0) % NumericUtil.round(rightNumeric.getScaledDouble(), 0);
                    FormulaValue resultValue = isCurrency ? CurrencyValue.fromScaledDouble(result) : NumberValue.fromScaledDouble(result);
                    return this.makeValueNode(node, resultValue);
                }

                // Reached only for a zero divisor that did not throw; both value nodes move into
                // the kept operation instead of being recycled.
                leftNode = leftValue;
                leftValue = null;
                rightNode = rightValue;
                rightValue = null;
                resultNode = this.withOperands(node, leftNode, rightNode);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds exponentiation with Math.pow on the unscaled doubles; the result is always a
     * NumberValue, so 2 and 10 give 1024.
     */
    ExpressionNode buildModulo(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                NumericValue leftNumeric = (NumericValue)this.valueOf(leftValue);
                NumericValue rightNumeric = (NumericValue)this.valueOf(rightValue);
                if (leftNumeric == null || rightNumeric == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                double result = Math.pow(leftNumeric.getDouble(), rightNumeric.getDouble());
                NumberValue resultValue = NumberValue.fromDouble(result);
                resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds an equality test, negated when the node type is NotEqual, using
     * FormulaTypeMerger.equal with the service's string comparator. Null values are passed on to
     * equal rather than short-circuited to a null result.
     */
    ExpressionNode buildAdd(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                FormulaValue left = this.valueOf(leftValue);
                FormulaValue right = this.valueOf(rightValue);
                // valueOf may already have replaced a null field or variable value with zero, or
                // thrown the null signal, before this comparison runs.
                boolean result = FormulaTypeMerger.equal(left, right, this.environment.getFormulaService().getStringComparator());
                if (node.type == ExpressionNodeType.NotEqual)
                    result = !result;

                BooleanValue resultValue = BooleanValue.fromBoolean(result);
                resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds an ordering comparison between two values; the node's type code picks lessThan,
     * greaterThan, notLessThan or notGreaterThan, each given the service's string comparator. Any
     * other code fails the assertion and leaves the result false.
     */
    ExpressionNode buildSubtract(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                FormulaValue left = this.valueOf(leftValue);
                FormulaValue right = this.valueOf(rightValue);
                Comparator c = this.environment.getFormulaService().getStringComparator();
                boolean result = false;
                switch (node.type.value())
                {
                    case 57:
                        result = FormulaTypeMerger.lessThan(left, right, c);
                        break;
                    case 58:
                        result = FormulaTypeMerger.greaterThan(left, right, c);
                        break;
                    case 59:
                        result = FormulaTypeMerger.notLessThan(left, right, c);
                        break;
                    case 60:
                        result = FormulaTypeMerger.notGreaterThan(left, right, c);
                        break;
                    default:
                        Assertions.check(false);
                }

                BooleanValue resultValue = BooleanValue.fromBoolean(result);
                resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds a test of whether a value lies in a range with FormulaTypeMerger.inRange, negated for
     * NotEqual. The range is expected in rightNode; operandsInOrder only sets the child order when
     * the operation is kept.
     */
    ExpressionNode buildRangeOrArray(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean operandsInOrder) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                FormulaValue leftOperand = this.valueOf(leftValue);
                RangeValue rightRange = (RangeValue)this.valueOf(rightValue);
                boolean result = FormulaTypeMerger.inRange(leftOperand, rightRange, this.environment.getFormulaService().getStringComparator());
                if (node.type == ExpressionNodeType.NotEqual)
                    result = !result;

                BooleanValue resultValue = BooleanValue.fromBoolean(result);
                resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return operandsInOrder ? this.withOperands(node, leftNode, rightNode) : this.withOperands(node, rightNode, leftNode);
        }
    }

    /**
     * Folds membership of a value in an array with FormulaTypeMerger.inArray, negated for
     * NotEqual; operandsInOrder only affects the kept node.
     */
    ExpressionNode buildMultiplyOrScalar(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean operandsInOrder) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                FormulaValue leftOperand = this.valueOf(leftValue);
                ArrayValue rightArray = (ArrayValue)this.valueOf(rightValue);
                boolean result = FormulaTypeMerger.inArray(leftOperand, rightArray, this.environment.getFormulaService().getStringComparator());
                if (node.type == ExpressionNodeType.NotEqual)
                    result = !result;

                BooleanValue resultValue = BooleanValue.fromBoolean(result);
                resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return operandsInOrder ? this.withOperands(node, leftNode, rightNode) : this.withOperands(node, rightNode, leftNode);
        }
    }

    /**
     * Same array membership fold as buildMultiplyOrScalar, with the same NotEqual negation and
     * child-order rule.
     */
    ExpressionNode buildRangeAdd(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean operandsInOrder) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                FormulaValue leftOperand = this.valueOf(leftValue);
                ArrayValue rightArray = (ArrayValue)this.valueOf(rightValue);
                boolean result = FormulaTypeMerger.inArray(leftOperand, rightArray, this.environment.getFormulaService().getStringComparator());
                if (node.type == ExpressionNodeType.NotEqual)
                    result = !result;

                BooleanValue resultValue = BooleanValue.fromBoolean(result);
                resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return operandsInOrder ? this.withOperands(node, leftNode, rightNode) : this.withOperands(node, rightNode, leftNode);
        }
    }

    /**
     * Folds a containment test: true when the left string occurs anywhere in the right string, so
     * "ab" in "xaby" is true and an empty left string is always found.
     */
    ExpressionNode buildStringRange(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                StringValue leftString = (StringValue)this.valueOf(leftValue);
                StringValue rightString = (StringValue)this.valueOf(rightValue);
                // Unlike most folds here, a null string yields false instead of a null node.
                if (leftString == null || rightString == null)
                    return this.makeValueNode(node, BooleanValue.FALSE);

                String leftStr = leftString.getString();
                String rightStr = rightString.getString();
                // When the client reports comparison method value 1, both strings are lower-cased
                // with the client's locale, so the test ignores letter case.
                if (this.environment.getFormulaClient().getStringComparisonMethod().value() == 1)
                {
                    leftStr = leftStr.toLowerCase(this.environment.getFormulaClient().getLocale());
                    rightStr = rightStr.toLowerCase(this.environment.getFormulaClient().getLocale());
                }

                BooleanValue result = BooleanValue.fromBoolean(rightStr.indexOf(leftStr) >= 0);
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds an ordering comparison between a value and a range through
     * FormulaTypeMerger.compareKind. The range is expected on the right; when operandsInOrder is
     * false the operands were swapped, so each comparison kind is mirrored, less-than becoming
     * greater-than and less-or-equal becoming greater-or-equal.
     */
    ExpressionNode buildLogical(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode, boolean operandsInOrder) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                FormulaValue leftOperand = this.valueOf(leftValue);
                RangeValue rightRange = (RangeValue)this.valueOf(rightValue);
                Assertions.check(node.type == ExpressionNodeType.LessThan || node.type == ExpressionNodeType.GreaterThan || node.type == ExpressionNodeType.NotLessThan || node.type == ExpressionNodeType.NotGreaterThan);
                FormulaTypeMerger.ComparisonKind kind = FormulaTypeMerger.ComparisonKind.NONE;
                // A code outside the four cases would leave the kind NONE, which the assertion
                // above already rules out.
                if (operandsInOrder)
                    switch (node.type.value())
                    {
                        case 57:
                            kind = FormulaTypeMerger.ComparisonKind.LESS_THAN;
                            break;
                        case 58:
                            kind = FormulaTypeMerger.ComparisonKind.GREATER_THAN;
                            break;
                        case 59:
                            kind = FormulaTypeMerger.ComparisonKind.LESS_OR_EQUAL;
                            break;
                        case 60:
                            kind = FormulaTypeMerger.ComparisonKind.GREATER_OR_EQUAL;
                    }
                else
                    switch (node.type.value())
                    {
                        case 57:
                            kind = FormulaTypeMerger.ComparisonKind.GREATER_THAN;
                            break;
                        case 58:
                            kind = FormulaTypeMerger.ComparisonKind.LESS_THAN;
                            break;
                        case 59:
                            kind = FormulaTypeMerger.ComparisonKind.GREATER_OR_EQUAL;
                            break;
                        case 60:
                            kind = FormulaTypeMerger.ComparisonKind.LESS_OR_EQUAL;
                    }

                BooleanValue result = BooleanValue.fromBoolean(FormulaTypeMerger.compareKind(kind, leftOperand, rightRange, this.environment.getFormulaService().getStringComparator()));
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return operandsInOrder ? this.withOperands(node, leftNode, rightNode) : this.withOperands(node, rightNode, leftNode);
        }
    }

    /**
     * Folds two values into a RangeValue from the left value to the right one. The node's type
     * code decides which ends are inclusive: both, start excluded, end excluded, or neither. A
     * null on either side gives a null node, and an unknown code fails the assertion and returns
     * the node unchanged.
     */
    ExpressionNode buildEquality(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                FormulaValue startValue = this.valueOf(leftValue);
                FormulaValue endValue = this.valueOf(rightValue);
                if (startValue == null || endValue == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                boolean isStartInclusive = true;
                boolean isEndInclusive = true;
                switch (node.type.value())
                {
                    case 47:
                        break;
                    case 48:
                        isStartInclusive = false;
                        break;
                    case 49:
                        isEndInclusive = false;
                        break;
                    case 50:
                        isEndInclusive = false;
                        isStartInclusive = false;
                        break;
                    default:
                        Assertions.check(false);
                        return node;
                }

                RangeValue result = RangeValue.fromStartAndEndValues(startValue, endValue, isStartInclusive, isEndInclusive);
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds one value into a range open on one side. Two codes make the value the end, one of them
     * excluding it, and two make it the start, one excluding it; the missing end stays null. A
     * null operand gives a null node.
     */
    ExpressionNode buildNot(UnaryOperatorNode node, ExpressionNode operandNode) throws FormulaException
    {
        if (operandNode.type == ExpressionNodeType.Value)
        {
            ValueNode operandValue = (ValueNode)operandNode;

            ValueNode resultNode;
            try
            {
                FormulaValue operand = this.valueOf(operandValue);
                if (operand == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                FormulaValue start = null;
                FormulaValue end = null;
                boolean isStartInclusive = true;
                boolean isEndInclusive = true;
                switch (node.type.value())
                {
                    // The missing break is deliberate: this case marks the end exclusive and falls
                    // into the next case to store the end; the start cases below work the same
                    // way.
                    case 52:
                        isEndInclusive = false;
                    case 51:
                        end = operand;
                        break;
                    case 54:
                        isStartInclusive = false;
                    case 53:
                        start = operand;
                        break;
                    default:
                        Assertions.check(false);
                        return node;
                }

                RangeValue result = RangeValue.fromStartAndEndValues(start, end, isStartInclusive, isEndInclusive);
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(operandValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperand(node, operandNode);
        }
    }

    /**
     * Folds a parent node whose children are all values into one ArrayValue, with element type
     * from the node's non-array value type. Otherwise it returns the node itself when its children
     * are unchanged, or a new ParentNode over childNodes. A null child met before the first
     * non-value child makes the whole result null.
     */
    ExpressionNode buildParentNode(ParentNode node, ExpressionNode[] childNodes) throws FormulaException
    {
        int numChildren = childNodes.length;
        boolean allValues = true;
        int argIndex = 0;

        while (true)
        {
            if (argIndex < numChildren)
            {
                ExpressionNode child = childNodes[argIndex];
                if (child == null)
                    return null;

                // The scan stops at the first non-value child; allValues stays true only when
                // every child was a value node.
                if (child.type == ExpressionNodeType.Value)
                {
                    ++argIndex;
                    continue;
                }

                allValues = false;
            }

            if (allValues)
            {
                FormulaValue[] entries = FormulaArrayPool.getFormulaValueArray(numChildren, this.environment);

                ValueNode resultNode;
                try
                {
                    for (argIndex = 0; argIndex < numChildren; ++argIndex)
                        entries[argIndex] = this.valueOf((ValueNode)childNodes[argIndex]);

                    // The child value nodes are recycled and the pooled entries released in the
                    // finally block, after the ArrayValue has been built.
                    ArrayValue result = ArrayValue.fromArray(entries, node.valueType.getNonArrayFormulaValueType());
                    resultNode = this.makeValueNode(node, (FormulaValue)result);
                }
                finally
                {
                    for (argIndex = 0; argIndex < numChildren; ++argIndex)
                        ValueNode.recycle((ValueNode)childNodes[argIndex]);

                    FormulaArrayPool.releaseFormulaValueArray(entries, this.environment);
                }

                return resultNode;
            }

            // Returning the same node when nothing changed lets parents detect an unchanged
            // subtree by identity.
            if (this.sameChildrenArray(node, childNodes))
                return node;

            return new ParentNode(node, childNodes);
        }
    }

    /**
     * In valueMode re-dimensions an array variable: it gets a new array of dim entries, each the
     * element type's zero value, with old entries copied over when the node is preserved. The new
     * array is stored in formula state and also returned. Outside valueMode the node is only
     * rebuilt when a child changed.
     */
    ExpressionNode buildRedim(RedimNode node, ExpressionNode variableNode, ExpressionNode dimensionNode) throws FormulaException
    {
        if (this.valueMode)
        {
            ValueNode dimensionValue = (ValueNode)dimensionNode;

            ValueNode resultNode;
            try
            {
                FormulaVariable variable = ((VariableNode)variableNode).getFormulaVariable();
                NumberValue dimension = (NumberValue)this.valueOf(dimensionValue);
                if (dimension == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                int dim;
                try
                {
                    // An IndexOutOfBoundsException from toBoundedInt is reported as NumberTooBig;
                    // zero and negative sizes are rejected as ArgumentNotPositive.
                    dim = NumericUtil.toBoundedInt(dimension);
                    if (dim < 1)
                        throw this.newError("ArgumentNotPositive", dimensionValue);
                }
                catch (IndexOutOfBoundsException e)
                {
                    throw this.newError("NumberTooBig", dimensionValue);
                }

                FormulaValueType elementType = variable.getFormulaValueType().getNonArrayFormulaValueType();
                FormulaValue[] values = FormulaArrayPool.getFormulaValueArray(dim, this.environment);

                ArrayValue result;
                try
                {
                    // One zero value object fills every slot before any old entries are copied in.
                    FormulaValue zeroValue = FormulaValue.makeZeroValue(elementType);

                    for (int index = 0; index < dim; ++index)
                        values[index] = zeroValue;

                    // Preserved copying stops at the shorter length: 5 old entries into a new size
                    // of 3 keeps the first 3, into a size of 8 keeps all 5 and leaves 3 zeros.
                    if (node.isPreserved())
                    {
                        ArrayValue preserve = (ArrayValue)this.environment.getFormulaState().getVariableValue(variable);
                        if (preserve != null)
                        {
                            int count = preserve.getLength();
                            if (count > dim)
                                count = dim;

                            for (int index = 0; index < count; ++index)
                                values[index] = preserve.get(index);
                        }
                    }

                    result = ArrayValue.fromArray(values, elementType);
                }
                finally
                {
                    FormulaArrayPool.releaseFormulaValueArray(values, this.environment);
                }

                // The variable is updated before the result node is built, so later reads in the
                // same run see the new array.
                this.environment.getFormulaState().setVariableValue(variable, result);
                if (variableLogger.isDebugEnabled() && variable.getScope() != FormulaVariable.Scope.LOCAL)
                    variableLogger.debug("Redimensioned " + variable.getScope() + " variable '" + variable.getName() + "' to: " + result);

                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(dimensionValue);
            }

            return resultNode;
        }
        else if (variableNode == node.getVariable() && dimensionNode == node.getDimension())
        {
            // Outside valueMode a node whose children are the same objects is returned as is;
            // otherwise a copy receives the new variable and dimension children.
            return node;
        }
        else
        {
            RedimNode newNode = (RedimNode)node.copyWithChildren();
            newNode.setVariable(variableNode);
            newNode.setDimension(dimensionNode);
            return newNode;
        }
    }

    /**
     * Folds one-character indexing into a string with a 1-based subscript, counted from the end
     * when negative. Because the maximum is Integer.MAX_VALUE, positions past the end give an
     * empty string rather than an error: "hello" with 2 gives "e", with -1 gives "o" and with 9
     * gives "". A subscript of 0 is out of range.
     */
    ExpressionNode buildNumberSubscript(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ExpressionNode resultNode;
            try
            {
                StringValue leftString = (StringValue)this.valueOf(leftValue);
                NumberValue rightNumber = (NumberValue)this.valueOf(rightValue);
                if (leftString == null || rightNumber == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                int length = leftString.getString().length();
                int index = this.resolveSubscript(rightNumber, length, Integer.MAX_VALUE);
                if (index < 0)
                {
                    // Out-of-range subscripts throw when valueMode or divisionByZeroIsError holds;
                    // otherwise both value nodes move into the kept operation.
                    if (this.valueMode || this.divisionByZeroIsError)
                        throw this.newError("SubscriptOutOfRange", rightValue);

                    leftNode = leftValue;
                    leftValue = null;
                    rightNode = rightValue;
                    rightValue = null;
                    return this.withOperands(node, leftNode, rightNode);
                }

                String result = "";
                // resolveSubscript clamps to length, so an index equal to length means past the
                // end and leaves the empty string.
                if (index < length)
                    result = leftString.getString().substring(index, index + 1);

                StringValue resultValue = StringValue.fromString(result);
                resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds a substring selected by a numeric range subscript through resolveSubscriptRange; as
     * with single characters, the string form allows ends past the string and yields an empty or
     * shortened result.
     */
    ExpressionNode buildRangeSubscript(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                StringValue leftString = (StringValue)this.valueOf(leftValue);
                RangeValue rightRange = (RangeValue)this.valueOf(rightValue);
                if (leftString == null || rightRange == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                int length = leftString.getString().length();
                int[] result = this.resolveSubscriptRange(rightRange, length, Integer.MAX_VALUE);
                if (result == null)
                {
                    if (this.valueMode || this.divisionByZeroIsError)
                        throw this.newError("SubscriptOutOfRange", rightValue);

                    leftNode = leftValue;
                    leftValue = null;
                    rightNode = rightValue;
                    rightValue = null;
                    return this.withOperands(node, leftNode, rightNode);
                }

                String resultString = "";
                // A start at or beyond the length yields the empty string; otherwise substring
                // takes the half-open span from result[0] up to result[1].
                if (result[0] < length)
                    resultString = leftString.getString().substring(result[0], result[1]);

                StringValue resultValue = StringValue.fromString(resultString);
                resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds array element access with a 1-based subscript, negative counting from the end. The
     * maximum is the array length, so unlike strings, positions past the end are out of range: for
     * a 3-entry array, 3 and -1 both give the last entry and 4 is an error.
     */
    ExpressionNode buildScalarSubscript(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ExpressionNode resultNode;
            try
            {
                ArrayValue leftArray = (ArrayValue)this.valueOf(leftValue);
                NumberValue rightNumber = (NumberValue)this.valueOf(rightValue);
                if (leftArray == null || rightNumber == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                int length = leftArray.getLength();
                int index = this.resolveSubscript(rightNumber, length, length);
                if (index < 0)
                {
                    if (this.valueMode || this.divisionByZeroIsError)
                        throw this.newError("SubscriptOutOfRange", rightValue);

                    leftNode = leftValue;
                    leftValue = null;
                    rightNode = rightValue;
                    rightValue = null;
                    return this.withOperands(node, leftNode, rightNode);
                }

                FormulaValue result = leftArray.get(index);
                resultNode = this.makeValueNode(node, result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds an array slice selected by a numeric range subscript; the span from
     * resolveSubscriptRange is copied entry by entry into a new ArrayValue with the same element
     * type.
     */
    ExpressionNode buildRangeArraySubscript(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                ArrayValue leftArray = (ArrayValue)this.valueOf(leftValue);
                RangeValue rightRange = (RangeValue)this.valueOf(rightValue);
                if (leftArray == null || rightRange == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                int length = leftArray.getLength();
                int[] result = this.resolveSubscriptRange(rightRange, length, length);
                if (result == null)
                {
                    if (this.valueMode || this.divisionByZeroIsError)
                        throw this.newError("SubscriptOutOfRange", rightValue);

                    leftNode = leftValue;
                    leftValue = null;
                    rightNode = rightValue;
                    rightValue = null;
                    return this.withOperands(node, leftNode, rightNode);
                }

                // The span is half-open, so {1, 3} copies the entries at 0-based positions 1 and
                // 2.
                int newLength = result[1] - result[0];
                FormulaValue[] entries = FormulaArrayPool.getFormulaValueArray(newLength, this.environment);

                try
                {
                    for (int index = 0; index < newLength; ++index)
                        entries[index] = leftArray.get(result[0] + index);

                    ArrayValue resultValue = ArrayValue.fromArray(entries, leftArray.getElementFormulaValueType());
                    resultNode = this.makeValueNode(node, (FormulaValue)resultValue);
                }
                finally
                {
                    FormulaArrayPool.releaseFormulaValueArray(entries, this.environment);
                }
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Kept in both modes; this indexing form is left for evaluation time.
     */
    ExpressionNode buildArrayIndex(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        return this.withOperands(node, leftNode, rightNode);
    }

    /**
     * Turns a 1-based subscript into a 0-based index, or -1 when out of range. A negative
     * subscript counts from the end: with length 5, -1 becomes 5 and -5 becomes 1. The result must
     * then lie in 1..maximum; after subtracting one it is clamped to length, so an index equal to
     * length means just past the end.
     */
    private int resolveSubscript(NumberValue indexValue, int length, int maximum)
    {
        int index = NumericUtil.toInt(indexValue);
        if (index < 0)
            index += length + 1;

        if (index > 0 && index <= maximum)
        {
            --index;
            if (index > length)
                index = length;

            return index;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Turns a range of 1-based subscripts into a half-open 0-based span {first, last}, or null
     * when either end falls outside 1..maximum. A missing start means 1 and a missing end means
     * length; negative ends count from the end as in resolveSubscript. With length 10, 3 to 5
     * inclusive gives {2, 5}, excluding the start gives {3, 5}, and -3 to -1 gives {7, 10}.
     */
    private int[] resolveSubscriptRange(RangeValue rangeValue, int length, int maximum)
    {
        boolean startExists = rangeValue.getStartValue() != null;
        boolean endExists = rangeValue.getEndValue() != null;
        boolean includeStart = rangeValue.getIncludeStart();
        boolean includeEnd = rangeValue.getIncludeEnd();
        int first = 1;
        if (startExists)
        {
            NumberValue startNumber = (NumberValue)rangeValue.getStartValue();
            first = NumericUtil.toInt(startNumber);
            if (first < 0)
                first += length + 1;
        }

        int last = length;
        if (endExists)
        {
            NumberValue endNumber = (NumberValue)rangeValue.getEndValue();
            last = NumericUtil.toInt(endNumber);
            if (last < 0)
                last += length + 1;
        }

        if (first > 0 && first <= maximum && last > 0 && last <= maximum)
        {
            // A reversed range with both ends given is swapped together with its inclusive flags,
            // so 5 to 3 reads like 3 to 5. With one end missing, the span collapses onto the first
            // position: from 12 on a 10-character string sets last to 12, which then clamps to the
            // empty span {10, 10}.
            if (first > last)
                if (startExists && endExists)
                {
                    int temp = first;
                    first = last;
                    last = temp;
                    boolean tempInclude = includeStart;
                    includeStart = includeEnd;
                    includeEnd = tempInclude;
                }
                else
                {
                    last = first;
                }

            // Exclusive ends are applied only to ends actually given; a defaulted end is always
            // inclusive.
            if (startExists && !includeStart)
                ++first;

            if (endExists && !includeEnd)
                --last;

            // Converting first to 0-based makes the span half-open, since last already equals the
            // 1-based position of the final entry.
            --first;
            if (last > length)
                last = length;

            // Clamping last to length and then first to last keeps the span from having negative
            // width.
            if (first > last)
                first = last;

            return new int[] {first, last};
        }
        else
        {
            return null;
        }
    }

    /**
     * In valueMode stores the right value in the variable and returns it as the expression's
     * value. valueForNullCheck applies the field null treatment but, unlike valueOf, does not turn
     * a null from another variable into zero, so a null can be stored. Outside valueMode the
     * assignment is kept.
     */
    ExpressionNode buildVariableAssignment(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (this.valueMode)
        {
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                FormulaVariable variable = ((VariableNode)leftNode).getFormulaVariable();
                FormulaValue newValue = this.valueForNullCheck(rightValue);
                this.environment.getFormulaState().setVariableValue(variable, newValue);
                if (variableLogger.isDebugEnabled() && variable.getScope() != FormulaVariable.Scope.LOCAL)
                    variableLogger.debug("Set " + variable.getScope() + " variable '" + variable.getName() + "' to: " + newValue);

                resultNode = this.makeValueNode(node, newValue);
            }
            finally
            {
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * In valueMode writes one entry of an array variable: leftNode is the subscript operation,
     * whose left operand is the variable and whose right operand is the already evaluated index
     * value node. The index follows resolveSubscript with the array length as maximum, so only
     * existing entries can be written, and the expression's value is the assigned entry.
     */
    ExpressionNode buildSubscriptAssignment(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (this.valueMode)
        {
            BinaryOperatorNode leftSubscript = (BinaryOperatorNode)leftNode;
            ValueNode leftIndexValue = (ValueNode)leftSubscript.getRightOperand();
            ValueNode rightValue = (ValueNode)rightNode;

            ExpressionNode resultNode;
            try
            {
                FormulaVariable variable = ((VariableNode)leftSubscript.getLeftOperand()).getFormulaVariable();
                NumberValue leftNumericIndex = (NumberValue)this.valueOf(leftIndexValue);
                if (leftNumericIndex == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                FormulaValue newValue = this.valueOf(rightValue);
                ArrayValue currentValue = (ArrayValue)this.environment.getFormulaState().getVariableValue(variable);
                // A variable with no value yet is treated as the zero value of its array type,
                // whose length then bounds the index.
                if (currentValue == null)
                    currentValue = (ArrayValue)FormulaValue.makeZeroValue(variable.getFormulaValueType());

                int length = currentValue.getLength();
                int index = this.resolveSubscript(leftNumericIndex, length, length);
                if (index < 0)
                {
                    if (this.valueMode || this.divisionByZeroIsError)
                        throw this.newError("SubscriptOutOfRange", leftIndexValue);

                    leftNode = leftSubscript;
                    leftIndexValue = null;
                    rightNode = rightValue;
                    rightValue = null;
                    return this.withOperands(node, leftNode, rightNode);
                }

                // The entry is written into the array returned by getArray, and a new ArrayValue
                // built from that array is stored back into formula state.
                FormulaValue[] newEntryArray = currentValue.getArray();
                newEntryArray[index] = newValue;
                ArrayValue newArray = ArrayValue.fromArray(newEntryArray, variable.getFormulaValueType().getNonArrayFormulaValueType());
                this.environment.getFormulaState().setVariableValue(variable, newArray);
                if (variableLogger.isDebugEnabled() && variable.getScope() != FormulaVariable.Scope.LOCAL)
                    variableLogger.debug("Set " + variable.getScope() + " variable '" + variable.getName() + " [" + index + "]' to: " + newValue);

                resultNode = this.makeValueNode(node, newValue);
            }
            finally
            {
                ValueNode.recycle(leftIndexValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds a conjunction of boolean operands, evaluated left to right. In valueMode it stops at
     * the first false, giving false, while a null operand value gives a null node and a check
     * returning null gives null. Outside valueMode constant-true operands are dropped, a constant
     * false or null ends the list, and the rest go to simplifyMulti.
     */
    ExpressionNode checkMultiOperator(MultiOperatorNode node) throws FormulaException
    {
        int numNodes = node.size();
        if (this.valueMode)
        {
            ValueNode childValue = null;

            try
            {
                boolean allTrue = true;

                for (int index = 0; index < numNodes; ++index)
                {
                    ExpressionNode checkedChild = this.checkNode(node.getOperand(index));
                    if (checkedChild == null)
                        return null;

                    childValue = (ValueNode)checkedChild;
                    BooleanValue result = (BooleanValue)this.valueOf(childValue);
                    // Each child value is recycled as soon as it has been read; clearing
                    // childValue keeps the finally block from recycling it a second time.
                    ValueNode.recycle(childValue);
                    childValue = null;
                    if (result == null)
                        return this.makeValueNode(node, (FormulaValue)null);

                    if (!result.getBoolean())
                    {
                        allTrue = false;
                        break;
                    }
                }

                return this.makeValueNode(node, BooleanValue.fromBoolean(allTrue));
            }
            finally
            {
                if (childValue != null)
                    ValueNode.recycle(childValue);

            }
        }
        else
        {
            ExpressionNodeList newNodes = new ExpressionNodeList();

            for (int index = 0; index < numNodes; ++index)
            {
                ExpressionNode checkedChild = this.checkNode(node.getOperand(index));
                if (checkedChild == null)
                    return null;

                FormulaValue result = null;
                if (checkedChild.type == ExpressionNodeType.Value)
                    result = this.valueOf((ValueNode)checkedChild);

                // A child is kept when it is not a known true or when it is the last operand: x,
                // true, false, y becomes x, false, because the constant false is kept and also
                // stops the scan.
                if (result == null || !((BooleanValue)result).getBoolean() || index >= numNodes - 1)
                {
                    newNodes.add(checkedChild);
                    if (checkedChild.type == ExpressionNodeType.Value && (result == null || !((BooleanValue)result).getBoolean()))
                        break;
                }
            }

            return this.simplifyMulti(node, newNodes);
        }
    }

    /**
     * Folds a disjunction the same way as checkMultiOperator with true and false exchanged:
     * valueMode stops at the first true, and outside valueMode constant-false operands are dropped
     * while a constant true or null ends the list, so x, false, true, y becomes x, true.
     */
    ExpressionNode checkMultiOperatorAlt(MultiOperatorNode node) throws FormulaException
    {
        int numNodes = node.size();
        if (this.valueMode)
        {
            ValueNode childValue = null;

            try
            {
                boolean anyTrue = false;

                for (int index = 0; index < numNodes; ++index)
                {
                    ExpressionNode checkedChild = this.checkNode(node.getOperand(index));
                    if (checkedChild == null)
                        return null;

                    childValue = (ValueNode)checkedChild;
                    BooleanValue result = (BooleanValue)this.valueOf(childValue);
                    ValueNode.recycle(childValue);
                    childValue = null;
                    if (result == null)
                        return this.makeValueNode(node, (FormulaValue)null);

                    if (result.getBoolean())
                    {
                        anyTrue = true;
                        break;
                    }
                }

                return this.makeValueNode(node, BooleanValue.fromBoolean(anyTrue));
            }
            finally
            {
                if (childValue != null)
                    ValueNode.recycle(childValue);

            }
        }
        else
        {
            ExpressionNodeList newNodes = new ExpressionNodeList();

            for (int index = 0; index < numNodes; ++index)
            {
                ExpressionNode checkedChild = this.checkNode(node.getOperand(index));
                if (checkedChild == null)
                    return null;

                FormulaValue result = null;
                if (checkedChild.type == ExpressionNodeType.Value)
                    result = this.valueOf((ValueNode)checkedChild);

                if (result == null || ((BooleanValue)result).getBoolean() || index >= numNodes - 1)
                {
                    newNodes.add(checkedChild);
                    if (checkedChild.type == ExpressionNodeType.Value && (result == null || ((BooleanValue)result).getBoolean()))
                        break;
                }
            }

            return this.simplifyMulti(node, newNodes);
        }
    }

    /**
     * Folds two booleans to true when they differ and false when they match; null on either side
     * gives a null node.
     */
    ExpressionNode buildLogicalAnd(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                BooleanValue left = (BooleanValue)this.valueOf(leftValue);
                BooleanValue right = (BooleanValue)this.valueOf(rightValue);
                if (left == null || right == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                boolean nodeResult = true;
                if (left.getBoolean() == right.getBoolean())
                    nodeResult = false;

                FormulaValue result = BooleanValue.fromBoolean(nodeResult);
                resultNode = this.makeValueNode(node, result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds two booleans to true when they match and false when they differ; null on either side
     * gives a null node.
     */
    ExpressionNode buildOr(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                BooleanValue left = (BooleanValue)this.valueOf(leftValue);
                BooleanValue right = (BooleanValue)this.valueOf(rightValue);
                if (left == null || right == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                boolean nodeResult = false;
                if (left.getBoolean() == right.getBoolean())
                    nodeResult = true;

                FormulaValue result = BooleanValue.fromBoolean(nodeResult);
                resultNode = this.makeValueNode(node, result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds two booleans to false only when the left is true and the right is false, and to true
     * in the other three cases.
     */
    ExpressionNode buildXor(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                BooleanValue left = (BooleanValue)this.valueOf(leftValue);
                BooleanValue right = (BooleanValue)this.valueOf(rightValue);
                if (left == null || right == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                boolean nodeResult = true;
                if (left.getBoolean() && !right.getBoolean())
                    nodeResult = false;

                FormulaValue result = BooleanValue.fromBoolean(nodeResult);
                resultNode = this.makeValueNode(node, result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds a prefix test: true when the left string starts with the right one, both lower-cased
     * with the client's locale, so "Report" and "rep" give true.
     */
    ExpressionNode buildStringOperation(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                StringValue left = (StringValue)this.valueOf(leftValue);
                StringValue right = (StringValue)this.valueOf(rightValue);
                if (left == null || right == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                BooleanValue result = BooleanValue.fromBoolean(left.getString().toLowerCase(this.environment.getFormulaClient().getLocale()).startsWith(right.getString().toLowerCase(this.environment.getFormulaClient().getLocale())));
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds a prefix test against a list: true as soon as the lower-cased left string starts with
     * any lower-cased entry of the right array, false when none does. A null entry reached before
     * a match makes the result null.
     */
    ExpressionNode buildStringTimeOperation(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                StringValue left = (StringValue)this.valueOf(leftValue);
                ArrayValue right = (ArrayValue)this.valueOf(rightValue);
                if (left == null || right == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                String searchString = left.getString().toLowerCase(this.environment.getFormulaClient().getLocale());

                for (int i = 0; i < right.getLength(); ++i)
                {
                    StringValue item = (StringValue)right.get(i);
                    if (item == null)
                        return this.makeValueNode(node, (FormulaValue)null);

                    if (searchString.startsWith(item.getString().toLowerCase(this.environment.getFormulaClient().getLocale())))
                        return this.makeValueNode(node, BooleanValue.TRUE);
                }

                resultNode = this.makeValueNode(node, BooleanValue.FALSE);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds a match of the left string against the right pattern with
     * StringUtil.MatchStringPattern, passing false as its third argument.
     */
    ExpressionNode buildStringConcat(BinaryOperatorNode node, ExpressionNode leftNode, ExpressionNode rightNode) throws FormulaException
    {
        if (leftNode.type == ExpressionNodeType.Value && rightNode.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)leftNode;
            ValueNode rightValue = (ValueNode)rightNode;

            ValueNode resultNode;
            try
            {
                StringValue left = (StringValue)this.valueOf(leftValue);
                StringValue right = (StringValue)this.valueOf(rightValue);
                if (left == null || right == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                BooleanValue result = BooleanValue.fromBoolean(StringUtil.MatchStringPattern(left.getString(), right.getString(), false));
                resultNode = this.makeValueNode(node, (FormulaValue)result);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, leftNode, rightNode);
        }
    }

    /**
     * Folds a match against a list of patterns: true at the first pattern that matches the left
     * string, false when none does, and null when a null pattern is reached before a match.
     */
    ExpressionNode buildStringRangeConcat(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
    {
        if (left.type == ExpressionNodeType.Value && right.type == ExpressionNodeType.Value)
        {
            ValueNode leftValue = (ValueNode)left;
            ValueNode rightValue = (ValueNode)right;

            ValueNode resultNode;
            try
            {
                StringValue sv = (StringValue)this.valueOf(leftValue);
                ArrayValue av = (ArrayValue)this.valueOf(rightValue);
                if (sv == null || av == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                String fieldString = sv.getString();

                for (int i = 0; i < av.getLength(); ++i)
                {
                    StringValue valElement = (StringValue)av.get(i);
                    if (valElement == null)
                        return this.makeValueNode(node, (FormulaValue)null);

                    String valString = valElement.getString();
                    if (StringUtil.MatchStringPattern(fieldString, valString, false))
                        return this.makeValueNode(node, BooleanValue.TRUE);
                }

                resultNode = this.makeValueNode(node, BooleanValue.FALSE);
            }
            finally
            {
                ValueNode.recycle(leftValue);
                ValueNode.recycle(rightValue);
            }

            return resultNode;
        }
        else
        {
            return this.withOperands(node, left, right);
        }
    }

    /**
     * Folds a statement sequence. In valueMode every statement runs in order and the last one's
     * value node is the result, earlier ones being recycled. Outside valueMode nested sequences
     * are flattened into this one and constant statements other than the last are dropped, since
     * they have no effect.
     */
    ExpressionNode checkMultiNode(MultiOperatorNode node) throws FormulaException
    {
        int numNodes = node.size();
        if (this.valueMode)
        {
            ExpressionNode checkedChild = null;

            for (int index = 0; index < numNodes; ++index)
            {
                // The previous statement's node is recycled only when the next one is about to
                // run, so the last one survives as the result.
                ValueNode.recycle((ValueNode)checkedChild);
                checkedChild = this.checkNode(node.getOperand(index));
                if (checkedChild == null)
                    return null;

                // The value is discarded; valueOf is called so that a null field value meets the
                // null treatment here, which can interrupt the run.
                this.valueOf((ValueNode)checkedChild);
            }

            return checkedChild;
        }
        else
        {
            ExpressionNodeList newNodes = new ExpressionNodeList();

            for (int index = 0; index < numNodes; ++index)
            {
                ExpressionNode checkedChild = this.checkNode(node.getOperand(index));
                if (checkedChild == null)
                    return null;

                // A nested sequence returned by a child is spliced in operand by operand, so a ;
                // (b ; c) becomes a ; b ; c.
                if (checkedChild.type == ExpressionNodeType.Semicolon)
                {
                    MultiOperatorNode semicolonNode = (MultiOperatorNode)checkedChild;
                    int numSubNodes = semicolonNode.size();

                    for (int subIndex = 0; subIndex < numSubNodes; ++subIndex)
                        newNodes.add(semicolonNode.getOperand(subIndex));
                }
                else
                {
                    newNodes.add(checkedChild);
                }
            }

            // Walks backwards from the second-to-last entry so removals do not shift entries not
            // yet visited: a, 5, b, 7 becomes a, b, 7.
            for (int index = newNodes.size() - 2; index >= 0; --index)
                if (newNodes.get(index).type == ExpressionNodeType.Value)
                    newNodes.remove(index);

            return this.simplifyMulti(node, newNodes);
        }
    }

    /**
     * Checks every operand and hands them all to simplifyMulti. If a check returns null or throws,
     * the operands already collected are released: the list is cleared only after simplifyMulti
     * succeeds, so the finally block recycles value nodes on every other path.
     */
    ExpressionNode checkMultiNodeAlt(MultiOperatorNode node) throws FormulaException
    {
        ExpressionNodeList newNodes = new ExpressionNodeList();

        ExpressionNode newNode;
        try
        {
            int numNodes = node.size();

            for (int index = 0; index < numNodes; ++index)
            {
                ExpressionNode checkedChild = this.checkNode(node.getOperand(index));
                if (checkedChild == null)
                    return null;

                newNodes.add(checkedChild);
            }

            newNode = this.simplifyMulti(node, newNodes);
            newNodes = null;
        }
        finally
        {
            if (newNodes != null)
            {
                int numNodes = newNodes.size();

                for (int i = 0; i < numNodes; ++i)
                {
                    ExpressionNode childNode = newNodes.get(i);
                    if (childNode instanceof ValueNode)
                        ValueNode.recycle((ValueNode)childNode);
                }
            }

        }

        return newNode;
    }

    /**
     * Folds an if / else-if chain whose children are IfClause nodes, possibly ending in a plain
     * else statement. An empty chain folds to false. The first taken branch supplies the value,
     * and when no branch is taken the result is the zero value of the node's type.
     */
    ExpressionNode checkParentCall(ParentNode node) throws FormulaException
    {
        int numChildren = node.size();
        if (numChildren == 0)
            return this.makeValueNode(node, BooleanValue.FALSE);

        if (this.valueMode)
        {
            for (int index = 0; index < numChildren; ++index)
            {
                ExpressionNode checkedChild = this.checkNode(node.get(index));
                if (checkedChild == null)
                    return null;

                // A checked IfClause comes back as a value when its condition was true and as the
                // clause itself when it was false, so the first value ends the chain.
                if (checkedChild.type == ExpressionNodeType.Value)
                    return checkedChild;

                Assertions.check(checkedChild.type == ExpressionNodeType.IfClause);
            }

            return this.makeValueNode(node, FormulaValue.makeZeroValue(node.valueType));
        }
        else
        {
            ExpressionNodeList newChildren = new ExpressionNodeList();

            for (int index = 0; index < numChildren; ++index)
            {
                ExpressionNode checkedChild = this.checkNode(node.get(index));
                if (checkedChild == null)
                    return null;

                ConditionalNode clause;
                // A clause whose condition folded to a constant is dropped; the assertion records
                // that only false can remain, because a true condition would have returned its
                // statement instead of the clause.
                if (checkedChild.type == ExpressionNodeType.IfClause && (clause = (ConditionalNode)checkedChild).getCondition().type == ExpressionNodeType.Value)
                {
                    Assertions.check(!((BooleanValue)this.valueOf((ValueNode)clause.getCondition())).getBoolean());
                }
                else
                {
                    newChildren.add(checkedChild);
                    // A non-clause child is either a taken branch or the final else, so nothing
                    // after it can run.
                    if (checkedChild.type != ExpressionNodeType.IfClause)
                        break;
                }
            }

            if (newChildren.size() == 0)
                return this.makeValueNode(node, FormulaValue.makeZeroValue(node.valueType));

            // A single unconditional survivor replaces the whole chain.
            if (newChildren.size() == 1)
            {
                ExpressionNode singleChild = newChildren.get(0);
                if (singleChild.type != ExpressionNodeType.IfClause)
                    return singleChild;
            }

            if (this.sameChildren(node, newChildren))
                return node;
            else
                return new ParentNode(node, newChildren);
        }
    }

    /**
     * Checks one if clause. With a constant condition, null gives a null node, true replaces the
     * clause by its checked statement, and false in valueMode returns the clause untouched as the
     * "not taken" marker checkParentCall looks for. Otherwise the statement is checked and the
     * clause rebuilt only if something changed.
     */
    ExpressionNode checkConditional(ConditionalNode node) throws FormulaException
    {
        ExpressionNode conditionNode = this.checkNode(node.getCondition());
        if (conditionNode == null)
            return null;

        if (conditionNode.type == ExpressionNodeType.Value)
        {
            ValueNode condition = (ValueNode)conditionNode;

            try
            {
                BooleanValue value = (BooleanValue)this.valueOf(condition);
                if (value == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                if (value.getBoolean())
                    return this.checkNode(node.getStatement());

                if (this.valueMode)
                    return node;

                // the false condition stays in the rebuilt clause, so it is not released
                condition = null;
            }
            finally
            {
                ValueNode.recycle(condition);
            }
        }

        ExpressionNode statement = this.checkNode(node.getStatement());
        return statement == null ? null : (conditionNode == node.getCondition() && statement == node.getStatement() ? node : ConditionalNode.rebuildIf(node, conditionNode, statement));
    }

    /**
     * Folds a select over case clauses. Outside valueMode the children are checked first and the
     * node rebuilt if they changed, and a non-constant selector keeps it. With a known selector
     * the cases are tried in order: a default clause or a matching case replaces the whole select
     * by its checked statement, an undecided case keeps the select, and no match gives the zero
     * value of the node's type.
     */
    ExpressionNode checkConditionalNode(ConditionalNode node) throws FormulaException
    {
        ExpressionNode conditionNode = this.checkNode(node.getCondition());
        if (conditionNode == null)
            return null;

        if (!this.valueMode)
        {
            ExpressionNode statementNode = this.checkNode(node.getStatement());
            if (statementNode == null)
                return null;

            if (conditionNode != node.getCondition() || statementNode != node.getStatement())
                node = ConditionalNode.rebuildSelect(node, conditionNode, (ParentNode)statementNode);
        }

        if (!this.valueMode && conditionNode.type != ExpressionNodeType.Value)
            return node;

        ValueNode condition = (ValueNode)conditionNode;

        try
        {
            FormulaValue conditionValue = this.valueOf(condition);
            ParentNode cases = (ParentNode)node.getStatement();
            int numCases = cases.size();
            // Starts as FALSE so that a select with no cases falls through to the zero value.
            Object conditionMatch = Boolean.FALSE;

            for (int index = 0; index < numCases; ++index)
            {
                ConditionalNode caseNode = (ConditionalNode)cases.get(index);
                if (caseNode.type == ExpressionNodeType.DefaultClause)
                    return this.checkNode(caseNode.getStatement());

                conditionMatch = this.matchCase(conditionValue, caseNode.getCondition());
                // A null from matchCase means a case condition failed to check, which fails the
                // whole select.
                if (conditionMatch == null)
                    return null;

                if (conditionMatch == Boolean.TRUE)
                    return this.checkNode(caseNode.getStatement());

                // a case that cannot be decided yet stops the search
                if (conditionMatch != Boolean.FALSE)
                    break;
            }

            if (conditionMatch == Boolean.FALSE)
                return this.makeValueNode(node, FormulaValue.makeZeroValue(node.valueType));

            // An undecided case leaves the select for evaluation time.
            return node;
        }
        finally
        {
            ValueNode.recycle(condition);
        }
    }

    /**
     * Tests the selector against one case condition and returns Boolean.TRUE, Boolean.FALSE, null
     * when the condition's check failed, or the checked condition node when it is not a value yet.
     * Callers compare against the Boolean constants by identity, which works because only those
     * two instances are returned for decided cases.
     */
    private Object matchCase(FormulaValue conditionValue, ExpressionNode caseCondition) throws FormulaException
    {
        // A comma list matches when any entry does; the first entry whose result is not FALSE,
        // whether TRUE, null or undecided, decides the result.
        if (caseCondition.type == ExpressionNodeType.Comma)
        {
            MultiOperatorNode commaNode = (MultiOperatorNode)caseCondition;
            int numNodes = commaNode.size();

            for (int index = 0; index < numNodes; ++index)
            {
                Object match = this.matchCase(conditionValue, commaNode.getOperand(index));
                if (match != Boolean.FALSE)
                    return match;
            }

            return Boolean.FALSE;
        }
        else
        {
            ExpressionNode checkedCase = this.checkNode(caseCondition);
            if (checkedCase == null)
                return null;

            if (checkedCase.type == ExpressionNodeType.Value)
            {
                ValueNode caseValue = (ValueNode)checkedCase;

                try
                {
                    FormulaValue cv = this.valueOf(caseValue);
                    Comparator c = this.environment.getFormulaService().getStringComparator();
                    boolean matched;
                    // The kind of the case value picks the test: membership for an array,
                    // containment for a range, equality otherwise, so a selector of 4 matches a
                    // case of 1 to 5.
                    if (cv != null && conditionValue != null)
                    {
                        if (cv instanceof ArrayValue)
                            matched = FormulaTypeMerger.inArray(conditionValue, (ArrayValue)cv, c);
                        else if (cv instanceof RangeValue)
                            matched = FormulaTypeMerger.inRange(conditionValue, (RangeValue)cv, c);
                        else
                            matched = FormulaTypeMerger.equal(conditionValue, cv, c);
                    }
                    else
                    {
                        // With a null on either side, the case matches only when both are null.
                        matched = cv == conditionValue;
                    }

                    return matched ? Boolean.TRUE : Boolean.FALSE;
                }
                finally
                {
                    ValueNode.recycle(caseValue);
                }
            }
            else
            {
                return checkedCase;
            }
        }
    }

    /**
     * Checks every child and rebuilds the parent only when one changed; a null child result fails
     * the whole node.
     */
    ExpressionNode checkParentOperation(ParentNode node) throws FormulaException
    {
        ExpressionNodeList newNodes = new ExpressionNodeList();
        int numChildren = node.size();

        for (int index = 0; index < numChildren; ++index)
        {
            ExpressionNode checkedChild = this.checkNode(node.get(index));
            if (checkedChild == null)
                return null;

            newNodes.add(checkedChild);
        }

        return this.sameChildren(node, newNodes) ? node : new ParentNode(node, newNodes);
    }

    /**
     * Checks condition and statement without folding either; checkNodeWithLeft recycles the
     * checked condition if checking the statement throws. A null from either check gives null.
     */
    ExpressionNode checkConditionalValue(ConditionalNode node) throws FormulaException
    {
        ExpressionNode conditionNode = this.checkNode(node.getCondition());
        ExpressionNode statementNode = this.checkNodeWithLeft(node.getStatement(), conditionNode);
        return conditionNode != null && statementNode != null ? (conditionNode == node.getCondition() && statementNode == node.getStatement() ? node : ConditionalNode.rebuild(node, conditionNode, statementNode)) : null;
    }

    /**
     * Only the statement is checked; the node is rebuilt around it when it changed.
     */
    ExpressionNode checkConditionalBranch(ConditionalNode node) throws FormulaException
    {
        ExpressionNode statementNode = this.checkNode(node.getStatement());
        if (statementNode == null)
            return null;

        return statementNode == node.getStatement() ? node : ConditionalNode.rebuildStatement(node, statementNode);
    }

    /**
     * Handles a loop that tests its condition before each pass. In valueMode it runs until the
     * condition is false, counting each pass against the run's limit, and returns true; a null
     * condition value gives a null node. Outside valueMode a loop whose condition folds to false
     * is replaced by true, and any other loop is kept, rebuilt if its parts changed.
     */
    ExpressionNode checkLoop(ConditionalNode node) throws FormulaException
    {
        // For this loop type an exit signal from the body is not absorbed but passed on to an
        // enclosing loop.
        boolean noExit = node.type == ExpressionNodeType.NoExitBeginningConditionWhile;
        if (this.valueMode)
        {
            while (true)
            {
                ValueNode conditionValue = (ValueNode)this.checkNode(node.getCondition());
                if (conditionValue == null)
                    return null;

                ValueNode statementValue = null;

                try
                {
                    BooleanValue result = (BooleanValue)this.valueOf(conditionValue);
                    if (result == null)
                        return this.makeValueNode(node, (FormulaValue)null);

                    if (!result.getBoolean())
                        break;

                    // Counted only after the condition has allowed another pass, so a loop that
                    // never runs adds nothing to the counter.
                    this.countIteration(node);

                    try
                    {
                        statementValue = (ValueNode)this.checkNode(node.getStatement());
                        if (statementValue == null)
                            return null;
                    }
                    catch (ExitWhileSignal signal)
                    {
                        if (!noExit)
                            break;

                        throw signal;
                    }
                }
                finally
                {
                    // The condition and statement values are recycled at the end of each pass,
                    // including passes left through a break or return.
                    ValueNode.recycle(conditionValue);
                    ValueNode.recycle(statementValue);
                }
            }

            return this.makeValueNode(node, BooleanValue.TRUE);
        }

        ExpressionNode conditionNode = this.checkNode(node.getCondition());
        ExpressionNode statementNode = this.checkNode(node.getStatement());
        if (conditionNode != null && statementNode != null)
        {
            if (conditionNode.type == ExpressionNodeType.Value)
            {
                BooleanValue condition = (BooleanValue)this.valueOf((ValueNode)conditionNode);
                if (condition == null)
                    return this.makeValueNode(node, (FormulaValue)null);

                // A constant false condition means the body can never run, so the loop reduces to
                // its completion value true.
                if (!condition.getBoolean())
                    return this.makeValueNode(node, BooleanValue.TRUE);
            }

            return conditionNode == node.getCondition() && statementNode == node.getStatement() ? node : (noExit ? ConditionalNode.rebuildWhileNoExit(node, conditionNode, statementNode) : ConditionalNode.rebuildWhile(node, conditionNode, statementNode));
        }
        else
        {
            return null;
        }
    }

    /**
     * Handles a loop that runs its body before testing the condition and repeats while the
     * condition is true. In valueMode an exit signal from the body ends it and it returns true;
     * outside valueMode it is rebuilt only when its parts changed.
     */
    ExpressionNode checkLoopBody(ConditionalNode node) throws FormulaException
    {
        if (this.valueMode)
        {
            while (true)
            {
                // Every pass, including the first, counts against the run's iteration limit.
                this.countIteration(node);
                ValueNode statementValue = null;
                ValueNode conditionValue = null;

                try
                {
                    try
                    {
                        statementValue = (ValueNode)this.checkNode(node.getStatement());
                        if (statementValue == null)
                            return null;
                    }
                    catch (ExitWhileSignal signal)
                    {
                        // After an exit the condition is not evaluated.
                        break;
                    }

                    conditionValue = (ValueNode)this.checkNode(node.getCondition());
                    if (conditionValue == null)
                        return null;

                    BooleanValue result = (BooleanValue)this.valueOf(conditionValue);
                    if (result == null)
                        return this.makeValueNode(node, (FormulaValue)null);

                    if (!result.getBoolean())
                        break;
                }
                finally
                {
                    ValueNode.recycle(statementValue);
                    ValueNode.recycle(conditionValue);
                }
            }

            return this.makeValueNode(node, BooleanValue.TRUE);
        }

        ExpressionNode statementNode = this.checkNode(node.getStatement());
        ExpressionNode conditionNode = this.checkNode(node.getCondition());
        return statementNode != null && conditionNode != null ? (statementNode == node.getStatement() && conditionNode == node.getCondition() ? node : ConditionalNode.rebuildRepeat(node, statementNode, conditionNode)) : null;
    }

    /**
     * Handles a counting loop whose condition is a ForConditionNode with start, end and optional
     * step. In valueMode the loop variable steps from start toward end, the body runs for each
     * value, and an exit signal from the body stops it; it returns true, or a null node when
     * start, end or step is null. Outside valueMode it is only rebuilt when changed.
     */
    ExpressionNode checkCaseNode(ConditionalNode node) throws FormulaException
    {
        if (this.valueMode)
        {
            ForConditionNode loop = (ForConditionNode)this.checkNode(node.getCondition());
            if (loop == null)
                return null;

            try
            {
                FormulaVariable var = loop.getVariable().getFormulaVariable();
                NumberValue firstNumberValue = (NumberValue)this.valueOf((ValueNode)loop.getStart());
                NumberValue lastNumberValue = (NumberValue)this.valueOf((ValueNode)loop.getEnd());
                if (firstNumberValue != null && lastNumberValue != null)
                {
                    double first = firstNumberValue.getScaledDouble();
                    double last = lastNumberValue.getScaledDouble();
                    // Without a step the increment is the scaled form of NumberValue.one.
                    double step = NumberValue.one.getScaledDouble();
                    if (loop.hasStep())
                    {
                        NumberValue stepNumberValue = (NumberValue)this.valueOf((ValueNode)loop.getStep());
                        if (stepNumberValue == null)
                            return this.makeValueNode(node, (FormulaValue)null);

                        step = stepNumberValue.getScaledDouble();
                    }

                    double current = first;

                    // The variable is set before the bound test, so it ends one step past the
                    // last: for 1 to 3 the body runs with 1, 2 and 3 and the variable is left at
                    // 4. A positive step stops once current exceeds last; any other step stops
                    // once current is below last, so a zero step with first not below last repeats
                    // until countIteration throws TooManyIterations.
                    while (true)
                    {
                        NumberValue loopValue = NumberValue.fromScaledDouble(current);
                        this.environment.getFormulaState().setVariableValue(var, loopValue);
                        if (variableLogger.isDebugEnabled() && var.getScope() != FormulaVariable.Scope.LOCAL)
                            variableLogger.debug("Set " + var.getScope() + " variable '" + var.getName() + "' to: " + loopValue);

                        if (step > 0.0D ? current > last : current < last)
                            break;

                        this.countIteration(node);

                        try
                        {
                            ExpressionNode loopNode = this.checkNode(node.getStatement());
                            if (loopNode == null)
                                return null;

                            ValueNode.recycle((ValueNode)loopNode);
                        }
                        catch (ExitForSignal signal)
                        {
                            break;
                        }

                        // NumericUtil.roundOff is applied to each running sum before the next
                        // bound test.
                        current = NumericUtil.roundOff(current + step);
                    }

                    return this.makeValueNode(node, BooleanValue.TRUE);
                }

                return this.makeValueNode(node, (FormulaValue)null);
            }
            finally
            {
                // The start, end and step value nodes produced by checking the condition are
                // recycled on every exit path.
                ValueNode.recycle((ValueNode)loop.getStart());
                ValueNode.recycle((ValueNode)loop.getEnd());
                if (loop.hasStep())
                    ValueNode.recycle((ValueNode)loop.getStep());

            }
        }
        else
        {
            ForConditionNode loop = (ForConditionNode)this.checkNode(node.getCondition());
            ExpressionNode loopNode = this.checkNode(node.getStatement());
            return loop != null && loopNode != null ? (loop == node.getCondition() && loopNode == node.getStatement() ? node : ConditionalNode.rebuild(node, loop, loopNode)) : null;
        }
    }

    /**
     * Checks the loop variable, start, end and step in that order, releasing start when checking
     * end throws and both when checking step throws. A missing step is allowed; any other null
     * check result makes the node null.
     */
    ExpressionNode checkForCondition(ForConditionNode node) throws FormulaException
    {
        VariableNode variable = (VariableNode)this.checkNode((ExpressionNode)node.getVariable());
        ExpressionNode startNode = this.checkNode(node.getStart());
        ExpressionNode endNode = this.checkNodeWithLeft(node.getEnd(), startNode);
        ExpressionNode stepNode = this.simplifyAndRelease(node.getStep(), startNode, endNode);
        return variable != null && startNode != null && endNode != null && (!node.hasStep() || stepNode != null) ? (variable == node.getVariable() && startNode == node.getStart() && endNode == node.getEnd() && stepNode == node.getStep() ? node : new ForConditionNode(node, variable, startNode, endNode, stepNode)) : null;
    }

    /**
     * In valueMode this leaf throws the shared signal caught by checkLoop and checkLoopBody;
     * outside valueMode it stays in the tree.
     */
    ExpressionNode checkLeafNode(LeafNode node) throws FormulaException
    {
        if (this.valueMode)
            throw exitWhileSignal;
        else
            return node;
    }

    /**
     * In valueMode throws the signal caught by the counting loop in checkCaseNode; outside
     * valueMode it stays in the tree.
     */
    ExpressionNode checkLeafValue(LeafNode node) throws FormulaException
    {
        if (this.valueMode)
            throw exitForSignal;
        else
            return node;
    }

    /**
     * In valueMode throws the signal that simplifyWithContext turns into reading the custom
     * function's return value; outside valueMode it stays in the tree.
     */
    ExpressionNode checkLeafReference(LeafNode node) throws FormulaException
    {
        if (this.valueMode)
            throw exitFunctionSignal;
        else
            return node;
    }

    /**
     * In valueMode replaces the iteration limit for the rest of the current run with the node's
     * value; the next run resets it to 100000.
     */
    ExpressionNode checkOptionLoop(OptionLoopNode node) throws FormulaException
    {
        if (this.valueMode)
        {
            this.maxIterations = node.getMaxIterations();
            return this.makeValueNode(node, BooleanValue.TRUE);
        }
        else
        {
            return node;
        }
    }

    /**
     * Pre-increments the shared counter, so with the default limit of 100000 the 100001st pass of
     * the run throws; nested loops add up, so 400 outer passes of 300 inner passes exceed it.
     */
    private void countIteration(ConditionalNode currentNode) throws FormulaException
    {
        if (++this.iterationCounter > this.maxIterations)
            throw this.newError("TooManyIterations", currentNode);
    }

    /**
     * Only reached outside valueMode. Header, argument list and body are checked; the argument
     * list may check to null only when it was absent or empty. A null body fails the definition,
     * and a changed argument list or body yields a new node.
     */
    ExpressionNode checkCustomFunctionDefinition(CustomFunctionDefinitionNode node) throws FormulaException
    {
        Assertions.check(!this.valueMode);
        ExpressionNode newHeader = this.checkNode(node.getHeader());
        ExpressionNode newArgumentList = this.checkNode(node.getArgumentList());
        if (newArgumentList == null)
            Assertions.check(node.getArgumentList() == null || node.getArgumentList().size() == 0);

        ExpressionNode newBody = this.checkNode(node.getBody());
        if (newBody == null)
            return null;
        else
            return newArgumentList == node.getArgumentList() && newBody == node.getBody() ? node : new CustomFunctionDefinitionNode(node, node.name, newHeader, newArgumentList, newBody);
    }

    /**
     * Evaluates a function call at simplification time when possible. Outside valueMode, functions
     * that forbid compile-time evaluation are kept, as is any call with an argument that is
     * neither a value nor a field reference. Null arguments are resolved through valueOf; a
     * function that does not allow nulls gets a null result without being called. The returned
     * value must match the node's type exactly.
     */
    ExpressionNode buildFunctionCall(FunctionNode node, ExpressionNode[] args) throws FormulaException
    {
        FormulaFunction function = (FormulaFunction)node.function;
        String functionNoun = "Function";
        if (FormulaFunctionDefinitionBase.isCustomFunction(function))
            functionNoun = "Custom function";

        if (!this.valueMode && !FormulaFunctionBase.allowCompileTimeEvaluation(function))
        {
            return this.keepFunctionCall(node, args);
        }
        else
        {
            int argCount = args.length;

            try
            {
                try
                {
                    int i;
                    for (i = 0; i < argCount; ++i)
                    {
                        ExpressionNode arg = args[i];
                        if (arg.type != ExpressionNodeType.Value && arg.type != ExpressionNodeType.FieldReference)
                            return this.keepFunctionCall(node, args);
                    }

                    if (functionLogger.isDebugEnabled())
                    {
                        StringBuffer argBuf = new StringBuffer();

                        for (i = 0; i < argCount; ++i)
                        {
                            ExpressionNode arg = args[i];
                            if (i == 0)
                                argBuf.append(" with ");
                            else
                                argBuf.append(", ");

                            if (arg.type == ExpressionNodeType.FieldReference)
                                argBuf.append(((FieldNode)arg).getField().getFormulaForm());
                            else
                                argBuf.append(arg.getFormulaValue());
                        }

                        functionLogger.debug("Calling " + StringUtil.toLowerCaseEng(functionNoun) + " '" + function.getIdentifier() + "'" + argBuf + "...");
                    }

                    // References are collected in a pooled array that is released once the call
                    // has finished or failed.
                    FormulaValueReference[] references = FormulaArrayPool.getFormulaValueReferenceArray(argCount, this.environment);

                    try
                    {
                        boolean nullValueFound = false;

                        for (i = 0; i < argCount; ++i)
                        {
                            ExpressionNode arg = args[i];
                            // A value node with a null value may still resolve, through the null
                            // treatment or a variable's zero value, to a real value; it is then
                            // replaced in args by a new value node carrying that value, and the
                            // old node is recycled.
                            if (arg.type == ExpressionNodeType.Value && ((ValueNode)arg).getFormulaValue() == null)
                            {
                                FormulaValue argValue = this.valueOf((ValueNode)arg);
                                if (argValue == null)
                                {
                                    nullValueFound = true;
                                }
                                else
                                {
                                    ValueNode.recycle((ValueNode)arg);
                                    arg = this.makeValueNode(arg, argValue);
                                    args[i] = arg;
                                }
                            }

                            references[i] = arg;
                        }

                        try
                        {
                            FormulaValue value;
                            if (nullValueFound && !FormulaFunctionBase.allowNullArguments(function))
                            {
                                value = null;
                            }
                            else
                            {
                                value = FormulaFunctionBase.evaluate(function, references, this.environment);
                            }

                            if (functionLogger.isInfoEnabled())
                                functionLogger.info(functionNoun + " '" + function.getIdentifier() + "' returned: " + value);

                            // A value of another type is rejected instead of coerced, so a
                            // mismatch becomes WrongReturnValueType.
                            if (value != null && value.getFormulaValueType() != node.valueType)
                                throw this.newError("WrongReturnValueType", node);

                            ValueNode valueNode = this.makeValueNode(node, value);
                            valueNode.setFormulaFunction(function);
                            // The field and variable flags follow the function's isFieldValue and
                            // isVariableValue, which steer how valueOf treats a later null from
                            // this node; the recorded function lets describeNullValue name it.
                            valueNode.setHasOperandField(FormulaFunctionBase.isFieldValue(function));
                            valueNode.setHasFormulaVariable(FormulaFunctionBase.isVariableValue(function));
                            return valueNode;
                        }
                        catch (FormulaFunctionArgumentException e)
                        {
                            // An argument error is positioned at the offending argument node,
                            // using the index the exception carries.
                            throw this.newErrorFromException(e, args[e.argumentIndex]);
                        }
                        catch (FormulaFunctionCallException e)
                        {
                            throw this.newErrorFromException(e, node);
                        }
                    }
                    finally
                    {
                        FormulaArrayPool.releaseFormulaValueReferenceArray(references, this.environment);
                    }
                }
                catch (FormulaException e)
                {
                    // Outside valueMode, with divisionByZeroIsError cleared, a failure is logged
                    // and the call kept for evaluation time; otherwise it is logged as a warning
                    // and rethrown.
                    if (!this.valueMode && !this.divisionByZeroIsError)
                    {
                        if (functionLogger.isDebugEnabled())
                        {
                            functionLogger.debug(functionNoun + " '" + function.getIdentifier() + "' did not return: " + e);
                            functionLogger.debug("    Ignoring error until evaluation time.");
                        }

                        return this.keepFunctionCall(node, args);
                    }
                    else
                    {
                        if (functionLogger.isEnabledFor(Level.WARN))
                            functionLogger.warn(functionNoun + " '" + function.getIdentifier() + "' did not return: " + e);

                        throw e;
                    }
                }
            }
            finally
            {
                // All value arguments are recycled at the end, replacement nodes included, because
                // args was updated in place.
                for (int i = 0; i < argCount; ++i)
                {
                    ExpressionNode arg = args[i];
                    if (arg instanceof ValueNode)
                        ValueNode.recycle((ValueNode)arg);
                }

            }
        }
    }

    /**
     * Keeps the call as it is when its arguments are the same objects, otherwise builds a new
     * FunctionNode over the new ones.
     */
    private ExpressionNode keepFunctionCall(FunctionNode node, ExpressionNode[] childNodes) throws FormulaException
    {
        return (ExpressionNode)(this.sameChildrenArray(node, childNodes) ? node : new FunctionNode(node, childNodes));
    }

    /**
     * In valueMode nodes come from ValueNode.obtain and are given back with ValueNode.recycle by
     * whoever consumes them; outside valueMode a plain node is made, since it becomes part of the
     * returned tree.
     */
    private ValueNode makeValueNode(ExpressionNode referenceNode, FormulaValue formulaValue)
    {
        return this.valueMode ? ValueNode.obtain(referenceNode, formulaValue, this.environment) : new ValueNode(referenceNode, formulaValue);
    }

    /**
     * Reads a node's value for folding. A stored value wins; a null from a field goes through
     * applyNullTreatment; a null tagged as a variable becomes the zero value of the node's type,
     * so an unset numeric variable reads as 0; any other null stays null.
     */
    private FormulaValue valueOf(ValueNode node)
    {
        FormulaValue value = node.getFormulaValue();
        if (value != null)
            return value;
        else if (node.hasOperandField())
            return this.applyNullTreatment(node);
        else
            return node.hasFormulaVariable() ? FormulaValue.makeZeroValue(node.valueType) : null;
    }

    /**
     * Like valueOf but without the variable zero substitution, so an assignment can store null.
     */
    private FormulaValue valueForNullCheck(ValueNode node)
    {
        FormulaValue value = node.getFormulaValue();
        if (value != null)
            return value;
        else
            return node.hasOperandField() ? this.applyNullTreatment(node) : null;
    }

    /**
     * Applies the formula's null treatment to a null field value. Treatment 0 interrupts the run
     * with nullValueSignal, unless the field is Verifiable and valid, in which case null is
     * returned. Treatment 1 substitutes the zero value of the node's type. Any other treatment
     * keeps null.
     */
    private FormulaValue applyNullTreatment(ValueNode currentValueNode)
    {
        switch (this.environment.getFormulaInfo().getNullTreatment().intValue())
        {
            case 0:
                if (fieldLogger.isEnabledFor(Level.WARN))
                    fieldLogger.warn(this.describeNullValue(currentValueNode) + " Interrupting formula evaluation.");

                if (currentValueNode.getOperandField() instanceof Verifiable && ((Verifiable)currentValueNode.getOperandField()).isValid())
                    return null;
                else
                    throw nullValueSignal;
            case 1:
                if (fieldLogger.isDebugEnabled())
                    fieldLogger.debug(this.describeNullValue(currentValueNode) + " Substituting 'zero' value.");

                return FormulaValue.makeZeroValue(currentValueNode.valueType);
            default:
                return null;
        }
    }

    /**
     * Builds the log text for a null: the field's formula form when a field is recorded, else the
     * function's identifier, else a generic message.
     */
    private String describeNullValue(ValueNode currentValueNode)
    {
        OperandField currentField = currentValueNode.getOperandField();
        if (currentField != null)
        {
            return "Field " + currentField.getFormulaForm() + " is null.";
        }
        else
        {
            FormulaFunction currentFunction = currentValueNode.getFormulaFunction();
            if (currentFunction != null)
            {
                return "Function '" + currentFunction.getIdentifier() + "' returned null.";
            }
            else
            {
                return "An unknown field is null.";
            }
        }
    }

    /**
     * An unchecked exception so it can pass through methods declaring only FormulaException; only
     * the shared nullValueSignal instance is thrown.
     */
    private static class NullValueSignal extends RuntimeException
    {
    }

    /**
     * Unchecked for the same reason; only the shared exitFunctionSignal instance is thrown.
     */
    private static class ExitFunctionSignal extends RuntimeException
    {
    }

    /**
     * Unchecked for the same reason; only the shared exitForSignal instance is thrown.
     */
    private static class ExitForSignal extends RuntimeException
    {
    }

    /**
     * Unchecked for the same reason; only the shared exitWhileSignal instance is thrown.
     */
    private static class ExitWhileSignal extends RuntimeException
    {
    }
}
