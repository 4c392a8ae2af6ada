/*
 * Holds the settings for rendering a prompt as HTML and moves them to and from XML. Each setting
 * lives in a private field with a default, and is exposed through a getter and setter pair. The
 * button accessors pick the submit, cancel or reset field from a button's numeric value.
 * readElement fills the fields one named element at a time. saveContents writes every field under
 * the same names, and both save overloads wrap that body in an enclosing element.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.LocaleID;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingHTMLRenderOption implements IPromptingHTMLRenderOption, IXMLSerializable
{
//////////////////////
// XML CONST
//////////////////////

    private static final String
        XML_HTMLRENDEROPTION_TYPENAME           = "PromptingHTMLRenderOption",
        XML_HTMLRENDEROPTION_LOCALEID           = "LocaleID",
        XML_HTMLRENDEROPTION_FORMID             = "FormID",
        XML_HTMLRENDEROPTION_POSTBACKURL        = "PostbackURL",
        XML_HTMLRENDEROPTION_RESURL             = "ResourceURL",
        XML_HTMLRENDEROPTION_VALUEID            = "ValueID",
        XML_HTMLRENDEROPTION_CONTEXTHANDLEID    = "ContextHandleID",
        XML_HTMLRENDEROPTION_CONTEXTID          = "ContextID",
        XML_HTMLRENDEROPTION_USERDATAID         = "UserDataID",
        XML_HTMLRENDEROPTION_WRITEFORMTAG       = "WriteFormTag",
        XML_HTMLRENDEROPTION_SUBMITMETHOD       = "SubmitMethod",
        XML_HTMLRENDEROPTION_CANCELMETHOD       = "CancelMethod",
        XML_HTMLRENDEROPTION_USERAGENT          = "UserAgent",
        XML_HTMLRENDEROPTION_TITLE              = "Title",
        XML_HTMLRENDEROPTION_CSSURL             = "StyleSheetURL",
        XML_HTMLRENDEROPTION_WRITESUBMIT        = "WriteSubmit",
        XML_HTMLRENDEROPTION_WRITECANCEL        = "WriteCancel",
        XML_HTMLRENDEROPTION_WRITERESET         = "WriteReset",
        XML_HTMLRENDEROPTION_DEFBTNID           = "DefaultButtonID",
        XML_HTMLRENDEROPTION_SUBMITTEXT         = "SubmitText",
        XML_HTMLRENDEROPTION_CANCELTEXT         = "CancelText",
        XML_HTMLRENDEROPTION_RESETTEXT          = "ResetText",
        XML_HTMLRENDEROPTION_LAYOUT             = "Layout",
        XML_HTMLRENDEROPTION_HIDERCLICK         = "HideRClick";

    /**
     * The locale is kept as a java.util.Locale, taken from the JVM default when the object is
     * built. It is only turned into a LocaleID when read or saved, so no LocaleID instance is
     * stored.
     */
    private Locale      m_lcid = Locale.getDefault();

    private String      m_formID;
    private String      m_postbackURL;
    private String      m_resourceURL;

    private String      m_valueID;
    private String      m_contextHandleID;
    private String      m_contextID;
    private String      m_userDataID;

    /**
     * Defaults: the form tag and submit button are written, while cancel and reset stay off. They
     * change only through a setter, setWriteButton or a matching XML element in readElement.
     */
    private boolean     m_writeFormTag = true;
    private String      m_submitMethod;
    private String      m_cancelMethod;

    private String      m_userAgent;
    private String      m_title;
    private String      m_styleSheetURL;

    private boolean     m_writeSubmit = true;
    private boolean     m_writeCancel = false;
    private boolean     m_writeReset = false;

    /**
     * With no setter or XML call, the default button stays none and the layout stays Default. Both
     * enums are written by saveContents and parsed back with fromString in readElement.
     */
    private IPromptingHTMLRenderOption.ButtonID  m_defaultButtonID = ButtonID.none;

    private String      m_submitText;
    private String      m_cancelText;
    private String      m_resetText;

    private IPromptingHTMLRenderOption.Layout    m_layout = Layout.Default;

    private boolean     m_hideRClick = false;


