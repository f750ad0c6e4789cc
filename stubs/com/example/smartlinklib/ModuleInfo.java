// Stand-in for the SmartLink provisioning library (com.example.smartlinklib), which no registry
// serves here. Written from the app's callers.
package com.example.smartlinklib;

/**
 * A module found by SmartLink provisioning.
 */
public class ModuleInfo {
    public String mac;
    public String moduleIP;

    @Override
    public String toString() {
        return "ModuleInfo{mac=" + mac + ", moduleIP=" + moduleIP + "}";
    }
}
