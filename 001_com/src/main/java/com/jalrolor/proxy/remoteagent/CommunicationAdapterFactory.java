/*
 * Builds and connects the transport used to reach a report server, chosen from the address string.
 * Each adapter then receives the factory's locale, which is the JVM default unless setLocale
 * replaces it.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public class CommunicationAdapterFactory
{
    private Locale locale;

    public CommunicationAdapterFactory()
    {
        locale = Locale.getDefault();
    }

    public ICommunicationAdapter createAdapter(String address)
            throws ReportSDKException
    {
        ICommunicationAdapter adapter = null;
        // Case-sensitive prefix test; the adapter class is loaded by name at run time, and each
        // reflection failure becomes a ReportSDKException carrying the same code. Example:
        // "INPROC:JRC" fails this test and both exact matches below, so it falls through to
        // TCP/IP.
        if (address.startsWith("inproc:jrc"))
        {
            String communicationAdapterClassName = "com.renrotor.reports.sdk.JRCCommunicationAdapter";
            try
            {
                adapter = (ICommunicationAdapter) Class.forName(communicationAdapterClassName)
                        .newInstance();
                adapter.connect(address);
            }
            catch (ClassNotFoundException e)
            {
                ReportSDKException.throwReportSDKException(
                        -2147215357, e
                                .getLocalizedMessage());
            }
            catch (InstantiationException e)
            {
                ReportSDKException.throwReportSDKException(
                        -2147215357, e
                                .getLocalizedMessage());
            }
            catch (IllegalAccessException e)
            {
                ReportSDKException.throwReportSDKException(
                        -2147215357, e
                                .getLocalizedMessage());
            }
        }
        else if (0 == address.compareToIgnoreCase("inproc:singlethreaded")
                || 0 == address.compareToIgnoreCase("inproc:multithreaded"))
        {
            adapter = new InProcCommunicationAdapter();
            adapter.connect(address);
        }
        else
        {
            // Every address not matched above is treated as a TCP/IP address.
            adapter = new TCPIPCommunicationAdapter();
            adapter.connect(address);
        }
        // The locale is applied only after connect has run.
        adapter.setLocale(locale);
        return adapter;
    }

    /**
     * @return the locale
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * @param l the locale to set
     */
    public void setLocale(Locale l)
    {
        this.locale = l;
    }

}
