/*
 * Converts one crosstab from the source object model into the report definition, mostly by
 * building command objects and passing them to reportDocument.addCommand. insertCrossTab creates a
 * named crosstab at the source position in the section, finds it again by name and hands it to
 * formatCrossTab. formatCrossTab then runs a fixed sequence: overall formatting, group bounds and
 * colours, group insertion, summaries, group options and aliases, cell formatting, grid gaps, row
 * and column padding, object properties and calculated members, then a layout update. The mapper
 * is shared state: field definitions are converted through it and target/source pairs are recorded
 * with registerFieldDefinition. Failures become messages on the V12Converter instead of
 * propagating.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.AggregatableChangeObjectCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabFormattingCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupAliasCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupColourCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupGridGapCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectBoundsCommand;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.GridFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObjectFormattingOptions;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertCrossTabEmbeddedSummaryCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TextandFieldLabelInGridFormat;
import com.dranetor.reports.reportdefinition.TopNGroupInfoDescription;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.reportdefinition.AdornmentProperties;
import com.jalrolor.reports.reportdefinition.CalculatedMemberDefinition;
import com.jalrolor.reports.reportdefinition.CrossTabColumn;
import com.jalrolor.reports.reportdefinition.CrossTabDefinition;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.CrossTabRow;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FontColourProperties;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.GridCell;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.GridObjectDefinition;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.ObjectInGridFormatOptions;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class converts one version 12 crosstab object
 * into a crosstab object of the Java report definition.
 */
final public class V12CrosstabDefForwardConverter
{
  // Variables to Access utility classes
  private final V12Converter messages;

  /**
   * Converts source field definitions to target ones (findOrConvertFieldDefinition), records
   * target/source pairs, and applies group-option, field-object and text-object properties for
   * this class.
   */
  private final V12ReportDefConverter mapper;
  
  // Access to the CrossTabObject
  private final CrossTabObject sourceCrossTab;
  /**
   * Section of the target report that insertCrossTab inserts the new crosstab into and then
   * searches by name.
   */
  private final Section section; // Java side
  // Diagnostic logger
  private final Logger logger;
  /**
   * Target document: every command is passed to its addCommand, and its report definition supplies
   * the field manager and the font manager.
   */
  private final ReportDocument reportDocument; // Java side
  //IFieldManager
  private final IFieldManager fieldManager;   
  
  /**
   * Stores the generated crosstab object
   */
  private com.dranetor.reports.reportdefinition.CrossTabObject crossTabObject = null;

  /**
   * Only stores its arguments and reads the field manager from reportDocument, so reportDocument
   * must not be null. No conversion happens until insertCrossTab or formatCrossTab is called.
   */
  public V12CrosstabDefForwardConverter( V12Converter messages, V12ReportDefConverter mapper,
	 CrossTabObject objectElement, Section section, Logger logger, ReportDocument reportDocument)
  {
    this.messages         = messages;
    this.mapper           = mapper;
    this.sourceCrossTab   = objectElement;
    this.section          = section;
    this.logger           = logger;
    this.reportDocument   = reportDocument;
    // Cached once here; summaries, grid formulas, group options and calculated members all create
    // their field definitions through this manager.
    this.fieldManager = reportDocument.getReportDefinition().getFieldManager(); 
    
  }

  /**
   * Applies formatting to Java Crosstab object included in Java report definition
   * @param javaCrosstab crosstab formatting of which is being applied.
   */
  public void formatCrossTab(com.dranetor.reports.reportdefinition.CrossTabObject javaCrosstab)
  {
	// The order of the steps below matters. Later steps address groups by the numbers insertGroups
	// gives them and read target rows, columns, cells and options that exist only after groups and
	// summaries are inserted. Any exception stops the remaining steps and becomes a single
	// "cannotConvertCrosstabObj" message. Commands already passed to addCommand are not withdrawn
	// here.
	logger.debug("Converting One crosstab object started");
	try 
	{
	   // CrossTabStyle
	   CrossTabStyle v11CrossTabStyle = convertStyle( ( com.jalrolor.reports.reportdefinition.CrossTabStyle )sourceCrossTab.getGridDefinition().getStyle());	  	   
	   // The style built by convertStyle travels inside this one command, together with the
	   // converted arrangement type and label visibility. A null result simply queues nothing and
	   // raises no message.
	   AggregatableChangeObjectCommand clearcmd = ChangeCrossTabFormattingCommand.create(
		 reportDocument, javaCrosstab, v11CrossTabStyle, V12Primitives.convertFieldGridArrangementType(sourceCrossTab.getArrangementType()), sourceCrossTab.isLabelsVisible(), false);
	   if(null != clearcmd) 
		 reportDocument.addCommand(clearcmd);

	   // insert and format groups on rows and columns
	   applyGroupBounds(sourceCrossTab, javaCrosstab, true, false);	   
	   applyGroupBounds(sourceCrossTab, javaCrosstab, false, false);
	   
	   // Rows first, then columns. Each source group becomes target group i + 1, with its colour.
	   insertGroups(sourceCrossTab, javaCrosstab, true, false);
	   insertGroups(sourceCrossTab, javaCrosstab, false, false);
	   	   
	   // insert summaries of all types
	   insertSummaries( sourceCrossTab, javaCrosstab, false);	      	     
	   
	   // apply group options and aliases on row and column side
	   applyGroupOptions(sourceCrossTab, javaCrosstab, true, false);
	   applyGroupOptions(sourceCrossTab, javaCrosstab, false, false);
	   applyGroupAliases(sourceCrossTab, javaCrosstab, true, false);
	   applyGroupAliases(sourceCrossTab, javaCrosstab, false, false);	   
	   
	   // format rows, colums, cells (including bounds and size)
	   applyCellFormatting( sourceCrossTab, javaCrosstab, false); 
	   // Run after applyCellFormatting, once per side, with the same 1-based group numbering used
	   // by insertGroups.
	   applyGroupGridGaps(sourceCrossTab, javaCrosstab, true, false);
	   applyGroupGridGaps(sourceCrossTab, javaCrosstab, false, false);
	   // Sets padding directly on the target row and column objects rather than through a command.
	   applyRowColumnSizes(sourceCrossTab, javaCrosstab);
	   
	   // FormatObjectProperty
	   Map properties = new HashMap();
	   // The collector fills a map, and only its values are passed on as the property collection
	   // for the whole crosstab object.
	   V12ReportDefConverter.collectObjectProperties(messages,reportDocument,sourceCrossTab,properties);	   
	   AggregatableChangeObjectCommand cmd = SetObjectPropertiesCommand.create( reportDocument,
		 									    javaCrosstab, properties.values(), false );

	   // Unlike the earlier steps, a missing properties command is reported both to the log and as
	   // an error message naming the crosstab. Conversion then continues with calculated members.
	   if(cmd != null)
		 reportDocument.addCommand( cmd );
	   else 
	   {
		 logger.error( "Could not set formatting properties for " + sourceCrossTab.getName() );
		 messages.addMessage( new Message( Message.Type.ERROR, ReportConverterResources.getFactory(),
			"cannotSetFormatForCrosstab", sourceCrossTab.getName() ) );
	   }
	   
	   // insert calculated members, if any
	   convertCalculatedMembers(sourceCrossTab, javaCrosstab, false );	   
	   
	   // Called after every other step has queued its changes, so the layout is computed from the
	   // converted groups, summaries, cells and members.
	   javaCrosstab.updateLayout();
	   
	 } catch (Exception e) 
	 {
		// The message carries the exception itself. The "completed" debug line below is still
		// logged after a failure.
		messages.addMessage( new Message( e, ReportConverterResources.getFactory(),
		  "cannotConvertCrosstabObj", sourceCrossTab.getName() ) );
	 }
	logger.debug("Converting crosstab object completed");
  }

