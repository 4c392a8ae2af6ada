/*
 * Holds the definition of one report prompt and converts it to and from XML. A prompt has a name
 * and text, a value type, flags for which kinds of values are accepted, min and max limits,
 * current and default values, list-of-values links, hidden fields and sort settings. Writing goes
 * through save, which wraps saveContents. Reading is driven by the XML framework: createMember
 * builds nested objects, readElement takes text elements, and endElement finishes the prompt. For
 * a password prompt the first value travels encrypted in its own element and is put back after
 * loading. equals and hashCode use only the CUID, while hasContent compares every field.
 */
package com.torvevia.reports.crprompting;

import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.internal.PasswordEncryptHelper;
import com.torvevia.prompting.internal.PropertyBag;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.ClonableList;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

public class Prompt implements IPrompt {
	/**
	 * createMember uses these constants, but readElement and saveContents repeat the same names as
	 * literals, so renaming one element means changing all three places.
	 */
	private static final String XML_PROMPT_NAME = "Name";
	private static final String XML_PROMPT_DESC = "Desc";
	private static final String XML_PROMPT_VALUETYPE = "ValueType";
	private static final String XML_PROMPT_NULLABLE = "Nullable";
	private static final String XML_PROMPT_ALLOWMULTIPLEVALUES = "AllowMultiValues";
	private static final String XML_PROMPT_ALLOWDISCRETEVALUE = "AllowDiscreteValue";
	private static final String XML_PROMPT_ALLOWRANGEVALUE = "AllowRangeValue";
	private static final String XML_PROMPT_ALLOWCUSTOMVALUE = "AllowCustomValue";
	/**
	 * HasRangeLimit is only ever written. readElement has no branch for it, so after loading the
	 * value comes again from getHasRangeLimit, computed from Min and Max.
	 */
	private static final String XML_PROMPT_HASRANGELIMIT = "HasRangeLimit";
	private static final String XML_PROMPT_ISREADONLY = "IsReadOnly";
	private static final String XML_PROMPT_MIN = "Min";
	private static final String XML_PROMPT_MAX = "Max";
	private static final String XML_PROMPT_EDITMASK = "EditMask";
	private static final String XML_PROMPT_VALUES = "Values";
	private static final String XML_PROMPT_ISPASSWORD = "IsPassword";
	private static final String XML_PROMPT_PASSWORD = "Password";
	private static final String XML_PROMPT_VALUEREQUIRED = "ValueRequired";
	private static final String XML_PROMPT_CUID = "CUID";
	private static final String XML_PROMPT_LOVCUID = "LOVCUID";
	private static final String XML_PROMPT_REQUIREDPROMPTCUIDS = "RequiredCUID";
	private static final String XML_PROMPT_HIDDENFIELDS = "HiddenFields";
	private static final String XML_PROMPT_EXTENSIONMETADATA = "ExtensionMetaData";
	private static final String XML_PROMPT_DEFAULTVALUES = "DefaultValues";
	private static final String XML_PROMPT_LOVSORTS = "LOVSorts";

	private String m_name = null;
	private String m_defaultPromptText = null;
	/**
	 * A new prompt accepts a single, nullable, required, discrete string value. Custom values,
	 * ranges, multiple values and read-only start off.
	 */
	private PromptValueType m_valueType = PromptValueType.string;
	private boolean m_nullable = true;
	private boolean m_allowMultipleValues = false;
	private boolean m_allowDiscreteValue = true;
	private boolean m_allowRangeValue = false;
	private boolean m_allowCustomValue = false;
	private boolean m_valueRequired = true;
	private boolean m_readOnly = false;

	/**
	 * The limits start as CRPromptValue.NULL rather than Java null, so getHasRangeLimit reports no
	 * limit for a new prompt through isNull().
	 */
	private IPromptValue m_min = CRPromptValue.NULL;
	private IPromptValue m_max = CRPromptValue.NULL;
	private String m_editMask = null;
	/**
	 * setValues and resetValues change this list in place, but createMember and endElement replace
	 * the list object. A reference taken from getValues before loading may therefore not be the
	 * list in use afterwards.
	 */
	private IPromptValue.IPromptValueList m_values = new PromptValueList();

