/*
 * Assigns value types to a parsed formula's expression tree, inserting coercions and rejecting
 * invalid combinations by throwing FormulaException. checkFormula is the entry point: it resets
 * the loop-depth counters, runs the inherited checkSafely over the tree and stores the resulting
 * type in the environment's FormulaInfo. The other methods also feed that FormulaInfo with
 * referenced fields, variables, functions, side effects and string-comparison dependence. The
 * check methods call checkNode on child nodes themselves; the build methods receive operands that
 * already carry a valueType, and each method sets its node's valueType before returning it, with
 * null passed upward when a child check yields null. Function calls are resolved by scoring every
 * overload, coercing the arguments to the winner and then validating or evaluating it at compile
 * time.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Extends ExpressionTypeChecker, whose environment field supplies the formula being checked, its
 * FormulaInfo, the variable manager and the formula context used throughout.
 */
class FormulaTypeChecker extends ExpressionTypeChecker {

    /**
     * Number of enclosing loop bodies that allow an exit statement; checkLoop and checkLoopBody
     * raise it while checking a body, and checkLeafNode rejects a leaf when it is zero.
     */
    private int whileDepth;

    /**
     * Number of enclosing bodies checked through checkCaseNode; checkLeafValue rejects a leaf when
     * it is zero.
     */
    private int forDepth;

    private final int maxValue = Integer.MAX_VALUE;

    /**
     * The environment must describe the formula that will later be passed to checkFormula, since
     * every check reads the formula definition and FormulaInfo from it.
     */
    public FormulaTypeChecker(FormulaEnvironment environment) {
        super(environment);
    }

    /**
     * Returns the typed tree, or null when checkSafely yields null, and in both cases leaves a
     * value type recorded on the FormulaInfo.
     */
    public ExpressionNode checkFormula(ExpressionNode formula) throws FormulaException {
        // The counters are incremented and decremented around body checks without a finally block,
        // so a check that ended in an exception can leave them raised; resetting them here keeps
        // such a leftover count out of this run.
        whileDepth = forDepth = 0;

        FormulaDefinitionBase formulaDef = environment.getFormula();
        FormulaInfo formulaInfo = environment.getFormulaInfo();

        FormulaValueType requiredType = formulaDef.getRequiredFormulaValueType();
        // On a null result the formula still gets a type: the required type if one is set,
        // otherwise string, but only when no type had been recorded before.
        if ((formula = checkSafely(formula)) == null) {
            if (requiredType != FormulaValueType.unknown)
                formulaInfo.setValueType(requiredType);
            else if (formulaInfo.getFormulaValueType() == FormulaValueType.unknown)
                formulaInfo.setValueType(FormulaValueType.string);
            return null;
        }

        // Custom functions may return arrays and ranges; every other formula has to produce a
        // scalar, non-range value.
        if (!formulaDef.isCustomFunction()) {
            if (formula.valueType.isArray())
                throw newError("FormulaReturnsArray", formula);
            if (formula.valueType.isRange())
                throw newError("FormulaReturnsRange", formula);
        }

        // An exact type match is required here; no coercion toward the required type is attempted,
        // so a formula producing a different type fails even when it could be converted.
        if (requiredType != FormulaValueType.unknown
                && formula.valueType != requiredType)
            throw newErrorWithArgs("FormulaReturnsAInsteadOfB", new String[] {
                    formula.valueType.toString(), requiredType.toString() }, formula);

        formulaInfo.setValueType(formula.valueType);
        return formula;
    }

    /**
     * Literal values already carry their type, so they pass through unchanged.
     */
    ExpressionNode checkValue(ValueNode value) throws FormulaException {
        return value;
    }

    /**
     * Used where the field's value is read, so the field must have a known base type; checkField,
     * for other uses, skips this test.
     */
    ExpressionNode checkFieldValue(FieldNode field) throws FormulaException {
        resolveField(field);
        if (field.valueType.getBaseFormulaValueType() == FormulaValueType.unknown)
            throw newError("CannotUseValueOfFieldInFormula", field);
        return field;
    }

    ExpressionNode checkField(FieldNode field) throws FormulaException {
        resolveField(field);
        return field;
    }

    /**
     * Rejects fields inside custom functions, compiles a referenced formula field that has no
     * valid code yet, copies the field's type onto the node and records the field as an operand of
     * the current formula.
     */
    private void resolveField(FieldNode fieldNode) throws FormulaException {
        FormulaDefinitionBase formulaField;

        if (environment.getFormula().isCustomFunction())
            throw newError("CannotUseFieldsInCustomFunction", fieldNode);
        OperandField operandField = fieldNode.getField();

        if (operandField instanceof FormulaDefinitionBase) {
            formulaField = (FormulaDefinitionBase) operandField;
            // Compiling the referenced formula first makes its result type available before it is
            // copied onto the node below.
            if (!formulaField.getFormulaInfo().hasValidCode())
                try {
                    formulaField.compile(environment.getFormulaContext());
                } catch (FormulaException e) {
                    // Only a recursive-compile failure becomes an error at this field; any other
                    // compile failure is caught here, and checking continues with the type the
                    // field reports.
                    if (e.getResourceKey().equals("RecursiveCompileDetected"))
                        throw newError("RecursiveCompileDetected", fieldNode);
                }
        }
        fieldNode.valueType = operandField.getFormulaValueType();
        environment.getFormulaInfo().addOperandField(operandField);
    }

    /**
     * Reads of a variable only resolve it; checkVariableReference adds side-effect tracking for
     * writes.
     */
    ExpressionNode checkVariable(VariableNode variable) throws FormulaException {
        resolveVariable(variable);
        return variable;
    }

    /**
     * A reference to a non-local variable is recorded as a side effect of the formula, because
     * assigning to it changes state outside this formula's evaluation; local variables are not
     * recorded.
     */
    ExpressionNode checkVariableReference(VariableNode variable)
            throws FormulaException {
        resolveVariable(variable);
        if (variable.getVariable().getScope() != FormulaVariable.VariableScope.LOCAL)
            environment.getFormulaInfo().recordSideEffect(variable.getVariable());
        return variable;
    }

