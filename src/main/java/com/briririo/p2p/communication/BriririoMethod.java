/*
 * Base for objects that turn the arguments of one proxied call into a result.
 */
package com.briririo.p2p.communication;

import androidx.annotation.Nullable;

public abstract class BriririoMethod<T> {


    @Nullable
    public abstract T invoke(Object[] argObjs);
}
