/*
 * Maps an editor intensity from 0 to 100 onto the one main parameter of each supported GPUImage
 * filter. FilterAdjuster wraps a single filter. Both canAdjust and adjust go through the same
 * instanceof chain in set, so the list of adjustable filters and the list of mapped parameters
 * cannot drift apart. A probe call only reports whether a branch matched. A real call also writes
 * the scaled value into the wrapped filter.
 */
package com.selnotec.imageeditor.util;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

/**
 * Maps a 0..100 intensity onto the main parameter of the GPUImage filters the editor uses.
 */
public class GPUImageFilterTools {

    /**
     * Binds one filter instance for its whole life; to adjust a different filter, create a new
     * adjuster.
     */
    public static class FilterAdjuster {
        /**
         * The adjuster changes this object in place through its setters and never replaces it, so
         * whoever renders with this filter sees the new values.
         */
        private final GPUImageFilter filter;

        /**
         * A null filter is accepted: no instanceof test matches, so canAdjust returns false and
         * adjust does nothing.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /** True for filters with a parameter adjust() sets. */
        public boolean canAdjust() {
            // The percent passed here is ignored because probe is true; only the branch match
            // matters, and no setter runs.
            return set(filter, 0, true);
        }

        /** Sets the filter's parameter from percent (0..100); does nothing for other filters. */
        public void adjust(int percent) {
            set(filter, percent, false);
        }

        /**
         * Linear interpolation with no clamping. For example, range(25, 0, 2) gives 0 + 2 * 25 /
         * 100 = 0.5. A p outside 0..100 extrapolates, so range(150, -4, 4) gives 8.
         */
        private static float range(int p, float start, float end) {
            return start + (end - start) * p / 100f;
        }

