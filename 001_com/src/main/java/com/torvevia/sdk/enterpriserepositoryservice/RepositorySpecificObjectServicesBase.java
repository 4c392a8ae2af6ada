package com.torvevia.sdk.enterpriserepositoryservice;

import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.sdk.occa.report.lib.IRepositoryObject;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.List;

/**
 * Base of the services for one kind of repository object (custom functions, pictures, lists of
 * values): publishes objects to the repository, replaces them there and adds them to a report,
 * through the agent's plugins of the managed class.
 */
public abstract class RepositorySpecificObjectServicesBase<T extends IRepositoryObject>
{
  protected EnterpriseRepositoryAgent agent = null;

  protected RepositorySpecificObjectServicesBase(EnterpriseRepositoryAgent agent)
  {
    this.agent = agent;
  }

  /**
   * The model interface of the objects this service manages; it selects the plugin controller.
   */
  protected abstract Class<T> getManagedClass();

  /**
   * Links the plugin's object to its repository object; the subclasses then add it to the report.
   */
  protected void addToReport(IRepositoryPlugin<T> plugin, AddObjectToReportParameters<T> params) throws ReportSDKException
  {
    linkToRepository(plugin);
  }

  /**
   * Creates each object in the repository, in the folder and under the name its parameters give.
   */
  protected void publishObjectsToRepository(List<PublishObjectToRepositoryParameters> list) throws ReportSDKException
  {
    for (PublishObjectToRepositoryParameters params : list)
    {
      IRepositoryPlugin plugin = null;
      try
      {
        plugin = agent.queryObject(params.getObject(), params.getName(), params.getFolder(),
                                   params.getDescription(), params.getKeywords(), null, getManagedClass(), false);
      }
      catch (EnterpriseException e)
      {
        throw new ReportSDKEnterpriseException(-2147467259, "", e);
      }
      processAddedPlugin(plugin);
    }
  }

  /**
   * Replaces each repository object, found by its repository URI, with the given object.
   */
  protected void updateObjectsInRepository(List<UpdateObjectInRepositoryParameters> list) throws ReportSDKException
  {
    for (UpdateObjectInRepositoryParameters params : list)
    {
      IRepositoryPlugin plugin = null;
      try
      {
        plugin = agent.queryObjectInfo(params.getObject(), params.getRepositoryURI(), params.getName(),
                                       params.getFolder(), null, getManagedClass());
      }
      catch (EnterpriseException e)
      {
        throw new ReportSDKEnterpriseException(-2147467259, "", e);
      }
      processUpdatedPlugin(plugin);
    }
  }

  /**
   * After an object has been created in the repository: the published object is linked to it.
   */
  protected void processAddedPlugin(IRepositoryPlugin plugin) throws ReportSDKException
  {
    linkToRepository(plugin);
  }

  /**
   * After an object has been replaced in the repository: the object stays linked to it.
   */
  protected void processUpdatedPlugin(IRepositoryPlugin plugin) throws ReportSDKException
  {
    linkToRepository(plugin);
  }

  /**
   * Gives the plugin's object the URI and version of its repository object.
   */
  private void linkToRepository(IRepositoryPlugin plugin) throws ReportSDKException
  {
    try
    {
      IRepositoryObjectInternal obj = (IRepositoryObjectInternal) plugin.getUserData();
      obj.setLinkedURI(plugin.getUri().getURI());
      obj.setVersion(plugin.getVersion());
    }
    catch (EnterpriseException e)
    {
      throw new ReportSDKEnterpriseException(-2147467259, "", e);
    }
  }
}
