/*
 * Sybase dialect of NameBuilder that writes qualifiers without quoting. It builds a table
 * reference as the qualifiers, a dot, then the table identifier.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

import java.util.ArrayList;

public class SybaseNameBuilder extends NameBuilder
{
   public SybaseNameBuilder( QuoteCharType quoteCharType
                            ,QualifierSeparatorCharType qualifierSeparatorCharType
                            ,QualifierSeparatorCharType separatorCharType
                            ,FullyQualifiedNameOptionType fullyQualifiedNameOptionType
                            ,ExtendableOptions options )
   {
      super( quoteCharType, qualifierSeparatorCharType, separatorCharType, fullyQualifiedNameOptionType, options );
      
      postInit();
   }

   
   @Override
   protected void appendQualifier (StringBuilder builder, String qualifier)
   {
      // the qualifier is appended as is, without quoting.
      builder.append( qualifier );
   }

   
   @Override
   protected void appendTable (ITable table, StringBuilder builder, boolean quoteName)
   {
      ArrayList qualifiers = new ArrayList();      
      // Starts as the table name and is passed to collectTableParts; whatever it holds afterwards
      // is written as the identifier.
      StringBuilder tempBuffer = new StringBuilder( table.getTableName() );
      
      // A true result ends the method with nothing more appended here.
      if ( collectTableParts( table, builder, quoteName, qualifiers, tempBuffer ) ) return;

      int qualifiersSize = qualifiers.size();

      // add the qualifiers and the period before the table name.
      if ( this.qualifierLocation.getCode() == QualifierLocation.AT_START_CODE ||
           this.qualifierLocation.getCode() == QualifierLocation.AT_END_CODE )
      {
         // Reached only for AT_START or AT_END, and both write the qualifiers ahead of the name,
         // so AT_END does not place them after it here.
         if ( qualifiersSize > 1 )
         {
            // Two or more qualifiers go through appendQualifiers with 1 as the start argument. A
            // single qualifier takes the next branch instead, so owner and t give "owner."
            // followed by the identifier for t.
            appendQualifiers ( qualifiers, 1, builder );
            builder.append(".");
         }
         else if ( qualifiersSize == 1 ) 
         {
            appendQualifier ( builder, (String)qualifiers.get( 0 ) );
            builder.append(".");
         }

         appendIdentifierWithFlag ( builder, tempBuffer.toString(), quoteName );
      }
      else
      {
         // without a qualifier location, just use the table name.
         appendIdentifierWithFlag( builder, tempBuffer.toString(), quoteName );
      }
   }
}
