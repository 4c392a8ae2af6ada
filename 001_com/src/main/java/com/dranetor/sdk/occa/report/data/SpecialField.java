/*
 * Models a report field that holds one of the kinds listed by SpecialFieldType, such as page
 * number, print date or report title. The type can be chosen through a constructor that takes a
 * type, through setSpecialType or setName, or by copyTo from another SpecialField. Each of these
 * routes goes through setSpecialType, which also sets the inherited value type, name and length so
 * the four stay in step. The type is saved as a SpecialType element after the base contents and
 * read back in readElement. typeForName is the inverse of the names that setSpecialType assigns.
 * The field is never directly controllable and passes no members to visitors.
 */
package com.dranetor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>A field representing a special field from a report.</p>
 */
public class SpecialField extends Field implements ISpecialField
{


    



    //
    // fields
    //
    
    /**
     * The special field type
     */
    private SpecialFieldType specialType = SpecialFieldType.recordNumber;
    

    
    /**
     * client constructor
     */
    public SpecialField(ISpecialField specialField)
    {
       // The source fills this object with a deep copy. When the source is a SpecialField, its
       // copyTo runs the base copy and then calls setSpecialType on this object, which also sets
       // the name, value type and length. Until then the field holds its initializer value,
       // recordNumber.
       specialField.copyTo(this, true);
    }
    
    /**
     * client constructor
     * @param specialFieldType the type of special field to create
     */
    public SpecialField(SpecialFieldType specialFieldType)
    {
        // setSpecialType rejects null with IllegalArgumentException, so a null argument makes this
        // constructor throw.
        this.specialType = SpecialFieldType.recordNumber;
        // Going through setSpecialType, rather than assigning the field, also sets the value type,
        // name and length. For example, pageNumber gives int32uField, the name PageNumber and the
        // int32u size from FieldHelper.
        this.setSpecialType(specialFieldType);
    }
    
    /**
     * default constructor, creates a record number field
     */
    public SpecialField()
    {
        this.specialType = SpecialFieldType.recordNumber;
        // Applies recordNumber again through setSpecialType, so the default field is also named
        // RecordNumber and gets the int32uField type and its length.
        this.setSpecialType(specialType);
    }
    
    /**
     * returns a memberwise copy of this object
     * @return a memberwise copy of this object
     */
    @Override
    public Object clone(boolean deep)
    {
        // Starts from a default record-number field, whose base contents and type copyTo then
        // overwrites.
        SpecialField s = new SpecialField();
        // The deep flag is passed straight to super.copyTo. The special type is one of the shared
        // SpecialFieldType instances, so it is copied by reference whatever the flag.
        this.copyTo(s, deep);
        return s;
    }
    
    /**
     * internal call to copy this to the target
     */
    @Override
    public void copyTo(Object target, boolean deep)
    {
        // The base contents are copied before the target is checked. A target that is not an
        // ISpecialField has therefore already received the base copy when the ClassCastException
        // is thrown.
        super.copyTo(target, deep);
        if (!(target instanceof ISpecialField))
        {
            throw new ClassCastException();
        }
        ISpecialField d = (ISpecialField) target;
        // Setting the type last means that, for a SpecialField target, setSpecialType recomputes
        // the name, value type and length from the type, replacing what super.copyTo put there.
        d.setSpecialType(this.specialType);
    }
    
    /**
     * returns the kind of this field
     */
    @Override
    public FieldKind getKind()
    {
        return FieldKind.specialField;
    }

    /**
     * returns the special field type of this object
     */
    @Override
    public SpecialFieldType getSpecialType()
    {
        // Never null: the field starts at recordNumber, setSpecialType rejects null, and
        // from_string throws instead of returning null.
        return this.specialType;
    }

    /**
     * internal method to know if this object contains any content
     * @return true is there is content false otherwise
     */
    @Override
    public boolean hasContent(Object value)
    {
        // This works as an equality test against another field. It is true only when value is an
        // ISpecialField, the base comparison passes and both fields have the same special type.
        if (value == null)
        {
            return false;
        }
        // A value that is not an ISpecialField, such as another kind of Field, never matches.
        if (!(value instanceof ISpecialField))
        {
            return false;
        }
        ISpecialField td = (ISpecialField) value;
        // The base check runs on the same candidate, so a difference in any inherited property
        // gives false before the types are compared.
        if (!super.hasContent(td))
        {
            return false;
        }
        // Comparing references is enough here. SpecialFieldType has a private constructor, so each
        // code has exactly one instance, and equal kinds are the same object.
        if (specialType != td.getSpecialType())
        {
            return false;
        }
        return true;
    }

    
    /**
     * internal method used during serialization
     */
    @Override
    public void readElement(String elementName, String dataValue, Attributes attributes, Map er)
    {
        // Base elements are handled first. This override only takes the SpecialType element and
        // ignores every other name.
        super.readElement(elementName, dataValue, attributes, er);
        if (elementName.equals("SpecialType"))
        {
            // Assigns the field directly, so unlike setSpecialType this does not recompute the
            // name, value type or length. from_string throws IndexOutOfBoundsException on text it
            // does not recognize. A null dataValue throws NullPointerException at its first equals
            // call.
            this.specialType = SpecialFieldType.from_string(dataValue);
        }
    }
    