  /**
   * Inserts the crosstab object into the section and converts
   * the source crosstab into it.
   */
  public void insertCrossTab()
  {
    // The target object is created, found again and formatted in that order. crossTabObject is
    // assigned only when all three steps return. formatCrossTab catches its own exceptions, so a
    // formatting failure still leaves the object stored. A failure in insertion or lookup leaves
    // it null.
    logger.debug("Converting crosstab object started");

    try 
    {	  
	   // insert the crosstab object
	   Command cmd = InsertCrossTabObjectCommand.createNamedCrossTabObject( reportDocument, this.section,
		 V12Primitives.convertTwipPoint(sourceCrossTab.getPosition()), sourceCrossTab.getName());
	   // A null command is skipped silently. The lookup below then decides whether conversion can
	   // go on.
	   if(cmd != null) 
		 reportDocument.addCommand( cmd );

	   // The target object is found by the source crosstab's name, so the inserted object must
	   // carry exactly that name in this section.
	   com.dranetor.reports.reportdefinition.CrossTabObject javaCrosstab  = 
                (com.dranetor.reports.reportdefinition.CrossTabObject) V12ReportDefConverter.findReportObjectInSection(section, sourceCrossTab.getName());	   
		   
	   // Formatting errors are reported inside formatCrossTab and do not reach the catch block
	   // below.
	   formatCrossTab(javaCrosstab);
	   
	   // Kept for getCrossTabObject. This assignment is skipped if insertion or lookup threw.
	   crossTabObject = javaCrosstab;

    } catch (Exception e) 
      {
		// Reached only for failures in insertion, lookup or the cast to the target crosstab type.
		// It uses the same message key as formatCrossTab.
		messages.addMessage( new Message( e, ReportConverterResources.getFactory(),
		  "cannotConvertCrosstabObj", sourceCrossTab.getName() ) );
      }
    logger.debug("Converting crosstab object completed");
  }
  
  /**
   * Builds a new target style setting by setting. Each target setting takes the source getter on
   * its own line, and this method is the only place that defines those pairings. It also converts
   * the 20 line options, the row and column label formats and the cell formats.
   */
  private CrossTabStyle convertStyle(  com.jalrolor.reports.reportdefinition.CrossTabStyle  dorStyle )
  {
	// create & initialize CrossTabStyle
    CrossTabStyle crossTabStyle = new CrossTabStyle(); 
    crossTabStyle.setMinimumColumnWidth( dorStyle.getCellPadding());
    crossTabStyle.setColumnLabelIndent( dorStyle.getCellSpacing());
    crossTabStyle.setSuppressEmptyRows( dorStyle.isShowBorder());
    crossTabStyle.setSuppressEmptyColumns( dorStyle.isShowGridLines());
    crossTabStyle.setSuppressRowGrandTotals( dorStyle.isBold());
    crossTabStyle.setSuppressColumnGrandTotals( dorStyle.isItalic());
    crossTabStyle.setRepeatRowLabels( dorStyle.isUnderline());
    crossTabStyle.setKeepColumnsTogether( dorStyle.isStrikethrough());
    crossTabStyle.setRowTotalsOnTop( dorStyle.isWordWrap());
    crossTabStyle.setBackgroundColor( dorStyle.getBackgroundColor());

    // GridObjectFormattingOptions
    crossTabStyle.setFormattingOptions(convertGridFormatOptions(dorStyle.getObjectFormattingOptions()));
    
    crossTabStyle.setIndentColumnLabels( dorStyle.isShowColumnHeader());
    
    crossTabStyle.setIndentRowLabels( dorStyle.isShowSummaries());
    
    crossTabStyle.setColumnTotalsOnLeft( dorStyle.isShowDetail());
    
    crossTabStyle.setShowCellMargins( dorStyle.isAlternateRowBackground());
    
    crossTabStyle.setCellMargin( dorStyle.getDefaultRowSpacing());    
		
    crossTabStyle.setRowLabelIndent(dorStyle.getDefaultColumnSpacing());
    // This flag comes from the visibility of one line type (cell horizontal lines) in the source
    // formatting options, not from a style-level boolean.
    crossTabStyle.setShowGridLines(dorStyle.getObjectFormattingOptions().isLineVisible(
        com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES_TYPE));
    crossTabStyle.setKeepColumnWidths( dorStyle.isComputeSummariesOnRow());
    crossTabStyle.setSuppressRowGrandTotalLabel(dorStyle.isShowRowLabels());              
    crossTabStyle.setSuppressColumnGrandTotalLabel(dorStyle.isShowColumnLabels());		
    crossTabStyle.setHorizontalSummaries(dorStyle.isSuppressRowColWithNoDetails());
    crossTabStyle.setShowSummaryLabels( dorStyle.isShowColumnGrandTotalHeader());
    
    // text and field label formats
    crossTabStyle.setRowFormats( convertTextFormats( dorStyle.getRowEntries()));
    
    crossTabStyle.setColumnFormats(convertTextFormats(dorStyle.getColumnEntries()));
  	
    // object in grid format options
    List dorFormats = dorStyle.getCellEntries();
    List javaFormats = new ArrayList();
    // Only entries that are ObjectInGridFormatOptions are converted. Other entries are dropped, so
    // the target list can be shorter than the source list. An empty source list gives an empty
    // one.
    for(int iii = 0; iii < dorFormats.size(); iii++)
	{
	  Object dorFormat = dorFormats.get(iii);
	  if(dorFormat instanceof ObjectInGridFormatOptions){
		javaFormats.add(convertObjectFormat((ObjectInGridFormatOptions)dorFormat));
	  }
	}
    crossTabStyle.setObjectFormats(javaFormats);    
    
	return crossTabStyle;
  }
	
