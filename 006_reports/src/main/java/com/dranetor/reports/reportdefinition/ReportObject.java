package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportOptions;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base class for an object laid out in a section. It holds an optional
 * top (text) object, an optional frame object, a border and padding items,
 * and keeps track of its location, size and content width and height.
 */

public abstract class ReportObject {

    /**
     * Sizes and positions are in twips, 1440 per inch.
     */
    static final int TWIPS_PER_INCH = 1440;
    static final String TOTAL_NAME = "Total";

    // structure containment
    protected ElementList section = null;
    protected List children;

    // object state
    protected boolean sized;

    // object format style
    protected BorderInfo border;
    
    protected String text;
    protected short lineStyle;
    protected FieldInsertFactory frameObject;


    protected TextObject2 topObject;

    protected int contentWidth;
    protected int contentHeight;
    protected boolean hasFrame;
    protected boolean hasTopObject;
    protected TwipPoint location;
    protected  TwipSize  size;
    protected Color color;


    /**
     * Defaults leave sized false; only the section constructor sets it true.
     */
    protected ReportObject() {
      children = new ArrayList();
      border = null;
      text = "";
      lineStyle = 0;
      frameObject = null;
      topObject =  null;
      contentWidth = 0;
      contentHeight = 0;
      hasFrame = false;
      hasTopObject = false;
      location = TwipPoint.ZERO_POSITION;
      size = TwipSize.ZERO_SIZE;
    }

    ReportObject(final ElementList sec, final short linestyle) {
      this();
      this.section = sec;
      lineStyle = linestyle;
      sized = true;
    }
   /**
    * Does this object have a border.
    */
    boolean hasBorder() {
    return border != null;
    }
    /**
     * Return the section of this object
     * @return the section of this object
     */
    ElementList getSection() {
    	return section;
    }
    /**
     * Return this object border
     * @return this object border
     */
    public BorderInfo getBorder() {
        Assertions.check(border != null );
        return border;
    }
    /**
     * Set this objects border
     * @param b the border
     */
    void setBorder(final BorderInfo b) {
        border = b;
    }

    /**
     * Returns the (x,y) position of this object.
     * @return Returns the (x,y) position of this object.
     */
    public TwipPoint getLocation() {
        return location;
    }
    /**
	 * Sets the Y position of this object.
	 * @param y  Y position of this object.
	 */
    protected void setY( final int y ){	
		location = new  TwipPoint( location.x,y);
    }
    /**
     * Sets the X position of this object.
	 * @param x the new X position
	 */
    protected void setX( final int x ){	
		location = new TwipPoint(x,location.y);
    }

    /**
     * Returns the size of this object.
     * @return Returns the size of this object.
     */
    public TwipSize getSize() {
        return size;
    }

    /**
     * Returns the (x,y) and size of this object.
     * @return Returns the (x,y) and size of this object.
     */
    TwipRect getBounds() {
      // A new TwipRect is built on each call from the current location and size.
      return new TwipRect(location, size);
    }

    /**
     * Compute padding around topObject
     * @return computed padding or null
     */
    private TwipRect computeBorderBounds() {
      final int width = getLeftPadding() + getRightPadding();
      final int height = getTopPadding() + getBottomPadding();
      TwipRect bn = null;
      if (topObject != null) {
        // The larger of the text object's size and the content size is used, so the bounds never
        // shrink below either.
        int innw = Math.max(topObject.getWidth(), contentWidth);
        int innh = Math.max(topObject.getHeight(), contentHeight);
        // A zero width or height gives no bounds at all.
        if (innw != 0 && innh != 0) {
          TwipPoint loc = topObject.getLocation().offset(-width, -height);
          TwipSize sz = new TwipSize(innw + 2 * width, innh + 2 * height);
          bn = new TwipRect(loc, sz);
        }
      }
      return bn;
    }

