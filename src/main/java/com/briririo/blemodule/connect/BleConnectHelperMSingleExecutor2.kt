/*
 * Each invoke builds a new one-thread executor with an unbounded queue, so its tasks run one at a
 * time, in order.
 */
package com.briririo.blemodule.connect

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 蓝牙连接线程单例
 */
object BleConnectHelperMSingleExecutor2 : (() -> ThreadPoolExecutor) {
    override fun invoke(): ThreadPoolExecutor {
        return ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, LinkedBlockingQueue())
    }
}