  /**
   * Keeps the order of the source entries but skips any entry that is not a source
   * TextandFieldLabelInGridFormat. An empty input gives an empty list. The raw list is returned
   * under the typed signature.
   */
  private List<TextandFieldLabelInGridFormat> convertTextFormats( List dorTextFormats)
   {    
     List javaTextFormats = new ArrayList();
     // convert TextandFieldLabelInGridFormat
     for(int iii = 0; iii < dorTextFormats.size(); iii++)
     {
	   Object dorTextFormat = dorTextFormats.get(iii);
	   if(dorTextFormat instanceof com.jalrolor.reports.reportdefinition.TextandFieldLabelInGridFormat){
	    javaTextFormats.add(convertTextFormat( 
		    (com.jalrolor.reports.reportdefinition.TextandFieldLabelInGridFormat)dorTextFormat));
	   }
     }
		   
	 return javaTextFormats;	  
   }  
  
  /**
   * Starts from a fresh target options object and overwrites each of the 20 line slots.
   */
  private GridObjectFormattingOptions convertGridFormatOptions(
	  com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions dorOptions)
  {
	  
	 GridObjectFormattingOptions javaOptions = new GridObjectFormattingOptions();  
	 
	 // convert each of the 20 line types
	 for(int iii = 0; iii < 20; iii++)
	 {   
	   // convert LineInGridObjectOptions
	   LineInGridObjectOptions javaLineOption = 
		  convertLineOptions(dorOptions.getLine(
			   com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions.LineInGridObjectType.fromValue(iii)));
	    // The same integer selects the source line type and the target line type, so index i in
	    // one enumeration is written to index i in the other. For example, slot 3 is read through
	    // fromValue(3) on the source type and stored through LineInGridType.fromValue(3).
	    javaOptions.setObjectOptions(LineInGridType.fromValue(iii), javaLineOption); 
	 }	
	
	 return javaOptions;
  }

   /**
    * Copies width, colour and visibility as they are, and converts only the line style through
    * V12Primitives.
    */
   private LineInGridObjectOptions convertLineOptions(
	  com.jalrolor.reports.reportdefinition.LineInGridObjectOptions dorOptions)
   {
     return new LineInGridObjectOptions(dorOptions.getWidth(), 
	   						  V12Primitives.convertLineStyle(dorOptions.getStyle()),
								  dorOptions.getColor(), 
								  dorOptions.isVisible()); 
   }
  
   /**
    * Walks the source groups of one side in index order. Each group is inserted under the number i
    * + 1, so with two row groups the commands address rows 1 and 2. Each group's colour is then
    * set under the same number.
    */
   private void insertGroups(CrossTabObject definition, com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bRow, boolean bOnDemand) throws Exception
  {
	int nCount = bRow ? definition.getNumRows() : definition.getNumColumns();	
	for(int i = 0; i < nCount; i++)
	{
      GridGroup dorGroup = bRow ? definition.getRowByIndex(i) : definition.getColumnByIndex(i);		
	  FieldDefinition dorFieldDef = dorGroup.getCondition().getSortFieldDefinition();	  
	  // The group's field is the sort field of its condition. It is converted or reused through
	  // the mapper, so a field already converted elsewhere maps to the same target definition.
	  AggregatableChangeObjectCommand javaCmd = 
	    InsertCrossTabGroupCommand.create(reportObj, mapper.findOrConvertFieldDefinition(dorFieldDef), i + 1, bRow, bOnDemand );
	  if(javaCmd != null)
	   	reportDocument.addCommand( javaCmd );	  

	  // change group color
	  javaCmd = ChangeCrossTabGroupColourCommand.create(reportObj, dorGroup.getColor(), i + 1, bRow, bOnDemand );
	  if(javaCmd != null)
	   	reportDocument.addCommand( javaCmd );	  	  
	}
  }
  
   /**
    * For each group of one side, queues a grid-gap command for group i + 1. The command receives
    * the group's left padding first and its top padding second.
    */
   private void applyGroupGridGaps(CrossTabObject definition, com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bRow, boolean bOnDemand) throws Exception
   {	  
	 int nCount = bRow ? definition.getNumRows() : definition.getNumColumns();	
	 for(int i = 0; i < nCount; i++)
	 {
       GridGroup dorGroup = bRow ? definition.getRowByIndex(i) : definition.getColumnByIndex(i);		
       AggregatableChangeObjectCommand oCmd = 
		 ChangeCrossTabGroupGridGapCommand.create(reportObj, dorGroup.getLeftPadding(),
								    dorGroup.getTopPadding(), 
		 						i + 1, bRow, bOnDemand );
	   if(oCmd != null)
		 reportDocument.addCommand( oCmd );	  	
     }
  }
  
