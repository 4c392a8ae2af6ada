package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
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

/** The definitions and values of the Format properties of an object are kept here.
 * 
 * Each type must define its own enum type.
 *
 * <p>The properties are kept in an {@link EnumMap}; its key is the property enum, the value is the property.
 * Lookups that do not find a property here fall back to the parent properties, if one is set.
 */

public abstract class FormatProperties<T extends Enum<T> & FormatPropertiesEnum>
{      
  /** The parent {@link FormatProperties} of this {@link FormatProperties}.
   * <p/>
   * <i>This field is explicitly set via the package protected setParentProperties function
   *    or copied by copyFrom.</i>
   */
  private FormatProperties<T> parentProperties;
     
  /** The class of Enum representing the property keys. */
  private final Class<T> enumType;
  
  /** The properties keyed by their enum. */
  private final EnumMap<T, FormatProperty<T>> propertyMap;

  /** 
   * The cached row dependent properties. This cache is invalidated (i.e. changed to null) when a formula definition is set or copyFrom runs.
   */
  private List<FormatProperty> cachedFormatProperties = null;
  private int defaultsVector;
  
  /**
   * The EnumMap needs the enum class when it is built. The same class is kept in enumType for
   * isKnownProperty.
   */
  FormatProperties(Class<T> enumType){
    this.enumType = enumType;
    this.propertyMap = new EnumMap<T, FormatProperty<T>>(enumType);
  }

  /**
   * Is the <code>enumInstance</code> one of the known enums for this {@link FormatProperties}.
   * @return <code>true</code> if the <code>enumInstance</code> is one of the known enums for this {@link FormatProperties}.
   */
  private boolean isKnownProperty(T enumInstance){
    // Identity comparison is enough because enum constants are singletons. A null enumInstance
    // never matches, so an attribute without a name is skipped.
    for (Enum formatPropertyName : enumType.getEnumConstants()) {
      if (enumInstance == formatPropertyName){
        return true;
      }
    }
    return false;
  }

  /**
   * @param formattingAttributes collection of {@link FormattingAttribute}.
   * @param modelToBeNotified if there are changes to the formulas then notify this model.
   * @param object the report object being formatted; may be <code>null</code>.
   * @return <code>true</code> if any of the attributes were applied. They may only partially apply; e.g. if the propertyName is not known but the value is, only the value is
   * applied.<p/>
   * However, <code>true</code> means that some effort has been applied; it doesn't mean that every attribute was applied.
   */
  @SuppressWarnings("unchecked")
  boolean applyAttributes(Collection formattingAttributes, ReportDefinitionModel modelToBeNotified, ReportObject object){
    // A null collection and an empty collection both report that nothing was applied, and the
    // model gets no notification.
    if (formattingAttributes == null){
      return false;
    }
    if (formattingAttributes.isEmpty()){
      return false;
    }

    boolean valueApplied = false;
    boolean formulaApplied = false;

    // The raw collection is cast without a check. An element of another type fails with
    // ClassCastException in this loop.
    for (FormattingAttribute<T> formattingAttribute : (Collection<FormattingAttribute<T>>)formattingAttributes){
      T enumName = formattingAttribute.getAttributeName();
      
      // Unknown names are skipped rather than rejected, so one bad attribute does not stop the
      // rest.
      if (!isKnownProperty(enumName)){
        continue;
      }
      // The value and the formula are applied independently. An attribute may carry both, and
      // either one may succeed alone.
      if (formattingAttribute.hasValue()){
        if (setPropertyValue(enumName, formattingAttribute.getValue())){
          valueApplied = true;
        }
      }
      if (formattingAttribute.hasFormatFormulaInfo()){
        if (applyFormulaAttribute(enumName, formattingAttribute.getFormatFormulaInfo(), modelToBeNotified, object)){
          formulaApplied = true;
        }
      }            
    }
    
    // The model is told once after the loop, so several formula changes give a single
    // notification. modelToBeNotified must not be null whenever a formula can be applied.
    if (formulaApplied){
      modelToBeNotified.formulasChanged();
    }

    return valueApplied || formulaApplied;
  }

