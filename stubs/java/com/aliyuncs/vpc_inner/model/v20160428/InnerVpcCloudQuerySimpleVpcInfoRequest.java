// Stand-in for the VPC inner SDK (no registry serves it), built on the real aliyun-java-sdk-core.
package com.aliyuncs.vpc_inner.model.v20160428;

public class InnerVpcCloudQuerySimpleVpcInfoRequest extends InnerVpcCloudRequest<InnerVpcCloudQuerySimpleVpcInfoResponse> {
    public InnerVpcCloudQuerySimpleVpcInfoRequest() {
        super("InnerVpcCloudQuerySimpleVpcInfo", InnerVpcCloudQuerySimpleVpcInfoResponse.class);
    }

    public void setVpcId(String value) {
        putQueryParameter("VpcId", value);
    }
}
