/*
 * Process-wide holder of two static collections: a map from page name to alive flag, and a list of
 * certificate byte arrays appended by addCertificate. INSTANCE gives access to the instance
 * methods, which all read or write the same static map. addCertificate is synchronized on the
 * class, so two concurrent appends do not interleave. The list itself is a plain ArrayList.
 */
package com.briririo.smarthome.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.JvmStatic;

/**
 * description 一些静态全局状态的集中保存
 *
 */
public final class NetConfig {

    @NotNull
    public static final NetConfig INSTANCE = new NetConfig();

    /**
     * 页面对应状态值缓存
     */
    @NotNull
    public static final ConcurrentHashMap<String, Boolean> actLiveMap = new ConcurrentHashMap<>();

    /**
     * 内置默认证书文件存储
     */
    @NotNull
    public static final List<byte[]> CERTIFICATES_DATA = new ArrayList<>();

    /**
     * 添加新的证书到内置证书文件中
     */
    @JvmStatic
    public static synchronized void addCertificate(@Nullable InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            List<byte[]> data = new ArrayList<>();
            int size = 0;
            // Keeps reading while available() reports bytes; each pass allocates a chunk of that
            // size and adds its length to size.
            for (int n; (n = inputStream.available()) > 0; ) {
                byte[] b = new byte[n];
                inputStream.read(b);
                data.add(b);
                size += n;
            }
            // Joins the chunks in order; for example, chunks of 3 and 5 bytes give an 8-byte array
            // with the second chunk starting at offset 3.
            byte[] total = new byte[size];
            int offset = 0;
            Iterator res = data.iterator();
            while (res.hasNext()) {
                byte[] cur = (byte[]) res.next();
                int len = cur.length;
                System.arraycopy(cur, 0, total, offset, len);
                offset += len;
            }
            // The stream is not closed here, so closing it stays with the caller.
            CERTIFICATES_DATA.add(total);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private final List<byte[]> getCertificatesData() {
        return CERTIFICATES_DATA;
    }

    @NotNull
    public final ConcurrentHashMap<String, Boolean> getActLiveMap() {
        return NetConfig.actLiveMap;
    }

    /**
     * note 标记页面状态启用
     */
    public final void markPageAlive(@Nullable String page) {
        // A null page is ignored.
        if (page != null) {
            NetConfig.actLiveMap.put(page, Boolean.TRUE);
        }
    }

    /**
     * note 标记页面状态销毁
     */
    public final void markPageDestroy(@Nullable String page) {
        // Stores FALSE instead of removing the key, so the map keeps an entry for every page ever
        // marked.
        if (page != null) {
            NetConfig.actLiveMap.put(page, Boolean.FALSE);
        }
    }
}
