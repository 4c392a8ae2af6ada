package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.VisualizationEngine;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.graphic.resource.GraphicResource;
import com.torvevia.visualization.graphic.resource.GraphicResourcePalette;
import com.torvevia.visualization.graphic.resource.GraphicResourceType;

/**
* A list of up to MAXSIZE colors; color lookups wrap around the number of colors added.
*/
public class Palette implements Cloneable
{

    /**
     * Fixed capacity: colorList_ is allocated with this size, and addColor fails once it is full.
     */
    public static final int MAXSIZE = 256;

    private static final ILogger LOGGER = LoggerManager.getLogger( Palette.class );

    /**
     * Each entry is a bracketed color value parsed by VisuColor; the entries are separated by
     * semicolons.
     */
    static final Palette DEFAULT_PALETTE = new Palette(
            "[0;[58;101;152;0]];[0;[239;162;82;0]];[0;[0;148;112;0]];[0;[221;88;31;0]];[0;[162;45;98;0]];" +
                    "[0;[254;206;96;0]];[0;[39;117;139;0]];[0;[218;112;98;0]];[0;[68;119;17;0]];[0;[200;39;89;0]];" +
                    "[0;[93;7;156;0]];[0;[227;214;60;0]];[0;[218;164;200;0]];[0;[51;129;204;0]];[0;[241;194;131;0]];" +
                    "[0;[164;119;52;0]];[0;[146;186;227;0]];[0;[182;61;50;0]];[0;[52;206;145;0]];[0;[255;122;89;0]];" +
                    "[0;[192;89;160;0]];[0;[131;241;160;0]];[0;[56;179;184;0]];[0;[236;178;137;0]];[0;[165;67;56;0]];" +
                    "[0;[146;209;227;0]];[0;[134;27;54;0]];[0;[161;187;98;0]];[0;[236;137;168;0]];[0;[143;60;204;0]];" +
                    "[0;[193;236;116;0]];[0;[183;164;212;0]]" );

    /**
    * Builds an empty palette
    */
    public Palette()
    {
    }

    /**
    * Builds a palette from a Graphic resource; the default palette is used if the resource is not found.
    * 
    * @param type (Must be a PALETTE)
    * @param resourceId The name of the palette to be used
    */
    public Palette( GraphicResourceType type, String resourceId )
    {

        if ( type != GraphicResourceType.PALETTE )
        {
            throw new VisualizationRuntimeException( "VIZ_00122_ERR_INVALID_DEFAULTVALUE", new Object[] { type } );
        }

        setResourceId( resourceId );
    }

    /**
    * Builds a palette with an xml value.
    * 
    * @param xml value
    * @throws VisualizationRuntimeException
    */
    public Palette( String xmlValue )
    {
        setXmlValue( xmlValue );
    }

    /**
     * The number of colors added so far, not the capacity.
     */
    public int getSize()
    {
        return freeIndex_;
    }

    public String toString()
    {
        // The text is fixed and does not reflect getSize.
        return "Palette of 256 colors";
    }

    /**
    * Returns a clone of the color at the given index
    */
    public VisuColor getColor( int index )
    {
        VisuColor vc = null;
        if ( index >= 0 )
        {
            // The index wraps around the count of colors added: with 32 colors, index 40 returns
            // color 8. An empty palette divides by zero here, and a negative index returns null.
            vc = (VisuColor) colorList_[index % freeIndex_].clone();
        }
        return vc;
    }

    /**
    * Adds a color in the palette
    */
    public int addColor( VisuColor color )
    {
        if ( color == null )
        {
            throw new VisualizationRuntimeException( "VIZ_00040_ERR_VISUCOLOR_IS_NULL" );
        }
        if ( freeIndex_ >= MAXSIZE )
        {
            throw new VisualizationRuntimeException( "VIZ_00041_ERR_PALETTE_IS_FULL" );
        }
        // The palette stores a clone, so later changes to the caller's color do not reach it.
        colorList_[freeIndex_] = (VisuColor) color.clone();
        int result = freeIndex_;
        freeIndex_++;

        return result;
    }

