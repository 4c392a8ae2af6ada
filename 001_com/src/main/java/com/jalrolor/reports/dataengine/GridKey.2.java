package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ReportObjectReference;
import com.jalrolor.reports.totaller.IValueGridMapKey;

/**
 * An object of this class is used as a key of a value grid map.
 */
class GridKey implements IValueGridMapKey
{
	private ReportObject reportObject;
	private ReportProcessor dataSource;
	private java.util.ArrayList indexes = new java.util.ArrayList();
    // The names list usually contains ONLY the field definition names.
    // But there may be cases when additional names are required.
	private java.util.ArrayList names; //String or StringValue;
    private java.util.ArrayList extraValues;

	/**
	 * Default constructor. This is needed for a proper de-serialisation.
	 */
	public GridKey() {}

	
	/**
	 * Keeps the given lists as they are, without copying, so later changes the caller makes to
	 * them also change this key.
	 */
	GridKey(
		ReportObject reportObject, 
		java.util.ArrayList indexes,
		java.util.ArrayList names,
		ReportProcessor dataSource)
	{
		this.reportObject = reportObject;
		this.indexes = indexes;
		this.names = names;
		this.dataSource = dataSource;
	}

    // To create a copy of the this Key
	@Override
	protected Object clone()
	{
		// The report object and data source are shared with the copy. The indexes and names lists
		// get new ArrayLists, but their elements are shared.
		GridKey key = new GridKey();
		key.reportObject = this.reportObject;
		key.dataSource = this.dataSource;
		
		key.indexes = (java.util.ArrayList)this.indexes.clone();
		key.names = (java.util.ArrayList)this.names.clone();
		
		return key;
	}



	/**
	 * Two keys match only if all of these hold: the same report object, a compatible data source,
	 * the same parameter values, and equal index and name lists in the same order.
	 */
	boolean isEquivalentTo(GridKey gridKey)
	{
		// one and the same report object
		if (this.reportObject != gridKey.reportObject)
			return false;

		// the grid key either has the same datasource
		// or shares the same processing context and is not a cross-tab object
		// that does not join sub-report values with the surrounding report
		if (this.dataSource != gridKey.dataSource)
		{
			// Different data sources still match when they share a processing context, unless the
			// object is a cross-tab that does not join subreport values.
			if (this.dataSource.getProcessingContext() != gridKey.dataSource.getProcessingContext())
				return false;

			if ((this.reportObject instanceof CrossTabObject) &&
				!((CrossTabObject)this.reportObject).joinsSubreportValues())
				return false;
		}

		// Both data sources must hand back DocumentParameters, or this cast throws.
		DocumentParameters params1 = (DocumentParameters)this.dataSource.getParameters();
		DocumentParameters params2 = (DocumentParameters)gridKey.dataSource.getParameters();

		// both data sources must have the same parameter values
		if (params1.getParameterValueCount() != params2.getParameterValueCount())
			return false;

		// Parameter values are compared with != (by reference), not with equals.
		for (int i=0; i<params1.getParameterValueCount(); i++)
			if (params1.getParameterValue(i) != params2.getParameterValue(i))
				return false;

		// compare groups and indexes
		if (this.indexes.size() != gridKey.indexes.size())
			return false;

		for (int i=0; i<this.indexes.size(); i++)
			if (!this.indexes.get(i).equals(gridKey.indexes.get(i)))
				return false;

		if (this.names.size() != gridKey.names.size())
			return false;

		for (int i=0; i<this.names.size(); i++)
			if (!this.names.get(i).equals(gridKey.names.get(i)))
				return false;

		return true;
	}

	@Override
	public ReportObject getReportObject() {return reportObject;}
	@Override
	public void setReportObject(ReportObject o)
	{
		this.reportObject = o;
	}


	@Override
	public IDataSource getDataSource() {return dataSource;}
	void setDataSource(IDataSource ds)
	{
		dataSource = (ReportProcessor)ds;
	}

	@Override
	public java.util.ArrayList getGroupFields() {return indexes;}
	void setIndexes(java.util.ArrayList s)
	{
		indexes = s;
	}

    @Override
    public java.util.ArrayList getFields() { return names; }
	@Override
	public void setFields(java.util.ArrayList f)
	{
		names = f;
	}

    public java.util.ArrayList getExtraValues() { return extraValues; }
    public void setExtraValues(java.util.ArrayList extraValues) { this.extraValues = extraValues; }



