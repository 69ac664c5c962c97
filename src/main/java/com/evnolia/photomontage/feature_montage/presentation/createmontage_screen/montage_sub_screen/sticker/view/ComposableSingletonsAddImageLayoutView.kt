/*
 * Holds ready-made composable lambdas that draw plain black rounded bars as placeholders. Five of
 * the fields each draw the same bar inside a row. Other fields place one of those bars in a
 * TopAppBar or a BottomAppBar.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomAppBar
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the add-image layout view.
object ComposableSingletonsAddImageLayoutView {
  /**
   * The bar ends up 80% of the row's width and 30.dp tall, because fillMaxWidth(0.8f) fixes the
   * width first and size respects incoming constraints. RoundedCornerShape with a Float takes
   * pixels, so the corners are 10px at any density.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Box(Modifier.align(Alignment.CenterVertically).fillMaxWidth(0.8f).size(30.dp).clip(RoundedCornerShape(10.0f)).background(Color.Black), contentAlignment = Alignment.Center) {}
  }

  /**
   * This top bar shows lambda_1 vertically centred in its row.
   */
  internal val lambda_2: @Composable () -> Unit = {
    TopAppBar(content = lambda_1)
  }

  /**
   * This bar is identical to lambda_1. Change all five bar copies together to keep the bars alike.
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Box(Modifier.align(Alignment.CenterVertically).fillMaxWidth(0.8f).size(30.dp).clip(RoundedCornerShape(10.0f)).background(Color.Black), contentAlignment = Alignment.Center) {}
  }

  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Box(Modifier.align(Alignment.CenterVertically).fillMaxWidth(0.8f).size(30.dp).clip(RoundedCornerShape(10.0f)).background(Color.Black), contentAlignment = Alignment.Center) {}
  }

  /**
   * This top bar shows the bar from lambda_4.
   */
  internal val lambda_5: @Composable () -> Unit = {
    TopAppBar(content = lambda_4)
  }

  internal val lambda_6: @Composable RowScope.() -> Unit = {
    Box(Modifier.align(Alignment.CenterVertically).fillMaxWidth(0.8f).size(30.dp).clip(RoundedCornerShape(10.0f)).background(Color.Black), contentAlignment = Alignment.Center) {}
  }

  internal val lambda_7: @Composable RowScope.() -> Unit = {
    Box(Modifier.align(Alignment.CenterVertically).fillMaxWidth(0.8f).size(30.dp).clip(RoundedCornerShape(10.0f)).background(Color.Black), contentAlignment = Alignment.Center) {}
  }

  /**
   * This top bar shows the bar from lambda_7.
   */
  internal val lambda_8: @Composable () -> Unit = {
    TopAppBar(content = lambda_7)
  }

  /**
   * BottomAppBar supplies the RowScope that lambda_3's align(Alignment.CenterVertically) needs.
   */
  internal val lambda_9: @Composable () -> Unit = {
    BottomAppBar(content = lambda_3)
  }

  /**
   * The weighted empty Box takes all width left in the row, pushing the (empty) label to the row's end.
   */
  internal val lambda_10: @Composable RowScope.() -> Unit = {
    Box(Modifier.weight(1.0f, true).fillMaxWidth().wrapContentHeight(), Alignment.BottomStart, false) {}

    Text(text = "", Modifier)
  }
}
