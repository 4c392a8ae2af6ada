/*
 * Presents a cell of the cell model as a graphic by forwarding each ICMGraphic query to the
 * CMChartObject it was built on, while position, size and formatting come from CMCellObject.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMGraphic;

public class CMChartCellObject extends CMCellObject implements ICMGraphic {
   /**
    * Field initialisers run after the super constructor, so the source is already set; the cast
    * means construction throws ClassCastException unless the source is a CMChartObject.
    */
   private final CMChartObject chartObject = (CMChartObject)this.getCellSource();

   public CMChartCellObject(AbstractCellModel cellSource, int x, int y) {
      super(cellSource, x, y);
   }

   public CMChartCellObject(AbstractCellModel cellSource, int x, int y, CMCellTypeEnum cellType) {
      super(cellSource, x, y, cellType);
   }

   @Override
   public TwipSize getGraphicDimensions() {
      return this.chartObject.getDimensions();
   }

   @Override
   public long getGraphicID() {
      return this.chartObject.getGraphicId();
   }

   @Override
   public GraphicType getGraphicType() {
      return this.chartObject.getGraphicType();
   }

   @Override
   public ICrystalImage getImage(boolean flag) {
      // The flag goes straight to the visualization's renderImage.
      return this.chartObject.getImage(flag);
   }

   @Override
   public byte[] getImageMD() {
      return this.chartObject.getImageMD();
   }

   @Override
   public String getHyperlinkText() {
      return this.chartObject.getHyperlinkText();
   }

   @Override
   public String getToolTipText() {
      return this.chartObject.getToolTipText();
   }
}
