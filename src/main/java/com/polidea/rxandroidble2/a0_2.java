/*
 * Builds a whole dependency graph from one Android Context and hands out the shared i0_2 and a c_2
 * helper. The top-level builder b_2 checks the Context, and the constructor then wires every
 * provider once in q. Per-device graphs (d_2) are made through builders keyed by a String, and
 * each device makes per-connection graphs (inner c_2) from two booleans and an r0_2. Inner classes
 * read the enclosing instances' providers, so outer fields are shared by all devices and
 * connections below them. Providers wrapped in DoubleCheck.provider build their object on first
 * get and return that same object afterwards.
 */
package com.polidea.rxandroidble2;

import io.reactivex.Observable;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.polidea.rxandroidble2.internal.connection.a1_2;
import com.polidea.rxandroidble2.internal.connection.c1_2;
import com.polidea.rxandroidble2.internal.connection.t0_2;
import com.polidea.rxandroidble2.internal.connection.v0_2;
import com.polidea.rxandroidble2.internal.connection.w0_2;
import com.polidea.rxandroidble2.internal.connection.x0_2;
import com.polidea.rxandroidble2.internal.connection.y0_2;

import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Fields hold the factories and providers wired by q; each is written once during construction and
 * only read afterwards.
 */
public final class a0_2 implements com.polidea.rxandroidble2.b_2 {
    private com.polidea.rxandroidble2.internal.scan.b_2 A;
    private com.polidea.rxandroidble2.internal.scan.b0_2 B;
    private com.polidea.rxandroidble2.internal.scan.d0_2 C;
    private k2.c_2<com.polidea.rxandroidble2.internal.scan.x_2> D;
    private com.polidea.rxandroidble2.internal.scan.p_2 E;
    private com.polidea.rxandroidble2.internal.scan.r_2 F;
    private u_2 G;
    private com.polidea.rxandroidble2.internal.scan.j_2 H;
    private k2.c_2<io.reactivex.j0_2> I;
    private k2.c_2<ExecutorService> J;
    private o_2 K;
    private com.polidea.rxandroidble2.internal.scan.d_2 L;
    private k0_2 M;
    private k2.c_2<i0_2> N;
    private com.polidea.rxandroidble2.g_2 O;
    private Context a;
    private k2.c_2<Context> b;
    private j_2 c;
    private q_2 d;
    private com.polidea.rxandroidble2.internal.util.l_2 e;
    private w_2 f;
    private t_2 g;
    private k2.c_2<com.polidea.rxandroidble2.internal.util.i_2> h;
    private p_2 i;
    private com.polidea.rxandroidble2.internal.util.v_2 j;
    private com.polidea.rxandroidble2.internal.util.z_2 k;
    private k2.c_2<ExecutorService> l;
    private k2.c_2<io.reactivex.j0_2> m;
    private com.polidea.rxandroidble2.internal.serialization.c_2 n;
    private k2.c_2<com.polidea.rxandroidble2.internal.serialization.a_2> o;
    private h0_2 p;
    private s_2 q;
    private com.polidea.rxandroidble2.internal.util.q_2 r;
    private r_2 s;
    private com.polidea.rxandroidble2.internal.util.n_2 t;
    private k2.c_2<com.polidea.rxandroidble2.internal.cache.b_2> u;
    private k2.c_2<com.polidea.rxandroidble2.internal.c_2.a_2> v;
    private k2.c_2<com.polidea.rxandroidble2.internal.o_2> w;
    private k2.c_2<com.polidea.rxandroidble2.internal.scan.g_2> x;
    private com.polidea.rxandroidble2.internal.scan.v_2 y;
    private com.polidea.rxandroidble2.internal.scan.z_2 z;

    /**
     * All wiring runs here, so the builder must already hold a Context; b_2.k throws before
     * reaching this if it does not.
     */
    private a0_2(b_2 builder) {
        q(builder);
    }

    /**
     * Entry point: call a(Context) on the returned builder, then k() to obtain the graph.
     */
    public static com.polidea.rxandroidble2.b_2.b_3 l() {
        return new b_2();
    }

    /**
     * Stores nothing, so each call obtains the value anew from the Context and a fresh n() result.
     */
    private com.polidea.rxandroidble2.internal.util.p_2 m() {
        return com.polidea.rxandroidble2.internal.util.q_2.c(a, n());
    }

    private com.polidea.rxandroidble2.internal.util.r_2 n() {
        return s_2.c(com.polidea.rxandroidble2.b_2.d_2.n(), com.polidea.rxandroidble2.internal.util.t_2.a(), j);
    }

