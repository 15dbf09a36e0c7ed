// Stand-in for the host LB manager's SPI (the host program is not part of this plug-in).
package com.veldevel.ocp.lb.manager.spi;

public abstract class LBService extends LBObject {
    /** Drops secrets from the stored states before the host shows or saves them. */
    public abstract void desensitization();
}
