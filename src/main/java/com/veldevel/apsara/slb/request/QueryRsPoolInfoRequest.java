/*
 * Builds a GET request for "query_rs_pool_info" in one region and endpoint, filtered by an
 * optional pool name, and parses the result as QueryRsPoolInfoResponse.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.QueryRsPoolInfoResponse;

public class QueryRsPoolInfoRequest extends BaseRequest<QueryRsPoolInfoResponse> {
  private String rs_pool_name;

  /**
   * A null name is kept in the field but never added to the query.
   */
  public void setRs_pool_name(String rs_pool_name) {
    this.rs_pool_name = rs_pool_name;
    if (rs_pool_name != null) {
      this.putQueryParameter("rs_pool_name", rs_pool_name);
    }
  }

  public QueryRsPoolInfoRequest(String region_no, String endpoint) {
    super("query_rs_pool_info", region_no, endpoint);
    this.setMethod(MethodType.GET);
  }

  @Override
  public Class<QueryRsPoolInfoResponse> getResponseClass() {
    return QueryRsPoolInfoResponse.class;
  }
}
