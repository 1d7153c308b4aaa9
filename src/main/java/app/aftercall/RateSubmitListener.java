/*
 * Finishes the comment path started by RateListener.PDq: stores the comment in the shared rating
 * model, submits it with the star value stored earlier and shows the feedback toast; no stats
 * event is logged here.
 */
package app.aftercall;

import android.widget.Toast;

final class RateSubmitListener implements com.calldorado.ui.dialogs.KbT {
    final app.aftercall.RateListener rateListener;

    RateSubmitListener(app.aftercall.RateListener listener) {
        this.rateListener = listener;
    }

    @Override
    public final void XSx(String comment) {
        this.rateListener.ratingView.c(comment);
        this.rateListener.cardClickHandler.cardsViewPage.submitRating(this.rateListener.ratingView.a(), this.rateListener.ratingView.b());
        Toast.makeText(this.rateListener.cardClickHandler.cardsViewPage.context, CDLOtherStringResources.getInstance(this.rateListener.cardClickHandler.cardsViewPage.context).feedbackSubmittedText, 0).show();
    }
}