    /**
     * Compute padding around Frame
     * @return computed padding or null
     */
    private TwipRect computeFrameBounds() {
          final int width = getLeftPadding() + getRightPadding();
          final int height = getTopPadding() + getBottomPadding();
          TwipRect bn = null;
          if (frameObject != null) {
            TwipPoint loc = frameObject.getLocation().offset(-width, -height);
            TwipSize  sz_frame = frameObject.getSize();
            TwipSize sz = new TwipSize(sz_frame.cx + 2 * width, sz_frame.cy + 2 * height);
            // The bounds use the frame's size enlarged by the padding.
            bn = new TwipRect(loc, sz);
          }
          return bn;
    }
    /**
     * Is this a container?
     */
    public boolean isContainer() {
        return false;
    }

    /**
     * Is this a special field?
     */
    public boolean isSpecial() {
        return false;
    }

    /**
     * Line style for border around this object.
     */
    short getLineStyle() {
        return lineStyle;
    }
    
    void setLineStyle( final short linestyle ) {
       lineStyle = linestyle;
       getBorder().lineStyleChanged(this);
    }
    
    public Color getColor() {
      return color;
    }
    
    void setColor( final Color value ) { 
      color = value;
    }

    void setTopObject(final TextObject2 obj) {
      topObject = obj;
    }

    void setFrameObject(final FieldInsertFactory obj) {
      frameObject = obj;
    }

    public FieldInsertFactory getFrameObject() {
      return this.frameObject;
    }

    public TextObject2 getTopObject() {
      return topObject;
    }

    private boolean isEnabled() {
      return true;
    }

    void addWidth( final int width) {
      contentWidth += width;
    }
    
    void addHeight(final int height ) {
      contentHeight += height;
    }

    /**
     * Set the height of the top and frame objects to this object's height
     * minus the top and bottom padding.
     */
    void fitWidthToContent() {
      // Padding is subtracted twice on each side, matching getTotalHeight. Despite the name, this
      // fits heights.
      final int width = getSize().getHeight() - 2 * getTopPadding() -  2 * getBottomPadding();
      if (topObject != null) {
        // A negative result, when padding exceeds the size, is clamped to zero for the text object
        // and the frame.
        if( width >= 0 ) {
        	topObject.setHeight(width);
        }
        else {
        	topObject.setHeight(0);
        }
      }
      if (frameObject != null) {
      	frameObject.setHeight(Math.max(width, 0));
      }
    }

    /**
     * Set the width of the top and frame objects to this object's width
     * minus the left and right padding.
     */
    void fitHeightToContent() {
      // Despite the name, this fits widths; e.g. width 2000 with left 60 and right 40 padding
      // gives 2000 - 120 - 80 = 1800.
      final int height = getSize().getWidth() -  2 * getLeftPadding() - 2 * getRightPadding();
      if (topObject != null) {
        if( height >= 0 ){
        	topObject.setWidth(height);
        }
        else {
        		topObject.setWidth(0);
        }
      }
      if (frameObject != null) {
      	frameObject.setWidth(Math.max(height, 0));
      }
    }

    /**
   * Take TotalWidth (includes frame padding) and subract these padding
   * to get the width of the underlying text object.
   */
void setContentWidth(final int width) {
  // Inverse of getTotalWidth: e.g. total 1640 with padding 50 and 50 gives 1640 - 100 - 100 =
  // 1440.
  contentWidth = width - 2 * getLeftPadding()  - 2 * getRightPadding();
}
   /**
   * Compute Total Width includes padding
   */
public int getTotalWidth() {
  return contentWidth + 2 * getLeftPadding() + 2 * getRightPadding();
}
/**
   * Take TotalHeight (includes frame padding) and subract these padding
   * to get the height of the underlying top object.
   */
void setContentHeight(final int height) {
  contentHeight = height - 2 * getTopPadding() - 2 * getBottomPadding();
}
/**
   * Compute Total Height includes padding
   */
public int getTotalHeight() {
  return contentHeight + 2 * getTopPadding() +  2 * getBottomPadding();
}

/**
  *  return the width of the frame object
  */
 public int getFrameWidth() {
    // No frame counts as zero width, padding included.
    if (frameObject == null) {
      return 0;
    }
    return frameObject.getWidth() +
      2 * getLeftPadding() +
      2 * getRightPadding();
  }

