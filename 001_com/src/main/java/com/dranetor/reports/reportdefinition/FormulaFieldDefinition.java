package com.dranetor.reports.reportdefinition;

import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.FormulaField;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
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

/**
 * A formula field of the report definition. It may hold a linked definition (iS) whose
 * dependencies are reported together with its own.
 */
public class FormulaFieldDefinition extends FormulaFieldDefinitionBase implements FormulaDefinition, IFormulaField
{
	public static final char iR = '@';

	private boolean iU = false;

	private FormulaFieldDefinition iS;
	private static final Set<FormulaValueType> iT;

	/**
	 * New definitions start with null treatment FormulaInfo.NullTreatment.a.
	 */
	public FormulaFieldDefinition(l owner, String name, FormulaType formulaType)
	{
		super(owner, name, formulaType);

		a(FormulaInfo.NullTreatment.a);
	}

	/**
	 * Copy constructor. The linked definition is copied through case__3 rather than shared, so the
	 * copy and the source never point at the same linked object.
	 */
	FormulaFieldDefinition(FormulaFieldDefinition formulaFieldDefinition)
	{
		super(formulaFieldDefinition);

		a(formulaFieldDefinition.rP());

		this.iS = case__3(formulaFieldDefinition.iS);
	}

	public FormulaField p5()
			throws DataProcessingException
	{
		return new FormulaField(
				o8(),
				getFormulaForm(),
				char_(),
				((FormulaFieldDefinitionBase.a) getFormulaInfo()).shallowCopy(),
				case_(),
				rL(),
				sm(),
				getRequiredFormulaValueType(), getAllowedFormulaValueTypes(), o4(), o2(), pJ());
	}

	public FormulaDigest sm()
	{
		byte[] digest = getFormulaInfo().getDigest();
		return new FormulaDigest(digest);
	}

	public boolean a(FormulaDigest digest)
	{
		return EqualsUtil.areEqual(sm(), digest);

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
			return iT;
		}

