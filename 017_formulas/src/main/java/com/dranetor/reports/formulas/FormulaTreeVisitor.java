/*
 * Rebuilds an expression tree, keeping field references that a filter accepts and dropping
 * whatever the handlers here reject. visitWithFilter installs the filter, runs the inherited
 * analyze, and clears the filter in a finally block even if analysis throws. Each visit method
 * returns the node itself, a rebuilt node, the analyzed child alone, or null, which marks a
 * dropped subtree. Variables, arrays, subscripts, control flow, exits and function calls always
 * yield null here. Sequences either keep their surviving children or, in the strict form, drop
 * entirely.
 */
package com.dranetor.reports.formulas;

class FormulaTreeVisitor extends FormulaAnalyzer {
   /**
    * Set only for the duration of visitWithFilter; field visits dereference it, so they must not
    * run outside that call.
    */
   private AnalyzedExpression.FieldFilter currentFilter;

   public FormulaTreeVisitor(FormulaEnvironment environment) {
      super(environment);
   }

   public AnalyzedExpression visitWithFilter(ExpressionNode expression, AnalyzedExpression.FieldFilter filter) throws FormulaException {
      this.currentFilter = filter;

      AnalyzedExpression result;
      try {
         AnalyzedExpression analyzed = this.analyze(expression);
         result = analyzed;
      } finally {
         // Cleared even on failure so no filter outlives the call that installed it.
         this.currentFilter = null;
      }

      return result;
   }

   /**
    * Constants are always kept unchanged.
    */
   ExpressionNode visitConstant(FormulaConstant constant) throws FormulaException {
      return constant;
   }

   ExpressionNode visitFieldValue(FieldNode field) throws FormulaException {
      return this.visitOperandField(field);
   }

   ExpressionNode visitFieldRef(FieldNode field) throws FormulaException {
      return this.visitOperandField(field);
   }

   /**
    * Shared by value and reference field visits: the original node is kept when the filter accepts
    * its operand field, otherwise null drops it.
    */
   private ExpressionNode visitOperandField(FieldNode field) throws FormulaException {
      OperandField operandField = field.getOperandField();
      return this.currentFilter.accepts(operandField) ? field : null;
   }

   /**
    * Variables are always dropped, declared or not.
    */
   ExpressionNode visitVariable(VariableNode variable) throws FormulaException {
      return null;
   }

   ExpressionNode visitVariableDeclared(VariableNode variable) throws FormulaException {
      return null;
   }

   /**
    * Unary handlers fall into three groups: rebuild around the analyzed operand (1, 10, 11, 15,
    * 16), return the analyzed operand itself and so drop the operator (2, 3, 12, 13, 14), or drop
    * the node (4 to 9).
    */
   ExpressionNode visitUnary1(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return rebuildUnary(node, operand);
   }

