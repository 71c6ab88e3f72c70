/*
 * Wraps Glide's RequestManager so that each typed builder it returns is a GlideRequest and each
 * settings call returns GlideRequests, which lets callers chain calls without casting. The as
 * method is the only place a GlideRequest is built. The asBitmap, asDrawable, download and load
 * overrides call the superclass and narrow its result by cast, so these casts hold only while the
 * superclass builds its builders through as. setRequestOptions makes sure the stored options are
 * always GlideOptions.
 */
package com.simple.common.model.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
   public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
      super(glide, lifecycle, treeNode, context);
   }

   @Override
   protected void setRequestOptions(@NonNull RequestOptions options) {
      // Options that are already GlideOptions are stored as they are; any other RequestOptions is
      // applied onto a new GlideOptions, so later reads of the stored options always get the
      // subclass.
      if (options instanceof GlideOptions) {
         super.setRequestOptions(options);
      } else {
         super.setRequestOptions(new GlideOptions().apply(options));
      }
   }

   @NonNull
   @Override
   public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
      // Narrows the return type only, so a chain such as addDefaultRequestListener(...).asBitmap()
      // keeps the GlideRequests type.
      return (GlideRequests) super.addDefaultRequestListener(listener);
   }

   @NonNull
   @Override
   public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
      // Merges the given options into the current defaults, unlike setDefaultRequestOptions, which
      // replaces them.
      return (GlideRequests) super.applyDefaultRequestOptions(options);
   }

   @Override
   @CheckResult
   @NonNull
   public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
      // Every builder starts here and is bound to this manager's Glide instance and context with
      // the requested resource class, so as(Bitmap.class) yields a GlideRequest<Bitmap>.
      return new GlideRequest<>(glide, this, resourceClass, context);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Bitmap> asBitmap() {
      return (GlideRequest<Bitmap>) super.asBitmap();
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> asDrawable() {
      return (GlideRequest<Drawable>) super.asDrawable();
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<File> asFile() {
      return (GlideRequest<File>) super.asFile();
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<GifDrawable> asGif() {
      return (GlideRequest<GifDrawable>) super.asGif();
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<File> download(@Nullable Object model) {
      // The result is typed as File because the request downloads the model to a file instead of
      // decoding it.
      return (GlideRequest<File>) super.download(model);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<File> downloadOnly() {
      return (GlideRequest<File>) super.downloadOnly();
   }

   @NonNull
   @Override
   public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) {
      // Replaces the default options wholesale; the superclass passes them through the
      // setRequestOptions override above.
      return (GlideRequests) super.setDefaultRequestOptions(options);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
      return (GlideRequest<Drawable>) super.load(bitmap);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
      return (GlideRequest<Drawable>) super.load(drawable);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> load(@Nullable String string) {
      return (GlideRequest<Drawable>) super.load(string);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> load(@Nullable Uri uri) {
      return (GlideRequest<Drawable>) super.load(uri);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> load(@Nullable File file) {
      return (GlideRequest<Drawable>) super.load(file);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> load(
         @DrawableRes @Nullable @RawRes Integer resourceId) {
      // The annotations allow the id to name either a drawable or a raw resource.
      return (GlideRequest<Drawable>) super.load(resourceId);
   }

   @Override
   @Deprecated
   @CheckResult
   public GlideRequest<Drawable> load(@Nullable URL url) {
      return (GlideRequest<Drawable>) super.load(url);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
      return (GlideRequest<Drawable>) super.load(bytes);
   }

   @Override
   @CheckResult
   @NonNull
   public GlideRequest<Drawable> load(@Nullable Object model) {
      // Fallback overload: Java picks the overload at compile time, so a String held in a variable
      // declared as Object lands here rather than in load(String).
      return (GlideRequest<Drawable>) super.load(model);
   }
}
