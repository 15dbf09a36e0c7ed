/*
 * Mutable listener record with Lombok accessors and equality, built empty or from all five fields,
 * nesting its TCP settings in a TcpConfig.
 */
package com.veldevel.apsara.slb.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Listener {
    private String protocol;
    private Integer frontend_port;
    private String rs_pool_name;
    private String status;
    private TcpConfig config;
}
