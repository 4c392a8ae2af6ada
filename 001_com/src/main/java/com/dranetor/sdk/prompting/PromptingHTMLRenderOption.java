/*
 * Collects the settings that control how a prompting page is rendered as HTML and moves them to
 * and from XML. The settings cover two locales (the main one and PVL), form and element
 * identifiers, URLs, script method names, button visibility and captions, the default button, the
 * layout and the LOV batch size. The static formatFor turns a version number into a format string
 * and is shared with the feedback and result classes. The three buttons are addressed by ButtonID
 * values 1 to 3, which the write-flag and caption accessors map onto separate fields. saveContents
 * writes every field under a tag that readElement maps back to the same field.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.LocaleID;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
  @exclude from public open api
*/
public class PromptingHTMLRenderOption implements IPromptingHTMLRenderOption, IXMLSerializable
{
    /**
    @exclude
    */
    static String formatFor(long version)
    {
        // Takes a long, so int versions widen without a cast. Example: 2 or 7 give "html_2"; 1, 0
        // or a negative value give "html". There is no separate suffix for versions above 2.
        String result = "html"; //$NON-NLS-1$

        if (version >= 2)
            result += "_2"; //$NON-NLS-1$

        return result;
    }  

    //////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////

    /**
      @exclude
    */
    public String getFormat()
    {
        return formatFor(m_version);
    }

    /**
      @exclude
    */
    public LocaleID getLocaleID()
    {
        // A new LocaleID is built from the stored Locale on each call; the LocaleID passed to
        // setLocaleID is not kept.
        return new LocaleID(m_locale);
    }

    /**
      @exclude
    */
    public void setLocaleID(LocaleID localeID)
    {
        // Null and localeUserDefault both fall back to the JVM default locale read at call time,
        // so the main locale is never null. The comparison uses reference equality, so only the
        // localeUserDefault instance itself takes this branch.
        if (localeID == null || localeID == LocaleID.localeUserDefault) 
        {
            m_locale = Locale.getDefault();
        }
        else 
        {
            m_locale = localeID.toLocale();
        }
    }
    
    /**
      @exclude
    */
    public LocaleID getPVL()
    {
        // m_pvlLocale is null by default, and that null goes straight into the LocaleID
        // constructor; the result is whatever LocaleID builds from it.
        return new LocaleID(m_pvlLocale);
    }

    /**
      @exclude
    */
    public void setPVL(LocaleID localeID)
    {
        // Unlike setLocaleID, a null here clears the PVL locale instead of falling back to the
        // default. Only localeUserDefault selects the JVM default.
        if (localeID == null) 
        {
            m_pvlLocale = null;
        }
        else if (localeID == LocaleID.localeUserDefault) 
        {
            m_pvlLocale = Locale.getDefault();
        }
        else 
        {                
            m_pvlLocale = localeID.toLocale();
        }
    }    

    /**
      @exclude
    */
    public String getPageName()
    {
        return m_pageName;
    }

    /**
      @exclude
    */
    public void setPageName(String pageName)
    {
        m_pageName = pageName;
    }

    /**
      @exclude
    */
    public int getVersion()
    {
        return m_version;
    }

    /**
      @exclude
    */
    public void setVersion(int version)
    {
        m_version = version;
    }

    /**
      @exclude
    */
    public String getFormID()
    {
        return m_formID;
    }

    /**
      @exclude
    */
    public void setFormID(String formID)
    {
        m_formID = formID;
    }

    /**
      @exclude
    */
    public String getPostbackURL()
    {
        return m_postbackURL;
    }

    /**
      @exclude
    */
    public void setPostbackURL(String postbackURL)
    {
        m_postbackURL = postbackURL;
    }

    /**
      @exclude
    */
    public String getResourceURL()
    {
        return m_resourceURL;
    }

    /**
      @exclude
    */
    public void setResourceURL(String resourceURL)
    {
        m_resourceURL = resourceURL;
    }

    /**
      @exclude
    */
    public String getValueID()
    {
        return m_valueID;
    }

