// Stand-in for AppMetrica's billing storage (a shrunk name in its billing module); nothing reads it here.
package com.yandex.metrica.impl.ob;

public interface s_2 {
}
