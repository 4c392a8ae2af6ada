/*
 * Reduces formula expression trees by overriding the per-node hooks of ExpressionTypeChecker. An
 * operator, control statement or function call whose operands have become constant ValueNodes is
 * replaced by a new ValueNode, and other nodes are returned as they are or rebuilt around their
 * simplified children. The mode is fixed per instance. With valueMode false, simplify folds what
 * is constant and returns a smaller tree; with valueMode true, simplifyToValue evaluates the
 * formula against the current field values and formula state, runs loops and assignments, and
 * checkNode rejects results outside a fixed set of node types. Exit statements, early returns from
 * custom functions and interrupts on null fields travel as preallocated unchecked signals, caught
 * by the loop builders and simplifyWithContext. A constant operand belongs to the method it is
 * passed to, which releases it, embeds it in its result or returns it, and a loop counter shared
 * by one run limits loop passes.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The base class drives the traversal; super.checkNode dispatches each node to one of the
 * overrides below. Each override returns the node itself when nothing changed, a rebuilt node
 * around new children, or a ValueNode holding a folded or evaluated result. A null return
 * propagates upward and means the whole result is null.
 */
class Simplifier extends ExpressionTypeChecker
{
   /**
    * Three log4j categories, suffixed .Fields, .Variables and .Functions, so field reads, variable
    * writes and function calls can be traced separately; debug messages are only concatenated
    * after an isDebugEnabled check.
    */
   private static final Logger fieldLogger
       = Logger.getLogger( Simplifier.class.getName() + ".Fields" );
   private static final Logger variableLogger
       = Logger.getLogger( Simplifier.class.getName() + ".Variables" );
   private static final Logger functionLogger
       = Logger.getLogger( Simplifier.class.getName() + ".Functions" );

   /**
    * Fixed at construction and read by almost every method. True means full evaluation through
    * simplifyToValue, with assignments, loops and function calls carried out. False means constant
    * folding only through simplify, leaving anything that depends on run-time data in the tree.
    */
   private final boolean valueMode;

   /**
    * Keeps the value given to the last simplifyWithVoid call; simplifyToValue does not touch it.
    */
   private boolean voidContext;

   /**
    * reportsErrors() reads this. Because it starts true and nothing here changes it, programming
    * errors are thrown in both modes, and the ignore-until-evaluation branch in buildFunction
    * never runs.
    */
   private boolean lenientErrors = true;
   
   /**
    * Loop passes counted since the last simplifyWithContext call, summed over every loop of that
    * run; countIteration compares it with maxIterations.
    */
   private int iterationCount;
   /**
    * Set back to 100000 at the start of every run; checkOptionLoop may replace it partway through
    * evaluation.
    */
   private int maxIterations;


   /**
    * Unchecked control-flow signals. buildLeaf throws ExitWhileSignal, which buildCase and
    * buildCaseRange catch. checkLeaf throws ExitForSignal, which buildLoop catches. buildLeafValue
    * throws GotoSignal, which simplifyWithContext catches. resolveNullValue throws NullSignal,
    * which simplifyWithContext, simplifyToValueWithContext and the catch in getValue callers pass
    * up to the top.
    */
   private static class ExitWhileSignal extends RuntimeException
   {
   }
   private static class ExitForSignal extends RuntimeException
   {
   }
   private static class GotoSignal extends RuntimeException
   {
   }
   private static class NullSignal extends RuntimeException
   {
   }
   /**
    * One shared instance of each signal is thrown every time, so no exception object is created
    * per throw; catch sites only test the type and never read the instance.
    */
   private static final ExitWhileSignal exitWhileSignal = new ExitWhileSignal();
   private static final ExitForSignal exitForSignal = new ExitForSignal();
   private static final GotoSignal gotoSignal = new GotoSignal();
   private static final NullSignal nullSignal = new NullSignal();
   
   
   /**
    * The environment goes to ExpressionTypeChecker, and the environment used throughout this class
    * reads from it. Because valueMode cannot change later, folding and evaluating a formula need
    * two instances.
    */
   public Simplifier (FormulaEnvironment environment, boolean valueMode)
   {
      super(environment); 
      
      this.valueMode = valueMode;
   }


   /**
    * Folding entry point for a non-void context. On a value-mode instance it throws
    * IllegalStateException through simplifyWithVoid.
    */
   public ExpressionNode simplify (ExpressionNode node) 
                                                           throws FormulaException
   {
      return simplifyWithVoid(node, false);
   }
   
   
   /**
    * voidContext is stored on the instance before simplification. checkField reads it to decide
    * whether an upstream formula field becomes a direct call node.
    */
   public ExpressionNode simplifyWithVoid(ExpressionNode node, boolean voidContext)
                                                           throws FormulaException
   {
      // Folding only; value mode has to go through simplifyToValueWithContext so that the formula
      // state is initialized and reset around the run.
      if (valueMode)
         throw new IllegalStateException("This 'Simplifier' " +
                                         "instance does not support 'simplify'.");
      
      this.voidContext = voidContext;
      
      // Folding passes no variables or values, and simplifyWithContext only seeds formula state in
      // value mode.
      return simplifyWithContext(node, null, null);
   }
   
   
   /**
    * Evaluates with no variable bindings handed to initializeState.
    */
   public FormulaValue simplifyToValue (ExpressionNode node) 
                                                           throws FormulaException
   {
      return simplifyToValueWithContext(node, null, null);
   }


   public FormulaValue simplifyToValueWithContext(ExpressionNode node,
                                                  FormulaVariable[] variables,
                                                  FormulaValueReference[] values)
                                                           throws FormulaException
   {
      // Guard matching the one in simplifyWithVoid: an instance serves only the entry points of
      // its own mode.
      if (!valueMode)
         throw new IllegalStateException( "This 'Simplifier' " +
                                          "instance does not support 'simplifyToValue'." );

      // A null result is returned as a null FormulaValue with nothing to release.
      ExpressionNode simplified = simplifyWithContext(node, variables, values);
      
      if (simplified == null)
         return null;
      
      // In value mode checkNode already refuses results outside a fixed set of node types. A
      // non-value result here therefore trips the assert, and in release builds the method quietly
      // returns null.
      if (simplified.nodeType != ExpressionNodeType.Value)
      {
         CrystalAssert.ASSERT(false, "Simplification failed to produce a value node.");
         
         return null;
      }
      
      // getValue may turn a stored null into the type's zero value, or throw NullSignal when the
      // formula's null treatment interrupts evaluation; that signal becomes a null result. The
      // finally hands the node back after its value has been read, on every path.
      try
      {
         return getValue((ValueNode)simplified);
      }
      catch (NullSignal ignore)
      {
         return null;
      }
      finally
      {
         ValueNode.release((ValueNode)simplified);
      }
   }

   
   private ExpressionNode simplifyWithContext(ExpressionNode node,
                                              FormulaVariable[] variables,
                                              FormulaValueReference[] values)
                                                           throws FormulaException
   {
      // The limit is set back to the default on every call, because checkOptionLoop may have
      // raised or lowered it during an earlier evaluation.
      iterationCount = 0;
      maxIterations = 100000;
      
      // Variables and values seed the formula state only in value mode. The finally below resets
      // it even when evaluation throws, so no state carries over into the next run.
      if (valueMode)
         environment.getFormulaInfo().initializeState(variables, values);
      
      try
      {
         return checkExpression(node);
      }
      catch (ExitWhileSignal exitWhile)
      {
         // A loop-exit signal reaching this level was thrown outside any loop that handles it. It
         // becomes a MishandledExitWhile or MishandledExitFor formula error that points at the
         // whole formula.
         throw makeError("JRC00000443", "",
                          "MishandledExitWhile", node);
      }
      catch (ExitForSignal exitFor)
      {
         throw makeError("JRC00000444", "",
                          "MishandledExitFor", node);
      }
      catch (GotoSignal ignore)
      {
         // An early return from a basic-syntax custom function. The asserts require the root to be
         // a parent node whose last child is the return-value variable. Simplifying that child
         // yields the value assigned to it so far, which becomes the result of the whole formula.
         CrystalAssert.ASSERT(environment.getFormula().getFormulaInfo().getSyntax()
                    == FormulaInfo.Syntax.basicSyntax
                && environment.getFormula().isCustomFunction());
         
         ParentNode parent = (ParentNode)node;
         ExpressionNode last = parent.get(parent.size()-1);
         
         CrystalAssert.ASSERT(((VariableNode)last).isReturnValue());
         
         return checkNode(last);
      }
      catch (NullSignal ignore)
      {
         // A null interrupt makes the result of the whole formula a null ValueNode built on the
         // root node. The finally still resets the formula state.
         return toValueNode(node, (FormulaValue)null);
      }
      finally
      {
         if (valueMode)
            environment.getFormulaInfo().resetFormulaState();
      }
   }
   
   
   @Override
   ExpressionNode checkNode(ExpressionNode node)
                                                           throws FormulaException
   {
      // Runs the base dispatch, which lands in one of the overrides, and then checks the result in
      // value mode.
      ExpressionNode result = super.checkNode(node);
      
      // In value mode the result's node type code must be one of the codes listed below. Anything
      // else means some construct could not be evaluated, and it raises SimplificationFailed with
      // the unreduced node's text. A null result skips the check.
      if (valueMode && result != null)
      {
         switch (result.nodeType.value())
         {
            case 1:
            case 130:
            case 137:
            case 138:
            case 139:
            case 145:
               break;
            default:
               throw makeErrorArgs("JRC00000445", "",
                                "SimplificationFailed",
                                new String[] { result.toString() },
                                node);
         }
      }
      
      return result;
   }
   
   
   @Override
   ExpressionNode checkNodeWithNode (ExpressionNode node, ExpressionNode operand)
                                                           throws FormulaException
   {
      // Single-operand form of the ownership rule: operand is released only if simplifying node
      // throws.
      return simplifyWithOperands(node, operand, null);
   }
   

   /**
    * Ownership rule: if checkNode throws, the already simplified operands are released in
    * the finally. On success they are considered taken over by the result, so the out-variables
    * are cleared before returning. Either operand may be null.
    */
   ExpressionNode simplifyWithOperands (ExpressionNode node,
                                           ExpressionNode operand1, ExpressionNode operand2)
                                                           throws FormulaException
   {
      ExpressionNode result, operand1Out = operand1, operand2Out = operand2;
      try
      {
         result = checkNode(node);
         operand1Out = operand2Out = null;
         return result;
      }
      finally
      {   
         // instanceof also filters out null and non-value operands, so only ValueNodes are handed
         // back to the pool.
         if (operand1Out instanceof ValueNode)
            ValueNode.release((ValueNode)operand1Out);
         if (operand2Out instanceof ValueNode)
            ValueNode.release((ValueNode)operand2Out);
      }
   }


   /**
    * The same ownership rule applies to every item of the list: the items are released only when
    * checkNode fails.
    */
   @Override
   ExpressionNode checkNodeWithList (ExpressionNode node, List<ExpressionNode> list)
                                                           throws FormulaException
   {
      List<ExpressionNode> listOut = list;
      try
      {
         ExpressionNode result = checkNode(node);
         listOut = null;
         return result;
      }
      finally
      {
         // listOut is still set only when checkNode threw before the assignment that clears it.
         if (listOut != null)
         {
            for (int itemNo = 0, count = listOut.size(); itemNo < count; itemNo++ )
            {
               ExpressionNode item = listOut.get(itemNo);
               if (item instanceof ValueNode)
                  ValueNode.release((ValueNode)item);
            }
         }
      }
   }
   
   
   @Override
   ExpressionNode checkNodeWithArray (ExpressionNode node, ExpressionNode[] array)
                                                           throws FormulaException
   {
      // Array counterpart of checkNodeWithList: the items are released only when checkNode fails.
      ExpressionNode[] arrayOut = array;
      try
      {
         ExpressionNode result = checkNode(node);
         arrayOut = null;
         return result;
      }
      finally
      {
         if (arrayOut != null)
         {
            for (int itemNo = 0, count = arrayOut.length; itemNo < count; itemNo++)
            {
               ExpressionNode item = arrayOut[itemNo];
               if (item instanceof ValueNode)
                  ValueNode.release((ValueNode)item);
            }
         }
      }
   }
   

   @Override
   ExpressionNode checkValue (ValueNode node) 
                                                           throws FormulaException
   {
      // A constant is already fully simplified. Returning the same instance tells
      // hasSameChildren-style checks in callers that nothing changed.
      return node;
   }
   
   
   @Override
   ExpressionNode checkField (FieldNode node) 
                                                           throws FormulaException
   {
      OperandField field = node.getField();
      
      try
      {
         // Asks the formula context for the field's current value. A non-null value becomes a
         // ValueNode tagged with the field, so later null tests such as applyUnary can still apply
         // that field's own null rules through getOperandField.
         FormulaValue value = environment.getFormulaContext()
                                           .getCurValue(field);
         
         if (fieldLogger.isDebugEnabled())
            fieldLogger.debug("The current value of field " 
                    + field.getFormulaForm() + " is: " + value);
         
         if (value != null)
         {
            // A value of the wrong type trips the assert and is then coerced to the node's
            // declared type. If the coercion returns null, the error WrongFieldValueType is raised
            // instead of returning a value of the wrong type.
            if (value.getFormulaValueType() != node.valueType)
            {
               CrystalAssert.ASSERT(false,
                                    "Formula context returned the wrong type of value for a field.");
               // try to coerce in release mode
               value = FormulaValue.coerce(value, node.valueType);
               if (value == null)
                  throw makeError("JRC00000446", "",
                                   "WrongFieldValueType", node);
            }
            ValueNode result = toValueNode(node, value);
            result.setOperandField(field);
            return result;
         }
      }
      catch (FormulaClientException ex)
      {
         // A client failure is logged at WARN, when that level is enabled, and rethrown as a
         // formula error wrapping the client exception.
         if (fieldLogger.isEnabledFor(Level.WARN))
            fieldLogger.warn("Could not get the current value of field " 
                 + field.getFormulaForm() + ": " + ex);
         throw makeErrorResource("JRC00000447", "",
                          ex, node);
      }
      
      // in a void context an upstream formula field is evaluated directly
      if (field instanceof FormulaDefinition && voidContext)
         return ((FormulaDefinition)field).getFormulaInfo()
            .resolveExpression(environment.getFormulaContext(), true);
      
      // No current value. Value mode yields a null ValueNode that still carries the field, and
      // resolveNullValue reads that field through getOperandField to apply the null treatment.
      // Folding mode returns the field node unchanged for evaluation time.
      if (valueMode)
      {
         ValueNode result = toValueNode(node, (FormulaValue)null);
         result.setOperandField(field);
         return result;
      }
      
      return node;
   }


   @Override
   ExpressionNode checkFieldReference (FieldNode node) 
                                                           throws FormulaException
   {
      // A reference to the field itself, as opposed to a read of its value, is kept as a node.
      // applyUnary and buildFunction inspect FieldReference nodes directly.
      return node;
   }


