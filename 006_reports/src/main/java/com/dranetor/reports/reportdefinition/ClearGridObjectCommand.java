/*
 * Removes a grid from the report together with every field whose formula source is tied to that
 * grid, and puts them all back on undo. prepare walks every section, then builds and prepares one
 * clear command per tied field, keeping them in gridObjects in section-then-slot order. execute
 * and commit run those children before removing the grid itself. undo restores the children around
 * a reinsertion of the grid at its saved slot. An optional nextCommand is chained after the grid
 * in each phase.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class ClearGridObjectCommand
extends ClearObjectCommand {
    /**
     * Prepared child commands, one per tied field. The list stays null when no field is tied, and
     * every method treats that as zero children.
     */
    protected ArrayList gridObjects;

    protected ClearGridObjectCommand(ReportDocument document, ReportGridBase grid, boolean clearAll) {
        super(document, grid, "ClearGridObjectCommand", clearAll);
    }

    /**
     * Children are disposed and dropped before the superclass releases its own state.
     */
    public void dispose() {
        int count;
        if (this.gridObjects != null) {
            count = this.gridObjects.size();
            for (int i = 0; i < count; ++i) {
                CommandResult cr = (CommandResult)this.gridObjects.get(i);
                cr.dispose();
            }
            this.gridObjects.clear();
            this.gridObjects = null;
        }
        super.dispose();
    }

    public void prepare() throws ReportCommandException {
        ConnectionTarget object;
        ReportGridBase sibling = (ReportGridBase)this.getTargetObject();
        ReportDocument2 rd = this.getDefinition();
        // Both the grid and its report definition are required; if either is missing, preparation
        // stops with a modification error.
        if (sibling == null || rd == null) {
            String[] args = new String[]{this.getName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
        }
        // undo uses the saved position as the grid's section index (first) and its slot within
        // that section (second).
        this.savePosition();
        // The chained command is prepared only when contents are also being cleared.
        if (this.clearContents && this.nextCommand != null) {
            this.nextCommand.prepare();
        }
        this.objectRef = sibling.getReference();
        ReportDocument rootDoc = this.getDocument();
        int sectionCount = rd.getSectionCount();
        int j = 0;
        while (j < sectionCount) {
            CommandResult cr;
            Formatting section = rd.getSection(j);
            Assertions.check(section != null);
            int count = section.getObjectCount();
            for (int i = 0; i < count; ++i) {
                object = section.getObjectAt(i);
                if (!this.belongsTo(sibling, object)) continue;
                // Only tied fields reach here. Each clear command is prepared at once, while the
                // report is still unchanged.
                cr = ClearObjectCommand.create(rootDoc, object);
                Assertions.check(cr instanceof GridMoveCommand);
                if (cr == null) continue;
                cr.prepare();
                if (this.gridObjects == null) {
                    this.gridObjects = new ArrayList(1);
                }
                this.gridObjects.add(cr);
            }
            ++j;
        }
    }

    /**
     * True only for a FieldDefinition whose formula source is a group (GROUP kind) or an element
     * (ELEMENT kind) on this very grid, compared by identity. Every other object, including fields
     * with other source kinds, gives false.
     */
    private boolean belongsTo(ReportGridBase grid, ConnectionTarget object) {
        if (object instanceof FieldDefinition) {
            FieldFormula formula = ((FieldDefinition)object).getFormula();
            Assertions.check(formula != null);
            ManagedObject obj = formula.getSource();
            Assertions.check(obj != null);
            FieldSourceKind fieldKind = formula.getSourceKind();
            int n = 0;
            if (fieldKind == FieldSourceKind.GROUP) {
                if (((GroupObject)obj).getGrid() == grid) {
                    n = 1;
                }
            } else if (fieldKind == FieldSourceKind.ELEMENT && ((ReportElementBase2)obj).getGrid() == grid) {
                n = 1;
            }
            if (n != 0) {
                return true;
            }
        }
        return false;
    }

    public void execute() throws ReportCommandException {
        ReportGridBase sibling = (ReportGridBase)this.getTargetObject();
        if (sibling == null) {
            String[] args = new String[]{this.getName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
        }
        int count = this.gridObjects == null ? 0 : this.gridObjects.size();
        if (count > 0) {
            // Children run last-to-first, the reverse of the order prepare collected them, before
            // the grid is detached and removed.
            for (int i = count - 1; i > -1; --i) {
                CommandResult cr = (CommandResult)this.gridObjects.get(i);
                if (cr == null) continue;
                cr.execute();
            }
        }
        this.detachObject(sibling);
        this.getDefinition().removeGrid(sibling, false);
        if (this.nextCommand != null) {
            this.nextCommand.execute();
        }
    }

    public void undo() throws ReportCommandException {
        Formatting section = this.getSectionAt(this.position.first);
        if (section == null) {
            String[] args = new String[]{this.getName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
        }
        ReportGridBase grid = (ReportGridBase)this.findObject(section);
        int crLocationIndex = this.gridObjects == null ? 0 : this.gridObjects.size();
        ReportDocument2 rd = this.getDefinition();
        // Children lie in section order, so each section's children are consumed from i2 onward.
        // Example: grid at (2,3) with children at (0,1), (2,0), (2,5) and (3,2) gives
        // numForThisSection 1. Section 0 restores (0,1). Section 2 restores (2,0), then inserts
        // the grid at slot 3, then restores (2,5). Section 3 restores (3,2).
        if (crLocationIndex != 0) {
            // Count the grid objects of the grid's own section that lie before the grid
            int i = 0;
            int numForThisSection = 0;
            while (i < crLocationIndex) {
                SpacingSpec ptr = ((BaseCommand)this.gridObjects.get(i)).position;
                if (ptr.getFirst() == this.position.getFirst() && this.position.getSecond() > ptr.getSecond()) {
                    ++numForThisSection;
                }
                ++i;
            }
            int i2 = 0;
            int sectionCount = rd.getSectionCount();
            int j = 0;
            while (j < sectionCount) {
                int n;
                // For sections other than the grid's own, every remaining child of section j is
                // undone against the grid found now.
                if (this.position.getFirst() != j && i2 < crLocationIndex) {
                    n = i2;
                    while (n < crLocationIndex) {
                        GridMoveCommand gmc = (GridMoveCommand)this.gridObjects.get(n);
                        if (gmc.position.getFirst() == j) {
                            gmc.setGrid(grid);
                            gmc.undo();
                            ++i2;
                        }
                        ++n;
                    }
                }
                if (this.position.getFirst() == j) {
                    // Reinsert the grid once the objects preceding it in this section are restored
                    if (i2 == crLocationIndex || numForThisSection == 0) {
                        rd.insertGrid(grid, section, this.objectRef, this.position.second);
                        if (this.nextCommand != null) {
                            this.nextCommand.undo();
                        }
                    }
                    n = 0;
                    i = i2;
                    while (i < crLocationIndex) {
                        GridMoveCommand gmc = (GridMoveCommand)this.gridObjects.get(i);
                        if (gmc.position.getFirst() == j) {
                            gmc.setGrid(grid);
                            gmc.undo();
                            ++n;
                            ++i2;
                            // Reaching the count of preceding children triggers the insertion, so
                            // the section's later children come back after the grid.
                            if (n == numForThisSection) {
                                rd.insertGrid(grid, section, this.objectRef, this.position.second);
                                if (this.nextCommand != null) {
                                    this.nextCommand.undo();
                                }
                            }
                        }
                        ++i;
                    }
                }
                ++j;
            }
        } else {
            rd.insertGrid(grid, section, this.objectRef, this.position.second);
            if (this.nextCommand != null) {
                this.nextCommand.undo();
            }
        }
    }

    /**
     * Mirrors execute but without detachObject: children commit last-to-first, then the grid is
     * removed and the chained command is committed.
     */
    public void commit() throws ReportCommandException {
        ReportGridBase sibling = (ReportGridBase)this.getTargetObject();
        if (sibling == null) {
            String[] args = new String[]{this.getName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
        }
        int count = this.gridObjects == null ? 0 : this.gridObjects.size();
        if (count > 0) {
            for (int i = count - 1; i > -1; --i) {
                CommandResult cr = (CommandResult)this.gridObjects.get(i);
                if (cr == null) continue;
                cr.commit();
            }
        }
        this.getDefinition().removeGrid(sibling, false);
        if (this.nextCommand != null) {
            this.nextCommand.commit();
        }
    }
}
