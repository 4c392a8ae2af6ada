package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.changeDataInformation.ChangeDataSize;
import com.priterio.reportformulacomponent.RFCSummaryFieldDefinition;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base class for summary field definitions.
 */
public abstract class SummaryFieldDefinitionBase extends FieldDefinition implements IAdvancedSummaryField, RFCSummaryFieldDefinition
{
	/**
	 * Field to summarize.
	 */
	protected FieldDefinition dataField;
	/**
	 * Summary operation.
	 */
	protected SummaryOperation operation;
	/** Second field for operations that take two fields. */
	protected FieldDefinition secondField;
	/**
	 * Parameter of the summary operation
	 * (P value and nth value operations only)
	 */
	protected int parameter;
	/**
	 * Percentage level of a percentage summary.
	 */
	protected int percentageLevel;
	/**
	 * Hierarchical type for this summary field's operation.
	 */
	protected HierarchicalSummaryType hierarchicalSummaryType;
	/**
	 * Percentage type of the summary.
	 */
	protected SummaryType summaryType;

	/**
	 * Creates a new SummaryFieldDefinition with a parent
	 */
	protected SummaryFieldDefinitionBase(FieldManagerBase parent)
	{
		super(parent);
		dataField = null;
		operation = null;
		secondField = null;
		parameter = 0;
		percentageLevel = 0;
		hierarchicalSummaryType = null;
		summaryType = SummaryType.NOT_PERCENTAGE_TYPE;
	}

	/**
	 * Convenience wrapper for the more general constructor (see below). The
	 * other parameters default to HierarchicalSummaryType.NO_HIERARCHY, a
	 * non-percentage summary type and a percentage level of 0.
	 */
	SummaryFieldDefinitionBase(FieldManagerBase parent, FieldDefinition dataField,
			SummaryOperation operation, FieldDefinition secondField, int parameter) {
		this(  parent,  dataField,  operation,  secondField,  parameter,
				HierarchicalSummaryType.NO_HIERARCHY, SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE, 0);
	}

	/**
	 * The most general constructor. Allows all the parameters to be set.
	 *
	 * @param parent the parent object for the field def.
	 * @param dataField the field to summarize.
	 * @param operation a SummaryOperation operation
	 * @param secondField the second field involved in summary
	 * operations that have more than one field (e.g., correlation or weighted
	 * average), null if only one field is involved.
	 * @param parameter a parameter to specify the operation (e.g. a percentile)
	 * @param hierarchicalSummaryType the hierarchical summary type for this
	 * summary field
	 * @param summaryType the summary type
	 * @param percentageLevel the percentage level
	 */
	SummaryFieldDefinitionBase(FieldManagerBase parent, FieldDefinition dataField,
			SummaryOperation operation, FieldDefinition secondField, int parameter,
			HierarchicalSummaryType hierarchicalSummaryType, SummaryType summaryType,
			int percentageLevel)
	{
		super(parent);
		this.dataField = null;
		this.operation = null;
		this.secondField = null;
		this.parameter = 0;
		this.percentageLevel = 0;

		this.operation = operation;
		this.parameter = parameter;
		this.hierarchicalSummaryType = hierarchicalSummaryType;
		this.summaryType = summaryType;
		this.percentageLevel = percentageLevel;
		// When both operands are the same field, only the data field registers this summary as a
		// listener, so the second slot passes a null listener and the field is never subscribed
		// twice.
		SummaryFieldDefinitionBase secondFieldListener =
				(dataField == secondField) ? null : this;
		this.secondField = replaceDependee(
				this.secondField, secondField, secondFieldListener);
		this.dataField = replaceDependee(
				this.dataField, dataField, this);

		// Determine a default value type.
		updateValueType();
	}

	/**
	 * Moves the listener from the old operand to the new one and returns the new operand. A null
	 * listener, or the same field on both sides, leaves the registrations as they are.
	 */
	static FieldDefinition replaceDependee(FieldDefinition oldField, FieldDefinition newField,
			SummaryFieldDefinitionBase listener)
	{
		if (listener != null && oldField != newField)
		{
			if (oldField != null)
			{
				oldField.removeDependent(listener);
			}
			if (newField != null)
			{
				newField.addDependent(listener);
			}
		}
		return newField;
	}

	/**
	 * Remove all dependencies from the listeners.
	 */
	@Override
	void detachDependencies()
	{
		// Mirrors the constructor: a shared data and second field holds only one listener
		// registration, so the second slot detaches without a listener and the data field removes
		// the single one.
		SummaryFieldDefinitionBase realThis =
				(dataField == secondField) ? null : this;
		secondField = replaceDependee(secondField, (FieldDefinition) null, realThis);
		dataField = replaceDependee(dataField, (FieldDefinition) null, this);

		super.detachDependencies();
	}

