// Stand-in for AppMetrica's billing configuration (a shrunk name in its billing module); nothing reads it here.
package com.yandex.metrica.impl.ob;

public interface p_2 {
}
