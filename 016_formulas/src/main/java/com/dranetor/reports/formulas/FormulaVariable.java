package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Represents a formula variable with a name, a scope and a value type.
 * Variables are handed out and recycled by a {@link FormulaVariableManager}.
 */
public class FormulaVariable {

    /**
     * The scope of a variable.
     */
    public static final class VariableScope
    {
        /**
         * The constructor is private, so only the three constants and the fromCode fallback exist.
         */
        private VariableScope(final int code) {
            this.code = code;
        }
        
        /** a shared variable */
        public static final int SHARED_CODE = 0;  // numeric value

        /** a global variable */
        public static final int GLOBAL_CODE = 1;  // numeric value

        /** a local variable */
        public static final int LOCAL_CODE = 2;   // numeric value
        
        public static final VariableScope SHARED = new VariableScope(SHARED_CODE);
        public static final VariableScope GLOBAL = new VariableScope(GLOBAL_CODE);
        public static final VariableScope LOCAL = new VariableScope(LOCAL_CODE);

        
        /**
         * Gets the variable scope for a given integer code.
         * 
         * @param code the integer code
         * @return the corresponding variable scope
         */
        public static VariableScope fromCode(final int code) {
            switch (code) {
            case SHARED_CODE:
                return SHARED;
            case GLOBAL_CODE:
                return GLOBAL;
            case LOCAL_CODE:
                return LOCAL;
            default:
                // unexpected code
                Assertions.check(false);
                // An unknown code gets a fresh instance that is never == to a constant; its
                // toString gives "".
                return (new VariableScope(code));
            }
        }

        /**
         * Determines if an integer is a valid variable code.
         * 
         * @param code the integer code which is being checked
         * @return true if it is a valid code; false, otherwise.
         */
        public static boolean isValidCode(final int code) {
            switch (code) {
                case LOCAL_CODE:
                case GLOBAL_CODE:
                case SHARED_CODE:
                    return true;
                default:
                    return false;
            }
        }
        
        public int getCode() {
            return code;
        }
        
        public String toString() {
            switch(code) {
            case LOCAL_CODE:
                return "local";
            case GLOBAL_CODE:
                return "global";
            case SHARED_CODE:
                return "shared";
            default:
                // unexpected code
                Assertions.check(false);
                return ("");
            }
        }
        
        private final int code;
     
    };

    
    /**
     * Constructs a variable object.  A local variable starts out as used.
     * 
     * @param name the value of the name property.
     * @param scope the value of the scope property.
     * @param valueType the static value type to be used in type-checking expression uses.
     * @param manager the variable manager to be used with this variable.
     */
    public FormulaVariable(String name, VariableScope scope, FormulaValueType valueType, FormulaVariableManager manager) {
        this.name = name;
        this.scope = scope;
        this.valueType = valueType;
        this.manager = manager;
        // Local variables start at one use. Since using and notUsing are not for them, notUsing
        // never releases a local.
        useCount = (this.scope==VariableScope.LOCAL ? 1 : 0);
    }

    /**
     * Returns the name of the variable.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the scope of the variable.
     */
    public VariableScope getScope() {
        return scope;
    }


    /**
     * Returns the type to be used during static type-checking.
     */
    public FormulaValueType getFormulaValueType() {
        return valueType;
    }


    /** 
     * Informs the variable that it is being used.  Not for local variables.
     */
    public void using() {
        Assertions.check(scope != VariableScope.LOCAL);
        useCount++;
    }
    
    /**
     * Informs the variable that it is no longer being used.  Once it is unused,
     * it is released to its manager.  Not for local variables.
     */
    public void notUsing() {
        Assertions.check(scope != VariableScope.LOCAL);
        // There is no lower bound: each call that leaves the count at zero or below releases the
        // variable to the manager again.
        useCount--;
        if (!isUsed()) {
            manager.releaseVariable(this);
        }
    }
    
    public boolean isUsed() {
    	return (useCount>0);
    }

    /**
     * Sets the static type of a variable whose type is still unknown.
     * @param basicOperand the new type
     */
    void refineValueType(FormulaValueType basicOperand) {
        // Precondition: the current type is still unknown
        Assertions.check(valueType.getBaseFormulaValueType() == FormulaValueType.unknown);
        // Only a variable whose base type is still unknown may be refined.
        valueType = basicOperand;
    }
    
   
    /** 
     * @return the hash code for this object, computed from name, scope and value type.
     */
    public int hashCode() {
        // valueType is part of the hash and refineValueType changes it, so refine a variable
        // before putting it in a hashed set or map. A null name throws here. Example start: 17*37
        // = 629, plus the name's hash.
        int result = 17;
        result = 37*result + name.hashCode();
        result = 37*result + scope.hashCode();
        result = 37*result + valueType.hashCode();
        return result;
    }

    
    /**
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("Variable [name=");
        b.append(name);
        b.append(", ");
        b.append("scope=");
        b.append(scope);
        b.append(", ");
        b.append("formulaValueType=");
        b.append(valueType);
        b.append("]");
        return b.toString();
    }


    
    private String name;
    
    private VariableScope scope;
    
    private FormulaValueType valueType;
    
    /** The number of current uses. */
    private int useCount;
    
    private FormulaVariableManager manager;
}
