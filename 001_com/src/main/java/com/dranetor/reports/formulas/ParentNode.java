/*
 * Keeps an ordered list of child expression nodes and keeps two derived facts in step with it: the
 * node's source text range, widened as children arrive, and a cached dynamic flag that is true
 * while any non-null child is dynamic. Children arrive through the constructors, add, addChildren
 * and set; add and set merge the child's range, may drop empty expressions when skipEmpty is on,
 * and update the flag, while removals recompute the flag only when a dynamic child leaves.
 * Matching, digesting and debug printing walk the children in list order, so reordering children
 * changes all three results. toFormulaText handles three node type values: a bracketed list, an if
 * / else chain, and a plain run of conditional children.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 *  The base for all expression tree nodes that represent a node with children.
 *  This includes the node that represents a list of children.
 *  A ParentNode may have any number of children including 0.
 */



public class ParentNode extends ExpressionNode {
    /**
     * Child order is significant and entries may be null; null entries are counted by size and
     * returned by get.
     */
    private final List<ExpressionNode> children = new ArrayList<ExpressionNode>();
    /**
     * When true, add and set drop children whose isEmptyExpression is true instead of storing
     * them.
     */
    private boolean skipEmpty;
    /**
     * Cached result: true when at least one non-null child is dynamic; kept current by
     * updateDynamic and updateDynamicFrom rather than computed on each isDynamic call.
     */
    private boolean dynamic = false;

    /*
    * Package-protected methods
    * They are not part of the public API
    */

    ParentNode( ParentNode node, boolean cloneChildren ) {
        // Shallow copy: the source's child objects are added as they are, not copied, so both
        // nodes share them. Going through add merges each child's range and runs this node's
        // isAddAllowed.
        super( node, node.nodeType );
        if (cloneChildren)
        {
        for ( int i = 0 ; i  < node.size() ; ++i ) {
            add( node.get(i) );
        }
        }
        // Copied only after the children are added, so during the copy skipEmpty is still false
        // and no empty child is filtered out.
        this.skipEmpty = node.skipEmpty;
    }

    /**
     * Children are taken in list order with no range merge and no empty filtering, and skipEmpty
     * stays false; the dynamic flag is then computed from the whole list.
     */
    ParentNode( ParentNode node, List<ExpressionNode> children) {
        super( node, node.nodeType );
        this.children.addAll(children);
        updateDynamic();
    }

    public ParentNode( ExpressionNodeType t, List<ExpressionNode> children) {
        super( t );
        this.children.addAll(children);
        updateDynamic();
    }

    /**
     * Same as the list form: no range merge, no empty filtering, skipEmpty not copied from node.
     */
    ParentNode( ParentNode node, ExpressionNode[] children ) {
        super( node, node.nodeType );
        for ( ExpressionNode child: children)
        {
            this.children.add(child);
        }
        updateDynamic();
    }

    public ParentNode( ExpressionNodeType t, ExpressionNode[] children ) {
        super( t );
        for ( ExpressionNode child: children)
        {
            this.children.add(child);
        }
        updateDynamic();
    }

    /**
     * Starts with no children, so dynamic stays false until children are added.
     */
    ParentNode( ExpressionNode node, ExpressionNodeType t ) {
        super( node, t );
	}

    public ParentNode( ExpressionNodeType t ) {
        super( t );
    }

    public ParentNode( ExpressionNodeType t, FormulaValueType tf ) {
        super( t );
        this.valueType = tf;
    }

    private void mergeRangeStart(ExpressionNode node) {
        // Widens only when the child refers to the same text object (reference comparison) and has
        // a location; -1 marks an unset start. Example: own start -1 and child start 12 gives 12;
        // own start 5 and child start 12 keeps 5.
        if ( ( this.text == node.text ) && ( node.startLocation >= 0 ) ) {
                this.startLocation = (this.startLocation == -1) ? node.startLocation : Math.min(this.startLocation, node.startLocation);
            }
        }

    private void mergeRangeEnd(ExpressionNode node) {
        // Mirror of the start rule but keeps the larger end. Example: own end 20 and child end 30
        // gives 30; an own end of -1 takes the child's end outright.
        if ( ( this.text == node.text ) && ( node.endLocation >= 0 ) ) {
            this.endLocation = (this.endLocation == -1) ? node.endLocation : Math.max(this.endLocation, node.endLocation);
        }
    }

    private void mergeRange(ExpressionNode node) {
        mergeRangeStart(node);
        mergeRangeEnd(node);

    }

    /**
     * Subclasses override this to cap the child count; add and addChildren both pass through it.
     */
    boolean isAddAllowed() { return true; }

