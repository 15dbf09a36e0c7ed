// Stand-in for the host LB manager's SPI (the host program is not part of this plug-in).
package com.veldevel.ocp.lb.manager.spi;

import lombok.Setter;

public abstract class LBInstance<S extends LBService> extends LBObject {
    @Setter
    protected S lbService;
}
