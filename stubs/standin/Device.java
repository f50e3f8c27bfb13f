// Stand-in for a teaching device on Wi-Fi (the devices themselves are not rebuilt here).
// It answers the UDP search message of its kind with its identity in the format UdpFragment parses
// ("getDeviceInfo": CUBE or GECO text, "searchS7": JSON), answers any other data with "ok:<data>",
// and answers EspTouch provisioning datagrams with "<its bssid> <its ip>".
// Ports: system properties programedu.udp.port (8266) and programedu.esptouch.port (7001).
// Run: java -cp target/classes:<gson jar> standin.Device geco|cube|s7 <8-char id> <name>
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class Device {
    private final String kind;
    private final String id;
    private final String name;
    private DatagramSocket udp;
    private DatagramSocket esptouch;
    private Thread[] serving;

    public Device(String kind, String id, String name) {
        this.kind = kind;
        this.id = id;
        this.name = name;
    }

    public static void main(String[] args) throws Exception {
        new Device(args[0], args[1], args[2]).start();
        System.out.println("device " + args[2] + " answering; Ctrl-C to stop");
        Thread.currentThread().join();
    }

    public void start() throws SocketException {
        udp = new DatagramSocket(Integer.getInteger("programedu.udp.port", 8266));
        esptouch = new DatagramSocket(Integer.getInteger("programedu.esptouch.port", 7001));
        serving = new Thread[]{serve(udp), serve(esptouch)};
    }

    public void stop() throws InterruptedException {
        udp.close();
        esptouch.close();
        for (Thread thread : serving) {
            thread.join(1000);
        }
    }

    String identity() {
        switch (kind) {
            case "cube":
                return "CUBE_1__101" + id + "0000" + name;
            case "s7":
                return "{\"deviceId\":\"" + id + "\",\"deviceName\":\"" + name + "\",\"type\":7,\"version\":\"10\"}";
            default:
                return "GECO1" + id + name;
        }
    }

    String answer(String msg) {
        if (msg.startsWith("ESPTOUCH ")) {
            return "a0b1" + id + " 127.0.0.1";
        }
        if (msg.equals("getDeviceInfo") && !kind.equals("s7") || msg.equals("searchS7") && kind.equals("s7")) {
            return identity();
        }
        return msg.equals("getDeviceInfo") || msg.equals("searchS7") ? null : "ok:" + msg;
    }

    private Thread serve(final DatagramSocket socket) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        String reply = answer(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                        if (reply != null) {
                            byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                            socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                        }
                    }
                } catch (Exception closed) {
                    // stopped
                }
            }
        });
        thread.start();
        return thread;
    }
}
