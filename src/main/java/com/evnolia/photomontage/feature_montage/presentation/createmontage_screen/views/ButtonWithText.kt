/*
 * Renders a Material button holding an icon and an optional label taken from a string resource.
 * The label sits either under the icon or beside it. The tint colours both the icon and the label.
 * A supplied buttonColor replaces only the default background.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ButtonWithText(
    modifier: Modifier = Modifier.padding(2.dp),
    iconVector: ImageVector,
    textId: Int? = null,
    textBelow: Boolean = false,
    tint: Color = Color.Black,
    enabled: Boolean = true,
    textSize: TextUnit = 13.sp,
    iconSize: Dp = 20.dp,
    innerPadding: Dp = 8.dp,
    buttonColor: Color? = null,
    onTap: () -> Unit
) {
    // With no buttonColor the library's default colours apply. Otherwise only the background is
    // overridden, so content and disabled colours keep their defaults.
    val colors = if(buttonColor != null) ButtonDefaults.buttonColors(
        backgroundColor = buttonColor
    ) else ButtonDefaults.buttonColors()

    Button(
        onClick = onTap,
        modifier = modifier,
        enabled = enabled,
        colors = colors
    ) {
        // When textBelow is true, a Column stacks the label under the icon. Otherwise the children
        // go straight into the Button's row content, which puts the label to the right of the
        // icon.
        if(textBelow) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Horizontal innerPadding is added on both sides of the icon, and iconSize sets
                // only its width, not its height.
                Icon(
                    imageVector = iconVector,
                    contentDescription = "button Icon",
                    modifier = Modifier
                        .padding(horizontal = innerPadding)
                        .width(iconSize),
                    tint = tint
                )

                // A null textId gives an icon-only button. The 2.dp top padding keeps the stacked
                // label apart from the icon.
                if(textId != null) {
                    Text(
                        text = stringResource(textId),
                        modifier = Modifier.padding(top = 2.dp),
                        color = tint,
                        fontSize = textSize
                    )
                }
            }
        } else {
            // The icon uses the same padding and width as in the stacked layout, so both layouts
            // size it alike.
            Icon(
                imageVector = iconVector,
                contentDescription = "button Icon",
                modifier = Modifier
                    .padding(horizontal = innerPadding)
                    .width(iconSize),
                tint = tint
            )

            if(textId != null) {
                Text(
                    text = stringResource(textId),
                    color = tint,
                    fontSize = textSize
                )
            }
        }
    }
}
