package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.totaller.Totaller;

/**
 * Node queries a cursor exposes beyond Totaller, including run details for merged nodes.
 */
interface NodeInfo extends Totaller {
    int getValue();

    int getRunCount();

    int getStart(int index);

    int getRunLength(int index);

    boolean isRun();

    boolean isLeaf();

    int getCount();

    int getIndex();

    boolean hasNext();

    int getIndex2();
}
