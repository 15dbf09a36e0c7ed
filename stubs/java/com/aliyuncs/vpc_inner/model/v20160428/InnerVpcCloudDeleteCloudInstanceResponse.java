// Stand-in for the VPC inner SDK (no registry serves it), built on the real aliyun-java-sdk-core.
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

@Data
public class InnerVpcCloudDeleteCloudInstanceResponse extends AcsResponse {
    private String requestId;

    @Override
    public InnerVpcCloudDeleteCloudInstanceResponse getInstance(UnmarshallerContext context) {
        setRequestId(context.stringValue("InnerVpcCloudDeleteCloudInstanceResponse.RequestId"));
        return this;
    }
}
