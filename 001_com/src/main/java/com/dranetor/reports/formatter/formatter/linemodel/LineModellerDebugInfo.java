package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedlinemodel.ILMGraphicObject;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineCollection;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

/**
 * LineModellerDebugInfo manages on/off state and output for various modelling debug/dump modes.
 * @note this class is *NOT* thread safe.
 */
public class LineModellerDebugInfo
{
    /**
     * Constructor sets up the names of the settings file and of the keys read from it
     **/
    public LineModellerDebugInfo()
    {
        settingsFileName = "DebugLMModeller.prop";
        dumpSettingsKey  = "ModelDumpSettings";
        objectTypesKey   = "ModelObjectTypes";
        pageNumberKey    = "PageNumber";
        preDumpPathKey   = "PreModelDumpPath";
        postDumpPathKey  = "PostModelDumpPath";

        debugTextDumpKey     = "DebugTextDump";
        debugTextDumpFileKey = "DebugTextDumpFile";
    }

    /**
     * ShouldDump
     * @param forcedSubreport 
     * @param forcedGrid 
     * @param type 
     * @return
     */
    public boolean shouldDump(boolean forcedSubreport, boolean forcedGrid, FormattedObjectType type)
    {
        // Subreport and grid settings are checked before the per-type mask, so a matching
        // subreport or grid type returns before the switch; with the ALL mask (all low eight bits
        // set) everything is dumped.
        if(isAllDumpEnabled())
        {
            return true;
        }
        else if(isSubreportDumpEnabled())
        {
            // if it's a subreport or the caller forces it, dump
            if(FormattedObjectType.subreport == type || forcedSubreport)
            {
                return true;
            }
        }
        else
        {
            // if it's a subreport, don't dump
            if(FormattedObjectType.subreport == type)
            {
                return false;
            }
        }

        // Reached for non-subreport types, or for subreports when subreport dumping is on but the
        // type check failed; forcedGrid only matters when grid dumps are enabled.
        if(isGridDumpEnabled())
        {
            if(FormattedObjectType.grid == type || forcedGrid)
            {
                return true;
            }
        }
        else
        {
            if(FormattedObjectType.grid == type)
            {
                return false;
            }
        }

        // The type codes 3, 4 and 6 map to their own mask bits; every other type is dumped once it
        // gets past the subreport and grid filters.
        switch(type.value())
        {
            case 3:
                return isTypeThreeDumpEnabled();
            case 4:
                return isTypeFourDumpEnabled();
            case 6:
                return isTypeSixDumpEnabled();
            default:
                return true;
        }
    }

    /**
     * isAllDumpEnabled
     * @return
     */
    private final boolean isAllDumpEnabled()
    {
        // Every bit of ALL must be set; a mask that only shares some bits with ALL is not treated
        // as "all".
        return(objectTypeMask & ObjectTypeFlags.ALL) == ObjectTypeFlags.ALL;
    }

    /**
     * isGridDumpEnabled
     * @return
     */
    private final boolean isGridDumpEnabled()
    {
        return(objectTypeMask & ObjectTypeFlags.GRID) != 0;
    }

    /**
     * isSubreportDumpEnabled
     * @return the subreport activation flag (boolean)
     */
    private final boolean isSubreportDumpEnabled()
    {
        return(objectTypeMask & ObjectTypeFlags.SUBREPORT) != 0;
    }

    /**
     * isTypeFourDumpEnabled
     * @return the type 4 object activation flag (boolean)
     */
    private final boolean isTypeFourDumpEnabled()
    {
        return(objectTypeMask & ObjectTypeFlags.TYPE_FOUR) != 0;
    }

    /**
     * isTypeSixDumpEnabled
     * @return the type 6 object activation flag (boolean)
     */
    private final boolean isTypeSixDumpEnabled()
    {
        return(objectTypeMask & ObjectTypeFlags.TYPE_SIX) != 0;
    }

    /**
     * isTypeThreeDumpEnabled
     * @return the type 3 object activation flag (boolean)
     */
    private final boolean isTypeThreeDumpEnabled()
    {
        return(objectTypeMask & ObjectTypeFlags.TYPE_THREE) != 0;
    }

    public final int getPageNumber()
    {
        return pageNumber;
    }

    /**
     * Must run before loadSettings so that the separator used to terminate dump paths fits the
     * platform; otherwise the backslash default is used.
     */
    public void initialize()
    {
        // get the right file system separator
        fileSeparator = System.getProperty("file.separator").charAt(0);
        loadSettings();
    }

