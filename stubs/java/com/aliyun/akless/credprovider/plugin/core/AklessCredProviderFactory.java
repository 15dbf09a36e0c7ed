// Stand-in for the AkLess credential service's client plug-in (a sign-in service: not rebuilt).
package com.aliyun.akless.credprovider.plugin.core;

import com.aliyun.akless.credprovider.plugin.common.credprovider.AklessCredentialsProvider;

/**
 * Hands out a credentials provider per secret ARN once the environment is set. The stand-in holds
 * no secrets of its own: the provider reads the key and secret that the ARN names.
 */
public class AklessCredProviderFactory {
    private static volatile String regionId;

    public static void initEnv(String aklessRegionId, String iamId, String env, String cloudType) {
        regionId = aklessRegionId;
    }

    public static AklessCredentialsProvider getCredentialsProvider(String secretArn) {
        if (regionId == null) {
            throw new IllegalStateException("AkLess environment is not initialized");
        }
        return new AklessCredentialsProvider(secretArn);
    }
}
