/*
 * Builds a GET "delete_loadbalancer" request that identifies the load balancer by lb_id. The
 * setter adds that id to the query only when it is non-null.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.DeleteSlbInstanceResponse;

import lombok.Getter;

public class DeleteSlbInstanceRequest extends BaseRequest<DeleteSlbInstanceResponse> {
  @Getter
  private String lb_id;

  public DeleteSlbInstanceRequest(String region_no, String endpoint) {
    super("delete_loadbalancer", region_no, endpoint);
    setMethod(MethodType.GET);
  }

  @Override
  public Class<DeleteSlbInstanceResponse> getResponseClass() {
    return DeleteSlbInstanceResponse.class;
  }

  public void setLb_id(String lb_id) {
    this.lb_id = lb_id;
    // Without a non-null id, no lb_id parameter is sent.
    if (lb_id != null) {
      putQueryParameter("lb_id", lb_id);
    }
  }
}
