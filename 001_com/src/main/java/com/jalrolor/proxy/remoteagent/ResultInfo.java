/*
 * Carries the outcome of one operation: a numeric result code, an optional result object, error
 * text with its source, file name and line number, and a link to an earlier ResultInfo, so results
 * form a chain. readElement reads the plain values, while createMember builds the result object
 * and the previous link through ClassFactory. saveContents writes the fields and then nests the
 * previous entry under PrevResultInfo, which createMember reads back the same way. The
 * ReportSDKException field is held in memory only and is never written.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ResultInfo
  implements IXMLSerializable
{
  private int _resultCode = 0;
  private int _lineNumber = 0;
  private ResultInfo _prevResultInfo = null;
  private IXMLSerializable _resultObject = null;
  private String _errorMessage = null;
  private String _errorSource = null;
  private String _fileName = null;
  private ReportSDKException _errorException = null;
  public ResultInfo() {}
  
  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map properties, boolean[] isRef)
  {
    Object member = null;
    
    // An object is created for every member element, not only the two handled below, and it is
    // returned to the caller even when nothing here stores it.
    member = ClassFactory.createObject(attributes, context, isRef);
    
    if (elementName.equals("ResultObject")) {
      if (member != null) _resultObject = ((IXMLSerializable)member);
    } else if ((elementName.equals("PrevResultInfo")) && 
      (member != null)) { _prevResultInfo = ((ResultInfo)member);
    }
    return member;
  }
  
  public void endElement(String elementName, Map properties) {}
  
  public String getErrorMsg()
  {
    // Stores the empty string back into the field, so after this call a save passes "" rather than
    // null to writeTextElement. getErrorSource and getFileName behave the same way.
    if (_errorMessage == null) _errorMessage = "";
    return _errorMessage;
  }
  
  public ReportSDKException getErrorException()
  {
    return _errorException;
  }
  
  /**
   * With deepest set, takes the message from the end of the chain and falls back outward past
   * empty ones. For A("outer") -> B("") -> C(null), C yields "", B yields "" and A returns
   * "outer". Unlike getErrorMsg(), this never changes the field. A chain that loops back on itself
   * recurses until StackOverflowError, and so does saveContents.
   */
  public String getErrorMsg(boolean deepest)
  {
    String str = null;
    
    if ((deepest) && (_prevResultInfo != null)) {
      str = _prevResultInfo.getErrorMsg(deepest);
    }
    if ((str == null) || (str.length() == 0)) str = _errorMessage;
    if (str == null) str = "";
    return str;
  }
  
  public String getErrorSource()
  {
    if (_errorSource == null) _errorSource = "";
    return _errorSource;
  }
  
  public String getFileName()
  {
    if (_fileName == null) _fileName = "";
    return _fileName;
  }
  
  public int getLineNumber()
  {
    return _lineNumber;
  }
  
  public ResultInfo getPreviousResultInfo()
  {
    return _prevResultInfo;
  }
  
  public int getResultCode()
  {
    return _resultCode;
  }
  
  public IXMLSerializable getResultObj()
  {
    return _resultObject;
  }
  
  public void readElement(String elementName, String value, Attributes attributes, Map properties)
  {
    // Element names not listed here are ignored; ResultObject and PrevResultInfo are picked up in
    // createMember instead.
    if (elementName.equals("ResultCode")) {
      _resultCode = XMLConverter.getInt(value);
    } else if (elementName.equals("ErrorSource")) {
      _errorSource = value;
    } else if (elementName.equals("ErrorMessage")) {
      _errorMessage = value;
    } else if (elementName.equals("FileName")) {
      _fileName = value;
    } else if (elementName.equals("LineNumber")) {
      _lineNumber = XMLConverter.getInteger(value);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeStartElement("CrystalAnalysis.ResultInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(writer, context);
    
    writer.writeEndElement("CrystalAnalysis.ResultInfo");
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(elementName, "2", this, context);
    
    saveContents(writer, context);
    
    writer.writeEndElement(elementName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    // readElement matches by name, so reading back does not depend on this order; the previous
    // entry always comes last.
    writer.writeIntElement("ResultCode", _resultCode, null);
    writer.writeObjectElement(_resultObject, "ResultObject", context);
    writer.writeTextElement("ErrorSource", _errorSource, null);
    writer.writeTextElement("ErrorMessage", _errorMessage, null);
    writer.writeTextElement("FileName", _fileName, null);
    writer.writeIntElement("LineNumber", _lineNumber, null);
    
    // Written only when present and saved recursively, so the whole chain ends up as elements
    // nested one inside another.
    if (_prevResultInfo != null) {
      _prevResultInfo.save(writer, "PrevResultInfo", context);
    }
  }
  
  public void setErrorMsg(String errorMessage)
  {
    _errorMessage = errorMessage;
  }
  
  public void setErrorException(ReportSDKException errorException)
  {
    _errorException = errorException;
  }
  
  public void setErrorSource(String errorSource)
  {
    _errorSource = errorSource;
  }
  
  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }
  
  public void setLineNumber(int lineNumber)
  {
    _lineNumber = lineNumber;
  }
  
  public void setPreviousResultInfo(ResultInfo previousResultInfo)
  {
    _prevResultInfo = previousResultInfo;
  }
  
  public void setResultCode(int resultCode)
  {
    _resultCode = resultCode;
  }
  
  public void setResultObj(IXMLSerializable resultObject)
  {
    _resultObject = resultObject;
  }
  
  public void startElement(String elementName, Map properties, Attributes attributes) {}
}
