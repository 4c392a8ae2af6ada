package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * This command can re-order the existing sections in a Report Header, Page Header Footer, Group Header / Group Footer area.
 */
public class ReorderSectionsCommand extends ReportCommand
{
   /**
    * The new ordering of the sections.
    */
   private final List<Section> newOrder;

   /**Keep a copy of the old order to undo.*/
   private List<Section> originalOrder;

   /**
    * Helper method to validate that the list contains references
    * to sections in the same area and that the order of everything is ensured.
    *
    * @param items the list of subsections.
    * @return true, if items is an ordering of all sections of one area
    *         containing only sections, and no drawing object refers to a
    *         section placed after the section holding it.
    */
   private static boolean isValidOrder(List items)
   {
      Area commonArea = null;
      int count = items.size();
      for (int i = 0; i < count; i++)
      {
         Object sectionObj = items.get(i);
         if ( !(sectionObj instanceof Section) )
         {
            // not a section
            return false;
         }
         Section section = (Section)sectionObj;
         // verify in any area
         commonArea = (commonArea == null) ? section.getArea() : commonArea;
         if (commonArea != section.getArea())
         {
            // area inconsistency
            return false;
         }

         // ensure new order does not unravel the existing order within the
         // section
         for (ReportObject ro : section.getReportObjects())
         {
            // Only drawing objects link to another section; other report objects are skipped.
            if ( ! (ro instanceof DrawingObject) )
            {
               continue;
            }
            DrawingObject draw = (DrawingObject) ro;
            Object defn = draw.getEndSection();
            int sectionIndex = items.indexOf(defn);
            // A drawing object whose linked section comes later in the new order is rejected; a
            // linked section missing from the list gives -1 and passes.
            if (sectionIndex > i)
            {
               return false;// an object hit that is in a future section!
            }
         }

      }
      // verify that there is one of each section item
      if(items.size() != commonArea.getSections().size())
      {
         return false;
      }


      return true;
   }

   /**
    * Reorders the sections in a Report/Group area.
    *
    * @param targetOwner the report to reorder
    * @param reorderedSections the new ordering
    *
    * @return the command.
    * @exception IllegalArgumentException
    *               thrown if the incoming list is invalid.
    */
   public static Command create(ReportDocument targetOwner,
                                      List<Section> reorderedSections)
   {

      // validate incoming arguments.
      if (targetOwner == null  ||
          reorderedSections == null ||
          reorderedSections.size() < 1)
      {
         throw new IllegalArgumentException();
      }
      // verify all sections are in same area, and that no drawing objects
      // are moved before the sections they refer to.
      if (!ReorderSectionsCommand.isValidOrder(reorderedSections))
      {
         throw new IllegalArgumentException();
      }

      ReportCommand command = new ReorderSectionsCommand(targetOwner,
                                                    reorderedSections);


      return command;

   }

   /**
    * Constructor.
    *
    * @param targetOwner the report to reorder
    * @param newOrder the new ordering
    */
   private ReorderSectionsCommand(ReportDocument targetOwner,
                                       List<Section> newOrder)
   {
      super(targetOwner, "ReorderSectionsCommand");

      // The caller's list is stored without copying; changing it later changes what apply and undo
      // use.
      this.newOrder = newOrder;
   }


   /**
    * ReorderSectionsCommand is undoable
    */
   @Override
   public boolean isUndoable()
   {
      return true;
   }

   /**
    * Remembers the current order of the sections in the area, for undo.
    */
   @Override
   protected void setup()
   {

      // The area comes from the first listed section; validation made all sections share it.
      Section firstSection = this.newOrder.get(0);
      Area area = firstSection.getArea();
      // Copied so that reordering the area does not also change the saved order.
      this.originalOrder = new ArrayList<>(area.getSections());
   }

   /**
    * Change the ordering of the sections according to list being passed in.
    */

   @Override
   protected void perform()
   {

      Section firstSection = this.newOrder.get(0);
      Area area = firstSection.getArea();

      // reattach all of the sections in the new order
      area.setSections(this.newOrder);

      // Notifies the definition after every reorder, in both apply and undo, so anything derived
      // from the section order is updated.
      this.getReportDefinition().sectionsChanged();
   }

   /**
    * Change the ordering of the sections back to the order we remembered from captureState
    */
   @Override
   protected void undo()
   {
      Section firstSection = this.newOrder.get(0);
      Area area = firstSection.getArea();

      // reattach all of the sections
      area.setSections(this.originalOrder);

      this.getReportDefinition().sectionsChanged();
   }


}