  /**
    * return the height of the frame object
    */
   public int getFrameHeight() {
     if (frameObject == null) {
       return 0;
     }
     return frameObject.getHeight() + 
		2 * getTopPadding() +
        2 * getBottomPadding();
   }


  /**
     * return the width of the text object
     */
  public int getWidth() {
    // Without a text object the width is zero, not the padding alone.
    if (topObject == null) {
      return 0;
    }
    return topObject.getWidth() +
      2 * getLeftPadding() +
      2 * getRightPadding();
  }


   /**
    * return the height of the textObject
    */
  public int getHeight() {
    if (topObject == null) {
      return 0;
    }
    return topObject.getHeight() +
      2 * getTopPadding() +
      2 * getBottomPadding();
  }
  
   void setWidth( final int w ) {
   	if( topObject != null ){
   		int width = w - 2 * getLeftPadding() - 2 * getRightPadding();
   		if( width >= 0 ){
   			topObject.setWidth(width);
   		}
   		else{
   			topObject.setWidth(0);
   		}
   	}
  }
  
   void setHeight( final int h ) {
   	if( topObject != null ){
   		int height = h - 2 * getTopPadding() - 2 * getBottomPadding();
   		if( height >= 0 ){
   			topObject.setHeight(height);
   		}
   		else{
   			topObject.setHeight(0);
   		}
		}
  }
  /**
   * Top padding.
   */
  public int getTopPadding() {
    // Paddings come from the first child; without children they come from the parent, and without
    // a parent from defaults or zero.
    ReportObjectBase item;
    if (children.size() == 0) {
      final ReportObject parent = this.getParent();
      if (parent != null) {
          return parent.getTopPadding();
      } else {
          return ReportObjectBase.DEFAULT_TOP_PADDING;
      }
    } else {
      item = (ReportObjectBase) children.get(0);
    }
    Assertions.check(item != null);
    // The first child's height serves as the top padding.
    return item.getHeight();
  }
  /**
     * Bottom  padding
     */
    public int getBottomPadding() {
        ReportObjectBase item;
        if (children.size() == 0) {
            final ReportObject parent = this.getParent();
            if (parent != null) {
                return parent.getBottomPadding();
            } else {
                // The bottom and right paddings default to zero at the root, unlike top and left.
                return 0;
      }
        } else {
            item = (ReportObjectBase) children.get(0);
        }
        Assertions.check(item != null);
        // The first child's primary size serves as the bottom padding.
        return item.getPrimarySize();
    }

    /**
     * Propagate the top padding to the padding cell
     * @param tp  top padding
     */
    void propagateTopPadding(final int tp) {
        for (int index = 0, size = children.size(); index < size; ++index) {

            final ReportObjectBase cell =
                    (ReportObjectBase) children.get(index);
            Assertions.check(cell != null);
            // The secondary size of every child is set, while getTopPadding reads the first
            // child's height.
            cell.setSecondarySize(tp);
        }
    }

    /**
     * Distance from left edge to text.
     */
    public int getLeftPadding() {
        ReportObjectBase item;

        if (children.size() == 0) {
            final ReportObject parent = this.getParent();
            if (parent != null) {
                return parent.getLeftPadding();
            } else {
                return ReportObjectBase.DEFAULT_LEFT_PADDING;
            }
        } else {
            item = (ReportObjectBase) children.get(0);
        }
        Assertions.check(item != null);
        return item.getWidth();
    }

    /**
     * Distance from right edge to text.
     */
    public int getRightPadding() {
        ReportObjectBase item;

        if (children.size() == 0) {
            final ReportObject parent = this.getParent();
            if (parent != null) {
                return parent.getRightPadding();
            } else {
                return 0;
            }
        } else {
            item = (ReportObjectBase) children.get(0);
        }
        Assertions.check(item != null);
        // The first child's secondary size serves as the right padding.
        return item.getSecondarySize();
    }

