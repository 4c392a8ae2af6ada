/*
 * Translates controller events (database, data definition, report definition and custom function)
 * into AdvancedClientDocumentEvent objects. Each event carries a change type, an identifying name,
 * an optional host or section name and the source name the caller supplies. Each create method
 * switches on the event's kind or change-type code and takes the identifier either from the event
 * or from a PropertyBag payload. The private bag helpers look up fixed keys in a fixed priority
 * order. Codes without a case yield null instead of an event, and the class keeps no state, so its
 * static methods can be called in any order.
 */
package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * A factory to create type specific AdvancedClientDocumentEvents from 
 * controller events.
 */
class ClientDocumentEventFactory
{
  /**
   * Builds the event for a database controller change; the identifier starts as the event's object
   * name and is only replaced under the condition below.
   */
  static AdvancedClientDocumentEvent createDatabaseEvent(ReportClientDocument reportDocument, String sourceName, DatabaseControllerEvent event)
  {
    String instId = event.getObjectName();
    // A null name and a zero-length name both trigger the fallback; a payload that is not an
    // ITable leaves the null or empty name unchanged.
    if( (instId == null || instId.length() == 0) && event.getData() instanceof ITable ) {
      // fall back to the table alias when the event carries no name
      instId = ((ITable) event.getData()).getAlias();
    }
    // Kind 1 carries no identifier, and kind 3 is identified by its link index as a decimal string
    // (index 2 becomes "2"). Kinds 2 and 5 use the resolved name; kind 4 and any other code fall
    // through to the null return.
    switch( event.getKind().getCode() ) {
      case 1:
        return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.connectionInfo, null, null, sourceName );
      case 2:
        return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.table, instId, null, sourceName );
      case 3:
        return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.tableLink, Integer.toString(event.getLinkIndex()), null, sourceName );
      case 5:
        return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.dataSource, instId, null, sourceName );
    }
    return null;
  }
  
  /**
   * Maps a data definition change to an event: field-like changes are identified by the field's
   * formula form, while groups, filters and sorts are identified by the event's index rendered as
   * a string.
   */
  static AdvancedClientDocumentEvent createFieldEvent(ReportClientDocument reportDocument, String sourceName, DataDefControllerEvent event)
  {
    switch( event.getChangeType().getValue() ) {
      case 1: // result or summary field
        // ISummaryField is tested before the generic branch, so a summary field is reported as
        // summaryField; both branches cast the payload to IField, so change type 1 expects an
        // IField payload.
        if( event.getData() instanceof ISummaryField ) {
          return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.summaryField, ((IField) event.getData()).getFormulaForm(), null, sourceName );
        }
        return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.resultField, ((IField) event.getData()).getFormulaForm(), null, sourceName );

      case 2:
    	// The group identifier here comes from getIndex, whereas createGroupEvent uses getPosition
    	// for the same change type.
    	return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.group, Integer.toString(event.getIndex()), null, sourceName );

      case 4:
        return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.filter, Integer.toString(event.getIndex()), null, sourceName );

      case 6:	// parameter field
    	return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.parameterField, ((IField) event.getData()).getFormulaForm(), null, sourceName );

      case 7:	// formula field
      	return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.formulaField, ((IField) event.getData()).getFormulaForm(), null, sourceName );

      case 10:	 // running total
      	return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.runningTotalField, ((IField) event.getData()).getFormulaForm(), null, sourceName );

      case 11: // renamed field
        {
          // A rename carries a PropertyBag rather than a field; getNewName yields the empty string
          // when neither of its name keys is present.
          PropertyBag bag = (PropertyBag)event.getData();
          String newName = ClientDocumentEventFactory.getNewName(bag);
          return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.fieldName, newName, null, sourceName );
        }

      case 13: // group sort
          return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.groupSort, Integer.toString(event.getIndex()), null, sourceName );

      case 14: // record sort
        return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.recordSort, Integer.toString(event.getIndex()), null, sourceName );

      // Unlisted change types, such as 3 or 12, produce no event.
      default:
        return null;
    }
  }
  
  /**
   * Used for moves: only change type 2 produces an event, identified by the event's position
   * rather than its index.
   */
  static AdvancedClientDocumentEvent createGroupEvent(ReportClientDocument reportDocument, String sourceName, DataDefControllerEvent event)
  {
    switch( event.getChangeType().getValue() ) {
      case 2:
    	return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.group, Integer.toString(event.getPosition()), null, sourceName );

      default:
        return null;
    }
  }
  
  /**
   * Used for moved objects, where the payload is the section or report object itself rather than a
   * PropertyBag; a report object also carries its section name as the second name.
   */
  static AdvancedClientDocumentEvent createObjectEvent(ReportClientDocument reportDocument, String sourceName, ReportDefControllerEvent event)
  {
    switch (event.getObjectKind().getValue()) {
    case ObjectKind.SECTION_CODE:
        ISection section = (ISection)event.getData();
		return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.section, section.getName(), null, sourceName );      
    case ObjectKind.REPORT_OBJECT_CODE:
    	return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.reportObject, ((IReportObject)event.getData()).getName(), ((IReportObject)event.getData()).getSectionName(), sourceName );
    default:
    	return null;
    }    

  }
  
  /**
   * get the section name from the property bag.
   */
  private static String getSectionName(PropertyBag bag)
  {
    // Keys are checked in a fixed priority: InsDelGeneric host name, then ModifyGeneric host name,
    // then MoveGeneric new section name. The first key present wins, and null comes back when none
    // is present.
    if( bag.containsKey("InsDelGeneric_HostName")) {
      return bag.getStringValue("InsDelGeneric_HostName" );
    }
    if( bag.containsKey("ModifyGeneric_HostName")) {
      return bag.getStringValue("ModifyGeneric_HostName" );
    }
    if( bag.containsKey("MoveGeneric_NewSectionName")) {
      return bag.getStringValue("MoveGeneric_NewSectionName" );
    }
    return null;
  }
  
  private static Object getObjectFromBag(PropertyBag bag)
  {
    // The InsDelGeneric object outranks the ModifyGeneric new object; null when the bag holds
    // neither, which callers use to choose a name-only event.
    if( bag.containsKey("InsDelGeneric_Object")) {
      return bag.get( "InsDelGeneric_Object" );
    }
    if( bag.containsKey("ModifyGeneric_NewObject")) {
      return bag.get( "ModifyGeneric_NewObject" );
    }
    return null;
  }
  
  static String getNewName(PropertyBag bag)
  {
    // The modify's new name outranks the move's object name; returning the empty string instead of
    // null lets callers test length() directly, as the report-object branch does.
    if( bag.containsKey("ModifyGeneric_NewName") ) {
      return bag.getStringValue("ModifyGeneric_NewName" ) ;
    } else if( bag.containsKey( "MoveGeneric_ObjectName") ) {
      return bag.getStringValue("MoveGeneric_ObjectName" );
    }
    return "";
  }
  
  /**
   * Maps report-definition changes to events; apart from the report definition itself, which
   * carries no identifier, each kind reads its payload as a PropertyBag whose keys decide the
   * identifier and host.
   */
  static AdvancedClientDocumentEvent createReportSectionEvent(ReportClientDocument reportDocument, String sourceName, ReportDefControllerEvent event)
  {
    switch (event.getObjectKind().getValue()) {
      case ObjectKind.REPORT_DEFINITION_CODE:
        return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.reportDefinition, null, null, sourceName );
      case ObjectKind.AREA_PAIR_CODE:
        {
        PropertyBag groupBag = (PropertyBag)event.getData();
		// The value -1 stays when the bag has neither GroupIndex nor From, so the event identifier
		// is then "-1".
		int groupIndex = -1;
		if( groupBag.containsKey("GroupIndex")) {
        	groupIndex = groupBag.getIntValue("GroupIndex");
        }
        else if( groupBag.containsKey("From")) // change group
        {
        	groupIndex = groupBag.getIntValue("From");
        }
        
		return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.areaPair, Integer.toString(groupIndex), null, sourceName );
        }
     
      case ObjectKind.AREA_CODE:
    	{
  		// An explicit Name key wins; otherwise the area is named through getSectionName, which may
  		// give null.
  		String areaName = null;
    	PropertyBag areaBag = (PropertyBag)event.getData();
  		if( areaBag.containsKey("Name")) {
  			areaName = areaBag.getStringValue("Name" );
  		}
  		else {
  			areaName = getSectionName((PropertyBag)event.getData() );
  		}
  		return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.area, areaName, null, sourceName );
       	}
      case ObjectKind.SECTION_CODE:
      	{
      	// When the bag holds the section object, the section's own name is the identifier and the
      	// bag's host or target section becomes the second name. Without an object, the bag's
      	// section name becomes the identifier itself and the second name is null.
      	ISection sec = (ISection)getObjectFromBag((PropertyBag)event.getData());
      	if( sec != null )
      	{
      		return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.section, sec.getName(), getSectionName((PropertyBag)event.getData() ), sourceName );
      	}
      	return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.section, getSectionName((PropertyBag)event.getData() ), null, sourceName );
        }
      case ObjectKind.REPORT_OBJECT_CODE:
      {
      	IReportObject ro = null;
      	PropertyBag objBag = (PropertyBag)event.getData();
      	// Name resolution: a non-empty new name from the bag always wins. With an object present,
      	// an empty new name falls back to the object's own name; without an object the name may
      	// stay empty.
      	String objName = "";
      	ro = (IReportObject)getObjectFromBag(objBag);
      	
      	String sectionName = getSectionName(objBag);
      	if( ro != null ) {
      		objName = ClientDocumentEventFactory.getNewName(objBag);
  			if (objName.length() == 0) {
  				objName = ro.getName();
  			}
      		
      	} else {

      		objName = ClientDocumentEventFactory.getNewName(objBag);
      	}

      	return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.reportObject, objName,  sectionName, sourceName );
      }
      case ObjectKind.RENAMED_REPORT_OBJECT_CODE:
    	  {
    		  PropertyBag bag2 = (PropertyBag)event.getData();
			// The event carries the old name rather than the new one, together with the host
			// section name from the bag.
			String oldname = bag2.getStringValue("ModifyGeneric_OldName" );
			String hostName = getSectionName(bag2);
			
            return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.reportObject, oldname,  hostName, sourceName );   		  
    	  }
    }
    
    // UNKNOWN, KIND_7 through KIND_10 and any code without a case here yield null.
    return null;
    
  }
  
  
  static AdvancedClientDocumentEvent createFunctionEvent(ReportClientDocument reportDocument, String sourceName, CustomFunctionEvent event)
  {
    // Starts empty, so a null function payload, or a rename bag without a new-name key, still
    // yields an event with an empty identifier.
    String funcName = "";
    // The default branch is written first but only runs for modes other than 1; it treats the
    // payload as the ICustomFunction itself, whereas mode 1 expects a PropertyBag carrying the new
    // name.
    switch (event.getMode().getValue() ) {
      
      default:
    	  ICustomFunction function = (ICustomFunction)event.getValue();
    	  if( function != null ) {
    		  funcName = function.getName();
    	  }
          break;
      
      case 1: // renamed function
      	{
      	  PropertyBag bag = (PropertyBag)event.getValue();
      	  if( bag != null ) {
      		if( bag.containsKey("ModifyGeneric_NewName")) {
          	  funcName = bag.getStringValue("ModifyGeneric_NewName" );
      		}
      	  }
        }
        break;
      	
    }
    
    // Unlike the other create methods, this one never returns null: every mode produces a
    // customFunction event.
    return new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.customFunction, funcName, null, sourceName );
  }

}
