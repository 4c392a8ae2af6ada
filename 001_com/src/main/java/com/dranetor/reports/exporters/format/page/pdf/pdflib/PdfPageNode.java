package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/* package  */
abstract class PdfPageNode extends PdfObject
{

   //
   // Instance data
   //-------------------------------------------------------------------------
   /**
    * The media box of the page.
    */
   PdfRectangle   mediaBox;

   /**
    * The crop box of the page.
    */
   PdfRectangle   cropBox;

   /**
    * The shared resources for this and lower pages.
    */
   PdfResources   resources;

   /**
    * The parent node in the page tree. If this is the root the parent
    * is null.
    */
   PdfPageNode    parent;

   //
   // Constructor
   //-------------------------------------------------------------------------
   /**
    * Creates a node of the page tree.
    */
   public PdfPageNode(PdfPageNode parentNode, PdfRectangle mediaBox, PdfRectangle cropBox,PdfResources resources)
   {
      // A null parent marks the root of the page tree.
      this.parent    = parentNode;
      this.mediaBox  = mediaBox;
      this.cropBox   = cropBox;
      this.resources = resources;
   }

   //
   // Overrides of PdfObject functions
   //--------------------------------------------------------------------------
   // Clean up opaque object
   @Override
   void release()
   {
      mediaBox = null;
      cropBox = null;
      resources = null;
      parent = null;
   }

   //
   // PdfPageNode functions
   //--------------------------------------------------------------------------
   /**
    * Get the rotation of the page.
    */
   int getRotation()
   {
      return 0;
   }

   /**
    * Override of PdfObject writing, not valid for page nodes.
    * Throws IllegalStateException
    */
   @Override
   protected void writeContent(PdfPrintStream stream, PdfObject context) throws PdfException
   {
      // Page nodes are never written directly; this fails both with and without assertions turned
      // on.
      assert false;
      throw new IllegalStateException();
   }

   /**
    * Retrieve the inheritable media box of the page. This will be
    * null if neither the node nor its parents have one set.
    */
   PdfRectangle getMediaBox()
   {

      // The inherited getters are valid only before the node is written, since release clears the
      // fields.
      assert !isWritten();

      if(null != mediaBox)
      {
         return mediaBox;
      }

      if(null != parent)
      {
         // Searches up the chain of parents; the first node that has a media box set wins.
         return parent.getMediaBox();
      }

      return null;
   }

   PdfResources getResources()
   {

      assert !isWritten();

      if(null != resources)
      {
         return resources;
      }

      if(null != parent)
      {
         return parent.getResources();
      }

      return null;
   }

   PdfRectangle getMediaBoxInherited()
   {

      assert !isWritten();

      if(null != mediaBox)
      {
         return mediaBox;
      }

      if(null != parent)
      {
         // From the parent on, the search is the same as getMediaBox.
         return parent.getMediaBox();
      }

      return null;
   }


   /**
    * Retrieve the resources of this node only, without inherited ones.
    */
   final PdfResources getOwnResources()
   {

      assert !isWritten();

      return resources;
   }

   /**
    * Retrieve the local crop box of this node only.
    */
   final PdfRectangle getCropBox()
   {

      // The crop box is not inherited; null means this node has none of its own.
      assert !isWritten();

      return cropBox;
   }

   /**
    * The base node reports no pages, no children and level zero; subclasses that hold pages
    * override these.
    */
   protected int getPageCount()
   {
      return 0;
   }

   protected int getChildCount()
   {
      return 0;
   }

   protected int getLevel()
   {
      return 0;
   }

   /**
    * The type of the node as the tree is traversed.
    */
   int getNodeType()
   {
      return 0;
   }

   protected int getPageTypeCode()
   {
      return 0;
   }

   /**
    * The number of leaves (pages) of this node.
    */
   protected int getLeafCount()
   {
      return getPageCount();
   }

   /**
    * The number of nodes below this one.
    */
   protected int getDescendantCount()
   {
      return 0;
   }
}
