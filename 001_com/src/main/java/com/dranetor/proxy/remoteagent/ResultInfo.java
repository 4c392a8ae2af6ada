package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Result of a request, optionally chained to the result from a lower layer through the previous
 * result info.
 */
public class ResultInfo implements IXMLSerializable
{
    /**
     *
     * @param   tag         XML start element tag
     * @param   attr        XML element attribute
     * @param   context     XML serialization context
     * @param   properties
     * @param   doneHook
     *
     * @return  Object that was created based on the tag and attributes
     */
    @Override
    public Object createMember(String tag, Attributes attr, XMLSerializationContext context, Map properties, boolean[] doneHook)
    {
        // The object is created before the tag is checked, so tags other than the two handled ones
        // still return the created object to the parser.
        Object created = ClassFactory.createObject(attr,context,doneHook);
        if (tag.equals(RESULTOBJECT))
        {
            if ( created != null )
                m_ResultObj = (IXMLSerializable)created;
        }
        else if (tag.equals( PREVRESULT_INFO ))
        {
            if ( created != null )
                m_PreviousResultInfo = (ResultInfo)created;
        }
        return created;
    }

    @Override
    public void endElement(String tag, Map properties)
    {

    }

    /**
     * Replaces a null message with an empty string, so after this call the saved output contains
     * an empty element rather than a null value.
     */
    public String getErrorMsg()
    {
        if ( m_ErrorMsg == null )
            m_ErrorMsg="";

        return m_ErrorMsg;
    }

    public ReportSDKException getErrorException() {
        return m_ErrorException;
    }

    /**
     * This version of the getErrorMsg can walk up through the
     * chain of result errors (via the PreviousResultInfo member)
     * when isRecursive is set.
     */
    public String getErrorMsg( boolean isRecursive )
    {
        // A result-info object can be chained (via the PreviousResultInfo member)
        // to present information about the error
        // that occured in the different layers.
        //
        // Here we try to get the most detailed message possible.
        String detailedMsg = null;

        // The most detailed information would come from the lowest layer,
        // so we try to get information from the previous result first.
        if( isRecursive && m_PreviousResultInfo!=null )
        {
            // Recursion depth equals the chain length; a chain that loops back on itself never
            // ends.
            detailedMsg = m_PreviousResultInfo.getErrorMsg(isRecursive);
        }

        // An empty message from a lower layer counts as no detail, so this layer's message is used
        // instead.
        if( detailedMsg==null || detailedMsg.length()==0 )
        {
            // No detailed information was available, use what ever
            // the info for this layer provides.
            detailedMsg = m_ErrorMsg;
        }

        // Should never return 'null' - always something, even if the
        // empty string.
        return (detailedMsg!=null) ? detailedMsg : "";
    }



    /**
     * Returns the error source for this ResultInfo.
     *
     * @return the error source for this ResultInfo.
     */
    public String getErrorSource()
    {
        // Like getErrorMsg, this stores the empty string in place of null.
        if ( m_ErrorSource == null )
            m_ErrorSource = "";

        return m_ErrorSource;
    }
    public String getFileName()
    {
        if ( m_FileName == null )
            m_FileName = "";
        return m_FileName;
    }
    public int getLineNumber()
    {
        return m_LineNumber;
    }
    public ResultInfo getPreviousResultInfo()
    {
        return m_PreviousResultInfo;
    }
    public int getResultCode()
    {
        return m_ResultCode;
    }
    public IXMLSerializable getResultObj()
    {
        return m_ResultObj;
    }


    @Override
    public void readElement(String tag, String text, Attributes attrs, Map properties)
    {
        if (tag.equals( RESULT_CODE ) )
        {
            m_ResultCode= XMLConverter.getInt(text);
        }
        else if (tag.equals( ERROR_SOURCE ))
        {
            m_ErrorSource= text;
        }
        else if (tag.equals( ERROR_MSG ))
        {
            m_ErrorMsg= text;
        }
        else if (tag.equals( FILE_NAME ))
        {
            m_FileName= text;
        }
        else if (tag.equals( LINE_NUMBER ))
        {
            // Reads through getInteger, while the result code uses getInt.
            m_LineNumber= XMLConverter.getInteger(text);
        }
    }

    @Override
    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        xmlWriter.writeStartElement(ELEM_NAME,XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter,context);
        xmlWriter.writeEndElement(ELEM_NAME);
    }

    @Override
    public void save(XMLWriter xmlWriter, String name, XMLSerializationContext context) throws IOException
    {
        xmlWriter.writeStartObjectElement(name,"2",this,context);
        saveContents(xmlWriter,context);
        xmlWriter.writeEndElement(name);
    }

    @Override
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // The order of elements here is the order they appear in the saved XML; readElement
        // matches on tag, not on position.
        xmlWriter.writeIntElement(RESULT_CODE,m_ResultCode, null);
        xmlWriter.writeObjectElement(m_ResultObj,RESULTOBJECT,context);
        xmlWriter.writeTextElement(ERROR_SOURCE,m_ErrorSource, null);
        xmlWriter.writeTextElement(ERROR_MSG,m_ErrorMsg, null);
        xmlWriter.writeTextElement(FILE_NAME,m_FileName, null);
        xmlWriter.writeIntElement(LINE_NUMBER,m_LineNumber, null);
        // The chain is saved recursively under the PrevResultInfo tag, which createMember turns
        // back into a ResultInfo when read.
        if (m_PreviousResultInfo!=null)
            m_PreviousResultInfo.save(xmlWriter,PREVRESULT_INFO,context);
    }

    @Override
    public void startElement(String tag, Map properties, Attributes attrs)
    {

    }

    public void setErrorMsg( String str )
    {
        m_ErrorMsg = str;
    }

    public void setErrorException(ReportSDKException ex) {
        m_ErrorException = ex;
    }

    public void setErrorSource( String str )
    {
        m_ErrorSource = str;
    }

    public void setFileName( String str )
    {
        m_FileName = str;
    }

    public void setLineNumber( int n )
    {
        m_LineNumber = n;
    }

    public void setPreviousResultInfo( ResultInfo ri )
    {
        m_PreviousResultInfo = ri;
    }

    public void setResultCode( int n )
    {
        m_ResultCode = n;
    }

    public void setResultObj( IXMLSerializable ro )
    {
        m_ResultObj = ro;
    }


    /*members*/
    private int                m_ResultCode        = 0;
    private int                m_LineNumber        = 0;
    private ResultInfo         m_PreviousResultInfo= null;
    private IXMLSerializable   m_ResultObj         = null;
    private String             m_ErrorMsg          = null;
    private String             m_ErrorSource       = null;
    private String             m_FileName          = null;
    /**
     * Never written to XML; a deserialized ResultInfo always has a null exception.
     */
    private ReportSDKException m_ErrorException    = null;



    //--------- Name of XML element ---------------

    private static final String  ELEM_NAME = "CrystalAnalysis.ResultInfo";
    private static final String  RESULT_CODE= "ResultCode";
    private static final String  RESULTOBJECT= "ResultObject";
    private static final String  PREVRESULT_INFO= "PrevResultInfo";
    private static final String  ERROR_SOURCE= "ErrorSource";
    private static final String  ERROR_MSG= "ErrorMessage";
    private static final String  FILE_NAME= "FileName";
    private static final String  LINE_NUMBER= "LineNumber";
}
