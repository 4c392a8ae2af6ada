/*
 * Holds query-engine properties keyed by name, with a fallback that matches a property's localized
 * name ignoring case, and exposes them as a six-column schema rowset. Properties built from
 * resource keys go through addPropertyImpl, which loads the English name, skips any property
 * already present and adds the rest through addProperty(IProperty, boolean). Properties added as
 * not removable are also recorded in fixedProperties, which isRemovable consults. hasProperty
 * searches the property tree recursively and rewrites the collection's contents, and toString
 * renders semicolon-separated name=value pairs.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.NullLookupValueException;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Properties extends CollectionWithNameLookup implements IProperties, ISupportSchemaRowset {
  /**
   * Properties registered as not removable. Membership is by the property object, as HashSet
   * equality defines it.
   */
  protected Set fixedProperties = new HashSet();

  public Properties(boolean caseSensitive) {
    super(false, caseSensitive);
  }

  @Override
  public Object clone() {
    // HashSet.clone is shallow, so the copy gets its own set while its entries are the same
    // property objects.
    Properties copy = (Properties)super.clone();
    copy.fixedProperties = (Set)((HashSet)this.fixedProperties).clone();
    return copy;
  }

  @Override
  protected String getName(Object item) {
    IProperty property = (IProperty)item;
    return property.getName();
  }

  @Override
  protected boolean isValid(Object item) {
    return item instanceof IProperty;
  }

  /**
   * Tries the base name lookup first. Only when that finds nothing does it scan in iteration order
   * for the first property whose localized name equals name ignoring case, returning null when
   * none does.
   */
  public Object findByName(String name) {
    Object found = super.getByName(name);
    if (found != null) {
      return found;
    } else {
      // fall back to matching the localized name
      Iterator iterator = this.iterator();

      IProperty property;
      do {
        if (!iterator.hasNext()) {
          return null;
        }

        property = (IProperty)iterator.next();
      } while(!name.equalsIgnoreCase(property.getLocalizedName()));

      return property;
    }
  }

  @Override
  public Object removeByName(String name) {
    // Because it goes through findByName, a property can be removed by its localized name as well
    // as by its name.
    Object found = this.findByName(name);
    if (found == null) {
      return null;
    } else {
      this.remove((IProperty)found);
      return found;
    }
  }

  @Override
  public String toString() {
    String result = "";
    Iterator iterator = this.iterator();

    while(true) {
      while(iterator.hasNext()) {
        IProperty property = (IProperty)iterator.next();
        String name = property.getName();
        // A property with a null or empty name trips the assertion and adds no text.
        if (name != null && name.length() != 0) {
          if (result.length() > 0) {
            result = result + ';';
          }

          result = result + name;
          result = result + '=';
          // attribute bit 8 keeps the value out of the text
          if ((property.getAttributes() & 8) != 0) {
            continue;
          }

          try {
            CrystalValue value = property.getValue();
            if (value != null) {
              result = result + value.toString();
            }
          } catch (QueryEngineException e) {
          }
        } else {
          CrystalAssert.assertTrue(false);
        }
      }

      return result;
    }
  }

  @Override
  public void addProperty(String name) {
  }

  @Override
  public boolean hasProperty(String name) {
    if (name != null && name.length() != 0) {
      ArrayList matchedChildren = new ArrayList();
      boolean found = false;
      Iterator iterator = this.iterator();

      IProperty property;
      IProperty child;
      while(iterator.hasNext()) {
        property = (IProperty)iterator.next();
        if (collectMatchingProperties(property, name, matchedChildren)) {
          found = true;
        }
      }

      // replace the contents with the children of the matching properties
      if (found) {
        this.clear();
        iterator = matchedChildren.iterator();

        while(iterator.hasNext()) {
          child = (IProperty)iterator.next();
          this.addItem(child);
        }
      }

      // This pass runs whether or not anything matched, so even a failed search empties the
      // children of the current items.
      iterator = this.iterator();

      while(iterator.hasNext()) {
        property = (IProperty)iterator.next();
        IProperties childProperties = property.getChildProperties();
        if (childProperties != null) {
          childProperties.clear();
        }
      }

      return found;
    } else {
      throw new IllegalArgumentException();
    }
  }

  public void addProperty(IProperty property, boolean removable) {
    // The item is added first. The assertion then requires that the same property was not already
    // marked fixed.
    super.add(property);
    if (!removable) {
      CrystalAssert.assertTrue(!this.fixedProperties.contains(property));
      this.fixedProperties.add(property);
    }

  }

  /**
   * Only properties added with removable false answer false here; any other IProperty counts as
   * removable.
   */
  protected boolean isRemovable(Object item) {
    IProperty property = (IProperty)item;
    return !this.fixedProperties.contains(property);
  }

  /**
   * Walks the tree depth first. A property whose name or localized name equals name, ignoring
   * case, contributes all its direct children and is not searched further. A property that does
   * not match recurses into each child. For example, searching for X where P has child X, and X
   * has children Y and Z, adds Y and Z and returns true for P.
   */
  protected static boolean collectMatchingProperties(IProperty property, String name, List matchedChildren) {
    String propertyName = property.getName();
    String localizedName = property.getLocalizedName();
    IProperties childProperties = property.getChildProperties();
    boolean found = false;
    if (name.equalsIgnoreCase(propertyName) || name.equalsIgnoreCase(localizedName)) {
      Iterator iterator = childProperties.iterator();

      while(iterator.hasNext()) {
        IProperty child = (IProperty)iterator.next();
        matchedChildren.add(child);
      }

      found = true;
    } else {
      Iterator iterator = childProperties.iterator();

      while(iterator.hasNext()) {
        IProperty child = (IProperty)iterator.next();
        if (collectMatchingProperties(child, name, matchedChildren)) {
          found = true;
        }
      }
    }

    return found;
  }

  @Override
  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo() {
    ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
    info.name = "QEProperties";
    info.description = "";
    info.columnNames.add("Name");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("LocalizedName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Description");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Value");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("DataType");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("Attributes");
    info.columnTypes.add(ValueType.numberType);
    return info;
  }

  @Override
  public CrystalValue getValue(Object item, int column, int index) {
    if (item == null) {
      throw new NullPointerException();
    } else {
      IProperty property = (IProperty)item;
      CrystalAssert.assertTrue(index == 0);
      CrystalValue result;
      switch(column) {
        case 1:
          result = StringValue.fromString(property.getName());
          break;
        case 2:
          result = StringValue.fromString(property.getLocalizedName());
          break;
        case 3:
          result = StringValue.fromString(property.getDescription());
          break;
        case 4:
          try {
            // Attribute bit 8, the same bit toString checks, hides the value as a null cell. A
            // QueryEngineException also gives null.
            if ((property.getAttributes() & 8) != 0) {
              return null;
            }

            CrystalValue value = property.getValue();
            result = value == null ? null : StringValue.fromString(value.toString());
          } catch (QueryEngineException e) {
            result = null;
          }
          break;
        case 5:
          result = NumberValue.fromLong(property.getValueType().getCode());
          break;
        case 6:
          result = NumberValue.fromLong(property.getAttributes());
          break;
        default:
          CrystalAssert.assertTrue(false);
          result = null;
      }

      return result;
    }
  }

  @Override
  public int getValueCount(Object item) {
    return 1;
  }

  /**
   * Adds a property that is visible, persistent and not removable; the caller chooses whether it
   * is secret and required.
   */
  public void addProperty(Session session, String nameKey, String descriptionKey, CrystalValue value, boolean secret, boolean required) throws QueryEngineException {
    this.addPropertyImpl(session, nameKey, descriptionKey, value, secret, true, true, false, required);
  }

  /**
   * A driver capability, as the com.dranetor twin adds it: no secret, not required, shown unless
   * nonDisplayable; the twin's default-port flag has no bit in this model.
   */
  public void addLocalizedProperty(Session session, String nameKey, String descriptionKey, CrystalValue value, boolean defaultPort, boolean nonDisplayable) throws QueryEngineException {
    // Passes removable false, so this property is also entered in fixedProperties.
    this.addPropertyImpl(session, nameKey, descriptionKey, value, false, !nonDisplayable, true, false, false);
  }

  /**
   * The key name is loaded for Locale.ENGLISH, so it is the same whatever the default locale is,
   * while the localized name and description come from the default locale. An empty English name
   * trips the assertion and throws NullLookupValueException. A name already found by findByName,
   * which also matches localized names, leaves the existing property untouched.
   */
  void addPropertyImpl(Session session, String nameKey, String descriptionKey, CrystalValue value, boolean secret, boolean visible, boolean persistent, boolean removable, boolean required) throws QueryEngineException {
    Locale locale = Locale.ENGLISH;
    String name = QueryEngineResources.loadString(locale, nameKey);
    if (name.equals("")) {
      CrystalAssert.assertTrue(false);
      throw new NullLookupValueException();
    } else {
      Property property = (Property)this.findByName(name);
      if (property != null) {
        return;
      } else {
        locale = Locale.getDefault();
        String localizedName = QueryEngineResources.loadString(locale, nameKey);
        String description = QueryEngineResources.loadString(locale, descriptionKey);
        property = new Property(session);
        property.setName(name);
        // The data type is taken from the initial value, so value must not be null here.
        property.setDataType(value.getValueType());
        property.setLocalizedName(localizedName);
        // An empty description is left unset rather than stored.
        if (!description.equals("")) {
          property.setDescription(description);
        }

        property.setValue(value);
        if (visible) {
          property.markVisible();
        }

        if (secret) {
          property.markSecret();
        }

        if (persistent) {
          property.markPersistent();
        }

        if (required) {
          property.markRequired();
        }

        this.addProperty(property, removable);
      }
    }
  }
}
