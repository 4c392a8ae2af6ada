/*
 * Maps keyword text to token types in a HashMap, using exact string keys, so any case folding is
 * the caller's job; putKeyword returns the type it replaced, or null.
 */
package com.jalrolor.reports.formulas;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class KeywordTable
{
  Map keywordMap;


  KeywordTable()
  {
    this.keywordMap = new HashMap();
  }


  ExpressionNodeType putKeyword( String text, ExpressionNodeType tokenType )
  {
    return (ExpressionNodeType) keywordMap.put( text, tokenType );
  }


  ExpressionNodeType getKeyword( String text )
  {
    return (ExpressionNodeType) keywordMap.get( text );
  }


  Set getKeywordNames()
  {
    return keywordMap.keySet();
  }


  int getKeywordCount()
  {
    return keywordMap.size();
  }
}
