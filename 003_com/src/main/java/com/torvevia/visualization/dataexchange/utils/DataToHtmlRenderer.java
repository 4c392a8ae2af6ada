package com.torvevia.visualization.dataexchange.utils;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.dataexchange.consumer.DataHandler;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;

import java.util.ArrayList;

/**
 * Renders the content of a DataHolder as an HTML table.
 */
public class DataToHtmlRenderer {

  /** line separator system property */
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /** empty cell */
  private static final String EMPTY_CELL = "<TD></TD>";

  /** row span counters (one per row dimension). used to optimize table format */
  private int [] rowSpanCounterList_;

  /**
   * PRIVATE: encodes a value as HTML text
   */
  private static String escapeHtml(Object value)
  {
    String str = String.valueOf(value);
    StringBuffer out = new StringBuffer(str.length());
    for(int i = 0; i < str.length(); i++)
    {
      char c = str.charAt(i);
      switch(c)
      {
        case '&':  out.append("&amp;");  break;
        case '<':  out.append("&lt;");   break;
        case '>':  out.append("&gt;");   break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;");  break;
        default:   out.append(c);
      }
    }
    return out.toString();
  }
  
  /**
   * PRIVATE: builds the row header (dimension names)
   */
  private void buildRowHeaders(StringBuffer sb, DimensionLabels[] dlList, 
    DimensionLabelsAdapter[] dlAdapterList, int nSerieCount, String [] mvList)
  {
    sb.append(LINE_SEPARATOR);
    
    sb.append("<TR>");
    
    // intersection cell
    sb.append(EMPTY_CELL);      
    
    // add data header cells for row dimensions
    if(dlList != null)
    {
      for(int i = 0; i < dlList.length; i++)
      {
        // add dimension header
        sb.append( new StringBuffer().append("<TH class=\"dimTitle\">").append(escapeHtml(dlAdapterList[i].getTitle())).append(":").append("</TH>").toString() );
      }
    }
    else
    {
      sb.append(EMPTY_CELL);
    }
    
    // measure titles
    
    for(int i = 0; i < nSerieCount; i++)
    {
      // With a single measure, one empty cell per serie keeps the column count aligned with the
      // data cells, which also emit one cell per serie.
      if(mvList.length > 1)
      {
        for(int j = 0; j < mvList.length; j++) 
        {
          sb.append("<TD>");
          sb.append(escapeHtml(mvList[j]));  // measure title
          sb.append("</TD>");
        }
      }
      else
      {
        // single measure: no title
        sb.append(EMPTY_CELL);
      }
    }

    sb.append("</TR>");
      
  }
  
  /**
   * PRIVATE: builds the next row header cells
   */
  private void buildNextRowHeaderCells(StringBuffer sb, IMember[] rowMember, DimensionLabels[] dlList)
  {
    // init spanning counter list if needed
    if(rowSpanCounterList_ == null)
    {
      // Counters are created lazily on the first row and sized by the row dimension count;
      // format() resets them to null so a second call starts fresh.
      rowSpanCounterList_ = new int[dlList.length];
    }
    
    sb.append("<TD></TD>");
    
    // add row headers cells (dimension labels)
    for(int i = rowMember.length - 1; i >= 0; i--)
    {
      // check rowMember[i] row spanning
      int iIndexRange = rowMember[i].getIndexRange();
      // A counter above 1 means a cell opened on an earlier row still covers this one, so no cell
      // is emitted for this level; the counter drops by one per row until the span ends.
      if(rowSpanCounterList_[i] > 1)   // intermediate spanned cell
      {
        rowSpanCounterList_[i]--;
      }
      else 
      {
        // first spanned cell 
        if(iIndexRange > 1)
        {
          sb.append( new StringBuffer().append("<TH ROWSPAN=\"").append(iIndexRange).append("\" class=\"level").append(rowMember[i].getLevel()).append("\">").toString());
          // Store the span so the next iIndexRange - 1 rows skip this level; e.g. a range of 3
          // emits one TH here and suppresses the cell on the next two rows.
          rowSpanCounterList_[i] = iIndexRange;
          
        }
        else    {      // no span
          sb.append( new StringBuffer().append("<TD class=\"level").append(rowMember[i].getLevel()).append("\">").toString() ); // level info

        }

        // add dimension label value
        sb.append(escapeHtml(rowMember[i].getValue()));
        
        if(iIndexRange > 1) 
        {
          sb.append("</TH>");
        }
        else    
        {
          sb.append("</TD>");
        }
      }
    }
  }  

