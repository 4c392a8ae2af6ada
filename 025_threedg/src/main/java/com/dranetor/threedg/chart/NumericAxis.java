package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.regression.NumericUtil;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.util.Vector;

/** Axis with a numeric scale, or with labels taken from an embedded ordinal axis. */
public abstract class NumericAxis extends AxisObj
{
    /**
     * Automatic limits are widened by this factor so that data points do not sit exactly on the
     * ends of the axis; validateScale uses the literal 1.05 rather than this constant.
     */
    private static final double MAJOR_STEP_FACTOR = 1.05;
    /**
     * Upper bound on labels per axis: a fixed step smaller than one hundredth of the range is
     * reset to automatic.
     */
    private static final int MAX_LABELS = 100;
    private DataRange dataRange;
    private double min;
    private double max;
    private double step;
    private double minorStep;
    private double pixelsPerUnit;
    private boolean logarithmic;
    private double logBase;
    private boolean autoMax;
    private boolean autoMin;
    private boolean autoStep;
    private int labelCount;
    private OrdinalAxis ordinalAxis;
    private double labelSpacing = 10.0D;
    private String firstLabel = null;
    private AxisType owner = null;
    private double savedMax = 0.0D;
    private double savedMin = 0.0D;
    private boolean hasUserRange = false;

    /** Create an ordinal axis with the default extent. */
    protected NumericAxis(ChartCanvas canvas, ChartRenderer renderer, AxisType axisType, int ordinalType, boolean shared)
    {
        this(canvas, renderer, axisType, ordinalType, shared, 0, 100);
    }

    /** Create a numeric axis whose scale is taken from the given data range. */
    protected NumericAxis(ChartCanvas canvas, ChartRenderer renderer, AxisType axisType, DataRange dataRange, boolean shared, int startPercent, int endPercent)
    {
        super(canvas, renderer, axisType, shared, startPercent, endPercent);
        this.dataRange = dataRange;
        this.labelCount = 0;
        this.ordinalAxis = null;
    }

    /** Create an ordinal axis. */
    protected NumericAxis(ChartCanvas canvas, ChartRenderer renderer, AxisType axisType, int ordinalType, boolean shared, int startPercent, int endPercent)
    {
        super(canvas, renderer, axisType, shared, startPercent, endPercent);
        this.owner = axisType;
        boolean centered = this.isCentered();
        this.ordinalAxis = new OrdinalAxis(canvas, ordinalType, this.itemCount, this.firstIndex, centered, this.offsetPercent, this.sizePercent, shared, this.orientation, this.axis);
        this.labelCount = 0;
    }

    // Reads the scale settings from the chart; automatic limits are taken
    // from the data range.
    private void loadScaleSettings()
    {
        // Log scale settings are read before the limits so that the user value check below knows
        // whether the axis is clipped.
        this.logarithmic = this.chart.isLogScale(this.axis.getAxisId());
        this.logBase = this.chart.getLogBase(this.axis.getAxisId());
        // The log base is clamped to the range 2 to 100, so a base of 1 or less can never reach
        // the logarithms below.
        if(this.logBase < 2.0D)
        {
            this.logBase = 2.0D;
        }

        if(this.logBase > 100.0D)
        {
            this.logBase = 100.0D;
        }

        this.autoStep = this.chart.isAutoStep(this.axis.getMajorGridId());
        this.step = this.chart.getStep(this.axis.getMajorGridId());
        // A simple chart always uses the adjusted data range, so user limits and the automatic
        // flags are ignored.
        if(this.chartKind.isSimple())
        {
            this.autoMin = false;
            this.autoMax = false;
            this.max = this.dataRange.getAdjMax();
            this.min = this.dataRange.getAdjMin();
        } else {
            this.autoMax = this.chart.isAutoMax(this.axis.getAxisId());
            this.autoMin = this.chart.isAutoMin(this.axis.getAxisId());
            if(this.chartKind.isSideModeThree())
            {
                // A percent chart starts at zero with a maximum derived from the data count, and
                // only the minimum is marked automatic.
                this.max = this.getScaleMaxFor(this.chart.getDataCount());
                this.autoMax = false;
                this.autoMin = true;
                this.min = 0.0D;
            } else {
                this.max = this.autoMax?this.dataRange.getAdjMax():this.chart.getMax(this.axis.getAxisId());
                this.min = this.autoMin?this.dataRange.getAdjMin():this.chart.getMin(this.axis.getAxisId());
                // For a plain stacked chart with a user value, the unextended limits are saved
                // first so that getSavedMax and getSavedMin can report them.
                if(this.hasUserRange && this.chartKind.isSideModeTwo() && !this.chartKind.isOverlapped() && !this.chartKind.isCombined())
                {
                    double userValue = this.chart.getUserValue(this.axis.getAxisId());
                    this.savedMax = this.max;
                    this.savedMin = this.min;
                    // a non-positive value cannot extend a logarithmic scale
                    if(userValue <= 0.0D && this.isClipped())
                    {
                        // Nothing is done here, so a non-positive user value on a log axis leaves
                        // both limits as they are.
                        ;
                    } else if(userValue >= this.max && this.autoMax)
                    {
                        this.max = userValue;
                    } else if(userValue <= this.min && this.autoMin)
                    {
                        this.min = userValue;
                    }
                }

            }
        }
    }

