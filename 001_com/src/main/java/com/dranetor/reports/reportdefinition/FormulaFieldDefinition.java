package com.dranetor.reports.reportdefinition;

import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.FormulaField;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FieldExpression;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDefinition;
import com.dranetor.reports.formulas.FormulaDigest;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A formula field of the report definition. It may hold a linked definition whose
 * dependencies are reported together with its own.
 */
public class FormulaFieldDefinition extends FormulaFieldDefinitionBase implements FormulaDefinition, IFormulaField
{
	public static final char FORMULA_PREFIX = '@';

	private boolean collectingDependencies = false;

	private FormulaFieldDefinition linkedDefinition;
	private static final Set<FormulaValueType> UNKNOWN_TYPE_SET;

	/**
	 * New definitions start with null treatment FormulaInfo.NullTreatment.asExceptions.
	 */
	public FormulaFieldDefinition(FieldManagerBase owner, String name, FormulaType formulaType)
	{
		super(owner, name, formulaType);

		setNullTreatment(FormulaInfo.NullTreatment.asExceptions);
	}

	/**
	 * Copy constructor. The linked definition is copied through copyOf rather than shared, so the
	 * copy and the source never point at the same linked object.
	 */
	FormulaFieldDefinition(FormulaFieldDefinition formulaFieldDefinition)
	{
		super(formulaFieldDefinition);

		setNullTreatment(formulaFieldDefinition.getNullTreatment());

		this.linkedDefinition = copyOf(formulaFieldDefinition.linkedDefinition);
	}

	@Override
	public boolean isFormulaField()
	{
		return true;
	}

	public FormulaField getProcessingField()
			throws DataProcessingException
	{
		return new FormulaField(
				getProcessingName(),
				getFormulaForm(),
				getFormulaType(),
				getFormulaInfo().shallowCopy(),
				getEvaluationType(),
				!isUnsafeToCache(),
				getDigest(),
				getRequiredFormulaValueType(), getAllowedFormulaValueTypes(), getDescription(), getValueType(), getDataSize());
	}

	/**
	 * The syntax the formula text is written in.
	 */
	public FormulaInfo.Syntax getSyntax()
	{
		return getFormulaSyntax();
	}

	/**
	 * Whether the formula calls functions of an outside (user) function library.
	 */
	public boolean hasUserFunction()
	{
		return hasExternalFunctions();
	}

	/**
	 * Whether the formula refers to an SQL expression field.
	 */
	public boolean hasSQLExpression()
	{
		return hasOperand(operand -> operand instanceof FieldDefinition && ((FieldDefinition) operand).isSqlExpressionField());
	}

	/**
	 * Whether the formula refers to a parameter field, whose value the query takes.
	 */
	public boolean hasQueryParameter()
	{
		return hasOperand(operand -> operand instanceof FieldDefinition && ((FieldDefinition) operand).isParameterField());
	}

	/**
	 * Whether the compiled formula holds an if-then-else.
	 */
	public boolean hasIfThenElse()
	{
		FormulaInfo info = getFormulaInfo();
		return info != null && info.hasIfThenElse();
	}

	/**
	 * Whether the formula refers to another formula field.
	 */
	public boolean refersToFormulas()
	{
		return hasOperand(operand -> operand instanceof FormulaFieldDefinition);
	}

	/**
	 * Whether the formula refers to a database field.
	 */
	public boolean refersToDatabaseFields()
	{
		return hasOperand(operand -> operand instanceof FieldDefinition && ((FieldDefinition) operand).isDatabaseField());
	}

	/**
	 * Whether the formula refers to a report percentage summary (a percentage other than a grid's
	 * row or column percentage).
	 */
	public boolean hasReportPercentOfField()
	{
		return hasOperand(operand -> operand instanceof SummaryFieldDefinitionBase
				&& ((SummaryFieldDefinitionBase) operand).getSummaryType() == SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE);
	}

	/**
	 * Whether the formula refers to a sequence number: the RecordNumber or GroupNumber special field.
	 */
	public boolean hasSequenceNumber()
	{
		return hasOperand(operand -> operand instanceof SpecialVarFieldDefinition special
				&& (special.getSpecialVarFieldType() == SpecialVarFieldType.recordNumber
					|| special.getSpecialVarFieldType() == SpecialVarFieldType.groupNumber));
	}

	/** Whether any of the compiled formula's operand fields passes the test. */
	private boolean hasOperand(Predicate<Object> test)
	{
		FormulaInfo info = getFormulaInfo();
		Set operands = (info == null) ? null : info.getOperandFields();
		if (operands != null)
		{
			for (Object operand : operands)
			{
				if (test.test(operand))
					return true;
			}
		}
		return false;
	}

