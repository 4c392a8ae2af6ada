/*
 * Turns a value grid of summarized report values into chart data for a graphic instance, renders
 * that graphic, and maps its image-map elements back to report field contexts. buildDataAdapter
 * walks the definition's dimension records and then its measure records. For each one it finds the
 * matching container adapter in the graphic's own dataset and fills it with translated string
 * labels (dimensionData) or doubles (measureData). measureData lays out the doubles according to
 * axisLayout. renderGraphic installs that adapter before drawing, so the adapter must be built
 * first. regionsOf and contextsOf then read the drawn map, and the highlight helpers pack colour
 * lists into Base64 strings that are set as graphic properties.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.DataContext;
import com.torvevia.visualization.dataexchange.DimensionLabelsContext;
import com.torvevia.visualization.dataexchange.data.Data;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DataContainerAdapter;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;
import com.torvevia.visualization.graphic.RegionCoordinates;
import com.torvevia.visualization.graphic.RegionShape;
import com.torvevia.visualization.graphic.VisuString;
import com.torvevia.visualization.map.GraphicMapElement;
import com.torvevia.visualization.map.IGraphicMap;
import com.torvevia.visualization.pfjgraphics.PFJDriverUtils;
import com.torvevia.visualization.rendering.RenderEngine;
import com.torvevia.visualization.rendering.RenderFormat;
import com.dranetor.reports.common.Base64;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.VisualizationContext;
import com.dranetor.reports.common.VisualizationRegion;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CVOMUtils;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SystemFieldProperties;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;
import com.dranetor.reports.reportdefinition.VisualizationDefinition;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CVOMFormatUtils {
    /**
     * How the grid dimensions feed the chart axes. ROW and COLUMN are used when there is a single
     * dimension record. ROW_COLUMN stores measure data as [row][col] and COLUMN_ROW as [col][row].
     * NONE is left when two records do not resolve to axis 0 or 1.
     */
    static enum AxisLayout {
        NONE, ROW, COLUMN, ROW_COLUMN, COLUMN_ROW;

        public static final AxisLayout[] getAll() {
            return values().clone();
        }

        /**
         * Enum.valueOf needs the exact constant name: an unknown name throws
         * IllegalArgumentException and null throws NullPointerException.
         */
        public static AxisLayout fromName(String strLayout) {
            return Enum.valueOf(AxisLayout.class, strLayout);
        }
    }

    /**
     * Fills the graphic's own DataAdapter in place and returns that same adapter. Dimension
     * containers receive one label per grid row or column. Measure containers receive doubles and
     * a title: the measure id is first replaced by the translation of its summary key, if there is
     * one, and that result is then translated again.
     */
    public static DataAdapter buildDataAdapter(GraphicInstance graphic, IValueGrid grid, ValueGridDefinition stub,
            Map<String, String> translations) {
        DataDescriptor descriptor = graphic.getDataDescriptor();
        DataAdapter adapter = descriptor.getDataAdapter();
        DatasetAdapter ds = adapter.getDataset();

        // The record lists are raw, so each element is cast; an element of another record type
        // throws ClassCastException.
        Iterator it = stub.getDimensionRecords().iterator();
        while (it.hasNext()) {
            VisualizationDataMapper.VisualizationDimensionMapRecord record =
                (VisualizationDataMapper.VisualizationDimensionMapRecord) it.next();
            DataContainer container = record.getContainer();
            // The container must be registered in the descriptor's axes; otherwise the axis or
            // label index lookups fail before any data is set.
            DataContainerAdapter containerAdapter = findContainerAdapter(ds, descriptor, container);
            containerAdapter.setData(dimensionData(stub, grid, container, translations));
        }

        it = stub.getMeasureRecords().iterator();
        while (it.hasNext()) {
            VisualizationDataMapper.VisualizationMeasureMapRecord record =
                (VisualizationDataMapper.VisualizationMeasureMapRecord) it.next();
            MeasureValues mv = record.getValues();
            DataContainerAdapter containerAdapter = findContainerAdapter(ds, descriptor, mv);
            containerAdapter.setData(measureData(grid, stub, record, descriptor));
            String internalName = mv.getId();
            // summaryKey yields null when the record index is past the summary count, and mapText
            // then skips the key lookup and translates only the id.
            String key = summaryKey(stub, record.getIndex());
            containerAdapter.setTitle(mapText(internalName, key, translations));
        }
        return adapter;
    }

    /**
     * Builds a lookup key of four fields, each closed by "|": operation code, summarized field
     * formula name, then the second field or parameter. For example, operation code 0 on field
     * Amount gives "|0|Amount||", code 10 with second field Qty gives "|10|Amount|Qty|", and code
     * 14 with parameter 5 gives "|14|Amount|5|". A null summary gives "||||", the same shape with
     * every field empty.
     */
    private static String summaryKey(ValueGridDefinition stub, int summaryIndex) {
        String SEP = "|";
        if (summaryIndex >= stub.getSummaryCount()) {
            return null;
        }
        SummaryFieldDefinition summary = stub.getSummaryField(summaryIndex);
        if (summary == null) {
            return "||||";
        }

        StringBuilder sb = new StringBuilder(SEP);
        SummaryOperation op = summary.getOperation();
        sb.append(op.getCode());
        sb.append(SEP);
        FieldDefinition field = summary.getSummarizedField();
        if (field != null) {
            sb.append(field.getFormulaName());
        }
        sb.append(SEP);
        FieldDefinition f2;

        switch (op.getCode()) {
        // operations that use a second field
        case 10:
        case 11:
        case 12:
            f2 = summary.getSecondField();
            if (f2 != null) {
                sb.append(f2.getFormulaName());
            }
            break;
        // operations that use a parameter
        case 14:
        case 15:
        case 16:
        case 18:
            Object param = summary.getParameter();
            // StringBuilder.append(Object) writes "null" for a null parameter, so the key then
            // carries that text.
            sb.append(param);
            break;
        default:
            break;
        }
        sb.append(SEP);
        return sb.toString();
    }

    /**
     * Resolves the group options for the condition field fed by this container. An index outside 0
     * to groupOptionsCount-1 gives null, and labels are then formatted with default export
     * properties instead.
     */
    private static IGroupOptions groupOptionsFor(ValueGridDefinition stub, DataContainer container) {
        int index = stub.getConditionFieldIndexByContainer(container);
        if (index >= 0 && index < stub.getGroupOptionsCount()) {
            return stub.getGroupOptions(index);
        }
        return null;
    }

    /**
     * Relies on the dataset adapter's lists running parallel to the descriptor's lists: the axis
     * and label positions, or group and measure positions, found in the descriptor are used
     * directly as array indices into the adapter. A measure not found in any group gives group
     * index -1, and the array access then throws ArrayIndexOutOfBoundsException.
     */
    private static DataContainerAdapter findContainerAdapter(DatasetAdapter ds, DataDescriptor descriptor,
            DataContainer container) {
        DatasetDescriptor dsd = descriptor.getDatasetDescriptor();
        if (container instanceof DimensionLabels) {
            DimensionLabels dl = (DimensionLabels) container;
            int axisIndex = dsd.getAxisIndex(dl);
            int dimIndex = dsd.getAxisList()[axisIndex].getDimensionLabelsIndex(dl);
            return ds.getAxisList()[axisIndex].getDimensionLabelsList()[dimIndex];
        }
        else if (container instanceof MeasureValues) {
            MeasureValues mv = (MeasureValues) container;
            int groupIndex = findValueGroupIndex(dsd, mv);
            int mvIndex = dsd.getValueGroupList()[groupIndex].getMeasureValuesIndex(mv);
            return ds.getValueGroupList()[groupIndex].getMeasureValuesList()[mvIndex];
        }
        return null;
    }

    /**
     * Returns the iteration position of the first group that holds mv at some index and whose
     * entry there has the same client uid. The counter advances for every group, matching or not,
     * so the result stays aligned with getValueGroupList. The result is -1 when no group matches.
     */
    private static int findValueGroupIndex(DatasetDescriptor dsd, MeasureValues mv) {
        Iterator it = dsd.getValueGroupIterator();
        int index = 0;
        while (it.hasNext()) {
            MeasureValuesGroup mvg = (MeasureValuesGroup) it.next();
            int mvIndex = mvg.getMeasureValuesIndex(mv);
            if (mvIndex != -1) {
                MeasureValues measureValues = mvg.getMeasureValuesList()[mvIndex];
                if (measureValues.getClientInfoHolder().getUid().equals(mv.getClientInfoHolder().getUid())) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }

    /**
     * Produces one label for each grid row when the container's record maps to ROW, otherwise one
     * for each column. Each label is translated by its own text only, with no summary key.
     */
    private static Data dimensionData(ValueGridDefinition stub, IValueGrid grid, DataContainer container, Map<String, String> translations) {
        IGroupOptions sgo = groupOptionsFor(stub, container);
        boolean row = stub.findDimensionRecordByContainer(container).getDimension() ==
            VisualizationDataMapper.ValueGridDimension.ROW;
        int n = row ? grid.getNRows() : grid.getNColumns();
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            String label = cellLabel(grid, i, row, sgo, stub);
            labels[i] = mapText(label, null, translations);
        }
        return new StringLabelData(labels);
    }

    /**
     * Translation in two stages; translations must not be null. For example, with
     * {"|0|Amount||"→"Sum", "Sum"→"Total"}, the id M1 with that key becomes "Sum" and then
     * "Total". With no key and M1 absent from the map, "M1" comes back unchanged.
     */
    private static String mapText(String internalName, String key, Map<String, String> translations) {
        if (key != null) {
            String localName = translations.get(key);
            if (localName != null) {
                internalName = localName;
            }
        }

        String localName = translations.get(internalName);
        if (localName != null) {
            return localName;
        }
        return internalName;
    }

    /**
     * Fetches the group value along the grid's group path for this row or column index; a missing
     * value labels as "". With group options the value is first formatted as a string in the
     * report's locale. A string result is returned as is, and any other type is formatted with
     * export field properties in the definition's locale.
     */
    private static String cellLabel(IValueGrid grid, int dimIndex, boolean row, IGroupOptions sgo,
            ValueGridDefinition stub) {
        CrystalValue value = (CrystalValue) grid.fetchAssociatedValue(grid.getGroupPath(dimIndex, row), row);
        if (value == null) {
            return "";
        }
        if (sgo != null) {
            value = FormattedFieldValue.formatAsString(value, sgo, true, null, sgo.getReportDefinition().getLocale());
        }
        if (value instanceof StringValue) {
            return ((StringValue) value).getString();
        }
        else {
            Locale locale = stub.getLocale();
            FieldProperties props = SystemFieldProperties.forExport(locale, value.getValueType(),
                new FieldProperties());
            FormattedFieldValue formattedValue = FormattedFieldValue.create(value, value.getValueType(), props, locale,
                false);
            if (formattedValue != null) {
                return formattedValue.getFormattedText();
            }
            else {
                assert false : "Need to handle this case properly";
                return "";
            }
        }
    }

    /**
     * Reads one summary of one cell. The null type and index -1 make a string cell come out as -1
     * through defaultValue, and a missing cell gives 1.7E308.
     */
    private static double cellValue(IValueGrid grid, int row, int col, int summaryIndex) {
        CrystalValue value = (CrystalValue) grid.fetchCellValue(row, col, summaryIndex);
        return toDouble(value, null, -1);
    }

    /**
     * Converts the group value of a row or column. A string value turns into what defaultValue
     * gives for the first field's type, with dimIndex as the position, for example 4 for the fifth
     * label of a string field.
     */
    private static double associatedValue(IValueGrid grid, int dimIndex, boolean row, ValueType valueType) {
        CrystalValue cv = (CrystalValue) grid.fetchAssociatedValue(grid.getGroupPath(dimIndex, row), row);
        return toDouble(cv, valueType, dimIndex);
    }

    /**
     * Number used when a string cannot be read as a value. A null type or a string type yields the
     * position index, a date or time type yields NaN, a numeric type yields 0.0, and any other
     * type yields NaN. For example, (null, 2) gives 2.0 and (a numeric type, 2) gives 0.0.
     */
    private static double defaultValue(ValueType valueType, int index) {
        if (valueType == null) {
            return index;
        }
        if (valueType.isDateOrTime()) {
            return Double.NaN;
        }
        if (valueType.isNumeric()) {
            return 0.0;
        }
        if (valueType == ValueType.string) {
            return index;
        }
        return Double.NaN;
    }

    /**
     * Base type of field 0 of the definition; null when there is no such field, which makes string
     * values map to their index.
     */
    private static ValueType firstFieldValueType(ValueGridDefinition stub) {
        FieldDefinition field = stub.getField(0);
        if (field != null) {
            return field.getBaseValueType();
        }
        return null;
    }

    /**
     * Dates and times become milliseconds from Date.getTime and booleans become 1 or 0. Strings go
     * through defaultValue, other types give 0, and null or special values give the fixed 1.7E308.
     */
    private static double toDouble(CrystalValue cv, ValueType valueType, int index) {
        if (cv == null || (cv instanceof SpecialCrystalValue)) {
            return 1.7E308;
        }
        ValueType type = cv.getValueType();
        switch (type.value()) {
        case 6: // number
            return ((NumberValue) cv).getDouble();
        case 7: // currency
            return ((CurrencyValue) cv).getDouble();
        case 8: // boolean
            return ((BooleanValue) cv).getBoolean() ? 1 : 0;
        case 9: // date
            return ((DateValue) cv).getJavaDate().getTime();
        case 10: // time
            return ((TimeValue) cv).getJavaDate().getTime();
        case 11: // string
            return defaultValue(valueType, index);
        case 15: // date-time
            return ((DateTimeValue) cv).getJavaDate().getTime();
        default:
            return 0;
        }
    }

    /**
     * Dataset cardinality selects the shape: 2 gives a matrix, 1 gives a vector, and any other
     * value gives null. A VALUE measure reads cell values for the record's summary index, and
     * COL_VALUE reads the group values of a dimension.
     */
    private static Data measureData(IValueGrid grid, ValueGridDefinition stub,
            VisualizationDataMapper.VisualizationMeasureMapRecord record, DataDescriptor descriptor) {
        int nRows = grid.getNRows();
        int nCols = grid.getNColumns();
        int cardinality = descriptor.getDataAdapter().getDataset().getCardinality();
        ValueType vt = firstFieldValueType(stub);
        VisualizationDataMapper.ValueGridMeasure measure = record.getMeasure();
        AxisLayout rowcol = axisLayout(stub, descriptor.getDatasetDescriptor());
        // A matrix needs a two-dimension layout; ROW, COLUMN or NONE here throws RuntimeException.
        if (cardinality == 2) {
            double[][] data = null;
            if (rowcol == AxisLayout.ROW_COLUMN) {
                data = new double[nRows][nCols];
            }
            else if (rowcol == AxisLayout.COLUMN_ROW) {
                data = new double[nCols][nRows];
            }
            else {
                throw new RuntimeException("Invalid row column info for cardinality 2 measures data");
            }
            // The loops always run over grid rows then columns, and COLUMN_ROW only transposes
            // where each value is stored. With 2 rows and 3 columns, data is 3×2 and grid cell (1,
            // 2) lands in data[2][1].
            for (int row = 0; row < nRows; row++) {
                for (int col = 0; col < nCols; col++) {
                    // For COL_VALUE every entry repeats the group value of its row (ROW_COLUMN) or
                    // of its column (COLUMN_ROW), so each matrix row holds one constant value.
                    if (measure == VisualizationDataMapper.ValueGridMeasure.COL_VALUE) {
                        if (rowcol == AxisLayout.ROW_COLUMN) {
                            data[row][col] = associatedValue(grid, row, true, vt);
                        }
                        else if (rowcol == AxisLayout.COLUMN_ROW) {
                            data[col][row] = associatedValue(grid, col, false, vt);
                        }
                    }
                    else if (measure == VisualizationDataMapper.ValueGridMeasure.VALUE) {
                        if (rowcol == AxisLayout.ROW_COLUMN) {
                            data[row][col] = cellValue(grid, row, col, record.getIndex());
                        }
                        else if (rowcol == AxisLayout.COLUMN_ROW) {
                            data[col][row] = cellValue(grid, row, col, record.getIndex());
                        }
                    }
                    else {
                        throw new IllegalArgumentException("Unsupported ValueGridMeasure");
                    }
                }
            }
            return new DoubleValueData(data);
        }
        else if (cardinality == 1) {
            // Only a ROW layout reads along rows; COLUMN and both two-dimension layouts read along
            // columns. VALUE reads only column 0 or row 0 of the grid. A measure other than VALUE
            // or COL_VALUE leaves the Java default of 0.0 in every slot.
            boolean isRow = rowcol == AxisLayout.ROW;
            double[] data = new double[isRow ? nRows : nCols];
            for (int i = 0; i < data.length; i++) {
                if (measure == VisualizationDataMapper.ValueGridMeasure.VALUE) {
                    if (isRow) {
                        data[i] = cellValue(grid, i, 0, record.getIndex());
                    }
                    else {
                        data[i] = cellValue(grid, 0, i, record.getIndex());
                    }
                }
                else if (measure == VisualizationDataMapper.ValueGridMeasure.COL_VALUE) {
                    data[i] = associatedValue(grid, i, isRow, vt);
                }
            }

            return new DoubleValueData(data);
        }
        else {
            return null;
        }
    }

    /**
     * Requires one or two dimension records, otherwise it throws IllegalArgumentException. With
     * one record the layout follows that record's dimension. With two, it depends on which axis
     * holds the first record's labels: on axis 0 a COLUMN first record gives ROW_COLUMN and a ROW
     * first record gives COLUMN_ROW, and axis 1 reverses this. For example, a ROW first record on
     * axis 1 gives ROW_COLUMN.
     */
    private static AxisLayout axisLayout(ValueGridDefinition stub, DatasetDescriptor dsd) {
        AxisLayout layout = AxisLayout.NONE;
        List dimRecords = stub.getDimensionRecords();
        int nDim = dimRecords.size();
        if (nDim < 1 || nDim > 2) {
            throw new IllegalArgumentException("Must have either one or two axis dimensions : actual = " + nDim);
        }
        VisualizationDataMapper.VisualizationDimensionMapRecord startRecord =
            (VisualizationDataMapper.VisualizationDimensionMapRecord) dimRecords.get(0);
        boolean startRow = startRecord.getDimension() == VisualizationDataMapper.ValueGridDimension.ROW;
        if (nDim == 1) {
            layout = startRow ? AxisLayout.ROW : AxisLayout.COLUMN;
        }
        else if (nDim == 2) {
            int xAxis = dsd.getAxisIndex(startRecord.getLabels());
            if (xAxis == 0) {
                layout = !startRow ? AxisLayout.ROW_COLUMN : AxisLayout.COLUMN_ROW;
            }
            else if (xAxis == 1) {
                layout = startRow ? AxisLayout.ROW_COLUMN : AxisLayout.COLUMN_ROW;
            }
        }
        return layout;
    }

    /**
     * Linear scan of the graphic's available formats; a null format array counts as no match.
     */
    public static boolean hasOutputType(GraphicInstance graphic, int outputType) {
        RenderFormat[] formats = graphic.getAvailableFormat();
        if (formats == null) {
            return false;
        }
        for (RenderFormat rf : formats) {
            if (rf.getOutputType() == outputType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Installs the adapter, then, for graphic ids starting with "pfj", sets the selected sample
     * size in pixels and the full size in twips on the "root" region. makeGraph receives 1 when
     * errors should be shown and 0 otherwise.
     */
    public static RenderEngine renderGraphic(VisualizationObject vo, GraphicInstance graphic, DataAdapter adapter,
            TwipSize size, int sampleHeightIndex, int outputType, boolean showErrors) {
        graphic.setDataAdapter(adapter);
        Dimension sampleSize = size.getSampleSize(sampleHeightIndex);
        String graphicID = graphic.getGraphicId();
        if (graphicID.startsWith("pfj")) {
            CVOMUtils.setIntegerProperty(graphic, "root", "height", Integer.valueOf(sampleSize.height));
            CVOMUtils.setIntegerProperty(graphic, "root", "width", Integer.valueOf(sampleSize.width));
            CVOMUtils.setIntegerProperty(graphic, "root", "twipheight", Integer
                .valueOf(size.getHeight()));
            CVOMUtils.setIntegerProperty(graphic, "root", "twipwidth", Integer.valueOf(size
                .getWidth()));
        }
        else {
            assert false;
        }
        return graphic.makeGraph(outputType, showErrors ? 1 : 0);
    }

    /**
     * A map element becomes a region only when its coordinates form a known shape, it has a data
     * context with at least one dimension label context, and at least one field context resolves.
     * A null map yields an empty list.
     */
    public static List<VisualizationRegion> regionsOf(VisualizationObject vo, IGraphicMap map) {
        List<VisualizationRegion> regions = new ArrayList<VisualizationRegion>();
        if (map == null) {
            return regions;
        }

        for (GraphicMapElement item : map.getGraphicElements()) {
            Shape shape = toShape(item.getRegionCoordinates());
            if (shape == null) {
                continue;
            }
            DataContext dc = item.getDataContext();
            if (null == dc) {
                continue;
            }
            if (dc.getDimensionLabelsContexts().length == 0) {
                continue;
            }
            List<VisualizationContext> list = contextsOf(vo, dc);
            if (list.size() > 0) {
                VisualizationRegion vr = new VisualizationRegion(shape, list);
                regions.add(vr);
            }
        }
        return regions;
    }

    /**
     * Rectangle coordinates are two corners: for example (10, 20, 50, 60) gives x 10, y 20, width
     * 40, height 40. Polygon coordinates are x,y pairs, and the integer division drops a trailing
     * odd value. Any other shape returns null, which regionsOf skips.
     */
    private static Shape toShape(RegionCoordinates rc) {
        int[] v = rc.getCoordinates();
        if (rc.getShape() == RegionShape.RECTANGLE) {
            return new Rectangle(v[0], v[1], v[2] - v[0], v[3] - v[1]);
        }
        if (rc.getShape() == RegionShape.POLYGON) {
            Polygon p = new Polygon();
            for (int i = 0, limit = v.length / 2; i < limit; i++) {
                p.addPoint(v[i * 2], v[i * 2 + 1]);
            }
            return p;
        }
        assert false;
        return null;
    }

    /**
     * Pairs the formula form of each dimension's condition field with the label value of the
     * element. Dimensions whose field index falls outside the group options range, or whose field
     * is null, are skipped. The label value is cast to String.
     */
    public static List<VisualizationContext> contextsOf(VisualizationObject vo, DataContext dc) {
        List<VisualizationContext> list = new ArrayList<VisualizationContext>();
        ValueGridDefinition stub = vo.getValueGridDefinition();
        DimensionLabelsContext[] dlcList = dc.getDimensionLabelsContexts();
        for (DimensionLabelsContext element : dlcList) {
            DimensionLabels dl = element.getDimensionLabels();
            int index = stub.getConditionFieldIndexByContainer(dl);
            if (index < 0 || index >= stub.getGroupOptionsCount()) {
                continue;
            }
            FieldDefinition fd = stub.getField(index);
            if (fd != null) {
                list.add(new VisualizationContext(fd.getFormulaForm(), (String) element
                    .getValue()));
            }
        }
        return list;
    }

    /**
     * Finds the dimension record fed by the series axis definition at index 0. The result is true
     * only when that record maps to grid columns; a missing record gives false.
     */
    public static boolean isSeriesOnColumns(VisualizationDefinition vd) {
        String id = PFJDriverUtils.getDimensionFeedDefID(vd.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Series);
        VisualizationDataMapper.VisualizationDimensionMapRecord dmr = vd.getValueGridDefinition().findDimensionRecord(id, 0);
        if (dmr != null && dmr.getDimension() == VisualizationDataMapper.ValueGridDimension.COLUMN) {
            return true;
        }
        return false;
    }

    /**
     * The chart is formatted with the highlight colours (data items filled) when one of its
     * highlighting items is not suppressed.
     */
    static boolean shouldFormatChart(VisualizationDefinition vd) {
        // A null definition counts as having no unsuppressed highlighting item.
        if (vd == null) {
            return false;
        }
        for (ChartHighlightingItem item : vd.getHighlightingItems()) {
            if (!item.isSuppressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets each number format of the map (region id to format string) on the graphic's region.
     */
    static void applyNumberFormats(GraphicInstance gi, Map<String, String> numberFormats) {
        if (gi == null || numberFormats == null) {
            return;
        }
        for (Map.Entry<String, String> e : numberFormats.entrySet()) {
            gi.setPropertyValue(e.getKey(), "numberformat", new VisuString(e.getValue()));
        }
    }

    /**
     * Collects the data item highlights of a chart into the HighlightList form the engine reads:
     * the font colour entry always, the background entry only when the chart itself is formatted.
     * An index of -1 stands for a whole row or column.
     */
    static class HighlightBuilder {
        /**
         * Stored as the fourth int of each encoded entry, after the start, end and colour fields.
         */
        static final int FONT_COLOR = 0;
        static final int BACKGROUND_COLOR = 1;

        private final HighlightList list = new HighlightList();

        /**
         * series is always false here, so column is written as start and row as end. The font
         * entry is added before the background entry.
         */
        void add(int column, int row, Color fontColor, Color backgroundColor, boolean formatChart) {
            if (fontColor != null) {
                list.addItem(column, row, fontColor, FONT_COLOR, false);
            }
            if (formatChart && backgroundColor != null) {
                list.addItem(column, row, backgroundColor, BACKGROUND_COLOR, false);
            }
        }

        VisuString build(GraphicInstance gi) {
            return list.toVisuString(gi);
        }
    }

    /**
     * Ordered list of highlight entries, each encoded as 16 bytes and joined into one Base64
     * string.
     */
    static class HighlightList {
        private class HighlightItem {
            int start;
            int end;
            Color color;
            int value;

            public HighlightItem(int start, int end, Color color, int value) {
                this.start = start;
                this.end = end;
                this.color = color;
                this.value = value;
            }
        }

        List<HighlightItem> items;

        public HighlightList() {
            items = new LinkedList<HighlightItem>();
        }

        /**
         * series swaps the pair: addItem(3, -1, c, 0, true) stores start -1 and end 3, while false
         * stores start 3 and end -1.
         */
        public void addItem(int item1, int item2, Color color, int value, boolean series) {
            int start = series ? item2 : item1;
            int end = series ? item1 : item2;
            items.add(new HighlightItem(start, end, color, value));
        }

        /**
         * Each entry is written as big-endian start, big-endian end, ARGB colour bytes and
         * big-endian value. Two entries make 32 bytes before Base64 encoding, and an empty list
         * yields an empty string.
         */
        public VisuString toVisuString(GraphicInstance instance) {
            String strVal = null;
            if (items.size() > 0) {
                // 16 bytes is four fields of 4 bytes each, so the write offset ends exactly at
                // data.length.
                byte[] data = new byte[items.size() * 16];
                int offset = 0;
                for (HighlightItem item : items) {
                    offset = writeInt(data, offset, item.start);
                    offset = writeInt(data, offset, item.end);
                    offset = writeColor(data, offset, item.color);
                    offset = writeInt(data, offset, item.value);
                }
                strVal = Base64.encode(data);
            }
            return new VisuString(strVal != null ? strVal : "");
        }
    }

    /**
     * Writes alpha, red, green and blue as one byte each and returns the offset advanced by 4;
     * opaque red gives FF FF 00 00.
     */
    private static int writeColor(byte[] data, int offset, Color color) {
        data[offset++] = (byte) (color.getAlpha() & 0xff);
        data[offset++] = (byte) (color.getRed() & 0xff);
        data[offset++] = (byte) (color.getGreen() & 0xff);
        data[offset++] = (byte) (color.getBlue() & 0xff);
        return offset;
    }

    /**
     * Writes value big-endian and returns the offset advanced by 4: 258 gives 00 00 01 02 and -1
     * gives FF FF FF FF.
     */
    private static int writeInt(byte[] data, int offset, int value) {
        data[offset++] = (byte) (value >> 24 & 0xff);
        data[offset++] = (byte) (value >> 16 & 0xff);
        data[offset++] = (byte) (value >> 8 & 0xff);
        data[offset++] = (byte) (value & 0xff);
        return offset;
    }

    /**
     * Packs each colour as 4 ARGB bytes in list order, encodes them in Base64 and sets the result
     * as "originalcolors" on region "root/highlights". An empty list sets an empty string.
     */
    public static void setOriginalColors(GraphicInstance instance, List<Color> colors) {
        String value = null;
        int size = colors.size();
        if (size > 0) {
            byte[] data = new byte[size * 4];
            int offset = 0;
            for (int i = 0; i < size; i++) {
                offset = writeColor(data, offset, colors.get(i));
            }
            value = Base64.encode(data);
        }
        instance.getRegion("root/highlights").setPropertyValue("originalcolors", new VisuString(value != null ? value : ""));
    }
}
