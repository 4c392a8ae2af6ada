// Stand-in for the maker's enterprise service framework: the service manager, holding the process's ORB.
package com.dranetor.enterprise.ocaframework;

import com.dranetor.thirdparty.org.omg.CORBA.ORB;

public class ServiceMgr {
   private ORB orb;

   public synchronized ORB getORB() {
      if (orb == null) {
         orb = ORB.init();
      }
      return orb;
   }
}
