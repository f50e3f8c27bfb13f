// Stand-in for Espressif's EspTouch library (com.espressif.iot.esptouch), which no registry here serves.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /**
     * Sends the Wi-Fi until expectCount devices answered or the time-out; the list holds one
     * result per device, or a single failed (or cancelled) result when none answered.
     */
    List<IEsptouchResult> executeForResults(int expectCount);

    void interrupt();
}
