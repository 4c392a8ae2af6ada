package com.dranetor.sdk.occa.report.data;

/**
 * This class implements the FormulaSyntax enumeration:
 * 
 * <pre>
 *  &lt;code&gt;
 *         enum FormulaSyntax
 *         {
 *  		   SQL = -1,
 *             crystal = 1,
 *             basic = 2
 *         };
 *  &lt;/code&gt;
 * </pre>
 * 
 * @see IFormulaField#getSyntax()
 */
public final class FormulaSyntax
{

    /**
     * The code that uniquely identifies this option.
     */
    private int code = 1;

    /**
     * The int value of the SQLSyntax option.
     */
    public static final int _SQL = -1;

    /**
     * The int value of the Crystal Syntax option.
     */
    public static final int _crystal = 1;

    /**
     * The int value of the Basic Syntax option.
     */
    public static final int _basic = 2;

    /**
     * The syntax option for formulas written in SQL syntax.
     */
    public final static FormulaSyntax SQL = new FormulaSyntax(_SQL);

    /**
     * The syntax option for formulas written in Crystal Syntax.
     */
    public final static FormulaSyntax crystal = new FormulaSyntax(_crystal);

    /**
     * The syntax option for formulas written in Basic Syntax.
     */
    public final static FormulaSyntax basic = new FormulaSyntax(_basic);

    /**
     * Create the enumeration object, using the given code.
     * 
     * @param code the code to use.
     */
    private FormulaSyntax(int code)
    {
        // The constructor is private, so SQL, crystal and basic are the only instances.
        this.code = code;
    }

    /**
     * Convert the given int value to a FormulaSyntax object.
     * 
     * @param val the int value to convert.
     * 
     * @return the corresponding FormulaSyntax
     * 
     * @exception IndexOutOfBoundsException
     *                if val does not correspond to a FormulaSyntax
     */
    public final static FormulaSyntax from_int(int val)
    {
        switch (val)
        {
	        // SQL is -1, so codes are not contiguous and cannot be used as an array index.
	        case _SQL:
	            return SQL;
	        case _crystal:
	            return crystal;
	        case _basic:
	            return basic;
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Convert a string representation of the enumeration to a FormulaSyntax object.
     * 
     * @param str
     *            the string representation.
     * 
     * @return the corresponding FormulaSyntax
     * 
     * @exception IndexOutOfBoundsException
     *                if str is not a legal FormulaSyntax name.
     */
    public final static FormulaSyntax from_string(String str)
    {
        // The match ignores case, so "sql" and "CRYSTAL" are accepted; toString writes "SQL",
        // "Crystal" and "Basic", and each reads back to the same constant.
        if (str.equalsIgnoreCase("SQL"))
            return SQL;
        if (str.equalsIgnoreCase("Crystal"))
            return crystal;
        if (str.equalsIgnoreCase("Basic"))
            return basic;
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
	        case _SQL:
	            return "SQL";
	        case _crystal:
	            return "Crystal";
	        case _basic:
	            return "Basic";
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
