package com.briririo.p2p.communication;

import androidx.annotation.q0_2;

/**
 * One proxied interface method. invoke receives the raw call arguments, which are null for a
 * method with no parameters.
 */
public abstract class BriririoMethod<T> {


    @q0_2
    public abstract T invoke(Object[] argObjs);
}
