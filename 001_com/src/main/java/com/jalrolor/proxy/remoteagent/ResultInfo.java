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

/**
 * Outcome of one remote call: a code, an optional result object, error text with its source and
 * location, and an optional chain of earlier results.
 */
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
  /**
   * Held in memory only; neither saveContents nor readElement touches it, so it does not survive a
   * save and reload.
   */
  private ReportSDKException _errorException = null;
  public ResultInfo() {}
  
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    Object localObject = null;
    
    // An object is built from the element's attributes for every child name. Only ResultObject and
    // PrevResultInfo are kept, and a null result leaves the existing field untouched.
    localObject = ClassFactory.createObject(paramAttributes, paramXMLSerializationContext, paramArrayOfBoolean);
    
    if (paramString.equals("ResultObject")) {
      if (localObject != null) _resultObject = ((IXMLSerializable)localObject);
    } else if ((paramString.equals("PrevResultInfo")) && 
      (localObject != null)) { _prevResultInfo = ((ResultInfo)localObject);
    }
    return localObject;
  }
  
  public void endElement(String paramString, Map paramMap) {}
  
  public String getErrorMsg()
  {
    // Null is replaced with "" and stored, so later reads also see "".
    if (_errorMessage == null) _errorMessage = "";
    return _errorMessage;
  }
  
  public ReportSDKException getErrorException()
  {
    return _errorException;
  }
  
  /**
   * With true, walks the previous chain and returns the deepest non-empty message. For example,
   * this entry "outer" with previous "inner" gives "inner", and if the previous message is "" it
   * gives "outer". With false, only this entry's message is used.
   */
  public String getErrorMsg(boolean paramBoolean)
  {
    String str = null;
    
    if ((paramBoolean) && (_prevResultInfo != null)) {
      str = _prevResultInfo.getErrorMsg(paramBoolean);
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
  
  /**
   * PrevResultInfo and ResultObject arrive through createMember, not here.
   */
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    if (paramString1.equals("ResultCode")) {
      _resultCode = XMLConverter.getInt(paramString2);
    } else if (paramString1.equals("ErrorSource")) {
      _errorSource = paramString2;
    } else if (paramString1.equals("ErrorMessage")) {
      _errorMessage = paramString2;
    } else if (paramString1.equals("FileName")) {
      _fileName = paramString2;
    } else if (paramString1.equals("LineNumber")) {
      _lineNumber = XMLConverter.getInteger(paramString2);
    }
  }
  
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext) throws IOException
  {
    paramXMLWriter.writeStartElement("CrystalAnalysis.ResultInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    
    paramXMLWriter.writeEndElement("CrystalAnalysis.ResultInfo");
  }
  
  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext) throws IOException
  {
    paramXMLWriter.writeStartObjectElement(paramString, "2", this, paramXMLSerializationContext);
    
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    
    paramXMLWriter.writeEndElement(paramString);
  }
  
  /**
   * The previous result is written last and nested recursively under PrevResultInfo, which is the
   * name createMember reads back.
   */
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext) throws IOException
  {
    paramXMLWriter.writeIntElement("ResultCode", _resultCode, null);
    paramXMLWriter.writeObjectElement(_resultObject, "ResultObject", paramXMLSerializationContext);
    paramXMLWriter.writeTextElement("ErrorSource", _errorSource, null);
    paramXMLWriter.writeTextElement("ErrorMessage", _errorMessage, null);
    paramXMLWriter.writeTextElement("FileName", _fileName, null);
    paramXMLWriter.writeIntElement("LineNumber", _lineNumber, null);
    
    if (_prevResultInfo != null) {
      _prevResultInfo.save(paramXMLWriter, "PrevResultInfo", paramXMLSerializationContext);
    }
  }
  
  public void setErrorMsg(String paramString)
  {
    _errorMessage = paramString;
  }
  
  public void setErrorException(ReportSDKException paramReportSDKException)
  {
    _errorException = paramReportSDKException;
  }
  
  public void setErrorSource(String paramString)
  {
    _errorSource = paramString;
  }
  
  public void setFileName(String paramString)
  {
    _fileName = paramString;
  }
  
  public void setLineNumber(int paramInt)
  {
    _lineNumber = paramInt;
  }
  
  public void setPreviousResultInfo(ResultInfo paramResultInfo)
  {
    _prevResultInfo = paramResultInfo;
  }
  
  public void setResultCode(int paramInt)
  {
    _resultCode = paramInt;
  }
  
  public void setResultObj(IXMLSerializable paramIXMLSerializable)
  {
    _resultObject = paramIXMLSerializable;
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
}
