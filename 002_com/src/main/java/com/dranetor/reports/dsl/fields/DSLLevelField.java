package com.dranetor.reports.dsl.fields;

import com.torvevia.reports.datainterface.fields.DBObjectType;
import com.torvevia.reports.datamodel.DFGroupingContextInfo;
import com.torvevia.reports.datamodel.IDFField;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dsl.DSLUtilities;
import com.dranetor.reports.dsl.shared.DSLCommon;
import com.dranetor.reports.dsl.shared.DSLEngineResources;
import com.sap.sl.datasource.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DSLLevelField extends DSLField
{
	private final int levelIndex;
	private final DSLHierarchyField hierField;
	private List<DSLAttributeField> propertyFields;

	public DSLLevelField(DSLHierarchyField hierField, Level level)
	{
		// The superclass parent is the table, not the hierarchy. The hierarchy is reached only
		// through hierField.
		super(hierField.getTable(), level.getPath(),
				DSLCommon.getTechnicalName(level),
				level.getName(), level.getIdentifier(), level.getDescription(),
				ValueType.member,
				DSLUtilities.GetDefaultSizeForType(ValueType.member));

		this.hierField = hierField;
		this.levelIndex = level.getOrdinal();
	}

	private DSLLevelField()
	{
		//Only used to deserialize.
		levelIndex = 0; // Java requires final to be assigned
		hierField = null;
	}

	public DSLHierarchyField getHierarchyField()
	{
		return hierField;
	}

	@Override
	public String getResultObjectUuid()
	{
		// A level has no result object of its own. It is matched through its hierarchy's
		// identifier, as createTableFields expects.
		return hierField.getUniqueID();
	}

	public int getLevelIndex()
	{
		return this.levelIndex;
	}

	@Override
	public String toString()
	{
		return getName() + " (" + this.getDBFieldKind() + ":" + this.levelIndex + ")";
	}

	@Override
	public DBObjectType getDBFieldKind()
	{
		return DBObjectType.Level;
	}

	/**
	 * @param field
	 * @return true if both this field and that field are in the same hierarchy.
	 */
	private boolean isFromTheSameHierarchy(DSLField field)
	{
		// Hierarchies are compared by identity. Levels of different hierarchy field instances are
		// never related.
		if (field instanceof DSLLevelField && ((DSLLevelField) field).hierField == this.hierField)
		{
			return true;
		}
		return false;
	}

	/**
	 * @param field
	 * @return true is this field is the parent level of the argument's level.
	 */
	public boolean parentOf(DSLLevelField field)
	{
		// Parent means an index exactly one lower, so level 2 is the parent of level 3.
		return isFromTheSameHierarchy(field) && this.levelIndex == field.levelIndex - 1;
	}

	/**
	 * @param field
	 * @return true is this field is the children level of the argument's level.
	 */
	public boolean childrenOf(DSLLevelField field)
	{
		return isFromTheSameHierarchy(field) && this.levelIndex == field.levelIndex + 1;
	}

	/**
	 * @param field
	 * @return true is this field is a ascendant's level of the argument's level.
	 */
	public boolean ascendantsOf(DSLLevelField field)
	{
		// Any lower index in the same hierarchy counts. Level 0 is an ascendant of every other
		// level.
		return isFromTheSameHierarchy(field) && this.levelIndex < field.levelIndex;
	}

	/**
	 * @param field
	 * @return true is this field is a descendant's level of the argument's level.
	 */
	public boolean descendantsOf(DSLLevelField field)
	{
		return isFromTheSameHierarchy(field) && this.levelIndex > field.levelIndex;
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

	@Override
	void addChildField(DSLField field)
	{
		if (field instanceof DSLAttributeField)
		{
			if (this.propertyFields == null)
				this.propertyFields = new ArrayList<>();

			this.propertyFields.add((DSLAttributeField) field);
		}
		else
		{
			CrystalAssert.ASSERT(false, "Missing handle relationship of Level and " + field.toString() + " .");
		}
	}

	@Override
	public String validateFieldForGrouping(DFGroupingContextInfo gci)
	{
		// The shared dimension check runs first, and its message takes precedence.
		String message = DSLFieldHelper.validateFieldForGrouping(this, gci);
		if (message != null)
		{
			return message;
		}
		boolean suitable = false;

		IDFField[] groups = gci.groupingFields;
		for (IDFField df : groups)
		{
			//this field is suitable if it is same to one of grouping field
			// or on the same level/ascendants of that grouping field's level
			if (this == df)
			{
				suitable = true;
				break;
			}
			/*
			 * notice: Currently, assume the Level fields can be compared with DF. The hierarchical grouping must be
			 * field ascendants The non-hierarchical grouping must be field ascendants of one group or the same one.
			 */
			if (df == this.hierField)
			{
				suitable = true;
				break;
			}

			// Valid when this level lies above a grouped level of the same hierarchy. For example,
			// if level 3 is grouped, level 1 passes but level 4 does not.
			if ((df instanceof DSLLevelField) && ascendantsOf((DSLLevelField) df))
			{
				suitable = true;
				break;
			}
		}

		if (!suitable)
		{
			DSLEngineResources resources = DSLEngineResources.getInstance();
			String fieldName = this.getDisplayName();
			message = resources.loadMessage("LevelFieldNotInSuitableGrouping", new Object[] { fieldName });
		}

		return message;
	}

	/**
	 * Get the technical name of the Dimension which the field belongs to.
	 * 
	 * @return technical name of the dimension, or null if there is no hierarchy field.
	 */
	@Override
	public String getDimensionTechnicalName()
	{
		if (hierField == null)
		{
			return null;
		}
		else
		{
			return hierField.getDimensionTechnicalName();
		}
	}

	/**
	 * Get members list which are need to be serialized.
	 * 
	 * @return members list which are need to be serialized.
	 */
	synchronized String[] getMembersToSerializeForDSLLevelField()
	{
		return new String[] { "hierField", "levelIndex", "propertyFields" };
	}

	/**
	 * Get serialization scheme.
	 * 
	 * @return the serialization schema version.
	 */
	private int getSerializationSchemaForDSLLevelField()
	{
		// Current schema version, which pairs with the member list in
		// getMembersToSerializeForDSLLevelField.
		return 2;
	}
}
