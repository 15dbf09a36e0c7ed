/*
 * Unmarshals a site query into code, msg and a holder whose site list has one SiteInfo per indexed
 * entry data[i], each built from its site_id and site_name keys. getInstance delegates to the
 * nested unmarshaller.
 */
package com.veldevel.apsara.slb.response;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;
import com.veldevel.apsara.slb.common.SiteInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Response to the site query: data.site lists every site with its id and name.
 */
@Data
public class QuerySiteInfoResponse extends AcsResponse {
    private Integer code;
    private String msg;
    private ResponseObject data;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return QuerySiteInfoResponseUnmarshaller.unmarshall(this, context);
    }

    static class QuerySiteInfoResponseUnmarshaller {
        public static QuerySiteInfoResponse unmarshall(QuerySiteInfoResponse response, UnmarshallerContext _ctx) {
            response.setCode(_ctx.integerValue("QuerySiteInfoResponse.code"));
            response.setMsg(_ctx.stringValue("QuerySiteInfoResponse.msg"));
            ResponseObject data = new ResponseObject();
            List<SiteInfo> site = new ArrayList<>();
            // A null Length leaves the list empty rather than null. For example, Length 2 yields
            // two SiteInfo objects in index order.
            Integer length = _ctx.integerValue("QuerySiteInfoResponse.data.Length");
            for (int i = 0; length != null && i < length; i++) {
                // SiteInfo takes the id first and the name second.
                site.add(new SiteInfo(_ctx.stringValue(String.format("QuerySiteInfoResponse.data[%d].site_id", i)),
                        _ctx.stringValue(String.format("QuerySiteInfoResponse.data[%d].site_name", i))));
            }
            data.setSite(site);
            response.setData(data);
            return response;
        }
    }

    /**
     * Wraps the list so callers read it as getData().getSite().
     */
    @Data
    public static class ResponseObject {
        private List<SiteInfo> site;
    }
}
