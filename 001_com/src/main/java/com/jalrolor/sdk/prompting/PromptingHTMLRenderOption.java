/*
 * Holds the settings for rendering prompts as HTML and reads and writes them as XML. The
 * constructor sets the defaults, and the getters and setters read or store single fields. The
 * ButtonID methods route a button's value() of 1, 2 or 3 to the submit, cancel or reset flag or
 * text. readElement takes an element name and its text and sets the matching field. saveContents
 * writes those same element names in a fixed order, and both save overloads wrap it in an
 * enclosing element. The locale is kept as a java.util.Locale and is converted to and from the
 * integer LocaleID only at the edges.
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
    private static final String PROMPTING_HTML_RENDER_OPTION_ELEMENT = "PromptingHTMLRenderOption";
    private static final String LOCALE_ID_ELEMENT = "LocaleID";
    private static final String FORM_ID_ELEMENT = "FormID";
    private static final String POSTBACK_URL_ELEMENT = "PostbackURL";
    private static final String RESOURCE_URL_ELEMENT = "ResourceURL";
    private static final String VALUE_ID_ELEMENT = "ValueID";
    private static final String CONTEXT_HANDLE_ID_ELEMENT = "ContextHandleID";
    private static final String CONTEXT_ID_ELEMENT = "ContextID";
    private static final String USER_DATA_ID_ELEMENT = "UserDataID";
    private static final String WRITE_FORM_TAG_ELEMENT = "WriteFormTag";
    private static final String SUBMIT_METHOD_ELEMENT = "SubmitMethod";
    private static final String CANCEL_METHOD_ELEMENT = "CancelMethod";
    private static final String USER_AGENT_ELEMENT = "UserAgent";
    private static final String TITLE_ELEMENT = "Title";
    private static final String STYLE_SHEET_URL_ELEMENT = "StyleSheetURL";
    private static final String WRITE_SUBMIT_ELEMENT = "WriteSubmit";
    private static final String WRITE_CANCEL_ELEMENT = "WriteCancel";
    private static final String WRITE_RESET_ELEMENT = "WriteReset";
    private static final String DEFAULT_BUTTON_ID_ELEMENT = "DefaultButtonID";
    private static final String SUBMIT_TEXT_ELEMENT = "SubmitText";
    private static final String CANCEL_TEXT_ELEMENT = "CancelText";
    private static final String RESET_TEXT_ELEMENT = "ResetText";
    private static final String LAYOUT_ELEMENT = "Layout";
    private static final String HIDE_RCLICK_ELEMENT = "HideRClick";
    /**
     * Kept as a Locale rather than a LocaleID, so getLocaleID and saveContents each build a new
     * LocaleID from it when they need one.
     */
    private Locale locale;
    private String formID;
    private String postbackURL;
    private String resourceURL;
    private String valueID;
    private String contextHandleID;
    private String contextID;
    private String userDataID;
    private boolean writeFormTag;
    private String submitMethod;
    private String cancelMethod;
    private boolean writeSubmit;
    private boolean writeCancel;
    private boolean writeReset;
    private String userAgent;
    private String styleSheetURL;
    private String title;
    private String submitText;
    private String cancelText;
    private String resetText;
    /**
     * ButtonID.none means no button is the default. It is stored as given and written through
     * writeEnumElement.
     */
    private ButtonID defaultButton;
    private Layout layout;
    private boolean hideRClick;
    
    /**
     * Defaults are the JVM's default locale, a form tag, and a submit button with no cancel or
     * reset button. There is no default button, the Default layout is used and hideRClick is off.
     * Every String field starts null, so XML that omits an element leaves these values in place.
     */
    public PromptingHTMLRenderOption() {
        this.locale = Locale.getDefault();
        this.writeFormTag = true;
        this.writeSubmit = true;
        this.writeCancel = false;
        this.writeReset = false;
        this.defaultButton = ButtonID.none;
        this.layout = Layout.Default;
        this.hideRClick = false;
    }
    
    @Override
    public String getFormat() {
        // Fixed for this class, and PromptingHTMLRenderResult reports the same value.
        return "html";
    }
    
    @Override
    public LocaleID getLocaleID() {
        // Builds a new wrapper on each call, so changing the returned object does not change this
        // option's locale.
        return new LocaleID(this.locale);
    }
    
    @Override
    public void setLocaleID(final LocaleID localeID) {
        // Compares by reference against the user-default constant, and that sentinel is resolved
        // to the JVM default once, at set time. A later change to Locale.getDefault() therefore
        // has no effect on this object. A null argument that is not that constant reaches
        // localeID.toLocale() and throws NullPointerException.
        if (localeID == LocaleID.localeUserDefault) {
            this.locale = Locale.getDefault();
        }
        else {
            this.locale = localeID.toLocale();
        }
    }
    
    @Override
    public String getFormID() {
        return this.formID;
    }
    
    @Override
    public void setFormID(final String formID) {
        this.formID = formID;
    }
    
    @Override
    public String getPostbackURL() {
        return this.postbackURL;
    }
    
    @Override
    public void setPostbackURL(final String postbackURL) {
        this.postbackURL = postbackURL;
    }
    
    @Override
    public String getResourceURL() {
        return this.resourceURL;
    }
    
    @Override
    public void setResourceURL(final String resourceURL) {
        this.resourceURL = resourceURL;
    }
    
    @Override
    public String getValueID() {
        return this.valueID;
    }
    
    @Override
    public void setValueID(final String valueID) {
        this.valueID = valueID;
    }
    
    @Override
    public String getContextHandleID() {
        return this.contextHandleID;
    }
    
    @Override
    public void setContextHandleID(final String contextHandleID) {
        this.contextHandleID = contextHandleID;
    }
    
    @Override
    public String getContextID() {
        return this.contextID;
    }
    
    @Override
    public void setContextID(final String contextID) {
        this.contextID = contextID;
    }
    
    @Override
    public String getUserDataID() {
        return this.userDataID;
    }
    
    @Override
    public void setUserDataID(final String userDataID) {
        this.userDataID = userDataID;
    }
    
    @Override
    public boolean getWriteFormTag() {
        return this.writeFormTag;
    }
    
    @Override
    public void setWriteFormTag(final boolean writeFormTag) {
        this.writeFormTag = writeFormTag;
    }
    
    @Override
    public String getSubmitMethod() {
        return this.submitMethod;
    }
    
    @Override
    public void setSubmitMethod(final String submitMethod) {
        this.submitMethod = submitMethod;
    }
    
    @Override
    public String getCancelMethod() {
        return this.cancelMethod;
    }
    
    @Override
    public void setCancelMethod(final String cancelMethod) {
        this.cancelMethod = cancelMethod;
    }
    
    @Override
    public String getUserAgent() {
        return this.userAgent;
    }
    
    @Override
    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }
    
    @Override
    public String getStyleSheetURL() {
        return this.styleSheetURL;
    }
    
    @Override
    public void setStyleSheetURL(final String styleSheetURL) {
        this.styleSheetURL = styleSheetURL;
    }
    
    public boolean getWriteSubmit() {
        return this.writeSubmit;
    }
    
    public void setWriteSubmit(final boolean writeSubmit) {
        this.writeSubmit = writeSubmit;
    }
    
    @Override
    public String getTitle() {
        return this.title;
    }
    
    @Override
    public void setTitle(final String title) {
        this.title = title;
    }
    
    /**
     * Maps the button to its flag by value(): 1 is submit, 2 is cancel and 3 is reset. For
     * example, a fresh object returns true for value 1 and false for value 2. A null button, or
     * any other value, returns false.
     */
    @Override
    public boolean getWriteButton(final ButtonID buttonID) {
        if (buttonID != null) {
            switch (buttonID.value()) {
                case 1: {
                    return this.writeSubmit;
                }
                case 2: {
                    return this.writeCancel;
                }
                case 3: {
                    return this.writeReset;
                }
            }
        }
        return false;
    }
    
    @Override
    public void setWriteButton(final ButtonID buttonID, final boolean b) {
        // Uses the same 1, 2, 3 mapping as getWriteButton. A null button or any other value
        // changes nothing and raises no error.
        if (buttonID != null) {
            switch (buttonID.value()) {
                case 1: {
                    this.writeSubmit = b;
                    break;
                }
                case 2: {
                    this.writeCancel = b;
                    break;
                }
                case 3: {
                    this.writeReset = b;
                    break;
                }
            }
        }
    }
    
    @Override
    public String getCustomButtonText(final ButtonID buttonID) {
        // Returns null both for an unset text and for a null or unmapped button, so a caller
        // cannot tell these cases apart from the result.
        if (buttonID != null) {
            switch (buttonID.value()) {
                case 1: {
                    return this.submitText;
                }
                case 2: {
                    return this.cancelText;
                }
                case 3: {
                    return this.resetText;
                }
            }
        }
        return null;
    }
    
    @Override
    public void setCustomButtonText(final ButtonID buttonID, final String s) {
        // An unmapped or null button is ignored. A null text clears the custom text for that
        // button.
        if (buttonID != null) {
            switch (buttonID.value()) {
                case 1: {
                    this.submitText = s;
                    break;
                }
                case 2: {
                    this.cancelText = s;
                    break;
                }
                case 3: {
                    this.resetText = s;
                    break;
                }
            }
        }
    }
    
    @Override
    public ButtonID getDefaultButton() {
        return this.defaultButton;
    }
    
    @Override
    public void setDefaultButton(final ButtonID defaultButton) {
        this.defaultButton = defaultButton;
    }
    
    @Override
    public Layout getLayout() {
        return this.layout;
    }
    
    @Override
    public void setLayout(final Layout layout) {
        this.layout = layout;
    }
    
    @Override
    public boolean getHideRClick() {
        return this.hideRClick;
    }
    
    @Override
    public void setHideRClick(final boolean hideRClick) {
        this.hideRClick = hideRClick;
    }
    
    /**
     * Needs no setup, because every field arrives as element text through readElement.
     */
    @Override
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    @Override
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        // Returns null because this class has no nested object members, so every child element is
        // handled as text.
        return null;
    }
    
    @Override
    public void endElement(final String s, final Map map) {
    }
    
    @Override
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        // Matches names exactly and is case-sensitive. Unknown names are ignored, so a field whose
        // element is absent keeps its constructor default or earlier value. The integer locale
        // goes through setLocaleID, so the user-default check above also applies when reading.
        if (s.equals("LocaleID")) {
            this.setLocaleID(LocaleID.from_int(XMLConverter.getInt(s2)));
        }
        else if (s.equals("FormID")) {
            this.formID = s2;
        }
        else if (s.equals("PostbackURL")) {
            this.postbackURL = s2;
        }
        else if (s.equals("ResourceURL")) {
            this.resourceURL = s2;
        }
        else if (s.equals("ValueID")) {
            this.valueID = s2;
        }
        else if (s.equals("ContextHandleID")) {
            this.contextHandleID = s2;
        }
        else if (s.equals("ContextID")) {
            this.contextID = s2;
        }
        else if (s.equals("UserDataID")) {
            this.userDataID = s2;
        }
        else if (s.equals("WriteFormTag")) {
            // Boolean elements are parsed by XMLConverter.getBooleanValue. The element names must
            // match those that saveContents writes, or the value is silently lost on reload.
            this.writeFormTag = XMLConverter.getBooleanValue(s2);
        }
        else if (s.equals("SubmitMethod")) {
            this.submitMethod = s2;
        }
        else if (s.equals("CancelMethod")) {
            this.cancelMethod = s2;
        }
        else if (s.equals("UserAgent")) {
            this.userAgent = s2;
        }
        else if (s.equals("Title")) {
            this.title = s2;
        }
        else if (s.equals("StyleSheetURL")) {
            this.styleSheetURL = s2;
        }
        else if (s.equals("WriteSubmit")) {
            this.writeSubmit = XMLConverter.getBooleanValue(s2);
        }
        else if (s.equals("WriteCancel")) {
            this.writeCancel = XMLConverter.getBooleanValue(s2);
        }
        else if (s.equals("WriteReset")) {
            this.writeReset = XMLConverter.getBooleanValue(s2);
        }
        else if (s.equals("DefaultButtonID")) {
            // DefaultButtonID and Layout are parsed from the text that writeEnumElement produced
            // in saveContents.
            this.defaultButton = ButtonID.fromString(s2);
        }
        else if (s.equals("SubmitText")) {
            this.submitText = s2;
        }
        else if (s.equals("CancelText")) {
            this.cancelText = s2;
        }
        else if (s.equals("ResetText")) {
            this.resetText = s2;
        }
        else if (s.equals("Layout")) {
            this.layout = Layout.fromString(s2);
        }
        else if (s.equals("HideRClick")) {
            this.hideRClick = XMLConverter.getBooleanValue(s2);
        }
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // Used when this option is the top-level element: the root tag is fixed and carries header
        // attributes derived from the runtime class name.
        xmlWriter.writeStartElement("PromptingHTMLRenderOption", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PromptingHTMLRenderOption");
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // Used when this option is nested in another object. The caller names the element, and the
        // string "2" is passed to writeStartObjectElement as given.
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // Each element name here must equal the one readElement tests for, or that field will not
        // be restored when the XML is read. The locale is written as LocaleID's integer value, the
        // same form that readElement parses with XMLConverter.getInt.
        xmlWriter.writeIntElement("LocaleID", new LocaleID(this.locale).value(), null);
        xmlWriter.writeTextElement("FormID", this.formID, null);
        xmlWriter.writeTextElement("PostbackURL", this.postbackURL, null);
        xmlWriter.writeTextElement("ResourceURL", this.resourceURL, null);
        xmlWriter.writeTextElement("ValueID", this.valueID, null);
        xmlWriter.writeTextElement("ContextHandleID", this.contextHandleID, null);
        xmlWriter.writeTextElement("ContextID", this.contextID, null);
        xmlWriter.writeTextElement("UserDataID", this.userDataID, null);
        xmlWriter.writeBooleanElement("WriteFormTag", this.writeFormTag, null);
        xmlWriter.writeTextElement("SubmitMethod", this.submitMethod, null);
        xmlWriter.writeTextElement("CancelMethod", this.cancelMethod, null);
        xmlWriter.writeTextElement("UserAgent", this.userAgent, null);
        xmlWriter.writeTextElement("Title", this.title, null);
        xmlWriter.writeTextElement("StyleSheetURL", this.styleSheetURL, null);
        xmlWriter.writeBooleanElement("WriteSubmit", this.writeSubmit, null);
        xmlWriter.writeBooleanElement("WriteCancel", this.writeCancel, null);
        xmlWriter.writeBooleanElement("WriteReset", this.writeReset, null);
        // Enum fields go through writeEnumElement, and readElement turns them back with
        // ButtonID.fromString and Layout.fromString.
        xmlWriter.writeEnumElement("DefaultButtonID", this.defaultButton, null);
        xmlWriter.writeTextElement("SubmitText", this.submitText, null);
        xmlWriter.writeTextElement("CancelText", this.cancelText, null);
        xmlWriter.writeTextElement("ResetText", this.resetText, null);
        xmlWriter.writeEnumElement("Layout", this.layout, null);
        xmlWriter.writeBooleanElement("HideRClick", this.hideRClick, null);
    }
}
