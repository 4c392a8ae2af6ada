package com.dranetor.reports.formatter.formatter.linemodel;

/**
 *
 * Interface to support flowing text that provides character limited support in an abstracted manner.
 *
 */
public interface IReflowHelper
{
   /**
    * @param text
    * @param offset in char
    * @param length in char
    */
   void addText(String text, int offset, int length);

   /**
    * Width of the text given to addText so far. Break and wrap lookups work against text added
    * through addText.
    */
   int getWidth();

   /**
    * @param twipWrapSize - the size in twip targeted for break
    * @return offset within text stream representing a suitable break.
    */
   int getBreakOffset (final int twipWrapSize);

   /**
    * @param charOffsetInStream - the position to check
    * @return twip position representing a suitable break.
    */
   int getWrapWidth (final int charOffsetInStream);
}
