// Stand-in for the AkLess credential service's client plug-in (a sign-in service: not rebuilt).
package com.aliyun.akless.credprovider.plugin.common.credprovider;

import com.aliyuncs.auth.AlibabaCloudCredentialsProvider;
import com.aliyuncs.auth.BasicSessionCredentials;

import java.util.UUID;

/**
 * Session credentials for one secret ARN of the form "prefix:key:dst_endpoint:GATEWAY:sk:secret".
 */
public class AklessCredentialsProvider implements AlibabaCloudCredentialsProvider {
    private static final String ENDPOINT_MARK = ":dst_endpoint:";
    private static final String SECRET_MARK = ":sk:";
    private final String accessKeyId;
    private final String accessKeySecret;

    public AklessCredentialsProvider(String secretArn) {
        int endpoint = secretArn == null ? -1 : secretArn.indexOf(ENDPOINT_MARK);
        int secret = endpoint < 0 ? -1 : secretArn.indexOf(SECRET_MARK, endpoint);
        int key = endpoint < 0 ? -1 : secretArn.lastIndexOf(':', endpoint - 1);
        if (secret < 0 || key < 0) {
            throw new IllegalArgumentException("unreadable secret ARN: " + secretArn);
        }
        this.accessKeyId = secretArn.substring(key + 1, endpoint);
        this.accessKeySecret = secretArn.substring(secret + SECRET_MARK.length());
    }

    @Override
    public BasicSessionCredentials getCredentials() {
        return new BasicSessionCredentials(accessKeyId, accessKeySecret, UUID.randomUUID().toString());
    }
}
