package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IProperty;
import com.dranetor.reports.queryengine.NullLookupValueException;
import com.dranetor.reports.queryengine.Property;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A collection of IProperty objects. The collection contains distinct IProperty
 * objects whose names are unique ignoring case.
 */
public class Properties extends CollectionWithNameLookup<IProperty> implements IProperties, ISupportSchemaRowset {

    /**
     * Holds properties inserted with isInternal false; isRemovable reports false for them.
     */
    protected Set<IProperty> localProperties;

    public Properties(boolean isReadOnly) {
        // Passes false for case sensitivity, so names match ignoring case as the class comment
        // states.
        super(false, isReadOnly);
        localProperties = new HashSet<IProperty>();
    }

    @Override
    public Object clone() {
        Properties newThis = (Properties) super.clone();
        // HashSet.clone is shallow: the copy gets its own set holding the same IProperty objects,
        // so marking a property local in the copy leaves this set unchanged.
        newThis.localProperties = (Set<IProperty>) (((HashSet<IProperty>) localProperties).clone());
        return newThis;
    }

    protected String getNameForObject(Object obj) {
        return ((IProperty) obj).getName();
    }

    protected boolean isValidObjectType(Object obj) {
        return obj instanceof IProperty;
    }

    /**
     * Returns the IProperty object with the given name. The lookup compares
     * case-insensitively the IProperty object name or the localized name with
     * the given name.
     * 
     * @param p_strPropertyName The name of the IProperty object.
     * @return The IProperty matching the given name.
     * @see Property
     */
    @Override
    public IProperty getByName(String p_strPropertyName) {
        IProperty property = super.getByName(p_strPropertyName);
        if (property != null) {
            return property;
        }

        // Fall back to a case-insensitive match on the localized name
        for (IProperty p : this) {
            // This scan is linear and returns the first match in iteration order; it runs only
            // when the name lookup misses.
            if (p_strPropertyName.equalsIgnoreCase(p.getLocalizedName())) {
                return p;
            }
        }

        return null;
    }

    /**
     * Removes the IProperty object with the given name. The lookup compares
     * case-insensitively the IProperty object name or the localized name with
     * the given name.
     * 
     * @param p_strName The name of the IProperty object to be removed.
     * @return The IProperty.
     * @see Property
     */
     @Override
     public IProperty removeByName(String p_strName) {
     // Uses get, so a localized name also finds the property to remove.
     IProperty p = getByName(p_strName);
     if (p == null) {
     return null;
     }
     this.remove(p);
     return p;
     }

    /**
     * Returns a string consisting of the name=value pairs of the properties
     * listed separated by a semicolon.
     * 
     * @return A string consisting of the name=value pairs of the properties
     *         listed separated by a semicolon.
     */
    @Override
    public String toString() {
        String strValue = "";

        Iterator<IProperty> iter = this.iterator();
        while (iter.hasNext()) {
            IProperty prop = iter.next();

            String strPropName = prop.getName();

            // Unnamed properties are left out of the string entirely, with no separator.
            if (strPropName == null || strPropName.length() == 0) {
                CrystalAssert.ASSERT(false);
                continue;
            }

            // The separator goes before every pair but the first, for example "A=1;B=2".
            if (strValue.length() > 0) {
                strValue += ';';
            }

            strValue += strPropName; // Name
            strValue += '='; // =

            // Attribute bit 8 hides the value
            if ((prop.getAttributes() & 8) != 0) {
                // A hidden value still emits "name=", so A=1 with a hidden B gives "A=1;B=".
                continue;
            }

            CrystalValue propValue = prop.getValue();
            if (propValue != null) {
                strValue += propValue.toString(); // Value
            }
        }

        return strValue;
    }

    /**
     * Adds the properties listed as a semicolon separated string of name=value
     * pairs as string properties.
     * 
     * @param p_strPropertyList The list of properties to be added.
     * @param session The session object that owns the collection.
     */

