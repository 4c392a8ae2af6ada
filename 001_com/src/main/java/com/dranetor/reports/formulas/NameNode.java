/*
 * Leaf expression node that holds a single name. Two name nodes match when the superclass check
 * passes and the names are equal ignoring case under the parser locale. The node's text form
 * appends the name after a bar.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;

final class NameNode extends LeafNode {
   private final String name;

   NameNode(ExpressionNode node, String name) {
      super(node, ExpressionNodeType.Name);
      this.name = name;
   }

   public NameNode(String name) {
      super(ExpressionNodeType.Name);
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   @Override
   boolean matches(ExpressionNode node) {
      if (node == this) {
         return true;
      } else {
         // For example, a node holding Total matches one holding TOTAL, but never a node of
         // another class.
         return node instanceof NameNode && super.matches(node) ? StringUtil.equalsIgnoreCase(this.name, ((NameNode)node).name, FormulaParser.LOCALE) : false;
      }
   }

   @Override
   public String toString(String prefix, String suffix) {
      // An empty suffix is passed up so the bar and the name come before the caller's suffix.
      return super.toString(prefix, "") + '|' + this.name + suffix;
   }

   @Override
   public String toFormulaText(FormulaInfo.Syntax syntax, int level) {
      // The assertion flags that name nodes aren't expected to be written back as formula text. If
      // execution continues, the raw name is returned.
      CrystalAssert.ASSERT(false);
      return this.name;
   }
}
