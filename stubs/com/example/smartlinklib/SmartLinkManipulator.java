// Stand-in for the SmartLink provisioning library (com.example.smartlinklib), which no registry
// serves here. Written from the app's callers: the app only implements the callback interface.
package com.example.smartlinklib;

/**
 * Holds the callback interface of a SmartLink provisioning run; the app never starts one.
 */
public class SmartLinkManipulator {

    private SmartLinkManipulator() {
    }

    public interface ConnectCallBack {

        /**
         * A module joined the network.
         */
        void onConnect(ModuleInfo moduleInfo);

        void onConnectTimeOut();

        void onConnectOk();
    }
}
