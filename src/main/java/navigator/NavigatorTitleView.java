package navigator;

/**
 * A tab title told how far its page is entering or leaving (percent 0..1).
 */
public interface NavigatorTitleView {

    /**
     * enterPercent runs 0..1 as the page comes in; leftToRight gives the scroll direction.
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
