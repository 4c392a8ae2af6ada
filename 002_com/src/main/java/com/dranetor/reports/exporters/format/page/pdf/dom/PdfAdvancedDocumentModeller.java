package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfArray;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDictionary;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfEncryptionSession;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfFileSpec;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfHyperlinkAnnotation;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfMediaClip;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRectangle;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRendition;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRenditionAction;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRichMediaAnnotation;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfScreenAnnotation;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfString;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfURIAction;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfXForm;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfXImage;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFlashObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.util.Locale;

/**
 * Converts FCM pages into a PDF object model.
 */
public class PdfAdvancedDocumentModeller extends PdfAbstractDocumentModeller
{
  public PdfAdvancedDocumentModeller()
  {
    manager = null;
    imageModeller = null;
    emfModeller = null;
    textModeller = null;

    renderingMode = null;

    groupTree = null;
  }

  @Override
  public void modelPage(IFCMPage page, IFCMGroupTree srcGroupTree) throws PdfException
  {
    // The job timer starts only on the first page, so the elapsed time reported later spans the
    // whole export.
    if (pageCount == 0)
    {
      jobStartTime = System.currentTimeMillis();
      previousCheckedTime = jobStartTime;
    }
    PdfDebugOptions options = PdfDebugOptions.GetOptions();
    referenceGroupTree = srcGroupTree;
    TwipSize pageDim = page.getFullSize();
    Margins pageMargins = page.getPageAttributes().getPageMargins();
    int bottomMargin = pageMargins.getBottom();
    int topMargin = pageMargins.getTop();
    int leftMargin = pageMargins.getLeft();
    int rightMargin = pageMargins.getRight();

    // The manager is created once, on the first page, using that page's size. Later calls return
    // early and reuse it.
    initializeManager(pageDim);

    assert manager != null; // an exception should have been thrown if it
    // couldn't have been created

    manager.nextPage(pageDim);

    PdfPage firstPage = manager.getCurrentPage();

    // The group tree has to be created after nextPage, because its root refers to the current
    // page.
    initializeGroupTree();

    firstPage.pdSetFillColourSpaceToDeviceRGB();
    firstPage.pdSetStrokeColourSpaceToDeviceRGB();

    PdfRenderingRegion topRegion = new PdfRenderingRegion(renderingMode, this, new TwipPoint(0, 0), pageDim);

    // shift the origin down by one page's height
    topRegion.setCTMTransform(new PdfAffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, firstPage.getPageSize()[1]));

    // clip to the area inside the page margins (with negated Y values)
    topRegion.setClippingRect(new Rectangle(leftMargin, -topMargin, pageDim.getWidth()
        - (leftMargin + rightMargin), -(pageDim.getHeight() - (topMargin + bottomMargin))));
    placeObjects(topRegion, page);

    // if we're reporting the objects then do that now
    if (options.getEnableLayerReporting())
    {
      System.out.println("<contentReport>");
      topRegion.reportContent(System.out);
      System.out.println("</contentReport>");
      System.out.println();
    }

    // In layer-debugging mode each layer from 1 to the layer count is rendered on its own extra
    // page before the normal combined page. The output therefore holds layerCount + 1 pages for
    // every report page.
    if (options.getEnableLayerDebugging())
    {
      final int layerDepth = topRegion.getLayerCount();
      for (int layerNumber = 1; layerNumber <= layerDepth; layerNumber++)
      {
        topRegion.render(firstPage, layerNumber);
        manager.pageCompleted(firstPage);

        manager.nextPage(pageDim);

        firstPage = manager.getCurrentPage();
        firstPage.pdSetFillColourSpaceToDeviceRGB();
        firstPage.pdSetStrokeColourSpaceToDeviceRGB();
      }
    }

    // Layer 0 renders every layer together onto the page that is still current. In debugging mode
    // that is the last page opened by the loop above.
    topRegion.render(firstPage, 0);

