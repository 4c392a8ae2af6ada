/*
 * Represents one property entity whose key is its name, so the inherited equality, hash and
 * toString take the name into account along with kind and children. Default, minimum and maximum
 * strings, associated properties and enumeration values start empty or null and are filled through
 * package-private setters; the getters return read-only views or a copy.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IExportPropertyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A property read from a format resource: its name, value type, default, range, enumeration
 * values and the associated property values it sets.
 */
class ExportPropertyImpl extends ExportPropertyEntityBase implements IExportProperty
{
   ExportPropertyImpl(final String i_name,
                      final ExportPropertyValueType i_type,
                      final boolean i_persistable,
                      final IExportPropertyEntity i_parent)
   {
      super(IExportPropertyEntity.EntityType.PROPERTY, i_parent);
      this.name = i_name;
      this.valueType = i_type;
      this.persistable = i_persistable;
   }

   @Override
   public String getName()
   {
      return this.name;
   }

   /**
    * Replaces the base null key, which makes two properties with the same name, kind and children
    * equal even if their types or defaults differ.
    */
   @Override
   public String getKey()
   {
      return this.name;
   }

   @Override
   public ExportPropertyValueType getValueType()
   {
      return this.valueType;
   }

   /**
    * True for a property whose value is kept with saved export options.
    */
   @Override
   public boolean isRequired()
   {
      return this.persistable;
   }

   @Override
   public String getHelpText()
   {
      // A null locale makes the lookup return the default description, never a localized one.
      return getDescription(null);
   }

   @Override
   public String getDefaultValue()
   {
      return this.defaultValue;
   }

   void setDefaultValue(final String i_value)
   {
      this.defaultValue = i_value;
   }

   String getMinimumValue()
   {
      return this.minimumValue;
   }

   void setMinimumValue(final String i_value)
   {
      this.minimumValue = i_value;
   }

   String getMaximumValue()
   {
      return this.maximumValue;
   }

   void setMaximumValue(final String i_value)
   {
      this.maximumValue = i_value;
   }

   /**
    * The format resource gives no units, so this is null.
    */
   @Override
   public String getUnits()
   {
      return null;
   }

   /**
    * The associated property values, as a copy.
    */
   @Override
   public Properties getAttributes()
   {
      // Changes to the returned Properties leave this property unchanged; the insertion order is
      // not kept in the copy.
      final Properties res = new Properties();
      res.putAll(this.associatedProperties);
      return res;
   }

   Map<String, String> getAssociatedProperties()
   {
      // A live read-only view: later additions show through it.
      return Collections.unmodifiableMap(this.associatedProperties);
   }

   void addAssociatedProperty(final String i_name, final String i_value)
   {
      // Adding a name again replaces its value but keeps its first position in the order.
      this.associatedProperties.put(i_name, i_value);
   }

   @Override
   public List<IEnum> getEnums()
   {
      return Collections.unmodifiableList(this.enums);
   }

   void addEnumValue(final IEnum i_value)
   {
      // No duplicate check; values stay in the order added.
      this.enums.add(i_value);
   }

   private final String name;
   private final ExportPropertyValueType valueType;
   private final boolean persistable;
   private String defaultValue;
   private String minimumValue;
   private String maximumValue;
   private final Map<String, String> associatedProperties = new LinkedHashMap<String, String>();
   private final List<IEnum> enums = new ArrayList<IEnum>();
}
