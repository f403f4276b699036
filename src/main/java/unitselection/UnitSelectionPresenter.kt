package unitselection

/** Handed out by the app graph (AppComponent.getUnitSelectionPresenter); nothing reads it. */
class UnitSelectionPresenter
