package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.f.table.TableAccessor;
import com.dranetor.threedg.pfj.f.table.ValueComputer;

/**
 * Fixed sample data model used for performance testing.
 */
public class PerformanceTestData2 implements TableAccessor, ValueComputer {
    /**
     * seriesNames is sized for MAX_SERIES but only the first seriesCount entries are filled, so
     * getPageName returns null for indexes 4 to 6.
     */
    static final int MAX_SERIES = 7;
    /**
     * groupCount and seriesCount must not exceed the sample table (6 groups, 4 series), or the
     * constructor throws ArrayIndexOutOfBoundsException.
     */
    int groupCount = 6;
    int seriesCount = 4;
    String seriesNames[];
    /**
     * Holds ten names though only groupCount are used; getLabelAt accepts indexes 0 to 9.
     */
    String groupNames[];
    double sampleValues[][] = {
            // The first dimension is the series index ; the second is the group index
            {.00005, 0.000038, 0.000042, 0.000046, 0.000054, .000042},
                    {.00000034, -.00000022, .00000026, 0.0000003, -.00000038, -.00000026},
                    {-.000018, -.000006, -.00001, -.000014, -.000022, -.00001},
                    {-.000084, .000072, -.000076, .00008, -.000088, .000076}
    };

    // contains the data values.
    Object[][] values;
    /**
     * Start at opposite extremes, so the first compared value replaces both.
     */
    double minValue = Double.MAX_VALUE;
    double maxValue = -Double.MAX_VALUE;
    double scratch;

    /**
     * Also returned by isEditable, so the table reports itself as not editable.
     */
    boolean stacked = false;


    /**
     * Return the title of the chart (TableAccessor)
     */
    public String getTitle() {
        return "Performance Test Title";
    }


    /**
     * Return the subtitle of the chart (TableAccessor)
     */
    public String getSubtitle() {
        return "";
    }


    /**
     * Return the footer of the chart (TableAccessor)
     */
    public String getFooter() {
        return "";
    }


    /**
     * Return the label (TableAccessor)
     */
    public String getLabel() {
        return "";
    }


    /**
     * Return the cells name (TableAccessor)
     */
    public String getName() {
        return "";
    }


    /**
     * Return the units (TableAccessor)
     */
    public String getUnits() {
        return "";
    }


    /**
     * Return the format (TableAccessor)
     */
    public String getFormat() {
        return "";
    }


    /**
     * Return the pattern (TableAccessor)
     */
    public String getPattern() {
        return "";
    }


    /**
     * Return the group name at a specified index
     *
     * @param index int
     * @return String
     */
    public String getLabelAt(int index) {
        return groupNames[index];
    }


    /**
     * Return the number of groups
     * (TableAccessor)
     *
     * @return int
     */
    public int getPageCount() {
        return groupCount;
    }


    /**
     * Return the series name at a specified index
     * (TableAccessor)
     *
     * @param index int
     * @return String
     */
    public String getPageName(int index) {
        return seriesNames[index];
    }


    /**
     * Return the number of series
     * (TableAccessor)
     *
     * @return int
     */
    public int getColumnCount() {
        return seriesCount;
    }


    /**
     * Gets a cell value
     * (TableAccessor)
     *
     * @return Object
     */
    public Object getCell(int colIndex, int rowIndex) {
        // colIndex selects the series and rowIndex the group, matching values[series][group].
        return values[colIndex][rowIndex];
    }


    /**
     * Returns true if this table is editable
     * (TableAccessor)
     *
     * @return boolean
     */
    public boolean isEditable() {
        return stacked;
    }


    /**
     * Returns the minimum value for scaling 1
     * (ValueComputer)
     *
     * @param axisNumber int
     * @param dateUnit   int
     * @return double
     * @throws Exception for any other scaling
     */
    public double interpolate(int axisNumber, int dateUnit)
            throws Exception {

        // axisNumber is not read, so every axis gets the same minimum.
        if (dateUnit == 1) {
            return minValue;
        } else {
            throw new Exception("Sorry, I don't understand this scaling: " + dateUnit);
        }
    }


    /**
     * Returns the maximum value for scaling 1
     * (ValueComputer)
     *
     * @param axisNumber int
     * @param dateUnit   int
     * @return double
     * @throws Exception for any other scaling
     */
    public double extrapolate(int axisNumber, int dateUnit)
            throws Exception {
        // As in interpolate, axisNumber is ignored.
        if (dateUnit == 1) {
            return maxValue;
        } else {
            throw new Exception("Sorry, I don't understand this scaling: " + dateUnit);
        }
    }


    /**
     * Constructor. Builds the series names and the cell values from the sample data.
     */
    public PerformanceTestData2() {
        // Initialize data descriptors
        int i, j;
        seriesNames = new String[MAX_SERIES];
        groupNames = new String[]{"Group 1", "Group 2", "Group 3", "Group 4", "Group 5",
                "Group 6", "Group 7", "Group 8", "Group 9", "Group 10"};

        for (i = 0; i < seriesCount; i++) {
            seriesNames[i] = "Series " + (i + 1);
        }

        // Populate values array.
        values = new Object[seriesCount][groupCount];

        for (i = 0; i < seriesCount; i++)
            for (j = 0; j < groupCount; j++) {
                // Each sample is boxed as a Double so getCell can return it as an Object.
                values[i][j] = new Double(sampleValues[i][j]);
                scratch = sampleValues[i][j];

                if (scratch < minValue)
                    minValue = scratch;
                if (scratch > maxValue)
                    maxValue = scratch;
            }
    }
}

// eof
