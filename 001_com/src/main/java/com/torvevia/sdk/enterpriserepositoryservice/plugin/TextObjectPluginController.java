/*
 * Configures the repository controller for text objects. It reports kind CI_APPOBJECTS and takes
 * its prog id from TextObjectPlugin.TYPE_NAME, so the two cannot drift apart. It returns one
 * shared attribute-id set for all three retrieval paths. newPlugin creates TextObjectPlugin
 * instances from this controller.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.reports.enterpriserepository.RepositoryPluginControllerBase;
import com.dranetor.sdk.occa.report.definition.ITextObject;

import java.util.HashSet;
import java.util.Set;

final class TextObjectPluginController extends RepositoryPluginControllerBase<ITextObject> 
{
    /**
     * Built once when the class loads and shared by all three retrieve getters across all
     * instances.
     */
    private static final Set<Integer> ATTRIBUTE_IDS = buildAttributeIds();

	static IRepositoryPluginController<ITextObject> create(ICMSInfo inCMSInfo) throws EnterpriseException
    {
        return new TextObjectPluginController(inCMSInfo);            
    }
	

	private TextObjectPluginController(ICMSInfo inCMSInfo) throws EnterpriseException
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
		return TextObjectPlugin.TYPE_NAME;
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
	protected TextObjectPlugin newPlugin() 
	{
		return TextObjectPlugin.create(this);
	}

	private static Set<Integer> buildAttributeIds()
	{
		Set<Integer> s = new HashSet<Integer>();
        // These ids cover what TextObjectPlugin.load reads: ATTRIBUTE_XML for the property bag,
        // and DATA with nested OBJECT for the text object.
        s.add(RepositoryMetaDataAttribute.ATTRIBUTE_XML);
        s.add(RepositoryMetaDataAttribute.OBJECT);
        s.add(RepositoryMetaDataAttribute.DATA);
		return s;
	}
}
