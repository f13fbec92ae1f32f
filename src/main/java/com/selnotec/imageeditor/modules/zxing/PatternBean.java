/*
 * Lists selectable QR pattern types, each with a display label, an initial selected flag and a
 * drawable selector; only DEFAULT starts selected.
 */
package com.selnotec.imageeditor.modules.zxing;

import com.selnotec.imageeditor.R;

public enum PatternBean {
    DEFAULT("默认", true, R.drawable.selector_qrcode_pattern_default),
    PERSONCARD("名片", false, R.drawable.selector_qrcode_pattern_card),
    WIFI("wifi", false, R.drawable.selector_qrcode_pattern_wifi),
    SITE("网址", false, R.drawable.selector_qrcode_pattern_net),
    ADDRESS("地址", false, R.drawable.selector_qrcode_pattern_address);
    /**
     * Fields are public and mutable on shared enum constants, so changes are seen everywhere.
     */
    public String name;
    public boolean isSelected;
    public int drawableId;
    private PatternBean(String name, boolean isSelected, int drawableId){
        this.name = name;
        this.isSelected = isSelected;
        this.drawableId = drawableId;
    }

}
