/*
 * Chooses and builds the communication adapter for a connection string and gives it this factory's
 * locale. A string starting with inproc:jrc, or the exact string outproc:ras21 ignoring case,
 * selects an adapter class loaded by name through reflection; any other string is treated as a
 * TCP/IP connection.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public class CommunicationAdapterFactory
{

	private Locale locale = Locale.getDefault();

	public ICommunicationAdapter createAdapter(String connString)
		throws ReportSDKException
	{
		ICommunicationAdapter adapter = null;

		// if in proc then create JRC
		if (connString.startsWith("inproc:jrc"))
		{
			try
			{
				adapter = (ICommunicationAdapter)
					(Class.forName("com.torvevia.reports.sdk.JRCCommunicationAdapter").newInstance());
				// The in-process adapter is connected here with the full string; the ras21 adapter
				// below is not.
				adapter.connect(connString);
			} catch (ClassNotFoundException e)
			{
				// Reflection failures are reported as a ReportSDKException with the same error
				// code and the cause's message.
				ReportSDKException.throwReportSDKException(
					-2147215357, e.getLocalizedMessage());
			} catch (InstantiationException e)
			{
				ReportSDKException.throwReportSDKException(
					-2147215357, e.getLocalizedMessage());
			} catch (IllegalAccessException e)
			{
				ReportSDKException.throwReportSDKException(
					-2147215357, e.getLocalizedMessage());
			}
		}
		// if ras21 then create ras21
		else if (0 == connString.compareToIgnoreCase("outproc:ras21"))
		{
			try
			{
				adapter = (ICommunicationAdapter)
					(Class.forName("com.torvevia.sdk.erom.ras21.CommunicationAdapter").newInstance());
			} catch (ClassNotFoundException e)
			{
				ReportSDKException.throwReportSDKException(
					-2147215357, e.getLocalizedMessage());
			} catch (InstantiationException e)
			{
				ReportSDKException.throwReportSDKException(
					-2147215357, e.getLocalizedMessage());
			} catch (IllegalAccessException e)
			{
				ReportSDKException.throwReportSDKException(
					-2147215357, e.getLocalizedMessage());
			}

		}
		// assume TCP/IP
		else
		{
			adapter = (ICommunicationAdapter)
				(new TCPIPCommunicationAdapter());
			adapter.connect(connString);

		}

		// The locale is applied after connecting and is read from this factory, which starts with
		// the default locale.
		adapter.setLocale(this.locale);
		return adapter;
	}

	public Locale getLocale()
	{
		return this.locale;
	}

	public void setLocale(Locale newLocale)
	{
		this.locale = newLocale;
	}
}
