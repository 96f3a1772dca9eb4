package tortalio.tutan.apps13;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The detail screens' pager; it remembers the page it was sent to until that page is selected.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * The page asked for by setCurrentPage; the activities clear it in onPageSelected.
     */
    public Integer pendingPage;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int page, boolean smoothScroll) {
        pendingPage = page;
        setCurrentItem(page, smoothScroll);
    }
}