    /**
      @exclude
    */
    public void setValueID(String valueID)
    {
        m_valueID = valueID;
    }

    /**
      @exclude
    */
    public String getContextHandleID()
    {
        return m_contextHandleID;
    }

    /**
      @exclude
    */
    public void setContextHandleID(String contextHandleID)
    {
        m_contextHandleID = contextHandleID;
    }

    /**
      @exclude
    */
    public String getContextID()
    {
        return m_contextID;
    }

    /**
      @exclude
    */
    public void setContextID(String contextID)
    {
        m_contextID = contextID;
    }

    /**
      @exclude
    */
    public String getUserDataID()
    {
        return m_userDataID;
    }

    /**
      @exclude
    */
    public void setUserDataID(String userDataID)
    {
        m_userDataID = userDataID;
    }

    /**
      @exclude
    */
    public boolean getWriteFormTag()
    {
        return m_writeFormTag;
    }

    /**
      @exclude
    */
    public void setWriteFormTag(boolean writeFormTag)
    {
        m_writeFormTag = writeFormTag;
    }

    /**
      @exclude
    */
    public String getSubmitMethod()
    {
        return m_submitMethod;
    }

    /**
      @exclude
    */
    public void setSubmitMethod(String submitMethod)
    {
        m_submitMethod = submitMethod;
    }

    /**
      @exclude
    */
    public String getCancelMethod()
    {
        return m_cancelMethod;
    }

    /**
      @exclude
    */
    public void setCancelMethod(String cancelMethod)
    {
        m_cancelMethod = cancelMethod;
    }

    /**
      @exclude
    */
    public String getUserAgent()
    {
        return m_userAgent;
    }

    /**
      @exclude
    */
    public void setUserAgent(String userAgent)
    {
        m_userAgent = userAgent;
    }

    /**
      @exclude
    */
    public String getStyleSheetURL()
    {
        return m_styleSheetURL;
    }

    /**
      @exclude
    */
    public void setStyleSheetURL(String styleSheetURL)
    {
        m_styleSheetURL = styleSheetURL;
    }

    /**
      @exclude
    */
    public boolean getWriteSubmit()
    {                 
        return m_writeSubmit;
    }

    /**
      @exclude
    */
    public void setWriteSubmit(boolean writeSubmit)
    {
        m_writeSubmit = writeSubmit;
    }

    /**
      @exclude
    */
    public String getTitle()
    {
        return m_title;
    }

    /**
      @exclude
    */
    public void setTitle(String title)
    {
        m_title = title;
    }

    /**
      @exclude
    */
    public boolean getWriteButton(IPromptingHTMLRenderOption.ButtonID type)
    {
        // A null type, or a value outside 1 to 3, falls through to false, so an unknown button is
        // reported as not written.
        if (type != null) {
            // button values: 1 = submit, 2 = cancel, 3 = reset
            switch (type.value()) {
                case 1:
                    // setWriteSubmit and setWriteButton with value 1 write this same field, so
                    // both ways of setting the submit flag agree.
                    return m_writeSubmit;

                case 2:
                    return m_writeCancel;

                case 3:
                    return m_writeReset;
            }
        }
        return false;
    }

    /**
      @exclude
    */
    public void setWriteButton(IPromptingHTMLRenderOption.ButtonID type, boolean value)
    {
        // A null or unknown type changes nothing and raises no error.
        if (type != null) {
            switch (type.value()) {
                case 1:
                    m_writeSubmit = value;
                    break;

                case 2:
                    m_writeCancel = value;
                    break;

                case 3:
                    m_writeReset = value;
                    break;
            }
        }
    }

    /**
      @exclude
    */
    public String getCustomButtonText(IPromptingHTMLRenderOption.ButtonID type)
    {
        // A null or unknown type returns null, the same result as a known button that has no
        // custom caption.
        if (type != null) {
            switch (type.value()) {
                case 1:
                    return m_submitText;

                case 2:
                    return m_cancelText;

                case 3:
                    return m_resetText;
            }
        }
        return null;
    }

