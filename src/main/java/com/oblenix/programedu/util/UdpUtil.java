/*
 * Keeps one shared UDP channel for the whole app: a lazily created singleton that owns a single
 * broadcast-enabled DatagramSocket, used both for sending and for receiving. sendMsg starts a new
 * thread for each message, which goes to Config.UDP_PORT at the given address or the broadcast
 * address, and a failure is reported through notify.dealView with type 4. receiveMsg starts at
 * most one background thread at a time, which loops on the same socket, so device replies sent
 * back to the sending port are read there and passed to notify.dealStr with the sender's IP. Call
 * setNotify before replies arrive, because messages that come in while notify is null are only
 * logged.
 */
package com.oblenix.programedu.util;

import android.content.Context;

import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.log.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * udp通道：向设备(或广播地址)发送消息，设备的回复交给Notify
 */
public class UdpUtil {
    private static UdpUtil udpUtil;
    private DatagramSocket socket;
    private Notify notify;
    private String type;
    private boolean receiving = false;

    public interface Notify {
        //收到设备ip的消息
        void dealStr(String ip, String msg);

        //发送失败时 type 为 4
        void dealView(String msg, int type);
    }

    public static synchronized UdpUtil getInstance(Context context, String type) {
        if (udpUtil == null) {
            udpUtil = new UdpUtil();
        }
        // type is overwritten on every call, so the last caller's value labels all later log
        // lines, including those of a receive thread that is already running.
        udpUtil.type = type;
        return udpUtil;
    }

    /**
     * Synchronized so that the send threads and the receive thread cannot each create a socket;
     * replies come back to the port that sent, so both paths must use this one socket.
     */
    private synchronized DatagramSocket getSocket() throws SocketException {
        if (socket == null) {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        }
        return socket;
    }

    public void setNotify(Notify notify) {
        this.notify = notify;
    }

    //开始接收设备的回复
    public synchronized void receiveMsg() {
        // This flag keeps a second receive thread from starting while one is still looping on the
        // socket.
        if (receiving) {
            return;
        }
        receiving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer is reused for every datagram and anything past 4096 bytes is cut off;
                // the text is copied into a String before the next receive overwrites it.
                byte[] buffer = new byte[4096];
                try {
                    DatagramSocket datagramSocket = getSocket();
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        datagramSocket.receive(packet);
                        // getLength limits decoding to this datagram's bytes, for example 12 of
                        // the 4096, so stale bytes from an earlier longer reply are not read.
                        String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        String ip = packet.getAddress().getHostAddress();
                        LogUtil.i("udp " + type + " 收到 " + ip + ": " + msg);
                        if (notify != null) {
                            notify.dealStr(ip, msg);
                        }
                    }
                } catch (Exception e) {
                    // The loop only ends through an exception, such as a closed socket or a
                    // receive error, and the flag is then reset so that receiveMsg can start a new
                    // thread.
                    LogUtil.e("receiveMsg:" + e.getMessage());
                }
                receiving = false;
            }
        }).start();
    }

    //发送到广播地址
    public void sendMsg(String msg) {
        sendMsg(Config.UDP_BROADCAST, msg);
    }

    public void sendMsg(final String ip, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = msg.getBytes(StandardCharsets.UTF_8);
                    getSocket().send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), Config.UDP_PORT));
                } catch (Exception e) {
                    LogUtil.e("sendMsg:" + e.getMessage());
                    if (notify != null) {
                        // The failure path reports the original message text, not the exception,
                        // and uses type 4. An unresolvable address from getByName lands here as
                        // well.
                        notify.dealView(msg, 4);
                    }
                }
            }
        }).start();
    }
}