   @Override
   ExpressionNode checkVariable (VariableNode node) 
                                                           throws FormulaException
   {
      if (valueMode)
      {
         // Value mode reads the variable's current value from the formula state; a null, such as
         // an unassigned variable, stays in the node. The setVariable tag marks the node so that
         // getValue, for nodes whose hasVariable is set, substitutes the type's zero value.
         // Logging skips LOCAL variables.
         FormulaVariable field = node.getVariable();
         FormulaValue value = environment.getFormulaState()
                                          .getVariableValue(field);
         
         if (variableLogger.isDebugEnabled()
             && field.getScope() != FormulaVariable.Scope.LOCAL)
            variableLogger.debug("The value of " + field.getScope()
                    + " variable '" + field.getName()
                    + "' is: " + value);
         
         ValueNode result = toValueNode(node, value);
         result.setVariable(field);
         return result;
      }
      
      // Folding mode leaves variable reads in the tree.
      return node;
   }
   
   
   @Override
   ExpressionNode checkVariableReference (VariableNode node) 
                                                           throws FormulaException
   {
      // A variable reference stays a node. buildAssign, buildRedim and buildLoop cast such nodes
      // to VariableNode to reach the variable they write.
      return node;
   }
   
   
   @Override
   ExpressionNode applyUnary (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      // Folds a null test. For a constant operand, FormulaService.isNull decides, and it also sees
      // the operand's field when the constant came from one. For example, a null ValueNode from
      // checkField gives true unless the field's rules say otherwise.
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         
         FormulaValue value = operandVN.getFormulaValue();
         try
         {
            return toValueNode(node, 
                               BooleanValue.fromBoolean(
                                           isNullValue(value, operandVN.getOperandField())));
         }
         catch (OperandField.NullNotAllowedException ex)
         {
            throwProgrammingErrorWithCause("JRC99999999", "",
                           ex, operandVN);
         }
         finally
         {
            ValueNode.release(operandVN);
         }
         
      }
      else if (operandOut.nodeType == ExpressionNodeType.FieldReference)
      {
         // A field reference asks the context whether the field's current value is null, without
         // reading the value itself.
         FieldNode fieldNode = (FieldNode)operandOut;
         try
         {
            OperandField field = fieldNode.getField();
            boolean isNull = environment.getFormulaContext().
                                isCurValueNull(field);
            
            // A field that is currently not null folds to false in both modes. A currently null
            // field folds only in value mode; in folding mode it is left as an operator node for
            // evaluation time.
            if (!isNull || valueMode)
            {
               // A null that the field's own rules do not count as null, because isNullValue(null,
               // field) is false, folds to false.
               if (isNull && !isNullValue(null, field))
               {
                  isNull = false;
               }
               
               return toValueNode(node, BooleanValue.fromBoolean(isNull));
            }
         }
         catch (FormulaClientException ex)
         {
            throw makeErrorResource("JRC00003050", "",  
                          ex, fieldNode);
         }
         catch (OperandField.NullNotAllowedException ex)
         {
            throwProgrammingErrorWithCause("JRC99999999", "",
                           ex, fieldNode);
         }
      }

