/*
 * Represents the formula language (SQL, Crystal or Basic) as three shared instances tied to int
 * codes. from_int and from_string resolve a code or a case-insensitive name to those instances,
 * and toString and value give the name and code back. The SQL code is negative (-1), so codes
 * can't be assumed to be non-negative.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 *<p>Defines the values used for selecting Formula Syntax.
 */
public final class FormulaSyntax
{
	/**
	 *SQL formula syntax
	 */
    public static final int         _SQL             = -1;

	/**
	 *Crystal formula syntax
	 */
    public static final int         _crystal         = 1;

	/**
	 *Basic formula syntax.
	 */
    public static final int         _basic           = 2;

    /**
     *SQL formula syntax
     */
    public static final FormulaSyntax SQL              = new FormulaSyntax(_SQL);

    /**
     *Crystal formula syntax
     */
    public static final FormulaSyntax crystal          = new FormulaSyntax(_crystal);

    /**
     *Basic formula syntax.
     */
    public static final FormulaSyntax basic            = new FormulaSyntax(_basic);

	/**
	 * The _crystal initializer is always overwritten by the constructor argument.
	 */
	private int syntax = _crystal;

    private FormulaSyntax(int syntax)
    {
        this.syntax = syntax;
    }

    public static final FormulaSyntax from_int(int syntax)
    {
        switch( syntax )
        {
        case	  _SQL:
            return SQL;
        case      _crystal:
            return crystal;
        case      _basic:
            return basic;
        default:
            throw new IndexOutOfBoundsException();
        }
    }


    public static final FormulaSyntax from_string(String str)
    {
        // Names are compared ignoring case, so "sql" or "BASIC" also match, while toString returns
        // the capitalised form.
        if ( str.equalsIgnoreCase("SQL") )
            return SQL;
        else if ( str.equalsIgnoreCase("Crystal") )
            return crystal;
        else if ( str.equalsIgnoreCase("Basic") )
            return basic;
        // An unknown name falls through to IndexOutOfBoundsException, and a null str fails earlier
        // with NullPointerException.
        throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch (syntax)
        {
        case     _SQL:
            return "SQL";
        case	_crystal:
            return "Crystal";
        case 	_basic:
            return "Basic";
        }
        return null;
    }
    public int value()
    {
        return syntax;
    }
}
