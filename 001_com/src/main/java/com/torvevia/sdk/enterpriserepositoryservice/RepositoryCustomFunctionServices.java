/*
 * Connects custom functions stored in the repository to reports and to each other. addToReport
 * takes a plugin's value, renames it to the requested location and adds it to the report document
 * carried by the save parameters. The CreateParameters methods build the parameter objects that
 * these flows cast back to. Dependee and dependent lookups turn a function's linked URI into a
 * CUID and walk the Parents or Children relation through collectRelatedObjects, which appends
 * unseen entries to one shared list. Publishing or replacing with dependees resolves each
 * dependee's URI to a repository object id and passes those ids as relation targets when the
 * function is written.
 */
package com.torvevia.sdk.enterpriserepositoryservice;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryAgentBase;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.enterpriserepository.RelationType;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.report.application.IReportClientDocument;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;

import java.util.Map;

/**
 * This class provides services for custom function objects managed by the
 * repository.
 */
public final class RepositoryCustomFunctionServices 
	extends RepositorySpecificObjectServicesBase<ICustomFunction> {
		
	/**
	 * Package-private factory; the constructor is private, so instances are made only through
	 * here.
	 */
	static RepositoryCustomFunctionServices create(EnterpriseRepositoryAgent agent) {
		return new RepositoryCustomFunctionServices(agent);
	}

	/**
	 * Constructor wired up to services.
	 */
	private RepositoryCustomFunctionServices(EnterpriseRepositoryAgent agent) {
		super(agent);
	}

    /**
     * @see com.torvevia.sdk.enterpriserepositoryservice.RepositorySpecificObjectServicesBase#getManagedClass()
     */
    @Override
    protected java.lang.Class<com.dranetor.sdk.occa.report.data.ICustomFunction> getManagedClass() {
        // Tells the base class which value type this service handles; collectRelatedObjects and
        // the dependee methods pass ICustomFunction.class to the agent directly instead.
        return com.dranetor.sdk.occa.report.data.ICustomFunction.class;
    }
    
   /**
    * @see com.torvevia.sdk.enterpriserepositoryservice.RepositorySpecificObjectServicesBase#addToReport(com.dranetor.reports.enterpriserepository.IRepositoryPlugin,com.torvevia.sdk.enterpriserepositoryservice.AddObjectToReportParameters)
    */
    @Override
    protected void addToReport(IRepositoryPlugin<ICustomFunction> plugin, 
        com.torvevia.sdk.enterpriserepositoryservice.AddObjectToReportParameters<ICustomFunction> params) throws ReportSDKException
    {
        // The base class runs first, so plugin.getValue() below operates on whatever the base step
        // prepared; reordering would add the function before that step.
        super.addToReport(plugin,params);
        
        // save-specific
        SaveCustomFunctionToReportParameters customFunctionParams = (SaveCustomFunctionToReportParameters)params;
        
        // The cast above throws ClassCastException unless params came from
        // CreateParametersForSaveCustomFunctionToReport, whose constructor also guarantees a
        // non-null document here.
        IReportClientDocument document = customFunctionParams.getDocument();
        try
        {
            // An EnterpriseException from getValue is rethrown as an unchecked
            // ReportSDKRuntimeException that keeps the message and cause.
            com.dranetor.sdk.occa.report.data.ICustomFunction customFunction = (com.dranetor.sdk.occa.report.data.ICustomFunction) plugin.getValue();

            // The function is renamed to the location given in the parameters before it is added,
            // so the report holds it under that name.
            customFunction.setName(params.getLocation());
            document.getCustomFunctionController().add(customFunction);
        }
        catch (EnterpriseException e)
        {
            throw new ReportSDKRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Builds publish parameters for the add flow, including
     * addCustomFunctionToRepositoryWithDependees; the last two base constructor arguments are
     * fixed empty strings.
     */
    public PublishObjectToRepositoryParameters<ICustomFunction> CreateParametersForAddCustomFunctionToRepository(
            ICustomFunction obj,String folderFullPath, String name)
            throws ReportSDKException
    {
        return new AddCustomFunctionToRepositoryParameters(obj, folderFullPath, name);
    }
    
    /**
     * Only obj and RepositoryURI reach the parameter object; the base receives empty strings for
     * its last two arguments.
     */
    public UpdateObjectInRepositoryParameters<ICustomFunction> CreateParametersForReplaceCustomFunctionInRepository(
            ICustomFunction obj,String RepositoryURI, String name, String Description)
            throws ReportSDKException
    {
        return new ReplaceCustomFunctionInRepositoryParameters(obj, RepositoryURI);
    }
    
    /**
     * The returned subtype carries the target document, which addToReport reads after casting
     * params back to it.
     */
    public com.torvevia.sdk.enterpriserepositoryservice.AddObjectToReportParameters<ICustomFunction> CreateParametersForSaveCustomFunctionToReport(
        String repositoryURI, String name, com.dranetor.sdk.occa.report.application.IReportClientDocument doc)
        throws ReportSDKException
    {
        return new SaveCustomFunctionToReportParameters(repositoryURI,name,doc);
    }
    
    /**
     * Collects the parents of an object, optionally recursively.
     * 
     * @param objCUID The CUID of the object to query the parents of.
     * @param directChildrenOnly If true then only return the direct parents,
     *                           otherwise return all parents recursively.
     */
    private java.util.List<RepositoryInfo> getParentList(String objCUID,boolean directChildrenOnly) throws ReportSDKException
    {
        // One relation definition is reused for every level of the walk.
        RelationType relationTypeDefinition = new RelationType(RelationType.Type.Parents,0,true);
        
        java.util.List<RepositoryInfo> infoList = new java.util.ArrayList<RepositoryInfo>();
        
        collectRelatedObjects(relationTypeDefinition, objCUID, infoList);
        
        if (!directChildrenOnly)
        {
            // infoList.size() is re-read on each pass, so parents appended during the loop are
            // expanded too, giving a breadth-first walk to every reachable ancestor. Because
            // collectRelatedObjects never adds a CUID already in the list, the loop stops once a
            // pass adds nothing. Example: A has parents B and C, and B has parent D. The first
            // call yields [B, C], i=0 adds D, i=1 and i=2 add nothing, and the result is [B, C,
            // D].
            for (int i = 0; i < infoList.size(); ++i)
            {
                collectRelatedObjects(relationTypeDefinition, infoList.get(i).getObjectCUID(), infoList);
            }
        }
        
        return infoList;
    }
    
    /**
     * Get the collection of Dependees of an object.
     * @param obj The object to query the dependees of.
     * @param directChildrenOnly  If true then only return the direct dependees,
     *                              otherwise return all dependees recursively.
     * @return The collection of Dependees.
     */
	public java.util.List<RepositoryInfo> getDependeeListInRepository(com.dranetor.sdk.occa.report.data.ICustomFunction obj, boolean directChildrenOnly) throws ReportSDKException
    {
        // obj must implement IRepositoryObjectInternal or this cast throws ClassCastException; its
        // linked URI identifies the repository copy whose relations are listed.
        String objURI = ((com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal)obj).getLinkedURI();

		EnterpriseRepositoryURI ruri = null;
		String objCUID = null;

		try 
		{
			ruri = new EnterpriseRepositoryURI (objURI);
			objCUID = EnterpriseRepositoryAgentBase.getCUIDFromURI (ruri);
		} 
		catch (EnterpriseException ex) 
		{
			// Parse failures from either step surface as ReportSDKEnterpriseException with the
			// same fixed code used throughout this class, an empty message and the cause attached.
			throw new com.torvevia.sdk.enterpriserepositoryservice.ReportSDKEnterpriseException(-2147467259, "", ex);
		}
        
        // Dependees are read through the Parents relation.
        return getParentList(objCUID,directChildrenOnly);
    }
    
    /**
     * Collects the children of an object, optionally recursively.
     * 
     * @param objCUID The CUID of the object to query the children of.
     * @param directChildrenOnly If true then only return the direct children,
     *                           otherwise return all children recursively.
     */
	private java.util.List<RepositoryInfo> getChildList(String objCUID,boolean directChildrenOnly) throws ReportSDKException
    {
        RelationType relationTypeDefinition = new RelationType(RelationType.Type.Children, 0,true);
        
        java.util.List<RepositoryInfo> infoList = new java.util.ArrayList<RepositoryInfo>();
        
        collectRelatedObjects(relationTypeDefinition, objCUID, infoList);
        
        if (!directChildrenOnly)
        {
            // Same growing-list walk as getParentList, following Children instead.
            for (int i = 0; i < infoList.size(); ++i)
            {
                collectRelatedObjects(relationTypeDefinition, infoList.get(i).getObjectCUID(),infoList);
            }
        }
        
        return infoList;
    }
    
    /**
     * Get the collection of Dependent of an object.
     * @param obj The object to query the children of.
     * @param directChildrenOnly  If true then only return the direct children,
     *                              otherwise return all children recursively.
     * @return The collection of Dependents.
     */
	public java.util.List<RepositoryInfo> getDependentListInRepository(com.dranetor.sdk.occa.report.data.ICustomFunction obj, boolean directChildrenOnly) throws ReportSDKException
    {
        // Same URI-to-CUID conversion and failure handling as getDependeeListInRepository.
        String objURI = ((com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal)obj).getLinkedURI();

		EnterpriseRepositoryURI ruri = null;
		String objCUID = null;

		try 
		{
			ruri = new EnterpriseRepositoryURI (objURI);
			objCUID = EnterpriseRepositoryAgentBase.getCUIDFromURI (ruri);
		} 
		catch (EnterpriseException ex) 
		{
			throw new com.torvevia.sdk.enterpriserepositoryservice.ReportSDKEnterpriseException(-2147467259, "", ex);
		} 
        
        // Dependents are read through the Children relation.
        return getChildList(objCUID,directChildrenOnly);
    }
	
	/**
	 * Queries the agent for objects related to objCUID by the given relation and appends each one
	 * not yet in infoList as a RepositoryInfo. Callers pass the same list across calls, so it also
	 * serves as the visited set.
	 */
	private void collectRelatedObjects(RelationType relationTypeDefinition,
			String objCUID, java.util.List<RepositoryInfo> infoList)
			throws ReportSDKException {

		Map props = new java.util.HashMap();
		props.put(CePropertyID.SI_CUID, objCUID);
		java.util.List collection = null;
		try {
			collection = agent.queryRelations(relationTypeDefinition, props, null,
					ICustomFunction.class);
		} catch (EnterpriseException e1) {
			throw new ReportSDKEnterpriseException(
					-2147467259, "", e1);
		}
		// A null result means there is nothing to add, and the list is left as it was.
		if (collection == null)
			return;

		try {
			java.util.Iterator iter = collection.iterator();
			while (iter.hasNext()) {
				IRepositoryPlugin plugin = (IRepositoryPlugin) iter.next();
				String cuid = plugin.getCuid();

				// previously added or matching CUID - skip this
				boolean matched = false;
				// This is a linear scan for each returned plugin, so a walk that collects n
				// objects costs on the order of n squared comparisons.
				for (int i = 0; i < infoList.size(); ++i) {
					if (cuid.equals(infoList.get(i).getObjectCUID())) {
						matched = true;
						break;
					}
				}

				// Skipping the queried CUID keeps an object from listing itself among its own
				// relations.
				if (!matched && !cuid.equals(objCUID)) {
					// getName() supplies both the report name and the repository name of the entry.
					RepositoryInfo info = new RepositoryInfo(
							plugin.getName(), RepositoryObjectType.CustomFunction);
	
					info.setAuthorName(plugin.getOwner());
					info.setDescription(plugin.getDescription());
					// Entries built here come from a repository query, so they are marked as
					// present there, while their URI and versions stay null.
					info.setExistInRepository(true);
					info.setObjectCUID(cuid);
					info.setObjectNameInRepository(plugin.getName());
	
					infoList.add(info);
				}
			}
		} catch (EnterpriseException e) {
			// Plugin getters may throw partway through the loop; the exception is rethrown with
			// the same fixed code.
			throw new ReportSDKEnterpriseException(
					-2147467259, "", e);
		}

	}

	public java.util.List<ICustomFunction> getDependeesInReport(ICustomFunction function) {
		CrystalAssert.ASSERT(false);
		throw new RuntimeException("Not implemented yet");
	}

	/**
	 * Dependees are attached through the Parents relation, which is the relation
	 * getDependeeListInRepository reads back.
	 */
	public void addCustomFunctionToRepositoryWithDependees (
		com.torvevia.sdk.enterpriserepositoryservice.PublishObjectToRepositoryParameters<ICustomFunction> parameters, java.util.Set<ICustomFunction> dependees) throws ReportSDKException 
	{
		publishWithDependees(parameters, RelationType.Type.Parents, dependees);
	}
	
	private void publishWithDependees(
		com.torvevia.sdk.enterpriserepositoryservice.PublishObjectToRepositoryParameters<ICustomFunction> obj, 
		RelationType.Type relType, java.util.Set<ICustomFunction> dependees )	
			throws ReportSDKException
	{
		
		// With no dependees, the relation step is skipped and the object goes through the ordinary
		// batch publish as a one-element list.
		if ( dependees == null || dependees.size() == 0 )
		{
			java.util.List<PublishObjectToRepositoryParameters> list = new java.util.ArrayList<PublishObjectToRepositoryParameters>();
			list.add(obj); 
			this.publishObjectsToRepository(list);
			return;
		}
		
		java.util.Set<EnterpriseRepositoryURI> uris = new java.util.HashSet<EnterpriseRepositoryURI>(dependees.size());
		
		java.util.Iterator<ICustomFunction> depIter = dependees.iterator();
		
		
		try
		{
			// Every dependee must already be linked to the repository. The first one without a
			// linked URI aborts the publish, with its name in the message, before any agent call
			// is made.
			while(depIter.hasNext())
			{
				ICustomFunction dep = depIter.next();
				
				String repURIStr = ((com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal)dep).getLinkedURI();
				
				if ( repURIStr == null || repURIStr.length() == 0 )
				{
					throw new ReportSDKEnterpriseException(          
							   -2147467259,
							   "ObjectNotConnectedToRepository: " + dep.getName()); 
				}
				
				EnterpriseRepositoryURI uri = new EnterpriseRepositoryURI(repURIStr);
				
				uris.add(uri);
			}
			
			
			// Only the map's values, the resolved plugins, are read; its keys are ignored.
			java.util.Map unused = agent.getObjectsByUris(uris, ICustomFunction.class);
			
			// The IDs returned by getObjectId() on the resolved plugins are the relation targets passed to
			// the create call.
			java.util.Set<Long> ids = new java.util.HashSet(unused.size());
			
			
			java.util.Collection values = unused.values();
			
			java.util.Iterator valuesIter = values.iterator();
			
			while(valuesIter.hasNext())
			{
				IRepositoryPlugin curPlg = (IRepositoryPlugin) valuesIter.next();
				
				Long curPlgId = Long.valueOf(curPlg.getObjectId());
				
				ids.add(curPlgId);
			}
		
			// A single agent call writes the object together with its relations; name, folder,
			// description and keywords all come from the parameter object.
			IRepositoryPlugin createdPlugin = 
				agent.queryRelatedObjects(
						 obj.getObject(), 
						 obj.getName(), 
						 obj.getFolder(), 
						 obj.getDescription(), 
						 obj.getKeywords(), 
						 null, 
						 relType, ids,
						 ICustomFunction.class, true) ;
			
			
			// Post-add bookkeeping runs only after the agent call has returned without an
			// EnterpriseException.
			this.processAddedPlugin(createdPlugin);

			
		} 
		catch (EnterpriseException ex) 
		{
			throw new com.torvevia.sdk.enterpriserepositoryservice.ReportSDKEnterpriseException(-2147467259, "", ex);
		}			
	}

	/**
	 * Replace counterpart of addCustomFunctionToRepositoryWithDependees, also using the Parents
	 * relation.
	 */
	public void replaceExistingCustomFunctionInRepositoryWithDependees (
		com.torvevia.sdk.enterpriserepositoryservice.UpdateObjectInRepositoryParameters<ICustomFunction> parameters, java.util.Set<ICustomFunction> dependees) throws ReportSDKException 	
	{
		updateWithDependees(parameters, RelationType.Type.Parents, dependees);
	}
	
	private void updateWithDependees(
		com.torvevia.sdk.enterpriserepositoryservice.UpdateObjectInRepositoryParameters<ICustomFunction> obj, 
		RelationType.Type relType, java.util.Set<ICustomFunction> dependees )	
			throws ReportSDKException
	{
		
		// With no dependees, this falls back to the plain batch update with a one-element list.
		if ( dependees == null || dependees.size() == 0 )
		{
			java.util.List<UpdateObjectInRepositoryParameters> list = new java.util.ArrayList<UpdateObjectInRepositoryParameters>();
			list.add(obj); 
			this.updateObjectsInRepository(list);
			return;
		}
		
		java.util.Set<EnterpriseRepositoryURI> uris = new java.util.HashSet<EnterpriseRepositoryURI>(dependees.size());
		
		java.util.Iterator<ICustomFunction> depIter = dependees.iterator();
		
		
		try
		{
			// Same linked-URI check as publishWithDependees; an unlinked dependee stops the update
			// before the agent is contacted.
			while(depIter.hasNext())
			{
				ICustomFunction dep = depIter.next();
				
				String repURIStr = ((com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal)dep).getLinkedURI();
				
				if ( repURIStr == null || repURIStr.length() == 0 )
				{
					throw new ReportSDKEnterpriseException(          
							   -2147467259,
							   "ObjectNotConnectedToRepository: " + dep.getName()); 
				}
				
				EnterpriseRepositoryURI uri = new EnterpriseRepositoryURI(repURIStr);
				
				uris.add(uri);
			}
			
			
			java.util.Map unused = agent.getObjectsByUris(uris, ICustomFunction.class);
			
			java.util.Set<Long> ids = new java.util.HashSet(unused.size());
			
			
			java.util.Collection values = unused.values();
			
			java.util.Iterator valuesIter = values.iterator();
			
			while(valuesIter.hasNext())
			{
				IRepositoryPlugin curPlg = (IRepositoryPlugin) valuesIter.next();
				
				Long curPlgId = Long.valueOf(curPlg.getObjectId());
				
				ids.add(curPlgId);
			}
		
			// Unlike the publish path, the existing object is addressed by its repository URI, and
			// no description or keywords are passed.
			IRepositoryPlugin createdPlugin = 
				agent.queryRelatedObject(
					 obj.getObject(), 
					 obj.getRepositoryURI(), 
					 obj.getName(), 
					 obj.getFolder(), 
					 null, 
					 relType, 
					 ids, 
					 ICustomFunction.class) ;
			
			
			// processUpdatedPlugin is reached only if the agent call returned without an
			// EnterpriseException.
			this.processUpdatedPlugin(createdPlugin);

			
		} 
		catch (EnterpriseException ex) 
		{
			throw new com.torvevia.sdk.enterpriserepositoryservice.ReportSDKEnterpriseException(-2147467259, "", ex);
		}			
	}
	
	
	public static final class AddCustomFunctionToRepositoryParameters extends PublishObjectToRepositoryParameters<ICustomFunction>
    {
        AddCustomFunctionToRepositoryParameters(
        ICustomFunction obj,
        String folderFullPath, 
        String name)
        throws ReportSDKException
    {
        super(obj, folderFullPath, name, "","");
    }
    }
    
    
	public static final class ReplaceCustomFunctionInRepositoryParameters extends UpdateObjectInRepositoryParameters<ICustomFunction>
    {
        
        ReplaceCustomFunctionInRepositoryParameters(
            ICustomFunction obj,
            String objRepositoryURI) throws ReportSDKException
        {
            super(obj,objRepositoryURI,"","");
        }
    }   
    
    /**
     * Carries the target document alongside the URI and name, for addToReport to read through
     * getDocument.
     */
    public static final class SaveCustomFunctionToReportParameters extends AddObjectToReportParameters<ICustomFunction>
    {
		private IReportClientDocument document;
		
        SaveCustomFunctionToReportParameters(
            String RepositoryURI,
            String CustomFunctionName,
            com.dranetor.sdk.occa.report.application.IReportClientDocument doc) throws ReportSDKException
        {   
            super(RepositoryURI,CustomFunctionName);
            
            // The null check runs after the base constructor, so a null document is rejected only
            // once the base has accepted the URI and name.
            if (doc == null)
        		throw new ReportSDKEnterpriseException(-2147467259,"Invalid Parameter");
        	
            this.document = doc;
        }
        
        IReportClientDocument getDocument() { return this.document;}
    }    
}
