package alarm

import notifications.type.NotificationEditorDependencies
import notifications.type.NotificationEditorViewModel

/**
 * The editor of an alarm (SOS) notification: name, units and event registration.
 */
class AlarmViewModel(dependencies: NotificationEditorDependencies) : NotificationEditorViewModel(dependencies)