    /**
      @exclude
    */
    public void setCustomButtonText(IPromptingHTMLRenderOption.ButtonID type, String value)
    {
        // Uses the same 1/2/3 mapping as setWriteButton. Passing null as the value clears that
        // button's caption.
        if (type != null) {
            switch (type.value()) {
                case 1:
                    m_submitText = value;
                    break;

                case 2:
                    m_cancelText = value;
                    break;

                case 3:
                    m_resetText = value;
                    break;
            }
        }
    }

    /**
      @exclude
    */
    public IPromptingHTMLRenderOption.ButtonID getDefaultButton()
    {
        // ButtonID.none until set or read from XML.
        return m_defaultButton;
    }

    /**
      @exclude
    */
    public void setDefaultButton(IPromptingHTMLRenderOption.ButtonID buttonType)
    {
        m_defaultButton = buttonType;
    }

    /**
      @exclude
    */
    public IPromptingHTMLRenderOption.Layout getLayout()
    {
        return m_layout;
    }

    /**
      @exclude
    */
    public void setLayout(IPromptingHTMLRenderOption.Layout value)
    {
        m_layout = value;
    }

    /**
      @exclude
    */
    public boolean getHideRClick()
    {
        return m_hideRClick;
    }

    /**
      @exclude
    */
    public void setHideRClick(boolean value)
    {
        m_hideRClick = value;
    }

    /**
      @exclude
    */
    public boolean getHideUnitTitle()
    {
        return m_hideUnitTitle;
    }

    /**
      @exclude
    */
    public void setHideUnitTitle(boolean value)
    {
        m_hideUnitTitle = value;
    }

    /**
      @exclude
    */
    public int getLOVBatchSize()
    {
        return m_lovBatchSize;
    }

    /**
      @exclude
    */
    public void setLOVBatchSize(int value)
    {
        // The value is stored as given, with no range check, so zero or a negative size passes
        // through. The field default is 200.
        m_lovBatchSize = value;
    }    

    //////////////////////////////////////////////////////////////////
    //
    // IXMLSerializable
    //
    //////////////////////////////////////////////////////////////////

    /**
      @exclude
    */
    public void startElement(String elemName, Map ctx, Attributes attrs)
    {
        // Same rule as the sibling classes: only a null or empty name resets the version to 0,
        // which makes getFormat report "html" unless a Version child follows.
        if (elemName == null || elemName.length() == 0) {
            m_version = 0;
        }
    }

