package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;

/**
 * Expression node with children.
 */
public class ParentNode extends ExpressionNode
{
    //
    // Constructors.
    //


    /**
     * Copies another node, optionally together with its children.
     *
     * @param other The node to copy.
     * @param withChildren True to add the children of other as well.
     */
    ParentNode(ParentNode other, boolean withChildren)
    {
        // The base constructor takes the source, range and type from other. Children are never
        // copied here; only the loop below copies them.
        super(other, other.nodeType);

        // The children are added through add, so canAddChild is checked and the range widens from
        // each child. The child objects are shared with other, not duplicated.
        if (withChildren)
        {
            for (int i = 0; i < other.size(); ++i)
                this.add(other.get(i));
        }
        // This is set after the loop, so while copying, skipEmpty is still false. Every child of
        // other is kept, including empty expressions.
        this.skipEmpty = other.skipEmpty;
    }

    /**
     * Construct with the specified list of children.
     *
     * @param a_sourceChildren The children to expect. 0 < children.count.
     */
    ParentNode(ParentNode other, ExpressionNodeList a_sourceChildren)
    {
        super(other, other.nodeType);
        // stored directly, without the range and empty-expression handling of add
        children.add(a_sourceChildren);
    }

    /**
     * Construct with the specified list of children.
     *
     * @param typ Node type; must be in opSet.
     * @param children The children to expect. 0 < children.count.
     */
    public ParentNode(ExpressionNodeType typ, ExpressionNodeList children)
    {
        super(typ);
        // stored directly, without the range and empty-expression handling of add
        this.children.add(children);
    }

    /**
     * Construct with the specified children, copying type and range from another node.
     */
    ParentNode(ParentNode other, ExpressionNode[] a_sourceChildren)
    {
        super(other, other.nodeType);
        // stored directly, without the range and empty-expression handling of add
        this.children.add(a_sourceChildren);
    }

    /**
     * Construct with the specified type and children.
     */
    public ParentNode(ExpressionNodeType typ, ExpressionNode[] a_sourceChildren)
    {
        super(typ);
        // stored directly, without the range and empty-expression handling of add
        children.add(a_sourceChildren);
    }


    /**
     * Copies another node under a new type, without children.
     */
    ParentNode(ExpressionNode other, ExpressionNodeType newType)
    {
        super(other, newType);
    }

    /**
     * Construct with specified operator.
     *
     * @param typ Operator; must be in opSet.
     */
    public ParentNode(ExpressionNodeType typ)
    {
        super(typ);
    }



    //
    // Non-public methods.
    //


    /**
     * Updates the range start of this node:
     * start = MIN(start, node.start)
     *
     * @param node
     */
    private void updateMin(ExpressionNode node)
    {
       // only nodes from the same source take part in the range
        if (node.source == this.source)
        {
            // a node without a position (-1) leaves our start as it is
            if (node.rangeStart >= 0)
            {
                // Example: a start of -1 and a child at 5 gives 5. A later child at 3 lowers the
                // start to 3.
                rangeStart = rangeStart == -1 ?               node.rangeStart :
                                    Math.min(rangeStart, node.rangeStart);
            }

        }
    }
    /**
     * Updates the range end of this node:
     * end = MAX(end, node.end)
     *
     * @param node
     */
    private void updateMax(ExpressionNode node)
    {
       // only nodes from the same source take part in the range
        if (node.source == this.source)
        {
            // a node without a position (-1) leaves our end as it is
            if (node.rangeEnd >= 0)
            {
                // Example: an end of -1 and a child ending at 9 gives 9. A later child ending at 4
                // leaves it at 9.
                rangeEnd = rangeEnd == -1 ?               node.rangeEnd :
                                    Math.max(rangeEnd, node.rangeEnd);
            }

        }
    }


    /**
     * Updates ranges (min and max)
     */
    private void updateRange(ExpressionNode node)
    {
        // Start and end are updated independently, so the order of these two calls does not
        // matter.
        updateMin(node);
        updateMax(node);
    }


    /**
     * Subclasses override this to return a value identifying whether
     * another child can be added.
     *
     * @return True if another child can be added now; false otherwise.
     */
    boolean canAddChild()
    {
        return true;
    }


