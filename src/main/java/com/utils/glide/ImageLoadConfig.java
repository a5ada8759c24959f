/*
 * Holds the options for one GlideMgtUtil load and turns them into Glide RequestOptions. A Builder
 * collects the values, and build() fixes them in final fields. parseBuilder copies a config back
 * into a Builder so a changed copy can be made. GlideMgtUtil calls toOptions on each load.
 */
package com.utils.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/** How GlideMgtUtil loads one image. A config is fixed; parseBuilder copies one to change. */
public class ImageLoadConfig {

    /** What the disk cache keeps. */
    public enum DiskCache {
        /** The data as fetched, before decoding. */
        SOURCE(DiskCacheStrategy.DATA);

        /**
         * The Glide strategy this constant stands for; toOptions applies it.
         */
        final DiskCacheStrategy strategy;

        DiskCache(DiskCacheStrategy strategy) {
            this.strategy = strategy;
        }
    }

    /**
     * false unless a builder sets it, so the memory cache stays in use by default.
     */
    final boolean skipMemoryCache;
    /**
     * loadBitmap reads this to choose Glide's asBitmap or asDrawable request.
     */
    final boolean asBitmap;
    /**
     * null leaves Glide's own disk cache strategy in place.
     */
    final DiskCache diskCache;
    /**
     * 0 means no placeholder; any other value is a drawable id, read on each toOptions call.
     */
    final int placeHolderResId;
    final int errorResId;

    private ImageLoadConfig(Builder b) {
        skipMemoryCache = b.skipMemoryCache;
        asBitmap = b.asBitmap;
        diskCache = b.diskCache;
        placeHolderResId = b.placeHolderResId;
        errorResId = b.errorResId;
    }

    /**
     * Copies every field, so parseBuilder(c).setX(v).build() differs from c only in X. c itself
     * stays as it is because its fields are final.
     */
    public static Builder parseBuilder(ImageLoadConfig config) {
        Builder b = new Builder();
        b.skipMemoryCache = config.skipMemoryCache;
        b.asBitmap = config.asBitmap;
        b.diskCache = config.diskCache;
        b.placeHolderResId = config.placeHolderResId;
        b.errorResId = config.errorResId;
        return b;
    }

    /**
     * The config as Glide's request options; unset values keep Glide's defaults. The placeholder
     * and error images are read here, so that Glide needs no appcompat to read them.
     */
    RequestOptions toOptions(Context context) {
        // This is always set, even when false, so the options always carry an explicit
        // memory-cache choice.
        RequestOptions options = RequestOptions.skipMemoryCacheOf(skipMemoryCache);
        if (diskCache != null) {
            options = options.diskCacheStrategy(diskCache.strategy);
        }
        if (placeHolderResId != 0) {
            // Context.getDrawable throws Resources.NotFoundException for an id that does not
            // exist. A bad id therefore fails the loadBitmap call itself, before any request
            // starts.
            options = options.placeholder(context.getDrawable(placeHolderResId));
        }
        if (errorResId != 0) {
            options = options.error(context.getDrawable(errorResId));
        }
        return options;
    }

    public static class Builder {
        private boolean skipMemoryCache;
        private boolean asBitmap;
        private DiskCache diskCache;
        private int placeHolderResId;
        private int errorResId;

        /**
         * Package-private, so code outside com.utils.glide can get a builder only through
         * parseBuilder.
         */
        Builder() {
        }

        public Builder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        /** Decode the image straight to a bitmap rather than to a drawable. */
        public Builder setAsBitmap(boolean asBitmap) {
            this.asBitmap = asBitmap;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder setPlaceHolderResId(int placeHolderResId) {
            this.placeHolderResId = placeHolderResId;
            return this;
        }

        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can yield
         * several configs.
         */
        public ImageLoadConfig build() {
            return new ImageLoadConfig(this);
        }
    }
}