    /** Compute the scale of a numeric axis, or refresh the labels of an ordinal
     * axis, then draw the axis. Nothing is drawn for a numeric axis without data range. */
    public void draw()
    {
        // Read before loadScaleSettings, which depends on this flag.
        this.hasUserRange = this.chart.hasUserRange(this.axis.getAxisId());
        boolean hasScale = true;
        if(this.isNumeric())
        {
            this.loadScaleSettings();
            // Without data the axis is given a 0 to 1 placeholder and is not drawn; percent charts
            // are exempt because their scale does not come from the data.
            if(!this.dataRange.hasRange() && !this.chartKind.isSideModeThree())
            {
                this.min = 0.0D;
                this.max = 1.0D;
                hasScale = false;
            }

            if(hasScale)
            {
                this.validateScale();
                this.validateMinorStep();
                // Computed after validation because validateScale can swap, round or take the
                // logarithm of min and max. With an extent of 0.8 and a range of 0 to 40, this
                // gives 0.02 per unit.
                this.pixelsPerUnit = this.offsetPercent / (this.max - this.min);
            }
        } else {
            this.refreshLabels();
        }

        if(hasScale)
        {
            // The label count depends on the final step, so it is computed only after the scale is
            // settled.
            this.computeLabelCount();
            super.draw();
        }
    }

    /** Ordinal axes must refresh the labels for every axes they contains. */
    protected void refreshLabels()
    {
        this.ordinalAxis.layout();
    }

    // Rounds the automatic parts of the scale (minimum, maximum and step)
    // to readable values.
    protected void computeNiceScale()
    {
        double low = this.min;
        double high = this.max;
        // Degenerate ranges are widened first, because the logarithm of a zero or negative span
        // would be undefined.
        if(NumericUtil.isEqual(high, 0.0D) && NumericUtil.isEqual(low, 0.0D))
        {
            high = 1.0D;
        } else if(NumericUtil.isEqual(high - low, 0.0D))
        {
            high *= 1.1D;
            low /= 1.1D;
        } else if(NumericUtil.isLess(high - low, 0.0D))
        {
            high = Math.max(low, high);
            low = Math.min(low, high);
        }

        double range = high - low;
        // This is the decimal magnitude of the span. For example, a range of 350 gives about 2.54,
        // a unit of 10^(2-1) = 10, and 34 units after the subtraction, which falls in the 30 to 44
        // band. The multiple is therefore 5 and the step is 50.
        double magnitude = Math.log(range) / Math.log(10.0D);
        double unit = 0.0D;
        double base = this.logarithmic?this.logBase:10.0D;
        // For an exact power of ten, the unit is one hundredth of the range instead of one tenth,
        // so the span still covers many units.
        if(NumericUtil.isEqual(magnitude - NumericUtil.round(magnitude), 0.0D))
        {
            unit = Math.pow(base, magnitude - 2.0D);
        } else {
            unit = Math.pow(base, Math.floor(magnitude) - 1.0D);
        }

        // The bands below choose how many units make up one step, which keeps the number of steps
        // roughly between 7 and 15.
        int units = (int)(range / unit) - 1;
        int multiple;
        if(units >= 9 && units <= 16)
        {
            multiple = 2;
        } else if(units >= 17 && units <= 29)
        {
            multiple = 4;
        } else if(units >= 30 && units <= 44)
        {
            multiple = 5;
        } else if(units >= 45 && units <= 79)
        {
            multiple = 10;
        } else if(units >= 80 && units <= 99)
        {
            multiple = 20;
        } else if(units > 100)
        {
            if(unit > 0.0D)
            {
                multiple = (int)range / 100 / (int)unit;
            } else {
                multiple = (int)range / 100 / 64;
            }
        } else {
            multiple = 1;
        }

        // When the axis is short on screen, the multiple is scaled up by the inverse of its
        // extent. Each factor of ten is moved into the unit so that the ratio stays below 20.
        if(this.offsetPercent < 1.0D)
        {
            double ratio = (double)multiple / this.offsetPercent;

            while(ratio >= 20.0D)
            {
                ratio /= 10.0D;
                unit *= 10.0D;
            }

            if(ratio < 20.0D && ratio > 10.0D)
            {
                multiple = 20;
            } else if(ratio > 5.0D)
            {
                multiple = 10;
            } else if(ratio > 4.0D)
            {
                multiple = 5;
            } else if(ratio > 2.0D)
            {
                multiple = 4;
            } else {
                multiple = 2;
            }
        }

        double niceStep = (double)multiple * unit;
        // The start is aligned down to a multiple of the step, using the unwidened minimum. For
        // example, a minimum of 37 with a step of 50 gives 0.
        double niceMin = Math.floor(this.min / niceStep) * niceStep;
        if(NumericUtil.isGreater(niceStep, 0.0D))
        {
            while(NumericUtil.isGreater(niceMin, this.max))
            {
                niceMin -= niceStep;
            }
        }

        double niceMax = niceMin;
        if(NumericUtil.isGreater(niceStep, 0.0D))
        {
            // The maximum grows one step at a time from the aligned start until it reaches the
            // widened top.
            while(NumericUtil.isLess(niceMax, high))
            {
                niceMax += niceStep;
            }
        }

        // Only the automatic parts are overwritten, so limits fixed by the user survive.
        if(this.autoMin)
        {
            this.min = niceMin;
        }

        if(this.autoMax)
        {
            this.max = niceMax;
        }

        if(this.autoStep)
        {
            this.step = niceStep;
        }

    }