	private boolean m_isPassword = false;
	private String m_password = null;
	/**
	 * Each new prompt gets a random identity. A CUID element read from XML replaces it, and copyTo
	 * copies it, so a clone equals its source.
	 */
	private UUID m_cuid = UUID.randomUUID();
	/**
	 * Stays null until set or loaded; saveContents leaves out the LOVCUID element while it is
	 * null.
	 */
	private UUID m_lovCuid;
	/**
	 * On load these two lists grow by one entry per RequiredCUID or HiddenFields element, matching
	 * the one element per entry that saveContents writes.
	 */
	private ClonableList<UUID> m_requiredCuids = new ClonableList<>();
	private ClonableList<Integer> m_hiddenFields = new ClonableList<>();
	private PropertyBag<String, String> m_extensionPropertyBag = new PropertyBag<>();
	private IPromptValue.IPromptValueList m_defaultValues = new PromptValueList();

	/**
	 * getLOVSorts adds a default entry when this list is empty; createMember appends loaded sorts
	 * to it.
	 */
	private ClonableList<ISort> m_LOVSorts = new ClonableList<>();

	/**
	 * Element names for the nested Sort class, whose readElement and saveContents repeat them as
	 * literals.
	 */
	private static final String XML_SORT_INDEX = "SortIndex";
	private static final String XML_SORT_ORDER = "SortOrder";

	@Override
	public String getName() {
		return this.m_name;
	}

	@Override
	public void setName(String name) {
		this.m_name = name;
	}

	@Override
	public UUID getUUID() {
		return this.m_cuid;
	}

	@Override
	public void setUUID(UUID id) {
		this.m_cuid = id;
	}

	@Override
	public String getDefaultPromptText() {
		return this.m_defaultPromptText;
	}

	@Override
	public void setDefaultPromptText(String description) {
		this.m_defaultPromptText = description;
	}

	@Override
	public PromptValueType getValueType() {
		return this.m_valueType;
	}

	/**
	 * The reset runs only when the type really changes. Switching from string to another type
	 * clears values, defaults, min and max; setting the same type keeps them.
	 */
	@Override
	public void setValueType(PromptValueType valueType) {
		if (this.m_valueType != valueType) {
			this.m_valueType = valueType;

			resetValues();
		}
	}

	@Override
	public boolean getNullable() {
		return this.m_nullable;
	}

	@Override
	public void setNullable(boolean nullable) {
		this.m_nullable = nullable;
	}

	@Override
	public boolean getAllowMultipleValues() {
		return this.m_allowMultipleValues;
	}

	@Override
	public void setAllowMultipleValues(boolean allowMultipleValues) {
		this.m_allowMultipleValues = allowMultipleValues;
	}

	@Override
	public boolean getAllowDiscreteValue() {
		return this.m_allowDiscreteValue;
	}

	@Override
	public void setAllowDiscreteValue(boolean allowDiscreteValue) {
		// Unlike setValueType, this setter resets values and limits on every call, even when the
		// flag keeps its value.
		this.m_allowDiscreteValue = allowDiscreteValue;

		resetValues();
	}

	@Override
	public boolean getAllowRangeValue() {
		return this.m_allowRangeValue;
	}

	@Override
	public void setAllowRangeValue(boolean allowRangeValue) {
		// Resets values and limits on every call, whether or not the flag changes.
		this.m_allowRangeValue = allowRangeValue;

		resetValues();
	}

	@Override
	public boolean getAllowCustomValue() {
		return this.m_allowCustomValue;
	}

	@Override
	public void setAllowCustomValue(boolean allowCustomValue) {
		this.m_allowCustomValue = allowCustomValue;
	}

	/**
	 * When both limits are strings, a limit exists if either one has text after trimming. For
	 * example, min "  " and max "Z" gives lengths 0 and 1, so true; both blank or null gives
	 * false. In every other case, a limit is any limit that is non-null and not isNull().
	 */
	@Override
	public boolean getHasRangeLimit() {
		if ((this.m_min instanceof IPromptValue.IString) && (this.m_max instanceof IPromptValue.IString)) {
			String minStr = ((IPromptValue.IString) this.m_min).getStringValue();
			String maxStr = ((IPromptValue.IString) this.m_max).getStringValue();
			int minLen = minStr == null ? 0 : minStr.trim().length();
			int maxLen = maxStr == null ? 0 : maxStr.trim().length();
			return (minLen != 0) || (maxLen != 0);
		}

		return ((this.m_min != null) && (!this.m_min.isNull())) || ((this.m_max != null) && (!this.m_max.isNull()));
	}

