/*
 * Holds the live settings of one graphic instance. These are a tree of Region objects under
 * regionRoot_, a VisuObjectManager for default and global values, and a SettingsManager for
 * listeners. An instance is either built fresh from a PublicGraphicDef or restored from an
 * XMLGraphic, and both constructors load the provider's default values before creating the root
 * region. State leaves through getXMLDelegate and comes back through init, which maps each
 * serialized region id to the current version and matches it to a static region or adds it as a
 * dynamic one. Regions report changes through notifyPropertyChange, which does nothing while
 * enableNotfication_ is false; deserialization, templates and default restoring keep it false
 * while they run.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.GraphicDescription;
import com.torvevia.visualization.GraphicInstanceMediator;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.VisuVersion;
import com.torvevia.visualization.common.internal.VisuVersionManager;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLGlobalValue;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLRegion;
import com.torvevia.visualization.rendering.RenderFormat;
import com.torvevia.visualization.rendering.formats.OutputType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is an implementation of public API class Graphic
 * 
 */
public class Graphic extends GraphicLayerBase implements IGraphic, IXMLDelegator
{

    /**
     * Builds a fresh instance whose root region comes from the first RegionDef of the public
     * graphic. enableNotfication_ keeps its default false until the last step, so any change
     * reported while the region tree is built is dropped by notifyPropertyChange.
     */
    public Graphic(PublicGraphicDef pg, GraphicInstanceMediator mediator)
    {
        id_ = pg.getGraphicDef().getId();
        visuVersionManager_ = pg.getGraphicDef().getProviderDescription().getVisuVersionManager();
        // Retrieve the associated lightweight structure
        graphicDesc_  = pg.getGraphicDef().getProviderDescription().getGraphicDescription(pg.getId());
        // initDefaultValues MUST be called before creating any regions !
        initDefaultValues(pg.getGraphicDef().getProviderDescription().getDefaultValues());

        mediator_ = mediator;
        // Create Root Graphic Region and all its statics subIds
        RegionDef rootDef = graphicDesc_.getPublicGraphic().getRegions()[0];
        // The Region receives this object both as its owning layer and, through getGraphic(), as
        // its graphic.
        regionRoot_ = new Region(this, rootDef, getGraphic());
        voManager_.setPalette(Palette.DEFAULT_PALETTE);
        enableNotfication_ = true;
    }

