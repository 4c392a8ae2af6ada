package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Environment;
import com.dranetor.reports.common.FieldSelector;
import com.dranetor.reports.common.OutputSettings;
import com.dranetor.reports.common.PrinterPreferences;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.area.AreaType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This interface defines the access a client has
 * to the report definition
 */
public interface ReportDefinition
{
    /**
     * Returns the object factory of this report definition.
     * @return ReportObjectFactory
     */
    ReportObjectFactory getDataSource();
    /**
     * Refreshes the report definition.
     */
    void refresh();
    
    /** 
     * Returns true if the report definition has changes.
     * @return the calculated value
     */ 
    boolean hasChanges();
    
    /**
     * Gets the count of sections in this Report
     * @return The count of Sections
     */
    int getSectionCount();
    
    /**
     * Returns the section at the given index
     * @param index The index of the collection element to return
     * @return AreaPair
     */
    AreaPair getSectionAt(int index);

    /**
     * Gets the count of objects in this report
     * @return The count of objects
     */
    int getObjectCount();

    /**
     * Returns the group at the given index
     * @param index The index of the group to return
     * @return GroupAreaPair
     */
    AreaPair.GroupAreaPair getGroupAt(int index);

    /**
     * Returns the area at the given index
     * @param index The index of the element to return
     * @return AreaPair
     */
    AreaPair getAreaAt(int index);
        
    /**
     * Returns the index of the given area
     * @param target The area to search for
     * @return int
     */
    int indexOfArea(AreaPair target);

    /** 
     * Number of groups.
     * @return The count of groups
     */  
    int getGroupCount();

    /**
     * Gets the group definition for the specified index.
     * @param index The index of the group to retrieve
     * @return GroupAreaPair
     */
    AreaPair.GroupAreaPair getGroupDefAt(int index);

    /**
     * Returns the page area pair.
     * @return PageAreaPair
     */
    com.dranetor.reports.reportdefinition.AreaPair.PageAreaPair getSectionFormat();
        
    /**
     * Returns the report area pair
     * @return ReportAreaPair
     */
    com.dranetor.reports.reportdefinition.AreaPair.ReportAreaPair getReportOptions();
    
    /** 
     * Returns the detail area pair
     * @return DetailAreaPair
     */
    com.dranetor.reports.reportdefinition.AreaPair.DetailAreaPair getPrintOptions();
    
    /**
     * The number of sorts.
     * @return The item count
     */
    int getSortCount();
    
    
    /**
     * Returns the sub section at the given index.
     * @param section The index of the section to retrieve
     * @return ObjectSource
     */
    ObjectSource getSubSectionAt(int section);
    
    /**
     * Gets the primary formula
     * @return FormulaUtil
     */
    FormulaUtil getPrimaryFormula();
        
    /**
     * Gets the secondary formula
     * @return FormulaUtil
     */
    FormulaUtil getSecondaryFormula();
    
    /**
     * Gets the tertiary formula
     * @return FormulaUtil
     */
    FormulaUtil getTertiaryFormula();

    /**
     * Gets the count of running totals in this Report
     * @return The count of running totals
     */
    int getRunningTotalCount();
    
    /**
     * Returns the sort field at the given index
     * @param index The index to return the sort at
     * @return SortSpecification
     */
    SortSpecification getSortFieldAt(int index);
        
    /**
     * Number of sort fields
     * @return The item count
     */
    int getSortFieldCount();
    
    /**
     * Returns the sort at the given index
     * @param index The index to return the sort at
     * @return SortSpecification
     */
    SortSpecification getSortAt(int index);
    
    /**
     * Number of conditions.
     * @return The count
     */
    int getConditionCount();
    
    /**
     * Returns the summary at the given index
     * @param index The index of the summary to return
     * @return CrossTabObject
     */
    CrossTabObject getSummaryAt(int index);
    
    /** 
     * Returns the field id of the given object
     * @param refObject ReportObject2
     * @return short
     */ 
    short getFieldId(ReportObject2 refObject);
    
    /** 
     * Number of formulas.
     * @return The item count
     */ 
    int getFormulaCount();
    
    /**
     * Returns the parameter at the given index
     * @param index The index to return the object at
     * @return The parameter
     */
    SubreportObject getParameterAt(int index);
    
    /**
     * Returns the parameter with the given name
     * @param name The name of the parameter
     * @return The parameter
     */
    SubreportObject getParameter(String name);
    
    /*
     * Returns the SortFieldCollection associated with the given link.
     */
    SortFieldCollection findLink(ReportDocument2 link);
    
    /**
     * Returns the index of the given section.
     * @param section  The section to find
     * @return The index
     */
    int indexOfSection(ObjectSource section);
    
    /**
     * Creates a new section.
     * @param areaType AreaType
     * @param level   The level of the section
     * @param height  The height
     * @param visible The visibility
     * @return ObjectSource
     */
    ObjectSource createSection(AreaType areaType,
                                    int level,
                                    int height,
                                    boolean visible);
    
    /**
     * Creates a new section from an AreaPair2.
     * @param source The source AreaPair2
     * @return ObjectSource
     */
    ObjectSource createSectionFrom(AreaPair2 source);
    