    /**
     * Limits become exponents, rounded outward to whole powers of the base. Major steps are one
     * power apart. For example, a range of 3 to 450 in base 10 becomes 0 to 3.
     */
    private void toLogScale()
    {
        this.min = Math.floor(Math.log(this.min) / Math.log(this.logBase));
        this.max = Math.ceil(Math.log(this.max) / Math.log(this.logBase));
        this.step = 1.0D;
        this.minorStep = 0.1D;
    }

    /** Compute the screen position of the minimum scale (lower value). */
    protected double getMinPosition()
    {
        if(this.logarithmic)
        {
            // On a log axis min holds an exponent, so it is raised back to a value before
            // conversion.
            return this.valueToScreen(Math.pow(this.logBase, this.min));
        } else {
            return this.valueToScreen(this.min);
        }
    }

    /** Compute the value of the given major tick. */
    public double getTickValue(int index)
    {
        if(!this.isNumeric())
        {
            throw new ChartException("Numeric Axis method call on ordinal axis");
        } else {
            return this.logarithmic?Math.pow(this.logBase, this.min + this.step * (double)index):this.min + this.step * (double)index;
        }
    }

    /** Compute the value at the end of the given major tick. */
    public double getTickEndValue(int index)
    {
        if(!this.isNumeric())
        {
            throw new ChartException("Numeric Axis method call on ordinal axis");
        } else {
            return this.logarithmic?Math.pow(this.logBase, this.min + this.step * (double)(index + 1)):this.min + this.step * (double)(index + 1);
        }
    }

    /** For a numeric axis this is the same as <b>getTickPosition()</b>; ordinal axes
     * ask their ordinals. */
    protected double getValueAt(int index)
    {
        if(this.isNumeric())
        {
            return this.getTickPosition(index);
        } else {
            return this.ordinalAxis.getValueAt(index);
        }
    }

    /** Ask the ordinals for the value of the given pair of ordinal indexes. */
    protected double getOrdinalSpan(double first, double second)
    {
        return this.ordinalAxis.getCenter((int)first, (int)second);
    }

    /** Compute the screen position of this tick. */
    protected double getTickPosition(int index)
    {
        double position;
        if(this.isNumeric())
        {
            position = this.valueToScreen(this.logarithmic?Math.pow(this.logBase, this.min + this.step * (double)index):this.min + this.step * (double)index);
        } else {
            position = this.ordinalAxis.getEdge(index);
        }

        return position;
    }

    /** Compute the screen position of the given minor tick inside the specified
     * major tick. A numeric axis divides a major step into equal minor steps;
     * a logarithmic one uses the multiples of the major tick value.
     */
    protected double getPointValue(int tick, int minor)
    {
        double position;
        if(this.isNumeric())
        {
            double value;
            if(this.logarithmic)
            {
                // Minor ticks on a log axis are the multiples 2, 3 and up of each major power.
                // This pairs with the fixed row count of 8 in getRowCount.
                value = Math.pow(this.logBase, this.min + (double)tick) * (double)(minor + 2);
            } else {
                value = this.min + this.step * (double)tick + this.minorStep * (double)(minor + 1);
            }

            position = this.valueToScreen(value);
        } else {
            position = this.ordinalAxis.getSubPosition(tick, minor);
        }

        return position;
    }

