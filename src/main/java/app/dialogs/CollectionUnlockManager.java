package app.dialogs;

import android.view.View;

import com.simple.business.game.edit.EditImageManager;

/**
 * Yes-button action of the split-group confirm dialog: leaves group mode and puts every piece
 * back in play.
 */
public final class CollectionUnlockManager implements View.OnClickListener {
    public static final CollectionUnlockManager INSTANCE = new CollectionUnlockManager();

    private CollectionUnlockManager() {
    }

    @Override
    public void onClick(View view) {
        EditImageManager.INSTANCE.resetSplitGroup();
    }
}
