/*
 * Holds formatting values for one enum-keyed family of properties, where each entry is a
 * FormatProperty that can carry a fixed value, a format formula, or both. Reads fall back along a
 * chain of parent properties, while setters change only this level and create a property of the
 * declared type the first time one is set. applyChanges and setPropertyFormatFormula turn
 * FormattingAttribute records into values and formula definitions, and getFormattingAttribute(s)
 * turns them back into records. For each row, getCurrentFormatProperties evaluates the
 * formula-driven properties and returns an overlay whose parent is this object, so unchanged
 * values are still inherited. Subclasses supply persistence, overlay construction and the
 * defaults-vector update.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class FormatProperties<T extends Enum<T> & FormatPropertiesEnum> {
    /**
     * Fallback level consulted by getFormatProperty when parents are searched; an evaluated
     * overlay points here at its source.
     */
    private FormatProperties<T> parentProperties;
    private final Class<T> keyType;
    /**
     * Holds at most one property per enum constant, keyed through put by the property's own name.
     */
    private final EnumMap<T, FormatProperty<T>> properties;
    /**
     * Copied as-is by copyFormatProperties; for an evaluated overlay, the subclass's
     * updateDefaultsVector recomputes it.
     */
    private int defaultsVector;
    private static final Logger logger = Logger.getLogger(FormatProperties.class);
    /**
     * Holds the properties whose formulas must be evaluated, built lazily by needsEvaluating; null
     * means not yet computed. setFormattingFormula and copyFormatProperties reset it, but put
     * alone does not.
     */
    private List<FormatProperty> requiresEvaluationList = null;
    /**
     * Read by isStyledProperties, which treats a non-null value as meaning these properties are
     * styled.
     */
    private FormatProperties<T> unstyledProperties = null;

    abstract void saveContentsIn(IOutputArchive iOutputArchive) throws SaveLoadException, ArchiveException;

    abstract void loadFrom(IInputArchive iInputArchive, IFieldManager iFieldManager) throws SaveLoadException, ArchiveException;

    /**
     * getCurrentFormatProperties calls this with false to get an empty overlay to fill with
     * evaluated properties.
     */
    abstract FormatProperties<T> newFormatProperties(boolean z);

    abstract void updateDefaultsVector(FormatProperties formatProperties);

    FormatProperties(Class<T> keyType) {
        this.keyType = keyType;
        // An EnumMap needs the key class at construction; it iterates in enum declaration order.
        this.properties = new EnumMap<>(keyType);
    }

    /**
     * Scans the enum constants by identity, so a null name, or a constant of another enum that
     * arrives through the unchecked casts in applyChanges, is rejected.
     */
    private boolean isValidPropertyName(T name) {
        for (Enum e : this.keyType.getEnumConstants()) {
            if (name == e) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only properties whose names are in the styled set and that are held at this level get the
     * provider; inherited properties are left alone.
     */
    void setStyleProvider(StyleProvider styleProvider) {
        for (Enum e : this.keyType.getEnumConstants()) {
            if (StylePropertyBridge.getStyledProperties().contains(e)) {
                FormatProperty<T> prop = getFormatProperty((T) e, false);
                if (prop != null) {
                    prop.setStyleProvider(styleProvider);
                }
            }
        }
    }

    /**
     * Returns true if any attribute changed a value or a formula; a null or empty collection, or
     * attributes with names outside this enum, change nothing.
     */
    boolean applyChanges(Collection<FormattingAttribute<T>> formattingAttributes, ReportDefinition reportDefinition, ReportObject reportObject) {
        if (formattingAttributes == null) {
            return false;
        }
        if (formattingAttributes.isEmpty()) {
            return false;
        }
        boolean anyChange = false;
        boolean anyFormulaChange = false;
        for (FormattingAttribute<T> attribute : formattingAttributes) {
            Enum name = attribute.getName();
            if (isValidPropertyName((T) name)) {
                // One attribute can set both a fixed value and a formula, and each is applied
                // independently.
                if (attribute.isAbsoluteFormattingSet() && setPropertyValue((T) name, attribute.getValue())) {
                    anyChange = true;
                }
                if (attribute.isFormatFormulaSet() && setPropertyFormatFormula((T) name, attribute.getFormatFormulaInfo(), reportDefinition, reportObject)) {
                    anyChange = true;
                    anyFormulaChange = true;
                }
            }
        }
        // Called once after the loop, and only when a formula changed, so the report's set of
        // fields in use is invalidated a single time.
        if (anyFormulaChange) {
            reportDefinition.invalidateFieldsInUse();
        }
        return anyChange;
    }

    /**
     * Compares against the effective property, parents included, and returns false when none
     * exists. A value mismatch counts only when both values are non-null. A formula matches only
     * if its text, syntax and null treatment are all equal.
     */
    public boolean hasSameValue(FormattingAttribute<T> attribute) throws IllegalArgumentException {
        if (attribute == null) {
            throw new CrystalIllegalArgumentException("JRC00004382");
        }
        FormatProperty<T> formatProperty = getFormatProperty(attribute.getName(), true);
        if (formatProperty == null) {
            return false;
        }
        if (attribute.isAbsoluteFormattingSet() && attribute.getValue() != null && formatProperty.getValue() != null && !attribute.getValue().equals(formatProperty.getValue())) {
            return false;
        }
        if (attribute.isFormatFormulaSet()) {
            FormulaDescription formulaInfo = attribute.getFormatFormulaInfo();
            FormatFormulaFieldDefinition formulaDef = formatProperty.getFormattingFormula();
            // Null or empty formula text means no formula, so an attribute that clears a formula
            // matches a property without one.
            if (formulaDef == null && formulaInfo != null && formulaInfo.formulaText != null && formulaInfo.formulaText.length() != 0) {
                return false;
            }
            if (formulaDef != null) {
                if (!formulaDef.getText().equals(formulaInfo.formulaText)) {
                    return false;
                }
                if (!formulaDef.getSyntax().equals(formulaInfo.formulaSyntax)) {
                    return false;
                }
                if (!formulaDef.getNullTreatment().equals(formulaInfo.nullTreatmentType)) {
                    return false;
                }
            }
        }
        return true;
    }

    public Collection<FormattingAttribute<T>> getFormattingAttributes() {
        // Only keys held at this level are reported, and the set has no defined order.
        Set<FormattingAttribute<T>> attributes = new HashSet<>(this.properties.keySet().size());
        for (T e : this.properties.keySet()) {
            FormattingAttribute<T> attribute = getFormattingAttribute(e);
            if (attribute != null) {
                attributes.add(attribute);
            }
        }
        return attributes;
    }

    /**
     * The result holds the effective value and, if a formula exists, a description built from its
     * name, text, syntax and null treatment.
     */
    public FormattingAttribute<T> getFormattingAttribute(T key) {
        if (key == null) {
            return null;
        }
        FormatProperty<T> formatProperty = getFormatProperty(key, true);
        if (formatProperty == null) {
            return null;
        }
        FormulaDescription formulaDesc = null;
        FormatFormulaFieldDefinition formulaDef = formatProperty.getFormattingFormula();
        if (formulaDef != null) {
            formulaDesc = new FormulaDescription(formulaDef.getName(), formulaDef.getText(), formulaDef.getSyntax(), formulaDef.getNullTreatment());
        }
        return new FormattingAttribute<>(key, formatProperty.getValue(), formulaDesc);
    }

    /**
     * Dispatches on the declared type of the property name together with the runtime class of the
     * value; any mismatch asserts and returns false. For example, an integer property given a
     * NumberValue that is not an integer is rejected, while a double property accepts any
     * NumberValue.
     */
    protected boolean setPropertyValue(T name, CrystalValue value) {
        FormatPropertyType propType = name.getType();
        if (propType == FormatPropertyType.invalid) {
            assert false : "format property change is not supported or invalid";
            return false;
        }
        if (propType == FormatPropertyType.bool && (value instanceof BooleanValue)) {
            setBooleanPropertyValue(name, (BooleanValue) value);
        } else if (propType == FormatPropertyType.integer && (value instanceof NumberValue) && ((NumberValue) value).isIntegerValue()) {
            setIntPropertyValue(name, (NumberValue) value);
        } else if (propType == FormatPropertyType.doubleType && (value instanceof NumberValue)) {
            setDoublePropertyValue(name, (NumberValue) value);
        } else if (propType == FormatPropertyType.string && (value instanceof StringValue)) {
            setStringPropertyValue(name, (StringValue) value);
        } else if (propType == FormatPropertyType.colour && (value == ColourValue.noColour || (value instanceof ColourValue))) {
            setColourPropertyValue(name, (ColourValue) value);
        } else {
            assert false : "property type not handled";
            return false;
        }
        return true;
    }

    /**
     * Non-empty formula text sets or replaces the formula, and null or empty text clears it.
     * Returns false when the property has no format-formula index, or when there is no formula and
     * no new text, because then nothing changes.
     */
    protected boolean setPropertyFormatFormula(T name, FormulaDescription formulaDesc, ReportDefinition reportDefinition, ReportObject reportObject) {
        FormatFormulaNameIndex formatIndex = FormatFormulaNameIndex.from_propertyName(getClass(), name);
        if (formatIndex == null) {
            return false;
        }
        boolean getNewFormula = formulaDesc.formulaText != null && formulaDesc.formulaText.length() > 0;
        // This lookup searches parents, so an inherited definition is reused instead of a new one
        // being made.
        FormatFormulaFieldDefinition formatFormulaDef = getFormattingFormula(name);
        if (formatFormulaDef == null && getNewFormula) {
            FieldDefinition fieldDefinition = null;
            // The formatted field is passed only for field objects, and the object itself only for
            // field objects and for text objects inside a grid.
            if (reportObject != null && (reportObject instanceof FieldObject)) {
                fieldDefinition = ((FieldObject) reportObject).getFieldDefinition();
            }
            ReportObject objectDef = null;
            if (reportObject != null && ((reportObject instanceof FieldObject) || ((reportObject instanceof TextObject) && reportObject.isInGridObject()))) {
                objectDef = reportObject;
            }
            formatFormulaDef = reportDefinition.getFieldManager().makeFormatFormulaFieldDef(null, formatIndex, fieldDefinition, objectDef);
        }
        boolean changed = false;
        if (formatFormulaDef != null) {
            // Searched with parents; if none exists anywhere, a property of the declared type is
            // created here before the formula is attached.
            FormatProperty<T> embeddedFormatProperty = getFormatProperty(name, true);
            if (getNewFormula) {
                if (embeddedFormatProperty == null) {
                    FormatPropertyType propType = name.getType();
                    assert propType != FormatPropertyType.invalid : "It cannot be unknown type";
                    put(FormatProperty.Create(propType, name));
                }
                // The formula is attached to the property first, then its text, syntax and null
                // treatment are set through the report definition.
                setFormattingFormula(name, formatFormulaDef);
                reportDefinition.setFormulaText(formatFormulaDef, formulaDesc.formulaText, formulaDesc.formulaSyntax, formulaDesc.nullTreatmentType);
            } else if (embeddedFormatProperty != null) {
                setFormattingFormula(name, null);
            }
            // Reported as changed whenever a definition was found or created, even if the clear
            // branch had nothing to remove.
            changed = true;
        }
        return changed;
    }

    final void setParentProperties(FormatProperties<T> parentProperties) {
        this.parentProperties = parentProperties;
    }

    /**
     * Replaces this level's contents with copies of the other's properties and resets the
     * evaluation cache. The parent itself is taken over, not copied.
     */
    final void copyFormatProperties(FormatProperties<T> other) {
        this.properties.clear();
        this.requiresEvaluationList = null;
        for (FormatProperty<T> prop : other.properties.values()) {
            put(prop.copyFormatProperty());
        }
        this.defaultsVector = other.defaultsVector;
        this.parentProperties = other.parentProperties;
    }

    /**
     * Walks up the parent chain recursively, and the first level holding the name wins. For
     * example, if a child lacks a property and its parent has it, the parent's property is
     * returned.
     */
    private FormatProperty<T> getFormatProperty(T name, boolean searchParents) {
        FormatProperty<T> formatProperty = this.properties.get(name);
        if (formatProperty == null && searchParents && this.parentProperties != null) {
            formatProperty = this.parentProperties.getFormatProperty(name, searchParents);
        }
        return formatProperty;
    }

    /**
     * These casts assume the property stored under a name has the subclass for its declared type;
     * any other subclass throws ClassCastException.
     */
    private IntProperty getIntProperty(T name, boolean searchParents) {
        return (IntProperty) getFormatProperty(name, searchParents);
    }

    private DoubleProperty getDoubleProperty(T name, boolean searchParents) {
        return (DoubleProperty) getFormatProperty(name, searchParents);
    }

    private BooleanProperty<T> getBooleanProperty(T name, boolean searchParents) {
        return (BooleanProperty) getFormatProperty(name, searchParents);
    }

    private StringProperty<T> getStringProperty(T name, boolean searchParents) {
        return (StringProperty) getFormatProperty(name, searchParents);
    }

    private ColourProperty<T> getColourProperty(T name, boolean searchParents) {
        return (ColourProperty) getFormatProperty(name, searchParents);
    }

    public CrystalValue getPropertyValue(T name) {
        FormatProperty<T> formatProperty = getFormatProperty(name, true);
        if (formatProperty == null) {
            return null;
        }
        return formatProperty.getValue();
    }

    /**
     * When the property is missing at every level, the getters return defaults: 0 here, 0.0,
     * false, an empty string, or Color.black.
     */
    public int getIntPropertyValue(T name) {
        IntProperty intProperty = getIntProperty(name, true);
        return intProperty == null ? 0 : intProperty.getIntValue();
    }

    /**
     * Setters look only at this level, so a value inherited from a parent is shadowed by a new
     * local property and the parent is never changed.
     */
    void setIntPropertyValue(T name, NumberValue value) {
        assert value.isIntegerValue();
        IntProperty intProperty = getIntProperty(name, false);
        if (intProperty == null) {
            put(new IntProperty<>(name, value));
        } else {
            intProperty.setValue(value);
        }
    }

    void setIntPropertyValue(T name, int value) {
        IntProperty intProperty = getIntProperty(name, false);
        if (intProperty == null) {
            put(new IntProperty<>(name, value));
        } else {
            intProperty.setIntValue(value);
        }
    }

    public double getDoublePropertyValue(T name) {
        DoubleProperty doubleProperty = getDoubleProperty(name, true);
        return doubleProperty == null ? 0.0d : doubleProperty.getDoubleValue();
    }

    void setDoublePropertyValue(T name, NumberValue value) {
        DoubleProperty doubleProperty = getDoubleProperty(name, false);
        if (doubleProperty == null) {
            put(new DoubleProperty<>(name, value));
        } else {
            doubleProperty.setValue(value);
        }
    }

    void setDoublePropertyValue(T name, double value) {
        DoubleProperty doubleProperty = getDoubleProperty(name, false);
        if (doubleProperty == null) {
            put(new DoubleProperty<>(name, value));
        } else {
            doubleProperty.setDoubleValue(value);
        }
    }

    public boolean getBooleanPropertyValue(T name) {
        BooleanProperty booleanProperty = getBooleanProperty(name, true);
        return booleanProperty == null ? false : booleanProperty.getBooleanValue();
    }

    void setBooleanPropertyValue(T name, BooleanValue value) {
        BooleanProperty<T> booleanProperty = getBooleanProperty(name, false);
        if (booleanProperty == null) {
            put(new BooleanProperty<>(name, value));
        } else {
            booleanProperty.setValue(value);
        }
    }

    void setBooleanPropertyValue(T name, boolean value) {
        BooleanProperty booleanProperty = getBooleanProperty(name, false);
        if (booleanProperty == null) {
            put(new BooleanProperty<>(name, value));
        } else {
            booleanProperty.setBooleanValue(value);
        }
    }

    public String getStringPropertyValue(T name) {
        StringProperty stringProperty = getStringProperty(name, true);
        return stringProperty == null ? "" : stringProperty.getStringValue();
    }

    void setStringPropertyValue(T name, StringValue stringValue) {
        StringProperty<T> stringProperty = getStringProperty(name, false);
        if (stringProperty == null) {
            put(newStringProperty(name, stringValue));
        } else {
            stringProperty.setValue(stringValue);
        }
    }

    void setStringPropertyValue(T name, String value) {
        // Interning makes equal strings stored by many properties share one instance; null passes
        // through unchanged.
        String strInstance = value != null ? value.intern() : value;
        StringProperty<T> stringProperty = getStringProperty(name, false);
        if (stringProperty == null) {
            put(newStringProperty(name, strInstance));
        } else {
            stringProperty.setStringValue(strInstance);
        }
    }

    /**
     * Hook that lets subclasses supply their own string property type; every string setter creates
     * its properties through these.
     */
    protected StringProperty<T> newStringProperty(T key, String value) {
        return new StringProperty<>(key, value);
    }

    protected StringProperty<T> newStringProperty(T key, StringValue value) {
        return new StringProperty<>(key, value);
    }

    public Color getColourPropertyValue(T name) {
        ColourProperty<T> colourProperty = getColourProperty(name, true);
        return colourProperty == null ? Color.black : colourProperty.getColourValue();
    }

    void setColourPropertyValue(T name, ColourValue colourValue) {
        ColourProperty<T> colourProperty = getColourProperty(name, false);
        if (colourProperty == null) {
            put(new ColourProperty<>(name, colourValue));
        } else {
            colourProperty.setValue(colourValue);
        }
    }

    void setColourPropertyValue(T name, Color colourValue) {
        ColourProperty<T> colourProperty = getColourProperty(name, false);
        if (colourProperty == null) {
            put(new ColourProperty<>(name, colourValue));
        } else {
            colourProperty.setColourValue(colourValue);
        }
    }

    public FormatFormulaFieldDefinition getFormattingFormula(T name) {
        FormatProperty<T> formatProperty = getFormatProperty(name, true);
        if (formatProperty == null) {
            return null;
        }
        return formatProperty.getFormattingFormula();
    }

    /**
     * Creates a local property of the declared type if needed. A non-null formula is linked back
     * to the property and its index, and null detaches the formula. The evaluation cache is reset
     * because the set of formula-driven properties may have changed.
     */
    void setFormattingFormula(T name, FormatFormulaFieldDefinition formula) {
        FormatFormulaNameIndex formatIndex = FormatFormulaNameIndex.from_propertyName(getClass(), name);
        FormatProperty<T> formatProperty = getFormatProperty(name, false);
        if (formatProperty == null) {
            formatProperty = FormatProperty.Create(name.getType(), name);
            put(formatProperty);
        }
        if (formula != null) {
            formula.setFormatProperty(formatProperty, formatIndex);
        }
        formatProperty.setFormattingFormula(formula);
        this.requiresEvaluationList = null;
    }

    /**
     * Applied to each local property's formula, which may be null; the static helper receives it
     * either way.
     */
    void setFieldDefinitionBeingFormatted(FieldDefinition fd) {
        for (FormatProperty prop : this.properties.values()) {
            FormatFormulaFieldDefinition formula = prop.getFormattingFormula();
            FormatFormulaFieldDefinition.setFieldDefinitionBeingFormatted(formula, fd);
        }
    }

    void setReportObjectBeingFormatted(ReportObject reportObject) {
        for (FormatProperty prop : this.properties.values()) {
            FormatFormulaFieldDefinition formula = prop.getFormattingFormula();
            FormatFormulaFieldDefinition.setReportObjectBeingFormatted(formula, reportObject);
        }
    }

    public final int getDefaultsVector() {
        return this.defaultsVector;
    }

    final void setDefaultsVector(int defaultsVector) {
        this.defaultsVector = defaultsVector;
    }

    /**
     * Replaces any property already stored under the same name.
     */
    final void put(FormatProperty<T> property) {
        this.properties.put(property.getName(), property);
    }

    final void remove(String name) {
        this.properties.remove(name);
    }

    /**
     * Adds nothing unless the options ask for formatting formulas, and visits only properties held
     * at this level.
     */
    public void buildDependencyFieldSet(Set<FieldDefinition> fields, DependencyFieldSetOptions options) {
        if (!options.includeFormattingFormulas) {
            return;
        }
        for (FormatProperty prop : this.properties.values()) {
            prop.buildDependencyFieldSet(fields, options);
        }
    }

    public boolean hasSideEffectsOnSharedVariables() {
        for (FormatProperty prop : this.properties.values()) {
            if (prop.hasSideEffectsOnSharedVariables()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the list once, from local properties only, and reuses it until it is reset. For
     * example, three properties of which one needs evaluating give a list of size 1 and a result
     * of true.
     */
    public boolean needsEvaluating() {
        if (this.requiresEvaluationList == null) {
            this.requiresEvaluationList = new ArrayList<>(0);
            for (FormatProperty prop : this.properties.values()) {
                if (prop.needsEvaluating()) {
                    this.requiresEvaluationList.add(prop);
                }
            }
        }
        return this.requiresEvaluationList.size() > 0;
    }

    /**
     * Searches parents and is not cached, unlike needsEvaluating.
     */
    public boolean propertyNeedsEvaluating(T key) {
        FormatProperty<T> p = getFormatProperty(key, true);
        return p != null && p.needsEvaluating();
    }

    /**
     * Returns this when nothing needs evaluating. The overlay is created on the first property
     * whose evaluated result is a different object. Its parent is this, so any property left out
     * of the overlay is read from here.
     */
    public FormatProperties getCurrentFormatProperties(IRow row) throws FieldFetchException {
        if (!needsEvaluating()) {
            return this;
        }
        FormatProperties<T> result = null;
        boolean outOfRangeAllowed = Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.USE_DEFAULT_FOR_OUT_OF_RANGE_FORMAT_FORMULAS);
        for (FormatProperty<T> prop : this.requiresEvaluationList) {
            try {
                FormatProperty<T> newProp = prop.getCurrentFormatProperty(row);
                if (newProp != prop) {
                    if (result == null) {
                        result = newFormatProperties(false);
                        result.setParentProperties(this);
                    }
                    result.put(newProp);
                }
            } catch (FieldFetchException ffe) {
                if (!outOfRangeAllowed) {
                    throw ffe;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Exception thrown and ignored due to USE_DEFAULT_FOR_OUT_OF_RANGE_FORMAT_FORMULAS config option.  Message [" + ffe.getLocalizedMessage() + "] with RCI [" + ffe.getRootCauseIdentifier() + "]");
                }
            }
        }
        if (result == null) {
            result = this;
        } else {
            // Updated only after all evaluated properties have been added, so the subclass sees
            // the complete overlay.
            result.updateDefaultsVector(this);
        }
        return result;
    }

    @Override
    public String toString() {
        return "FormatProperties [properties=" + this.properties + ", defaultsVector=" + this.defaultsVector + "]";
    }

    /**
     * Checks local properties only; formulas on parents are not considered.
     */
    boolean hasFormattingFormulas() {
        for (FormatProperty formatProperty : this.properties.values()) {
            if (formatProperty.getFormattingFormula() != null) {
                return true;
            }
        }
        return false;
    }

    public final boolean isStyledProperties() {
        return this.unstyledProperties != null;
    }
}
