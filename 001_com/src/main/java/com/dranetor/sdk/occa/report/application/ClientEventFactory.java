/*
 * Turns change notifications from the database, data-definition, report-definition and
 * custom-function controllers into AdvancedClientDocumentEvent objects for a ReportClientDocument.
 * Each factory method switches on a numeric code carried by the payload to pick a
 * ClientDocumentChangeType, then pulls a name from the payload: a table label or alias, a field's
 * formula form, an index, or a PropertyBag entry. The private helpers read PropertyBag keys in a
 * fixed priority order and are shared by the report-definition and field paths. The switch-based
 * methods return null for any code they do not handle.
 */
package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

class ClientEventFactory {

  /**
   * The label is preferred, and the alias is used only when the label is null or empty and the
   * data is an ITable. For example, label "" with an ITable whose alias is "Orders" yields
   * "Orders". Otherwise the name can stay null or empty.
   */
  static AdvancedClientDocumentEvent createDataSourceEvent(ReportClientDocument document, String source, DatabaseTable dbTable) {
    String name = dbTable.getLabel();
    if (name == null || name.length() == 0)
      if (dbTable.getData() instanceof com.dranetor.sdk.occa.report.data.ITable)
        name = ((com.dranetor.sdk.occa.report.data.ITable) dbTable.getData()).getAlias();
    // Code 1 carries no name. Code 3 names the event with the link kind as a decimal string, so
    // kind 2 becomes "2".
    switch (dbTable.getItem().getCode()) {
      case (1) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.connectionInfo, null, null, source);
      case (2) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.table, name, null, source);
      case (3) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.tableLink, Integer.toString(dbTable.getKind()), null, source);
      case (5) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.dataSource, name, null, source);
      default :
        return null;
    }
  }

  static AdvancedClientDocumentEvent createFieldEvent(ReportClientDocument document, String source, DataDefRequest dbRequest) {
    // Codes 2, 4, 13 and 14 name the event by its index. Codes 1, 6, 7 and 10 cast the value to
    // IField and use its formula form. Code 11 expects a PropertyBag.
    switch (dbRequest.getTarget().getCode()) {
      case (1) :
        // The summary and result cases share the same IField cast and differ only in change type,
        // chosen by whether the value is an ISummaryField.
        if (dbRequest.getValue() instanceof com.dranetor.sdk.occa.report.data.ISummaryField) {
          return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.summaryField, (((com.dranetor.sdk.occa.report.data.IField) dbRequest.getValue())).getFormulaForm(), null, source);
        } else {
          return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.resultField, (((com.dranetor.sdk.occa.report.data.IField) dbRequest.getValue())).getFormulaForm(), null, source);
        }
      case (2) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.group, Integer.toString(dbRequest.getIndex()), null, source);
      case (4) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.filter, Integer.toString(dbRequest.getIndex()), null, source);
      case (6) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.parameterField, ((IField) dbRequest.getValue()).getFormulaForm(), null, source);
      case (7) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.formulaField, ((IField) dbRequest.getValue()).getFormulaForm(), null, source);
      case (10) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.runningTotalField, ((IField) dbRequest.getValue()).getFormulaForm(), null, source);
      case (11) :
        // getNewName gives "" when neither rename key is present, so the event name is never null
        // here.
        String newname = getNewName((PropertyBag) dbRequest.getValue());
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.fieldName, newname, null, source);
      case (13) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.groupSort, Integer.toString(dbRequest.getIndex()), null, source);
      case (14) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.recordSort, Integer.toString(dbRequest.getIndex()), null, source);
      default :
        return null;
    }
  }

  static AdvancedClientDocumentEvent createGroupEvent(ReportClientDocument document, String source, DataDefRequest dbRequest) {
    // Only code 2 is handled. The name comes from getLength, not getIndex as in createFieldEvent.
    switch (dbRequest.getTarget().getCode()) {
      case (2) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.group, Integer.toString(dbRequest.getLength()), null, source);
      default :
        return null;
    }
  }

  static AdvancedClientDocumentEvent createReportElementEvent(ReportClientDocument document, String source, ModifySectionCommand bagReportEvent) {
    // Code 5 also passes the object's section name as the event's second string, while code 4
    // leaves it null.
    switch (bagReportEvent.getChangedObject().getCode()) {
      case (4) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.section, ((com.dranetor.sdk.occa.report.definition.ISection) bagReportEvent.getValue()).getName(), null, source);
      case (5) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.reportObject, ((com.dranetor.sdk.occa.report.definition.IReportObject) bagReportEvent.getValue()).getName(), ((com.dranetor.sdk.occa.report.definition.IReportObject) bagReportEvent.getValue()).getSectionName(), source);
      default :
        return null;
    }
  }

  /**
   * Keys are tried in order: insert/delete host, modify host, then the new section name of a move.
   * Null is returned when none is present.
   */
  private static String getHostName(PropertyBag bag) {
    if (bag.containsKey("InsDelGeneric_HostName")) {
      return bag.getStringValue("InsDelGeneric_HostName");
    } else if (bag.containsKey("ModifyGeneric_HostName")) {
      return bag.getStringValue("ModifyGeneric_HostName");
    } else if (bag.containsKey("MoveGeneric_NewSectionName")) {
      return bag.getStringValue("MoveGeneric_NewSectionName");
    } else
      return null;
  }

  /**
   * The inserted or deleted object wins over the modified new object, and null is returned when
   * neither key exists.
   */
  private static Object getObject(PropertyBag bag) {
    if (bag.containsKey("InsDelGeneric_Object")) {
      return bag.get("InsDelGeneric_Object");
    } else if (bag.containsKey("ModifyGeneric_NewObject")) {
      return bag.get("ModifyGeneric_NewObject");
    } else
      return null;
  }

  /**
   * An empty string rather than null lets callers test length() directly, as
   * createReportDefinitionEvent does for report objects.
   */
  static String getNewName(PropertyBag bag) {
    if (bag.containsKey("ModifyGeneric_NewName")) {
      return bag.getStringValue("ModifyGeneric_NewName");
    } else if (bag.containsKey("MoveGeneric_ObjectName")) {
      return bag.getStringValue("MoveGeneric_ObjectName");
    } else
      return "";
  }

  static AdvancedClientDocumentEvent createReportDefinitionEvent(ReportClientDocument document, String source, ModifySectionCommand reportEvent) {
    Integer theStart;
    switch (reportEvent.getChangedObject().getCode()) {
      case (1) :
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.reportDefinition, null, null, source);
      case (2) :
        // GroupIndex is preferred, then From, else -1. A bag with From=3 and no GroupIndex gives
        // the name "3"; an empty bag gives "-1".
        theStart = ((PropertyBag) reportEvent.getValue()).containsKey("GroupIndex") ? new Integer(((PropertyBag) reportEvent.getValue()).getIntValue("GroupIndex")) : (((PropertyBag) reportEvent.getValue()).containsKey("From") ? new Integer(((PropertyBag) reportEvent.getValue()).getIntValue("From")) : new Integer(-1));
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.areaPair, Integer.toString(theStart.intValue()), null, source);
      case (3) :
        // An explicit Name entry overrides the host-name lookup.
        String name = ((PropertyBag) reportEvent.getValue()).containsKey("Name") ? ((PropertyBag) reportEvent.getValue()).getStringValue("Name") : ClientEventFactory.getHostName((PropertyBag) reportEvent.getValue());
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.area, name, null, source);
      case (4) :
        com.dranetor.sdk.occa.report.definition.ISection section = (com.dranetor.sdk.occa.report.definition.ISection) (ClientEventFactory.getObject((PropertyBag) reportEvent.getValue()));
        // With a section object, its name is the event name and the host is the second string.
        // Without one, the host name itself becomes the event name.
        if (section != null) {
          return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.section, section.getName(), ClientEventFactory.getHostName((PropertyBag) reportEvent.getValue()), source);
        } else
          return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.section, ClientEventFactory.getHostName((PropertyBag) reportEvent.getValue()), null, source);
      case (5) :
        PropertyBag paramBag = (PropertyBag) reportEvent.getValue();
        String objName = "";
        com.dranetor.sdk.occa.report.definition.IReportObject reportObject = (com.dranetor.sdk.occa.report.definition.IReportObject) ClientEventFactory.getObject(paramBag);
        // A rename wins. The object's own name is used only when no rename key gave a non-empty
        // value.
        objName = ClientEventFactory.getNewName(paramBag);
        if (reportObject != null && objName.length() == 0) {
          objName = reportObject.getName();
        }
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.reportObject, objName, ClientEventFactory.getHostName(paramBag), source);
      case (6) :
        PropertyBag bag = (PropertyBag) reportEvent.getValue();
        // Code 6 reports the name from before the change rather than the new one.
        String oldName = bag.getStringValue("ModifyGeneric_OldName");
        return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.reportObject, oldName, ClientEventFactory.getHostName(bag), source);
      default :
        return null;
    }
  }

  static AdvancedClientDocumentEvent createCustomFunctionEvent(ReportClientDocument document, String source, CustomFunctionEvent event) {
    String name = "";
    // Action value 1 treats the data as a PropertyBag holding the new name. Every other action
    // treats it as an ICustomFunction. The name stays "" when the data is null or the key is
    // missing, and unlike the other methods an event is always returned.
    switch (event.getAction().getValue()) {
      case (1) :
        PropertyBag bag = (PropertyBag) event.getData();
        if (bag != null && bag.containsKey("ModifyGeneric_NewName")) {
          name = bag.getStringValue("ModifyGeneric_NewName");
        }
        break;
      default :
        ICustomFunction cf = (ICustomFunction) event.getData();
        if (cf != null) {
          name = cf.getName();
        }
        break;
    }
    return new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.customFunction, name, null, source);
  }

}
