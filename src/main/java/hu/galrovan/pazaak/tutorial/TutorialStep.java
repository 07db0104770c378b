package hu.galrovan.pazaak.tutorial;

/**
 * Holds four ids set by the constructor. Fields are public, so callers may change them later.
 */
public class TutorialStep {

    public int anchor;
    public int drawable;
    public int bubble;
    public int hintTextId;

    /**
     * Hint bubble definition
     * @param anchor id of view to show hint bubble for
     * @param drawable id of drawable used by the hint
     * @param bubble id of the bubble
     * @param hintTextId id of string to show as hint
     */
    public TutorialStep(int anchor, int drawable, int bubble, int hintTextId) {
        super();
        this.anchor = anchor;
        this.drawable = drawable;
        this.bubble = bubble;
        this.hintTextId = hintTextId;
    }
}