    /**
      @exclude
    */
    public void readElement(String elemName, String value, Attributes attrs, Map ctx)
    {
        if (elemName.equals(LOCALE_ID_TAG)) {
            // The locale is stored in XML as an integer code. Whatever LocaleID.from_int returns
            // goes through setLocaleID, so a null result becomes the JVM default locale.
            setLocaleID(LocaleID.from_int(XMLConverter.getInt(value)));
        }
        else if (elemName.equals(PVL_TAG)) {
            // Through setPVL, a null from from_int clears the PVL locale instead of defaulting it,
            // which differs from the LocaleID branch above.
            setPVL(LocaleID.from_int(XMLConverter.getInt(value)));
        }
        else if (elemName.equals(VERSION_TAG)) {
            // Comes after startElement, so a Version child overrides the 0 that startElement may
            // have set.
            m_version = XMLConverter.getInt(value);
        }
        else if (elemName.equals(PAGE_NAME_TAG)) {
            // PName is read here and written by saveContents, so the page name survives a save
            // and reload.
            m_pageName = value;
        }
        else if (elemName.equals(FORM_ID_TAG)) {
            m_formID = value;
        }
        else if (elemName.equals(POSTBACK_URL_TAG)) {
            m_postbackURL = value;
        }
        else if (elemName.equals(RESOURCE_URL_TAG)) {
            m_resourceURL = value;
        }
        else if (elemName.equals(VALUE_ID_TAG)) {
            m_valueID = value;
        }
        else if (elemName.equals(CONTEXT_HANDLE_ID_TAG)) {
            m_contextHandleID = value;
        }
        else if (elemName.equals(CONTEXT_ID_TAG)) {
            m_contextID = value;
        }
        else if (elemName.equals(USER_DATA_ID_TAG)) {
            m_userDataID = value;
        }
        else if (elemName.equals(WRITE_FORM_TAG_TAG)) {
            // Boolean children are parsed with getBooleanValue. A flag that is absent from the XML
            // keeps its field default; for example WriteFormTag stays true.
            m_writeFormTag = XMLConverter.getBooleanValue(value);
        }
        else if (elemName.equals(SUBMIT_METHOD_TAG)) {
            m_submitMethod = value;
        }
        else if (elemName.equals(CANCEL_METHOD_TAG)) {
            m_cancelMethod = value;
        }
        else if (elemName.equals(USER_AGENT_TAG)) {
            m_userAgent = value;
        }
        else if (elemName.equals(TITLE_TAG)) {
            m_title = value;
        }
        else if (elemName.equals(STYLE_SHEET_URL_TAG)) {
            m_styleSheetURL = value;
        }
        else if (elemName.equals(WRITE_SUBMIT_TAG)) {
            m_writeSubmit = XMLConverter.getBooleanValue(value);
        }
        else if (elemName.equals(WRITE_CANCEL_TAG)) {
            m_writeCancel = XMLConverter.getBooleanValue(value);
        }
        else if (elemName.equals(WRITE_RESET_TAG)) {
            m_writeReset = XMLConverter.getBooleanValue(value);
        }
        else if (elemName.equals(DEFAULT_BUTTON_ID_TAG)) {
            // Parsed with ButtonID.fromString from the text that saveContents writes with
            // writeEnumElement.
            m_defaultButton = IPromptingHTMLRenderOption.ButtonID.fromString(value);
        }
        else if (elemName.equals(SUBMIT_TEXT_TAG)) {
            m_submitText = value;
        }
        else if (elemName.equals(CANCEL_TEXT_TAG)) {
            m_cancelText = value;
        }
        else if (elemName.equals(RESET_TEXT_TAG)) {
            m_resetText = value;
        }
        else if (elemName.equals(LAYOUT_TAG)) {
            // Layout is restored the same way, through Layout.fromString.
            m_layout = IPromptingHTMLRenderOption.Layout.fromString(value);
        }
        else if (elemName.equals(HIDE_RCLICK_TAG)) {
            m_hideRClick = XMLConverter.getBooleanValue(value);
        }
        else if (elemName.equals(HIDE_UT_TAG)) {
            m_hideUnitTitle = XMLConverter.getBooleanValue(value);
        }
        else if (elemName.equals(LOV_BATCH_SIZE_TAG)) {
            // Stored without a range check, exactly like setLOVBatchSize.
            m_lovBatchSize = XMLConverter.getInt(value);
        }
         
        // else ignore unknown tag
    }

    /**
      @exclude
    */
    public void endElement(String elemName, Map ctx)
    {
    }

    /**
      @exclude
    */
    public Object createMember(String elemName, Attributes attrs, XMLSerializationContext ctx, Map ctxOut, boolean[] accessValue)
    {
        // Every child of this object is a plain value handled by readElement, so no nested member
        // is ever created.
        return null;
    }

    //////////////////////////////////////////////////////////////////
    //
    // Serialization
    //
    //////////////////////////////////////////////////////////////////

    /**
      @exclude
    */
    public void save(XMLWriter writer, XMLSerializationContext sctx)
            throws IOException
    {
        // The root element carries the XML form of the class name in its header attributes.
        String xmlName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(ROOT_TAG, XMLSerializationHelper.getHeaderAttributes(xmlName));
        saveContents(writer, sctx);
        writer.writeEndElement(ROOT_TAG);
    }