	/**
	 * The evaluation type can be cached unless the formula must be refreshed on each change.
	 */
	public boolean canCacheEvaluationType()
	{
		return !isUnsafeToCache();
	}

	/**
	 * A formula without side effects on variables or shared variables can be evaluated whenever its
	 * value is asked for, outside the ordered print-time evaluation.
	 */
	public boolean isOnDemand()
	{
		return !hasVariableSideEffects() && !hasSharedSideEffects();
	}

	/**
	 * A report formula is evaluated by the formula engine over the records it is given; like the
	 * processing plan's formula fields it uses no data aware retrieval or evaluation.
	 */
	public boolean usesDataAwareRetrieval()
	{
		return false;
	}

	public boolean usesDataAwareEvaluation()
	{
		return false;
	}

	public FormulaDigest getDigest()
	{
		byte[] digest = getFormulaInfo().getDigest();
		return new FormulaDigest(digest);
	}

	public boolean hasDigest(FormulaDigest digest)
	{
		return EqualsUtil.areEqual(getDigest(), digest);

	}

	// IFormulaField's name for hasDigest.
	public boolean compareDigest(FormulaDigest pDigest_NoNull)
	{
		return hasDigest(pDigest_NoNull);
	}

	public boolean pC()
	{
		return true;
	}

	/**
	 * When the required type is unknown, this returns the shared unmodifiable set holding only
	 * unknown. Otherwise it returns a new set holding just the required type.
	 */
	public Set<FormulaValueType> getAllowedFormulaValueTypes()
	{
		Set set = new HashSet();
		FormulaValueType requiredFormulaValueType = getRequiredFormulaValueType();
		if (requiredFormulaValueType == FormulaValueType.unknown)
		{
			return UNKNOWN_TYPE_SET;
		}

		set.add(requiredFormulaValueType);
		return set;
	}

	public FormulaInfo.NullTreatment getNullTreatment()
	{
		return getFormulaInfo().getNullTreatment();
	}

	/**
	 * Returns true only when the stored null treatment actually changed.
	 */
	public boolean setNullTreatment(FormulaInfo.NullTreatment nullTreatment)
	{
		if (nullTreatment == getNullTreatment())
		{
			return false;
		}
		getFormulaInfo().setNullTreatment(nullTreatment);
		return true;
	}

	void setLinkedDefinition(FormulaFieldDefinition linkedDefinition)
	{
		this.linkedDefinition = linkedDefinition;
	}

	FormulaFieldDefinition getLinkedDefinition()
	{
		return this.linkedDefinition;
	}

	/**
	 * Null gives null. Format formulas are copied by their own class. Any other copy is passed to
	 * its owner before it is returned.
	 */
	static FormulaFieldDefinition copyOf(FormulaFieldDefinition formulaFieldDefinition)
	{
		if (formulaFieldDefinition == null)
		{
			return null;
		}
		if ((formulaFieldDefinition instanceof FormatFormulaFieldDefinition))
		{
			return FormatFormulaFieldDefinition.cloneDefinition((FormatFormulaFieldDefinition) formulaFieldDefinition);
		}
		FormulaFieldDefinition result = new FormulaFieldDefinition(formulaFieldDefinition);
		result.fieldManager.addFormulaField(result);
		return result;
	}

	public FieldExpression getFieldExpression(FormulaContext formulaContext, boolean requiredForDisplay, FieldExpression.Options options)
	{
		return getFormulaInfo().getFormulaService().getFieldExpression(this, formulaContext, requiredForDisplay, options);
	}

	/**
	 * A missing definition counts the same as one whose code is invalid or absent.
	 */
	public static boolean isNullOrNoCode(FormulaFieldDefinition ffd)
	{
		return (ffd == null) || (ffd.hasNoValidCode());
	}

	/**
	 * True when the code is invalid or absent.
	 */
	public boolean hasNoValidCode()
	{
		return (!getFormulaInfo().hasValidCode()) || (getFormulaInfo().hasNoCode());
	}

	/**
	 * The timer is stopped in finally, so start and stop stay paired when evaluation throws.
	 */
	public FormulaValue evaluate(FormulaContext formulaContext)
			throws FormulaException
	{
		this.compileTimer.startEvent(ProcessingTimerEvent.FORMULA_EVALUATION);
		try
		{
			return getFormulaInfo().getFormulaService().evaluate(this, formulaContext);
		}
		finally
		{
			this.compileTimer.endEvent(ProcessingTimerEvent.FORMULA_EVALUATION);
		}
	}

