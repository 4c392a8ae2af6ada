/*
 * Builds one grid cell from the current record's field values. populate fills the summary values,
 * then the label text, then an optional chart highlight color, and each step reads fields through
 * the supplied IFetchFieldValues. The three results are kept in fields and read back through the
 * getters. populate must run before getCellValue or getCellValueCount, because both use a list
 * that only populate creates.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.ChartHighlightingItem;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormattedFieldValue;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.totaller.totallerinfo.DetailTotallerInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GridCellForEachRecord
{
   /**
    * Starts empty; loadCellText leaves it unchanged when the label field's value is null.
    */
   private String cellText = "";
   /**
    * Holds one entry per summary field of the value grid, in the grid's summary order, with null
    * where a summary field is undefined; stays null until populate runs.
    */
   private ArrayList cellValues = null;
   /**
    * Set only when a chart highlighting item matches; otherwise it keeps its earlier value, which
    * is null on a fresh object.
    */
   private Color highlightColor = null;

   public GridCellForEachRecord()
   {
   }


   public String getCellText()
   {
       return this.cellText;
   }


   public CrystalValue getCellValue(int valueIndex) {
          // An index at or past the summary count yields null instead of throwing; stored null
          // entries also come back as null.
          if(valueIndex < this.cellValues.size()) {
              return (CrystalValue)this.cellValues.get(valueIndex);
          }
          else {
              return null;
          }
    }

   public int getCellValueCount()
   {
       return this.cellValues.size();
   }

   /**
    * returns the color needed to chart the data for this cell
    * @return null if no highlight was found
    */
   public Color getHighlightColor()
   {
      return highlightColor;
   }


   public void populate(DetailTotallerInfo totallerInfo, FieldProperties fieldProperties,
                        Locale locale,
                        IFetchFieldValues fieldFetcher, int valueIndex)
      throws FieldFetchException
   {
      // The three steps read none of each other's results, so the order only decides which fields
      // are already updated when a FieldFetchException stops populate partway.
      loadCellValues(totallerInfo, fieldFetcher, valueIndex);
      loadCellText(totallerInfo, fieldProperties, locale, fieldFetcher, valueIndex);
      applyHighlightColor(totallerInfo, fieldFetcher, valueIndex);
   }


   private void loadCellValues(DetailTotallerInfo totallerInfo, IFetchFieldValues fieldFetcher, int valueIndex)
      throws FieldFetchException
   {
      DetailValueGridDefinition valueGrid = totallerInfo.getValueGrid();
      int count = valueGrid.getSummaryCount();
      // A fresh list replaces any earlier one, sized to the summary count; with zero summaries the
      // cell has no values.
      this.cellValues = new ArrayList(count);
      for (int i = 0; i < count; i++)
      {
         SummaryFieldDefinition currentSummaryField = valueGrid.getSummaryField(i);
         if (currentSummaryField != null)
         {
            CrystalValue cv = fieldFetcher.fetchFieldValue(currentSummaryField.getField());
            // Here i always equals the list size, so add(i, ...) appends and keeps entry i aligned
            // with summary i; e.g. three summaries with the second undefined give [v0, null, v2].
            this.cellValues.add(i, cv);
         }
         else
         {
            this.cellValues.add(i, null);
         }
      }

   }

	// Without a label field the record index is used as the cell text.
	void loadCellText(DetailTotallerInfo totallerInfo, FieldProperties fieldProperties,
																Locale locale,
																IFetchFieldValues fieldFetcher, int valueIndex)
																	throws FieldFetchException
	{

	   FieldDefinition fd = totallerInfo.getValueGrid().getEachRecordField();
	   CrystalValue cv = null;
	   if (fd == null)
	   {
	      // e.g. valueIndex 7 gives the text "7".
	      this.cellText = String.valueOf(valueIndex);
	   }
	   else
	   {
	      FormattedFieldValue ffv = null;
	      cv = fieldFetcher.fetchFieldValue(fd);
	      if (cv != null)
	      {
	         ValueType vt = fd.getValueType();
	         // String values are used raw, without the field's formatting properties; any other
	         // type is formatted with the current properties for this fetcher and the given
	         // locale.
	         if (vt == ValueType.stringType)
	         {
	            this.cellText = ((StringValue)cv).getString();
         }
	         else
	         {
	            this.cellText = FormattedFieldValue.create(cv, vt, fieldProperties.getCurrentProperties(fieldFetcher), locale, true).getFullText();
	         }
	      }
   	}
   }

   /**
    * Looks for a chart highlighting item that yields a color for the
    * field value of this record. If several items match, the color of
    * the first one found is used.
    *
    * @param totallerInfo  holds the chart with the highlighting items
    * @param fieldFetcher  supplies the field values to match on
    */
   private void applyHighlightColor(DetailTotallerInfo totallerInfo,
                 IFetchFieldValues fieldFetcher, int valueIndex)
   throws FieldFetchException
   {
      AnalysisObject ao = totallerInfo.getAnalysisObject();
      ChartObject co = null;
      // instanceof is false for null, so a missing analysis object also returns early below.
      if (ao instanceof ChartObject)
      {
         co = (ChartObject)ao;
      }

      if (co == null)
      {
        return;
      }
      ChartStyle style = co.getChartStyle();
      List highlightItems = null;
      if (style != null)
      {
         highlightItems = style.getHighlightingItems();
      }
      if (highlightItems == null)
      {
        return;
      }
      Color matchingColor = null;
      int size = highlightItems.size();
      // Items are tried in list order, and an item whose field value is null is skipped without
      // asking it for a color; e.g. with items A (null value), B (no color) and C (red), the loop
      // skips A, gets null from B and stops at C with red.
      for (int i = 0; i < size; ++i)
      {
        ChartHighlightingItem chi = (ChartHighlightingItem)highlightItems.get(i);
        FieldDefinition field = chi.getField();
        CrystalValue cv = fieldFetcher.fetchFieldValue(field);
        if (cv != null)
        {
           matchingColor = chi.getHighlightColor(field, cv);
           if (matchingColor != null)
           {
              break;
           }
        }
      }

      // With no match the previous color is kept rather than reset to null.
      if (matchingColor != null)
      {
        this.highlightColor = matchingColor;
      }
   }
}