  /**
   * PRIVATE: builds all data cells
   */
  private void buildDataCells(StringBuffer sb, int rowIndex, IValuesGrid[] measureGridsArray)
  {
    // create measures specific data series
    double[][] values = new double[measureGridsArray.length][];
    
    // get series (row for current axis range index)
    for(int i = 0; i < measureGridsArray.length; i++)
    {
      values[i] = measureGridsArray[i].getSerie(rowIndex, 0);      
    }
    
    // All grids are assumed to return series of the same length as the first one; an empty grid
    // array fails here with an index error.
    int serieLength = values[0].length;
    
    // loop through series indexes, then through measures
    for(int i = 0; i < serieLength; i++)
    {
      for(int j = 0; j < values.length; j++)
      {
        sb.append( "<TD>" );       
        
        // 1.7E308 marks a missing value
        if(values[j][i] != 1.7E308)
        { 
          sb.append( values[j][i] );          
        }
        else
        {
          sb.append("#NA#");
        }
        
        sb.append("</TD>");
        
      }
    }  
  }
  
  /**
   * PRIVATE: builds the column headers (dimension names & members)
   */
  private void buildColumnHeaders(StringBuffer sb, IDimensionLabelsIterator iter, 
    DimensionLabels[] dlList, DimensionLabelsAdapter[] dlAdapterList,
    int cellGap, int colGap)
  {
    if (iter == null)
    {
      return;
    }

    // list of columns lines (one for each level in dim list)
    StringBuffer[] linesList          = new StringBuffer[dlList.length];
    int[]          colSpanCounterList = new int[dlList.length];
        
    // fill up html linesList with leaf columns
    while(iter.hasLeaves())
    {
      IMember[] colMember = iter.nextLeaf();   // for each leaf we add one column      
      
      for(int i = 0; i < colMember.length; i++)
      {        
        StringBuffer sbLine = linesList[i];     // join column lines
        
        if(sbLine == null) 
        {
          sbLine = new StringBuffer();          // instantiate a new line for this member
        
          sbLine.append(LINE_SEPARATOR);        // line break
          sbLine.append( "<TR>" );
          sbLine.append( new StringBuffer().append("<TH class=\"dimTitle\">").append(escapeHtml(dlAdapterList[colMember[i].getDimensionIndex()].getTitle())).append(":").append("</TH>").toString() );

          // add a fake cell for row header
          sbLine.append("<TD></TD>");
          
          // add a fake cells depending on cellGap (crossed dimension depth)
          if(cellGap > 1) 
          {
            // Adds cellGap - 1 filler cells, so that together with the cell above there is one
            // cell per row dimension; e.g. a cellGap of 3 adds 2 more.
            int cellGapCount = cellGap;
            while(cellGapCount > 1) 
            {
              cellGapCount--;
              sbLine.append("<TD></TD>");
            }
          }
                    
          linesList[i] = sbLine;                // store current node line          
        }
        
        int iIndexRange = colMember[i].getIndexRange();
        if(colSpanCounterList[i] > 1)   // intermediate spanned cell
        {
          colSpanCounterList[i]--;
        }
        else 
        {
          // first spanned cell 
          if(iIndexRange > 1)
          {
            // Each spanned member covers its leaf columns times the measure count; e.g. a range of
            // 2 with 3 measures gives COLSPAN 6, matching the data cells below.
            sbLine.append( new StringBuffer().append("<TH COLSPAN=\"").append(iIndexRange * colGap).append("\" class=\"level").append(colMember[i].getLevel()).append("\">").toString());
            // The counter counts leaves, not HTML columns, because it is decremented once per
            // leaf.
            colSpanCounterList[i] = iIndexRange;
          }
          // no span
          else if(colGap > 1) // span for measures
          {
            sbLine.append( new StringBuffer().append("<TH COLSPAN=\"").append(colGap).append("\" class=\"level").append(colMember[i].getLevel()).append("\">").toString());            
          }
          else
          {
            sbLine.append( new StringBuffer().append("<TD class=\"level").append(colMember[i].getLevel()).append("\">").toString() ); // level info
          }
          
          // add dimension label
          sbLine.append( escapeHtml(colMember[i].getValue()) );
          
          if(iIndexRange > 1)
          {
            sbLine.append( "</TH>" );    // close join cell
          }
          else if(colGap > 1)
          {
            sbLine.append( "</TH>" );    // close join cell           
          }
          else
          {
            sbLine.append( "</TD>" );    // close cell
          }
        }
      }
    }
    
    // html line building: for each stringbuffer in linesList
    for(int i = linesList.length - 1; i >= 0; i--)  // in order to start with the deepest level that is last filled
    {
      // A level that no leaf reached leaves its entry null, and appending null writes the text
      // "null".
      sb.append( linesList[i] );        // add line
      sb.append("</TR>");              // close line
    }
    
  }
  
  
  /**
   * Appends the HTML table rendering of the given data to the buffer.
   * 
   * @param sb buffer receiving the HTML code
   * @param database data to render
   * @throws VisualizationInternalException if the data is not properly set
   */
  public void format(StringBuffer sb, DataHolder database)
  {    
    // reset row span counters
    rowSpanCounterList_ = null;
    
    // Checked after the span counters are reset, so a failed call still leaves the renderer with
    // no stale counters.
    if(database == null || database.getDataAdapter() == null || database.getDataDescriptor() == null)
    {
      throw new VisualizationInternalException("Sorry, database is not properly set");
    }
    
    DatasetAdapter            dsa = database.getDataAdapter().getDataset();
    int nAxisCount                = database.getDataDescriptor().getDatasetDescriptor().getAxisList().length;       // axis count
    
    ArrayList measureGrids = new ArrayList();    
    
    if(dsa.isFlat()) 
    {
      // A flat dataset contributes only the first measure grid of the first group, and the table
      // then shows a single "All Measures" title.
      measureGrids.add(dsa.getValueGroupList()[0].getMeasureValuesList()[0].getGridCallback());
    }
    else
    {
      // collect the grids of all measures
      MeasureValuesGroupAdapter[] mvgList = dsa.getValueGroupList();

      for(int i = 0; i < mvgList.length; i++)
      {
        MeasureValuesAdapter[] mvList = mvgList[i].getMeasureValuesList();
        
        for(int j = 0; j < mvList.length; j++)
        {
          measureGrids.add(mvList[j].getGridCallback());
        }
      }
      
    }     
    
    // Axis 0 feeds the column headers and axis 1 the row headers; with only one axis there is no
    // row iterator and cellGap stays 0.
    IDimensionLabelsIterator rootColumnDimIter  = dsa.getLabelsIterator(0, 0);      // 1st axis holds the column dimensions
    IDimensionLabelsIterator rootRowDimIter     = null;
    int cellGap                 = 0;
    
    // check nAxis > 1
    if(nAxisCount > 1)
    {
      rootRowDimIter = dsa.getLabelsIterator(1, 0);                                   // 2nd axis holds the row dimensions
      // cellGap is the row dimension count, used to pad each column header line past the row
      // header columns.
      cellGap = database.getDataDescriptor().getDatasetDescriptor().getAxisList()[1].getDimensionLabelsList().length;
    }
    
    ArrayList measureTitles = new ArrayList();
    
    if(dsa.isFlat()) 
    {
      measureTitles.add("All Measures");
    }
    else
    {          
      MeasureValuesGroup[] mvgDescriptorList = database.getDataDescriptor().getDatasetDescriptor().getValueGroupList();
      
      for(int i = 0; i < mvgDescriptorList.length; i++)
      {
        MeasureValues[] mvList = mvgDescriptorList[i].getMeasureValuesList();
        
        for(int j = 0; j < mvList.length; j++)
        {
          measureTitles.add(DataHandler.getDataContainerAdapter(database.getDataDescriptor(), database.getDataAdapter(), mvList[j]).getTitle());
        }
      }    
      
    }
    
    IValuesGrid[] measureGridsArray = (IValuesGrid[]) measureGrids.toArray(new IValuesGrid[0]);      
    
    // build table
    int nRowCount = 0;
    
    sb.append( "<TABLE BORDER=\"2\" CELLPADDING=\"4\">" );
    
    // 1. dimension labels
    
    buildColumnHeaders(sb, rootColumnDimIter, database.getDataDescriptor().getDatasetDescriptor().getAxisList()[0].getDimensionLabelsList(), 
      database.getDataAdapter().getDataset().getAxisList()[0].getDimensionLabelsList(), cellGap, measureGrids.size());    
    
    buildRowHeaders(sb, 
      nAxisCount > 1 ? database.getDataDescriptor().getDatasetDescriptor().getAxisList()[1].getDimensionLabelsList() : null, 
      nAxisCount > 1 ? database.getDataAdapter().getDataset().getAxisList()[1].getDimensionLabelsList() : null, 
      measureGridsArray[0].getSerie(0,0).length,
      (String[]) measureTitles.toArray(new String[0]));
    
    // check nAxis > 1
    if(nAxisCount > 1)
    {
     
      while(rootRowDimIter.hasLeaves())
      {
        sb.append(LINE_SEPARATOR);
        
        sb.append( "<TR>" );
        
        // row header cells for each dimension level of row axis
        buildNextRowHeaderCells(sb, rootRowDimIter.nextLeaf(), database.getDataDescriptor().getDatasetDescriptor().getAxisList()[1].getDimensionLabelsList());
        
        // data cells
        buildDataCells(sb, nRowCount, measureGridsArray);
        
        sb.append( "</TR>" );
        
        // The row index passed to the grids is the leaf order of the row iterator, so leaves and
        // grid rows must line up one to one.
        nRowCount++;
      }
    }
    else
    {
      sb.append( "<TR>" );
      
      // no row axis: empty header cells
      sb.append("<TD></TD>");
      
      sb.append("<TD></TD>");
      
      // data cells
      buildDataCells(sb, nRowCount, measureGridsArray);
      
      sb.append( "</TR>" );      
    }
        
    sb.append( LINE_SEPARATOR );
    sb.append( "</TABLE>" );   
  }
  
}
