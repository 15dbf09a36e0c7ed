// Stand-in for the VPC inner SDK (no registry serves it), built on the real aliyun-java-sdk-core.
package com.aliyuncs.vpc_inner.model.v20160428;

public class InnerVpcCloudAllocateCloudInstanceRequest extends InnerVpcCloudRequest<InnerVpcCloudAllocateCloudInstanceResponse> {
    public InnerVpcCloudAllocateCloudInstanceRequest() {
        super("InnerVpcCloudAllocateCloudInstance", InnerVpcCloudAllocateCloudInstanceResponse.class);
    }

    public void setVswitchId(String value) {
        putQueryParameter("VswitchId", value);
    }

    public void setInstanceType(String value) {
        putQueryParameter("InstanceType", value);
    }

    public void setTunnelType(String value) {
        putQueryParameter("TunnelType", value);
    }

    public void setCloudInstanceIp(String value) {
        putQueryParameter("CloudInstanceIp", value);
    }
}
