package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import com.dranetor.reports.common.CommonUtils;
import com.jalrolor.reports.common.JavaPrintf;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.image.MetafileEncoder;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.exporters.format.page.rtf.common.RTFResources;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFDocument;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFBufferedWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFColorTable;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFDocumentInfo;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFDocumentProperties;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFontTable;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFPageSetupInfo;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFStyleSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Stack;

/**
 * <p>This class assumes the responsibility of providing an interface for writing text,
 * as well as writing information out to a stream. Multiple classes may cooperate to
 * help afload this class of its responsibilites, but the heaviness of the RTF 
 * doc is handled in this class. The other categories currently used to handle the
 * information are: </p>
 * <ol>
 * <li>RTFColorTable</li>
 * <li>RTFFontTable</li>
 * <li>RTFDocumentInfo</li>
 * <li>RTFParagraphFormatState</li>
 * <li>RTFTextFormatState</li>
 * </ol>
 * 
 */
public class RTFDocument implements IRTFDocument
{
	@Override
	public ILoggerService getLogger()
    {
    	return this.logger;
    }
    
	private Locale locale;
	public Locale getLocale() {
		return this.locale;
	}

	@Override
	public StringBuilder getBuffer()
	{
		return buffer;
	}

	@Override
	public StringBuilder getBuilder()
	{
		return buffer.delete(0, buffer.length());
	}
	
	protected ILoggerService logger = null;

	// RTFBufferedWriter is for general writing of text, paragraphs
	private RTFBufferedWriter writer;

	// output stream of the temporary file
	private FileOutputStream fileStream;

	private File tempFile;

	private RTFColorTable colorTable;
	private RTFFontTable fontTable;
	private RTFStyleSheet styleSheet;
	
	// Class for storing the document properties
	private RTFDocumentInfo documentInfo;
	private RTFDocumentProperties documentProperties;
	private RTFPageSetupInfo pageSetup;
	private RTFPageSetupInfo sectionPageSetup;		// page setup of the current section

	private RTFTextFormatState defaultTextFormat;	// This will be used as the default for the document

	/*
	 * This can change as the text is being written out, though it will
	 * also be pushed and popped off a stack for nested things
	 */
	private RTFTextFormatState textFormat;
	
	private int pageCount;
	private int paragraphsOnPage;
	private boolean inHeader;
	private boolean inFooter;
	private boolean headerClosed;
	private boolean footerClosed;

	/* This should only be incremented by one */
	private int shapeId;

	/*
	 * Takes care of the paragraphic properties
	 */
	private RTFParagraphFormatState paragraphFormat;

	private Stack<RTFTextFormatState> textFormatStack;
	private Stack<RTFParagraphFormatState> paragraphFormatStack;

	/* whether text has been written since the last paragraph boundary */
	private boolean textPending;

	/*
	 * The string representation of the current Text being pushed out
	 */
	protected final StringBuilder buffer = new StringBuilder(2048);

	protected final int bufferSize = 10240;

	/**************************************************************************
	 *  Statics
	 */

	private static final String TEMP_FILE_PREFIX = "RTFExp"; // filename of the temporary file
	/* The default rtf settings for end and start paragraphs */

	/* 
	 * The rtf specification mentions \sl-20, which means single
	 * interline spacing.  -20 is what it maps back to in interword
	 * spacing
	 */
	private static final String END_PARAGRAPH = "\\par\\sl-20";
	private static final String START_PARAGRAPH = "\\par\\pard";

	/*
	 * Blip types in the rtf specs.
	 */
	private static final String WMF_BLIP = "\\wmetafile8";

	private static final String EMF_BLIP = "\\emfblip";

	private static final String JPEG_BLIP = "\\jpegblip";

	private static final String PNG_BLIP = "\\pngblip";

	/**************************************************************************
	 *
	 *	Methods
	 */

