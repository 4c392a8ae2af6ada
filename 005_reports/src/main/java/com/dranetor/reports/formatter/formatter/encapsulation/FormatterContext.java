/*
 * Keeps the per-format bookkeeping that formatting and encapsulation share, chiefly by giving
 * report elements integer indices so records can refer to them by number. Each kind of element has
 * a register method and a matching index lookup, and elements must be registered before they are
 * looked up; the key-set getters expose what has been registered. Sections and report objects are
 * indexed per owning report document, and owned objects per report definition, so the same index
 * can occur under different reports. The context also carries the format id, the rendering and
 * suppression flags, the image type and the output and page sizes.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.collections.OrderedMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.ChecksummedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BorderSettings;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.GridPosition;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionFormat;
import com.dranetor.reports.reportdefinition.TextFormatProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormatterContext {
   /**
    * Set once in the constructor; FieldEncapsulator passes it when opening group-name, parameter
    * and special-variable records.
    */
   protected int formatId = 0;
   protected boolean cached = false;
   protected boolean suppressed = false;
   protected boolean rendering = false;
   /**
    * The constructor sets this to BITMAP_AND_METAFILE; keepEmptyFields starts as true.
    */
   protected FormatterContext.ImageType imageType;
   protected boolean exporting;
   protected boolean keepEmptyFields;
   /**
    * May hold repeated names because addFormulaName does not check, so indexOfFormulaName finds
    * the first occurrence.
    */
   protected List formulaNames;
   protected List sharedElements;
   protected List formattedSubreports;
   /**
    * Maps a report document to a map from section to that section's Integer index within the
    * document.
    */
   protected Map sectionsByOwner;
   /**
    * Maps a report definition to the list of checksummed objects it owns; an object's index is its
    * list position.
    */
   protected Map objectsByOwner;
   /**
    * Maps a report document to a map from report object to an ObjectEntry holding its index and
    * optional format.
    */
   protected Map reportObjectsByOwner;
   protected IdAssigner fontColourMap;
   protected IdAssigner adornmentMap;
   protected IdAssigner reportObjectPropMap;
   protected IdAssigner fieldMap;
   protected IdAssigner sectionPropMap;
   /**
    * Maps a wrapped group path to its Integer index, numbered in order of first registration.
    */
   protected Map groupPathIndex;
   protected TwipSize outputFormat;
   private GridPosition pageSize;
   private TwipSize defaultOutput;
   /**
    * One shared empty text format, given by registerField to the trimmed properties of every field
    * that is not a number.
    */
   private static final TextFormatProperties emptyDefaults = new TextFormatProperties();

   public FormatterContext(int formatId) {
      this.imageType = FormatterContext.ImageType.BITMAP_AND_METAFILE;
      this.exporting = false;
      this.keepEmptyFields = true;
      this.formulaNames = new ArrayList();
      this.sharedElements = new ArrayList();
      this.formattedSubreports = new ArrayList();
      this.sectionsByOwner = new HashMap();
      this.objectsByOwner = new HashMap();
      this.reportObjectsByOwner = new HashMap();
      this.fontColourMap = new IdAssigner();
      this.adornmentMap = new IdAssigner();
      this.reportObjectPropMap = new IdAssigner();
      this.fieldMap = new IdAssigner();
      this.sectionPropMap = new IdAssigner();
      this.groupPathIndex = new OrderedMap();
      this.outputFormat = TwipSize.DEFAULT;
      this.pageSize = null;
      this.defaultOutput = null;
      this.formatId = formatId;
   }

   public int getFormatId() {
      return this.formatId;
   }

   public void setCached(boolean cached) {
      this.cached = cached;
   }

   public boolean isCached() {
      return this.cached;
   }

   public void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
   }

   public boolean isSuppressed() {
      return this.suppressed;
   }

   public boolean isExporting() {
      return this.exporting;
   }

   /**
    * Reports a failed assertion on every call and ignores its argument.
    */
   public void rejectIncludeFieldValues(boolean includeFieldValues) {
      CrystalAssert.assertTrue(false, "setIncludeFieldValues should not be called");
   }

   public boolean isRendering() {
      return this.rendering;
   }

   public void setRendering(boolean rendering) {
      this.rendering = rendering;
   }

   public void setKeepEmptyFields(boolean keepEmptyFields) {
      this.keepEmptyFields = keepEmptyFields;
   }

   public boolean isKeepEmptyFields() {
      return this.keepEmptyFields;
   }

   public FormatterContext.ImageType getImageType() {
      return this.imageType;
   }

   public void setImageType(FormatterContext.ImageType imageType) {
      this.imageType = imageType;
   }

   /**
    * A null argument means no font/colour and yields -1 without asserting; a non-null value that
    * was never registered also yields -1, but only after a failed assertion. The other property
    * lookups below follow the same pattern.
    */
   public int indexOfFontColour(FontColourProperties fontColor) {
      if (fontColor == null) {
         return -1;
      } else {
         Integer id = this.fontColourMap.findId(fontColor);
         if (id == null) {
            CrystalAssert.assertTrue(false, "FontColourProperties not found in map");
            return -1;
         } else {
            return id;
         }
      }
   }

   public void registerFontColour(FontColourProperties fontColor) {
      this.fontColourMap.getOrAssignId(fontColor);
   }

   public Set getFontColourKeys() {
      return this.fontColourMap.keys();
   }

   public int indexOfField(FieldProperties field) {
      if (field == null) {
         return -1;
      } else {
         Integer id = this.fieldMap.findId(field);
         if (id == null) {
            CrystalAssert.assertTrue(false, "FieldProperties not found in map");
            return -1;
         } else {
            return id;
         }
      }
   }

   /**
    * Only a field with no id yet is registered. Outside rendering, the field is stored with a
    * trimmed copy that keeps the suppress-if-duplicate and system-default flags and clears the
    * rest; a NUMBER field keeps its number format, and any other type gets the shared empty
    * defaults. While rendering, the field is registered without a copy.
    */
   public void registerField(FieldProperties field, ValueType basicType) {
      if (this.fieldMap.findId(field) == null) {
         if (!this.rendering) {
            FieldProperties tempProperties = null;
            if (basicType == ValueType.NUMBER) {
               tempProperties = new FieldProperties(field.isSuppressIfDuplicate(), field.isSystemDefaultFormatting(), null, null, null, null, null, null, field.getNumberFormat());
            } else {
               tempProperties = new FieldProperties(field.isSuppressIfDuplicate(), field.isSystemDefaultFormatting(), null, null, null, null, null, null, emptyDefaults);
            }

            this.fieldMap.assignId(field, tempProperties);
         } else {
            this.fieldMap.getOrAssignId(field);
         }
      }

   }

   public Set getFieldKeys() {
      return this.fieldMap.keys();
   }

   public int indexOfAdornment(AdornmentProperties adornment) {
      if (adornment == null) {
         return -1;
      } else {
         Integer id = this.adornmentMap.findId(adornment);
         if (id == null) {
            CrystalAssert.assertTrue(false, "AdornmentProperties not found in map");
            return -1;
         } else {
            return id;
         }
      }
   }

   public void registerAdornment(AdornmentProperties adornment) {
      this.adornmentMap.getOrAssignId(adornment);
   }

   public Set getAdornmentKeys() {
      return this.adornmentMap.keys();
   }

   public int indexOfReportObjectProps(ReportObjectProperties props) {
      if (props == null) {
         return -1;
      } else {
         Integer id = this.reportObjectPropMap.findId(props);
         if (id == null) {
            CrystalAssert.assertTrue(false, "ReportObjectProperties not found in map");
            return -1;
         } else {
            return id;
         }
      }
   }

   public void registerReportObjectProps(ReportObjectProperties props) {
      this.reportObjectPropMap.getOrAssignId(props);
   }

   public Set getReportObjectPropKeys() {
      return this.reportObjectPropMap.keys();
   }

   public int indexOfSectionProps(SectionFormat sectionProps) {
      if (sectionProps == null) {
         return -1;
      } else {
         Integer id = this.sectionPropMap.findId(sectionProps);
         if (id == null) {
            CrystalAssert.assertTrue(false, "SectionProperties not found in map");
            return -1;
         } else {
            return id;
         }
      }
   }

   public void registerSectionProps(SectionFormat sectionProps) {
      this.sectionPropMap.getOrAssignId(sectionProps);
   }

   public Set getSectionPropKeys() {
      return this.sectionPropMap.keys();
   }

   /**
    * A report document with nothing registered yields -1 without asserting, while a known document
    * that lacks this object asserts first.
    */
   public int indexOfReportObject(ReportObject2 reportObject) {
       ReportDocument reportDef = reportObject.getReportContext();
      Map reportObjectMap = (Map)this.reportObjectsByOwner.get(reportDef);
      if (reportObjectMap == null) {
         return -1;
      } else {
         FormatterContext.ObjectEntry entry = (FormatterContext.ObjectEntry)reportObjectMap.get(reportObject);
         if (entry == null) {
            CrystalAssert.assertTrue(false, "ReportObject not found in map");
            return -1;
         } else {
            return entry.index;
         }
      }
   }

   /**
    * Uses the same lookup as indexOfReportObject but returns the stored format, which is null for
    * objects registered without one.
    */
   public FormatObject getReportObjectFormat(ReportObject2 reportObject) {
       ReportDocument reportDef = reportObject.getReportContext();
      Map reportObjectMap = (Map)this.reportObjectsByOwner.get(reportDef);
      if (reportObjectMap == null) {
         return null;
      } else {
         FormatterContext.ObjectEntry entry = (FormatterContext.ObjectEntry)reportObjectMap.get(reportObject);
         if (entry == null) {
            CrystalAssert.assertTrue(false, "ReportObject not found in map");
            return null;
         } else {
            return entry.format;
         }
      }
   }

   public void registerReportObject(ReportObject2 reportObject) {
      this.registerReportObjectWithFormat(reportObject, (FormatObject)null);
   }

   /**
    * The index is the map's size before insertion, so one document's objects get 0, 1, 2 in
    * registration order. Registering an object again keeps its original index and format, and a
    * format passed later is ignored.
    */
   public void registerReportObjectWithFormat(ReportObject2 reportObject, FormatObject format) {
      CrystalAssert.assertTrue(reportObject != null);
       ReportDocument reportDef = reportObject.getReportContext();
      Map reportObjectMap = (Map)this.reportObjectsByOwner.get(reportDef);
      if (reportObjectMap == null) {
         reportObjectMap = new OrderedMap();
         this.reportObjectsByOwner.put(reportDef, reportObjectMap);
      }

      if (!reportObjectMap.containsKey(reportObject)) {
         FormatterContext.ObjectEntry entry = new FormatterContext.ObjectEntry();
         entry.index = reportObjectMap.size();
         entry.format = format;
         reportObjectMap.put(reportObject, entry);
      }

   }

   /**
    * Returns a fresh empty set when nothing is registered for that report, so adding to it does
    * not reach the context.
    */
   public Set getReportObjectKeysOf(ReportDefinition reportDef) {
      Map reportObjectMap = (Map)this.reportObjectsByOwner.get(reportDef);
      return (Set)(reportObjectMap == null ? new HashSet() : reportObjectMap.keySet());
   }

   /**
    * Looks sections up through their own report document; as with report objects, an unknown
    * document gives -1 without asserting, while an unknown section in a known document asserts.
    */
   public int indexOfSection(Section section) {
       ReportDocument reportDef = section.getReportDocument();
      Map sectionMap = (Map)this.sectionsByOwner.get(reportDef);
      if (sectionMap == null) {
         return -1;
      } else {
         Integer index = (Integer)sectionMap.get(section);
         if (index == null) {
            CrystalAssert.assertTrue(false, "Section not found in map");
            return -1;
         } else {
            return index;
         }
      }
   }

   /**
    * The index equals the number already registered for that document, so a document's third new
    * section gets 2; registering a section again keeps its old index.
    */
   public void registerSection(Section section) {
       ReportDocument reportDef = section.getReportDocument();
      Map sectionMap = (Map)this.sectionsByOwner.get(reportDef);
      if (sectionMap == null) {
         sectionMap = new OrderedMap();
         this.sectionsByOwner.put(reportDef, sectionMap);
      }

      if (!sectionMap.containsKey(section)) {
         sectionMap.put(section, new Integer(sectionMap.size()));
      }

   }

   public Set getSectionKeysOf(ReportDefinition reportDef) {
      Map sectionMap = (Map)this.sectionsByOwner.get(reportDef);
      return (Set)(sectionMap == null ? new HashSet() : sectionMap.keySet());
   }

   public int indexOfFormulaName(String formulaName) {
      return this.formulaNames.indexOf(formulaName);
   }

   /**
    * Null and empty names are dropped, so they never get an index; a repeated name is appended
    * again.
    */
   public void addFormulaName(String formulaName) {
      if (formulaName != null && formulaName.length() > 0) {
         this.formulaNames.add(formulaName);
      }

   }

   public List getFormulaNames() {
      return this.formulaNames;
   }

   /**
    * The owner comes from the object's format settings, and -1 means the object is not in that
    * owner's list.
    */
   public int indexOfObjectInOwner(ChecksummedObject object) {
      return this.getObjectsOwnedBy(object.getFormatSettings()).indexOf(object);
   }

   /**
    * No duplicate check: registering the same object twice lists it twice, and its index stays at
    * the first position.
    */
   public void registerObjectInOwner(ChecksummedObject object) {
      this.getObjectsOwnedBy(object.getFormatSettings()).add(object);
   }

   /**
    * Creates and stores an empty list for an unknown owner, so even a count or an index lookup
    * leaves an entry in objectsByOwner.
    */
   public List getObjectsOwnedBy(ReportDefinition reportDef) {
      List objectList = (List)this.objectsByOwner.get(reportDef);
      if (objectList == null) {
         objectList = new ArrayList();
         this.objectsByOwner.put(reportDef, objectList);
      }

      return (List)objectList;
   }

   public int countObjectsOwnedBy(ReportDefinition reportDef) {
      return this.getObjectsOwnedBy(reportDef).size();
   }

   // Inserts the subreport after the last one of the same report document, keeping them grouped.
   public void addFormattedSubreport(FormattedSubreportObject formattedSubreport) {
       ReportDocument formattingReportDef = formattedSubreport.getSubreportDefinition().getReportDocument();
      int i = this.formattedSubreports.size();

      // Scans backward comparing report documents by identity. With documents A and B and the list
      // [A1, B1, A2], adding B2 stops at B1 and inserts at position 2, giving [A1, B1, B2, A2]; a
      // subreport from a new document C matches nothing and is appended.
      while(i > 0) {
          ReportDocument referencedReportDef = ((FormattedSubreportObject)this.formattedSubreports.get(i - 1)).getSubreportDefinition().getReportDocument();
         if (formattingReportDef == referencedReportDef) {
            this.formattedSubreports.add(i, formattedSubreport);
            return;
         }

         --i;
      }

      this.formattedSubreports.add(formattedSubreport);
   }

   public List getFormattedSubreports() {
      return this.formattedSubreports;
   }

   public int countFormattedSubreports() {
      if (this.formattedSubreports == null) {
         CrystalAssert.assertTrue(false, "formattedSubreports == null");
         return 0;
      } else {
         return this.formattedSubreports.size();
      }
   }

   /**
    * The index is the position in the grouped list, so an insertion in the middle shifts the
    * indices of later subreports.
    */
   public int indexOfFormattedSubreport(FormattedSubreportObject subreport) {
      return this.formattedSubreports.indexOf(subreport);
   }

   /**
    * Hands out indices 0, 1, 2 in order of first registration; a path already present keeps its
    * index.
    */
   public void registerGroupPath(EncapsulatedValue groupPath) {
      if (!this.groupPathIndex.containsKey(groupPath)) {
         this.groupPathIndex.put(groupPath, new Integer(this.groupPathIndex.size()));
      }

   }

   /**
    * Wraps the path in a new EncapsulatedValue for the lookup, so the entry is found only if that
    * wrapper compares equal to the registered one.
    */
   public int indexOfGroupPath(IntPath groupPath) {
      Integer index = (Integer)this.groupPathIndex.get(new EncapsulatedValue(groupPath));
      if (index == null) {
         CrystalAssert.assertTrue(false, "GroupPath not found in map");
         return -1;
      } else {
         return index;
      }
   }

   public Set getGroupPathKeys() {
      return this.groupPathIndex.keySet();
   }

   public TwipSize getOutputFormat() {
      return this.outputFormat;
   }

   public void setOutputFormat(TwipSize outputFormat) {
      this.outputFormat = outputFormat;
   }

   /**
    * Removes duplicates by equality through indexOfSharedElement, so an element's index is its
    * first position and does not change later.
    */
   public void addSharedElement(BorderSettings borderSettings) {
      if (this.indexOfSharedElement(borderSettings) == -1) {
         this.sharedElements.add(borderSettings);
      }

   }

   public int indexOfSharedElement(BorderSettings borderSettings) {
      return this.sharedElements.indexOf(borderSettings);
   }

   /**
    * Page size and default output stay null until set, unlike outputFormat, which starts as
    * TwipSize.DEFAULT.
    */
   public void setPageSize(int row, int col) {
      this.pageSize = new GridPosition(row, col);
   }

   public GridPosition getPageSize() {
      return this.pageSize;
   }

   public void setDefaultOutput(TwipSize defaultOutput) {
      this.defaultOutput = defaultOutput;
   }

   public TwipSize getDefaultOutput() {
      return this.defaultOutput;
   }

   /**
    * A fixed set of four image modes with codes 1 to 4; the private constructor makes these
    * constants the only instances, so they can be compared by identity.
    */
   public static final class ImageType {
      public static final int BITMAP_ONLY_CODE = 1;
      public static final int METAFILE_ONLY_CODE = 2;
      public static final int BITMAP_AND_METAFILE_CODE = 3;
      public static final int BITMAP_OR_METAFILE_CODE = 4;
      public static final FormatterContext.ImageType BITMAP_ONLY = new FormatterContext.ImageType(1);
      public static final FormatterContext.ImageType METAFILE_ONLY = new FormatterContext.ImageType(2);
      public static final FormatterContext.ImageType BITMAP_AND_METAFILE = new FormatterContext.ImageType(3);
      public static final FormatterContext.ImageType BITMAP_OR_METAFILE = new FormatterContext.ImageType(4);
      private final int code;

      private ImageType(int code) {
         this.code = code;
      }

      /**
       * Codes outside 1 to 4 throw IndexOutOfBoundsException; call isValidCode first when the code
       * comes from outside.
       */
      public static FormatterContext.ImageType fromCode(int code) {
         switch(code) {
         case 1:
            return BITMAP_ONLY;
         case 2:
            return METAFILE_ONLY;
         case 3:
            return BITMAP_AND_METAFILE;
         case 4:
            return BITMAP_OR_METAFILE;
         default:
            throw new IndexOutOfBoundsException();
         }
      }

      public static boolean isValidCode(int code) {
         switch(code) {
         case 1:
         case 2:
         case 3:
         case 4:
            return true;
         default:
            return false;
         }
      }

      public int getCode() {
         return this.code;
      }

      /**
       * None of the four constants reaches the default branch.
       */
      public String toString() {
         switch(this.code) {
         case 1:
            return "bitmapOnly";
         case 2:
            return "metafileOnly";
         case 3:
            return "bitmapAndMetafile";
         case 4:
            return "bitmapOrMetafile";
         default:
            CrystalAssert.assertTrue(false, "Unknown image type");
            return "";
         }
      }
   }

   /**
    * Per-object entry: the index is the object's position in its report document's map, and the
    * format is null when the object was registered through registerReportObject.
    */
   private static class ObjectEntry {
      public int index;
      public FormatObject format;

      private ObjectEntry() {
         this.index = 0;
         this.format = null;
      }
   }
}
