/*
 * Turns an SDK reply into this object. getInstance passes itself to the nested unmarshaller, which
 * reads the flat keys AddListenerResponse.code and AddListenerResponse.msg.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

/**
 * Response to binding listeners: the code and msg of the call.
 */
@Data
public class AddListenerResponse extends AcsResponse {
    private Integer code;
    private String msg;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return AddListenerResponseUnmarshaller.unmarshall(this, context);
    }

    static class AddListenerResponseUnmarshaller {
        /**
         * Fills and returns the object it was given, so getInstance hands back its own receiver
         * rather than a new response.
         */
        public static AddListenerResponse unmarshall(AddListenerResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("AddListenerResponse.code"));
            response.setMsg(_ctx.stringValue("AddListenerResponse.msg"));
            return response;
        }
    }
}
