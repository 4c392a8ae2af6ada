/*
 * Represents a constant leaf of a formula expression tree: it holds a FormulaValue and its value
 * type, and can also carry an operand field, a variable or a function. matches, updateDigest and
 * toFormulaText compare, hash and print the node by its value. toFormulaText rebuilds formula text
 * that can be parsed back, recursing into arrays and ranges. Nodes built through create come from
 * a NodePool obtained from the environment's formula service. create reuses a pooled node, or
 * builds a new one and tracks it. release and returnToPool hand tracked nodes back, and recycle
 * clears their fields. Nodes made by the public constructors have no pool, so releasing them does
 * nothing.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

final public class ValueNode extends LeafNode
   implements FormulaValueReference, FieldExpression.Value {
   // The formula value that this node represents.
   FormulaValue value;

   // indicates whether the value is an operand or a constant
   boolean hasOperand;

   // indicates whether the value is a variable or a constant
   boolean hasVariable;

   // The operand field of this node.
   OperandField operandField;

   /**
    * Set through setVariable, which keeps hasVariable in step with whether this is non-null.
    */
   FormulaVariable variable;

   // The formula function this node represents if it's a function call.
   FormulaFunction function;

   // recycling stuff
   NodePool pool;

   /**
    * Used by create when the pool is empty; the node takes its value type from the value unless
    * the value is null.
    */
   ValueNode(ExpressionNode rParent, FormulaValue rFormulaValue) {
      super(rParent, ExpressionNodeType.Value);
      initWithValue(rFormulaValue);
   }

   public ValueNode(FormulaValue rFormulaValue) {
      super(ExpressionNodeType.Value);
      initWithValue(rFormulaValue);
   }
   
   /**
    * The given type must equal the value's own type unless the value is null; this is checked only
    * when Java assertions are enabled.
    */
   public ValueNode(FormulaValue  value, FormulaValueType type) {
      super(ExpressionNodeType.Value);
      initWithValueAndType(value, type);
   }

   /**
    * When v is null, valueType is not touched and keeps whatever it already held.
    */
   private void initWithValue(FormulaValue v) {
      this.value = v;
      if (null != value) {
         this.valueType = value.getFormulaValueType();
      }
   }

   private void initWithValueAndType(FormulaValue v, FormulaValueType type) {
      this.value = v;
      this.valueType = type;
      assert null == this.value || this.value.getFormulaValueType() == this.valueType;
   }

   @Override
   boolean matches(ExpressionNode rOther) {
      if (rOther == this) {
         return true;
      }
      else if (rOther instanceof ValueNode && super.matches(rOther)) {
         ValueNode other = (ValueNode)rOther;
         // Two null values are equal; a null value never equals a non-null one.
         return value == null ? other.value == null : value.equals(other.value);
      }
      else {
         return false;
      }
   }

   @Override
   public String toString(String strIndent, String strNewline) {
      StringBuilder str = new StringBuilder();
      str.append(super.toString(strIndent, ""));
      str.append("|");
      str.append(value);
      str.append(strNewline);
      return str.toString();
   }

   @Override
   void updateDigest(MessageDigest rDigestCalculator) {
      super.updateDigest(rDigestCalculator);
      // A null value adds the bytes of the text "null" after the superclass's own bytes.
      final String valueAsString = (value == null) ? "null" : value.toString();
      rDigestCalculator.update(valueAsString.getBytes());
   }

   @Override
   public String toFormulaText(FormulaInfo.Syntax syntax, int indent) {
       return appendValueText(value, valueType, syntax, indent, new StringBuilder()).toString();
   }       

   /**
    * Appends the constant value as formula text, so that it can be
    * parsed back into the same value.
    */
   private StringBuilder appendValueText(
      FormulaValue value,
      FormulaValueType type,
      FormulaInfo.Syntax syntax,
      int indent,
      StringBuilder builder
      ) {
      // Array elements are written with the array's element type, joined by ", " inside brackets;
      // for example, numeric elements 1.0 and 2.5 give "[1, 2.5]".
      if (type.isArray()) {
         // recursion on each element
         ArrayValue array = (ArrayValue) value;
         builder.append('[');
         FormulaValueType elementType = array.getElementFormulaValueType();
         for (int i=0; i<array.getLength(); i++) {
            if (i>0) {
               builder.append(", ");
            }
            appendValueText(array.get(i), elementType, syntax, indent, builder);
         }
         builder.append(']');
         return builder;
      }
      // An open range writes "upTo" (no start) or "upFrom" (no end), followed by the one bound; a
      // trailing '_' marks an excluded bound. For example, no start and an excluded end of 5 give
      // "upTo_ 5".
      if (type.isRange()) {
         // recursion on each part
         RangeValue range = (RangeValue) value;
         FormulaValue start = range.getStartValue();
         FormulaValue end = range.getEndValue();
         FormulaValueType elementType = range.getFormulaValueType().getBaseFormulaValueType();
         if (start == null) {
            builder.append("upTo");
            if (!range.getIncludeEnd()) {
               builder.append('_');
            }
            appendValueText(end, elementType, syntax, indent, builder.append(' '));
         }
         else {
           if(end == null) {
              builder.append("upFrom");
              if (!range.getIncludeStart()) {
                 builder.append('_');
              }
              appendValueText(start, elementType, syntax, indent, builder.append(' '));
           }
           else {
              // With both bounds, '_' before "to" excludes the start and '_' after it excludes the
              // end. For example, 1 to 5 with both bounds excluded gives "1 _to_ 5", and with both
              // included gives "1 to 5".
              appendValueText(start,elementType, syntax, indent, builder)
                 .append(' ');
              if (!range.getIncludeStart()) {
                 builder.append('_');
              }
              builder.append("to");
              if (!range.getIncludeEnd()) {
                 builder.append('_');
              }
              appendValueText(end, elementType, syntax, indent, builder.append(' '));
           }
         }
         return builder;
      }
      switch (type.value()) {
      case 6: // number
         // A whole number is written without a fraction: 3.0 equals its long 3 and prints "3",
         // while 2.5 differs from its long 2 and prints "2.5".
         if(((NumericValue)value).getDouble()==((NumericValue)value).getLong()){
            builder.append(((NumericValue)value).getLong());
         }
         else{  
         builder.append(((NumericValue)value).getDouble());}
         break;
      case 7: // currency
         // for now just handle '$'
          builder.append('$').append(((NumericValue)value).getDouble());
          break;
      case 8: // boolean
          builder.append(((BooleanValue)value).getBoolean()?"True":"False");
          break;
      case 9: { // date
         // A null date prints as "Date (0, 0, 0)".
         int year = (value == null ? 0 : ((DateValue)value).getYear());
         int month = (value == null ? 0 : ((DateValue)value).getMonth());
         int day = (value == null ? 0 : ((DateValue)value).getDay());
         builder.append("Date ").append("(").append(year).append(", ");
         builder.append(month).append(", ").append(day).append(")");
         break;
      }
      case 10: { // time
         int hour = (value == null ? 0 : ((TimeValue)value).getHours());
         int minute = (value == null ? 0 : ((TimeValue)value).getMinutes());
         // Fractional seconds are floored, so 12.75 seconds prints as 12.
         int second = (value == null ? 0 : (int) Math.floor(((TimeValue)value).getSeconds()));
         builder.append("Time").append(" (").append(hour).append(", ");
         builder.append(minute).append(", ").append(second).append(")");
         break;
      }
      case 11: { // string
         // The quote is chosen so the text reads back unchanged. For example, say "hi" gives 'say
         // "hi"', it's gives "it's", and a"b'c gives 'a"b''c', with the single quote doubled.
         int quote = '"';
         String str = ((StringValue)value).getString();
         // Use single quotes if the string contains a double quote,
         // otherwise double quotes.
         if (str.indexOf('"') >= 0) {
             quote = '\'';
         }
         // Any occurrence of the chosen quote inside the string is doubled.
         String quoteText = String.valueOf((char) quote);
         str = str.replace(quoteText, quoteText + quoteText);
         builder.append((char) quote).append(str);
         builder.append((char) quote);
         break;
      } 
      case 15: { // date-time
         DateValue date = (value == null ? null : ((DateTimeValue)value).getDateValue());
         TimeValue time = (value == null ? null : ((DateTimeValue)value).getTimeValue());
         // Parts are written unpadded between '#' marks, and a part that is missing is left out
         // along with its separating space. For example, date 1-2-3 with time 4:5:6.9 gives
         // "#1-2-3 4:5:6#".
         builder.append('#');
         if (date != null) {
            builder.append(date.getYear()).append('-');
            builder.append(date.getMonth()).append('-');
            builder.append(date.getDay());
         }
         if(date != null && time != null) {
            builder.append(' ');
         }
         if (time != null) {
            builder.append(time.getHours()).append(':');
            builder.append(time.getMinutes()).append(':');
            builder.append((int) Math.floor(time.getSeconds()));
         }
         builder.append('#');
         break;
      }
      default:
         // Any type not handled above fails the assertion and writes "?".
         CrystalAssert.ASSERT(false);
         builder.append("?");
      }
      return builder;
   }

   /**
    * Get the formula value of this node.
    * @return this node's formula value
    */
   @Override
   public FormulaValue getFormulaValue() {
      return value;
   }

   // FieldExpression.Value - read-only properties
   @Override
   public FormulaValue getValue()                     { return value; }

   // FieldExpression.Value - write-only properties
   public void setValue(FormulaValue newValue)               { this.value = newValue; }

   // friend level methods

   boolean hasOperand() {
      return hasOperand;
   }

   void setHasOperand(boolean newHasOperand) {
      hasOperand = newHasOperand;
   }

   OperandField getOperandField() {
      return operandField;
   }

   void setOperandField(OperandField newOperandField) {
      // Keeps hasOperand in step with the field; setHasOperand alone can set the flag with no
      // operand field.
      operandField = newOperandField;
      hasOperand = (operandField != null);
   }

   boolean hasVariable() {
      return hasVariable;
   }

   void setHasVariable(boolean newHasVariable) {
      hasVariable = newHasVariable;
   }

   FormulaVariable getVariable() {
      return variable;
   }

   void setVariable(FormulaVariable newVariable) {
      variable = newVariable;
      hasVariable = (variable != null);
   }

   FormulaFunction getFunction() {
      return function;
   }

   void setFunction(FormulaFunction newFunction) {
      function = newFunction;
   }

   void returnToPool() {
      release(this);
   }  

   // building the node
   
   static ValueNode create(ExpressionNode rParent, FormulaValue value, FormulaEnvironment environment) {
      // The pool belongs to the formula service, so nodes are shared by every formula using that
      // service.
      NodePool pool = environment.getFormulaService().getValueNodePool();
      ValueNode ret = pool.take();
      if (null == ret) {
         ret = new ValueNode(rParent, value);
         pool.track(ret);
         return ret;
      }
      // A reused node keeps the pool link set when it was first tracked; it is refreshed from
      // rParent through copyFrom and then given the new value.
      ret.copyFrom(rParent);
      ret.initWithValue(value);
      return ret;
   }
    
   static void release(ValueNode node) {
      // Null nodes and untracked nodes (pool null) are ignored.
      if (null != node && null != node.pool) {
         node.pool.recycle(node);
      }
   }
   
   static class NodePool {
      private final List<ValueNode> nodes = new ArrayList<ValueNode>(25);
      private int createdCount;
      private int recycledCount;
      private int reusedCount;
      private int maxSize;
        
      /** @return null if empty */
      ValueNode take() {
         // Nodes are handed out last-in first-out; removing the last index avoids shifting the
         // list.
         int size = nodes.size();
         if (0 == size) {
            return null;
         }
         ValueNode ret = nodes.get(size -1);
         nodes.remove(size -1); // remove last is efficient
         reusedCount++;
         return ret;
      }
      void track(ValueNode node) {
         // A node may be tracked by only one pool; tracking a second time fails the assertion.
         CrystalAssert.ASSERT(node.pool == null);
         node.pool = this;
         createdCount++;
      }
      void recycle(ValueNode node) {
         // Clears the value and its links so a pooled node holds no references until it is reused;
         // maxSize keeps the largest pool size reached.
         node.value = null;
         node.hasOperand = false;
         node.hasVariable = false;
         node.operandField = null;
         node.variable = null;
         node.function = null;
         nodes.add(node);
         recycledCount++;
         int size = nodes.size();
         if (size > maxSize) {
            maxSize = size;
         }
      }
   }

}
