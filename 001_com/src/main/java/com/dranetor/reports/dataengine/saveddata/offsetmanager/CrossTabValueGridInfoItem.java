/*
 * Records the parts of a cross-tab value grid that matter to saved data, then tests a current
 * definition against them. loadDefinition must run first: it stores the orientation, whether both
 * dimensions are present, a group snapshot of the cross-tab and a snapshot of the selected
 * summary. matchesDefinitionFields returns true on any difference in these, including group
 * changes. matchesDefinition only checks for an orientation switch to the other axis and for group
 * changes. Both methods return true when the current definition has no cross-tab.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;

import java.util.Set;

class CrossTabValueGridInfoItem extends AnalysisValueGridInfoItem
{
    /**
     * The constructor leaves this null; while it stays null, both comparison methods skip the
     * group check and return false at that point.
     */
    private CrossTabGroupInfoItem groupInfo;
    private SummaryFieldOffsetItem summaryInfo;
    private ValueGridOrientation orientation;
    /**
     * Holds hasBothDimensions from the last loadDefinition.
     */
    private boolean active;
    
    public CrossTabValueGridInfoItem() {
        super();
        this.groupInfo = null;
        this.summaryInfo = null;
        this.active = false;
    }
    
    @Override
    boolean matchesDefinitionFields(final ValueGridDefinition valueGridDefinition, final Set<FieldKey> set) {
        final CrossTabValueGridDefinition crossTabValueGridDefinition = (CrossTabValueGridDefinition)valueGridDefinition;
        final CrossTabObject crossTab = crossTabValueGridDefinition.getCrossTab();
        if (crossTab == null) {
            return true;
        }
        if (this.active != crossTabValueGridDefinition.hasBothDimensions()) {
            return true;
        }
        if (this.orientation != crossTabValueGridDefinition.getOrientation()) {
            return true;
        }
        // An index at or past the current summary count means the selected summary no longer
        // exists, and this check keeps getSummaryField in range. Example: index 2 with two
        // summaries returns true.
        final int summaryIndex = crossTabValueGridDefinition.getSummaryFieldIndex();
        if (summaryIndex >= crossTab.getSummaryCount()) {
            return true;
        }
        final SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition)crossTab.getSummaryField(summaryIndex);
        // With no stored summary (initialize stopped early) while the cross-tab now has one, the
        // grid counts as changed.
        if (this.summaryInfo == null) {
            return true;
        }
        if (this.summaryInfo.isChanged(summaryFieldDefinition, set)) {
            return true;
        }
        if (this.groupInfo == null) {
            return false;
        }
        if (this.groupInfo.isChanged(crossTab, set)) {
            return true;
        }
        return false;
    }
    
    @Override
    boolean matchesDefinition(final ValueGridDefinition valueGridDefinition, final Set<FieldKey> set) {
        final CrossTabValueGridDefinition crossTabValueGridDefinition = (CrossTabValueGridDefinition)valueGridDefinition;
        final CrossTabObject crossTab = crossTabValueGridDefinition.getCrossTab();
        if (crossTab == null) {
            return true;
        }
        final ValueGridOrientation newOrientation = crossTabValueGridDefinition.getOrientation();
        // Orientations 0/2 and 1/3 lie on different axes; switching between them changes the structure.
        switch (this.orientation.getCode()) {
            case 0:
            case 2: {
                switch (newOrientation.getCode()) {
                    case 1:
                    case 3: {
                        return true;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 1:
            case 3: {
                switch (newOrientation.getCode()) {
                    case 0:
                    case 2: {
                        return true;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
        if (this.groupInfo == null) {
            return false;
        }
        if (this.groupInfo.isChanged(crossTab, set)) {
            return true;
        }
        return false;
    }
    
    @Override
    void loadDefinition(final ValueGridDefinition valueGridDefinition) {
        final CrossTabValueGridDefinition crossTabValueGridDefinition = (CrossTabValueGridDefinition)valueGridDefinition;
        this.orientation = crossTabValueGridDefinition.getOrientation();
        this.active = crossTabValueGridDefinition.hasBothDimensions();
        final CrossTabObject crossTab = crossTabValueGridDefinition.getCrossTab();
        if (crossTab == null) {
            // When there is no cross-tab, orientation and active are already updated but groupInfo
            // and summaryInfo keep whatever they held before.
            CrystalAssert.ASSERT(false);
            return;
        }
        this.groupInfo = CrossTabGroupInfoItem.create(crossTab);
        final SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition)crossTabValueGridDefinition.getSummaryField();
        final int summaryCount = crossTab.getSummaryCount();
        int index;
        // Searches the cross-tab's summaries by identity for the definition's selected summary; if
        // no entry is the same object, index ends equal to summaryCount.
        for (index = 0; index < summaryCount && summaryFieldDefinition != crossTab.getSummaryField(index); ++index) {}
        // Fall back to the first summary when the selected one is not part of the cross-tab.
        if (index == summaryCount) {
            if (summaryCount <= 0) {
                CrystalAssert.ASSERT(false, "The number of summaries = 0.");
                // With no summaries to fall back on, summaryInfo is not set.
                return;
            }
            index = 0;
        }
        this.summaryInfo = new SummaryFieldOffsetItem((SummaryFieldDefinition)crossTab.getSummaryField(index));
    }
}
