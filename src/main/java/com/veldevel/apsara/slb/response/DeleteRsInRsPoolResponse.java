/*
 * Turns the reply of a call that removes real servers from a server pool into this response.
 * getInstance passes this object to the nested unmarshaller. That reads code, msg and the pool
 * name, then a counted list of entries indexed as data[0], data[1] and so on, each built into a
 * RealServerObject.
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
public class DeleteRsInRsPoolResponse extends AcsResponse {
    private Integer code;
    private String msg;
    private ResponseObject data;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return DeleteRsInRsPoolResponseUnmarshaller.unmarshall(this, context);
    }

    @Data
    static class ResponseObject{
        private String rs_pool_name;
        private List<RealServerObject> rs_list;
    }

    static class DeleteRsInRsPoolResponseUnmarshaller{
        public static DeleteRsInRsPoolResponse unmarshall(DeleteRsInRsPoolResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("DeleteRsInRsPoolResponse.code"));
            response.setMsg(_ctx.stringValue("DeleteRsInRsPoolResponse.msg"));
            ResponseObject data = new ResponseObject();
            data.setRs_pool_name(_ctx.stringValue("DeleteRsInRsPoolResponse.data.rs_pool_name"));
            // 这个字段是个列表，想办法解析出来
            Integer rsListLength = _ctx.integerValue("DeleteRsInRsPoolResponse.data.Length");
            // With no Length key, neither the list nor the data object is attached, so getData
            // stays unset even though rs_pool_name was read.
            if (rsListLength != null){
                List<RealServerObject> rsList = new ArrayList<>();
                for (int i = 0; i < rsListLength; i++){
                    String rsIp = _ctx.stringValue(String.format("DeleteRsInRsPoolResponse.data[%d].rs_ip", i));
                    Integer port = _ctx.integerValue(String.format("DeleteRsInRsPoolResponse.data[%d].port", i));
                    String rsType = _ctx.stringValue(String.format("DeleteRsInRsPoolResponse.data[%d].rs_type", i));
                    Integer weight = _ctx.integerValue(String.format("DeleteRsInRsPoolResponse.data[%d].weight", i));
                    // Arguments follow the constructor's order of ip, port, weight and type, which
                    // differs from the order the keys are read.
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
