/*
 * Builds a GET "create_rs_pool" request carrying one pool name. The setter adds "rs_pool_name" to
 * the query only when the name is non-null.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.CreateRsPoolResponse;

import lombok.Getter;

public class CreateRsPoolRequest extends BaseRequest<CreateRsPoolResponse> {
  @Getter
  private String rs_pool_name;

  public CreateRsPoolRequest(String region_no, String endpoint) {
    super("create_rs_pool", region_no, endpoint);
    setMethod(MethodType.GET);
  }

  @Override
  public Class<CreateRsPoolResponse> getResponseClass() {
    return CreateRsPoolResponse.class;
  }

  public void setRs_pool_name(String rs_pool_name) {
    this.rs_pool_name = rs_pool_name;
    // A later call with null clears the field but keeps any earlier query value.
    if (rs_pool_name != null) {
      putQueryParameter("rs_pool_name", rs_pool_name);
    }
  }
}
