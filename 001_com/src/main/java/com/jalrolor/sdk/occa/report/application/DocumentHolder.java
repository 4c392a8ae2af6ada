/*
 * Keeps a report definition in step with changes on the data side of a report client document.
 * attachListeners registers one instance on the document's database and rowset controllers,
 * attachChannelListener adds it to a communication channel, and the detach methods remove it.
 * Mapping and rowset events are then forwarded to the data definition controller reached through
 * reportDefController. Some handlers also rewrite report objects or table joins: a group alias
 * rename rebinds field objects, summary remapping rewrites or trims joins, and removing a table or
 * procedure refreshes references to its fields.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.proxy.remoteagent.CommunicationChannel;
import com.jalrolor.proxy.remoteagent.CommunicationChannelEvent;
import com.jalrolor.proxy.remoteagent.ICommunicationChannelEventListener;
import com.jalrolor.sdk.occa.report.data.FieldLinks;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFieldLink;
import com.jalrolor.sdk.occa.report.data.IFieldMappingInfo;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.IProcedure;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.data.TableJoins;
import com.jalrolor.sdk.occa.report.definition.Areas;
import com.jalrolor.sdk.occa.report.definition.IBlobFieldObject;
import com.jalrolor.sdk.occa.report.definition.IFieldObject;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class DocumentHolder implements IDatabaseControllerEventListener, IRowsetControllerEventListener, ICommunicationChannelEventListener {
   /**
    * Set by its owner and must be present before events arrive; only onCommunicationEvent checks
    * it for null, and the other handlers that use it dereference it directly.
    */
   ReportDefController reportDefController = null;

   public DocumentHolder() {
   }

   /**
    * A ReportClientDocument is read through its internal getters; any other document goes through
    * the public getters. If either of those throws, the exception is dropped, and a controller not
    * yet fetched stays null and gets no listener; for example, when getRowsetController throws,
    * the database controller is still attached.
    */
   void attachListeners(IReportClientDocument document) {
      if (document != null) {
         DatabaseController databaseController = null;
         RowsetController rowsetController = null;
         if (document instanceof ReportClientDocument) {
            databaseController = ((ReportClientDocument)document).getDatabaseControllerInternal();
            rowsetController = ((ReportClientDocument)document).getRowsetControllerInternal();
         } else {
            try {
               databaseController = document.getDatabaseController();
               rowsetController = document.getRowsetController();
            } catch (ReportSDKException e) {
            }
         }

         if (databaseController != null) {
            databaseController.addListener(this);
         }

         if (rowsetController != null) {
            rowsetController.addListener(this);
         }
      }

   }

   /**
    * Registers for the result events handled in onCommunicationEvent; a null channel is ignored.
    */
   void attachChannelListener(CommunicationChannel channel) {
      if (channel != null) {
         channel.addListener(this);
      }

   }

   // True when the data source name is qualified by the given alias, as in {alias.field}.
   private boolean matchesTableQualifier(String dataSourceName, String tableAlias) {
      // Example: "{Orders.Amount}" with alias "orders" lowercases to "{orders.amount}", the alias
      // is found at index 1 and index 7 holds '.', so it matches; "{OrdersX.Amount}" fails because
      // index 7 holds 'x'. Only the first occurrence of the alias is tested, and case is ignored.
      if (dataSourceName.charAt(0) != '{') {
         return false;
      } else {
         String lowerSource = dataSourceName.toLowerCase();
         String lowerAlias = tableAlias.toLowerCase();
         if (lowerSource.indexOf(lowerAlias) == 1) {
            if (lowerSource.charAt(lowerAlias.length() + 1) != '.') {
               return false;
            }

            return true;
         } else {
            return false;
         }
      }
   }

   public void onCommunicationEvent(CommunicationChannelEvent event) {
      // Only a result carrying this specific code switches the data definition controller to
      // suppressed; events with no result or any other code change nothing.
      if (this.reportDefController != null && event != null && event.getResultInfo() != null && event.getResultInfo().getResultCode() == -2147217382) {
         this.reportDefController.getDataDefController().setSuppressed(true);
      }

   }

   /**
    * Passes every addition to loadProcedureParameters on the data definition controller.
    */
   public void onAdded(MappingEvent event) {
      reportDefController.getDataDefController().loadProcedureParameters(event);
   }

   public void onAdding(MappingEvent event) throws ReportSDKException {
   }

   public void onAliasChanged(MappingEvent event) {
      // Only group-kind events rename: the event name is the old alias and its tag the new one.
      // Every field and blob field object, in every section of every area, whose data source is
      // qualified by the old alias is rebound to the new one.
      if (event.getType() == MappingKind.GROUP) {
         String oldAlias = event.getName();
         String newAlias = event.getTag();
         Areas areas = this.reportDefController.getReportDefinition().getAreas();
         int areaCount = areas.size();

         for(int areaIndex = 0; areaIndex < areaCount; ++areaIndex) {
            Sections sections = areas.getArea(areaIndex).getSections();
            int sectionCount = sections.size();

            for(int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
               ReportObjects reportObjects = sections.getSection(sectionIndex).getReportObjects();
               int objectCount = reportObjects.size();

               for(int objectIndex = 0; objectIndex < objectCount; ++objectIndex) {
                  IReportObject reportObject = reportObjects.getReportObject(objectIndex);
                  if (reportObject instanceof IFieldObject) {
                     String dataSourceName = ((IFieldObject)reportObject).getDataSourceName();
                     if (this.matchesTableQualifier(dataSourceName, oldAlias)) {
                        ((IFieldObject)reportObject).setDataSourceName(this.rebindDataSourceName(dataSourceName, newAlias));
                     }
                  } else if (reportObject instanceof IBlobFieldObject) {
                     String dataSourceName = ((IBlobFieldObject)reportObject).getDataSourceName();
                     if (this.matchesTableQualifier(dataSourceName, oldAlias)) {
                        ((IBlobFieldObject)reportObject).setDataSourceName(this.rebindDataSourceName(dataSourceName, newAlias));
                     }
                  }
               }
            }
         }
      }

      // Runs for every alias change, whatever its kind, after any renaming above.
      this.reportDefController.getDataDefController().checkSource(event);
   }

   public void onBrowseValuesChanged(RowsetEvent event) {
   }

   /**
    * After a cache status change the data definition controller runs onRowsetRefresh; before one,
    * onCacheStatusChanging has it run applyOnDemandSubreports.
    */
   public void onCacheStatusChanged(RowsetEvent event) {
      this.reportDefController.getDataDefController().onRowsetRefresh(event);
   }

   public void onCacheStatusChanging(RowsetEvent event) {
      this.reportDefController.getDataDefController().applyOnDemandSubreports(event);
   }

   public void onChanged(MappingEvent event) {
   }

   public void onChanging(MappingEvent event) throws ReportSDKException {
      // Acts only on summary mappings whose data is a FieldMappingInfos sent by a
      // DatabaseController. Joins are edited on a deep clone. A mapping with a non-empty target
      // swaps the source field for the target field in the clone's links, while an empty or null
      // target removes the source field from the live links, updates references to it and strips
      // its links from the clone.
      if (event != null && event.getType() == MappingKind.SUMMARY && event.getData() instanceof FieldMappingInfos) {
         DatabaseController controller = null;
         if (event.getSource() instanceof DatabaseController) {
            controller = (DatabaseController)event.getSource();
         }

         if (controller != null) {
            int joinsChanged = 0;
            TableJoins joins = null;
            TableJoins tableJoins = controller.getDatabase().getTableJoins();
            // With no joins, joins stays null, so replacements are skipped and only the removal
            // steps run.
            if (tableJoins != null && tableJoins.size() > 0) {
               joins = (TableJoins)tableJoins.clone(true);
            }

            FieldMappingInfos infos = (FieldMappingInfos)event.getData();

            for(int index = 0; index < infos.size(); ++index) {
               IFieldMappingInfo fieldMappingInfo = infos.getFieldMappingInfo(index);
               String sourceField = fieldMappingInfo.getSourceField();
               String targetField = fieldMappingInfo.getTargetField();
               IField field = this.reportDefController.getDataDefController().findFieldByFormulaForm(sourceField);
               if (targetField != null && !targetField.equals("")) {
                  if (joins != null && this.replaceJoinField(joins, field, this.reportDefController.getDataDefController().findFieldByFormulaForm(targetField))) {
                     joinsChanged = 1;
                  }
               } else {
                  controller.removeFieldFromLinks(field);
                  this.reportDefController.updateFieldReferences(field);
                  this.removeJoinFieldLinks(joins, field);
               }
            }

            // Runs only after at least one replacement. Clone and live joins are paired by index
            // and walked from the end. Each clone link whose from and to field types are no longer
            // compatible is removed, at the same index, from a fresh copy of the live join. A join
            // left with no links is removed, and one that lost some is replaced by the copy
            // through modifyTableJoin.
            if (joins != null && joinsChanged != 0) {
               for(int joinIndex = joins.size() - 1; joinIndex >= 0; --joinIndex) {
                  int linkRemoved = 0;
                  ITableJoin cloneJoin = joins.getTableJoin(joinIndex);
                  ITableJoin originalJoin = tableJoins.getTableJoin(joinIndex);
                  ITableJoin editedJoin = (ITableJoin)originalJoin.clone(true);
                  FieldLinks fieldLinks = cloneJoin.getFieldLinks();

                  // Walking backwards keeps the indices still to visit valid after a removal from
                  // editedJoin.
                  for(int linkIndex = fieldLinks.size() - 1; linkIndex >= 0; --linkIndex) {
                     if (!controller.areFieldTypesCompatible(fieldLinks.getFieldLink(linkIndex).getFromField().getType(), fieldLinks.getFieldLink(linkIndex).getToField().getType())) {
                        linkRemoved = 1;
                        editedJoin.getFieldLinks().remove(linkIndex);
                     }
                  }

                  if (editedJoin.getFieldLinks().size() == 0) {
                     controller.removeTableJoin(originalJoin);
                  } else if (linkRemoved != 0) {
                     controller.modifyTableJoin(originalJoin, editedJoin);
                  }
               }
            }
         }
      }

   }

   /**
    * Rewrites links in place on the given joins, which the caller passes as its clone. The from
    * field is tested first, so a link whose two ends both equal the field has only its from end
    * replaced. Returns true if any link changed, and false when any argument is null.
    */
   private boolean replaceJoinField(TableJoins joins, IField field, IField newField) {
      if (joins != null && field != null && newField != null) {
         boolean replaced = false;

         for(int joinIndex = 0; joinIndex < joins.size(); ++joinIndex) {
            FieldLinks fieldLinks = joins.getTableJoin(joinIndex).getFieldLinks();

            for(int linkIndex = 0; linkIndex < fieldLinks.size(); ++linkIndex) {
               IFieldLink fieldLink = fieldLinks.getFieldLink(linkIndex);
               if (DataDefinitionHelper.areEqualFields(fieldLink.getFromField(), field)) {
                  fieldLink.setFromField(newField);
                  replaced = true;
               } else if (DataDefinitionHelper.areEqualFields(fieldLink.getToField(), field)) {
                  fieldLink.setToField(newField);
                  replaced = true;
               }
            }
         }

         return replaced;
      } else {
         return false;
      }
   }

   /**
    * Both loops run from the end so that removing a link or a join does not skip the next entry. A
    * link goes if either end equals the field, and a join left with no links is dropped as well.
    * Returns true if any link was removed; a null joins or field returns false.
    */
   private boolean removeJoinFieldLinks(TableJoins joins, IField field) {
      if (joins != null && field != null) {
         boolean removed = false;

         for(int joinIndex = joins.size() - 1; joinIndex >= 0; --joinIndex) {
            FieldLinks fieldLinks = joins.getTableJoin(joinIndex).getFieldLinks();

            for(int linkIndex = fieldLinks.size() - 1; linkIndex >= 0; --linkIndex) {
               IFieldLink fieldLink = fieldLinks.getFieldLink(linkIndex);
               if (DataDefinitionHelper.areEqualFields(fieldLink.getFromField(), field) || DataDefinitionHelper.areEqualFields(fieldLink.getToField(), field)) {
                  fieldLinks.remove(linkIndex);
                  removed = true;
               }
            }

            if (fieldLinks.size() == 0) {
               joins.remove(joinIndex);
            }
         }

         return removed;
      } else {
         return false;
      }
   }

   /**
    * Every data source change is forwarded to checkFieldMapping.
    */
   public void onDataSourceChanged(MappingEvent event) {
      reportDefController.getDataDefController().checkFieldMapping(event);
   }

   public void onDataSourceChanging(MappingEvent event) {
   }

   public void onRemoved(MappingEvent event) {
   }

   public void onRemoving(MappingEvent event) throws ReportSDKException {
      // Acts only for the mapping kind with code 2, refreshing references before the object goes:
      // each data field of a table, and each parameter field of a procedure, taken from the last
      // parameter backwards. Any exception raised while doing so is caught and dropped, so the
      // removal goes ahead.
      if (event.getType().getCode() == 2) {
         Object object = event.getData();

         try {
            if (object instanceof ITable) {
               Fields dataFields = ((ITable)object).getDataFields();
               int fieldCount = dataFields.size();

               for(int index = 0; index < fieldCount; ++index) {
                  this.reportDefController.updateFieldReferences(dataFields.getField(index));
               }
            }

            if (object instanceof IProcedure) {
               Fields parameters = ((IProcedure)object).getParameters();

               for(int index = parameters.size() - 1; index >= 0; --index) {
                  IField field = parameters.getField(index);
                  if (field instanceof IParameterField) {
                     IParameterField param = (IParameterField)field;
                     this.reportDefController.updateFieldReferences(param);
                  }
               }
            }
         } catch (Exception e) {
         }
      }

   }

   public void onRowsetBatchChanged(RowsetEvent event) {
   }

   public void onRowsetChanged(RowsetEvent event) {
   }

   public void onSearchResultChanged(RowsetEvent event) {
   }

   public void onTotallerChanged(RowsetEvent event) {
   }

   /**
    * Mirrors attachListeners, fetching the controllers the same way and removing the listener from
    * each one found.
    */
   void detachListeners(IReportClientDocument document) {
      if (document != null) {
         DatabaseController databaseController = null;
         RowsetController rowsetController = null;
         if (document instanceof ReportClientDocument) {
            databaseController = ((ReportClientDocument)document).getDatabaseControllerInternal();
            rowsetController = ((ReportClientDocument)document).getRowsetControllerInternal();
         } else {
            try {
               databaseController = document.getDatabaseController();
               rowsetController = document.getRowsetController();
            } catch (ReportSDKException e) {
            }
         }

         if (databaseController != null) {
            databaseController.removeListener(this);
         }

         if (rowsetController != null) {
            rowsetController.removeListener(this);
         }
      }

   }

   void detachChannelListener(CommunicationChannel channel) {
      if (channel != null) {
         channel.removeListener(this);
      }

   }

   /**
    * Replaces everything before the first character with code 46 by '{' plus the new alias and
    * keeps the rest, so the old alias and its opening brace are dropped.
    */
   private String rebindDataSourceName(String dataSourceName, String alias) {
      return '{' + alias + dataSourceName.substring(dataSourceName.indexOf(46));
   }
}
