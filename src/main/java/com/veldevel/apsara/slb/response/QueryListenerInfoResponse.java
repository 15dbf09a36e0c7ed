/*
 * Unmarshals a listener query into code, msg and a Listener assembled from data.* keys. It builds
 * from the inside out: first the TcpCheck, then the TcpConfig that holds it, then the Listener
 * that holds the config. getInstance delegates to the nested unmarshaller, which fills this object
 * in place.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;
import com.veldevel.apsara.slb.common.Listener;
import com.veldevel.apsara.slb.common.TcpCheck;
import com.veldevel.apsara.slb.common.TcpConfig;

import lombok.Data;

/**
 * Response to the listener query; data is the listener on the asked frontend port, with its TCP
 * config and check.
 */
@Data
public class QueryListenerInfoResponse extends AcsResponse {
    private Integer code;
    private String msg;
    private Listener data;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return QueryListenerInfoResponseUnmarshaller.unmarshall(this, context);
    }

    static class QueryListenerInfoResponseUnmarshaller {
        public static QueryListenerInfoResponse unmarshall(QueryListenerInfoResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("QueryListenerInfoResponse.code"));
            response.setMsg(_ctx.stringValue("QueryListenerInfoResponse.msg"));
            // Shared prefix for every listener key; for example, key + protocol looks up
            // QueryListenerInfoResponse.data.protocol.
            String key = "QueryListenerInfoResponse.data.";
            TcpCheck check = new TcpCheck(_ctx.stringValue(key + "config.check.type"),
                    _ctx.integerValue(key + "config.check.interval"));
            // Key spellings are taken as sent, including Scheduler with a capital S next to
            // snake_case names. The constructors are positional, so swapping two String arguments
            // would misplace values without any compile error.
            TcpConfig config = new TcpConfig(_ctx.stringValue(key + "config.Scheduler"),
                    _ctx.integerValue(key + "config.persistence_timeout"),
                    _ctx.stringValue(key + "config.fnat_without_toa_enabled"), check);
            // data is always set, even when every listener key reads as null.
            response.setData(new Listener(_ctx.stringValue(key + "protocol"), _ctx.integerValue(key + "frontend_port"),
                    _ctx.stringValue(key + "rs_pool_name"), _ctx.stringValue(key + "status"), config));
            return response;
        }
    }
}
