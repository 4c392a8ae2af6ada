/*
 * Undoable command that merges a section with the one that follows it in the same top or bottom
 * list of its area pair. prepare records both sections' properties and the next section's height,
 * and builds one MoveObjectCommand per object that starts or ends in the next section. redo grows
 * the section, moves guidelines and objects across and removes the next section; undo recreates
 * it, shrinks the section and moves guidelines and objects back. prepare must run before redo,
 * which asserts the values it sets.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MergeSectionCommand extends ChangeSectionCommand
{
    private static String commandName = "MergeSectionCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + MergeSectionCommand.commandName);
    /**
     * When true, redo gives the section the next section's properties and undo restores its own.
     */
    private boolean applyProperties;
    /**
     * Integer.MIN_VALUE marks the command as not prepared. prepare sets it to the next section's
     * height, the amount redo adds and undo subtracts.
     */
    private int heightOffset;
    private int height;
    /**
     * MoveObjectCommand instances built by prepare; redo runs them from last to first and undo
     * from first to last.
     */
    private List subCommands;
    private FormatPropertiesStore originalProperties;
    private FormatPropertiesStore mergedProperties;
    
    public static ReportCommand create(final ReportDocument reportDocument, final Section section, final boolean applyProperties) throws InvalidArgumentException {
        if (MergeSectionCommand.logger.isEnabled(MergeSectionCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(MergeSectionCommand.logger, MergeSectionCommand.logLevel, MergeSectionCommand.commandName, null, true, reportDocument, new Object[] { "section=" + section });
        }
        if (reportDocument == null) {
            throw new InvalidArgumentException();
        }
        // The section must have a following section in its area. Example: when getSectionCount()
        // gives 3, a section numbered 2 is rejected and one numbered 1 is accepted.
        if (section == null || section.getSectionNumber() >= section.getArea().getSectionCount() - 1) {
            throw new InvalidArgumentException();
        }
        final MergeSectionCommand mergeSectionCommand = new MergeSectionCommand(reportDocument, section, applyProperties);
        mergeSectionCommand.validate();
        if (MergeSectionCommand.logger.isEnabled(MergeSectionCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(MergeSectionCommand.logger, MergeSectionCommand.logLevel, MergeSectionCommand.commandName, mergeSectionCommand, false, reportDocument, null);
        }
        return mergeSectionCommand;
    }
    
    private MergeSectionCommand(final ReportDocument reportDocument, final Section section, final boolean applyProperties) {
        super(reportDocument, MergeSectionCommand.commandName, section);
        this.applyProperties = applyProperties;
        this.heightOffset = Integer.MIN_VALUE;
        this.height = Integer.MIN_VALUE;
        this.subCommands = new ArrayList();
    }
    
    @Override
    protected void prepare() throws CrystalException {
        if (MergeSectionCommand.logger.isEnabled(MergeSectionCommand.logLevel)) {
            CommandLogHelper.logSetup(MergeSectionCommand.logger, MergeSectionCommand.logLevel, MergeSectionCommand.commandName, this, true, this.getReportDocument());
        }
        final Section section = this.getSection();
        this.originalProperties = new FormatPropertiesStore();
        this.mergedProperties = new FormatPropertiesStore();
        final SectionProperties sectionProperties = section.getSectionProperties();
        this.originalProperties.storeProperties(sectionProperties, this.getName());
        final int sectionNumber = section.getSectionNumber();
        // The following section comes from the top list for header sections and from the bottom
        // list otherwise, at the next number.
        Section nextSection;
        if (section.isHeaderSection()) {
            nextSection = section.getAreaPair().getTopSection(sectionNumber + 1);
        }
        else {
            nextSection = section.getAreaPair().getBottomSection(sectionNumber + 1);
        }
        // Taken before any change, so it is the next section's own height.
        this.heightOffset = nextSection.getHeight();
        this.height = nextSection.getMaxBottom();
        this.mergedProperties.storeProperties(nextSection.getSectionProperties(), this.getName());
        final ReportDefinition reportDefinition2 = this.getCurrentReportDefinition();
        // This list is pruned below, so objects lying in the next section are not counted twice.
        final List sectionObjects = reportDefinition2.getDrawingObjectsEndingIn(nextSection);
        final List set = new ArrayList();
        // objects of the following section come first, then the remaining ones
        for (int count = nextSection.getObjectCount(), i = 0; i < count; ++i) {
            final ReportObject object = nextSection.getObject(i);
            if (sectionObjects.contains(object)) {
                sectionObjects.remove(object);
            }
            set.add(object);
        }
        set.addAll(sectionObjects);
        // Positions are computed against this section's pre-merge height, since prepare changes
        // nothing. Example: with this section 1440 twips high, an object at y=200 in the next
        // section is moved to y=1640 here.
        for (final ReportObject reportObject : (Iterable<ReportObject>) set) {
            Section startSection = reportObject.getSection();
            TwipPoint twipPoint = reportObject.getPosition();
            if (startSection == nextSection) {
                startSection = section;
                twipPoint = twipPoint.translateY(section.getHeight());
            }
            TwipPoint twipPoint2;
            Section endSection;
            // Only drawing objects have an end point. An end in the next section is shifted the
            // same way, while an end in any other section is kept.
            if (reportObject instanceof DrawingObject) {
                CrystalAssert.assertTrue(reportObject instanceof DrawingObject);
                twipPoint2 = ((DrawingObject)reportObject).getEndPoint();
                endSection = ((DrawingObject)reportObject).getEndSection();
                if (endSection == nextSection) {
                    twipPoint2 = twipPoint2.translateY(section.getHeight());
                    endSection = section;
                }
            }
            else {
                // Other objects get the origin as end point and this section as end section.
                twipPoint2 = TwipPoint.ORIGIN;
                endSection = section;
            }
            final ReportCommand moveCommand = MoveObjectCommand.create(this.getReportDocument(), reportObject, startSection, twipPoint, endSection, twipPoint2);
            this.subCommands.add(moveCommand);
        }
        if (MergeSectionCommand.logger.isEnabled(MergeSectionCommand.logLevel)) {
            CommandLogHelper.logSetup(MergeSectionCommand.logger, MergeSectionCommand.logLevel, MergeSectionCommand.commandName, this, false, this.getReportDocument());
        }
    }
    
    @Override
    protected void redo() throws CrystalException {
        if (MergeSectionCommand.logger.isEnabled(MergeSectionCommand.logLevel)) {
            CommandLogHelper.logRedo(MergeSectionCommand.logger, MergeSectionCommand.logLevel, MergeSectionCommand.commandName, this, true, this.getReportDocument());
        }
        final ReportDefinition reportDefinition2 = this.getCurrentReportDefinition();
        // Fails unless prepare has run.
        CrystalAssert.assertTrue(this.heightOffset != Integer.MIN_VALUE && this.originalProperties != null && this.mergedProperties != null);
        final Section section = this.getSection();
        if (this.applyProperties) {
            section.setSectionProperties((SectionProperties)this.mergedProperties.loadProperties(reportDefinition2, this.getName()));
        }
        final AreaPair areaPair = section.getAreaPair();
        Section nextSection;
        if (section.isHeaderSection()) {
            nextSection = areaPair.getTopSection(section.getSectionNumber() + 1);
        }
        else {
            nextSection = areaPair.getBottomSection(section.getSectionNumber() + 1);
        }
        final int oldHeight = section.getHeight();
        // Example: a 1440-high section merged with a 720-high one becomes 2160 high. The height
        // grows before the moves are prepared and run.
        section.setHeight(oldHeight + this.heightOffset);
        section.getHeight();
        final int size = this.subCommands.size();
        // Sub-commands are prepared here rather than in this command's prepare, so each redo
        // prepares them again before running them.
        for (int i = size - 1; i >= 0; --i) {
            ((ReportCommand)this.subCommands.get(i)).prepare();
        }
        RulerDefinition.Vertical vertical = section.getVerticalRuler();
        final RulerDefinition.Vertical vertical2 = nextSection.getVerticalRuler();
        // A ruler is created on this section only when the next section has one to take guidelines
        // from.
        if (vertical == null && vertical2 != null) {
            vertical = new RulerDefinition.Vertical(section);
            section.setVerticalRuler(vertical);
        }
        // guidelines of the following section move below the old bottom of this one
        if (vertical != null && vertical2 != null) {
            // Runs backwards because each guideline is removed from the next section's ruler
            // inside the loop. Example: with oldHeight 1440, a guideline at 300 lands at 1740.
            for (int count = vertical2.getGuidelineCount(), j = count - 1; j >= 0; --j) {
                final Guideline guideline = vertical2.getGuideline(j);
                guideline.setPosition(guideline.getPosition() + oldHeight);
                guideline.setRulerDefinition(vertical);
                vertical2.removeGuideline(guideline);
                vertical.addGuideline(guideline);
            }
        }
        // The moves run before removeSection, so the objects have left the next section by the
        // time it is removed.
        for (int k = size - 1; k >= 0; --k) {
            ((ReportCommand)this.subCommands.get(k)).redo();
        }
        reportDefinition2.removeSection(nextSection, true);
        reportDefinition2.updateSectionList();
        if (MergeSectionCommand.logger.isEnabled(MergeSectionCommand.logLevel)) {
            CommandLogHelper.logRedo(MergeSectionCommand.logger, MergeSectionCommand.logLevel, MergeSectionCommand.commandName, this, false, this.getReportDocument());
        }
    }
    
    @Override
    public boolean isUndoable() {
        return true;
    }
    
    @Override
    protected void undo() throws CrystalException {
        if (MergeSectionCommand.logger.isEnabled(MergeSectionCommand.logLevel)) {
            CommandLogHelper.logUndo(MergeSectionCommand.logger, MergeSectionCommand.logLevel, MergeSectionCommand.commandName, this, true, this.getReportDocument());
        }
        final Section section = this.getSection();
        final ReportDefinition reportDefinition2 = this.getCurrentReportDefinition();
        // Properties are restored only if redo replaced them.
        if (this.applyProperties) {
            section.setSectionProperties((SectionProperties)this.originalProperties.loadProperties(reportDefinition2, this.getName()));
        }
        // The restored section is a new object at the next number. It always gets the stored
        // properties of the merged section, whatever applyProperties says.
        final Section restoredSection = section.getAreaPair().createSection(section.isHeaderSection(), section.getSectionNumber() + 1);
        restoredSection.setSectionProperties((SectionProperties)this.mergedProperties.loadProperties(reportDefinition2, this.getName()));
        // Example: 2160 minus a heightOffset of 720 gives back 1440.
        final int originalHeight = section.getHeight() - this.heightOffset;
        section.setHeight(originalHeight);
        reportDefinition2.addSection(restoredSection);
        final RulerDefinition.Vertical vertical = section.getVerticalRuler();
        if (vertical != null) {
            RulerDefinition.Vertical vertical2 = restoredSection.getVerticalRuler();
            if (vertical2 == null) {
                vertical2 = new RulerDefinition.Vertical(restoredSection);
                restoredSection.setVerticalRuler(vertical2);
            }
            for (int j = vertical.getGuidelineCount() - 1; j >= 0; --j) {
                final Guideline guideline = vertical.getGuideline(j);
                // A guideline at or below the original bottom goes to the restored section,
                // shifted up by the original height. With an original height of 1440, one at 1600
                // lands at 160 and one at exactly 1440 lands at 0.
                if (guideline.getPosition() >= originalHeight) {
                    guideline.setPosition(guideline.getPosition() - originalHeight);
                    guideline.setRulerDefinition(vertical2);
                    vertical.removeGuideline(guideline);
                    vertical2.addGuideline(guideline);
                }
            }
        }
        // Undone first to last, the reverse of redo's last-to-first order.
        for (ReportCommand command : (List<ReportCommand>) this.subCommands) {
            command.undo();
        }
        reportDefinition2.updateSectionList();
        if (MergeSectionCommand.logger.isEnabled(MergeSectionCommand.logLevel)) {
            CommandLogHelper.logUndo(MergeSectionCommand.logger, MergeSectionCommand.logLevel, MergeSectionCommand.commandName, this, false, this.getReportDocument());
        }
    }
}