   /**
    * Uses getRowCount/getRow and getColumnCount/getColumn, not the getNumRows/getRowByIndex pair
    * used by the insertion loops. The target row or column at the same index must already exist.
    */
   private void applyRowColumnSizes(CrossTabObject definition, com.dranetor.reports.reportdefinition.CrossTabObject reportObj) throws Exception
   {
	 // convert row sizes
	 for(int i = 0; i < definition.getRowCount(); i++)
	 {
	   // Row sizes come from the row header group: getTopPadding() is passed as the first value and getLeftPadding() as the
	   // second, the same pair used for grid gaps.
	   GridGroup dorGroup = definition.getRow(i);
	   (reportObj.getRow(i)).setCellPadding(
	     dorGroup.getTopPadding(), dorGroup.getLeftPadding());
	 }
	 
	 // convert column sizes
	 for(int i = 0; i < definition.getColumnCount(); i++)
	 {
	   // Columns use the same top-then-left padding order as rows.
	   GridGroup dorGroup = definition.getColumn(i);
	   (reportObj.getColumn(i)).setCellPadding(
		 dorGroup.getTopPadding(), dorGroup.getLeftPadding());
	 }
   }
  
   /**
    * The alias of group i + 1 is taken from the source group's formula text. A null command leaves
    * that group's alias unchanged.
    */
   private void applyGroupAliases(CrossTabObject definition, com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bRow, boolean bOnDemand ) throws Exception
  {
	int nCount = bRow ? definition.getNumRows() : definition.getNumColumns();	
	for(int i = 0; i < nCount; i++)
	{
       GridGroup dorGroup = bRow ? definition.getRowByIndex(i) : definition.getColumnByIndex(i);	      
       AggregatableChangeObjectCommand cmd = 
		 ChangeCrossTabGroupAliasCommand.create(reportObj, dorGroup.getFormulaText(), i + 1, bRow, bOnDemand );
       if(cmd != null)
		 reportDocument.addCommand( cmd );	  	
	}
  }
  
   /**
    * For each group of one side, the source options are merged with the target's current options
    * at zero-based index i. The change command, however, addresses the 1-based number i + 1.
    */
   private void applyGroupOptions(CrossTabObject definition,
	  com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bRow, boolean bOnDemand ) throws Exception
  {	  
	int nCount = bRow ? definition.getNumRows() : definition.getNumColumns();	
	for(int i = 0; i < nCount; i++)
	{
      // Options come from the crosstab's per-side accessors rather than from the GridGroup objects
      // used elsewhere.
      IGroupOptions dorOptions = bRow ? definition.getRowGroupOptions(i) : definition.getColumnGroupOptions(i); 
      
      com.dranetor.reports.reportdefinition.IGroupOptions javaOptions =
	   convertGroupOptions(dorOptions, bRow ? reportObj.getRowOptions(i) : reportObj.getColumnOptions(i));
      
	  // For column groups whose converted options have a non-empty getGroupIndexPairs() list, the options are
	  // rewrapped with a fresh TopN description and an empty IntegerPairArray, discarding the
	  // converted TopN data; row groups are never rewrapped.
	  if (!bRow && (javaOptions.getTopNInfo()) != null && (javaOptions.getGroupIndexPairs()) != null)
	   if (javaOptions.getGroupIndexPairs().size() > 0)
	   {
	 	// The wrapper is built from the converted options and then has its TopN info and group
	 	// pairs replaced. The command therefore receives the wrapper, not the converted options.
	 	GroupOptionsDescription aGroupOptionsDescription = new GroupOptionsDescription(javaOptions);
		aGroupOptionsDescription.setTopNInfo(new TopNGroupInfoDescription(this.fieldManager));
		aGroupOptionsDescription.setGroupPairs(new IntegerPairArray());
		javaOptions = aGroupOptionsDescription;
	   }	        		    
            
   	  // change group options
	  Command cmd = 
	   ChangeCrossTabGroupCommand.create(reportObj, 
									 javaOptions, 
								 	 i + 1, // Row/Column # (>0)	
								 	 bRow, 
									 bOnDemand
								 );  
	  // The options are read back from the target after the command is queued. That target copy,
	  // not javaOptions, is passed with the source options to the mapper. Both steps are skipped
	  // when no command was created.
	  if( null != cmd ) 
	  {
		reportDocument.addCommand( cmd );	
		// save group options mapping
		com.dranetor.reports.reportdefinition.IGroupOptions dcrGroupOptions = bRow ? reportObj.getRowOptions(i) : reportObj.getColumnOptions(i);
		mapper.applyGroupOptionsProperties(dcrGroupOptions, dorOptions);
	  }	  
	}  
  }
   
