/*
 * Builds a GET "create_loadbalancer" request with eight fields. Each field has a getter and a
 * setter, and the setter also writes the value as a query parameter named after the field when it
 * is non-null. The constructor's region argument reaches the query as region_no through
 * BaseRequest. Only parameters set before signing appear in the signed URL.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.http.MethodType;
import com.veldevel.apsara.slb.response.CreateSlbInstanceResponse;

public class CreateSlbInstanceRequest extends BaseRequest<CreateSlbInstanceResponse> {

  private String eip;

  private String app_id;

  private String eip_type;

  /**
   * The only non-String field; setTunnel_id hands the Long to putQueryParameter as an object
   * rather than a String.
   */
  private Long tunnel_id;

  private String vpc_instance_id;

  private String gw_type;

  private String lb_name;

  private String site_id;

  public CreateSlbInstanceRequest(String region, String endpoint) {
    super("create_loadbalancer", region, endpoint);
    setMethod(MethodType.GET);
  }

  @Override
  public Class<CreateSlbInstanceResponse> getResponseClass() {
    return CreateSlbInstanceResponse.class;
  }

  public String getEip() {
    return this.eip;
  }

  public void setEip(String eip) {
    this.eip = eip;
    // A null value leaves the parameter out, so no eip is sent at all instead of an empty one.
    if (eip != null) {
      putQueryParameter("eip", eip);
    }

  }

  public String getApp_id() {
    return this.app_id;
  }

  public void setApp_id(String app_id) {
    this.app_id = app_id;
    if (app_id != null) {
      putQueryParameter("app_id", app_id);
    }

  }

  public String getEip_type() {
    return this.eip_type;
  }

  public void setEip_type(String eip_type) {
    this.eip_type = eip_type;
    if (eip_type != null) {
      putQueryParameter("eip_type", eip_type);
    }

  }

  public Long getTunnel_id() {
    return this.tunnel_id;
  }

  public void setTunnel_id(Long tunnel_id) {
    this.tunnel_id = tunnel_id;
    if (tunnel_id != null) {
      putQueryParameter("tunnel_id", tunnel_id);
    }

  }

  public String getVpc_instance_id() {
    return this.vpc_instance_id;
  }

  public void setVpc_instance_id(String vpc_instance_id) {
    this.vpc_instance_id = vpc_instance_id;
    // Like the other setters, a null argument still overwrites the field but never removes a
    // parameter that was already put.
    if (vpc_instance_id != null) {
      putQueryParameter("vpc_instance_id", vpc_instance_id);
    }
  }

  public String getGw_type() {
    return this.gw_type;
  }

  public void setGw_type(String gw_type) {
    this.gw_type = gw_type;
    if (gw_type != null) {
      putQueryParameter("gw_type", gw_type);
    }

  }

  public String getLb_name() {
    return this.lb_name;
  }

  public void setLb_name(String lb_name) {
    this.lb_name = lb_name;
    if (lb_name != null) {
      putQueryParameter("lb_name", lb_name);
    }

  }

  public String getSite_id() {
    return site_id;
  }

  public void setSite_id(String site_id) {
    this.site_id = site_id;
    // site_id is sent only when set; the getter reads the field directly, matching the others.
    if (site_id != null) {
      putQueryParameter("site_id", site_id);
    }
  }
}
