package com.dranetor.reports.common.records;

/**
 * Key identifying an element by id and/or name.
 */

 public class ElementKey {

   public int id = 0;
   public String name = null;

   public ElementKey() {
   }

   public ElementKey(int newID) {
     id = newID;
   }

   public ElementKey(String newName) {
     name = newName;
   }

   public ElementKey(int newID, String newName) {
     id = newID;
     name = newName;
   }

   /**
    * Id 0 and a null or empty name act as wildcards. Example: (5, "Total") equals (0, "TOTAL") and
    * (5, null) but not (6, "Total"). (0, null) equals only another fully empty key.
    */
   public boolean equals(Object obj)
   {
       if ((obj == null) || (getClass() != obj.getClass()))
           return(false);

       ElementKey ek = (ElementKey)obj;

       // special case: both empty means the keys match
       if ((id == 0) && ((name == null) || (name.length() == 0)))
           return ((ek.id == 0) && ((ek.name == null) || (ek.name.length() == 0)));

       // a fully empty key equals only another fully empty key
       if ((ek.id == 0) && ((ek.name == null) || (ek.name.length() == 0)))
           return (false);

       // IDs are either equal or one of them is empty.  If both are nonzero,
       //  then they may be different objects with the same name but different IDs.
       if ((id != 0) && (ek.id != 0) && (id != ek.id))
           return (false);

       // Names are only compared (ignoring case) when both objects have one
       if (name != null && name.length() > 0)
       {
         // A missing name on the other side matches any name.
         if (ek.name == null || ek.name.length() == 0)
             return (true);

         if (!name.equalsIgnoreCase(ek.name))
             return (false);
       }

       return (true);
   }


   public int hashCode() 
   {
       // Wildcard id and case-insensitive name let keys with different ids or names
       //  be equal, so neither may contribute to the hash.
       int hc = 41;

       return (hc);
   }


   /**
    * After clear the key is empty and equals only other empty keys.
    */
   public void clear() {
    id = 0;
    name = null;
   }

 }
