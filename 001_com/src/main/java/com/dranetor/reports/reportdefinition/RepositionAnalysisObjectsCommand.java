/*
 * Undoable report command that, for one cross-tab grid, moves the analysis objects built on it out
 * of the sections of toSection's area pair into sections of fromSection's area pair. execute picks
 * fromSection and the first section of the opposite area of its pair as anchors, scans every
 * section on each side of toSection's pair, and for each matching object either reuses an existing
 * section or creates and inserts a new one, then runs a MoveObjectCommand. The move commands,
 * moved objects and created sections are recorded in lists that redo replays and undo reverses and
 * then clears.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RepositionAnalysisObjectsCommand extends ChangeObjectCommand
{
    /**
     * Its area pair supplies the anchor sections and creates any new sections; toSection's area
     * pair supplies the objects being scanned.
     */
    private Section fromSection;
    private Section toSection;
    /**
     * Parallel to moveCommands: entry i is the object moved by command i, which execute refreshes
     * and its assert checks.
     */
    private List<ReportObject> movedObjects = new ArrayList<ReportObject>();
    private List<MoveObjectCommand> moveCommands = new ArrayList<MoveObjectCommand>(); 
    /**
     * Sections this command inserted into the report definition; undo deletes them in reverse
     * order of creation.
     */
    private List<Section> addedSections = new ArrayList<Section>();
    /**
     * Existing sections already chosen as move targets; undo clears it so a later execute starts
     * with no targets marked.
     */
    private List<Section> touchedSections = new ArrayList<Section>();

    /**
     * Creates the command and performs it.
     */
    public static ReportCommand create(ReportDocument report, GridObject gridObj, Section fromSec, Section toSec)
    {
        assert !(report == null || gridObj == null || fromSec == null || toSec == null);
        
        // Only group, report header or report footer sections are accepted as fromSec; any other
        // section throws before the command is built or performed.
        if (!(fromSec.isGroupSection() || fromSec.isReportHeaderSection() || fromSec.isReportFooterSection()))
        {
            throw new GeneralException("JRC00001421", 
                    "",
                    ReportDefinitionResources.getFactory(),
                    "InsertOnlyInGroupSectionOrReportHeaderFooters",
                    "AnalysisObject"
                    );
         }
        ChangeObjectCommand command = new RepositionAnalysisObjectsCommand(report, "RepositionAnalysisObjectsCommand", gridObj, fromSec, toSec);
        command.perform();
        return command;
    }
    
    /**
     * Constructor
     */
    protected RepositionAnalysisObjectsCommand(ReportDocument reportDefinition, String command, ReportObject sourceObj, Section fromSec, Section toSec)
    {
        super(reportDefinition, command, sourceObj);
        this.fromSection = fromSec;
        this.toSection = toSec;
    }

    @Override
    protected void execute()
    { 
        AreaPair fromAreaPair = fromSection.getAreaPair();
        AreaPair toAreaPair = toSection.getAreaPair();
        Section primarySec = null; 
        Section secondarySec = null;
        // A header fromSection is the primary anchor and the first section of the secondary area
        // is the other; otherwise the roles swap. An empty opposite area throws
        // IllegalArgumentException.
        boolean isInFirstAreaPair = fromSection.isHeaderSection();
        if(isInFirstAreaPair)
        {
            primarySec = fromSection;
            if(fromAreaPair.getSecondaryArea().getSections().size() == 0)
            {
                throw new java.lang.IllegalArgumentException();
            }
            secondarySec = fromAreaPair.getSecondaryArea().getSections().get(0);
        }
        else
        {
            
            secondarySec = fromSection;
            if(fromAreaPair.getPrimaryArea().getSections().size() == 0)
            {
                throw new java.lang.IllegalArgumentException(); 
            }
            primarySec = fromAreaPair.getPrimaryArea().getSections().get(0);
        }
        ReportObject obj = getReportObject();
        assert (obj instanceof GridObject);
        GridObject gridObj = (GridObject)obj;
        // Primary-area sections of the target pair are moved toward primarySec and secondary-area
        // ones toward secondarySec; prepend is true on whichever side fromSection itself lies.
        Iterator it = toAreaPair.getPrimaryArea().getSections().iterator();
        while(it.hasNext())
        {
            Section tempSec = (Section)it.next();
            moveAnalysisObjects(primarySec, tempSec, gridObj, isInFirstAreaPair);
        }
        it = toAreaPair.getSecondaryArea().getSections().iterator(); 
        while(it.hasNext())
        {
            Section tempSec = (Section)it.next();
            moveAnalysisObjects(secondarySec, tempSec, gridObj, !isInFirstAreaPair);
        }
        
        assert moveCommands.size() == movedObjects.size();
        // Each moved object's definition is refreshed once, only after all moves have been made.
        for(int i = 0; i < moveCommands.size(); i++)
        {
            movedObjects.get(i).refreshDefinition();
        }
        
    }    
    
    @Override
    protected void redo()
    {
        // After undo the list is empty, so this replays only moves still recorded from execute.
        for(int i = 0; i < moveCommands.size(); i++)
        {
            MoveObjectCommand cmd = moveCommands.get(i);
            cmd.redo();
        }
    }
    
    @Override
    protected void undo()
    {
        // Moves are undone last-first, and only afterwards are the added sections deleted, so no
        // object still sits in a section being removed.
        for(int i = moveCommands.size(); i > 0; i--)
        {
            MoveObjectCommand cmd = moveCommands.get(i - 1);
            cmd.undo();
        }
        int numOfSections = addedSections.size();
        if(numOfSections > 0)
        {   
            ReportDefinitionModel reportDef = this.getReportDocument().getReportDefinition();
            for(int i = numOfSections; i > 0; i--)
            {
                // Entries are taken from the end, removed from addedSections and deleted from the
                // report definition in reverse creation order.
                Section delSection = addedSections.get(i-1);
                addedSections.remove(delSection); 
                reportDef.deleteSection(delSection);
            }
        }
        // After undo the recorded moves are cleared, so a later execute (the owning move
        // command's redo) starts fresh.
        for(int i = moveCommands.size(); i > 0; i--)
        {
            moveCommands.remove(i-1);  
        }
        movedObjects.clear();
        touchedSections.clear();
    }

    /**
     * Moves each analysis object in toSec whose cross-tab definition refers to gridObj into a
     * section of fromSec's area, choosing or creating that section per object. toSecIndex is
     * toSection's position in its own area and, with prepend, actualToSecIndex is toSec's position
     * there, so comparing them tells whether toSec lies above, below or at toSection.
     */
    private void moveAnalysisObjects(Section fromSec, Section toSec, GridObject gridObj, boolean prepend)
    {
        List toList = toSection.getArea().getSections();
        int toSecIndex = toList.indexOf(toSection);
        int actualToSecIndex = 0;
        if(prepend)
        {
            actualToSecIndex = toList.indexOf(toSec); 
        }
        Section tempNewSec = null;
        List oldObjects = toSec.getReportObjects();
        
        // Walks from the last object to the first, so indices not yet visited stay valid if a move
        // takes an object out of this list.
        for(int i = oldObjects.size() - 1; i  >=0; i--)
        {
            ReportObject obj = (ReportObject)oldObjects.get(i);
            if(obj == null || !(obj instanceof AnalysisObject))
            {
                continue;
            }
            AnalysisObject analysisObject = (AnalysisObject)obj;
            boolean analysisObjectMatches = false;    
            ValueGridDefinition grid_def = analysisObject.getValueGridDefinition();
            if(grid_def instanceof CrossTabValueGridDefinition)
            {
                CrossTabValueGridDefinition crosstab_def = (CrossTabValueGridDefinition)grid_def;
                // Matching is by identity: only analysis objects whose cross-tab definition refers
                // to this exact grid object are moved.
                if(crosstab_def.getCrossTab() == gridObj)
                {
                    analysisObjectMatches = true;
                }
            }
            if(analysisObjectMatches)
            {
                boolean moveToNewSection = false;
                int idx = 0;
                Area area     = fromSec.getArea();
                List sections = area.getSections();
                if(prepend)
                {
                    int fromSecIdx = sections.indexOf(fromSec);
                    // toSec above toSection: if fromSec is first in its area or the section before
                    // it holds objects, a new section is made at index 0; otherwise one is made at
                    // fromSecIdx, just before fromSec.
                    if(actualToSecIndex < toSecIndex)
                    {
                        if(fromSecIdx == 0)
                        {
                            moveToNewSection = true;
                        }
                        else
                        {
                            Section preSec = (Section)sections.get(fromSecIdx-1);
                            if(preSec.getReportObjects().size() > 0)
                            {
                                moveToNewSection = true;
                            }
                            else
                            {
                                idx = fromSecIdx;
                                if(sections.contains(preSec))
                                {
                                    moveToNewSection = true;
                                }
                                else
                                {
                                    tempNewSec = fromSec;
                                }
                            }
                        }
                    }
                    else if(actualToSecIndex > toSecIndex)
                    {
                        // toSec below toSection: every nextSec comes from sections, so the scan
                        // runs until idx equals sections.size() and a new section is appended;
                        // with three sections and fromSecIdx 0, idx goes 1, 2, 3 and stops at 3.
                        idx = fromSecIdx + 1;
                        if(sections.size() == idx)
                        {
                            moveToNewSection = true;
                        }
                        else
                        {
                            Section nextSec = (Section)sections.get(idx);
                            while(sections.contains(nextSec) && !moveToNewSection)
                            {
                                idx++;
                                if(sections.size() == idx)
                                {
                                    moveToNewSection = true;
                                }
                                else
                                {
                                    nextSec = (Section)sections.get(idx);
                                }
                            }
                            if(!moveToNewSection)
                            {
                                if(touchedSections.contains(nextSec))
                                {
                                    moveToNewSection = true; 
                                    idx = idx + 1;
                                    
                                }
                                else if(nextSec.getReportObjects().size() > 0)
                                {
                                    moveToNewSection = true;
                                }
                            }
                        }
                    }
                    else
                    {
                        // toSec at toSection's own position: the object goes into fromSec itself,
                        // which is then marked as touched.
                        idx = fromSecIdx;
                    }
                }
                else
                {
                    // Without prepend the same scan from index 0 also ends at sections.size(), so
                    // the object goes into a new section appended to the end of fromSec's area.
                    idx = 0;
                    Section nextSec = (Section)sections.get(idx);
                    assert nextSec != null;
                    while(sections.contains(nextSec) && !moveToNewSection) 
                    {
                        idx++;
                        if(sections.size() == idx)
                        {
                            moveToNewSection = true;
                        }
                        else
                        {
                            nextSec = (Section)sections.get(idx);
                            assert nextSec != null;
                        }
                    }
                    if(!moveToNewSection)
                    {
                        if(touchedSections.contains(nextSec))
                        {
                            moveToNewSection = true; 
                            idx = idx + 1;
                        }
                        else if(nextSec.getReportObjects().size() > 0)
                        {
                            moveToNewSection = true;
                        }
                    }
                }
                if(moveToNewSection)
                {
                    // Once an earlier match in this call has set tempNewSec, a later match needing
                    // a new section reuses that section, so one call creates at most one section.
                    if(tempNewSec == null)
                    {
                        AreaPair areaPair = fromSection.getAreaPair();
                        assert areaPair != null;
                        // Created by fromSection's area pair on the side given by area.isHeader(),
                        // at the index chosen above, and recorded so undo can delete it.
                        tempNewSec = areaPair.createSection(area.isHeader(), idx);
                        this.getReportDocument().getReportDefinition().insertSection(tempNewSec);
                        addedSections.add(tempNewSec);
                        // The new section is added to the list locally if not already there, so
                        // later matches in this pass can find it.
                        if(!sections.contains(tempNewSec))
                        {
                            sections.add(tempNewSec);
                        }
                    }
                }
                else
                {
                    tempNewSec = (Section)sections.get(idx);
                    if(!touchedSections.contains(tempNewSec))
                    {
                        touchedSections.add(tempNewSec);
                    }
                }
                assert tempNewSec != null;
                // The object keeps its current position, with the target section passed as both
                // source and destination section; the command is executed and recorded for redo
                // and undo.
                TwipPoint ptToObject = obj.getPosition();
                MoveObjectCommand cmd = (MoveObjectCommand)MoveObjectCommand.create(
                                        this.getReportDocument(), 
                                        obj,
                                        tempNewSec,
                                        ptToObject,
                                        tempNewSec,
                                        ptToObject);
                cmd.execute();
                moveCommands.add(cmd);
                movedObjects.add(obj);;
            }
        }
    }
   

}
