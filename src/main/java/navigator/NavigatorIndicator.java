package navigator;

/**
 * A view drawn under the tab titles to mark the selected page.
 */
public interface NavigatorIndicator {
}
