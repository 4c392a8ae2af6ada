/*
 * Turns internal change events into AdvancedClientDocumentEvent objects, each holding the
 * document, a change type, a primary name, an optional secondary name and the client ID; it
 * handles mapping, data definition, report definition and custom function events. Each factory
 * switches on the event's numeric code or kind. tableEvent, fieldEvent, groupEvent,
 * sectionOrObjectEvent and reportEvent return null for any code without a case, while
 * customFunctionEvent always builds an event. Property bag payloads are read through getHostName,
 * getGenericObject and getNewName. Each helper tries the generic insert/delete, modify and move
 * keys in a fixed order.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.ICustomFunction;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

/*package*/ class DocumentEventFactory
{
    /*package*/ static AdvancedClientDocumentEvent tableEvent( ReportClientDocument doc, String clientID,
            MappingEvent e )
    {
        // If the event has no name but its data is an ITable, the table's alias is used instead; a
        // table aliased Orders with an empty event name yields "Orders". Otherwise the name stays
        // null or empty.
        String tableName = e.getName();
        if ( tableName == null || tableName.length() == 0 )
        {
            Object obj = e.getData();
            if ( obj instanceof ITable )
            {
                tableName = ( (ITable) obj ).getAlias();
            }
        }
        // Code 1 ignores the table name, code 3 reports the event kind as text instead of a name,
        // and codes 2 and 5 use the resolved table name; any other code yields null.
        switch ( e.getType().getCode() )
        {
        case 1:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.connectionInfo, null, null,
                    clientID );

        case 2:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.table, tableName, null, clientID );

        case 3:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.tableLink, Integer.toString( e
                    .getKind() ), null, clientID );

        case 5:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.dataSource, tableName, null, clientID );
        }

        return null;
    }

    /*package*/ static AdvancedClientDocumentEvent fieldEvent( ReportClientDocument doc, String clientID,
            DataDefEvent e )
    {
        // Codes 1, 6, 7 and 10 cast the event value to IField and name the change by its formula
        // form, so their value must be a field. Codes 2, 4, 13 and 14 report the row number as
        // text instead.
        switch ( e.getAction().getCode() )
        {
        case 1:
            // Summary fields are reported as summaryField and every other value as resultField;
            // both branches name the field by the same formula form.
            if ( e.getValue() instanceof ISummaryField ) // summary field
            {
                return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.summaryField,
                        ( (IField) e.getValue() ).getFormulaForm(), null, clientID );
            }
            else
            // result field
            {
                return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.resultField,
                        ( (IField) e.getValue() ).getFormulaForm(), null, clientID );
            }

        case 2:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.group, Integer.toString( e.getRow() ),
                    null, clientID );

        case 4:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.filter, Integer
                    .toString( e.getRow() ), null, clientID );

        case 6:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.parameterField,
                    ( (IField) e.getValue() ).getFormulaForm(), null, clientID );

        case 7:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.formulaField,
                    ( (IField) e.getValue() ).getFormulaForm(), null, clientID );

        case 10:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.runningTotalField,
                    ( (IField) e.getValue() ).getFormulaForm(), null, clientID );

        // Rename events carry a property bag rather than a field. getNewName gives an empty string
        // when the bag has neither the modify nor the move name key.
        case 11: {
            PropertyBag properties = (PropertyBag) e.getValue();
            String newName = getNewName( properties );
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.fieldName, newName, null, clientID );
        }
        case 13:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.groupSort, Integer
                    .toString( e.getRow() ), null, clientID );

        case 14:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.recordSort, Integer
                    .toString( e.getRow() ), null, clientID );
        }
        return null;
    }

    /*package*/ static AdvancedClientDocumentEvent groupEvent( ReportClientDocument doc, String clientID,
            DataDefEvent e )
    {
        // Only code 2 is handled. Unlike fieldEvent, which reports a group change by its row, this
        // reports it by its column.
        switch ( e.getAction().getCode() )
        {
        case 2:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.group,
                    Integer.toString( e.getColumn() ), null, clientID );
        }
        return null;
    }

    /*package*/ static AdvancedClientDocumentEvent sectionOrObjectEvent( ReportClientDocument doc, String clientID,
            ReportDefEvent e )
    {
        // Here the payload is the section or report object itself rather than a property bag. Kind
        // 4 gives no secondary name, and kind 5 passes the object's section name as the secondary
        // name.
        switch ( e.getKind().getType() )
        {
        case 4:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.section,
                    ( (ISection) e.getPayload() ).getName(), null, clientID );

        case 5:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.reportObject,
                    ( (IReportObject) e.getPayload() ).getName(), ( (IReportObject) e.getPayload() ).getSectionName(), clientID );
        }
        return null;
    }

    /**
     * Tries the insert/delete host first, then the modify host, then the move's new section. It
     * returns null when none of these keys is present, so for a move the host is the section the
     * object moves into.
     */
    private static String getHostName( PropertyBag properties )
    {
        String hostName;
        if ( properties.containsKey( "InsDelGeneric_HostName" ) ) // insert or delete
        {
            hostName = properties.getStringValue( "InsDelGeneric_HostName" );
        }
        else if ( properties.containsKey( "ModifyGeneric_HostName" ) ) // modify
        {
            hostName = properties.getStringValue( "ModifyGeneric_HostName" );
        }
        else
        // move
        {
            if ( properties.containsKey( "MoveGeneric_NewSectionName" ) )
            {
                hostName = properties.getStringValue( "MoveGeneric_NewSectionName" );
            }
            else
            {
                hostName = null;
            }
        }
        return hostName;
    }

    /**
     * Returns the inserted or deleted object, or failing that the modified object's new value. A
     * bag with neither key, such as a move, gives null.
     */
    private static Object getGenericObject( PropertyBag properties )
    {
        Object o;
        if ( properties.containsKey( "InsDelGeneric_Object" ) )
        {
            o = properties.get( "InsDelGeneric_Object" );
        }
        else if ( properties.containsKey( "ModifyGeneric_NewObject" ) )
        {
            o = properties.get( "ModifyGeneric_NewObject" );
        }
        else
        {
            o = null;
        }
        return o;
    }

    /*package*/ static String getNewName( PropertyBag properties )
    {
        // Prefers the modify new name over the move object name. Missing names become an empty
        // string rather than null, and reportEvent relies on that when it tests length().
        String newName;
        if ( properties.containsKey( "ModifyGeneric_NewName" ) )
        {
            newName = properties.getStringValue( "ModifyGeneric_NewName" );
        }
        else if ( properties.containsKey( "MoveGeneric_ObjectName" ) )
        {
            newName = properties.getStringValue( "MoveGeneric_ObjectName" );
        }
        else
        {
            newName = "";
        }
        return newName;
    }

    /*package*/ static AdvancedClientDocumentEvent reportEvent( ReportClientDocument pDoc, String clientID,
            ReportDefEvent e )
    {
        final ReportClientDocument doc = pDoc;

        // Kind 1 uses no payload. Kinds 2 to 5 cast the payload to a PropertyBag, so for those
        // kinds it must be one.
        switch ( e.getKind().getType() )
        {
        case 1:
            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.reportDefinition, null, null,
                    clientID );

        case 2:
            PropertyBag areaBag = (PropertyBag) e.getPayload();

            // The index stays -1 when the bag has neither key, and GroupIndex wins over From. For
            // example, a bag with GroupIndex 2 and From 0 reports "2".
            int groupIndex = -1;
            if ( areaBag.containsKey( "GroupIndex" ) )
            {
                groupIndex = areaBag.getIntValue( "GroupIndex" );
            }
            else if ( areaBag.containsKey( "From" ) )
            {
                groupIndex = areaBag.getIntValue( "From" );
            }

            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.areaPair,
                    Integer.toString( groupIndex ), null, clientID );

        case 3:
            PropertyBag bag = (PropertyBag) e.getPayload();

            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.area, getHostName( bag ), null,
                    clientID );

        case 4:
            PropertyBag sectionBag = (PropertyBag) e.getPayload();
            // When the bag holds a section, its name is the primary name and the host is the
            // secondary name. Otherwise the host name itself becomes the primary name and the
            // secondary name is null.
            final ISection section = (ISection) getGenericObject( sectionBag );
            if ( section != null )
            {
                return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.section, section.getName(),
                        getHostName( (PropertyBag) e.getPayload() ), clientID );
            }
            else
            {
                return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.section,
                        getHostName( (PropertyBag) e.getPayload() ), null, clientID );
            }

        case 5:
            PropertyBag bag1 = (PropertyBag) e.getPayload();
            String newName = "";

            IReportObject item = (IReportObject) getGenericObject( bag1 );
            newName = getNewName( bag1 );

            // An explicit new or moved name wins, and the object's own name fills in only when the
            // bag gives none. A plain insert of an object named Text1 has neither name key, so it
            // reports Text1.
            if ( item != null && newName.length() == 0 )
                newName = item.getName();

            return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.reportObject, newName,
                    getHostName( bag1 ), clientID );
        }
        return null;
    }

    /*package*/ static AdvancedClientDocumentEvent customFunctionEvent( ReportClientDocument doc, String clientID,
            CustomFunctionEvent e )
    {
        // The name stays empty when the payload supplies none, including a null payload or a bag
        // without the new name key.
        String name = "";
        // Target value 1 carries a property bag holding the new name. Every other target carries
        // the ICustomFunction itself, so for those the payload must be of that type or null.
        switch ( e.getTarget().getValue() )
        {
        // Adjust name in case of rename
        case 1: {
            PropertyBag bag = (PropertyBag) e.getPayload();
            if ( bag != null && bag.containsKey( "ModifyGeneric_NewName" ) )
            {
                name = bag.getStringValue( "ModifyGeneric_NewName" );
            }

            break;
        }

        default: {
            ICustomFunction function = (ICustomFunction) e.getPayload();

            if ( function != null )
            {
                name = function.getName();
            }
        }
        }
        return new AdvancedClientDocumentEvent( doc, ClientDocumentChangeType.customFunction, name, null, clientID );
    }
}
