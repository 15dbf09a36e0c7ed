/*
 * Creates and removes the virtual service, a vip and port that real servers attach to, and records
 * which real servers the load balancer lists for it. fromNewToNormal validates the state set and
 * sends addService. Only on success does it store vip, port and the optional mode, which resources
 * later read to build their requests; fromFailedToNormal repeats this. toEvicted deletes the
 * service, and check rebuilds the realServerList state list from a fresh query.
 */
package com.veldevel.apsara.oblb.ocp;

import com.veldevel.apsara.oblb.OblbService;
import com.veldevel.apsara.oblb.common.RealServerInfo;
import com.veldevel.apsara.oblb.common.ServiceInfo;
import com.veldevel.apsara.oblb.common.ServiceObject;
import com.veldevel.apsara.oblb.request.AddServiceRequest;
import com.veldevel.apsara.oblb.request.DeleteServiceRequest;
import com.veldevel.apsara.oblb.response.OblbResponse;
import com.veldevel.ocp.lb.manager.spi.LBResourcePool;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OBLBResourcePool extends LBResourcePool<OBLBService, OBLBInstance> {
  /**
   * Errno value this class treats as success; any other value counts as a failure.
   */
  private static final int OBLB_OK = 0;
  @Override
  @SneakyThrows
  public boolean fromNewToNormal(StateSet stateSet) {
    // Rejects a missing vip or port, or a port that is not an integer such as "80a", with
    // IllegalArgumentException before any request is built.
    checkStates(stateSet);
    AddServiceRequest request = new AddServiceRequest();
    log.info("[OBLB] create resource pool, vip:{}, port:{}", stateSet.getState("vip"),
        stateSet.getState("port"));
    request.setHost(stateSet.getState("vip"));
    request.setPort(Integer.parseInt(stateSet.getState("port")));
    request.setSchedule("rr");
    OblbResponse response = getApiService().addService(request);
    this.errorCode = response.getErrno();
    this.errorMessage = response.getMsg();
    log.info("[OBLB] create resource pool response, code:{}, msg:{}", errorCode, errorMessage);
    // Returning here skips putState, so a failed create leaves vip and port unset and a later
    // toEvicted skips the delete.
    if (response.getErrno() != OBLB_OK) {
      return false;
    }
    putState("vip", stateSet.getState("vip"));
    putState("port", stateSet.getState("port"));
    // mode is optional and only kept when given
    String mode =  stateSet.getState("mode");
    if (mode != null && !mode.isEmpty()) {
      putState("mode", mode);
    }
    return true;
  }

  @Override
  public boolean updateInStateOfNormal(StateSet stateSet) {
    return true;
  }

  @Override
  public boolean fromFailedToNormal(StateSet stateSet) {
    return fromNewToNormal(stateSet);
  }

  @Override
  @SneakyThrows
  public boolean toEvicted() {
    // Without a stored vip and port the service was never created here, so eviction succeeds at
    // once.
    if (getState("vip") == null || getState("port") == null) {
      return true;
    }
    DeleteServiceRequest request = new DeleteServiceRequest();
    request.setHost(getState("vip"));
    request.setPort(Integer.parseInt(getState("port")));
    OblbResponse response = getApiService().deleteService(request);
    this.errorCode = response.getErrno();
    this.errorMessage = response.getMsg();
    log.info("[OBLB] evict resource response, code:{}, msg:{}", errorCode, errorMessage);
    if (errorCode == OBLB_OK) {
      return true;
    }
    return false;
  }

  @Override
  @SneakyThrows
  public void check() {
    // A failed query is raised as a RuntimeException carrying the API message, after errorCode and
    // errorMessage are recorded.
    OblbResponse<List<ServiceInfo>> serviceInfoResponse = getApiService().getService();
    this.errorCode = serviceInfoResponse.getErrno();
    this.errorMessage = serviceInfoResponse.getMsg();
    log.info("[OBLB] check real server messages, code:{}, msg:{}", errorCode, errorMessage);
    if (serviceInfoResponse.getErrno() != OBLB_OK) {
      throw new RuntimeException(serviceInfoResponse.getMsg());
    }

    List<ServiceInfo> serviceInfoList = serviceInfoResponse.getData();
    String vip = getState("vip");
    String port = getState("port");
    if (vip == null || port == null) {
      log.warn("[OBLB] vip:{} or port:{} is null in state set, cannot check info.", vip, port);
      return;
    }
    String realServerKey = "realServerList";
    // The list is cleared before refilling, so servers that are no longer listed drop out of the
    // state; if no service matches vip and port, the list stays empty.
    removeStateSetsList(realServerKey);
    Optional<ServiceInfo> serviceInfoOptional = serviceInfoList.stream()
        .filter(serviceInfo -> {
          ServiceObject service = serviceInfo.getService();
          // The port is stored as a string and boxed to Integer for the comparison, so "8080"
          // matches a service port of 8080.
          return vip.equals(service.getHost()) && Integer.valueOf(port).equals(service.getPort());
        })
        .findFirst();
    serviceInfoOptional.ifPresent(serviceInfo -> {
      List<RealServerInfo> realServerList = serviceInfo.getRealServerList();
      List<String> realServerAddressList = realServerList.stream()
          .map(RealServerInfo::getAddressAndPort).collect(Collectors.toList());
      log.info("[OBLB] real server list of {}:{} is: {}", vip, port, realServerAddressList);
      realServerAddressList.forEach(realServer -> putStateToStateList(realServerKey, realServer));
    });
  }

  public OblbService getApiService() {
    return lbInstance.getApiService();
  }

  private void checkStates(StateSet stateSet) {
    if (stateSet.getState("vip") == null) {
      throw new IllegalArgumentException("vip must be provided.");
    }
    if (stateSet.getState("port") == null) {
      throw new IllegalArgumentException("port must be provided.");
    }
    try {
      Integer.parseInt(stateSet.getState("port"));
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException("port must be an integer: " + stateSet.getState("port"));
    }
  }

}
