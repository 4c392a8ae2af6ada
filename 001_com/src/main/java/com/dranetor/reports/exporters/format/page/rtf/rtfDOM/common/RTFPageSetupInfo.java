/*
 * Holds one RTF page size, four margins and a landscape flag as public int and boolean fields.
 * Callers set them through the default or the full constructor, or copy them from another
 * instance. writeTo then sends them to an IRTFWriter as one run of control words ending in CRLF,
 * and equals compares all seven fields.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import java.io.IOException;

public class RTFPageSetupInfo implements RTFWritable
{

	public int pageWidth;

	public int pageHeight;

	public int leftMargin;

	public int rightMargin;

	public int topMargin;

	public int bottomMargin;

	public boolean landscape;

	
	public String toRtfString()
	{
		return null;
	}

	public RTFPageSetupInfo()
	{
		// RTF paper and margin control words measure in twips, so 12240 by 15840 is an 8.5 by 11
		// inch page and each 1440 margin is one inch.
		this.pageWidth = 12240;
		this.pageHeight = 15840;
		this.leftMargin = 1440;
		this.rightMargin = 1440;
		this.topMargin = 1440;
		this.bottomMargin = 1440;
		this.landscape = false;
	}

	public RTFPageSetupInfo(
		int pw,
		int ph,
		int lm,
		int rm,
		int tm,
		int bm,
		boolean landscape)
	{
		this.pageWidth = pw;
		this.pageHeight = ph;
		this.leftMargin = lm;
		this.rightMargin = rm;
		this.topMargin = tm;
		this.bottomMargin = bm;
		this.landscape = landscape;
	}

	public boolean equals(Object other)
	{
		// A null argument also returns false here, since instanceof is false for null.
		if (!(other instanceof RTFPageSetupInfo))
		{
			return false;
		}
		RTFPageSetupInfo oThis = (RTFPageSetupInfo) other;
		// topMargin is compared too, so two setups that differ only in top margin are not equal.
		return this.pageWidth == oThis.pageWidth
			&& this.pageHeight == oThis.pageHeight
			&& this.topMargin == oThis.topMargin
			&& this.leftMargin == oThis.leftMargin
			&& this.rightMargin == oThis.rightMargin
			&& this.bottomMargin == oThis.bottomMargin
			&& this.landscape == oThis.landscape;
	}

	public int hashCode()
	{
		int result = 17;
		result = 37 * result + pageWidth;
		result = 37 * result + pageHeight;
		result = 37 * result + leftMargin;
		result = 37 * result + rightMargin;
		// hashCode leaves out topMargin; equal objects still hash alike.
		result = 37 * result + bottomMargin;
		result = 37 * result + Boolean.valueOf(landscape).hashCode();
		return result;
	}

	
	/**
	 * The header and footer distances reuse the top and bottom margins. With the defaults this
	 * writes
	 * \paperw12240\paperh15840\margl1440\margr1440\margt1440\margb1440\headery1440\footery1440 and
	 * then CRLF.
	 */
	public void writeTo(IRTFWriter writer) throws IOException
	{
		StringBuilder s = new StringBuilder();
		s.append("\\paperw");
		s.append(pageWidth);
		s.append("\\paperh");
		s.append(pageHeight);
		s.append("\\margl");
		s.append(leftMargin);
		s.append("\\margr");
		s.append(rightMargin);
		s.append("\\margt");
		s.append(this.topMargin);
		s.append("\\margb");
		s.append(this.bottomMargin);
		s.append("\\headery");
		s.append(this.topMargin);
		s.append("\\footery");
		s.append(this.bottomMargin);
		// Landscape only adds the flag; width and height go out as stored and are not swapped.
		if (this.landscape)
		{
			s.append("\\landscape");
		}
		s.append("\r\n");
		writer.writeControlWord(s.toString());
	}

	/**
	 * All seven fields are overwritten, and a null other throws NullPointerException on the first
	 * read.
	 */
	public void copyFrom(RTFPageSetupInfo other)
	{
		this.pageWidth = other.pageWidth;
		this.pageHeight = other.pageHeight;
		this.leftMargin = other.leftMargin;
		this.rightMargin = other.rightMargin;
		this.topMargin = other.topMargin;
		this.bottomMargin = other.bottomMargin;
		this.landscape = other.landscape;
	}
}
