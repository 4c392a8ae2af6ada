/*
 * Holds the values of formula variables and lets them be captured into Snapshot objects and put
 * back later. snapshot copies either every entry or only the SHARED-scope entries, depending on
 * the WhenUsed kind passed in. restore first clears either everything or only the SHARED-scope
 * entries, then adds the snapshot's entries. A Snapshot is written to and read from a record
 * archive as a header record, then a variable record and a value record per entry, then an empty
 * end record. Variables read back are bound to a manager that rejects every call.
 */
package com.torvevia.reports.dpom.processingplan;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.FormulaVariableManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The GlobalFormulaState type holds the FormulaValues for global formula variables.
 */
public class GlobalFormulaState extends FormulaState {


    /**
     * Manager given to variables restored from an archive; it supports no operation.
     */
    private static class UnsupportedVariableManager extends FormulaVariableManager {
        /**
         * Every override throws UnsupportedOperationException, so any call that reaches this
         * manager from a variable built by Snapshot.load fails.
         */
        @Override
        public FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType valueType) {
            throw new UnsupportedOperationException();
        }
        @Override
        protected void registerVariable(FormulaVariable variable) {
            throw new UnsupportedOperationException();
        }
        @Override
        public FormulaVariable getNthVariable(int n) {
            throw new UnsupportedOperationException();
        }
        @Override
        public int getNVariables() {
            throw new UnsupportedOperationException();
        }
        @Override
        public FormulaVariable getVariable(String variableName, FormulaVariable.Scope scope) {
            throw new UnsupportedOperationException();
        }
    }
    /**
     * One stateless instance is shared by every variable that loadVariable creates.
     */
    private static final UnsupportedVariableManager  unsupportedManager = new UnsupportedVariableManager();


    /**
     * A copy of a variable map tagged with a WhenUsed kind. The kind decides which entries are
     * captured and, in restore, whether the current map is fully cleared or only its SHARED-scope
     * entries are removed.
     */
    public static class Snapshot extends FormulaState
    {

        /**
         * Compared by identity in equals and tested by identity in restore, so it must be one of
         * the WhenUsed constants for those checks to match.
         */
        private final WhenUsed whenUsed;

        private Snapshot(WhenUsed whenUsed)
        {
            this.whenUsed = whenUsed;
        }

        /**
         * Copies entries with put and putAll. Later additions to or removals from the source map
         * do not change the snapshot, but the value objects themselves are shared.
         */
        private Snapshot(WhenUsed whenUsed, GlobalFormulaState formulaState)
        {
            this(whenUsed);
            // Example: for a state holding {a (SHARED) = 1, b (other scope) = 2}, a
            // sharedWhilePrinting snapshot holds {a = 1}, while any other kind holds both entries.
            if (whenUsed == WhenUsed.sharedWhilePrinting) {
                for (FormulaVariable variable : formulaState.getVariableValues().keySet()) {
                    if (variable.getScope() == FormulaVariable.Scope.SHARED) {
                        variableValues.put(variable, formulaState.getVariableValue(variable));
                    }
                }
            } else {
                variableValues.putAll(formulaState.getVariableValues());
            }
        }

        /**
         * Keeps the given map itself rather than a copy, so changes made through either reference
         * show in both.
         */
        private Snapshot(WhenUsed whenUsed, Map<FormulaVariable,FormulaValue> variableValues)
        {
            this.whenUsed = whenUsed;
            this.variableValues = variableValues;
        }

        /**
         * Returns the live map. restore reads it with putAll, and load fills the same map
         * directly.
         */
        public Map<FormulaVariable,FormulaValue> getVariableValues()
        {
            return variableValues;
        }

        /**
         * Writes the header, then one variable record and one value record per entry, then an
         * empty end record. load reads these back in the same order.
         */
        public void save(ITslvOutputRecordArchive outputRecordArchive)
                throws SaveLoadException {

            Set<Map.Entry<FormulaVariable,FormulaValue>> entrySet = variableValues.entrySet();
            // The count comes from the same entry set that is iterated next, so the header always
            // matches the number of pairs written, and load loops exactly that many times.
            int size = entrySet.size();

            // The header field order (WhenUsed id, then count) must match the reads in load.
            outputRecordArchive.startRecord(46, 3072, 4);
            outputRecordArchive.storeEnum(whenUsed.getId());
            outputRecordArchive.storeInt32(size);
            outputRecordArchive.endRecord();

            for (Map.Entry<FormulaVariable,FormulaValue> entry : entrySet) {

                FormulaVariable variable = entry.getKey();
                FormulaValue value = entry.getValue();

                // Each variable record comes directly before its value record, and load relies on
                // that pairing to know which variable a value belongs to.
                saveVariable(outputRecordArchive, variable);

                outputRecordArchive.startRecord(49, 3072, 4);
                // The presence flag lets null values round-trip: when it is false nothing more is
                // written, and load puts null for that variable.
                outputRecordArchive.storeBoolean(value != null);
                if (value != null) {
                    ValueType valueType = value.getValueType();
                    // No value type is written here. load derives the type from the variable's
                    // declared formula value type, so decoding depends on the two agreeing.
                    value.storeToArchive(valueType, outputRecordArchive);
                }
                outputRecordArchive.endRecord();
            }

            // An empty closing record, which load requires after the last pair.
            outputRecordArchive.startRecord(47, 3072, 0);
            outputRecordArchive.endRecord();
        }

        /**
         * The field order is name, scope code, then formula value type code, matching the reads in
         * loadVariable.
         */
        private void saveVariable(ITslvOutputRecordArchive outputRecordArchive, FormulaVariable variable)

            throws SaveLoadException {

            outputRecordArchive.startRecord(48, 3072, 4);

            outputRecordArchive.storeString(variable.getName());
            outputRecordArchive.storeEnum(variable.getScope().getCode());
            outputRecordArchive.storeEnum(variable.getFormulaValueType().value());

            outputRecordArchive.endRecord();
        }

        /**
         * Builds a new FormulaVariable from the stored name, scope and type. Each call creates a
         * separate object.
         */
        private static FormulaVariable loadVariable(ITslvInputRecordArchive inputRecordArchive)

            throws SaveLoadException {

            inputRecordArchive.loadNextRecord(48, 3072, 6);
            String name = inputRecordArchive.loadString();
            FormulaVariable.Scope scope = FormulaVariable.Scope.fromCode(inputRecordArchive.loadEnum());
            FormulaValueType valueType = FormulaValueType.fromInt(inputRecordArchive.loadEnum());
            // Moves past any unread part of the record, so the next loadNextRecord starts at the
            // following record.
            inputRecordArchive.skipRestOfRecord();

            // The variable is tied to the shared manager that rejects every call rather than to a
            // working manager.
            return new FormulaVariable(name, scope, valueType, GlobalFormulaState.unsupportedManager);
        }

        /**
         * Reverses save: it reads the header, then count pairs of variable and value records, then
         * requires the end record.
         */
        public static Snapshot load(ITslvInputRecordArchive inputRecordArchive)

            throws SaveLoadException {

            inputRecordArchive.loadNextRecord(46, 3072, 6);

            // For ids 1 to 3, fromId returns the shared constants, so the loaded whenUsed passes
            // the identity tests in equals and restore.
            WhenUsed whenUsed = WhenUsed.fromId(inputRecordArchive.loadEnum());
            int numberOfVariables = inputRecordArchive.loadInt32();

            inputRecordArchive.skipRestOfRecord();

            // With a count of 0 the loop is skipped, the end record is read straight after the
            // header, and the snapshot has no entries.
            Snapshot globalFormulaState = new Snapshot(whenUsed);

            for (int i = 0; i < numberOfVariables; i++) {

                FormulaVariable variable = loadVariable(inputRecordArchive);

                inputRecordArchive.loadNextRecord(49, 3072, 6);

                boolean globalVariableValueNotNull = inputRecordArchive.loadBoolean();
                FormulaValue globalVariableValue = null;
                if (globalVariableValueNotNull) {
                    // The value type comes from the variable just read, not from the archive.
                    ValueType valueType = variable.getFormulaValueType().toValueType();
                    globalVariableValue = FormulaValue.LoadFromArchive(valueType, inputRecordArchive);
                }

                inputRecordArchive.skipRestOfRecord();
                globalFormulaState.variableValues.put(variable, globalVariableValue);
            }

            inputRecordArchive.loadNextRecord(47, 3072, 6);
            inputRecordArchive.skipRestOfRecord();

            return globalFormulaState;
        }

        /**
         * Requires the exact same class, FormulaState's own equality and the same WhenUsed
         * instance.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || obj.getClass() != getClass())
                return false;

            if (!super.equals(obj))
                return false;

            Snapshot that = (Snapshot) obj;
            return whenUsed == that.whenUsed;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds whenUsed into the parent hash, so snapshots whose equality differs only in
            // kind usually hash differently as well.
            result = 31 * result + EqualsUtil.getHashCode(whenUsed);
            return result;
        }

        @Override
        public String toString() {
            return "GlobalFormulaState.Snapshot [whenUsed=" + whenUsed + ", variableValues=" + variableValues + "]";
        }

        /**
         * A fixed set of three kinds with ids 1 to 3. Instances are compared by identity, since no
         * equals is defined.
         */
        public static class WhenUsed {

            public static final int usedBeforePrintingId     = 1;
            public static final int usedWhilePrintingId      = 2;
            public static final int sharedWhilePrintingId    = 3;

            public static final WhenUsed usedBeforePrinting    = new WhenUsed(usedBeforePrintingId, "usedBeforePrinting");
            public static final WhenUsed usedWhilePrinting     = new WhenUsed(usedWhilePrintingId, "usedWhilePrinting");
            public static final WhenUsed sharedWhilePrinting   = new WhenUsed(sharedWhilePrintingId, "sharedWhilePrinting");

            private final int id;
            private final String description;

            private WhenUsed(int id, String description)
            {
                this.id = id;
                this.description = description;
            }

            /**
             * Maps a stored id back to its shared constant.
             */
            public static WhenUsed fromId(int id)
            {
                WhenUsed whenUsed = null;
                switch (id) {
                    case usedBeforePrintingId:   whenUsed = usedBeforePrinting;     break;
                    case usedWhilePrintingId:    whenUsed = usedWhilePrinting;      break;
                    case sharedWhilePrintingId:  whenUsed = sharedWhilePrinting;    break;
                    default:                    
                        // An unknown id asserts and then yields a new instance that equals no
                        // constant, so restore handles it by clearing the whole map.
                        CrystalAssert.ASSERT(false);
                            whenUsed = new WhenUsed(id, "Unknown FormulaState 'WhenUsed' type.");
                }
                return whenUsed;
            }

            public int getId()
            {
                return id;
            }

            @Override
            public String toString()
            {
                return description;
            }

        }
    }

    /**
     * Create a new empty GlobalFormulaState
     */
    public GlobalFormulaState() {
    }

    /**
     * Stores the given map itself, not a copy, so the caller and this state share its entries.
     */
    public GlobalFormulaState(Map<FormulaVariable, FormulaValue> globalVariableValues) {
        this.variableValues = globalVariableValues;
    }

    /**
     * Copies the current entries into a new Snapshot of the given kind.
     */
    public Snapshot snapshot(Snapshot.WhenUsed snapshotWhenUsed)
    {
        return new Snapshot(snapshotWhenUsed, this);
    }

    /**
     * Replaces entries in this state's map in place rather than swapping in the snapshot's map.
     */
    public void restore(Snapshot snapshot)
    {
        // A null snapshot clears every entry and adds nothing.
        if (snapshot == null) {
            variableValues.clear();
        } else {
            // Example: current {a (SHARED) = 1, b (other scope) = 2} with a sharedWhilePrinting
            // snapshot {a = 5} ends as {b = 2, a = 5}. A snapshot of another kind clears first and
            // ends as {a = 5}.
            if (snapshot.whenUsed == Snapshot.WhenUsed.sharedWhilePrinting) {
                GlobalFormulaState.removeLocalVariables(this);
            } else {
                variableValues.clear();
            }
            // Entries from the snapshot overwrite any key still present.
            variableValues.putAll(snapshot.getVariableValues());
        }
    }

    /**
     * Despite its name, this removes entries whose scope is SHARED. It goes through the iterator
     * because removing from the key set inside a for-each loop would fail for standard maps, while
     * removing a key from the key set also removes its map entry.
     */
    private static void removeLocalVariables(GlobalFormulaState formulaState) {
        Set<FormulaVariable> variablesSet = formulaState.variableValues.keySet();
        Iterator<FormulaVariable> variablesIter = variablesSet.iterator();
        while (variablesIter.hasNext()) {
            FormulaVariable variable = variablesIter.next();
            if (variable.getScope() == FormulaVariable.Scope.SHARED) {
                variablesIter.remove();
            }
        }
    }


    /**
     * Returns the live map, which the Snapshot constructor copies from.
     */
    private Map<FormulaVariable,FormulaValue> getVariableValues()
    {
        return variableValues;
    }

    @Override
    public String toString() {
        return "GlobalFormulaState [variableValues=" + variableValues + "]";
    }

}