    /**
     * Creates an area
     * @param data Area data for the area created
     * @return Area
     */
    Area createContext(AreaData data);
    
    /** 
     * Gets the sections
     */ 
    List getSections();
    
    /** 
     * Gets the groups
     */ 
    List getGroups();
    
    /**
     * Gets the sorts
     */ 
    List getSorts();
    
    /** 
     * Gets the summaries
     */ 
    List getSummaries();
        
    /** 
     * Clears any cached data
     */ 
    void clearCache();    
    
    /**
     * Normalizes the report definition.
     */
    void normalize();
/** 
     * Returns true if the given field is used
     * @param test CellValue
     * @return boolean
     */ 
    boolean usesField(CellValue test);
    
    /**
     * Returns true if the report definition is empty.
     * @return boolean
     */
    boolean isEmpty();
    
    /**
     * Returns the links
     * @return ReportDocument2
     */
    ReportDocument2 getLinks();
    
    /**
     * Returns the data settings of the report.
     * @return DataInterface
     */
    DataInterface getDataSettings();
    
    /**
     * Returns the output settings.
     * @return OutputSettings
     */
    OutputSettings getOutputSettings();
    
    /**
     * Returns the border style size.
     * @return TwipSize
     */
    TwipSize getBorderStyle();
    
    /** 
     * Gets the Page margins
     * @return TwipSize
     */ 
    TwipSize getPageMargins();
    
    /**
     * Returns the total formula
     * @return FormulaUtil
     */
    FormulaUtil getTotalFormula();
    
    /**
     * The locale of this report definition
     * @return Locale
     */
    Locale getLocale();
    
    /**
     * Returns the environment of this report definition.
     * @return Environment
     */
    Environment getEnvironment();
    
    /**
     * Returns the comparator.
     * @return Comparator
     */
    Comparator getComparator();

    /**
     * Gets the print filter.
     * @return FieldFormat
     */
    FieldFormat getPrintFilter();
    
    /**
     * Returns true if the report definition is printable.
     * @return boolean
     */
    boolean isPrintable();
    
    /**
     * Gets the summary context.
     * @return LineStyle
     */
    LineStyle getSummaryContext();
    
    /**
     * Gets a value indicating if the report is read only.
     * @return boolean
     */
    boolean isReadOnly();
    
    /**
     * Returns true if the report definition is complete.
     * @return boolean
     */
    boolean isComplete();
    
    /**
     * Returns the printer preferences.
     * @return PrinterPreferences
     */
    PrinterPreferences getPrinter();
    
    /**
     * Returns the layout.
     * @return FieldSortOrder
     */
    FieldSortOrder getLayout();
    
    /**
     * Returns the render style.
     * @return DetailPrintingOptions
     */
    DetailPrintingOptions getRenderStyle();

    /**
     * Returns a status indicating if the report definition is sorted.
     * @return boolean 
     */
    boolean isSorted();
    
    /**
     * Returns the field with the given name.
     * @param name The field's name
     * @return FieldDefinition
     */
    FieldDefinition findFieldByName(String name);
    
    /**
     * Returns the number of fields.
     * @param noGroups The flag for group fields
     * @return the number of fields
     */
    int countFields(boolean noGroups);
    
    /**
     * Returns the field at 'index'.
     * @param index The index of the field to get
     * @param noGroups The flag for group fields
     * @return FieldDefinition
     */
    FieldDefinition getFieldAt(int index, boolean noGroups);

/** 
     * Checks that all the fields are valid
     * @param set   the set of fields
     * @return Boolean indicating if all the fields are valid
     */ 
    boolean validateFields(Set set);
      
    /** 
     * Checks the context
     * @param inContext    area in relation to which the validation must be performed
     * @param ignoreSet    set of objects to ignore
     * @return Boolean indicating if the context is valid
     */ 
    boolean validateContext(Area inContext, Set ignoreSet);
    
    /**
     * Searches the object with the format
     * @param format BorderInfo
     * @return ReportObject2
     */
    ReportObject2 findFormat(BorderInfo format);
    
    /** 
     * Number of formats.
     * @return the format count
     */ 
    int getFormatCount();
    
    /** 
     * Gets the formula field with the given code
     * @param code The field's code
     * @return GridSection
     */ 
    GridSection getFormulaField(short code);
    
    /**
     * Gets the summary with the given code.
     */
    CrossTabObject getSummaryByCode(short code);

    /* 
     * Filters the given fields.
     */
    Collection filterFields(Collection referenceFields);
    
    /*
     * Filters the given fields with the selector.
     */
    Collection filterFieldsBy(Collection classInfo, FieldSelector selector);

/**
     * Gets a value indicating if the report has been evaluated.
     * @return boolean
     */
    boolean isEvaluated();
    
    /**
     * Evaluates the formulas of the specified formula context.
     * @param context FormulaContext
     * @param row Iterator
     */
    void evaluateFormulas(FormulaContext context, Iterator row)
        throws FormulaException;
    
    /**
     * Invalidates the report definition.
     */
    void invalidate();
    
    /**
     * Flushes any buffered data in the report definition.
     */    
    void flush();
    
     
     
}
