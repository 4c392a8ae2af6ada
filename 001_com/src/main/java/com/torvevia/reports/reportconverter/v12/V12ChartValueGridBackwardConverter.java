package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.ValueGridKey;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SystemFieldProperties;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.dataengine.AnalysisValueGrid;
import com.jalrolor.reports.dataengine.GridKey;
import com.jalrolor.reports.dataengine.IAdvancedDataSource;
import com.jalrolor.reports.dataengine.ValueGridsAccessor;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *
 * This class implements the value grid conversion code to support
 * backward conversion.
 */
public class V12ChartValueGridBackwardConverter {

  private static Logger logger =
      Logger.getLogger("com.torvevia.reports.reportconverter.v12.V12ChartValueGridBackwardConverter");


  /**
   *
   * Verifies that two value types are the same or both numeric
   *
   * @param type1 ValueType 1
   * @param type2 ValueType 2
   *
   * @return boolean
   */
  private static boolean areTypesCompatible(ValueType type1, ValueType type2) {
    // Any two numeric types count as compatible even when they differ, for example an integer
    // value on a currency axis.
    if (type1 == type2) {
      return true;
    }
    if (type1.isNumeric() && type2.isNumeric()) {
      return true;
    }
    return false;
  }

  /**
   *
   * Sets the value into the grid
   *
   * @param isColHeader boolean flag
   * @param fieldDataV12 field data
   * @param crystalValueV12 value to be set
   */
  private static void setGridValue(boolean isColHeader, AnalysisValueGrid fieldDataV12, CrystalValue crystalValueV12) {
    // Column headers and row headers are stored through separate setters on the 12 grid;
    // setGridText below follows the same split.
    if (isColHeader) {
      fieldDataV12.addColumnHeaderValue(crystalValueV12);
    } else {
      fieldDataV12.addRowHeaderValue(crystalValueV12);
    }
  }

  /**
   *
   * Sets the text into the grid
   *
   * @param isColHeader boolean flag
   * @param entryIndex index
   * @param fieldDataV12 field data
   * @param text text to be set
   */
  private static void setGridText(boolean isColHeader, int entryIndex, AnalysisValueGrid fieldDataV12,
      String text) {
    if (isColHeader) {
      fieldDataV12.setColumnHeading(entryIndex, text);
    } else {
      fieldDataV12.setRowHeading(entryIndex, text);
    }
  }

  /**
   *
   * Method to get the value type of the data
   *
   * @param colHeader boolean flag
   * @param valueGridDef ValueGridDefinition
   *
   * @return ValueType
   */
  private static ValueType getDataValueType(boolean colHeader, ValueGridDefinition valueGridDef) {
    if (valueGridDef instanceof DetailValueGridDefinition) {
      DetailValueGridDefinition detailValueGridDef = (DetailValueGridDefinition) valueGridDef;
      // In auto data field mode the column type comes from the detail data field, with number as
      // the default when it is null.
      if (colHeader && detailValueGridDef.isForEachRecord()) {
        FieldDefinition dataField = detailValueGridDef.getEachRecordField();
        if (dataField != null) {
          return dataField.getBaseValueType();
        } else {
          return ValueType.number;
        }
      }
    }
    // Index 0 holds the column grouping and index 1 the row grouping; a missing field falls back
    // to string, which makes the caller skip storing a typed value.
    int dataFieldIndex = colHeader ? 0 : 1;
    if (dataFieldIndex < valueGridDef.getFieldCount()) {
      return valueGridDef.getField(dataFieldIndex).getValueType();
    } else {
      return ValueType.string;
    }
  }

