/*
 * Enum of ten fonts, each with a name, a download path, a selected flag and an index equal to its
 * ordinal. FONT1 has an empty path and starts selected; the others use paths under fonts/.
 */
package com.selnotec.imageeditor.bean;

public enum  FontBean {
    /**
     * 系统自带字体
     */
    FONT1("font1","",true,0),
    /**
     * 网络下载字体
     */
    FONT2("font2","fonts/font2.ttf",false,1),
    FONT3("font3","fonts/font3.ttf",false,2),
    FONT4("font4","fonts/font4.ttf",false,3),
    FONT5("font5","fonts/font5.ttf",false,4),
    FONT6("font6","fonts/font6.ttf",false,5),
    FONT7("font7","fonts/font7.ttf",false,6),
    FONT8("font8","fonts/font8.ttf",false,7),
    FONT9("font9","fonts/font9.ttf",false,8),
    FONT10("font10","fonts/font10.ttf",false,9);
    public String fileName;
    /** Path on the app's server, whose base URL is R.string.webdir. */
    public String downPath;
    /**
     * The fields are public and not final, so a change to isSelected is seen by every user of that
     * constant for the life of the process.
     */
    public boolean isSelected;
    public int index;
    FontBean(String fileName, String downPath, boolean isSelected, int index) {
        this.fileName = fileName;
        this.downPath = downPath;
        this.isSelected = isSelected;
        this.index = index;
    }
}
