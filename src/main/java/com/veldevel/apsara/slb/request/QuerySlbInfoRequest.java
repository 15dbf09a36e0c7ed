/*
 * Builds a GET request for "query_loadbalancer_info" in one region and endpoint, with an optional
 * load balancer id as a query parameter and QuerySlbInfoResponse as its result type.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.QuerySlbInfoResponse;

import lombok.Getter;

public class QuerySlbInfoRequest extends BaseRequest<QuerySlbInfoResponse> {
  @Getter
  private String lb_id;

  /**
   * Null is stored but not added to the query parameters.
   */
  public void setLb_id(String lb_id) {
    this.lb_id = lb_id;
    if (lb_id != null) {
      this.putQueryParameter("lb_id", lb_id);
    }
  }

  public QuerySlbInfoRequest(String region_no, String endpoint) {
    super("query_loadbalancer_info", region_no, endpoint);
    this.setMethod(MethodType.GET);
  }

  @Override
  public Class<QuerySlbInfoResponse> getResponseClass() {
    return QuerySlbInfoResponse.class;
  }
}
