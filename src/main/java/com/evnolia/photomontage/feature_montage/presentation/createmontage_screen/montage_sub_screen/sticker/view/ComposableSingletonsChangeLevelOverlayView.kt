/*
 * Supplies fixed button contents for the change-level overlay. There are two labels from the no
 * and yes string resources, and four 20.dp-wide icons for moving a decoration down or up,
 * resetting it and duplicating it. Each lambda has a RowScope receiver, matching the content slot
 * that Material buttons take.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cached
import androidx.compose.material.icons.filled.FileCopy
import androidx.compose.material.icons.filled.SwipeDownAlt
import androidx.compose.material.icons.filled.SwipeUpAlt
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evnolia.photomontage.R

// Button contents used by the change-level overlay.
object ComposableSingletonsChangeLevelOverlayView {
  /**
   * uppercase() is locale-invariant, so the resource text can stay in normal case and no
   * language-specific casing rules are applied.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.no).uppercase())
  }

  /**
   * The R.string.yes label is shaped the same way as lambda_1.
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.yes).uppercase())
  }

  /**
   * Only the width is fixed at 20.dp; the height is left to Icon.
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.SwipeDownAlt, "Move decoration below", Modifier.width(20.dp))
  }

  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.SwipeUpAlt, "Move decoration up", Modifier.width(20.dp))
  }

  internal val lambda_5: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Cached, "Reset decoration", Modifier.width(20.dp))
  }

  internal val lambda_6: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.FileCopy, "Duplicate decoration", Modifier.width(20.dp))
  }
}