	/***************************************************************************
	 *  
	 * 	Default constructor. 
	 */
	public RTFDocument()
	{
		tempFile = null;
		writer = null;
		textFormatStack = new Stack<RTFTextFormatState>();
		paragraphFormatStack = new Stack<RTFParagraphFormatState>();
		pageCount = 0;
		paragraphsOnPage = 0;
		inHeader = false;
		inFooter = false;
		headerClosed = false;
		footerClosed = false;
		textPending = false;
		
		pageSetup = new RTFPageSetupInfo();
		sectionPageSetup = new RTFPageSetupInfo();
		documentProperties = new RTFDocumentProperties();
		documentInfo = new RTFDocumentInfo();
	}

	/**
	 * This method must be called before any writing is attempted.
	 * @throws IOException if the temporary file cannot be created
	 */
	public void initialize (Locale locale, String tempFolderPath, 
						    ILoggerService logger)
						    throws IOException
	{
		this.locale = locale;
     	if (null == logger)
     	{
			IllegalArgumentException e = new IllegalArgumentException(RTFResources.loadString(getLocale(), "ErrNoLogger"));
     		throw e;
     	}
     	this.logger = logger;
     	
     	if (null == tempFolderPath ||
			0 == tempFolderPath.length())
		{
			IllegalArgumentException e = new IllegalArgumentException(RTFResources.loadString(getLocale(), "ErrNoTempFolder"));
			getLogger().logThrowable(null, e);
			throw e;
		}

   		getLogger().logInfo("in initializeDocument()");

		if (getLogger().isEnabled(LogLevel.DEBUG))
		{
			getLogger().logDebugMessage(getBuilder().append("Temp folder=")
									   .append(tempFolderPath));
		}
   		try
   		{
			tempFile = File.createTempFile( TEMP_FILE_PREFIX, null, new File(tempFolderPath));
			if (getLogger().isEnabled(LogLevel.DEBUG))
			{
				getLogger().logDebugMessage(getBuilder().append("internalTempFile  ")
						   				.append(tempFile.getName()));
			}
			fileStream = new FileOutputStream(tempFile);
			writer = new RTFBufferedWriter(new OutputStreamWriter(fileStream),
										   bufferSize);
   		}

   		catch (IOException e)
   		{
			this.getLogger().logThrowable("initializeDocument() failed to create a tempfile", e);
			throw e; // rethrow it for the calling program to deal with appropriately
   		}

		/* This important table must be constructed on startup */
		colorTable = new RTFColorTable(this);
		fontTable = new RTFFontTable();
		styleSheet =  new RTFStyleSheet();

		defaultTextFormat = new RTFTextFormatState();
		textFormat = new RTFTextFormatState();
		defaultTextFormat.init(writer, colorTable, fontTable, this);
		textFormat.init(writer, colorTable, fontTable, this);

		paragraphFormat = new RTFParagraphFormatState();
		paragraphFormat.initialize(writer, colorTable, this);

		sectionPageSetup.copyFrom(pageSetup);

		colorTable.setSemicolonPrefix(true);
		fontTable.initialize(this);
		fontTable.addFont(new RTFFont(RTFDefaults.DEFAULT_FONT_FAMILY, 0, 0, RTFDefaults.DEFAULT_FONT_NAME));
		styleSheet.initialize(this);
		pageCount = 0;
		paragraphsOnPage = 0;
		shapeId = 1;
		inHeader = false;
		inFooter = false;
		headerClosed = false;
		footerClosed = false;
	}

	/**************************************************************************
	 * Deletes the temporary file and closes the writer.  An exception is thrown
	 * only for an IO error.
	 * @throws IOException if the method fails to close the file
	 * 
	 */
	public void close() throws IOException
	{
		writer.close();
		// clean up the temp file
		if (null != tempFile)
		{
			tempFile.delete();
		}
		tempFile = null;
		fontTable.resetFonts();
		styleSheet.finalize();
	}

