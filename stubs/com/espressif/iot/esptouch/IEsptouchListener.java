// Stand-in for Espressif's EspTouch library (com.espressif.iot.esptouch), which no registry here serves.
package com.espressif.iot.esptouch;

/**
 * Told of each device that answered.
 */
public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
