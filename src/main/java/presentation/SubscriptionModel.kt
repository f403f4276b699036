package presentation

import app.interactor.GetItems
import app.interactor.GetUserSettings
import events.ViewSubscriber

/** Provided by ActivityModule.provideSubscriptionModel; nothing reads it. */
class SubscriptionModel(
    val eventSubscriber: ViewSubscriber,
    val getAllUnits: GetItems,
    val loadSettings: GetUserSettings
)
