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

  private final V12ReportDefConverter mapper;
  
  // Access to the CrossTabObject
  private final CrossTabObject sourceCrossTab;
  private final Section section; // Java side
  // Diagnostic logger
  private final Logger logger;
  private final ReportDocument reportDocument; // Java side
  //IFieldManager
  private final IFieldManager fieldManager;   
  
  /**
   * Stores the generated crosstab object
   */
  private com.dranetor.reports.reportdefinition.CrossTabObject crossTabObject = null;

  public V12CrosstabDefForwardConverter( V12Converter messages, V12ReportDefConverter mapper,
	 CrossTabObject objectElement, Section section, Logger logger, ReportDocument reportDocument)
  {
    this.messages         = messages;
    this.mapper           = mapper;
    this.sourceCrossTab   = objectElement;
    this.section          = section;
    this.logger           = logger;
    this.reportDocument   = reportDocument;
    this.fieldManager = reportDocument.getReportDefinition().getFieldManager(); 
    
  }

  /**
   * Applies formatting to Java Crosstab object included in Java report definition
   * @param javaCrosstab crosstab formatting of which is being applied.
   */
  public void formatCrossTab(com.dranetor.reports.reportdefinition.CrossTabObject javaCrosstab)
  {
	logger.debug("Converting One crosstab object started");
	try 
	{
	   // CrossTabStyle
	   CrossTabStyle v11CrossTabStyle = convertStyle( ( com.jalrolor.reports.reportdefinition.CrossTabStyle )sourceCrossTab.getDefinition2().getStyle());	  	   
	   AggregatableChangeObjectCommand clearcmd = ChangeCrossTabFormattingCommand.a(
		 reportDocument, javaCrosstab, v11CrossTabStyle, V12Primitives.convert(sourceCrossTab.fH()), sourceCrossTab.ek(), false);
	   if(null != clearcmd) 
		 reportDocument.addCommand(clearcmd);

	   // insert and format groups on rows and columns
	   applyGroupBounds((CrossTabObject) sourceCrossTab, javaCrosstab, true, false);	   
	   applyGroupBounds((CrossTabObject) sourceCrossTab, javaCrosstab, false, false);
	   
	   insertGroups((CrossTabObject) sourceCrossTab, javaCrosstab, true, false);
	   insertGroups((CrossTabObject) sourceCrossTab, javaCrosstab, false, false);
	   	   
	   // insert summaries of all types
	   insertSummaries( (CrossTabObject) sourceCrossTab, javaCrosstab, false);	      	     
	   
	   // apply group options and aliases on row and column side
	   applyGroupOptions((CrossTabObject) sourceCrossTab, javaCrosstab, true, false);
	   applyGroupOptions((CrossTabObject) sourceCrossTab, javaCrosstab, false, false);
	   applyGroupAliases((CrossTabObject) sourceCrossTab, javaCrosstab, true, false);
	   applyGroupAliases((CrossTabObject) sourceCrossTab, javaCrosstab, false, false);	   
	   
	   // format rows, colums, cells (including bounds and size)
	   applyCellFormatting( (CrossTabObject)sourceCrossTab, javaCrosstab, false); 
	   applyGroupGridGaps((CrossTabObject) sourceCrossTab, javaCrosstab, true, false);
	   applyGroupGridGaps((CrossTabObject) sourceCrossTab, javaCrosstab, false, false);
	   // Row and column sizes are set last among layout steps, so they override sizes implied by
	   // cell bounds.
	   applyRowColumnSizes((CrossTabObject) sourceCrossTab, javaCrosstab);
	   
	   // FormatObjectProperty
	   Map properties = new HashMap();
	   V12ReportDefConverter.collectObjectProperties(messages,reportDocument,sourceCrossTab,properties);	   
	   AggregatableChangeObjectCommand cmd = SetObjectPropertiesCommand.create( reportDocument,
		 									    javaCrosstab, properties.values(), false );

	   if(cmd != null)
		 reportDocument.addCommand( cmd );
	   else 
	   {
		 logger.error( "Could not set formatting properties for " + sourceCrossTab.getName() );
		 messages.addMessage( new Message( Message.Type.ERROR, ReportConverterResources.getFactory(),
			"cannotSetFormatForCrosstab", sourceCrossTab.getName() ) );
	   }
	   
	   // insert calculated members, if any
	   convertCalculatedMembers((CrossTabObject) sourceCrossTab, javaCrosstab, false );	   
	   
	   // Called once all commands have been applied to the Java crosstab.
	   javaCrosstab.eZ();
	   
	 } catch (Exception e) 
	 {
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
    logger.debug("Converting crosstab object started");

    try 
    {	  
	   // insert the crosstab object
	   Command cmd = InsertCrossTabObjectCommand.a( reportDocument, this.section,
		 V12Primitives.convert(sourceCrossTab.bU()), sourceCrossTab.getName());
	   if(cmd != null) 
		 reportDocument.addCommand( cmd );

	   // The new crosstab is located by the source object's name; the insert above must have
	   // succeeded for this lookup to find it, otherwise formatting fails and is reported by
	   // formatCrossTab.
	   com.dranetor.reports.reportdefinition.CrossTabObject javaCrosstab  = 
                (com.dranetor.reports.reportdefinition.CrossTabObject) 
			   (com.dranetor.reports.reportdefinition.CrossTabObject) V12ReportDefConverter.findReportObjectInSection(section, sourceCrossTab.getName());	   
		   
	   formatCrossTab(javaCrosstab);
	   
	   // Assigned only after formatting returns, so getCrossTabObject returns null if insertion
	   // threw.
	   crossTabObject = javaCrosstab;

    } catch (Exception e) 
      {
		messages.addMessage( new Message( e, ReportConverterResources.getFactory(),
		  "cannotConvertCrosstabObj", sourceCrossTab.getName() ) );
      }
    logger.debug("Converting crosstab object completed");
  }
  
  private CrossTabStyle convertStyle(  com.jalrolor.reports.reportdefinition.CrossTabStyle  dorStyle )
  {
	// create & initialize CrossTabStyle
    CrossTabStyle crossTabStyle = new CrossTabStyle(); 
    crossTabStyle.for__3( dorStyle.k());
    crossTabStyle.if__3( dorStyle.void_());
    crossTabStyle.do_( dorStyle.byte__2());
    crossTabStyle.for_( dorStyle.if_());
    crossTabStyle.c( dorStyle.j());
    crossTabStyle.b( dorStyle.l());
    crossTabStyle.if__2( dorStyle.g());
    crossTabStyle.d( dorStyle.i());
    crossTabStyle.void__2( dorStyle.n());
    crossTabStyle.a( dorStyle.case_());

    // GridObjectFormattingOptions
    crossTabStyle.a(convertGridFormatOptions(dorStyle.f()));
    
    crossTabStyle.else_( dorStyle.char__2());
    
    crossTabStyle.new__2( dorStyle.h());
    
    crossTabStyle.case__2( dorStyle.new_());
    
    crossTabStyle.goto_( dorStyle.e());
    
    crossTabStyle.do__2( dorStyle.goto__2());    
		
    crossTabStyle.a(dorStyle.int_());
    crossTabStyle.byte_(dorStyle.else_());
    crossTabStyle.long__2( dorStyle.m());
    crossTabStyle.a(dorStyle.long_());              
    crossTabStyle.char_(dorStyle.b());		
    crossTabStyle.try_(dorStyle.c());
    crossTabStyle.int__2( dorStyle.for__2());
    
    // text and field label formats
    crossTabStyle.a( convertTextFormats( dorStyle.try__2()));
    
    crossTabStyle.if__4(convertObjectFormat(dorStyle.d()));
  	
    // object in grid format options
    List dorFormats = dorStyle.a();
    List javaFormats = new ArrayList();
    for(int iii = 0; iii < dorFormats.size(); iii++)
	{
	  Object dorFormat = dorFormats.get(iii);
	  if(dorFormat instanceof ObjectInGridFormatOptions){
		javaFormats.add(convertObjectFormat((ObjectInGridFormatOptions)dorFormat));
	  }
	}
    crossTabStyle.do__3(javaFormats);    
    
	return crossTabStyle;
  }
	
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
  
  private GridObjectFormattingOptions convertGridFormatOptions(
	  com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions dorOptions)
  {
	  
	 GridObjectFormattingOptions javaOptions = new GridObjectFormattingOptions();  
	 
	 // convert each of the 20 line types
	 for(int iii = 0; iii < 20; iii++)
	 {   
	   // convert LineInGridObjectOptions
	   LineInGridObjectOptions javaLineOption = 
		  convertLineOptions(dorOptions.int_(
			   com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions.LineInGridObjectType.if_(iii)));
	    javaOptions.a(LineInGridType.fromValue(iii), javaLineOption); 
	 }	
	
	 return javaOptions;
  }

   private LineInGridObjectOptions convertLineOptions(
	  com.jalrolor.reports.reportdefinition.LineInGridObjectOptions dorOptions)
   {
     return new LineInGridObjectOptions(dorOptions.do_(), 
	   						  V12Primitives.convert(dorOptions.if_()),
								  dorOptions.for_(), 
								  dorOptions.a()); 
   }
  
   private void insertGroups(CrossTabObject definition, com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bRow, boolean bOnDemand) throws Exception
  {
	int nCount = bRow ? definition.dK() : definition.dJ();	
	for(int i = 0; i < nCount; i++)
	{
      GridGroup dorGroup = bRow ? definition.J(i) : definition.S(i);		
	  FieldDefinition dorFieldDef = dorGroup.getCondition().getFieldDefinition();	  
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
  
   private void applyGroupGridGaps(CrossTabObject definition, com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bRow, boolean bOnDemand) throws Exception
   {	  
	 int nCount = bRow ? definition.dK() : definition.dJ();	
	 for(int i = 0; i < nCount; i++)
	 {
       GridGroup dorGroup = bRow ? definition.J(i) : definition.S(i);		
       AggregatableChangeObjectCommand oCmd = 
		 ChangeCrossTabGroupGridGapCommand.create(reportObj, dorGroup.c(),
								    dorGroup.s(), 
		 						i + 1, bRow, bOnDemand );
	   if(oCmd != null)
		 reportDocument.addCommand( oCmd );	  	
     }
  }
  
   private void applyRowColumnSizes(CrossTabObject definition, com.dranetor.reports.reportdefinition.CrossTabObject reportObj) throws Exception
   {
	 // convert row sizes
	 for(int i = 0; i < definition.getNumRows(); i++)
	 {
	   // Row sizes come from the row header group: s() is passed as the first value and c() as the
	   // second, the same pair used for grid gaps.
	   GridGroup dorGroup = definition.getRowByIndex(i);
	   (reportObj.getRow(i)).a(
	     dorGroup.s(), dorGroup.c());
	 }
	 
	 // convert column sizes
	 for(int i = 0; i < definition.getNumColumns(); i++)
	 {
	   GridGroup dorGroup = definition.getColumnByIndex(i);
	   (reportObj.getColumn(i)).a(
		 dorGroup.s(), dorGroup.c());
	 }
   }
  
   private void applyGroupAliases(CrossTabObject definition, com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bRow, boolean bOnDemand ) throws Exception
  {
	int nCount = bRow ? definition.dK() : definition.dJ();	
	for(int i = 0; i < nCount; i++)
	{
       GridGroup dorGroup = bRow ? definition.J(i) : definition.S(i);	      
       AggregatableChangeObjectCommand cmd = 
		 ChangeCrossTabGroupAliasCommand.a(reportObj, dorGroup.k(), i + 1, bRow, bOnDemand );
       if(cmd != null)
		 reportDocument.addCommand( cmd );	  	
	}
  }
  
   private void applyGroupOptions(CrossTabObject definition,
	  com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bRow, boolean bOnDemand ) throws Exception
  {	  
	int nCount = bRow ? definition.dK() : definition.dJ();	
	for(int i = 0; i < nCount; i++)
	{
      IGroupOptions dorOptions = bRow ? definition.getRowGroupOptions(i) : definition.getColumnGroupOptions(i); 
      
      com.dranetor.reports.reportdefinition.IGroupOptions javaOptions =
	   convertGroupOptions(dorOptions, bRow ? reportObj.getRowOptions(i) : reportObj.getColumnOptions(i));
      
	  // For column groups whose converted options have a non-empty aQ() list, the options are
	  // rewrapped with a fresh TopN description and an empty IntegerPairArray, discarding the
	  // converted TopN data; row groups are never rewrapped.
	  if (!bRow && (javaOptions.getTopNInfo()) != null && (javaOptions.getGroupIndexPairs()) != null)
	   if (javaOptions.getGroupIndexPairs().size() > 0)
	   {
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
	  if( null != cmd ) 
	  {
		reportDocument.addCommand( cmd );	
		// save group options mapping
		com.dranetor.reports.reportdefinition.IGroupOptions dcrGroupOptions = bRow ? reportObj.getRowOptions(i) : reportObj.getColumnOptions(i);
		mapper.applyGroupOptionsProperties(dcrGroupOptions, dorOptions);
	  }	  
	}  
  }
   
   private void insertSummaries(CrossTabObject dorCrossTab, com.dranetor.reports.reportdefinition.CrossTabObject reportObj, boolean bOnDemand) throws CrystalException, Exception 
  {		
	// Detail summaries
	GridObjectDefinition gridDefinition = dorCrossTab.getDefinition2();  
    int nSummaries = gridDefinition.l();
    for(int i = 0; i < nSummaries; ++i) 
    {
      SummaryFieldDefinition dorSummaryDef = 
		(SummaryFieldDefinition)gridDefinition.goto_(i);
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

	 // A summary with operation int_ over a formula field for which l8() holds is routed to the
	 // embedded-summary path. The cast assumes the summarized field of such a summary is always a
	 // FormulaFieldDefinitionBase; any other field type throws ClassCastException here, which
	 // aborts the whole crosstab conversion in formatCrossTab.
	 if (dorSummaryDef.getOperation() == SummaryOperation.noOperation &&
	  ((FormulaFieldDefinitionBase)dorSummarizedField).l8())
	  {
		insertEmbeddedSummary(reportObj, dorSummaryDef, i, bOnDemand);
	  }
	  else 
        {
          com.dranetor.reports.reportdefinition.FieldDefinition summarizedField =
            mapper.findOrConvertFieldDefinition(dorSummarizedField);
					
	   com.dranetor.reports.reportdefinition.FieldDefinition secondSummarizedField = 
	     mapper.findOrConvertFieldDefinition(dorSecondSummarizedField);		 
	   
	   com.torvevia.reports.datainterface.SummaryOperation dSummaryOperation =
		 V12Primitives.convertSummaryOperation( dorSummaryDef.getOperation());
	   SummaryFieldDefinitionBase.SummaryType dSummaryType = V12Primitives.convertSummaryType(dorSummaryDef.getSummaryType());
	   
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
       
	   if( null != cmd ) 
	   {
		  reportDocument.addCommand( cmd );
	   }	
		  // save summary mapping
		  mapper.registerFieldDefinition(javaSummaryFieldDef, dorSummaryDef);	  
	  }
     }		
  }
   
  private void  insertEmbeddedSummary(	 com.dranetor.reports.reportdefinition.CrossTabObject javaReportObject,
	  SummaryFieldDefinition dorSummaryDef, int summaryPosition, boolean bOnDemand) throws CrystalException, Exception
  {	    
	FieldDefinition dorSummarizedField = dorSummaryDef.getField(); 	
	// The Java-side grid formula is built from the source field's formula text (iR()) with
	// FormulaType.G and owned by the target crosstab; it replaces the source formula as the
	// summarized field.
	GridFormulaFieldDefinition gridFormulaFieldDef = 
	    fieldManager.a( dorSummarizedField.getName(), FormulaType.G, javaReportObject);
					
	// we do not have secondField in embedded summuries	
	assert dorSummaryDef.getSecondField() == null : "Embeded summary should not need, second summarized field";
	// Embedded summaries carry no second field, so a null is converted to keep the argument list
	// identical to the regular summary path.
	com.dranetor.reports.reportdefinition.FieldDefinition secondSummarizedField = 
	  mapper.findOrConvertFieldDefinition( (FieldDefinition) null);
	
	// Creating run total object with embedded summary.
	com.torvevia.reports.datainterface.SummaryOperation  dSummaryOperation =
	  V12Primitives.convertSummaryOperation( dorSummaryDef.getOperation());

	SummaryFieldDefinitionBase.SummaryType dSummaryType = V12Primitives.convertSummaryType(dorSummaryDef.getSummaryType());
	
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
	if( null != cmd ) 
	{
	  reportDocument.addCommand(cmd );
	}	  	
											  	 
	// Setting Evaluation Type
	javaSummaryFieldDef.if__6(V12Primitives.convertValueType(dorSummaryDef.getValueType()));
	
	// save formula mapping
	mapper.registerFieldDefinition( gridFormulaFieldDef, (FormulaFieldDefinition)dorSummarizedField);	
	mapper.registerFieldDefinition( javaSummaryFieldDef, dorSummaryDef);
	
  	
  }
  
  private void applyGroupBounds(CrossTabObject srcReportObj, com.dranetor.reports.reportdefinition.CrossTabObject destReportObject, boolean bRow, boolean bOnDemand) throws CrystalException
  {
	// Index 0 selects the total group on the row or column side.
	GridGroup dorGroup = srcReportObj.getGroup(0, bRow);
    AggregatableChangeObjectCommand chgColorCmd = 
     ChangeCrossTabGroupColourCommand.create(destReportObject, dorGroup.getColor(), 0, bRow, bOnDemand);
	if(null != chgColorCmd)
	 reportDocument.addCommand(chgColorCmd);
	
	com.dranetor.reports.reportdefinition.GridGroup javaGroup = 
	 	 destReportObject.if__17(0, bRow);

	FieldObject javaGroupLabel = javaGroup.f();
	TextObject  javaTextObject = javaGroup.do_();	    
	TwipRect newRect = null;
	
	if( null != javaGroupLabel) 
	{
	 // Each label keeps its current top-left corner and only takes the source width and height.
	 newRect = new TwipRect(javaGroupLabel.bE(), new TwipSize(dorGroup.getFieldObjectWidth(), dorGroup.getFieldObjectHeight()));
	 AggregatableChangeObjectCommand cmd = ChangeObjectBoundsCommand.createCommand(
			reportDocument, javaGroupLabel, newRect, null, null, bOnDemand);

	   if(null != cmd)
		 reportDocument.addCommand(cmd);
	}
    if(null != javaTextObject) 
    {
	 // assign Text object's width and height
	 newRect = new TwipRect(javaTextObject.bE(), new TwipSize(dorGroup.getTextObjectWidth(), dorGroup.getTextObjectHeight()));
	 AggregatableChangeObjectCommand cmd = ChangeObjectBoundsCommand.createCommand(
			reportDocument, javaTextObject, newRect, null, null, bOnDemand);

	 if(null != cmd)
	  reportDocument.addCommand(cmd);
    }
  }

  private void applyCellFormatting(CrossTabObject srcCrossTabObject, com.dranetor.reports.reportdefinition.CrossTabObject destCrossTabObject, boolean bOnDemand ) throws CrystalException
  {	  
	int rowCount = srcCrossTabObject.getNumRows();	
	int columnCount = srcCrossTabObject.getNumColumns();
	
	// apply cell formatting for rows & columns
	for(int i = 0; i < rowCount; i++) 
	{
	 CrossTabRow v12Row = 
	  ((CrossTabRow)srcCrossTabObject.getRowByIndex(i));
	 com.dranetor.reports.reportdefinition.CrossTabRow dcrRow = 
	  ((com.dranetor.reports.reportdefinition.CrossTabRow)destCrossTabObject.getRow(i));

	 applyFieldObjectFormat(v12Row.char_(), dcrRow.getFieldObject(), bOnDemand );
	 	 	 
	 applyTextObjectFormat(v12Row.if_(), dcrRow.do_(), bOnDemand );
	 
	 int nColCount = dcrRow.V();
	 // Row and column cell counts must match between source and target; only checked when
	 // assertions are enabled.
	 assert(nColCount == v12Row.ac());
	 for(int j = 0; j < nColCount; j++) 
	 {
	   applyObjectBounds(v12Row.k(j),
			 dcrRow.getSummaryLabel(j), bOnDemand);
	 }
	}
	
	for(int j = 0; j < columnCount; j++)
	{
	 CrossTabColumn v12Column = 
	  ((CrossTabColumn)srcCrossTabObject.getColumnByIndex(j));
	 com.dranetor.reports.reportdefinition.CrossTabColumn dcrColumn = 
	  ((com.dranetor.reports.reportdefinition.CrossTabColumn)destCrossTabObject.getColumn(j));
	 // apply formatting for FieldObject contained within the column
	 applyFieldObjectFormat(v12Column.char_(), dcrColumn.getFieldObject(), bOnDemand );
	 
	 applyTextObjectFormat(v12Column.if_(), dcrColumn.do_(), bOnDemand );
	 
	 int nRowCount = dcrColumn.I();
	 assert(nRowCount == v12Column.I());
	 for(int k = 0; k < nRowCount; k++) 
	 {
	   applyObjectBounds(v12Column.e(k),
			 dcrColumn.getSummaryLabel(k), bOnDemand);
	 }		
	}
	
	// apply cell formatting for IGridCells
	for(int i = 0; i < rowCount; i++) 
	{
	  for(int j = 0; j < columnCount; j++) 
	  {
        GridCell srcCell = srcCrossTabObject.getCell(i, j);		
		com.dranetor.reports.reportdefinition.GridCell destCell = destCrossTabObject.getCellAt(i, j);

		// A missing cell is asserted when assertions are on and otherwise silently skipped.
		assert(null != srcCell && null != destCell);
		
		if (null == srcCell || null == destCell) 
		{
		 continue;
		}
		
		int nCount = srcCell.goto_();
		// Source and target objects in a cell are paired by index, so both cells must list their
		// objects in the same order.
		for( int k = 0; k < nCount; k++)
		{
		  ReportObject objectElement = srcCell.getFieldObject(k);		  
		  com.dranetor.reports.reportdefinition.ReportObject javaReportObject 
		  	= destCell.getFieldObject(k);		  
		  applyObjectBounds(objectElement, javaReportObject, bOnDemand);		  
		}
	  }
	}		
  } 
  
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
  
  private void applyObjectBounds(ReportObject srcObject, 
	com.dranetor.reports.reportdefinition.ReportObject destObject, boolean bOnDemand) 
  {
	
    // The destination keeps its current origin; the source size is added to it, e.g. origin (100,
    // 200) with size 1440x360 gives the rectangle from (100, 200) to (1540, 560).
    TwipRect newRect = new TwipRect(destObject.getRect().for_, destObject.getRect().do_,
	  destObject.getRect().for_ + srcObject.getBounds().char_(), 
	  destObject.getRect().do_ + srcObject.getBounds().else_());
    
    AggregatableChangeObjectCommand cmd = ChangeObjectBoundsCommand.createCommand(
	   reportDocument, destObject, newRect, null, null, bOnDemand);

    // Unlike other callers, the command is applied without a null check.
    reportDocument.addCommand(cmd);		// set new bounds	
  }
  
  private com.dranetor.reports.reportdefinition.IGroupOptions convertGroupOptions(com.jalrolor.reports.reportdefinition.IGroupOptions dorGroupOptions, 
 	com.dranetor.reports.reportdefinition.IGroupOptions reportObjectGroupOptions ) throws Exception {    
    
	GroupOptionsDescription javaGroupOptions = V12ReportDefConverter.createGroupOptionsDescription(dorGroupOptions,
        												 reportObjectGroupOptions,
														 this.fieldManager);
	javaGroupOptions.setSortIndex(dorGroupOptions.getGroupCondition());
	javaGroupOptions.a( V12Primitives.convert( dorGroupOptions.o5()));
	javaGroupOptions.byte_( dorGroupOptions.pb());
	javaGroupOptions.try_( dorGroupOptions.pe());
	javaGroupOptions.case_( dorGroupOptions.pu());
	javaGroupOptions.char_( dorGroupOptions.pa());
	javaGroupOptions.setGroupPairs(V12Primitives.convertIntegerPairArray(dorGroupOptions.getIndexPairs()));
	
    return javaGroupOptions;
  }
 
  private TextandFieldLabelInGridFormat convertTextFormat(com.jalrolor.reports.reportdefinition.TextandFieldLabelInGridFormat dorTextFormat) {
  // convert ObjectInGridFormatOptions
  com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions javaFieldLabelFormat = convertObjectFormat(dorTextFormat.if_());
  com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions javaValueFieldFormat = convertObjectFormat(dorTextFormat.a());
  // create TextandFieldLabelInGridFormat
  return new TextandFieldLabelInGridFormat(javaFieldLabelFormat, javaValueFieldFormat);
  }

  private com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions convertObjectFormat(ObjectInGridFormatOptions dorFormat) {
    // create V11AdornmentProperties
  final com.jalrolor.reports.reportdefinition.AdornmentProperties dorAdornmentProperties = dorFormat.a();
  // Only properties named in the source property set are collected into the map before building
  // the Java adornment and font colour properties.
  final Set dorAdornmentPropertySet = AdornmentProperties.PropertyNameSet;
  final Map javaAdornmentProperties = new HashMap();
  V12ReportDefConverter.collectFormatProperties(messages, dorAdornmentProperties, 
                                                dorAdornmentPropertySet, javaAdornmentProperties, AdornmentPropertiesEnum.class);
    // create V11FontColourProperties
  final com.jalrolor.reports.reportdefinition.FontColourProperties dorFontColourProperties = dorFormat.if_();
  final Set dorFontColourPropertySet = FontColourProperties.PropertyNameSet;
  final Map javaFontColourProperties = new HashMap();
  V12ReportDefConverter.collectFormatProperties(messages, dorFontColourProperties, 
                                                dorFontColourPropertySet, javaFontColourProperties, FontColourPropertiesEnum.class); 
  // create AlignmentType
  final AlignmentType dorAlignmentType = dorFormat.do_();
  // create ObjectInGridFormatOptions
  final FontManager fontManager = reportDocument.getReportDefinition().getFontManager();
  return new com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions(
                      com.dranetor.reports.reportdefinition.AdornmentProperties.fromHashSet(new HashSet(javaAdornmentProperties.values())),
                                       V12Primitives.convertAlignmentType(dorAlignmentType),
                                       com.dranetor.reports.reportdefinition.FontColourProperties.fromHashSet(fontManager,new HashSet(javaFontColourProperties.values()))
                            );       
  } 
  
  private void convertCalculatedMembers( CrossTabObject dorCrosstab,
	 com.dranetor.reports.reportdefinition.CrossTabObject javaReportObject, boolean bOnDemand ) throws Exception
  {  
    CrossTabDefinition  dorDef = (CrossTabDefinition) dorCrosstab.getDefinition2();
    com.dranetor.reports.reportdefinition.CrossTabDefinition javaTab =
	  javaReportObject.fO();
    
    for( int nSize = dorDef.z(), iii = 0; iii < nSize; iii++) 
    {
      CalculatedMemberDefinition dorCalcMember = dorDef.m( iii);
           
      com.dranetor.reports.reportdefinition.CalculatedMemberDefinition javaCalcMember = 
        new com.dranetor.reports.reportdefinition.CalculatedMemberDefinition(javaReportObject);	
	  javaCalcMember.if__3(dorCalcMember.try_());
	  javaCalcMember.a(dorCalcMember.for_());
	  javaCalcMember.if__5(dorCalcMember.a());
	  javaCalcMember.a(dorCalcMember.byte_());

	  Locale locale = reportDocument.getLocale();
	  
	  // initiate calculated member for primary groups
      // formulas
      GridFormulaFieldDefinition fFormula = javaCalcMember.if_(fieldManager, locale);      
      // summary
      GridFormulaFieldDefinition fSummary = javaCalcMember.a(fieldManager,
             FormulaValueType.fromInt(V12Primitives.convert(dorCalcMember.int_().getFormulaValueType().toValueType()).value()), locale);
      // top Operator
	  GridFormulaFieldDefinition fTopOperator = javaCalcMember.a(fieldManager, locale);  
      
      javaCalcMember.a(fFormula);         
      javaCalcMember.if__4(fSummary);
      javaCalcMember.do_(fTopOperator);
      
	  // initiate calculated member for secondary groups
	  int sz = dorCalcMember.getFieldCount();	 
      // Secondary-group formulas are added by index, one per source formula reported by if__7().
      for (int i = 0; i < sz; ++i)
      {
          FormulaFieldDefinition fAdditionalFF =  dorCalcMember.getField(i);
          
          GridFormulaFieldDefinition fAdditional = javaCalcMember.if__2(fieldManager, 
              FormulaValueType.fromInt(V12Primitives.convertValueType(fAdditionalFF.getFormulaValueType().toValueType()).value()), locale);
          javaCalcMember.a(i, fAdditional);
      }

	  // Add calulated member to Crosstabs
      javaTab.a(javaCalcMember);
  	
	  // save formula mappings
	  mapper.registerFieldDefinition( fFormula, dorCalcMember.do__2());   
	  mapper.registerFieldDefinition( fSummary, dorCalcMember.int_());
	  mapper.registerFieldDefinition( fTopOperator, dorCalcMember.new_());
	  
	  // save formula mappings for secondary grouping
	  for (int i = 0; i < javaCalcMember.int_(); ++i)
      {
	    mapper.registerFieldDefinition( javaCalcMember.do__2(i), dorCalcMember.getField(i));
      }
    }
  }

  /**
	 * Returns the generated crosstab object
	 */
	public com.dranetor.reports.reportdefinition.CrossTabObject getCrossTabObject() {
	  return this.crossTabObject;
	}
}
