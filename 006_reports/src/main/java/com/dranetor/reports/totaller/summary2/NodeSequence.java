/*
 * Holds the RunningSummaryLevel summaries of one group level. It works out how far their indexes
 * extend and renders each summary into a CrosstabGrid, adding up the count each one reports.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.definition.LevelSpec;

class NodeSequence extends SummarySequence
{
    private int totalCount = 0;

    NodeSequence(Summarizer processor, LevelSpec specs, GroupNode owner)
    {
        super(processor, specs, owner);
    }

    SummaryLevel createSummary(Value totalValue, Value runValue,
                               Value groupValue)
    {
        return new RunningSummaryLevel(this, totalValue, runValue, groupValue);
    }

    // Starts past all summaries of this sequence, then lets each summary move the end further.
    int computeEnd(int start)
    {
        // With start 10 and 3 summaries, end begins at 13 before any nextIndex call moves it.
        int end = start + summaries.size();

        for (int counter = 0, size = summaries.size(); counter < size; ++counter)
        {
            RunningSummaryLevel level = (RunningSummaryLevel) getSummary(counter);
            end = level.nextIndex(end);
        }

        return end;
    }

    int mapIndex(int index)
    {
        return index;
    }

    /**
     * Sum of the summary counts added by render; it starts at 0 and render only adds to it.
     */
    int getTotalCount()
    {
        return totalCount;
    }

    void render(CrosstabGrid table, NodeSequence rowSequence, GroupNode currentGroup,
                MutableInteger currentGridRow, MutableInteger rowIndex)
        throws TotallerException
    {
        // Each summary renders itself into the table, sharing the row counters, and its count is
        // added to totalCount.
        for (int counter = 0, count = getNodeCount(); counter < count; ++counter)
        {
            RunningSummaryLevel level = (RunningSummaryLevel) getSummary(counter);

            level.render(table, rowSequence, currentGridRow, rowIndex);
            totalCount += level.getCount();
        }
    }
}