	/**
	 * Initialize the value type of this field based on its summary operation.
	 * Updates the encoded size at the same time.
	 */
	private void updateValueType()
	{
		// With no data field the summary falls back to a string of size 131070, so callers always
		// see a usable type even before references are resolved during load.
		if (dataField == null)
		{
			setValueType(ValueType.string);
			nBytesInField = 131070;
			return;
		}

		// Operation codes are grouped by result type; any new SummaryOperation code must get a
		// case here or the default throws IllegalStateException.
		switch ( operation.getCode() )
		{
			case 0:
				//$FALL-THROUGH$
			case 1:
				{
					// Percentages are always plain numbers; otherwise a currency input keeps
					// currency, so a sum of currency values stays currency.
					if (!isPercentage() && dataField.getValueType() == ValueType.currency)
						setValueType(ValueType.currency);
					else
						setValueType(ValueType.number);
					nBytesInField = Utils.getMaxEncodedSize(getValueType());
				}
				break;


			case 2:
				//$FALL-THROUGH$
			case 7:
				//$FALL-THROUGH$
			case 10:
				//$FALL-THROUGH$
			case 11:
				setValueType(ValueType.number);
				nBytesInField = Utils.getMaxEncodedSize(getValueType());
				break;

			case 3:
				//$FALL-THROUGH$
			case 8:
				//$FALL-THROUGH$
			case 12:
				//$FALL-THROUGH$
			case 13:
				//$FALL-THROUGH$
			case 14:
				{
					if (dataField.getValueType() != ValueType.currency)
						setValueType(ValueType.number);
					else
						setValueType(ValueType.currency);
					nBytesInField = Utils.getMaxEncodedSize(getValueType());
				}
				break;
			case 4:
                //$FALL-THROUGH$
			case 5:
                // A non-percentage summary of currency or non-numeric data keeps the field's own
                // type and encoded size, so a maximum of strings stays a string of the same width.
                if(!isPercentage() && (dataField.getValueType() == ValueType.currency ||
									 !dataField.isNumeric()) )
                {
                    setValueType(dataField.getValueType());
                    nBytesInField = dataField.getNBytes();
                }
                else{
                    setValueType(ValueType.number);
                    nBytesInField = Utils.getMaxEncodedSize(getValueType());
                }
                break;


			case 6:
				//$FALL-THROUGH$
			case 9:
				{
					if (isPercentage())
					{
						setValueType(ValueType.number);
						nBytesInField = Utils.getMaxEncodedSize(getValueType());
					}
					else
					{
						//Default Count value type is int32s, the other possible value
						// type is int32u
						setValueType((getValueType() == ValueType.int32u) ?
									 ValueType.int32u : ValueType.int32s);
						nBytesInField = Utils.getMaxEncodedSize(getValueType());
					}
				}
				break;
			// Codes 19 and 21 leave the value type and encoded size untouched.
			case 19:
				//$FALL-THROUGH$
			case 21:
				break;
			case 20:
				{
					// Uses the data field's default type rather than its current type, with the
					// maximum encoded size for that type.
					ValueType valueType = dataField.getBaseValueType();
					setValueType(valueType);
					nBytesInField = Utils.getMaxEncodedSize(valueType);
				}
				break;

			case 15:
				//$FALL-THROUGH$
			case 16:
				//$FALL-THROUGH$
			case 17:
				//$FALL-THROUGH$
			case 18:
				{
					// Unlike codes 4 and 5, percentage status is not checked here, so currency or
					// non-numeric input always keeps its own type and size.
					if (dataField.getValueType() == ValueType.currency
						|| !dataField.isNumeric())
					{
						setValueType(dataField.getValueType());
						nBytesInField = dataField.getNBytes();
					}
					else
					{
						setValueType(ValueType.number);
						nBytesInField = Utils.getMaxEncodedSize(getValueType());
					}
				}
				break;

			default:
				throw new IllegalStateException("No case statement for summary " +
												"operation " + operation);
		}
	}

	/**
	 * Recompute the valueType & encodedSize fields of the summary and
	 * notify listeners if either of them changed.
	 */
	private void refreshValueType()
	{
		// The old type is captured as a base type so it compares against getBaseValueType()
		// after the update; comparing raw types would report spurious changes for derived
		// variants.
		ValueType oldValueType = valueType.getBaseValueType();
		int oldEncodedSize = nBytesInField;
		updateValueType();
		// A type change takes precedence: when both type and size change, only changeValueType is
		// sent, carrying the old type.
		if ( oldValueType != getBaseValueType() )
		{
			// value type changed, notify with the old value type
			notifyDependents(ChangeType.changeValueType, oldValueType);
		}
		else if ( oldEncodedSize != nBytesInField )
		{
			// size changed, notify with the old size
			notifyDependents(ChangeType.changeDataSize, new ChangeDataSize(oldEncodedSize));
		}

	}



	@Override
	public boolean isSummary() { return true; }

