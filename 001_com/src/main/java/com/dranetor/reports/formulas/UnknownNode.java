package com.dranetor.reports.formulas;

final class UnknownNode extends LeafNode {
   /**
    * This flag is true when JVM assertions are disabled for this class.
    */
   static final boolean assertionsDisabled = !UnknownNode.class.desiredAssertionStatus();

   UnknownNode(ExpressionNode node, ExpressionNodeType type) {
      super(node, type);
   }

   @Override
   public String toFormulaText(FormulaInfo.Syntax syntax, int level) {
      // This node is never expected to be turned into formula text.
      if (!assertionsDisabled) {
         throw new AssertionError();
      } else {
         // With assertions off, a question mark stands in for the node.
         return "?";
      }
   }
}
