/*
 * Represents a report object that shows one field definition, together with its font and colour,
 * field formatting and base object properties, and keeps each of those property sets pointed at
 * the current field definition and at this object. Objects are built through the static
 * MakeFieldObject factories or Load; helpers then set the field definition, build the formatting
 * properties and, for group name fields, share or default the properties held by the group name
 * definition. Two persistence paths exist: saveContentsIn/loadFrom over archives, and store/Load
 * over the reader and writer types, where the field is written by index and data for an unresolved
 * mapped field is kept so it can be written back. As a dependee listener it reacts when its field
 * definition is deleted, changes value type or is remapped, and it caches its text layout decision
 * until discardCachedFormattingInfo clears it.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.Utilities.FontFactory;
import com.dranetor.Utilities.StringUtil;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalNullPointerException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

import java.awt.Color;
import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

public class FieldObject extends ReportObject implements IDependeeChangedListener {
   private FieldDefinition fieldDefinition = null;
   private FontColourProperties fontColour = null;
   private FieldProperties fieldProperties = null;
   /**
    * Lazily computed result of needsTextLayoutImpl; null means not yet computed, and
    * discardCachedFormattingInfo resets it to null.
    */
   private Boolean cachedNeedsTextLayout;

   /**
    * Returns true only for a summary field whose base value type is not string, when placeholders
    * are not requested and the containing section is a header section; e.g. a numeric sum in a
    * group header with bUsePlaceholders false gives true, while the same sum in a footer, or any
    * non-summary field, gives false.
    */
   boolean usePlaceholderInEpf(boolean bUsePlaceholders) {
      if (this.fieldDefinition != null && this.fieldDefinition.isSummaryField()) {
         if (bUsePlaceholders) {
            return false;
         } else if (this.fieldDefinition.getBaseValueType() == ValueType.string) {
            return false;
         } else {
            Section section = this.containerRef.getSection();
            return section != null && section.isHeaderSection() ? true : false;
         }
      } else {
         return false;
      }
   }

   /**
    * Stores the given instance itself and binds it to the current field definition and to this
    * object, so its formulas format against this field; the argument must not be null.
    */
   public void setFontColour(FontColourProperties fontColour) {
      this.fontColour = fontColour;
      this.fontColour.setFieldDefinitionBeingFormatted(this.fieldDefinition);
      this.fontColour.setReportObjectBeingFormatted(this);
   }

   /**
    * After the superclass stores the adornment, it is rebound to this field definition and object,
    * in the same way as the other property sets.
    */
   void setAdornment(AdornmentProperties adornment) {
      super.setAdornment(adornment);
      this.adornment.setFieldDefinitionBeingFormatted(this.fieldDefinition);
      this.adornment.setReportObjectBeingFormatted(this);
   }

   /**
    * The stored definition is whatever FieldDefinition.SetFieldDefinition returns, with this
    * object passed along; the cached tooltip is cleared so it is rebuilt for the new field, and
    * the property sets are rebound only when the result is non-null.
    */
   public void setFieldDefinition(FieldDefinition fieldDefinition) {
      this.fieldDefinition = FieldDefinition.SetFieldDefinition(this.fieldDefinition, fieldDefinition, this);
      this.cacheToolTipText("");
      if (this.fieldDefinition != null) {
         this.setFieldDefinitionBeingFormatted(this.fieldDefinition);
      }

   }

   public FieldDefinition getFieldDefinition() {
      return this.fieldDefinition;
   }

   public FontColourProperties getFontColour() {
      return this.fontColour;
   }

   public FieldProperties getFieldProperties() {
      return this.fieldProperties;
   }

   /**
    * The stored object is a new FieldProperties built from the argument, never the caller's
    * instance; for a group name field the definition is given that same new object, so both refer
    * to one set of properties.
    */
   public void setFieldProperties(FieldProperties fieldProps) {
      this.fieldProperties = new FieldProperties(fieldProps);
      this.fieldProperties.setFieldDefinitionBeingFormatted(this.fieldDefinition);
      this.fieldProperties.setReportObjectBeingFormatted(this);
      if (this.fieldDefinition instanceof GroupNameFieldDefinition) {
         ((GroupNameFieldDefinition)this.fieldDefinition).setFieldProperties(this.fieldProperties);
      }

   }

   public int fetchYOffsetToBaseline() {
      return -1;
   }

   /**
    * Creates an object with null object and adornment properties and the default font and colour;
    * a null section throws before anything is built.
    */
   public static FieldObject MakeFieldObject(IReportObjectContainer section) {
      if (section == null) {
         throw new CrystalNullPointerException("JRC00004374", "section");
      } else {
         return new FieldObject(section, (ReportObjectProperties)null, (AdornmentProperties)null);
      }
   }

   /**
    * All four arguments are required; any null throws before construction, and the simple helper
    * then fills in field, formatting, font and colour.
    */
   public static FieldObject MakeFieldObject(IReportObjectContainer section, FieldDefinition fieldDef, LogicalFont font, Color colour) {
      if (section != null && fieldDef != null && font != null && colour != null) {
         FieldObject fieldObject = new FieldObject(section, (ReportObjectProperties)null, (AdornmentProperties)null);
         fieldObject.constructorSimpleHelper(section, fieldDef, font, colour);
         return fieldObject;
      } else {
         throw new CrystalNullPointerException("JRC00004375");
      }
   }

   /**
    * Every argument except name must be non-null; name may be null or empty, in which case a name
    * is produced through getName as in the simple factory.
    */
   public static FieldObject MakeFieldObject(IReportObjectContainer section, FieldDefinition fieldDef, ReportObjectProperties props, AdornmentProperties adornment, FieldProperties fieldProps, LogicalFont font, Color colour, String name) {
      if (section != null && fieldDef != null && props != null && adornment != null && fieldProps != null && font != null && colour != null) {
         FieldObject fieldObject = new FieldObject(section, props, adornment);
         fieldObject.constructorComplexHelper(section, fieldDef, props, adornment, fieldProps, font, colour, name);
         return fieldObject;
      } else {
         throw new CrystalNullPointerException("JRC00004376");
      }
   }

   /**
    * Package-private so outside callers go through the factories; section must be non-null because
    * the font manager is taken from its report definition to build default font and colour
    * properties.
    */
   FieldObject(IReportObjectContainer section, ReportObjectProperties props, AdornmentProperties adorn) {
      super(section, props, adorn);
      this.fontColour = new FontColourProperties(section.getReportDefinition().getFontManager(), true);
   }

   /**
    * Clears the field definition through setFieldDefinition so FieldDefinition.SetFieldDefinition
    * handles the old definition before the references here are dropped and the superclass disposes
    * the rest.
    */
   public void dispose() {
      this.setFieldDefinition((FieldDefinition)null);
      this.fontColour = null;
      this.fieldProperties = null;
      this.variableMemberBuffer = null;
      super.dispose();
   }

   /**
    * Order matters: the field definition is set first so the group name checks and value type
    * lookups below have a definition, then fresh properties and font are created, and only then
    * are all property sets bound to field and object.
    */
   private void constructorSimpleHelper(IReportObjectContainer section, FieldDefinition fieldDef, LogicalFont font, Color colour) {
      if (fieldDef == null) {
         throw new CrystalNullPointerException("JRC00004377");
      } else {
         this.setFieldDefinition(fieldDef);
         this.fieldProperties = new FieldProperties();
         this.fontColour = new FontColourProperties(section.getReportDefinition().getFontManager(), font, colour);
         // For group name fields, properties already stored on the definition are applied onto the
         // new ones; otherwise locale defaults for the field's format value type are used, and a
         // fixed currency symbol is switched to floating in both the currency and number settings.
         if (this.fieldDefinition.isGroupNameField()) {
            GroupNameFieldDefinition headingField = (GroupNameFieldDefinition)this.fieldDefinition;
            if (headingField.areFieldPropertiesSet()) {
               this.fieldProperties.applyGroupNameFieldProperties(headingField.getFieldProperties());
            } else {
               this.fieldProperties = SystemFieldProperties.getInstance(this.getReportDefinition().getLocale(), this.fieldDefinition.getValueTypeForFormatOption(), this.fieldProperties);
               NumericFieldProperties currProps = this.fieldProperties.getCurrencyFieldProperties();
               NumericFieldProperties numberProps = this.fieldProperties.getNumberFieldProperties();
               if (currProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
                  currProps.setCurrencySymbolType(CurrencySymbolType.floating);
               }

               if (numberProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
                  numberProps.setCurrencySymbolType(CurrencySymbolType.floating);
               }
            }
         }

         this.setFieldDefinitionBeingFormatted(this.fieldDefinition);
         this.setReportObjectBeingFormatted();
         // The returned name is discarded; the call is made only for its effect on this object,
         // and only when the container is a Section.
         if (section instanceof Section) {
            this.getName();
         }

      }
   }

   /**
    * Same steps as constructorSimpleHelper, except that the given field properties are wrapped in
    * a new FieldProperties and an explicit name is applied at the end.
    */
   private void constructorComplexHelper(IReportObjectContainer section, FieldDefinition fieldDef, ReportObjectProperties props, AdornmentProperties adornment, FieldProperties fieldProps, LogicalFont font, Color colour, String fieldName) {
      if (fieldDef == null) {
         throw new CrystalNullPointerException("JRC00004378");
      } else {
         this.setFieldDefinition(fieldDef);
         if (fieldProps != null) {
            this.fieldProperties = new FieldProperties(fieldProps);
         } else {
            this.fieldProperties = new FieldProperties();
         }

         this.fontColour = new FontColourProperties(section.getReportDefinition().getFontManager(), font, colour);
         if (this.fieldDefinition.isGroupNameField()) {
            GroupNameFieldDefinition headingField = (GroupNameFieldDefinition)this.fieldDefinition;
            if (headingField.areFieldPropertiesSet()) {
               this.fieldProperties.applyGroupNameFieldProperties(headingField.getFieldProperties());
            } else {
               this.fieldProperties = SystemFieldProperties.getInstance(this.getReportDefinition().getLocale(), this.fieldDefinition.getValueTypeForFormatOption(), this.fieldProperties);
               NumericFieldProperties currProps = this.fieldProperties.getCurrencyFieldProperties();
               NumericFieldProperties numberProps = this.fieldProperties.getNumberFieldProperties();
               if (currProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
                  currProps.setCurrencySymbolType(CurrencySymbolType.floating);
               }

               if (numberProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
                  numberProps.setCurrencySymbolType(CurrencySymbolType.floating);
               }
            }
         }

         this.setFieldDefinitionBeingFormatted(this.fieldDefinition);
         this.setReportObjectBeingFormatted();
         // A non-empty name must be accepted by setName, otherwise IllegalStateException is
         // thrown; with a null or empty name the object falls back to getName when placed in a
         // Section.
         if (fieldName != null && fieldName.length() > 0) {
            if (!this.setName(fieldName)) {
               throw new IllegalStateException("Cannot set field object to name=" + fieldName);
            }
         } else if (section instanceof Section) {
            this.getName();
         }

      }
   }

   public TwipSize getDefaultSize() {
      return GetDefaultSize(this.getReportDefinition());
   }

   /**
    * Measures the sample text "DefaultString" in the report's default font chosen by argument 1,
    * so the result depends only on the report, not on this object's field.
    */
   public static TwipSize GetDefaultSize(ReportDefinition reportDef) {
      return reportDef.getDefaultFont(1).getStringSize("DefaultString");
   }

   static final String FIELD_DEFAULT_NAME = "Field";

   /**
    * Inside a grid the name is the grid's name followed by the generated field name, e.g. grid
    * "Grid1" and field short form "{Orders.Amount}" give "Grid1OrdersAmount"; elsewhere either the
    * fixed "Field" or the generated name is used, depending on Use80BaseNamingConvention.
    */
   protected String getBaseName() {
      if (this.isInGridObject()) {
         return this.getGridObject().getName() + generateFieldName(this.fieldDefinition);
      } else {
         return this.Use80BaseNamingConvention() ? "Field" : generateFieldName(this.fieldDefinition);
      }
   }

   protected int getSerialNumberID() {
      return 1;
   }

   /**
    * Builds a name from the field's unique or short form by skipping everything before the first
    * letter and then keeping only letters and digits; e.g. "{Orders.Amount}" gives "OrdersAmount",
    * "1st Qty" gives "stQty", and a text with no letter, such as "123", or a null definition gives
    * "Field".
    */
   static String generateFieldName(FieldDefinition pFieldDef) {
      if (pFieldDef == null) {
         return "Field";
      } else {
         String name = "";
         if (pFieldDef.isGroupNameField()) {
            name = ((GroupNameFieldDefinition)pFieldDef).getUniqueNameForm();
         } else if (pFieldDef.isSummaryField()) {
            name = ((SummaryFieldDefinition)pFieldDef).getUniqueNameForm();
         } else {
            name = pFieldDef.getShortForm();
         }

         char[] chars = name.toCharArray();

         int tempPtr;
         for(tempPtr = 0; tempPtr < chars.length && !Character.isLetter(chars[tempPtr]); ++tempPtr) {
         }

         StringBuilder fieldnamebuffer = new StringBuilder();
         if (tempPtr >= chars.length) {
            return "Field";
         } else {
            while(tempPtr < chars.length) {
               if (Character.isLetterOrDigit(chars[tempPtr])) {
                  fieldnamebuffer.append(chars[tempPtr]);
               }

               ++tempPtr;
            }

            return fieldnamebuffer.toString();
         }
      }
   }

   /**
    * Collects dependency fields from the base object, font and colour, field properties and the
    * field definition into completeSet; fieldProperties is checked for null, fontColour is
    * expected to be set.
    */
   public void buildDependencyFieldSet(Set<FieldDefinition> completeSet, DependencyFieldSetOptions options) {
      super.buildDependencyFieldSet(completeSet, options);
      this.fontColour.buildDependencyFieldSet(completeSet, options);
      if (this.fieldProperties != null) {
         this.fieldProperties.buildDependencyFieldSet(completeSet, options);
      }

      FieldDefinition.BuildDependencyFieldSet(this.fieldDefinition, completeSet, options);
   }

   /**
    * Defaults to writing the field definition inline.
    */
   public void saveContentsIn(IOutputArchive oa) throws SaveLoadException, ArchiveException, NotImplementedException {
      this.saveContentsIn(oa, true);
   }

   /**
    * Writes base contents, a flag, the field definition only when the flag is true, then font and
    * colour and field properties; loadFrom reads the same sequence, so the order must not change,
    * and fieldProperties must be set before saving.
    */
   public void saveContentsIn(IOutputArchive oa, boolean bIncludeFieldDefinition) throws SaveLoadException, ArchiveException, NotImplementedException {
      super.saveContentsIn(oa);
      oa.storeBoolean(bIncludeFieldDefinition);
      if (bIncludeFieldDefinition) {
         this.fieldDefinition.saveContentsIn(oa);
      }

      this.fontColour.saveContentsIn(oa);
      this.fieldProperties.saveContentsIn(oa);
   }

   /**
    * When the stored flag is false the current field definition is kept; font, colour and field
    * properties are always rebuilt from the archive and then bound, and library exceptions from
    * these steps are rethrown wrapped in ArchiveException.
    */
   void loadFrom(IInputArchive ia, IReportObjectContainer objectContainer) throws ArchiveException, SaveLoadException {
      super.loadFrom(ia, objectContainer);
      Section section = this.containerRef.getSection();
      ReportDefinition reportDef = this.getReportDefinition();
      IFieldManager fieldMgr = reportDef.getFieldManager();
      FieldDefinition fieldDef;
      if (ia.loadBoolean()) {
         fieldDef = fieldMgr.loadFieldDefinition(ia, section);
      } else {
         fieldDef = this.getFieldDefinition();
      }

      try {
         this.setFieldDefinition(fieldDef);
         this.fontColour = new FontColourProperties(reportDef.getFontManager());
         this.fontColour.loadFrom(ia, fieldMgr);
         this.fieldProperties = new FieldProperties();
         this.fieldProperties.loadFrom(ia, fieldMgr);
         this.setReportObjectBeingFormatted();
         this.setFieldDefinitionBeingFormatted(this.fieldDefinition);
      } catch (CrystalException e) {
         throw new ArchiveException("", e);
      }
   }

   /**
    * Writes variable members and then object members; the writer calls differ between the grid and
    * section cases and must match, one for one, what the matching load overload reads.
    */
   void store(V writer, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
      if (this.isInGridObject()) {
         writer.A(8503, 3072, 4);
      }

      this.storeVariableMembersWithStartHeader(writer, reportDefinition);
      if (this.isInGridObject()) {
         writer.A();
      }

      this.storeObjectMembers(writer, reportDefinition);
      if (!this.isInGridObject()) {
         writer.A(8502, 3072, 0);
      } else {
         writer.A(8504, 3072, 0);
      }

      writer.A();
   }

   /**
    * The container's kind picks the loader: Section or GridObject; for any other container the
    * assertion fails when assertions are enabled, and otherwise the object is returned without its
    * contents loaded.
    */
   static FieldObject Load(L reader, ReportDefinition reportDef, IReportObjectContainer objectContainer) throws SaveLoadException, ArchiveException {
      FieldObject fieldObject = new FieldObject(objectContainer, (ReportObjectProperties)null, (AdornmentProperties)null);
      if (objectContainer instanceof Section) {
         fieldObject.load(reader, reportDef, (Section)objectContainer);
      } else if (objectContainer instanceof GridObject) {
         fieldObject.load(reader, reportDef, (GridObject)objectContainer);
      } else {
         assert false;
      }

      return fieldObject;
   }

   /**
    * Reads in the order the grid branch of store writes, uses the grid's section for object
    * members, then turns off can-grow and clears the name on every grid-contained field.
    */
   void load(L reader, ReportDefinition reportDef, GridObject gridObject) throws SaveLoadException, ArchiveException {
      assert this.isInGridObject();

      if (this.isInGridObject()) {
         reader.A(8503, 3072, 8001);
         reader.A(8501, 3072, 8001);
         super.load(reader, reportDef);
         this.loadVariableMembers(reader, reportDef);
         reader.A();
         reader.A();
         this.loadObjectMembers(reader, reportDef, gridObject.getSection());

         assert this.objectProperties != null;

         this.objectProperties.setCanGrow(false);
         reader.A(8504, 3072, 8001);
         reader.A();
         this.clearName();
      }

   }

   /**
    * Mirrors the non-grid branch of store: base data and variable members, then object members,
    * then the closing reads.
    */
   void load(L reader, ReportDefinition reportDef, Section section) throws SaveLoadException, ArchiveException {
      super.load(reader, reportDef);
      this.loadVariableMembers(reader, reportDef);
      reader.A();
      this.loadObjectMembers(reader, reportDef, section);
      reader.A(8502, 3072, 8001);
      reader.A();
   }

   /**
    * False once loadVariableMembers found a mapped field it could not resolve; the three mapped
    * fields and the buffer below then keep the stored type, index and remaining raw data so they
    * can be written back.
    */
   private boolean hasValidFieldDefinition = true;
   private int mappedFieldDefinitionType = 0;
   private int mappedFieldDefinitionIndex = 0;
   private int variableMemberBufferLength = 0;
   private byte[] variableMemberBuffer = null;

   /**
    * When a usable definition is present its manager index, mapping need and type value are
    * written; otherwise the remembered mapped index and type are written with mapped set to true,
    * followed by the kept raw data if any, matching the order loadVariableMembers reads:
    * definition by index, boolean, 16-bit unsigned index, enum type, block.
    */
   void storeVariableMembersWithStartHeader(V writer, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
      writer.A(8501, 3072, 2);
      super.store(writer, reportDefinition);
      FieldManager fmr = (FieldManager)reportDefinition.getFieldManager();
      int fieldIndex = 0;
      boolean mapped = false;
      int fieldType = 0;
      if (this.hasValidFieldDefinition && null != this.fieldDefinition) {
         fieldIndex = fmr.getFieldDefinitionIndex(this.fieldDefinition);
         mapped = fmr.isMappingNeeded(this.fieldDefinition);
         fieldType = this.fieldDefinition.getDefinitionType().value();
      } else {
         fieldIndex = this.mappedFieldDefinitionIndex;
         mapped = true;
         fieldType = this.mappedFieldDefinitionType;
      }

      fmr.storeFieldDefinitionByIndex(this.fieldDefinition, writer);
      writer.storeBoolean(mapped);
      writer.storeInt16u(fieldIndex);
      writer.storeEnum(fieldType);
      if (!this.hasValidFieldDefinition && this.variableMemberBufferLength > 0) {
         writer.storeBlock(this.variableMemberBuffer);
      }

      writer.A();
   }

   void storeObjectMembers(V writer, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
      super.storeObjectMembers(writer, reportDefinition);
      this.fontColour.store(writer, reportDefinition);
      this.fieldProperties.store(writer, reportDefinition);
   }

   /**
    * The definition is first set from its stored index; the mapping fields are read only while
    * reader.F() is positive, and a mapped entry replaces the definition when the manager finds it
    * by type and index.
    */
   void loadVariableMembers(L reader, ReportDefinition reportDef) throws SaveLoadException, ArchiveException {
      FieldManager fmr = (FieldManager)reportDef.getFieldManager();
      this.setFieldDefinition(fmr.loadFieldDefinitionByIndex(reader));
      if (reader.F() > 0) {
         boolean mapped = reader.loadBoolean();
         int fieldIndex = reader.loadInt16u();
         int fieldType = reader.loadEnum();
         if (mapped) {
            FieldDefinition fieldDef = null;

            try {
               // An index out of range is treated like a missing definition, so the object falls
               // into the unresolved branch below instead of failing to load.
               fieldDef = fmr.getFieldDefinitionByIndex(FieldDefinitionType.from_int(fieldType), fieldIndex);
            } catch (IndexOutOfBoundsException e) {
               fieldDef = null;
            }

            if (fieldDef != null) {
               this.setFieldDefinition(fieldDef);
            } else {
               // Unresolved mapping: keep the raw remaining data so it can be written back unchanged
               this.hasValidFieldDefinition = false;
               this.mappedFieldDefinitionType = fieldType;
               this.mappedFieldDefinitionIndex = fieldIndex;
               this.variableMemberBufferLength = reader.F();
               if (this.variableMemberBufferLength > 0) {
                  this.variableMemberBuffer = reader.loadBlock(this.variableMemberBufferLength);
               }
            }
         }
      }

   }

   /**
    * Expects fieldProperties to be null and a field definition to be set; group name fields load
    * their properties with an unknown value type, while other fields use their format value type.
    */
   void loadObjectMembers(L reader, ReportDefinition reportDef, Section section) throws SaveLoadException, ArchiveException {
      super.loadObjectMembers(reader, reportDef, section);
      this.fontColour = FontColourProperties.Load(reader, reportDef);
      assert this.fieldProperties == null;

      if (this.fieldDefinition.isGroupNameField()) {
         this.fieldProperties = FieldProperties.Load(reader, reportDef, ValueType.unknown);
      } else {
         this.fieldProperties = FieldProperties.Load(reader, reportDef, this.fieldDefinition.getValueTypeForFormatOption());
      }

      // When the loaded properties ask for system default formatting they are replaced by locale
      // defaults for the base value type, with group name fields using the variant that covers all
      // value types.
      if (this.fieldProperties.isUseSystemDefaultFormatting()) {
         if (this.fieldDefinition.isGroupNameField()) {
            this.fieldProperties = SystemFieldProperties.getInstanceWithAllValueType(this.getReportDefinition().getLocale(), this.fieldDefinition.getBaseValueType(), this.fieldProperties);
         } else {
            this.fieldProperties = SystemFieldProperties.getInstance(this.getReportDefinition().getLocale(), this.fieldDefinition.getBaseValueType(), this.fieldProperties);
         }
      }

      // For a group name field with explicit formatting, the first object loaded seeds the
      // definition's properties and every later object adopts the definition's instance; e.g. two
      // objects for the same group end up sharing the first one's properties.
      if (this.fieldDefinition instanceof GroupNameFieldDefinition && !this.fieldProperties.isUseSystemDefaultFormatting()) {
         GroupNameFieldDefinition headingField = (GroupNameFieldDefinition)this.fieldDefinition;
         if (!headingField.areFieldPropertiesSet()) {
            headingField.setFieldProperties(this.fieldProperties);
         }

         this.fieldProperties = headingField.getFieldProperties();
      }

      this.setFieldDefinitionBeingFormatted(this.fieldDefinition);
      this.setReportObjectBeingFormatted();
   }

   /**
    * Runs only for properties flagged for system default formatting; after applying system
    * defaults, a group name field without stored properties gets locale defaults whose fixed
    * currency symbol is made floating, and these are stored on the definition, while one with
    * stored properties has them applied.
    */
   void setupAfterLoading() {
      super.setupAfterLoading();
      if (this.fieldProperties.isUseSystemDefaultFormatting()) {
         this.fieldProperties = this.fieldProperties.applySystemDefaults(this.getReportDefinition(), this.fieldDefinition);
         if (this.fieldDefinition.isGroupNameField()) {
            GroupNameFieldDefinition headingField = (GroupNameFieldDefinition)this.fieldDefinition;
            if (!headingField.areFieldPropertiesSet()) {
               ValueType valueType = this.fieldDefinition.getValueTypeForFormatOption();
               this.fieldProperties = SystemFieldProperties.getInstance(this.getReportDefinition().getLocale(), valueType, this.fieldProperties);
               NumericFieldProperties numberProps;
               // The number check comes first, so the currency branch runs only for value types
               // that are not numbers.
               if (valueType.isNumber()) {
                  numberProps = this.fieldProperties.getNumberFieldProperties();
                  if (numberProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
                     numberProps.setCurrencySymbolType(CurrencySymbolType.floating);
                  }
               } else if (valueType == ValueType.currency) {
                  numberProps = this.fieldProperties.getCurrencyFieldProperties();
                  if (numberProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
                     numberProps.setCurrencySymbolType(CurrencySymbolType.floating);
                  }
               }

               headingField.setFieldProperties(this.fieldProperties);
            } else {
               this.fieldProperties.applyGroupNameFieldProperties(headingField.getFieldProperties());
            }
         }
      }

   }

   /**
    * The first matching kind wins in the order tested, and 0 is returned when none matches; e.g. a
    * database field gives 1 and a parameter field gives 9.
    */
   public int getFieldType(FieldDefinition fieldDef) {
      int fieldType = 0;
      if (fieldDef.isDatabaseField()) {
         fieldType = 1;
      } else if (fieldDef.isFormulaField()) {
         fieldType = 5;
      } else if (fieldDef.isSummaryField()) {
         fieldType = 6;
      } else if (fieldDef.isSpecialVarField()) {
         fieldType = 7;
      } else if (fieldDef.isGroupNameField()) {
         fieldType = 8;
      } else if (fieldDef.isParameterField()) {
         fieldType = 9;
      }

      return fieldType;
   }

   /**
    * Adds flag bits to getFieldType: 16 for a constant field and 32 for a print-time field; e.g. a
    * constant formula field gives 5 | 16 = 21.
    */
   public int getFieldTypeByte(FieldDefinition fieldDef) {
      int fieldType = this.getFieldType(fieldDef);
      if (fieldDef.isConstantField()) {
         fieldType |= 16;
      }

      if (fieldDef.isPrintTimeField()) {
         fieldType |= 32;
      }

      return fieldType;
   }

   /**
    * Always true inside a grid; otherwise true only when a field definition exists and it is the
    * only user of its database field.
    */
   public boolean mayChangeLinkingStrategy() {
      if (this.isInGridObject()) {
         return true;
      } else {
         return this.fieldDefinition != null && this.fieldDefinition.isOnlyUserOfDatabaseField();
      }
   }

   /**
    * True when any part reports side effects; a null field properties or field definition counts
    * as none.
    */
   public boolean hasSideEffectsOnSharedVariables() {
      return super.hasSideEffectsOnSharedVariables() || this.fontColour.hasSideEffectsOnSharedVariables() || this.fieldProperties != null && this.fieldProperties.hasSideEffectsOnSharedVariables() || this.fieldDefinition != null && this.fieldDefinition.hasSideEffectsOnSharedVariables();
   }

   /**
    * Returns the superclass text unchanged when non-empty and turns null into an empty string.
    */
   public String getToolTipText() {
      String toolTipText = super.getToolTipText();
      if (toolTipText != null && toolTipText.length() > 0) {
         return toolTipText;
      } else {
         return "";
      }
   }

   /**
    * Grid-contained fields are never expandable; otherwise only memo and string fields are, and
    * the field definition must be set.
    */
   public boolean isExpandableObject() {
      if (this.isInGridObject()) {
         return false;
      } else {
         ValueType vt = this.getFieldDefinition().getValueTypeForFormatOption();
         return vt == ValueType.memo || vt == ValueType.string;
      }
   }

   /**
    * Inside a grid the change is handed to the grid as a rectangle at the current position with
    * the new size, and the grid applies it through adjustSize.
    */
   public void setSize(TwipSize size) {
      if (this.isInGridObject()) {
         TwipRect newGridObjectSize = new TwipRect(this.getPosition(), size);
         GridObject grid = this.getGridObject();

         assert grid != null;

         grid.adjustSize(this, newGridObjectSize);
      } else {
         super.setSize(size);
      }

   }

   /**
    * A read-only grid makes every field inside it read-only; otherwise the object's own setting
    * decides.
    */
   public boolean isReadOnly() {
      if (this.isInGridObject() && this.getGridObject().isReadOnly()) {
         return true;
      } else {
         return super.isReadOnly();
      }
   }

   /**
    * True only for a special variable field of type hPageNumber; the object must have a field
    * definition.
    */
   public static boolean ContainsHPageNumber(FieldObject fieldObject) {
      FieldDefinition fieldDef = fieldObject.getFieldDefinition();
      if (!fieldDef.isSpecialVarField()) {
         return false;
      } else {
         SpecialVarFieldDefinition specialDef = (SpecialVarFieldDefinition)fieldDef;
         return specialDef.getSpecialVarFieldType() == SpecialVarFieldType.hPageNumber;
      }
   }

   /**
    * Does nothing when the section is unchanged; for a summary field with an area pair, the field
    * manager is asked for a summary with the same settings over the new section's area pair, and
    * the definition is replaced only if a different instance comes back.
    */
   void setSection(Section section) {
      if (section == this.getSection()) {
         return;
      }

      super.setSection(section);
      if (this.fieldDefinition.isSummaryField()) {
         SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition)this.fieldDefinition;
         if (summaryFieldDef.getAreaPair() != null) {
            SummaryFieldDefinition newSummaryFieldDef = this.getReportDefinition().getFieldManager().getSummaryField(section.getAreaPair(), summaryFieldDef.getSummarizedField(), summaryFieldDef.getSummaryOperation(), summaryFieldDef.getSecondSummarizedField(), summaryFieldDef.getSummaryOperationParameter(), summaryFieldDef.getHierarchicalSummaryType(), summaryFieldDef.getSecondGroupLevelForPercentage(), summaryFieldDef.isPercentageSummary());
            if (newSummaryFieldDef != summaryFieldDef) {
               this.setFieldDefinition(newSummaryFieldDef);
            }
         }
      }

   }

   /**
    * Decides whether formatting can stay after a value type change: numeric stays with numeric,
    * values 9 and 10 only with dateTime, 11 and 13 with 11, 13 or 26, and 15 with 9 or 10; e.g. 11
    * to 26 keeps the format and 9 to 11 does not.
    */
   private static boolean CanKeepFormatProperties(ValueType oldValueType, ValueType newValueType) {
      if (oldValueType.isNumeric()) {
         return newValueType.isNumeric();
      } else {
         switch(oldValueType.value()) {
         case 9:
         case 10:
            return newValueType == ValueType.dateTime;
         case 11:
         case 13:
            switch(newValueType.value()) {
            case 11:
            case 13:
            case 26:
               return true;
            default:
               return false;
            }
         // Without a match the inner switch falls through to the outer default, so any other new
         // type returns false.
         case 15:
            switch(newValueType.value()) {
            case 9:
            case 10:
               return true;
            }
         default:
            return false;
         }
      }
   }

   /**
    * Inside a grid a deletion only clears the field definition; every other case clears the cached
    * tooltip and then acts on the change type.
    */
   public void dependeeChanged(Object dependee, ChangeType changeType, Object newValue) {
      assert dependee instanceof FieldDefinition;

      assert dependee == this.getFieldDefinition();

      if (this.isInGridObject() && changeType == ChangeType.toBeDeleted) {
         this.setFieldDefinition((FieldDefinition)null);
      } else {
         this.cacheToolTipText("");
         switch(changeType) {
         // Outside a grid the field is cleared, then the field heading found by this object's name
         // and the object itself are removed from the report; nothing is removed when the object
         // no longer has a report definition.
         case toBeDeleted:
            this.setFieldDefinition((FieldDefinition)null);
            ReportDefinition reportDefinition = this.getReportDefinition();
            if (reportDefinition == null) {
               return;
            }

            FieldHeadingObject fieldHdg = reportDefinition.findFieldHeading(this.getName());
            if (fieldHdg != null) {
               reportDefinition.clearObject(fieldHdg);
            }

            reportDefinition.clearObject(this);
            break;
         case changeValueType:
            // newValue is passed as the first, old type argument and the definition's current
            // format type as the second; when the format cannot be kept, locale defaults derived
            // from the old properties replace them through setFieldProperties.
            boolean keepFormat = CanKeepFormatProperties((ValueType)newValue, this.fieldDefinition.getValueTypeForFormatOption());
            FieldProperties oldProps = this.getFieldProperties();
            if (!keepFormat) {
               this.setFieldProperties(SystemFieldProperties.getInstance(this.getReportDefinition().getLocale(), this.fieldDefinition.getValueTypeForFormatOption(), oldProps));
            }

            // Group name fields always show a floating currency symbol, so fixed is switched to
            // floating after each value type change.
            if (this.fieldDefinition.isGroupNameField()) {
               NumericFieldProperties currProps = this.fieldProperties.getCurrencyFieldProperties();
               NumericFieldProperties numberProps = this.fieldProperties.getNumberFieldProperties();
               if (currProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
                  currProps.setCurrencySymbolType(CurrencySymbolType.floating);
               }

               if (numberProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
                  numberProps.setCurrencySymbolType(CurrencySymbolType.floating);
               }
            }

            this.setFieldDefinitionBeingFormatted(this.fieldDefinition);
            break;
         // Data size and parameter option changes leave properties as they are and only rebind the
         // property sets to the field.
         case changeDataSize:
         case changeParameterOptions:
            this.setFieldDefinitionBeingFormatted(this.fieldDefinition);
            break;
         case mapFieldDefinition:
            this.setFieldDefinition((FieldDefinition)newValue);
         }

      }
   }

   /**
    * Each property set is checked for null because this runs during construction and loading,
    * before all of them exist.
    */
   void setFieldDefinitionBeingFormatted(FieldDefinition fieldDefinition) {
      if (this.fontColour != null) {
         this.fontColour.setFieldDefinitionBeingFormatted(fieldDefinition);
      }

      if (this.fieldProperties != null) {
         this.fieldProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
      }

      if (this.objectProperties != null) {
         this.objectProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
      }

      if (this.adornment != null) {
         this.adornment.setFieldDefinitionBeingFormatted(fieldDefinition);
      }

   }

   /**
    * After the superclass stores the properties they are bound to this field definition and this
    * object, like the other property sets.
    */
   void setObjectProperties(ReportObjectProperties objectProps) {
      super.setObjectProperties(objectProps);
      this.objectProperties.setFieldDefinitionBeingFormatted(this.fieldDefinition);
      this.objectProperties.setReportObjectBeingFormatted(this);
   }

   /**
    * Null-tolerant for the same reason as setFieldDefinitionBeingFormatted.
    */
   void setReportObjectBeingFormatted() {
      if (this.fontColour != null) {
         this.fontColour.setReportObjectBeingFormatted(this);
      }

      if (this.fieldProperties != null) {
         this.fieldProperties.setReportObjectBeingFormatted(this);
      }

      if (this.objectProperties != null) {
         this.objectProperties.setReportObjectBeingFormatted(this);
      }

      if (this.adornment != null) {
         this.adornment.setReportObjectBeingFormatted(this);
      }

   }

   public boolean hasValidFieldDefinition() {
      return this.hasValidFieldDefinition;
   }

   /**
    * Computes the answer once and reuses it until discardCachedFormattingInfo resets the cache.
    */
   public boolean needsTextLayout() {
      if (this.cachedNeedsTextLayout != null) {
         return this.cachedNeedsTextLayout.booleanValue();
      } else {
         this.cachedNeedsTextLayout = this.needsTextLayoutImpl();
         return this.cachedNeedsTextLayout.booleanValue();
      }
   }

   /**
    * An object that is suppressed with a suppress formula that skipEvaluation says can be skipped
    * never needs layout; any non-default text feature, growth, rotation or full-width weekday
    * enclosure needs it; otherwise a non-string field needs none, and a string field needs it only
    * when taller than 1.5 times the font size, e.g. size 10 with height 16 gives true since 16 >
    * 15.
    */
   private boolean needsTextLayoutImpl() {
      StringFieldProperties strProps = this.getFieldProperties().getStringFieldProperties();
      DateFieldProperties dateProps = this.getFieldProperties().getDateFieldProperties();
      ReportObjectProperties rop = this.getObjectProperties();
      if (!rop.isSuppress() || !FormulaUtils.skipEvaluation(rop.getSuppressFormula())) {
         if (!this.mayGrow() && rop.getRotation() == 0 && strProps.getCharacterSpacing() == 0 && strProps.getLeftIndent() == 0 && strProps.getRightIndent() == 0 && strProps.getFirstLineIndent() == 0 && strProps.getLineSpacingType() == LineSpacingType.multiple && strProps.getLineSpacing() == Paragraph.DoubleToFixedPoint(1.0D) && FormulaUtils.skipEvaluation(strProps.getTextInterpretationFormula()) && strProps.getTextInterpretation() == TextInterpretationType.uninterpreted && FormulaUtils.skipEvaluation(strProps.getReadingOrderFormula()) && strProps.getReadingOrder() == ReadingOrderType.leftToRightOrder && (dateProps == null || dateProps.getDayOfWeekEnclosure() != DayOfWeekEnclosure.inFWParentheses && dateProps.getDayOfWeekEnclosure() != DayOfWeekEnclosure.inFWSquareBrackets)) {
            if (!this.getFieldDefinition().getBaseValueType().equals(ValueType.string)) {
               return false;
            } else {
               FontColourProperties fontColour = this.getFontColour();
               int fSize = fontColour.getFont().getSize();
               return (double)this.getHeight() > 1.5D * (double)fSize;
            }
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * A non-empty string must use an available, existing font that can display all its characters,
    * since canDisplayUpTo returns -1 only then, and must not need bidirectional handling; null or
    * empty strings skip these checks, and in every case only a string field that needs no text
    * layout qualifies.
    */
   public boolean isSimpleStringObject(String string, FontColourProperties fontProps) {
      if (string != null && string.length() > 0) {
         String fontName = fontProps.getFontName();
         if (!FontFactory.isFontAvailable(fontName)) {
            return false;
         }

         Font font = FontFactory.getExistingFont(fontName);
         if (font == null || font.canDisplayUpTo(string) != -1) {
            return false;
         }

         if (StringUtil.mayRequireBidi(string)) {
            return false;
         }
      }

      if (this.getFieldDefinition().getBaseValueType() == ValueType.string) {
         return !this.needsTextLayout();
      } else {
         return false;
      }
   }

   /**
    * Also drops the cached layout decision so the next needsTextLayout call recomputes it from the
    * current properties.
    */
   public void discardCachedFormattingInfo() {
      super.discardCachedFormattingInfo();
      this.cachedNeedsTextLayout = null;
   }

   /**
    * True only when the object's full dependency set equals the set from its field definition
    * alone, meaning formatting adds no other fields; e.g. a suppress formula that reads another
    * field makes the full set larger and gives false.
    */
   public boolean canCacheFormattedFieldObject() {
      Set completeSet = new HashSet();
      DependencyFieldSetOptions options = new DependencyFieldSetOptions();
      this.buildDependencyFieldSet(completeSet, options);
      Set uniqueDependencySet = new HashSet();
      FieldDefinition.BuildDependencyFieldSet(this.getFieldDefinition(), uniqueDependencySet, options);
      return completeSet.size() == uniqueDependencySet.size() && completeSet.containsAll(uniqueDependencySet);
   }

   /**
    * The tag name comes from the report definition, built from the field's full form with the flag
    * set to true; the result of getObjectBaseName is not used.
    */
   String getUniqueTagName() {
      ReportDefinition reportDef = this.getReportDefinition();
      int uniqueID = 0;
      this.getObjectBaseName();
      return reportDef.createUniqueXmlTagName(this.getFieldDefinition().getFullForm(), true);
   }

   /**
    * Base value types 0 to 11, 13 and 15 use the "FormattedField" tag; 12, 14 and any other value
    * use the superclass tag.
    */
   String getCrystalTagName() {
      switch(this.getFieldDefinition().getBaseValueType().value()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 13:
      case 15:
         return "FormattedField";
      case 12:
      case 14:
      default:
         return super.getCrystalTagName();
      }
   }
}
