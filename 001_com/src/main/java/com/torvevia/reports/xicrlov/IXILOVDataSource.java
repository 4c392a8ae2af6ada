/*
 * Defines an LOV data source: a name, a description, a root schema field node and a definition
 * object. Implementations must also serialize to XML, clone and convert.
 */
package com.torvevia.reports.xicrlov;

import com.torvevia.lov.ILOVConvertor;
import com.torvevia.prompting.internal.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 *     This class represents an LOV data source interface
 */
public interface IXILOVDataSource extends IXMLSerializable, IClone, ILOVConvertor
{
	String getName();

	void putName(String n);

	String getDescription();

	void putDescription(String d);

	IXILOVField getSchema();

	void putSchema(IXILOVField rootNode);

	/**
	 * The definition is typed as Object here, so implementations may narrow it by casting in
	 * putDefinition.
	 */
	Object getDefinition();

	void putDefinition(Object row);
}
