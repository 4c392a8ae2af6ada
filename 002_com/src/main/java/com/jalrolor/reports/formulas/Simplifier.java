/*
 * Walks a formula tree through the FormulaNodeVisitor dispatch. Wherever an operation's operands
 * have already become ValueNode2 constants, the operation is replaced by one value node; otherwise
 * the node is kept, or rebuilt around its simplified children. simplifyWith and
 * simplifyToValueWith both go through simplifyRoot, which resets the shared iteration counter and
 * limit, brackets value-mode runs with a call-stack frame, and turns escaped control-flow signals
 * into errors or results. Visitors that consume value nodes release them, mostly in finally
 * blocks, unless they pass them on in their result, so the caller of a visitor owns what it
 * returns. A null FormulaValue inside a value node stands for a null result and is usually
 * propagated, while pending null field values are settled by the call stack's error policy in
 * fieldNullFallback.
 */
package com.jalrolor.reports.formulas;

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

import com.jalrolor.reports.print.Assert;
import com.jalrolor.reports.print.NumberHelper;
import com.jalrolor.reports.print.StringUtil2;

import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

//This class does both constant folding (simplify) and formula evaluation (simplifyToValue);
//which of the two an instance does is fixed by the valueMode flag given to the constructor.

class Simplifier
   extends FormulaNodeVisitor   {
   /**
    * Three separate log4j categories, each built from the package name plus a suffix, so that
    * field lookups, variable reads and writes, and function calls can be traced independently.
    * Every message here is only built after the matching isDebugEnabled, isInfoEnabled or
    * isEnabledFor check passes.
    */
   private static final Logger fieldLogger = Logger.getLogger(new StringBuffer().append("com.jalrolor.reports.formulas").append(".Simplifier.Fields").toString());

   private static final Logger variableLogger = Logger.getLogger(new StringBuffer().append("com.jalrolor.reports.formulas").append(".Simplifier.Variables").toString());

   private static final Logger functionLogger = Logger.getLogger(new StringBuffer().append("com.jalrolor.reports.formulas").append(".Simplifier.Functions").toString());

   /**
    * Set at construction and never reassigned. When true, simplifyToValue is the only allowed
    * entry point, results come from ValueNode2.create, loops run, assignments and redims write to
    * the context's variable values, and visitNode rejects results of unexpected kinds. When false,
    * only simplify and simplifyWith may be called, and non-constant parts stay as tree nodes.
    */
   private final boolean valueMode;

   /**
    * Set by every simplifyWith call and kept until the next one. visitField reads it only when a
    * DerivedSummary field has no current value: the field is then replaced by whatever node its
    * source's evaluate returns, instead of staying a reference.
    */
   private boolean substituteFields;

   /**
    * Starts true and is read together with valueMode. Only when both are false do division or
    * modulo by zero, out-of-range subscripts and failing pure function calls stay in the tree
    * instead of raising errors, which leaves them to evaluation time.
    */
   private boolean throwOnError = true;

   /**
    * Number of loop passes counted by countIteration since the current simplifyRoot call began. It
    * is shared by every while, do-while and for loop in the formula, nested ones included, so the
    * limit applies to the total and not to each loop.
    */
   private int iterationCount;

   /**
    * Limit for iterationCount, reset to 100000 by simplifyRoot on each run. A SetIterations node
    * evaluated in value mode replaces it for the rest of that run.
    */
   private int maxIterations;

   /**
    * Control-flow signal thrown by visitExitWhile in value mode. visitWhile catches it and either
    * stops that loop or, for LOOP_WHILE nodes, rethrows it to the enclosing loop; visitDoWhile
    * stops on it. If it reaches simplifyRoot it becomes a MishandledExitWhile error.
    */
   private static class ExitWhileSignal
      extends RuntimeException   {
   }

   /**
    * Thrown by visitExitFor in value mode and caught only around the body in visitFor, which then
    * stops with the loop variable holding its value from that pass. If it escapes to simplifyRoot
    * it becomes MishandledExitFor.
    */
   private static class ExitForSignal
      extends RuntimeException   {
   }

   /**
    * Thrown by visitExitLoop in value mode. No visitor catches it, so it unwinds to simplifyRoot,
    * which answers it by evaluating the last item of the root list.
    */
   private static class ExitLoopSignal
      extends RuntimeException   {
   }

   /**
    * Thrown by fieldNullFallback when the error policy says a null non-optional field must stop
    * evaluation. simplifyRoot turns it into a value node holding null, and simplifyToValueWith
    * returns null if it surfaces while the result value is read.
    */
   private static class AbortSignal
      extends RuntimeException   {
   }

   /**
    * Each signal is one shared instance. Java fills in the stack trace once, when the instance is
    * built at class initialization, and the instances carry no state, so throwing them repeatedly
    * inside loops allocates nothing.
    */
   private static final ExitWhileSignal EXIT_WHILE = new ExitWhileSignal();

   private static final ExitForSignal EXIT_FOR = new ExitForSignal();

   private static final ExitLoopSignal EXIT_LOOP = new ExitLoopSignal();

   private static final AbortSignal ABORT = new AbortSignal();

   /**
    * The context supplies field and variable values, the call stack, and the comparison and string
    * options. valueMode cannot be changed afterwards, so a caller needs one instance per mode.
    */
   public Simplifier(EvaluationContext context, boolean valueMode)   {
      super(context);
      this.valueMode = valueMode;
   }

   /**
    * Folds constants without replacing DerivedSummary fields by their sources. Like simplifyWith,
    * it throws IllegalStateException on a value-mode instance.
    */
   public FormulaNode simplify(FormulaNode node)
      throws FormulaException2   {
      return this.simplifyWith(node, false);
   }

   /**
    * Folding entry point. substituteFields is stored in the field before the walk, so it also
    * stays in force for later calls until the next simplifyWith. No call-stack frame is pushed,
    * because simplifyRoot only does that in value mode.
    */
   public FormulaNode simplifyWith(FormulaNode node, boolean substituteFields)
      throws FormulaException2   {
      if (this.valueMode)   {
         throw new IllegalStateException("This 'Simplifier' instance does not support 'simplify'.");
      } else   {
         this.substituteFields = substituteFields;
         return this.simplifyRoot(node, (VariableSymbol [])null, (FunctionArgument [])null);
      }
   }

   /**
    * Evaluates with no variable symbols and no function arguments in the pushed call-stack frame.
    */
   public FormulaValue simplifyToValue(FormulaNode node)
      throws FormulaException2   {
      return this.simplifyToValueWith(node, (VariableSymbol [])null, (FunctionArgument [])null);
   }

   /**
    * Evaluates node to a single FormulaValue, with the given symbols and arguments pushed as one
    * call-stack frame for the duration of the walk. A null return can mean any of these: the walk
    * returned no node, the result was not a value node, the value itself is null, or a null field
    * aborted evaluation.
    */
   public FormulaValue simplifyToValueWith(FormulaNode node, VariableSymbol [] variableSymbols, FunctionArgument [] functionArguments)
      throws FormulaException2   {
      if (!this.valueMode)   {
         throw new IllegalStateException("This 'Simplifier' instance does not support 'simplifyToValue'.");
      }
      FormulaNode resultNode = this.simplifyRoot(node, variableSymbols, functionArguments);
      if (resultNode == null)   {
         return null;
      }
      // A value-mode walk is expected to end in a VALUE node. Anything else is reported through
      // Assert.check and treated as no result.
      if (resultNode.nodeKind != NodeKind.VALUE)   {
         Assert.check(false, "Simplification failed to produce a value node.");
         return null;
      }
      // valueOf can reach fieldNullFallback, whose ABORT becomes a null result here. The result
      // node is released in finally on every path, which runs after the returned value has been
      // read out of it.
      try   {
         return this.valueOf((ValueNode2)resultNode);
      } catch (AbortSignal signal)   {
         return null;
      } finally   {
         ValueNode2.release((ValueNode2)resultNode);
      }
   }

   /**
    * Shared driver for both modes. It prepares per-run state, visits the root, and maps
    * control-flow signals that no loop caught onto an error or a result.
    */
   private FormulaNode simplifyRoot(FormulaNode formulaNode, VariableSymbol [] variableSymbols, FunctionArgument [] functionArguments)
      throws FormulaException2   {
      // The counter and the limit are reset on each root call, so a limit changed by SetIterations
      // in one run does not carry over to the next.
      this.iterationCount = 0;
      this.maxIterations = 100000;
      // The frame is pushed before the walk and popped in finally, so the call stack stays
      // balanced when the walk throws a FormulaException2 or any signal.
      if (this.valueMode)   {
         this.context.getCallStack().push(variableSymbols, functionArguments);
      }

      try   {
         return this.visitRoot(formulaNode);
      } catch (ExitWhileSignal signal)   {
         throw this.formulaError("MishandledExitWhile", formulaNode);
      } catch (ExitForSignal signal)   {
         throw this.formulaError("MishandledExitFor", formulaNode);
      } catch (ExitLoopSignal signal)   {
         // Reaching here assumes the BUILD phase in strict mode, with the root an ArrayLiteralNode
         // whose last item is an assignable variable reference. These assumptions are checked only
         // by Assert.check and by the casts.
         Assert.check(this.context.getCompileState().getPhaseInfo().getPhase() == FormulaCompileState.Phase.BUILD && this.context.getCompileState().isStrict());
         ArrayLiteralNode listNode = (ArrayLiteralNode)formulaNode;
         FormulaNode last = listNode.getItem(listNode.size() - 1);
         Assert.check(((VariableReferenceNode)last).isAssignable());
         // Visiting that last item reads the variable's current value, so the result is whatever
         // the statements before the Exit left in it. This runs inside the pushed frame, because
         // the finally block pops the frame only afterwards.
         return this.visitNode(last);
      } catch (AbortSignal signal)   {
         // An aborted evaluation yields a value node holding null at the root, not an exception.
         return this.makeNode(formulaNode, (FormulaValue)null);
      } finally   {
         if (this.valueMode)   {
            this.context.getCallStack().pop();
         }
      }
   }

   /**
    * Visitors in this class call this method for the child nodes they visit themselves, so the
    * value-mode result check applies to nested nodes as well as to the root.
    */
   @Override
   FormulaNode visitNode(FormulaNode formulaNode)
      throws FormulaException2   {
      FormulaNode newNode = super.visitNode(formulaNode);
      if (this.valueMode && newNode != null)   {
         // In value mode the result kind is checked by its code. The listed codes are the only
         // kinds accepted; any other non-null result means the node was not reduced, and it is
         // reported as SimplificationFailed with the node's text. A null result passes through
         // unchecked.
         switch(newNode.nodeKind.getCode())   {
         case 1:
         case 130:
         case 137:
         case 138:
         case 139:
         case 145:
            break;
         default:
            throw this.formulaError("SimplificationFailed", new String [] { newNode.toString()}, formulaNode);
         }
      }

      return newNode;
   }

   /**
    * Releases operand if visiting formulaNode throws. It is used for unary nodes whose operand did
    * not fold, and by visitCase and visitRangeLoop to protect a sibling that was already visited.
    */
   @Override
   FormulaNode visitPair(FormulaNode formulaNode, FormulaNode operand)
      throws FormulaException2   {
      return this.visitTriple(formulaNode, operand, (FormulaNode)null);
   }

   // The operands are released only if visiting the node fails.
   FormulaNode visitTriple(FormulaNode formulaNode, FormulaNode operand1, FormulaNode operand2)
      throws FormulaException2   {
      try   {
         FormulaNode newNode = this.visitNode(formulaNode);
         operand1 = null;
         operand2 = null;
         return newNode;
      } finally   {
         if (operand1 instanceof ValueNode2)   {
            ValueNode2.release((ValueNode2)operand1);
         }

         if (operand2 instanceof ValueNode2)   {
            ValueNode2.release((ValueNode2)operand2);
         }
      }
   }

   /**
    * Applies visitTriple's ownership rule to a whole argument list. After a successful visit the
    * list is dropped without releasing anything; only if the visit throws are its ValueNode2
    * entries released.
    */
   @Override
   FormulaNode visitList(FormulaNode formulaNode, BoundArguments argList)
      throws FormulaException2   {
      try   {
         FormulaNode newNode = this.visitNode(formulaNode);
         argList = null;
         return newNode;
      } finally   {
         if (argList != null)   {
            int count = argList.size();

            for(int i = 0; i < count; ++i)   {
               FormulaNode n = argList.get(i);
               if (n instanceof ValueNode2)   {
                  ValueNode2.release((ValueNode2)n);
               }
            }
         }
      }
   }

   /**
    * Array form of visitList: on failure every ValueNode2 in formulaNodeArray is released, and on
    * success none is.
    */
   @Override
   FormulaNode visitArray(FormulaNode formulaNode, FormulaNode [] formulaNodeArray)
      throws FormulaException2   {
      try   {
         FormulaNode r = this.visitNode(formulaNode);
         formulaNodeArray = null;
         return r;
      } finally   {
         if (formulaNodeArray != null)   {
            int length = formulaNodeArray.length;

            for(int j = 0; j < length; ++j)   {
               FormulaNode n = formulaNodeArray[j];
               if (n instanceof ValueNode2)   {
                  ValueNode2.release((ValueNode2)n);
               }
            }
         }
      }
   }

   /**
    * A value node is already fully simplified, so the same instance is returned and ownership
    * passes straight to the caller.
    */
   @Override
   FormulaNode visitValue(ValueNode2 valueNode)
      throws FormulaException2   {
      return valueNode;
   }

   /**
    * Turns a field reference into its current value when the context has one. With no value, there
    * are three outcomes: the field is replaced by its derived source (folding with
    * substituteFields on), turned into a null-valued node marked with the field (value mode), or
    * left as a reference (folding otherwise).
    */
   @Override
   FormulaNode visitField(FieldReferenceNode fieldReferenceNode)
      throws FormulaException2   {
      SummaryResult field = fieldReferenceNode.getSummary();

      try   {
         // FieldValues.getValue may throw FieldValueException, which is logged at ERROR and
         // wrapped as a formula error for this node.
         FormulaValue value = this.context.getFieldValues().getValue(field);
         if (fieldLogger.isDebugEnabled())   {
            fieldLogger.debug(new StringBuffer().append("The current value of field ").append(field.getName()).append(" is: ").append(value).toString());
         }

         if (value != null)   {
            // A value whose type differs from the node's valueType is flagged by Assert.check and
            // then coerced. If coercion gives null the value cannot be used, and
            // WrongFieldValueType is raised.
            if (value.getFormulaValueType() != fieldReferenceNode.valueType)   {
               Assert.check(false, "Formula context returned the wrong type of value for a field.");
               value = FormulaValue.coerce(value, fieldReferenceNode.valueType);
               if (value == null)   {
                  throw this.formulaError("WrongFieldValueType", fieldReferenceNode);
               }
            }

            // setField keeps the source field on the node; visitIsNull, fieldNullFallback and
            // nullMessage read it later through getField.
            ValueNode2 result = this.makeNode((FormulaNode)fieldReferenceNode, value);
            result.setField(field);
            return result;
         }
      } catch (FieldValueException fex)   {
         if (fieldLogger.isEnabledFor(Level.ERROR))   {
            fieldLogger.error(new StringBuffer().append("Could not get the current value of field ").append(field.getName()).append(": ").append(fex).toString());
         }

         throw this.wrapFieldError(fex, fieldReferenceNode);
      }

      if (field instanceof DerivedSummary && this.substituteFields)   {
         DerivedSummary dfield = (DerivedSummary)field;
         return dfield.getSource().evaluate(this.context.getFieldValues(), true);
      } else   {
         if (this.valueMode)   {
            // The null-valued node remembers its field, which visitIsNull, fieldNullFallback and
            // nullMessage consult when the value turns out null.
            ValueNode2 result = this.makeNode((FormulaNode)fieldReferenceNode, (FormulaValue)null);
            result.setField(field);
            return result;
         } else   {
            return fieldReferenceNode;
         }
      }
   }

   /**
    * Explicit field references stay as they are in both modes. visitFunctionCall accepts FIELD_REF
    * arguments alongside constants.
    */
   @Override
   FormulaNode visitFieldRef(FieldReferenceNode fieldReferenceNode)
      throws FormulaException2   {
      return fieldReferenceNode;
   }

   /**
    * In value mode the variable is read from the context and wrapped together with its symbol, and
    * a variable with no value becomes a node holding null. When folding, the reference is left
    * unchanged and no value is read.
    */
   @Override
   FormulaNode visitVariable(VariableReferenceNode variableReferenceNode)
      throws FormulaException2   {
      if (this.valueMode)   {
         VariableSymbol symbol = variableReferenceNode.getSymbol();
         FormulaValue value = this.context.getVariableValues().getValue(symbol);
         // Unscoped variables are not logged, even with debug enabled.
         if (variableLogger.isDebugEnabled() && symbol.getScope() != VariableSymbol.VariableScope.UNSCOPED)   {
            variableLogger.debug(new StringBuffer().append("The value of ").append(symbol.getScope()).append(" variable '").append(symbol.getName()).append("' is: ").append(value).toString());
         }

         ValueNode2 result = this.makeNode((FormulaNode)variableReferenceNode, value);
         result.setVariable(symbol);
         return result;
      } else   {
         return variableReferenceNode;
      }
   }

   /**
    * Returned unchanged in both modes, so the node, and the symbol it carries, stays available to
    * its parent.
    */
   @Override
   FormulaNode visitVariableRef(VariableReferenceNode variableReferenceNode)
      throws FormulaException2   {
      return variableReferenceNode;
   }

   /**
    * Decides IsNull as soon as the operand is a value. The result is true when the stored value is
    * null, except for a null that came from a field whose summary is an OptionalSummary reporting
    * isOptional; that null counts as not null.
    */
   @Override
   FormulaNode visitIsNull(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 valueNode = (ValueNode2)operand;
         // The stored value is read directly, not through valueOf, so zero substitution and the
         // field null policy do not apply and cannot abort here.
         boolean isNull = valueNode.getValue() == null;
         if (isNull && valueNode.fromField)   {
            SummaryResult field = valueNode.getField();
            if (field instanceof OptionalSummary && ((OptionalSummary)field).isOptional())   {
               isNull = false;
            }
         }

         // The operand is released before the Boolean result node is made, since only the outcome
         // of the test is needed.
         ValueNode2.release(valueNode);
         return this.makeNode(unaryNode, BooleanValue.fromBoolean(isNull));
      } else   {
         // An operand that is not yet a value keeps the test undecided; visitPair releases the
         // operand only if that visit throws.
         return this.visitPair(unaryNode, operand);
      }
   }

   /**
    * Coerces a constant operand with FormulaValue.coerceToCurrency. The operand is released in
    * finally whether or not coercion succeeds.
    */
   @Override
   FormulaNode visitToCurrency(UnaryNode node, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 x = (ValueNode2)operand;
         try   {
            return this.makeNode(node, FormulaValue.coerceToCurrency(this.valueOf(x)));
         } finally   {
            ValueNode2.release(x);
         }
      } else   {
         return this.visitPair(node, operand);
      }
   }

   /**
    * Drops the wrapping unary node and hands back the already visited operand, which the caller
    * then owns.
    */
   @Override
   FormulaNode visitUnchanged(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      return operand;
   }

   /**
    * Same shape as visitToCurrency, using coerceToDateTime.
    */
   @Override
   FormulaNode visitToDateTime(UnaryNode node, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 x = (ValueNode2)operand;
         try   {
            return this.makeNode(node, FormulaValue.coerceToDateTime(this.valueOf(x)));
         } finally   {
            ValueNode2.release(x);
         }
      } else   {
         return this.visitPair(node, operand);
      }
   }

   /**
    * A constant date becomes the DateTimeValue at its end of day, and a null date gives a null
    * result. The cast assumes the operand's value is a DateValue.
    */
   @Override
   FormulaNode visitDateToEndOfDay(UnaryNode node, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 x = (ValueNode2)operand;
         try   {
            DateValue value = (DateValue)this.valueOf(x);
            if (value == null)   {
               return this.makeNode(node, (FormulaValue)null);
            }

            return this.makeNode(node, value.getEndOfDayDateTimeValue());
         } finally   {
            ValueNode2.release(x);
         }
      } else   {
         return this.visitPair(node, operand);
      }
   }

   /**
    * A constant date becomes a range with both ends included, from its start-of-day date-time to
    * its end-of-day date-time; null gives null.
    */
   @Override
   FormulaNode visitDateToRange(UnaryNode node, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 x = (ValueNode2)operand;
         try   {
            DateValue value = (DateValue)this.valueOf(x);
            if (value == null)   {
               return this.makeNode(node, (FormulaValue)null);
            }

            return this.makeNode(node, RangeValue.fromStartAndEndValues(value.getStartOfDayDateTimeValue(), value.getEndOfDayDateTimeValue(), true, true));
         } finally   {
            ValueNode2.release(x);
         }
      } else   {
         return this.visitPair(node, operand);
      }
   }

   /**
    * Maps each date of a constant date array to the same one-day range that visitDateToRange
    * builds, producing a dateTimeRange array of the same length.
    */
   @Override
   FormulaNode visitDateArrayToRanges(UnaryNode node, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 x = (ValueNode2)operand;
         try   {
            ArrayValue value = (ArrayValue)this.valueOf(x);
            if (value == null)   {
               return this.makeNode(node, (FormulaValue)null);
            }

            ArrayValue at = value;
            int length = at.getLength();
            // The pooled scratch array goes back to the pool in finally whether or not building
            // the ArrayValue succeeds, and the operand node is released by the outer finally. Null
            // date elements get no range written.
            FormulaValue[] va = ArgumentPool.acquireValues(length, this.context);

            try   {
               for(int i = 0; i < length; ++i)   {
                  DateValue dv = (DateValue)at.get(i);
                  if (dv != null)   {
                     va[i] = RangeValue.fromStartAndEndValues(dv.getStartOfDayDateTimeValue(), dv.getEndOfDayDateTimeValue(), true, true);
                  }
               }

               return this.makeNode(node, ArrayValue.fromArray(va, FormulaValueType.dateTimeRange));
            } finally   {
               ArgumentPool.releaseValues(va, this.context);
            }
         } finally   {
            ValueNode2.release(x);
         }
      } else   {
         return this.visitPair(node, operand);
      }
   }

   /**
    * Same shape as visitToCurrency, using coerceToRange.
    */
   @Override
   FormulaNode visitToRange(UnaryNode node, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 x = (ValueNode2)operand;
         try   {
            return this.makeNode(node, FormulaValue.coerceToRange(this.valueOf(x)));
         } finally   {
            ValueNode2.release(x);
         }
      } else   {
         return this.visitPair(node, operand);
      }
   }

   /**
    * Same shape as visitToCurrency, using coerceToArray.
    */
   @Override
   FormulaNode visitToArray(UnaryNode node, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 x = (ValueNode2)operand;
         try   {
            return this.makeNode(node, FormulaValue.coerceToArray(this.valueOf(x)));
         } finally   {
            ValueNode2.release(x);
         }
      } else   {
         return this.visitPair(node, operand);
      }
   }

   @Override
   FormulaNode visitNegateNumber(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      return this.negate(unaryNode, operand, false);
   }

   @Override
   FormulaNode visitNegateCurrency(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      return this.negate(unaryNode, operand, true);
   }

   /**
    * Shared by both negate visitors. The flag only chooses whether the negated scaled double is
    * wrapped as a NumberValue or a CurrencyValue, whatever the operand's own type.
    */
   private FormulaNode negate(UnaryNode unaryNode, FormulaNode operand, boolean asCurrency)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 valueNode = (ValueNode2)operand;
         try   {
            NumericValue value = (NumericValue)this.valueOf(valueNode);
            if (value == null)   {
               return this.makeNode(unaryNode, (FormulaValue)null);
            }

            // Negation works on the scaled double, so a scaled 250 becomes -250 on the same scale.
            // A null operand gives null earlier.
            double scaledResult = -value.getScaledDouble();
            return this.makeNode(unaryNode, !asCurrency?NumberValue.fromScaledDouble(scaledResult):CurrencyValue.fromScaledDouble(scaledResult));
         } finally   {
            ValueNode2.release(valueNode);
         }
      } else   {
         return this.visitPair(unaryNode, operand);
      }
   }

   /**
    * The placeholder wrapper adds nothing to the value, so the already visited operand replaces
    * it.
    */
   @Override
   FormulaNode visitPlaceholder(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      return operand;
   }

   /**
    * Same as visitPlaceholder: the literal wrapper is dropped in favor of its operand.
    */
   @Override
   FormulaNode visitLiteral(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      return operand;
   }

   /**
    * Normalizes a constant numeric value. When normalize returns the same instance, the operand
    * node itself is returned and valueNode is cleared, so the finally block does not release it.
    * Otherwise a new node holds the normalized value and the operand is released.
    */
   @Override
   FormulaNode visitNormalize(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 valueNode = (ValueNode2)operand;
         ValueNode2 newNode;
         try   {
            FormulaValue v = this.valueOf(valueNode);
            FormulaValue normalized = this.normalize(v);
            if (normalized != v)   {
               newNode = this.makeNode(unaryNode, normalized);
            } else   {
               newNode = valueNode;
               valueNode = null;
            }
         } finally   {
            ValueNode2.release(valueNode);
         }

         return newNode;
      } else   {
         return this.visitPair(unaryNode, operand);
      }
   }

   /**
    * Returns the same instance when nothing changes, which visitNormalize and the recursive calls
    * detect by reference. Arrays are normalized element by element, ranges bound by bound, and
    * scalars through getNormalizedNumericValue.
    */
   private FormulaValue normalize(FormulaValue value)   {
      if (value == null)   {
         return null;
      } else   {
         // Only numeric types, including numeric arrays and ranges, are expected here.
         Assert.check(value.getFormulaValueType().isNumeric());
         if (value.getFormulaValueType().isArray())   {
            ArrayValue array = (ArrayValue)value;
            boolean anyChanged = false;
            int length = array.getLength();
            FormulaValue[] values = ArgumentPool.acquireValues(length, this.context);

            try   {
               for(int i = 0; i < length; ++i)   {
                  FormulaValue v = array.get(i);
                  values[i] = this.normalize(v);
                  if (values[i] != v)   {
                     anyChanged = true;
                  }
               }

               // If every element came back as the same instance, the original array is returned,
               // and the scratch values go back to the pool unused.
               if (!anyChanged)   {
                  return array;
               }

               return ArrayValue.fromArray(values, array.getElementFormulaValueType());
            } finally   {
               ArgumentPool.releaseValues(values, this.context);
            }
         } else if (value.getFormulaValueType().isRange())   {
            RangeValue range = (RangeValue)value;
            // An open bound is null; normalize(null) returns null, so the reference test below
            // still treats that bound as unchanged.
            FormulaValue startValue = this.normalize((NumericValue)range.getStartValue());
            FormulaValue endValue = this.normalize((NumericValue)range.getEndValue());
            if (startValue == range.getStartValue() && endValue == range.getEndValue())   {
               return range;
            } else   {
               RangeValue newRange = RangeValue.fromStartAndEndValues(startValue, endValue, range.getIncludeStart(), range.getIncludeEnd());
               return newRange;
            }
         } else   {
            NumericValue nv = (NumericValue)value;
            return nv.getNormalizedNumericValue();
         }
      }
   }

   /**
    * Boolean negation of a constant; a null value stays null.
    */
   @Override
   FormulaNode visitNot(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 valueNode = (ValueNode2)operand;
         try   {
            BooleanValue value = (BooleanValue)this.valueOf(valueNode);
            if (value == null)   {
               return this.makeNode(unaryNode, (FormulaValue)null);
            }

            return this.makeNode(unaryNode, BooleanValue.fromBoolean(!value.getBoolean()));
         } finally   {
            ValueNode2.release(valueNode);
         }
      } else   {
         return this.visitPair(unaryNode, operand);
      }
   }

   /**
    * Adds two numeric operands as scaled doubles. It folds when both are constants and drops a
    * constant zero on either side.
    */
   @Override
   FormulaNode visitAdd(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean isCurrency)
      throws FormulaException2   {
      // Ownership scheme shared by the arithmetic and concat visitors. A value operand moves into
      // leftValue or rightValue and its operand variable is cleared, so the finally block releases
      // whatever the holders still reference. Any path that returns a value node, or keeps it in
      // the tree, first moves it back to the operand variable and clears the holder.
      ValueNode2 leftValue = null;
      if (leftOperand.nodeKind == NodeKind.VALUE)   {
         leftValue = (ValueNode2)leftOperand;
         leftOperand = null;
      }

      ValueNode2 rightValue = null;
      if (rightOperand.nodeKind == NodeKind.VALUE)   {
         rightValue = (ValueNode2)rightOperand;
         rightOperand = null;
      }

      try   {
         NumericValue v1 = null;
         if (leftValue != null)   {
            v1 = (NumericValue)this.valueOf(leftValue);
            // A null left constant makes the sum null before the right side is looked at.
            if (v1 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            // For x + 0 and 0 + x the other operand node itself is returned, whether or not it is
            // a constant. The zero node stays in its holder and is released.
            if (v1.getScaledDouble() == 0.0D)   {
               if (rightValue != null)   {
                  rightOperand = rightValue;
                  rightValue = null;
               }
               return rightOperand;
            }
         }

         if (rightValue != null)   {
            NumericValue v2 = (NumericValue)this.valueOf(rightValue);
            if (v2 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            if (v2.getScaledDouble() == 0.0D)   {
               if (leftValue != null)   {
                  leftOperand = leftValue;
                  leftValue = null;
               }
               return leftOperand;
            }

            // When both are constants the scaled doubles are added, so scaled 150 plus 250 gives
            // scaled 400, wrapped as currency when isCurrency is set.
            if (v1 != null)   {
               double scaledResult = v1.getScaledDouble() + v2.getScaledDouble();
               return this.makeNode(binaryNode, !isCurrency?NumberValue.fromScaledDouble(scaledResult):CurrencyValue.fromScaledDouble(scaledResult));
            }
         }

         // Not folded: value operands are handed back to the operand variables, so keepBinary
         // receives them and the finally block leaves them alone.
         if (leftValue != null)   {
            leftOperand = leftValue;
            leftValue = null;
         }

         if (rightValue != null)   {
            rightOperand = rightValue;
            rightValue = null;
         }
      } finally   {
         ValueNode2.release(leftValue);
         ValueNode2.release(rightValue);
      }

      return this.keepBinary(binaryNode, leftOperand, rightOperand);
   }

   /**
    * Adds whole days to a date. The operands arrive as date and number, and inOrder tells whether
    * the expression had them in that order, so a node that is kept is rebuilt with the original
    * order.
    */
   @Override
   FormulaNode visitDateAddNumber(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean inOrder)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            DateValue dd = (DateValue)this.valueOf(leftValue);
            NumberValue d = (NumberValue)this.valueOf(rightValue);
            if (dd == null || d == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            // The day count is taken with getInt, so only an integer amount reaches
            // addNumberToDate.
            return this.makeNode(binaryNode, dd.addNumberToDate(d.getInt()));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return inOrder?this.keepBinary(binaryNode, leftOperand, rightOperand):this.keepBinary(binaryNode, rightOperand, leftOperand);
      }
   }

   /**
    * Combines a constant date and a constant time into one DateTimeValue. inOrder restores the
    * original operand order when the node is kept.
    */
   @Override
   FormulaNode visitDateAddTime(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean inOrder)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            DateValue dateValue = (DateValue)this.valueOf(leftValue);
            TimeValue timeValue = (TimeValue)this.valueOf(rightValue);
            if (dateValue == null || timeValue == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            return this.makeNode(binaryNode, DateTimeValue.fromDateAndTimeValues(dateValue, timeValue));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return inOrder?this.keepBinary(binaryNode, leftOperand, rightOperand):this.keepBinary(binaryNode, rightOperand, leftOperand);
      }
   }

   /**
    * Adds a number to a time, passing it to addNumberToTime as a double; inOrder is handled as in
    * the date visitors.
    */
   @Override
   FormulaNode visitTimeAddNumber(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean inOrder)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            TimeValue dd = (TimeValue)this.valueOf(leftValue);
            NumberValue d = (NumberValue)this.valueOf(rightValue);
            if (dd == null || d == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            return this.makeNode(binaryNode, dd.addNumberToTime(d.getDouble()));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return inOrder?this.keepBinary(binaryNode, leftOperand, rightOperand):this.keepBinary(binaryNode, rightOperand, leftOperand);
      }
   }

   /**
    * Adds a number to a date-time, passing it to addNumberToDateTime as a double.
    */
   @Override
   FormulaNode visitDateTimeAddNumber(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean inOrder)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            DateTimeValue dd = (DateTimeValue)this.valueOf(leftValue);
            NumberValue d = (NumberValue)this.valueOf(rightValue);
            if (dd == null || d == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            return this.makeNode(binaryNode, dd.addNumberToDateTime(d.getDouble()));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return inOrder?this.keepBinary(binaryNode, leftOperand, rightOperand):this.keepBinary(binaryNode, rightOperand, leftOperand);
      }
   }

   /**
    * String concatenation using the visitAdd ownership scheme. An empty constant on either side
    * returns the other operand node unchanged, and a null constant makes the result null.
    */
   @Override
   FormulaNode visitConcat(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      ValueNode2 leftValue = null;
      if (leftOperand.nodeKind == NodeKind.VALUE)   {
         leftValue = (ValueNode2)leftOperand;
         leftOperand = null;
      }

      ValueNode2 rightValue = null;
      if (rightOperand.nodeKind == NodeKind.VALUE)   {
         rightValue = (ValueNode2)rightOperand;
         rightOperand = null;
      }

      try   {
         StringValue sv1 = null;
         if (leftValue != null)   {
            sv1 = (StringValue)this.valueOf(leftValue);
            if (sv1 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            if (sv1.getString().length() == 0)   {
               if (rightValue != null)   {
                  rightOperand = rightValue;
                  rightValue = null;
               }
               return rightOperand;
            }
         }

         if (rightValue != null)   {
            StringValue sv2 = (StringValue)this.valueOf(rightValue);
            if (sv2 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            if (sv2.getString().length() == 0)   {
               if (leftValue != null)   {
                  leftOperand = leftValue;
                  leftValue = null;
               }
               return leftOperand;
            }

            if (sv1 != null)   {
               // When both are constants a new StringValue is built, so "ab" and "cd" give "abcd".
               return this.makeNode(binaryNode, StringValue.fromString(new StringBuffer().append(sv1.getString()).append(sv2.getString()).toString()));
            }
         }

         if (leftValue != null)   {
            leftOperand = leftValue;
            leftValue = null;
         }

         if (rightValue != null)   {
            rightOperand = rightValue;
            rightValue = null;
         }
      } finally   {
         ValueNode2.release(leftValue);
         ValueNode2.release(rightValue);
      }

      return this.keepBinary(binaryNode, leftOperand, rightOperand);
   }

   /**
    * Joins two arrays. Two constants give one ArrayValue with the right elements after the left
    * ones, typed by the left array's element type.
    */
   @Override
   FormulaNode visitJoinArrays(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            ArrayValue lav = (ArrayValue)this.valueOf(leftValue);
            ArrayValue rav = (ArrayValue)this.valueOf(rightValue);
            if (lav == null || rav == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            List newArray = lav.getList();
            newArray.addAll(rav.getList());
            return this.makeNode(binaryNode, ArrayValue.fromList(newArray, lav.getElementFormulaValueType()));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      }

      // If either side is neither an ARRAY literal nor a value, the join stays a binary node.
      if (leftOperand.nodeKind != NodeKind.ARRAY && leftOperand.nodeKind != NodeKind.VALUE || rightOperand.nodeKind != NodeKind.ARRAY && rightOperand.nodeKind != NodeKind.VALUE)   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }

      // Otherwise both sides are array literals or constants, and the join becomes an ARRAY
      // literal whose two items are the operands themselves; those operands now belong to the new
      // node.
      ArrayLiteralNode sourceNode = new ArrayLiteralNode(binaryNode, NodeKind.ARRAY);
      sourceNode.add(NodeKind.ARRAY, leftOperand);
      sourceNode.add(NodeKind.ARRAY, rightOperand);
      return sourceNode;
   }

   /**
    * Subtraction. Unlike addition, a zero on the left is not dropped, because 0 - x is not x, but
    * x - 0 returns the node of x.
    */
   @Override
   FormulaNode visitSubtract(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean isCurrency)
      throws FormulaException2   {
      ValueNode2 leftValue = null;
      if (leftOperand.nodeKind == NodeKind.VALUE)   {
         leftValue = (ValueNode2)leftOperand;
         leftOperand = null;
      }

      ValueNode2 rightValue = null;
      if (rightOperand.nodeKind == NodeKind.VALUE)   {
         rightValue = (ValueNode2)rightOperand;
         rightOperand = null;
      }

      try   {
         NumericValue v1 = null;
         if (leftValue != null)   {
            v1 = (NumericValue)this.valueOf(leftValue);
            if (v1 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }
         }

         if (rightValue != null)   {
            NumericValue v2 = (NumericValue)this.valueOf(rightValue);
            if (v2 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            if (v2.getScaledDouble() == 0.0D)   {
               if (leftValue != null)   {
                  leftOperand = leftValue;
                  leftValue = null;
               }
               return leftOperand;
            }

            if (v1 != null)   {
               // For example, scaled 400 minus scaled 150 gives scaled 250.
               double scaledResult = v1.getScaledDouble() - v2.getScaledDouble();
               return this.makeNode(binaryNode, !isCurrency?NumberValue.fromScaledDouble(scaledResult):CurrencyValue.fromScaledDouble(scaledResult));
            }
         }

         if (leftValue != null)   {
            leftOperand = leftValue;
            leftValue = null;
         }

         if (rightValue != null)   {
            rightOperand = rightValue;
            rightValue = null;
         }
      } finally   {
         ValueNode2.release(leftValue);
         ValueNode2.release(rightValue);
      }

      return this.keepBinary(binaryNode, leftOperand, rightOperand);
   }

   /**
    * Subtracts whole days from a date by calling addNumberToDate with the negated getInt count.
    */
   @Override
   FormulaNode visitDateSubtractNumber(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            DateValue dd = (DateValue)this.valueOf(leftValue);
            NumberValue d = (NumberValue)this.valueOf(rightValue);
            if (dd == null || d == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            return this.makeNode(binaryNode, dd.addNumberToDate(-d.getInt()));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Counts the days between two constant dates by subtracting their getCRDate values as longs. A
    * left date earlier than the right one gives a negative count.
    */
   @Override
   FormulaNode visitDateDiffDays(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            DateValue dd1 = (DateValue)this.valueOf(leftValue);
            DateValue dd2 = (DateValue)this.valueOf(rightValue);
            if (dd1 == null || dd2 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            return this.makeNode(binaryNode, NumberValue.fromLong(dd1.getCRDate() - dd2.getCRDate()));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Subtracts a number from a time by calling addNumberToTime with the negated double.
    */
   @Override
   FormulaNode visitTimeSubtractNumber(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            TimeValue dd = (TimeValue)this.valueOf(leftValue);
            NumberValue d = (NumberValue)this.valueOf(rightValue);
            if (dd == null || d == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            return this.makeNode(binaryNode, dd.addNumberToTime(-d.getDouble()));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Seconds between two constant times, as a double.
    */
   @Override
   FormulaNode visitTimeDiffSeconds(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            TimeValue dd1 = (TimeValue)this.valueOf(leftValue);
            TimeValue dd2 = (TimeValue)this.valueOf(rightValue);
            if (dd1 == null || dd2 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            // The nanosecond difference is normalized by TimeValue.NormalizeTimeInNs and then
            // divided by 1.0E9 to give seconds.
            return this.makeNode(binaryNode, NumberValue.fromDouble(TimeValue.NormalizeTimeInNs(dd1.getTimeInNs() - dd2.getTimeInNs()) / 1.0E9D));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Subtracts a number from a date-time by adding the negated double.
    */
   @Override
   FormulaNode visitDateTimeSubtractNumber(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            DateTimeValue dd = (DateTimeValue)this.valueOf(leftValue);
            NumberValue d = (NumberValue)this.valueOf(rightValue);
            if (dd == null || d == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            return this.makeNode(binaryNode, dd.addNumberToDateTime(-d.getDouble()));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Difference of two constant date-times as a fractional count of days.
    */
   @Override
   FormulaNode visitDateTimeDiff(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            DateTimeValue dd1 = (DateTimeValue)this.valueOf(leftValue);
            DateTimeValue dd2 = (DateTimeValue)this.valueOf(rightValue);
            if (dd1 == null || dd2 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            // For example, dates 3 days apart with times 12:00 and 06:00 give 3 + 2.16E13 /
            // 8.64E13 = 3.25.
            DateValue d1 = dd1.getDateValue();
            TimeValue t1 = dd1.getTimeValue();
            DateValue d2 = dd2.getDateValue();
            TimeValue t2 = dd2.getTimeValue();
            // Days between the dates plus the time difference as a fraction of a day (8.64E13 ns).
            return this.makeNode(binaryNode, NumberValue.fromDouble(d1.getCRDate() - d2.getCRDate() + (t1.getTimeInNs() - t2.getTimeInNs()) / 8.64E13D));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Multiplication on scaled doubles, with shortcuts for a constant zero and for the shared one
    * instances.
    */
   @Override
   FormulaNode visitMultiply(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean isCurrency)
      throws FormulaException2   {
      ValueNode2 leftValue = null;
      if (leftOperand.nodeKind == NodeKind.VALUE)   {
         leftValue = (ValueNode2)leftOperand;
         leftOperand = null;
      }

      ValueNode2 rightValue = null;
      if (rightOperand.nodeKind == NodeKind.VALUE)   {
         rightValue = (ValueNode2)rightOperand;
         rightOperand = null;
      }

      try   {
         NumericValue v1 = null;
         if (leftValue != null)   {
            v1 = (NumericValue)this.valueOf(leftValue);
            if (v1 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            // A constant zero on either side makes the whole product zero, as currency or number
            // by isCurrency. The other operand is discarded even when it is not a constant, so a
            // null constant on the right does not make this result null.
            if (v1.getScaledDouble() == 0.0D)   {
               return this.makeNode(binaryNode, isCurrency?CurrencyValue.zero:NumberValue.zero);
            }

            // The identity test compares by reference with the shared NumberValue.one, so only
            // that instance lets the other operand node pass through unchanged; a separately built
            // one is multiplied normally.
            if (v1 == NumberValue.one)   {
               if (rightValue != null)   {
                  rightOperand = rightValue;
                  rightValue = null;
               }
               return rightOperand;
            }

            // When folding, a currency one turns the other operand into a currency conversion that
            // is visited again, so the conversion folds at once if that operand is a constant.
            if (!this.valueMode && v1 == CurrencyValue.one)   {
               if (rightValue != null)   {
                  rightOperand = rightValue;
                  rightValue = null;
               }
               return this.visitNode(this.convertToCurrency(rightOperand));
            }
         }

         if (rightValue != null)   {
            NumericValue v2 = (NumericValue)this.valueOf(rightValue);
            if (v2 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            if (v2.getScaledDouble() == 0.0D)   {
               return this.makeNode(binaryNode, isCurrency?CurrencyValue.zero:NumberValue.zero);
            }

            if (v2 == NumberValue.one)   {
               if (leftValue != null)   {
                  leftOperand = leftValue;
                  leftValue = null;
               }
               return leftOperand;
            }

            if (!this.valueMode && v2 == CurrencyValue.one)   {
               if (leftValue != null)   {
                  leftOperand = leftValue;
                  leftValue = null;
               }
               return this.visitNode(this.convertToCurrency(leftOperand));
            }

            // The scaled product is divided by 100: scaled 300 times scaled 250 is 75000, which is
            // stored as scaled 750.
            if (v1 != null)   {
               double scaledResult = v1.getScaledDouble() * v2.getScaledDouble() / 100.0D;
               return this.makeNode(binaryNode, !isCurrency?NumberValue.fromScaledDouble(scaledResult):CurrencyValue.fromScaledDouble(scaledResult));
            }
         }

         if (leftValue != null)   {
            leftOperand = leftValue;
            leftValue = null;
         }

         if (rightValue != null)   {
            rightOperand = rightValue;
            rightValue = null;
         }
      } finally   {
         ValueNode2.release(leftValue);
         ValueNode2.release(rightValue);
      }

      return this.keepBinary(binaryNode, leftOperand, rightOperand);
   }

   /**
    * Division shared by three node kinds: plain division, PERCENT_OF and PERCENT_DIVIDE_ALT. A
    * null constant on either side gives null. A dividend that is not a constant keeps the node
    * even when the divisor is zero.
    */
   @Override
   FormulaNode visitDivide(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean isCurrency)
      throws FormulaException2   {
      ValueNode2 leftValue = null;
      if (leftOperand.nodeKind == NodeKind.VALUE)   {
         leftValue = (ValueNode2)leftOperand;
         leftOperand = null;
      }

      ValueNode2 rightValue = null;
      if (rightOperand.nodeKind == NodeKind.VALUE)   {
         rightValue = (ValueNode2)rightOperand;
         rightOperand = null;
      }

      try   {
         NumericValue v1 = null;
         if (leftValue != null)   {
            v1 = (NumericValue)this.valueOf(leftValue);
            if (v1 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }
         }

         if (rightValue != null)   {
            NumericValue v2 = (NumericValue)this.valueOf(rightValue);
            if (v2 == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            // Dividing by the shared NumberValue.one instance returns the dividend node unchanged.
            // PERCENT_OF is excluded because dividing by one there yields 100 times the dividend,
            // and PERCENT_DIVIDE_ALT because it must still truncate the dividend.
            // The test is by reference, so a distinct instance equal to one is divided
            // arithmetically instead.
            if (v2 == NumberValue.one && binaryNode.nodeKind != NodeKind.PERCENT_OF && binaryNode.nodeKind != NodeKind.PERCENT_DIVIDE_ALT)   {
               if (leftValue != null)   {
                  leftOperand = leftValue;
                  leftValue = null;
               }
               return leftOperand;
            }

            if (v1 != null)   {
               if (v2.getScaledDouble() != 0.0D)   {
                  // Worked numbers, with dividend scaled 600 and divisor scaled 200. Plain
                  // division gives 600 * 100 / 200 = 300. PERCENT_OF gives 600 * 100 * 100 / 200 =
                  // 30000. PERCENT_DIVIDE_ALT gives 600 / 200 = 3, truncated by the int cast and
                  // scaled back to 300; a dividend of 700 gives 3.5, which also ends as 300.
                  double scaledResult = v1.getScaledDouble();
                  if (binaryNode.nodeKind != NodeKind.PERCENT_DIVIDE_ALT)   {
                     scaledResult *= 100.0D;
                  }

                  if (binaryNode.nodeKind == NodeKind.PERCENT_OF)   {
                     scaledResult *= 100.0D;
                  }

                  scaledResult /= v2.getScaledDouble();
                  if (binaryNode.nodeKind == NodeKind.PERCENT_DIVIDE_ALT)   {
                     scaledResult = (int)scaledResult * 100.0D;
                  }

                  return this.makeNode(binaryNode, !isCurrency?NumberValue.fromScaledDouble(scaledResult):CurrencyValue.fromScaledDouble(scaledResult));
               }

               // A zero divisor with a constant dividend raises DivisionByZero. The only exception
               // is folding with throwOnError off, where the node is kept for evaluation time.
               if (this.valueMode || this.throwOnError)   {
                  throw this.formulaError("DivisionByZero", binaryNode);
               }
            }
         }

         if (leftValue != null)   {
            leftOperand = leftValue;
            leftValue = null;
         }

         if (rightValue != null)   {
            rightOperand = rightValue;
            rightValue = null;
         }
      } finally   {
         ValueNode2.release(leftValue);
         ValueNode2.release(rightValue);
      }

      return this.keepBinary(binaryNode, leftOperand, rightOperand);
   }

   /**
    * Remainder of two constants, taken after rounding both scaled doubles with
    * NumberHelper.roundTo(x, 0).
    */
   @Override
   FormulaNode visitModulo(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean isCurrency)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            NumericValue lv = (NumericValue)this.valueOf(leftValue);
            NumericValue rv = (NumericValue)this.valueOf(rightValue);
            if (lv == null || rv == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            // For example, scaled 750 % scaled 200 gives scaled 150. Java's % on doubles keeps the
            // dividend's sign, so -750 % 200 gives -150.
            if (rv.getScaledDouble() != 0.0D)   {
               double answer = NumberHelper.roundTo(lv.getScaledDouble(), 0) % NumberHelper.roundTo(rv.getScaledDouble(), 0);
               return this.makeNode(binaryNode, !isCurrency?NumberValue.fromScaledDouble(answer):CurrencyValue.fromScaledDouble(answer));
            }

            // A zero divisor raises an error as in visitDivide, or, when folding with throwOnError
            // off, both constants stay in the kept node.
            if (this.valueMode || this.throwOnError)   {
               throw this.formulaError("DivisionByZero", binaryNode);
            }

            // The operands stay in the kept node.
            leftValue = null;
            rightValue = null;
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }

         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Raises a constant to a constant power.
    */
   @Override
   FormulaNode visitPower(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            NumericValue lv = (NumericValue)this.valueOf(leftValue);
            NumericValue rv = (NumericValue)this.valueOf(rightValue);
            if (lv == null || rv == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            // Power works on getDouble values, not scaled ones, and the result is wrapped as a
            // NumberValue even for currency operands.
            double answer = Math.pow(lv.getDouble(), rv.getDouble());
            return this.makeNode(binaryNode, NumberValue.fromDouble(answer));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Equality of two constants through FormulaTypeRules.isEqual with the context's comparator;
    * null values are passed to isEqual as they are. The NOT_EQUAL kind shares this visitor and
    * inverts the answer.
    */
   @Override
   FormulaNode visitEquals(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            boolean equals = FormulaTypeRules.isEqual(this.valueOf(leftValue), this.valueOf(rightValue), this.context.getComparison().getComparator());
            if (binaryNode.nodeKind == NodeKind.NOT_EQUAL)   {
               equals = !equals;
            }

            return this.makeNode(binaryNode, BooleanValue.fromBoolean(equals));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Ordering comparison of two constants. The node's kind code picks the FormulaTypeRules test,
    * and an unexpected code trips Assert.check and yields false.
    */
   @Override
   FormulaNode visitCompare(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            FormulaValue lv = this.valueOf(leftValue);
            FormulaValue rv = this.valueOf(rightValue);
            Comparator comparator = this.context.getComparison().getComparator();
            boolean result = false;
            switch(binaryNode.nodeKind.getCode())   {
            case 57:
               result = FormulaTypeRules.isLessThan(lv, rv, comparator);
               break;
            case 58:
               result = FormulaTypeRules.isGreaterThan(lv, rv, comparator);
               break;
            case 59:
               result = FormulaTypeRules.isLessOrEqual(lv, rv, comparator);
               break;
            case 60:
               result = FormulaTypeRules.isGreaterOrEqual(lv, rv, comparator);
               break;
            default:
               Assert.check(false);
               break;
            }

            return this.makeNode(binaryNode, BooleanValue.fromBoolean(result));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Membership of a constant value in a constant range, tested with the context comparator. A
    * NOT_EQUAL kind inverts the answer, and inOrder restores the operand order when the node is
    * kept.
    */
   @Override
   FormulaNode visitInRange(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean inOrder)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            boolean inRange = FormulaTypeRules.isInRange(this.valueOf(leftValue), (RangeValue)this.valueOf(rightValue), this.context.getComparison().getComparator());
            if (binaryNode.nodeKind == NodeKind.NOT_EQUAL)   {
               inRange = !inRange;
            }

            return this.makeNode(binaryNode, BooleanValue.fromBoolean(inRange));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return inOrder?this.keepBinary(binaryNode, leftOperand, rightOperand):this.keepBinary(binaryNode, rightOperand, leftOperand);
      }
   }

   /**
    * Membership of the left constant in the right constant array through isInArray, with the same
    * NOT_EQUAL and inOrder handling as visitInRange.
    */
   @Override
   FormulaNode visitInArray(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean inOrder)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            boolean inArray = FormulaTypeRules.isInArray(this.valueOf(leftValue), (ArrayValue)this.valueOf(rightValue), this.context.getComparison().getComparator());
            if (binaryNode.nodeKind == NodeKind.NOT_EQUAL)   {
               inArray = !inArray;
            }

            return this.makeNode(binaryNode, BooleanValue.fromBoolean(inArray));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return inOrder?this.keepBinary(binaryNode, leftOperand, rightOperand):this.keepBinary(binaryNode, rightOperand, leftOperand);
      }
   }

   /**
    * Performs the same isInArray test of the left value against the right array as visitInArray,
    * with the same NOT_EQUAL and inOrder handling.
    */
   @Override
   FormulaNode visitContainsArray(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean inOrder)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            boolean contains = FormulaTypeRules.isInArray(this.valueOf(leftValue), (ArrayValue)this.valueOf(rightValue), this.context.getComparison().getComparator());
            if (binaryNode.nodeKind == NodeKind.NOT_EQUAL)   {
               contains = !contains;
            }

            return this.makeNode(binaryNode, BooleanValue.fromBoolean(contains));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return inOrder?this.keepBinary(binaryNode, leftOperand, rightOperand):this.keepBinary(binaryNode, rightOperand, leftOperand);
      }
   }

   /**
    * Substring test: true when the left string occurs in the right one.
    */
   @Override
   FormulaNode visitContains(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            StringValue sub = (StringValue)this.valueOf(leftValue);
            StringValue sup = (StringValue)this.valueOf(rightValue);
            // A null on either side gives false, not null.
            if (sub == null || sup == null)   {
               return this.makeNode(binaryNode, BooleanValue.FALSE);
            }

            String subStr = sub.getString();
            String supStr = sup.getString();
            // Only case mode code 1 lowers both strings with the context locale first; under any
            // other code indexOf compares them as they are, so case matters.
            if (this.context.getStringOptions().getCaseMode().getCode() == 1)   {
               subStr = subStr.toLowerCase(this.context.getStringOptions().getLocale());
               supStr = supStr.toLowerCase(this.context.getStringOptions().getLocale());
            }

            // An empty left string is found at position 0, so it counts as contained in any
            // string.
            return this.makeNode(binaryNode, BooleanValue.fromBoolean(supStr.indexOf(subStr) >= 0));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Compares a constant value against a constant range. The node's kind code chooses the
    * comparison. With inOrder set, each code maps to the reverse of the direction visitCompare
    * uses for that code; otherwise it maps to the same direction. A code outside the four leaves
    * EQUAL.
    */
   @Override
   FormulaNode visitRangeCompare(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand, boolean inOrder)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            FormulaValue lv = this.valueOf(leftValue);
            RangeValue rv = (RangeValue)this.valueOf(rightValue);
            Assert.check(binaryNode.nodeKind == NodeKind.RANGE_COMPARE_LT || binaryNode.nodeKind == NodeKind.RANGE_COMPARE_GT || binaryNode.nodeKind == NodeKind.RANGE_COMPARE_LE || binaryNode.nodeKind == NodeKind.RANGE_COMPARE_GE);
            FormulaTypeRules.Comparison comparison = FormulaTypeRules.Comparison.EQUAL;
            if (inOrder)   {
               switch(binaryNode.nodeKind.getCode())   {
               case 57:
                  comparison = FormulaTypeRules.Comparison.GREATER_THAN;
                  break;
               case 58:
                  comparison = FormulaTypeRules.Comparison.LESS_THAN;
                  break;
               case 59:
                  comparison = FormulaTypeRules.Comparison.GREATER_OR_EQUAL;
                  break;
               case 60:
                  comparison = FormulaTypeRules.Comparison.LESS_OR_EQUAL;
                  break;
               default:
                  break;
               }
            } else   {
               switch(binaryNode.nodeKind.getCode())   {
               case 57:
                  comparison = FormulaTypeRules.Comparison.LESS_THAN;
                  break;
               case 58:
                  comparison = FormulaTypeRules.Comparison.GREATER_THAN;
                  break;
               case 59:
                  comparison = FormulaTypeRules.Comparison.LESS_OR_EQUAL;
                  break;
               case 60:
                  comparison = FormulaTypeRules.Comparison.GREATER_OR_EQUAL;
                  break;
               default:
                  break;
               }
            }

            return this.makeNode(binaryNode, BooleanValue.fromBoolean(FormulaTypeRules.compareWithRange(comparison, lv, rv, this.context.getComparison().getComparator())));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return inOrder?this.keepBinary(binaryNode, leftOperand, rightOperand):this.keepBinary(binaryNode, rightOperand, leftOperand);
      }
   }

   /**
    * Builds a range from two constant bounds. The kind code decides which ends are included, and a
    * null bound makes the whole range null.
    */
   @Override
   FormulaNode visitMakeRange(BinaryNode binaryNode, FormulaNode leftOperand, FormulaNode rightOperand)
      throws FormulaException2   {
      if (leftOperand.nodeKind == NodeKind.VALUE && rightOperand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 leftValue = (ValueNode2)leftOperand;
         ValueNode2 rightValue = (ValueNode2)rightOperand;
         try   {
            FormulaValue start = this.valueOf(leftValue);
            FormulaValue end = this.valueOf(rightValue);
            if (start == null || end == null)   {
               return this.makeNode(binaryNode, (FormulaValue)null);
            }

            boolean includeStart = true;
            boolean includeEnd = true;
            // Code 47 includes both ends, 48 excludes the start, 49 excludes the end, and 50
            // excludes both.
            switch(binaryNode.nodeKind.getCode())   {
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
            // An unexpected kind trips Assert.check and the node is returned unfolded; the operand
            // nodes are still released by the finally block.
            default:
               Assert.check(false);
               return binaryNode;
            }

            return this.makeNode(binaryNode, RangeValue.fromStartAndEndValues(start, end, includeStart, includeEnd));
         } finally   {
            ValueNode2.release(leftValue);
            ValueNode2.release(rightValue);
         }
      } else   {
         return this.keepBinary(binaryNode, leftOperand, rightOperand);
      }
   }

   /**
    * Builds a one-sided range from a single constant; the missing bound stays null.
    */
   @Override
   FormulaNode visitRangeFromValue(UnaryNode unaryNode, FormulaNode operand)
      throws FormulaException2   {
      if (operand.nodeKind == NodeKind.VALUE)   {
         ValueNode2 valueNode = (ValueNode2)operand;
         try   {
            FormulaValue v = this.valueOf(valueNode);
            if (v == null)   {
               return this.makeNode(unaryNode, (FormulaValue)null);
            }

            FormulaValue start = null;
            FormulaValue end = null;
            boolean includeStart = true;
            boolean includeEnd = true;
            // Code 52 falls through into 51, so it clears includeEnd and then shares 51's end
            // assignment. Likewise 54 clears includeStart and then shares 53's start assignment.
            switch(unaryNode.nodeKind.getCode())   {
            case 52:
               includeEnd = false;
            case 51:
               end = v;
               break;
            case 54:
               includeStart = false;
            case 53:
               start = v;
               break;
            default:
               Assert.check(false);
               return unaryNode;
            }

            return this.makeNode(unaryNode, RangeValue.fromStartAndEndValues(start, end, includeStart, includeEnd));
         } finally   {
            ValueNode2.release(valueNode);
         }
      } else   {
         return this.visitPair(unaryNode, operand);
      }
   }

   /**
    * Folds an array literal whose elements are all constants into one ArrayValue.
    */
   @Override
   FormulaNode visitArrayLiteral(ArrayLiteralNode expr, FormulaNode [] elements)
      throws FormulaException2   {
      int count = elements.length;
      boolean allValues = true;

      // The scan stops at the first element that is not a value. A null element met before that
      // point makes the whole literal null.
      for(int i = 0; i < count; ++i)   {
         FormulaNode element = elements[i];
         if (element == null)   {
            return null;
         }

         if (element.nodeKind != NodeKind.VALUE)   {
            allValues = false;
            break;
         }
      }

      // All constants: the values are gathered into a pooled array and built into an ArrayValue
      // typed by the literal's non-array element type. Every element node is released in finally,
      // and the pooled array goes back to the pool there too.
      if (allValues)   {
         FormulaValue[] values = ArgumentPool.acquireValues(count, this.context);
         try   {
            for(int i = 0; i < count; ++i)   {
               values[i] = this.valueOf((ValueNode2)elements[i]);
            }

            return this.makeNode(expr, ArrayValue.fromArray(values, expr.valueType.getNonArrayFormulaValueType()));
         } finally   {
            for(int i = 0; i < count; ++i)   {
               ValueNode2.release((ValueNode2)elements[i]);
            }

            ArgumentPool.releaseValues(values, this.context);
         }
      }

      // Otherwise the literal is reused when isUnchanged reports that the visited elements match,
      // and rebuilt around them when they do not.
      if (this.isUnchanged(expr, elements))   {
         return expr;
      }

      return new ArrayLiteralNode(expr, elements);
   }

   /**
    * Redimensions an array variable in value mode. When folding, the subscript node is only
    * rebuilt if its target or size changed.
    */
   @Override
   FormulaNode visitRedim(SubscriptNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (this.valueMode)   {
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            VariableSymbol symbol = ((VariableReferenceNode)lhs).getSymbol();
            NumberValue size = (NumberValue)this.valueOf(rr);
            // A null size leaves the variable untouched and gives a null result.
            if (size == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            int len;

            // An IndexOutOfBoundsException from NumberHelper.toLength is reported as NumberTooBig,
            // and a length below 1 as ArgumentNotPositive; both errors are located at the size
            // node.
            try   {
               len = NumberHelper.toLength(size);
               if (len < 1)   {
                  throw this.formulaError("ArgumentNotPositive", rr);
               }
            } catch (IndexOutOfBoundsException e)   {
               throw this.formulaError("NumberTooBig", rr);
            }

            FormulaValueType elemType = symbol.getType().getNonArrayFormulaValueType();
            FormulaValue[] vals = ArgumentPool.acquireValues(len, this.context);
            ArrayValue arr;

            try   {
               // Every slot starts as the zero value of the element type, which is computed once
               // and shared by all slots.
               FormulaValue zero = FormulaValue.makeZeroValue(elemType);

               for(int j = 0; j < len; ++j)   {
                  vals[j] = zero;
               }

               // Preserving keeps the first min(old, new) elements. A length-5 array redimensioned
               // to 3 keeps its first three; a length-2 array redimensioned to 4 keeps two and
               // gets two zeros. Without preservation, or with no old value, every slot is zero.
               if (n.preservesContents())   {
                  ArrayValue old = (ArrayValue)this.context.getVariableValues().getValue(symbol);
                  if (old != null)   {
                     int smallerLen = old.getLength();
                     if (smallerLen > len)   {
                        smallerLen = len;
                     }

                     for(int i = 0; i < smallerLen; ++i)   {
                        vals[i] = old.get(i);
                     }
                  }
               }

               arr = ArrayValue.fromArray(vals, elemType);
            } finally   {
               ArgumentPool.releaseValues(vals, this.context);
            }

            // The new array is stored as the variable's value and also returned as the result.
            this.context.getVariableValues().setValue(symbol, arr);
            if (variableLogger.isDebugEnabled() && symbol.getScope() != VariableSymbol.VariableScope.UNSCOPED)   {
               variableLogger.debug(new StringBuffer().append("Redimensioned ").append(symbol.getScope()).append(" variable '").append(symbol.getName()).append("' to: ").append(arr).toString());
            }

            return this.makeNode(n, arr);
         } finally   {
            ValueNode2.release(rr);
         }
      }

      // When folding, the same node is returned if both children came back unchanged; otherwise a
      // copy with the new target and index is returned.
      if (lhs == n.getTarget() && rhs == n.getIndex())   {
         return n;
      }

      SubscriptNode copy = (SubscriptNode)n.copy();
      copy.setTarget(lhs);
      copy.setIndex(rhs);
      return copy;
   }

   /**
    * Picks one character of a constant string by a 1-based index, converted by toIndex.
    */
   @Override
   FormulaNode visitSubstring(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            StringValue sv = (StringValue)this.valueOf(lr);
            NumberValue offset = (NumberValue)this.valueOf(rr);
            if (sv == null || offset == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            int oldLen = sv.getString().length();
            // maxLen is Integer.MAX_VALUE, so an index past the end is clamped, not rejected. With
            // "abc", index 2 gives "b", -1 gives "c", 5 gives an empty string, and 0 or -4 raise
            // SubscriptOutOfRange.
            int idx = this.toIndex(offset, oldLen, Integer.MAX_VALUE);
            if (idx >= 0)   {
               String res = "";
               if (idx < oldLen)   {
                  res = sv.getString().substring(idx, idx + 1);
               }

               return this.makeNode(n, StringValue.fromString(res));
            }

            // An out-of-range index raises SubscriptOutOfRange, except when folding with
            // throwOnError off, where the constants are kept in the node.
            if (this.valueMode || this.throwOnError)   {
               throw this.formulaError("SubscriptOutOfRange", rr);
            }

            // The operands stay in the kept node.
            lr = null;
            rr = null;
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }

         return this.keepBinary(n, lhs, rhs);
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * Substring by a range of 1-based positions, converted by toIndexRange.
    */
   @Override
   FormulaNode visitSubstringRange(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            StringValue sv = (StringValue)this.valueOf(lr);
            RangeValue range = (RangeValue)this.valueOf(rr);
            if (sv == null || range == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            int oldLen = sv.getString().length();
            // With "abcde", 2 to 4 gives "bcd", and 4 to 2 gives the same after the bounds are
            // swapped. 2 to 4 with the end excluded gives "bc".
            int[] idxs = this.toIndexRange(range, oldLen, Integer.MAX_VALUE);
            if (idxs != null)   {
               String res = "";
               // The begin index equals oldLen when the range starts past the end, so the result
               // is the empty string. For example, "abc" from 5 with an open end collapses to
               // [3,3).
               if (idxs[0] < oldLen)   {
                  res = sv.getString().substring(idxs[0], idxs[1]);
               }

               return this.makeNode(n, StringValue.fromString(res));
            }

            if (this.valueMode || this.throwOnError)   {
               throw this.formulaError("SubscriptOutOfRange", rr);
            }

            // The operands stay in the kept node.
            lr = null;
            rr = null;
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }

         return this.keepBinary(n, lhs, rhs);
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * Reads one element of a constant array by a 1-based index; a null array or a null index gives
    * null.
    */
   @Override
   FormulaNode visitIndex(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            ArrayValue array = (ArrayValue)this.valueOf(lr);
            NumberValue offset = (NumberValue)this.valueOf(rr);
            if (array == null || offset == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            int oldLen = array.getLength();
            // maxLen is the array length here, so any index past the end is out of range, and so
            // is every index on an empty array. On a length-3 array, index -1 reads the last
            // element.
            int idx = this.toIndex(offset, oldLen, oldLen);
            if (idx >= 0)   {
               return this.makeNode(n, array.get(idx));
            }

            if (this.valueMode || this.throwOnError)   {
               throw this.formulaError("SubscriptOutOfRange", rr);
            }

            // The operands stay in the kept node.
            lr = null;
            rr = null;
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }

         return this.keepBinary(n, lhs, rhs);
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * Extracts a sub-array by a range of positions, keeping the element type.
    */
   @Override
   FormulaNode visitSlice(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            ArrayValue array = (ArrayValue)this.valueOf(lr);
            RangeValue range = (RangeValue)this.valueOf(rr);
            if (array == null || range == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            int oldLen = array.getLength();
            int[] idxs = this.toIndexRange(range, oldLen, oldLen);
            if (idxs != null)   {
               // idxs holds a 0-based begin and an exclusive end, so newLen can be zero and the
               // slice empty. For example, 2 to 4 on five elements copies three.
               int newLen = idxs[1] - idxs[0];
               FormulaValue[] vals = ArgumentPool.acquireValues(newLen, this.context);

               try   {
                  for(int i = 0; i < newLen; ++i)   {
                     vals[i] = array.get(idxs[0] + i);
                  }

                  return this.makeNode(n, ArrayValue.fromArray(vals, array.getElementFormulaValueType()));
               } finally   {
                  ArgumentPool.releaseValues(vals, this.context);
               }
            }

            if (this.valueMode || this.throwOnError)   {
               throw this.formulaError("SubscriptOutOfRange", rr);
            }

            // The operands stay in the kept node.
            lr = null;
            rr = null;
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }

         return this.keepBinary(n, lhs, rhs);
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * Concatenation lists are never folded and stay binary nodes.
    */
   @Override
   FormulaNode visitConcatList(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      return this.keepBinary(n, lhs, rhs);
   }

   // Turns a 1-based index (negative counts from the end) into a 0-based one, or -1 if out of range.
   private int toIndex(NumberValue nv, int oldLen, int maxLen)   {
      // With oldLen 3, index -1 becomes 3 and then the 0-based 2, the last item. Index -3 becomes
      // the 0-based 0, and -4 becomes 0 and is rejected.
      int idx = NumberHelper.toInt(nv);
      if (idx < 0)   {
         idx += oldLen + 1;
      }

      // Index 0 is always out of range, and so is any index above maxLen or below -oldLen.
      if (idx <= 0 || idx > maxLen)   {
         return -1;
      } else   {
         --idx;
         // This clamp only matters when maxLen is above oldLen, as in the substring visitors.
         // There an index past the end becomes oldLen, one past the last position, which those
         // callers turn into an empty string.
         if (idx > oldLen)   {
            idx = oldLen;
         }

         return idx;
      }
   }

   // Turns a 1-based index range into 0-based [begin, end) bounds, or null if out of range.
   private int[] toIndexRange(RangeValue rv, int oldLen, int maxLen)   {
      // A missing bound defaults to 1 or oldLen, and its include flag is ignored. Negative bounds
      // count from the end, as in toIndex.
      boolean hasBegin = rv.getStartValue() != null;
      boolean hasEnd = rv.getEndValue() != null;
      boolean includeBegin = rv.getIncludeStart();
      boolean includeEnd = rv.getIncludeEnd();
      int begin = 1;
      if (hasBegin)   {
         begin = NumberHelper.toInt((NumberValue)rv.getStartValue());
         if (begin < 0)   {
            begin += oldLen + 1;
         }
      }

      int end = oldLen;
      if (hasEnd)   {
         end = NumberHelper.toInt((NumberValue)rv.getEndValue());
         if (end < 0)   {
            end += oldLen + 1;
         }
      }

      // Both bounds must lie in 1..maxLen after the negative adjustment; otherwise the result is
      // null.
      if (begin > 0 && begin <= maxLen && end > 0 && end <= maxLen)   {
         // Bounds that were both given in reverse order are swapped together with their include
         // flags. When one bound is a default, the end is raised to the begin instead.
         if (begin > end)   {
            if (hasBegin && hasEnd)   {
               int tmp = begin;
               begin = end;
               end = tmp;
               boolean tmpInc = includeBegin;
               includeBegin = includeEnd;
               includeEnd = tmpInc;
            } else   {
               end = begin;
            }
         }

         // Excluded bounds move inward by one, so "abcde" from 1 to 3 with both ends excluded
         // becomes 2 to 2.
         if (hasBegin && !includeBegin)   {
            ++begin;
         }

         if (hasEnd && !includeEnd)   {
            --end;
         }

         // begin becomes 0-based while end serves as the exclusive bound, so the 1-based range 2
         // to 4 becomes [1, 4).
         --begin;
         if (end > oldLen)   {
            end = oldLen;
         }

         // Bounds that crossed after exclusion give an empty range. For example, 2 to 2 with both
         // ends excluded becomes begin 2 and end 1, and begin is then pulled back to 1.
         if (begin > end)   {
            begin = end;
         }

         return new int[]{begin, end};
      } else   {
         return null;
      }
   }

   /**
    * In value mode, assigns the right-hand constant to the variable. The value is read with
    * valueOrNull, so a null value node stores null without zero substitution, though a pending
    * field still goes through fieldNullFallback.
    */
   @Override
   FormulaNode visitAssign(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (this.valueMode)   {
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            VariableSymbol symbol = ((VariableReferenceNode)lhs).getSymbol();
            FormulaValue value = this.valueOrNull(rr);
            this.context.getVariableValues().setValue(symbol, value);
            if (variableLogger.isDebugEnabled() && symbol.getScope() != VariableSymbol.VariableScope.UNSCOPED)   {
               variableLogger.debug(new StringBuffer().append("Set ").append(symbol.getScope()).append(" variable '").append(symbol.getName()).append("' to: ").append(value).toString());
            }

            return this.makeNode(n, value);
         } finally   {
            ValueNode2.release(rr);
         }
      }

      return this.keepBinary(n, lhs, rhs);
   }

   /**
    * In value mode, assigns one element of an array variable. The left side is an index expression
    * whose index is already a constant node.
    */
   @Override
   FormulaNode visitIndexAssign(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (this.valueMode)   {
         BinaryNode idxExpr = (BinaryNode)lhs;
         ValueNode2 ir = (ValueNode2)idxExpr.getIndexNode();
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            VariableSymbol symbol = ((VariableReferenceNode)idxExpr.getArrayTarget()).getSymbol();
            // A null index gives a null result without writing anything.
            NumberValue nv = (NumberValue)this.valueOf(ir);
            if (nv == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            // Unlike visitAssign, the element value is read through valueOf, so zero substitution
            // applies here.
            FormulaValue value = this.valueOf(rr);
            ArrayValue arr = (ArrayValue)this.context.getVariableValues().getValue(symbol);
            // A variable without a value starts from the zero value of its declared type.
            if (arr == null)   {
               arr = (ArrayValue)FormulaValue.makeZeroValue(symbol.getType());
            }

            int oldLen = arr.getLength();
            int idx = this.toIndex(nv, oldLen, oldLen);
            if (idx >= 0)   {
               // All elements are copied into a fresh array, the one slot is overwritten, and a
               // new ArrayValue is stored; the old ArrayValue itself is not modified. On a
               // length-3 array, index -1 writes slot 2.
               FormulaValue[] vals = new FormulaValue[arr.getLength()];
               int count = vals.length;

               for(int j = 0; j < count; ++j)   {
                  vals[j] = arr.get(j);
               }

               vals[idx] = value;
               this.context.getVariableValues().setValue(symbol, ArrayValue.fromArray(vals, symbol.getType().getNonArrayFormulaValueType()));
               if (variableLogger.isDebugEnabled() && symbol.getScope() != VariableSymbol.VariableScope.UNSCOPED)   {
                  variableLogger.debug(new StringBuffer().append("Set ").append(symbol.getScope()).append(" variable '").append(symbol.getName()).append(" [").append(idx).append("]' to: ").append(value).toString());
               }

               return this.makeNode(n, value);
            }

            if (this.valueMode || this.throwOnError)   {
               throw this.formulaError("SubscriptOutOfRange", ir);
            }

            ir = null;
            rr = null;
         } finally   {
            ValueNode2.release(ir);
            ValueNode2.release(rr);
         }

         return this.keepBinary(n, lhs, rhs);
      }

      return this.keepBinary(n, lhs, rhs);
   }

   /**
    * Logical AND over any number of operands.
    */
   @Override
   FormulaNode visitAnd(MultiOperandNode n)
      throws FormulaException2   {
      int nbArgs = n.size();
      if (this.valueMode)   {
         ValueNode2 condNode = null;
         try   {
            // Value mode short-circuits. Operands are visited one by one, and the first false
            // stops the loop, so later operands are never visited. A null operand makes the result
            // null at once. Each operand node is released as soon as its value has been read.
            boolean compoundValue = true;

            for(int i = 0; i < nbArgs; ++i)   {
               FormulaNode n1 = this.visitNode(n.get(i));
               if (n1 == null)   {
                  return null;
               }

               condNode = (ValueNode2)n1;
               BooleanValue bv = (BooleanValue)this.valueOf(condNode);
               ValueNode2.release(condNode);
               condNode = null;
               if (bv == null)   {
                  return this.makeNode(n, (FormulaValue)null);
               }

               if (!bv.getBoolean())   {
                  compoundValue = false;
                  break;
               }
            }

            return this.makeNode(n, BooleanValue.fromBoolean(compoundValue));
         } finally   {
            ValueNode2.release(condNode);
         }
      }

      // When folding, operands are visited left to right up to the first constant false or null,
      // which is kept and ends the list; operands after it are not visited. For example, a and
      // true and b keeps a and b; a and false and b keeps a and false; true and true keeps only
      // the last true.
      BoundArguments argList = new BoundArguments();

      for(int i = 0; i < nbArgs; ++i)   {
         FormulaNode n1 = this.visitNode(n.get(i));
         if (n1 == null)   {
            return null;
         }

         // value stays null for operands that are not constants, and those operands are always
         // kept.
         FormulaValue value = null;
         if (n1.nodeKind == NodeKind.VALUE)   {
            value = this.valueOf((ValueNode2)n1);
         }

         // Constant true operands are dropped unless last; a constant false or null ends the list.
         if (value == null || !((BooleanValue)value).getBoolean() || i >= nbArgs - 1)   {
            argList.add(n1);
            if (n1.nodeKind == NodeKind.VALUE && (value == null || !((BooleanValue)value).getBoolean()))   {
               break;
            }
         }
      }

      // The reduced list goes to visitList, which releases its value nodes only if that visit
      // throws.
      return this.visitList(n, argList);
   }

   /**
    * Logical OR, the mirror of visitAnd: in value mode the first true stops evaluation and a null
    * operand gives null.
    */
   @Override
   FormulaNode visitOr(MultiOperandNode n)
      throws FormulaException2   {
      int nbArgs = n.size();
      if (this.valueMode)   {
         ValueNode2 condNode = null;
         try   {
            boolean compoundValue = false;

            for(int i = 0; i < nbArgs; ++i)   {
               FormulaNode n1 = this.visitNode(n.get(i));
               if (n1 == null)   {
                  return null;
               }

               condNode = (ValueNode2)n1;
               BooleanValue bv = (BooleanValue)this.valueOf(condNode);
               ValueNode2.release(condNode);
               condNode = null;
               if (bv == null)   {
                  return this.makeNode(n, (FormulaValue)null);
               }

               if (bv.getBoolean())   {
                  compoundValue = true;
                  break;
               }
            }

            return this.makeNode(n, BooleanValue.fromBoolean(compoundValue));
         } finally   {
            ValueNode2.release(condNode);
         }
      }

      // When folding, operands are kept up to the first constant true or null. For example, a or
      // false or b keeps a and b, and a or true or b keeps a and true.
      BoundArguments argList = new BoundArguments();

      for(int i = 0; i < nbArgs; ++i)   {
         FormulaNode n1 = this.visitNode(n.get(i));
         if (n1 == null)   {
            return null;
         }

         FormulaValue value = null;
         if (n1.nodeKind == NodeKind.VALUE)   {
            value = this.valueOf((ValueNode2)n1);
         }

         // Constant false operands are dropped unless last; a constant true or null ends the list.
         if (value == null || ((BooleanValue)value).getBoolean() || i >= nbArgs - 1)   {
            argList.add(n1);
            if (n1.nodeKind == NodeKind.VALUE && (value == null || ((BooleanValue)value).getBoolean()))   {
               break;
            }
         }
      }

      return this.visitList(n, argList);
   }

   /**
    * Exclusive or of two constant Booleans; a null on either side gives null.
    */
   @Override
   FormulaNode visitXor(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            BooleanValue lv = (BooleanValue)this.valueOf(lr);
            BooleanValue rv = (BooleanValue)this.valueOf(rr);
            if (lv == null || rv == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            boolean result = true;
            if (lv.getBoolean() == rv.getBoolean())   {
               result = false;
            }

            return this.makeNode(n, BooleanValue.fromBoolean(result));
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * True when both constant Booleans are equal; a null on either side gives null.
    */
   @Override
   FormulaNode visitXnor(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            BooleanValue lv = (BooleanValue)this.valueOf(lr);
            BooleanValue rv = (BooleanValue)this.valueOf(rr);
            if (lv == null || rv == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            boolean result = false;
            if (lv.getBoolean() == rv.getBoolean())   {
               result = true;
            }

            return this.makeNode(n, BooleanValue.fromBoolean(result));
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * Implication, false only for true on the left with false on the right; a null on either side
    * gives null.
    */
   @Override
   FormulaNode visitImplies(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            BooleanValue lv = (BooleanValue)this.valueOf(lr);
            BooleanValue rv = (BooleanValue)this.valueOf(rr);
            if (lv == null || rv == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            boolean result = true;
            if (lv.getBoolean() && !rv.getBoolean())   {
               result = false;
            }

            return this.makeNode(n, BooleanValue.fromBoolean(result));
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * Prefix test that lowers both strings with the context locale, so it ignores case whatever the
    * context's case mode, unlike visitContains.
    */
   @Override
   FormulaNode visitStartsWith(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            StringValue sv = (StringValue)this.valueOf(lr);
            StringValue pattern = (StringValue)this.valueOf(rr);
            if (sv == null || pattern == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            String s = sv.getString().toLowerCase(this.context.getStringOptions().getLocale());
            String p = pattern.getString().toLowerCase(this.context.getStringOptions().getLocale());
            return this.makeNode(n, BooleanValue.fromBoolean(s.startsWith(p)));
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * True when the string starts with any pattern in a constant array, using the same locale
    * lowering. Patterns are tried in order, and a null pattern reached before any match makes the
    * result null: against "abc", ["a", null] gives true but ["x", null] gives null.
    */
   @Override
   FormulaNode visitStartsWithAny(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            StringValue sv = (StringValue)this.valueOf(lr);
            ArrayValue patterns = (ArrayValue)this.valueOf(rr);
            if (sv != null && patterns != null)   {
               String s = sv.getString().toLowerCase(this.context.getStringOptions().getLocale());

               for(int i = 0; i < patterns.getLength(); ++i)   {
                  StringValue pval = (StringValue)patterns.get(i);
                  if (pval == null)   {
                     return this.makeNode(n, (FormulaValue)null);
                  }

                  if (s.startsWith(pval.getString().toLowerCase(this.context.getStringOptions().getLocale())))   {
                     return this.makeNode(n, BooleanValue.TRUE);
                  }
               }

               return this.makeNode(n, BooleanValue.FALSE);
            }

            // A null string or a null pattern array gives null.
            return this.makeNode(n, (FormulaValue)null);
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * Wildcard matching through StringUtil2.matchesPattern with its third argument false; neither
    * string is lowered here.
    */
   @Override
   FormulaNode visitPatternMatch(BinaryNode n, FormulaNode subject, FormulaNode pattern)
      throws FormulaException2   {
      if (subject.nodeKind == NodeKind.VALUE && pattern.nodeKind == NodeKind.VALUE)   {
         ValueNode2 sr = (ValueNode2)subject;
         ValueNode2 pr = (ValueNode2)pattern;
         try   {
            StringValue sv = (StringValue)this.valueOf(sr);
            StringValue patternValue = (StringValue)this.valueOf(pr);
            if (sv == null || patternValue == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            return this.makeNode(n, BooleanValue.fromBoolean(StringUtil2.matchesPattern(sv.getString(), patternValue.getString(), false)));
         } finally   {
            ValueNode2.release(sr);
            ValueNode2.release(pr);
         }
      } else   {
         return this.keepBinary(n, subject, pattern);
      }
   }

   /**
    * Any-of variant of visitPatternMatch, with the same null rules as visitStartsWithAny.
    */
   @Override
   FormulaNode visitPatternMatchAny(BinaryNode n, FormulaNode lhs, FormulaNode rhs)
      throws FormulaException2   {
      if (lhs.nodeKind == NodeKind.VALUE && rhs.nodeKind == NodeKind.VALUE)   {
         ValueNode2 lr = (ValueNode2)lhs;
         ValueNode2 rr = (ValueNode2)rhs;
         try   {
            StringValue sv = (StringValue)this.valueOf(lr);
            ArrayValue patterns = (ArrayValue)this.valueOf(rr);
            if (sv != null && patterns != null)   {
               String s = sv.getString();

               for(int i = 0; i < patterns.getLength(); ++i)   {
                  StringValue pval = (StringValue)patterns.get(i);
                  if (pval == null)   {
                     return this.makeNode(n, (FormulaValue)null);
                  }

                  if (StringUtil2.matchesPattern(s, pval.getString(), false))   {
                     return this.makeNode(n, BooleanValue.TRUE);
                  }
               }

               return this.makeNode(n, BooleanValue.FALSE);
            }

            return this.makeNode(n, (FormulaValue)null);
         } finally   {
            ValueNode2.release(lr);
            ValueNode2.release(rr);
         }
      } else   {
         return this.keepBinary(n, lhs, rhs);
      }
   }

   /**
    * Sequence of statements.
    */
   @Override
   FormulaNode visitStatementList(MultiOperandNode n)
      throws FormulaException2   {
      int count = n.size();
      if (this.valueMode)   {
         // Value mode runs the statements in order and returns the last one's node. An empty list
         // returns null, because last is never set.
         FormulaNode last = null;

         for(int i = 0; i < count; ++i)   {
            // Releases the previous statement's result before the next statement runs. On the
            // first pass this releases null, as the finally blocks elsewhere also do for empty
            // holders.
            ValueNode2.release((ValueNode2)last);
            last = this.visitNode(n.get(i));
            if (last == null)   {
               return null;
            }

            // Fetching the value lets a null field interrupt evaluation here.
            this.valueOf((ValueNode2)last);
         }

         return last;
      }

      // When folding, nested statement lists are flattened one level, and then constant statements
      // are dropped except the last.
      BoundArguments statements = new BoundArguments();

      for(int i = 0; i < count; ++i)   {
         FormulaNode visited = this.visitNode(n.get(i));
         if (visited == null)   {
            return null;
         }

         if (visited.nodeKind == NodeKind.STATEMENT_LIST)   {
            MultiOperandNode nested = (MultiOperandNode)visited;
            int nestedCount = nested.size();

            for(int j = 0; j < nestedCount; ++j)   {
               statements.add(nested.get(j));
            }
         } else   {
            statements.add(visited);
         }
      }

      // Constant statements have no effect unless they are the last one.
      for(int i = statements.size() - 2; i >= 0; --i)   {
         // Walking backwards means remove(i) shifts only entries that were already checked. For
         // example, [x := 1, 5, 7] becomes [x := 1, 7].
         if (statements.get(i).nodeKind == NodeKind.VALUE)   {
            statements.remove(i);
         }
      }

      return this.visitList(n, statements);
   }

   /**
    * Visits every operand and hands the list to visitList. If a visit returns null or throws, the
    * operands gathered so far are released by the finally block; after success they pass on with
    * the list.
    */
   @Override
   FormulaNode visitOperands(MultiOperandNode n)
      throws FormulaException2   {
      BoundArguments operands = new BoundArguments();
      try   {
         int count = n.size();

         for(int i = 0; i < count; ++i)   {
            FormulaNode visited = this.visitNode(n.get(i));
            if (visited == null)   {
               return null;
            }

            operands.add(visited);
         }

         FormulaNode result = this.visitList(n, operands);
         operands = null;
         return result;
      } finally   {
         if (operands != null)   {
            int count = operands.size();

            for(int i = 0; i < count; ++i)   {
               FormulaNode operand = operands.get(i);
               if (operand instanceof ValueNode2)   {
                  ValueNode2.release((ValueNode2)operand);
               }
            }
         }
      }
   }

   /**
    * A list of conditional branches; a visited entry that is not a BRANCH ends the list.
    */
   @Override
   FormulaNode visitBranchList(ArrayLiteralNode n)
      throws FormulaException2   {
      int count = n.size();
      // An empty list yields constant false.
      if (count == 0)   {
         return this.makeNode(n, BooleanValue.FALSE);
      }

      // Value mode returns the first entry whose visit yields a value node: a taken branch's body,
      // or a null from a null condition. A branch that was not taken comes back as its own BRANCH
      // node. If no branch is taken, the result is the zero value of the list's type.
      if (this.valueMode)   {
         for(int i = 0; i < count; ++i)   {
            FormulaNode visited = this.visitNode(n.getItem(i));
            if (visited == null)   {
               return null;
            }

            if (visited.nodeKind == NodeKind.VALUE)   {
               return visited;
            }

            Assert.check(visited.nodeKind == NodeKind.BRANCH);
         }

         return this.makeNode(n, FormulaValue.makeZeroValue(n.valueType));
      }

      // When folding, branches whose condition became constant false are dropped, and the list
      // stops at the first entry that is not a BRANCH. That happens because visitBranch returns
      // the body itself for a constant true condition, and later branches cannot then run.
      BoundArguments branches = new BoundArguments();

      for(int i = 0; i < count; ++i)   {
         FormulaNode visited = this.visitNode(n.getItem(i));
         if (visited == null)   {
            return null;
         }

         DoWhileNode branch;
         if (visited.nodeKind == NodeKind.BRANCH && (branch = (DoWhileNode)visited).getCondition().nodeKind == NodeKind.VALUE)   {
            // A branch with a constant condition that was kept can only be one that is never taken.
            Assert.check(!((BooleanValue)this.valueOf((ValueNode2)branch.getCondition())).getBoolean());
         } else   {
            branches.add(visited);
            if (visited.nodeKind != NodeKind.BRANCH)   {
               break;
            }
         }
      }

      // With nothing left, the whole list becomes the zero value; a single entry that is no longer
      // a branch replaces the list.
      if (branches.size() == 0)   {
         return this.makeNode(n, FormulaValue.makeZeroValue(n.valueType));
      }

      if (branches.size() == 1)   {
         FormulaNode first = branches.get(0);
         if (first.nodeKind != NodeKind.BRANCH)   {
            return first;
         }
      }

      // Otherwise n is reused when the entries match, and rebuilt when they do not.
      if (this.isUnchangedList(n, branches))   {
         return n;
      }

      return new ArrayLiteralNode(n, branches);
   }

   /**
    * One conditional branch. A null condition node gives null, and a constant null condition gives
    * a null value.
    */
   @Override
   FormulaNode visitBranch(DoWhileNode n)
      throws FormulaException2   {
      FormulaNode condition = this.visitNode(n.getCondition());
      if (condition == null)   {
         return null;
      }

      if (condition.nodeKind == NodeKind.VALUE)   {
         ValueNode2 conditionValue = (ValueNode2)condition;
         try   {
            BooleanValue value = (BooleanValue)this.valueOf(conditionValue);
            if (value == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            // A constant true condition replaces the branch by its visited body.
            if (value.getBoolean())   {
               return this.visitNode(n.getBody());
            }

            // In value mode a false branch returns itself, which visitBranchList reads as not
            // taken.
            if (this.valueMode)   {
               return n;
            }

            // When folding with a constant false condition, the condition node is kept in the
            // copied branch, so it is cleared here to escape the release; visitBranchList later
            // drops such branches.
            conditionValue = null;
         } finally   {
            ValueNode2.release(conditionValue);
         }
      }

      FormulaNode body = this.visitNode(n.getBody());
      if (body == null)   {
         return null;
      }

      if (condition == n.getCondition() && body == n.getBody())   {
         return n;
      }

      return DoWhileNode.copyBranch(n, condition, body);
   }

   /**
    * Select statement: a subject plus a list of cases, each a DoWhileNode holding a label and a
    * body.
    */
   @Override
   FormulaNode visitSelect(DoWhileNode n)
      throws FormulaException2   {
      FormulaNode subject = this.visitNode(n.getCondition());
      if (subject == null)   {
         return null;
      }

      // When folding, the cases are simplified first and the select is copied if anything changed.
      // Value mode evaluates the original cases lazily below.
      if (!this.valueMode)   {
         FormulaNode cases = this.visitNode(n.getBody());
         if (cases == null)   {
            return null;
         }

         if (subject != n.getCondition() || cases != n.getBody())   {
            n = DoWhileNode.copySelect(n, subject, (ArrayLiteralNode)cases);
         }
      }

      // Matching happens in value mode, or when the subject folded to a constant. Cases are tried
      // in order: a default case's body is taken at once, and a matching label's body is visited
      // and returned. A null match returns null, and a label that cannot be decided stops the
      // search.
      if (this.valueMode || subject.nodeKind == NodeKind.VALUE)   {
         ValueNode2 subjectValue = (ValueNode2)subject;
         try   {
            FormulaValue value = this.valueOf(subjectValue);
            ArrayLiteralNode cases = (ArrayLiteralNode)n.getBody();
            int count = cases.size();
            Object match = Boolean.FALSE;

            for(int i = 0; i < count; ++i)   {
               DoWhileNode caseNode = (DoWhileNode)cases.getItem(i);
               if (caseNode.nodeKind == NodeKind.DEFAULT_CASE)   {
                  return this.visitNode(caseNode.getBody());
               }

               match = this.matchCase(value, caseNode.getCondition());
               if (match == null)   {
                  return null;
               }

               if (match == Boolean.TRUE)   {
                  return this.visitNode(caseNode.getBody());
               }

               if (match != Boolean.FALSE)   {
                  break;
               }
            }

            // If no case matched and there was no default, the select becomes the zero value of
            // its type. After an undecided label, the select node is kept.
            if (match == Boolean.FALSE)   {
               return this.makeNode(n, FormulaValue.makeZeroValue(n.valueType));
            }

            return n;
         } finally   {
            ValueNode2.release(subjectValue);
         }
      }

      return n;
   }

   // Returns Boolean.TRUE or Boolean.FALSE when the label could be decided, null if visiting
   // failed, or otherwise the label node that could not be reduced to a value.
   private Object matchCase(FormulaValue value, FormulaNode label)
      throws FormulaException2   {
      // A label list matches when any of its labels matches, checked in order. The first result
      // that is not FALSE is returned, whether it is TRUE, null or an undecided node.
      if (label.nodeKind == NodeKind.CASE_LIST)   {
         MultiOperandNode labels = (MultiOperandNode)label;
         int count = labels.size();

         for(int i = 0; i < count; ++i)   {
            Object match = this.matchCase(value, labels.get(i));
            if (match != Boolean.FALSE)   {
               return match;
            }
         }

         return Boolean.FALSE;
      }

      FormulaNode visited = this.visitNode(label);
      if (visited == null)   {
         return null;
      }

      if (visited.nodeKind == NodeKind.VALUE)   {
         ValueNode2 labelNode = (ValueNode2)visited;
         try   {
            FormulaValue labelValue = this.valueOf(labelNode);
            Comparator comparator = this.context.getComparison().getComparator();
            boolean matches;
            // Array labels test membership, range labels test containment, and other labels test
            // equality, all with the context comparator. If either value is null, the label
            // matches only when both are null.
            if (labelValue != null && value != null)   {
               if (labelValue instanceof ArrayValue)   {
                  matches = FormulaTypeRules.isInArray(value, (ArrayValue)labelValue, comparator);
               } else if (labelValue instanceof RangeValue)   {
                  matches = FormulaTypeRules.isInRange(value, (RangeValue)labelValue, comparator);
               } else   {
                  matches = FormulaTypeRules.isEqual(value, labelValue, comparator);
               }
            } else   {
               matches = labelValue == value;
            }

            return matches?Boolean.TRUE:Boolean.FALSE;
         } finally   {
            ValueNode2.release(labelNode);
         }
      }

      // A label that did not fold is returned as it is, and visitSelect treats it as undecided.
      return visited;
   }

   /**
    * Generic list: visits each item, returns null if any visit does, and rebuilds the list only
    * when an item changed.
    */
   @Override
   FormulaNode visitNodeList(ArrayLiteralNode n)
      throws FormulaException2   {
      BoundArguments items = new BoundArguments();
      int count = n.size();

      for(int i = 0; i < count; ++i)   {
         FormulaNode visited = this.visitNode(n.getItem(i));
         if (visited == null)   {
            return null;
         }

         items.add(visited);
      }

      if (this.isUnchangedList(n, items))   {
         return n;
      }

      return new ArrayLiteralNode(n, items);
   }

   /**
    * Visits the label, then visits the body through visitPair, so the label node is released if
    * the body visit throws.
    */
   @Override
   FormulaNode visitCase(DoWhileNode n)
      throws FormulaException2   {
      FormulaNode label = this.visitNode(n.getCondition());
      FormulaNode body = this.visitPair(n.getBody(), label);
      if (label != null && body != null)   {
         if (label == n.getCondition() && body == n.getBody())   {
            return n;
         }

         return DoWhileNode.copyCase(n, label, body);
      }

      return null;
   }

   /**
    * Default case: only the body is visited, and the node is rebuilt only if the body changed.
    */
   @Override
   FormulaNode visitDefaultCase(DoWhileNode n)
      throws FormulaException2   {
      FormulaNode body = this.visitNode(n.getBody());
      if (body == null)   {
         return null;
      }

      if (body == n.getBody())   {
         return n;
      }

      return DoWhileNode.copyDefaultCase(n, body);
   }

   /**
    * While loop.
    */
   @Override
   FormulaNode visitWhile(DoWhileNode n)
      throws FormulaException2   {
      // LOOP_WHILE loops pass ExitWhileSignal on to an enclosing loop; other while loops stop on
      // it themselves.
      boolean propagatesExitWhile = n.nodeKind == NodeKind.LOOP_WHILE;
      if (this.valueMode)   {
         while (true)   {
            // Each pass visits the condition afresh, and in value mode the result is cast to a
            // value node.
            ValueNode2 conditionValue = (ValueNode2)this.visitNode(n.getCondition());
            if (conditionValue == null)   {
               return null;
            }

            ValueNode2 bodyValue = null;
            try   {
               BooleanValue value = (BooleanValue)this.valueOf(conditionValue);
               if (value == null)   {
                  return this.makeNode(n, (FormulaValue)null);
               }

               if (!value.getBoolean())   {
                  break;
               }

               // A pass is counted after the condition holds and before the body runs, so a loop
               // whose condition is false at once counts nothing.
               this.countIteration(n);
               try   {
                  bodyValue = (ValueNode2)this.visitNode(n.getBody());
                  if (bodyValue != null)   {
                     // continue runs the finally block first, so the condition and body nodes of
                     // each pass are released before the next pass.
                     continue;
                  }

                  return null;
               } catch (ExitWhileSignal signal)   {
                  // A rethrown signal still runs the finally block, so this pass's nodes are
                  // released on the way out.
                  if (propagatesExitWhile)   {
                     throw signal;
                  }
               }
            } finally   {
               ValueNode2.release(conditionValue);
               ValueNode2.release(bodyValue);
            }

            // Reached only after a swallowed ExitWhileSignal; every other way out of the try
            // returns, continues or breaks.
            break;
         }

         // A finished loop evaluates to true.
         return this.makeNode(n, BooleanValue.TRUE);
      }

      // When folding, condition and body are visited once. A constant false condition turns the
      // whole loop into true and a constant null condition into a null value; otherwise the loop
      // node is kept, or copied with its own kind.
      FormulaNode condition = this.visitNode(n.getCondition());
      FormulaNode body = this.visitNode(n.getBody());
      if (condition != null && body != null)   {
         if (condition.nodeKind == NodeKind.VALUE)   {
            BooleanValue value = (BooleanValue)this.valueOf((ValueNode2)condition);
            if (value == null)   {
               return this.makeNode(n, (FormulaValue)null);
            }

            if (!value.getBoolean())   {
               return this.makeNode(n, BooleanValue.TRUE);
            }
         }

         if (condition == n.getCondition() && body == n.getBody())   {
            return n;
         }

         return propagatesExitWhile?DoWhileNode.copyLoopWhile(n, condition, body):DoWhileNode.copyWhile(n, condition, body);
      }

      return null;
   }

   /**
    * Do-while loop: the body runs before the condition is tested.
    */
   @Override
   FormulaNode visitDoWhile(DoWhileNode n)
      throws FormulaException2   {
      if (this.valueMode)   {
         while (true)   {
            // Every pass, the first included, is counted before the body runs.
            this.countIteration(n);
            ValueNode2 bodyValue = null;
            ValueNode2 conditionValue = null;
            try   {
               try   {
                  bodyValue = (ValueNode2)this.visitNode(n.getBody());
                  if (bodyValue == null)   {
                     return null;
                  }
               } catch (ExitWhileSignal signal)   {
                  // Any ExitWhileSignal ends this loop; unlike visitWhile, there is no
                  // LOOP_WHILE-style propagation here.
                  break;
               }

               conditionValue = (ValueNode2)this.visitNode(n.getCondition());
               if (conditionValue == null)   {
                  return null;
               }

               BooleanValue value = (BooleanValue)this.valueOf(conditionValue);
               if (value == null)   {
                  return this.makeNode(n, (FormulaValue)null);
               }

               if (!value.getBoolean())   {
                  break;
               }
            } finally   {
               ValueNode2.release(bodyValue);
               ValueNode2.release(conditionValue);
            }
         }

         return this.makeNode(n, BooleanValue.TRUE);
      }

      // When folding, the body and then the condition are visited, and the loop is kept, rebuilt
      // if a child changed.
      FormulaNode body = this.visitNode(n.getBody());
      FormulaNode condition = this.visitNode(n.getCondition());
      if (body != null && condition != null)   {
         if (body == n.getBody() && condition == n.getCondition())   {
            return n;
         }

         return DoWhileNode.copyDoWhile(n, body, condition);
      }

      return null;
   }

   /**
    * Counted for loop driven by a RangeLoopNode header.
    */
   @Override
   FormulaNode visitFor(DoWhileNode n)
      throws FormulaException2   {
      if (this.valueMode)   {
         // In value mode the visited header holds constant start and end nodes and an optional
         // step node, all released in the finally block. If the header visit gives null, nothing
         // is released.
         RangeLoopNode header = (RangeLoopNode)this.visitNode(n.getCondition());
         if (header == null)   {
            return null;
         }

         try   {
            VariableSymbol symbol = header.getVariable().getSymbol();
            NumberValue start = (NumberValue)this.valueOf((ValueNode2)header.getStart());
            NumberValue end = (NumberValue)this.valueOf((ValueNode2)header.getEnd());
            if (start != null && end != null)   {
               double startScaled = start.getScaledDouble();
               double endScaled = end.getScaledDouble();
               // Without an explicit step the counter advances by NumberValue.one's scaled value;
               // a null step gives a null result.
               double step = NumberValue.one.getScaledDouble();
               if (header.hasStep())   {
                  NumberValue stepValue = (NumberValue)this.valueOf((ValueNode2)header.getStep());
                  if (stepValue == null)   {
                     return this.makeNode(n, (FormulaValue)null);
                  }

                  step = stepValue.getScaledDouble();
               }

               double current = startScaled;
               // A zero step skips the loop altogether, leaving the variable untouched, and the
               // loop evaluates to true.
               if (step != 0.0D)   {
                  while (true)   {
                     NumberValue counter = NumberValue.fromScaledDouble(current);
                     // The counter is stored before the end test, so after a normal finish the
                     // variable holds the first value past the end. For 1 to 3 the body runs with
                     // 1, 2 and 3, and the variable is left at 4. If start is already past end,
                     // the body never runs but the variable still receives start.
                     this.context.getVariableValues().setValue(symbol, counter);
                     if (variableLogger.isDebugEnabled() && symbol.getScope() != VariableSymbol.VariableScope.UNSCOPED)   {
                        variableLogger.debug(new StringBuffer().append("Set ").append(symbol.getScope()).append(" variable '").append(symbol.getName()).append("' to: ").append(counter).toString());
                     }

                     // Positive steps stop once the counter exceeds end, and negative steps once
                     // it falls below end; end itself is included.
                     if (step > 0.0D?current > endScaled:current < endScaled)   {
                        break;
                     }

                     this.countIteration(n);
                     try   {
                        FormulaNode body = this.visitNode(n.getBody());
                        if (body == null)   {
                           return null;
                        }

                        ValueNode2.release((ValueNode2)body);
                     } catch (ExitForSignal signal)   {
                        break;
                     }

                     // The next counter is passed through NumberHelper.roundScaled before it is
                     // stored and compared.
                     current = NumberHelper.roundScaled(current + step);
                  }
               }

               return this.makeNode(n, BooleanValue.TRUE);
            }

            return this.makeNode(n, (FormulaValue)null);
         } finally   {
            ValueNode2.release((ValueNode2)header.getStart());
            ValueNode2.release((ValueNode2)header.getEnd());
            if (header.hasStep())   {
               ValueNode2.release((ValueNode2)header.getStep());
            }
         }
      }

      // When folding, the header and body are visited and the loop is kept, copied if either
      // changed.
      RangeLoopNode header = (RangeLoopNode)this.visitNode(n.getCondition());
      FormulaNode body = this.visitNode(n.getBody());
      if (header != null && body != null)   {
         if (header == n.getCondition() && body == n.getBody())   {
            return n;
         }

         return DoWhileNode.copyFor(n, header, body);
      }

      return null;
   }

   @Override
   FormulaNode visitRangeLoop(RangeLoopNode header)
      throws FormulaException2   {
      // The header's parts are visited in order. visitPair and visitTriple release start, and then
      // start and end, if a later visit throws. A step node is required only when the header
      // declares one.
      VariableReferenceNode variable = (VariableReferenceNode)this.visitNode(header.getVariable());
      FormulaNode start = this.visitNode(header.getStart());
      FormulaNode end = this.visitPair(header.getEnd(), start);
      FormulaNode step = this.visitTriple(header.getStep(), start, end);
      if (variable != null && start != null && end != null && (!header.hasStep() || step != null))   {
         if (variable == header.getVariable() && start == header.getStart() && end == header.getEnd() && step == header.getStep())   {
            return header;
         }

         return new RangeLoopNode(header, variable, start, end, step);
      }

      return null;
   }

   /**
    * In value mode, throws the shared EXIT_WHILE signal for the enclosing loop to catch; folding
    * leaves the node in place.
    */
   @Override
   FormulaNode visitExitWhile(LoopNode n)
      throws FormulaException2   {
      if (this.valueMode)   {
         throw EXIT_WHILE;
      } else   {
         return n;
      }
   }

   /**
    * Same as visitExitWhile, with EXIT_FOR.
    */
   @Override
   FormulaNode visitExitFor(LoopNode n)
      throws FormulaException2   {
      if (this.valueMode)   {
         throw EXIT_FOR;
      } else   {
         return n;
      }
   }

   /**
    * Same as visitExitWhile, with EXIT_LOOP, which only simplifyRoot handles.
    */
   @Override
   FormulaNode visitExitLoop(LoopNode n)
      throws FormulaException2   {
      if (this.valueMode)   {
         throw EXIT_LOOP;
      } else   {
         return n;
      }
   }

   /**
    * In value mode, replaces the iteration limit for the rest of the run. The count so far is
    * kept, so a limit below it fails on the next counted pass.
    */
   @Override
   FormulaNode visitSetIterations(ArgumentNode n)
      throws FormulaException2   {
      if (this.valueMode)   {
         this.maxIterations = n.getLimit();
         return this.makeNode(n, BooleanValue.TRUE);
      } else   {
         return n;
      }
   }

   /**
    * Pre-increments the shared counter. With the default limit, the 100000th pass is allowed and
    * the 100001st raises TooManyIterations at the loop node.
    */
   private void countIteration(DoWhileNode n)
      throws FormulaException2   {
      if (++this.iterationCount > this.maxIterations)   {
         throw this.formulaError("TooManyIterations", n);
      }
   }

   /**
    * Switch nodes are only visited when folding. Subject, cases and default case are visited, and
    * the node is rebuilt only if one of them changed.
    */
   @Override
   FormulaNode visitSwitch(SwitchNode n)
      throws FormulaException2   {
      Assert.check(!this.valueMode);
      FormulaNode newSubject = this.visitNode(n.getSubject());
      FormulaNode newCases = this.visitNode(n.getCases());
      // A null case list is accepted only when there were no cases to begin with.
      if (newCases == null)   {
         Assert.check(n.getCases() == null   || n.getCases().size() == 0);
      }

      FormulaNode newDefaultCase = this.visitNode(n.getDefaultCase());
      // A null subject or a null default case makes the whole switch null.
      if (newDefaultCase == null || newSubject == null)   {
         return null;
      } else {
         return newSubject == n.getSubject() && newCases == n.getCases() && newDefaultCase == n.getDefaultCase()?n:new SwitchNode(n, n.options, newSubject, newCases, newDefaultCase);
      }
   }

   /**
    * Calls a function on constant arguments, or keeps the call.
    */
   @Override
   FormulaNode visitFunctionCall(FunctionCallNode n, FormulaNode [] args)
      throws FormulaException2   {
      ManagedFunction f = (ManagedFunction)n.function;
      String what = "Function";
      if (FunctionRegistry.isCustom(f))   {
         what = "Custom function";
      }

      // When folding, functions that ManagedFunctionPolicy does not report as pure are not called
      // and the call node is kept; value mode calls impure functions too.
      if (!this.valueMode && !ManagedFunctionPolicy.isPure(f))   {
         return this.wrapFunctionCall(n, args);
      }

      int nbArgs = args.length;
      try   {
         try   {
            for(int i = 0; i < nbArgs; ++i)   {
               FormulaNode arg = args[i];
               // Any argument that is not a constant or a field reference keeps the call
               // unevaluated.
               if (arg.nodeKind != NodeKind.VALUE && arg.nodeKind != NodeKind.FIELD_REF)   {
                  return this.wrapFunctionCall(n, args);
               }
            }

            if (functionLogger.isDebugEnabled())   {
               StringBuilder details = new StringBuilder();

               for(int i = 0; i < nbArgs; ++i)   {
                  FormulaNode argument = args[i];
                  if (i == 0)   {
                     details.append(" with ");
                  } else   {
                     details.append(", ");
                  }

                  if (argument.nodeKind == NodeKind.FIELD_REF)   {
                     details.append(((FieldReferenceNode)argument).getSummary().getName());
                  } else   {
                     details.append(argument.getValue());
                  }
               }

               functionLogger.debug(new StringBuffer().append("Calling ").append(StringUtil2.lowerCase(what)).append(" '").append(f.getName()).append("'").append(details).append("...").toString());
            }

            // fargs comes from the argument pool and goes back to it in finally.
            FunctionArgument[] fargs = ArgumentPool.acquireArguments(nbArgs, this.context);

            try   {
               boolean valueMissing = false;

               for(int i = 0; i < nbArgs; ++i)   {
                  FormulaNode arg = args[i];
                  // An argument holding null is read through valueOf, which may substitute zero,
                  // apply the field null policy, or abort. A non-null result replaces the argument
                  // with a new value node; a result that is still null marks the call as missing a
                  // value.
                  if (arg.nodeKind == NodeKind.VALUE && ((ValueNode2)arg).getValue() == null)   {
                     FormulaValue value = this.valueOf((ValueNode2)arg);
                     if (value == null)   {
                        valueMissing = true;
                     } else   {
                        ValueNode2.release((ValueNode2)arg);
                        arg = this.makeNode(arg, value);
                        args[i] = arg;
                     }
                  }

                  fargs[i] = arg;
               }

               try   {
                  FormulaValue result = null;
                  // With a missing value, the function is invoked only if the policy says it is
                  // callable with errors; otherwise the result stays null.
                  if (!valueMissing || ManagedFunctionPolicy.isCallableWithErrors(f))   {
                     result = ManagedFunctionPolicy.invoke(f, fargs, this.context);
                  }

                  if (functionLogger.isInfoEnabled())   {
                     functionLogger.info(new StringBuffer().append(what).append(" '").append(f.getName()).append("' returned: ").append(result).toString());
                  }

                  // A non-null result must have exactly the call's declared type. There is no
                  // coercion here, unlike in visitField.
                  if (result != null && result.getFormulaValueType() != n.valueType)   {
                     throw this.formulaError("WrongReturnValueType", n);
                  }

                  // The result node records the function, which nullMessage uses, together with
                  // its deferrable and cache policies.
                  ValueNode2 resultNode = this.makeNode(n, result);
                  resultNode.setFunction(f);
                  resultNode.setDeferrable(ManagedFunctionPolicy.getPolicyFlags(f));
                  resultNode.setCacheable(ManagedFunctionPolicy.getCachePolicy(f));
                  return resultNode;
               } catch (SummaryArgumentException ex)   {
                  throw this.wrapArgumentError(ex, args[ex.argumentIndex]);
               } catch (ReportException rex)   {
                  throw this.wrapReportError(rex, n);
               }
            } finally   {
               ArgumentPool.releaseArguments(fargs, this.context);
            }
         } catch (FormulaException2 fe)   {
            if (!this.valueMode && !this.throwOnError)   {
               if (functionLogger.isDebugEnabled())   {
                  functionLogger.debug(new StringBuffer().append(what).append(" '").append(f.getName()).append("' did not return: ").append(fe).toString());
                  functionLogger.debug("    Ignoring error until evaluation time.");
               }

               return this.wrapFunctionCall(n, args);
            }

            if (functionLogger.isEnabledFor(Level.ERROR))   {
               functionLogger.error(new StringBuffer().append(what).append(" '").append(f.getName()).append("' did not return: ").append(fe).toString());
            }

            throw fe;
         }
      } finally   {
         // Argument nodes that are ValueNode2 instances are released here, including the
         // replacements made above.
         for(int i = 0; i < nbArgs; ++i)   {
            FormulaNode argument = args[i];
            if (argument instanceof ValueNode2)   {
               ValueNode2.release((ValueNode2)argument);
            }
         }
      }
   }

   /**
    * Returns the original call when isUnchanged finds the same arguments, and otherwise a new call
    * node over them.
    */
   private FormulaNode wrapFunctionCall(FunctionCallNode original, FormulaNode[] arguments)
      throws FormulaException2   {
      if (this.isUnchanged((ArrayLiteralNode)original, arguments))   {
         return original;
      } else   {
         return new FunctionCallNode(original, arguments);
      }
   }

   /**
    * Value-mode nodes are made by ValueNode2.create with the context; folding nodes are made by
    * the constructor.
    */
   private ValueNode2 makeNode(FormulaNode node, FormulaValue value)   {
      return this.valueMode?ValueNode2.create(node, value, this.context):new ValueNode2(node, value);
   }

   /**
    * Reads a node's value. A stored value comes first; a pending field goes to fieldNullFallback,
    * which may throw ABORT. Otherwise a node flagged substitutesZero yields its type's zero value,
    * and any other node gives null.
    */
   private FormulaValue valueOf(ValueNode2 valueNode)   {
      FormulaValue value = valueNode.getValue();
      if (value != null)   {
         return value;
      } else if (valueNode.isFieldPending())   {
         return this.fieldNullFallback(valueNode);
      } else   {
         return valueNode.substitutesZero()?FormulaValue.makeZeroValue(valueNode.valueType):null;
      }
   }

   /**
    * Like valueOf but without zero substitution, which is why visitAssign uses it: assigning a
    * null value stores null.
    */
   private FormulaValue valueOrNull(ValueNode2 valueNode)   {
      FormulaValue value = valueNode.getValue();
      if (value != null)   {
         return value;
      } else {
         return valueNode.isFieldPending()?this.fieldNullFallback(valueNode):null;
      }
   }

   /**
    * Applies the call stack's error policy to a pending null field. Code 0 logs at ERROR, then
    * returns null for an optional summary and throws ABORT for any other summary. Code 1 logs at
    * debug level and substitutes the zero value of the node's type. Any other code returns null
    * without logging.
    */
   private FormulaValue fieldNullFallback(ValueNode2 valueNode)   {
      switch(this.context.getCallStack().getErrorPolicy().getCode())   {
      case 0:
         if (fieldLogger.isEnabledFor(Level.ERROR))   {
            fieldLogger.error(new StringBuffer().append(this.nullMessage(valueNode)).append(" Interrupting formula evaluation.").toString());
         }

         if (valueNode.getField() instanceof OptionalSummary && ((OptionalSummary)valueNode.getField()).isOptional())   {
            return null;
         } else   {
            throw ABORT;
         }
      case 1:
         if (fieldLogger.isDebugEnabled())   {
            fieldLogger.debug(new StringBuffer().append(this.nullMessage(valueNode)).append(" Substituting 'zero' value.").toString());
         }

         return FormulaValue.makeZeroValue(valueNode.valueType);
      default:
         return null;
      }
   }

   /**
    * Builds the log text, naming the field if there is one, otherwise the function that produced
    * the null, and otherwise giving a generic message.
    */
   private String nullMessage(ValueNode2 valueNode)   {
      SummaryResult field = valueNode.getField();
      if (field != null)   {
         return new StringBuffer().append("Field ").append(field.getName()).append(" is null.").toString();
      } else   {
         ManagedFunction f = valueNode.getFunction();
         return f != null?new StringBuffer().append("Function '").append(f.getName()).append("' returned null.").toString():"An unknown field is null.";
      }
   }
}
