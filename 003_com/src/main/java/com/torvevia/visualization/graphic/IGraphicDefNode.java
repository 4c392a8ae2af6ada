package com.torvevia.visualization.graphic;

/**
 * Interface for GraphicDef, RegionDef and PropertyDef.
 * 
 */
public interface IGraphicDefNode
{

    /**
     * Returns the id of the GraphiDefNode.
     * 
     * @return the id
     */
    String getId();

    /**
     * Returns the UID of the GraphiDefNode.
     * 
     * @return the UID
     */
    String getUid();

    /**
     * Returns the name of the GraphiDefNode.
     * 
     * @return the name
     */
    String getName();

    /**
     * Returns the description of the GraphiDefNode.
     * 
     * @return the description
     */
    String getDescription();

    /**
     * Returns the children of the GraphiDefNode.
     * 
     * @return the array of children of the GrahiDefNode.
     */
    IGraphicDefNode[] getChildren();

    /**
     * Returns the parent of the GraphiDefNode.
     * 
     * @return the parent of the GraphicDefNode. Parent of REGION is GRAPHIC or REGION. Parent of PROPERTY is GRAPHIC,
     *         REGION or PROPERTY
     */
    IGraphicDefNode getParent();

    /**
     * Returns the root parent of the GraphiDefNode.
     * 
     * @return the root parent of the GraphicDefNode. RootParent of REGION or PROPERTY is the GraphicDefNode.
     */
    IGraphicDefNode getRootParent();

    /**
     * Returns the typed nodetype.
     * 
     * @return the GraphicDefNodeType
     */
    GraphicDefNodeType getNodeType();

    /**
     * Helper class for node type.
     * 
     */
    public final class GraphicDefNodeType
    {
        /**
         * These ints index SVALUES, so they must stay 0 to 2 in that order.
         */
        public static final int I_GRAPHIC = 0;
        public static final int I_REGION = 1;
        public static final int I_PROPERTY = 2;

        private static final String[] SVALUES = { "GRAPHIC", "REGION", "PROPERTY" };

        /**
         * The only three instances, since the constructor is private; this is why the code may
         * compare types with ==.
         */
        public static final GraphicDefNodeType GRAPHIC = new GraphicDefNodeType( I_GRAPHIC );
        public static final GraphicDefNodeType REGION = new GraphicDefNodeType( I_REGION );
        public static final GraphicDefNodeType PROPERTY = new GraphicDefNodeType( I_PROPERTY );

        private final int value_;

        private GraphicDefNodeType( int value )
        {
            value_ = value;
        }

        public int value()
        {
            return value_;
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return SVALUES[value_];
        }
    }
}
