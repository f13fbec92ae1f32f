/*
 * Names three finder-pattern corners plus NONE and maps each to a QRCodeConfig position code: LT
 * and the default give middle, LD bottom, RT top, and only NONE reports detectedArea false.
 */
package com.selnotec.imageeditor.modules.zxing;

public enum DetectLocation {
    LT(){
        @Override
        public int getPosition() {
            return QRCodeConfig.POSTION_MIDDLE;
        }
    },
    LD(){
        @Override
        public int getPosition() {
            return QRCodeConfig.POSTION_BOTTOM;
        }
    },
    RT(){
        @Override
        public int getPosition() {
            return QRCodeConfig.POSTION_TOP;
        }
    },
    NONE(){
        @Override
        public boolean detectedArea() {
            return false;
        }
    };
    public boolean detectedArea() {
        return true;
    }

    public int getPosition() {
        return QRCodeConfig.POSTION_MIDDLE;
    }
}
