/*
 * Unmarshals a pool query into code, msg and a holder with the pool name and its real servers.
 * getInstance delegates to the nested unmarshaller. The name comes from data.name, and the servers
 * come from the indexed keys data[0] up to data.Length minus one.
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

/**
 * Response to the pool query: the pool's name and its real servers, read like the rs_list of
 * AddRsToRsPoolResponse.
 */
@Data
public class QueryRsPoolInfoResponse extends AcsResponse {
    private Integer code;
    private String msg;
    private ResponseObject data;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return QueryRsPoolInfoResponseUnmarshaller.unmarshall(this, context);
    }

    static class QueryRsPoolInfoResponseUnmarshaller {
        public static QueryRsPoolInfoResponse unmarshall(QueryRsPoolInfoResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("QueryRsPoolInfoResponse.code"));
            response.setMsg(_ctx.stringValue("QueryRsPoolInfoResponse.msg"));
            ResponseObject data = new ResponseObject();
            data.setName(_ctx.stringValue("QueryRsPoolInfoResponse.data.name"));
            List<RealServerObject> realservers = new ArrayList<>();
            // When Length reads as null the loop does not run and realservers is an empty list,
            // never null. For example, Length 2 reads data[0] and data[1].
            Integer length = _ctx.integerValue("QueryRsPoolInfoResponse.data.Length");
            for (int i = 0; length != null && i < length; i++) {
                String rsIp = _ctx.stringValue(String.format("QueryRsPoolInfoResponse.data[%d].rs_ip", i));
                Integer port = _ctx.integerValue(String.format("QueryRsPoolInfoResponse.data[%d].port", i));
                Integer weight = _ctx.integerValue(String.format("QueryRsPoolInfoResponse.data[%d].weight", i));
                String rsType = _ctx.stringValue(String.format("QueryRsPoolInfoResponse.data[%d].rs_type", i));
                // Arguments are positional in the order rs_ip, port, weight, rs_type, and entries
                // keep the reply's index order.
                realservers.add(new RealServerObject(rsIp, port, weight, rsType));
            }
            data.setRealservers(realservers);
            response.setData(data);
            return response;
        }
    }

    /**
     * Callers reach the list through getData().getRealservers(); the unmarshaller always sets
     * both.
     */
    @Data
    public static class ResponseObject {
        private String name;
        private List<RealServerObject> realservers;
    }
}
