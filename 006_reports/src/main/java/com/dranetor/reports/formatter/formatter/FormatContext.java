package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.collections.ObjectMap;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.Formatting;
import com.dranetor.reports.reportdefinition.Section;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the section and field formatters for a report definition.
 */
public abstract class FormatContext
{

    private final IReportDefinition definition;
    // Whether the fields of the sections are sorted
    protected final boolean sorted;

    /** Map from {@link ConnectionTarget} to {@link FieldFormatter} */
    protected final Map fieldFormatters = new HashMap();

    // split out by section
    /** Map from {@link Formatting} to {@link SectionFormatter} */
    protected Map sectionFormatters = new HashMap();

    // a nested subformatter for our subreports
    private Map subFormatters = null;


    /**
     * init runs inside this constructor. The maps already exist from the field initializers, so
     * init can fill them, but a subclass's own fields and constructor body have not run yet.
     */
    public FormatContext(IReportDefinition theDefinition, boolean isSorted)
    {
        super();
        this.sorted = isSorted;

        definition = theDefinition;
        init();
    }


    /**
     * Constructor for a sorted FormatContext using the reportspec definition.
     * @param theDefinition reportspec section/area definition
     */
    public FormatContext(IReportDefinition theDefinition)
    {
        this(theDefinition, true);
    }

    /**
     * Initialize for derived class.
     * 
     * This is called from the constructor. 
     */
    protected abstract void init();


    /**
     * Gets the {@link FieldCollection report definition} field collection to 
     * which this structure corresponds.
     */
    public IReportDefinition getDefinition()
    {
        return definition;
    }


    /**
     * Gets a {@link SectionFormatter} from this formatter, by looking up in the 
     * {@link #sectionFormatters map} of formatters
     * @param section
     */
    public SectionFormatter getSectionFormatter(Formatting section)
    {
        // Returns null for a section that has no formatter in this context.
        SectionFormatter sectionFields = (SectionFormatter)sectionFormatters.get(section);
        return sectionFields;
    }


    /**
     * Gets a {@link FieldFormatter} from this formatter, by looking up in the 
     * {@link #fieldFormatters map} of formatters
     * @param object
     */
    public FieldFormatter getFieldFormatter(ConnectionTarget object)
    {
        // Returns null for a field that no section formatter of this context has registered.
        FieldFormatter objectFormatter = (FieldFormatter)fieldFormatters.get(object);

        return objectFormatter;
    }
    
    
    /**
     * A factory method to return the sub-formatting context for a subreport 
     * section. Lazily initialize the sub-contexts for use down the chain.
     * @param section the section requesting the subreport context.
     * @return the format context created for the subreport
     */
    public FormatContext getSubFormatter(Section section)
    {
        // lazy storage of this information
        if (subFormatters == null)
        {
            // The map is created on the first subreport request, so contexts without subreports
            // never allocate it.
            subFormatters = new ObjectMap();
        }
        // Keyed by the Section object itself, so one context is built per subreport section and
        // reused on later calls.
        FormatContext subContext = (FormatContext)subFormatters.get(section);
        // lazy initialization per subreport section:
        if (subContext == null)
        {
            // subreport contexts are always sorted
            subContext = new ReportFormatter(section.getCachedDefinition());
            subFormatters.put(section, subContext);
        }

        return subContext;
    }


    /**
     * Returns the section flags for this formatter. 
     * @return a flag for each area of the report
     */
    public abstract boolean[] getSectionFlags();

    /**
     * Returns <code>true</code> if the formatter knows some sections are 
     * suppressed.
     */
    public abstract boolean hasSuppressed();

    /**
     * Returns <code>true</code> if any of the sections are cached, as 
     * indicated by the report definition locking.
     * @return true if any locks in report
     */
    public abstract boolean usesCache();


    /**
     * Returns whether this formatter uses sorted fields.
     */
    public boolean isSorted()
    {
        return sorted;
    }

}
