/*
 * Keeps formula variables in a chain of managers. Lookups, additions and removals of shared-scope
 * variables are forwarded to the parent, recursively, so they end up in the manager whose parent
 * is null; every other scope stays in the inherited FormulaVariableManager storage of the manager
 * called. removeVariablesExcept prunes this manager's own variables that a caller no longer
 * references. writeVariables and readVariables store the variable list as a count record, one
 * record per variable and a closing record, and the reader expects exactly that order.
 * ValueTypeCodes translates between FormulaValueType and the integer codes kept in those records.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.FormulaVariableManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Variable manager that hands variables of shared scope over to a parent
 * manager, if there is one.
 */
public class NestedVariableManager extends FormulaVariableManager
{
    /**
     * Null marks the root of the chain, and then shared variables are handled here like any other
     * scope.
     */
    private NestedVariableManager parent;

    /**
     * Creates a new NestedVariableManager w/ the given parent.
     */
    public NestedVariableManager(NestedVariableManager parent)
    {
        this.parent = parent;
    }

    /**
     * Recurses upward for shared scope, so with managers child, middle and root (parent null), a
     * shared lookup from child runs middle.getVariable, then root.getVariable, which finally
     * searches the root's own storage.
     */
    public FormulaVariable getVariable(String VarName, FormulaVariable.Scope scope)
    {
        if (scope == FormulaVariable.Scope.SHARED && this.parent != null)
        {
            return this.parent.getVariable(VarName, scope);
        }
        else
        {
            return super.getVariable(VarName, scope);
        }
    }

    /**
     * Uses the same routing as getVariable, so a shared variable added through any manager is
     * created in, and returned from, the root, where later shared lookups find it.
     */
    public FormulaVariable addVariable(String varName, FormulaVariable.Scope scope, FormulaValueType valueType)
    {
        if (scope == FormulaVariable.Scope.SHARED && this.parent != null)
        {
            return this.parent.addVariable(varName, scope, valueType);
        }
        else
        {
            return super.addVariable(varName, scope, valueType);
        }
    }

    /**
     * Chooses the manager by the variable's own scope, and the manager that keeps it then frees it
     * through the inherited release.
     */
    protected void removeVariable(FormulaVariable variable)
    {
        if (variable.getScope() == FormulaVariable.Scope.SHARED && this.parent != null)
        {
            this.parent.removeVariable(variable);
        }
        else
        {
            super.release(variable);
        }
    }

    /**
     * Removes all of the variables defined in this variable manager, but
     * not referenced by the given set.
     */
    void removeVariablesExcept(Set set)
    {
        // Variables are gathered first and released after the walk, because releasing inside it
        // could shift positions while iVar still runs up to the count read once into i.
        List varsToRemove = new ArrayList();
        int i = this.getNVariables();
        for (int iVar = 0; iVar < i; iVar++)
        {
            FormulaVariable variable = this.getNthVariable(iVar);
            // With a parent, shared variables in this manager are skipped and kept; at the root
            // every scope is a candidate, so a variable is dropped only when it is missing from
            // set.
            if (variable.getScope() != FormulaVariable.Scope.SHARED || this.parent == null)
            {
                if (!set.contains(variable))
                {
                    varsToRemove.add(variable);
                }
            }
        }
        // Each release goes straight to the inherited release, not through removeVariable, since
        // every collected variable came from this manager's own list.
        Iterator iterator = varsToRemove.iterator();
        while (iterator.hasNext())
        {
            super.release((FormulaVariable)iterator.next());
        }
    }

    /**
     * Writes all variables of this NestedVariableManager as records.
     */
    void writeVariables(ITslvOutputRecordArchive listener) throws SaveLoadException, ArchiveException {
        // Record 278 carries only the count, so for two variables the stream is one 278 record
        // holding 2, two 280 records, then an empty 279 record; readVariables loads the same tags
        // in that order.
        listener.startRecord(278, 1792, 4);
        int varCount = this.getNVariables();
        listener.storeInt32(varCount);
        listener.endRecord();

        int i = 0;
        for (int n = varCount; i < n; ++i)
        {
            FormulaVariable v = this.getNthVariable(i);
            listener.startRecord(280, 1792, 4);
            listener.storeString(v.getName());
            // The type goes through toFormulaCode, so a variable whose type value() is 6 is stored
            // as 1; a type outside the table makes this throw IndexOutOfBoundsException after the
            // name is already stored.
            listener.storeEnum(ValueTypeCodes.toFormulaCode(v.getFormulaValueType()));
            listener.storeEnum(v.getScope().getCode());
            listener.endRecord();
        }
        // The closing record stores nothing and only marks the end of the list.
        listener.startRecord(279, 1792, 0);
        listener.endRecord();
    }

    /**
     * Reads all variables of this NestedVariableManager from records.
     */
    void readVariables(ITslvInputRecordArchive reader) throws SaveLoadException, ArchiveException {
        // The count read here fixes how many 280 records the loop loads before the closing 279
        // record.
        reader.loadRecord(278, 1792, 101);
        int varCount = reader.loadInt32();
        reader.skipRestOfRecord();

        int i = 0;
        for (int n = varCount; i < n; ++i)
        {
            reader.loadRecord(280, 1792, 101);
            String ident = reader.loadString();
            // Codes 8, 28 and 29 have no case in toValueType, so like any unmatched code they
            // throw IndexOutOfBoundsException and stop the load.
            FormulaValueType valueType = ValueTypeCodes.toValueType(reader.loadEnum());
            FormulaVariable.Scope scope = FormulaVariable.Scope.fromCode(reader.loadEnum());
            reader.skipRestOfRecord();
            // variables with scope code 2 are not restored
            if (scope.getCode() != 2)
            {
                // Calls the inherited addVariable directly, so a restored shared variable stays in
                // this manager instead of being forwarded to the parent as addVariable would do.
                super.addVariable(ident, scope, valueType);
            }
        }

        reader.loadRecord(279, 1792, 101);
        reader.skipRestOfRecord();
    }

