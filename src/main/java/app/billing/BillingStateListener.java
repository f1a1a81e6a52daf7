/*
 * Holds everything for one connection attempt started by BillingManager.b(): the configuration
 * snapshot taken at that call, both executors, the client being connected, the BillingManager
 * passed as its q_2, and a PurchaseStore built on that same client.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.yandex.metrica.impl.ob.p_2;
import com.yandex.metrica.impl.ob.q_2;

import java.util.concurrent.Executor;

class BillingStateListener implements BillingClientStateListener {

    private final p_2 config;

    private final Executor executor;

    private final BillingClient billingClient;

    private final Executor setupExecutor;

    private final PurchaseStore purchaseStore;

    private final q_2 provider;

    BillingStateListener(p_2 config, Executor executor, Executor setupExecutor, BillingClient billingClient, q_2 provider, PurchaseStore purchaseStore) {
        this.config = config;
        this.executor = executor;
        this.setupExecutor = setupExecutor;
        this.billingClient = billingClient;
        this.provider = provider;
        this.purchaseStore = purchaseStore;
    }
}
