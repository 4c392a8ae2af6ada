package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.totaller.ITotallerNode;

/**
 * Node queries a cursor exposes beyond ITotallerNode, including run details for merged nodes.
 */
interface NodeInfo extends ITotallerNode {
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
