package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ValueType;

// Changes the indentation of text in a Field or TextObject.
class ChangeIndentationCommand extends BaseCommand
{
   private int firstLineIndent;
   private int leftIndent;
   private int rightIndent;

   // Our indentations before we change them so that we can restore them when an undo occurs.
   private int[] savedIndents;

   /**
    * Create a ChangeIndentationCommand
    *
    * @param owner Report containing the ReportObject to receive the formatting change.
    * @return the command, or null if the owner or target is missing or the target is neither a field nor a text object.
    */
   public static CommandResult create(ReportDocument owner, ConnectionTarget target, int firstLine, int leftIndent1, int rightIndent1)
   {
      if (owner == null || target == null)
      {
         return null;
      }

      if (!target.isField() && !target.isTextObject())
      {
         return null;
      }

      // Text objects pass the checks above but still trip this assertion.
      Assertions.assertTrue(!target.isTextObject(), "this command cannot deal with TextObject yet");

      return new ChangeIndentationCommand(owner, target, firstLine, leftIndent1, rightIndent1);
   }


   /**
    * Private constructor for use by the create method; sets internal data
    * and is named after the owning command.
    *
    * @param owner  The ReportDocument that contains this command.
    * @param target The ReportObject to be receiving the change
    */
   private ChangeIndentationCommand(ReportDocument owner, ConnectionTarget target, int firstLine, int leftIndent1, int rightIndent1)
   {
      super(owner, "ChangeIndentationCommand", target);
      firstLineIndent = firstLine;
      leftIndent = leftIndent1;
      rightIndent = rightIndent1;
   }


   /**
    * @return boolean true if the command is undoable.
    */
   public boolean isUndoable()
   {
      return true;
   }


   /**
    * @throws ReportCommandException
    */
   public void saveState() throws ReportCommandException
   {
      // Fields are saved only when their default format is STRING or MEMO; other fields leave
      // savedIndents null. Text objects get three entries per paragraph in first-line, left, right
      // order. Example: 2 paragraphs give 6 entries.
      ConnectionTarget target = getOwner2();
      Assertions.assertTrue(savedIndents == null);    // If this fails it's a programming error.
      if (target.isField())
      {
         FieldInsertFactory fieldInsert = (FieldInsertFactory)target;
         ValueType valueType = fieldInsert.getFieldDefinition().getDefaultFormat();
         if (valueType == ValueType.STRING || valueType == ValueType.MEMO)
         {
            savedIndents = new int[3];       // this logically mirrors the operation in the execute method.
            ExtraSettings settings = fieldInsert.getFormula().getExtraSettings();
            savedIndents[0] = settings.getFirstLineIndent();
            savedIndents[1] = settings.getLeftIndent();
            savedIndents[2] = settings.getRightIndent();
         }
      }
      else if (target.isTextObject())
      {
         TextObject2 text = (TextObject2)target;
         int paraCount = text.getSections().getParagraphCount();
         savedIndents = new int[paraCount * 3]; // number of paragraphs by 3 indentation settings.
         for (int i = 0, j = 0; i < paraCount; i++)
         {
            Paragraph para = text.getSections().getParagraph(i);
            savedIndents[j++] = para.getFirstLineIndent();
            savedIndents[j++] = para.getLeftIndent();
            savedIndents[j++] = para.getRightIndent();
         }
      }
   }


   /**
    * @throws ReportCommandException invokes the indentation change on the Field/TextObject
    */
   public void execute() throws ReportCommandException
   {
      // Fields get all three values whatever their format. The settings are changed in place and
      // then passed back through setFormula.
      ConnectionTarget target = getOwner2();
      if (target.isField())
      {
         FieldInsertFactory fieldInsert = (FieldInsertFactory)target;

         FormatSettings format = fieldInsert.getFormula();
         ExtraSettings extraFormat = format.getExtraSettings();
         extraFormat.setFirstLineIndent(firstLineIndent);
         extraFormat.setLeftIndent(leftIndent);
         extraFormat.setRightIndent(rightIndent);

         fieldInsert.setFormula(format);
      }
      else if (target.isTextObject())
      {
         Assertions.assertTrue(false);    // Text objects are not supported yet.
         TextObject2 text = (TextObject2)target;
         int paraCount = text.getSections().getParagraphCount();
         for (int i = 0; i < paraCount; i++)
         {
            Paragraph para = text.getSections().getParagraph(i);
            // Every paragraph receives the same three indents.
            para.setFirstLineIndent(firstLineIndent);
            para.setLeftIndent(leftIndent);
            para.setRightIndent(rightIndent);
         }
      }
   }


   /**
    * @throws ReportCommandException resets the indentation change on the Field/TextObject
    */
   public void undo() throws ReportCommandException
   {
      // For fields this reads savedIndents[0..2], which saveState fills only for STRING or MEMO
      // fields.
      ConnectionTarget target = getOwner2();
      if (target.isField())
      {
         FieldInsertFactory fieldInsert = (FieldInsertFactory)target;

         // Retrieve the current Formula settings of the Field to preserve all other settings.
         FormatSettings format = fieldInsert.getFormula();
         ExtraSettings extraFormat = format.getExtraSettings();

         // Restore the indents saved from saveState.
         extraFormat.setFirstLineIndent(savedIndents[0]);
         extraFormat.setLeftIndent(savedIndents[1]);
         extraFormat.setRightIndent(savedIndents[2]);

         fieldInsert.setFormula(format);     // Apply the original indentation settings to the field through the Formula.
      }
      else if (target.isTextObject())
      {
         Assertions.assertTrue(false);    // Text objects are not supported yet.
         TextObject2 text = (TextObject2)target;
         int paraCount = text.getSections().getParagraphCount();
         // j walks the array in the order saveState filled it, three per paragraph. The paragraph
         // count must be the same as at saveState.
         for (int i = 0, j = 0; i < paraCount; i++)
         {
            Paragraph para = text.getSections().getParagraph(i);
            para.setFirstLineIndent(savedIndents[j++]);
            para.setLeftIndent(savedIndents[j++]);
            para.setRightIndent(savedIndents[j++]);
         }
      }
   }
}
