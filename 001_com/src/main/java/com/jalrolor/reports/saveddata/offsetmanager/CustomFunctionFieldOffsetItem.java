/*
 * Wraps the base field offset item's saved data in one archive record for a custom function field.
 * On load it pulls the formula text and syntax from the definition that the base load resolves.
 * read builds an empty item through the private constructor and fills it with load, while the
 * other constructor only hands the definition to the base class. Neither save nor the constructors
 * set the formula text or syntax, so they keep their defaults unless load finds a definition.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;

class CustomFunctionFieldOffsetItem extends FieldOffsetItem {
    private String formulaText = "";
    private FormulaInfo.Syntax syntax = FormulaInfo.Syntax.crystalSyntax;

    private CustomFunctionFieldOffsetItem() {
    }

    CustomFunctionFieldOffsetItem(CustomFunctionFieldDefinition customFunctionFieldDefinition) {
        super(customFunctionFieldDefinition, 0, 0);
    }

    public String getFormulaText() {
        return this.formulaText;
    }

    public FormulaInfo.Syntax getSyntax() {
        return this.syntax;
    }

    @Override
    protected void save(ITslvOutputRecordArchive iTslvOutputRecordArchive, IFieldManager iFieldManager) throws SaveLoadException {
        // The record is opened before the base data and closed after it, matching load, which
        // opens record 116 before calling the base load.
        iTslvOutputRecordArchive.startRecord(116, 1793, 4);
        super.save(iTslvOutputRecordArchive, iFieldManager);
        iTslvOutputRecordArchive.endRecord();
    }

    public static CustomFunctionFieldOffsetItem read(ITslvInputRecordArchive iTslvInputRecordArchive, IFieldManager iFieldManager) throws SaveLoadException {
        CustomFunctionFieldOffsetItem customFunctionFieldOffsetItem = new CustomFunctionFieldOffsetItem();
        customFunctionFieldOffsetItem.load(iTslvInputRecordArchive, iFieldManager);
        return customFunctionFieldOffsetItem;
    }

    @Override
    protected void load(ITslvInputRecordArchive iTslvInputRecordArchive, IFieldManager iFieldManager) throws SaveLoadException {
        iTslvInputRecordArchive.startRecord(116, 1793, 2);
        super.load(iTslvInputRecordArchive, iFieldManager);
        // When the base load leaves no definition, the formula text stays empty and the syntax
        // stays crystalSyntax.
        if (this.definition != null) {
            this.formulaText = ((CustomFunctionFieldDefinition) getDefinition()).getFormulaText();
            this.syntax = ((CustomFunctionFieldDefinition) getDefinition()).getSyntax();
        }
        iTslvInputRecordArchive.endRecord();
    }
}
