package com.dranetor.reports.common.io2;

/**
 * Identifies a record by code, label, or both.
 */
public class RecordKey {
   public int code = 0;
   public String label = null;

   public RecordKey() {
   }

   public RecordKey(int code) {
      this.code = code;
   }

   public RecordKey(String label) {
      this.label = label;
   }

   public RecordKey(int code, String label) {
      this.code = code;
      this.label = label;
   }

   // A zero code or an empty label on either side matches anything; labels compare case-insensitively.
   public boolean equals(Object obj) {
      if (obj != null && this.getClass() == obj.getClass()) {
         RecordKey other = (RecordKey)obj;
         if (this.code == 0 && (this.label == null || this.label.length() == 0)) {
            return true;
         } else if (this.code == 0 || other.code == 0 || this.code == other.code) {
            if (this.label != null && this.label.length() > 0) {
               if (other.label != null && other.label.length() > 0) {
                  return this.label.equalsIgnoreCase(other.label);
               }

               return true;
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Zero codes and empty labels act as wildcards in equals, so neither field can feed the hash.
      return 41;
   }

   /**
    * Returns the key to its empty state, where code is 0 and label is null.
    */
   public void clear() {
      this.code = 0;
      this.label = null;
   }
}
