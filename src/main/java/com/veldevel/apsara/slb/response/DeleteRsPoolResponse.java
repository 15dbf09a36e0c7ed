/*
 * Fills code and msg of a pool deletion from the DeleteRsPoolResponse keys. getInstance delegates
 * to the nested unmarshaller, which writes into this same object.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

import lombok.Data;

/**
 * Response to deleting a real server pool: the code and msg of the call.
 */
@Data
public class DeleteRsPoolResponse extends AcsResponse {
    private Integer code;
    private String msg;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return DeleteRsPoolResponseUnmarshaller.unmarshall(this, context);
    }

    static class DeleteRsPoolResponseUnmarshaller {
        /**
         * No data field exists here, so success is judged only from code.
         */
        public static DeleteRsPoolResponse unmarshall(DeleteRsPoolResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("DeleteRsPoolResponse.code"));
            response.setMsg(_ctx.stringValue("DeleteRsPoolResponse.msg"));
            return response;
        }
    }
}
