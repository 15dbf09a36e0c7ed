/*
 * Builds a GET "delete_vip" request for a load balancer id and a list of frontend ports. The
 * fields have setters only, and each setter writes its value into the query when non-null.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.DeleteListenerResponse;

import java.util.List;

public class DeleteListenerRequest extends BaseRequest<DeleteListenerResponse> {

  private String lb_id;
  private List<Integer> frontend_port_list;

  public DeleteListenerRequest(String region_no, String endpoint) {
    super("delete_vip", region_no, endpoint);
    setMethod(MethodType.GET);
  }

  public void setLb_id(String lb_id) {
    this.lb_id = lb_id;
    if (lb_id != null) {
      putQueryParameter("lb_id", lb_id);
    }
  }

  public void setFrontend_port_list(List<Integer> frontend_port_list) {
    this.frontend_port_list = frontend_port_list;
    // Unlike the real-server lists in other requests, the port list is passed as the List itself
    // rather than a Gson string. An empty list is still added.
    if (frontend_port_list != null) {
      putQueryParameter("frontend_port_list", frontend_port_list);
    }
  }

  @Override
  public Class<DeleteListenerResponse> getResponseClass() {
    return DeleteListenerResponse.class;
  }
}
