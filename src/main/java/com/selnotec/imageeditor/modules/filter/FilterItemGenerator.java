/*
 * Builds a fixed catalogue of filters as enum constants. The first thirteen each wrap a
 * PhotoProcessingFilter, and every later one wraps a GpuImageFilter around a ready-made GPUImage
 * filter. Constants take indices 0 to 82 in declaration order, so each index equals the constant's
 * ordinal, and getFilter finds a filter with values()[index]. Calls on a constant are passed on to
 * its wrapped filter. The blend constants build their filters through createFilter while the enum
 * class initializes, and that decodes a drawable through MainApplication.context, so the context
 * must exist before FilterEnum is first used.
 */
package com.selnotec.imageeditor.modules.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

public class FilterItemGenerator {

    /**
     * The context is not used. values() gives a fresh array of all 83 constants on each call, so
     * changing the returned array leaves the enum as it is.
     */
    public static FilterEnum[] getFilters(Context context) {
        return FilterEnum.values();
    }

    /**
     * Each constant is a single instance shared by all its users, so its wrapped filter and its
     * isSelected flag are the same objects wherever the constant appears.
     */
    public enum FilterEnum implements FilterItem {
        /**
         * ORIGIN gets index 0, which PhotoProcessingFilter treats as no effect: it returns the
         * input bitmap as it came. SOFT through MOSAIC get indices 1 to 12 and are handled by
         * PhotoProcessing.
         */
        ORIGIN("原始"),
        SOFT("软化"),
        BLACK("黑白"),
        CLASSI("经典"),
        GORGEO("华丽"),
        RETRO("复古"),
        GRACE("优雅"),
        FILM("电影"),
        MEMORY("回忆"),
        YOGURT("优格"),
        FLEETI("流年"),
        SHINE("发光"),
        MOSAIC("马赛克"),
        /**
         * From here on every constant gets a GpuImageFilter, with MANHUA at index 13 and TONECURVE
         * last at 82. The numbers passed to these constructors are only starting settings: on
         * every run GpuImageFilter hands the filter to an adjuster, which can change them.
         */
        MANHUA("漫画", new GPUImageSketchFilter()),
        RGB("RGB", new GPUImageRGBFilter(1.0f, 1.0f, 1.0f)),
        CONTRAST("对比", new GPUImageContrastFilter(2.0f)),
        BRIGHTNESS("亮度", new GPUImageBrightnessFilter(1.5f)),
        LEVELS("等级", new GPUImageLevelsFilter()),
        EXPOSURE("接触", new GPUImageExposureFilter(0.0f)),
        HUE("色调", new GPUImageHueFilter(90.0f)),
        WHITEBALANCE("白平衡", new GPUImageWhiteBalanceFilter(5000.0f, 0.0f)),
        MONOCHROME("单色", new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f})),
        FALSECOLOR("假色", new GPUImageFalseColorFilter()),
        SHARPEN("锐化", new GPUImageSharpenFilter()),
        GAMMA("伽玛", new GPUImageGammaFilter(2.0f)),
        HAZE("阴霾", new GPUImageHazeFilter()),
        SEPIATONE("棕褐色调", new GPUImageSepiaToneFilter()),
        COLORINVERSION("色彩反转", new GPUImageColorInvertFilter()),
        SOLARIZE("日晒", new GPUImageSolarizeFilter()),
        VIBRANCE("充满活力", new GPUImageVibranceFilter()),
        /**
         * LUMINANCE has the same display name as BRIGHTNESS, so a name does not identify a
         * constant; the index does.
         */
        LUMINANCE("亮度", new GPUImageLuminanceFilter()),
        LUMINANCETHRESHOLD("亮度阈值", new GPUImageLuminanceThresholdFilter(0.5f)),
        PIXELLATE("像素化", new GPUImagePixelationFilter()),
        HALFTONE("半色调", new GPUImageHalftoneFilter()),
        CROSSHATCH("交叉影线", new GPUImageCrosshatchFilter()),
        SOBELEDGEDETECTION("Sobel边缘检测", new GPUImageSobelEdgeDetectionFilter()),
        THRESHOLDSOBELEDGEDETECTION("阈值Sobel边缘检测", new GPUImageSobelThresholdFilter()),
        /**
         * SKETCHFILTER and MANHUA hold separate GPUImageSketchFilter instances, so adjusting one
         * does not change the other.
         */
        SKETCHFILTER("草图过滤器", new GPUImageSketchFilter()),
        TOONFILTER("香椿过滤器", new GPUImageToonFilter()),
        SMOOTHTOONFILTER("SmoothToon滤镜", new GPUImageSmoothToonFilter()),
        CGACOLORSPACEFILTER("CGA色彩空间滤镜", new GPUImageCGAColorspaceFilter()),
        POSTERIZE("海报化", new GPUImagePosterizeFilter()),
        CONVOLUTION3X3("卷积3x3", new GPUImage3x3ConvolutionFilter()),
        EMBOSSFILTER("浮雕过滤器", new GPUImageEmbossFilter()),
        LAPLACIAN("拉普拉斯式", new GPUImageLaplacianFilter()),
        KUWAHARAFILTER("桑原过滤器", new GPUImageKuwaharaFilter()),
        VIGNETTE("小插图", new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f)),
        GAUSSIANBLUR("高斯模糊", new GPUImageGaussianBlurFilter()),
        BOXBLUR("方块模糊", new GPUImageBoxBlurFilter()),
        BILATERALBLUR("双边模糊", new GPUImageBilateralBlurFilter()),
        ZOOMBLUR("变焦模糊", new GPUImageZoomBlurFilter()),
        BULGEDISTORTION("凸起变形", new GPUImageBulgeDistortionFilter()),
        SPHEREREFRACTION("球面折射", new GPUImageSphereRefractionFilter()),
        /**
         * The blend constants from here to ALPHABLEND, and also LOOKUP, need a second image. Each
         * one calls createFilter during enum initialization and decodes its own copy of the
         * drawable.
         */
        DISSOLVEBLEND("溶解混合", createFilter(GPUImageDissolveBlendFilter.class)),
        CHROMAKEYBLEND("色度键混合", createFilter(GPUImageChromaKeyBlendFilter.class)),
        ADDBLEND("添加混合", createFilter(GPUImageAddBlendFilter.class)),
        DIVIDEBLEND("分割混合", createFilter(GPUImageDivideBlendFilter.class)),
        MULTIPLYBLEND("乘法混合", createFilter(GPUImageMultiplyBlendFilter.class)),
        OVERLAYBLEND("叠加混合", createFilter(GPUImageOverlayBlendFilter.class)),
        LIGHTENBLEND("减轻混合感", createFilter(GPUImageLightenBlendFilter.class)),
        DARKENBLEND("调暗混合", createFilter(GPUImageDarkenBlendFilter.class)),
        COLORBURNBLEND("混色烧录", createFilter(GPUImageColorBurnBlendFilter.class)),
        COLORDODGEBLEND("道奇混合色", createFilter(GPUImageColorDodgeBlendFilter.class)),
        LINEARBURNBLEND("线性燃烧混合", createFilter(GPUImageLinearBurnBlendFilter.class)),
        SCREENBLEND("屏幕融合", createFilter(GPUImageScreenBlendFilter.class)),
        DIFFERENCEBLEND("差异融合", createFilter(GPUImageDifferenceBlendFilter.class)),
        SUBTRACTBLEND("减去混合", createFilter(GPUImageSubtractBlendFilter.class)),
        EXCLUSIONBLEND("排除混合", createFilter(GPUImageExclusionBlendFilter.class)),
        HARDLIGHTBLEND("硬光混合", createFilter(GPUImageHardLightBlendFilter.class)),
        SOFTLIGHTBLEND("柔光混合", createFilter(GPUImageSoftLightBlendFilter.class)),
        COLORBLEND("色彩融合", createFilter(GPUImageColorBlendFilter.class)),
        HUEBLEND("色相混合", createFilter(GPUImageHueBlendFilter.class)),
        SATURATIONBLEND("饱和混合", createFilter(GPUImageSaturationBlendFilter.class)),
        LUMINOSITYBLEND("亮度混合", createFilter(GPUImageLuminosityBlendFilter.class)),
        NORMALBLEND("普通混合", createFilter(GPUImageNormalBlendFilter.class)),
        SOURCEOVERBLEND("混合源", createFilter(GPUImageSourceOverBlendFilter.class)),
        ALPHABLEND("阿尔法混合", createFilter(GPUImageAlphaBlendFilter.class)),
        NONMAXIMUMSUPPRESSION("非最大抑制", new GPUImageNonMaximumSuppressionFilter()),
        OPACITY("不透明度", new GPUImageOpacityFilter(1.0f)),
        WEAKPIXELINCLUSIONFILTER("弱像素包含滤镜", new GPUImageWeakPixelInclusionFilter()),
        DIRECTIONALSOBELEDGEDETECTION("定向Sobel边缘检测", new GPUImageDirectionalSobelEdgeDetectionFilter()),
        LOOKUP("抬头", createFilter(GPUImageLookupFilter.class)),

        TONECURVE("色调曲线", new GPUImageToneCurveFilter()),;


        /**
         * This flag is public and mutable on a shared constant, so a write by any caller is seen
         * by every other reader. Nothing in this class reads or writes it.
         */
        public boolean isSelected;
        /**
         * Java creates the enum constants before this initializer runs. While they are being
         * built, allocateIndex counts up from the default 0, and this line then sets the counter
         * back to 0 once all 83 constants exist. The counter is reached through a static method
         * because an enum constructor may not read a static field directly.
         */
        static int nextIndex = 0;

        // Two-input filters get the placeholder photo as their second texture.
        public static GPUImageFilter createFilter(Class<? extends GPUImageTwoInputFilter> clazz) {
            // newInstance needs a public no-argument constructor. Any exception, such as one
            // caused by a missing context or resource, is printed and replaced by a plain
            // GPUImageFilter, so the constant is still built but passes images through unchanged.
            try {
                GPUImageTwoInputFilter filter = clazz.newInstance();
                filter.setBitmap(BitmapFactory.decodeResource(MainApplication.context.getResources(), R.drawable.ic_photo));
                return filter;
            } catch (Exception e) {
                e.printStackTrace();
                return new GPUImageFilter();
            }
        }

        /**
         * Hands out 0, 1, 2 and so on in the order the constructors run, which is declaration
         * order, so each index matches the constant's ordinal.
         */
        private static int allocateIndex() {
            return nextIndex++;
        }

        /**
         * Set once for each constant by one of the two constructors, and read by every forwarding
         * method below.
         */
        FilterItem mFilter;

        /**
         * Wraps the given GPUImage filter and marks the item as TYPE_GPU.
         */
        FilterEnum(String name, GPUImageFilter filter) {
            mFilter = new GpuImageFilter(name, allocateIndex(), filter);
        }

        /**
         * Used for the first thirteen constants; the wrapper marks the item as TYPE_PHOTO.
         */
        FilterEnum(String name) {
            mFilter = new PhotoProcessingFilter(name, allocateIndex());
        }

        /**
         * For GPU items, each call changes the one GPUImage filter that the constant owns, so the
         * settings from one run carry over into the next.
         */
        @Override
        public Bitmap filterBitmap(Bitmap bitmap) {
            return mFilter.filterBitmap(bitmap);
        }

        /**
         * Returns the wrapper instead of the constant, for callers that need BaseFilter members
         * such as setIntensity after a cast.
         */
        public FilterItem getFilter() {
            return mFilter;
        }

        @Override
        public String getFilterName() {
            return mFilter.getFilterName();
        }

        @Override
        public int getFilterIndex() {
            return mFilter.getFilterIndex();
        }

        @Override
        public int getType(){
            return mFilter.getType();
        }

        /**
         * Looks a filter up by index and applies it. An index of 83 or more returns the input
         * bitmap itself. For example, index 13 runs MANHUA's sketch filter, and index 0 returns
         * the input untouched through ORIGIN.
         */
        public static Bitmap filterBitmap(Bitmap bitmap, int filterIndex) {
            FilterItem filter = getFilter(filterIndex);
            return filter != null ? filter.filterBitmap(bitmap) : bitmap;
        }

        /**
         * Returns the constant itself, not its wrapper; this works because each filter index
         * equals the constant's ordinal, so getFilter(13) gives MANHUA.
         */
        public static FilterItem getFilter(int filterIndex) {
            if (values().length <= filterIndex) {
                return null;
            } else {
                return values()[filterIndex];
            }
        }

    }


}