    /** Get a vector of strings for each label to be drawn on a numeric axis. */
    protected Vector getLabelStrings()
    {
        Preconditions.check(this.isNumeric());
        Vector labels = null;
        boolean userLabelDone = false;
        if(this.isNumeric())
        {
            labels = new Vector(this.getLabelCount());
            PropertyId formatId = new PropertyId(this.axis.getLabelId());
            int formatType = this.chart.getFormatType(formatId);
            String formatString = this.chart.getFormatString(formatId);
            if(formatType == 0 && this.chartKind.isEmpty())
            {
                formatType = 2;
            }

            // A percent chart in mode B labels from 0 up in steps of the label spacing, whatever
            // the scale values are.
            if(this.isModeB() && this.chartKind.isSideModeThree())
            {
                int percentFormat = 23;
                for(int index = 0; index < this.getLabelCount(); ++index)
                {
                    String label = LabelFormatter.format(this.chart, percentFormat, MathUtil.roundTo((double)index * this.labelSpacing, 10), formatString);
                    labels.addElement(label);
                }

                return labels;
            }

            for(int index = 0; index < this.getLabelCount(); ++index)
            {
                String label;
                if(this.chart.hasFormat())
                {
                    this.chart.getFormatter().setLowValue(this.getOffsetValue());
                    this.chart.getFormatter().setHighValue(this.getScale());
                    this.chart.getFormatter().setScale(this.getStep());
                    int axisIndex = this.axis.getIndex();
                    this.chart.getFormatter().setState(0, -3, -3, axisIndex, index);
                    label = this.chart.getFormatter().toString(this.logarithmic?Math.pow(this.logBase, this.min + (double)index * this.step):this.min + (double)index * this.step);
                } else {
                    // In a plain stacked chart with a user value, the first tick above that value
                    // stores its formatted label in firstLabel, but only if no tick equalled it.
                    if(this.hasUserRange && this.chartKind.isSideModeTwo() && !this.chartKind.isOverlapped() && !this.chartKind.isCombined())
                    {
                        double userValue = this.chart.getUserValue(this.axis.getAxisId());
                        double tickValue = MathUtil.roundTo(this.logarithmic?Math.pow(this.logBase, this.min + (double)index * this.step):this.min + (double)index * this.step, 10);
                        if(tickValue == userValue)
                        {
                            userLabelDone = true;
                        }

                        if(tickValue > userValue && !userLabelDone)
                        {
                            String userLabel = LabelFormatter.format(this.chart, formatType, MathUtil.roundTo(userValue, 10), formatString);
                            this.firstLabel = new String(userLabel);
                            userLabelDone = true;
                        }
                    }

                    label = LabelFormatter.format(this.chart, formatType, MathUtil.roundTo(this.logarithmic?Math.pow(this.logBase, this.min + (double)index * this.step):this.min + (double)index * this.step, 10), formatString);
                }

                labels.addElement(label);
            }
        }

        return labels;
    }

    /** Get a vector with the value of each label of a numeric axis. */
    Vector getTickValues()
    {
        Preconditions.check(this.isNumeric());
        if(this.isNumeric())
        {
            Vector values = new Vector(this.getLabelCount());

            for(int index = 0; index < this.getLabelCount(); ++index)
            {
                double value = this.logarithmic?Math.pow(this.logBase, this.min + (double)index * this.step):this.min + (double)index * this.step;
                values.addElement(new Double(value));
            }

            return values;
        } else {
            return null;
        }
    }

    /** Get the number of ticks that will be drawn on this axis. */
    public int getTickCount()
    {
        if(!this.isNumeric())
        {
            throw new ChartException("Numeric Axis method call on ordinal axis");
        } else {
            // Adding 1 counts both end ticks. A range of 0 to 100 with a step of 20 gives 6.
            return (int)((this.max - this.min) / this.step + 1.0D);
        }
    }

    /** Compute the number of labels for this axis. This method should be called
     * after initialization of scales.(called by <b>draw()</b>) */
    private void computeLabelCount()
    {
        if(this.isNumeric())
        {
            if(this.isModeB() && this.chartKind.isSideModeThree())
            {
                this.labelCount = (int)(100.0D / this.labelSpacing) + 1;
            } else {
                this.labelCount = (int)((this.max - this.min) / this.step + 1.0D);
            }
        } else {
            this.labelCount = this.ordinalAxis.getEffectiveCount();
        }

    }

