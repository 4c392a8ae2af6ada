/*
 * Models how formulas treat null values as a closed set of two shared instances, each tied to an
 * int code and a text name. from_int and from_string map a code or name back to the shared
 * instance, while toString and value give the name and code, so conversions in either direction
 * stay consistent.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 *<p>Specifies how Null values are supposed to be treated.
 */
public class FormulaNullTreatment
{
	/**
	 *throw an Exception when a NULL Value is encountered
	 */
    public static final int       _asException                      = 0;

	/**
	 *Assign a default Value when NULL Values are encountered.
	 */
    public static final int       _asDefaultValue                   = 1;

	public static final FormulaNullTreatment asException             = new FormulaNullTreatment(_asException);
	public static final FormulaNullTreatment asDefaultValue          = new FormulaNullTreatment(_asDefaultValue);
    private int treatment = 0;

    /**
     * The constructor is private, so asException and asDefaultValue are the only instances and can
     * be compared by identity.
     */
    private FormulaNullTreatment(int treatment)
    {
        this.treatment = treatment;
    }

    public static final FormulaNullTreatment from_int(int nTreatment)
    {
        switch( nTreatment )
        {
        case     _asException:
            return asException;
        case 	  _asDefaultValue:
            return asDefaultValue;
        default:
            // Any code other than 0 or 1 is rejected with IndexOutOfBoundsException rather than
            // yielding null.
            throw new IndexOutOfBoundsException();
        }
    }

    public static final FormulaNullTreatment from_string(String str)
    {
        // Matching is case-sensitive, and a null str fails here with NullPointerException.
        if ( str.equals("Exception") )
            return asException;
        else if ( str.equals("Default") )
            return asDefaultValue;
        else
            throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch (treatment)
        {
        case     _asException:
            return "Exception";
        case	_asDefaultValue:
            return "Default";
        }
        return null;
    }
    public int value()
    {
        return treatment;
    }
}
