/*
 * Builds one graphic definition from settings-definition XML. It prefixes the graphic id with the
 * provider id, checks the data feed id against the provider and creates a RegionDef child for each
 * XML region. It then decodes the output types and builds one PublicGraphicDef per XML public
 * graphic. Lookups afterwards search the node tree by id and node type.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.ProviderDescription;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPublicGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisualizationLibrary;
import com.torvevia.visualization.rendering.formats.OutputType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GraphicDef extends GraphicDefNode 
{
    public static final String REGION_ROOT = "root"; //$NON-NLS-1$
    
    /**
     * The XML id given to super is replaced by "providerId/xmlId" for both id and uid; for
     * example, provider "p" and graphic "g" give "p/g". An invalid feed id throws before any
     * region is parsed.
     */
    public GraphicDef(XMLGraphic xg, ProviderDescription pdesc, LocalizedEngine.Localizator loc, XMLVisualizationLibrary xlibTemplate, int outputs)
    {
        super(xg.m_a_Id, loc.getValue(xg.m_a_Name),loc.getValue(xg.m_a_Description),null,null, IGraphicDefNode.GraphicDefNodeType.GRAPHIC);
        providerDescription_ = pdesc;
        String rootId = new StringBuffer().append(pdesc.getId()).append("/").append(xg.m_a_Id).toString(); //$NON-NLS-1$
        setId(rootId);
        setUid(rootId);
        
        feedId_ = xg.m_a_DataFeedDefinitionId;
        if (!pdesc.isValidDataFeedId(feedId_))
        {
            throw new VisualizationInternalException(new StringBuffer().append("Invalid FeedId:").append( //$NON-NLS-1$
                    feedId_).append(" for graphicId:").append(getId()).toString()); //$NON-NLS-1$
        }
        // add the provider ID
        defaultPublicGraphicId_ = new StringBuffer().append(pdesc.getId()).append("/").append(xg.m_a_DefaultPublicGraphicId).toString(); //$NON-NLS-1$

        // Extract Region
        for (int j = 0; j < xg.m_list_Region.size(); j++)
        {
            RegionDef rd = new RegionDef((XMLRegion)xg.m_list_Region.get(j), this, this, loc, xlibTemplate);
            addChild(rd);
        }

        // A decoded value of 0 means the XML declared no output, so the provider-level outputs
        // argument is used instead.
        outputTypes_  = OutputType.decodeOutputType(xg.m_a_Output);
        if (outputTypes_ == 0)
        {
            outputTypes_ = outputs;
        }
        // Extract PublicGraphic
        Iterator iterPG = xg.m_list_PublicGraphic.iterator();
        while (iterPG.hasNext())
        {
            XMLPublicGraphic xpg = (XMLPublicGraphic)iterPG.next();
            PublicGraphicDef pg = new PublicGraphicDef(xg, xpg, this, loc, xlibTemplate);
            publicGraphicList_.add(pg);
        }
    }

    public boolean isMultiLayer(){return multiLayer_;}
    public ProviderDescription getProviderDescription(){return providerDescription_;}
    public String getFeedId(){return feedId_;}
    public String getDefaultPublicGraphicId(){return defaultPublicGraphicId_;}
    public Collection getPublicGraphics(){return publicGraphicList_;}
    public int getAvailableOutputTypes()
    {
        return  outputTypes_;
    }
    
    /**
     * Returns the REGION children that getChildren reports for this node.
     */
    public RegionDef[] getRegions() 
    {
        ArrayList list = getChildren(IGraphicDefNode.GraphicDefNodeType.REGION); 
        return (RegionDef[])list.toArray(new RegionDef[list.size()]);
    }
    
    public RegionDef getRegion(String id)
    {
        RegionDef result = null;
        // Returns null when no REGION node has this id.
        result  = (RegionDef)getNode(id, IGraphicDefNode.GraphicDefNodeType.REGION);
        return result;
    }
    

    /**
     * Unlike getRegion, this throws VIZ_00037 when the id is unknown or names a region whose type
     * is not DYNAMIC.
     */
    public RegionDef getDynamicRegion(String id)
    {
        RegionDef result = null;
        result  = (RegionDef)getNode(id, IGraphicDefNode.GraphicDefNodeType.REGION);
        if (result != null && result.getType() == RegionDefType.DYNAMIC)
        {
            return result;
        }
        else
        {
            throw new VisualizationRuntimeException("VIZ_00037_ERR_ID_____ID_____DOESN_", new Object[]{id}); //$NON-NLS-1$
        }
    }

    private boolean multiLayer_;
    private ProviderDescription providerDescription_;
    private String feedId_;
    private String defaultPublicGraphicId_;
    private ArrayList publicGraphicList_ = new ArrayList();
    private int outputTypes_;
}
