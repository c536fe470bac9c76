/*
 * Drives the app from the Dart side. launch binds a new instance to an AndroidHost, and call hands
 * a method and a Reply to the host and then steps it once. The app's own outgoing calls are
 * collected in received through onMethodCall, and await keeps the host running until a condition
 * holds.
 */
package com.talleto.speedx;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import launcher.AndroidHost;

/** Plays Dart in the tests: makes calls on the app's channels and records the app's calls back. */
final class Dart implements DartExecutor.DartSide {
    static final String CHANNEL = "com.talleto.speedx.channel";

    /**
     * Copy-on-write, because the app may add calls from its own threads while a test iterates the
     * list.
     */
    final List<MethodCall> received = new CopyOnWriteArrayList<>();
    AndroidHost host;

    static Dart launch() {
        Dart dart = new Dart();
        // The host holds this instance, so the app's outgoing calls arrive at onMethodCall.
        dart.host = AndroidHost.launch(dart);
        return dart;
    }

    @Override
    public void onMethodCall(String channel, MethodCall call) {
        received.add(call);
    }

    /** The answer to one call; answered stays false while none has come. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Volatile because the answer may come on another thread than the one the test reads on;
         * answered is written after value, so a reader that sees answered also sees value.
         */
        volatile boolean answered;
        volatile boolean notImplemented;
        volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }

    Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        if (!host.call(channel, method, arguments, reply)) {
            throw new AssertionError("no handler on " + channel);
        }
        // One step lets answers the app gives right away land in reply, which tests read straight
        // after return.
        host.step();
        return reply;
    }

    Reply call(String method, Object arguments) {
        return call(CHANNEL, method, arguments);
    }

    /** Arguments of the app's calls of method, in order. */
    List<Object> calls(String method) {
        List<Object> arguments = new ArrayList<>();
        for (MethodCall call : received) {
            if (call.method.equals(method)) {
                arguments.add(call.arguments);
            }
        }
        return arguments;
    }

    /** Lets the app run until condition holds; false if it still does not after millis. */
    boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each run, so a condition that already holds returns true
        // at once; otherwise the host runs 10 ms at a time until the wall-clock deadline passes.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            host.runFor(10);
        }
        return true;
    }
}
