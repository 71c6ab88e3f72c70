/*
 * Package-private interface with three no-argument methods: one boolean query and two actions.
 */
package com.liulishuo.filedownloader;

interface r_2 {

    boolean b();

    void a();

    void c();
}
