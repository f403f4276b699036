/*
 * Assembles activity-level objects by direct construction: an AccountRepository backed by an
 * AccountService that is bound to the app's account type string resource, and a SubscriptionModel
 * built from an event subscriber and two interactors. Every call builds new instances, and nothing
 * is kept between calls.
 */
package app.di2

import android.app.Activity
import account.AccountDataRepository
import app.interactor.GetItems
import app.interactor.GetUserSettings
import app.repository.AccountRepository
import events.ViewSubscriber
import local.account.AccountService
import presentation.SubscriptionModel
import com.poweriotsolutions.powernav.R

class ActivityModule(
    val activity: Activity
) {

    /**
     * The app's accounts (of its account type) in the system AccountManager, on the given activity.
     */
    fun provideAppComponent(context: Activity): AccountRepository = AccountDataRepository(
            AccountService(context, context.getString(R.string.account_type))
    )

    fun provideSubscriptionModel(
            eventSubscriber: ViewSubscriber,
            getAllUnits: GetItems,
            loadSettings: GetUserSettings
    ): SubscriptionModel {
        return SubscriptionModel(
                eventSubscriber = eventSubscriber,
                getAllUnits = getAllUnits,
                loadSettings = loadSettings
        )
    }
}
