// Stand-in for the Flutter engine: the engine's messenger. Native code registers its channel
// handlers here; the Dart side (the console in stubs/host, or a test) calls them, listens to the
// event channels and answers native-to-Dart calls through DartSide. Everything stays in-process.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {

    /** What the Dart side does with what native code sends it. */
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result result);

        void onEvent(String channel, Object event);

        void onEventError(String channel, String code, String message, Object details);

        void onEndOfStream(String channel);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streams = new ConcurrentHashMap<>();
    private final Map<String, Sink> sinks = new ConcurrentHashMap<>();
    private volatile DartSide dart;

    public void setDartSide(DartSide dart) {
        this.dart = dart;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) streams.remove(channel); else streams.put(channel, handler);
    }

    @Override
    public void invokeDart(String channel, MethodCall call, MethodChannel.Result result) {
        DartSide side = dart;
        if (side != null) {
            side.onMethodCall(channel, call, result);
        } else if (result != null) {
            result.notImplemented();  // no Dart handler for the channel, as the engine answers
        }
    }

    /** Dart calls a native method; an exception thrown by the handler comes back as an error. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), String.valueOf(e));
        }
    }

    /** Dart listens to an event channel: a fresh sink, the previous one closed. */
    public void listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streams.get(channel);
        if (handler == null) throw new IllegalStateException("no stream handler on " + channel);
        Sink old = sinks.remove(channel);
        if (old != null) {
            old.active = false;
            handler.onCancel(null);
        }
        Sink sink = new Sink(channel);
        sinks.put(channel, sink);
        handler.onListen(arguments, sink);
    }

    /** Dart cancels its subscription: later events on the old sink are dropped. */
    public void cancel(String channel, Object arguments) {
        Sink sink = sinks.remove(channel);
        EventChannel.StreamHandler handler = streams.get(channel);
        if (sink == null || handler == null) return;
        sink.active = false;
        handler.onCancel(arguments);
    }

    private final class Sink implements EventChannel.EventSink {
        private final String channel;
        volatile boolean active = true;

        Sink(String channel) {
            this.channel = channel;
        }

        @Override
        public void success(Object event) {
            DartSide side = dart;
            if (active && side != null) side.onEvent(channel, event);
        }

        @Override
        public void error(String code, String message, Object details) {
            DartSide side = dart;
            if (active && side != null) side.onEventError(channel, code, message, details);
        }

        @Override
        public void endOfStream() {
            DartSide side = dart;
            if (active && side != null) side.onEndOfStream(channel);
            active = false;
        }
    }
}
