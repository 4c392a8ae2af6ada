/*
 * Repository plug-in for the repository info kind that carries ILOVConvertor data. It adds no
 * parsing of its own: load only defers to the base class, and initializeDefaults sets nothing.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.lov.ILOVConvertor;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;

import java.util.Map;

public class XILOVDSPlugin extends SerializableRepositoryPlugin<ILOVConvertor>
{
	public static final String TYPE_NAME = "CrystalEnterprise.MetaData.MetaDataRepositoryInfo";

	static XILOVDSPlugin create(IRepositoryPluginController inController)
	{
		return new XILOVDSPlugin(inController);
	}

	/**
	 * Protected rather than private, which lets XILOVDSPluginController in the same package call
	 * it directly.
	 */
	protected XILOVDSPlugin(IRepositoryPluginController inController)
	{
		super(inController);
	}

	@Override
	public String getKind()
	{
		return TYPE_NAME;
	}

	@Override
	public void load() throws EnterpriseException
	{
		super.load();
	}

	@Override
	public void initializeDefaults(Map<Integer, String> inDefaultVal) throws EnterpriseException
	{
	}

}
