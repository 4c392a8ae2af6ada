package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.reportdefinition.Formatting;
import com.dranetor.reports.reportdefinition.SectionProperties;

/**
 * Binding that links a Formatting target to the SectionProperties it draws from; both are set only
 * by the constructor.
 */
public class ReferenceSource extends BaseBinding
{
    public Formatting getTarget()
    {
        return target;
    }

    public ReferenceSource(Formatting _target, SectionProperties _source)
    {
        target = _target;
        source = _source;
    }

    public SectionProperties getSource()
    {
        return source;
    }

    // data members
    private Formatting target;
    private SectionProperties source;
}
