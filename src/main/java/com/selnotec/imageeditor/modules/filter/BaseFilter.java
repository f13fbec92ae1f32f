/*
 * Holds the state and getters behind every FilterItem. Subclasses set type in their constructors
 * and supply filterBitmap, while name, index and intensity live here. The index is the number
 * FilterEnum hands out and later uses to look a filter up.
 */
package com.selnotec.imageeditor.modules.filter;

abstract public class BaseFilter implements FilterItem {

    public static final int TYPE_PHOTO = 0;

    public static final int TYPE_GPU = TYPE_PHOTO + 1;

    /**
     * Stays at the int default 0, which equals TYPE_PHOTO, until a subclass constructor or setType
     * changes it.
     */
    protected int type;
    protected String name;
    protected int filterIndex;
    /**
     * Starts at the middle (50) until setIntensity is called; GpuImageFilter passes it to the
     * adjuster on every run.
     */
    protected int intensity = 50;

    public BaseFilter(String name, int filterIndex) {
        this.name = name;
        this.filterIndex = filterIndex;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public String getFilterName() {
        return name;
    }

    @Override
    public int getType() {
        return type;
    }

}
