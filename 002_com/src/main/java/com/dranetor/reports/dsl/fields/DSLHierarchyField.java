/*
 * Represents one hierarchy of a dimension as a field and owns the level fields built for it. The
 * public constructor reads the hierarchy's flags, registers this field with a parent dimension
 * field and creates one level field per level. Named sets, calculated members and attribute fields
 * arrive later through addChildField into lists created on first use. Grouping checks depend on
 * the value-based flag, and the dimension technical name comes from the parent dimension field. A
 * fixed list of member names and a schema-versioned load method drive persistence.
 */
package com.dranetor.reports.dsl.fields;

import com.torvevia.reports.datainterface.IHierarchyElement;
import com.torvevia.reports.datainterface.fields.DBObjectType;
import com.torvevia.reports.datamodel.DFGroupingContextInfo;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.serialization.IDFPersist;
import com.dranetor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dsl.shared.DSLEngineResources;
import com.sap.sl.datasource.Hierarchy;
import com.sap.sl.datasource.HierarchyType;
import com.sap.sl.datasource.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is a Decision Service Layer field for Hierarchy element which contains level, named_set and calculated_members.
 */
public class DSLHierarchyField extends DSLField
{

	/**
	 * Set only when the parent is a dimension field; otherwise it stays null and
	 * getDimensionTechnicalName returns null.
	 */
	private DSLDimensionField attributeField;

	/**
	 * Filled by the constructor in the order of the hierarchy's levels; the factory reuses these
	 * entries instead of creating its own level fields.
	 */
	private List<DSLLevelField> levelFields = new ArrayList<DSLLevelField>();
	private List<DSLNamedSetField> namedSetFields;
	private List<DSLCalculatedMemberField> calculatedMemberFields;
	private List<DSLAttributeField> propertyFields;

	private boolean isDefaultHierarchy = false;

	private boolean isValueBased = false;

	/**
	 * Ordinal of the level marked as the all level, or -1 when there is none.
	 */
	private int allLevelIndex = -1;

	private static final int MAX_DEPTH = 25;

	private int depth; //Number of levels in the underlying Hierarachy

	public DSLHierarchyField(IHierarchyElement parent, Hierarchy h)
	{
		super(parent, h);
		isDefaultHierarchy = h.isDefaultHierarchy();
		isValueBased = h.getType() == HierarchyType.VALUE_BASED;
		// -1 when the hierarchy reports no level list at all, distinct from 0 for an empty list.
		depth = h.getLevels() != null ? h.getLevels().size() : -1;
		// Registering with the parent dimension field makes this hierarchy reachable from it.
		if (parent instanceof DSLDimensionField)
		{
			attributeField = (DSLDimensionField) parent;
			((DSLDimensionField) parent).addChildField(this);
		}

		// A null level list is treated as empty, so no level fields are built.
		for (Level l : h.getLevels() != null ? (List<Level>) (List) h.getLevels() : Collections.<Level>emptyList())
		{
			if (l.isAllLevel())
			{
				allLevelIndex = l.getOrdinal();
			}
			levelFields.add(new DSLLevelField(this, l));
		}
	}

	/**
	 * Leaves all members to the loader; depth holds MAX_DEPTH until loaded.
	 */
	private DSLHierarchyField()
	{
		//dummy constructor for deserialization
		depth = MAX_DEPTH;
	}

	public boolean isDefaultHierarchy()
	{
		return isDefaultHierarchy;
	}

	/**
	 * Linear search by level ordinal; returns null when no level has that ordinal, so callers must
	 * handle null.
	 */
	public DSLLevelField getLevelFieldByIndex(int index)
	{
		for (DSLLevelField l : this.levelFields)
		{
			if (l.getLevelIndex() == index)
			{
				return l;
			}
		}
		return null;
	}

	/**
	 * Matches on unique ID ignoring case; returns null if nothing matches.
	 */
	public DSLLevelField getLevelFieldByIdentifier(String identifier)
	{
		for (DSLLevelField field : this.levelFields)
		{
			if (field.getUniqueID().equalsIgnoreCase(identifier))
			{
				return field;
			}
		}
		return null;
	}

	public List<DSLLevelField> getLevelFields()
	{
		if (this.levelFields == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return this.levelFields;
		}
	}

	public List<DSLNamedSetField> getNamedSetFields()
	{
		if (this.namedSetFields == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return this.namedSetFields;
		}
	}

	public List<DSLCalculatedMemberField> getCalculatedMemberFields()
	{
		if (this.calculatedMemberFields == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return this.calculatedMemberFields;
		}
	}

