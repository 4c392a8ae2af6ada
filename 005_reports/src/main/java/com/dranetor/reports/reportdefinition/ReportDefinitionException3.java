package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Adds no state or behavior of its own. Every constructor hands its arguments unchanged to
 * ReportDefinitionException2, so message lookup, argument formatting and cause handling all follow
 * that class.
 */
public class ReportDefinitionException3 extends ReportDefinitionException2
{
    /**
     * Creates a new <code>ReportDefinitionException3</code> with
     * message text, <code>s</code>.
     * 
     * @param catalog a catalog of localized messages
     * @param s the key for the localized text to use for this exception
     */
    public ReportDefinitionException3(CrystalResourcesFactory catalog, String s)
    {
        super(catalog, s);
    }

    /**
     * Creates a new <code>ReportDefinitionException3</code> with
     * message text, <code>s</code>, and a <code>Throwable</code>
     * 
     * @param catalog a catalog of localized messages
     * @param s the key for the localized text to use for this exception
     * @param throwable a throwable
     */
    public ReportDefinitionException3(CrystalResourcesFactory catalog, String s, Throwable throwable)
    {
        super(catalog, s, throwable);
    }

    /**
     * Creates a new <code>ReportDefinitionException3</code> with
     * message text, <code>s</code>, and an argument, <code>object</code>
     * 
     * @param catalog a catalog of localized messages
     * @param s the key for the localized text to use for this exception
     * @param object a single argument to be formatted in the message thus retrieved (may be null)
     */
    public ReportDefinitionException3(CrystalResourcesFactory catalog, String s, Object object)
    {
        super(catalog, s, object);
    }

    /**
     * Creates a new <code>ReportDefinitionException3</code> with
     * message text, <code>s</code>, an argument, <code>object</code>, and
     * a <code>Throwable</code>.
     * 
     * @param catalog a catalog of localized messages
     * @param s the key for the localized text to use for this exception
     * @param object a single argument to be formatted in the message thus retrieved (may be null)
     * @param throwable a throwable
     */
    public ReportDefinitionException3(CrystalResourcesFactory catalog, String s, Object object, Throwable throwable)
    {
        super(catalog, s, object, throwable);
    }

    /**
     * Creates a new <code>ReportDefinitionException3</code> using the provided <code>CrystalException</code>.
     * @param throwable the localizable exception to wrap
     */
    public ReportDefinitionException3(CrystalException throwable) {
        // Only the given exception is passed on; no catalog or message key is taken by this
        // constructor.
        super(throwable);
    }
}