	@Override
	public IPromptValue getMin() {
		return this.m_min;
	}

	@Override
	public void setMin(IPromptValue min) {
		this.m_min = min;
	}

	@Override
	public IPromptValue getMax() {
		return this.m_max;
	}

	@Override
	public void setMax(IPromptValue max) {
		this.m_max = max;
	}

	@Override
	public String getEditMask() {
		return this.m_editMask;
	}

	@Override
	public void setEditMask(String editMask) {
		this.m_editMask = editMask;
	}

	@Override
	public IPromptValue.IPromptValueList getValues() {
		return this.m_values;
	}

	@Override
	public void setValues(IPromptValue.IPromptValueList values) {
		// The existing list object is kept and refilled. A null argument leaves it empty rather
		// than replacing it.
		this.m_values.clear();

		if (values == null) {
			return;
		}

		this.m_values.addAll(values);
	}

	@Override
	public IPromptValue.IPromptValueList getDefaultValues() {
		return this.m_defaultValues;
	}

	@Override
	public void setDefaultValues(IPromptValue.IPromptValueList defaultValues) {
		// Same clear-then-refill rule as setValues; null leaves the defaults empty.
		this.m_defaultValues.clear();

		if (defaultValues == null) {
			return;
		}

		this.m_defaultValues.addAll(defaultValues);
	}

	@Override
	public boolean getValueRequired() {
		return this.m_valueRequired;
	}

	@Override
	public void setValueRequired(boolean valueRequired) {
		this.m_valueRequired = valueRequired;
	}

	@Override
	public UUID getLOVObjectUUID() {
		return this.m_lovCuid;
	}

	@Override
	public void setLOVObjectUUID(UUID uuid) {
		this.m_lovCuid = uuid;
	}

	@Override
	public List<UUID> getRequiredPromptCUIDs() {
		// Callers get a read-only view of the live field. The setter replaces the field with a new
		// ClonableList built from the argument instead of changing it.
		return Collections.unmodifiableList(this.m_requiredCuids);
	}

	@Override
	public void setRequiredPromptCUIDs(List<UUID> cuids) {
		this.m_requiredCuids = new ClonableList<>(cuids);
	}

	@Override
	public List<Integer> getLOVHiddenFields() {
		return Collections.unmodifiableList(this.m_hiddenFields);
	}

	@Override
	public void setLOVHiddenFields(List<Integer> hiddenFields) {
		this.m_hiddenFields = new ClonableList<>(hiddenFields);
	}

	@Override
	public String getMetadataProperty(String key) {
		return this.m_extensionPropertyBag.getStringValue(key);
	}

	@Override
	public void setMetadataProperty(String key, String value) {
		this.m_extensionPropertyBag.put(key, value);
	}

	@Override
	public boolean isReadOnly() {
		return this.m_readOnly;
	}

	@Override
	public void setReadOnly(boolean value) {
		this.m_readOnly = value;
	}

	/**
	 * The getter can change state: on an empty list it adds Sort(0, NoSort). After that,
	 * saveContents writes one LOVSorts element. Unlike the CUID and hidden-field getters, the
	 * returned list is the modifiable field itself.
	 */
	@Override
	public List<ISort> getLOVSorts() {
		if (this.m_LOVSorts.isEmpty()) {
			this.m_LOVSorts.add(new Sort(0, SortOrder.NoSort));
		}

		return this.m_LOVSorts;
	}

	@Override
	public void setLOVSorts(List<ISort> sorts) {
		this.m_LOVSorts = new ClonableList<>(sorts);
	}

