// Stand-in for AppMetrica's billing monitor (a shrunk name in its billing module): it takes a configuration
// and starts the billing connection.
package com.yandex.metrica.impl.ob;

public interface r_2 {
    void a(p_2 config);

    void b();
}
