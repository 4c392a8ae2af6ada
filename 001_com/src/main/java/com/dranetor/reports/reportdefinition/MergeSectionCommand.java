/*
 * Joins a section with the section directly below it in the same area, as a command that can be
 * undone. create rejects the bottom section of an area and builds the command. prepare takes
 * snapshots of both sections' properties, records the lower section's height and builds one move
 * sub-command for each object that starts or ends in the lower section. execute grows the target
 * section by that height, runs the moves, carries the lower section's guidelines across and
 * removes the lower section. undo rebuilds the lower section, shrinks the target, splits the
 * guidelines at the old boundary and undoes the moves. prepare must run before execute, because
 * execute asserts on the state that prepare fills in.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//
// Merges the given section within the Report Document with the next lower
// sibling section. Objects within the next lower section become owned by the
// merged section.
//
public class MergeSectionCommand extends ChangeSectionCommand
{
   private static String className = "MergeSectionCommand";
   /**
    * The logger name sits under the ReportCommand logger prefix, so Log4j settings made for that
    * prefix also reach this command.
    */
   private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."
      + className);
   /**
    * When true, execute gives the merged section the lower section's stored properties, and undo
    * puts back the upper section's stored properties.
    */
   private boolean applyProperties;
   /**
    * Height of the lower section, captured in prepare and added in execute. Integer.MIN_VALUE
    * means prepare has not run yet, which execute asserts against.
    */
   private int heightDelta;
   /**
    * One move command for each object taken from the lower section. They are prepared and executed
    * from last to first, and undone from first to last.
    */
   private List<ReportCommand> moveCommands;
   /**
    * Snapshot of the target section's properties taken before the merge; undo restores it only
    * when applyProperties is set.
    */
   private FormatPropertiesStore upperState;
   /**
    * Snapshot of the lower section's properties. execute may apply it to the target, and undo
    * always applies it to the rebuilt section.
    */
   private FormatPropertiesStore lowerState;

   /**
    * Sanity check and instantiate a MergeSectionCommand.
    * @param document the Report Document to change.
    * @param section the target Section to merge with the next lower section.
    * @param applyProperties whether the merged Section should take the lower
    * section's properties (<code>true</code>) or keep the target Section's.
    * @return the instantiated Command.
    */
   public static ReportCommand create( ReportDocument document, Section section, boolean applyProperties )
   {
      // The argument array is built only when logging is enabled at this level.
      if ( logger.isEnabled( logLevel ) )
      {
         Object[] args = new Object[] {"section=" + section};
         CommandLogHelper.logCommand( logger, logLevel, className, null, true, document, args );
      }
      // Sanity check.
      assert document != null && section != null;
      Area area = section.getArea();
      int index = section.getArea().getSections().indexOf( section );
      // Example: with three sections in the area, index 2 gives 2 <= 2 and is rejected, while
      // index 1 passes and merges with index 2.
      if ( area.getSections().size() - 1 <= index )
      {
         throw new IllegalArgumentException( "Cannot merge the bottom section in the area." );
      }

      MergeSectionCommand result = new MergeSectionCommand( document, section, applyProperties );
      // Sanity check.
      result.checkSectionExists();
      if ( logger.isEnabled( logLevel ) )
      {
         CommandLogHelper.logCommand( logger, logLevel, className, result, false, document, null );
      }
      return result;
   }

   private MergeSectionCommand( ReportDocument document, Section section, boolean applyProperties )
   {
      super( document, className, section );
      this.applyProperties = applyProperties;
      // Sentinel value; prepare replaces it with the real height.
      this.heightDelta = Integer.MIN_VALUE;
      this.moveCommands = new ArrayList<ReportCommand>();
   }

   /**
    * Prepare the logic parameters of the command.
    */
   @Override
   protected void prepare()
   {
      if ( logger.isEnabled( logLevel ) )
      {
         CommandLogHelper.logSetup( logger, logLevel, className, this, true, getDocument() );
      }
      Section section = getSection();
      upperState = new FormatPropertiesStore();
      lowerState = new FormatPropertiesStore();
      SectionProperties props = section.getSectionProperties();
      // The upper section's properties are stored before anything changes, so undo can restore
      // them.
      upperState.store( props, getDescription() );
      Area area = section.getArea();
      int index = section.getArea().getSections().indexOf( section );
      // The lower sibling is looked up again here because the area may have changed since create
      // checked it.
      Section otherSection = area.getSections().get( index + 1 );
      heightDelta = otherSection.getHeight();
      lowerState.store( otherSection.getSectionProperties(), getDescription() );
      ReportDefinitionModel model = this.getModel();
      List<DrawingObject> drawingObjects = model.getDrawingObjects( otherSection );
      List<ReportObject> reportObjects = new ArrayList<ReportObject>();
      for ( ReportObject object : otherSection.getReportObjects() )
      {
         // Drawing objects also listed by the lower section are dropped from the model's list, so
         // each object gets exactly one move command.
         if ( drawingObjects.contains( object ) )
         {
            /* remove duplicate entry of object */
            drawingObjects.remove( object );
         }
         reportObjects.add( object );
      }
      // The lower section's objects come first, followed by the remaining drawing objects that
      // end in the lower section.
      reportObjects.addAll( drawingObjects );
      for ( ReportObject object : reportObjects )
      {
         Section newSection = object.getSection();
         TwipPoint position = object.getPosition();
         // An object lying in the lower section is moved into the target section and pushed down
         // by the target's current, pre-merge height. Example: with a target height of 1440 and an
         // object at y=200, the object lands at y=1640.
         if ( newSection == otherSection )
         {
            newSection = section;
            position = position.addYOffset( section.getHeight() );
         }
         TwipPoint position2;
         Section section2;
         // Only drawing objects use the second section and point. For other objects the
         // placeholders are ignored, because MoveObjectCommand.create passes them on only in its
         // drawing-object branch.
         if ( object instanceof DrawingObject )
         {
            position2 = ( (DrawingObject)object ).getEndPoint();
            section2 = ( (DrawingObject)object ).getEndSection();
            // A drawing object that ends in the lower section has its end point shifted by the
            // same offset as its start.
            if ( section2 == otherSection )
            {
               position2 = position2.addYOffset( section.getHeight() );
               section2 = section;
            }
         }
         else
         {
            position2 = TwipPoint.ZERO_POSITION;
            section2 = section;
         }
         ReportCommand moveCommand = MoveObjectCommand.create( getDocument(), object, newSection, position,
                                                               section2, position2 );
         moveCommands.add( moveCommand );
      }
      if ( logger.isEnabled( logLevel ) )
      {
         CommandLogHelper.logSetup( logger, logLevel, className, this, false, getDocument() );
      }
   }

   /**
    * Merges the lower section into the target section.
    */
   @Override
   protected void execute()
   {
      if ( logger.isEnabled( logLevel ) )
      {
         CommandLogHelper.logPerform( logger, logLevel, className, this, true, getDocument() );
      }
      ReportDefinitionModel model = getModel();
      // Fails if execute is called before prepare has filled in the height and the snapshots.
      assert heightDelta != Integer.MIN_VALUE && upperState != null && lowerState != null;
      Section section = getSection();
      Area area = section.getArea();
      int index = section.getArea().getSections().indexOf( section );
      if ( applyProperties )
      {
         SectionProperties properties = (SectionProperties)lowerState.getProperties( model, getDescription() );
         section.setSectionProperties( properties );
      }

      Section otherSection = area.getSections().get( index + 1 );
      // oldHeight is kept because it is also the offset for the guidelines that move across below.
      int oldHeight = section.getHeight();
      // Example: a target of 1440 and a lower section of 720 give a merged height of 2160.
      section.setHeight( oldHeight + heightDelta );
      int numMoveCommands = this.moveCommands.size();
      // The move commands are prepared only now, after the target has grown, so each one reads the
      // section's enlarged height and the objects' current positions.
      for ( int i = numMoveCommands - 1; i >= 0; i-- )
      {
         ReportCommand moveCommand = this.moveCommands.get( i );
         moveCommand.prepare();
      }
      RulerDefinition.Vertical sectionRuler = section.getVerticalRuler();
      RulerDefinition.Vertical otherSectionRuler = otherSection.getVerticalRuler();
      // If only the lower section has a ruler, the target gets a new one so the moved guidelines
      // have a ruler to join.
      if ( ( sectionRuler == null ) && ( otherSectionRuler != null ) )
      {
         sectionRuler = new RulerDefinition.Vertical( section );
         section.setVerticalRuler( sectionRuler );
      }
      if ( ( sectionRuler != null ) && ( otherSectionRuler != null ) )
      {
         // The loop walks backwards because guidelines are removed from the lower ruler inside it,
         // which keeps the remaining indices valid.
         for ( int i = otherSectionRuler.getGuidelineCount() - 1; i >= 0; i-- )
         {
            Guideline guideline = otherSectionRuler.getGuideline( i );
            // A guideline at 300 in the lower section moves to 1740 when the old target height was
            // 1440.
            guideline.setPosition( guideline.getPosition() + oldHeight );
            guideline.setRuler( sectionRuler );
            otherSectionRuler.removeGuideline( guideline );
            sectionRuler.addGuideline( guideline );
         }
      }

      for ( int i = numMoveCommands - 1; i >= 0; i-- )
      {
         ReportCommand moveCommand = this.moveCommands.get( i );
         moveCommand.execute();
      }
      // The lower section is removed only after its objects have been moved out.
      model.removeSection( otherSection );
      model.notifyChanged();
      if ( logger.isEnabled( logLevel ) )
      {
         CommandLogHelper.logPerform( logger, logLevel, className, this, false, getDocument() );
      }
   }

   /**
    * Returns true if this command is reversible, namely, the command can be
    * undone after being performed.
    * @return true if this command is reversible.
    */
   @Override
   public boolean isUndoable()
   {
      return true;
   }

   /**
    * Undo the effects of a previous execute() operation: recreate the lower
    * section, restore its properties and guidelines, and move the Report
    * Objects back to their previous Sections.
    */
   @Override
   protected void undo()
   {
      if ( logger.isEnabled( logLevel ) )
      {
         CommandLogHelper.logUndo( logger, logLevel, className, this, true, getDocument() );
      }
      /*
      * Recreate the removed section and restore its properties.
      */
      Section section = getSection();
      ReportDefinitionModel model = getModel();
      if ( applyProperties )
      {
         SectionProperties properties = (SectionProperties)upperState.getProperties( model, getDescription() );
         section.setSectionProperties( properties );
      }
      // The lower section is rebuilt in the same header or footer pair, numbered one after the
      // target.
      Section otherSection = section.getAreaPair().createSection( section.isHeaderSection(), section.getSectionCode().getSectionNumber() + 1 );
      SectionProperties properties = (SectionProperties)lowerState.getProperties( model, getDescription() );
      otherSection.setSectionProperties( properties );
      // Subtracting the recorded delta restores the pre-merge height, for example 2160 - 720 =
      // 1440.
      int oldHeight = section.getHeight() - heightDelta;
      section.setHeight( oldHeight );
      model.addSection( otherSection );
      RulerDefinition.Vertical sectionRuler = section.getVerticalRuler();
      if ( sectionRuler != null )
      {
         RulerDefinition.Vertical otherSectionRuler = otherSection.getVerticalRuler();
         if ( otherSectionRuler == null )
         {
            otherSectionRuler = new RulerDefinition.Vertical( otherSection );
            otherSection.setVerticalRuler( otherSectionRuler );
         }
         // "Massage" the new section's guideline positions and remove/re-add
         // guideline from old section ruler to resulting section ruler.
         for ( int i = sectionRuler.getGuidelineCount() - 1; i >= 0; i-- )
         {
            Guideline guideline = sectionRuler.getGuideline( i );
            // Guidelines at or below the old boundary go to the rebuilt section, shifted back up.
            // For example, 1740 with a boundary of 1440 becomes 300.
            if ( guideline.getPosition() >= oldHeight )
            {
               guideline.setPosition( guideline.getPosition() - oldHeight );
               guideline.setRuler( otherSectionRuler );
               sectionRuler.removeGuideline( guideline );
               otherSectionRuler.addGuideline( guideline );
            }
         }
      }
      // The moves are undone in creation order, the reverse of the order execute used.
      Iterator iter = this.moveCommands.iterator();
      while ( iter.hasNext() )
      {
         ReportCommand command = (ReportCommand)iter.next();
         command.undo();
      }
      model.notifyChanged();
      if ( logger.isEnabled( logLevel ) )
      {
         CommandLogHelper.logUndo( logger, logLevel, className, this, false, getDocument() );
      }
   }

}
