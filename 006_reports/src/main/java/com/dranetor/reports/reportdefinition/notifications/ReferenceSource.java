/*
 * Binding linking a target section to the section properties it draws from; both are set once in
 * the constructor and exposed through getters, with no setters.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.jalrolor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;

public class ReferenceSource extends BaseBinding
{
    public Section getTarget()
    {
        return target;
    }

    public ReferenceSource(Section _target, SectionProperties _source)
    {
        target = _target;
        source = _source;
    }

    public SectionProperties getSource()
    {
        return source;
    }

    // data members
    private Section target;
    private SectionProperties source;
}
