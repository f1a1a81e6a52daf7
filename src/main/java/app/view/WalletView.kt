/*
 * showError carries no message; the balance arrives as text ready to show.
 */
package app.view

import app.model.WalletTransaction

/**
 * The wallet screen as its presenter reports to it: the coin balance, a page of the coin log, and
 * a failed request.
 */
interface WalletView {
    fun showError()
    fun showCoins(coins: String)
    fun showLogs(logsList: List<WalletTransaction>)
}
