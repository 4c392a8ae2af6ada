/*
 * Type-checks a parsed formula tree. checkReturnValue resets the loop-depth counters and drives
 * the inherited translate walk. The build and translate overrides that the walk reaches stamp a
 * valueType on each node, insert coercions or Normalize wrappers, and throw a FormulaException
 * keyed by a resource name when types clash. Loop builders raise whileDepth or forDepth around
 * their bodies so the leaf builders can reject leaves outside a matching loop. Fields, non-local
 * variables, functions and string comparisons met during the walk are recorded on the
 * environment's FormulaInfo. Function calls pick an overload by summing per-argument costs in
 * scoreOverload, then coerce the arguments and validate or evaluate the chosen definition.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * Overrides either receive already translated operands as parameters or call translateNode on
 * their children themselves. A null child result is passed upward as null rather than raising an
 * error.
 */
class FormulaTypeChecker extends ExpressionTranslator {
   /**
    * Count of enclosing loop bodies in which a node handled by buildLeaf is accepted. It is raised
    * before a body is translated and lowered after.
    */
   private int whileDepth;
   /**
    * Same as whileDepth, but for bodies translated by buildConditional, which is what
    * buildLeafValue checks.
    */
   private int forDepth;
   private final int unmatchedCost = Integer.MAX_VALUE;

   public FormulaTypeChecker(FormulaEnvironment env) {
      super(env);
   }

   /**
    * Translates the whole tree and checks the result against the definition's required type,
    * recording the final type on FormulaInfo. Returns null when translation yields no tree.
    */
   public ExpressionNode checkReturnValue(ExpressionNode returnValue) throws FormulaException {
      // Reset on every run because an exception thrown inside a loop body skips the matching
      // decrement. Without the reset a stale count would carry into the next check.
      this.whileDepth = 0;
      this.forDepth = 0;
      FormulaDefinitionBase formulaDef = this.environment.getFormula();
      FormulaInfo formulaInfo = this.environment.getFormulaInfo();
      FormulaValueType returnType = formulaDef.getRequiredFormulaValueType();
      returnValue = this.translate(returnValue);
      // A null tree still needs a recorded type: the required type if one is set, otherwise string
      // when nothing has been recorded yet. A type recorded earlier is kept.
      if (returnValue == null) {
         if (returnType != FormulaValueType.unknown) {
            formulaInfo.setFormulaValueType(returnType);
         } else if (formulaInfo.getFormulaValueType() == FormulaValueType.unknown) {
            formulaInfo.setFormulaValueType(FormulaValueType.string);
         }

         return null;
      } else {
         // Only custom functions may return array or range values; ordinary formulas are rejected
         // here before the type comparison.
         if (!formulaDef.isCustomFunction()) {
            if (returnValue.valueType.isArray()) {
               throw this.newFormulaError("FormulaReturnsArray", returnValue);
            }

            if (returnValue.valueType.isRange()) {
               throw this.newFormulaError("FormulaReturnsRange", returnValue);
            }
         }

         // A required type of unknown accepts anything; otherwise the match must be exact. For
         // example, a number result in a formula requiring currency fails with
         // FormulaReturnsAInsteadOfB, with the arguments number then currency.
         if (returnType != FormulaValueType.unknown && returnValue.valueType != returnType) {
            throw this.newFormulaErrorWithArgs("FormulaReturnsAInsteadOfB", new String[]{returnValue.valueType.toString(), returnType.toString()}, returnValue);
         } else {
            formulaInfo.setFormulaValueType(returnValue.valueType);
            return returnValue;
         }
      }
   }

   @Override
   ExpressionNode translateValue(ValueNode node) throws FormulaException {
      return node;
   }

   @Override
   ExpressionNode translateField(FieldNode node) throws FormulaException {
      // Unlike translateFieldReference, a field whose value is read must have a known base type,
      // or CannotUseValueOfFieldInFormula is raised.
      this.resolveField(node);
      if (node.valueType.getBaseFormulaValueType() == FormulaValueType.unknown) {
         throw this.newFormulaError("CannotUseValueOfFieldInFormula", node);
      } else {
         return node;
      }
   }

   @Override
   ExpressionNode translateFieldReference(FieldNode node) throws FormulaException {
      this.resolveField(node);
      return node;
   }

   /**
    * Shared by field value and field reference nodes. It rejects any field inside a custom
    * function, compiles a formula field on demand, copies the field's type onto the node, and
    * registers the field as an operand of the current formula.
    */
   private void resolveField(FieldNode node) throws FormulaException {
      if (this.environment.getFormula().isCustomFunction()) {
         throw this.newFormulaError("CannotUseFieldsInCustomFunction", node);
      } else {
         OperandField field = node.getField();
         if (field instanceof FormulaDefinitionBase) {
            FormulaDefinitionBase formulaSyntaxBase = (FormulaDefinitionBase)field;
            // A formula field without valid code is compiled in the current context. Only a
            // RecursiveCompileDetected failure is rethrown, tied to this node. Other compile
            // errors are caught here, and the field's current type is used.
            if (!formulaSyntaxBase.getFormulaInfo().hasValidCode()) {
               try {
                  formulaSyntaxBase.compile(this.environment.getFormulaContext());
               } catch (FormulaException e) {
                  if (e.getResourceKey().equals("RecursiveCompileDetected")) {
                     throw this.newFormulaError("RecursiveCompileDetected", node);
                  }
               }
            }
         }

         // Read after the optional compile step, so whatever type that compile leaves on the field
         // is what the node gets.
         node.valueType = field.getFormulaValueType();
         this.environment.getFormulaInfo().addOperandField(field);
      }
   }

   @Override
   ExpressionNode translateVariable(VariableNode node) throws FormulaException {
      this.resolveVariable(node);
      return node;
   }

   @Override
   ExpressionNode translateVariableReference(VariableNode node) throws FormulaException {
      // References to non-local variables are registered with FormulaInfo here, in addition to the
      // registration inside resolveVariable.
      this.resolveVariable(node);
      if (node.getVariable().getScope() != FormulaVariable.Scope.local) {
         this.environment.getFormulaInfo().addVariable(node.getVariable());
      }

      return node;
   }

   /**
    * Binds the node to its variable by name and scope, creating the variable on first declaration.
    * It reconciles the node's declared type with the stored one and leaves a concrete type on the
    * node.
    */
   private void resolveVariable(VariableNode node) throws FormulaException {
      node.setVariable(this.environment.getVariableManager().getVariable(node.getName(), node.getScope()));
      FormulaValueType varType = node.valueType;
      // An unknown name is legal only on a declaration, as the assertion requires. The new
      // variable takes the node's declared type, which may itself still be unknown.
      if (node.getVariable() == null) {
         CrystalAssert.assertTrue(node.isDeclaration());
         node.setVariable(this.environment.getVariableManager().addVariable(node.getName(), node.getScope(), node.valueType));
      } else {
         varType = node.getVariable().getFormulaValueType();
         // A variable whose type is still unknown can be declared or referenced, but reading its
         // value fails. The return variable raises FormulaMustHaveAValue, and any other variable
         // raises VariableValueUnknown.
         if (varType.getBaseFormulaValueType() == FormulaValueType.unknown) {
            if (node.type == ExpressionNodeType.VariableValue && !node.isDeclaration()) {
               if (node.isReturnVariable()) {
                  throw this.newFormulaErrorWithArgs("FormulaMustHaveAValue", new String[]{node.getName()}, node);
               }

               throw this.newFormulaErrorWithArgs("VariableValueUnknown", new String[]{node.toString()}, node);
            }
         } else if (node.valueType != varType && node.valueType.getBaseFormulaValueType() != FormulaValueType.unknown) {
            if (node.getVariable().isUsed()) {
               throw this.newFormulaErrorWithArgs("IncompatibleVariableDeclarations", new String[]{node.getScope().toString(), node.getName(), varType.toString()}, node);
            }

            node.getVariable().setFormulaValueType(node.valueType);
            varType = node.valueType;
         }
      }

      if (node.getVariable().getScope() != FormulaVariable.Scope.local) {
         this.environment.getFormulaInfo().addVariable(node.getVariable());
      }

      // A still unknown base type is reported to the rest of the tree as number, so parent
      // operators see a concrete type. For example, declaring an untyped new name leaves the node
      // typed number while the variable itself stays unknown.
      node.valueType = varType.getBaseFormulaValueType() == FormulaValueType.unknown ? FormulaValueType.number : varType;
   }