    public void loadSettings()
    {
        try
        {
            // The settings file is resolved against the working directory; if it is missing, the
            // exception is caught below and every setting stays at its default, so nothing is
            // dumped.
            File file = new File(settingsFileName);
            FileInputStream fileStream = new FileInputStream(file);

            // preference store to load properties
            Properties props = new Properties();

            try
            {
                // load the props from the stream (and file path)
                props.load(fileStream);
            }
            finally
            {
                // close the stream
                fileStream.close();
            }

            // dump mode
            String dumpSettingsStr = props.getProperty(dumpSettingsKey);
            if(dumpSettingsStr == null)
            {
                // if no activation string then no dump nothing
                return;
            }
            // A non-numeric value throws NumberFormatException; this is caught below, which leaves
            // the remaining settings unread.
            dumpSettings = Integer.parseInt(dumpSettingsStr);

            // if dumping is not disabled
            if(dumpSettings != 0)
            {
                // get the page #
                String pageNumberString = props.getProperty(pageNumberKey);
                if(null != pageNumberString)
                {
                    // make it an int
                    pageNumber = Integer.parseInt(pageNumberString);
                }
                // object types mask
                String objectTypeString = props.getProperty(objectTypesKey);
                // A missing type key falls back to ALL; a key present with value 0 disables every
                // type check that reads the mask.
                if(null != objectTypeString)
                {
                    // make a flag of it
                    objectTypeMask = Integer.parseInt(objectTypeString);
                }
                else
                {
                    // default is to dump all types
                    objectTypeMask = ObjectTypeFlags.ALL;
                }
            }

            // if pre-model dumps are enabled
            if((dumpSettings & DumpModes.PRE_MODEL) != 0)
            {
                // check for a dump path
                preDumpPath = props.getProperty(preDumpPathKey);

                // check that dump path ends with a separator
                if(preDumpPath != null && preDumpPath.length() > 0 && preDumpPath.charAt(preDumpPath.length() - 1) != fileSeparator)
                {
                    // if not then add in the right separator
                    preDumpPath = preDumpPath + fileSeparator;
                }
            }

            // if post-model dumps are enabled
            if((dumpSettings & DumpModes.POST_MODEL) != 0)
            {
                // check for a dump path
                postDumpPath = props.getProperty(postDumpPathKey);

                // check that dump path ends with a separator
                if(postDumpPath != null && postDumpPath.length() > 0 && postDumpPath.charAt(postDumpPath.length() - 1) != fileSeparator)
                {
                    // if not then add in the right separator
                    postDumpPath = postDumpPath + fileSeparator;
                }
            }

            // ON/OFF switch for the line modeller debug text dump
            String debugTextDumpStr = props.getProperty(debugTextDumpKey);
            if(debugTextDumpStr != null)
            {
                // Any value other than a case-insensitive "true" parses to FALSE and disables the
                // text dump; a missing key leaves the previous state unchanged.
                debugTextEnabled = (Boolean.valueOf(debugTextDumpStr) == Boolean.FALSE) ? false : true;
            }

            // Read whether or not the text dump is enabled; writeLines needs both this file name
            // and the enabled flag.
            debugTextDumpFile = props.getProperty(debugTextDumpFileKey);

            // no failure
            return;
        }
        catch(Exception exc)
        {
            // Failed somehow - stack trace/debug info
            CrystalAssert.ASSERT(false, exc.getMessage());
        }
    }

    /**
     * dumpWholePage - opens the whole-page pre/post model documents for the given page
     * @param pageNumber 
     */
    public void dumpWholePage(int pageNumber)
    {
        // A whole-page document is opened only for modes whose path was configured; if the open
        // fails, the document reverts to null so later dumps skip it.
        if(null != preDumpPath)
        {
            String preWholePageDrawFile = preDumpPath + "PRE_Model_WholePage_" + String.valueOf(pageNumber) + DumpFileExt;
            try
            {
                preDocument = new DRWDocument();
                preDocument.openWriteFile(preWholePageDrawFile);
            }
            catch(Exception excPre)
            {
                CrystalAssert.ASSERT(false);
                preDocument = null;
            }
        }

        if(null != postDumpPath)
        {
            String postWholePageDrawFile = postDumpPath + "POST_Model_WholePage_" + String.valueOf(pageNumber) + DumpFileExt;
            try
            {
                postDocument = new DRWDocument();
                postDocument.openWriteFile(postWholePageDrawFile);
            }
            catch(Exception excPost)
            {
                CrystalAssert.ASSERT(false);
                postDocument = null;
            }
        }
    }

