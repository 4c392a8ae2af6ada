package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.DBUtils;
import com.dranetor.reports.queryengine.IRangeInfoNode;
import com.dranetor.reports.queryengine.IRangeInfoNodeFactory;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.queryengine.IRowsetColumn;
import com.dranetor.reports.queryengine.NullLookupValueException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.RangeInfoNodeHelper;
import com.dranetor.reports.queryengine.RowsetColumn;
import com.dranetor.reports.queryengine.RowsetException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompositeQuery implements IDFQuery
{
    /**
     * The one shared factory is handed to every node's helper, so nodes the helper creates are
     * also RangeInfoNode objects.
     */
    private static IRangeInfoNodeFactory<IField, RangeInfoNode> rangeInfoNodeFactory = new RangeInfoNodeFactory();

    /**
     * Delegates every member to the wrapped field. Only its type matters: getCurrentValueForField
     * checks it to route a column value through getLinkValue. It inherits Object's equals, so a
     * LinkField never equals the field it wraps, and list lookups such as contains treat them as
     * different fields.
     */
    private static final class LinkField implements IField
    {
        private final IField field;

        public LinkField(IField field)
        {
            this.field = field;
        }

        public ValueType getBaseValueType()
        {
            return field.getBaseValueType();
        }

        public String getDescription()
        {
            return field.getDescription();
        }

        public FieldKey getFieldKey()
        {
            return field.getFieldKey();
        }

        public int getFieldSize()
        {
            return field.getFieldSize();
        }

        public String getFullName()
        {
            return field.getFullName();
        }

        public ValueType getFullValueType()
        {
            return field.getFullValueType();
        }

        public String getLowerFullName()
        {
            return field.getLowerFullName();
        }

        public String getName()
        {
            return field.getName();
        }

        public boolean isConstantField()
        {
            return field.isConstantField();
        }

        public boolean isRecurringField()
        {
            return field.isRecurringField();
        }

        public String getFormulaForm()
        {
            return field.getFormulaForm();
        }

        public FormulaValueType getFormulaValueType()
        {
            return field.getFormulaValueType();
        }
    }

    static class RangeInfoNode implements IRangeInfoNode<IField, RangeInfoNode>
    {
        private final RangeInfoNodeHelper<IField, RangeInfoNode> nodeHelper;
        private IField field;
        private RangeNodeType nodeType;
        private RangeOperator operator;
        private CrystalValue value;
        private Collection<RangeInfoNode> childNodes;

        /**
         * childNodes is created before the helper, which receives this partly built node.
         */
        public RangeInfoNode()
        {
            childNodes = new ArrayList<RangeInfoNode>();
            nodeHelper = new RangeInfoNodeHelper<IField, RangeInfoNode>(rangeInfoNodeFactory, this);
        }

        public RangeNodeType getNodeType()
        {
            return this.nodeType;
        }

        public void setNodeType(RangeNodeType value) throws QueryEngineException
        {
            this.nodeType = value;
        }

        public IField getField() throws QueryEngineException
        {
            return this.field;
        }

        public void setField(IField value) throws QueryEngineException
        {
            this.field = value;
        }

        public RangeOperator getOperator()
        {
            return this.operator;
        }

        public void setOperator(RangeOperator value) throws QueryEngineException
        {
            this.operator = value;
        }

        public CrystalValue getValue()
        {
            return this.value;
        }

        public void setValue(CrystalValue value) throws QueryEngineException
        {
            this.value = value;
        }

        public Collection<RangeInfoNode> getChildNodes() throws QueryEngineException
        {
            return this.childNodes;
        }

        public void addChildNode(RangeInfoNode node)
        {
            this.childNodes.add(node);
        }

        public void clearChildInfo()
        {
            this.childNodes.clear();
        }

        public void appendANDedCriteria(RangeInfoNode node) throws QueryEngineException
        {
            nodeHelper.appendCriteria(RangeNodeType.and, node);
        }

        public void appendORedCriteria(RangeInfoNode node) throws QueryEngineException
        {
            nodeHelper.appendCriteria(RangeNodeType.or, node);
        }

        /**
         * Get the fields used in the passed-in RangeInfoNode structures
         */
        public static void GetRangeInfoFields(RangeInfoNode node, List<IField> rangeFields,
                                                         boolean includeParamFields)
        {
            if ( node == null )
                return;

            // Fields are collected in first-seen order without duplicates, judged by equals.
            // Parameter fields are left out unless includeParamFields is set. If an exception is
            // swallowed below, the fields added before it stay in the list.
            try
            {
                RangeNodeType nodeType = node.getNodeType();

                switch ( nodeType.value() )
                {
                    case 1: // and, or
                    case 2:
                    case 3: // not
                        Collection<RangeInfoNode> childNodes = node.getChildNodes();

                        for (RangeInfoNode childNode : childNodes)
                        {
                            GetRangeInfoFields(childNode, rangeFields, includeParamFields);
                        }
                        break;
                    case 4: // field range
                        IField field = node.getField();

                        if ( field != null )
                        {
                            // Add the field to a list if it is not already there
                            if (!rangeFields.contains(field))
                            {
                                // Filter out parameter fields unless they are to be included
                                if (includeParamFields || !(field instanceof IDFParameter))
                                    rangeFields.add(field);
                            }
                        }
                        break;
                    default:
                        CrystalAssert.ASSERT(false);
                        break;
                }
            }
            catch (QueryEngineException e)
            {
                //should never happen
                CrystalAssert.ASSERT(false);
                //just ignore if it ever does
            }
        }

        /**
         * Copy a multi-level tree of RangeInfoNode objects
         */
        static RangeInfoNode CopyRangeInfo(RangeInfoNode rangeInfo) throws QueryEngineException
        {
            RangeInfoNode rangeInfoCopy = null;
            RangeInfoNode childRangeInfo = null;
            IField        field;
            RangeOperator operator;
            CrystalValue value;

            if ( rangeInfo == null )
                return null;

            // Only the node tree is new. The copy refers to the same field, operator and value
            // objects as the original.
            rangeInfoCopy = new RangeInfoNode();
            RangeNodeType node = rangeInfo.getNodeType();

            rangeInfoCopy.setNodeType(node);

            switch ( node.value() )
            {
                case 1: // and, or
                case 2:
                case 3: // not
                    Collection<RangeInfoNode> childNodes = rangeInfo.getChildNodes();

                    for (RangeInfoNode childNode : childNodes)
                    {
                        CrystalAssert.ASSERT(childNode != null);
                        childRangeInfo = CopyRangeInfo(childNode);

                        rangeInfoCopy.addChildNode(childRangeInfo);
                    }
                    break;
                case 4: // field range
                    field    = rangeInfo.getField();
                    operator = rangeInfo.getOperator();
                    value    = rangeInfo.getValue();

                    rangeInfoCopy.setField(field);
                    rangeInfoCopy.setOperator(operator);
                    rangeInfoCopy.setValue(value);
                    break;
                default:
                    // An unknown node type yields null, which a recursive caller then adds as a
                    // child of its copy.
                    CrystalAssert.ASSERT(false);
                    return null;
            }

            return rangeInfoCopy;
        }
    }

    static class RangeInfoNodeFactory implements IRangeInfoNodeFactory<IField, RangeInfoNode>
    {
        public RangeInfoNode createRangeInfoNode()
        {
            return new RangeInfoNode();
        }

        public CrystalValue createFieldValue(IField field)
        {
            return new FieldValue(field);
        }
    }

    /**
     * Holds a field where a range value would otherwise hold a constant, so the comparand is
     * another field. Equality is by identity of the wrapped field and hashCode follows that field,
     * so equal values hash alike. Every encoding and storing method throws
     * UnsupportedOperationException, so a range tree holding one cannot be stored or archived.
     */
    static class FieldValue extends CrystalValue
    {
        public final IField field;

        public FieldValue(IField field)
        {
            this.field = field;
        }

        public ValueType getValueType()
        {
            return field.getFullValueType();
        }

        /**
         * Orders by field name only. The other object must also be a FieldValue, or the cast
         * throws ClassCastException.
         */
        public int compareTo(Object paramObject)
        {
            return field.getName().compareTo(((FieldValue) paramObject).field.getName());
        }

        /**
         * The comparator is ignored, so names always compare with String's own ordering.
         */
        public int compareTo(Object paramObject, Comparator<String> paramComparator)
        {
            return compareTo(paramObject);
        }

        public boolean equals(Object paramObject, boolean ignored)
        {
            if (paramObject == null || !paramObject.getClass().equals(getClass()))
                return false;

            return field == ((FieldValue) paramObject).field;
        }

        public int hashCode(boolean ignored)
        {
            return field.hashCode();
        }

        public String toString()
        {
            return field.toString();
        }

        public int getEncodedSize(ValueType paramValueType)
        {
            throw new UnsupportedOperationException();
        }

        public int getEncodedSizeForArchive(ValueType paramValueType)
        {
            throw new UnsupportedOperationException();
        }

        public void store(ValueType paramValueType, ExtendedDataOutput paramExtendedDataOutput) throws IOException
        {
            throw new UnsupportedOperationException();
        }

        public void storeToArchive(ValueType paramValueType, IOutputArchive paramIOutputArchive) throws ArchiveException
        {
            throw new UnsupportedOperationException();
        }
    }

    abstract static class RowsetBase implements IRowset
    {
        /**
         * The columns of the rowset keyed by the full names of their fields; built on first use.
         */
        protected Map<String, IRowsetColumn> fieldToColumnMap = null;

        /** The logical position of the rowset */
        protected int position = Integer.MAX_VALUE;

        /** Indicates whether string data comparisons are to be case sensitive. */
        protected boolean caseSensitiveStringData = false;

        class BooleanFlag
        {
            boolean flag;
        }

        /**
         * Each call makes a new Row that reads through this rowset. Its values are those at the
         * rowset's position when getValue is called, not when the row was made.
         */
        public IRow getRow()
        {
            return new Row(this);
        }

        /**
         * Returns a boolean indicating whether the rowset is currently positioned on the first row.
         * @return a boolean indicating whether the rowset is currently positioned on the first row.
         */
        public boolean onFirstRow()
        {
            // Positions count from 1. The initial position, Integer.MAX_VALUE, is never the first
            // row.
            return this.position == 1;

        }

        /**
         * Returns a boolean indicating whether the rowset is currently positioned on the last row.
         * @return a boolean indicating whether the rowset is currently positioned on the last row.
         */
        public boolean onLastRow()
        {
            return this.position == 2147483637;
        }

        /**
         * Builds range info from the provided LinkNode object
         */
        protected RangeInfoNode buildRangeInfoForLinkNode(LinkNode node)
            throws QueryEngineException
        {
            if (node == null)
                return null;

            LinkOperator linkOperatorValue = node.getLinkOperator();
            LinkNode fromSubtreeLinkNode;
            LinkNode toSubtreeLinkNode;
            LinkOperandType fromOperand;
            LinkOperandType toOperand;
            IDFField fromField;
            IDFField toField;
            CrystalValue fromFieldValueFromParent = null;
            CrystalValue toFieldValueFromParent   = null;
            RangeInfoNode rangeInfoNode1;
            RangeInfoNode rangeInfoNode2;

            // Process this node.  If the link operator is either AND or OR, then we assume that this
            // node has a subtree on either side of it.
            switch ( linkOperatorValue.value() )
            {
                case 1 : // and
                case 2 : // or
                    fromOperand     = node.getFromOperandType();
                    toOperand       = node.getToOperandType();

                    // And/or nodes must have a subtree on both sides. A field or literal operand
                    // here is rejected, not ignored.
                    if ( toOperand != LinkOperandType.subtree ||
                         fromOperand != LinkOperandType.subtree )
                    {
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000823",
                                                  "",QueryEngineResources.getFactory(),"UnableToLinkChildToParentRowset");
                    }

                    fromSubtreeLinkNode = node.getFromSubtree();
                    toSubtreeLinkNode   = node.getToSubtree();

                    if ( fromSubtreeLinkNode == null || toSubtreeLinkNode == null )
                    {
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000824",
                                                  "",QueryEngineResources.getFactory(),"UnableToLinkChildToParentRowset");
                    }

                    // Both subtrees are built before they are combined, so an exception in either
                    // aborts the whole link. The other side's criteria are appended to the
                    // from-side node, which is the one returned.
                    rangeInfoNode1 = buildRangeInfoForLinkNode(fromSubtreeLinkNode);
                    rangeInfoNode2 = buildRangeInfoForLinkNode(toSubtreeLinkNode);

                    if (linkOperatorValue == LinkOperator.and)
                        rangeInfoNode1.appendANDedCriteria(rangeInfoNode2);
                    else
                        rangeInfoNode1.appendORedCriteria(rangeInfoNode2);

                    return rangeInfoNode1;
                // Comparison operators have the values 4 through 128, one bit each. Each such node
                // must be a leaf whose operands are only fields or literals.
                case 4:   // equal
                case 8:   // not equal
                case 16:  // less than
                case 32:  // less than or equal
                case 64:  // greater than
                case 128: // greater than or equal
                    fromOperand     = node.getFromOperandType();
                    toOperand       = node.getToOperandType();

                    if ( fromOperand  == LinkOperandType.subtree ||
                         toOperand    == LinkOperandType.subtree )
                    {
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000825",
                                                  "",QueryEngineResources.getFactory(),"UnableToLinkChildToParentRowset");
                    }

                    fromField   = null;
                    toField     = null;

                    if (fromOperand == LinkOperandType.field)
                    {
                        fromField = node.getFromField();

                        if (fromField == null)
                        {
                            CrystalAssert.ASSERT(false);
                            throw new RowsetException("JRC00000826",
                                                      "",QueryEngineResources.getFactory(),"UnableToLinkChildToParentRowset");
                        }

                        BooleanFlag flag = new BooleanFlag();

                        // A field found in an ancestor rowset is replaced by that ancestor's
                        // current value and then dropped as a field, so it acts as a literal. Only
                        // a field found in no parent stays as a field of this rowset. The flag,
                        // not a null return, tells the two cases apart, because a matching column
                        // may itself hold null.
                        fromFieldValueFromParent = getValueForParentRowsetColumn(fromField, flag);

                        if (flag.flag)
                            fromField = null;
                    }
                    else
                    {
                        if (fromOperand != LinkOperandType.literal)
                        {
                            CrystalAssert.ASSERT(false);
                            throw new RowsetException("JRC00000827",
                                                      "",QueryEngineResources.getFactory(),"UnableToLinkChildToParentRowset");
                        }

                        // If the "from" operand is a literal - i.e. is a CrystalValue - then store it in our
                        // fromFieldValueFromParent variable
                        fromFieldValueFromParent = node.getFromValue();
                    }

                    if (toOperand == LinkOperandType.field)
                    {
                        toField = node.getToField();

                        if (toField == null)
                        {
                            CrystalAssert.ASSERT(false);
                            throw new RowsetException("JRC00000828",
                                                      "",QueryEngineResources.getFactory(),"UnableToLinkChildToParentRowset");
                        }

                        BooleanFlag flag = new BooleanFlag();

                        toFieldValueFromParent = getValueForParentRowsetColumn(toField, flag);

                        if (flag.flag)
                            toField = null;
                    }
                    else
                    {
                        if (toOperand != LinkOperandType.literal)
                        {
                            CrystalAssert.ASSERT(false);
                            throw new RowsetException("JRC00000829",
                                                      "",QueryEngineResources.getFactory(),"UnableToLinkChildToParentRowset");
                        }

                        // If the "to" operand is a literal - i.e. is a CrystalValue - then store it in our
                        // toFieldValueFromParent variable
                        toFieldValueFromParent = node.getToValue();
                    }

                    // Reached when both operands were literals or were resolved from parent
                    // rowsets. Nothing in the link then refers to this rowset, so no range can be
                    // built.
                    if (fromField == null && toField == null)
                    {
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000830",
                                                  "",QueryEngineResources.getFactory(),"UnableToLinkChildToParentRowset");
                    }

                    RangeOperator operator = RangeOperator.equal;
                    IField rangeField = null;
                    CrystalValue rangeValue = null;
                    boolean linkFieldOnLeft = false;

                    // Decide which operand is a field, and which operand is a literal - if they
                    // are both fields, then choose one to be part of the rangeField and rangeValue pair
                    // and the other field to be part of the FieldValue constructed below.
                    //
                    // If toField is also non-null, the range info is no longer fully constant, so
                    // the value is a FieldValue for that field; at computation time its current
                    // value is substituted for the FieldValue object.
                    if (fromField != null)
                    {
                        rangeField = fromField;
                        linkFieldOnLeft = true;

                        // When both sides remain fields of this rowset, the from field always
                        // takes the range-field slot. The to field goes into the value as a
                        // FieldValue.
                        if (toField != null)
                            rangeValue = new FieldValue(toField);
                        else
                            rangeValue = toFieldValueFromParent;
                    }
                    else
                    {
                        rangeField = toField;
                        linkFieldOnLeft = false;
                        rangeValue = fromFieldValueFromParent;
                    }

                    // rangeValue is null when the matching parent column holds null or the literal
                    // itself is null. The link then fails instead of building a range against
                    // null.
                    if (rangeValue == null)
                        throw new NullLookupValueException("JRC00000831");

                    // When the field is the right operand of the link, the range operator is reversed.
                    switch ( linkOperatorValue.value() )
                    {
                        case 4 :
                            operator = RangeOperator.equal;
                            break;
                        case 8 :
                            operator = RangeOperator.notEqual;
                            break;
                        // Example: for the link 5 > child.y, where 5 came from the parent, the
                        // field is on the right. The range therefore becomes child.y lessThan 5.
                        // The other ordered operators are mirrored the same way.
                        case 64 :
                            if ( linkFieldOnLeft )
                                operator = RangeOperator.greaterThan;
                            else
                                operator = RangeOperator.lessThan;

                            break;
                        case 128 :
                            if ( linkFieldOnLeft )
                                operator = RangeOperator.notLessThan;
                            else
                                operator = RangeOperator.notGreaterThan;

                            break;
                        case 16:
                            if ( linkFieldOnLeft )
                                operator = RangeOperator.lessThan;
                            else
                                operator = RangeOperator.greaterThan;
                            break;
                        case 32:
                            if ( linkFieldOnLeft )
                                operator = RangeOperator.notGreaterThan;
                            else
                                operator = RangeOperator.notLessThan;
                            break;
                        default:
                            // Not reached, since only comparison operators get here.
                            break;
                    }

                    RangeInfoNode rangeInfoNode;

                    rangeInfoNode = new RangeInfoNode();

                    // Build a field range node comparing the field with the value
                    rangeInfoNode.setNodeType(RangeNodeType.fieldRange);
                    rangeInfoNode.setField(getLinkField(rangeField));
                    rangeInfoNode.setOperator(operator);
                    rangeInfoNode.setValue(getLinkValue(rangeValue));

                    return rangeInfoNode;
                default:
                    throw new RowsetException("JRC00000832", "",
                            QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
            }
        }

        /**
         * Walk up our linked list of parent rowsets looking for a column whose field matches
         * the passed in field and return that column's value.
         * @param field - the field to search for
         * @param flag - true if we find the field in the parent rowsets; otherwise false.
         * @return the value of the matching column in the first parent rowset where it is found.
         */
        CrystalValue getValueForParentRowsetColumn(IField field, BooleanFlag flag)
            throws QueryEngineException
        {
            IRowset rowset = null;

            // Reset first so the caller never sees a stale true when no match is found or there is
            // no parent.
            flag.flag = false;

            rowset = getParentRowset();

            if (rowset == null)
                return null;

            while(rowset != null)
            {
                Iterable<IRowsetColumn> columns = rowset.getColumns();

                for (IRowsetColumn column : columns)
                {
                    IField columnField = column.getField();

                    // Names are matched ignoring case here, unlike the exact-name map in
                    // getRowsetColumnForField. The nearest ancestor with a match wins, and this
                    // rowset's own columns are never searched.
                    if (columnField.getFullName().compareToIgnoreCase(field.getFullName())  == 0)
                    {
                        flag.flag = true;
                        return column.getValue();
                    }
                }

                rowset = rowset.getParentRowset();
            }

            return null;
        }

        /**
         * Determines if the passed-in set of range info is valid for the rowset.
         */
        boolean checkRangeInfoCriteria(RangeInfoNode rangeInfo) throws QueryEngineException
        {
            if ( rangeInfo == null )
                return true;

            RangeNodeType nodeType = rangeInfo.getNodeType();

            switch ( nodeType.value() )
            {
                case 1: // and, or
                case 2:

                    boolean result;

                    // With no children, an "and" node evaluates to true and an "or" node to false.
                    Collection<RangeInfoNode> childNodes = rangeInfo.getChildNodes();

                    for (RangeInfoNode childNode : childNodes)
                    {
                        CrystalAssert.ASSERT(childNode != null);
                        result = checkRangeInfoCriteria(childNode);

                        if (nodeType == RangeNodeType.and)
                        {
                            // "and" processing
                            if (!result)
                                // return as soon as we know we are false
                                return false;
                        }
                        else
                        {
                            // "or" processing
                            if (result)
                                // "or" is true even if only one child is true
                                return true;
                        }
                    }

                    // If we're anding, we got here, return true.
                    // If we're oring, we got here, return false.
                    if (nodeType == RangeNodeType.and)
                        return true;
                    else
                        return false;
                case 3: // not
                    // Go inside and invert the range info
                    Collection<RangeInfoNode> childNodesForNot = rangeInfo.getChildNodes();
                    Iterator<RangeInfoNode> iter = childNodesForNot.iterator();

                    // Only the first child of a "not" node is evaluated; any further children are
                    // ignored.
                    if (iter.hasNext())
                    {
                        RangeInfoNode childNode = iter.next();

                        result = checkRangeInfoCriteria(childNode);
                        return !result;
                    }

                    // technically, if there are no children in a "not" node, that means
                    // all nodes pass.  Return true here then.  However, this is an error condition

                    return true;
                case 4: // field range
                    // The field's value comes from the rowset's current row, and string comparison
                    // follows caseSensitiveStringData.
                    IField field = rangeInfo.getField();
                    CrystalValue value = rangeInfo.getValue();

                    // The value is compared with any fields in it replaced by their current values.
                    return DBUtils.IsValueInRange( getCurrentValueForField(field),
                                                   substituteValuesForFields(value),
                                                   rangeInfo.getOperator(),
                                                   caseSensitiveStringData );
                default:

                    // We shouldn't ever get here
                    CrystalAssert.ASSERT(false);
                    throw new RowsetException("JRC00000833",
                                              "",QueryEngineResources.getFactory(),"UnableToEvaluateRangeInfoCriteria");
            }
        }

        /**
         * Utility function for retrieving the <code>RowsetColumn</code> from the current
         * row with the specified field.
         *
         * @param field The field object.
         * @return The column value to the field.  <b>null</b> if it's not available.
         */
        synchronized IRowsetColumn getRowsetColumnForField(IField field) throws QueryEngineException
        {
            // The map is built once, on the first call, from the columns present at that time;
            // columns added later are not seen. The method is synchronized so concurrent first
            // calls do not build it twice. If two columns share a full name and asserts are off,
            // the later column wins.
            if (this.fieldToColumnMap == null)
            {
                // Cache the columns in a Map keyed by the full names of their fields
                this.fieldToColumnMap = new HashMap<String, IRowsetColumn>();
                Iterable<IRowsetColumn> baseColumns = getColumns();

                for (IRowsetColumn column : baseColumns)
                {
                    CrystalAssert.ASSERT(column != null);

                    IField columnField = column.getField();

                    CrystalAssert.ASSERT(columnField != null);

                    // Each field name is expected to appear only once.
                    CrystalAssert.ASSERT(!this.fieldToColumnMap.containsKey(columnField.getFullName()));

                    this.fieldToColumnMap.put(columnField.getFullName(), column);
                }
            }

            // Lookup is by exact, case-sensitive full name and gives null when no column matches.
            return this.fieldToColumnMap.get(field.getFullName());
        }

        /**
         * Returns the current value of the column for the field; values of link fields
         * are passed through getLinkValue.
         */
        CrystalValue getCurrentValueForField(IField field) throws QueryEngineException
        {
            // A null field gives null. A field with no column gives null after the assert instead
            // of throwing.
            if (field == null)
                return null;

            IRowsetColumn column = getRowsetColumnForField(field);

            if (column == null)
            {
                CrystalAssert.ASSERT(false);
                return null;
            }

            CrystalValue value = column.getValue();

            // Return the right value to the caller
            if (field instanceof LinkField)
                return CompositeQuery.getLinkValue(value);
            else
                return value;
        }

        /**
         * Indicates whether a value contains a FieldValue object within its tree of values.
         */
        static boolean DoesValueContainFieldObject(CrystalValue value)
        {
            if (value == null)
                return false;

            if (value instanceof FieldValue)
                return true;

            if (value instanceof RangeValue)
            {
                RangeValue rangeValue = (RangeValue)value;

                if ( DoesValueContainFieldObject(rangeValue.getStartValue()) ||
                     DoesValueContainFieldObject(rangeValue.getEndValue()) )
                {
                    return true;
                }
            }

            // The search recurses through both ends of a range and every array element, so a
            // FieldValue nested at any depth is found.
            if (value instanceof ArrayValue &&
                ArrayContainsFieldObjects((ArrayValue) value))
            {
                return true;
            }

            return false;
        }

        /**
         * Indicates whether any of the ArrayValue's underlying elements are FieldValue objects or
         * contain FieldValue objects within their value trees.
         */
        static boolean ArrayContainsFieldObjects(ArrayValue arrayValue)
        {
            if ( arrayValue == null )
                return false;

            for (int i = 0; i < arrayValue.getLength(); i++)
            {
                if (DoesValueContainFieldObject(arrayValue.get(i)))
                    return true;
            }

            return false;
        }

        /**
         * Returns the passed in value with field objects in it replaced by the current
         * values of their fields; values without field objects are returned as they are.
         */
        CrystalValue substituteValuesForFields(CrystalValue oldValue)
            throws QueryEngineException
        {
            if (oldValue == null)
                return null;

            // Arrays are handled before the DoesValueContainFieldObject test, so an array with no
            // field objects comes back as the same instance. Otherwise every element is
            // substituted, and each result must be a FormulaValue or the cast fails.
            if (oldValue instanceof ArrayValue)
            {
                ArrayValue oldArray = (ArrayValue) oldValue;

                if (!ArrayContainsFieldObjects(oldArray))
                    return oldArray;

                FormulaValue[] newFormulaValues = new FormulaValue[oldArray.getLength()];

                for (int i = 0; i < newFormulaValues.length; i++)
                    newFormulaValues[i] = (FormulaValue)substituteValuesForFields(oldArray.get(i));

                return ArrayValue.fromArray(newFormulaValues);
            }

            if (!DoesValueContainFieldObject(oldValue))
                return oldValue;

            // The range is rebuilt with the original include-start and include-end flags, and the
            // original range is left as it was.
            if (oldValue instanceof RangeValue)
            {
                RangeValue oldRange = (RangeValue)oldValue;

                RangeValue newRange = RangeValue.fromStartAndEndValues(
                    (FormulaValue)substituteValuesForFields(oldRange.getStartValue()),
                    (FormulaValue)substituteValuesForFields(oldRange.getEndValue()),
                    oldRange.getIncludeStart(),
                    oldRange.getIncludeEnd());

                return newRange;
            }

            if (oldValue instanceof FieldValue)
                return getCurrentValueForField( ((FieldValue)oldValue).field );

            return oldValue;
        }
    }

    /** A row in a rowset from which a value may be fetched. */
    static class Row implements IRow
    {
        private RowsetBase rowset = null;

        public Row(RowsetBase rowset)
        {
            this.rowset = rowset;
        }

        /**
         * Returns the value stored in the specified field in this row.
         * @param field a specified <code>Field</code>
         */
        public CrystalValue getValue(IField field) throws FieldFetchException
        {
            // Lookup is by the lower-case full name, so the column collection must be keyed the
            // same way.
            return getValue(field.getLowerFullName());
        }

        /**
         * Returns the value stored in the specified field in this row.
         * @param fieldName the name of a specified field
         */
        public CrystalValue getValue(String fieldName) throws FieldFetchException
        {
            CrystalValue value = null;

            try
                {
                    RowsetColumn column = (RowsetColumn) rowset.getColumns().get(fieldName);
                    // A missing column raises FieldFetchException instead of returning null.
                    // Engine errors below are wrapped in the same exception type.
                    if (column == null)
                    {
                        throw new FieldFetchException("JRC00003792",
                                                      "failed to retieve column for field " + fieldName,
                                                      QueryEngineResources.getFactory(),"FailedToRetrieveColumnForField");
                    }
                    value = column.getValue();
                }
                catch (QueryEngineException e)
                {
                    throw new FieldFetchException("", e);
                }
            return value;
        }

        /**
         * Returns the value stored in the specified field in this row.
         * @param columnIndex the index of a specified column
         */
        public CrystalValue getValue(int columnIndex) throws FieldFetchException
        {
            CrystalValue value = null;

            try
                {
                    // The column at the given index must be a RowsetColumn, or the cast fails.
                    value = ((RowsetColumn) rowset.getColumns().get(columnIndex)).getValue();
                }
                catch (QueryEngineException e)
                {
                    throw new FieldFetchException("", e);
                }
            return value;
        }
    }
}