	@Override
	public Object createMember(String eleName, Attributes attrs, XMLSerializationContext ctxt,
			Map<Object, Object> objState, boolean[] bLoaded) {
		// ClassFactory builds the nested object from the element's attributes. The element name
		// then decides which field gets it. Values, DefaultValues, Min, Max and ExtensionMetaData
		// replace their field, even with null. LOVSorts appends, and only non-null results. For
		// any other name the object is returned but not kept.
		Object newObject = ClassFactory.createObject(attrs, ctxt, bLoaded);
		if (eleName.equals(XML_PROMPT_VALUES))
			this.m_values = ((IPromptValue.IPromptValueList) newObject);
		else if (eleName.equals(XML_PROMPT_EXTENSIONMETADATA))
			this.m_extensionPropertyBag = ((PropertyBag) newObject);
		else if (eleName.equals(XML_PROMPT_DEFAULTVALUES))
			this.m_defaultValues = ((IPromptValue.IPromptValueList) newObject);
		else if (eleName.equals(XML_PROMPT_MIN))
			this.m_min = ((IPromptValue) newObject);
		else if (eleName.equals(XML_PROMPT_MAX))
			this.m_max = ((IPromptValue) newObject);
		else if ((eleName.equals(XML_PROMPT_LOVSORTS)) && (newObject != null))
			this.m_LOVSorts.add((ISort) newObject);
		return newObject;
	}

	@Override
	public void endElement(String eleName, Map<Object, Object> objState) {
		// When the prompt's own element ends, the decrypted password goes back into the first
		// value, which saveContents writes blank.
		if ((eleName.length() > 0) || (!this.m_isPassword) || (this.m_password == null))
			return;
		// A new list is built from the loaded values before element 0 is replaced, so the list
		// object produced during deserialization is not altered.
		this.m_values = new PromptValueList(this.m_values);
		// The restored password is always a string value, whatever m_valueType is. This matches
		// saveContents, which only takes element 0 when it is an IString.
		this.m_values.set(0, ValueConverter.getPromptValue(PromptValueType.string, this.m_password));
	}

	@Override
	public void readElement(String eleName, String sVal, Attributes attrs, Map<Object, Object> objState) {
		// Each text element sets one field. ValueType is assigned directly and skips
		// setValueType's reset, so values loaded earlier in the same document survive. The
		// decrypted Password waits in m_password until endElement. UUID.fromString throws
		// IllegalArgumentException for malformed CUID, LOVCUID or RequiredCUID text. RequiredCUID
		// and HiddenFields append every occurrence, duplicates included. Names with no branch,
		// such as HasRangeLimit, are ignored.
		if (eleName.equals("Name"))
			this.m_name = sVal;
		else if (eleName.equals("Desc"))
			this.m_defaultPromptText = sVal;
		else if (eleName.equals("ValueType"))
			this.m_valueType = PromptValueType.from_string(sVal);
		else if (eleName.equals("Nullable"))
			this.m_nullable = XMLConverter.getBooleanValue(sVal);
		else if (eleName.equals("AllowMultiValues"))
			this.m_allowMultipleValues = XMLConverter.getBooleanValue(sVal);
		else if (eleName.equals("AllowDiscreteValue"))
			this.m_allowDiscreteValue = XMLConverter.getBooleanValue(sVal);
		else if (eleName.equals("AllowRangeValue"))
			this.m_allowRangeValue = XMLConverter.getBooleanValue(sVal);
		else if (eleName.equals("AllowCustomValue"))
			this.m_allowCustomValue = XMLConverter.getBooleanValue(sVal);
		else if (eleName.equals("IsReadOnly"))
			this.m_readOnly = XMLConverter.getBooleanValue(sVal);
		else if (eleName.equals("EditMask"))
			this.m_editMask = sVal;
		else if (eleName.equals("IsPassword"))
			this.m_isPassword = XMLConverter.getBooleanValue(sVal);
		else if (eleName.equals("Password"))
			this.m_password = PasswordEncryptHelper.decryptPassword(sVal);
		else if (eleName.equals("ValueRequired"))
			this.m_valueRequired = XMLConverter.getBooleanValue(sVal);
		else if (eleName.equals("CUID"))
			this.m_cuid = UUID.fromString(sVal);
		else if (eleName.equals("LOVCUID"))
			this.m_lovCuid = UUID.fromString(sVal);
		else if (eleName.equals("RequiredCUID"))
			this.m_requiredCuids.add(UUID.fromString(sVal));
		else if (eleName.equals("HiddenFields"))
			this.m_hiddenFields.add(XMLConverter.getInteger(sVal));
	}

