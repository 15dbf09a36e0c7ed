/*
 * Builds a GET request for "switch_rs" that names a server pool and two server lists, the old
 * servers and their replacements. The lists travel as JSON text in query parameters, and the
 * result is parsed as SwitchRsInRsPoolResponse.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.google.gson.Gson;
import com.veldevel.apsara.slb.common.RealServerObject;
import com.veldevel.apsara.slb.response.SwitchRsInRsPoolResponse;

import java.util.List;

import lombok.Getter;

public class SwitchRsInRsPoolRequest extends BaseRequest<SwitchRsInRsPoolResponse> {
  @Getter
  private String                 rs_pool_name;

  @Getter
  private List<RealServerObject> old_rs;

  @Getter
  private List<RealServerObject> new_rs;

  public SwitchRsInRsPoolRequest(String region_no, String endpoint) {
    super("switch_rs", region_no, endpoint);
    this.setMethod(MethodType.GET);
  }

  @Override
  public Class<SwitchRsInRsPoolResponse> getResponseClass() {
    return SwitchRsInRsPoolResponse.class;
  }

  public void setRs_pool_name(String rs_pool_name) {
    this.rs_pool_name = rs_pool_name;
    if (rs_pool_name != null) {
      this.putQueryParameter("rs_pool_name", rs_pool_name);
    }
  }

  /**
   * Gson turns the list into one JSON array string. Null or empty lists are only stored, so no
   * "old_rs" parameter is added for them.
   */
  public void setOld_rs(List<RealServerObject> old_rs) {
    this.old_rs = old_rs;
    if (old_rs != null && old_rs.size() != 0) {
      Gson gson = new Gson();
      this.putQueryParameter("old_rs", gson.toJson(old_rs));
    }
  }

  /**
   * Same rule as the old list: each call builds a new Gson, and only a non-empty list becomes the
   * "new_rs" JSON parameter.
   */
  public void setNew_rs(List<RealServerObject> new_rs) {
    this.new_rs = new_rs;
    if (new_rs != null && new_rs.size() != 0) {
      Gson gson = new Gson();
      this.putQueryParameter("new_rs", gson.toJson(new_rs));
    }
  }
}
