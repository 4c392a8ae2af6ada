/*
 * Configures the repository controller for the repository info kind. It reports kind
 * CI_APPOBJECTS, takes its prog id from XILOVDSPlugin.TYPE_NAME, and builds XILOVDSPlugin
 * instances with this controller. Only CUID retrieval names any properties; URI and general
 * retrieval both return null.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.lov.ILOVConvertor;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.reports.enterpriserepository.RepositoryPluginControllerBase;

import java.util.HashSet;
import java.util.Set;

public class XILOVDSPluginController extends RepositoryPluginControllerBase<ILOVConvertor> {
    static IRepositoryPluginController<ILOVConvertor> create(ICMSInfo inCMSInfo) throws EnterpriseException {
        return new XILOVDSPluginController(inCMSInfo);
    }

    private XILOVDSPluginController(ICMSInfo inCMSInfo) throws EnterpriseException {
        super(inCMSInfo);
    }

    @Override
    protected String getRepositoryKind() {
        return "CI_APPOBJECTS";
    }

    @Override
    protected String getProgId() {
        return XILOVDSPlugin.TYPE_NAME;
    }

    @Override
    protected Set<Integer> getUriRetrieveProperties() {
        return null;
    }

    @Override
    protected Set<Integer> getCuidRetrieveProperties() {
        // A new set is built on each call, so a caller can change it without affecting later
        // calls. The other controllers share a single set instead.
        Set<Integer> properties = new HashSet<Integer>();
        properties.add(RepositoryMetaDataAttribute.OBJECT);
        properties.add(RepositoryMetaDataAttribute.REPOSITORY_INFO);
        properties.add(RepositoryMetaDataAttribute.DATA_SOURCE);
        return properties;
    }

    @Override
    protected Set<Integer> getRetrieveProperties() {
        return null;
    }

    @Override
    protected IRepositoryPlugin<ILOVConvertor> newPlugin() {
        // Calls the constructor directly instead of XILOVDSPlugin.create. Both give the same
        // result, since create only wraps this constructor.
        return new XILOVDSPlugin(this);
    }
}