	public List<DSLAttributeField> getPropertyFields()
	{
		if (this.propertyFields == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return this.propertyFields;
		}
	}

	public DSLDimensionField getAttributeField()
	{
		return this.attributeField;
	}

	public DSLLevelField getAllLevel()
	{
		// The all-level ordinal is used as a position in levelFields, so this relies on ordinals
		// matching the order in which levels were added.
		if (this.hasAllLevel())
			return this.levelFields.get(this.allLevelIndex);
		return null;

	}

	private boolean hasAllLevel()
	{
		return this.allLevelIndex != -1;

	}

	@Override
	public DBObjectType getDBFieldKind()
	{
		return this.isValueBased ? DBObjectType.ValueBasedHierarchy : DBObjectType.Hierarchy;
	}

	public int getDepth()
	{
		return this.depth;
	}

	@Override
	void addChildField(DSLField field)
	{
		// Only named set, calculated member and attribute fields are accepted, and levels are
		// never added here. Any other field triggers an assertion message and is not stored.
		if (field instanceof DSLNamedSetField)
		{
			if (this.namedSetFields == null)
				this.namedSetFields = new ArrayList<DSLNamedSetField>();

			this.namedSetFields.add((DSLNamedSetField) field);

		}
		else if (field instanceof DSLCalculatedMemberField)
		{
			if (this.calculatedMemberFields == null)
				this.calculatedMemberFields = new ArrayList<DSLCalculatedMemberField>();

			this.calculatedMemberFields.add((DSLCalculatedMemberField) field);
		}
		else if (field instanceof DSLAttributeField)
		{
			if (this.propertyFields == null)
				this.propertyFields = new ArrayList<DSLAttributeField>();

			this.propertyFields.add((DSLAttributeField) field);
		}
		else
		{
			CrystalAssert.ASSERT(false, "Missing handle relationship of Hierarchy and " + field.toString() + " .");
		}
	}

	@Override
	public String validateFieldForGrouping(DFGroupingContextInfo gci)
	{
		//if this is a ValueBasedHierarchy , the allow grouping for hierarchy
		if (this.isValueBased)
		{
			return null;
		}

		// Expects at least one grouping field. A hierarchy that is not value-based is allowed only
		// as the last grouping field of a hierarchical group; otherwise a localized message is
		// returned.
		IDFField lastGroup = gci.groupingFields[gci.groupingFields.length - 1];
		if (!(gci.isInHierarchicalGroup && this == lastGroup))
		{
			DSLEngineResources resources = DSLEngineResources.getInstance();
			String message = resources.loadMessage("HierarchyFieldInNonHierarchicalGroup", new Object[] {});
			return message;
		}
		return null;
	}

	@Override
	public String getDimensionTechnicalName()
	{
		if (attributeField == null)
		{
			return null;
		}
		else
		{
			return attributeField.getDimensionTechnicalName();
		}
	}

	/**
	 * Get members list which are need to be serialized.
	 */
	synchronized private String[] getMembersToSerializeForDSLHierarchyField()
	{
		// Names of the members written for this class; version 1 data holds only a subset of them.
		return new String[] { "allLevelIndex", "isDefaultHierarchy", "levelFields",
				"depth", "attributeField", "namedSetFields", "propertyFields", "isValueBased" };
	}

	/**
	 * Load serialization data
	 * 
	 * @param rootLoader
	 * @param schemaVersion
	 * @param className
	 * @throws SaveLoadException
	 */
	synchronized private void loadDSLHierarchyField(IDFPersist.DFLoader rootLoader, int schemaVersion, String className)
			throws SaveLoadException
	{
		// Version 1 data is read member by member in this fixed order; availableHierarchies is
		// read without a target object. Any other version goes through the loader's current-member
		// routine.
		if (schemaVersion == 1)
		{
			rootLoader.loadMember(this, "allLevelIndex");

			rootLoader.loadMember("availableHierarchies");

			rootLoader.loadMember(this, "isDefaultHierarchy");

			rootLoader.loadMember(this, "levelFields");
		}
		else
		{
			rootLoader.loadCurrentMembers(this, schemaVersion);
		}
	}

	/**
	 * Get serialization scheme.
	 * 
	 * @return the serialization schema version.
	 */
	private int getSerializationSchemaForDSLHierarchyField()
	{
		// Version stamped on newly saved data; loadDSLHierarchyField handles 1 specially and every
		// other version alike.
		return 4;
	}

}