  /**
   * @param attribute the attribute to compare with.
   * @return true if the property in this matches the <code>attribute</code>.
   * If the properties do not match, this is not necessarily a "bad" thing. 
   * @throws IllegalArgumentException if <code>attribute</code> is <code>null</code>.
   */
  public boolean matchesAttribute(FormattingAttribute<T> attribute) throws IllegalArgumentException{
    if (attribute == null){
      throw new IllegalArgumentException();
    }
    // The lookup includes the parents, so an attribute can match a value inherited from a parent.
    FormatProperty<T> ourProperty = findProperty(attribute.getAttributeName(), true);
    if (ourProperty == null){
      return false;
    }
    if (attribute.hasValue()){
      // A null value on either side counts as a match. Only two non-null values that differ give a
      // mismatch.
      if ((attribute.getValue() != null) && (ourProperty.getValue() != null)){
        if (!attribute.getValue().equals(ourProperty.getValue())){
          return false;
        }
      }
    }
    if (attribute.hasFormatFormulaInfo()){
      // There is a Formula in the attribute; so it must match here.
      FormulaDescription formatFormula = attribute.getFormatFormulaInfo();
  
      FormatFormulaFieldDefinition overwriteFormula = ourProperty.getFormulaDefinition();
      // With no formula here, an attribute with null or empty text still matches. Only non-empty
      // text is a mismatch.
      if (overwriteFormula == null){
        if (formatFormula != null && formatFormula.formulaText != null && formatFormula.formulaText.length() != 0){
          return false;
        }
      } else {
        // formatFormula is not null here because hasFormatFormulaInfo checked it. Text, syntax and
        // null treatment must all be equal; the formula name is not compared.
        if (!overwriteFormula.getFormulaText().equals(formatFormula.formulaText)){
          return false;
        }
        if (!overwriteFormula.getFormulaSyntax().equals(formatFormula.formulaSyntax)){
          return false;
        }
        if (!overwriteFormula.getNullTreatment().equals(formatFormula.nullTreatment)){
          return false;
        }
      }
    }
    return true;
  }

  /** Get the enum instances and their values as a collection of {@link FormattingAttribute}s. 
   * This is the reverse of {@link #applyAttributes(Collection, ReportDefinitionModel, ReportObject)}. 
   */
  public Collection getAttributes(){
    // Only keys stored in this object are listed. Each one resolves locally, so inherited
    // properties never appear in the result.
    Set attributes = new HashSet(propertyMap.keySet().size());
    for (T attributeName : propertyMap.keySet()){
      FormattingAttribute<T> attributeFormat = getAttribute(attributeName);
      if (attributeFormat != null){
        attributes.add(attributeFormat);
      }
    }
    
    return attributes;    
  }

  /** Get the attribute definition for the T enum <code>attributeName</code>.
   * This is not the same as the "get" property value. The result is <code>null</code>
   * if <code>attributeName</code> is <code>null</code> or no property is found (the parent is searched too).
   */
  public FormattingAttribute<T> getAttribute(T attributeName){
    if (attributeName == null){
      return null;
    }
    FormatProperty<T> ourProperty = findProperty(attributeName, true);
    if (ourProperty == null){
      return null;
    }
    
    // A new FormulaDescription is built from the name, text, syntax and null treatment, so the
    // attribute does not hold the definition object itself.
    FormulaDescription fd = null;
    FormatFormulaFieldDefinition ffFD = ourProperty.getFormulaDefinition();
    if (ffFD != null){
      fd = new FormulaDescription(ffFD.getName(), ffFD.getFormulaText(),
                                  ffFD.getFormulaSyntax(), ffFD.getNullTreatment());
    }
    // The three-argument constructor treats a null value as absent. A property that has only a
    // formula gives an attribute whose hasValue is false.
    return new FormattingAttribute<T>(
        attributeName, 
        ourProperty.getValue(),
        fd);    
  }
  
  
  public abstract FormatPropertyType getPropertyValueType(T propertyName) ;
  
