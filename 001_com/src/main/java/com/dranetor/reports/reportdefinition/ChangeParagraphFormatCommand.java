/*
 * Applies alignment, indents, line spacing and reading order from a ParagraphFormat to a single
 * paragraph of a text object as an undoable, aggregatable command. The constructor copies each
 * setting out of the format into fields, so the command keeps the values the format had when
 * create was called. Calls must follow this order: create validates once, prepareSetup validates
 * against the current document, finishPrepare saves the paragraph's current settings, and perform
 * validates again before writing the new values. undo writes the saved values back. The frame-size
 * flag is only passed on to ChangeTextObjectCommand.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command that applies a ParagraphFormat to one paragraph of a text object, addressed by index.
 * The paragraph's previous settings are recorded in finishPrepare for undo.
 */
public class ChangeParagraphFormatCommand extends ChangeTextObjectCommand
{
   private static String commandName = "ChangeParagraphFormatCommand";

   private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

   /**
    * Each setting is a new/old pair: new comes from the ParagraphFormat in the constructor, old
    * from the paragraph in finishPrepare.
    */
   private AlignmentType newAlignment, oldAlignment;
   private int newLeftIndent, oldLeftIndent;
   private int newRightIndent, oldRightIndent;
   private int newFirstLineIndent, oldFirstLineIndent;
   private LineSpacingType newLineSpacingType, oldLineSpacingType;
   private int newLineSpacing, oldLineSpacing;
   private ReadingOrderType newReadingOrder, oldReadingOrder;
   /**
    * Position of the target paragraph in the text definition; Validator.validateParagraphIndex
    * checks it before perform reads the paragraph.
    */
   private int paragraphIndex;


   /**
    * Private, so instances come only through create, which validates before returning.
    */
   private ChangeParagraphFormatCommand(ReportDocument reportDocument, TextObject textObject, int paragraph, ParagraphFormat paragraphFormat, boolean updateTextToSpecifiedSize)
   {
      super(reportDocument, commandName, textObject, updateTextToSpecifiedSize);
      this.newAlignment = paragraphFormat.getAlignment();
      this.newLeftIndent = paragraphFormat.getLeftIndent();
      this.newRightIndent = paragraphFormat.getRightIndent();
      this.newFirstLineIndent = paragraphFormat.getFirstLineIndent();
      this.paragraphIndex = paragraph;
      // The getter names cross over: the format's getLineSpacing gives the spacing type and
      // getLineSpacingValue the amount, while Paragraph calls them getLineSpacingType and
      // getLineSpacing.
      this.newLineSpacingType = paragraphFormat.getLineSpacing();
      this.newLineSpacing = paragraphFormat.getLineSpacingValue();
      this.newReadingOrder = paragraphFormat.getReadingOrder();
   }

   public static AggregatableChangeObjectCommand create(ReportDocument reportDocument, TextObject textObject, int paragraphIndex, ParagraphFormat paragraphFormat, boolean updateTextFrameSize) throws CrystalException
   {
      if (logger.isEnabled(logLevel)) {
         Object[] logContent = new Object[] { "textObj=" + textObject, "paragraphN=" + paragraphIndex, "paragraphFormat=" + paragraphFormat };
         CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, logContent);
      }

      // paragraphIndex is not asserted here; its range is checked by validateTargetExists just
      // below.
      assert reportDocument != null && textObject != null && paragraphFormat != null;

      ChangeParagraphFormatCommand command = new ChangeParagraphFormatCommand(reportDocument, textObject, paragraphIndex, paragraphFormat, updateTextFrameSize);
      command.validateTargetExists();

      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
      }

      return command;
   }

   @Override
   protected void validateTargetExists()
   {
      // Runs three checks in turn: the index against the text object, the three indents against
      // that object, and the spacing type together with its value.
      TextObject textObject = (TextObject)getTargetObject();
      Validator.validateParagraphIndex(this.paragraphIndex, textObject);
      Validator.validateIndentation(textObject, this.newFirstLineIndent, this.newLeftIndent, this.newRightIndent);
      Validator.validateLineSpacing(this.newLineSpacingType, this.newLineSpacing);
   }

   @Override
   void prepareSetup()
   {
      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, this.getDocument());
      }

      // Validating again here catches document changes made since create, before finishPrepare
      // reads the paragraph at the index.
      this.validateTargetExists();
   }

   @Override
   void finishPrepare()
   {
      // Remember the current format so the change can be undone
      TextObject textObject = (TextObject)getTargetObject();
      // The old values are read only after prepareSetup has checked the index.
      Paragraph paragraph = textObject.getTextDefinition().getParagraph(this.paragraphIndex);

      this.oldAlignment = paragraph.getAlignment();
      this.oldLeftIndent = paragraph.getLeftIndent();
      this.oldRightIndent = paragraph.getRightIndent();
      this.oldFirstLineIndent = paragraph.getFirstLineIndent();
      this.oldLineSpacingType = paragraph.getLineSpacingType();
      this.oldLineSpacing = paragraph.getLineSpacing();
      this.oldReadingOrder = paragraph.getReadingOrder();

      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, this.getDocument());
      }
   }

   @Override
   protected void perform()
   {
      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, this.getDocument());
      }

      // Checked once more because the document can have changed between prepare and perform.
      this.validateTargetExists();

      TextObject textObject = (TextObject)getTargetObject();
      Paragraph paragraph = textObject.getTextDefinition().getParagraph(this.paragraphIndex);
      paragraph.setAlignment(this.newAlignment);
      paragraph.setLeftIndent(this.newLeftIndent);
      paragraph.setRightIndent(this.newRightIndent);
      paragraph.setFirstLineIndent(this.newFirstLineIndent);
      // Type and amount are set in a single call, so they are never applied apart.
      paragraph.setLineSpacing(this.newLineSpacingType, this.newLineSpacing);
      paragraph.setReadingOrder(this.newReadingOrder);

      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, this.getDocument());
      }
   }

   @Override
   protected void undo()
   {
      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, this.getDocument());
      }

      // Undo writes the values recorded in finishPrepare without validating them. It relies on the
      // paragraph at paragraphIndex still existing.
      TextObject textObject = (TextObject)getTargetObject();
      Paragraph paragraph = textObject.getTextDefinition().getParagraph(this.paragraphIndex);
      paragraph.setAlignment(this.oldAlignment);
      paragraph.setLeftIndent(this.oldLeftIndent);
      paragraph.setRightIndent(this.oldRightIndent);
      paragraph.setFirstLineIndent(this.oldFirstLineIndent);
      paragraph.setLineSpacing(this.oldLineSpacingType, this.oldLineSpacing);
      paragraph.setReadingOrder(this.oldReadingOrder);

      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, this.getDocument());
      }
   }
}
