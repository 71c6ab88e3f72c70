// Stand-in for com.yarolegovich:discrete-scrollview (DiscreteScrollView), which Maven Central does not serve:
// a horizontal carousel over RecyclerView that centres one item at a time, applies an item transformer
// while scrolling and reports the centred item. Only the members the app calls.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private DiscreteScrollItemTransformer itemTransformer;
    private final List<OnItemChangedListener<ViewHolder>> onItemChangedListeners = new ArrayList<>();
    private int currentPosition = NO_POSITION;
    private int pendingPosition = NO_POSITION;

    public DiscreteScrollView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            // the carousel moves only to centre an item: a card taking focus does not scroll it
            @Override
            public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child,
                    @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
                return false;
            }
        };
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        setHasFixedSize(true);
        // one item per fling until setSlideOnFling(true)
        setSnapHelper(new PagerSnapHelper());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    notifyIfCurrentItemChanged();
                }
            }
        });
    }

    private void setSnapHelper(SnapHelper helper) {
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        snapHelper = helper;
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformation();
    }

    /**
     * With true a fling may pass several items before the carousel settles; with false it moves one.
     */
    public void setSlideOnFling(boolean result) {
        setSnapHelper(result ? new LinearSnapHelper() : new PagerSnapHelper());
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<ViewHolder> onItemChangedListener) {
        onItemChangedListeners.add(onItemChangedListener);
    }

    /**
     * Jumps so that the item at position is centred, and reports it once laid out.
     */
    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        layoutManager.scrollToPositionWithOffset(position, 0);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        // side padding lets the first and the last item reach the centre; a layout request made
        // here is dropped when this layout ends, so the children are laid out again with it now
        int childWidth = getChildAt(0).getWidth();
        int sidePadding = Math.max(0, (getWidth() - childWidth) / 2);
        if (sidePadding != getPaddingLeft() || sidePadding != getPaddingRight()) {
            setPadding(sidePadding, getPaddingTop(), sidePadding, getPaddingBottom());
            if (pendingPosition == NO_POSITION) {
                pendingPosition = Math.max(currentPosition, 0);
            }
            layoutManager.scrollToPositionWithOffset(pendingPosition, 0);
            super.onLayout(changed, l, t, r, b);
        }
        pendingPosition = NO_POSITION;
        applyItemTransformation();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            post(this::notifyIfCurrentItemChanged);
        }
    }

    private View findCenteredChild() {
        int center = getWidth() / 2;
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            // -1 one item to the left of the centre, 0 centred, 1 one item to the right
            float position = ((child.getLeft() + child.getRight()) / 2f - center) / child.getWidth();
            position = Math.max(-1f, Math.min(1f, position));
            itemTransformer.transformItem(child, position);
        }
    }

    private void notifyIfCurrentItemChanged() {
        View centered = findCenteredChild();
        if (centered == null) {
            return;
        }
        ViewHolder holder = getChildViewHolder(centered);
        int position = holder.getAdapterPosition();
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        for (OnItemChangedListener<ViewHolder> listener : onItemChangedListeners) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}
