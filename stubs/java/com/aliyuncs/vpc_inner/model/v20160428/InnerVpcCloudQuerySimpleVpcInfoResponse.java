// Stand-in for the VPC inner SDK (no registry serves it), built on the real aliyun-java-sdk-core.
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

@Data
public class InnerVpcCloudQuerySimpleVpcInfoResponse extends AcsResponse {
    private String requestId;
    private String tunnelId;

    @Override
    public InnerVpcCloudQuerySimpleVpcInfoResponse getInstance(UnmarshallerContext context) {
        setRequestId(context.stringValue("InnerVpcCloudQuerySimpleVpcInfoResponse.RequestId"));
        setTunnelId(context.stringValue("InnerVpcCloudQuerySimpleVpcInfoResponse.TunnelId"));
        return this;
    }
}
