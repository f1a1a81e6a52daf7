// Stand-in for AppMetrica's billing task (the runnable its billing module posts to an executor).
package tasks;

public abstract class BillingTask implements Runnable {
    public abstract void perform();

    @Override
    public void run() {
        perform();
    }
}
