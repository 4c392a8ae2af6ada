package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.CommonUtils;
import com.jalrolor.reports.common.JavaPrintf;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.common.RTFResources;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IPrintfSource;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFDocument;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFBufferedWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFColorTable;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFontTable;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFNullImageHandler;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFWritableBase;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Builds one RTF file in two passes: finished pages are written to a temporary file, and writeTo
 * later emits the header followed by that file's contents. The font and colour tables are written
 * only in the header, so fonts and colours registered while pages are written still end up in the
 * tables.
 */
public class RTFDocument extends RTFWritableBase implements IPrintfSource, IRTFDocument
{
    /**
     * A set of switches that cannot change once built. The no-argument constructor turns every
     * switch on, which means pseudo tables rather than native RTF tables.
     */
    public static class RTFGenerationOptions
    {
        private final boolean useTextFrames;
        private final boolean useTextBoxForRect;
        private final boolean usePseudoRTFTables;
        private final boolean rotateObjectBorderWithText;
        private final boolean encodeBitmapAsJPEG;

        public RTFGenerationOptions()
        {
            useTextBoxForRect = true;
            useTextFrames = true;
            usePseudoRTFTables = true;
            rotateObjectBorderWithText = true;
            encodeBitmapAsJPEG = true;
        }

        /**
         * The second argument sets useTextBoxForRect despite its name. The third is inverted by
         * isUsingRTFTables, so passing true there disables native tables.
         */
        public RTFGenerationOptions(boolean useFrames, boolean textBoxForLines,
                boolean pseudoRTFTables, boolean rotateObjBorder,
                boolean encodeBitmap )
        {
            useTextBoxForRect = textBoxForLines;
            useTextFrames = useFrames;
            usePseudoRTFTables = pseudoRTFTables;
            rotateObjectBorderWithText = rotateObjBorder;
            encodeBitmapAsJPEG = encodeBitmap;
        }

        /**
         * Gives the document its own instance of the caller's settings; source must not be null.
         */
        public RTFGenerationOptions(RTFGenerationOptions source)
        {
            useTextBoxForRect = source.useTextBoxForRect;
            useTextFrames = source.useTextFrames;
            usePseudoRTFTables = source.usePseudoRTFTables;
            rotateObjectBorderWithText = source.rotateObjectBorderWithText;
            encodeBitmapAsJPEG = source.encodeBitmapAsJPEG;
        }

        /**
         * if RTFDocument should use TextFrames
         */
        public boolean isUsingTextFrames() { return useTextFrames; }

        /**
         * if RTFDocument should use TextBox for drawing lines
         */
        public boolean isUsingTextBoxForRect() { return useTextBoxForRect; }

        /**
         * if RTFDocument should draw natively the RTF tables
         */
        public boolean isUsingRTFTables() { return !usePseudoRTFTables; }

        /**
         * if the border of RTFObject should be rotated in the resulting RTF
         */
        public boolean doRotateObjectBorderWithText() { return rotateObjectBorderWithText; }

        /**
         * if the bitmap should be encoded as JPEG or PNG.
         * If true, is JPEG. 
         */
        public boolean shouldEncodeBitmapsAsJPEG() { return encodeBitmapAsJPEG; }

        @Override
        public String toString()
        {
            return "useTextFrame=" + useTextFrames +
            " useTextBoxForRect=" + useTextBoxForRect +
            " usePseudoRTFTables=" + usePseudoRTFTables +
            " rotateObjectBorderWithText=" + rotateObjectBorderWithText +
            " encodeBitmapAsJPEG=" + encodeBitmapAsJPEG
             ;
        }

    }

    // contains the information about the document
    public static class RTFDocumentInfo extends RTFWritableBase
    {
        private String title = "Crystal Exported RTF Document" ;
        private String author = "Crystal RTF Exporter" ;
        private String subject = "" ;

        public RTFDocumentInfo() { }

        public void setTitle( String title) { this.title =  title ; }
        public void setAuthor( String author) { this.author = author ; }
        public void setSubject( String subject) { this.subject = subject ; }

        public String getTitle() { return title ; }
        public String getAuthor() { return author ; }
        public String getSubject() { return subject ; }

