/*
 * Abstract base for filter items; subclasses supply cloning, copying and both text renderings that
 * Filter uses to build its display text.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.util.Locale;

public abstract class FilterItem implements IFilterItem, IClone
{

	public FilterItem()
	{
	}

  public abstract Object clone(boolean deep);
  public abstract String computeText();
	public abstract void copyTo(Object target, boolean deep);
	public abstract String displayText(FieldDisplayNameType type,Locale locale);

}
