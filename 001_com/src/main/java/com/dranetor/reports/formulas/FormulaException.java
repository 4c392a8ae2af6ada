/*
 * Describes a formula error together with where it happened: the formula's text, an excerpt of the
 * offending expression and its start and end location. Every constructor chain ends in one of
 * three constructors that read formula context. Two of them set the locations to -1 and then call
 * captureContext with the environment and an expression node; the third copies the context from an
 * earlier FormulaException. Overloads that take a field, function definition or variable first
 * look for the matching node in the formula's stored expression tree, and fall back to a fresh
 * parse when that tree has no match. getLocalizedMessage then wraps the base message with the
 * formula text and, when present, the excerpt.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.StringUtil;

import java.util.Locale;

public class FormulaException extends CrystalException {
   /**
    * Formula text taken from the environment's formula; it stays null when there is no environment
    * or formula, and then getLocalizedMessage returns the bare message.
    */
   private String formulaForm;
   private String formulaExcerpt;
   /**
    * Both locations stay -1 unless a node was found or copied from a cause, so -1 means the
    * position is unknown.
    */
   private int startLocation;
   private int endLocation;

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, FormulaEnvironment env) {
      this(schemaRoot, schemaComp, crf, message, null, null, env, (ExpressionNode)null);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, FormulaEnvironment env) {
      this(schemaRoot, schemaComp, crf, message, params, null, env, (ExpressionNode)null);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, Throwable cause, FormulaEnvironment env) {
      this(schemaRoot, schemaComp, crf, message, null, cause, env, (ExpressionNode)null);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, Throwable cause, FormulaEnvironment env) {
      this(schemaRoot, schemaComp, crf, message, params, cause, env, (ExpressionNode)null);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalException cause, FormulaEnvironment env) {
      this(schemaRoot, schemaComp, cause, env, (ExpressionNode)null);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, FormulaEnvironment env, ExpressionNode node) {
      this(schemaRoot, schemaComp, crf, message, null, null, env, node);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, FormulaEnvironment env, ExpressionNode node) {
      this(schemaRoot, schemaComp, crf, message, params, null, env, node);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, Throwable cause, FormulaEnvironment env, ExpressionNode node) {
      this(schemaRoot, schemaComp, crf, message, null, cause, env, node);
   }

   /**
    * Full constructor for a resource message: the base class builds the message, then the context
    * is captured. The locations must be set to -1 before captureContext, because it only
    * overwrites them when node is non-null.
    */
   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, Throwable cause, FormulaEnvironment env, ExpressionNode node) {
      super(schemaRoot, schemaComp, crf, message, params, cause);
      this.startLocation = -1;
      this.endLocation = -1;
      this.captureContext(env, node);
   }

   /**
    * Same as the full constructor above, but it wraps an existing CrystalException instead of
    * building a new message.
    */
   public FormulaException(String schemaRoot, String schemaComp, CrystalException cause, FormulaEnvironment env, ExpressionNode node) {
      super(schemaRoot, schemaComp, cause);
      this.startLocation = -1;
      this.endLocation = -1;
      this.captureContext(env, node);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, FormulaEnvironment env, OperandField field) {
      this(schemaRoot, schemaComp, crf, message, null, null, env, field);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, FormulaEnvironment env, OperandField field) {
      this(schemaRoot, schemaComp, crf, message, params, null, env, field);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, Throwable cause, FormulaEnvironment env, OperandField field) {
      this(schemaRoot, schemaComp, crf, message, null, cause, env, field);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, Throwable cause, FormulaEnvironment env, OperandField field) {
      // The node lookup runs inside the this(...) argument list, before the chained constructor;
      // when no node matches, null is passed and only the formula text is recorded.
      this(schemaRoot, schemaComp, crf, message, params, cause, env, findFieldNode(field, env));
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalException cause, FormulaEnvironment env, OperandField field) {
      this(schemaRoot, schemaComp, cause, env, findFieldNode(field, env));
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, FormulaEnvironment env, FormulaFunctionDefinition def) {
      this(schemaRoot, schemaComp, crf, message, null, null, env, def);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, FormulaEnvironment env, FormulaFunctionDefinition def) {
      this(schemaRoot, schemaComp, crf, message, params, null, env, def);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, Throwable cause, FormulaEnvironment env, FormulaFunctionDefinition def) {
      this(schemaRoot, schemaComp, crf, message, null, cause, env, def);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, Throwable cause, FormulaEnvironment env, FormulaFunctionDefinition def) {
      // Function errors point at the first call whose name equals the definition's identifier,
      // compared case-insensitively, so with several calls to one function the earliest in search
      // order is reported.
      this(schemaRoot, schemaComp, crf, message, params, cause, env, findFunctionNode(def, env));
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalException cause, FormulaEnvironment env, FormulaFunctionDefinition def) {
      this(schemaRoot, schemaComp, cause, env, findFunctionNode(def, env));
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, FormulaEnvironment env, FormulaVariable var) {
      this(schemaRoot, schemaComp, crf, message, null, null, env, var);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, FormulaEnvironment env, FormulaVariable var) {
      this(schemaRoot, schemaComp, crf, message, params, null, env, var);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, Throwable cause, FormulaEnvironment env, FormulaVariable var) {
      this(schemaRoot, schemaComp, crf, message, null, cause, env, var);
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, String[] params, Throwable cause, FormulaEnvironment env, FormulaVariable var) {
      this(schemaRoot, schemaComp, crf, message, params, cause, env, findVariableNode(var, env));
   }

   public FormulaException(String schemaRoot, String schemaComp, CrystalException cause, FormulaEnvironment env, FormulaVariable var) {
      this(schemaRoot, schemaComp, cause, env, findVariableNode(var, env));
   }

   /**
    * Rewraps an earlier formula error with a new message and data while keeping its formula text,
    * excerpt and location. cause is read directly, so it must not be null, and it is only read for
    * its context; the base class receives the message and data.
    */
   public FormulaException(String schemaRoot, String schemaComp, CrystalResourcesFactory crf, String message, Object data, FormulaException cause) {
      super(schemaRoot, schemaComp, crf, message, data);
      this.startLocation = -1;
      this.endLocation = -1;
      this.formulaForm = cause.formulaForm;
      this.formulaExcerpt = cause.formulaExcerpt;
      this.startLocation = cause.startLocation;
      this.endLocation = cause.endLocation;
   }

   /**
    * Records the formula text and the node's excerpt and range as independent steps, so a null env
    * still records the node's location and a null node still records the formula text.
    */
   private void captureContext(FormulaEnvironment env, ExpressionNode node) {
      FormulaDefinitionBase formula = null;
      if (env != null && (formula = env.getFormula()) != null) {
         this.formulaForm = formula.getFormulaForm();
      }

      if (node != null) {
         this.formulaExcerpt = node.getFormulaExcerpt();
         this.startLocation = node.startLocation;
         this.endLocation = node.endLocation;
      }

   }

   /**
    * Field nodes, like variable nodes below, match by identity with the given object, not by name.
    */
   private static ExpressionNode findFieldNode(final OperandField field, FormulaEnvironment env) {
      return findMatchingNode(new NodeMatcher() {
         public boolean matches(ExpressionNode node) {
            return node instanceof FieldNode && ((FieldNode)node).getField() == field;
         }
      }, env);
   }

   private static ExpressionNode findFunctionNode(final FormulaFunctionDefinition def, FormulaEnvironment env) {
      return findMatchingNode(new NodeMatcher() {
         public boolean matches(ExpressionNode node) {
            return node instanceof FunctionNode && StringUtil.equalsIgnoreCase(((FunctionNode)node).name, def.getIdentifier(), FormulaParser.LOCALE);
         }
      }, env);
   }

   private static ExpressionNode findVariableNode(final FormulaVariable var, FormulaEnvironment env) {
      return findMatchingNode(new NodeMatcher() {
         public boolean matches(ExpressionNode node) {
            return node instanceof VariableNode && ((VariableNode)node).getVariable() == var;
         }
      }, env);
   }

   // Searches the already parsed tree first, then a fresh parse of the formula.
   private static ExpressionNode findMatchingNode(NodeMatcher matcher, FormulaEnvironment env) {
      // With no environment there is nothing to search, and no node context is recorded.
      if (env == null) {
         return null;
      } else {
         ExpressionNode found = searchNode(env.getFormulaInfo().getExpression(), matcher);
         if (found != null) {
            return found;
         } else {
            try {
               // A parse failure is swallowed and treated as no match, so building this exception
               // never throws a second FormulaException.
               return searchNode(env.getFormulaService().parse(env.getFormula(), false), matcher);
            } catch (FormulaException e) {
               return null;
            }
         }
      }
   }

   /**
    * Pre-order depth-first search: a node is tested before its children, and children are visited
    * left to right, so the first match in that order wins. For example, a tree whose root and
    * second child both match returns the root. Any node that is not a LeafNode is treated as a
    * ParentNode.
    */
   private static ExpressionNode searchNode(ExpressionNode node, NodeMatcher matcher) {
      if (node == null) {
         return null;
      } else if (matcher.matches(node)) {
         return node;
      } else if (node instanceof LeafNode) {
         return null;
      } else {
         ParentNode branch = (ParentNode)node;

         for(int i = 0; i < branch.size(); ++i) {
            ExpressionNode child = searchNode(branch.get(i), matcher);
            if (child != null) {
               return child;
            }
         }

         return null;
      }
   }

   public String getLocalizedMessage(Locale loc) {
      return this.getLocalizedMessage(loc, false);
   }

   /**
    * With formulaPartOnly true, or when no formula text was captured, the base message is returned
    * as is. Otherwise it becomes a parameter of the resource "FormulaException", or of
    * "FormulaExceptionWithExcerpt" when an excerpt exists, with the formula text first and the
    * base message last.
    */
   public String getLocalizedMessage(Locale loc, boolean formulaPartOnly) {
      String errMsg = super.getLocalizedMessage(loc);
      if (this.formulaForm != null && !formulaPartOnly) {
         return this.formulaExcerpt == null ? FormulaResources.getResources().getLocalizedMessage(loc, "FormulaException", new String[]{this.formulaForm, errMsg}) : FormulaResources.getResources().getLocalizedMessage(loc, "FormulaExceptionWithExcerpt", new String[]{this.formulaForm, this.formulaExcerpt, errMsg});
      } else {
         return errMsg;
      }
   }

   public String getFormulaExcerpt() {
      return this.formulaExcerpt;
   }

   /**
    * Returns -1 when no node was located.
    */
   public int getStartLocation() {
      return this.startLocation;
   }

   public int getEndLocation() {
      return this.endLocation;
   }

   /**
    * Test used by searchNode to pick out the node that a field, function definition or variable
    * refers to.
    */
   private interface NodeMatcher {
      boolean matches(ExpressionNode node);
   }

   /**
    * Error built with messages from FormulaResources and no cause, tied to a given expression
    * node.
    */
   public static class FormulaProgrammingError extends FormulaException {
      public FormulaProgrammingError(String schemaRoot, String schemaComp, String message, String[] params, FormulaEnvironment env, ExpressionNode node) {
         super(schemaRoot, schemaComp, FormulaResources.getResources(), message, params, (Throwable)null, env, node);
      }

      public FormulaProgrammingError(String schemaRoot, String schemaComp, CrystalException cause, FormulaEnvironment env, ExpressionNode node) {
         super(schemaRoot, schemaComp, cause, env, node);
      }
   }

   /**
    * Reports a library that could not be found, using the resource key "ParserError_UFLNotFound"
    * with the library name as its only parameter.
    */
   public static class MissingUFL extends FormulaException {
      public MissingUFL(String schemaRoot, String schemaComp, String missingLibraryName, FormulaEnvironment env, ExpressionNode node) {
         super(schemaRoot, schemaComp, FormulaResources.getResources(), "ParserError_UFLNotFound", new String[]{missingLibraryName}, (Throwable)null, env, node);
      }
   }
}
