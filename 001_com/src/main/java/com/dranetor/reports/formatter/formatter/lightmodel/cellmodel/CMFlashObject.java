/*
 * Adapts a formatted flash object to the cell model as a graphic-type source. Graphic ID, type,
 * image and hash come from the flash's OLE object, while size, hyperlink and tooltip come from the
 * flash object itself; CMFlashCellObject reads them through these methods.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;

public class CMFlashObject extends AbstractCellModel {
   private FormattedFlashObject flash;

   public CMFlashObject(FormattedFlashObject flash, SectionCellModel context) {
      // Reads the flash object's size before storing it, so it must not be null.
      super(context, flash.getSize());
      this.flash = flash;
   }

   @Override
   protected IFormattedObject getFormattedObject() {
      return this.flash;
   }

   @Override
   FormattedObjectType getObjectType() {
      return FormattedObjectType.graphic;
   }

   public TwipSize getDimensions() {
      return this.flash.getSize();
   }

   public long getGraphicId() {
      // The OLE object's cache stamp is the graphic ID, as the visualization's stamp is in
      // CMChartObject.
      return this.flash.getOleObject().getCacheStampValue();
   }

   public GraphicType getGraphicType() {
      return this.flash.getOleObject().getGraphicType();
   }

   public ICrystalImage getImage() {
      // Unlike CMChartObject, takes no flag and returns the OLE object's getCrystalImage result.
      return this.flash.getOleObject().getCrystalImage();
   }

   public byte[] getImageMD() {
      return this.flash.getOleObject().getImageHash();
   }

   public String getHyperlinkText() {
      return this.flash.getHyperlink();
   }

   public String getToolTipText() {
      return this.flash.getToolTipText();
   }
}
