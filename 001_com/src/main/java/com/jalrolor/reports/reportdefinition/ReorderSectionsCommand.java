/*
 * Replaces the order of the sections in one area as an undoable command. create rejects a null or
 * empty list and any list that isValidSectionOrder refuses. prepare saves a copy of the area's
 * current sections, redo installs the new list and undo puts the saved copy back. Both redo and
 * undo then ask the report definition to update its section list. Every method that needs the area
 * takes it from the first section of the list.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public class ReorderSectionsCommand 
extends ReportCommand
{
    private final List sections;

    /**
     * Accepts the list only when every element is a Section of one area (compared by identity) and
     * no drawing object's end section lies later in the list than the section holding it. The list
     * must also have as many entries as the area has sections. Example: for [s1, s0] with a
     * drawing object in s1 ending in s0, indexOf gives 1, which is greater than 0, so the list is
     * refused. An end section absent from the list gives -1 and passes.
     */
    private static boolean isValidSectionOrder(List list) 
    {
        int listSize;
        Area area;

        area = null;
        listSize = list.size();

        for (int sectionIndex = 0; sectionIndex < listSize; ++sectionIndex) {
            Object object;

            object = list.get(sectionIndex);

            if (!(object instanceof Section)) {
                return false;
            }

            Section section;

            section = (Section) object;

            if (area == null) {
                area = section.getArea();
            }

            if (area != section.getArea()) {
                return false;
            }

            // Check that this section's controls are not in any previous section.
            List<ReportObject> reportObjects;

            reportObjects = section.getObjects();

            for (ReportObject reportObject : reportObjects) {

                // Only drawing objects have an end section to check; other report objects are
                // skipped.
                if (!(reportObject instanceof DrawingObject)) {
                    continue;
                }

                DrawingObject drawingObject;
                Section containingSection;

                drawingObject = (DrawingObject) reportObject;
                containingSection = drawingObject.getEndSection();

                if (list.indexOf(containingSection) > sectionIndex) {
                    return false;
                }
            }
        }

        // area is non-null here only because create refuses an empty list before calling this.
        if (list.size() != area.getSectionCount()) {
            // Did not supply complete list.
            return false;
        }

        // Everything looks ok.
        return true;
    }

    public static Command create(ReportDocument document, List list) throws InvalidArgumentException 
    {
        if (document == null || list == null || list.size() < 1) {
            throw new InvalidArgumentException();
        }

        if (!isValidSectionOrder(list)) {
            throw new InvalidArgumentException();
        }

        ReorderSectionsCommand command;

        command = new ReorderSectionsCommand(document, list);

        return command;
    }

    /**
     * Set by prepare and read by undo, so undo needs prepare to have run first.
     */
    private List originalSections;

    private ReorderSectionsCommand(ReportDocument document, List list) 
    {
        super(document, "ReorderSectionsCommand");
        sections = list;
    }

    @Override
    protected void prepare() 
    {
        Area area;

        area = ((Section) sections.get(0)).getArea();
        originalSections = new ArrayList(area.getSections());
    }

    @Override
    protected void redo() throws CrystalException 
    {
        Area area;

        area = ((Section) sections.get(0)).getArea();
        area.setSections(sections);
        getCurrentReportDefinition().updateSectionList();
    }

    /**
     * Undoes an operation.
     * 
     * @exception CrystalException
     **/
    @Override
    protected void undo() throws CrystalException 
    {
        Area area;

        area = ((Section) sections.get(0)).getArea();
        area.setSections(originalSections);
        getCurrentReportDefinition().updateSectionList();
    }

    @Override
    public boolean isUndoable() 
    {
        return true;
    }
}