    /**
      @exclude
    */
    public void save(XMLWriter writer, String elemName,
                     XMLSerializationContext sctx)
                throws IOException
    {
        // "2" is the same literal that the other classes here pass to writeStartObjectElement.
        writer.writeStartObjectElement(elemName, "2", this, sctx);
        saveContents(writer, sctx);
        writer.writeEndElement(elemName);
    }

     /**
      @exclude
    */
    public void saveContents(XMLWriter writer, XMLSerializationContext sctx)
            throws IOException { 
                
        // Write out the version
        writer.writeIntElement(VERSION_TAG,     m_version,                              null);
        // Locales are saved as the integer value of a LocaleID built from them; readElement
        // reverses this with LocaleID.from_int.
        writer.writeIntElement(LOCALE_ID_TAG,   (new LocaleID(m_locale)).value(),       null);
        // The PVL element is written even when m_pvlLocale is null, using whatever value LocaleID
        // gives for a null locale.
        writer.writeIntElement(PVL_TAG,         (new LocaleID(m_pvlLocale)).value(),    null);

        // Write out the rest of the elements
        writer.writeTextElement(PAGE_NAME_TAG,         m_pageName,         null);
        writer.writeTextElement(FORM_ID_TAG,           m_formID,           null);
        writer.writeTextElement(POSTBACK_URL_TAG,      m_postbackURL,      null);
        writer.writeTextElement(RESOURCE_URL_TAG,      m_resourceURL,      null);
        writer.writeTextElement(VALUE_ID_TAG,          m_valueID,          null);
        writer.writeTextElement(CONTEXT_HANDLE_ID_TAG, m_contextHandleID,  null);
        writer.writeTextElement(CONTEXT_ID_TAG,        m_contextID,        null);
        writer.writeTextElement(USER_DATA_ID_TAG,      m_userDataID,       null);
        writer.writeBooleanElement(WRITE_FORM_TAG_TAG, m_writeFormTag,     null);
        writer.writeTextElement(SUBMIT_METHOD_TAG,     m_submitMethod,     null);
        writer.writeTextElement(CANCEL_METHOD_TAG,     m_cancelMethod,     null);
        writer.writeTextElement(USER_AGENT_TAG,        m_userAgent,        null);
        writer.writeTextElement(TITLE_TAG,             m_title,            null);
        writer.writeTextElement(STYLE_SHEET_URL_TAG,   m_styleSheetURL,    null);
        writer.writeBooleanElement(WRITE_SUBMIT_TAG,   m_writeSubmit,      null);
        writer.writeBooleanElement(WRITE_CANCEL_TAG,   m_writeCancel,      null);
        writer.writeBooleanElement(WRITE_RESET_TAG,    m_writeReset,       null);
        // Enums are written as text and read back through their fromString methods.
        writer.writeEnumElement(DEFAULT_BUTTON_ID_TAG, m_defaultButton,    null);
        writer.writeTextElement(SUBMIT_TEXT_TAG,       m_submitText,       null);
        writer.writeTextElement(CANCEL_TEXT_TAG,       m_cancelText,       null);
        writer.writeTextElement(RESET_TEXT_TAG,        m_resetText,        null);
        writer.writeEnumElement(LAYOUT_TAG,            m_layout,           null);
        writer.writeBooleanElement(HIDE_RCLICK_TAG,    m_hideRClick,       null);
        writer.writeBooleanElement(HIDE_UT_TAG,        m_hideUnitTitle,    null);
        // The batch size is written last; since reading matches by name, appending new elements
        // after it does not disturb existing ones.
        writer.writeIntElement(LOV_BATCH_SIZE_TAG,     m_lovBatchSize,     null);
    }

    private static final String ROOT_TAG = "PromptingHTMLRenderOption";     //$NON-NLS-1$