    /**
     * Closes the whole-page documents
     */
    public void closeDocuments()
    {
        // catch any exceptions that might happen on the close
        try
        {
            // Both documents are checked in one try; if closing the pre document throws, the post
            // document is not closed.
            if(null != preDocument)
            {
                preDocument.closeWriteFile();
            }

            if(null != postDocument)
            {
                postDocument.closeWriteFile();
            }
        }
        catch(Exception e)
        {
            CrystalAssert.ASSERT(false, e.getMessage());
        }
    }

    /**
     * DumpPreModel
     * @param algorithm 
     * @param chunkNumber 
     */
    public void dumpPreModel(ILineAlgorithm algorithm, String chunkNumber)
    {
        // Whole-page documents collect every chunk, so they append instead of being truncated.
        if(null != preDocument)
        {
            dumpAlgorithm(algorithm, preDocument, true);
        }

        // Only do stand-alone page line dumps if it's been enabled
        if((0 != (dumpSettings & DumpModes.PRE_MODEL)) && (0 != (dumpSettings & DumpModes.DRW_OUTPUT)) && (chunkNumber != null))
        {
            String chunkFilename = preDumpPath + "PRE_Model_" + chunkNumber + DumpFileExt;
            // catch any exceptions that might happen on the open write
            try
            {
                // create a DRW document
                DRWDocument drawDocument = new DRWDocument();

                // open write it and dump the chunk
                drawDocument.openWriteFile(chunkFilename);

                // A new document is passed with append false, so it is closed and reopened at the
                // same path before writing.
                dumpAlgorithm(algorithm, drawDocument, false);

                // close write the document
                drawDocument.closeWriteFile();

            }
            catch(Exception e)
            {
                CrystalAssert.ASSERT(false, e.getMessage());
            }
        }
    }

    /**
     * DumpPostModel
     * @param algorithm 
     * @param chunkNumber 
     */
    public void dumpPostModel(ILineAlgorithm algorithm, String chunkNumber)
    {
        if(null != postDocument)
        {
            dumpAlgorithm(algorithm, postDocument, true);
        }

        // Only do stand-alone page line dumps if it's been enabled
        if((0 != (dumpSettings & DumpModes.POST_MODEL)) && (0 != (dumpSettings & DumpModes.DRW_OUTPUT)) && (chunkNumber != null))
        {
            String chunkFilename = postDumpPath + "POST_Model_" + chunkNumber + DumpFileExt;
            // catch any exceptions that might happen on the open write
            try
            {
                // create a DRW document
                DRWDocument drawDocument = new DRWDocument();

                // open write it and dump the chunk
                drawDocument.openWriteFile(chunkFilename);

                dumpAlgorithm(algorithm, drawDocument, false);

                // close write the document
                drawDocument.closeWriteFile();

            }
            catch(Exception e)
            {
                CrystalAssert.ASSERT(false, e.getMessage());
            }
        }
    }

    /**
     * DumpAlgorithm
     * @param algorithm 
     * @param document 
     * @param append 
     */
    public void dumpAlgorithm(ILineAlgorithm algorithm, DRWDocument document, boolean append)
    {
        // check for objects
        if(algorithm == null || document == null)
        {
            // debug check
            throw new IllegalArgumentException();
        }

        // if appending
        if(append == false)
        {
            // catch any exceptions that might happen on the open write
            try
            {
                // get pathname for the write document
                String writePath = document.getWriteFileName();
                // close it
                document.closeWriteFile();
                // open for write
                document.openWriteFile(writePath);
            }
            catch(Exception excPre)
            {
                // report all failures
                CrystalAssert.ASSERT(false);
                return;
            }
        }

        // get # of layout units in the algorithm
        int lineCount = algorithm.getUnitCount();

        // loop
        LayoutUnit lineUnit = null;
        // Skipped units produce no record; the first write failure ends the dump, leaving a
        // partial document.
        for(int curLine = 0; curLine < lineCount; curLine++)
        {
            // is the unit skipped
            if(!algorithm.isUnitVisible(curLine))
            {
                // skip it
                continue;
            }

            // get the unit at current index
            lineUnit = algorithm.getUnit(curLine);

            // catch any exceptions that might happen here
            try
            {
                document.writeRectRecord(lineUnit.getBounds(), lineUnit.getStartsLine());
            }
            catch(Exception e)
            {
                // debug break
                CrystalAssert.ASSERT(false);
                return;
            }
        }
    }

