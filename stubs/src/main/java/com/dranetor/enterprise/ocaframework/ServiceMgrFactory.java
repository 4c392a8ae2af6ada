// Stand-in for the maker's enterprise service framework: hands out the service manager of this process.
package com.dranetor.enterprise.ocaframework;

public class ServiceMgrFactory {
   private static final ServiceMgr SERVICE_MGR = new ServiceMgr();

   public static ServiceMgr getServiceMgr() {
      return SERVICE_MGR;
   }
}
