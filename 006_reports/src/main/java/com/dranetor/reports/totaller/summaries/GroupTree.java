package com.dranetor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a cross-tab group together with its detail totals and its level totals.
 */
public class GroupTree {
    /**
     * totaller, group and detailTotals are set only through create(); the private constructor
     * leaves them null until initialize runs.
     */
    private GroupTree2 totaller = null;
    private CrossTabObject group = null;
    private DetailTotals detailTotals = null;
    private List items = new ArrayList();
    private boolean nested = false;

    /**
     * Empty constructor.
     */
    private GroupTree() {

    }

    /**
     * Creates an instance.
     * @param group Source <code>CrossTabObject</code> for group items.
     * @param fields Source <code>FieldCollection</code>.
     * @param totaller Totaller to which the item belongs.
     * @return a new instance.
     */
    public static GroupTree create(CrossTabObject group, IReportDefinition fields, GroupTree2 totaller) {
        // A GroupTree can only be built through this factory, so every instance has been
        // initialized with non-null group, fields and totaller.
        GroupTree tree = new GroupTree();
        CrystalAssert.check(tree != null);
        tree.initialize(group, fields, totaller);
        return tree;
    }

    /**
     * The source <code>CrossTabObject</code>.
     * @return the source <code>CrossTabObject</code>.
     */
    public CrossTabObject getGroup() {
        return this.group;
    }

    /**
     * The detail summaries.
     * @return the detail summaries.
     */
    public DetailTotals getDetailTotals() {
        return this.detailTotals;
    }

    /**
     * The parent totaller.
     * @return the parent totaller.
     */
    public GroupTree2 getTotaller() {
        return this.totaller;
    }

    /**
     * Returns the level totals at the specified index.
     * @param i Index of the level totals desired.
     * @return the level totals at the specified index.
     */
    public CrossTabLevelTotals getItem(int i) {
        return (CrossTabLevelTotals)this.items.get(i);
    }

    /**
     * Number of level totals for the group.
     * @return the number of level totals for the group.
     */
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns <code>true</code> if the source cross-tab object is loaded.
     * @return <code>true</code> if the source cross-tab object is loaded.
     */
    public boolean isNested() {
        return this.nested;
    }

    /**
     * Initializes the object, building the detail totals and one level totals object per row and column.
     * @param group Source <code>CrossTabObject</code> object.
     * @param fields Source <code>FieldCollection</code> object.
     * @param totaller Parent <code>GroupTree2</code> object.
     */
    private void initialize(CrossTabObject group, IReportDefinition fields, GroupTree2 totaller) {
        CrystalAssert.check(group != null);
        CrystalAssert.check(fields != null);
        CrystalAssert.check(totaller != null);

        this.group = group;
        this.totaller = totaller;

        this.nested = false;
        // nested copies the loaded flag of the cross-tab once, at build time; later changes to the
        // cross-tab are not reflected.
        if (this.group.isLoaded()) {
            this.nested = true;
        }

        // DetailTotals.create reads this tree's group and totaller through initializeForGroup, so
        // both fields must be assigned before this call.
        this.detailTotals = DetailTotals.create(fields, this);

        // Row levels are numbered from 1 because level 0 is the detail level
        // (DetailTotals.getLevel returns 0); items therefore holds level i+1 at index i.
        for (int i = 0; i < this.group.getRowNumber(); i++) {
            CrossTabLevelTotals item = CrossTabLevelTotals.create(fields, i+1, this);
            this.items.add(item);
        }
        for (int i = 0; i < this.group.getColumnNumber(); i++) {
            Object entry = null;
            // Column levels continue after the rows: with 2 rows and 3 columns, rows take levels
            // 1-2 and columns take levels 3-5, stored at items 2-4.
            CrossTabLevelTotals item = CrossTabLevelTotals.create(fields, i+this.group.getRowNumber()+1, this);
            this.items.add(item);
        }
    }

}
