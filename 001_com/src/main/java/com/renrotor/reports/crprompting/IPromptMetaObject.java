/*
 * Contract for a named, typed wrapper around one prompt object that carries a URI and a bag of
 * extra properties and can be saved to XML and cloned.
 */
package com.renrotor.reports.crprompting;

import com.renrotor.prompting.internal.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.IXMLSerializable;

public interface IPromptMetaObject extends IXMLSerializable, IClone
{
	public abstract String getURI();

	public abstract void setURI(String s);

	public abstract String getName();

	public abstract void setName(String s);

	public abstract CRPromptObjectType getType();

	public abstract void setType(CRPromptObjectType crpromptobjecttype);

	public abstract Object getObject();

	public abstract void setObject(Object obj);

	public abstract Object getProperty(String s);

	public abstract void setProperty(String s, Object obj);

	public abstract int getNumProperties();

	public abstract void removeProperty(String s);

	public abstract void removeAllProperties();

	public abstract boolean hasProperty(String s);

	/**
	 * Copies this object's property entries into the given object's property bag.
	 */
	public abstract void copyPropertiesTo(IPromptMetaObject ipromptmetaobject);

	public abstract PropertyBag getProperties();
}
