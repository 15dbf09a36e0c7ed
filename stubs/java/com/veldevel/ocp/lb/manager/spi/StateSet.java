// Stand-in for the host LB manager's SPI (the host program is not part of this plug-in).
package com.veldevel.ocp.lb.manager.spi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Named string states and named lists of string states. The host hands one in as the target of a
 * transition and reads the driver objects' own sets back through the getters.
 */
@Getter
public class StateSet {
    private final Map<String, String> states = new LinkedHashMap<>();
    private final Map<String, List<String>> stateLists = new LinkedHashMap<>();

    public String getState(String key) {
        return states.get(key);
    }

    public void putState(String key, String value) {
        states.put(key, value);
    }

    public void removeState(String key) {
        states.remove(key);
    }

    public void putStateToStateList(String key, String value) {
        stateLists.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public void removeStatesList(String key) {
        stateLists.remove(key);
    }

    public void removeStateSetsList(String key) {
        removeStatesList(key);
    }
}
