/*
 * Clears a grid object, either cross-tab or OLAP, together with each analysis object whose value
 * grid refers to it, as one undoable command. prepare scans every section and builds one
 * ClearAnalysisObjectCommand per dependent, in section order and then object order. perform and
 * redo clear those dependents in reverse order before removing the grid. undo loads the grid back
 * from its snapshot and walks the sections in order, restoring the dependents and the grid so that
 * each returns at its saved object number. It also hands the grid to each dependent so that its
 * value grid points at it again.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class ClearGridObjectCommand extends ClearObjectCommand
{
    private static String gridCommandName;
    private static Logger logger4;
    /**
     * Dependent clear commands, held in section order and then object order; it stays null when
     * the grid has no dependents, and each loop treats null as empty.
     */
    protected ArrayList subCommands;
    
    protected ClearGridObjectCommand(final ReportDocument reportDocument, final GridObject gridObject, final boolean b) {
        super(reportDocument, gridObject, ClearGridObjectCommand.gridCommandName, b);
    }
    
    @Override
    protected void release() {
        // Sub-commands are released, and the list is dropped, before the base release.
        if (this.subCommands != null) {
            for (int size = this.subCommands.size(), i = 0; i < size; ++i) {
                ((ReportCommand)this.subCommands.get(i)).release();
            }
            this.subCommands.clear();
            this.subCommands = null;
        }
        super.release();
    }
    
    @Override
    protected void prepare() throws CrystalException {
        if (ClearGridObjectCommand.logger4.isEnabled(ClearGridObjectCommand.logLevel)) {
            CommandLogHelper.logSetup(ClearGridObjectCommand.logger4, ClearGridObjectCommand.logLevel, ClearGridObjectCommand.gridCommandName, this, true, this.getReportDocument());
        }
        // The base prepare is not called: the snapshot wrapper and the bounds are set up here, and
        // no field-heading command is built.
        final GridObject object = (GridObject)this.getReportObject();
        final ReportDefinition reportDefinition2 = this.getCurrentReportDefinition();
        this.initStreamWrapper();
        this.bounds = object.getBounds();
        final ReportDocument reportDocument = this.getReportDocument();
        int i = 0;
        final int sectionCount = reportDefinition2.getSectionCount();
        // Every section is scanned, because a dependent can sit in any section, not only in the
        // grid's own.
        while (i < sectionCount) {
            final Section sectionAt = reportDefinition2.getSection(i);
            CrystalAssert.assertTrue(sectionAt != null);
            int j = 0;
            final int objectCount = sectionAt.getObjectCount();
            while (j < objectCount) {
                final ReportObject objectAt = sectionAt.getObject(j);
                if (this.belongsToGrid(object, objectAt)) {
                    CrystalAssert.assertTrue(objectAt instanceof AnalysisObject);
                    // createCommand picks the subclass by object type, so an analysis object
                    // yields a ClearAnalysisObjectCommand; it is prepared now, while the grid is
                    // still in place.
                    final ReportCommand command = ClearObjectCommand.createCommand(reportDocument, objectAt);
                    CrystalAssert.assertTrue(command instanceof ClearAnalysisObjectCommand);
                    command.prepare();
                    if (this.subCommands == null) {
                        this.subCommands = new ArrayList(1);
                    }
                    this.subCommands.add(command);
                }
                ++j;
            }
            ++i;
        }
        if (ClearGridObjectCommand.logger4.isEnabled(ClearGridObjectCommand.logLevel)) {
            CommandLogHelper.logSetup(ClearGridObjectCommand.logger4, ClearGridObjectCommand.logLevel, ClearGridObjectCommand.gridCommandName, this, false, this.getReportDocument());
        }
    }
    
    /**
     * True only for an analysis object whose value grid refers to this exact grid instance,
     * compared by identity; value grid types other than cross-tab and OLAP never match.
     */
    private boolean belongsToGrid(final GridObject gridObject, final ReportObject reportObject) {
        if (reportObject instanceof AnalysisObject) {
            final AnalysisObjectDefinition definition = ((AnalysisObject)reportObject).getDefinition();
            CrystalAssert.assertTrue(definition != null);
            final ValueGridDefinition valueGridDefinition = definition.getValueGridDefinition();
            CrystalAssert.assertTrue(valueGridDefinition != null);
            final ValueGridType valueGridType = definition.getValueGridType();
            if (valueGridType == ValueGridType.CROSS_TAB) {
                if (((CrossTabValueGridDefinition)valueGridDefinition).getCrossTab() == gridObject) {
                    return true;
                }
            }
            else if (valueGridType == ValueGridType.OLAP && ((OlapValueGridDefinition)valueGridDefinition).getGridObject() == gridObject) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void perform() throws CrystalException {
        if (ClearGridObjectCommand.logger4.isEnabled(ClearGridObjectCommand.logLevel)) {
            CommandLogHelper.logPerform(ClearGridObjectCommand.logger4, ClearGridObjectCommand.logLevel, ClearGridObjectCommand.gridCommandName, this, true, this.getReportDocument());
        }
        final GridObject object = (GridObject)this.getReportObject();
        // Dependents are performed in reverse of their collection order before the grid itself is
        // removed.
        for (int n = ((this.subCommands == null) ? 0 : this.subCommands.size()) - 1; -1 < n; --n) {
            ((ReportCommand)this.subCommands.get(n)).perform();
        }
        // Snapshots the grid; unlike the base perform, there is no field-heading step and no
        // afterApply call.
        this.applyToObject(object);
        this.getCurrentReportDefinition().removeReportObject(object, false);
        if (ClearGridObjectCommand.logger4.isEnabled(ClearGridObjectCommand.logLevel)) {
            CommandLogHelper.logPerform(ClearGridObjectCommand.logger4, ClearGridObjectCommand.logLevel, ClearGridObjectCommand.gridCommandName, this, false, this.getReportDocument());
        }
    }
    
    @Override
    protected void undo() throws CrystalException {
        if (ClearGridObjectCommand.logger4.isEnabled(ClearGridObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(ClearGridObjectCommand.logger4, ClearGridObjectCommand.logLevel, ClearGridObjectCommand.gridCommandName, this, true, this.getReportDocument());
        }
        // The grid's own section, found by the section number saved in its reference; a missing
        // section makes the undo fail.
        final Section section = this.getSection(this.objectReference.getSectionNumber());
        if (section == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", new String[] { this.getName() });
        }
        final GridObject object = (GridObject)this.findObjectInSection(section);
        final int n = (this.subCommands == null) ? 0 : this.subCommands.size();
        final ReportDefinition reportDefinition2 = this.getCurrentReportDefinition();
        // With no dependents, the grid simply goes back at its saved position.
        if (n == 0) {
            reportDefinition2.addReportObject(object, section, this.bounds, this.objectReference.getObjectNumber());
        }
        else {
            // count the dependent objects that precede the grid in its own section
            int i = 0;
            int n2 = 0;
            while (i < n) {
                final ReportObjectReference reference = ((ChangeObjectCommand)this.subCommands.get(i)).objectReference;
                // Only dependents in the grid's own section with a lower object number count here;
                // they must be back in place before the grid is inserted at its number.
                if (reference.getSectionNumber() == this.objectReference.getSectionNumber() && this.objectReference.getObjectNumber() > reference.getObjectNumber()) {
                    ++n2;
                }
                ++i;
            }
            int j = 0;
            int k = 0;
            final int sectionCount = reportDefinition2.getSectionCount();
            while (j < sectionCount) {
                // Outside the grid's section, the dependents of section j are restored; because
                // they were collected in section order, entries before index k are already
                // restored.
                if (this.objectReference.getSectionNumber() != j && k < n) {
                    for (int l = k; l < n; ++l) {
                        final ClearAnalysisObjectCommand clearAnalysisObjectCommand = (ClearAnalysisObjectCommand)this.subCommands.get(l);
                        if (clearAnalysisObjectCommand.objectReference.getSectionNumber() == j) {
                            // The dependent gets the grid instance loaded from the snapshot, so
                            // that its value grid can be relinked.
                            clearAnalysisObjectCommand.setGridObject(object);
                            clearAnalysisObjectCommand.undo();
                            ++k;
                        }
                    }
                }
                // In the grid's own section, the grid is inserted either first, when no dependent
                // precedes it, or right after the n2-th dependent there is restored.
                if (this.objectReference.getSectionNumber() == j) {
                    if (k == n || n2 == 0) {
                        reportDefinition2.addReportObject(object, section, this.bounds, this.objectReference.getObjectNumber());
                    }
                    // Example: grid at object 3 of section 2, dependents at (1,0), (2,1) and
                    // (2,5). Then n=3 and n2=1; section 1 restores (1,0), making k=1; in section
                    // 2, (2,1) is restored, n3 reaches 1 and the grid is added at 3, and then
                    // (2,5) follows.
                    int n3 = 0;
                    for (int n4 = k; n4 < n; ++n4) {
                        final ClearAnalysisObjectCommand clearAnalysisObjectCommand2 = (ClearAnalysisObjectCommand)this.subCommands.get(n4);
                        if (clearAnalysisObjectCommand2.objectReference.getSectionNumber() == j) {
                            clearAnalysisObjectCommand2.setGridObject(object);
                            clearAnalysisObjectCommand2.undo();
                            ++k;
                            ++n3;
                            if (n3 == n2) {
                                reportDefinition2.addReportObject(object, section, this.bounds, this.objectReference.getObjectNumber());
                            }
                        }
                    }
                }
                ++j;
            }
        }
        if (ClearGridObjectCommand.logger4.isEnabled(ClearGridObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(ClearGridObjectCommand.logger4, ClearGridObjectCommand.logLevel, ClearGridObjectCommand.gridCommandName, this, false, this.getReportDocument());
        }
    }
    
    @Override
    protected void redo() throws CrystalException {
        if (ClearGridObjectCommand.logger4.isEnabled(ClearGridObjectCommand.logLevel)) {
            CommandLogHelper.logRedo(ClearGridObjectCommand.logger4, ClearGridObjectCommand.logLevel, ClearGridObjectCommand.gridCommandName, this, true, this.getReportDocument());
        }
        final GridObject object = (GridObject)this.getReportObject();
        // Redo needs the grid to still exist in the report.
        if (object == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", new String[] { this.getName() });
        }
        final int n = (this.subCommands == null) ? 0 : this.subCommands.size();
        if (n > 0) {
            // Sub-commands are redone in reverse order of collection; null entries are skipped.
            for (int i = n - 1; -1 < i; --i) {
                final ReportCommand command = (ReportCommand)this.subCommands.get(i);
                if (command != null) {
                    command.redo();
                }
            }
        }
        // No new snapshot is taken, so the snapshot from the first perform stays the one that undo
        // uses.
        this.getCurrentReportDefinition().removeReportObject(object, false);
        if (ClearGridObjectCommand.logger4.isEnabled(ClearGridObjectCommand.logLevel)) {
            CommandLogHelper.logRedo(ClearGridObjectCommand.logger4, ClearGridObjectCommand.logLevel, ClearGridObjectCommand.gridCommandName, this, false, this.getReportDocument());
        }
    }
    
    static {
        ClearGridObjectCommand.gridCommandName = "ClearGridObjectCommand";
        ClearGridObjectCommand.logger4 = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ClearGridObjectCommand.gridCommandName);
    }
}