///////////////////////////////////////////////
//
// INTERFACE IMPLEMENTATION
//
///////////////////////////////////////////////

    public String getFormat ()
    {
        // The format is fixed and does not depend on any field.
        return "html" ;
    }

    public LocaleID getLocaleID()
    {
        // A new LocaleID is built from the stored Locale on every call. Changing the returned
        // object therefore does not change this option.
        return new LocaleID(m_lcid) ;
    }

    public void setLocaleID(LocaleID localeID)
    {
        // This is an identity comparison against the localeUserDefault constant. That constant
        // maps to whatever the JVM default locale is at call time, rather than being converted.
        // Any other LocaleID is converted with toLocale. readElement also goes through this
        // method, so an XML locale that resolves to the constant is handled the same way.
        if (localeID == LocaleID.localeUserDefault)
            this.m_lcid = Locale.getDefault();
        else
            this.m_lcid = localeID.toLocale();
    }

    public String getFormID()
    {
        return m_formID;
    }

    public void setFormID(String formID)
    {
        m_formID = formID;
    }

    public String getPostbackURL()
    {
        return m_postbackURL;
    }

    public void setPostbackURL(String postbackURL)
    {
        m_postbackURL = postbackURL;
    }

    public String getResourceURL()
    {
        return m_resourceURL;
    }

    public void setResourceURL(String resourceURL)
    {
        m_resourceURL = resourceURL;
    }

    public String getValueID()
    {
        return m_valueID;
    }

    public void setValueID(String valueID)
    {
        m_valueID = valueID;
    }

    public String getContextHandleID()
    {
        return m_contextHandleID;
    }

    public void setContextHandleID(String contextHandleID)
    {
        m_contextHandleID = contextHandleID;
    }

    public String getContextID()
    {
        return m_contextID;
    }

    public void setContextID(String contextID)
    {
        m_contextID = contextID;
    }

    public String getUserDataID()
    {
        return m_userDataID;
    }

    public void setUserDataID(String userDataID)
    {
        m_userDataID = userDataID;
    }

    public boolean getWriteFormTag()
    {
        return m_writeFormTag;
    }

    public void setWriteFormTag(boolean writeFormTag)
    {
        m_writeFormTag = writeFormTag;
    }

    public String getSubmitMethod()
    {
        return m_submitMethod;
    }

    public void setSubmitMethod(String submitMethod)
    {
        m_submitMethod = submitMethod;
    }

    public String getCancelMethod()
    {
        return m_cancelMethod;
    }

    public void setCancelMethod(String cancelMethod)
    {
        m_cancelMethod = cancelMethod;
    }

    public String getUserAgent()
    {
        return m_userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        m_userAgent = userAgent;
    }

    public String getStyleSheetURL()
    {
        return m_styleSheetURL;
    }

    public void setStyleSheetURL(String styleSheetURL)
    {
        m_styleSheetURL = styleSheetURL;
    }

    public boolean getWriteSubmit()
    {
        return m_writeSubmit;
    }

    public void setWriteSubmit(boolean writeSubmit)
    {
        m_writeSubmit = writeSubmit;
    }

    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String title)
    {
        m_title = title;
    }

    // button values: 1 = submit, 2 = cancel, 3 = reset
    //==========================================================================
    public boolean getWriteButton(ButtonID button)
    {
        // Starts false, so a null button or an unmapped value reports "do not write".
        boolean master = false;

        if (button == null) return master;

        // The switch maps button values 1, 2 and 3 to submit, cancel and reset. For example, a
        // button whose value is 2 returns m_writeCancel, which is false unless changed. A value of
        // 4 matches no case and returns false.
        switch (button.value())
        {
            case 1:
                master = m_writeSubmit;
                break;

            case 2:
                master = m_writeCancel;
                break;

            case 3:
                master = m_writeReset;
                break;
        }

        return master;
    }

    //==========================================================================
    public void setWriteButton(ButtonID button,
                               boolean  write)
    {
        // A null button is ignored without error. Values outside 1 to 3 fall through the switch,
        // so no flag changes.
        if (button == null) return;

        switch (button.value())
        {
            case 1:
                m_writeSubmit = write;
                break;

            case 2:
                m_writeCancel = write;
                break;

            case 3:
                m_writeReset = write;
                break;
        }
    }

    // get the button text for the corresponding button type.
    //==========================================================================
    public String getCustomButtonText(ButtonID button)
    {
        // The result is null for a null button, for an unmapped value, or when no custom text was
        // set for that button.
        String customText = null;

        if (button == null) return customText;

        switch (button.value())
        {
            case 1:
                customText = m_submitText;
            break;

            case 2:
                customText = m_cancelText;
            break;

            case 3:
                customText = m_resetText;
            break;
        }

        return customText;
    }

    // set the button text for the corresponding button type.
    //==========================================================================
    public void setCustomButtonText(ButtonID button, String text)
    {
        // The same value-to-field mapping as the getter applies. Passing null as text clears the
        // custom text, and a null button or unmapped value changes nothing.
        if (button == null) return;

        switch (button.value())
        {
            case 1:
                m_submitText = text;
            break;

            case 2:
                m_cancelText = text;
            break;

            case 3:
                m_resetText = text;
            break;
        }
    }

    public IPromptingHTMLRenderOption.ButtonID getDefaultButton()
    {
        return m_defaultButtonID;
    }

    public void setDefaultButton(IPromptingHTMLRenderOption.ButtonID defaultButtonID)
    {
        // The value is stored as given, and saveContents later writes it as an enum element.
        m_defaultButtonID = defaultButtonID;
    }

    public IPromptingHTMLRenderOption.Layout getLayout()
    {
        return m_layout;
    }

    public void setLayout(IPromptingHTMLRenderOption.Layout Layout)
    {
        // The parameter is named Layout, which shadows the type name inside this method, so the
        // assignment reads the parameter.
        m_layout = Layout;
    }

    public boolean getHideRClick()
    {
        return m_hideRClick;
    }

    public void setHideRClick(boolean hideRClick)
    {
        m_hideRClick = hideRClick;
    }


