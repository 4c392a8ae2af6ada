package com.dranetor.reports.formatter.export;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.logging.DefaultLoggerService;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.dataengine.ReportDataSource;
import com.dranetor.reports.exportbase.ContentFormatExporter;
import com.dranetor.reports.exportbase.DestinationExporterBase;
import com.dranetor.reports.exportbase.FormatExporterBase;
import com.dranetor.reports.exportbase.PageFormatExporter;
import com.dranetor.reports.exportbase.RecordFormatExporter;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IDestinationExporterFactory;
import com.dranetor.reports.exportinterface.IExportDestination;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IFormatExporterFactory;
import com.dranetor.reports.exportinterface.IReportContentModeller;
import com.dranetor.reports.exportinterface.IReportExportInfo;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.NoRecordFormatterException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.text.FCMModeller;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectKind;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionBuilder;
import com.dranetor.reports.formatter.formatter.paginator.FormatFlags;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPartResult;
import com.dranetor.reports.formatter.formatter.paginator.FormattingContext;
import com.dranetor.reports.formatter.formatter.paginator.PageFormatter;
import com.dranetor.reports.formatter.paging.FormatterState;
import com.dranetor.reports.formatter.paging.ObjectRecordFormatter;
import com.dranetor.reports.formatter.paging.RecordFormatter;
import com.dranetor.reports.formatter.model.ContentVisitor;
import com.dranetor.reports.formatter.model.Modeller;
import com.dranetor.reports.formatter.model.RCMModelledObject;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * <code>ExportSupervisor</code> handles the export of a report to a library
 * of destination and format exporters.
 */
public class ExportSupervisor implements IExportSupervisor
{
    // fully qualified class names
    private List exporterClassNames;

    // List<IExportDestination>
    private List destinationExporters;

    // List<IExportFormat>
    private List formatExporters;

    // List<IDestinationExporterFactory>
    private List destinationFactories;

    // List<IFormatExporterFactory>
    private List formatterFactories;

    // logger
    protected final ILoggerService logger;

    public StringBuffer getBuffer()
    {
        return logger.getSharedStringBuffer().getBuffer();
    }

    public StringBuffer getDebugBuffer()
    {
        return logger.getSharedStringBuffer().getClearedBuffer();
    }

    /**
     * Constructor
     *
     */
    public ExportSupervisor()
    {
        // The exporter and factory lists stay null until first use and are filled on demand by
        // loadExporters.
        exporterClassNames = new ArrayList();
        destinationExporters = null;
        formatExporters = null;
        destinationFactories = null;
        formatterFactories = null;

        // logger
        logger = new DefaultLoggerService();
        logger.setLogger(getClass());
        logger.logDebugMessage("Export Supervisor: constructor ");

        // default exporter class names -
        // if the class does not exist, it simply will not be loaded
        exporterClassNames.add("com.dranetor.reports.exporters.format.page.pdf.PDFExporter");
        exporterClassNames.add("com.dranetor.reports.exporters.format.page.rtf.RTFExporter");
        exporterClassNames.add("com.dranetor.reports.exporters.format.report.priterio.CRExporter");
        exporterClassNames.add("com.dranetor.reports.exporters.format.record.sepv.SEPVExporter");
        exporterClassNames.add("com.dranetor.reports.exporters.destination.disk.DiskExporter");
        exporterClassNames.add("org.example.cellexporter.CellExporter");
    }

    /**
     * Get a list of all available formatter factories.
     *
     * @return a <code>List</code> containing all available
     *          <code>IFormatExporterFactory</code>'s
     */
    public List getFormatterFactories()
    {
        // get the list
        List factories = (List) loadFormatterFactories();

        // no list available
        if (null == factories )
        {
            return new ArrayList();
        }

        // return a copy of the list
        return new ArrayList(factories);
    }

    /**
     * Get a list of all available format exporters.
     *
     * @return a <code>List</code> containing all
     * available <code>IExportFormat's</code>
     */
    public List getFormatExporters()
    {
        // make sure the list is initialized
        if (null == formatExporters)
        {
            // loadExporters rebuilds both lists only when one of them is still null.
            loadExporters();
        }

        // return empty list if nothing available
        if (null == formatExporters)
        {
            return new ArrayList();
        }

        // return a copy of the list
        List copy = new ArrayList(formatExporters);
        // Callers get a copy; the cached list is never handed out.
        return copy;
    }

