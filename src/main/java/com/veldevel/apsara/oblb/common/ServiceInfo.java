/*
 * Pairs one service with its backend servers, as getService returns them.
 */
package com.veldevel.apsara.oblb.common;

import java.util.List;

import lombok.Data;

@Data
public class ServiceInfo {
    private ServiceObject service;
    private List<RealServerInfo> realServerList;
}
