/*
 * Represents a cross-tab grid header whose padding cells are stacked vertically in a single
 * column. layoutContents measures the cells into one size, applyBounds or applySize puts them into
 * the layout grid, and setY moves them together with the row. applyPosition places the row's text
 * and body objects above a given point, using spacing taken from the document's grid section. The
 * row is archived as its own record wrapped around the superclass data.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LayoutGrid;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.diagnostics.Assertions;

public abstract class CrossTabRow extends GridHeader {
  
  protected CrossTabRow() {
  }

  
  CrossTabRow(CrossTabBase ownerCrosstab,short level) {
    super(ownerCrosstab,level);
  }

  
  public boolean isSpecial() {
    return true;
  }

  
  /**
   * Searches the existing padding cells for one whose header equals the given header. It returns
   * null for a null argument or when no cell matches, and it adds no cell.
   */
  protected CrossTabCell createPadding(GridHeader gridDimension) {
    if (gridDimension==null) {
      return null;
    }
    
    // The given header must be a container.
    Assertions.check(gridDimension.isContainer());

    int size=getPaddingCount();
    for (int i=0;i<size;i++) {
      CrossTabCell header=getPadding(i);
      if (header!=null && header.getHeader().equals(gridDimension)) {
        return header;
      }
    }
    return null;
  }

  
  /**
   * Points each padding cell back to this row.
   */
  void attachCells() {
    for (int i=0,count=this.paddings.size();i<count;i++) {
      CrossTabCell ctCell=(CrossTabCell)this.paddings.get(i);
      ctCell.attachTo(this);
    }
  }

  
  protected void layoutContents() {
    // The size is reset first, so a row with no cells or no total height stays ZERO_SIZE.
    this.size=TwipSize.ZERO_SIZE;
    int maxWidth=0,sumHeight=0;

    for (int i=0,count=this.paddings.size();i<count;i++) {
      CrossTabCell ctCell=(CrossTabCell)this.paddings.get(i);
      Assertions.check(ctCell!=null);
      ctCell.computeSize();

      // The width comes from the first cell with a non-zero width. For example, widths 0, 1200 and
      // 1500 give 1200.
      if (maxWidth==0) {
        maxWidth=ctCell.getSize().getWidth();
      }
      sumHeight+=  ctCell.getSize().getHeight();
    }
    if (sumHeight<=0) {
      return ;
    }

    Assertions.check(this.document!=null && paddings.size()>0);
    GridSection gridSection=this.document.getGridSection();
    Assertions.check(gridSection!=null);

    // spacing is added between each pair of stacked cells
    int verticalPadding=paddings.size();
    // For example, three cells 300 high with a spacing of 20 give 900 + 2×20 = 940.
    sumHeight+=  gridSection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_HORIZONTAL_LINES)*(verticalPadding-1);

    this.size=new TwipSize(maxWidth,sumHeight);
  }

  
  // Takes the grid position from the first cell that reports one and places every cell there.
  protected boolean applyBounds(ReportObject2 ro,LayoutGrid rptSize) {
    boolean bSizeSet=false;
    GridPosition position=null;

    for (int i=0,count=this.paddings.size();i<count;i++) {
      CrossTabCell crossTabCell=(CrossTabCell)this.paddings.get(i);
      Assertions.check(crossTabCell!=null);
      position=crossTabCell.findPosition(ro,rptSize);
      if (position!=null) {
        bSizeSet=true;
        break;
      }
    }
    // If no cell reports a position, no cell is moved and false is returned.
    if (bSizeSet) {
      for (int i=0,count=this.paddings.size();i<count;i++) {
        CrossTabCell crossTabCell=(CrossTabCell)this.paddings.get(i);
        Assertions.check(crossTabCell!=null);
        // Every cell is placed at the same row and column that the first matching cell reported.
        crossTabCell.placeAt(rptSize,position.getRow(),position.getColumn(),false);
      }
    }
    return bSizeSet;
  }

  
  protected void applySize(LayoutGrid rptSize) {
    // Every padding cell is placed at row 0, column 0.
    int row=0;
    int col=0;

    for (int i=0,count=this.paddings.size();i<count;i++) {
      CrossTabCell crossTabCell=(CrossTabCell)this.paddings.get(i);
      Assertions.check(crossTabCell!=null);
      crossTabCell.placeAt(rptSize,row,col,false);
    }
  }

  
  /**
   * Each padding cell gets the same y as the row.
   */
  protected void setY(int newY) {
    super.setY(newY);

    for (int i=0,count=this.paddings.size();i<count;i++) {
      CrossTabCell ctCell=(CrossTabCell)this.paddings.get(i);
      Assertions.check(ctCell!=null);
      ctCell.setY(newY);
    }
  }

  
  void setInnerWidth2(int inWidth) {
    // The text width loses twice each padding. For example, 2000 with paddings of 50 and 50 gives
    // 1800.
    super.updateHeights();

    if (this.textObject != null)
    {
      this.textObject.setWidth(
        inWidth - 2 * getLeftPadding() - 2 * getRightPadding());
    }
  }

  
  /**
   * The given point is the bottom edge: the body object sits directly above it and the text object
   * above the body. For example, with y=5000, body height 400, text height 300, top and bottom
   * paddings of 10 and spacing 20, the text top is 4300 and the body top 4620.
   */
  protected void applyPosition(ScreenPoint position) {
    Assertions.check(this.document!=null);

    int bodyObjectHeight=0;
    if (this.bodyObject!=null) {
      bodyObjectHeight=getOuterHeight();
    }
    int textObjectHeight=0;
    if (this.textObject!=null) {
      textObjectHeight=getMinHeight();
    }

    GridSection gridSection=this.document.getGridSection();
    Assertions.check(gridSection!=null);
    int offset=  gridSection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES);

    if (this.textObject!=null) {
      int top=position.y-bodyObjectHeight-textObjectHeight+getTopPadding()+getBottomPadding();
      // The spacing gap is inserted only when a body object lies between the point and the text.
      if (bodyObjectHeight!=0) {
        top-=offset;
      }

      this.textObject.setLeft(position.x+getLeftPadding()+getRightPadding());
      this.textObject.setTop(top);
    }

    if (this.bodyObject!=null) {
      this.bodyObject.setTop(
              (position.y-bodyObjectHeight)+getTopPadding()+getBottomPadding());
      this.bodyObject.setLeft(
              (position.x+getLeftPadding()+getRightPadding()));
    }
  }

  
  // Returns the header that follows this one in the document's header list.
  protected GridHeader getParent() {
    int horizontalPadding=this.document.getHeaders().indexOf(this)+1;
    GridHeader gridHdr=null;
    // If this row is not in the list, indexOf gives -1, the index becomes 0 and the result is
    // null. The last header in the list also gets null.
    if (horizontalPadding==0) {
      gridHdr=null;
    } else if (horizontalPadding<this.document.getHeaders().size()) {
      gridHdr=(GridHeader)this.document.getHeaders().get(horizontalPadding);
    } else {
      gridHdr=null;
    }
    return gridHdr;
  }

  
  void writeTo(ITslvOutputRecordArchive reportEventListener) throws ReportException,ArchiveException {
    // readFrom must read the same record id around the superclass data.
    reportEventListener.startRecord(204,1792,1);
    super.writeTo(reportEventListener);
    reportEventListener.endRecord();
  }

  void readFrom(ITslvInputRecordArchive reportInputStream) throws ReportException,ArchiveException {
    reportInputStream.loadRecord(204,1792,101);
    super.readFrom(reportInputStream);
    reportInputStream.skipRestOfRecord();
  }

  public boolean isEnabledMain() {
    // True only for the document's first header.
    return equals(this.document.getHeaderAt(0));
  }
}
