// Stand-in for the Flutter embedding (io.flutter), which can't be had here: method calls over a BinaryMessenger.
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Calls go out as StandardMessageCodec lists [method, arguments]. Replies (and EventChannel
 * events) are lists [true, result] or [false, errorCode, errorMessage, errorDetails]; a null reply
 * means notImplemented. A handler may reply once, from any thread.
 */
public class MethodChannel {
    private static final String TAG = "MethodChannel";
    private static final StandardMessageCodec CODEC = StandardMessageCodec.INSTANCE;

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** The callback, if any, gets the other end's reply on the main thread. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, encodeCall(method, arguments),
                callback == null ? null : reply -> decodeReply(reply, callback));
    }

    /** A null handler stops handling calls on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            ReplyResult result = new ReplyResult(reply);
            try {
                handler.onMethodCall(decodeCall(message), result);
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to handle method call on " + name, e);
                if (!result.isDone()) {
                    result.error("error", e.toString(), null);
                }
            }
        });
    }

    static ByteBuffer encodeCall(String method, Object arguments) {
        return CODEC.encodeMessage(Arrays.asList(method, arguments));
    }

    static MethodCall decodeCall(ByteBuffer message) {
        List<?> call = (List<?>) CODEC.decodeMessage(message);
        return new MethodCall((String) call.get(0), call.get(1));
    }

    static ByteBuffer encodeSuccess(Object result) {
        return CODEC.encodeMessage(Arrays.asList(true, result));
    }

    static ByteBuffer encodeError(String errorCode, String errorMessage, Object errorDetails) {
        return CODEC.encodeMessage(Arrays.asList(false, errorCode, errorMessage, errorDetails));
    }

    private static void decodeReply(ByteBuffer reply, Result callback) {
        if (reply == null) {
            callback.notImplemented();
            return;
        }
        List<?> envelope = (List<?>) CODEC.decodeMessage(reply);
        if (Boolean.TRUE.equals(envelope.get(0))) {
            callback.success(envelope.get(1));
        } else {
            callback.error((String) envelope.get(1), (String) envelope.get(2), envelope.get(3));
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Sends the handler's answer back once; a second answer throws IllegalStateException. */
    private static final class ReplyResult implements Result {
        private final BinaryMessenger.BinaryReply reply;
        private boolean done;

        ReplyResult(BinaryMessenger.BinaryReply reply) {
            this.reply = reply;
        }

        @Override
        public void success(Object result) {
            send(encodeSuccess(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            send(encodeError(errorCode, errorMessage, errorDetails));
        }

        @Override
        public void notImplemented() {
            send(null);
        }

        synchronized boolean isDone() {
            return done;
        }

        private void send(ByteBuffer message) {
            synchronized (this) {
                if (done) {
                    throw new IllegalStateException("Reply already submitted");
                }
                done = true;
            }
            reply.reply(message);
        }
    }
}
