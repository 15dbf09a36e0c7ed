// Stand-in for the VPC inner SDK (no registry serves it), built on the real aliyun-java-sdk-core.
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.RpcAcsRequest;

/**
 * What every InnerVpcCloud request carries: the action of its own class and the resource owner.
 */
public abstract class InnerVpcCloudRequest<T extends AcsResponse> extends RpcAcsRequest<T> {
    private final Class<T> responseClass;

    protected InnerVpcCloudRequest(String action, Class<T> responseClass) {
        super("vpc-inner", "2016-04-28", action);
        this.responseClass = responseClass;
    }

    @Override
    public Class<T> getResponseClass() {
        return responseClass;
    }

    public void setResourceUid(Long resourceUid) {
        putQueryParameter("ResourceUid", resourceUid);
    }

    public void setResourceBid(String resourceBid) {
        putQueryParameter("ResourceBid", resourceBid);
    }

    public void setCloudInstanceId(String cloudInstanceId) {
        putQueryParameter("CloudInstanceId", cloudInstanceId);
    }
}
