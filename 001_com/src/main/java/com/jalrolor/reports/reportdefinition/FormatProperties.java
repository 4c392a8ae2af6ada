/*
 * Keeps a report object's named format settings as typed FormatProperty entries in a local map,
 * and falls back along a chain of parent instances when a name has no local entry. The typed
 * getters read through that chain and return 0, 0.0, false, "" or black when nothing resolves. The
 * setters write only to the local map and create the entry if it is absent. Formatting attributes
 * come in through applyAttributes, are compared by matchesAttribute and go out through
 * getFormattingAttribute, while formulas attach through applyFormula and
 * setFormulaFieldDefinition. At format time getCurrentFormatProperties evaluates the cached
 * formula properties into a child that inherits everything else from this instance; subclasses
 * supply names, types, instances, state copying and archive I/O.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class FormatProperties {
   /**
    * Fallback for lookups made with the inherit flag. It is set by setParent and copyFrom, and
    * getCurrentFormatProperties points its evaluated child back at this instance through it.
    */
   private FormatProperties parentProperties;
   /**
    * Local properties keyed by name. putProperty keys each entry by the property's own name, so a
    * second property with the same name replaces the first.
    */
   private final Map properties = new HashMap();
   /**
    * Lazy cache of local properties that carry a live formula, built by hasFormulaProperties. Null
    * means the cache is stale; copyFrom and setFormulaFieldDefinition reset it to null.
    */
   private ArrayList formulaProperties = null;
   /**
    * Opaque int that copyFrom carries over and toString prints; nothing else in this class reads
    * it.
    */
   private int defaultsVector;
   /** The report object these properties were loaded for; null while they stand alone. */
   private ReportObject owner = null;

   void setOwner(ReportObject owner) {
      this.owner = owner;
   }

   ReportObject getOwner() {
      return this.owner;
   }

   FormatProperties() {
   }

   /**
    * Applies each attribute whose name this subclass knows. A value goes through setPropertyValue
    * and formula info goes through applyFormula. The method returns true if either call changed
    * anything. A null or empty collection, or a default format, returns false and does nothing,
    * and unknown names are skipped. If any formula changed, the report definition's fields-in-use
    * is invalidated so that it is computed again.
    */
   boolean applyAttributes(Collection collection, ReportDefinition reportdefinition, ReportObject reportobject) {
      boolean valueChanged = false;
      boolean formulaChanged = false;
      if (collection == null) {
         return false;
      } else {
         assert !this.isDefaultFormat() : "should not modify default format";
         // Assertions may be disabled, so default formats are also refused at run time.
         if (this.isDefaultFormat()) {
            return false;
         } else if (collection.isEmpty()) {
            return false;
         } else {
            Iterator iterator = collection.iterator();

            while(iterator.hasNext()) {
               Object object = iterator.next();
               // When assertions are off, entries that are not attributes are skipped silently.
               if (!(object instanceof FormattingAttribute)) {
                  assert false : "collection contains unexpected object";
               } else {
                  FormattingAttribute formattingattribute = (FormattingAttribute)object;
                  String s = formattingattribute.getName();
                  if (this.getPropertyNames().contains(s)) {
                     if (formattingattribute.hasValue() && this.setPropertyValue(s, formattingattribute.getValue())) {
                        valueChanged = true;
                     }

                     if (formattingattribute.hasFormulaInfo() && this.applyFormula(s, formattingattribute.getFormulaInfo(), reportdefinition, reportobject)) {
                        formulaChanged = true;
                     }
                  }
               }
            }

            // Invalidated once after the loop rather than once per formula.
            if (formulaChanged) {
               reportdefinition.invalidateFieldsInUse();
            }

            return valueChanged || formulaChanged;
         }
      }
   }

   /**
    * Tells whether this format, including inherited properties, agrees with the attribute; a null
    * attribute throws. An unknown name, or a name with no resolved property, gives false. Values
    * are compared only when both sides are non-null, so a null on either side counts as a match.
    * Formula info must also agree: text, syntax and null treatment must all be equal when a
    * formula exists here.
    */
   public boolean matchesAttribute(FormattingAttribute formattingattribute) throws IllegalArgumentException {
      if (formattingattribute == null) {
         throw new IllegalArgumentException();
      } else {
         String s = formattingattribute.getName();
         if (!this.getPropertyNames().contains(s)) {
            return false;
         } else {
            FormatProperty formatproperty = this.findProperty(s, true);
            if (formatproperty == null) {
               return false;
            } else {
               if (formattingattribute.hasValue() && formattingattribute.getValue() != null && formatproperty.getValue() != null && !formattingattribute.getValue().equals(formatproperty.getValue())) {
                  return false;
               }

               if (formattingattribute.hasFormulaInfo()) {
                  FormulaDescription formuladescription = formattingattribute.getFormulaInfo();
                  FormatFormulaFieldDefinition formatformulafielddefinition = formatproperty.getFormulaFieldDefinition();
                  // Example: attribute text "x" against a property with no formula gives false,
                  // while empty or null text with no formula falls through to true.
                  if (formatformulafielddefinition == null && formuladescription != null && formuladescription.formulaText != null && formuladescription.formulaText.length() != 0) {
                     return false;
                  }

                  if (formatformulafielddefinition != null) {
                     if (!formatformulafielddefinition.getFormulaText().equals(formuladescription.formulaText)) {
                        return false;
                     }

                     if (!formatformulafielddefinition.getSyntax().equals(formuladescription.syntax)) {
                        return false;
                     }

                     if (!formatformulafielddefinition.getNullTreatment().equals(formuladescription.nullTreatment)) {
                        return false;
                     }
                  }
               }

               return true;
            }
         }
      }
   }

   /**
    * Builds one attribute for each known name that resolves here or in the parent chain, and
    * leaves out names that do not resolve. The result is a HashSet, so attributes that are equal
    * under FormattingAttribute.equals collapse into one.
    */
   public Collection getFormattingAttributes() {
      Set set = this.getPropertyNames();
      HashSet hashset = new HashSet(set.size());
      Iterator iterator = set.iterator();

      while(iterator.hasNext()) {
         String s = (String)iterator.next();
         FormattingAttribute formattingattribute = this.getFormattingAttribute(s);
         if (formattingattribute != null) {
            hashset.add(formattingattribute);
         }
      }

      return hashset;
   }

   /**
    * Returns null for a null or unknown name, or when no property resolves. Otherwise it pairs the
    * resolved value with a FormulaDescription copied from the formula definition, or with null
    * formula info when there is no formula.
    */
   public FormattingAttribute getFormattingAttribute(String s) {
      if (s != null && this.getPropertyNames().contains(s)) {
         FormatProperty formatproperty = this.findProperty(s, true);
         if (formatproperty == null) {
            return null;
         } else {
            FormulaDescription formuladescription = null;
            FormatFormulaFieldDefinition formatformulafielddefinition = formatproperty.getFormulaFieldDefinition();
            if (formatformulafielddefinition != null) {
               formuladescription = new FormulaDescription(formatformulafielddefinition.getFormulaText(), formatformulafielddefinition.getSyntax(), formatformulafielddefinition.getNullTreatment());
            }

            return new FormattingAttribute(s, formatproperty.getValue(), formuladescription);
         }
      } else {
         return null;
      }
   }

   abstract Set getPropertyNames();

   public abstract FormatPropertyType getPropertyValueType(String name);

   /**
    * Stores a value only when its runtime class fits the declared type for the name: BooleanValue
    * for BOOLEAN, an integral NumberValue for INTEGER, any NumberValue for DOUBLE, StringValue for
    * STRING and ColourValue for COLOUR. It returns true once the value is stored. It returns false
    * for an unknown name, for the UNKNOWN type or for a mismatch, each of which also trips an
    * assertion when assertions are on. Example: a NumberValue holding 2.5 for an INTEGER property
    * fails isIntegerValue and returns false.
    */
   protected boolean setPropertyValue(String s, CrystalValue crystalvalue) {
      assert !this.isDefaultFormat() : "should not change default properties";
      if (!this.getPropertyNames().contains(s)) {
         assert false : "No such property";
         return false;
      } else {
         FormatPropertyType formatpropertytype = this.getPropertyValueType(s);
         if (formatpropertytype == FormatPropertyType.UNKNOWN) {
            assert false : "format property change is not supported or invalid";
            return false;
         } else if (formatpropertytype == FormatPropertyType.BOOLEAN && crystalvalue instanceof BooleanValue) {
            this.setBooleanValue(s, (BooleanValue)crystalvalue);
            return true;
         } else if (formatpropertytype == FormatPropertyType.INTEGER && crystalvalue instanceof NumberValue && ((NumberValue)crystalvalue).isIntegerValue()) {
            this.setIntegerValue(s, (NumberValue)crystalvalue);
            return true;
         } else if (formatpropertytype == FormatPropertyType.DOUBLE && crystalvalue instanceof NumberValue) {
            this.setDoubleValue(s, (NumberValue)crystalvalue);
            return true;
         } else if (formatpropertytype == FormatPropertyType.STRING && crystalvalue instanceof StringValue) {
            this.setStringValue(s, (StringValue)crystalvalue);
            return true;
         } else if (formatpropertytype == FormatPropertyType.COLOUR && (crystalvalue == ColourValue.noColour || crystalvalue instanceof ColourValue)) {
            this.setColourValue(s, (ColourValue)crystalvalue);
            return true;
         } else {
            assert false : "property type not handled";
            return false;
         }
      }
   }

   /**
    * Attaches, replaces or clears the formula behind a property. It returns false for an unknown
    * name or a name with no FormatFormulaNameIndex for this subclass. Non-empty text with no
    * existing formula makes the field manager create a format formula field, tied to the field
    * definition when the report object is a field object. Non-empty text then creates any missing
    * property from its declared type, attaches the definition and sets the text; empty text clears
    * an existing formula. Returns true whenever a definition was found or created.
    */
   protected boolean applyFormula(String s, FormulaDescription formuladescription, ReportDefinition reportdefinition, ReportObject reportobject) {
      assert !this.isDefaultFormat() : "should not change default properties";
      if (!this.getPropertyNames().contains(s)) {
         return false;
      } else {
         FormatFormulaNameIndex formatformulanameindex = FormatFormulaNameIndex.lookup(this.getClass(), s);
         if (formatformulanameindex == null) {
            return false;
         } else {
            boolean hasFormulaText = formuladescription.formulaText != null && formuladescription.formulaText.length() > 0;
            // The lookup goes through the parent chain, so an inherited formula definition is
            // reused instead of a new field being created.
            FormatFormulaFieldDefinition formatformulafielddefinition = this.getFormulaFieldDefinition(s);
            if (formatformulafielddefinition == null && hasFormulaText) {
               FieldDefinition fielddefinition = null;
               if (reportobject != null && reportobject.isFieldObject()) {
                  fielddefinition = ((FieldObject)reportobject).getFieldDefinition();
               }

               formatformulafielddefinition = reportdefinition.getFieldManager().createFormatFormulaField(formuladescription.name, formatformulanameindex, fielddefinition, reportobject != null && reportobject.isFieldObject() ? reportobject : null);
            }

            boolean formulaApplied = false;
            if (formatformulafielddefinition != null) {
               // An inherited property counts as present here. In that case
               // setFormulaFieldDefinition creates the local entry, because its own lookup is
               // local only.
               FormatProperty formatproperty = this.findProperty(s, true);
               if (hasFormulaText) {
                  if (formatproperty == null) {
                     FormatPropertyType formatpropertytype = this.getPropertyValueType(s);
                     assert formatpropertytype != FormatPropertyType.UNKNOWN : "It cannot be unknown type";

                     this.putProperty(FormatProperty.create(formatpropertytype, s));
                  }

                  this.setFormulaFieldDefinition(s, formatformulafielddefinition);
                  // Text, syntax and null treatment are set through the report definition, after
                  // the field is attached to the property.
                  reportdefinition.setFormulaText(formatformulafielddefinition, formuladescription.formulaText, formuladescription.syntax, formuladescription.nullTreatment);
               } else if (formatproperty != null) {
                  // an empty formula text removes the existing formula
                  this.setFormulaFieldDefinition(s, (FormatFormulaFieldDefinition)null);
               }

               formulaApplied = true;
            }

            return formulaApplied;
         }
      }
   }

   protected void setParent(FormatProperties formatproperties) {
      this.parentProperties = formatproperties;
   }

   /**
    * Replaces the local properties with copies of the source's properties. Each copy gets its own
    * formula definition bound to the new property. The method also takes over the source's
    * defaults vector, and shares the source's parent. The formula cache is cleared first so the
    * next hasFormulaProperties call rebuilds it from the copies.
    */
   void copyFrom(FormatProperties formatproperties) {
      this.properties.clear();
      this.formulaProperties = null;
      Iterator iterator = formatproperties.properties.values().iterator();

      while(iterator.hasNext()) {
         FormatProperty formatproperty = (FormatProperty)iterator.next();
         this.putProperty(FormatProperty.copy(formatproperty));
      }

      this.defaultsVector = formatproperties.defaultsVector;
      this.parentProperties = formatproperties.parentProperties;
   }

   // with flag set, a property missing here is looked up in the parent chain
   private FormatProperty findProperty(String s, boolean flag) {
      // The recursion walks up until some map holds the name or the chain ends, so a local entry
      // always shadows an inherited one.
      FormatProperty formatproperty = (FormatProperty)this.properties.get(s);
      if (formatproperty == null && flag && this.parentProperties != null) {
         formatproperty = this.parentProperties.findProperty(s, flag);
      }

      return formatproperty;
   }

   private IntProperty getIntProperty(String s, boolean flag) {
      // The cast throws ClassCastException if the name resolves to a property of another kind. The
      // same applies to the four typed getters that follow.
      return (IntProperty)this.findProperty(s, flag);
   }

   private DoubleProperty getDoubleProperty(String s, boolean flag) {
      return (DoubleProperty)this.findProperty(s, flag);
   }

   private BooleanProperty getBooleanProperty(String s, boolean flag) {
      return (BooleanProperty)this.findProperty(s, flag);
   }

   private StringProperty getStringProperty(String s, boolean flag) {
      return (StringProperty)this.findProperty(s, flag);
   }

   private ColourProperty getColourProperty(String s, boolean flag) {
      return (ColourProperty)this.findProperty(s, flag);
   }

   public CrystalValue getCrystalValue(String s) {
      FormatProperty formatproperty = this.findProperty(s, true);
      return formatproperty == null ? null : formatproperty.getValue();
   }

   /**
    * Each getter has its own default when nothing resolves: 0 here, and 0.0, false, "" and black
    * for the other getters.
    */
   public int getIntValue(String s) {
      IntProperty intproperty = this.getIntProperty(s, true);
      return intproperty == null ? 0 : intproperty.getIntValue();
   }

   void setIntegerValue(String s, NumberValue ni) {
      assert ni.isIntegerValue();
      // The setters pass false to the lookup, so they update or create a local entry and never
      // change a parent's property.
      IntProperty intproperty = this.getIntProperty(s, false);
      if (intproperty == null) {
         this.putProperty(new IntProperty(s, ni));
      } else {
         intproperty.setValue((CrystalValue)ni);
      }
   }

   void setIntValue(String s, int i) {
      IntProperty intproperty = this.getIntProperty(s, false);
      if (intproperty == null) {
         this.putProperty(new IntProperty(s, i));
      } else {
         intproperty.setValue(i);
      }

   }

   public double getDoubleValue(String s) {
      DoubleProperty doubleproperty = this.getDoubleProperty(s, true);
      return doubleproperty == null ? 0.0D : doubleproperty.getDoubleValue();
   }

   void setDoubleValue(String s, NumberValue ni) {
      DoubleProperty doubleproperty = this.getDoubleProperty(s, false);
      if (doubleproperty == null) {
         this.putProperty(new DoubleProperty(s, ni));
      } else {
         doubleproperty.setValue((CrystalValue)ni);
      }

   }

   void setDoubleValue(String s, double f) {
      DoubleProperty doubleproperty = this.getDoubleProperty(s, false);
      if (doubleproperty == null) {
         this.putProperty(new DoubleProperty(s, f));
      } else {
         doubleproperty.setValue(f);
      }

   }

   public boolean getBooleanValue(String s) {
      BooleanProperty booleanproperty = this.getBooleanProperty(s, true);
      return booleanproperty == null ? false : booleanproperty.getBooleanValue();
   }

   void setBooleanValue(String s, BooleanValue z) {
      BooleanProperty booleanproperty = this.getBooleanProperty(s, false);
      if (booleanproperty == null) {
         this.putProperty(new BooleanProperty(s, z));
      } else {
         booleanproperty.setValue((CrystalValue)z);
      }

   }

   void setBooleanValue(String s, boolean flag) {
      BooleanProperty booleanproperty = this.getBooleanProperty(s, false);
      if (booleanproperty == null) {
         this.putProperty(new BooleanProperty(s, flag));
      } else {
         booleanproperty.setValue(flag);
      }

   }

   public String getStringValue(String s) {
      StringProperty stringproperty = this.getStringProperty(s, true);
      return stringproperty == null ? "" : stringproperty.getStringValue();
   }

   void setStringValue(String s, StringValue stringvalue) {
      StringProperty stringproperty = this.getStringProperty(s, false);
      if (stringproperty == null) {
         this.putProperty(this.createStringProperty(s, stringvalue));
      } else {
         stringproperty.setValue((CrystalValue)stringvalue);
      }

   }

   void setStringValue(String s, String value) {
      StringProperty stringproperty = this.getStringProperty(s, false);
      if (value != null) {
         // Non-null strings are interned before they are stored, so equal texts share one
         // instance.
         value = value.intern();
      }

      if (stringproperty == null) {
         this.putProperty(this.createStringProperty(s, value));
      } else {
         stringproperty.setStringValue(value);
      }

   }

   /**
    * Overridable factories that let a subclass store a subtype of StringProperty.
    */
   protected StringProperty createStringProperty(String s, String value) {
      return new StringProperty(s, value);
   }

   protected StringProperty createStringProperty(String s, StringValue stringvalue) {
      return new StringProperty(s, stringvalue);
   }

   public Color getColourValue(String s) {
      ColourProperty colourproperty = this.getColourProperty(s, true);
      return colourproperty == null ? Color.black : colourproperty.getColour();
   }

   void setColourValue(String s, ColourValue colourvalue) {
      ColourProperty colourproperty = this.getColourProperty(s, false);
      if (colourproperty == null) {
         this.putProperty(new ColourProperty(s, colourvalue));
      } else {
         colourproperty.setValue(colourvalue);
      }

   }

   void setColourValue(String s, Color color) {
      ColourProperty colourproperty = this.getColourProperty(s, false);
      if (colourproperty == null) {
         this.putProperty(new ColourProperty(s, color));
      } else {
         colourproperty.setValue(color);
      }

   }

   public FormatFormulaFieldDefinition getFormulaFieldDefinition(String s) {
      // The lookup is inherited, so a formula defined on a parent is returned here as well.
      FormatProperty formatproperty = this.findProperty(s, true);
      return formatproperty == null ? null : formatproperty.getFormulaFieldDefinition();
   }

   /**
    * On a default format only a null definition is expected, and nothing is stored. Otherwise the
    * method makes sure a local property exists, creating one of the declared type if needed. It
    * binds the definition back to that property with its name index before attaching it, which
    * registers the definition, and then drops the formula cache. Passing null detaches the formula
    * but keeps the local property.
    */
   void setFormulaFieldDefinition(String s, FormatFormulaFieldDefinition formatformulafielddefinition) {
      FormatFormulaNameIndex formatformulanameindex = FormatFormulaNameIndex.lookup(this.getClass(), s);
      if (this.isDefaultFormat()) {
         assert formatformulafielddefinition == null;
      } else {
         FormatProperty formatproperty = this.findProperty(s, false);
         if (formatproperty == null) {
            FormatPropertyType formatpropertytype = this.getPropertyValueType(s);
            formatproperty = FormatProperty.create(formatpropertytype, s);
            // Put straight into the map under the name that was passed in.
            this.properties.put(s, formatproperty);
         }

         if (formatformulafielddefinition != null) {
            formatformulafielddefinition.setFormatProperty(formatproperty, formatformulanameindex);
         }

         formatproperty.setFormulaFieldDefinition(formatformulafielddefinition);
         this.formulaProperties = null;
      }
   }

   /**
    * Subclasses override this to mark default instances, which the mutators above refuse to
    * change.
    */
   public boolean isDefaultFormat() {
      return false;
   }

   /** One bit per property that copyStateFrom found different; the subclass defines the bits. */
   private int changeFlags = 0;

   void setChangeFlags(int changeFlags) {
      this.changeFlags = changeFlags;
   }

   int getChangeFlags() {
      return this.changeFlags;
   }

   /**
    * Readies a shared default instance: builds its formula-property cache once (it holds no
    * formulas), so the shared instance is never filled lazily later.
    */
   void initDefaults() {
      this.hasFormulaProperties();
   }

   /**
    * Hands the field being formatted to each local property's formula definition; entries with no
    * formula pass null to the static helper. Inherited properties are not visited.
    */
   public void setFieldDefinitionBeingFormatted(FieldDefinition fielddefinition) {
      Iterator iterator = this.properties.values().iterator();

      while(iterator.hasNext()) {
         FormatProperty formatproperty = (FormatProperty)iterator.next();
         assert !this.isDefaultFormat() || formatproperty.getFormulaFieldDefinition() == null;

         FormatFormulaFieldDefinition.setFieldDefinitionBeingFormatted(formatproperty.getFormulaFieldDefinition(), fielddefinition);
      }

   }

   /**
    * Same walk as the method above, for the report object; only local properties are reached.
    */
   void setReportObjectBeingFormatted(ReportObject reportobject) {
      Iterator iterator = this.properties.values().iterator();

      while(iterator.hasNext()) {
         FormatProperty formatproperty = (FormatProperty)iterator.next();
         assert !this.isDefaultFormat() || formatproperty.getFormulaFieldDefinition() == null;

         FormatFormulaFieldDefinition.setReportObjectBeingFormatted(formatproperty.getFormulaFieldDefinition(), reportobject);
      }

   }

   public int getDefaultsVector() {
      return this.defaultsVector;
   }

   void setDefaultsVector(int i) {
      this.defaultsVector = i;
   }

   void putProperty(FormatProperty formatproperty) {
      // The formula cache is not reset here; only copyFrom and setFormulaFieldDefinition reset it.
      this.properties.put(formatproperty.getName(), formatproperty);
   }

   void removeProperty(String s) {
      this.properties.remove(s);
   }

   /**
    * Adds each local formula's dependencies to the set, and only when the options ask for format
    * formulas.
    */
   public void collectDependencies(Set set, DependencyFieldSetOptions dependencyfieldsetoptions) {
      if (dependencyfieldsetoptions.includeFormatFormulas) {
         Iterator iterator = this.properties.values().iterator();

         while(iterator.hasNext()) {
            FormatProperty formatproperty = (FormatProperty)iterator.next();
            formatproperty.collectDependencies(set, dependencyfieldsetoptions);
         }

      }
   }

   public boolean hasFormulaProperties() {
      // the list is cached until a formula definition changes
      if (this.formulaProperties == null) {
         this.formulaProperties = new ArrayList(0);
         Iterator iterator = this.properties.values().iterator();

         while(iterator.hasNext()) {
            FormatProperty formatproperty = (FormatProperty)iterator.next();
            if (formatproperty.hasFormula()) {
               this.formulaProperties.add(formatproperty);
            }
         }

         assert !this.isDefaultFormat() || this.formulaProperties.size() == 0;
      }

      return this.formulaProperties.size() > 0;
   }

   /**
    * True when this object holds properties of its own, so its format differs from the one it
    * inherits.
    */
   boolean hasNonDefaultFormats() {
      return !this.properties.isEmpty();
   }

   /**
    * The lookup is inherited, and a property whose formula is null or invalid counts as having no
    * formula.
    */
   public boolean isFormulaProperty(String s) {
      FormatProperty formatproperty = this.findProperty(s, true);
      return formatproperty != null && formatproperty.hasFormula();
   }

   /**
    * Resolves formulas for the current fetch. With no formula properties it returns this.
    * Otherwise it evaluates each cached formula property. Any property that yields a new object
    * goes into one non-default child, made lazily, whose parent is this, so unchanged properties
    * are read through the parent. If every evaluation returns its own property, the original is
    * returned. Otherwise the child receives copyStateFrom(this) and is returned. Fetch failures
    * propagate as FieldFetchException.
    */
   public FormatProperties getCurrentFormatProperties(IFetchFieldValues ifetchfieldvalues) throws FieldFetchException {
      if (!this.hasFormulaProperties()) {
         return this;
      } else {
         FormatProperties formatproperties = null;
         // The cache is non-null here because hasFormulaProperties built it if it was needed.
         int i = this.formulaProperties.size();

         for(int j = 0; j < i; ++j) {
            FormatProperty formatproperty = (FormatProperty)this.formulaProperties.get(j);
            FormatProperty formatproperty1 = formatproperty.evaluate(ifetchfieldvalues);
            if (formatproperty1 != formatproperty) {
               // evaluated values go into a child that inherits everything else from this
               if (formatproperties == null) {
                  formatproperties = this.newInstance(false);
                  formatproperties.setParent(this);
               }

               formatproperties.putProperty(formatproperty1);
            }
         }

         if (formatproperties == null) {
            return this;
         } else {
            formatproperties.copyStateFrom(this);
            return formatproperties;
         }
      }
   }

   final FormatProperties createDefaults() {
      // Builds a fresh default instance of the same subclass.
      return this.newInstance(true);
   }

   abstract FormatProperties newInstance(boolean defaults);

   abstract void copyStateFrom(FormatProperties source);

   abstract void save(IOutputArchive archive) throws SaveLoadException, ArchiveException;

   abstract void load(IInputArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException;

   public String toString() {
      return "FormatProperties [properties=" + this.properties + ", defaultsVector=" + this.defaultsVector + "]";
   }

   FormatProperties getWritableFormat() {
      // A default instance is exchanged for a writable one through toWritable; any other instance
      // is changed in place.
      return this.isDefaultFormat() ? this.toWritable(this) : this;
   }

   FormatProperties toWritable(FormatProperties formatproperties) {
      // The base version asserts false and returns its argument unchanged.
      assert false;
      return formatproperties;
   }

   /**
    * Copy-on-write setter, and the other with-methods follow the same rule. If the resolved value,
    * inherited or default, already equals the new one, this is returned untouched. Otherwise the
    * value is set on this or on the writable format and that object is returned, so callers use
    * the result. Example: if getBooleanValue gives false, withBooleanValue(name, false) returns
    * this and stores nothing.
    */
   FormatProperties withBooleanValue(String s, boolean flag) {
      if (this.getBooleanValue(s) == flag) {
         return this;
      } else {
         FormatProperties formatproperties = this.getWritableFormat();
         formatproperties.setBooleanValue(s, flag);
         return formatproperties;
      }
   }

   FormatProperties withDoubleValue(String s, double d) {
      if (this.getDoubleValue(s) == d) {
         return this;
      } else {
         FormatProperties formatproperties = this.getWritableFormat();
         formatproperties.setDoubleValue(s, d);
         return formatproperties;
      }
   }

   FormatProperties withIntValue(String s, int i) {
      if (this.getIntValue(s) == i) {
         return this;
      } else {
         FormatProperties formatproperties = this.getWritableFormat();
         formatproperties.setIntValue(s, i);
         return formatproperties;
      }
   }

   FormatProperties withStringValue(String s, String value) {
      // The resolved string, "" when nothing resolves, is compared with equals.
      if (this.getStringValue(s).equals(value)) {
         return this;
      } else {
         FormatProperties formatproperties = this.getWritableFormat();
         formatproperties.setStringValue(s, value);
         return formatproperties;
      }
   }

   FormatProperties withColourValue(String s, Color color) {
      Color color1 = this.getColourValue(s);
      // Two nulls, or two equal colours, leave this unchanged.
      if (color1 == null && color == null) {
         return this;
      } else if (color1 != null && color1.equals(color)) {
         return this;
      } else {
         FormatProperties formatproperties = this.getWritableFormat();
         formatproperties.setColourValue(s, color);
         return formatproperties;
      }
   }

   FormatProperties withFormulaFieldDefinition(String s, FormatFormulaFieldDefinition formatformulafielddefinition) {
      // Definitions are compared by identity, not by content.
      if (this.getFormulaFieldDefinition(s) == formatformulafielddefinition) {
         return this;
      } else {
         FormatProperties formatproperties = this.getWritableFormat();
         formatproperties.setFormulaFieldDefinition(s, formatformulafielddefinition);
         return formatproperties;
      }
   }

   /**
    * Scans only local properties and returns true at the first one with any formula definition
    * attached, valid or not, whereas hasFormulaProperties skips invalid ones.
    */
   boolean hasFormulaFieldDefinitions() {
      Iterator iterator = this.properties.values().iterator();

      FormatProperty formatproperty;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         formatproperty = (FormatProperty)iterator.next();
      } while(formatproperty.getFormulaFieldDefinition() == null);

      return true;
   }
}
