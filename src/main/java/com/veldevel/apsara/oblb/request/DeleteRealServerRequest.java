/*
 * Lombok data holder for a host and port plus a vip and vipPort.
 */
package com.veldevel.apsara.oblb.request;

import lombok.Data;

@Data
public class DeleteRealServerRequest {
    private String host;
    private Integer port;
    private String vip;
    private Integer vipPort;
}
