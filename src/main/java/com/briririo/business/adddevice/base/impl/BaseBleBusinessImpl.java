/*
 * Abstract base for device-adding business classes that makes each instance its own coroutine
 * scope.
 */
package com.briririo.business.adddevice.base.impl;

import com.briririo.business.adddevice.base.interf.BaseBleBusinessInterface;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import androidx.annotation.NonNull;

/**
 * BaseBleBusinessImpl
 * 添加设备父类
 */

public abstract class BaseBleBusinessImpl implements BaseBleBusinessInterface, CoroutineScope {

    /**
     * MainScope pairs a SupervisorJob with the main dispatcher, so cancelling this per-instance
     * scope stops only this object's coroutines.
     */
    public final CoroutineScope mainScope = CoroutineScopeKt.MainScope();

    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return mainScope.getCoroutineContext();
    }
}
