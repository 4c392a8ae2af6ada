package com.torvevia.sdk.enterpriserepositoryservice;

import com.dranetor.sdk.occa.report.lib.IRepositoryObject;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Base for replace arguments: the object and the repository URI of the object it replaces are
 * required, name and folder may be empty.
 */
public abstract class UpdateObjectInRepositoryParameters<T extends IRepositoryObject>
{
   private T object;
   private String repositoryURI;
   private String name;
   private String folder;

   protected UpdateObjectInRepositoryParameters(T obj, String repositoryURI, String name, String folder)
     throws ReportSDKException
   {
     // Null or empty required values are rejected with the generic failure code.
     if ((obj == null) || (repositoryURI == null) || (repositoryURI.length() == 0)) {
       throw new ReportSDKEnterpriseException(-2147467259, "Invalid Parameter");
     }
     this.object = obj;
     this.repositoryURI = repositoryURI;
     this.name = name;
     this.folder = folder;
   }

   T getObject() {
     return this.object;
   }

   String getRepositoryURI() {
     return this.repositoryURI;
   }

   String getName() {
     return this.name;
   }

   String getFolder() {
     return this.folder;
   }
}