   /**
    * Returning the operand discards this operator; if the operand was itself dropped, the result
    * is null too.
    */
   ExpressionNode visitUnary2(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   ExpressionNode visitUnary3(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   ExpressionNode visitUnary4(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return null;
   }

   ExpressionNode visitUnary5(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return null;
   }

   ExpressionNode visitUnary6(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return null;
   }

   ExpressionNode visitUnary7(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return null;
   }

   ExpressionNode visitUnary8(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return null;
   }

   ExpressionNode visitUnary9(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return null;
   }

   ExpressionNode visitUnary10(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return rebuildUnary(node, operand);
   }

   ExpressionNode visitUnary11(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return rebuildUnary(node, operand);
   }

   ExpressionNode visitUnary12(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   ExpressionNode visitUnary13(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   ExpressionNode visitUnary14(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   ExpressionNode visitUnary15(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return rebuildUnary(node, operand);
   }

   /**
    * Flagged binary handlers receive inOrder; handlers 1, 6, 7 and 8 ignore it and rebuild with
    * left and right as given, handlers 10 to 12 use it, and the rest return null.
    */
   ExpressionNode visitFlagged1(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   ExpressionNode visitFlagged2(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return null;
   }

   ExpressionNode visitFlagged3(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return null;
   }

   ExpressionNode visitFlagged4(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return null;
   }

   ExpressionNode visitFlagged5(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return null;
   }

   /**
    * Plain binary handlers rebuild for 1, 9, 10, 11 and 13; all others return null.
    */
   ExpressionNode visitBinary1(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   ExpressionNode visitBinary2(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitFlagged6(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   ExpressionNode visitBinary3(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary4(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary5(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary6(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary7(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary8(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitFlagged7(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   ExpressionNode visitFlagged8(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   ExpressionNode visitFlagged9(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary9(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   ExpressionNode visitBinary10(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   ExpressionNode visitBinary11(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   /**
    * When inOrder is false the operands are swapped before rebuilding, so left A and right B give
    * a node with B first and A second; when true they are kept as given.
    */
   ExpressionNode visitFlagged10(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return inOrder ? rebuildBinary(node, left, right) : rebuildBinary(node, right, left);
   }

   ExpressionNode visitFlagged11(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return inOrder ? rebuildBinary(node, left, right) : rebuildBinary(node, right, left);
   }

   ExpressionNode visitFlagged12(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return inOrder ? rebuildBinary(node, left, right) : rebuildBinary(node, right, left);
   }

   ExpressionNode visitBinary12(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitFlagged13(BinaryNode node, ExpressionNode left, ExpressionNode right, boolean inOrder) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary13(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return rebuildBinary(node, left, right);
   }

   ExpressionNode visitUnary16(UnaryNode node, ExpressionNode operand) throws FormulaException {
      return rebuildUnary(node, operand);
   }

   /**
    * Array construction and subscripting are always dropped.
    */
   ExpressionNode visitMakeArray(ArrayNode array, ExpressionNode[] elements) throws FormulaException {
      return null;
   }

   ExpressionNode visitSubscript(ArrayAccessNode access, ExpressionNode array, ExpressionNode index) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary14(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary15(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary16(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary17(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary18(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary19(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary20(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   // Keeps the children that survive analysis.
   ExpressionNode visitSequence(ChainNode chain) throws FormulaException {
      int count = chain.getChildCount();
      // Example: children [accepted field, variable, accepted field] give a chain rebuilt from the
      // two fields; if every child is dropped, rebuildChain receives an empty list.
      BoundArguments kept = new BoundArguments();

      for(int index = 0; index < count; ++index) {
         ExpressionNode child = this.analyze(chain.getChild(index));
         if (child != null) {
            kept.add(child);
         }
      }

      return rebuildChain(chain, kept);
   }

   // Gives up as soon as one child does not survive analysis.
   ExpressionNode visitSequenceStrict(ChainNode chain) throws FormulaException {
      int count = chain.getChildCount();
      BoundArguments kept = new BoundArguments();

      for(int index = 0; index < count; ++index) {
         // With the same children, the variable makes the whole chain null, and children after it
         // are never analyzed.
         ExpressionNode child = this.analyze(chain.getChild(index));
         if (child == null) {
            return null;
         }

         kept.add(child);
      }

      return rebuildChain(chain, kept);
   }

   ExpressionNode visitBinary21(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary22(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary23(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary24(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary25(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary26(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   ExpressionNode visitBinary27(BinaryNode node, ExpressionNode left, ExpressionNode right) throws FormulaException {
      return null;
   }

   /**
    * The other sequence forms, if, select and case nodes, loops, exits and argument checks are all
    * dropped without visiting their children.
    */
   ExpressionNode visitSequenceAlt(ChainNode chain) throws FormulaException {
      return null;
   }

   ExpressionNode visitSequenceVariant(ChainNode chain) throws FormulaException {
      return null;
   }

   ExpressionNode visitIfChain(ArrayNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitIfThen(IfNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitIf(IfNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitSelect(ArrayNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitCaseRange(IfNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitCaseElse(IfNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitWhileLoop(IfNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitDoLoop(IfNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitDoWhile(IfNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitRangeCheck(OptionalArgsFormula node) throws FormulaException {
      return null;
   }

   ExpressionNode visitWhileExit(ExitNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitExit(ExitNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitFormulaExit(ExitNode node) throws FormulaException {
      return null;
   }

   ExpressionNode visitArgumentCheck(DelimitedNameFormula node) throws FormulaException {
      return null;
   }

   ExpressionNode visitIndexed(FunctionDefinitionNode node) throws FormulaException {
      return null;
   }

   /**
    * Function calls are dropped even when every argument survived.
    */
   ExpressionNode visitFunctionCall(FunctionCallNode call, ExpressionNode[] arguments) throws FormulaException {
      return null;
   }
}
