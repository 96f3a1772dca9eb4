/*
 * Shows one photo with its title and caption, all taken from the argument bundle set by
 * newInstance. The photo is loaded through the shared BitmapCache. The view's tag holds the
 * awaited path until the image is shown. setCaptionsVisible writes the caption state back into the
 * arguments, so a view built later starts in that state.
 */
package tortalio.tutan.apps13;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Keys of the argument bundle, which the system keeps when it recreates the fragment.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Set only by newInstance; onCreateView falls back to the application's cache when it is null.
     */
    private BitmapCache cache;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, BitmapCache cache) {
        Bundle arguments = new Bundle();
        arguments.putString(ASSET_PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        // The cache is held in a field rather than in the bundle.
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        // A fragment recreated by the system was handed no cache.
        if (cache == null) {
            cache = BitmapCache.getInstance(getActivity());
        }

        String assetPath = arguments.getString(ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag is set before the load so that ImageLoadCallback can recognise this view. On a
        // cache hit, the drawable is applied at once and the tag is cleared, just as the callback
        // does.
        photo.setTag(assetPath);
        BitmapDrawable drawable = cache.loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // The long-press menu is the activity's.
        getActivity().registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(arguments.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(arguments.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // The value comes from the arguments, so a view rebuilt after setCaptionsVisible shows the
        // latest choice.
        captionPanel.setVisibility(arguments.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, setCaptionsVisible only updates the arguments.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. Before the view
     * exists the value is kept for onCreateView.
     */
    public void setCaptionsVisible(final boolean visible, boolean animate) {
        // The arguments are updated first, even when there is no view yet.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        final View panel = captionPanel;
        if (panel == null) {
            return;
        }
        // Any running fade is cancelled, so its end action cannot later overwrite the new state.
        panel.animate().cancel();
        if (!animate) {
            panel.setAlpha(1f);
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        if (visible) {
            // When showing, the panel becomes visible but transparent, so that it can fade in from
            // 0.
            panel.setAlpha(0f);
            panel.setVisibility(View.VISIBLE);
        }
        // When hiding, the panel stays visible while it fades to 0. The end action then sets GONE
        // and restores alpha 1, so a later show without animation is opaque.
        panel.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                panel.setVisibility(visible ? View.VISIBLE : View.GONE);
                panel.setAlpha(1f);
            }
        });
    }
}
