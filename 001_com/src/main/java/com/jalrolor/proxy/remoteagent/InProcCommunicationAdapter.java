/*
 * Sends requests to a native library loaded into the same process, passing XML strings across.
 * request serializes the payload and the security context with one shared XMLObjectSerializer,
 * calls native_request with both strings, and parses any non-empty XML answer back into a
 * ResultInfo. Native state is created by the init call in the constructor and released by free or
 * finalize.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.TimeZone;

public class InProcCommunicationAdapter
  implements ICommunicationAdapter
{
  private Locale locale = null;
  private TimeZone timeZone = null;
  /**
   * Java code here only ever stores 0, so a non-zero value comes from the native side. free and
   * finalize release native state only when it is non-zero.
   */
  private int nativeHandle = 0;
  private XMLObjectSerializer xmlSerializer = null;
  
  /**
   * The serializer is created after the native init call. timeZone is still null at this point, so
   * the save option starts with a null time zone until setTimeZone and the next request change it.
   */
  public InProcCommunicationAdapter()
  {
    this.locale = Locale.getDefault();
    this.timeZone = null;
    this.nativeHandle = 0;
    this.xmlSerializer = null;
    init_InProcCommunicationAdapter();
    this.xmlSerializer = new XMLObjectSerializer();
    this.xmlSerializer.getSaveOption().setTimeZone(this.timeZone);
  }
  
  public native void connect(String URI)
    throws ReportSDKException;
  
  protected void finalize()
    throws Throwable
  {
    if (this.nativeHandle != 0) {
      finalize_InProcCommunicationAdapter();
    }
  }
  
  private native void finalize_InProcCommunicationAdapter();
  
  public void free()
  {
    this.locale = null;
    if (this.nativeHandle != 0) {
      finalize_InProcCommunicationAdapter();
    }
  }
  
  public Locale getLocale()
  {
    return this.locale;
  }
  
  public TimeZone getTimeZone()
  {
    return this.timeZone;
  }
  
  private native void init_InProcCommunicationAdapter();
  
  public boolean isInSameProcess()
  {
    return true;
  }
  
  public boolean isOverTheWeb()
  {
    return false;
  }
  
  public native String native_request(int reqNum, int options, String resourceAddr, String secStr, String reqStr);
  
  /**
   * Returns null for a null object. Otherwise it resets the shared serializer, writes the object
   * into an in-memory byte stream and wraps any IOException in a ReportSDKException.
   */
  private String serialize(IXMLSerializable obj)
    throws ReportSDKException
  {
    String objAsXMLString = null;
    if (null != obj)
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      BufferedOutputStream bos = new BufferedOutputStream(baos);
      try
      {
        this.xmlSerializer.reset();
        this.xmlSerializer.save(obj, bos);
      }
      catch (IOException e)
      {
        throw new ReportSDKException(-2147467259, "Error saving IXmlSerializable to stream", e);
      }
      objAsXMLString = baos.toString();
    }
    return objAsXMLString;
  }
  
  /**
   * securityContext must implement IXMLSerializable or be null, because it is cast before
   * serializing. A null or empty answer yields null, and any parse failure becomes a
   * ReportSDKException. The parsed object must be a ResultInfo, or the final cast throws
   * ClassCastException.
   */
  public ResultInfo request(int reqNum, int options, String resourceAddr, ISecurityContext securityContext, IXMLSerializable req)
    throws ReportSDKException
  {
    XMLObjectSerializer xmlSerializerLocal = new XMLObjectSerializer();
    
    // Reapplied on every call so that a time zone set after construction takes effect.
    this.xmlSerializer.getSaveOption().setTimeZone(this.timeZone);
    
    String reqStr = serialize(req);
    String secStr = serialize((IXMLSerializable)securityContext);
    
    String retXMLStr = native_request(reqNum, options, resourceAddr, secStr, reqStr);
    IXMLSerializable ret = null;
    if ((null != retXMLStr) && (0 != retXMLStr.length())) {
      try
      {
        BufferedReader retXMLReader = new BufferedReader(new StringReader(retXMLStr));
        
        xmlSerializerLocal.reset();
        ret = (IXMLSerializable)this.xmlSerializer.load(retXMLReader);
      }
      catch (Exception e)
      {
        throw new ReportSDKException(-2147467259, "Error parsing XML", e);
      }
    }
    return (ResultInfo)ret;
  }
  
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }
  
  public void setTimeZone(TimeZone timeZone)
  {
    this.timeZone = timeZone;
  }
  
  static
  {
    System.loadLibrary("JInProcCommAdapter");
  }
}
