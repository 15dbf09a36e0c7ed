/*
 * Lombok data holder pairing a VIP and its port with real server entries.
 */
package com.veldevel.apsara.oblb.request;

import com.veldevel.apsara.oblb.common.RealServerObject;

import java.util.List;

import lombok.Data;

@Data
public class BatchRealServerRequest {
    private String vip;
    private Integer vipPort;
    private List<RealServerObject> realServerList;
}
