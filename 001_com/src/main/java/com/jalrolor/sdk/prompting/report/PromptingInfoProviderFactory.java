/*
 * Builds PromptingInfoProvider instances preloaded with an enterprise token and lets callers
 * outside the package replace that token, because the constructor and setter are package-private.
 */
package com.jalrolor.sdk.prompting.report;

import com.jalrolor.sdk.prompting.IPromptingInfoProvider;

public class PromptingInfoProviderFactory {
   public static IPromptingInfoProvider createInfoProvider(String enterpriseToken) {
      return new PromptingInfoProvider(enterpriseToken);
   }

   public static void setEnterpriseToken(PromptingInfoProvider infoProvider, String enterpriseToken1) {
      infoProvider.setEnterpriseToken(enterpriseToken1);
   }
}
