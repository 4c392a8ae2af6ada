/*
 * Base for the nodes of a graphic definition tree, in which a GRAPHIC node holds REGION nodes and
 * REGION or PROPERTY nodes hold further nodes of the allowed types. The constructor derives a
 * local id and a path-like uid from the parent. addChild checks each new child against existing
 * ids and the allowed hierarchy before storing it. searchNode walks the tree depth-first to find a
 * node by id and type, while addChildVisibility records descendant visibilities upward so that
 * containsChildWithVisibility can answer without a walk.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class GraphicDefNode
    implements IGraphicDefNode
{

    public GraphicDefNode( String basicId, String name, String description, IGraphicDefNode parent, IGraphicDefNode rootParent,
            GraphicDefNodeType nodeType )
    {
        this.parent_ = parent;
        this.rootParent_ = rootParent;
        this.basicId_ = basicId;
        this.description_ = description;

        // The id chains through the parent only when the parent has this exact runtime class:
        // parent id "a" and basicId "b" give id "a/b", but just "b" under a parent of another
        // class. The uid chains in both cases whenever there is a parent.
        if ( parent != null && parent.getClass().equals( this.getClass() ) )
        {
            // same Node Type : include the parent ID.
            this.id_ = parent.getId() + "/" + basicId;
            this.uid_ = parent.getUid() + "/" + basicId;
        }
        else
        {
            // a different Node Type or no parent : keep the Id
            if ( parent != null )
            {
                this.uid_ = parent.getUid() + "/" + basicId;
                this.id_ = basicId;
            }
            else
            {
                this.id_ = basicId;
                // A root node's uid equals its id.
                this.uid_ = this.id_;
            }
        }

        this.name_ = name;
        this.nodeType_ = nodeType;
    }

    // property getter

    public String getId()
    {
        return this.id_;
    }

    final protected String getBasicId()
    {
        return this.basicId_;
    }

    public final String getUid()
    {
        return this.uid_;
    }

    public final String getName()
    {
        return this.name_;
    }

    public final IGraphicDefNode getParent()
    {
        return parent_;
    }

    public final IGraphicDefNode getRootParent()
    {
        return rootParent_;
    }

    public final GraphicDefNodeType getNodeType()
    {
        return this.nodeType_;
    }

    public IGraphicDefNode[] getChildren()
    {
        IGraphicDefNode[] result = null;
        // Returns a fresh array in insertion order, so changing the array leaves childList_ as it
        // is.
        result = new IGraphicDefNode[this.childList_.size()];
        this.childList_.toArray( result );
        return result;
    }

    /**
     * only used by child Nodes.
     * 
     * @param child child of this Node.
     */
    final void addChild( IGraphicDefNode child )
    {
        // The duplicate check goes through searchNode, so it covers same-type descendants reached
        // through same-type nodes, not only direct children. For example, a PROPERTY "x" is
        // refused if a PROPERTY "x" already sits under a PROPERTY child.
        if ( nodeExist( child.getId(), child.getNodeType() ) )
        {
            throw new VisualizationRuntimeException( "VIZ_00093_ERR_CHILD_WITH_THE_SAME_",
                    new Object[] { child.getId() } );
        }
        // The duplicate check runs first, so a child that is both a duplicate and of a wrong type
        // reports the duplicate error.
        if ( !hierarchyIsValid( this.nodeType_, child.getNodeType() ) )
        {
            throw new VisualizationRuntimeException( "VIZ_00094_ERR_HIERARCHY_IS_NOT_CON", new Object[] { this.nodeType_,
                    child.getNodeType() } );
        }
        this.childList_.add( child );
    }

    /**
     * Allowed pairs are GRAPHIC to REGION, REGION to REGION or PROPERTY, and PROPERTY to PROPERTY.
     * Any other pair, including a GRAPHIC child, is refused.
     */
    private boolean hierarchyIsValid( GraphicDefNodeType parentType, GraphicDefNodeType childType )
    {
        boolean result = false;

        if ( ( parentType == GraphicDefNodeType.GRAPHIC ) && ( childType == GraphicDefNodeType.REGION ) )
        {
            result = true;
        }
        else if ( ( parentType == GraphicDefNodeType.REGION )
                && ( ( childType == GraphicDefNodeType.REGION ) || ( childType == GraphicDefNodeType.PROPERTY ) ) )
        {
            result = true;
        }
        else if ( ( parentType == GraphicDefNodeType.PROPERTY ) && ( childType == GraphicDefNodeType.PROPERTY ) )
        {
            result = true;
        }

        return result;
    }

    /**
     * Looks only at direct children and filters them by type with equals. The list holds the same
     * node objects, not copies.
     */
    final ArrayList getChildren( GraphicDefNodeType nodeType )
    {
        ArrayList list = new ArrayList();
        Iterator iter = this.childList_.iterator();
        while ( iter.hasNext() )
        {
            IGraphicDefNode obj = (IGraphicDefNode) iter.next();
            if ( obj.getNodeType().equals( nodeType ) )
            {
                list.add( obj );
            }
        }

        return list;
    }

    final IGraphicDefNode getNode( String key, GraphicDefNodeType nodeType )
    {
        IGraphicDefNode result = null;

        // A miss is logged at debug level and returned as null, so callers must handle null.
        result = searchNode( key, getChildren(), nodeType );
        if ( result == null )
        {
            LOGGER.debug( "Node:" + key + "(" + nodeType + ") not exist in :" + this.id_ );
        }

        return result;
    }

    final boolean contains( GraphicDefNode node )
    {
        if ( node == null )
        {
            throw new IllegalArgumentException( "node is null" );
        }

        // Checks direct children only and compares them with the elements' equals, unlike
        // nodeExist, which matches by id through the tree.
        return this.childList_.contains( node );
    }

    final public boolean nodeExist( String key, GraphicDefNodeType nodeType )
    {
        boolean result = false;

        IGraphicDefNode node = searchNode( key, getChildren(), nodeType );
        if ( node != null )
        {
            result = true;
        }

        return result;
    }

    // depth-first search, descending only through children of the requested node type
    protected IGraphicDefNode searchNode( String key, IGraphicDefNode[] children, GraphicDefNodeType nodeType )
    {
        IGraphicDefNode result = null;
        if ( children != null )
        {
            // The loop ends once a recursive call returns a match. A child of another type is
            // neither matched nor descended into.
            for ( int i = 0 ; i < children.length && result == null ; i++ )
            {
                // The ids are compared with key.equals, so a null key throws NullPointerException
                // as soon as there is any child.
                if ( key.equals( children[i].getId() ) && ( children[i].getNodeType() == nodeType ) )
                {
                    result = children[i];
                    break;
                }
                else if ( nodeType == children[i].getNodeType() )
                {
                    result = searchNode( key, children[i].getChildren(), nodeType );
                }
            }
        }

        return result;
    }

    public void trace()
    {
        LOGGER.debug( "GraphicDefNode Node Type :" + this.nodeType_.toString() );
        LOGGER.debug( "id = " + this.id_ );
        LOGGER.debug( "{" );
        Iterator iter = this.childList_.iterator();
        GraphicDefNode gdn;
        while ( iter.hasNext() )
        {
            // The cast expects every child to be a GraphicDefNode. Each subtree is printed
            // depth-first between braces.
            gdn = (GraphicDefNode) iter.next();
            gdn.trace();
        }
        LOGGER.debug( "}" );
    }

    public final String getDescription()
    {
        return description_;
    }

    /**
     * @param id the new id.
     */
    protected void setId( String id )
    {
        this.id_ = id;
    }

    /**
     * @param uid the new uid.
     */
    protected void setUid( String uid )
    {
        this.uid_ = uid;
    }

    void addChildVisibility( PropertyDefVisibilityType vis )
    {
        // The walk stops at the first node that already holds vis, because its ancestors received
        // it when it was first added there. Duplicates are never stored.
        if ( !this.childVisibility_.contains( vis ) )
        {
            this.childVisibility_.add( vis );
            if ( this.getParent() != null )
            {
                ( (GraphicDefNode) this.getParent() ).addChildVisibility( vis );
            }
        }
    }

    boolean containsChildWithVisibility( PropertyDefVisibilityType visibility )
    {
        boolean result = false;
        if ( visibility == null )
        {
            // A null visibility means no filter, so it matches every node.
            result = true;
        }
        else
        {
            result = this.childVisibility_.contains( visibility );
        }
        return result;
    }

    public String toString()
    {
        return this.getId();
    }

    // attributes
    private static final ILogger LOGGER = LoggerManager.getLogger( GraphicDefNode.class );

    /**
     * Holds the id relative to the nearest ancestor of another class, while uid_ holds the full
     * path. setId and setUid can replace either value.
     */
    private String id_;
    private String basicId_;
    private String uid_;
    private String name_;
    private String description_;
    /**
     * Protected, so subclasses can change children directly without the checks in addChild.
     */
    protected ArrayList childList_ = new ArrayList(); // list of IGraphicDefNode
    private IGraphicDefNode parent_;
    private IGraphicDefNode rootParent_;
    private GraphicDefNodeType nodeType_; // the entry nodeType
    /**
     * Visibilities found among this node's descendants, filled upward by addChildVisibility.
     */
    private ArrayList childVisibility_ = new ArrayList(); // list of PropertyDefVisibilityType;

}
