/*
 * Builds the four SLB objects the load-balancer manager asks for. Only the service is built from
 * the target state; the instance, resource pool and resource are built with no arguments, so the
 * state passed to them is ignored.
 */
package com.veldevel.apsara.slb.ocp;

import com.veldevel.ocp.lb.manager.spi.LBObjectFactory;
import com.veldevel.ocp.lb.manager.spi.StateSet;

public class SLBObjectFactory implements LBObjectFactory<SLBService, SLBInstance, SLBResourcePool, SLBResource> {

    @Override
    public SLBService buildLBService(StateSet targetState) {
        return new SLBService(targetState);
    }

    @Override
    public SLBInstance buildLBInstance(StateSet targetState) {
        return new SLBInstance();
    }

    @Override
    public SLBResourcePool buildLBResourcePool(StateSet targetState) {
        return new SLBResourcePool();
    }

    @Override
    public SLBResource buildLBResource(StateSet targetState) {
        return new SLBResource();
    }
}
