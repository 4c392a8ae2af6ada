/*
 * Type-safe enumeration of area and section kinds, each a shared instance wrapping an int code.
 * The codes are not contiguous: 6 is skipped between groupFooter (5) and pageFooter (7), and
 * wholeReport is 255. from_int, from_string and toString convert among code, instance and name,
 * returning the shared instances so == comparisons hold.
 */
package com.dranetor.sdk.occa.report.definition;

public final class AreaSectionKind {
	public static final int _invalid = 0;
	public static final int _reportHeader = 1;
	public static final int _pageHeader = 2;
	public static final int _groupHeader = 3;
	public static final int _detail = 4;
	public static final int _groupFooter = 5;
	public static final int _pageFooter = 7;
	public static final int _reportFooter = 8;
	public static final int _wholeReport = 255;

	/**
	 * Area compares kinds with != and sets this invalid instance as its starting kind, which
	 * relies on these being the only instances.
	 */
	public static final AreaSectionKind invalid = new AreaSectionKind(_invalid);
	public static final AreaSectionKind reportHeader = new AreaSectionKind(_reportHeader);
	public static final AreaSectionKind pageHeader = new AreaSectionKind(_pageHeader);
	public static final AreaSectionKind groupHeader = new AreaSectionKind(_groupHeader);
	public static final AreaSectionKind detail = new AreaSectionKind(_detail);
	public static final AreaSectionKind groupFooter = new AreaSectionKind(_groupFooter);
	public static final AreaSectionKind pageFooter = new AreaSectionKind(_pageFooter);
	public static final AreaSectionKind reportFooter = new AreaSectionKind(_reportFooter);
	public static final AreaSectionKind wholeReport = new AreaSectionKind(_wholeReport);
	
	private AreaSectionKind(int a____its_value) {
		__value = a____its_value;
	}
	
	/**
	 * Any code without a case, such as 6 or 9, throws IndexOutOfBoundsException rather than
	 * returning invalid. invalid is produced only for code 0.
	 */
	public static final AreaSectionKind from_int(int a____its_value)
	{
		switch (a____its_value) {
			case _invalid: return invalid;
			case _reportHeader: return reportHeader;
			case _pageHeader: return pageHeader;
			case _groupHeader: return groupHeader;
			case _detail: return detail;
			case _groupFooter: return groupFooter;
			case _pageFooter: return pageFooter;
			case _reportFooter: return reportFooter;
			case _wholeReport: return wholeReport;
			default: throw new IndexOutOfBoundsException();
		}
	}
	
	/**
	 * Names must match exactly, including case, so "detail" throws IndexOutOfBoundsException. A
	 * null name throws NullPointerException.
	 */
	public static final AreaSectionKind from_string(String a____its_name)
	{
		if (a____its_name.equals("Invalid")) return invalid;
		if (a____its_name.equals("ReportHeader")) return reportHeader;
		if (a____its_name.equals("PageHeader")) return pageHeader;
		if (a____its_name.equals("GroupHeader")) return groupHeader;
		if (a____its_name.equals("Detail")) return detail;
		if (a____its_name.equals("GroupFooter")) return groupFooter;
		if (a____its_name.equals("PageFooter")) return pageFooter;
		if (a____its_name.equals("ReportFooter")) return reportFooter;
		if (a____its_name.equals("WholeReport")) return wholeReport;
		throw new IndexOutOfBoundsException();
	}
	
	/**
	 * The null branch is never reached, because the private constructor is only called with codes
	 * that have a case here.
	 */
	public String toString() {
		switch (__value) {
			case _invalid: return "Invalid";
			case _reportHeader: return "ReportHeader";
			case _pageHeader: return "PageHeader";
			case _groupHeader: return "GroupHeader";
			case _detail: return "Detail";
			case _groupFooter: return "GroupFooter";
			case _pageFooter: return "PageFooter";
			case _reportFooter: return "ReportFooter";
			case _wholeReport: return "WholeReport";
			default: return null;
		}
	}
	
	public int value() {
		return __value;
	}
	
	/**
	 * The constructor overwrites this for every instance.
	 */
	private int __value = _invalid;
}
