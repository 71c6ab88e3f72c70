package app.dialogs;

import android.view.View;

import com.simple.business.game.edit.EditImageManager;

/**
 * Yes-button action of the split-group confirm dialog: leaves group mode and puts every piece
 * back in play.
 */
public final class ResetSplitGroupListener implements View.OnClickListener {
    public static final ResetSplitGroupListener INSTANCE = new ResetSplitGroupListener();

    private ResetSplitGroupListener() {
    }

    @Override
    public void onClick(View view) {
        EditImageManager.INSTANCE.resetSplitGroup();
    }
}
