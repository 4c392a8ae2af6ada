/*
 * Places picture objects from the repository into report sections, and builds the parameter
 * objects for publishing, replacing and saving them. addToReport lets the base class run first,
 * then takes the picture from the plugin, positions it at the top and left given in the save
 * parameters, names it after the requested location and appends it to the section's report
 * objects. The save parameters check the section and coordinates when they are built, so
 * addToReport uses them without further checks.
 */
package com.torvevia.sdk.enterpriserepositoryservice;

import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;

/**
 * This class provides services for picture objects managed by the
 * repository.
 */
public final class RepositoryPictureObjectServices 
		extends RepositorySpecificObjectServicesBase<IPictureObject>	
{
	/** Factory */
	static RepositoryPictureObjectServices create(EnterpriseRepositoryAgent agent) 
	{
		return new RepositoryPictureObjectServices(agent);
	}


	/**
	 * Constructor wired up to services.
	 */
	private RepositoryPictureObjectServices(EnterpriseRepositoryAgent agent) 
	{
		super(agent);
	}

    /**
     * @see com.torvevia.sdk.enterpriserepositoryservice.RepositorySpecificObjectServicesBase#getManagedClass()
     */
    @Override
    protected java.lang.Class<IPictureObject> getManagedClass() 
	{
		return IPictureObject.class;
	}
    
    /**
     * @see com.torvevia.sdk.enterpriserepositoryservice.RepositorySpecificObjectServicesBase#addToReport(com.dranetor.reports.enterpriserepository.IRepositoryPlugin,com.torvevia.sdk.enterpriserepositoryservice.AddObjectToReportParameters)
    */
    @Override
    protected void addToReport(IRepositoryPlugin<IPictureObject> plugin, 
        	AddObjectToReportParameters<IPictureObject> params) throws ReportSDKException
    {
		// The base step runs before the picture is read, in the same order as the custom function
		// service.
		super.addToReport(plugin, params);
        
		// save-specific
		SavePictureObjectToReportParameters saveParams =
			(SavePictureObjectToReportParameters) params;
		

		// The cast above throws ClassCastException unless params came from
		// CreateParametersForSavePictureObjectToReport, whose validation guarantees a non-null
		// section and non-negative coordinates here.
		ISection section = saveParams.getSection();
		int top = saveParams.getTop();
		int left = saveParams.getLeft();
		
		try 
		{
			// Position and name are set before the picture is added to the section. An
			// EnterpriseException from getValue is rethrown unchecked with its message and cause.
			IPictureObject picture= (IPictureObject) plugin.getValue();
			picture.setLeft(left);
			picture.setTop(top);
			picture.setName(params.getLocation());
			section.getReportObjects().add(picture);	
		} 
		catch (EnterpriseException e) 
		{
			throw new ReportSDKRuntimeException(e.getMessage(), e);
		}
	}

    public PublishObjectToRepositoryParameters<IPictureObject> CreateParametersForAddPictureObjectToRepository(
			IPictureObject obj, 
			String RepositoryURI, 
			String name,
			String folder,
			String keywords)
			throws ReportSDKException 
    {
		return new AddPictureObjectToRepositoryParameters(obj, RepositoryURI, name, folder,keywords);
	}
	
	public UpdateObjectInRepositoryParameters<IPictureObject> CreateParametersForReplacePictureObjectInRepository(
		IPictureObject obj, 
		String RepositoryURI, 
		String name,
		String folder)
		throws ReportSDKException 
	{
		return new ReplacePictureObjectInRepositoryParameters(obj, RepositoryURI, name,folder);
	}

	// create a dependency-specific param object for api client.
	public AddObjectToReportParameters<IPictureObject> CreateParametersForSavePictureObjectToReport(
		String repositoryURI, 
		String pictureObjectLocation, 
		ISection section,
		int top,
		int left)
		throws ReportSDKException 
	{
		// Validation happens in the constructor, so a bad section or coordinate fails here rather
		// than later in addToReport.
		return new SavePictureObjectToReportParameters(repositoryURI, pictureObjectLocation, section,top,left);
	}   
    

	// service-specific param object for adding a Picture to repository
	public static final class AddPictureObjectToRepositoryParameters 
			extends PublishObjectToRepositoryParameters<IPictureObject> 
    {
			
		AddPictureObjectToRepositoryParameters(
				IPictureObject obj, 
				String folder, 
				String name,
		        String description,
	            String keywords)
				throws ReportSDKException 
		{
			super(obj, folder, name,description,keywords);
		}
	}

	// service-specific param object for replacing a Picture in a repository
	public static final class ReplacePictureObjectInRepositoryParameters extends UpdateObjectInRepositoryParameters<IPictureObject> 
	{
		ReplacePictureObjectInRepositoryParameters(
				IPictureObject obj, 
				String RepositoryURI,
				String name,
				String folder) throws ReportSDKException 
		{
			super (obj, RepositoryURI, name,folder);
		}
	}

	// Param object for adding a Picture to a report
	public static final class SavePictureObjectToReportParameters extends AddObjectToReportParameters<IPictureObject> 
	{
		private ISection section;
		private int top;
		private int left;
		
		SavePictureObjectToReportParameters( 
			String repositoryURI, 
			String name,
			ISection section,
			int top,
			int left)
	        throws ReportSDKException
		{
			super(repositoryURI,name);
			
			// All three values are accepted together or not at all. For example, top 0 and left
			// 120 pass, while top -1 or a null section throws with "Invalid Parameter" after the
			// base constructor has already run.
			if (section != null &&
				top >= 0 &&
				left >= 0)
        	{
				this.section = section;
				this.top = top;
				this.left = left;
        	}
			else
			{
				throw new ReportSDKEnterpriseException(-2147467259,"Invalid Parameter");
			}
		}

		int getLeft() { return left; }
		
		ISection getSection() { return section; }
		
		int getTop() { return top; }
	 }
}
