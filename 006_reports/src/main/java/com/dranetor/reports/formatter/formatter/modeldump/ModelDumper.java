/*
 * Loads dump settings from a properties file and uses them to write model rectangles into PRE and
 * POST DrawFile dumps, plus an optional text dump of page line contents. initialize sets the path
 * separator and calls loadSettings, which fills the mode bits, the object type mask, the page
 * number and the output paths. openWholePageDumps opens the per-page PRE and POST files;
 * dumpPreModelLines and dumpPostModelLines append a node's cells to them and can also write
 * per-tag files; closeWholePageDumps writes the final record counts. shouldDump lets callers
 * filter objects by type through the mask.
 */
package com.dranetor.reports.formatter.formatter.modeldump;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineContents;
import com.dranetor.reports.formatter.formatter.grid.Bounds;
import com.dranetor.reports.formatter.formatter.grid.GridCell;
import com.dranetor.reports.formatter.formatter.grid.GridNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

public class ModelDumper {
    /**
     * Bits of objectTypeMask: grid, subreport, and one bit each for the object type values 4, 6
     * and 3 that shouldDump tests.
     */
    private static final class DumpTypeMasks {
        public static final int MASK_GRID             = 0x01;
        public static final int MASK_SUBREPORT        = 0x02;
        public static final int MASK_TYPE_FOUR        = 0x04;
        public static final int MASK_TYPE_SIX         = 0x08; 
        public static final int MASK_TYPE_THREE       = 0x10;

        /**
         * shouldDump treats the mask as "all" only when all eight low bits are set, so 0x1F, which
         * holds every named bit, still goes through the per-type checks.
         */
        public static final int MASK_ALL              = 0xFF;
    }

    /**
     * Bits of dumpMode: PRE and POST select which dump paths are read. TEXT, together with one of
     * them, turns on the per-tag files in dumpPreModelLines and dumpPostModelLines.
     */
    private static final class DumpTargetFlags {
        public static final int TARGET_PRE            = 0x01;
        public static final int TARGET_POST           = 0x02;
	    public static final int TARGET_TEXT           = 0x04;
    }

    private DrawFile preFile;
    private DrawFile postFile;
    private String settingsFileName;
    /**
     * Stays a backslash until initialize replaces it with the platform's file.separator;
     * loadSettings compares path endings against it.
     */
    private char fileSeparator;
    /**
     * Parsed from the ModelDumpSettings key; stays 0 when the file or the key is missing.
     */
    private int dumpMode;
    /**
     * Read only when dumpMode is non-zero, defaulting to MASK_ALL when its key is absent;
     * otherwise it keeps its earlier value, 0 at first.
     */
    private int objectTypeMask;
    private int pageNumber;
    private boolean textDumpEnabled;
    private String textDumpFile;

    private String preDumpPath;
    private String postDumpPath;
    private String settingsKey;
    private String objectTypesKey;
    private String pageNumberKey;
    private String preDumpPathKey;
    private String postDumpPathKey;
    private String textDumpKey;
    private String textDumpFileKey;

