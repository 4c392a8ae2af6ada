/*
 * Holds CommandFactory properties keyed by name, falls back to each property's localized name, and
 * publishes them as the QEProperties schema rowset. Properties added through addItem with readOnly
 * set are remembered in readOnlyItems and reported as not modifiable. toString flattens the list
 * to name=value pairs. removeMatching narrows the list to the children of properties found by name
 * anywhere in the child tree. Attribute mask 8 suppresses a property's value both in toString and
 * in the CrystalValue column.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.queryengine.collections.ISupportSchemaRowset;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.CommandFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PropertyModel extends CollectionWithNameLookup implements ResultTable, ISupportSchemaRowset
{
	/**
	 * Properties registered as read-only through addItem; consulted by isModifiable and copied by
	 * clone.
	 */
	protected Set readOnlyItems;

	public PropertyModel(boolean flag)
	{
		// flag is passed through, with false as the first base-constructor argument.
		super(false, flag);
        this.readOnlyItems = new HashSet();
	}

	public Object clone()
	{
		PropertyModel model = (PropertyModel) super.clone();
		// HashSet.clone copies the set but not its elements. The copy therefore shares factory
		// objects with the original, yet adding or removing read-only entries in one does not
		// affect the other.
		model.readOnlyItems = (Set) (((HashSet) this.readOnlyItems).clone());
		return model;
	}

	protected String getNameForObject(Object value) {
		return ((CommandFactory) value).getName();
	}
	
	protected boolean isValidObjectType(Object value)
	{	
		return (value instanceof CommandFactory);
	}
	
	/**
	 * The base class's exact-name lookup is tried first. Only when it fails is the list scanned,
	 * ignoring case, for a matching localized name; the first hit is returned, otherwise null.
	 */
	public Object getByName(String name)
	{
		Object value = super.getByName(name);
		if (value != null)
			return value;
		
		Iterator e = iterator();
		while (e.hasNext()) {
			CommandFactory factory = (CommandFactory) e.next();
			if (name.equalsIgnoreCase(factory.getLocalizedName()))
				return factory;
		}
		return null;
	}
	
	/**
	 * A match on the exact name is removed and returned; otherwise a localized-name match is
	 * removed.
	 */
	public Object removeByName(String name)
	{
		Object value = super.getByName(name);
		if (value != null) {
			remove(value);
			return value;
		}

		Iterator e = iterator();
		while (e.hasNext()) {
			CommandFactory factory = (CommandFactory) e.next();
			if (name.equalsIgnoreCase(factory.getLocalizedName())) {
				remove(factory);
				return factory;
			}
		}
		return null;
	}
	
	/**
	 * Produces name=value pairs joined by ';'. For example, a property A with value 1 and a
	 * property B whose attributes include mask 8 give "A=1;B=". A property with a null value, or
	 * whose getValue throws, still appears with nothing after '='. Properties with no name trip
	 * the assertion and are left out.
	 */
	public String toString() 
	{
		String str = "";
        Iterator enumBody = iterator();
        while (enumBody.hasNext())
        {
            CommandFactory factory = (CommandFactory) enumBody.next();
            String name = factory.getName();

			if (name == null || name.length() == 0) {
				Assert.assertTrue(false);
				continue;
			}
				
			if (str.length() > 0)
				str += ';';
			str += name;
			str += '=';
			
			if ((factory.getAttributes() & 8) == 0) {
				try {
					CrystalValue valueObj = factory.getValue();
					if (valueObj != null) {
						str += valueObj.toString();
					}
				} catch (QueryEngineException ex) {
				}
			}
		}
		return str;
	}

	public void select(String name)
	{
	}
	
	// Replaces the contents with the children of every property matching
	// the name, then clears the children of the remaining properties
	public boolean removeMatching(String name)	
	{	
		// A null or empty name is rejected before the list is changed.
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException();
		
		List matches = new ArrayList();
		boolean onePresent = false;
		Iterator enumBody = iterator();
		while (enumBody.hasNext())
		{
			CommandFactory factory = (CommandFactory) enumBody.next();
			if (collectMatches(factory, name, matches))
				onePresent = true;
		}
		// Suppose top-level P has a child C named "x", and C has children G1 and G2.
		// removeMatching("x") empties the list, adds G1 and G2, clears their children and returns
		// true. With no match, the list is kept and only its members' children are cleared.
		if (onePresent) {
			clear();
			Iterator e = matches.iterator();
			while (e.hasNext())
			{
				CommandFactory factory = (CommandFactory) e.next();
				addElement(factory);
			}
		}
		
		// clear the children of the remaining properties
		enumBody = iterator();
		while (enumBody.hasNext())
		{
			CommandFactory factory = (CommandFactory) enumBody.next();
			ResultTable children = factory.getChildren();
			if (children != null)
				children.clear();
		}
		
		return onePresent;
	}
	
	/**
	 * Items added with readOnly true go into readOnlyItems, which makes isModifiable return false
	 * for them. Adding the same such item twice trips the assertion.
	 */
	public void addItem(CommandFactory item, boolean readOnly)
	{
		super.add(item);
		if (readOnly) {
			Assert.assertTrue(!readOnlyItems.contains(item));
			readOnlyItems.add(item);
		}
	}
	
	/**
	 * Returns false only for objects registered read-only through addItem.
	 */
	protected boolean isModifiable(Object value) 
	{
		CommandFactory item = (CommandFactory) value;
		return (!readOnlyItems.contains(item));
	}
	
	// returns TRUE when a match is found
	protected static boolean collectMatches(CommandFactory factory, String name, List matches)
	{
		String factoryName = factory.getName();
		String factoryLocName = factory.getLocalizedName();
		ResultTable children = factory.getChildren();
		// A factory matches when name equals either its name or its localized name, ignoring case.
		// A match contributes its direct children and the search goes no deeper in that branch.
		// Otherwise each child is searched recursively, and matches from every branch accumulate
		// in the same list.
		if (!name.equalsIgnoreCase(factoryName) &&
			!name.equalsIgnoreCase(factoryLocName))
		{	 
			// no match so continue searching down the children
			boolean found = false;
			if (children == null)
				return found;
			Iterator e = children.iterator();
			while (e.hasNext()) {
				if (collectMatches((CommandFactory) e.next(), name, matches))
					found = true;
			}
			return found;
		}
		else
		{
			// here we get a match, so return all children of this factory.
			Iterator e = children.iterator();
			while (e.hasNext()) {
				matches.add((CommandFactory) e.next());
			}
			return true;
		}
	}

	public SchemaRowsetInfo getSchemaRowsetInfo()
	{
		SchemaRowsetInfo info = new SchemaRowsetInfo();
		info.name = "QEProperties";
		info.description = "";

		info.columnNames.add("Name");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("LocalizedName");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Description");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("CrystalValue");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("DataType");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("Attributes");
		info.columnTypes.add(ValueType.int32s);

		return info;
	}

	/**
	 * Columns count from 1 in declaration order, and each property has one row. A
	 * QueryEngineException while reading the value gives a null CrystalValue cell instead of
	 * tripping an assertion.
	 */
	public CrystalValue getValue(Object value, int column, int row)
	{
		if (value == null)
			throw new NullPointerException();

		CommandFactory factory = (CommandFactory) value;
		Assert.assertTrue(row == 0);

		// retrieve the value
		switch (column) {
		case 1:	// Name
			return StringValue.fromString(factory.getName());
		case 2: // LocalizedName
			return StringValue.fromString(factory.getLocalizedName());
		case 3: // Description
			return StringValue.fromString(factory.getDescription());
		case 4: // CrystalValue
			// no value is read when attribute bit 8 is set
			try {
				if ((factory.getAttributes() & 8) != 0)
					return null;
				CrystalValue valueObj = factory.getValue();
				return (valueObj == null ? null : StringValue.fromString(valueObj.toString()));
			} catch (QueryEngineException ex) {
				return null;
			}
		case 5: // DataType
			return NumberValue.fromLong(factory.getDataType().getCode());
		case 6: // Attributes
			return NumberValue.fromLong(factory.getAttributes());
		default:
			Assert.assertTrue(false);
			return null;
		}
	}

	public int getRowCount(Object value)
	{
		return 1;
	}
}
