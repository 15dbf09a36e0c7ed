/*
 * Real-server entry built through a Lombok builder or all-field constructor, with generated
 * accessors and equality.
 */
package com.veldevel.apsara.slb.common;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class RealServerObject {
    private String rs_ip;
    private Integer port;
    private Integer weight;
    private String rs_type;

    public String getAddressAndPort() {
        // String concatenation renders a null field as "null", e.g. no port gives "x:null".
        return rs_ip + ":" + port;
    }
}