	/**
	 * Terminates the current header and/or footer if it is open.
	 * @throws IOException if there's a problem writing the RTF.
	 */
	private void endHeaderAndFooter()
		throws IOException
	{
		if (inHeader)
		{
			endHeader();
		}
		if (inFooter)
		{
			endFooter();
		}
	}

	/**************************************************************************
	 *  Begins a header on this page.
	 *	@throws IOException if the method fails to write out the header
	 *	opening to the stream
	 */
	public void beginHeader()
			throws IOException
	{
		if (inHeader || headerClosed)
		{
			// there can only be one header per section
			throw new IllegalStateException();
		}
		pushTextFormat();
		writer.write("\r\n{\\header\r\n");
		// headers must have a consistent format, so:
		if (textFormat.compareTo(defaultTextFormat) == 0)
		{
			// change default attributes (not a change)
			writer.write("\\plain\\fs20");
		}
		else
		{
			// use the textformat as the basis for this headers properties
			textFormat.writeAll(writer);
		}
		inHeader = true;
	}

	/**************************************************************************
	 *  Ends a header on this page.
	 *	@throws IOException if the method fails to write out the header
	 *	closing to the stream
	 */
	public void endHeader()
			throws IOException
	{
		endParagraph();
		writer.write("}\r\n");
		this.popTextFormat();
		inHeader = false;
		headerClosed = true;
	}

	/**************************************************************************
	 *  Begins a footer on this page.
	 *	@throws IOException if the method fails to write out the footer
	 *	opening to the stream
	 */
	public void beginFooter()
			throws IOException
	{
		if (inFooter || footerClosed)
		{
			// there can only be one footer per section
			throw new IllegalStateException();
		}
		
		pushTextFormat();

		this.writer.write("\r\n{\\footer\r\n");
		// footers must have a consistent format, so, for now,
		if (textFormat.compareTo(defaultTextFormat) == 0)
		{
			// change default attributes (not a change)
			writer.write("\\plain\\fs20");
		}
		else
		{
			// use the textformat as the basis for this footers properties
			textFormat.writeAll(writer);
		}
		inFooter = true;
	}

	/**************************************************************************
	 *  Ends a footer on this page.
	 *	@throws IOException if the method fails to write out the footer
	 *	closing to the stream
	 */
	public void endFooter()
			throws IOException
	{
		endParagraph();
		this.writer.write("}\r\n");
		this.popTextFormat();
		inFooter = false;
		footerClosed = true;
	}

	/**************************************************************************
	 *  Ends a paragraph.  It differs from a LineBreak below in that any change
	 *  to to the paragraph properties within a paragraph properly ends the paragraph.
	 *	@throws IOException if the method fails to write to the stream
	 */
	public void endParagraph() 
		throws IOException
	{
		writer.write(END_PARAGRAPH);
		textPending = false;
	}

	/**************************************************************************
	 *  Begins a paragraph with a reset set of paragraph atributes.
	 *	@throws IOException if the method fails to write to the stream
	 */
	public void startParagraph() throws IOException
	{
		writer.write(START_PARAGRAPH);
		paragraphFormat.resetState();
		textPending = false;
		paragraphsOnPage++;
	}

