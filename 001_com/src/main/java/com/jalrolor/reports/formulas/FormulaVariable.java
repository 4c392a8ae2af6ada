/*
 * Models a named formula variable with a scope, a value type and a use count. Shared and global
 * variables count their users through using and notUsing. When the count drops to zero, the
 * variable hands itself to its FormulaVariableManager, which moves it from the active list into a
 * pool for reuse. Local variables start at one use and may not call using or notUsing, so they
 * stay used. The value type may be replaced later, but only while its base type is still unknown.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;

/** This class does not know the formula text of the variable.
 */

public class FormulaVariable {
    private String name;
    private Scope  scope;
    private FormulaValueType  formulaValueType;
    private int useCount;
    private FormulaVariableManager manager;

    public FormulaVariable(String name, Scope scope, FormulaValueType formulaValueType, FormulaVariableManager manager) {
        this.name = name;
        this.scope = scope;
        this.formulaValueType = formulaValueType;
        this.manager = manager;
        // A local variable starts at 1, so isUsed is true from creation, and the asserts in using
        // and notUsing keep it from ever being released; shared and global variables start at 0
        // and become used only after using is called.
        this.useCount = this.scope == Scope.LOCAL ? 1 : 0;
    }

    public String getName() {
        return name;
    }

    public Scope getScope() {
        return scope;
    }

    public FormulaValueType getFormulaValueType() {
        return formulaValueType;
    }

    public void using() {
        CrystalAssert.assertTrue(this.scope != Scope.LOCAL);
        ++this.useCount;
    }

    public void notUsing() {
        CrystalAssert.assertTrue(this.scope != Scope.LOCAL);
        --this.useCount;
        // The release happens once the count is zero or below; for example two calls to using
        // followed by two calls to notUsing release the variable on the second notUsing.
        if (!isUsed())
            this.manager.releaseVariable(this);
    }

    public boolean isUsed() {
        return this.useCount > 0;
    }

    void setFormulaValueType(FormulaValueType formulaValueType) {
        // Lets a variable be declared before its type is known and have the type filled in once; a
        // variable whose base type is already known fails the assertion.
        CrystalAssert.assertTrue(this.formulaValueType.getBaseFormulaValueType()==FormulaValueType.unknown);
        this.formulaValueType = formulaValueType;
    }

    public int hashCode() {
        int result = 17;
        // Combines name, scope and type with the usual 17/37 multipliers; the name is hashed
        // case-sensitively, while the manager matches names ignoring case.
        result = 37*result + this.name.hashCode();
        result = 37*result + this.scope.hashCode();
        result = 37*result + this.formulaValueType.hashCode();
        return result;
    }

    public String toString() {
        return "Variable [name=" + this.name + ", scope=" + this.scope + ", formulaValueType=" + this.formulaValueType + "]";
    }

    /** Type-safe enumeration of the scopes a variable can have.
     */
    public static final class Scope {
        public final static int SHARED_CODE = 0;
        public final static int GLOBAL_CODE = 1;
        public final static int LOCAL_CODE = 2;

        /**
         * These three are the only instances fromCode returns for valid codes, which is why scopes
         * are compared with == throughout.
         */
        public final static Scope SHARED = new Scope(SHARED_CODE);
        public final static Scope GLOBAL = new Scope(GLOBAL_CODE);
        public final static Scope LOCAL = new Scope(LOCAL_CODE);
        // Other spellings the callers use for the same three scopes.
        public final static Scope Shared = SHARED, shared = SHARED, Global = GLOBAL, Local = LOCAL, local = LOCAL;

        private final int code;
        private Scope(int code) {
            super();
            this.code = code;
        }
        /**
         * Codes 0, 1 and 2 map to the shared instances; any other code fails the assertion and
         * then yields a fresh Scope that is == to none of the constants.
         */
        public static Scope fromCode(int code) {
            switch (code) {
                case 0  :  return SHARED;
                case 1  :  return GLOBAL;
                case 2  :  return LOCAL;
            }
            CrystalAssert.assertTrue(false);
            return new Scope(code);
        }
        /**
         * Lets a caller test a code before passing it to fromCode, which asserts on unknown codes.
         */
        public static boolean isValidCode(int code) {
            switch (code) {
                case 0  :  return true;
                case 1  :  return true;
                case 2  :  return true;
            }
            return false;
        }
        public int getCode() {
            return code;
        }
        public String toString() {
                switch (code) {
                    case 0  :  return "shared";
                    case 1  :  return "global";
                    case 2  :  return "local";
                }
                CrystalAssert.assertTrue(false);
                return "";
        }
    }

}
