// Stand-in for the Flutter embedding (io.flutter), which can't be had here: event streams over a BinaryMessenger.
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * The Dart end starts a stream with a "listen" method call on the channel and stops it with
 * "cancel". Events go back as messages on the same channel name, encoded like MethodChannel
 * replies ([true, event] or [false, code, message, details]); end of stream is a null message.
 * A new "listen" cancels the stream before it. Sinks left behind by a cancel drop their events.
 */
public final class EventChannel {
    private static final String TAG = "EventChannel";

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler stops handling "listen" and "cancel" on this channel. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new StreamMessageHandler(handler));
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final class StreamMessageHandler implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private volatile Sink activeSink;

        StreamMessageHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            MethodCall call = MethodChannel.decodeCall(message);
            try {
                if ("listen".equals(call.method)) {
                    if (activeSink != null) {
                        activeSink = null;
                        handler.onCancel(null);
                    }
                    activeSink = new Sink();
                    handler.onListen(call.arguments, activeSink);
                    reply.reply(MethodChannel.encodeSuccess(null));
                } else if ("cancel".equals(call.method)) {
                    if (activeSink == null) {
                        reply.reply(MethodChannel.encodeError("error", "No active stream to cancel", null));
                        return;
                    }
                    activeSink = null;
                    handler.onCancel(call.arguments);
                    reply.reply(MethodChannel.encodeSuccess(null));
                } else {
                    reply.reply(null);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to handle " + call.method + " on " + name, e);
                activeSink = null;
                reply.reply(MethodChannel.encodeError("error", e.toString(), null));
            }
        }

        private final class Sink implements EventSink {
            private volatile boolean ended;

            @Override
            public void success(Object event) {
                send(MethodChannel.encodeSuccess(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                send(MethodChannel.encodeError(errorCode, errorMessage, errorDetails));
            }

            @Override
            public void endOfStream() {
                send(null);
                ended = true;
            }

            private void send(ByteBuffer message) {
                if (!ended && activeSink == this) {
                    messenger.send(name, message, null);
                }
            }
        }
    }
}
