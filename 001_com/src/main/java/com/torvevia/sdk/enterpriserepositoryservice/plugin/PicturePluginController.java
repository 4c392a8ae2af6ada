/*
 * Configures the repository controller for picture objects. It reports kind CI_APPOBJECTS and the
 * picture prog id, returns one shared attribute-id set for all three retrieval paths, and creates
 * PicturePlugin instances from this controller. Instances come only from create, because the
 * constructor is private.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.reports.enterpriserepository.RepositoryPluginControllerBase;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.report.definition.IPictureObject;

import java.util.HashSet;
import java.util.Set;

final class PicturePluginController extends RepositoryPluginControllerBase<IPictureObject> 
{
    /**
     * Computed once when the class loads. All three retrieve getters return it by reference, so
     * every instance shares the same set.
     */
    private static final Set<Integer> ATTRIBUTE_IDS = buildAttributeIds();

	static IRepositoryPluginController<IPictureObject> create(ICMSInfo inCMSInfo) throws EnterpriseException
    {
        return new PicturePluginController(inCMSInfo);            
    }
	

	private PicturePluginController(ICMSInfo inCMSInfo) throws EnterpriseException
	{
		super(inCMSInfo);
	}

	@Override
	protected String getRepositoryKind() 
	{
		return "CI_APPOBJECTS";
	}

	@Override
	protected String getProgId() 
	{
		return "CrystalEnterprise.MetaData.MetaDataPictureObject";
	}
	
    
	@Override
	protected Set<Integer> getUriRetrieveProperties() 
	{
		return ATTRIBUTE_IDS;
	}

	@Override
	protected Set<Integer> getCuidRetrieveProperties() 
	{	
		return ATTRIBUTE_IDS;
	}

	@Override
    protected Set<Integer> getRetrieveProperties() 
	{
		return ATTRIBUTE_IDS;
    }

	@Override
	protected PicturePlugin newPlugin() 
	{
		return PicturePlugin.create(this);
	}

	private static Set<Integer> buildAttributeIds()
	{
		Set<Integer> s = new HashSet<Integer>();
        // This set pairs a metadata attribute id with an InfoStore property id, SI_FILES, where
        // the text and custom function controllers use metadata attribute ids only.
        s.add(RepositoryMetaDataAttribute.ATTRIBUTE_XML);
        s.add(CePropertyID.SI_FILES);
		return s;
	}
}