///////////////////////////////////////////////
//
// IXMLSerializable implementation
//
///////////////////////////////////////////////

    public Object createMember(String name, Attributes atts, XMLSerializationContext context, Map objectTable,  boolean[]  fPublicMember)
    {
         // No nested objects are created here. Every setting is a simple element, so it arrives
         // through readElement instead.
         return null;
    }

    public void readElement(
        String name, String value, Attributes atts, Map objectTable)
    {
        // Names are compared against the constants in order, and only the first match assigns.
        // Unknown names are ignored without error. The locale is parsed as an int and turned into
        // a LocaleID with from_int. Flags go through XMLConverter.getBooleanValue, and the two
        // enums go through fromString.
        if (name.equals(XML_HTMLRENDEROPTION_LOCALEID))
            setLocaleID (LocaleID.from_int (XMLConverter.getInt(value))) ;
        else if (name.equals(XML_HTMLRENDEROPTION_FORMID))
            m_formID = value;
        else if (name.equals(XML_HTMLRENDEROPTION_POSTBACKURL))
            m_postbackURL = value;
        else if (name.equals(XML_HTMLRENDEROPTION_RESURL))
            m_resourceURL = value;
        else if (name.equals(XML_HTMLRENDEROPTION_VALUEID))
            m_valueID = value;
        else if (name.equals(XML_HTMLRENDEROPTION_CONTEXTHANDLEID))
            m_contextHandleID = value;
        else if (name.equals(XML_HTMLRENDEROPTION_CONTEXTID))
            m_contextID = value;
        else if (name.equals(XML_HTMLRENDEROPTION_USERDATAID))
            m_userDataID = value;
        else if (name.equals(XML_HTMLRENDEROPTION_WRITEFORMTAG))
            m_writeFormTag = XMLConverter.getBooleanValue(value);
        else if (name.equals(XML_HTMLRENDEROPTION_SUBMITMETHOD))
            m_submitMethod = value;
        else if (name.equals(XML_HTMLRENDEROPTION_CANCELMETHOD))
            m_cancelMethod = value;
        else if (name.equals(XML_HTMLRENDEROPTION_USERAGENT))
            m_userAgent = value;
        else if (name.equals(XML_HTMLRENDEROPTION_TITLE))
            m_title = value;
        else if (name.equals(XML_HTMLRENDEROPTION_CSSURL))
            m_styleSheetURL = value;
        else if (name.equals(XML_HTMLRENDEROPTION_WRITESUBMIT))
            m_writeSubmit = XMLConverter.getBooleanValue(value);
        else if (name.equals(XML_HTMLRENDEROPTION_WRITECANCEL))
            m_writeCancel = XMLConverter.getBooleanValue(value);
        else if (name.equals(XML_HTMLRENDEROPTION_WRITERESET))
            m_writeReset = XMLConverter.getBooleanValue(value);
        else if (name.equals(XML_HTMLRENDEROPTION_DEFBTNID))
            m_defaultButtonID = IPromptingHTMLRenderOption.ButtonID.fromString(value);
        else if (name.equals(XML_HTMLRENDEROPTION_SUBMITTEXT))
            m_submitText = value;
        else if (name.equals(XML_HTMLRENDEROPTION_CANCELTEXT))
            m_cancelText = value;
        else if (name.equals(XML_HTMLRENDEROPTION_RESETTEXT))
            m_resetText = value;
        else if (name.equals(XML_HTMLRENDEROPTION_LAYOUT))
            m_layout = IPromptingHTMLRenderOption.Layout.fromString(value);
        else if (name.equals(XML_HTMLRENDEROPTION_HIDERCLICK))
            m_hideRClick = XMLConverter.getBooleanValue(value);
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context )
        throws IOException
    {
        // The element is named after the fixed type name, and its header attributes come from this
        // class's name. saveContents writes the body, and the same name closes the element.
        xmlWriter.writeStartElement(
            XML_HTMLRENDEROPTION_TYPENAME,
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(XML_HTMLRENDEROPTION_TYPENAME);
    }

    public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context ) throws IOException
    {
        // This overload is used when a parent chooses the element name. This object and the
        // context are passed to writeStartObjectElement, and the element is closed with that same
        // caller-given name.
        xmlWriter.writeStartObjectElement(elementName , "2" ,  this, context);
        saveContents (xmlWriter,  context);
        xmlWriter.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context )
        throws IOException
    {
        // The locale is written as the int value of a LocaleID built from m_lcid, which
        // readElement reverses through from_int. Every element name here matches a branch in
        // readElement. A new setting needs a constant, a branch there and a write here, or it will
        // not survive a round trip.
        xmlWriter.writeIntElement(XML_HTMLRENDEROPTION_LOCALEID, new LocaleID(m_lcid).value(),  null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_FORMID,         m_formID,           null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_POSTBACKURL,    m_postbackURL,      null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_RESURL,         m_resourceURL,      null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_VALUEID,        m_valueID,          null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_CONTEXTHANDLEID, m_contextHandleID,  null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_CONTEXTID,      m_contextID,        null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_USERDATAID,     m_userDataID,       null);
        // Boolean settings are written with writeBooleanElement and read back with
        // XMLConverter.getBooleanValue.
        xmlWriter.writeBooleanElement(XML_HTMLRENDEROPTION_WRITEFORMTAG, m_writeFormTag,    null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_SUBMITMETHOD,   m_submitMethod,     null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_CANCELMETHOD,   m_cancelMethod,     null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_USERAGENT,      m_userAgent,        null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_TITLE,          m_title,            null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_CSSURL,         m_styleSheetURL,    null);
        xmlWriter.writeBooleanElement(XML_HTMLRENDEROPTION_WRITESUBMIT, m_writeSubmit,      null);
        xmlWriter.writeBooleanElement(XML_HTMLRENDEROPTION_WRITECANCEL, m_writeCancel,      null);
        xmlWriter.writeBooleanElement(XML_HTMLRENDEROPTION_WRITERESET,  m_writeReset,       null);
        // The default button and layout are written as enum elements, which readElement parses
        // with each enum's fromString.
        xmlWriter.writeEnumElement(XML_HTMLRENDEROPTION_DEFBTNID,       m_defaultButtonID,  null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_SUBMITTEXT,     m_submitText,       null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_CANCELTEXT,     m_cancelText,       null);
        xmlWriter.writeTextElement(XML_HTMLRENDEROPTION_RESETTEXT,      m_resetText,        null);
        xmlWriter.writeEnumElement(XML_HTMLRENDEROPTION_LAYOUT,         m_layout,           null);
        xmlWriter.writeBooleanElement(XML_HTMLRENDEROPTION_HIDERCLICK,  m_hideRClick,       null);
    }

    /**
     * startElement and endElement do nothing, because no state is kept between elements while
     * reading.
     */
    public void startElement(String ele, Map map, Attributes att)
    {
    }

    public void endElement(String ele, Map map)
    {
    }
}
