/*
 * Type-checks a parsed formula tree and settles the type of the formula's result. typeCheckFormula
 * runs the base class's checkExpression over the tree, which calls back into the many check and
 * build hooks here. Each hook gives a node its value type, wraps or converts operands through
 * coerceTo, wrapNormalize and the to* helpers, and reports bad input with makeError. Along the way
 * the hooks record what the formula uses on the environment's FormulaInfo: fields, non-local
 * variables, side effects, called functions and string-comparison dependence. Two counters shared
 * by the hooks track how deeply the walk is inside loops, so that loop-exit leaves are rejected
 * outside a loop. For function calls, selectOverload scores every overload with matchCost, and
 * convertArguments then adapts the arguments to the chosen overload.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Overrides the base checker's hooks. Some hooks get their operand nodes as arguments, while
 * others, such as checkMulti, buildSelect and buildCase, call checkNode on their children
 * themselves. A null returned from checkNode is passed upward as null rather than treated as an
 * error, so most hooks stop and return null as soon as a child does.
 */
class FormulaTypeChecker extends ExpressionTypeChecker
{

   /**
    * How many loop bodies of the kinds counted by buildCase and buildCaseRange enclose the node
    * being checked. buildLeaf needs it above zero. Each increment is paired with a decrement after
    * the body is checked.
    */
   private int whileDepth;

   /**
    * How many loop bodies checked by buildLoop enclose the current node. checkLeaf rejects its
    * leaf when this is zero or below.
    */
   private int forDepth;
   private static final int unbounded = Integer.MAX_VALUE;
   /**
    * True when Java assertions are off for this class. Each `if ( !assertionsDisabled )` block
    * below is an internal consistency check that runs only with assertions on. Behaviour can
    * differ between the two modes, as in resolveResultType, where an empty allowed-type set throws
    * with assertions on but falls back to the body's type with them off.
    */
   private static final boolean assertionsDisabled =
         !(com.dranetor.reports.formulas.FormulaTypeChecker.class).desiredAssertionStatus();




   public FormulaTypeChecker(FormulaEnvironment environment)
   {
      super(environment);
   }


   /**
    * Entry point for one formula. It checks the tree, picks the result type, converts the checked
    * body to that type if needed, and records the type on the environment's FormulaInfo. It
    * returns the checked tree, which may be null when checking produced no node. In that case the
    * result type still comes from resolveResultType's null branch and is still stored.
    */
   public ExpressionNode typeCheckFormula(ExpressionNode node) throws FormulaException
   {

      // Both counters are reset because an exception thrown inside a loop body skips the matching
      // decrement. Without the reset, a count left over from an earlier call could let an exit
      // leaf pass outside any loop.
      this.whileDepth = 0;
      this.forDepth = 0;

      FormulaDefinitionBase formula = environment.getFormula();
      FormulaInfo formulaInfo = environment.getFormulaInfo();
      ExpressionNode checked = checkExpression( node );
      // The body must be checked first, because the result type is derived from the checked body's
      // type and the formula's allowed types.
      FormulaValueType formulaValueType = resolveResultType( formula, formulaInfo, checked );

      // A mismatch happens, for example, when the body yields number but the only allowed type is
      // currency: resolveResultType returns currency and the body is wrapped by coerceTo. The
      // assertion then confirms that the wrapper really carries the target type.
      if ( checked != null && !formulaValueType.equals( checked.getFormulaValueType() ) )
      {
         checked = coerceTo( checked, formulaValueType );
         if ( !assertionsDisabled )
         {
            if ( !checked.getFormulaValueType().equals( formulaValueType ) )
            {
               throw new AssertionError( "Coercion failed!!! This should never happen." );
            }
         }
      }
      // This is stored even when checked is null, so the formula always ends up with a recorded
      // type.
      formulaInfo.setFormulaValueType( formulaValueType );
      return checked;
   }


   /**
    * Chooses the type the formula will report. With no body, the order of preference is the
    * definition's required type, then the type already on formulaInfo, then string. With a body,
    * the body's type is kept when it is allowed outright or through a wildcard, and a numeric
    * scalar may be widened to currency or number. Anything else ends in an error whose message
    * lists every allowed type.
    */
   private FormulaValueType resolveResultType(
      FormulaDefinitionBase formulaDefinitionBase,
      FormulaInfo formulaInfo,
      ExpressionNode checkedBody ) throws FormulaException
   {

      // No checked body, for example a formula whose tree checked to null. The required type wins
      // only when it is not unknown, and formulaInfo's type only when it is not unknown, so a
      // formula with neither falls back to string.
      if ( checkedBody == null )
      {
         FormulaValueType requiredFormulaValueType = formulaDefinitionBase.getRequiredFormulaValueType();
         if ( !requiredFormulaValueType.equals( FormulaValueType.unknown ) )
         {
            return requiredFormulaValueType;
         }
         if ( !formulaInfo.getFormulaValueType().equals( FormulaValueType.unknown ) )
         {
            return formulaInfo.getFormulaValueType();
         }

         return FormulaValueType.string;
      }
      else
      {
         FormulaValueType formulaReturnType = checkedBody.getFormulaValueType();
         // Only the base type is tested, so an array or range whose elements are of unknown type
         // is rejected here as well.
         if ( formulaReturnType.getBaseFormulaValueType().equals( FormulaValueType.unknown ) )
         {
            throw makeError( "JRC00003055", "", "FormulaReturnsInvalidFormulaValueType", checkedBody );
         }
         Set allowedFormulaValueTypes = formulaDefinitionBase.getAllowedFormulaValueTypes();
         // With assertions on, an empty or null set is an internal error. With them off, the
         // body's own type is accepted unchanged.
         if ( allowedFormulaValueTypes == null || allowedFormulaValueTypes.size() == 0 )
         {
            if ( !assertionsDisabled )
            {
               throw new AssertionError( "Allowed value types should not be null or empty" );
            }
            else
            {
               return formulaReturnType;
            }
         }
         else if ( allowedFormulaValueTypes.contains( formulaReturnType ) )
         {
            // An exact member of the set is returned as is, with no conversion.
            return formulaReturnType;
         }
         else
         {
            // The unknown members of the set act as wildcards, one for each shape: unknown accepts
            // any plain scalar, unknownArray any array, unknownRange any range, and
            // unknownRangeArray any range array. The checks follow in that order.
            if ( (!formulaReturnType.isRange() && !formulaReturnType.isArray()) && allowedFormulaValueTypes.contains( FormulaValueType.unknown ) )
            {
               return formulaReturnType;
            }
            if ( formulaReturnType.isArray() && allowedFormulaValueTypes.contains( FormulaValueType.unknownArray ) )
            {
               return formulaReturnType;
            }
            if ( formulaReturnType.isRange() && allowedFormulaValueTypes.contains( FormulaValueType.unknownRange ) )
            {
               return formulaReturnType;
            }
            if ( formulaReturnType.isRangeArray() && allowedFormulaValueTypes.contains( FormulaValueType.unknownRangeArray ) )
            {
               return formulaReturnType;
            }

            // Only a plain numeric scalar reaches this widening. Currency is tried before number,
            // so if both are allowed, a numeric result that failed the exact match is reported as
            // currency. typeCheckFormula then coerces the body.
            if ( (!formulaReturnType.isRange() && !formulaReturnType.isArray()) && formulaReturnType.isNumeric() )
            {
               if ( allowedFormulaValueTypes.contains( FormulaValueType.currency ) )
               {
                  return FormulaValueType.currency;
               }
               if ( allowedFormulaValueTypes.contains( FormulaValueType.number ) )
               {
                  return FormulaValueType.number;
               }
            }
            // Builds the two message arguments: the returned type, then the allowed types joined
            // with ", ". For allowed types A and B this gives "A, B". The first element is read
            // before the loop, which is possible because the set is known to be non-empty here.
            String[] args = new String[2];
            args[0] = formulaReturnType.toValueType().toString();
            StringBuilder stringBuilder = new StringBuilder();
            Iterator iterator = allowedFormulaValueTypes.iterator();
            stringBuilder.append( ( (FormulaValueType)iterator.next() ).toValueType() );
            while ( iterator.hasNext() )
            {
               stringBuilder.append( ", " ).append( ( (FormulaValueType)iterator.next() ).toValueType() );
            }
            args[1] = stringBuilder.toString();
            // A single allowed type selects the "returns A instead of B" message. Two or more
            // select the "requires one of B" message.
            if ( allowedFormulaValueTypes.size() == 1 )
            {
               throw makeErrorArgs( "JRC00000596", "", "FormulaReturnsAInsteadOfB", args, checkedBody );
            }
            throw makeErrorArgs( "JRC00000597", "", "FormulaReturnsAButRequiresOneOfB", args, checkedBody );
         }
      }
   }

   @Override
   ExpressionNode checkValue( ValueNode valueNode ) throws FormulaException
   {
      return valueNode;
   }


   /**
    * Resolves the field first, so the custom-function rule, compilation of dependent formulas and
    * registration on FormulaInfo all happen before the type is inspected.
    */
   @Override
   ExpressionNode checkField( FieldNode fieldNode ) throws FormulaException
   {
      resolveField( fieldNode );
      if ( fieldNode.valueType.getBaseFormulaValueType() == FormulaValueType.unknown )
      {

         // A field whose type is still unknown after resolving goes to toVariableReference
         // instead of being returned as is.
         return toVariableReference( fieldNode );
      }
      else
      {
         return fieldNode;
      }
   }


   /**
    * Unlike checkField, a field reference keeps its node even when the resolved type is unknown.
    */
   @Override
   ExpressionNode checkFieldReference( FieldNode fieldNode ) throws FormulaException
   {
      resolveField( fieldNode );
      return fieldNode;
   }


