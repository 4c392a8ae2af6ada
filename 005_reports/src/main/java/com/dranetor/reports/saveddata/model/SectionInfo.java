/*
 * Pairs a required section source with a list of its fields and a hidden flag that starts false.
 */
package com.dranetor.reports.saveddata.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ObjectSource;

import java.util.ArrayList;
import java.util.List;

public class SectionInfo
{
    private ObjectSource section;
    private List fields;
    private boolean hidden;

    public SectionInfo(ObjectSource section, List fields)
    {
        this.section = null;
        this.fields = new ArrayList();
        this.hidden = false;
        CrystalAssert.check(section != null, "Section argument is null.");
        this.section = section;
        // Copies the given fields, so later changes to the caller's list are not seen; getFields
        // returns this internal copy itself.
        this.fields.addAll(fields);
    }

    public ObjectSource getSection()
    {
        return this.section;
    }

    public List getFields()
    {
        return this.fields;
    }

    public boolean isHidden()
    {
        return this.hidden;
    }

    void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
}
