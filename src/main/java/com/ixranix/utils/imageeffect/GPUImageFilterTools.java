/*
 * Turns an effect choice into a GPUImage filter and lets a 0 to 100 slider drive one value of that
 * filter. createFilterForType builds a fresh filter with fixed starting values. A FilterAdjuster
 * is then built around that same filter object and picks an Adjuster subclass by testing the
 * filter's class. Each adjust call maps the percentage linearly into that filter's range and
 * writes it straight into the filter, so the change lands on the instance the caller already
 * holds. Filters with no matching branch get no adjuster, and canAdjust reports that.
 */
package com.ixranix.utils.imageeffect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Builds the filter for each effect of ImageEffectActivity and maps the slider (0 to 100) onto
 * the adjustable value of a filter.
 */
public class GPUImageFilterTools {

    /** The effects offered by ImageEffectActivity. */
    public enum FilterType {
        /**
         * Each constant has a case in createFilterForType. A constant added here without a case
         * reaches its default branch and throws.
         */
        HUE, SEPIA, GRAYSCALE, CONTRAST, INVERT, PIXELATION, SKETCH, TOON, SMOOTH_TOON,
        FILTER_GROUP, VIGNETTE, LOOKUP_AMATORKA, CGA_COLORSPACE, EMBOSS, POSTERIZE, SWIRL,
        KUWAHARA, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, LAPLACIAN, GAMMA, BRIGHTNESS,
        SHARPEN, SATURATION, EXPOSURE, HIGHLIGHT_SHADOW, MONOCHROME, WHITE_BALANCE, GAUSSIAN_BLUR,
        BULGE_DISTORTION, GLASS_SPHERE, SPHERE_REFRACTION, FALSE_COLOR, COLOR_BALANCE,
        LEVELS_FILTER_MIN
    }

    /**
     * Returns a new filter for the type. The context would load lookup tables; the app ships
     * none, so the lookup type keeps only its intensity.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        // A new instance is made on every call, so two screens never share filter state. A null
        // type throws NullPointerException at the switch.
        switch (type) {
            case HUE:
                // A hue of 90 is where HueAdjuster puts the slider at 25 (360 * 25 / 100 = 90).
                return new GPUImageHueFilter(90f);
            case SEPIA:
                return new GPUImageSepiaFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case CONTRAST:
                // 2.0 is the top of ContrastAdjuster's range, the value the slider gives at 100.
                return new GPUImageContrastFilter(2.0f);
            case INVERT:
                return new GPUImageColorInvertFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            case SMOOTH_TOON:
                return new GPUImageSmoothToonFilter();
            // The three filters are chained in list order: contrast, then edge detection, then
            // grayscale. The group is not one of the classes FilterAdjuster tests for, so it gets
            // no adjuster.
            case FILTER_GROUP:
                List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case LOOKUP_AMATORKA:
                return new GPUImageLookupFilter();
            case CGA_COLORSPACE:
                return new GPUImageCGAColorspaceFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case SWIRL:
                return new GPUImageSwirlFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            // The weights sum to 0, so areas of even colour come out black and only changes from
            // column to column remain.
            case THREE_X_THREE_CONVOLUTION:
                // Horizontal edge kernel, row by row.
                return new GPUImage3x3ConvolutionFilter(new float[] {
                        -1f, 0f, 1f,
                        -2f, 0f, 2f,
                        -1f, 0f, 1f
                });
            case LAPLACIAN:
                return new GPUImageLaplacianFilter();
            case GAMMA:
                // In GammaAdjuster's 0 to 3 range, 2.0 sits near slider 67 (3 * 67 / 100 = 2.01).
                return new GPUImageGammaFilter(2.0f);
            case BRIGHTNESS:
                // In BrightnessAdjuster's range, 0.5 is slider 75 (2 * 75 / 100 - 1 = 0.5).
                return new GPUImageBrightnessFilter(0.5f);
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case EXPOSURE:
                return new GPUImageExposureFilter();
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter();
            case MONOCHROME:
                return new GPUImageMonochromeFilter();
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter();
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case GLASS_SPHERE:
                return new GPUImageGlassSphereFilter();
            case SPHERE_REFRACTION:
                return new GPUImageSphereRefractionFilter();
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case COLOR_BALANCE:
                return new GPUImageColorBalanceFilter();
            case LEVELS_FILTER_MIN:
                return new GPUImageLevelsFilter();
            // This branch lets every path return or throw. Only a constant with no case above
            // reaches it.
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * Maps a slider percentage (0 to 100) onto the adjustable value of one filter. Filters with
     * no such value (or no filter) cannot be adjusted, and adjust then does nothing.
     */
    public static class FilterAdjuster {
        /**
         * Chosen once in the constructor and fixed from then on. It stays null when no branch
         * matches, including for a null filter, since instanceof is false for null.
         */
        private final Adjuster<? extends GPUImageFilter> adjuster;