    /**
     * Combines n() (inside m()) with the outer d_2 value; only a() calls this, so every a() call
     * repeats the chain.
     */
    private Observable<Boolean> o() {
        return r_2.c(com.polidea.rxandroidble2.b_2.d_2.n(), m());
    }

    /**
     * Called by the device graph's g() each time a BluetoothDevice is needed, giving a new y_2 per
     * call.
     */
    private com.polidea.rxandroidble2.internal.util.y_2 p() {
        return new com.polidea.rxandroidble2.internal.util.y_2(com.polidea.rxandroidble2.b_2.d_2.f());
    }

    /**
     * Steps run in dependency order: each field is assigned before a later line passes it on, so
     * reordering lines would hand null factories to their users.
     */
    private void q(b_2 builder) {
        a = builder.a;
        // b is a provider that always returns the builder's Context; c and d are built from it.
        c = j_2.a(b = bleshadow.dagger.internal.InstanceFactory.create(builder.a));
        q_2 contextFactory = d = q_2.a(b);
        e = com.polidea.rxandroidble2.internal.util.l_2.a(c, contextFactory);
        f = w_2.a(b);
        t_2 checkFactory = g = t_2.a(k_2.a(), f);
        // h is memoized, so every consumer of h, including the v_2 below and the i0_2, shares one
        // instance.
        h = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.util.j_2.a(b, checkFactory));
        p_2 contextCheckFactory = i = p_2.a(b, k_2.a());
        // j needs e, h, f and i, which is why those four lines come first.
        j = com.polidea.rxandroidble2.internal.util.v_2.a(e, h, f, contextCheckFactory);
        k = com.polidea.rxandroidble2.internal.util.z_2.a(com.polidea.rxandroidble2.c_2.a());
        // Nested chain: l is a memoized executor provider, m is built from l, n from m, and o
        // memoizes n; all four end up as single shared instances.
        o = bleshadow.dagger.internal.DoubleCheck.provider(n = com.polidea.rxandroidble2.internal.serialization.c_2.a(m = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.f_2.a(l = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.e_2.a())))));
        p = h0_2.a(b);
        s_2 statusFactory = q = s_2.a(k_2.a(), com.polidea.rxandroidble2.internal.util.t_2.a(), j);
        r = com.polidea.rxandroidble2.internal.util.q_2.a(b, statusFactory);
        r_2 stateObservableFactory = s = r_2.a(k_2.a(), r);
        // p is passed as a raw provider through the cast; t merges it with k, s, q and a fresh h_2
        // value.
        t = com.polidea.rxandroidble2.internal.util.n_2.a(k, (k2.c_2) p, stateObservableFactory, q, com.polidea.rxandroidble2.h_2.a());
        u = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.cache.c_2.a());
        // Not memoized: each get returns a new device builder, so every device graph starts from
        // its own c_2.
        k2.c_2 deviceComponentBuilderProvider = v = new k2.c_2<com.polidea.rxandroidble2.internal.c_2.a_2>() {
            @Override
            public com.polidea.rxandroidble2.internal.c_2.a_2 get() {
                return new a0_2.c_2();
            }
        };
        // w is shared; it combines the memoized u with the device-builder provider v.
        w = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.p_2.a(u, deviceComponentBuilderProvider));
        x = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.scan.h_2.a(com.polidea.rxandroidble2.internal.util.b0_2.a()));
        com.polidea.rxandroidble2.internal.scan.v_2 scanFactory = y = com.polidea.rxandroidble2.internal.scan.v_2.a(com.polidea.rxandroidble2.h_2.a());
        z = com.polidea.rxandroidble2.internal.scan.z_2.a(k, x, scanFactory);
        com.polidea.rxandroidble2.internal.scan.b_2 scanHelperFactory = A = com.polidea.rxandroidble2.internal.scan.b_2.a(k_2.a());
        B = com.polidea.rxandroidble2.internal.scan.b0_2.a(k, x, y, scanHelperFactory);
        C = com.polidea.rxandroidble2.internal.scan.d0_2.a(k, x, y, A);
        // D combines the three scan variants z, B and C, which share k, x and y; it is built once
        // on first use.
        D = bleshadow.dagger.internal.DoubleCheck.provider(v_2.a(k_2.a(), z, B, C));
        // E is assigned inline and passed straight to F; G then uses both.
        F = com.polidea.rxandroidble2.internal.scan.r_2.a(E = com.polidea.rxandroidble2.internal.scan.p_2.a(k, q),
                com.polidea.rxandroidble2.h_2.a());
        G = u_2.a(k_2.a(), E, F);
        H = com.polidea.rxandroidble2.internal.scan.j_2.a(w);
        I = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.d_2.a());
        k2.c_2 executorProvider = J = bleshadow.dagger.internal.DoubleCheck.provider(i_2.a());
        K = o_2.a(l, I, executorProvider);
        L = com.polidea.rxandroidble2.internal.scan.d_2.a(k, A, x, H);
        // N is memoized, so b() builds the i0_2 on its first call from these fourteen inputs and
        // returns that same object afterwards.
        N = bleshadow.dagger.internal.DoubleCheck.provider(M = k0_2.a(k, o, (k2.c_2) p,
                com.polidea.rxandroidble2.internal.util.b0_2.a(), q, t, w, D, G, (k2.c_2) H, m, K, (k2.c_2) L, h));
        // O is read only by the connection graph when it builds its y.
        O = com.polidea.rxandroidble2.g_2.a(b);
    }

    @Override
    public com.polidea.rxandroidble2.helpers.c_2 a() {
        return com.polidea.rxandroidble2.helpers.d_2.c(o());
    }

    @Override
    public i0_2 b() {
        return N.get();
    }

    /**
     * Per-device graph: its fields are scoped to one device, while outer fields stay shared across
     * devices.
     */
    private final class d_2 implements com.polidea.rxandroidble2.internal.c_2 {
        private String a;
        private k2.c_2<String> b;
        private com.polidea.rxandroidble2.internal.e_2 c;
        private k2.c_2<com.polidea.rxandroidble2.internal.connection.c_2.a_2> d;
        private com.polidea.rxandroidble2.internal.connection.q_2 e;
        private k2.c_2<com.jakewharton.rxrelay2.b_2<l0_2.d_2>> f;
        private k2.c_2 g;
        private k2.c_2<com.polidea.rxandroidble2.internal.connection.m_2> h;
        private com.polidea.rxandroidble2.internal.i_2 i;

        private d_2(a0_2.c_2 builder) {
            i(builder);
        }

        /**
         * Uses the device String a together with a fresh y_2 from the outer p(); called from the
         * connection graph's b().
         */
        private BluetoothDevice g() {
            return com.polidea.rxandroidble2.internal.e_2.c(a, a0_2.this.p());
        }

        private com.polidea.rxandroidble2.internal.operations.z_2 h() {
            return com.polidea.rxandroidble2.internal.h_2.c(com.polidea.rxandroidble2.h_2.c());
        }

        /**
         * Order matters: c needs b, e needs d, g needs c, e and f, and h needs f.
         */
        private void i(a0_2.c_2 builder) {
            c = com.polidea.rxandroidble2.internal.e_2.a(b = bleshadow.dagger.internal.InstanceFactory.create(builder.a), a0_2.this.k);
            // Each get returns a new connection builder, so every connection gets its own graph.
            d = new k2.c_2<com.polidea.rxandroidble2.internal.connection.c_2.a_2>() {
                @Override
                public com.polidea.rxandroidble2.internal.connection.c_2.a_2 get() {
                    return new b_2();
                }
            };
            e = com.polidea.rxandroidble2.internal.connection.q_2.a(a0_2.this.o, d, a0_2.this.I);
            k2.c_2 relayProvider = f = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.g_2.a());
            // g is memoized per device, so repeated a() calls on one device graph return the same
            // n0_2.
            g = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.n_2.a(c, (k2.c_2) e, relayProvider));
            // a is assigned after the providers, which is safe because only g(), run later, reads
            // it.
            a = builder.a;
            h = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.f_2.a(f));
            i = com.polidea.rxandroidble2.internal.i_2.a(com.polidea.rxandroidble2.h_2.a());
        }

        @Override
        public n0_2 a() {
            // The cast is needed because g is held as a raw provider.
            return (n0_2) g.get();
        }

        /**
         * Per-connection graph: its memoized providers live as long as this object, and outer
         * device and top-level providers are read through the enclosing instances.
         */
        private final class c_2 implements com.polidea.rxandroidble2.internal.connection.c_2 {
            private Boolean a;
            private k2.c_2<com.polidea.rxandroidble2.internal.connection.a_2> b;
            private k2.c_2 c;
            private k2.c_2<x0_2> d;
            private k2.c_2<com.polidea.rxandroidble2.internal.serialization.e_2> e;
            private com.polidea.rxandroidble2.internal.connection.g_2 f;
            private com.polidea.rxandroidble2.internal.logger.d_2 g;
            private k2.c_2<r0_2> h;
            private com.polidea.rxandroidble2.internal.connection.j_2 i;
            private com.polidea.rxandroidble2.internal.operations.u_2 j;
            private com.polidea.rxandroidble2.internal.operations.s_2 k;
            private k2.c_2 l;
            private k2.c_2 m;
            private k2.c_2 n;
            private k2.c_2 o;
            private k2.c_2<v0_2> p;
            private k2.c_2 q;
            private com.polidea.rxandroidble2.internal.connection.j0_2 r;
            private k2.c_2<Boolean> s;
            private com.polidea.rxandroidble2.internal.connection.e0_2 t;
            private com.polidea.rxandroidble2.internal.connection.h0_2 u;
            private c1_2 v;
            private com.polidea.rxandroidble2.internal.connection.i_2 w;
            private com.polidea.rxandroidble2.internal.connection.b0_2 x;
            private com.polidea.rxandroidble2.internal.operations.l_2 y;
            private k2.c_2 z;

            private c_2(a0_2.d_2.b_2 builder) {
                f(builder);
            }

            /**
             * Builds a new b_2 around the top-level Context on each call.
             */
            private com.polidea.rxandroidble2.internal.util.b_2 e() {
                return new com.polidea.rxandroidble2.internal.util.b_2(a0_2.this.a);
            }

            /**
             * b, c and d come first because nearly every later provider takes d and f.
             */
            private void f(a0_2.d_2.b_2 builder) {
                b = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.connection.b_2.a());
                c = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.connection.z_2.a(a0_2.d_2.this.b,
                        a0_2.this.k, (k2.c_2) a0_2.this.p));
                d = bleshadow.dagger.internal.DoubleCheck.provider(y0_2.a(a0_2.this.I, b, c,
                        com.polidea.rxandroidble2.internal.connection.q0_2.a()));
                a = builder.a;
                e = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.serialization.f_2.a(a0_2.d_2.this.b,
                        c, a0_2.this.J, a0_2.this.m));
                f = com.polidea.rxandroidble2.internal.connection.g_2.a(b);
                g = com.polidea.rxandroidble2.internal.logger.d_2.a(com.polidea.rxandroidble2.internal.connection.h_2.a());
                // h always returns the r0_2 given to the connection builder.
                h = bleshadow.dagger.internal.InstanceFactory.create(builder.c);
                com.polidea.rxandroidble2.internal.connection.j_2 connectionFactory = i = com.polidea.rxandroidble2.internal.connection.j_2.a(com.polidea.rxandroidble2.h_2.a(),
                        h);
                j = com.polidea.rxandroidble2.internal.operations.u_2.a(d, f, connectionFactory);
                com.polidea.rxandroidble2.internal.operations.s_2 operationFactory = k = com.polidea.rxandroidble2.internal.operations.s_2.a(d,
                        f, g, i, a0_2.this.m, com.polidea.rxandroidble2.h_2.a(), j);
                l = bleshadow.dagger.internal.DoubleCheck.provider(a1_2.a((k2.c_2) e, f, (k2.c_2) operationFactory));
                m = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.connection.t_2.a((k2.c_2) e,
                        (k2.c_2) k));
                n = bleshadow.dagger.internal.DoubleCheck.provider(t0_2.a(n_2.a(), m_2.a(), l_2.a(), f, d, m));
                o = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.connection.o0_2.a(d,
                        com.polidea.rxandroidble2.internal.connection.f_2.a()));
                // p starts as a DelegateFactory placeholder, so l0_2 (here) and j0_2 (next line)
                // can hold it before the real provider exists; the placeholder is pointed at the
                // real provider a few lines below, and get on it before then would fail.
                k2.c_2 stateProvider = q = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.connection.l0_2.a(p = new bleshadow.dagger.internal.DelegateFactory<>(),
                        com.polidea.rxandroidble2.internal.connection.e_2.a()));
                r = com.polidea.rxandroidble2.internal.connection.j0_2.a((k2.c_2) e, stateProvider, (k2.c_2) p, (k2.c_2) k);
                // s always returns the builder's second boolean, b.
                s = bleshadow.dagger.internal.InstanceFactory.create(builder.b);
                u = com.polidea.rxandroidble2.internal.connection.h0_2.a(t = com.polidea.rxandroidble2.internal.connection.e0_2.a(com.polidea.rxandroidble2.internal.connection.h_2.a()));
                c1_2 connectionHelperFactory = v = c1_2.a(t);
                // w and x must exist before the real p is built, because x is its last input.
                x = com.polidea.rxandroidble2.internal.connection.b0_2.a(w = com.polidea.rxandroidble2.internal.connection.i_2.a(s,
                        u, connectionHelperFactory));
                // p is used before it is built, so the delegate placeholder gets the real provider here
                ((bleshadow.dagger.internal.DelegateFactory) p)
                        .setDelegatedProvider(p = bleshadow.dagger.internal.DoubleCheck.provider(w0_2.a((k2.c_2) e, d, f, l, n, o, m, (k2.c_2) k,
                        (k2.c_2) r, a0_2.this.m, x)));
                // y mixes connection-level d and b, device-level b, i and h, and top-level O and
                // m.
                y = com.polidea.rxandroidble2.internal.operations.l_2.a(d, b, a0_2.d_2.this.b, a0_2.this.O, a0_2.this.m,
                        a0_2.d_2.this.i, a0_2.d_2.this.h);
                z = bleshadow.dagger.internal.DoubleCheck.provider(com.polidea.rxandroidble2.internal.connection.v_2.a(a0_2.this.o, y));
            }

            @Override
            public Set<com.polidea.rxandroidble2.internal.connection.n_2> a() {
                // Gathers the three objects from o, z and e into a Set, sized for three; each get
                // returns the memoized instance.
                return bleshadow.dagger.internal.SetBuilder.<com.polidea.rxandroidble2.internal.connection.n_2>newSetBuilder(3).add((com.polidea.rxandroidble2.internal.connection.n_2) o.get())
                        .add((com.polidea.rxandroidble2.internal.connection.n_2) z.get()).add(e.get()).build();
            }

            @Override
            public com.polidea.rxandroidble2.internal.operations.d_2 b() {
                // Each call builds a new d_2 from a fresh device, a fresh util b_2, the shared d
                // and b, and the builder's boolean a.
                return com.polidea.rxandroidble2.internal.operations.e_2.c(a0_2.d_2.this.g(), e(), d.get(), b.get(),
                        a0_2.d_2.this.h(), a, a0_2.d_2.this.h.get());
            }

            @Override
            public x0_2 c() {
                return d.get();
            }

            @Override
            public l0_2 d() {
                // By the time this runs, p has been reassigned to the memoized real provider, so
                // the result is the same l0_2 on each call.
                return p.get();
            }
        }

        /**
         * Connection builder: all three values must be set before k(), or it throws
         * IllegalStateException naming the missing type.
         */
        private final class b_2 implements com.polidea.rxandroidble2.internal.connection.c_2.a_2 {
            private Boolean a;
            private Boolean b;
            private r0_2 c;

            @Override
            public b_2 a(boolean value) {
                // The boolean is boxed before the check, so this check always passes.
                a = bleshadow.dagger.internal.Preconditions.checkNotNull(value);
                return this;
            }

            @Override
            public b_2 c(r0_2 value) {
                c = bleshadow.dagger.internal.Preconditions.checkNotNull(value);
                return this;
            }

            @Override
            public b_2 b(boolean value) {
                b = bleshadow.dagger.internal.Preconditions.checkNotNull(value);
                return this;
            }

            @Override
            public com.polidea.rxandroidble2.internal.connection.c_2 k() {
                // a and b both report Boolean, so the message alone does not show which of the two
                // was left unset.
                if (a == null) {
                    throw new IllegalStateException(Boolean.class.getCanonicalName() + " must be set");
                }
                if (b == null) {
                    throw new IllegalStateException(Boolean.class.getCanonicalName() + " must be set");
                }
                if (c == null) {
                    throw new IllegalStateException(r0_2.class.getCanonicalName() + " must be set");
                }
                // Hands this builder to the graph, which reads a, b and c from it.
                return new c_2(this);
            }
        }
    }

    /**
     * Device builder: the String must be set before k() is called.
     */
    private final class c_2 implements com.polidea.rxandroidble2.internal.c_2.a_2 {
        private String a;

        @Override
        public a0_2.c_2 a(String value) {
            a = bleshadow.dagger.internal.Preconditions.checkNotNull(value);
            return this;
        }

        @Override
        public com.polidea.rxandroidble2.internal.c_2 k() {
            if (a == null) {
                throw new IllegalStateException(String.class.getCanonicalName() + " must be set");
            }
            // Each k() call creates a separate device graph with its own scoped providers.
            return new a0_2.d_2(this);
        }
    }

    /**
     * Top-level builder, returned by l(); k() fails with IllegalStateException if a(Context) was
     * never called.
     */
    private static final class b_2 implements com.polidea.rxandroidble2.b_2.b_3 {
        private Context a;

        @Override
        public b_2 a(Context context) {
            a = bleshadow.dagger.internal.Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public com.polidea.rxandroidble2.b_2 k() {
            if (a == null) {
                throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
            }
            // The new graph wires all of its providers inside its constructor.
            return new a0_2(this);
        }
    }
}
