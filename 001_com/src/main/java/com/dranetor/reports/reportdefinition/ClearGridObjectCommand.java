/*
 * Clears a grid object together with every analysis or flash object tied to it, keeping one child
 * clear-command for each tied object. setup collects the children by scanning sections in order
 * and each section's objects in order, so childCommands is ordered by section and then by
 * position. perform clears the children from last to first, saves the grid through the stream
 * helpers, reattaches its guidelines and removes it. redo repeats the children's redo in the same
 * reverse order. undo rebuilds the grid from the stream and re-adds it between the children's undo
 * steps so that section order is kept.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClearGridObjectCommand extends ClearObjectCommand {

    private static String commandName = "ClearGridObjectCommand";
    private static Logger logger3 =
                       LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."+
                                        commandName);

    /**
     * Child clear-commands in the order they were collected. The list stays null when no tied
     * object is found, and perform, undo and redo treat that as zero children.
     */
    protected List<Command> childCommands;


    protected ClearGridObjectCommand(ReportDocument rd, GridObject gridObj, boolean adjustObjectsAfter)
    {
       super(rd, gridObj, commandName, adjustObjectsAfter);

    }

    @Override
    protected void release()
    {
        // Children are released before the base state. The list is then dropped, so a second
        // release skips this block.
        if (this.childCommands != null) {
           for(int i = 0, count = this.childCommands.size();i < count; i++) {
               ((ReportCommand)this.childCommands.get(i)).release();
           }

           this.childCommands.clear();
           this.childCommands = null;
        }

        super.release();
    }


    /**
     *  For a grid object, we will create one clear-command for each of the
     *  objects in the grid and keep them as child commands. All set up from
     *  those objects is saved in those commands.
     */
    @Override
    protected void setup()
    {
       if(logger3.isEnabled(logLevel))
          CommandLogHelper.logSetup(logger3,logLevel,commandName,this,true,getDocument());

        GridObject gridObj = (GridObject) getTargetObject();

        ReportDefinitionModel rc = getReportDefinition();
        setupStreamWrapper();

        // Guidelines are detached and the grid's rectangle is recorded before any child is set up.
        // undo uses bounds to re-add the grid at its old size.
        gridObj.detachGuidelines(guideline);

        bounds = gridObj.getRect();
        ReportDocument rd = getDocument();

        for(Section sec : rc.getSections())
        {
            assert (sec != null);

            for(ReportObject ro : sec.getReportObjects()){

              if(isObjectInGrid(gridObj,ro)){

                  // Only analysis and flash objects are expected to match, and the factory must
                  // return the clear-command subtype that matches each one.
                  assert(ro instanceof AnalysisObject || ro instanceof FlashObject);
                  ReportCommand rc1 = ClearObjectCommand.create(rd,ro);
                if (ro instanceof AnalysisObject)
                {
                    assert(rc1 instanceof ClearAnalysisObjectCommand);
                }
                else if (ro instanceof FlashObject)
                {
                    assert(rc1 instanceof ClearFlashObjectCommand);
                }
                // Each child is set up at once, so it captures its object's state while the grid
                // still exists.
                rc1.setup();


                  // The list is created only on the first match.
                  if(this.childCommands == null) {
                    this.childCommands = new ArrayList<Command>(1);
                  }

                  this.childCommands.add(rc1);
              }

            }
        }

        if(logger3.isEnabled(logLevel))
           CommandLogHelper.logSetup(logger3,logLevel,commandName,this,false,getDocument());

   }


    /**
     * Objects match by identity. An analysis object counts only when its grid type is CROSS_TAB
     * and its cross-tab definition holds this very grid instance. A flash object counts when its
     * own cross-tab reference is this instance. Any other object type returns false.
     */
    private boolean isObjectInGrid(GridObject gridObj, ReportObject ro){

        if(ro instanceof AnalysisObject){
            AnalysisObjectDefinition aod = ((AnalysisObject)ro).getAnalysisDefinition();

            assert(aod != null);
            ValueGridDefinition vgd = aod.getValueGridDefinition();
            assert(vgd != null);
            if(aod.getGridType() == ValueGridType.CROSS_TAB){
              CrossTabValueGridDefinition ctVgd = (CrossTabValueGridDefinition)vgd;
              GridObject gridObj2 = ctVgd.getCrossTab();
              if(gridObj2 == gridObj){
                  return true;
              }
            }
        }
        else if(ro instanceof FlashObject){
           return ((FlashObject)ro).getCrossTab() == gridObj;

        }
        return false;
    }


    @Override
    protected void perform()
    {
       if(logger3.isEnabled(logLevel))
          CommandLogHelper.logPerform(logger3,logLevel,commandName,this,true,getDocument());

        GridObject gridObj = (GridObject) getTargetObject();

        int size = (this.childCommands == null) ? 0 : this.childCommands.size();
        // Children are cleared from the last collected to the first, which is the reverse of the
        // order in which undo restores them.
        for(int i = size - 1; i > -1; i--) {
           ReportCommand rc = (ReportCommand)this.childCommands.get(i);

            rc.perform();
        }

        // The grid is stored and its guidelines reattached only after its children are cleared,
        // and the grid is removed from the model last.
        addObjectToStream(gridObj);

        gridObj.attachGuidelines(guideline);

       ReportDefinitionModel rc = getReportDefinition();
       rc.removeObject(gridObj);


        if(logger3.isEnabled(logLevel))
           CommandLogHelper.logPerform(logger3,logLevel,commandName,this,false,getDocument());
   }


    @Override
    protected void undo()
    {
       if(logger3.isEnabled(logLevel))
          CommandLogHelper.logUndo(logger3,logLevel,commandName,this,true,getDocument());

       // The section is looked up by the number saved for the grid. If that section no longer
       // exists, the grid cannot be restored and a GeneralException is raised.
       Section sec = getSection(objectReference.getSectionNumber());

        if (sec == null)
        {
           String[] args = {this.getTargetObjectName()};
           throw new GeneralException("JRC00001025","",ReportDefinitionResources.getFactory(),"ReportModificationError3",args);
        }



        // The grid is rebuilt from the stream data saved in perform, so it is a new instance;
        // analysis children are re-linked to it below.
        GridObject targetObj = (GridObject)createStreamObject(sec);


        int size = (this.childCommands == null) ? 0 : this.childCommands.size();




        ReportDefinitionModel rc = getReportDefinition();
        // With no children, the grid simply goes back at its old object number and bounds.
        if(size == 0)
        {
           rc.addObject(targetObj,sec,bounds,objectReference.getObjectNumber());
           targetObj.restoreGuidelines(guideline);

       }
       else{


           // Counts the children in the grid's own section whose object number is lower than the
           // grid's; the grid is re-added right after that many of them are restored. Example: a
           // grid at object 3 in section 1, with children at objects 2 and 5 of section 1, gives
           // 1.
           int numBeforeInSection = 0;
           for(int i=0; i< size;i++)
           {
              ReportObjectReference ror =  ((ChangeObjectCommand)this.childCommands.get(i)).objectReference;
              if(ror.getSectionNumber() == objectReference.getSectionNumber()
                    &&
                    (objectReference.getObjectNumber() > ror.getObjectNumber()))
                 numBeforeInSection++;
           }

           int numSections = rc.getSections().size();
           int cmdCnt=0;
           // Walks the sections in order. cmdCnt counts the children undone so far, and because
           // children were collected section by section, the children of section i come next in
           // the list.
           for(int i=0; i<numSections; i++)
           {
              // Sections other than the grid's only undo their own children.
              if(objectReference.getSectionNumber() != i && cmdCnt< size){
                 for(int j =cmdCnt;j <size;j++){
                     // A child is an analysis or a flash object command; only an analysis child is
                     // re-linked to the rebuilt grid.
                     ClearObjectCommand caoc = (ClearObjectCommand) this.childCommands.get(j);
                     if(caoc.objectReference.getSectionNumber() == i){
                        cmdCnt++;
                        if(caoc instanceof ClearAnalysisObjectCommand)
                           ((ClearAnalysisObjectCommand)caoc).setGridObject(targetObj);
                        caoc.undo();



                     }
                 }
              }



              if(objectReference.getSectionNumber() == i)
              {
                 // we will add the target after the undo of the children of section numbers less than this section,
                 // and before the undo of the children having this section number, if the target has only
                 // child commands of section indices less than its target. If it has children of the same
                 // section as the target, we will add the target after undoing the commands that occur
                 // before it in the same section.
                 if(cmdCnt == size || numBeforeInSection == 0)
                 {
                   rc.addObject(targetObj, sec, bounds, objectReference.getObjectNumber());
                 }

              int cnt = 0;
              // Continuing the example with one more child in section 0: that child is undone when
              // i is 0. Here the child at object 2 is undone, cnt reaches 1 and the grid is added,
              // and then the child at object 5 is undone. When numBeforeInSection is 0 the grid
              // was already added above, and cnt never equals 0 after its increment, so the grid
              // is not added twice.
              for(int j=cmdCnt;j<size;j++)
              {
                 ClearObjectCommand caoc = (ClearObjectCommand) this.childCommands.get(j);
                 if(caoc.objectReference.getSectionNumber() == i)
                 {
                    cmdCnt++;
                    if(caoc instanceof ClearAnalysisObjectCommand)
                       ((ClearAnalysisObjectCommand)caoc).setGridObject(targetObj);
                    caoc.undo();
                    cnt++;
                    if(cnt == numBeforeInSection)
                       rc.addObject(targetObj,sec,bounds,objectReference.getObjectNumber());
                 }
               }
             }
           }
           // Guidelines are restored once, after the grid and all its children are back.
           targetObj.restoreGuidelines(guideline);
       }





        if(logger3.isEnabled(logLevel))
           CommandLogHelper.logUndo(logger3,logLevel,commandName,this,false,getDocument());
   }


    @Override
    protected void redo()
    {
       if(logger3.isEnabled(logLevel))
          CommandLogHelper.logRedo(logger3,logLevel,commandName,this,true,getDocument());

      GridObject gridObj = (GridObject) getTargetObject();
      // redo needs the grid to still resolve as the target; otherwise a GeneralException is
      // raised.
      if(gridObj == null)
      {
         String[] args = {this.getTargetObjectName()};
         throw new GeneralException("JRC00001026","",ReportDefinitionResources.getFactory(),"ReportModificationError3",args);
      }



      int size = (this.childCommands == null) ? 0 : this.childCommands.size();

      // Children are redone in the same last-to-first order as in perform, skipping null entries,
      // and then the grid itself is removed.
      if(size > 0)
        for(int i=size-1 ;i>-1; i--){
            ReportCommand rc = (ReportCommand)this.childCommands.get(i);
            if(rc != null)
                rc.redo();
        }


      ReportDefinitionModel rc = getReportDefinition();
      rc.removeObject(gridObj);



       if(logger3.isEnabled(logLevel))
          CommandLogHelper.logRedo(logger3,logLevel,commandName,this,false,getDocument());
   }

}
