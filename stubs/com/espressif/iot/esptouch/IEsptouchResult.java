// Stand-in for Espressif's EspTouch library (com.espressif.iot.esptouch), which no registry here serves.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    String getBssid();

    InetAddress getInetAddress();

    boolean isSuc();

    boolean isCancelled();
}
