/*
 * Enumerates gateway codes, each holding a string equal to its constant name, and maps text back
 * to a constant.
 */
package com.veldevel.apsara.slb.common;

import lombok.Getter;

public enum AkLessGatewayCode {
    SLS_INNER("SLS_INNER"),
    SLB_CTRL("SLB_CTRL"),
    POP("POP"),
    NONE("NONE");

    @Getter
    final String value;

    AkLessGatewayCode(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive lookup; unknown values map to NONE.
     */
    public static AkLessGatewayCode fromValue(String value) {
        for (AkLessGatewayCode type : AkLessGatewayCode.values()) {
            // A null input never matches, since equalsIgnoreCase returns false for null, so it
            // falls through to NONE.
            if (type.value.equalsIgnoreCase(value))
                return type;
        }
        return NONE;
    }

}
