package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedImageObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Writes the registered page objects, together with the report header,
 * page setup, subreports, images and flash objects, to a record archive.
 */
class PageArchiveBase {
    /** 
     *  Logger 
     */
    private static final Logger logger = Logger.getLogger(
            "com.dranetor.reports.formatter.formatter.encapsulation" );

    /** The schema version to use. It is replaced by the archive's default
     *  schema in the constructor. */ 
    protected int defaultSchema = 0;

    /** the report to present */
    protected IReportDefinition reportDefinition = null;
	
    /** the output archive */
    protected ITslvOutputRecordArchive archive = null;

    /** The objects that will be encapsulated */
    protected List<IEncapsulateObject> encapsulateObjects = new ArrayList<>();

    /** A set of methods and classes that are shared during the encoding process.
     */
    protected EncapsulationInfo encapsulationInfo = null;

    public PageArchiveBase( IReportDefinition reportDefinition, ITslvOutputRecordArchive archive ) {
        this.reportDefinition = reportDefinition;
        this.archive = archive;
        // The archive must not be null. Its default schema is read once here and used both for the
        // shared encapsulation info and for the records written with defaultSchema.
        this.defaultSchema = archive.getDefaultSchema();
        this.encapsulationInfo = new EncapsulationInfo( this.defaultSchema );
	}
			
    /**
     *  Register an object for encapsulaton.
     *  @param object
     */
	public void addObject( IEncapsulateObject object ) {
		// Null objects are dropped, so the non-null asserts in initializeObjects and
		// encapsulateAll hold for everything registered here.
		if( object != null ) {
            this.encapsulateObjects.add( object );
		}
	}

    /**
     * Whether the page range is set and should be shown.
     */
	public boolean hasPageRange() {
		return false;
	}

	/**
	 * 1 based.
	 */
	public int getFirstPage() {
		return 1;
	}

    /**
     * 1 based.
     */
    public int getLastPage() {
        return 1;
    }

    /**
     * The extra blank space on the right that can be added to the printer paper
     * width so that objects that are extending outside of the page margins
     * are actually printed.
     * Returns 0 by default.
     */
    public int getExtraWidth() {
        return 0;
    }

    /**
     *  Encapsulate all registered objects to the given archive.
     */
    public void encapsulate() throws EncapsulationException {
        // initializeObjects runs before the header, so anything the objects add to the shared
        // encapsulation info during initialize is there when the string and style records are read
        // from it. On success, record 0 is always the last record written.
        try {
            // If no objects have been registered, don't do anything
            if( this.encapsulateObjects.isEmpty() ) {
                // With nothing registered the method returns before writing anything. The archive
                // then gets no records at all, not even the closing record 0.
                return;
            }

            // Allow all objects to run some initialization code if they wish to
            initializeObjects();

            // Write report header (contains styles, page setup etc.)
            writeReportHeader();

            // This is the main report's summary: an icon id of 0, then the image count, group
            // level count and flash object count of the main report only.
            startRecord( 3, this.defaultSchema, 1 );
            this.archive.storeInt16Compressed( 0 );		// iconID
            this.archive.storeInt16Compressed( encapsulationInfo.getImageObjectCount( reportDefinition ) );		// iconCount
            int groupLevels = ReportHelper.getGroupAreaPairs(reportDefinition).size();
            this.archive.storeInt16Compressed( groupLevels );		// groupLevels
            int flashCount = encapsulationInfo.getFlashObjectCount( reportDefinition );
            this.archive.storeInt16Compressed( flashCount );		// flashCount
            endRecord();

			// Report objects, totaller nodes and sections are each written between their own begin
			// and end records. These come before the page setup record.
			writeReportObjects( reportDefinition );
			writeTotallerNodes();
			writeSections( reportDefinition );
            writePageSetup( reportDefinition );

            // Draw lines and boxes behind all other objects
			writeLineObjects( encapsulateObjects );
            writeBoxObjects( encapsulateObjects );

            // Objects are written in registration order, after the lines and boxes written above.
            encapsulateAll();

            // Records 10 and 4 carry no payload. They separate the page objects from the
            // subreport, image and flash blocks that follow.
            startRecord( 10, this.defaultSchema, 0 );
            endRecord();
            startRecord( 4, this.defaultSchema, 0 );
            endRecord();

			writeSubreports();
            writeImages();
            storeFlashBlocks();

            startRecord( 0, this.defaultSchema, 0 );
            endRecord();
        }
        catch( ArchiveException e ) {
            // Only ArchiveException is wrapped here, as JRC00002156. An EncapsulationException
            // from the steps above, including the JRC00002157 of writePageSetup, passes through
            // unchanged.
            logger.error( e );
            throw new EncapsulationException( "JRC00002156",  "", e );
        }
    }

