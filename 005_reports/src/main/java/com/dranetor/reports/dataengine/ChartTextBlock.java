/*
 * Reads a chart text element from a report stream and answers questions about its layout, enabled
 * state, custom bounds and subtitle text. read must consume the record in stream order: first
 * fixed values and two counted lists, which are skipped, then a layout flag, then an optional
 * trailing int and rectangle. After the record ends it reads the layout and a DataKey that
 * supplies the section format. A layout read here takes priority; without one, getLayout falls
 * back to the owning block's layout. isEnabled, isCustomBounds and getBounds all depend on that
 * layout being active.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.StreamException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.dranetor.reports.common.io.ReadStream;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ChartBlock;
import com.dranetor.reports.reportdefinition.ChartDefinition;
import com.dranetor.reports.reportdefinition.ChartElement;
import com.dranetor.reports.reportdefinition.ChartLayout;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.awt.Rectangle;
import java.util.ArrayList;

class ChartTextBlock extends ChartBlockBase implements ChartElement {
   /**
    * Layout read from the stream; when null, getLayout uses the owning block's layout instead.
    */
   private ChartLayout layout;
   private boolean hasRectangle = false;
   private RectData rect = new RectData();

   ChartTextBlock() {
   }

   /**
    * Binds the element to a chart through setDataKey; the layout and rectangle stay unset.
    */
   ChartTextBlock(ChartDefinition chart) {
      this.setDataKey(chart);
   }

   public boolean hasLayout() {
      return this.layout != null;
   }

   void setLayout(ChartLayout l) {
      this.layout = l;
   }

   /**
    * The fallback casts getBlock() to ChartBlock, so a block of any other type fails here.
    */
   public ChartLayout getLayout() {
      if (this.layout != null) {
         return this.layout;
      } else {
         ChartBlock block = (ChartBlock)this.getBlock();
         return block.getLayout();
      }
   }

   static ChartTextBlock load(ReadStream in, ReportDefinitionModel reportContext) throws StreamException {
      ChartTextBlock result = new ChartTextBlock();
      result.read(in, reportContext);
      return result;
   }

   /**
    * Every value before the layout flag is read only to advance the stream and is discarded.
    */
   void read(ReadStream stream, ReportDefinitionModel reportContext) throws StreamException {
      stream.readBoolean();
      stream.readBoolean();
      stream.readBoolean();
      stream.readInt();
      stream.readInt();
      stream.readInt();
      stream.readInt();
      stream.readInt();

      int count;
      // Each entry is three ints and a block; a zero or negative count reads nothing.
      for(count = stream.readInt(); count > 0; --count) {
         stream.readInt();
         stream.readInt();
         stream.readInt();
         stream.readBlock();
      }

      for(count = stream.readInt(); count > 0; --count) {
         stream.readInt();
         stream.readInt();
         stream.readInt();
         stream.readBlock();
      }

      boolean hasLayout = stream.readBoolean();
      // The trailing int and the rectangle flag are read only while bytes remain, so a shorter
      // record leaves hasRectangle false.
      if (stream.remaining() > 0) {
         stream.readInt();
      }

      if (stream.remaining() > 0) {
         this.hasRectangle = stream.readBoolean();
         if (this.hasRectangle) {
            this.rect.read(stream);
         }
      }

      // The layout and the data key follow this record boundary, so the record must be closed
      // first.
      stream.endRecord();
      if (hasLayout) {
         // Decoding the layout needs the report version and the key data of the report's security
         // key.
         EncryptionKey encryptionKey = reportContext.getSecurity().getKey();
         ChartLayout layout = ChartLayout.read(stream, reportContext.getVersion(), encryptionKey.keyData);
         this.setLayout(layout);
      }

      DataKey key = DataKey.read(stream, reportContext);
      this.setDataKey(key);
      this.setEnabled(true);
      // The key's section format must be a ReportSection; its format becomes this element's
      // format.
      ReportSection section = (ReportSection)key.getSectionFormat();
      this.setFormat(section.getFormat());
      // The block is finished only when a layout was read.
      if (hasLayout) {
         this.getBlock().finish();
      }

      stream.checkHeader(77, 1793, 2);
      stream.endRecord();
   }

   boolean isCustomBounds() {
      // Custom bounds apply only while the layout is active and a rectangle was read.
      return !this.isEnabled() ? false : this.hasRectangle;
   }

   boolean isEnabled() {
      return this.getLayout().isActive();
   }

   /**
    * Without a subtitle, or with a subtitle index of 0 or less, the layout text is returned.
    * Otherwise the 1-based index selects an extra key value, so subindex 2 reads element 1. A
    * non-empty string gives the localized prefix, a space and that string; an empty string gives
    * empty text. Missing extra values, or an index beyond the list, give empty text, and a
    * non-string value fails the assertion and also gives empty text.
    */
   public String getSubtitleText() {
      ChartLayout layout = this.getLayout();
      String result = layout.getText();
      if (!layout.hasSubtitle()) {
         return result;
      } else {
         int subindex = this.getBlock().getSubtitleIndex();
         if (subindex > 0) {
            ArrayList subs = this.getDataKey().getExtraValues();
            String prefix = DataEngineResources.loadString(this.getBlock().getReport().getLocale(), "CHARTSUBTITLE_PREFIX") + " ";
            String val;
            if (subs == null) {
               val = "";
            } else {
               if (subindex <= subs.size()) {
                  Value value = (Value)subs.get(subindex - 1);
                  if (value instanceof StringValue) {
                     val = ((StringValue)value).getString();
                     if (val.equals("")) {
                        result = "";
                     } else {
                        result = prefix + val;
                     }
                  } else {
                     CrystalAssert.check(false);
                     result = "";
                  }

                  return result;
               }

               val = "";
            }

            result = val;
         }

         return result;
      }
   }

   public Rectangle getBounds() {
      // Returns null unless custom bounds apply; otherwise a new Rectangle built from the stored
      // values.
      return !this.isCustomBounds() ? null : new Rectangle(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
   }

   class RectData {
      private int x;
      private int y;
      private int width;
      private int height;

      RectData() {
      }

      RectData(int xorigin, int yorigin, int width, int height) {
         this.x = xorigin;
         this.y = yorigin;
         this.width = width;
         this.height = height;
      }

      /**
       * Reads x, y, width and height in that order, matching the layout of the stream.
       */
      private void read(ReadStream in) throws StreamException {
         this.x = in.readInt();
         this.y = in.readInt();
         this.width = in.readInt();
         this.height = in.readInt();
      }
   }
}
