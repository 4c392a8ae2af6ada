/*
 * Holds the definition of one prompt: its name, field, description, value type, allowed kinds of
 * value, optional min/max bounds, edit mask, pick list, current and default values, password flag,
 * identifiers, required-prompt identifiers and extension metadata. save and saveContents write it
 * to XML. The startElement, readElement, createMember and endElement callbacks rebuild it, and the
 * prompt's own element is the one seen with an empty local name. Two settings are held back while
 * children are read and applied only at that element's end: a password value and a "no range
 * limit" flag. copyTo and clone copy a prompt shallowly or deeply, and hasContent compares two
 * prompts field by field.
 */
package com.renrotor.prompting.objectmodel.common;

import com.renrotor.prompting.internal.PasswordEncryptHelper;
import com.renrotor.prompting.internal.PropertyBag;
import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class Prompt implements IPrompt {

	private static final String XML_PROMPT_NAME                 = "Name";
	private static final String XML_PROMPT_FIELDID              = "FieldID";
	private static final String XML_PROMPT_DESC                 = "Desc";
	private static final String XML_PROMPT_VALUETYPE            = "ValueType";
	private static final String XML_PROMPT_NULLABLE             = "Nullable";
	private static final String XML_PROMPT_ALLOWALLVALUE        = "AllowAllValue";
	private static final String XML_PROMPT_ALLOWMULTIPLEVALUES  = "AllowMultiValues";
	private static final String XML_PROMPT_ALLOWDISCRETEVALUE   = "AllowDiscreteValue";
	private static final String XML_PROMPT_ALLOWRANGEVALUE      = "AllowRangeValue";
	private static final String XML_PROMPT_ALLOWCUSTOMVALUE     = "AllowCustomValue";
	private static final String XML_PROMPT_HASRANGELIMIT        = "HasRangeLimit";
	private static final String XML_PROMPT_MIN                  = "Min";
	private static final String XML_PROMPT_MAX                  = "Max";
	private static final String XML_PROMPT_EDITMASK             = "EditMask";
	private static final String XML_PROMPT_PICKLIST             = "PickList";
	private static final String XML_PROMPT_ISPASSWORD           = "IsPassword";
	private static final String XML_PROMPT_PASSWORD             = "Password";
    private static final String XML_PROMPT_VALUEREQUIRED        = "ValueRequired";
    private static final String XML_PROMPT_CUID        			= "CUID";
    private static final String XML_PROMPT_LOVCUID      			= "LOVCUID";
    private static final String XML_PROMPT_REQUIREDPROMPTCUIDS  = "RequiredCUID";
    private static final String XML_PROMPT_EXTENSIONMETADATA    = "ExtensionMetaData";
    private static final String XML_PROMPT_DEFAULTVALUES        = "DefaultValues";
    
	private String 							m_name;
	private String 							m_fieldID;
	private String 							m_defaultPromptText;
	private PromptValueType 				m_valueType;
	private boolean 						m_nullable;
	private boolean 						m_allowAllValue;
	private boolean 						m_allowMultipleValues;
	private boolean 						m_allowDiscreteValue;
	private boolean 						m_allowRangeValue;
	private boolean 						m_allowCustomValue;
	private boolean 						m_valueRequired;
	private String 							m_min;
	private String 							m_max;
	private String 							m_editMask;
	private IPromptPickList 				m_pickList;
	private IValues 						m_values;
	private boolean 						m_isPassword;
	/**
	 * Holds the plain password only in transit: readElement fills it from the Password element and
	 * endElement moves it into m_values. saveContents refills it from the first value before
	 * writing and leaves it set.
	 */
	private String 							m_password;
	/**
	 * Identifier written as the CUID element; each new instance gets a random one, which is
	 * replaced when CUID is read or when a copy is made.
	 */
	private UUID                            m_cuid;
	/**
	 * Null unless set or read, and written only when non-null.
	 */
	private UUID                            m_lovCuid;
	/**
	 * Gets one entry per RequiredCUID element, in document order; duplicates are kept.
	 */
	private ClonableList<UUID>              m_requiredCuids;
	private PropertyBag<String, String>     m_extensionPropertyBag;
	private IValues 						m_defaultValues;
	private int                             m_finishingLevel;
	//set while reading when the document says there is no range limit; max and min are then cleared at the end of the element
	private boolean 						m_clear_minmax;

	/**
	 * Defaults describe a nullable, required string prompt that accepts discrete values only, with
	 * no bounds and a fresh random CUID; m_defaultValues and m_lovCuid start null.
	 */
	public Prompt() {
		m_name					= null;
		m_fieldID				= null;
		m_defaultPromptText 	= null;
		m_valueType				= PromptValueType.string;
		m_nullable				= true;
		m_allowAllValue			= false;
		m_allowMultipleValues	= false;
		m_allowDiscreteValue	= true;
		m_allowRangeValue		= false;
		m_allowCustomValue		= false;
		m_valueRequired			= true;
		m_min					= null;
		m_max					= null;
		m_editMask				= null;
		m_pickList				= null;
		m_values				= new Values();
		m_isPassword			= false;
		m_password				= null;
		m_cuid = UUID.randomUUID();
		m_requiredCuids = new ClonableList<UUID>();
		m_extensionPropertyBag = new PropertyBag<String, String>();
		m_defaultValues		    = null;
		m_finishingLevel			= 0;
		
		m_clear_minmax			= false;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String newName) {
		m_name = newName;
	}
	
	public void setUUID(UUID uuid)
	{
	    m_cuid = uuid;
	}
	
	public String getPromptURI()
	{
	    return null;
	}

	public String getFieldID() {
		return m_fieldID;
	}

	public void setFieldID(String newFieldID) {
		m_fieldID = newFieldID;
	}

	public UUID getUUID()
	{
	    return m_cuid;
	}
	
	public String getDefaultPromptText() {
		return m_defaultPromptText;
	}
	
	public void setDefaultPromptText(String newPromptText) {
		m_defaultPromptText = newPromptText;
	}

	public PromptValueType getValueType() {
		return m_valueType;
	}
	
	public void setValueType(PromptValueType newPromptValueType) {
		m_valueType = newPromptValueType;
	}

	public boolean getNullable(){
		return m_nullable;
	}
	
	public void setNullable(boolean newNullable) {
		m_nullable = newNullable;
	}

	public boolean getAllowAllValue() {
		return m_allowAllValue;
	}

	public void setAllowAllValue(boolean newAllowAllValue) {
		m_allowAllValue = newAllowAllValue;
	}

	public boolean getAllowMultipleValues() {
		return m_allowMultipleValues;
	}
	
	public void setAllowMultipleValues(boolean newAllowMultipleValues) {		
		m_allowMultipleValues = newAllowMultipleValues;
	}
	
	public boolean getAllowDiscreteValue() {
		return m_allowDiscreteValue;
	}
	
	public void setAllowDiscreteValue(boolean newAllowDiscreteValue) {
		m_allowDiscreteValue = newAllowDiscreteValue;
	}

	public boolean getAllowRangeValue() {
		return m_allowRangeValue;
	}
	
	public void setAllowRangeValue(boolean newAllowRangeValue) {
		m_allowRangeValue = newAllowRangeValue;
	}

	public boolean getAllowCustomValue() {
		return m_allowCustomValue;
	}
	
	public void setAllowCustomValue(boolean newAllowCustomValue) {
		m_allowCustomValue = newAllowCustomValue;
	}
	
	/**
	 * The flag is derived from the bounds rather than stored: it is true when min or max has any
	 * text left after trimming. For example, min "  " and max null give sizes 0 and 0, so false;
	 * min "5" with max null gives true.
	 */
	public boolean getHasRangeLimit() {
		int m_min_size = 0;
		if (null!=m_min) m_min_size = m_min.trim().length();
		int m_max_size = 0;
		if (null!=m_max) m_max_size = m_max.trim().length();
		if (0 == m_min_size && 0 == m_max_size)
			return false;
		else
			return true; 
	}

	public String getMin() {
		return m_min;
	}
	
	public void setMin(String newMin) {
		m_min = newMin;
	}

	public String getMax() {
		return m_max;
	}
	
	public void setMax(String newMax) {
		m_max = newMax;
	}

	public String getEditMask() {
		return m_editMask;
	}

	public void setEditMask(String newEditMask) {
		m_editMask = newEditMask;
	}

	public IPromptPickList getPickList() {
		return m_pickList;
	}

	public void setPickList(IPromptPickList newPickList) {
		m_pickList = newPickList;
	}

	/**
	 * Returns the live object, not a copy; for password prompts saveContents reads its first
	 * element.
	 */
	public IValues getValues() {
		return m_values;
	}
	
	public void setValues(IValues newValues) {
		m_values = newValues;
	}
	
	public IValues getDefaultValues() {
		return m_defaultValues;
	}
	
	public void setDefaultValues(IValues newValues) {
		m_defaultValues = newValues;
	}
	
	public boolean getValueRequired() {
		return m_valueRequired;
	}
	
	public void setValueRequired(boolean newValueRequired) {
		m_valueRequired = newValueRequired;
	}

	public UUID getLOVUUID()
	{
	    return m_lovCuid;
	}
	
	public void setLOVUUID(UUID lovUUID)
	{
	    m_lovCuid = lovUUID;
	}
	
	/**
	 * Returns the live list, so changes made through it are what saveContents writes.
	 */
	public ClonableList<UUID> getRequiredPromptCUIDs()
	{
	    return m_requiredCuids;
	}
	
	public void setRequiredPromptCUIDs(ClonableList<UUID> cuids)
	{
	    m_requiredCuids = cuids;
	}
	
	public String getMetadataProperty(String name)
	{
	    return m_extensionPropertyBag.getStringValue(name);
	}
	
	public void setMetadataProperty(String name, String value)
	{
	    m_extensionPropertyBag.put(name, value);
	}
	
	/**
	 * Builds the child object from its attributes via ClassFactory and passes finishedInitializing
	 * along. Only PickList, ExtensionMetaData and DefaultValues children are stored; any other
	 * child is created and returned but not kept here.
	 */
	public Object createMember(String localName, Attributes attrs, XMLSerializationContext context, Map hashTable, boolean[] finishedInitializing) {
		Object obj = ClassFactory.createObject(attrs, context, finishedInitializing);
        if (localName.equals(XML_PROMPT_PICKLIST))
        	m_pickList = (IPromptPickList) obj;
        else if (localName.equals(XML_PROMPT_EXTENSIONMETADATA)) 
            m_extensionPropertyBag = (PropertyBag)obj;
        else if (localName.equals(XML_PROMPT_DEFAULTVALUES)) 
        	m_defaultValues = (IValues)obj;
        return obj;
	}

	/**
	 * Acts only at the prompt's own closing tag (empty local name). A password prompt then gets a
	 * brand-new Values holding a single discrete value built from the password read earlier, which
	 * replaces any values read before, and the password field is cleared. Because this waits for
	 * the end, IsPassword and Password may appear in either order.
	 */
	public void endElement(String localName, Map hashTable) {
		if (0 >= localName.length()){
			if(m_isPassword) {
				m_values = new Values();
				DiscreteValue d_value = DiscreteValue.createDiscreteValue(m_password, null, false);
				m_password = null;
				m_values.add(d_value);
			}
			//the document said there is no range limit, so max and min are cleared
			if (m_clear_minmax) {
				m_max = null;
				m_min = null;
			}
		}
	}

	/**
	 * Maps each simple child element to one field by name and ignores unknown names. A repeated
	 * element overwrites the earlier value, except RequiredCUID, which appends.
	 */
	public void readElement(String localName, String data, Attributes attrs, Map hashTable) {
		if(localName.equals(XML_PROMPT_NAME))
			m_name = data;
		else if (localName.equals(XML_PROMPT_FIELDID))
			m_fieldID = data;
		else if (localName.equals(XML_PROMPT_DESC))
			m_defaultPromptText = data;
		else if(localName.equals(XML_PROMPT_VALUETYPE))
			m_valueType = PromptValueType.from_string(data);
        else if (localName.equals(XML_PROMPT_NULLABLE))
            m_nullable = XMLConverter.getBooleanValue(data);
        else if (localName.equals(XML_PROMPT_ALLOWALLVALUE))
            m_allowAllValue = XMLConverter.getBooleanValue(data);
        else if (localName.equals(XML_PROMPT_ALLOWMULTIPLEVALUES))
            m_allowMultipleValues = XMLConverter.getBooleanValue(data);
        else if (localName.equals(XML_PROMPT_ALLOWDISCRETEVALUE))
            m_allowDiscreteValue = XMLConverter.getBooleanValue(data);
        else if (localName.equals(XML_PROMPT_ALLOWRANGEVALUE))
            m_allowRangeValue = XMLConverter.getBooleanValue(data);
        else if (localName.equals(XML_PROMPT_ALLOWCUSTOMVALUE))
            m_allowCustomValue = XMLConverter.getBooleanValue(data);
		else if (localName.equals(XML_PROMPT_HASRANGELIMIT)) {
			//if it indicates there is no limit, max and min are cleared at the end of the element
			m_clear_minmax= !(XMLConverter.getBooleanValue(data));
		}
		else if (localName.equals(XML_PROMPT_MIN))
			m_min = data;
		else if (localName.equals(XML_PROMPT_MAX))
			m_max = data;
		else if (localName.equals(XML_PROMPT_EDITMASK))
			m_editMask = data;
		else if (localName.equals(XML_PROMPT_ISPASSWORD)) {
			m_isPassword = XMLConverter.getBooleanValue(data);
		}
		else if (localName.equals(XML_PROMPT_PASSWORD)) {
			// Decoded with PasswordEncryptHelper.decryptPassword, the counterpart of the
			// encryptPassword call in saveContents; the result is kept aside until endElement
			// turns it into the prompt's value.
			m_password = PasswordEncryptHelper.decryptPassword(data);
		}
        else if (localName.equals(XML_PROMPT_VALUEREQUIRED))
            m_valueRequired = XMLConverter.getBooleanValue(data);
        else if (localName.equals(XML_PROMPT_CUID))
        {
            // UUID.fromString throws IllegalArgumentException on malformed text, and that
            // exception propagates out of this callback.
            m_cuid = UUID.fromString(data);
        }
        else if (localName.equals(XML_PROMPT_LOVCUID))
        {
            m_lovCuid = UUID.fromString(data);
        }
        else if (localName.equals(XML_PROMPT_REQUIREDPROMPTCUIDS))
        {
            // The list is not cleared first, so reading into a prompt that already has entries
            // appends to them.
            UUID cuid = UUID.fromString(data);
            m_requiredCuids.add(cuid);
        }
	}

	/**
	 * Writes a standalone element whose tag comes from the class name, with the header attributes
	 * that SerializationHelper supplies for that tag, then the children.
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
		String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
		writer.writeStartElement(tag, SerializationHelper.getHeaderAttributes(tag));
		saveContents(writer, context);
		writer.writeEndElement(tag);
	}

    /**
     * Writes the prompt as an object element under the caller's name, then the same children that
     * save writes.
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }
    
	/**
	 * Writes the children in a fixed order, and readElement and createMember match them back by
	 * name. Text values may be null; LOVCUID is skipped when null, and RequiredCUID is repeated
	 * once per list entry.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
		
		writer.writeTextElement  (XML_PROMPT_NAME, m_name, null);
		writer.writeTextElement  (XML_PROMPT_FIELDID, m_fieldID, null);
		writer.writeTextElement  (XML_PROMPT_DESC, m_defaultPromptText, null);
		writer.writeEnumElement  (XML_PROMPT_VALUETYPE, m_valueType, null);
		writer.writeBooleanElement(XML_PROMPT_NULLABLE, m_nullable, null);
		
		writer.writeBooleanElement(XML_PROMPT_ALLOWALLVALUE, m_allowAllValue, null);
		writer.writeBooleanElement(XML_PROMPT_ALLOWMULTIPLEVALUES, m_allowMultipleValues, null);
		writer.writeBooleanElement(XML_PROMPT_ALLOWDISCRETEVALUE, m_allowDiscreteValue, null);
		writer.writeBooleanElement(XML_PROMPT_ALLOWRANGEVALUE, m_allowRangeValue, null);
		writer.writeBooleanElement(XML_PROMPT_ALLOWCUSTOMVALUE, m_allowCustomValue, null);
		
		// The written flag is derived, so a prompt with blank bounds is saved as having no limit.
		// On reading, that false makes endElement null out the Min and Max just read: a min of "
		// " comes back as null.
		writer.writeBooleanElement(XML_PROMPT_HASRANGELIMIT, getHasRangeLimit(), null);
		writer.writeTextElement(XML_PROMPT_MIN, m_min, null);
		writer.writeTextElement(XML_PROMPT_MAX, m_max, null);
		writer.writeTextElement(XML_PROMPT_EDITMASK, m_editMask, null);
		writer.writeObjectElement(m_pickList, XML_PROMPT_PICKLIST, context);
		
		// m_password is reset, then refilled only when this is a password prompt whose first value
		// is an IDiscreteValue. Example: a password prompt whose values hold one discrete value
		// writes that value's text, while a non-password prompt passes null to encryptPassword.
		m_password = null;
		if (m_isPassword && m_values != null && m_values.size() > 0){
			Object obj = m_values.get(0);
			if (obj instanceof IDiscreteValue)
				m_password = ((IDiscreteValue)obj).getValue();
		}
		writer.writeBooleanElement(XML_PROMPT_ISPASSWORD, m_isPassword, null);
		writer.writeTextElement(XML_PROMPT_PASSWORD, PasswordEncryptHelper.encryptPassword(m_password), null);
		
        writer.writeBooleanElement(XML_PROMPT_VALUEREQUIRED, m_valueRequired, null);

        // m_cuid must be non-null here, otherwise toString throws NullPointerException.
        writer.writeTextElement(XML_PROMPT_CUID, m_cuid.toString(), null);
        
        if (m_lovCuid != null)
            writer.writeTextElement(XML_PROMPT_LOVCUID, m_lovCuid.toString(),null);

        for (UUID cuid : m_requiredCuids)
            writer.writeTextElement(XML_PROMPT_REQUIREDPROMPTCUIDS, cuid.toString(),null);

        writer.writeObjectElement(m_extensionPropertyBag, XML_PROMPT_EXTENSIONMETADATA, context);
		writer.writeObjectElement(m_defaultValues, XML_PROMPT_DEFAULTVALUES, context);

	}


	/**
	 * Resetting the flag at each start stops a HasRangeLimit=false from an earlier read wiping the
	 * bounds in a later read into the same object.
	 */
	public void startElement(String localName, Map hashTable, Attributes attribs) {
		if (0 >= localName.length()) {
			//start of the prompt element: reset the flag
			m_clear_minmax = false;
		}
	}

	public boolean getIsPassword() {
		return m_isPassword;
	}
	
	public void setIsPassword(boolean newIsPassword) {
		m_isPassword = newIsPassword;
	}
	
	/**
	 * copyTo overwrites the new prompt's random CUID, so the clone carries the same CUID as this
	 * prompt.
	 */
	public Object clone(boolean deep)
	{
		Prompt cloned = new Prompt();	
		copyTo(cloned, deep);		
		return cloned;
	}
	
	/**
	 * The target must be a Prompt, or the cast throws ClassCastException. Strings, the enum,
	 * booleans and UUIDs are assigned directly. For each nested object, a shallow copy or a null
	 * source shares the reference (null included). A deep copy writes into the target's existing
	 * object when CloneUtil.canCopyTo allows it, keeping that object's identity, and otherwise
	 * stores a fresh clone.
	 */
	public void copyTo(Object otherInterface, boolean deep)
	{		
		Prompt other_cloned = (Prompt)otherInterface;
		other_cloned.m_name = m_name;
		other_cloned.m_fieldID = m_fieldID;
		other_cloned.m_defaultPromptText = m_defaultPromptText;
		other_cloned.m_valueType = m_valueType;
		other_cloned.m_nullable = m_nullable;
		other_cloned.m_allowAllValue = m_allowAllValue;
		other_cloned.m_allowMultipleValues = m_allowMultipleValues;
		other_cloned.m_allowDiscreteValue = m_allowDiscreteValue;
		other_cloned.m_allowRangeValue = m_allowRangeValue;
		other_cloned.m_allowCustomValue = m_allowCustomValue;
		other_cloned.m_valueRequired = m_valueRequired;
		
		other_cloned.m_min = m_min;
		other_cloned.m_max = m_max;
		other_cloned.m_editMask = m_editMask;
		if (m_pickList != null && deep)
		{
			if (CloneUtil.canCopyTo(m_pickList, other_cloned.m_pickList))
				m_pickList.copyTo(other_cloned.m_pickList, deep);
			else
				other_cloned.m_pickList = (IPromptPickList)m_pickList.clone(deep);
		}
		else
			other_cloned.m_pickList = m_pickList;
		if (m_values != null && deep)
		{
			if (CloneUtil.canCopyTo(m_values, other_cloned.m_values))
				m_values.copyTo(other_cloned.m_values, deep);
			else
				other_cloned.m_values = (IValues)m_values.clone(deep);
		}
		else
			other_cloned.m_values = m_values;
		other_cloned.m_isPassword = m_isPassword;
		other_cloned.m_password = m_password;
		other_cloned.m_cuid = m_cuid;
		other_cloned.m_lovCuid = m_lovCuid;
		if (m_requiredCuids != null && deep)
		{
			if (CloneUtil.canCopyTo(m_requiredCuids, other_cloned.m_requiredCuids))
				m_requiredCuids.copyTo(other_cloned.m_requiredCuids, deep);
			else
				other_cloned.m_requiredCuids = (ClonableList<UUID>) m_requiredCuids.clone(deep);
		}
		else
			other_cloned.m_requiredCuids = m_requiredCuids;
		if (m_extensionPropertyBag != null && deep)
		{
			if (CloneUtil.canCopyTo(m_extensionPropertyBag, other_cloned.m_extensionPropertyBag))
				m_extensionPropertyBag.copyTo(other_cloned.m_extensionPropertyBag, deep);
			else
				other_cloned.m_extensionPropertyBag = (PropertyBag<String, String>) m_extensionPropertyBag.clone(deep);
		}
		else
			other_cloned.m_extensionPropertyBag = m_extensionPropertyBag;
		if (m_defaultValues != null && deep)
		{
			if (CloneUtil.canCopyTo(m_defaultValues, other_cloned.m_defaultValues))
				m_defaultValues.copyTo(other_cloned.m_defaultValues, deep);
			else
				other_cloned.m_defaultValues = (IValues)m_defaultValues.clone(deep);
		}
		else
			other_cloned.m_defaultValues = m_defaultValues;
	}

	/**
	 * Compares content, not identity: returns false for null or any non-Prompt, compares strings
	 * with CloneUtil.equalStrings and nested objects with CloneUtil.hasContent. A prompt and its
	 * clone match because they share the CUID. Two separately constructed prompts differ by their
	 * random CUIDs unless those are set equal.
	 */
	public boolean hasContent(Object otherInterface)
	{
		if( !(otherInterface instanceof Prompt))
			return false;
		Prompt other = (Prompt)otherInterface;
		
		if (!CloneUtil.equalStrings(m_name, other.m_name))
			return false;
		if (!CloneUtil.equalStrings(m_fieldID, other.m_fieldID))
			return false;
		if (!CloneUtil.equalStrings(m_defaultPromptText, other.m_defaultPromptText))
			return false;
		if (m_valueType != other.m_valueType)
			return false;
		if (m_nullable != other.m_nullable)
			return false;
		if (m_allowAllValue != other.m_allowAllValue)
			return false;
		if (m_allowMultipleValues != other.m_allowMultipleValues)
			return false;
		if (m_allowDiscreteValue != other.m_allowDiscreteValue)
			return false;
		if (m_allowRangeValue != other.m_allowRangeValue)
			return false;
		if (m_allowCustomValue != other.m_allowCustomValue)
			return false;
		if (m_valueRequired != other.m_valueRequired)
			return false;
		if (!CloneUtil.equalStrings(m_min, other.m_min))
			return false;
		if (!CloneUtil.equalStrings(m_max, other.m_max))
			return false;
		if (!CloneUtil.equalStrings(m_editMask, other.m_editMask))
			return false;
		if (!CloneUtil.hasContent(m_pickList, other.m_pickList))
			return false;
		if (!CloneUtil.hasContent(m_values, other.m_values))
			return false;
		if (m_isPassword != other.m_isPassword)
			return false;
		if (!CloneUtil.equalStrings(m_password, other.m_password))
			return false;
		if (!CloneUtil.equalObjects(m_cuid, other.m_cuid))
			return false;
		if (!CloneUtil.equalObjects(m_lovCuid, other.m_lovCuid))
			return false;
		if (!CloneUtil.hasContent(m_requiredCuids, other.m_requiredCuids))
			return false;

		if (!CloneUtil.hasContent(m_extensionPropertyBag, other.m_extensionPropertyBag))
			return false;

		if (!CloneUtil.hasContent(m_defaultValues, other.m_defaultValues))
			return false;
		return true;
	}

	/**
	 * This class only stores and returns the finishing level; XML reading, saving, copying and
	 * comparison never touch it.
	 */
	public int getFinishingLevel() {
		return m_finishingLevel;
	}

	public void setFinishingLevel(int finishingLevel) {
		m_finishingLevel=finishingLevel;
	}
}
