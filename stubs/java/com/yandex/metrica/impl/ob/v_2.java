// Stand-in for AppMetrica's billing updater (a shrunk name in its billing module); nothing reads it here.
package com.yandex.metrica.impl.ob;

public interface v_2 {
}
