/*
 * Sets up a Play Billing connection from a configuration handed in earlier. a(p_2) stores the
 * configuration. b() takes a snapshot of it and, only when one is present, queues a task on
 * setupExecutor. That task builds a BillingClient with a PurchaseListener and pending purchases
 * enabled, then starts its connection with a BillingStateListener. The listener gets this object
 * as its q_2, both executors and a PurchaseStore over the same client, so a() must run before b()
 * for any connection to start.
 */
package app.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.yandex.metrica.impl.ob.p_2;
import com.yandex.metrica.impl.ob.q_2;
import com.yandex.metrica.impl.ob.r_2;
import com.yandex.metrica.impl.ob.s_2;
import com.yandex.metrica.impl.ob.t_2;
import com.yandex.metrica.impl.ob.v_2;

import java.util.concurrent.Executor;

import tasks.BillingTask;

public class BillingManager implements r_2, q_2 {

    private final Context context;

    private final Executor executor;

    private p_2 config;

    private final Executor setupExecutor;

    private final s_2 storage;

    private final v_2 updater;

    private final t_2 sender;

    public BillingManager(Context context, Executor executor, Executor setupExecutor, s_2 storage, v_2 updater, t_2 sender) {
        this.context = context;
        this.executor = executor;
        this.setupExecutor = setupExecutor;
        this.storage = storage;
        this.updater = updater;
        this.sender = sender;
    }

    @Override
    public Executor c() {
        return this.setupExecutor;
    }

    @Override
    public s_2 e() {
        return this.storage;
    }

    @Override
    public v_2 f() {
        return this.updater;
    }

    /**
     * Synchronized writer; b() copies the field into a local once, so a later call here does not
     * change a task that is already queued.
     */
    @Override
    public synchronized void a(p_2 config) {
        this.config = config;
    }

    @Override
    public void b() {
        // When no configuration has been set, the call does nothing and nothing is retried later.
        final p_2 currentConfig = this.config;
        if (currentConfig != null) {
            this.setupExecutor.execute(new BillingTask() {
                @Override
                public void perform() {
                    BillingClient billingClient = BillingClient.newBuilder(BillingManager.this.context).setListener(new PurchaseListener()).enablePendingPurchases().build();
                    billingClient.startConnection(new BillingStateListener(currentConfig, BillingManager.this.executor, BillingManager.this.setupExecutor, billingClient, BillingManager.this, new PurchaseStore(billingClient)));
                }
            });
        }
    }

    @Override
    public t_2 d() {
        return this.sender;
    }

    @Override
    public Executor a() {
        return this.executor;
    }
}
