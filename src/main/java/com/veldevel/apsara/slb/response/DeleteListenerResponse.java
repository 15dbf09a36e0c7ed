/*
 * Reads the code and msg of a listener deletion from the flat keys under DeleteListenerResponse.
 * getInstance delegates to the nested unmarshaller.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

/**
 * Response to deleting listeners: the code and msg of the call.
 */
@Data
public class DeleteListenerResponse extends AcsResponse {
    private Integer code;
    private String msg;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return DeleteListenerResponseUnmarshaller.unmarshall(this, context);
    }

    static class DeleteListenerResponseUnmarshaller {
        /**
         * Each value is looked up by its full flat key, so the prefix must match the class name
         * exactly.
         */
        public static DeleteListenerResponse unmarshall(DeleteListenerResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("DeleteListenerResponse.code"));
            response.setMsg(_ctx.stringValue("DeleteListenerResponse.msg"));
            return response;
        }
    }
}
