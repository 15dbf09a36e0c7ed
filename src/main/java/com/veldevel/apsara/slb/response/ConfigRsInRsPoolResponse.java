/*
 * Holds the reply to configuring real servers in a pool: the status code, the message, and a data
 * object with the pool name and its servers. getInstance is the SDK hook that passes the
 * UnmarshallerContext to the nested unmarshaller, which fills this object from
 * "ConfigRsInRsPoolResponse." key paths.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;
import com.veldevel.apsara.slb.common.RealServerObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ConfigRsInRsPoolResponse extends AcsResponse {
  private Integer code;

  private String msg;

  private ResponseObject data;

  @Override
  public AcsResponse getInstance(UnmarshallerContext context)
      throws ClientException, ServerException {
    return ConfigRsInRsPoolResponseUnmarshaller.unmarshall(this, context);
  }

  @Data
  static class ResponseObject {
    private String rs_pool_name;

    private List<RealServerObject> rs_list;
  }

  static class ConfigRsInRsPoolResponseUnmarshaller {
    public static ConfigRsInRsPoolResponse unmarshall(ConfigRsInRsPoolResponse response,
                                                      UnmarshallerContext _ctx) {
      response.setCode(_ctx.integerValue("ConfigRsInRsPoolResponse.code"));
      response.setMsg(_ctx.stringValue("ConfigRsInRsPoolResponse.msg"));
      ResponseObject data = new ResponseObject();
      // The pool name is read before checking the length, but it reaches the response only if the
      // length key exists.
      data.setRs_pool_name(_ctx.stringValue("ConfigRsInRsPoolResponse.data.rs_pool_name"));
      Integer rsListLength = _ctx.integerValue("ConfigRsInRsPoolResponse.data.Length");
      // A missing "data.Length" key leaves data null. A Length of 0 yields a data object with an
      // empty server list.
      if (rsListLength != null) {
        List<RealServerObject> rsList = new ArrayList<RealServerObject>();
        for (int i = 0; i < rsListLength; i++) {
          String rsIp = _ctx
              .stringValue(String.format("ConfigRsInRsPoolResponse.data[%d].rs_ip", i));
          Integer port = _ctx.integerValue(String.format("ConfigRsInRsPoolResponse.data[%d].port", i));
          String rsType = _ctx
              .stringValue(String.format("ConfigRsInRsPoolResponse.data[%d].rs_type", i));
          Integer weight = _ctx
              .integerValue(String.format("ConfigRsInRsPoolResponse.data[%d].weight", i));
          // The arguments follow the constructor order ip, port, weight, type, not the key order
          // above.
          RealServerObject rs = new RealServerObject(rsIp, port, weight, rsType);
          rsList.add(rs);
        }
        data.setRs_list(rsList);
        response.setData(data);
      }
      return response;
    }
  }

}
