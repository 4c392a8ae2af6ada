/*
 * Picks a list-of-values factory based on whether an enterprise session is given: with no session
 * it returns the shared static factory from CRLOVFactory, and otherwise it builds a private
 * factory bound to that session. The session-bound factory keeps the session as its only state
 * and, after asserting the session is present, passes network construction to the base class.
 */
package com.torvevia.reports.crlov;

import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.ILOVRowset;
import com.torvevia.lov.LOVDataSource;
import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRLOVFactory;
import com.dranetor.sdk.framework.IEnterpriseSession;

import java.util.List;
import java.util.UUID;

public class CELOV implements CRLOVFactory.ICELOVAbstractFactory
{
   public CRLOVFactory getCELOVFactory(IEnterpriseSession session)
   {
      // A null session falls back to the static factory, so CELOVFactory is built only with a
      // non-null session.
      if (session == null)
         return CRLOVFactory.getStaticLOVFactory();

      return new CELOVFactory(session);
   }

   private static class CELOVFactory extends CRLOVFactory
   {
      public static final class CELOVDataSource extends LOVDataSource implements ICELOVDataSource
      {
         @Override
         public ILOVRowset getLOVRowset(ILOVContext context)
         {
            return null;
         }

         public Object clone(boolean flag)
         {
            return null;
         }
      }

      /**
       * This is never null, because its only construction site is behind the null check in
       * getCELOVFactory.
       */
      private final IEnterpriseSession session;

      private CELOVFactory(IEnterpriseSession session)
      {
         this.session = session;
      }

      @Override
      public ILOVDataSource makeLOVDataSource(UUID uuid, String key, String label, List<ILOVObject> lovObjects)
      {
         return null;
      }

      @Override
      public ILOVField makeLOVField(UUID uuid, String methodName, String fieldDescription, String fieldName, PromptValueType valueType, int length, int scale)
      {
         return null;
      }

      @Override
      public ILOVObject makeLOVObject(UUID uuid, String key, List<UUID> parentsUUID, ILOVContext.FilterType filterType, List<ILOVField> lovFields)
      {
         return null;
      }

      @Override
      public ILOVNetwork makeLOVNetwork(UUID uuid, String prompt, String key, String initialValue, ILOVDataSource dataSource, List<IPrompt> parents) throws PromptingException.InvalidNetworkException
      {
         // This check runs only when assertions are enabled; otherwise the call goes straight to
         // the base implementation.
         assert session != null;

         return super.makeLOVNetwork(uuid, prompt, key, initialValue, dataSource, parents);
      }
   }
}
