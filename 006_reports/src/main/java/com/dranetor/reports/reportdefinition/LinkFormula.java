package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * Command that changes the text, syntax and scope of a formula and can
 * restore the previous ones.
 *
 * For some kinds of formula the object is not held; it is looked up again by
 * its name when the command runs.
 *
 */
public class LinkFormula extends ReportCommand3 {

    private String oldText;
    private String newText;
    /**
     * Going by the types, newInfo and oldInfo hold syntaxes, and oldSyntax and newSyntax hold
     * scopes.
     */
    private FormulaInfo.Syntax newInfo;
    private FormulaInfo.Syntax oldInfo;
    private FormulaInfo.Scope oldSyntax;
    private FormulaInfo.Scope newSyntax;
    private String originalFormulaName;
    private boolean needsRebuild;
    private boolean useSourceFormula;
    private boolean flagged;
    com.jalrolor.reports.reportdefinition.FormulaFieldDefinition formulaObject;
    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Static constructor for creating a command which changes the text of a formula.
     *
     * @param formatContext sphere to act on.
     * @param target the formula to change.
     * @param text the new formula text.
     * @param syntax the new syntax.
     * @param computationScope the new scope.
     */
    public static CommandResult create(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.FormulaFieldDefinition target,  String text,
        FormulaInfo.Syntax syntax, FormulaInfo.Scope computationScope)
    {
        CrystalAssert.check(
            (formatContext != null && target != null && text != null && syntax != null && computationScope != null) );

        if (formatContext != null && target != null && text != null && syntax != null && computationScope != null) {
            return new LinkFormula(formatContext, target, text, syntax, computationScope);
        } else {
            return null;
        }
    }
    private LinkFormula(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.FormulaFieldDefinition target, String text, FormulaInfo.Syntax syntax, FormulaInfo.Scope computationScope)
    {
        super(formatContext, "ChangeFormulaTextCommand");
        formulaObject = target;
        // The current name, text, syntax and scope are captured here, before any change, so undo
        // can restore them.
        originalFormulaName = formulaObject.getName();
        oldText = formulaObject.getFormulaText();
        this.newText = text;
        oldInfo = formulaObject.getSyntax();
        newInfo = syntax;
        oldSyntax = formulaObject.getScope();
        newSyntax = computationScope;
        useSourceFormula = false;
        needsRebuild = false;
        flagged = false;

        // Selection, condition and format formulas are marked for rebuild and keep the object
        // reference.
        if( formulaObject.isRecordSelection() ||
            formulaObject.isGroupSelection() ||
            formulaObject.isSavedDataSelection() ||
            formulaObject.isConditionFormula() ||
            formulaObject.isFormatFormula() ) {
            needsRebuild = true;
        } else if( formulaObject.isSqlExpression() ||
                formulaObject.isRunningTotalCondition() ||
                formulaObject.isCustomFunction() ||
                formulaObject.isParameterFormula() ) {
            useSourceFormula = true;
            // For these kinds the reference is dropped. getFormulaObject looks the formula up by
            // originalFormulaName on every execute and undo.
            formulaObject= null;
        } else if ( !formulaObject.isInUse()
        		&& formulaObject.isModified() ) {
        	// nothing to change for this case
        }

    }

    private com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getFormulaObject() {
        if( formulaObject != null ) {
            return formulaObject;
        }

        com.jalrolor.reports.reportdefinition.ReportDefinition er = getFormatContext();
        CrystalAssert.check(er != null);
        if( useSourceFormula ) {
            com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver fs = ( com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver ) er.getDefinitionRoot();
            CrystalAssert.check( fs != null );
            // The lookup uses the name captured at construction, not the formula's current name.
            return fs.findFormula( originalFormulaName );
        } else {
            // The constructor only clears formulaObject together with setting useSourceFormula, so
            // this branch needs the field to be cleared elsewhere.
            return null;
        }
    }


    public void execute() throws CrystalException
    {

        com.jalrolor.reports.reportdefinition.ReportDefinition er = getFormatContext();
        CrystalAssert.check(er != null);
        // Both execute and undo resolve the formula through getFormulaObject, so name-based kinds
        // are looked up again each time.
        er.setFormulaText( getFormulaObject(), newText, newInfo, newSyntax );
    }

    public void undo() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportDefinition er = getFormatContext();
        CrystalAssert.check(er != null);
        er.setFormulaText( getFormulaObject(), oldText, oldInfo, oldSyntax );
    }

    public boolean isUndoable()
    {
        // Formulas marked for rebuild, resolved by name and all other formulas report as undoable.
        return true;
    }
}
