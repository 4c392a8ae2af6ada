/*
 * Reduces a formula expression tree in one of two modes fixed at construction. In simplifying
 * mode, constant sub-expressions are computed and the tree is rebuilt only where a child object
 * changed. In evaluating mode, every node must become a value node, and assignments, loops and
 * exits really run against saved formula state. The base translator calls the overridden translate
 * and build hooks here, which mostly receive operands that are already translated. Value nodes
 * used as operands are released once consumed; an operand that is handed back into a result is
 * first moved out of the local that the finally block releases. Nulls go through the formula's
 * null treatment, and a shared signal can abort the whole run; other shared signals unwind the
 * exit statements, and one iteration counter is shared by every loop in a run.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;

import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class FormulaSimplifier extends ExpressionTranslator
{

    /**
     * Three separate log categories let field reads, variable writes and function calls be traced
     * independently; every message below is guarded by a level check, so its string is only built
     * when that level is enabled.
     */
    private static final Logger fieldsLogger = Logger
            .getLogger("com.jalrolor.reports.formulas.Simplifier.Fields");

    private static final Logger variablesLogger = Logger
            .getLogger("com.jalrolor.reports.formulas.Simplifier.Variables");

    private static final Logger functionsLogger = Logger
            .getLogger("com.jalrolor.reports.formulas.Simplifier.Functions");

    /**
     * Fixed for the life of the instance: true means only simplifyToValue may be called and every
     * node must reduce to a value; false means only simplify may be called and unknown parts stay
     * as expression nodes.
     */
    private final boolean evaluating;

    /**
     * Set on each simplify call and read by translateField: when true, a formula definition field
     * with no current value is replaced by its own compiled expression.
     */
    private boolean evaluateDefinitions;

    /**
     * While true, division by zero and out-of-range subscripts raise formula errors even in
     * simplifying mode, and a failing function call is rethrown instead of being kept in the tree
     * for evaluation time.
     */
    private boolean reportErrors = true;

    /**
     * Loop passes counted by countIteration during one top-level call. It is reset only in
     * simplifyNode, not per loop, so two loops of 60000 passes each fail on the 100001st pass
     * overall under the default limit.
     */
    private int iterationCount;

    /**
     * Limit compared with iterationCount; simplifyNode resets it to 100000 and buildOptionLoop
     * replaces it when an option node is evaluated, for the rest of that run only.
     */
    private int maxIterations;

    /**
     * Constructs a new formula simplifier.
     * 
     * @param environment The formula environment for the formula being simplified.
     * @param evaluating If true, this simplifier evaluates formulas to values instead of
     *            simplifying them.
     */
    public FormulaSimplifier(FormulaEnvironment environment, boolean evaluating)
    {
        // The environment is kept by the base class and supplies the formula context, state,
        // client, service and array pool used by every method below.
        super(environment);
        this.evaluating = evaluating;
    }

    /**
     * Simplifies an formula expression.
     * 
     * @param node The root node of the formula expression to simplify.
     * @return The root node of the simplified expression, or null if one or more input
     *         values are unknown at this time.
     * @throws FormulaException Thrown if the simplification failed.
     */
    public ExpressionNode simplify(ExpressionNode node) throws FormulaException
    {
        // Formula definition fields without a current value stay as field nodes in this form.
        return this.simplify(node, false);
    }

    /**
     * Simplifies an formula expression and possibly evaluates formula field references to
     * <code>FormulaDefinition</code> objects.
     * 
     * @param node The root node of the formula expression to simplify.
     * @param evaluateDefinitions Whether or not to evaluate formula field references to
     *            <code>FormulaDefinition</code> objects.
     * @return The root node of the simplified expression, or null if one or more input
     *         values are unknown at this time.
     * @throws FormulaException Thrown if the simplification failed.
     */
    public ExpressionNode simplify(ExpressionNode node, boolean evaluateDefinitions)
        throws FormulaException
    {

        // This method is not available to formula evaluators.
        //
        if (this.evaluating)
        {
            // The two entry points have different contracts for the returned tree, so each mode
            // refuses the other's entry point.
            throw new IllegalStateException("This 'Simplifier' instance does not support 'simplify'.");
        }

        // Simplify the given node.
        //
        this.evaluateDefinitions = evaluateDefinitions;
        // No local variables or parameter references are passed because simplifyNode only saves
        // state in evaluating mode.
        return simplifyNode(node, null, null);
    }

    /**
     * Simplifies an formula expression to a value.
     * 
     * @param node The root node of the formula expression to simplify.
     * @return The simplified value, or null if the simplified value is 'null' or cannot
     *         be determined at this time.
     * @throws FormulaException Thrown if the simplification failed.
     */
    public FormulaValue simplifyToValue(ExpressionNode node) throws FormulaException
    {
        // Delegates with no local variable values and no formal parameter references.
        return simplifyToValue(node, null, null);
    }

    /**
     * Simplifies an formula expression to a value.
     * 
     * @param node The root node of the formula expression to simplify.
     * @param variables The values of any local variables.
     * @param references The evaluation references for any formal parameters.
     * @return The simplified value, or null if the simplified value is 'null' or cannot
     *         be determined at this time.
     * @throws FormulaException Thrown if the simplification failed.
     */
    public FormulaValue simplifyToValue(ExpressionNode node, FormulaVariable variables[],
        FormulaValueReference references[]) throws FormulaException
    {

        // This method is not available to formula evaluators.
        //
        if (!this.evaluating)
        {
            // Simplifiers return trees, not values, so this entry point is refused for them.
            throw new IllegalStateException(
                "This 'Simplifier' instance does not support 'simplifyToValue'.");
        }

        // Simplify the given node.
        //
        ExpressionNode simpleNode = simplifyNode(node, variables, references);

        // Return the value of the simplified node.
        //
        if (simpleNode == null)
        {
            // A null tree means some input could not be decided yet; the caller gets null.
            return null;
        }
        // translateNode already restricts node types while evaluating, but only a value node can
        // yield a value; any other type raises the assertion and, if execution continues, null is
        // returned.
        if (simpleNode.type != ExpressionNodeType.Value)
        {
            CrystalAssert.assertTrue(false, "Simplification failed to produce a value node.");
            return null;
        }
        try
        {
            // getValueOrNull applies the null treatment to a node with no stored value: it may
            // substitute a zero value, return null, or throw the abort signal caught below.
            return this.getValueOrNull((ValueNode) simpleNode);
        }
        catch (NullAbortSignal exception)
        {
            // With the abort treatment a null input makes the whole result null, not an error.
            return null;
        }
        finally
        {
            // The root value node is released on every path, so the caller only receives the
            // FormulaValue it holds.
            ValueNode.release((ValueNode) simpleNode);
        }
    }

    private ExpressionNode simplifyNode(ExpressionNode node, FormulaVariable variables[],
        FormulaValueReference references[]) throws FormulaException
    {

        // Reset the iteration count and limit.
        //
        this.iterationCount = 0;
        // Both counters reset on every top-level call, so a limit raised by an option node in one
        // run does not carry over to the next.
        this.maxIterations = 100000;

        // Prepare a fresh execution environment, as needed.
        //
        if (this.evaluating)
        {
            // Evaluation runs against the given local variable values and parameter references;
            // the matching resetState in the finally block undoes this even when translation
            // throws.
            this.environment.getFormulaInfo().saveState(variables, references);
        }

        // Simplify the given node.
        //
        try
        {
            // The exit signals are caught here only when no enclosing loop or function body
            // consumed them first.
            return this.translate(node);
        }
        catch (ExitWhileSignal exception)
        {
            // An exit-while that reaches the root had no while loop around it, so it becomes a
            // formula error located at the root.
            throw newFormulaError("MishandledExitWhile", node);
        }
        catch (ExitForSignal exception)
        {
            // Likewise, an exit-for with no for loop around it becomes a formula error.
            throw newFormulaError("MishandledExitFor", node);
        }
        catch (ExitFunctionSignal exception)
        {

            // Basic Syntax formulas can return a value simply by assigning a value to the
            // function name. Recursively simplify that value.
            //
            CrystalAssert.assertTrue(this.environment.getFormula().getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax
                && this.environment.getFormula().isCustomFunction());
            // For an exit-function, the root is expected to be a parent node whose last child is
            // the return-value variable node; translating that child reads the value assigned
            // before the exit.
            ParentNode none = (ParentNode) node;
            ExpressionNode parent = none.get(none.size() - 1);
            CrystalAssert.assertTrue(((VariableNode) parent).isReturnValue());
            return this.translateNode(parent);
        }
        catch (NullAbortSignal exception)
        {
            // The abort null treatment makes the formula's value null: the root is replaced by a
            // value node holding null instead of failing.
            return this.wrapValue(node, null);
        }
        finally
        {

            // Forget about any old execution environment that may have been prepared.
            //
            if (this.evaluating)
            {
                // Runs on every exit path, including errors and signals, so the next call starts
                // from a clean state.
                this.environment.getFormulaInfo().resetState();
            }
        }
    }

    @Override
    ExpressionNode translateNode(ExpressionNode node) throws FormulaException
    {
        // In evaluating mode every non-null translation result must have one of the node type
        // values listed in the switch; any other type means the node could not be reduced to
        // something evaluable, and SimplificationFailed is raised naming the result and located at
        // the input node.
        ExpressionNode result = super.translateNode(node);
        if (this.evaluating && result != null)
        {
            // verify that this result is a valid ExpressionNodeType for evaluation

            switch (result.type.value())
            {
                case 1:
                case 130:
                case 137:
                case 138:
                case 139:
                case 145:
                    break;
                default:
                    throw newFormulaErrorWithArgs("SimplificationFailed",
                        new String[]{result.toString()}, node);

            }
        }
        return result;
    }

    @Override
    ExpressionNode translateRightOperand(ExpressionNode node, ExpressionNode op1)
        throws FormulaException
    {
        // op1 is passed so that, if translating the right operand throws, the already translated
        // left operand is released instead of leaking.
        return this.keepNodes(node, op1, null);
    }

    /**
     * Translates node and releases op1 and op2 only if that translation throws. On success both
     * locals are set to null before the finally block runs, so the caller keeps ownership of the
     * operands. buildForCondition uses this to protect the translated start and end while the step
     * is translated.
     */
    ExpressionNode keepNodes(ExpressionNode node, ExpressionNode op1, ExpressionNode op2)
        throws FormulaException
    {
        try
        {
            ExpressionNode result = this.translateNode(node);
            // Clearing the locals is what turns the finally block into a failure-only release.
            op1 = null;
            op2 = null;
            return result;
        }
        finally
        {
            // The operands are only released when the simplification failed.
            //
            if (op1 instanceof ValueNode)
            {
                ValueNode.release((ValueNode) op1);
            }
            if (op2 instanceof ValueNode)
            {
                ValueNode.release((ValueNode) op2);
            }
        }
    }

    @Override
    ExpressionNode translateRightOperandList(ExpressionNode node, ExpressionNodeList list)
        throws FormulaException
    {
        // Same pattern as keepNodes for a list of operands: clearing list on success means only a
        // failed translation releases the value nodes already in it.
        try
        {
            ExpressionNode result = this.translateNode(node);
            // Once cleared, the finally block skips the release loop.
            list = null;
            return result;
        }
        finally
        {
            if (list != null)
            {
                int listSize = list.size();
                for (int index = 0; index < listSize; index++)
                {
                    ExpressionNode listNode = list.get(index);
                    if (listNode instanceof ValueNode)
                    {
                        ValueNode.release((ValueNode) listNode);
                    }
                }
            }
        }
    }

    @Override
    ExpressionNode translateRightOperandArray(ExpressionNode node, ExpressionNode array[])
        throws FormulaException
    {
        // Same pattern again for an array of operands: the value nodes in array are released only
        // when translating node throws.
        try
        {
            ExpressionNode result = this.translateNode(node);
            array = null;
            return result;
        }
        finally
        {
            if (array != null)
            {
                int arraySize = array.length;
                for (int index = 0; index < arraySize; index++)
                {
                    ExpressionNode arrayNode = array[index];
                    if (arrayNode instanceof ValueNode)
                    {
                        ValueNode.release((ValueNode) arrayNode);
                    }
                }
            }
        }
    }

    @Override
    ExpressionNode translateValue(ValueNode node) throws FormulaException
    {
        // Value nodes are already reduced and are returned as they are, in both modes.
        return node;
    }

    @Override
    ExpressionNode translateField(FieldNode node) throws FormulaException
    {

        // Get the field's current value from the formula's context, and return a new
        // value node from which it can be poked into the formula calculation.
        //
        OperandField field = node.getField();
        try
        {
            // The context reports the field's current value; null means it has none yet, a case
            // handled after the try block.
            FormulaValue value = this.environment.getFormulaContext().getCurValue(field);
            if (fieldsLogger.isDebugEnabled())
            {
                fieldsLogger.debug("The current value of field " + field.getFormulaForm()
                    + " is: " + value);
            }

            // If the value wasn't null, return the corresponding value node.
            //
            if (value != null)
            {
                // A value of another type than the node declares triggers the assertion and is
                // then coerced to the declared type; a null from coerce means no conversion exists
                // and is reported as WrongFieldValueType.
                if (value.getFormulaValueType() != node.valueType)
                {
                    CrystalAssert
                        .assertTrue(false,
                            "Formula context returned the wrong type of value for a field.");
                    value = FormulaValue.coerce(value, node.valueType);
                    if (value == null)
                    {
                        throw newFormulaError("WrongFieldValueType", node);
                    }
                }
                ValueNode valueNode = this.wrapValue(node, value);
                // Tagging the node with its field lets later null checks, rebuildUnary's
                // allowsNull test and the null log messages find the field.
                valueNode.setOperandField(field);
                return valueNode;
            }
        }
        catch (FormulaClientException exception)
        {
            if (fieldsLogger.isEnabledFor(Level.WARN))
            {
                fieldsLogger.warn("Could not get the current value of field "
                    + field.getFormulaForm() + ": " + exception);
            }
            // Client failures are logged and turned into formula errors located at this field
            // node.
            throw wrapFormulaError(exception, node);
        }

        // If the field is a formula definition, return its simplified expression as
        // though it were included directly in the formula text.
        //
        if ((field instanceof FormulaDefinition) && this.evaluateDefinitions)
        {
            // Reached only when the field had no current value: the definition's expression,
            // compiled against the same context, takes the field's place as if it were written
            // inline.
            return ((FormulaDefinition) field).getFormulaInfo().compileExpression(
                this.environment.getFormulaContext(), true);
        }

        // If the field's value was null and it wasn't a formula definition, return a node
        // assuming the field has not yet been defined. This is only done when the
        // formula is to be evaluated, not merely simplified.
        //
        if (this.evaluating)
        {
            // A null-valued node tagged with the field, so later reads of it can apply the null
            // treatment and name the field in log messages.
            ValueNode valueNode = this.wrapValue(node,null);
            valueNode.setOperandField(field);
            return valueNode;
        }

        // Otherwise, keep the field node.
        //
        return node;
    }

    @Override
    ExpressionNode translateFieldReference(FieldNode node) throws FormulaException
    {
        // Field references stay as nodes; buildFunction accepts them as operands and passes them
        // to the function instead of a value.
        return node;
    }

    @Override
    ExpressionNode translateVariable(VariableNode node) throws FormulaException
    {

        // If the formula is being evaluate, return a node with the current value of the
        // formula variable (if it has one).
        //
        if (this.evaluating)
        {

            // Get the formula variable and its current value.
            //
            FormulaVariable variable = node.getVariable();
            // Reads from the formula state prepared by simplifyNode; the value may be null when
            // the variable has not been set.
            FormulaValue value = this.environment.getFormulaState().getVariableValue(
                variable);
            // Local variables are not logged, only variables of wider scope.
            if (variablesLogger.isDebugEnabled()
                && variable.getScope() != FormulaVariable.Scope.local)
            {
                variablesLogger.debug("The value of " + variable.getScope()
                    + " variable '" + variable.getName() + "' is: " + value);
            }

            // Return the value node for the variable's value.
            //
            ValueNode valueNode = this.wrapValue(node, value);
            valueNode.setVariable(variable);
            return valueNode;
        }

        // Otherwise, simply keep the variable node.
        //
        return node;
    }

    @Override
    ExpressionNode translateVariableReference(VariableNode node) throws FormulaException
    {
        // Assignment and redim targets stay VariableNodes, which buildVariableAssignment and
        // buildRedim cast to reach the variable itself.
        return node;
    }

    @Override
    ExpressionNode rebuildUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            // The stored value is read directly rather than through getValueOrNull, so the null
            // treatment neither substitutes zero nor aborts here: a null field truly tests as
            // null.
            FormulaValue value = valueNode.getFormulaValue();
            boolean result = (value == null);

            // A null field whose null value is allowed is not reported as null.
            //
            if (result && valueNode.hasOperand())
            {
                OperandField field = valueNode.getOperandField();
                // A field whose NullVerifier allows null is reported as not null, so the test
                // gives false for it.
                if (field instanceof NullVerifier && ((NullVerifier) field).allowsNull())
                {
                    result = false;
                }
            }

            // The operand node is consumed here; the result is a fresh boolean value node.
            ValueNode.release(valueNode);
            return this.wrapValue(node, BooleanValue.fromBoolean(result));
        }

        // A non-constant operand keeps the operator, rebuilt around the translated operand.
        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildNumberUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                // The possibly null value is converted by coerceToCurrency; the operand node is
                // released in the finally block on every path, including when getValueOrNull
                // throws the abort signal.
                FormulaValue value = this.getValueOrNull(valueNode);
                return this.wrapValue(node, FormulaValue.coerceToCurrency(value));
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildCurrencyUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        // The operand is returned unchanged; no conversion node is kept for this form.
        return operand;
    }

    @Override
    ExpressionNode buildDateUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode);
                // The constant is converted with coerceToDateTime and the operand node is
                // released.
                return this.wrapValue(node, FormulaValue.coerceToDateTime(value));
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildDateOnlyUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                // A null date folds to a null value; otherwise the date becomes the date-time at
                // the end of that day.
                DateValue dateValue = (DateValue) this.getValueOrNull(valueNode);
                if (dateValue == null)
                {
                    return this.wrapValue(node,null);
                }
                return this.wrapValue(node, dateValue.getEndOfDayDateTimeValue());
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildDateScalarUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                DateValue dateValue = (DateValue) this.getValueOrNull(valueNode);
                if (dateValue == null)
                {
                    return this.wrapValue(node, null);
                }
                // A date becomes an inclusive range from the start to the end of that day, so a
                // range test against it matches any moment on that date.
                return this.wrapValue(node, RangeValue.fromStartAndEndValues(
                    dateValue.getStartOfDayDateTimeValue(),
                    dateValue.getEndOfDayDateTimeValue(), true, true));
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildDateArrayUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                ArrayValue arrayValue = (ArrayValue) this.getValueOrNull(valueNode);
                if (arrayValue == null)
                {
                    return this.wrapValue(node, null);
                }

                // Each non-null date element is mapped as in buildDateScalarUnary, and the new
                // array is typed as date-time ranges.
                FormulaValue array[] = arrayValue.getArray();
                FormulaValue newArray[] = ArrayPool.borrowFormulaValues(array.length, this.environment);
                try
                {
                    for (int index = 0; index < array.length; index++)
                    {
                        if (array[index] != null)
                        {
                            DateValue dateValue = (DateValue) array[index];
                            newArray[index] = RangeValue.fromStartAndEndValues(
                                dateValue.getStartOfDayDateTimeValue(),
                                dateValue.getEndOfDayDateTimeValue(), true, true);
                        }
                    }
                    return this.wrapValue(node, ArrayValue.fromArray(newArray,
                        FormulaValueType.dateTimeRange));
                }
                finally
                {
                    // The pooled buffer is handed back after the ArrayValue is built and also when
                    // building fails.
                    ArrayPool.releaseFormulaValues(newArray, this.environment);
                }
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildNonBooleanUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode);
                // The constant is converted with coerceToRange and the operand node is released.
                return this.wrapValue(node, FormulaValue.coerceToRange(value));
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildArrayUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode);
                // The constant is converted with coerceToArray and the operand node is released.
                return this.wrapValue(node, FormulaValue.coerceToArray(value));
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildSignedNumberUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        // Unary minus on a number; the shared helper builds a number result.
        return this.simplifyNegate(node, operand, false);
    }

    @Override
    ExpressionNode buildSignedCurrencyUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        // Unary minus on currency; the shared helper builds a currency result.
        return this.simplifyNegate(node, operand, true);
    }

    private ExpressionNode simplifyNegate(UnaryOperatorNode node, ExpressionNode operand,
        boolean currency) throws FormulaException
    {

        // If the operand was a value, and it isn't null, calculate the negative of its
        // value and return a new node with the corresponding value.
        //
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                NumericValue value = (NumericValue) this.getValueOrNull(valueNode);
                if (value == null)
                {
                    return this.wrapValue(node, null);
                }
                // Negation acts on the scaled double, whose scale of 100 follows from
                // buildIntegerBinary dividing products by 100: 2.5 held as 250 becomes -250, read
                // back as -2.5.
                double numberValue = -value.getScaledDouble();
                // The currency flag alone picks the result type; the operand's own type is not
                // consulted.
                return this.wrapValue(
                    node,
                    (currency ? CurrencyValue.fromScaledDouble(numberValue)
                        : NumberValue.fromScaledDouble(numberValue)));
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        // Otherwise, just keep the node as is.
        //
        return withOperand(node, operand);
    }

    @Override
    ExpressionNode buildNumberNegation(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        // Returned unchanged; no negation node is kept for this form.
        return operand;
    }

    @Override
    ExpressionNode buildCurrencyNegation(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        // Returned unchanged, as for the number form.
        return operand;
    }

    @Override
    ExpressionNode buildNumericAnyUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {

        // If the operand was a value, and it isn't null, create a new value with the
        // normalization of its value.
        //
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode);
                // normalizeNumeric returns the very same object when nothing needed normalizing,
                // which the identity test below relies on.
                FormulaValue normalizedValue = this.normalizeNumeric(value);
                if (normalizedValue == value)
                {
                    // The original node is returned and removed from valueNode so the finally
                    // block does not release it.
                    ValueNode nvalueNode = valueNode;
                    valueNode = null;
                    return nvalueNode;
                }
                return this.wrapValue(node, normalizedValue);
            }
            finally
            {
                ValueNode.release(valueNode);
            }
        }

        // Otherwise, just keep the node as is.
        //
        return withOperand(node, operand);
    }

    /**
     * Returns the same reference when no part changed and a new value otherwise, so callers detect
     * a change by identity. Arrays and ranges are normalized element by element through recursion;
     * scalars use getNormalizedNumericValue.
     */
    private FormulaValue normalizeNumeric(FormulaValue value)
    {

        // If the value is null, simply return it.
        //
        if (value == null)
        {
            return null;
        }

        // If it's an array, normalize it's elements.
        //
        CrystalAssert.assertTrue(value.getFormulaValueType().isNumeric());
        if (value.getFormulaValueType().isArray())
        {
            ArrayValue array = (ArrayValue) value;
            boolean changed = false;

            int length = array.getLength();
            // A pooled buffer receives each normalized element; a new ArrayValue with the same
            // element type is built only when some element changed by identity, otherwise the
            // original array is returned.
            FormulaValue newArray[] = ArrayPool.borrowFormulaValues(length, this.environment);
            try
            {
                for (int index = 0; index < length; index++)
                {
                    FormulaValue arrayValue = array.get(index);
                    newArray[index] = this.normalizeNumeric(arrayValue);
                    if (newArray[index] != arrayValue)
                    {
                        changed = true;
                    }
                }
                if (!changed)
                {
                    return array;
                }
                return ArrayValue.fromArray(newArray, array.getElementFormulaValueType());
            }
            finally
            {
                ArrayPool.releaseFormulaValues(newArray, this.environment);
            }
        }

        // If it's a range, normalize it's elements.
        //
        if (value.getFormulaValueType().isRange())
        {
            RangeValue range = (RangeValue) value;
            // Open range ends are null and normalize to null, so an absent end still compares
            // equal by reference.
            FormulaValue startValue = this.normalizeNumeric((NumericValue)range.getStartValue());
            FormulaValue endValue = this.normalizeNumeric((NumericValue)range.getEndValue());
            if (startValue == range.getStartValue() && endValue == range.getEndValue())
            {
                return range;
            }
            return RangeValue.fromStartAndEndValues(startValue, endValue, range
                .getIncludeStart(), range.getIncludeEnd());
        }

        // Otherwise, it must be a scalar.
        //
        return ((NumericValue)value).getNormalizedNumericValue();
    }

    @Override
    ExpressionNode buildBooleanNot(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {
        if (operand.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                // A null boolean folds to a null value; otherwise the negation of the known
                // boolean is wrapped.
                BooleanValue value = (BooleanValue) this.getValueOrNull(valueNode);
                if (value == null)
                {
                    return this.wrapValue(node, null);
                }
                return this.wrapValue(node, BooleanValue.fromBoolean(!value
                    .getBoolean()));
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }
        return withOperand(node, operand);
    }

    /**
     * Folds addition. A constant operand moves from opN into valueNodeN, which the finally block
     * releases; any constant that is returned or kept in the rebuilt node is moved back to opN
     * first. 0 + x yields x unchanged, and 2 + 3 adds scaled doubles 200 + 300 = 500, read as 5.
     */
    @Override
    ExpressionNode buildNumericArithmetic(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean currency) throws FormulaException
    {

        // If either operand is zero, return the other operand as is.
        //
        ValueNode valueNode1 = null;
        if (op1.type == ExpressionNodeType.Value)
        {
            valueNode1 = (ValueNode) op1;
            op1 = null;
        }

        ValueNode valueNode2 = null;
        if (op2.type == ExpressionNodeType.Value)
        {
            valueNode2 = (ValueNode) op2;
            op2 = null;
        }

        try
        {
            NumericValue value1 = null;
            if (valueNode1 != null)
            {
                value1 = (NumericValue) this.getValueOrNull(valueNode1);
                // A null constant makes the sum null; op1 is checked before op2 is even read.
                if (value1 == null)
                {
                    return this.wrapValue(node, null);
                }
                // Adding zero returns the other operand as it stands, whether it is constant or
                // not.
                if (value1.getScaledDouble() == 0.0)
                {
                    if (valueNode2 != null)
                    {
                        op2 = valueNode2;
                        valueNode2 = null;
                    }
                    return op2;
                }
            }

            if (valueNode2 != null)
            {
                NumericValue value2 = (NumericValue) this.getValueOrNull(valueNode2);
                if (value2 == null)
                {
                    return this.wrapValue(node, null);
                }
                if (value2.getScaledDouble() == 0.0)
                {
                    if (valueNode1 != null)
                    {
                        op1 = valueNode1;
                        valueNode1 = null;
                    }
                    return op1;
                }
                if (value1 != null)
                {
                    // Both constant: scaled doubles add directly, and currency decides the result
                    // type.
                    double result = value1.getScaledDouble()
                        + value2.getScaledDouble();
                    return this.wrapValue(node,
                        (currency ? CurrencyValue.fromScaledDouble(result)
                    : NumberValue.fromScaledDouble(result)));
                }
            }
            // If neither operand was constant, return the original operation.
            //
            if (valueNode1 != null)
            {
                // One side constant and non-zero, the other not: both go back into a rebuilt
                // addition node.
                op1 = valueNode1;
                valueNode1 = null;
            }
            if (valueNode2 != null)
            {
                op2 = valueNode2;
                valueNode2 = null;
            }
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
        }

        // Reached only when no folding took place.
        return this.withOperands(node, op1, op2);
    }

    @Override
    ExpressionNode buildDateArithmetic(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean swap) throws FormulaException
    {

        // If either operand was not a value, just return the node as is.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            // swap decides the order the operands go back into the rebuilt node: as given when
            // true, reversed when false.
            return swap ? this.withOperands(node, op1, op2) : this.withOperands(
                node, op2, op1);
        }

        // Otherwise, calculate the new value.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            // op1 is read as the date and op2 as the number, whatever order the original
            // expression had.
            DateValue date = (DateValue) this.getValueOrNull(valueNode1);
            NumberValue number = (NumberValue) this.getValueOrNull(valueNode2);
            if ((date == null) || (number == null))
            {
                return this.wrapValue(node, null);
            }
            // The number is passed as an int from getInt, so only a whole amount is added.
            return this.wrapValue(node, date.addNumberToDate(number.getInt()));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    @Override
    ExpressionNode buildDateAndTimeArithmetic(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean swap) throws FormulaException
    {

        // If either operand was not a value, just return the node as is.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            // Same rebuild order rule as buildDateArithmetic.
            return swap ? this.withOperands(node, op1, op2) : this.withOperands(
                node, op2, op1);
        }

        // Otherwise, calculate the new value.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            DateValue date = (DateValue) this.getValueOrNull(valueNode1);
            TimeValue time = (TimeValue) this.getValueOrNull(valueNode2);
            if ((date == null) || (time == null))
            {
                return this.wrapValue(node, null);
            }
            // Combines the known date and time into a single date-time value.
            return this.wrapValue(node, DateTimeValue
                .fromDateAndTimeValues(date, time));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    @Override
    ExpressionNode buildTimeArithmetic(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean swap) throws FormulaException
    {

        // If either operand was not a value, just return the node as is.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            // Same rebuild order rule as buildDateArithmetic.
            return swap ? this.withOperands(node, op1, op2) : this.withOperands(
                node, op2, op1);
        }

        // Otherwise, calculate the new value.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            TimeValue time = (TimeValue) this.getValueOrNull(valueNode1);
            NumberValue number = (NumberValue) this.getValueOrNull(valueNode2);
            if ((time == null) || (number == null))
            {
                return this.wrapValue(node, null);
            }
            // Unlike the date form, the number is passed as a double, so a fractional amount is
            // kept.
            return this.wrapValue(node,
                time.addNumberToTime(number.getDouble()));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    @Override
    ExpressionNode buildDateTimeArithmetic(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean swap) throws FormulaException
    {

        // If either operand was not a value, just return the node as is.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            // Same rebuild order rule as buildDateArithmetic.
            return swap ? this.withOperands(node, op1, op2) : this.withOperands(
                node, op2, op1);
        }

        // Otherwise, calculate the new value.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            DateTimeValue dateTime = (DateTimeValue) this.getValueOrNull(valueNode1);
            NumberValue number = (NumberValue) this.getValueOrNull(valueNode2);
            if ((dateTime == null) || (number == null))
            {
                return this.wrapValue(node, null);
            }
            // The number is passed as a double to addNumberToDateTime, keeping fractions.
            return this.wrapValue(node,
                dateTime.addNumberToDateTime(number.getDouble()));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    /**
     * Folds string concatenation with the same operand ownership moves as buildNumericArithmetic:
     * an empty constant on either side returns the other operand, two constants join, e.g. "ab"
     * and "cd" give "abcd", and a null constant gives a null result.
     */
    @Override
    ExpressionNode buildStringArithmetic(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If either operand is an empty string, return the other operand as is.
        //
        ValueNode valueNode1 = null;
        if (op1.type == ExpressionNodeType.Value)
        {
            valueNode1 = (ValueNode) op1;
            op1 = null;
        }

        ValueNode valueNode2 = null;
        if (op2.type == ExpressionNodeType.Value)
        {
            valueNode2 = (ValueNode) op2;
            op2 = null;
        }

        try
        {
            StringValue value1 = null;

            if (valueNode1 != null)
            {
                value1 = (StringValue) this.getValueOrNull(valueNode1);
                if (value1 == null)
                {
                    return this.wrapValue(node, null);
                }
                // The empty string plays the role zero plays in addition.
                if (value1.getString().length() == 0)
                {
                    if (valueNode2 != null)
                    {
                        op2 = valueNode2;
                        valueNode2 = null;
                    }
                    return op2;
                }
            }

            if (valueNode2 != null)
            {
                StringValue value2 = (StringValue) this.getValueOrNull(valueNode2);
                if (value2 == null)
                {
                    return this.wrapValue(node, null);
                }
                if (value2.getString().length() == 0)
                {
                    if (valueNode1 != null)
                    {
                        op1 = valueNode1;
                        valueNode1 = null;
                    }
                    return op1;
                }
                if (value1 != null)
                {
                    // Both sides constant and non-empty: a new string value holds the joined text.
                    return this.wrapValue(
                        node,
                        StringValue.fromString(value1.getString()
                            + value2.getString()));
                }
            }
            // If neither operand was constant, return the original operation.
            //
            if (valueNode1 != null)
            {
                op1 = valueNode1;
                valueNode1 = null;
            }
            if (valueNode2 != null)
            {
                op2 = valueNode2;
                valueNode2 = null;
            }
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
        }

        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds array concatenation: two constant arrays become one ArrayValue typed by the first
     * array's element type; constant arrays and array literals in any mix become one array literal
     * node; anything else keeps the operator.
     */
    @Override
    ExpressionNode buildBinaryOperation(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands are value nodes, and neither is null, concatenate the values
        // into a new value.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                ArrayValue array1 = (ArrayValue) this.getValueOrNull(valueNode1);
                ArrayValue array2 = (ArrayValue) this.getValueOrNull(valueNode2);

                // A null array on either side makes the result null.
                if ((array1 == null) || (array2 == null))
                {
                    return this.wrapValue(node, null);
                }
                // The second array's elements follow the first's in order: [1, 2] and [3] give [1,
                // 2, 3].
                List list = array1.getList();
                list.addAll(array2.getList());
                return this.wrapValue(node, ArrayValue.fromList(list, array1
                    .getElementFormulaValueType()));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
                valueNode1 = null;
                valueNode2 = null;
            }
        }

        // If both operands are either array or value nodes, join them in an array node.
        //
        if (((op1.type == ExpressionNodeType.Array) || (op1.type == ExpressionNodeType.Value))
            && ((op2.type == ExpressionNodeType.Array) || (op2.type == ExpressionNodeType.Value)))
        {
            // No value can be computed yet because a literal still holds expressions, so both
            // sides are merged into one array literal node instead of keeping the operator.
            try
            {
                // Promote both operands of the concatenation to array nodes.
                //
                ParentNode parent = new ParentNode(node,ExpressionNodeType.Array);
                parent.addFlattened(ExpressionNodeType.Array, op1);
                parent.addFlattened(ExpressionNodeType.Array, op2);
                return parent;
            }
            finally
            {
                op1 = null;
                op2 = null;
            }
        }

        // Otherwise, keep the concatenation operator as is.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds subtraction. Only a zero on the right is dropped: x - 0 gives x, while 0 - x is kept
     * because its value is not x. Two constants subtract as scaled doubles: 5 - 3 is 500 - 300 =
     * 200, read as 2.
     */
    @Override
    ExpressionNode buildScalarBinary(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean currency) throws FormulaException
    {

        // If the last operand is zero, return the first operand as is.
        //
        ValueNode valueNode1 = null;
        if (op1.type == ExpressionNodeType.Value)
        {
            valueNode1 = (ValueNode) op1;
            op1 = null;
        }

        ValueNode valueNode2 = null;
        if (op2.type == ExpressionNodeType.Value)
        {
            valueNode2 = (ValueNode) op2;
            op2 = null;
        }

        try
        {
            NumericValue value1 = null;
            if (valueNode1 != null)
            {
                value1 = (NumericValue) this.getValueOrNull(valueNode1);
                if (value1 == null)
                {
                    // A null constant on the left gives null even if the right side is not
                    // constant.
                    return this.wrapValue(node, null);
                }
            }

            if (valueNode2 != null)
            {
                NumericValue value2 = (NumericValue) this.getValueOrNull(valueNode2);
                if (value2 == null)
                {
                    return this.wrapValue(node, null);
                }
                // Subtracting zero returns the left operand as it stands.
                if (value2.getScaledDouble() == 0.0)
                {
                    if (valueNode1 != null)
                    {
                        op1 = valueNode1;
                        valueNode1 = null;
                    }
                    return op1;
                }
                if (value1 != null)
                {
                    double result = value1.getScaledDouble()
                        - value2.getScaledDouble();
                    return this.wrapValue(node,
                        (currency ? CurrencyValue.fromScaledDouble(result)
                    : NumberValue.fromScaledDouble(result)));
                }
            }
            // If both operands were not constant, return the original operation.
            //
            if (valueNode1 != null)
            {
                op1 = valueNode1;
                valueNode1 = null;
            }
            if (valueNode2 != null)
            {
                op2 = valueNode2;
                valueNode2 = null;
            }
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
        }

        return this.withOperands(node, op1, op2);
    }

    @Override
    ExpressionNode buildDateDifference(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were not values, return the original subtraction node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            // The operands go back in the order given; this form has no swap flag.
            return this.withOperands(node, op1, op2);
        }

        // Otherwise calculate the new value node.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            DateValue date = (DateValue) this.getValueOrNull(valueNode1);
            NumberValue number = (NumberValue) this.getValueOrNull(valueNode2);
            if ((date == null) || (number == null))
            {
                return this.wrapValue(node, null);
            }
            // Subtracting a number is adding its negated whole value from getInt.
            return this.wrapValue(node, date.addNumberToDate(-number.getInt()));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    @Override
    ExpressionNode buildDateDateBinary(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were not values, return the original subtraction node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            // Operands are rebuilt in the given order.
            return this.withOperands(node, op1, op2);
        }

        // Otherwise calculate the new value node.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            DateValue date1 = (DateValue) this.getValueOrNull(valueNode1);
            DateValue date2 = (DateValue) this.getValueOrNull(valueNode2);
            if ((date1 == null) || (date2 == null))
            {
                return this.wrapValue(node, null);
            }
            // The difference of the two dates' day numbers from getCRDate, as a whole number.
            return this.wrapValue(node, NumberValue.fromLong(date1.getCRDate()
                - date2.getCRDate()));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    @Override
    ExpressionNode buildTimeNumberBinary(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were not values, return the original subtraction node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            return this.withOperands(node, op1, op2);
        }

        // Otherwise calculate the new value node.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            TimeValue time = (TimeValue) this.getValueOrNull(valueNode1);
            NumberValue number = (NumberValue) this.getValueOrNull(valueNode2);
            if ((time == null) || (number == null))
            {
                return this.wrapValue(node, null);
            }
            // Subtracting is adding the negated number, kept as a double.
            return this.wrapValue(node, time.addNumberToTime(-number.getDouble()));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    @Override
    ExpressionNode buildTimeTimeBinary(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If either operand was not a value, return the original subtraction node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            return this.withOperands(node, op1, op2);
        }

        // Otherwise calculate the new value node.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            TimeValue time1 = (TimeValue) this.getValueOrNull(valueNode1);
            TimeValue time2 = (TimeValue) this.getValueOrNull(valueNode2);
            if ((time1 == null) || (time2 == null))
            {
                return this.wrapValue(node, null);
            }
            // The nanosecond difference is normalized by NormalizeTimeInNs and divided by 1e9,
            // turning nanoseconds into seconds.
            return this.wrapValue(
                node,
                NumberValue.fromDouble(TimeValue.NormalizeTimeInNs(time1.getTimeInNs() - time2
                    .getTimeInNs())
                    / 1E09));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    @Override
    ExpressionNode buildDateTimeNumber(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If either operand was not a value, return the original subtraction node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            return this.withOperands(node, op1, op2);
        }

        // Otherwise calculate the new value node.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            DateTimeValue dateTime = (DateTimeValue) this.getValueOrNull(valueNode1);
            NumberValue number = (NumberValue) this.getValueOrNull(valueNode2);
            if ((dateTime == null) || (number == null))
            {
                return this.wrapValue(node, null);
            }
            // Subtracting is adding the negated number, kept as a double.
            return this.wrapValue(node, dateTime
                .addNumberToDateTime(-number.getDouble()));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    @Override
    ExpressionNode buildDateTimeBinary(BinaryOperatorNode node,
        ExpressionNode op1, ExpressionNode op2) throws FormulaException
    {

        // If either operand was not a value, return the original subtraction node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            return this.withOperands(node, op1, op2);
        }

        // Otherwise calculate the new value node.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            DateTimeValue dateTime1 = (DateTimeValue) this.getValueOrNull(valueNode1);
            DateTimeValue dateTime2 = (DateTimeValue) this.getValueOrNull(valueNode2);
            if ((dateTime1 == null) || (dateTime2 == null))
            {
                return this.wrapValue(node, null);
            }
            DateValue date1 = dateTime1.getDateValue();
            TimeValue time1 = dateTime1.getTimeValue();
            DateValue date2 = dateTime2.getDateValue();
            TimeValue time2 = dateTime2.getTimeValue();
            // Whole days from the date parts plus the time difference as a fraction of a day,
            // since a day has 8.64e13 nanoseconds: one day apart with times 18:00 and 06:00 gives
            // 1 + 4.32e13 / 8.64e13 = 1.5.
            return this.wrapValue(
                node,
                NumberValue.fromDouble((date1.getCRDate() - date2
                    .getCRDate())
                    + ((time1.getTimeInNs() - time2.getTimeInNs()) / 8.64E13)));
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }
    }

    /**
     * Folds multiplication with the same ownership moves as addition. A zero constant on either
     * side gives zero even when the other side is not constant; the shared NumberValue.one
     * instance, matched by reference, returns the other operand; a constant one held in another
     * object is not recognised.
     */
    @Override
    ExpressionNode buildIntegerBinary(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean currency) throws FormulaException
    {

        // If either operand is zero, return zero. If either operand is one, return the
        // other operand as is.
        //
        ValueNode valueNode1 = null;
        if (op1.type == ExpressionNodeType.Value)
        {
            valueNode1 = (ValueNode) op1;
            op1 = null;
        }

        ValueNode valueNode2 = null;
        if (op2.type == ExpressionNodeType.Value)
        {
            valueNode2 = (ValueNode) op2;
            op2 = null;
        }

        try
        {
            NumericValue value1 = null;
            if (valueNode1 != null)
            {
                value1 = (NumericValue) this.getValueOrNull(valueNode1);
                if (value1 == null)
                {

                    return this.wrapValue(node, null);
                }
                if (value1.getScaledDouble() == 0.0)
                {
                    // Zero is produced in the requested type, and a non-constant other operand is
                    // dropped from the tree.
                    return this.wrapValue(node,
                        (currency ? CurrencyValue.zero : NumberValue.zero));
                }
                if (value1 == NumberValue.one)
                {
                    if (valueNode2 != null)
                    {
                        op2 = valueNode2;
                        valueNode2 = null;
                    }
                    return op2;
                }
                if (!this.evaluating && (value1 == CurrencyValue.one))
                {
                    // When only simplifying, a currency one is dropped and the other
                    // operand, converted to currency, is simplified instead.
                    if (valueNode2 != null)
                    {
                        op2 = valueNode2;
                        valueNode2 = null;
                    }
                    // The other operand is wrapped in a currency conversion and translated again,
                    // so the conversion can fold when that operand is constant.
                    return this.translateNode(convertToCurrency(op2));
                }
            }

            if (valueNode2 != null)
            {

                NumericValue value2 = (NumericValue) this.getValueOrNull(valueNode2);
                if (value2 == null)
                {
                    return this.wrapValue(node, null);
                }
                if (value2.getScaledDouble() == 0.0)
                {
                    return this.wrapValue(node,
                        (currency ? CurrencyValue.zero : NumberValue.zero));
                }
                // Only the shared one instance is recognised, as on the left.
                if (value2 == NumberValue.one)
                {
                    if (valueNode1 != null)
                    {
                        op1 = valueNode1;
                        valueNode1 = null;
                    }
                    return op1;
                }
                if (!this.evaluating && (value2 == CurrencyValue.one))
                {
                    // When only simplifying, a currency one is dropped and the other
                    // operand, converted to currency, is simplified instead.
                    if (valueNode1 != null)
                    {
                        op1 = valueNode1;
                        valueNode1 = null;
                    }
                    // Same currency treatment as for a left-hand currency one.
                    return this.translateNode(convertToCurrency(op1));
                }
                // A product of two scaled doubles carries the scale twice, so it is divided by
                // 100: 2 times 3 is 200 times 300 = 60000, divided by 100 = 600, read as 6.
                if (value1 != null)
                {
                    // if both operands were constant, calculate the new value node.
                    double result = (value1.getScaledDouble() * value2
                        .getScaledDouble())
                        / 100.0;
                    return this.wrapValue(node,
                        (currency ? CurrencyValue.fromScaledDouble(result)
                    : NumberValue.fromScaledDouble(result)));
                }
            }

            // If neither operand was constant, return the original multiplication.
            //
            if (valueNode1 != null)
            {
                op1 = valueNode1;
                valueNode1 = null;
            }
            if (valueNode2 != null)
            {
                op2 = valueNode2;
                valueNode2 = null;
            }
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
        }

        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds plain division, integer division and percent, which share one path and differ only in
     * scaling. A constant null on either side gives null; a constant divisor of one is handled by
     * the existing rule below.
     */
    @Override
    ExpressionNode buildNumericPair(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean currency) throws FormulaException
    {

        // If the last operand is one, return the first operand as is.
        //
        ValueNode valueNode1 = null;
        if (op1.type == ExpressionNodeType.Value)
        {
            valueNode1 = (ValueNode) op1;
            op1 = null;
        }

        ValueNode valueNode2 = null;
        if (op2.type == ExpressionNodeType.Value)
        {
            valueNode2 = (ValueNode) op2;
            op2 = null;
        }

        try
        {
            NumericValue value1 = null;
            if (valueNode1 != null)
            {
                value1 = (NumericValue) this.getValueOrNull(valueNode1);
                if (value1 == null)
                {
                    return this.wrapValue(node, null);
                }
            }

            if (valueNode2 != null)
            {

                NumericValue value2 = (NumericValue) this.getValueOrNull(valueNode2);
                if (value2 == null)
                {
                    return this.wrapValue(node, null);
                }
                // Only the shared NumberValue.one instance is recognised, by reference. PerCent is
                // excluded because dividing by one there still scales the result by 100: x % 1
                // gives 100x. IntegerDivide still truncates: 2.5 \ 1 gives 2.
                if ((value2 == NumberValue.one) && (node.type != ExpressionNodeType.PerCent) && (node.type != ExpressionNodeType.IntegerDivide))
                {
                    if (valueNode1 != null)
                    {
                        op1 = valueNode1;
                        valueNode1 = null;
                    }
                    return op1;
                }
                if (value1 != null)
                {
                    // A constant zero divisor throws DivisionByZero while evaluating or reporting
                    // errors; otherwise control falls through and the division stays in the tree
                    // with its constant operands.
                    if (value2.getScaledDouble() == 0.0)
                    {
                        if (this.evaluating || this.reportErrors)
                        {
                            throw newFormulaError("DivisionByZero", node);
                        }
                    }
                    else
                    {
                        // Scaled arithmetic with 7 and 2, held as 700 and 200: division gives 700
                        // times 100 / 200 = 350, read as 3.5; integer division gives 700 / 200 =
                        // 3.5, truncated to 3 and rescaled to 300; percent gives 700 times 10000 /
                        // 200 = 35000, read as 350.
                        double value1Double = value1.getScaledDouble();
                        if (node.type != ExpressionNodeType.IntegerDivide)
                        {
                            value1Double = value1Double * 100.0;
                        }
                        if (node.type == ExpressionNodeType.PerCent)
                        {
                            value1Double = value1Double * 100.0;
                        }
                        double result = value1Double / value2.getScaledDouble();
                        if (node.type == ExpressionNodeType.IntegerDivide)
                        {
                            // The int cast truncates toward zero, so a quotient of -3.5 becomes
                            // -3.
                            result = ((int) result) * 100.0;
                        }
                        return this.wrapValue(
                            node,
                            (currency ? CurrencyValue.fromScaledDouble(result)
                        : NumberValue.fromScaledDouble(result)));
                    }
                }
            }
            // If neither operand was constant, return the original operation.
            //
            if (valueNode1 != null)
            {
                op1 = valueNode1;
                valueNode1 = null;
            }
            if (valueNode2 != null)
            {
                op2 = valueNode2;
                valueNode2 = null;
            }
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
        }

        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds a modulus of two constants: both scaled doubles are rounded with roundToScale at scale
     * 0 and Java's remainder is taken on them, so 7 mod 3 is 700 % 300 = 100, read as 1; the sign
     * follows the dividend.
     */
    @Override
    ExpressionNode buildNumericCompare(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean currency) throws FormulaException
    {

        // If both operands are constants, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                NumericValue value1 = (NumericValue) this.getValueOrNull(valueNode1);
                NumericValue value2 = (NumericValue) this.getValueOrNull(valueNode2);
                if ((value1 == null) || (value2 == null))
                {
                    return this.wrapValue(node, null);
                }
                // A zero divisor throws DivisionByZero while evaluating or reporting errors,
                // otherwise the modulus is kept below.
                if (value2.getScaledDouble() == 0.0)
                {
                    if (this.evaluating || this.reportErrors)
                    {
                        throw newFormulaError("DivisionByZero", node);
                    }
                }
                else
                {
                    double result = NumberUtil.roundToScale(value1
                        .getScaledDouble(), 0)
                        % NumberUtil.roundToScale(value2.getScaledDouble(), 0);
                    return this.wrapValue(node,
                        (currency ? CurrencyValue.fromScaledDouble(result) : NumberValue
                            .fromScaledDouble(result)));
                }

                // Keep the operands for the original modulus.
                //
                valueNode1 = null;
                // The constant operands stay in the rebuilt node, so they are removed from the
                // release list first.
                valueNode2 = null;
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // If neither operand was constant, return the original modulus.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds a power with Math.pow on the unscaled doubles from getDouble, e.g. 2 and 10 give 1024;
     * the result is always a number value, never currency.
     */
    @Override
    ExpressionNode buildNumberBinary(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands are constants, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                NumericValue value1 = (NumericValue) this.getValueOrNull(valueNode1);
                NumericValue value2 = (NumericValue) this.getValueOrNull(valueNode2);
                if ((value1 == null) || (value2 == null))
                {
                    return this.wrapValue(node, null);
                }
                return this.wrapValue(node, NumberValue.fromDouble(Math.pow(value1
                    .getDouble(), value2.getDouble())));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // If neither operand was constant, return the original power.
        //
        return this.withOperands(node, op1, op2);
    }

    @Override
    ExpressionNode buildSameTypeComparison(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                FormulaValue value1 = this.getValueOrNull(valueNode1);
                FormulaValue value2 = this.getValueOrNull(valueNode2);
                // Nulls are passed to equalValues rather than short-circuited, and strings compare
                // with the formula service's string comparator.
                boolean equal = FormulaValueUtil.equalValues(value1, value2, this.environment
                    .getFormulaService().getStringComparator());
                // The same fold serves inequality by negating the equality result.
                if (node.type == ExpressionNodeType.NotEqual)
                {
                    equal = !equal;
                }
                return this.wrapValue(node, BooleanValue.fromBoolean(equal));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return this.withOperands(node, op1, op2);
    }

    @Override
    ExpressionNode buildSameTypeEquality(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                FormulaValue value1 = this.getValueOrNull(valueNode1);
                FormulaValue value2 = this.getValueOrNull(valueNode2);
                Comparator comparator = this.environment.getFormulaService()
                    .getStringComparator();
                // The switch picks the FormulaValueUtil ordering test by the node type's numeric
                // value; any other type trips the assertion and, if execution continues, the
                // result stays false.
                boolean result = false;
                switch (node.type.value())
                {
                    case 57:
                        result = FormulaValueUtil.isLessThan(value1, value2, comparator);
                        break;
                    case 58:
                        result = FormulaValueUtil.isGreaterThan(value1, value2, comparator);
                        break;
                    case 59:
                        result = FormulaValueUtil.isGreaterOrEqual(value1, value2, comparator);
                        break;
                    case 60:
                        result = FormulaValueUtil.isLessOrEqual(value1, value2, comparator);
                        break;
                    default:
                        CrystalAssert.assertTrue(false);
                }
                return this.wrapValue(node, BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Tests whether op1's value lies in op2's range; NotEqual negates the result. When not folded,
     * invert decides the order the operands go back into the node: as given when true, reversed
     * when false.
     */
    @Override
    ExpressionNode buildComparisonWithFlag(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean invert) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode1);
                RangeValue range = (RangeValue) this.getValueOrNull(valueNode2);
                // Both values are passed to isInRange as read, including nulls.
                boolean result = FormulaValueUtil.isInRange(value, range,
                    this.environment.getFormulaService().getStringComparator());
                if (node.type == ExpressionNodeType.NotEqual)
                {
                    result = !result;
                }
                return this.wrapValue(node,BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return invert ? this.withOperands(node, op1, op2)
            : this.withOperands(node, op2, op1);
    }

    /**
     * Tests whether op1's value is among op2's array elements, compared with the service's string
     * comparator; NotEqual negates the result, and invert sets the rebuild order as in
     * buildComparisonWithFlag.
     */
    @Override
    ExpressionNode buildComparisonWithOperands(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean invert) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode1);
                ArrayValue array = (ArrayValue) this.getValueOrNull(valueNode2);
                boolean result = FormulaValueUtil.containsValue(value, array,
                    this.environment.getFormulaService().getStringComparator());
                if (node.type == ExpressionNodeType.NotEqual)
                {
                    result = !result;
                }
                return this.wrapValue(node,BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return invert ? this.withOperands(node, op1, op2)
            : this.withOperands(node, op2, op1);
    }

    /**
     * Same array membership fold as buildComparisonWithOperands, with the same NotEqual negation
     * and invert-driven rebuild order.
     */
    @Override
    ExpressionNode buildRangeComparison(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean invert) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode1);
                ArrayValue array = (ArrayValue) this.getValueOrNull(valueNode2);
                boolean result = FormulaValueUtil.containsValue(value, array,
                    this.environment.getFormulaService().getStringComparator());
                if (node.type == ExpressionNodeType.NotEqual)
                {
                    result = !result;
                }
                return this.wrapValue(node,BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return invert ? this.withOperands(node, op1, op2)
            : this.withOperands(node, op2, op1);
    }

    /**
     * Folds a containment test: true when op1's string occurs inside op2's, e.g. "ell" in "Hello"
     * is true. A null on either side gives false here, not null.
     */
    @Override
    ExpressionNode buildStringPair(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                StringValue svalue1 = (StringValue) this.getValueOrNull(valueNode1);
                StringValue svalue2 = (StringValue) this.getValueOrNull(valueNode2);
                if ((svalue1 == null) || (svalue2 == null))
                {
                    return this.wrapValue(node, BooleanValue.FALSE);
                }
                String value1 = svalue1.getString();
                String value2 = svalue2.getString();
                // When the client's string comparison method reports value 1, both strings are
                // lowercased in the client locale first, so the test ignores case.
                if (this.environment.getFormulaClient().getStringComparisonMethod()
                    .value() == 1)
                {
                    value1 = value1.toLowerCase(this.environment.getFormulaClient()
                        .getLocale());
                    value2 = value2.toLowerCase(this.environment.getFormulaClient()
                        .getLocale());
                }
                return this.wrapValue(node, BooleanValue.fromBoolean(value2
                    .indexOf(value1) >= 0));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original operation.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Compares a value with the bounds of a range through matchesRange. For each of the four node
     * types, invert selects the mirrored operation, beforeStart with afterEnd and afterStart with
     * beforeEnd, and also decides the operand order when the node is rebuilt.
     */
    @Override
    ExpressionNode buildEqualityWithFlag(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2, boolean invert) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if (op1.type == ExpressionNodeType.Value
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode1);
                RangeValue range = (RangeValue) this.getValueOrNull(valueNode2);
                CrystalAssert.assertTrue(node.type == ExpressionNodeType.LessThan
                    || node.type == ExpressionNodeType.GreaterThan
                    || node.type == ExpressionNodeType.NotLessThan
                    || node.type == ExpressionNodeType.NotGreaterThan);

                // within is the fallback if no case of the switch matches.
                FormulaValueUtil.ComparisonOp comparisonOp = FormulaValueUtil.ComparisonOp.within;
                if (invert)
                {
                    switch (node.type.value())
                    {
                        case 57:
                            comparisonOp = FormulaValueUtil.ComparisonOp.afterEnd;
                            break;
                        case 58:
                            comparisonOp = FormulaValueUtil.ComparisonOp.beforeStart;
                            break;
                        case 59:
                            comparisonOp = FormulaValueUtil.ComparisonOp.beforeEnd;
                            break;
                        case 60:
                            comparisonOp = FormulaValueUtil.ComparisonOp.afterStart;
                            break;
                    }
                }
                else
                {
                    switch (node.type.value())
                    {
                        case 57:
                            comparisonOp = FormulaValueUtil.ComparisonOp.beforeStart;
                            break;
                        case 58:
                            comparisonOp = FormulaValueUtil.ComparisonOp.afterEnd;
                            break;
                        case 59:
                            comparisonOp = FormulaValueUtil.ComparisonOp.afterStart;
                            break;
                        case 60:
                            comparisonOp = FormulaValueUtil.ComparisonOp.beforeEnd;
                            break;
                    }
                }

                // The null state of either value is left for matchesRange to handle.
                boolean result = FormulaValueUtil.matchesRange(comparisonOp,
                    value, range, this.environment.getFormulaService()
                        .getStringComparator());
                return this.wrapValue(node, BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return invert ? this.withOperands(node, op1, op2)
            : this.withOperands(node, op2, op1);
    }

    /**
     * Builds a range from two constants; the node type's numeric value selects which ends are
     * included: 47 both, 48 only the end, 49 only the start, 50 neither. Any other type asserts
     * and returns the original node, the operands still being released.
     */
    @Override
    ExpressionNode buildSameTypeBinary(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                FormulaValue value1 = this.getValueOrNull(valueNode1);
                FormulaValue value2 = this.getValueOrNull(valueNode2);
                // A null bound makes the whole range null.
                if ((value1 == null) || (value2 == null))
                {
                    return this.wrapValue(node, null);
                }

                boolean includeStart = true;
                boolean includeEnd = true;
                switch (node.type.value())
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
                        CrystalAssert.assertTrue(false);
                        return node;
                }

                RangeValue range = RangeValue
                    .fromStartAndEndValues(value1, value2, includeStart,
                        includeEnd);
                return this.wrapValue(node,range);
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original range.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Builds a one-sided range from a constant; the missing end stays null, which
     * resolveIndexRange treats as unspecified. The cases fall through on purpose: 52 clears
     * includeEnd and then, like 51, sets the end; 54 clears includeStart and then, like 53, sets
     * the start.
     */
    @Override
    ExpressionNode buildScalarUnary(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException
    {

        // If the operand is a value, calculate the new value node.
        //
        if ((operand.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode = (ValueNode) operand;
            try
            {
                FormulaValue value = this.getValueOrNull(valueNode);
                if (value == null)
                {
                    return this.wrapValue(node, null);
                }

                FormulaValue startValue = null;
                FormulaValue endValue = null;
                boolean includeStart = true;
                boolean includeEnd = true;
                switch (node.type.value())
                {
                    case 52:
                        includeEnd = false;
                    case 51:
                        endValue = value;
                        break;
                    case 54:
                        includeStart = false;
                    case 53:
                        startValue = value;
                        break;
                    default:
                        CrystalAssert.assertTrue(false);
                        return node;
                }
                RangeValue range = RangeValue
                    .fromStartAndEndValues(startValue, endValue,
                        includeStart, includeEnd);
                return this.wrapValue(node,range);
            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }
        }

        // Otherwise return the original range.
        //
        return withOperand(node, operand);
    }

    /**
     * Folds an array literal. A null operand makes the whole literal null; if every operand is a
     * value, their values fill a pooled buffer wrapped as an ArrayValue with the node's element
     * type, and every operand node is released. Otherwise the original node is kept when all
     * operands are its own children.
     */
    @Override
    ExpressionNode buildParent(ParentNode node, ExpressionNode operands[])
        throws FormulaException
    {

        // If all operands are values, construct the resulting array value.
        //
        boolean simplifyValue = true;
        for (int index = 0, length = operands.length; index < length; index++)
        {
            // Checked only up to the first non-value operand, because the loop breaks there.
            if (operands[index] == null)
            {
                return null;
            }
            if (operands[index].type != ExpressionNodeType.Value)
            {
                simplifyValue = false;
                break;
            }
        }
        if (simplifyValue)
        {

            // Carefully construct and return the array value node.
            //
            FormulaValue array[] = ArrayPool.borrowFormulaValues(operands.length,
                this.environment);
            try
            {
                for (int index = 0, length = operands.length; index < length; index++)
                {
                    // getValueOrNull may substitute a zero value or throw the abort signal, per
                    // the null treatment.
                    array[index] = this.getValueOrNull((ValueNode) operands[index]);
                }
                return this.wrapValue(node,ArrayValue.fromArray(array, node
                        .valueType.getNonArrayFormulaValueType()));
            }
            finally
            {
                for (int index = 0; index < operands.length; index++)
                {
                    ValueNode.release((ValueNode) operands[index]);
                }
                ArrayPool.releaseFormulaValues(array, this.environment);
                array = null;
            }
        }

        // Otherwise see if we can simplify the array.
        //
        if (haveSameChildrenArray(node, operands))
        {
            // Identity check against the original children avoids allocating a new node when
            // nothing changed.
            return node;
        }

        // Otherwise return a simplified array literal.
        //
        return new ParentNode(node, operands);
    }

    /**
     * While evaluating, resizes an array variable to a positive whole size, filling new slots with
     * the element type's zero value; with Preserve, old elements are copied up to the smaller
     * length: [1, 2, 3] resized to 5 gives [1, 2, 3, 0, 0], resized to 2 gives [1, 2].
     */
    @Override
    ExpressionNode buildRedim(RedimNode node, ExpressionNode variable,
        ExpressionNode dimension) throws FormulaException
    {

        // If the formula is being evaluate, wrap a new local variable array with the
        // indicate dimension.
        //
        if (this.evaluating)
        {

            // Evaluate the dimension.
            //
            ValueNode dimensionNode = ((ValueNode) dimension);
            try
            {
                FormulaVariable formulaVariable = ((VariableNode) variable)
                    .getVariable();
                NumberValue dimensionValue = (NumberValue) this.getValueOrNull(dimensionNode);
                if (dimensionValue == null)
                {
                    return this.wrapValue(node,null);
                }
                int dimensionInt;
                try
                {
                    // An IndexOutOfBoundsException from toExactInt is reported as NumberTooBig,
                    // and a size below 1 as ArgumentNotPositive, both located at the dimension.
                    dimensionInt = NumberUtil.toExactInt(dimensionValue);
                    if (dimensionInt < 1)
                    {
                        throw newFormulaError("ArgumentNotPositive", dimensionNode);
                    }
                }
                catch (IndexOutOfBoundsException exception)
                {
                    throw newFormulaError("NumberTooBig", dimensionNode);
                }

                // Allocate new values.
                //
                FormulaValueType newValueType = formulaVariable.getFormulaValueType()
                    .getNonArrayFormulaValueType();
                FormulaValue newValues[] = ArrayPool.borrowFormulaValues(dimensionInt,
                    this.environment);
                ArrayValue newVariableValue;
                try
                {
                    // Fill the new array with zero values.
                    //
                    FormulaValue zeroValue = FormulaValue
                        .makeZeroValue(newValueType);
                    // Every slot shares the one zero value object.
                    for (int index = 0; index < dimensionInt; index++)
                    {
                        newValues[index] = zeroValue;
                    }

                    // Copy over values from the old array variable.
                    //
                    if (node.isPreserved())
                    {
                        ArrayValue oldVariableValue = (ArrayValue) this.environment
                            .getFormulaState().getVariableValue(formulaVariable);
                        // A variable without a previous value keeps the all-zero array.
                        if (oldVariableValue != null)
                        {
                            int numCopiedElements = oldVariableValue.getLength();
                            if (numCopiedElements > dimensionInt)
                            {
                                numCopiedElements = dimensionInt;
                            }
                            for (int index = 0; index < numCopiedElements; index++)
                            {
                                newValues[index] = oldVariableValue.get(index);
                            }
                        }
                    }

                    // Construct the reallocated array value.
                    //
                    newVariableValue = ArrayValue.fromArray(newValues,
                        newValueType);
                }
                finally
                {
                    ArrayPool.releaseFormulaValues(newValues, this.environment);
                    newValues = null;
                }

                // Update the formula variable.
                //
                this.environment.getFormulaState()
                    .setVariableValue(formulaVariable, newVariableValue);
                // Only variables of wider than local scope are logged.
                if (variablesLogger.isDebugEnabled()
                    && formulaVariable.getScope() != FormulaVariable.Scope.local)
                {
                    variablesLogger.debug("Redimensioned "
                        + formulaVariable.getScope() + " variable '"
                        + formulaVariable.getName() + "' to: " + newVariableValue);
                }

                // Finally, wrap a new value node for the redim.
                //
                return this.wrapValue(node,newVariableValue);
            }
            finally
            {
                ValueNode.release(dimensionNode);
            }
        }

        // If either the redim's variable or dimension expression have been simplified, a
        // copy of the redim with the new variable and dimension will need to be wrapped.
        //
        if ((variable != node.getVariable()) || (dimension != node.getDimension()))
        {
            // When simplifying, a changed variable or dimension is set on a deep copy, leaving the
            // original tree as it was.
            RedimNode copyNode = (RedimNode) node.deepCopy();
            copyNode.setVariable(variable);
            copyNode.setDimension(dimension);
            return copyNode;
        }

        // Otherwise keep the original redim.
        //
        return node;
    }

    /**
     * Folds s[i] for constants: the index is 1-based, negatives count from the end, and an index
     * past the end gives the empty string rather than an error. For "abc": 1 gives "a", -1 gives
     * "c", 5 gives "", and 0 raises SubscriptOutOfRange while evaluating or reporting errors.
     */
    @Override
    ExpressionNode buildStringSubscript(BinaryOperatorNode node,
        ExpressionNode op1, ExpressionNode op2) throws FormulaException
    {

        // If either operand is not a value, return the original subscript node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            return this.withOperands(node, op1, op2);
        }

        // Otherwise find and return the character at the specified location.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            StringValue string = (StringValue) this.getValueOrNull(valueNode1);
            NumberValue number = (NumberValue) this.getValueOrNull(valueNode2);
            if ((string == null) || (number == null))
            {
                return this.wrapValue(node, null);
            }
            int length = string.getString().length();
            // Integer.MAX_VALUE as the bound lets indexes past the end through; resolveIndex
            // clamps them to length, which the check below turns into "".
            int index = this.resolveIndex(number, length, Integer.MAX_VALUE);
            if (index >= 0)
            {
                String str = "";
                if (index < length)
                {
                    str = string.getString().substring(index, index + 1);
                }
                return this.wrapValue(node, StringValue.fromString(str));
            }
            // Range check error.
            if (this.evaluating || this.reportErrors)
            {
                // The error is located at the index operand.
                throw newFormulaError("SubscriptOutOfRange", valueNode2);
            }

            // Keep the operands for the original subscript.
            //
            valueNode1 = null;
            valueNode2 = null;
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }

        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds a string slice for constants. For "abcdef": 2 to 4 resolves to start 1 and end 4,
     * giving "bcd"; with the start excluded it gives "cd"; 4 to 2 is swapped and also gives "bcd".
     */
    @Override
    ExpressionNode buildStringRangeSubscript(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If either operand is not a value, return the original slice node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            return this.withOperands(node, op1, op2);
        }

        // Otherwise find and return the slice of the string at the specified location.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            StringValue value1 = (StringValue) this.getValueOrNull(valueNode1);
            RangeValue value2 = (RangeValue) this.getValueOrNull(valueNode2);
            if ((value1 == null) || (value2 == null))
            {
                return this.wrapValue(node, null);
            }
            int length = value1.getString().length();
            // As for single characters, the string bound is Integer.MAX_VALUE so slices past the
            // end are clamped instead of failing.
            int range[] = this.resolveIndexRange(value2, length, Integer.MAX_VALUE);
            if (range != null)
            {
                String str = "";
                // A start at or beyond the length yields the empty string without calling
                // substring.
                if (range[0] < length)
                {
                    str = value1.getString().substring(range[0], range[1]);
                }
                return this.wrapValue(node, StringValue.fromString(str));
            }
            // Range check error.
            if (this.evaluating || this.reportErrors)
            {
                throw newFormulaError("SubscriptOutOfRange", valueNode2);
            }

            // Keep the operands for the original slice.
            //
            valueNode1 = null;
            valueNode2 = null;
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }

        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds a[i] for constants. Arrays pass their own length as the bound, so unlike strings any
     * index beyond the last element is an error. For [a, b, c]: 2 gives b, -1 gives c, 4 is out of
     * range.
     */
    @Override
    ExpressionNode buildArraySubscript(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If either operand is not a value, return the original subscript node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            return this.withOperands(node, op1, op2);
        }

        // Otherwise find and return the value at the specified location.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            ArrayValue value1 = (ArrayValue) this.getValueOrNull(valueNode1);
            NumberValue value2 = (NumberValue) this.getValueOrNull(valueNode2);
            if ((value1 == null) || (value2 == null))
            {
                return this.wrapValue(node, null);
            }
            int length = value1.getLength();
            int index = this.resolveIndex(value2, length, length);
            if (index >= 0)
            {
                // The element is wrapped as is, so a null element gives a null value node.
                return this.wrapValue(node, value1.get(index));
            }
            // Range check error.
            if (this.evaluating || this.reportErrors)
            {
                throw newFormulaError("SubscriptOutOfRange", valueNode2);
            }

            // Keep the operands for the original subscript.
            //
            valueNode1 = null;
            valueNode2 = null;
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }

        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds an array slice for constants: [a, b, c, d] with 2 to 3 resolves to start 1 and end 3
     * and gives [b, c], keeping the source's element type.
     */
    @Override
    ExpressionNode buildArrayRangeSubscript(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If either operand is not a value, return the original slice node.
        //
        if ((op1.type != ExpressionNodeType.Value)
            || (op2.type != ExpressionNodeType.Value))
        {
            return this.withOperands(node, op1, op2);
        }

        // Otherwise find and return the value at the specified location.
        //
        ValueNode valueNode1 = (ValueNode) op1;
        ValueNode valueNode2 = (ValueNode) op2;
        try
        {
            ArrayValue value1 = (ArrayValue) this.getValueOrNull(valueNode1);
            RangeValue value2 = (RangeValue) this.getValueOrNull(valueNode2);
            if ((value1 == null) || (value2 == null))
            {
                return this.wrapValue(node, null);
            }
            int length = value1.getLength();
            int range[] = this.resolveIndexRange(value2, length, length);
            if (range != null)
            {
                // range[1] is exclusive, so the slice has range[1] - range[0] elements, possibly
                // zero.
                int sliceLength = range[1] - range[0];
                FormulaValue slice[] = ArrayPool.borrowFormulaValues(sliceLength,
                    this.environment);
                try
                {
                    for (int index = 0; index < sliceLength; index++)
                    {
                        slice[index] = value1.get(range[0] + index);
                    }
                    return this.wrapValue(node,ArrayValue.fromArray(slice,
                        value1.getElementFormulaValueType()));
                }
                finally
                {
                    ArrayPool.releaseFormulaValues(slice, this.environment);
                    slice = null;
                }
            }
            // Range check error.
            if (this.evaluating || this.reportErrors)
            {
                throw newFormulaError("SubscriptOutOfRange", valueNode2);
            }

            // Keep the operands for the original slice.
            //
            valueNode1 = null;
            valueNode2 = null;
        }
        finally
        {
            ValueNode.release(valueNode1);
            ValueNode.release(valueNode2);
            valueNode1 = null;
            valueNode2 = null;
        }

        return this.withOperands(node, op1, op2);
    }

    /**
     * Array indexing of this form is never folded; the node is rebuilt around its translated
     * operands.
     */
    @Override
    ExpressionNode buildArrayIndex(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // Simply keep the node as is.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Maps a 1-based index, where negatives count back from the end, to a 0-based position, or -1
     * when out of bounds. arrayLength is the largest accepted 1-based index; a position beyond
     * length is clamped to length, which only strings reach because arrays pass their own length.
     */
    private int resolveIndex(NumberValue index, int length, int arrayLength)
    {

        // Index the string according to the subscript map.
        //
        int number = NumberUtil.toWholeUnits(index);
        if (number < 0)
        {
            // -1 + length + 1 gives length, the last position; -length gives 1, the first.
            number = number + length + 1;
        }
        if (number <= 0 || number > arrayLength)
        {
            return -1;
        }
        else
        {
            // For length 3 and bound 3: 3 becomes 2, while 4 was already rejected above.
            number -= 1;
            if (number > length)
            {
                number = length;
            }
            return number;
        }
    }

    /**
     * Returns {start, end} as a 0-based start and an exclusive end, or null when a bound is out of
     * range. Unspecified ends default to 1 and length and are never moved for exclusivity, since
     * they lie beyond every given value.
     */
    private int[] resolveIndexRange(RangeValue range, int length, int arrayLength)
    {

        // Initialize the start and end range parameters.
        //
        boolean hasStartValue = (range.getStartValue() != null);
        boolean hasEndValue = (range.getEndValue() != null);
        boolean adjustStartValue = range.getIncludeStart();
        boolean adjustEndValue = range.getIncludeEnd();

        // Get the numerical values of the start and end of the range.
        //
        int startNumber = 1;
        if (hasStartValue)
        {
            startNumber = NumberUtil.toWholeUnits((NumberValue) range.getStartValue());
            if (startNumber < 0)
            {
                // Negative bounds count back from the end as in resolveIndex: -1 becomes length.
                startNumber = startNumber + length + 1;
            }
        }
        int endNumber = length;
        if (hasEndValue)
        {
            endNumber = NumberUtil.toWholeUnits((NumberValue) range.getEndValue());
            if (endNumber < 0)
            {
                endNumber = endNumber + length + 1;
            }
        }

        // Return an error if the start or end number is out of bounds.
        //
        if (startNumber <= 0 || startNumber > arrayLength || endNumber <= 0
            || endNumber > arrayLength)
        {
            // Defaults are checked too: with length 0 the default end is 0, so a range with no end
            // fails, and for an empty array every range fails because arrayLength is 0.
            return null;
        }
        else
        {

            // Reverse the start and end numbers, as necessary (an unspecified start or
            // end is lower or higher than any known value).
            //
            if (startNumber > endNumber)
            {
                // With both ends given the range is reversed, inclusion flags included; with one
                // end missing, a start beyond the default end collapses the range onto that start.
                if (hasStartValue && hasEndValue)
                {
                    int swapNumber = startNumber;
                    startNumber = endNumber;
                    endNumber = swapNumber;
                    boolean swapAdjust = adjustStartValue;
                    adjustStartValue = adjustEndValue;
                    adjustEndValue = swapAdjust;
                }
                else
                {
                    endNumber = startNumber;
                }
            }

            // Adjust the start and end of the range, as necessary (unspecified ranges are
            // are never adjusted because they are greater/less than any known value).
            //
            if (hasStartValue && !adjustStartValue)
            {
                // An excluded start moves one up and an excluded end one down: 2 to 5 with both
                // excluded covers 3 to 4.
                startNumber += 1;
            }
            if (hasEndValue && !adjustEndValue)
            {
                endNumber -= 1;
            }

            // Index the string according to the subscript map.
            //
            startNumber -= 1;
            // Clamping keeps string slices within the text. The final check turns an emptied range
            // into an empty slice: 3 to 3 with both ends excluded gives start 4 and end 2, then
            // start 3, then {2, 2}.
            if (endNumber > length)
            {
                endNumber = length;
            }
            if (startNumber > endNumber)
            {
                startNumber = endNumber;
            }
            return new int[]{startNumber, endNumber};
        }
    }

    /**
     * While evaluating, stores the right-hand value in the variable and returns it as the
     * expression's value. getValueIfKnown is used rather than getValueOrNull, so a null from a
     * node flagged hasVariable is stored as null instead of a zero value, while a hasOperand null
     * still goes through the null treatment.
     */
    @Override
    ExpressionNode buildVariableAssignment(BinaryOperatorNode node, ExpressionNode variable,
        ExpressionNode value) throws FormulaException
    {

        // If the formula is being evaluate, assign the value to the indicated variable.
        //
        if (this.evaluating)
        {

            // Get the variable and evaluate its new value.
            //
            ValueNode valueNode = (ValueNode) value;
            try
            {
                FormulaVariable formulaVariable = ((VariableNode) variable)
                    .getVariable();
                FormulaValue newValue = this.getValueIfKnown(valueNode);

                // Update the formula variable.
                //
                this.environment.getFormulaState().setVariableValue(formulaVariable,
                    newValue);
                if (variablesLogger.isDebugEnabled()
                    && formulaVariable.getScope() != FormulaVariable.Scope.local)
                {
                    variablesLogger.debug("Set " + formulaVariable.getScope()
                        + " variable '" + formulaVariable.getName() + "' to: "
                        + newValue);
                }

                // Finally, wrap a new value node for the assignment.
                //
                return this.wrapValue(node, newValue);
            }
            finally
            {
                // The incoming value node is released once its value has been stored and wrapped.
                ValueNode.release(valueNode);
            }
        }

        // Otherwise return the original assignment.
        //
        return this.withOperands(node, variable, value);
    }

    /**
     * While evaluating, writes one array element. The left side is the subscript node whose left
     * operand is the array variable and whose right operand is the evaluated index. An unset
     * variable starts from its type's zero value, and the index follows resolveIndex with the
     * array length as bound, so a[-1] writes the last element and a[0] raises SubscriptOutOfRange.
     */
    @Override
    ExpressionNode buildSubscriptAssignment(BinaryOperatorNode node, ExpressionNode variable,
        ExpressionNode value) throws FormulaException
    {

        // If the formula is being evaluate, assign the value of the array position to the
        // assigned value.
        //
        if (this.evaluating)
        {

            // Get the variable and evaluate its new value.
            //
            BinaryOperatorNode arraySubscript = (BinaryOperatorNode) variable;
            ValueNode indexValue = (ValueNode) arraySubscript.getRightOperand();
            ValueNode newValue = (ValueNode) value;
            try
            {
                FormulaVariable formulaVariable = ((VariableNode) arraySubscript
                    .getLeftOperand()).getVariable();
                NumberValue indexNumber = (NumberValue) this.getValueOrNull(indexValue);
                if (indexNumber == null)
                {
                    // A null index makes the assignment's value null and leaves the variable
                    // untouched.
                    return this.wrapValue(node, null);
                }
                FormulaValue newValueValue = this.getValueOrNull(newValue);

                // Get the current value of the variable.
                //
                ArrayValue oldValue = (ArrayValue) this.environment.getFormulaState()
                    .getVariableValue(formulaVariable);
                if (oldValue == null)
                {
                    oldValue = (ArrayValue) FormulaValue.makeZeroValue(formulaVariable
                        .getFormulaValueType());
                }

                // Resolve the array index to return.
                //
                int length = oldValue.getLength();
                int index = this.resolveIndex(indexNumber, length, length);
                if (index >= 0)
                {
                    // Update the formula variable.
                    //
                    FormulaValue array[] = oldValue.getArray();
                    // The element is written into the array returned by getArray, and the variable
                    // then receives a new ArrayValue built from that array with the variable's
                    // element type.
                    array[index] = newValueValue;
                    this.environment.getFormulaState()
                        .setVariableValue(
                            formulaVariable,
                            ArrayValue.fromArray(array, formulaVariable
                                .getFormulaValueType()
                                .getNonArrayFormulaValueType()));
                    if (variablesLogger.isDebugEnabled()
                        && formulaVariable.getScope() != FormulaVariable.Scope.local)
                    {
                        variablesLogger.debug("Set "
                            + formulaVariable.getScope() + " variable '"
                            + formulaVariable.getName() + " [" + index + "]' to: "
                            + newValueValue);
                    }

                    // Finally, return a value node for this assignment.
                    //
                    return this.wrapValue(node, newValueValue);
                }
                else
                {
                    // Range check error.
                    if (this.evaluating || this.reportErrors)
                    {
                        throw newFormulaError("SubscriptOutOfRange", indexValue);
                    }
                }

                // Keep the operands for the original assignment.
                //
                indexValue = null;
                newValue = null;
            }
            finally
            {
                ValueNode.release(indexValue);
                ValueNode.release(newValue);
            }
        }

        // Otherwise return the original assignment.
        //
        return this.withOperands(node, variable, value);
    }

    /**
     * Folds an n-ary conjunction. Evaluating stops at the first false operand and yields null for
     * a null one. Simplifying drops constant true operands except the last and stops after a
     * constant false or a value node with no value, so [true, x, false, y] becomes [x, false].
     */
    @Override
    ExpressionNode buildMultiOperator(MultiOperatorNode node) throws FormulaException
    {
        int numOperands = node.size();
        ValueNode operandNode = null;
        ExpressionNode operand;

        // If the formula is being evaluate, return true if the every operand is true.
        //
        if (this.evaluating)
        {
            try
            {
                boolean result = true;

                for (int i = 0; i < numOperands; i++)
                {
                    // Operands are translated here one at a time, so operands after the deciding
                    // one are never translated or run.
                    operand = this.translateNode(node.getOperand(i));
                    if (operand == null)
                    {
                        return null;
                    }

                    operandNode = (ValueNode) operand;
                    BooleanValue value = (BooleanValue) this.getValueOrNull(operandNode);
                    // Released right away; the finally block covers the case where getValueOrNull
                    // throws.
                    ValueNode.release(operandNode);
                    operandNode = null;

                    if (value == null)
                    {
                        return this.wrapValue(node,null);
                    }

                    if (!value.getBoolean())
                    {
                        result = false;
                        break;
                    }

                }

                return this.wrapValue(node,BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(operandNode);
            }

        }

        // Otherwise simplify the AND clause.
        //
        ExpressionNodeList operands = new ExpressionNodeList();
        for (int i = 0; i < numOperands; i++)
        {
            operand = this.translateNode(node.getOperand(i));
            if (operand == null)
            {
                return null;
            }
            FormulaValue value = null;
            if (operand.type == ExpressionNodeType.Value)
            {
                value = this.getValueOrNull((ValueNode) operand);
            }
            // value stays null for non-value operands, so they are always kept and never stop the
            // scan.
            if (value == null || !((BooleanValue) value).getBoolean()
                || i >= (numOperands - 1)) //the last operand is always kept
            {
                operands.add(operand);

                if (operand.type == ExpressionNodeType.Value
                    && (value == null || !((BooleanValue) value).getBoolean()))
                {
                    break;
                }
            }
        }
        return makeMultiOperator(node, operands);
    }

    /**
     * Mirror of the conjunction: evaluating stops at the first true operand; simplifying drops
     * constant false operands except the last and stops after a constant true or a value with no
     * value, so [false, x, true, y] becomes [x, true].
     */
    @Override
    ExpressionNode buildOrOperation(MultiOperatorNode node) throws FormulaException
    {
        int numOperands = node.size();
        ValueNode operandNode = null;
        ExpressionNode operand;

        // If the formula is being evaluate, return true if any operand is true.
        //
        if (this.evaluating)
        {
            try
            {
                boolean result = false;

                for (int i = 0; i < numOperands; i++)
                {
                    operand = this.translateNode(node.getOperand(i));
                    if (operand == null)
                    {
                        return null;
                    }

                    operandNode = (ValueNode) operand;
                    BooleanValue value = (BooleanValue) this.getValueOrNull(operandNode);
                    ValueNode.release(operandNode);
                    operandNode = null;

                    if (value == null)
                    {
                        return this.wrapValue(node,null);
                    }

                    if (value.getBoolean())
                    {
                        result = true;
                        break;
                    }
                }

                return this.wrapValue(node,BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(operandNode);
            }

        }

        // Otherwise simplify the OR clause.
        //
        ExpressionNodeList operands = new ExpressionNodeList();
        for (int i = 0; i < numOperands; i++)
        {
            operand = this.translateNode(node.getOperand(i));
            if (operand == null)
            {
                return null;
            }
            FormulaValue value = null;
            if (operand.type == ExpressionNodeType.Value)
            {
                value = this.getValueOrNull((ValueNode) operand);
            }
            // Non-value operands have a null value here and are always kept.
            if (value == null || ((BooleanValue) value).getBoolean()
                || i >= (numOperands - 1))
            {
                operands.add(operand);
                if (operand.type == ExpressionNodeType.Value
                    && (value == null || ((BooleanValue) value).getBoolean()))
                {
                    break;
                }
            }
        }
        return makeMultiOperator(node, operands);
    }

    @Override
    ExpressionNode buildBooleanAnd(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                BooleanValue value1 = (BooleanValue) this.getValueOrNull(valueNode1);
                BooleanValue value2 = (BooleanValue) this.getValueOrNull(valueNode2);
                // Either value unknown makes the folded result null.
                if ((value1 == null) || (value2 == null))
                {
                    return this.wrapValue(node, null);
                }
                boolean result = true;
                if (value1.getBoolean() == value2.getBoolean())
                {
                    result = false;
                }
                return this.wrapValue(node,BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return this.withOperands(node, op1, op2);
    }

    @Override
    ExpressionNode buildBooleanOr(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                BooleanValue value1 = (BooleanValue) this.getValueOrNull(valueNode1);
                BooleanValue value2 = (BooleanValue) this.getValueOrNull(valueNode2);
                // Either value unknown makes the folded result null.
                if ((value1 == null) || (value2 == null))
                {
                    return this.wrapValue(node, null);
                }
                boolean result = false;
                if (value1.getBoolean() == value2.getBoolean())
                {
                    result = true;
                }
                return this.wrapValue(node,BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return this.withOperands(node, op1, op2);
    }

    @Override
    ExpressionNode buildBooleanXor(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                BooleanValue value1 = (BooleanValue) this.getValueOrNull(valueNode1);
                BooleanValue value2 = (BooleanValue) this.getValueOrNull(valueNode2);
                // Either value unknown makes the folded result null.
                if ((value1 == null) || (value2 == null))
                {
                    return this.wrapValue(node, null);
                }
                boolean result = true;
                if (value1.getBoolean() && !value2.getBoolean())
                {
                    result = false;
                }
                return this.wrapValue(node,BooleanValue.fromBoolean(result));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original comparison.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds a prefix test ignoring case: true when op1's string starts with op2's after both are
     * lowercased in the client locale, e.g. "Hello" with "he" gives true. A null on either side
     * gives null.
     */
    @Override
    ExpressionNode buildStringPattern(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                StringValue value1 = (StringValue) this.getValueOrNull(valueNode1);
                StringValue value2 = (StringValue) this.getValueOrNull(valueNode2);
                if ((value1 == null) || (value2 == null))
                {
                    return this.wrapValue(node, null);
                }
                return this.wrapValue(
                    node,
                    BooleanValue.fromBoolean(value1.getString().toLowerCase(
                        this.environment.getFormulaClient().getLocale()).startsWith(
                        value2.getString().toLowerCase(
                            this.environment.getFormulaClient().getLocale()))));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original operation.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Prefix test against every element of a string array in order, returning true at the first
     * match.
     */
    @Override
    ExpressionNode buildStringArrayPattern(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                StringValue string = (StringValue) this.getValueOrNull(valueNode1);
                ArrayValue values = (ArrayValue) this.getValueOrNull(valueNode2);
                if ((string == null) || (values == null))
                {
                    return this.wrapValue(node, null);
                }
                String str = string.getString().toLowerCase(
                    this.environment.getFormulaClient().getLocale());
                for (int index = 0; index < values.getLength(); index++)
                {
                    StringValue value2 = (StringValue) values.get(index);
                    // A null element reached before any match makes the result null; elements
                    // after a match are never read.
                    if (value2 == null)
                    {
                        return this.wrapValue(node, null);
                    }
                    if (str.startsWith(value2.getString().toLowerCase(
                        this.environment.getFormulaClient().getLocale())))
                    {
                        return this.wrapValue(node, BooleanValue.TRUE);
                    }
                }
                return this.wrapValue(node, BooleanValue.FALSE);
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original operation.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Folds a pattern match of op1's text against op2's pattern through MatchStringPattern; a null
     * on either side gives null.
     */
    @Override
    ExpressionNode buildStringOperation(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                StringValue value1 = (StringValue) this.getValueOrNull(valueNode1);
                StringValue value2 = (StringValue) this.getValueOrNull(valueNode2);
                if ((value1 == null) || (value2 == null))
                {
                    return this.wrapValue(node, null);
                }
                return this.wrapValue(
                    node,
                    BooleanValue.fromBoolean(StringUtil.MatchStringPattern(value1
                        .getString(), value2.getString(), false)));
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original operation.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Matches the text against each pattern of a string array in order and returns true at the
     * first match, null at a null pattern reached first, and false when none matches.
     */
    @Override
    ExpressionNode buildStringArrayOperation(BinaryOperatorNode node, ExpressionNode op1,
        ExpressionNode op2) throws FormulaException
    {

        // If both operands were values, calculate the new value node.
        //
        if ((op1.type == ExpressionNodeType.Value)
            && (op2.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode1 = (ValueNode) op1;
            ValueNode valueNode2 = (ValueNode) op2;
            try
            {
                StringValue string = (StringValue) this.getValueOrNull(valueNode1);
                ArrayValue values = (ArrayValue) this.getValueOrNull(valueNode2);
                if ((string == null) || (values == null))
                {
                    return this.wrapValue(node, null);
                }
                String text = string.getString();
                for (int index = 0; index < values.getLength(); index++)
                {
                    StringValue value = (StringValue) values.get(index);
                    if (value == null)
                    {
                        return this.wrapValue(node, null);
                    }
                    if (StringUtil.MatchStringPattern(text, value.getString(),
                        false))
                    {
                        return this.wrapValue(node, BooleanValue.TRUE);
                    }
                }
                return this.wrapValue(node, BooleanValue.FALSE);
            }
            finally
            {
                ValueNode.release(valueNode1);
                ValueNode.release(valueNode2);
            }
        }

        // Otherwise return the original operation.
        //
        return this.withOperands(node, op1, op2);
    }

    /**
     * Handles a statement sequence. Evaluating runs each statement in order, releasing the
     * previous result, and returns the last statement's value node. Simplifying flattens nested
     * sequences and removes constant values everywhere but the last position, since a constant
     * statement has no effect: a sequence of an assignment, 5 and y keeps only the assignment and
     * y.
     */
    @Override
    ExpressionNode buildAndOperation(MultiOperatorNode node) throws FormulaException
    {
        int numOperands = node.size();
        ExpressionNode operand;
        ExpressionNode newOperand = null;

        // If the formula is being evaluate, return the last operand.
        //
        if (this.evaluating)
        {
            for (int i = 0; i < numOperands; i++)
            {
                // Releases the previous statement's node; on the first pass newOperand is still
                // null.
                ValueNode.release((ValueNode) newOperand);

                operand = this.translateNode(node.getOperand(i));
                if (operand == null)
                {
                    return null;
                }

                newOperand = operand;
                // Called only for its null handling: depending on the null treatment it may throw
                // the abort signal here.
                this.getValueOrNull((ValueNode) operand);
            }

            return newOperand;
        }

        // Otherwise copy the expression list.
        //
        ExpressionNodeList operands = new ExpressionNodeList();
        for (int i = 0; i < numOperands; i++)
        {
            operand = this.translateNode(node.getOperand(i));
            if (operand == null)
            {
                return null;
            }
            // A nested sequence contributes its own operands, so the result stays one flat list.
            if (operand.type == ExpressionNodeType.Semicolon)
            {
                MultiOperatorNode expression = (MultiOperatorNode) operand;
                for (int index = 0, expressionCount = expression.size(); index < expressionCount; index++)
                {
                    operands.add(expression.getOperand(index));
                }
            }
            else
            {
                operands.add(operand);
            }
        }

        // Remove any values from the middle of the list.
        //
        for (int i = operands.size() - 2; i >= 0; i--)
        {
            // Walking backwards from the second-to-last keeps unvisited indexes valid while
            // removing and always keeps the final operand, whose value is the sequence's value.
            if (operands.get(i).type == ExpressionNodeType.Value)
            {
                operands.remove(i);
            }
        }
        return makeMultiOperator(node, operands);
    }

    /**
     * Translates every operand and hands the list to makeMultiOperator. If an operand is missing
     * or translation throws, the value nodes collected so far are released; after
     * makeMultiOperator succeeds, operands is cleared so they stay with the result.
     */
    @Override
    ExpressionNode buildConcatenation(MultiOperatorNode nodes) throws FormulaException
    {
        // Simplify operands.
        //
        ExpressionNodeList operands = new ExpressionNodeList();
        try
        {
            for (int index = 0, count = nodes.size(); index < count; index++)
            {
                ExpressionNode operand = this.translateNode(nodes.getOperand(index));
                if (operand == null)
                {
                    // Missing operand.
                    //
                    return null;
                }
                operands.add(operand);
            }
            ExpressionNode result = makeMultiOperator(nodes, operands);
            operands = null;
            return result;
        }
        finally
        {
            if (operands != null)
            {
                int listSize = operands.size();
                for (int i = 0; i < listSize; i++)
                {
                    ExpressionNode listNode = operands.get(i);
                    if (listNode instanceof ValueNode)
                    {
                        ValueNode.release((ValueNode) listNode);
                    }
                }
            }

        }
    }

    /**
     * Handles an if / else-if chain. Evaluating: a clause whose condition holds comes back as its
     * statement's value node and is returned; a false clause comes back unchanged and the search
     * goes on; no match gives the type's zero value. Simplifying: clauses left with a constant
     * condition are dropped, a clause that became a plain statement ends the list, and a lone
     * remaining statement replaces the chain.
     */
    @Override
    ExpressionNode buildParentNode(ParentNode node) throws FormulaException
    {
        ExpressionNode operand;
        int count = node.size();

        // An empty case list is false.
        //
        if (count == 0)
        {
            // An empty chain folds to false, not to a zero value of the node's type.
            return this.wrapValue(node, BooleanValue.FALSE);
        }

        // If the formula is being evaluated, return the first clause that simplifies to a
        // value, otherwise zero.
        //
        if (this.evaluating)
        {
            for (int i = 0; i < count; i++)
            {
                operand = this.translateNode(node.get(i));
                if (operand == null)
                {
                    return null;
                }

                if (operand.type == ExpressionNodeType.Value)
                {
                    return operand;

                }
                // Anything other than a value must be a not-taken clause, returned untouched by
                // buildConditionalThree.
                CrystalAssert.assertTrue(operand.type == ExpressionNodeType.IfClause);
            }
            return this.wrapValue(node,FormulaValue.makeZeroValue(node.valueType));
        }

        // Otherwise copy the expression list.
        //
        ExpressionNodeList operands = new ExpressionNodeList();
        for (int i = 0; i < count; i++)
        {
            operand = this.translateNode(node.get(i));
            if (operand == null)
            {
                return null;
            }

            if (operand.type == ExpressionNodeType.IfClause
                && ((ConditionalNode) operand).getCondition().type == ExpressionNodeType.Value)
            {

                // A clause with a constant condition is dropped; its condition is false.
                //
                ConditionalNode clause = (ConditionalNode) operand;
                // A true constant condition would already have been replaced by its statement, so
                // a remaining constant condition must be false.
                CrystalAssert.assertTrue(!((BooleanValue) this
                    .getValueOrNull((ValueNode) clause.getCondition())).getBoolean());

            }

            else
            {
                operands.add(operand);
                if (operand.type != ExpressionNodeType.IfClause)
                {
                    // A plain statement, from a true condition or an else part, makes every later
                    // clause unreachable.
                    break;
                }
            }

        }

        // If the list has no more operands, simply return zero.
        //
        if (operands.size() == 0)
        {
            // Every clause was constant false, so the chain takes the zero value of its type.
            return this.wrapValue(node, FormulaValue.makeZeroValue(node.valueType));
        }
        // If there is only one operand left and it isn't a clause, then just return the
        // operand.
        //
        if (operands.size() == 1)
        {
            operand = operands.get(0);
            if (operand.type != ExpressionNodeType.IfClause)
            {
                return operand;
            }
        }
        // See if we can simplify the list.
        //
        if (haveSameChildren(node, operands))
        {
            // Identity check against the original children reuses the node when nothing changed.
            return node;
        }

        // Otherwise return a simplified clause expression list.
        //
        return new ParentNode(node, operands);
    }

    /**
     * Translates one if clause. A constant true condition replaces the clause by its translated
     * statement and a condition with no value gives a null value. A false condition returns the
     * untouched clause while evaluating, which buildParentNode reads as not taken; while
     * simplifying the clause keeps its constant condition so buildParentNode can drop it.
     */
    @Override
    ExpressionNode buildConditionalThree(ConditionalNode node) throws FormulaException
    {

        // Simplify the condition. If it cannot be chosen now, exit.
        //
        ExpressionNode condition = this.translateNode(node.getCondition());
        if (condition == null)
        {
            return null;
        }
        if (condition.type == ExpressionNodeType.Value)
        {
            ValueNode valueNode = (ValueNode) condition;
            try
            {
                BooleanValue value = (BooleanValue) this.getValueOrNull(valueNode);
                if (value == null)
                {
                    return this.wrapValue(node,null);
                }
                if (value.getBoolean())
                {
                    return this.translateNode(node.getStatement());
                }
                // The statement is not translated for a false condition, so its side effects do
                // not run.
                if (this.evaluating)
                {
                    return node;
                }

                // Keep the condition node for the simplified if clause.
                //
                valueNode = null;
            }
            finally
            {
                ValueNode.release(valueNode);
            }
        }

        // Otherwise simplify the statement and return the if clause.
        //
        ExpressionNode statement = this.translateNode(node.getStatement());
        if (statement == null)
        {
            return null;
        }
        // Rebuilt only if the condition or statement changed by identity.
        if (condition == node.getCondition() && (statement == node.getStatement()))
        {
            return node;
        }
        return ConditionalNode.makeIfElseClause(node,
            condition, statement);
    }

    /**
     * Handles a select statement: the selector is compared with each case clause in order through
     * matchesValue; the first match yields that clause's translated statement and a default clause
     * is taken when reached. Simplifying first translates the clause list and only tries a
     * constant selector. An undecidable case keeps the select node, and no match gives the type's
     * zero value.
     */
    @Override
    ExpressionNode buildConditionalFive(ConditionalNode node) throws FormulaException
    {

        // Simplify the condition for the select statement. If it cannot be simplified
        // now, exit.
        //
        ExpressionNode expression = this.translateNode(node.getCondition());
        if (expression == null)
        {
            return null;
        }
        // When only simplifying, simplify the clauses as well.
        //
        if (!this.evaluating)
        {
            ExpressionNode temp = this.translateNode(node.getStatement());
            if (temp == null)
            {
                return null;
            }
            if ((expression != node.getCondition())
                || (temp != node.getStatement()))
            {
                node = ConditionalNode.makeSelectionWithBody(node,
                    expression, (ParentNode) temp);
            }
        }

        // Iterate over each clause looking for a matching value.
        //
        if (this.evaluating || (expression.type == ExpressionNodeType.Value))
        {
            ValueNode valueNode = (ValueNode) expression;
            try
            {
                FormulaValue selectValue = this.getValueOrNull(valueNode);

                ParentNode parent = (ParentNode) node.getStatement();
                // bool holds the last match result; it stays FALSE for a list with no clauses,
                // which also yields zero.
                Object bool = Boolean.FALSE;
                for (int i = 0, count = parent.size(); i < count; i++)
                {
                    ConditionalNode clause = (ConditionalNode) parent.get(i);

                    // Stop when we find the default clause.
                    //
                    if (clause.type == ExpressionNodeType.DefaultClause)
                    {
                        return this.translateNode(clause.getStatement());
                    }
                    bool = this.matchesValue(selectValue, clause.getCondition());
                    if (bool == null)
                    {
                        // A case condition that cannot be translated yet leaves the whole select
                        // undecided.
                        return null;
                    }
                    else if (bool == Boolean.TRUE)
                    {
                        return this.translateNode(clause.getStatement());
                    }
                    else if (bool != Boolean.FALSE)
                    {
                        // A case condition that is still an expression: a later match cannot be
                        // chosen without knowing this one, so the select node is returned
                        // unchanged.
                        break;
                    }
                }

                // If no clause can match, the result is zero.
                //
                if (bool == Boolean.FALSE)
                {
                    return this.wrapValue(node,FormulaValue.makeZeroValue(node.valueType));
                }
                return node;

            }
            finally
            {
                ValueNode.release(valueNode);
                valueNode = null;
            }

        }
        return node;
    }

    /**
     * A comma list of conditions matches when any entry does; the first result that is not FALSE
     * is returned, so an undecided entry stops the search. A single condition is translated: an
     * array value matches by membership, a range by inclusion and anything else by equality, e.g.
     * 5 matches [1, 5, 9] and 1 to 10.
     */
    private Object matchesValue(FormulaValue value, ExpressionNode clauseCondition)
        throws FormulaException
    {
        // Returns TRUE or FALSE when known, the simplified condition node when not, or
        // null when the condition cannot be simplified now.
        if (clauseCondition.type == ExpressionNodeType.Comma)
        {//clauseCondition is a list of conditions

            MultiOperatorNode clauseConditionList = (MultiOperatorNode) clauseCondition;

            for (int i = 0, count = clauseConditionList.size(); i < count; i++)
            {
                Object subClauseMatchesValue = matchesValue(value, clauseConditionList.getOperand(i));

                if (subClauseMatchesValue != Boolean.FALSE)
                {
                    return subClauseMatchesValue;
                }
            }

            return Boolean.FALSE;
        }
        else
        {//clauseCondition is a single condition

            ExpressionNode conditionNode = this.translateNode(clauseCondition);
            if (conditionNode == null)
            {
                return null;
            }

            if (conditionNode.type == ExpressionNodeType.Value)
            {//clauseCondition was a value
                ValueNode conditionValueNode = (ValueNode) conditionNode;
                try
                {
                    FormulaValue clauseValue = this.getValueOrNull(conditionValueNode);

                    // If the clause value is an array, check if the select value is inside.
                    //
                    boolean result = false;
                    if ((clauseValue != null) && (value != null))
                    {
                        if (clauseValue instanceof ArrayValue)
                        {
                            result = FormulaValueUtil.containsValue(value, (ArrayValue) clauseValue,
                                this.environment.getFormulaService().getStringComparator());

                        }
                        else if (clauseValue instanceof RangeValue)
                        {
                            result = FormulaValueUtil.isInRange(value, (RangeValue) clauseValue,
                                this.environment.getFormulaService().getStringComparator());

                        }
                        else
                        {
                            result = FormulaValueUtil
                                .equalValues(value, clauseValue, this.environment
                                    .getFormulaService().getStringComparator());
                        }
                    }
                    else
                    {
                        // With a null on either side the clause matches only when both values are
                        // null.
                        result = (clauseValue == value);
                    }
                    return (result ? Boolean.TRUE : Boolean.FALSE);

                }
                finally
                {
                    // The translated condition node is released whatever the outcome.
                    ValueNode.release(conditionValueNode);
                    conditionValueNode = null;
                }
            }
            else
            {//clause was not a value

                // An untranslatable-to-value condition is returned as the node itself, which
                // buildConditionalFive treats as undecided.
                return conditionNode;
            }
        }

    }

    /**
     * Translates each child in order; any missing child makes the whole node null, and the node is
     * rebuilt only when some child object changed.
     */
    @Override
    ExpressionNode buildParentVariant(ParentNode node) throws FormulaException
    {
        // Simplify the immediate children, if possible.
        //
        ExpressionNodeList children = new ExpressionNodeList();
        for (int index = 0, count = node.size(); index < count; index++)
        {
            ExpressionNode child = this.translateNode(node.get(index));
            if (child == null)
            {
                return null;
            }
            children.add(child);
        }

        // See if the immediate children are specifically known.
        //
        if (haveSameChildren(node, children))
        {
            return node;
        }

        return new ParentNode(node, children);
    }

    /**
     * A case clause: the condition is translated first, then the statement through
     * translateRightOperand so the translated condition is released if the statement throws;
     * either part missing gives null.
     */
    @Override
    ExpressionNode buildConditionalSix(ConditionalNode node) throws FormulaException
    {

        // Simplify the condition.
        //
        ExpressionNode condition = this.translateNode(node.getCondition());
        ExpressionNode expression = this.translateRightOperand(node.getStatement(), condition);
        if (condition == null || expression == null)
        {
            return null;
        }
        if ((condition == node.getCondition()) && (expression == node.getStatement()))
        {
            return node;
        }
        return ConditionalNode.makeCaseClauseWithNext(node,
            condition, expression);
    }

    /**
     * A default clause: only the statement is translated, and the clause is rebuilt only when that
     * statement changed.
     */
    @Override
    ExpressionNode buildConditionalVariant(ConditionalNode node)
        throws FormulaException
    {

        // Simplify the statement node.
        //
        ExpressionNode expression = this.translateNode(node.getStatement());
        if (expression == null)
        {
            return null;
        }
        if (expression == node.getStatement())
        {
            return node;
        }
        return ConditionalNode.makeDefaultClauseWithStatement(node, expression);
    }

    /**
     * A while loop testing its condition first. Evaluating: each true condition counts one pass
     * and runs the body; an exit-while from the body ends the loop, except in the no-exit form,
     * which passes it outward. A condition with no value gives null; otherwise the loop's value is
     * true. Simplifying: a constant false condition folds the loop to true because the body would
     * never run.
     */
    @Override
    ExpressionNode buildConditionalFour(ConditionalNode node) throws FormulaException
    {
        boolean noExitWhile = (node.type == ExpressionNodeType.NoExitBeginningConditionWhile);

        // If the formula is being evaluate, continuously simplify the statement while
        // the condition's value is true.
        //
        if (this.evaluating)
        {

            // Simulate a while loop, simplifying the statement whenever the condition is
            // true and then returning true.
            //
            while (true)
            {
                ValueNode operandNode = (ValueNode) this.translateNode(node.getCondition());
                if (operandNode == null)
                {
                    return null;
                }
                ValueNode statementNode = null;
                try
                {

                    BooleanValue value = (BooleanValue) this.getValueOrNull(operandNode);
                    if (value == null)
                    {
                        return this.wrapValue(node,null);
                    }

                    if (value.getBoolean())
                    {
                        // Counted before the body runs, against the limit shared with every other
                        // loop in this run.
                        this.countIteration(node);
                        try
                        {
                            statementNode = (ValueNode) translateNode(node.getStatement());
                            if (statementNode == null)
                            {
                                return null;
                            }


                        }
                        catch (ExitWhileSignal exception)
                        {
                            if (noExitWhile)
                            {
                                // The no-exit form rethrows so an enclosing loop or the root
                                // handles the exit.
                                throw exception;
                            }
                            break;
                        }


                    }
                    else
                    {
                        break;
                    }

                }
                finally
                {
                    // The condition and body value nodes are released on every pass, including
                    // exits by signal.
                    ValueNode.release(operandNode);
                    ValueNode.release(statementNode);
                }
            }

            return this.wrapValue(node,BooleanValue.TRUE);

        }

        // Otherwise simplify the condition and return the while node, if possible.
        //
        ExpressionNode condition = this.translateNode(node.getCondition());
        ExpressionNode statement = this.translateNode(node.getStatement());
        if (condition == null || statement == null)
        {
            return null;
        }

        if (condition.type == ExpressionNodeType.Value)
        {
            ValueNode operandNode = (ValueNode) condition;
            BooleanValue value = (BooleanValue) this.getValueOrNull(operandNode);
            if (value == null)
            {
                return this.wrapValue(node,null);
            }
            if (!value.getBoolean())
            {
                // A true constant condition keeps the loop node instead of running it.
                return this.wrapValue(node,BooleanValue.TRUE);
            }
        }
        if ((condition == node.getCondition()) && (statement == node.getStatement()))
        {
            return node;
        }
        return noExitWhile ? ConditionalNode.makeNoExitBeginConditionWhileWithBody(
            node, condition, statement) : ConditionalNode.makeBeginConditionWhileWithBody(
            node, condition, statement);
    }

    /**
     * A loop testing its condition after the body, so the body always runs at least once while
     * evaluating. Every pass is counted, the first included, and an exit-while from the body
     * always ends this loop. Simplifying translates the body and condition and rebuilds only when
     * either changed.
     */
    @Override
    ExpressionNode buildConditionalTwo(ConditionalNode node) throws FormulaException
    {

        // If the formula is being evaluate, continuously simplify the statement while
        // the condition's value is true.
        //
        if (this.evaluating)
        {

            // Simulate a do while loop, simplifying the statement before the condition
            // each time through the loop, and then returning true.
            //
            ValueNode statementNode;
            ValueNode operandNode;
            while (true)
            {
                // Counted before the body, so a limit of 0 fails even on the first pass.
                this.countIteration(node);
                statementNode = null;
                operandNode = null;
                try
                {

                    try
                    {
                        statementNode = (ValueNode) translateNode(node.getStatement());
                        if (statementNode == null)
                        {
                            return null;
                        }

                    }
                    catch (ExitWhileSignal exception)
                    {
                        break;
                    }

                    // The condition is read after the body so it sees the body's assignments.
                    operandNode = (ValueNode) this.translateNode(node.getCondition());
                    if (operandNode == null)
                    {
                        return null;
                    }

                    BooleanValue value = (BooleanValue) this.getValueOrNull(operandNode);
                    if (value == null)
                    {
                        return this.wrapValue(node,null);
                    }

                    if (!value.getBoolean())
                    {
                        break;
                    }


                }
                finally
                {
                    ValueNode.release(statementNode);
                    ValueNode.release(operandNode);
                }
            }
            return this.wrapValue(node,BooleanValue.TRUE);

        }
        else
        {

            // Otherwise simplify the statement and condition for the loop. If it cannot
            // be simplified now, exit.
            //
            ExpressionNode statement = this.translateNode(node.getStatement());
            ExpressionNode condition = this.translateNode(node.getCondition());
            if (statement == null || condition == null)
            {
                return null;
            }

            // Return and simplified do loop, if possible.
            //
            if (statement == node.getStatement()
                    && (condition == node.getCondition()))
            {
                return node;
            }
            return ConditionalNode.makeEndConditionWhileWithBody(node,
                statement, condition);
        }
    }

    /**
     * A for loop. Evaluating reads start, end and optional step from the translated header as
     * scaled doubles, with a step of one by default. The loop variable is set before each end
     * test, so after for i := 1 to 3 it holds 4. A zero step skips the loop without setting the
     * variable, and an exit-for ends it; the loop's value is true.
     */
    @Override
    ExpressionNode buildConditional(ConditionalNode node) throws FormulaException
    {

        // If the formula is being evaluate, continuously simplify the statement while
        // the condition's value is true.
        //
        if (this.evaluating)
        {

            // Get a copy of the condition and any corresponding values.
            //
            ForConditionNode forCondition = (ForConditionNode) this.translateNode(node
                .getCondition());
            if (forCondition == null)
            {
                return null;
            }
            try
            {
                FormulaVariable variable = forCondition.getVariable()
                    .getVariable();
                NumberValue startNumber = (NumberValue) this.getValueOrNull((ValueNode) forCondition
                    .getStart());
                NumberValue endNumber = (NumberValue) this.getValueOrNull((ValueNode) forCondition
                    .getEnd());
                if (startNumber == null || endNumber == null)
                {
                    return this.wrapValue(node,null);
                }
                // Scaled values: 1 to 3 step 1 runs with 100, 200 and 300 and stops when 400
                // passes the end.
                double start = startNumber.getScaledDouble();
                double end = endNumber.getScaledDouble();
                double step = NumberValue.one.getScaledDouble();
                if (forCondition.hasStep())
                {
                    NumberValue stepNumber = (NumberValue) this.getValueOrNull(
                        (ValueNode) forCondition.getStep());
                    if (stepNumber == null)
                    {
                        return this.wrapValue(node, null);
                    }
                    step = stepNumber.getScaledDouble();
                }

                // Simulate a for loop, setting the loop variable, checking the arguments
                // and then simplifying the statement while the condition is true.
                //
                for (double current = start; (step != 0.0);)
                {
                    NumberValue currentValue = NumberValue
                        .fromScaledDouble(current);
                    this.environment.getFormulaState().setVariableValue(variable,
                        currentValue);
                    if (variablesLogger.isDebugEnabled()
                        && variable.getScope() != FormulaVariable.Scope.local)
                    {
                        variablesLogger.debug("Set " + variable.getScope()
                            + " variable '" + variable.getName() + "' to: "
                            + currentValue);
                    }
                    // The sign of step sets the direction: counting up ends once current passes
                    // end, counting down once it falls below.
                    if (((step > 0.0) ? (current > end)
                        : (current < end)))
                    {
                        break;
                    }
                    // Counted after the end test, so the final failing test is not a pass.
                    this.countIteration(node);
                    try
                    {
                        ExpressionNode statementNode = this.translateNode(node.getStatement());
                        if (statementNode == null)
                        {
                            return null;
                        }
                        // The body's value node is released straight away; only its side effects
                        // matter.
                        ValueNode.release((ValueNode) statementNode);
                    }
                    catch (ExitForSignal exception)
                    {
                        break;
                    }
                    // Each sum passes through NumberUtil.normalize before the next end test,
                    // so the test and the loop variable see the normalized value.
                    current = NumberUtil.normalize(current + step);
                }
                return this.wrapValue(node,BooleanValue.TRUE);
            }
            finally
            {
                // The translated start, end and step value nodes are released even when the body
                // throws.
                ValueNode.release((ValueNode) forCondition.getStart());
                ValueNode.release((ValueNode) forCondition.getEnd());
                if (forCondition.hasStep())
                {
                    ValueNode.release((ValueNode) forCondition.getStep());
                }
            }

        }

        else
        {

            // Otherwise simplify the condition and return the for node, if possible.
            //
            ForConditionNode condition = (ForConditionNode) this.translateNode(node.getCondition());
            ExpressionNode statement = this.translateNode(node.getStatement());
            if (condition == null || statement == null)
            {
                return null;
            }
            if (condition == node.getCondition()
                    && (statement == node.getStatement()))
            {
                return node;
            }
            return ConditionalNode.makeForStatementWithCondition(node,
                condition, statement);
        }
    }

    /**
     * Translates the variable, start, end and step of a for header in order, passing earlier
     * results along so they are released if a later translation throws. A missing part, or a
     * missing step when one is declared, gives null; the header is rebuilt only when some part
     * changed.
     */
    @Override
    ExpressionNode buildForCondition(ForConditionNode node) throws FormulaException
    {

        // Simplify the expressions for the condition arguments.
        //
        VariableNode variable = (VariableNode) this.translateNode(node.getVariable());
        ExpressionNode start = this.translateNode(node.getStart());
        ExpressionNode end = this.translateRightOperand(node.getEnd(), start);
        ExpressionNode step = this.keepNodes(node.getStep(), start, end);
        if (variable == null || start == null || end == null
                || (node.hasStep() && (step == null)))
        {
            return null;
        }

        if ((variable == node.getVariable()) && (start == node.getStart())
                && (end == node.getEnd()) && (step == node.getStep()))
        {
            return node;
        }
        return new ForConditionNode(node, variable, start, end, step);
    }

    /**
     * Exit While: while evaluating, unwinds to the nearest while loop through the shared signal,
     * which buildConditionalFour and buildConditionalTwo catch; with no loop around it
     * simplifyNode reports MishandledExitWhile.
     */
    @Override
    ExpressionNode buildLeaf(LeafNode node) throws FormulaException
    {

        // If evaluating the formula, throw a signal used to terminate evaluating of the
        // enclosing while loop.
        //
        if (this.evaluating)
        {
            throw WHILE_EXIT_SIGNAL;
        }

        // Otherwise simply keep the node as is.
        //
        return node;
    }

    /**
     * Exit For: while evaluating, unwinds to the nearest for loop in buildConditional; with none
     * around it simplifyNode reports MishandledExitFor.
     */
    @Override
    ExpressionNode buildLeafValue(LeafNode node) throws FormulaException
    {

        // If evaluating the formula, throw a signal used to terminate evaluating of the
        // enclosing for loop.
        //
        if (this.evaluating)
        {
            throw FOR_EXIT_SIGNAL;
        }

        // Otherwise simply keep the node as is.
        //
        return node;
    }

    /**
     * Exit Function: while evaluating, unwinds to simplifyNode, which then reads the assigned
     * return value from the last child of the root.
     */
    @Override
    ExpressionNode buildLeafOther(LeafNode node) throws FormulaException
    {

        // If evaluating the formula, throw a signal used to terminate the enclosing
        // function.
        //
        if (this.evaluating)
        {
            throw FUNCTION_EXIT_SIGNAL;
        }

        // Otherwise simply keep the node as is.
        //
        return node;
    }

    /**
     * Loop option: while evaluating, replaces the iteration limit for the rest of this run, so a
     * limit of 10 makes the eleventh counted pass fail with TooManyIterations.
     */
    @Override
    ExpressionNode buildOptionLoop(OptionLoopNode node) throws FormulaException
    {

        // When evaluating, take the iteration limit from the option and return true.
        //
        if (this.evaluating)
        {
            this.maxIterations = node.getMaxIterations();
            return this.wrapValue(node,BooleanValue.TRUE);
        }

        // Otherwise simply keep the node as is.
        //
        return node;
    }

    /**
     * Counts one loop pass and throws TooManyIterations once the count exceeds maxIterations:
     * under the default of 100000 the pass numbered 100001 fails.
     */
    private void countIteration(ConditionalNode node) throws FormulaException
    {
        this.iterationCount++;
        if (this.iterationCount > this.maxIterations)
        {
            throw newFormulaError("TooManyIterations", node);
        }
    }

    /**
     * Reached only when simplifying. A custom function definition is rebuilt from its translated
     * header, argument list and body; a null argument list is expected only for a definition
     * without arguments, and a null body makes the result null.
     */
    @Override
    ExpressionNode buildCustomFunction(CustomFunctionDefinitionNode node)
        throws FormulaException
    {
        CrystalAssert.assertTrue(!this.evaluating);

        // Simplify the definition header elements.
        //
        ExpressionNode header = this.translateNode(node.getHeader());
        ExpressionNode param = this.translateNode(node.getArgumentList());
        if ((param == null))
        {
            CrystalAssert.assertTrue(node.getArgumentList() == null
                    || node.getArgumentList().size() == 0);
        }

        // Simplify the custom function body.
        //
        ExpressionNode body = this.translateNode(node.getBody());
        if ((body == null))
        {
            return null;
        }

        if ((param == node.getArgumentList()) && (body == node.getBody()))
        {
            return node;
        }
        return new CustomFunctionDefinitionNode(node,
            node.definition, header, param, body);
    }

    /**
     * Folds a function call when it may run now: always while evaluating, otherwise only if the
     * function allows compile-time evaluation. Every operand has to be a value or a field
     * reference. Null operands get their null treatment first; a function that does not accept
     * null arguments then returns null without being called. A non-null result must have the
     * node's value type.
     */
    @Override
    ExpressionNode buildFunction(FunctionNode node, ExpressionNode operands[])
        throws FormulaException
    {
        FormulaFunction function = (FormulaFunction) node.function;
        // Label used only in log messages.
        String customName = "Function";
        if (FormulaFunctionDefinitionBase.isCustomFunction(function))
        {
            customName = "Custom function";
        }

        // When only simplifying, keep functions unevaluated unless they allow
        // evaluation at compile time.
        //
        if (!this.evaluating && !FormulaFunctionBase.allowCompileTimeEvaluation(function))
        {
            return this.keepFunctionNode(node, operands);
        }

        // Simplify the function's defeat operands.
        //
        int defeatCount = operands.length;
        try
        {
            // If any operand is neither a value nor a field reference, keep the call.
            //
            for (int i = 0; i < defeatCount; i++)
            {
                ExpressionNode operand = operands[i];
                if (operand.type != ExpressionNodeType.Value
                    && (operand.type != ExpressionNodeType.FieldReference))
                {
                    // An operand still holding an expression means the call cannot run yet, so it
                    // is rebuilt instead.
                    return this.keepFunctionNode(node, operands);
                }
            }

            // Otherwise, try to evaluate the custom/standard fuction.
            //
            if (functionsLogger.isDebugEnabled())
            {
                StringBuilder formalParameters = new StringBuilder();
                for (int i = 0; i < defeatCount; i++)
                {
                    ExpressionNode operand = operands[i];

                    if (i == 0)
                    {
                        formalParameters.append(" with ");
                    }
                    else
                    {
                        formalParameters.append(", ");
                    }

                    if (operand.type == ExpressionNodeType.FieldReference)
                    {
                        formalParameters.append(((FieldNode) operand).getField().getFormulaForm());
                    }
                    else
                    {
                        formalParameters.append(operand.getFormulaValue());
                    }
                }
                functionsLogger.debug("Calling " + StringUtil.toLowerCaseEng(customName)
                    + " '" + function.getIdentifier() + "'"
                    + formalParameters.toString() + "...");
            }

            FormulaValueReference operandValues[] = ArrayPool.borrowFormulaValueReferences(
                defeatCount, this.environment);

            try
            {
                boolean containNullValue = false;
                for (int i = 0; i < defeatCount; i++)
                {
                    ExpressionNode operand = operands[i];
                    if (operand.type == ExpressionNodeType.Value)
                    {
                        // A value node with no stored value gets its null treatment now: a
                        // substituted value replaces the node in operands, while a real null marks
                        // the call.
                        if (((ValueNode) operand).getFormulaValue() == null)
                        {
                            FormulaValue operandNullValue = this
                                .getValueOrNull((ValueNode) operand);
                            if (operandNullValue != null)
                            {
                                ValueNode.release((ValueNode) operand);
                                operand = this.wrapValue(operand, operandNullValue);
                                operands[i] = operand;
                            }
                            else
                            {
                                containNullValue = true;
                            }
                        }
                    }
                    // The operand nodes themselves are passed as the value references.
                    operandValues[i] = operand;
                }

                try
                {
                    // Only evaluate with null operands if the function allows null
                    // arguments.
                    FormulaValue returnValue = null;
                    if (!containNullValue
                            || FormulaFunctionBase.allowNullArguments(function))
                    {
                        returnValue = FormulaFunctionBase.evaluate(function, operandValues,
                            this.environment);
                    }
                    if (functionsLogger.isInfoEnabled())
                    {
                        functionsLogger.info(customName + " '" + function.getIdentifier()
                            + "' returned: " + returnValue);
                    }
                    // A null return skips the type check.
                    if (returnValue != null
                            && (returnValue.getFormulaValueType() != node.valueType))
                    {
                        throw newFormulaError("WrongReturnValueType", node);
                    }

                    // Wrap a node for the result and return it.
                    //
                    ValueNode returnValueNode = this.wrapValue(node, returnValue);
                    // The tags record where the value came from: getValueOrNull later reads
                    // hasOperand for the null treatment and hasVariable for zero substitution, and
                    // describeNullValue names the function.
                    returnValueNode.setFunction(function);
                    returnValueNode.setHasOperand(FormulaFunctionBase.isFieldValue(function));
                    returnValueNode
                        .setHasVariable(FormulaFunctionBase.isVariableValue(function));
                    return returnValueNode;
                }
                catch (FormulaFunctionArgumentException exception)
                {
                    // charIndex selects which operand the argument error is located at.
                    throw wrapFormulaError(exception, operands[exception.charIndex]);
                }
                catch (FormulaFunctionCallException exception)
                {
                    throw wrapFormulaError(exception, node);
                }
            }
            finally
            {
                ArrayPool.releaseFormulaValueReferences(operandValues,this.environment);
            }
        }
        catch (FormulaException exception)
        {
            // Unless errors are to be reported, keep the function call and leave the
            // error until evaluation time.

            if (!this.evaluating && !this.reportErrors)
            {
                if (functionsLogger.isDebugEnabled())
                {
                    functionsLogger.debug(customName + " '"
                        + function.getIdentifier() + "' did not return: "
                        + exception);
                    functionsLogger
                        .debug("    Ignoring error until evaluation time.");
                }
                return this.keepFunctionNode(node, operands);
            }
            if (functionsLogger.isEnabledFor(Level.WARN))
            {
                functionsLogger.warn(customName + " '"
                    + function.getIdentifier() + "' did not return: "
                    + exception);
            }
            // Rethrown after logging; the finally block still releases the operand nodes.
            throw exception;
        }
        finally
        {
            // Every value operand is released whichever way the method ends.
            for (int i = 0; i < operands.length; i++)
            {
                ExpressionNode operand = operands[i];
                if (operand instanceof ValueNode)
                {
                    ValueNode.release((ValueNode) operand);
                }
            }
            operands = null;
        }
    }

    /**
     * Reuses the original call when every operand is the same object as before, else builds a new
     * call node over the translated operands.
     */
    private ExpressionNode keepFunctionNode(FunctionNode node, ExpressionNode operands[])
        throws FormulaException
    {

        if (haveSameChildrenArray(node, operands))
        {
            return node;
        }
        return new FunctionNode(node, operands);
    }

    /**
     * Evaluating builds nodes through ValueNode.create with the environment, simplifying through
     * the constructor; a null value gives a node with no stored value, which getValueOrNull
     * resolves later.
     */
    private ValueNode wrapValue(ExpressionNode node, FormulaValue value)
    {

        // If the formula is being evaluated, return a value node that wraps the
        // corresponding value.
        //
        if (this.evaluating)
        {
            return ValueNode.create(node, value, this.environment);
        }

        // Otherwise, return a new value node for the given Value.
        //
        return new ValueNode(node, value);
    }

    /**
     * Gets the value of the node.
     * 
     * @param node The node to look at.
     * @return The corresponding value, or null if the value is unknown.
     */
    private FormulaValue getValueOrNull(ValueNode node)
    {

        // If the node has a known value, return that value.
        //
        FormulaValue value = node.getFormulaValue();
        if (value != null)
        {
            return value;
        }

        // If the node's value is null, return the null value tag as appropriate.
        //
        if (node.hasOperand())
        {
            // A node flagged hasOperand, from a field or a field-valued function, goes through the
            // formula's null treatment.
            return this.handleNullValue(node);
        }

        // If the node is tagged with a default, then see if we can substitute it.
        //
        if (node.hasVariable())
        {
            // A node flagged hasVariable reads as its type's zero value instead of null.
            return FormulaValue.makeZeroValue(node.valueType);
        }

        // The value of this node could not be determined.
        //
        return null;
    }

    /**
     * Gets the value of the node.
     * 
     * @param node The node to look at.
     * @return The corresponding value, or null if the value is either unknown or 'null'.
     */
    private FormulaValue getValueIfKnown(ValueNode node)
    {

        // If the node has a known value, return that value.
        //
        FormulaValue value = node.getFormulaValue();
        // Same as getValueOrNull except that a hasVariable node is not replaced by a zero value.
        if (value != null)
        {
            return value;
        }

        // If the node's value is null, return the null value tag as appropriate.
        //
        if (node.hasOperand())
        {
            return this.handleNullValue(node);
        }

        // The value of this node could not be determined.
        //
        return null;
    }

    /**
     * Applies the formula's null treatment setting by its numeric value: 0 aborts unless the field
     * allows null, 1 substitutes the type's zero value, and any other setting leaves the value
     * null.
     */
    private FormulaValue handleNullValue(ValueNode node)
    {

        // Handle null values as specified by the formula's null treatment.
        //
        switch (this.environment.getFormulaInfo().getNullTreatment().getValue())
        {

        // If we should abort on nulls, then simply throw an appropriate signal.
        //
            case 0:
                if (fieldsLogger.isEnabledFor(Level.WARN))
                {
                    fieldsLogger
                        .warn(describeNullValue(node)
                            + " Interrupting formula evaluation.");
                }
                // A field whose null value is allowed does not abort the evaluation.
                if (node.getOperandField() instanceof NullVerifier
                    && ((NullVerifier) node.getOperandField()).allowsNull())
                {
                    // The field itself accepts null, so null is returned instead of aborting.
                    return null;
                }
                else
                {
                    // Unwinds to simplifyNode or simplifyToValue, which turn it into a null
                    // result.
                    throw NULL_ABORT_SIGNAL;
                }

            // If we should substitute zero, then simply return zero.
            //
            case 1:
                if (fieldsLogger.isDebugEnabled())
                {
                    fieldsLogger.debug(describeNullValue(node)
                        + " Substituting 'zero' value.");
                }
                // The zero value matches the node's declared type.
                return FormulaValue.makeZeroValue(node.valueType);

            default:
                return null;
        }
    }

    /**
     * Builds the log text for a null, naming the field first, then the function, else a generic
     * message.
     */
    private String describeNullValue(ValueNode node)
    {
        // Null coming from a field.
        //
        OperandField field = node.getOperandField();
        if (field != null)
        {
            return "Field " + field.getFormulaForm() + " is null.";
        }

        // Null coming from a function.
        //
        FormulaFunction function = node.getFunction();
        if (function != null)
        {
            return "Function '" + function.getIdentifier() + "' returned null.";
        }

        // If we don't know where it came from:
        //
        return "An unknown field is null.";
    }

    /**
     * Unchecked exceptions used only for control flow; they are thrown through the methods above
     * without being declared.
     */
    private static class ExitWhileSignal extends RuntimeException
    {
    }

    private static class ExitForSignal extends RuntimeException
    {
    }

    private static class ExitFunctionSignal extends RuntimeException
    {
    }

    private static class NullAbortSignal extends RuntimeException
    {
    }

    /**
     * Single shared instances, created when the class loads, are thrown each time, so no exception
     * object is built per exit and the stack trace they carry is the one recorded at creation.
     */
    private static final ExitWhileSignal WHILE_EXIT_SIGNAL = new ExitWhileSignal();

    private static final ExitForSignal FOR_EXIT_SIGNAL = new ExitForSignal();

    private static final ExitFunctionSignal FUNCTION_EXIT_SIGNAL = new ExitFunctionSignal();

    private static final NullAbortSignal NULL_ABORT_SIGNAL = new NullAbortSignal();

}
