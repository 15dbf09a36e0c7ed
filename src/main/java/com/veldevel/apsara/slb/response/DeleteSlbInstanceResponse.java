/*
 * Maps the reply to an instance deletion onto code and msg, read from the
 * DeleteSlbInstanceResponse keys by the nested unmarshaller that getInstance calls.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

/**
 * Response to deleting an instance: the code and msg of the call.
 */
@Data
public class DeleteSlbInstanceResponse extends AcsResponse {
    private Integer code;
    private String msg;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return DeleteSlbInstanceResponseUnmarshaller.unmarshall(this, context);
    }

    static class DeleteSlbInstanceResponseUnmarshaller {
        /**
         * The response is filled in place and returned, so callers get back the object they
         * passed.
         */
        public static DeleteSlbInstanceResponse unmarshall(DeleteSlbInstanceResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("DeleteSlbInstanceResponse.code"));
            response.setMsg(_ctx.stringValue("DeleteSlbInstanceResponse.msg"));
            return response;
        }
    }
}
