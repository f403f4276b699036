package app.di2

import android.app.Activity
import account.AccountDataRepository
import app.interactor.GetItems
import app.interactor.GetUserSettings
import app.repository.AccountRepository
import event.ViewSubscriber
import local.NetworkLocal
import presentation.SubscriptionModel

class ActivityModule(
    val activity: Activity
) {

    /**
     * This reads the server from a new NetworkLocal built on the given context, not on the
     * activity property, once at creation.
     */
    fun provideAppComponent(context: Activity): AccountRepository = AccountDataRepository(
            NetworkLocal(context).getServer()
    )

    /**
     * Arguments are passed by name, so their order here does not matter.
     */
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
