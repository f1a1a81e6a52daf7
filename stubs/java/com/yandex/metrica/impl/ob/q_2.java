// Stand-in for AppMetrica's billing provider (a shrunk name in its billing module): the executors, storage,
// updater and sender that app.billing.BillingManager hands out.
package com.yandex.metrica.impl.ob;

import java.util.concurrent.Executor;

public interface q_2 {
    Executor a();

    Executor c();

    t_2 d();

    s_2 e();

    v_2 f();
}
