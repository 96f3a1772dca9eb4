package tortalio.tutan.apps13.ads;

/**
 * Where an ad is shown.
 */
public enum AdPlacement {
    CONTENT
}