	/** A summary's value is known from its group's totals while the records are printed. */
	@Override
	public boolean isEvaluatedWhilePrintingRecords() { return true; }

	/**
	 * Retrieve the datafield  for a Summary field
	 * @return FieldDefinition for this Summary Field
	 */
	public FieldDefinition getDataField() { return dataField; }

	/**
	 * Set the datafield of a Summary Field
	 * @param fieldDef the field to set as th data field
	 *
	 */
	void setDataField(FieldDefinition fieldDef)
	{
		if ( dataField == fieldDef )
			return;

		// remove old listener
		boolean sharingListeners = (dataField == secondField && secondField != null);
		dataField = replaceDependee(dataField, (FieldDefinition) null, this);
		if ( sharingListeners )
		{
			// the second field was the same field, keep its registration
			secondField.addDependent(this);
		}

		// now register new listener
		SummaryFieldDefinitionBase realThis = (fieldDef == secondField) ? null : this;
		dataField = replaceDependee(dataField,  fieldDef, realThis);

		refreshValueType();
	}

	/**
	 * Retrieve the summary operation for the field
	 * @return SummaryOperation for the field
	 */
	public SummaryOperation getOperation() { return operation; }

	/**
	 * Set the operation for a summary field.
	 * @param op the SummaryOperation for the field
	 */
	void setOperation(SummaryOperation op)
	{
		operation = op;
		// Changing the operation can change the result type, so listeners are told through
		// refreshValueType.
		refreshValueType();
	}

	/**
	 * Determine if the summary is a percentage summary
	 * @return true if it is a percentage summary, false otherwise
	 */
	public boolean isPercentage() { return summaryType != SummaryType.NOT_PERCENTAGE_TYPE; }

	/**
	 * A group summary is identified solely by output suppression.
	 */
	public boolean isGroupSummary() { return isOutputSuppressed(); }

	/**
	 * Whether the summary's output is suppressed: it is when the field is hidden.
	 */
	boolean isOutputSuppressed() { return isHidden(); }

	/**
	 * This class listens for data source changes. A summary value depends on
	 * the value type of it's data source.
	 */
	@Override
	public void dependeeChanged(Object source, ChangeType changeType, Object object)
	{
		// Notifications from fields other than the two operands are ignored.
		if (source != dataField && source != secondField)
			return;

		FieldDefinition oldField = (FieldDefinition)source;
		// Computed before any replacement, so a shared operand is released through a single
		// listener registration.
		SummaryFieldDefinitionBase realThis = (dataField == secondField) ? null : this;
		if (changeType == ChangeType.toBeDeleted)
		{
			dataField = replaceDependee(dataField, (FieldDefinition) null, this);
			secondField = replaceDependee(secondField, (FieldDefinition) null, realThis);
			notifyChanged(ChangeType.toBeDeleted);
			// The parent's summary list drops this summary only after toBeDeleted has been
			// broadcast to its own listeners.
			fieldManager.summaryFields.remove(this);
		}
		else if (changeType == ChangeType.changeValueType
					|| changeType == ChangeType.changeDataSize)
		{
			// A field that has become a memo field resets the summary to SummaryOperation.COUNT with no
			// second field and parameter 0, whatever the previous operation.
			if ( oldField.isMemo() )
			{
				// a memo field can only be counted: revert to SummaryOperation.COUNT
				operation = SummaryOperation.COUNT;
				secondField = replaceDependee(secondField, (FieldDefinition) null,
											realThis);
				parameter = 0;
			}
			// Operations that need a numeric field revert to SummaryOperation.COUNT
			// when the field is no longer numeric.
			else if (
					(operation == SummaryOperation.SUM ||
						operation == SummaryOperation.AVERAGE ||
						operation == SummaryOperation.VARIANCE ||
						operation == SummaryOperation.STD_DEV ||
						operation == SummaryOperation.POP_VARIANCE ||
						operation == SummaryOperation.POP_STD_DEV ||
						operation == SummaryOperation.CORRELATION ||
						operation == SummaryOperation.COVARIANCE ||
						operation == SummaryOperation.WEIGHTED_AVERAGE ||
						operation == SummaryOperation.MEDIAN ||
						operation == SummaryOperation.PERCENTILE)
					&&
						!oldField.isNumeric())
			{
				operation = SummaryOperation.COUNT;
				secondField = replaceDependee(secondField, (FieldDefinition) null,
											realThis);
				parameter = 0;
			}
			refreshValueType();
		}

		// broadcast the change so that listeners update their view
		notifyUnknownChange();
	}

	/**
	 * Get the second field.
	 * @return the Field or null if it is unused (only one operand required)
	 */
	public FieldDefinition getSecondField() { return secondField; }

