/*
 * Builds a GET "delete_rs_pool" request naming the pool to remove. The setter adds "rs_pool_name"
 * to the query only when the name is non-null.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.DeleteRsPoolResponse;

import lombok.Getter;

public class DeleteRsPoolRequest extends BaseRequest<DeleteRsPoolResponse> {
  @Getter
  private String rs_pool_name;

  public DeleteRsPoolRequest(String region_no, String endpoint) {
    super("delete_rs_pool", region_no, endpoint);
    setMethod(MethodType.GET);
  }

  @Override
  public Class<DeleteRsPoolResponse> getResponseClass() {
    return DeleteRsPoolResponse.class;
  }

  public void setRs_pool_name(String rs_pool_name) {
    this.rs_pool_name = rs_pool_name;
    // A later call with null updates the field but keeps the earlier parameter.
    if (rs_pool_name != null) {
      putQueryParameter("rs_pool_name", rs_pool_name);
    }
  }
}