    /** Get the total number of labels for the current axis. A centered axis with
     * a label layout takes the count from the layout.
     */
    protected int getLabelCount()
    {
        int count;
        if(this.isCentered() && this.labelLayout != null)
        {
            count = this.labelLayout.getCount(this.currentIndex);
        } else {
            count = this.labelCount;
        }

        return count;
    }

    /** Get the total number of Series for the current ordinal axis. For a
     * numeric axis is the same as the label count. */
    protected int getSeriesCount()
    {
        int count;
        if(this.isNumeric())
        {
            count = this.getLabelCount();
        } else {
            count = this.ordinalAxis.getTickCount();
        }

        return count;
    }

    /** Get the total number of sections for the current series. For Numeric axes
     * is the number of minor steps computable for one major step.
     */
    protected int getRowCount()
    {
        int count;
        if(this.isNumeric())
        {
            if(this.logarithmic)
            {
                return 8;
            }

            // A step that divides exactly would put the last minor tick on the next major tick, so
            // that tick is dropped. A step of 1 with a minor step of 0.25 gives 3.
            count = (int)Math.max(Math.floor(this.step / this.minorStep), 0.0D);
            if(NumericUtil.isEqual((double)count * this.minorStep, this.step))
            {
                --count;
            }
        } else {
            count = this.ordinalAxis.getDivisions();
        }

        return count;
    }

    /** Given a screen position (e.g mouse coordinate), return the corresponding
     * value on the axis.
     * @param position a screen position along this axis.
     * @return the value corresponding to <i>position</i> on this axis.
     */
    protected double positionToValue(double position)
    {
        double value;
        if(this.isNumeric())
        {
            if(this.inverted)
            {
                value = (position - this.sizePercent) / this.pixelsPerUnit + this.min;
            } else {
                value = (this.sizePercent + this.offsetPercent - position) / this.pixelsPerUnit + this.min;
            }

            if(this.logarithmic)
            {
                value = Math.pow(this.logBase, value);
            }
        } else {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        }

        return value;
    }

    /** Convert an <b>axis value</b> to a screen position on this axis. */
    public double valueToScreen(double value)
    {
        if(!this.logarithmic)
        {
            if(value < this.min)
            {
                value = this.min;
            }

            if(value > this.max)
            {
                value = this.max;
            }
        }

        if(this.logarithmic)
        {
            // A zero value maps to the minimum exponent, because its logarithm would be negative
            // infinity.
            if(value == 0.0D)
            {
                value = this.min;
            } else {
                value = Math.log(value) / Math.log(this.logBase);
            }
        }

        double position;
        if(this.inverted)
        {
            position = this.sizePercent + (value - this.min) * this.pixelsPerUnit;
        } else {
            position = this.sizePercent + this.offsetPercent - (value - this.min) * this.pixelsPerUnit;
        }

        // The position is capped at 1. The lower bound of 0 is applied only when
        // allowsNegativePositions returns true.
        double clamped = Math.min(position, 1.0D);
        if(this.allowsNegativePositions())
        {
            clamped = Math.max(clamped, 0.0D);
        }

        return clamped;
    }

    /** Return the flag of whether the minimum value is negative */
    public boolean isMinNegative()
    {
        if(!this.isNumeric())
        {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        } else {
            return this.min < 0.0D;
        }
    }

    /** Return true if this is an Axis (Value or Category) with numeric values,
     * false if this is an axis with ordinal values.
     */
    public boolean isNumeric()
    {
        return this.ordinalAxis == null;
    }

    /** True if the range spans the Zero value. */
    protected boolean spansZero()
    {
        if(!this.isNumeric())
        {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        } else {
            return !(this.min > 0.0D) && !(this.max < 0.0D);
        }
    }