    /**
     * Binds the node to a variable from the variable manager, declaring a new one when lookup
     * fails, and reconciles the node's declared type with the variable's stored type. The
     * variable's type wins when known; a differing declaration can retype a variable only while it
     * is still unused. Non-local variables are added to the FormulaInfo, and a node whose final
     * type has an unknown base is typed as number.
     */
    private void resolveVariable(VariableNode variableNode) throws FormulaException {
        variableNode
                .setVariable(environment.getVariableManager().getVariable(
                        variableNode.getName(), variableNode.getScope()));
        // Starts as the node's declared type, which stays the result when a new variable is
        // declared below.
        FormulaValueType variableType = variableNode.valueType;

        if (variableNode.getVariable() == null) {
            // Lookup can only fail for a node that declares the variable; a plain use of an
            // undeclared name should not reach this point.
            Assertions.check(variableNode.hasDeclaredValue());
            FormulaVariable variable = environment.getVariableManager()
                    .declareVariable(variableNode.getName(), variableNode.getScope(),
                            variableNode.valueType);
            variableNode.setVariable(variable);
        } else {
            variableType = variableNode.getVariable().getFormulaValueType();
            if (variableType.getBaseFormulaValueType() == FormulaValueType.unknown) {
                // A variable of unknown type may be declared or referenced, but its value cannot
                // be read yet; the message differs when the node is marked as needing a value.
                if (variableNode.nodeType == ExpressionNodeType.VariableValue
                        && !variableNode.hasDeclaredValue())
                    if (variableNode.mustHaveValue())
                        throw newErrorWithArgs("FormulaMustHaveAValue",
                                new String[] { variableNode.getName() }, variableNode);
                    else
                        throw newErrorWithArgs("VariableValueUnknown",
                                new String[] { variableNode.toString() }, variableNode);
            } else if (variableNode.valueType != variableType
                    && variableNode.valueType.getBaseFormulaValueType() != FormulaValueType.unknown)
                if (variableNode.getVariable().isUsed())
                    throw newErrorWithArgs("IncompatibleVariableDeclarations",
                            new String[] { variableNode.getScope().toString(),
                                    variableNode.getName(), variableType.toString() },
                            variableNode);
                else {
                    variableNode.getVariable().setFormulaValueType(variableNode.valueType);
                    variableType = variableNode.valueType;
                }
        }

        if (variableNode.getVariable().getScope() != FormulaVariable.VariableScope.LOCAL)
            environment.getFormulaInfo().addVariable(variableNode.getVariable());
        // For example a variable whose stored type has an unknown base type leaves this node typed
        // as number.
        variableNode.valueType = variableType.getBaseFormulaValueType() == FormulaValueType.unknown ? FormulaValueType.number
                : variableType;
    }

    // Wraps a numeric expression in a Normalize node unless it already is one.
    private static ExpressionNode toNumeric(ExpressionNode e) {
        // Callers must only pass numeric expressions; the wrapping is idempotent, so calling it
        // twice on the same node adds a single Normalize layer.
        Assertions.check(e.valueType.isNumeric());
        if (e.nodeType == ExpressionNodeType.Normalize)
            return e;

        // The operand is given both to the constructor and to setOperand, so the new node ends up
        // owning it as its operand.
        UnaryOperatorNode node = new UnaryOperatorNode(e,
                ExpressionNodeType.Normalize);
        node.setOperand(e);
        return node;
    }