		set.add(requiredFormulaValueType);
		return set;
	}

	public FormulaInfo.NullTreatment rP()
	{
		return getFormulaInfo().getNullTreatment();
	}

	/**
	 * Returns true only when the stored null treatment actually changed.
	 */
	public boolean a(FormulaInfo.NullTreatment nullTreatment)
	{
		if (nullTreatment == rP())
		{
			return false;
		}
		getFormulaInfo().setNullTreatment(nullTreatment);
		return true;
	}

	void else__4(FormulaFieldDefinition linkedDefinition)
	{
		this.iS = linkedDefinition;
	}

	FormulaFieldDefinition sn()
	{
		return this.iS;
	}

	/**
	 * Null gives null. Format formulas are copied by their own class. Any other copy is passed to
	 * its owner h9 before it is returned.
	 */
	static FormulaFieldDefinition case__3(FormulaFieldDefinition formulaFieldDefinition)
	{
		if (formulaFieldDefinition == null)
		{
			return null;
		}
		if ((formulaFieldDefinition instanceof FormatFormulaFieldDefinition))
		{
			return FormatFormulaFieldDefinition.an((FormatFormulaFieldDefinition) formulaFieldDefinition);
		}
		FormulaFieldDefinition result = new FormulaFieldDefinition(formulaFieldDefinition);
		result.h9.a(result);
		return result;
	}

	public FieldExpression a(FormulaContext formulaContext, boolean requiredForDisplay, FieldExpression.Options options)
	{
		return this.h9.try_().mF().ay().getFieldExpression(this, formulaContext, requiredForDisplay, options);
	}

	/**
	 * A missing definition counts the same as one whose code is invalid or absent.
	 */
	public static boolean char__3(FormulaFieldDefinition ffd)
	{
		return (ffd == null) || (ffd.sl());
	}

	/**
	 * True when the code is invalid or absent.
	 */
	public boolean sl()
	{
		return (!getFormulaInfo().hasValidCode()) || (getFormulaInfo().hasNoCode());
	}

	/**
	 * The timer is stopped in finally, so start and stop stay paired when evaluation throws.
	 */
	public FormulaValue evaluate(FormulaContext formulaContext)
			throws FormulaException
	{
		this.iQ.a(ProcessingTimerEvent.FORMULA_EVALUATION);
		try
		{
			return this.h9.try_().mF().ay().evaluate(this, formulaContext);
		}
		finally
		{
			this.iQ.if_(ProcessingTimerEvent.FORMULA_EVALUATION);
		}
	}

	/**
	 * A null result reads as false. Any non-boolean result raises ReportDefinitionException.
	 */
	public boolean if__10(FormulaContext formulaContext)
			throws FormulaException, ReportDefinitionException
	{
		FormulaValue result = evaluate(formulaContext);
		if (result == null)
		{
			return false;
		}
		if (!(result instanceof BooleanValue))
		{
			throw new ReportDefinitionException("JRC00001151", "", ReportDefinitionResources.getFactory(), "FormulaDoesntEvalToBoolean", o5());
		}

		return ((BooleanValue) result).getBoolean();
	}

	/**
	 * A null result reads as the empty string. Any non-string result raises
	 * ReportDefinitionException.
	 */
	public String a(FormulaContext formulaContext)
			throws FormulaException, ReportDefinitionException
	{
		FormulaValue result = evaluate(formulaContext);
		if (result == null)
		{
			return "";
		}
		if (!(result instanceof StringValue))
		{
			throw new ReportDefinitionException("JRC00001152", "", ReportDefinitionResources.getFactory(), "FormulaDoesntEvalToString", o5());
		}

		return ((StringValue) result).getString();
	}

	public void d(Set<FieldDefinition> result, DependencyFieldSetOptions options)
			throws DependencyCycleException
	{
		try
		{
			// Re-entering while already collecting means the formula depends on itself
			if (this.iU)
			{
				qe();
			}
			this.iU = true;
			super.d(result, options);
			// The linked definition's dependencies go into the same result set.
			FieldDefinition.a(this.iS, result, options);
		}
		finally
		{
			// The flag is cleared even when qe() or a nested call throws, so a later call does not
			// see a stale cycle.
			this.iU = false;
		}
	}

	/**
	 * A presence flag is written first, so a null definition is stored as a single false. The
	 * loader below reads this flag before anything else.
	 */
	public static void a(IOutputArchive arch, FormulaFieldDefinition definition)
			throws SaveLoadException, ArchiveException
	{
		boolean present = definition != null;
		arch.storeBoolean(present);
		if (present)
		{
			definition.f(arch);
		}
	}

	void f(IOutputArchive arch)
			throws ArchiveException
	{
		// The field order here is the stored layout.
		super.f(arch);

		arch.storeString(this.ia);
		arch.storeString(rQ());
		arch.storeEnum(r6().value());
		arch.storeEnum(char_().a());
		arch.storeEnum(rD());
		arch.storeBoolean(rT());
		arch.storeBoolean(qc());
	}

	static FormulaFieldDefinition a(IInputArchive arch, IFieldManager fieldManager, IDependeeChangedListener changeListener)
			throws SaveLoadException
	{
		assert fieldManager != null;
		FormulaFieldDefinition result = null;
		if (arch.loadBoolean())
		{
			result = (FormulaFieldDefinition) FieldDefinition.a(result, fieldManager.a(arch, null), changeListener);
		}
		return result;
	}

	void c(ITslvOutputRecordArchive arch)
			throws ArchiveException
	{
		arch.startRecord(8059, 3072, 4);
		f(arch);
		arch.endRecord();
	}

	void f(ITslvOutputRecordArchive arch)
			throws ArchiveException
	{
		// The two flags come after the base content. The loaders read each one only when bytes
		// remain in the record, so shorter records still load.
		super.c(arch);
		arch.storeBoolean(rT());
		arch.storeBoolean(qc());
	}

	/**
	 * Loads a definition and replaces it with a subclass when its type or rK() calls for one.
	 * References collected for the placeholder are then pointed at that replacement.
	 */
	public static FormulaFieldDefinition do__8(ITslvInputRecordArchive arch, l owner, List formulaFieldDefinitions)
			throws SaveLoadException, ArchiveException
	{
		FormulaFieldDefinition definition = new FormulaFieldDefinition(owner, "", FormulaType.try_);

		// Captured before loading, so only the references added by this definition are rescanned.
		int indexBeforeTheseNewDefinitions = formulaFieldDefinitions.size();

		arch.loadNextRecord(8059, 3072, 8001);
		definition.if__11(arch, owner, formulaFieldDefinitions);
		FormulaFieldDefinition newDefinitionThatNeedsSwap = null;

		if (definition.char_() == FormulaType.void_)
		{
			newDefinitionThatNeedsSwap = new FormatFormulaFieldDefinition(definition);
		}
		else if (definition.char_() == FormulaType.for_)
		{
			newDefinitionThatNeedsSwap = DSParameterFormulaDefinition.if__13(definition, arch);
		}
		else if (definition.char_() == FormulaType.i)
		{
			newDefinitionThatNeedsSwap = RunningTotalConditionFormula.a(definition, arch);
		}

		// rK() wins over any replacement chosen from the formula type.
		if (definition.rK())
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

	void if__11(ITslvInputRecordArchive arch, l owner, List formulaFieldDefinitions)
			throws SaveLoadException, ArchiveException
	{
		this.h9 = owner;
		assert this.h9 != null;
		super.do__5(arch, formulaFieldDefinitions);

		if (arch.getNBytesLeftInRecord() > 0)
		{
			bl(arch.loadBoolean());
		}

		if (arch.getNBytesLeftInRecord() > 0)
		{
			bm(arch.loadBoolean());
		}
	}

	/**
	 * Unlike do__8, only format formulas are replaced here.
	 */
	public static FormulaFieldDefinition if__12(ITslvInputRecordArchive arch, l owner)
			throws SaveLoadException, ArchiveException
	{
		FormulaFieldDefinition definition = new FormulaFieldDefinition(owner, "", FormulaType.try_);
		definition.do__9(arch, owner);

		if (definition.char_() == FormulaType.void_)
		{
			definition = new FormatFormulaFieldDefinition(definition);
		}
		return definition;
	}

	void do__9(ITslvInputRecordArchive arch, l owner)
			throws SaveLoadException, ArchiveException
	{
		this.h9 = owner;
		assert this.h9 != null;
		arch.loadNextRecord(8059, 3072, 8001);

		super.byte__2(arch);

		if (arch.getNBytesLeftInRecord() > 0)
		{
			bl(arch.loadBoolean());
		}

		if (arch.getNBytesLeftInRecord() > 0)
		{
			bm(arch.loadBoolean());
		}
		arch.skipRestOfRecord();
	}

	public boolean sk()
	{
		return true;
	}

	public String o8()
	{
		return o5();
	}

	static
	{
		Set set = new HashSet();
		set.add(FormulaValueType.unknown);
		iT = Collections.unmodifiableSet(set);
	}
}