	/**
	 * A null result reads as false. Any non-boolean result raises ReportDefinitionException.
	 */
	public boolean evaluateBoolean(FormulaContext formulaContext)
			throws FormulaException, ReportDefinitionException
	{
		FormulaValue result = evaluate(formulaContext);
		if (result == null)
		{
			return false;
		}
		if (!(result instanceof BooleanValue))
		{
			throw new ReportDefinitionException("JRC00001151", "", ReportDefinitionResources.getFactory(), "FormulaDoesntEvalToBoolean", getFormulaName());
		}

		return ((BooleanValue) result).getBoolean();
	}

	/**
	 * A null result reads as the empty string. Any non-string result raises
	 * ReportDefinitionException.
	 */
	public String evaluateString(FormulaContext formulaContext)
			throws FormulaException, ReportDefinitionException
	{
		FormulaValue result = evaluate(formulaContext);
		if (result == null)
		{
			return "";
		}
		if (!(result instanceof StringValue))
		{
			throw new ReportDefinitionException("JRC00001152", "", ReportDefinitionResources.getFactory(), "FormulaDoesntEvalToString", getFormulaName());
		}

		return ((StringValue) result).getString();
	}

	public void collectInto(Set<FieldDefinition> result, DependencyFieldSetOptions options)
			throws DependencyCycleException
	{
		try
		{
			// Re-entering while already collecting means the formula depends on itself
			if (this.collectingDependencies)
			{
				throwCycle();
			}
			this.collectingDependencies = true;
			super.collectInto(result, options);
			// The linked definition's dependencies go into the same result set.
			FieldDefinition.addDependencies(this.linkedDefinition, result, options);
		}
		finally
		{
			// The flag is cleared even when throwCycle() or a nested call throws, so a later call does not
			// see a stale cycle.
			this.collectingDependencies = false;
		}
	}

	/**
	 * A presence flag is written first, so a null definition is stored as a single false. The
	 * loader below reads this flag before anything else.
	 */
	public static void saveFormula(IOutputArchive arch, FormulaFieldDefinition definition)
			throws SaveLoadException, ArchiveException
	{
		boolean present = definition != null;
		arch.storeBoolean(present);
		if (present)
		{
			definition.saveTo(arch);
		}
	}

	@Override
	void saveTo(IOutputArchive arch)
			throws ArchiveException
	{
		// The field order here is the stored layout.
		super.saveTo(arch);

		arch.storeString(this.name);
		arch.storeString(getFormulaText());
		arch.storeEnum(getFormulaSyntax().value());
		arch.storeEnum(getFormulaType().getId());
		arch.storeEnum(getSubtype());
		arch.storeBoolean(isRecordDependent());
		arch.storeBoolean(hasSharedSideEffects());
	}

	static FormulaFieldDefinition loadFormula(IInputArchive arch, IFieldManager fieldManager, IDependeeChangedListener changeListener)
			throws SaveLoadException
	{
		assert fieldManager != null;
		FormulaFieldDefinition result = null;
		if (arch.loadBoolean())
		{
			result = (FormulaFieldDefinition) FieldDefinition.swapDependee(result, fieldManager.loadSectionFieldDefinition(arch, null), changeListener);
		}
		return result;
	}

	@Override
	void writeRecord(ITslvOutputRecordArchive arch)
			throws ArchiveException
	{
		arch.startRecord(8059, 3072, 4);
		writeFormulaRecord(arch);
		arch.endRecord();
	}

	void writeFormulaRecord(ITslvOutputRecordArchive arch)
			throws ArchiveException
	{
		// The two flags come after the base content. The loaders read each one only when bytes
		// remain in the record, so shorter records still load.
		super.writeRecord(arch);
		arch.storeBoolean(isRecordDependent());
		arch.storeBoolean(hasSharedSideEffects());
	}

