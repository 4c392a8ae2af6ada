/*
 * Supplies a base FunctionContainer that by default has no subdirectories and no functions, finds
 * a child directory by identifier, and renders a container tree as indented text. getDirectory and
 * describe both read the tree through getDirectories and getFunctions, so a subclass that
 * overrides those two gets lookup and toString without further work.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.formulas.builtins.IdentifierUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractFunctionContainer implements FunctionContainer {
   private static final String LINE_SEPARATOR = System.getProperty("line.separator");

   /**
    * The name is always derived from getIdentifier through IdentifierUtil, and the method is
    * final, so a subclass can only change it through its identifier.
    */
   public final String getName() {
      return IdentifierUtil.toName(this.getIdentifier());
   }

   public FunctionContainer[] getDirectories() {
      return null;
   }

   public FormulaFunctionDefinition[] getFunctions() {
      return null;
   }

   /**
    * Linear scan in array order, where the first matching child wins. A null name matches a child
    * whose identifier is null, and the result is null when nothing matches or there are no
    * subdirectories.
    */
   public FunctionContainer getDirectory(String name) {
      FunctionContainer[] subdirs = this.getDirectories();
      int dirCount = subdirs == null ? 0 : subdirs.length;

      for(int i = 0; i < dirCount; ++i) {
         if (name == null ? subdirs[i].getIdentifier() == null : name.equals(subdirs[i].getIdentifier())) {
            return subdirs[i];
         }
      }

      return null;
   }

   public String toString() {
      return describe(this);
   }

   /**
    * The text starts with a line separator, so the tree begins on its own line when appended to
    * other text.
    */
   public static String describe(FunctionContainer container) {
      String spaces = "";
      Set seenKeys = new HashSet();
      String s = describeNode(spaces, container, seenKeys);
      return LINE_SEPARATOR + s;
   }

   private static String describeNode(String spaces, FunctionContainer container, Set seenKeys) {
      if (container == null) {
         return spaces + "null";
      } else {
         String s = spaces + container.getIdentifier();
         // seenKeys is shared by the whole walk. A container met again (by equals) is printed once
         // more with a marker but not expanded, which also stops a cycle from recursing forever.
         if (!seenKeys.add(container)) {
            return s + "*** exists more than once in the directory hierarchy";
         } else {
            // Each level adds four spaces, and a node's functions are listed before its
            // subdirectories are recursed into.
            spaces = "    " + spaces;
            FormulaFunctionDefinition[] functions = container.getFunctions();
            int functionCount = functions == null ? 0 : functions.length;

            for(int i = 0; i < functionCount; ++i) {
               s = s + LINE_SEPARATOR + spaces + FormulaFunctionDefinitionBase.toString(functions[i]);
            }

            FunctionContainer[] subContainers = container.getDirectories();
            int containerCount = subContainers == null ? 0 : subContainers.length;

            for(int i = 0; i < containerCount; ++i) {
               s = s + LINE_SEPARATOR + describeNode(spaces, subContainers[i], seenKeys);
            }

            return s;
         }
      }
   }
}
