package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.priterio.reportformulacomponent.FormulaType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds the sections, field manager and selection formulas of one report, and routes formatting
 * and layout edits through methods that set the owning document's modified flag.
 */
final class ReportDefinition
	extends CDObjectWithDependencies
	implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider

{
    private static final Logger logger = Logger.getLogger(
        "com.dranetor.reports.reportdefinition.ReportDefinition"
    );
    ReportDocument document = null;
    private FieldManager fieldManager = null;
    private FormulaFieldDefinition recordSelectionFormula = null;
    private FormulaFieldDefinition savedDataSelectionFormula = null;
    private FormulaFieldDefinition groupSelectionFormula = null;
    private FormulaFieldDefinition viewTimeRecordSelectionFormula = null;
    private List<Section> sections = new ArrayList<>();
    /**
     * Only mailing-label and multi-column kinds change how setObjectBounds clamps an object to its
     * section width.
     */
    private ReportKind reportKind = ReportKind.columnar;
    /**
     * Picks the whole-object setter from the runtime type of the properties. Field and subreport
     * properties on a mismatched object fail the assertion when assertions are on; otherwise they
     * are ignored. Any other properties type throws.
     */
    void setFormatProperties(ReportObject reportObject, FormatProperties formatProperties) {
        if ( formatProperties instanceof ReportObjectProperties ) {
            this.setObjectProperties( reportObject, (ReportObjectProperties) formatProperties );
        }
        else if ( formatProperties instanceof AdornmentProperties ) {
            this.setObjectAdornment( reportObject, (AdornmentProperties) formatProperties );
        }
        else if ( formatProperties instanceof FontColourProperties ) {
            this.setFontColourProperties( reportObject, (FontColourProperties) formatProperties );
        }
        else if ( formatProperties instanceof ReportPartBookmark ) {
            this.setReportPartBookmark( reportObject, (ReportPartBookmark) formatProperties );
        }
        else if ( formatProperties instanceof FieldProperties ) {
            assert reportObject instanceof FieldObject;
            if ( reportObject instanceof FieldObject ) {
                this.setFieldProperties( (FieldObject) reportObject, (FieldProperties) formatProperties );
            }
        }
        else if ( formatProperties instanceof SubreportProperties ) {
            assert reportObject instanceof SubreportObject;
            if ( reportObject instanceof SubreportObject ) {
                this.setSubreportObjectProperties( (SubreportObject) reportObject, (SubreportProperties) formatProperties );
            }
        }
        else {
            throw new CrystalIllegalArgumentException( "JRC00004467", "Unknown attributes: " + formatProperties );
        }
    }
    /**
     * The collection setters below share one rule. An empty collection returns without any effect,
     * and the document is marked modified only when applyChanges reports a change. The
     * whole-object setters always mark it modified.
     */
    void setObjectProperties(ReportObject reportObject, Collection<FormattingAttribute<ReportObjectPropertiesEnum>> collection) {
        assert reportObject != null && collection != null;
        if (collection.isEmpty()) {
            return;
        }
        boolean changed = reportObject.getObjectProperties().applyChanges(collection, this, reportObject);
        if (changed) {
            this.getDocument().setModifiedFlag(true);
        }
    }
    void setObjectProperties(ReportObject reportObject, ReportObjectProperties objectProperties) {
        assert reportObject != null && objectProperties != null;
        reportObject.setObjectProperties( objectProperties );
        this.getDocument().setModifiedFlag( true );
    }
    void setObjectAdornment(ReportObject reportObject, Collection<FormattingAttribute<AdornmentPropertiesEnum>> collection) {
        assert reportObject != null && collection != null;
        if (collection.isEmpty()) {
            return;
        }
        boolean changed = reportObject.getAdornment().applyChanges(collection, this, reportObject);
        if (changed) {
            this.getDocument().setModifiedFlag(true);
        }
    }
    void setObjectAdornment(ReportObject reportObject, AdornmentProperties adornmentProperties) {
        assert reportObject != null && adornmentProperties != null;
        reportObject.setAdornment( adornmentProperties );
        this.getDocument().setModifiedFlag( true );
    }
    /**
     * Only field, subreport and text objects carry font and colour, so other objects are left
     * alone without error.
     */
    void setFontColourProperties(ReportObject reportObject, Collection<FormattingAttribute<FontColourPropertiesEnum>> collection) {
        assert reportObject != null && collection != null;
        if ( collection.isEmpty() ) {
            return;
        }
        if ( !( reportObject instanceof FieldObject ) && !( reportObject instanceof SubreportObject ) && !( reportObject instanceof TextObject ) ) {
            return;
        }
        boolean changed = false;
        // Text objects apply the attributes themselves; field and subreport objects go through
        // their font-colour properties.
        if ( !( reportObject instanceof FieldObject ) && !( reportObject instanceof SubreportObject ) ) {
            changed = ( (TextObject) reportObject ).applyAttributeChanges( collection );
        }
        else {
            changed = reportObject.getFontColour().applyChanges( collection, this, reportObject );
        }
        if ( changed ) {
            this.getDocument().setModifiedFlag( true );
        }
    }
    void setFontColourProperties(ReportObject reportObject, FontColourProperties fontColourProperties) {
        assert reportObject != null && fontColourProperties != null;
        assert reportObject instanceof FieldObject || reportObject instanceof SubreportObject || reportObject instanceof TextObject;
        reportObject.setFontColour( fontColourProperties );
        this.getDocument().setModifiedFlag( true );
    }
    void setSubreportObjectProperties(SubreportObject subreportObject, Collection<FormattingAttribute<SubreportPropertiesEnum>> collection) {
        assert subreportObject != null && collection != null;
        if ( collection.isEmpty() ) {
            return;
        }
        boolean changed = subreportObject.getSubreportProperties().applyChanges( collection, this, subreportObject );
        if ( changed ) {
            this.getDocument().setModifiedFlag( true );
        }
    }
    void setSubreportObjectProperties(SubreportObject subreportObject, SubreportProperties subreportProperties) {
        assert subreportObject != null && subreportProperties != null;
        subreportObject.setSubreportProperties( subreportProperties );
        this.getDocument().setModifiedFlag( true );
    }
    /**
     * Uses the value type for format options, while the field-element overload uses the base value
     * type. After a change, an object that uses system default formatting gets its properties
     * replaced by the defaults-applied copy.
     */
    void setFieldProperties(FieldObject fieldObject, Collection collection) {
        assert fieldObject != null && collection != null;
        if (collection.isEmpty()) {
            return;
        }
        FieldProperties fieldProperties = fieldObject.getFieldProperties();
        FieldDefinition fieldDef = fieldObject.getFieldDefinition();
        boolean changed = setFieldProperties( fieldProperties, fieldDef.getValueTypeForFormatOption(), collection, fieldObject );
        if (changed && fieldProperties.isUseSystemDefaultFormatting()) {
            fieldObject.setFieldProperties(fieldProperties.applySystemDefaults(fieldObject.getReportDefinition(), fieldDef));
        }
    }
    void setFieldProperties(FieldElement fieldElement, Collection collection, TextObject textObject) {
        assert fieldElement != null && collection != null && textObject != null;
        if (collection.isEmpty()) {
            return;
        }
        FieldProperties fieldProperties = fieldElement.getFieldProperties();
        FieldDefinition fieldDef = fieldElement.getFieldDefinition();
        boolean changed = setFieldProperties( fieldProperties, fieldDef.getBaseValueType(), collection, textObject );
        if (changed && fieldProperties.isUseSystemDefaultFormatting()) {
            fieldElement.setFieldProperties(fieldProperties.applySystemDefaults(textObject.getReportDefinition(), fieldDef));
        }
    }
    /**
     * The change result is not used, so this overload leaves the document's modified flag as it
     * is.
     */
    void setFontColourProperties(FieldElement fieldElement, Collection<FormattingAttribute<FontColourPropertiesEnum>> collection, TextObject textObject) {
        assert fieldElement != null && collection != null && textObject != null;
        if (collection.isEmpty()) {
            return;
        }
        fieldElement.getFontColour().applyChanges( collection, this, textObject );
    }
    /**
     * Common properties are applied first. Then comes the group for the value type, then string
     * properties for every type. Using |= makes each group apply even after an earlier one
     * reported a change.
     */
    private boolean setFieldProperties(FieldProperties fieldProperties, ValueType type, Collection collection, ReportObject reportObject) {
        boolean changed = false;
        changed |= fieldProperties.applyChanges( collection, this, reportObject );
        if ( type.isNumber() ) {
            changed |= fieldProperties.getNumberFieldProperties().applyChanges( collection, this, reportObject );
        }
        else {
            // Each type value routes to its own property group. 11, 13 and 25 have no
            // type-specific group, and any unlisted value fails the assertion.
            switch ( type.value() ) {
                default:
                    CrystalAssert.ASSERT( false, "type not handled" );
                    break;
                case 7:
                    changed |= fieldProperties.getCurrencyFieldProperties().applyChanges( collection, this, reportObject );
                    break;
                case 9:
                    changed |= fieldProperties.getDateFieldProperties().applyChanges( collection, this, reportObject );
                    break;
                case 10:
                    changed |= fieldProperties.getTimeFieldProperties().applyChanges( collection, this, reportObject );
                    break;
                case 8:
                    changed |= fieldProperties.getBooleanFieldProperties().applyChanges( collection, this, reportObject );
                    break;
                case 15:
                    // The single | makes all three of date, time and date-time apply. A
                    // short-circuit || would skip the rest after the first change.
                    changed |= ( fieldProperties.getDateFieldProperties().applyChanges( collection, this, reportObject ) | fieldProperties.getTimeFieldProperties().applyChanges( collection, this, reportObject ) | fieldProperties.getDateTimeFieldProperties().applyChanges( collection, this, reportObject ) );
                    break;
                case 11:
                case 13:
                case 25:
                    break;
                case 26:
                    changed |= fieldProperties.getMemberFieldProperties().applyChanges( collection, this, reportObject );
                    break;
            }
        }
        changed |= fieldProperties.getStringFieldProperties().applyChanges( collection, this, reportObject );
        // A group name field definition keeps its own reference to the field properties, so it is
        // updated after every call, changed or not.
        if (reportObject instanceof FieldObject && ((FieldObject) reportObject).getFieldDefinition() instanceof GroupNameFieldDefinition) {
            ((GroupNameFieldDefinition)((FieldObject) reportObject).getFieldDefinition()).setFieldProperties(fieldProperties);
        }
        if (changed) {
            this.getDocument().setModifiedFlag(true);
        }
        return changed;
    }
    void setFieldProperties(FieldObject fieldObject, FieldProperties fieldProperties) {
        assert fieldObject != null && fieldProperties != null;
        fieldObject.setFieldProperties( fieldProperties );
        this.getDocument().setModifiedFlag( true );
    }
    void setSectionProperties(Section section, SectionProperties sectionProperties) {
        assert section != null && sectionProperties != null;
        section.setSectionProperties( sectionProperties );
        this.getDocument().setModifiedFlag( true );
    }
    /**
     * The collection must be non-empty. A null collection fails at size() before any change.
     */
    void setSectionProperties(Section section, Collection<FormattingAttribute<SectionPropertiesEnum>> collection) {
        assert section != null && collection.size() != 0;
        boolean changed = section.getSectionProperties().applyChanges(collection, this, null);
        if (changed) {
            // Page header sections are forced back to keep-together after any change, even if the
            // change just cleared it.
            if (section.isPageHeaderSection()) {
                if (!section.getSectionProperties().isKeepTogether()) {
                    section.getSectionProperties().setKeepTogether(true);
                }
            }
            this.getDocument().setModifiedFlag(true);
        }
    }
    void setAreaProperties(Area area, SectionProperties sectionProperties) {
        assert area != null && sectionProperties != null;
        area.setAreaProperties( sectionProperties );
        this.getDocument().setModifiedFlag( true );
    }
    void setAreaProperties(Area area, Collection<FormattingAttribute<SectionPropertiesEnum>> collection) {
        assert area != null && collection.size() != 0;
        boolean changed = area.getAreaProperties().applyChanges(collection, this, null);
        if (changed) {
            // Same keep-together rule as for page header sections.
            if (area.isPageHeaderArea()) {
                if (!area.getAreaProperties().isKeepTogether()) {
                    area.getAreaProperties().setKeepTogether(true);
                }
            }
            this.getDocument().setModifiedFlag(true);
        }
    }
    void setGroupAreaPairProperties(AreaPair.GroupAreaPair groupAreaPair, Collection<FormattingAttribute<GroupAreaPairPropertiesEnum>> collection) {
        assert groupAreaPair != null && collection.size() != 0;
        boolean changed = groupAreaPair.getGroupProperties().applyChanges(collection, this, null);
        if (changed) {
            this.getDocument().setModifiedFlag(true);
        }
    }
    void setGroupAreaPairProperties(AreaPair.GroupAreaPair groupAreaPair, GroupAreaPairProperties groupAreaPairProperties) {
        assert groupAreaPair != null && groupAreaPairProperties != null;
        groupAreaPair.setGroupProperties( groupAreaPairProperties );
        this.getDocument().setModifiedFlag( true );
    }
    /**
     * setObjectBounds moves the object into the target section first. A non-negative index then
     * reorders it within that section by removing and reinserting it; a negative index keeps the
     * position addReportObject gave it. The document is marked modified even when nothing moved.
     */
    void moveObject(ReportObject reportObject, Section targetSection, TwipPoint newPosition, int newIndexInSection) {
        TwipRect contentRect = new TwipRect( newPosition, reportObject.getSize() );
        this.setObjectBounds( reportObject, targetSection, contentRect );
        if ( newIndexInSection >= 0 ) {
            boolean succeededRemove = targetSection.removeReportObject( reportObject );
            if ( succeededRemove ) {
                targetSection.insertReportObject( reportObject, newIndexInSection );
            }
        }
        this.getDocument().setModifiedFlag( true );
    }
    void setObjectBounds(ReportObject reportObject, Section newSection, TwipRect newContentRect) {
        assert reportObject != null && newSection != null;
        Section oldSection = reportObject.getSection();
        TwipRect oldBounds = reportObject.getContentRect();
        // If neither the section nor the rect changes, nothing is done and the modified flag stays
        // as it was.
        if ( oldSection.equals( newSection ) && oldBounds.equals( newContentRect ) ) {
            return;
        }
        // The object must come out of the old section before it is added to the new one. If
        // removal fails, the object stays where it was.
        if ( !newSection.equals( oldSection ) ) {
            boolean removeSucceeded = oldSection.removeReportObject( reportObject );
            if ( !removeSucceeded ) {
                assert false : "fail to remove object";
                return;
            }
            newSection.addReportObject( reportObject );
        }
        if ( reportObject.isInGridObject() ) {
            reportObject.getFullRect();
        }
        else {
            reportObject.getFullRect();
            // keep objects that overflow the section width inside it for mailing-label and multi-column reports
            if ( ( this.reportKind == ReportKind.mailingLabel || this.reportKind == ReportKind.multiColumn ) && newContentRect.getRight() > newSection.getWidth() ) {
                int left = newContentRect.getLeft();
                int largestRight = 0;
                if ( !( reportObject instanceof GridObject ) ) {
                    // For a non-grid object, the left edge is kept at least 2 twips inside the
                    // section, and the right edge is cut to the section width. With width 5000 and
                    // a rect of 4999..6000, the result is 4998..5000.
                    int leftPortion = newSection.getWidth() - newContentRect.getLeft();
                    if ( leftPortion < 2 ) {
                        left = newSection.getWidth() - 2;
                    }
                    largestRight = newSection.getWidth();
                }
                else {
                    // A grid object is shifted left by its overflow, not cut. With width 5000 and
                    // a rect of 3000..6000, the overflow is 1000, giving 2000..5000.
                    int overFlow = newContentRect.getRight() - newSection.getWidth();
                    largestRight = newSection.getWidth();
                    left -= overFlow;
                }
                // If the shift would go past the left edge, the content rect is left unchanged,
                // but a section move done above still stands.
                if ( left < 0 ) {
                    return;
                }
                newContentRect = new TwipRect( left, newContentRect.getTop(), largestRight, newContentRect.getBottom() );
            }
            else {
                newContentRect = newContentRect.addOffset( 0, 0 );
            }
        }
        assert newContentRect != null;
        reportObject.setContentRect( newContentRect );
        // The section's horizontal ordering depends on object positions, so it is dropped after
        // any bounds change.
        newSection.clearHorizontalSortedList();
        if ( reportObject instanceof SubreportObject ) {
            assert reportObject instanceof SubreportObject;
            ( (SubreportObject) reportObject ).getSubreportDocument().setModifiedFlag( true );
        }
        this.getDocument().setModifiedFlag( true );
    }
    public void clearObject(ReportObject reportObject) {
        reportObject.getSection().clearReportObject( reportObject );
        this.invalidateFieldsInUse();
        this.getDocument().setModifiedFlag( true );
    }
    /**
     * Field headings are linked to their field object by name. After a successful rename, the
     * first heading that refers to the old name is pointed at the new one.
     */
    public boolean changeObjectName(ReportObject obj, String newName) {
        String oldName = obj.getName();
        boolean changed = obj.setName( newName );
        if ( changed ) {
            FieldHeadingObject fieldHeading = this.findFieldHeading( oldName );
            if ( fieldHeading != null ) {
                fieldHeading.setFieldObjectName( newName );
            }
        }
        return changed;
    }
    /**
     * Scans sections in order and returns the first match. A null name returns null.
     */
    public FieldHeadingObject findFieldHeading(String objName) {
        if ( objName == null ) {
            return null;
        }
        for (Iterator sectionsIter = this.sections.iterator(); sectionsIter.hasNext();) {
            Section section = (Section) sectionsIter.next();
            for ( ReportObject reportObject : section.getReportObjects() ) {
                if ( !( reportObject instanceof FieldHeadingObject ) ) {
                    continue;
                }
                FieldHeadingObject fieldheadingObject = (FieldHeadingObject)reportObject;
                if (objName.equals(fieldheadingObject.getFieldObjectName())) {
                    return fieldheadingObject;
                }
            }
        }
        return null;
    }
    CustomFunctionFieldDefinition addNewCustomFunction(String name, String text, FormulaInfo.Syntax syntax, String repositoryObjectUri, boolean reuseCustomFunctionObject) throws ReportModificationException {
        CustomFunctionFieldDefinition customFunction = this.fieldManager.makeCustomFunctionFieldDef(name,reuseCustomFunctionObject);
        customFunction.setText(text, syntax);
        customFunction.setRepositoryObjectURI(repositoryObjectUri);
        this.document.setModifiedFlag(true);
        return customFunction;
    }
    public void setCustomFunctionName(CustomFunctionFieldDefinition customFunction, String name) throws ReportModificationException {
        customFunction.rename( name );
        this.getDocument().setModifiedFlag( true );
    }
    public CustomFunctionFieldDefinition removeCustomFunction(String customFunctionName) {
        CustomFunctionFieldDefinition definition = this.fieldManager.findCustomFunctionFieldDef(customFunctionName);
        if ( definition == null ) {
            // An unknown name throws instead of returning null.
            throw new GeneralException( "JRC00001377", "", ReportDefinitionResources.getFactory(), "CustomFunctionDoesNotExist", customFunctionName );
        }
        this.removeCustomFunction( definition );
        return definition;
    }
    public void removeCustomFunction(CustomFunctionFieldDefinition customFunction) {
        if ( customFunction == null ) {
            return;
        }
        // Dependents are told about the deletion while the function is still registered, before it
        // is removed and unpublished.
        customFunction.changed( ChangeType.toBeDeleted );
        this.fieldManager.removeCustomFunctionFieldDef( customFunction );
        this.getDocument().getFormulaService().unpublish(customFunction);
        this.getDocument().setModifiedFlag(true);
    }
    FormulaFieldDefinitionBase checkFormula(FormulaFieldDefinitionBase formulaFieldDefBase, String text, FormulaInfo.Syntax syntax) throws FormulaException {
        if (formulaFieldDefBase == null) {
            return null;
        }
        String originalText = formulaFieldDefBase.getText();
        FormulaInfo.Syntax originalSyntax = formulaFieldDefBase.getSyntax();
        // A null original counts as unchanged only when the new text is also null.
        boolean isTextChanged = (originalText == null) ? (text != null) : ( !originalText.equals( text ) );
        boolean isSyntaxChanged = originalSyntax != syntax;
        // Compiling is skipped when the text and syntax match and the existing code is valid.
        if (isTextChanged || isSyntaxChanged || !formulaFieldDefBase.getFormulaInfo().hasValidCode()) {
            // compile the new text, then put the original text back
            try {
                formulaFieldDefBase.setText(text, syntax);
                formulaFieldDefBase.compile(this.getDocument().getNullReportFormulaContext());
            }
            finally {
                // This runs even when compile throws FormulaException, so the definition always
                // keeps its original text and syntax.
                formulaFieldDefBase.setText(originalText, originalSyntax);
            }
        }
        return formulaFieldDefBase;
    }
    public FormulaFieldDefinitionBase checkFormula(String formulaName, FormulaType type, FormatFormulaNameIndex indexOfNameInHostObject, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, ReportObject hostObject, String paramString) throws FormulaException {
        // For a named formula that cannot be found, the lookup gives null and the method returns
        // null.
        if (formulaName != null) {
            FormulaFieldDefinitionBase temp;
            if (type == FormulaType.customFunctionFormula) {
                temp = this.fieldManager.findCustomFunctionFieldDef(formulaName);
            }
            else {
                temp = this.fieldManager.findFormulaFieldDef(formulaName);
            }
            return this.checkFormula(temp, text, syntax);
        }
        if (type == FormulaType.recordSelectionFormula) {
            return this.checkFormula(this.recordSelectionFormula, text, syntax);
        }
        if (type == FormulaType.savedDataSelectionFormula) {
            return this.checkFormula(this.savedDataSelectionFormula, text, syntax);
        }
        if (type == FormulaType.groupSelectionFormula) {
            return this.checkFormula(this.groupSelectionFormula, text, syntax);
        }
        if (type == FormulaType.viewTimeRecordSelectionFormula) {
            return this.checkFormula(this.viewTimeRecordSelectionFormula, text, syntax);
        }
        // The evaluate condition formula is checked first. The reset condition formula is used
        // only when the evaluate condition has none.
        if (type == FormulaType.runningTotalConditionFormula) {
            RunningTotalFieldDefinition rt = this.fieldManager.findRunningTotalFieldDef(paramString);
            if (rt != null) {
                RunningTotalCondition evaluateCondition = rt.getEvaluateCondition();
                if (evaluateCondition != null) {
                    RunningTotalConditionFormula formula = evaluateCondition.getConditionFormula();
                    if (formula != null) {
                        return this.checkFormula(formula, text, syntax);
                    }
                }
                RunningTotalCondition resetCondition = rt.getResetCondition();
                if (resetCondition != null) {
                    RunningTotalConditionFormula formula2 = resetCondition.getConditionFormula();
                    if (formula2 != null) {
                        return this.checkFormula(formula2, text, syntax);
                    }
                }
            }
            // With assertions off, a missing running total or condition falls through to the
            // temporary-formula check below.
            assert false;
        }
        else if (type == FormulaType.alertConditionFormula) {
            ReportAlert reportAlert = this.getReportAlertByName( paramString );
            if ( reportAlert != null && reportAlert.getAlertConditionFormula() != null ) {
                return this.checkFormula( reportAlert.getAlertConditionFormula(), text, syntax );
            }
            assert false;
        }
        else if (type == FormulaType.alertMessageFormula) {
            ReportAlert reportAlert = this.getReportAlertByName( paramString );
            if ( reportAlert != null && reportAlert.getAlertMessageFormula() != null ) {
                return this.checkFormula( reportAlert.getAlertMessageFormula(), text, syntax );
            }
            assert false;
        }
        // With assertions off, a null type returns null.
        if (type == null) {
            assert false;
            return null;
        }
        FieldDefinition fieldDefinition = null;
        if ( hostObject instanceof FieldObject ) {
            fieldDefinition = ( (FieldObject) hostObject ).getFieldDefinition();
        }
        // compile the text in a temporary formula that is removed again afterwards
        String mySpecialName = "Temporary_Formula_If_you_see_this_formula_outside_of_Checking_Formulas_its_A_Bug";
        FormulaFieldDefinitionBase formulaFieldDef = null;
        try {
            if (type == FormulaType.customFunctionFormula) {
                formulaFieldDef = this.fieldManager.makeCustomFunctionFieldDef(mySpecialName,true);
            }
            else {
                // Value 6 builds a format formula tied to the host object and its field
                // definition; every other type builds a plain formula of that type.
                switch (type.value()) {
                    case 6: {
                        formulaFieldDef = this.fieldManager.makeFormatFormulaFieldDef(mySpecialName, indexOfNameInHostObject, fieldDefinition, hostObject);
                        break;
                    }
                    default: {
                        formulaFieldDef = this.fieldManager.makeFormulaFieldDef(mySpecialName, type);
                        break;
                    }
                }
                ((FormulaFieldDefinition)formulaFieldDef).setNullTreatment(nullTreatment);
            }
            formulaFieldDef.setText(text, syntax);
            formulaFieldDef.compile(this.getDocument().getNullReportFormulaContext());
        }
        catch (ReportModificationException re) {
            ReportDefinition.logger.error( "[JLin]", re );
        }
        finally {
            // The temporary definition is always removed, even when compiling throws, so its name
            // never stays in the field manager. The returned definition holds the compile result
            // but is no longer registered.
            if (type == FormulaType.customFunctionFormula) {
                this.fieldManager.removeCustomFunctionFieldDef((CustomFunctionFieldDefinition)formulaFieldDef);
                if (formulaFieldDef != null) {
                    this.getDocument().getFormulaService().unpublish((CustomFunctionFieldDefinition)formulaFieldDef);
                }
            }
            else {
                this.fieldManager.removeFormulaFieldDef((FormulaFieldDefinition)formulaFieldDef);
            }
        }
        return formulaFieldDef;
    }
    public CustomFunctionFieldDefinition checkParameterInitialValuesFunction(String paramName, String text) throws FormulaException {
        ParameterFieldDefinition paramDef = this.fieldManager.findParameterFieldDef( paramName );
        if ( paramDef == null ) {
            assert false : "Could not find parametet with the name: " + paramName;
            return null;
        }
        // The text is set on the parameter's own initial-values function and is not restored
        // afterwards.
        CustomFunctionFieldDefinition cfd = paramDef.getInitialValuesFunction();
        cfd.setText( text, FormulaInfo.Syntax.crystalSyntax );
        // Uses the document's print date-time, or the current time when none is set.
        paramDef.calculateInitialValueFunction( ( this.getDocument().getPrintDateTime() == null ) ? DateTimeValue.now() : this.getDocument().getPrintDateTime(), cfd );
        return cfd;
    }
    public FormulaFieldDefinitionBase checkLOVFilterFormula(String paramName, String text) throws FormulaException {
        ParameterFieldDefinition paramDef = this.fieldManager.findParameterFieldDef( paramName );
        if ( paramDef == null ) {
            assert false : "Could not find parameter with the name: " + paramName;
            return null;
        }
        return this.checkFormula( paramDef.getLOVFilterFormula(), text, FormulaInfo.Syntax.crystalSyntax );
    }
    public SQLExpressionFieldDefinition checkSQLExpression(String sqlString) throws ReportDefinitionException {
        SQLExpressionFieldDefinition sqlExpressionFieldDef = this.fieldManager.makeSQLExpressionFieldDef("Temporary SQL Expression {If you see this SQL Expression outside of Checking SQL Expressions, its A Bug!!!}");
        sqlExpressionFieldDef.setText(sqlString);
        try {
            sqlExpressionFieldDef.compile();
        }
        finally {
            // The temporary SQL expression is removed even when compile throws.
            this.fieldManager.removeSQLExpressionFieldDef(sqlExpressionFieldDef);
        }
        return sqlExpressionFieldDef;
    }
}
