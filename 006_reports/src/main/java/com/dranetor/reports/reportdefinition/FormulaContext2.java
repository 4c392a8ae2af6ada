/*
 * Declares the calls that report-definition code uses to look up, create and enumerate fields,
 * data tables, summary, group-name, formula, custom-function and SQL-expression field definitions,
 * subreport links and text objects. It also declares calls that read and write a field definition
 * through record archives and field streams. Only signatures appear here, so all behavior comes
 * from the implementing class. Several getters that take an index sit beside count getters, and
 * name-based finders sit beside those. NumericFieldProperties.populate hands an instance of this
 * type to BoxElement.readParent when it restores formula attributes.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.stream.FieldInput;
import com.dranetor.reports.common.stream.FieldOutput;
import com.dranetor.reports.queryengine.ITable;

import java.io.IOException;

public interface FormulaContext2
{
    public FieldCollection newFormatSettings();
    
    /**
     * Name lookup that declares ReportDefinitionException, while finders further down such as
     * findTable, getProperty and findRecord declare no checked exception, so callers of this one
     * must handle or propagate it.
     */
    public FieldDefinition2 getFieldByName(String name)
        throws ReportDefinitionException;
    
    public com.jalrolor.reports.reportdefinition.SummaryFieldDefinition createReportElement(Comparator2 comparator, boolean flag, int type, FieldDefinition2 field, FieldDefinition2 secondField, AreaPair area, AreaPair secondArea);
    
    public com.jalrolor.reports.reportdefinition.SummaryFieldDefinition createFieldElement(AreaPair area, FieldDefinition2 field, Comparator2 comparator, FieldDefinition2 secondField, int type, com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.HierarchicalSummaryType scopeType, int index, boolean flag);
    
    public com.jalrolor.reports.reportdefinition.SummaryFieldDefinition createBoxElement(CrossTabObject crossTab, FieldDefinition2 field, Comparator2 comparator, FieldDefinition2 secondField, int type, com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType summaryType, int index);
    
    public com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition createGroup(AreaPair.GroupAreaPair groupAreaPair);
    
    /**
     * Like getFieldByName, this declares ReportDefinitionException; findTable further down takes
     * the same String argument but declares none.
     */
    public DataTable findDataTable(String name)
        throws ReportDefinitionException;
    
    public com.jalrolor.reports.reportdefinition.SummaryFieldDefinition copyElement(com.jalrolor.reports.reportdefinition.SummaryFieldDefinition element);

    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition createElement(String name, PropertyDescriptor.Kind kind);

    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition createElement(String name, PropertyDescriptor.Kind kind, FormulaAttribute.ValueKind valueKind, ReportObjectProperty property, FieldDefinition2 field, ElementOwner owner);

    /**
     * Takes a query-engine ITable and a boolean and returns a DataTable; addTable and replaceTable
     * further down also take ITable values but return nothing.
     */
    public DataTable createTable(ITable queryTable, boolean flag);
    
    public int getFieldCount();
    
    public DataTable getDataTableAt(int index);
    
    public int indexOfTable(DataTable table);
    
    public boolean canWrite(FieldDefinition2 field);
    
    public int combineFlags(boolean first, boolean second);
    
    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition createProperty(int index, boolean first, boolean second);
    
    public int getNextId();

    com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition createRecord(int index);
    public int getRecordCount();
    
    public SpecialVarField readStorage(SpecialVarType varType);
    public int getVersion();

    SpecialVarField getStorageAt(int index);

    com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition getPart(GroupKind kind, int level);
    public int getSize();

    com.jalrolor.reports.reportdefinition.SummaryFieldDefinition getElementAt(int index);

    public int getElementCount();

    com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition getPartAt(int index);

    public int getPartCount();

    /**
     * getDefinitionAt takes a position, while getDefinition and getDefinitionById both take an int
     * named id, so the argument means something different between them.
     */
    SubreportLink getDefinitionAt(int index);
    public int getDefinitionCount();
    SubreportLink getDefinition(int id);

    public int getDepth();

    TextObject getSummaryAt(int index);
    public int getTotal();

    com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition getSortAt(int index);

    public DataTable findTable(String name);

    com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getProperty(String name);

    com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition findRecord(String name);

    SpecialVarField readStorageFrom(SpecialVarType varType);

    com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition getPartFor(GroupKind kind, int level);

    SubreportLink findDefinition(String name);

    SubreportLink getDefinitionById(int id);

    TextObject findSummary(String name);

    com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition createSort(String name);

    //Converts field expression object to a field object
    public FieldDefinition2 getFieldFor(Expression expression);

    void addTable(ITable queryTable);

    void replaceTable(ITable oldTable, ITable newTable, boolean flag);

    void setFlag(boolean flag);
    
	void addListener(HasSection hasSection);
	void removeListener(HasSection hasSection);

	boolean containsField(FieldDefinition2 field);

	/**
	 * Three ways to read a field, one per source: a ITslvInputRecordArchive, a FieldInput, or a
	 * ITslvInputRecordArchive together with a Formatting.
	 */
	public FieldDefinition2 readFieldFrom(ITslvInputRecordArchive reader) throws ReportException, ArchiveException;

	/**
	 * Reads from a FieldInput; its write counterpart writeFieldTo takes a FieldOutput but declares
	 * only IOException, not ReportException or ArchiveException.
	 */
	public FieldDefinition2 readFieldFromInput(FieldInput field) throws ReportException, ArchiveException;

	/**
	 * Same archive source as readFieldFrom plus a Section, which the Javadoc above calls a
	 * Formatting.
	 */
	public FieldDefinition2 readFieldFromStream(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.Section formatting) throws ReportException, ArchiveException ;

	/**
	 * Archive-based write; it declares the same ReportException and ArchiveException pair as the
	 * archive-based reads.
	 */
	public void writeField(FieldDefinition2 field, ITslvOutputRecordArchive writer) throws ReportException, ArchiveException;
	
	public void writeFieldTo(FieldDefinition2 fieldDef, FieldOutput output)throws IOException;
	    
}