      // Any other operand, or a null field in folding mode, rebuilds the operator node around the
      // simplified operand.
      return withOperand(node, operandOut);
   }
   
   
   private boolean isNullValue(CrystalValue value, OperandField field)
                           throws OperandField.NullNotAllowedException
   {
      // Delegates to FormulaService.isNull with the current formula context and a null last
      // argument. It may throw NullNotAllowedException, which every caller here turns into a
      // JRC99999999 programming error.
      return FormulaService.isNull(value, field,
                                  environment.getFormulaContext(),
                                  null);
   }
   
   
   @Override
   ExpressionNode buildNegate (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      // The unary folds below share one pattern. A constant operand moves into operandVN and
      // operandOut is cleared, so the folded node replaces it and the finally releases it. A
      // non-constant operand stays in operandOut, and withOperand rebuilds the node around it.
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            // The constant is converted with FormulaValue.coerceToCurrency.
            return toValueNode(node, FormulaValue.coerceToCurrency(getValue(operandVN)));
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }
   
   
   @Override
   ExpressionNode buildNegateCurrency (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      // Returns the operand itself, so this operator disappears from the tree whether or not the
      // operand is constant. Nothing is released because the operand is the result.
      return operand;
   }
   
   
   @Override
   ExpressionNode buildDateOperand (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            // The constant is converted with FormulaValue.coerceToDateTime.
            return toValueNode(node, FormulaValue.coerceToDateTime(getValue(operandVN)));
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }
   
   
   @Override
   ExpressionNode buildDateTimeUnary (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            DateValue dateValue = (DateValue)getValue(operandVN);
            
            if (dateValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            // A constant date becomes the date-time at the end of that day. A null date gives a
            // null value node rather than an error.
            return toValueNode(node, dateValue.getEndOfDayDateTimeValue());
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }
   
   
   @Override
   ExpressionNode buildDateValue (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            DateValue dateValue = (DateValue)getValue(operandVN);
            
            if (dateValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            // A constant date becomes a date-time range covering that whole day, from its
            // start-of-day to its end-of-day value, with both ends included.
            return toValueNode(node, RangeValue.fromStartAndEndValues(
                                                            dateValue.getStartOfDayDateTimeValue(),
                                                            dateValue.getEndOfDayDateTimeValue(),
                                                            true, true));
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }
   
   
   @Override
   ExpressionNode buildDateArrayValue(UnaryOperatorNode node, ExpressionNode operand)
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            // Each date of a constant array is mapped to the same whole-day range as
            // buildDateValue, and the result's element type is dateTimeRange. A null array gives a
            // null result.
            ArrayValue dates = (ArrayValue)getValue(operandVN);
            
            if (dates == null)
               return toValueNode(node, (FormulaValue)null);
            
            FormulaValue[] dateArray = dates.getArray();
            
            int count = dateArray.length;
            // ranges comes from the environment's ArrayPool and goes back in the inner finally,
            // after ArrayValue.fromArray has built the result from it. A null date element is not
            // converted.
            FormulaValue[] ranges = ArrayPool.allocateFormulaValues(count, environment);
            Object item = null;
            try
            {
               for (int itemNo = 0; itemNo < count; itemNo++)
               {
                  item = dateArray[itemNo];
                  if (item != null)
                  {
                     DateValue dateValue = (DateValue)item;
                     ranges[itemNo] = RangeValue.fromStartAndEndValues(
                                                      dateValue.getStartOfDayDateTimeValue(),
                                                      dateValue.getEndOfDayDateTimeValue(),
                                                      true, true);
                  }
               }
               ArrayValue result = ArrayValue.fromArray(ranges, FormulaValueType.dateTimeRange);
               
               return toValueNode(node, result);
            }
            finally
            {
               ArrayPool.releaseFormulaValues(ranges, environment);
            }
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }
   
   
   @Override
   ExpressionNode buildNot (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            // The constant is converted with FormulaValue.coerceToRange.
            return toValueNode(node, FormulaValue.coerceToRange(getValue(operandVN)));
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }


   @Override
   ExpressionNode buildArrayUnary (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            // The constant is converted with FormulaValue.coerceToArray.
            return toValueNode(node, FormulaValue.coerceToArray(getValue(operandVN)));
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }


   @Override
   ExpressionNode buildIntegerUnary (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      // isCurrency is false, so the folded negation becomes a NumberValue.
      return negateNumeric(node, operand, false);
   }


   @Override
   ExpressionNode buildRealUnary (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      // isCurrency is true, so the folded negation becomes a CurrencyValue.
      return negateNumeric(node, operand, true);
   }


   private ExpressionNode negateNumeric(UnaryOperatorNode node, ExpressionNode operand, boolean isCurrency)
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            NumericValue number = (NumericValue)getValue(operandVN);
            
            if (number == null)
               return toValueNode(node, (FormulaValue)null);
            
            // Negation works on the scaled form and rebuilds the value from it. For example, a
            // scaled 250 becomes -250, which is -2.50 at the scale of 100 seen in
            // buildIntegerDivide. A null operand gives a null result.
            double scaledValue = -number.getScaledDouble();
            
            return toValueNode(node, isCurrency ?
                    (NumericValue)CurrencyValue.fromScaledDouble(scaledValue)
                  : (NumericValue)NumberValue.fromScaledDouble(scaledValue));
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }
   
   
   @Override
   ExpressionNode buildAbs (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      // Returns the operand itself, so the node is dropped whether or not the operand is constant.
      return operand;
   }
   
   
   @Override
   ExpressionNode buildAbsCurrency (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      // Returns the operand itself in the same way as buildAbs.
      return operand;
   }


   @Override
   ExpressionNode buildNumericOperand (UnaryOperatorNode node,
                                                   ExpressionNode operand)
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            // normalizeNumeric returns a new value only when something changed; the identity test
            // then decides between a new node and handing back the operand node itself.
            FormulaValue value = getValue(operandVN);
            FormulaValue newValue = normalizeNumeric(value);
            if (newValue != value)
               return toValueNode(node, newValue);
            // the operand is returned unchanged, so it must not be released
            ValueNode result = operandVN;
            operandVN = null;
            return result;
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }


   /**
    * This recurses into arrays and ranges. It returns the same instance when nothing changed, and
    * buildNumericOperand relies on that identity test. A null element or range end stays
    * null.
    */
   private FormulaValue normalizeNumeric(FormulaValue value)
   {
      if (value == null)
         return null;
      
      CrystalAssert.ASSERT(value.getFormulaValueType().isNumeric());
      
      if (value.getFormulaValueType().isArray())
      {
         ArrayValue array = (ArrayValue)value;

         boolean changed = false;
         int elementCount = array.getLength();
         // newArray is pooled and returned to ArrayPool in the finally on every path. When a new
         // array is built, that happens after ArrayValue.fromArray.
         FormulaValue[] newArray = ArrayPool.allocateFormulaValues(elementCount, environment);
         try
         {
            for (int i = 0;  i < elementCount;  i++)
            {
               FormulaValue element = array.get(i);
               newArray[i] = normalizeNumeric(element);
               
               // The comparison is by reference, so an element counts as changed only when
               // normalizeNumeric produced a different instance.
               if (newArray[i] != element)
                  changed = true;
            }
            if (!changed)
               return array;
            
            return (FormulaValue)ArrayValue.fromArray(newArray,
                                           array.getElementFormulaValueType());
         }
         finally
         {
            ArrayPool.releaseFormulaValues(newArray, environment);
         }
      }
      if (value.getFormulaValueType().isRange())
      {
         RangeValue range = (RangeValue)value;
         // Both ends are normalized; an open end is null and stays null through the first check of
         // the recursive call.
         FormulaValue newStart = normalizeNumeric(range.getStartValue());
         FormulaValue newEnd = normalizeNumeric(range.getEndValue());
         if ((newStart == range.getStartValue()) &&
             (newEnd == range.getEndValue()))
         {
            return range;
         }
         else 
            return RangeValue.fromStartAndEndValues(newStart, newEnd, 
                 range.getIncludeStart(), range.getIncludeEnd());
      }
      else
         return (FormulaValue)((NumericValue)value).getNormalizedNumericValue();
   }


   @Override
   ExpressionNode buildBooleanOperand (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            BooleanValue operandValue = (BooleanValue)getValue(operandVN);
            
            if (operandValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            // A constant boolean folds to its negation; a null stays null.
            return toValueNode(node, BooleanValue.fromBoolean(!operandValue.getBoolean()));
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }
   
   
   @Override
   ExpressionNode buildNotOperator (UnaryOperatorNode node, ExpressionNode operand) 
                                                           throws FormulaException
   {
      ExpressionNode operandOut = operand;
      if (operandOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode operandVN = (ValueNode)operandOut;
         operandOut = null;
         try
         {
            FormulaValue value = getValue(operandVN);
            
            if (value == null)
               return toValueNode(node, (FormulaValue)null);
            
            FormulaValue startValue = null, endValue = null;
            boolean includeStart = true, includeEnd = true;
            
            // A constant becomes a range open at one end. Cases 52 and 54 set their include flag
            // to false and then fall through into 51 and 53. As a result, 51 and 52 both put the
            // value at the end and differ only in includeEnd, while 53 and 54 put it at the start
            // and differ only in includeStart.
            switch (node.nodeType.value())
            {
               // range with no start
               case 52:
                  includeEnd = false;
               case 51:
                  endValue = value;
                  break;
               // range with no end
               case 54:
                  includeStart = false;
               case 53:
                  startValue = value;
                  break;
                  
               default:
                  CrystalAssert.ASSERT(false);
                  return node;
            }
            
            return toValueNode(node, RangeValue.fromStartAndEndValues
                                       (startValue, endValue, includeStart, includeEnd));
         }
         finally
         {
            ValueNode.release(operandVN);
         }
      }
      
      return withOperand(node, operandOut);
   }
   
   
   /**
    * Two constants fold to the sum of their scaled values, and a zero on either side returns the
    * other operand unchanged. A null constant on either side yields null, even when the other side
    * is not constant.
    */
   @Override
   ExpressionNode buildNumericComparison (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean isCurrency)
                                                           throws FormulaException
   {
      // The binary folds below share one ownership pattern. A constant operand moves from leftOut
      // or rightOut into leftVN or rightVN. A fold returns a new node, and the finally releases
      // both VNs. An operand that is returned or kept is moved back into its Out variable and its
      // VN cleared, so the finally skips it. withOperands rebuilds the node from whatever remains
      // in the Out variables.
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      ValueNode leftVN = null;
      if (leftOut.nodeType == ExpressionNodeType.Value)
      {
         leftVN = (ValueNode)leftOut;
         leftOut = null;
      }
      ValueNode rightVN = null;
      if (rightOut.nodeType == ExpressionNodeType.Value)
      {
         rightVN = (ValueNode)rightOut;
         rightOut = null;
      }
      
      try
      {
         NumericValue leftValue = null, rightValue = null;
         if (leftVN != null)
         {
            leftValue = (NumericValue)getValue(leftVN);
            
            // The right side is not read once the left is null; the finally still releases
            // rightVN.
            if (leftValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            // Zero identity: 0 + x returns x, constant or not. rightVN is moved to rightOut first,
            // so the finally does not release the node being returned.
            if (leftValue.getScaledDouble() == 0.0)
            {
               if (rightVN != null)
               {
                  rightOut = rightVN;
                  rightVN = null;
               }
               return rightOut;
            }
         }
         if (rightVN != null)
         {
            rightValue = (NumericValue)getValue(rightVN);
            
            if (rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            if (rightValue.getScaledDouble() == 0.0)
            {
               if (leftVN != null)
               {
                  leftOut = leftVN;
                  leftVN = null;
               }
               return leftOut;
            }
            
            if (leftValue != null)
            {
               // Scaled values add directly. For example, 1.25 + 2 is 125 + 200 = 325, which is
               // 3.25.
               double scaledValue = leftValue.getScaledDouble() + rightValue.getScaledDouble();
               return toValueNode(node, isCurrency ?
                         (NumericValue)CurrencyValue.fromScaledDouble(scaledValue)
                       : (NumericValue)NumberValue.fromScaledDouble(scaledValue));
            }
         }
         // Only one side is constant. Both VNs go back into the Out variables, so the finally
         // releases nothing and withOperands keeps them in the rebuilt node.
         if (leftVN != null)
         {
            leftOut = leftVN;
            leftVN = null;
         }
         if (rightVN != null)
         {
            rightOut = rightVN;
            rightVN = null;
         }
      }
      finally
      {
         ValueNode.release(leftVN);
         ValueNode.release(rightVN);
      }

      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Two constants fold by adding the number's int value to the date through addNumberToDate; a
    * null on either side gives null. order only matters when the node is kept: with order false,
    * the rebuilt node gets rightOut as its first operand.
    */
   @Override
   ExpressionNode buildDateComparison (BinaryOperatorNode node, 
                                         ExpressionNode left, ExpressionNode right, 
                                         boolean order)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            DateValue leftValue =(DateValue)getValue(leftVN);
            NumberValue rightValue =(NumberValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, leftValue.addNumberToDate(rightValue.getInt()));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      // The operand order of the rebuilt node follows order, as in the other methods that take
      // this flag.
      return order ?
              withOperands(node, leftOut, rightOut)
            : withOperands(node, rightOut, leftOut);
   }
   
   
   /**
    * Two constants, a date and a time, fold into DateTimeValue.fromDateAndTimeValues; a null on
    * either side gives null. order decides the operand order of a rebuilt node.
    */
   @Override
   ExpressionNode buildDateAndTimeComparison (BinaryOperatorNode node, 
                                         ExpressionNode left, ExpressionNode right, 
                                         boolean order)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            DateValue leftValue =(DateValue)getValue(leftVN);
            TimeValue rightValue =(TimeValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, DateTimeValue.fromDateAndTimeValues(leftValue, rightValue));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return order ?
              withOperands(node, leftOut, rightOut)
            : withOperands(node, rightOut, leftOut);
   }
   
   
   /**
    * Two constants fold by passing the number's double value to addNumberToTime; a null on either
    * side gives null.
    */
   @Override
   ExpressionNode buildTimeComparison (BinaryOperatorNode node, 
                                         ExpressionNode left, ExpressionNode right, 
                                         boolean order)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            TimeValue leftValue =(TimeValue)getValue(leftVN);
            NumberValue rightValue =(NumberValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, leftValue.addNumberToTime
                                                   (rightValue.getDouble()));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }

      }
      
      return order ?
              withOperands(node, leftOut, rightOut)
            : withOperands(node, rightOut, leftOut);
   }
   
   
   /**
    * Two constants fold by passing the number's double value to addNumberToDateTime; a null on
    * either side gives null.
    */
   @Override
   ExpressionNode buildDateTimeComparison (BinaryOperatorNode node, 
                                         ExpressionNode left, ExpressionNode right, 
                                         boolean order)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            DateTimeValue leftValue =(DateTimeValue)getValue(leftVN);
            NumberValue rightValue =(NumberValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, leftValue.addNumberToDateTime
                                                   (rightValue.getDouble()));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }

      }
      
      return order ?
              withOperands(node, leftOut, rightOut)
            : withOperands(node, rightOut, leftOut);
   }
   
   
   /**
    * Concatenation with the empty string as identity: '' joined to x, or x joined to '', returns
    * x, constant or not. Two non-empty constants fold to the joined string, so 'ab' and 'cd' give
    * 'abcd'. A null constant on either side gives null.
    */
   @Override
   ExpressionNode buildStringComparison (BinaryOperatorNode node, 
                                       ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      ValueNode leftVN = null;
      if (leftOut.nodeType == ExpressionNodeType.Value)
      {
         leftVN = (ValueNode)leftOut;
         leftOut = null;
      }
      ValueNode rightVN = null;
      if (rightOut.nodeType == ExpressionNodeType.Value)
      {
         rightVN = (ValueNode)rightOut;
         rightOut = null;
      }
      
      try
      {
         StringValue leftValue = null, rightValue = null;
         if (leftVN != null)
         {
            leftValue = (StringValue)getValue(leftVN);
            
            if (leftValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            // An empty left constant returns the right operand unchanged, and rightVN is moved to
            // rightOut so the finally does not release it.
            if (leftValue.getString().length() == 0)
            {
               if (rightVN != null)
               {
                  rightOut = rightVN;
                  rightVN = null;
               }
               return rightOut;
            }
         }
         if (rightVN != null)
         {
            rightValue = (StringValue)getValue(rightVN);
            
            if (rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            if (rightValue.getString().length() == 0)
            {
               if (leftVN != null)
               {
                  leftOut = leftVN;
                  leftVN = null;
               }
               return leftOut;
            }
            
            if (leftValue != null)
            {
               // Both sides are constant and non-empty, so the strings are joined in order.
               return toValueNode(node, 
                           StringValue.fromString (leftValue.getString()
                                                                   + rightValue.getString()));
            }
         }
         if (leftVN != null)
         {
            leftOut = leftVN;
            leftVN = null;
         }
         if (rightVN != null)
         {
            rightOut = rightVN;
            rightVN = null;
         }
      }
      finally
      {
         ValueNode.release(leftVN);
         ValueNode.release(rightVN);
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Two constant arrays fold into one array: the right array's elements are appended to the left
    * array's list, and the element type comes from the left array. A null on either side gives
    * null.
    */
   @Override
   ExpressionNode buildArrayBinary (BinaryOperatorNode node, 
                                                       ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            ArrayValue leftValue =(ArrayValue)getValue(leftVN);
            ArrayValue rightValue =(ArrayValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            List concatenatedList = leftValue.getList();
            
            concatenatedList.addAll(rightValue.getList());
            
            return toValueNode(node, ArrayValue.fromList (concatenatedList,
                                                          leftValue.getElementFormulaValueType()));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      // When each side is an array literal node or a constant, but they are not both constants, a
      // new Array parent node is built from the two sides through addChildren. Both operands end
      // up in that node.
      if ((leftOut.nodeType == ExpressionNodeType.Array
           || leftOut.nodeType == ExpressionNodeType.Value)
          && (rightOut.nodeType == ExpressionNodeType.Array
              || rightOut.nodeType == ExpressionNodeType.Value))
      {
         try
         {
            ParentNode concatenatedParent =
                         new ParentNode(node, ExpressionNodeType.Array);
            concatenatedParent.addChildren(ExpressionNodeType.Array, leftOut);
            concatenatedParent.addChildren(ExpressionNodeType.Array, rightOut);
            return concatenatedParent;
         }
         finally
         {
            leftOut = rightOut = null;
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds subtraction of scaled values. Only a zero on the right is an identity, so x - 0 returns
    * x. A zero on the left is subtracted normally when the right is constant, and otherwise the
    * node is kept. A null constant on either side gives null.
    */
   @Override
   ExpressionNode buildScalarComparison (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean isCurrency)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      ValueNode leftVN = null;
      if (leftOut.nodeType == ExpressionNodeType.Value)
      {
         leftVN = (ValueNode)leftOut;
         leftOut = null;
      }
      ValueNode rightVN = null;
      if (rightOut.nodeType == ExpressionNodeType.Value)
      {
         rightVN = (ValueNode)rightOut;
         rightOut = null;
      }
      
      try
      {
         NumericValue leftValue = null, rightValue = null;
         if (leftVN != null)
         {
            leftValue = (NumericValue)getValue(leftVN);
            
            if (leftValue == null)
               return toValueNode(node, (FormulaValue)null);
         }
         if (rightVN != null)
         {
            rightValue = (NumericValue)getValue(rightVN);
            
            if (rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            // x - 0 returns x; leftVN moves to leftOut so the returned node is not released.
            if (rightValue.getScaledDouble() == 0.0)
            {
               if (leftVN != null)
               {
                  leftOut = leftVN;
                  leftVN = null;
               }
               return leftOut;
            }
            
            if (leftValue != null)
            {
               // For example, 5 - 1.5 is 500 - 150 = 350, which is 3.5.
               double scaledValue = leftValue.getScaledDouble() - rightValue.getScaledDouble();
               return toValueNode(node, isCurrency ?
                           (NumericValue)CurrencyValue.fromScaledDouble(scaledValue)
                         : (NumericValue)NumberValue.fromScaledDouble(scaledValue));
            }
         }
         if (leftVN != null)
         {
            leftOut = leftVN;
            leftVN = null;
         }
         if (rightVN != null)
         {
            rightOut = rightVN;
            rightVN = null;
         }
      }
      finally
      {
         ValueNode.release(leftVN);
         ValueNode.release(rightVN);
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Two constants fold by negating the number's int value and passing it to addNumberToDate,
    * which subtracts it from the date. A null on either side gives null.
    */
   @Override
   ExpressionNode buildNumberDateAdd (BinaryOperatorNode node, 
                                              ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            DateValue leftValue =(DateValue)getValue(leftVN);
            NumberValue rightValue =(NumberValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, leftValue.addNumberToDate
                                                   (-rightValue.getInt()));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Two constant dates fold to the difference of their getCRDate values as a NumberValue. For
    * example, values 45010 and 45000 give 10. A null on either side gives null.
    */
   @Override
   ExpressionNode buildDateDiff (BinaryOperatorNode node, 
                                          ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            DateValue leftValue =(DateValue)getValue(leftVN);
            DateValue rightValue =(DateValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, NumberValue.fromLong 
                  (leftValue.getCRDate() - rightValue.getCRDate()));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Two constants fold by negating the number's double value and passing it to addNumberToTime. A
    * null on either side gives null.
    */
   @Override
   ExpressionNode buildTimeAdd (BinaryOperatorNode node, 
                                              ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            TimeValue leftValue =(TimeValue)getValue(leftVN);
            NumberValue rightValue =(NumberValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, leftValue.addNumberToTime
                                                   (-rightValue.getDouble()));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Two constant times fold to seconds. The nanosecond difference goes through
    * TimeValue.NormalizeTimeInNs and is then divided by 1e9, so 10:00:30 minus 10:00:00 is 30e9
    * ns, which is 30.
    */
   @Override
   ExpressionNode buildTimeDiff (BinaryOperatorNode node, 
                                          ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            TimeValue leftValue =(TimeValue)getValue(leftVN);
            TimeValue rightValue =(TimeValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, NumberValue.fromDouble
                  (TimeValue.NormalizeTimeInNs(leftValue.
                              getTimeInNs() - rightValue.getTimeInNs())
                                                             / 1000000000.0));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }

      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Two constants fold by negating the number's double value and passing it to
    * addNumberToDateTime. A null on either side gives null.
    */
   @Override
   ExpressionNode buildDateTimeAdd (BinaryOperatorNode node, 
                                                  ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            DateTimeValue leftValue =(DateTimeValue)getValue(leftVN);
            NumberValue rightValue =(NumberValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, leftValue.addNumberToDateTime
                                                   (-rightValue.getDouble()));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Two constant date-times fold to a day count. The CRDate difference of the dates is added to
    * the time difference divided by 86400000000000, the nanoseconds in a day.
    */
   @Override
   ExpressionNode buildDateTimeDiff (BinaryOperatorNode node, 
                                          ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            DateTimeValue leftValue =(DateTimeValue)getValue(leftVN);
            DateTimeValue rightValue =(DateTimeValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            DateValue leftDateValue = leftValue.getDateValue();
            TimeValue leftTimeValue = leftValue.getTimeValue();
            DateValue rightDateValue = rightValue.getDateValue();
            TimeValue rightTimeValue = rightValue.getTimeValue();
            
            // For example, one day apart with times 18:00 and 06:00 gives 1 + 43200e9/86400e9 =
            // 1.5, while 06:00 on the next day minus 18:00 gives 1 - 0.5 = 0.5.
            return toValueNode(node, NumberValue.fromDouble
                  (   leftDateValue.getCRDate() - rightDateValue.getCRDate()
                   + ((leftTimeValue.getTimeInNs() - rightTimeValue.getTimeInNs())
                       / 86400000000000.0)));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * A constant zero on either side returns a zero of the result kind and drops the other operand,
    * even when that operand is not constant. The left side is checked first, so 0 * null gives 0
    * while null * 0 gives null.
    */
   @Override
   ExpressionNode buildMultiply (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean isCurrency)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      ValueNode leftVN = null;
      if (leftOut.nodeType == ExpressionNodeType.Value)
      {
         leftVN = (ValueNode)leftOut;
         leftOut = null;
      }
      ValueNode rightVN = null;
      if (rightOut.nodeType == ExpressionNodeType.Value)
      {
         rightVN = (ValueNode)rightOut;
         rightOut = null;
      }
      
      try
      {
         NumericValue leftValue = null, rightValue = null;
         if (leftVN != null)
         {
            leftValue = (NumericValue)getValue(leftVN);
            
            if (leftValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            // The zero constant is CurrencyValue.zero or NumberValue.zero, depending on
            // isCurrency.
            if (leftValue.getScaledDouble() == 0.0)
               return toValueNode(node, isCurrency ?
                                             (NumericValue)CurrencyValue.zero : NumberValue.zero);
            // Multiplying by one returns the other operand. The test is by reference, so only the
            // shared NumberValue.one instance counts; another NumberValue equal to 1 goes through
            // the multiplication below.
            if (leftValue == NumberValue.one)
            {
               if (rightVN != null)
               {
                  rightOut = rightVN;
                  rightVN = null;
               }
               return rightOut;
            }
            // In folding mode, multiplying by the shared CurrencyValue.one turns the other operand
            // into a currency conversion, simplified through checkNode. In value mode the
            // arithmetic below handles it instead.
            if (!valueMode && leftValue == CurrencyValue.one)
            {
               if (rightVN != null)
               {
                  rightOut = rightVN;
                  rightVN = null;
               }
               return checkNode(toCurrency(rightOut));
            }
         }
         if (rightVN != null)
         {
            rightValue = (NumericValue)getValue(rightVN);
            
            if (rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            if (rightValue.getScaledDouble() == 0.0)
               return toValueNode(node, isCurrency ?
                                             (NumericValue)CurrencyValue.zero : NumberValue.zero);
            if (rightValue == NumberValue.one)
            {
               if (leftVN != null)
               {
                  leftOut = leftVN;
                  leftVN = null;
               }
               return leftOut;
            }
            if (!valueMode && rightValue == CurrencyValue.one)
            {
               if (leftVN != null)
               {
                  leftOut = leftVN;
                  leftVN = null;
               }
               return checkNode(toCurrency(leftOut));
            }
            
            if (leftValue != null)
            {
               // The product of two scaled values carries the scale twice, so dividing by 100
               // restores it. For example, 2 * 3 is 200 * 300 / 100 = 600, which is 6.
               double scaledValue = leftValue.getScaledDouble()
                                       * rightValue.getScaledDouble() / 100.0;
               return toValueNode(node, isCurrency ?
                           (NumericValue)CurrencyValue.fromScaledDouble(scaledValue)
                         : (NumericValue)NumberValue.fromScaledDouble(scaledValue));
            }
         }
         if (leftVN != null)
         {
            leftOut = leftVN;
            leftVN = null;
         }
         if (rightVN != null)
         {
            rightOut = rightVN;
            rightVN = null;
         }
      }
      finally
      {
         ValueNode.release(leftVN);
         ValueNode.release(rightVN);
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds division, the PerCent operator and the IntegerDivide operator. A null constant on
    * either side gives null.
    */
   @Override
   ExpressionNode buildDivide (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean isCurrency)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      ValueNode leftVN = null;
      if (leftOut.nodeType == ExpressionNodeType.Value)
      {
         leftVN = (ValueNode)leftOut;
         leftOut = null;
      }
      ValueNode rightVN = null;
      if (rightOut.nodeType == ExpressionNodeType.Value)
      {
         rightVN = (ValueNode)rightOut;
         rightOut = null;
      }
      
      try
      {
         NumericValue leftValue = null, rightValue = null;
         if (leftVN != null)
         {
            leftValue = (NumericValue)getValue(leftVN);
            
            if (leftValue == null)
               return toValueNode(node, (FormulaValue)null);
         }
         if (rightVN != null)
         {
            rightValue = (NumericValue)getValue(rightVN);
            
            if (rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            // Dividing by one returns the left operand, but not for PerCent, because that still
            // has to scale the result by 100, and not for IntegerDivide, which still truncates.
            if (rightValue == NumberValue.one && node.nodeType != ExpressionNodeType.PerCent && node.nodeType != ExpressionNodeType.IntegerDivide)
            {
               if (leftVN != null)
               {
                  leftOut = leftVN;
                  leftVN = null;
               }
               return leftOut;
            }
            
            if (leftValue != null)
            {
               if (rightValue.getScaledDouble() != 0.0)
               {
                  double dividend = leftValue.getScaledDouble();
                  // Scaling the dividend by 100 keeps the quotient at the value scale, so 6 / 3 is
                  // 600*100 / 300 = 200, which is 2. PerCent scales once more and is never
                  // currency, so 1 percent of 4 is 100*100*100 / 400 = 2500, which is 25.
                  if (node.nodeType != ExpressionNodeType.IntegerDivide)
                     dividend *= 100;
                  if (node.nodeType == ExpressionNodeType.PerCent)
                  {
                     dividend *= 100;
                     isCurrency = false;
                  }
                  
                  double quotient = dividend / rightValue.getScaledDouble();
                  
                  // IntegerDivide skipped the first scaling, so the quotient is in whole units. It
                  // is truncated toward zero by the int cast and rescaled: 7 \ 2 is 700/200 = 3.5,
                  // which becomes 3 and then 300. -7 \ 2 gives -3.
                  if (node.nodeType == ExpressionNodeType.IntegerDivide)
                     quotient = (int)quotient * 100.0;
                  
                  return toValueNode(node, isCurrency ?
                              (NumericValue)CurrencyValue.fromScaledDouble(quotient)
                            : (NumericValue)NumberValue.fromScaledDouble(quotient));
               }
               // Both sides are constant and the divisor is zero, which raises a DivisionByZero
               // programming error. A zero divisor with a non-constant dividend falls through and
               // keeps the node.
               throwProgrammingError("JRC00000448", "",
                                          "DivisionByZero", node);
            }
         }
         if (leftVN != null)
         {
            leftOut = leftVN;
            leftVN = null;
         }
         if (rightVN != null)
         {
            rightOut = rightVN;
            rightVN = null;
         }
      }
      finally
      {
         ValueNode.release(leftVN);
         ValueNode.release(rightVN);
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds the remainder of two constants; a null on either side gives null. A zero divisor raises
    * DivisionByZero.
    */
   @Override
   ExpressionNode buildIntegerDivide (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean isCurrency)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            NumericValue leftValue =(NumericValue)getValue(leftVN);
            NumericValue rightValue =(NumericValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            if (rightValue.getScaledDouble() != 0.0)
            {
               // Both scaled values are rounded to whole units (scale 0) before %. The Java remainder
               // then takes the sign of the dividend: -7 mod 3 gives -700 % 300 = -100, which is
               // -1.
               double remainder = NumberUtil.roundToScale(
                                     leftValue.getScaledDouble(), 0)
                                  % NumberUtil.roundToScale(
                                     rightValue.getScaledDouble(), 0);
               
               return toValueNode(node, isCurrency ?
                  (NumericValue)CurrencyValue.fromScaledDouble(remainder)
                 : (NumericValue)NumberValue.fromScaledDouble(remainder));
            }
            throwProgrammingError("JRC00000449", "",
                                       "DivisionByZero", node);
            // Reached only if throwProgrammingError returns without throwing. The operands go back
            // into the Out variables, and the node is kept.
            leftOut = leftVN;
            leftVN = null;
            rightOut = rightVN;
            rightVN = null;
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
   
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds Math.pow on the plain double values, not the scaled ones, and always produces a
    * NumberValue, so 2 ^ 10 is 1024. A null on either side gives null.
    */
   @Override
   ExpressionNode buildPower (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            NumericValue leftValue =(NumericValue)getValue(leftVN);
            NumericValue rightValue =(NumericValue)getValue(rightVN);
            
            if (leftValue == null || rightValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, NumberValue.fromDouble(
                                       Math.pow(leftValue.getDouble(),
                                                rightValue.getDouble())));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds an equality test through FormulaValueUtil.equalsValues with the formula's string
    * comparator, so case rules follow the formula settings. Null values are passed on to
    * equalsValues unchanged.
    */
   @Override
   ExpressionNode buildAddSame (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            boolean result = FormulaValueUtil.equalsValues
                  (getValue(leftVN), getValue(rightVN),
                   environment.getFormulaInfo().getStringComparator());
            
            // The same fold serves NotEqual by inverting the result.
            if (node.nodeType == ExpressionNodeType.NotEqual)
               result = !result;
            
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds an ordering comparison of two constants through FormulaValueUtil with the formula's
    * string comparator.
    */
   @Override
   ExpressionNode buildAddOp (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            FormulaValue leftValue = getValue(leftVN);
            FormulaValue rightValue = getValue(rightVN);
            Comparator stringComparator = environment.getFormulaInfo().getStringComparator();
            boolean result = false;
            
            // The node type code selects the comparison. An unexpected code trips the assert and
            // folds to false.
            switch (node.nodeType.value())
            {
               case 57:
                  result = FormulaValueUtil.isLessThan(leftValue, rightValue, stringComparator);
                  break;
               case 58:
                  result = FormulaValueUtil.isGreaterThan(leftValue, rightValue, stringComparator);
                  break;
               case 59:
                  result = FormulaValueUtil.isGreaterOrEqual(leftValue, rightValue, stringComparator);
                  break;
               case 60:
                  result = FormulaValueUtil.isLessOrEqual(leftValue, rightValue, stringComparator);
                  break;
               default:
                  CrystalAssert.ASSERT(false);
                  break;
            }
            
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds membership of a constant value in a constant range through isInRange, inverted for
    * NotEqual. order only decides the operand order of a rebuilt node.
    */
   @Override
   ExpressionNode buildAddRange (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean order)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            boolean result = FormulaValueUtil.isInRange
                  (getValue(leftVN), (RangeValue)getValue(rightVN),
                   environment.getFormulaInfo().getStringComparator());
            
            if (node.nodeType == ExpressionNodeType.NotEqual)
               result = !result;
            
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return order ?
              withOperands(node, leftOut, rightOut)
            : withOperands(node, rightOut, leftOut);
   }


   /**
    * Folds membership of a constant value in a constant array through isInArray, inverted for
    * NotEqual. order only decides the operand order of a rebuilt node.
    */
   @Override
   ExpressionNode buildAddMixed (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean order)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            boolean result = FormulaValueUtil.isInArray
                  (getValue(leftVN), (ArrayValue)getValue(rightVN),
                   environment.getFormulaInfo().getStringComparator());
            
            if (node.nodeType == ExpressionNodeType.NotEqual)
               result = !result;
            
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return order ?
              withOperands(node, leftOut, rightOut)
            : withOperands(node, rightOut, leftOut);
   }
   
   
   /**
    * Folds with the same isInArray test and NotEqual inversion as buildAddMixed.
    */
   @Override
   ExpressionNode buildAddDateTime (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean order)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            boolean result = FormulaValueUtil.isInArray
                  (getValue(leftVN), (ArrayValue)getValue(rightVN),
                   environment.getFormulaInfo().getStringComparator());
            
            if (node.nodeType == ExpressionNodeType.NotEqual)
               result = !result;
            
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return order ?
              withOperands(node, leftOut, rightOut)
            : withOperands(node, rightOut, leftOut);
   }
   
   
   /**
    * Folds a substring test that is true when the right string contains the left one.
    */
   @Override
   ExpressionNode buildAddString (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            StringValue substringValue =(StringValue)getValue(leftVN);
            StringValue stringValue =(StringValue)getValue(rightVN);
            
            // Unlike the other folds, a null constant on either side gives false, not null.
            if (substringValue == null || stringValue == null)
               return toValueNode(node, BooleanValue.FALSE);
            
            String substring = substringValue.getString();
            String string = stringValue.getString();
            // With case-insensitive comparison both strings are lowercased in the context locale
            // first, so 'AB' is found in 'xaby'.
            if (environment.getFormulaContext().getStringComparisonMethod()
                          == StringComparisonMethod.caseInsensitive)
            {
               Locale locale = environment.getFormulaContext().getLocale();
               substring = substring.toLowerCase(locale);
               string = string.toLowerCase(locale);
            }
            return toValueNode(node, BooleanValue.fromBoolean( string.indexOf(substring) >= 0 ));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Compares a constant value with a constant range through FormulaValueUtil.compareToRange. The
    * op is chosen from the node type code and from order.
    */
   @Override
   ExpressionNode buildAddTime (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right, 
                               boolean order)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            FormulaValue leftValue = getValue(leftVN);
            RangeValue rightValue = (RangeValue)getValue(rightVN);
            
            CrystalAssert.ASSERT( node.nodeType == ExpressionNodeType.LessThan
                           || node.nodeType == ExpressionNodeType.GreaterThan
                           || node.nodeType == ExpressionNodeType.NotLessThan
                           || node.nodeType == ExpressionNodeType.NotGreaterThan);
            
            FormulaValueUtil.ComparisonOp op = null;
            
            // With order true the codes map to one set of ops. With order false each code maps to
            // the op for the opposite end of the range, so 57 gives ENDS_AT_OR_BEFORE instead of
            // STARTS_AT_OR_AFTER, and 59 gives ENDS_BEFORE instead of STARTS_AFTER.
            if (order)
            {
               switch (node.nodeType.value())
               {
                  case 57:
                     op = FormulaValueUtil.ComparisonOp.STARTS_AT_OR_AFTER;
                     break;
                  case 58:
                     op = FormulaValueUtil.ComparisonOp.ENDS_AT_OR_BEFORE;
                     break;
                  case 59:
                     op = FormulaValueUtil.ComparisonOp.STARTS_AFTER;
                     break;
                  case 60:
                     op = FormulaValueUtil.ComparisonOp.ENDS_BEFORE;
                     break;
               }
            }
            else
            {
               switch (node.nodeType.value())
               {
                  case 57:
                     op = FormulaValueUtil.ComparisonOp.ENDS_AT_OR_BEFORE;
                     break;
                  case 58:
                     op = FormulaValueUtil.ComparisonOp.STARTS_AT_OR_AFTER;
                     break;
                  case 59:
                     op = FormulaValueUtil.ComparisonOp.ENDS_BEFORE;
                     break;
                  case 60:
                     op = FormulaValueUtil.ComparisonOp.STARTS_AFTER;
                     break;
               }
            }
            
            boolean result = FormulaValueUtil.compareToRange
                                 (op, leftValue, rightValue,
                                  environment.getFormulaInfo().getStringComparator());
            
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return order ?
              withOperands(node, leftOut, rightOut)
            : withOperands(node, rightOut, leftOut);
   }
   
   
   /**
    * Two constants become a range, with the left value as its start and the right value as its
    * end. A null on either side gives null.
    */
   @Override
   ExpressionNode buildEquals (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            FormulaValue startValue = getValue(leftVN);
            FormulaValue endValue = getValue(rightVN);
            
            if (startValue == null || endValue == null)
               return toValueNode(node, (FormulaValue)null);

            boolean includeStart = true, includeEnd = true;
            
            // The node type code chooses which ends are excluded: 47 keeps both, 48 excludes the
            // start, 49 excludes the end and 50 excludes both. Any other code trips the assert and
            // returns the node.
            switch (node.nodeType.value())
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
                  includeEnd = includeStart = false;
                  break;
               default:
                  CrystalAssert.ASSERT(false);
                  return node;
            }

            RangeValue resultValue = RangeValue.fromStartAndEndValues
                           (startValue, endValue, includeStart, includeEnd);
            
            // Ranges of non-time values go through FormulaValueUtil.normalize with the formula's
            // string comparator; time ranges are kept as built.
            if (!(startValue instanceof TimeValue))
            {
               resultValue = FormulaValueUtil.normalize
                  (resultValue, environment.getFormulaInfo()
                                       .getStringComparator());
            }

            return toValueNode(node, (FormulaValue)resultValue);
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }


   /**
    * An array literal. If every child simplified to a constant, their values are gathered into one
    * ArrayValue whose element type is the literal's non-array type, and every child node is
    * released. Otherwise the node is kept when its children are unchanged, or rebuilt around them.
    * A null child met in the scan makes the whole result null.
    */
   @Override
   ExpressionNode buildParent (ParentNode node, ExpressionNode[] nodes)
                                                           throws FormulaException
   {
      int itemCount = nodes.length;
      
      boolean arrayOfValues = true;
      // The scan stops at the first non-constant child, so later children are not looked at here.
      for (int itemNo = 0; itemNo < itemCount; itemNo++)
      {
         ExpressionNode item = nodes[itemNo];
         if (item == null)
            return null;
         if (item.nodeType != ExpressionNodeType.Value)
         {
            arrayOfValues = false;
            break;
         }
      }
      
      // The values are copied into a pooled array. It goes back to ArrayPool in the finally after
      // fromArray, together with the release of every child node.
      if (arrayOfValues)
      {
         FormulaValue[] array = ArrayPool.allocateFormulaValues(itemCount, environment);
         try
         {
            for (int itemNo = 0; itemNo < itemCount; itemNo++)
               array[itemNo] = getValue((ValueNode)nodes[itemNo]);
            
            return toValueNode(node, ArrayValue.fromArray(array, node.valueType
                                                                    .getNonArrayFormulaValueType()));
         }
         finally
         {
            for (int itemNo = 0; itemNo < itemCount; itemNo++)
               ValueNode.release((ValueNode)nodes[itemNo]);
            ArrayPool.releaseFormulaValues(array, environment);
         }
      }
      
      if (hasSameChildrenArray(node, nodes))
         return node;
      
      return new ParentNode(node, nodes);
   }
   
   
   /**
    * In value mode this resizes an array variable to the evaluated dimension. The new array is
    * filled with the element type's zero value; with Preserve, the old elements are copied up to
    * the smaller of the two lengths. For example, [1,2,3] resized to 5 with Preserve becomes
    * [1,2,3,0,0], resized to 2 becomes [1,2], and resized to 2 without Preserve becomes [0,0].
    */
   @Override
   ExpressionNode buildRedim (RedimNode node, ExpressionNode variable, ExpressionNode dimension)
                                                           throws FormulaException
   {
      if (valueMode)
      {
         ValueNode dimensionVN = (ValueNode)dimension;
         dimension = null;
         try
         {
            FormulaVariable field = ((VariableNode)variable).getVariable();
            NumberValue dimValue = (NumberValue)getValue(dimensionVN);

            if (dimValue == null)
               return toValueNode(node, (FormulaValue)null);

            int dimensionSize = 0;
           
            try
            {
               // A size below 1 raises ArgumentNotPositive, and an IndexOutOfBoundsException from
               // numberToInteger is reported as NumberTooBig. A null dimension yields null without
               // touching the variable.
               dimensionSize = NumberUtil.numberToInteger(dimValue);
               if (dimensionSize < 1)
                  throwProgrammingError("JRC00000450", "",
                                             "ArgumentNotPositive", dimensionVN);
            }
            catch (IndexOutOfBoundsException ex)
            {
               throwProgrammingError("JRC00000451", "",
                        "NumberTooBig", dimensionVN);
            }

            FormulaValueType elementType =
                     field.getFormulaValueType().getNonArrayFormulaValueType();
            
            FormulaValue[] array = ArrayPool.allocateFormulaValues(dimensionSize, environment);
            try
            {
               // One zero instance fills every slot.
               FormulaValue zeroValue = FormulaValue.makeZeroValue(elementType);
               for (int itemNo = 0; itemNo < dimensionSize; itemNo++)
                  array[itemNo] = zeroValue;
               
               // A variable with no array yet is treated like a plain resize.
               if (node.isPreserved())
               {
                  ArrayValue oldValue = (ArrayValue)environment.getFormulaState()
                                                          .getVariableValue(field);
                  if (oldValue != null)
                  {
                     int oldSize = oldValue.getLength();
                     if (oldSize > dimensionSize)
                        oldSize = dimensionSize;
                     for (int itemNo = 0; itemNo < oldSize; itemNo++)
                        array[itemNo] = oldValue.get(itemNo);
                  }
               }
               ArrayValue arrayValue = ArrayValue.fromArray(array, elementType);
               
               // The new array is stored before the node is built, so later reads in the same run
               // see it.
               environment.getFormulaState().setVariableValue(field, arrayValue);
               if (variableLogger.isDebugEnabled()
                   && field.getScope() != FormulaVariable.Scope.LOCAL)
                  variableLogger.debug("Redimensioned "
                        + field.getScope() + " variable '"
                        + field.getName() + "' to: " + arrayValue);
               
               return toValueNode(node, arrayValue);
            }
            finally
            {
               ArrayPool.releaseFormulaValues(array, environment);
               array = null;
            }
         }
         finally
         {
            ValueNode.release(dimensionVN);
         }
      }
      
      // Folding mode: the node is kept unless the variable or dimension child changed, in which
      // case a copy gets the new children.
      if (variable == node.getVariable() && dimension == node.getDimension())
         return node;
      RedimNode nodeOut = (RedimNode)node.copyWithChildren();
      nodeOut.setVariable(variable);
      nodeOut.setDimension(dimension);
      return nodeOut;
   }


   /**
    * Folds indexing a constant string with a constant number to the one-character string at that
    * 1-based position. A null on either side gives null.
    */
   @Override
   ExpressionNode buildSubscript (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            StringValue stringValue =(StringValue)getValue(leftVN);
            NumberValue startValue =(NumberValue)getValue(rightVN);
            
            if (stringValue == null || startValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            int count = stringValue.getString().length();
            // maxPosition is Integer.MAX_VALUE, so a subscript past the end is not an error. For
            // 'abc', 2 gives 'b', -1 gives 'c', and 5 gives index 3, clamped to the length, which
            // yields ''. Only 0, or a negative subscript reaching before the start such as -4, is
            // out of range.
            int start = toSubscript(startValue, count, Integer.MAX_VALUE);
            
            if (start >= 0)
            {
               String substring = "";
               if (start < count)
                  substring = stringValue.getString().substring
                                                (start, start+1);
               return toValueNode(node, StringValue.fromString(substring));
            }
            // A -1 from toSubscript raises SubscriptOutOfRange against the subscript node.
            throwProgrammingError("JRC00000452", "",
                                       "SubscriptOutOfRange", rightVN);
            // Reached only if throwProgrammingError returns without throwing. The operands move
            // back into the Out variables so the node is kept.
            leftOut = leftVN;
            leftVN = null;
            rightOut = rightVN;
            rightVN = null;
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds slicing a constant string with a constant number range. A null on either side gives
    * null.
    */
   @Override
   ExpressionNode buildSubscriptRange (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            StringValue stringValue =(StringValue)getValue(leftVN);
            RangeValue rangeValue =(RangeValue)getValue(rightVN);
            
            if (stringValue == null || rangeValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            int count = stringValue.getString().length();
            // The returned pair is a 0-based start and an exclusive end, so for 'abcdef' the
            // inclusive range 2 to 4 gives [1, 4] and substring(1, 4) is 'bcd'.
            int[] range = toSubscriptRange(rangeValue, count, Integer.MAX_VALUE);

            if (range != null)
            {
               String substring = "";
               // A start at or past the length gives '', which covers open-ended ranges that begin
               // after the last character.
               if (range[0] < count)
                  substring = stringValue.getString().substring
                                                (range[0], range[1]);
               return toValueNode(node, StringValue.fromString(substring));
            }
            throwProgrammingError("JRC00000453", "",
                                       "SubscriptOutOfRange", rightVN);
            leftOut = leftVN;
            leftVN = null;
            rightOut = rightVN;
            rightVN = null;
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds picking one element of a constant array. A null on either side gives null.
    */
   @Override
   ExpressionNode buildRangeElement (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            ArrayValue arrayValue =(ArrayValue)getValue(leftVN);
            NumberValue startValue =(NumberValue)getValue(rightVN);
            
            if (arrayValue == null || startValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            int count = arrayValue.getLength();
            // maxPosition equals the length, so every subscript must address an element. For
            // [10,20,30], 3 or -1 gives 30, while 4 or 0 raises SubscriptOutOfRange.
            int start = toSubscript(startValue, count, count);
            
            if (start >= 0)
               return toValueNode(node, arrayValue.get(start));
            
            throwProgrammingError("JRC00000454", "",
                                       "SubscriptOutOfRange", rightVN);
            leftOut = leftVN;
            leftVN = null;
            rightOut = rightVN;
            rightVN = null;
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds slicing a constant array with a constant range. A null on either side gives null.
    */
   @Override
   ExpressionNode buildSubscriptArray (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            ArrayValue arrayValue =(ArrayValue)getValue(leftVN);
            RangeValue rangeValue =(RangeValue)getValue(rightVN);
            
            if (arrayValue == null || rangeValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            int count = arrayValue.getLength();
            // maxPosition equals the length, so both range ends must lie inside the array.
            int[] range = toSubscriptRange(rangeValue, count, count);

            if (range != null)
            {
               // For [10,20,30,40] and the range 2 to 3, the pair is [1, 3], so 2 elements are
               // copied: [20,30]. The slice buffer is pooled and released after fromArray.
               int sliceCount = range[1] - range[0];
               FormulaValue[] slice = ArrayPool.allocateFormulaValues(sliceCount, environment);
               try
               {
                  for (int itemNo = 0; itemNo < sliceCount; itemNo++)
                  {
                     slice[itemNo] = arrayValue.get(range[0] + itemNo);
                  }
                  return toValueNode(node, (FormulaValue)ArrayValue.fromArray(
                                                   slice, arrayValue.getElementFormulaValueType()));
               }
               finally
               {
                  ArrayPool.releaseFormulaValues(slice, environment);
               }
            }
            throwProgrammingError("JRC00000455", "",
                                       "SubscriptOutOfRange", rightVN);
            leftOut = leftVN;
            leftVN = null;
            rightOut = rightVN;
            rightVN = null;
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Never folds, even with constant operands. The node is only rebuilt around the simplified
    * operands.
    */
   @Override
   ExpressionNode buildArrayElement (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      return withOperands(node, left, right);
   }


   // turns a 1-based subscript (negative counts from the end) into a 0-based index, or -1
   private int toSubscript(NumberValue number, int boundsSize, int maxPosition)
   {
      // The number is rounded to an integer first, by NumberUtil.roundNumberToInteger.
      int subscript = NumberUtil.roundNumberToInteger(number);
      
      // Negative subscripts count from the end. With 5 elements, -1 becomes 5 and -5 becomes 1,
      // while -6 becomes 0 and fails below.
      if (subscript < 0)
         subscript += (boundsSize+1);
      
      // Both checks run on the 1-based value. Callers pass maxPosition = boundsSize to forbid
      // positions past the end, or Integer.MAX_VALUE to allow them.
      if (subscript <= 0 || subscript > maxPosition)
      {
         return -1;
      }
      
      // A past-the-end position that maxPosition allows is clamped to boundsSize, one past the
      // last index. buildSubscript reads that as an empty string.
      subscript--;
      if (subscript > boundsSize)
         subscript = boundsSize;
      return subscript;
   }
   
   
   // turns a 1-based subscript range into 0-based start and end indexes, or null
   private int[] toSubscriptRange(RangeValue range, int boundsSize, int maxPosition)
   {
      boolean hasStart = range.getStartValue() != null;
      boolean hasEnd = range.getEndValue() != null;
      boolean includeStart = range.getIncludeStart();
      boolean includeEnd = range.getIncludeEnd();
      
      // An open end defaults to the first or last position. Each given end is rounded, and
      // negative values count from the end, as in toSubscript.
      int lowerBound = 1, upperBound = boundsSize;
      if (hasStart)
      {
         lowerBound = NumberUtil.roundNumberToInteger((NumberValue)range.getStartValue());
         if (lowerBound < 0)
            lowerBound += (boundsSize+1);
      }
      if (hasEnd)
      {
         upperBound = NumberUtil.roundNumberToInteger((NumberValue)range.getEndValue());
         if (upperBound < 0)
            upperBound += (boundsSize+1);
      }
      // Bounds are checked before reordering, so both ends must lie in 1..maxPosition. With
      // boundsSize 0 and no end, upperBound is 0 and the result is null.
      if (lowerBound <= 0 || lowerBound > maxPosition
          || upperBound <= 0 || upperBound > maxPosition)
      {
         return null;
      }
      
      // Reversed ends that are both given are swapped together with their include flags, so 4 to 2
      // acts as 2 to 4. With only one end given, upperBound is raised to lowerBound: for a
      // 5-character string, '7 to' becomes 7..7 and ends below as [5, 5], an empty slice.
      if (lowerBound > upperBound)
      {
         if (hasStart && hasEnd)
         {
            int temp = lowerBound;
            lowerBound = upperBound;
            upperBound = temp;
            
            boolean tempInclude = includeStart;
            includeStart = includeEnd;
            includeEnd = tempInclude;
         }
         else
         {
            upperBound = lowerBound;
         }
      }
      // Excluded ends shrink the range inward, so 2 to 4 with both ends excluded becomes 3..3.
      if (hasStart && !includeStart)
         lowerBound++;
      if (hasEnd && !includeEnd)
         upperBound--;
      
      // lowerBound becomes a 0-based inclusive index while upperBound stays 1-based and so acts as
      // an exclusive end. For example, 2 to 4 becomes [1, 4], which is three elements.
      lowerBound--;
      if (upperBound > boundsSize)
         upperBound = boundsSize;
      // An empty range stays empty instead of inverted. For example, 3 to 3 with both ends
      // excluded gives 4..2, then lowerBound 3 > 2, so it collapses to [2, 2].
      if (lowerBound > upperBound)
         lowerBound = upperBound;
      
      return new int[] { lowerBound, upperBound };
   }
   

   /**
    * Value mode stores the right side's value in the variable and returns a node holding that
    * value, tagged with the variable. Folding mode rebuilds the node.
    */
   @Override
   ExpressionNode buildAssign (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (valueMode)
      {
         ValueNode rightVN = (ValueNode)rightOut;
         rightOut = null;
         try
         {
            FormulaVariable field = ((VariableNode)leftOut).getVariable();
            // getValueOrNull instead of getValue: assigning from an unassigned variable stores
            // null rather than a zero value, while a null field still goes through the null
            // treatment.
            FormulaValue value = getValueOrNull(rightVN);

            environment.getFormulaState().setVariableValue(field, value);
            if (variableLogger.isDebugEnabled()
                    && field.getScope() != FormulaVariable.Scope.LOCAL)
               variableLogger.debug("Set "
                     + field.getScope() + " variable '"
                     + field.getName() + "' to: " + value);

            ValueNode result = toValueNode(node, value);
            result.setVariable(field);
            return result;
         }
         finally
         {
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }


   /**
    * In value mode this assigns one element of an array variable. left is the subscript
    * expression, variable[subscript], whose right operand was already evaluated to a constant, and
    * the value comes from the right side.
    */
   @Override
   ExpressionNode buildArrayAssign (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;

      if (valueMode)
      {
         BinaryOperatorNode bon = (BinaryOperatorNode)leftOut;

         ValueNode subscriptVN = (ValueNode)bon.getRightOperand();
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            FormulaVariable field = ((VariableNode)bon.getLeftOperand()).getVariable();
            NumberValue subscriptValue = (NumberValue)getValue(subscriptVN);
            // A null subscript makes the statement yield null without assigning anything.
            if (subscriptValue == null)
               return toValueNode(node, (FormulaValue)null);

            FormulaValue value = getValue(rightVN);

            ArrayValue arrayValue = (ArrayValue)environment.getFormulaState()
                                                          .getVariableValue(field);

            // A variable without an array yet starts from the zero value of its array type.
            if (arrayValue == null)
            {
                  // this will force assignment of 0 value
               arrayValue = (ArrayValue)FormulaValue.makeZeroValue(field.getFormulaValueType());
            }

            int count = arrayValue.getLength();
            // maxPosition equals the length, so x[4] on a 3-element array, or x[0], raises
            // SubscriptOutOfRange; x[-1] writes the last element.
            int subscript = toSubscript(subscriptValue, count, count);

            if (subscript >= 0)
            {
               FormulaValue[] array = arrayValue.getArray();

               // The element is replaced in the array returned by getArray, which is then wrapped
               // and stored back into the variable.
               array[subscript] = value;
               arrayValue = ArrayValue.fromArray(array, field.getFormulaValueType()
                           .getNonArrayFormulaValueType());
               environment.getFormulaState().setVariableValue(field, (FormulaValue)arrayValue);
               if (variableLogger.isDebugEnabled()
                       && field.getScope() != FormulaVariable.Scope.LOCAL)
                  variableLogger.debug("Set "
                        + field.getScope() + " variable '"
                        + field.getName() + " [" + subscript + "]"
                        + "' to: " + value);

               ValueNode result = toValueNode(node, value);
               result.setVariable(field);
               return result;
            }
            throwProgrammingError("JRC00000456", "",
                                       "SubscriptOutOfRange", subscriptVN);
            leftOut = bon;
            subscriptVN = null;
            rightOut = rightVN;
            rightVN = null;
         }
         finally
         {
            ValueNode.release(subscriptVN);
            ValueNode.release(rightVN);
         }
      }

      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds a chain whose result is false as soon as one operand is false.
    */
   @Override
   ExpressionNode checkMulti (MultiOperatorNode node)
                                                           throws FormulaException
   {
      int operandCount = node.size();
      
      // Value mode evaluates operands one at a time, in order, and stops at the first false, so
      // later operands and their side effects never run. For operands true, false, x, x is not
      // evaluated and the result is false. A null operand stops the scan with a null result.
      if (valueMode)
      {
         ValueNode operandVN = null;
         try
         {
            boolean result = true;
            for (int itemNo = 0; itemNo < operandCount; itemNo++)
            {
               ExpressionNode item = checkNode(node.getOperand(itemNo));
               
               if (item == null)
                  return null;
               
               operandVN = (ValueNode)item;
               item = null;
               BooleanValue value = (BooleanValue)getValue(operandVN);
               ValueNode.release(operandVN);
               operandVN = null;
               
               if (value == null)
               {
                  return toValueNode(node, (FormulaValue)null);
               }
               if (value.getBoolean() == false)
               {
                  result = false;
                  break;
               }
            }
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(operandVN);
            operandVN = null;
         }
      }
      
      // Folding mode drops constant true operands before the last. A constant false or null
      // operand ends the scan.
      List<ExpressionNode> list = new ArrayList<ExpressionNode>();
      for (int itemNo = 0; itemNo < operandCount; itemNo++)
      {
         ExpressionNode item = checkNode(node.getOperand(itemNo));
         
         if (item == null)
            return null;
         
         boolean isValue = false;
         BooleanValue value = null;
         if (isValue = (item.nodeType == ExpressionNodeType.Value))
            value = (BooleanValue)getValue((ValueNode)item);
         // A constant true operand before the last cannot change the result, so it is skipped
         // without being added.
         if (value != null && value.getBoolean()
              && itemNo < operandCount-1)
         {
            continue;
         }
         
         list.add(item);
         if (isValue)
         {
            if (value == null || value.getBoolean() == true)
               break;
            
            // A constant false replaces the whole chain when no operand kept before it is dynamic.
            // For example, (true, y, false) with y not dynamic folds to false, while with a
            // dynamic y it becomes (y, false), so y still runs.
            boolean hasSideEffects = false;
            for (int rank = list.size()-1, rankNo = 0;  rankNo < rank;  rankNo++)
            {
               if (list.get(rankNo).isDynamic())
               {
                  hasSideEffects = true;
                  break;
               }
            }
            if (!hasSideEffects)
               return item;
            break;
         }
      }
      // The kept operands form a new chain through makeMultiList.
      return makeMultiList(node, list);
   }
   
   
   /**
    * This mirrors checkMulti, with the roles of true and false swapped: a constant true
    * short-circuits, and constant false operands before the last are dropped.
    */
   @Override
   ExpressionNode checkMultiBlock (MultiOperatorNode node)
                                                           throws FormulaException
   {
      int operandCount = node.size();
      
      // Value mode stops at the first true operand; a null operand stops the scan with a null
      // result.
      if (valueMode)
      {
         ValueNode operandVN = null;
         try
         {
            boolean result = false;
            for (int itemNo = 0; itemNo < operandCount; itemNo++)
            {
               ExpressionNode item = checkNode(node.getOperand(itemNo));
               
               if (item == null)
                  return null;

               operandVN = (ValueNode)item;
               item = null;
               BooleanValue value = (BooleanValue)getValue(operandVN);
               ValueNode.release(operandVN);
               operandVN = null;

               if (value == null)
               {
                  return toValueNode(node, (FormulaValue)null);
               }
               if (value.getBoolean() == true)
               {
                  result = true;
                  break;
               }
            }
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(operandVN);
            operandVN = null;
         }
      }
      
      List<ExpressionNode> list = new ArrayList<ExpressionNode>();         
      for (int itemNo = 0; itemNo < operandCount; itemNo++ )
      {
         ExpressionNode item = checkNode(node.getOperand(itemNo));
         
         if (item == null)
            return null;
         
         boolean isValue = false;
         BooleanValue value = null;
         if (isValue = (item.nodeType == ExpressionNodeType.Value))
            value = (BooleanValue)getValue((ValueNode)item);
         // Constant false operands before the last are skipped. Non-constant operands, constant
         // nulls and trues, and the last operand are kept. For example, (false, y, true) with y
         // not dynamic folds to true, and a constant null is kept and ends the scan.
         if (value == null || value.getBoolean()
              || itemNo >= operandCount-1)
         {
            list.add(item);
            if (isValue)
            {
               if (value != null && value.getBoolean())
               {
                  boolean hasSideEffects = false;
                  for (int rank = list.size()-1, rankNo = 0;  rankNo < rank;  rankNo++)
                  {
                     if (list.get(rankNo).isDynamic())
                     {
                        hasSideEffects = true;
                        break;
                     }
                  }
                  if (!hasSideEffects)
                     return item;
               }
               break;
            }
         }
      }
      return makeMultiList(node, list);
   }
   
   
   /**
    * Folds two constant booleans. A null on either side gives null, and a non-constant side keeps
    * the node.
    */
   @Override
   ExpressionNode buildAnd (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            BooleanValue booleanValue =(BooleanValue)getValue(leftVN);
            BooleanValue booleanValue2 =(BooleanValue)getValue(rightVN);
            
            if (booleanValue == null || booleanValue2 == null)
               return toValueNode(node, (FormulaValue)null);
            
            
            boolean result = true;
            if (booleanValue.getBoolean() == booleanValue2.getBoolean())
            {
               result = false;
            }
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
              
   /**
    * Folds two constant booleans. A null on either side gives null, and a non-constant side keeps
    * the node.
    */
   @Override
   ExpressionNode buildOr (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            BooleanValue booleanValue =(BooleanValue)getValue(leftVN);
            BooleanValue booleanValue2 =(BooleanValue)getValue(rightVN);
            
            if (booleanValue == null || booleanValue2 == null)
               return toValueNode(node, (FormulaValue)null);
            
            
            boolean result = false;
            if (booleanValue.getBoolean() == booleanValue2.getBoolean())
            {
               result = true;
            }
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds two constant booleans. A null on either side gives null, and a non-constant side keeps
    * the node.
    */
   @Override
   ExpressionNode buildXor (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            BooleanValue booleanValue =(BooleanValue)getValue(leftVN);
            BooleanValue booleanValue2 =(BooleanValue)getValue(rightVN);
            
            if (booleanValue == null || booleanValue2 == null)
               return toValueNode(node, (FormulaValue)null);
            
            
            boolean result = true;
            if (booleanValue.getBoolean() && !booleanValue2.getBoolean())
            {
               result = false;
            }
            return toValueNode(node, BooleanValue.fromBoolean(result));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds a prefix test that is true when the left string starts with the right one. A null on
    * either side gives null.
    */
   @Override
   ExpressionNode buildStringLike (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            StringValue stringValue =(StringValue)getValue(leftVN);
            StringValue stringValue2 =(StringValue)getValue(rightVN);
            
            if (stringValue == null || stringValue2 == null)
               return toValueNode(node, (FormulaValue)null);

            String string = stringValue.getString();
            String prefix = stringValue2.getString();
            FormulaContext context = environment.getFormulaContext();
            
            // Case-insensitive mode lowercases both in the context locale, so 'Report' starts with
            // 'rep'.
            if (context.getStringComparisonMethod()
                          == StringComparisonMethod.caseInsensitive)
            {
               Locale locale = context.getLocale();
               string = string.toLowerCase(locale);
               prefix = prefix.toLowerCase(locale);
            }
            return toValueNode(node, BooleanValue.fromBoolean( string.startsWith(prefix) ));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds a prefix test against every string of a constant array. It is true as soon as one
    * element is a prefix of the string. A null element reached before any match gives null.
    */
   @Override
   ExpressionNode buildStringLikeArray (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            StringValue stringValue =(StringValue)getValue(leftVN);
            ArrayValue arrayValue =(ArrayValue)getValue(rightVN);
            
            if (stringValue == null || arrayValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            FormulaContext context = environment.getFormulaContext();
            Locale locale = context.getLocale();
            boolean compareCase =
                (context.getStringComparisonMethod() == StringComparisonMethod.caseSensitive); 
            
            String string = compareCase ? stringValue.getString()
                                     : stringValue.getString().toLowerCase(locale);
            StringValue element = null;
            String prefix = null;
            // The string is lowercased once, before the loop, and each element as it is read. For
            // example, 'Report' with ['x', 'RE'] is true in case-insensitive mode.
            for (int elementNo = 0;  elementNo < arrayValue.getLength();  elementNo++)
            {
               element = (StringValue)arrayValue.get(elementNo);
               if (element == null)
                  return toValueNode(node, (FormulaValue)null);
               prefix = compareCase ? element.getString()
                                        : element.getString().toLowerCase(locale);
               if (string.startsWith(prefix))
               {
                  return toValueNode(node, BooleanValue.TRUE);
               }
            }
            return toValueNode(node, BooleanValue.FALSE);
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }


   /**
    * Folds a pattern match through StringUtil.MatchStringPattern. The match is case-sensitive only
    * when the context's method is caseSensitive. A null on either side gives null.
    */
   @Override
   ExpressionNode buildStringMatch (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            StringValue stringValue =(StringValue)getValue(leftVN);
            StringValue patternValue =(StringValue)getValue(rightVN);
            
            if (stringValue == null || patternValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            return toValueNode(node, BooleanValue.fromBoolean
                  (StringUtil.MatchStringPattern(stringValue.getString(),
                              patternValue.getString(),
                              environment.getFormulaContext()
                                       .getStringComparisonMethod()
                                                    == StringComparisonMethod.caseSensitive)));
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }
   
   
   /**
    * Folds a pattern match against each pattern of a constant array. It is true at the first
    * pattern that matches. A null pattern reached before any match gives null.
    */
   @Override
   ExpressionNode buildStringMatchArray (BinaryOperatorNode node, 
                               ExpressionNode left, ExpressionNode right)
                                                           throws FormulaException
   {
      ExpressionNode leftOut = left;
      ExpressionNode rightOut = right;
      
      if (leftOut.nodeType == ExpressionNodeType.Value
          && rightOut.nodeType == ExpressionNodeType.Value)
      {
         ValueNode leftVN = (ValueNode)leftOut;
         ValueNode rightVN = (ValueNode)rightOut;
         leftOut = rightOut = null;
         try
         {
            StringValue stringValue =(StringValue)getValue(leftVN);
            ArrayValue arrayValue =(ArrayValue)getValue(rightVN);
            
            if (stringValue == null || arrayValue == null)
               return toValueNode(node, (FormulaValue)null);
            
            
            String string = stringValue.getString();
            boolean isCaseSensitive =
                        (environment.getFormulaContext().getStringComparisonMethod()
                                       == StringComparisonMethod.caseSensitive);
            
            StringValue element = null;
            for (int elementNo = 0;  elementNo < arrayValue.getLength();  elementNo++)
            {
               element = (StringValue)arrayValue.get(elementNo);
               if (element == null)
                  return toValueNode(node, (FormulaValue)null);
               if (StringUtil.MatchStringPattern(string, element.getString(), isCaseSensitive))
               {
                  return toValueNode(node, BooleanValue.TRUE);
               }
            }
            return toValueNode(node, BooleanValue.FALSE);
         }
         finally
         {
            ValueNode.release(leftVN);
            ValueNode.release(rightVN);
         }
      }
      
      return withOperands(node, leftOut, rightOut);
   }


   /**
    * A statement sequence.
    */
   @Override
   ExpressionNode buildMultiOperator (MultiOperatorNode node)
                                                           throws FormulaException
   {
      int operandCount = node.size(), itemNo;
      
      // Value mode runs each statement in order and returns the node of the last one. The previous
      // node is released before the next statement runs, because only the final value is kept.
      if (valueMode)
      {
         ExpressionNode lastOut = null;
         for (itemNo = 0; itemNo < operandCount; itemNo++)
         {
            ValueNode.release((ValueNode)lastOut);
            lastOut = checkNode(node.getOperand(itemNo));
            if (lastOut == null)
               return null;
            // The value is read only for its effect: a null field result triggers the null
            // treatment here, which may substitute, keep the null or throw NullSignal.
            getValue((ValueNode)lastOut);
         }
         return lastOut;
      }
      
      List<ExpressionNode> list = new ArrayList<ExpressionNode>();
      for (itemNo = 0; itemNo < operandCount; itemNo++)
      {
         ExpressionNode item = checkNode(node.getOperand(itemNo));
         
         if (item == null)
            return null;
         
         // Nested sequences are flattened into this one, so the result has one level.
         if (item.nodeType == ExpressionNodeType.Semicolon)
         {
            MultiOperatorNode subnode = (MultiOperatorNode)item;
            for (int subitemNo = 0, subcount = subnode.size(); subitemNo < subcount; subitemNo++ )
            {
               list.add(subnode.getOperand(subitemNo));
            }
         }
         else
            list.add(item);
      }
      // Constants other than the last statement have no effect and are removed. The scan runs
      // backward, so removal does not shift unvisited indexes: (x := 1; 5; x) loses the 5 but
      // keeps the final x.
      for (int itemOneFromEnd = list.size()-2; itemOneFromEnd >= 0; itemOneFromEnd--)
      {
         ExpressionNode item = list.get(itemOneFromEnd);
         if (item.nodeType == ExpressionNodeType.Value)
            list.remove(itemOneFromEnd);
      }
      return makeMultiList(node, list);
   }
   
   
   /**
    * Simplifies every operand and combines them through makeMultiList, without any folding.
    */
   @Override
   ExpressionNode buildMultiCheck (MultiOperatorNode node)
                                                           throws FormulaException
   {
      List<ExpressionNode> list = new ArrayList<ExpressionNode>();
      try
      {
         int operandCount = node.size();
         for (int itemNo = 0; itemNo < operandCount; itemNo++)
         {
            ExpressionNode item = checkNode(node.getOperand(itemNo));
            
            // Returning null leaves list set, so the finally releases the operands simplified so
            // far.
            if (item == null)
               return null;
            
            list.add(item);
         }
         
         ExpressionNode result = makeMultiList(node, list);
            // the items now belong to the result, so the finally below must not release them
         list = null;
         
         return result;
      }
      finally
      {
         if (list != null)
         {
            for (int itemNo = 0, count = list.size(); itemNo < count; itemNo++)
            {
               ExpressionNode item = list.get(itemNo);
               if (item instanceof ValueNode)
                  ValueNode.release((ValueNode)item);
            }
         }
      }
   }
   
   
   /**
    * An if/else-if chain of IfClause children, possibly ending in a plain else statement. An empty
    * chain folds to false.
    */
   @Override
   ExpressionNode buildParentOperator (ParentNode node)
                                                           throws FormulaException
   {
      int operandCount = node.size();
      if (operandCount == 0)
         return toValueNode(node, BooleanValue.FALSE);
      
      // In value mode the first child that simplifies to a value is the result. buildIfCondition
      // runs a true clause's statement, and it hands a false clause back unchanged as an IfClause,
      // which the assert expects and the loop skips.
      if (valueMode)
      {
         for (int itemNo = 0; itemNo < operandCount; itemNo++ )
         {
            ExpressionNode item = checkNode(node.get(itemNo));
            
            if (item == null)
               return null;
            
            if (item.nodeType == ExpressionNodeType.Value)
               return item;
            CrystalAssert.ASSERT(
                     item.nodeType == ExpressionNodeType.IfClause);
         }
         // No clause was true and there is no else, so the result is the zero value of the node's
         // type.
         return toValueNode(node, FormulaValue.makeZeroValue(node.valueType));
      }
      
      // Folding mode: clauses whose condition folded to a constant are dropped, and the scan stops
      // at the first child that is not an IfClause. A true clause has already become its
      // statement, so later children are not kept.
      List<ExpressionNode> list = new ArrayList<ExpressionNode>();
      for (int itemNo = 0; itemNo < operandCount; itemNo++ )
      {
         ExpressionNode item = checkNode(node.get(itemNo));
         
         if (item == null)
            return null;
         
         ConditionalNode ifClause;
         if (item.nodeType == ExpressionNodeType.IfClause
             && (ifClause = (ConditionalNode)item)
                  .getCondition().nodeType == ExpressionNodeType.Value)
         {
            // An IfClause that still has a constant condition can only be false, because
            // buildIfCondition replaces a true one with its statement.
            CrystalAssert.ASSERT(
                              ((BooleanValue)getValue((ValueNode)ifClause.getCondition()))
                                    .getBoolean() == false);
            continue;
         }
         
         list.add(item);
         if (item.nodeType != ExpressionNodeType.IfClause)
            break;
      }
      // If every clause folded to false, the result is the zero value. A lone remaining statement
      // replaces the chain: 'if false then a else if true then b else c' becomes b.
      if (list.size() == 0)
         return toValueNode(node, FormulaValue.makeZeroValue(node.valueType));
      if (list.size() == 1)
      {
         ExpressionNode item = list.get(0);
         if (item.nodeType != ExpressionNodeType.IfClause)
            return item;
      }
      
      if (hasSameChildren(node, list))
         return node;
      
      return new ParentNode(node, list);
   }
   

   @Override
   ExpressionNode buildIfCondition (ConditionalNode node)
                                                           throws FormulaException
   {
      ExpressionNode condition = checkNode(node.getCondition());
      
      if (condition == null)
         return null;
      
      if (condition.nodeType == ExpressionNodeType.Value)
      {
         ValueNode conditionVN = (ValueNode)condition;
         condition = null;
         
         try
         {
            BooleanValue value = (BooleanValue)getValue(conditionVN);
            
            // A null condition makes the clause a null value node.
            if (value == null)
               return toValueNode(node, (FormulaValue)null);
            
            // A true condition replaces the clause with its simplified statement. A false one in
            // value mode returns the clause itself for buildParentOperator to skip, without
            // simplifying the statement.
            if (value.getBoolean())
            {
               return checkNode(node.getStatement());
            }
            else if (valueMode)
            {
               return node;
            }
            // the condition value is kept in the rebuilt clause
            condition = conditionVN;
            conditionVN = null;
         }
         finally
         {
            ValueNode.release(conditionVN);
         }
      }

      // In folding mode the statement is simplified even under a constant false condition; the
      // clause is rebuilt only when a child changed.
      ExpressionNode statement = checkNode(node.getStatement());
      if (statement == null)
        return null;
      
      if (condition == node.getCondition() && statement == node.getStatement())
         return node;
      
      return ConditionalNode.newIfClause(node, condition, statement);
   }
   

   /**
    * A case selection: the condition is the selector, and the statement is the list of case
    * clauses, ending optionally in a DefaultClause.
    */
   @Override
   ExpressionNode checkConditional (ConditionalNode node)
                                                           throws FormulaException
   {
      ExpressionNode condition = checkNode(node.getCondition());
      
      if (condition == null)
         return null;
      
      // Folding mode first simplifies the selector and the clause list, and rebuilds the node when
      // either changed.
      if (!valueMode)
      {
         ExpressionNode statement = checkNode(node.getStatement());
         if (statement == null)
            return null;
         if (condition != node.getCondition() || statement != node.getStatement())
         {
            node = ConditionalNode.newSelection
               (node, condition, (ParentNode)statement);
         }
      }
      
      // With a constant selector, which is always the case in value mode, clauses are tried in
      // order. A DefaultClause or the first matching case yields its simplified statement:
      // selector 5 against cases 1 to 3, then 5, picks the second clause.
      if (valueMode || condition.nodeType == ExpressionNodeType.Value)
      {
         ValueNode conditionVN = (ValueNode)condition;
         condition = null;
         
         try
         {
            FormulaValue conditionValue = getValue(conditionVN);
            ParentNode caseList = (ParentNode)node.getStatement();
            int clauseCount = caseList.size();
            
            Object caseMatch = Boolean.FALSE;
            
            for (int clauseNo = 0; clauseNo < clauseCount; clauseNo++)
            {
               ConditionalNode clause = (ConditionalNode)caseList.get(clauseNo);
               
               if (clause.nodeType == ExpressionNodeType.DefaultClause)
               {
                  return checkNode(clause.getStatement());
               }
               // matchCase returns TRUE, FALSE, null for failure, or a node whose value is not yet
               // known.
               caseMatch = matchCase(conditionValue, clause.getCondition());
               
               if (caseMatch == null)
               {
                  return null;
               }
               if (caseMatch == Boolean.TRUE)
               {
                  return checkNode(clause.getStatement());
               }
               // A case that has not reduced to a value stops the search, and the node is kept
               // because the outcome is not known until evaluation.
               if (caseMatch != Boolean.FALSE)
               {
                  clauseNo = clauseCount;
               }
            }
            
            // No case matched and there is no default, so the result is the zero value of the
            // node's type.
            if (caseMatch == Boolean.FALSE)
            {
               ValueNode resultVN = toValueNode(node, FormulaValue.makeZeroValue(node.valueType));
               return resultVN;
            }
            return node;
         }
         finally
         {
            ValueNode.release(conditionVN);
         }
      }
      
      return node;
   }
   

   // returns Boolean.TRUE or Boolean.FALSE, null on failure, or the case node when it is not yet a value
   private Object matchCase(FormulaValue conditionValue, ExpressionNode caseNode)
                                                                 throws FormulaException
   {
      // A comma list matches when any item matches. Its first result other than FALSE, including
      // null or an unresolved node, is returned at once.
      for (ExpressionNode cn = caseNode;;)
      {
         if (cn.nodeType == ExpressionNodeType.Comma)
         {
            MultiOperatorNode list = (MultiOperatorNode)cn;
            for (int itemNo = 0, count = list.size(); itemNo < count; itemNo++ )
            {
               Object result = matchCase(conditionValue, list.getOperand(itemNo));
               
               if (result != Boolean.FALSE)
                  return result;
            }
            return Boolean.FALSE;
         }
         
         ExpressionNode subnode = checkNode(cn);
         if (subnode == null)
            return null;
      
         if (subnode.nodeType == ExpressionNodeType.Value)
         {
            ValueNode caseVN = (ValueNode)subnode;
            subnode = null;
            
            try
            {
               FormulaValue caseValue = getValue(caseVN);
               Comparator stringComparator = environment.getFormulaInfo().getStringComparator();
               
               // Array cases test membership, range cases test containment and other cases test
               // equality, each with the formula's string comparator. When either value is null,
               // the case matches only when both are null.
               return (((caseValue != null) && (conditionValue != null)) ?
                (
                 (caseValue instanceof ArrayValue)    ?
               
                    FormulaValueUtil.isInArray(conditionValue, (ArrayValue)caseValue, stringComparator)
                  : ( (caseValue instanceof RangeValue) ? 
                    FormulaValueUtil.isInRange(conditionValue, (RangeValue)caseValue, stringComparator)
                      : FormulaValueUtil.equalsValues( conditionValue, caseValue, stringComparator )
                    )
                )
               : (caseValue == conditionValue)) ? Boolean.TRUE : Boolean.FALSE ;
               
            }
            finally
            {
               ValueNode.release(caseVN);
            }
         }
         else
         {
            return subnode;
         }
      }
   }


   /**
    * Simplifies every child and keeps the node when none changed; a null child makes the result
    * null.
    */
   @Override
   ExpressionNode buildSelect (ParentNode node)
                                                           throws FormulaException
   {
      List<ExpressionNode> list = new ArrayList<ExpressionNode>();
      int itemCount = node.size();
      for (int itemNo = 0; itemNo < itemCount; itemNo++)
      {
         ExpressionNode item = checkNode(node.get(itemNo));
         if (item == null)
            return null;
         list.add(item);
      }
      
      if (hasSameChildren(node, list))
         return node;
      
      return new ParentNode(node, list);
   }

   
   @Override
   ExpressionNode buildConditional (ConditionalNode node)
                                                           throws FormulaException
   {
      // checkNodeWithNode releases the simplified condition if simplifying the statement throws.
      ExpressionNode condition = checkNode(node.getCondition());
      ExpressionNode statement = checkNodeWithNode(node.getStatement(), condition);
      
      if (condition == null || statement == null)
         return null;
      
      if (condition == node.getCondition() && statement == node.getStatement())
         return node;
      
      return ConditionalNode.newCaseClause(node, condition, statement);
   }
   

   /**
    * A default clause: it is rebuilt when its statement changed, and a null statement makes the
    * result null.
    */
   @Override
   ExpressionNode buildConditionalOperator (ConditionalNode node)
                                                           throws FormulaException
   {
      ExpressionNode statement = checkNode(node.getStatement());
      if (statement == null)
         return null;
      if (statement == node.getStatement())
         return node;
      return ConditionalNode.newDefaultClause(node, statement);
   }
   

   /**
    * A while loop that tests its condition before each pass. For the NoExitBeginningConditionWhile
    * variant, an ExitWhileSignal from the body is rethrown to an enclosing handler instead of
    * ending this loop.
    */
   @Override
   ExpressionNode buildCase (ConditionalNode node)
                                                           throws FormulaException
   {
      boolean immanent = node.nodeType == ExpressionNodeType.NoExitBeginningConditionWhile;
      
      // Each pass simplifies the condition afresh, so changes the body makes to variables are
      // seen. A false condition ends the loop, and the loop yields true; a null condition yields
      // null.
      if (valueMode)
      {
         while (true)
         {
            ValueNode conditionVN = (ValueNode)checkNode(node.getCondition());
            if (conditionVN == null)
               return null;
            ValueNode statementVN = null;
            try
            {
               BooleanValue value = (BooleanValue)getValue(conditionVN);
               
               if (value == null)
               {
                  return toValueNode(node, (FormulaValue)null);
               }
               if (value.getBoolean() != true)
               {
                  break;
               }
               // Counted before the body runs, so a body that keeps the condition true reaches
               // TooManyIterations after maxIterations passes in total.
               countIteration(node);
               try
               {
                  statementVN = (ValueNode)checkNode(node.getStatement());
                  if (statementVN == null)
                     return null;
               }
               catch (ExitWhileSignal signal)
               {
                  if (immanent)
                     throw signal;
                  break;
               }
            }
            finally
            {
               ValueNode.release(conditionVN);
               ValueNode.release(statementVN);
            }
         }
         return toValueNode(node, BooleanValue.TRUE);
      }
      
      // Folding mode: a condition that is constant false makes the loop a no-op that yields true.
      // Otherwise the loop is kept, or rebuilt with the simplified parts, including when the
      // condition is constant true.
      ExpressionNode condition = checkNode(node.getCondition());
      ExpressionNode statement = checkNode(node.getStatement());
      if (condition != null && statement != null)
      {
         if (condition.nodeType == ExpressionNodeType.Value)
         {
            BooleanValue value = (BooleanValue)getValue((ValueNode)condition);
            if (value == null)
            {
               return toValueNode(node, (FormulaValue)null);
            }
            if (value.getBoolean() != true)
            {
               return toValueNode(node, BooleanValue.TRUE);
            }
         }
         if (condition != node.getCondition() || statement != node.getStatement())
            return immanent ?
                       ConditionalNode.newNoExitBeginConditionWhile(node, condition, statement)
                     : ConditionalNode.newBeginConditionWhile(node, condition, statement);
         return node;
      }
      
      return null;
   }
   

   /**
    * A loop that tests its condition after each pass.
    */
   @Override
   ExpressionNode buildCaseRange (ConditionalNode node)
                                                           throws FormulaException
   {
      // The body runs before the first condition test, so it always runs at least once. An Exit
      // While ends this loop, and the loop yields true; a null condition yields null.
      if (valueMode)
      {
         while (true)
         {
            countIteration(node);
            ValueNode statementVN = null;
            ValueNode conditionVN = null;
            try
            {
               try
               {
                  statementVN = (ValueNode)checkNode(node.getStatement());
                  if (statementVN == null)
                     return null;
               }
               catch (ExitWhileSignal signal)
               {
                  break;
               }
                  
               conditionVN = (ValueNode)checkNode(node.getCondition());
               if (conditionVN == null)
                  return null;
               
               BooleanValue value = (BooleanValue)getValue(conditionVN);
               
               if (value == null)
               {
                  return toValueNode(node, (FormulaValue)null);
               }
               if (value.getBoolean() != true)
               {
                  break;
               }
            }
            finally
            {
               ValueNode.release(statementVN);
               ValueNode.release(conditionVN);
            }
         }
         return toValueNode(node, BooleanValue.TRUE);
      }
      
      // Folding mode never removes this loop; it is rebuilt only when the body or condition
      // changed.
      ExpressionNode statement = checkNode(node.getStatement());
      ExpressionNode condition = checkNode(node.getCondition());
      if (statement == null || condition == null)
         return null;
      
      if (statement != node.getStatement() || condition != node.getCondition())
         return ConditionalNode.newEndConditionWhile(node, statement, condition);
      return node;
   }
   

   /**
    * A For loop.
    */
   @Override
   ExpressionNode buildLoop (ConditionalNode node)
                                                           throws FormulaException
   {
      // The condition node holds the loop variable, start, end and an optional step, and is
      // evaluated once before the first pass. A null start, end or step makes the loop yield null
      // without running.
      if (valueMode)
      {
         ForConditionNode conditionNode = (ForConditionNode)
            checkNode(node.getCondition());
         if (conditionNode == null)
            return null;
         
         try
         {
            FormulaVariable field = conditionNode.getVariable().getVariable();
            NumberValue startValue =(NumberValue)getValue((ValueNode)conditionNode.getStart());
            NumberValue endValue =(NumberValue)getValue((ValueNode)conditionNode.getEnd());
            
            if (startValue == null || endValue == null)
               return toValueNode(node, (FormulaValue)null);

            double current = startValue.getScaledDouble();
            double end = endValue.getScaledDouble();
            // Without an explicit step, the scaled form of NumberValue.one is used.
            double step = NumberValue.one.getScaledDouble();
            if (conditionNode.hasStep())
            {
               NumberValue stepValue =(NumberValue)getValue((ValueNode)conditionNode.getStep());
               if (stepValue == null)
               {
                  return toValueNode(node, (FormulaValue)null);
               }
               step = stepValue.getScaledDouble();
            }
            
            if (step != 0.0) // with a zero step the loop body is skipped
               while (true)
               {
                  // The variable is set before the end test, so after a normal finish it holds the
                  // first value past the end: For i = 1 To 3 runs the body for 1, 2 and 3 and
                  // leaves i = 4. A negative step counts down and stops once current < end.
                  NumberValue currentValue = NumberValue.fromScaledDouble(current);
                  environment.getFormulaState().setVariableValue(field, currentValue);
                  if (variableLogger.isDebugEnabled()
                      && field.getScope() != FormulaVariable.Scope.LOCAL)
                     variableLogger.debug("Set "
                           + field.getScope() + " variable '"
                           + field.getName() + "' to: " + currentValue);
                  
                  if (step > 0 ? current > end : current < end)
                  {
                     break;
                  }
                  // Counted after the end test, so only passes that run the body count toward
                  // maxIterations.
                  countIteration(node);
                  try
                  {
                     ExpressionNode statementOut = checkNode(node.getStatement());
                     if (statementOut == null)
                        return null;
                     // Each pass's result is released at once. The next value is computed from the
                     // variable as the body left it, not from current, so assigning to the loop
                     // variable inside the body shifts the iteration.
                     ValueNode.release((ValueNode)statementOut);
                  }
                  catch (ExitForSignal signal)
                  {
                     break;
                  }
                  
                  // normalize limits the drift from adding fractional steps over and over.
                  current = NumberUtil.normalize
                               ((((NumberValue)
                                     environment.getFormulaState().getVariableValue(field))
                                       .getScaledDouble()) + step);
               }
               return toValueNode(node, BooleanValue.TRUE);

         }
         finally
         {
            // The start, end and step value nodes are released whether the loop finishes, exits,
            // returns null or throws.
            ValueNode.release((ValueNode)conditionNode.getStart());
            ValueNode.release((ValueNode)conditionNode.getEnd());
            if (conditionNode.hasStep())
               ValueNode.release((ValueNode)conditionNode.getStep());
         }
      }
      
      // Folding mode never unrolls the loop; it is rebuilt only when the condition or body
      // changed.
      ForConditionNode condition = (ForConditionNode)
         checkNode(node.getCondition());
      ExpressionNode statement = checkNode(node.getStatement());
      if (condition != null && statement != null)
      {
         if (condition != node.getCondition() || statement != node.getStatement())
            return ConditionalNode.newForStatement(node, condition, statement);
         return node;
      }
      
      return null;
   }
   

   @Override
   ExpressionNode checkForCondition (ForConditionNode node)
                                                           throws FormulaException
   {
      VariableNode variable = (VariableNode)checkNode(node.getVariable());
      ExpressionNode start = checkNode(node.getStart());
      // Each later simplification is given the earlier results, so if simplifying end or step
      // throws, start and end are released rather than left behind.
      ExpressionNode end = checkNodeWithNode(node.getEnd(), start);
      ExpressionNode step = simplifyWithOperands(node.getStep(), start, end);
      
      if (variable == null || start == null || end == null
           || (node.hasStep() && step == null))
         return null;
      
      if (variable != node.getVariable() || start != node.getStart()
              || end != node.getEnd() || step != node.getStep())
         return new ForConditionNode(node, variable, start, end, step);
      return node;
   }
   

   @Override
   ExpressionNode buildLeaf (LeafNode node)
                                                           throws FormulaException
   {
      if (valueMode)
      {
         // Exit While in value mode unwinds to the nearest buildCase or buildCaseRange; outside
         // any loop, simplifyWithContext reports MishandledExitWhile. Folding mode keeps the node.
         throw exitWhileSignal;
      }
      return node;
   }
   

   @Override
   ExpressionNode checkLeaf (LeafNode node)
                                                           throws FormulaException
   {
      if (valueMode)
      {
         // Exit For in value mode unwinds to the nearest buildLoop; outside any loop,
         // simplifyWithContext reports MishandledExitFor.
         throw exitForSignal;
      }
      return node;
   }
   

   @Override
   ExpressionNode buildLeafValue (LeafNode node)
                                                           throws FormulaException
   {
      if (valueMode)
      {
         // An early exit from a custom function in value mode. simplifyWithContext catches the
         // signal and evaluates the function's return-value variable.
         throw gotoSignal;
      }
      return node;
   }
   

   @Override
   ExpressionNode checkOptionLoop (OptionLoopNode node)
                                                           throws FormulaException
   {
      if (valueMode)
      {
         // Changes the limit for the rest of this run only, and passes already counted still
         // count, so a limit below iterationCount fails on the next counted pass. The statement
         // itself yields true.
         maxIterations = node.getMaxIterations();
         return toValueNode(node, BooleanValue.TRUE);
      }
      
      return node;
   }
   

   private void countIteration (ConditionalNode node)
                                                           throws FormulaException
   {
      // One counter spans every loop of a run: two loops of 60000 passes each exceed the default
      // 100000 partway through the second loop.
      iterationCount++;
      
      if (iterationCount > maxIterations)
      {
         throwProgrammingError("JRC00000457", "",
                                    "TooManyIterations", node);
         
      }
   }
   

   @Override
   ExpressionNode checkCustomFunction(CustomFunctionDefinitionNode node)
                                                           throws FormulaException
   {
      // Only folding mode handles a function definition. Header, argument list and body are
      // simplified, and a null argument list result is accepted only for a function without
      // arguments.
      CrystalAssert.ASSERT(!valueMode);
      
      ExpressionNode functionNameOut = checkNode(node.getHeader());
      ExpressionNode argumentsOut = checkNode(node.getArgumentList());
      if (argumentsOut == null)
      {
         CrystalAssert.ASSERT(node.getArgumentList() == null
                || node.getArgumentList().size() == 0);
      }
      ExpressionNode bodyOut = checkNode(node.getBody());
      
      if (bodyOut == null)
         return null;
      
      // The definition is rebuilt only when a part changed; a null body makes the result null.
      if (functionNameOut != node.getHeader() || argumentsOut != node.getArgumentList() || bodyOut != node.getBody())
      {
         node = new CustomFunctionDefinitionNode
                  (node, node.definition, functionNameOut,
                   argumentsOut, bodyOut);
      }
      return node;
   }
   
   
   /**
    * A function call is evaluated now when every argument is a constant or a field reference. In
    * value mode that always applies; in folding mode, allowCompileTimeEvaluation must also agree.
    * Otherwise keepFunction keeps or rebuilds the call node.
    */
   @Override
   ExpressionNode buildFunction (FunctionNode node, ExpressionNode[] parameters)
                                                           throws FormulaException
   {
      FormulaFunction function = (FormulaFunction)node.function;
      String functionKind = "Function";
      if (FormulaFunctionDefinitionBase.isCustomFunction(function))
         functionKind = "Custom function";
      
      if (!valueMode && !FormulaFunctionBase.allowCompileTimeEvaluation(function, parameters, environment))
         return keepFunction(node, parameters);
      
      int paramCount = parameters.length;
      
      try
      {
         for (int pNo = 0; pNo < paramCount; pNo++)
         {
            ExpressionNode param = parameters[pNo];
            ExpressionNodeType nodeType = param.nodeType;
            // A FieldReference argument is passed on as a node and not read here; any other kind
            // of argument keeps the call.
            if (nodeType != ExpressionNodeType.Value && nodeType != ExpressionNodeType.FieldReference)
               return keepFunction(node, parameters);
         }
         
         if (functionLogger.isDebugEnabled())
         {
            StringBuilder builder = new StringBuilder();
            for (int pNo = 0; pNo < paramCount; pNo++)
            {
               ExpressionNode param = parameters[pNo];
               if (pNo == 0)
                  builder.append(" with ");
               else
                  builder.append(", ");
               if (param.nodeType == ExpressionNodeType.FieldReference)
                  builder.append(((FieldNode)param).getField().getFormulaForm());
               else
                  builder.append(param.getFormulaValue());
            }
            functionLogger.debug("Calling "
               + StringUtil.toLowerCaseEng(functionKind) + " '"
               + function.getIdentifier() + "'"
               + builder + "...");
         }
         
         // refs is pooled and handed back in the finally after evaluation.
         FormulaValueReference[] refs = ArrayPool.allocateFormulaValueReferences(paramCount, environment);
         try
         {
            boolean foundNull = false;
            for (int pNo = 0; pNo < paramCount; pNo++)
            {
               ExpressionNode param = parameters[pNo];
               // A constant argument with no stored value goes through getValue. A resulting zero
               // value replaces the argument node, and the old node is released. A null that stays
               // null marks foundNull, and getValue may also throw NullSignal.
               if (param.nodeType == ExpressionNodeType.Value
                   && ((ValueNode)param).getFormulaValue() == null)
               {
                  FormulaValue value = getValue((ValueNode)param);
                  if (value == null)
                  {
                     foundNull = true;
                  }
                  else
                  {
                     ValueNode.release((ValueNode)param);
                     param = toValueNode(param, value);
                     parameters[pNo] = param;
                  }
               }
               
               refs[pNo] = param;
            }
            
            FormulaValue result = null;
            try
            {
               // With a null argument, the function runs only if it accepts null arguments.
               // Otherwise result stays null and the call yields a null value node.
               if (!foundNull || FormulaFunctionBase.allowNullArguments(function))
               {
                  result = FormulaFunctionBase.evaluate(function, refs, environment);
               }
               
               if (functionLogger.isInfoEnabled())
                  functionLogger.info(functionKind + " '"
                        + function.getIdentifier() + "' returned: " + result);
               
               // The function has to return the node's declared type; a mismatch raises
               // WrongReturnValueType.
               if (result != null && result.getFormulaValueType() != node.valueType)
                   throw makeError("JRC00000458", "",
                                        "WrongReturnValueType", node);
               
               
               // The result node records the function and whether it yields field or variable
               // values. The null handling in getValue and describeNull consults these when the
               // result is null.
               ValueNode resultVN = toValueNode(node, result);
               resultVN.setFunction((FormulaFunction)node.function);
               resultVN.setHasOperand(FormulaFunctionBase.isFieldValue((FormulaFunction)node.function));
               resultVN.setHasVariable(FormulaFunctionBase.isVariableValue((FormulaFunction)node.function));
               
               return resultVN;
               
            }
            catch (FormulaFunctionArgumentException ex)
            {
               // The argument exception's index points the error at the offending argument node,
               // while a call exception points at the call itself.
               ExpressionNode badArgument = parameters[ex.argumentIndex];
               throw new FormulaException.FormulaProgrammingError
                    ("JRC00000459", "",
                     ex, environment, badArgument);
            }
            catch (FormulaFunctionCallException ex)
            {
               throw new FormulaException.FormulaProgrammingError
                   ("JRC00000460", "",
                    ex, environment, node);
            }
         }
         finally
         {
            ArrayPool.releaseFormulaValueReferences(refs, environment);
         }
      }
      catch (FormulaException ex)
      {
         // A formula error is logged and rethrown when reportsErrors is true. Otherwise it is
         // logged at debug level, and the call is kept for evaluation time.
         if (reportsErrors())
         {
            if (functionLogger.isEnabledFor(Level.WARN))
               functionLogger.warn(functionKind + " '"
                     + function.getIdentifier()
                     + "' did not return: " + ex);
            throw ex;
         }
         
         if (functionLogger.isDebugEnabled())
         {
            functionLogger.debug(functionKind + " '"
                  + function.getIdentifier()
                  + "' did not return: " + ex);
            functionLogger.debug("    Ignoring error until evaluation time.");
         }
         return keepFunction(node, parameters);
      }
      finally
      {
         // Every argument that is a ValueNode is released on exit, on all paths through the try.
         for (int pNo = 0; pNo < paramCount; pNo++)
         {
            ExpressionNode param = parameters[pNo];
            if (param instanceof ValueNode)
               ValueNode.release((ValueNode)param);
         }
      }
   }
      

   private ExpressionNode keepFunction(FunctionNode node, ExpressionNode[] parameters)
                                                           throws FormulaException
   {
      // The original call node is reused when no argument changed.
      if (hasSameChildrenArray(node, parameters))
         return node;
      
      return new FunctionNode(node, parameters);
   }


   /**
    * In value mode nodes come from ValueNode.create with the environment, and the
    * ValueNode.release calls throughout hand them back. Folding mode constructs plain nodes that
    * become part of the result tree.
    */
   private ValueNode toValueNode(ExpressionNode node, FormulaValue value)
   {
      if (valueMode)
         return ValueNode.create(node, value, environment);
      else
         return new ValueNode(node, value);
   }


   /**
    * Resolution order: a stored value wins. A null from a node with an operand goes through
    * resolveNullValue. A null from a variable reads as the zero value of the node's type, so an
    * unassigned number variable reads as 0. Anything else stays null.
    */
   private FormulaValue getValue(ValueNode node)
                                                throws FormulaException
   {
      FormulaValue value = node.getFormulaValue();
      
      if (value != null)
         return value;
      
      if (node.hasOperand())
         return resolveNullValue(node);
      
      if (node.hasVariable())
         return FormulaValue.makeZeroValue(node.valueType);
      
      return null;
   }
   

   /**
    * Same as getValue but without the variable rule, so an unassigned variable yields null;
    * buildAssign uses it so that nulls are copied unchanged.
    */
   private FormulaValue getValueOrNull(ValueNode node)
                                                throws FormulaException
   {
      FormulaValue value = node.getFormulaValue();
      
      if (value != null)
         return value;
      
      if (node.hasOperand())
         return resolveNullValue(node);
      
      return null;
   }


   private FormulaValue resolveNullValue(ValueNode node)
                                                throws FormulaException
   {
      try
      {
         // If the field's rules do not treat a null as null, the null is returned as is, with no
         // null treatment applied.
         if (!isNullValue(null, node.getOperandField()))
            return null;
      }
      catch (OperandField.NullNotAllowedException ex)
      {
         throwProgrammingErrorWithCause("JRC99999999", "",
                        ex, node);
      }
      
      // Otherwise the formula's null treatment decides. Code 0 logs and throws NullSignal to
      // abandon the evaluation, code 1 substitutes the type's zero value, and any other code keeps
      // null.
      switch (environment.getFormulaInfo().getNullTreatment().value())
      {
         case 0 :
            if (fieldLogger.isEnabledFor(Level.WARN))
               fieldLogger.warn(describeNull(node) + " Interrupting formula evaluation.");
            throw nullSignal;
         case 1 :
            if (fieldLogger.isDebugEnabled())
               fieldLogger.debug(describeNull(node) + " Substituting 'zero' value.");
            return FormulaValue.makeZeroValue(node.valueType);
         default :
            return null;
      }
   }


   /**
    * Builds the log text for resolveNullValue, naming the field if there is one, else the function
    * that returned the null.
    */
   private String describeNull(ValueNode node)
   {
      OperandField field = node.getOperandField();
      if (field != null)
         return "Field " + field.getFormulaForm() + " is null.";
      
      FormulaFunction function = node.getFunction();
      if (function != null)
         return "Function '" + function.getIdentifier()
                + "' returned null.";
      
      return "An unknown field is null.";
   }
   

   /**
    * Value mode always reports; folding mode reports only when lenientErrors is set.
    */
   private boolean reportsErrors()
   {
      return valueMode || lenientErrors;
   }


   private void throwProgrammingError(String messageId, String messagePrefix, String formulaName, ExpressionNode node)
                                                           throws FormulaException
   {
      // Returns normally when reportsErrors is false. That is why callers follow each call with
      // code that keeps the node instead of folding it.
      if (reportsErrors())
         throw new FormulaException.FormulaProgrammingError
                  (messageId, messagePrefix,
                   formulaName, null, environment, node);
   }


   private void throwProgrammingErrorWithCause(String messageId, String messagePrefix, CrystalException cause, ExpressionNode node)
                                                           throws FormulaException
   {
      // Same rule as throwProgrammingError, with the given CrystalException as the error's cause.
      if (reportsErrors())
         throw new FormulaException.FormulaProgrammingError
                  (messageId, messagePrefix,
                   cause, environment, node);
   }
}