    public ModelDumper() {
        this.preFile = null;
        this.postFile = null;
        this.fileSeparator = '\\';  // default for windows
        this.settingsFileName = "DebugLMModeller.prop";
        this.settingsKey = "ModelDumpSettings";
        this.objectTypesKey = "ModelObjectTypes";
        this.pageNumberKey = "PageNumber";
        this.preDumpPathKey = "PreModelDumpPath";
        this.postDumpPathKey = "PostModelDumpPath";
        this.textDumpKey = "DebugTextDump";
        this.textDumpFileKey = "DebugTextDumpFile";
    }
    /**
     * The checks run in order: a full mask says yes at once, then the subreport test, then the
     * grid test, then the object type value. Example with mask 0x05 (grid and type four): a
     * subreport object gives false, a type-4 object outside grids gives true, a type-6 object
     * outside grids gives false, and any type other than 3, 4 or 6 gives true.
     */
    public boolean shouldDump(boolean isPartOfSubreport, boolean isPartOfGrid,
            FormattedObjectType objectType)
    {
        //ballout if all are enabled.
        if (isAllDumpEnabled())
            return true;

        // The empty else binds to the inner if, so the outer else pairs with
        // isSubreportDumpEnabled. With the bit set, subreport objects and their members return
        // true and all others fall through. With the bit clear, only the subreport object itself
        // is rejected, and its members fall through to the later checks.
        if (isSubreportDumpEnabled())
            if ((FormattedObjectType.subreport == objectType) 
                    || isPartOfSubreport)
                return true;
            else
                ;
        else if (FormattedObjectType.subreport == objectType)
            return false;

        // Same shape as the subreport test, applied to the grid bit and to grid membership.
        if (isGridDumpEnabled())
            if ((FormattedObjectType.grid == objectType)
                    || isPartOfGrid)
                return true;
            else
                ;
        else if (FormattedObjectType.grid == objectType)
            return false;

        // Type values 3, 4 and 6 each depend on their own bit; every other value is dumped.
        switch (objectType.value()) {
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
    private final boolean isAllDumpEnabled() {
        return (DumpTypeMasks.MASK_ALL
                == (this.objectTypeMask & DumpTypeMasks.MASK_ALL));
    }
    private final boolean isGridDumpEnabled() {
        return (0 != (this.objectTypeMask & DumpTypeMasks.MASK_GRID));
    }
    private final boolean isSubreportDumpEnabled() {
        return (0 != (this.objectTypeMask & DumpTypeMasks.MASK_SUBREPORT));
    }
    private final boolean isTypeFourDumpEnabled() {
        return (0 != (this.objectTypeMask & DumpTypeMasks.MASK_TYPE_FOUR));
    }
    private final boolean isTypeSixDumpEnabled() {
        return (0 != (this.objectTypeMask & DumpTypeMasks.MASK_TYPE_SIX));
    }
    private final boolean isTypeThreeDumpEnabled() {
        return (0 != (this.objectTypeMask & DumpTypeMasks.MASK_TYPE_THREE));
    }
    
    public final int getPageNumber() {
    	return this.pageNumber;
    }
    /**
     * Sets the separator before loading because loadSettings uses it to end the dump paths;
     * calling loadSettings alone keeps the backslash default.
     */
    public void initialize() {
        this.fileSeparator = System.getProperty("file.separator").charAt(0);
        loadSettings();
    }
    /**
     * The settings file name is relative, so it resolves against the working directory. Any
     * exception, such as a missing file or a non-numeric value, goes to CrystalAssert.check with
     * its message, and fields set before the failure keep their new values.
     */
    public void loadSettings() {
        try {
            File file = new File(this.settingsFileName );
            FileInputStream strm = new FileInputStream(file);
            Properties props = new Properties();
            props.load(strm);
            strm.close();

            String dumpFlags = props.getProperty(this.settingsKey);
            if (null == dumpFlags) {
                // Without the mode key nothing else is read, so every other setting keeps its
                // earlier value.
                return;
            }

            this.dumpMode = Integer.parseInt(dumpFlags);
            
            if (this.dumpMode != 0){
                String pageNumberText = props.getProperty(this.pageNumberKey);
               if ( null != pageNumberText ) {
                    this.pageNumber = Integer.parseInt(pageNumberText);
                }

                String objTypeMask = props.getProperty(objectTypesKey);
                if (null != objTypeMask) {
                	this.objectTypeMask = Integer.parseInt(objTypeMask);
                }
                else {
                    this.objectTypeMask = DumpTypeMasks.MASK_ALL;
                }
            }
            // Paths are read only for enabled targets. A non-empty path gets a trailing separator
            // so that file names can be appended directly: with separator '\', "out" becomes
            // "out\". An empty path stays empty.
            if (0 != (this.dumpMode & DumpTargetFlags.TARGET_PRE)) {
                this.preDumpPath = props.getProperty(this.preDumpPathKey);

                if ((null != this.preDumpPath)
                    && (0 < this.preDumpPath.length())
                    && (this.preDumpPath.charAt(this.preDumpPath.length() - 1)
                        != this.fileSeparator)) 
                {
                    this.preDumpPath += this.fileSeparator;
                }
            }

            if (0 != (this.dumpMode & DumpTargetFlags.TARGET_POST)) {
	            this.postDumpPath = props.getProperty(this.postDumpPathKey);
	            if ((null != this.postDumpPath)
	                && (0 < this.postDumpPath.length())
	                && (this.postDumpPath.charAt(this.postDumpPath.length() - 1)
	                    != this.fileSeparator)) 
	            {
	                this.postDumpPath += this.fileSeparator;
	            }
            }
            
            String debugTextDump = props.getProperty(this.textDumpKey);
            if (null != debugTextDump)
            {
                // Boolean.valueOf returns one of the two shared Boolean constants, so this
                // reference comparison is true exactly when the text equals "true", ignoring case.
                this.textDumpEnabled = (Boolean.FALSE != Boolean.valueOf(debugTextDump));
            }

            // Read whatever the mode bits are; it is null when the key is absent, and
            // writeTextDump then does nothing.
            this.textDumpFile = props.getProperty(this.textDumpFileKey);
        }
        catch (Exception exc) {
            CrystalAssert.check(false, exc.getMessage());
        }
    }
    /**
     * Uses the pageNumber argument, not the field. Example: preDumpPath "out\" and page 3 give
     * "out\PRE_Model_WholePage_3.drw". A failed open asserts and nulls the file, so later appends
     * skip that target.
     */
    public void openWholePageDumps(int pageNumber) {
        String fileName;
        if (null != this.preDumpPath) {
            fileName = this.preDumpPath + "PRE_Model_WholePage_"
                + String.valueOf(pageNumber) + ".drw";
            try {
                this.preFile = new DrawFile();
                this.preFile.openForWrite(fileName);
            }
            catch (Exception e) {
                CrystalAssert.check(false);
                this.preFile = null;
            }
        }
        if (null != this.postDumpPath) {
            fileName = this.postDumpPath + "POST_Model_WholePage_"
                + String.valueOf(pageNumber) + ".drw";
            try {
                this.postFile = new DrawFile();
                this.postFile.openForWrite(fileName);
            }
            catch (Exception e) {
                CrystalAssert.check(false);
                this.postFile = null;
            }
        }
    }
    /**
     * Finalises each open whole-page file by writing its record count into the header and closing
     * it.
     */
    public void closeWholePageDumps() {
        try {
            if (null != this.preFile) {
                this.preFile.closeWrite();
            }
            if (null != this.postFile) {
                this.postFile.closeWrite();
            }
        }
        catch (Exception e) {
            CrystalAssert.check(false, e.getMessage());
        }
    }
    /**
     * Appends refNode's cells to the whole-page PRE file when one is open. With both the PRE and
     * TEXT bits set and a non-null tag, it also writes a standalone file: for example, tag "hdr"
     * gives "PRE_Model_hdr.drw" under preDumpPath. That file holds only this node's cells and is
     * opened, filled and closed within the call.
     */
    public void dumpPreModelLines(GridNode refNode, String fileTag) {
        if (null != this.preFile) {
            writeModelLines(refNode, this.preFile, true);
        }
        if ((0 != (this.dumpMode & DumpTargetFlags.TARGET_PRE))
            && (0 != (this.dumpMode & DumpTargetFlags.TARGET_TEXT))
            && null != fileTag) 
        {
            String fileName = this.preDumpPath + "PRE_Model_" + fileTag + ".drw";
            try {
                DrawFile f = new DrawFile();
                f.openForWrite(fileName);
                writeModelLines(refNode, f, false);
                f.closeWrite();
            }
            catch (Exception e) {
                CrystalAssert.check(false, e.getMessage());
            }
        }
    }
    /**
     * Mirrors dumpPreModelLines for the POST file, the POST bit and postDumpPath.
     */
    public void dumpPostModelLines(GridNode refNode, String fileTag) {
	    if (null != this.postFile) {
	        writeModelLines(refNode, this.postFile, true);
	    }
	    if ((0 != (this.dumpMode & DumpTargetFlags.TARGET_POST))
	        && (0 != (this.dumpMode & DumpTargetFlags.TARGET_TEXT))
	        && null != fileTag) {
	        String fileName = this.postDumpPath + "POST_Model_" + fileTag + ".drw";
            try {
                DrawFile f = new DrawFile();
                f.openForWrite(fileName);
                writeModelLines(refNode, f, false);
                f.closeWrite();
            }
            catch (Exception e) {
                CrystalAssert.check(false, e.getMessage());
            }
	    }
    }

    /**
     * Null arguments throw IllegalArgumentException. Empty cells are skipped. The first failed
     * write asserts and ends the loop; records written before it stay in the file and in its
     * count.
     */
    public void writeModelLines(GridNode refNode, DrawFile refFile,
            boolean append) {
        if ((null == refNode) || (null == refFile)) {
            throw new IllegalArgumentException();
        }
        // reopening the dump file is switched off
        if (false) {
            try {
                String filePath = refFile.getWritePath();
                refFile.closeWrite();
                refFile.openForWrite(filePath);
            }
            catch (Exception e) {
                CrystalAssert.check(false);
                return;
            }
        }
        int tierCount = refNode.getCellCount();
        for (int i = 0; i < tierCount; i++) {
            if (refNode.isEmptyCell(i)) {
                continue;
            }
            GridCell cell = refNode.getCell(i);
            try {
                refFile.writeRecord(cell.getBounds(), cell.isGraphic());
            }
            catch (Exception e) {
                CrystalAssert.check(false);
                return;
            }
        }
    }
    
    /**
     * Writes only when a text dump file is named, contents are given and DebugTextDump was true.
     * Mode "rw" does not truncate, so each call writes from the start of the same file. Contents
     * that are not DumpableContents trigger an assert and write nothing.
     */
    public void writeTextDump( ILMPageLineContents pageLinesContents )
    {
        if ((null != this.textDumpFile)
                && (null != pageLinesContents) 
                && (false != this.textDumpEnabled))
        {
            try
            {
                RandomAccessFile textDumpFile 
                    = new RandomAccessFile(this.textDumpFile, "rw");
                if (pageLinesContents instanceof DumpableContents)
                {
                    ((DumpableContents)pageLinesContents).writeTo(textDumpFile);
                }
                else
                {
                    CrystalAssert.check(false, "what have you passed in?");
                }
                textDumpFile.close();
            }
            catch (FileNotFoundException e)
            {
                CrystalAssert.check(false);
            }
            catch (IOException e)
            {
                CrystalAssert.check(false);
            }
        }
    }
    
    /**
     * Returns early when refFile has never been opened for writing, shown by a null write path.
     * Each object's twip bounds are scaled and cast to int, which truncates toward zero: with
     * scaleFactor 0.5, a left of 1001 becomes 500.
     */
    public void dumpContents(ILMPageLineContents pageLinesContents,
            DrawFile refFile, double scaleFactor)
    {
        if ((null == pageLinesContents)
                || (null == refFile)
                || (null == refFile.getWritePath()))
        {
            return;
        }
        if (!(pageLinesContents instanceof DumpableContents))
        {
            // The assert does not return, so the dump still proceeds through the
            // ILMPageLineContents interface.
            CrystalAssert.check(false, "what have you passed in?");
        }
        // One Bounds is reused for every object; writeRecord writes its values at once, so reusing
        // it leaves earlier records unchanged.
        Bounds aBounds = new Bounds();
        int maxLine = pageLinesContents.getLineCount();
        for (int lineCount = 0; lineCount < maxLine; lineCount++)
        {
            ILMPageLine line = pageLinesContents.getLineByIndex(lineCount);
            int maxObject = line.getObjectCount();
            for (int objectCount = 0; objectCount < maxObject; objectCount++)
            {
                ILMObject object = line.getObjectByIndex(objectCount);
                TwipRect bounds 
                    = object.getObjectBounds();
                aBounds.setLeft((int)(scaleFactor * bounds.getLeft()));
	               aBounds.setTop((int)(scaleFactor * bounds.getTop()));
	               aBounds.setBottom((int)(scaleFactor * bounds.getBottom()));
	               aBounds.setRight((int)(scaleFactor * bounds.getRight()));
                boolean isGraphic = object.isGraphicObject();
                try
                {
                    refFile.writeRecord(aBounds, isGraphic);
                }
                catch (Exception e)
                {
                    // Unlike writeModelLines, a failed write here only asserts and moves on to the
                    // next object.
                    CrystalAssert.check(false, e.getMessage());
                }
            }
        }
    }
}
