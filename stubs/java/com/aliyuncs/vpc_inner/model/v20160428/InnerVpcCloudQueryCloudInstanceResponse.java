// Stand-in for the VPC inner SDK (no registry serves it), built on the real aliyun-java-sdk-core.
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

@Data
public class InnerVpcCloudQueryCloudInstanceResponse extends AcsResponse {
    private String requestId;
    private String vpcId;
    private String cloudInstanceIp;

    @Override
    public InnerVpcCloudQueryCloudInstanceResponse getInstance(UnmarshallerContext context) {
        setRequestId(context.stringValue("InnerVpcCloudQueryCloudInstanceResponse.RequestId"));
        setVpcId(context.stringValue("InnerVpcCloudQueryCloudInstanceResponse.VpcId"));
        setCloudInstanceIp(context.stringValue("InnerVpcCloudQueryCloudInstanceResponse.CloudInstanceIp"));
        return this;
    }
}