    /**
     * The two methods below must stay inverse for every mapped type, since writeVariables stores
     * toFormulaCode results and readVariables decodes them with toValueType.
     */
    private static final class ValueTypeCodes
    {
        public static final int unknown = 0;
        public static final int number = 1;
        public static final int currency = 2;
        public static final int bool = 3;
        public static final int date = 4;
        public static final int time = 5;
        public static final int dateTime = 6;
        public static final int string = 7;
        public static final int unmappedScalar = 8;
        public static final int numberRange = 9;
        public static final int currencyRange = 10;
        public static final int dateRange = 11;
        public static final int timeRange = 12;
        public static final int dateTimeRange = 13;
        public static final int stringRange = 14;
        public static final int numberArray = 15;
        public static final int currencyArray = 16;
        public static final int booleanArray = 17;
        public static final int dateArray = 18;
        public static final int timeArray = 19;
        public static final int dateTimeArray = 20;
        public static final int stringArray = 21;
        public static final int numberRangeArray = 22;
        public static final int currencyRangeArray = 23;
        public static final int dateRangeArray = 24;
        public static final int timeRangeArray = 25;
        public static final int dateTimeRangeArray = 26;
        public static final int stringRangeArray = 27;
        public static final int unmappedExtra = 28;
        public static final int lastUnmappedExtra = 29;

        /**
         * Maps a stored code back to its FormulaValueType; only codes 0 to 7 and 9 to 27 are
         * accepted.
         */
        public static FormulaValueType toValueType(int formulaValueTypeCode)
        {
            switch (formulaValueTypeCode)
            {
                case unknown:
                    return FormulaValueType.unknown;
                case number:
                    return FormulaValueType.number;
                case currency:
                    return FormulaValueType.currency;
                case bool:
                    return FormulaValueType.bool;
                case date:
                    return FormulaValueType.date;
                case time:
                    return FormulaValueType.time;
                case dateTime:
                    return FormulaValueType.dateTime;
                case string:
                    return FormulaValueType.string;
                case numberRange:
                    return FormulaValueType.numberRange;
                case currencyRange:
                    return FormulaValueType.currencyRange;
                case dateRange:
                    return FormulaValueType.dateRange;
                case timeRange:
                    return FormulaValueType.timeRange;
                case dateTimeRange:
                    return FormulaValueType.dateTimeRange;
                case stringRange:
                    return FormulaValueType.stringRange;
                case numberArray:
                    return FormulaValueType.numberArray;
                case currencyArray:
                    return FormulaValueType.currencyArray;
                case booleanArray:
                    return FormulaValueType.booleanArray;
                case dateArray:
                    return FormulaValueType.dateArray;
                case timeArray:
                    return FormulaValueType.timeArray;
                case dateTimeArray:
                    return FormulaValueType.dateTimeArray;
                case stringArray:
                    return FormulaValueType.stringArray;
                case numberRangeArray:
                    return FormulaValueType.numberRangeArray;
                case currencyRangeArray:
                    return FormulaValueType.currencyRangeArray;
                case dateRangeArray:
                    return FormulaValueType.dateRangeArray;
                case timeRangeArray:
                    return FormulaValueType.timeRangeArray;
                case dateTimeRangeArray:
                    return FormulaValueType.dateTimeRangeArray;
                case stringRangeArray:
                    return FormulaValueType.stringRangeArray;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Switches on valueType.value(), whose values do not follow code order: 15 yields dateTime
         * (6) while 11 yields string (7), and 4102 yields numberRange (9), so each case must be
         * matched by value, not position.
         */
        public static int toFormulaCode(FormulaValueType valueType)
        {
            switch (valueType.value())
            {
                case 255:
                    return unknown;
                case 6:
                    return number;
                case 7:
                    return currency;
                case 8:
                    return bool;
                case 9:
                    return date;
                case 10:
                    return time;
                case 15:
                    return dateTime;
                case 11:
                    return string;
                case 4102:
                    return numberRange;
                case 4103:
                    return currencyRange;
                case 4105:
                    return dateRange;
                case 4106:
                    return timeRange;
                case 4111:
                    return dateTimeRange;
                case 4107:
                    return stringRange;
                case 8198:
                    return numberArray;
                case 8199:
                    return currencyArray;
                case 8200:
                    return booleanArray;
                case 8201:
                    return dateArray;
                case 8202:
                    return timeArray;
                case 8207:
                    return dateTimeArray;
                case 8203:
                    return stringArray;
                case 12294:
                    return numberRangeArray;
                case 12295:
                    return currencyRangeArray;
                case 12297:
                    return dateRangeArray;
                case 12298:
                    return timeRangeArray;
                case 12303:
                    return dateTimeRangeArray;
                case 12299:
                    return stringRangeArray;
                // Any value not listed throws instead of writing a guessed code.
                default:
                    throw new IndexOutOfBoundsException();
            }
        }
    }
}
