/*
 * List of prompt meta objects that can be saved to XML and cloned as a whole.
 */
package com.renrotor.reports.crprompting;

import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.List;

public interface IPromptMetaObjects extends List<IPromptMetaObject>, IXMLSerializable {
	public IPromptMetaObjects deepClone(); 
}