    /**
     * Restores an instance written under serializedVersion; the version is needed to map old
     * region ids to current ones in init.
     */
    public Graphic(XMLGraphic xg, PublicGraphicDef pg, GraphicInstanceMediator mediator, VisuVersion serializedVersion)
    {
        id_ = pg.getGraphicDef().getId();
        visuVersionManager_ = pg.getGraphicDef().getProviderDescription().getVisuVersionManager();

        // Retrieve the associated lightweight structur
        graphicDesc_  = pg.getGraphicDef().getProviderDescription().getGraphicDescription(pg.getId());
        mediator_ = mediator;
        // initDefaultValues MUST be called before creating any regions !
        initDefaultValues(pg.getGraphicDef().getProviderDescription().getDefaultValues());

        // Global values are loaded after the provider defaults and before the root region is
        // created.
        voManager_.init(xg.m_GlobalValue);

        // Create Root Graphic Region and all its statics subIds
        RegionDef rootDef = graphicDesc_.getPublicGraphic().getRegions()[0];
        regionRoot_ = new Region(this, rootDef, getGraphic());
        // Notifications are enabled only after init(), so restoring the serialized state fires no
        // property-change callbacks.
        init(xg, VisuSerializationMode.SERIALIZATION, serializedVersion);
        enableNotfication_ = true;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.graphic.IGraphic#restoreDefaultSettings()
     */
    public void restoreDefaultSettings()
    {
        // Notifications are muted while the regions reset, so no reset reaches the mediator or the
        // listeners; afterwards the flag is set to true whatever it was before.
        enableNotfication_ = false;
        restoreDefaultSettingsRegions();
        enableNotfication_ = true;
    }
    
    /* (non-Javadoc)
     * @see com.torvevia.visualization.graphic.IGraphic#getRegionDefs()
     */
    public RegionDef[] getRegionDefs()
    {
        return graphicDesc_.getPublicGraphic().getRegions();
    }

    public GraphicDef getGraphicDef()
    {
        return graphicDesc_.getGraphicDef();
    }
    
    public PublicGraphicDef getPublicGraphicDef()
    {
        return graphicDesc_.getPublicGraphic();
    }
    
    public GraphicDescription getGraphicDescription()
    {
        return graphicDesc_;
    }
    
    public String getGraphicDefId()
    {
        return graphicDesc_.getGraphicDef().getId();
    }
    
    public String getName()
    {
        return graphicDesc_.getName();
    }

    /**
     * Returns the root followed by all its descendant regions as collected by getRegionList, not
     * only the direct children.
     */
    public IGraphicNode[] getChildren()
    {
        ArrayList regionList = getRegionList();
        IGraphicNode[] list = new IGraphicNode[regionList.size()];
        list = (IGraphicNode[]) regionList.toArray(list);
        return list;
    }
    
    public IGraphicNode getParent()
    {
        // null : Graphic Root node (has no parent)
        return null;
    }

    public Object getXMLDelegate()
    {
        return getXMLDelegate(VisuSerializationMode.SERIALIZATION);
    }

    // Extended version
    Object getXMLDelegate(VisuSerializationMode mode)
    {
        XMLGraphic xg = new XMLGraphic();
        xg.m_a_Id =  graphicDesc_.getId();
        xg.m_GlobalValue = (XMLGlobalValue) voManager_.getXMLDelegate();
        xg.m_list_Region.add(regionRoot_.getXMLDelegate(mode));
        return xg;
    }
    
    public void saveAsTemplate(Writer writer)
    {
        try
        {
            // A template written to a stream carries an empty id and name and is encoded as UTF-8.
            VisuTemplate vt = saveAsTemplate("", ""); //$NON-NLS-1$
            XmlWriter xw = new XmlWriter(writer, Charset.forName("UTF-8")); //$NON-NLS-1$
            vt.marshall(xw);
            
        }
        catch (XmlException xe)
        {
            // XML failures are wrapped in the unchecked VisualizationInternalException, so callers
            // see no checked exception.
            throw new VisualizationInternalException(xe);
        }
    }
    
    public void initFromTemplate(Reader reader)
    {
        try
        {
            // After unmarshalling, the work goes to initFromTemplate(VisuTemplate), which checks
            // the template type and mutes notifications.
            XmlReader xr = new XmlReader(reader);
            VisuTemplate vt = new VisuTemplate();
            vt.unmarshall(xr);
            initFromTemplate(vt);
        }
        catch (XmlException xe)
        {
            throw new VisualizationInternalException(xe);
        }
    }


    /**
     * Each serialized region is handled in list order. A type 0 entry is a static region that is
     * initialized in place. Any other type is dynamic and is created under its parent at the
     * serialized index, except in TEMPLATE mode where it is skipped. Unknown ids are ignored
     * unless mode is FULLCHECK, which throws; for example, an unknown static id is dropped under
     * SERIALIZATION but raises VIZ_00091 under FULLCHECK.
     */
    void init(XMLGraphic xg, VisuSerializationMode mode, VisuVersion serializedVersion)
    {
        // Global values are replaced from the serialized data before any region is touched.
        voManager_.init(xg.m_GlobalValue);
        Iterator iter = xg.m_list_Region.iterator();
        while (iter.hasNext())
        {
            XMLRegion xr = (XMLRegion) iter.next();
            // First we search among the static regions
            // the possible match
            String currentId =  getVisuVersionManager().getCurrentRegionId(serializedVersion.getXmlVersion(),getDef().getUid(),xr.m_a_Id);
            if (xr.m_a_Type == 0)
            {
                // getStaticRegion returns null for an unknown id instead of throwing as getRegion
                // does, which lets the FULLCHECK branch decide; a null currentId would throw
                // IllegalArgumentException in getInternalRegion.
                Region reg  = (Region)getStaticRegion(currentId);
                if (reg != null)
                {
                    reg.init(xr, mode, serializedVersion);
                }
                // In full check mode, raise an exception.
                else if (mode == VisuSerializationMode.FULLCHECK)
                {
                    throw new VisualizationRuntimeException(
                            "VIZ_00091_ERR_INVALID_STATIC_REGIO", new Object[] { currentId }); //$NON-NLS-1$
                }
            }
            // The region is dynamic
            else
            {
                // The template does not contain any dynamic region information
                if (mode != VisuSerializationMode.TEMPLATE )
                {
                    RegionDef rd = graphicDesc_.getPublicGraphic().getRegion(currentId);
    
                    if (rd != null)
                    {
                        // getParentRegion looks the parent up with getRegion, which throws
                        // VIZ_00153 if that parent has not been created yet, so a dynamic parent
                        // must come before its children in the serialized list.
                        Region reg = getParentRegion(rd).addRegion(rd, xr.m_a_Index);
                        reg.init(xr, mode, serializedVersion);
                    }
                    else
                    {
                        if (mode == VisuSerializationMode.FULLCHECK)
                        {
                            throw new VisualizationRuntimeException(
                                    "VIZ_00090_ERR_INVALID_DYNAMIC_REGI", new Object[] { currentId }); //$NON-NLS-1$
                        }
                    }
                }
            }

        }
    }

    public IGraphicDefNode getDef()
    {
        return getPublicGraphicDef();
    }

    public RenderFormat[] getAvailableFormat()
    {
        // The description holds the output types as an int, which OutputType converts to the
        // matching RenderFormat array.
        int iTypes = graphicDesc_.getAvailableOutputTypes();
        return OutputType.toRenderFormats(iTypes); 
    }
    
    public String getUid()
    {
        return getId();
    }
    
    public void setDefaultValue(VisuObject vo)
    {
        voManager_.setDefaultValue(vo);            
    }

    public VisuObject getDefaultValue(VisuObjectType vot)
    {
        return  voManager_.getDefaultValue(vot);
    }

    /**
     * vos must not be null; each entry goes to setDefaultValue in array order.
     */
    public void initDefaultValues(VisuObject[] vos)
    {
        for (int i = 0; i < vos.length; i++)
        {
            voManager_.setDefaultValue(vos[i]);            
        }
    }

    public VisuObjectManager getObjectManager()
    {
        return voManager_;
    }
    
    /**
     * While notifications are enabled, the mediator is told only when the public graphic
     * references the property under the "root" region id. The settings manager, and through it the
     * registered listeners, is updated for every change.
     */
    public void notifyPropertyChange(Region region, PropertyDef pdef, VisuObject vo)
    {
        if (enableNotfication_)
        {
            boolean bNotify = graphicDesc_.getPublicGraphic().containPropertyRef(GraphicDef.REGION_ROOT, pdef.getId());
            if (bNotify)
            {
                mediator_.notifyPropertyUpdated(this, pdef, vo);
            }
            settingsManager_.updateSettings(this, region, pdef, vo);
        }
    }

    Graphic getGraphic()
    {
        return this;
    }
    
    public VisuTemplate saveAsTemplate(String id, String name)
    {
        // TEMPLATE mode leaves dynamic regions for init to skip; the template is stamped with the
        // current version so a later initFromTemplate can map its ids.
        XMLGraphic xg = (XMLGraphic) getXMLDelegate(VisuSerializationMode.TEMPLATE);
        return new VisuTemplate(id, name, visuVersionManager_.getCurrentVersion(), VisuTemplateType.GRAPHIC, xg);
    }

    public void initFromTemplate(VisuTemplate visuTemplate)
    {
        // The previous flag is restored rather than forced to true, so a caller that already muted
        // notifications stays muted. The flag is cleared only after the validation checks, and is
        // restored even if init() throws.
        boolean old = enableNotfication_;
        if (visuTemplate == null)
        {
            throw new VisualizationRuntimeException("VIZ_00034_ERR_TEMPLATE_IS_NULL"); //$NON-NLS-1$
        }
        // Only a GRAPHIC template can be used here
        if (visuTemplate.getType() != VisuTemplateType.GRAPHIC)
        {
            throw new VisualizationRuntimeException("VIZ_00092_ERR_INVALID_TEMPLATE_TYP", new Object[] { visuTemplate.getType() }); //$NON-NLS-1$
        }
        enableNotfication_ = false;
        try
        {
            // The template's own version drives the region id mapping, and TEMPLATE mode makes
            // init ignore dynamic regions.
            init(visuTemplate.getXmlGraphic(), VisuSerializationMode.TEMPLATE, visuTemplate.getVersion());
        }
        finally
        {
            enableNotfication_ = old;
        }
    }
    
    public VisuVersionManager getVisuVersionManager()
    {
        return visuVersionManager_;
    }

    
    /**
     * Both arguments are checked for null before registering; removeListener passes its arguments
     * on without such checks.
     */
    public void addListener(GraphicDefNode node, ISettingsListener listener)
    {
        if (node == null)
        {
            throw new VisualizationRuntimeException("VIZ_00035_ERR_PROPERTYDEF__IS_NULL"); //$NON-NLS-1$
        }
        if (listener == null)
        {
            throw new VisualizationRuntimeException("VIZ_00036_ERR_ISETTINGSLISTENER__I"); //$NON-NLS-1$
        }
        
        settingsManager_.addListener(node,listener);
    }

    
    public void removeListener(GraphicDefNode node, ISettingsListener listener)
    {
        settingsManager_.removeListener(node,listener);
    }

    public void removeAllListener()
    {
        settingsManager_.cleanAllListener();
    }

    public String toString2()
    {
        return getName();
    }

    public final String getId(){return id_;}
    
    /**
     * Only the root region is returned; descendants are reached through getStaticRegions or
     * getRegionList.
     */
    public final IRegion[] getRegions(){return new IRegion[] {regionRoot_};}

    public final IRegion[] getDynamicRegions(RegionDef rd){return null;}
    
    /**
     * Collects the root and its region descendants like getRegionList, but passes false as the
     * extra argument to getAllChildren, and returns a Region array rather than a list.
     */
    public final IRegion[] getStaticRegions()
    {
        ArrayList result  = new ArrayList();
        result.add(regionRoot_);
        ArrayList list = regionRoot_.getAllChildren(IGraphicDefNode.GraphicDefNodeType.REGION, false);
        for (int i = 0; i < list.size(); i++)
        {
            result.add((Region)list.get(i));
        }
        Region[] resultRes = new Region[result.size()];
        resultRes = (Region[])result.toArray(resultRes);
        return resultRes;
    }

    public final IRegion getRegion(String regionDefId, int index)
    {
        return null;
    }

    public final VisuBool getRegionValue(RegionDef reg)
    {
        return getRegionValue(reg.getId());
    }

    /**
     * getRegion throws VIZ_00153 for an unknown key, so this does not return null for a missing
     * region.
     */
    public final VisuBool getRegionValue(String key)
    {
        VisuBool result = null;
        Region region = (Region)getRegion(key);
        if (region != null)
        {
            result = region.getValue();
        }
        return result;
    }

    public final void setRegionValue(String key, VisuBool value)
    {
        Region region = (Region)getRegion(key);
        if (region != null)
        {
            region.setValue(value);
        }
    }

    public final void setRegionValue(RegionDef reg, VisuBool value)
    {
        setRegionValue(reg.getId(), value);
    }

    public final VisuObject getPropertyValue(String regId, String propId)
    {
        VisuObject result = null;
        Region region = (Region)getRegion(regId);
        if (region != null)
        {
            result = region.getPropertyValue(propId);
        }
        return result;
    }

    /**
     * getProperty throws for an unknown region or property, so the value is never set on a null
     * property.
     */
    public final void setPropertyValue(String regId, String propId, VisuObject value)
    {
        IProperty property = getProperty(regId, propId);
        property.setPropertyValue(value);
    }

    /**
     * The string is wrapped in a VisuString before being stored.
     */
    public void setPropertyValue(String regId, String propId, String value)
    {
        setPropertyValue(regId, propId, new VisuString(value));

    }

    /**
     * Unlike getRegion, an unknown id yields null here rather than an exception.
     */
    public IRegion getStaticRegion(RegionDef rd)
    {
        String key = rd.getId();
        return getInternalRegion(key);
    }

    public final IRegion getStaticRegion(String id)
    {
        return getInternalRegion(id);
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.graphic.IGraphic#getRegion(java.lang.String)
     */
    public IRegion getRegion(String regionId)
    {
        Region result = getInternalRegion(regionId);
        if (result == null)
        {
            throw new VisualizationRuntimeException("VIZ_00153_ERR_REGION_NOT_EXIST", new Object[] { regionId }); //$NON-NLS-1$

        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.graphic.IGraphic#hasRegion(java.lang.String)
     */
    public boolean hasRegion(String regionId)
    {
        Region result = getInternalRegion(regionId);
        return result != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.graphic.IGraphic#hasProperty(java.lang.String, java.lang.String)
     */
    public boolean hasProperty(String regionId, String propId)
    {
        if (hasRegion(regionId))
        {
            // hasRegion has already confirmed the region exists, so getRegion cannot throw here.
            return getRegion(regionId).hasProperty(propId);
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.graphic.IGraphic#getProperty(java.lang.String, java.lang.String)
     */
    public final IProperty getProperty(String regId, String propId)
    {
        IProperty result = null;

        // getRegion throws for an unknown id, so a missing property is the only case reported by
        // this method's own exception, VIZ_00152.
        Region region = (Region)getRegion(regId);

        if (region != null)
        {
            result = region.getProperty(propId);
            if (result == null)
            {
                throw new VisualizationRuntimeException("VIZ_00152_ERR_PROPERTY_NOT_EXIST", new Object[] { propId }); //$NON-NLS-1$
            }
        }
        return result;
    }


    // empty under a Graphic, only used under a region
    public final void markDynamicRegionForDelete(){}
    public void cleanDynamicRegion(){}

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.graphic.ILayer#getTree(com.torvevia.visualization.graphic.PropertyDefVisibilityType)
     */
    public SettingsTree getTree(PropertyDefVisibilityType visibility)
    {
        // The tree is built with this graphic as its layer and a null parent, filtered by the
        // given visibility.
        GraphicLayerBaseTree tree = new GraphicLayerBaseTree(this, null, visibility);
        return tree;

    }

    public String toString()
    {
        return new StringBuffer().append("id : ").append(getId()).append(" name :").append(getName()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    final ArrayList getRegionList()
    {
        ArrayList result = new ArrayList();
        result.add(regionRoot_);
        ArrayList list = regionRoot_.getAllChildren(IGraphicDefNode.GraphicDefNodeType.REGION);
        for (int i = 0; i < list.size(); i++)
        {
            result.add((Region)list.get(i));
        }
        return result;
    }

    /**
     * A null id throws IllegalArgumentException. An id equal to the root's id returns the root,
     * and any other id starting with the root's id is looked up inside the root. Everything else
     * gives null; for example, with root id "a", both "a/x" and "ab" go to the root's lookup,
     * while "b" returns null at once.
     */
    private Region getInternalRegion(String regionId)
    {
        if (regionId == null)
        {
            throw new IllegalArgumentException(regionId);
        }
        Region result = null;
        // Root graphic
        if (regionRoot_.getId().equals(regionId))
        {
            return regionRoot_;
        }

        if (regionId.startsWith(regionRoot_.getId()))
        {
            return (Region)regionRoot_.getInternalRegion(regionId);
        }
        return result;
    }

    protected void restoreDefaultSettingsRegions()
    {
        // Only the root is reset here.
        IRegion[] regions  = getRegions();
        for (int k = 0; k < regions.length; k++)
        {
            ((Region)regions[k]).restoreDefaultSettings();
        }
    }


    /**
     * The parent of a RegionDef must itself be a RegionDef; a region placed directly under the
     * graphic definition makes this throw VisualizationInternalException.
     */
    final Region getParentRegion(RegionDef rd)
    {
        Region parentRegion = null;
        IGraphicDefNode node = rd.getParent();
        if (node.getNodeType() == IGraphicDefNode.GraphicDefNodeType.REGION)
        {
            RegionDef parentRegionDef = (RegionDef)node;
            parentRegion = (Region)getRegion(parentRegionDef.getId());
        }
        else
        {
            throw new VisualizationInternalException(new StringBuffer().append("Parent node to id = ") //$NON-NLS-1$
                    .append(rd).append(" is not a region").toString()); //$NON-NLS-1$
        }
        return parentRegion;
    }


    /**
     * Holds the default values and the global values that are serialized in m_GlobalValue.
     */
    private VisuObjectManager voManager_ = new VisuObjectManager();
    private GraphicInstanceMediator mediator_;
    private Region regionRoot_;
    private String id_;
    private GraphicDescription graphicDesc_;

    /**
     * False by default, so notifications stay off until a constructor finishes.
     */
    private boolean enableNotfication_;
    private VisuVersionManager visuVersionManager_;
    /**
     * Holds the listeners registered per definition node and is updated on every enabled property
     * change.
     */
    private SettingsManager settingsManager_ = new SettingsManager();
}
