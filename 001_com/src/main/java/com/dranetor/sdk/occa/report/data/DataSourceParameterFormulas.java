/*
 * Holds an ordered list of data source parameter formulas and serializes it to and from XML. On
 * load, createMember receives each child element, builds its object through ClassFactory, and
 * keeps only objects from elements named DataSourceParameterFormula. On save, saveContents writes
 * every entry under that same element name, so a saved list reads back in the same order. Adding
 * or removing entries through the controller is always refused with a localized error. The start,
 * end and text callbacks do nothing.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DataSourceParameterFormulas extends ReportSDKVector<IDataSourceParameterFormula>
    implements IXMLSerializable
{

    public DataSourceParameterFormulas()
    {
    }

    public DataSourceParameterFormulas(DataSourceParameterFormulas original)
    {
        original.copyTo(this, true);
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext sContext, Map values, 
            boolean value[])
    {
        // The object is built from the attributes whatever the element name is, and it is returned
        // even when it is not kept. A child with another name, or a null result, adds nothing to
        // the list.
        Object object = ClassFactory.createObject(attributes, sContext, value);
        if(name.equals(m_DataSourceParameterFormulaElementName) && object != null)
            add((IDataSourceParameterFormula)object);
        return object;
    }

    public void endElement(String name, Map values)
    {
    }

    public void readElement(String name, String text, Attributes attributes, Map values)
    {
    }

    public void save(XMLWriter out, XMLSerializationContext sContext)
        throws IOException
    {
        // Writes a root element whose header attributes come from this class's name. The overload
        // below writes under a name the caller chooses.
        out.writeStartElement(m_dataSourceParameterFormulaVectorElementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(out, sContext);
        out.writeEndElement(m_dataSourceParameterFormulaVectorElementName);
    }

    public void save(XMLWriter out, String objElementName, XMLSerializationContext sContext)
        throws IOException
    {
        out.writeStartObjectElement(objElementName, "2", this, sContext);
        saveContents(out, sContext);
        out.writeEndElement(objElementName);
    }

    public void saveContents(XMLWriter out, XMLSerializationContext sContext)
        throws IOException
    {
        int numFormulas = size();
        // Entries are written in index order. Each must implement IXMLSerializable, or the cast
        // throws ClassCastException.
        for(int i = 0; i < numFormulas; i++)
            out.writeObjectElement((IXMLSerializable)get(i), m_DataSourceParameterFormulaElementName, sContext);

    }

    public IDataSourceParameterFormula getFormula(int index)
    {
        return get(index);
    }

    public void startElement(String name, Map values, Attributes attributes)
    {
    }

    protected void doControllerAdd(int newIndex, IDataSourceParameterFormula newValue)
        throws ReportSDKException
    {
        // Every controller-driven add is rejected. The message is looked up in the controller's
        // locale.
        ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString("Error_CannotAddOrRemoveDSParameterFormulasFromATable", m_controllableMixin.getControllerInterface().getLocale()));
    }

    protected void doControllerRemove(int index)
        throws ReportSDKException
    {
        // Removal is refused the same way as addition, so the controller cannot shrink the list
        // either.
        ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString("Error_CannotAddOrRemoveDSParameterFormulasFromATable", m_controllableMixin.getControllerInterface().getLocale()));
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }

    private static final String m_DataSourceParameterFormulaElementName = "DataSourceParameterFormula";
    private static final String m_dataSourceParameterFormulaVectorElementName = "PriteRio.DataSourceParameterFormulas";

}
