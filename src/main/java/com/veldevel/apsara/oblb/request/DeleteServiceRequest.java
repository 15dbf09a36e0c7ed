/*
 * Lombok data holder for the host and port of one service.
 */
package com.veldevel.apsara.oblb.request;

import lombok.Data;

@Data
public class DeleteServiceRequest {
    private String host;
    private Integer port;
}
