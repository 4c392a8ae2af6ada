package com.dranetor.reports.common.collections;

import java.util.ArrayList;
import java.util.Iterator;

import com.dranetor.reports.common.assertions.Assert;

/**
 * A list of predicates.
 * 
 */
public class PredicateList extends ArrayList
{
   /**
    * Returns the first predicate that matches against the specified attribute.
    * 
    * @param searchObject the object to be used for the search.
    * @return the first predicate that matches the search value, or <code>null</code> if none is found.
    */
   public Object findMatch(Object searchObject)
   {
      // Predicates are tried in list order, and the earliest match wins.
      for (Iterator iter = this.iterator(); iter.hasNext();)
      {
         Predicate element = (Predicate)iter.next();
         if (element != null && element.test(searchObject))
         {
            return element;
         }
      }
      return null;
   }

   //
   // add methods
   //

   public void add(int index, Object element)
   {
      // This overload asserts a Predicate, while add(Object) also lets null through.
      Assert.assertTrue(element instanceof Predicate);
      super.add(index, element);
   }

   public boolean add(Object element)
   {
      Assert.assertTrue(element == null || element instanceof Predicate);
      return super.add(element);
   }

}
