/*
 * Represents one node of a criteria tree: either a leaf that compares a column with a value, or an
 * AND, OR or NOT node that holds child nodes. setQuery keeps the leaf state (field, operator,
 * value) and the child collection apart, and the leaf setters refuse to run unless the node is a
 * leaf. copyFrom and initFrom grow a tree by joining another node under AND or OR, and they
 * flatten the children of a node of matching kind. The static helpers walk any CriteriaNode tree
 * recursively to compute flags, gather field references or build deep copies. serialize and load
 * write and read the tree as nested archive records, one record per node.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.metadata.QueryItemCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AndCriteria extends QueryBase implements CriteriaNode, Dependent, Cloneable
{
    /**
     * Every node starts as a leaf. In the switches below, codes 1 to 3 mean a node with children
     * and code 4 means a leaf.
     */
    protected CriteriaOperator nodeKind = CriteriaOperator.TYPE_FIELD;
    /**
     * field, operator and value are leaf-only state. clearLeaf resets them when the node becomes
     * AND, OR or NOT, with operator going back to EQUAL.
     */
    protected ColumnDefinition field = null;
    protected RangeBound operator = RangeBound.EQUAL;
    protected CrystalValue value = null;
    /**
     * Stays null until getCriteria creates the collection. clearChildren drops it again when the
     * node becomes a leaf.
     */
    protected ICollectionBase children = null;

    public AndCriteria(QuerySession session)
    {
        super(session);
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The copy gets its own collection holding a clone of each child, so editing the copy's
        // subtree leaves this node's subtree alone. Each child must be an AndCriteria, or the cast
        // throws ClassCastException.
        AndCriteria group = (AndCriteria) super.clone();
        if (this.children != null)
        {
            group.children = new QueryItemCollection();
            for (Iterator iter = this.children.iterator(); iter.hasNext();)
            {
                AndCriteria child = (AndCriteria) iter.next();
                group.children.add(child.clone());
            }
            return group;
        }
        return group;
    }

    public CriteriaOperator getQuery()
    {
        return this.nodeKind;
    }

    public void setQuery(CriteriaOperator expr) throws QueryEngineException
    {
        // Setting the current kind again does nothing, so no state is cleared.
        if (expr != this.nodeKind)
        {
            // An empty collection does not block the change. getCriteria leaves one behind when it
            // is called on a leaf.
            if (this.children == null || this.children.isEmpty())
            {
                // Becoming a leaf drops the children. Becoming AND, OR or NOT resets field to
                // null, operator to EQUAL and value to null.
                if (expr == CriteriaOperator.TYPE_FIELD)
                {
                    this.clearChildren();
                }
                else
                {
                    this.clearLeaf();
                }
                this.nodeKind = expr;
            }
            else
            {
                throw new QueryEngineException(QueryEngineResources
                                .getFactory(), "CannotChangeTypeOfNodeWithChildNodes");
            }
        }
    }

    public ColumnDefinition getTarget() throws QueryEngineException
    {
        return this.field;
    }

    public void setTarget(ColumnDefinition field) throws QueryEngineException
    {
        // Only a leaf carries a field. On AND, OR and NOT nodes this throws instead of storing it.
        if (this.nodeKind != CriteriaOperator.TYPE_FIELD)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "CannotSetFieldForThisNodeType");
        }
        this.field = field;
    }

    public RangeBound getSort()
    {
        return this.operator;
    }

    public void setSort(RangeBound op) throws QueryEngineException
    {
        if (this.nodeKind != CriteriaOperator.TYPE_FIELD)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "CannotSetOperatorForThisNodeType");
        }
        this.operator = op;
    }

    public CrystalValue getDefault()
    {
        return this.value;
    }

    public void setDefault(CrystalValue v) throws QueryEngineException
    {
        if (this.nodeKind != CriteriaOperator.TYPE_FIELD)
        {
            throw new QueryEngineException(QueryEngineResources
                            .getFactory(), "CannotSetValueForThisNodeType");
        }
        // When a field with a known type is set, the value is converted to that type. With no
        // field, or a NONE type, the value is kept as given, so the target must be set before the
        // value.
        ValueType type = ValueType.NONE;
        if (this.field != null)
        {
            type = this.field.getValueType();
        }
        this.value = type == ValueType.NONE ? v : QueryValues.convertValue(type, v);
    }

    public synchronized ICollectionBase getCriteria() throws QueryEngineException
    {
        // The collection is created on first use. The method is synchronized, so concurrent first
        // calls on one node create only one collection.
        if (this.children == null)
        {
            this.children = new QueryItemCollection();
        }
        return this.children;
    }

    /**
     * Joins this node's current content and other under an AND node held by this object, through
     * setTypeAndChild.
     */
    public void copyFrom(CriteriaNode other) throws QueryEngineException
    {
        this.setTypeAndChild(CriteriaOperator.TYPE_AND, other);
    }

    /**
     * Same as copyFrom, but joins under OR.
     */
    public void initFrom(CriteriaNode other) throws QueryEngineException
    {
        this.setTypeAndChild(CriteriaOperator.TYPE_OR, other);
    }

    protected void clearChildren()
    {
        this.children = null;
    }

    protected void clearLeaf()
    {
        this.field = null;
        this.operator = RangeBound.EQUAL;
        this.value = null;
    }

    protected void setTypeAndChild(CriteriaOperator type,
                                   CriteriaNode child) throws QueryEngineException
    {
        // Only AND and OR can join nodes. NOT or FIELD is rejected with IllegalArgumentException.
        if (type != CriteriaOperator.TYPE_AND && type != CriteriaOperator.TYPE_OR)
        {
            throw new IllegalArgumentException();
        }
        // Example: this is leaf a. copyFrom(b), with b a leaf, moves a into a new child, makes
        // this an AND node [a] and then adds b, giving AND[a, b]. A later copyFrom of AND[d, e]
        // finds the kinds equal and gives AND[a, b, d, e].
        if (this.nodeKind != type)
        {
            // the current content moves into a new child node
            AndCriteria wrapped = new AndCriteria(this.session);
            // Every field, the child collection included, is handed over before this node is
            // cleared, so none of the old content is lost.
            wrapped.nodeKind = this.nodeKind;
            wrapped.field = this.field;
            wrapped.operator = this.operator;
            wrapped.value = this.value;
            wrapped.children = this.children;
            // Dropping this node's reference makes getCriteria below create a new collection
            // instead of reusing the one now held by wrapped.
            this.children = null;
            this.clearChildren();
            this.clearLeaf();
            this.nodeKind = type;
            this.getCriteria().add(wrapped);
        }
        CriteriaOperator childType = child.getQuery();
        // A child of the same kind is flattened: its children are added in place of the child, and
        // the child object itself is not inserted.
        if (this.nodeKind == childType)
        {
            ICollectionBase grandchildren = child.getCriteria();
            this.getCriteria().addAll(grandchildren);
        }
        else
        {
            this.getCriteria().add(child);
        }
    }

    public void accept(Object sink) throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // The sink must be a DependencyTracker, or the cast throws ClassCastException. The tracker
        // receives this node together with each distinct field referenced by the leaves of its
        // subtree, base-table fields included.
        DependencyTracker tracker = (DependencyTracker) sink;
        ArrayList fieldRefs = new ArrayList();
        collectFieldRefs(this, fieldRefs, true);
        tracker.registerAll(this, fieldRefs);
    }

    public synchronized void serialize(Object sink)
                    throws SaveLoadException, ArchiveException, QueryEngineException
    {
        DependencyTracker tracker = (DependencyTracker) sink;
        ITslvOutputRecordArchive writer = tracker.getOwner();
        // The record is keyed by this node's index in the tracker. The child collection or the
        // leaf data is written inside it, and endRecord closes it after the switch.
        writer.startRecord(QueryConstants.rangeInfoNodeKind, 2304, 4, tracker.indexOf(this));
        writer.storeEnum("NodeType", this.nodeKind.getCode(), tracker
                        .getRangeNodeNames());
        switch (this.nodeKind.getCode())
        {
            case 1:
            case 2:
            case 3:
            {
                // AND, OR and NOT nodes write only their children. load reads them back one node
                // record at a time through createFrom.
                QueryConstants.saveCollection(this.children, tracker, QueryConstants.rangeInfoNodesKind, false);
                break;
            }
            case 4:
            {
                // Field index 0 stands for no field, and load maps 0 back to a null field. A field
                // that is not Dependent cannot be referenced by index, so the save fails.
                int fieldIndex = 0;
                if (this.field != null)
                {
                    if (this.field instanceof Dependent == false)
                    {
                        throw new SaveLoadException(QueryEngineResources
                                        .getFactory(), "ObjectCannotBePersisted");
                    }
                    fieldIndex = tracker.indexOf(this.field);
                }
                writer.storeInt32("Field", fieldIndex);
                writer.storeEnum("Operator", this.operator.getCode(), tracker.getSelectIfNames());
                QueryConstants.saveValue(this.value, this.session, tracker, writer);
                break;
            }
            default:
            {
                // None of the four defined kinds reaches this branch. Any other code asserts and
                // then fails the save.
                Assertions.check(false);
                throw new SaveLoadException(QueryEngineResources
                                .getFactory(), "ErrorSavingRangeInfo");
            }
        }
        writer.endRecord();
    }

    private static AndCriteria createFrom(QuerySession session,
                                          LoadContext context,
                                          ITslvInputRecordArchive reader)
                    throws SaveLoadException, ArchiveException, QueryEngineException
    {
        AndCriteria node = new AndCriteria(session);
        node.load(context, reader);
        return node;
    }

    synchronized void load(LoadContext context, ITslvInputRecordArchive reader)
                    throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // The node is registered in the context under its record id before its contents are read.
        // getItem resolves field indexes from the same context.
        context.addItem(this, reader.loadRecord(QueryConstants.rangeInfoNodeKind).id);
        this.nodeKind = CriteriaOperator.fromCode(reader
                        .readEnum("NodeType", context.enumContext()));
        switch (this.nodeKind.getCode())
        {
            case 1:
            case 2:
            case 3:
            {
                // Makes sure children is non-null before the loop adds to it.
                this.getCriteria();
                int count = reader.loadCollection(QueryConstants.rangeInfoNodesKind);
                for (int i = 0; i < count; ++i)
                {
                    // Each child is read as a full node record, recursively, with its own
                    // children.
                    AndCriteria child = createFrom(this.session, context, reader);
                    this.children.add(child);
                }
                reader.skipRestOfCollection();
                break;
            }
            case 4:
            {
                int fieldIndex = reader.loadInt32("Field");
                // Index 0 means the leaf had no field when it was saved. Any other index must
                // already be in the context, which the assertion checks.
                if (fieldIndex != 0)
                {
                    this.field = (ColumnDefinition) context.getItem(fieldIndex);
                    Assertions.check(this.field != null);
                }
                this.operator = RangeBound.fromCode(reader
                                .readEnum("Operator", context.enumContext()));
                this.value = QueryConstants.loadValue(this.session, context, reader);
                break;
            }
            default:
            {
                Assertions.check(false);
                throw new SaveLoadException(QueryEngineResources
                                .getFactory(), "ErrorLoadingRangeInfo");
            }
        }
        reader.skipRestOfRecord();
    }

    /**
     * Wraps a node that may be null in its own record with a HasRangeInfo flag, so loadOptional
     * can tell an absent node from a present one. A present node must be Dependent, or the save
     * fails.
     */
    static void saveOptional(CriteriaNode item, DependencyTracker tracker, RecordType field)
                    throws SaveLoadException, ArchiveException, QueryEngineException
    {
        ITslvOutputRecordArchive writer = tracker.getOwner();
        writer.startRecord(field, 2304, 4, 0);
        writer.storeBoolean("HasRangeInfo", item != null);
        if (item != null)
        {
            if (item instanceof Dependent == false)
            {
                throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
            }
            ((Dependent) item).serialize(tracker);
        }
        writer.endRecord();
    }

    /**
     * Returns null when the flag is false. Otherwise it reads the node record nested inside the
     * wrapper.
     */
    static CriteriaNode loadOptional(QuerySession session,
                                                 LoadContext context,
                                                 ITslvInputRecordArchive reader,
                                                 RecordType field)
                    throws SaveLoadException, ArchiveException, QueryEngineException
    {
        reader.loadRecord(field);
        boolean hasRangeInfo = reader.loadBoolean("HasRangeInfo");
        AndCriteria node = null;
        if (hasRangeInfo)
        {
            node = createFrom(session, context, reader);
        }
        reader.skipRestOfRecord();
        return node;
    }

    /**
     * Always reports the node as unmodified, and setModified ignores its argument.
     */
    public boolean isModified()
    {
        return false;
    }

    public void setModified(boolean isModified)
    {
    }

    /**
     * Returns a new NodeFlags, and a null node yields the default flags.
     */
    public static NodeFlags analyzeFlags(CriteriaNode node)
    {
        NodeFlags flags = new NodeFlags();
        if (node == null)
        {
            return flags;
        }
        try
        {
            // Example: OR[leaf x IS_NULL, AND[leaf y EQUAL]] gives hasRange true from the OR and
            // hasNull true from the x leaf. AND and NOT only pass up the flags of their children.
            switch (node.getQuery().getCode())
            {
                case 2:
                {
                    flags.hasRange = true;
                }
                // an OR node also takes over the flags of its children
                case 1:
                case 3:
                {
                    ICollectionBase children = node.getCriteria();
                    Iterator iter = children.iterator();
                    while (iter.hasNext())
                    {
                        CriteriaNode child = (CriteriaNode) iter.next();
                        NodeFlags childFlags = analyzeFlags(child);
                        if (childFlags.hasRange)
                        {
                            flags.hasRange = true;
                        }
                        if (childFlags.hasNull)
                        {
                            flags.hasNull = true;
                        }
                    }
                    return flags;
                }
                case 4:
                {
                    RangeBound op = node.getSort();
                    if (op == RangeBound.IS_NULL ||
                                    op == RangeBound.NOT_IS_NULL)
                    {
                        flags.hasNull = true;
                    }
                    return flags;
                }
                default:
                {
                    // An unknown kind, or a QueryEngineException from the node, asserts and then
                    // returns the flags gathered so far.
                    Assertions.check(false);
                }
            }
        }
        catch (QueryEngineException e)
        {
            Assertions.check(false);
        }
        return flags;
    }

    /**
     * Appends, depth-first, each leaf field not already in the list. With includeBase false,
     * fields whose getTable() is ExpressionKind.BASE are left out. Example: AND[leaf f, OR[leaf g,
     * leaf f]] appends f and then g.
     */
    public static void collectFieldRefs(CriteriaNode node,
                                        List fieldRefs,
                                        boolean includeBase)
    {
        if (node == null)
        {
            return;
        }
        try
        {
            switch (node.getQuery().getCode())
            {
                case 1:
                case 2:
                case 3:
                {
                    ICollectionBase children = node.getCriteria();
                    Iterator iter = children.iterator();
                    while (iter.hasNext())
                    {
                        CriteriaNode child = (CriteriaNode) iter.next();
                        collectFieldRefs(child, fieldRefs, includeBase);
                    }
                    break;
                }
                case 4:
                {
                    ColumnDefinition field = node.getTarget();
                    if (field != null)
                    {
                        if (!fieldRefs.contains(field))
                        {
                            if ((includeBase ||
                                            field.getTable() != ExpressionKind.BASE))
                            {
                                fieldRefs.add(field);
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    Assertions.check(false);
                    break;
                }
            }
        }
        catch (QueryEngineException e)
        {
            Assertions.check(false);
        }
    }

    static CriteriaNode copyNode(CriteriaNode source)
                    throws QueryEngineException
    {
        if (source == null)
        {
            return null;
        }
        // The copy comes from the source's session. Its kind is set first so that the leaf setters
        // below are allowed.
        CriteriaNode copy = source.getSession().createGroupFactory();
        CriteriaOperator type = source.getQuery();
        copy.setQuery(type);
        switch (type.getCode())
        {
            case 1:
            case 2:
            case 3:
            {
                ICollectionBase children = source.getCriteria();
                Iterator iter = children.iterator();
                while (iter.hasNext())
                {
                    CriteriaNode child = (CriteriaNode) iter.next();
                    Assertions.check(child != null);
                    CriteriaNode childCopy = copyNode(child);
                    // Children are copied recursively, so the copy holds new nodes rather than the
                    // source's child nodes.
                    copy.getCriteria().add(childCopy);
                }
                break;
            }
            case 4:
            {
                ColumnDefinition target = source.getTarget();
                RangeBound op = source.getSort();
                CrystalValue defaultValue = source.getDefault();
                // The target is set before the default, so setDefault converts the value to the
                // target's type.
                copy.setTarget(target);
                copy.setSort(op);
                copy.setDefault(defaultValue);
                break;
            }
            default:
            {
                // An unknown kind asserts and returns null instead of a copy.
                Assertions.check(false);
                return null;
            }
        }
        return copy;
    }
}