    /**
     * Propagate the bottom padding to the padding cell
     * @param  bp  bottom padding
     */
  void propagateBottomPadding(final int bp) {
    for (int index = 0, size = children.size(); index < size; ++index) {

      final ReportObjectBase cell =
        (ReportObjectBase) children.get(index);
      Assertions.check(cell != null);
      // Every child receives the value through setMode, while getBottomPadding reads the first
      // child's primary size.
      cell.setMode(bp);
    }
  }

    /**
     * Reset the frame object to its default size and the top object
     * to the line height of the default style and a width of one inch.
     */
    protected void resetObjectSizes() {
        if (frameObject != null) {
            final TwipSize defaultSize = frameObject.getDefaultSize();
            frameObject.setHeight(defaultSize.cy);
            frameObject.setWidth(defaultSize.cx);
        }
        if (topObject != null) {
            // Style context 3 supplies the default line height; the width is reset to one inch.
            final ReportContext ctx = topObject.getDocument().getStyleContext(3);
            topObject.setHeight(ctx.getLineHeight());
            topObject.setWidth(TWIPS_PER_INCH);
        }
    }

   /**
     * Set the total width of the text cells
     */
void propagateTotalWidth(final int tw) {
  for (int index = 0, size = children.size(); index < size; ++index) {

    final ReportObjectBase cell =
      (ReportObjectBase) children.get(index);
            Assertions.check(cell != null);
    cell.setLayout(tw);
    }
  }
   /**
     * Propagate the height to the text cells
     * @param theheight the height
     */
 protected void propagateTotalHeight(final int theheight) {
    for (int index = 0, size = children.size(); index < size; ++index) {

      final ReportObjectBase cell =
        (ReportObjectBase) children.get(index);
      Assertions.check(cell != null);
      cell.setStyle( theheight );
      }
  }

    /**
     * Shortcut to the document's options object.
     */
    protected ReportOptions getGraphics() {
        final ReportGridBase grid = this.section.getGrid();
        Assertions.check(grid != null);
        return grid.getDocument().getOptions();
    }

    /**
     * Does the surrounding frame show an open border?
     */
    boolean hasBorderOpen() {
        if ( border == null ) {
           return false;
        }
        return  border.isOpen();
    }

    /**
     * Returns the text.
     * @return Returns the text.
     */
    public String getText() {
        return text;
    }
	/**
	 * @return Returns the sized state.
	 */
   boolean isSized() {
		return sized;
	}
  /**
     * @param newSized The sized state to set.
     */     
   private void setSized(final boolean newSized) {
        this.sized = newSized;
    }

    /**
     * add a new element to this report object
     */
    void addItem(final ReportObjectBase item) {
        this.children.add(item);
    }

    /**
     * Insert a new element to this report object
     * @param index  position where the object is added into the children list
     * @param item   item to add
     */
    void insertItem(final int index, final ReportObjectBase item) {
        // -1 or an index past the end appends.
        if ((index == -1) || (index >= children.size())) {
            this.addItem(item);
        } else {
            children.add(index, item);
        }
    }

    /**
     * Removes the item from this report object.
     */
    void insertFirstItem(final ReportObjectBase item) {
        // Despite its name this only removes the item.
        this.removeItem(item, false);
    }

    /**
     * Remove and item from this report object.
     */
    void removeItem(final ReportObjectBase item, final boolean flush) {
        // The flush flag has no effect here.
        this.children.remove(item);
    }

    /**
     * return the number of children
     */
    int getItemCount() {
        return children.size();
    }

    /**
     * By index.
     */
    ReportObjectBase getItem(final int index) {
        return (ReportObjectBase) children.get(index);
    }

    /**
     * Swap elements at two indices in this report object.
     */
    private void swapItems(final int i1, final int i2) {
        final ReportObjectBase left =
                (ReportObjectBase) this.children.get(i1);
        this.children.set(i1, this.children.get(i2));
        this.children.set(i2, left);
    }


    /**
     * Layout the children.
     */
    protected abstract void layoutChildren() ;