  /** Sets the value of a property if the value matches the property's type.
   * @param propertyName The property name
   * @param value the new value
   * @return <code>true</code> if the property was set.
   */
  protected boolean setPropertyValue(T propertyName, CrystalValue value){
    // The type comes from the enum constant itself, not from getPropertyValueType.
    FormatPropertyType valueType = propertyName.getType();
    if (valueType == FormatPropertyType.UNKNOWN){
      assert (false):"format property change is not supported or invalid";
      return false;
    }

    // Each branch needs the value's class to fit the declared type. A mismatch reaches the last
    // branch and returns false, after asserting when assertions are enabled.
    if (valueType == FormatPropertyType.BOOLEAN && value instanceof BooleanValue){
      setBooleanValue(propertyName, (BooleanValue)value);
    } else if (valueType == FormatPropertyType.INT && value instanceof NumberValue && ((NumberValue)value).isIntegerValue()){
      setIntValue(propertyName, (NumberValue)value);
    } else if (valueType == FormatPropertyType.DOUBLE && value instanceof NumberValue){
      setDoubleValue(propertyName, (NumberValue)value);
    } else if (valueType == FormatPropertyType.STRING && value instanceof StringValue){
      setStringValue(propertyName, (StringValue)value);

    } else if (valueType == FormatPropertyType.COLOUR &&
              (value == ColourValue.noColour || value instanceof ColourValue)){
      setColourValue(propertyName, (ColourValue)value);
    } else {
      assert(false):"property type not handled"; 
      return false;
    }
    return true;      
  }

  /**
   *
   * @param attributeName the name of the field format attribute.
   * @param modelToBeNotified if there are changes to the formulas then notify this model.
   * @param object the report object being formatted; may be <code>null</code>.
   * @return <code>true</code> if a format formula was found or created for the attribute.
   */
  protected boolean applyFormulaAttribute(Enum attributeName,
                                          FormulaDescription formulaInfo,
                                          ReportDefinitionModel modelToBeNotified,
                                          ReportObject object){
    // Only a property that has a format formula name index for this concrete class can take a
    // formula. Any other property is refused without touching the model.
    FormatFormulaNameIndex formatFormulaName = FormatFormulaNameIndex.lookup(this.getClass(), attributeName);
    if (formatFormulaName == null){
      // The property has no format formula index.
      return false;
    }
    // Null or empty text means the formula is being removed, not set.
    boolean hasFormula = formulaInfo.formulaText != null && formulaInfo.formulaText.length() > 0;

    // The lookup includes the parents, so an inherited formula is reused instead of a new one
    // being created.
    FormatFormulaFieldDefinition formatFieldDefinition = this.getFormulaDefinition((T)attributeName);

    // A formula field is created only when the text is non-empty and no formula exists yet.
    // Removing a formula never creates one.
    if (formatFieldDefinition == null && hasFormula) {
      FieldDefinition fieldBeingFormatted = null;
      // Only a FieldObject supplies a field definition. For a TextObject the field stays null.
      if (object != null && object instanceof FieldObject) {
        fieldBeingFormatted = ((FieldObject) object).getFieldDefinition();
      }

      ReportObject reportObjectBeingFormatted = null;
      // A TextObject is passed on only when it is visible. Any other object type gives null.
      if (object != null && (object instanceof FieldObject ||
                             (object instanceof TextObject && object.isVisible() == true)
      )) {
        reportObjectBeingFormatted = object;
      }
      // if Formula does not exist then create new formula field and
      // the field manager register it
      formatFieldDefinition = modelToBeNotified.getFieldManager().createFormatFormulaField(
          null, // owner
          formatFormulaName,
          fieldBeingFormatted,
          reportObjectBeingFormatted);
    }
    // The result is true even when the formula is only cleared, as long as a definition existed.
    boolean hasBeenApplied = formatFieldDefinition != null;

    if (formatFieldDefinition != null){
      // This may find a parent's property. setFormulaDefinition below still writes to a local
      // property, so the parent is left unchanged.
      FormatProperty<T> property = this.findProperty((T)attributeName, true);
      if (hasFormula){
        // A missing property is created with the type from getPropertyValueType before the formula
        // is attached.
        if (property == null){
          FormatPropertyType valueType = this.getPropertyValueType((T)attributeName);
          assert (valueType != FormatPropertyType.UNKNOWN):"It cannot be unknown type";
          this.addProperty(FormatProperty.create(valueType, (T)attributeName));
        }

        // The formula is attached locally first. The model then updates its text, syntax and null
        // treatment.
        this.setFormulaDefinition((T)attributeName, formatFieldDefinition);
        // update the formula text and options.
        modelToBeNotified.setFormulaText(
            formatFieldDefinition, 
            formulaInfo.formulaText, formulaInfo.formulaSyntax, formulaInfo.nullTreatment);
      } else {
        // if there is no text then we "delete" the formula but do not remove it from field manager.
        // get the property and set its formula field to null
          if (property != null){
            // The formula is detached only from this object; it stays registered with the field
            // manager. If the property was inherited, a local property with no formula now shadows
            // the parent's formula.
            this.setFormulaDefinition((T)attributeName, (FormatFormulaFieldDefinition)null);
          }
        }
    }
    return hasBeenApplied;
  }

