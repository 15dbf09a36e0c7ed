// Stand-in for the VPC inner SDK (no registry serves it), built on the real aliyun-java-sdk-core.
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

@Data
public class InnerVpcCloudAllocateCloudInstanceResponse extends AcsResponse {
    private String requestId;

    @Override
    public InnerVpcCloudAllocateCloudInstanceResponse getInstance(UnmarshallerContext context) {
        setRequestId(context.stringValue("InnerVpcCloudAllocateCloudInstanceResponse.RequestId"));
        return this;
    }
}
