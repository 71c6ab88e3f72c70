/*
 * Process-wide holder, reached through b(), that lazily builds one y_2 and one B_2. Each is built
 * with double-checked locking on its own lock, so concurrent first calls create only one. It also
 * reports connection state from m_2.a_2.a and wraps a URL in a new c.
 */
package com.liulishuo.filedownloader;

public final class q_2 {

    public static final int e = 0;

    private volatile y_2 b;
    private volatile u_2 a;

    private final static Object c = new Object();
    private final static Object d = new Object();

    final t_2 c() {
        if (b == null) {
            synchronized (d) {
                if (b == null) {
                    b = new y_2();
                    f_2.a_2.a.a(b);
                }
            }
        }

        return b;

    }

    final u_2 d() {
        if (a == null) {
            synchronized (c) {
                if (a == null) {
                    a = new B_2();
                }
            }
        }

        return a;
    }

    public final boolean e() {
        return m_2.a_2.a.isConnected();
    }

    public static q_2 b() {
        return a_2.a;
    }

    static final class a_2 {
        static final q_2 a = new q_2();
    }

    public final com.liulishuo.filedownloader.a_2 a(String url) {
        return new c(url);
    }
}
