/*
 * Registers one backend ip and port as a real server behind the vip and port held by its resource
 * pool, and deletes it again on eviction. fromNewToNormal validates the input and queries the
 * service list so an already listed server is not added twice, then stores ip, port and status and
 * applies the weight. fromFailedToNormal repeats the same path. Each remote call records errno and
 * msg in errorCode and errorMessage, and a nonzero errno makes the method return false. API calls
 * go through the pool to the client owned by the service.
 */
package com.veldevel.apsara.oblb.ocp;

import com.veldevel.apsara.oblb.OblbService;
import com.veldevel.apsara.oblb.common.RealServerInfo;
import com.veldevel.apsara.oblb.common.ServiceInfo;
import com.veldevel.apsara.oblb.common.ServiceObject;
import com.veldevel.apsara.oblb.request.AddRealServerRequest;
import com.veldevel.apsara.oblb.request.DeleteRealServerRequest;
import com.veldevel.apsara.oblb.response.OblbResponse;
import com.veldevel.ocp.lb.manager.spi.LBResource;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.util.List;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OBLBResource extends LBResource<OBLBService, OBLBInstance, OBLBResourcePool> {

  @Override
  @SneakyThrows
  public boolean fromNewToNormal(StateSet stateSet) {
    // Throws IllegalArgumentException before any remote call if ip or port is missing or port is
    // not an integer, so the parseInt of the resource port below cannot fail.
    checkStates(stateSet);
    String ip = stateSet.getState("ip");
    int port = Integer.parseInt(stateSet.getState("port"));
    String vip = this.lbResourcePool.getState("vip");
    // The vip and port come from the pool's stored state, so the pool must already be normal;
    // otherwise parseInt receives null and throws.
    int vipPort = Integer.parseInt(this.lbResourcePool.getState("port"));
    boolean needAddRequest = !checkIpAndPortInRealServerList(ip, port, vip, vipPort);

    if (needAddRequest) {
      log.info("[OBLB] create resource, ip:{}, port:{}, vip:{}, vPort:{}", ip, port, vip, vipPort);
      AddRealServerRequest request = new AddRealServerRequest();
      request.setHost(ip);
      request.setPort(port);
      request.setVip(vip);
      request.setVipPort(vipPort);
      OblbResponse response = getApiService().addRealServer(request);
      this.errorCode = response.getErrno();
      this.errorMessage = response.getMsg();
      log.info("[OBLB] create resource response, code:{}, msg:{}", errorCode, errorMessage);
      if (errorCode != 0) {
        return false;
      }
    } else {
      log.info("[OBLB] ip:{} port:{} is already in real server list of vip:{} vPort:{}, no need to add again.",
          ip, port, vip, vipPort);
    }

    // These states are stored only after the add succeeded or was skipped as already present,
    // which gives toEvicted an address to delete later.
    putState("ip", stateSet.getState("ip"));
    putState("port", stateSet.getState("port"));
    putState("status", "online");
    // The transition's result is the weight update's result, so a failed online or offline call
    // returns false even though the server was added.
    return updateWeight(stateSet);
  }

  /**
   * Returns true only when the first service whose host and port equal vip and vipPort lists a
   * real server with this ip and port. A missing service, a null real server list or any exception
   * during the query (logged as a warning) yields false, and the caller then sends the add
   * request.
   */
  private boolean checkIpAndPortInRealServerList(String ip, int port, String vip, int vipPort) {
    try {
      OblbResponse<List<ServiceInfo>> response = getApiService().getService();
      List<ServiceInfo> serviceInfoList = response.getData();
      for (ServiceInfo serviceInfo : serviceInfoList) {
        ServiceObject service = serviceInfo.getService();
        if (vip.equals(service.getHost()) && vipPort == service.getPort()) {
          List<RealServerInfo> realServerList = serviceInfo.getRealServerList();
          return realServerList != null &&
              realServerList.stream().anyMatch(rsInfo -> ip.equals(rsInfo.getHost()) && port == rsInfo.getPort());
        }
      }
    } catch (Exception ex) {
      log.warn("[OBLB] Query real server list failed: ", ex);
      return false;
    }

    return false;
  }

  @Override
  public boolean updateInStateOfNormal(StateSet stateSet) {
    log.info("[OBLB] update resource, ip:{}, port:{}, vip:{}, vPort:{}, weight:{}", getState("ip"),
        getState("port"), lbResourcePool.getState("vip"), lbResourcePool.getState("port"),
        stateSet.getState("weight"));
    return updateWeight(stateSet);
  }

  @Override
  public boolean fromFailedToNormal(StateSet stateSet) {
    return fromNewToNormal(stateSet);
  }

  @Override
  @SneakyThrows
  public boolean toEvicted() {
    // Without a stored ip and port nothing was registered, so eviction succeeds without a remote
    // call.
    if (getState("ip") == null || getState("port") == null) {
      return true;
    }

    log.info("[OBLB] evict resource, ip:{}, port:{}, vip:{}, vPort:{}", getState("ip"),
        getState("port"), lbResourcePool.getState("vip"), lbResourcePool.getState("port"));
    DeleteRealServerRequest request = new DeleteRealServerRequest();
    request.setHost(getState("ip"));
    request.setPort(Integer.parseInt(getState("port")));
    request.setVip(lbResourcePool.getState("vip"));
    request.setVipPort(Integer.parseInt(lbResourcePool.getState("port")));
    OblbResponse response = getApiService().deleteRealServer(request);
    this.errorCode = response.getErrno();
    this.errorMessage = response.getMsg();
    log.info("[OBLB] evict resource response, code:{}, msg:{}", errorCode, errorMessage);
    if (errorCode == 0) {
      return true;
    }
    return false;
  }

  @Override
  public void check() {

  }

  public OblbService getApiService() {
    return lbResourcePool.getApiService();
  }

  private void checkStates(StateSet stateSet) {
    if (stateSet.getState("ip") == null) {
      throw new IllegalArgumentException("OBLB: resource ip must be provided.");
    }
    if (stateSet.getState("port") == null) {
      throw new IllegalArgumentException("OBLB: resource port must be provided.");
    }
    try {
      Integer.parseInt(stateSet.getState("port"));
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException("port must be an integer: " + stateSet.getState("port"));
    }
  }

  /**
   * Maps the weight to a remote call. "100" sends onlineRealServer and sets status to online, and
   * "0" sends offlineRealServer and sets status to offline. Any other value, for example "50" or a
   * missing weight, makes no call, returns true and overwrites status with the empty result.
   */
  @SneakyThrows
  private boolean updateWeight(StateSet stateSet) {
    AddRealServerRequest request = new AddRealServerRequest();
    request.setHost(getState("ip"));
    request.setPort(Integer.parseInt(getState("port")));
    request.setVip(lbResourcePool.getState("vip"));
    request.setVipPort(Integer.parseInt(lbResourcePool.getState("port")));
    OblbResponse response = null;
    String result = "";
    // weight 100 brings the real server online, 0 takes it offline
    if ("100".equals(stateSet.getState("weight"))) {
      response = getApiService().onlineRealServer(request);
      result = "online";
    } else if ("0".equals(stateSet.getState("weight"))) {
      response = getApiService().offlineRealServer(request);
      result = "offline";
    }
    if (response != null) {
      this.errorCode = response.getErrno();
      this.errorMessage = response.getMsg();
      log.info("[OBLB] update resource response, code:{}, msg:{}", errorCode, errorMessage);
      if (errorCode != 0) {
        return false;
      }
    }
    putState("status", result);
    return true;
  }
}
