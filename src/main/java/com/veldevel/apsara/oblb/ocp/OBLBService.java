/*
 * Holds the connection to the load-balancer API. The constructor validates the state set and
 * builds the OblbService client from username, passwd, serviceAddress and port, and pools and
 * resources reach that client through the instance. fromNewToNormal and a passwd update both
 * verify the connection by querying vips in check. check refreshes the availableVip state list and
 * throws when the query fails.
 */
package com.veldevel.apsara.oblb.ocp;

import com.veldevel.apsara.oblb.OblbService;
import com.veldevel.apsara.oblb.response.OblbResponse;
import com.veldevel.ocp.lb.manager.spi.LBService;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.util.List;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OBLBService extends LBService {
  private static final int OBLB_OK = 0;
  private OblbService apiService;

  /**
   * Validation runs before parseInt, so a missing or non-integer port surfaces as
   * IllegalArgumentException rather than NumberFormatException.
   */
  public OBLBService(StateSet stateSet) {
    checkStates(stateSet);
    String username = stateSet.getState("username");
    String passwd = stateSet.getState("passwd");
    String ip = stateSet.getState("serviceAddress");
    Integer port = Integer.parseInt(stateSet.getState("port"));
    this.apiService = new OblbService(username, passwd, ip, port);
  }

  @Override
  public boolean fromNewToNormal(StateSet stateSet) {
    checkStates(stateSet);

    // refreshes the list of available vips; throws if the query fails
    check();

    // Connection settings are stored only after check returned normally, so a failed vip query
    // leaves them unset.
    putState("username", stateSet.getState("username"));
    putState("passwd", stateSet.getState("passwd"));
    putState("serviceAddress", stateSet.getState("serviceAddress"));
    putState("port", stateSet.getState("port"));
    return true;
  }

  @Override
  public boolean updateInStateOfNormal(StateSet stateSet) {
    // Only a new passwd changes anything. A new client is built from the stored username, address
    // and port, then verified with check, and the passwd is stored only if check did not throw.
    if (stateSet.getState("passwd") != null) {
      apiService = new OblbService(getState("username"), stateSet.getState("passwd"),
                getState("serviceAddress"), Integer.parseInt(getState("port")));
      check();
      putState("passwd", stateSet.getState("passwd"));
    }
    return true;
  }

  @Override
  public boolean fromFailedToNormal(StateSet stateSet) {
    return fromNewToNormal(stateSet);
  }

  @Override
  public boolean toEvicted() {
    return true;
  }

  @Override
  @SneakyThrows
  public void check() {
    OblbResponse response = getApiService().getVips();
    this.errorCode = response.getErrno();
    this.errorMessage = response.getMsg();
    log.info("[OBLB] check service vips, code:{}, msg:{}", errorCode, errorMessage);
    if (response.getErrno() != OBLB_OK) {
      throw new RuntimeException(response.getMsg());
    }

    String availableVip = "availableVip";
    // Clearing first keeps only the vips from the latest response; each is stored through toString
    // because the data list is untyped.
    removeStatesList(availableVip);
    List vipList = (List) response.getData();
    for (Object vip : vipList) {
      putStateToStateList(availableVip, vip.toString());
    }
  }

  @Override
  public void desensitization() {
    removeState("passwd");
  }

  public OblbService getApiService() {
    return apiService;
  }

  private void checkStates(StateSet stateSet) {
    if (stateSet.getState("username") == null) {
      throw new IllegalArgumentException("username must be provided.");
    }
    if (stateSet.getState("passwd") == null) {
      throw new IllegalArgumentException("passwd must be provided.");
    }
    if (stateSet.getState("serviceAddress") == null) {
      throw new IllegalArgumentException("serviceAddress must be provided.");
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