    /**
     * Apply a change to this object.
     */
    protected abstract boolean applyChange(
        ConnectionTarget target,
        TwipRect location);

    /**
     * Set the location and bounds of this object.
     */
    protected abstract void setBounds(TwipRect bn);

    /**
     * Set the location of this object.
     */
    protected abstract void setLocation(TwipPoint loc);

    /**
     * Can we split this object at this height ?
     */
    public abstract boolean canSplit(int deltaHeight);

    /**
     * Create the child.
     */
    protected abstract ReportObjectBase createItem(ReportObject subReport);

    /**
     * What is the parent object.
     */
    protected abstract ReportObject getParent();


    /**
     * At least one of object inside this container
     * is renderable.
     */
    public abstract boolean isDisplayable();


  void registerFrame() {
    if (frameObject != null) {
      getBorder().registerFrame(frameObject);
    }
  }

  /**
   * Whether this object is rendered: always when the border says so,
   * otherwise when it is special or a container, the section's format
   * info allows that kind, and it is displayable.
   * @return true if rendered, default false
   */
 protected boolean isRenderable() {

    // An always-shown border overrides the special/container checks.
    if (getBorder().isAlwaysShown() == true) {
      return true;
    }
    final ObjectFormatInfo objFormat = this.section.getFormatInfo();
    Assertions.check(objFormat != null);
    if (isSpecial() == true && objFormat.isSpecialEnabled() == true && this.isDisplayable()) {
      return true;
    }
    if (isContainer() == true && objFormat.isContainerEnabled() == true && this.isDisplayable()) {
      return true;
    }
    return false;
  }

  /**
   * flush formatting
   */
  protected void flushFormat() {
    TextObject2 topObj = getTopObject();
    if (topObj != null) {
      topObj.flushFormatting();
    }
  }

  /**
   * clear all content
   */
   protected void clearContent() {
    FieldInsertFactory attObj = getFrameObject();
    if (attObj != null) {
      attObj.clearContents();
    }
    TextObject2 topObj = getTopObject();
    if (topObj != null) {
      topObj.clearContents();
    }
  }

  protected boolean containsObject(final ConnectionTarget obj) {
    Assertions.check(obj != null);
    if((topObject != null) && (topObject.equals(obj))) {
      return true;
    }
    if((frameObject != null) && (frameObject.equals(obj))) {
      return true;
    }
    return false;
  }

  protected boolean storeObjectRef(ConnectionTarget target, SpacingSpec objectReference) {
    // The reference records which inner object matched: 0 for the text object, 1 for the frame.
    // getObjectRef reads the same codes.
    if(target.equals(topObject)) {
        objectReference.sixth = 0;
        return true;
    } else if(target.equals(frameObject)) {
        objectReference.sixth = 1;
        return true;
    } else {
        return false;
    }
  }

  protected ConnectionTarget getObjectRef(SpacingSpec objectReference) {
    if(objectReference.sixth == 0) {
      return topObject;
    } else if(objectReference.sixth == 1) {
      return frameObject;
    } else {
      return null;
    }
  }

    /**
     * Collect linked objects of the border.
     */
    void collectLinked(final Set bag, final boolean all) {
        if ( border != null )
            border.collectLinked(bag, all);
    }

  /**
   * Sets the text and notifies the grid of the change.
   */
    void setText(final String newText) {

        final ReportGridBase grid = this.section.getGrid();
        Assertions.check(grid != null);
        final ReportDocument2 report = grid.getDocument();
        Assertions.check(report != null);
        Assertions.check(report.getFieldContext() != null);
        String oldName = this.text;
        this.text = newText;
        // The grid receives both old and new text so it can update whatever is keyed by the old
        // value.
        grid.textChanged(oldName, this.text);
    }



