/*
 * Holds the list of XSLT transform entries offered for XML export, plus an int flags value, and
 * saves and loads them as a record archive. On disk there is a 390 header record carrying the item
 * count and flags, then one 392 record per item, then a closing 391 record. readRecord and
 * writeRecord follow that same order. The default list contains a single item whose schema id
 * equals DEFAULT_SCHEMA_ID.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list of XSLT transforms available for XML export, together with a flags value.
 */
public class XsltInfo
{
	/**
	 * An item counts as the built-in schema when its schemaId equals this constant.
	 */
	private static final String DEFAULT_SCHEMA_ID = "EDE882BE-A72D-4110-86F1-67B416704AE4";
	
	public static class XsltItem
	{
		private static final String DEFAULT_DESCRIPTION = "Output XML according to the built-in schema"; //$NON-NLS-1$
		private static final String DEFAULT_NAME = "Crystal Reports XML"; //$NON-NLS-1$
		
		String name;
		String title;
		String description;
		String schemaId;
		boolean builtIn;
		String extension;
		
		private XsltItem()
		{
		}
		
		public XsltItem(String name, String title, String description, String schemaId,
				boolean builtIn, String extension)
		{
			this.name = name;
			this.title = title;
			this.description = description;
			this.schemaId = schemaId;
			this.builtIn = builtIn;
			this.extension = extension;
		}

		static List<XsltItem> createDefaultList()
		{
			// The builtIn flag is false here, yet isBuiltInSchema returns true for this item
			// because its schema id matches.
			XsltItem item = new XsltItem(DEFAULT_NAME,"", DEFAULT_DESCRIPTION, DEFAULT_SCHEMA_ID, false, "xml"); //$NON-NLS-1$ //$NON-NLS-2$
			List<XsltItem> list = new ArrayList<XsltInfo.XsltItem>();
			list.add(item);
			
			return list;
		}
		
		public boolean isBuiltInSchema()
		{
			// Compares the schema id only and ignores the builtIn flag. A null schemaId gives
			// false.
			return DEFAULT_SCHEMA_ID.equals(schemaId);
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getTitle()
		{
			return title;
		}

		public String getDescription()
		{
			return description;
		}

		public String getSchemaId()
		{
			return schemaId;
		}

		public boolean isBuiltIn()
		{
			return builtIn;
		}

		public String getExtension()
		{
			return extension;
		}

		private static XsltItem readItem(ITslvInputRecordArchive fromTslv) throws SaveLoadException
		{
			XsltItem item = new XsltItem();
			item.readFields(fromTslv);
			return item;
		}
		
		void writeRecord(ITslvOutputRecordArchive toTslv) throws SaveLoadException
		{
			// Field order must match readFields, which reads these values back in the same
			// sequence.
			toTslv.startRecord(392, 1792, 4);
			toTslv.writeString(name);
			toTslv.writeString(title);
			toTslv.writeString(description);
			toTslv.writeString(schemaId);
			// The constant true and length 1 are read back and discarded by readFields.
			toTslv.writeBoolean(true);
			toTslv.writeLength(1);
			toTslv.writeBoolean(builtIn);
			toTslv.writeString(extension);
			toTslv.endRecord();	
			}

		private void readFields(ITslvInputRecordArchive fromTslv) throws SaveLoadException
		{
			fromTslv.startRecord(392, 1792, 103);

			name = fromTslv.readString();
			title = fromTslv.readString();
			description = fromTslv.readString();
			schemaId = fromTslv.readString();
			fromTslv.readBoolean();	
			// The boolean and count that writeRecord always writes as true and 1 are consumed here
			// and ignored.
			fromTslv.readCount();
			// the remaining fields are optional
			if (fromTslv.readRecordSize() > 0)
			{
				// Read only when the record still has bytes left. Otherwise builtIn stays false
				// and extension stays null.
				builtIn = fromTslv.readBoolean();
				extension = fromTslv.readString();
			}
			fromTslv.endRecord();
		}
		
	}
	
	public XsltInfo(boolean createDefault)
	{
		// With false the list starts empty, which readInfo relies on before appending the loaded
		// items.
		if (createDefault)
			items.addAll(XsltItem.createDefaultList());
	}

	List<XsltItem> items = new ArrayList<XsltInfo.XsltItem>();
	int flags = 0;

	public List<XsltItem> getItems()
	{
		// Returns a read-only view, so changes go through addItem.
		return Collections.unmodifiableList(items);
	}
	
	public boolean addItem(XsltItem item)
	{
		return items.add(item);
	}

	public void setFlags(int flags)
	{
		this.flags  = flags;
	}
	
	public int getFlags()
	{
		return flags;
	}
	
	static XsltInfo readInfo(ITslvInputRecordArchive fromTslv) throws SaveLoadException
	{
		XsltInfo info = new XsltInfo(false);
		info.readRecord(fromTslv);
		return info;
	}
	
	private void readRecord(ITslvInputRecordArchive fromTslv) throws SaveLoadException
	{
		fromTslv.startRecord(390, 1792, 103);
		fromTslv.readString();		// unused label
		// This count decides how many 392 item records follow the header.
		int listLength = fromTslv.readLength();
		// Each trailing header field is read only while the record has bytes left, so a shorter
		// header still loads.
		if (fromTslv.readRecordSize() > 0)
		   fromTslv.readCount();
		if (fromTslv.readRecordSize() > 0)	
		   fromTslv.readLength();
		// When the flags field is absent, flags resets to 0.
		if (fromTslv.readRecordSize() > 0)	
			flags = fromTslv.readLength();
		else
			flags = 0;
		fromTslv.endRecord();
		
		for (int i = 0; i < listLength; ++i)
		{
			XsltItem item = XsltItem.readItem(fromTslv);
			items.add(item);
			}
		
		// Consumes the closing record that writeRecord emits after the items.
		fromTslv.startRecord(391, 1792, 103);
		fromTslv.endRecord();
	}
	
	void writeRecord(ITslvOutputRecordArchive toTslv) throws SaveLoadException
	{
		// Writes the header, then every item in list order, then the closing record, which is the
		// order readRecord expects.
		toTslv.startRecord(390, 1792, 2);
		toTslv.writeString("");	// unused label
		// The item count precedes the reserved zeros and the flags.
		toTslv.writeTag(items.size());
		toTslv.writeLength(0);
		toTslv.writeTag(0);
		toTslv.writeTag(flags);
		toTslv.endRecord();
		
		for (XsltItem item : items)
			item.writeRecord(toTslv);
			
		toTslv.startRecord(391, 1792, 2);
		toTslv.endRecord();				
	}

}
