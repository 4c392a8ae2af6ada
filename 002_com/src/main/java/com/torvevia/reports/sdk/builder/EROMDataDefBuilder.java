/*
 * Assembles an IDataDefinition from a ReportDocument by running a fixed series of sub-builders for
 * parameters, parameter groups, formulas, groups, running totals, result and embedded summary
 * fields, sorts, filters, custom functions, alerts and bursting indexes. After most stages it
 * calls fetchReportInfoContext.updateContext with the partly filled definition, so later stages
 * can resolve fields built earlier. Result fields are gathered by walking report areas in layout
 * order. When the running-total builder reports that it needs a rebuild, running totals found in
 * the result areas are held back and appended after that rebuild. Summary fields are cached per
 * definition, so each one is built once and shared between result and embedded lists.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.BurstingField;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.AlertConditionFormulaType;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.Sorts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EROMDataDefBuilder extends EROMBuilderBase {
	
	/**
	 * Running-total definitions met in result areas while deferral is on. The list is created only
	 * when isComplexFormatting is true and is set to null once build has appended them.
	 * buildResultFieldsHelper reads it only under that same flag.
	 */
	private List<FieldDefinition> runningTotalFieldDefsInResultSet;
	
	/**
	 * The constructor is private, so instances come only from this factory.
	 */
	public static EROMDataDefBuilder newBuilder(ReportDocument res) {
		return new EROMDataDefBuilder(res);
	}
	
	private EROMDataDefBuilder(ReportDocument res) {
		super(res);
	}
	
	/**
	 * The stage order matters: each builder may look up fields through fetchReportInfoContext,
	 * which only knows what earlier updateContext calls have registered.
	 */
	public IDataDefinition build() throws ParameterException {
		
		IDataDefinition dataDef = new DataDefinition();

		EROMParameterFieldBuilder parameterFieldBuilder = EROMParameterFieldBuilder.newBuilder(jrcReportDocument,false,false);
		parameterFieldBuilder.setFetchReportInfoContext(fetchReportInfoContext);
		Fields parameterFields = parameterFieldBuilder.build();
		dataDef.setParameterFields(parameterFields);
		
		// After Building parameter fields we should update fetchReportInfoContext
		fetchReportInfoContext.updateContext(dataDef);
		
		// Parameter groups are built from the parameter fields just produced rather than read
		// again from the document.
		EROMParameterGroupBuilder parameterGroupBuilder = EROMParameterGroupBuilder.newBuilder(jrcReportDocument, parameterFields);
		parameterGroupBuilder.setFetchReportInfoContext(fetchReportInfoContext);
		dataDef.setParameterGroups(parameterGroupBuilder.build());
		
		EROMFormulaFieldBuilder formulaFieldBuilder = EROMFormulaFieldBuilder.newBuilder(jrcReportDocument);
		// The formula builder is kept in a local because record, group and saved-data filters and
		// custom functions are built from it later.
		dataDef.setFormulaFields(formulaFieldBuilder.build());
		fetchReportInfoContext.updateContext(dataDef);
		
		EROMGroupBuilder groupBuilder = EROMGroupBuilder.newBuilder(jrcReportDocument);
		groupBuilder.setFetchReportInfoContext(fetchReportInfoContext);
		// The groups are kept in a local because group sorts are attached to each of them after
		// the result fields exist.
		Groups groups = groupBuilder.build();
		dataDef.setGroups(groups);
		fetchReportInfoContext.updateContext(dataDef);
		
		// Running total fields are built before the result fields
		EROMRunningTotalFieldBuilder runningTotalBuilder = EROMRunningTotalFieldBuilder.newBuilder(jrcReportDocument);
	    runningTotalBuilder.setFetchReportInfoContext(fetchReportInfoContext);
	    dataDef.setRunningTotalFields(runningTotalBuilder.build());
	    fetchReportInfoContext.updateContext(dataDef);
		
	    // The flag is read after the first running-total build and decides whether running totals
	    // placed in result areas are deferred.
	    boolean isComplexFormatting = runningTotalBuilder.needToRebuild();
		Fields<IField> resultFields = new Fields();
		Fields<ISummaryField> embeddedSummaryFields = new Fields();
		// Both collections are filled in place by the call.
		buildResultAndEmbeddedFields(jrcReportDocument, fetchReportInfoContext,isComplexFormatting,resultFields, embeddedSummaryFields);
		
		dataDef.setResultFields(resultFields);
		dataDef.setEmbeddedSummaryFields(embeddedSummaryFields);
		fetchReportInfoContext.updateContext(dataDef);
	   
		// Running total fields found in the result set are appended after the rebuild
	    if(isComplexFormatting) {
	   	
	    	// Rebuild running total fields now that the result fields have been built
	    	dataDef.setRunningTotalFields(runningTotalBuilder.build());
	    	// Each deferred definition is resolved only now, after the rebuilt running totals have
	    	// been registered. Those fields therefore land at the end of resultFields. The
	    	// deferral list has already removed duplicates, but these appends are not checked
	    	// against resultFields.
	    	Iterator<FieldDefinition> runningTotalDefItr = runningTotalFieldDefsInResultSet.iterator();
	    	while(runningTotalDefItr.hasNext()) {
				FieldDefinition fieldDef = runningTotalDefItr.next();
				IField field = fetchReportInfoContext.fetchField(fieldDef);
				resultFields.add(field);
			}
	    	// Clearing and nulling the list leaves the builder as it was before this stage.
	    	runningTotalFieldDefsInResultSet.clear();
			runningTotalFieldDefsInResultSet = null;
	    }
		
		EROMSortBuilder sortBuilder = EROMSortBuilder.newBuilder(jrcReportDocument);
		sortBuilder.setFetchReportInfoContext(fetchReportInfoContext);
		
		
		int groupSize = groups.size();
		// Group indexes are zero-based while sort levels start at one, so the group at index 0
		// receives the level 1 sorts, index 1 receives level 2, and so on.
		for(int groupIndex=0;groupIndex<groupSize;groupIndex++){
			Sorts groupSorts = sortBuilder.buildGroupSortsOnSelectedLevel(groupIndex+1);
			groups.getGroup(groupIndex).setSorts(groupSorts);
			
		}
		dataDef.setRecordSorts(sortBuilder.buildRecordSorts(true));
	
		
	    
		// Update the fetch field info
		fetchReportInfoContext.updateContext(dataDef);
		
		dataDef.setRecordFilter(formulaFieldBuilder.buildRecordFilter());
		dataDef.setGroupFilter(formulaFieldBuilder.buildGroupFilter());
		dataDef.setSavedDataFilter(formulaFieldBuilder.buildSavedDataFilter());
	
		// Update the fetch field info
		fetchReportInfoContext.updateContext(dataDef);
		
		formulaFieldBuilder.buildCustomFunctions().copyTo(dataDef.getCustomFunctions(),true);
		
		// Update the fetch field info
		fetchReportInfoContext.updateContext(dataDef);
		
		// Update DataDefinition with Alerts
		Alerts alerts = buildAlerts(jrcReportDocument, fetchReportInfoContext);
		((DataDefinition) dataDef).setAlerts(alerts);
		
		// Update the fetch field info
		fetchReportInfoContext.updateContext(dataDef);
		
		// Fill the IDataDefinition.burstingIndexes property from the bursting index fields
		Fields burstingIndexes = new Fields();
		// Any bursting field the context cannot resolve is skipped, so burstingIndexes can hold
		// fewer entries than the document's bursting list.
		for (BurstingField bIndex : jrcReportDocument.getReportDefinition().getBurstingIndexFieldList()) {
			IField field = fetchReportInfoContext.fetchField(bIndex.getField());
			if(field != null) {
				burstingIndexes.add(field);
			}
		}
		dataDef.setBurstingIndexes(burstingIndexes);
		
		// Update the fetch field info
		fetchReportInfoContext.updateContext(dataDef);
		
		return dataDef;
	}
	
	/**
	 * Scans every object in the collected areas. Field and BLOB field objects feed resultFields;
	 * summary fields embedded in text objects feed embeddedSummaryFields. Both lists drop
	 * duplicates, so a field's position is set by its first occurrence in area order.
	 */
	private void buildResultAndEmbeddedFields(
			ReportDocument jrcReportDocument,
			FetchReportInfoContext fetchReportInfoContext,boolean isComplexFormatting,
			Fields<IField> resultFields, 
			Fields<ISummaryField> embeddedSummaryFields) {
		
		IReportDefinition jrcReport = jrcReportDocument.getReportDefinition();		
		// The area order is: report header, page header, each group header, detail, each group
		// footer, page footer, report footer. The page pair is added only for the root document.
		List<Area> reAreas = new ArrayList<Area>();
		AreaPair.ReportAreaPair rp = jrcReport.getReportPair();
	
		reAreas.add(rp.getHeader());
		if(jrcReportDocument.isRoot()){
		reAreas.add(jrcReport.getPagePair().getHeader());
		}
		for (AreaPair.GroupAreaPair p : ReportHelper.getGroupAreaPairs(jrcReport)) {
			reAreas.add(p.getHeader());
		}

		reAreas.add(jrcReport.getDetailPair().getHeader());
		
		for (AreaPair.GroupAreaPair p : ReportHelper.getGroupAreaPairs(jrcReport)) {
			reAreas.add(p.getFooter());
		}
		if(jrcReportDocument.isRoot()){
			reAreas.add(jrcReport.getPagePair().getFooter());
		}
		reAreas.add(rp.getFooter());	
			
		EROMSummaryFieldBuilder summaryFieldBuilder = EROMSummaryFieldBuilder.newBuilder(jrcReportDocument);
		summaryFieldBuilder.setFetchReportInfoContext(fetchReportInfoContext);
		// This map is shared by all areas and both output lists, so one summary definition yields
		// the same ISummaryField instance wherever it appears.
		Map<FieldDefinition,ISummaryField> fieldDefToSummaryFieldMap = new HashMap<FieldDefinition,ISummaryField>();
		
		if(isComplexFormatting==true) {
			runningTotalFieldDefsInResultSet = new ArrayList<FieldDefinition>();
		}
		
		for(Area a : reAreas){
	        Iterator sectionItr = a.getSections().iterator();
			while(sectionItr.hasNext()){
				Section s = (Section) sectionItr.next();
				for(ReportObject o : s.getReportObjects()){
					// Report objects of any other type are ignored.
					boolean isFieldObject = o instanceof FieldObject;
					boolean isBLOBFieldObject = o instanceof BlobFieldObject;
					boolean isTextObject = o instanceof TextObject;
					
					if(isFieldObject || isBLOBFieldObject){
						FieldDefinition def = null;
						if(isFieldObject){
							FieldObject fo = (FieldObject)o;
							def=fo.getFieldDefinition();
						}else if(isBLOBFieldObject){
							BlobFieldObject bfo = (BlobFieldObject)o;
							def=bfo.getFieldDefinition();
						}
						
						if(def !=null)  {
							buildResultFieldsHelper(def, fetchReportInfoContext,summaryFieldBuilder,isComplexFormatting,fieldDefToSummaryFieldMap,resultFields);
						}
					} else if (isTextObject) {
						TextObject to = (TextObject) o;
						Set<FieldDefinition> fieldDefs = new HashSet<FieldDefinition>();
						// The set is filled by the text object, so a definition repeated within
						// one text object is handled once.
						to.getEmbeddedFields(fieldDefs);
					    for(FieldDefinition def : fieldDefs) {
					    	// Only summary fields are taken from text; other embedded field kinds
					    	// do not reach any list here.
					    	if(def!=null && def.isSummaryField()) {
					    		ISummaryField summaryField = buildSummaryFieldHelper((SummaryFieldDefinition)def, summaryFieldBuilder,fieldDefToSummaryFieldMap);
								// indexOf removes duplicates across different text objects.
								if(summaryField!=null && embeddedSummaryFields.indexOf(summaryField) == -1) {
									embeddedSummaryFields.add(summaryField);
								}
							} 
					    }		

					}
				}
			}
		}
			    
	}

	/**
	 * Returns the cached summary field for the definition, or builds and caches it. A null result
	 * is not cached, so a definition that fails to build is tried again each time it is met.
	 */
	private ISummaryField buildSummaryFieldHelper(SummaryFieldDefinition def,
			EROMSummaryFieldBuilder summaryFieldBuilder,Map<FieldDefinition,ISummaryField> fieldDefToSummaryFieldMap) {
		ISummaryField summaryField = null;
		if(fieldDefToSummaryFieldMap.containsKey(def)){
		   summaryField = fieldDefToSummaryFieldMap.get(def);
		}else {
		   summaryField = summaryFieldBuilder.build(def);
		    if(summaryField!=null) {
			   fieldDefToSummaryFieldMap.put(def, summaryField);
		   }
		}
		return summaryField;
	}

	/**
	 * Resolves one field definition and appends it to resultFields unless an equal field is
	 * already there. When isComplexFormatting is true, running totals are only recorded for later.
	 */
	private void buildResultFieldsHelper(FieldDefinition def,
			FetchReportInfoContext fetchReportInfoContext,EROMSummaryFieldBuilder summaryFieldBuilder,
			boolean isComplexFormatting,Map<FieldDefinition,ISummaryField> fieldDefToSummaryFieldMap,Fields<IField> resultFields) {
		IField f = null;
		
		//Check for duplicates		
		if(isComplexFormatting == true) {
			// The early return keeps running totals out of resultFields at this point; build adds
			// them after the rebuild.
			if(def.isRunningTotalField()) {
				if(!runningTotalFieldDefsInResultSet.contains(def)) {
				  runningTotalFieldDefsInResultSet.add(def);
			    }
				return;
			} 
		} 
		
		
		// Database, formula, SQL expression, parameter and running-total definitions are looked up
		// in the context. Summary definitions go through the cache. Any other kind leaves f null
		// and is dropped.
		if (def.isDatabaseField() || def.isFormulaField()
				|| def.isSQLExpressionField()
				|| def.isParameterField() || def.isRunningTotalField()) {
			f = fetchReportInfoContext.fetchField(def);
		} else if (def.isSummaryField()) {
		
		    f = buildSummaryFieldHelper((SummaryFieldDefinition)def, summaryFieldBuilder,fieldDefToSummaryFieldMap);
		} 
		
		if(f!=null) {
			int index = resultFields.indexOf(f);
			if (index == -1) {
				resultFields.add(f);
			}
		}
	}

	/**
	 * Method to build a JRCAlert DataObject
	 * @param jrcReportDocument
	 * @param fetchReportInfoContext
	 * @return Alerts
	 */
	private Alerts buildAlerts(ReportDocument jrcReportDocument,FetchReportInfoContext fetchReportInfoContext) {
		Alerts alerts = new Alerts();
		
		IAlert alert = null;
		
		// Each ReportAlert becomes one IAlert, kept in the document's order.
		for (ReportAlert reportAlert : jrcReportDocument.getReportDefinition().getReportAlerts()) {
			alert = buildAlert(reportAlert); 
			alerts.add(alert);
		}
		return alerts;
	}
	
	/**
	 * Method to build a IAlert 
	 * @param reportAlert
	 * @return IAlert
	 */
	public IAlert buildAlert(ReportAlert reportAlert) {
		// Copies the name, active flag and default message, then attaches formulas tagged with
		// their alert role.
		IAlert alert = new Alert();
		alert.setName(reportAlert.getName());
		alert.setEnable(reportAlert.isActive());
		alert.setMessage(reportAlert.getDefaultMessage());
		// The message formula is optional and is set only when present.
		if(reportAlert.getAlertMessageFormula() != null){
			IDataConditionFormula msgformula = EROMFormulaFieldBuilder.buildDataConditionFormula(reportAlert.getAlertMessageFormula());
			msgformula.setConditionFormulaType(AlertConditionFormulaType.alertMessage);
			alert.setAlertMessageFormula(msgformula);
		}
		// The condition formula is always built and tagged as the alert condition.
		IDataConditionFormula cndformula = EROMFormulaFieldBuilder.buildDataConditionFormula(reportAlert.getAlertConditionFormula());
		cndformula.setConditionFormulaType(AlertConditionFormulaType.alertCondition);
		alert.setAlertConditionFormula(cndformula);
		return alert;
	}
	
}
