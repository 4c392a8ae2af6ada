/*
 * Holds a prompt's pick list: column definitions, rows of string values, the indexes of the value
 * and description columns, and a sort type and index. Rows go in and come out as IValues.
 * createRow turns each incoming IValues into a PromptPickListRow, and getRow converts a stored row
 * back with toValues. The same object is loaded from XML through createMember and readElement and
 * written through save and saveContents. clone, copyTo and hasContent copy and compare it field by
 * field.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickList implements IPromptPickList
{
	/**
	 * A new list starts empty and unsorted, with value and description index both at 0, so
	 * getUniqueColumnCount reports 1 until one of them changes.
	 */
	public PromptPickList()
	{
		sortingIndex = 0;
		sortingType = PromptSortType.NO_SORT;
		valueIndex = 0;
		firstDescriptionIndex = 0;
		columns = new ClonableList<IPromptPickListColumn>();
		rows = new ClonableList<IPromptPickListRow>();
	}
	public int getColumnCount()
	{
		return columns.size();
	}

	/**
	 * 1 when the values serve as their own descriptions (no description index, or the same index
	 * as the values); 2 when a separate description column is used.
	 */
	public int getUniqueColumnCount()
	{
		return (firstDescriptionIndex < 0 || firstDescriptionIndex == valueIndex) ? 1 : 2;
	}

	public int getValueIndex()
	{
		return valueIndex;
	}

	public void setValueIndex(int value)
	{
		valueIndex = value;
	}

	public int getFirstDescriptionIndex()
	{
		return firstDescriptionIndex;
	}

	public void setFirstDescriptionIndex(int value)
	{
		firstDescriptionIndex = value;
	}

	public IPromptPickListColumn getColumn(int index)
	{
		return 	columns.get(index);
	}

	public void setColumn(int index, IPromptPickListColumn value)
	{
		columns.set(index, value);
	}

	public void addColumn(IPromptPickListColumn value)
	{
		columns.add(value);
	}

	public void removeColumn(int index)
	{
		columns.remove(index);
	}

	public void insertColumn(int index, IPromptPickListColumn value)
	{
		columns.add(index, value);
	}

	public void removeAllColumns()
	{
		columns.clear();
	}

	public PromptSortType getSortingType()
	{
		return sortingType;
	}

	public void setSortingType(PromptSortType value)
	{
		sortingType = value;
	}

	public int getSortingIndex()
	{
		return sortingIndex;
	}

	public void setSortingIndex(int value)
	{
		sortingIndex = value;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	/**
	 * For a PromptPickListRow, toValues builds a fresh Values each call, so edits to the result do
	 * not reach the stored row; write them back with setRow.
	 */
	public IValues getRow(int index)
	{
		IPromptPickListRow row = rows.get(index);
		return (row == null) ? null : row.toValues();
	}

	/**
	 * The caller's IValues is copied into a new row object and is not kept.
	 */
	public void setRow(int index, IValues value)
	{
		rows.set(index, createRow(value));
	}

	public void addRow(IValues value)
	{
		rows.add(createRow(value));
	}

	public void removeRow(int index)
	{
		rows.remove(index);
	}

	public void insertRow(int index, IValues value)
	{
		rows.add(index, createRow(value));
	}

	public void removeAllRows()
	{
		rows.clear();
	}

	/**
	 * Returns -1 when colIndex is outside the defined columns or no row matches. Two nulls count
	 * as a match, and equals is case-sensitive. For example, with rows ["A","x"] and ["B","y"],
	 * findFirstRow("B", 0) gives 1 and findFirstRow("b", 0) gives -1.
	 */
	public int findFirstRow(String matchString, int colIndex)
	{
		if(colIndex >= 0 && colIndex < columns.size())
		{
			int max = rows.size();
			for(int pos = 0; pos < max; ++pos)
			{
				IPromptPickListRow row = rows.get(pos);
				String cell = row.getStringValue(colIndex);
				if((matchString == null && cell == null)
                   || (matchString != null && cell != null && cell.equals(matchString)))
                {
                    return pos;
                }
			}
			return -1;
		}
		else
        {
            return -1;
        }
	}

	/**
	 * ClassFactory builds an object for every path, and that object is returned whatever the path.
	 * A "Columns" element replaces the column list with an empty one, and each later "Column" is
	 * appended to it; "Rows" and "Row" work the same way. A container element must therefore come
	 * before its items, or the items are lost when the list is replaced.
	 */
	public Object createMember (String path, Attributes attrs, XMLSerializationContext context, Map myObjects, boolean[] usedAttrs)
	{
		Object theThing = ClassFactory.createObject(attrs, context, usedAttrs);
		if (path.equals(columnsTag))
			columns = new ClonableList<IPromptPickListColumn>();
		else if (path.equals(columnTag))
			columns.add((PromptPickListColumn)theThing);
		else if (path.equals(rowsTag))
			rows = new ClonableList<IPromptPickListRow>();
		else if (path.equals(rowTag))
			rows.add((IPromptPickListRow)theThing);
		return theThing;
	}

	public void endElement(String path, Map myObjects)
	{
	}

	/**
	 * An unknown sorting type name makes fromName return null, and that null is stored.
	 */
	public void readElement (String path, String text, Attributes attrs, Map myObjects)
	{
		if (path.equals(sortingIndexTag))
			sortingIndex = XMLConverter.getInt(text);
	    else if (path.equals(sortingTypeTag))
		 	sortingType = PromptSortType.fromName(text);
	}

	/**
	 * Wraps the contents in an element named after the class, with type properties; the
	 * three-argument save writes the same contents under a name the parent supplies.
	 */
	public void save(com.jalrolor.xml.serialization.XMLWriter writer, com.jalrolor.xml.serialization.XMLSerializationContext saveContext) throws IOException
	{
		String tagName = XMLConverter.getXMLFromClassName(getClass().getName());
		writer.writeStartElement(tagName, SerializationHelper.createTypeProperties(tagName));
		saveContents(writer, saveContext);
		writer.writeEndElement(tagName); // end of tagName
	}

	public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

	/**
	 * The order and tag names written here are what createMember and readElement expect when
	 * reading back. Each column and row must implement IXMLSerializable, or the cast fails.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context)
		throws IOException
	{
		writer.writeIntElement(sortingIndexTag, sortingIndex, null);
		writer.writeEnumElement(sortingTypeTag, sortingType, null);
		//for the columns ...
		writer.writeStartElement(columnsTag, null);
		int max = columns.size();
		for(int i = 0; i < max; ++i)
		{
			((IXMLSerializable)columns.get(i)).save( writer, columnTag, context);
		}
		writer.writeEndElement(columnsTag); // end of columnsTag
		//for the rows ...
		writer.writeStartElement(rowsTag, null);
		max = rows.size();
		for(int i = 0; i < max; ++i)
		{
			((IXMLSerializable)rows.get(i)).save( writer, rowTag, context);
		}
		writer.writeEndElement(rowsTag); // end of rowsTag
	}

	public void startElement (String path, Map myObjects, Attributes attrs) {}

	/**
	 * A null IValues gives a row with zero values.
	 */
	IPromptPickListRow createRow(IValues vals)
	{
		IPromptPickListRow row = new PromptPickListRow();
		row.fromValues(vals);
		return row;
	}

	public Object clone(boolean deepCopy)
	{
		PromptPickList objTarget = new PromptPickList();
		copyTo(objTarget, deepCopy);
		return objTarget;
	}

	/**
	 * With deepCopy, each list copies its items into the target's list when CloneUtil.canCopyTo
	 * allows it, and otherwise the target gets a cloned list. Without deepCopy, or when a list is
	 * null, the target gets the very same list object, so later edits through either pick list
	 * show in both.
	 */
	public void copyTo(Object target, boolean deepCopy)
	{
		PromptPickList objTarget = (PromptPickList)target;
		objTarget.sortingIndex = sortingIndex;
		objTarget.sortingType = sortingType;
		objTarget.valueIndex = valueIndex;
		objTarget.firstDescriptionIndex = firstDescriptionIndex;
		//columns
		if ( columns != null && deepCopy )
		{
			Object source = columns;
			Object dest = objTarget.columns;
			if ( CloneUtil.canCopyTo(source, dest) )
			{
				columns.copyTo( objTarget.columns, deepCopy);
			}
			else
			{
				objTarget.columns = (ClonableList<IPromptPickListColumn>)(columns.clone(deepCopy));
			}
		}
		else
		{
			objTarget.columns = columns;
		}
		//rows
		if ( rows != null && deepCopy )
		{
			Object source = rows;
			Object dest = objTarget.rows;
			if ( CloneUtil.canCopyTo(source, dest) )
			{
				rows.copyTo( objTarget.rows, deepCopy);
			}
			else
			{
				objTarget.rows = (ClonableList<IPromptPickListRow>)(rows.clone(deepCopy));
			}
		}
		else
		{
			objTarget.rows = rows;
		}
	}

	/**
	 * Returns false at the first difference. The sort type is compared by identity, and the two
	 * lists through CloneUtil.hasContent.
	 */
	public boolean hasContent(Object objTarget)
	{
		if ( !(objTarget instanceof PromptPickList ))
			return false;
		PromptPickList objTargetSameType = (PromptPickList)objTarget;
		if ( sortingIndex != objTargetSameType.sortingIndex )
			return false;
		if ( sortingType != objTargetSameType.sortingType )
			return false;
		if ( valueIndex != objTargetSameType.valueIndex )
			return false;
		if ( firstDescriptionIndex != objTargetSameType.firstDescriptionIndex )
			return false;
		if( ! CloneUtil.hasContent(columns, objTargetSameType.columns)  )
			return false;
		if( ! CloneUtil.hasContent(rows, objTargetSameType.rows)  )
			return false;
		return true;
	}

	/**
	 * These tag names are shared by saveContents, createMember and readElement, so changing one
	 * stops XML written with the old name from loading.
	 */
	private static final String sortingIndexTag = "SortingIndex";
	private static final String sortingTypeTag = "SortingType";
	private static final String columnsTag = "Columns";
	private static final String columnTag = "Column";
	private static final String rowsTag = "Rows";
	private static final String rowTag = "Row";

	private int sortingIndex;
	private PromptSortType sortingType;
	private int valueIndex;
	private int firstDescriptionIndex;
	private ClonableList<IPromptPickListColumn> columns;
	private ClonableList<IPromptPickListRow> rows;
}
