/*
 * SQL Server dialect of NameBuilder that uses square brackets as its quotes. It leaves tokens
 * already enclosed in brackets as they are. When quoting, it keeps any text from the first
 * semicolon on outside the brackets.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

public class SQLServerNameBuilder extends NameBuilder
{
   public SQLServerNameBuilder( QuoteCharType quoteCharType
                              ,QualifierSeparatorCharType qualifierSeparatorCharType
                              ,QualifierSeparatorCharType separatorCharType
                              ,FullyQualifiedNameOptionType fullyQualifiedNameOptionType
                              ,ExtendableOptions options )
   {
      super( quoteCharType, qualifierSeparatorCharType, separatorCharType, fullyQualifiedNameOptionType, options );
      
      postInit();
   }
   
   @Override
   protected void appendIdentifierWithFlag(StringBuilder builder, String tokenName, boolean shouldTokenBeQuoted)
   {
      int sCPosition = 0;
      if ( shouldTokenBeQuoted )
      {
         // A semicolon counts only when quoting is requested and it sits past index 0. Otherwise
         // sCPosition stays at or below zero and the whole token is treated as the identifier.
         sCPosition = tokenName.indexOf( ';' );
      }
   
      
      if ( !shouldTokenBeQuoted || sCPosition <= 0 )
      {
         if ( isAlreadyQuoted( tokenName ) )
         {
            builder.append( tokenName );
            return;
         }
      }
      else
      {
         // Only the part before the semicolon has to be bracketed to skip quoting, yet the whole
         // token, tail included, is appended as is, so "[p];1" stays "[p];1".
         if ( isAlreadyQuoted( tokenName.substring( 0, sCPosition ) ) )
         {
            builder.append( tokenName );
            return;
         }
      }
      
      StringBuilder escaped = new StringBuilder( tokenName );
      // Escaping runs before the prefix is added and can change the token's length, so the
      // semicolon is searched for again below.
      escapeQuotes( escaped );
      tokenName = escaped.toString();
      
      builder.append( this.identifierPrefix );
      if ( !shouldTokenBeQuoted || sCPosition <= 0 )
      {
         builder.append( tokenName );  // add the identifer. 
      }
      else
      {
         // The search is repeated in the escaped text so the cut lands on the same semicolon;
         // "proc;1" becomes prefix proc suffix, followed by ";1".
         sCPosition = tokenName.indexOf( ';' );
         builder.append( tokenName.substring( 0, sCPosition ) );  // only add the identifer.
      }
      builder.append(this.identifierSuffix );
      
      // Writes the semicolon and everything after it outside the brackets.
      if ( shouldTokenBeQuoted && sCPosition > 0 )
      {
         builder.append( tokenName.substring( sCPosition ) );  // add the qualifier. 
      }
   }

   
   @Override
   protected boolean isAlreadyQuoted (String tokenName)
   {
      boolean alreadyQuoted = false;
      int tokenLength = tokenName.length();
      
      // Needs more than two characters, so "[]" does not count as quoted while "[a]" does;
      // brackets inside the token are not checked.
      if ( tokenLength > 2 &&
           tokenName.substring( 0, 1 ).equals( "[" ) &&
           tokenName.substring( tokenLength - 1, tokenLength ).equals( "]" ) )
      {
         alreadyQuoted = true;
      }
      
      return alreadyQuoted;
   }
   

   @Override
   protected String[] getOpenQuotes()
   {
      // Square brackets are the only opening quote for this dialect, and a new array is built on
      // each call.
      String[] quotes = { "[" };
      
      return quotes;
   }
   

   @Override
   protected String[] getCloseQuotes()
   {
      String[] quotes = { "]" };

      return quotes;
   }
}
