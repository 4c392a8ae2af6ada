package com.dranetor.reports.common;

/**
 * An enumerated class for storing case sensitivity values. The class has a private
 * constructor and a finite list of static final instances held by the class itself.
 * <ul>
 * <li>
 * Typesafety: since enum instances are distinct objects, you cannot pass an invalid enumerated value as a param or assign it to 
 * a variable expecting a CaseSensitivity instance, whereas if we used integer constants one could pass the wrong constant
 * </li>
 * <li>
 * stable: The set of enumerated constants is determined at compile time and cannot be extended at runtime.</li>
 * </ul>
 */
public final class CaseSensitivity
{

    /**
     * The case sensitive integer code.
     */
    public static final int CASE_SENSITIVE_CODE       = 0;
    /**
     * The case insensitive integer code.
     */
    public static final int CASE_INSENSITIVE_CODE     = 1;

    /**
     * The static constant representing case sensitivity.
     */
    public static final CaseSensitivity CASE_SENSITIVE = new CaseSensitivity(CASE_SENSITIVE_CODE);
    /**
     * The static constant representing case insensitivity.
     */
    public static final CaseSensitivity CASE_INSENSITIVE = new CaseSensitivity(CASE_INSENSITIVE_CODE);

    /**
     * The integer code of this instance.
     */
    private final int code;
  
    /**
     * Private CaseSensitivity constructor to prevent extra CaseSensitivity objects from being
     * created.
     */
    private CaseSensitivity(int code)
    {
        // Only the two constants below are ever built, so instances can be compared with ==.
        this.code = code;
    }

    /**
     * Get the the CaseSensitivity instance that corresponds to the given code.
     * @param code The desired case sensitivity code.
     */
    public static CaseSensitivity fromCode(int code)
    throws IndexOutOfBoundsException
    {
        // Codes other than 0 and 1 throw IndexOutOfBoundsException instead of returning null.
        switch (code)
        {
            case CASE_SENSITIVE_CODE:
                return CASE_SENSITIVE;
            case CASE_INSENSITIVE_CODE:
                return CASE_INSENSITIVE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Get this case sensitivities integer code.
     * @return The integer code of this instance.
     */
    public int getCode()
    {
        return this.code;
    }

    /**
     * Get the ASCII name of this enumerated value.
     * 
     * @return a string name for this case sensitivity object.
     */
    public String toString()
    {
        // Because code is only ever 0 or 1, the "?" branch is never reached through the constants.
        switch(this.code)        
        {
        case CASE_SENSITIVE_CODE:
            return "caseSensitive";
        case CASE_INSENSITIVE_CODE:
            return "caseInsensitive";
        default:
            return "?";
        }
    }
    
}
