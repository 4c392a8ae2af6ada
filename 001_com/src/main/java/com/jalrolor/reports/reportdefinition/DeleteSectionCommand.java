/*
 * Deletes a report section as an undoable command, together with the clears and moves that keep
 * other objects consistent. perform clears field, subreport and grid-like objects through a
 * ClearMultipleObjectCommand and serializes the section into an in-memory archive. It then notes
 * where the section's cross-tab-like objects end, builds and runs move commands for drawing
 * objects ending in the section, removes the section and updates data-source fields. undo reloads
 * the section from the archive into the stored area pair, undoes the moves, restores end sections
 * and undoes the clear. redo replays the clear and runs perform again, which rebuilds all of that
 * state.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.DocumentSummaryInfo;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteSectionCommand extends ReportCommand {
   private static String commandName = "DeleteSectionCommand";
   private static Logger log;
   /**
    * Index of the section's area pair, not of the section, taken at construction; it is -1 when
    * the section was not found, and getAreaPair reads it back on undo.
    */
   int sectionIndex;
   SectionCode sectionCode;
   /**
    * Picks the area the section is reloaded into on undo: the pair's second area when true,
    * otherwise the first. Set from the section's side (a footer section lies in the pair's bottom
    * area), as the com.dranetor twin keeps its header flag; whether the section is suppressed does
    * not say which area it belongs to.
    */
   boolean suppressed;
   /**
    * Holds one entry per cross-tab-like object in the section, in object order, each giving the
    * index of the section where that object ends.
    */
   ReportObjectReferenceList objectReferences;
   ReportObjectStreamList sectionSnapshot;

   /**
    * Only a null document raises a bare InvalidArgumentException; the command is validated before
    * it is returned.
    */
   public static Command create(ReportDocument document, SectionCode sectionCode) throws InvalidArgumentException {
      if (log.isEnabled(logLevel)) {
         Object[] contextData = new Object[]{"sectionCode=" + sectionCode};
         CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, document, contextData);
      }

      if (document == null) {
         throw new InvalidArgumentException();
      } else {
         DeleteSectionCommand cmd = new DeleteSectionCommand(document, sectionCode);
         cmd.validate();
         if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, 
               cmd, false, document, null);
         }

         return cmd;
      }
   }

   private DeleteSectionCommand(ReportDocument doc, SectionCode sectionCode) {
      super(doc, commandName);
      // A missing section is left to validate, which runs afterwards and throws.
      Section section = doc.getReportDefinition().getSection(sectionCode);
      this.sectionIndex = section == null ? -1 : doc.getReportDefinition().indexOfAreaPair(section.getAreaPair());
      this.sectionCode = sectionCode;
      this.suppressed = section != null && !section.isHeaderSection();
      this.subCommands = new ArrayList();
   }

   /**
    * Lets package code allow deleting the last section of an area; the flag is false by default,
    * and then perform refuses that case.
    */
   void setIncludeAllObjects(boolean includeAllObjects) {
      this.includeAllObjects = includeAllObjects;
   }

   public void validate() throws InvalidArgumentException {
      if (this.getCurrentReportDefinition().getSection(this.sectionCode) == null) {
         throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SectionCannotBeDeleted", this.sectionCode.toString());
      }
   }

   @Override
   protected void perform() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, commandName, 
            this, true, this.getReportDocument());
      }

      Section section = this.getReportDocument().getReportDefinition().getSection(this.sectionCode);
      String[] messageArgs;
      if (section == null) {
         messageArgs = new String[]{this.sectionCode.toString()};
         throw new InvalidSectionException(ReportDefinitionResources.getFactory(), "SectionCannotBeDeleted", messageArgs);
      } else if (section.getArea().getSectionCount() == 1 && !this.includeAllObjects) {
         // the only section of an area is kept unless deleting it was explicitly allowed
         messageArgs = new String[]{section.getName()};
         throw new InvalidSectionException(ReportDefinitionResources.getFactory(), "SectionCannotBeDeleted", messageArgs);
      } else {
         // these objects are cleared through their own command before the section goes
         ObjectCollection objects = new ObjectCollection();

         ReportObject other;
         for(int ix = 0; ix < section.getObjectCount(); ++ix) {
            other = section.getObject(ix);
            // Other object kinds are not cleared; they remain in the section and are saved with it
            // below.
            if (other.isFieldObject() || other.isSubreportObject() || other.isGridLike()) {
               objects.add(other);
            }
         }

         // With no such objects clearCommand stays null, and undo skips it.
         if (objects.size() > 0) {
            this.clearCommand = ClearMultipleObjectCommand.create(this.getReportDocument(), objects);
            this.clearCommand.prepare();
            this.clearCommand.perform();
         }

         RandomAccessMemoryFile arcFile = new RandomAccessMemoryFile();
         // The 1792 passed here is the same value undo passes to TslvInputRecordArchive, so the
         // two must stay in step.
         TslvOutputRecordArchive arc = new TslvOutputRecordArchive(arcFile, 1792);

         try {
            section.save((IOutputArchive)arc);
            // The archive is taken after the clear, so the saved section no longer holds the
            // cleared objects; undo reloads it and then undoes the clear to bring them back.
            this.archivedSection = arcFile.toInputStream();
         } catch (IOException e) {
            messageArgs = new String[]{this.getCommandName(), section.getName()};
            // A write failure is rethrown as ReportModificationException naming the command and
            // the section; the finally block still resets the archive and closes the file.
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", messageArgs);
         } finally {
            if (arc != null) {
               arc.reset();
            }

            try {
               if (arcFile != null) {
                  arcFile.close();
               }
            } catch (IOException e) {
               messageArgs = new String[]{this.getCommandName(), section.getName()};
               throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", messageArgs);
            }

         }

         ReportDefinition reportDef = this.getCurrentReportDefinition();
         // objCount is read after the clear, so it counts only the objects that survived it.
         int objCount = section.getObjectCount();
         this.objectReferences = new ReportObjectReferenceList();

         // remember where each drawing object of the section ends, for undo
         for(int ix = 0; ix < objCount; ++ix) {
            other = section.getObject(ix);
            if (other.isCrossTabLike()) {
               // Stored as an index so undo can look the end section up again with getSection.
               int sectionNumber = this.getSectionIndex(((DrawingObject)other).getEndSection());
               ReportObjectReference objectReference = new ReportObjectReference();
               objectReference.sectionNumber = sectionNumber;
               this.objectReferences.add(objectReference);
            }
         }

         // Emptied so that a perform run again by redo starts from fresh move commands.
         this.subCommands.clear();
         Iterator iDrawingObjects = reportDef.getDrawingObjectsEndingIn(section).iterator();

         while(iDrawingObjects.hasNext()) {
            DrawingObject drawingObject = (DrawingObject)iDrawingObjects.next();
            Section owningSection = drawingObject.getSection();
            int oldSectionNumber = this.getSectionIndex(owningSection);
            int sectionNumber = this.getSectionIndex(section);
            TwipPoint oldLocation = drawingObject.getPosition();
            TwipPoint newLocation = drawingObject.getEndPoint();
            // The search starts one index before the deleted section. For a deleted section at
            // index 5, with index 4 suppressed and index 3 visible, parent becomes section 3 and
            // sectionNumber stays 3.
            --sectionNumber;
            Section parent = null;

            // the nearest earlier section that is not hidden takes over the object's end
            while(sectionNumber >= 0) {
               Section potentialParent = reportDef.getSection(sectionNumber);
               // hidden: takes no vertical space, the test DrawingObject.adjustPosition makes
               if (!potentialParent.isSuppressed() && !potentialParent.getArea().getSectionProperties().isHideArea()) {
                  parent = potentialParent;
                  break;
               }

               --sectionNumber;
            }

            // An object starting before the chosen parent gets a move command whose new point has
            // the endpoint's x and the parent's height. With the object in section 2 and parent 3,
            // 2 < 3 queues a move. An object in section 4 fails the test, and if it is
            // cross-tab-like it simply gets parent as its end section, which is null when no
            // visible earlier section exists.
            if (oldSectionNumber < sectionNumber && parent != null) {
               newLocation = new TwipPoint(newLocation.x, parent.getHeight());
               ReportCommand cmd = MoveObjectCommand.create(this.getReportDocument(), 
                  drawingObject, owningSection, oldLocation, parent, newLocation);
               // Prepared now but performed only after the loop, so every move is built against
               // the layout as it was before any of them ran.
               cmd.prepare();
               this.subCommands.add(cmd);
            } else if (drawingObject.isCrossTabLike()) {
               drawingObject.setEndSection(parent);
            }
         }

         Iterator iExecuteCommands = this.subCommands.iterator();

         while(iExecuteCommands.hasNext()) {
            ReportCommand cmd = (ReportCommand)iExecuteCommands.next();
            cmd.perform();
         }

         // The section is removed only after the clear and the moves have run and after it was
         // archived for undo.
         reportDef.removeSection(section, true);
         // the data sources take the fields the report now uses (the first commit's update); the fields
         // stay, for formulas and selections converted or added after the section goes
         this.getReportDocument().getDataSourceManager().updateFields();
         DocumentSummaryInfo summaryInfo = this.getReportDocument().getSummaryInfo();
         if (summaryInfo != null) {
            summaryInfo.setThumbnail((byte[])null);
         }

         if (log.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(log, logLevel, commandName, 
               this, false, this.getReportDocument());
         }

      }
   }

   @Override
   protected void undo() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, commandName, this, true, this.getReportDocument());
      }

      ReportDefinition reportDef = this.getCurrentReportDefinition();
      AreaPair areaPair = this.getAreaPair();
      TslvInputRecordArchive arc = new TslvInputRecordArchive(this.archivedSection, 1792);
      // The flag picks the bottom or top area of the pair at sectionIndex, and the loaded section
      // is added to the definition before anything refers to it.
      Section section = Section.loadSection(arc, (FieldDefinitionArchiver)this.getCurrentReportDefinition().getFieldManager(), 
         this.suppressed ? areaPair.getBottomArea() : areaPair.getTopArea());
      reportDef.addSection(section);
      Iterator iUndoCommands = this.subCommands.iterator();

      // Moves are undone in the same order they were performed.
      while(iUndoCommands.hasNext()) {
         ReportCommand cmd = (ReportCommand)iUndoCommands.next();
         cmd.undo();
      }

      int objCount = section.getObjectCount();
      // perform stored one reference per drawing object, in object order
      int referenceIx = 0;

      for(int ix = 0; ix < objCount; ++ix) {
         ReportObject other = section.getObject(ix);
         if (other.isCrossTabLike()) {
            // Each cross-tab-like object takes the next stored reference, which relies on the
            // reloaded section listing such objects in the order perform saw them.
            Section owningSection = reportDef.getSection(this.objectReferences.getReference(referenceIx++).getSectionNumber());
            ((DrawingObject)other).setEndSection(owningSection);
         }
      }

      if (this.clearCommand != null) {
         // The clear is undone last, once the section exists again, so the cleared objects have a
         // section to return to.
         this.clearCommand.undo();
      }

      // Sorted order is rebuilt once all objects are back, since both the reload and the clear's
      // undo change the object list.
      section.rebuildSortedObjects();
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, commandName, 
            this, false, this.getReportDocument());
      }

   }

   @Override
   protected void redo() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logRedo(log, logLevel, commandName, 
            this, true, this.getReportDocument());
      }

      if (this.clearCommand != null) {
         // The old clear command is replayed before perform, which then builds a new one from the
         // objects it still finds.
         this.clearCommand.redo();
      }

      this.perform();
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logRedo(log, logLevel, commandName, 
            this, false, this.getReportDocument());
      }

   }

   private InputStream archivedSection = null;
   private ReportCommand clearCommand;
   private List subCommands;
   private boolean includeAllObjects;

   protected AreaPair getAreaPair() {
      // Relies on the area pair still sitting at the index recorded at construction.
      return this.getCurrentReportDefinition().getAreaPairAt(this.sectionIndex);
   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   static {
      log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