	/**************************************************************************
	 *  Sets the information and properties in the document.
	 *  @param  pageSetupInfo a <code>RTFPageSetupInfo</code> defining page
	 *			width, length, orientation etc. for the pages in the document
	 */
	public void setPageSetup(RTFPageSetupInfo pageSetupInfo)
	{
		if (getPageCount() != 0)
		{
			throw new IllegalStateException();
		}
		pageSetup.copyFrom(pageSetupInfo);
		sectionPageSetup.copyFrom(pageSetupInfo);
	}
		
	
	/**************************************************************************
	 *  Instructs the RTF Writer to clear the object and move on to a new page.
	 * 
	 *	@throws IOException if the method fails to write out the form feed
	 *	to the stream
	 */
	public void newPage()
		throws IOException
	{
		endHeaderAndFooter();
		// last thing we need before a new page is a line break 
		writer.write("\\pard\\plain\\sl-40\\page"
					+ START_PARAGRAPH
					+ "\\plain\\fs20"
					+ "\r\n");

		// save control by explicitly setting these two
		// variables (despite the fact 
		// that the underlying pard command may have done so
		textFormat.setEmitting(false);
		textFormat.reset();
		textFormat.setFontSize(defaultTextFormat.getFontSize());
		textFormat.setEmitting(true);		
		paragraphFormat.resetState();
		pageCount++;
		paragraphsOnPage = 0;
	}

	/**************************************************************************
	 *  Instructs the RTF Writer to write a line break without resetting any 
	 *	format properties.  It differs from a Paragraph break in that any change
	 *  to to the paragraph properties within a paragraph properly ends the paragraph.
	 *	@throws IOException if the method fails to write out the line break
	 *	to the stream
	 */
	public void lineBreak() throws IOException
	{
		writer.write("\\line\r\n");
		textPending = true;
	}

	/**
	 * Writes a new section.  This is mainly when a page size change occurs (like
	 * landscape changes or multiple fonts/columns etc.).
	 *
	 */
	public void newSection(RTFPageSetupInfo pageSetupInfo)
		throws IOException
	{
		endHeaderAndFooter();
		writer.write("\\sect"
					+ "\\pard\\plain"
					+ "\\fs20"
					+ "\r\n");
					
		// save control by explicitly setting these two
		// variables (despite the fact 
		// that the underlying pard command may have done so
		textFormat.reset();
		textFormat.setEmitting(false);
		textFormat.reset();
		textFormat.setFontSize(defaultTextFormat.getFontSize());
		textFormat.setEmitting(true);
		pageCount++;
		paragraphsOnPage = 0;
		if (!sectionPageSetup.equals(pageSetupInfo))
		{
			// set the current state, and write it out
			sectionPageSetup.copyFrom(pageSetupInfo);
			sectionPageSetup.writeTo(writer);
		}
		footerClosed = false;
		headerClosed = false;
	}

	/**
	 * Writes a tab character to the stream.
	 * @throws IOException if the writer fails to write the tab
	 */
	public void writeTab() throws IOException
	{
		writer.write("\t");
	}

	/**
	 * Inserts a Tab in the RTF document.
	 * @throws IOException	if the method fails to write out the tab instruction
	 * to the stream.
	 */
	public void insertTab() throws IOException
	{
	    // gain the saved formatting
        pushTextFormat();

        // reset so that the underline or other effects aren't present
        // in the tab
        textFormat.setUnderline(false);
        textFormat.setStrike(false);
        textFormat.setBackgroundColour(RTFDefaults.defaultBackground);
        writeTab();
        
        // restore any lost formatting
        popTextFormat();
	}

	/**
	 * Writes out a field code of one of the kind defined in RTFHelpers.FieldTypes.
	 * @param crFieldType	the type of field (e.g. total page count)
	 * represented by the field code to be written.
	 * @param rtfFieldValue	the rtf string that will appear to the user as the
	 * field value.  May be null.
	 * @throws IOException if the writer fails to write text
	 */

	public void writeField(RTFHelpers.FieldTypes crFieldType, String rtfFieldValue)
		throws IOException
	{
		
		if (!inFooter && !inHeader)
		{
			// fields are only supported in headers and footers
			return;
		}
		String fieldCode = RTFHelpers.FieldTypes.toFieldCode(crFieldType);
		if (null == fieldCode)
		{
			// unsupported field
			return;
		}
		writer.write("{\\field\r\n{\\*\\fldinst ");
		writer.write(fieldCode);
		writer.write("}\r\n{\\fldrslt ");
		if (null != rtfFieldValue)
		{
			writer.write(rtfFieldValue);
		}
		else
		{
			writer.write("1");
		}
		writer.write("}}\r\n");
	}