    public void setProperty(String p_strPropertyList, Session session) {
        // Entries split on ';' and then on '='; for "a=b=c" only "b" becomes the value.
        String propInfo[] = p_strPropertyList.split(";");

        for (int pos = 0; pos < propInfo.length; pos += 1) {
            String xxinfo[] = propInfo[pos].split("=");

            String propName = xxinfo[0]; // Property name
            String propVal = xxinfo.length > 1 ? xxinfo[1] : ""; // Property value

            // Pairs with an empty name or value are skipped, and every property added here is
            // typed as a string.
            if (!propName.isEmpty() && !propVal.isEmpty()) {

                Property prop = new Property(session);
                prop.setName(propName);
                prop.setValueType(ValueType.string);
                prop.setValue(StringValue.fromString(propVal));
                // Added through add, not insertProperty, so these properties are not recorded as
                // local.
                this.add(prop);
            }
        }
    }

    /**
     * Replaces the contents of this collection with the children of the
     * properties whose name or localized name matches the given name, then
     * clears the children of each remaining property.
     * 
     * @return A boolean value indicating whether or not a matching property
     *         was found.
     */

    public boolean hasProperty(String p_strPropertyName) {

        // A null or empty name is rejected before any change is made.
        if (p_strPropertyName == null || p_strPropertyName.length() == 0) {
            throw new IllegalArgumentException();
        }

        List<IProperty> v = new ArrayList<IProperty>();

        // Have any matches been found
        boolean foundMatches = false;

        // Collect the children of all matching properties
        for (IProperty p : this) {
            // Every top-level property is searched, so children of several matches are merged in
            // iteration order.
            if (collectMatching(p, p_strPropertyName, v)) {
                foundMatches = true;
            }
        }

        // Don't bother if the collection isn't changed
        if (foundMatches) {
            // Clear and reload this collection
            clear();
            for (IProperty p : v) {
                // Only the collected children remain and the matching properties themselves are
                // dropped. Example: A{B{C,D}} searched for "b" leaves C and D.
                this.addItem(p);
            }
        }

        // Clear the children of each remaining property
        for (IProperty p : this) {
            // This runs even when nothing matched, so a miss still clears the children of every
            // existing property.
            IProperties children = p.getChildren();
            if (children != null) {
                children.clear();
            }
        }

        return foundMatches;
    }

    /**
     * Inserts a Property object in this collection.
     * 
     * @param p A reference to a Property object.
     * @param isInternal If false, the property is also recorded as a local
     *          property.
     */
    public void insertProperty(IProperty p, boolean isInternal) {
        super.add(p);
        if (isInternal == false) {
            // Inserting the same local property twice is asserted against; the set holds it only
            // once either way.
            CrystalAssert.ASSERT(localProperties.contains(p) == false);
            localProperties.add(p);
        }
    }

    protected boolean isRemovable(Object object) {
        IProperty localProperty = (IProperty) object;
        // Properties recorded as local report false here.
        return !localProperties.contains(localProperty);
    }

    // Collects the children of the matching properties, searching children
    // The caller should clean children if true is returned
    static protected boolean collectMatching(IProperty parent, String name, List<IProperty> v) {
        String parentPropertyName = parent.getName();
        String parentPropertyLocalizedName = parent.getLocalizedName();
        // Children are iterated without a null check, so every property searched must return a
        // non-null collection.
        IProperties children = parent.getChildren();

        // First check to see if the property matches or one of its
        // children (recurse) matches:

        boolean foundMatches = false;

        // Once a property matches, its subtree is not searched further; only its direct children
        // are collected.
        if (name.equalsIgnoreCase(parentPropertyName)
                || name.equalsIgnoreCase(parentPropertyLocalizedName)) {
            foundMatches = true;
            // Have a match so copy the children:
            for (IProperty child : children) {
                v.add(child);
            }
        } else {
            // No match on this property, search its children:
            for (IProperty child : children) {
                // Can we go deeper with 1 or more matches
                if (collectMatching(child, name, v)) {
                    foundMatches = true;
                }
            }
        }

        return foundMatches;
    }

    /**
     * The following methods give direct access to the schema rowset values
     * (getSchemaRowsetValue) and row counts (getSchemaRowsetRowCount).
     */