  /** Set the parent properties used when a property is not found here.
   * @param parentProperties
   * <code>parentProperties</code> can be <code>null</code>.
   */
  final void setParentProperties(FormatProperties<T> parentProperties){
    // Null ends the chain, and lookups then stop at this object. The chain must not lead back to
    // this object, or findProperty recurses without end.
    this.parentProperties = parentProperties;
  }

  /** Clears the previous properties and copies those of <code>source</code>,
   * together with its defaults vector and its {@link #parentProperties}.
   */
  final void copyFrom(FormatProperties<T> source) {
    // Each property is duplicated with FormatProperty.copy, which gives it its own copy of the
    // formula definition. The parent reference is shared, not copied.
    this.propertyMap.clear();
    cachedFormatProperties = null;
    for (FormatProperty<T> sourceProperty : source.propertyMap.values()) {
      addProperty(sourceProperty.copy());
    }
    this.defaultsVector = source.defaultsVector;
    this.parentProperties = source.parentProperties;
  }
  
  /** This searches the {@link #parentProperties} too if <code>useParent</code> is set.
   * @return The property
   */
  private FormatProperty<T> findProperty(T propertyName, boolean useParent){
    // The recursion walks the whole parent chain, and the nearest object that holds the key wins.
    FormatProperty<T> formatProperty = propertyMap.get(propertyName);
    if (formatProperty == null && useParent && this.parentProperties != null){
      formatProperty = parentProperties.findProperty(propertyName, useParent);
    }
    return formatProperty;
  }

  /** Check parentProperties if not found.
   * @throws ClassCastException if the object's not {@link IntProperty}.
   * @return the property; <code>null</code> if not found.
   */
  private IntProperty findIntProperty(T propertyName, boolean useParent){
    // The cast throws ClassCastException if the key was stored with another property class.
    return (IntProperty)findProperty(propertyName, useParent);
  }

  /** Check parentProperties if not found.
   * @throws ClassCastException if the object's not {@link DoubleProperty}.
   * @return the property; <code>null</code> if not found.
   */
  private DoubleProperty findDoubleProperty(T propertyName, boolean useParent){
    return (DoubleProperty)findProperty(propertyName, useParent);
  }

  /** Check parentProperties if not found.
   * @throws ClassCastException if the object's not {@link BooleanProperty}.
   * @return the property; <code>null</code> if not found.
   */
  private BooleanProperty<T> findBooleanProperty(T propertyName, boolean useParent){
    return (BooleanProperty<T>)findProperty(propertyName, useParent);
  }

  /** Check parentProperties if not found.
   * @throws ClassCastException if the object's not {@link StringProperty}.
   * @return the property; <code>null</code> if not found.
   */
  private StringProperty<T> findStringProperty(T propertyName, boolean useParent){
    return (StringProperty<T>)findProperty(propertyName, useParent);
  }

  /** Check parentProperties if not found.
   * @throws ClassCastException if the object's not {@link ColourProperty}.
   * @return the property; <code>null</code> if not found.
   */
  private ColourProperty<T> findColourProperty(T propertyName, boolean useParent){
    return (ColourProperty<T>)findProperty(propertyName, useParent);
  }
  
  /**
   * This returns null when neither this object nor any parent has the property. The typed getters
   * return a default instead.
   */
  public CrystalValue getPropertyValue(T propertyName){
    FormatProperty<T> formatProperty = findProperty(propertyName, true);
    if (formatProperty == null){
      return null;
    }
    return formatProperty.getValue();
  }

