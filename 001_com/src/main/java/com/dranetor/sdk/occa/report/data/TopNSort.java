package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Contains information about a single top or bottom N ranking sorting definition 
 * on a field. 
 * <p />
 * This is a ROM class in the Crystal.Report.Data hierarchy. 
 * <p>Top or bottom N ranking sorts, or Top N sorts, enable you to sort by 
 * a certain number of top or bottom ranking records. For example, 
 * the top 10 customers with the largest purchases for a particular region.</p>
 * <p>These sorts can use numeric or alphabetic ordering, and even use additional
 * formulas to further control the sorting. In other words, this object 
 * contains all the information necessary to perform the actual sort.</p>
 * <p> This class inherites necessary properties from Sort class
 */

public class TopNSort extends Sort implements ITopNSort, IClone
{
    // --- Constructors

    public TopNSort(ITopNSort obj)
    {
        // The source must accept a TopNSort in its copyTo; the copy is deep.
        obj.copyTo(this, true);
    }

    /**
     * Default Constructor
     */
    public TopNSort()
    {
    }

    // IClonable

    public Object clone(boolean memberwiseClone)
    {
        TopNSort newCopy = new TopNSort();
        this.copyTo(newCopy, memberwiseClone);
        return newCopy;
    }

    /**
     *  Copies this sort's properties into the given object.
     */
    public void copyTo(Object obj2modify, boolean doDeepCopy){
        // There is no group context at this level, so null is passed on to the base sort.
        copyContents(obj2modify, doDeepCopy, null);
    }
    /**
     *  Copies the base sort's and this sort's properties into the given object.
     */
    void copyContents(Object obj2modify, boolean doDeepCopy, IGroup group){
        // The base sort's properties are copied first; the target type is checked only after that.
        super.copyContents(obj2modify, doDeepCopy, group);

        //TopNSort
        if (!(obj2modify instanceof ITopNSort)) {
            // By this point the base copy may already have modified the target.
            throw new ClassCastException();
        }
        ITopNSort newModify = (ITopNSort) obj2modify;
        
        newModify.setNIndividualGroups(this.nIndividualGroups);
        newModify.setPercentageValue(this.percentageValue);
        newModify.setDiscardOthers(this.discardOthers);
        newModify.setNotInTopBottomName(this.notInTopBottomName);
        // On a shallow copy, or when there are no formulas, the target shares this reference,
        // including null.
        if ((this.conditionFormulas != null) && (doDeepCopy)) {
            // copy into the existing formulas where possible, else clone them
            if (CloneUtil.canCopyTo(this.conditionFormulas, newModify.getConditionFormulas())) {
                // getConditionFormulas on the target creates an empty collection if it has none.
                // This step copies into it in place.
                this.conditionFormulas.copyTo(newModify.getConditionFormulas(), doDeepCopy);
            } else {
                newModify.setConditionFormulas((com.dranetor.sdk.occa.report.data.TopNConditionFormulas)
                    this.conditionFormulas.clone(doDeepCopy));
            }
        } else {
            newModify.setConditionFormulas(this.conditionFormulas);
        }
        // Each setter runs through the target's controllableMixin, so a controlled target records
        // these as changes.
        newModify.setWithTies(this.withTies);
    }

    // IXMLSerializable
    /** 
     * Read a Member that is an XML serialization.  
     * 
     * 
     * @see com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String,
     *      org.xml.sax.Attributes,
     *      com.dranetor.xml.serialization.XMLSerializationContext,
     *      java.util.Map, boolean[])
     */
    public Object createMember(String tagName, 
                               Attributes attrs, 
                               XMLSerializationContext context, 
                               Map memberTagsRead, 
                               boolean[] rgfMemberUnderstood)
    {
        Object ret = null;
        if (tagName.equals("ConditionFormulas")) { //$NON-NLS-1$
            // Only the "ConditionFormulas" tag is handled here; every other tag goes to the base
            // sort.
            ret = ClassFactory.createObject(attrs, context, rgfMemberUnderstood);
            if (ret != null) {
                // A null result leaves any existing formulas in place.
                this.conditionFormulas = (TopNConditionFormulas) ret;
            }
        } else {
            ret = super.createMember(tagName, attrs, context, memberTagsRead, rgfMemberUnderstood);
        }
        return ret;
    }

    /** 
     * End an Element that is an XML serialization.  
     * Nothing is done here for this sort.
     * 
     * @param tagName The name of the start tag
    */
    public void endElement(String tagName, Map memberTagsRead) {
    }
    
