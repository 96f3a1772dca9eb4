package tortalio.tutan.apps13;

/**
 * Told when a photo of a grid is tapped.
 */
public interface PhotoClickListener {

    /**
     * @param index Position of the tapped photo
     */
    void openPhotoDetail(int index);
}