  /** Check parentProperties if not found.
   * @return the int value; zero if not found.
   */
  public int getIntValue(T propertyName){
    // A missing property reads as 0, which cannot be told apart from a stored 0.
    IntProperty prop = findIntProperty(propertyName, true);
    if (prop == null){
      return 0;
    }
    return prop.getIntValue();
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setIntValue(T propertyName, NumberValue value){
    // This is only asserted. With assertions off, a non-integer value is stored as is.
    assert(value.isIntegerValue());
    // useParent is false, so the write never changes a parent. It shadows the parent's property
    // with a local one.
    IntProperty intProperty = findIntProperty(propertyName, false);
    if (intProperty == null){
      addProperty(new IntProperty(propertyName, value));
    } else {
      intProperty.setValue(value);
    }
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setInt(T propertyName, int value){
    IntProperty intProperty = findIntProperty(propertyName, false);
    if (intProperty == null){
      addProperty(new IntProperty(propertyName, value));
    } else {
      intProperty.setIntValue(value);
    }
  }

  /** Check parentProperties if not found.
   * @return the double value; zero if not found.
   */
  public double getDoubleValue(T propertyName){
    DoubleProperty doubleProperty = findDoubleProperty(propertyName, true);
    if (doubleProperty == null){
      return 0.0;
    }
    return doubleProperty.getDoubleValue();
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setDoubleValue(T propertyName, NumberValue value){
    DoubleProperty doubleProperty = findDoubleProperty(propertyName, false);
    if (doubleProperty == null){
      addProperty(new DoubleProperty(propertyName, value));
    } else {
      doubleProperty.setValue(value);
    }
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setDouble(T propertyName, double value){
    DoubleProperty doubleProperty = findDoubleProperty(propertyName, false);
    if (doubleProperty == null){
      addProperty(new DoubleProperty(propertyName, value));
    } else {
      doubleProperty.setDoubleValue(value);
    }
  }

  /** Check parentProperties if not found.
   * @return the boolean value; <code>false</code> if not found.
   */
  public boolean getBooleanValue(T propertyName){
    BooleanProperty booleanProperty = findBooleanProperty(propertyName, true);
    if (booleanProperty == null){
      return false;
    }
    return booleanProperty.getBooleanValue();
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setBooleanValue(T propertyName, BooleanValue value){
    BooleanProperty booleanProperty = findBooleanProperty(propertyName, false);
    if (booleanProperty == null){
      addProperty(new BooleanProperty(propertyName, value));
    } else {
      booleanProperty.setValue(value);
    }
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setBoolean(T propertyName, boolean value){
    BooleanProperty booleanProperty = findBooleanProperty(propertyName, false);
    if (booleanProperty == null){
      addProperty(new BooleanProperty(propertyName, value));
    } else {
      booleanProperty.setBooleanValue(value);
    }
  }

  /** Check parentProperties if not found.
   * @return the value; an empty string if not found.
   */
  public String getStringValue(T propertyName){
    StringProperty stringProperty = findStringProperty(propertyName, true);
    if (stringProperty == null){
      return "";
    }
    return stringProperty.getString();
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setStringValue(T propertyName, StringValue value) {
    StringProperty stringProperty = findStringProperty(propertyName, false);
    if (stringProperty == null){
      addProperty(newStringPropertyFromValue(propertyName, value));
    } else {
      stringProperty.setValue(value);
    }
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setString(T propertyName, String value) {
    // Non-null strings are interned, so equal texts share one instance. Null is stored as is.
    value = (value==null?value:value.intern());
    StringProperty stringProperty = findStringProperty(propertyName, false);
    if (stringProperty == null){
      addProperty(createStringProperty(propertyName, value));
    } else {
      stringProperty.setString(value);
    }
  }

  /**
   * A subclass can override this method and the next one to supply a StringProperty subtype.
   */
  protected StringProperty<T> createStringProperty(T propertyName, String value) {
    return new StringProperty<T>(propertyName, value);
  }
  
  protected StringProperty<T> newStringPropertyFromValue(T propertyName, StringValue value) {
    return new StringProperty<T>(propertyName, value);
  }

  /** Check parentProperties if not found.
   * @return the value; black if not found.
   */
  public Color getColourValue(T propertyName){
    ColourProperty colourProperty = findColourProperty(propertyName, true);
    if (colourProperty == null){
      // A missing colour reads as black.
      return Color.black;
    }
    return colourProperty.getColor();
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setColourValue(T propertyName, ColourValue value) {
    ColourProperty colourProperty = findColourProperty(propertyName, false);
    if (colourProperty == null){
      addProperty(new ColourProperty(propertyName, value));
    } else {
      colourProperty.setValue(value);
    }
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setColour(T propertyName, Color value) {
    ColourProperty colourProperty = findColourProperty(propertyName, false);
    if (colourProperty == null){
      addProperty(new ColourProperty(propertyName, value));
    } else {
      colourProperty.setColour(value);
    }
  }

  public FormatFormulaFieldDefinition getFormulaDefinition(T propertyName){
    FormatProperty<T> formatProperty = findProperty(propertyName, true);
    if (formatProperty == null){
      return null;
    }
    return formatProperty.getFormulaDefinition();
  }

  /** This sets the value only in this object; not in the parent.
   */
  void setFormulaDefinition(T propertyName, FormatFormulaFieldDefinition definition){
    // The name index is looked up even when definition is null, but it is used only when a
    // definition is bound.
    FormatFormulaNameIndex formatFormulaName = FormatFormulaNameIndex.lookup(this.getClass(), propertyName);

    FormatProperty<T> formatProperty = findProperty(propertyName, false);
    if (formatProperty == null){
      formatProperty = FormatProperty.create(getPropertyValueType(propertyName), propertyName);
      propertyMap.put(propertyName, formatProperty);
    }
    // The definition is told which property owns it. FormatProperty.setFormulaDefinition asserts
    // this ownership on the next change.
    if (definition != null){
      definition.setFormatProperty(formatProperty, formatFormulaName);
    }
    formatProperty.setFormulaDefinition(definition);
    // Any formula change empties the row-dependent cache, which hasRowDependentProperties then
    // rebuilds.
    cachedFormatProperties = null;
  }
  
  void setFieldDefinitionBeingFormatted(FieldDefinition fieldDefinition){
    // Only local properties are updated; the formulas held by parents are left as they are.
    for (FormatProperty formatProperty : propertyMap.values()){
      FormatFormulaFieldDefinition.setFieldDefinitionBeingFormatted(
          formatProperty.getFormulaDefinition(), fieldDefinition);
    }
  }

  /**
   * As above, only local properties are updated.
   */
  void setReportObjectBeingFormatted(ReportObject reportObject){
    for (FormatProperty formatProperty : propertyMap.values()){
      FormatFormulaFieldDefinition.setReportObjectBeingFormatted(
          formatProperty.getFormulaDefinition(), reportObject);
    }
  }

  /** 
   * @return the defaultsVector.
   */
  public final int getDefaultsVector() {
    return defaultsVector;
  }
  /**
   * @param defaultsVector The defaultsVector to set.
   */
  final void setDefaultsVector(int defaultsVector) {
    this.defaultsVector = defaultsVector;
  }

  /**
   *
   * @param property the format property to be added.
   */
  final void addProperty(FormatProperty<T> property){
    this.propertyMap.put(property.getKey(), property);
  }

  /**
   *
   * @param propertyName the name of the property to be removed.
   */
  final void removeProperty(String propertyName){
    for (T key : enumType.getEnumConstants()){
      if (key.name().equals(propertyName)){
        this.propertyMap.remove(key);
      }
    }
  }

  /**
   * Adds the fields that the format formulas depend on to <code>targetSet</code>.
   * Nothing is added unless <code>options</code> include them.
   * 
   * @param targetSet the set to which the dependencies are added.
   * @param options the options that decide which fields are collected.
   */
  public void collectDependencyFields(Set<FieldDefinition> targetSet, DependencyFieldSetOptions options){
    // When includeTry is false, nothing is added and targetSet is left unchanged.
    if (!options.includeTry){
      return;
    }
    for (FormatProperty<T> property : this.propertyMap.values()){
      property.collectDependencies(targetSet, options);
    }
  }

  /**
   * @return <code>true</code> if this FormatProperties has a formula field that is
   * volatile.
   */
  public boolean hasVolatileProperty(){
    // Only local properties are checked, not the parents'.
    for (FormatProperty<T> formatProperty : propertyMap.values()){
      if (formatProperty.isFormulaVolatile()){
        return true;
      }
    }
    return false;
  }

  /**
   * Has properties that need to be recalculated for each row of data.
   * This function <i>pre-caches</i> the row dependent properties. It is
   * called during every {@link #getCurrentFormatProperties(IRow)}.
   *
   * @return <code>true</code> if this FormatProperties has a formula field that depends on the data row.
   * @see #getCurrentFormatProperties(IRow)
   */
  public boolean hasRowDependentProperties(){
    // The cache is built once and kept until setFormulaDefinition empties it. Only local
    // properties whose formula has code are cached.
    if (cachedFormatProperties == null){
      cachedFormatProperties = new ArrayList<FormatProperty>(0);
      for (FormatProperty formatProperty : propertyMap.values()){
        if (formatProperty.isStaticFormula() != false) {
          cachedFormatProperties.add(formatProperty);
        }
      }
    }
    return cachedFormatProperties.size() > 0;
  }

  /**
   * @return <code>true</code> if a local property has a formula with code; the parents are not
   * looked at. FieldProperties adds the formulas of its value-type groups.
   */
  boolean hasFormulaFields(){
    for (FormatProperty<T> formatProperty : propertyMap.values()){
      if (formatProperty.isStaticFormula()){
        return true;
      }
    }
    return false;
  }

  /**
   * Unlike hasRowDependentProperties, this also looks in the parents.
   */
  public boolean isRowDependent(T propertyName){
    FormatProperty<T> formatProperty = findProperty(propertyName, true);
    return formatProperty != null && formatProperty.isStaticFormula();
  }

  /**
   * Get the formatProperties for the current row data. If the formatProperties has no row dependent properties then <code>this</code> is returned.
   * Otherwise a copy with the evaluated formula fields' values is returned, whose parent is <code>this</code>.
   * If nothing changed for the row, <code>this</code> is returned.
   */  
  public FormatProperties getCurrentFormatProperties(IRow row)
  throws FieldFetchException{
    if (!this.hasRowDependentProperties()){
      return this;
    }
    FormatProperties<T> formatProperties = null;
    // The setting is read on every call, with the key spelled exactly as here. The default false
    // makes a fetch failure propagate.
    boolean useDefaultIfOutOfRange = Engine.getDefault().getConfigurationManager().getBoolean("UseDefaultForOutOfRangFormattingFormulas", false);
    if (row != null){
      for (FormatProperty formatProperty : cachedFormatProperties){
        FormatProperty changedProperty;
        try {
          changedProperty = formatProperty.resolveForRow(row);
        } catch (FieldFetchException ffx){
          // With the setting on, a property that fails keeps its stored value, and the remaining
          // properties are still resolved.
          if (!useDefaultIfOutOfRange){
            throw ffx;
          }
          // keep the default value for this property.
          continue;
        }
        // The copy is made only for the first changed property, so a row with no changes allocates
        // nothing.
        if (changedProperty != formatProperty){
          if (formatProperties == null){

            // This is a shallow copy whose parent is this. Unchanged properties resolve through
            // this, and changed ones override them locally.
            formatProperties = this.createCopy(false);
            formatProperties.setParentProperties(this);
          }
          formatProperties.addProperty(changedProperty);
        }
      }
    }
    if (formatProperties == null){
      return this;
    }
    // The subclass state is copied after the overrides have been added.
    formatProperties.copyStateFrom(this);
    return formatProperties;

  }
  
  /** Create a new instance of the sub class.
   * @param deepCopy if <code>true</code>, attempt to create a deep copy (covering any internal objects).
   * Otherwise a shallow copy may only be needed.
   */
  abstract FormatProperties<T> createCopy(boolean deepCopy);
  
  /** Copy the sub-class specific internal state from <code>source</code>.
   * @param source
   */
  abstract void copyStateFrom(FormatProperties source);
  
    abstract void saveToArchive(IOutputArchive archive) throws SaveLoadException, ArchiveException;
  /**
   * 
   * @param archive
   * @param fieldManager so that formulaDefinition can register themselves on load.
   */
    abstract void loadFromArchive(IInputArchive archive, IFieldManager fieldManager)
      throws SaveLoadException, ArchiveException;
  
  @Override
  public String toString(){
    // Only local properties are listed, not the parents'.
    return "FormatProperties [properties=" + propertyMap + ", defaultsVector=" + defaultsVector + "]";
  }

  /**
   * @return <code>true</code> if any property in this object has a formula definition.
   */
  boolean hasFormulaDefinitions(){
    // Only local properties are checked.
    for (FormatProperty formatProperty : propertyMap.values()){
      if (formatProperty.getFormulaDefinition() != null){
        return true;
      }
    }
    return false;
  }
}
