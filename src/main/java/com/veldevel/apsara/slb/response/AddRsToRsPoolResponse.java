/*
 * Holds the reply to adding real servers to a pool: a code, a message and a data object with the
 * pool name and server list. The SDK calls getInstance with an UnmarshallerContext, which hands
 * off to the nested unmarshaller to read each value by its dotted key path.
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
public class AddRsToRsPoolResponse extends AcsResponse {
  private Integer        code;

  private String         msg;

  private ResponseObject data;

  @Override
  public AcsResponse getInstance(UnmarshallerContext context)
      throws ClientException, ServerException {
    return AddRsToRsPoolResponseUnmarshaller.unmarshall(this, context);
  }

  @Data
  static class ResponseObject {
    private String             rs_pool_name;

    private List<RealServerObject> rs_list;
  }

  /**
   * The data object is attached only when the "data.Length" key is present. Without it, data stays
   * null even if a pool name was read.
   */
  static class AddRsToRsPoolResponseUnmarshaller {
    public static AddRsToRsPoolResponse unmarshall(AddRsToRsPoolResponse response,
                                                   UnmarshallerContext _ctx) {
      response.setCode(_ctx.integerValue("AddRsToRsPoolResponse.code"));
      response.setMsg(_ctx.stringValue("AddRsToRsPoolResponse.msg"));
      ResponseObject data = new ResponseObject();
      data.setRs_pool_name(_ctx.stringValue("AddRsToRsPoolResponse.data.rs_pool_name"));
      Integer rsListLength = _ctx.integerValue("AddRsToRsPoolResponse.data.Length");
      if (rsListLength != null) {
        List<RealServerObject> rsList = new ArrayList<RealServerObject>();
        for (int i = 0; i < rsListLength; i++) {
          // Server entries are indexed directly under data, not under rs_list. For a Length of 2,
          // the keys read are data[0].rs_ip through data[1].weight.
          String rsIp = _ctx.stringValue(String.format("AddRsToRsPoolResponse.data[%d].rs_ip", i));
          Integer port = _ctx.integerValue(String.format("AddRsToRsPoolResponse.data[%d].port", i));
          String rsType = _ctx
              .stringValue(String.format("AddRsToRsPoolResponse.data[%d].rs_type", i));
          Integer weight = _ctx
              .integerValue(String.format("AddRsToRsPoolResponse.data[%d].weight", i));
          // The constructor order is ip, port, weight, type, which differs from the order the
          // values are read in.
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
