/*
 * Lombok data holder for a host, a port and a schedule name.
 */
package com.veldevel.apsara.oblb.request;

import lombok.Data;

@Data
public class AddServiceRequest {
    private String host;
    private Integer port;
    private String schedule;
}
