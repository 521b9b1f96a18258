package net.zallanor.base.ui.image;

import net.zallanor.common.zallaNorContext;

/**
 * One Picasso of the image library for the SDK's screens, made with the SDK's context.
 */
public class Picasso {

    public static com.squareup.picasso.Picasso get() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        /**
         * Built once, at the first get(). The SDK's context must be set before that.
         */
        static final com.squareup.picasso.Picasso INSTANCE =
                new com.squareup.picasso.Picasso.Builder(zallaNorContext.getInstance().getContext()).build();
    }
}
