/*
 * Sets up and tears down the listener side of a balancer: a named real-server pool and a TCP
 * listener on the owning SLBInstance, found by that instance's lbId. Creation builds the pool
 * first and then binds the listener, because the listener refers to the stored pool name; eviction
 * runs in reverse, deleting the listener and then the pool. Each step is skipped when its state
 * key (rsPool or port) is already set. That key is set or removed only on a 200 response, so a
 * failed run can be repeated safely step by step. check copies the pool's current members into a
 * state list.
 */
package com.veldevel.apsara.slb.ocp;

import com.veldevel.apsara.slb.SlbService;
import com.veldevel.apsara.slb.common.Listener;
import com.veldevel.apsara.slb.common.RealServerObject;
import com.veldevel.apsara.slb.common.TcpCheck;
import com.veldevel.apsara.slb.common.TcpConfig;
import com.veldevel.apsara.slb.response.AddListenerResponse;
import com.veldevel.apsara.slb.response.CreateRsPoolResponse;
import com.veldevel.apsara.slb.response.DeleteListenerResponse;
import com.veldevel.apsara.slb.response.DeleteRsPoolResponse;
import com.veldevel.apsara.slb.response.QueryRsPoolInfoResponse;
import com.veldevel.ocp.lb.manager.spi.LBResourcePool;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SLBResourcePool extends LBResourcePool<SLBService, SLBInstance> {

    @Override
    @SneakyThrows
    public boolean fromNewToNormal(StateSet targetState) {
        // name and port are known to be non-null after this, so the catch below only sees a port
        // that is not numeric.
        checkStates(targetState);
        try {
            String mode = targetState.getState("mode");
            // A null or empty mode is not stored.
            if (mode != null && !mode.isEmpty()) {
                putState("mode", mode);
            }
            int port = Integer.parseInt(targetState.getState("port"));
            String name = targetState.getState("name");

            // If the pool cannot be created, the listener is not attempted and false is returned.
            if (!createRsPool(name)) {
                return false;
            }
            return bindListener(port);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("resource pool port is invalid: " + targetState.getState("port"));
        }
    }

    /**
     * Updates are no-ops that report success.
     */
    @Override
    public boolean updateInStateOfNormal(StateSet targetState) {
        return true;
    }

    @Override
    @SneakyThrows
    public boolean toEvicted() {
        // If deleting the listener fails, the pool is kept and false is returned, so the pool is
        // never removed while a listener still uses it.
        if (!deleteListener()) {
            return false;
        }
        return deleteRsPool();
    }

    @Override
    public boolean fromFailedToNormal(StateSet targetState) {
        return fromNewToNormal(targetState);
    }

    @Override
    @SneakyThrows
    public void check() {
        String rsPool = getState("rsPool");
        // Without a stored pool there is nothing to query, so check only logs and returns.
        if (rsPool == null) {
            log.warn("[SLB] rsPool is null in state set, cannot check info.");
            return;
        }
        QueryRsPoolInfoResponse response = getApiService().queryRsPoolInfo(rsPool);
        List<RealServerObject> realServerObjects = response.getData().getRealservers();
        List<String> realServerAddresses = realServerObjects.stream().map(RealServerObject::getAddressAndPort).collect(Collectors.toList());
        String vip = lbInstance.getState("vip");
        String port = getState("port");
        log.info("[SLB] real server list of {}:{} is: {}", vip, port, realServerAddresses);
        String realServerKey = "realServerList";
        // Each member's address is added under the same key, one call per member, so an empty pool
        // makes no call.
        realServerAddresses.forEach((realServer) -> putStateToStateList(realServerKey, realServer));
    }

    public SlbService getApiService() {
        return lbInstance.getApiService();
    }

    @SneakyThrows
    private boolean createRsPool(String name) {
        // The pool name stored is the one in the response, not the requested name, and every later
        // call uses the stored value.
        if (getState("rsPool") != null) {
            return true;
        }
        log.info("[SLB] create resource pool, name:{}", name);
        CreateRsPoolResponse response = getApiService().createRsPool(name);
        errorCode = response.getCode();
        errorMessage = response.getMsg();
        log.info("[SLB] create resource pool response, code:{}, msg:{}", errorCode, errorMessage);
        if (response.getCode() == 200) {
            putState("rsPool", response.getData().getName());
        } else {
            return false;
        }
        return true;
    }

    @SneakyThrows
    private boolean bindListener(Integer port) {
        // Only this method stores port, so a stored port means the listener is already bound.
        if (getState("port") != null) {
            return true;
        }
        // These are fixed TCP listener settings built here. The listener points at the stored
        // rsPool, so createRsPool must have succeeded first.
        TcpCheck tcpCheck = new TcpCheck("tcp", 10);
        TcpConfig tcpConfig = new TcpConfig("wrr", 0, "on", tcpCheck);
        Listener listener = new Listener("tcp", port, getState("rsPool"), "active", tcpConfig);
        log.info("[SLB] bind listener, name:{}, port:{}, lbId:{}", getState("rsPool"), port, lbInstance.getState("lbId"));
        AddListenerResponse response = getApiService().addListenToSlbInstance(lbInstance.getState("lbId"), listener);
        errorCode = response.getCode();
        errorMessage = response.getMsg();
        log.info("[SLB] bind listener response, code:{}, msg:{}", errorCode, errorMessage);
        if (response.getCode() == 200) {
            putState("port", port.toString());
        } else {
            return false;
        }
        return true;
    }

    @SneakyThrows
    private boolean deleteListener() {
        // With no port stored, the listener was never bound or has already been deleted.
        if (getState("port") == null) {
            return true;
        }
        int port = Integer.parseInt(getState("port"));
        log.info("[SLB] delete listener, port:{}, lbId:{}", port, lbInstance.getState("lbId"));
        DeleteListenerResponse response = getApiService().deleteListener(lbInstance.getState("lbId"), port);
        errorCode = response.getCode();
        errorMessage = response.getMsg();
        log.info("[SLB] delete listener response, code:{}, msg:{}", errorCode, errorMessage);
        if (response.getCode() == 200) {
            removeState("port");
        } else {
            return false;
        }
        return true;
    }

    @SneakyThrows
    private boolean deleteRsPool() {
        // With no rsPool stored, the pool was never created or has already been deleted.
        if (getState("rsPool") == null) {
            return true;
        }
        log.info("[SLB] delete resource pool, name:{}", getState("rsPool"));
        DeleteRsPoolResponse response = getApiService().deleteRsPool(getState("rsPool"));
        errorCode = response.getCode();
        errorMessage = response.getMsg();
        log.info("[SLB] delete resource pool response, code:{}, msg:{}", errorCode, errorMessage);
        if (response.getCode() == 200) {
            removeState("rsPool");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only name and port are required; mode is optional.
     */
    private void checkStates(StateSet targetState) {
        if (targetState.getState("name") == null) {
            throw new IllegalArgumentException("SLB: resource pool name must be provided.");
        }
        if (targetState.getState("port") == null) {
            throw new IllegalArgumentException("SLB: port must be provided.");
        }
    }
}
