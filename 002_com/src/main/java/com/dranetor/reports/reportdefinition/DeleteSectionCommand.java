package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.A.__;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.IOutputArchive;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Deletes a section from the report definition; the section contents are
 * stored so that the deletion can be undone.
 */
public class DeleteSectionCommand extends ReportCommand
{
   /**
    * Sections are stored by code and area pair index, not by reference, because undo recreates a
    * new Section object.
    */
   private static String commandName = "DeleteSectionCommand";   
   private static Logger logger;
   
   //
   // LOCAL PRIVATE INSTANCE DATA
   //
   int             areaPairIndex;      
   SectionCode     sectionCode;
   boolean         isHeader;
   /**
    * Off by default: perform refuses to delete the only section of an area unless this is set.
    */
   private boolean deleteOnlySection; //when set, the only section of an area may be deleted too

   List<ReportObjectStreamWrapper> objectList;
   List<ReportObjectReference> lineBoxEndSectionList;
   
   private List<ReportCommand> moveObjectsCommandList; 
   private InputStream dataSource = null;
   private ReportCommand deleteObjectsCommand;

   //
   // CREATION
   //
   public static Command CreateCommand( ReportDocument doc, SectionCode sectionCode )
   {
      if( logger.isEnabledFor(logPriority) )
      {
         Object[] params = new Object[] { "sectionCode=" + sectionCode };
         CommandLogHelper.LogCreation( logger, logPriority, commandName, null, true, doc, params );
      }

      Command theRetVal = null;

      assert( doc != null );
      theRetVal = new DeleteSectionCommand( doc, sectionCode );
      ((DeleteSectionCommand)theRetVal).validate();

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogCreation( logger, logPriority, commandName, theRetVal, false, doc, null );

      return(theRetVal);
   }

   private DeleteSectionCommand( ReportDocument doc, SectionCode sectionCode )
   {
      super( doc, commandName );
      
      Section section = doc.getReportDefinition().getSection(sectionCode);
      // Stored as an index so undo can find the area pair again after the section object is gone.
      if (section != null)
         this.areaPairIndex = doc.getReportDefinition().getAreaPairs().indexOf(section.getAreaPair());
      
      this.sectionCode = sectionCode;
      if (section != null)
         this.isHeader = section.isHeaderSection();
      this.moveObjectsCommandList = new ArrayList<ReportCommand>();
   }

   /**
    * When set, the check that refuses to delete the only section
    * of an area is skipped.
    * @param flag
    */
   void setIgnoreDeleteOnlySection(boolean flag) {
       deleteOnlySection = flag;
   }
   //
   // VALIDATION
   //
   private void validate()
   {
      // the section must exist
      if( getReportDefinition().getSection( sectionCode) == null)
         throw new GeneralException( "JRC00001059", "", ReportDefinitionResources.getFactory(), "SectionCannotBeDeleted", sectionCode.toString());
   }

