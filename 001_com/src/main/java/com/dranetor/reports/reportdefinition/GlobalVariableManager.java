/*
 * Keeps a report's formula variables and moves them to and from the record archive. Shared-scope
 * lookups, additions and registrations go to the parent when one exists, and the parent passes
 * them on to its own parent, so a chain of managers settles shared variables at its top. The
 * archive holds a count record, one record per variable and an empty closing record. On reading,
 * every variable that is kept goes into this manager itself.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.FormulaVariableManager;

/**
 * Variables of scope shared live in the parent manager when there is one. All other scopes stay in
 * this manager.
 */
public class GlobalVariableManager extends FormulaVariableManager
{
	/**
	 * Null for a top-level manager, which then keeps shared variables itself.
	 */
	private GlobalVariableManager parent;

	public GlobalVariableManager(GlobalVariableManager parent)
	{
		this.parent = parent;
	}

	/**
	 * For shared scope with a parent, the index returned is the variable's position in the parent's
	 * list. Throws IndexOutOfBoundsException when the variable is not found.
	 */
	public int indexOf(FormulaVariable var)
	{
		// The check repeats in the parent, so the index is the one in whichever manager at the top
		// of the chain holds the variable.
		if ((var.getScope() == FormulaVariable.Scope.SHARED) && (this.parent != null))
		{
			return this.parent.indexOf(var);
		}

		int nVars = getNVariables();
		for (int i = 0; i < nVars; i++)
		{
			// The match is by identity, so an equal but distinct variable object is not found.
			if (var == getNthVariable(i))
			{
				return i;
			}
		}
		throw new IndexOutOfBoundsException();
	}

	public FormulaVariable getVariable(String name, FormulaVariable.Scope scope)
	{
		// Other scopes are looked up only in this manager, even when a parent exists.
		if ((scope == FormulaVariable.Scope.SHARED) && (this.parent != null))
		{
			return this.parent.getVariable(name, scope);
		}
		return super.getVariable(name, scope);
	}

	/**
	 * True when the name exists in either the shared or the global scope.
	 */
	public boolean hasVariable(String variableName)
	{
		// The shared lookup may go to the parent, while the global lookup stays in this manager.
		return (getVariable(variableName, FormulaVariable.Scope.SHARED) != null) || (getVariable(variableName, FormulaVariable.Scope.GLOBAL) != null);
	}

