/*
 * Pairs a section's formatting with a private copy of its items and a hidden flag that only
 * classes in the same package can change.
 */
package com.dranetor.reports.saveddata.records;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.Formatting;

import java.util.ArrayList;
import java.util.List;

public class SectionInfo {
    private Formatting section = null;
    private List items = new ArrayList();
    private boolean hidden = false;

    /**
     * The section must be non-null, which is enforced by an assertion. The items are copied, so
     * later changes to the caller's list do not reach this object.
     */
    public SectionInfo(Formatting section, List items) {
        CrystalAssert.check(section != null, "Section argument is null.");
        this.section = section;
        this.items.addAll(items);
    }

    public Formatting getSection() {
        return this.section;
    }

    /**
     * A new copy is returned on each call, so edits to it never change the stored items.
     */
    public List getItems() {
        return new ArrayList(this.items);
    }

    public boolean isHidden() {
        return this.hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
