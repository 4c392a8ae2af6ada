/*
 * A join between two tables identified by alias, holding the join operator, the enforcement mode
 * and the field links that pair their columns. Every setter wraps its assignment in an IChange
 * handed to the ControllableMixin. readElement, createMember and enumerateMembers assign fields
 * directly instead. copyTo serves both clone and the copy constructor, and hasContent compares
 * aliases ignoring case. Under a controller, doControllerModification passes this join and a
 * replacement to the database controller's modifyTableJoin.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class TableJoin implements IXMLSerializable, ITableJoin, IClone, IControllable
{
    /**
     * Built with this join as its owner. It supplies makeChange for the setters, controller
     * propagation for new field links and the controller interface.
     */
    private final ControllableMixin controllableMixin = new ControllableMixin(this);

    private String sourceAlias = null;
    private String targetAlias = null;
    private FieldLinks fieldLinks = null;
    /**
     * Defaults apply to an empty join and to XML that lacks these elements: an inner join that is
     * not enforced.
     */
    private TableJoinOperator joinOperator = TableJoinOperator.innerJoin;
    private TableJoinEnforced enforceJoin = TableJoinEnforced.notEnforced;


    /**
     * Copies every member deeply through the given join's copyTo. The argument must not be null,
     * and the setters it calls go through makeChange.
     */
    public TableJoin( ITableJoin joinRowDef_tj )
    {
        joinRowDef_tj.copyTo( this, true );
    }

    public TableJoin()
    {
    }

    public Object clone( boolean deep )
    {
        TableJoin result = new TableJoin();
        this.copyTo( result, deep );
        return result;
    }

    public void copyTo (Object rhs, boolean deep )
    {
        if (rhs == null)
        {
            throw new NullPointerException();
        }

        // Any target that is not a TableJoin fails here with ClassCastException.
        TableJoin result  = (TableJoin) rhs;

        result.setSourceTableAlias(this.sourceAlias);
        result.setTargetTableAlias(this.targetAlias);
        // Links are duplicated only for a deep copy when this join has links. Otherwise the result
        // shares this join's links, or gets null.
        if (null != fieldLinks && deep)
        {
             // result.getFieldLinks creates empty links when none exist, so canCopyTo chooses
             // between copying into those links in place and replacing them with a clone.
             if (CloneUtil.canCopyTo( fieldLinks, result.getFieldLinks())) {
                    fieldLinks.copyTo( result.getFieldLinks(), deep);
                    }
            else {
                    result.setFieldLinks( (FieldLinks) fieldLinks.clone( deep ));
                }
        }
        else
        {
            result.setFieldLinks(fieldLinks);
        }
        result.setJoinOperator(this.joinOperator);
        result.setEnforceJoin(this.enforceJoin);
    }

    //
    // Implementation of Abstract methods in XMLSerializable.
    //

    public Object createMember(String elementName, Attributes sax_attributes, XMLSerializationContext context, Map h, boolean[] bChanged)
    {
        // ClassFactory builds the object from the element's attributes. Only a non-null object
        // under FieldLinks is kept, and it is assigned without makeChange.
        Object serializable_result = ClassFactory.createObject( sax_attributes, context, bChanged );

        if (elementName.equals("FieldLinks") && (serializable_result != null))
        {
            this.fieldLinks = (FieldLinks)serializable_result;
        }

        return serializable_result;

    }

    public void endElement( String elementName, Map h )
    {
    }

    public void startElement(String elementName, Map h, Attributes sax_attributes) {

    }

    public TableJoinOperator getJoinOperator()
    {
        return this.joinOperator;
    }

    /**
     * Creates empty links on demand, so callers never receive null. New links get this join's
     * controller before they are returned.
     */
    public FieldLinks getFieldLinks()
    {
        if( this.fieldLinks == null ) {
            this.fieldLinks = new FieldLinks();
            // propagate controller info to newly created FieldLinks
            this.controllableMixin.propagateController(this.fieldLinks);
        }

        return this.fieldLinks;
    }

    public String getSourceTableAlias()
    {
        return this.sourceAlias;
    }

    public TableJoinEnforced getEnforceJoin()
    {
        return this.enforceJoin;
    }

    public String getTargetTableAlias()
    {
        return this.targetAlias;
    }

    public boolean hasContent(Object rhs)
    {
        if (rhs == null)
        {
            return false;
        }
        // Any ITableJoin is accepted, not only TableJoin, and the other side is read through its
        // getters.
        if (rhs instanceof ITableJoin == false)
        {
            return false;
        }

        ITableJoin iam = (ITableJoin) rhs;

        // Operators and enforcement modes are compared by reference. This works because their
        // constructors are private and each value is a single shared constant.
        if (this.joinOperator != iam.getJoinOperator() )
        {
            return false;
        }
        if (this.enforceJoin != iam.getEnforceJoin() )
        {
            return false;
        }
        if (!CloneUtil.equalStringsIgnoreCase(this.sourceAlias, iam.getSourceTableAlias()))
        {
            return false;
        }
        if (!CloneUtil.equalStringsIgnoreCase(this.targetAlias, iam.getTargetTableAlias()))
        {
            return false;
        }
        // Calling getFieldLinks here creates empty links on this join if it had none, so a
        // comparison can change its state.
        if (CloneUtil.hasContent(this.getFieldLinks(), iam.getFieldLinks()) != true)
        {
            return false;
        }
        return true;
    }
    
    //
    // IXMLSerializable
    //

    private final static String typeName = "PriteRio.TableJoin";

    /**
     * Unknown element names are ignored. from_string throws IndexOutOfBoundsException for operator
     * or enforcement text it does not recognise.
     */
    public void readElement(String name, String value, Attributes sax_attributes, Map h) {

        if (name.equals("SourceTableAlias")) {
            this.sourceAlias = value;
            return;
        }
        if (name.equals("TargetTableAlias")) {
            this.targetAlias = value;
            return;
        }
        if (name.equals("JoinOperator")) {
            this.joinOperator = TableJoinOperator.from_string(value);
            return;
        }
        if (name.equals("EnforceJoin")) {
            this.enforceJoin = TableJoinEnforced.from_string(value);
            return;
        }

    }

    public void save (XMLWriter xml_writer, XMLSerializationContext context) throws IOException
    {
        xml_writer.writeStartElement( TableJoin.typeName, XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
        saveContents( xml_writer, context );
        xml_writer.writeEndElement( TableJoin.typeName );
    }

    public void save (XMLWriter xml_writer, String element_name, XMLSerializationContext context) throws IOException
    {
        xml_writer.writeStartObjectElement( element_name, "2", this, context );
        saveContents( xml_writer, context );
        xml_writer.writeEndElement( element_name );
    }

    public void saveContents (XMLWriter xml_writer, XMLSerializationContext context) throws IOException
    {
        // Enums are written as their toString text, which from_string parses back on load. The raw
        // fieldLinks field is written rather than getFieldLinks, so saving never creates empty
        // links.
        xml_writer.writeTextElement("SourceTableAlias", this.sourceAlias, null);
        xml_writer.writeTextElement("TargetTableAlias", this.targetAlias, null);
        xml_writer.writeEnumElement("JoinOperator", this.joinOperator, null);
        xml_writer.writeEnumElement("EnforceJoin", this.enforceJoin, null);
        xml_writer.writeObjectElement(this.fieldLinks, "FieldLinks", context);
    }

    public void setJoinOperator(TableJoinOperator joinOperator)
    {
        // Only the operator refuses null; the other setters accept it.
        if( joinOperator == null )
            throw new IllegalArgumentException();

        final TableJoinOperator rhs = joinOperator;

        // The value is captured in a final local so the anonymous IChange can assign it when the
        // mixin runs it.
        controllableMixin.makeChange( new IChange() {
            public void run() {
                TableJoin.this.joinOperator = rhs;
            }
        });
    }

    public void setFieldLinks(FieldLinks fieldLinks)
    {
        final FieldLinks rhs = fieldLinks;

        controllableMixin.makeChange( new IChange() {
            public void run() {
                TableJoin.this.fieldLinks = rhs;
            }
        });
    }

    public void setSourceTableAlias(String sourceTableAlias)
    {
        final String rhs = sourceTableAlias;

        controllableMixin.makeChange( new IChange() {
            public void run() {
                TableJoin.this.sourceAlias = rhs;
            }
        });
    }

    public void setEnforceJoin(TableJoinEnforced enforceJoin)
    {
        final TableJoinEnforced rhs = enforceJoin;

        controllableMixin.makeChange( new IChange() {
            public void run() {
                TableJoin.this.enforceJoin = rhs;
            }
        });
    }

   public void setTargetTableAlias(String targetTableAlias)
    {
        final String rhs = targetTableAlias;

        controllableMixin.makeChange( new IChange() {
            public void run() {
                TableJoin.this.targetAlias = rhs;
            }
        });
    }

    //
    // IControllable
    //

    public ControllableMixin getControllableMixin()
    {
        return controllableMixin;
    }

    public void doControllerModification( Object caller )
        throws ReportSDKException
    {
        // Only directly controllable objects reach this method, and isDirectlyControllable always
        // answers true here.
        assert isDirectlyControllable();

        // The caller must be an ITableJoin carrying the requested state. It is passed with this
        // join to modifyTableJoin.
        ITableJoin newTableJoin = (ITableJoin)caller;

        IEROMControllerInterface eromCtrlIntf = (IEROMControllerInterface)controllableMixin.getControllerInterface();

        eromCtrlIntf.getDatabaseController().modifyTableJoin( this, newTableJoin );
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }

    public void enumerateMembers(IMemberVisitor memberVisitor)
    {
        // The visitor's return value replaces fieldLinks directly, without makeChange.
        this.fieldLinks = memberVisitor.visit( this.fieldLinks, true );
    }
}
