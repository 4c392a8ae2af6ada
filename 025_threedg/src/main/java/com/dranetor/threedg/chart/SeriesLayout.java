/*
 * Adds the drawing objects of a scroll bar to a ChartCanvas render list. These are a track, a
 * thumb sized and placed from total, count and offset, a label area, and three number labels. The
 * labels show the offset, the count and the remainder, total - offset - count. The constructor
 * copies the scroll numbers from the chart, using the transposed getters or the normal ones.
 * layoutSeries then picks the matching property ids, creates the objects and stores the track
 * bounds on the chart. A vertical bar puts its labels above the track and a horizontal bar puts
 * them to the right, and nothing is added when isVisible is false or bounds is null.
 */
package com.dranetor.threedg.chart;

import java.awt.Rectangle;

/**
 * Lays out a scroll bar made of a track, a thumb and three labels showing
 * the offset, the visible count and the remaining count.
 */
public class SeriesLayout implements java.io.Serializable {
    /**
     * These match the literals that layoutSeries scales through the coordinate mapper: 8 for the
     * horizontal bar thickness and minimum thumb, 12 for the vertical bar width and minimum thumb,
     * and 60 for the label area.
     */
    public static final int SMALL_SIZE = 8;
    public static final int MEDIUM_SIZE = 12;
    public static final int LABEL_AREA = 60;
    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;
    protected ChartCanvas chart;
    protected Rectangle bounds;
    protected Rectangle clipBounds;
    protected Rectangle plotArea;
    protected boolean vertical;
    protected boolean transposed;
    /**
     * These are copied from the chart only in the constructor, so later scroll changes on the
     * chart need a new SeriesLayout.
     */
    protected int total;
    protected int count;
    protected int offset;


    public SeriesLayout(ChartCanvas chart, Rectangle bounds, boolean vertical, boolean transposed) {
        this.chart = chart;
        this.bounds = bounds;
        this.vertical = vertical;
        this.transposed = transposed;
        // transposed selects the transposed scroll getters on the chart, and the same flag selects
        // the ids in layoutSeries and the mode in isVisible.
        if (this.transposed) {
            ChartCanvas ref = this.chart;
            this.total = ref.getTransposedScrollTotal();
            ref = this.chart;
            this.count = ref.getTransposedScrollCount();
            ref = this.chart;
            this.offset = ref.getTransposedScrollOffset();
        } else {
            ChartCanvas ref = this.chart;
            this.total = ref.getScrollTotal();
            ref = this.chart;
            this.count = ref.getScrollCount();
            ref = this.chart;
            this.offset = ref.getScrollOffset();
        }
    }


