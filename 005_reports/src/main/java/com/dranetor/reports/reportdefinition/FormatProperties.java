/*
 * Holds named format properties in a map keyed by name, with typed getters and setters and an
 * optional parent for inherited lookups. Getters search this object and then each parent in turn.
 * Setters look only locally, either updating the local property or adding a new one, so a write
 * never changes a parent. Properties reported as dynamic are cached in a lazily built list, which
 * extractChanges evaluates for a field key into a child instance whose parent is this object.
 * Subclasses supply createInstance and inheritFrom.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.FormulaInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is a base class used to hold Format and Style properties
 */

abstract class FormatProperties
{
    /**
     * To support inheritance of properties a FormatProperties object can have a pointer to its parent object.
     */
    private FormatProperties parent;

    /**
     * Stores all the format properties
     */
    private Map properties = new HashMap();

    /**
     * This array list is used to cache the dynamic properties (properties whose value depends on a formula).
     * ONLY CONTAINS PROPERTIES THAT RETURNED TRUE FOR THE isDynamic() METHOD!
     */
    private ArrayList changedProperties = null;

    /**
     * Defaults vector of this set of properties.
     */
    private int defaultsVector;

    /**
     * Set the parent definition. Used during creation.
     */
    private void setParent(FormatProperties parent) {
        this.parent = parent;
    }

    /**
     * Clears the map and the dynamic cache before copying, so the result holds only the source's
     * properties and rebuilds its cache on demand; the parent and defaults vector are taken over
     * as they are.
     */
    void copyFrom(FormatProperties setts) {
        properties.clear();
        changedProperties = null;
        for (Iterator it = setts.properties.values().iterator(); it.hasNext();) {
            FormatProperty property = (FormatProperty) it.next();
            //DO COPY DO NOT ADD!!!
            addProperty(FormatProperty.copy(property));
        }
        defaultsVector = setts.defaultsVector;
        this.parent = setts.parent;
    }

    /**
     * With inherit true, a missing name is looked up recursively through the parent chain, so the
     * nearest holder of the name wins; with inherit false only the local map is searched, which is
     * how the setters find their target.
     */
    private FormatProperty findProperty(String name, boolean inherit) {
        FormatProperty prop = (FormatProperty) properties.get(name);

        if (prop == null && inherit) {
            if (parent != null) {
                prop = parent.findProperty(name, inherit);
            }
        }

        return prop;
    }

    /**
     * These finders cast the found property, so a property stored under the name with another type
     * makes the cast throw ClassCastException.
     */
    private DefinitionFactory findDefinition(String name, boolean inherit) {
        return (DefinitionFactory) findProperty(name, inherit);
    }

    private ObjectFormatterContext findDoubleProperty(String name, boolean inherit) {
        return (ObjectFormatterContext) findProperty(name, inherit);
    }

    private BooleanFormula findBooleanProperty(String name, boolean inherit) {
        return (BooleanFormula) findProperty(name, inherit);
    }

    private StringFormula findStringProperty(String name, boolean inherit) {
        return (StringFormula) findProperty(name, inherit);
    }

    private ColorFormula findColorProperty(String name, boolean inherit) {
        return (ColorFormula) findProperty(name, inherit);
    }

    public Object getProperty(String name) {
        FormatProperty prop = findProperty(name, true);

        return (prop == null ? null : prop.getValue());
    }

    /**
     * A missing property reads as 0; the other typed getters fall back likewise to 0.0, false, an
     * empty string or black.
     */
    public int getIntProperty(String name) {
        DefinitionFactory def = findDefinition(name, true);
        if (def == null) {
            return 0;
        } else {
            return def.getIntValue();
        }
    }

    /**
     * A same-named property in a parent is not modified; a new local one is added and then shadows
     * the parent's value on reads.
     */
    void setIntProperty(String name, int value) {
        DefinitionFactory def = findDefinition(name, false);

        if (def == null) {
            addProperty(new DefinitionFactory(name, value));
        } else {
            def.setIntValue(value);
        }
    }

    public double getDoubleProperty(String name) {
        ObjectFormatterContext dbl = findDoubleProperty(name, true);

        return (dbl == null ? 0d : dbl.getDoubleValue());
    }

    void setDoubleProperty(String name, double value) {
        ObjectFormatterContext dbl = findDoubleProperty(name, false);

        if (dbl == null) {
            addProperty(new ObjectFormatterContext(name, value));
        } else {
            dbl.setDoubleValue(value);
        }
    }

    public boolean getBooleanProperty(String name) {
        BooleanFormula bool = findBooleanProperty(name, true);

        return (bool == null ? false : bool.getBoolean());
    }

