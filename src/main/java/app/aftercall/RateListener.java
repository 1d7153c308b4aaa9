/*
 * Handles the two outcomes of the rating dialog opened by CardClickHandler, storing the star value
 * as an int in the shared rating model. jaG submits at once with an empty comment, shows a toast
 * and logs a stats event unless this was a manual search. PDq instead opens a comment dialog whose
 * RateSubmitListener later submits the rating together with the comment.
 */
package app.aftercall;

import android.app.Activity;
import android.widget.Toast;

import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.dialogs.DialogHandler;

final class RateListener implements com.calldorado.ui.dialogs.jaG {
    final CardClickHandler cardClickHandler;
    final com.calldorado.ui.views.XSx ratingView;

    RateListener(CardClickHandler handler, com.calldorado.ui.views.XSx rating) {
        this.cardClickHandler = handler;
        this.ratingView = rating;
    }

    @Override
    public final void jaG(float rating) {
        // The cast truncates toward zero, so a rating of 3.5 is stored as 3.
        this.ratingView.d((int) rating);
        this.cardClickHandler.cardsViewPage.submitRating(this.ratingView.a(), "");
        Toast.makeText(this.cardClickHandler.cardsViewPage.context, CDLOtherStringResources.getInstance(this.cardClickHandler.cardsViewPage.context).feedbackSubmittedText, 0).show();
        if (!this.cardClickHandler.cardsViewPage.getCallData(this.cardClickHandler.cardsViewPage.context).isManualSearch()) {
            StatsReceiver.g(this.cardClickHandler.cardsViewPage.context, "aftercall_click_rate_submit");
        }
    }

    @Override
    public final void PDq(float rating) {
        this.ratingView.d((int) rating);
        // Without an Activity context the comment dialog is not shown and nothing is submitted.
        if (this.cardClickHandler.cardsViewPage.context instanceof Activity) {
            Activity activity = (Activity) this.cardClickHandler.cardsViewPage.context;
            this.cardClickHandler.cardsViewPage.getCallData(this.cardClickHandler.cardsViewPage.context).isManualSearch();
            DialogHandler.z(activity, new RateSubmitListener(this));
        }
    }
}