    /**
     * Adds the specified child to this node.
     * @exception IllegalStateException if the node is of a type that does not permit adding more children
     */
    public void add( ExpressionNode n ) {
        if ( ! isAddAllowed() ) {
            throw new IllegalStateException( "add is not permitted." );
        }
        // A null child is stored as is, with no range merge and no change to the dynamic flag.
        if (n == null){  //for statements a null can come back
            children.add(null);
            return;
        }

        // The range is merged before the empty test, so a child dropped by skipEmpty still widens
        // this node's range.
        mergeRange(n);
        if ( (! skipEmpty) || ( ! n.isEmptyExpression() ) ) {
            children.add(n);
            updateDynamicFrom(n);
        }
    }

    void addChildren( ExpressionNodeType t, ExpressionNode aNode) {
        // Flattens a node of the same type: if aNode has type t and at least one child, its
        // children are added one by one instead of aNode itself. A same-typed node with three
        // children adds three entries; one with none is added as a single child. The cast assumes
        // a node of type t that has children is a ParentNode.
        if ( t == aNode.nodeType  && ( aNode.size()> 0 ) ) {
            ParentNode node = (ParentNode) aNode;

			/*the start of the range is merged before the children
			are added and the end after them.*/
            mergeRangeStart(node);
            for ( int i = 0 ; i < node.size() ; ++i ) {
                add( node.get(i) );
            }
            mergeRangeEnd(node);
        } else {
            add( aNode );
        }
    }

    /**
     * Returns a clone which contains everything (settings and children) except
     * the children.
     */
    ParentNode copyWithoutChildren() {
        // Subclasses override this and copyWithChildren so the copy keeps their own type and
        // fields.
        return new ParentNode( this, false ); }

    /*Returns a clone with children*/
    ParentNode copyWithChildren(){
        // Children are shared with this node, not duplicated.
        return new ParentNode( this, true );
    }


    public ExpressionNode get( int i ) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1, as ArrayList
        // does.
        return children.get( (i) );
    }

    public ExpressionNode set( int i, ExpressionNode n ) {
        // A null replacement bypasses the range merge and the dynamic update.
        if (n == null){ //for statements a null can come back.
            return children.set(i, null);
        }
        mergeRange(n);
        ExpressionNode oldChild=null;
        // With skipEmpty on, an empty replacement removes slot i instead of filling it, so every
        // later child moves down one index and size shrinks by one.
        if( skipEmpty && n.isEmptyExpression() ) {
            oldChild = children.remove(i);
            // Only a dynamic leaving child can clear the flag, so only then is a full rescan
            // needed.
            if(oldChild != null && oldChild.isDynamic()){
               updateDynamic();
            }

        } else {
            oldChild = children.set(i, n);
            // If the replaced child was dynamic the flag may have to drop, so it is rescanned;
            // otherwise the new child's flag can simply be ORed in.
            if(oldChild != null && oldChild.isDynamic()){
               updateDynamic();
            } else {
               updateDynamicFrom(n);
            }
        }
        return oldChild;
    }

    public void remove( int i ){
        ExpressionNode child = children.remove(i);
        // Removing a non-dynamic child cannot change the flag, so the rescan is skipped.
        if(child != null && child.isDynamic()){
            updateDynamic();
        }
    }

    public void clear(){
        children.clear();
        // With no children nothing can be dynamic, so the flag is reset directly; the text range
        // is left as it was.
        dynamic = false;
    }

    /**
     * Sets whether empty expressions will be set/added.
     */
    void setSkipEmpty(boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }


    @Override
    final public int size() {
        // Counts null entries as well.
        return children.size();
    }



