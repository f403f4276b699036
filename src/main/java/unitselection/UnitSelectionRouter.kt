package unitselection

/** Handed out by the app graph (AppComponent.unitSelectionRouter); nothing reads it. */
class UnitSelectionRouter
