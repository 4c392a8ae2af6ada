package com.dranetor.reports.common.filemanagement;

/**
 * Temporary storage class to carry PMT stream information in memory.
 * Encapsulates string parsing for PMT stream names.
 *
 * suffix = <space> string(count) "l"
 * identifier = prefix + suffix
 */
public class PmtStreamInfo
{
   /**
    * The count is the number inside the stream name: prefix "Binary Data" with count 12 formats as
    * "Binary Data 12l".
    */
   private int count = 0;
   private String prefix = "";
   private int length = 0;
   private int index = 0;
   private int flags = 0;


   public PmtStreamInfo()
   {
   }

   /**
    * Copies all five fields; sharing the prefix String is harmless, since Strings are immutable.
    */
   public PmtStreamInfo(PmtStreamInfo info)
   {
      this.count = info.count;
      this.prefix = info.prefix;
      this.length = info.length;
      this.index = info.index;
      this.flags = info.flags;
   }



   /**
    * Build PMT stream name suffix:
    *
    * suffix = <space> string(count) "l"
    */

   private StringBuilder buildSuffix()
   {
      StringBuilder suffix = new StringBuilder();
      suffix.append(' ');
      suffix.append(this.count);
      suffix.append('l');

      return suffix;
   }

   /**
    * Puts together and returns the document identifier associated with this object
    * without asserting the validity of the stream name.
    *
    * identifier = prefix + suffix
    */

   public String formatWithPrefix()
   {
      StringBuilder suffix = buildSuffix();
      suffix.insert(0, this.prefix);

      return suffix.toString();
   }


   /**
    * Strip the suffix off the end of the passed in String so that we
    * are left with the prefix.
    *
    * @param identifier the full stream name
    * @return the prefix of the identifier
    */
   private String stripSuffix(StringBuilder identifier)
    {
       // is the given string the expected String
       String suffix = buildSuffix().toString();
       String s = identifier.toString();
       // The suffix searched for is built from the current count, so a name carrying a different
       // number comes back whole. lastIndexOf takes the last match, and everything from it onward
       // is dropped.
       int index = s.lastIndexOf(suffix);

       if (index == -1)
       {
           // The given String was not valid.
           return identifier.toString();
       }
       else
       {
           // strip out the suffix
           return identifier.substring(0, index);
       }
    }



   public String getPrefix()
   {
      return this.prefix;
   }

   public int getCount() {
      return this.count;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   /**
    * Set the count before calling this, because the suffix that gets stripped is built from it.
    */
   public void setPrefixStripped(String nonNullPrefixWithIdent) {
      StringBuilder stripper = new StringBuilder(nonNullPrefixWithIdent);

      this.prefix = stripSuffix(stripper);
   }

   public int getLength()
   {
      return this.length;
   }

   public void setLength(int length)
   {
      this.length = length;
   }

   public int getIndex() {
      return index;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public int getFlags() {
      return flags;
   }

   public void setFlags(int flags) {
      this.flags = flags;
   }
}
