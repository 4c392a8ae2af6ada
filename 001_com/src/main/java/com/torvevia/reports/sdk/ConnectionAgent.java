package com.torvevia.reports.sdk;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * Agent that passes each command's ID and input to a ConnectionAdapter created for the locale
 * given at construction.
 */
public class ConnectionAgent implements com.torvevia.sdk.erom.remoteagent.Agent
{
  ConnectionAdapter adapter = null;

  ConnectionAgent(java.util.Locale locale) throws ReportSDKException
  {
    // A failure to obtain the adapter comes out of the constructor as a ReportSDKException.
    adapter = ConnectionAdapter.getConnectionAdapter(locale);
  }

  Object sendRequest(int commandID, Object data) throws ReportSDKException
  {
    // The input must implement IXMLSerializable. Any other type fails here with a
    // ClassCastException.
    return adapter.request(commandID, 0, null, (com.dranetor.xml.serialization.IXMLSerializable)data);
  }

  @Override
  public void execute(com.torvevia.sdk.erom.remoteagent.Command command) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
  {
    // A null command is rejected at once, before anything is sent to the adapter.
    if (command == null)
      throw new IllegalArgumentException();

    command.setOutput(sendRequest(command.getID(),
      command.getInput()));
  }

  /**
   * Returns the product locale
   *
   * @return the value of {@link #getProductLocale()}
   */
  @Override
  public java.util.Locale getLocale()
  {
    return ConnectionAgent.this.getProductLocale();
  }

  /**
   * Always returns null
   *
   * @param clazz the class of the internal object to retrieve
   * @return null, constant value
   */
  @Override
  public Object getInternal(Class clazz)
  {
    return null;
  }

  @Override
  public Object getInternal(String name, Class clazz)
  {
    return null;
  }

  /**
   * return the preferred view for this Agent
   * @return the preferred view as a java.util.Locale
   */
  public java.util.Locale getPreferredViewingLocale()
  {
    return getProductLocale();
  }

  /**
   * Return the product locale: the adapter's locale, or the default locale
   * when there is no adapter.
   * @return the product locale
   */
  public java.util.Locale getProductLocale()
  {
    // The null check covers an adapter field that is never set. In that case the JVM default
    // locale is returned.
    return adapter != null ? adapter.getLocale() : Locale.getDefault();
  }

}
