/*
 * Configures the base repository controller for prompt groups: the repository kind, the program
 * id, the attributes to fetch, and the creation of PromptGroupPlugin instances bound to itself.
 * Its attribute set lists CONTENT_XML and CONNECTION_CUID, the values the plugin writes and reads.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.reports.enterpriserepository.RepositoryPluginControllerBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PromptGroupPluginController
    extends
        RepositoryPluginControllerBase<IPromptGroup>
{
    /**
     * Unmodifiable, and shared by the URI and plain retrieval hooks.
     */
    private static final Set<Integer> attributeKeys;

    static
    {
        Set<Integer> attrSet = new HashSet<Integer>();
        // Lists CONTENT_XML directly, while the plugin addresses it nested under CONTENT.
        attrSet.add(RepositoryMetaDataAttribute.CONTENT_XML);

        attrSet.add(RepositoryMetaDataAttribute.CONNECTION_CUID);
        attributeKeys = Collections.unmodifiableSet(attrSet);
    }

    static IRepositoryPluginController<IPromptGroup> create(
        ICMSInfo cmsInfo)
        throws EnterpriseException
    {
        return new PromptGroupPluginController(cmsInfo);
    }

    private PromptGroupPluginController(
        ICMSInfo cmsInfo)
        throws EnterpriseException
    {
        super(cmsInfo);
    }

    protected String getRepositoryKind()
    {
        return "CI_APPOBJECTS";
    }

    protected String getProgId()
    {
        return PromptGroupPlugin.PROMPT_GROUP_TYPE;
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
     * The lookup by cuid gets null rather than the attribute set, as in the LOV data source
     * controller.
     */
    protected Set<Integer> getCuidRetrieveProperties()
    {
        return null;
    }

    protected IRepositoryPlugin<IPromptGroup> newPlugin()
    {
        // Each call builds a new plugin that reports to this controller.
        return PromptGroupPlugin.create(this);
    }

}
