/*
 * Holds a formula that adds a data source parameter name to the inherited Formula state, and lets
 * that name be cloned, compared, read from XML and written to XML. Each operation calls the
 * Formula version first and then handles the name. On save, the ParameterName element therefore
 * follows the base content, and on load readElement picks it out by the same element name. A new
 * name is not assigned directly: it goes through the inherited controllableMixin.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DataSourceParameterFormula extends Formula implements IDataSourceParameterFormula
{

    public DataSourceParameterFormula()
    {
    }

    public DataSourceParameterFormula(IDataSourceParameterFormula original)
    {
        // The original fills this new instance, so the original's copyTo must accept a
        // DataSourceParameterFormula as its target.
        original.copyTo(this, true);
    }

    public Object clone(boolean isDeepClone)
    {
        DataSourceParameterFormula dest = new DataSourceParameterFormula();
        copyTo(dest, true);
        return dest;
    }

    public void copyTo(Object dest, boolean isDeepClone)
    {
        // The cast below throws ClassCastException for any other target, but only after the base
        // fields have been copied. The name is an immutable String, so sharing its reference works
        // the same for deep and shallow copies.
        super.copyTo(dest, isDeepClone);
        ((DataSourceParameterFormula)dest).m_parameterName = m_parameterName;
    }

    public boolean hasContent(Object otherFormula)
    {
        if(otherFormula == null)
            return false;
        if((otherFormula instanceof DataSourceParameterFormula) == false)
            return false;
        // Names are compared only after the other object passes the type check and its base
        // content matches. CloneUtil.equalStrings handles null names.
        if(super.hasContent(otherFormula) == false)
            return false;
        DataSourceParameterFormula other = (DataSourceParameterFormula)otherFormula;
        if(CloneUtil.equalStrings(m_parameterName, other.m_parameterName) == false)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public void readElement(String name, String text, Attributes attributes, Map values)
    {
        super.readElement(name, text, attributes, values);
        // Every element is offered to the base reader first. Only an element named ParameterName
        // sets the name here.
        if(name.equals(m_ParameterNameElementName))
            m_parameterName = text;
    }

    public void saveContents(XMLWriter out, XMLSerializationContext sContext)
        throws IOException
    {
        super.saveContents(out, sContext);
        out.writeTextElement(m_ParameterNameElementName, m_parameterName, null);
    }

    public String getParameterName()
    {
        return m_parameterName;
    }

    public void setParameterName(final String name)
    {
        // The field changes only when the mixin runs this IChange, not at the moment the setter is
        // called.
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                m_parameterName = name;
            }

        });
    }

    public void doControllerModification(Object esObject)
        throws ReportSDKException
    {
        IDataSourceParameterFormula esDsParameterFormula = (IDataSourceParameterFormula)esObject;
        IProcedure thisParentProcedure = (IProcedure)controllableMixin.getAncestor(1);
        IEROMControllerInterface controllerInterface = (IEROMControllerInterface)controllableMixin.getControllerInterface();
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }

    private static String m_ParameterNameElementName = "ParameterName";
    private String m_parameterName;

}
