/*
 * Removes one paragraph, chosen by index, from a text object's text definition. CreateCommand
 * logs, builds the command and validates it before returning it. perform runs the same checks
 * again, because the text may have changed since the command was created. If the removed paragraph
 * held embedded fields, the report definition's fields-in-use data is invalidated so it gets
 * rebuilt.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

import org.apache.log4j.Logger;

public class DeleteParagraphCommand extends ChangeTextObjectCommand
{
   private static String commandName = "DeleteParagraphCommand";
   private static Logger logger;
   /**
    * Position of the paragraph to remove; validate checks it against the text object's current
    * paragraphs.
    */
   private int index;

   private DeleteParagraphCommand( ReportDocument doc, TextObject textObj, int index, boolean doAtLoadTime )
   {
      super( doc, commandName, textObj, doAtLoadTime );
      this.index = index;
   }

   public static AggregatableChangeObjectCommand CreateCommand( ReportDocument doc, TextObject textObj, int index, boolean doAtLoadTime )
   {
      if( logger.isEnabledFor(logPriority) )
      {
         Object[] params = new Object[] { "textObj=" + textObj, "index=" + index };
         CommandLogHelper.LogCreation( logger, logPriority, commandName, null, true, doc, params );
      }

      // Asserts are only checked when assertions are enabled, so a null doc or textObj otherwise
      // fails later inside the constructor or validate.
      assert( doc != null && textObj != null );
      DeleteParagraphCommand theRetVal = new DeleteParagraphCommand( doc, textObj, index, doAtLoadTime );
      // Validating at creation means an illegal index, or a text object with a single paragraph,
      // fails before the caller ever holds the command.
      theRetVal.validate();

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogCreation( logger, logPriority, commandName, theRetVal, false, doc, null );

      return theRetVal;
   }

   //lets the base classes do some of the validation
   public void validate()
   {
      super.validate();
     // validate that the index passed-in is legal
      ChangeTextObjectCommand.Validator.validateParagraphIndex( index, (TextObject)getObject() );
      // A text object must keep at least one paragraph, so with a count of 1 even the valid index
      // 0 is refused.
      if (((TextObject)getObject()).getTextDefinition().getParagraphCount() == 1)
         throw new GeneralException ("JRC00003220", "", ReportDefinitionResources.getFactory(), "ZeroParagraphError");
   }

   // DeleteParagraph-specific stuff
   protected void perform()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, true, getDocument() );

      // rule out problems
      validate();

      TextDefinition textDefinition = (((TextObject)getObject()).getTextDefinition());
      // This is read before removal, because afterwards the same index refers to the next
      // paragraph or to none.
      boolean isFieldUsed = textDefinition.getNthParagraph( index ).hasEmbeddedFields();
      textDefinition.removeNthParagraph( index );
      // Invalidation runs only when the removed paragraph had embedded fields; deleting plain text
      // leaves the fields-in-use data alone.
      if ( isFieldUsed )
         getReportDefinition().invalidateFieldsInUse();
      
      // log that we've finished
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, false, getDocument() );
   }

   static
   {
      logger = Logger.getLogger( "com.dranetor.reports.reportdefinition.DeleteParagraphCommand" );
   }
}
