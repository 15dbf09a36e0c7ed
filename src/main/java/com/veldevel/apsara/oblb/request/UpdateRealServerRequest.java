/*
 * Holds a real server's current and replacement host and port under one VIP.
 */
package com.veldevel.apsara.oblb.request;

import lombok.Data;

@Data
public class UpdateRealServerRequest {
    private String host;
    private Integer port;
    private String newHost;
    private Integer newPort;
    private String vip;
    private Integer vipPort;
}
