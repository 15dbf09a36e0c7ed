/*
 * Maps the reply of an SLB instance creation call into this response. The SDK calls getInstance
 * with an unmarshaller context, which hands this object to the nested unmarshaller; it fills code,
 * msg and a data object from keys rooted at "CreateSlbInstanceResponse".
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

@Data
public class CreateSlbInstanceResponse extends AcsResponse {
    private Integer code;
    private String msg;
    private ResponseObject data;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return CreateSlbInstanceResponseUnmarshaller.unmarshall(this, context);
    }

    static class CreateSlbInstanceResponseUnmarshaller {
        public static CreateSlbInstanceResponse unmarshall(CreateSlbInstanceResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("CreateSlbInstanceResponse.code"));
            response.setMsg(_ctx.stringValue("CreateSlbInstanceResponse.msg"));
            // The data object is always created and attached, so getData is non-null after
            // unmarshalling even when the lb_id, eip and site_id keys are absent.
            ResponseObject data = new ResponseObject();
            data.setLb_id(_ctx.stringValue("CreateSlbInstanceResponse.data.lb_id"));
            data.setEip(_ctx.stringValue("CreateSlbInstanceResponse.data.eip"));
            data.setSite_id(_ctx.stringValue("CreateSlbInstanceResponse.data.site_id"));
            response.setData(data);
            return response;
        }
    }

    @Data
    public static class ResponseObject {
        private String lb_id;
        private String eip;
        private String site_id;
    }
}
