/*
 * Adapts a formatted visualization to the cell model: the base gets the visualization's size at
 * construction, and each other query reads the visualization again, with the object type fixed as
 * graphic. CMChartCellObject calls these methods for its graphic data.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;

public class CMChartObject extends AbstractCellModel {
   private FormattedVisualizationObject visualization;

   public CMChartObject(FormattedVisualizationObject visualization, SectionCellModel context) {
      // Reads the visualization's size before storing it, so it must not be null.
      super(context, visualization.getSize());
      this.visualization = visualization;
   }

   @Override
   protected IFormattedObject getFormattedObject() {
      return this.visualization;
   }

   @Override
   FormattedObjectType getObjectType() {
      // The overlap tests of CMCellObject compare this type between the sources of same-typed
      // special cells.
      return FormattedObjectType.graphic;
   }

   public TwipSize getDimensions() {
      return this.visualization.getSize();
   }

   public long getGraphicId() {
      // The visualization's cache stamp serves as the graphic ID.
      return this.visualization.getCacheStampValue();
   }

   public GraphicType getGraphicType() {
      return this.visualization.getGraphicType();
   }

   public ICrystalImage getImage(boolean flag) {
      return this.visualization.renderImage(flag);
   }

   public byte[] getImageMD() {
      return this.visualization.getImageHash();
   }

   public String getHyperlinkText() {
      return this.visualization.getHyperlink();
   }

   public String getToolTipText() {
      return this.visualization.getToolTipText();
   }
}
