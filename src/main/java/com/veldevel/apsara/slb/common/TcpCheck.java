package com.veldevel.apsara.slb.common;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Health check of a TCP listener: the check type and its interval in seconds.
 */
@Data
@AllArgsConstructor
public class TcpCheck {
    private String type;
    private Integer interval;
}
