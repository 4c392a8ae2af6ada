package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 *
 * This command removes a horizontal guideline from a section.
 */
public class RemoveHorizontalGuidelineCommand extends ChangeHorizontalGuidelineCommand
{

   // position of the removed guideline, restored on undo
   private int previousIndex = 0;


   /**
    * private constructor.
    * use in conjunction with ChangeHorizontalGuidelineCommand.
    **/
   private RemoveHorizontalGuidelineCommand(ReportDocument targetOwner, Section section, Guideline targetGuideline)
   {

      super(targetOwner, "RemoveHorizontalGuidelineCommand",
         section, targetGuideline);
   }

   /**
    * helper method to create commands
    * @param document The owning ReportDocument
    * @param area the section to remove the guideline from
    * @param targetGuideline the guide line object to remove from area
    *
    * @return A command which does what is required, or null if an argument is null.
    */
   public static Command create(ReportDocument document, Section area,
                                Guideline targetGuideline)
   {
      // The assert catches null arguments in testing; without assertions, null arguments give a
      // null command instead of an exception.
      CrystalAssert.ASSERT(document != null && area != null
                           && targetGuideline != null);
      if (document != null
          && area != null
          && targetGuideline != null)
      {
         return new RemoveHorizontalGuidelineCommand(document, area,
                                                     targetGuideline);
      }
      else
         return null;
   }


   @Override
   protected void setup()
   {
      // Captures the guideline's position before removal so undo puts it back at the same index,
      // and saves its connections for restoring.
      this.previousIndex = this.getCurrentGuideline().getPosition();
      this.addConnectionReferences(this.guidelineIndex);
   }

   @Override
   protected void perform()
   {
      getSection(
         this.sectionIndex).removeGuideline(this.getCurrentGuideline());
   }

   @Override
   protected void undo()
   {
      // Reinserts at the captured position, then restores connections; connections need the
      // guideline to exist again first.
      getSection(this.sectionIndex).addGuidelineAt(previousIndex, this.guidelineIndex);
      this.restoreConnections(this.guidelineIndex);
   }

}
