/*
 * Oracle dialect of NameBuilder that changes only how one identifier is wrapped. When quoting is
 * requested, a token is split at its first dot into two separately wrapped parts, or cut off at a
 * semicolon, before the prefix and suffix are added.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

public class OracleNameBuilder extends NameBuilder 
{
   public OracleNameBuilder( QuoteCharType quoteCharType
                              ,QualifierSeparatorCharType qualifierSeparatorCharType
                              ,QualifierSeparatorCharType separatorCharType
                              ,FullyQualifiedNameOptionType fullyQualifiedNameOptionType
                              ,ExtendableOptions options )
   {
      super( quoteCharType, qualifierSeparatorCharType, separatorCharType, fullyQualifiedNameOptionType, options );
      
      // Called last, after the superclass constructor has received all five settings.
      postInit();
   }

   @Override
   protected void appendIdentifierWithFlag ( StringBuilder builder
                                             ,String tokenName
                                             ,boolean shouldTokenBeQuoted )
   {      
      int dotPosition = 0;
      int sCPosition = 0;
      if ( shouldTokenBeQuoted )
      {     
         // Only a dot after the first character splits the token, and only the first such dot: a
         // quoted "A.B.C" becomes prefix A suffix . prefix B.C suffix.
         dotPosition = tokenName.indexOf('.');
         if ( dotPosition > 0 )
         {
            builder.append( this.identifierPrefix );
            builder.append( tokenName.substring( 0, dotPosition ) );
            builder.append( this.identifierSuffix );
            builder.append( "." );
            builder.append( this.identifierPrefix );
            builder.append( tokenName.substring( dotPosition + 1 ) );
            builder.append( this.identifierSuffix );
            return;
         }
         
         // Reached only when there is no dot past index 0. The text from the semicolon on is
         // dropped, so "EMP;1" becomes prefix EMP suffix.
         sCPosition = tokenName.indexOf( ';' );
         if ( sCPosition > 0 )
         {
            builder.append( this.identifierPrefix );
            builder.append( tokenName.substring( 0, sCPosition ) );
            builder.append( this.identifierSuffix );
            return;
         }
      }
      
      // The prefix and suffix are written here even when shouldTokenBeQuoted is false.
      builder.append( this.identifierPrefix );
      builder.append( tokenName );
      builder.append( this.identifierSuffix );
   }
}
