/*
 * Creates repository agents bound to an enterprise session. The private constructor can only be
 * reached through two factories. One deserializes a session from a string and the other wraps an
 * existing session object. Both pass the shared plugin factory instance to the base class, along
 * with the session.
 */
package com.torvevia.sdk.enterpriserepositoryservice;

import com.torvevia.sdk.enterpriserepositoryservice.plugin.EnterpriseRepositoryPluginFactory;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryAgentBase;
import com.dranetor.reports.enterpriserepository.EnterpriseSessionManager;
import com.dranetor.reports.enterpriserepository.IEnterpriseRepositorySession;
import com.dranetor.reports.enterpriserepository.IPluginFactory;

public final class EnterpriseRepositoryAgent extends EnterpriseRepositoryAgentBase {
   private EnterpriseRepositoryAgent(IPluginFactory factory, IEnterpriseRepositorySession serSession) throws EnterpriseException {
      super(factory, serSession);
   }

   public static EnterpriseRepositoryAgent fromSerializedSession(String serialiedSession) throws EnterpriseException {
      // Null input, and strings that are empty after trimming (such as "  "), are rejected before
      // deserialization is attempted. Failures inside deserialization come out as
      // EnterpriseException.
      if (serialiedSession != null && serialiedSession.trim().length() != 0) {
         IEnterpriseRepositorySession ses = EnterpriseSessionManager.getInstance().deserializeSession(serialiedSession);
         return new EnterpriseRepositoryAgent(EnterpriseRepositoryPluginFactory.getInstance(), ses);
      } else {
         throw new IllegalArgumentException("Invalid Serialized Enterprise Session");
      }
   }

   public static EnterpriseRepositoryAgent fromSession(IEnterpriseRepositorySession session) throws EnterpriseException {
      // A null session is rejected with the same message used for a bad serialized string.
      if (session == null) {
         throw new IllegalArgumentException("Invalid Serialized Enterprise Session");
      } else {
         return new EnterpriseRepositoryAgent(EnterpriseRepositoryPluginFactory.getInstance(), session);
      }
   }

}
