// Stand-in for the host LB manager's SPI (the host program is not part of this plug-in).
package com.veldevel.ocp.lb.manager.spi;

import lombok.Getter;

/**
 * The lifecycle the host drives on every load-balancer object; each keeps its result in its own
 * states and in the error code and message of its last call.
 */
@Getter
public abstract class LBObject extends StateSet {
    protected Integer errorCode;
    protected String errorMessage;

    public abstract boolean fromNewToNormal(StateSet stateSet);

    public abstract boolean updateInStateOfNormal(StateSet stateSet);

    public abstract boolean fromFailedToNormal(StateSet stateSet);

    public abstract boolean toEvicted();

    public abstract void check();
}
