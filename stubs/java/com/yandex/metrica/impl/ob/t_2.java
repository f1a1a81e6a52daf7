// Stand-in for AppMetrica's billing event sender (a shrunk name in its billing module); nothing reads it here.
package com.yandex.metrica.impl.ob;

public interface t_2 {
}
