/*
 * Bridges logon UI requests to native code through two static native methods. The object holds two
 * native handles, driver and connection, and passes both explicitly on every call. Each public
 * method turns its Java list into an array, calls native code, and turns the returned array back
 * into a list. handleUIRequest also sends the handler ID, the message text and the default
 * locale's language code.
 */
package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge.logonui;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CRDBJNILogonUI implements ILogonUI
{
    /**
     * Native handles; setters let the caller swap them, and the next native call uses the new
     * values.
     */
    private long driver;
    private long jniConn;

    public CRDBJNILogonUI(long driver, long jniConn)
    {
        this.driver = driver;
        this.jniConn = jniConn;
    }

    public long getDriver()
    {
        return driver;
    }

    public void setDriver(long driver)
    {
        this.driver = driver;
    }

    public long getJNIConn()
    {
        return jniConn;
    }

    public void setJNIConn(long jniConn)
    {
        this.jniConn = jniConn;
    }

    /**
     * Copies the elements in order; a null array from native code throws NullPointerException
     * here.
     */
    private List<UIProperty> convertToList(UIProperty[] array)
    {
        List<UIProperty> results = new ArrayList<UIProperty>(array.length);
        for (int i = 0; i < array.length; ++i)
        {
            results.add(array[i]);
        }
        return results;
    }

    public List<UIProperty> fetchLogonUI(List<ParameterInfo> existingLogonProperties)
    {
        // The array is sized exactly, so toArray fills it in place rather than allocating a new
        // one.
        ParameterInfo[] params = new ParameterInfo[existingLogonProperties.size()];
        existingLogonProperties.toArray(params);

        UIProperty[] native_results = FetchLogonUI(driver, jniConn, params);
        return convertToList(native_results);
    }

    public List<UIProperty> handleUIRequest(int handlerID, UIMessage uiMessage, List<UIProperty> currentLogonUI)
    {
        UIProperty[] properties = new UIProperty[currentLogonUI.size()];
        currentLogonUI.toArray(properties);

        // Gives only the language part of the JVM default locale, for example "en", not the
        // country.
        String langCode = Locale.getDefault().getLanguage();
        UIProperty[] native_results = HandleUIRequest(driver,
                                                      jniConn,
                                                      handlerID,
                                                      uiMessage.toString(),
                                                      langCode,
                                                      properties);
        return convertToList(native_results);
    }

    /**
     * Static, so no instance state reaches native code beyond the handles passed as arguments.
     */
    native private static UIProperty[] FetchLogonUI(long driver, long jniConn, ParameterInfo[] params);

    native private static UIProperty[] HandleUIRequest(long driver,
                                                       long jniConn,
                                                       int handlerID,
                                                       String message,
                                                       String langCode,
                                                       UIProperty[] properties);
}