   /**
    * Visits every source field of the grid definition by index and casts each one to a summary
    * definition. Placeholders are skipped, and embedded-formula summaries go to
    * insertEmbeddedSummary. Every other summary becomes a cross-tab summary field inserted at
    * position i.
    */
   private void insertSummaries(CrossTabObject dorCrossTab, com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bOnDemand) throws CrystalException, Exception 
  {		
	// Detail summaries
	GridObjectDefinition gridDefinition = dorCrossTab.getGridDefinition();  
    int nSummaries = gridDefinition.getFieldCount();
    // The loop index is also the insertion position. For example, with three summaries where index
    // 1 is a placeholder, summaries are inserted at positions 0 and 2.
    for(int i = 0; i < nSummaries; ++i) 
    {
      SummaryFieldDefinition dorSummaryDef = 
		(SummaryFieldDefinition)gridDefinition.getFieldDefinition(i);
	  // Summaries whose operation is SummaryOperation.placeHolder are skipped entirely, so they get no
	  // insert command and no summary mapping; later summary positions keep their source index i,
	  // so positions on the Java side can have gaps.
	  if( dorSummaryDef.getOperation() == SummaryOperation.placeHolder) 
	  {
		continue;
	  }

	  // determine what we are actually summarizing
	  FieldDefinition dorSummarizedField = dorSummaryDef.getField();
	  FieldDefinition dorSecondSummarizedField = dorSummaryDef.getSecondField();

	 // A summary with operation noOperation over a formula field for which isCrosstabEmbeddedSummary() holds is routed to the
	 // embedded-summary path. The cast assumes the summarized field of such a summary is always a
	 // FormulaFieldDefinitionBase; any other field type throws ClassCastException here, which
	 // aborts the whole crosstab conversion in formatCrossTab.
	 if (dorSummaryDef.getOperation() == SummaryOperation.noOperation &&
	  ((FormulaFieldDefinitionBase)dorSummarizedField).isCrosstabEmbeddedSummary())
	  {
		insertEmbeddedSummary(reportObj, dorSummaryDef, i, bOnDemand);
	  }
	  else 
        {
          // Both fields go through the mapper. A summary without a second field passes null here,
          // as insertEmbeddedSummary does explicitly.
          com.dranetor.reports.reportdefinition.FieldDefinition summarizedField =
            mapper.findOrConvertFieldDefinition(dorSummarizedField);
					
	   com.dranetor.reports.reportdefinition.FieldDefinition secondSummarizedField = 
	     mapper.findOrConvertFieldDefinition(dorSecondSummarizedField);		 
	   
	   com.torvevia.reports.datainterface.SummaryOperation dSummaryOperation =
		 V12Primitives.convertSummaryOperation( dorSummaryDef.getOperation());
	   SummaryFieldDefinitionBase.SummaryType dSummaryType = V12Primitives.convertSummaryType(dorSummaryDef.getSummaryType());
	   
	   // The converted operation and summary type come from V12Primitives. The parameter and
	   // percent base are passed through unchanged.
	   com.dranetor.reports.reportdefinition.SummaryFieldDefinition javaSummaryFieldDef =	 
		  fieldManager.createCrossTabSummaryField(
		   reportObj,
		   summarizedField,
		   dSummaryOperation,
		   secondSummarizedField,
		   dorSummaryDef.getParameter(),
		   dSummaryType,
		   dorSummaryDef.getPercentBase());

	   // add detail summary
       InsertCrossTabSummaryCommand cmd = InsertCrossTabSummaryCommand.createSummaryAt(reportObj, javaSummaryFieldDef, i // summary field position
		, bOnDemand);
       
	   // The mapping is registered even when no insert command was produced, so the mapper knows
	   // the summary in either case.
	   if( null != cmd ) 
	   {
		  reportDocument.addCommand( cmd );
	   }	
		  // save summary mapping
		  mapper.registerFieldDefinition(javaSummaryFieldDef, dorSummaryDef);	  
	  }
     }		
  }
   
  /**
   * Builds a grid formula owned by the target crosstab and makes it the summarized field. It then
   * creates the summary field over it, inserts both at summaryPosition, sets the summary's value
   * type and registers two mappings: formula to source formula, and summary to source summary.
   */
  private void  insertEmbeddedSummary(	 com.dranetor.reports.reportdefinition.CrossTabObject javaReportObject,
	  SummaryFieldDefinition dorSummaryDef, int summaryPosition, boolean bOnDemand) throws CrystalException, Exception
  {	    
	FieldDefinition dorSummarizedField = dorSummaryDef.getField(); 	
	// The Java-side grid formula is built from the source field's name (getName()) with
	// FormulaType.crosstabEmbeddedSummaryFormula and owned by the target crosstab; it replaces the source formula as the
	// summarized field.
	GridFormulaFieldDefinition gridFormulaFieldDef = 
	    fieldManager.createGridFormulaField( dorSummarizedField.getName(), FormulaType.crosstabEmbeddedSummaryFormula, javaReportObject);
					
	// we do not have secondField in embedded summuries	
	assert dorSummaryDef.getSecondField() == null : "Embeded summary should not need, second summarized field";
	// The mapper is asked for the target of a null field, which matches the assertion above. The
	// assertion is evaluated only when assertions are enabled.
	com.dranetor.reports.reportdefinition.FieldDefinition secondSummarizedField = 
	  mapper.findOrConvertFieldDefinition( (FieldDefinition) null);
	
	// Creating run total object with embedded summary.
	com.torvevia.reports.datainterface.SummaryOperation  dSummaryOperation =
	  V12Primitives.convertSummaryOperation( dorSummaryDef.getOperation());

	SummaryFieldDefinitionBase.SummaryType dSummaryType = V12Primitives.convertSummaryType(dorSummaryDef.getSummaryType());
	
	// Same construction as in insertSummaries, except that the summarized field is the new grid
	// formula rather than a converted source field.
	com.dranetor.reports.reportdefinition.SummaryFieldDefinition javaSummaryFieldDef =	 
	  fieldManager.createCrossTabSummaryField(
	    javaReportObject,
		gridFormulaFieldDef,
		dSummaryOperation,
		secondSummarizedField,
		dorSummaryDef.getParameter(),
		dSummaryType,
		dorSummaryDef.getPercentBase() );
	
	// create embedded summary
	InsertCrossTabEmbeddedSummaryCommand cmd = InsertCrossTabEmbeddedSummaryCommand.createAt(javaReportObject, javaSummaryFieldDef, 
	  gridFormulaFieldDef, summaryPosition, bOnDemand);
	// The embedded-summary command receives both the summary definition and its grid formula, at
	// the position the source summary had.
	if( null != cmd ) 
	{
	  reportDocument.addCommand(cmd );
	}	  	
											  	 
	// Setting Evaluation Type
	javaSummaryFieldDef.setValueType(V12Primitives.convertValueType(dorSummaryDef.getValueType()));
	
	// save formula mapping
	mapper.registerFieldDefinition( gridFormulaFieldDef, (FormulaFieldDefinition)dorSummarizedField);	
	// Both registrations happen whether or not the insert command was created. The formula mapping
	// casts the source field to FormulaFieldDefinition.
	mapper.registerFieldDefinition( javaSummaryFieldDef, dorSummaryDef);
	
  	
  }
  
