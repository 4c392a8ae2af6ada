/*
 * Wraps a HashMap from name to ExpressionKind, with case-sensitive keys; put returns the kind it
 * replaced, or null.
 */
package com.dranetor.reports.formulas;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps names to expression kinds.
 */
class NameTable
{
   Map map = new HashMap();

   ExpressionKind put(String name, ExpressionKind kind)
   {
      return (ExpressionKind)map.put( name, kind );
   }

   /**
    * Returns null for an unknown name.
    */
   ExpressionKind get(String name)
   {
      return (ExpressionKind)map.get( name );
   }
}