    /** Validates that the scales are appropriate for this axis. Some are
     * not allowed for certain range combinations.
     * <br><b>Invalid Scales</b></br>
     * <ul>
     * <li>The scale maximum is less than the minimum
     * <li>The scale maximum is equal to the minimum
     * <li>The step is greater than the axis range
     * <li>The step is too small
     * <li>Either the maximum or minimum is negative for a logarithmic scale
     * </ul>
     */
    protected void validateScale()
    {
        boolean scaleChanged = false;
        // In mode B percent charts, the step gives one label per label spacing. A spacing of 20
        // gives 5 steps; the earlier division by 10 is overwritten.
        if(this.isModeB() && this.chartKind.isSideModeThree())
        {
            this.autoStep = false;
            this.min = 0.0D;
            this.labelSpacing = this.chart.getLabelSpacing();
            this.max = this.getScaleMaxFor(this.chart.getDataCount());
            this.step = (this.max - this.min) / 10.0D;
            this.step = (this.max - this.min) / (100.0D / this.labelSpacing);
        }

        // An empty chart gets a fixed unit scale on the side or sides where the data lies, and
        // this scale is never logarithmic.
        if(this.chartKind.isEmpty())
        {
            this.autoStep = false;
            this.autoMin = false;
            this.autoMax = false;
            if(this.dataRange.getAdjMax() > 0.0D)
            {
                this.max = 1.0D;
            } else {
                this.max = 0.0D;
            }

            if(this.dataRange.getAdjMin() < 0.0D)
            {
                this.min = -1.0D;
            } else {
                this.min = 0.0D;
            }

            this.logarithmic = false;
        }

        // Reversed limits are swapped, and the inversion is recorded instead of being treated as
        // an error.
        if(this.min > this.max)
        {
            double swap = this.min;
            this.min = this.max;
            this.max = swap;
            this.inverted = !this.inverted;
            this.chart.getMessageDispatcher().fireEvent(this, 3959, "Warning: Scale minimum larger that scale maximum, axis automatically inverted", null);
            scaleChanged = true;
        }

        if(this.step < 0.0D && !this.autoStep)
        {
            this.chart.getMessageDispatcher().fireEvent(this, 3960, "Warning: Negative axis step, step set to automatic", null);
            this.autoStep = true;
            this.chart.setAuto(this.axis.getMajorGridId(), true);
        } else if(this.step > this.max - this.min && !this.autoStep)
        {
            this.chart.getMessageDispatcher().fireEvent(this, 3961, "Warning: Step larger than range, step set to automatic", null);
            this.autoStep = true;
            this.chart.setAuto(this.axis.getMajorGridId(), true);
        } else if(this.step * 100.0D < this.max - this.min && !this.autoStep)
        {
            this.chart.getMessageDispatcher().fireEvent(this, 3962, "Warning: Step too small (too many labels/grids), step set to automatic", null);
            this.autoStep = true;
            this.chart.setAuto(this.axis.getMajorGridId(), true);
        }

        // On a log scale, a non-positive limit switches the axis to linear. Otherwise, toLogScale
        // sets its own step and validation ends here, skipping the widening and nice rounding.
        if(this.logarithmic)
        {
            if(this.min <= 0.0D)
            {
                this.logarithmic = false;
                this.chart.setLogScale(this.axis.getAxisId(), false);
                this.chart.getMessageDispatcher().fireEvent(this, 3963, "Warning: Negative or null minimum scale invalid for a logarithmic scale: set to linear scales", null);
                this.chart.getEventDispatcher().fireEvent(this.chart, 3978, null);
            }

            if(this.max <= 0.0D)
            {
                this.logarithmic = false;
                this.chart.setLogScale(this.axis.getAxisId(), false);
                this.chart.getMessageDispatcher().fireEvent(this, 3964, "Warning: Negative or null maximum scale invalid for a logarithmic scale: set to linear scales", null);
                this.chart.getEventDispatcher().fireEvent(this.chart, 3978, null);
            }

            if(this.logarithmic)
            {
                this.toLogScale();
                this.chart.setAuto(this.axis.getMajorGridId(), true);
                this.chart.setStepValue(this.axis.getMajorGridId(), this.step);
                return;
            }
        }

        if(NumericUtil.isEqual(this.min, 0.0D) && NumericUtil.isEqual(this.max, 0.0D))
        {
            this.autoMax = this.autoMin = this.autoStep = false;
            this.max = 1.0D;
            this.min = 0.0D;
            this.step = 0.2D;
            this.chart.setLogScale(this.axis.getAxisId(), false);
            this.chart.setStepValue(this.axis.getMajorGridId(), this.step);
            this.chart.setMaxValue(this.axis.getAxisId(), this.max);
            this.chart.setMinValue(this.axis.getAxisId(), this.min);
            this.chart.getMessageDispatcher().fireEvent(this, 3965, "Warning: scale minimum and maximum are both 0, scaling from 0 to 1", null);
        }

        // Equal user limits are handed back to automatic so that computeNiceScale can widen them.
        if(NumericUtil.isEqual(this.min, this.max) && !this.autoMax && !this.autoMin)
        {
            this.autoMax = this.autoMin = true;
            this.chart.getMessageDispatcher().fireEvent(this, 3965, "Warning: scale minimum and maximum are equal, set to automatic", null);
            scaleChanged = true;
        }

        // Automatic limits are pushed outward by 5 percent, in the direction of their sign.
        if(this.dataRange.isInitialized())
        {
            if(this.autoMin)
            {
                if(this.min < 0.0D)
                {
                    this.min *= 1.05D;
                } else {
                    this.min /= 1.05D;
                }
            }

            if(this.autoMax)
            {
                if(this.max < 0.0D)
                {
                    this.max /= 1.05D;
                } else {
                    this.max *= 1.05D;
                }
            }
        }

        if(this.autoMax || this.autoMin || this.autoStep)
        {
            this.computeNiceScale();
        }

        if(!this.chartKind.isEmpty())
        {
            this.chart.setStepValue(this.axis.getMajorGridId(), this.step);
            if(scaleChanged || this.autoMax || this.autoMin || this.autoStep)
            {
                if(scaleChanged)
                {
                    this.chart.setAutoMax(this.axis.getAxisId(), this.autoMax);
                    this.chart.setAutoMin(this.axis.getAxisId(), this.autoMin);
                    this.chart.setAuto(this.axis.getMajorGridId(), this.autoStep);
                }

                // The inverted flag is stored negated.
                this.chart.setInverted(this.axis.getAxisId(), !this.inverted);
                if(this.isModeB() && this.chartKind.isSideModeThree())
                {
                    this.chart.setMaxValue(this.axis.getAxisId(), 100.0D);
                    this.chart.setMinValue(this.axis.getAxisId(), 0.0D);
                } else if(!this.chartKind.isSideModeThree())
                {
                    // In plain stacked charts with a user value, the limits extended by that value
                    // are not written back as the chart maximum and minimum.
                    if(!this.hasUserRange || !this.chartKind.isSideModeTwo() || this.chartKind.isOverlapped() || this.chartKind.isCombined())
                    {
                        this.chart.setMaxValue(this.axis.getAxisId(), this.max);
                        this.chart.setMinValue(this.axis.getAxisId(), this.min);
                    }
                }
            }
        }

    }