        @Override
        public void writeTo( IRTFWriter writer) throws IOException
        {
            // Emits the \info group. The title, subject and author control words each carry a
            // trailing space so the text that follows is not read as part of the word.
            writer.openGroupWithControlWord( "\\info" ) ;

            writer.openGroupWithControlWord( "\\title ") ;
            writer.closeGroupWithText( title ) ;

            writer.openGroupWithControlWord( "\\subject ") ;
            writer.closeGroupWithText( subject ) ;

            writer.openGroupWithControlWord( "\\author ") ;
            writer.closeGroupWithText( author ) ;

            // The creation time is taken when the header is written, not when the pages were
            // produced. It is local time, down to the minute.
            Calendar now = Calendar.getInstance() ;
            writer.openGroupWithControlWord( "\\creatim") ;

            writer.writeControlWord( "\\yr" + now.get(Calendar.YEAR)) ;
            // Calendar months are zero-based, RTF months start at 1
            writer.writeControlWord( "\\mo" + (now.get(Calendar.MONTH) + 1)) ;
            writer.writeControlWord( "\\dy" + now.get(Calendar.DATE)) ;
            writer.writeControlWord( "\\hr" + now.get(Calendar.HOUR_OF_DAY)) ;
            writer.writeControlWord( "\\min" + now.get(Calendar.MINUTE)) ;
            writer.closeGroup() ;

            writer.closeGroup() ;
        }
    }

    /**
     * Used for the temp file writer, its reader, the copy buffer and the output writer: 10240
     * characters each.
     */
    protected final int bufferSize = 10*1024 ;

    // RTF boilerplate: section and view settings
    private static final String VIEW_SETTINGS = "\\ltrsect" +
    "\\nospaceforul" +
    "\\noultrlspc" +
    "\\noxlattoyen" +
    "\\viewscale100" +
    "\\viewzk0" +
    "\\viewkind1" ;

    protected int ansiCodePage ;
    protected int defaultLanguage ;

    /**
     * 16560 and 11520 twips are 11.5 and 8 inches, and the four 360-twip values are quarter-inch
     * margins. Callers may override them with the setters or copyPageLayout.
     */
    protected PageLayout pageLayout = new PageLayout( this, 16560L, 11520L, 360L, 360L, 360L, 360L ) ;

    protected JavaPrintf javaPrintf = new JavaPrintf() ;
    protected JavaPrintf.JavaPrintfParameters javaPrintfParameters = new JavaPrintf.JavaPrintfParameters() ;

    @Override
    public JavaPrintf getJavaPrintf() { return javaPrintf ; }
    @Override
    public JavaPrintf.JavaPrintfParameters getJavaPrintfParameters() { return javaPrintfParameters ; }

    protected ILoggerService logger = null ;
    @Override
    public ILoggerService getLogger() { return logger ; }

    /** a cache, keyed on image source objects, of processed
     * (i.e. successfully exported) images for use in filling
     * an image placeholder */
    private final Map<IFCMGraphicObject.UniqueGraphicID, CachedImageInfo> imageCache =
        new TreeMap<IFCMGraphicObject.UniqueGraphicID, CachedImageInfo>() ;
    /** the cache will only store images containing at most this number of bytes */
    public static final int MAX_CACHED_IMAGE_BYTES = 10 * 1024 ;

    /** used to detail a successfully-exported image, and suitable for caching.  See imageCache */
    public static class CachedImageInfo
    {
        private CachedImageInfo( String picType, byte[] buffer)
        {
            format = picType ;
            data = buffer ;
        }

        /** control word for the image encoding format */
        public final String format ;
        /** the raw data of the image */
        public final byte[] data ;
    }

    /** returns a CachedImageInfo if the given image source object has been
     * associated with an image */
    public CachedImageInfo getCachedImage( final IFCMGraphicObject.UniqueGraphicID imageSource )
    {
        return imageCache.get(imageSource) ;
    }

    /** if the given image is not over MAX_CACHED_IMAGE_BYTES in size, add
     * it to the cache, associating it with the given image source object.
     *
     * if an image has previously been added for the given image source, does
     * nothing */
    public void cacheImage( final IFCMGraphicObject.UniqueGraphicID imageSource ,
                            final String picType, final byte[] imageData )
    {
        // Larger images are never cached, so they are exported again at each use. A null imageData
        // throws NullPointerException here.
        if (imageData.length > MAX_CACHED_IMAGE_BYTES)
            return ;

        // The first image stored for a source wins; later data for the same source is ignored, not
        // substituted.
        CachedImageInfo prev = imageCache.get(imageSource) ;
        if (null != prev)
            return ;

        // The array is kept by reference, so the caller must not modify it after caching.
        CachedImageInfo newStuff = new CachedImageInfo( picType, imageData ) ;
        imageCache.put( imageSource, newStuff ) ;
    }

