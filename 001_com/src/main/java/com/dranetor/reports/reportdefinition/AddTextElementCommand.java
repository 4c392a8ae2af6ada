package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.FontManager;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command adds a text element to a paragraph
 */
public class AddTextElementCommand extends ChangeTextObjectCommand
{

   /**
    * Creates the object.
    */
   public static AggregatableChangeObjectCommand create (
      final ReportDocument rptDoc,
      final TextObject toTextObject,
      final int paragraphIndex,
      final String insertText,
      FontDesc fontDesc,
      Color color,
      final int characterSpacing,
      boolean autoAggregate)
   {

      // Arguments are logged before the checks run, so calls that are later rejected are also
      // recorded.
      if (logger.isEnabled(logLevel))
      {
         Object[] p_objParams =
            {
               "targetTextObject=" + toTextObject,
               "paragraphIndex=" + paragraphIndex,
               "insertText=" + CommandLogHelper.quote(insertText),
               "fontDescription=" + fontDesc,
               "fontColour=" + color,
               "characterSpacing=" + characterSpacing };

         CommandLogHelper.logCommand(
            logger,
            logLevel,
            commandName,
            null,
            true,
            rptDoc,
            p_objParams);
      }

      // we don't validate the paramaters to the calls to the main constructor here --
      // that is done by validate(), below.
      // The following will uncover logic errors in which an argument is null.
      assert rptDoc != null && toTextObject != null;

      // validates character spacing.
      StaticValidator.validateCharacterSpacing(characterSpacing);

      // Character spacing is checked before the command is built, and the paragraph index right
      // after.
      AddTextElementCommand command =
         new AddTextElementCommand(
            rptDoc,
            toTextObject,
            paragraphIndex,
            insertText,
            fontDesc,
            color,
            characterSpacing,
            autoAggregate
            );

      // Validate the paragraph index
      command.validate();

      if (logger.isEnabled(logLevel))
      {
         CommandLogHelper.logCommand(
            logger,
            logLevel,
            commandName,
            command,
            false,
            rptDoc,
            null);
      }

      // Returned only after validate() has passed for the current paragraphs.
      return command;
   }

   /**
    * Font and colour are resolved to a FontColourProperties when the command is built, not when it
    * is performed.
    */
   private AddTextElementCommand (
      final ReportDocument rptDoc,
      final TextObject toTextObject,
      final int paragraphIndex,
      final String insertText,
      FontDesc fontDesc,
      Color color,
      final int characterSpacing,
      boolean autoAggregate)
   {
      // The text object is stored as the target by the base class, which also receives the
      // auto-aggregate flag.
      super(rptDoc, commandName, toTextObject, autoAggregate);

      this.paragraphIndex = paragraphIndex;

      // With no font description, the font manager's defaults are used, and the colour is applied
      // only when one is given.
      if (fontDesc == null)
      {
         fontColourProperties =
            new FontColourProperties(
               rptDoc.getArchiveContext().getFontManager());

         if (color != null)
         {
            fontColourProperties.setColour(color);
         }
      }
      else
      {
         // With a font description, it is mapped to a logical font of the archive's font manager
         // and paired with the colour, which may be null.
         FontManager fontManager =
            rptDoc.getArchiveContext().getFontManager();

         fontColourProperties =
            new FontColourProperties(
               fontManager,
               fontManager.getLogicalFont(fontDesc),
               color);
      }

      this.characterSpacing = characterSpacing;
      this.insertText = insertText;
   }

   /**
    * Validate the parameters passed to the main constructor.
    */
   @Override
   protected void validate ()
   {
      // Checks that the index names an existing paragraph of the target text object.
      ChangeTextObjectCommand.Validator.validateParagraphIndex(
         paragraphIndex,
         (TextObject)getTargetObject());
   }

   /**
    * Validates again at perform time, since the paragraphs may have changed after the command was
    * created.
    */
   @Override
   protected void perform ()
   {
      if (logger.isEnabled(logLevel))
         CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());

      validate();
      TextObject textObject =
         (TextObject)getTargetObject();

      // The new element is appended to the paragraph with the stored font, colour and spacing; a
      // new paragraph's empty placeholder element takes it over (appendElement), as
      // insertElementAt drops it for a field, so the paragraph holds the added elements alone.
      textObject.getTextDefinition().getParagraph(paragraphIndex)
         .appendElement(new TextElement(insertText, fontColourProperties, characterSpacing));

      if (logger.isEnabled(logLevel))
         CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
   }

   /**
    * Used both in log messages and as the logger's name suffix.
    */
   private static String commandName = "AddTextElementCommand";

   private static Logger logger =
      LogManager.getLogger(ReportCommand.class.getName()
         + "."
         + commandName);

   private int paragraphIndex;
   private String insertText;
   private FontColourProperties fontColourProperties;
   private int characterSpacing;
}