  /**
   *
   * This method creates the corresponding 12 value from the 11.5 analysis value
   *
   * @param isColumnHeader boolean value
   * @param index index
   * @param valueGridDefV115 ValueGridDefinition 11.5
   * @param fComponentV115 field 11.5
   * @param fieldDataV12 field data 12
   */
  private static void populateGridEntry(boolean isColumnHeader, int index,
      ValueGridDefinition valueGridDefV115, com.dranetor.reports.common.value.CrystalValue fComponentV115,
      AnalysisValueGrid fieldDataV12) {

    if (fComponentV115 == null) {
      setGridValue(isColumnHeader, fieldDataV12, null);
    } else {
      CrystalValue crystalValueV12 = V12PrimitivesBackward.convertCrystalValue(fComponentV115);

      // The header text defaults to empty when the value is not a string and no formatting rule
      // applies.
      String headerStr = StringValue.empty.getString();
      // String values are used as header text directly without formatting.
      if (crystalValueV12 instanceof com.jalrolor.reports.common.value.StringValue) {
        headerStr = ((com.jalrolor.reports.common.value.StringValue) crystalValueV12).getString();
      } else {
        int dataFieldIndex = isColumnHeader ? 0 : 1;
        IGroupOptions groupingOpts = null;
        if (dataFieldIndex < valueGridDefV115.getGroupOptionsCount()) {
          groupingOpts = valueGridDefV115.getGroupOptions(dataFieldIndex);
        }
        // Group options take precedence; detail auto data field formatting uses the grid locale
        // and default system field properties only when no group options exist.
        if (groupingOpts != null) {
          headerStr = FormattedFieldValue.formatAsString(fComponentV115, groupingOpts, true, null,
              groupingOpts.getReportDefinition().getLocale()).getString();
        } else if (valueGridDefV115 instanceof DetailValueGridDefinition &&
            ((DetailValueGridDefinition) valueGridDefV115).isForEachRecord()) {
          Locale locale = valueGridDefV115.getLocale();
          ValueType type = fComponentV115.getValueType();
          FormattedFieldValue formattedVal = FormattedFieldValue.create(fComponentV115, type,
              SystemFieldProperties.forExport(locale, type, new FieldProperties()), locale, false);

          if (formattedVal != null) {
            headerStr = formattedVal.getFormattedText();
          }
        }
      }
      setGridText(isColumnHeader, index, fieldDataV12, headerStr);

      // The converted value is kept only for numeric or date/time axes, and only when its type
      // matches the axis type or both are numeric; a mismatch stores null but keeps the header
      // text.
      ValueType type = getDataValueType(isColumnHeader, valueGridDefV115);
      if (type.isNumeric() || type.isDateOrTime()) {
        if (areTypesCompatible(type, fComponentV115.getValueType())) {
          setGridValue(isColumnHeader, fieldDataV12, crystalValueV12);
        } else {
          setGridValue(isColumnHeader, fieldDataV12, null);
        }
      }
    }
  }

  /**
   *
   * This method converts the column headers of analysis grid to value grid
   *
   * @param valueGridDefinition ValueGridDefinition
   * @param valueGridV115 IValueGrid 11.5
   * @param valueGridV12 AnalysisValueGrid
   */
  private static void convertColumnHeaders(ValueGridDefinition valueGridDefinition, IValueGrid valueGridV115,
      AnalysisValueGrid valueGridV12) {

    int nCols = valueGridV115.getNColumns();

    for (int ci = 0; ci < nCols; ci++) {
      GroupPath path = valueGridV115.getColumnGroupPath(ci);
      Object fComponentV115 = valueGridV115.fetchColumnAssociatedValue(path);
      // NULL and UNINITIALIZED are both treated as an absent header value, so the header value is
      // cleared instead of converted.
      if (fComponentV115 == SpecialCrystalValue.NULL || fComponentV115 == SpecialCrystalValue.UNINITIALIZED) {
        fComponentV115 = null;
      }
      // Any other non-CrystalValue object is not a valid header and stops the conversion.
      if (fComponentV115 == null || fComponentV115 instanceof com.dranetor.reports.common.value.CrystalValue) {
        populateGridEntry(true, ci, valueGridDefinition, (com.dranetor.reports.common.value.CrystalValue)
            fComponentV115, valueGridV12);
      } else {
        if (fComponentV115 != null) {
          throw new IllegalStateException("Programming error, wrong value type!");
        }
      }

      Object attribute = valueGridV115.fetchColumnAssociatedAttribute(path);
      // Only ChartHighlightingItem attributes carry over; other attribute types are ignored.
      if (attribute != null && attribute instanceof ChartHighlightingItem) {
        ChartHighlightingItem item = (ChartHighlightingItem) attribute;
        valueGridV12.setLineHighlight(ci, true, item.getColour(), item.getPriority());
      }
    }

  }



  /**
   *
   * This method converts the row headers of analysis grid to value grid
   *
   * @param valueGridDefinition ValueGridDefinition
   * @param valueGridV115 IValueGrid 11.5
   * @param valueGridV12 AnalysisValueGrid
   */
  private static void convertRowHeaders(ValueGridDefinition valueGridDefinition, IValueGrid valueGridV115,
      AnalysisValueGrid valueGridV12) {

    int nRows = valueGridV115.getNRows();

    for (int ri = 0; ri < nRows; ri++) {
      GroupPath path = valueGridV115.getRowGroupPath(ri);
      Object fComponentV115 = valueGridV115.fetchRowAssociatedValue(path);
      // Same handling as the column headers: special values become an absent header value.
      if (fComponentV115 == SpecialCrystalValue.NULL || fComponentV115 == SpecialCrystalValue.UNINITIALIZED) {
        fComponentV115 = null;
      }
      if (fComponentV115 == null || fComponentV115 instanceof com.dranetor.reports.common.value.CrystalValue) {
        populateGridEntry(false, ri, valueGridDefinition, (com.dranetor.reports.common.value.CrystalValue)
            fComponentV115, valueGridV12);
      } else {
        if (fComponentV115 != null) {
          throw new IllegalStateException("Programming error, wrong value type!");
        }
      }

      Object attribute = valueGridV115.fetchRowAssociatedAttribute(path);
      if (attribute != null && attribute instanceof ChartHighlightingItem) {
        ChartHighlightingItem item = (ChartHighlightingItem) attribute;
        valueGridV12.setLineHighlight(ri, false, item.getColour(), item.getPriority());
      }
    }
  }

