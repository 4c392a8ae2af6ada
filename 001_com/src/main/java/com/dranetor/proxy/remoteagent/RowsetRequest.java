/*
 * A RequestBase that adds two bookmark values, a filter string, three integer counts and three
 * child objects: group path, rowset metadata and parameter fields. On read, readElement lets the
 * base class see each tag before parsing its own scalar tags, and createMember builds the child
 * objects through ClassFactory and stores them by tag. On write, saveContents emits the base
 * contents, then the scalars, then the three objects; both sides match by the tag names declared
 * at the bottom.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IRowsetMetaData;
import com.dranetor.sdk.occa.report.data.RowsetMetaData;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RowsetRequest extends RequestBase 
{

    public RowsetRequest()
    {
    }

    public int getPreviousBookmark()
    {
        return m_PreviousBookmark;
    }

    public int getNextBookmark() 
    {
        return m_NextBookmark;
    }

    public IGroupPath getGroupPath() 
    {
        return m_GroupPath;
    }
    
    public String getFilter() 
    {
        // Replaces a null filter with the empty string and keeps it, so after the first call
        // saveContents writes that empty string too.
        if ( m_Filter == null )
            m_Filter = "";
            
        return m_Filter;
    }

    public int getMaxNumOfRecords() 
    {
        return m_MaxNumOfRecords;
    }

    public int getBatchSize() 
    {
        return m_BatchSize;
    }

    public int getRowsetMaxRecords() 
    {
        return m_RowsetMaxRecords;
    }

    public IRowsetMetaData getMetaData() 
    {
        return m_MetaData;
    }

    public Fields getParameterFields() 
    {
        return m_ParamFields;
    }
    
    public void setPreviousBookmark(int bookmark)
    {
        m_PreviousBookmark = bookmark;
    }

    public void setNextBookmark(int bookmark)
    {
        m_NextBookmark = bookmark;
    }

    public void setGroupPath(IGroupPath groupPath)
    {
        m_GroupPath = groupPath;                                    
    }

    public void setFilter(String filter)
    {
        m_Filter = filter;
    }

    public void setMaxNumOfRecords(int max)
    {
        m_MaxNumOfRecords = max;
    }

    public void setBatchSize(int batchSize)
    {
        m_BatchSize = batchSize;
    }

    public void setRowsetMaxRecords(int max)
    {
        m_RowsetMaxRecords = max;
    }

    public void setMetaData(IRowsetMetaData metaData)
    {
        m_MetaData = metaData;
    }

    public void setParameterFields(Fields fields)
    {
        m_ParamFields = fields;
    }
    
    /**
     *
     * @param   tag         XML start element tag
     * @param   attr        XML element attribute
     * @param   context     XML serialization context
     * @param   map
     * @param   doneHook        
     *
     * @return  Object that was created based on the tag and attributes
     */                             
    @Override
    public Object createMember(String tag, Attributes attr, XMLSerializationContext context, Map map, boolean[] doneHook)
    {    
        // Runs for every child object tag, matched or not; the created object is returned whether
        // or not the tag matched one of the three fields.
        Object created = ClassFactory.createObject(attr,context,doneHook);
        if ( tag.equals(GROUP_PATH) )
        {
                // A null result keeps the existing value, which is the default instance unless a
                // setter replaced it; a non-null result of the wrong type throws
                // ClassCastException on this cast.
                if ( created != null ) 
                    m_GroupPath = (IGroupPath)created;
        }
        else if ( tag.equals( META_DATA ))
        {
            if ( created != null ) 
                    m_MetaData = (IRowsetMetaData)created;
        }
        else if ( tag.equals(PARAM_FIELDS))
        {
            if ( created != null ) 
                m_ParamFields = (Fields)created;
        }
        return created;
    }

    @Override
    public void endElement(String tag, Map map)
    {

    }

    @Override
    public void readElement(String tag, String text, Attributes attrs, Map map)
    {
        // The base class gets every tag first, so base fields load from the same stream; tags that
        // match none of the checks below are left alone here.
        super.readElement(tag, text, attrs, map);
        // Integer tags are parsed with XMLConverter.getInt; the filter keeps the raw text.
        if ( tag.equals( PREVIOUS_BOOKMARK ) )
                m_PreviousBookmark = XMLConverter.getInt(text);
        else if ( tag.equals(NEXT_BOOKMARK ) )
                m_NextBookmark  = XMLConverter.getInt(text);
        else if ( tag.equals( FILTER )  )
                m_Filter  = text;
        else if ( tag.equals( MAX_NUM_OF_RECORDS ))
                m_MaxNumOfRecords  = XMLConverter.getInt(text);
        else if ( tag.equals(BATCH_SIZE ) )
                m_BatchSize  = XMLConverter.getInt(text);
        else if ( tag.equals(ROWSET_MAX_RECORDS ) )
                m_RowsetMaxRecords  = XMLConverter.getInt(text);
    }

 
    @Override
    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // Root form: the header attributes come from the runtime class name and are written under
        // the fixed root tag.
        xmlWriter.writeStartElement(ELEM_NAME,XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter,context); 
        xmlWriter.writeEndElement(ELEM_NAME); 
    }

    @Override
    public void save(XMLWriter xmlWriter, String name, XMLSerializationContext context) throws IOException
    {
        // Nested form: the caller picks the element name, and the same saveContents body is
        // written inside it.
        xmlWriter.writeStartObjectElement(name,"2",this,context);
        saveContents(xmlWriter,context);
        xmlWriter.writeEndElement(name);
    }

    @Override
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // Base contents come first, so the base tags and this class's tags share one element.
        super.saveContents(xmlWriter,context);
        xmlWriter.writeIntElement(PREVIOUS_BOOKMARK,m_PreviousBookmark, null);
        xmlWriter.writeIntElement(NEXT_BOOKMARK,m_NextBookmark, null);
        xmlWriter.writeTextElement(FILTER,m_Filter, null);
        xmlWriter.writeIntElement(MAX_NUM_OF_RECORDS,m_MaxNumOfRecords, null);
        xmlWriter.writeIntElement(BATCH_SIZE,m_BatchSize, null);
        xmlWriter.writeIntElement(ROWSET_MAX_RECORDS,m_RowsetMaxRecords, null);
        // Group path and metadata are declared through interfaces and cast here, so any value set
        // through setGroupPath or setMetaData must also implement IXMLSerializable, or saving
        // throws ClassCastException.
        xmlWriter.writeObjectElement((IXMLSerializable)m_GroupPath, GROUP_PATH,context);
        xmlWriter.writeObjectElement((IXMLSerializable)m_MetaData, META_DATA,context);
        xmlWriter.writeObjectElement(m_ParamFields,PARAM_FIELDS,context);
    }

    @Override
    public void startElement(String tag, Map map, Attributes attrs)
    {

    }

    /*members*/
    private int                 m_PreviousBookmark   = 0;
    private int                 m_NextBookmark       = 0;
    /**
     * Group path, metadata and parameter fields start as fresh instances rather than null; setters
     * may still store null.
     */
    private IGroupPath          m_GroupPath          = new GroupPath();
    /**
     * Stays null until setFilter or the first getFilter call.
     */
    private String              m_Filter             = null;
    private IRowsetMetaData     m_MetaData           = new RowsetMetaData();
    /**
     * These three counts default to 0 and are written and read as plain ints.
     */
    private int                 m_MaxNumOfRecords    = 0;
    private int                 m_BatchSize          = 0;
    private int                 m_RowsetMaxRecords   = 0;
    private Fields              m_ParamFields        = new Fields();
    
    //-----------------Name of XML element -----------

    private static final String ELEM_NAME           = "CrystalAnalysis.RowsetRequest";
    /**
     * Tag names used by readElement, createMember and saveContents alike; changing one means XML
     * saved with the old name no longer loads into that field.
     */
    private static final String PREVIOUS_BOOKMARK   = "PreviousBookmark";
    private static final String NEXT_BOOKMARK       = "NextBookmark";
    private static final String GROUP_PATH          = "GroupPath"; 
    private static final String FILTER              = "Filter";
    private static final String META_DATA           = "MetaData";
    private static final String MAX_NUM_OF_RECORDS  = "MaxNumOfRecords";
    private static final String BATCH_SIZE          = "BatchSize";
    private static final String ROWSET_MAX_RECORDS  = "RowsetMaxRecords";
    private static final String PARAM_FIELDS        = "ParameterFields";
}