    manager.pageCompleted(firstPage);

    // report progress if required
    ++pageCount;
    if (options.getReportPageProgress())
    {
      boolean strokeUpdate = false;
      // Progress is printed for every one of the first 9 pages, every 10th page below 200, every
      // 100th below 2000, and every 1000th page after that. So page 5 prints, page 150 prints,
      // page 155 does not, and pages 1500 and 3000 both print.
      strokeUpdate = strokeUpdate || ((pageCount < 10) || ((pageCount < 200) && (0 == (pageCount % 10))));
      strokeUpdate = strokeUpdate || (pageCount < 2000 && (0 == (pageCount % 100)));
      strokeUpdate = strokeUpdate || (0 == (pageCount % 1000));

      if (strokeUpdate)
      {
        StringBuilder logBuffer = getLogBuffer();
        logBuffer.append("Exported page ").append(pageCount);
        if (options.getReportRunTime())
        {
          final long millis = System.currentTimeMillis();
          logBuffer.append("; ").append((millis - jobStartTime) / 1000.0).append(" sec so far; ").append(
              (millis - previousCheckedTime) / 1000.0).append(" sec from last mark");
          previousCheckedTime = millis;
        }
        System.out.println(logBuffer);
      }
    }

  }

  /**
   * Sets up the rendering mode, the PDF version and the child modellers along with the manager.
   * All of these depend on options read on the first page only.
   */
  private void initializeManager(TwipSize pageDim) throws PdfException
  {
    if (null != manager)
      return;

    if (getEnableOptimizations())
    {
      renderingMode = PdfRenderingRegion.RetainedMode;
    }
    else
    {
      renderingMode = PdfRenderingRegion.ImmediateMode;
    }

    // Data binding forces PDF 1.7 and switches flash output to rich media annotations in place of
    // screen annotations.
    isForVersion9 = getEnableDataBinding();

    PdfEncryptionSession encryptionSession = null;

    // create the document level manager
    PdfDocumentManager.PdfVersion pdfVersion = PdfDocumentManager.VERSION_1_5;
    if (isForVersion9)
      pdfVersion = PdfDocumentManager.VERSION_1_7;
    manager = new PdfDocumentManager(getOutputStream(),
        Twip.TwipsToPoints(pageDim.getWidth()),
        Twip.TwipsToPoints(pageDim.getHeight()),
        getReportExportInfo(), 
        pdfVersion, 
        encryptionSession, 
        getLogger(),
        getEnableCustomEncoding(), getEnablePrintOnLoad());

    manager.setEmbedFonts(getEmbedFonts());

    // create the collaborating child modellers
    textModeller = new PdfAdvancedTextModeller(manager, getEnableOptimizations());
    imageModeller = new PdfImageModeller(manager);
    emfModeller = new PdfEmfModeller(manager, imageModeller);
  }

  /**
   * Builds the bookmark outline the first time bookmarks are enabled. The title falls back to the
   * report file's name and then to an empty string.
   */
  private void initializeGroupTree()
  {
    if (null != groupTree)
      return;

    if (!getEnableBookmarks())
      return;

    String titleString = getReportExportInfo().getReportTitle();
    if (null == titleString || 0 == titleString.length())
    {
      // map the report filename to just the filetitle
      String fileName = getReportExportInfo().getReportFileName();
      if (null != fileName && 0 < fileName.length())
      {
        // use the file name as the default title
        File fileInfo = new File(fileName);
        titleString = fileInfo.getName();
      }
      else
      {
        assert false;
        // the title remains empty but is not null
        titleString = StringUtil.EMPTY_STRING;
      }
    }
    // create the group tree
    final PdfPage firstPage = manager.getCurrentPage();
    groupTree = new PdfBookmarkedGroupTree(titleString, firstPage);
    manager.registerObject(groupTree);

    // register it as the document outline
    manager.addDocumentOutline(groupTree);
  }

  @Override
  public void finishJob() throws PdfException
  {
    if (manager != null)
    {
      long timeModeller = 0;
      long timeSerializer = 0;
      {
        final boolean reportRunTime = PdfDebugOptions.GetReportRunTime();

        if (reportRunTime)
          timeModeller = System.currentTimeMillis();

        // build the DocInfo dictionary
        PdfDictionary infoDict = new PdfDictionary();
        String author = getReportExportInfo().getReportAuthor();
        if (null != author && author.length() > 0)
        {
          infoDict.addKeyValuePairImmediate("/Author", new PdfString(author));
        }
        String title = getReportExportInfo().getReportTitle();
        if (null == title || title.length() == 0)
        {
          // map the report filename to just the filetitle
          String fileName = getReportExportInfo().getReportFileName();
          // An empty file name is still turned into a File here. Its name then becomes the title,
          // and any non-null title is written.
          if (null != fileName)
          {
            File fileInfo = new File(fileName);
            title = fileInfo.getName();
          }
        }
        if (null != title)
        {
          infoDict.addKeyValuePairImmediate("/Title", new PdfString(title));
        }
        String keywords = getReportExportInfo().getKeywordsFromReport();
        if (null != keywords && keywords.length() > 0)
        {
          infoDict.addKeyValuePairImmediate("/Keywords", new PdfString(keywords));
        }
        String subject = getReportExportInfo().getReportSubject();
        if (null != subject && subject.length() > 0)
        {
          infoDict.addKeyValuePairImmediate("/Subject", new PdfString(subject));
        }
        // Producer and Creator are added only when the info dictionary registered. Otherwise a
        // null dictionary is passed to serialize.
        final boolean registered = manager.registerObject(infoDict);
        if (registered)
        {
          // fill in the producer and creator
          final PdfString produced = new PdfString(PdfAdvancedDocumentModeller.DocumentProducer);
          infoDict.addKeyValuePairImmediate("/Producer", produced);
          final PdfString createdBy = new PdfString(PdfAdvancedDocumentModeller.DocumentCreator);
          infoDict.addKeyValuePairImmediate("/Creator", createdBy);
        }
        else
        {
          infoDict = null;
        }
        if (null != groupTree)
        {
          // The bookmark tree must be finalized before serialize writes the document.
          groupTree.finalizeTree();
        }

        // finally serialize the document with the DocInfo dictionary
        manager.serialize(infoDict);

        if (PdfDebugOptions.GetReportRunTime())
        {
          long now = System.currentTimeMillis();
          System.out.println(getLogBuffer().append("XRef table serialized in ")
              .append(now - timeModeller).append(" ms for ").append(manager.getObjectCount()).append(
                  " objects"));
        }

        manager.cleanup();
      } // end scope of serialized output report
    }

    // From here on, jobStartTime holds the elapsed milliseconds rather than a start timestamp. It
    // is reset on the next job only when pageCount is 0, and pageCount is never reset in this
    // class.
    jobStartTime = System.currentTimeMillis() - jobStartTime;
    previousCheckedTime = jobStartTime;

    if (PdfDebugOptions.GetReportRunTime())
    {
      System.out.println(getLogBuffer().append("Time to export report: ").append(
          (float) (jobStartTime / 1000.0)).append(" seconds"));
    }

  }

  /**
   * Nothing to dispose.
   */
  @Override
  public void cleanup()
  {
  }

  private long jobStartTime;
  private long previousCheckedTime;
  private int pageCount;

  // clears and returns the shared log buffer
  private StringBuilder getLogBuffer()
  {
    logBuffer.delete(0, logBuffer.length());
    return logBuffer;
  }

  /**
   * Walks the FCM tree depth-first and inserts objects into the region. For each container, its
   * sections are inserted first, then its drawing objects, and then each child is visited
   * recursively. Sections are skipped in the type check below so they are not inserted twice.
   */
  private void placeObjects(PdfRenderingRegion viewingRegion, IFCMObjectInfo pageObject)
  {
    if (pageObject instanceof IFCMReportObject)
    {
      final IFCMReportObject reportObject = (IFCMReportObject) pageObject;
      addHyperlinkToCurrentPage(reportObject);
    }

    if (pageObject instanceof IFCMInPlaceSubreportObject)
    {
      viewingRegion.insertObject(pageObject);
      final IFCMInPlaceSubreportObject fcmSubreport = (IFCMInPlaceSubreportObject) pageObject;
      placeSubreportContent(viewingRegion, fcmSubreport);
    }
    else if (pageObject instanceof IFCMGridObject)
    {
      viewingRegion.insertObject(pageObject);
      placeGridContent(viewingRegion, (IFCMGridObject) pageObject);
    }
    else
    {
      // Flash objects become annotations rather than region content. A failure to add one is
      // logged so the rest of the page still exports.
      if (pageObject instanceof IFCMFlashObject)
      {
        try
        {
          addFlashObjectToCurrentPage((IFCMFlashObject) pageObject);
        }
        catch (PdfException ex)
        {
          getLogger().logThrowable("adding flashobject into PDF", ex);
        }
      }
      else if (!(pageObject instanceof IFCMSection) && !(pageObject instanceof IFCMPageAttributes))
      {
        // sections are inserted along with their parent's children below
        viewingRegion.insertObject(pageObject);
      }
    }

    // A page is inserted a second time only when it has a background colour or picture to paint.
    if (pageObject instanceof IFCMPage)
    {
      IFCMAdornments adornments = pageObject.getAdornments();
      Color backgroundColour = pageObject.getBackgroundColour(false);
      ICrystalImage backgroundPicture = (adornments == null) ? null
          : adornments.getBackgroundPicture();
      if ((backgroundColour != null) || (backgroundPicture != null))
        // add the pre-composed background picture
        viewingRegion.insertObject(pageObject);
    }

    // process all the children of this node
    if (pageObject instanceof IFCMObjectContents)
    {
      final IFCMObjectContents parentNode = (IFCMObjectContents) pageObject;

      for (IFCMObjectInfo fcmObjectInfo : parentNode.getChildObjects())
      {
        if (fcmObjectInfo instanceof IFCMSection)
        {
          // check if this is a group
          IFCMSection section = (IFCMSection) fcmObjectInfo;
          // The bookmark is added while the section's own page is current, before its contents are
          // placed.
          addBookmarkToCurrentPage(section);
          viewingRegion.insertObject(fcmObjectInfo);
        }
      }

      for (IFCMDrawingObject fcmDrawingObject : parentNode.getDrawingObjects())
      {
        viewingRegion.insertObject(fcmDrawingObject);
      }

      for (IFCMObjectInfo fcmnode : parentNode.getChildObjects())
      {
        placeObjects(viewingRegion, fcmnode);
      }

    }
  }

  // Renders the in-place-formatted contents of a subreport onto the current
  // document.
  private void placeSubreportContent(PdfRenderingRegion topRegion,
      IFCMInPlaceSubreportObject fcmSubreport)
  {
    // region for containing the subreport
    TwipPoint location = fcmSubreport.getLocation();
    TwipSize size = fcmSubreport.getFullSize();
    PdfRenderingRegion subreportRegion = new PdfRenderingRegion(topRegion.getRenderingMode(), this,
        location, size);

    // set the clipping rectangle for the subreport
    subreportRegion.setClippingRect(new Rectangle(location.x, -location.y, size.cx, -size.cy));
    placeObjects(subreportRegion, fcmSubreport.getPageContents());

    // The subreport region is inserted into its parent only after all of its content has been
    // placed.
    topRegion.insertObject(subreportRegion);
  }

  // Renders the in-place-formatted contents of a grid onto the current
  // document.
  private void placeGridContent(PdfRenderingRegion topRegion, IFCMGridObject fcmGrid)
  {
    // print the objects: labels, grid cells, grid lines
    placeGridLabels(topRegion, fcmGrid);
    placeGridCells(topRegion, fcmGrid);
    placeGridLines(topRegion, fcmGrid);
  }

  // Draws the labels for a grid.
  private void placeGridLabels(PdfRenderingRegion topRegion, IFCMGridObject fcmGrid)
  {
    final int numLabels = fcmGrid.getLabelCount();
    for (int labelN = 0; labelN < numLabels; ++labelN)
    {
      placeObjects(topRegion, fcmGrid.getNthLabelByIndex(labelN));
    }
  }

  // Draws the cells for a grid.
  private void placeGridCells(PdfRenderingRegion topRegion, IFCMGridObject fcmGrid)
  {
    final int numCells = fcmGrid.getValueGridCellCount();
    for (int cellN = 0; cellN < numCells; ++cellN)
    {
      placeObjects(topRegion, fcmGrid.getNthValueGridCellByIndex(cellN));
    }
  }

  // Draws the lines for a grid.
  private void placeGridLines(PdfRenderingRegion topRegion, IFCMGridObject fcmGrid)
  {
    final int numLines = fcmGrid.getGridLineCount();
    for (int lineN = 0; lineN < numLines; ++lineN)
    {
      topRegion.insertObject(fcmGrid.getNthGridLineByIndex(lineN));
    }
  }

  // Child modeller accessors
  PdfImageModeller getImageModeller()
  {
    return imageModeller;
  }

  PdfAdvancedTextModeller getTextModeller()
  {
    return textModeller;
  }

  PdfEmfModeller getEmfModeller()
  {
    return emfModeller;
  }

  private void addFlashObjectToCurrentPage(IFCMFlashObject fcmFlash) throws PdfException
  {
    if (fcmFlash == null)
      return;

    // get the fallback image
    final IFCMGraphicObject fcmImage = fcmFlash.getFormattedFallBackImage();

    // PdfXImage representing fallback image of flash object
    PdfXImage fallbackImage = null;
    if (fcmImage != null)
      fallbackImage = imageModeller.convertImage(fcmImage, getLogger());
    // create the PdfFileSpec object
    PdfFileSpec pdfFileSpec = new PdfFileSpec();
    manager.registerObject(pdfFileSpec);

    if (fcmFlash.isSWFEmbedded())
    {
      // stream for SWF which will be embedded in PDF
      pdfFileSpec.setEmbeddedFileStream(imageModeller.convertFlashSWF(fcmFlash.getFlashURL(), fcmFlash
          .getSWFBlock(), getLogger()));
      // An embedded SWF still gets a single-space file string.
      pdfFileSpec.setFileString(" ");
    }
    else
    {
      pdfFileSpec.setFileString(fcmFlash.getSWFURL());
    }

    if (isForVersion9)
    {
      // Use rich media
      // create the rich media annotation
      final PdfRichMediaAnnotation pdfAnnotation = new PdfRichMediaAnnotation();
      manager.registerObject(pdfAnnotation);

      final TwipPoint location = fcmFlash.getLocation();
      final TwipSize size = fcmFlash.getSize();
      // get page size and convert to points from twips
      PdfPage page = manager.getCurrentPage();
      TwipSize pageSize = page.getPageSizeInTwips();
      // set the annotations rectangle, converting to points from twips
      pdfAnnotation.setRectangle(new PdfRectangle(page.getTwipsToPoints(location.x), page
          .getTwipsToPoints(pageSize.cy - (location.y + size.cy)), page.getTwipsToPoints(location.x
          + size.cx), page.getTwipsToPoints(pageSize.cy - location.y)));

      // set page on annotation
      pdfAnnotation.setParentPage(page);

      pdfAnnotation.constructFlashVars(fcmFlash.getFlashVarMap());

      // set PdfFileSpec on annotation
      pdfAnnotation.setFileSpec(pdfFileSpec);

      // add the fallback appearance image if available
      if (fallbackImage != null)
      {
        PdfXForm appearanceForm = PdfXForm.makePdfXForm(manager);
        appearanceForm.addImage(fallbackImage, manager);
        // set the normal appearance as Form XObject
        pdfAnnotation.setNormalAppreance(appearanceForm);
      }

      // add annotation to page
      page.addAnnotation(pdfAnnotation);
    }
    else
    {

      // create the PdfMediaClip object
      PdfMediaClip mediaClip = new PdfMediaClip();
      manager.registerObject(mediaClip);

      mediaClip.setFileSpec(pdfFileSpec);
      mediaClip.setClipDataType(1);
      // create the screen annotation
      final PdfScreenAnnotation pdfAnnotation = new PdfScreenAnnotation();
      manager.registerObject(pdfAnnotation);

      // add the fallback appearance image if available
      if (fallbackImage != null)
      {
        PdfXForm appearanceForm = PdfXForm.makePdfXForm(manager);
        appearanceForm.addImage(fallbackImage, manager);
        // set the normal appearance as Form XObject
        pdfAnnotation.setNormalAppreance(appearanceForm);
      }

      // add action only when there are no flash variables on the object
      if (fcmFlash.getFlashVarMap() == null || fcmFlash.getFlashVarMap().size() == 0)
      {
        // create the rendition object
        final PdfRendition rendition = new PdfRendition(0);
        manager.registerObject(rendition);
        // Now set the MediaClip within it
        rendition.setMediaClip(mediaClip);

        // create the rendition action
        final PdfRenditionAction renditionAction = new PdfRenditionAction();
        manager.registerObject(renditionAction);
        // set operation type
        renditionAction.setOperationType(0);
        // set rendition on the action
        renditionAction.setRendition(rendition);
        // set activity mode
        renditionAction.setActivityMode(0);
        // add the renditionAction to the screen annotation when it is viewed
        pdfAnnotation.setActionPerformedWhenView(renditionAction);
        renditionAction.setScreenAnnotation(pdfAnnotation);
        // add the renditionAction to the screen annotation
        pdfAnnotation.setAction(renditionAction);
      }

      TwipPoint location = fcmFlash.getLocation();
      TwipSize size = fcmFlash.getSize();
      PdfPage currPage = manager.getCurrentPage();
      TwipSize pageSize = currPage.getPageSizeInTwips();
      PdfRectangle rectangle = new PdfRectangle(Twip.TwipsToPoints(location.x), Twip
          .TwipsToPoints(pageSize.cy - (location.y + size.cy)), Twip.TwipsToPoints(location.x
          + size.cx), Twip.TwipsToPoints(pageSize.cy - location.y));
      manager.registerObject(rectangle);

      // set the annotations rectangle
      pdfAnnotation.setRectangle(rectangle);

      PdfArray borderArray = new PdfArray();
      manager.registerObject(borderArray);
      borderArray.add(0.0);
      borderArray.add(0.0);
      // A border width of 1 is used only when the flash object has borders. Otherwise the width is
      // 0, and the array stays [0 0 width].
      if (fcmFlash.getAdornments().hasBorders())
        borderArray.add(1.0);
      else
        borderArray.add(0.0);
      // set the border array
      pdfAnnotation.setBorder(borderArray);

      // set page on annotation
      pdfAnnotation.setParentPage(currPage);

      currPage.addAnnotation(pdfAnnotation);
    }

  }

  private void addHyperlinkToCurrentPage(IFCMReportObject fcmReportObject)
  {
    final String url = fcmReportObject.getHyperlinkText();
    if (null == url || 0 == url.length())
    {
      // no change
      return;
    }

    // The scheme check is case-insensitive using the English locale. Only http, https and mailto
    // links get an annotation.
    final String lowerCaseURL = url.toLowerCase(Locale.ENGLISH);
    if (!(lowerCaseURL.startsWith(PdfAdvancedDocumentModeller.http)
        || lowerCaseURL.startsWith(PdfAdvancedDocumentModeller.mailto) || lowerCaseURL
          .startsWith(PdfAdvancedDocumentModeller.https)))
    {
      // only web and mail links are supported
      return;
    }

    // create the URI action
    final PdfURIAction uri = new PdfURIAction();
    manager.registerObject(uri);
    uri.setUrl(url);

    // create and add the annotation to the page
    PdfHyperlinkAnnotation annot = new PdfHyperlinkAnnotation(uri);
    manager.registerObject(annot);

    TwipPoint location = fcmReportObject.getLocation();
    TwipSize size = fcmReportObject.getSize();
    PdfPage currPage = manager.getCurrentPage();
    TwipSize pageSize = currPage.getPageSizeInTwips();
    // Here the top edge is passed before the bottom edge, which is the reverse of the flash
    // annotation rectangle. Y is flipped as page height minus the twip Y, so location.y = 0 on a
    // 15840-twip page maps to the top of the page.
    PdfRectangle rectangle = new PdfRectangle(currPage.getTwipsToPoints(location.x),
        currPage.getTwipsToPoints(pageSize.cy - location.y), currPage.getTwipsToPoints(location.x
            + size.cx), currPage.getTwipsToPoints(pageSize.cy - (location.y + size.cy)));
    manager.registerObject(rectangle);

    // set the annotations rectangle
    annot.setRectangle(rectangle);

    // make up a default border if we haven't already constructed one
    if (null == defaultAnnotationsBorder)
    {
      PdfArray borderArray = new PdfArray();
      manager.registerObject(borderArray);
      borderArray.add(0.0);
      borderArray.add(0.0);
      borderArray.add(0.0);
      defaultAnnotationsBorder = borderArray;
    }

    // set the border array
    annot.setBorder(defaultAnnotationsBorder);

    currPage.addAnnotation(annot);

  }

  // Rendering Mode
  PdfRenderingRegion.PdfRenderingMode getRenderingMode()
  {
    return renderingMode;
  }

  /**
   * Adds bookmarks referencing the current page if the section represents the
   * top of a group
   * 
   * @param section the section that may start a group
   */
  void addBookmarkToCurrentPage(IFCMSection section)
  {
    if (!getEnableBookmarks())
      return;

    assert null != groupTree;
    // Without a source group tree there is nothing to place nodes against, so no bookmarks are
    // made.
    if (null == referenceGroupTree)
    {
      // the reference group tree has not been generated
      return;
    }

    // it should only be a top-level report object
    if (!section.isTopLevelReportObject())
      return;

    // if it's a top-level section and it has group info then
    // add it to the bookmark tree
    final IFCMGroupInfo groupInfo = section.getGroupInfo();
    if (null == groupInfo)
      return;

    // check that there's a reasonable chance this section will be visible
    // on the current page before adding it to the tree
    // to have some chance of being visible, if the section starts to the
    // right of the page edge then forget about it
    final TwipPoint sectionStart = section.getLocation();
    final TwipSize fullSize = section.getFullSize();
    final PdfPage currentPage = manager.getCurrentPage();
    final TwipSize pageSize = currentPage.getPageSizeInTwips();
    // Only the X coordinate is tested. A section starting at or past the page's right edge, or
    // ending left of zero, gets no bookmark.
    if (sectionStart.x >= pageSize.cx) // have ignored the Y coord
      return;

    // similarly if it ends to the left of the page don't add it
    if (sectionStart.x + fullSize.cx < 0)
      return;

    // additional: if the section has no child on the page and it ends to
    // the right of the page then forget about it
    boolean hasChild = false;
    for (IFCMObjectInfo child : section.getChildObjects())
    {
      final TwipPoint pt = child.getFullRectLocation();
      final TwipSize size = child.getFullSize();
      if (pt.x < pageSize.cx && pt.x + size.cx >= 0)
      {
        hasChild = true;
        break;
      }
    }
    // A section with no child on the page is bookmarked only if it also fits within the right
    // edge.
    if (!hasChild)
    {
      final TwipPoint pt = section.getLocation();
      final TwipSize size = section.getFullSize();
      if ((pt.x + size.cx) > pageSize.cx)
        return;
    }

    final GroupPath groupPath = groupInfo.getGroupPath();
    if (groupPath == null)
      return;

    final int[] groupIndexes = groupPath.getLevelIndexes();

    // If it matches an existing group level then ignore it
    if (null != groupTree.findNode(groupIndexes))
      return;

    // inserts the node into groupTree using the reference group tree to find
    // the position
    final PdfBookmarkedGroupTree.Node nodeToInsert = PdfBookmarkedGroupTree
        .createNode(groupIndexes);
    // The destination Y is measured from the page bottom, in twips.
    nodeToInsert.setDestination(manager.getCurrentPage(), pageSize.cy - section.getLocation().y);
    manager.registerObject(nodeToInsert);

    // The reference tree decides where the new node sits among its siblings.
    groupTree.insertNode(nodeToInsert, referenceGroupTree);

  }

  // • EnableOptimizations property
  /**
   * Controls whether optimizations are enabled for this modeller.
   */
  public void setEnableOptimizations(boolean fEnable)
  {
    this.enableOptimizations = fEnable;
  }

  /**
   * Returns true if some optimizations have been turned on.
   */
  protected boolean getEnableOptimizations()
  {
    return enableOptimizations;
  }

  // • EnableBookmarks property
  /**
   * Controls whether group-bookmarks are enabled for this modeller.
   */
  public void setEnableBookmarks(boolean fEnable)
  {
    this.enableBookmarks = fEnable;
  }

  /**
   * Returns true whether the export is creating group bookmarks.
   */
  protected boolean getEnableBookmarks()
  {
    return enableBookmarks;
  }

  //• Enable print-on-load property
  /**
   * Control whether print-on-load has been enabled.
   * @param bValue whether print-on-load has been enabled.
   */
  public void setEnablePrintOnLoad(boolean bValue)
  {
    enablePrintOnLoad = bValue;
  }

  /**
   * Returns true if print-on-load has been enabled
   */
  protected boolean getEnablePrintOnLoad()
  {
    return enablePrintOnLoad;
  }

  // Private fields
  private StringBuilder logBuffer = new StringBuilder();

  private PdfRenderingRegion.PdfRenderingMode renderingMode;

  // Manager: document level manager
  private PdfDocumentManager manager;

  // child modellers collaborating with this document manager
  private PdfImageModeller imageModeller;

  private PdfEmfModeller emfModeller;

  private PdfAdvancedTextModeller textModeller;

  // whether to bookmark reachable groups
  private boolean enableBookmarks = false;

  
  // groupTree: Tree
  // Tree containing the group names with references to the pages they start
  // on.
  // This is only used if EnableBookmarks.
  private PdfBookmarkedGroupTree groupTree;

  // Original group tree.
  // This is only used if EnableBookmarks.
  private IFCMGroupTree referenceGroupTree;
  
  private boolean enableOptimizations;

  // If this is true, then we force the PDF to 1.7
  private boolean isForVersion9 = true;
  
  private boolean enablePrintOnLoad = false;

  private static final String DocumentProducer = "Powered By Business Objects";

  private static final String DocumentCreator = "Crystal Reports";

  // URI constants
  private static final String http = "http://";

  private static final String mailto = "mailto:";

  private static final String https = "https://";

  // annotations border used for all annotations
  private PdfArray defaultAnnotationsBorder = null;

  
}
