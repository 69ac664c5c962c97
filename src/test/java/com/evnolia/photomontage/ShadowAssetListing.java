package com.evnolia.photomontage;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.LinkedHashSet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's AssetManager.list returns every file below a folder with its relative path;
 * Android returns the folder's direct children. This keeps the Android behaviour the app's
 * asset folders (stickers/&lt;pack&gt;/) rely on.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetListing extends ShadowArscAssetManager14 {
  @Implementation
  protected static String[] nativeList(long ptr, String path) throws IOException {
    LinkedHashSet<String> children = new LinkedHashSet<>();
    for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
      int slash = name.indexOf('/');
      children.add(slash < 0 ? name : name.substring(0, slash));
    }
    return children.toArray(new String[0]);
  }
}
