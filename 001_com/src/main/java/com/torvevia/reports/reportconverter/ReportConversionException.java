/*
 * Defines the conversion failure raised while saving or loading reports. It is a SaveLoadException
 * carrying a title and details, with nested subtypes so that callers can catch formula
 * compilation, saved data, subreport link and inconsistent definition failures separately. Each
 * constructor passes its arguments unchanged to the matching SaveLoadException constructor. The
 * only state added here is an optional custom message that takes over getMessage.
 * SavedDataConversionFailure instances can only be built through its create factory.
 */
package com.torvevia.reports.reportconverter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.SaveLoadException;

import java.io.IOException;

public class ReportConversionException extends SaveLoadException
{
    private static final long serialVersionUID = 1342121334457828349L;

    public static final class FormulaCompilationFailure extends ReportConversionException
    {
        public FormulaCompilationFailure(final String title, final String details, final CrystalException e)
        {
            super(title, details, e);
        }
    }

    public static final class SavedDataConversionFailure extends ReportConversionException
    {
        /**
         * Chooses the constructor by the type of the cause. A CrystalException is passed on as it
         * is. Any other Throwable, including null because null fails instanceof, is attached under
         * the key savedDataConvFailed from the converter's resource factory. For example, an
         * IOException cause takes the second branch.
         */
        public static ReportConversionException.SavedDataConversionFailure create(final String title, final String details, final Throwable obj)
        {
            return (obj instanceof CrystalException)
            ? new ReportConversionException.SavedDataConversionFailure(title, details, (CrystalException) obj)
            : new ReportConversionException.SavedDataConversionFailure(
                title,
                details,
                ReportConverterResources.getFactory(),
                "savedDataConvFailed",
                obj);
        }

        /**
         * Private, so instances come only from create, which uses this constructor only for
         * CrystalException causes.
         */
        private SavedDataConversionFailure(final String title, final String details, final CrystalException e)
        {
            super(title, details, e);
        }

        private SavedDataConversionFailure(
            final String title,
            final String details,
            final CrystalResourcesFactory fac,
            final String key,
            final Throwable cause)
        {
            // Because cause is typed Throwable, this call resolves to the Throwable overload of
            // the outer class, not to the one that takes an Object details argument.
            super(title, details, fac, key, cause);
        }
    }

    public static class SubreportLinksFailure extends ReportConversionException
    {
        public SubreportLinksFailure(final String title, final String details, final CrystalException e)
        {
            super(title, details, e);
        }

        public SubreportLinksFailure(
            final String title,
            final String details,
            final CrystalResourcesFactory fac,
            final String key,
            final Throwable cause)
        {
            super(title, details, fac, key, cause);
        }
    }

    public static class InconsistentReportDefinitionException extends ReportConversionException
    {
        public InconsistentReportDefinitionException(final String title, final String details, final CrystalException e)
        {
            super(title, details, e);
        }
    }

    public ReportConversionException(final String title, final String details, final CrystalException e)
    {
        super(title, details, e);
    }

    public ReportConversionException(
        final String title,
        final String details,
        final CrystalResourcesFactory resourcesFactory,
        final String detailsKey,
        final Object detailsArg,
        final Throwable cause)
    {
        super(title, details, resourcesFactory, detailsKey, detailsArg, cause);
    }

    /**
     * A Throwable argument selects the next overload instead, since Java prefers the more specific
     * parameter type; any other object lands here as the details argument.
     */
    public ReportConversionException(
        final String title,
        final String details,
        final CrystalResourcesFactory resourcesFactory,
        final String detailsKey,
        final Object detailsArg)
    {
        super(title, details, resourcesFactory, detailsKey, detailsArg);
    }

    public ReportConversionException(
        final String title,
        final String details,
        final CrystalResourcesFactory resourcesFactory,
        final String detailsKey,
        final Throwable cause)
    {
        super(title, details, resourcesFactory, detailsKey, cause);
    }

    public ReportConversionException(
        final String title,
        final String details,
        final CrystalResourcesFactory resourcesFactory,
        final String detailsKey)
    {
        super(title, details, resourcesFactory, detailsKey);
    }

    public ReportConversionException(final String title, final String details, final IOException e)
    {
        super(title, details, e);
    }

    /**
     * Stays null unless set by the last constructor. The field initializer runs inside the
     * delegated constructor, before the assignment there, so it cannot wipe out the custom
     * message.
     */
    private String customMessage = null;

    public ReportConversionException(
        final String title,
        final String details,
        final CrystalResourcesFactory fac,
        final String key,
        final Throwable cause,
        final String message)
    {
        this(title, details, fac, key, cause);
        this.customMessage = message;
    }

    @Override
    public String getMessage()
    {
        // A null custom message, even one passed explicitly to the last constructor, falls back to
        // the superclass message.
        return (this.customMessage != null) ? this.customMessage : super.getMessage();
    }
}