    /**
     * Adds a child to our child collection.
     *
     * @param node The child Node to append.  If null, a null is added.
     */
    public void add(ExpressionNode node)
    {
        // Subclasses cap the child count here; exceeding the cap throws rather than silently
        // dropping the child.
        if (!canAddChild())
            throw new java.lang.IllegalStateException("add is not permitted.");

        // A null is stored as a placeholder so later children keep their index. It leaves the
        // range alone and is kept even when skipEmpty is set.
        if(node == null)
        {
            this.children.add((ExpressionNode) null);
            return;
        }

        // The range widens before the skip check, so a skipped empty expression still extends this
        // node's range.
        updateRange(node);

        if (skipEmpty && node.isEmptyExpression())
            return;

        children.add(node);
    }

    /**
     * Adds a node to the tree unless the operators match and the node has
     * children, in which case the children are put in the tree directly.
     *
     * @param typ
     * @param node
     */
    void addFlattened(ExpressionNodeType typ, ExpressionNode node)
    {
        // The cast relies on every node of a parent type with at least one child being a
        // ParentNode. The node itself is dropped, and its children pass one by one through add, so
        // canAddChild and skipEmpty apply to each.
        if (typ == node.nodeType && node.size() > 0)
        {
            // It's a parent of the same type and has at least 1 child.
            ParentNode np = (ParentNode) node;
            updateMin(np);
            for (int i = 0; i < np.size(); ++i)
                add(np.get(i));
            updateMax(np);
        }
        else
        {
            add(node);
        }

    }


    /**
     * Creates a copy of this node without children.
     */
    ParentNode copyEmpty()
    {
        // Subclasses override this so the copy keeps their own class and fields.
        return new ParentNode(this, false);
    }

    /**
     * Creates a copy of this node with its children.
     */
    ParentNode copyWithChildren()
    {
        return new ParentNode(this, true);
    }


    public ExpressionNode get(int i)
    {
        return children.get(i);
    }


    /**
     * Replaces the child at the given index; an empty expression removes it
     * instead when empty expressions are skipped.
     */
    public ExpressionNode set(int i, ExpressionNode newValue)
    {
        // A null replaces the child in place without touching the range.
        if (newValue == null)
            return children.set(i, null);

        // The range widens even when the new value is then removed rather than stored.
        updateRange(newValue);
        // Removing shifts every later child down by one index. The return value is the displaced
        // child in both branches.
        if (skipEmpty && newValue.isEmptyExpression())
        {
            // remove it instead
            return children.remove(i);
        }

        return children.set(i, newValue);
    }


    /**
     * The range is not narrowed when a child goes.
     */
    public void remove(int i)
    {
        children.remove(i);
    }


    public void clear()
    {
        // The range is kept after all children are cleared.
        children.clear();
    }


    /**
     * This only affects later add and set calls; children already stored stay.
     */
    void setSkipEmpty(boolean skipEmpty)
    {
        this.skipEmpty = skipEmpty;
    }


    /** {@inheritDoc} */
    public final int size()
    {
        return children.size();
    }


    //
    // structural equality override
    //

    /** {@inheritDoc} */
    boolean sameAs(ExpressionNode a_other)
    {
        if (a_other == this)
            return true;
        if (!(a_other instanceof ParentNode) || !super.sameAs(a_other))
            return false;

        ParentNode pn = (ParentNode)a_other;
        // Sizes are compared first, so the loop reads only indices valid in both nodes.
        if (size() != pn.size())
            return false;
        int i = 0;
        // Both get calls use the same i, because arguments are evaluated left to right and the
        // increment happens after pn.get reads i.
        while(i < size())
            if (!isSameExpression(get(i), pn.get(i++)))
                return false;

        return true;
    }


    //
    // debugging methods & interfaces
    //


    /**
     * Makes a string representation of this expression tree for debugging and
     * trace purposes.
     *
     * @param indent Amount of indentation string to use.
     * @return Debugging string.
     */
    public String toString(String indent, String a_customStuff)
    {
        return toString(indent, "", a_customStuff);
    }

