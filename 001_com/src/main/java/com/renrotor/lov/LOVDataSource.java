/*
 * Abstract base for list-of-values data sources that holds their name, objects, connection
 * property bags, locale, identity and version, and moves them to and from XML. On load, the XML
 * framework calls createMember for child objects and readElement for text values, and these fill
 * the fields. On save, saveContents writes the same values in a fixed order, and both save
 * overloads wrap that output in a start and an end element. copyTo and hasContent let clone
 * support copy and compare two instances field by field. The nested NullLOVDataSource has no
 * objects or bags and throws on every save.
 */
package com.renrotor.lov;

import com.renrotor.prompting.internal.LocaleID;
import com.renrotor.prompting.internal.PropertyBag;
import com.renrotor.prompting.objectmodel.common.PromptObjectType;
import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

public abstract class LOVDataSource
  implements ILOVDataSource
{
  private static final String LOV_DATA_SOURCE_CLASS_TAG = "LOVDataSource";
  private static final String NAME_TAG = "Name";
  private static final String LOV_OBJECTS_TAG = "LOVObjects";
  private static final String CONNECTION_INFO_TAG = "ConnectionInfo";
  private static final String CONNECTION_PROPERTY_BAG_TAG = "ConnectionPropertyBag";
  private static final String LOCALE_TAG = "Locale";
  private static final String ADDITIONAL_INFO_TAG = "AdditionalInfo";
  private static final String CUID_TAG = "CUID";
  private static final String ENTERPRISE_URI_TAG = "EnterpriseURI";
  private static final String VERSION_TAG = "Version";
  protected String name = "";
  /**
   * Starts as an empty list, so createMember can add to it without a null check. saveContents
   * iterates it directly, so it must be non-null whenever the object is saved.
   */
  protected ClonableList<ILOVObject> objects = new ClonableList();
  /**
   * Null until a ConnectionPropertyBag element is read or a list is set. saveContents writes the
   * ConnectionInfo wrapper only when this is non-null, so null writes no element and an empty list
   * writes an empty ConnectionInfo.
   */
  protected ClonableList<PropertyBag> propertyBags;
  /**
   * Defaults to Locale.US. It is saved and loaded as a numeric LCID through LocaleID, not as a
   * language tag.
   */
  protected Locale locale = Locale.US;
  protected String additionalInfo = "";
  protected String description = "";
  /**
   * Names the element that the one-argument save writes. It is also written as a LOVDataSource
   * text element and read back, so a loaded object keeps the element name it was saved with.
   */
  protected String xmlName = "LOVDataSource";
  /**
   * Each instance starts with a fresh random UUID. readElement replaces it from the CUID element,
   * and copyTo copies it, so a copy has the same identity as its source.
   */
  protected UUID id = UUID.randomUUID();
  protected String enterpriseURI;
  /**
   * Private, so subclasses reach it only through getVersion and setVersion.
   */
  private int version = 0;
  
  @Override
  public PromptObjectType getObjectType()
  {
    return PromptObjectType.LOV_DS;
  }
  
  @Override
  public String getName()
  {
    return this.name;
  }
  
  @Override
  public UUID getID()
  {
    return this.id;
  }
  
  @Override
  public void setName(String newName)
  {
    this.name = newName;
  }
  
  @Override
  public ClonableList<ILOVObject> getObjects()
  {
    return this.objects;
  }
  
  /**
   * Stores the given list reference without copying it, so later changes to the caller's list show
   * up here. Passing null is allowed here but breaks a later saveContents.
   */
  public void setObjects(ClonableList<ILOVObject> objs)
  {
    this.objects = objs;
  }
  
  @Override
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }
  
  /**
   * May return null. See the propertyBags field.
   */
  public ClonableList<PropertyBag> getPropertyBags()
  {
    return this.propertyBags;
  }
  
  public void setPropertyBags(ClonableList<PropertyBag> bags)
  {
    this.propertyBags = bags;
  }
  
  @Override
  public void setDescription(String desc)
  {
    this.description = desc;
  }
  
  @Override
  public String getEnterpriseURI()
  {
    return this.enterpriseURI;
  }
  
  @Override
  public void setEnterpriseURI(String newEnterpriseURI)
  {
    this.enterpriseURI = newEnterpriseURI;
  }
  
  /**
   * Builds the child object with ClassFactory from the element's attributes, then files it by
   * element name. LOVObjects children go into objects, and ConnectionPropertyBag children go into
   * propertyBags, which is created on first use. For any other element name the object is still
   * created and returned but not stored. The casts assume the factory built a matching type,
   * otherwise they throw ClassCastException.
   */
  @Override
  public Object createMember(String localName, Attributes attributes, XMLSerializationContext serializationContext, Map unknownAttributes, boolean[] returnNoChildren)
  {
    Object obj = ClassFactory.createObject(attributes, serializationContext, returnNoChildren);
    if (localName.equals("LOVObjects")) {
      this.objects.add((ILOVObject)obj);
    } else if (localName.equals("ConnectionPropertyBag"))
    {
      if (this.propertyBags == null) {
        this.propertyBags = new ClonableList();
      }
      this.propertyBags.add((PropertyBag)obj);
    }
    return obj;
  }
  
  @Override
  public void endElement(String localName, Map unknownAttributes) {}
  
  /**
   * Sets one field from the text of a simple element, matched by exact name, and ignores any other
   * name. Locale and Version are parsed with XMLConverter.getInt, so Version text "3" sets version
   * to 3. CUID must be a valid UUID string, or UUID.fromString throws IllegalArgumentException.
   */
  @Override
  public void readElement(String localName, String val, Attributes attributes, Map unknownAttributes)
  {
    if (localName.equals("Name")) {
      this.name = val;
    } else if (localName.equals("Locale")) {
      // Reverses the save step: the stored integer LCID goes through LocaleID back to a Locale.
      this.locale = LocaleID.fromLcid(XMLConverter.getInt(val)).toLocale();
    } else if (localName.equals("AdditionalInfo")) {
      this.additionalInfo = val;
    } else if (localName.equals("LOVDataSource")) {
      // A LOVDataSource element inside the body carries the saved xmlName. Reading it restores the
      // element name that save(writer, context) used.
      this.xmlName = val;
    } else if (localName.equals("CUID")) {
      this.id = UUID.fromString(val);
    } else if (localName.equals("EnterpriseURI")) {
      this.enterpriseURI = val;
    } else if (localName.equals("Version")) {
      this.version = XMLConverter.getInt(val);
    }
  }
  
  /**
   * Writes an element named by xmlName whose type attributes come from the runtime class name.
   * These are the kind of attributes that ClassFactory.createObject reads in createMember. The
   * body comes from saveContents.
   */
  @Override
  public void save(XMLWriter writer, XMLSerializationContext serializationContext)
    throws IOException
  {
    Properties attributes = SerializationHelper.createTypeProperties(XMLConverter.getXMLFromClassName(getClass().getName()));
    writer.writeStartElement(this.xmlName, attributes);
    
    saveContents(writer, serializationContext);
    
    writer.writeEndElement(this.xmlName);
  }
  
  /**
   * Saves this object as a child element. The caller picks the element name, as LOVDataSources
   * does with LOVDataSource, and writeStartObjectElement writes the start tag for this object.
   */
  @Override
  public void save(XMLWriter writer, String objectName, XMLSerializationContext serializationContext)
    throws IOException
  {
    writer.writeStartObjectElement(objectName, "2", this, serializationContext);
    
    saveContents(writer, serializationContext);
    
    writer.writeEndElement(objectName);
  }
  
  /**
   * Writes every persisted field in a fixed order. readElement and createMember match these same
   * literal names, so renaming a tag on only one side makes that value drop silently on load. Each
   * LOV object is saved as its own LOVObjects element, and property bags go inside a
   * ConnectionInfo wrapper.
   */
  @Override
  public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
    throws IOException
  {
    writer.writeTextElement("Name", this.name, null);
    for (ILOVObject lovObject : this.objects) {
      lovObject.save(writer, "LOVObjects", serializationContext);
    }
    if (this.propertyBags != null)
    {
      writer.writeStartElement("ConnectionInfo", null);
      for (PropertyBag bag : this.propertyBags) {
        bag.save(writer, "ConnectionPropertyBag", serializationContext);
      }
      writer.writeEndElement("ConnectionInfo");
    }
    // Stores the locale as its LCID integer, matching the LocaleID.fromLcid call in readElement.
    writer.writeIntElement("Locale", new LocaleID(this.locale).getLcid(), null);
    writer.writeTextElement("AdditionalInfo", this.additionalInfo, null);
    writer.writeTextElement("LOVDataSource", this.xmlName, null);
    writer.writeTextElement("CUID", this.id.toString(), null);
    writer.writeTextElement("EnterpriseURI", this.enterpriseURI, null);
    writer.writeIntElement("Version", this.version, null);
  }
  
  @Override
  public void startElement(String localName, Map unknownAttributes, Attributes attributes) {}
  
  /**
   * Copies every field into clone, which must be a LOVDataSource or the cast throws. Both lists
   * follow the same rule. When shallowCopy is true and the list is non-null, its contents are
   * copied into the target's existing list if CloneUtil.canCopyTo allows it, and otherwise the
   * target gets a new clone of the list. When shallowCopy is false or the list is null, the target
   * just takes this list reference, for example the same objects list, or null. The id is copied
   * as well, so the copy has the same UUID.
   */
  @Override
  public void copyTo(Object clone, boolean shallowCopy)
  {
    LOVDataSource newLov = (LOVDataSource)clone;
    newLov.name = this.name;
    if ((this.objects != null) && (shallowCopy)) {
      if (CloneUtil.canCopyTo(this.objects, newLov.objects)) {
        this.objects.copyTo(newLov.objects, shallowCopy);
      } else {
        newLov.objects = ((ClonableList)this.objects.clone(shallowCopy));
      }
    } else {
      newLov.objects = this.objects;
    }
    if ((this.propertyBags != null) && (shallowCopy)) {
      if (CloneUtil.canCopyTo(this.propertyBags, newLov.propertyBags)) {
        this.propertyBags.copyTo(newLov.propertyBags, shallowCopy);
      } else {
        newLov.propertyBags = ((ClonableList)this.propertyBags.clone(shallowCopy));
      }
    } else {
      newLov.propertyBags = this.propertyBags;
    }
    newLov.locale = this.locale;
    newLov.additionalInfo = this.additionalInfo;
    newLov.description = this.description;
    newLov.xmlName = this.xmlName;
    newLov.id = this.id;
    newLov.enterpriseURI = this.enterpriseURI;
    newLov.version = this.version;
  }
  
  /**
   * Returns false when the argument is not a LOVDataSource, or at the first field that differs. It
   * compares strings with CloneUtil.equalStrings, the locale and id with CloneUtil.equalObjects,
   * and both lists with CloneUtil.hasContent. Version must match exactly, so two sources that
   * differ only in version 1 versus 2 compare as different.
   */
  @Override
  public boolean hasContent(Object clone)
  {
    if (!(clone instanceof LOVDataSource)) {
      return false;
    }
    LOVDataSource newLov = (LOVDataSource)clone;
    if (!CloneUtil.equalStrings(this.name, newLov.name)) {
      return false;
    }
    if (!CloneUtil.hasContent(this.objects, newLov.objects)) {
      return false;
    }
    if (!CloneUtil.hasContent(this.propertyBags, newLov.propertyBags)) {
      return false;
    }
    if (!CloneUtil.equalObjects(this.locale, newLov.locale)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.additionalInfo, newLov.additionalInfo)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.description, newLov.description)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.xmlName, newLov.xmlName)) {
      return false;
    }
    if (!CloneUtil.equalObjects(this.id, newLov.id)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.enterpriseURI, newLov.enterpriseURI)) {
      return false;
    }
    if (this.version != newLov.version) {
      return false;
    }
    return true;
  }
  
  public void init() {}
  
  /**
   * Has no content. It returns null for objects and property bags, ignores attempts to set them,
   * returns a null rowset, and throws IOException on all three save paths. clone returns a
   * brand-new instance without copying anything, so the copy gets a new random id and an empty
   * name.
   */
  public static class NullLOVDataSource
    extends LOVDataSource
  {
    public NullLOVDataSource()
    {
      this.xmlName = "NullLOV";
    }
    
    /**
     * Only this subclass lets a caller set the id directly. In the base class the id changes only
     * through readElement or copyTo.
     */
    public void setID(UUID id)
    {
      this.id = id;
    }
    
    /**
     * Always returns null, so a caller must check the result before reading from it.
     */
    public ILOVRowset openRowset(ILOVContext context)
    {
      return null;
    }
    
    @Override
    public Object clone(boolean sharable)
    {
      return new NullLOVDataSource();
    }
    
    /**
     * copyTo and hasContent read the objects field directly, not this getter, so they still see
     * the inherited empty list.
     */
    @Override
    public ClonableList<ILOVObject> getObjects()
    {
      return null;
    }
    
    @Override
    public void setObjects(ClonableList<ILOVObject> objs) {}
    
    @Override
    public ClonableList<PropertyBag> getPropertyBags()
    {
      return null;
    }
    
    @Override
    public void setPropertyBags(ClonableList<PropertyBag> bags) {}
    
    /**
     * Every save path throws, so a NullLOVDataSource stored in a LOVDataSources list makes saving
     * the whole list fail with this IOException.
     */
    @Override
    public void save(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
    {
      throw new IOException("Cannot Serialize NullLOVObj");
    }
    
    @Override
    public void save(XMLWriter writer, String objectName, XMLSerializationContext serializationContext)
      throws IOException
    {
      throw new IOException("Cannot Serialize NullLOVObj");
    }
    
    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
    {
      throw new IOException("Cannot Serialize NullLOVObj");
    }
  }
  
  /**
   * True only when the URI is non-null and has at least one character left after trim. For
   * example, "  " gives false because trimming leaves length 0.
   */
  public boolean hasEnterpriseURI()
  {
    return (this.enterpriseURI != null) && (this.enterpriseURI.trim().length() != 0);
  }
  
  public void reset() {}
  
  /**
   * Calls getEnterpriseURI instead of reading the field, so a subclass override of that getter
   * applies here too. setUri works the same way through setEnterpriseURI.
   */
  public String getUri()
  {
    return getEnterpriseURI();
  }
  
  public int getVersion()
  {
    return this.version;
  }
  
  public void setUri(String uri)
  {
    setEnterpriseURI(uri);
  }
  
  public void setVersion(int version)
  {
    this.version = version;
  }
}
