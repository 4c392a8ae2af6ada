package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.LabelElement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;

/**
 * One slice of a pie chart as JChart_2D_Pie lays it out: its share of the turn, its outline
 * arcs, the points its leader lines and labels hang from, and the label shapes made for it.
 */
public class PieSlice
{
    /**
     * The data the slice stands for: its series, group, position among the slices and value.
     */
    int seriesIndex;

    int groupIndex;

    int index;

    double value;

    /**
     * The slice's share of the turn, and where it starts, ends and has its middle, in turns
     * wrapped into [0, 1).
     */
    double fraction;

    double startFraction;

    double endFraction;

    double midFraction;

    /**
     * The explode distance and the direction (radians) the slice moves out along.
     */
    int offset;

    double midAngle;

    /**
     * Whether the slice is one piece of a slice split at a quadrant edge, and whether it is left
     * out (blank group or slice).
     */
    boolean isSplit;

    boolean hidden;

    /**
     * The quadrant code of the slice's middle (setLabelQuadrant) and the side of the pie its
     * label goes on (0 left, 1 right).
     */
    int quadrant;

    int side;

    /**
     * The outer and, for rings, the inner arc; their end points; the (exploded) centre.
     */
    Polygon outerArc;

    Polygon innerArc;

    Point outerStart;

    Point outerEnd;

    Point innerStart;

    Point innerEnd;

    Point centerPoint;

    /**
     * The highest and lowest y the slice reaches; slices are drawn back to front by them.
     */
    double maxY;

    double minY;

    /**
     * The leader line's points: on the slice's edge, at its knee, and the ends of the label's
     * line.
     */
    Point edgePoint;

    Point labelKnee;

    Point topLinePoint;

    Point bottomLinePoint;

    /**
     * The label texts, their measured sizes, and the shapes made for them.
     */
    String labelText;

    String subLabelText;

    Dimension labelSize;

    Dimension subLabelSize;

    LabelElement labelShape;

    LabelElement subLabelShape;

    BoundedDrawObject labelBox;

    BoundedDrawObject subLabelBox;

    private ArrowLine firstLeader;

    private ArrowLine secondLeader;

    /**
     * The leader line from the slice's edge to the knee, and from the knee to the label.
     */
    public void setFirstLeader(ArrowLine line)
    {
        this.firstLeader = line;
    }

    public ArrowLine getFirstLeader()
    {
        return this.firstLeader;
    }

    public void setSecondLeader(ArrowLine line)
    {
        this.secondLeader = line;
    }

    public ArrowLine getSecondLeader()
    {
        return this.secondLeader;
    }

    /**
     * The label shape made for the slice; null until its label is laid out.
     */
    public LabelElement getLabelShape()
    {
        return this.labelShape;
    }

    /**
     * The measured width and height of the label and of the sub-label; 0 where not measured.
     */
    public int textWidth()
    {
        return labelSize == null ? 0 : labelSize.width;
    }

    public int textHeight()
    {
        return labelSize == null ? 0 : labelSize.height;
    }

    public int subTextWidth()
    {
        return subLabelSize == null ? 0 : subLabelSize.width;
    }

    public int subTextHeight()
    {
        return subLabelSize == null ? 0 : subLabelSize.height;
    }
}
