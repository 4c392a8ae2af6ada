package com.dranetor.threedg.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The nested labels of an ordinal axis, level by level: level 0 holds one label per group, and
 * each label of a higher level spans a run of consecutive groups. The levels are drawn one pass
 * each (ChartCanvas.setChartContext, ChartCanvas.isNestedLabels).
 */
public class ChartContext implements Serializable
{
    private final List levels = new ArrayList();
    private final List spans = new ArrayList();

    /**
     * Adds the next level up: its labels, and for each label the number of groups it spans.
     */
    public void addLevel(Vector labels, int[] groupSpans)
    {
        if (labels.size() != groupSpans.length)
            throw new IllegalArgumentException("one span per label");
        this.levels.add(new Vector(labels));
        this.spans.add(groupSpans.clone());
    }

    public int getLevelCount()
    {
        return this.levels.size();
    }

    /**
     * The number of passes the labels are drawn in: one per level.
     */
    public int getCount()
    {
        return getLevelCount();
    }

    public int getCount(int level)
    {
        return getLabelCount(level);
    }

    public int getLabelCount(int level)
    {
        return ((Vector) this.levels.get(level)).size();
    }

    /**
     * A copy of the labels of the level.
     */
    public Vector getLabels(int level)
    {
        return new Vector((Vector) this.levels.get(level));
    }

    /**
     * The number of labels of the level that share a parent (the label of the next level up
     * that spans them) with the label at index; on the top level, all of its labels.
     */
    public int getSpanLength(int index, int level)
    {
        if (level + 1 >= getLevelCount())
            return getLabelCount(level);
        int[] own = (int[]) this.spans.get(level);
        int[] parents = (int[]) this.spans.get(level + 1);
        int first = 0;
        for (int i = 0; i < index && i < own.length; i++)
            first += own[i];
        int parentStart = 0;
        for (int p = 0; p < parents.length; p++)
        {
            int parentEnd = parentStart + parents[p];
            if (first < parentEnd)
            {
                int count = 0;
                int start = 0;
                for (int i = 0; i < own.length; i++)
                {
                    if (start >= parentStart && start < parentEnd)
                        count++;
                    start += own[i];
                }
                return count;
            }
            parentStart = parentEnd;
        }
        return 0;
    }
}