	/************************************************************************
	 * Saves all of the current text formatting on a stack, to be put back
	 * when we pop it off.
	 *
	 */
	public void pushTextFormat()
	{
		textFormatStack.push(textFormat);
		RTFTextFormatState textFormat = new RTFTextFormatState();
			textFormat.copyFrom(this.textFormat);
			this.textFormat = textFormat;
	}

	/**************************************************************************
	 * Restores the previous Text formatting sequence to the rtf Stream, taking
	 * into account any paragraphic vs. character style changes.
	 * @throws IOException if there's a problem writing the RTF to the stream.
	 *
	 */
	public void popTextFormat()
		throws IOException
	{
		RTFTextFormatState previousFormat = textFormatStack.pop();
		this.textFormat.emitChangesFrom(previousFormat);
		this.textFormat = previousFormat;
	}

	/**************************************************************************
	 * Saves the current paragraph format on a stack and continues with a copy of it.
	 *
	 */
	public void pushParagraphFormat()
	{
		paragraphFormatStack.push(paragraphFormat);
		RTFParagraphFormatState paragraphFormat = new RTFParagraphFormatState();
		paragraphFormat.copyAllFrom(this.paragraphFormat);
		this.paragraphFormat = paragraphFormat;
	}

	/**************************************************************************
	 * See the detailed description about rtf format on the other writeText
	 * method.  This method just wraps the other method around a "true" logic
	 * argument--thus meaning the line wraps.
	 * @param textBuffer  a <code>String</code> containing the text to be written
	 * @throws IOException if the method fails to write out the text string
	 * to the stream
	 */
	public void writeText(String textBuffer) throws IOException
	{
		writeText(textBuffer, true);
	}

	/**************************************************************************
	 *  Method to write text onto the page.
	 * 
	 * 	@param textBuffer a <code>String</code> containing the text to 
	 * 			be written to the page.
	 *	@param isTextParagraph - if the text parameter is a single line
	 *          or a paragraph
	 *	@throws IOException if the method fails to write the text
	 */
	public void writeText(String textBuffer, boolean isTextParagraph)
	throws IOException
	{
		writer.writeEscaped(textBuffer, true, isTextParagraph);
		textPending = true;
	}

	/**************************************************************************
	 *  
	 *  RTF supports small line spacing (eg. precision vertical positioning).
	 *  Writes vertical space as an empty paragraph with the rtf attribute "\\sl-".
	 *   
	 * @param spacingInTwips Amount of spacing in twips
	 * @throws IOException if the attribute cannot be written.  
	 */
	public void writeSpacing(int spacingInTwips)
		throws IOException
	{
		final StringBuilder temp = getBuilder();
		temp.append("{\\sl-").append(spacingInTwips).append("\\par}");
		writer.write(temp.toString());
	}

	/**
	 * An Override of the other writeSpacing method to support cases where the
	 * spacing is larger than the given maximum.  This method
	 * splits the total vertical space to issue
	 * more than one spacing command.
	 * @param verticalSpace the vertical space to cover in twips.
	 * @param maxAllowed the maximum vertical spacing in twips
	 * @throws IOException if the writer fails to write the RTF.
	 */
	public void writeSpacing (int verticalSpace, int maxAllowed) throws IOException
	{
		if (verticalSpace <= maxAllowed)
		{
			writeSpacing(verticalSpace);
			return;
		}
		int nbrUseableVerticalPositions = verticalSpace/maxAllowed;
		StringBuilder stringBuffer = getBuilder();
		for (int i = 0; i<(nbrUseableVerticalPositions - 1); i++)
		{
			stringBuffer.append("{\\sl-")
			.append(maxAllowed)
			.append("\\par}");
		}
		int remainingVerticalSpace = verticalSpace - (nbrUseableVerticalPositions*maxAllowed);
		stringBuffer.append("{\\sl-")
		.append(remainingVerticalSpace+maxAllowed)
		.append("\\par}");
		writer.write(stringBuffer.toString());
		}

