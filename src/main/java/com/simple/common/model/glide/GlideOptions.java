package com.simple.common.model.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options kept as defaults by {@link GlideRequests}; it adds nothing to RequestOptions.
 */
public final class GlideOptions extends RequestOptions {
}
