/*
 * Supplies text to WordCountReader by reading a wide string with readWideString.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class UnicodeTextRecord extends WordCountReader
   {
   String readText(int i) throws IOException
      {
      return this.readWideString(i);
      }
   }
