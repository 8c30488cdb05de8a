/*
 * getBuffer and getObject are the entry points. Both recurse into @FWObject fields, so a nested
 * bean's bytes sit inline with no length prefix, and reading shares one ByteBuffer whose position
 * runs on through the nested fields. Reading relies on the bean's field initializers: padding
 * sizes and byte-array lengths already in a fresh bean decide how many bytes are consumed. Only
 * fields declared on the class itself take part.
 */
package com.briririo.p2p.communication;

import com.briririo.fw.annotations.FWByteOrder;
import com.briririo.fw.annotations.FWObject;
import com.briririo.fw.annotations._EmptyPack;
import com.briririo.fw.annotations._String;
import com.briririo.fw.basictype.EmptyPack;
import com.briririo.fw.basictype.FWBasicType;
import com.briririo.fw.basictype.FWChar;
import com.briririo.fw.basictype.FWInt;
import com.briririo.fw.basictype.FWString;
import com.briririo.fw.basictype.FWUnsignedChar;
import com.briririo.fw.basictype.FWUnsignedInt;
import com.briririo.fw.basictype.FWUnsignedLong;
import com.briririo.fw.basictype.FWUnsignedShort;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a command bean's fields, in declaration order, into the camera's byte layout and reads
 * a reply back into a bean. Numbers are little-endian unless the field says otherwise.
 */
public final class BufferConverter {

    private BufferConverter() {
    }

    public static byte[] getBuffer(Object bean) {
        // The reflective IllegalAccessException becomes an unchecked IllegalStateException, so
        // callers need no throws clause.
        try {
            return write(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] write(Object bean) throws IllegalAccessException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Field field : fields(bean.getClass())) {
            Object value = field.get(bean);
            _EmptyPack pack = field.getAnnotation(_EmptyPack.class);
            // The annotation wins over the value: _EmptyPack(4) writes 4 zero bytes even if the
            // field holds something.
            if (pack != null) {
                out.write(new byte[pack.value()], 0, pack.value());
            } else if (value instanceof FWBasicType) {
                byte[] bytes = ((FWBasicType) value).getBytes(order(field));
                out.write(bytes, 0, bytes.length);
            } else if (value instanceof byte[]) {
                out.write((byte[]) value, 0, ((byte[]) value).length);
            } else if (value != null && field.isAnnotationPresent(FWObject.class)) {
                byte[] bytes = write(value);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    public static <T> T getObject(byte[] buffer, Class<T> type) throws ReflectiveOperationException {
        // The type needs a no-argument constructor. Its initializers run first, so default sizes
        // are in place before read uses them. A buffer shorter than the fixed-size fields throws
        // BufferUnderflowException.
        T bean = type.getDeclaredConstructor().newInstance();
        read(ByteBuffer.wrap(buffer), bean);
        return bean;
    }

    private static void read(ByteBuffer in, Object bean) throws ReflectiveOperationException {
        for (Field field : fields(bean.getClass())) {
            // Set per field, so a big-endian field does not change the order of the next one.
            in.order(order(field));
            Class<?> t = field.getType();
            _EmptyPack pack = field.getAnnotation(_EmptyPack.class);
            if (pack != null) {
                in.position(in.position() + pack.value());
            } else if (t == EmptyPack.class) {
                // Skips the size of the EmptyPack the initializer put in the field, so that field
                // must not be null.
                in.position(in.position() + ((EmptyPack) field.get(bean)).getSize());
            } else if (t == FWChar.class) {
                field.set(bean, new FWChar(in.get()));
            } else if (t == FWUnsignedChar.class) {
                // The mask makes the byte unsigned: 0xC8 reads as -56 and becomes 200.
                field.set(bean, new FWUnsignedChar((short) (in.get() & 0xff)));
            } else if (t == FWUnsignedShort.class) {
                // 0xFFFF reads as -1 as a short and becomes 65535.
                field.set(bean, new FWUnsignedShort(in.getShort() & 0xffff));
            } else if (t == FWInt.class) {
                field.set(bean, new FWInt(in.getInt()));
            } else if (t == FWUnsignedInt.class) {
                // Four 0xFF bytes become 4294967295 rather than -1.
                field.set(bean, new FWUnsignedInt(in.getInt() & 0xffffffffL));
            } else if (t == FWUnsignedLong.class) {
                // The 64 bits are kept as they are, so values above Long.MAX_VALUE come out
                // negative.
                field.set(bean, new FWUnsignedLong(in.getLong()));
            } else if (t == FWString.class || t == byte[].class) {
                _String str = field.getAnnotation(_String.class);
                Object old = field.get(bean);
                // The size comes from, in order, _String's value, the length of the byte array
                // already in the field, then all remaining bytes. An unannotated FWString field
                // with 20 bytes left takes all 20.
                int size = str != null && str.value() > 0 ? str.value()
                        : old instanceof byte[] ? ((byte[]) old).length : in.remaining();
                // Clamped to what is left, so a short buffer gives a shorter array instead of an
                // underflow.
                byte[] bytes = new byte[Math.min(size, in.remaining())];
                in.get(bytes);
                // The FWString keeps size as its length, so writing it back gives a field of the
                // same width.
                field.set(bean, t == byte[].class ? bytes : new FWString(FWString.getStringValue(bytes), size));
            } else if (field.isAnnotationPresent(FWObject.class)) {
                Object inner = field.get(bean);
                // A null nested bean is built with its no-argument constructor before being
                // filled.
                if (inner == null) {
                    inner = t.getDeclaredConstructor().newInstance();
                    field.set(bean, inner);
                }
                // The nested read continues at the current position of the same buffer.
                read(in, inner);
            }
        }
    }

    private static ByteOrder order(Field field) {
        FWByteOrder order = field.getAnnotation(FWByteOrder.class);
        // Only the exact text "LITTLE_ENDIAN" selects little-endian; a missing annotation does
        // too.
        return order == null || order.order().equals("LITTLE_ENDIAN") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        // getDeclaredFields leaves out inherited fields, so a superclass's fields are neither
        // written nor read.
        for (Field field : type.getDeclaredFields()) {
            // Static fields and synthetic ones, such as an inner class's reference to its outer
            // instance, are not part of the layout.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // Lets private fields be read and set by reflection.
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }
}
