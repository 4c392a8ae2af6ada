/*
 * Holds the named format properties of a report object, each stored in a map keyed by its name,
 * with lookups that can fall back along a chain of parent formats. Typed getters read through that
 * chain and return a fixed fallback when nothing is found, while setters write only to this
 * object's own map and create a property when it is absent. applyChanges and setHighlightRule take
 * PropertyItem values and formula sources from outside, and getProperty, getAllProperties and
 * matches turn the stored properties back into PropertyItem form for comparison. withOverrides
 * evaluates the properties that carry formulas and layers any changed results in a child whose
 * parent is this object. It keeps the formula-bearing properties cached in changedProperties until
 * a formula setter or copyFrom resets that cache.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AttributeBase 
{
	/**
	 * Next format in the lookup chain. findProperty climbs to it only when searchParents is true,
	 * and a null parent ends the search.
	 */
	private AttributeBase parent;
    /**
     * putProperty keys each entry by the property's own name, so putting a second property with
     * the same name replaces the first.
     */
    private Map properties = new HashMap(); //<String,FormulaField>

	   
    
    /**
     * Only stored, returned, copied by copyFrom and printed by toString; nothing in this class
     * reads its bits.
     */
    private int defaultsVector;	
    /**
     * Filled lazily by hasChanges with the own properties that have formulas. setFormula,
     * setHighlightFormula and copyFrom set it back to null so that the next hasChanges call
     * rebuilds it.
     */
    private ArrayList changedProperties = null; // null if not known, at least in that case
    											// size = 0 if no properties changed
    									// or a colleciton of all the changed properties
    
    AttributeBase ()                            	// Default Constructor
    {
    }
    
    /**
     * Applies each PropertyItem in c whose name this format supports: a value goes through
     * setPropertyValue and a source goes through setHighlightRule. Returns true if either call
     * reported a change. Entries that are not PropertyItem are asserted and skipped, and unknown
     * names are skipped silently.
     */
    boolean applyChanges(Collection c, com.jalrolor.reports.reportdefinition.ReportDefinition doc, com.jalrolor.reports.reportdefinition.ReportObject target)
    {
        // the collection c is a collection of PropertyItem 
        // if no changes are given to apply, return no-change
        if (c == null)
        {
            return false;
        }
        
        // shouldn't change default format
        CrystalAssert.check(!isDefault(), "should not modify default format");
        // The assert only reports the misuse. This explicit test is what actually stops a default
        // format from being modified, by returning false before any item is read.
        if (isDefault())
        {
            return false;
        }
        
        if (c.isEmpty())
        {
            return false;
        }
        
        boolean bChanges = false;
        boolean bChangedHighlightingRules = false;
        
        for (Iterator i = c.iterator(); i.hasNext(); )
        {
            Object obj = i.next();
            if (!(obj instanceof PropertyItem))
            {
                CrystalAssert.check(false, "collection contains unexpected object");
                continue;
            }
            
            PropertyItem item = (PropertyItem) obj;
            String thisPropName = item.getName();
            
            // A name outside getPropertyNames is skipped without an assert, unlike an entry that
            // is not a PropertyItem.
            if (!this.getPropertyNames().contains(thisPropName))
            {
                continue;
            }
            
            if (item.hasValue())
            {
                Value holder = item.getValue();
                boolean changeApplied = this.setPropertyValue(thisPropName, holder);
                if (changeApplied)
                {
                    bChanges = true;
                }
            }
            
            // An item may carry both a value and a source; both are applied, value first, and
            // either one alone is enough to make the method return true.
            if (item.hasSource())
            {
                GroupFormulaInfo formulaInfo = item.getSource();
                boolean changeRuleApplied = this.setHighlightRule(thisPropName, formulaInfo, doc, target);
                if (changeRuleApplied)
                {
                	bChanges = true;
                	bChangedHighlightingRules = true;
                }
            }
        }       
        
        // The layout rebuild and full refresh run once after the loop and only when a rule
        // changed. A batch of several rule edits therefore costs one layout pass, and value-only
        // edits cost none.
        if (bChangedHighlightingRules)
        {
            doc.rebuildLayout();
            doc.refreshAll();
        }
        
        return bChanges;
    }
    
    /**
     * Checks an item against this format's effective property, found through the parent chain. The
     * value is compared only when both sides are non-null, so a null on either side counts as a
     * match. A source is compared by formula text, syntax and null treatment against the source's
     * name, type and category.
     */
    public boolean matches(PropertyItem propItem) throws IllegalArgumentException
    {
        if (propItem == null)
        {
            throw new IllegalArgumentException();
           
        }

        String propertyName = propItem.getName();
        
        if (!this.getPropertyNames().contains(propertyName))
        {
            return false;
        }
        
        // Search this format and its formatting parents for the property
        com.jalrolor.reports.reportdefinition.FormatProperty prop = this.findProperty(propertyName, true); 
        // A supported name that no format in the chain stores never matches, even if the item
        // carries no value and no source.
        if (prop == null)
        {
            return false;
        }
        
        
        
        if (propItem.hasValue() && propItem.getValue() != null && prop.getValue() != null)
        { 
            // then let's compare values
            if (!propItem.getValue().equals(prop.getValue()))
            {
                return false;
            }
        }
        
        if (propItem.hasSource())
        {
            // then let's compare highlighting rules
            GroupFormulaInfo sourceInfo = propItem.getSource();
            
            com.jalrolor.reports.reportdefinition.FormulaFieldDefinition text = prop.getPrimaryFormula();
            // A property with no primary formula matches only a source whose name is null or
            // empty.
            if (text == null && sourceInfo != null && sourceInfo.name != null && sourceInfo.name.length() != 0)
            {
                // they're different ...
                return false;
            }
            
            if (text != null)
            {
                if (!text.getText().equals(sourceInfo.name))
                {
                    return false;
                }
                
                if (!((Object) text.getSyntax()).equals(sourceInfo.type))
                {
                    return false;
                }
                
                if (!((Object) text.getNullTreatment()).equals(sourceInfo.category))
                {
                    return false;
                }
            }
        }  
        
        return true;
    }
    
    public Collection getAllProperties()
    {
        // Sized to the number of supported names, because at most one item is added per name.
        HashSet c = new HashSet(this.getPropertyNames().size()); // <set of PropertyItem instances>
        
        for (Iterator i = this.getPropertyNames().iterator(); i.hasNext(); )
        {
            String name = (String) i.next();
			
            // retrieve it
            PropertyItem item = this.getProperty(name);
            // Names that resolve nowhere in the chain are left out, so the set can hold fewer
            // items than getPropertyNames.
            if (item != null)
            {
                c.add(item);
            }
        }
        return c;
    }
    
    
    /**
     * Returns null for a null name, an unsupported name, or a name not found anywhere in the
     * chain. Otherwise it returns a new item holding the effective value and, when the property
     * has a primary formula, that formula's text, syntax and null treatment.
     */
    public PropertyItem getProperty(final String name)
    {
        if (name == null)
        {
            return null;
        }
        
        if (!this.getPropertyNames().contains(name))
        {
            return null;
        }
        
        com.jalrolor.reports.reportdefinition.FormatProperty currentProperty = this.findProperty(name, true);
        if (currentProperty == null)
        {
            return null;
        }
        
        GroupFormulaInfo sourceInfo = null;
        
        // if we have a group formula, retrieve its specifics
        FormulaAttribute formulaAttribute = currentProperty.getPrimaryFormula();
        if (formulaAttribute != null)
        {
            sourceInfo = new GroupFormulaInfo(formulaAttribute.getText(), formulaAttribute.getSyntax(), formulaAttribute.getNullTreatment());
        }
        
        PropertyItem item = new PropertyItem(name, currentProperty.getValue(), sourceInfo);
        return item;
    }
    
    /**
     * The base returns null. The name checks in applyChanges, matches, getAllProperties,
     * getProperty, setPropertyValue and setHighlightRule all call contains on this result, so a
     * subclass used with them must return its supported names.
     */
    Set getPropertyNames()
    {
        return null;
    }

  
    /**
     * The base asserts and reports bool, which setPropertyValue rejects. Without an override,
     * every value change is refused.
     */
    public PropertyKind getPropertyType(final String name)
    {
		CrystalAssert.check(false,"Derived should implement this");
		return PropertyKind.bool;
    }
    
    /**
     * Dispatches on the property kind together with the runtime type of holder: none with
     * BooleanValue, text with an integer NumberValue, empty with any NumericValue, time with
     * StringValue, and date with ColourValue. Each pair maps to one typed setter, and any other
     * pair asserts and returns false. A true result means a setter ran, not that the stored value
     * differed.
     */
    protected boolean setPropertyValue(String propertyName, Value holder)
    {
        CrystalAssert.check(!isDefault(), "should not change default properties");
        
        if (!this.getPropertyNames().contains(propertyName))
        {
            CrystalAssert.check(false, "No such property");
            return false;
        }
        
        PropertyKind propertyKind = this.getPropertyType(propertyName);
        
        if (propertyKind == PropertyKind.bool)
        {
            CrystalAssert.check(false, "format property change is not supported or invalid");
            return false;
        }
        else if (propertyKind == PropertyKind.none && holder instanceof BooleanValue)
        {
            this.setBooleanProperty(propertyName, ((BooleanValue)holder).getBoolean());
        }
        else if ((propertyKind == PropertyKind.text) && (holder instanceof NumberValue) && ((NumericValue)holder).isIntegerValue())
        {
            this.setIntProperty(propertyName, ((NumericValue)holder).getInt());
        }
        else if ((propertyKind == PropertyKind.empty) && (holder instanceof NumericValue))
        {
            this.setDoubleProperty(propertyName, ((NumericValue)holder).getDouble());
        }
        else if ((propertyKind == PropertyKind.time) && (holder instanceof StringValue))
        {
            this.setStringProperty(propertyName, ((StringValue)holder).getString());
        }
        else if ((propertyKind == PropertyKind.date) && (holder == ColourValue.NONE || holder instanceof ColourValue))
        {
            ColourValue colorValue = (ColourValue)holder;
            // NONE is stored as a null Color. That differs from a missing property: getColor falls
            // back to black only when no property exists in the chain.
            java.awt.Color color = (colorValue == ColourValue.NONE) ? null : colorValue.getColor();
            this.setColorProperty(propertyName, color);
        }
        else
        {
            CrystalAssert.check(false, "property type not handled");
            return false;
        }
        return true;
    }
    
    /**
     * A non-empty source.name installs or updates the primary formula on this format's own
     * property. A null or empty name clears that formula. Returns true whenever a formula
     * attribute exists or was created, even if its text is unchanged.
     */
    protected boolean setHighlightRule(String propertyName, GroupFormulaInfo source, com.jalrolor.reports.reportdefinition.ReportDefinition doc, com.jalrolor.reports.reportdefinition.ReportObject target)
    {
        CrystalAssert.check(!isDefault(), "should not change default properties");
        
        if (!this.getPropertyNames().contains(propertyName))
        {
            return false;
        }
        
        // A name with no ReportObjectProperty counterpart cannot carry a rule, so nothing changes.
        ReportObjectProperty formulaType = ReportObjectProperty.fromName(propertyName);
        if (formulaType == null)
        {
            return false;
        }
        
        boolean bHasValue = false;
        
        if (source.name != null && source.name.length() > 0)
        {
            bHasValue = true;
        }
        
        // getFormula searches the parents too, so a new formula is created only when no format in
        // the chain already has one.
        FormulaAttribute formulaAttribute = this.getFormula(propertyName);
        if (formulaAttribute == null && bHasValue)
        {
            // we need to create the formula!

            FormulaAttribute.ValueKind kind = FormulaAttribute.ValueKind.fromFormulaType(formulaType);
            CrystalAssert.check(kind != FormulaAttribute.ValueKind.notAFormatFormula);
            
            FieldDefinition2 fd = null;
            // Only a field target supplies its field definition and itself to the new formula; any
            // other target passes null for both.
            if (target != null && target.isField())
            {
                fd = ((com.jalrolor.reports.reportdefinition.FieldObject)target).getFieldDefinition();
            }
            
            FormulaContext2 formulaContext2 = doc.getDefinitionRoot();
            // create the formula attribute
            formulaAttribute = (FormulaAttribute)formulaContext2.createNamedPropertyWith("???", com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.FORMULA, kind, formulaType, fd, (target != null && target.isField() ? target : null));
            
        }
        
        boolean bEffectSomething = false;
        
        if (formulaAttribute != null)
        {
            // then let's see what we need to do
            com.jalrolor.reports.reportdefinition.FormatProperty property = this.findProperty(propertyName, false);
            
            if (bHasValue)
            {
                // remember: this is a formula
                if (property == null)	
                {
                    PropertyKind type = getPropertyType(propertyName);
                    
                    CrystalAssert.check(type != PropertyKind.bool, "It cannot be unknown type");
                    com.jalrolor.reports.reportdefinition.FormatProperty inherited = this.findProperty(propertyName, true);
                    property = (inherited != null) ? com.jalrolor.reports.reportdefinition.FormatProperty.copy(inherited) : com.jalrolor.reports.reportdefinition.FormatProperty.createFormat(type, propertyName);
                    this.putProperty(property);
                }
                
                // remember the formula attribute
                this.setFormula(propertyName, formulaAttribute);
                
                // and finally reference the formulaAttribute in the doc
                doc.setFormulaText(formulaAttribute, source.name, source.type, source.category);
            }
            else
            {
                // Clearing touches only an own property. A formula held by a parent stays visible
                // through findProperty.
                if (property != null)
                {
                    this.setFormula(propertyName, null);
                }
            }
            bEffectSomething = true;
        }
        
        return bEffectSomething;
    }

    protected void setParent(AttributeBase newParent) 
    {
        this.parent = newParent;
    }

    /**
     * Rebuilds the map from FormatProperty.copy of each of that's properties, takes over its
     * defaultsVector and parent reference, and drops the changedProperties cache so it is
     * recomputed.
     */
    void copyFrom(AttributeBase that) 
    {
        this.properties.clear();
        this.changedProperties = null;
        Iterator i = that.properties.values().iterator();
        
        while (i.hasNext())
        {
            com.jalrolor.reports.reportdefinition.FormatProperty fp = (com.jalrolor.reports.reportdefinition.FormatProperty)i.next();
            this.putProperty(com.jalrolor.reports.reportdefinition.FormatProperty.copy(fp));
        }
        this.defaultsVector = that.defaultsVector;
        this.parent = that.parent;
    }

    /**
     * Example: if the own map lacks "x" and the parent holds it, a search with parents returns the
     * parent's entry, while a search without parents returns null.
     */
    private com.jalrolor.reports.reportdefinition.FormatProperty findProperty(String name, boolean searchParents) 
    {
        com.jalrolor.reports.reportdefinition.FormatProperty fp = (com.jalrolor.reports.reportdefinition.FormatProperty)this.properties.get(name);
        if (fp == null && searchParents && this.parent != null) 
        {
            fp = this.parent.findProperty(name, searchParents);
        }
        return fp;
    }
    
    /**
     * This and the typed finders below cast whatever is stored under the name, so a property of
     * another class under that name throws ClassCastException.
     */
    private NumericFormulaBase findIntegerProperty(final String propertyName, final boolean searchParents)
    {
        return (NumericFormulaBase)this.findProperty(propertyName, searchParents);
    }
    
    private NumberFormulaField findDoubleProperty(final String propertyName, final boolean searchParents)
    {
        return (NumberFormulaField)this.findProperty(propertyName, searchParents);
    }

    private BooleanFormula findBooleanProperty(final String propertyName, final boolean searchParents)
    {
        return (BooleanFormula)this.findProperty(propertyName, searchParents);
    }

    private StringFormula findStringProperty(final String propertyName, final boolean searchParents)
    {
        return (StringFormula)this.findProperty(propertyName, searchParents);
    }    
    
    private NumberColourFormulaField findColorProperty(final String propertyName, final boolean searchParents)
    {
        return (NumberColourFormulaField)this.findProperty(propertyName, searchParents);
    }  
    
    public Value getValue(final String propertyName)
    {
        com.jalrolor.reports.reportdefinition.FormatProperty property = this.findProperty(propertyName, true);
        if (property == null)
        {
            return null;
        }

        return property.getValue();
    }

    /**
     * A name found nowhere in the chain reads as 0; the other getters fall back to 0.0, false, an
     * empty string and black.
     */
    public int getInt2(final String propertyName)
    {
        NumericFormulaBase property = this.findIntegerProperty(propertyName, true);
        if (property == null)
        {
            return 0;
        }
        
        return property.getIntValue();
    }
    
    /**
     * Writes only to the own map. If a parent holds the name, a new own property shadows the
     * parent's value instead of changing it.
     */
    void setIntProperty(final String propertyName, final int value)
    {
        NumericFormulaBase property = this.findIntegerProperty(propertyName, false);
        if (property == null)
        {
            this.putProperty(new NumericFormulaBase(propertyName, value));
        }
        else
        {
            property.setIntValue(value);
        }
    }
    
    public double getDouble2(final String propertyName)
    {
        NumberFormulaField property = this.findDoubleProperty(propertyName, true);

        if (property == null)
        {
            return 0.0;
        }

        return property.getNumber();
    }    

    void setDoubleProperty(final String propertyName, final double doubleValue)
    {
        NumberFormulaField property = this.findDoubleProperty(propertyName, false);
        if (property == null)
        {
            this.putProperty(new NumberFormulaField(propertyName, doubleValue));
        }
        else
        {
            property.setNumber(doubleValue);
        }
    }    


    public boolean getBoolean2(final String propertyName)
    {
        BooleanFormula property = this.findBooleanProperty(propertyName, true);

        if (property == null)
        {
            return false;
        }

        return property.getBoolean();
    }    
    
    void setBooleanProperty(final String propertyName, final boolean booleanValue)
    {
        BooleanFormula property = this.findBooleanProperty(propertyName, false);
        if (property == null)
        {
            this.putProperty(new BooleanFormula(propertyName, booleanValue));
        }
        else
        {
            property.setValue(booleanValue);
        }
    }
    

    
    public String getString2(String propertyName)
    {
        StringFormula property = this.findStringProperty(propertyName, true);

        if (property == null)
        {
            return "";
        }

        return property.getString();
    }    
    
    void setStringProperty(final String propertyName, String stringValue)
    {
        StringFormula property = this.findStringProperty(propertyName, false);

        // intern all strings
        if (stringValue != null)
        {

            // Interning makes equal stored strings share one instance. A null value is stored as
            // null.
            stringValue = stringValue.intern();

        }
        
        if (property == null)
        {
            this.putProperty(this.createStringProperty(propertyName, stringValue));
        }
        else
        {
            property.setString(stringValue);
        }
    }    
    

    /**
     * Overridable factory, so a subclass can choose which StringFormula instance setStringProperty
     * stores.
     */
    protected StringFormula createStringProperty(final String propertyName, final String stringValue)
    {
        return new StringFormula(propertyName, stringValue);
    }

    public Color getColor(String propertyName)
    {
        NumberColourFormulaField property = this.findColorProperty(propertyName, true);

        if (property == null)
        {
            return Color.black;
        }

        return property.getColor();
    }    
    
    void setColorProperty(final String propertyName, final Color color)
    {
        NumberColourFormulaField property = this.findColorProperty(propertyName, false);
        if (property == null)
        {
            this.putProperty(new NumberColourFormulaField(propertyName, color));
        }
        else
        {
            property.setColor(color);
        }
    }
    


    
    public FormulaAttribute getFormula(String propertyName)
    {
        com.jalrolor.reports.reportdefinition.FormatProperty property = this.findProperty(propertyName, true);
        if (property == null)
        {
            return null;
        }
        
        return property.getPrimaryFormula();
    }        
    
    /**
     * On a default format only null is accepted and nothing is stored. Otherwise the property must
     * already be in the own map; if it is not, the call asserts and does nothing.
     */
    void setFormula(final String propertyName, final FormulaAttribute formula)
    {
        if (this.isDefault())
        {
            CrystalAssert.check(formula == null);
            return;
        }
        
        com.jalrolor.reports.reportdefinition.FormatProperty formulaProperty = this.findProperty(propertyName, false);
        CrystalAssert.check(formulaProperty != null);
        
        if (formulaProperty != null)
        {
            formulaProperty.setPrimaryFormula(formula);
            // Formulas decide which properties hasChanges lists, so the cache is dropped after any
            // formula change.
            this.changedProperties = null;
        }
    }    

    
    public FormulaAttribute getHighlightFormula(String propertyName)
    {
        com.jalrolor.reports.reportdefinition.FormatProperty property = this.findProperty(propertyName, true);
        if (property == null)
        {
            return null;
        }
        
        return property.getSecondaryFormula();
    }        
    
    void setHighlightFormula(final String propertyName, final FormulaAttribute formula)
    {
        if (this.isDefault())
        {
            CrystalAssert.check(formula == null);
            return;
        }       
        
        // Same rules as setFormula, applied to the secondary formula.
        com.jalrolor.reports.reportdefinition.FormatProperty formulaProperty = this.findProperty(propertyName, false);
        CrystalAssert.check(formulaProperty != null);
        if (formulaProperty != null)
        {
            formulaProperty.setSecondaryFormula(formula);
            this.changedProperties = null;
        }
    }    
    
    // virtual function
    public boolean isDefault()
    {
        // The base is never default, so every write guard in this class passes unless a subclass
        // overrides this.
        return false;
    }    
    

    
    /**
     * Visits only this object's own properties and passes both the primary and the secondary
     * formula of each; parents are not visited.
     */
    void attachFormulas(final FieldDefinition2 fieldDef)
    {
        Iterator i = this.properties.values().iterator();
        while (i.hasNext())
        {
            com.jalrolor.reports.reportdefinition.FormatProperty fp = (com.jalrolor.reports.reportdefinition.FormatProperty)i.next();
            if (this.isDefault())
            {
                CrystalAssert.check(fp.getPrimaryFormula() == null && fp.getSecondaryFormula() == null);
            }
            FormulaAttribute.setValueSource(fp.getPrimaryFormula(), fieldDef);
            FormulaAttribute.setValueSource(fp.getSecondaryFormula(), fieldDef);
        }

    }
    
    /**
     * Same walk as attachFormulas, but it sets the source report object instead of the field
     * definition.
     */
    void attachReportFormulas(final com.jalrolor.reports.reportdefinition.ReportObject dataSource)
    {
        Iterator i = this.properties.values().iterator();
        while (i.hasNext())
        {
            com.jalrolor.reports.reportdefinition.FormatProperty fp = (com.jalrolor.reports.reportdefinition.FormatProperty)i.next();
            if (this.isDefault())
            {
                CrystalAssert.check(fp.getPrimaryFormula() == null && fp.getSecondaryFormula() == null);
            }
            FormulaAttribute.setSourceField(fp.getPrimaryFormula(), dataSource);
            FormulaAttribute.setSourceField(fp.getSecondaryFormula(), dataSource);
        }
    }
    
    public int getDefaultsVector() 
    {
        return this.defaultsVector;
    }

    void setDefaultsVector(int value)
    {
        this.defaultsVector = value;
    }    

    
    
    abstract void resolveFrom(ITslvOutputRecordArchive xmlReader) throws ReportException, ArchiveException ;

    abstract void populate(ITslvInputRecordArchive dataReader, FormulaContext2 context2) throws ReportException,ArchiveException;

    /**
     * copy passes true and withOverrides passes false, so an implementation should honour the
     * flag.
     */
    abstract AttributeBase newInstance(boolean isDeepCopy);

    /**
     * withOverrides calls this after putting the overridden properties into the new instance.
     */
    abstract void copyStateFrom(AttributeBase tp);

    void putProperty(final com.jalrolor.reports.reportdefinition.FormatProperty field) 
    {
        this.properties.put(field.getName(), field);
    }
    
    void removeProperty(final String name) 
    {
        this.properties.remove(name);
    }
    
    /**
     * Only own properties contribute; references held by parent formats are not collected here.
     */
    public void collectReferences(final Set dependencies, final DependencyCollector collector) 
    {
        Iterator i = this.properties.values().iterator();
        while (i.hasNext())
        {
            com.jalrolor.reports.reportdefinition.FormatProperty fp = (com.jalrolor.reports.reportdefinition.FormatProperty)i.next();
            fp.collectFormulas(dependencies, collector);
        }

    }
	
    /**
     * Lists the own properties that have formulas, once, and then reuses the list until a formula
     * setter or copyFrom resets it. The result is true when the list is non-empty.
     */
    public boolean hasChanges()
    {
        final int changes = 0;
        if (this.changedProperties == null)
        {
            // we're computing it!
            this.changedProperties = new ArrayList(changes);
            
            Iterator i = this.properties.values().iterator();
            while (i.hasNext())
            {
                com.jalrolor.reports.reportdefinition.FormatProperty fp = (com.jalrolor.reports.reportdefinition.FormatProperty)i.next();
                if (fp.hasFormulas())
                {
                    this.changedProperties.add(fp);
                }
            }
            
            if (this.isDefault())
            {
                CrystalAssert.check(this.changedProperties.size() == 0);
            }   
        }
        return (this.changedProperties.size() > 0);
    }

    /**
     * Unlike hasChanges, this looks through the parent chain, so a formula inherited from a parent
     * also counts.
     */
    public boolean isPropertyNew(String propertyName)
    {
        com.jalrolor.reports.reportdefinition.FormatProperty fp = this.findProperty(propertyName, true);
        return (fp != null && fp.hasFormulas());
    }   
    
    // returns this, or a new object holding the properties whose
    // evaluated formulas gave a different result
    public AttributeBase withOverrides(final ChangeContext ctx) throws ChangeException
    {
        // hasChanges must run first, because it fills changedProperties, which the loop below
        // reads.
        if (!this.hasChanges())
        {
            return this;
        }
           
        AttributeBase result = null;
        int causeSize = this.changedProperties.size();
        
        for (int i = 0; i < causeSize; i++)
        {
            com.jalrolor.reports.reportdefinition.FormatProperty fp = (com.jalrolor.reports.reportdefinition.FormatProperty)this.changedProperties.get(i);
            com.jalrolor.reports.reportdefinition.FormatProperty evaluated = fp.withEvaluatedFormulas(ctx);
            
            // An override is recorded only when evaluation returns a different object from fp.
            if (evaluated != fp)
            {
                if (result == null)
                {
                    // The child is created on the first override only, with this object as its
                    // parent, so every property not overridden still resolves through this format.
                    // Example: with three formula properties of which one evaluates to a new
                    // object, the result holds one property and reads the other two from this
                    // format.
                    result = this.newInstance(false);
                    result.setParent(this);
                }
                result.putProperty(evaluated);
            }
        }
            
        // Properties are put first, then copyStateFrom runs on the child before it is returned.
        if (result == null) // this means that they didn't change value, so we can just return ourselves
        {
            return this;
        }
        
        // else, we got something
        result.copyStateFrom(this);
        return result;
    }
    

    /**
     * The only path that asks newInstance for a deep copy.
     */
    final AttributeBase copy() 
    {
        return newInstance(true);
    }
    
    /**
     * The parent chain is not included in the text.
     */
    public String toString() 
    {
        StringBuffer b = new StringBuffer();
        b.append("FormatProperties [").append("properties=").append(this.properties).append(", ").append("defaultsVector=").append(this.defaultsVector).append("]");
        return b.toString();
    }

    /**
     * Appends the operator for compare codes 0 to 5 and the left endpoint to the rule name; codes
     * 6 and 7 use both endpoints. Example: name "x", code 6, endpoints "1" and "5" give "x in 1 to
     * 5", and code 7 gives "not(x in 1 to 5)". Any other code asserts and returns the bare name.
     */
    String describeCondition(GroupRecordHighlightingRule rule) 
    {
        String formulaText = rule.getName();
        
        switch(rule.getCompareType().getCode())
        {
            case 0:
            {
                formulaText += " = " + rule.getLeftEndpoint().getText();
                break;
            }
            case 1:
            {
                formulaText += " <> " + rule.getLeftEndpoint().getText();
                break;
            }
            case 2:
            {
                formulaText += " < " + rule.getLeftEndpoint().getText();
                break;
            }
            case 3:
            {
                formulaText += " <= " + rule.getLeftEndpoint().getText();
                break;
            }
            case 4:
            {
                formulaText += " > " + rule.getLeftEndpoint().getText();
                break;
            }
            case 5:
            {
                formulaText += " >= " + rule.getLeftEndpoint().getText();
                break;
            }
            case 6:
            {
                formulaText += " in " + rule.getLeftEndpoint().getText() + " to " + rule.getRightEndpoint().getText();
                break;
            }
            case 7:
            {
                formulaText = "not(" + formulaText + " in " + rule.getLeftEndpoint().getText() + " to " + rule.getRightEndpoint().getText() + ")";
                break;
            }
            default:
            {
                CrystalAssert.check(false, "Unexpected HighlightingRangeCondition");
                break;
            }
        }
              
        return formulaText;
    }

    /**
     * reportObject must be non-null, because its field definition is read to create the formula.
     */
    FormulaAttribute createFormula(FormulaContext2 context2, final String text, FormulaAttribute.ValueKind kind, ReportObjectProperty reportObjectProperty, com.jalrolor.reports.reportdefinition.FieldObject reportObject) 
    {
        FormulaAttribute formula = (FormulaAttribute)context2.createNamedPropertyWith("???", com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.FORMULA, kind, reportObjectProperty, reportObject.getFieldDefinition(), reportObject);
        formula.setFormulaInfo(text, FormulaInfo.Syntax.DEFAULT);
        return formula;
    }    
    
    /**
     * A default format is replaced through cloneFor, while any other format is modified in place.
     * The with methods below therefore change and return a non-default receiver itself.
     */
    private AttributeBase makeWritable()
    {
        if (this.isDefault())
        {
            return this.cloneFor(this);
        }
        
        return this;        
    }
    
    /**
     * The base asserts and returns its argument unchanged.
     */
    AttributeBase cloneFor(AttributeBase styleDefinition) 
    {
        CrystalAssert.check(false);
        return styleDefinition;
    }    
    
    /**
     * Compares against the effective value, including inherited ones, so a value a parent already
     * supplies leaves this format untouched and returns it.
     */
    AttributeBase withBoolean(String propertyName, boolean value) 
    {
        if (this.getBoolean2(propertyName) == value)
        {
            return this;
        }
        
        AttributeBase root = this.makeWritable();
        root.setBooleanProperty(propertyName, value);
        return root;
    }    

    AttributeBase withDouble(String propertyName, double value) 
    {
        if (this.getDouble2(propertyName) == value)
        {
            return this;
        }
        
        AttributeBase box = this.makeWritable();
        box.setDoubleProperty(propertyName, value);
        return box;
    }    
    

    AttributeBase withInt(String propertyName, int value) 
    {
        if (this.getInt2(propertyName) == value)
        {
            return this;
        }
        
        AttributeBase wrapper = this.makeWritable();
        wrapper.setIntProperty(propertyName, value);
        return wrapper;
    }    
    
    /**
     * Because getString2 returns an empty string when nothing is found, setting an empty string on
     * a missing property is a no-op. A null value never equals, so it is always written.
     */
    AttributeBase withString(String propertyName, String value) 
    {
        if (this.getString2(propertyName).equals(value))
        {
            return this;
        }
        
        AttributeBase root = this.makeWritable();
        root.setStringProperty(propertyName, value);
        return root;
    }    
    
    
    /**
     * A missing property reads as black, so setting black where nothing is stored returns this
     * unchanged.
     */
    AttributeBase withColor(String propertyName, Color value) 
    {
        Color color = this.getColor(propertyName);
        
        if (color == null && value == null)
        {
            return this;
        }
        
        if (color != null && color.equals(value))
        {
            return this;
        }
        
        AttributeBase formatProperties = this.makeWritable();
        formatProperties.setColorProperty(propertyName, value);
        return formatProperties;
    }    

    AttributeBase withFormula(final String propertyName, final FormulaAttribute value) 
    {
        // Formulas are compared by identity, so an equal but distinct formula object is still
        // written.
        if (this.getFormula(propertyName) == value)
        {
            return this;
        }
        
        AttributeBase root = this.makeWritable();
        root.setFormula(propertyName, value);
        return root;
    }    
    
  
    AttributeBase withHighlightFormula(String propertyName, FormulaAttribute value) 
    {
        // if they're the same object
        if (this.getHighlightFormula(propertyName) == value)
        {
            return this;
        }

        AttributeBase root = this.makeWritable();
        root.setHighlightFormula(propertyName, value);
        return root;
    }  

}
