// Stand-in for the Flutter embedding (io.flutter), which can't be had here: a binary codec for plain values.
package io.flutter.plugin.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes null, Boolean, Integer (also Byte, Short), Long, Double (also Float), String, byte[],
 * int[], long[], double[], List and Map, nested freely. Lists decode as ArrayList, maps as
 * LinkedHashMap. A null message encodes as a null buffer and back.
 */
public final class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    /**
     * These tags and the byte layout written below differ from Flutter's codec, which uses native
     * byte order, variable-length sizes and alignment padding; DataOutputStream here writes
     * big-endian with fixed four-byte sizes, so these bytes can't be exchanged with the real
     * engine.
     */
    private static final int NULL = 0;
    private static final int TRUE = 1;
    private static final int FALSE = 2;
    private static final int INT = 3;
    private static final int LONG = 4;
    private static final int DOUBLE = 5;
    private static final int STRING = 6;
    private static final int BYTES = 7;
    private static final int INTS = 8;
    private static final int LONGS = 9;
    private static final int DOUBLES = 10;
    private static final int LIST = 11;
    private static final int MAP = 12;

    /**
     * The constructor is private and the class final, so no subclass can add types, unlike
     * Flutter, whose codec is extended by overriding writeValue and readValueOfType.
     */
    private StandardMessageCodec() {
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    /** Reads from the buffer's position without moving it. */
    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        message.duplicate().get(bytes);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            Object value = read(in);
            if (in.available() > 0) {
                throw new IllegalArgumentException("Message has trailing bytes");
            }
            return value;
        } catch (IOException e) {
            // A truncated message ends here as IllegalArgumentException, where Flutter's codec
            // throws BufferUnderflowException from its buffer reads.
            throw new IllegalArgumentException("Message corrupted", e);
        }
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Boolean) {
            out.writeByte((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.writeByte(INT);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            out.writeByte(DOUBLE);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            out.writeByte(STRING);
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (value instanceof byte[]) {
            out.writeByte(BYTES);
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof int[]) {
            out.writeByte(INTS);
            out.writeInt(((int[]) value).length);
            for (int item : (int[]) value) {
                out.writeInt(item);
            }
        } else if (value instanceof long[]) {
            out.writeByte(LONGS);
            out.writeInt(((long[]) value).length);
            for (long item : (long[]) value) {
                out.writeLong(item);
            }
        } else if (value instanceof double[]) {
            out.writeByte(DOUBLES);
            out.writeInt(((double[]) value).length);
            for (double item : (double[]) value) {
                out.writeDouble(item);
            }
        } else if (value instanceof List) {
            out.writeByte(LIST);
            out.writeInt(((List<?>) value).size());
            for (Object item : (List<?>) value) {
                write(out, item);
            }
        } else if (value instanceof Map) {
            out.writeByte(MAP);
            out.writeInt(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                write(out, entry.getKey());
                write(out, entry.getValue());
            }
        } else {
            // Flutter's codec also encodes BigInteger, but this stub rejects it here.
            throw new IllegalArgumentException("Unsupported value: " + value + " (" + value.getClass() + ")");
        }
    }

    private static Object read(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case DOUBLE:
                return in.readDouble();
            case STRING:
                return new String(readBytes(in, in.readInt()), StandardCharsets.UTF_8);
            case BYTES:
                return readBytes(in, in.readInt());
            case INTS: {
                int[] items = new int[in.readInt()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = in.readInt();
                }
                return items;
            }
            case LONGS: {
                long[] items = new long[in.readInt()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = in.readLong();
                }
                return items;
            }
            case DOUBLES: {
                double[] items = new double[in.readInt()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = in.readDouble();
                }
                return items;
            }
            case LIST: {
                int size = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(read(in));
                }
                return list;
            }
            case MAP: {
                int size = in.readInt();
                // Flutter's codec decodes maps into a HashMap, so key order is not kept there.
                Map<Object, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(read(in), read(in));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted: unknown type " + type);
        }
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