        /**
         * Tests run top to bottom and the first match wins. If one of these filter classes extends
         * another listed here, the subclass must come before its superclass or the superclass
         * branch will catch it.
         */
        private static boolean set(GPUImageFilter f, int p, boolean probe) {
            if (f instanceof GPUImageSharpenFilter) {
                // The range is centred on zero, so percent 50 gives sharpness 0. Percent 0 gives
                // -4 and percent 100 gives 4.
                if (!probe) ((GPUImageSharpenFilter) f).setSharpness(range(p, -4.0f, 4.0f));
            } else if (f instanceof GPUImageContrastFilter) {
                if (!probe) ((GPUImageContrastFilter) f).setContrast(range(p, 0.0f, 2.0f));
            } else if (f instanceof GPUImageBrightnessFilter) {
                if (!probe) ((GPUImageBrightnessFilter) f).setBrightness(range(p, -1.0f, 1.0f));
            } else if (f instanceof GPUImageSaturationFilter) {
                if (!probe) ((GPUImageSaturationFilter) f).setSaturation(range(p, 0.0f, 2.0f));
            } else if (f instanceof GPUImageGammaFilter) {
                if (!probe) ((GPUImageGammaFilter) f).setGamma(range(p, 0.0f, 3.0f));
            } else if (f instanceof GPUImageExposureFilter) {
                // Percent 50 gives exposure 0; each percent step moves the exposure by 0.2.
                if (!probe) ((GPUImageExposureFilter) f).setExposure(range(p, -10.0f, 10.0f));
            } else if (f instanceof GPUImageHueFilter) {
                // The hue is given in degrees: percent 25 gives 90.
                if (!probe) ((GPUImageHueFilter) f).setHue(range(p, 0.0f, 360.0f));
            } else if (f instanceof GPUImageRGBFilter) {
                // Only the red channel is driven by the percent; green and blue keep whatever the
                // filter already holds.
                if (!probe) ((GPUImageRGBFilter) f).setRed(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageWhiteBalanceFilter) {
                // The temperature runs from 2000 to 8000, so percent 50 gives 5000.
                if (!probe) ((GPUImageWhiteBalanceFilter) f).setTemperature(range(p, 2000.0f, 8000.0f));
            } else if (f instanceof GPUImageMonochromeFilter) {
                if (!probe) ((GPUImageMonochromeFilter) f).setIntensity(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageColorMatrixFilter) {
                // sepia tone
                if (!probe) ((GPUImageColorMatrixFilter) f).setIntensity(range(p, 0.0f, 2.0f));
            } else if (f instanceof GPUImageHazeFilter) {
                if (!probe) ((GPUImageHazeFilter) f).setDistance(range(p, -0.3f, 0.3f));
            } else if (f instanceof GPUImageSolarizeFilter) {
                if (!probe) ((GPUImageSolarizeFilter) f).setThreshold(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageVibranceFilter) {
                if (!probe) ((GPUImageVibranceFilter) f).setVibrance(range(p, -1.2f, 1.2f));
            } else if (f instanceof GPUImageLuminanceThresholdFilter) {
                if (!probe) ((GPUImageLuminanceThresholdFilter) f).setThreshold(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImagePixelationFilter) {
                // The pixel size never falls below 1: percent 0 gives 1 and percent 100 gives 100.
                if (!probe) ((GPUImagePixelationFilter) f).setPixel(range(p, 1.0f, 100.0f));
            } else if (f instanceof GPUImageHalftoneFilter) {
                // The lower bound is 0.001 rather than 0, so percent 0 still yields a nonzero
                // width.
                if (!probe) ((GPUImageHalftoneFilter) f).setFractionalWidthOfAPixel(range(p, 0.001f, 0.1f));
            } else if (f instanceof GPUImageCrosshatchFilter) {
                if (!probe) ((GPUImageCrosshatchFilter) f).setCrossHatchSpacing(range(p, 0.01f, 0.06f));
            } else if (f instanceof GPUImageSobelThresholdFilter) {
                if (!probe) ((GPUImageSobelThresholdFilter) f).setThreshold(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageSobelEdgeDetectionFilter) {
                if (!probe) ((GPUImageSobelEdgeDetectionFilter) f).setLineSize(range(p, 0.0f, 5.0f));
            } else if (f instanceof GPUImageToonFilter) {
                if (!probe) ((GPUImageToonFilter) f).setThreshold(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImagePosterizeFilter) {
                // The cast truncates the value. Percent 50 gives 1 + 49 * 0.5 = 25.5, which
                // becomes 25 levels, and the result is at least 1 for any percent from 0 to 100.
                if (!probe) ((GPUImagePosterizeFilter) f).setColorLevels((int) range(p, 1, 50));
            } else if (f instanceof GPUImageEmbossFilter) {
                if (!probe) ((GPUImageEmbossFilter) f).setIntensity(range(p, 0.0f, 4.0f));
            } else if (f instanceof GPUImageKuwaharaFilter) {
                // The radius is truncated the same way: percent 50 gives 5.5, which becomes 5, and
                // percent 100 gives 10.
                if (!probe) ((GPUImageKuwaharaFilter) f).setRadius((int) range(p, 1, 10));
            } else if (f instanceof GPUImageVignetteFilter) {
                if (!probe) ((GPUImageVignetteFilter) f).setVignetteStart(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageGaussianBlurFilter) {
                if (!probe) ((GPUImageGaussianBlurFilter) f).setBlurSize(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageBoxBlurFilter) {
                if (!probe) ((GPUImageBoxBlurFilter) f).setBlurSize(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageBilateralBlurFilter) {
                // This maps to the distance normalization factor, from 0 up to 15.
                if (!probe) ((GPUImageBilateralBlurFilter) f).setDistanceNormalizationFactor(range(p, 0.0f, 15.0f));
            } else if (f instanceof GPUImageZoomBlurFilter) {
                // The blur size tops out at 2.5 rather than 1, unlike the Gaussian and box blur
                // branches.
                if (!probe) ((GPUImageZoomBlurFilter) f).setBlurSize(range(p, 0.0f, 2.5f));
            } else if (f instanceof GPUImageBulgeDistortionFilter) {
                // The range is centred on zero, so percent 50 gives scale 0.
                if (!probe) ((GPUImageBulgeDistortionFilter) f).setScale(range(p, -1.0f, 1.0f));
            } else if (f instanceof GPUImageSphereRefractionFilter) {
                if (!probe) ((GPUImageSphereRefractionFilter) f).setRadius(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageOpacityFilter) {
                if (!probe) ((GPUImageOpacityFilter) f).setOpacity(range(p, 0.0f, 1.0f));
            } else if (f instanceof GPUImageMixBlendFilter) {
                if (!probe) ((GPUImageMixBlendFilter) f).setMix(range(p, 0.0f, 1.0f));
            } else {
                // This is the only false result; any filter type not listed, including null, lands
                // here.
                return false;
            }
            // Reached by every matched branch, whether probing or setting.
            return true;
        }
    }
}
