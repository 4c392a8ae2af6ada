package com.dranetor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.SortedCollection;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.totaller.TotallerException;

import org.apache.log4j.Logger;

class MergingGroupTotaller extends GroupTotaller
{
    SortedCollection children;

    MergingGroupTotaller(SubtotalContext subtotalContext) {
        super(null, null, subtotalContext);
        this.children = new SortedCollection();
        this.groupNameValue = StringValue.fromString(this.getContext().getGroupOptions().getOthersOptions().getOthersName());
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

    @Override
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
            this.getSummaryMerger().merge(this, source);
            this.recordCount += source.getRecordCount();

            assert source.getGroupIndex() >= 0;

            if (this.groupIndex == -1 || source.getGroupIndex() < this.recordCount) {
                this.groupIndex = source.getGroupIndex();
            }

            this.getNodeSorter().insert(source, this.children);
            if (this.getAccumulator() != null) {
                CrystalAssert.ASSERT(source.getAccumulator() != null);
                this.getAccumulator().add(source.getAccumulator());
            }
        }

    }

    @Override
    int finish(int groupIndex) throws TotallerException {
        int nChild = this.children.size();

        for(int childNo = 0; childNo < nChild; ++childNo) {
            HierarchySubtotaller child = (HierarchySubtotaller)this.children.get(childNo);
            CrystalAssert.ASSERT(!child.isCollection());
            if (child.isHierarchical()) {
                GroupTotaller gtCopy = (GroupTotaller)child;
                int nLevels = gtCopy.getRangeCount();

                for(int i = 0; i < nLevels; ++i) {
                    super.addRange(gtCopy.getRangeStart(i), gtCopy.getRangeLength(i));
                }
            } else {
                super.addRange(child.getGroupIndex(), child.getRecordCount());
            }
        }

        this.children = null;
        return super.finish(groupIndex);
    }

    @Override
    void dumpDebug(String msgPrefix, boolean bScreenClear, boolean indent) {
        super.dumpDebug(msgPrefix, bScreenClear, indent);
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
                    msgPrefix = msgPrefix + " " + src.getGroupName();
                } catch (TotallerException e) {
                    msgPrefix = msgPrefix + " Error fetch group name";
                }
            }

            logger.debug(msgPrefix);
        }

    }
}
