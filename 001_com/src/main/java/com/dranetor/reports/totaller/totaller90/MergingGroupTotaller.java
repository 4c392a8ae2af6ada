package com.dranetor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.totaller.TotallerException;

import org.apache.logging.log4j.Logger;

class MergingGroupTotaller extends HierarchySubtotaller
{
    SortedCollection children;
    /** Whether this gathers the groups past a top-N sort's cut (the others group), not one group value. */
    boolean others;

    MergingGroupTotaller(SubtotallerLevel subtotalContext) {
        super(null, null, subtotalContext);
        this.children = new SortedCollection();
        this.others = true;
        this.groupName = StringValue.fromString(this.createNode().getGroupOptions().getTopNInfo().getLabel());
    }

    /**
     * A group that gathers the entries of one group value met in several merged levels.
     */
    MergingGroupTotaller(CrystalValue startValue, CrystalValue endValue, SubtotallerLevel subtotalContext) {
        super(startValue, endValue, subtotalContext);
        this.children = new SortedCollection();
    }

    void reserveCapacity(int capacity) {
        if (capacity > 0) {
            this.children.ensureCapacity(capacity);
        }

    }

    SortedCollection getChildren() {
        return this.children;
    }

    @Override
    boolean isCollection() {
        return true;
    }

    /** Its records are the ranges finish gathers, as the spilled level and the record lookup read them. */
    @Override
    boolean isRange() {
        return true;
    }

    @Override
    boolean isMergeable() {
        return this.others;
    }

    void mergeNode(HierarchySubtotaller source) throws TotallerException {
        CrystalAssert.ASSERT(source != null);
        CrystalAssert.ASSERT(source != this);
        if (source.isCollection()) {
            SortedCollection srcChildren = ((MergingGroupTotaller)source).getChildren();
            this.children.ensureCapacity(this.children.size() + srcChildren.size());
            int nSrcChild = srcChildren.size();

            for(int i = 0; i < nSrcChild; ++i) {
                this.mergeNode((HierarchySubtotaller)srcChildren.get(i));
            }
        } else {
            this.getSummaryManager().linkSummaries(this, source);
            this.rowCount += source.getRowCount();

            assert source.getStartOffset() >= 0;

            if (this.startOffset == -1 || source.getStartOffset() < this.startOffset) {
                this.startOffset = source.getStartOffset();
            }

            this.children.insertAt(this.children.size(), source);
            if (this.getChildLevel() != null) {
                CrystalAssert.ASSERT(source.getChildLevel() != null);
                this.getChildLevel().mergeFrom(source.getChildLevel());
            }
        }

    }

    @Override
    void finish() throws TotallerException {
        int nChild = this.children.size();

        for(int childNo = 0; childNo < nChild; ++childNo) {
            HierarchySubtotaller child = (HierarchySubtotaller)this.children.get(childNo);
            CrystalAssert.ASSERT(!child.isCollection());
            if (child.isHierarchical()) {
                HierarchySubtotaller gtCopy = child;
                int nLevels = gtCopy.getRangeCount();

                for(int i = 0; i < nLevels; ++i) {
                    super.addRange(gtCopy.getRangeStart(i), gtCopy.getRangeLength(i));
                }
            } else {
                super.addRange(child.getStartOffset(), child.getRowCount());
            }
        }

        this.children = null;
        if (this.getChildLevel() != null)
            this.getChildLevel().finishGroups();
        // Completes the gathered group without finishing its summaries again: they merge those of
        // the groups it gathers, which were finished (and added to their parent group) before the
        // cut, so the parent group's totals count their rows once. They are only marked ready, so
        // they are read (a cross-tab's cells) without being pushed into the parent group again.
        for (int i = 0; i < this.getSubtotalInfo().getSummaryCount(); ++i)
            this.getSummaryManager().getSummary(this, i).markReady();
        this.finished = true;
    }

    @Override
    void logNode(String msgPrefix, boolean bScreenClear, boolean indent) {
        super.logNode(msgPrefix, bScreenClear, indent);
        if (this.children != null) {
            Logger logger = this.getTotallerInfo().getLogger();
            String indentStr = "";
            String indentStep = "    ";
            if (indent) {
                int nGroupLevel = this.getGroupLevel();

                for(int iLevel = 0; iLevel < nGroupLevel; ++iLevel) {
                    indentStr = indentStr + "    ";
                }
            }

            msgPrefix = indentStr + "    OTHERS:";

            for(int iChild = 0; iChild < this.children.size(); ++iChild) {
                HierarchySubtotaller src = (HierarchySubtotaller)this.children.get(iChild);
                try {
                    msgPrefix = msgPrefix + " " + src.getStartFormula();
                } catch (TotallerException e) {
                    msgPrefix = msgPrefix + " Error fetch group name";
                }
            }

            logger.debug(msgPrefix);
        }

    }
}
