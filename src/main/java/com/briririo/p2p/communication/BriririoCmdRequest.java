package com.briririo.p2p.communication;

import com.briririo.p2p.tutk.BaseP2pWrapper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BriririoCmdRequest {


    public BaseP2pWrapper baseP2pWrapper;

    private BriririoCmdRequest(BaseP2pWrapper wrapper) {
        this.baseP2pWrapper = wrapper;
    }

    /**
     * A new BriririoFrameworkMethod is built on every call. Nothing is cached, so annotations are
     * read again each time.
     */
    private Object dispatch(Object proxy, Method method, Object[] argObjs) throws Throwable {

        return loadMethod(method, baseP2pWrapper).invoke(argObjs);
    }

    public static BriririoMethod<?> loadMethod(Method method, BaseP2pWrapper wrapper) {
        return BriririoFrameworkMethod.create(method, wrapper);
    }


    /**
     * Creates a proxy of the given command interface; each call on it is turned into a {@link BriririoCall}.
     */
    public <T> T createRequest(final Class<T> service) {
        // Only a plain interface with no super-interfaces is accepted. The proxy implements just
        // that one interface and routes every method call to dispatch.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
        final BriririoCmdRequest request = this;
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, argObjs) -> request.dispatch(proxy, method, argObjs));
    }


    public static class Builder {


        public Builder() {

        }

        public BaseP2pWrapper baseP2pWrapper;

        public Builder setBaseP2pWrapper(BaseP2pWrapper wrapper) {
            baseP2pWrapper = wrapper;
            return this;
        }


        /**
         * No wrapper check is made here. A builder without setBaseP2pWrapper yields a request
         * whose wrapper is null.
         */
        public BriririoCmdRequest build() {


            return new BriririoCmdRequest(baseP2pWrapper);
        }
    }


}
