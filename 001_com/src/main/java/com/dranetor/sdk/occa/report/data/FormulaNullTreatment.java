package com.dranetor.sdk.occa.report.data;

/**
 * This class implements the FormulaNullTreatment enumeration.
 */
public class FormulaNullTreatment
{

    /**
     * The code that uniquely identifies this option.
     */
    private int code = 0;

    
    /**
     * These codes are compared in hasContent; from_int accepts only 0 and 1.
     */
    public static final int _asException = 0;
    public static final int _asDefaultValue = 1;
    
    
    public final static FormulaNullTreatment asException = new FormulaNullTreatment(_asException);

    public final static FormulaNullTreatment asDefaultValue = new FormulaNullTreatment(_asDefaultValue);
    
    
    /**
     * Create the enumeration object, using the given code.
     * 
     * @param code the code to use.
     */
    private FormulaNullTreatment(int code)
    {
        this.code = code;
    }

    /**
     * Convert the given int value to a FormulaNullTreatment object.
     * 
     * @param val the int value to convert.
     * 
     * @return the corresponding FormulaNullTreatment
     * 
     * @exception IndexOutOfBoundsException
     *                if val does not correspond to a FormulaNullTreatment
     */
    public final static FormulaNullTreatment from_int(int val)
    {
        switch (val)
        {
	        case 0:
	            return asException;
	        case 1:
	            return asDefaultValue;
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Convert a string representation of the enumeration to a FormulaNullTreatment object.
     * 
     * @param str
     *            the string representation.
     *  @return the corresponding FormulaNullTreatment
     *   @exception IndexOutOfBoundsException
     *                if str is not a legal FormulaNullTreatment name.
     */
    public final static FormulaNullTreatment from_string(String str)
    {
        // The match is case-sensitive, unlike FormulaSyntax.from_string; the names must be exactly
        // the ones toString writes.
        if (str.equals("Exception"))
            return asException;
        if (str.equals("Default"))
            return asDefaultValue;
        throw new IndexOutOfBoundsException();
    }

    /**
     * return a string representation of this object.
     *
     * @return a string representation.
     */
    public String toString()
    {
        switch (code)
        {
	        case _asException:
	            return "Exception";
	        case _asDefaultValue:
	            return "Default";
            default:
                return null;
        }
    }

    /**
     * Return the value of the enumeration.
     * 
     * @return the value.
     */
    public int value()
    {
        return code;
    }

}
