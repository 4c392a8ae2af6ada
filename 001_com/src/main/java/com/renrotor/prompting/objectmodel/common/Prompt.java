/*
 * Describes one prompt: its name, field, value type, the kinds of answer it accepts, optional
 * min/max limits, pick list, current and default values, password handling and linked IDs, and
 * round-trips all of it through XML. Reading follows the parser's order: startElement resets
 * clearRangeLimit, readElement fills scalar fields from text elements, and createMember stores
 * nested objects. endElement then turns a stored password into the value list and drops min/max if
 * the saved HasRangeLimit was false. saveContents writes the same tags back, deriving
 * HasRangeLimit and the password from current state, while copyTo and hasContent give cloning and
 * field-by-field comparison.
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
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class Prompt implements IPrompt
{
  private String name = null;

  private String fieldID = null;

  private String defaultPromptText = null;

  /**
   * These defaults describe a string prompt that is nullable, requires a value and accepts
   * discrete values only, until setters or readElement change them.
   */
  private PromptValueType valueType = PromptValueType.STRING;

  private boolean nullable = true;

  private boolean allowAllValue = false;

  private boolean allowMultipleValues = false;

  private boolean allowDiscreteValue = true;

  private boolean allowRangeValue = false;

  private boolean allowCustomValue = false;

  private boolean valueRequired = true;

  private String min = null;

  private String max = null;

  private String editMask = null;

  private IPromptPickList pickList = null;

  /**
   * Starts as an empty Values, unlike defaultValues, which stays null until it is set or read.
   */
  private IValues values = new Values();

  private boolean isPassword = false;

  /**
   * Holds the decrypted password only between reading the Password tag and the end of the element,
   * and saveContents rewrites it from the first value.
   */
  private String password = null;

  /**
   * The constructor sets this to a random UUID, and the CUID tag replaces it on reading.
   */
  private UUID uuid;

  private UUID lovUUID;

  /**
   * Created empty by the constructor; setRequiredPromptCUIDs can replace it, and a shallow copyTo
   * shares it between prompts.
   */
  private ClonableList<UUID> requiredPromptCUIDs;

  private PropertyBag<String, String> metadataProperties = new PropertyBag<>();

  private IValues defaultValues = null;

  /**
   * Kept only by its getter and setter: copyTo, hasContent and saveContents leave it out, so a
   * clone or a reloaded prompt starts at 0.
   */
  private int finishingLevel = 0;

  private static final String NAME_TAG = "Name";

  private static final String FIELD_ID_TAG = "FieldID";

  private static final String DESC_TAG = "Desc";

  private static final String VALUE_TYPE_TAG = "ValueType";

  private static final String NULLABLE_TAG = "Nullable";

  private static final String ALLOW_ALL_VALUE_TAG = "AllowAllValue";

  private static final String ALLOW_MULTI_VALUES_TAG = "AllowMultiValues";

  private static final String ALLOW_DISCRETE_VALUE_TAG = "AllowDiscreteValue";

  private static final String ALLOW_RANGE_VALUE_TAG = "AllowRangeValue";

  private static final String ALLOW_CUSTOM_VALUE_TAG = "AllowCustomValue";

  private static final String HAS_RANGE_LIMIT_TAG = "HasRangeLimit";

  private static final String MIN_TAG = "Min";

  private static final String MAX_TAG = "Max";

  private static final String EDIT_MASK_TAG = "EditMask";

  private static final String PICK_LIST_TAG = "PickList";

  private static final String IS_PASSWORD_TAG = "IsPassword";

  private static final String PASSWORD_TAG = "Password";

  private static final String VALUE_REQUIRED_TAG = "ValueRequired";

  private static final String CUID_TAG = "CUID";

  private static final String LOV_CUID_TAG = "LOVCUID";

  private static final String REQUIRED_CUID_TAG = "RequiredCUID";

  private static final String EXTENSION_META_DATA_TAG = "ExtensionMetaData";

  private static final String DEFAULT_VALUES_TAG = "DefaultValues";

  // Set while reading when the stored HasRangeLimit is false; min/max are then dropped at the end of the element
  private boolean clearRangeLimit = false;

  public Prompt()
  {
    uuid = UUID.randomUUID();
    requiredPromptCUIDs = new ClonableList<>();
  }

  public String getName()
  {
    return name;
  }

  public void setName(String s)
  {
    name = s;
  }

  public void setUUID(UUID newUuid)
  {
    uuid = newUuid;
  }

  public String getPromptURI()
  {
    return null;
  }

  public String getFieldID()
  {
    return fieldID;
  }

  public void setFieldID(String s)
  {
    fieldID = s;
  }

  public UUID getUUID()
  {
    return uuid;
  }

  public String getDefaultPromptText()
  {
    return defaultPromptText;
  }

  public void setDefaultPromptText(String s)
  {
    defaultPromptText = s;
  }

  public PromptValueType getValueType()
  {
    return valueType;
  }

  public void setValueType(PromptValueType promptvaluetype)
  {
    valueType = promptvaluetype;
  }

  public boolean getNullable()
  {
    return nullable;
  }

  public void setNullable(boolean flag)
  {
    nullable = flag;
  }

  public boolean getAllowAllValue()
  {
    return allowAllValue;
  }

  public void setAllowAllValue(boolean flag)
  {
    allowAllValue = flag;
  }

  public boolean getAllowMultipleValues()
  {
    return allowMultipleValues;
  }

  public void setAllowMultipleValues(boolean flag)
  {
    allowMultipleValues = flag;
  }

  public boolean getAllowDiscreteValue()
  {
    return allowDiscreteValue;
  }

  public void setAllowDiscreteValue(boolean flag)
  {
    allowDiscreteValue = flag;
  }

  public boolean getAllowRangeValue()
  {
    return allowRangeValue;
  }

  public void setAllowRangeValue(boolean flag)
  {
    allowRangeValue = flag;
  }

  public boolean getAllowCustomValue()
  {
    return allowCustomValue;
  }

  public void setAllowCustomValue(boolean flag)
  {
    allowCustomValue = flag;
  }

  /**
   * Reports a limit when either bound has text after trimming. For example, min "  " with max null
   * gives false, and min "5" with max null gives true. saveContents writes this result as
   * HasRangeLimit.
   */
  public boolean getHasRangeLimit()
  {
    int i = min == null ? 0 : min.trim().length();
    int maxLength = max == null ? 0 : max.trim().length();

    if (i == 0 && maxLength == 0)
    {
      return false;
    }
    return true;
  }

  public String getMin()
  {
    return min;
  }

  public void setMin(String s)
  {
    min = s;
  }

  public String getMax()
  {
    return max;
  }

  public void setMax(String s)
  {
    max = s;
  }

  public String getEditMask()
  {
    return editMask;
  }

  public void setEditMask(String s)
  {
    editMask = s;
  }

  public IPromptPickList getPickList()
  {
    return pickList;
  }

  public void setPickList(IPromptPickList iprompticklist)
  {
    pickList = iprompticklist;
  }

  public IValues getValues()
  {
    return values;
  }

  public void setValues(IValues ivalues)
  {
    values = ivalues;
  }

  public IValues getDefaultValues()
  {
    return defaultValues;
  }

  public void setDefaultValues(IValues ivalues)
  {
    defaultValues = ivalues;
  }

  public boolean getValueRequired()
  {
    return valueRequired;
  }

  public void setValueRequired(boolean flag)
  {
    valueRequired = flag;
  }

  public UUID getLOVUUID()
  {
    return lovUUID;
  }

  public void setLOVUUID(UUID newLovUUID)
  {
    lovUUID = newLovUUID;
  }

  public ClonableList<UUID> getRequiredPromptCUIDs()
  {
    return requiredPromptCUIDs;
  }

  public void setRequiredPromptCUIDs(ClonableList<UUID> clonablelist)
  {
    requiredPromptCUIDs = clonablelist;
  }

  public String getMetadataProperty(String s)
  {
    return metadataProperties.getString(s);
  }

  /**
   * Stores into the current bag, which createMember may replace while reading ExtensionMetaData.
   */
  public void setMetadataProperty(String s, String value)
  {
    metadataProperties.put(s, value);
  }

  /**
   * Builds the nested object from the element's attributes and stores it only for PickList,
   * ExtensionMetaData and DefaultValues. For any other name the object is returned but not kept
   * here.
   */
  public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean[] flags)
  {
    Object object = ClassFactory.createObject(attributes, xmlserializationcontext, flags);

    if (s.equals("PickList"))
    {
      pickList = (IPromptPickList)object;
    }
    else if (s.equals("ExtensionMetaData"))
    {
      // Replaces the bag created at construction, so entries set on this prompt before reading are
      // no longer reachable from it.
      metadataProperties = (PropertyBag)object;
    }
    else if (s.equals("DefaultValues"))
    {
      defaultValues = (IValues)object;
    }

    return object;
  }

  /**
   * An empty element name stands for the end of the prompt's own element, after all its children
   * were read. A password prompt then gets a fresh value list holding just one discrete value with
   * the decrypted password. Any values set before are replaced, and the plain password field is
   * cleared.
   */
  public void endElement(String s, Map map)
  {
    if (s.length() <= 0)
    {
      if (isPassword)
      {
        values = new Values();

        IDiscreteValue idiscretevalue = new DiscreteValue(password);

        password = null;

        values.add(idiscretevalue);
      }

      if (clearRangeLimit)
      {
        max = null;

        min = null;
      }
    }
  }

  /**
   * Each tag sets one field from its text, and unknown tags are ignored. HasRangeLimit is stored
   * inverted in clearRangeLimit rather than acting at once, because Min and Max may come after it
   * and are only dropped in endElement.
   */
  public void readElement(String s, String value, Attributes attributes, Map map)
  {
    if (s.equals("Name"))
    {
      name = value;
    }
    else if (s.equals("FieldID"))
    {
      fieldID = value;
    }
    else if (s.equals("Desc"))
    {
      defaultPromptText = value;
    }
    else if (s.equals("ValueType"))
    {
      valueType = PromptValueType.fromName(value);
    }
    else if (s.equals("Nullable"))
    {
      nullable = XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("AllowAllValue"))
    {
      allowAllValue = XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("AllowMultiValues"))
    {
      allowMultipleValues = XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("AllowDiscreteValue"))
    {
      allowDiscreteValue = XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("AllowRangeValue"))
    {
      allowRangeValue = XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("AllowCustomValue"))
    {
      allowCustomValue = XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("HasRangeLimit"))
    {
      clearRangeLimit = !XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("Min"))
    {
      min = value;
    }
    else if (s.equals("Max"))
    {
      max = value;
    }
    else if (s.equals("EditMask"))
    {
      editMask = value;
    }
    else if (s.equals("IsPassword"))
    {
      isPassword = XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("Password"))
    {
      // The value stays decrypted until endElement moves it into the values.
      password = PasswordEncryptHelper.decrypt(value);
    }
    else if (s.equals("ValueRequired"))
    {
      valueRequired = XMLConverter.getBooleanValue(value);
    }
    else if (s.equals("CUID"))
    {
      // UUID.fromString throws IllegalArgumentException on text that is not a UUID, and the
      // exception propagates to the caller.
      uuid = UUID.fromString(value);
    }
    else if (s.equals("LOVCUID"))
    {
      lovUUID = UUID.fromString(value);
    }
    else if (s.equals("RequiredCUID"))
    {
      // Each RequiredCUID element appends one ID, so the list written by the loop in saveContents
      // is rebuilt entry by entry.
      requiredPromptCUIDs.add(UUID.fromString(value));
    }
  }

  /**
   * Writes an element named from the class name; the overload below takes the element name from
   * its caller.
   */
  public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException
  {
    String s = XMLConverter.getXMLFromClassName(getClass().getName());
    xmlwriter.writeStartElement(s, SerializationHelper.createTypeProperties(s));
    saveContents(xmlwriter, xmlserializationcontext);
    xmlwriter.writeEndElement(s); 
  }

  public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException
  {
    xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
    saveContents(xmlwriter, xmlserializationcontext);
    xmlwriter.writeEndElement(s); 
  }

  /**
   * Writes each field under the tag that readElement matches it by. Nested objects go out through
   * writeObjectElement and come back through createMember.
   */
  public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException
  {
    xmlwriter.writeTextElement("Name", name, null);
    xmlwriter.writeTextElement("FieldID", fieldID, null);
    xmlwriter.writeTextElement("Desc", defaultPromptText, null);
    xmlwriter.writeEnumElement("ValueType", valueType, null);
    xmlwriter.writeBooleanElement("Nullable", nullable, null);
    xmlwriter.writeBooleanElement("AllowAllValue", allowAllValue, null);
    xmlwriter.writeBooleanElement("AllowMultiValues", allowMultipleValues, null);
    xmlwriter.writeBooleanElement("AllowDiscreteValue", allowDiscreteValue, null);
    xmlwriter.writeBooleanElement("AllowRangeValue", allowRangeValue, null);
    xmlwriter.writeBooleanElement("AllowCustomValue", allowCustomValue, null);
    // Derived rather than stored, so when min and max are blank the reader sees false and clears
    // them to null in endElement.
    xmlwriter.writeBooleanElement("HasRangeLimit", this.getHasRangeLimit(), null);
    xmlwriter.writeTextElement("Min", min, null);
    xmlwriter.writeTextElement("Max", max, null);
    xmlwriter.writeTextElement("EditMask", editMask, null);
    xmlwriter.writeObjectElement(pickList, "PickList", xmlserializationcontext);
    // The password is not taken from the field but refreshed from the first value when that value
    // is discrete. Saving therefore changes the password field, and a password prompt with no
    // values or a non-discrete first value passes null to encrypt.
    password = null;
    if (isPassword && values != null && values.size() > 0)
    {
      Object object = values.get(0);
      if (object instanceof IDiscreteValue)
      {
        password = ((IDiscreteValue)object).getValue();
      }
    }
    xmlwriter.writeBooleanElement("IsPassword", isPassword, null);
    xmlwriter.writeTextElement("Password",PasswordEncryptHelper.encrypt(password), null);
    xmlwriter.writeBooleanElement("ValueRequired", valueRequired, null);
    xmlwriter.writeTextElement("CUID", uuid.toString(), null);
    // Omitted when unset, so reading this output leaves lovUUID null.
    if (lovUUID != null)
    {
      xmlwriter.writeTextElement("LOVCUID", lovUUID.toString(), null);
    }

    UUID requiredCUID;
    // The write sits in the loop's update part, so it runs after each next() has set requiredCUID.
    // Two IDs give two RequiredCUID elements, and an empty list gives none.
    for (Iterator iterator = requiredPromptCUIDs.iterator(); iterator.hasNext(); xmlwriter.writeTextElement("RequiredCUID", requiredCUID.toString(), null))
    {
      requiredCUID = (UUID)iterator.next();
    }

    xmlwriter.writeObjectElement(metadataProperties, "ExtensionMetaData", xmlserializationcontext);
    xmlwriter.writeObjectElement(defaultValues, "DefaultValues", xmlserializationcontext);
  }

  /**
   * Resets the flag at the start of the prompt's own element so that a value read for an earlier
   * element cannot carry over.
   */
  public void startElement(String s, Map map, Attributes attributes)
  {
    if (s.length() <= 0)
    {
      clearRangeLimit = false;
    }
  }

  public boolean getIsPassword()
  {
    return isPassword;
  }

  public void setIsPassword(boolean flag)
  {
    isPassword = flag;
  }

  /**
   * copyTo overwrites the new Prompt's random UUID, so the clone keeps this prompt's ID.
   */
  public Object clone(boolean flag)
  {
    Prompt prompt = new Prompt();
    copyTo(prompt, flag);
    return prompt;
  }

  /**
   * With flag true, each nested object is copied into the target's existing one when CloneUtil
   * allows it, and otherwise cloned. With flag false, or when the source is null, the target
   * shares the source reference, so a null source pickList also nulls the target's. For example, a
   * deep copy of a prompt whose defaultValues is null leaves the copy's defaultValues null.
   */
  public void copyTo(Object object, boolean flag)
  {
    Prompt prompt = (Prompt)object;
    prompt.name = name;
    prompt.fieldID = fieldID;
    prompt.defaultPromptText = defaultPromptText;
    prompt.valueType = valueType;
    prompt.nullable = nullable;
    prompt.allowAllValue = allowAllValue;
    prompt.allowMultipleValues = allowMultipleValues;
    prompt.allowDiscreteValue = allowDiscreteValue;
    prompt.allowRangeValue = allowRangeValue;
    prompt.allowCustomValue = allowCustomValue;
    prompt.valueRequired = valueRequired;
    prompt.min = min;
    prompt.max = max;
    prompt.editMask = editMask;
    if (pickList != null && flag)
    {
      if (CloneUtil.canCopyTo(pickList, prompt.pickList))
      {
        pickList.copyTo(prompt.pickList, flag);
      }
      else
      {
        prompt.pickList = (IPromptPickList)pickList.clone(flag);
      }
    }
    else
    {
      prompt.pickList = pickList;
    }
    if (values != null && flag)
    {
      if (CloneUtil.canCopyTo(values, prompt.values))
      {
        values.copyTo(prompt.values, flag);
      }
      else
      {
        prompt.values = (IValues)values.clone(flag);
      }
    }
    else
    {
      prompt.values = values;
    }
    prompt.isPassword = isPassword;
    prompt.password = password;
    prompt.uuid = uuid;
    prompt.lovUUID = lovUUID;
    if (requiredPromptCUIDs != null && flag)
    {
      if (CloneUtil.canCopyTo(requiredPromptCUIDs, prompt.requiredPromptCUIDs))
      {
        requiredPromptCUIDs.copyTo(prompt.requiredPromptCUIDs, flag);
      }
      else
      {
        prompt.requiredPromptCUIDs = (ClonableList)requiredPromptCUIDs.clone(flag);
      }
    }
    else
    {
      prompt.requiredPromptCUIDs = requiredPromptCUIDs;
    }
    if (metadataProperties != null && flag)
    {
      if (CloneUtil.canCopyTo(metadataProperties, prompt.metadataProperties))
      {
        metadataProperties.copyTo(prompt.metadataProperties, flag);
      }
      else
      {
        prompt.metadataProperties = (PropertyBag)metadataProperties.clone(flag);
      }
    }
    else
    {
      prompt.metadataProperties = metadataProperties;
    }
    if (defaultValues != null && flag)
    {
      if (CloneUtil.canCopyTo(defaultValues, prompt.defaultValues))
      {
        defaultValues.copyTo(prompt.defaultValues, flag);
      }
      else
      {
        prompt.defaultValues = (IValues)defaultValues.clone(flag);
      }
    }
    else
    {
      prompt.defaultValues = defaultValues;
    }
  }

  /**
   * Compares every copied field, including uuid and the plain password. A clone therefore matches
   * its source, but two separately built prompts with equal settings do not, since each
   * constructor draws its own random UUID. finishingLevel is not compared.
   */
  public boolean hasContent(Object object)
  {
    if (!(object instanceof Prompt))
    {
      return false;
    }
    Prompt prompt = (Prompt)object;
    if (!CloneUtil.equalStrings(name, prompt.name))
    {
      return false;
    }
    if (!CloneUtil.equalStrings(fieldID, prompt.fieldID))
    {
      return false;
    }
    if (!CloneUtil.equalStrings(defaultPromptText, prompt.defaultPromptText))
    {
      return false;
    }
    if (valueType != prompt.valueType)
    {
      return false;
    }
    if (nullable != prompt.nullable)
    {
      return false;
    }
    if (allowAllValue != prompt.allowAllValue)
    {
      return false;
    }
    if (allowMultipleValues != prompt.allowMultipleValues)
    {
      return false;
    }
    if (allowDiscreteValue != prompt.allowDiscreteValue)
    {
      return false;
    }
    if (allowRangeValue != prompt.allowRangeValue)
    {
      return false;
    }
    if (allowCustomValue != prompt.allowCustomValue)
    {
      return false;
    }
    if (valueRequired != prompt.valueRequired)
    {
      return false;
    }
    if (!CloneUtil.equalStrings(min, prompt.min))
    {
      return false;
    }
    if (!CloneUtil.equalStrings(max, prompt.max))
    {
      return false;
    }
    if (!CloneUtil.equalStrings(editMask, prompt.editMask))
    {
      return false;
    }
    if (!CloneUtil.hasContent(pickList, prompt.pickList))
    {
      return false;
    }
    if (!CloneUtil.hasContent(values, prompt.values))
    {
      return false;
    }
    if (isPassword != prompt.isPassword)
    {
      return false;
    }
    if (!CloneUtil.equalStrings(password, prompt.password))
    {
      return false;
    }
    if (!CloneUtil.equalObjects(uuid, prompt.uuid))
    {
      return false;
    }
    if (!CloneUtil.equalObjects(lovUUID, prompt.lovUUID))
    {
      return false;
    }
    if (!CloneUtil.hasContent(requiredPromptCUIDs, prompt.requiredPromptCUIDs))
    {
      return false;
    }
    if (!CloneUtil.hasContent(metadataProperties, prompt.metadataProperties))
    {
      return false;
    }
    if (!CloneUtil.hasContent(defaultValues, prompt.defaultValues))
    {
      return false;
    }
    return true;
  }

  public int getFinishingLevel()
  {
    return finishingLevel;
  }

  public void setFinishingLevel(int i)
  {
    finishingLevel = i;
  }
}
