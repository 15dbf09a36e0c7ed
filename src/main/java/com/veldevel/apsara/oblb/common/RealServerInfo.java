/*
 * Holds one backend server entry parsed from a service listing. Lombok generates the accessors.
 */
package com.veldevel.apsara.oblb.common;

import lombok.Data;

@Data
public class RealServerInfo {
    private String host;
    private Integer port;
    private Integer weight;
    private Boolean isUnhealthy;
    private Boolean isConfigured;
    private String probability;
    private String chainName;
    private String seqName;
    private String isOffline;

    public String getAddressAndPort() {
        return this.host + ":" + this.port;
    }
}
