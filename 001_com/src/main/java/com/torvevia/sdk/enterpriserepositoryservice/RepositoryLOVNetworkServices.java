package com.torvevia.sdk.enterpriserepositoryservice;

import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * This class provides services for LOV Network objects managed by the
 * repository.
 */
public final class RepositoryLOVNetworkServices 
    extends RepositorySpecificObjectServicesBase<com.torvevia.prompting.objectmodel.common.ILOVNetwork> 
{
    /** Factory */
    static RepositoryLOVNetworkServices create(EnterpriseRepositoryAgent agent)
    {
        // Package-private factory; the constructor is private.
        return new RepositoryLOVNetworkServices(agent);
    }

    private RepositoryLOVNetworkServices(EnterpriseRepositoryAgent agent)
    {
        super(agent);
    }

    @Override
    protected java.lang.Class<com.torvevia.prompting.objectmodel.common.ILOVNetwork> getManagedClass()
    {
        return com.torvevia.prompting.objectmodel.common.ILOVNetwork.class;
    }

	// create a service-specific param object for adding to the repository
	public PublishObjectToRepositoryParameters<ILOVNetwork> CreateParametersForAddLOVNetworkToRepository(
	    ILOVNetwork lovNetwork, 
        String RepositoryURI, 
        String name,
        String folder,
        String keywords)
			throws ReportSDKException 
    {
		// All arguments are forwarded unchanged.
		return new AddLOVNetworkToRepositoryParameters(lovNetwork, RepositoryURI, name, folder, keywords);
	}
	
	// create a service-specific param object for replacing in the repository
	public UpdateObjectInRepositoryParameters<ILOVNetwork> CreateParametersForReplaceLOVNetworkInRepository(
	    ILOVNetwork lovNetwork, 
        String RepositoryURI, 
        String name,
        String folder)
			throws ReportSDKException 
    {
		// Name and folder are kept on replace.
		return new ReplaceLOVNetworkInRepositoryParameters(lovNetwork, RepositoryURI, name, folder);
	}

	// create a service-specific param object for adding to a report
	public AddObjectToReportParameters<ILOVNetwork> CreateParametersForSaveLOVNetworkToReport(
        String repositoryURI, 
        String name)
        throws ReportSDKException 
    {
		// Only a URI and a name are needed; no report location is carried.
		return new SaveLOVNetworkToReportParameters(repositoryURI, name);
	}

	// service-specific param object for adding a LOV Network to repository
	public static final class AddLOVNetworkToRepositoryParameters 
        extends PublishObjectToRepositoryParameters<ILOVNetwork> 
    {
		AddLOVNetworkToRepositoryParameters(
            ILOVNetwork plugin, 
            String RepositoryURI, 
            String name,
            String folder,
            String keywords)
				throws ReportSDKException 
        {
			super(plugin, RepositoryURI, name, folder, keywords);
		}
	}

	// service-specific param object for replacing a LOV Network in a repository
	public static final class ReplaceLOVNetworkInRepositoryParameters
            extends UpdateObjectInRepositoryParameters<ILOVNetwork> 
    {
		ReplaceLOVNetworkInRepositoryParameters(
            ILOVNetwork plugin, 
            String RepositoryURI,
            String name,
            String folder)
            	throws ReportSDKException 
        {
			super(plugin, RepositoryURI, name, folder);
		}
	}

	// service-specific param object for adding a LOV Network to a report
	public static final class SaveLOVNetworkToReportParameters
            extends AddObjectToReportParameters<ILOVNetwork> 
    {
		SaveLOVNetworkToReportParameters(String repositoryURI, String name)
	        throws ReportSDKException 
        {
			super(repositoryURI, name);
		}
	}

    
    /**
     * Same creation flow as the LOV data source service: create the plugin, process it, then
     * return its info object.
     */
    public com.dranetor.sdk.occa.infostore.IInfoObject createObjectInRepository(
            PublishObjectToRepositoryParameters<ILOVNetwork> params)
            throws ReportSDKException
    {
        IRepositoryPlugin updatedObjectPlugin;
        Object obj = null;
        try
        {
            updatedObjectPlugin = 
                agent.queryObject(params.getObject(),
                                     params.getName(),
                                     params.getFolder(),
                                     params.getDescription(),
                                     params.getKeywords(),
                                     null, getManagedClass(), false);
        }
        catch(EnterpriseException ee)
        {
            // Enterprise failures are wrapped with the generic code and an empty message.
            throw new ReportSDKEnterpriseException(
                    -2147467259, "", ee);
        }
    
        // Bookkeeping runs before getInfoObject() returns the created info object.
        processAddedPlugin(updatedObjectPlugin);
        return updatedObjectPlugin.getInfoObject();
    }
}
