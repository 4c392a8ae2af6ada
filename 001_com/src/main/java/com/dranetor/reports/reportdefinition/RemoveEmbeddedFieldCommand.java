package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

/**
 * The RemoveEmbeddedFieldCommand removes an embedded field from a TextObject.<BR>
 */

public class RemoveEmbeddedFieldCommand extends ChangeEmbeddedFieldCommand
{
   private RemoveEmbeddedFieldCommand(ReportDocument targetOwner, TextObject targetObject, FieldElement embeddedElement, boolean removeFromOwner)
   {
      super(targetOwner, "RemoveEmbeddedFieldCommand", targetObject, embeddedElement, removeFromOwner);
   }



   /**
    * helper method to create commands
    * @param document The owning ReportDocument
    * @param target the TextObject that the field is being removed from
    * @param targetField the embedded field to remove
    * @param removeFromOwner passed on to ChangeEmbeddedFieldCommand
    *
    * @return A command which does what is required.
    */
   public static Command create(ReportDocument document, TextObject target, FieldElement targetField, boolean removeFromOwner)
   {
      // Arguments are checked only by assert, so with assertions disabled null values reach the
      // constructor unchecked.
      assert targetField != null && document != null && target != null;
      return new RemoveEmbeddedFieldCommand(document, target, targetField, removeFromOwner);
   }

   /**
    * Remove the embedded field from the target TextObject.
    */
   @Override
   protected void perform()
   {
      TextObject targetTextObject = (TextObject)this.getTargetObject();
      // Removal goes through the target object taken from the base command, not through the
      // document passed to create.
      targetTextObject.removeEmbeddedField(this.resolveFieldElement()); // the field we are trying to remove
   }
}
