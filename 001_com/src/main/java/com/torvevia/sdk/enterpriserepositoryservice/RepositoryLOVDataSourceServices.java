package com.torvevia.sdk.enterpriserepositoryservice;

import com.torvevia.lov.ILOVDataSource;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * This class provides services for LOV data source objects managed by the
 * repository.
 */
public class RepositoryLOVDataSourceServices extends
        RepositorySpecificObjectServicesBase<com.torvevia.lov.ILOVDataSource> 
{
    /** Factory */
    static RepositoryLOVDataSourceServices create(EnterpriseRepositoryAgent agent)
    {
        // Package-private factory; the constructor is private.
        return new RepositoryLOVDataSourceServices(agent);
    }

    private RepositoryLOVDataSourceServices(EnterpriseRepositoryAgent agent)
    {
        super(agent);
    }

    @Override
    protected java.lang.Class<com.torvevia.lov.ILOVDataSource> getManagedClass()
    {
        return com.torvevia.lov.ILOVDataSource.class;
    }

	// create a service-specific param object for adding to the repository
	public PublishObjectToRepositoryParameters<ILOVDataSource> CreateParametersForAddLOVDataSourceToRepository(
	    ILOVDataSource obj, 
        String RepositoryURI, 
        String name,
        String folder,
        String keywords)
			throws ReportSDKException 
    {
		// All five values are forwarded to the base class unchanged.
		return new AddLOVDataSourceToRepositoryParameters(
            obj, RepositoryURI, name, folder, keywords);
	}
	
	// create a service-specific param object for replacing in the repository
	public UpdateObjectInRepositoryParameters<ILOVDataSource> CreateParametersForReplaceLOVDataSourceInRepository(
	    ILOVDataSource obj, 
        String RepositoryURI, 
        String name,
        String folder)
			throws ReportSDKException 
    {
		// Name and folder are kept, unlike the custom function replace, which blanks them.
		return new ReplaceLOVDataSourceInRepositoryParameters(
            obj, RepositoryURI, name, folder);
	}

	// create a service-specific param object for adding to a report
	public AddObjectToReportParameters<ILOVDataSource> CreateParametersForSaveLOVDataSourceToReport(
        String repositoryURI, 
        String name)
        throws ReportSDKException 
    {
		// Uses no extra report context, so the base addToReport handles adding to the report.
		return new SaveLOVDataSourceToReportParameters(repositoryURI, name);
	}

	// service-specific param object for adding a LOV data source to repository
	public static final class AddLOVDataSourceToRepositoryParameters 
        extends PublishObjectToRepositoryParameters<ILOVDataSource> 
    {
		AddLOVDataSourceToRepositoryParameters(
            ILOVDataSource obj, 
            String RepositoryURI, 
            String name,
            String folder,
            String keywords)
				throws ReportSDKException 
        {
			super(obj, RepositoryURI, name, folder, keywords);
		}
	}

	// service-specific param object for replacing a LOV data source in a repository
	public static final class ReplaceLOVDataSourceInRepositoryParameters
            extends UpdateObjectInRepositoryParameters<ILOVDataSource> 
    {
		ReplaceLOVDataSourceInRepositoryParameters(
            ILOVDataSource obj, 
            String RepositoryURI,
            String name,
            String folder)
            	throws ReportSDKException 
        {
			super(obj, RepositoryURI, name, folder);
		}
	}

	// service-specific param object for adding a LOV data source to a report
	public static final class SaveLOVDataSourceToReportParameters
            extends AddObjectToReportParameters<ILOVDataSource> 
    {
		SaveLOVDataSourceToReportParameters(String repositoryURI, String name)
	        throws ReportSDKException 
        {
			super(repositoryURI, name);
		}
	}

    
    /**
     * Creates the repository object directly from the parameters; the null argument and false flag
     * are passed as-is.
     */
    public com.dranetor.sdk.occa.infostore.IInfoObject createObjectInRepository(
            PublishObjectToRepositoryParameters<ILOVDataSource> params)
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
    
        // Post-add bookkeeping runs before the info object is returned from getInfoObject().
        processAddedPlugin(updatedObjectPlugin);
        return updatedObjectPlugin.getInfoObject();
    }
}