   /**
    * Gives a field node its type and records the field as an operand of the current formula.
    * Fields are not allowed at all inside a custom function.
    */
   private void resolveField( FieldNode fieldNode ) throws FormulaException
   {
      if ( environment.getFormula().isCustomFunction() )
      {
         throw makeError( "JRC00000599", "", "CannotUseFieldsInCustomFunction", fieldNode );
      }
      else
      {

         OperandField field = fieldNode.getField();
         // A field that is itself a formula definition may not be compiled yet, and then its value
         // type is not final. Compiling it here, before its type is read below, gives the node the
         // dependent formula's real type.
         if ( field instanceof FormulaDefinitionBase )
         {
            FormulaDefinitionBase formulaDefinitionBase = (FormulaDefinitionBase)field;
            if ( !formulaDefinitionBase.getFormulaInfo().hasValidCode() )
            {
               try
               {

                  formulaDefinitionBase.compile( environment.getFormulaContext() );
               }
               catch ( FormulaException e )
               {
                  // Only a recursive-compile failure is turned into an error at this field node.
                  // Any other compile failure is dropped, and the field's current type is used
                  // below.
                  if ( e.getResourceKey().equals( "RecursiveCompileDetected" ) )
                  {
                     throw makeError( "JRC00000600", "", "RecursiveCompileDetected", fieldNode );
                  }
               }
            }
         }
         // Set after the compile attempt, so a freshly compiled dependent formula contributes its
         // updated type.
         fieldNode.valueType = field.getFormulaValueType();
         environment.getFormulaInfo().addOperandField( field );
      }
   }


   /**
    * Reading a variable resolves it but, unlike checkVariableReference, never marks a side effect.
    */
   @Override
   ExpressionNode checkVariable( VariableNode variableNode ) throws FormulaException
   {
      resolveVariable( variableNode );
      return variableNode;
   }


   /**
    * Used where the variable is a target, such as the left side of an assignment or a loop
    * variable, so the formula is recorded as having a side effect on it.
    */
   @Override
   ExpressionNode checkVariableReference( VariableNode variableNode ) throws FormulaException
   {

      resolveVariable( variableNode );

      // Only non-local variables are recorded as side effects, because local ones are not visible
      // outside the formula.
      if ( variableNode.getVariable().getScope() != FormulaVariable.Scope.LOCAL )
      {
         environment.getFormulaInfo().markSideEffect( variableNode.getVariable() );
      }

      return variableNode;

   }


   /**
    * Binds the node to its FormulaVariable, creating the variable on first declaration. It then
    * reconciles the node's declared type with the variable's stored type and finally writes the
    * settled type back to the node.
    */
   private void resolveVariable( VariableNode variableNode ) throws FormulaException
   {

      // Lookup is by both name and scope, so the same name in two scopes gives two distinct
      // variables.
      variableNode.setVariable( environment.getVariableManager().getVariable( variableNode.getName(), variableNode.getScope() ) );
      FormulaValueType formulaValueType = variableNode.valueType;
      // A variable not found must come from a declaration; a plain use of an unknown name is an
      // internal error when assertions are on. The new variable takes the node's declared type,
      // and formulaValueType keeps that declared type for the final step.
      if ( variableNode.getVariable() == null )
      {
         if ( !assertionsDisabled )
         {
            if ( !variableNode.isDeclaration() )
            {
               throw new AssertionError();
            }
         }

         variableNode.setVariable( environment.getVariableManager().addVariable( variableNode.getName(), variableNode.getScope(), variableNode.valueType ) );
      }
      else
      {
         // For an existing variable, the stored type takes the place of whatever the node carried.
         formulaValueType = variableNode.getVariable().getFormulaValueType();
         if ( formulaValueType.getBaseFormulaValueType() == FormulaValueType.unknown )
         {

            // An untyped variable may still be declared or used as a target, but reading its value
            // is an error. The message names the formula when the node stands for the formula's
            // return value, and names the variable otherwise.
            if ( variableNode.nodeType == ExpressionNodeType.VariableValue && !variableNode.isDeclaration() )
            {
               if ( variableNode.isReturnValue() )
               {
                  throw makeErrorArgs( "JRC00000601", "", "FormulaMustHaveAValue", new String[]
                  { variableNode.getName() }, variableNode );
               }
               else
               {
                  throw makeErrorArgs( "JRC00000602", "", "VariableValueUnknown", new String[]
                  { variableNode.toString() }, variableNode );
               }
            }
         }
         else if ( variableNode.valueType != formulaValueType && variableNode.valueType.getBaseFormulaValueType() != FormulaValueType.unknown )
         {

            // A second declaration with a different known type can still retype the variable while
            // nothing has used it yet. Once it has been used, the conflict is reported with the
            // stored type in the message.
            if ( variableNode.getVariable().isUsed() )
            {
               throw makeErrorArgs( "JRC00000603", "", "IncompatibleVariableDeclarations", new String[]
               { variableNode.getScope().toString(), variableNode.getName(), formulaValueType.toString() }, variableNode );
            }
            else
            {
               variableNode.getVariable().refineType( variableNode.valueType );
               formulaValueType = variableNode.valueType;
            }
         }
      }
      // Only non-local variables are recorded on FormulaInfo, matching the side-effect rule in
      // checkVariableReference.
      if ( variableNode.getVariable().getScope() != FormulaVariable.Scope.LOCAL )
      {
         environment.getFormulaInfo().addVariable( variableNode.getVariable() );
      }
      // The local formulaValueType follows any retyping above. An unresolved type is reported to
      // the tree as number so that type checking can go on.
      variableNode.valueType = formulaValueType.getBaseFormulaValueType() == FormulaValueType.unknown ? FormulaValueType.number : formulaValueType;
   }


