/*
 * Links a report parameter field to a linking field and, optionally, a linked field, and listens
 * for changes to those fields. It writes the link to two pairs of archive formats: store/load and
 * saveContentsIn/loadFrom. In each pair the read order must match the write order. The loaders
 * restore the linking field but keep only numeric IDs for the parameter and the linked field.
 * initializeAfterLoad then resolves them: the linked field comes from its saved type and index or,
 * when the type is unknown, from a long form embedded in a "Pm-" parameter name. A linked field
 * whose base value type does not suit the linking field is dropped.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.collection.IAssociationItem;
import com.dranetor.reports.common.value.ValueType;

import org.apache.log4j.Logger;

public class ParameterLinkItem implements IDependeeChangedListener, IAssociationItem {
   private static final Logger logger;
   private static final String WIZARD_MAKE_PROMPT_VAR_PREFIX = "Pm-";
   private static final int LEN_WIZARD_MAKE_PROMPT_VAR_PREFIX;
   /**
    * Set from the parameter field on save and from the archive on load. initializeAfterLoad reads
    * it to find the parameter field.
    */
   private int parameterFieldID = 0;
   /**
    * Type and index together locate the linked field in the field manager; unknown means no index
    * lookup is done.
    */
   private FieldDefinitionType linkedFieldType;
   private int linkedFieldID;
   private FieldDefinition linkingFieldDef;
   private ParameterFieldDefinition parameterFieldDef;
   private FieldDefinition linkedFieldDef;
   private ParameterLinkObject linkObj;

   /**
    * Used by Load, which fills the fields from the archive afterwards.
    */
   ParameterLinkItem() {
      this.linkedFieldType = FieldDefinitionType.unknown;
      this.linkedFieldID = 0;
      this.linkingFieldDef = null;
      this.parameterFieldDef = null;
      this.linkedFieldDef = null;
      this.linkObj = null;
   }

   public ParameterLinkItem(ParameterFieldDefinition parameterField, FieldDefinition linkingField, FieldDefinition linkedField, ParameterLinkObject linkObj) {
      this.linkedFieldType = FieldDefinitionType.unknown;
      this.linkedFieldID = 0;
      this.linkingFieldDef = null;
      this.parameterFieldDef = null;
      this.linkedFieldDef = null;
      this.linkObj = null;
      // The parameter must be set before the linked field, because setLinkedFieldDefinition
      // compares against it. A linked field that is the parameter itself is then shared rather
      // than passed through SetFieldDefinition a second time.
      this.setParameterFieldDefinition(parameterField);
      this.setLinkingFieldDefinition(linkingField);
      this.setLinkedFieldDefinition(linkedField);
      this.linkObj = linkObj;
      this.linkedFieldType = linkedField == null ? FieldDefinitionType.unknown : linkedField.getDefinitionType();
   }

   /**
    * When the linked field is a separate object, it is released first while the parameter is still
    * set. The final call then finds the parameter null and the argument null, so it just clears
    * the reference.
    */
   void dispose() {
      if (this.linkedFieldDef != this.parameterFieldDef) {
         this.setLinkedFieldDefinition((FieldDefinition)null);
      }
      this.setParameterFieldDefinition((ParameterFieldDefinition)null);
      this.setLinkingFieldDefinition((FieldDefinition)null);
      this.setLinkedFieldDefinition((FieldDefinition)null);
   }

   /**
    * The two checks are independent. Deletion of any of the three fields makes the owning link
    * object delete this item, and a remap of the linking field rebinds it to the new definition.
    */
   public void dependeeChanged(Object dependee, ChangeType changeType, Object newValue) {
      if (ChangeType.toBeDeleted == changeType && (dependee == this.linkingFieldDef || dependee == this.parameterFieldDef || dependee == this.linkedFieldDef)) {
         this.linkObj.deleteParameterLinkItem(this);
      }

      if (ChangeType.mapFieldDefinition == changeType && newValue instanceof FieldDefinition && this.linkingFieldDef == dependee) {
         this.setLinkingFieldDefinition((FieldDefinition)newValue);
      }

   }

   /**
    * Matches only an Integer key against the parameter field's ID: Integer 5 matches a parameter
    * with ID 5. A Long key, a null key or a missing parameter gives false.
    */
   public boolean equalKey(Object key) {
      if (key == null) {
         return false;
      } else if (!(key instanceof Integer)) {
         return false;
      } else if (this.parameterFieldDef == null) {
         return false;
      } else {
         Integer id = (Integer)key;
         return this.parameterFieldDef.getID() == id;
      }
   }

   /**
    * Both getters need a parameter field; with none set they throw NullPointerException.
    */
   public String getParameterName() {
      return this.parameterFieldDef.getName();
   }

   public int getParameterFieldID() {
      return this.parameterFieldDef.getID();
   }

   public FieldDefinition getLinkingFieldDefinition() {
      return this.linkingFieldDef;
   }

   public ParameterFieldDefinition getParameterFieldDefinition() {
      return this.parameterFieldDef;
   }

   public FieldDefinition getLinkedFieldDefinition() {
      return this.linkedFieldDef;
   }

   void setLinkingFieldDefinition(FieldDefinition field) {
      // SetFieldDefinition receives the old field, the new one and this item, and its result
      // becomes the stored reference.
      this.linkingFieldDef = FieldDefinition.SetFieldDefinition(this.linkingFieldDef, field, this);
   }

   void setLinkedFieldDefinition(FieldDefinition field) {
      if (this.parameterFieldDef == field) {
         this.linkedFieldDef = this.parameterFieldDef;
      } else {
         this.linkedFieldDef = FieldDefinition.SetFieldDefinition(this.linkedFieldDef, field, this);
      }

      // The type always tracks the current linked field, falling back to unknown when it is null.
      this.linkedFieldType = this.linkedFieldDef == null ? FieldDefinitionType.unknown : this.linkedFieldDef.getDefinitionType();
   }

   void setParameterFieldDefinition(ParameterFieldDefinition field) {
      this.parameterFieldDef = (ParameterFieldDefinition)FieldDefinition.SetFieldDefinition(this.parameterFieldDef, field, this);
   }

   /**
    * Valid means only that linking and parameter fields are set. A parameter the report does not
    * use produces a debug message but still counts as valid.
    */
   boolean isValid() {
      if (this.linkingFieldDef != null && this.parameterFieldDef != null) {
         if (!this.parameterFieldDef.getFieldManager().getReportDefinition().fieldIsInUse(this.parameterFieldDef) && logger.isDebugEnabled()) {
            logger.debug("Warning: ParameterLinkItem is not linked for this Subreport: " + this.parameterFieldDef.getFieldManager().getReportDefinition().getDocument().getReportName());
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * The linking field must already be restored by load or loadFrom, because the long-form lookup
    * reads it.
    */
   void initializeAfterLoad(ReportDocument document) {
      IReportDefinition reportDefinition = document.getReportDefinition();
      FieldManager fieldManager = (FieldManager)reportDefinition.getFieldManager();
      ParameterFieldDefinition parameterField = fieldManager.findParameterFieldDef(this.parameterFieldID);
      this.setParameterFieldDefinition(parameterField);
      Object unused = null;
      if (this.linkedFieldType == FieldDefinitionType.unknown) {
         FieldDefinition linkedFromParameter = this.getLinkedFieldFromParameter(reportDefinition);
         if (linkedFromParameter != null) {
            this.setLinkedFieldDefinition(linkedFromParameter);
         }
      } else {
         // A missing field fails the assertion only when assertions are enabled; otherwise the
         // linked field becomes null.
         FieldDefinition linkedByIndex = fieldManager.getFieldDefinitionByIndex(this.linkedFieldType, this.linkedFieldID);
         assert linkedByIndex != null;
         this.setLinkedFieldDefinition(linkedByIndex);
      }

      // drop the linked field unless its base type is compatible with the linking field
      if (this.linkedFieldDef != null && this.linkingFieldDef != null) {
         ValueType linkingType = this.linkingFieldDef.getFullValueType().getBaseValueType();
         ValueType linkedType = this.linkedFieldDef.getFullValueType().getBaseValueType();
         // The link is kept when the base types are equal, when both are numeric, or when the pair
         // is member and string in either order. Any other pairing, such as string against a
         // numeric type, clears the linked field.
         if (linkingType != linkedType && (!linkingType.isNumeric() || !linkedType.isNumeric()) && (linkingType != ValueType.member || linkedType != ValueType.string) && (linkingType != ValueType.string || linkedType != ValueType.member)) {
            this.setLinkedFieldDefinition((FieldDefinition)null);
         }
      }

   }

   private FieldDefinition getLinkedFieldFromParameter(IReportDefinition reportDefinition) {
      String linkingLongForm = this.linkingFieldDef.getLongForm();
      assert this.parameterFieldDef != null;
      // The search runs only when the parameter's long form does not contain the linking field's
      // long form.
      if (this.parameterFieldDef != null && this.parameterFieldDef.getLongForm().indexOf(linkingLongForm) == -1) {
         String linkedLongForm = this.extractLinkedFieldLongForm(this.parameterFieldDef.getLongForm());
         if (linkedLongForm != null) {
            return this.findLinkedFieldFromLongForm(reportDefinition, linkedLongForm);
         }
      }

      return null;
   }

   // takes the field long form out of a wizard-made prompt name, up to any "??"
   private String extractLinkedFieldLongForm(String parameterLongForm) {
      // Skips the three-character prefix plus one more character, then cuts at "??". For example,
      // "Pm-xOrders.Amount??1" gives "Orders.Amount", while "Pm-x" gives an empty string. Names
      // without the prefix, or "Pm-" alone, give null.
      if (parameterLongForm.startsWith("Pm-") && parameterLongForm.length() > "Pm-".length()) {
         String longForm = parameterLongForm.substring(1 + LEN_WIZARD_MAKE_PROMPT_VAR_PREFIX);
         int separatorIndex = longForm.indexOf("??");
         if (separatorIndex != -1) {
            longForm = longForm.substring(0, separatorIndex);
         }

         return longForm;
      } else {
         return null;
      }
   }

   private FieldDefinition findLinkedFieldFromLongForm(IReportDefinition reportDefinition, String longForm) {
      // Candidates are tried in a fixed order: database, summary, formula, group name. The first
      // exact long-form match wins. An empty or null long form finds nothing.
      if (longForm != null && longForm.length() != 0) {
         FieldManager fieldManager = (FieldManager)reportDefinition.getFieldManager();
         // The long form is split at the first dot only: "Orders.Amount" gives table "Orders" and
         // field "Amount". A long form without a dot skips the database lookup.
         String[] parts = StringUtil.split(longForm, ".", 2);
         if (parts.length == 2) {
            String tableName = parts[0];
            String fieldName = parts[1];

            try {
               DatabaseFieldDefinition databaseField = fieldManager.makeDatabaseFieldDef(fieldName, tableName);
               if (databaseField != null) {
                  return databaseField;
               }
            } catch (FieldNotFoundException e) {
               logger.error("[JLin]", e);
            }
         }

         int count = fieldManager.getNSummaryFields();

         for(int i = 0; i < count; ++i) {
            SummaryFieldDefinition summaryField = fieldManager.getNthSummaryField(i);
            if (longForm.equals(summaryField.getLongForm())) {
               return summaryField;
            }
         }

         count = fieldManager.getNFormulaFields();

         for(int i = 0; i < count; ++i) {
            FormulaFieldDefinition formulaField = fieldManager.getNthFormulaField(i);
            if (longForm.equals(formulaField.getLongForm())) {
               return formulaField;
            }
         }

         count = fieldManager.getNGroupNameFields();

         for(int i = 0; i < count; ++i) {
            GroupNameFieldDefinition groupNameField = fieldManager.getNthGroupNameField(i);
            if (longForm.equals(groupNameField.getLongForm())) {
               return groupNameField;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * The section code is taken from the first footer section of the summary field's area pair.
    */
   private SectionCode getSummaryFieldSectionCode(FieldDefinition field) {
      assert field != null && field.isSummaryField();
      SummaryFieldDefinition summaryField = (SummaryFieldDefinition)field;
      AreaPair areaPair = summaryField.getAreaPair();
      assert areaPair != null && areaPair.getFooter().getSections().size() > 0;
      Section section = (Section)areaPair.getFooter().getSections().get(0);
      assert section != null;
      return section.getSectionCode();
   }

   void store(V archive) throws SaveLoadException, ArchiveException {
      archive.A(8862, 3072, 1);
      // The ID is refreshed from the live parameter so the archive matches its current state.
      this.parameterFieldID = this.parameterFieldDef.getID();
      archive.storeInt16u(this.parameterFieldID);
      this.linkingFieldDef.getFieldManager().storeFieldDefinitionByIndex(this.linkingFieldDef, archive);
      // A linked field that the field manager cannot index, giving -1, is written as absent.
      boolean noLinkedField = this.linkedFieldDef == null;
      if (this.linkedFieldDef != null) {
         this.linkedFieldID = ((FieldManager)this.linkedFieldDef.getFieldManager()).getFieldDefinitionIndex(this.linkedFieldDef);
         if (this.linkedFieldID == -1) {
            noLinkedField = true;
         }
      }

      // Written in order: parameter ID, the linking field by index, the absence flag, then the
      // type (or -1 for unknown) and the index. load reads the values back in the same order.
      archive.storeBoolean(noLinkedField);
      if (!noLinkedField) {
         if (this.linkedFieldType == FieldDefinitionType.unknown) {
            archive.storeEnum(-1);
         } else {
            archive.storeEnum(this.linkedFieldType.value());
         }

         this.linkedFieldID = ((FieldManager)this.linkedFieldDef.getFieldManager()).getFieldDefinitionIndex(this.linkedFieldDef);
         assert this.linkedFieldID != -1 : "Field definition not found";
         if (this.linkedFieldID == -1) {
            throw new SaveLoadException("JRC00001322", "", ReportDefinitionResources.getFactory(), "FailedToStoreFieldDefByIndex");
         }

         archive.storeInt16u(this.linkedFieldID);
      }

      archive.A();
   }

   /**
    * Returns an item whose parameter and linked field are still unresolved; initializeAfterLoad
    * finishes them.
    */
   static ParameterLinkItem Load(L archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
      ParameterLinkItem item = new ParameterLinkItem();
      item.load(archive, reportDefinition);
      return item;
   }

   private void load(L archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
      archive.A(8862, 3072, 8001);
      this.parameterFieldID = archive.loadInt16u();
      Object unused = null;
      assert this.linkingFieldDef == null;
      this.setLinkingFieldDefinition(reportDefinition.getFieldManager().loadFieldDefinitionByIndex(archive));
      boolean noLinkedField = archive.loadBoolean();
      if (!noLinkedField) {
         int typeValue = archive.loadEnum();
         // A negative value is the -1 that store writes for an unknown type.
         if (typeValue < 0) {
            this.linkedFieldType = FieldDefinitionType.unknown;
         } else {
            this.linkedFieldType = FieldDefinitionType.from_int(typeValue);
         }

         this.linkedFieldID = archive.loadInt16u();
      }

      archive.A();
   }

   /**
    * Written in order: parameter ID, a summary flag, the section code for a summary linking field,
    * the linking field's contents, then the absence flag, type and index. loadFrom reads the
    * values back in the same order.
    */
   void saveContentsIn(IOutputArchive archive) throws SaveLoadException, ArchiveException {
      assert this.parameterFieldDef != null;
      this.parameterFieldID = this.parameterFieldDef.getID();
      archive.storeInt16u(this.parameterFieldID);
      boolean isSummary = false;
      if (this.linkingFieldDef.isSummaryField()) {
         isSummary = true;
      }

      archive.storeBoolean(isSummary);
      if (isSummary) {
         SectionCode sectionCode = this.getSummaryFieldSectionCode(this.linkingFieldDef);
         assert sectionCode != null;
         sectionCode.saveContentsIn(archive);
      }

      this.linkingFieldDef.saveContentsIn(archive);
      boolean noLinkedField = this.linkedFieldDef == null;
      archive.storeBoolean(noLinkedField);
      if (!noLinkedField) {
         if (this.linkedFieldType == FieldDefinitionType.unknown) {
            archive.storeEnum(-1);
         } else {
            archive.storeEnum(this.linkedFieldType.value());
         }

         this.linkedFieldID = ((FieldManager)this.linkedFieldDef.getFieldManager()).getFieldDefinitionIndex(this.linkedFieldDef);
         assert this.linkedFieldID >= 0;
         archive.storeInt16u(this.linkedFieldID);
      }

   }

   public void loadFrom(IInputArchive archive, FieldManager fieldManager) throws SaveLoadException, ArchiveException {
      this.parameterFieldID = archive.loadInt16u();
      Object unused = null;
      assert this.linkingFieldDef == null;
      boolean isSummary = archive.loadBoolean();
      Section section = null;
      // The section code lets the summary linking field be rebuilt against its own section.
      if (isSummary) {
         SectionCode sectionCode = SectionCode.loadFrom(archive);
         IReportDefinition reportDefinition = fieldManager.getReportDefinition();
         assert reportDefinition != null;
         section = reportDefinition.getSection(sectionCode);
      }

      this.setLinkingFieldDefinition(fieldManager.loadFieldDefinition(archive, section));
      boolean noLinkedField = archive.loadBoolean();
      if (!noLinkedField) {
         int typeValue = archive.loadEnum();
         if (typeValue < 0) {
            this.linkedFieldType = FieldDefinitionType.unknown;
         } else {
            this.linkedFieldType = FieldDefinitionType.from_int(typeValue);
         }

         this.linkedFieldID = archive.loadInt16u();
      }

   }

   static {
      // The prefix length is 3; extractLinkedFieldLongForm uses it to skip past "Pm-".
      logger = Logger.getLogger(com.dranetor.reports.reportdefinition.ParameterLinkItem.class);
      LEN_WIZARD_MAKE_PROMPT_VAR_PREFIX = "Pm-".length();
   }
}
