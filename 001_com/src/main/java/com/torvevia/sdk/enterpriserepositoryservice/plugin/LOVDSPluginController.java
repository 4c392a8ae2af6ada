/*
 * Configures the base repository controller for list-of-values data sources. It names the
 * repository kind and program id, lists the attributes to fetch, and builds LOVDSPlugin instances
 * tied to itself. The base class calls these hooks, and the plugin's load reads CONTENT, which is
 * the only property listed here.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.lov.ILOVDataSource;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.reports.enterpriserepository.RepositoryPluginControllerBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LOVDSPluginController
        extends
        RepositoryPluginControllerBase<ILOVDataSource>
{
    /**
     * Built once in the static block and wrapped as unmodifiable, so callers cannot change the
     * shared set that the hooks return.
     */
    private static final Set<Integer> attributeKeys;
    static
    {
        Set<Integer> attrSet = new HashSet<Integer>();
        attrSet.add(RepositoryMetaDataAttribute.CONTENT);
        attributeKeys = Collections.unmodifiableSet(attrSet);
    }

    static IRepositoryPluginController<ILOVDataSource> create(
            ICMSInfo cmsInfo
    ) throws EnterpriseException
    {
        return new LOVDSPluginController(cmsInfo);
    }

    private LOVDSPluginController(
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
        return LOVDSPlugin.REPOSITORY_INFO_TYPE;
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
     * Unlike the URI and plain retrieval hooks, the lookup by cuid gets null here rather than the
     * attribute set.
     */
    protected Set<Integer> getCuidRetrieveProperties()
    {
        return null;
    }

    /**
     * Each call returns a new plugin that reports back to this controller.
     */
    protected IRepositoryPlugin<ILOVDataSource> newPlugin()
    {
        return LOVDSPlugin.create(this);
    }
}
