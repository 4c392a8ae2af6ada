/*
 * Keeps an ordered, growable list of expression nodes for bound arguments. Indexes follow
 * ArrayList rules, so get, set and remove throw IndexOutOfBoundsException outside 0 to size()-1.
 */
package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.List;

class BoundArguments {
   private final List items = new ArrayList();

   boolean add(ExpressionNode newArg) {
      return this.items.add(newArg);
   }

   boolean addAll(BoundArguments additionalArguments) {
      return this.items.addAll(additionalArguments.items);
   }

   /**
    * Appends in array order and always returns true; a null array throws NullPointerException.
    */
   boolean addAll(ExpressionNode[] additionalArguments) {
      for(int n = 0; n < additionalArguments.length; ++n) {
         this.items.add(additionalArguments[n]);
      }

      return true;
   }

   ExpressionNode get(int index) {
      return (ExpressionNode)this.items.get(index);
   }

   ExpressionNode set(int index, ExpressionNode newArg) {
      return (ExpressionNode)this.items.set(index, newArg);
   }

   ExpressionNode remove(int index) {
      return (ExpressionNode)this.items.remove(index);
   }

   int size() {
      return this.items.size();
   }
}
