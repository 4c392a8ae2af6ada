/*
 * Holds the formatted parts of an OLAP grid: an optional group section formatter and an optional
 * grid container layout, each added as a child when set. Adornment is taken from the grid
 * container when one is set, and the report object, title and auto-sizing are read from these
 * parts. During encapsulation the child positions shift the bounds passed down, and the grid
 * container's offset bounds are restored afterwards. cut trims the height to the lowest child end
 * when that lies above the cut line.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.jalrolor.reports.reportdefinition.OlapGridObject;

public class OlapGridContainer extends CompositeFormatter implements LayoutItem {
   private AdornmentProperties adornment = null;
   /**
    * Cast to GroupObjectFormatter when set; getReportObject expects its report object to be a
    * GroupSection.
    */
   private GroupObjectFormatter olapGrid = null;
   private GridContainerLayout gridContainer;

   public OlapGridContainer(FormatState current, FormatState next) {
      super(current, next);
      this.gridContainer = null;
   }

   void setOlapGrid(FormattedObject gridObject) {
      this.olapGrid = (GroupObjectFormatter)gridObject;
      if (gridObject != null) {
         this.addChild(this.olapGrid);
      }

   }

   boolean hasGridContainer() {
      return this.gridContainer != null;
   }

   /**
    * Takes over the container's adornment and clears the container's own result once it becomes a
    * child here.
    */
   void setGridContainer(GridContainerLayout gridContainer) {
      this.gridContainer = gridContainer;
      if (this.gridContainer != null) {
         this.addChild(this.gridContainer);
         this.adornment = this.gridContainer.getAdornment();
         this.gridContainer.setContainerResult(null);
      }

   }

   /**
    * A later setGridContainer with a non-null container replaces this value.
    */
   void setAdornment(AdornmentProperties props) {
      this.adornment = props;
   }

   public AdornmentProperties getAdornment() {
      return this.adornment;
   }

   public boolean isAutoSized() {
      return this.gridContainer != null ? this.gridContainer.isAutoSized() : super.isAutoSized();
   }

   /**
    * The OLAP part takes precedence and its GroupSection's source section is returned; otherwise
    * the grid container's object is returned, or null if neither part is set.
    */
   public Object getReportObject() {
      if (this.olapGrid != null) {
         return ((GroupSection)this.olapGrid.getReportObject()).getSourceSection();
      } else {
         CrystalAssert.check(this.gridContainer != null);
         return this.gridContainer != null ? this.gridContainer.getReportObject() : null;
      }
   }

   public String getTypeName() {
      ReportObject reportObject = (ReportObject)this.getReportObject();
      return reportObject != null ? reportObject.getTypeName() : "";
   }

   public String getTitle() {
      return this.gridContainer != null ? this.gridContainer.getTitle() : "";
   }

   public String toString() {
      return "Formatted Olap Grid Container";
   }

   public void accept(EncapsulationInfo encapInfo) throws EncapsulationException {
      if (this.olapGrid != null) {
         encapInfo.addFormatted(this.olapGrid);
      }

      if (this.gridContainer != null) {
         this.gridContainer.accept(encapInfo);
      }

   }

   /**
    * Base bounds are fixed at the incoming bounds first. The OLAP part is registered and the
    * bounds are extended by its position, e.g. 4000x2000 with the part at (0, 300) become
    * 4000x2300. The grid container's offset bounds change only for a nonzero position and are
    * reset in finally to the bounds read before, even when encapsulation throws.
    */
   public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive bw) throws ArchiveException, EncapsulationException {
      encapInfo.setBaseBounds(encapInfo.getBounds());
      if (this.olapGrid != null) {
         encapInfo.addFormatted(this.olapGrid);
         TwipPoint gridPos = this.getPosition(this.olapGrid);
         TwipSize olapSize = encapInfo.getBounds();
         encapInfo.setBounds(new TwipSize(olapSize.cx + gridPos.x, olapSize.cy + gridPos.y));
      }

      if (this.gridContainer != null) {
         encapInfo.setContentSize(this.getSize());
         TwipPoint gridPos = this.getPosition(this.gridContainer);
         TwipSize olapSize = encapInfo.getBounds();
         if (gridPos.x != 0 || gridPos.y != 0) {
            encapInfo.setOffsetBounds(new TwipSize(olapSize.cx + gridPos.x, olapSize.cy + gridPos.y));
         }

         try {
            this.gridContainer.encapsulate(encapInfo, bw);
         } finally {
            encapInfo.setOffsetBounds(olapSize);
         }
      }

   }

   /**
    * The cut's top is the owner section's y minus this object's y, and nothing remains when there
    * are no children. Otherwise auto-sizing is turned off, and if the lowest child end lies above
    * bottom the height shrinks to it: child ends at 800 and 1200 with bottom 1500 give height
    * 1200, the remaining state's y becomes 1200 and a ContainerLayout next state receives the
    * remaining state's height.
    */
   public FormatState cut(int bottom, boolean allowPartialResult, FormatState nextSectionState) throws FormatException {
      OlapGridObject ownerObject = (OlapGridObject)this.getReportObject();
      int top = ownerObject.getOwnerSection().getPosition().y - ownerObject.getPosition().y;
      FormatState remainingState = super.cutInternal(bottom, allowPartialResult, nextSectionState, top);
      if (this.getChildCount() == 0) {
         remainingState = null;
      }

      if (remainingState != null) {
         this.autoSized = false;
         int maxHeight = 0;
         int count = this.getChildCount();

         for(int n = 0; n < count; ++n) {
            FormattedObject formatted = this.getChild(n);
            CrystalAssert.check(formatted != null);
            Extent extent = this.getEndBounds(formatted);
            if (extent.getBottom() > maxHeight) {
               maxHeight = extent.getBottom();
            }
         }

         if (maxHeight < bottom) {
            this.setSize(new TwipSize(this.getWidth(), maxHeight));
            remainingState.setY(maxHeight);
            if (nextSectionState instanceof ContainerLayout) {
               ((ContainerLayout)nextSectionState).setContainerHeight(remainingState.getHeight());
            }
         }

         return remainingState;
      } else {
         return remainingState;
      }
   }

   protected boolean needsSplit(FormattedObject formatted, int cutY) {
      Extent extent = this.getEndBounds(formatted);
      TwipPoint start = this.getPosition(formatted);
      if (extent.getTop() > cutY && start.x < cutY) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The cut key of a child is its report object, so children that share one report object share a
    * key.
    */
   protected Object getCutKey(FormattedObject formatted) {
      return formatted.getReportObject();
   }

   public boolean hasOffset() {
      return true;
   }
}
