/*
 * Base for inline drawing objects that start in their owning section and end at a point in a
 * possibly different end section. Each object keeps its end section registered with that section
 * through addEndingObject and removeEndingObject, and setSection and dispose keep that link in
 * step. For persistence, the end section is stored as its index in the report. readObject only
 * records that index, and onFormatChanged resolves it back to a section. adjustOffset turns the
 * start and end points into a relative position by adding the heights of visible sections crossed
 * on the way.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportWriteException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.TextOrientation;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.io2.RecordReader;
import com.dranetor.reports.common.io2.RecordWriter;
import com.dranetor.reports.common.archive.ArchiveException;

import java.awt.Color;

public abstract class MovableObject extends ConnectionTarget {
   /**
    * End section; changed only through setSection so that the section's list of ending objects
    * stays consistent.
    */
   private Formatting section = null;
   /**
    * End point of the object, read by adjustOffset; setAlignment asserts it is never null.
    */
   private TwipPoint alignment = TwipPoint.ZERO_POSITION;
   private boolean enabled = false;
   /**
    * Stays -1 until writeObject or readObject sets it; onFormatChanged uses it only while section
    * is still null.
    */
   private int sectionIndex = -1;

   public abstract TextOrientation getPlacement();

   abstract void setPlacement(TextOrientation orientation);

   public boolean supportsFormatting() {
      return false;
   }

   /**
    * When the inherited name is null or empty, the localized resource string is used and stored as
    * the override name.
    */
   public String getEffectiveName() {
      String name = super.getEffectiveName();
      if (name == null || name.length() == 0) {
         name = this.getResourceString("DRAWINGCAPITAL");
         this.setOverrideName(name);
      }

      return name;
   }

   MovableObject(Formatting owner) {
      super(owner);
   }

   /**
    * Defaults to DEFAULT orientation, height 20, black and disabled.
    */
   MovableObject(Formatting owner, TwipPoint start, Formatting endSection, TwipPoint end) {
      this(owner, start, endSection, end, TextOrientation.DEFAULT, 20, Color.black, false);
   }

   /**
    * Position is relative to the start point, for example start x 100 and end x 1500 give
    * positionX 1400. positionY starts at 0 until adjustOffset computes the vertical span.
    * setSection registers this object with the end section.
    */
   MovableObject(Formatting owner, TwipPoint start, Formatting endSection, TwipPoint end, TextOrientation orientation, int height, Color color, boolean enabled) {
      super(owner);
      this.alignment = end;
      this.enabled = enabled;
      this.setSection(endSection);
      this.setContainerX(start.x);
      this.setContainerY(start.y);
      this.formatProps = this.formatProps.withFlag(false);
      this.setHeight(height);
      this.setColor(color);
      this.setPositionX(end.x - start.x);
      this.setPositionY(0);
   }

   /**
    * Unregisters from the end section before base disposal so that the section holds no reference
    * to a disposed object.
    */
   public void dispose() {
      if (this.section != null) {
         this.section.removeEndingObject(this);
         this.section = null;
      }

      super.dispose();
   }

   public FontColourProperties getFontColourProperties() {
      return null;
   }

   public boolean isInline() {
      return true;
   }

   public Formatting getSection2() {
      return this.section;
   }

   /**
    * Does nothing when the section is unchanged, which avoids a duplicate add. Otherwise it
    * detaches from the old section before attaching to the new one. Passing null just detaches.
    */
   void setSection(Formatting section) {
      if (this.section != section) {
         if (this.section != null) {
            this.section.removeEndingObject(this);
         }

         this.section = section;
         if (this.section != null) {
            this.section.addEndingObject(this);
         }

      }
   }

   public TwipPoint getAlignment() {
      return this.alignment;
   }

   void setAlignment(TwipPoint alignment) {
      CrystalAssert.check(alignment != null);
      this.alignment = alignment;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public Color getColor() {
      return this.formatProps.getBackground();
   }

   void setColor(Color color) {
      this.formatProps = this.formatProps.withBackground(color);
   }

   public int getHeight() {
      return this.formatProps.getHeight();
   }

   void setHeight(int height) {
      this.formatProps = this.formatProps.withHeight(height);
   }

   /**
    * The base fields are written inside this record, then the end-section index, end point and
    * enabled flag; readObject must load them in the same order.
    */
   void writeObject(ITslvOutputRecordArchive writer, ReportDocument2 report) throws ReportException, ArchiveException {
      writer.startRecord(169, 1792, 1);
      super.writeObject(writer, report);
      this.sectionIndex = report.indexOfArea(this.section);
      writer.storeInt32(this.sectionIndex);
      this.alignment.store(writer);
      writer.storeBoolean(this.enabled);
      writer.endRecord();
   }

   /**
    * Only the raw section index is kept here, because the section object is resolved later in
    * onFormatChanged.
    */
   void readObject(ITslvInputRecordArchive reader, ReportDocument2 report) throws ReportException, ArchiveException {
      reader.loadRecord(169, 1792, 101);
      super.readObject(reader, report);
      this.sectionIndex = reader.loadInt32();
      this.alignment = TwipPoint.Load(reader);
      this.enabled = reader.loadBoolean();
      reader.end();
   }

   void onFormatChanged() {
      super.onFormatChanged();
      FieldCollection report = this.getReport();
      // Resolution runs only while no section is attached, so an already linked section is never
      // replaced here.
      if (this.section == null) {
         // Resolve the section from the stored index, falling back to the owning section.
         Formatting area = null;
         // An index of 0, the unset -1, or anything at or past the object count is treated as
         // absent.
         if (this.sectionIndex > 0 && this.sectionIndex < report.getObjectCount()) {
            area = report.getObjectAt(this.sectionIndex);
         }

         if (area == null) {
            area = this.getSection();
         }

         if (area != this.section) {
            this.setSection(area);
         }
      }

   }

   /**
    * offsetY starts as the end y minus the start y, and the loop then includes the start section
    * but not the end section. For example, start index 2, end index 4, start y 200 and end y 100,
    * with visible sections of height 720 and 480, give -100 + 1200 = 1100. When the end index is
    * not greater than the start index, no height is added.
    */
   void adjustOffset(Formatting startSection, TwipPoint start) {
      ReportDocument2 report = this.getReport();
      CrystalAssert.check(report != null);
      int offsetY = this.alignment.y - start.y;
      int firstIndex = report.indexOfArea(startSection);
      int lastIndex = report.indexOfArea(this.section);

      // Add the heights of the visible sections lying between the start section and this object's section.
      for(int index = firstIndex; index < lastIndex; ++index) {
         Formatting area = report.getObjectAt(index);
         CrystalAssert.check(area != null);
         AreaContext owner = area.getOwner();
         CrystalAssert.check(owner != null);
         // A section's height counts only when its own format and its owner's section format are
         // not none, and the owner's format is not fixed.
         if (!area.getFormat().isNone() && !owner.getSectionFormat().isNone() && !owner.getSectionFormat().isFixed()) {
            offsetY += area.getHeight();
         }
      }

      this.setPositionY(offsetY);
      this.setPositionX(this.alignment.x - start.x);
   }

   /**
    * Writes the same three values as writeObject, in the order that loadFields reads them back.
    */
   public void writeProperties(RecordWriter writer) throws ReportException, ArchiveException, ReportWriteException {
      super.writeProperties(writer);
      ReportDocument2 report = this.getReport();
      CrystalAssert.check(report != null);
      writer.storeInt32(report.indexOfArea(this.section));
      this.alignment.store(writer);
      writer.storeBoolean(this.enabled);
   }

   boolean supportsDrawing() {
      return true;
   }

   /**
    * The holder must be a Formatting. Unlike readObject, this method resolves the section at once
    * and registers this object with it.
    */
   void loadFields(RecordReader reader, ReportObjectHolder holder) throws ArchiveException, ReportException {
      CrystalAssert.check(holder instanceof Formatting);
      super.loadFields(reader, holder);
      int index = reader.loadInt32();
      ReportDocument2 report = this.getReport();
      CrystalAssert.check(report != null);
      this.setSection(report.getObjectAt(index));
      this.alignment = TwipPoint.Load(reader);
      this.enabled = reader.loadBoolean();
   }
}
