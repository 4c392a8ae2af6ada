/*
 * Holds what is known about one repository object: its name in the report, its type, and
 * repository-side details such as owner, description, CUID, URI, versions and repository name. The
 * constructor fixes the report name and type and starts the object as absent from the repository.
 * The package-private setters let code in this package, such as the relation walk in the custom
 * function services, fill in the rest, while callers outside the package can only read.
 */
package com.torvevia.sdk.enterpriserepositoryservice;

/**
 * Encapsulation of basic repository object data for publishing to, 
 * adding from, or updating in the repository.
 */
public final class RepositoryInfo 
{	
	/**
	 * objectNameInRepository is set to null and existInRepository to false, so an entry reads as
	 * not in the repository until a setter says otherwise.
	 */
	RepositoryInfo(String inCurrentReportName, 
		RepositoryObjectType objType)
	{
		this.objectNameInReport  = inCurrentReportName;
		this.objectNameInRepository = null;
		existInRepository = false;
		this.objectType = objType;
	}

	public RepositoryObjectType getObjectType() 	{ return objectType; }
	public String getAuthorName() 					{ return authorName; }
	void setAuthorName(String authorName) 	        { this.authorName = authorName; }
	public String getDescription() 					{ return description; }
	void setDescription(String description)	        { this.description = description; }
	public boolean isExistInRepository() 			{ return existInRepository; }
	void setExistInRepository(boolean existInRepository) { this.existInRepository = existInRepository; }
	public String getObjectCUID() 					{ return objectCUID; }
	void setObjectCUID(String objectCUID)    		{ this.objectCUID = objectCUID; }
	public String getObjectURI() 					{ return objectURI; }
	void setObjectURI(String objectURI)      		{ this.objectURI = objectURI; }
	public Integer getVersionInReport() 			{ return versionInReport; }
	void setVersionInReport(Integer versionInReport) { this.versionInReport = versionInReport; }
	public Integer getVersionInRepository() 		{ return versionInRepository; }
	void setVersionInRepository(Integer versionInRepository) { this.versionInRepository = versionInRepository; }
	public String getObjectNameInReport() 		    { return objectNameInReport;}
	public String getObjectNameInRepository() 		{ return objectNameInRepository;}
	void setObjectNameInRepository(String objectNameInRepository) {this.objectNameInRepository = objectNameInRepository;}

	// data
	private RepositoryObjectType objectType;
	private String authorName = null;
	private String description = null;
	private boolean existInRepository;
	private String objectCUID = null;
	private String objectURI = null;
	private Integer versionInReport = null;
	private Integer versionInRepository = null;
	private String objectNameInReport = null;
	private String objectNameInRepository = null;
}
