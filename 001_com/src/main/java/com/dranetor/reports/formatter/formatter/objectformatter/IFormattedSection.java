/*
 * A formatted container that also gives its section definition, that section's current and default
 * properties, and setters for its hidden, suppressed and keep-together flags.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;

public interface IFormattedSection extends IFormattedObjectContainer
{
    public abstract Section getSection ();

    public abstract SectionProperties getSectionProperties ();

    public abstract SectionProperties getDefaultSectionProperties ();

    public abstract void setHidden ( boolean hidden );

    public abstract void setSuppressed ( boolean suppressed );

    public abstract void setKeepTogether ( boolean keepTogether );
}