    /**
     * Init a text field with "Total" as text.
     */
    void initTotal(final FormatHolder drill) {
        final ReportGridBase grid = this.section.getGrid();
        Assertions.check(grid != null);
        grid.getFormatting();

        // make an object which will hold "Total"
        topObject = TextObject2.create(grid, TOTAL_NAME, drill);
        Assertions.check(topObject != null);

        // Growth is turned off so the Total text keeps a fixed size.
        FormatOptions options = topObject.getFormatOptions().setCanGrow(false);
        topObject.setFormatOptions(options);

        this.getGraphics();

        ReportContext ctx = null;
        // A supplied format holder takes precedence over document style context 1.
        if (drill != null) {
            ctx = drill.getStyle().getStyleContext();
        } else {
            ctx = grid.getDocument().getStyleContext(1);
        }
        topObject.setHeight(ctx.getLineHeight());
        topObject.setWidth(TWIPS_PER_INCH);
        contentWidth = topObject.getWidth();
        contentHeight = topObject.getHeight();
    }


  /**
     * Init an optional image/border object.
     */
    void initFrame(final FormatHolder drill) {
        final FieldDefinition2  fld = getBorder().getFrameField();
        // Objects whose border has no frame field get no frame.
        if (fld == null) {
            return;
        }

        // Black is used unless a format holder supplies its own color.
        Color color = Color.black;
        ReportContext ctx = null;
        final ReportGridBase grid = this.section.getGrid();
        final ReportDocument2 doc = grid.getDocument();
        if (drill != null) {
            ctx = drill.getStyle().getStyleContext();
            color = drill.getStyle().getColor();
        } else {
            ctx = doc.getStyleContext(0);
        }
        Assertions.check(ctx != null);
        frameObject =
                FieldInsertFactory.create(grid, fld, ctx, color);
        Assertions.check(frameObject != null);


       FormatOptions options =
       new FormatOptions(frameObject.getFormatOptions());
       options.setCanGrow(false);
       frameObject.setFormatOptions(options);

        // Use the frame object's default size
        final TwipSize size = frameObject.getDefaultSize();
        frameObject.setHeight(size.cy);
        frameObject.setWidth(size.cx);
    }

    /**
     * Save context and sizes to binary.
     */
    void serialize(
        final ITslvOutputRecordArchive writer,
        final ReportDocument2 report) throws ReportException,
        ArchiveException {

        // Field order must match deserialize and the has-flags are refreshed here so readInto
        // knows which children follow.
        writer.startRecord(203, 1792, 1);
        writer.storeColour( color);
        this.size.save(writer);
        this.location.save(writer);
        writer.storeInt32(contentWidth);
        writer.storeInt32(contentHeight);
        writer.storeBoolean(this.sized);
        writer.storeInt16s(lineStyle);
        // Flags are recomputed from the fields, not taken from earlier state.
        this.hasFrame = (frameObject != null);
        writer.storeBoolean(hasFrame);
        this.hasTopObject = (topObject != null);
        writer.storeBoolean(hasTopObject);
        writer.storeString(this.text);
        writer.endRecord();
    }

    /**
     * Save the border, frame and top object to binary.
     */
    protected void writeChildren(
        final ITslvOutputRecordArchive writer,
        final ReportDocument2 report) throws ReportException,
        ArchiveException {
           
            getBorder().save(writer, report);

            if (frameObject != null) {
                frameObject.save(writer, report);
            }
            if (topObject != null) {
                topObject.save(writer, report);
            }
        }
	
	    
    /**
	 * Load from binary. assume section is set.
	 */
	void deserialize(final ITslvInputRecordArchive reader)
				throws 	ReportException,
						ArchiveException{
	
		//read in generic elements of report object
		reader.loadRecord(203, 1792, 101);
		
		//read in color
		color =  reader.loadColour();
		 
		//read in size
		size = TwipSize.load(reader);
		 
		//read in location
		location = TwipPoint.load(reader);
		 
		//read in content width
		contentWidth = reader.loadInt32();
		 
		//read in content height
		contentHeight = reader.loadInt32();
		
		//read in sized
		sized = reader.loadBoolean();
		 
		//read in line style
		lineStyle = (short)reader.loadInt16s();
		 
		//read in has frame
		hasFrame = reader.loadBoolean();
		 
		//read in has top object
		hasTopObject = reader.loadBoolean();
		 
		// Text is optional in the record, so older records without it still load and keep the
		// default text.
		if(reader.getNBytesLeftInRecord() > 0) {
		 	text = reader.loadString();	
		}
		
		reader.skipRestOfRecord();
	}

