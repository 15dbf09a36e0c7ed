/*
 * Manages one real server (ip, port, weight, type) inside the real-server pool owned by its
 * SLBResourcePool. Creation first queries the pool's current members; if the ip and port are
 * already there it only records the target values in state, and otherwise it adds the server. An
 * update sends the same kind of record as a config change. Eviction deletes the record rebuilt
 * from state, so state must always hold what was last sent. Every call uses the pool's stored
 * rsPool name and reaches the API through the pool, and a non-200 response throws instead of
 * returning false.
 */
package com.veldevel.apsara.slb.ocp;

import com.veldevel.apsara.slb.SlbService;
import com.veldevel.apsara.slb.common.NetType;
import com.veldevel.apsara.slb.common.RealServerObject;
import com.veldevel.apsara.slb.response.AddRsToRsPoolResponse;
import com.veldevel.apsara.slb.response.ConfigRsInRsPoolResponse;
import com.veldevel.apsara.slb.response.DeleteRsInRsPoolResponse;
import com.veldevel.apsara.slb.response.QueryRsPoolInfoResponse;
import com.veldevel.ocp.lb.manager.spi.LBResource;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SLBResource extends LBResource<SLBService, SLBInstance, SLBResourcePool> {

    @Override
    @SneakyThrows
    public boolean fromNewToNormal(StateSet targetState) {
        String ip = targetState.getState("ip");
        // port and weight are parsed here, before checkStates runs, so a missing or non-numeric
        // value throws NumberFormatException at this point.
        int port = Integer.parseInt(targetState.getState("port"));
        int weight = Integer.parseInt(targetState.getState("weight"));
        String type = targetState.getState("type");

        // Only ip and port are matched. A member with a different weight or type still counts as
        // present, and it is not reconfigured.
        if (checkIpAndPortInRealServerList(ip, port)) {
            log.info("[SLB] ip:{} port:{} is already in real server list, no need to add again.", ip, port);
            putState("ip", ip);
            putState("port", Integer.toString(port));
            putState("weight", Integer.toString(weight));
            putState("type", type);
            return true;
        }
        return updateOrAddResourceConfig(targetState, 0);
    }

    /**
     * Returns false when no rsPool is stored or when the query fails in any way, including a null
     * data or server list. The caller then falls through to adding the server.
     */
    private boolean checkIpAndPortInRealServerList(String ip, int port) {
        String rsPool = lbResourcePool.getState("rsPool");
        if (rsPool == null) {
            log.warn("[SLB] rsPool is null in state set, cannot query real server list info.");
            return false;
        }
        try {
            QueryRsPoolInfoResponse response = getApiService().queryRsPoolInfo(rsPool);
            List<RealServerObject> realServerObjects = response.getData().getRealservers();
            for (RealServerObject obj : realServerObjects) {
                if (ip.equals(obj.getRs_ip()) && port == obj.getPort()) {
                    log.info("[SLB] {}:{} is in real server list.", ip, port);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            log.warn("[SLB] Query real server list failed: ", e);
            return false;
        }
    }

    @Override
    @SneakyThrows
    public boolean updateInStateOfNormal(StateSet targetState) {
        // Passing 1 selects the config-change branch.
        return updateOrAddResourceConfig(targetState, 1);
    }

    @Override
    @SneakyThrows
    public boolean toEvicted() {
        // The four keys are always stored together, so a missing key means no add was recorded;
        // there is nothing to delete and success is reported.
        if (getState("ip") == null || getState("port") == null || getState("weight") == null || getState("type") == null) {
            return true;
        } else {
            String ip = getState("ip");
            int port = Integer.parseInt(getState("port"));
            int weight = Integer.parseInt(getState("weight"));
            String type = getState("type");
            log.info("[SLB] evict resource, ip:{}, port:{}, weight:{}, type:{}", ip, port, weight, type);
            // The record is rebuilt from stored values with the same type mapping used when
            // adding.
            RealServerObject realServerObject = RealServerObject.builder().rs_type(mapHostType(type)).weight(weight).rs_ip(ip).port(port).build();
            DeleteRsInRsPoolResponse response = getApiService().deleteRsInRsPool(lbResourcePool.getState("rsPool"), Collections.singletonList(realServerObject));
            errorCode = response.getCode();
            errorMessage = response.getMsg();
            log.info("[SLB] evict resource response, code:{}, msg:{}", errorCode, errorMessage);
            // Failure throws and leaves state in place, so a later eviction can try again.
            if (errorCode != 200) {
                throw new RuntimeException(errorCode + " : " + errorMessage);
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean fromFailedToNormal(StateSet targetState) {
        return fromNewToNormal(targetState);
    }

    @Override
    public void check() {

    }

    /**
     * Only the exact string "DEDICATED_PHYSICAL_MACHINE" maps to classic. Every other value, such
     * as "VM" or a lowercase spelling, maps to VPC, and a null type throws NullPointerException.
     */
    public String mapHostType(String hostType) {
        if (hostType.equals("DEDICATED_PHYSICAL_MACHINE")) {
            return NetType.CLASSIC.getValue();
        } else {
            return NetType.VPC.getValue();
        }
    }

    // addOrUpdate: 0 adds the real server to the pool, any other value updates its config
    @SneakyThrows
    private boolean updateOrAddResourceConfig(StateSet targetState, int addOrUpdate) {
        // checkStates has already rejected missing keys, so only non-numeric values reach the
        // catch. For example, port "80a" gives an IllegalArgumentException that shows both raw
        // values.
        checkStates(targetState);
        String ip = targetState.getState("ip");
        int port;
        int weight;
        String resourceType;
        try {
            port = Integer.parseInt(targetState.getState("port"));
            weight = Integer.parseInt(targetState.getState("weight"));
            resourceType = targetState.getState("type");
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("resource port or weight is invalid, they must be integer. port: "
                + targetState.getState("port") + ", weight: " + targetState.getState("weight"));
        }
        log.info("[SLB] create or update resource, ip:{}, port:{}, weight:{}, type:{}", ip, port, weight, resourceType);
        RealServerObject realServerObject = RealServerObject.builder().rs_type(mapHostType(resourceType))
            .weight(weight).rs_ip(ip).port(port).build();
        if (addOrUpdate == 0) {
            AddRsToRsPoolResponse response = getApiService().addRsToRsPool(lbResourcePool.getState("rsPool"), Collections.singletonList(realServerObject));
            errorCode = response.getCode();
            errorMessage = response.getMsg();
            log.info("[SLB] create resource response, code:{}, msg:{}", errorCode, errorMessage);
        } else {
            ConfigRsInRsPoolResponse response = getApiService().configRsInRsPool(lbResourcePool.getState("rsPool"), Collections.singletonList(realServerObject));
            errorCode = response.getCode();
            errorMessage = response.getMsg();
            log.info("[SLB] update resource response, code:{}, msg:{}", errorCode, errorMessage);
        }
        // State is written only after a 200, so a failed call leaves earlier values intact. The
        // parsed numbers are stored, so a port of "080" is saved as "80".
        if (errorCode != 200) {
            throw new RuntimeException(errorCode + " : " + errorMessage);
        } else {
            putState("ip", ip);
            putState("port", Integer.toString(port));
            putState("weight", Integer.toString(weight));
            putState("type", resourceType);
            return true;
        }
    }

    private void checkStates(StateSet targetState) {
        if (targetState.getState("ip") == null) {
            throw new IllegalArgumentException("SLB: resource ip must be provided.");
        }
        if (targetState.getState("port") == null) {
            throw new IllegalArgumentException("SLB: resource port must be provided.");
        }
        if (targetState.getState("weight") == null) {
            throw new IllegalArgumentException("SLB: resource weight must be provided.");
        }
        if (targetState.getState("type") == null) {
            throw new IllegalArgumentException("SLB: resource type must be provided.");
        }
    }

    /**
     * The service is reached by going through the pool, then its instance, then that instance's
     * lbService.
     */
    public SlbService getApiService() {
        return lbResourcePool.getApiService();
    }
}