    /**
     * Stores the flash objects of the report in blocks.
     * This sets up 1 block of Flash objects for the root report, and 1 block
     * for each subreport that is in the same document.
     * @see EncapsulationInfo#getFlashObjects
     */
    protected void storeFlashBlocks() throws ArchiveException {
        int flashIndex = 0;
        // The main report itself
        storeFlashBlock( reportDefinition, flashIndex );

        // Each distinct subreport definition, in list order, gets its own block.
        IReportDefinition previousReportDefinition = null;
        List subReports = encapsulationInfo.getSubreports();
        Iterator subIterator = subReports.iterator();
        while( subIterator.hasNext() ) {
            FormattedInPlaceSubreportObject subRpt = (FormattedInPlaceSubreportObject)subIterator.next();
            IReportDefinition subDefinition = subRpt.getSubreportObject().getSubreportDefinition();
            // Only adjacent duplicates are skipped, compared by reference. Definitions A, A, B, A
            // give blocks 1 (A), 2 (B) and 3 (A). This must stay in step with writeImages and
            // writeSubreports, which number subreport layers the same way.
            if ( subDefinition == previousReportDefinition) {
                continue;
            }
            previousReportDefinition = subDefinition;
            // The main report is layer 0, so subreport layers start at 1. This matches the
            // layerIndex of the record 5 written by writeSubreports and the numbering in
            // writeImages.
            flashIndex ++;
            storeFlashBlock( subDefinition, flashIndex );
        }
    }

    private void storeFlashBlock( IReportDefinition reportDefinition, int layer ) throws ArchiveException {
        // These flash records pass the fixed value 1360 as their schema argument, not
        // defaultSchema or encapsulationInfo.getKind().
        int kind = 1360;
        // iterate over all flash objects in the layer, and store them
        int flashIndex = 0;

        List flashObjects = encapsulationInfo.getFlashObjects( reportDefinition );
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Storing flash block " + layer + "(" + flashObjects.size() + " flashobjects)" );
        }
        // Record 110 opens the block with its layer number and record 111 closes it, even when the
        // block holds no flash objects.
        archive.startRecord( 110, kind, 1 );
        archive.storeInt16Compressed( layer );
        archive.endRecord();
        
        Iterator it = flashObjects.iterator();
        while ( it.hasNext() ) {
            FormattedFlashObject formattedFlash = (FormattedFlashObject) it.next();
            // Null entries are skipped without using up an index. The flash indices are therefore
            // dense, 0 to n-1, over the non-null entries. Image indices in writeImageBlock work
            // differently.
            if ( formattedFlash != null ) {
                FlashObject flash = (FlashObject) formattedFlash.getReportObject();
                // The assert is checked only when assertions are enabled. Otherwise getDataBytes
                // is stored whatever the data length is.
                assert ( flash.getDataLength() > 0);
                archive.startRecord(113, kind, 4);
                archive.storeInt16Compressed( flashIndex );
                archive.storeBlock( flash.getDataBytes() );
                archive.endRecord();
                flashIndex++;
            }
        }

