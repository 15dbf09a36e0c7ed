/*
 * Builds the four load-balancer objects for this package. Only the service receives the state set
 * at construction, because its constructor creates the API client. The instance, pool and resource
 * start empty and take their states later in fromNewToNormal.
 */
package com.veldevel.apsara.oblb.ocp;

import com.veldevel.ocp.lb.manager.spi.LBObjectFactory;
import com.veldevel.ocp.lb.manager.spi.StateSet;

public class OBLBObjectFactory implements
    LBObjectFactory<OBLBService, OBLBInstance, OBLBResourcePool, OBLBResource> {

  @Override
  public OBLBService buildLBService(StateSet stateSet) {
    return new OBLBService(stateSet);
  }

  @Override
  public OBLBInstance buildLBInstance(StateSet stateSet) {
    return new OBLBInstance();
  }

  @Override
  public OBLBResourcePool buildLBResourcePool(StateSet stateSet) {
    return new OBLBResourcePool();
  }

  @Override
  public OBLBResource buildLBResource(StateSet stateSet) {
    return new OBLBResource();
  }
}