    void setBooleanProperty(String name, boolean value) {
        BooleanFormula bool = findBooleanProperty(name, false);

        if (bool == null) {
            addProperty(new BooleanFormula(name, value));
        } else {
            bool.setBoolean(value);
        }
    }

    public String getStringProperty(String name) {
        StringFormula str = findStringProperty(name, true);

        return (str == null ? "" : str.getString()); //$NON-NLS-1$
    }

    /**
     * The value is interned before anything is stored, so a null value throws NullPointerException
     * and leaves the properties unchanged.
     */
    void setStringProperty(String name, String value) {
        StringFormula str = findStringProperty(name, false);
        value = value.intern();

        if (str == null) {
            addProperty(new StringFormula(name, value));
        } else {
            str.setString(value);
        }
    }

    public Color getColorProperty(String name) {
        ColorFormula color = findColorProperty(name, true);

        return (color == null ? Color.black : color.getColor());
    }

    void setColorProperty(String name, Color value) {
        ColorFormula color = findColorProperty(name, false);

        if (color == null) {
            addProperty(new ColorFormula(name, value));
        } else {
            color.setColor(value);
        }
    }

    public ConditionalFormula getFormula(String name) {
        FormatProperty prop = findProperty(name, true);

        return (prop == null ? null : prop.getLeft());
    }

    /**
     * Only a local property can receive a formula; a missing one trips the assertion and the call
     * then does nothing. The dynamic cache is dropped so the next hasChangedProperties call
     * rebuilds it from the current formulas.
     */
    void setFormula(String name, ConditionalFormula formula) {
        FormatProperty prop = findProperty(name, false);
        Assertions.check(prop != null);

        if (prop != null) {
            if (isValidating()) {
                Assertions.check(formula == null);
            }
            prop.setLeft(formula);
            changedProperties = null;
        }
    }

    public ConditionalFormula getAlternateFormula(String name) {
        FormatProperty prop = findProperty(name, true);

        return (prop == null ? null : prop.getRight());
    }

    /**
     * Same rules as setFormula, applied to the right-hand formula slot.
     */
    void setAlternateFormula(String name, ConditionalFormula formula) {
        FormatProperty prop = findProperty(name, false);
        Assertions.check(prop != null);

        if (prop != null) {
            if (isValidating()) {
                Assertions.check(formula == null);
            }
            prop.setRight(formula);
            changedProperties = null;
        }
    }

    /**
     * Always false here. A subclass returning true makes the assertions in the formula setters,
     * the visitors and hasChangedProperties require that no formulas are attached.
     */
    public boolean isValidating() {
        return false;
    }

    /**
     * Hands the field to both formula slots of every local property; parent properties are not
     * visited.
     */
    void visitFormulas(CellValue field) {
        for (Iterator it = properties.values().iterator(); it.hasNext();) {
            FormatProperty prop = (FormatProperty) it.next();

            if (isValidating()) {
                Assertions.check((prop.getLeft() == null) && (prop.getRight() == null));
            }

            ConditionalFormula.setFormulaField(prop.getLeft(), field);
            ConditionalFormula.setFormulaField(prop.getRight(), field);
        }
    }

    /**
     * Same walk as the field overload, giving each local formula slot the owner instead.
     */
    void visitFormulas(ReportObject2 owner) {
        for (Iterator it = properties.values().iterator(); it.hasNext();) {
            FormatProperty prop = (FormatProperty) it.next();

            if (isValidating()) {
                Assertions.check((prop.getLeft() == null) && (prop.getRight() == null));
            }

            ConditionalFormula.setFieldOwner(prop.getLeft(), owner);
            ConditionalFormula.setFieldOwner(prop.getRight(), owner);
        }
    }

    /**
     * @return Returns the defaultsVector.
     */
    public int getDefaultsVector() {
        return defaultsVector;
    }

    /**
     * @param defaultVector The defaultsVector to set.
     */
    void setDefaultsVector(int defaultVector) {
        defaultsVector = defaultVector;
    }

    /**
     * The map is keyed by name, so this replaces any local property of the same name.
     */
    void addProperty(FormatProperty formatProperty) {
        properties.put(formatProperty.getName(), formatProperty);
    }

    void removeProperty(String name) {
        properties.remove(name);
    }

    /**
     * Only local properties contribute fields; inherited ones are not collected.
     */
    public void collectFields(Set fields, ReportOptions id) {
        Iterator it = properties.values().iterator();
        while (it.hasNext()) {
            FormatProperty prop = (FormatProperty) it.next();

            prop.collectFields(fields, id);
        }
    }

