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
 * Collection of Property objects. <br/>
 * This class is a light weight implementation of the properties collection which provides
 * access to elements by names.
 */
public class Properties extends CollectionWithNameLookup<IProperty> implements IProperties, ISupportSchemaRowset

{
    /**
     * Creates an empty properties collection.
     */
    public Properties(boolean ignoreCase)
    {
        // The first base flag is always false, and the argument is passed as the second base flag.
        super(false, ignoreCase);
    }

    /**
     * implement clone
     */
    @Override
    public Object clone()
    {
        Properties clone = (Properties) super.clone();
        // copy the set of tracked properties
        clone.internalProperties = (Set) ((HashSet) internalProperties).clone();
        return clone;
    }

    /**
     * Overridden to get the name to index the object by.
     * 
     * @param obj the object to get the name to index by
     * @return the name of the object
     */
    @Override
    protected String getNameForObject(Object obj)
    {
        return ((IProperty) obj).getName();
    }

    /**
     * Overridden to ensure that only {@link IProperty}types are added.
     * 
     * @param object the object type to check for validity
     * @return true if object is of type {@link IProperty}, otherwise false
     */
    @Override
    protected boolean isValidObjectType(Object object)
    {
        return object instanceof IProperty;
    }

    /**
     * Overridden to look for property by its real name and then its localized name.
     * 
     * @param key the name of the property to look up.
     * @return null if the property was not found. otherwise, the property.
     */
    @Override
    public IProperty get(String key)
    {
        // An exact lookup is tried first. Only if that fails is every property scanned for a
        // localized name equal to key, ignoring case.
        IProperty property = (IProperty) super.get(key);

        if (property != null)
        {
            return property;
        }
        Iterator props = iterator();
        while (props.hasNext())
        {
            property = (IProperty) props.next();
            // if key matches the localized name
            if (key.equalsIgnoreCase(property.getLocalizedName()))
            {
                return property;
            }
        }
        return null;
    }

    /**
     * Overridden to look for property by its real name and then its localized name.
     * 
     * @param key the name of the property to look up.
     * @return null if the property was not found. otherwise, the removed property.
     */
    @Override
    public IProperty removeByName(String key)
    {
        // Removal goes through get, so a localized name also finds the property to remove.
        IProperty property = get(key);
        if (property == null)
        {
            return null;
        }
        remove(property);
        return property;
    }

