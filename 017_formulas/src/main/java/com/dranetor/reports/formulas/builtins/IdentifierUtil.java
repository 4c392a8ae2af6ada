package com.dranetor.reports.formulas.builtins;

import java.util.Locale;

/**
 * Converts between the identifiers that built-in functions, directories and arguments are stored
 * under and the names shown to users.
 */
public final class IdentifierUtil
{
   private IdentifierUtil()
   {
   }

   /**
    * The name an identifier is looked up by: identifiers are case-insensitive, so the name is the
    * identifier in lower case. Null stays null.
    */
   public static String toName(String identifier)
   {
      return identifier == null ? null : identifier.toLowerCase(Locale.ENGLISH);
   }

   /**
    * The name shown for a raw argument name. Raw names are written in the form users see them,
    * '#' included ("#copies", "#places"); only surrounding blanks are dropped. Null stays null.
    */
   public static String toDisplayName(String name)
   {
      return name == null ? null : name.trim();
   }
}
