package com.velvinix.esptouch;

/**
 * Told on the main thread of each device that answers, once per device.
 */
public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