    /**
     * Generates string
     *
     * @param indent
     * @param a_prefix
     * @param a_customStuff Overridden by subclasses who have some data
     *     they'd offer up for the log.
     * @return the string
     */
    public String toString(String indent, String a_prefix, String a_customStuff)
    {
        // Children are indented four spaces more than this node.
        String kidsIndent = new StringBuffer().append("    ").append(indent).toString();

        // The prefix and the custom text are joined onto this node's own line.
        String result = super.toString(indent, new StringBuffer().append(a_prefix).append(a_customStuff).toString());
        for (int i = 0; i < size(); i++)
            result = new StringBuffer().append(result).append(lineSeparator).append(ExpressionNode.toString(get(i), kidsIndent, a_customStuff)).toString();
        return result;
    }



    /**
     * Renders this node as formula text.
     *
     * @param sy
     * @param indent
     */
    public String toFormulaText(FormulaInfo.Syntax sy, int indent)
     {

        StringBuffer sb = new StringBuffer();
        switch(nodeType.value())
        {
            // Children are written as a comma-separated list in brackets. For example, children 1,
            // 2 and 3 give "[1, 2, 3]".
            case 116:
                    sb.append('[');
                    for (int i=0 ; i<size() ; ++i)
                    {
                        if (i > 0)
                            sb.append(", ");
                        sb.append(get(i).toFormulaText(sy, indent));
                    }
                    sb.append(']');
                    break;

            // Every child but the last must be a ConditionalNode. The children after the first are
            // joined with a new line and "else ".
            case 144:
                for (int i=0; i<size() ; ++i)
                {
                    if ( i>0 )
                    {
                        appendNewLine(indent, sb);
                        sb.append("else ");
                    }

                    ConditionalNode cond = null;
                    ExpressionNode stmt = null;

                    final ExpressionNode n = get(i);
                    // Only the last child may be a plain statement or a conditional with a
                    // constant true condition.
                    if (i == size()-1)
                    {
                        // last node: either a conditional or the plain 'else'
                        // statement; a conditional whose condition is the
                        // constant true is written as its statement alone
                        if (n instanceof ConditionalNode)
                        {
                            cond = (ConditionalNode)n;
                            final ExpressionNode condition = cond.getCondition();

                            boolean bRval = false;
                            if (condition instanceof ValueNode)
                            {
                                final ValueNode val = (ValueNode)condition;
                                final FormulaValue fval = val.getValue();
                                if (fval instanceof BooleanValue)
                                    bRval = ((BooleanValue)fval).getBoolean();
                            }

                            // A condition that is the constant true is written as its statement
                            // alone, with no "if".
                            if (bRval)
                            {
                                stmt = cond.getStatement();
                                cond = null;
                            }
                        }
                        else
                        {
                            // plain statement, so it's a single "else" clause of
                            // multiple ifs
                            stmt = n;
                        }
                    }
                    else
                    {
                        // "if" or "elseif" conditional sub-clause
                        cond = (ConditionalNode)n;
                    }

                    // A null stmt means cond is set, so both its condition and its statement are
                    // written.
                    if (stmt == null)
                    {
                        // should have 'if' and 'then' here
                        sb.append("if ");
                        // The offset is the width of the keyword in front: "if " is 3 characters,
                        // "else if " is 8.
                        sb.append(cond.getCondition().toFormulaText(sy, indent + (i > 0? 8 : 3)));
                        appendNewLine(indent, sb);
                        sb.append("then ");
                        // Offset 5 is the width of "then ".
                        sb.append(cond.getStatement().toFormulaText(sy, indent + 5));
                    }
                    else
                    {
                        // plain statement
                        sb.append(stmt.toFormulaText(sy, indent + 5));
                    }
                }
                break;

            // Each child writes its own text, and the pieces are joined with no separator.
            case 147:
                    for (int i=0 ; i<size() ; ++i)
                    {
                        sb.append(((ConditionalNode)get(i)).toFormulaText(sy, indent));
                    }
                    break;

            default:
            {
            // An unexpected type asserts, and still emits "?" so the output keeps a mark at that
            // place.
            Assertions.check(false);
            sb.append("?");
            }
            break;
        }

        return sb.toString();
    }


    //
    // Non-public state.
    //
    private final ExpressionNodeList children = new ExpressionNodeList();

    /** When set, empty expressions are not stored as children. */
    private boolean skipEmpty;


}
