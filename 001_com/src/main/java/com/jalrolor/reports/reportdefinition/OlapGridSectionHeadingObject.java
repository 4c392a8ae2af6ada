/*
 * Keeps the heading band of an OLAP grid as a list of rows, each holding SectionHeadingTextObject
 * items tied one-to-one to dimension conditions through OlapSectionHeadElement. Loading reads a
 * fixed sequence: dimCount condition records, record 326 with placement, padding, spacing, counts,
 * element references and optional trailing values, then the rows and format records, one field
 * record per element, and an empty record 327; writeRecord emits the same sequence. Layout state
 * (rows, padding, rowSpacing, maxWidth, height) is shared: addTextObject fills the last row or
 * opens a new one and grows the height, relayoutRows rebuilds all rows from the existing text
 * objects, and layoutRows then places the rows top to bottom.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.TslvRecordNotFoundException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OlapGridSectionHeadingObject extends ReportObject implements IReportObjectContainer {
   private static final int DEFAULT_SPACING = 100;
   /**
    * Rows in display order; their text objects, taken row by row, give the element order used by
    * save and load.
    */
   private ArrayList rows = new ArrayList();
   private SectionHeadingPlacement placement;
   private int padding = 100;
   private int rowSpacing;
   private int maxWidth;
   private boolean suppressLabels;

   /**
    * Instances come only from load, which may replace the first one built; the container ref is
    * cast to GridObjectRef and made absolute.
    */
   private OlapGridSectionHeadingObject(OlapGridObject gridObject) {
      super(gridObject, null, null);
      this.placement = OlapGridSectionHeadingObject.SectionHeadingPlacement.TOP;
      this.rowSpacing = 100;
      this.maxWidth = 0;
      this.suppressLabels = false;
      CrystalAssert.assertTrue(gridObject != null);
      this.setSize(TwipSize.ZERO_SIZE);
      ((GridObjectRef)this.getContainerRef()).setAbsolute();
   }

   @Override
   protected String getDefaultBaseName() {
      return "";
   }

   /**
    * The heading takes no name of its own (empty base name), so it is in no naming series.
    */
   @Override
   protected int getSerialType() {
      return 0;
   }

   @Override
   protected int getMinHeight() {
      return 0;
   }

   @Override
   public boolean isPictureLike() {
      return true;
   }

   @Override
   public boolean isPrintable() {
      return false;
   }

   @Override
   public void addDependentFields(Set addTo, DependencyFieldSetOptions dependencyFieldSetOptions) {
      super.addDependentFields(addTo, dependencyFieldSetOptions);

      for (Object row : this.rows) {
         OlapGridSectionHeadRow sectionRow = (OlapGridSectionHeadRow)row;
         sectionRow.collectDependencies(addTo, dependencyFieldSetOptions);
      }
   }

   boolean isSuppressed() {
      return false;
   }

   void setPlacement(SectionHeadingPlacement placement) {
      this.placement = placement;
   }

   public SectionHeadingPlacement getPlacement() {
      return this.placement;
   }

   /**
    * A heading held by a section position, not by its grid's position, is bound to the section;
    * its text objects take that binding when created.
    */
   boolean isBoundToSection() {
      return !this.getContainerRef().isGridBased();
   }

   public boolean isSuppressLabels() {
      return this.suppressLabels;
   }

   /**
    * Pushes the flag to every text object already in the rows; rows loaded later get it in
    * loadRows.
    */
   void setSuppressLabels(boolean suppressLabels) {
      this.suppressLabels = suppressLabels;

      for (Object row : this.rows) {
         OlapGridSectionHeadRow sectionRow = (OlapGridSectionHeadRow)row;
         int textCt = sectionRow.getObjectCount();

         for (int itext = 0; itext < textCt; ++itext) {
            SectionHeadingTextObject textObject = sectionRow.getObject(itext);
            textObject.setLabelSuppressed(suppressLabels);
         }
      }
   }

   public int getRowSpacing() {
      return this.rowSpacing;
   }

   public int getRowCount() {
      return this.rows.size();
   }

   public OlapGridSectionHeadRow getRow(int index) {
      return (OlapGridSectionHeadRow)this.rows.get(index);
   }

   /**
    * The heading's text objects, row by row.
    */
   @Override
   public ReportObjectList getReportObjectList() {
      return new ReportObjectList(collectTextObjects());
   }

   /**
    * Builds a new list in row-major order; writeRecord numbers elements in this same order and
    * loadRows pairs loaded elements with text objects in it.
    */
   private List collectTextObjects() {
      List textObjects = new ArrayList();

      for (Object row : this.rows) {
         OlapGridSectionHeadRow sectionRow = (OlapGridSectionHeadRow)row;
         int count = sectionRow.getObjectCount();

         for (int idx = 0; idx < count; ++idx) {
            textObjects.add(sectionRow.getObject(idx));
         }
      }

      return textObjects;
   }

   @Override
   public FontColourProperties getFontColourProperties() {
      return null;
   }

   /**
    * If any expected record is missing, the partly loaded heading is thrown away and a new one
    * with NOT_SHOWN placement and zero size is returned, and the grid's size is set again from the
    * grid's current size.
    */
   static OlapGridSectionHeadingObject load(ITslvInputRecordArchive archive, ReportDefinition reportContext, OlapGridObject gridObject, int dimCount) throws ArchiveException, SaveLoadException {
      CrystalAssert.assertTrue(gridObject != null);
      OlapGridSectionHeadingObject headingObject = new OlapGridSectionHeadingObject(gridObject);

      try {
         headingObject.loadRecord(archive, reportContext, gridObject, dimCount);
      } catch (TslvRecordNotFoundException e) {
         headingObject = new OlapGridSectionHeadingObject(gridObject);
         headingObject.setPlacement(OlapGridSectionHeadingObject.SectionHeadingPlacement.NOT_SHOWN);
         headingObject.setSize(TwipSize.ZERO_SIZE);
         gridObject.setGridSize(gridObject.getSize());
      }

      return headingObject;
   }

   void loadRecord(ITslvInputRecordArchive archive, ReportDefinition reportContext, OlapGridObject gridObject, int dimCount) throws ArchiveException, SaveLoadException {
      // The list is padded to dimCount and then filled, so each condition can be looked up by its
      // index while reading record 326.
      ArrayList quals = new ArrayList();
      Utils.padList(quals, dimCount);

      for (int i = 0; i < dimCount; ++i) {
         OlapGridQualifiedDimensionCondition qualboj = OlapGridQualifiedDimensionCondition.load(archive, reportContext);
         quals.set(i, qualboj);
      }

      archive.startRecord(326, 1792, 188);
      super.readRecord(archive, reportContext);
      // The placement is stored as its ordinal (see writeLength in writeRecord); an index past the
      // enum's last constant throws ArrayIndexOutOfBoundsException.
      this.placement = OlapGridSectionHeadingObject.SectionHeadingPlacement.allValues()[archive.readLength()];
      this.padding = archive.readInt();
      this.rowSpacing = archive.readInt();
      int dimBoxCount = archive.readInt();
      ArrayList dimmeas = new ArrayList();
      int rowCount = archive.readInt();
      // The archive must hold one element per dimension condition.
      CrystalAssert.assertTrue(dimBoxCount == quals.size());

      for (int i = 0; i < dimBoxCount; ++i) {
         // Each reference indexes the condition list; writeRecord writes 0, 1, 2 and so on, so
         // with three elements element i gets condition i.
         int dimRef = archive.readInt();
         OlapGridQualifiedDimensionCondition cond = (OlapGridQualifiedDimensionCondition)quals.get(dimRef);
         OlapSectionHeadElement el = new OlapSectionHeadElement(cond);
         dimmeas.add(el);
      }

      // The following values are read only while the record still has data left.
      int dimFormatCount = archive.getRemainingRecordLength() > 0 ? archive.readInt() : 0;
      // When the record ends early, the defaults apply in turn: no format records, maxWidth equal
      // to the current base width, noRelayout false, labels shown and no stored element text.
      this.maxWidth = archive.getRemainingRecordLength() > 0 ? archive.readInt() : this.getBaseWidth();
      boolean noRelayout = archive.getRemainingRecordLength() > 0 ? archive.readBoolean() : false;
      this.suppressLabels = archive.getRemainingRecordLength() > 0 ? archive.readBoolean() : false;
      // Stored element text is read only when data remains, one string per element in element
      // order.
      if (archive.getRemainingRecordLength() > 0) {
         for (Object aDimmea : dimmeas) {
            OlapSectionHeadElement dimel = (OlapSectionHeadElement)aDimmea;
            String text = archive.readString();
            dimel.setText(text);
         }
      }

      // Record 326 is closed before the rows, which follow it in the archive.
      archive.endRecord();
      this.loadRows(archive, reportContext, this.getSection(), rowCount, dimFormatCount, dimmeas);
      CrystalAssert.assertTrue(noRelayout);

      // One field record per element follows the rows, in element order.
      for (Object aDimmea : dimmeas) {
         OlapSectionHeadElement dimel = (OlapSectionHeadElement)aDimmea;
         dimel.loadFields(archive, reportContext);
      }

      archive.startRecord(327, 1792, 188);
      ((GridObjectRef)this.getContainerRef()).setAbsolute();
      archive.endRecord();
   }

   void loadRows(ITslvInputRecordArchive archive, ReportDefinition reportContext, Section section, int rowCount, int dimFormatCount, ArrayList dimmeas) throws SaveLoadException {
      // Container properties come first, matching writeProperties at the start of writeRows.
      super.loadContainer(archive, reportContext, section);

      for (int i = 0; i < rowCount; ++i) {
         // Rows are built with the padding and maxWidth already read from record 326, so
         // loadRecord must set those before calling here.
         OlapGridSectionHeadRow row = OlapGridSectionHeadRow.load(archive, reportContext, this.padding, this.maxWidth, this);
         int ct = row.getObjectCount();

         for (int itext = 0; itext < ct; ++itext) {
            SectionHeadingTextObject textObj = row.getObject(itext);
            textObj.setLabelSuppressed(this.suppressLabels);
         }

         this.rows.add(row);
      }

      // ix walks the elements in row-major order: the text object takes the element's condition
      // and the element keeps the text object. With rows of 2 and 1 objects, row 0 takes elements
      // 0 and 1 and row 1 takes element 2.
      int ix = 0;

      for (int i = 0; i < this.rows.size(); ++i) {
         OlapGridSectionHeadRow row = (OlapGridSectionHeadRow)this.rows.get(i);
         int ct = row.getObjectCount();

         for (int j = 0; j < ct; ++j) {
            SectionHeadingTextObject textObj = row.getObject(j);
            OlapSectionHeadElement textObj1 = (OlapSectionHeadElement)dimmeas.get(ix);
            textObj.setDimensionCondition(textObj1.getCondition());
            textObj1.setTextObject(textObj);
            ++ix;
         }
      }

      CrystalAssert.assertTrue(ix == dimmeas.size());

      // Elements left without a text object in the loaded rows get a new one.
      for (int i = ix; i < dimmeas.size(); ++i) {
         OlapSectionHeadElement textObj1 = (OlapSectionHeadElement)dimmeas.get(i);
         // Adding here may open a new row and grow the heading's height.
         SectionHeadingTextObject textObj = SectionHeadingTextObject.create(this, textObj1);
         textObj1.setTextObject(textObj);
         this.addTextObject(textObj);
      }

      // One format record is read per count, after the rows, so the archive is positioned for the
      // element field records that follow.
      for (int i = 0; i < dimFormatCount; ++i) {
         OlapGridSectionHeadDimensionFormatInfo.load(archive, reportContext);
      }
   }

   @Override
   void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
      // Mirrors loadRecord: the element count is the number of text objects, references are 0 to
      // count-1, the format count equals that count, and noRelayout is written as true.
      archive.startRecord(326, 1792, 4);
      super.writeRecord(archive, reportContext);
      archive.writeLength(this.placement.ordinal());
      archive.writeInt(this.padding);
      archive.writeInt(this.rowSpacing);
      List<SectionHeadingTextObject> objects = this.collectTextObjects();
      int count = objects.size();
      archive.writeInt(count);
      archive.writeInt(this.rows.size());

      for (int i = 0; i < count; ++i) {
         archive.writeInt(i);
      }

      archive.writeInt(count);
      archive.writeInt(this.maxWidth);
      archive.writeBoolean(true);
      archive.writeBoolean(this.suppressLabels);

      for(SectionHeadingTextObject obj : objects) {
         // The stored element text is the display text of each object's dimension field;
         // loadRecord reads it into setText.
         archive.writeString(obj.getDimensionCondition().getDimensionField().getDisplayText());
      }

      archive.endRecord();
      this.writeRows(archive, objects, reportContext);

      // Field records follow the rows in the same order as the elements, as loadRecord expects.
      for(SectionHeadingTextObject obj : objects) {
         OlapSectionHeadElement.saveFields(archive, obj, reportContext);
      }

      // Closing record carries no data.
      archive.startRecord(327, 1792, 0);
      archive.endRecord();
   }

   void writeRows(ITslvOutputRecordArchive archive, List objects, ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
      // Writes properties, then each row, then one format record per text object, in the order
      // loadRows reads them.
      super.writeProperties(archive, reportContext);

      for (Object row : this.rows) {
         OlapGridSectionHeadRow rowObj = (OlapGridSectionHeadRow)row;
         rowObj.write(archive, reportContext);
      }

      for(Object obj : objects) {
         SectionHeadingTextObject textObj = (SectionHeadingTextObject)obj;
         OlapGridSectionHeadDimensionFormatInfo.write(archive, textObj, reportContext);
      }
   }

   void relayoutRows() {
      // Rows are emptied and the height reset, then every text object is added back in its old
      // order so rows refill against the current width.
      ArrayList _oldRows = this.detachRows();

      for (Object _oldRow : _oldRows) {
         OlapGridSectionHeadRow oldRow = (OlapGridSectionHeadRow)_oldRow;
         int count = oldRow.getObjectCount();

         for (int i = 0; i < count; ++i) {
            SectionHeadingTextObject textObject = oldRow.getObject(i);
            this.addTextObject(textObject);
         }
      }

      this.collapseSingleRow();
   }

   private ArrayList detachRows() {
      ArrayList oldRows = this.rows;
      this.rows = new ArrayList();
      // The height restarts at one row spacing, the gap layoutRows puts above the first row.
      this.setHeight(this.rowSpacing);
      return oldRows;
   }

   private void addTextObject(SectionHeadingTextObject textObject) {
      OlapGridSectionHeadRow lastRow = this.rows.size() <= 0 ? null : (OlapGridSectionHeadRow)this.rows.get(this.rows.size() - 1);
      int oldRowHeight = lastRow != null ? lastRow.getHeight() : 0;
      // The height grows by what the last row gained. A base height of 400 with the row going from
      // 200 to 250 gives 450.
      boolean addObject = lastRow != null && lastRow.tryAddObject(textObject, this.size);
      if(addObject) {
         int baseHeight = this.getBaseHeight();
         int newHeight = lastRow.getHeight();
         this.setHeight(baseHeight + (newHeight - oldRowHeight));
      } else {
         // createRow has already added the empty row's height and one spacing to the height; the
         // row's height after the object is added is then added on top.
         OlapGridSectionHeadRow row = this.createRow();
         row.tryAddObject(textObject, this.size);
         int baseHeight = this.getBaseHeight();
         int newRowHeight = row.getHeight();
         this.setHeight(baseHeight + newRowHeight);
      }

   }

   private OlapGridSectionHeadRow createRow() {
      // Every row uses the heading's current padding and maxWidth.
      OlapGridSectionHeadRow row = OlapGridSectionHeadRow.create(this.padding, this.maxWidth, this);
      this.rows.add(row);
      int baseHeight = this.getBaseHeight();
      int rowheight = row.getHeight();
      this.setHeight(baseHeight + rowheight + this.rowSpacing);
      return row;
   }

   private void collapseSingleRow() {
      // With exactly one row, the heading shrinks to the width that row uses, and maxWidth is then
      // taken from the base width after that resize.
      if (this.getRowCount() == 1) {
         OlapGridSectionHeadRow singleRow = this.getRow(0);
         this.setWidth(singleRow.getUsedWidth());
         this.maxWidth = this.getBaseWidth();
      }
   }

   void layoutRows() {
      // Rows stack from the adornment corner, with one spacing before each. For a start y of 20,
      // spacing 100 and row heights 200 and 150, row origins fall at y 120 and 420.
      TwipPoint position = new TwipPoint(this.getLeftAdornmentWidth(), this.getBottomAdornmentHeight());
      this.setPosition(position);
      int yPos = position.y;

      for (Object row : this.rows) {
         OlapGridSectionHeadRow sectionRow = (OlapGridSectionHeadRow)row;
         yPos += this.rowSpacing;
         TwipPoint origin = new TwipPoint(position.x, yPos);
         sectionRow.setOrigin(origin);
         sectionRow.layoutObjects();
         yPos += sectionRow.getHeight();
      }

   }

   @Override
   boolean overlaps(ReportObject ref) {
      for (Object row : this.rows) {
         OlapGridSectionHeadRow sectionRow = (OlapGridSectionHeadRow)row;
         if (sectionRow.containsObject(ref)) {
            return true;
         }
      }

      return false;
   }

   @Override
   boolean overlapsReference(ReportObject obj, ReportObjectReference reference) {
      int rowct = this.rows.size();

      for (int rowix = 0; rowix < rowct; ++rowix) {
         OlapGridSectionHeadRow sectionRow = (OlapGridSectionHeadRow)this.rows.get(rowix);
         int colct = sectionRow.getObjectCount();

         for (int colix = 0; colix < colct; ++colix) {
            SectionHeadingTextObject textObject = sectionRow.getObject(colix);
            if (textObject != null && textObject.equals(obj)) {
               reference.rowNumber = rowix;
               reference.columnNumber = colix;
               reference.sectionHead = true;
               return true;
            }
         }
      }

      return false;
   }

   @Override
   ReportObject findObject(ReportObjectReference reference) {
      // A reference outside the rows or columns gives null instead of an exception.
      try {
         OlapGridSectionHeadRow row = (OlapGridSectionHeadRow)this.rows.get(reference.rowNumber);
         return row.getObject(reference.columnNumber);
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   @Override
   public String getName() {
      // A null or empty name is replaced by the localized OLAP_Labels string and cached for later
      // calls.
      String superName = super.getName();
      if (superName == null || superName.length() == 0) {
         superName = this.localize("OLAP_Labels");
         this.setCachedName(superName);
      }

      return superName;
   }

   public static enum SectionHeadingPlacement {
      NOT_SHOWN,
      TOP,
      LEFT;

      /**
       * Returns a copy; its index is the ordinal that writeRecord stores.
       */
      public static final SectionHeadingPlacement[] allValues() {
         return values().clone();
      }

      /**
       * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
       * for null.
       */
      public static SectionHeadingPlacement parse(String text) {
         return Enum.valueOf(SectionHeadingPlacement.class, text);
      }
   }
}
