/*
 * Builds an SLB response from the SDK's flat key-value unmarshaller context: a result code, a
 * message and a data object holding a real-server pool name and its server list. getInstance hands
 * the response to the nested unmarshaller, which fills this same instance and returns it.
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
public class SwitchRsInRsPoolResponse extends AcsResponse {
    private Integer code;
    private String msg;
    /**
     * Stays null when the context has no list length, even though a pool name was read.
     */
    private ResponseObject data;

    @Data
    static class ResponseObject {
        // RealServer池名字
        private String rs_pool_name;
        // RealServer列表
        private List<RealServerObject> rs_list;
    }

    public AcsResponse getInstance(UnmarshallerContext _ctx) throws ClientException, ServerException {
        return SwitchRsInRsPoolResponseUnmarshaller.unmarshal(this, _ctx);
    }

    static class SwitchRsInRsPoolResponseUnmarshaller {
        public static SwitchRsInRsPoolResponse unmarshal(SwitchRsInRsPoolResponse response, UnmarshallerContext _ctx) {

            response.setCode(_ctx.integerValue("SwitchRsInRsPoolResponse.code"));
            response.setMsg(_ctx.stringValue("SwitchRsInRsPoolResponse.msg"));

            ResponseObject data = new ResponseObject();
            data.setRs_pool_name(_ctx.stringValue("SwitchRsInRsPoolResponse.data.rs_pool_name"));
            // The length sits under data, while entries are read as data[i] rather than under
            // rs_list; a length of 2 reads data[0] and data[1].
            Integer rsListLength = _ctx.integerValue("SwitchRsInRsPoolResponse.data.Length");
            if(rsListLength != null) {
                List<RealServerObject> rsList = new ArrayList<>();
                for (int i = 0; i < rsListLength; i++) {
                    String rsIp = _ctx.stringValue(String.format("SwitchRsInRsPoolResponse.data[%d].rs_ip", i));
                    Integer port = _ctx.integerValue(String.format("SwitchRsInRsPoolResponse.data[%d].port", i));
                    String rsType = _ctx.stringValue(String.format("SwitchRsInRsPoolResponse.data[%d].rs_type", i));
                    Integer weight = _ctx.integerValue(String.format("SwitchRsInRsPoolResponse.data[%d].weight", i));

                    // The constructor takes weight before type, not in the order the fields were
                    // read.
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
