/*
 * Models a pair of report areas, a primary part and a secondary part, that share one AreaPairInfo
 * and one TextFormat; nested subclasses specialize it for report, page, group and detail pairs.
 * Sections are routed to a part by their isHeader answer, and most queries simply delegate to the
 * two Area objects. Persistence is symmetric: a subclass writeFormat opens a kind-specific record
 * holding its own fields and the format state, writeSections stores the info and both parts, and
 * an empty closing record ends the pair. readAreaPair reads the opening record id to pick the
 * subclass, whose reader consumes the same fields in the same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportObject;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.areas.AreaPairKind;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FieldValueType;
import java.util.Set;

public class AreaPair extends ReportObject {
   /**
    * The document this pair belongs to; getArea returns it, and the subclass descriptions take
    * their locale from it.
    */
   protected ReportDocument area = null;
   /**
    * Kind and group index of the pair; both parts are built from it, and
    * GroupAreaPair.setGroupLevel replaces it with a new instance.
    */
   protected AreaPairInfo areaPairInfo = null;
   protected Area primaryPart = null;
   protected Area secondaryPart = null;
   /**
    * Format record for the pair, created by initFormatState on every constructor path, so
    * writeFormat and applyFormatName can use it without a null check.
    */
   protected TextFormat formatState = null;

   /**
    * The subclass reader constructors reach only this one, so info and parts stay null until
    * readState fills them.
    */
   AreaPair() {
      this.initFormatState();
   }

   AreaPair(AreaPairInfo areaPairInfo, ReportDocument area) {
      // Chains to the no-arg constructor first so the format state exists before the parts are
      // built.
      this();
      this.areaPairInfo = areaPairInfo;
      this.area = area;
      // The boolean in AreaData is true for the primary part and false for the secondary; both
      // take kind and group index from the info.
      this.primaryPart = new Area(new AreaData(areaPairInfo.getKind(), areaPairInfo.getGroupIndex(), true), this);
      this.secondaryPart = new Area(new AreaData(areaPairInfo.getKind(), areaPairInfo.getGroupIndex(), false), this);
   }

   public ReportDocument getArea() {
      return this.area;
   }

   void setArea(ReportDocument area) {
      this.area = area;
   }

   public AreaPairInfo getAreaPairInfo() {
      return this.areaPairInfo;
   }

   /**
    * Base level is -1; report pairs return 0 and group pairs return group index plus one, so the
    * group at index 0 sits at level 1, below the report.
    */
   public int getLevel() {
      return -1;
   }

   public boolean isFirstOption() {
      return this.areaPairInfo.isFirstOption();
   }

   public boolean isSecondOption() {
      return this.areaPairInfo.isSecondOption();
   }

   public boolean isThirdOption() {
      return this.areaPairInfo.isThirdOption();
   }

   public boolean isFourthOption() {
      return this.areaPairInfo.isFourthOption();
   }

   public Area getPrimaryPart() {
      return this.primaryPart;
   }

   public Area getSecondaryPart() {
      return this.secondaryPart;
   }

   public int getPrimaryLength() {
      return this.primaryPart.getLength();
   }

   public ObjectSource getPrimarySection(int index) {
      return this.primaryPart.getSection(index);
   }

   int indexOfPrimarySection(ObjectSource section) {
      return this.primaryPart.indexOf(section);
   }

   public ObjectSource getPrimaryLast() {
      return this.primaryPart.getLastSection();
   }

   public int getSecondaryLength() {
      return this.secondaryPart.getLength();
   }

   public ObjectSource getSecondarySection(int index) {
      return this.secondaryPart.getSection(index);
   }

   public ObjectSource getSecondaryLast() {
      return this.secondaryPart.getLastSection();
   }

   public int indexOfSection(ObjectSource section, boolean primary) {
      return primary ? this.primaryPart.indexOf(section) : this.secondaryPart.indexOf(section);
   }

   public boolean isFirstSection(ObjectSource section, boolean primary) {
      return primary ? this.primaryPart.isFirst(section) : this.secondaryPart.isFirst(section);
   }

   public boolean isLastSection(ObjectSource section, boolean primary) {
      return primary ? this.primaryPart.isLast(section) : this.secondaryPart.isLast(section);
   }

   public boolean isFirstPrimarySection(ObjectSource section) {
      return this.primaryPart.isFirst(section);
   }

   public boolean isLastSecondarySection(ObjectSource section) {
      return this.secondaryPart.isLast(section);
   }

   /**
    * Headers go to the primary part and every other section to the secondary part; insertSection
    * and removeSection use the same rule, so a section must give the same isHeader answer between
    * add and remove or the remove looks in the wrong part.
    */
   void addSection(ObjectSource section) {
      if(section.isHeader()) {
         this.primaryPart.add(section);
      } else {
         this.secondaryPart.add(section);
      }

   }

   void insertSection(ObjectSource section) {
      if(section.isHeader()) {
         this.primaryPart.insert(section);
      } else {
         this.secondaryPart.insert(section);
      }

   }

   void removeSection(ObjectSource section) {
      if(section.isHeader()) {
         this.primaryPart.remove(section);
      } else {
         this.secondaryPart.remove(section);
      }

   }

   public int getPrimaryCount() {
      return this.primaryPart.getCount();
   }

   public int getSecondaryCount() {
      return this.secondaryPart.getCount();
   }

   /**
    * True only when both parts answer empty for index -1, as that index is passed on to
    * Area.isEmptyAt.
    */
   public boolean isEnabledAll() {
      return this.isEmptyAt(-1);
   }

   public boolean isEmptyAt(int index) {
      return this.primaryPart.isEmptyAt(index) && this.secondaryPart.isEmptyAt(index);
   }

   public boolean isEnabledBoth() {
      return this.primaryPart.isEnabled() && this.secondaryPart.isEnabled();
   }

   /**
    * True when one part is fully visible and the other is visible or at least partly visible.
    * Example: primary visible and secondary only partly visible gives true; both only partly
    * visible gives false, since neither full-visibility term holds.
    */
   public boolean isMixedVisibility() {
      boolean primaryVisible = this.primaryPart.isVisible();
      boolean secondaryVisible = this.secondaryPart.isVisible();
      boolean primaryPartlyVisible = this.primaryPart.isPartlyVisible();
      boolean secondaryPartlyVisible = this.secondaryPart.isPartlyVisible();
      return primaryVisible && (secondaryVisible || secondaryPartlyVisible) || secondaryVisible && primaryPartlyVisible;
   }

   public boolean isHiddenBoth() {
      return this.primaryPart.isHidden() && this.secondaryPart.isHidden();
   }

   boolean isPrimaryHidden() {
      return this.primaryPart.isHidden();
   }

   boolean isSecondaryHidden() {
      return this.secondaryPart.isHidden();
   }

   /**
    * The base pair creates no sections and returns null; each subclass returns a new source for
    * the requested index, bound to the matching part.
    */
   ObjectSource createSection(boolean primary, int index) {
      return null;
   }

   /**
    * Parts are null on a pair made by a reader constructor until readState runs, hence the checks.
    */
   public void collectFields(Set fields, FieldFilter filter) {
      if(this.primaryPart != null) {
         this.primaryPart.collectFields(fields, filter);
      }

      if(this.secondaryPart != null) {
         this.secondaryPart.collectFields(fields, filter);
      }

   }

   /**
    * The base display name is the description, which is empty here unless a subclass overrides
    * getDescription.
    */
   public String getDisplayName() {
      return this.getDescription();
   }

   public String getDescription() {
      return "";
   }

   public boolean isGroupLike() {
      return false;
   }

   public boolean hasCustomDescription() {
      return false;
   }

   /**
    * Writes only the format state; each subclass calls this inside its own opening record, after
    * any subclass fields.
    */
   void writeFormat(ITslvOutputRecordArchive writer, ReportDocument document) throws ReportException, ArchiveException {
      this.formatState.write(writer);
   }

   /**
    * Loads the next record header and dispatches on its id: 130 report, 132 page, 134 detail, 136
    * group. The chosen reader goes on with that record's payload, so the header is not loaded
    * again. Any other id fails an assertion and then throws ReportException.
    */
   static AreaPair readAreaPair(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
      switch(reader.loadRecord(new RecordInfo()).recordId) {
      case 130:
         return AreaPair.ReportAreaPair.readAreaPair(reader, document);
      case 132:
         return AreaPair.PageAreaPair.readAreaPair(reader, document);
      case 134:
         return AreaPair.DetailAreaPair.readAreaPair(reader, document);
      case 136:
         return AreaPair.GroupAreaPair.readAreaPair(reader, document);
      default:
         Assertions.checkWithMessage(false, "Error loading area pair.");
         throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingAreaPair");
      }
   }

   public boolean isGroupOrdered() {
      return false;
   }

   public boolean isGroupOrderedDesc() {
      return false;
   }

   /**
    * Ensures the format state has a name and registers it in the document's string set. A
    * non-empty stored name is kept as is; otherwise XML documents get the localized display name
    * and others the fixed fallback name, and only in that default path does a first-option pair
    * set the format flag to true.
    */
   void applyFormatName() {
      ReportDocument document = this.getArea();
      Assertions.check(document != null);
      Assertions.check(this.formatState != null);
      String name = this.formatState.getName();
      if(name != null && name.length() > 0) {
         document.addStringToSet(name);
      } else {
         String defaultName;
         if(document.isXmlType()) {
            defaultName = this.getDefaultName();
         } else {
            defaultName = this.getFallbackName();
         }

         this.formatState.setName(defaultName);
         document.addStringToSet(defaultName);
         if(this.isFirstOption()) {
            this.formatState.setFlag(true);
         }
      }

   }

   TextFormat getFormatState() {
      return this.formatState;
   }

   /**
    * Localizes the display name through the document, so the result follows the document locale
    * and the subclass description.
    */
   String getDefaultName() {
      ReportDocument document = this.getArea();
      Assertions.check(document != null);
      return document.localizeText(this.getDisplayName());
   }

   String getFallbackName() {
      return "FormattedAreaPair";
   }

   /**
    * Fresh format with its flag false; applyFormatName may later set it true.
    */
   void initFormatState() {
      this.formatState = new TextFormat();
      this.formatState.setFlag(false);
   }

   /**
    * Order is info, primary part, secondary part; readState reads them back in exactly this order.
    */
   void writeSections(ITslvOutputRecordArchive writer, ReportDocument document) throws ReportException, ArchiveException {
      this.areaPairInfo.write(writer);
      this.primaryPart.write(writer, document);
      this.secondaryPart.write(writer, document);
   }

   /**
    * Overwrites the document, info and both parts with archive contents; the assertion requires a
    * non-null document.
    */
   void readState(ITslvInputRecordArchive reader, ReportDocument area) throws ReportException, ArchiveException {
      this.area = area;
      Assertions.check(this.area != null);
      this.areaPairInfo = AreaPairInfo.read(reader);
      this.primaryPart = Area.load(reader, area, this);
      this.secondaryPart = Area.load(reader, area, this);
   }

   /**
    * Page pair: page header sections in the primary part, page footer sections in the secondary,
    * framed by records 132 and 133.
    */
   public static class PageAreaPair extends AreaPair {
      private PageAreaPair() {
      }

      /**
       * A new page pair starts with one header and one footer section, each at index 0.
       */
      PageAreaPair(ReportDocument document) {
         super(new AreaPairInfo(AreaPairKind.PAGE, 0), document);
         PageHeaderSource header = new PageHeaderSource(0, super.primaryPart);
         super.primaryPart.add(header);
         PageFooterSource footer = new PageFooterSource(0, super.secondaryPart);
         super.secondaryPart.add(footer);
      }

      ObjectSource createSection(boolean primary, int index) {
         return (ObjectSource)(primary?new PageHeaderSource(index, super.primaryPart):new PageFooterSource(index, super.secondaryPart));
      }

      public String getDescription() {
         return ReportDefinitionResources.loadString(this.getArea().getLocale(), "AREALDESCPAGE");
      }

      void writeFormat(ITslvOutputRecordArchive writer, ReportDocument document) throws ReportException, ArchiveException {
         // The opening record holds only the format state and is closed before the sections are
         // written; the empty 133 record then marks the end of the pair.
         writer.startRecord(132, 1792, 1);
         super.writeFormat(writer, document);
         writer.endRecord();
         super.writeSections(writer, document);
         writer.startRecord(133, 1792, 0);
         writer.endRecord();
      }

      static AreaPair readAreaPair(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
         AreaPair.PageAreaPair pagePair = new AreaPair.PageAreaPair();
         pagePair.readPageState(reader, document);
         return pagePair;
      }

      /**
       * The format state is optional: if no bytes are left in the opening record, the default from
       * initFormatState stays. skipRestOfRecord drops any trailing bytes before the sections are
       * read, and the final loadRecord expects the 133 closing record.
       */
      void readPageState(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
         if(reader.getNBytesLeftInRecord() > 0) {
            super.formatState.read(reader);
         }

         reader.skipRestOfRecord();
         super.readState(reader, document);
         reader.loadRecord(133, 1792, 101);
         reader.skipRestOfRecord();
      }

      final boolean isPageArea() {
         return true;
      }
   }

   /**
    * Report pair with the same layout as the page pair, using report header and footer sections
    * and records 130 and 131; its level is 0.
    */
   public static class ReportAreaPair extends AreaPair {
      private ReportAreaPair() {
      }

      ReportAreaPair(ReportDocument document) {
         super(new AreaPairInfo(AreaPairKind.REPORT, 0), document);
         ReportHeaderSource header = new ReportHeaderSource(0, super.primaryPart);
         super.primaryPart.add(header);
         ReportFooterSource footer = new ReportFooterSource(0, super.secondaryPart);
         super.secondaryPart.add(footer);
      }

      public int getLevel() {
         return 0;
      }

      ObjectSource createSection(boolean primary, int index) {
         return (ObjectSource)(primary?new ReportHeaderSource(index, super.primaryPart):new ReportFooterSource(index, super.secondaryPart));
      }

      public String getDescription() {
         return ReportDefinitionResources.loadString(this.getArea().getLocale(), "AREALDESCREPORT");
      }

      void writeFormat(ITslvOutputRecordArchive writer, ReportDocument document) throws ReportException, ArchiveException {
         writer.startRecord(130, 1792, 1);
         super.writeFormat(writer, document);
         writer.endRecord();
         super.writeSections(writer, document);
         writer.startRecord(131, 1792, 0);
         writer.endRecord();
      }

      static AreaPair readAreaPair(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
         AreaPair.ReportAreaPair reportPair = new AreaPair.ReportAreaPair();
         reportPair.readReportState(reader, document);
         return reportPair;
      }

      /**
       * Mirrors readPageState, with 131 as the expected closing record.
       */
      void readReportState(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
         if(reader.getNBytesLeftInRecord() > 0) {
            super.formatState.read(reader);
         }

         reader.skipRestOfRecord();
         super.readState(reader, document);
         reader.loadRecord(131, 1792, 101);
         reader.skipRestOfRecord();
      }

      final boolean isReportArea() {
         return true;
      }
   }

   /**
    * Group pair at a group index; adds GroupData and three persisted values to the base state, and
    * is framed by records 136 and 137.
    */
   public static class GroupAreaPair extends AreaPair {
      final GroupData groupData;
      boolean firstFlag = false;
      boolean secondFlag = false;
      int extraCount = 0;

      /**
       * Reader constructor; groupData is final, so it is built here although everything else comes
       * from the archive.
       */
      private GroupAreaPair(ReportDocument document) {
         this.groupData = new GroupData(document);
      }

      GroupAreaPair(int groupIndex, ReportDocument document) {
         super(new AreaPairInfo(AreaPairKind.GROUP, groupIndex), document);
         this.groupData = new GroupData(document);
         GroupHeaderSource header = new GroupHeaderSource(0, groupIndex, super.primaryPart);
         super.primaryPart.add(header);
         GroupFooterSource footer = new GroupFooterSource(0, groupIndex, super.secondaryPart);
         super.secondaryPart.add(footer);
      }

      public GroupData getGroupData() {
         return this.groupData;
      }

      /**
       * Copies the source into this pair's own GroupData, then rebinds the source object itself to
       * this pair and marks the source changed; the stored copy is not marked.
       */
      void setGroupData(GroupData source) {
         this.groupData.copyFrom(source);
         source.setAreaPair(this);
         source.setChanged(true);
      }

      /**
       * With fieldOnly only the group fields are compared; otherwise field and condition must both
       * match, and sort order too unless ignoreSortOrder is set. Comparisons use ==, so the fields
       * match only when they are the same object.
       */
      boolean matchesGroupData(GroupData other, boolean ignoreSortOrder, boolean fieldOnly) {
         return fieldOnly?this.groupData.getGroupField() == other.getGroupField():this.groupData.getGroupField() == other.getGroupField() && this.groupData.getGroupCondition() == other.getGroupCondition() && (ignoreSortOrder || this.groupData.getSortOrder() == other.getSortOrder());
      }

      /**
       * Sections take the current group level, so they agree with the info's group index.
       */
      ObjectSource createSection(boolean primary, int index) {
         return (ObjectSource)(primary?new GroupHeaderSource(index, this.getGroupLevel(), super.primaryPart):new GroupFooterSource(index, this.getGroupLevel(), super.secondaryPart));
      }

      /**
       * Opening record order is firstFlag, secondFlag, extraCount, then format state; the group
       * data follows the sections, then the empty 137 record. readGroupState reads in this same
       * order.
       */
      void writeFormat(ITslvOutputRecordArchive writer, ReportDocument document) throws ReportException, ArchiveException {
         writer.startRecord(136, 1792, 1);
         writer.storeBoolean(this.firstFlag);
         writer.storeBoolean(this.secondFlag);
         writer.storeInt32(this.extraCount);
         super.writeFormat(writer, document);
         writer.endRecord();
         super.writeSections(writer, document);
         this.groupData.write(writer, document);
         writer.startRecord(137, 1792, 0);
         writer.endRecord();
      }

      static AreaPair readAreaPair(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
         AreaPair.GroupAreaPair groupPair = new AreaPair.GroupAreaPair(document);
         groupPair.readGroupState(reader, document);
         return groupPair;
      }

      /**
       * Both flags are always read; extraCount and the format state are read only while bytes
       * remain, so a shorter record leaves extraCount at 0 and the default format. Group data is
       * read after the sections, matching writeFormat.
       */
      void readGroupState(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
         this.firstFlag = reader.loadBoolean();
         this.secondFlag = reader.loadBoolean();
         if(reader.getNBytesLeftInRecord() > 0) {
            this.extraCount = reader.loadInt32();
         }

         if(reader.getNBytesLeftInRecord() > 0) {
            super.formatState.read(reader);
         }

         reader.skipRestOfRecord();
         super.readState(reader, document);
         this.groupData.read(reader, document, this);
         reader.loadRecord(137, 1792, 101);
         reader.skipRestOfRecord();
      }

      /**
       * A custom description applies only to TWO_INSTANCE documents, and then only when the
       * document options are enabled.
       */
      public boolean hasCustomDescription() {
         if(super.area.getDocumentKind() != DocumentKind.TWO_INSTANCE) {
            return false;
         } else {
            return super.area.getDocumentOptions().isEnabled();
         }
      }

      public boolean isGroupLike() {
         return true;
      }

      /**
       * Example: group index 2 gives level 3, one deeper than getGroupLevel.
       */
      public int getLevel() {
         return super.areaPairInfo.getGroupIndex() + 1;
      }

      public int getGroupLevel() {
         return super.areaPairInfo.getGroupIndex();
      }

      /**
       * Builds a new info with the same kind and the new index, pushes the index into both parts,
       * and rebinds groupData to this pair so all three agree.
       */
      void setGroupLevel(int groupIndex) {
         super.areaPairInfo = new AreaPairInfo(super.areaPairInfo.getKind(), groupIndex);
         super.primaryPart.setGroupIndex(groupIndex);
         super.secondaryPart.setGroupIndex(groupIndex);
         this.groupData.setAreaPair(this);
      }

      String formatGroupNameText(String prefix) {
         return this.formatDescription(prefix, DescriptionKind.SHORT_NAME);
      }

      String formatGroupNameAlt(String prefix) {
         return this.formatDescription(prefix, DescriptionKind.LONG_NAME);
      }

      /**
       * GROUPN takes the one-based level, so group index 0 passes 1; a null or empty message
       * yields "" instead of a formatted name.
       */
      String getGroupNameText() {
         String groupName = ReportDefinitionResources.loadMessage(this.getArea().getLocale(), "GROUPN", this.getGroupLevel() + 1);
         return groupName != null && groupName.length() != 0?this.formatGroupNameAlt(groupName):"";
      }

      /**
       * Maps sort order values 0 to 3 to localized direction words; an unexpected value fails an
       * assertion and leaves an empty direction, which makes the method return "". A null group
       * field is shown with the UNKNOWNFIELD text; otherwise the long name is used.
       */
      String describeSort(String prefix) {
         SortOrder sortOrder = this.groupData.getSortOrder();
         String direction = null;
         switch(sortOrder.value()) {
         case 0:
            direction = ReportDefinitionResources.loadString(this.getArea().getLocale(), "ASCENDINGDIRECTION");
            break;
         case 1:
            direction = ReportDefinitionResources.loadString(this.getArea().getLocale(), "DESCENDINGDIRECTION");
            break;
         case 2:
            direction = ReportDefinitionResources.loadString(this.getArea().getLocale(), "ORIGINALORDERDIRECTION");
            break;
         case 3:
            direction = ReportDefinitionResources.loadString(this.getArea().getLocale(), "SPECIFIEDORDERDIRECTION");
            break;
         default:
            Assertions.checkWithMessage(false, "Unexpected SortDirection");
            direction = "";
         }

         if(direction != null && direction.length() != 0) {
            String fieldName = null;
            if(this.groupData.getGroupField() == null) {
               fieldName = ReportDefinitionResources.loadString(this.getArea().getLocale(), "UNKNOWNFIELD");
            } else {
               fieldName = this.groupData.getGroupField().getLongName();
            }

            return fieldName != null && fieldName.length() != 0?ReportDefinitionResources.loadMessage(this.getArea().getLocale(), "GROUPDESCNOCOND", new Object[]{prefix, fieldName, direction}):"";
         } else {
            return "";
         }
      }

      public boolean isFirstFlag() {
         return this.firstFlag;
      }

      void setFirstFlag(boolean firstFlag) {
         this.firstFlag = firstFlag;
      }

      public boolean isSecondFlag() {
         return this.secondFlag;
      }

      void setSecondFlag(boolean secondFlag) {
         this.secondFlag = secondFlag;
      }

      public int getExtraCount() {
         return this.extraCount;
      }

      void setExtraCount(int extraCount) {
         this.extraCount = extraCount;
      }

      public boolean isGroupOrdered() {
         return this.groupData.isOrdered();
      }

      public String getDisplayName() {
         return this.buildDescription(DescriptionKind.SHORT_NAME);
      }

      public String getDescription() {
         return this.buildDescription(DescriptionKind.LONG_NAME);
      }

      String getGroupTitle() {
         return ReportDefinitionResources.loadMessage(this.getArea().getLocale(), "AREALDESCGROUP", this.getGroupLevel() + 1);
      }

      public void collectFields(Set fields, FieldFilter filter) {
         this.groupData.collectFields(fields, filter);
         super.collectFields(fields, filter);
      }

      public boolean isGroupOrderedDesc() {
         return this.groupData.isOrdered() && this.groupData.getSortOrder() == SortOrder.DESCENDING;
      }

      /**
       * Title is the AREALDESCGROUP message for the one-based level; the detail picked by kind
       * value (0 the sort text, 1 and 2 the two group-name forms) is appended and may be empty,
       * leaving just the title.
       */
      private String buildDescription(DescriptionKind kind) {
         String title = ReportDefinitionResources.loadMessage(this.getArea().getLocale(), "AREALDESCGROUP", this.getGroupLevel() + 1);
         String detail = null;
         switch(kind.value()) {
         case 0:
            detail = this.describeSort("");
            break;
         case 1:
            detail = this.formatGroupNameAlt("");
            break;
         case 2:
            detail = this.formatGroupNameText("");
            break;
         default:
            Assertions.checkWithMessage(false, "Unexpected DescriptionKind");
            detail = "";
         }

         return (new StringBuffer()).append(title).append(detail).toString();
      }

      /**
       * Builds a group description from the direction, a field name picked by kind value (0 short,
       * 1 long, 2 formula name) and the field's value type; a null field uses UNKNOWNFIELD and
       * type UNKNOWN. An empty direction or field name returns "".
       */
      private String formatDescription(String prefix, DescriptionKind kind) {
         SortOrder sortOrder = this.groupData.getSortOrder();
         String direction = null;
         switch(sortOrder.value()) {
         case 0:
            direction = ReportDefinitionResources.loadString(this.getArea().getLocale(), "ASCENDINGDIRECTION");
            break;
         case 1:
            direction = ReportDefinitionResources.loadString(this.getArea().getLocale(), "DESCENDINGDIRECTION");
            break;
         case 2:
            direction = ReportDefinitionResources.loadString(this.getArea().getLocale(), "ORIGINALORDERDIRECTION");
            break;
         case 3:
            direction = ReportDefinitionResources.loadString(this.getArea().getLocale(), "SPECIFIEDORDERDIRECTION");
            break;
         default:
            Assertions.checkWithMessage(false, "Unexpected SortDirection");
            direction = "";
         }

         if(direction != null && direction.length() != 0) {
            FieldValueType valueType = null;
            String fieldName = "";
            if(this.groupData.getGroupField() == null) {
               fieldName = ReportDefinitionResources.loadString(this.getArea().getLocale(), "UNKNOWNFIELD");
               valueType = FieldValueType.UNKNOWN;
            } else {
               switch(kind.value()) {
               case 0:
                  fieldName = this.groupData.getGroupField().getShortName();
                  break;
               case 1:
                  fieldName = this.groupData.getGroupField().getLongName();
                  break;
               case 2:
                  fieldName = this.groupData.getGroupField().getFormulaName();
                  break;
               default:
                  // Here fieldName stays "", so the method returns "" below.
                  Assertions.checkWithMessage(false, "Unexpected DescriptionKind");
               }

               valueType = this.groupData.getGroupField().getValueType();
            }

            if(fieldName != null && fieldName.length() != 0) {
               // Only value types 8 and 9 can use the message with a condition slot, which is
               // always passed "". Example: type 9 with any order but SPECIFIED returns it at
               // once; type 9 with SPECIFIED falls to the type 8 test, fails it since that needs
               // ORIGINAL, and ends with GROUPDESCNOCOND; type 8 with ORIGINAL uses the condition
               // message.
               switch(valueType.value()) {
               case 9:
                  if(this.groupData.getSortOrder() != SortOrder.SPECIFIED) {
                     return ReportDefinitionResources.loadMessage(this.getArea().getLocale(), "GROUPDESCWITHCOND", new Object[]{prefix, fieldName, "", direction});
                  }
                  // falls through to the check for type 8
               case 8:
                  if(this.groupData.getSortOrder() == SortOrder.ORIGINAL) {
                     return ReportDefinitionResources.loadMessage(this.getArea().getLocale(), "GROUPDESCWITHCOND", new Object[]{prefix, fieldName, "", direction});
                  }
                  break;
               default:
                  break;
               }

               return ReportDefinitionResources.loadMessage(this.getArea().getLocale(), "GROUPDESCNOCOND", new Object[]{prefix, fieldName, direction});
            } else {
               return "";
            }
         } else {
            return "";
         }
      }

      final boolean isGroupArea() {
         return true;
      }
   }

   /**
    * Detail pair: only the primary part gets a section, and the empty, enabled, visible and hidden
    * queries look at the primary part alone.
    */
   public static class DetailAreaPair extends AreaPair {
      protected int detailLevel = 1;

      private DetailAreaPair() {
      }

      DetailAreaPair(ReportDocument document) {
         super(new AreaPairInfo(AreaPairKind.DETAIL, 0), document);
         // The secondary part stays empty as created by the base constructor.
         DetailSource detailSource = new DetailSource(0, super.primaryPart);
         super.primaryPart.add(detailSource);
      }

      public boolean isEmptyAt(int index) {
         return super.primaryPart.isEmptyAt(index);
      }

      public boolean isEnabledBoth() {
         return super.primaryPart.isEnabled();
      }

      /**
       * Returns the primary part's full visibility only; the secondary part is not consulted.
       */
      public boolean isMixedVisibility() {
         return super.primaryPart.isVisible();
      }

      ObjectSource createSection(boolean primary, int index) {
         return new DetailSource(index, super.primaryPart);
      }

      public int getDetailLevel() {
         return this.detailLevel;
      }

      void setDetailLevel(int detailLevel) {
         this.detailLevel = detailLevel;
      }

      public boolean isHiddenBoth() {
         return super.primaryPart.isHidden();
      }

      public String getDescription() {
         return ReportDefinitionResources.loadString(this.getArea().getLocale(), "AREALDESCDETAIL");
      }

      /**
       * Every document kind except ZERO_INSTANCE has a custom description.
       */
      public boolean hasCustomDescription() {
         return super.area.getDocumentKind() != DocumentKind.ZERO_INSTANCE;
      }

      /**
       * detailLevel goes first as a 16-bit value, ahead of the format state; readFrom reads it
       * unconditionally in the same position.
       */
      void writeFormat(ITslvOutputRecordArchive writer, ReportDocument document) throws ReportException, ArchiveException {
         writer.startRecord(134, 1792, 1);
         writer.storeInt16s(this.detailLevel);
         super.writeFormat(writer, document);
         writer.endRecord();
         super.writeSections(writer, document);
         writer.startRecord(135, 1792, 0);
         writer.endRecord();
      }

      static AreaPair readAreaPair(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
         AreaPair.DetailAreaPair detailPair = new AreaPair.DetailAreaPair();
         detailPair.readFrom(reader, document);
         return detailPair;
      }

      void readFrom(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
         this.detailLevel = reader.loadInt16s();
         if(reader.getNBytesLeftInRecord() > 0) {
            super.formatState.read(reader);
         }

         reader.skipRestOfRecord();
         super.readState(reader, document);
         reader.loadRecord(135, 1792, 101);
         reader.skipRestOfRecord();
      }

      /**
       * Requires section 0 of the primary part to be a DetailSource; any other section type there
       * makes the cast throw ClassCastException.
       */
      final boolean isSourceIn() {
         return ((DetailSource)this.getPrimarySection(0)).isSourceIn();
      }
   }
}