   //
   // DO/REDO
   //
   protected void perform()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, true, getDocument() );

      Section section = (getDocument().getReportDefinition()).getSection( sectionCode);
      // Checked again here because the section may have been removed between creation and perform
      // or redo.
      if (section == null)
         throw new GeneralException( "JRC00001060", "", ReportDefinitionResources.getFactory(), "SectionCannotBeDeleted", null);
     // the only section of an area can't be deleted unless allowed
      if ((section.getArea().getSections().size() == 1) && (!deleteOnlySection))
      {
         String[] args = new String[] { section.getName() };
         throw new GeneralException( "JRC00001061", "", ReportDefinitionResources.getFactory(), "SectionCannotBeDeleted", args);
      }

      // If there are subreport, grid or field objects, delete them now.
      List reportObjectsToDelete = new ArrayList();
      for (Iterator it = section.getReportObjects().iterator(); it.hasNext();)
      {
          ReportObject reportObject = (ReportObject)it.next();
          if ((reportObject instanceof SubreportObject) || (reportObject instanceof GridObject)
                  || (reportObject instanceof FieldObject))
          {
              reportObjectsToDelete.add(reportObject);
          }
      }
      if (reportObjectsToDelete.size() > 0)
      {
          // no need to handle these objects differently on undo from
          // another object deleting command
          deleteObjectsCommand = ClearMultipleObjectCommand.CreateCommand (this.getDocument(),reportObjectsToDelete);
          deleteObjectsCommand.setup();
          deleteObjectsCommand.perform();
      }
      // The section contents are serialized after those objects are removed, so the stored stream
      // holds only the remaining objects; undo rebuilds the section from it.
      dataSource = StoreHelper.store( new StoreHelper.StoreDelegate() {
         
         public void storeTo( IOutputArchive archive ) throws SaveLoadException
         {
            section.saveContentsIn( archive );
         }
   
         public CrystalRuntimeException createException()
         {
            String[] args = new String[] { DeleteSectionCommand.this.getDescription(), section.getName() };
            return( new GeneralException( "JRC00004362", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", args ) );
         }
      } );
      
      // Save the info about all the box objects on this section.
      ReportDefinition reportDef = getReportDefinition();

      // save the end section of each line/box on this section
      lineBoxEndSectionList = new ArrayList<ReportObjectReference>();
      // One entry is saved per drawing object, in section order; undo reads them back in the same
      // order, so the two loops must walk objects identically.
      for( ReportObject lineBoxReportObject : section.getReportObjects() ) {
          if( lineBoxReportObject instanceof DrawingObject ) {
            int lineBoxEndSectionNx = this.getSectionIndex(( (DrawingObject)lineBoxReportObject ).getBottomRightSection() );
            ReportObjectReference ref = new ReportObjectReference();
              ref.sectionN = lineBoxEndSectionNx;
              // keep track of where the endSection is currently. We can't do this inside the linebox undo
              // because the command for the linebox undo is only created now and may not be performed until later.
              // If we do not store the ending positions now, the positions could change while linebox's move is queued.
              lineBoxEndSectionList.add(ref);
          }
      }

      
      
      //before cleaning the Section, get line box objects List
      List linesEndingInCurrentSectionList = reportDef.getEndingLineBoxObjectList(section);
      
      //for those line boxes which end in the current section, modify their ending
      //to the section above
      List listOfSections = reportDef.getSections();
      moveObjectsCommandList.clear();
      Iterator it = linesEndingInCurrentSectionList.iterator();
      while( it.hasNext() ) {
        DrawingObject lineBoxObject = (DrawingObject)it.next();
        Section          cSection = lineBoxObject.getSection();
        int              cSectionIndex = getSectionIndex(cSection);
        int              endSectionIndex = getSectionIndex(section) ;
        TwipPoint        lineBoxPosition = lineBoxObject.getPosition();
        TwipPoint        lineBoxBottomRightPosition = lineBoxObject.getBottomRight();
        
        //get the section above the current one
         endSectionIndex = endSectionIndex-1;
        Section sectionAbove=null;
         if( endSectionIndex >= 0 ) {
             sectionAbove = (Section)listOfSections.get(endSectionIndex);
         }
         // The line box initially starts and ends on the same section.
         // Change the end section and the height but not the start section if
         // these are on the same section being deleted.
         if( (cSectionIndex < endSectionIndex) && (sectionAbove != null) ) {
             TwipPoint newBottomRight = new TwipPoint( lineBoxBottomRightPosition.x,
                     sectionAbove.getHeight() );
             ReportCommand moveObjectCommand = (ReportCommand)MoveObjectCommand.CreateCommand(this.getDocument(), 
                     lineBoxObject, cSection, lineBoxPosition, sectionAbove, newBottomRight, true);
            // we need to call setup before performing the objects ,
             // if we have to undo the cmd later.
             moveObjectCommand.setup();
             moveObjectsCommandList.add(moveObjectCommand);
         }else{
             lineBoxObject.setBottomRightSection(sectionAbove);
         }
      }
      //perform the command now
      for (ReportCommand moveObjectCommand : moveObjectsCommandList)
          moveObjectCommand.perform();
      
      // Now remove the fields and the section
      reportDef.clearSection( section);

      getDocument().getDataSourceManager().reportChanged();
      DocumentSummaryInfo summInfo = getDocument().getSummInfo();
      // The thumbnail is cleared because the stored preview no longer matches the layout.
      if (summInfo != null)
         summInfo.setThumbnail(null);

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, false, getDocument() );
   }
   
   protected AreaPair getAreaPair()
   {
      return (AreaPair)getReportDefinition().getAreaPairs().get( areaPairIndex);
   }

   public boolean canUndo()
   {
      return true;
   }
   
   /**
    * Recreates the section from the stored contents and restores
    * the moved and deleted objects.
    */
   protected void undo()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogUndo( logger, logPriority, commandName, this, true, getDocument() );

      ReportDefinition reportDef = getReportDefinition();
      AreaPair areaPair = getAreaPair();
      // The section is recreated as a header or footer of the saved area pair, matching what it
      // was before deletion.
      __ archive = new __( dataSource, 3072 );
      Section section;
      try
      {
         section = Section.CreateFrom( archive, (FieldManager)getReportDefinition().getFieldManager(), isHeader ? areaPair.getHeader() : areaPair.getFooter() );
      }
      catch( SaveLoadException saveLoadException )
      {
         throw new GeneralException( "", saveLoadException );
      }
      reportDef.insertSection( section );

       // Restore the moved objects
       for (ReportCommand moveObjectCommand : moveObjectsCommandList)
           moveObjectCommand.undo();
 
       // restore the saved end section of each line/box on the recreated section
       List containedReportObjects = section.getReportObjects();  // currently contained in the section
       List sections = reportDef.getSections();
       int lineBoxIndex = 0;
       // The saved end sections are matched to drawing objects by position in the list, which
       // relies on the restored objects keeping their saved order.
       for (int index=0;index<containedReportObjects.size(); index++)
       {
           ReportObject containedObject = (ReportObject)containedReportObjects.get(index);
           if (containedObject instanceof DrawingObject)
           {
               //Get the saved linebox end section.
               ReportObjectReference linebox = (ReportObjectReference)lineBoxEndSectionList.get(lineBoxIndex++);
               //retrieve the endSection for the linebox
               Section bottomSection = (Section)sections.get(linebox.getSectionN());
               //set the end section for the linebox being restored.
               ((DrawingObject)containedObject).setBottomRightSection(bottomSection);
           }
       }
      // Restore the subreport, grid or field objects that were there earlier.
       if (deleteObjectsCommand != null)
           deleteObjectsCommand.undo();
      
       // rebuild the section's sorted object list
       section.createSortedObjectList();
                                          
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogUndo( logger, logPriority, commandName, this, false, getDocument() );
   }

   /**
    * In order to sequence redo of ClearMultipleObjectCommand and DeleteSectionCommand
    * we implement redo here.
    * 
    */
   protected void redo()
   {
      if( logger.isEnabledFor(logPriority) )
        CommandLogHelper.LogRedo( logger, logPriority, commandName, this, true, getDocument() ); 
      // If there are subreport, grid or field objects, delete them now.
      if (deleteObjectsCommand != null)
          deleteObjectsCommand.redo();
      //then delete the section
      perform();
      
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogRedo( logger, logPriority, commandName, this, false, getDocument() );
   }
   
   //
   // STATIC CLASS INITIALIZATION
   //
   static
   {
      logger = Logger.getLogger( "com.dranetor.reports.reportdefinition.DeleteSectionCommand" );
   }
}