    /** Return true if the scale is logarithmic. */
    protected boolean isClipped()
    {
        return this.logarithmic;
    }

    /** Read the minor step and reset it to automatic when:
     * <ul>
     * <li>The minor step is negative
     * <li>The minor step is not smaller than the major step
     * <li>The minor step is too small
     * </ul>
     */
    private void validateMinorStep()
    {
        boolean autoMinor = this.chart.isAutoStep(this.axis.getMinorGridId());
        boolean minorChanged = false;
        if(autoMinor)
        {
            this.minorStep = this.step / 2.0D;
        } else {
            this.minorStep = this.chart.getStep(this.axis.getMinorGridId());
        }

        // A negative minor step is accepted while the major step is automatic.
        if(this.minorStep < 0.0D && !this.autoStep)
        {
            this.chart.getMessageDispatcher().fireEvent(this, 3966, "Warning: Negative axis minor step, minor step set to automatic", null);
            this.minorStep = this.step / 2.0D;
            autoMinor = true;
            minorChanged = true;
        } else if(this.minorStep >= this.step)
        {
            this.chart.getMessageDispatcher().fireEvent(this, 3967, "Warning: Minor step larger than range, minor step set to automatic", null);
            this.minorStep = this.step / 2.0D;
            autoMinor = true;
            minorChanged = true;
        } else if(this.minorStep * 100.0D < this.step)
        {
            this.chart.getMessageDispatcher().fireEvent(this, 3968, "Warning: Minor step too small (too many minor grids), minor step set to automatic", null);
            this.minorStep = this.step / 2.0D;
            autoMinor = true;
            minorChanged = true;
        }

        // A log axis always stores its minor step as automatic, because its minor ticks are fixed
        // multiples.
        if(minorChanged || this.logarithmic)
        {
            this.chart.setAuto(this.axis.getMinorGridId(), true);
            this.chart.setStepValue(this.axis.getMinorGridId(), this.minorStep);
        }

    }

    /** Compute the position of the first tick. */
    protected double getFirstTickPosition()
    {
        if(this.isNumeric())
        {
            return this.toPixel(this.logarithmic?Math.pow(this.logBase, this.min):this.min);
        } else {
            throw new ChartException("This method should be called only for numeric axis");
        }
    }

    /** Compute the position of the last tick. */
    protected double getLastTickPosition()
    {
        if(this.isNumeric())
        {
            return this.toPixel(this.logarithmic?Math.pow(this.logBase, this.max):this.max);
        } else {
            throw new RuntimeException("This method should be called only for numeric axis");
        }
    }

    public abstract double getBaseValue();

    /**
     * The top of a percent scale shared by the given number of series: their shares always add
     * up to 100 percent.
     */
    private double getScaleMaxFor(int seriesCount)
    {
        return 100.0D;
    }

    public double getOffsetValue()
    {
        if(this.isNumeric())
        {
            return this.logarithmic?Math.pow(this.logBase, this.min):this.min;
        } else {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        }
    }

