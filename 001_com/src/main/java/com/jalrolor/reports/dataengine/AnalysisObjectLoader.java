/*
 * Identifies one analysis result by its report object, its data source and two ordered key lists,
 * and stores that identity in a record archive. The key lists are an Integer list returned as
 * group fields and a StringValue list returned as fields. matches decides whether two keys point
 * at the same result; it compares report objects and alerts by identity and list items with
 * equals. save writes the object's position in the report definition, both lists and the data
 * source's index in the document's data source manager. load reads these back in the same order,
 * finds the report object through the report definition, and fails when no object is found.
 */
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

import java.util.ArrayList;

class AnalysisObjectLoader implements IValueGridMapKey
{
    private ReportObject reportObject;
    private AbstractDataSource dataSource;
    /**
     * Integer values that matches compares in order and save writes one by one as 32-bit values;
     * getGroupFields returns this list itself.
     */
    private ArrayList indexes;
    /**
     * StringValue entries: save casts each one to read its string, so entries of any other type
     * fail when the key is saved.
     */
    private ArrayList strings;
    /**
     * Set and read only through setExtras and getExtras; matches and save ignore it.
     */
    private ArrayList extras;
    
    public AnalysisObjectLoader() {
        this.indexes = new ArrayList();
    }
    
    /**
     * Keeps the lists the caller passes in, so later changes the caller makes to them also change
     * this key.
     */
    AnalysisObjectLoader(final ReportObject reportObject, final ArrayList indexes, final ArrayList strings, final AbstractDataSource dataSource) {
        this.indexes = new ArrayList();
        this.reportObject = reportObject;
        this.indexes = indexes;
        this.strings = strings;
        this.dataSource = dataSource;
    }
    
    @Override
    protected Object clone() {
        // The copy shares the report object and data source, but each key list is a shallow
        // ArrayList clone, so adding or removing entries on the copy leaves this key unchanged.
        final AnalysisObjectLoader analysisObjectLoader = new AnalysisObjectLoader();
        analysisObjectLoader.reportObject = this.reportObject;
        analysisObjectLoader.dataSource = this.dataSource;
        analysisObjectLoader.indexes = (ArrayList)this.indexes.clone();
        analysisObjectLoader.strings = (ArrayList)this.strings.clone();
        return analysisObjectLoader;
    }
    
    /**
     * Different data source objects still match when both have the same root source, unless the
     * report object is a CrossTabObject whose shouldSkip returns false. Alerts must be the same
     * objects at the same positions, and both key lists must match element by element, so indexes
     * [1, 2] and [2, 1] do not match.
     */
    boolean matches(final AnalysisObjectLoader analysisObjectLoader) {
        if (this.reportObject != analysisObjectLoader.reportObject) {
            return false;
        }
        if (this.dataSource != analysisObjectLoader.dataSource) {
            if (this.dataSource.getRootSource() != analysisObjectLoader.dataSource.getRootSource()) {
                return false;
            }
            if (this.reportObject instanceof CrossTabObject && !((CrossTabObject)this.reportObject).shouldSkip()) {
                return false;
            }
        }
        // Alerts come from each side's data source parameters, which are cast to
        // ParameterViewState.
        final ParameterViewState parameterViewState = (ParameterViewState)this.dataSource.getParameters();
        final ParameterViewState parameterViewState2 = (ParameterViewState)analysisObjectLoader.dataSource.getParameters();
        if (parameterViewState.getAlertCount() != parameterViewState2.getAlertCount()) {
            return false;
        }
        for (int i = 0; i < parameterViewState.getAlertCount(); ++i) {
            if (parameterViewState.getAlert(i) != parameterViewState2.getAlert(i)) {
                return false;
            }
        }
        if (this.indexes.size() != analysisObjectLoader.indexes.size()) {
            return false;
        }
        for (int j = 0; j < this.indexes.size(); ++j) {
            if (!this.indexes.get(j).equals(analysisObjectLoader.indexes.get(j))) {
                return false;
            }
        }
        if (this.strings.size() != analysisObjectLoader.strings.size()) {
            return false;
        }
        for (int k = 0; k < this.strings.size(); ++k) {
            if (!this.strings.get(k).equals(analysisObjectLoader.strings.get(k))) {
                return false;
            }
        }
        return true;
    }
    
    public ReportObject getReportObject() {
        return this.reportObject;
    }
    
    public void setReportObject(final ReportObject reportObject) {
        this.reportObject = reportObject;
    }
    
    public IDataSource getDataSource() {
        return this.dataSource;
    }
    
    void setDataSource(final IDataSource dataSource) {
        this.dataSource = (AbstractDataSource)dataSource;
    }
    
    @Override
    public ArrayList getGroupFields() {
        return this.indexes;
    }
    
    void setIndexes(final ArrayList indexes) {
        this.indexes = indexes;
    }
    
    @Override
    public ArrayList getFields() {
        return this.strings;
    }
    
    @Override
    public void setFields(final ArrayList strings) {
        this.strings = strings;
    }
    
    public ArrayList getExtras() {
        return this.extras;
    }
    
    public void setExtras(final ArrayList extras) {
        this.extras = extras;
    }
    