	/**
	 * Set the second field in the summary.
	 * @param fieldDef the field def to be set as the second field.
	 */
	void setSecondField(FieldDefinition fieldDef)
	{
		if (secondField == fieldDef)
			return;

		// remove old listener
		boolean sharingListeners = (dataField == secondField && secondField != null);
		secondField = replaceDependee(secondField, (FieldDefinition) null, this);
		if ( sharingListeners )
		{
			// the data field was the same field, keep its registration
			dataField.addDependent(this);
		}

		// setSecondField does not call refreshValueType; in the code shown, the result type
		// depends only on the data field and the operation.
		SummaryFieldDefinitionBase realThis = (dataField == fieldDef) ? null : this;
		secondField = replaceDependee(secondField, fieldDef, realThis);
	}

	/**
	 * Retrieve the parameter for the summary. (Pntile, nth val operations
	 * only.)
	 * @return the parameter to be used
	 */
	public int getParameter() { return parameter; }

	/**
	 * The field this summary summarizes (the data field).
	 */
	public FieldDefinition getSummarizedField() { return dataField; }

	/**
	 * The base field of the summary: the data field.
	 */
	public FieldDefinition getSourceField() { return dataField; }

	/**
	 * The parameter of the summary operation (the parameter above).
	 */
	public int getOperationParameter() { return parameter; }

	/**
	 * The parameter a summary carries as a summarized field: its operation parameter.
	 */
	public int getFieldParameter() { return parameter; }

	/**
	 * True when the summary is taken across the hierarchy.
	 */
	public boolean isHierarchical()
	{
		return hierarchicalSummaryType != null && hierarchicalSummaryType.isAcrossHierarchy();
	}

	/**
	 * The level of the summary: its group level.
	 */
	public int getLevel() { return getGroupLevel(); }

	/**
	 * Set the parameter for the field. (Pntile, nth val operations only.)
	 * @param param parameter for the summary
	 */
	void setParameter(int param) {parameter = param;}

	/**
	 * Retrieve a text version of what this field definition looks like
	 * in formula text. No surrounding braces are included. This method
	 * is used for producing CrystalCode text.
	 * @return a string containing the summary field definition representation
	 * in formula text. */
	@Override
	public String getFormulaForm()
	{
		String paramStr, preStr, retStr;
		// The parameter is inserted only for PthPercentile, NthLargest, NthSmallest and
		// NthMostFrequent; for example parameter 3 with NthLargest gives "NthLargest (3, "
		// followed by the field.
		paramStr = String.valueOf(parameter);

		String dataFieldStr;
		switch ( operation.getCode() )
		{
			case 0:
				preStr = "Sum (";
				break;
			case 1:
				preStr = "Average (";
				break;
			case 2:
				preStr = "Variance (";
				break;
			case 3:
				preStr = "StdDev (";
				break;
			case 4:
				preStr = "Maximum (";
				break;
			case 5:
				preStr = "Minimum (";
				break;
			case 6:
				preStr = "Count (";
				break;
			case 7:
				preStr = "PopulationVariance (";
				break;
			case 8:
				preStr = "PopulationStdDev (";
				break;
			case 9:
				preStr = "DistinctCount (";
				break;
			case 10:
				preStr = "Correlation (";
				break;
			case 11:
				preStr = "Covariance (";
				break;
			case 12:
				preStr = "WeightedAverage (";
				break;
			case 13:
				preStr = "Median (";
				break;
			case 14:
				preStr = "PthPercentile (" + paramStr + ", ";
				break;
			case 15:
				preStr = "NthLargest (" + paramStr + ", ";
				break;
			case 16:
				preStr = "NthSmallest (" + paramStr + ", ";
				break;
			case 17:
				preStr = "Mode (";
				break;
			case 18:
				preStr = "NthMostFrequent (" + paramStr + ", ";
				break;
			case 19:
				return "";
			case 20:
				return "";
			default:
				assert (false);
				Logger.getLogger("com.dranetor.reports.printengine.SummaryFieldBase").
					error("Unknown summary operation in getFormulaForm");
				return "";
		}
		// This dereferences dataField without a null check, so a formula form requires a resolved
		// data field.
		dataFieldStr = dataField.getFormulaForm();
		if ( "".equals(dataFieldStr) )
		{
			// the data field has no formula form
			return "";
		}

		// The closing parenthesis is left to the caller, which may first append group options;
		// callers receive text like "Sum ({field}".
		retStr = preStr + dataFieldStr;

		// Only these three two-operand operations append a second argument; a missing second field
		// yields a trailing ", ".
		if (operation == SummaryOperation.CORRELATION || operation == SummaryOperation.COVARIANCE
			|| operation == SummaryOperation.WEIGHTED_AVERAGE )
		{

			dataFieldStr = (secondField != null) ? secondField.getFormulaForm() : "";

			retStr += ", " + dataFieldStr;
		}

		return retStr;
	}

	/**
	 * Get the percentage level for the summary.
	 */
	public int getPercentageLevel() { return percentageLevel; }

