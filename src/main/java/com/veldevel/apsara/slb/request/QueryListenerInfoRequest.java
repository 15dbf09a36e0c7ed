/*
 * Builds a GET request for the "query_vip_info" operation in one region and endpoint. It takes a
 * load balancer id and a frontend port as optional query parameters, and its result is parsed as
 * QueryListenerInfoResponse.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.QueryListenerInfoResponse;

public class QueryListenerInfoRequest extends BaseRequest<QueryListenerInfoResponse> {
  private String  lb_id;

  private Integer frontend_port;

  /**
   * The field is always stored, but a null value adds no query parameter, so the parameter is sent
   * only once a non-null value is set.
   */
  public void setLb_id(String lb_id) {
    this.lb_id = lb_id;
    if (lb_id != null) {
      this.putQueryParameter("lb_id", lb_id);
    }
  }

  public void setFrontend_port(Integer frontend_port) {
    this.frontend_port = frontend_port;
    if (frontend_port != null) {
      this.putQueryParameter("frontend_port", frontend_port);
    }
  }

  public QueryListenerInfoRequest(String region_no, String endpoint) {
    super("query_vip_info", region_no, endpoint);
    this.setMethod(MethodType.GET);
  }

  @Override
  public Class<QueryListenerInfoResponse> getResponseClass() {
    return QueryListenerInfoResponse.class;
  }
}