    /**
     * Free the resources of the frame object.
     */
    void flushFrame() {
        if (frameObject != null) {
            frameObject.releaseResources();
        }
    }

	    /**
     * write to an xml stream.
     */
    public void write(final ITslvOutputRecordArchive writer)
        throws ReportException,
            ArchiveException,
            ArchiveException {
        writer.storeColour(this.color);
        this.size.writeXml(writer);
        this.location.writeXml(writer);

        this.getBorder().writeXml(writer);

        // Each optional object is preceded by a presence flag; read must consume these in the same
        // order.
        boolean hasFrame = (frameObject != null);
        writer.storeBoolean(hasFrame);
        if (hasFrame) {
            frameObject.writeXml(writer);
            frameObject.getLocation().writeXml(writer);
            frameObject.getSize().writeXml(writer);
        }
        boolean hasTopObject = (topObject != null);
        writer.storeBoolean(hasTopObject);
        if (hasTopObject) {
            topObject.writeXml(writer);
            topObject.getLocation().writeXml(writer);
            topObject.getSize().writeXml(writer);
        }
        writer.storeInt32(contentWidth);
        writer.storeInt32(contentHeight);
        writer.storeBoolean(this.sized);
        writer.storeString(this.text);
    }
	
	 /**
     * Read report object from xml
     * Assume section member is set.
     */
    void read(final ITslvInputRecordArchive reader)
        throws ArchiveException,
            ReportException {
                
        this.color = reader.loadColour();
        this.size = TwipSize.readXml(reader);
        this.location = TwipPoint.readXml(reader);

        final ReportGridBase grid = this.section.getGrid();
        final Formatting drill = grid.getFormatting();
        final FieldContext context = drill.getDocument().getFieldContext();
           
        this.getBorder().readXml(reader, context, this);

        // Reads the same sequence as write: border, frame flag and data, top flag and data, then
        // sizes, sized and text.
        if (reader.loadBoolean()) {
            this.frameObject = (FieldInsertFactory)StyleSerializer.createFromXml(reader, drill);
            this.frameObject.readXml(reader, grid);
            this.frameObject.setLocation(TwipPoint.readXml(reader));
            this.frameObject.setSize(TwipSize.readXml(reader));
        }
        if (reader.loadBoolean()) {
            this.topObject = (TextObject2)StyleSerializer.createFromXml(reader, drill);
            this.topObject.readXml(reader, grid);
            this.topObject.setLocation(TwipPoint.readXml(reader));
            this.topObject.setSize(TwipSize.readXml(reader));
        }
        
        this.contentWidth = reader.loadInt32();
        this.contentHeight = reader.loadInt32();
        this.sized = reader.loadBoolean();
        this.text = reader.loadString();
    }	    


    protected void readInto(
        final ITslvInputRecordArchive reader,
        final ReportLoader.GroupAreaPair pair) throws ReportException,
        ArchiveException {

        final ReportGridBase grid = this.section.getGrid();
        Assertions.check(grid != null);
        final ReportDocument2 doc = grid.getDocument();
        Assertions.check(doc != null);

        this.getBorder().load(reader, doc, pair);
        // Depends on deserialize having run first to set the has-flags.
        if (this.hasFrame) {
            this.frameObject =
            (FieldInsertFactory)FieldInsertFactory.load(reader,
                                                                     doc,
                                                                     grid);
        }
        if (this.hasTopObject) {
            this.topObject =
            (TextObject2)TextObject2.load(reader, doc, grid);
        }

        // If no text has been set yet, use the formula name of the
        // border's name field instead.
        if (this.getText().equals("")) {
            final FieldDefinition2 nameFld = this.getBorder().getNameField();
            if (nameFld != null) {
                text = nameFld.getFormulaName();
            }
        }
    }


} // end class ReportObject
