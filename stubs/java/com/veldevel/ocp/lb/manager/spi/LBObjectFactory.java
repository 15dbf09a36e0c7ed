// Stand-in for the host LB manager's SPI (the host program is not part of this plug-in).
package com.veldevel.ocp.lb.manager.spi;

/**
 * What a driver's Spring bean hands the host: the four objects, each built from its state set.
 */
public interface LBObjectFactory<S extends LBService, I extends LBInstance<S>, P extends LBResourcePool<S, I>,
    R extends LBResource<S, I, P>> {
    S buildLBService(StateSet stateSet);

    I buildLBInstance(StateSet stateSet);

    P buildLBResourcePool(StateSet stateSet);

    R buildLBResource(StateSet stateSet);
}