  /**
   *
   * Method to convert any 11.5 object to 12
   *
   * @param fComponentV115 object of 11.5
   *
   * @return CrystalValue
   */
  private static CrystalValue toCrystalValue(Object fComponentV115) {
    CrystalValue crystalValueV12 = null;
    if (fComponentV115 == null) {
      crystalValueV12 = null;
    } else if (fComponentV115 instanceof SpecialCrystalValue) {
      if (fComponentV115 == SpecialCrystalValue.UNINITIALIZED ||
          fComponentV115 == SpecialCrystalValue.NULL) {
        crystalValueV12 = null;
      } else {
        throw new IllegalStateException("Programming error, wrong value type!");
      }
    } else if (fComponentV115 instanceof com.dranetor.reports.common.value.CrystalValue) {
      crystalValueV12 =
          V12PrimitivesBackward.convertCrystalValue(
          (com.dranetor.reports.common.value.CrystalValue) fComponentV115);
    } else {
      throw new IllegalStateException("Programming error, wrong value type!");
    }
    return crystalValueV12;
  }


  /**
   *
   * Converts an 11.5 value grid of a chart object into a 12 analysis value grid.
   *
   * @param valueGridV115 value grid
   * @param chartObject chart object
   * @param gridKeyV12 grid key
   *
   * @return AnalysisValueGrid
   */
  static AnalysisValueGrid convertValueGrid(IValueGrid valueGridV115, VisualizationObject chartObject,
      GridKey gridKeyV12) {

    if (logger.isInfoEnabled()) {
      String msg = "Converting anslysis value grid, ReportObject:" + chartObject.getName() + ", RecordNumber:" +
          gridKeyV12.getIndex();
      logger.info(msg);
    }

    int nRows;
    int nCols;
    int nValuesPerCell;
    ValueGridDefinition valueGridDefinition = chartObject.getValueGridDefinition();
    int nDataFields;
    boolean isAutoDataField = false;
    ValueGridType chartType = valueGridDefinition.getType();
    nDataFields = valueGridDefinition.getGroupOptionsCount();
    // A detail grid in auto data field mode is treated as one data field; if isForAllRecords() also holds it
    // overrides this to zero, so the check order decides the final count.
    if (chartType == ValueGridType.DETAIL) {
      DetailValueGridDefinition detailValueGridDef = (DetailValueGridDefinition) valueGridDefinition;
      if (detailValueGridDef.isForEachRecord()) {
        isAutoDataField = true;
        nDataFields = 1;
      }
      if (detailValueGridDef.isForAllRecords()) {
        nDataFields = 0;
      }
    }

    AnalysisValueGrid valueGridV12 = null;

    //Chart with two grouping fields keeps its rows and columns
    if (nDataFields == 2) {
      nRows = valueGridV115.getNRows();
      nCols = valueGridV115.getNColumns();
      nValuesPerCell = valueGridV115.getNValuesPerCell();
      // More than one value per cell is still converted but is only logged, since the chart may
      // not render every value.
      if (nValuesPerCell != 1) {
        if (logger.isInfoEnabled()) {
          String msg = "Not fully supported chart Object: " + chartObject.getName() +
              ", nRows: " + nRows + ", nColumns: " + nCols + ", nValuesPerCell: " + nValuesPerCell;
          logger.info(msg);
        }
      }
      valueGridV12 = ValueGridsAccessor.createGrid(gridKeyV12, nRows, nCols, nValuesPerCell);
      convertColumnHeaders(valueGridDefinition, valueGridV115, valueGridV12);
      convertRowHeaders(valueGridDefinition, valueGridV115, valueGridV12);
      for (int c = 0; c < nCols; c++) {
        for (int r = 0; r < nRows; r++) {
          for (int p = 0; p < nValuesPerCell; p++) {
            Object fComponentV115 = valueGridV115.fetchCellValue(r, c, p);
            valueGridV12.setValue(r, c, p, toCrystalValue(fComponentV115));
          }
          // Highlighting is read only from value index 0 of each cell, so attributes on later
          // values are dropped in this branch.
          Object attribute = valueGridV115.fetchCellAttribute(r, c, 0);
          if (attribute != null && attribute instanceof ChartHighlightingItem) {
            ChartHighlightingItem item = (ChartHighlightingItem) attribute;
            valueGridV12.setCellHighlight(r, c, item.getColour(), item.getPriority());
          }
        }
      }
    } else if (nDataFields == 1 || nDataFields == 0) {
      nRows = valueGridV115.getNRows();
      nCols = valueGridV115.getNColumns();
      nValuesPerCell = valueGridV115.getNValuesPerCell();
      // Any other row count cannot be folded into the value-per-cell layout, so it fails rather
      // than losing data.
      if (nRows != 1) {
        throw new IllegalStateException("Programming error, unsupported chart type!");
      }
      // Zero data fields means no grouping at all, so only a single column is valid.
      if (nDataFields == 0 && nCols != 1) {
        throw new IllegalStateException("Programming error, unsupported chart type!");
      }
      valueGridV12 = ValueGridsAccessor.createGrid(gridKeyV12, nValuesPerCell, nCols);
      convertColumnHeaders(valueGridDefinition, valueGridV115, valueGridV12);

      // Row headers here come from summary field names, not from group values; grids of type CROSS_TAB
      // get no row text.
      if (chartType != ValueGridType.CROSS_TAB) {
        int nSummaryFields = valueGridDefinition.getSummaryCount();

        for (int s = 0; s < nSummaryFields; s++) {
          SummaryFieldDefinition summaryField = valueGridDefinition.getSummaryField(s);

          if (summaryField != null) {
            String headerStr = summaryField.getDisplayName();
            // For detail grids the raw field name replaces the summary name when auto data field
            // is on, or when getSummaryFieldFlag(s) holds for that summary index.
            if (chartType == ValueGridType.DETAIL) {
              FieldDefinition fieldDef = summaryField.getSummarizedField();
              CrystalAssert.ASSERT(fieldDef != null);
              if (isAutoDataField) {
                headerStr = fieldDef.getDisplayName();
              } else {
                DetailValueGridDefinition detailValueGridDef = (DetailValueGridDefinition) valueGridDefinition;
                if (detailValueGridDef.getSummaryFieldFlag(s)) {
                  headerStr = fieldDef.getDisplayName();
                }
              }
            }
            // Summary index s is written as row header s, which matches the value index p used for
            // rows below.
            valueGridV12.setRowHeading(s, headerStr);
          }
        }
      }

      for (int c = 0; c < nCols; c++) {
        for (int r = 0; r < nRows; r++) {
          for (int p = 0; p < nValuesPerCell; p++) {
            Object fComponentV115 = valueGridV115.fetchCellValue(r, c, p);
            // The row index r is always 0 here, so the value index p is used as the 12 row.
            valueGridV12.setValue(p, c, toCrystalValue(fComponentV115));

            Object attribute = valueGridV115.fetchCellAttribute(r, c, p);
            if (attribute != null && attribute instanceof ChartHighlightingItem) {
              ChartHighlightingItem item = (ChartHighlightingItem) attribute;
              valueGridV12.setCellHighlight(p, c, item.getColour(), item.getPriority());
            }
          }
        }
      }
    } else {
      // More than two data fields has no mapping to the 12 grid layout.
      throw new IllegalStateException("Programming, the chart type is not supported!");
    }
    return valueGridV12;
  }

  /**
   *
   * Creates the 12 grid key that corresponds to an 11.5 value grid key.
   *
   * @param gridKeyV115       grid key in 11.5 format
   * @param reportDocumentV12 Document
   * @param dataSourceMap     mapping
   *
   * @return the grid key in 12 format
   */
  static GridKey createGridKey(ValueGridKey gridKeyV115, ReportDocument reportDocumentV12,
      Map<IDataSource, IAdvancedDataSource> dataSourceMap) {

    int dataSourceIndex = gridKeyV115.getGridIndex();
    IDataSource d115 = gridKeyV115.getDataSource();

    // The 11.5 data source is mapped to its 12 counterpart through the shared conversion map; the
    // index from the 11.5 key is passed through unchanged.
    IAdvancedDataSource iv12 = dataSourceMap.get(d115);

    // The analysis object is looked up by name in the 12 document, so both documents must use the
    // same object name.
    AnalysisObject analysisObject = (AnalysisObject) reportDocumentV12.lookupNamedObject(gridKeyV115.getReportObject()
        .getName());

    return ValueGridsAccessor.createKey(analysisObject, dataSourceIndex, iv12);
  }
}
