/*
 * Builds a GET request for "query_site_info" in the given region and endpoint; it takes no
 * parameters and parses its result as QuerySiteInfoResponse.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.QuerySiteInfoResponse;

public class QuerySiteInfoRequest extends BaseRequest<QuerySiteInfoResponse> {
  public QuerySiteInfoRequest(String region_no, String endpoint) {
    super("query_site_info", region_no, endpoint);
    this.setMethod(MethodType.GET);
  }

  @Override
  public Class<QuerySiteInfoResponse> getResponseClass() {
    return QuerySiteInfoResponse.class;
  }
}
