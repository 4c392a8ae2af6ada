package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource dictionary of a page, form or pattern: the fonts, XObjects (images) and patterns
 * its content refers to by name. The /Font, /XObject and /Pattern entries and the matching
 * /ProcSet names are put in only when something of that kind was added.
 */
public class PdfResources extends PdfDictionary
{
    private PdfDictionary fonts = new PdfDictionary();
    private PdfDictionary xObjects = new PdfDictionary();
    private PdfDictionary patterns = new PdfDictionary();
    private List<PdfObject> resourceObjects = new ArrayList<PdfObject>();

    public PdfResources()
    {
        super();
    }

    /**
     * Adds the font under its resource name; a name added before keeps its first font.
     */
    void addFont(PdfFont font)
    {
        add(fonts, font.getResourceName(), font);
    }

    /**
     * Adds the image under its name; a name added before keeps its first image.
     */
    void addImage(PdfXImage image)
    {
        add(xObjects, image.getName(), image);
    }

    /**
     * Adds the XObject under its name, as addImage does.
     */
    void addXObject(PdfXImage xobject)
    {
        addImage(xobject);
    }

    /**
     * Adds the pattern under its name; a name added before keeps its first pattern.
     */
    void addPattern(PdfPattern pattern)
    {
        add(patterns, pattern.getName(), pattern);
    }

    private void add(PdfDictionary kind, PdfName name, PdfObject value)
    {
        if (null == name || null == value)
            throw new IllegalArgumentException();
        if (null != kind.get(name.getValue()))
            return;
        kind.putWrapped(name.getValue(), value);
        resourceObjects.add(value);
    }

    /**
     * Registers the resources that have no object number yet with the document, so the
     * dictionary can refer to them.
     */
    void registerResources(PdfDocumentManager documentManager)
    {
        for (PdfObject o : resourceObjects) {
            if (!o.isReferenced())
                documentManager.addObject(o);
        }
    }

    /**
     * Writes the dictionary, as the content of its own object.
     */
    void writeContent(PdfPrintStream output) throws PdfException
    {
        writeContent(output, this);
    }

    @Override
    protected void writeContent(PdfPrintStream output, PdfObject parent) throws PdfException
    {
        PdfArray procSet = new PdfArray();
        procSet.addRaw("/PDF");
        if (!fonts.entries.isEmpty()) {
            putChecked("/Font", fonts);
            procSet.addRaw("/Text");
        }
        if (!xObjects.entries.isEmpty()) {
            putChecked("/XObject", xObjects);
            procSet.addRaw("/ImageB");
            procSet.addRaw("/ImageC");
            procSet.addRaw("/ImageI");
        }
        if (!patterns.entries.isEmpty())
            putChecked("/Pattern", patterns);
        putChecked("/ProcSet", procSet);
        super.writeContent(output, parent);
    }

    @Override
    void release()
    {
        if (null != fonts)
            fonts.release();
        if (null != xObjects)
            xObjects.release();
        if (null != patterns)
            patterns.release();
        fonts = null;
        xObjects = null;
        patterns = null;
        resourceObjects = null;
        super.release();
    }
}