	@Override
	public void save(XMLWriter writer, XMLSerializationContext ctxt) throws IOException {
		// Names the wrapper element after this class, as converted by XMLConverter, and adds the
		// serializer's header attributes. The second overload uses the caller's tag instead.
		String sTypeName = XMLConverter.getXMLFromClassName(getClass().getName());
		Properties attrs = SerializationHelper.getHeaderAttributes(sTypeName);
		writer.writeStartElement(sTypeName, attrs);
		saveContents(writer, ctxt);
		writer.writeEndElement(sTypeName);
	}

	@Override
	public void save(XMLWriter writer, String sTag, XMLSerializationContext ctxt) throws IOException {
		writer.writeStartObjectElement(sTag, "2", this, ctxt);
		saveContents(writer, ctxt);
		writer.writeEndElement(sTag);
	}

	@Override
	public void saveContents(XMLWriter writer, XMLSerializationContext ctxt) throws IOException {
		// Writes scalar and nested-object fields as elements; readElement and createMember map
		// each name back to its field.
		writer.writeTextElement("Name", this.m_name, null);
		writer.writeTextElement("Desc", this.m_defaultPromptText, null);
		writer.writeEnumElement("ValueType", this.m_valueType, null);
		writer.writeBooleanElement("Nullable", this.m_nullable, null);
		writer.writeBooleanElement("AllowMultiValues", this.m_allowMultipleValues, null);
		writer.writeBooleanElement("AllowDiscreteValue", this.m_allowDiscreteValue, null);
		writer.writeBooleanElement("AllowRangeValue", this.m_allowRangeValue, null);
		writer.writeBooleanElement("AllowCustomValue", this.m_allowCustomValue, null);
		// Written from the computed limit state, not from a stored flag.
		writer.writeBooleanElement("HasRangeLimit", getHasRangeLimit(), null);
		writer.writeBooleanElement("IsReadOnly", this.m_readOnly, null);
		writer.writeObjectElement(this.m_min, "Min", ctxt);
		writer.writeObjectElement(this.m_max, "Max", ctxt);
		writer.writeTextElement("EditMask", this.m_editMask, null);

		// Cleared on every save, so a non-password prompt, or one whose first value is not a
		// string, passes null to the encryption step. Because copyTo and hasContent include
		// m_password, its value after a save is part of the copied and compared state.
		this.m_password = null;

		// Only the first entry of m_values is taken as the password; it is written blank under
		// Values. Later entries are still written under Values but never go into the Password
		// element.
		IPromptValue.IPromptValueList values = this.m_values;
		if ((this.m_isPassword) && (this.m_values != null)) {
			int nCount = this.m_values.size();

			if (nCount > 0) {
				IPromptValue value = this.m_values.get(0);

				if ((value instanceof IPromptValue.IString)) {
					this.m_password = ((IPromptValue.IString) value).getStringValue();
					// Only a copy gets the blank entry, so m_values keeps the real password in
					// memory. For example, values ["secret", "x"] are written as ["", "x"], and
					// "secret" goes to the Password element.
					values = new PromptValueList(this.m_values);
					values.set(0, CRPromptValue.EMPTYSTRING);
				}

			}

		}

		writer.writeObjectElement(values, "Values", ctxt);
		writer.writeBooleanElement("IsPassword", this.m_isPassword, null);

		// Only the Password element carries the password. It goes through PasswordEncryptHelper,
		// readElement decrypts it back into m_password and endElement puts it into the values.
		String encodedPassword = PasswordEncryptHelper.encryptPassword(this.m_password);
		writer.writeTextElement("Password", encodedPassword, null);

		writer.writeBooleanElement("ValueRequired", this.m_valueRequired, null);
		// The CUID is always written, since equals and hashCode depend on it after reload.
		writer.writeTextElement("CUID", this.m_cuid.toString(), null);

		if (this.m_lovCuid != null) {
			writer.writeTextElement("LOVCUID", this.m_lovCuid.toString(), null);
		}

		// One element per entry, in list order. readElement appends them back in the same order.
		for (UUID uuid : this.m_requiredCuids) {
			writer.writeTextElement("RequiredCUID", uuid.toString(), null);
		}

		for (Integer hiddenField : this.m_hiddenFields) {
			writer.writeIntElement("HiddenFields", hiddenField, null);
		}

		writer.writeObjectElement(this.m_extensionPropertyBag, "ExtensionMetaData", ctxt);
		writer.writeObjectElement(this.m_defaultValues, "DefaultValues", ctxt);

		// Iterates the field directly rather than getLOVSorts. An empty list writes no LOVSorts
		// element and gets no default added here.
		for (ISort sort : this.m_LOVSorts) {
			writer.writeObjectElement(sort, "LOVSorts", ctxt);
		}
	}