	/**************************************************************************
	 *  Writes the given image data to the page.  DIB images are converted
	 *  to WMF first.
	 * 
	 *  @param inImageType the format type of the image
	 *  @param inImage the image in the format specified by inImageType
	 */
	public void writeImage(ImageFormat inImageType,
							byte[] inImage,
							RTFGraphicProcessor.ImageFormatInfo args)
		throws IOException
	{
		if (inImageType == ImageFormat.DIB)
		{
			MetafileEncoder metafileEncoder = new MetafileEncoder();
			metafileEncoder.setData(inImage);
			inImage = metafileEncoder.getData();
			inImageType = ImageFormat.WMF;
		}
		StringBuilder buffer = new StringBuilder();

		JavaPrintf printHelper = new JavaPrintf();
		JavaPrintf.JavaPrintfParameters params = new JavaPrintf.JavaPrintfParameters();
		
		params.add(shapeId);
		
		String formatString = "{\\*\\shppict\r\n{\\pict\r\n{\\*\\picprop\\shplid%i\r\n";
		printHelper.appendFormatted(buffer, formatString, params);
		
		buffer.append("{\\sp{\\sn shapeType}{\\sv 75}}\r\n");
		buffer.append("{\\sp{\\sn fFlipH}{\\sv 0}}\r\n");
		buffer.append("{\\sp{\\sn fFlipV}{\\sv 0}}\r\n");
		buffer.append("{\\sp{\\sn fLockAspectRatio}{\\sv 0}}\r\n");
		buffer.append("{\\sp{\\sn fLine}{\\sv 1}}\r\n");
		buffer.append("{\\sp{\\sn fPreferRelativeResize}{\\sv 1}}\r\n");
		buffer.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}\r\n");

		buffer.append("{\\sp{\\sn fLine}{\\sv 1}}\r\n");
		// white line so its not seen on a white background
		buffer.append("{\\sp{\\sn lineColor}{\\sv 16777215}}\r\n");
		buffer.append("{\\sp{\\sn lineType}{\\sv 0}}\r\n");
		buffer.append("{\\sp{\\sn lineWidth}{\\sv 0}}\r\n");
		
		buffer.append("}\r\n");
		
		printHelper.appendFormatted(buffer, 
			args.getPictureFormat(colorTable),
			params);

		// now scale to size
		params.clear().add(args.getScaleX()).add(args.getScaleY());
		printHelper.appendFormatted(buffer, "\\picscalex%i\\picscaley%i", params);
	
		params.clear().add(args.getCropLeft()).add(args.getCropRight()).add(args.getCropTop()).add(args.getCropBottom());
		printHelper.appendFormatted(buffer, "\\piccropl%i\\piccropr%i\\piccropt%i\\piccropb%i", params);
		
	
		params.clear().add(args.getWidth()).add(args.getHeight()).add(args.getWidth()).add(args.getHeight());
		printHelper.appendFormatted(buffer, "\\picw%i\\pich%i\\picwgoal%i\\pichgoal%i", params);

		buffer.append(blipName(inImageType));
		buffer.append("\r\n ");

		writer.write(buffer.toString());
		
		// write the image data as hex
		CommonUtils.writeHex(inImage, writer);

		writer.write("}}\r\n");
		shapeId++;
		