   /**
    * The operand is attached unchanged, and the result is always bool.
    */
   @Override
   ExpressionNode applyUnary( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.bool, exprNode );
   }


   /**
    * The result type is the common type of the operand's type and currency, as
    * FormulaValueUtil.commonType computes it. The operand itself is not converted here.
    */
   @Override
   ExpressionNode buildNegate( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      FormulaValueType formulaArithmeticTypes = FormulaValueUtil.commonType( exprNode.getFormulaValueType(), FormulaValueType.currency );
      return setUnaryResult( unaryOperatorNode, formulaArithmeticTypes, exprNode );
   }


   /**
    * Keeps the operand's own type as the result.
    */
   @Override
   ExpressionNode buildNegateCurrency( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, exprNode.valueType, exprNode );
   }


   /**
    * The result type is the common type of the operand and dateTime, computed the same way as in
    * buildNegate.
    */
   @Override
   ExpressionNode buildDateOperand( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      FormulaValueType operandType = FormulaValueUtil.commonType( exprNode.getFormulaValueType(), FormulaValueType.dateTime );
      return setUnaryResult( unaryOperatorNode, operandType, exprNode );
   }


   @Override
   ExpressionNode buildDateTimeUnary( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.dateTime, exprNode );
   }


   @Override
   ExpressionNode buildDateValue( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.dateTimeRange, exprNode );
   }


   @Override
   ExpressionNode buildDateArrayValue( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.dateTimeRangeArray, exprNode );
   }


   /**
    * The result is the range form of the operand's type, as getRangeFormulaValueType returns it.
    */
   @Override
   ExpressionNode buildNot( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, exprNode.valueType.getRangeFormulaValueType(), exprNode );
   }


   /**
    * The result is the array form of the operand's type.
    */
   @Override
   ExpressionNode buildArrayUnary( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, exprNode.valueType.getArrayFormulaValueType(), exprNode );
   }


   @Override
   ExpressionNode buildIntegerUnary( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.number, exprNode );
   }


   @Override
   ExpressionNode buildRealUnary( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.currency, exprNode );
   }


   @Override
   ExpressionNode buildAbs( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.number, exprNode );
   }


   @Override
   ExpressionNode buildAbsCurrency( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.currency, exprNode );
   }


   /**
    * The operand's type passes straight through to the result.
    */
   @Override
   ExpressionNode buildNumericOperand( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      FormulaValueType operandType = exprNode.valueType;
      return setUnaryResult( unaryOperatorNode, operandType, exprNode );
   }


   @Override
   ExpressionNode buildBooleanOperand( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {
      return setUnaryResult( unaryOperatorNode, FormulaValueType.bool, exprNode );
   }


   /**
    * The flag is passed on as the currency choice: true gives a currency result, false a number
    * result.
    */
   @Override
   ExpressionNode buildNumericComparison( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2,
         boolean isFirstCurrency ) throws FormulaException
   {
      return arithmeticResult( binaryOperatorNode, exprNode1, exprNode2, isFirstCurrency );
   }


   /**
    * The result type is date in both cases. When the flag is false, the operands are stored
    * swapped, so exprNode2 becomes the left operand. The neighbouring time and dateTime builders
    * use the same swap pattern, each with its own flag.
    */
   @Override
   ExpressionNode buildDateComparison( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2,
         boolean isFirstDate ) throws FormulaException
   {
      if ( isFirstDate )
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.date, exprNode1, exprNode2 );
      }
      else
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.date, exprNode2, exprNode1 );
      }
   }


   @Override
   ExpressionNode buildDateAndTimeComparison( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2
         , boolean isFirstTime ) throws FormulaException
   {
      if ( isFirstTime )
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.dateTime, exprNode1, exprNode2 );
      }
      else
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.dateTime, exprNode2, exprNode1 );
      }
   }


   @Override
   ExpressionNode buildTimeComparison( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2,
         boolean reverse ) throws FormulaException
   {
      if ( reverse )
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.time, exprNode1, exprNode2 );
      }
      else
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.time, exprNode2, exprNode1 );
      }
   }


   @Override
   ExpressionNode buildDateTimeComparison( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2
         , boolean caseFlag ) throws FormulaException
   {
      if ( caseFlag )
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.dateTime, exprNode1, exprNode2 );
      }
      else
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.dateTime, exprNode2, exprNode1 );
      }
   }


   @Override
   ExpressionNode buildStringComparison( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      return setBinaryResult( binaryOperatorNode, FormulaValueType.string, exprNode1, exprNode2 );
   }


   /**
    * Both operands must carry the same type, which is checked only with assertions on. The result
    * takes exprNode1's type.
    */
   @Override
   ExpressionNode buildArrayBinary( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      if ( !assertionsDisabled )
      {
         if ( exprNode1.valueType != exprNode2.valueType )
         {
            throw new AssertionError();
         }
      }

      return setBinaryResult( binaryOperatorNode, exprNode1.valueType, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildScalarComparison( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2
         , boolean isFirstCurrency ) throws FormulaException
   {
      return arithmeticResult( binaryOperatorNode, exprNode1, exprNode2, isFirstCurrency );
   }


   @Override
   ExpressionNode buildNumberDateAdd( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      return setBinaryResult( binaryOperatorNode, FormulaValueType.date, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildDateDiff( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      return setBinaryResult( binaryOperatorNode, FormulaValueType.number, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildTimeAdd( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      return setBinaryResult( binaryOperatorNode, FormulaValueType.time, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildTimeDiff( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      return setBinaryResult( binaryOperatorNode, FormulaValueType.number, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildDateTimeAdd( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      return setBinaryResult( binaryOperatorNode, FormulaValueType.dateTime, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildDateTimeDiff( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      return setBinaryResult( binaryOperatorNode, FormulaValueType.number, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildMultiply( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2, boolean isCurrency )
         throws FormulaException
   {
      return arithmeticResult( binaryOperatorNode, exprNode1, exprNode2, isCurrency );
   }


   @Override
   ExpressionNode buildDivide( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2, boolean isCurrency )
         throws FormulaException
   {
      // A node of type PerCent never gets a currency result, even when the caller asked for one.
      // For example, isCurrency true on a PerCent node gives a number result.
      isCurrency = isCurrency && !binaryOperatorNode.getNodeType().equals( ExpressionNodeType.PerCent );
      return arithmeticResult( binaryOperatorNode, exprNode1, exprNode2, isCurrency );
   }


   @Override
   ExpressionNode buildIntegerDivide( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2, boolean isCurrency )
         throws FormulaException
   {
      return arithmeticResult( binaryOperatorNode, exprNode1, exprNode2, isCurrency );
   }


   @Override
   ExpressionNode buildPower( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 ) throws FormulaException
   {
      return setBinaryResult( binaryOperatorNode, FormulaValueType.number, exprNode1, exprNode2 );
   }


   /**
    * Same-type comparison. A string on the left marks the formula as depending on string
    * comparison. A numeric left operand causes both sides to be wrapped in Normalize nodes, so the
    * right operand must then be numeric as well, which wrapNormalize asserts. The result is bool.
    */
   @Override
   ExpressionNode buildAddSame( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 ) throws FormulaException
   {
      ExpressionNode leftOperand = exprNode1;
      ExpressionNode rightOperand = exprNode2;

      if ( leftOperand.valueType.getBaseFormulaValueType() == FormulaValueType.string )
      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      if ( leftOperand.valueType.isNumeric() )
      {
         leftOperand = wrapNormalize( leftOperand );
         rightOperand = wrapNormalize( rightOperand );
      }

      return setBinaryResult( binaryOperatorNode, FormulaValueType.bool, leftOperand, rightOperand );
   }


   @Override
   ExpressionNode buildAddOp( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 ) throws FormulaException
   {
      ExpressionNode leftOperand = exprNode1;
      ExpressionNode rightOperand = exprNode2;

      if ( leftOperand.valueType.getBaseFormulaValueType() == FormulaValueType.string )
      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      if ( leftOperand.valueType.isNumeric() )
      {
         leftOperand = wrapNormalize( leftOperand );
         rightOperand = wrapNormalize( rightOperand );
      }

      return setBinaryResult( binaryOperatorNode, FormulaValueType.bool, leftOperand, rightOperand );
   }


   /**
    * Follows the same string and normalize rules as buildAddSame. comparisonResult then keeps the
    * operand order when isNumeric is true and swaps it when false. buildAddRange, buildAddDateTime
    * and buildAddTime follow the same pattern.
    */
   @Override
   ExpressionNode buildAddMixed( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2, boolean isNumeric )
         throws FormulaException
   {
      ExpressionNode leftOperand = exprNode1;
      ExpressionNode rightOperand = exprNode2;

      if ( leftOperand.valueType.getBaseFormulaValueType() == FormulaValueType.string )
      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      if ( leftOperand.valueType.isNumeric() )
      {
         leftOperand = wrapNormalize( leftOperand );
         rightOperand = wrapNormalize( rightOperand );
      }

      return comparisonResult( binaryOperatorNode, leftOperand, rightOperand, isNumeric );
   }


   @Override
   ExpressionNode buildAddRange( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2, boolean isNumeric )
         throws FormulaException
   {
      ExpressionNode leftOperandCoerced = exprNode1;
      ExpressionNode rightOperandCoerced = exprNode2;

      if ( leftOperandCoerced.valueType.getBaseFormulaValueType() == FormulaValueType.string )
      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      if ( leftOperandCoerced.valueType.isNumeric() )
      {
         leftOperandCoerced = wrapNormalize( leftOperandCoerced );
         rightOperandCoerced = wrapNormalize( rightOperandCoerced );
      }

      return comparisonResult( binaryOperatorNode, leftOperandCoerced, rightOperandCoerced, isNumeric );
   }


   @Override
   ExpressionNode buildAddDateTime( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2, boolean isNumeric )
         throws FormulaException
   {
      ExpressionNode leftOperandCoerced = exprNode1;
      ExpressionNode rightOperandCoerced = exprNode2;

      if ( leftOperandCoerced.valueType.getBaseFormulaValueType() == FormulaValueType.string )
      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      if ( leftOperandCoerced.valueType.isNumeric() )
      {
         leftOperandCoerced = wrapNormalize( leftOperandCoerced );
         rightOperandCoerced = wrapNormalize( rightOperandCoerced );
      }

      return comparisonResult( binaryOperatorNode, leftOperandCoerced, rightOperandCoerced, isNumeric );
   }


   /**
    * Always sets the string-comparison flag, without looking at the operand types, and yields
    * bool.
    */
   @Override
   ExpressionNode buildAddString( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 ) throws FormulaException
   {
      this.environment.getFormulaInfo().dependsOnStringComparison( true );
      return setBinaryResult( binaryOperatorNode, FormulaValueType.bool, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildAddTime( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2, boolean isNumeric )
         throws FormulaException
   {
      ExpressionNode leftOperandCoerced = exprNode1;
      ExpressionNode rightOperandCoerced = exprNode2;

      if ( leftOperandCoerced.valueType.getBaseFormulaValueType() == FormulaValueType.string )
      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      if ( leftOperandCoerced.valueType.isNumeric() )
      {
         leftOperandCoerced = wrapNormalize( leftOperandCoerced );
         rightOperandCoerced = wrapNormalize( rightOperandCoerced );
      }

      return comparisonResult( binaryOperatorNode, leftOperandCoerced, rightOperandCoerced, isNumeric );
   }


   /**
    * The flag is set only for a string left operand. The result is the range form of the left
    * operand's type, not bool.
    */
   @Override
   ExpressionNode buildEquals( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 ) throws FormulaException
   {

      if ( exprNode1.valueType.getBaseFormulaValueType() == FormulaValueType.string )
      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }
      FormulaValueType formulaValueType = exprNode1.valueType.getRangeFormulaValueType();
      return setBinaryResult( binaryOperatorNode, formulaValueType, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildNotOperator( UnaryOperatorNode unaryOperatorNode, ExpressionNode exprNode ) throws FormulaException
   {

      if ( exprNode.valueType.getBaseFormulaValueType() == FormulaValueType.string )
      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      return setUnaryResult( unaryOperatorNode, exprNode.valueType.getRangeFormulaValueType(), exprNode );
   }


   /**
    * Types an array literal. It rejects an empty list and nested arrays, merges all item types
    * into one common type, then coerces every item to that type and gives the node the array form
    * of it.
    */
   @Override
   ExpressionNode buildParent( ParentNode parentNode, ExpressionNode[] items ) throws FormulaException
   {

      int count = items.length;
      if ( count == 0 )
      {
         throw makeError( "JRC00000604", "", "NoEmptyArrays", parentNode );
      }
      else
      {

         FormulaValueType commonType = null;
         for ( int i = 0; i < count; ++i )
         {
            ExpressionNode node = items[i];
            // A null item means the item already failed to check, so the whole literal yields null
            // and no further error is raised here.
            if ( node == null )
            {
               return null;
            }
            else if ( node.valueType.isArray() )
            {
               throw makeError( "JRC00000605", "", "NoArraysInArrays", node );
            }

            // Items are stored back before the merge test, so each item checked so far is already
            // in the node when a later item makes the types incompatible. Example with three
            // items: item 0 sets the type, then items 1 and 2 are each merged in. A null merge at
            // item 2 reports the error at item 2.
            parentNode.set( i, node );
            if ( i == 0 )
            {
               commonType = node.valueType;
            }
            else
            {
               commonType = FormulaValueUtil.commonType( commonType, node.valueType );
               if ( commonType == null )
               {
                  throw makeError( "JRC00000606", "", "IncompatibleMakeArrayTypes", node );
               }
            }
         }
         // Coercion waits for the second pass, because the final common type is known only after
         // the last item has been merged.
         for ( int i = 0; i < count; ++i )
         {
            parentNode.set( i, coerceTo( parentNode.get( i ), commonType ) );
         }
         parentNode.valueType = commonType.getArrayFormulaValueType();
         return parentNode;
      }
   }


   /**
    * The target must already have an array type, and the new size must be exactly of type number.
    * The node keeps the array's type.
    */
   @Override
   ExpressionNode buildRedim( RedimNode redimNode, ExpressionNode variableExpr, ExpressionNode dimExpr ) throws FormulaException
   {
      if ( !variableExpr.valueType.isArray() )
      {
         throw makeError( "JRC00000607", "", "ArrayVariableRequired", variableExpr );
      }
      else if ( dimExpr.valueType != FormulaValueType.number )
      {
         throw makeError( "JRC00000608", "", "NumberRequired", dimExpr );
      }
      else
      {
         redimNode.valueType = variableExpr.valueType;
         redimNode.setVariable( variableExpr );
         redimNode.setDimension( dimExpr );
         return redimNode;
      }
   }


   @Override
   ExpressionNode buildSubscript( BinaryOperatorNode subscriptNode, ExpressionNode leftExpr, ExpressionNode rightExpr ) throws FormulaException
   {
      return setBinaryResult( subscriptNode, FormulaValueType.string, leftExpr, rightExpr );
   }


   @Override
   ExpressionNode buildSubscriptRange( BinaryOperatorNode subscriptRangeNode, ExpressionNode leftExpr, ExpressionNode rightExpr ) throws FormulaException
   {
      return setBinaryResult( subscriptRangeNode, FormulaValueType.string, leftExpr, rightExpr );
   }


   /**
    * Indexing an array-typed value yields its element type, via getNonArrayFormulaValueType.
    */
   @Override
   ExpressionNode buildRangeElement( BinaryOperatorNode binaryOperatorNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      FormulaValueType resultType = exprNode1.valueType.getNonArrayFormulaValueType();

      return setBinaryResult( binaryOperatorNode, resultType, exprNode1, exprNode2 );
   }


   @Override
   ExpressionNode buildSubscriptArray( BinaryOperatorNode subscriptArrayNode, ExpressionNode leftExpr, ExpressionNode rightExpr )
         throws FormulaException
   {
      return setBinaryResult( subscriptArrayNode, leftExpr.valueType, leftExpr, rightExpr );
   }


   @Override
   ExpressionNode buildArrayElement( BinaryOperatorNode arrayElementNode, ExpressionNode leftExpr, ExpressionNode rightExpr ) throws FormulaException
   {
      return setBinaryResult( arrayElementNode, leftExpr.valueType.getNonArrayFormulaValueType(), leftExpr, rightExpr );
   }


   /**
    * Assignment to a variable. The left operand is cast to VariableNode, so callers must pass a
    * variable node there. An untyped variable takes its type from the right side. A typed variable
    * instead accepts the right side only after a fixed sequence of conversions has made the types
    * identical.
    */
   @Override
   ExpressionNode buildAssign( BinaryOperatorNode assignNode, ExpressionNode exprNode1, ExpressionNode exprNode2 ) throws FormulaException
   {
      ExpressionNode leftOperand = exprNode1;
      ExpressionNode rightOperand = exprNode2;
      FormulaVariable variable = ( (VariableNode)leftOperand ).getVariable();
      if ( variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.unknown )
      {
         // An untyped variable that is already known to be an array gets a scalar right side
         // wrapped by toArray before the types are copied, so the variable ends up with the array
         // type.
         if ( variable.getFormulaValueType().isArray() && !rightOperand.valueType.isArray() )
         {
            rightOperand = toArray( rightOperand );
         }

         leftOperand.valueType = rightOperand.valueType;
         variable.refineType( leftOperand.valueType );
      }
      else
      {
         // The conversions run in this order: number to currency, then to range, then date to
         // dateTime, then to array. Each step tests the right side's updated type. So a number
         // assigned to a currency array is first passed through toCurrency and then toArray.
         if ( variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency && rightOperand.valueType.getBaseFormulaValueType() == FormulaValueType.number )
         {
            rightOperand = toCurrency( rightOperand );
         }
         if ( variable.getFormulaValueType().isRange() && !rightOperand.valueType.isRange() )
         {
            rightOperand = toRange( rightOperand );
         }
         if ( variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.dateTime && rightOperand.valueType.getBaseFormulaValueType() == FormulaValueType.date )
         {
            rightOperand = toDateTime( rightOperand );
         }
         if ( variable.getFormulaValueType().isArray() && !rightOperand.valueType.isArray() )
         {
            rightOperand = toArray( rightOperand );
         }

         // After the conversions, the types must match exactly, with reference equality on the
         // type values; any other pair is an incompatible assignment.
         if ( variable.getFormulaValueType() != rightOperand.valueType )
         {
            throw makeError( "JRC00000609", "", "IncompatibleAssignment", rightOperand );
         }
      }

      return setBinaryResult( assignNode, rightOperand.valueType, leftOperand, rightOperand );
   }


   /**
    * Assignment to one array element. The left operand is a binary subscript node whose own left
    * operand is the array's variable node.
    */
   @Override
   ExpressionNode buildArrayAssign( BinaryOperatorNode arrayAssignNode, ExpressionNode exprNode1, ExpressionNode exprNode2 )
         throws FormulaException
   {
      ExpressionNode leftOperand = exprNode1;
      ExpressionNode rightOperand = exprNode2;
      FormulaVariable variable = ( (VariableNode)( (BinaryOperatorNode)leftOperand ).getLeftOperand() ).getVariable();
      // An untyped variable given a scalar becomes an array of that scalar's type. For example,
      // assigning a number makes the variable the array form of number.
      if ( variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.unknown && !rightOperand.valueType.isArray() )
      {
         leftOperand.valueType = rightOperand.valueType.getArrayFormulaValueType();
         variable.refineType( leftOperand.valueType );
      }
      else
      {
         if ( variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency && rightOperand.valueType.getBaseFormulaValueType() == FormulaValueType.number )
         {
            rightOperand = toCurrency( rightOperand );
         }
         if ( variable.getFormulaValueType().isRange() && !rightOperand.valueType.isRange() )
         {
            rightOperand = toRange( rightOperand );
         }
         if ( variable.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.dateTime && rightOperand.valueType.getBaseFormulaValueType() == FormulaValueType.date )
         {
            rightOperand = toDateTime( rightOperand );
         }

         // With no toArray step, the converted right side is compared with the variable's element
         // type rather than its full type.
         if ( variable.getFormulaValueType().getNonArrayFormulaValueType() != rightOperand.valueType )
         {
            throw makeError( "JRC00000610", "", "IncompatibleSubscriptedAssignment", rightOperand );
         }
      }

      return setBinaryResult( arrayAssignNode, rightOperand.valueType, leftOperand, rightOperand );
   }


   /**
    * Checks every operand itself, stops with null at the first operand that yields null, and
    * requires each checked operand to be exactly bool. checkMultiBlock applies the same rule with
    * a different error code.
    */
   @Override
   ExpressionNode checkMulti( MultiOperatorNode multiOperatorNode ) throws FormulaException
   {
      int operandCount = multiOperatorNode.size();
      for ( int operandIndex = 0; operandIndex < operandCount; ++operandIndex )
      {
         ExpressionNode exprNode = checkNode( multiOperatorNode.getOperand( operandIndex ) );
         if ( exprNode == null )
         {
            return null;
         }

         if ( exprNode.valueType != FormulaValueType.bool )
         {
            throw makeError( "JRC00000611", "", "BooleanRequired", exprNode );
         }

         multiOperatorNode.setOperand( operandIndex, exprNode );
      }

      multiOperatorNode.valueType = FormulaValueType.bool;
      return multiOperatorNode;
   }


   @Override
   ExpressionNode checkMultiBlock( MultiOperatorNode multiNode ) throws FormulaException
   {
      int count = multiNode.size();
      for ( int i = 0; i < count; ++i )
      {
         ExpressionNode node = checkNode( multiNode.getOperand( i ) );
         if ( node == null )
         {
            return null;
         }
         else if ( node.valueType != FormulaValueType.bool )
         {
            throw makeError( "JRC00000612", "", "BooleanRequired", node );
         }
         else
         {
            multiNode.setOperand( i, node );
         }

      }

      multiNode.valueType = FormulaValueType.bool;
      return multiNode;
   }


   @Override
   ExpressionNode buildAnd( BinaryOperatorNode andNode, ExpressionNode leftNode, ExpressionNode rightNode ) throws FormulaException
   {
      return setBinaryResult( andNode, FormulaValueType.bool, leftNode, rightNode );
   }


   @Override
   ExpressionNode buildOr( BinaryOperatorNode orNode, ExpressionNode leftNode, ExpressionNode rightNode ) throws FormulaException
   {
      return setBinaryResult( orNode, FormulaValueType.bool, leftNode, rightNode );
   }


   @Override
   ExpressionNode buildXor( BinaryOperatorNode xorNode, ExpressionNode leftNode, ExpressionNode rightNode ) throws FormulaException
   {
      return setBinaryResult( xorNode, FormulaValueType.bool, leftNode, rightNode );
   }


   /**
    * Sets the string-comparison flag only when the left operand's base type is string. The result
    * is bool. The like and array forms below follow the same rule.
    */
   @Override
   ExpressionNode buildStringMatch( BinaryOperatorNode matchNode, ExpressionNode leftNode, ExpressionNode rightNode ) throws FormulaException
   {

      if ( leftNode.valueType.getBaseFormulaValueType() == FormulaValueType.string )

      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      return setBinaryResult( matchNode, FormulaValueType.bool, leftNode, rightNode );
   }


   @Override
   ExpressionNode buildStringLikeArray( BinaryOperatorNode likeArrayNode, ExpressionNode leftNode, ExpressionNode rightNode )
         throws FormulaException
   {
      if ( leftNode.valueType.getBaseFormulaValueType() == FormulaValueType.string )

      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      return setBinaryResult( likeArrayNode, FormulaValueType.bool, leftNode, rightNode );
   }


   @Override
   ExpressionNode buildStringLike( BinaryOperatorNode matchRangeNode, ExpressionNode leftNode, ExpressionNode rightNode )
         throws FormulaException
   {
      if ( leftNode.valueType.getBaseFormulaValueType() == FormulaValueType.string )

      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      return setBinaryResult( matchRangeNode, FormulaValueType.bool, leftNode, rightNode );
   }


   @Override
   ExpressionNode buildStringMatchArray( BinaryOperatorNode matchArrayNode, ExpressionNode leftNode, ExpressionNode rightNode )
         throws FormulaException
   {
      if ( leftNode.valueType.getBaseFormulaValueType() == FormulaValueType.string )

      {
         this.environment.getFormulaInfo().dependsOnStringComparison( true );
      }

      return setBinaryResult( matchArrayNode, FormulaValueType.bool, leftNode, rightNode );
   }


   /**
    * A sequence of operands. Each is checked in order, and the node takes the type of the last
    * one. For three operands typed string, number and bool, the node is bool. An empty sequence
    * yields null.
    */
   @Override
   ExpressionNode buildMultiOperator( MultiOperatorNode operator ) throws FormulaException
   {
      int size = operator.size();
      if ( size == 0 )
      {
         return null;
      }
      else
      {

         for ( int i = 0; i < size; ++i )
         {
            ExpressionNode operand = checkNode( operator.getOperand( i ) );
            if ( operand == null )
            {
               return null;
            }

            operator.setOperand( i, operand );
         }

         operator.valueType = operator.getOperand( size - 1 ).valueType;
         return operator;
      }
   }


   /**
    * Checks each operand like buildMultiOperator, but always types the node as unknown, whatever
    * the operand types are.
    */
   @Override
   ExpressionNode buildMultiCheck( MultiOperatorNode multiCheckNode ) throws FormulaException
   {
      int size = multiCheckNode.size();
      if ( size == 0 )
      {
         return null;
      }
      else
      {
         for ( int i = 0; i < size; ++i )
         {
            ExpressionNode operand = checkNode( multiCheckNode.getOperand( i ) );
            if ( operand == null )
            {
               return null;
            }
            multiCheckNode.setOperand( i, operand );
         }

         multiCheckNode.valueType = FormulaValueType.unknown;
         return multiCheckNode;
      }
   }


   /**
    * Merges the types of all branches of an if-chain into one, then coerces every branch to it.
    * With no branches the loops do not run, and the node keeps the starting type bool.
    */
   @Override
   ExpressionNode buildParentOperator( ParentNode parentOperator ) throws FormulaException
   {
      int size = parentOperator.size();
      FormulaValueType formulaValueType = FormulaValueType.bool;
      for ( int i = 0; i < size; ++i )
      {
         ExpressionNode node = checkNode( parentOperator.get( i ) );
         if ( node == null )
         {
            return null;
         }

         parentOperator.set( i, node );
         if ( i == 0 )
         {
            formulaValueType = node.valueType;
         }
         else
         {
            formulaValueType = FormulaValueUtil.commonType( formulaValueType, node.valueType );
            if ( formulaValueType == null )
            {
               ExpressionNode exprNode = node;
               // For a conditional branch, the error points at its statement, since that
               // statement's type is what failed to merge.
               if ( node instanceof ConditionalNode )
               {
                  exprNode = ( (ConditionalNode)node ).getStatement();
               }

               throw makeError( "JRC00000613", "", "IncompatibleIfClauseTypes", exprNode );
            }
         }
      }

      // Branches are coerced only after all types are merged. Each node in the list, the coerced
      // one where coercion wrapped it, is then given the common type.
      for ( int i = 0; i < size; ++i )
      {
         ExpressionNode node = parentOperator.get( i );
         if ( node instanceof ConditionalNode )
         {
            ( (ConditionalNode)node ).setStatement( coerceTo( ( (ConditionalNode)node ).getStatement(), formulaValueType ) );
         }
         else
         {
            parentOperator.set( i, coerceTo( node, formulaValueType ) );
         }
         parentOperator.get( i ).valueType = formulaValueType;
      }

      parentOperator.valueType = formulaValueType;
      return parentOperator;
   }


   /**
    * The condition is checked and stored before its type is tested, so the error refers to the
    * checked node. It must be exactly bool. The node takes the statement's type.
    */
   @Override
   ExpressionNode buildIfCondition( ConditionalNode ifConditionNode ) throws FormulaException
   {
      ExpressionNode checked = checkNode( ifConditionNode.getCondition() );
      if ( checked == null )
      {
         return null;
      }
      else
      {
         ifConditionNode.setCondition( checked );
         if ( checked.valueType != FormulaValueType.bool )
         {
            throw makeError( "JRC00000614", "", "BooleanRequired", checked );
         }
         ExpressionNode checkedStmt = checkNode( ifConditionNode.getStatement() );
         if ( checkedStmt == null )
         {
            return null;
         }
         else
         {
            ifConditionNode.setStatement( checkedStmt );
            ifConditionNode.valueType = checkedStmt.valueType;
            return ifConditionNode;
         }
      }
   }


   /**
    * Typing a select-case. Both parts are checked before either is tested for null, so errors in
    * the statement are found even when the condition failed. The node takes the statement's type,
    * and checkSelectCase then aligns the subject with every case clause.
    */
   @Override
   ExpressionNode checkConditional( ConditionalNode conditionNode ) throws FormulaException
   {
      conditionNode.setCondition( checkNode( conditionNode.getCondition() ) );
      conditionNode.setStatement( checkNode( conditionNode.getStatement() ) );
      if ( conditionNode.getCondition() != null && conditionNode.getStatement() != null )
      {
         if ( conditionNode.getCondition().valueType.getBaseFormulaValueType() == FormulaValueType.string )
         {
            this.environment.getFormulaInfo().dependsOnStringComparison( true );
         }

         conditionNode.valueType = conditionNode.getStatement().valueType;
         checkSelectCase( conditionNode );
         return conditionNode;
      }
      else
      {
         return null;
      }
   }

   /**
    * Requires the subject to be a plain scalar. It merges the subject's type with the base type of
    * every non-default clause, then coerces the subject and all clauses to the merged type, with
    * numeric values wrapped in Normalize. The statement is cast to ParentNode and each entry to
    * ConditionalNode, so other shapes fail with a ClassCastException.
    */
   private void checkSelectCase( ConditionalNode conditionNode ) throws FormulaException
   {
      ExpressionNode condition = conditionNode.getCondition();
      if ( !condition.valueType.isRange() && !condition.valueType.isArray() )
      {

         FormulaValueType formulaValueType = condition.valueType;
         ParentNode parentNode = (ParentNode)conditionNode.getStatement();
         int count = parentNode.size();

         for ( int i = 0; i < count; ++i )
         {
            ConditionalNode clause = (ConditionalNode)parentNode.get( i );
            if ( clause.nodeType != ExpressionNodeType.DefaultClause )
            {
               // Each clause is first made internally consistent, so a comma list carries one type
               // before it is merged with the subject's type.
               ExpressionNode condition2 = coerceCaseClause( conditionNode, clause.getCondition() );
               clause.setCondition( condition2 );
               formulaValueType = FormulaValueUtil.commonType( formulaValueType, condition2.valueType.getBaseFormulaValueType() );
               if ( formulaValueType == null )
               {
                  throw makeError( "JRC00000616", "", "IncompatibleSelectCaseTypes", condition );
               }
            }
         }

         // Coercion happens only after every clause has been merged, so the subject is converted
         // once to the final type.
         condition = coerceTo( condition, formulaValueType );
         if ( formulaValueType.isNumeric() )
         {
            condition = wrapNormalize( condition );
         }

         conditionNode.setCondition( condition );

         // A second pass is needed because the target type was not final while the first pass ran.
         for ( int i = 0; i < count; ++i )
         {
            ConditionalNode clause = (ConditionalNode)parentNode.get( i );
            if ( clause.nodeType != ExpressionNodeType.DefaultClause )
            {
               clause.setCondition( coerceToType( clause.getCondition(), formulaValueType ) );
            }
         }
      }
      else
      {
         throw makeError( "JRC00000615", "", "ScalarRequired", condition );
      }
   }

   /**
    * For a comma-separated case list, merges the base types of all entries, coerces each entry to
    * the merged type, and gives the list that type. Any other clause is returned unchanged.
    */
   private ExpressionNode coerceCaseClause( ConditionalNode conditionNode, ExpressionNode clause )
         throws FormulaException
   {
      if ( clause.nodeType == ExpressionNodeType.Comma )
      {
         MultiOperatorNode multiOperatorNode = (MultiOperatorNode)clause;
         int operandCount = multiOperatorNode.size();
         if ( !assertionsDisabled )
         {
            if ( operandCount <= 0 )
            {
               throw new AssertionError();
            }
         }

         FormulaValueType formulaValueType = null;
         for ( int i = 0; i < operandCount; ++i )
         {
            ExpressionNode operand = multiOperatorNode.getOperand( i );
            if ( i == 0 )
            {
               formulaValueType = operand.valueType.getBaseFormulaValueType();
            }
            else
            {
               formulaValueType = FormulaValueUtil.commonType( formulaValueType, operand.valueType.getBaseFormulaValueType() );
               if ( formulaValueType == null )
               {
                  throw makeError( "JRC00000617", "", "IncompatibleCaseTypes", operand );
               }
            }
         }
         for ( int i = 0; i < operandCount; ++i )
         {
            multiOperatorNode.setOperand( i, coerceTo( multiOperatorNode.getOperand( i ), formulaValueType ) );
         }
         multiOperatorNode.valueType = formulaValueType;
      }

      return clause;
   }

   /**
    * Coerces a case clause to the type chosen for the whole select. For a comma list, each entry
    * is converted and, when the type is numeric, wrapped in Normalize. Any other clause is handled
    * as a single value with the same two steps.
    */
   private ExpressionNode coerceToType( ExpressionNode clause, FormulaValueType formulaValueType ) throws FormulaException
   {
      ExpressionNode exprNode = clause;
      if ( exprNode.nodeType == ExpressionNodeType.Comma )
      {
         MultiOperatorNode multiOperatorNode = (MultiOperatorNode)exprNode;
         int operandCount = multiOperatorNode.size();
         if ( !assertionsDisabled )
         {
            if ( operandCount <= 0 )
            {
               throw new AssertionError();
            }
         }

         for ( int i = 0; i < operandCount; ++i )
         {
            ExpressionNode storeOperand = coerceTo( multiOperatorNode.getOperand( i ), formulaValueType );
            if ( formulaValueType.isNumeric() )
            {
               storeOperand = wrapNormalize( storeOperand );
            }
            multiOperatorNode.setOperand( i, storeOperand );
         }

         multiOperatorNode.valueType = formulaValueType;
      }
      else
      {
         exprNode = coerceTo( exprNode, formulaValueType );
         if ( formulaValueType.isNumeric() )
         {

            exprNode = wrapNormalize( exprNode );
         }
      }

      return exprNode;
   }


   /**
    * Each branch is checked and must come back as a ConditionalNode. Branch types are merged, and
    * then each branch's statement is coerced and the branch retyped. An empty select is typed
    * bool.
    */
   @Override
   ExpressionNode buildSelect( ParentNode selectNode ) throws FormulaException
   {
      int size = selectNode.size();
      if ( size == 0 )
      {
         selectNode.valueType = FormulaValueType.bool;
         return selectNode;
      }
      else
      {
         FormulaValueType type = null;

         ConditionalNode cond;
         for ( int i = 0; i < size; ++i )
         {
            cond = (ConditionalNode)checkNode( selectNode.get( i ) );
            if ( cond == null )
            {
               return null;
            }

            selectNode.set( i, cond );
            if ( i == 0 )
            {
               type = cond.valueType;
            }
            else
            {
               type = FormulaValueUtil.commonType( type, cond.valueType );
               if ( type == null )
               {
                  throw makeError( "JRC00000618", "", "IncompatibleSelectTypes", cond.getStatement() );
               }
            }
         }

         for ( int i = 0; i < size; ++i )
         {
            cond = (ConditionalNode)selectNode.get( i );
            cond.setStatement( coerceTo( cond.getStatement(), type ) );
            cond.valueType = type;
         }

         selectNode.valueType = type;
         return selectNode;
      }
   }


   /**
    * Both parts are checked before the null test. A null from either one makes the whole node
    * null. The node takes the statement's type.
    */
   @Override
   ExpressionNode buildConditional( ConditionalNode conditionalNode ) throws FormulaException
   {
      conditionalNode.setCondition( checkNode( conditionalNode.getCondition() ) );
      conditionalNode.setStatement( checkNode( conditionalNode.getStatement() ) );
      if ( conditionalNode.getCondition() != null && conditionalNode.getStatement() != null )
      {
         conditionalNode.valueType = conditionalNode.getStatement().valueType;
         return conditionalNode;
      }
      else
      {
         return null;
      }
   }


   /**
    * Only the statement is checked here; the condition is left as it is.
    */
   @Override
   ExpressionNode buildConditionalOperator( ConditionalNode conditionalNode ) throws FormulaException
   {
      conditionalNode.setStatement( checkNode( conditionalNode.getStatement() ) );
      if ( conditionalNode.getStatement() == null )
      {
         return null;
      }
      else
      {
         conditionalNode.valueType = conditionalNode.getStatement().valueType;
         return conditionalNode;
      }
   }


   /**
    * The condition must be exactly bool. For any node type other than
    * NoExitBeginningConditionWhile, the body is checked with whileDepth raised, so exit leaves
    * inside it are accepted. The node itself is always typed bool.
    */
   @Override
   ExpressionNode buildCase( ConditionalNode caseNode ) throws FormulaException
   {
      caseNode.setCondition( checkNode( caseNode.getCondition() ) );
      if ( caseNode.getCondition() == null )
      {
         return null;
      }
      else if ( caseNode.getCondition().valueType != FormulaValueType.bool )
      {
         throw makeError( "JRC00000619", "", "BooleanRequired", caseNode.getCondition() );
      }
      else
      {
         if ( caseNode.nodeType == ExpressionNodeType.NoExitBeginningConditionWhile )
         {
            caseNode.setStatement( checkNode( caseNode.getStatement() ) );
         }
         else
         {
            ++this.whileDepth;
            caseNode.setStatement( checkNode( caseNode.getStatement() ) );
            --this.whileDepth;
         }

         if ( caseNode.getStatement() == null )
         {
            return null;
         }
         else
         {
            caseNode.valueType = FormulaValueType.bool;
            return caseNode;
         }
      }
   }


   /**
    * The body is checked before the condition, with whileDepth raised, so errors in the body are
    * reported before any condition error. The condition must be bool.
    */
   @Override
   ExpressionNode buildCaseRange( ConditionalNode caseRangeNode ) throws FormulaException
   {
      ++this.whileDepth;
      caseRangeNode.setStatement( checkNode( caseRangeNode.getStatement() ) );
      --this.whileDepth;
      if ( caseRangeNode.getStatement() == null )
      {
         return null;
      }
      else
      {
         caseRangeNode.setCondition( checkNode( caseRangeNode.getCondition() ) );
         if ( caseRangeNode.getCondition() == null )
         {
            return null;
         }
         else if ( caseRangeNode.getCondition().valueType != FormulaValueType.bool )
         {
            throw makeError( "JRC00000620", "", "BooleanRequired", caseRangeNode.getCondition() );
         }
         else
         {
            caseRangeNode.valueType = FormulaValueType.bool;
            return caseRangeNode;
         }
      }
   }


   /**
    * The condition is checked without a bool test. The body is checked with forDepth raised, so
    * checkLeaf accepts leaves inside it. The node is typed bool.
    */
   @Override
   ExpressionNode buildLoop( ConditionalNode loopNode ) throws FormulaException
   {
      loopNode.setCondition( checkNode( loopNode.getCondition() ) );
      if ( loopNode.getCondition() == null )
      {
         return null;
      }
      else
      {
         ++this.forDepth;
         loopNode.setStatement( checkNode( loopNode.getStatement() ) );
         --this.forDepth;
         if ( loopNode.getStatement() == null )
         {
            return null;
         }
         else
         {
            loopNode.valueType = FormulaValueType.bool;
            return loopNode;
         }
      }
   }


   @Override
   ExpressionNode checkForCondition( ForConditionNode forConditionNode ) throws FormulaException
   {
      // The loop variable is turned into a reference before checking, so it goes through
      // checkVariableReference and marks a side effect when it is not local.
      forConditionNode.setVariable( (VariableNode)checkNode( this.toVariableReference( forConditionNode.getVariable() ) ) );
      forConditionNode.setStart( checkNode( forConditionNode.getStart() ) );
      forConditionNode.setEnd( checkNode( forConditionNode.getEnd() ) );
      // Variable, start and end must all have checked to non-null. The step is checked only when
      // present, and a null step also ends the check with null.
      if ( forConditionNode.getVariable() != null && forConditionNode.getStart() != null && forConditionNode.getEnd() != null )
      {
         if ( forConditionNode.hasStep() )
         {
            forConditionNode.setStep( checkNode( forConditionNode.getStep() ) );
            if ( forConditionNode.getStep() == null )
            {
               return null;
            }
         }

         if ( forConditionNode.getVariable().nodeType != ExpressionNodeType.VariableReference )
         {
            throw makeError( "JRC00000621", "", "NumberVariableRequired", forConditionNode.getVariable() );
         }
         else
         {
            FormulaVariable variable = forConditionNode.getVariable().getVariable();
            // A loop variable with no type yet becomes number. The next test then requires number,
            // so a variable already typed as anything else is rejected.
            if ( variable.getFormulaValueType() == FormulaValueType.unknown )
            {
               variable.refineType( FormulaValueType.number );
            }

            if ( variable.getFormulaValueType() != FormulaValueType.number )
            {
               throw makeError( "JRC00000622", "", "NumberVariableRequired", forConditionNode.getVariable() );
            }
            else if ( forConditionNode.getStart().valueType != FormulaValueType.number )
            {
               throw makeError( "JRC00000623", "", "NumberRequired", forConditionNode.getStart() );
            }
            else if ( forConditionNode.getEnd().valueType != FormulaValueType.number )
            {
               throw makeError( "JRC00000624", "", "NumberRequired", forConditionNode.getEnd() );
            }
            else if ( forConditionNode.hasStep() && forConditionNode.getStep().valueType != FormulaValueType.number )
            {
               throw makeError( "JRC00000625", "", "NumberRequired", forConditionNode.getStep() );
            }
            else
            {
               // Only start and end are normalized; the step is left as checked.
               forConditionNode.setStart( wrapNormalize( forConditionNode.getStart() ) );
               forConditionNode.setEnd( wrapNormalize( forConditionNode.getEnd() ) );
               forConditionNode.valueType = FormulaValueType.bool;
               return forConditionNode;
            }
         }
      }
      else
      {
         return null;
      }
   }


   /**
    * Rejects the leaf unless it sits inside a body counted by whileDepth. For example, a leaf
    * directly in the formula body fails, because typeCheckFormula resets the depth to 0.
    */
   @Override
   ExpressionNode buildLeaf( LeafNode leafNode ) throws FormulaException
   {
      if ( this.whileDepth <= 0 )
      {
         throw makeError( "JRC00000626", "", "NoWhileLoop", leafNode );
      }
      else
      {
         leafNode.valueType = FormulaValueType.bool;
         return leafNode;
      }
   }


   /**
    * Works like buildLeaf, but against forDepth, which is raised only while buildLoop checks a
    * body.
    */
   @Override
   ExpressionNode checkLeaf( LeafNode leafNode ) throws FormulaException
   {
      if ( this.forDepth <= 0 )
      {
         throw makeError( "JRC00000627", "", "NoForLoop", leafNode );
      }
      else
      {
         leafNode.valueType = FormulaValueType.bool;
         return leafNode;
      }
   }


   /**
    * Only allowed in a basicSyntax custom function, which is checked with assertions on. It always
    * types the leaf bool.
    */
   @Override
   ExpressionNode buildLeafValue( LeafNode leafValueNode ) throws FormulaException
   {
      if ( !assertionsDisabled )
      {
         if ( this.environment.getFormula().getFormulaInfo().getSyntax() != FormulaInfo.Syntax.basicSyntax || !this.environment.getFormula().isCustomFunction() )
         {
            throw new AssertionError();
         }
      }
      leafValueNode.valueType = FormulaValueType.bool;
      return leafValueNode;
   }

   /**
    * An iteration count of zero is allowed; only negative counts are rejected.
    */
   @Override
   ExpressionNode checkOptionLoop( OptionLoopNode optionLoopNode ) throws FormulaException
   {

      if ( optionLoopNode.getMaxIterations() < 0 )
      {
         throw makeError( "JRC00000628", "", "ArgumentNegative", optionLoopNode );
      }
      optionLoopNode.valueType = FormulaValueType.bool;
      return optionLoopNode;
   }

   /**
    * The header and argument list are stored even if the body later checks to null. The function's
    * type is the body's type.
    */
   @Override
   ExpressionNode checkCustomFunction( CustomFunctionDefinitionNode customFunctionDefinitionNode ) throws FormulaException
   {
      customFunctionDefinitionNode.setHeader( checkNode( customFunctionDefinitionNode.getHeader() ) );
      ExpressionNode checkedArgList = checkNode( customFunctionDefinitionNode.getArgumentList() );
      // A null checked argument list is valid only for a list that is absent or empty, which is
      // checked with assertions on.
      if ( checkedArgList == null && !assertionsDisabled )
      {
         if ( customFunctionDefinitionNode.getArgumentList() != null && customFunctionDefinitionNode.getArgumentList().size() != 0 )
         {
            throw new AssertionError();
         }

      }
      customFunctionDefinitionNode.setArgumentList( checkedArgList );
      customFunctionDefinitionNode.setBody( checkNode( customFunctionDefinitionNode.getBody() ) );
      if ( customFunctionDefinitionNode.getBody() == null )
      {
         return null;
      }

      customFunctionDefinitionNode.valueType = customFunctionDefinitionNode.getBody().valueType;
      return customFunctionDefinitionNode;
   }

   /**
    * Types a function call. It reports an error already attached to the node, simplifies the
    * arguments, selects one overload and converts the arguments to it. It then records the
    * function and either validates a FormulaFunction to get its return type, or evaluates a
    * FieldFormulaFunction into a field node.
    */
   @Override
   ExpressionNode buildFunction( FunctionNode functionNode, ExpressionNode[] args ) throws FormulaException
   {
      // The error was set on the node before this check. Inside a custom function, a
      // recursive-compile error keeps its own message, and every other stored error becomes a
      // reference to a bad custom function.
      if ( functionNode.error != null )
      {

         if ( this.environment.getFormula().isCustomFunction() && functionNode.error.getResourceKey().equals( "RecursiveCompileDetected" ) )
         {
            throw makeError( "JRC00000629", "", "RecursiveCompileDetected", functionNode );
         }
         else
         {
            throw makeError( "JRC00000630", "", "ReferenceToBadCustomFunction", functionNode );
         }
      }
      else
      {

         int argumentCount = args.length;
         if ( !assertionsDisabled )
         {
            if ( functionNode.size() != argumentCount )
            {
               throw new AssertionError();
            }
         }

         FormulaValueTypeReference[] argumentTypeRefs = new FormulaValueTypeReference[argumentCount];

         for ( int argIndex = 0; argIndex < argumentCount; ++argIndex )
         {

            // Each argument is simplified and written back into the node before overload matching,
            // so matchCost and convertArguments see the simplified nodes, not the ones in args.
            ExpressionNode arg = this.environment.getFormulaInfo().compiler.resolver.simplifyWithVoid( args[argIndex], false );
            functionNode.set( argIndex, arg );
            argumentTypeRefs[argIndex] = arg.getFormulaValueTypeReference();
         }

         FunctionOverloadRegistry functionDefinitionList = functionNode.family.getFunctions();
         // A null result means no overload scored below Integer.MAX_VALUE. The message uses the
         // identifier of the family's first definition.
         FormulaFunctionDefinition matchedFunctionDefinition = this.selectOverload( functionNode, functionDefinitionList );
         if ( matchedFunctionDefinition == null )
         {
            throw makeErrorArgs( "JRC00000631", "", "FunctionDoesNotMatchOverloads", new String[]
            { functionDefinitionList.getDefinition( 0 ).getIdentifier() }, functionNode );
         }

         // The list has one entry per call argument, so every argument slot is overwritten with
         // its converted form.
         List convertedArgs = this.convertArguments( matchedFunctionDefinition, functionNode );
         for ( int i = 0; i < functionNode.size(); ++i )
         {
            functionNode.set( i, (ExpressionNode)convertedArgs.get( i ) );
         }

         this.environment.getFormulaInfo().addFunction( matchedFunctionDefinition );
         // When the chosen definition runs a custom function, that function's formula is also
         // recorded as an operand of this formula.
         CustomFormulaFunction customFunctionExecutable = FormulaFunctionDefinitionBase.getCustomFunctionExecutable( matchedFunctionDefinition );
         if ( customFunctionExecutable != null )
         {
            this.environment.getFormulaInfo().addOperandField( customFunctionExecutable.formulaInfo.getFormula() );
         }

         if ( matchedFunctionDefinition instanceof FormulaFunction )
         {
            // The pooled array holds the converted argument nodes as value references, and the
            // finally block below returns it on every path.
            FormulaValueReference[] argReferences = ArrayPool.allocateFormulaValueReferences( argumentCount, this.environment );

            FormulaValueType returnType;
            try
            {
               for ( int i = 0; i < argumentCount; ++i )
               {
                  argReferences[i] = functionNode.get( i );
               }

               // The custom-function check runs after the argument references are filled in, so
               // allowInCustomFunctions sees the arguments of the call.
               if ( this.environment.getFormula().isCustomFunction() && !FormulaFunctionBase.allowInCustomFunctions( (FormulaFunction)matchedFunctionDefinition, argReferences, this.environment ) )
               {
                  throw makeError( "JRC00000632", "", "FunctionNotAllowedInCustomFunction", functionNode );
               }

               // validate supplies the return type. A null type fails an assertion when assertions
               // are on, and otherwise becomes an error.
               returnType = FormulaFunctionDefinitionBase.validate( (FormulaFunction)matchedFunctionDefinition, argReferences, this.environment );
               if ( returnType == null )
               {
                  if ( !assertionsDisabled )
                  {
                     throw new AssertionError();
                  }

                  throw makeError( "JRC00000633", "", "FunctionReturnTypeIsNull", functionNode );
               }

               functionNode.function = matchedFunctionDefinition;
               functionNode.valueType = returnType;
               return functionNode;
            }
            catch ( FormulaFunctionArgumentException e )
            {
               // An argument error is reported at the node from the original args array, at the
               // index the exception carries, and not at the simplified node now in the function
               // node.
               throw makeErrorResource( "JRC00000634", "", e, args[e.argumentIndex] );
            }
            catch ( FormulaFunctionCallException e )
            {
               throw makeErrorResource( "JRC00000635", "", e, functionNode );
            }
            finally
            {
               ArrayPool.releaseFormulaValueReferences( argReferences, this.environment );
            }
         }
         else
         {
            if ( !assertionsDisabled )
            {
               if ( !( matchedFunctionDefinition instanceof FieldFormulaFunction ) )
               {
                  throw new AssertionError();
               }
            }

            if ( this.environment.getFormula().isCustomFunction() )
            {
               throw makeError( "JRC00000636", "", "FunctionNotAllowedInCustomFunction", functionNode );
            }

            FormulaValueReference[] argReferences = ArrayPool.allocateFormulaValueReferences( argumentCount, this.environment );

            ExpressionNode result;
            try
            {
               for ( int i = 0; i < argumentCount; ++i )
               {
                  ExpressionNode arg = functionNode.get( i );
                  // A field-producing function may only take literal values and field references.
                  // Any other argument is rejected before evaluation.
                  if ( arg.nodeType != ExpressionNodeType.Value && arg.nodeType != ExpressionNodeType.FieldReference )
                  {
                     throw makeError( "JRC00000637", "", "FnArgumentNotValueOrFieldRef", arg );
                  }

                  argReferences[i] = arg;
               }

               try
               {

                  // The function is evaluated now, during checking, to find out which field it
                  // names. A missing field, or one whose type is unknown, is rejected.
                  OperandField operandField = ( (FieldFormulaFunction)matchedFunctionDefinition ).evaluateField( argReferences, this.environment );

                  if ( operandField == null || operandField.getFormulaValueType() == FormulaValueType.unknown )
                  {
                     throw makeError( "JRC00000638", "", "WrongReturnFieldType", functionNode );
                  }

                  FieldValueNode fieldValueNode = new FieldValueNode( functionNode, operandField );
                  // The new field node is passed through checkField, so the field is resolved and
                  // recorded as an operand, as if it had been written directly.
                  result = checkField( fieldValueNode );
               }
               catch ( FormulaFunctionArgumentException e )
               {
                  throw makeErrorResource( "JRC00000639", "", e, args[e.argumentIndex] );
               }
               catch ( FormulaFunctionCallException e )
               {
                  throw makeErrorResource( "JRC00000640", "", e, functionNode );
               }
            }
            finally
            {
               ArrayPool.releaseFormulaValueReferences( argReferences, this.environment );
            }

            return result;
         }
      }
   }

   /**
    * Wraps a numeric node in a Normalize node, unless it already is one, so repeated calls never
    * stack two Normalize layers.
    */
   private static ExpressionNode wrapNormalize( ExpressionNode original )
   {
      if ( !assertionsDisabled )
      {
         if ( !original.valueType.isNumeric() )
         {
            throw new AssertionError();
         }
      }

      if ( original.nodeType == ExpressionNodeType.Normalize )
      {
         return original;
      }
      else
      {
         UnaryOperatorNode normalizeNode = new UnaryOperatorNode( original, ExpressionNodeType.Normalize );
         normalizeNode.setOperand( original );
         return normalizeNode;
      }
   }

   /**
    * Sets a binary node's type to currency or number, depending on the flag, and attaches both
    * operands in the given order.
    */
   private static ExpressionNode arithmeticResult(
      BinaryOperatorNode binaryOperatorNode,
      ExpressionNode leftOperand,
      ExpressionNode rightOperand,
      boolean currency )
   {
      FormulaValueType formulaArithmeticTypes = currency ? FormulaValueType.currency : FormulaValueType.number;
      return setBinaryResult( binaryOperatorNode, formulaArithmeticTypes, leftOperand, rightOperand );
   }

   /**
    * Always types the node bool. When the flag is false, the operands are attached swapped.
    */
   private static ExpressionNode comparisonResult(
      BinaryOperatorNode binaryOperatorNode,
      ExpressionNode leftOperand,
      ExpressionNode rightOperand,
      boolean propagateRange )
   {
      if ( propagateRange )
      {
         return setBinaryResult( binaryOperatorNode, FormulaValueType.bool, leftOperand, rightOperand );
      }
      else
      {

         return setBinaryResult( binaryOperatorNode, FormulaValueType.bool, rightOperand, leftOperand );
      }
   }

   /**
    * Sets the unary node's type and operand in place, and returns the same node.
    */
   private static ExpressionNode setUnaryResult(
      UnaryOperatorNode unaryOperatorNode,
      FormulaValueType resultType,
      ExpressionNode operand )
   {
      unaryOperatorNode.valueType = resultType;
      unaryOperatorNode.setOperand( operand );
      return unaryOperatorNode;
   }

   /**
    * Sets the binary node's type and both operands in place, and returns the same node.
    */
   private static ExpressionNode setBinaryResult(
      BinaryOperatorNode binaryOperatorNode,
      FormulaValueType resultType,
      ExpressionNode leftOperand,
      ExpressionNode rightOperand )
   {
      binaryOperatorNode.valueType = resultType;
      binaryOperatorNode.setLeftOperand( leftOperand );
      binaryOperatorNode.setRightOperand( rightOperand );
      return binaryOperatorNode;
   }


   /**
    * Scans every overload in the registry and keeps the lowest cost from matchCost, after asking a
    * selective definition whether it accepts the converted arguments. It returns null when nothing
    * matches and throws when the two best matches tie.
    */
   private FormulaFunctionDefinition selectOverload(
        FunctionNode functionNode,
        FunctionOverloadRegistry functionDefinitionList ) throws FormulaException
   {
      FormulaFunctionDefinition bestMatch = null;

      int bestScore = Integer.MAX_VALUE;
      FormulaFunctionDefinition secondBestMatch = null;

      int secondBestScore = Integer.MAX_VALUE;
      for ( int definitionIndex = 0; definitionIndex < functionDefinitionList.size(); ++definitionIndex )
      {
         FormulaFunctionDefinition definition = functionDefinitionList.getDefinition( definitionIndex );
         FormulaValueTypeReference[] expectedTypes = FormulaFunctionDefinitionBase.getArgumentTypes( definition );

         int score = this.matchCost( functionNode, expectedTypes );
         // Equal costs also replace the current best, which moves the old best to second place and
         // lets a tie be detected. Example: costs 5, 5, 3 end with best 3 and second 5, so there
         // is no tie. Costs 10, 5, 5 end with best 5 and second 5, which is ambiguous.
         if ( score != Integer.MAX_VALUE && score <= bestScore )
         {
            boolean compatible = true;
            // A selective definition needs the converted arguments before it can decide, so
            // convertArguments runs for each such candidate, and not just for the winner.
            if ( definition instanceof SelectiveFormulaFunctionDefinition )
            {

               List convertedArgs = this.convertArguments( definition, functionNode );
               FormulaValueReference[] argRefs = ArrayPool.allocateFormulaValueReferences( convertedArgs.size(), this.environment );

               for ( int i = 0; i < convertedArgs.size(); ++i )
               {
                  argRefs[i] = (FormulaValueReference)convertedArgs.get( i );
               }

               compatible = ( (SelectiveFormulaFunctionDefinition)definition ).selects( argRefs );
               // The pooled array is released only on the normal path. If selects throws, the
               // array is not given back.
               ArrayPool.releaseFormulaValueReferences( argRefs, this.environment );

               argRefs = null;
            }
            if ( compatible )
            {
               // Only the previous best is shifted down. A cost between the best and the second
               // best is never recorded, because it fails the `score <= bestScore` test.
               secondBestScore = bestScore;
               bestScore = score;
               secondBestMatch = bestMatch;
               bestMatch = definition;
            }
         }
      }
      // The bestMatch test rules out the case where no overload matched, in which both costs are
      // still Integer.MAX_VALUE.
      if ( bestScore == secondBestScore && bestMatch != null )
      {
         throw makeErrorArgs( "JRC00000641", "", "AmbiguousFunctionCall", new String[]
         { bestMatch.toString(), secondBestMatch.toString() }, functionNode );
      }
      else
      {
         return bestMatch;
      }
   }

   // Lower cost means a closer match; Integer.MAX_VALUE means the overload cannot be used.
   private int matchCost( FunctionNode functionNode, FormulaValueTypeReference[] expectedTypes )
   {
      // Field matches cost below zero, so a field overload beats any value overload. Value
      // conversions add fixed bits, with 0x1002, 0x1004 and 0x1008 equal to the wideningCost,
      // toRangeCost and toArrayCost values. Optional slots cost more than any single conversion
      // flag.
      int exactFieldCost = -2;
      int anyFieldCost = -1;
      int omittedOptionalCost = 4097;
      int wideningCost = 4098;
      int toRangeCost = 4100;
      int toArrayCost = 4104;
      int anyValueCost = 4112;
      int optionalArgCost = 4128;

      int actualArgCount = functionNode.size();
      int expectedArgCount = expectedTypes.length;
      // Extra arguments are allowed only when the last expected slot is of type REMAINING_VALUES.
      // For example, three arguments against two plain slots return Integer.MAX_VALUE, and any
      // argument against zero slots fails too.
      if ( actualArgCount > expectedArgCount &&
           ( expectedArgCount == 0 || ( expectedTypes[expectedArgCount - 1].getReferenceType() != FormulaValueTypeReference.Type.REMAINING_VALUES ) ) )
      {
         return Integer.MAX_VALUE;
      }
      else
      {
         int totalCost = 0;
         int maxCount = Math.max( actualArgCount, expectedArgCount );
         for ( int i = 0; i < maxCount; ++i )
         {
            ExpressionNode actualArg = null;

            FormulaValueType actualType = null;
            if ( i < actualArgCount )
            {
               actualArg = functionNode.get( i );
               actualType = actualArg.getFormulaValueType();
            }

            // Arguments beyond the expected list all reuse the last slot, which the check above
            // has shown to be REMAINING_VALUES. Missing arguments get a null actualArg, and that
            // slot's kind decides whether the omission is allowed.
            int expectedIndex = i < expectedArgCount ? i : expectedArgCount - 1;
            FormulaValueTypeReference expectedRef = expectedTypes[expectedIndex];
            FormulaValueType expectedType = expectedRef.getFormulaValueType();
            int argCost;
            // Kind 0 is a value slot, kind 1 a field slot and kind 2 an optional slot. Any other
            // kind adds nothing to the cost.
            switch ( expectedRef.getReferenceType().getKind() )
            {
            case 0:
               if ( actualArg == null )
               {
                  return Integer.MAX_VALUE;
               }

               if ( actualArg.nodeType == ExpressionNodeType.FieldReference )
               {
                  return Integer.MAX_VALUE;
               }

               // A value slot refuses missing arguments and field references. anyValue accepts
               // anything else at a fixed cost. An exact type match costs 0, and a convertible
               // type costs its conversion flags.
               if ( expectedRef == FormulaValueTypeReference.anyValue )
               {
                  argCost = anyValueCost;
               }
               else
               {
                  argCost = 0;
                  if ( expectedType != actualType )
                  {
                     if ( FormulaValueUtil.isConvertibleTo( actualType, expectedType ) )
                     {

                        FormulaValueType baseActualType = actualType.getBaseFormulaValueType();
                        FormulaValueType baseExpectedType = expectedType.getBaseFormulaValueType();
                        // The flags are combined with OR, starting from 0. A number passed where a
                        // currency range is expected gives 0x1002 | 0x1004 = 0x1006, which is
                        // 4102. A date passed where a dateTime array is expected gives 0x1002 |
                        // 0x1008 = 0x100A, which is 4106.
                        if ( ( baseActualType == FormulaValueType.number && baseExpectedType == FormulaValueType.currency ) || ( baseActualType == FormulaValueType.date && baseExpectedType == FormulaValueType.dateTime ) )
                        {

                           argCost |= 0x1002;
                        }
                        if ( !actualType.isRange() && expectedType.isRange() )
                        {

                           argCost |= 0x1004;
                        }
                        if ( !actualType.isArray() && expectedType.isArray() )
                        {

                           argCost |= 0x1008;
                        }
                     }
                     else
                     {

                        // A type that cannot be converted disqualifies the whole overload, not
                        // just this slot.
                        return Integer.MAX_VALUE;
                     }
                  }
               }
               break;
            case 1:
               if ( actualArg == null )
               {
                  return Integer.MAX_VALUE;
               }

               if ( actualArg.nodeType != ExpressionNodeType.FieldValue && actualArg.nodeType != ExpressionNodeType.FieldReference )
               {
                  return Integer.MAX_VALUE;
               }

               // A field slot accepts only field values or field references. anyTypeOfField takes
               // any of them for -1. anyField takes any field except one whose base type is
               // unknown, also for -1.
               if ( expectedRef == FormulaValueTypeReference.anyTypeOfField )
               {
                  argCost = anyFieldCost;
               }
               else if ( expectedRef == FormulaValueTypeReference.anyField )
               {
                  if ( ( (Object) actualType.getBaseFormulaValueType() ).equals( FormulaValueType.unknown ) )
                  {
                     return Integer.MAX_VALUE;
                  }

                  argCost = anyFieldCost;
               }
               else if ( actualType == expectedType )
               {
                  // A field of exactly the slot's type costs -2, so two such fields give a total
                  // of -4.
                  argCost = exactFieldCost;
               }
               else
               {
                  return Integer.MAX_VALUE;
               }
               break;
            // An omitted optional argument costs 4097 and a supplied one costs 4128, whatever its
            // type. Example: an exact value (0) followed by an omitted optional gives 4097, while
            // the same call with the optional supplied gives 4128.
            case 2:
               if ( actualArg == null )
               {
                  argCost = omittedOptionalCost;
               }
               else
               {
                  if ( actualArg.nodeType == ExpressionNodeType.FieldReference )
                  {
                     return Integer.MAX_VALUE;
                  }

                  argCost = optionalArgCost;
               }
               break;
            default:
               continue;
            }

            totalCost += argCost;
         }

         return totalCost;
      }
   }


   /**
    * Returns a new list with one entry for each call argument, adapted to the given overload. The
    * function node itself is not changed here; buildFunction writes the list back.
    */
   List<ExpressionNode> convertArguments( FormulaFunctionDefinition fn, FunctionNode functionNode )
   {
      FormulaValueTypeReference[] argTypes = FormulaFunctionDefinitionBase.getArgumentTypes( fn );
      ArrayList convertedArgs = new ArrayList();

      int argCount = functionNode.size();
      if ( !assertionsDisabled && ( argCount != 0 && argTypes.length <= 0 ) )
      {
         throw new AssertionError();
      }
      else
      {
         for ( int i = 0; i < argCount; ++i )
         {
            ExpressionNode arg = functionNode.get( i );
            // Arguments past the end of the slot list are added unchanged.
            if ( i < argTypes.length )
            {
               FormulaValueTypeReference argRef = argTypes[i];
               switch ( argRef.getReferenceType().getKind() )
               {

               // A value slot coerces the argument to the slot's type. When assertions are on,
               // coerceTo is called once more beforehand to confirm it gives the slot's type.
               case 0:

                  try
                  {
                     if ( !assertionsDisabled )
                     {
                        if ( arg != null && ( argRef.getFormulaValueType() != FormulaValueType.unknown && this.coerceTo( arg, argRef.getFormulaValueType() ).valueType != argRef.getFormulaValueType() ) )
                        {
                           throw new AssertionError();
                        }
                     }

                     // If coerceTo throws a FormulaException, the catch below keeps the original
                     // argument, so a failed conversion still leaves an entry in the list.
                     arg = this.coerceTo( arg, argRef.getFormulaValueType() );
                  }
                  catch ( FormulaException e )
                  {
                     // the argument is kept unconverted
                  }
                  break;
               case 1:

                  if ( !assertionsDisabled )
                  {
                     if (
                           arg == null || ( arg.nodeType != ExpressionNodeType.FieldValue &&
                                            arg.nodeType != ExpressionNodeType.FieldReference ) )
                     {
                        throw new AssertionError();
                     }
                  }

                  if ( !assertionsDisabled )
                  {
                     if (
                           argRef != FormulaValueTypeReference.anyField &&
                           argRef != FormulaValueTypeReference.anyTypeOfField &&
                           ( arg.valueType != argRef.getFormulaValueType() ) )
                     {
                        throw new AssertionError();
                     }
                  }

                  // Field slots have their field argument resolved through toVariableReference
                  // rather than coerced.
                  arg = this.toVariableReference( arg );
                  break;
               default:
                  break;
               }
            }

            // Each argument is added exactly once and in call order, which keeps the list
            // index-aligned with the function node's argument slots.
            convertedArgs.add( arg );
         }
         return convertedArgs;
      }
   }
}