    public void layoutSeries() {
        // 60 is scaled into model units in each direction. A horizontal bar uses only labelWidth,
        // and a vertical bar uses only labelHeight.
        int labelWidth = this.chart.getCoordinateMapper().toModelWidth(60);
        int labelHeight = this.chart.getCoordinateMapper().toModelHeight(60);

        // When the bar is hidden, nothing is added to the render list and no bounds are stored on
        // the chart.
        if (!this.isVisible()) {
            return;
        }
        if (this.bounds == null) {
            return;
        }

        com.dranetor.threedg.pfj.shapes.PropertyId plotId;
        com.dranetor.threedg.pfj.shapes.PropertyId scrollId;
        com.dranetor.threedg.pfj.shapes.PropertyId extractId;
        com.dranetor.threedg.pfj.shapes.PropertyId rangeId;
        com.dranetor.threedg.pfj.shapes.PropertyId spinId;
        com.dranetor.threedg.pfj.shapes.PropertyId endId;
        if (this.transposed) {
            ChartCanvas ref = this.chart;
            plotId = ref.getTransposedScrollTrackId();
            ref = this.chart;
            scrollId = ref.getTransposedScrollThumbId();
            ref = this.chart;
            extractId = ref.getTransposedScrollLabelAreaId();
            ref = this.chart;
            rangeId = ref.getTransposedScrollOffsetLabelId();
            ref = this.chart;
            spinId = ref.getTransposedScrollCountLabelId();
            ref = this.chart;
            endId = ref.getTransposedScrollRemainderLabelId();
        } else {
            ChartCanvas ref = this.chart;
            plotId = ref.getScrollTrackId();
            ref = this.chart;
            scrollId = ref.getScrollThumbId();
            ref = this.chart;
            extractId = ref.getScrollLabelAreaId();
            ref = this.chart;
            rangeId = ref.getScrollOffsetLabelId();
            ref = this.chart;
            spinId = ref.getScrollCountLabelId();
            ref = this.chart;
            endId = ref.getScrollRemainderLabelId();
        }
        // Each part gets its own fill style, read from the chart under that part's property id.
        com.dranetor.threedg.pfj.shapes.FillStyle plotFS = new com.dranetor.threedg.pfj.shapes.FillStyle(this.chart, plotId);
        com.dranetor.threedg.pfj.shapes.FillStyle scrollFS = new com.dranetor.threedg.pfj.shapes.FillStyle(this.chart, scrollId);
        com.dranetor.threedg.pfj.shapes.FillStyle extractFS = new com.dranetor.threedg.pfj.shapes.FillStyle(this.chart, extractId);
        com.dranetor.threedg.pfj.shapes.FillStyle rangeFS = new com.dranetor.threedg.pfj.shapes.FillStyle(this.chart, rangeId);
        com.dranetor.threedg.pfj.shapes.FillStyle spinFS = new com.dranetor.threedg.pfj.shapes.FillStyle(this.chart, spinId);
        com.dranetor.threedg.pfj.shapes.FillStyle endFS = new com.dranetor.threedg.pfj.shapes.FillStyle(this.chart, endId);

        // This is the number of items after the visible window; for example, total 100, offset 20
        // and count 30 leave 50.
        int end = this.total - (this.offset + this.count);
        // The text names are shifted against the ids: the rangeId label shows the offset, the
        // spinId label shows the count, and the endId label shows the remainder.
        String extractText = String.valueOf(this.offset);
        String rangeText = String.valueOf(this.count);
        String spinText = String.valueOf(end);

        int labelSize;
        int barSize;
        Rectangle barBounds;
        // A vertical track is 12 (scaled) wide and sits below the label area, filling the rest of
        // the height. For example, bounds 300 high with labelHeight 60 give a track 240 high
        // starting 60 down. A horizontal track is 8 (scaled) high and fills the width left of the
        // labels.
        if (this.vertical) {
            barSize = this.bounds.height - labelHeight;
            labelSize = this.chart.getCoordinateMapper().toModelWidth(12);
            barBounds = new Rectangle(this.bounds.x, this.bounds.y + labelHeight, labelSize, barSize);
        } else {
            barSize = this.chart.getCoordinateMapper().toModelHeight(8);
            labelSize = this.bounds.width - labelWidth;
            barBounds = new Rectangle(this.bounds.x, this.bounds.y, labelSize, barSize);
        }

        new com.dranetor.threedg.pfj.shapes.BoundedDrawObject(this.chart.getRenderList(),
                plotId, barBounds, plotFS, null);

        // The track rectangle is stored on the chart under the same track id that was used for
        // drawing it.
        if (this.transposed) {
            Rectangle ref = barBounds;
            this.chart.setBounds(this.chart.getTransposedScrollTrackId(), ref);
        } else {
            Rectangle ref = barBounds;
            this.chart.setBounds(this.chart.getScrollTrackId(), ref);
        }

        Rectangle scrollBounds;
        // extent is the largest offset; it is 0 when count equals total.
        int extent = this.total - this.count;
        if (this.vertical) {
            // Thumb length is proportional to count/total and never shorter than scaled 12. With
            // a total of 0 the thumb fills the whole track.
            int thumbSize = this.total == 0 ? barBounds.height : barBounds.height * this.count / this.total;
            if (thumbSize < this.chart.getCoordinateMapper().toModelHeight(12))
                thumbSize = this.chart.getCoordinateMapper().toModelHeight(12);
            int scroll;
            // A vertical thumb sits at the bottom for offset 0 and rises as the offset grows, and
            // extent 0 skips the division. For example, with track y 60, height 240, total 100,
            // count 30 and offset 20, the thumb is 72 high and its centre is 60+240-36-(20*168)/70
            // = 216, so it spans 180 to 252. At offset 70 its top reaches 60, the top of the
            // track.
            if (extent == 0)
                scroll = barBounds.y + barBounds.height - thumbSize / 2;
            else
                scroll = barBounds.y + barBounds.height - thumbSize / 2 - (this.offset * (barBounds.height - thumbSize)) / extent;
            scrollBounds = new Rectangle(barBounds.x, scroll - thumbSize / 2, labelSize, thumbSize);
        } else {
            int thumbSize = this.total == 0 ? barBounds.width : barBounds.width * this.count / this.total;
            if (thumbSize < this.chart.getCoordinateMapper().toModelWidth(8))
                thumbSize = this.chart.getCoordinateMapper().toModelWidth(8);
            int scroll;
            // A horizontal thumb starts at the left edge for offset 0 and moves right as the
            // offset grows. For example, with track x 0, width 240, total 100, count 30 and offset
            // 70, the thumb is 72 wide and centred at 36 + 70*168/70 = 204, so its right edge
            // meets the track end at 240.
            if (extent == 0)
                scroll = barBounds.x + thumbSize / 2;
            else
                scroll = barBounds.x + thumbSize / 2 + (this.offset * (barBounds.width - thumbSize)) / extent;
            scrollBounds = new Rectangle(scroll - thumbSize / 2, barBounds.y, thumbSize, barSize);
        }
        new com.dranetor.threedg.pfj.shapes.BoundedDrawObject(this.chart.getRenderList(),
                scrollId, scrollBounds, scrollFS, barBounds);

        Rectangle extractBounds;
        Rectangle rangeBounds;
        Rectangle spinBounds;
        Rectangle endBounds;
        if (this.vertical) {
            // A vertical label area is split into thirds from the top: endId, then spinId, then
            // rangeId. For example, labelHeight 60 puts them at y+0, y+20 and y+40, each 20 high.
            // Horizontal labels go left to right: rangeId, spinId, endId.
            extractBounds = new Rectangle(this.bounds.x, this.bounds.y, labelSize, labelHeight);
            rangeBounds = new Rectangle(extractBounds.x, extractBounds.y + 2 * labelHeight / 3, labelSize, labelHeight / 3);
            spinBounds = new Rectangle(extractBounds.x, extractBounds.y + labelHeight / 3, labelSize, labelHeight / 3);
            endBounds = new Rectangle(extractBounds.x, extractBounds.y, labelSize, labelHeight / 3);
        } else {
            extractBounds = new Rectangle(bounds.x + labelSize, bounds.y, labelWidth, barSize);
            rangeBounds = new Rectangle(extractBounds.x, extractBounds.y, labelWidth / 3, barSize);
            spinBounds = new Rectangle(extractBounds.x + labelWidth / 3, extractBounds.y, labelWidth / 3, barSize);
            endBounds = new Rectangle(extractBounds.x + 2 * labelWidth / 3, extractBounds.y, labelWidth / 3, barSize);
        }
        new com.dranetor.threedg.pfj.shapes.BoundedDrawObject(this.chart.getRenderList(),
                extractId, extractBounds, extractFS, null);
        // Each label's formatter reads font, size, rotation and justification from the chart under
        // that label's own id. The three labels are built the same way.
        com.dranetor.threedg.pfj.shapes.LabelFormatter labelFormatter = new com.dranetor.threedg.pfj.shapes.LabelFormatter(this.chart.getFontCache(),this.chart.getFontName(rangeId), this.chart.getFontStyle(rangeId), this.chart.isFontSizeAbsolute(rangeId), this.chart.getFontSize(rangeId), this.chart.getFontSizeVC(rangeId), this.chart.getTextRotation(rangeId), this.chart.getTextJustHoriz(rangeId), this.chart.getTextJustVert(rangeId), false, false, false);
        new com.dranetor.threedg.pfj.shapes.LabelElement(this.chart.getRenderList(),
                rangeId, extractText, rangeBounds, labelFormatter, rangeFS, false, barBounds);


        labelFormatter = new com.dranetor.threedg.pfj.shapes.LabelFormatter(this.chart.getFontCache(),this.chart.getFontName(spinId),this.chart.getFontStyle(spinId), this.chart.isFontSizeAbsolute(spinId), this.chart.getFontSize(spinId),this.chart.getFontSizeVC(spinId),this.chart.getTextRotation(spinId),this.chart.getTextJustHoriz(spinId),this.chart.getTextJustVert(spinId),false, false, false);
        new com.dranetor.threedg.pfj.shapes.LabelElement(this.chart.getRenderList(),
                spinId, rangeText, spinBounds, labelFormatter, spinFS, false, barBounds);

        labelFormatter = new com.dranetor.threedg.pfj.shapes.LabelFormatter(this.chart.getFontCache(),this.chart.getFontName(endId),this.chart.getFontStyle(endId),this.chart.isFontSizeAbsolute(endId),this.chart.getFontSize(endId),this.chart.getFontSizeVC(endId),this.chart.getTextRotation(endId),this.chart.getTextJustHoriz(endId),this.chart.getTextJustVert(endId),false, false, false);
        new com.dranetor.threedg.pfj.shapes.LabelElement(this.chart.getRenderList(),
                endId, spinText, endBounds, labelFormatter, endFS, false, barBounds);
    }


    /**
     * Same value as barSize for a horizontal bar: 8 scaled through toModelHeight.
     */
    public int getItemWidth() {
        return this.chart.getCoordinateMapper().toModelHeight(8);
    }


    /**
     * Same value as labelSize for a vertical bar: 12 scaled through toModelWidth.
     */
    public int getItemHeight() {
        return this.chart.getCoordinateMapper().toModelWidth(12);
    }


    public boolean isVisible() {
        int draw;
        if (this.transposed) {
            ChartCanvas ref = this.chart;
            draw = ref.getTransposedScrollBarMode();
        } else {
            ChartCanvas ref = this.chart;
            draw = ref.getScrollBarMode();
        }
        // mode 0 never shows the bar; mode 1 shows it only when not everything fits
        if (draw == 0)
            return false;
        if (draw == 1 && this.count >= this.total)
            return false;
        // Any mode value other than 0 and 1 always shows the bar.
        return true;
    }


    public boolean isVertical() {
        return this.vertical;
    }

    /**
     * layoutSeries, isVisible and the item size methods all read chart, so they cannot be used
     * after detach.
     */
    public void detach() {
        this.chart = null;
    }

    public String toString() {
        return super.toString();
    }
}

// eof
