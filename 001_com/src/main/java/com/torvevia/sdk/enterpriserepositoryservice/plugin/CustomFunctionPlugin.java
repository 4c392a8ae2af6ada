package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryResources;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RelationType;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Repository plugin that stores one custom function as XML under CONTENT/CONTENT_XML, plus
 * optional parent or child relation ids recorded by onRelationsChanged.
 */
public final class CustomFunctionPlugin extends SerializableRepositoryPlugin<ICustomFunction>
{
    public final static String CUSTOM_FUNCTION_TYPE = "CrystalEnterprise.MetaData.MetaDataCustomFunction";

    /**
     * Both relation fields are set together by onRelationsChanged and cleared together by load;
     * save writes relations only when both are non-null.
     */
    private Set<Integer> relatedIds = null;
    private Integer relationAttribute = null;

    static CustomFunctionPlugin create(
        IRepositoryPluginController controller)
    {
        return new CustomFunctionPlugin(controller);
    }

    // Cannot instantiate directly
    private CustomFunctionPlugin(IRepositoryPluginController controller)
    {
        super(controller);
    }


    //////////////////////////////////////////////////////////////////////////
    //
    //  Implementation of SerializableRepositoryPlugin
    //
    /////////////////////////////////////////////////////////////////////////

    public String getKind()
    {
        return CUSTOM_FUNCTION_TYPE;
    }

    /**
     * Load attributes of a custom function into memory.
     * 
     * @throws EnterpriseException
     *             if failed
     */
    public void load() throws EnterpriseException
    {
        super.load();

        // read and parse the custom function XML stream
        String serXml = (String) getNestedPropertyValue(
            RepositoryMetaDataAttribute.CONTENT,
            RepositoryMetaDataAttribute.CONTENT_XML,
            false,
            false,
            true,
            String.class);
        ICustomFunction customFunction =
            (ICustomFunction) deserializeFromString(serXml);
        // Replaces the in-memory function outright, so any edits not yet saved are lost on reload.
        userData = customFunction;

        //clear the related info
        relatedIds = null;
        // Relations recorded before a reload are dropped so a later save does not write ids from
        // the earlier state.
        relationAttribute = null;
        
    }

    /**
     * Save attributes of a custom function.
     * 
     * @throws EnterpriseException
     *             if failed
     */
    public void save() throws EnterpriseException
    {
        super.save();
        // Read from userData with no copy, so later changes to the same object affect what a
        // subsequent save writes.
        ICustomFunction subreportInfo = userData;

        // Saving before load or setUserData has supplied a function fails here rather than writing
        // empty content.
        if (subreportInfo == null)
        {
            throw new EnterpriseException(
                "RCICRC99999999",
                "attributes have not been set",
                EnterpriseRepositoryResources.getFactory(),
                "NotReadyToSave");
        }

        // write the custom function as XML

        String result = new String(serializeToBytes((IXMLSerializable) subreportInfo));

        // write out the XML stream, too
        setNestedProperty(
            RepositoryMetaDataAttribute.CONTENT,
            RepositoryMetaDataAttribute.CONTENT_XML,
            true,
            result);
        
        //write related relations
        if(relationAttribute != null && relatedIds != null)
        {      
            //write the number of relations
            int relatedCount = relatedIds.size();
            // The count goes under the RELATION_COUNT key and each id under keys 1, 2, 3 and so
            // on; for three ids the keys are RELATION_COUNT=3, 1, 2, 3.
            int objectType = RepositoryMetaDataAttribute.TOTAL;
            setNestedProperty(objectType,relationAttribute, true, relatedCount);
            
            //write the related ids
            int idx = 1;
            
            // Ids are numbered in the set's iteration order, which for a hash-based set need not
            // match insertion order.
            Iterator<Integer> idIter = relatedIds.iterator();
            while(idIter.hasNext())
            {                
                setNestedProperty(idx,relationAttribute, 
                    false, idIter.next());
                idx++;
            }
        }
    }

    /**
     * Find out any dependencies.
     * 
     * @param nodes
     *            map of dependency nodes
     */
    public void findDependencies(Map<Integer,String> nodes) throws EnterpriseException
    {
        //lov cuids are not a dependency for a custom function
    }



    /**
     * Keeps a reference to the caller's set without copying it, so changes to that set before save
     * are written too.
     */
    public void onRelationsChanged(RelationType.Type relationType, Set<Integer> relatedIds) throws EnterpriseException
    {
        // An empty or null set returns early and leaves any relations recorded earlier in place.
        if(relatedIds==null || relatedIds.size()==0)
        {
            //if no one related, don't write the attributes
            return;
        }
        
        //set the correct relation attribute name
        if(relationType == RelationType.Type.Parents)
        {
            this.relationAttribute = RepositoryMetaDataAttribute.CUSTOM_FUNCTION_DEPENDEES;
        }
        else if(relationType == RelationType.Type.Children)
        {
            this.relationAttribute = RepositoryMetaDataAttribute.CUSTOM_FUNCTION_DEPENDENTS;
        }
        else
        {
            // Only Parents and Children are mapped; any other type fails before relatedIds is
            // changed.
            CrystalAssert.ASSERT(false);
            throw new IllegalArgumentException("Invalid Relation Type");
        }
        
        //keep a reference to the related ids
        this.relatedIds = relatedIds;        
    }


}
