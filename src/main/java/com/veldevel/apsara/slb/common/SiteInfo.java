/*
 * Site identity holder, built through Lombok, that can render itself as one line.
 */
package com.veldevel.apsara.slb.common;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class SiteInfo {
    private String site_id;
    private String site_name;

    public String toFormattedString() {
        String format = "site_id:%s|site_name:%s";
        // For example, id "s1" and name "east" give "site_id:s1|site_name:east".
        return String.format(format, site_id, site_name);
    }
}
