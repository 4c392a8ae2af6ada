/*
 * Builds and checks the definition of a summary over a primary field, with an optional secondary
 * field, a group level and a summary operation. Both constructors end in validate, and loadFields
 * runs validate after reading a record, so an instance built either way has passed the same
 * checks. save and loadFields must write and read the same values in the same order, through both
 * the archive and the field serializer. equals and hashCode use the same nine values plus the base
 * class state, and the hash is cached after it is first computed.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

/**
 * A field summarizing a primary and an optional secondary field.
 */
public final class SummaryField extends Field implements IAdvancedSummaryField
{

	/**
	 * Get the field's definition type
	 * @see Field#getDefinitionType.
	 */
	@Override
	public FieldDefinitionType getDefinitionType()
	{
		return FieldDefinitionType.SUMMARY;
	}

	/**
	 * Validates the group levels, the summarized fields and the operation.
	 */
	@Override
	void validate() throws DataProcessingException
	{
		// The base checks run first, so a base failure is reported before any summary-specific
		// one.
		super.validate();

		// Group level zero is accepted; only negative levels fail.
		if (groupLevel < 0)
		{
			throw new DataProcessingException("JRC00003392", null, DataProcessingResources.getFactory(), "UnexpectedGroupLevel");
		}

		if (primaryField == null)
		{
			throw new DataProcessingException("JRC00003393", null, DataProcessingResources.getFactory(), "NoPrimarySummarizedField");
		}

		// The empty branch accepts the three allowed kinds, and any other Field subclass falls
		// through to the error below.
		if (primaryField instanceof DatabaseField ||
			primaryField instanceof SQLExpressionField ||
			primaryField instanceof FormulaFieldBase )
		{
			// primary summarizeable fields can be db, SQL expression or formula fields
		}
		else
		{
			throw new DataProcessingException("JRC00003394", null, DataProcessingResources.getFactory(), "InvalidPrimarySummarizedField");
		}

		if (operation == null)
		{
			throw new DataProcessingException("JRC00003395", null, DataProcessingResources.getFactory(), "InvalidSummaryOperation");
		}

		// The secondary level is checked only when enabled, so the second constructor's -1 with
		// the flag false passes.
		if (secondaryGroupLevelEnabled == true && secondaryGroupLevel < 0)
		{
			throw new DataProcessingException("JRC00003396", null, DataProcessingResources.getFactory(), "UnexpectedGroupLevel");
		}

		// A null secondary field is allowed and gives a single-field summary; only a non-null one
		// must be one of the allowed kinds.
		if (secondaryField != null)
		{
			if (secondaryField instanceof DatabaseField ||
				secondaryField instanceof SQLExpressionField ||
				secondaryField instanceof FormulaFieldBase )
			{
				// secondary summarizeable fields can be db, SQL expression or formula fields
			}
			else
			{
				throw new DataProcessingException("JRC00003397", null, DataProcessingResources.getFactory(), "InvalidSecondSummarizedField");
			}
		}
	}

	//--------------------------------------------------------------------------------------------------
	// Accessors
	//--------------------------------------------------------------------------------------------------
	public boolean isDistinct()
	{
		return distinct;
	}
	public int getGroupLevel()
	{
		return groupLevel;
	}
	public HierarchicalSummaryType getHierarchicalSummaryType()
	{
		return hierarchicalSummaryType;
	}
	public int getSecondaryGroupLevel()
	{
		return secondaryGroupLevel;
	}
	public Field getSecondaryField()
	{
		return secondaryField;
	}
	public Field getPrimaryField()
	{
		return primaryField;
	}
	public SummaryOperation getOperation()
	{
		return operation;
	}
	public int getSummaryScope()
	{
		return summaryScope;
	}

	/**
	 * The summarized value is the primary field.
	 */
	public IField getSummarizedField()
	{
		return primaryField;
	}

	public IField getSourceField()
	{
		return primaryField;
	}

	/**
	 * The second field of a summary of two fields is the secondary field.
	 */
	public IField getSecondField()
	{
		return secondaryField;
	}

	/**
	 * The operation parameter (the N of nth largest, the percentile), which the report definition
	 * hands in as the summary scope.
	 */
	public int getOperationParameter()
	{
		return summaryScope;
	}

	public int getLevel()
	{
		return groupLevel;
	}

	public boolean isHierarchical()
	{
		return hierarchicalSummaryType.isAcrossHierarchy();
	}

