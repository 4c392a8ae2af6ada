/*
 * Records a custom function field in the saved offset data and rebuilds it from an archive. save
 * opens a record, lets FieldOffsetItem write its part and closes the record. load reads the same
 * record, lets the base class restore the field definition, and then copies the formula name and
 * syntax from that definition, so getName and getSyntax reflect the archive only after load has
 * run.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;

class CustomFunctionOffsetItem extends FieldOffsetItem {
    private String name = "";
    private FormulaInfo.Syntax syntax = FormulaInfo.Syntax.crystalSyntax;

    /**
     * Used only by createFromArchive; name and syntax keep their defaults until load fills them.
     */
    private CustomFunctionOffsetItem() {
    }

    CustomFunctionOffsetItem(CustomFunctionFieldDefinition fd) {
        // Name and syntax are not taken from fd here, so an item built this way reports an empty
        // name and the default syntax.
        super(fd, 0, 0);
    }

    public String getName() {
        return this.name;
    }

    public FormulaInfo.Syntax getSyntax() {
        return this.syntax;
    }

    @Override
    protected void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException {
        archive.writeRecordInfo(116, 1793, 4);
        super.save(archive, fieldManager);
        archive.endRecord();
    }

    public static CustomFunctionOffsetItem createFromArchive(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException {
        CustomFunctionOffsetItem customFunctionOffsetItem = new CustomFunctionOffsetItem();
        customFunctionOffsetItem.load(archive, fieldManager);
        return customFunctionOffsetItem;
    }

    @Override
    protected void load(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException {
        archive.readRecordInfoAt(116, 1793, 2);
        super.load(archive, fieldManager);
        // If the base load restored no field definition, the name stays empty and the syntax stays
        // at the crystal default.
        if (this.fieldDefinition != null) {
            this.name = ((CustomFunctionFieldDefinition) this.getFieldDefinition()).getFormulaName();
            this.syntax = ((CustomFunctionFieldDefinition) this.getFieldDefinition()).getSyntax();
        }

        archive.endRecord();
    }
}
