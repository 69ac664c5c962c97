/*
 * Draws one bottom-bar entry, an icon above a small label, for either a montage step or a
 * sub-step. A non-null item always takes precedence, and a null item requires subItem, because
 * subItem is then dereferenced with !!. The icon and label turn accent only when the view model's
 * current step equals item. forceBig enlarges sub-step icons and text, and clipTextOverflow
 * chooses between clipped text and a fixed-width scrolling marquee.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep
import com.evnolia.photomontage.ui.theme.accent
import com.evnolia.photomontage.ui.theme.unselectedBottomIcon

@Composable
fun MontageBottomItem(
    modifier: Modifier,
    item: MontageStep? = null,
    subItem: MontageSubStep? = null,
    viewModel: CreateMontageViewModel,
    forceBig: Boolean = false,
    clipTextOverflow: Boolean = true,
    textWidth: Float = 40F
) {
    Column(
        modifier = modifier.padding(7.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The painter branch is taken only for a sub-step whose iconAssetId is not -1, so -1 means
        // there is no drawable asset. When item is non-null, the && stops before subItem is read.
        if (item == null && subItem!!.iconAssetId != -1) {
            Icon(
                painter = painterResource(id = subItem.iconAssetId),
                contentDescription = "Item icon",
                modifier = Modifier.size(if (forceBig) 21.dp else 18.dp),
                tint = unselectedBottomIcon
            )
        } else {
            // Steps use the vector resource when iconId is not -1 and fall back to item.icon
            // otherwise; sub-steps use subItem.icon. A step icon is always 21 dp, and a sub-step
            // icon is 18 dp unless forceBig is set.
            Icon(
                imageVector = if (item != null) {
                    if (item.iconId != -1) {
                        ImageVector.vectorResource(item.iconId)
                    } else {
                        item.icon
                    }
                } else {
                    subItem!!.icon
                },
                contentDescription = "Item icon",
                modifier = Modifier.size(if (item == null && !forceBig) 18.dp else 21.dp),
                tint = if (viewModel.state.value.step == item) accent else unselectedBottomIcon
            )
        }

        // When clipping, the text keeps its natural width and is cut off. Otherwise it is fixed at
        // textWidth dp (40 by default) and scrolls as a marquee at 20 dp per second for 5
        // iterations.
        val modifierText = if (clipTextOverflow) {
            Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
        } else {
            Modifier
                .padding(horizontal = 4.dp, vertical = 2.dp)
                .width(textWidth.dp)
                .basicMarquee(
                    iterations = 5,
                    velocity = 20.dp
                )
        }
        // The label uses a string resource from item.text, or subItem.text when item is null.
        // Centering applies only in marquee mode. Sub-steps use the overline style unless forceBig
        // is set; steps always use caption.
        Text(
            text = stringResource(if (item != null) { item.text } else { subItem!!.text }),
            modifier = modifierText,
            color = if (viewModel.state.value.step == item) accent else unselectedBottomIcon,
            fontSize = 11.sp,
            textAlign = if (clipTextOverflow) null else TextAlign.Center,
            overflow = if (clipTextOverflow) TextOverflow.Clip else TextOverflow.Visible,
            style = if (item == null && !forceBig) { MaterialTheme.typography.overline } else { MaterialTheme.typography.caption },
        )
    }
}
