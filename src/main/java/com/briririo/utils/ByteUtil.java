/*
 * Converts bytes to a bit string, and objects to and from bytes through Java serialization, each
 * method using its own in-memory stream.
 */
package com.briririo.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 字节流处理常用方法
 */
public class ByteUtil {


    //每个字节按从高位到低位的顺序输出
    public static void byteToBit(byte[] bytes, StringBuilder stringBuilder){
        for (int i = 0; i < bytes.length * 8; i++) {
            // Bit i comes from byte i/8: shifting left by i%8 moves the wanted bit to position 7,
            // where the 0x80 mask tests it, so 0x05 yields "00000101".
            stringBuilder.append((bytes[i / 8] << (i % 8) & 0x80) == 0 ? '0' : '1');
        }
    }

    public static String byteToBit(byte[] bytes){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length * 8; i++) {
            stringBuilder.append((bytes[i / 8] << (i % 8) & 0x80) == 0 ? '0' : '1');
        }
        return stringBuilder.toString();
    }

    /**
     * 字节数组到对象
     * @param bytes
     *        字节数组
     * @return
     */
    @SuppressWarnings("resource")
    public static Object byteToObject(byte[] bytes) throws Exception {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // Reads one object written by standard Java serialization, such as the output of
            // objectToByte; the stream is closed even when reading throws.
            return ois.readObject();
        } finally {
            if (ois != null) {
                ois.close();
            }
        }
    }

    /**
     * 对象到字节数组
     * @param obj
     *        序列化对象
     * @return
     */
    @SuppressWarnings("resource")
    public static byte[] objectToByte(Object obj) throws Exception {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            return bos.toByteArray();
        } finally {
            if (oos != null) {
                oos.close();
            }
        }
    }
}