    /**
     * save this object to the writer
     * @param swb write this object to the writer
     * @param sfc the context object to use
     */
    @Override
    public void save(XMLWriter swb, XMLSerializationContext sfc) throws IOException
    {
        // Writes a wrapper element whose header attributes come from the XML name of this object's
        // runtime class, then the same contents as the named overload.
        swb.writeStartElement("PriteRio.SpecialField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(swb, sfc);
        swb.writeEndElement("PriteRio.SpecialField");
    }
    
    /**
     * save this object to the writer
     * @param swb write this object to the writer
     * @param sfc the context object to use
     */
    @Override
    public void save(XMLWriter swb, String elementName, XMLSerializationContext sfc) throws IOException
    {
        // Used when the caller chooses the element name. The start and end of the element must use
        // that same name around the contents.
        swb.writeStartObjectElement(elementName, "2", this, sfc);
        this.saveContents(swb, sfc);
        swb.writeEndElement(elementName);
    }

    
    /**
     * save the contents of this object to the writer
     * @param swb write this object to the writer
     * @param sfc the context object to use
     */
    @Override
    public void saveContents(XMLWriter swb, XMLSerializationContext sfc) throws IOException
    {
        // Base contents go first and SpecialType last. This matches readElement, which hands every
        // element to the base reader before it looks for SpecialType.
        super.saveContents(swb, sfc);
        swb.writeEnumElement("SpecialType", this.specialType, null);
    }

    
    /* (non-Javadoc)
     * specified in ISpecialField
     */
    @Override
    public void setSpecialType(SpecialFieldType value)
    {
        // Null is rejected before any state changes, so the old type, name and length stay intact.
        if (value == null)
        {
            throw new IllegalArgumentException();
        }
        this.specialType = value;
        // The switch uses the int code because SpecialFieldType instances are objects, and only
        // the underscore-prefixed int constants can serve as case labels.
        int intValue = this.specialType.value();
        switch (intValue)
        {
            case SpecialFieldType._recordKey:
                this.setType(FieldValueType.int32uField);
                // Assigns the inherited name field directly instead of calling setName. setName is
                // overridden below to call this method, so calling it here would recurse.
                name = "RecordKey";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.int32uField));
                break;
            case SpecialFieldType._recordGroupPath:
                this.setType(FieldValueType.stringField);
                // The name is GroupPath, while SpecialFieldType.toString gives RecordGroupPath for
                // the same type. typeForName accepts only GroupPath, so a name read with getName
                // can be passed back to setName.
                name = "GroupPath";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._printDate:
                // The date kinds (print, modification, data and file creation) all use dateField
                // and its size. The matching time kinds use timeField.
                this.setType(FieldValueType.dateField);
                name = "PrintDate";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.dateField));
                break;
            case SpecialFieldType._printTime:
                this.setType(FieldValueType.timeField);
                name = "PrintTime";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.timeField));
                break;
            case SpecialFieldType._modificationDate :
                this.setType(FieldValueType.dateField);
                name = "ModificationDate";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.dateField));
                break;
            case SpecialFieldType._modificationTime :
                this.setType(FieldValueType.timeField);
                name = "ModificationTime";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.timeField));
                break;
            case SpecialFieldType._dataDate :
                this.setType(FieldValueType.dateField);
                name = "DataDate";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.dateField));
                break;
            case SpecialFieldType._dataTime :
                this.setType(FieldValueType.timeField);
                name = "DataTime";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.timeField));
                break;
            case SpecialFieldType._recordNumber :
                // This is also the type both constructors start from: int32uField with the name
                // RecordNumber.
                this.setType(FieldValueType.int32uField);
                name = "RecordNumber";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.int32uField));
                break;
            case SpecialFieldType._pageNumber:
                this.setType(FieldValueType.int32uField);
                name = "PageNumber";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.int32uField));
                break;
            case SpecialFieldType._groupNumber :
                this.setType(FieldValueType.int32uField);
                name = "GroupNumber";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.int32uField));
                break;
            case SpecialFieldType._totalPageCount :
                this.setType(FieldValueType.int32uField);
                name = "TotalPageCount";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.int32uField));
                break;
            case SpecialFieldType._reportTitle :
                this.setType(FieldValueType.stringField);
                name = "ReportTitle";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._reportComments :
                this.setType(FieldValueType.stringField);
                name = "ReportComments";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._recordSelection :
                this.setType(FieldValueType.stringField);
                name = "RecordSelection";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._groupSelection :
                this.setType(FieldValueType.stringField);
                name = "GroupSelection";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._fileName :
                this.setType(FieldValueType.stringField);
                // The name is Filename with a lower-case n, which is the spelling typeForName
                // accepts. toString gives FileName, and getDisplayName replaces the formula name
                // with FilePathName.
                name = "Filename";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._fileAuthor :
                this.setType(FieldValueType.stringField);
                name = "FileAuthor";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._fileCreationDate :
                this.setType(FieldValueType.dateField);
                name = "FileCreationDate";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.dateField));
                break;
            case SpecialFieldType._pageNOfM :
                // Stored as a string, unlike the int32u page counters, so its length is the string
                // field size.
                this.setType(FieldValueType.stringField);
                name = "PageNofM";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._reportPath:
                this.setType(FieldValueType.stringField);
                name = "ReportPath";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._recordGroupNamePath  :
                this.setType(FieldValueType.stringField);
                name = "RecordGroupNamePath";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._hPageNumber :
                this.setType(FieldValueType.int32uField);
                name = "HPageNumber";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.int32uField));
                break;
            case SpecialFieldType._printTimeZone:
                // The time-zone kinds are string fields, not time fields, so their length is the
                // string size.
                this.setType(FieldValueType.stringField);
                name = "PrintTimeZone";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._dataTimeZone:
                this.setType(FieldValueType.stringField);
                name = "DataTimeZone";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._contentLocale:
                this.setType(FieldValueType.stringField);
                name = "ContentLocale";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._currentCEUserName:
                this.setType(FieldValueType.stringField);
                name = "CurrentCEUserName";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._currentCEUserTimeZone:
                this.setType(FieldValueType.stringField);
                name = "CurrentCEUserTimeZone";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.stringField));
                break;
            case SpecialFieldType._currentCEUserID:
                // The user ID is the only CurrentCEUser kind stored as int32uField. The user name
                // and time zone are strings.
                this.setType(FieldValueType.int32uField);
                name = "CurrentCEUserID";
                this.setLength(FieldHelper.getFieldValueSize(FieldValueType.int32uField));
                break;
            default:
                // Only the name changes here; the value type and length keep their previous
                // values. Every instance declared in SpecialFieldType has its own case above.
                name = "SpecialField";
                break;
        }
    }
    
    /* (non-Javadoc)
     * the name selects the special field type
     */
    @Override
    public void setName(String value)
    {
        // Only the exact names assigned in setSpecialType are accepted. For example, PageNumber
        // selects pageNumber and sets int32uField. RecordGroupPath and FileName, the toString
        // spellings, do not match and throw.
        SpecialFieldType type = this.typeForName(value);
        if (type == null)
        {
            // The message text comes from the SDK resources for the default locale. No state has
            // changed when this throws.
            throw new IllegalArgumentException(SDKResourceManager.getString("Error_InvalidSpecialFieldName", Locale.getDefault()));
        }
        // setSpecialType then writes the same text back into name, together with the matching
        // value type and length.
        this.setSpecialType(type);
    }

    

    /**
     * return the form something takes in a formula
     */
    @Override
    public String getFormulaForm()
    {
        // Returns the name that setSpecialType set, for example PageNumber. A null name becomes an
        // empty string, so callers never get null.
        String f = this.getName();
        return f == null ? "" : f; 
    }
    
    /**
     * @return Returns a simple name description
     */
    @Override
    public String getShortName(Locale locale)
    {
        // Builds a resource key from the type's toString text, for example Str_PageNumber for
        // pageNumber or Str_FileName for fileName. The key therefore uses the SpecialFieldType
        // spelling, not the field name.
        String value = "Str_" + this.getSpecialType().toString();
        return SDKResourceManager.getString(value, locale);
    }
    
    /**
     * return the display name for this field 
     * @param displayNameType the type to return
     * @param locale the locale to use
     * @return the display name
     */
    @Override
    public String getDisplayName(FieldDisplayNameType displayNameType, Locale locale) 
    {
        String s = super.getDisplayName(displayNameType, locale);
        // Only the formula-name form of a fileName field is renamed to FilePathName. Every other
        // type and display form keeps the base result.
        if ((this.specialType == SpecialFieldType.fileName) && (displayNameType == FieldDisplayNameType.formulaName))
        {
            s = "FilePathName";
        }
        return s;
    }
    
    /**
     * return the type for the given name
     */
    private SpecialFieldType typeForName(String value)
    {
        SpecialFieldType rt;
        // Null or empty input gives null, which setName turns into IllegalArgumentException.
        if ((value == null) || (value.length() == 0))
        {
            return null;
        }
        // Exact, case-sensitive matches are tried one by one. This list must stay in step with the
        // names assigned in setSpecialType, so that setName accepts every name getName can return.
        if (value.equals("ContentLocale"))
            rt = SpecialFieldType.contentLocale;
        else if (value.equals("DataDate"))
            rt = SpecialFieldType.dataDate;
        else if (value.equals("DataTime"))
            rt = SpecialFieldType.dataTime;
        else if(value.equals("DataTimeZone"))
            rt =  SpecialFieldType.dataTimeZone; 
        else if (value.equals("FileAuthor"))
            rt = SpecialFieldType.fileAuthor;
        else if (value.equals("FileCreationDate"))
            rt = SpecialFieldType.fileCreationDate;
        else if (value.equals("Filename"))
            rt = SpecialFieldType.fileName;
        else if (value.equals("GroupNumber"))
            rt = SpecialFieldType.groupNumber;
        else if (value.equals("GroupSelection"))
            rt = SpecialFieldType.groupSelection;
        else if(value.equals("HPageNumber"))
            rt = SpecialFieldType.hPageNumber;
        else if (value.equals("ModificationDate"))
            rt = SpecialFieldType.modificationDate;
        else if (value.equals("ModificationTime"))
            rt = SpecialFieldType.modificationTime;
        else if(value.equals("PageNofM"))
            rt = SpecialFieldType.pageNOfM;
        else if (value.equals("PageNumber"))
            rt = SpecialFieldType.pageNumber;
        else if (value.equals("PrintDate"))
            rt = SpecialFieldType.printDate;
        else if (value.equals("PrintTime"))
            rt = SpecialFieldType.printTime;
        else if (value.equals("PrintTimeZone"))
            rt = SpecialFieldType.printTimeZone;
        else if (value.equals("RecordGroupNamePath"))
            rt = SpecialFieldType.recordGroupNamePath;
        else if (value.equals("GroupPath"))
            rt = SpecialFieldType.recordGroupPath;
        else if (value.equals("RecordKey"))
            rt = SpecialFieldType.recordKey;
        else if (value.equals("RecordNumber"))
            rt = SpecialFieldType.recordNumber;
        else if(value.equals("RecordSelection"))
            rt = SpecialFieldType.recordSelection;
        else if (value.equals("ReportComments"))
            rt = SpecialFieldType.reportComments;
        else if(value.equals("ReportPath"))
            rt = SpecialFieldType.reportPath;
        else if(value.equals("ReportTitle"))
            rt = SpecialFieldType.reportTitle;
        else if (value.equals("TotalPageCount"))
            rt = SpecialFieldType.totalPageCount;
        else if(value.equals("CurrentCEUserID"))
            rt = SpecialFieldType.currentCEUserID;
        else if(value.equals("CurrentCEUserName"))
            rt = SpecialFieldType.currentCEUserName;
        else if(value.equals("CurrentCEUserTimeZone"))
            rt = SpecialFieldType.currentCEUserTimeZone;
        else
            rt = null;
        // Any text that matched nothing gives null here, and the caller decides how to react.
        return rt;
    }

    
    // from the members mixin 
    @Override
    public ControllableMixin getControllableMixin()
    {
        // Returns the inherited mixin object itself, not a copy.
        return controllableMixin;
    }

    // a special field is never directly controllable
    @Override
    public void doControllerModification(Object context)
    {
        // isDirectlyControllable always returns false. With Java assertions enabled this line
        // throws AssertionError, and without them the method does nothing.
        assert isDirectlyControllable();
    }

    /**
     * No members are passed to the visitor, so a traversal treats a special field as a leaf.
     */
    @Override
    public void enumerateMembers(IMemberVisitor visitor)
    {        
    }

    /**
     * Always false, whatever the special type; doControllerModification asserts against this
     * value.
     */
    @Override
    public boolean isDirectlyControllable()
    {
        return false;
    }
}
