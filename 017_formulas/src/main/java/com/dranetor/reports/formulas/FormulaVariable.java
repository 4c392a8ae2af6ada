/*
 * Describes a formula variable by its name, scope and value type, with scopes as a fixed set of
 * three id-keyed constants. The value type is set at construction and can be replaced through
 * setValueType only while its base type is unknown. hashCode mixes all three fields.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValueType;

public class FormulaVariable {
    private String name;
    private VariableScope scope;
    private FormulaValueType valueType;

    public FormulaVariable(String string, VariableScope variableScope, FormulaValueType formulaValueType) {
        this.name = string;
        this.scope = variableScope;
        this.valueType = formulaValueType;
    }

    public String getName() {
        return this.name;
    }

    public VariableScope getScope() {
        return this.scope;
    }

    public FormulaValueType getValueType() {
        return this.valueType;
    }

    /**
     * Replacing a type whose base is not unknown fails the assertion.
     */
    void setValueType(FormulaValueType formulaValueType) {
        Assertions.check(this.valueType.getBaseFormulaValueType() == FormulaValueType.unknown);
        this.valueType = formulaValueType;
    }

    /**
     * Uses the 17/37 multiply-and-add pattern over all three fields, so the hash changes when
     * setValueType fills in the type. That matters if the variable is held as a key in a
     * hash-based collection.
     */
    public int hashCode() {
        int hash = 17;
        hash = 37 * hash + this.name.hashCode();
        hash = 37 * hash + this.scope.hashCode();
        hash = 37 * hash + this.valueType.hashCode();
        return hash;
    }

    public String toString() {
        return "Variable [name=" + this.name + ", " + "scope=" + this.scope + ", " + "formulaValueType=" + this.valueType + "]";
    }

    /**
     * Ids 0, 1 and 2 map to shared, global and local; LOCAL is package-private while the other two
     * constants are public.
     */
    public static final class VariableScope {
        public static final int SHARED_ID = 0;
        public static final int GLOBAL_ID = 1;
        public static final int LOCAL_ID = 2;
        public static final VariableScope SHARED = new VariableScope(0);
        public static final VariableScope GLOBAL = new VariableScope(1);
        static final VariableScope LOCAL = new VariableScope(2);
        private final int scopeId;

        private VariableScope(int id) {
            this.scopeId = id;
        }

        /**
         * Any id outside 0 to 2 throws IndexOutOfBoundsException; isValidId checks the same range
         * without throwing.
         */
        public static VariableScope fromId(int id) {
            switch (id) {
                case 0: {
                    return SHARED;
                }
                case 1: {
                    return GLOBAL;
                }
                case 2: {
                    return LOCAL;
                }
            }
            throw new IndexOutOfBoundsException();
        }

        public static boolean isValidId(int id) {
            switch (id) {
                case 0: 
                case 1: 
                case 2: {
                    return true;
                }
            }
            return false;
        }

        public int getId() {
            return this.scopeId;
        }

        public String toString() {
            switch (this.scopeId) {
                case 0: {
                    return "shared";
                }
                case 1: {
                    return "global";
                }
                case 2: {
                    return "local";
                }
            }
            Assertions.check(false);
            return "";
        }
    }
}
