/*
 * Gives code outside this package access to the package-private constructor and token setter of
 * PromptingInfoProvider.
 */
package com.dranetor.sdk.prompting.report;

import com.dranetor.sdk.prompting.IPromptingInfoProvider;

/**
 * @exclude
 */
public class PromptingInfoProviderFactory {

    public static IPromptingInfoProvider createInfoProvider(String token) {
        return new PromptingInfoProvider(token);
    }

    public static void setEnterpriseToken(PromptingInfoProvider provider, String token) {
        provider.setToken(token);
    }

}