	@Override
	public void startElement(String eleName, Map<Object, Object> objState, Attributes attrs) {
	}

	@Override
	public boolean getIsPassword() {
		return this.m_isPassword;
	}

	@Override
	public void setIsPassword(boolean b) {
		this.m_isPassword = b;
	}

	/**
	 * Clears the lists in place. A prompt that shares these list objects through a shallow copyTo
	 * is cleared as well.
	 */
	private void resetValues() {
		this.m_values.clear();
		this.m_defaultValues.clear();

		this.m_min = CRPromptValue.NULL;
		this.m_max = CRPromptValue.NULL;
	}

	@Override
	public Object clone(boolean deepClone) {
		// The new prompt's random CUID is overwritten by copyTo, so the clone has the source's
		// identity.
		Prompt prompt = new Prompt();
		copyTo(prompt, deepClone);
		return prompt;
	}

	@Override
	public void copyTo(Object destObject, boolean deepCopy) {
		// Throws ClassCastException when the target is not a Prompt. Scalars, limits and identity
		// are assigned in both modes, so min and max value objects are shared even in a deep copy.
		Prompt destPrompt = (Prompt) destObject;
		destPrompt.m_name = this.m_name;
		destPrompt.m_defaultPromptText = this.m_defaultPromptText;
		destPrompt.m_valueType = this.m_valueType;
		destPrompt.m_nullable = this.m_nullable;
		destPrompt.m_allowMultipleValues = this.m_allowMultipleValues;
		destPrompt.m_allowDiscreteValue = this.m_allowDiscreteValue;
		destPrompt.m_allowRangeValue = this.m_allowRangeValue;
		destPrompt.m_allowCustomValue = this.m_allowCustomValue;
		destPrompt.m_readOnly = this.m_readOnly;
		destPrompt.m_valueRequired = this.m_valueRequired;
		destPrompt.m_min = this.m_min;
		destPrompt.m_max = this.m_max;
		destPrompt.m_editMask = this.m_editMask;

		// Deep copy fills the target's existing list when CloneUtil.canCopyTo accepts the pair,
		// otherwise it installs a clone. A shallow copy shares the source list, so later in-place
		// changes such as resetValues affect both prompts. The four collection blocks below follow
		// the same pattern.
		if ((this.m_values != null) && (deepCopy)) {
			if (CloneUtil.canCopyTo(this.m_values, destPrompt.m_values))
				this.m_values.copyTo(destPrompt.m_values, deepCopy);
			else
				destPrompt.m_values = ((IPromptValue.IPromptValueList) this.m_values.clone(deepCopy));
		} else {
			destPrompt.m_values = this.m_values;
		}

		destPrompt.m_isPassword = this.m_isPassword;
		destPrompt.m_password = this.m_password;
		destPrompt.m_cuid = this.m_cuid;
		destPrompt.m_lovCuid = this.m_lovCuid;

		if ((this.m_requiredCuids != null) && (deepCopy)) {
			if (CloneUtil.canCopyTo(this.m_requiredCuids, destPrompt.m_requiredCuids))
				this.m_requiredCuids.copyTo(destPrompt.m_requiredCuids, deepCopy);
			else
				destPrompt.m_requiredCuids = ((ClonableList) this.m_requiredCuids.clone(deepCopy));
		} else {
			destPrompt.m_requiredCuids = this.m_requiredCuids;
		}

		if ((this.m_hiddenFields != null) && (deepCopy)) {
			if (CloneUtil.canCopyTo(this.m_hiddenFields, destPrompt.m_hiddenFields))
				this.m_hiddenFields.copyTo(destPrompt.m_hiddenFields, deepCopy);
			else
				destPrompt.m_hiddenFields = ((ClonableList) this.m_hiddenFields.clone(deepCopy));
		} else {
			destPrompt.m_hiddenFields = this.m_hiddenFields;
		}

		if ((this.m_extensionPropertyBag != null) && (deepCopy)) {
			if (CloneUtil.canCopyTo(this.m_extensionPropertyBag, destPrompt.m_extensionPropertyBag))
				this.m_extensionPropertyBag.copyTo(destPrompt.m_extensionPropertyBag, deepCopy);
			else
				destPrompt.m_extensionPropertyBag = ((PropertyBag) this.m_extensionPropertyBag.clone(deepCopy));
		} else {
			destPrompt.m_extensionPropertyBag = this.m_extensionPropertyBag;
		}

		if ((this.m_defaultValues != null) && (deepCopy)) {
			if (CloneUtil.canCopyTo(this.m_defaultValues, destPrompt.m_defaultValues))
				this.m_defaultValues.copyTo(destPrompt.m_defaultValues, deepCopy);
			else
				destPrompt.m_defaultValues = ((IPromptValue.IPromptValueList) this.m_defaultValues.clone(deepCopy));
		} else {
			destPrompt.m_defaultValues = this.m_defaultValues;
		}

		// Sorts follow the same deep or shared rule. A shallow copy shares the list, so a default
		// sort that either prompt's getLOVSorts adds shows up in both.
		if ((this.m_LOVSorts != null) && (deepCopy)) {
			if (CloneUtil.canCopyTo(this.m_LOVSorts, destPrompt.m_LOVSorts))
				this.m_LOVSorts.copyTo(destPrompt.m_LOVSorts, deepCopy);
			else
				destPrompt.m_LOVSorts = ((ClonableList) this.m_LOVSorts.clone(deepCopy));
		} else
			destPrompt.m_LOVSorts = this.m_LOVSorts;
	}

