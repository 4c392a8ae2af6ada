/*
 * Base class for the parameters of adding a repository object to a report. It holds a required
 * name and an optional location, which subclasses pass in through the constructor.
 */
package com.torvevia.sdk.enterpriserepositoryservice;

import com.dranetor.sdk.occa.report.lib.IRepositoryObject;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public abstract class AddObjectToReportParameters<T extends IRepositoryObject>
{
   private String name;
   private String location;

   protected AddObjectToReportParameters(String name, String location) throws ReportSDKException {
      // A null or empty name throws a ReportSDKEnterpriseException. The location is not checked
      // and may be null.
      if (name == null || name.length() == 0) {
         throw new ReportSDKEnterpriseException(-2147467259, "Invalid Parameter");
      } else {
         this.name = name;
         this.location = location;
      }
   }

   String getName() {
      return this.name;
   }

   String getLocation() {
      return this.location;
   }
}
