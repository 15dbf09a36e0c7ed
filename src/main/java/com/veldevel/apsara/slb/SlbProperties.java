package com.veldevel.apsara.slb;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SlbProperties {

    /**
     * Region Id
     */
    private String regionId;

    /**
     * accessKey
     */
    private String accessKey;

    /**
     * accessSecret
     */
    private String accessSecret;

    /**
     * vpc endpoint
     */
    private String vpcEndpoint;

    /**
     * slb endpoint
     */
    private String slbEndpoint;

    /**
     * secret arn prefix
     */
    private String aklessSecretArnPrefix;

    /**
     * iam id
     */
    private String aklessIamId;

    /**
     * aklessRegionId
     */
    private String aklessRegionId;

}