  /**
   * Works only on the group at index 0 of one side. Its colour is set under number 0, and its
   * label and text objects are resized from the source's stored widths and heights. Their top-left
   * positions are kept.
   */
  private void applyGroupBounds(CrossTabObject srcReportObj, com.dranetor.reports.reportdefinition.CrossTabObject destReportObject, boolean bRow, boolean bOnDemand) throws CrystalException
  {
	// The source group is fetched with getGroup(0, bRow), which reads the row side when bRow is
	// true and the column side otherwise.
	GridGroup dorGroup = srcReportObj.getGroup(0, bRow);
    AggregatableChangeObjectCommand chgColorCmd = 
     ChangeCrossTabGroupColourCommand.create(destReportObject, dorGroup.getColor(), 0, bRow, bOnDemand);
	if(null != chgColorCmd)
	 reportDocument.addCommand(chgColorCmd);
	
	// The target group is read directly from the object. Its field and text objects may be null,
	// and each one is resized only when present.
	com.dranetor.reports.reportdefinition.GridGroup javaGroup = 
	 	 destReportObject.getGroupAt(0, bRow);

	FieldObject javaGroupLabel = javaGroup.getFieldObject();
	TextObject  javaTextObject = javaGroup.getTextObject();	    
	TwipRect newRect = null;
	
	if( null != javaGroupLabel) 
	{
	 // The new rectangle keeps the label's current position and takes its size from the source
	 // group's field-object width and height.
	 newRect = new TwipRect(javaGroupLabel.getPosition(), new TwipSize(dorGroup.getFieldObjectWidth(), dorGroup.getFieldObjectHeight()));
	 AggregatableChangeObjectCommand cmd = ChangeObjectBoundsCommand.createCommand(
			reportDocument, javaGroupLabel, newRect, null, null, bOnDemand);

	   if(null != cmd)
		 reportDocument.addCommand(cmd);
	}
    if(null != javaTextObject) 
    {
	 // assign Text object's width and height
	 newRect = new TwipRect(javaTextObject.getPosition(), new TwipSize(dorGroup.getTextObjectWidth(), dorGroup.getTextObjectHeight()));
	 AggregatableChangeObjectCommand cmd = ChangeObjectBoundsCommand.createCommand(
			reportDocument, javaTextObject, newRect, null, null, bOnDemand);

	 if(null != cmd)
	  reportDocument.addCommand(cmd);
    }
  }

  /**
   * Makes three passes. The first covers row headers: field object, text object and summary
   * labels. The second covers column headers in the same way. The third covers every cell at [row,
   * column] and each field object inside it. Source and target are indexed with the same row and
   * column numbers, so both must have the same shape.
   */
  private void applyCellFormatting(CrossTabObject srcCrossTabObject, com.dranetor.reports.reportdefinition.CrossTabObject destCrossTabObject, boolean bOnDemand ) throws CrystalException
  {	  
	int rowCount = srcCrossTabObject.getRowCount();	
	int columnCount = srcCrossTabObject.getColumnCount();
	
	// apply cell formatting for rows & columns
	for(int i = 0; i < rowCount; i++) 
	{
	 CrossTabRow v12Row = 
	  ((CrossTabRow)srcCrossTabObject.getRow(i));
	 com.dranetor.reports.reportdefinition.CrossTabRow dcrRow = 
	  ((com.dranetor.reports.reportdefinition.CrossTabRow)destCrossTabObject.getRow(i));

	 applyFieldObjectFormat(v12Row.getFieldObject(), dcrRow.getFieldObject(), bOnDemand );
	 	 	 
	 applyTextObjectFormat(v12Row.getTextObject(), dcrRow.getTextObject(), bOnDemand );
	 
	 // The loop is bounded by the target's summary-label count. The assertion claims that the
	 // source row has the same number of text objects, but it is only checked when assertions are
	 // enabled.
	 int nColCount = dcrRow.getSummaryLabelCount();
	 assert(nColCount == v12Row.getTextObjectCount());
	 for(int j = 0; j < nColCount; j++) 
	 {
	   applyObjectBounds(v12Row.getTextObject(j),
			 dcrRow.getSummaryLabel(j), bOnDemand);
	 }
	}
	
	for(int j = 0; j < columnCount; j++)
	{
	 CrossTabColumn v12Column = 
	  ((CrossTabColumn)srcCrossTabObject.getColumn(j));
	 com.dranetor.reports.reportdefinition.CrossTabColumn dcrColumn = 
	  ((com.dranetor.reports.reportdefinition.CrossTabColumn)destCrossTabObject.getColumn(j));
	 // apply formatting for FieldObject contained within the column
	 applyFieldObjectFormat(v12Column.getFieldObject(), dcrColumn.getFieldObject(), bOnDemand );
	 
	 applyTextObjectFormat(v12Column.getTextObject(), dcrColumn.getTextObject(), bOnDemand );
	 
	 // Same rule as for rows: the target column's label count bounds the loop, and text object k
	 // in the source column sizes summary label k.
	 int nRowCount = dcrColumn.getSummaryLabelCount();
	 assert(nRowCount == v12Column.getTextObjectCount());
	 for(int k = 0; k < nRowCount; k++) 
	 {
	   applyObjectBounds(v12Column.getTextObject(k),
			 dcrColumn.getSummaryLabel(k), bOnDemand);
	 }		
	}
	
	// apply cell formatting for IGridCells
	for(int i = 0; i < rowCount; i++) 
	{
	  for(int j = 0; j < columnCount; j++) 
	  {
        // Cell (i, j) on each side is read with the same indices, and the target cell is looked up
        // with getCellAt.
        GridCell srcCell = srcCrossTabObject.getCell(i, j);		
		com.dranetor.reports.reportdefinition.GridCell destCell = destCrossTabObject.getCellAt(i, j);

		assert(null != srcCell && null != destCell);
		
		// With assertions disabled, a missing cell on either side is skipped rather than failing
		// the whole conversion.
		if (null == srcCell || null == destCell) 
		{
		 continue;
		}
		
		// The field objects inside a cell are paired by position k. The target cell must hold at
		// least as many field objects as the source cell.
		int nCount = srcCell.getFieldCount();
		for( int k = 0; k < nCount; k++)
		{
		  // A summary formatted on its own (not by the system default) keeps its format; the
		  // others keep the cross-tab's number format, as the system default of the file's type
		  // would differ, and take only their font, colour and other object properties.
		  if (srcCell.getFieldObject(k).getFieldProperties().isSystemDefaultFormatting())
		  {
		    // This branch copies bounds and the generic object properties through
		    // SetObjectPropertiesCommand. The other branch uses the mapper's field-object
		    // conversion after the bounds.
		    applyObjectBounds(srcCell.getFieldObject(k), destCell.getFieldObject(k), bOnDemand);
		    Map properties = new HashMap();
		    V12ReportDefConverter.collectObjectProperties(messages, reportDocument, srcCell.getFieldObject(k), properties);
		    reportDocument.addCommand(SetObjectPropertiesCommand.create(reportDocument, destCell.getFieldObject(k), properties.values(), false));
		  }
		  else
		    applyFieldObjectFormat(srcCell.getFieldObject(k), destCell.getFieldObject(k), bOnDemand);
		}
	  }
	}		
  } 
  
