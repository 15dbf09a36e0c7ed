/*
 * Builds a GET request with action "create_vip" that adds listeners to a load balancer. Each
 * setter stores its field and, when a value is given, also writes it as a query parameter. Values
 * must therefore be set before the request is signed.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.google.gson.Gson;
import com.veldevel.apsara.slb.common.Listener;
import com.veldevel.apsara.slb.response.AddListenerResponse;

import java.util.List;

import lombok.Getter;

public class AddListenerRequest extends BaseRequest<AddListenerResponse> {
  @Getter
  private String lb_id;
  @Getter
  private List<Listener> listeners;

  public AddListenerRequest(String region_no, String endpoint) {
    super("create_vip", region_no, endpoint);
    setMethod(MethodType.GET);
  }

  @Override
  public Class<AddListenerResponse> getResponseClass() {
    return AddListenerResponse.class;
  }

  public void setLb_id(String lb_id) {
    this.lb_id = lb_id;
    if (lb_id != null) {
      putQueryParameter("lb_id", lb_id);
    }
  }

  public void setListeners(List<Listener> listeners) {
    this.listeners = listeners;
    // A null or empty list adds no "listeners" parameter. Otherwise the whole list is sent as one
    // JSON array string.
    if (listeners != null && listeners.size() > 0) {
      Gson gson = new Gson();
      putQueryParameter("listeners", gson.toJson(listeners));
    }
  }
}