/* methods implementing standard ExpressionNode interface*/

    @Override
    boolean matches( ExpressionNode n ) {
        if ( n == this ) {
            return true;
        }
        if ( ! (n instanceof ParentNode) ) {
            return false;
        }

        if ( ! ( super.matches(n) ) ) {
            return false;
        }

        ParentNode node = (ParentNode) n;
        // Children are compared pairwise by position, so the same children in another order do not
        // match.
        if ( this.size() != node.size() ) {
            return false;
        }

        for (int i = 0 ; i < this.size() ; ++i ) {
            if ( ! isSameExpression( this.get(i), node.get(i) ) ) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString( String indentFirst, String indent ) {
        return toString( indentFirst, "", indent );
    }

    public String toString( String indentFirst, String indent, String endIndent ) {

        // The header line gets indent plus endIndent; each child follows on its own line, indented
        // four spaces deeper than indentFirst, and receives only endIndent.
        String s = super.toString( indentFirst, indent + endIndent );
        String subIndent = "    " + indentFirst;

        for ( int i = 0 ; i < this.size() ; ++i ) {
            s += "\n" + ExpressionNode.toString(get(i), subIndent, endIndent);
        }
        return s;
    }

    @Override
    void updateDigest( MessageDigest digest ) {
        // Parent data goes first and then each child in order, so the digest changes with child
        // order as well as content.
        super.updateDigest( digest );

        for ( int i = 0 ; i < this.size() ; ++i ) {
            ExpressionNode.updateDigest(this.get(i), digest );
        }
    }


/* required methods for FormulaText support*/

    @Override
    public String toFormulaText( FormulaInfo.Syntax syntax, int indent ) {
        StringBuilder sb = new StringBuilder();

        switch ( this.nodeType.value() ) {
        // Writes the children comma-separated in brackets, for example [a, b, c]; with no children
        // it writes [].
        case 116 :
            sb.append( '[' );
            for ( int i = 0 ; i < this.size() ; ++i ) {
                if ( i > 0 ) {
                    sb.append( ", " );
                }
                sb.append( this.get(i).toFormulaText( syntax, indent ) );
            }
            sb.append( ']' );
            break;

        case 144 :
			// A switch is written as an if / else if chain.  A last
            // child that is not conditional, or whose condition is the
            // constant true, is written as a plain else.
            ConditionalNode ifNode;
            ExpressionNode stmtNode;
            for ( int i = 0 ; i < this.size() ; ++i ) {
                if ( i > 0 ) {
                    appendIndent( indent, sb );
                    sb.append( "else " );
                }
                ifNode = null;
                stmtNode = null;
                ExpressionNode n = get(i);
                // Only the last child may be unconditional; it becomes a plain else branch when it
                // is not a ConditionalNode or when its condition is a ValueNode holding boolean
                // true.
                if ( i == size() - 1 ) {
                    if ( n instanceof ConditionalNode ) {
                        ifNode = (ConditionalNode) n;
                        n = ifNode.getCondition();
                        if ( n instanceof ValueNode ) {
                            FormulaValue condition = (( ValueNode ) n).getValue();
                            if ( condition instanceof BooleanValue ) {
                                if ( ( ( BooleanValue ) condition ).getBoolean() ) {
                                    stmtNode = ifNode.getStatement();
                                }
                            }
                        }
                    } else {
                        stmtNode = n;
                    }
                } else {
                    // Every child except the last must be a ConditionalNode; any other node makes
                    // this cast throw ClassCastException.
                    ifNode = (ConditionalNode) n;
                }

                // A last child whose condition is not a constant true is written as a full else
                // if. Example: children C1, C2 and C3 with a true condition give if c1 then s1,
                // else if c2 then s2, else s3. With a single such child no else is written, only
                // its statement.
                if ( stmtNode == null ) {
                    sb.append( "if " );
                    // The offset is the width of the prefix already written on the line: 8 for
                    // else if and 3 for if.
                    sb.append( ifNode.getCondition().toFormulaText( syntax, indent + ( i > 0 ? 4 * 2 : 3 ) ) );
                    appendIndent( indent, sb );
                    sb.append( "then " );
                    // 5 is the width of then followed by its space.
                    sb.append( ifNode.getStatement().toFormulaText( syntax, indent + 5 ) );
                } else {
                    sb.append( stmtNode.toFormulaText( syntax, indent + 5 ) );
                }
            }
            break;

        // Each child must be a ConditionalNode; their texts are joined with no separator.
        case 147 :
            for ( int i = 0 ; i < this.size() ; ++i ) {
                sb.append( ( (ConditionalNode) this.get(i) ).toFormulaText( syntax, indent ) );
            }
            break;

        default :
            // Any other node type is unexpected here; after the assertion a question mark is still
            // written so a string is returned.
            CrystalAssert.ASSERT( false );
            sb.append( '?' );
            break;
        }
        return sb.toString();
    }

 @Override
 boolean isDynamic() { return dynamic; }

  /**
   * Sets dynamic if any non-null child is dynamic and clears it otherwise.
   */
  private void updateDynamic(){
      // Full rescan that skips null entries and stops at the first dynamic child.
      dynamic = false;
      if(children == null || children.size()==0)
          return;
      ExpressionNode child;
      int size = children.size();
      for(int i=0; i< size; ++i){
          child = children.get(i);
          if(child != null)
          {
              if(child.isDynamic())
              {
                  dynamic=true;
                  break;
              }
          }

      }
  }

  private void updateDynamicFrom(ExpressionNode child){
      if(child == null)
          return;
      // Can only set the flag, never clear it, so callers that take away a dynamic child must use
      // updateDynamic instead.
      dynamic |=child.isDynamic();
  }
}
