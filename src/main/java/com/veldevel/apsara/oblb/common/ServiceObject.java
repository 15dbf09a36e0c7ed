/*
 * Describes a service's host, port, seqName and schedule; getAddressAndPort formats host:port for
 * it.
 */
package com.veldevel.apsara.oblb.common;

import lombok.Data;

@Data
public class ServiceObject {
    private String host;
    private Integer port;
    private String seqName;
    private String schedule;

    public String getAddressAndPort() {
        return this.host + ":" + this.port;
    }
}