	/**
	 * Set the Percentage level for the summary.
	 * @param level the percentage level
	 */
	void setPercentageLevel(int level) { percentageLevel = level; }

	/**
	 * A percentage summary depends on the summary at its percentage level; createSummaryField hands
	 * the processing plan the same two values under these names.
	 */
	@Override
	public boolean isSecondaryGroupLevelEnabled() { return isPercentage(); }

	@Override
	public int getSecondaryGroupLevel() { return isPercentage() ? getPercentageLevel() : getGroupLevel(); }

	/**
	 * Get the type of Summary or percentage summary.
	 * @return summary type
	 */
	public SummaryType getSummaryType()
	{
		return summaryType;
	}
	/**
	 * Set the type of Summary or percentage summary to be applied.
	 * A non-percentage type resets the percentage level to zero.
	 * @param summaryType -the type of Value to be set
	 */
	public void setSummaryType(SummaryType summaryType)
	{
		this.summaryType = summaryType;
		// Switching to a percentage type keeps the existing level; only the non-percentage type
		// clears it.
		if (this.summaryType == SummaryType.NOT_PERCENTAGE_TYPE)
		{
			percentageLevel = 0;
		}
	}

	/**
	 * Get the HierarchicalSummaryType for this SummaryFieldDefinition.
	 */

	public HierarchicalSummaryType getHierarchicalSummaryType()
	{
		return hierarchicalSummaryType;
	}

	void setHierarchicalSummaryType(HierarchicalSummaryType type)
	{
		hierarchicalSummaryType = type;
	}


	public int getFixedIndex()
	{
		return -1;
	}

	/**
	 * Returns true if this summary is summarizing a string field with
	 * one of the operations that apply to strings.
	 */

