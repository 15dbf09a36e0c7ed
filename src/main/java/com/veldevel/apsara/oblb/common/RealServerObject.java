package com.veldevel.apsara.oblb.common;

import lombok.Data;

/**
 * One real server of a batch call, under the JSON names RealServerInfo uses.
 */
@Data
public class RealServerObject {
    private String host;
    private Integer port;
}
