// Stand-in for the Flutter engine (not served by any reachable registry): the messenger between
// the plugins and the Dart side, routed in-process. Only what the project's channels use.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A Dart-to-native method channel: the handler that answers calls on it, or null. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A native-to-Dart event channel: the handler Dart's listen and cancel reach, or null. */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** A native-to-Dart method call; the Dart side answers through result. */
    void invokeDart(String channel, MethodCall call, MethodChannel.Result result);
}