		textPending = true;
	}

	/**************************************************************************
	 * Writes the {\rtf1<Encoding format><Properties> part of the line.
	 * @param writer the writer that the header info is
	 * written to.
	 * @throws IOException if there was a problem writing to the
	 * IRTFWriter's stream.
	 *
	 */
	private void writeRtfStart(IRTFWriter writer)
						throws IOException
	{
		writer.writeControlWord("{\\rtf1\\ansi\\uc1\\deff0");
		documentProperties.writeTo(writer);
	}

	/**************************************************************************
	 * This method writes the header portion of the RTF file, followed by
	 * the contents of the document.
	 * @param outStream the stream the RTF file is written to
	 * @throws IOException if writing or reading the temporary file fails
	 */
	private void writeRtfHeader(OutputStream outStream)
		throws IOException
	{
		if (getLogger().isEnabled(LogLevel.DEBUG))
		{
			getLogger().logDebugMessage("in writeRTFHeader()");
		}
		RTFBufferedWriter buffer = new RTFBufferedWriter(
                            new OutputStreamWriter(outStream));
		
		writeRtfStart(buffer);
		documentInfo.writeTo(buffer);
		fontTable.writeTo(buffer);
		colorTable.writeTo(buffer);
		styleSheet.writeTo(buffer);
		pageSetup.writeTo(buffer);
		defaultTextFormat.writeAll(buffer);
		buffer.flush();
		copyFile(outStream, tempFile);
		buffer.write("}");
		buffer.flush();
	}

	/**************************************************************************
	 * Copies the file from one stream to another
	 * @param out the output stream
	 * @param inFile the file to copy
	 * @throws IOException if the method can't read from inFile or write to out
	 *
	 */
	private void copyFile(OutputStream out, File inFile) throws IOException
	{
		FileInputStream in = new FileInputStream(inFile);
		try
		{
			int n = bufferSize;
			byte[] buf = new byte[n];
			do
			{
				int k = in.read(buf);
				if (k > 0)
				{
					out.write(buf, 0, k);
				}
				if (k < n)
				{
					break;
				}
			}
			while (true);
		}
		finally
		{
			in.close();
		}
	}

	/**************************************************************************
	 *  Method for generating the final output stream for the rtf file.
	 *
	 *  @param finalDestinationStream  the <code>OutputStream</code>
	 *			 object that will contain the RTF data
	 */
	public void writeTo (OutputStream finalDestinationStream)
	throws IOException
	{
		writer.close();
		writeRtfHeader(finalDestinationStream);
	}

	public final IRTFWriter getWriter()
	{
		return this.writer;
	}

	public final RTFDocumentInfo getDocumentInfo()
	{
		return this.documentInfo;
	}

	public final RTFDocumentProperties getDocumentProperties()
	{
		return this.documentProperties;
	}

	public final RTFTextFormatState getDefaultTextFormat()
	{
		return this.defaultTextFormat;
	}

	public final RTFTextFormatState getTextFormat()
	{
		return this.textFormat;
	}

	public final RTFParagraphFormatState getParagraphFormat()
	{
		return this.paragraphFormat;
	}

	public final RTFStyleSheet getStyleSheet()
	{
		return this.styleSheet;
	}

	public final RTFPageSetupInfo getPageSetup()
	{
		return this.pageSetup;
	}

	public final RTFPageSetupInfo getSectionPageSetup()
	{
		return this.sectionPageSetup;
	}

	public final int getPageCount()
	{
		return pageCount;
	}

	public final int getParagraphsOnPage()
	{
		return paragraphsOnPage;
	}

	public final boolean isTextPending()
	{
		return textPending;
	}
	
	private String blipName(ImageFormat blipType)
	{
		switch (blipType)
		{
			case DIB:
			{
				CrystalAssert.ASSERT(false, "DIBs not Supported");
				return null;
			}
			case WMF:
			{
				return WMF_BLIP;
			}
			case EMF:
			{
				return EMF_BLIP;
			}
			case JPEG:
			{
				return JPEG_BLIP;
			}
			case PNG:
			{
				return PNG_BLIP;
			}
			default:
			{
				CrystalAssert.ASSERT(false, "Invalid image Type");
				return null;
			}
		}
	}
}