	public FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType valuetype)
	{
		// The new variable is created in the parent chain, not here, so it is not counted by this
		// manager's getNVariables.
		if ((scope == FormulaVariable.Scope.SHARED) && (this.parent != null))
		{
			return this.parent.addVariable(name, scope, valuetype);
		}

		return super.addVariable(name, scope, valuetype);
	}

	protected void registerVariable(FormulaVariable formulaVariable)
	{
		// Kept in step with addVariable, so a shared variable is registered in the same manager it
		// was added to.
		if ((formulaVariable.getScope() == FormulaVariable.Scope.SHARED) && (this.parent != null))
		{
			this.parent.registerVariable(formulaVariable);
		}
		else
		{
			super.registerVariable(formulaVariable);
		}
	}

	void writeRecords(ITslvOutputRecordArchive arch)
			throws SaveLoadException, ArchiveException
	{
		// The variable count comes first, so the reader knows how many variable records follow.
		arch.startRecord(8952, 3072, 4);

		int nVariables = getNVariables();
		// Stored as an unsigned 16-bit value.
		arch.storeInt16u(nVariables);
		arch.endRecord();

		for (int i = 0; i < nVariables; i++)
		{
			FormulaVariable v = getNthVariable(i);

			CrystalAssert.ASSERT(v.isUsed(), "There are variables stored with this report that are not used by any formula. To solve this re-create the report.");

			// Each variable record holds its name, its value type code and its scope code, in the
			// order readRecords loads them.
			arch.startRecord(8954, 3072, 4);

			arch.storeString(v.getName());
			// The value type is translated to the archive code; a type with no code throws
			// IndexOutOfBoundsException and stops the write.
			arch.storeEnum(ValueTypeCodes.toArchiveCode(v.getFormulaValueType()));
			arch.storeEnum(v.getScope().getCode());

			arch.endRecord();
		}

		// An empty record closes the variable list.
		arch.startRecord(8953, 3072, 0);
		arch.endRecord();
	}

	void readRecords(ITslvInputRecordArchive arch)
			throws SaveLoadException, ArchiveException
	{
		// The loaded variables are added to the list as they are read, so the manager must start
		// empty.
		assert (getNVariables() == 0);

		arch.loadNextRecord(8952, 3072, 8001);
		int nVariables = arch.loadInt16u();
		// Skipping the rest of each record lets the reader accept records that carry extra bytes
		// after the fields it reads.
		arch.skipRestOfRecord();

		for (int i = 0; i < nVariables; i++)
		{
			arch.loadNextRecord(8954, 3072, 8001);

			String name = arch.loadString();
			// An unknown or reserved code throws IndexOutOfBoundsException here, before any later
			// record is read.
			FormulaValueType valueType = ValueTypeCodes.toFormulaValueType(arch.loadEnum());
			FormulaVariable.Scope scope = FormulaVariable.Scope.fromCode(arch.loadEnum());

			arch.skipRestOfRecord();

			// Local variables (scope code 2) are dropped. Their record has already been consumed, so
			// the record stream stays aligned.
			if (scope == FormulaVariable.Scope.LOCAL)
			{
				continue;
			}

			// Calling the super method skips the shared-scope delegation, so loaded variables always land
			// in this manager, even when it has a parent.
			super.addVariable(name, scope, valueType);
		}

		// The closing record is required; it is read and skipped.
		arch.loadNextRecord(8953, 3072, 8001);
		arch.skipRestOfRecord();
	}

	// Maps formula value types to and from the codes stored in the archive
	private static final class ValueTypeCodes
	{
		/**
		 * Integer codes of the value types as they appear in the variable records.
		 */
		public static final int UNKNOWN = 0;
		public static final int NUMBER = 1;
		public static final int CURRENCY = 2;
		public static final int BOOLEAN = 3;
		public static final int DATE = 4;
		public static final int TIME = 5;
		public static final int DATE_TIME = 6;
		public static final int STRING = 7;
		public static final int RESERVED_8 = 8;
		public static final int NUMBER_RANGE = 9;
		public static final int CURRENCY_RANGE = 10;
		public static final int DATE_RANGE = 11;
		public static final int TIME_RANGE = 12;
		public static final int DATE_TIME_RANGE = 13;
		public static final int STRING_RANGE = 14;
		public static final int NUMBER_ARRAY = 15;
		public static final int CURRENCY_ARRAY = 16;
		public static final int BOOLEAN_ARRAY = 17;
		public static final int DATE_ARRAY = 18;
		public static final int TIME_ARRAY = 19;
		public static final int DATE_TIME_ARRAY = 20;
		public static final int STRING_ARRAY = 21;
		public static final int NUMBER_RANGE_ARRAY = 22;
		public static final int CURRENCY_RANGE_ARRAY = 23;
		public static final int DATE_RANGE_ARRAY = 24;
		public static final int TIME_RANGE_ARRAY = 25;
		public static final int DATE_TIME_RANGE_ARRAY = 26;
		public static final int STRING_RANGE_ARRAY = 27;
		public static final int RESERVED_28 = 28;
		public static final int RESERVED_29 = 29;

		/**
		 * Inverse of toArchiveCode: for example, code 6 is read back as dateTime.
		 */
		public static FormulaValueType toFormulaValueType(int code)
		{
			switch (code)
			{
			case 0:
				return FormulaValueType.unknown;
			case 2:
				return FormulaValueType.currency;
			case 3:
				return FormulaValueType.bool;
			case 4:
				return FormulaValueType.date;
			case 5:
				return FormulaValueType.time;
			case 6:
				return FormulaValueType.dateTime;
			case 7:
				return FormulaValueType.string;
			case 1:
				return FormulaValueType.number;
			case 9:
				return FormulaValueType.numberRange;
			case 10:
				return FormulaValueType.currencyRange;
			case 11:
				return FormulaValueType.dateRange;
			case 12:
				return FormulaValueType.timeRange;
			case 13:
				return FormulaValueType.dateTimeRange;
			case 14:
				return FormulaValueType.stringRange;
			case 15:
				return FormulaValueType.numberArray;
			case 16:
				return FormulaValueType.currencyArray;
			case 17:
				return FormulaValueType.booleanArray;
			case 18:
				return FormulaValueType.dateArray;
			case 19:
				return FormulaValueType.timeArray;
			case 20:
				return FormulaValueType.dateTimeArray;
			case 21:
				return FormulaValueType.stringArray;
			case 22:
				return FormulaValueType.numberRangeArray;
			case 23:
				return FormulaValueType.currencyRangeArray;
			case 24:
				return FormulaValueType.dateRangeArray;
			case 25:
				return FormulaValueType.timeRangeArray;
			case 26:
				return FormulaValueType.dateTimeRangeArray;
			case 27:
				return FormulaValueType.stringRangeArray;
			// Reserved codes 8, 28 and 29 fall through, as any unlisted code does, to the
			// exception.
			case 8:
			case 28:
			case 29:
			}
			throw new IndexOutOfBoundsException();
		}

		/**
		 * Switches on the type's value(), not on the enum itself; for example, a type whose
		 * value() is 15 is written as code 6.
		 */
		public static int toArchiveCode(FormulaValueType fvt)
		{
			switch (fvt.value())
			{
			case 255:
				return 0;
			case 6:
				return 1;
			case 7:
				return 2;
			case 8:
				return 3;
			case 9:
				return 4;
			case 10:
				return 5;
			case 11:
				return 7;
			case 15:
				return 6;
			case 4102:
				return 9;
			case 4103:
				return 10;
			case 4105:
				return 11;
			case 4106:
				return 12;
			case 4111:
				return 13;
			case 4107:
				return 14;
			case 8198:
				return 15;
			case 8199:
				return 16;
			case 8200:
				return 17;
			case 8201:
				return 18;
			case 8202:
				return 19;
			case 8207:
				return 20;
			case 8203:
				return 21;
			case 12294:
				return 22;
			case 12295:
				return 23;
			case 12297:
				return 24;
			case 12298:
				return 25;
			case 12303:
				return 26;
			case 12299:
				return 27;
			// These values, and any other unlisted one, have no archive code and reach the
			// exception.
			case 5:
			case 12:
			case 13:
			case 14:
			}
			throw new IndexOutOfBoundsException();
		}
	}
}