	@Override
	public boolean hasContent(Object obj) {
		// Compares every stored field, including the password and CUID. A prompt with the same
		// content but a different CUID therefore does not match, and neither does a non-Prompt.
		if (!(obj instanceof Prompt)) {
			return false;
		}
		Prompt prompt = (Prompt) obj;

		if (!CloneUtil.equalStrings(this.m_name, prompt.m_name)) {
			return false;
		}
		if (!CloneUtil.equalStrings(this.m_defaultPromptText, prompt.m_defaultPromptText)) {
			return false;
		}
		if (this.m_valueType != prompt.m_valueType) {
			return false;
		}
		if (this.m_nullable != prompt.m_nullable) {
			return false;
		}
		if (this.m_allowMultipleValues != prompt.m_allowMultipleValues) {
			return false;
		}
		if (this.m_allowDiscreteValue != prompt.m_allowDiscreteValue) {
			return false;
		}
		if (this.m_allowRangeValue != prompt.m_allowRangeValue) {
			return false;
		}
		if (this.m_allowCustomValue != prompt.m_allowCustomValue) {
			return false;
		}
		if (this.m_readOnly != prompt.m_readOnly) {
			return false;
		}
		if (this.m_valueRequired != prompt.m_valueRequired) {
			return false;
		}
		// Limits and collections are compared through CloneUtil.hasContent; strings and
		// identifiers through CloneUtil.equalStrings and equalObjects.
		if (!CloneUtil.hasContent(this.m_min, prompt.m_min)) {
			return false;
		}
		if (!CloneUtil.hasContent(this.m_max, prompt.m_max)) {
			return false;
		}
		if (!CloneUtil.equalStrings(this.m_editMask, prompt.m_editMask)) {
			return false;
		}
		if (!CloneUtil.hasContent(this.m_values, prompt.m_values)) {
			return false;
		}
		if (this.m_isPassword != prompt.m_isPassword) {
			return false;
		}
		if (!CloneUtil.equalStrings(this.m_password, prompt.m_password)) {
			return false;
		}

		if (!CloneUtil.equalObjects(this.m_cuid, prompt.m_cuid)) {
			return false;
		}

		if (!CloneUtil.equalObjects(this.m_lovCuid, prompt.m_lovCuid)) {
			return false;
		}

		if (!CloneUtil.hasContent(this.m_requiredCuids, prompt.m_requiredCuids)) {
			return false;
		}

		if (!CloneUtil.hasContent(this.m_hiddenFields, prompt.m_hiddenFields)) {
			return false;
		}

		if (!CloneUtil.hasContent(this.m_extensionPropertyBag, prompt.m_extensionPropertyBag)) {
			return false;
		}

		if (!CloneUtil.hasContent(this.m_defaultValues, prompt.m_defaultValues)) {
			return false;
		}

		if (!CloneUtil.hasContent(this.m_LOVSorts, prompt.m_LOVSorts)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the CUID alone. Two prompts with different names or values but the same CUID
		// are equal, which keeps this consistent with hashCode.
		if (!(o instanceof Prompt)) {
			return false;
		}

		return ((Prompt) o).m_cuid.equals(this.m_cuid);
	}

	@Override
	public int hashCode() {
		return this.m_cuid.hashCode();
	}

	/**
	 * One list-of-values sort setting: a sort index with a SortOrder. The no-argument constructor
	 * leaves the index at 0 and the order null until readElement or copyTo sets them.
	 */
	public static final class Sort implements ISort {
		private int sortIndex;
		private SortOrder sortOrder;

		public Sort() {
		}

		public Sort(int sortIndex, SortOrder sortOrder) {
			this.sortIndex = sortIndex;
			this.sortOrder = sortOrder;
		}

		@Override
		public int getSortIndex() {
			return this.sortIndex;
		}

		@Override
		public SortOrder getSortOrder() {
			return this.sortOrder;
		}

		@Override
		public Object createMember(String eleName, Attributes attrs, XMLSerializationContext ctxt,
				Map<Object, Object> objState, boolean[] loaded) {
			// Returns the built object without keeping it, because a sort holds no nested objects.
			return ClassFactory.createObject(attrs, ctxt, loaded);
		}

		@Override
		public void endElement(String eleName, Map<Object, Object> objState) {
		}

		@Override
		public void readElement(String eleName, String val, Attributes attrs, Map<Object, Object> objState) {
			// SortIndex is parsed with XMLConverter.getInt; SortOrder is looked up by constant
			// name with valueOf. Other names are ignored.
			if (eleName.equals("SortIndex"))
				this.sortIndex = XMLConverter.getInt(val);
			else if (eleName.equals("SortOrder"))
				this.sortOrder = SortOrder.valueOf(val);
		}

		@Override
		public void save(XMLWriter writer, XMLSerializationContext ctxt) throws IOException {
			String sTypeName = XMLConverter.getXMLFromClassName(getClass().getName());
			Properties attrs = SerializationHelper.getHeaderAttributes(sTypeName);
			writer.writeStartElement(sTypeName, attrs);
			saveContents(writer, ctxt);
			writer.writeEndElement(sTypeName);
		}

		@Override
		public void save(XMLWriter writer, String tag, XMLSerializationContext ctxt) throws IOException {
			// Same tag-based wrapping as Prompt's overload, around the two sort elements.
			writer.writeStartObjectElement(tag, "2", this, ctxt);
			saveContents(writer, ctxt);
			writer.writeEndElement(tag);
		}

		@Override
		public void saveContents(XMLWriter writer, XMLSerializationContext ctxt) throws IOException {
			writer.writeIntElement("SortIndex", this.sortIndex, null);
			writer.writeEnumElement("SortOrder", this.sortOrder, null);
		}

		@Override
		public void startElement(String eleName, Map<Object, Object> objState, Attributes attrs) {
		}

		@Override
		public Object clone(boolean deepClone) {
			// A new empty sort filled by copyTo; both fields are values, so deep and shallow
			// copies give the same result.
			Prompt.Sort sort = new Prompt.Sort();
			copyTo(sort, deepClone);
			return sort;
		}

		@Override
		public void copyTo(Object destObject, boolean deepCopy) {
			Prompt.Sort destSort = (Prompt.Sort) destObject;
			destSort.sortIndex = this.sortIndex;
			destSort.sortOrder = this.sortOrder;
		}

		@Override
		public boolean hasContent(Object obj) {
			// Two sorts match only with the same index and an equal order as judged by
			// CloneUtil.equalObjects.
			if (!(obj instanceof Prompt.Sort)) {
				return false;
			}
			Prompt.Sort sort = (Prompt.Sort) obj;

			if (this.sortIndex != sort.sortIndex) {
				return false;
			}

			return CloneUtil.equalObjects(this.sortOrder, sort.sortOrder);
		}
	}
}
