/*
 * Two network types, each holding the string value classic or vpc.
 */
package com.veldevel.apsara.slb.common;

import lombok.Getter;

public enum NetType {
    CLASSIC("classic"),
    VPC("vpc");

    @Getter
    final String value;

    NetType(String value) {
        this.value = value;
    }
}