	/**
	 * Writes object. 
	 * @param w Instance of object of TslvOutputRecordArchive that knows how to write tsvl records to a stream.
	 */
	protected void writeTo(
		ITslvOutputRecordArchive w,
		ReportDocument reportDocument) throws SaveLoadException
	{
		ReportObjectReference objRef =
			reportDocument.getReportDefinition().getObjectReference(reportObject);
		int sectionNumber = objRef.getSectionNumber();
		int actualObjNumber = objRef.getObjectNumber();
		int actualColumnNumber = objRef.getColumnNumber();
		int actualRowNumber = objRef.getRowNumber();
		int actualSmrNumber = objRef.getSummaryNumber();
		int actualLblNumber = objRef.getLabelNumber();
		
		// The first two record-info values must stay in step with readRecordInfoAt in readFrom.
		w.writeRecordInfo(69, 1793, 4);

		// write section number
		w.writeCount(sectionNumber);

		// write object number in the section
		w.writeCount(actualObjNumber);
						
		// write a sequence of references to the lowest group each field depends on
		int groupNumber = indexes.size();
		// The field order of this record is what readFrom reads back: section, object, group count
		// with tags, name count with strings, data source index, then row, column, summary and
		// label.
		w.writeCount(groupNumber);
		// Every element of indexes must be an Integer. readFrom reads these back with readLength.
		for (int i=0; i<groupNumber; i++)
			w.writeTag(((Integer)indexes.get(i)).intValue());
		
		// write a sequence of names of the fields used to calculate the values in this grid
		int nameCount = names.size();
		w.writeCount(nameCount);
		// Every name must be a StringValue at this point, and a plain String throws here. readFrom
		// always rebuilds the names as StringValue.
		for (int i=0; i<nameCount; i++)
			w.writeString(((StringValue)names.get(i)).getString());
		
		// Write the referenced dataSource number, 0 if not found
		DataSourceManagerImpl mgr = (DataSourceManagerImpl)reportDocument.getDataSourceManager();
		// A data source not held by the manager is written as index 0, so it loads back as the
		// first data source.
		int referencedDataSourceIndex = 0;
		for (int i=0; i<mgr.size(); i++)
		{
			// Data sources are matched by identity.
			if ((ReportProcessor)mgr.getDataSource(i) == dataSource)
			{
				referencedDataSourceIndex = i;
				break;
			}
		}
		w.writeCount(referencedDataSourceIndex);
		
		// write the last new set of indices
		w.writeCount(actualRowNumber);
		// These four are written last because readFrom reads them only while the record still has
		// data.
		w.writeCount(actualColumnNumber);
		w.writeCount(actualSmrNumber);
		w.writeCount(actualLblNumber);
		
		w.endRecord();
	}
	


	/**
	 * Builds a key from the archive, with its report object and data source resolved against the
	 * given document.
	 */
	static GridKey readKey(
		ITslvInputRecordArchive r,
		ReportDocument reportDocument) throws SaveLoadException
	{
		GridKey gridKey = new GridKey();
		gridKey.readFrom(r, reportDocument);
		return gridKey;
	}

	private void readFrom(
		ITslvInputRecordArchive r,
		ReportDocument reportDocument) throws SaveLoadException
	{
		r.readRecordInfoAt(69, 1793, 69);
		// These four keep -1 when the record ends before them.
		int rowNumber = -1, columnNumber = -1, smrNumber = -1, lblNumber = -1;
		int objNumber;

		// read section number
		int sectionNumber = r.readUnsignedShort();
		
		// read the object index in this section.
		objNumber = r.readUnsignedShort();
				
		// read groups
		java.util.ArrayList groups = new java.util.ArrayList();
		int groupNumber = r.readUnsignedShort();
		for (int i=0; i<groupNumber; i++)
		{
			int group = r.readLength();
			groups.add(new Integer(group));
		}
		
		// read names
		java.util.ArrayList names = new java.util.ArrayList();
		int nameCount = r.readUnsignedShort();
		for (int i=0; i<nameCount; i++)
		{
			String name = r.readString();
			names.add(StringValue.fromString(name));
		}
		
		// read referenced datasource number
		int referencedDataSourceIndex = r.readUnsignedShort();
		DataSourceManagerImpl mgr = (DataSourceManagerImpl)reportDocument.getDataSourceManager();
		// An index past the end is clamped to the last data source. For example, index 5 with 3
		// sources becomes 2.
		if (referencedDataSourceIndex >= mgr.size())
		{
			referencedDataSourceIndex = mgr.size() - 1;
		}
		this.dataSource = (ReportProcessor)mgr.getDataSource(referencedDataSourceIndex);

		// read rows, columns, and smrIndex
		if (r.readRecordSize() > 0)
		{
			// This is read only when the record has bytes left, so shorter records keep -1 for all
			// four.
			rowNumber = r.readUnsignedShort();
			columnNumber = r.readUnsignedShort();
			smrNumber = r.readUnsignedShort();
			lblNumber = r.readUnsignedShort();
		}
		
		ReportObjectReference objRef = 
			new ReportObjectReference(sectionNumber, objNumber, rowNumber, columnNumber, smrNumber, lblNumber);
			
		// The record is closed before lookup so that a failed lookup below leaves the archive past
		// this record.
		r.endRecord();

		// attempt to fix up report object pointer
		ReportObject reportObject = reportDocument.getReportDefinition().getReportObject(objRef);
		// An unresolved object reference fails the load rather than leaving the key without a
		// report object.
		if (reportObject == null)
			throw new SaveLoadException(
				DataEngineResources.getFactory(), 
				"NoReportObjectForInstanceKey");

		setIndexes(groups);
		setFields(names);
		setDataSource(dataSource);
		setReportObject(reportObject);
	}

}
