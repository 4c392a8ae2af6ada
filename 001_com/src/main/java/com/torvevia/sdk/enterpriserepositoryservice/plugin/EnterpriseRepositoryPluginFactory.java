/*
 * Hands out one shared factory and, for each requested object interface, builds the matching
 * repository plugin controller bound to the given CMS info. getInstance creates the factory lazily
 * under a static lock. createPluginController then compares the requested class against a fixed
 * list of interfaces and returns a freshly created controller for the one it matches. Any other
 * class ends in an EnterpriseException.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.lov.ILOVConvertor;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryResources;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IPluginFactory;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;

public final class EnterpriseRepositoryPluginFactory
        implements
        IPluginFactory
{
    /**
     * Lazily created singleton; stays null until the first getInstance call.
     */
    private static EnterpriseRepositoryPluginFactory instance = null;
    /**
     * Private monitor used only to guard the creation of instance.
     */
    private static Object lock = new Object();

    public static EnterpriseRepositoryPluginFactory getInstance()
    {
        // This first check skips the lock once the instance exists, so later calls never
        // synchronize.
        if (instance == null)
        {
            synchronized (lock)
            {
                // The second check inside the lock stops a thread that was waiting on the lock
                // from creating another factory after the first thread has finished.
                if (instance == null)
                {
                    instance = new EnterpriseRepositoryPluginFactory();
                }
            }
        }

        return instance;
    }

    private EnterpriseRepositoryPluginFactory()
    {

    }

    /**
     * The unchecked casts hold only because each branch returns a controller whose type argument
     * is the very interface that inputObject was just found equal to.
     */
    @SuppressWarnings("unchecked")
    public <T> IRepositoryPluginController<T> createPluginController(
            ICMSInfo cmsInfo,
            Class<T> inputObject
    ) throws EnterpriseException
    {
        // Matching uses equals on Class, so only the exact interface types match; an implementing
        // class or a subinterface falls through to the exception branch.
        if (inputObject.equals(ITextObject.class))
        {
            return (IRepositoryPluginController<T>) TextObjectPluginController
                    .create(cmsInfo);
        }
        else if (inputObject.equals(IPictureObject.class))
        {
            return (IRepositoryPluginController<T>) PicturePluginController
                    .create(cmsInfo);
        }        
        else if (inputObject.equals(ICustomFunction.class))
        {
            return (IRepositoryPluginController<T>) CustomFunctionPluginController
                    .create(cmsInfo);
        }
        else if (inputObject.equals(
                com.torvevia.lov.ILOVDataSource.class))
        {
            return (IRepositoryPluginController<T>) LOVDSPluginController
                    .create(cmsInfo);
        }
        else if (inputObject.equals(
                com.torvevia.prompting.objectmodel.common.ILOVNetwork.class))
        {
            return (IRepositoryPluginController<T>) LOVNetworkPluginController
                    .create(cmsInfo);
        }
        else if (inputObject.equals(
                com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup.class))
        {
            return (IRepositoryPluginController<T>) PromptGroupPluginController
                    .create(cmsInfo);
        }
        else if (inputObject.equals(
                com.torvevia.lov.ILOVConvertor.class))
        {
            // ILOVConvertor requests are served by the XILOVDS controller, not by the LOVDS one.
            return (IRepositoryPluginController<T>) XILOVDSPluginController
                    .create(cmsInfo);
        }
        else
        {
            // Every class not listed above ends here and raises an EnterpriseException keyed
            // FailedToCreatePluginController.
            CrystalAssert.ASSERT(false);
            throw new EnterpriseException(
                "RCICRC99999999",
                "input objects are not of the same type",
                EnterpriseRepositoryResources.getFactory(),
                "FailedToCreatePluginController");
        }
    }
}
