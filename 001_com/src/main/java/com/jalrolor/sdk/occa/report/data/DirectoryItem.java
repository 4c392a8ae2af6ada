package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.PasswordEncryptHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A DirectoryItem identifies an item in a directory.
 * It can refer to a folder that can contain DirectoryItems.
 * A DirectoryItem can also refer to an object, such as a report or connection.
 * It can also refer to a service.
 */
public class DirectoryItem
  implements IDirectoryItem, IClone, IXMLSerializable
{
  /**
   * Fields are set to their defaults first so that copyTo starts from a known state; a null source
   * throws NullPointerException.
   */
  public DirectoryItem( IDirectoryItem source )
  {
    this.name = null;
    this.userName = null;
    this.password = null;
    this.isLeaf = false;
    this.childrenFetched = false;
    this.children = null;
    this.uid = null;
    this.type = DirectoryItemType.unknown;
    source.copyTo( this, true );
  }

  public DirectoryItem()
  {
    this.name = null;
    this.userName = null;
    this.password = null;
    this.isLeaf = false;
    this.childrenFetched = false;
    this.children = null;
    this.uid = null;
    this.type = DirectoryItemType.unknown;
  }

  /**
   *  clone method makes a copy of a DirectoryItem object
   */
  public Object clone( boolean deep )
  {
    Object copy = new DirectoryItem();
    copyTo( copy, deep );
    return copy;
  }

  /**
   * A type property identifies the type of object that the DirectoryItem represents.
   */
  private DirectoryItemType type;

  /**
   * A name property identifies what the DirectoryItem is called in readable form.
   */
  private String name;

  /**
   * The userName property contains optional user name credentials.
   */
  private String userName;

  /**
   * The password property contains optional password credentials.
   */
  private String password;

  /**
   * The  UID property identifies the DirectoryItem uniquely.
   */
  private PropertyBag uid;

  /**
   * The isLeaf Boolean property identifies whether the DirectoryItem has a possibility to return contents.
   */
  private boolean isLeaf;

  /**
   * The childrenFetched Boolean property identifies whether the children property is valid.
   */
  private boolean childrenFetched;

  /**
   * The children property identifies DirectoryItems contained in this one.
   */
  private DirectoryItems children;

  /**
   * @return      Returns the children.
   */
  public DirectoryItems getChildren()
  {
      // Created on first access, so this getter never returns null even after setChildren(null);
      // calling it also replaces a null field with an empty list.
      if (children == null)
		{
		   children = new DirectoryItems();
		}
      return children;
  }


  /**
   * @return      Returns the childrenFetched.
   */
  public boolean getChildrenFetched()
  {
      return childrenFetched;
  }


   /**
    * @return      Returns the isLeaf.
    */
   public boolean getIsLeaf()
   {
      return isLeaf;
   }


  /**
   * @return      Returns the name.
   */
  public String getName()
  {
      return this.name;
  }

  /**
   * @return      Returns the password.
   */
  public String getPassword()
  {
      return this.password;
  }


  /**
   * @return      Returns the type.
   */
  public DirectoryItemType getType()
  {
      return type;
  }

  /**
   * @return    Returns the uid.
   */
  public PropertyBag getUID()
  {
      // Same lazy creation as getChildren: never returns null, and the first call stores a new
      // empty PropertyBag.
      if (uid == null)
    	  {
          uid = new PropertyBag();
    	  }
      return uid;
  }

  /**
   * @return      Returns the userName.
   */
  public String getUserName()
  {
      return this.userName;
  }

  /**
   * Compares the object's contents with another object's.  Useful when dealing with objects that are referred to from
   * other objects and whose content is to be compared (as opposed to their identity)
   */
  public boolean hasContent( Object VarObject )
  {
    if ( VarObject == null )
      return false;
    if ( !( VarObject instanceof DirectoryItem ) )
      return false;

    DirectoryItem obj = (DirectoryItem)VarObject;
	boolean b = true;

    // Each test is skipped once b is false, so later comparisons run only while all earlier fields
    // match.
    b = ( b && childrenFetched == obj.getChildrenFetched() );
    b = ( b && isLeaf == obj.getIsLeaf() );
    b = ( b && type == obj.getType() );
    b = ( b && CloneUtil.equalStrings( this.name, obj.getName() ) );
    b = ( b && CloneUtil.equalStrings( this.password, obj.getPassword() ) );
    b = ( b && CloneUtil.equalStrings( this.userName, obj.getUserName() ) );

    // Going through the getters means a null uid or children on either side becomes an empty
    // container, so null and empty count as equal; this also mutates both objects.
    b = ( b && CloneUtil.hasContent( this.getUID(), obj.getUID() ) );
	b = ( b && CloneUtil.hasContent( this.getChildren(), obj.getChildren() ) );

    return b;
  }

  /**
   * @param       children The children to set.
   */
  public void setChildren( DirectoryItems children )
  {
      this.children = children;
  }

  /**
   * @param       childrenFetched The childrenFetched to set.
   */
  public void setChildrenFetched( boolean childrenFetched )
  {
      this.childrenFetched = childrenFetched;
  }

  /**
   * @param b The isLeaf to set.
   */
  public void setIsLeaf( boolean b )
  {
	  this.isLeaf = b;
  }


  /**
   * @param n  The name to set.
   */
  public void setName( String n )
  {
      this.name = n;
  }

  /**
   * @param p  The password to set.
   */
  public void setPassword( String p )
  {
      this.password = p;
  }

  /**
   * @param t  The type to set; null sets the unknown type.
   */
  public void setType( DirectoryItemType t )
  {
	  // Null is replaced by unknown, so type is never null and saveContents always has an enum to
	  // write.
	  if ( t == null )
		  this.type = DirectoryItemType.unknown;
	  else
		  this.type = t;
  }

  /**
   *  @param u The uid to set.
   */
  public void setUID( PropertyBag u )
  {
      this.uid = u;
  }

  /**
   * @param u  The userName to set.
   */
  public void setUserName( String u )
  {
      this.userName = u;
  }

  /**
   * copyTo
   * @param   Copy       the target object
   * @param   deep       whether children and UID are cloned
   *
   */
  public void copyTo( Object Copy, boolean deep )
  {
    if ( Copy == null )
      throw new NullPointerException();
    if ( !( Copy instanceof DirectoryItem ) )
      throw new ClassCastException();
    DirectoryItem o = (DirectoryItem)Copy;

    // A deep copy clones children and uid so the target can be changed alone; a shallow copy
    // shares the same container objects with this item.
    if ( deep )
    {
       if ( this.children != null )
           o.setChildren((DirectoryItems)children.clone(deep));
       else
           o.setChildren(null);
       if ( this.uid != null )
           o.setUID((PropertyBag) uid.clone(deep));
       else
           o.setUID(null);
    }
    else
    {
       o.setChildren(children);
       o.setUID(uid);
    }
    // Strings are immutable, so sharing them is the same for deep and shallow copies.
    o.setName( this.name );
    o.setPassword( this.password );
    o.setUserName( this.userName );
    o.setType( this.type );
	o.setChildrenFetched( this.childrenFetched );
	o.setIsLeaf( this.isLeaf );
  }

  public Object createMember( String elementName, Attributes attrs,
					XMLSerializationContext context, Map classTable, boolean[] hasdata )
  {
    // The object is built before the element name is checked, so unrecognised members are still
    // created and returned but not stored.
    Object obj = ClassFactory.createObject( attrs, context, hasdata );
	if (elementName.equals("UID"))
	{
		uid = (PropertyBag) obj;
	}

	else if (elementName.equals("Children"))
	{
		children = (DirectoryItems) obj;
	}
    return obj;
  }

  public void endElement( String prefix, Map classTable )
  {

  }

  public void startElement( String elementName, Map classTable, Attributes attrs )
  {

  }

  /**
   * readElement
   * @param   elementName        the element name
   * @param   text  			     the text
   * @param   attrs   			 the attributes
   * @param   classTable   		 the class table
   *
   */
  public void readElement(String elementName, String text, Attributes attrs, Map classTable)
  {
	    if (elementName.equals("Type"))
		{
	    	type = DirectoryItemType.from_string(text);
	    }
	    else if (elementName.equals("Name"))
		{
	    	name = text;
	    }
	    else if (elementName.equals("UserName"))
		{
	    	userName = text;
	    }
	    else if (elementName.equals("Password"))
		{
	    	// Saved passwords are encrypted by saveContents, so reading must decrypt to give back
	    	// the same value the item held.
	    	password = PasswordEncryptHelper.decryptPassword(text);
	    }
	    else if (elementName.equals("IsLeaf"))
	    {
	    	// IsLeaf and ChildrenFetched are read with different XMLConverter helpers; keep each
	    	// matched to how its element is written.
	    	isLeaf = XMLConverter.getBooleanValue(text);
	    }
	    else if (elementName.equals("ChildrenFetched"))
		{
	    	childrenFetched = XMLConverter.getBoolean(text);
	    }

  }

  /**
   * save
   * @param   writer        the XML writer
   * @param   context       the XML serialization context
   *
   */
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeStartElement("PriteRio.DirectoryItem", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    this.saveContents(writer, context);
    writer.writeEndElement("PriteRio.DirectoryItem");

  }

  /**
   * save
   * @param   writer        the XML writer
   * @param   prefix       	the prefix
   * @param   context       the XML serialization context
   *
   */
  public void save(XMLWriter writer, String prefix, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(prefix, "2", this, context);
    this.saveContents(writer, context);
    writer.writeEndElement(prefix);

  }

  /**
   * saveContents
   * @param   writer        the XML writer
   * @param   context       the XML serialization context
   *
   */
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		writer.writeEnumElement("Type", type, null);
		writer.writeTextElement("Name", name, null);
		writer.writeObjectElement(uid, "UID", context);
		writer.writeTextElement("UserName", userName, null);
		// The password is written only in its encrypted form; readElement reverses this on load.
		writer.writeTextElement("Password", PasswordEncryptHelper.encryptPassword(password), null);
		writer.writeBooleanElement("IsLeaf", isLeaf, null);
		writer.writeObjectElement(children, "Children", context);
		writer.writeBooleanElement("ChildrenFetched", childrenFetched, null);

	}

}
