// Stand-in for LitePal's org.litepal.crud.LitePalSupport: an entity base class whose fields are
// kept in one Android SQLite table per class (see org.litepal.LitePal).
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * LitePal's real class also offers update, saveOrUpdate and more.
 */
public class LitePalSupport {

    /** Inserts the row, or updates it when this object was saved or loaded before; fills the id field. */
    public boolean save() {
        return LitePal.saveEntity(this);
    }

    /** Deletes this object's row; returns the number of rows removed. */
    public int delete() {
        long id = LitePal.idOf(this);
        return id > 0 ? LitePal.delete(getClass(), id) : 0;
    }

    public boolean isSaved() {
        return LitePal.idOf(this) > 0;
    }
}