  /**
   * Does nothing when either object is null, so a header without a field object on one side is
   * left as it is. Otherwise the size is set first, then the mapper converts the remaining
   * field-object properties.
   */
  private void applyFieldObjectFormat(com.jalrolor.reports.reportdefinition.FieldObject elem,
	 FieldObject javaFieldObject, boolean bOnDemand )
	  throws CrystalException
  {
	if (null == elem || null == javaFieldObject) 
	{
	  return ;
	}
    			
	// calculate field object bounds & set them
	applyObjectBounds((ReportObject)elem, javaFieldObject, bOnDemand);
		
	// convert the remaining field object properties
	mapper.applyFieldObjectProperties(	elem, javaFieldObject);  	
  }   
  
  /**
   * Same shape as applyFieldObjectFormat, but for text objects: null on either side means no
   * change, then bounds, then the mapper's text-object properties.
   */
  private void applyTextObjectFormat(com.jalrolor.reports.reportdefinition.TextObject elem,
	TextObject javaTextObject, boolean bOnDemand )
	throws CrystalException
  {
	if (null == elem || null == javaTextObject) 
	{
	  return ;
	}
	// calculate text object bounds & set them
	applyObjectBounds((ReportObject)elem, javaTextObject, bOnDemand);
	
	// convert the remaining text object properties
	mapper.applyTextObjectProperties(elem, javaTextObject);

  }
  
  /**
   * Keeps the target's top-left corner and copies only the source width and height. For example, a
   * target at left 100, top 200 with source bounds 1440 × 240 gets the rectangle (100, 200, 1540,
   * 440).
   */
  private void applyObjectBounds(ReportObject srcObject, 
	com.dranetor.reports.reportdefinition.ReportObject destObject, boolean bOnDemand) 
  {
	
    TwipRect newRect = new TwipRect(destObject.getRect().left, destObject.getRect().top,
	  destObject.getRect().left + srcObject.getBounds().getWidth(), 
	  destObject.getRect().top + srcObject.getBounds().getHeight());
    
    AggregatableChangeObjectCommand cmd = ChangeObjectBoundsCommand.createCommand(
	   reportDocument, destObject, newRect, null, null, bOnDemand);

    // The command is passed to addCommand directly, without the null check the other callers use.
    reportDocument.addCommand(cmd);		// set new bounds	
  }
  
  /**
   * Starts from a description built from both the source options and the target's current options.
   * The setters below then overwrite single settings from the source, so those values win over
   * whatever the description took from its inputs.
   */
  private com.dranetor.reports.reportdefinition.IGroupOptions convertGroupOptions(com.jalrolor.reports.reportdefinition.IGroupOptions dorGroupOptions, 
 	com.dranetor.reports.reportdefinition.IGroupOptions reportObjectGroupOptions ) throws Exception {    
    
	GroupOptionsDescription javaGroupOptions = V12ReportDefConverter.createGroupOptionsDescription(dorGroupOptions,
        												 reportObjectGroupOptions,
														 this.fieldManager);
	javaGroupOptions.setSortIndex(dorGroupOptions.getGroupCondition());
	javaGroupOptions.setGroupType( V12Primitives.convertGroupType( dorGroupOptions.getGroupType()));
	javaGroupOptions.setRepeatHeader( dorGroupOptions.getShowLastDateInPeriod());
	javaGroupOptions.setHideDetails( dorGroupOptions.getSuppressOthersGroup());
	javaGroupOptions.setShowGroupHeader( dorGroupOptions.getSuppressRowColumnLabels());
	javaGroupOptions.setSuppressRowColTotals( dorGroupOptions.getSuppressRowColumnTotals());
	// These converted index pairs are the ones applyGroupOptions checks on column groups before
	// deciding to rewrap the options.
	javaGroupOptions.setGroupPairs(V12Primitives.convertIntegerPairArray(dorGroupOptions.getIndexPairs()));
	
    return javaGroupOptions;
  }
 
  /**
   * Converts the source's text options and field-label options with convertObjectFormat, and
   * passes them to the target constructor in that order.
   */
  private TextandFieldLabelInGridFormat convertTextFormat(com.jalrolor.reports.reportdefinition.TextandFieldLabelInGridFormat dorTextFormat) {
  // convert ObjectInGridFormatOptions
  com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions javaFieldLabelFormat = convertObjectFormat(dorTextFormat.getTextOptions());
  com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions javaValueFieldFormat = convertObjectFormat(dorTextFormat.getFieldLabelOptions());
  // create TextandFieldLabelInGridFormat
  return new TextandFieldLabelInGridFormat(javaFieldLabelFormat, javaValueFieldFormat);
  }

