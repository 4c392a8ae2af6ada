/*
 * Presents a cell of the cell model as a graphic by forwarding each ICMGraphic query to its
 * CMFlashObject source, while position, size and formatting come from CMCellObject.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMGraphic;

public class CMFlashCellObject extends CMCellObject implements ICMGraphic {
   /**
    * Set after the super constructor has stored the source; construction throws ClassCastException
    * unless that source is a CMFlashObject.
    */
   private final CMFlashObject flashObject = (CMFlashObject)this.getCellSource();

   public CMFlashCellObject(AbstractCellModel cellSource, int x, int y) {
      super(cellSource, x, y);
   }

   public CMFlashCellObject(AbstractCellModel cellSource, int x, int y, CMCellTypeEnum cellType) {
      super(cellSource, x, y, cellType);
   }

   @Override
   public TwipSize getGraphicDimensions() {
      return this.flashObject.getDimensions();
   }

   @Override
   public long getGraphicID() {
      return this.flashObject.getGraphicId();
   }

   @Override
   public GraphicType getGraphicType() {
      return this.flashObject.getGraphicType();
   }

   @Override
   public String getHyperlinkText() {
      return this.flashObject.getHyperlinkText();
   }

   @Override
   public ICrystalImage getImage(boolean flag) {
      // The flag is not used, since CMFlashObject.getImage takes none.
      return this.flashObject.getImage();
   }

   @Override
   public byte[] getImageMD() {
      return this.flashObject.getImageMD();
   }

   @Override
   public String getToolTipText() {
      return this.flashObject.getToolTipText();
   }
}
