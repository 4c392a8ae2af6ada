/*
 * Holds one node of a directory tree (its type, name, credentials, UID property bag, child list
 * and two flags) and moves it to and from XML and between instances. Writing goes from save to
 * saveContents, which emits each property as a child element and encrypts the password on the way
 * out. Reading goes the other way: readElement handles text values and decrypts the password, and
 * createMember handles the UID and Children objects. copyTo serves both the copy constructor and
 * clone, and hasContent compares two items property by property.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;

public class DirectoryItem implements IDirectoryItem, IClone, IXMLSerializable {

    /**
     * Delegates to item.copyTo with deep set, so item's own copyTo decides which fields are filled
     * and how deeply. A null item throws NullPointerException.
     */
    public DirectoryItem (IDirectoryItem item) {
        item.copyTo (this, true);
    }

    public DirectoryItem () {
    }

    public Object clone (boolean deep) {
        DirectoryItem obj = new DirectoryItem ();
        this.copyTo (obj, deep);
        return obj;
    }
    /**
     * Reads the fields directly rather than through the lazy getters, so a null UID or children
     * list stays null on the target instead of becoming an empty one. With deep set, children and
     * UID are cloned so the target can change them independently; otherwise both objects share the
     * same instances. The strings and flags are copied either way, and setType turns a null type
     * into unknown.
     */
    public void copyTo (Object obj, boolean deep) {
        if (obj == null) {
            throw new NullPointerException ();
        }
        if (! (obj instanceof DirectoryItem)) {
            throw new ClassCastException ();
        }
        DirectoryItem target = (DirectoryItem) obj;

        if (deep) {

            if (children != null) {
                target.setChildren ((DirectoryItems) children.clone (deep));
            }
            else {
                target.setChildren (null);
            }
            if (uid != null) {
                target.setUID ((PropertyBag) uid.clone (deep));
            }
            else {
                target.setUID (null);
            }
        }
        else {
            target.setChildren (children);
            target.setUID (uid);
        }

        target.setName (name);
        target.setPassword (password);
        target.setUserName (userName);
        target.setType (type);
        target.setChildrenFetched (childrenFetched);
        target.setIsLeaf (isLeaf);
    }

    /**
     * ClassFactory builds the nested object from the element's attributes. It is kept as the UID
     * or children only when the element name matches; for any other name the object is still
     * returned but not stored.
     */
    public Object createMember (java.lang.String name,    org.xml.sax.Attributes attr,   XMLSerializationContext xsc,   java.util.Map unknownAttrs,   boolean[]  hasNullID) {
        Object result = ClassFactory.createObject (attr, xsc, hasNullID);
        if (name.equals("UID")) {
            uid = (PropertyBag) result;
        }
        else
        if (name.equals("Children")) {
            children = (DirectoryItems) result;
        }
        return result;
    }
    public void endElement(java.lang.String name,  java.util.Map unknownAttrs) {
    }
    /**
     * Dispatches on the element name, so the order of elements in the input does not matter and
     * unknown names are ignored. Type text must match one of DirectoryItemType's names exactly, or
     * from_string throws IndexOutOfBoundsException.
     */
    public void readElement (java.lang.String name, java.lang.String  content, org.xml.sax.Attributes attr, java.util.Map unknownAttrs) {
        if (name.equals("Type")) {
            type = DirectoryItemType.from_string (content);
        }
        else
        if (name.equals("Name")) {
            this.name = content;
        }
        else
        if (name.equals("UserName")) {
            userName = content;
        }
        else
        if (name.equals("Password")) {
            // The stored text goes through decryptPassword, so the field holds what that call
            // returns; saveContents applies encryptPassword when writing it back out.
            password =
                  com.dranetor.client.helper.PasswordEncryptHelper.decryptPassword (content);
        }
        else
        if (name.equals("IsLeaf")) {
            isLeaf = XMLConverter.getBooleanValue(content);
        }
        else
        if (name.equals("ChildrenFetched")) {
            childrenFetched = XMLConverter.getBoolean(content);
        }
    }
    /**
     * Writes this item as a top-level element with header attributes derived from the class name,
     * around the same body that the tagged overload writes.
     */
    public void save (XMLWriter w, XMLSerializationContext xsc) throws IOException {
        w.writeStartElement("PriteRio.DirectoryItem",
            XMLSerializationHelper.getHeaderAttributes (XMLConverter.getXMLFromClassName (getClass ().getName ())));

        saveContents (w, xsc);

        w.writeEndElement("PriteRio.DirectoryItem");
    }
    /**
     * Used when this item is nested inside another object, for example as an Item of
     * DirectoryItems; the caller chooses the element tag.
     */
    public void save (XMLWriter w, String tag, XMLSerializationContext xsc) throws IOException {
        w.writeStartObjectElement (tag, "2", this, xsc);

        saveContents (w, xsc);

        w.writeEndElement(tag);
    }
    /**
     * Elements are written in a fixed order: Type, Name, UID, UserName, Password, IsLeaf,
     * Children, ChildrenFetched. uid and children are passed as the raw fields, so a null one
     * reaches writeObjectElement as null rather than as an empty object.
     */
    public void saveContents (XMLWriter w, XMLSerializationContext xsc) throws IOException {
        w.writeEnumElement("Type", type, null);
        w.writeTextElement("Name",  name, null);
        w.writeObjectElement(uid,  "UID", xsc);
        w.writeTextElement("UserName", userName, null);
        w.writeTextElement("Password",
            com.dranetor.client.helper.PasswordEncryptHelper.encryptPassword (password),
            null);
        w.writeBooleanElement("IsLeaf", isLeaf, null);
        w.writeObjectElement(children, "Children", xsc);
        w.writeBooleanElement("ChildrenFetched", childrenFetched, null);
    }
    public void startElement(java.lang.String str, java.util.Map unknownAttrs,  org.xml.sax.Attributes attrs) {
    }

    /**
     * Returns true only when every property matches: the flags and type by identity, the three
     * strings through CloneUtil.equalStrings, and the UID and children through
     * CloneUtil.hasContent. A null or non-DirectoryItem argument gives false. The UID and children
     * are read through the getters, which create empty ones on both objects when they were null.
     */
    public boolean hasContent (Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof DirectoryItem)) {
            return false;
        }
        DirectoryItem target = (DirectoryItem) obj;
        boolean result = true;

        if (childrenFetched != target.getChildrenFetched())
            return false;
        if (isLeaf != target.getIsLeaf())
            return false;
        // Identity comparison works because the private constructor of DirectoryItemType limits it
        // to its shared constants.
        if (type != target.getType())
            return false;
        if (! CloneUtil.equalStrings (name, target.getName()))
            return false;
        if (! CloneUtil.equalStrings (password, target.getPassword()))
            return false;
        if (! CloneUtil.equalStrings (userName, target.getUserName()))
            return false;

        if (CloneUtil.hasContent (this.getUID(), target.getUID()) == false)
            return false;
        if (CloneUtil.hasContent (this.getChildren(), target.getChildren()) == false)
            return false;

        return result;
    }

    private DirectoryItems children = null;
    /**
     * Creates and keeps an empty list on first access when none is set, so this getter never
     * returns null, even after setChildren(null).
     */
    public DirectoryItems getChildren () {
        if (children == null)
            children = new DirectoryItems();
        return children;
    }
    private boolean isLeaf = false;
    public boolean getIsLeaf () {
        return isLeaf;
    }
    private String name = null;
    public String getName () {
        return name;
    }
    private String userName = null;
    public String getUserName () {
        return userName;
    }
    private String password = null;
    public String getPassword () {
        return password;
    }
    private PropertyBag uid = null;
    /**
     * Lazy creation like getChildren: a null UID is replaced by a new empty PropertyBag, which is
     * then kept.
     */
    public PropertyBag getUID () {
        if (uid == null)
            uid = new PropertyBag();
        return uid;
    }
    private boolean childrenFetched = false;
    public boolean getChildrenFetched () {
        return childrenFetched;
    }

    public void setChildren (DirectoryItems value) {
        children = value;
    }
    public void setChildrenFetched (boolean value) {
        childrenFetched = value;
    }
    public void setIsLeaf (boolean value) {
        isLeaf = value;
    }
    public void setName (String value) {
        name = value;
    }
    public void setPassword (String value) {
        password = value;
    }
    public void setUserName (String value) {
        userName = value;
    }
    public void setUID (PropertyBag value) {
        uid = value;
    }
    /**
     * A null value is stored as unknown, so getType never returns null.
     */
    public void setType (DirectoryItemType value) {
        if (value == null) {
            type = DirectoryItemType.unknown;
        }
        else {
            type = value;
        }
    }
    private DirectoryItemType type = DirectoryItemType.unknown;
    public DirectoryItemType getType () {
        return type;
    }
}
