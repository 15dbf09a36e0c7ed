// Stand-in for the VPC inner SDK (no registry serves it), built on the real aliyun-java-sdk-core.
package com.aliyuncs.vpc_inner.model.v20160428;

public class InnerVpcCloudDeleteCloudInstanceRequest extends InnerVpcCloudRequest<InnerVpcCloudDeleteCloudInstanceResponse> {
    public InnerVpcCloudDeleteCloudInstanceRequest() {
        super("InnerVpcCloudDeleteCloudInstance", InnerVpcCloudDeleteCloudInstanceResponse.class);
    }
}
