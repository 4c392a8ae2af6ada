/*
 * Holds the formatting of the twenty lines a grid object draws, one LineInGridObjectOptions per
 * LineInGridObjectType value, plus an enabled flag. A line type's value is its index into the
 * lines array. The static linkedLines table ties some types into groups, so setting the width of
 * one line also sets the width of every line in its group, and getEffectiveThickness relies on
 * each group sharing one width. Some visibility changes are paired too: the inner row-label lines
 * go together, and so do the inner column-label lines. Lines are written and read in type order 0
 * to 19, either as a plain sequence or as TSLV records between an opening and a closing record.
 * When record data holds fewer lines, the widths of the missing lines are filled from lines that
 * were stored.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.LineStyle;

import java.awt.Color;

public class GridObjectFormattingOptions {
   // For each line type: the number of linked line types, followed by their values (-1 pads unused slots).
   private static int[][] linkedLines = new int[][]{{0, -1, -1, -1}, {3, 13, 19, 18}, {1, 9, -1, -1}, {1, 14, -1, -1}, {0, -1, -1, -1}, {1, 10, -1, -1}, {3, 12, 17, 16}, {0, -1, -1, -1}, {0, -1, -1, -1}, {1, 2, -1, -1}, {1, 5, -1, -1}, {1, 15, -1, -1}, {3, 6, 17, 16}, {3, 1, 18, 19}, {1, 3, -1, -1}, {1, 11, -1, -1}, {3, 17, 12, 6}, {3, 16, 12, 6}, {3, 19, 13, 1}, {3, 18, 13, 1}};

   /**
    * Compared in equals and hashed, but neither save nor writeRecord stores it.
    */
   private boolean enabled = false;
   /**
    * Indexed by LineInGridObjectType value. Both constructors fill every slot, and setLine and
    * readRecord replace whole slots.
    */
   private LineInGridObjectOptions[] lines = new LineInGridObjectOptions[20];

   /**
    * All twenty slots are filled first, counting down from 19, and only then are types 16 to 19
    * hidden. The hiding goes through getLine, so it must come after the slots exist.
    */
   public GridObjectFormattingOptions() {
      int first = 0;
      int index = 20;

      while(true) {
         --index;
         if (index < 0) {
            // the grand total lines start hidden
            first = 16;
            index = 20;

            while(true) {
               --index;
               if (index < first) {
                  return;
               }

               this.setLineVisible(GridObjectFormattingOptions.LineInGridObjectType.fromValue(index), false);
            }
         }

         this.lines[index] = new LineInGridObjectOptions();
      }
   }

   /**
    * Each slot gets a new LineInGridObjectOptions built from the matching slot of other, so the
    * two objects share no line object. Every slot of other must be filled.
    */
   GridObjectFormattingOptions(GridObjectFormattingOptions other) {
      this.enabled = other.enabled;
      int first = 0;
      int index = 20;

      while(true) {
         --index;
         if (index < first) {
            return;
         }

         this.lines[index] = new LineInGridObjectOptions(other.lines[index]);
      }
   }

   // The inner vertical and horizontal label lines of the same area are shown or hidden together.
   void setLineVisible(LineInGridObjectType type, boolean visible) {
      this.getLine(type).setVisible(visible);
      // Only the one partner is set and nothing else is called, so the pairing cannot loop. Hiding
      // 0 hides 1, and hiding 1 hides 0, each in a single call. Borders and grand-total types
      // change alone.
      switch(type.getValue()) {
      case 0:
         this.getLine(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_HORIZONTAL_LINES_TYPE).setVisible(visible);
         break;
      case 1:
         this.getLine(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE).setVisible(visible);
         break;
      case 6:
         this.getLine(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE).setVisible(visible);
         break;
      case 7:
         this.getLine(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_VERTICAL_LINES_TYPE).setVisible(visible);
         break;
      default:
         break;
      }

   }

   /**
    * Returns the stored object itself, so changes made through it change these options. A value
    * outside 0 to 19, UNDEFINED included, fails the array access.
    */
   public LineInGridObjectOptions getLine(LineInGridObjectType type) {
      CrystalAssert.assertTrue(type.getValue() != -1);
      return this.lines[type.getValue()];
   }

   /**
    * Stores the given object itself, not a copy, then pushes its width onto the linked types. The
    * linked lines' colour, style and visibility stay as they were. Example: setting
    * CELLS_VERTICAL_LINES with width 20 also sets types 6, 17 and 16 to 20.
    */
   public void setLine(LineInGridObjectType type, LineInGridObjectOptions options) {
      CrystalAssert.assertTrue(type.getValue() != -1);
      this.lines[type.getValue()] = options;
      this.propagateWidth(type, options.getWidth());
   }

   /**
    * Sets each linked width directly rather than through setThickness, so it goes one level deep.
    * Each group is listed in full at every member, so one level reaches the whole group without
    * looping.
    */
   private void propagateWidth(LineInGridObjectType type, int width) {
      int index = 0;
      int count = getLinkCount(type);

      while(index < count) {
         LineInGridObjectOptions linked = this.getLine(getLinkedType(type, index));
         linked.setWidth(width);
         ++index;
      }

   }

   /**
    * Column 0 of the type's table row holds how many of the next three entries are real links; 0
    * means the type stands alone.
    */
   private static int getLinkCount(LineInGridObjectType type) {
      CrystalAssert.assertTrue(type.getValue() != -1);
      return linkedLines[type.getValue()][0];
   }

   /**
    * The index is 0-based among the real links and is shifted one place past the count column.
    * Example: type 2 with index 0 reads linkedLines[2][1], which is 9, giving
    * COLUMN_LABELS_BOTTOM_BORDER_TYPE. The -1 pads are never read while index stays below the
    * count.
    */
   private static LineInGridObjectType getLinkedType(LineInGridObjectType type, int index) {
      CrystalAssert.assertTrue(index < getLinkCount(type));
      return LineInGridObjectType.fromValue(linkedLines[type.getValue()][index + 1]);
   }

   public Color getColor(LineInGridObjectType type) {
      return this.getLine(type).getColor();
   }

   private void setColor(LineInGridObjectType type, Color color) {
      this.getLine(type).setColor(color);
   }

   void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   boolean isEnabled() {
      return this.enabled;
   }

   // Older archives store fewer lines; each missing line takes the thickness of a stored one.
   private void fillMissingThicknesses(int loadedCount) {
      // Row n of this table is the source for the nth missing type. With 16 loaded, type 16 takes
      // the width of 12, type 17 the width of 6, type 18 the width of 13 and type 19 the width of
      // 1. The table has four rows, so loadedCount must be at least 16.
      LineInGridObjectType[][] sources = new LineInGridObjectType[][]{{GridObjectFormattingOptions.LineInGridObjectType.CELLS_VERTICAL_LINES_TYPE}, {GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_VERTICAL_LINES_TYPE}, {GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES_TYPE}, {GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_HORIZONTAL_LINES_TYPE}};
      int index = 0;
      int missing = 20 - loadedCount;

      while(index < missing) {
         LineInGridObjectOptions source = this.getLine(sources[index][0]);
         // Goes through setThickness, so each filled width also spreads to the filled type's
         // links. Filling 16 from 12 also sets 17, 12 and 6, so 17 then reads that same width back
         // from 6.
         this.setThickness(LineInGridObjectType.fromValue(loadedCount + index), source.getWidth());
         ++index;
      }

   }

   /**
    * True for 1, 2, 3, 7, 8, 9, 13, 14, 18 and 19, and false for the other types from 0 to 19.
    * UNDEFINED or any other value fails the assertion and gives false.
    */
   private boolean isHorizontalLine(LineInGridObjectType type) {
      switch(type.getValue()) {
      case -1:
      default:
         CrystalAssert.assertTrue(false);
         return false;
      case 0:
      case 4:
      case 5:
      case 6:
      case 10:
      case 11:
      case 12:
      case 15:
      case 16:
      case 17:
         return false;
      case 1:
      case 2:
      case 3:
      case 7:
      case 8:
      case 9:
      case 13:
      case 14:
      case 18:
      case 19:
         return true;
      }
   }

   /**
    * The stored width, whether or not the line is visible. getEffectiveThickness is the one that
    * reports 0 for hidden lines.
    */
   public int getThickness(LineInGridObjectType type) {
      return this.getLine(type).getWidth();
   }

   /**
    * A line counts as shown when it or any linked line is visible. The assertion checks that the
    * linked widths equal its own, which setLine, setThickness and propagateWidth keep true.
    * Example: if types 16 and 17 are hidden but 12 is visible, type 16 reports the shared width,
    * not 0.
    */
   int getEffectiveThickness(LineInGridObjectType type) {
      LineInGridObjectOptions line = this.getLine(type);
      int width = line.getWidth();
      boolean visible = line.isVisible();
      int index = 0;

      for(int count = getLinkCount(type); index < count; ++index) {
         LineInGridObjectOptions linked = this.getLine(getLinkedType(type, index));
         visible |= linked.isVisible();
         CrystalAssert.assertTrue(linked.getWidth() == width);
      }

      if (visible) {
         return width;
      } else {
         return 0;
      }
   }

   /**
    * Follows the same width rule as setLine: the type and all of its linked types end up with
    * width.
    */
   private void setThickness(LineInGridObjectType type, int width) {
      this.getLine(type).setWidth(width);
      this.propagateWidth(type, width);
   }

   public LineStyle getLineStyle(LineInGridObjectType type) {
      return this.getLine(type).getStyle();
   }

   /**
    * The width is pushed to the linked lines again only when setStyle returns true; otherwise the
    * links are left untouched.
    */
   private void setLineStyle(LineInGridObjectType type, LineStyle style) {
      LineInGridObjectOptions line = this.getLine(type);
      if (line.setStyle(style)) {
         this.propagateWidth(type, line.getWidth());
      }

   }

   public boolean isLineVisible(LineInGridObjectType type) {
      return this.getLine(type).isVisible();
   }

   /**
    * Requires the exact same class, then compares enabled and every slot from 19 down to 0; the
    * first difference returns false.
    */
   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other != null && this.getClass() == other.getClass()) {
         GridObjectFormattingOptions options = (GridObjectFormattingOptions)other;
         if (this.enabled != options.enabled) {
            return false;
         } else {
            int first = 0;
            int index = 20;

            while(true) {
               --index;
               if (index < first) {
                  return true;
               }

               if (!this.lines[index].equals(options.lines[index])) {
                  return false;
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Folds in the fields equals compares: enabled as 0 when true and 1 when false, then each
    * line's hash in order 0 to 19.
    */
   @Override
   public int hashCode() {
      int hash = 19;
      hash = 37 * hash + (this.enabled ? 0 : 1);

      for(int index = 0; index < 20; ++index) {
         hash = 37 * hash + this.lines[index].hashCode();
      }

      return hash;
   }

   void swapRowAndColumnLines() {
      LineInGridObjectOptions.assign(this.lines[2], this.lines[10]);
      LineInGridObjectOptions.assign(this.lines[3], this.lines[11]);
      LineInGridObjectOptions.assign(this.lines[4], this.lines[8]);
      LineInGridObjectOptions.assign(this.lines[5], this.lines[9]);
      LineInGridObjectOptions.assign(this.lines[0], this.lines[7]);
      LineInGridObjectOptions.assign(this.lines[1], this.lines[6]);
      LineInGridObjectOptions.assign(this.lines[12], this.lines[13]);
      LineInGridObjectOptions.assign(this.lines[14], this.lines[15]);
      LineInGridObjectOptions.assign(this.lines[16], this.lines[18]);
      LineInGridObjectOptions.assign(this.lines[17], this.lines[19]);
   }

   /**
    * Writes only the lines, in type order. load must read them back in the same order.
    */
   public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
      for(int index = 0; index < 20; ++index) {
         this.getLine(LineInGridObjectType.fromValue(index)).write(archive);
      }
   }

   /**
    * Reads into the line objects already in the slots rather than making new ones, so every slot
    * must be filled, as both constructors do.
    */
   void load(IInputArchive archive) throws ArchiveException, SaveLoadException {
      for(int index = 0; index < 20; ++index) {
         this.getLine(LineInGridObjectType.fromValue(index)).read(archive);
      }
   }

   /**
    * Frames the lines between an opening record 323, which carries the line count, and an empty
    * closing record 324. readRecord expects this same layout.
    */
   void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
      archive.writeRecordInfo(323, 1792, 1);
      archive.writeInt(20);
      archive.endRecord();

      for(int index = 0; index < 20; ++index) {
         this.getLine(LineInGridObjectType.fromValue(index)).write(archive);
      }

      archive.writeRecordInfo(324, 1792, 0);
      archive.endRecord();
   }

   void readRecord(ITslvInputRecordArchive archive, int version) throws SaveLoadException, ArchiveException {
      archive.readRecordInfoAt(323, 1792, version);
      int count;
      // An opening record with no payload is taken as 16 stored lines; otherwise the count is read
      // as a single byte.
      if (archive.readRecordSize() > 0) {
         count = archive.readByte();
      } else {
         count = 16;
      }

      archive.endRecord();
      int index = 0;

      // Every stored line is read, even past the twentieth, so reading ends at the closing record;
      // lines past index 19 are dropped. Each line read replaces its slot with a new object.
      while(index < count) {
         LineInGridObjectOptions line = new LineInGridObjectOptions();
         line.read(archive, version);
         if (index < 20) {
            LineInGridObjectType type = LineInGridObjectType.fromValue(index);
            this.lines[type.getValue()] = line;
         }

         ++index;
      }

      // With fewer than 20 lines, the unread slots keep their existing objects and only their
      // widths are filled in. Example: a count of 16 leaves slots 16 to 19 as they were and copies
      // widths from 12, 6, 13 and 1.
      if (count < 20) {
         this.fillMissingThicknesses(count);
      }

      archive.readRecordInfoAt(324, 1792, version);
      archive.endRecord();
   }

   /**
    * A fixed set of shared instances, one per value from -1 to 19. equals is not overridden, so
    * types compare by identity, which holds for types taken from the constants or from fromValue.
    */
   public static class LineInGridObjectType {
      public static final int UNDEFINED = -1;
      public static final int ROW_LABELS_VERTICAL_LINES = 0;
      public static final int ROW_LABELS_HORIZONTAL_LINES = 1;
      public static final int ROW_LABELS_TOP_BORDER = 2;
      public static final int ROW_LABELS_BOTTOM_BORDER = 3;
      public static final int ROW_LABELS_LEFT_BORDER = 4;
      public static final int ROW_LABELS_RIGHT_BORDER = 5;
      public static final int COLUMN_LABELS_VERTICAL_LINES = 6;
      public static final int COLUMN_LABELS_HORIZONTAL_LINES = 7;
      public static final int COLUMN_LABELS_TOP_BORDER = 8;
      public static final int COLUMN_LABELS_BOTTOM_BORDER = 9;
      public static final int COLUMN_LABELS_LEFT_BORDER = 10;
      public static final int COLUMN_LABELS_RIGHT_BORDER = 11;
      public static final int CELLS_VERTICAL_LINES = 12;
      public static final int CELLS_HORIZONTAL_LINES = 13;
      public static final int CELLS_BOTTOM_BORDER = 14;
      public static final int CELLS_RIGHT_BORDER = 15;
      public static final int ROW_GRAND_TOTAL_CELL = 16;
      public static final int ROW_GRAND_TOTAL_LABEL = 17;
      public static final int COLUMN_GRAND_TOTAL_CELL = 18;
      public static final int COLUMN_GRAND_TOTAL_LABEL = 19;
      public static final int LINE_TYPE_COUNT = 20;
      public static final LineInGridObjectType UNDEFINED_TYPE = new LineInGridObjectType(-1);
      public static final LineInGridObjectType ROW_LABELS_VERTICAL_LINES_TYPE = new LineInGridObjectType(0);
      public static final LineInGridObjectType ROW_LABELS_HORIZONTAL_LINES_TYPE = new LineInGridObjectType(1);
      public static final LineInGridObjectType ROW_LABELS_TOP_BORDER_TYPE = new LineInGridObjectType(2);
      public static final LineInGridObjectType ROW_LABELS_BOTTOM_BORDER_TYPE = new LineInGridObjectType(3);
      public static final LineInGridObjectType ROW_LABELS_LEFT_BORDER_TYPE = new LineInGridObjectType(4);
      public static final LineInGridObjectType ROW_LABELS_RIGHT_BORDER_TYPE = new LineInGridObjectType(5);
      public static final LineInGridObjectType COLUMN_LABELS_VERTICAL_LINES_TYPE = new LineInGridObjectType(6);
      public static final LineInGridObjectType COLUMN_LABELS_HORIZONTAL_LINES_TYPE = new LineInGridObjectType(7);
      public static final LineInGridObjectType COLUMN_LABELS_TOP_BORDER_TYPE = new LineInGridObjectType(8);
      public static final LineInGridObjectType COLUMN_LABELS_BOTTOM_BORDER_TYPE = new LineInGridObjectType(9);
      public static final LineInGridObjectType COLUMN_LABELS_LEFT_BORDER_TYPE = new LineInGridObjectType(10);
      public static final LineInGridObjectType COLUMN_LABELS_RIGHT_BORDER_TYPE = new LineInGridObjectType(11);
      public static final LineInGridObjectType CELLS_VERTICAL_LINES_TYPE = new LineInGridObjectType(12);
      public static final LineInGridObjectType CELLS_HORIZONTAL_LINES_TYPE = new LineInGridObjectType(13);
      public static final LineInGridObjectType CELLS_BOTTOM_BORDER_TYPE = new LineInGridObjectType(14);
      public static final LineInGridObjectType CELLS_RIGHT_BORDER_TYPE = new LineInGridObjectType(15);
      public static final LineInGridObjectType ROW_GRAND_TOTAL_CELL_TYPE = new LineInGridObjectType(16);
      public static final LineInGridObjectType ROW_GRAND_TOTAL_LABEL_TYPE = new LineInGridObjectType(17);
      public static final LineInGridObjectType COLUMN_GRAND_TOTAL_CELL_TYPE = new LineInGridObjectType(18);
      public static final LineInGridObjectType COLUMN_GRAND_TOTAL_LABEL_TYPE = new LineInGridObjectType(19);
      private final int value;

      private LineInGridObjectType(int value) {
         this.value = value;
      }

      /**
       * Returns the shared constant for -1 to 19. Any other value fails the assertion and gets a
       * fresh instance that equals no constant.
       */
      public static LineInGridObjectType fromValue(int value) {
         switch(value) {
         case -1:
            return UNDEFINED_TYPE;
         case 0:
            return ROW_LABELS_VERTICAL_LINES_TYPE;
         case 1:
            return ROW_LABELS_HORIZONTAL_LINES_TYPE;
         case 2:
            return ROW_LABELS_TOP_BORDER_TYPE;
         case 3:
            return ROW_LABELS_BOTTOM_BORDER_TYPE;
         case 4:
            return ROW_LABELS_LEFT_BORDER_TYPE;
         case 5:
            return ROW_LABELS_RIGHT_BORDER_TYPE;
         case 6:
            return COLUMN_LABELS_VERTICAL_LINES_TYPE;
         case 7:
            return COLUMN_LABELS_HORIZONTAL_LINES_TYPE;
         case 8:
            return COLUMN_LABELS_TOP_BORDER_TYPE;
         case 9:
            return COLUMN_LABELS_BOTTOM_BORDER_TYPE;
         case 10:
            return COLUMN_LABELS_LEFT_BORDER_TYPE;
         case 11:
            return COLUMN_LABELS_RIGHT_BORDER_TYPE;
         case 12:
            return CELLS_VERTICAL_LINES_TYPE;
         case 13:
            return CELLS_HORIZONTAL_LINES_TYPE;
         case 14:
            return CELLS_BOTTOM_BORDER_TYPE;
         case 15:
            return CELLS_RIGHT_BORDER_TYPE;
         case 16:
            return ROW_GRAND_TOTAL_CELL_TYPE;
         case 17:
            return ROW_GRAND_TOTAL_LABEL_TYPE;
         case 18:
            return COLUMN_GRAND_TOTAL_CELL_TYPE;
         case 19:
            return COLUMN_GRAND_TOTAL_LABEL_TYPE;
         default:
            CrystalAssert.assertTrue(false);
            return new LineInGridObjectType(value);
         }
      }

      /**
       * Also accepts UNDEFINED, so a true result does not make the value usable with getLine,
       * which needs 0 to 19.
       */
      public static boolean isValid(int value) {
         return value >= -1 && value <= 19;
      }

      public int getValue() {
         return this.value;
      }

      /**
       * Gives one camel-case name per value, and "?" for anything outside -1 to 19.
       */
      @Override
      public String toString() {
         switch(this.value) {
         case -1:
            return "undefined";
         case 0:
            return "rowLabelsVerticalLines";
         case 1:
            return "rowLabelsHorizontalLines";
         case 2:
            return "rowLabelsTopBorder";
         case 3:
            return "rowLabelsBottomBorder";
         case 4:
            return "rowLabelsLeftBorder";
         case 5:
            return "rowLabelsRightBorder";
         case 6:
            return "columnLabelsVerticalLines";
         case 7:
            return "columnLabelsHorizontalLines";
         case 8:
            return "columnLabelsTopBorder";
         case 9:
            return "columnLabelsBottomBorder";
         case 10:
            return "columnLabelsLeftBorder";
         case 11:
            return "columnLabelsRightBorder";
         case 12:
            return "cellsVerticalLines";
         case 13:
            return "cellsHorizontalLines";
         case 14:
            return "cellsBottomBorder";
         case 15:
            return "cellsRightBorder";
         case 16:
            return "rowGrandTotalCell";
         case 17:
            return "rowGrandTotalLabel";
         case 18:
            return "columnGrandTotalCell";
         case 19:
            return "columnGrandTotalLabel";
         default:
            return "?";
         }
      }
   }
}
