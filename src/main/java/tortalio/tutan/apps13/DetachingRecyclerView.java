package tortalio.tutan.apps13;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that detaches its Adapter when it is removed from the window.
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after super.onDetachedFromWindow(), so base detach logic still sees the adapter.
     * Passing true also removes and recycles the current item views. A caller must set the adapter
     * again after re-attaching.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Drop the adapter when the RecyclerView is removed from the View tree.
        swapAdapter (null, true);
    }
}