	public boolean isSecondaryGroupLevelEnabled()
	{
		return secondaryGroupLevelEnabled;
	}

	/**
	 * True when the summarized field or the secondary field is a formula that depends on the
	 * string comparison method, so a change of that method changes the summary.
	 */
	public boolean hasFormulaDependency()
	{
		// A null secondary field fails the instanceof test inside the helper, so a single-field
		// summary depends only on its primary field.
		return dependsOnStringComparison(primaryField) || dependsOnStringComparison(secondaryField);
	}

	private static boolean dependsOnStringComparison(Field field)
	{
		// The && short-circuits, so a null or non-formula field returns false without the cast
		// being attempted.
		return field instanceof FormulaFieldBase && ((FormulaFieldBase) field).dependsOnStringComparison();
	}

	//fields
	private boolean distinct;
	private Field primaryField;
	private int groupLevel;
	private Field secondaryField;
	private int secondaryGroupLevel;

	private boolean secondaryGroupLevelEnabled;
	private SummaryOperation operation;
	private int summaryScope;
	private HierarchicalSummaryType hierarchicalSummaryType = HierarchicalSummaryType.NO_HIERARCHY;
	/**
	 * Zero marks the hash as not yet computed, so if the computed hash is itself zero it is
	 * recomputed on every call.
	 */
	private int hashCodeCache = 0;

	public SummaryField(String name, String fullName, boolean distinct, Field primaryField,
		int groupLevel, Field secondaryField, int secondaryGroupLevel,
		boolean secondaryGroupLevelEnabled, SummaryOperation operation,
		int summaryScope, HierarchicalSummaryType hierarchicalSummaryType,
		String description, ValueType type, int charset)
	throws
		DataProcessingException
	{
		// The base class stores name, description, value type and charset before this class's
		// values are set.
		super(name, fullName, description, type, charset);

		this.distinct = distinct;
		this.primaryField = primaryField;
		this.groupLevel = groupLevel;
		this.secondaryField = secondaryField;

		this.secondaryGroupLevel = secondaryGroupLevel;
		this.secondaryGroupLevelEnabled = secondaryGroupLevelEnabled;

		this.operation = operation;
		this.summaryScope = summaryScope;
		// A null hierarchical type becomes none, so save can always call getCode on it.
		this.hierarchicalSummaryType = (hierarchicalSummaryType == null) ? HierarchicalSummaryType.NO_HIERARCHY : hierarchicalSummaryType;

		// Validation runs only after every value is stored, so a bad combination throws
		// DataProcessingException and no instance is returned.
		validate();
	}

	/**
	 * Constructor
	 */
	public SummaryField(String name, String fullName, boolean distinct, Field primaryField,
		int groupLevel, SummaryOperation operation, String description, ValueType type,
		FormulaValueType formulaValueType, int charset)
		throws
			DataProcessingException
	{
		// Delegates with no secondary field, a secondary level of -1 that is disabled, scope 0 and
		// a null hierarchy type that becomes NO_HIERARCHY.
		this(name, fullName, distinct, primaryField, groupLevel, null, -1, false, operation, 0, null, description, type, charset);
	}

	/**
	 * Constructor for loading
	 */
	private SummaryField()
	{
	}

	/**
	 * Save the contents.
	 */
	public void save(ITslvOutputRecordArchive archive, IFieldSerializer fieldSerializer) throws SaveLoadException
	{
		// Base-class data is written before this class's values, which is the same order
		// loadFields reads them in.
		archive.startRecord(16, 3072, 4);

		// base class
		super.saveRecord(archive);

		// storable fields
		archive.storeBoolean(distinct);
		// Both fields go through the serializer rather than being written inline, and a null
		// secondary field is passed to writeField as well.
		fieldSerializer.writeField(primaryField, archive);
		archive.storeInt32(groupLevel);
		fieldSerializer.writeField(secondaryField, archive);
		archive.storeBoolean(secondaryGroupLevelEnabled);
		archive.storeInt32(secondaryGroupLevel);
		// The operation and hierarchy type are stored as codes; validate has already made sure the
		// operation is non-null on a constructed instance.
		archive.storeEnum(operation.getCode());
		archive.storeInt32(summaryScope);
		archive.storeEnum(hierarchicalSummaryType.getCode());

		archive.endRecord();
	}