    /**
     * Each tag that saveContents writes has a matching branch in readElement. A new setting needs
     * a constant here, a write and a read branch, or it will not survive a save and reload.
     */
    private static final String VERSION_TAG = "Version";                    //$NON-NLS-1$
    private static final String LOCALE_ID_TAG = "LocaleID";                 //$NON-NLS-1$
    private static final String PVL_TAG = "PVL";                            //$NON-NLS-1$
    private static final String PAGE_NAME_TAG = "PName";                    //$NON-NLS-1$
    private static final String FORM_ID_TAG = "FormID";                     //$NON-NLS-1$
    private static final String POSTBACK_URL_TAG = "PostbackURL";           //$NON-NLS-1$
    private static final String RESOURCE_URL_TAG = "ResourceURL";           //$NON-NLS-1$
    private static final String VALUE_ID_TAG = "ValueID";                   //$NON-NLS-1$
    private static final String CONTEXT_HANDLE_ID_TAG = "ContextHandleID";  //$NON-NLS-1$
    private static final String CONTEXT_ID_TAG = "ContextID";               //$NON-NLS-1$
    private static final String USER_DATA_ID_TAG = "UserDataID";            //$NON-NLS-1$
    private static final String WRITE_FORM_TAG_TAG = "WriteFormTag";        //$NON-NLS-1$
    private static final String SUBMIT_METHOD_TAG = "SubmitMethod";         //$NON-NLS-1$  
    private static final String CANCEL_METHOD_TAG = "CancelMethod";         //$NON-NLS-1$
    private static final String USER_AGENT_TAG = "UserAgent";               //$NON-NLS-1$
    private static final String TITLE_TAG = "Title";                        //$NON-NLS-1$
    private static final String STYLE_SHEET_URL_TAG = "StyleSheetURL";      //$NON-NLS-1$
    private static final String WRITE_SUBMIT_TAG = "WriteSubmit";           //$NON-NLS-1$
    private static final String WRITE_CANCEL_TAG = "WriteCancel";           //$NON-NLS-1$
    private static final String WRITE_RESET_TAG = "WriteReset";             //$NON-NLS-1$
    private static final String DEFAULT_BUTTON_ID_TAG = "DefaultButtonID";  //$NON-NLS-1$
    private static final String SUBMIT_TEXT_TAG = "SubmitText";             //$NON-NLS-1$
    private static final String CANCEL_TEXT_TAG = "CancelText";             //$NON-NLS-1$
    private static final String RESET_TEXT_TAG = "ResetText";               //$NON-NLS-1$
    private static final String LAYOUT_TAG = "Layout";                      //$NON-NLS-1$
    private static final String HIDE_RCLICK_TAG = "HideRClick";             //$NON-NLS-1$
    private static final String HIDE_UT_TAG = "HideUT";                     //$NON-NLS-1$
    private static final String LOV_BATCH_SIZE_TAG = "LOVBatchSize";        //$NON-NLS-1$

    /**
     * Taken from the JVM default when the object is constructed, so the main locale is set even if
     * setLocaleID is never called.
     */
    private Locale m_locale = Locale.getDefault();
    /**
     * Null means no PVL locale. Only setPVL(null), or a null from from_int while reading, returns
     * it to this state.
     */
    private Locale m_pvlLocale = null;
    private int m_version = 2;
    private String m_pageName;
    private String m_formID;
    private String m_postbackURL;
    private String m_resourceURL;
    private String m_valueID;
    private String m_contextHandleID;
    private String m_contextID;
    private String m_userDataID;
    /**
     * By default the form tag and the submit button are written, while cancel and reset are not.
     */
    private boolean m_writeFormTag = true;
    private String m_submitMethod;
    private String m_cancelMethod;
    private boolean m_writeSubmit = true;
    private boolean m_writeCancel = false;
    private boolean m_writeReset = false;
    private String m_userAgent;
    private String m_styleSheetURL;
    private String m_title;
    private String m_submitText;
    private String m_cancelText;
    private String m_resetText;
    private ButtonID m_defaultButton = ButtonID.none;
    private Layout m_layout = Layout.Default;
    private boolean m_hideRClick = false;
    private boolean m_hideUnitTitle = false;
    /**
     * Default batch size when neither the setter nor the XML supplies one.
     */
    private int m_lovBatchSize = 200;
}