    protected final StringBuilder textBuffer = new StringBuilder(2*1024) ;

    @Override
    public StringBuilder getBuffer() { return textBuffer ; }
    @Override
    public StringBuilder getBuilder() { textBuffer.delete(0, textBuffer.length()) ; return textBuffer ; }

    // for writing the pages in
    private File tempFile = null;
    private RTFBufferedWriter tempWriter = null;

    private RTFFontTable fontTable = null ;
    private RTFColorTable colorTable = null ;
    private RTFDocumentInfo documentInfo = null ;
    private RTFGenerationOptions generationOptions = null ;
    private RTFPage currentPage = null ;
    private RTFTextFormat currentFormat ;

    /**
     * The bottom entry is the default format pushed by setDocumentDefaults, and writeTo pops it.
     * Every pushFormatInfo must therefore be matched by a popFormatInfo before output.
     */
    private Stack<RTFTextFormat> formatStack = new Stack<RTFTextFormat>() ;
    private String tempFolder ;
    private boolean initialized ; // = false
    private long pageCount ; // = 0
    private Locale locale ;

    public long getPageWidth() { return pageLayout.getPageWidth() ; }
    public long getPageHeight() { return pageLayout.getPageHeight() ; }

    public void setPageWidth( long newVal) { pageLayout.setPageWidth(newVal) ; }
    public void setPageHeight( long newVal) { pageLayout.setPageHeight(newVal) ; }

    public void setMarginLeft(long v) { pageLayout.setMarginLeft(v); }
    public void setMarginRight(long v) { pageLayout.setMarginRight(v); }
    public void setMarginTop(long v) { pageLayout.setMarginTop(v); }
    public void setMarginBottom(long v) { pageLayout.setMarginBottom(v); }

    public long getMarginLeft() { return pageLayout.getMarginLeft(); }
    public long getMarginRight() { return pageLayout.getMarginRight(); }
    public long getMarginTop() { return pageLayout.getMarginTop(); }
    public long getMarginBottom() { return pageLayout.getMarginBottom(); }

    public PageLayout getPageLayout() { return pageLayout ; }
    public void copyPageLayout( final PageLayout fromThis)
    {
        if (null != fromThis)
        {
            pageLayout.copyFrom( fromThis) ;
        }
    }

    public RTFGenerationOptions getGenerationOptions() { return generationOptions ; }

    public long getPageCount() { return pageCount ; }
    public String getTempFolder() { return tempFolder ; }
    public Locale getLocale() { return locale ; }

    public RTFDocument()
    {
        fontTable = null;
        colorTable = null;
        documentInfo = null;
        generationOptions = null;
        tempFile = null;
        tempWriter = null ;
        currentPage = null ;
        ansiCodePage = 0 ;
        defaultLanguage = 0 ;
        initialized = false ;
        pageCount = 0 ;
    }

    /**
     * Must complete before any page or output method is used. A null logger or temp folder throws
     * IllegalArgumentException. The locale is stored first so those error messages can be
     * localized.
     */
    public void initializeDocument( final Locale loc,
                                    final RTFGenerationOptions options,
                                    final String tempFolder,
                                    final ILoggerService logger )
        throws InvalidParameterException, IOException
    {
        this.locale = loc ;
        if (null == logger)
        {
            IllegalArgumentException e = new IllegalArgumentException( RTFResources.loadString(
            getLocale(), "ErrNoLogger" ));
            throw e;
        }
        this.logger = logger ;

        if (getLogger().isEnabled( LogLevel.DEBUG)) { logger.logDebugMessage( options) ; }

        if (null == tempFolder)
        {
            IllegalArgumentException e = new IllegalArgumentException( RTFResources.loadString(
            getLocale(), "ErrNoTempFolder" ));
            getLogger().logThrowable( (String) null, e) ;
            throw e;
        }
        this.tempFolder = tempFolder ;

        getLogger().logInfo( "in initializeDocument()");

        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( getBuilder().append( "Temp folder=").append( tempFolder)); }

        // open the temp file
        try
        {
            // The temp file goes into the given temp folder; a null suffix gives ".tmp".
            tempFile = File.createTempFile( "RTFExp", (String) null, new File( tempFolder));
            if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( getBuilder().append( "internalTempFile  ").append( tempFile.getName())); }

