package com.torvevia.visualization.internal.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handy class emulating java 1.5 enumerations.
 * Use like this to emulate Errors for example:
 * <p/>
 * <pre>
 * public final class Errors extends Enum {
 *
 *      public final static Errors BAD_LOGIN = new Errors(1, "Bad login or password");
 *      public final static Errors PASSWORD_EXPIRED = new Errors(2, "Password expired");
 *      private Errors(int value, String name) {
 *         super(value, name);
 *      }
 *      public static List values() {
 *         return values(Errors.class);
 *      }
 *      public static Errors fromInt(int i) {
 *         return (Errors)fromInt(Errors.class, i);
 *      }
 * }
 * </pre><br/><br/>
 * values() and fromInt() are convenience methods.<br/>
 * They prevent code to have casts.<br/>
 * You can, alternatively, use <code>super.values()</code> and <code>super.fromInt()</code>, but code
 * will then do tons of casts to Errors (ClassCastException is your friend).<br/>
 * You <b>SHOULD</b> add them in every enum subclass.<br/><br/>
 * <p/>
 * Errors.BAD_LOGIN.toString() returns the name "Bad login or password".<br/>
 * Errors.fromInt() is the inverse of value(): Erros.fromInt(Errors.BAD_LOGIN.value()) returns Errors.BAD_LOGIN.
 */
public
class Enum
implements Serializable, Comparable
{
   /**
    * The value is the identity used for ordering, hashCode and lookup; the name is transient, so
    * after deserialization readResolve supplies it from the registered constant.
    */
   private final int    value;
   private final transient String name;

   protected Enum (int value, String name)
   {
      this.value = value;
      this.name = name;
      // Values must be unique within a root enum class; a duplicate fails construction and reports
      // the constant that already holds it.
      if (!addToMap())
      {
         // Find who has the value already
         Enum e = fromInt(getRootClass(getClass()), value);
         throw new IllegalArgumentException("For enum \"" + name + "\": there already is a " +
                 "value for " + value + ": " + e.getClass().getName() + '.' + e.name);
      }
   }

   // Adds this in subclasses map in the sorted list.
   // Returns true if value not stored already.
   private boolean addToMap ()
   {
      // Every subclass below the same direct Enum subclass shares one list, kept sorted by value.
      Class clazz = getRootClass(getClass());
      synchronized (ENUMS)
      {
         List list = (List) ENUMS.get(clazz);
         if (list == null)
         {
            list = new ArrayList();
            ENUMS.put(clazz, list);
         }
         // binarySearch uses compareTo, which compares only values; a negative result -(insertion
         // point)-1 gives the slot that keeps the list sorted.
         int index = Collections.binarySearch(list, this);
         if (index < 0)
         {
            list.add(-index - 1, this);
            return true;
         }
      }
      return false;
   }

   // Returns the direct subclass of Enum that clazz derives from, or null if none.
   static private Class getRootClass (Class clazz)
   {
      Class cl = clazz;
      Class superclass = cl.getSuperclass();
      // Walks up to the class whose superclass is Enum. Example: C extends B extends Enum gives B;
      // a class not derived from Enum gives null.
      while (superclass != null && !superclass.equals(Enum.class))
      {
         cl = superclass;
         superclass = cl.getSuperclass();
      }
      if (superclass == null)
      {
         return null;
      }
      return cl;
   }

   public final int value ()
   {
      return value;
   }

   protected final static List values (Class enumClass)
   {
      Class clazz = getRootClass(enumClass);
      if (clazz == null)
      {
         throw new IllegalArgumentException("Not an enum class: " + enumClass);
      }
      List list;
      synchronized(ENUMS)
      {
         List values = (List)ENUMS.get(clazz);
         // Copied under the lock so callers can iterate without holding ENUMS.
         list = new ArrayList(values);
         // Cleanup. Can have some enum that has nothing to do with enumClass.
         // Remove them. They cannot be real enum for enumClass.
         for (Iterator it = list.iterator(); it.hasNext();)
         {
            Enum e = (Enum)it.next();
            // Keeps constants that are of enumClass, or of a superclass of it; sibling subclasses
            // sharing the root list are dropped.
            if (!enumClass.isInstance(e) && !e.getClass().isAssignableFrom(enumClass))
            {
              it.remove();
            }
         }
      }
      return list;
   }

   protected final static Enum fromInt (Class enumClass, int i)
   {
      List values = values(enumClass);
      // Binary search on the list sorted by value.
      int start = 0;
      int end = values.size() - 1;
      while (start <= end)
      {
         // Midpoint computed this way cannot overflow int; it relies on values() returning the
         // list still sorted by value.
         int pos = start + ((end - start) >> 1); // expr inside parens is always positive
         Enum e = (Enum) values.get(pos);
         int val = e.value;
         if (val > i)
         {
            end = pos - 1;
         }
         else
         {
            if (val < i)
            {
               start = pos + 1;
            }
            else
            {
               return e;
            }
         }
      }
      throw new IllegalArgumentException("Not a known ordinal: " + i);
   }

   public final boolean equals (Object o)
   {
      // Identity equality holds because each value has one registered instance, and readResolve
      // restores it after deserialization.
      return o == this;
   }

   public final int hashCode ()
   {
      return value;
   }

   public final String toString ()
   {
      return name;
   }

   public final int compareTo (Object o)
   {
      // Constants from different root enum classes are not comparable.
      if (!getRootClass(getClass()).isInstance(o))
      {
         throw new ClassCastException();
      }
      int v = ((Enum)o).value;
      return (v == value) ? 0 : (value < v) ? -1 : 1;
   }

   protected final Object readResolve () throws ObjectStreamException
   {
      // Returns the registered singleton so deserialized copies stay == to the constants.
      return fromInt(getClass(), value);
   }

   protected final Object clone () throws CloneNotSupportedException
   {
      throw new CloneNotSupportedException();
   }

   /**
    * Maps each root enum class to its sorted list of constants; guarded by synchronizing on
    * itself.
    */
   private static final Map ENUMS = new HashMap();
}