    public SchemaRowsetInfo getSchemaRowsetInfo() {
        SchemaRowsetInfo srsi = new SchemaRowsetInfo();

        srsi.name = "QEProperties";
        srsi.description = "";

        srsi.columnNames.add("Name");
        srsi.columnTypes.add(ValueType.string);

        srsi.columnNames.add("LocalizedName");
        srsi.columnTypes.add(ValueType.string);

        srsi.columnNames.add("Description");
        srsi.columnTypes.add(ValueType.string);

        srsi.columnNames.add("Value");
        srsi.columnTypes.add(ValueType.string);

        srsi.columnNames.add("DataType");
        srsi.columnTypes.add(ValueType.int32s);

        srsi.columnNames.add("Attributes");
        srsi.columnTypes.add(ValueType.int32s);

        return srsi;
    }

    public CrystalValue getValue(Object obj, int colID, int uselessRowID) {
        if (null == obj) {
            throw new NullPointerException();
        }

        IProperty property = (IProperty) obj;

        CrystalAssert.ASSERT(uselessRowID == 0);

        switch (colID) {
            case 1: {
                return StringValue.fromString(property.getName());
            }
            case 2: {
                return StringValue.fromString(property.getLocalizedName());
            }
            case 3: {
                return StringValue.fromString(property.getDescription());
            }
            case 4: {
                if ((property.getAttributes() & 8) != 0) {
                    return null;
                }
                CrystalValue value = property.getValue();
                return value == null ? null : StringValue.fromString(value.toString());
            }
            case 5: {
                return NumberValue.fromLong(property.getDataType().value());
            }
            case 6: {
                return NumberValue.fromLong(property.getAttributes());
            }
            default:
                CrystalAssert.ASSERT(false);
                return null;
        }
    }

    public int getRowCount(Object dummyObj) {
        return 1;
    }

    public void addLocalizedProperty(Session session, String nameRClookup, String descriptionRClookup,
            CrystalValue value, boolean isDefaultPort, boolean isNonDisplayable)
            throws QueryEngineException {
        // Always marked as ODBC and JDBC default and recorded as local, because isInternal is
        // false.
        createAndAddProperty(session, nameRClookup, descriptionRClookup, value, isDefaultPort, true,
                true, false, isNonDisplayable);
    }

    void createAndAddProperty(Session session, String nameRClookup, String descriptionRcLookup,
            CrystalValue value, boolean isDefaultPort, boolean isodbcDefault,
            boolean isJDBCDefault, boolean isInternal, boolean isNonDisplayable)
            throws QueryEngineException {

        // Always find the English name:
        String name = QueryEngineResources.loadString(Locale.ENGLISH, nameRClookup);
        // An empty English name means the lookup failed, and it is reported instead of being
        // stored under an empty name.
        if (name.equals("")) {
            CrystalAssert.ASSERT(false);
            throw new NullLookupValueException("JRC00001906");
        }

        // This should prevent duplicates:
        if ((Property) getByName(name) != null) {
            // The check uses the English name, so calls under different default locales find the
            // same entry; an existing property is left unchanged.
            return;
        }

        // Use the default locale to look up other messages:
        String nameForProperty = QueryEngineResources.loadString(Locale.getDefault(), nameRClookup);
        String desc = QueryEngineResources.loadString(Locale.getDefault(), descriptionRcLookup);

        Property prop = new Property(session);
        prop.setName(name);
        // The value type is taken from the given value, so value must not be null.
        prop.setValueType(value.getValueType());

        prop.setLocalizedName(nameForProperty);
        // An empty description is not set, leaving the property's own default.
        if (!desc.equals("")) {
            prop.setDescription(desc);
        }
        prop.setValue(value);

        if (isodbcDefault) {
            prop.setOdbcDefault();
        }
        if (isDefaultPort) {
            prop.setDefaultPort();
        }
        if (isJDBCDefault) {
            prop.setJdbcDefault();
        }

        if (isNonDisplayable) {
            prop.setNonDisplayable();
        }

        insertProperty(prop, isInternal ? true : false);
    }

}
