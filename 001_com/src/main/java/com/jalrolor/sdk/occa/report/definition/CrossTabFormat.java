/*
 * Holds the formatting of one cross-tab: a style, one format per row group plus one, one format
 * per column group plus one, and a flat collection of summary cells. initialize sizes the group
 * formats and resets the summary cells to rows × columns × fields slots, where zero fields count
 * as one. It also resizes each group format's summary labels to match. getSummaryCell and
 * setSummaryCell map a (row, column, summary field) triple onto that flat collection through
 * computeIndex. clone/copyTo and hasContent copy or compare the four members, and the XML methods
 * read and write them as child elements under fixed tags.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabFormat implements ICrossTabFormat, IClone, IXMLSerializable
{
  /**
   * Created on first call to getCrossTabStyle; until then it stays null, and copyTo and
   * saveContents use the field directly.
   */
  private ICrossTabStyle     crossTabStyle    = null;
  /**
   * Flat, row-major layout: all cells for row 0 come first, within a row all cells for column 0
   * come first, then one cell per summary field.
   */
  private ReportObjects      summaryCells     = new ReportObjects();
  private CrossTabGroupFormats rowFormats     = new CrossTabGroupFormats();
  private CrossTabGroupFormats columnFormats  = new CrossTabGroupFormats();

  private static final String CROSS_TAB_STYLE_TAG    = "CrossTabStyle";
  private static final String SUMMARY_CELLS_TAG      = "CrossTabSummaryCells";
  private static final String ROW_FORMATS_TAG    = "CrossTabRowFormats";
  private static final String COLUMN_FORMATS_TAG = "CrossTabColumnFormats";

  /**
   * With zero groups and fields, initialize leaves one row format, one column format and one
   * summary cell slot.
   */
  public CrossTabFormat ()
  {
    this.initialize(0, 0, 0);
  }

  public CrossTabFormat (int nbRowGroups, int nbColumnGroups, int nbSummarizedFields)
  {
    this.initialize(nbRowGroups, nbColumnGroups, nbSummarizedFields);
  }

  private CrossTabGroupFormats getRowFormats()
  {
    return this.rowFormats;
  }

  private void setRowFormats(CrossTabGroupFormats rowFormats)
  {
    this.rowFormats = rowFormats;
  }

  private CrossTabGroupFormats getColumnFormats()
  {
    return this.columnFormats;
  }

  private void setColumnFormats(CrossTabGroupFormats columnFormats)
  {
    this.columnFormats = columnFormats;
  }

  private ReportObjects getSummaryCells()
  {
    return this.summaryCells;
  }

  private void setSummaryCells(ReportObjects summaryCells)
  {
    this.summaryCells = summaryCells;
  }

  /**
   * Derives the per-section cell count from the current sizes with integer division. Example: 3
   * row formats, 2 column formats and 12 cells give 12 / 3 / 2 = 2 per section, and cell (1, 1, 0)
   * maps to 1 * (2 * 2) + 1 * 2 + 0 = 6. An empty row or column collection makes the division
   * throw ArithmeticException; initialize keeps both at one or more for non-negative group counts.
   */
  private int computeIndex (int rowIndex, int columnIndex, int summaryFieldIndex)
  {
    // Compute here the index of the IFieldObject in the collection
    int nbColumnSections = columnFormats.size();

    int nbSummaryObjectsInSection = (summaryCells.size() / rowFormats.size()) / columnFormats.size();

    // Gets the index of the IFieldObject in the collection
    return rowIndex * (nbColumnSections * nbSummaryObjectsInSection) + columnIndex * nbSummaryObjectsInSection + summaryFieldIndex;
  }

  private void adjustGroupLabelSizes (int nbSummarizedFields)
  {
    // Zero summarized fields is treated as one, so every group format keeps at least one summary
    // label slot.
    if (0 == nbSummarizedFields)
    {
      nbSummarizedFields = 1;
    }
    int size = rowFormats.size();
    int i;
    for (i = 0; i < size; i++)
    ((CrossTabGroupFormat)rowFormats.getCrossTabGroupFormat(i)).adjustGroupSummaryLabelSize(nbSummarizedFields);

    size = columnFormats.size();
    for (i = 0; i < size; i++)
    ((CrossTabGroupFormat)columnFormats.getCrossTabGroupFormat(i)).adjustGroupSummaryLabelSize(nbSummarizedFields);
  }

  /**
   * Reset summary cells collection to take into account the new values.
   */
  void resetSummaryCells (int nbSummarizedFields)
  {
    // A fresh collection is built, so any summary cells set earlier are dropped, not carried over.
    summaryCells = new ReportObjects();

    int nbObjects = nbSummarizedFields;
    // Example: 2 row groups, 1 column group and 0 fields give 3 * 2 * 1 = 6 cell slots.
    if (0 == nbSummarizedFields)
    {
      nbObjects = 1;
    }
    summaryCells.ensureSize(this.rowFormats.size() * this.columnFormats.size() * (nbObjects));
    // The original count is passed because adjustGroupLabelSizes does its own zero-to-one mapping.
    this.adjustGroupLabelSizes(nbSummarizedFields);
  }

  /**
   * Initializes the CrossTabFormat.
   * Row and column formats are recreated when their count does not match the
   * number of groups plus one, then the summary cells are reset.
   */
  void initialize (int nbRowGroups, int nbColumnGroups, int nbSummarizedFields)
  {
    // Formats are recreated only when the count is not already groups + 1, so matching formats
    // keep their settings. The summary cells and every format's summary labels are still reset
    // below.
    if (nbRowGroups + 1 != rowFormats.size())
    {
      rowFormats = CrossTabGroupFormats.createFormats(nbRowGroups + 1, nbSummarizedFields);
    }

    if (nbColumnGroups + 1 != columnFormats.size())
    {
      columnFormats = CrossTabGroupFormats.createFormats(nbColumnGroups + 1, nbSummarizedFields);
    }

    resetSummaryCells(nbSummarizedFields);
  }

  @Override
  public ICrossTabStyle getCrossTabStyle()
  {
    // hasContent calls this getter on both objects, so comparing creates a default style on each
    // side where none was set.
    if (crossTabStyle == null)
    {
      crossTabStyle = new CrossTabStyle();
    }
    return crossTabStyle;
  }

  @Override
  public void setCrossTabStyle(ICrossTabStyle crossTabStyle)
  {
    this.crossTabStyle = crossTabStyle;
  }

  @Override
  public IFieldObject getSummaryCell (int rowIndex, int columnIndex, int summaryFieldIndex)
  {
    // No range check is done here; an index outside its range can address a cell of another
    // section or fall outside the collection.
    int index = computeIndex(rowIndex, columnIndex, summaryFieldIndex );
    return (IFieldObject)summaryCells.getReportObject(index);
  }

  @Override
  public void setSummaryCell (int rowIndex, int columnIndex, int summaryFieldIndex, IFieldObject fieldObject)
  {
    int index = computeIndex(rowIndex, columnIndex, summaryFieldIndex );

    summaryCells.set(index, fieldObject);
  }

  @Override
  public ICrossTabGroupFormat getRowFormat (int index)
  {
    return rowFormats.getCrossTabGroupFormat(index);
  }

  public void setRowFormat (int index, ICrossTabGroupFormat groupFormat)
  {
    // Replaces the format at index, so the number of formats and the cell layout assumed by
    // computeIndex stay the same.
    rowFormats.set(index, groupFormat);
  }

  @Override
  public ICrossTabGroupFormat getColumnFormat (int index)
  {
    return columnFormats.getCrossTabGroupFormat(index);
  }

  public void setColumnFormat (int index, ICrossTabGroupFormat groupFormat)
  {
    columnFormats.set(index, groupFormat);
  }

  @Override
  public Object clone(boolean newObjects)
  {
    // The constructor first runs initialize, but copyTo then overwrites all four members.
    CrossTabFormat result = new CrossTabFormat();
    this.copyTo(result, newObjects);
    return result;
  }

  @Override
  public void copyTo(Object dest, boolean newObjects)
  {
    // A dest of another type throws ClassCastException here. A null dest throws
    // NullPointerException at the first setter.
    CrossTabFormat result = (CrossTabFormat) dest;

    // With newObjects false, or a null member, dest shares the same instances, so later edits
    // through either object show in both.
    if ((this.crossTabStyle != null) && newObjects)
    {
      result.setCrossTabStyle((ICrossTabStyle)this.getCrossTabStyle().clone(newObjects));
    } else {
      result.setCrossTabStyle(this.crossTabStyle);
    }

    if ((this.summaryCells != null) && newObjects)
    {
      result.setSummaryCells((ReportObjects)this.getSummaryCells().clone(newObjects));
    } else {
      result.setSummaryCells(summaryCells);
    }

    if ((this.columnFormats != null) && newObjects)
    {
      result.setColumnFormats((CrossTabGroupFormats)this.getColumnFormats().clone(newObjects));
    } else {
      result.setColumnFormats(this.columnFormats);
    }

    if ((this.rowFormats != null) && newObjects)
    {
      result.setRowFormats((CrossTabGroupFormats)this.getRowFormats().clone(newObjects));
    } else {
      result.setRowFormats(this.rowFormats);
    }
  }

  @Override
  public boolean hasContent(Object obj)
  {
    if (obj == null)
    {
      return false;
    }

    if (!(obj instanceof CrossTabFormat))
    {
      return false;
    }

    CrossTabFormat expected = (CrossTabFormat) obj;

    // Members are compared one by one through CloneUtil.hasContent, and the first mismatch returns
    // false.
    if (!(CloneUtil.hasContent(this.rowFormats, expected.getRowFormats())))
    return false;

    if (!(CloneUtil.hasContent(this.columnFormats, expected.getColumnFormats())))
    return false;

    if (!(CloneUtil.hasContent(this.getCrossTabStyle(), expected.getCrossTabStyle())))
    return false;

    if (!(CloneUtil.hasContent(this.summaryCells, expected.getSummaryCells())))
    return false;

    return(true);
  }

  @Override
  public Object createMember (String localName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
  {
    // ClassFactory builds the object from the element's attributes. It is stored only when the tag
    // names one of the four members and the result is not null. Unknown tags still return the
    // object, but nothing is stored. Loaded collections are kept as read, and computeIndex derives
    // its layout from their sizes.
    Object obj = ClassFactory.createObject(attributes, context, flags);

    if (localName.equals(this.CROSS_TAB_STYLE_TAG) )
    {
      if (obj != null)
        this.crossTabStyle = (ICrossTabStyle)obj;
    } else if (localName.equals(this.SUMMARY_CELLS_TAG) )
    {
      if (obj != null)
        this.summaryCells = (ReportObjects)obj;
    } else if (localName.equals(this.COLUMN_FORMATS_TAG) )
    {
      if (obj != null)
        this.columnFormats = (CrossTabGroupFormats)obj;
    } else if (localName.equals(this.ROW_FORMATS_TAG) )
    {
      if (obj != null)
        this.rowFormats = (CrossTabGroupFormats)obj;
    }

    return obj;
  }

  @Override
  public void readElement (String localName, String val, Attributes attributes, Map bindings)
  {
  }

  @Override
  public void endElement (String localName, Map bindings)
  {
  }

  @Override
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    // The root-element form wraps the contents in a fixed element name with header attributes
    // built from this class name.
    writer.writeStartElement( "PriteRio.CrossTabFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())) );
    this.saveContents(writer, context);
    writer.writeEndElement("PriteRio.CrossTabFormat");
  }

  @Override
  public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException
  {
    // The nested form writes the contents under the caller's element name instead of the fixed
    // root name.
    writer.writeStartObjectElement(localName, "2", this, context);
    this.saveContents(writer, context);
    writer.writeEndElement(localName);
  }

  @Override
  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeObjectElement( this.summaryCells, this.SUMMARY_CELLS_TAG, context );
    // The field, not getCrossTabStyle, is written, so a style never requested or set is passed as
    // null rather than created.
    writer.writeObjectElement( (com.jalrolor.xml.serialization.IXMLSerializable)this.crossTabStyle, this.CROSS_TAB_STYLE_TAG, context );
    writer.writeObjectElement(this.columnFormats, this.COLUMN_FORMATS_TAG, context );
    writer.writeObjectElement(this.rowFormats, this.ROW_FORMATS_TAG, context );
  }

  @Override
  public void startElement(String localName, Map bindings, Attributes attributes) {}
}