    /**
     * Each unary builder below differs only in the result type handed to setUnaryOperand; the
     * operand is attached unchanged and no coercion is inserted.
     */
    ExpressionNode buildUnaryOperation(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.bool, op);
    }

    /**
     * The result type is the merge of the operand's type with currency, so it depends on
     * TypePromotion's rules for the operand.
     */
    ExpressionNode buildIntegerUnary(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode,
                TypePromotion.merge(op.getFormulaValueType(), FormulaValueType.currency), op);
    }

    ExpressionNode buildRealUnary(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, op.valueType, op);
    }

    ExpressionNode buildDateUnary(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode,
                TypePromotion.merge(op.getFormulaValueType(), FormulaValueType.dateTime), op);
    }

    ExpressionNode buildDateNegation(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.dateTime, op);
    }

    ExpressionNode buildDateNumericNegation(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.dateTimeRange, op);
    }

    ExpressionNode buildDateTimeUnary(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.dateTimeRangeArray, op);
    }

    /**
     * Result is the range form of the operand's type, keeping the operand's base type.
     */
    ExpressionNode buildNonBooleanUnary(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, op.valueType.getRangeFormulaValueType(), op);
    }

    /**
     * Result is the array form of the operand's type.
     */
    ExpressionNode buildArrayUnary(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, op.valueType.getArrayFormulaValueType(), op);
    }

    ExpressionNode buildNumericSign(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.number, op);
    }

    ExpressionNode buildStringSign(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.currency, op);
    }

    ExpressionNode buildIntegerNegation(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.number, op);
    }

    ExpressionNode buildRealNegation(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.currency, op);
    }

    ExpressionNode buildNumericOperand(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, op.valueType, op);
    }

    ExpressionNode buildBooleanUnary(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        return setUnaryOperand(opNode, FormulaValueType.bool, op);
    }

    /**
     * The flag is passed to makeArithmeticNode, which types the node as currency when it is true
     * and number when it is false; operand order is kept.
     */
    ExpressionNode buildNumericComparison(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        return makeArithmeticNode(opNode, op1, op2, cFirst);
    }

    /**
     * With the flag false the operands are swapped, so op2 becomes the left operand; the result
     * type is the same either way.
     */
    ExpressionNode buildIntegerComparison(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        return cFirst ? setBinaryOperands(opNode, FormulaValueType.date, op1, op2)
                : setBinaryOperands(opNode, FormulaValueType.date, op2, op1);
    }

    ExpressionNode buildDateComparison(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        return cFirst ? setBinaryOperands(opNode, FormulaValueType.dateTime, op1, op2)
                : setBinaryOperands(opNode, FormulaValueType.dateTime, op2, op1);
    }

    ExpressionNode buildTimeComparison(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        return cFirst ? setBinaryOperands(opNode, FormulaValueType.time, op1, op2)
                : setBinaryOperands(opNode, FormulaValueType.time, op2, op1);
    }

    ExpressionNode buildDateTimeComparison(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        return cFirst ? setBinaryOperands(opNode, FormulaValueType.dateTime, op1, op2)
                : setBinaryOperands(opNode, FormulaValueType.dateTime, op2, op1);
    }

    ExpressionNode buildStringComparison(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.string, op1, op2);
    }

    /**
     * Both operands must have the identical type, which becomes the result type.
     */
    ExpressionNode buildArrayBinary(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        Assertions.check(op1.valueType == op2.valueType);
        return setBinaryOperands(opNode, op1.valueType, op1, op2);
    }

    /**
     * Same typing rule as buildNumericComparison: currency when the flag is true, number
     * otherwise.
     */
    ExpressionNode buildScalarArithmetic(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        return makeArithmeticNode(opNode, op1, op2, cFirst);
    }

    ExpressionNode buildIntegerDateArithmetic(BinaryOperatorNode opNode,
            ExpressionNode op1, ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.date, op1, op2);
    }

    ExpressionNode buildDateArithmetic(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.number, op1, op2);
    }

    ExpressionNode buildTimeArithmetic(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.time, op1, op2);
    }

    ExpressionNode buildTimeTimeArithmetic(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.number, op1, op2);
    }

    ExpressionNode buildDateTimeArithmetic(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.dateTime, op1, op2);
    }

    ExpressionNode buildDateTimeSubtraction(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.number, op1, op2);
    }

    ExpressionNode buildPower(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        return makeArithmeticNode(opNode, op1, op2, cFirst);
    }

    /**
     * Typed by makeArithmeticNode like the other arithmetic builders; no separate check on the
     * divisor is done here.
     */
    ExpressionNode buildDivision(BinaryOperatorNode divideNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        return makeArithmeticNode(divideNode, op1, op2, cFirst);
    }

    ExpressionNode buildIntegerDivision(BinaryOperatorNode divideNode,
            ExpressionNode op1, ExpressionNode op2, boolean cFirst)
            throws FormulaException {
        return makeArithmeticNode(divideNode, op1, op2, cFirst);
    }

    ExpressionNode buildModulo(BinaryOperatorNode modNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(modNode, FormulaValueType.number, op1, op2);
    }

    /**
     * When the left operand's base type is string, the formula is flagged as depending on string
     * comparison. When the left operand is numeric, both operands are wrapped in Normalize nodes;
     * toNumeric asserts its argument is numeric, so a numeric left operand requires a numeric
     * right operand too.
     */
    ExpressionNode buildAdd(BinaryOperatorNode addNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        if (op1.valueType.isNumeric()) {
            op1 = toNumeric(op1);
            op2 = toNumeric(op2);
        }
        return setBinaryOperands(addNode, FormulaValueType.bool, op1, op2);
    }

    ExpressionNode buildSubtract(BinaryOperatorNode subNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        if (op1.valueType.isNumeric()) {
            op1 = toNumeric(op1);
            op2 = toNumeric(op2);
        }
        return setBinaryOperands(subNode, FormulaValueType.bool, op1, op2);
    }

    /**
     * Same flagging and normalization as buildAdd; makeBooleanNode then types the node as bool and
     * keeps operand order only when the flag is true, otherwise swapping them.
     */
    ExpressionNode buildRangeOrArray(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        if (op1.valueType.isNumeric()) {
            op1 = toNumeric(op1);
            op2 = toNumeric(op2);
        }
        return makeBooleanNode(opNode, op1, op2, cFirst);
    }

    ExpressionNode buildMultiplyOrScalar(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        if (op1.valueType.isNumeric()) {
            op1 = toNumeric(op1);
            op2 = toNumeric(op2);
        }
        return makeBooleanNode(opNode, op1, op2, cFirst);
    }

    ExpressionNode buildRangeAdd(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        if (op1.valueType.isNumeric()) {
            op1 = toNumeric(op1);
            op2 = toNumeric(op2);
        }
        return makeBooleanNode(opNode, op1, op2, cFirst);
    }

    /**
     * Always flags string-comparison dependence, without looking at the operand types.
     */
    ExpressionNode buildStringRange(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        environment.getFormulaInfo().dependsOnStringComparison(true);
        return setBinaryOperands(opNode, FormulaValueType.bool, op1, op2);
    }

    ExpressionNode buildLogical(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2, boolean cFirst) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        if (op1.valueType.isNumeric()) {
            op1 = toNumeric(op1);
            op2 = toNumeric(op2);
        }
        return makeBooleanNode(opNode, op1, op2, cFirst);
    }

    /**
     * The result is the range form of the left operand's type, and only the left operand's base
     * type decides the string flag.
     */
    ExpressionNode buildEquality(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        return setBinaryOperands(opNode, op1.valueType.getRangeFormulaValueType(), op1,
                op2);
    }

    /**
     * Result type is the range form of the operand's type.
     */
    ExpressionNode buildNot(UnaryOperatorNode opNode, ExpressionNode op)
            throws FormulaException {
        if (op.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        return setUnaryOperand(opNode, op.valueType.getRangeFormulaValueType(), op);
    }

    /**
     * Builds an array literal from already-checked children: empty lists and nested arrays are
     * rejected, element types are merged left to right, every element is coerced to the merged
     * type, and the node becomes the array form of that type. A null child makes the whole result
     * null.
     */
    ExpressionNode buildParentNode(ParentNode parent, ExpressionNode[] children)
            throws FormulaException {
        int size = children.length;
        if (size == 0)
            throw newError("NoEmptyArrays", parent);
        FormulaValueType elementType = null;
        for (int i = 0; i < size; ++i) {
            ExpressionNode child = children[i];
            if (child == null)
                return null;
            if (child.valueType.isArray())
                throw newError("NoArraysInArrays", child);
            // Children are stored before the merge so that the coercion pass below can read them
            // back from the parent.
            parent.set(i, child);
            if (i == 0)
                elementType = child.valueType;
            else {
                elementType = TypePromotion.merge(elementType, child.valueType);
                // A null merge means the types cannot share one element type; the error points at
                // the first child that breaks compatibility.
                if (elementType == null)
                    throw newError("IncompatibleMakeArrayTypes", child);
            }
        }
        // A second pass is needed because the final element type is known only after every child
        // has been merged.
        for (int i = 0; i < size; ++i)
            parent.set(i, coerceToType(parent.get(i), elementType));

        parent.valueType = elementType.getArrayFormulaValueType();
        return parent;
    }

    /**
     * The variable must already have an array type and the new size must be exactly number; the
     * node takes the variable's array type.
     */
    ExpressionNode buildRedim(RedimNode redim, ExpressionNode var, ExpressionNode number)
            throws FormulaException {
        if (!var.valueType.isArray())
            throw newError("ArrayVariableRequired", var);
        if (number.valueType != FormulaValueType.number)
            throw newError("NumberRequired", number);
        redim.valueType = var.valueType;
        redim.setVariable(var);
        redim.setDimension(number);
        return redim;
    }

    ExpressionNode buildNumberSubscript(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.string, op1, op2);
    }

    ExpressionNode buildRangeSubscript(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.string, op1, op2);
    }

    /**
     * Indexing a scalar-typed operand yields the non-array form of its type.
     */
    ExpressionNode buildScalarSubscript(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, op1.valueType.getNonArrayFormulaValueType(),
                op1, op2);
    }

    /**
     * The result keeps the full type of the indexed operand.
     */
    ExpressionNode buildRangeArraySubscript(BinaryOperatorNode opNode,
            ExpressionNode op1, ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, op1.valueType, op1, op2);
    }

    ExpressionNode buildArrayIndex(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, op1.valueType.getNonArrayFormulaValueType(),
                op1, op2);
    }

    /**
     * An untyped variable takes the right-hand side's type, being wrapped into an array first when
     * the variable is marked as an array. A typed variable gets conversions applied to the
     * right-hand side in a fixed order (number to currency, to range, date to dateTime, to array),
     * after which the converted type must equal the variable's type exactly. The node's type is
     * the right-hand side's final type.
     */
    ExpressionNode buildVariableAssignment(BinaryOperatorNode opNode,
            ExpressionNode lhs, ExpressionNode rhs) throws FormulaException {
        // The left-hand side is assumed to be a VariableNode already bound by resolveVariable.
        FormulaVariable variable = ((VariableNode) lhs).getVariable();

        if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.unknown) {
            if (variable.getFormulaValueType().isArray() && !rhs.valueType.isArray())
                rhs = toArray(rhs);

            lhs.valueType = rhs.valueType;
            // Storing the type on the variable makes later uses and assignments check against it.
            variable.setFormulaValueType(lhs.valueType);
        } else {
            if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency
                    && rhs.valueType.getBaseFormulaValueType() == FormulaValueType.number)
                rhs = toCurrency(rhs);
            if (variable.getFormulaValueType().isRange() && !rhs.valueType.isRange())
                rhs = toRange(rhs);
            if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.dateTime
                    && rhs.valueType.getBaseFormulaValueType() == FormulaValueType.date)
                rhs = toDateTime(rhs);
            if (variable.getFormulaValueType().isArray() && !rhs.valueType.isArray())
                rhs = toArray(rhs);

            // Conversions only cover the listed cases; for example assigning a string to a number
            // variable reaches this comparison unchanged and fails.
            if (variable.getFormulaValueType() != rhs.valueType)
                throw newError("IncompatibleAssignment", rhs);
        }
        return setBinaryOperands(opNode, rhs.valueType, lhs, rhs);
    }

    /**
     * The left-hand side is a subscript node whose left operand is the array variable. A typed
     * variable, or any array right-hand side, goes through the same conversions as a plain
     * assignment except the array wrap, and must then match the variable's element type. An
     * untyped variable instead becomes an array of the right-hand side's type.
     */
    ExpressionNode buildSubscriptAssignment(BinaryOperatorNode opNode,
            ExpressionNode lhs, ExpressionNode rhs) throws FormulaException {
        VariableNode variableNode = (VariableNode) ((BinaryOperatorNode) lhs)
                .getLeftOperand();
        FormulaVariable variable = variableNode.getVariable();

        if (variable.getFormulaValueType().getBaseFormulaValueType() != FormulaValueType.unknown
                || rhs.valueType.isArray()) {
            if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency
                    && rhs.valueType.getBaseFormulaValueType() == FormulaValueType.number)
                rhs = toCurrency(rhs);
            if (variable.getFormulaValueType().isRange() && !rhs.valueType.isRange())
                rhs = toRange(rhs);
            if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.dateTime
                    && rhs.valueType.getBaseFormulaValueType() == FormulaValueType.date)
                rhs = toDateTime(rhs);

            // Compares with the element type, because a subscripted assignment stores one element.
            if (variable.getFormulaValueType().getNonArrayFormulaValueType() != rhs.valueType)
                throw newError("IncompatibleSubscriptedAssignment", rhs);
        } else {
            lhs.valueType = rhs.valueType.getArrayFormulaValueType();
            variable.setFormulaValueType(lhs.valueType);
        }
        return setBinaryOperands(opNode, rhs.valueType, lhs, rhs);
    }

    /**
     * Checks every operand, requires each to be exactly bool and types the node bool; the first
     * null operand stops the loop and returns null, leaving later operands unchecked.
     */
    ExpressionNode checkMultiOperator(MultiOperatorNode node) throws FormulaException {
        int count = node.size();
        for (int i = 0; i < count; i++) {
            ExpressionNode operand = checkNode(node.getOperand(i));
            if (operand == null)
                return null;
            if (operand.valueType != FormulaValueType.bool)
                throw newError("BooleanRequired", operand);
            node.setOperand(i, operand);
        }
        node.valueType = FormulaValueType.bool;
        return node;
    }

    /**
     * Same rules as checkMultiOperator: every operand must be bool and the node is typed bool.
     */
    ExpressionNode checkMultiOperatorAlt(MultiOperatorNode node) throws FormulaException {
        int count = node.size();
        for (int i = 0; i < count; i++) {
            ExpressionNode operand = checkNode(node.getOperand(i));
            if (operand == null)
                return null;
            if (operand.valueType != FormulaValueType.bool)
                throw newError("BooleanRequired", operand);
            node.setOperand(i, operand);
        }
        node.valueType = FormulaValueType.bool;
        return node;
    }

    /**
     * The operands are not tested here; the node is simply typed bool.
     */
    ExpressionNode buildAnd(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.bool, op1, op2);
    }

    ExpressionNode buildOr(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.bool, op1, op2);
    }

    ExpressionNode buildXor(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        return setBinaryOperands(opNode, FormulaValueType.bool, op1, op2);
    }

    /**
     * The string flag depends on the left operand only; the node is typed bool.
     */
    ExpressionNode buildStringOperation(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        return setBinaryOperands(opNode, FormulaValueType.bool, op1, op2);
    }

    ExpressionNode buildStringTimeOperation(BinaryOperatorNode opNode,
            ExpressionNode op1, ExpressionNode op2) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        return setBinaryOperands(opNode, FormulaValueType.bool, op1, op2);
    }

    ExpressionNode buildStringConcat(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        return setBinaryOperands(opNode, FormulaValueType.bool, op1, op2);
    }

    ExpressionNode buildStringRangeConcat(BinaryOperatorNode opNode, ExpressionNode op1,
            ExpressionNode op2) throws FormulaException {
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        return setBinaryOperands(opNode, FormulaValueType.bool, op1, op2);
    }

    /**
     * A sequence of statements: each operand is checked in order and the node takes the type of
     * the last one, so its value is the value of its final statement. An empty sequence yields
     * null.
     */
    ExpressionNode checkMultiNode(MultiOperatorNode opNode) throws FormulaException {
        int size = opNode.size();
        if (size == 0)
            return null;

        for (int i = 0; i < size; ++i) {
            ExpressionNode operand = checkNode(opNode.getOperand(i));
            if (operand == null)
                return null;
            opNode.setOperand(i, operand);
        }
        opNode.valueType = opNode.getOperand(size - 1).valueType;
        return opNode;
    }

    /**
     * Same per-operand checking as checkMultiNode, but the node's type is set to unknown instead
     * of the last operand's type.
     */
    ExpressionNode checkMultiNodeAlt(MultiOperatorNode multiNode) throws FormulaException {
        int size = multiNode.size();
        if (size == 0)
            return null;

        for (int i = 0; i < size; ++i) {
            ExpressionNode operand = checkNode(multiNode.getOperand(i));
            if (operand == null)
                return null;
            multiNode.setOperand(i, operand);
        }
        multiNode.valueType = FormulaValueType.unknown;
        return multiNode;
    }

    /**
     * Checks a chain of branches, merges their types in order and coerces every branch to the
     * common type. For a ConditionalNode branch the coercion is applied to its statement, leaving
     * the condition alone.
     */
    ExpressionNode checkParentCall(ParentNode parent) throws FormulaException {
        int size = parent.size();
        // Stays bool only when there are no children.
        FormulaValueType valueType = FormulaValueType.bool;

        for (int i = 0; i < size; ++i) {
            ExpressionNode child = checkNode(parent.get(i));
            if (child == null)
                return null;
            parent.set(i, child);

            if (i == 0)
                valueType = child.valueType;
            else {
                valueType = TypePromotion.merge(valueType, child.valueType);
                if (valueType == null) {
                    ExpressionNode e = child;
                    // The error is reported at the branch's statement, not its condition, because
                    // the statement is what supplies the branch's type.
                    if (child instanceof ConditionalNode)
                        e = ((ConditionalNode) child).getStatement();
                    throw newError("IncompatibleIfClauseTypes", e);
                }
            }
        }

        // Second pass because the common type is known only after every branch has been merged.
        for (int i = 0; i < size; ++i) {
            ExpressionNode e = parent.get(i);
            if (e instanceof ConditionalNode)
                ((ConditionalNode) e).setStatement(coerceToType(
                        ((ConditionalNode) e).getStatement(), valueType));
            else
                parent.set(i, coerceToType(e, valueType));
            e.valueType = valueType;
        }

        parent.valueType = valueType;
        return parent;
    }

    /**
     * The condition must be exactly bool; the node takes its statement's type. Condition and
     * statement are checked in that order, and a null from the condition stops the statement from
     * being checked.
     */
    ExpressionNode checkConditional(ConditionalNode conditional) throws FormulaException {
        ExpressionNode condition = checkNode(conditional.getCondition());
        if (condition == null)
            return null;
        conditional.setCondition(condition);
        if (condition.valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", condition);

        ExpressionNode statement = checkNode(conditional.getStatement());
        if (statement == null)
            return null;
        conditional.setStatement(statement);

        conditional.valueType = statement.valueType;
        return conditional;
    }

    /**
     * Checks a select-style node: both parts are checked before either is tested for null, and the
     * case clauses are then typed by checkSelectCase.
     */
    ExpressionNode checkConditionalNode(ConditionalNode conditional)
            throws FormulaException {
        conditional.setCondition(checkNode(conditional.getCondition()));
        conditional.setStatement(checkNode(conditional.getStatement()));

        if (conditional.getCondition() == null
                || conditional.getStatement() == null)
            return null;

        // A string selector means the cases are matched by string comparison, so the formula is
        // flagged.
        if (conditional.getCondition().valueType.getBaseFormulaValueType() == FormulaValueType.string)
            environment.getFormulaInfo().dependsOnStringComparison(true);
        conditional.valueType = conditional.getStatement().valueType;
        checkSelectCase(conditional);
        return conditional;
    }

    /**
     * Finds one common type for the selector and every non-default case label, then coerces the
     * selector and each label to it, normalizing them when the type is numeric. The statement must
     * be a ParentNode of ConditionalNode clauses.
     */
    private void checkSelectCase(ConditionalNode node) throws FormulaException {
        ConditionalNode cNode;
        ExpressionNode condition = node.getCondition();
        if (condition.valueType.isRange() || condition.valueType.isArray())
            throw newError("ScalarRequired", condition);

        // Merging starts from the selector's type, so case labels are merged into it one clause at
        // a time.
        FormulaValueType commonType = condition.valueType;
        ParentNode clauses = (ParentNode) node.getStatement();
        int nClauses = clauses.size();
        for (int i = 0; i < nClauses; ++i) {
            cNode = (ConditionalNode) clauses.get(i);
            if (cNode.nodeType != ExpressionNodeType.DefaultClause) {
                ExpressionNode expression = checkCaseTypes(node, cNode.getCondition());
                cNode.setCondition(expression);

                // Only the base type of a label is merged, so a range label contributes its
                // element type.
                commonType = TypePromotion.merge(commonType, expression.valueType
                                .getBaseFormulaValueType());
                if (commonType == null)
                    throw newError("IncompatibleSelectCaseTypes", condition);
            }
        }

        // The selector can be coerced only after every label has been merged, which is why the
        // clauses are walked twice.
        condition = coerceToType(condition, commonType);
        if (commonType.isNumeric())
            condition = toNumeric(condition);
        node.setCondition(condition);

        for (int i = 0; i < nClauses; ++i) {
            cNode = (ConditionalNode) clauses.get(i);
            if (cNode.nodeType != ExpressionNodeType.DefaultClause)
                cNode.setCondition(checkCaseExpression(cNode.getCondition(), commonType));
        }
    }

    /**
     * For a comma-separated label list, merges the base types of its items and coerces each item
     * to that type, so the list gets one type that checkSelectCase can merge; any other expression
     * is returned untouched.
     */
    private ExpressionNode checkCaseTypes(ConditionalNode node,
            ExpressionNode expression) throws FormulaException {
        if (expression.nodeType == ExpressionNodeType.Comma) {
            MultiOperatorNode commaNode = (MultiOperatorNode) expression;
            int count = commaNode.size();
            Assertions.check(count > 0);

            // Set from the first item, so it is never null when the merge loop calls
            // TypePromotion.merge.
            FormulaValueType commonType = null;
            for (int i = 0; i < count; ++i) {
                ExpressionNode operand = commaNode.getOperand(i);
                if (i == 0)
                    commonType = operand.valueType.getBaseFormulaValueType();
                else {
                    commonType = TypePromotion.merge(commonType, operand.valueType
                            .getBaseFormulaValueType());
                    if (commonType == null)
                        throw newError("IncompatibleCaseTypes", operand);
                }
            }

            for (int i = 0; i < count; ++i)
                commaNode.setOperand(i, coerceToType(commaNode.getOperand(i),
                        commonType));
            commaNode.valueType = commonType;
        }
        return expression;
    }

    /**
     * Coerces a case label, or every item of a comma list, to the select's common type, then wraps
     * numeric results with toNumeric so they are normalized the same way as the selector.
     */
    private ExpressionNode checkCaseExpression(ExpressionNode expression,
            FormulaValueType commonType) throws FormulaException {
        if (expression.nodeType == ExpressionNodeType.Comma) {
            MultiOperatorNode commaNode = (MultiOperatorNode) expression;
            int count = commaNode.size();
            Assertions.check(count > 0);
            for (int i = 0; i < count; ++i) {
                ExpressionNode operand = commaNode.getOperand(i);
                operand = coerceToType(operand, commonType);
                if (commonType.isNumeric())
                    operand = toNumeric(operand);
                commaNode.setOperand(i, operand);
            }
            commaNode.valueType = commonType;
        } else {
            expression = coerceToType(expression, commonType);
            if (commonType.isNumeric())
                expression = toNumeric(expression);
        }
        return expression;
    }

    /**
     * Each child must check to a ConditionalNode; their types are merged, and each statement is
     * coerced to the common type. An empty parent is typed bool.
     */
    ExpressionNode checkParentOperation(ParentNode parent) throws FormulaException {
        int size = parent.size();
        if (size == 0) {
            parent.valueType = FormulaValueType.bool;
            return parent;
        }

        FormulaValueType valueType = null;
        for (int i = 0; i < size; ++i) {
            ConditionalNode conditional = (ConditionalNode) checkNode(parent.get(i));
            if (conditional == null)
                return null;
            parent.set(i, conditional);

            if (i == 0)
                valueType = conditional.valueType;
            else {
                valueType = TypePromotion.merge(valueType, conditional.valueType);
                if (valueType == null)
                    throw newError("IncompatibleSelectTypes", conditional
                            .getStatement());
            }
        }

        for (int i = 0; i < size; ++i) {
            ConditionalNode conditional = (ConditionalNode) parent.get(i);
            conditional.setStatement(coerceToType(conditional.getStatement(), valueType));
            conditional.valueType = valueType;
        }

        parent.valueType = valueType;
        return parent;
    }

    /**
     * Unlike checkConditional, the condition's type is not tested here; both parts are checked
     * first and the node takes the statement's type.
     */
    ExpressionNode checkConditionalValue(ConditionalNode node) throws FormulaException {
        node.setCondition(checkNode(node.getCondition()));
        node.setStatement(checkNode(node.getStatement()));
        if (node.getCondition() == null || node.getStatement() == null)
            return null;
        node.valueType = node.getStatement().valueType;
        return node;
    }

    /**
     * Only the statement is checked; the node takes its type.
     */
    ExpressionNode checkConditionalBranch(ConditionalNode node) throws FormulaException {
        node.setStatement(checkNode(node.getStatement()));
        if (node.getStatement() == null)
            return null;
        node.valueType = node.getStatement().valueType;
        return node;
    }

    /**
     * The condition must be bool. The body is checked with whileDepth raised, except for
     * NoExitBeginningConditionWhile nodes, whose body is checked at the current depth so an exit
     * leaf inside it needs some other enclosing loop. The loop node itself is typed bool.
     */
    ExpressionNode checkLoop(ConditionalNode node) throws FormulaException {
        node.setCondition(checkNode(node.getCondition()));
        if (node.getCondition() == null)
            return null;
        if (node.getCondition().valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", node.getCondition());

        if (node.nodeType == ExpressionNodeType.NoExitBeginningConditionWhile)
            node.setStatement(checkNode(node.getStatement()));
        else {
            ++whileDepth;
            node.setStatement(checkNode(node.getStatement()));
            --whileDepth;
        }
        if (node.getStatement() == null)
            return null;
        node.valueType = FormulaValueType.bool;
        return node;
    }

    /**
     * The body is checked before the condition here, inside a raised whileDepth; the condition
     * must then be bool.
     */
    ExpressionNode checkLoopBody(ConditionalNode node) throws FormulaException {
        ++whileDepth;
        node.setStatement(checkNode(node.getStatement()));
        --whileDepth;
        if (node.getStatement() == null)
            return null;
        node.setCondition(checkNode(node.getCondition()));
        if (node.getCondition() == null)
            return null;
        if (node.getCondition().valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", node.getCondition());
        node.valueType = FormulaValueType.bool;
        return node;
    }

    /**
     * Raises forDepth only around the statement, so the condition is checked at the outer depth.
     */
    ExpressionNode checkCaseNode(ConditionalNode node) throws FormulaException {
        node.setCondition(checkNode(node.getCondition()));
        if (node.getCondition() == null)
            return null;
        ++forDepth;
        node.setStatement(checkNode(node.getStatement()));
        --forDepth;
        if (node.getStatement() == null)
            return null;
        node.valueType = FormulaValueType.bool;
        return node;
    }

    /**
     * Checks the counter variable as a reference together with start, end and optional step. An
     * untyped counter becomes number; the counter, start, end and step must all be number, and
     * only start and end are then normalized.
     */
    ExpressionNode checkForCondition(ForConditionNode forNode) throws FormulaException {
        // Converting to a reference before checking records assignment to the counter as a side
        // effect when it is not local.
        forNode.setVariable((VariableNode) checkNode(toReference(forNode.getVariable())));
        forNode.setStart(checkNode(forNode.getStart()));
        forNode.setEnd(checkNode(forNode.getEnd()));
        if (forNode.getVariable() == null || forNode.getStart() == null
                || forNode.getEnd() == null)
            return null;

        if (forNode.hasStep()) {
            forNode.setStep(checkNode(forNode.getStep()));
            if (forNode.getStep() == null)
                return null;
        }

        // Anything other than a plain variable reference, such as a subscripted element, cannot
        // act as a counter.
        if (forNode.getVariable().nodeType != ExpressionNodeType.VariableReference)
            throw newError("NumberVariableRequired", forNode.getVariable());
        FormulaVariable variable = forNode.getVariable().getVariable();
        // Only an exactly unknown type is replaced here.
        if (variable.getFormulaValueType() == FormulaValueType.unknown)
            variable.setFormulaValueType(FormulaValueType.number);

        if (variable.getFormulaValueType() != FormulaValueType.number)
            throw newError("NumberVariableRequired", forNode.getVariable());
        if (forNode.getStart().valueType != FormulaValueType.number)
            throw newError("NumberRequired", forNode.getStart());
        if (forNode.getEnd().valueType != FormulaValueType.number)
            throw newError("NumberRequired", forNode.getEnd());
        if (forNode.hasStep() && forNode.getStep().valueType != FormulaValueType.number)
            throw newError("NumberRequired", forNode.getStep());

        forNode.setStart(toNumeric(forNode.getStart()));
        forNode.setEnd(toNumeric(forNode.getEnd()));
        forNode.valueType = FormulaValueType.bool;
        return forNode;
    }

    /**
     * An exit leaf is valid only inside at least one body counted by whileDepth.
     */
    ExpressionNode checkLeafNode(LeafNode node) throws FormulaException {
        if (whileDepth <= 0)
            throw newError("NoWhileLoop", node);
        node.valueType = FormulaValueType.bool;
        return node;
    }

    /**
     * Valid only inside a body counted by forDepth.
     */
    ExpressionNode checkLeafValue(LeafNode node) throws FormulaException {
        if (forDepth <= 0)
            throw newError("NoForLoop", node);
        node.valueType = FormulaValueType.bool;
        return node;
    }

    /**
     * Accepted only in a custom function written in basic syntax, which the assertion enforces; no
     * error message is produced otherwise.
     */
    ExpressionNode checkLeafReference(LeafNode node) throws FormulaException {
        Assertions.check(environment.getFormula().getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax
                && environment.getFormula().isCustomFunction());
        node.valueType = FormulaValueType.bool;
        return node;
    }

    /**
     * Zero is accepted; only a negative iteration limit is an error.
     */
    ExpressionNode checkOptionLoop(OptionLoopNode optLoop) throws FormulaException {
        if (optLoop.getMaxIterations() < 0)
            throw newError("ArgumentNegative", optLoop);
        optLoop.valueType = FormulaValueType.bool;
        return optLoop;
    }

    /**
     * Checks header, argument list and body in that order; the definition takes the body's type,
     * and a null body makes the whole result null.
     */
    ExpressionNode checkCustomFunctionDefinition(CustomFunctionDefinitionNode customFn)
            throws FormulaException {
        customFn.setHeader(checkNode(customFn.getHeader()));
        ExpressionNode arguments = checkNode(customFn.getArgumentList());
        // A null argument list result is only expected when there were no arguments to check.
        if (arguments == null)
            Assertions.check(customFn.getArgumentList() == null
                    || customFn.getArgumentList().size() == 0);
        customFn.setArgumentList(arguments);
        customFn.setBody(checkNode(customFn.getBody()));
        if (customFn.getBody() == null)
            return null;
        customFn.valueType = customFn.getBody().valueType;
        return customFn;
    }

    /**
     * Resolves a call: errors attached during parsing are reported first, then the best overload
     * is chosen and the arguments coerced to it. A FormulaFunction is validated to obtain its
     * return type; a FieldFunction is instead evaluated now to an OperandField, which becomes a
     * checked field-value node replacing the call.
     */
    ExpressionNode buildFunctionCall(FunctionNode function, ExpressionNode[] arguments)
            throws FormulaException {
        // Inside a custom function, a recursive compile is reported as such; any other stored
        // error means the referenced custom function is unusable.
        if (function.error != null) {
            if (environment.getFormula().isCustomFunction()
                    && function.error.getResourceKey().equals("RecursiveCompileDetected"))
                throw newError("RecursiveCompileDetected", function);
            throw newError("ReferenceToBadCustomFunction", function);
        }

        int numArguments = arguments.length;
        Assertions.check(function.size() == numArguments);
        FormulaValueTypeReference[] declaredTypes = new FormulaValueTypeReference[numArguments];

        for (int i = 0; i < numArguments; ++i) {
            ExpressionNode argument = arguments[i];
            // The arguments are stored on the call node first because findOverload and
            // coerceArguments read them from there.
            function.set(i, argument);
            declaredTypes[i] = argument.getFormulaValueTypeReference();
        }

        FunctionOverloadSet overloads = function.overloadSet.getOverloads();
        FormulaFunctionDefinition match = findOverload(function, overloads);
        if (match == null)
            throw newErrorWithArgs("FunctionDoesNotMatchOverloads", new String[] { overloads
                    .get(0).getIdentifier() }, function);

        ExpressionNodeList coercedArguments = coerceArguments(match, function);
        for (int i = 0; i < function.size(); ++i)
            function.set(i, coercedArguments.get(i));

        environment.getFormulaInfo().addFunction(match);
        CustomFunctionAdapter customAdapter = FormulaFunctionDefinitionBase
                .getCustomFunctionExecutable(match);
        // A call to a custom function also records that function's argument fields as operands of
        // the current formula.
        if (customAdapter != null)
            environment.getFormulaInfo().addOperandField(
                    customAdapter.definitionNode.arguments);

        if (match instanceof FormulaFunction) {
            // A custom function may only call functions that can be evaluated at compile time.
            if (environment.getFormula().isCustomFunction()
                    && !FormulaFunctionBase
                            .allowCompileTimeEvaluation((FormulaFunction) match))
                throw newError("FunctionNotAllowedInCustomFunction", function);

            // The reference array comes from a pool and is released in the finally block on every
            // exit, including thrown errors.
            FormulaValueReference[] argumentReferences = FormulaArrayPool
                    .getFormulaValueReferenceArray(numArguments, environment);
            try {
                for (int i = 0; i < numArguments; ++i)
                    argumentReferences[i] = function.get(i);

                FormulaValueType returnType = FormulaFunctionDefinitionBase.validate(
                        (FormulaFunction) match, argumentReferences, environment);

                if (returnType == null) {
                    Assertions.check(false);
                    throw newError("FunctionReturnTypeIsNull", function);
                }
                function.definition = match;
                function.valueType = returnType;
                return function;
            } catch (FormulaFunctionArgumentException e) {
                // The exception's index selects the caller's original argument node, so the error
                // points at what was written rather than at its coerced form.
                throw newErrorFromException(e, arguments[e.argumentIndex]);
            } catch (FormulaFunctionCallException e) {
                throw newErrorFromException(e, function);
            } finally {
                FormulaArrayPool.releaseFormulaValueReferenceArray(argumentReferences,
                        environment);
            }
        }

        Assertions.check(match instanceof FieldFunction);
        // Field functions produce a field, and fields are not allowed in custom functions.
        if (environment.getFormula().isCustomFunction())
            throw newError("FunctionNotAllowedInCustomFunction", function);
        ExpressionNode fieldNode;

        FormulaValueReference[] argumentReferences = FormulaArrayPool
                .getFormulaValueReferenceArray(numArguments, environment);
        try {
            for (int i = 0; i < numArguments; ++i) {
                ExpressionNode argument = function.get(i);
                // Only literal values and field references can be evaluated at compile time, so
                // every other argument kind is rejected.
                if (argument.nodeType != ExpressionNodeType.Value
                        && argument.nodeType != ExpressionNodeType.FieldReference)
                    throw newError("FnArgumentNotValueOrFieldRef", argument);
                argumentReferences[i] = argument;
            }
            try {
                OperandField result = ((FieldFunction) match).evaluate(argumentReferences, environment);
                // A missing field or one of unknown type cannot be used as a value.
                if (result == null
                        || result.getFormulaValueType() == FormulaValueType.unknown)
                    throw newError("WrongReturnFieldType", function);
                FieldValueNode fNode = new FieldValueNode(function, result);
                // The result goes through checkFieldValue, so it is resolved, typed and recorded
                // like any other field read.
                fieldNode = checkFieldValue(fNode);
            } catch (FormulaFunctionArgumentException e) {
                throw newErrorFromException(e, arguments[e.argumentIndex]);
            } catch (FormulaFunctionCallException e) {
                throw newErrorFromException(e, function);
            }
        } finally {
            FormulaArrayPool.releaseFormulaValueReferenceArray(argumentReferences,
                    environment);
        }
        return fieldNode;
    }

    /**
     * The flag only selects the result type, currency when true and number otherwise.
     */
    private static ExpressionNode makeArithmeticNode(BinaryOperatorNode node,
            ExpressionNode leftOperand, ExpressionNode rightOperand, boolean currency) {
        return setBinaryOperands(node, currency ? FormulaValueType.currency
                : FormulaValueType.number, leftOperand, rightOperand);
    }

    /**
     * Both branches type the node bool; the flag decides whether the operands keep their order
     * (true) or are swapped (false).
     */
    private static ExpressionNode makeBooleanNode(BinaryOperatorNode node,
            ExpressionNode leftOperand, ExpressionNode rightOperand, boolean range) {
        return range ? setBinaryOperands(node, FormulaValueType.bool, leftOperand,
                rightOperand) : setBinaryOperands(node, FormulaValueType.bool,
                rightOperand, leftOperand);
    }

    private static ExpressionNode setUnaryOperand(UnaryOperatorNode node,
            FormulaValueType valueType, ExpressionNode operand) {
        node.valueType = valueType;
        node.setOperand(operand);
        return node;
    }

    private static ExpressionNode setBinaryOperands(BinaryOperatorNode node,
            FormulaValueType valueType, ExpressionNode leftOperand,
            ExpressionNode rightOperand) {
        node.valueType = valueType;
        node.setLeftOperand(leftOperand);
        node.setRightOperand(rightOperand);
        return node;
    }

    /**
     * Scores every overload with scoreOverload, skips unusable ones and those scoring worse than
     * the best so far, and for ApplicabilityCheckedFunction overloads also asks whether the
     * coerced arguments apply. A later overload with an equal score replaces the best one and
     * makes the call ambiguous. For example scores 4098 then 4098 raise the AmbiguousFunctionCall
     * error, while 0 then 4098 keep the first overload because the second is skipped.
     */
    private FormulaFunctionDefinition findOverload(FunctionNode function,
            FunctionOverloadSet overloads) throws FormulaException {
        int size = function.size();
        FormulaFunctionDefinition bestMatch = null;
        int bestRank = Integer.MAX_VALUE;
        FormulaFunctionDefinition prevBestMatch = null;
        int prevBestRank = Integer.MAX_VALUE;

        for (int i = 0; i < overloads.size(); ++i) {
            FormulaFunctionDefinition rule = overloads.get(i);
            int parameters = rule.getArguments().length;
            int distance = scoreOverload(function,
                    FormulaFunctionDefinitionBase.getArgumentTypes(rule));
            // Using greater-than rather than greater-or-equal lets equal scores through, which is
            // how ties are detected below.
            if (distance == Integer.MAX_VALUE || distance > bestRank)
                continue;

            if (rule instanceof ApplicabilityCheckedFunction) {
                // Applicability is judged on the arguments as they would look after coercion to
                // this overload's parameter types.
                ExpressionNodeList coercedArguments = coerceArguments(rule, function);
                FormulaValueReference[] argumentReferences = FormulaArrayPool
                        .getFormulaValueReferenceArray(coercedArguments.size(),
                                environment);
                for (int j = 0; j < coercedArguments.size(); ++j)
                    argumentReferences[j] = coercedArguments
                            .get(j);

                boolean applicable = ((ApplicabilityCheckedFunction) rule)
                        .isApplicable(argumentReferences);
                FormulaArrayPool.releaseFormulaValueReferenceArray(argumentReferences,
                        environment);

                Object exceptionFn = null;
                if (!applicable)
                    continue;
            }
            prevBestRank = bestRank;
            bestRank = distance;
            prevBestMatch = bestMatch;
            bestMatch = rule;
        }

        // A tie counts only if it is the last improvement; a strictly better overload found
        // afterwards moves the tied score into prevBestRank and the call is accepted.
        if (bestRank == prevBestRank && bestMatch != null)
            throw newErrorWithArgs("AmbiguousFunctionCall", new String[] {
                    bestMatch.toString(), prevBestMatch.toString() }, function);
        return bestMatch;
    }

    // Lower scores mean closer matches; Integer.MAX_VALUE means the overload cannot be used.
    private int scoreOverload(FunctionNode function,
            FormulaValueTypeReference[] overload) {
        // Field matches score negative so they beat any value match; the other scores are compared
        // only relative to one another.
        final int exactFieldScore = -2;
        final int anyFieldScore = -1;
        final int missingArgumentScore = 4097;
        final int baseTypeMatchScore = 4098;
        final int rangeMatchScore = 4100;
        final int arrayMatchScore = 4104;
        final int anyScalarOperandScore = 4112;
        final int typeMatchScore = 4128;

        int scalarArguments = function.size();
        int overloadArguments = overload.length;

        // More arguments than parameters is allowed only when the last parameter is variadic; an
        // overload with no parameters rejects any argument.
        if (scalarArguments > overloadArguments
                && (overloadArguments == 0 || overload[overloadArguments - 1]
                        .getReferenceType() != FormulaValueTypeReference.ReferenceKind.variadic))
            return Integer.MAX_VALUE;

        int score = 0;
        // Walks the longer of the two lists, so missing trailing arguments and extra variadic
        // arguments are both scored.
        int lastArgument = Math.max(scalarArguments, overloadArguments);

        for (int i = 0; i < lastArgument; ++i) {
            ExpressionNode actualNode = null;
            FormulaValueTypeReference argumentType;
            FormulaValueType actualType = null;

            int actualScore = 0;
            if (i < scalarArguments) {
                actualNode = function.get(i);
                actualNode.getFormulaValueTypeReference();
                actualType = actualNode.getFormulaValueType();
            }
            // Extra arguments reuse the last declared parameter; for example with two parameters
            // and four arguments, positions 2 and 3 are scored against parameter 1.
            FormulaValueTypeReference declaredType = overload[i < overloadArguments ? i
                    : overloadArguments - 1];
            FormulaValueType declaredValueType = declaredType.getFormulaValueType();

            switch (declaredType.getReferenceType().getCode()) {
            // Value parameters: the argument must exist and must not be a field reference. An
            // exact type match adds nothing, an any-value parameter adds anyScalarOperandScore,
            // and a compatible but different type adds penalties.
            case 0:
                if (actualNode == null)
                    return Integer.MAX_VALUE;
                if (actualNode.nodeType == ExpressionNodeType.FieldReference)
                    return Integer.MAX_VALUE;

                if (declaredType == FormulaValueTypeReference.anyValue)
                    actualScore = anyScalarOperandScore;
                else if (declaredValueType == actualType)
                    break;
                else {
                    if (!TypePromotion.isCompatible(actualType, declaredValueType))
                        return Integer.MAX_VALUE;
                    FormulaValueType baseActualType = actualType
                            .getBaseFormulaValueType();
                    FormulaValueType baseDeclaredType = declaredValueType
                            .getBaseFormulaValueType();
                    // The penalties are combined with bitwise OR, and masking with
                    // Integer.MAX_VALUE leaves each constant unchanged; for example a number
                    // passed where a currency range is declared gives 4098 | 4100, which is 4102.
                    if (baseActualType == FormulaValueType.number
                            && baseDeclaredType == FormulaValueType.currency
                            || baseActualType == FormulaValueType.date
                            && baseDeclaredType == FormulaValueType.dateTime)
                        actualScore |= Integer.MAX_VALUE & 4098;
                    if (!actualType.isRange() && declaredValueType.isRange())
                        actualScore |= Integer.MAX_VALUE & 4100;
                    if (!actualType.isArray() && declaredValueType.isArray())
                        actualScore |= Integer.MAX_VALUE & 4104;
                }
                break;
            // Field parameters: the argument must be a field value or field reference; an
            // any-field parameter scores anyFieldScore, an exact type scores exactFieldScore, and
            // anything else makes the overload unusable.
            case 1:
                if (actualNode == null)
                    return Integer.MAX_VALUE;
                if (actualNode.nodeType != ExpressionNodeType.FieldValue
                        && actualNode.nodeType != ExpressionNodeType.FieldReference)
                    return Integer.MAX_VALUE;

                if (declaredType == FormulaValueTypeReference.anyField)
                    actualScore = anyFieldScore;
                else if (actualType == declaredValueType)
                    actualScore = exactFieldScore;
                else
                    return Integer.MAX_VALUE;
                break;
            // A missing argument scores missingArgumentScore and a present one typeMatchScore;
            // field references are rejected.
            case 2:
                if (actualNode == null)
                    actualScore = missingArgumentScore;
                else if (actualNode.nodeType == ExpressionNodeType.FieldReference)
                    return Integer.MAX_VALUE;
                else
                    actualScore = typeMatchScore;
            }
            score += actualScore;
        }
        return score;
    }

    /**
     * Builds a new list of the call's arguments converted for the chosen overload: value
     * parameters are coerced to the declared type, field parameters are turned into references.
     * Arguments beyond the declared parameter list are added unchanged.
     */
    ExpressionNodeList coerceArguments(FormulaFunctionDefinition function,
            FunctionNode arguments) {
        FormulaValueTypeReference[] declaredTypes = FormulaFunctionDefinitionBase
                .getArgumentTypes(function);
        ExpressionNodeList newValues = new ExpressionNodeList();

        int size = arguments.size();
        // Arguments require at least one declared parameter, as scoreOverload rejects the call
        // otherwise.
        Assertions.check(size == 0 || declaredTypes.length > 0);

        for (int index = 0; index < size; ++index) {
            ExpressionNode argument = arguments.get(index);
            if (index < declaredTypes.length) {
                FormulaValueTypeReference typeReference = declaredTypes[index];
                switch (typeReference.getReferenceType().getCode()) {
                case 0:
                    try {
                        Assertions.check(argument == null
                                || typeReference.getFormulaValueType() == FormulaValueType.unknown
                                || coerceToType(argument,
                                        typeReference.getFormulaValueType()).valueType == typeReference
                                        .getFormulaValueType());
                        argument = coerceToType(argument, typeReference
                                .getFormulaValueType());
                    } catch (FormulaException formulaException) {
                        // Handle the error silently
                    }
                    break;
                case 1:
                    // Field parameters only accept field nodes whose type matches or whose
                    // declared type is unknown; scoreOverload has already filtered out other
                    // overloads.
                    Assertions.check(argument != null
                            && (argument.nodeType == ExpressionNodeType.FieldValue || argument.nodeType == ExpressionNodeType.FieldReference));
                    Assertions
                            .check(typeReference.getFormulaValueType() == FormulaValueType.unknown
                                    || argument.valueType == typeReference
                                            .getFormulaValueType());
                    // The field is passed by reference so the function receives the field itself
                    // rather than its current value.
                    argument = toReference(argument);
                    break;
                }
            }
            newValues.add(argument);
        }
        return newValues;
    }
}
