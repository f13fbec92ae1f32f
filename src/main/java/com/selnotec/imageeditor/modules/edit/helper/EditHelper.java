package com.selnotec.imageeditor.modules.edit.helper;

/**
 * A tool panel of the editor: show() puts it on screen, hide() takes it off and resets the editor.
 */
public interface EditHelper {
    /**
     * Implementations add their view only once, so show may be called while already shown.
     */
    void show();

    void hide();
}
