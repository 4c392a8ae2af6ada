/*
 * Models report object kinds as a fixed set of fourteen shared instances, each tied to an int code
 * from 0 to 13 and to a name. from_int looks a kind up by code, from_string looks it up by name,
 * and toString gives the name back, so these three mappings must agree. Adding a kind therefore
 * means a new code constant, a new instance and a new case in each mapping. The constructor is
 * private, so the declared instances are the only ones, and kinds can be compared with ==.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * Kind of Report Object.
 * <BR><code>Invalid</code> : Invalid(not supported) object
 * <BR><code>Field</code> : Database field, formula field, Parameter field etc.
 * <BR><code>Text</code> : Text object
 * <BR><code>Line</code> : Line object
 * <BR><code>Box</code> : Box object
 * <BR><code>Subreport</code> : Subreport object
 * <BR><code>Picture</code> : Picture object
 * <BR><code>Chart</code> : Chart object
 * <BR><code>Crosstab</code> : Crosstab object
 */
public final class ReportObjectKind {
	/**
	 * Int codes that can serve as switch case labels; each one matches the code given to the
	 * same-named instance below.
	 */
	public static final int _invalid = 0;

	public static final int _field = 1;

	public static final int _text = 2;

	public static final int _line = 3;

	public static final int _box = 4;

	public static final int _subreport = 5;

	public static final int _picture = 6;

	public static final int _chart = 7;

	public static final int _crosstab = 8;

	public static final int _blobField = 9;

	public static final int _map = 10;

	public static final int _olapGrid = 11;

	public static final int _fieldHeading = 12;

	public static final int _flash = 13;

	/**
	 * The shared instances, each created once when the class is initialized.
	 */
	public static final ReportObjectKind invalid = new ReportObjectKind(0);

	public static final ReportObjectKind field = new ReportObjectKind(1);

	public static final ReportObjectKind text = new ReportObjectKind(2);

	public static final ReportObjectKind line = new ReportObjectKind(3);

	public static final ReportObjectKind box = new ReportObjectKind(4);

	public static final ReportObjectKind subreport = new ReportObjectKind(5);

	public static final ReportObjectKind picture = new ReportObjectKind(6);

	public static final ReportObjectKind chart = new ReportObjectKind(7);

	public static final ReportObjectKind crosstab = new ReportObjectKind(8);

	public static final ReportObjectKind blobField = new ReportObjectKind(9);

	public static final ReportObjectKind map = new ReportObjectKind(10);

	public static final ReportObjectKind olapGrid = new ReportObjectKind(11);

	public static final ReportObjectKind fieldHeading = new ReportObjectKind(12);
	
	public static final ReportObjectKind flash = new ReportObjectKind(13);

	public int value()
	{
		return this.code;
	}

	/**
	 * Maps a code to its shared instance; for example, 7 returns chart. Any code outside 0 to 13,
	 * such as -1 or 14, throws IndexOutOfBoundsException instead of returning null.
	 */
	public static final ReportObjectKind from_int(int value)
	{
		switch (value)
		{
		case _invalid:
			return invalid;
		case _field:
			return field;
		case _text:
			return text;
		case _line:
			return line;
		case _box:
			return box;
		case _subreport:
			return subreport;
		case _picture:
			return picture;
		case _chart:
			return chart;
		case _crosstab:
			return crosstab;
		case _blobField:
			return blobField;
		case _map:
			return map;
		case _olapGrid:
			return olapGrid;
		case _fieldHeading:
			return fieldHeading;
		case _flash:
			return flash;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * return the kind known as the specified string
	 *
	 * @param value the name, as defined on the enum
	 * @return the kind
	 * @exception IndexOutOfBoundsException the value wasn't known
	 */
	public static final ReportObjectKind from_string(String value)
	{
		// Matches exactly, with case, against the names toString returns. "Chart" gives chart,
		// while "chart" throws IndexOutOfBoundsException, and a null argument throws
		// NullPointerException.
		if (value.equals("Invalid"))
		{
			return invalid;
		}
		else if (value.equals("Field"))
		{
			return field;
		}
		else if (value.equals("Text"))
		{
			return text;
		}
		else if (value.equals("Line"))
		{
			return line;
		}
		else if (value.equals("Box"))
		{
			return box;
		}
		else if (value.equals("Subreport"))
		{
			return subreport;
		}
		else if (value.equals("Picture"))
		{
			return picture;
		}
		else if (value.equals("Chart"))
		{
			return chart;
		}
		else if (value.equals("Crosstab"))
		{
			return crosstab;
		}
		else if (value.equals("BlobField"))
		{
			return blobField;
		}
		else if (value.equals("Map"))
		{
			return map;
		}
		else if (value.equals("OlapGrid"))
		{
			return olapGrid;
		}
		else if (value.equals("FieldHeading"))
		{
			return fieldHeading;
		}
		else if (value.equals("Flash"))
		{
			return flash;
		}
		else
		{
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * return a string representation of this kind
	 *
	 * @return the name of the object
	 */
	public String toString()
	{
		// These names are the ones from_string accepts, so from_string(k.toString()) returns k for
		// every declared kind.
		switch (this.code)
		{
		case _invalid:
			return "Invalid";
		case _field:
			return "Field";
		case _text:
			return "Text";
		case _line:
			return "Line";
		case _box:
			return "Box";
		case _subreport:
			return "Subreport";
		case _picture:
			return "Picture";
		case _chart:
			return "Chart";
		case _crosstab:
			return "Crosstab";
		case _blobField:
			return "BlobField";
		case _map:
			return "Map";
		case _olapGrid:
			return "OlapGrid";
		case _fieldHeading:
			return "FieldHeading";
		case _flash:
			return "Flash";
		// Not reached for the declared instances, since every code they hold has a case above.
		default:
			return null;
		}
	}

	/**
	 * Private, so no kind can exist beyond the declared instances.
	 */
	private ReportObjectKind(int i)
	{
		this.code = i;
	}

	/**
	 * This initializer runs first, and the constructor then overwrites the field with the given
	 * code.
	 */
	private int code = _invalid;
}
