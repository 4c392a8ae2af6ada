/*
 * Holds a border setting and a shadow setting, both fixed at construction and read back through
 * two getters.
 */
package com.dranetor.reports.formatter.formatter.paginator;

public class FormatFlags
{
	private boolean border;
	private boolean shadow;

	public FormatFlags(boolean border, boolean shadow)
	{
		this.border = border;
		this.shadow = shadow;
	}

	public boolean getIsBorderSet()
	{
		return this.border;
	}

	public boolean getIsShadowSet()
	{
		return this.shadow;
	}
}
