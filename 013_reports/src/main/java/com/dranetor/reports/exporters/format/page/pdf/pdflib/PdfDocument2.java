/*
 * Builds a PDF file incrementally on disk. The constructor opens the output, writes the header,
 * and registers the catalog, viewer preferences, default media box and root page node. addObject
 * then numbers every later object and keeps it in fixed-size blocks. Callers move through pages
 * with nextPage, nextPageWithSize and previousPage, and may write finished pages early with
 * writePage or writeObject. They must end with writeXrefAndTrailer, which writes the remaining
 * objects, the cross-reference section and the trailer, then closes the file. Xref byte offsets
 * come from flushing the writer and reading the length of a second handle on the same file.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.FileIOError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectSerializationError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class PdfDocument2
{
    private static final int OBJECTS_PER_BLOCK = 2048;
    private static final int BLOCK_SIZE = 32768;
    static final int PAGES_PER_NODE = 10;
    /**
     * Holds every added object in arrays of 32768 slots: object number k sits in block (k-1)/32768
     * at slot (k-1)%32768.
     */
    private ArrayList objectBlocks;
    /**
     * Count of objects added so far, which is also the number given to the most recent one.
     */
    private int objectCount;
    private XrefTable xref;
    private PdfPages pageTree;
    private PdfDictionary catalog;
    /**
     * Stays -1 until the first nextPage call; after that it is the index of the page being drawn.
     */
    private int currentPageIndex;
    /**
     * Opened on the same file as outputWriter. Only its length is read, which gives the byte
     * offset just past the data flushed so far.
     */
    private RandomAccessFile randomAccessFile;
    private PageBox mediaBox;
    private PageBox cropBox;
    private FontFallbackLayout fontManager;
    private PdfPageRef fontResources;
    private PdfPageLink outlines;
    private Graphics2D graphics;
    private PdfWriter outputWriter;
    /**
     * When true, pages hang directly off the root node. When false, they are grouped under
     * intermediate nodes of ten pages each, matching PAGES_PER_NODE.
     */
    private boolean flatPageTree = true;
    
    /**
     * n and n2 become the width and height of the default media box. Construction opens the file,
     * writes the header and registers the catalog, viewer preferences, media box and root page
     * node, in that order. No page exists until nextPage or nextPageWithSize is called.
     */
    public PdfDocument2(File document, final double n, final double n2) throws PdfExportError {
        if (null == document) {
            throw new ProgrammerError("Document must have an output file");
        }
        // A small off-screen image supplies a Graphics2D with the device's normalizing transform
        // applied; it is handed out through getGraphics.
        this.graphics = new BufferedImage(10, 10, 11).createGraphics();
        this.graphics.transform(this.graphics.getDeviceConfiguration().getNormalizingTransform());
        this.fontManager = new FontFallbackLayout(this);
        this.fontResources = new PdfPageRef(this);
        this.outlines = new PdfPageLink(this);
        // 2048 is only the initial capacity of the block list; each entry is itself a 32768-slot
        // array.
        this.objectBlocks = new ArrayList(2048);
        this.objectCount = 0;
        this.xref = new XrefTable(this, 32768);
        this.pageTree = null;
        this.catalog = null;
        try {
            if (null == document) {
                document = new File("pdfoutput.pdf");
            }
            // The RandomAccessFile is opened first without truncating. The FileOutputStream opened
            // next truncates the file, so its length starts at zero and grows only as the writer
            // flushes.
            this.randomAccessFile = new RandomAccessFile(document, "rw");
            this.outputWriter = new PdfWriter(new BufferedOutputStream(new FileOutputStream(document)));
        }
        catch (FileNotFoundException ex) {
            // Closes whichever handle was already opened before the error is rethrown as
            // FileIOError.
            this.closeFiles();
            throw new FileIOError(ex);
        }
        this.outputWriter.writeText("%PDF-1.3 \n");
        this.outputWriter.writeChar('%');
        // high-bit bytes in the header comment mark the file as binary
        this.outputWriter.write(new byte[] { -30, -29, -49, -45 });
        this.outputWriter.writeText(" \n");
        // PdfWriter reports failures through hasError rather than by throwing, so the result is
        // checked after each group of writes.
        if (this.outputWriter.hasError()) {
            this.closeFiles();
            throw new FileIOError();
        }
        // Pushes the header to disk, so the file length read for the first object's offset already
        // includes it.
        this.outputWriter.flush();
        this.addObject(this.catalog = new PdfDictionary());
        this.catalog.putObject("/Type", "/Catalog");
        this.catalog.putObject("/PageMode", "/UseNone");
        // The viewer preferences are registered as an object of their own and linked from the
        // catalog.
        final PdfDictionary pdfDictionary = new PdfDictionary();
        this.addObject(pdfDictionary);
        pdfDictionary.putObject("/FitWindow", "true");
        pdfDictionary.putObject("/PageLayout", "/SinglePage");
        pdfDictionary.putObject("/NonFullScreenPageMode", "/UseNone");
        this.catalog.putWrapped("/ViewerPreferences", pdfDictionary);
        // Pages created without a media box of their own inherit this default box from the root
        // node.
        this.mediaBox = new PageBox(0.0, 0.0, n, n2);
        this.addObject(this.mediaBox);
        this.addObject(this.pageTree = new PdfPages(null, this.mediaBox, null, null));
        this.catalog.putWrapped("/Pages", this.pageTree);
        this.currentPageIndex = -1;
    }
    
    /**
     * Releases every stored object and helper, then closes both file handles, ignoring close
     * errors. Each field is checked for null first, so this can follow writeXrefAndTrailer or be
     * called twice.
     */
    public void close() {
        if (null != this.cropBox) {
            this.cropBox.release();
        }
        this.cropBox = null;
        if (null != this.mediaBox) {
            this.mediaBox.release();
        }
        this.mediaBox = null;
        if (null != this.catalog) {
            this.catalog.release();
        }
        this.catalog = null;
        if (null != this.fontManager) {
            this.fontManager.release();
        }
        this.fontManager = null;
        this.graphics = null;
        if (null != this.fontResources) {
            this.fontResources.clearPage();
        }
        this.fontResources = null;
        if (null != this.objectBlocks) {
            // Each slot is released and cleared, and empty slots inside a block are skipped.
            for (int size = this.objectBlocks.size(), i = 0; i < size; ++i) {
                final PdfObject[] array = (PdfObject[])this.objectBlocks.get(i);
                if (null != array) {
                    for (int j = 0; j < array.length; ++j) {
                        if (array[j] != null) {
                            array[j].release();
                        }
                        array[j] = null;
                    }
                }
            }
            this.objectBlocks.clear();
            this.objectBlocks = null;
        }
        if (null != this.outputWriter) {
            this.outputWriter.dispose();
        }
        this.outputWriter = null;
        if (null != this.pageTree) {
            this.pageTree.release();
        }
        this.pageTree = null;
        if (null != this.outlines) {
            this.outlines.clearPage();
        }
        this.outlines = null;
        if (null != this.xref) {
            this.xref.clear();
        }
        this.xref = null;
        try {
            if (null != this.outputWriter) {
                this.outputWriter.close();
                this.outputWriter = null;
            }
            if (null != this.randomAccessFile) {
                this.randomAccessFile.close();
                this.randomAccessFile = null;
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Stores obj in the next free slot and gives it the next object number, starting at 1. Returns
     * false for null or for an object whose isReserved is true, without storing it. Also returns
     * false when assignNumber throws; by then the slot and the count have already advanced.
     */
    public boolean addObject(final PdfObject obj) {
        if (null == obj) {
            return false;
        }
        if (obj.isReserved()) {
            return false;
        }
        boolean b = true;
        try {
            PdfObject[] block = null;
            // Example: with 5 objects stored, the new one goes to block 0, slot 5. With exactly
            // 32768 stored, n is 1 and n2 is 0, so a fresh block is appended first.
            final int n = this.objectCount / 32768;
            final int n2 = this.objectCount % 32768;
            // Blocks are added one at a time as the count crosses each multiple of 32768, so n is
            // at most the current number of blocks.
            if (n >= this.objectBlocks.size()) {
                this.objectBlocks.ensureCapacity(this.objectBlocks.size() + 10);
                this.objectBlocks.add(block = new PdfObject[32768]);
            }
            final PdfObject[] array = (PdfObject[])this.objectBlocks.get(n);
            // A block appended in this call must be the one found at index n; anything else throws
            // ProgrammerError.
            if (null != block && array != block) {
                throw new ProgrammerError();
            }
            array[n2] = obj;
            ++this.objectCount;
            // The count is raised before numbering, so object numbers are 1-based while slots are
            // 0-based. The generation number is always 0.
            obj.assignNumber(this.objectCount, (short)0, this);
        }
        catch (PdfExportError pdfExportError) {
            b = false;
        }
        return b;
    }
    
    /**
     * Closes both handles, ignoring errors, and clears the fields; the constructor calls this on
     * failure.
     */
    private void closeFiles() {
        try {
            if (null != this.outputWriter) {
                this.outputWriter.close();
            }
        }
        catch (Exception ex) {}
        try {
            if (null != this.randomAccessFile) {
                this.randomAccessFile.close();
            }
        }
        catch (Exception ex) {}
        this.outputWriter = null;
        this.randomAccessFile = null;
    }
    
    private boolean canReplace(final PdfObject pdfObject, final PdfObject pdfObject2) {
        return false;
    }
    
    /**
     * Returns whatever the font manager's resolveFonts gives for the string s drawn in font.
     */
    public PdfFont[] getPdfFonts(final String s, final Font font) throws PdfExportError {
        return this.fontManager.resolveFonts(s, font);
    }
    
    private void flushFonts() {
        this.fontManager.flush();
    }
    
    private void resetFonts() {
        this.fontManager.reset();
    }
    
    public static Font toAwtFont(final IFCMFontInfo ifcmFontInfo) {
        return FontFallbackLayout.toAwtFont(ifcmFontInfo);
    }
    
    /**
     * Finishes the file in four steps. It writes every stored object not yet written, then the
     * cross-reference section, then a trailer with /Size, /Root and, when obj is not null, /Info,
     * and finally the startxref offset and the end marker. The finally block clears the xref table
     * and closes both files even on failure, so nothing more can be written afterwards.
     */
    public void writeXrefAndTrailer(final PdfDictionary obj) throws PdfExportError {
        PdfDictionary pdfDictionary = null;
        this.xref.startSection(this.objectCount);
        int n = 0;
        // Example: with 40000 objects, (40000 - 1) / 32768 is 1, so blocks 0 and 1 are visited.
        // The constructor always adds objects, so the count is above zero here.
        final int n2 = (this.objectCount - 1) / 32768;
        try {
            // This loop runs up to n2 inclusive, the block that holds the last stored object.
            for (int i = 0; i <= n2; ++i) {
                final PdfObject[] element = (PdfObject[])this.objectBlocks.get(i);
                if (element == null) {
                    throw new ProgrammerError();
                }
                for (int j = 0; j < 32768; ++j) {
                    ++n;
                    final PdfObject pdfObject = element[j];
                    // Slots fill in order, so the first empty slot marks the end of the stored
                    // objects; setting j to 32768 ends the scan of this block.
                    if (null == pdfObject) {
                        j = 32768;
                    }
                    else if (!pdfObject.isWritten()) {
                        // Flushing before reading the length makes that length the exact byte
                        // offset where this object starts, which the xref entry records. Without
                        // the flush, buffered bytes would be missed and the recorded offset would
                        // be too small.
                        this.outputWriter.flush();
                        final long length = this.randomAccessFile.length();
                        pdfObject.writeBody(this.outputWriter);
                        pdfObject.afterWrite();
                        this.xref.addEntry(pdfObject, length);
                    }
                }
            }
            // The same flush-then-length step gives the position of the xref section, which is
            // written after startxref.
            this.outputWriter.flush();
            final long length2 = this.randomAccessFile.length();
            this.xref.writeSection(this.outputWriter);
            // /Size is taken from the xref table after the section has been written.
            final Long n3 = new Long(this.xref.getSize());
            pdfDictionary = new PdfDictionary();
            pdfDictionary.putObject("/Size", n3);
            pdfDictionary.putWrapped("/Root", this.catalog);
            if (obj != null) {
                pdfDictionary.putWrapped("/Info", obj);
            }
            this.outputWriter.writeText("trailer\n");
            if (this.outputWriter.hasError()) {
                throw new FileIOError();
            }
            pdfDictionary.writeEntries(this.outputWriter);
            this.outputWriter.writeText("\n");
            this.outputWriter.writeText("startxref\n");
            this.outputWriter.writeLong(length2);
            this.outputWriter.writeText("\n%%EOF\n");
            this.outputWriter.flush();
            if (this.outputWriter.hasError()) {
                throw new FileIOError();
            }
        }
        catch (IOException ex) {
            throw new FileIOError(ex);
        }
        finally {
            if (null != pdfDictionary) {
                pdfDictionary.release();
                pdfDictionary = null;
            }
            this.xref.clear();
            try {
                this.outputWriter.close();
                this.randomAccessFile.close();
            }
            catch (Exception ex2) {}
            this.outputWriter = null;
            this.randomAccessFile = null;
        }
    }
    
    /**
     * Returns the page at currentPageIndex. Returns null before the first page exists, or when the
     * child found is not a page. In the grouped layout, index 23 resolves to child 2 of the root
     * and then child 3 inside that node. In the flat layout, an index past the child count throws
     * ProgrammerError.
     */
    public PdfPage getCurrentPage() throws PdfExportError {
        if (-1 == this.currentPageIndex) {
            return null;
        }
        if (!this.flatPageTree) {
            final int n = this.currentPageIndex / 10;
            return (PdfPage)((PdfPages)this.pageTree.child(n)).child(this.currentPageIndex % 10);
        }
        if (-1 == this.currentPageIndex) {
            return null;
        }
        if (this.currentPageIndex >= this.pageTree.childCount()) {
            throw new ProgrammerError();
        }
        final PdfTreeNode child = this.pageTree.child(this.currentPageIndex);
        if (child instanceof PdfPage) {
            return (PdfPage)child;
        }
        return null;
    }
    
    /**
     * Advances one page. When the current page is the last, a new page is created and appended;
     * this includes the start, where -1 + 1 equals a child count of 0. Otherwise it moves onto the
     * existing next page. After moving, it checks that getCurrentPage returns the expected page,
     * and if not it restores the index and throws ProgrammerError. The method never returns false;
     * any state it cannot handle also throws ProgrammerError.
     */
    public boolean nextPage() throws PdfExportError {
        if (!this.flatPageTree) {
            // In the grouped layout, n is the intermediate node that holds the next index. If the
            // root has no child there, a new node is registered and attached first.
            final int n = (this.currentPageIndex + 1) / 10;
            if (this.currentPageIndex + 1 == this.pageTree.childCount()) {
                PdfPages pageTree = (PdfPages)this.pageTree.child(n);
                if (null == pageTree) {
                    this.addObject(pageTree = new PdfPages(this.pageTree, null, null, null));
                    this.pageTree.addChild(pageTree);
                }
                final PdfPage page = this.createPage(pageTree);
                pageTree.addPage(page);
                ++this.currentPageIndex;
                if (page != this.getCurrentPage()) {
                    --this.currentPageIndex;
                    throw new ProgrammerError();
                }
                return true;
            }
            else if (this.currentPageIndex + 1 < this.pageTree.childCount()) {
                ++this.currentPageIndex;
                if (null == this.getCurrentPage()) {
                    --this.currentPageIndex;
                    throw new ProgrammerError();
                }
                return true;
            }
        }
        else {
            if (this.pageTree.childCount() == this.currentPageIndex + 1) {
                final PdfPage page2 = this.createPage(this.pageTree);
                this.pageTree.addPage(page2);
                ++this.currentPageIndex;
                if (page2 != this.getCurrentPage()) {
                    --this.currentPageIndex;
                    throw new ProgrammerError();
                }
                return true;
            }
            if (this.currentPageIndex + 1 < this.pageTree.childCount()) {
                ++this.currentPageIndex;
                if (null == this.getCurrentPage()) {
                    --this.currentPageIndex;
                    throw new ProgrammerError();
                }
                return true;
            }
        }
        throw new ProgrammerError();
    }
    
    /**
     * Works exactly like nextPage, except that a newly created page gets an n by n2 media box.
     * When it moves onto an existing page, the size arguments are ignored.
     */
    public boolean nextPageWithSize(final double n, final double n2) throws PdfExportError {
        if (!this.flatPageTree) {
            final int n3 = (this.currentPageIndex + 1) / 10;
            if (this.currentPageIndex + 1 == this.pageTree.childCount()) {
                PdfPages pageTree = (PdfPages)this.pageTree.child(n3);
                if (null == pageTree) {
                    this.addObject(pageTree = new PdfPages(this.pageTree, null, null, null));
                    this.pageTree.addChild(pageTree);
                }
                final PdfPage page = this.createPageWithSize(pageTree, n, n2);
                pageTree.addPage(page);
                ++this.currentPageIndex;
                if (page != this.getCurrentPage()) {
                    --this.currentPageIndex;
                    throw new ProgrammerError();
                }
                return true;
            }
            else if (this.currentPageIndex + 1 < this.pageTree.childCount()) {
                ++this.currentPageIndex;
                if (null == this.getCurrentPage()) {
                    --this.currentPageIndex;
                    throw new ProgrammerError();
                }
                return true;
            }
        }
        else {
            if (this.pageTree.childCount() == this.currentPageIndex + 1) {
                final PdfPage page2 = this.createPageWithSize(this.pageTree, n, n2);
                this.pageTree.addPage(page2);
                ++this.currentPageIndex;
                if (page2 != this.getCurrentPage()) {
                    --this.currentPageIndex;
                    throw new ProgrammerError();
                }
                return true;
            }
            if (this.currentPageIndex + 1 < this.pageTree.childCount()) {
                ++this.currentPageIndex;
                if (null == this.getCurrentPage()) {
                    --this.currentPageIndex;
                    throw new ProgrammerError();
                }
                return true;
            }
        }
        throw new ProgrammerError();
    }
    
    /**
     * Steps back one page. Returns false and leaves the index unchanged at the first page, before
     * any page exists, or when no page is found at the previous index.
     */
    public boolean previousPage() throws PdfExportError {
        if (this.currentPageIndex <= 0) {
            return false;
        }
        --this.currentPageIndex;
        if (null != this.getCurrentPage()) {
            return true;
        }
        ++this.currentPageIndex;
        return false;
    }
    
    /**
     * Registers a content stream, then a page under the given parent with no media box of its own,
     * then a flate stream that is set as the page's contents. The three objects get consecutive
     * numbers in that order.
     */
    private PdfPage createPage(final PdfPages pdfPages) throws PdfExportError {
        final PdfContentStream obj = new PdfContentStream();
        this.addObject(obj);
        final PdfPage pdfPage = new PdfPage(pdfPages, null, null, obj);
        this.addObject(pdfPage);
        PdfFlateStream obj2 = null;
        this.addObject(obj2 = new PdfFlateStream());
        pdfPage.setContents(obj2);
        return pdfPage;
    }
    
    /**
     * Like createPage, but the page gets its own media box only when the requested size differs
     * from the document default. Asking for the default size yields null here, so the page
     * inherits the root box and no extra object is registered.
     */
    private PdfPage createPageWithSize(final PdfPages pdfPages, final double n, final double n2) throws PdfExportError {
        final PdfContentStream obj = new PdfContentStream();
        this.addObject(obj);
        PageBox mediaBox = new PageBox(0.0, 0.0, n, n2);
        if (!mediaBox.equals(this.mediaBox)) {
            this.addObject(mediaBox);
        }
        else {
            mediaBox = null;
        }
        final PdfPage pdfPage = new PdfPage(pdfPages, mediaBox, null, obj);
        this.addObject(pdfPage);
        PdfFlateStream obj2 = null;
        this.addObject(obj2 = new PdfFlateStream());
        pdfPage.setContents(obj2);
        return pdfPage;
    }
    
    /**
     * Counts the root's children; these are the pages only in the flat layout.
     */
    public int getPageCount() {
        return this.pageTree.childCount();
    }
    
    /**
     * Returns null when n is at or past the child count, or when that child is not a page.
     */
    public PdfPage getPage(final int n) {
        if (n >= this.pageTree.childCount()) {
            return null;
        }
        final PdfTreeNode child = this.pageTree.child(n);
        if (child instanceof PdfPage) {
            return (PdfPage)child;
        }
        return null;
    }
    
    public PdfDictionary getCatalog() {
        return this.catalog;
    }
    
    /**
     * Writes the page, its contents stream and each of its annotations to the file at once. Each
     * one's offset is recorded in the xref table and the object is then released. The page and
     * contents are marked written, so writeXrefAndTrailer skips them later. IOException becomes
     * FileIOError, and any other exception becomes ObjectSerializationError.
     */
    public void writePage(final PdfPage pdfPage) throws PdfExportError {
        final PdfContentStream contents = pdfPage.getContents();
        final PdfAnnotation[] annotations = pdfPage.getAnnotations();
        this.xref.startSection(this.objectCount);
        try {
            if (!pdfPage.isWritten()) {
                // Flushing first makes the file length the exact offset at which this object
                // begins.
                this.outputWriter.flush();
                final long length = this.randomAccessFile.length();
                pdfPage.writeBody(this.outputWriter);
                pdfPage.afterWrite();
                this.xref.addEntry(pdfPage, length);
                pdfPage.release();
            }
            if (null != contents && !contents.isWritten()) {
                this.outputWriter.flush();
                final long length2 = this.randomAccessFile.length();
                contents.writeBody(this.outputWriter);
                contents.afterWrite();
                this.xref.addEntry(contents, length2);
                contents.release();
            }
            for (int i = 0; i < annotations.length; ++i) {
                this.outputWriter.flush();
                final long length3 = this.randomAccessFile.length();
                annotations[i].writeBody(this.outputWriter);
                annotations[i].afterWrite();
                this.xref.addEntry(annotations[i], length3);
                annotations[i].release();
            }
        }
        catch (IOException ex) {
            throw new FileIOError(ex);
        }
        catch (Exception ex2) {
            throw new ObjectSerializationError(ex2);
        }
    }
    
    /**
     * Writes a single indirect object now if it has not been written yet, records its offset in
     * the xref table and releases it. Errors are mapped the same way as in writePage.
     */
    public void writeObject(final PdfIndirectObject pdfIndirectObject) throws PdfExportError {
        this.xref.startSection(this.objectCount);
        try {
            if (!pdfIndirectObject.isWritten()) {
                final long length = this.randomAccessFile.length();
                pdfIndirectObject.writeBody(this.outputWriter);
                pdfIndirectObject.afterWrite();
                this.outputWriter.flush();
                this.xref.addEntry(pdfIndirectObject, length);
                pdfIndirectObject.release();
            }
        }
        catch (IOException ex) {
            throw new FileIOError(ex);
        }
        catch (Exception ex2) {
            throw new ObjectSerializationError(ex2);
        }
    }
    
    /**
     * Equals the highest object number assigned so far.
     */
    public int getObjectCount() {
        return this.objectCount;
    }
    
    /**
     * The Graphics2D built in the constructor, with the normalizing transform already applied.
     */
    public Graphics2D getGraphics() {
        return this.graphics;
    }
}