    /**
     * WriteLines. Streams the Plain Text for the given Page lines to a temporary text file.
     * @param pageLines 
     */
    public void writeLines(ILMPageLineCollection pageLines)
    {
        // Is there anything to dump to and is dumping enabled?
        if(null == debugTextDumpFile || (null == pageLines) || (false == debugTextEnabled))
        {
            return;
        }

        try
        {
            // Mode "rw" does not truncate on open, so the file is cut to zero length before the
            // dump is written.
            RandomAccessFile drwFile = new RandomAccessFile(debugTextDumpFile, "rw");
            try
            {
                drwFile.setLength(0);
                if(pageLines instanceof LMPageLineCollection)
                {
                    LMPageLineCollection lines = (LMPageLineCollection)pageLines;
                    lines.writeDump(drwFile);
                }
                else
                {
                    CrystalAssert.ASSERT(false, "what have you passed in?");
                }
            }
            finally
            {
                drwFile.close();
            }
        }
        catch(FileNotFoundException fe)
        {
            CrystalAssert.ASSERT(false);
        }
        catch(IOException ie)
        {
            CrystalAssert.ASSERT(false);
        }
    }

    /**
     * Writes the scaled bounds of every object on the page lines into the given document.
     */
    public void dumpLinesToDocument(ILMPageLineCollection pageLines, DRWDocument document, double zoom)
    {
        // A document that has no write path is treated as not open, and nothing is written.
        if(null == pageLines || null == document || document.getWriteFileName() == null)
        {
            return;
        }

        // Only asserts; the loop still runs through the interface for any collection type.
        if(!(pageLines instanceof LMPageLineCollection))
        {
            CrystalAssert.ASSERT(false, "what have you passed in?");
        }

        // iterate through the line collection
        for(int lineCount = pageLines.getLineCount(), curLine = 0; curLine < lineCount; curLine++)
        {
            // get the current line
            ILMPageLine objectLine = pageLines.getLineByIndex(curLine);

            // number of objects
            for(int objectCount = objectLine.getObjectCount(), curObject = 0; curObject < objectCount; curObject++)
            {
                // get that object
                ILMObject objectPtr = objectLine.getObjectByIndex(curObject);
                TwipRect objectRect = objectPtr.getObjectBounds();
                // Each edge is scaled and truncated toward zero, e.g. left 1440 at zoom 0.5 gives
                // 720 and 1001 at 0.5 gives 500.
                objectRect = new TwipRect((int)((double)objectRect.getLeft() * zoom), (int)((double)objectRect.getTop() * zoom), (int)((double)objectRect.getRight() * zoom), (int)((double)objectRect.getBottom() * zoom));
                boolean graphicRect = false;
                if(objectPtr instanceof ILMGraphicObject)
                {
                    graphicRect = true;
                }

                try
                {
                    // dump out the rectangle
                    document.writeRectRecord(objectRect, graphicRect);
                }
                catch(Exception e)
                {
                    CrystalAssert.ASSERT(false, e.getMessage());
                }
            }
        }
    }

    /**
     * Caches the file separator (platform sensitive - not end user settable)
     */
    private char fileSeparator = '\\';

    /**
     * Files used for DRW output (rect dump)
     */
    private DRWDocument preDocument     = null;
    private DRWDocument postDocument     = null;
    private final String settingsFileName;
    
    /**
     * bit tokens for dump modes
     */
    private static final class DumpModes
    {
        /**
         * Pre-model stuff
         */
        public static final int PRE_MODEL  = 0x01;

        /**
         * Post-model stuff.
         */
        public static final int POST_MODEL = 0x02;

        /**
         * Dump to drw format.
         */
        public static final int DRW_OUTPUT = 0x04;
    }

    /**
     * bit tokens for types of objects to be dumped.
     */
    private static final class ObjectTypeFlags
    {
        /**
         * ALL covers the low eight bits, a superset of the five named flags below.
         */
        public static final int ALL = 0xff;

        public static final int GRID = 0x01;

        public static final int SUBREPORT = 0x02;

        public static final int TYPE_FOUR  = 0x04;

        public static final int TYPE_SIX   = 0x08;

        public static final int TYPE_THREE = 0x10;
    }

    private int dumpSettings;
    private int objectTypeMask;
    private int pageNumber;
    private boolean debugTextEnabled;
    private String debugTextDumpFile;

    private String preDumpPath;
    private String postDumpPath;
    private final String dumpSettingsKey;
    private final String objectTypesKey;
    private final String pageNumberKey;
    private final String preDumpPathKey;
    private final String postDumpPathKey;
    private final String debugTextDumpKey;
    private final String debugTextDumpFileKey;
    private static final String DumpFileExt = ".drw";
}
