package navigator;

import android.content.Context;

/**
 * Supplies the tab strip's titles (and an optional indicator) for CommonNavigator.
 */
public abstract class NavigatorAdapter {

    public abstract int getCount();

    public abstract NavigatorTitleView getTitleView(Context context, int index);

    /**
     * The indicator is optional, per the class note.
     */
    public abstract NavigatorIndicator getIndicator(Context context);
}
