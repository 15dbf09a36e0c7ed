/*
 * Fills this response from the reply of an SLB info query. getInstance hands itself to the nested
 * unmarshaller, which reads code, msg and an lb_id, eip and site_id data block from keys rooted at
 * "QuerySlbInfoResponse". It then returns the same object, populated in place.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

@Data
public class QuerySlbInfoResponse extends AcsResponse {
    private Integer code;
    private String msg;
    private ResponseObject data;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return QuerySlbInfoResponseUnmarshaller.unmarshall(this, context);
    }

    static class QuerySlbInfoResponseUnmarshaller {
        public static QuerySlbInfoResponse unmarshall(QuerySlbInfoResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("QuerySlbInfoResponse.code"));
            response.setMsg(_ctx.stringValue("QuerySlbInfoResponse.msg"));
            // The data object is attached unconditionally, so getData is non-null after
            // unmarshalling even if every data key is missing.
            ResponseObject data = new ResponseObject();
            data.setLb_id(_ctx.stringValue("QuerySlbInfoResponse.data.lb_id"));
            data.setEip(_ctx.stringValue("QuerySlbInfoResponse.data.eip"));
            data.setSite_id(_ctx.stringValue("QuerySlbInfoResponse.data.site_id"));
            response.setData(data);
            return response;
        }
    }

    @Data
    static class ResponseObject {
        private String lb_id;
        private String eip;
        private String site_id;
    }
}
