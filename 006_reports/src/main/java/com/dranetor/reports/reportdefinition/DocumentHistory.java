/*
 * Keeps a list of save-history entries, each a ReportSummaryInfo that records the build version,
 * print engine, operating system, architecture and save time. addCurrentEntry builds an entry for
 * the running environment. If an entry with the same environment exists, only its saved date is
 * refreshed; otherwise the new entry is appended. write and read handle the list as a count
 * record, then each entry, then a closing record, and read must mirror write's order. logHistory
 * writes every entry to the class logger.
 */
package com.dranetor.reports.reportdefinition;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.ProductVersion;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class DocumentHistory
{

    public DocumentHistory()
    {
        history = new ArrayList();
    }

    /**
     * Walks from the newest entry backwards and returns the first one whose Build Version, Print
     * Engine, OS and Architecture values all equal those of entry. Saved Date is not compared.
     * Returns null when the list is empty or nothing matches.
     */
    private ReportSummaryInfo findMatchingEntry(ReportSummaryInfo entry)
    {
        ReportSummaryInfo found = null;

        for(ListIterator iter = history.listIterator(history.size()); iter.hasPrevious();)
        {
            found = (ReportSummaryInfo)iter.previous();

            if(found.getEntry("Build Version").getValue().equals(entry.getEntry("Build Version").getValue()) && found.getEntry("Print Engine").getValue().equals(entry.getEntry("Print Engine").getValue()) && found.getEntry("OS").getValue().equals(entry.getEntry("OS").getValue()) && found.getEntry("Architecture").getValue().equals(entry.getEntry("Architecture").getValue()))
                return found;
        }

        return null;
    }

    private void setSavedDate(ReportSummaryInfo entry, String date)
    {
        entry.getEntry("Saved Date").setValue(date);
    }

    /**
     * Returns true on both paths, since updating a match keeps the initial true and ArrayList.add
     * returns true. Any failure to determine the build version ends in an ArchiveException and
     * leaves the history unchanged.
     */
    public boolean addCurrentEntry(ProductVersion product)
    throws ArchiveException
    {
        boolean added = true;
        ReportSummaryInfo current = new ReportSummaryInfo();
        String value = "";
        java.util.Date date = new java.util.Date();
        current.addEntry("Saved Date", (new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z")).format(date));
        try
        {
            // The properties resource is looked up only to learn how the classes were loaded. From
            // a jar, the version is the manifest's Implementation-Version attribute. From anywhere
            // else, it is built from the product version numbers.
            URL url = getClass().getResource("/com/dranetor/reports/reportdefinition/reportdefinition.properties");
            if(url == null)
            {
                log.error("Failed to locate Resource");
                // Each failure raises a bare IOException so that the single catch below converts
                // all of them, and any I/O error from the connection, into one ArchiveException
                // keyed FailedToGetBuildVersion.
                throw new IOException();
            }
            URLConnection conn = url.openConnection();
            if(conn instanceof JarURLConnection)
            {
                Manifest manifest = ((JarURLConnection)conn).getManifest();
                if(manifest == null)
                {
                    log.error("Failed to open Manifest");
                    throw new IOException();
                }
                value = manifest.getMainAttributes().getValue("Implementation-Version");
                if(value == null)
                {
                    log.error("Failed to load 'Implementation-Version' from Manifest");
                    throw new IOException();
                }
            } else
            {
                // Joins the three numbers with dots after a fixed prefix; major 1, minor 2 and
                // revision 3 give "Developer: 1.2.3".
                value = (new StringBuffer()).append("Developer: ").append(product.getMajor()).append(".").append(product.getMinor()).append(".").append(product.getRevision()).toString();
            }
        }
        catch(IOException e)
        {
            throw new ArchiveException(ReportDefinitionResources.getFactory(), "FailedToGetBuildVersion", e);
        }
        current.addEntry("Build Version", value);
        current.addEntry("Print Engine", "JRC");
        current.addEntry("OS", System.getProperty("os.name"));
        current.addEntry("Architecture", System.getProperty("os.arch"));
        // Copies the new entry's save time onto the existing match, so that one entry per
        // environment tracks its latest save instead of piling up duplicates.
        ReportSummaryInfo found = findMatchingEntry(current);
        if(found != null)
            setSavedDate(found, current.getEntry("Saved Date").getValue());
        else
            added = history.add(current);
        return added;
    }

    public void write(ITslvOutputRecordArchive out)
    throws ArchiveException
    {
        // Layout: a count record, then each entry writing its own records, then an empty closing
        // record. read expects exactly this sequence.
        out.startRecord(379, 1792, 1);
        out.storeInt32(history.size());
        out.endRecord();
        for(ListIterator iter = history.listIterator(); iter.hasNext();)
        {
            ReportSummaryInfo info = (ReportSummaryInfo)iter.next();
            info.write(out);
        }

        out.startRecord(380, 1792, 0);
        out.endRecord();
    }

    public void read(ITslvInputRecordArchive in)
    throws ArchiveException
    {
        // Entries are appended to whatever the list already holds; nothing is cleared first. A
        // count of zero or less loads no entries. skipRestOfRecord discards any extra data after
        // the count.
        in.loadRecord(379, 1792, 101);
        int count = in.loadInt32();
        in.skipRestOfRecord();
        for(; count > 0; count--)
        {
            ReportSummaryInfo info = new ReportSummaryInfo();
            info.read(in);
            history.add(info);
        }

        // Consumes the empty closing record that write emits after the entries.
        in.loadRecord(380, 1792, 101);
        in.skipRestOfRecord();
    }

    public void logHistory(String label)
    {
        log.info((new StringBuffer()).append("Document Save History: ").append(label).toString());
        for(ListIterator iter = history.listIterator(); iter.hasNext();)
        {
            // nextIndex is read before next(), so group numbers start at 0 and match list
            // positions.
            log.info((new StringBuffer()).append("\tHistory Group: ").append(iter.nextIndex()).toString());
            ReportSummaryInfo info = (ReportSummaryInfo)iter.next();
            info.log(log);
        }

    }

    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.DocHistory");
    private ArrayList history;

}
