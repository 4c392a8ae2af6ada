/*
 * Builds, at construction, one ClearObjectCommand for each OleObject in every section of the
 * definition model, and adds them to the MultipleCommandsReverseUndo base. Sections and their
 * objects are walked from last to first. The set of objects is fixed when the command is created.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;

/**
 * Delete all the OleObjects.
 * 
 */
public class DeleteOleObjectsCommand extends MultipleCommandsReverseUndo {
    final static boolean $assertionsDisabled$$ = !DeleteOleObjectsCommand.class
            .desiredAssertionStatus();

    private DeleteOleObjectsCommand(ReportDocument reportDocument) {
        super(reportDocument, "DeleteOleObjectsCommand");

        ReportDefinitionModel repDefModel = getDocument().getDefinitionModel();

        // The null check on the model runs only with assertions enabled.
        if (!$assertionsDisabled$$ && repDefModel == null)
            throw new AssertionError();
        List areas = repDefModel.getSections();
        for (int i = areas.size() - 1; i >= 0; i--) {
            Section section = (Section) areas.get(i);
            List ros = section.getReportObjects();
            for (int j = ros.size() - 1; j >= 0; j--) {
                ReportObject ro = (ReportObject) ros.get(j);
                if (ro instanceof OleObject) {
                    addCommand(ClearObjectCommand.create(getDocument(), ro, false));
                }
            }
        }
    }

    public static DeleteOleObjectsCommand create(ReportDocument report) {
        // Checks that a report was supplied before the constructor reads its definition model.
        CrystalAssert.ASSERT(report != null);
        return new DeleteOleObjectsCommand(report);
    }
}
