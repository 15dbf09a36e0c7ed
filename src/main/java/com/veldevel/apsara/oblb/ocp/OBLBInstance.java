/*
 * Copies the vip and port from the incoming state set into this load-balancer instance's own state
 * when it first becomes normal. Every other transition and check succeeds without doing anything.
 * Resource pools reach the API client through getApiService, which returns the client owned by the
 * service.
 */
package com.veldevel.apsara.oblb.ocp;

import com.veldevel.apsara.oblb.OblbService;
import com.veldevel.ocp.lb.manager.spi.LBInstance;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OBLBInstance extends LBInstance<OBLBService> {
    @Override
    public boolean fromNewToNormal(StateSet stateSet) {
        putState("vip", stateSet.getState("vip"));
        putState("port", stateSet.getState("port"));
        return true;
    }

    @Override
    public boolean updateInStateOfNormal(StateSet stateSet) {
        return true;
    }

    @Override
    public boolean fromFailedToNormal(StateSet stateSet) {
        return true;
    }

    @Override
    public boolean toEvicted() {
        return true;
    }

    @Override
    public void check() {

    }

    public OblbService getApiService() {
        return lbService.getApiService();
    }
}
