/*
 * Static, stateless helpers for case-insensitive lookups over query-builder strings. buildIndexMap
 * turns entries separated by commas, tabs or line breaks into a map from uppercase token to entry
 * index. findValue reads such a map through a chain of fallback keys. The remaining methods scan
 * strings directly. Both buildIndexMap and findValue uppercase their keys, so a map built by one
 * is read consistently by the other.
 */
package com.jalrolor.reports.queryengine.querybuilder;

import java.util.HashMap;
import java.util.StringTokenizer;

public class QueryBuilderUtilities
{
  public QueryBuilderUtilities() {}
  
  /**
   * Entries "a,b" and "c" give A→0, B→0 and C→1. Spaces are not delimiters, so "a, b" yields the
   * tokens "A" and " B". A token that appears again in a later entry overwrites the earlier index.
   */
  public static void buildIndexMap(String[] source, HashMap target)
  {
    for (int i = 0; i < source.length; i++)
    {
      String aVal = source[i].toUpperCase();
      StringTokenizer strToken = new StringTokenizer(aVal, "\t\n\r,");
      while (strToken.hasMoreTokens())
      {
        String tmpToken = strToken.nextToken();
        target.put(tmpToken, new Integer(i));
      }
    }
  }
  
  /**
   * Tries key, then defKey, then the literal "*" entry, and returns the first non-null hit, or
   * null if none exists. Map keys must be uppercase to match, and defKey is read only when key has
   * no entry.
   */
  public static Object findValue(HashMap source, String key, String defKey)
  {
    key = key.toUpperCase();
    Object retValue = source.get(key);
    if (retValue == null)
    {
      defKey = defKey.toUpperCase();
      retValue = source.get(defKey);
      if (retValue == null) {
        retValue = source.get("*");
      }
    }
    return retValue;
  }
  
  /**
   * Returns the first entry index where key occurs, ignoring case, followed by end of text, a
   * space, a dot or a comma, and -1 otherwise. For key "name" in "id, name" the match at 4 ends at
   * 8, the length, so the entry matches; in "id, names" it does not. The character before the
   * match is never checked.
   */
  public static int findEntryIndex(String[] source, String key)
  {
    int retIndex = -1;
    key = key.toUpperCase();
    int aKeyLen = key.length();
    for (int i = 0; i < source.length; i++)
    {
      String testVal = source[i].toUpperCase();
      int testIndex = testVal.indexOf(key);
      while (testIndex >= 0) {
        if ((testIndex + aKeyLen >= testVal.length()) || (testVal.charAt(testIndex + aKeyLen) == ' ') || (testVal.charAt(testIndex + aKeyLen) == '.') || (testVal.charAt(testIndex + aKeyLen) == ',')) {
          return i;
        }
        testIndex = testVal.indexOf(key, testIndex + 1);
      }
    }
    return retIndex;
  }
  
  public static class BooleanParam { public boolean value; }
  
  /**
   * Walks forward through every occurrence and keeps the last one, which gives the same result as
   * lastIndexOf; returns -1 when testChar is absent.
   */
  public static int findLastIndex(String testStr, char testChar) { int retIndex = -1;
    int foundIndex = testStr.indexOf(testChar);
    while (foundIndex >= 0)
    {
      retIndex = foundIndex;
      foundIndex = testStr.indexOf(testChar, foundIndex + 1);
    }
    return retIndex;
  }
  
  // Finds the first (or last) occurrence of testChar that lies outside every pair of escape sequences.
  public static int findUnescapedIndex(String testStr, char testChar, String[] openEscSeqType, String[] closeEscSeqType, boolean fromFront) {
    int retRes = -1;
    
    if (fromFront) {
      retRes = testStr.indexOf(testChar);
    } else {
      retRes = testStr.lastIndexOf(testChar);
    }
    
    // If testChar never appears, no escape scanning is needed.
    if (retRes == -1) {
      return retRes;
    }
    
    // Each open/close pair is scanned on its own, and pairs with a null or empty opener are
    // skipped. Any pair that hides every occurrence makes the result -1.
    for (int j = 0; (j < openEscSeqType.length) && (j < closeEscSeqType.length); j++) {
      if ((openEscSeqType[j] != null) && (openEscSeqType[j].length() != 0))
      {
        int curRes = -1;
        if (fromFront)
        {
          int curEscCharCnt = 0;
          for (int k = 0; k < testStr.length(); k++)
          {
            // Inside an escape the closer is tested before the opener, so identical delimiters
            // such as quotes close rather than nest. Example: in "a(b,c),d" with ',' and "(" ")",
            // the depth rises at 1 and falls at 5, so the result is 6.
            if (curEscCharCnt > 0)
            {
              if (testStr.startsWith(closeEscSeqType[j], k))
              {
                curEscCharCnt--;
              }
              else if (testStr.startsWith(openEscSeqType[j], k))
              {
                curEscCharCnt++;
              }
            }
            else if (testStr.startsWith(openEscSeqType[j], k))
            {
              curEscCharCnt++;
            }
            else if (testStr.charAt(k) == testChar)
            {
              curRes = k;
              break;
            } }
        }
        else
        {
          int curEscCharCnt = 0;
          // Mirrors the forward scan: walking backward, a closer raises the depth and an opener
          // lowers it.
          for (int k = testStr.length() - 1; k >= 0; k--)
          {
            if (curEscCharCnt > 0)
            {
              if (testStr.startsWith(openEscSeqType[j], k))
              {
                curEscCharCnt--;
              }
              else if (testStr.startsWith(closeEscSeqType[j], k))
              {
                curEscCharCnt++;
              }
            }
            else if (testStr.startsWith(closeEscSeqType[j], k))
            {
              curEscCharCnt++;
            }
            else if (testStr.charAt(k) == testChar)
            {
              curRes = k;
              break;
            }
          }
        }
        if (curRes == -1)
        {
          return curRes;
        }
        // Starting from the plain occurrence, the front search keeps the largest candidate and the
        // back search keeps the smallest.
        if (fromFront)
        {
          if (curRes > retRes)
          {
            retRes = curRes;
          }
          
        }
        else if (curRes < retRes) {
          retRes = curRes;
        }
      }
    }
    return retRes;
  }
}
