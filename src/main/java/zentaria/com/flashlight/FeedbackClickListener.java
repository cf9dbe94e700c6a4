/*
 * Handles the dislike button: it tracks the choice, builds a mailto intent with a fixed subject
 * and an empty body, opens it through a chooser titled with a thanks string, and then cancels the
 * dialog.
 */
package zentaria.com.flashlight;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.wazirdevs.flashlighthb.R;

/**
 * Dialog negative button click handler for 'dislike' action
 */
class FeedbackClickListener implements DialogInterface.OnClickListener {

    final FlashlightActivity activity;

    FeedbackClickListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.trackEvent("DislikeIt", "CustomRate", "CustomRate");
        // ACTION_SENDTO with a mailto URI limits the offered targets to apps that handle mail.
        Intent feedback = new Intent(Intent.ACTION_SENDTO);
        feedback.setData(Uri.parse("mailto:feedback@mail.example"));
        feedback.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Flashlight zentaria.com.flashlight");
        feedback.putExtra(Intent.EXTRA_TEXT, "");
        // If no activity can take the intent, the exception is caught, so the dialog is still
        // cancelled below.
        try {
            this.activity.startActivity(Intent.createChooser(feedback, this.activity.getApplicationContext().getResources().getString(R.string.rate_dislike_thanks)));
        } catch (ActivityNotFoundException e) {
            // cannot send email for some reason
        }
        dialogInterface.cancel();
    }
}
