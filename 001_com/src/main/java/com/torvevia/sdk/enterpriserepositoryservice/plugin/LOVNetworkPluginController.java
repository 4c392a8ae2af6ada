/*
 * Configures the base repository controller for LOV networks. It names the repository kind and
 * program id, lists which attributes to fetch, and creates LOVNetworkPlugin instances bound to
 * itself. The fetched attributes are exactly the two the plugin reads and writes, CONTENT and
 * CONNECTION_CUID.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.reports.enterpriserepository.RepositoryPluginControllerBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LOVNetworkPluginController
        extends
        RepositoryPluginControllerBase<ILOVNetwork>
{
    /**
     * Unmodifiable shared set; the same instance is returned from all three retrieval hooks.
     */
    private static final Set<Integer> attributeKeys;
    static
    {
        Set<Integer> attrSet = new HashSet<Integer>();
        attrSet.add(RepositoryMetaDataAttribute.CONTENT);
        attrSet.add(RepositoryMetaDataAttribute.CONNECTION_CUID);        
        attributeKeys = Collections.unmodifiableSet(attrSet);
    }

    static IRepositoryPluginController<ILOVNetwork> create(
            ICMSInfo cmsInfo
    ) throws EnterpriseException
    {
        return new LOVNetworkPluginController(cmsInfo);
    }

    private LOVNetworkPluginController(
            ICMSInfo cmsInfo
    ) throws EnterpriseException
    {
        super(cmsInfo);
    }

    protected String getRepositoryKind()
    {
        return "CI_APPOBJECTS";
    }

    protected String getProgId()
    {
        // Ties the controller to the plugin's kind string, which PromptGroupPlugin also uses.
        return LOVNetworkPlugin.REPOSITORY_PROMPT_GROUP_TYPE;
    }

    protected Set<Integer> getUriRetrieveProperties()
    {
        return attributeKeys;
    }

    protected Set<Integer> getRetrieveProperties()
    {
        return attributeKeys;
    }

    /**
     * Unlike the LOV data source and prompt group controllers, lookups by cuid here also fetch the
     * content and the connection cuid.
     */
    protected Set<Integer> getCuidRetrieveProperties()
    {
        return attributeKeys;
    }

    protected IRepositoryPlugin<ILOVNetwork> newPlugin()
    {
        // Each call builds a new plugin that reports back to this controller.
        return LOVNetworkPlugin.create(this);
    }

}
