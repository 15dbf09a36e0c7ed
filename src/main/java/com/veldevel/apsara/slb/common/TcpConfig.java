/*
 * TCP settings holder with Lombok accessors, built only from all four fields since no empty
 * constructor exists.
 */
package com.veldevel.apsara.slb.common;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TcpConfig {
    private String Scheduler;
    private Integer persistence_timeout;
    private String fnat_without_toa_enabled;
    private TcpCheck check;


}
