/*
 * Represents a variable leaf of a formula expression tree. It holds the name, scope and value type
 * as written, flags for declaration, return-variable and return-value use, and the FormulaVariable
 * bound to it. matches compares nodes through their bound variables, while updateDigest hashes the
 * node's own name and scope code. toFormulaText writes either a full declaration or just the name.
 * The node type set by the constructor decides isVariableReference.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValueType;

import java.security.MessageDigest;

final public class VariableNode extends LeafNode {
   // Variable name
   private String name;

   private FormulaVariable.Scope scope;

   // A flag indicating if this node is a variable declaration.
   private boolean declaration;

   // A flag indicating this node represents a reference to the variable
   private boolean returnVariable;

   // A flag indicating this node represents a reference to the variable.
   // The value associated to this variable is used.
   private boolean returnValue;

   /**
    * Bound via setVariable; matches relies on it, and a node with none matches only another node
    * with none.
    */
   private FormulaVariable variable;

   VariableNode(ExpressionNode rParent,
                String strName,
                FormulaVariable.Scope rScope,
                FormulaValueType rType,
                boolean bDeclaration,
                boolean bReturnVariable,
                boolean bReturnValue) {
      super(rParent, ExpressionNodeType.VariableValue);
      name = strName;
      scope = rScope;
      valueType = rType;
      declaration = bDeclaration;
      returnVariable = bReturnVariable;
      returnValue = bReturnValue;
   }

   public VariableNode(String name, FormulaVariable.Scope scope, FormulaValueType type) {
      super(ExpressionNodeType.VariableValue);
      this.name = name;
      this.scope = scope;
      this.valueType = type;
   }

   /**
    * Copies name, scope, flags and bound variable from rOther, giving the copy the node type
    * rType.
    */
   VariableNode(VariableNode rOther, ExpressionNodeType rType) {
      super(rOther, rType);
      name = rOther.name;
      scope = rOther.scope;
      declaration = rOther.declaration;
      returnVariable = rOther.returnVariable;
      returnValue = rOther.returnValue;
      variable = rOther.variable;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
 
    public FormulaVariable.Scope getScope() {
      return scope;
   }

   public void setScope(FormulaVariable.Scope newScope) {
      scope = newScope;
   }

   boolean isDeclaration() {
      return declaration;
   }

   void setDeclaration(boolean newDeclaration) {
      declaration = newDeclaration;
   }

   boolean isReturnVariable() {
      return returnVariable;
   }

   void setReturnVariable(boolean newReturnVariable) {
      returnVariable = newReturnVariable;
   }

   boolean isReturnValue() {
      return returnValue;
   }

   void setReturnValue(boolean newReturnValue) {
      returnValue = newReturnValue;
   }

   FormulaVariable getVariable() {
      return variable;
   }

   void setVariable(FormulaVariable newVariable) {
      variable = newVariable;
   }

   /**
    * Checks run in order: same bound variable (including both null), then either missing, scope,
    * value type, shared return flags, and finally the name, ignoring case under
    * FormulaParser.LOCALE. The nodes' own name and scope fields are not compared here.
    */
   @Override
   boolean matches(ExpressionNode rOther) {
      if (rOther == this) {
         return true;
      }
      else if (rOther instanceof VariableNode && super.matches(rOther)) {
         VariableNode other = (VariableNode)rOther;
         // Nodes pointing to the same variable match; otherwise the
         // variables are compared by scope, type and name.
         if (variable == other.variable) {
            return true;
         }
         else if (variable == null || other.variable == null) {
            return false;
         }
         else if (variable.getScope() != other.variable.getScope()) {
            return false;
         }
         else if (variable.getFormulaValueType() != other.variable.getFormulaValueType()) {
            return false;
         }
         else if (returnVariable && other.returnVariable) {
            return true;
         }
         else if (returnValue && other.returnValue) {
            return true;
         }
         else {
            // For example, variables "Total" and "total" with equal scope and type match here.
            return StringUtil.equalsIgnoreCase(variable.getName(),
                                               other.variable.getName(),
                                               FormulaParser.LOCALE);
         }
      }
      else {
         return false;
      }
   }

   @Override
   public String toString(String strIndent, String strNewline) {
      StringBuilder str = new StringBuilder();
      str.append(super.toString(strIndent,""));
      String strDeclaration = declaration ? "|declaration" : "";
      String strReturnVariable = returnVariable ? "|returnVariable" : "";
      String strReturnValue = returnValue ? "|returnValue" : "";
      str.append("|").append(scope).append("|").append(valueType).append("|").append(name).append(strReturnVariable).append(strDeclaration).append(strReturnValue);
      str.append(strNewline);
      return str.toString();
   }

   @Override
   void updateDigest(MessageDigest rDigestCalculator) {
      super.updateDigest(rDigestCalculator);
      // Uses this node's own name and scope code, not the bound variable's, so renaming the node
      // changes its digest.
      rDigestCalculator.update(name.toString().getBytes());
      rDigestCalculator.update(CommonUtils.intToBytes(scope.getCode()));
   }

   @Override
   public String toFormulaText(FormulaInfo.Syntax syntax, int indent) {
      // Declaration text is scope, base type followed by "Var", then "range" and/or "array" in
      // that order, then the name. For example, a local array of numbers named x prints the scope
      // text, the number base type text with "Var", "array", then x.
      if(declaration) {
          StringBuilder declaredVariable = new StringBuilder();
          declaredVariable.append(scope).append(' ');
          declaredVariable.append(valueType.getBaseFormulaValueType()).append("Var ");
          if (valueType.isRange()) {
              declaredVariable.append("range ");
          }
          if (valueType.isArray()) {
              declaredVariable.append("array ");
          }
          declaredVariable.append(name);
          return declaredVariable.toString();
      }
      else {
          return name;
      }
   }

   boolean isVariableReference() {
      // Both main constructors set VariableValue, so only the copying constructor given
      // VariableReference makes this true.
      return nodeType == ExpressionNodeType.VariableReference;
   }
}