  /**
   * Copies adornment and font/colour properties by collecting each source property set into a map.
   * The map values become the sets handed to fromHashSet. Alignment is converted separately, and
   * the document's font manager is needed to build the font/colour part.
   */
  private com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions convertObjectFormat(ObjectInGridFormatOptions dorFormat) {
    // create V11AdornmentProperties
  final com.jalrolor.reports.reportdefinition.AdornmentProperties dorAdornmentProperties = dorFormat.getAdornmentProperties();
  // The property-name set of the source class limits which adornment properties the collector
  // reads. The enum class passed along selects the target property kind.
  final Set dorAdornmentPropertySet = AdornmentProperties.PropertyNameSet;
  final Map javaAdornmentProperties = new HashMap();
  V12ReportDefConverter.collectFormatProperties(messages, dorAdornmentProperties, 
                                                dorAdornmentPropertySet, javaAdornmentProperties, AdornmentPropertiesEnum.class);
    // create V11FontColourProperties
  final com.jalrolor.reports.reportdefinition.FontColourProperties dorFontColourProperties = dorFormat.getFontColourProperties();
  final Set dorFontColourPropertySet = FontColourProperties.PropertyNameSet;
  final Map javaFontColourProperties = new HashMap();
  V12ReportDefConverter.collectFormatProperties(messages, dorFontColourProperties, 
                                                dorFontColourPropertySet, javaFontColourProperties, FontColourPropertiesEnum.class); 
  // create AlignmentType
  final AlignmentType dorAlignmentType = dorFormat.getAlignmentType();
  // create ObjectInGridFormatOptions
  final FontManager fontManager = reportDocument.getReportDefinition().getFontManager();
  // Map keys are discarded. Only the collected property values, as sets, reach the target objects.
  return new com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions(
                      com.dranetor.reports.reportdefinition.AdornmentProperties.fromHashSet(new HashSet(javaAdornmentProperties.values())),
                                       V12Primitives.convertAlignmentType(dorAlignmentType),
                                       com.dranetor.reports.reportdefinition.FontColourProperties.fromHashSet(fontManager,new HashSet(javaFontColourProperties.values()))
                            );       
  } 
  
  /**
   * For each calculated member of the source definition, builds a target member owned by the
   * target crosstab. It copies name, position, visibility and enabled state, and creates its
   * group-name, member-name, insert-condition and per-field value formulas through the field
   * manager. It then adds the member to the target definition and registers each new formula
   * against its source formula.
   */
  private void convertCalculatedMembers( CrossTabObject dorCrosstab,
	 com.dranetor.reports.reportdefinition.CrossTabObject javaReportObject, boolean bOnDemand ) throws Exception
  {  
    CrossTabDefinition  dorDef = dorCrosstab.getGridDefinition();
    com.dranetor.reports.reportdefinition.CrossTabDefinition javaTab =
	  javaReportObject.getGridDefinition();
    
    // The member count is read once, before the loop starts.
    for( int nSize = dorDef.getCalculatedMemberCount(), iii = 0; iii < nSize; iii++) 
    {
      CalculatedMemberDefinition dorCalcMember = dorDef.getCalculatedMember( iii);
           
      com.dranetor.reports.reportdefinition.CalculatedMemberDefinition javaCalcMember = 
        new com.dranetor.reports.reportdefinition.CalculatedMemberDefinition(javaReportObject);	
	  // Each source getter feeds the target setter on the same line: name to description, position
	  // to sort order, visible to suppressed, enabled to enabled.
	  javaCalcMember.setDescription(dorCalcMember.getName());
	  javaCalcMember.setSortOrder(dorCalcMember.getPosition());
	  javaCalcMember.setSuppressed(dorCalcMember.getVisible());
	  javaCalcMember.setEnabled(dorCalcMember.getEnabled());

	  // The document locale is passed to every formula created for this member.
	  Locale locale = reportDocument.getLocale();
	  
	  // initiate calculated member for primary groups
      // formulas
      GridFormulaFieldDefinition fFormula = javaCalcMember.createGroupNameFormula(fieldManager, locale);      
      // summary
      GridFormulaFieldDefinition fSummary = javaCalcMember.createMemberNameFormula(fieldManager,
             FormulaValueType.fromInt(V12Primitives.convertValueType(dorCalcMember.getMemberNameField().getFormulaValueType().toValueType()).value()), locale);
      // top Operator
	  GridFormulaFieldDefinition fTopOperator = javaCalcMember.createInsertConditionFormula(fieldManager, locale);  
      
      // The three formulas are created by the member itself but are attached only through these
      // setters.
      javaCalcMember.setGroupNameFormula(fFormula);         
      javaCalcMember.setMemberNameFormula(fSummary);
      javaCalcMember.setInsertConditionFormula(fTopOperator);
      
	  // initiate calculated member for secondary groups
	  int sz = dorCalcMember.getFieldCount();	 
      // Secondary-group formulas are added by index, one per source formula reported by getFieldCount().
      for (int i = 0; i < sz; ++i)
      {
          FormulaFieldDefinition fAdditionalFF =  dorCalcMember.getField(i);
          
          // Each value formula takes its value type from the matching source formula. The type is
          // converted with V12Primitives and rebuilt through its integer value, as for the
          // member-name formula above.
          GridFormulaFieldDefinition fAdditional = javaCalcMember.createValueFormula(fieldManager, 
              FormulaValueType.fromInt(V12Primitives.convertValueType(fAdditionalFF.getFormulaValueType().toValueType()).value()), locale);
          javaCalcMember.setValueFormula(i, fAdditional);
      }

	  // Add calulated member to Crosstabs
      javaTab.addCalculatedMember(javaCalcMember);
  	
	  // save formula mappings
	  mapper.registerFieldDefinition( fFormula, dorCalcMember.getGroupNameField());   
	  mapper.registerFieldDefinition( fSummary, dorCalcMember.getMemberNameField());
	  mapper.registerFieldDefinition( fTopOperator, dorCalcMember.getInsertConditionField());
	  
	  // save formula mappings for secondary grouping
	  for (int i = 0; i < javaCalcMember.getValueFormulaCount(); ++i)
      {
	    // The loop is bounded by the target member's value-formula count, and target formula i is
	    // paired with source field i. Both counts come from the same creation loop above.
	    mapper.registerFieldDefinition( javaCalcMember.getValueFormula(i), dorCalcMember.getField(i));
      }
    }
  }

  /**
	 * Returns the generated crosstab object
	 */
	public com.dranetor.reports.reportdefinition.CrossTabObject getCrossTabObject() {
	  // Null until insertCrossTab has found the inserted object. Calling formatCrossTab directly
	  // never sets it.
	  return this.crossTabObject;
	}
}
