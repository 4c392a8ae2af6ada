/*
 * Records where a format formula is attached in a report, so that it can be looked up again later
 * without holding the formula itself. getFieldID creates the ID and calls initialize, which walks
 * either the sections and then the areas, or the report objects. Each walk uses a static visitor
 * and passes the ID as the pass-in value, so the visitor writes the matching location straight
 * into it. After a search, initialize drops the formula, leaving only the property name and a
 * section name, an area name or an object reference. getFieldDefinition resolves that location
 * against the report definition and reads the formula back.
 */
package com.dranetor.reports.reportdefinition;

public class FormatFormulaFieldID extends FormulaFieldID {
    /**
     * The formula to locate, used as the identity key by the visitors; initialize sets it to null
     * after every search.
     */
    private FormatFormulaFieldDefinition formula;
    private ReportDefinition rptDef;
    /**
     * Cast to SectionPropertiesEnum for section and area lookups; used as-is for report objects.
     */
    private Enum formatPropertyName = null;
    /**
     * A successful initialize sets one of these three location fields; getFieldDefinition checks
     * them in the order section, area, object.
     */
    private String sectionName = null;
    private String areaName = null;
    private ReportObjectReference reportObjectReference = null;

    private FormatFormulaFieldID(FormatFormulaFieldDefinition formatFormula) {
        this.formula = formatFormula;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder("FormatFormulaFieldID:");
        ret.append("<formatPropertyName=" + this.formatPropertyName + ">");
        ret.append("<sectionName=" + this.sectionName + ">");
        ret.append("<areaName=" + this.areaName + ">");
        ret.append("<reportObjectReference=" + this.reportObjectReference + ">");
        return ret.toString();
    }

    /**
     * Returns null for a null formula, a formula with no format property, or a formula that no
     * section, area or object holds.
     */
    public static FormatFormulaFieldID getFieldID(FormatFormulaFieldDefinition formatFormula) {
        if (formatFormula == null) {
            return null;
        }
        FormatFormulaFieldID formatFormulaID = new FormatFormulaFieldID(formatFormula);
        return formatFormulaID.initialize() ? formatFormulaID : null;
    }

    @Override
    public FieldDefinition getFieldDefinition(IFieldManager fieldManager) {
        FieldDefinition fd;
        // A section name takes precedence over an area name, and an area name over an object
        // reference.
        if (this.sectionName != null) {
            Object section = this.rptDef.getDocument().lookupNamedObject(this.sectionName);
            // The name may now resolve to nothing or to a different kind of object; either way no
            // formula is returned.
            if (!(section instanceof Section)) {
                assert section == null;
                return null;
            }
            SectionProperties secProp = ((Section) section).getSectionProperties();
            fd = secProp.getFormattingFormula((SectionPropertiesEnum) this.formatPropertyName);
        } else if (this.areaName != null) {
            Object area = this.rptDef.getDocument().lookupNamedObject(this.areaName);
            if (!(area instanceof Area)) {
                assert area == null;
                return null;
            }
            AreaProperties areaProp = ((Area) area).getAreaProperties();
            fd = areaProp.getFormattingFormula((SectionPropertiesEnum) this.formatPropertyName);
        } else if (this.reportObjectReference == null) {
            assert false;
            return null;
        } else {
            // The stored reference is turned back into the current object; null if the object no
            // longer exists.
            ReportObject reportObj = this.rptDef.referenceToObject(this.reportObjectReference);
            if (reportObj == null) {
                return null;
            }
            fd = reportObj.getFormattingFormula(this.formatPropertyName);
        }
        return fd;
    }

    private boolean initialize() {
        // Kept because the visitors need it for objectToReference and getFieldDefinition needs it
        // for lookups.
        this.rptDef = (ReportDefinition) this.formula.getFieldManager().getReportDefinition();
        FormatProperty format_prop = this.formula.getFormatProperty();
        if (format_prop == null) {
            return false;
        }
        this.formatPropertyName = format_prop.getName();
        FormatFormulaNameIndex index = this.formula.getFormatFormulaNameIndex();
        // Section-class formulas are searched in sections first, then areas; all other formulas
        // are searched in report objects.
        if (index != null && FormatFormulaFieldDefinition.getFormatFormulaClass(index) == FormatFormulaClassification.sectionFormula) {
            this.rptDef.forEachSection(findSectionFormula, this);
            if (this.sectionName != null) {
                this.formula = null;
                return true;
            }
            this.rptDef.forEachArea(findAreaFormula, this);
            this.formula = null;
            return this.areaName != null;
        }
        this.rptDef.forEachObject(findObjectFormula, this);
        this.formula = null;
        return this.reportObjectReference != null;
    }

    private static final ForEachSectionMethodProvider findSectionFormula = new ForEachSectionMethodProvider() {
        @Override
        public boolean forEachSection(Section section, Object passInValue) {
            if (section == null || passInValue == null) {
                assert false;
                return false;
            }
            FormatFormulaFieldID formatFormulaID = (FormatFormulaFieldID) passInValue;
            SectionProperties secProps = section.getSectionProperties();
            // Compared with == so only the same definition instance matches, not an equal one.
            if (secProps.getFormattingFormula((SectionPropertiesEnum) formatFormulaID.formatPropertyName) == formatFormulaID.formula) {
                formatFormulaID.sectionName = section.getName();
                return false;
            }
            return true;
        }
    };
    private static final ForEachAreaMethodProvider findAreaFormula = new ForEachAreaMethodProvider() {
        @Override
        public boolean forEachArea(Area area, Object passInValue) {
            if (area == null || passInValue == null) {
                assert false;
                return false;
            }
            FormatFormulaFieldID formatFormulaID = (FormatFormulaFieldID) passInValue;
            AreaProperties areaProps = area.getAreaProperties();
            if (areaProps.getFormattingFormula((SectionPropertiesEnum) formatFormulaID.formatPropertyName) == formatFormulaID.formula) {
                formatFormulaID.areaName = area.getName();
                return false;
            }
            return true;
        }
    };
    private static final ForEachReportObjectMethodProvider findObjectFormula = new ForEachReportObjectMethodProvider() {
        @Override
        public boolean forEachObject(ReportObject obj, Object passInValue) {
            if (obj == null || passInValue == null) {
                assert false;
                return false;
            }
            FormatFormulaFieldID formatFormulaID = (FormatFormulaFieldID) passInValue;
            if (obj.getFormattingFormula(formatFormulaID.formatPropertyName) == formatFormulaID.formula) {
                // Stores a reference rather than the object, so getFieldDefinition can resolve it
                // again later.
                formatFormulaID.reportObjectReference = formatFormulaID.rptDef.objectToReference(obj);
                return false;
            }
            // grid objects may hold the formula in one of their contained objects
            if (obj instanceof GridObject) {
                Enum propertyName = formatFormulaID.formatPropertyName;
                // Only object-property names can be looked up inside a grid; other names fall
                // through and the walk continues.
                if (propertyName instanceof ReportObjectPropertiesEnum) {
                    GridObject grid = (GridObject) obj;
                    GridObjectDefinition gridDef = grid.getDefinition();
                    if (gridDef == null) {
                        assert false;
                        return false;
                    }
                    // Asks the grid definition which contained object holds this exact formula
                    // instance for the property.
                    ReportObject reportObject = gridDef.getFormatttingFormulaContainer(formatFormulaID.formula, (ReportObjectPropertiesEnum) propertyName);
                    if (reportObject != null) {
                        formatFormulaID.reportObjectReference = formatFormulaID.rptDef.objectToReference(reportObject);
                        return false;
                    }
                }
            }
            return true;
        }
    };
}