   @Override
   ExpressionNode rebuildUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      // The unary builders from here through buildBooleanNot differ only in the result type they
      // stamp. setUnaryResult attaches the operand, and none of these builders inspects the
      // operand's type beyond computing that result.
      return setUnaryResult(unop, FormulaValueType.bool, operand);
   }

   @Override
   ExpressionNode buildNumberUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      // The result type is whatever FormulaValueUtil.commonType yields for the operand's type
      // paired with currency.
      return setUnaryResult(unop, FormulaValueUtil.commonType(operand.getFormulaValueType(), FormulaValueType.currency), operand);
   }

   @Override
   ExpressionNode buildCurrencyUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, operand.valueType, operand);
   }

   @Override
   ExpressionNode buildDateUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      // Same pattern as buildNumberUnary, but the operand's type is paired with dateTime.
      return setUnaryResult(unop, FormulaValueUtil.commonType(operand.getFormulaValueType(), FormulaValueType.dateTime), operand);
   }

   @Override
   ExpressionNode buildDateOnlyUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, FormulaValueType.dateTime, operand);
   }

   @Override
   ExpressionNode buildDateScalarUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, FormulaValueType.dateTimeRange, operand);
   }

   @Override
   ExpressionNode buildDateArrayUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, FormulaValueType.dateTimeRangeArray, operand);
   }

   @Override
   ExpressionNode buildNonBooleanUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, operand.valueType.getRangeFormulaValueType(), operand);
   }

   @Override
   ExpressionNode buildArrayUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, operand.valueType.getArrayFormulaValueType(), operand);
   }

   @Override
   ExpressionNode buildSignedNumberUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, FormulaValueType.number, operand);
   }

   @Override
   ExpressionNode buildSignedCurrencyUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, FormulaValueType.currency, operand);
   }

   @Override
   ExpressionNode buildNumberNegation(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, FormulaValueType.number, operand);
   }

   @Override
   ExpressionNode buildCurrencyNegation(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, FormulaValueType.currency, operand);
   }

   @Override
   ExpressionNode buildNumericAnyUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, operand.valueType, operand);
   }

   @Override
   ExpressionNode buildBooleanNot(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      return setUnaryResult(unop, FormulaValueType.bool, operand);
   }

   @Override
   ExpressionNode buildNumericArithmetic(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      // setNumericResult types the result currency when ordered is set, and number otherwise.
      return setNumericResult(binop, left, right, ordered);
   }

   @Override
   ExpressionNode buildDateArithmetic(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      // When ordered is false, the right parameter is stored as the left operand and vice versa.
      // The result type is date in both cases.
      return ordered ? setBinaryResult(binop, FormulaValueType.date, left, right) : setBinaryResult(binop, FormulaValueType.date, right, left);
   }

   @Override
   ExpressionNode buildDateAndTimeArithmetic(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      // Same swap rule as buildDateArithmetic, with a dateTime result; buildTimeArithmetic and
      // buildDateTimeArithmetic below follow the same rule.
      return ordered ? setBinaryResult(binop, FormulaValueType.dateTime, left, right) : setBinaryResult(binop, FormulaValueType.dateTime, right, left);
   }

   @Override
   ExpressionNode buildTimeArithmetic(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      return ordered ? setBinaryResult(binop, FormulaValueType.time, left, right) : setBinaryResult(binop, FormulaValueType.time, right, left);
   }

   @Override
   ExpressionNode buildDateTimeArithmetic(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      return ordered ? setBinaryResult(binop, FormulaValueType.dateTime, left, right) : setBinaryResult(binop, FormulaValueType.dateTime, right, left);
   }

   @Override
   ExpressionNode buildStringArithmetic(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.string, left, right);
   }

   @Override
   ExpressionNode buildBinaryOperation(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      // Both operands must already share one type, and the result keeps it.
      CrystalAssert.assertTrue(left.valueType == right.valueType);
      return setBinaryResult(binop, left.valueType, left, right);
   }

   @Override
   ExpressionNode buildScalarBinary(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      return setNumericResult(binop, left, right, ordered);
   }

   @Override
   ExpressionNode buildDateDifference(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      // Typed date, whereas buildDateDateBinary, buildTimeTimeBinary and buildDateTimeBinary type
      // their results number.
      return setBinaryResult(binop, FormulaValueType.date, left, right);
   }

   @Override
   ExpressionNode buildDateDateBinary(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.number, left, right);
   }

   @Override
   ExpressionNode buildTimeNumberBinary(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.time, left, right);
   }

   @Override
   ExpressionNode buildTimeTimeBinary(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.number, left, right);
   }

   @Override
   ExpressionNode buildDateTimeNumber(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.dateTime, left, right);
   }

   @Override
   ExpressionNode buildDateTimeBinary(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.number, left, right);
   }

   @Override
   ExpressionNode buildIntegerBinary(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      return setNumericResult(binop, left, right, ordered);
   }

   @Override
   ExpressionNode buildNumericPair(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      // A PerCent node always takes the unordered branch, so it is typed number. For example,
      // ordered=true on PerCent still yields number, while any other node type with ordered=true
      // yields currency.
      return setNumericResult(binop, left, right, ordered && !binop.getNodeType().equals(ExpressionNodeType.PerCent));
   }

   @Override
   ExpressionNode buildNumericCompare(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      return setNumericResult(binop, left, right, ordered);
   }

   @Override
   ExpressionNode buildNumberBinary(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.number, left, right);
   }

   @Override
   ExpressionNode buildSameTypeComparison(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      // String operands mark the formula as depending on string comparison. Only the left
      // operand's type is tested.
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      // Numeric operands on both sides are wrapped in Normalize. toNumber asserts that the right
      // operand is numeric too, so the right side is expected to be numeric whenever the left is.
      if (left.valueType.isNumeric()) {
         left = toNumber(left);
         right = toNumber(right);
      }

      // A comparison is typed bool whatever its operand types.
      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildSameTypeEquality(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      if (left.valueType.isNumeric()) {
         left = toNumber(left);
         right = toNumber(right);
      }

      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildComparisonWithFlag(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      // Same string flag and Normalize handling as buildSameTypeComparison. The difference is that
      // setBoolResult stores the operands swapped when ordered is false.
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      if (left.valueType.isNumeric()) {
         left = toNumber(left);
         right = toNumber(right);
      }

      return setBoolResult(binop, left, right, ordered);
   }

   @Override
   ExpressionNode buildComparisonWithOperands(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      // Identical to buildComparisonWithFlag, including the operand swap when ordered is false.
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      if (left.valueType.isNumeric()) {
         left = toNumber(left);
         right = toNumber(right);
      }

      return setBoolResult(binop, left, right, ordered);
   }

   @Override
   ExpressionNode buildRangeComparison(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      // Same handling again; a range comparison is typed bool like the others.
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      if (left.valueType.isNumeric()) {
         left = toNumber(left);
         right = toNumber(right);
      }

      return setBoolResult(binop, left, right, ordered);
   }

   @Override
   ExpressionNode buildStringPair(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      // Marks string comparison unconditionally, without inspecting the operand types.
      this.environment.getFormulaInfo().dependsOnStringComparison(true);
      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildEqualityWithFlag(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) throws FormulaException {
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      if (left.valueType.isNumeric()) {
         left = toNumber(left);
         right = toNumber(right);
      }

      return setBoolResult(binop, left, right, ordered);
   }

   @Override
   ExpressionNode buildSameTypeBinary(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      // The result is the range form of the left operand's type. The string flag is set only when
      // that type's base is string.
      return setBinaryResult(binop, left.valueType.getRangeFormulaValueType(), left, right);
   }

   @Override
   ExpressionNode buildScalarUnary(UnaryOperatorNode unop, ExpressionNode operand) throws FormulaException {
      // Same string-flag rule for a single operand; the result is the range form of the operand's
      // type.
      if (operand.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      return setUnaryResult(unop, operand.valueType.getRangeFormulaValueType(), operand);
   }

   /**
    * Types an array literal. Every element must be present and non-array, all elements must share
    * a common type, and each element is then coerced to it.
    */
   @Override
   ExpressionNode buildParent(ParentNode node, ExpressionNode[] operands) throws FormulaException {
      int size = operands.length;
      // An empty literal has no element type to infer, so it is rejected with NoEmptyArrays.
      if (size == 0) {
         throw this.newFormulaError("NoEmptyArrays", node);
      } else {
         FormulaValueType type = null;

         for(int i = 0; i < size; ++i) {
            ExpressionNode operand = operands[i];
            // A null element aborts the build, and the null propagates upward.
            if (operand == null) {
               return null;
            }

            if (operand.valueType.isArray()) {
               throw this.newFormulaError("NoArraysInArrays", operand);
            }

            node.set(i, operand);
            // The type is folded left to right: for elements e0, e1 and e2 it is
            // commonType(commonType(t0, t1), t2). A null at any step raises
            // IncompatibleMakeArrayTypes at that element.
            if (i == 0) {
               type = operand.valueType;
            } else {
               type = FormulaValueUtil.commonType(type, operand.valueType);
               if (type == null) {
                  throw this.newFormulaError("IncompatibleMakeArrayTypes", operand);
               }
            }
         }

         // Coercion runs in a second pass because the final element type is known only after every
         // element has been folded in.
         for(int i = 0; i < size; ++i) {
            node.set(i, this.coerceTo(node.get(i), type));
         }

         // The node becomes the array form of the element type.
         node.valueType = type.getArrayFormulaValueType();
         return node;
      }
   }

   @Override
   ExpressionNode buildRedim(RedimNode redimNode, ExpressionNode var, ExpressionNode bound) throws FormulaException {
      // A redim needs an array variable and a bound typed exactly number. The node then takes the
      // variable's array type.
      if (!var.valueType.isArray()) {
         throw this.newFormulaError("ArrayVariableRequired", var);
      } else if (bound.valueType != FormulaValueType.number) {
         throw this.newFormulaError("NumberRequired", bound);
      } else {
         redimNode.valueType = var.valueType;
         redimNode.setVariable(var);
         redimNode.setDimension(bound);
         return redimNode;
      }
   }

   @Override
   ExpressionNode buildStringSubscript(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.string, left, right);
   }

   @Override
   ExpressionNode buildStringRangeSubscript(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.string, left, right);
   }

   @Override
   ExpressionNode buildArraySubscript(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      // A single index yields the non-array form of the array's type. buildArrayRangeSubscript, by
      // contrast, keeps the array type.
      return setBinaryResult(binop, left.valueType.getNonArrayFormulaValueType(), left, right);
   }

   @Override
   ExpressionNode buildArrayRangeSubscript(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, left.valueType, left, right);
   }

   @Override
   ExpressionNode buildArrayIndex(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, left.valueType.getNonArrayFormulaValueType(), left, right);
   }

   /**
    * The first assignment to an untyped variable fixes its type from the value. Later assignments
    * convert the value toward the variable's type and then demand an exact match.
    */
   @Override
   ExpressionNode buildVariableAssignment(BinaryOperatorNode assignop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      VariableNode leftVariable = (VariableNode)left;
      FormulaVariable variable = leftVariable.getVariable();
      if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.unknown) {
         // An untyped array variable given a scalar has the value wrapped as an array first, so
         // the variable ends up typed as an array.
         if (variable.getFormulaValueType().isArray() && !right.valueType.isArray()) {
            right = convertToArray(right);
         }

         left.valueType = right.valueType;
         variable.setFormulaValueType(left.valueType);
      } else {
         // Conversions run in a fixed order: number to currency by base type, scalar to range,
         // date to dateTime, then scalar to array. For example, a currency variable assigned a
         // number gets convertToCurrency and then passes the exact comparison.
         if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency && right.valueType.getBaseFormulaValueType() == FormulaValueType.number) {
            right = convertToCurrency(right);
         }

         if (variable.getFormulaValueType().isRange() && !right.valueType.isRange()) {
            right = convertToRange(right);
         }

         if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.dateTime && right.valueType.getBaseFormulaValueType() == FormulaValueType.date) {
            right = convertToDateTime(right);
         }

         if (variable.getFormulaValueType().isArray() && !right.valueType.isArray()) {
            right = convertToArray(right);
         }

         // Any difference left after the conversions raises IncompatibleAssignment. A string
         // assigned to a number variable is one such case, since no conversion applies to it.
         if (variable.getFormulaValueType() != right.valueType) {
            throw this.newFormulaError("IncompatibleAssignment", right);
         }
      }

      // The assignment's own type is the value's type after conversion.
      return setBinaryResult(assignop, right.valueType, left, right);
   }

   /**
    * Handles element assignment. The left operand is a subscript node whose own left operand is
    * the array variable.
    */
   @Override
   ExpressionNode buildSubscriptAssignment(BinaryOperatorNode assignop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      BinaryOperatorNode leftBinary = (BinaryOperatorNode)left;
      VariableNode leftVariable = (VariableNode)leftBinary.getLeftOperand();
      FormulaVariable variable = leftVariable.getVariable();
      // An untyped variable receiving a scalar becomes an array of that scalar's type. An untyped
      // variable receiving an array value goes through the checks below instead.
      if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.unknown && !right.valueType.isArray()) {
         left.valueType = right.valueType.getArrayFormulaValueType();
         variable.setFormulaValueType(left.valueType);
      } else {
         if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency && right.valueType.getBaseFormulaValueType() == FormulaValueType.number) {
            right = convertToCurrency(right);
         }

         if (variable.getFormulaValueType().isRange() && !right.valueType.isRange()) {
            right = convertToRange(right);
         }

         if (variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.dateTime && right.valueType.getBaseFormulaValueType() == FormulaValueType.date) {
            right = convertToDateTime(right);
         }

         // After the same conversions as buildVariableAssignment, minus the array wrap, the value
         // must equal the variable's element type.
         if (variable.getFormulaValueType().getNonArrayFormulaValueType() != right.valueType) {
            throw this.newFormulaError("IncompatibleSubscriptedAssignment", right);
         }
      }

      return setBinaryResult(assignop, right.valueType, left, right);
   }

   @Override
   ExpressionNode buildMultiOperator(MultiOperatorNode node) throws FormulaException {
      int size = node.size();

      for(int i = 0; i < size; ++i) {
         ExpressionNode operand = this.translateNode(node.getOperand(i));
         if (operand == null) {
            return null;
         }

         if (operand.valueType != FormulaValueType.bool) {
            throw this.newFormulaError("BooleanRequired", operand);
         }

         node.setOperand(i, operand);
      }

      node.valueType = FormulaValueType.bool;
      return node;
   }

   @Override
   ExpressionNode buildOrOperation(MultiOperatorNode node) throws FormulaException {
      // Same rules as buildMultiOperator: operands are translated in order, each must be bool, and
      // a null stops the loop.
      int size = node.size();

      for(int i = 0; i < size; ++i) {
         ExpressionNode operand = this.translateNode(node.getOperand(i));
         if (operand == null) {
            return null;
         }

         if (operand.valueType != FormulaValueType.bool) {
            throw this.newFormulaError("BooleanRequired", operand);
         }

         node.setOperand(i, operand);
      }

      node.valueType = FormulaValueType.bool;
      return node;
   }

   @Override
   ExpressionNode buildBooleanAnd(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildBooleanOr(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildBooleanXor(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildStringPattern(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildStringArrayPattern(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildStringOperation(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildStringArrayOperation(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right) throws FormulaException {
      if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
         this.environment.getFormulaInfo().dependsOnStringComparison(true);
      }

      return setBinaryResult(binop, FormulaValueType.bool, left, right);
   }

   @Override
   ExpressionNode buildAndOperation(MultiOperatorNode node) throws FormulaException {
      int size = node.size();
      // An empty list yields null. Otherwise every operand is translated, and the node takes the
      // type of its last operand, with no check on the earlier ones.
      if (size == 0) {
         return null;
      } else {
         for(int i = 0; i < size; ++i) {
            ExpressionNode operand = this.translateNode(node.getOperand(i));
            if (operand == null) {
               return null;
            }

            node.setOperand(i, operand);
         }

         node.valueType = node.getOperand(size - 1).valueType;
         return node;
      }
   }

   @Override
   ExpressionNode buildConcatenation(MultiOperatorNode node) throws FormulaException {
      int size = node.size();
      if (size == 0) {
         return null;
      } else {
         for(int i = 0; i < size; ++i) {
            ExpressionNode operand = this.translateNode(node.getOperand(i));
            if (operand == null) {
               return null;
            }

            node.setOperand(i, operand);
         }

         // The result type is left unknown rather than derived from the operands.
         node.valueType = FormulaValueType.unknown;
         return node;
      }
   }

   /**
    * Types a list of if clauses. Clause types are folded into one common type, and every clause is
    * then coerced to it.
    */
   @Override
   ExpressionNode buildParentNode(ParentNode ifClausesNode) throws FormulaException {
      int size = ifClausesNode.size();
      // Starts as bool, so an empty clause list is typed bool.
      FormulaValueType type = FormulaValueType.bool;

      for(int i = 0; i < size; ++i) {
         ExpressionNode ifClause = this.translateNode(ifClausesNode.get(i));
         if (ifClause == null) {
            return null;
         }

         ifClausesNode.set(i, ifClause);
         if (i == 0) {
            type = ifClause.valueType;
         } else {
            type = FormulaValueUtil.commonType(type, ifClause.valueType);
            if (type == null) {
               // For a conditional clause, the error points at its statement rather than its
               // condition.
               ExpressionNode errorNode = ifClause;
               if (ifClause instanceof ConditionalNode) {
                  errorNode = ((ConditionalNode)ifClause).getStatement();
               }

               throw this.newFormulaError("IncompatibleIfClauseTypes", errorNode);
            }
         }
      }

      for(int i = 0; i < size; ++i) {
         ExpressionNode ifClause = ifClausesNode.get(i);
         // Conditional clauses have only their statement coerced, and their condition is left
         // untouched; other clauses are coerced whole.
         if (ifClause instanceof ConditionalNode) {
            ((ConditionalNode)ifClause).setStatement(this.coerceTo(((ConditionalNode)ifClause).getStatement(), type));
         } else {
            ifClausesNode.set(i, this.coerceTo(ifClause, type));
         }

         // The clause node itself is then stamped with the common type.
         ifClausesNode.get(i).valueType = type;
      }

      ifClausesNode.valueType = type;
      return ifClausesNode;
   }

   @Override
   ExpressionNode buildConditionalThree(ConditionalNode conditional) throws FormulaException {
      // The condition is translated and checked for bool before the statement is translated. A
      // non-bool condition is therefore reported without visiting the statement.
      ExpressionNode condition = this.translateNode(conditional.getCondition());
      if (condition == null) {
         return null;
      } else {
         conditional.setCondition(condition);
         if (condition.valueType != FormulaValueType.bool) {
            throw this.newFormulaError("BooleanRequired", condition);
         } else {
            ExpressionNode statement = this.translateNode(conditional.getStatement());
            if (statement == null) {
               return null;
            } else {
               conditional.setStatement(statement);
               conditional.valueType = statement.valueType;
               return conditional;
            }
         }
      }
   }

   @Override
   ExpressionNode buildConditionalFive(ConditionalNode node) throws FormulaException {
      // Both children are translated before either is checked for null, so errors raised inside
      // either child surface first.
      node.setCondition(this.translateNode(node.getCondition()));
      node.setStatement(this.translateNode(node.getStatement()));
      if (node.getCondition() != null && node.getStatement() != null) {
         if (node.getCondition().valueType.getBaseFormulaValueType() == FormulaValueType.string) {
            this.environment.getFormulaInfo().dependsOnStringComparison(true);
         }

         node.valueType = node.getStatement().valueType;
         // Runs only after both children are present, since the case check reads the statement as
         // a list of clauses.
         this.checkSelectCaseBranches(node);
         return node;
      } else {
         return null;
      }
   }

   /**
    * Treats the statement as a ParentNode of ConditionalNode case clauses. The selector must be
    * scalar. Its type and the base type of every non-default case are folded into one common type,
    * then the selector and every case condition are coerced to it, with numeric results wrapped in
    * Normalize.
    */
   private void checkSelectCaseBranches(ConditionalNode node) throws FormulaException {
      ExpressionNode condition = node.getCondition();
      if (!condition.valueType.isRange() && !condition.valueType.isArray()) {
         FormulaValueType caseExprType = condition.valueType;
         ParentNode caseStatement = (ParentNode)node.getStatement();
         int numCases = caseStatement.size();

         for(int i = 0; i < numCases; ++i) {
            ConditionalNode caseClause = (ConditionalNode)caseStatement.get(i);
            if (caseClause.type != ExpressionNodeType.DefaultClause) {
               ExpressionNode caseCondition = this.checkCaseOperand(node, caseClause.getCondition());
               caseClause.setCondition(caseCondition);
               // Cases contribute base types, while the fold starts from the selector's full type.
               // A null fold raises IncompatibleSelectCaseTypes, reported at the selector.
               caseExprType = FormulaValueUtil.commonType(caseExprType, caseCondition.valueType.getBaseFormulaValueType());
               if (caseExprType == null) {
                  throw this.newFormulaError("IncompatibleSelectCaseTypes", condition);
               }
            }
         }

         // The selector is coerced only after all cases are seen, since a later case can change
         // the common type.
         ExpressionNode exprOperand = this.coerceTo(condition, caseExprType);
         if (caseExprType.isNumeric()) {
            exprOperand = toNumber(exprOperand);
         }

         node.setCondition(exprOperand);

         // The second pass rewrites each case condition with the final type. Default clauses have
         // no condition and are skipped.
         for(int i = 0; i < numCases; ++i) {
            ConditionalNode caseClause = (ConditionalNode)caseStatement.get(i);
            if (caseClause.type != ExpressionNodeType.DefaultClause) {
               caseClause.setCondition(this.checkCaseCondition(caseClause.getCondition(), caseExprType));
            }
         }

      } else {
         throw this.newFormulaError("ScalarRequired", condition);
      }
   }

   /**
    * For a comma list of case values, folds their base types, coerces each value to the result and
    * types the list. Any other operand is returned unchanged, and the caller folds its type.
    */
   private ExpressionNode checkCaseOperand(ConditionalNode conditional, ExpressionNode caseOperand) throws FormulaException {
      if (caseOperand.type == ExpressionNodeType.Comma) {
         MultiOperatorNode caseExpr = (MultiOperatorNode)caseOperand;
         int size = caseExpr.size();
         CrystalAssert.assertTrue(size > 0);
         FormulaValueType caseType = null;

         for(int i = 0; i < size; ++i) {
            ExpressionNode caseElement = caseExpr.getOperand(i);
            if (i == 0) {
               caseType = caseElement.valueType.getBaseFormulaValueType();
            } else {
               caseType = FormulaValueUtil.commonType(caseType, caseElement.valueType.getBaseFormulaValueType());
               if (caseType == null) {
                  // The error is reported at the first element whose type cannot join the types
                  // before it.
                  throw this.newFormulaError("IncompatibleCaseTypes", caseElement);
               }
            }
         }

         for(int i = 0; i < size; ++i) {
            caseExpr.setOperand(i, this.coerceTo(caseExpr.getOperand(i), caseType));
         }

         caseExpr.valueType = caseType;
      }

      return caseOperand;
   }

   /**
    * Coerces either each element of a comma list or the single condition to the select type,
    * wrapping numeric results in Normalize. For example, with a numeric select type, a case list
    * of two values ends up as two Normalize-wrapped operands.
    */
   private ExpressionNode checkCaseCondition(ExpressionNode condition, FormulaValueType exprType) throws FormulaException {
      if (condition.type == ExpressionNodeType.Comma) {
         MultiOperatorNode multiNode = (MultiOperatorNode)condition;
         int size = multiNode.size();
         CrystalAssert.assertTrue(size > 0);

         for(int i = 0; i < size; ++i) {
            ExpressionNode operand = multiNode.getOperand(i);
            operand = this.coerceTo(operand, exprType);
            if (exprType.isNumeric()) {
               operand = toNumber(operand);
            }

            multiNode.setOperand(i, operand);
         }

         multiNode.valueType = exprType;
      } else {
         condition = this.coerceTo(condition, exprType);
         if (exprType.isNumeric()) {
            condition = toNumber(condition);
         }
      }

      return condition;
   }

   /**
    * An empty list is typed bool. Otherwise each clause is translated and must come back as a
    * ConditionalNode, the clause types are folded, and each statement is coerced to the common
    * type in a second pass.
    */
   @Override
   ExpressionNode buildParentVariant(ParentNode node) throws FormulaException {
      int size = node.size();
      if (size == 0) {
         node.valueType = FormulaValueType.bool;
         return node;
      } else {
         FormulaValueType caseValueType = null;

         int i;
         ConditionalNode caseClause;
         for(i = 0; i < size; ++i) {
            caseClause = (ConditionalNode)this.translateNode(node.get(i));
            if (caseClause == null) {
               return null;
            }

            node.set(i, caseClause);
            if (i == 0) {
               caseValueType = caseClause.valueType;
            } else {
               caseValueType = FormulaValueUtil.commonType(caseValueType, caseClause.valueType);
               if (caseValueType == null) {
                  // The error is reported at the statement of the first clause whose type cannot
                  // join the earlier clauses' types.
                  throw this.newFormulaError("IncompatibleSelectTypes", caseClause.getStatement());
               }
            }
         }

         for(i = 0; i < size; ++i) {
            caseClause = (ConditionalNode)node.get(i);
            caseClause.setStatement(this.coerceTo(caseClause.getStatement(), caseValueType));
            caseClause.valueType = caseValueType;
         }

         node.valueType = caseValueType;
         return node;
      }
   }

   @Override
   ExpressionNode buildConditionalSix(ConditionalNode conditional) throws FormulaException {
      // Both children are translated before the null check. The node takes its statement's type,
      // and the condition's type is not checked.
      conditional.setCondition(this.translateNode(conditional.getCondition()));
      conditional.setStatement(this.translateNode(conditional.getStatement()));
      if (conditional.getCondition() != null && conditional.getStatement() != null) {
         conditional.valueType = conditional.getStatement().valueType;
         return conditional;
      } else {
         return null;
      }
   }

   @Override
   ExpressionNode buildConditionalVariant(ConditionalNode node) throws FormulaException {
      // Only the statement is translated here; the condition is left as it is.
      node.setStatement(this.translateNode(node.getStatement()));
      if (node.getStatement() == null) {
         return null;
      } else {
         node.valueType = node.getStatement().valueType;
         return node;
      }
   }

   @Override
   ExpressionNode buildConditionalFour(ConditionalNode whileLoop) throws FormulaException {
      // The condition is translated before the body and must be bool, and it is not counted as
      // inside the loop.
      whileLoop.setCondition(this.translateNode(whileLoop.getCondition()));
      if (whileLoop.getCondition() == null) {
         return null;
      } else if (whileLoop.getCondition().valueType != FormulaValueType.bool) {
         throw this.newFormulaError("BooleanRequired", whileLoop.getCondition());
      } else {
         // For NoExitBeginningConditionWhile the body is translated without raising whileDepth. A
         // buildLeaf node in that body therefore fails with NoWhileLoop unless an enclosing loop
         // raised the depth.
         if (whileLoop.type == ExpressionNodeType.NoExitBeginningConditionWhile) {
            whileLoop.setStatement(this.translateNode(whileLoop.getStatement()));
         } else {
            // Raising then lowering the count around the body scopes it to nested translation. If
            // an exception skips the decrement, the reset in checkReturnValue covers it.
            ++this.whileDepth;
            whileLoop.setStatement(this.translateNode(whileLoop.getStatement()));
            --this.whileDepth;
         }

         if (whileLoop.getStatement() == null) {
            return null;
         } else {
            // Loop nodes are typed bool whatever their body's type.
            whileLoop.valueType = FormulaValueType.bool;
            return whileLoop;
         }
      }
   }

   @Override
   ExpressionNode buildConditionalTwo(ConditionalNode doLoop) throws FormulaException {
      // The body is translated before the condition, under a raised whileDepth; the condition is
      // translated after the depth drops back.
      ++this.whileDepth;
      doLoop.setStatement(this.translateNode(doLoop.getStatement()));
      --this.whileDepth;
      if (doLoop.getStatement() == null) {
         return null;
      } else {
         doLoop.setCondition(this.translateNode(doLoop.getCondition()));
         if (doLoop.getCondition() == null) {
            return null;
         } else if (doLoop.getCondition().valueType != FormulaValueType.bool) {
            throw this.newFormulaError("BooleanRequired", doLoop.getCondition());
         } else {
            doLoop.valueType = FormulaValueType.bool;
            return doLoop;
         }
      }
   }

   @Override
   ExpressionNode buildConditional(ConditionalNode loopBody) throws FormulaException {
      // The condition is translated outside the loop scope, then the body is translated with
      // forDepth raised, so buildLeafValue nodes in the body are accepted.
      loopBody.setCondition(this.translateNode(loopBody.getCondition()));
      if (loopBody.getCondition() == null) {
         return null;
      } else {
         ++this.forDepth;
         loopBody.setStatement(this.translateNode(loopBody.getStatement()));
         --this.forDepth;
         if (loopBody.getStatement() == null) {
            return null;
         } else {
            loopBody.valueType = FormulaValueType.bool;
            return loopBody;
         }
      }
   }

   @Override
   ExpressionNode buildForCondition(ForConditionNode forLoop) throws FormulaException {
      // The loop variable goes through substituteVariableReference before translation. The check
      // below then requires the translated node to be a VariableReference.
      forLoop.setVariable((VariableNode)this.translateNode(this.substituteVariableReference(forLoop.getVariable())));
      forLoop.setStart(this.translateNode(forLoop.getStart()));
      forLoop.setEnd(this.translateNode(forLoop.getEnd()));
      // A null variable, start or end aborts the build. The optional step is translated only after
      // those three succeed.
      if (forLoop.getVariable() != null && forLoop.getStart() != null && forLoop.getEnd() != null) {
         if (forLoop.hasStep()) {
            forLoop.setStep(this.translateNode(forLoop.getStep()));
            if (forLoop.getStep() == null) {
               return null;
            }
         }

         if (forLoop.getVariable().type != ExpressionNodeType.VariableReference) {
            throw this.newFormulaError("NumberVariableRequired", forLoop.getVariable());
         } else {
            FormulaVariable variable = forLoop.getVariable().getVariable();
            // An untyped loop variable is typed number on the spot; any other type raises
            // NumberVariableRequired.
            if (variable.getFormulaValueType() == FormulaValueType.unknown) {
               variable.setFormulaValueType(FormulaValueType.number);
            }

            if (variable.getFormulaValueType() != FormulaValueType.number) {
               throw this.newFormulaError("NumberVariableRequired", forLoop.getVariable());
            } else if (forLoop.getStart().valueType != FormulaValueType.number) {
               throw this.newFormulaError("NumberRequired", forLoop.getStart());
            } else if (forLoop.getEnd().valueType != FormulaValueType.number) {
               throw this.newFormulaError("NumberRequired", forLoop.getEnd());
            } else if (forLoop.hasStep() && forLoop.getStep().valueType != FormulaValueType.number) {
               throw this.newFormulaError("NumberRequired", forLoop.getStep());
            } else {
               // Start and end are wrapped in Normalize once all checks pass.
               forLoop.setStart(toNumber(forLoop.getStart()));
               forLoop.setEnd(toNumber(forLoop.getEnd()));
               forLoop.valueType = FormulaValueType.bool;
               return forLoop;
            }
         }
      } else {
         return null;
      }
   }

   @Override
   ExpressionNode buildLeaf(LeafNode node) throws FormulaException {
      // Accepted only with at least one enclosing body that raised whileDepth: a do loop body, or
      // a while loop body other than NoExitBeginningConditionWhile.
      if (this.whileDepth <= 0) {
         throw this.newFormulaError("NoWhileLoop", node);
      } else {
         node.valueType = FormulaValueType.bool;
         return node;
      }
   }

   @Override
   ExpressionNode buildLeafValue(LeafNode node) throws FormulaException {
      // Accepted only inside a body translated by buildConditional, the one builder that raises
      // forDepth.
      if (this.forDepth <= 0) {
         throw this.newFormulaError("NoForLoop", node);
      } else {
         node.valueType = FormulaValueType.bool;
         return node;
      }
   }

   @Override
   ExpressionNode buildLeafOther(LeafNode node) throws FormulaException {
      // Asserts that this leaf appears only in a basic-syntax custom function; no depth check
      // applies.
      CrystalAssert.assertTrue(this.environment.getFormula().getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax && this.environment.getFormula().isCustomFunction());
      node.valueType = FormulaValueType.bool;
      return node;
   }

   @Override
   ExpressionNode buildOptionLoop(OptionLoopNode optionLoopNode) throws FormulaException {
      // Zero iterations is accepted; only a negative count raises ArgumentNegative.
      if (optionLoopNode.getMaxIterations() < 0) {
         throw this.newFormulaError("ArgumentNegative", optionLoopNode);
      } else {
         optionLoopNode.valueType = FormulaValueType.bool;
         return optionLoopNode;
      }
   }

   @Override
   ExpressionNode buildCustomFunction(CustomFunctionDefinitionNode customFunctionDefinition) throws FormulaException {
      // Header, argument list and body are translated in that order. A null argument list is
      // allowed only when the original list is absent or empty, as asserted, and only a null body
      // aborts.
      customFunctionDefinition.setHeader(this.translateNode(customFunctionDefinition.getHeader()));
      ExpressionNode argList = this.translateNode(customFunctionDefinition.getArgumentList());
      if (argList == null) {
         CrystalAssert.assertTrue(customFunctionDefinition.getArgumentList() == null || customFunctionDefinition.getArgumentList().size() == 0);
      }

      customFunctionDefinition.setArgumentList(argList);
      customFunctionDefinition.setBody(this.translateNode(customFunctionDefinition.getBody()));
      if (customFunctionDefinition.getBody() == null) {
         return null;
      } else {
         // The definition takes the type of its body.
         customFunctionDefinition.valueType = customFunctionDefinition.getBody().valueType;
         return customFunctionDefinition;
      }
   }

   @Override
   ExpressionNode buildFunction(FunctionNode functionCall, ExpressionNode[] operands) throws FormulaException {
      // A call node carrying an exception refers to a definition that failed earlier. Inside a
      // custom function a recursive compile is reported as such; anything else becomes
      // ReferenceToBadCustomFunction.
      if (functionCall.exception != null) {
         if (this.environment.getFormula().isCustomFunction() && functionCall.exception.getResourceKey().equals("RecursiveCompileDetected")) {
            throw this.newFormulaError("RecursiveCompileDetected", functionCall);
         } else {
            throw this.newFormulaError("ReferenceToBadCustomFunction", functionCall);
         }
      } else {
         int nargs = operands.length;
         CrystalAssert.assertTrue(functionCall.size() == nargs);
         FormulaValueTypeReference[] argRefs = new FormulaValueTypeReference[nargs];

         for(int i = 0; i < nargs; ++i) {
            ExpressionNode operand = operands[i];
            // Translated operands are stored back on the call before overload resolution, which
            // reads them from the node.
            functionCall.set(i, operand);
            argRefs[i] = operand.getFormulaValueTypeReference();
         }

         FunctionOverloads fnOverloads = functionCall.functionGroup.getDefinitionSet();
         FormulaFunctionDefinition finalFormulaFunctionDefinition = this.resolveOverload(functionCall, fnOverloads);
         // When no overload matches, the error names the identifier of the set's first definition.
         if (finalFormulaFunctionDefinition == null) {
            throw this.newFormulaErrorWithArgs("FunctionDoesNotMatchOverloads", new String[]{fnOverloads.definitionAt(0).getIdentifier()}, functionCall);
         } else {
            // Arguments are rebuilt against the chosen overload, coercing values to parameter
            // types, and are written back in place.
            ExpressionNodeList argumentList = this.buildArgumentList(finalFormulaFunctionDefinition, functionCall);

            for(int i = 0; i < functionCall.size(); ++i) {
               functionCall.set(i, argumentList.get(i));
            }

            // The function, and for a custom function wrapper the custom function itself, are
            // recorded as dependencies of this formula.
            this.environment.getFormulaInfo().addFunction(finalFormulaFunctionDefinition);
            CustomFunctionWrapper cfe = FormulaFunctionDefinitionBase.getCustomFunctionExecutable(finalFormulaFunctionDefinition);
            if (cfe != null) {
               this.environment.getFormulaInfo().addOperandField(cfe.customFunction);
            }

            if (finalFormulaFunctionDefinition instanceof FormulaFunction) {
               // Inside a custom function, only functions that allow compile-time evaluation may
               // be called.
               if (this.environment.getFormula().isCustomFunction() && !FormulaFunctionBase.allowCompileTimeEvaluation((FormulaFunction)finalFormulaFunctionDefinition)) {
                  throw this.newFormulaError("FunctionNotAllowedInCustomFunction", functionCall);
               } else {
                  // The pooled reference array is released in the finally block on every path,
                  // including the errors thrown below.
                  FormulaValueReference[] brv = ArrayPool.borrowFormulaValueReferences(nargs, this.environment);

                  try {
                     for(int i = 0; i < nargs; ++i) {
                        brv[i] = functionCall.get(i);
                     }

                     // validate supplies the call's result type. A null result is treated as an
                     // internal error after a failing assertion.
                     FormulaValueType functionType = FormulaFunctionDefinitionBase.validate((FormulaFunction)finalFormulaFunctionDefinition, brv, this.environment);
                     if (functionType == null) {
                        CrystalAssert.assertTrue(false);
                        throw this.newFormulaError("FunctionReturnTypeIsNull", functionCall);
                     }

                     functionCall.function = finalFormulaFunctionDefinition;
                     functionCall.valueType = functionType;
                     return functionCall;
                  } catch (FormulaFunctionArgumentException e) {
                     // An argument error carries an index in charIndex, used to pick the offending
                     // original operand as the error location. Other call errors point at the
                     // whole call.
                     throw this.wrapFormulaError(e, operands[e.charIndex]);
                  } catch (FormulaFunctionCallException e) {
                     throw this.wrapFormulaError(e, functionCall);
                  } finally {
                     ArrayPool.releaseFormulaValueReferences(brv, this.environment);
                  }
               }
            } else {
               // The only other definition kind handled is a FieldFormulaFunction, which is
               // evaluated now to produce a field.
               CrystalAssert.assertTrue(finalFormulaFunctionDefinition instanceof FieldFormulaFunction);
               if (this.environment.getFormula().isCustomFunction()) {
                  throw this.newFormulaError("FunctionNotAllowedInCustomFunction", functionCall);
               } else {
                  FormulaValueReference[] brv = ArrayPool.borrowFormulaValueReferences(nargs, this.environment);

                  try {
                     for(int i = 0; i < nargs; ++i) {
                        ExpressionNode arg = functionCall.get(i);
                        // Because the function is evaluated during checking, each argument must be
                        // a plain Value or a FieldReference node; anything else raises
                        // FnArgumentNotValueOrFieldRef.
                        if (arg.type != ExpressionNodeType.Value && arg.type != ExpressionNodeType.FieldReference) {
                           throw this.newFormulaError("FnArgumentNotValueOrFieldRef", arg);
                        }

                        brv[i] = arg;
                     }

                     try {
                        OperandField field = ((FieldFormulaFunction)finalFormulaFunctionDefinition).evaluate(brv, this.environment);
                        // A field of known type replaces the call with a FieldValueNode sent
                        // through translateField, so it is resolved and recorded like a field
                        // written directly. A null or untyped field raises WrongReturnFieldType.
                        if (field != null && field.getFormulaValueType() != FormulaValueType.unknown) {
                           return this.translateField(new FieldValueNode(functionCall, field));
                        }

                        throw this.newFormulaError("WrongReturnFieldType", functionCall);
                     } catch (FormulaFunctionArgumentException e) {
                        throw this.wrapFormulaError(e, operands[e.charIndex]);
                     } catch (FormulaFunctionCallException e) {
                        throw this.wrapFormulaError(e, functionCall);
                     }
                  } finally {
                     ArrayPool.releaseFormulaValueReferences(brv, this.environment);
                  }
               }
            }
         }
      }
   }

   // Wraps a numeric node in a Normalize operator unless it already is one.
   private static ExpressionNode toNumber(ExpressionNode node) {
      CrystalAssert.assertTrue(node.valueType.isNumeric());
      // An existing Normalize node is returned as is, so repeated calls add at most one wrapper.
      if (node.type == ExpressionNodeType.Normalize) {
         return node;
      } else {
         UnaryOperatorNode unary = new UnaryOperatorNode(node, ExpressionNodeType.Normalize);
         unary.setOperand(node);
         return unary;
      }
   }

   /**
    * Ordered picks currency and unordered picks number. The operands are never swapped here,
    * unlike in setBoolResult.
    */
   private static ExpressionNode setNumericResult(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) {
      return setBinaryResult(binop, ordered ? FormulaValueType.currency : FormulaValueType.number, left, right);
   }

   /**
    * When ordered is false the operands are stored swapped: right becomes the left operand.
    */
   private static ExpressionNode setBoolResult(BinaryOperatorNode binop, ExpressionNode left, ExpressionNode right, boolean ordered) {
      return ordered ? setBinaryResult(binop, FormulaValueType.bool, left, right) : setBinaryResult(binop, FormulaValueType.bool, right, left);
   }

   /**
    * Mutates and returns the same node; every unary builder ends here.
    */
   private static ExpressionNode setUnaryResult(UnaryOperatorNode unop, FormulaValueType returnType, ExpressionNode operand) {
      unop.valueType = returnType;
      unop.setOperand(operand);
      return unop;
   }

   /**
    * Mutates and returns the same node, so callers' return values are the operator node they were
    * given.
    */
   private static ExpressionNode setBinaryResult(BinaryOperatorNode binop, FormulaValueType returnType, ExpressionNode left, ExpressionNode right) {
      binop.valueType = returnType;
      binop.setLeftOperand(left);
      binop.setRightOperand(right);
      return binop;
   }

   /**
    * Scores every overload and keeps the cheapest. A tie between the final best and the overload
    * it displaced raises AmbiguousFunctionCall, and null is returned when nothing matches.
    */
   private FormulaFunctionDefinition resolveOverload(FunctionNode functionCall, FunctionOverloads overloadSet) throws FormulaException {
      int nargs = functionCall.size();
      FormulaFunctionDefinition bestOverload = null;
      FormulaFunctionDefinition runnerUp = null;
      int bestOverloadCost = Integer.MAX_VALUE;
      int runnerUpCost = Integer.MAX_VALUE;

      for(int i = 0; i < overloadSet.size(); ++i) {
         FormulaFunctionDefinition overload = overloadSet.definitionAt(i);
         int argc = overload.getArguments().length;
         int cost = this.scoreOverload(functionCall, FormulaFunctionDefinitionBase.getArgumentTypes(overload));
         // Using <= lets a later overload of equal cost displace the earlier one, which then
         // becomes the runner-up and triggers the ambiguity error. For example, costs 4098 then
         // 4098 are ambiguous, but 4098, 4098, 4097 are not, since the last becomes best with a
         // runner-up cost of 4098.
         if (cost != Integer.MAX_VALUE && cost <= bestOverloadCost) {
            // A selective definition also gets a veto: the arguments are built for it and passed
            // to accepts. A rejected overload is skipped without touching the best or the
            // runner-up.
            if (overload instanceof SelectiveFormulaFunctionDefinition) {
               ExpressionNodeList argList = this.buildArgumentList(overload, functionCall);
               FormulaValueReference[] brv = ArrayPool.borrowFormulaValueReferences(argList.size(), this.environment);

               for(int k = 0; k < argList.size(); ++k) {
                  brv[k] = argList.get(k);
               }

               boolean isMember = ((SelectiveFormulaFunctionDefinition)overload).accepts(brv);
               ArrayPool.releaseFormulaValueReferences(brv, this.environment);
               brv = null;
               if (!isMember) {
                  continue;
               }
            }

            runnerUpCost = bestOverloadCost;
            runnerUp = bestOverload;
            bestOverload = overload;
            bestOverloadCost = cost;
         }
      }

      // With no match, bestOverload stays null and both costs stay Integer.MAX_VALUE. The null
      // check keeps that case from reporting ambiguity.
      if (bestOverloadCost == runnerUpCost && bestOverload != null) {
         throw this.newFormulaErrorWithArgs("AmbiguousFunctionCall", new String[]{bestOverload.toString(), runnerUp.toString()}, functionCall);
      } else {
         return bestOverload;
      }
   }

   // Cost of matching the call's arguments to the given parameter types; Integer.MAX_VALUE if they don't match.
   private int scoreOverload(FunctionNode functionCall, FormulaValueTypeReference[] argumentTypes) {
      int argc = functionCall.size();
      int nargtypes = argumentTypes.length;
      final int mismatchValueTypeCost = 4097;
      final int numericValueMismatchCost = 4098;
      final int rangeValueMismatchCost = 4100;
      final int arrayValueMismatchCost = 4104;
      final int anyTypeMatchCost = 4112;
      final int valueMismatchCost = 4128;
      final int exactFieldMatchCost = -2;
      final int anyFieldMatchCost = -1;
      // More arguments than parameters is allowed only when the last parameter is of
      // remainingKind. For example, three arguments against two ordinary parameters return
      // Integer.MAX_VALUE at once.
      if (argc > nargtypes && (nargtypes == 0 || argumentTypes[nargtypes - 1].getReferenceType() != FormulaValueTypeReference.Type.remainingKind)) {
         return Integer.MAX_VALUE;
      } else {
         int cost = 0;
         // Walks the longer of the two lists. Extra arguments reuse the last parameter type, and
         // missing arguments are seen as null.
         int argn = Math.max(argc, nargtypes);

         for(int i = 0; i < argn; ++i) {
            ExpressionNode arg = null;
            FormulaValueType argType = null;
            if (i < argc) {
               arg = functionCall.get(i);
               arg.getFormulaValueTypeReference();
               argType = arg.getFormulaValueType();
            }

            FormulaValueTypeReference reftype = argumentTypes[i < nargtypes ? i : nargtypes - 1];
            FormulaValueType type = reftype.getFormulaValueType();
            int matchCost = 0;
            switch (reftype.getReferenceType().getKind()) {
               // Value parameters: a missing argument or a field reference fails, anyValue costs
               // 4112, an identical type costs 0, and an assignable different type costs the union
               // of its conversion flags.
               case 0:
                  if (arg == null) {
                     return Integer.MAX_VALUE;
                  } else if (arg.type == ExpressionNodeType.FieldReference) {
                     return Integer.MAX_VALUE;
                  } else if (reftype == FormulaValueTypeReference.anyValue) {
                     matchCost = 4112;
                  } else if (type != argType) {
                     if (!FormulaValueUtil.isAssignableTo(argType, type)) {
                        return Integer.MAX_VALUE;
                     }

                     FormulaValueType baseArgType = argType.getBaseFormulaValueType();
                     FormulaValueType baseType = type.getBaseFormulaValueType();
                     // each needed conversion adds its flag to the cost
                     if (baseArgType == FormulaValueType.number && baseType == FormulaValueType.currency || baseArgType == FormulaValueType.date && baseType == FormulaValueType.dateTime) {
                        // Flags are ORed, so a number passed to a currency range parameter would
                        // give 0x1002 | 0x1004 = 0x1006 = 4102, provided isAssignableTo accepts
                        // the pair. An assignable pair needing none of these conversions costs 0.
                        matchCost |= 0x1002;
                     }

                     if (!argType.isRange() && type.isRange()) {
                        matchCost |= 0x1004;
                     }

                     if (!argType.isArray() && type.isArray()) {
                        matchCost |= 0x1008;
                     }
                  }
                  break;
               // Field parameters need a FieldValue or FieldReference argument. anyField costs -1
               // and an exact type costs -2, which lowers the total; any other type fails.
               case 1:
                  if (arg == null) {
                     return Integer.MAX_VALUE;
                  } else if (arg.type != ExpressionNodeType.FieldValue && arg.type != ExpressionNodeType.FieldReference) {
                     return Integer.MAX_VALUE;
                  } else if (reftype == FormulaValueTypeReference.anyField) {
                     matchCost = -1;
                  } else if (argType == type) {
                     matchCost = -2;
                  } else {
                     return Integer.MAX_VALUE;
                  }
                  break;
               // For this kind, a missing argument costs 4097 and any present argument other than
               // a field reference costs 4128. Leaving the argument out therefore scores lower
               // than supplying it.
               case 2:
                  if (arg == null) {
                     matchCost = 4097;
                  } else if (arg.type == ExpressionNodeType.FieldReference) {
                     return Integer.MAX_VALUE;
                  } else {
                     matchCost = 4128;
                  }
                  break;
               // Any other kind adds nothing to the total.
               default:
                  break;
            }

            // Costs are summed over all positions, and any single failing position has already
            // returned Integer.MAX_VALUE.
            cost += matchCost;
         }

         return cost;
      }
   }

   /**
    * Produces the call's arguments adapted to fd's parameter types. Arguments past the end of the
    * parameter array are added unchanged.
    */
   ExpressionNodeList buildArgumentList(FormulaFunctionDefinition fd, FunctionNode functionCall) {
      FormulaValueTypeReference[] atypes = FormulaFunctionDefinitionBase.getArgumentTypes(fd);
      ExpressionNodeList argumentList = new ExpressionNodeList();
      int argc = functionCall.size();
      CrystalAssert.assertTrue(argc == 0 || atypes.length > 0);

      for(int i = 0; i < argc; ++i) {
         ExpressionNode argument = functionCall.get(i);
         if (i < atypes.length) {
            FormulaValueTypeReference reftype = atypes[i];
            switch (reftype.getReferenceType().getKind()) {
               case 0:
                  try {
                     // The assertion checks that coercion yields exactly the parameter type unless
                     // that type is unknown. If coerceTo throws, the catch keeps the original
                     // argument.
                     CrystalAssert.assertTrue(argument == null || reftype.getFormulaValueType() == FormulaValueType.unknown || this.coerceTo(argument, reftype.getFormulaValueType()).valueType == reftype.getFormulaValueType());
                     argument = this.coerceTo(argument, reftype.getFormulaValueType());
                  } catch (FormulaException e) {
                     break;
                  }
                  break;
               case 1:
                  CrystalAssert.assertTrue(argument != null && (argument.type == ExpressionNodeType.FieldValue || argument.type == ExpressionNodeType.FieldReference));
                  CrystalAssert.assertTrue(reftype.getFormulaValueType() == FormulaValueType.unknown || argument.valueType == reftype.getFormulaValueType());
                  // Field arguments are passed through substituteVariableReference after asserting
                  // they are field nodes of the expected type.
                  argument = this.substituteVariableReference(argument);
                  break;
               default:
                  break;
            }
         }

         argumentList.add(argument);
      }

      return argumentList;
   }
}
