/*
 * Defines one node of an LOV schema tree: a name, a description, a report field, a sort order, and
 * links to a sibling and a child node.
 */
package com.torvevia.reports.xicrlov;

import com.torvevia.prompting.internal.IClone;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.xml.serialization.IXMLSerializable;

public interface IXILOVField extends IXMLSerializable, IClone
{
	String getName();

	void putName(String n);

	String getDescription();

	void putDescription(String d);

	IField getField();

	void putField(IField field);

	IXILOVField getSibling();

	void putSibling(IXILOVField node);

	IXILOVField getChild();

	void putChild(IXILOVField child);

	int getSortOrder();

	void putSortOrder(int sortOrder);
}
