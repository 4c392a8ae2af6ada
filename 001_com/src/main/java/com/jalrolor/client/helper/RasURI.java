package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;

/**
 * URI Class for the RAS.
 */
public class RasURI extends URI
{
	public RasURI(String uriSpec)
	{
		super(uriSpec);
	}

	@Override
	protected void putEntry(PropertyBag bag, String key, String value)
	{
		// These keys are stored as Boolean objects rather than strings.
		if (key.equals("isremotedoc") || key.equals("openreadonly"))
		{
			Boolean boolValue = InternalPropertyBagHelper.getBooleanFromString(value);
			if (boolValue != null)
				bag.put(key, boolValue);
		}
		else
			bag.put(key, value);
	}
}
