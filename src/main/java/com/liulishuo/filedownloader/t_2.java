/*
 * Empty marker interface; y_2 implements it and q_2.c() returns it typed as t_2.
 */
package com.liulishuo.filedownloader;

public interface t_2 {
}