    /**
     * Get a list of all available destination exporters
     *
     * @return a <code>List</code> containing all available
     * <code>IExportDestination's</code>
     */
    public List getDestinationExporters()
    {
        // make sure the list is initialized
        if (null == destinationExporters)
        {
            loadExporters();
        }

        // return empty list if nothing available
        if (null == destinationExporters)
        {
            return new ArrayList();
        }

        // return a copy of the list
        List copy = new ArrayList(destinationExporters);
        // Callers get a copy; the cached list is never handed out.
        return copy;
    }

    /**
     * Get a list of destinations for each available destination
     * exporter.
     *
     * @return a <code>List</code> containing all available
     * <code>IDestinationExporterFactory's</code>
     */
    public List getDestinationFactories()
    {
        // make sure the list is initialized
        List factories = (List) loadDestinationFactories();

        // no list available
        if (null == factories )
        {
            return new ArrayList();
        }

        // return a copy of the list
        return new ArrayList(factories);
    }

    /**
     * Create a list of destination factories.
     */
    private List loadDestinationFactories()
    {
        // already initialized
        if (null != destinationFactories)
        {
            return destinationFactories;
        }

        // initialize the exporters: create the temporary lists
        loadExporters();
        // The list is stored before the null check, so an empty result is also cached and never
        // rebuilt.
        destinationFactories = new ArrayList();

        // nothing to do
        if (null == destinationExporters)
        {
            return destinationFactories;
        }

        // loop through all exporters
        int count = destinationExporters.size();
        IDestinationExporterFactory factory;
        int factoryCount;
        for(int i=0; i <count; i++)
        {
            Object obj = destinationExporters.get(i);
            IExportDestination exporter = (IExportDestination) obj;
            factoryCount = exporter.getDestinationCount();

            // loop through all destination supported
            for (int j=0; j<factoryCount; j++)
            {
                // Factories are read for indexes 0 to getDestinationCount() - 1. Null factories
                // are skipped.
                factory = exporter.getDestinationFactory(j);
                if (null != factory)
                {
                    // add it to the list
                    destinationFactories.add(factory);
                }
            }
        }

        return destinationFactories;
    }

    /**
     * Create a list of formatter factories.
     */
    private List loadFormatterFactories()
    {
        // already initialized
        if (null != formatterFactories)
        {
            return formatterFactories;
        }

        // initialize the exporters: create the temporary lists
        loadExporters();
        formatterFactories = new ArrayList();

        // nothing to do
        if (null == formatExporters)
        {
            return formatterFactories;
        }

        // loop through all exporters
        int count = formatExporters.size();
        IFormatExporterFactory factory;
        int factoryCount;
        for (int i = 0; i < count; i++)
        {
            Object obj = formatExporters.get(i);
            IExportFormat exporter = (IExportFormat) obj;
            factoryCount = exporter.getFormatCount();

            // loop through all the formatters supported
            for (int j = 0; j < factoryCount; j++)
            {
                // Factories are read for indexes 0 to getFormatCount() - 1. Null factories are
                // skipped.
                factory = exporter.getFormatterFactory(j);
                if (factory != null)
                {
                    // add it to the list
                    formatterFactories.add(factory);
                }
            }
        }

        return formatterFactories;
    }