    /** 
     * <p>ROM Help Text:</p>
     * <p>This property indicates if you want to discard the records/groups that are not 
     * included in the Top/Bottom N.</p>
     * <p>Gets the discardOthers property.</p>
     * @return True to have discarded records/groups that are not included in the Top/Bottom N. False otherwise.
     */
    public boolean getDiscardOthers()
    {
        return discardOthers;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This property identifies the number of top/bottom N groups 
     * you want to group other records/groups into.</p>
     * <p>Gets the nIndividualGroups property.</p>
     * @return The number of groups to hold other records. 
     */
    public int getNIndividualGroups()
    {
        return nIndividualGroups;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This property identifies the percentage threshold for the Top/Bottom N sort.</p>
     * <p>Gets the percentageValue property.</p>
     * @return The percentage threshold.
     */
    public double getPercentageValue()
    {
        return percentageValue;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This property gets the name used to display the group containing other records/groups.</p>
     * <p>Gets the notInTopBottomName property.</p>
     * @return The name used to display the group containing 
     * records/groups that do not comply to the Top Bottom N sort.
     */
    public String getNotInTopBottomName()
    {
        return notInTopBottomName;
    }

    /** 
     * <p>ROM Help Text:</p>
     * <p>This function checks if the TopNSort object has any content.</p>
     * <p>Used to determine if the TopNSort header has any content.</p>
     * @param obj The object to compare against for content
     * @return True if the specified object contains content, false otherwise.
     */
    public boolean hasContent(Object obj)
    {
        // Comparison without a group context.
        return this.hasContentInGroup(obj, null);
    }

    /** 
     * Compares the content, including the base sort's, in the context of the given group.
     */
    boolean hasContentInGroup(Object obj, IGroup group){
        /*
         * object might be null
         */
        if (obj == null) {
            // Null never matches.
            return false;
        }

        if (!(obj instanceof ITopNSort)) {
            return false;
        }
        ITopNSort compareObj = (ITopNSort) obj;
        
        //check the base class properties first
        if (! super.hasContentInGroup(compareObj, group)) {
            return false;
        }

        //now on to our specific contents...top level all the simple properties:
        if (this.getNIndividualGroups() != compareObj.getNIndividualGroups()) {
            return false;
        }
        // This uses exact double equality, so 50.0 and 50.000001 count as different.
        if (this.percentageValue != compareObj.getPercentageValue()) {
            return false;
        }
        if (this.getDiscardOthers() != compareObj.getDiscardOthers()) {
            return false;
        }
        if (! CloneUtil.equalStrings(this.getNotInTopBottomName(), compareObj.getNotInTopBottomName())) {
            return false;
        }
        // check condition formulas now       
        if (! CloneUtil.hasContent(this.getConditionFormulas(), compareObj.getConditionFormulas())) {
            return false;
        }
        if (this.getWithTies() != compareObj.getWithTies()) {
            return false;
        }
    
        return true;
    }

    /** 
     * Read a simple Element that is an XML serialization.  
     * The base sort reads its own elements first.
     * 
     * @param tagName The name of the start tag
    */
    public void readElement(String tagName, 
                            String data,
                            Attributes attrs, 
                            Map memberTagsRead) {
        // The base sort sees every tag first. The tags below are handled in addition to whatever
        // it does.
        super.readElement(tagName, data, attrs, memberTagsRead);
        if (tagName.equals("NotInTopBottomName")) { //$NON-NLS-1$
            this.notInTopBottomName = data;
        } else if (tagName.equals("NIndividualGroups")) { //$NON-NLS-1$
            // A malformed number fails inside XMLConverter and aborts the read.
            this.nIndividualGroups = XMLConverter.getInt(data);
        } else if (tagName.equals("PercentageValue")) { //$NON-NLS-1$
            this.percentageValue = XMLConverter.getDouble(data);
        } else if (tagName.equals("DiscardOthers")) { //$NON-NLS-1$
            this.discardOthers = XMLConverter.getBooleanValue(data);
        } else if (tagName.equals("WithTies")) { //$NON-NLS-1$
           this.withTies = XMLConverter.getBooleanValue(data);
        } 
    }

    /**
     * Serialize using XMLSerialization
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException{
        writer.writeStartElement("PriteRio.TopNSort", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.TopNSort");
    }
    
    /**
     * Save this element as a member of a composition containing class
     * 
     * @param writer the writer to save into
     * @param tagName the tag that surrounds this object in XML
     * @param context the context of the serialization (namespace, etc)
     * @exception java.io.IOException in accordance with interface
     */
    public void save(XMLWriter writer, String tagName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(tagName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    /**
     * Save the contents of this element 
     * @param writer XMLSerialization writer 
     * @param context Context used to identify context of the serialization
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        writer.writeBooleanElement("DiscardOthers", this.discardOthers, null); //$NON-NLS-1$

        writer.writeIntElement("NIndividualGroups", this.nIndividualGroups, null); //$NON-NLS-1$

        writer.writeDoubleElement("PercentageValue", this.percentageValue, null); //$NON-NLS-1$

        writer.writeTextElement("NotInTopBottomName", this.notInTopBottomName, null); //$NON-NLS-1$
           
        // An empty collection is written as null, the same as a missing one. Either way it reads
        // back as null.
        writer.writeObjectElement((this.conditionFormulas != null && this.conditionFormulas.count() > 0 ? this.conditionFormulas : null), "ConditionFormulas", context); //$NON-NLS-1$
        
        writer.writeBooleanElement("WithTies", this.withTies, null); //$NON-NLS-1$
    }
    
    /**
     * <p>ROM Help Text:</p>
     * <p>This property indicates if you want to discard the records/groups that are not included in the Top/Bottom N.</p>
     * <p>Sets the discardOthers property.</p>
     * @param discardOthersIn True to have discarded records/groups that are not included in the Top/Bottom N. False otherwise.
     */
    public void setDiscardOthers(final boolean discardOthersIn)
    {
        // Changes go through the mixin rather than a direct assignment, so a controlled sort can
        // route or veto them.
        this.controllableMixin.makeChange(
            new IChange(){
                public void run() {
                    TopNSort.this.discardOthers = discardOthersIn;
                }
            }
        );
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This property identifies the number of top/bottom N groups you want to group other records/groups into.</p>
     * <p>Sets the nIndividualGroups property.</p>
     * @param numberOfGroups The number of groups to hold other records. 
     */
    public void setNIndividualGroups(final int numberOfGroups)
    {
        this.controllableMixin.makeChange(
            new IChange(){
            public void run() {
                TopNSort.this.nIndividualGroups = numberOfGroups;
            }
        }
    );
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This property identifies the percentage threshold for the Top/Bottom N sort.</p>
     * <p>Sets the percentageValue property.</p>
     * @param percent The percentage threshold.
     */
    public void setPercentageValue(final double percent)
    {
        this.controllableMixin.makeChange(
            new IChange(){
                public void run() {
                    TopNSort.this.percentageValue = percent;
                }
            }
        );
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This property sets the name used to display the group containing other records/groups.</p>
     * <p>Sets the notInTopBottomName property.</p>
     * @param name The name used to display the group containing records/groups that do not comply to the Top Bottom N sort.
     */
    public void setNotInTopBottomName(final String name)
    {
        this.controllableMixin.makeChange(
            new IChange(){
                public void run() {
                    TopNSort.this.notInTopBottomName = name;
                }
            }
        );
    }

    /** 
     * Start an Element that is an XML serialization.  
     * Nothing is done here for this sort.
     * 
     * @param tagName The name of the start tag
    */
    public void startElement(String tagName, Map memberTagsRead, 
                             Attributes attrs) {
        
    }
    
    /**
     * <p>ROM Help Text:</p>
     * <p>Gets the condition formulas of this sort, creating them if needed.</p>
     * @return the ConditionFormula collection.
     */
    public TopNConditionFormulas getConditionFormulas()
    {
        if (this.conditionFormulas == null) {
            this.conditionFormulas = new TopNConditionFormulas();
            // A newly created collection joins this sort's controller, so later edits to it are
            // controlled too. Calling this getter can therefore modify the sort.
            this.controllableMixin.propagateController(this.conditionFormulas);
        }
        return this.conditionFormulas;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>Sets the conditionFormulas property.</p>
     * @param theConditionFormulas the ConditionFormula collection.
     */
    public void setConditionFormulas(final TopNConditionFormulas theConditionFormulas)
    {
        this.controllableMixin.makeChange(
            new IChange(){
            public void run() {
                TopNSort.this.conditionFormulas = theConditionFormulas;
            }
        }
    );
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This returns whether or not to include ties in the other group when you perform a Top/Bottom N based on percentage.</p>
     * <p>Gets the WithTies property.</p>
     * @return True to include ties in the other. False otherwise.
     */
    public boolean getWithTies()
    {
        return this.withTies;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This sets whether or not to include ties in the other group when you perform a Top/Bottom N based on percentage.</p>
     * <p>Sets the WithTies property.</p>
     * @param value True to include ties in the other group. False otherwise.
     */
    public void setWithTies(final boolean value)
    {
        this.controllableMixin.makeChange(
            new IChange(){
            public void run() {
                TopNSort.this.withTies = value;
            }
        }
    );
    }

    /** 
     * Traverses the base sort's members and the condition formulas and 
     * gives the visitor a look.
     */
    public void enumerateMembers(IMemberVisitor visitor) {
        super.enumerateMembers(visitor);
        // The visitor may replace the formulas; its result is stored back.
        this.conditionFormulas = visitor.visit(conditionFormulas, true);
    }
    
    // private    
    
    /**
     * Name used to display the group containing records/groups that do not comply to the Top Bottom N sort. 
     */
    private String notInTopBottomName = null;
    
    /**
     * This identifies the number of Top/Bottom N groups you want to group other records/groups into.
     */
    private int nIndividualGroups = 5; //defaults to show top/bottom 5
    
    /**
     * This identifies the percentage threshold for the Top/Bottom N. Only applicable if Top/Bottom 
     * N is performed on percentages.
     */
    private double percentageValue = 50.00;
    
    /**
     * If true, records/groups that are not included in the Top/Bottom N sort are discarded.
     */
    private boolean discardOthers = false;
    
    /**
     * Contains the condition formulas of this sort.
     */
    private TopNConditionFormulas conditionFormulas = null;
    
    /** 
     * Whether to include ties in the "other" group.
     */
    private boolean withTies;
}