    /**
     * Builds the list of dynamic local properties on first use and keeps it until setFormula or
     * setAlternateFormula or copyFrom clears it. Those are the only places the cache is reset. An empty list
     * means "computed, none dynamic", which is different from null.
     */
    public boolean hasChangedProperties() {
        if (changedProperties == null) {
            changedProperties = new ArrayList(0); ///EMPTY ARRAY LIST by default...

            Iterator it = properties.values().iterator();
            while (it.hasNext()) {
                FormatProperty property = (FormatProperty) it.next();
                if (property.isDynamic()) {
                    changedProperties.add(property);
                }
            }
            if (isValidating()) {
                Assertions.check(changedProperties.size() == 0);
            }
        }
        return (changedProperties.size() > 0);
    }

    /**
     * Unlike hasChangedProperties, this follows the parent chain and does not use the cache.
     */
    public boolean isPropertyChanged(String name) {
        FormatProperty property = findProperty(name, true);

        return ((property != null) && property.isDynamic());
    }

    /**
     * Returns this same object when nothing is dynamic. Otherwise it builds a new instance without
     * inherited defaults, whose parent is this object, and adds each dynamic property evaluated
     * for the key; values that are not dynamic stay reachable through the parent. A
     * FormatException from evaluation ends the call.
     */
    public FormatProperties extractChanges(FieldKey key) throws FormatException {
        if (!hasChangedProperties()) {
            return this;
        }

        FormatProperties changes = createInstance(false);

        changes.setParent(this);

        int cnt = changedProperties.size();

        for (int i = 0; i < cnt; i++) {
            changes.addProperty(((FormatProperty) changedProperties.get(i)).evaluateWith(key));
        }

        changes.inheritFrom(this);

        return changes;
    }

    final FormatProperties createEmpty() {
        return createInstance(true);
    }

    abstract FormatProperties createInstance(boolean inheritDefaults);

    abstract void inheritFrom(FormatProperties prop);

    public String toString() {
        return "FormatProperties"
                + " [properties=" + properties + ", " + "defaultsVector=" + defaultsVector + "]";
    }

    /**
     * Appends the operator for the left endpoint kind code to the condition's formula text. Codes
     * 6 and 7 use both endpoints as a range, and 7 wraps the whole result in not(...), so text X
     * with endpoints 1 and 5 becomes not(X in 1 to 5). An unknown code trips the assertion and
     * returns the bare formula text.
     */
    String describeCondition(HighlightingItem cond) {
        String retStr = cond.getFormulaText();
        switch (cond.getLeftEndpointKind().getCode()) {
            case 0:
                retStr += " = " + cond.getLeftEndpoint().toText(); //$NON-NLS-1$
                break;
            case 1:
                retStr += " <> " + cond.getLeftEndpoint().toText(); //$NON-NLS-1$
                break;
            case 2:
                retStr += " < " + cond.getLeftEndpoint().toText(); //$NON-NLS-1$
                break;
            case 3:
                retStr += " <= " + cond.getLeftEndpoint().toText(); //$NON-NLS-1$
                break;
            case 4:
                retStr += " > " + cond.getLeftEndpoint().toText(); //$NON-NLS-1$
                break;
            case 5:
                retStr += " >= " + cond.getLeftEndpoint().toText(); //$NON-NLS-1$
                break;
            case 6:
                retStr += " in " + cond.getLeftEndpoint().toText() + " to " //$NON-NLS-1$ //$NON-NLS-2$
                          + cond.getRightEndpoint().toText();
                break;
            case 7:
                retStr = "not(" + retStr; //$NON-NLS-1$
                retStr += " in "; //$NON-NLS-1$
                retStr += cond.getLeftEndpoint().toText();
                retStr += " to "; //$NON-NLS-1$
                retStr += cond.getRightEndpoint().toText();
                retStr += ")"; //$NON-NLS-1$
                break;
            default:
                Assertions.checkWithMessage(false, "Unexpected HighlightingRangeCondition"); //$NON-NLS-1$
        }
        return retStr;
    }

    /**
     * Builds a format formula through the factory from the layout element and its field
     * definition, then sets its text in standard syntax.
     */
    ConditionalFormula createFormula(ReportObjectFactory factory, String text, ConditionalFormula.FormatFormulaType formatFormulaType, FormulaTypeId formulaId, LayoutElement layoutElement) {
        ConditionalFormula formula = (ConditionalFormula) factory.createFormulaBase("???", FormulaDefinition.FormulaKind.FORMAT, //$NON-NLS-1$
                formatFormulaType, formulaId, layoutElement.getFieldDefinition(), layoutElement);

        formula.setFormulaText(text, FormulaInfo.Syntax.STANDARD);
        return formula;
    }
}
