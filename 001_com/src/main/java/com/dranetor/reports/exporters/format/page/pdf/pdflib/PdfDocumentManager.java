/*
 * Writes a PDF file to an output stream while a report is laid out. The constructor writes the
 * header and numbers the catalog, viewer preferences, default media box and page tree root. Every
 * later object gets its number from addObject, which keeps objects in fixed-size chunks. nextPage
 * and previousPage move through pages held in a two-level tree of 100 pages per intermediate node,
 * creating each page with its resources and content stream when it is first needed. writePage,
 * writeImage and writePattern stream finished objects early, and writeFile then writes the rest,
 * the cross-reference table and the trailer before release frees everything.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfFileIOException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PdfDocumentManager
{
    /**
     * Version written into the header line, so VERSION_1_4 gives "%PDF-1.4". The constructor is
     * private, so versions come from the constants declared below.
     */
    public static class PdfVersion
    {
        private final int major;
        private final int minor;

        private PdfVersion(int major, int minor)
        {
            this.major = major;
            this.minor = minor;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(this.major).append('.').append(this.minor);
            return sb.toString();
        }
    }

    public static final PdfVersion VERSION_1_7 = new PdfVersion(1, 7);

    public static final PdfVersion VERSION_1_5 = new PdfVersion(1, 5);

    public static final PdfVersion VERSION_1_4 = new PdfVersion(1, 4);

    public static final PdfVersion VERSION_1_3 = new PdfVersion(1, 3);

    private ILoggerService logger;

    private IReportInfoForExportJob reportInfo;
    private PdfEncryptionSession encryptionSession;
    /**
     * Pages per intermediate node, the same 100 that currentPage, nextPage and getPage divide by:
     * page index i sits in root child i / 100 at position i % 100, so index 250 is child 2,
     * position 50.
     */
    static final int pagesPerNode = 100;
    private static final int initialObjectCapacity = 2048;
    /**
     * Slots per object chunk; addObject and writeFile write 32768 as a literal, so all of these
     * must agree.
     */
    private static final int objectsPerChunk = 32768;
    /**
     * Object table indexed by object number minus one, split into arrays of 32768 so that growth
     * adds a chunk instead of copying one large array.
     */
    private ArrayList<PdfObject[]> objectChunks;
    /**
     * Number of objects numbered so far, which is also the number of the most recently added
     * object.
     */
    private int objectCount;
    private XrefTable xrefTable;
    private PdfPageTreeNode pageTree;
    /**
     * When true, pages hang directly under the root; the constructor sets it false and no shown
     * code changes it.
     */
    private boolean flatPageTree;
    private PdfDictionary catalog;
    /**
     * Zero-based index of the current page; it stays -1 until the first nextPage call.
     */
    private int currentPageIndex;
    private PdfRectangle mediaBox;
    private PdfRectangle cropBox;
    private PdfFontManager fontRunBuilder;
    /**
     * Graphics of a 10 by 10 off-screen image, handed out by getGraphics.
     */
    private Graphics2D graphics;
    private PdfPrintStream out;

    public PdfDocumentManager(OutputStream os, double width, double height, IReportInfoForExportJob reportInfo, PdfVersion version, PdfEncryptionSession encryptionSession, ILoggerService logger)
        throws PdfException
    {
        // A null stream is rejected before any field is set or anything is written.
        if (null == os)
        {
            throw new NullPointerException("Document must have an output stream");
        }
        this.encryptionSession = encryptionSession;
        this.logger = logger;
        this.reportInfo = reportInfo;
        this.flatPageTree = false;
        BufferedImage bi = new BufferedImage(10, 10, 11);
        this.graphics = bi.createGraphics();
        // The normalizing transform makes 72 user-space units equal one inch, the same unit as PDF
        // points.
        this.graphics.transform(this.graphics.getDeviceConfiguration().getNormalizingTransform());
        this.fontRunBuilder = new PdfFontManager(this);
        // The builder needs its embedding session before any text is converted or fonts are
        // finished; no predefined symbol-font encoding is used.
        this.fontRunBuilder.initFontEmbeddingSession(false);
        this.objectChunks = new ArrayList<>(2048);
        this.objectCount = 0;
        this.xrefTable = new XrefTable(this, 32768);
        this.pageTree = null;
        this.catalog = null;
        // All output goes through this buffered print stream, whose position supplies the byte
        // offsets for the cross-reference table.
        this.out = new PdfPrintStream(new BufferedOutputStream(os));
        // The header line reads, for example, "%PDF-1.7 " followed by a newline.
        this.out.print("%PDF-");
        this.out.print(version.toString());
        this.out.printChar(' ');
        this.out.printChar('\n');
        this.out.printChar('%');
        // non-ASCII bytes in the header comment mark the file as binary
        byte[] binaryBytes = new byte[4];
        binaryBytes[0] = -30;
        binaryBytes[1] = -29;
        binaryBytes[2] = -49;
        binaryBytes[3] = -45;
        this.out.write(binaryBytes);
        this.out.print(" \n");
        // A failed header write ends construction with a PdfFileIOException before any object is
        // numbered.
        if (this.out.hasError())
        {
            throw new PdfFileIOException("JRC00002640");
        }
        this.out.flush();
        // The catalog is added first and so receives object number 1; the viewer preferences,
        // media box and page tree root follow as 2, 3 and 4.
        this.catalog = new PdfDictionary();
        this.addObject(this.catalog);
        this.catalog.put("/Type", "/Catalog");
        this.catalog.put("/PageMode", "/UseNone");
        PdfDictionary viewerPreferences = new PdfDictionary();
        this.addObject(viewerPreferences);
        viewerPreferences.put("/FitWindow", "true");
        viewerPreferences.put("/PageLayout", "/SinglePage");
        viewerPreferences.put("/NonFullScreenPageMode", "/UseNone");
        this.catalog.putWrapped("/ViewerPreferences", viewerPreferences);
        // Default page size for the document; createPage gives no rectangle of its own to a page
        // whose size equals it.
        this.mediaBox = new PdfRectangle(0.0D, 0.0D, width, height);
        this.addObject(this.mediaBox);
        this.pageTree = new PdfPageTreeNode(null, this.mediaBox, null, null);
        this.addObject(this.pageTree);
        this.catalog.putWrapped("/Pages", this.pageTree);
        // No page exists yet; the first nextPage call creates page index 0.
        this.currentPageIndex = -1;
    }

    /**
     * Numbers the outline dictionary, links it from the catalog and switches the page modes to
     * /UseOutlines. It must be called before writeFile, which is where the catalog is written.
     */
    public void addOutlines(PdfDictionary outlines)
    {
        this.addObject(outlines);
        this.catalog.putWrapped("/Outlines", outlines);
        this.catalog.put("/NonFullScreenPageMode", "/UseOutlines");
        this.catalog.put("/PageMode", "/UseOutlines");
    }

    /**
     * Releases the rectangles, catalog, font builder, every numbered object and the page tree, and
     * finishes the output stream unless writeFile has already dropped it. Each field is nulled
     * after its release, so a second call finds nothing left to release.
     */
    public void release()
    {
        if (null != this.cropBox)
        {
            this.cropBox.release();
        }
        this.cropBox = null;
        if (null != this.mediaBox)
        {
            this.mediaBox.release();
        }
        this.mediaBox = null;
        if (null != this.catalog)
        {
            this.catalog.release();
        }
        this.catalog = null;
        if (null != this.fontRunBuilder)
        {
            this.fontRunBuilder.cleanup();
        }
        this.fontRunBuilder = null;
        this.graphics = null;
        int chunkCount;
        if (null != this.objectChunks)
        {
            chunkCount = this.objectChunks.size();
            for (int i = 0; i < chunkCount; i++)
            {
                PdfObject[] chunk = this.objectChunks.get(i);
                if (null != chunk)
                {
                    // Every slot of every chunk is cleared, including the unused slots after the
                    // last numbered object.
                    for (int j = 0; j < chunk.length; j++)
                    {
                        if (null != chunk[j])
                        {
                            chunk[j].release();
                        }
                        chunk[j] = null;
                    }
                }
            }
            this.objectChunks.clear();
            this.objectChunks = null;
        }
        if (null != this.out)
        {
            this.out.finish();
        }
        this.out = null;
        if (null != this.pageTree)
        {
            this.pageTree.release();
        }
        this.pageTree = null;
        if (null != this.xrefTable)
        {
            this.xrefTable.clear();
        }
        this.xrefTable = null;
        try
        {
            if (null != this.out)
            {
                this.out.close();
                this.out = null;
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Gives an object the next number and stores it. Null objects and objects that already report
     * isReferenced return false and take no number.
     */
    public boolean addObject(PdfObject object)
    {
        if (null == object)
        {
            return false;
        }
        else if (object.isReferenced())
        {
            return false;
        }
        else
        {
            // objects are kept in fixed-size chunks; the object number is its position + 1
            PdfObject[] newChunk = null;
            // With 32768 objects already added, the next object lands in chunk 1 at slot 0 and
            // receives number 32769.
            int chunkNo = this.objectCount / 32768;
            int chunkIdx = this.objectCount % 32768;
            if (chunkNo >= this.objectChunks.size())
            {
                // objectCount grows by one per call, so at most one chunk can be missing and a
                // single add is enough.
                this.objectChunks.ensureCapacity(this.objectChunks.size() + 10);
                newChunk = new PdfObject[32768];
                this.objectChunks.add(newChunk);
            }
            PdfObject[] chunk = this.objectChunks.get(chunkNo);
            // Checks that the chunk just appended is the one found at chunkNo; a mismatch means
            // the chunk list and objectCount disagree.
            if (null != newChunk && chunk != newChunk)
            {
                assert false;
                return false;
            }
            chunk[chunkIdx] = object;
            ++this.objectCount;
            // The count is raised before initialize is called, so the object receives its
            // one-based number.
            object.initialize(this.objectCount, (short) 0, this);
            return true;
        }
    }

    /**
     * Splits text into runs that the font builder maps to PDF fonts; this form passes false for
     * the flag that the three-argument form takes from its caller.
     */
    public PdfTextRun[] toTextRuns(String string, Font font)
    {
        return this.fontRunBuilder.convertToPdfFont(string, font, false);
    }

    public PdfTextRun[] toTextRuns(String string, Font font, boolean ln)
    {
        return this.fontRunBuilder.convertToPdfFont(string, font, ln);
    }

    /**
     * Text is complex when it needs bidirectional layout, such as Arabic or Hebrew text.
     */
    public boolean isComplexText(String text)
    {
        return null != text && java.text.Bidi.requiresBidi(text.toCharArray(), 0, text.length());
    }

    /**
     * Builds an AWT font from report font info through the font manager, without needing a manager
     * instance.
     */
    public static Font fontFor(IFCMFontInfo fontInfo)
    {
        return PdfFontManager.constructFont(fontInfo);
    }

    /**
     * Writes in number order every object that writePage, writeImage or writePattern has not
     * already written, recording each offset. It then writes the cross-reference table, the
     * trailer, the startxref offset and the end marker. Font embedding is finished before
     * objectCount is read, so any object it numbers is included.
     */
    public void writeFile(PdfDictionary info)
        throws PdfException
    {
        this.fontRunBuilder.finishFontEmbedding();
        long xrefOffset = 0L;
        PdfObject object = null;
        PdfDictionary trailer = null;
        this.xrefTable.ensureCapacity(this.objectCount);
        // The chunk that holds the last object: with 40000 objects this is 1, with 32768 it is 0.
        int lastChunkNo = (this.objectCount - 1) / 32768;
        int i = 0;

        Long objectCount;
        try
        {
            for (int j = 0; j <= lastChunkNo; ++j)
            {
                PdfObject[] chunk = this.objectChunks.get(j);

                if (null == chunk)
                {
                    throw new NullPointerException();
                }

                for (int chunkIdx = 0; chunkIdx < 32768; ++chunkIdx)
                {
                    ++i;
                    object = chunk[chunkIdx];
                    // A null slot marks the end of the used part of the last chunk; setting
                    // chunkIdx to 32768 ends the inner loop.
                    if (null == object)
                    {
                        chunkIdx = 32768;
                    }
                    else if (!object.isSerialized())
                    {
                        // The offset is taken before the write, so the table entry points at the
                        // object's first byte.
                        xrefOffset = this.out.position();
                        object.writeObject(this.out);
                        object.markSerialized();
                        this.xrefTable.add(object, xrefOffset);
                    }
                }
            }

            // startxref must give the offset where the table begins, so the offset is captured
            // before the table is written.
            xrefOffset = this.out.position();
            this.xrefTable.write(this.out);
            // The trailer's /Size entry, which PDF defines as one more than the highest object
            // number.
            objectCount = new Long(this.xrefTable.nextNumber());
            trailer = new PdfDictionary();
            trailer.put("/Size", objectCount);
            trailer.putWrapped("/Root", this.catalog);
            if (info != null)
            {
                trailer.putWrapped("/Info", info);
            }

            // With encryption, the trailer names the encryption dictionary and, when a document id
            // is available, adds /ID with the same hex string as both of its entries.
            if (null != this.encryptionSession)
            {
                trailer.putChecked("/Encrypt", this.encryptionSession);
                byte[] fileId = this.encryptionSession.getDocumentId();
                if (null != fileId)
                {
                    PdfArray idParams = new PdfArray();
                    PdfEncryptionSession.PdfHexString hexString = new PdfEncryptionSession.PdfHexString(fileId);
                    idParams.addDirect(hexString);
                    idParams.addDirect(hexString);
                    trailer.putChecked("/ID", idParams);
                }
            }

            // After the trailer keyword come the trailer dictionary, the startxref keyword with
            // the table offset, and %%EOF.
            this.out.print("trailer\n");
            if (this.out.hasError())
            {
                throw new PdfFileIOException("JRC00002643");
            }

            trailer.writeContent(this.out, trailer);
            this.out.print("\n");
            this.out.print("startxref\n");
            this.out.printLong(xrefOffset);
            this.out.print("\n%%EOF\n");
            this.out.flush();
            if (this.out.hasError())
            {
                throw new PdfFileIOException("JRC00002644");
            }
        }
        finally
        {
            if (null != trailer)
            {
                trailer.release();
                trailer = null;
            }

            // This runs on success and on failure alike: the table is cleared and the stream is
            // dropped, so release cannot finish it and no later write can reach the file.
            this.xrefTable.clear();
            this.out.flush();
            this.out = null;
        }

    }

    /**
     * Returns null before the first page. In the two-level tree, index 250 reads child 2 of the
     * root and then child 50 of that node.
     */
    public PdfPage currentPage()
    {
        if (-1 == this.currentPageIndex)
        {
            return null;
        }
        else if (!this.flatPageTree)
        {
            int p = this.currentPageIndex / 100;
            int c = this.currentPageIndex % 100;
            PdfPageTreeNode n = (PdfPageTreeNode) this.pageTree.getChild(p);

            return (PdfPage) n.getChild(c);
        }
        else if (-1 == this.currentPageIndex)
        {
            return null;
        }
        else
        {
            // In a flat tree, an index at or past the page count throws IllegalStateException, and
            // a child that is not a PdfPage yields null.
            if (this.currentPageIndex >= this.pageTree.getPageCount())
            {
                throw new IllegalStateException();
            }

            PdfPageNode node = this.pageTree.getChild(this.currentPageIndex);
            return node instanceof PdfPage ? (PdfPage) node : null;
        }
    }

    /**
     * Moves to the following page and creates it when the current page is the last one; pageSize
     * is used only for a new page. Every return gives true, and any other state throws
     * IllegalStateException.
     */
    public boolean nextPage(TwipSize pageSize)
        throws PdfException
    {
        if (!this.flatPageTree)
        {
            // The intermediate node that will hold the next index: after page index 99, the next
            // page goes to node 1.
            int p = (this.currentPageIndex + 1) / 100;
            PdfPageTreeNode n;
            PdfPage p1;
            // At the end of the document a page is appended, and a new intermediate node is
            // created and numbered when the root has none at position p yet.
            if (this.currentPageIndex + 1 == this.pageTree.getPageCount())
            {
                n = (PdfPageTreeNode) this.pageTree.getChild(p);
                if (null == n)
                {
                    n = new PdfPageTreeNode(this.pageTree, null, null, null);

                    this.addObject((PdfObject) n);
                    this.pageTree.addChild(n);
                }

                p1 = this.createPage(n, pageSize);
                n.addChild(p1);
                // Once the index has moved, currentPage must return the new page; otherwise the
                // index is restored and the call fails.
                ++this.currentPageIndex;

                if (p1 != this.currentPage())
                {
                    --this.currentPageIndex;
                    throw new IllegalStateException();
                }

                return true;
            }

            // Moving forward onto a page created earlier, for example after previousPage; no page
            // is created here.
            if (this.currentPageIndex + 1 < this.pageTree.getPageCount())
            {
                ++this.currentPageIndex;

                if (null == this.currentPage())
                {
                    --this.currentPageIndex;
                    throw new IllegalStateException();
                }

                return true;
            }
        }
        else
        {
            if (this.pageTree.getPageCount() == this.currentPageIndex + 1)
            {
                PdfPage p = this.createPage(this.pageTree, pageSize);
                this.pageTree.addChild(p);
                ++this.currentPageIndex;

                if (p != this.currentPage())
                {
                    --this.currentPageIndex;
                    throw new IllegalStateException();
                }

                return true;
            }

            if (this.currentPageIndex + 1 < this.pageTree.getPageCount())
            {
                ++this.currentPageIndex;

                if (null != this.currentPage())
                {
                    --this.currentPageIndex;
                    throw new IllegalStateException();
                }

                return true;
            }
        }

        // Reached when the index is already past the last page.
        throw new IllegalStateException();
    }

    /**
     * Steps back one page. It returns false at the first page or before any page exists, and the
     * index is then left unchanged.
     */
    public boolean previousPage()
    {
        if (this.currentPageIndex <= 0)
        {
            return false;
        }
        else
        {
            --this.currentPageIndex;
            if (null == this.currentPage())
            {
                ++this.currentPageIndex;
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Creates a page with its resource dictionary, an optional page rectangle of its own and one
     * content stream, and numbers each of them; the caller adds the page to the tree.
     */
    private PdfPage createPage(PdfPageTreeNode parent, TwipSize pageSize)
        throws PdfException
    {
        PdfResources resources = new PdfResources();

        this.addObject((PdfObject) resources);
        // Page sizes arrive in twips, which are 1/20 of a point, so 12240 by 15840 twips give a
        // box of 612 by 792 points.
        PdfRectangle cb = new PdfRectangle(0.0D, 0.0D, Twip.TwipsToPoints(pageSize.cx), Twip.TwipsToPoints(pageSize.cy));
        // A rectangle equal to the document media box is passed to the page as null and takes no
        // object number.
        if (!cb.equals(this.mediaBox))
        {
            this.addObject((PdfObject) cb);
        }
        else
        {
            cb = null;
        }

        PdfPage page = new PdfPage(parent, cb, null, resources, pageSize);

        this.addObject((PdfObject) page);
        PdfMemoryStream contentStream = null;
        // Page content goes into a flate stream unless debug console logging is on, in which case
        // a PdfMemoryStream is used instead.
        if (!DebugFlags.consoleLoggingEnabled())
        {
            contentStream = new PdfFlateMemoryStream();
        }
        else
        {
            contentStream = new PdfMemoryStream();
        }

        this.addObject((PdfObject) contentStream);
        page.addContent(contentStream);
        return page;
    }

    public int getPageCount()
    {
        return this.pageTree.getPageCount();
    }

    /**
     * Returns a page by zero-based index, splitting the index as currentPage does, or null when
     * the index is at or past the page count or the node there is not a PdfPage.
     */
    public PdfPage getPage(int pageNo)
    {
        if (pageNo >= this.pageTree.getPageCount())
        {
            return null;
        }
        else
        {
            PdfPageNode node = this.flatPageTree ? this.pageTree.getChild(pageNo)
                : ((PdfPageTreeNode) this.pageTree.getChild(pageNo / 100)).getChild(pageNo % 100);
            return node instanceof PdfPage ? (PdfPage) node : null;
        }
    }

    public PdfDictionary getCatalog()
    {
        return this.catalog;
    }

    /**
     * Streams one page before writeFile: first the page dictionary, then its resources if not yet
     * written, then each content stream. Each object's offset is recorded and the object is
     * released after its write, so writeFile skips it. Annotations and resources receive this
     * manager before they are written. Any exception, a PdfException included, is rethrown as a
     * PdfObjectSerializationException.
     */
    public void writePage(PdfPage page)
        throws PdfException
    {
        PdfResources r = page.getResources();
        PdfStream[] cs = page.getContentStreams();
        long offset = 0L;
        this.xrefTable.ensureCapacity(this.objectCount);

        try
        {
            if (!page.isSerialized())
            {
                offset = this.out.position();
                page.registerAnnotations(this);
                page.writeObject(this.out);
                page.markSerialized();
                this.xrefTable.add(page, offset);
                page.release();
            }

            int i;
            if (null != r && !r.isSerialized())
            {
                offset = this.out.position();
                r.registerResources(this);
                r.writeObject(this.out);
                r.markSerialized();
                this.xrefTable.add(r, offset);
                r.release();
            }

            // Each content stream's write is bracketed by begin and end.
            for (i = 0; i < cs.length; ++i)
            {
                offset = this.out.position();
                cs[i].begin();
                cs[i].writeObject(this.out);
                cs[i].markSerialized();
                cs[i].end();
                this.xrefTable.add(cs[i], offset);
                cs[i].release();
            }

        }
        catch (Exception e)
        {
            throw new PdfObjectSerializationException("JRC00002653", "", e);
        }
    }

    /**
     * Streams an image XObject and flushes the output; an image that is already written is left
     * alone. Any failure is rethrown as a PdfObjectSerializationException.
     */
    public void writeImage(PdfXImage ximg)
        throws PdfException
    {
        long offset = 0L;
        this.xrefTable.ensureCapacity(this.objectCount);

        try
        {
            if (!ximg.isSerialized())
            {
                offset = this.out.position();
                ximg.begin();
                ximg.writeObject(this.out);
                ximg.markSerialized();
                ximg.end();
                this.out.flush();
                this.xrefTable.add(ximg, offset);
                ximg.release();
            }

        }
        catch (Exception e)
        {
            throw new PdfObjectSerializationException("JRC00002655", "", e);
        }
    }

    /**
     * Follows the same sequence as writeImage, for a pattern.
     */
    public void writePattern(PdfPattern pattern)
        throws PdfException
    {
        long offset = 0L;
        this.xrefTable.ensureCapacity(this.objectCount);

        try
        {
            if (!pattern.isSerialized())
            {
                offset = this.out.position();
                pattern.begin();
                pattern.writeObject(this.out);
                pattern.markSerialized();
                pattern.end();
                this.out.flush();
                this.xrefTable.add(pattern, offset);
                pattern.release();
            }

        }
        catch (Exception e)
        {
            throw new PdfObjectSerializationException("JRC00003696", "", e);
        }
    }

    /**
     * The highest object number handed out so far.
     */
    public int getObjectCount()
    {
        return this.objectCount;
    }

    public Graphics2D getGraphics()
    {
        return this.graphics;
    }

    ILoggerService getLogger()
    {
        return this.logger;
    }

    Locale getLocale()
    {
        return this.reportInfo.getLocale();
    }

    PdfEncryptionSession getEncryptionSession()
    {
        return this.encryptionSession;
    }

    /**
     * The true default is not passed to the font builder; only setFontEmbedding changes the
     * builder's state.
     */
    private boolean fontEmbedding = true;

    public void setFontEmbedding(boolean fontEmbedding)
    {
        this.fontEmbedding = fontEmbedding;
        if (fontEmbedding)
        {
            this.fontRunBuilder.enableEmbedding();
        }
        else
        {
            this.fontRunBuilder.disableEmbedding();
        }

    }

    public boolean isFontEmbedding()
    {
        return this.fontEmbedding;
    }

    public boolean isFontAvailable(String fontName)
    {
        return this.fontRunBuilder.isFontAvailable(fontName);
    }
}
