/*
 * Base class for the parameters of publishing a report object to a repository folder. It holds the
 * object, a name and a folder, all required, plus an optional description and optional keywords.
 * Subclasses pass these in through the constructor, and package code reads them back through the
 * getters.
 */
package com.torvevia.sdk.enterpriserepositoryservice;

import com.dranetor.sdk.occa.report.lib.IRepositoryObject;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public abstract class PublishObjectToRepositoryParameters<T extends IRepositoryObject>
{
   private String name;
   private String description;
   private String keywords;
   private String folder;
   private T object;

   protected PublishObjectToRepositoryParameters(T po, String name, String folder, String description, String keywords)
     throws ReportSDKException
   {
     // The object, name and folder must be non-null, and the name and folder must be non-empty.
     // Otherwise the constructor throws. The description and keywords may be null.
     if ((po == null) || (name == null) || (name.length() == 0) || (folder == null) || (folder.length() == 0)) {
       throw new ReportSDKEnterpriseException(-2147467259, "Invalid Parameter");
     }
     this.object = po;
     this.name = name;
     this.folder = folder;
     this.description = description;
     this.keywords = keywords;
   }

   String getName() {
     return this.name;
   }

   String getDescription() {
     return this.description;
   }

   String getKeywords() {
     return this.keywords;
   }

   String getFolder() {
     return this.folder;
   }

   T getObject() {
     return this.object;
   }
}
