/*
 * Lays out a horizontal row of section-heading text objects for an OLAP grid section heading. The
 * methods expect this order: create builds an empty row, tryAddObject is offered objects one at a
 * time until it returns false, the origin is set, and layoutObjects then places the objects left
 * to right. usedWidth and height track the filled width and the tallest object as objects are
 * added or loaded, with one spacing kept before each object. load and write carry the row and its
 * text objects through a record archive.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OlapGridSectionHeadRow {
   private List<SectionHeadingTextObject> textObjects = new ArrayList();
   private final int spacing;
   private int height = 0;
   private int usedWidth;
   private final int maxWidth;
   private TwipPoint origin;
   private final OlapGridSectionHeadingObject headingObject;

   /**
    * usedWidth starts at spacing, a leading gap before the first object. A spacing wider than
    * maxWidth is rejected with IllegalArgumentException.
    */
   static OlapGridSectionHeadRow create(int spacing, int maxWidth, OlapGridSectionHeadingObject headingObject) {
      if (spacing > maxWidth) {
         throw new IllegalArgumentException();
      } else {
         return new OlapGridSectionHeadRow(spacing, spacing, maxWidth, headingObject);
      }
   }

   private OlapGridSectionHeadRow(int spacing, int usedWidth, int maxWidth, OlapGridSectionHeadingObject headingObject) {
      this.origin = TwipPoint.ORIGIN;
      this.spacing = spacing;
      this.usedWidth = usedWidth;
      this.maxWidth = maxWidth;
      this.headingObject = headingObject;
   }

   void collectDependencies(Set dependencies, DependencyFieldSetOptions dfsOptions) {
      Iterator iterator = this.textObjects.iterator();

      while(iterator.hasNext()) {
         SectionHeadingTextObject textObject = (SectionHeadingTextObject)iterator.next();
         textObject.addDependentFields(dependencies, dfsOptions);
      }

   }

   /**
    * Null entries are skipped; a match uses the stored object's equals with the given object.
    */
   boolean containsObject(ReportObject reportObject) {
      Iterator iterator = this.textObjects.iterator();

      TextObject other;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         other = (TextObject)iterator.next();
      } while(other == null || !other.equals(reportObject));

      return true;
   }

   public int getSpacing() {
      return this.spacing;
   }

   public int getHeight() {
      return this.height;
   }

   public int getUsedWidth() {
      return this.usedWidth;
   }

   public int getMaxWidth() {
      return this.maxWidth;
   }

   public TwipPoint getOrigin() {
      return this.origin;
   }

   void setOrigin(TwipPoint origin) {
      this.origin = origin;
   }

   public OlapGridSectionHeadingObject getHeadingObject() {
      return this.headingObject;
   }

   public int getObjectCount() {
      return this.textObjects.size();
   }

   public SectionHeadingTextObject getObject(int index) {
      return this.textObjects.get(index);
   }

   /**
    * An object wider than size.cx less one spacing on each side is shrunk. Its width is set to
    * that room minus its left and right adornments, and objSize takes the full room. Example:
    * size.cx 800, spacing 50, an object 900 wide: 900 + 100 > 800, so objSize.cx becomes 700.
    */
   boolean tryAddObject(SectionHeadingTextObject object, TwipSize size) {
      TwipSize objSize = object.getBounds().getSize();
      if (objSize.cx + 2 * this.spacing > size.cx) {
         int iRightOffset = object.getRightAdornmentWidth();
         int iLeftOffset = object.getLeftAdornmentWidth();
         object.setWidth(size.cx - 2 * this.spacing - iRightOffset - iLeftOffset);
         objSize = new TwipSize(size.cx - 2 * this.spacing, objSize.getHeight());
      }

      // Each object takes its own width plus one spacing. The row's height becomes that of its
      // tallest object. An empty row takes any object, so none is dropped.
      int width = objSize.cx + this.spacing;
      // Example with spacing 50 and maxWidth 1000: usedWidth starts at 50, and two objects 300
      // wide bring it to 400 and then 750. A third would need 1100, so it is refused and the row
      // is left unchanged.
      if (!this.textObjects.isEmpty() && this.usedWidth + width > this.maxWidth) {
         return false;
      } else {
         this.textObjects.add(object);
         this.usedWidth += width;
         if (objSize.cy > this.height) {
            this.height = objSize.cy;
         }

         return true;
      }
   }

   /**
    * Each object starts one spacing after the previous object's right edge, the first one spacing
    * after origin.x, and is moved inward by its left and top adornments; x then advances by the
    * bounds width. With origin.x 0, spacing 50 and widths of 300, the objects start at 50 and 400
    * plus their left adornments.
    */
   void layoutObjects() {
      int x = this.origin.x;

      Iterator iterator = this.textObjects.iterator();
      while(iterator.hasNext()) {
         SectionHeadingTextObject object = (SectionHeadingTextObject)iterator.next();
         int left = x + this.spacing;
         object.setPosition(new TwipPoint(left + object.getLeftAdornmentWidth(), this.origin.y + object.getTopAdornmentHeight()));
         x = left + object.getBounds().getSize().cx;
      }

   }

   static OlapGridSectionHeadRow load(ITslvInputRecordArchive archive, ReportDefinition reportDef2, int spacing, int maxWidth, OlapGridSectionHeadingObject headingObject) throws ArchiveException, SaveLoadException {
      OlapGridSectionHeadRow result = create(spacing, maxWidth, headingObject);
      result.readFrom(archive, reportDef2, headingObject);
      return result;
   }

   /**
    * usedWidth is rebuilt as each object is loaded, adding its width plus one spacing to the
    * initial spacing set by create, the same way tryAddObject counts it.
    */
   private void readFrom(ITslvInputRecordArchive archive, ReportDefinition reportDef2, OlapGridSectionHeadingObject headingObject) throws ArchiveException, SaveLoadException {
      archive.readRecordInfoAt(328, 1792, 188);
      this.height = archive.readLength();
      this.origin = TwipPoint.readFrom(archive);
      int nbOfElementsToRead = archive.readByte();
      // set(i) below needs the list to hold nbOfElementsToRead entries already.
      Utils.padList(this.textObjects, nbOfElementsToRead);
      archive.endRecord();

      int i;
      for(i = 0; i < nbOfElementsToRead; ++i) {
         SectionHeadingTextObject textObject = (SectionHeadingTextObject)ReportObject.readObjectRecord(archive, reportDef2, headingObject);
         this.textObjects.set(i, textObject);
         this.usedWidth += textObject.getBounds().getSize().cx + this.spacing;
         textObject.refreshLayout();
      }

      // An empty record 329 follows the text objects, and write emits it in the same place.
      archive.readRecordInfoAt(329, 1792, 188);
      archive.endRecord();
   }

   void write(ITslvOutputRecordArchive archive, ReportDefinition reportDef2) throws SaveLoadException, ArchiveException {
      // The row record carries the height, the origin and the object count; each text object is
      // then written as a record of its own.
      archive.writeRecordInfo(328, 1792, 1);
      archive.writeTag(this.height);
      this.origin.writeTo(archive);
      archive.writeInt(this.textObjects.size());
      archive.endRecord();
      Iterator iterator = this.textObjects.iterator();

      while(iterator.hasNext()) {
         SectionHeadingTextObject textObject = (SectionHeadingTextObject)iterator.next();
         textObject.writeRecord(archive, reportDef2);
      }

      archive.writeRecordInfo(329, 1792, 0);
      archive.endRecord();
   }
}