        /**
         * The first matching branch wins, so a filter class that extends another tested class must
         * be checked before its parent.
         */
        public FilterAdjuster(final GPUImageFilter filter) {
            if (filter instanceof GPUImageHueFilter) {
                // filter() returns the adjuster itself, so creating and binding happen in one
                // expression. Its unchecked cast matches because this branch has already tested
                // the type.
                adjuster = new HueAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSepiaFilter) {
                adjuster = new SepiaAdjuster().filter(filter);
            } else if (filter instanceof GPUImageContrastFilter) {
                adjuster = new ContrastAdjuster().filter(filter);
            } else if (filter instanceof GPUImageGammaFilter) {
                adjuster = new GammaAdjuster().filter(filter);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = new BrightnessAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new SharpnessAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = new SaturationAdjuster().filter(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster().filter(filter);
            } else if (filter instanceof GPUImagePixelationFilter) {
                adjuster = new PixelationAdjuster().filter(filter);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                adjuster = new PosterizeAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSwirlFilter) {
                adjuster = new SwirlAdjuster().filter(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                adjuster = new SobelAdjuster().filter(filter);
            } else if (filter instanceof GPUImageEmbossFilter) {
                adjuster = new EmbossAdjuster().filter(filter);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                adjuster = new GaussianBlurAdjuster().filter(filter);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = new BulgeDistortionAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSphereRefractionFilter) {
                // The glass sphere is a sphere refraction too, and adjusts the same way.
                adjuster = new SphereRefractionAdjuster().filter(filter);
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = new HighlightShadowAdjuster().filter(filter);
            } else if (filter instanceof GPUImageMonochromeFilter) {
                adjuster = new MonochromeAdjuster().filter(filter);
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = new WhiteBalanceAdjuster().filter(filter);
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                adjuster = new ColorBalanceAdjuster().filter(filter);
            } else if (filter instanceof GPUImageLevelsFilter) {
                adjuster = new LevelsMinAdjuster().filter(filter);
            } else {
                // Grayscale, invert and the filter group, among others, land here and cannot be
                // adjusted.
                adjuster = null;
            }
        }

        /**
         * Returns false exactly when no branch matched; adjust is then a no-op.
         */
        public boolean canAdjust() {
            return adjuster != null;
        }

        /**
         * The percentage is not clamped. For example, 150 gives a hue of 540 (360 * 150 / 100),
         * beyond the usual 0 to 100 mapping.
         */
        public void adjust(final int percentage) {
            if (adjuster != null) {
                adjuster.adjust(percentage);
            }
        }

        /** Sets one kind of filter's value from a percentage. */
        private abstract static class Adjuster<T extends GPUImageFilter> {
            /**
             * Set only through filter(), and null until then. Every adjuster shown is bound in the
             * FilterAdjuster constructor before adjust can run.
             */
            private T filter;

            @SuppressWarnings("unchecked")
            public Adjuster<T> filter(final GPUImageFilter filter) {
                // Generic types are erased at run time, so a wrong filter would not fail here. It
                // would fail as a ClassCastException when a subclass calls a setter on
                // getFilter().
                this.filter = (T) filter;
                return this;
            }

            public T getFilter() {
                return filter;
            }

            public abstract void adjust(int percentage);

            /** Maps 0..100 linearly onto start..end. */
            protected float range(final int percentage, final float start, final float end) {
                // Example: 50 on -1 to 1 gives 2 * 50 / 100 + (-1) = 0, the midpoint.
                return (end - start) * percentage / 100.0f + start;
            }

            /** Maps 0..100 linearly onto start..end, rounded down. */
            protected int range(final int percentage, final int start, final int end) {
                // Uses integer division. Example: 50 on 1 to 50 gives 49 * 50 / 100 = 24, plus 1,
                // which is 25.
                return (end - start) * percentage / 100 + start;
            }
        }

        private static class HueAdjuster extends Adjuster<GPUImageHueFilter> {
            @Override public void adjust(final int percentage) {
                // The full slider runs from 0 to 360; position 25 gives back the starting hue of
                // 90.
                getFilter().setHue(range(percentage, 0.0f, 360.0f));
            }
        }

        private static class SepiaAdjuster extends Adjuster<GPUImageSepiaFilter> {
            @Override public void adjust(final int percentage) {
                // Slider 50 gives an intensity of 1.0, and 100 gives 2.0.
                getFilter().setIntensity(range(percentage, 0.0f, 2.0f));
            }
        }

        private static class ContrastAdjuster extends Adjuster<GPUImageContrastFilter> {
            @Override public void adjust(final int percentage) {
                getFilter().setContrast(range(percentage, 0.0f, 2.0f));
            }
        }

        private static class GammaAdjuster extends Adjuster<GPUImageGammaFilter> {
            @Override public void adjust(final int percentage) {
                // Slider 0 gives a gamma of exactly 0, the bottom of the range.
                getFilter().setGamma(range(percentage, 0.0f, 3.0f));
            }
        }

        private static class BrightnessAdjuster extends Adjuster<GPUImageBrightnessFilter> {
            @Override public void adjust(final int percentage) {
                // Slider 50 gives 0; lower positions give negative values and higher ones positive
                // values.
                getFilter().setBrightness(range(percentage, -1.0f, 1.0f));
            }
        }

        private static class SharpnessAdjuster extends Adjuster<GPUImageSharpenFilter> {
            @Override public void adjust(final int percentage) {
                // The range is symmetric around 0, so slider 50 gives a sharpness of 0.
                getFilter().setSharpness(range(percentage, -4.0f, 4.0f));
            }
        }

        private static class SaturationAdjuster extends Adjuster<GPUImageSaturationFilter> {
            @Override public void adjust(final int percentage) {
                getFilter().setSaturation(range(percentage, 0.0f, 2.0f));
            }
        }

        private static class ExposureAdjuster extends Adjuster<GPUImageExposureFilter> {
            @Override public void adjust(final int percentage) {
                // This is the widest range here. Each slider step moves exposure by 0.2 (20 /
                // 100).
                getFilter().setExposure(range(percentage, -10.0f, 10.0f));
            }
        }

        private static class PixelationAdjuster extends Adjuster<GPUImagePixelationFilter> {
            @Override public void adjust(final int percentage) {
                // The range starts at 1, not 0: slider 0 gives 1.0 and slider 100 gives 100.0.
                getFilter().setPixel(range(percentage, 1.0f, 100.0f));
            }
        }

        private static class PosterizeAdjuster extends Adjuster<GPUImagePosterizeFilter> {
            @Override public void adjust(final int percentage) {
                // The int arguments select the integer overload, so levels come out whole. Slider
                // 0 gives 1 level, 50 gives 25, and 100 gives 50.
                getFilter().setColorLevels(range(percentage, 1, 50));
            }
        }

        private static class SwirlAdjuster extends Adjuster<GPUImageSwirlFilter> {
            @Override public void adjust(final int percentage) {
                // The angle grows linearly from 0 at slider 0 to 2.0 at slider 100.
                getFilter().setAngle(range(percentage, 0.0f, 2.0f));
            }
        }

        private static class VignetteAdjuster extends Adjuster<GPUImageVignetteFilter> {
            @Override public void adjust(final int percentage) {
                // Only the start is moved; the filter's other vignette values stay as they are.
                getFilter().setVignetteStart(range(percentage, 0.0f, 1.0f));
            }
        }

        private static class SobelAdjuster extends Adjuster<GPUImageSobelEdgeDetectionFilter> {
            @Override public void adjust(final int percentage) {
                // Slider 20 gives a line size of 1.0 (5 * 20 / 100).
                getFilter().setLineSize(range(percentage, 0.0f, 5.0f));
            }
        }

        private static class EmbossAdjuster extends Adjuster<GPUImageEmbossFilter> {
            @Override public void adjust(final int percentage) {
                // Slider 25 gives an intensity of 1.0 (4 * 25 / 100).
                getFilter().setIntensity(range(percentage, 0.0f, 4.0f));
            }
        }

        private static class GaussianBlurAdjuster extends Adjuster<GPUImageGaussianBlurFilter> {
            @Override public void adjust(final int percentage) {
                // The blur size equals the percentage divided by 100, e.g. slider 30 gives 0.3.
                getFilter().setBlurSize(range(percentage, 0.0f, 1.0f));
            }
        }

        private static class BulgeDistortionAdjuster
                extends Adjuster<GPUImageBulgeDistortionFilter> {
            @Override public void adjust(final int percentage) {
                // Slider 50 gives a scale of 0. Positions below give negative scales and positions
                // above give positive ones.
                getFilter().setScale(range(percentage, -1.0f, 1.0f));
            }
        }

        private static class SphereRefractionAdjuster
                extends Adjuster<GPUImageSphereRefractionFilter> {
            @Override public void adjust(final int percentage) {
                // Bound to both the glass sphere and the sphere refraction filter. Slider 40 gives
                // a radius of 0.4.
                getFilter().setRadius(range(percentage, 0.0f, 1.0f));
            }
        }

        /** Raises shadows and lowers highlights together as the slider moves right. */
        private static class HighlightShadowAdjuster
                extends Adjuster<GPUImageHighlightShadowFilter> {
            @Override public void adjust(final int percentage) {
                // Example: slider 30 sets shadows to 0.3 and highlights to 1 + (0 - 1) * 30 / 100
                // = 0.7, so the two always add up to 1.
                getFilter().setShadows(range(percentage, 0.0f, 1.0f));
                getFilter().setHighlights(range(percentage, 1.0f, 0.0f));
            }
        }

        private static class MonochromeAdjuster extends Adjuster<GPUImageMonochromeFilter> {
            @Override public void adjust(final int percentage) {
                // The intensity equals the percentage divided by 100, e.g. slider 100 gives 1.0.
                getFilter().setIntensity(range(percentage, 0.0f, 1.0f));
            }
        }

        private static class WhiteBalanceAdjuster extends Adjuster<GPUImageWhiteBalanceFilter> {
            @Override public void adjust(final int percentage) {
                // Each slider step moves the temperature by 60 (6000 / 100), so slider 50 gives
                // 5000.
                getFilter().setTemperature(range(percentage, 2000.0f, 8000.0f));
            }
        }

        /** Shifts the midtones towards warm tones (red most, blue least). */
        private static class ColorBalanceAdjuster extends Adjuster<GPUImageColorBalanceFilter> {
            @Override public void adjust(final int percentage) {
                // The percentage is divided as an integer before mapping. Slider 50 gives {0.5,
                // 0.25, 0.16}, since 50 / 3 = 16, and slider 100 gives {1.0, 0.5, 0.33}.
                getFilter().setMidtones(new float[] {
                        range(percentage, 0.0f, 1.0f),
                        range(percentage / 2, 0.0f, 1.0f),
                        range(percentage / 3, 0.0f, 1.0f)});
            }
        }

        /** Moves the input black point; gamma and white point stay as they are. */
        private static class LevelsMinAdjuster extends Adjuster<GPUImageLevelsFilter> {
            @Override public void adjust(final int percentage) {
                // Mid and max are read back from the filter on each call. Example: slider 40 sets
                // the minimum to 0.4.
                getFilter().setMin(range(percentage, 0.0f, 1.0f), getFilter().getMid(),
                        getFilter().getMax());
            }
        }
    }
}