    protected void save(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException {
        // The six reference values travel in the order load passes them to the ReportObjectReference
        // constructor (section, object, row, column, summary and label number).
        final ReportObjectReference reference = reportDocument.getReportDefinition().getObjectReference(this.reportObject);
        // The local names differ from the getters: areaIndex holds the section number,
        // sectionIndex the object number, fieldIndex the column, objectIndex the row, groupIndex
        // the summary and instanceIndex the label number.
        final int areaIndex = reference.getSectionNumber();
        final int sectionIndex = reference.getObjectNumber();
        final int fieldIndex = reference.getColumnNumber();
        final int objectIndex = reference.getRowNumber();
        final int groupIndex = reference.getSummaryNumber();
        final int instanceIndex = reference.getLabelNumber();
        tslvOutputRecordArchive.startRecord(69, 1793, 4);
        tslvOutputRecordArchive.storeInt16(areaIndex);
        tslvOutputRecordArchive.storeInt16(sectionIndex);
        // Each list is written as a storeInt16 count followed by its entries, which is the layout
        // readFields reads back.
        final int size = this.indexes.size();
        tslvOutputRecordArchive.storeInt16(size);
        for (int i = 0; i < size; ++i) {
            tslvOutputRecordArchive.storeInt32((Integer)this.indexes.get(i));
        }
        final int size2 = this.strings.size();
        tslvOutputRecordArchive.storeInt16(size2);
        for (int j = 0; j < size2; ++j) {
            tslvOutputRecordArchive.storeString(((StringValue)this.strings.get(j)).getString());
        }
        final DataSourceManagerImpl dataSourceManager = (DataSourceManagerImpl)reportDocument.getDataSourceManager();
        // The data source is searched by identity among the manager's entries; when none is the
        // same object, index 0 is written.
        int n = 0;
        for (int k = 0; k < dataSourceManager.size(); ++k) {
            if ((AbstractDataSource)dataSourceManager.getDataSource(k) == this.dataSource) {
                n = k;
                break;
            }
        }
        tslvOutputRecordArchive.storeInt16(n);
        tslvOutputRecordArchive.storeInt16(objectIndex);
        tslvOutputRecordArchive.storeInt16(fieldIndex);
        tslvOutputRecordArchive.storeInt16(groupIndex);
        tslvOutputRecordArchive.storeInt16(instanceIndex);
        tslvOutputRecordArchive.endRecord();
    }
    
    static AnalysisObjectLoader load(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException {
        final AnalysisObjectLoader analysisObjectLoader = new AnalysisObjectLoader();
        analysisObjectLoader.readFields(tslvInputRecordArchive, reportDocument);
        return analysisObjectLoader;
    }
    
    private void readFields(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException {
        // Values are read in the order save writes them: section and object numbers, the Integer
        // list, the string list, the data source index, then the four remaining reference values.
        tslvInputRecordArchive.startRecord(69, 1793, 69);
        // These four stay at -1 when the record ends right after the data source index.
        int groupIndex = -1;
        int instanceIndex = -1;
        int fieldIndex = -1;
        int objectIndex = -1;
        final int areaIndex = tslvInputRecordArchive.loadInt16();
        final int sectionIndex = tslvInputRecordArchive.loadInt16();
        final ArrayList indexes = new ArrayList();
        for (int indexCount = tslvInputRecordArchive.loadInt16(), i = 0; i < indexCount; ++i) {
            final int n = tslvInputRecordArchive.loadInt32();
            indexes.add(new Integer(n));
        }
        final ArrayList strings = new ArrayList();
        for (int stringCount = tslvInputRecordArchive.loadInt16(), j = 0; j < stringCount; ++j) {
            strings.add(StringValue.fromString(tslvInputRecordArchive.loadString()));
        }
        int dataSourceIndex = tslvInputRecordArchive.loadInt16();
        final DataSourceManagerImpl dataSourceManager = (DataSourceManagerImpl)reportDocument.getDataSourceManager();
        // An index past the end of the manager selects its last entry: with three data sources, a
        // stored 5 becomes index 2.
        if (dataSourceIndex >= dataSourceManager.size()) {
            dataSourceIndex = dataSourceManager.size() - 1;
        }
        this.dataSource = (AbstractDataSource)dataSourceManager.getDataSource(dataSourceIndex);
        // The remaining reference values are only read when the record still holds data
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            objectIndex = tslvInputRecordArchive.loadInt16();
            fieldIndex = tslvInputRecordArchive.loadInt16();
            groupIndex = tslvInputRecordArchive.loadInt16();
            instanceIndex = tslvInputRecordArchive.loadInt16();
        }
        final ReportObjectReference reportObjectReference = new ReportObjectReference(areaIndex, sectionIndex, objectIndex, fieldIndex, groupIndex, instanceIndex);
        tslvInputRecordArchive.endRecord();
        final ReportObject object = reportDocument.getReportDefinition().getReportObject(reportObjectReference);
        // When the reference finds no report object, the load stops with a SaveLoadException
        // before the lists and report object are stored.
        if (object == null) {
            throw new SaveLoadException(DataEngineResources.getFactory(), "NoReportObjectForInstanceKey");
        }
        this.setIndexes(indexes);
        this.setFields(strings);
        this.setDataSource(this.dataSource);
        this.setReportObject(object);
    }
}
