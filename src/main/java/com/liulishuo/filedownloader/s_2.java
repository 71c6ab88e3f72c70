/*
 * Public interface taking a Context, reporting isConnected, and answering per task id or path with
 * booleans or a byte.
 */
package com.liulishuo.filedownloader;

import android.content.Context;

public interface s_2 {

    void d(Context context);

    boolean isConnected();

    boolean b(int taskId);

    boolean e(String path, String file, boolean notifyWhenFinish);

    byte a(int taskId);

    boolean g();

    void c();
}
