/*
 * Queues tasks that arrive while q_2 reports no connection and settles them later. e() calls
 * m_2.a_2.a.d with the app context and queues the task once. b() drains the queue against the B_2
 * from q_2. c() pulls h_2's tasks into the queue and calls m_2.a_2.a.d again when not connected.
 * Every access to the list, except g()'s unlocked empty check, holds its monitor.
 */
package com.liulishuo.filedownloader;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import util.Logger;

public final class y_2 extends e_2 implements t_2 {

    /**
     * Pending tasks; the list is also the monitor guarding them.
     */
    private final ArrayList<a_2.a_3> b = new ArrayList<>();

    @Override
    public final void b() {
        final u_2 database = q_2.b().d();

        synchronized (b) {

            // Snapshot and clear under the lock so each queued task is handled once per drain.
            final List<a_2.a_3> tasks = (List<a_2.a_3>) b
                    .clone();
            b.clear();

            final B_2 taskDatabase = (B_2) database;
            // Ids from B_2.c() are copied so that ids of tasks passing a(taskId) are added without
            // duplicates and written back with d().
            final ArrayList<Integer> existTasksId = new ArrayList<>(taskDatabase.c());

            for (a_2.a_3 t : tasks) {
                final int taskId = t.c();
                if (taskDatabase.a(taskId)) {
                    ((c) t.h()).new a_2().a();
                    if (!existTasksId.contains(taskId)) {
                        existTasksId.add(taskId);
                    }
                } else {
                    t.b();
                }
            }

            taskDatabase.d(existTasksId);
        }
    }

    @Override
    public final void c() {
        // Only when d() returns 3 and h_2 holds tasks are they queued and, if not connected,
        // m_2.a_2.a.d called; otherwise a nonzero count is just logged.
        if (d() == 3) {
            final u_2 database = q_2.b().d();
            h_2 instance = h_2.a_2.a;
            if (instance.h() > 0) {
                synchronized (b) {
                    h_2.a_2.a.d(b);
                    for (a_2.a_3 t : b) {
                        t.a();
                    }

                    ((B_2) database).b();
                }

                try {
                    q_2 downloader = q_2.b();
                    if (!downloader.e()) {
                        m_2.a_2.a.d(AppContext.get());
                    }
                } catch (IllegalStateException e) {
                    Logger.warn(this,
                            "restart service failed, you may need to restart downloading manually when the app comes back to foreground");
                }
            }
        } else {
            h_2 instance = h_2.a_2.a;
            if (instance.h() > 0) {
                Logger.warn(this,
                        "file download service has be unbound but the size of active tasks are not empty %d ",
                        h_2.a_2.a.h());
            }
        }
    }

    public boolean e(a_2.a_3 task) {
        q_2 downloader = q_2.b();
        if (!downloader.e()) {
            synchronized (b) {
                // Rechecked under the lock so a connection made meanwhile sends the task down the
                // unqueued path.
                downloader = q_2.b();
                if (!downloader.e()) {
                    m_2.a_2.a.d(AppContext.get());
                    if (!b.contains(task)) {
                        ((c) task).a();
                        b.add(task);
                    }

                    return true;
                }
            }
        }

        g(task);
        return false;
    }

    public void g(a_2.a_3 task) {
        if (!b.isEmpty()) {
            synchronized (b) {
                b.remove(task);
            }
        }
    }

    public final boolean f(a_2.a_3 task) {
        synchronized (b) {
            return !b.isEmpty() && b.contains(task);
        }
    }
}
