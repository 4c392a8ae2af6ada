package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;

/**
 * Represents a Pages dictionary object in the PDF object model. This node is used to represent
 * all non-leaf nodes in the tree.
 */
class PdfPageTreeNode extends PdfPageNode
{

  /**
   * Dictionary used to set entries for page node.
   */
  private PdfDictionary dictionary;

  /**
   * The Kids array references other PdfPageNode and PdfPage objects children.
   */
  private PdfArray kids = new PdfArray();

  /**
   * Prevent traversing tree to compute count every time its requested.
   * Initialize to -1 so we know it needs to be computed. A value of
   * -1 indicates its invalid
   */
  private int pageCount;

  /**
   * Cached descendant count; -1 when it needs to be computed.
   */
  private int descendantCount;


  /**
   * Construct a page tree object.
   *
   * @param parent Parent node
   * @param mediaBox media box
   * @param cropBox crop box
   * @param res page resources
   */
  public PdfPageTreeNode( PdfPageTreeNode parent, PdfRectangle mediaBox, PdfRectangle cropBox, PdfResources res )
  {
    super( parent, mediaBox, cropBox, res );

    // create dictionary and type
    dictionary = new PdfDictionary();
    dictionary.put( "/Type", "/Pages" );
    // -1 marks both cached counts as not yet computed; addChild() resets them to -1 through
    // invalidateCounts().
    this.pageCount = -1;
    this.descendantCount = -1;
  }

  /**
   * Get the nodes type as the tree is traversed.
   */
  @Override
  int getNodeType()
  {
    return 0;
  }

  /**
   * Output page to stream.
   * @param output Page output stream.
   * @throws PdfException
   */
  @Override
  protected void writeContent( PdfPrintStream output, PdfObject param ) throws PdfException
  {
    // set the media box if there's one
    if( null != this.mediaBox )
    {
      dictionary.putWrapped( "/MediaBox", this.mediaBox );
    }

    // if our crop box isn't the same as our media box, set the crop box
    if( null != this.cropBox && !this.cropBox.equals( this.mediaBox ) )
    {
      // A crop box equal to the media box is left out of the dictionary.
      dictionary.putWrapped( "/CropBox", this.cropBox );
    }

    // set the parent if we have one
    if( this.parent != null )
    {
      dictionary.putWrapped( "/Parent", this.parent );
    }

    // /Count is the number of pages below this node, not the number of kids.
    dictionary.put( "/Count", new Integer( getPageCount() ) );
    dictionary.putChecked( "/Kids", kids );
    dictionary.writeContent( output, param );

    // check for errors
    if( output.checkError() )
    {
      throw new PdfObjectSerializationException( "JRC00002850" );
    }

  }

  /**
   * Add child to page tree node.
   *
   * @param node Node to add as child.
   */
  void addChild( PdfPageNode node )
  {
    // If nothing there, then we are done.
    if( null == node )
    {
      // A null child is ignored and the cached counts stay valid.
      return ;
    }

    // invalidate counts since we're adding a new child
    invalidateCounts();

    // add a reference to the child
    kids.addReference( node );
  }

  /**
   * Get number of children in the page node.
   */
  @Override
  protected int getChildCount()
  {
    return kids.size();
  }

  /**
   * Get total number of descendants. This actually queries each of our childs
   * to find the count. Note, the count is only performed if it hasn't been done before.
   *
   * @return The number of descendents.
   */
  @Override
  protected int getDescendantCount()
  {
    // if needed, calculate the count
    if( -1 == this.descendantCount )
    {
      // get the number of kids we have
      int kidsLength = this.kids.size();

      // process said kids to extract their child count
      int count = kidsLength;
      // The count covers every level: each kid plus all of that kid's descendants. For 2 kids with 3
      // children each and no deeper levels, the count is 2 + 6 = 8.
      for( int i = 0; i < kidsLength; i++ )
      {
        count += ((PdfPageNode)kids.get( i )).getDescendantCount();
      }
      this.descendantCount = count;
    }

    return this.descendantCount;
  }

  /**
   * Get total number of pages below this node. This actually queries each of our childs
   * to find the count. Note, the count is only performed if it hasn't been done before.
   *
   * @return The number of pages.
   */
  @Override
  protected int getPageCount()
  {
      // if needed, calculate the count
      if( -1 == this.pageCount )
      {
        // get the number of kids we have
        int kidsLength = this.kids.size();

        // process each of our kids to extract their child count
        int count = 0;
        for( int i = 0; i < kidsLength; i++ )
        {
          // This recurses through every level. Each node caches its own result until a child is
          // added below it.
          count += ((PdfPageNode)kids.get( i )).getPageCount();
        }
        this.pageCount = count;
      }

      return this.pageCount;
  }

  /**
   * Get child at a given index.
   *
   * @return The specified child.
   */
  PdfPageNode getChild( int i )
  {
    // Only indexes past the end return null; negative indexes are passed on to kids.get().
    if( i >= kids.size() )
    {
      return null;
    }
    else
    {
      return (PdfPageNode)kids.get( i );
    }
  }

  /**
   * Clears the PdfPageTreeNode and frees the objects it contains
   */
  @Override
  void release()
  {
    if( null != kids )
    {
      kids.release();
    }
    // After release, kids is null, so addChild(), getChildCount() and the count methods must not
    // be called again.
    kids = null;

    if( null != dictionary )
    {
      dictionary.release();
    }
    dictionary = null;

    super.release();
  }

  /**
   * Invalidates the cached children counts
   */
  private void invalidateCounts()
  {
    // Ancestors cache totals that include this subtree, so their counts are reset too, up to the
    // root.
    this.pageCount = -1;
    this.descendantCount = -1;

    // propagate the invalidation to the parents
    if( null != this.parent && this.parent instanceof PdfPageTreeNode )
    {
      ((PdfPageTreeNode)this.parent).invalidateCounts();
    }
  }
}