    public double getSavedMax()
    {
        if(this.isNumeric())
        {
            return this.savedMax;
        } else {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        }
    }

    public double getSavedMin()
    {
        if(this.isNumeric())
        {
            return this.savedMin;
        } else {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        }
    }

    public double getScale()
    {
        if(this.isNumeric())
        {
            return this.logarithmic?Math.pow(this.logBase, this.max):this.max;
        } else {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        }
    }

    /**
     * The number of major steps from the axis minimum to its maximum (a histogram's bins); 0 where
     * the step is not positive. The last step may be cut short by the maximum.
     */
    public int getStepCount()
    {
        double step = getStep();
        if (step <= 0.0D)
            return 0;
        return (int) Math.ceil((getScale() - getOffsetValue()) / step - 1.0E-9D);
    }

    /**
     * The lowest and the highest value of step index.
     */
    public double getStepMin(int index)
    {
        return getOffsetValue() + getStep() * index;
    }

    public double getStepMax(int index)
    {
        return Math.min(getOffsetValue() + getStep() * (index + 1), getScale());
    }

    public double getStep()
    {
        if(!this.isNumeric())
        {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        } else {
            return this.step;
        }
    }

    /** Given a value return true if the value is outside the range reserved for this
     * axis.
     */
    public boolean isOutOfRange(double value)
    {
        if(!this.isNumeric())
        {
            throw new ChartException("Numerical Axis method call on ordinal axis");
        } else {
            return this.logarithmic?(value < Math.pow(this.logBase, this.min) || value > Math.pow(this.logBase, this.max)):(value < this.min || value > this.max);
        }
    }

    /** Whether the value lies below the axis's scale (isOutOfRange's lower side). */
    public boolean isBelowRange(double value)
    {
        return this.logarithmic ? value < Math.pow(this.logBase, this.min) : value < this.min;
    }

    /** Whether the value lies above the axis's scale (isOutOfRange's upper side). */
    public boolean isAboveRange(double value)
    {
        return this.logarithmic ? value > Math.pow(this.logBase, this.max) : value > this.max;
    }

    /** When true, screen positions computed by <b>valueToScreen()</b> are kept at or above 0. */
    protected boolean allowsNegativePositions()
    {
        return true;
    }

    protected abstract boolean isFlipped();

    public abstract void layoutLabels();

    protected abstract void addLabels(int first, int count, Vector labels);

    protected abstract int getTickIndex(PropertyId propertyId, int size);

    protected abstract int getTickCount(PropertyId propertyId, int size);

    protected abstract double getLabelOffset(int index);

    protected abstract int getTickCountFor(int index);

    protected abstract int getMinorCount(int index);

    protected abstract double getGridOffset(int tick, int minor);

    protected abstract double getGridSpan(int tick, int minor);

    /** Compute the position of a value with respect to the axis origin. */
    protected abstract double toPixel(double value);

    protected abstract double getTickLength(int index);

    /** Ask the ordinals for the index corresponding to the given value. */
    public double getOrdinalIndex(double value)
    {
        return this.ordinalAxis.getValueAt(value);
    }

    /** Check if contained data-category axis is reversed. */
    protected boolean isOrdinalReversed()
    {
        return this.ordinalAxis.isReversed();
    }

    /** Given a position on the axis find the nearest ordinal on this axis. */
    public int getNearestOrdinal(double position)
    {
        return this.ordinalAxis.indexForPosition(position);
    }

    /** Translate a coordinate position into a label index. */
    protected int getOrdinalPosition(double position)
    {
        return this.ordinalAxis.indexForValue(position);
    }

    /** Get the position of the label specified by the pair (index, row). */
    protected double getOrdinalLabelPosition(int index, int row)
    {
        return this.ordinalAxis.getStart(index, row);
    }

    /**
     * The index of the axis (AxisType Y1_INDEX..Z_INDEX).
     */
    public int getAxisIndex()
    {
        return this.axis.getIndex();
    }

    /**
     * The chart element id of the axis (its AxisType's axis id).
     */
    public PropertyId getPropertyId()
    {
        return this.axis.getAxisId();
    }

    public boolean isLogScale()
    {
        return this.logarithmic;
    }

    /**
     * Whether pixels grow with the values along the axis.
     */
    public boolean isAscending()
    {
        return toPixel(getScale()) > toPixel(getOffsetValue());
    }

    /**
     * The width of a riser as a fraction of the axis; 0 on a numeric axis.
     */
    protected double getRiserFraction()
    {
        return this.ordinalAxis == null ? 0.0D : this.ordinalAxis.getRiserWidth();
    }
}
