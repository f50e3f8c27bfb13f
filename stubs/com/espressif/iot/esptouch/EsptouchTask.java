// Stand-in for Espressif's EspTouch library (com.espressif.iot.esptouch), which no registry here serves.
// It sends the Wi-Fi in plain UDP datagrams "ESPTOUCH <ssid hex> <bssid hex> <password hex>" to the
// target (system property programedu.esptouch.host, default the broadcast address; port
// programedu.esptouch.port, default 7001) every 200 ms, and takes each answer "<bssid hex> <ip>" as a
// device, until the count is reached, programedu.esptouch.timeout ms (default 58000) pass or interrupt().
package com.espressif.iot.esptouch;

import android.content.Context;

import com.espressif.iot.esptouch.util.ByteUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EsptouchTask implements IEsptouchTask {
    private final String message;
    private IEsptouchListener listener;
    private volatile boolean interrupted = false;
    private DatagramSocket socket;

    public EsptouchTask(byte[] ssid, byte[] bssid, byte[] password, Context context) {
        message = "ESPTOUCH " + ByteUtil.toHex(ssid) + " " + ByteUtil.toHex(bssid) + " " + ByteUtil.toHex(password);
    }

    /**
     * This stub ignores the flag and always sends to the host from the system property, unlike the
     * EspTouch library, where the flag chooses between broadcast and multicast sending.
     */
    @Override
    public void setPackageBroadcast(boolean broadcast) {
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void interrupt() {
        interrupted = true;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectCount) {
        Map<String, IEsptouchResult> found = new LinkedHashMap<>();
        long end = System.currentTimeMillis() + Long.getLong("programedu.esptouch.timeout", 58000);
        try {
            synchronized (this) {
                socket = new DatagramSocket();
            }
            socket.setBroadcast(true);
            socket.setSoTimeout(200);
            InetAddress target = InetAddress.getByName(System.getProperty("programedu.esptouch.host", "255.255.255.255"));
            int port = Integer.getInteger("programedu.esptouch.port", 7001);
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            byte[] buffer = new byte[256];
            while (!interrupted && System.currentTimeMillis() < end && (expectCount <= 0 || found.size() < expectCount)) {
                socket.send(new DatagramPacket(data, data.length, target, port));
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    String[] answer = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).trim().split(" ");
                    if (answer.length == 2 && !found.containsKey(answer[0])) {
                        IEsptouchResult result = new Result(answer[0], InetAddress.getByName(answer[1]), true, false);
                        found.put(answer[0], result);
                        if (listener != null) {
                            listener.onEsptouchResultAdded(result);
                        }
                    }
                } catch (SocketTimeoutException ignored) {
                }
            }
        } catch (Exception ignored) {
            // closed by interrupt(), or the network is unreachable
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        List<IEsptouchResult> results = new ArrayList<>(found.values());
        if (results.isEmpty() || interrupted) {
            results.clear();
            results.add(new Result(null, null, false, interrupted));
        }
        return results;
    }

    private static class Result implements IEsptouchResult {
        private final String bssid;
        private final InetAddress address;
        private final boolean suc;
        private final boolean cancelled;

        Result(String bssid, InetAddress address, boolean suc, boolean cancelled) {
            this.bssid = bssid;
            this.address = address;
            this.suc = suc;
            this.cancelled = cancelled;
        }

        public String getBssid() {
            return bssid;
        }

        public InetAddress getInetAddress() {
            return address;
        }

        public boolean isSuc() {
            return suc;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public String toString() {
            return "bssid=" + bssid + ", address=" + address + ", suc=" + suc + ", cancelled=" + cancelled;
        }
    }
}