	/**
	 * Load the contents.
	 */
	public static SummaryField load(ITslvInputRecordArchive archive, IFieldSerializer fieldSerializer)
	throws
		SaveLoadException
	{
		// The private no-argument constructor skips validation so the object can be filled from
		// the archive first; loadFields validates at the end.
		SummaryField summaryField = new SummaryField();
		summaryField.loadFields(archive, fieldSerializer);
		return summaryField;
	}

	/**
	 * Load the contents.
	 */
	void loadFields(ITslvInputRecordArchive archive, IFieldSerializer fieldSerializer)
	throws
		SaveLoadException
	{
		// The reads must follow the order in save exactly: base record, distinct, primary, group
		// level, secondary, enabled flag, secondary level, operation, scope, then hierarchy type.
		archive.loadNextRecord(16, 3072, 6);

		super.loadRecord(archive);

		this.distinct = archive.loadBoolean();
		this.primaryField = fieldSerializer.readField(archive);
		this.groupLevel = archive.loadInt32();
		this.secondaryField = fieldSerializer.readField(archive);

		this.secondaryGroupLevelEnabled = archive.loadBoolean();
		this.secondaryGroupLevel = archive.loadInt32();

		this.operation = SummaryOperation.fromCode(archive.loadEnum());
		this.summaryScope = archive.loadInt32();
		this.hierarchicalSummaryType = HierarchicalSummaryType.fromCode(archive.loadEnum());

		// Any data left in the record after the known values is skipped, so the archive is left at
		// the start of the next record.
		archive.skipRestOfRecord();

		try
		{
			// A loaded record that breaks the rules is reported as a SaveLoadException wrapping
			// the validation failure, so callers of load see only one exception type.
			validate();
		}
		catch (DataProcessingException ex)
		{
			throw new SaveLoadException("JRC00003398", null, ex);
		}
	}

	/**
	 * Compute the hashCode of the object.
	 * @return the computed hashCode.
	 */
	@Override
	public int hashCode()
	{
		if (hashCodeCache == 0)
		{
			// Starts from the base hash and folds in each value with the multiplier 31, over the
			// same set of values that equals compares.
			int result = super.hashCode();
			result = 31 * result + EqualsUtil.getHashCode(distinct);
			result = 31 * result + EqualsUtil.getHashCode(groupLevel);
			result = 31 * result + EqualsUtil.getHashCode(primaryField);
			result = 31 * result + EqualsUtil.getHashCode(secondaryGroupLevel);
			result = 31 * result + EqualsUtil.getHashCode(secondaryGroupLevelEnabled);
			result = 31 * result + EqualsUtil.getHashCode(secondaryField);
			result = 31 * result + EqualsUtil.getHashCode(operation);
			result = 31 * result + EqualsUtil.getHashCode(summaryScope);
			result = 31 * result + EqualsUtil.getHashCode(hierarchicalSummaryType);
			hashCodeCache = result;
		}

		return hashCodeCache;
	}

	/**
	 * Implement logical equality for class
	 * The following fields are used:
	 *      distinct;
	 *      primaryField;
	 *      groupLevel;
	 *      secondaryField;
	 *      secondaryGroupLevel;
	 *      secondaryGroupLevelEnabled;
	 *      operation;
	 *      summaryScope;
	 *      hierarchicalSummaryType;
	 * @param obj the object to compare to.
	 * @return true if logically equal, false otherwise.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;

		if (this == obj)
		{
			result = true;
		}
		else if (obj == null || obj.getClass() != this.getClass())
		{
			result = false;
		}
		else if (super.equals(obj) == false)
		{
			// The base state must match before this class's own values are compared.
			result = false;
		}
		else
		{
			SummaryField that = (SummaryField)obj;

			// All nine values must match, and the && chain stops at the first one that differs.
			result =
				EqualsUtil.areEqual(this.distinct, that.distinct) &&
				EqualsUtil.areEqual(this.groupLevel, that.groupLevel) &&
				EqualsUtil.areEqual(this.primaryField, that.primaryField) &&
				EqualsUtil.areEqual(this.secondaryGroupLevel, that.secondaryGroupLevel) &&
				EqualsUtil.areEqual(this.secondaryGroupLevelEnabled, that.secondaryGroupLevelEnabled) &&
				EqualsUtil.areEqual(this.secondaryField, that.secondaryField) &&
				EqualsUtil.areEqual(this.operation, that.operation) &&
				EqualsUtil.areEqual(this.summaryScope, that.summaryScope) &&
				EqualsUtil.areEqual(this.hierarchicalSummaryType, that.hierarchicalSummaryType);
		}

		return result;
	}

	
	
}
