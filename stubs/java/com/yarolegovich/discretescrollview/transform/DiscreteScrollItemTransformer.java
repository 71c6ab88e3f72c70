// Stand-in for com.yarolegovich:discrete-scrollview (transform.DiscreteScrollItemTransformer): the hook
// DiscreteScrollView calls for each visible item with its distance from the centre (-1..1).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
