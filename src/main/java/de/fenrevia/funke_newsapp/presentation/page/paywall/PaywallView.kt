/*
 * Lists the screen actions a paywall presenter can call: drawing a PaywallViewModel and starting
 * the purchase and login flows.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall

import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView

interface PaywallView: PresenterView {
    fun purchaseAccess()
    fun draw(paywallViewModel: PaywallViewModel)
    fun startPlusProductPurchaseFlow()
    fun openTestPeriodLoginScreen()
    fun loginAndStartTestPhase()
    fun loginAndRead()
}