    /**
     * Returns a string representing a list of name=value pairs separated by semicolons.
     * Values of properties with attribute flag 8 are left out.
     */
    @Override
    public String toString()
    {
        String s = "";
        Iterator itProperties = iterator();
        while (itProperties.hasNext())
        {
            IProperty property = (IProperty) itProperties.next();

            String name = property.getName();
            // A property with no name is skipped so the output never contains an entry like
            // "=value".
            if (name == null || name.length() == 0)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }

            if (s.length() > 0)
            {
                s += ';';
            }
            s += name;
            s += '=';
            // Attribute bit 8 keeps the value out of the text but still writes "name=", so
            // "A=1;B=" means B's value was left out.
            if ((property.getAttributes() & 8) == 0)
            {
                CrystalValue value = property.getValue();
                if (value != null)
                {
                    s += value.toString();
                }
            }
        }
        return s;
    }

    /**
     * Parses a string of name=value pairs into string properties and adds them.
     * <p>
     * <i>property</i> declarations look like: <tt>AFG=AF;ALB=SQ;ALG=AG</tt>
     */
    public void parseProperties(String properties, Session session)
    {
        // Entries with an empty key or empty value are dropped. Text after a second '=' is lost,
        // so "K=a=b" stores the value "a".
        String[] props = properties.split(";"); // split on ';'
        // split each item at the equal sign and skip it if the name or value is empty
        for (int i = 0; i < props.length; i++)
        {
            // An entry with no '=' gets an empty value and so is skipped.
            String[] keyVal = props[i].split("=");
            String key = keyVal[0];
            String val = keyVal.length > 1 ? keyVal[1] : "";
            if (!key.isEmpty() && !val.isEmpty())
            {
                Property property = new Property(session);
                property.setName(key);
                property.setValueType(ValueType.string);
                property.setValue(StringValue.fromString(val));
                add(property);
            }
        }// for
    }

    /**
     * Replaces the contents of this collection with the children of every property
     * (searched recursively) whose name or localized name matches the target, then
     * clears the children of the resulting top-level properties.
     * @return true if it promoted children. Only then should the caller bother building
     * the RuntimeObjects.
     */
    public boolean promoteChildren(String s_target)
    {
        // A null or empty target is refused, because it would match nothing.
        if (s_target == null || s_target.length() == 0L)
        {
            throw new IllegalArgumentException();
        }

        // collect into a temporary list before the collection is modified
        List tmpCollection = new ArrayList();
        boolean foundIt = false;

        // Collect the children into a tmp_Collection
        Iterator topLevelSiblings = this.iterator();
        while (topLevelSiblings.hasNext())
        {
            IProperty topLevelSibling = (IProperty) topLevelSiblings.next();
            if (collectChildren(topLevelSibling, s_target, tmpCollection))
            {
                foundIt = true;
            }
        }

        // The collection changes only on a match; with no match it keeps its contents but still
        // has its children cleared below.
        if (foundIt)
        {
            this.clear();
            Iterator it = tmpCollection.iterator();
            while (it.hasNext())
            {
                this.addObject((IProperty) it.next());
            }
        }
        // Erase each of the first level children
        topLevelSiblings = this.iterator();
        while (topLevelSiblings.hasNext())
        {
            IProperty topLevelSibling = (IProperty) topLevelSiblings.next();
            IProperties tmp = topLevelSibling.getChildren();
            if (tmp != null)
                tmp.clear();
        }
        return foundIt;
    }

    /**
     * Adds a property to ourselves.
     * <p>
     * If isInternal is false, the property is also recorded in internalProperties.
     * @param property The property to add
     * @param isInternal Whether or not to consider the property as internal
     */
    public void addProperty(IProperty property, boolean isInternal)
    {
        // add it to ourselves
        super.add(property);
        // The set gets properties where isInternal is false, so isNotInternal returns true only
        // for properties added with isInternal true or by other means; the naming is the reverse
        // of the flag.
        if (!isInternal)
        {
            // A property added twice with isInternal false would be recorded twice, so this is
            // assumed not to happen.
            CrystalAssert.ASSERT(!internalProperties.contains(property));
            internalProperties.add(property);
        }
    }

    /**
     * Returns whether the property is not recorded in internalProperties.
     */
    protected boolean isNotInternal(Object object)
    {
        IProperty property = (IProperty) object;
        return !internalProperties.contains(property);
    }

    /**
     * Internal method to perform recursive bookkeeping.
     */
    protected static boolean collectChildren(IProperty s, String s_target, List<IProperty> tmpCollection)
    {
        // Children must not be null here; a property with a null children collection throws when
        // it is iterated.
        String name = s.getName();
        String localizedName = s.getLocalizedName();
        IProperties children = s.getChildren();
        // on a match, collect the children of this property
        if (s_target.equalsIgnoreCase(name) || s_target.equalsIgnoreCase(localizedName))
        {
            Iterator it = children.iterator();
            while (it.hasNext())
            {
                tmpCollection.add((IProperty) it.next());
            }
            return true;
        }
        Iterator itChildren = children.iterator();
        boolean foundIt = false;
        while (itChildren.hasNext())
        {
            IProperty curChild = (IProperty) itChildren.next();
            if (collectChildren(curChild, s_target, tmpCollection))
            {
                foundIt = true;
            }
        }
        return foundIt;
    }

    public ISupportSchemaRowset.SchemaRowsetInfo buildSchemaInfo()
    {
        ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
        info.name = "QEProperties";
        info.description = "";

        info.columnNames.add("Name");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("LocalizedName");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("Description");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("Value");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("DataType");
        info.columnTypes.add(ValueType.int32s);

        info.columnNames.add("Attributes");
        info.columnTypes.add(ValueType.int32s);

        return info;
    }

    /**
     * Overridden to return a {@link CrystalValue}for a specific column. This method
     * should always be overridden with a switch statement whose column numbers (case
     * parameters) are constant and coincide with the order and index of the columns as
     * already described by the schema.
     */
    public CrystalValue getColumnValue(Object obj, int column, int valueNumber)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }

        IProperty property = (IProperty) obj;

        CrystalAssert.ASSERT(valueNumber == 0);

        // Column numbers start at 1 and must follow the order built in buildSchemaInfo: Name,
        // LocalizedName, Description, Value, DataType, Attributes.
        switch (column)
        {
        case 1: // name
            return StringValue.fromString(property.getName());
        case 2: // localized name
            return StringValue.fromString(property.getLocalizedName());
        case 3: // description
            return StringValue.fromString(property.getDescription());
        case 4: // value

            // Do not read the values of properties with attribute flag 8.
            if ((property.getAttributes() & 8) != 0)
            {
                return null;
            }

            CrystalValue value = property.getValue();
            return value == null ? null : StringValue.fromString(value.toString());

        case 5: // type
            return NumberValue.fromLong(property.getDataType().value());
        case 6: // attributes
            return NumberValue.fromLong(property.getAttributes());
        default:
            CrystalAssert.ASSERT(false);
            return null;
        }
    }

    /**
     * Returns the number of values and column's can support for the specified object.
     * 
     * @param obj the object to get the number of column values for
     * @return the number of values and column's can support for the specified object.
     */
    public int getValueCount(Object obj)
    {
        return 1;
    }

    /**
     * Adds a Property whose name and description are loaded from the query engine
     * resources.
     * @param session The Session the Property is created with.
     * @param nameKey The primary key used for loading the Property Name from the
     *        Properties Resource.
     * @param descKey The primary key used for loading the Property Description from the
     *        Properties Resource.
     * @param value The CrystalValue to initialize the Property value with.
     * @param flagOne Whether to set the first Property flag.
     * @param flagFour Whether to set the fourth Property flag.
     * @throws QueryEngineException
     */
    public void addResourceProperty(Session session, String nameKey, String descKey, CrystalValue value, boolean flagOne,
            boolean flagFour) throws QueryEngineException
    {
        // flagTwo and flagThree are always set, and resource properties are never internal, so
        // they are also recorded in internalProperties.
        createAndAddProperty(session, nameKey, descKey, value, flagOne, true, true, false, flagFour);
    }

    /**
     * Form the components of a propertie, from the key values used to get values from a
     * resource collection of strings externalized in the locale, and actually add the
     * property to the collection.
     * @param session The Session the Property is created with.
     * @param nameKey The primary key used for loading the Property Name from the
     *        Properties Resource.
     * @param descKey The primary key used for loading the Property Description from the
     *        Properties Resource.
     * @param value The CrystalValue to initialize the Property value with.
     * @param flagOne Whether to set the first Property flag.
     * @param flagTwo Whether to set the second Property flag.
     * @param flagThree Whether to set the third Property flag.
     * @param isInternal Whether the Property is Internal.
     * @param flagFour Whether to set the fourth Property flag.
     * @throws QueryEngineException
     */
    /* package */void createAndAddProperty(Session session, String nameKey, String descKey, CrystalValue value,
            boolean flagOne, boolean flagTwo, boolean flagThree, boolean isInternal, boolean flagFour)
            throws QueryEngineException
    {
        // Load the non-localized name
        String sPropName = QueryEngineResources.loadString(Locale.ENGLISH, nameKey);

        // Fail on a missing name; don't add it if it already exists
        if (sPropName.equals(""))
        {
            // An empty English name counts as a missing resource and throws, since a property with
            // no name could not be looked up.
            CrystalAssert.ASSERT(false);
            throw new NullLookupValueException("JRC00001906");
        }
        else if (((Property) get(sPropName)) != null)
        {
            // A property that already exists, by name or by localized name, is kept unchanged and
            // the new value is not applied.
            return;
        }

        // Load the localized property name ...
        String sPropLocalizedName = QueryEngineResources.loadString(Locale.getDefault(), nameKey);
        // ... and description
        String sPropDesc = QueryEngineResources.loadString(Locale.getDefault(), descKey);

        // Now create the Property
        Property newProp = new Property(session);

        // Set Name and value Type
        newProp.setName(sPropName);
        // The value must not be null, since its type is read here before it is stored.
        newProp.setValueType(value.getValueType());
        newProp.setLocalizedName(sPropLocalizedName);

        // OK if zero length
        if (!sPropDesc.equals(""))
        {
            newProp.setDescription(sPropDesc);
        }

        // Set value
        newProp.setValue(value);

        // Set attributes
        if (flagTwo)
        {
            newProp.setFlagTwo();
        }
        if (flagOne)
        {
            newProp.setFlagOne();
        }
        if (flagThree)
        {
            newProp.setFlagThree();
        }
        if (flagFour)
        {
            newProp.setFlagFour();
        }

        // Add the property now
        addProperty(newProp, isInternal);
    }

    protected Set<IProperty> internalProperties = new HashSet<>();
}
