package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.totaller.ITotallerNode;

/**
 * Node methods used within this totaller implementation.
 */
interface ExtendedTotallerNode extends ITotallerNode {
    public boolean isEndOfLevel();

    /**
     * In TotallerTreeNode this equals hasNext(), so the root gives false.
     */
    public boolean hasMoreSiblings();

    public int getRecordOffset();
	   
}
