/*
 * Implements an undoable command that moves analysis objects tied to one grid object out of the
 * sections of the target section's area pair and into sections of the source section's area pair.
 * An object counts as tied when its value grid definition is a cross-tab definition whose
 * cross-tab is the grid, or an OLAP definition whose grid object is the grid. perform scans every
 * target header and footer, and for each tied object moveAnalysisObjects picks an empty existing
 * source section or creates one, then runs a MoveObjectCommand. Created and reused sections are
 * tracked so later moves in the same run place objects around them, and undo reverses all of it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;

/**
 * Moves the analysis objects that refer to a grid object from the sections of
 * the target group into sections of the source group.
 */
public class RepositionAnalysisObjectsCommand extends ChangeObjectCommand
{
   private Section sourceSection;
   private Section targetSection;

   // create commands
   public static ReportCommand create(ReportDocument reportDocument,
                                      GridObject gridObject,
                                      Section sourceSection,
                                      Section targetSection)
      throws InvalidArgumentException
   {
      if( reportDocument == null ||
         gridObject     == null ||
         sourceSection  == null ||
         targetSection  == null)
      {
         throw new InvalidArgumentException();
      }

      // should only insert in group section or header/footer
      if(! ((sourceSection.isGroupSection() || sourceSection.isReportHeader() || sourceSection.isReportFooter())) )
      {
         throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                            "InsertOnlyInGroupSectionOrReportHeaderFooters",
                                            "AnalysisObject");
      }