	/**
	 * Loads a definition and replaces it with a subclass when its type calls for one.
	 * References collected for the placeholder are then pointed at that replacement.
	 */
	public static FormulaFieldDefinition load(ITslvInputRecordArchive arch, FieldManagerBase owner, List formulaFieldDefinitions)
			throws SaveLoadException, ArchiveException
	{
		FormulaFieldDefinition definition = new FormulaFieldDefinition(owner, "", FormulaType.reportFormula);

		// Captured before loading, so only the references added by this definition are rescanned.
		int indexBeforeTheseNewDefinitions = formulaFieldDefinitions.size();

		arch.loadNextRecord(8059, 3072, 8001);
		definition.loadRecordWithReferences(arch, owner, formulaFieldDefinitions);
		FormulaFieldDefinition newDefinitionThatNeedsSwap = null;

		if (definition.getFormulaType() == FormulaType.formatFormula)
		{
			newDefinitionThatNeedsSwap = new FormatFormulaFieldDefinition(definition);
		}
		else if (definition.getFormulaType() == FormulaType.datasourceParameterFormula)
		{
			newDefinitionThatNeedsSwap = DSParameterFormulaDefinition.load(definition, arch);
		}
		else if (definition.getFormulaType() == FormulaType.runningTotalConditionFormula)
		{
			newDefinitionThatNeedsSwap = RunningTotalConditionFormula.loadFormula(definition, arch);
		}

		// A conditional group sort type wins over any replacement chosen above.
		if (definition.isConditionalGroupSortType())
		{
			newDefinitionThatNeedsSwap = new ConditionalGroupSortFormulaFieldDefinition(definition);
		}

		// Skipped only after the subclass builders have read whatever extra data they take from
		// the record.
		arch.skipRestOfRecord();

		if (newDefinitionThatNeedsSwap != null)
		{
			// Point the references added while loading this definition at its replacement
			for (int i = indexBeforeTheseNewDefinitions; i < formulaFieldDefinitions.size(); i++)
			{
				FieldDefinitionReference defRef = (FieldDefinitionReference) formulaFieldDefinitions.get(i);
				if (defRef.parentFieldDef == definition)
				{
					defRef.parentFieldDef = newDefinitionThatNeedsSwap;
				}
			}
		}
		else
		{
			newDefinitionThatNeedsSwap = definition;
		}
		return newDefinitionThatNeedsSwap;
	}

	void loadRecordWithReferences(ITslvInputRecordArchive arch, FieldManagerBase owner, List formulaFieldDefinitions)
			throws SaveLoadException, ArchiveException
	{
		this.fieldManager = owner;
		assert this.fieldManager != null;
		super.loadRecordWithReferences(arch, formulaFieldDefinitions);

		if (arch.getNBytesLeftInRecord() > 0)
		{
			setRecordDependent(arch.loadBoolean());
		}

		if (arch.getNBytesLeftInRecord() > 0)
		{
			setSharedSideEffects(arch.loadBoolean());
		}
	}

	/**
	 * Unlike load with references, only format formulas are replaced here.
	 */
	public static FormulaFieldDefinition load(ITslvInputRecordArchive arch, FieldManagerBase owner)
			throws SaveLoadException, ArchiveException
	{
		FormulaFieldDefinition definition = new FormulaFieldDefinition(owner, "", FormulaType.reportFormula);
		definition.readRecord(arch, owner);

		if (definition.getFormulaType() == FormulaType.formatFormula)
		{
			definition = new FormatFormulaFieldDefinition(definition);
		}
		return definition;
	}

	void readRecord(ITslvInputRecordArchive arch, FieldManagerBase owner)
			throws SaveLoadException, ArchiveException
	{
		this.fieldManager = owner;
		assert this.fieldManager != null;
		arch.loadNextRecord(8059, 3072, 8001);

		super.readRecord(arch);

		if (arch.getNBytesLeftInRecord() > 0)
		{
			setRecordDependent(arch.loadBoolean());
		}

		if (arch.getNBytesLeftInRecord() > 0)
		{
			setSharedSideEffects(arch.loadBoolean());
		}
		arch.skipRestOfRecord();
	}

	/**
	 * Saved with the formula: true when the formula is marked as depending on records.
	 */
	boolean isRecordDependent()
	{
		return !isRecordIndependent();
	}

	/**
	 * Group sort order and top N formulas load as conditional group sort formulas.
	 */
	boolean isConditionalGroupSortType()
	{
		return getFormulaType() == FormulaType.groupSortOrderFormula || getFormulaType() == FormulaType.topNValueFormula;
	}

	public boolean sk()
	{
		return true;
	}

	/**
	 * The name the processing field is kept and found under: the formula's bare name, as
	 * DPOMCollection.findField and ContextPlanner.addFormulas (getFormulaFieldByName adds the '@') look it up.
	 */
	public String getProcessingName()
	{
		return getDisplayName();
	}

	static
	{
		Set set = new HashSet();
		set.add(FormulaValueType.unknown);
		UNKNOWN_TYPE_SET = Collections.unmodifiableSet(set);
	}
}