            tempWriter = new RTFBufferedWriter( new FileWriter( tempFile), bufferSize);
        }
        catch (IOException e)
        {
            getLogger().logThrowable( "initializeDocument() failed to create a tempfile", e);

            throw e;
        }

        // set the generation options -- this affects the following operations
        if (null != options)
        {
            generationOptions = new RTFGenerationOptions( options) ;
        }
        else // set the default ones
        {
            generationOptions = new RTFGenerationOptions() ;
        }

        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( generationOptions.toString()) ; }

        fontTable = new RTFFontTable() ;
        // A failure here closes and deletes the temp file; either failure returns normally with
        // initialized still false, so a later finalizeDocument throws UnsupportedOperationException.
        if (false == fontTable.initialize(this))
        {
            getLogger().logError( "initializeFontTable() failed" );
            try { tempWriter.close() ; } catch (IOException e) { getLogger().logThrowable( "initializeDocument() : ", e) ; }
            tempFile.delete() ;
            tempWriter = null ;

            return ;
        }
        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "initlialized Font table") ; }

        colorTable = new RTFColorTable(this) ;
        documentInfo = new RTFDocumentInfo() ;

        // Runs only after both tables exist because it adds the default font and colour to them.
        if (! (setDocumentDefaults()) )
        {
            getLogger().logError( "setDocumentDefaults() failed" );

            return ;
        }
        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "initializeDocument() returning true") ; }

        initialized = true ;
        return ;
    }

    /**
     * Closes and deletes the temp file, so writeDocumentToWriter must come first. Throws
     * UnsupportedOperationException if initialization did not complete.
     */
    public void finalizeDocument()
    {
        if (!initialized)
        {
            UnsupportedOperationException e = new UnsupportedOperationException( RTFResources.loadString(
            getLocale(), "ErrUninitializedRTFDoc" ));
            getLogger().logThrowable( (String) null, e) ;
            throw e;
        }
        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "in finalizeDocument()"); }

        try
        {
            tempWriter.close();
        }
        catch (IOException e)
        {
            // A close failure trips this when assertions are enabled; otherwise it is only logged
            // and cleanup continues.
            assert( false) ;
            getLogger().logThrowable( "finalizeDocument() : ", e) ;
        }

        tempFile.delete();
        tempWriter = null ;

        fontTable.release();
        fontTable = null ;
        colorTable = null ;
        currentPage = null ;

        generationOptions = null ;

        return ;
    }

    /**
     * creates a new page and adds it to the document either implicitly or explicitly.
     *
     * @throws IOException if the temp file cannot be written.
     */
    public void startPage() throws IOException
    {
        if ( (null != currentPage) && (!currentPage.isPageEmpty()) ) {
            // we have a current page but it is not empty, end it before starting a new one.
            endPage() ; currentPage = null ;
        }

        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "in startPage()"); }

        if (null == currentPage) {
            currentPage = new RTFPage(this) ;
            // The page number passed is the count of pages already ended, so numbering starts at
            // 0.
            currentPage.initializePage( CommonUtils.longToInt( pageCount), tempWriter) ;
        }

        return ;
    }

    /**
     * ends the page and writes information out to the temp file if necessary.
     * also resets the currentPage pointer so there is no longer a current page.
     *
     * @throws IOException if the temp file cannot be written to.
     */
    public void endPage() throws IOException
    {
        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "in endPage()"); }

        // Ending with no current page only logs a warning.
        if (null == currentPage) {
            if (getLogger().isEnabled( LogLevel.WARNING)) { getLogger().logWarning( "oops! currentPage is 'null'"); }
            return ;
        }

        // Only ended pages are counted. Aborted pages are not, so the next page reuses their
        // number.
        pageCount++ ;
        currentPage.finalizePage() ;

        currentPage = null ;
        // Flushing after each page keeps the temp file complete up to the last ended page.
        tempWriter.flush() ;
    }

    public void abortPage()
    {
        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "in abortPage()"); }

        // The page is dropped without finalizePage and without changing pageCount.
        currentPage = null ; // we are going to drop this page
        return ;
    }

    /** Get the current page, or null if there is none.
    */
    public RTFPage getCurrentPage()
    {
        return currentPage ;
    }

    /** Get the current format if the passed in page is the current page.
    * Otherwise, return null
    */
    public RTFTextFormat getFormatInfo( RTFPage page)
    {
        // A page that is no longer current gets null, so objects on ended pages cannot alter the
        // live format.
        if ( page == currentPage)
            {  return currentFormat ;  }
        else
            {   return null ;   }
    } // end getFormatInfo

    /**
     * Push the current format onto the stack, copy the old format into the current.
     * These formats define the formatting information for text in RTF including
     * fonts, background colours etc.
     */
    public void pushFormatInfo()
    {
        // The pushed format stays unchanged while edits go to the copy that becomes current.
        // popFormatInfo restores it, and popping an empty stack throws EmptyStackException.
        RTFTextFormat nextFormat = new RTFTextFormat() ;

        nextFormat.copyFrom( currentFormat) ;
        ((Stack) formatStack).push( currentFormat) ;
        currentFormat = nextFormat ;
    }

    /**
     * remove the most recently added format. Remember, this makes the old format new again.
     */
    public void popFormatInfo()
    {
        currentFormat = formatStack.pop() ;
    }

    @Override
    public void writeTo( IRTFWriter writer) throws IOException
    {
        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "in RTFDocument::outputToRTFWriter()"); }

        // Takes the default format left at the bottom of the stack for the header. A second call
        // throws EmptyStackException, and unbalanced pushes leave a non-default format here.
        currentFormat = formatStack.pop() ;
        writer.openGroup() ;

        writeRTFHeader( writer);

        Reader iReader = null ;
        // Opens a group positioned relative to the page both vertically and horizontally; the
        // "\sect}" written after the page content closes it.
        writer.writeControlWord( "{\\pvpg\\phpg");

        try
        {
            // Flush so the reader sees every page written so far.
            tempWriter.flush();

            iReader = new BufferedReader( new FileReader( tempFile), bufferSize);
            char buffer[] = new char[ bufferSize];
            int count = 0 ;

            if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "allocated tempbuffer."); }

            // read returns -1 at end of file, which ends the loop.
            while ( (count = iReader.read( buffer)) > 0 )
            {
                writer.writeText( String.copyValueOf( buffer, 0, count));
            } // end while

            iReader.close();
            iReader = null ;
            buffer = null ;
        } // end try
        catch (IOException e) {
            getLogger().logThrowable( "Exception in writeDocumentToFile()", e);

            throw e;
        } finally
        {   try { if (null != iReader) iReader.close() ; } catch ( IOException ignorableIOException) { }  }

        writer.writeControlWord( "\\sect}");
        writer.closeGroup() ;
    } // end outputToRTFWriter

    /**
     * Flushes but does not close the writer, which the caller owns. Must be called before
     * finalizeDocument deletes the temp file.
     */
    public void writeDocumentToWriter( final Writer writer) throws IOException
    {
        Object unused = null ;

        if (getLogger().isEnabled( LogLevel.DEBUG)) { getBuilder().append( "in RTFDocument::writeDocumentToFile()") ; getLogger().logDebugMessage( getBuffer()) ; }

        RTFBufferedWriter drw = new RTFBufferedWriter( writer, bufferSize) ;
        writeTo( (IRTFWriter) drw );

        drw.flush();

        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "writeDocumentToFile returned successfully"); }

        return ;
    }

    /**
     * Writes the whole document into the given file, which is created or overwritten. The file is
     * closed even when writing fails.
     */
    public void writeDocumentToFile( final File file) throws IOException
    {
        if (getLogger().isEnabled( LogLevel.DEBUG)) { getBuilder().append( "in RTFDocument::writeDocumentToFile()").append( "  outputFile=").append( file) ; getLogger().logDebugMessage( getBuffer()) ; }

        Writer writer = new FileWriter( file) ;
        try
        {
            writeDocumentToWriter( writer) ;
        }
        finally
        {
            writer.close() ;
        }
    }

    /**
     * Write the document header to the writer. This will contain the font table, colour
     * table, document info and page layout.
     * @throws IOException if something goes wrong.
     */
    protected void writeRTFHeader( IRTFWriter writer) throws IOException
    {
        if (getLogger().isEnabled( LogLevel.DEBUG)) { getLogger().logDebugMessage( "in writeRTFHeader()"); }

        StringBuilder hd = getBuilder() ;
        // \deff0 makes font 0, the Times New Roman entry from setDocumentDefaults, the default
        // font. ansiCodePage and defaultLanguage are 0 unless changed after construction.
        getJavaPrintf().formatInto( hd, "\\rtf1\\ansi\\deff0\\ansicpg%i\\deflang%i",
            getJavaPrintfParameters().clear().add( ansiCodePage).add( defaultLanguage) )  ;

        writer.writeControlWord( hd.toString() );

        // default paragraph tab width. overridden for individual paragraphs with the \tx command.
        writer.writeControlWord( "\\deftab360");

        // The header order is font table, colour table, info, view settings, default format, then
        // page layout.
        fontTable.writeTo( writer);

        colorTable.writeTo( writer);
        documentInfo.writeTo( writer);

        writer.writeControlWord( VIEW_SETTINGS);
        currentFormat.writeTo( writer);
        pageLayout.writeTo( writer);
    } // end writeRTFHeader()

    /**
     * Always returns true. The defaults take font index 0 and colour index 0.
     */
    private boolean setDocumentDefaults()
    {
        // create the default values for major document items
        // add a default font
        // this might be slightly arbitrary but it makes things easier for the rest of the call
        fontTable.addFont( new RTFFont(
            RTFFont.RTFFontFamily.ROMAN,
                0, 2, "Times New Roman"));

        colorTable.addColorRgb( 0, 0, 0);

        currentFormat = new RTFTextFormat() ;
        currentFormat.setFontIndex( 0);
        // 10 points is 200 twips, at 20 twips per point.
        currentFormat.setFontSize( Twip.PointsToTwips( 10.0)); // 10 points standard font

        currentFormat.setBold( false);
        currentFormat.setItalic( false);

        currentFormat.setSpaceBefore( 0);

        currentFormat.setAlignment( AlignmentType.left);

        currentFormat.setWordWrap( true);

        currentFormat.setUnderline( false);
        currentFormat.setStrike( false);

        ((Stack) formatStack).push( currentFormat); // last one in stack.

        return true ;
    }

    /**
     * adds an RGB colour to the colour table for use with the RTF document. The colour
     * index corresponding to the of that colour in the colour table will be returned.
     * This index is used as a reference to the actual colour.
     * @return the index of the added colour in the colour table.
     */
    int addRGBColor( int r, int g, int b) { return colorTable.addColorRgb( r, g, b); }

    /**
     * adds a colour to the colour table for use with the RTF document. The colour
     * index corresponding to the of that colour in the colour table will be returned.
     * This index is used as a reference to the actual colour.
     * @return the index of the added colour in the colour table.
     */
    int addColor( Color color) { return colorTable.addColor( color); }

    /**
     * add a font to the font table. The font passed in must be described by the required
     * fields. If it already exists in the font table its index is returned. otherwise
     * its index is taken from the length of the table. The index is later used as a
     * reference
     * @param family the RTF font family enum value
     * @return the index of the added font in the font table.
     */
    int addFont( RTFFont.RTFFontFamily family, int charset, int pitch, String name)
    {
        return registerFont( new RTFFont( family, charset, pitch, name)); // return the existing or new font's index.
    }

    /** register a fonts in our font table. If the font passed in already exists then
     * only the index of the font is returned. if it is a new font that is not in the
     * font or list then the font table is added to and the index is used as a reference
     * to the font.
     * @param font the subclass for the font describes by the required fields (family, charset, pitch, name)
     * @return the index of the added font in the font table.
     */
    int registerFont( RTFFont font)  { return fontTable.addFont( font) ; }

    private RTFNullImageHandler nullImageHandler = null ;
    /**
     * Created on first use and reused afterwards.
     */
    private RTFNullImageHandler getNullImageHandler()
    {
        if (null != nullImageHandler) return nullImageHandler ;

        nullImageHandler = new RTFNullImageHandler( this.getLogger()) ;
        return nullImageHandler ;
    }

    /**
     * returns true if an image is loaded into the document which is to
     * be used whenever an image cannot be loaded properly.
     */
    public boolean hasNullImageData() { return getNullImageHandler().hasData() ; }

    /**
     * returns the raw data of an image which is to be used whenever
     * an image cannot be loaded properly.
     */
    public byte[] getNullImageBytes() { return getNullImageHandler().getBytes() ; }

    /**
     * returns an image which is to be used whenever an image cannot be
     * loaded properly, processed with the two given colors.
     */
    public byte[] getNullImage( Color foreColor, Color backColor)
    {
        return getNullImageHandler().getImage(foreColor, backColor) ;
    }

    public byte[] getNullImageForColors( Color foreColor, Color backColor)
    {
        return getNullImageHandler().getImageForColors(foreColor, backColor) ;
    }

} // end RTFDocument class