      RepositionAnalysisObjectsCommand command =
         new RepositionAnalysisObjectsCommand(reportDocument,
                                              "RepositionAnalysisObjectsCommand",
                                              gridObject,
                                              sourceSection,
                                              targetSection);
      command.validate();
      return command;
   }

   /**
    * movedObjects and moveCommands grow together, one entry each per move, so index i of one
    * matches index i of the other. createdSections holds sections this command added to the
    * report, and touchedSections holds existing sections that have received a moved object.
    */
   private ArrayList movedObjects = new ArrayList();
   private ArrayList moveCommands = new ArrayList();
   private ArrayList createdSections = new ArrayList();
   private ArrayList touchedSections = new ArrayList();

   protected RepositionAnalysisObjectsCommand(ReportDocument document,
                                              String label,
                                              ReportObject reportobject,
                                              Section sourceSection,
                                              Section targetSection)
   {
      super(document, label, reportobject);
      this.sourceSection = sourceSection;
      this.targetSection = targetSection;
   }

   /**
    * Executes the command which repositions all analysis objects in target sections that reference
    * the reportobject.  The analysis objects in the target section will be moved to the source
    * section of that group.
    */
   @Override
   protected void perform() throws CrystalException
   {
      AreaPair sourcePair = sourceSection.getAreaPair();
      AreaPair targetPair = targetSection.getAreaPair();
      Section source1 = null, source2 = null;

      boolean header = sourceSection.isHeaderSection();
      //set source1 to the header and source2 to the footer of the source group
      if( header )
      {
         source1 = sourceSection;
         // The opposite side of the source pair must hold at least one section, because its first
         // section receives objects; otherwise IllegalArgumentException is thrown.
         if( sourcePair.getBottomAreaSize() == 0 ) throw new IllegalArgumentException();
         source2 = sourcePair.getBottomSection(0);
      }
      else
      {
         source2 = sourceSection;
         if( sourcePair.getTopAreaSize() == 0 ) throw new IllegalArgumentException();
         source1 = sourcePair.getTopSection(0);
      }
      int headerCount = targetPair.getTopAreaSize();
      int footerCount = targetPair.getBottomAreaSize();

      ReportObject reportobject = getReportObject();
      CrystalAssert.assertTrue(reportobject instanceof GridObject);
      GridObject gridObject = (GridObject)reportobject;
      // Target top sections feed source1 and bottom sections feed source2. The flag for top
      // sections is whether the source section is a header, and bottom sections get its opposite.
      for( int i = 0; i < headerCount; i++ )
         moveAnalysisObjects(source1, targetPair.getTopSection(i), gridObject, header);
      for( int i = 0; i < footerCount; i++ )
         moveAnalysisObjects(source2, targetPair.getBottomSection(i), gridObject, !header);

      // The lists must match in length, which lets the loop bound come from moveCommands while it
      // indexes movedObjects. Layouts are refreshed only after every move is done.
      CrystalAssert.assertTrue(moveCommands.size() == movedObjects.size());
      for( int j = 0, k = moveCommands.size(); j < k; j++ )
      {
         ReportObject ro = (ReportObject)movedObjects.get(j);
         ro.refreshLayout();
      }
   }

   @Override
   protected void redo() throws CrystalException
   {
      for( int i = 0, j = moveCommands.size(); i < j; i++ )
      {
         MoveObjectCommand moveCommand = (MoveObjectCommand)moveCommands.get(i);
         moveCommand.redo();
      }
   }

   /**
    * Moves are undone newest first, so created sections are empty again before they are removed,
    * also newest first. All four lists are then emptied, so a later perform starts with no
    * recorded state.
    */
   @Override
   protected void undo() throws CrystalException
   {
      int count = moveCommands.size();
      for( int i = count; i > 0; i-- )
      {
         MoveObjectCommand moveCommand = (MoveObjectCommand)moveCommands.get(i - 1);
         moveCommand.undo();
      }
      int sectionCount = createdSections.size();
      if( sectionCount > 0 )
      {
         ReportDefinition reportDefinition =
            this.getReportDocument().getReportDefinition();
         for( int i = sectionCount; i > 0; i-- )
         {
            Object o = createdSections.get(i - 1);
            Section section = (Section)o;
            createdSections.remove(section);
            reportDefinition.removeSection(section, true);
         }
      }
      for( int i = count; i > 0; i-- )
         moveCommands.remove(i - 1);
      movedObjects.clear();
      touchedSections.clear();
   }

   /**
    * Handles one scanned target section: each tied object gets a destination in the area of
    * groupHeaderOrFooter and is moved there at its current position.
    */
   private void moveAnalysisObjects(Section groupHeaderOrFooter,
                                    Section targetHeaderOrFooter,
                                    GridObject gridObject,
                                    boolean isHeader)
      throws CrystalException
   {
      // targetGroupNumber is the target section's index in its area and offset is the index of the
      // scanned header in that area, so comparing them tells whether the header lies before, after
      // or at the target; for footers offset stays 0.
      Area targetArea = targetSection.getArea();
      int targetGroupNumber = targetArea.indexOfSection(targetSection);
      int offset = 0;
      if( isHeader )
         offset = targetArea.indexOfSection(targetHeaderOrFooter);
      int objectCount = targetHeaderOrFooter.getObjectCount();
      // Declared outside the loop, so once a destination has been found or created for this
      // scanned section, later tied objects that would need a new section reuse it instead of
      // creating another.
      Section destinationSection = null;
      // Walks from the last object down, so objects taken out of this section by a move do not
      // shift the indices still to be visited.
      for( int j = objectCount - 1; j >= 0; j-- )
      {
         ReportObject reportObject = targetHeaderOrFooter.getObject(j);
         if( reportObject != null && reportObject.isAnalysisObject() )
         {
            AnalysisObject analysisObject = (AnalysisObject)reportObject;
            boolean relatedToMovedSection = false;
            ValueGridDefinition def = analysisObject.getValueGridDefinition();
            if( def instanceof CrossTabValueGridDefinition )
            {
               CrossTabValueGridDefinition crossTab = (CrossTabValueGridDefinition)def;
               relatedToMovedSection = crossTab.getCrossTab() == gridObject ? true : false;
            }
            else if( def instanceof OlapValueGridDefinition )
            {
               OlapValueGridDefinition olap = (OlapValueGridDefinition)def;
               relatedToMovedSection = olap.getGridObject() == gridObject ? true : false;
            }
            if( relatedToMovedSection )
            {
               // find the section of the source area that receives the object,
               // or the index at which a new one has to be inserted
               int startingIndex = 0;
               boolean insertAtOffset = false;
               Area sourceArea = groupHeaderOrFooter.getArea();
               if( isHeader )
               {
                  int groupNumber = sourceArea.indexOfSection(groupHeaderOrFooter);
                  // The scanned header lies before the target. A first source header, or one whose
                  // previous section holds objects, gets a new section at index 0. An empty
                  // previous section created by this command gets a new section at groupNumber,
                  // and otherwise the source header itself is the destination.
                  if( offset < targetGroupNumber )
                  {
                     if( groupNumber == 0 )
                     {
                        insertAtOffset = true;
                     }
                     else
                     {
                        Section previousSection = sourceArea.getSection(groupNumber - 1);
                        if( previousSection.getObjectCount() > 0 )
                        {
                           insertAtOffset = true;
                        }
                        else
                        {
                           startingIndex = groupNumber;
                           if( createdSections.contains(previousSection) )
                           {
                              insertAtOffset = true;
                           }
                           else
                           {
                              destinationSection = groupHeaderOrFooter;
                           }
                        }
                     }
                  }
                  else if( offset > targetGroupNumber )
                  {
                     startingIndex = groupNumber + 1;
                     if( sourceArea.getSectionCount() == startingIndex )
                     {
                        insertAtOffset = true;
                     }
                     else
                     {
                        Section nextSection = sourceArea.getSection(startingIndex);
                        while( createdSections.contains(nextSection) && !insertAtOffset )
                        {
                           startingIndex++;
                           if( sourceArea.getSectionCount() == startingIndex )
                           {
                              insertAtOffset = true;
                           }
                           else
                           {
                              nextSection = sourceArea.getSection(startingIndex);
                           }
                        }
                        if( !insertAtOffset )
                        {
                           if( touchedSections.contains(nextSection) )
                           {
                              startingIndex++;
                              insertAtOffset = true;
                           }
                           else if( nextSection.getObjectCount() > 0 )
                           {
                              insertAtOffset = true;
                           }
                        }
                     }
                  }
                  else
                  {
                     startingIndex = groupNumber;
                  }
               }
               else
               {
                  // Footers always search from the first section of the source area, skip created
                  // sections, and then apply the same end, touched, occupied and empty rules as
                  // the after-target header case.
                  startingIndex = 0;
                  Section candidateSection = sourceArea.getSection(startingIndex);
                  CrystalAssert.assertTrue(candidateSection != null);
                  while( createdSections.contains(candidateSection) && !insertAtOffset )
                  {
                     startingIndex++;
                     if( sourceArea.getSectionCount() == startingIndex )
                     {
                        insertAtOffset = true;
                     }
                     else
                     {
                        candidateSection = sourceArea.getSection(startingIndex);
                        CrystalAssert.assertTrue(candidateSection != null);
                     }
                  }
                  if( !insertAtOffset )
                  {
                     if( touchedSections.contains(candidateSection) )
                     {
                        startingIndex++;
                        insertAtOffset = true;
                     }
                     else if( candidateSection.getObjectCount() > 0 )
                     {
                        insertAtOffset = true;
                     }
                  }
               }
               if( insertAtOffset )
               {
                  // A new section is made only when this scanned section has no destination yet.
                  // It is created on sourceArea's side of the source pair, added to the report
                  // definition and recorded for undo.
                  if( destinationSection == null )
                  {
                     AreaPair sourcePair = sourceSection.getAreaPair();
                     CrystalAssert.assertTrue(sourcePair != null);
                     destinationSection = sourcePair.createSection(sourceArea.isHeader(), startingIndex);
                     ReportDefinition reportDefinition =
                        this.getReportDocument().getReportDefinition();
                     reportDefinition.addSection(destinationSection);
                     createdSections.add(destinationSection);
                  }
               }
               else
               {
                  // Reusing an existing section marks it as touched, so later searches insert a
                  // section after it rather than filling it.
                  destinationSection = sourceArea.getSection(startingIndex);
                  if( !touchedSections.contains(destinationSection) )
                  {
                     touchedSections.add(destinationSection);
                  }
               }
               CrystalAssert.assertTrue(destinationSection != null);
               TwipPoint point = analysisObject.getPosition();
               // The object keeps its position. The command is performed at once and recorded with
               // the object for undo, redo and the layout refresh in perform.
               MoveObjectCommand command = (MoveObjectCommand)MoveObjectCommand.create(this.getReportDocument(), analysisObject, destinationSection, point, targetHeaderOrFooter, point);
               command.perform();
               moveCommands.add(command);
               movedObjects.add(analysisObject);
            }
         }
      }
   }
}
