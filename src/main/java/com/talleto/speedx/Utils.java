/*
 * Sends a string as a single UTF-8 UDP datagram to a host and port through a shared singleton,
 * with no reply awaited and no result returned.
 */
package com.talleto.speedx;

import kotlin.jvm.internal.Intrinsics;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.jetbrains.annotations.NotNull;

import kotlin.text.Charsets;

public final class Utils {
    @NotNull
    final public static Utils INSTANCE = new Utils();

    private Utils() {
    }

    public final void sendUdpMessage(@NotNull String message, @NotNull String host, int port) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(host, "host");

        // The socket is closed on failure too.
        try (DatagramSocket socket = new DatagramSocket()) {
            // Accepts a host name or a literal address; a lookup failure throws here.
            InetAddress address = InetAddress.getByName(host);
            byte[] bytes = message.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
