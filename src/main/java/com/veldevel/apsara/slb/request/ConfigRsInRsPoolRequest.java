/*
 * Builds a GET "config_rs" request that sends a pool name and a list of real servers. Each setter
 * stores its value and adds it to the query only when set, so an unset field leaves its parameter
 * out entirely.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.google.gson.Gson;
import com.veldevel.apsara.slb.common.RealServerObject;
import com.veldevel.apsara.slb.response.ConfigRsInRsPoolResponse;

import java.util.List;

import lombok.Getter;

public class ConfigRsInRsPoolRequest extends BaseRequest<ConfigRsInRsPoolResponse> {
  @Getter
  private String rs_pool_name;
  @Getter
  private List<RealServerObject> rs_list;

  public ConfigRsInRsPoolRequest(String region_no, String endpoint) {
    super("config_rs", region_no, endpoint);
    setMethod(MethodType.GET);
  }

  @Override
  public Class<ConfigRsInRsPoolResponse> getResponseClass() {
    return ConfigRsInRsPoolResponse.class;
  }

  public void setRs_pool_name(String rs_pool_name) {
    this.rs_pool_name = rs_pool_name;
    // A later call with null updates the field but leaves any earlier query value in place.
    if (rs_pool_name != null) {
      putQueryParameter("rs_pool_name", rs_pool_name);
    }
  }

  public void setRs_list(List<RealServerObject> rs_list) {
    this.rs_list = rs_list;
    // A null or empty list leaves out "rs_list". Otherwise Gson writes the whole list as one JSON
    // string.
    if (rs_list != null && rs_list.size() != 0) {
      Gson gson = new Gson();
      putQueryParameter("rs_list", gson.toJson(rs_list));
    }
  }
}