    /**
    * Changes an existing color in the palette.
    * 
    * @param index the index in the palette where the color will be changed
    * @param color the new color
    */
    public void setColor( int index, VisuColor color )
    {
        if ( color == null )
        {
            throw new VisualizationRuntimeException( "VIZ_00040_ERR_VISUCOLOR_IS_NULL" );
        }
        // Only indexes of colors already added can be replaced; setColor never grows the palette.
        if ( index >= freeIndex_ )
        {
            throw new VisualizationRuntimeException( "VIZ_00097_ERR_INVALID_PALETTE_INDE", new Object[] { new Integer( index ) } );
        }
        colorList_[index] = (VisuColor) color.clone();
    }

    /**
    * Sets the resource Id for this palette.
    * 
    * @param resourceId Id of the GraphicPalette resource, from the resource folder
    * @see GraphicResourceType
    * @see GraphicResources
    */
    public void setResourceId( String resourceId )
    {
        // Adds colors on top of any already present, so calling it on a non-empty palette can
        // overflow MAXSIZE.
        resourceId_ = resourceId;

        // Retrieve resource
        GraphicResource resource = VisualizationEngine.getInstance().getResources().getResource( GraphicResourceType.PALETTE,
                resourceId );

        if ( resource != null )
        {
            Palette palette = ( (GraphicResourcePalette) resource ).getPalette();
            // Asks for MAXSIZE colors; getColor wraps, so a 32-color source is repeated eight
            // times to fill all 256 slots.
            for ( int i = 0 ; i < MAXSIZE ; i++ )
            {
                addColor( palette.getColor( i ) );
            }
        }
        else
        {
            LOGGER.warn( "Missing ressource " + resourceId + " for GraphicResourcePalette. Using default palette." );
            for ( int i = 0 ; i < MAXSIZE ; i++ )
            {
                addColor( DEFAULT_PALETTE.getColor( i ) );
            }
        }
    }

    /**
    * Translates the palette according to an xml value (VisuPointerParameterObjectType)
    * 
    * @param xmlValue
    * @throws VisualizationRuntimeException
    */
    protected void setXmlValue( String xmlValue )
    {
        setXmlValue( VisuColor.stringToArray( xmlValue ) );
    }

    /**
    * Returns an xml value for the palette in the VisuPointerParameterObjectType format
    * 
    * @return xmlValue
    * @throws VisualizationRuntimeException
    */
    protected String getXmlValue()
    {
        StringBuffer sb = new StringBuffer();
        for ( int i = 0 ; i < freeIndex_ ; i++ )
        {
            sb.append( "[" );
            VisuColor vc = colorList_[i];
            sb.append( vc.getXmlValue() );
            sb.append( "]" );
            // Semicolons go only between entries, which matches the format setXmlValue reads back.
            if ( i != freeIndex_ - 1 )
            {
                sb.append( ";" );
            }
        }
        return sb.toString();
    }

    /**
    * Returns a full clone of the Palette.
    */
    protected Object clone()
    {
        Palette clone = null;
        try
        {
            clone = (Palette) super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            throw new VisualizationInternalException( e );
        }
        // copy color values
        clone.colorList_ = new VisuColor[MAXSIZE];
        for ( int i = 0 ; i < freeIndex_ ; i++ )
        {
            VisuColor vcClone = (VisuColor) colorList_[i].clone();
            clone.colorList_[i] = vcClone;
        }
        return clone;
    }

    // private
    private void setXmlValue( String[] values )
    {
        if ( values != null )
        {
            for ( int i = 0 ; i < values.length ; i++ )
            {
                // Every entry is appended in order; more than MAXSIZE entries throw the
                // palette-full error.
                VisuColor vc = new VisuColor( values[i] );
                addColor( vc );
            }
        }
    }

    // attributes
    private int freeIndex_;
    private String resourceId_ = null;
    private VisuColor[] colorList_ = new VisuColor[MAXSIZE];

}
