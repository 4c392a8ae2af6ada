/*
 * Declares a totaller's operations. It takes rows through processRow and completes them with
 * finish. It also applies a translator to an index, and looks up summaries and field values. Nodes
 * of its group tree and group paths can be found by level and index, by parent, by path or by
 * context. Every lookup reports failure as TotallerException, while reset and release declare no
 * exception.
 */
package com.dranetor.reports.totaller;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

public interface ITotaller {
    TotallerInfo getInfo();

    void processRow(IRow row) throws TotallerException;

    void finish() throws TotallerException;

    void applyTranslation(int index, ITranslateRecord translator) throws TotallerException;

    CrystalValue getSummaryValue(GroupPath groupPath, IAdvancedSummaryField summaryField) throws TotallerException;

    Summary getSummary(GroupPath groupPath, IAdvancedSummaryField summaryField) throws TotallerException;

    CrystalValue getFieldValue(int index, IField field) throws TotallerException;

    /**
     * Three ways to reach a node: by level and index, by index under a parent at a level, or by
     * group path.
     */
    ITotallerNode findNode(int level, int index) throws TotallerException;

    ITotallerNode findNodeAt(int level, int parentIndex, int index) throws TotallerException;

    ITotallerNode findNodeByPath(GroupPath groupPath) throws TotallerException;

    GroupPath getGroupPath(int level, int index) throws TotallerException;

    /**
     * Maps a processing-plan context to its group path.
     */
    GroupPath getGroupPathFor(Context context) throws TotallerException;

    int getRecordCount() throws TotallerException;

    ITotallerStatistics getStatistics() throws TotallerException;

    void reset();

    void release();
}
