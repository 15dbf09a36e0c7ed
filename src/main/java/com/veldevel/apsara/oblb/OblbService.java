/*
 * Sends calls to a remote management HTTP API. Each public method builds an endpoint URL from the
 * stored ip and port, turns its request object into JSON with a new Gson, and sends it through
 * OblbOkHttp with the stored user name and password. It then parses the reply text into an
 * OblbResponse. Write operations use POST with a JSON body, while getService, flush and getVips
 * use GET with no parameters. Fields are set only through the Lombok all-args constructor, so no
 * state changes between calls.
 */
package com.veldevel.apsara.oblb;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldevel.apsara.oblb.common.OblbOkHttp;
import com.veldevel.apsara.oblb.common.ServiceInfo;
import com.veldevel.apsara.oblb.request.AddRealServerRequest;
import com.veldevel.apsara.oblb.request.AddServiceRequest;
import com.veldevel.apsara.oblb.request.BatchRealServerRequest;
import com.veldevel.apsara.oblb.request.DeleteRealServerRequest;
import com.veldevel.apsara.oblb.request.DeleteServiceRequest;
import com.veldevel.apsara.oblb.request.UpdateRealServerRequest;
import com.veldevel.apsara.oblb.response.OblbResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import lombok.AllArgsConstructor;

/**
 * Lombok orders the constructor parameters as the fields are declared: userName, password, ip,
 * port.
 */
@AllArgsConstructor
public class OblbService {
    /**
     * Every call sends these credentials with the request; they are never read or changed
     * elsewhere.
     */
    private String userName;
    private String password;
    /**
     * Host part of every endpoint URL built by fetchUrl.
     */
    private String ip;
    private Integer port;

    // 新增服务
    public OblbResponse addService(AddServiceRequest addServiceRequest) throws IOException {
        String url = fetchUrl("addService");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(addServiceRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 删除服务
    public OblbResponse deleteService(DeleteServiceRequest deleteServiceRequest) throws IOException {
        String url = fetchUrl("deleteService");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(deleteServiceRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 获取所有的Service
    public OblbResponse<List<ServiceInfo>> getService() throws IOException {
        String url = fetchUrl("service");
        Gson gson = new Gson();
        // A TypeToken keeps the List<ServiceInfo> element type, which erasure would otherwise
        // lose. Without it, Gson could not build ServiceInfo objects. The other methods pass the
        // raw OblbResponse.class, so they get no typed payload.
        Type type = new TypeToken<OblbResponse<List<ServiceInfo>>>() {}.getType();
        // Passes null as the parameter argument, so the GET carries nothing beyond the URL.
        String responseStr = OblbOkHttp.doGet(userName, password, url, null);
        return gson.fromJson(responseStr, type);
    }

    // 新增RealServer
    public OblbResponse addRealServer(AddRealServerRequest addRealServerRequest) throws IOException {
        String url = fetchUrl("addRealServer");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(addRealServerRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 更新RealServer
    public OblbResponse updateRealServer(UpdateRealServerRequest updateRealServerRequest) throws IOException {
        String url = fetchUrl("updateRealServer");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(updateRealServerRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 删除RealServer
    public OblbResponse deleteRealServer(DeleteRealServerRequest deleteRealServerRequest) throws IOException {
        String url = fetchUrl("deleteRealServer");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(deleteRealServerRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 批量增加RealServer
    public OblbResponse batchAddRealServer(BatchRealServerRequest batchRealServerRequest) throws IOException {
        // Batch add and batch delete share BatchRealServerRequest as the body type; only the
        // endpoint path selects the operation.
        String url = fetchUrl("batchAddRealServer");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(batchRealServerRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 批量删除RealServer
    public OblbResponse batchDeleteRealServer(BatchRealServerRequest batchRealServerRequest) throws IOException {
        String url = fetchUrl("batchDeleteRealServer");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(batchRealServerRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 下线某个server
    public OblbResponse offlineRealServer(AddRealServerRequest addRealServerRequest) throws IOException {
        // Taking a server offline or online reuses the AddRealServerRequest body shape; only the
        // path differs from addRealServer.
        String url = fetchUrl("offlineRealServer");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(addRealServerRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 上线某个server
    public OblbResponse onlineRealServer(AddRealServerRequest addRealServerRequest) throws IOException {
        String url = fetchUrl("onlineRealServer");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doPost(userName, password, url, gson.toJson(addRealServerRequest));
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 生效
    public OblbResponse flush() throws IOException {
        String url = fetchUrl("flush");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doGet(userName, password, url, null);
        return gson.fromJson(responseStr, OblbResponse.class);
    }

    // 获取vip列表
    public OblbResponse getVips() throws IOException {
        String url = fetchUrl("vips");
        Gson gson = new Gson();
        String responseStr = OblbOkHttp.doGet(userName, password, url, null);
        return gson.fromJson(responseStr, OblbResponse.class);
    }


    private String fetchUrl(String path) {
        return String.format("%s://%s:%s/%s", "http", this.ip, this.port, path);
    }
}
