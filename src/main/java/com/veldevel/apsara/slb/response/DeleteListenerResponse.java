package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

/**
 * Response to deleting listeners; data carries the lb_id they were removed from.
 */
@Data
public class DeleteListenerResponse extends AcsResponse {
    private Integer code;
    private String msg;
    private ResponseObject data;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return DeleteListenerResponseUnmarshaller.unmarshall(this, context);
    }

    static class DeleteListenerResponseUnmarshaller {
        public static DeleteListenerResponse unmarshall(DeleteListenerResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("DeleteListenerResponse.code"));
            response.setMsg(_ctx.stringValue("DeleteListenerResponse.msg"));
            ResponseObject data = new ResponseObject();
            data.setLb_id(_ctx.stringValue("DeleteListenerResponse.data.lb_id"));
            response.setData(data);
            return response;
        }
    }

    @Data
    public static class ResponseObject {
        private String lb_id;
    }
}
