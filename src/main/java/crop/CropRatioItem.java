package crop;

/**
 * One entry of the crop ratio strip: a title and a width/height ratio (-1 = free).
 */
public class CropRatioItem {
    private String title;
    /**
     * Width divided by height, e.g. 16:9 is about 1.78. -1 marks free cropping.
     */
    private float ratio;
    /**
     * The only field that can change after construction.
     */
    private boolean selected;

    public CropRatioItem(String title, float ratio, boolean selected) {
        this.title = title;
        this.ratio = ratio;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