	public boolean isStringSummary()
	{
		// The assertion fires only with assertions enabled; otherwise a null data field simply
		// returns false.
		assert dataField != null;
		if (dataField != null && dataField.getBaseValueType() == ValueType.string &&
							(operation == SummaryOperation.MAXIMUM ||
							operation == SummaryOperation.MINIMUM ||
							operation == SummaryOperation.NTH_LARGEST ||
							operation == SummaryOperation.NTH_SMALLEST ||
							operation == SummaryOperation.MODE ||
							operation == SummaryOperation.NTH_MOST_FREQUENT))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Resolve field references that could not be resolved while loading.
	 * This method verifies all the fields contained in the
	 * SummaryFieldDefinition are resolved. If any of them
	 * fails to resolve, then a SaveLoadException is thrown.
	 * @param fieldRefs references to the FieldDefinitionReferences contained
	 * within this field definition.
	 * Throws SaveLoadException if any member fails to resolve;
	 */
	@Override
	void collectReferences(List fieldRefs)
		throws SaveLoadException
	{
		FieldDefinitionReference ref;
		for (int i = 0; i < fieldRefs.size(); i++)
		{
			ref = (FieldDefinitionReference) fieldRefs.get(i);
			assert ref != null;

			CrystalAssert.ASSERT(this == ref.parentFieldDef,
								  "Failed Assert: this == fieldRef.parentFieldDef");


			FieldManagerBase faRegistry =
				this.fieldManager;
			assert faRegistry != null;
			FieldDefinition fieldDef = null;
			// A null field index leaves fieldDef null, so that operand is cleared rather than
			// reported as an error.
			if (ref.fieldIndex != FieldDefinition.MAX_UINT16)
			{
				fieldDef = faRegistry.findDefinition(ref.fieldKind, ref.fieldIndex);

				if (fieldDef == null)
				{
					//We couldn't find the FieldDefintion.
					throw new SaveLoadException(
									"JRC00001481",
									"",
									ReportDefinitionResources.getFactory(),
												   "InvalidSummaryFieldDefIndex");
				}
			}
			// Reference order is positional: the first entry is the data field, the second is the
			// second field, and any further entries are ignored.
			if (i == 0)
			{
				setDataField(fieldDef);
			}
			else if (i == 1)
			{
				setSecondField(fieldDef);
			}
		}
	}

	/**
	 * Collect the set of field definitions on which this item directly
	 * depends. When <code>options.includeSummarizedFields</code> is set,
	 * the dependencies of the summarized fields are collected as well.
	 * @param outSet A Set to which selected dependencies are added.
	 * @param options A set of flags that indicate which dependencies to
	 * collect.
	 */
	@Override
	public void collectInto(Set<FieldDefinition> outSet, DependencyFieldSetOptions options)
	 throws DependencyCycleException
	{
		super.collectInto(outSet, options);
		if (options.includeSummarizedFields)
		{
			FieldDefinition.addDependencies(dataField, outSet, options);
			FieldDefinition.addDependencies(secondField, outSet, options);
		}
	}


	/**
	 * Write to a platform independent archive.
	 * @param ostream the archive to write to
	 */
	@Override
	void writeRecord(ITslvOutputRecordArchive ostream)
		throws ArchiveException
	{
		ostream.startRecord(8067, 3072, 4);
		ValueType tmpVt = null;
		int tmpSize = -1;

		// The stored type may differ from the live one; getValueTypeFor maps row and column
		// percentages of some operations to int32s.
		ValueType newVt = getValueTypeFor(this);
		if ( newVt != this.valueType )
		{
			// must temporally change valuetype before storing
			tmpVt = this.valueType;
			tmpSize = this.nBytesInField;
			// The fields are swapped temporarily so super.writeRecord writes the stored type and
			// size, then restored; an exception in super.writeRecord would leave the swapped
			// values in place.
			this.valueType = newVt;
			this.nBytesInField = Utils.getMaxEncodedSize(this.valueType);
		}

		super.writeRecord(ostream);

		if ( tmpVt != null)
		{
			// must change back real valueType after storing
			this.valueType = tmpVt;
			this.nBytesInField = tmpSize;
		}


		// this is the summary field's operation
		ostream.storeEnum(operation.getCode());
		// Placeholder enum matching the unused value that load reads and discards.
		ostream.storeEnum(0);

		// this is the summary operation's parameter
		ostream.storeInt16u(parameter);

		// this is the summary field's data position
		fieldManager.writeFieldRef(dataField, ostream);

		// this is the summary field's secondary data position
		fieldManager.writeFieldRef(secondField, ostream);

		// this is the rest of the summary field
		if (!(isOutputSuppressed()) && !getSummaryType().isPercentageType())
		{
			ostream.storeBoolean(isPercentage());

			// is a percentage summary?
			if ( isPercentage() )
			{
				// write the percentage level
				ostream.storeInt16s(percentageLevel);
			}
		}
		else
		{
			ostream.storeBoolean(false);
		}
		ostream.storeEnum(hierarchicalSummaryType.getCode());
		ostream.storeEnum(summaryType.getBaseCode());
		// The "other" type has base code NOT_PERCENTAGE, so its level is not written a second time
		// here; it was stored with the flag above.
		if (summaryType.getBaseCode() != SummaryType.NOT_PERCENTAGE)
		{
			// write the percentage level
			ostream.storeInt16s(percentageLevel);
		}

		ostream.endRecord();
	}

	@Override
	void saveTo(IOutputArchive ostream) throws ArchiveException
	{
		// this is the base record
		super.saveTo(ostream);

		// this is the summary field's operation
		ostream.storeEnum(operation.getCode());

		// this is the summary field's data postion
		dataField.saveTo(ostream);
		boolean hasSecondaryField = (secondField != null);
		ostream.storeBoolean(hasSecondaryField);
		if ( hasSecondaryField )
		{
			// this is the summary field's secondary data position
			secondField.saveTo(ostream);
		}

		// this is the summary operation's parameter
		ostream.storeInt16s(parameter);

		ostream.storeEnum(hierarchicalSummaryType.getCode());

		ostream.storeBoolean(isPercentage());
		if ( isPercentage() && isSummary() )
		{
			// write the percentage level
			ostream.storeInt16u(percentageLevel);
		}
	}

	void loadBody(ITslvInputRecordArchive istream, List<FieldDefinitionReference> unresolvedRefs, boolean bLoadRegistry)
		throws SaveLoadException, ArchiveException
	{
		// The record is read in the same order writeRecord writes it; any change to either side
		// must be made in both.
		istream.loadNextRecord( 8067, 3072, 8001);

		// this is the base record
		super.readRecord(istream);

		// this is the summary field's operation
		operation = SummaryOperation.fromCode(istream.loadEnum());

		// unused enum value
		istream.loadEnum();

		// this is the summary operation's parameter
		parameter = istream.loadInt16u();

		assert (fieldManager != null);
		// With the registry available, references resolve immediately; otherwise they are queued
		// in unresolvedRefs and later handled by resolveFieldReferences in data-then-second order.
		if (bLoadRegistry)
		{
			assert (dataField == null);
			setDataField(fieldManager.readFieldRef(istream));
		}
		else
		{
			assert (dataField == null);
			((FieldDefinitionArchiver)fieldManager).readFieldReference(
				unresolvedRefs, istream, this);
		}


		if (bLoadRegistry)
		{
			assert (secondField == null);
			setSecondField(fieldManager.readFieldRef(istream));

		}
		else
		{
			assert (secondField == null);
			((FieldDefinitionArchiver)fieldManager).readFieldReference(
				unresolvedRefs, istream, this);
		}


		// Read the percentage flag; a percentage summary stored this way
		// becomes the "other" percentage type.
		if ( istream.getNBytesLeftInRecord() > 0 )
		{
			if ( istream.loadBoolean() )
			{
				summaryType = SummaryType.OTHER_PERCENTAGE_TYPE;
				// this is the summary operation's percentage value
				percentageLevel = istream.loadInt16s();
			}
			else
			{
				summaryType = SummaryType.NOT_PERCENTAGE_TYPE;
			}
		}

		//here we load the hierarchical type
		if (istream.getNBytesLeftInRecord() > 0)
		{
			hierarchicalSummaryType = HierarchicalSummaryType.fromCode(istream.loadEnum());
		}

		// A non-zero base code overrides the percentage type read above.
		if (istream.getNBytesLeftInRecord() > 0)
		{
			int baseCode = istream.loadEnum();
			// Row or column base codes replace the OTHER type set from the flag, and their level
			// is read again because writeRecord stored it a second time.
			if ( baseCode != SummaryType.NOT_PERCENTAGE )
			{
				summaryType = SummaryType.fromCode(baseCode);
				percentageLevel = istream.loadInt16s();
			}
		}
		// Skipping the remainder lets the record carry fields this loader does not read.
		istream.skipRestOfRecord();
	}

	/**
	 * Check equality of two Summary fields. This method determines if there
	 * is a significant difference between the two fields.
	 * @param  fieldA  a FieldDefinition to check.
	 * @return <code>true</code> - the two fields are not significantly different;
	 * <code>false</code> - the two fields are significantly different or fieldA is null.
	 */
	public boolean isSameAs(SummaryFieldDefinitionBase fieldA)
	{
		if ( fieldA == null )
		{
			return false;
		}

		// Operands are compared by identity, not by content.
		if ( (this.dataField != fieldA.dataField) ||
				(this.operation != fieldA.operation) ||
				(this.secondField != fieldA.secondField) ||
				this.parameter != fieldA.parameter ||
				(isPercentage() == true && this.percentageLevel != fieldA.percentageLevel) ||
				(this.summaryType != SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE
					&& this.percentageLevel != fieldA.percentageLevel) )
		{
			return false;
		}

		if (this.hierarchicalSummaryType != fieldA.hierarchicalSummaryType)
		{
			return false;
		}

		if (this.summaryType != fieldA.summaryType)
		{
			return false;
		}

		return true;
	}


	/**
	 * Builds the localized description of the summary.
	 * @param s1 the summarizedFieldName
	 * @param s2 the second summarizedFieldName, may be null.
	 */
	protected String formatMessage(String s1, String s2)
	{
		switch (operation.getCode())
		{
			// Two-operand operations pass both field names; the hierarchical and percentage
			// decorations are applied only in the default branch.
			case 10:
				//$FALL-THROUGH$
			case 11:
				//$FALL-THROUGH$
			case 12:
			{
				return ReportDefinitionResources.loadMessage(
					this.fieldManager.getReportDefinition().getReportDocument().getLocale(),
					"SUMMARYTYPE" + String.valueOf( operation.getCode() ),
					new Object[] {s1, s2});
			}

			// Parameterized operations pass the parameter first, then the field name.
			case 14:
				//$FALL-THROUGH$
			case 15:
				//$FALL-THROUGH$
			case 16:
				//$FALL-THROUGH$
			case 18:
			{
				return ReportDefinitionResources.loadMessage(
						this.fieldManager.getReportDefinition().getReportDocument().getLocale(),
						"SUMMARYTYPE" + String.valueOf( operation.getCode() ),
						new Object[] {String.valueOf(parameter), s1});
			}

			default:
			{
				String result = ReportDefinitionResources.loadMessage(
					this.fieldManager.getReportDefinition().getReportDocument().getLocale(),
					"SUMMARYTYPE" + String.valueOf( operation.getCode() ),
					new Object[] {s1});

				// The hierarchical suffix is appended before the percentage wrapper, so the
				// percentage message encloses it.
				if (this.getHierarchicalSummaryType() == HierarchicalSummaryType.ACROSS_HIERARCHY)
				{
					result += ReportDefinitionResources.loadString(
								this.fieldManager.getReportDefinition().getReportDocument().getLocale(),
								"HIERARCHICALSUMMARY");
				}
				if (this.isPercentage())
				{
					result = ReportDefinitionResources.loadMessage(
								this.fieldManager.getReportDefinition().getReportDocument().getLocale(),
								"PERCENTAGESUMMARY",
								new Object[] {result});
				}

				return result;
			}
		}
	}

	/**
	 * Returns the value type to store for the summary. Row and column
	 * percentage summaries with the COUNT or DISTINCT_COUNT operation use int32s;
	 * every other summary uses its own value type.
	 */
	public static ValueType getValueTypeFor(
		SummaryFieldDefinitionBase summaryField)
	{
		// Only row and column percentages qualify; OTHER_PERCENTAGE_TYPE does not, because
		// isPercentageType excludes it.
		if ( summaryField.getSummaryType().isPercentageType()
				&&
		   (summaryField.getOperation() == SummaryOperation.COUNT ||
				summaryField.getOperation() == SummaryOperation.DISTINCT_COUNT ) )
		{
			return ValueType.int32s;
		}
		else
		{
			// otherwise, just return the valueType
			return summaryField.getValueType();
		}
	}



	/**
	 * A set of enumerated constants which define percentage types for summary operations.
	 */
	public static final class SummaryType
	{
		/**
		 * a not percentage summary type
		 */
		public static final int NOT_PERCENTAGE = 0;
		/**
		 * a row percentage summary type
		 */
		public static final int ROW_PERCENTAGE = 1;
		/**
		 * a column percentage summary type
		 */
		public static final int COL_PERCENTAGE = 2;
		/**
		 * a percentage type other than row/column percentage
		 */
		public static final int OTHER_PERCENTAGE = 3;

		/**
		 * Not percentage summary type.
		 */
		public static final SummaryType NOT_PERCENTAGE_TYPE = new SummaryType( NOT_PERCENTAGE );
		/**
		 * Row percentage summary type.
		 */
		public static final SummaryType ROW_PERCENTAGE_TYPE = new SummaryType( ROW_PERCENTAGE );
		/**
		 * Column percentage summary type.
		 */
		public static final SummaryType COL_PERCENTAGE_TYPE = new SummaryType( COL_PERCENTAGE );
		/**
		 * Other percentage summary type.
		 */
		public static final SummaryType OTHER_PERCENTAGE_TYPE = new SummaryType( OTHER_PERCENTAGE );
		/**
		 * The type of a summary calculated on every record (a detail grid's per-record summary):
		 * such a summary is not a percentage, so it has the not-percentage type.
		 */
		public static final SummaryType perRecord = NOT_PERCENTAGE_TYPE;

		/**
		 * The code or enumerated value (equivalent to enumerated type) that this
		 * type represents.
		 */
		private final int code;

		private SummaryType( int code )
		{
			this.code = code;
		}

		/**
		 * Constructs a summary type from an integer code.
		 * @param code A valid summary type represented by an integer code. See
		 * isValidCode for list of valid codes.
		 * @return the summary type for the code
		 */
		public static SummaryType fromCode( int code )
		{
			switch( code )
			{
				case NOT_PERCENTAGE:
					return NOT_PERCENTAGE_TYPE;
				case ROW_PERCENTAGE:
					return ROW_PERCENTAGE_TYPE;
				case COL_PERCENTAGE:
					return COL_PERCENTAGE_TYPE;
				case OTHER_PERCENTAGE:
					return OTHER_PERCENTAGE_TYPE;
				default:
					assert false;
					// An unknown code yields a fresh instance that equals none of the constants,
					// so identity checks such as isPercentage treat it as a percentage.
					return new SummaryType( code );
			}
		}

		/**
		 * Tests an integer to determine if it represents a summary type.
		 * @param code the code to test (see static constants)
		 * @return true if the code represents a valid summary type.
		 */
		public static boolean isValidCode( int code )
		{
			switch( code )
			{
				case NOT_PERCENTAGE:                // fall down for valid types..
				case ROW_PERCENTAGE:
				case COL_PERCENTAGE:
				case OTHER_PERCENTAGE:
					return true;
				default:
					return false;
			}
		}

		/**
		 * Provides a unique identifier for the percentage type.
		 * @return an integer that is the enumerated type code of the percentage
		 * type.
		 */
		public int getCode() { return code; }

		/**
		 * Provides a value indicating if the type is a percentage type.
		 * @return true is this type is one of {ROW_PERCENTAGE_TYPE, COL_PERCENTAGE_TYPE}
		 */
		public boolean isPercentageType()
		{
			// OTHER_PERCENTAGE is deliberately not a percentage type here, although isPercentage()
			// on the summary counts it as one.
			return code == ROW_PERCENTAGE || code == COL_PERCENTAGE;
		}

		/**
		 * @return a string that is useful for debugging. It is the name of this
		 * percentage type.
		 */
		@Override
		public String toString()
		{
			switch( code )
			{
				case NOT_PERCENTAGE: return "notPercentage";
				case ROW_PERCENTAGE: return "rowPercentage";
				case COL_PERCENTAGE: return "colPercentage";
				case OTHER_PERCENTAGE: return "otherPercentage";
				default:
					CrystalAssert.ASSERT( false, "Unexpected CrossTabSummaryType" );
					return "";
			}
		}

		// The base code for this summary type. This is the same as the code, except
		// for the "other" type which is written as the not-percentage code.
		public int getBaseCode()
		{
			// Writing the "other" type as NOT_PERCENTAGE makes load keep the OTHER type it derived
			// from the earlier percentage flag.
			if( this == OTHER_PERCENTAGE_TYPE )
			{
				return NOT_PERCENTAGE_TYPE.getCode();
			}
			else
			{
				return getCode();
			}
		}
	}


}
