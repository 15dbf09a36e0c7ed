/*
 * Maps an SDK reply onto code, msg and a data holder carrying the pool name. getInstance delegates
 * to the nested unmarshaller, which fills this object in place.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

/**
 * Response to creating a real server pool; data carries the name the service gave it.
 */
@Data
public class CreateRsPoolResponse extends AcsResponse {
    private Integer code;
    private String msg;
    private ResponseObject data;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return CreateRsPoolResponseUnmarshaller.unmarshall(this, context);
    }

    static class CreateRsPoolResponseUnmarshaller {
        public static CreateRsPoolResponse unmarshall(CreateRsPoolResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("CreateRsPoolResponse.code"));
            response.setMsg(_ctx.stringValue("CreateRsPoolResponse.msg"));
            // data is created and set unconditionally, so getData() is never null after
            // unmarshalling, even if the name key reads as null.
            ResponseObject data = new ResponseObject();
            data.setName(_ctx.stringValue("CreateRsPoolResponse.data.name"));
            response.setData(data);
            return response;
        }
    }

    /**
     * Holder for the single data.name field of the reply.
     */
    @Data
    public static class ResponseObject {
        private String name;
    }
}
