/*
 * Receives the text from the help-us dialog opened by CardClickHandler; non-empty text closes the
 * dialog, goes to the page's submitFeedback and is confirmed with a short toast, while empty or
 * null text leaves the dialog open.
 */
package app.aftercall;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

final class HelpUsListener implements com.calldorado.ui.dialogs.nD {
    final CardClickHandler cardClickHandler;

    HelpUsListener(CardClickHandler handler) {
        this.cardClickHandler = handler;
    }

    @Override
    public final void KbT(Dialog dialog, String text) {
        if (!TextUtils.isEmpty(text)) {
            dialog.dismiss();
            cardClickHandler.cardsViewPage.submitFeedback(text);
            Toast.makeText(cardClickHandler.cardsViewPage.context, CDLOtherStringResources.getInstance(cardClickHandler.cardsViewPage.context).feedbackSubmittedText, 0).show();
        }
    }
}