    /**
     * Create lists of format and destination exporters. If both
     * formatExporters and destinationExporters are non-null, they already
     * are initialized and this method simply returns.
     */
    private void loadExporters()
    {
        // log
        this.logger.logInfo("Export Supervisor: loading available exporters");
        // already initialized
        if (null != destinationExporters && null != formatExporters)
        {
            return;
        }

        if (null == destinationExporters)
        {
            destinationExporters = new ArrayList();
        }
        else
        {
            destinationExporters.clear();
        }

        if (null == formatExporters)
        {
            formatExporters = new ArrayList();
        }
        else
        {
            formatExporters.clear();
        }

        Object obj;

        // load the list of available names of available exporters
        int count = findExporterClassNames();
        // The count includes the built-in default names, not only names found in jars.
        this.logger.logInfo("Export Supervisor: found "+ count+ "exporters");

        // load class
        for (Iterator iterator = exporterClassNames.iterator(); iterator.hasNext();)
        {
            String clsName = (String) iterator.next();
            this.logger.logInfo("Export Supervisor: loading exporter " +
                clsName);
            obj = null;
            try
            {
                Class cls = Class.forName(clsName);
                obj = cls.newInstance();
                // A class implementing both interfaces is listed only as a format exporter. A
                // class implementing neither is instantiated and then dropped.
                if (obj instanceof IExportFormat)
                {
                    formatExporters.add(obj);
                }
                else
                if (obj instanceof IExportDestination)
                {
                    destinationExporters.add(obj);
                }
            }
            catch (Exception ex)
            {
                if (this.logger.isEnabled(LogLevel.WARNING))
                {
                    this.logger.logThrowable("Export Supervisor: fail to load " +

                                             "exporter (stack trace follows)." +

                                             "  This warning is only a problem " +

                                             "if the exporter that failed to " +

                                             "load is supported in a given " +

                                             "project." +

                                             clsName,
                                             ex);
                }
            }
        }

        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(
                this.getDebugBuffer().
                append("Export Supervisor: number of destination exporters:").
                append(destinationExporters.size()));
        }
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(
                this.getDebugBuffer().
                append("Export Supervisor: number of format exporters:").
                append(formatExporters.size()));
        }

    }

    /**
     * Find all exporter class names in the exporter jars of the current
     * directory. If an exporter is already in the list, do not add
     * it again.
     */
    private int findExporterClassNames()
    {
        // log
        this.logger.logDebugMessage("Export Supervisor: loading available " +
            "exporter class names");

        // log initial number
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(
                this.getDebugBuffer().
                append(
                 "Export Supervisor: number of default exporter class names:").
                append(exporterClassNames.size()));
        }

        // create a file that points to the current directory
        File dir = new File(".");
        // "." is the process working directory. Returning 0 here only affects the logged count;
        // the default names are still loaded by the caller.
        if (!dir.exists())
        {
            return 0;
        }
        // debug
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(
                this.getDebugBuffer().
                append("Export Supervisor: current directory name:").
                append(dir.getAbsolutePath()));
        }

        // get the files in the current directory
        File tmpFile;
        ExporterJarFilter filter = new ExporterJarFilter();
        File[] files = dir.listFiles(filter);
        JarFile jar;

        // now loop through files and get exporters.
        for (int i = 0; i < files.length; i++)
        {
            tmpFile = files[i];

            // skip directories
            if (tmpFile.isDirectory())
            {
                continue;
            }

            // create the jar; skip files that cannot be opened
            jar = null;
            try
            {
                jar = new JarFile(tmpFile);
            }
            catch (Exception ex)
            {
                continue;
            }

            // get all the entries in this jar
            JarEntry entry;
            String name;
            Enumeration entries = jar.entries();
            while (entries.hasMoreElements())
            {
                entry = (JarEntry) entries.nextElement();
                name = entry.getName();

                // class end with Exporter.class
                if (name.endsWith("Exporter.class"))
                {
                    try
                    {
                        // remove the file ending to get the class name
                        name = StringUtil.replace(name, "/", ".");
                        // This strips the 6 characters of ".class" after the separators were
                        // turned into dots. For example, "com/a/PdfExporter.class" becomes
                        // "com.a.PdfExporter".
                        name = name.substring(0, name.length()-6);

                        // already in list
                        if (exporterClassNames.contains(name))
                        {
                            continue;
                        }

                        // add it to the list
                        exporterClassNames.add(name);

                        // log
                        if (this.logger.isEnabled(LogLevel.DEBUG))
                        {
                            this.logger.logDebugMessage(
                                this.getDebugBuffer().
                                append("Export Supervisor: adding exporter class name:").
                                append(name));
                        }
                    }
                    catch (Exception ex) { /*do nothing*/ }
                } /* end of if entry is an exporter class */
            } /* end of loop on entries */

            try
            {
                jar.close();
            }
            catch (Exception ex) { /*do nothing*/ }
        }/* end of for loop on files*/

        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(

                this.getDebugBuffer().
                append("Export Supervisor: total number of exporter class " +
                    "names:").
                append(exporterClassNames.size()));
        }
        return exporterClassNames.size();
    }

    /**
     * FilenameFilter accepting jar files whose name contains "export".
     */
    private class ExporterJarFilter implements FilenameFilter
    {
        ExporterJarFilter()
        {
        }

        public boolean accept(File dir, String name)
        {
            // The match is case-insensitive: the name must end in ".jar" and contain "export"
            // anywhere. "MyExporters.JAR" is accepted; "export.zip" is not.
            return (name.toLowerCase().endsWith(".jar") &&
                    (name.toLowerCase().indexOf("export") >= 0));
        }
    }

    /**
     * Class loader that reads classes from the exporter jars of the
     * current directory.
     */
    private class ExporterClassLoader extends ClassLoader
    {
        public ExporterClassLoader()
        {
        }

        public Class findClass(String name)
        {
            File dir = new File(".");
            if (!dir.exists())
            {
                return null;
            }

            File[] files = dir.listFiles(new ExporterJarFilter());
            // The class name is mapped to a jar entry path. For example, "a.b.CExporter" becomes
            // "a/b/CExporter.class".
            String path = StringUtil.replace(name, ".", "/");
            // Jars are tried in listing order. The first jar that holds the entry and defines the
            // class wins; a failed read or define moves on to the next jar.
            for (int i = 0; i < files.length; i++)
            {
                // skip directories
                if (files[i].isDirectory())
                {
                    continue;
                }

                JarFile jar;
                try
                {
                    jar = new JarFile(files[i]);
                }
                catch (Exception ex)
                {
                    continue;
                }

                JarEntry entry = (JarEntry) jar.getEntry(path + ".class");
                if (entry != null)
                {
                    try
                    {
                        InputStream in = jar.getInputStream(entry);
                        // The buffer is sized from available(), and the loop reads until that many
                        // bytes are filled.
                        int available = in.available();
                        byte[] bytes = new byte[available];
                        // read the whole class file
                        for (int read = 0; read < available; read += in.read(bytes, read, available - read))
                        {
                        }
                        return defineClass(name, bytes, 0, bytes.length);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            // Null, not an exception, signals that no exporter jar provided the class.
            return null;
        }
    }

    /**
     * Loads an individual format exporter using the class loading
     * mechanism.
     *
     * @param name the exporters name/path
     * @return the exporter or null if the exporter could not be loaded
     */
    public IExportFormat loadFormatExporter(String name)
    {
        // log
        this.logger.logInfo("Export Supervisor: loading exporter " +
            name);

        IExportFormat exporter = null;
        Class cls = null;
        try
        {
            // The exporter is created fresh each time and is not added to the cached lists. A
            // class that is not an IExportFormat ends in the catch below and yields null.
            cls = Class.forName(name);
            exporter = (IExportFormat) cls.newInstance();
        }
        catch (Exception ex)
        {
            if( this.logger.isEnabled(LogLevel.ERROR) )
            {
                this.logger.logThrowable("Export Supervisor: fail to load " +
                    "exporter " +

                    name,
                                         ex);
            }
        }

        return exporter;
    }

    /**
     * Loads an individual destination exporter using the class
     * loading mechanism.
     *
     * @param name the exporters name/path
     * @return the exporter or null if the exporter could not be loaded
     */
    public IExportDestination loadDestinationExporter(String name)
    {
        // log
        this.logger.logInfo("Export Supervisor: loading exporter " +
            name);

        IExportDestination exporter = null;
        Class cls = null;
        try
        {
            // The exporter is created fresh each time and is not cached. A class that is not an
            // IExportDestination ends in the catch below and yields null.
            cls = Class.forName(name);
            exporter = (IExportDestination) cls.newInstance();
        }
        catch( Exception ex)
        {
            if( this.logger.isEnabled(LogLevel.ERROR) )
            {
                this.logger.logThrowable("Export Supervisor: fail to load " +
                    "exporter " +

                    name,
                                         ex);
            }
        }

        return exporter;
    }

    /**
     * Export a formatted object using a selected format and destination exporter.
     *
     * @param formatExporter exporter to use for the selected format
     * @param destExporter exporter to use for the selected destination
     * @param obj object to be exported
     * @throws ExportException if the object cannot be exported to the selected
     * destination
     */
    public void export(IFormatExporter formatExporter,
                       IDestinationExporter destExporter,
                       FormattedObjectKind obj)
        throws ExportException
    {
        exportSingle(formatExporter, destExporter, obj);
    }

    /**
     * Export a preformatted object.
     *
     * @param obj object to be exported
     * @throws ExportException if the object cannot be exported to the selected
     * destination
     */
    private void exportSingle(IFormatExporter formatExporter,
                       IDestinationExporter destExporter,
                       FormattedObject obj)
        throws ExportException
    {
        FormatExporterBase formatExporterImpl = null;
        DestinationExporterBase destExporterImpl = null;

        try
        {
            // Callers must pass exporters derived from FormatExporterBase and
            // DestinationExporterBase, since everything below uses methods of those bases.
            formatExporterImpl = (FormatExporterBase) formatExporter;
            destExporterImpl = (DestinationExporterBase) destExporter;
        }
        catch (Exception e)
        {
            // should never come here
            throw new IllegalArgumentException("Unsupported exporter implementation: " + e, e);
        }

        // log
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            StringBuffer buf = new StringBuffer("Attempting to export using " +
                "formatter ");
            buf.append(formatExporterImpl.getClass().getName());
            buf.append(" and destination ");
            buf.append(destExporterImpl.getClass().getName());
            logger.logDebugMessage(buf.toString());
        }

        formatExporterImpl.setDestinationExporter(  destExporterImpl);
        // A single object has no report, so both exporters get null export info. This also
        // replaces any info left on them by an earlier report export.
        destExporterImpl.setReportExportInfo(null);
        formatExporterImpl.setReportExportInfo((IReportExportInfo) null);

        boolean aborting = false;
        try
        {
            // Record exporters are tested first, so an exporter of more than one kind is driven as
            // a record exporter.
            if (formatExporterImpl instanceof RecordFormatExporter)
            {
                Modeller modeller = Modeller.create(obj,
                    new RecordSink((RecordFormatExporter) formatExporterImpl, this.logger));
                ((RecordFormatExporter) formatExporterImpl).exportModel((Modeller) modeller);
            }
            else if (formatExporterImpl instanceof PageFormatExporter)
            {
                IFCMModeller fcm = FCMModeller.create(obj, TwipPoint.ZERO_POSITION, null,null);
                ((PageFormatExporter) formatExporterImpl).exportPage((IFCMModeller) fcm);
            }
            else if (formatExporterImpl instanceof ContentFormatExporter)
            {
                // Content exporters work on a whole report document, so a single object cannot be
                // exported with one.
                throw new IllegalArgumentException();
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        catch (ExportException e)
        {
            aborting = true;
            throw e;
        }
        finally
        {
            try
            {
                // The format exporter is ended before the destination it writes to. If it fails to
                // end, the destination is told to abort.
                formatExporterImpl.endExport(aborting);
            }
            catch (ExportException e)
            {
                aborting = true;
            }

            try
            {
                // Failures while ending the destination are swallowed so they cannot hide the
                // exception that is already propagating.
                destExporterImpl.endExport(aborting);
            }
            catch (Exception e)
            {
            }
        }
    }


    /**
     * MODEL the section builder for export to a format exporter
     * (possibly output to a destination exporter)
     *
     * @param formatExporter exporter to use for the selected format
     * @param destExporter exporter to use for the selected destination
     * @param builder object to be exported
     * @throws ExportException if the object cannot be exported to the selected
     * destination
     */
    public void export(IFormatExporter formatExporter,
                       IDestinationExporter destExporter,
                       SectionBuilder builder)
        throws ExportException
    {
        exportSingle(formatExporter, destExporter, builder);
    }

    /**
     * Export an entire REPORT to the selected format and destination.
     */
    public void export(IFormatExporter formatExporter,
                       IDestinationExporter destExporter,
                       ReportDocument report,
                       DataMode dataMode)
        throws ExportException
    {
        exportReport(formatExporter, destExporter, report, dataMode,
            null, null, null);
    }

    /**
     * Find the format exporter with the matching identifier.
     *
     * @param identifier the exporter identifier
     * @return an IExportFormat with a matching identifier
     */
    public IExportFormat findFormatExporter(String identifier)
    {
        // After the first load, this call returns at once. identifier must not be null, and the
        // first exporter in load order with an equal identifier is returned.
        loadExporters();
        int count = formatExporters.size();
        IExportFormat format;

        for(int i=0; i<count; i++)
        {
            // ask the format exporter
            Object obj = formatExporters.get(i);
            format = (IExportFormat) obj;
            if (null == format)
            {
                continue;
            }

            // get the format identifier
            String tmp = format.getExporterIdentifier();
            if (identifier.equals(tmp))
            {
                return format;
            }
        }

        return null;
    }

    public void export(IFormatExporter formatExporter,
                       IDestinationExporter destExporter,
                       ReportDocument report,
                       DataMode dataMode,
                       Section section,
                       DataContext dataContext,
                       DataMode mode)
    throws ExportException
    {
        exportReport(formatExporter, destExporter, report, dataMode,
            section, dataContext, mode);
    }

    /**
     * Export an entire REPORT to the selected format and destination.
     *
     * @param formatExporter the selected format exporter
     * @param destExporter the selected destination exporter
     * @param report the report to export
     * @param dataMode the DataMode used for formatting, the default if null
     * @throws ExportException if the report cannot be exported
     */
    private void exportReport(IFormatExporter formatExporter,
                              IDestinationExporter destExporter,
                              ReportDocument report,
                              DataMode dataMode,
                              Section section,
                              DataContext dataContext,
                              DataMode mode)
        throws ExportException
    {
        FormatExporterBase formatExporterImpl = null;
        DestinationExporterBase destExporterImpl = null;

        try
        {
            formatExporterImpl = (FormatExporterBase) formatExporter;
            destExporterImpl = (DestinationExporterBase) destExporter;
        }
        catch (Exception e)
        {
            // should never come here
            throw new IllegalArgumentException("Unsupported exporter implementation: " + e, e);
        }

        ReportExportInfo exportInfo =
            new ReportExportInfo(report);

        // log
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            StringBuffer buf = new StringBuffer("Attempting to export using " +
                "formatter ");
            buf.append(formatExporterImpl.getClass().getName());
            buf.append(" and destination ");
            buf.append(destExporterImpl.getClass().getName());
            logger.logDebugMessage(buf.toString());
        }

        // The same export info is shared by both exporters so they describe the same report.
        formatExporterImpl.setDestinationExporter(destExporterImpl);
        destExporterImpl.setReportExportInfo(exportInfo);
        formatExporterImpl.setReportExportInfo(exportInfo);

        // do the actual work
        boolean aborting = false;
        try
        {
            // A null dataMode falls back to DataMode.DEFAULT. The section override mode is passed
            // through unchanged.
            DataMode helpMode = dataMode;
            if (null == helpMode)
            {
                helpMode = DataMode.DEFAULT;
            }

            // An exporter of none of the three kinds exports nothing, but both exporters are still
            // ended normally.
            if (formatExporterImpl instanceof RecordFormatExporter)
            {
                exportRecords((RecordFormatExporter) formatExporterImpl, report, helpMode,
                    section, dataContext, mode);
            }
            else if (formatExporterImpl instanceof PageFormatExporter)
            {
                exportPages((PageFormatExporter) formatExporterImpl, report, helpMode,
                    section, dataContext, mode);
            }
            else if (formatExporterImpl instanceof ContentFormatExporter)
            {
                exportContent((ContentFormatExporter) formatExporterImpl,
                    report, helpMode,
                    section, dataContext, mode);
            }
        }
        catch (ExportException e)
        {
            aborting = true;
            throw e;
        }
        catch (ReportCommandException e)
        {
            aborting = true;
            throw new ExportException(e);
        }
        finally
        {
            try
            {
                // As in exportSingle, the format exporter ends first. Its failure turns the
                // destination's end into an abort, and destination failures are ignored.
                formatExporterImpl.endExport(aborting);
            }
            catch (ExportException e)
            {
                aborting = true;
            }

            try
            {
                destExporterImpl.endExport(aborting);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Export an entire REPORT as content to the supplied exporter.
     *
     * @param exporter the content format exporter
     * @param report the open report
     * @throws ExportException if the export fails
     */
    private void exportContent(ContentFormatExporter exporter,
                               ReportDocument report,
                               DataMode dataMode,
                               Section section,
                               DataContext dataContext,
                               DataMode mode)
    throws ExportException
    {
        IReportContentModeller modeller =
            new ReportContentAdapter(report);
        exporter.exportContent(modeller);
    }

    /**
     * Export an entire REPORT page by page using the supplied exporter.
     *
     * @param exporter the page format exporter
     * @param dataMode the data mode used for formatting
     * @param report the open report
     * @throws ReportCommandException if the export fails
     */
    private void exportPages(PageFormatExporter exporter,
                             ReportDocument report,
                             DataMode dataMode,
                             Section section,
                             DataContext dataContext,
                             DataMode mode)
        throws ReportCommandException
    {
        this.logger.logInfo("Export Supervisor: exporting pages");

        // need page formatter
        FormatFlags flags = new FormatFlags(!exporter.isSimpleLayout(),
                                            exporter.isFullFormat());
        FormattingContext formatter = PageFormatter.create(report.getReportDefinition(),
                                                               dataMode, flags);

        FormattedPartResult fp = null;

        // set up a formatting model that has the section arrangement and
        // source expected by the exporter
        if (section != null && dataContext != null)
        {
            // The returned span is not used. The call is made only for its effect on the formatter
            // before it is repositioned to the given section and data context.
            formatter.getPageSpan(dataContext.getPageNumber());
            formatter = formatter.withPositionAndFlags(section,
                                                       dataContext, false, !exporter.isSimpleLayout());
            // override the existing datamode - need to export using particular datamode
            if (mode != null)
            {
                // The override only applies to a mode with a parent. Otherwise the formatter keeps
                // the mode it was created with from dataMode.
                if (mode.hasParent())
                {
                    formatter = formatter.withMode(mode);
                }
            }
        }

        // the page range
        int startPage = exporter.getStartPage();
        int endPage = exporter.getEndPage();

        // export the specified pages
        ReportDataSource dataSource;
        boolean stateFlag;

        // The loop has no upper bound of its own. It ends when an unselected page lies past
        // endPage, or when the report has fewer pages than i. For example, with start 3, end 5 and
        // pages 3 to 5 selected, i = 6 is unselected and greater than 5, so the loop returns. If
        // the report has only 4 pages, getPageSpan(5) returns less than 5 and the loop stops
        // there. Selected pages past endPage keep being exported.
        for (int i = startPage; ; i++)
        {
            // skip unselected pages, stop once past the end of the range
            if (!exporter.isPageSelected(i))
            {
                // An unselected page inside the range is skipped. The range end is only checked on
                // unselected pages, so it cannot stop a page the exporter still selects.
                if (i > endPage)
                {
                    return;
                }
                continue;
            }

            // get the page
            fp = null;

            // did we run past the last page?
            if (formatter.getPageSpan(i) < i)
            {
                return;
            }

            // loop (only applies to formatters that have to multipass pages)
            do
            {
                // get the page formatter for a specific area on the report
                fp = formatter.getReportPartFormatter();

                // get the data source in case it is needed
                dataSource = formatter.getSource();

                // create a modeller for the formatted part and export it
                try
                {
                    IFCMModeller modeller = FCMModeller.create(fp,
                        TwipPoint.ZERO_POSITION, dataSource, formatter);
                    // A part that cannot be modelled is logged and skipped, and the export carries
                    // on with the next part.
                    if (null == modeller)
                    {
                        if (this.logger.isEnabled(LogLevel.ERROR))
                        {
                            this.logger.logError("Export Supervisor: failed " +
                                "to create a modeller for page " +

                                i);
                        }
                    }
                    else
                    {
                        // do the export
                        exporter.exportPage(modeller);
                    }
                }
                catch (ReportCommandException e)
                {
                    this.logger.logThrowable(

                        "Export Supervisor: failed to export an object on " +

                        "page " +
                            i,
                                             e);
                    // Report command failures are wrapped so the caller sees an ExportException.
                    // Runtime exceptions below are logged and rethrown unchanged.
                    throw new ExportException(e);
                }
                // log and rethrow runtime exceptions
                catch (RuntimeException e)
                {
                    this.logger.logThrowable(

                        "Export Supervisor: failed to export an object on " +

                        "page " +
                            i,
                                             e);
                    throw e;
                }


                // see if there are more sections to do
                stateFlag = !fp.isFinished();

                // more to do?
                if (stateFlag == true)
                {
                    // is the page formatter finished?
                    if (!formatter.hasMorePages())
                    {
                        // should never happen
                        Assertions.checkWithMessage(false, "Export Supervisor: " +
                            "PageFormatter state is inconsistent");

                        return;
                    }
                }
            }
            while (stateFlag == true);
        }
    }

    /**
     * Export an entire REPORT record by record using the supplied exporter.
     *
     * @param exporter the record format exporter
     * @param report the open report
     * @throws ReportCommandException if the export fails
     */
    private void exportRecords(RecordFormatExporter exporter,
                               ReportDocument report,
                               DataMode dataMode,
                               Section section,
                               DataContext dataContext,
                               DataMode mode)
    throws ReportCommandException
    {
        this.logger.logInfo("Export Supervisor: exporting records");

        RecordFormatter baseFormatter = ObjectRecordFormatter.create(report.getReportDefinition(),
                                                               dataMode);


        // set up a formatting model that has the section arrangement and
        // source expected by the exporter
        if (section != null && dataContext != null)
        {
            // override the existing datamode - need to export using
            // particular datamode
            if (mode == null)
            {
                // A null mode is treated as DataMode.DEFAULT here so that hasParent() below can be
                // called.
                mode = DataMode.DEFAULT;
            }

            // create a group formatter
            baseFormatter =
                (ObjectRecordFormatter) baseFormatter.createGroupFormatter(section,
                                                                           dataContext,
                                                                           DataMode.DEFAULT);

            if (mode.hasParent())
            {
                baseFormatter = baseFormatter.createChildFormatter(mode);
            }
        }

        // record formatter is null
        if (null == baseFormatter)
        {
            this.logger.logError("Export Supervisor: record formatter is null");
            throw new NoRecordFormatterException();
        }

        // export the records
        int count = 0;
        ReportDataSource dataSource = baseFormatter.getDataSource();
        RecordFormatter finalFormatter = baseFormatter;

        RecordSink recordSink = new RecordSink(exporter, this.logger);
        // One modelled object is reused for every record, and only its content source changes. An
        // exporter that keeps the object after exportRecord returns will see later records, not
        // the one it was handed.
        RCMModelledObject modelledObject =
        RCMModelledObject.create(report.getReportDefinition(),
            dataSource, recordSink, false);

        try
        {
        // count is the 1-based number of the record being exported. When an exception is caught,
        // it names the record that failed, never 0.
        for (count = 1;
             finalFormatter.advance(); count++)
        {
            // get the record
            FormatterState state = finalFormatter.getState();

            if (this.logger.isEnabled(LogLevel.DEBUG))
            {
                this.logger.logInfo("Export Supervisor: failed to get record " +
                    "from " +

                    "recordFormatter for record number " +
                    count);
            }

            // get the record and create a modeller that refers to it
            modelledObject.setContentSource(state);

            exporter.exportRecord(modelledObject);
        }
        }
        catch (ReportCommandException e)
        {
            if (this.logger.isEnabled(LogLevel.ERROR ))
            {
                this.logger.logThrowable(

                    "Export Supervisor: failed to export record " +

                    count,
                                         e);

            }
            throw e;
        }


    }

    private static class ReportContentAdapter implements com.dranetor.reports.exportinterface.IReportContentModeller
    {
        private ReportDocument report;

        ReportContentAdapter(ReportDocument report)
        {
            this.report = report;
        }

        public boolean saveDocument(final String magicWord)
        throws ExportException
        {
            // Formatting only happens for a report that has data that is not yet saved.
            if (report.hasData() && !report.isDataSaved())
            {
                final FieldCollection baseFieldCollection = report.getReportDefinition();

                // only format all pages if we have stuff to run
                if (baseFieldCollection.requiresFormatting()||
                    !report.getDataSourceInfo().isEmpty())
                {
                    FormattingContext tmpFormatter = null;

                    try
                    {
                        tmpFormatter = PageFormatter.createDefault(baseFieldCollection, DataMode.DEFAULT);
                        // Asking for the span up to Integer.MAX_VALUE formats every page before
                        // the report is processed.
                        tmpFormatter.getPageSpan(Integer.MAX_VALUE);
                    }
                    catch (FormatException e)
                    {
                        throw new ExportException(e);
                    }

                    // The report is marked as having pending data only after all pages were
                    // formatted.
                    report.setDataPending(true);
                }

            }

            try
            {
                // magicWord is passed through unchanged. Report failures are wrapped as
                // ExportException.
                return report.processReport(magicWord);
            }
            catch (ReportException e)
            {
                throw new ExportException(e);
            }
        }
    }

    private static class RecordSink implements ContentVisitor
    {
        private RecordFormatExporter exporter;
        private ILoggerService logger;

        RecordSink(RecordFormatExporter exporter, ILoggerService logger)
        {
            this.exporter = exporter;
            this.logger = logger;
        }

        public void visit(RecordFormatter formatter) throws ReportCommandException
        {
            // The sink passes itself as the visitor, so any RecordFormatter reached while
            // modelling comes back through visit and is drained with the same exporter.
            RCMModelledObject modelledObject =
            RCMModelledObject.create(formatter.getSection(),
                formatter.getDataSource(), this, true);

            int count = 0;

            try
            {
                // As in exportRecords, the modelled object is reused and only re-pointed at each
                // record. count is the 1-based number of the record that failed.
                for (count = 1;
                     formatter.advance(); count++)
                {
                    // get the record
                    FormatterState formatterState = formatter.getState();

                    if (this.logger.isEnabled(LogLevel.DEBUG))
                    {
                        this.logger.logInfo(
                            "Export Supervisor: failed to get record " +
                            "from " +

                            "recordFormatter for record number " +

                            count);

                    }
                    // get the record and create a modeller that refers to it
                    modelledObject.setContentSource(formatterState);

                    exporter.exportRecord(modelledObject);
                }
            }
            catch (ReportCommandException e)
            {
                if (this.logger.isEnabled(LogLevel.ERROR))
                {
                    this.logger.logThrowable(

                        "Export Supervisor: failed to export record " +

                        count,
                                             e);

                }
                throw e;
            }
        }
    }
}
