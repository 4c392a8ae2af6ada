/*
 * Configures the repository controller for custom functions. It reports the CI_APPOBJECTS kind and
 * the custom function prog id, and returns one shared attribute-id set for URI, CUID and general
 * retrieval. It also creates CustomFunctionPlugin instances from this controller and supplies a
 * default name property. Callers get instances only through the static create factory, because the
 * constructor is private.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.reports.enterpriserepository.RepositoryPluginControllerBase;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.report.data.ICustomFunction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class CustomFunctionPluginController extends RepositoryPluginControllerBase<ICustomFunction> 
{
	/**
	 * Built once when the class loads. All three retrieve getters of every instance return this
	 * same mutable HashSet by reference, so any change to it changes what each of them reports.
	 */
	private static final Set<Integer> ATTRIBUTE_IDS = buildAttributeIds();
    /**
     * Maps SI_NAME to a fixed default name. Like the id set, this is one mutable map shared by all
     * instances and returned by reference.
     */
    private static final Map<Integer, String> DEFAULT_PROPERTIES = buildDefaultProperties();

	
	static IRepositoryPluginController<ICustomFunction> create(ICMSInfo inCMSInfo) throws EnterpriseException
    {
        return new CustomFunctionPluginController(inCMSInfo);            
    }
	

	private CustomFunctionPluginController(ICMSInfo inCMSInfo) throws EnterpriseException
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
		return "CrystalEnterprise.MetaData.MetaDataCustomFunction";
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
	protected CustomFunctionPlugin newPlugin() 
	{
		// Hands this controller to the plug-in factory, so each plug-in it makes is built from the
		// controller that asked for it.
		return CustomFunctionPlugin.create(this);
	}

	protected Map<Integer, String> getDefaultProperties() 
	{
		return DEFAULT_PROPERTIES;
	}

	private static Set<Integer> buildAttributeIds()
	{
		Set<Integer> s = new HashSet<Integer>();
        s.add(RepositoryMetaDataAttribute.OBJECT);
        s.add(RepositoryMetaDataAttribute.DATA);
		return s;
	}
	
	private static Map<Integer, String> buildDefaultProperties()
	{
        Map<Integer, String> m = new HashMap<Integer, String>();
        m.put(CePropertyID.SI_NAME, "CustomFunction-CustomFunction");
        return m;
	}
}