        archive.startRecord( 111, kind, 1 );
        archive.endRecord();
    }


    /**
     * Starts a record.
     */
    protected void startRecord( final int recordID, int schemaVersion, int numParts )
            throws ArchiveException {
        this.archive.startRecord( recordID, schemaVersion, numParts );
    }

    /**
     * Ends the current record.
     */
    protected void endRecord() throws ArchiveException {
        this.archive.endRecord();
    }
	
	/**
	 *  Encapsulate all registered objects to the given archive.
	 */
	protected void encapsulateAll() throws EncapsulationException, ArchiveException {

		Iterator i = encapsulateObjects.iterator();

		while( i.hasNext() ) {
			IEncapsulateObject obj = (IEncapsulateObject) i.next();
			assert ( obj != null );
			obj.encapsulate( this.encapsulationInfo, this.archive );
		}

	}
	
	/**
	 *  Allow all of the registered objects to initialize themselves with the
	 *  shared encapsulation info.
	 */
	protected void initializeObjects() throws EncapsulationException {
		
		Iterator i = encapsulateObjects.iterator();
		
		while( i.hasNext() ) {
			IEncapsulateObject obj = (IEncapsulateObject) i.next();
			assert( obj != null );
			obj.prepare( this.encapsulationInfo );
		}
	}

    /**
     * Writes the report header. The report header includes:<ul>
     * <li>report options
     * <li>printer information
     * <li>strings
     * <li>report object, font colour, field, adornment and section styles
     * <li>other properties
     * </ul>
     * @throws EncapsulationException if saving to archive failed.
     * @throws ArchiveException 
     */
	protected void writeReportHeader() throws EncapsulationException, ArchiveException {
		
		// report header
        startRecord( 1, this.defaultSchema, 0 );
		endRecord();
		
		// report options
		writeReportOptions();
		
		// printer information
		writePrinterInfo();

		// strings
		writeStrings();

        // report object properties (styles)
        writeReportObjectProperties();

        // font colour properties (styles)
        writeFontColourProperties();

        // field properties (styles)
        writeFieldProperties();

        // adornment properties (styles)
        writeAdornmentProperties();
        
        // section format properties
        writeSectionProperties();
        
		// other properties
        writeOtherProperties();
		
		// done header
        startRecord( 2, this.defaultSchema, 0 );
		endRecord();
	}

	/**
	 *  Write the report's display options.
	 */
	protected void writeReportOptions() throws ArchiveException {
        startRecord( 82, this.defaultSchema, 1 );
        // Bit 0x01 is the only flag used and marks grid lines.
        int flags = 0;
        // Check if draw grid lines selected
		if( this.reportDefinition.getReportOptions().isDrawGridLines() ) {
            flags |= 0x01;
		}
        archive.storeInt8u(flags);
        int zoom = 100;
        // The zoom is stored as a signed 16-bit value because modes 0 and 1 map to -1 and -2.
        // Every other mode stores 100.
        switch( this.reportDefinition.getReportOptions().getZoomMode() ) {
            case 0:
                zoom = -1;
                break;
            case 1:
                zoom = -2;
                break;
            default:
                // other modes keep the default of 100
                break;
        }
        archive.storeInt16s(zoom);
        endRecord();
	}

	/**
	 *  Write printer driver and settings.
     *  This does not store actual printer settings, just the names and
     *  values that identify which printer was used.
	 */
	protected void writePrinterInfo() throws ArchiveException {
        startRecord( 81, this.defaultSchema, 2 );
		Printer printer = reportDefinition.getPrinter();
        String printerName = printer.getPrinterName();
        String driverName = printer.getDriverName();
        // The port is always stored as an empty string. The fields are written in this order:
        // driver, printer, port, then four unsigned 16-bit values.
        String port = "";
        int orientation = getPageOrientation();
        int duplex = printer.getDuplex();
        int paperSize = printer.getPaperSize();
        int paperSource = printer.getPaperSource();
        archive.storeString( driverName );
        archive.storeString( printerName );
        archive.storeString( port );
        archive.storeInt16u( orientation );
        archive.storeInt16u( duplex );
        archive.storeInt16u( paperSize );
        archive.storeInt16u( paperSource );
        endRecord();
	}

    /**
     * Returns the page orientation value to use when storing page and printer
     * information.
     */
    protected int getPageOrientation() {
        // Subclasses may override this. The override changes both the printer record and the
        // portrait flag in the page setup record.
        return getOrientationCode( this.reportDefinition.getPrinter() );
    }
       
    /**
     * Returns the given printer's page orientation as an integer value:
     * 1 for portrait, 2 for landscape, 0 otherwise.
     */
    private static int getOrientationCode( Printer printer ) {
        PageOrientationType orientation = printer.getOrientation();
        int orientationCode;
        if ( orientation == PageOrientationType.portrait ) {
            orientationCode = 1;
        } else if ( orientation == PageOrientationType.landscape ) {
            orientationCode = 2;
        } else {
            orientationCode = 0;
        }
        return orientationCode; 
    }

	/**
	 *  Write all strings found in the report.
	 */
	protected void writeStrings() throws ArchiveException {
		List unencodedStrings = encapsulationInfo.getStrings();
		assert( unencodedStrings != null );

		for( int i = 0; i < unencodedStrings.size(); i++ ) {

            String curstring = (String) unencodedStrings.get( i );
			assert ( curstring != null && curstring.length() > 0 );

			// One record 93 is written for each string, in list order. The list is expected to
			// hold only non-null, non-empty strings.
			startRecord( 93, this.defaultSchema, 1 );
			this.archive.storeString( curstring );
			endRecord();
		}

	}
	
    /**
     * Write all report object styles registered in the encapsulation info.
     */
	protected void writeReportObjectProperties() throws ArchiveException {
		Set reportObjectProperties = encapsulationInfo.getReportObjectProperties();
        assert( reportObjectProperties != null );
        Iterator it = reportObjectProperties.iterator();
        while ( it.hasNext() ) {
            ReportObjectProperties style = (ReportObjectProperties) it.next();
            assert(style != null);
            FormatPropertiesEncapsulater.encapsulateReportObject( style, encapsulationInfo, archive );
        }
    }

    /**
     * Write all font color styles registered in the encapsulation info.
     */
	protected void writeFontColourProperties() throws ArchiveException {
		Set fontColourProperties = encapsulationInfo.getFontColours();
        assert( fontColourProperties != null );
        Iterator it = fontColourProperties.iterator();
        while ( it.hasNext() ) {
            FontColourProperties style = (FontColourProperties) it.next();
            assert( style != null );
            FormatPropertiesEncapsulater.encapsulateFontColour( style, encapsulationInfo, archive );
        }
    }

    /**
     * Write all field styles registered in the encapsulation info.
     */
	protected void writeFieldProperties() throws ArchiveException {
        Set fieldProperties = encapsulationInfo.getFields();
        assert( fieldProperties != null );
        Iterator it = fieldProperties.iterator();
        while ( it.hasNext() ) {
            FieldProperties style = (FieldProperties) it.next();
            assert( style != null );
            FormatPropertiesEncapsulater.encapsulateField( style, encapsulationInfo, archive );
        }
    }

    /**
     * Write all adornment styles registered in the encapsulation info.
     */
	protected void writeAdornmentProperties() throws EncapsulationException, ArchiveException {
        Set adornments = encapsulationInfo.getAdornments();
        assert( adornments != null );
        Iterator it = adornments.iterator();
        while ( it.hasNext() ) {
            AdornmentProperties style = (AdornmentProperties) it.next();
            assert( style != null );
            FormatPropertiesEncapsulater.encapsulateAdornment( style, encapsulationInfo, archive );
        }
    }

    /**
     * Writes all section format styles registered in the encapsulation info.
     */
    protected void writeSectionProperties() throws ArchiveException {
        Set sectionsProperties = encapsulationInfo.getSectionProperties();
        assert( sectionsProperties != null );
        Iterator it = sectionsProperties.iterator();
        while ( it.hasNext() ) {
            SectionProperties style = (SectionProperties) it.next();
            assert( style != null );
            FormatPropertiesEncapsulater.encapsulateSectionProperties( style, encapsulationInfo, archive );
        }
    }

	/**
     * Writes all other styles, such as line options.
     */
	protected void writeOtherProperties() throws ArchiveException {
        for (int i = 0; i < encapsulationInfo.lineOptions.size(); i++) {
            FormatPropertiesEncapsulater.encapsulateLineInGridOptions( encapsulationInfo.lineOptions.get(i), encapsulationInfo, archive );
        }
	}
	
    /**
     * Returns the size of the page which will be used to create the "page"
     * properties for the output document.
     */
    protected TwipSize getPageSize( IReportDefinition reportDefinition ) {
        return reportDefinition.getPageSize();
    }

    /**
     * Returns the margins which will be used to create the "page"
     * properties for the output document.
     */
    protected Margins getPageMargins( IReportDefinition reportDefinition ) {
        return reportDefinition.getPageMargins();
    }
    
    /**
     * Writes additional information for the report, which includes page setup.
     */  
    protected void writePageSetup(IReportDefinition reportDefinition)
        throws EncapsulationException {
        try {
            startRecord( 9, this.defaultSchema, 2 );

            // Always use the page height as-is; use the page width unless
            // the extra width is wider, then use that width.
            TwipSize pageSize = getPageSize( reportDefinition );
            Margins margins = getPageMargins( reportDefinition );

            TwipSize clientSize = new TwipSize(
                    pageSize.getWidth() - ( margins.getLeft() + margins.getRight() ),
                    pageSize.getHeight() - ( margins.getTop() + margins.getBottom() ) );

            // getExtraWidth is treated as a full paper width, so the margins are taken off it
            // before comparing. With page width 12240, margins 720 + 720 and extra width 15000,
            // the client width grows from 10800 to 13560. With the default 0 and non-negative
            // margins the client width is never widened unless it is itself negative.
            int reportWidth = getExtraWidth() - ( margins.getLeft() + margins.getRight() );
            if( reportWidth > clientSize.getWidth() ) {
                clientSize = new TwipSize( reportWidth, clientSize.getHeight() );
            }

            clientSize.store( this.archive );

            // left & top margins
            this.archive.storeInt32Compressed( margins.getLeft() );
            this.archive.storeInt32Compressed( margins.getTop() );
            // right & bottom margins
            this.archive.storeInt32Compressed( margins.getRight() );
            this.archive.storeInt32Compressed( margins.getBottom() );
            // first page
            this.archive.storeInt32Compressed( getFirstPage() );
            // last page
            this.archive.storeInt32Compressed( getLastPage() );

            // With no page range the flags are 0. A range sets 0x2, and a range of a single page
            // also sets 0x1: first = last = 3 gives 0x3. The largest value is 3, which fits the
            // unsigned byte stored below.
            int pageFlags = 0;
            if ( hasPageRange() ) {
                if ( getFirstPage() == getLastPage() ) {
                    // single page
                    pageFlags |= 0x1;
                }
                // page range
                pageFlags |= 0x2;
            }

            int groupPage = 0;
            int totaledPage = 0;
            assert(pageFlags <= 0xFF): "Failed Assert: flags is not of type int8u";
            this.archive.storeInt8u( pageFlags );
            this.archive.storeInt16Compressed( encapsulationInfo.getSubreportCount() );

            // Size of the report's page without the margins
            TwipSize boundsSize = reportDefinition.getPageSize();
            // This second size is taken from the report definition itself, not from the
            // overridable getPageSize and getPageMargins calls. An override therefore changes only
            // the first client size written above. The printer margins below are read the same
            // way.
            Margins defaultMargins = reportDefinition.getPageMargins();
            TwipSize clientDefaultSize = new TwipSize( 
                    boundsSize.getWidth() - ( defaultMargins.getLeft() + defaultMargins.getRight() ),
                    boundsSize.getHeight() - ( defaultMargins.getTop() + defaultMargins.getBottom() ) );

            TwipSize printableSizeMetric = clientDefaultSize;

            // store the size without margins
            printableSizeMetric.store( this.archive );

            // This is a fixed-width 32-bit zero between the two sizes, unlike the compressed
            // values around it.
            this.archive.storeInt32( 0 );

            // page size
            boundsSize.store( this.archive );

            // get the page margins, no scaling
            Margins printerMargins = reportDefinition.getPageMargins();

            // left margin
            this.archive.storeInt32Compressed( printerMargins.getLeft() );
            // top margin
            this.archive.storeInt32Compressed( printerMargins.getTop() );
            // right margin
            this.archive.storeInt32Compressed( printerMargins.getRight() );
            // bottom margin
            this.archive.storeInt32Compressed( printerMargins.getBottom() );

            // Only code 1 (portrait) stores 1. Landscape and unknown orientations both store 0.
            boolean printPortrait = this.getPageOrientation() == 1;
            // store whether is printing portrait
            this.archive.storeInt8u( printPortrait ? 1 : 0 );
            endRecord();

        } catch ( SaveLoadException e ) {
            logger.error( e );
            throw new EncapsulationException( "JRC00002157",  "", e );
        }
	}

    /**
     * Write report objects to the archive.
     */  
    protected void writeReportObjects( IReportDefinition reportDefinition ) 
		throws EncapsulationException, ArchiveException {

		// report objects begin
        startRecord( 7, this.defaultSchema, 0 );
		endRecord();
		
		Set reportObjects = encapsulationInfo.getReportObjects( reportDefinition );

		if( reportObjects == null ) {
			assert(false): "reportObjects == null";
			return;
		}
			
		Iterator i = reportObjects.iterator();
		while( i.hasNext() ) {
            ReportObject obj = (ReportObject) i.next();
			assert( obj != null );

            // Write the report object into the archive
            ReportObjectRecordWriter.write( obj, encapsulationInfo, archive );
		}
		
		// report objects end
        startRecord( 8, this.defaultSchema, 0 );
		endRecord();
	}

    /**
     * Write all totaller node ids to the archive.
     */  
    protected void writeTotallerNodes() 
		throws EncapsulationException, ArchiveException {

		// totaller nodes begin
        startRecord( 74, this.defaultSchema, 0 );
		endRecord();
		
		Set totallerNodeIDs = encapsulationInfo.getTotallerNodes();
		if( totallerNodeIDs == null ) {
			assert( false ): "totallerNodeIDs == null";
			return;
		}
			
		Iterator i = totallerNodeIDs.iterator();
		while( i.hasNext() ) {
            TotallerNodeID obj = (TotallerNodeID) i.next();
			assert( obj != null );
            obj.encapsulate( encapsulationInfo, archive );
		}
		
		// totaller nodes end
        startRecord( 75, this.defaultSchema, 0 );
		endRecord();
	}
	

    /**
     * Write sections to the archive.
     */  
    protected void writeSections( IReportDefinition reportDefinition ) throws ArchiveException {

		// sections begin
        startRecord( 89, this.defaultSchema, 0 );
		endRecord();
		
		Set sections = encapsulationInfo.getSections( reportDefinition );

		if( sections == null ) {
			assert( false ): "sections == null";
			return;
		}
			
		Iterator i = sections.iterator();
		// Iterate over all report sections
		while( i.hasNext() ) {
            Section section = (Section) i.next();
			assert( section != null );

            // Write the section into the archive
            SectionNameEncapsulater.encapsulate( section, encapsulationInfo, archive );
		}
		
		// sections end
        startRecord( 90, this.defaultSchema, 0 );
		endRecord();
	}

    /**
     * Writes line objects for the specified list of objects.
     * @param objects the objects to write
     */
	private void writeLineObjects( List objects ) 
		throws EncapsulationException, ArchiveException {
        writeObjectsOfType( objects, FormattedLineObject.class );
	}

    /**
     * Writes box objects for the specified list of objects.
     * @param objects the objects to write
     */
	private void writeBoxObjects( List objects ) 
		throws EncapsulationException, ArchiveException {
        writeObjectsOfType( objects, FormattedBoxObject.class );
	}

    /**
     * Writes objects of the specified class from the specified list of objects.
     * The direct children of objects that are instances of IFormattedObjectContainer
     * are searched as well.
     * @param objects the objects to write; may contain other objects
     * @param objectClass the class of objects to write
     */
    private void writeObjectsOfType( List objects, Class objectClass )
        throws EncapsulationException, ArchiveException {

        Iterator it = objects.iterator();
        while ( it.hasNext() ) {
            IFormattedObject obj = (IFormattedObject) it.next();
            // A matching top-level object is written as it stands and not searched further. Only
            // the direct children of a non-matching container are checked, never grandchildren.
            // Each entry must be an IFormattedObject or the cast throws ClassCastException.
            if ( objectClass.isInstance( obj ) ) {
                obj.encapsulate( encapsulationInfo, archive );
                continue;
            }
            // The object is not of the specified class, but it may be a container, with children that are.
            if ( obj instanceof IFormattedObjectContainer ) {
                IFormattedObjectContainer container = (IFormattedObjectContainer) obj;
                int len = container.getChildCount();
                for( int i = 0; i < len; i++ ) {
                    IFormattedObject child = container.getChild( i );
                    if ( objectClass.isInstance( child )) {
                        // Add the child's offset within the container to the
                        // page size while the child is written, so that it is
                        // written with the correct offset; restore it afterwards.
                        TwipSize origSize = encapsulationInfo.getPageSize();
                        // Only this child's encapsulate sees the shifted page size. A page size of
                        // (12240, 15840) with a child offset of (0, 1440) becomes (12240, 17280)
                        // while the child is written. A zero offset leaves the page size
                        // untouched.
                        TwipPoint pageOffset = container.getChildOffset( child );

                        if( pageOffset.x != 0 || pageOffset.y != 0 ) {
                            encapsulationInfo.setPageSize( new TwipSize( origSize.cx + pageOffset.x, origSize.cy + pageOffset.y ) );
                        }
                        try {
                            child.encapsulate( encapsulationInfo, archive );
                        }
                        finally {
                            // The finally restores the page size even if the child's encapsulate
                            // throws, so later objects never see the shifted size.
                            encapsulationInfo.setPageSize( origSize );
                        }
                    }
                }
            }
        }
    }
	
    /**
     * writes subreports to the archive.
     */
    protected void writeSubreports() 
		throws EncapsulationException, ArchiveException {

		// Do not keep formatting while the subreports are written
		encapsulationInfo.setKeepFormatting( false );

        // Each distinct subreport definition starts a new set of sections,
        // numbered from 1, containing its report objects; every subreport
        // object is then written within the current set.

        IReportDefinition previousDefinition = null;
        int layerIndex = 1;

        List subReports = encapsulationInfo.getSubreports();
        int sz = subReports.size();
        // The index passed to writeSubreport is the position in the full subreport list,
        // duplicates included, not the layer number.
        for ( int i = 0; i < sz; i++ ) {
            FormattedInPlaceSubreportObject subRpt = (FormattedInPlaceSubreportObject) subReports.get( i );
            IReportDefinition subDefinition = subRpt.getSubreportObject().getSubreportDefinition();
            // A new definition closes the previous set of sections with record 6, if there is one,
            // before opening its own record 5. Every subreport object in the list is then written
            // with writeSubreport, including repeats of the same definition.
            if ( subDefinition != previousDefinition ) {
                if ( previousDefinition != null ) {
                    // terminate the previous set of sections
                    startRecord( 6, encapsulationInfo.getKind(), 0 );
                    endRecord();
                }
                previousDefinition = subDefinition;
                // Start new set of sections
                this.archive.startRecord( 5, encapsulationInfo.getKind(), 1 );
                // The layer number starts at 1 because layer 0 is the main report. It is followed
                // by that definition's image count and group level count.
                this.archive.storeInt16Compressed( layerIndex ++ );
                // Write the number of images contained within the
                // subreport to the archive
                this.archive.storeInt16Compressed( encapsulationInfo.getImageObjectCount(subDefinition ) );
                // Write the number of groups within the subreport
                int groupLevels = ReportHelper.getGroupAreaPairs(subDefinition).size();
                this.archive.storeInt16Compressed( groupLevels );
                endRecord();

                writeReportObjects( subDefinition );
            }

            // write the object
            writeSubreport( subRpt, i );
        }
        // Record 6 is written only if some definition was opened, so an empty subreport list
        // writes nothing between the two keep-formatting calls.
        if ( previousDefinition != null ) {
            // terminate the previous set of sections
            this.archive.startRecord( 6, encapsulationInfo.getKind(), 0 );
            this.archive.endRecord();
        }
            
        // Set to always bring back formatting
        encapsulationInfo.setKeepFormatting( true );
                
	}


    /**
     * Writes the given subreport object: its lines and boxes first, then its
     * container.
     */
	private void writeSubreport( final FormattedInPlaceSubreportObject subRpt, int index ) 
		throws EncapsulationException, ArchiveException {
        this.archive.startRecord( 11, encapsulationInfo.getKind(), 1 );
        this.archive.storeInt16Compressed( index );
        this.archive.endRecord();

        // Record 12 is written even when there is no container, so every record 11 has a matching
        // record 12. The single-element list makes writeObjectsOfType look at the container's
        // direct children for lines and boxes before the container itself is written.
        IFormattedObject container = subRpt.getContainer();
        if ( container != null ) {
            // Write subreport drawing objects
            List containerList = new ArrayList();
            containerList.add( container );
            writeLineObjects( containerList );
            writeBoxObjects( containerList );
            container.encapsulate( encapsulationInfo, this.archive );
        }

        // Terminate the subreport's sections
        this.archive.startRecord( 12, encapsulationInfo.getKind(), 0 );
        this.archive.endRecord();
    }
	
    
    protected void writeImages() throws ArchiveException {
        int layerIndex = 0;
        // The main report's images are layer 0. Subreport layers are numbered as in
        // storeFlashBlocks.
        writeImageBlock( reportDefinition, layerIndex );

        // Each distinct subreport definition, in list order, gets its own
        // block of images.
        IReportDefinition previousDefinition = null;
        List subReports = encapsulationInfo.getSubreports();
        Iterator subIterator = subReports.iterator();
        while( subIterator.hasNext() ) {
            FormattedInPlaceSubreportObject subRpt = (FormattedInPlaceSubreportObject)subIterator.next();
            IReportDefinition subDefinition = subRpt.getSubreportObject().getSubreportDefinition();
            if ( subDefinition == previousDefinition) {
                continue;
            }
            previousDefinition = subDefinition;
            layerIndex ++;
            writeImageBlock( subDefinition, layerIndex );
        }
        
    }
    
    private void writeImageBlock( IReportDefinition reportDefinition, int layer ) throws ArchiveException {
        List images = encapsulationInfo.getImageObjects( reportDefinition );
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Storing image block " + layer + "(" + images.size() + " images)" );
        }
        archive.startRecord( 70, encapsulationInfo.getKind(), 1 );
        archive.storeInt16Compressed( layer );
        archive.endRecord();

        // The index written is the position in the full image list, and skipped images still use
        // up their number. Image sizes [10x10, 0x10, 10x10] are written as indices 0 and 2.
        for( int i = 0, sz = images.size(); i < sz; i++ ) {
            FormattedImageObject img = (FormattedImageObject)images.get(i);
            
            TwipSize imgSize = img.getPreferredSize();
            // A zero width or height skips the image completely, with no bitmap record and no
            // image record.
            if ( imgSize.getWidth() == 0 || imgSize.getHeight() == 0 ) {
                // never write 0-size images
                continue;
            }

            // Images closed at both top and bottom may get their bitmap
            // written as a separate record; all others are always written.
            boolean clientSupportedType = !img.isClosedAtTop() || !img.isClosedAtBottom();
            // Images that are not closed at both top and bottom always get an image record and
            // never a separate bitmap record. Images closed at both ends may get a bitmap record,
            // an image record, both or neither, as shouldEncodeBitmap and shouldWriteAs decide.
            boolean writeBitmap = !clientSupportedType && img.isEncapsulatedBitmap(encapsulationInfo.getImageType());

            // Write large bitmaps as separate records
            if ( writeBitmap ) {
                writeImageBytes( img, i );
            }

            // now write the image record
            if ( clientSupportedType || img.isEncapsulatedMetafile(encapsulationInfo.getImageType()) ) {
                writeImage( img, i );
            }
        }

        archive.startRecord( 71, encapsulationInfo.getKind(), 0 );
        archive.endRecord();
    }

    /**
     *  Writes out the image's preview bytes, if any.
     */
    private void writeImageBytes( FormattedImageObject img, int index ) throws ArchiveException {
        // This record goes before the image record of the same index.
        archive.startRecord( 106, encapsulationInfo.getKind(), 4 );
        archive.storeInt16Compressed( index );
        byte[] data = img.getImageBytes();
        // The record and its index are written even without preview data. Only the block is left
        // out.
        if ( data != null ) {
            archive.storeBlock( data );
        }
        archive.endRecord();
    }
    
    /**
     * Handles the writing of the byte array in to the archive
     */
    private void writeImage( FormattedImageObject img, int index ) throws ArchiveException {
        
        archive.startRecord( 77, encapsulationInfo.getKind(), 4 );
        archive.storeInt16Compressed( index );
        byte[] data = null;
        ICrystalImage image = img.getScreenResolutionImage();
        // A missing screen image or missing PNG data still gives a record that holds only the
        // index.
        if ( image != null ) {
            if ( image.isVectorImage() ) {
                // Vector images are rendered at the size of the formatted object.
                int imageWidth = CrystalGraphicsUtil.TwipsToPixelsInt(img.getSize().getWidth() );
                // A vector image is drawn at the formatted object's size converted from twips to
                // pixels, not at its own size.
                int imageHeight = CrystalGraphicsUtil.TwipsToPixelsInt(img.getSize().getHeight() );
                data = image.getPngData( new Rectangle( 0, 0, imageWidth, imageHeight ), null );
            } else {
                data = image.getPngData( null );
            }
        }

        if ( data != null ) {
            archive.storeBlock( data );
        }
        archive.endRecord();   
    }

}
