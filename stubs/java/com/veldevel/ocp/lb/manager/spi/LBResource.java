// Stand-in for the host LB manager's SPI (the host program is not part of this plug-in).
package com.veldevel.ocp.lb.manager.spi;

import lombok.Setter;

public abstract class LBResource<S extends LBService, I extends LBInstance<S>, P extends LBResourcePool<S, I>>
    extends LBObject {
    @Setter
    protected P lbResourcePool;
}
