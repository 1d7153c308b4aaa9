/*
 * Receives the time chosen in the reminder dialog and only logs it; no reminder is scheduled here.
 */
package app.aftercall;

import com.calldorado.ui.dialogs.DialogHandler;

final class ReminderListener implements DialogHandler.ReminderCallback {
    final CardClickHandler cardClickHandler;

    ReminderListener(CardClickHandler handler) {
        this.cardClickHandler = handler;
    }

    @Override
    public final void jaG(long millis) {
        Logger.log("CardsViewPage", "millis " + millis);
    }
}
