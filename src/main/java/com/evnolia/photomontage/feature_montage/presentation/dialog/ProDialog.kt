/*
 * Builds the full-screen paywall that shows premium features and lets the user choose between a
 * weekly and a yearly subscription offer. ProDialog reads the feature that opened the dialog from
 * the MainViewModel state to order the feature images. It reads the shared pro state from the
 * UserSubscriptionUtility singleton to mark the chosen offer and to price the continue button, and
 * it hands closing and buying back to the view model. VantageImageLayout and VantageText draw each
 * feature as an image with a crown-marked caption, and offerCard draws one offer card with an
 * optional discount badge. Both offers and a chosen subscription must already exist when the
 * dialog composes, because they are unwrapped with !!.
 */
package com.evnolia.photomontage.feature_montage.presentation.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import com.android.billingclient.api.ProductDetails
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.main_screen.MainViewModel
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import com.evnolia.photomontage.feature_montage.utility.ProState
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import com.evnolia.photomontage.feature_montage.utility.isFreeTrial
import com.evnolia.photomontage.feature_montage.utility.isWeekly
import com.evnolia.photomontage.ui.theme.backgroundProDialog
import com.evnolia.photomontage.ui.theme.primary

/**
 * Full-screen paywall body. The top block lists feature images in a scrollable area, and the
 * bottom block holds the offer cards, the continue button and the trial notice. Closing and
 * purchasing are not handled here: both are forwarded to mainViewModel.
 */
@Composable
fun ProDialog(
    mainViewModel: MainViewModel,
) {
    // Screen width in dp, used to size each offer card. For example, a 420 dp wide screen gives
    // cards 420 / 2.1 = 200 dp wide.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Shared subscription state from the singleton. Each use below reads it through .value, so the
    // selected card and the price labels follow whatever subscription is currently chosen there.
    val proState = UserSubscriptionUtility.getInstance().proState

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundProDialog),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        /*
            Cross button to dismiss the dialog
         */
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {

            // Closes the dialog by passing null to showProDialog. The 0.18 alpha keeps the button
            // faint so that it does not compete with the purchase button.
            IconButton(
                onClick = { mainViewModel.showProDialog(null)  },
                modifier = Modifier
                    .alpha(0.18f)
                    .size(35.dp),
            ) {
                // The 4 dp start padding shifts the cancel icon slightly right inside its 35 dp
                // button.
                Icon(
                    painter = painterResource(id = R.drawable.cancel),
                    contentDescription = "pro dialog quit button",
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 4.dp),
                    tint = Color.White
                )

            }
        }

        /*
            Text unlock all features
         */
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // This is the only weighted child of the fillMaxHeight column, so it takes all the
            // height left over after the purchase section. It scrolls vertically when the feature
            // images do not fit, which keeps the button and offers on screen.
            Column(
                modifier = Modifier
                    .weight(0.5f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Headline and bullet-point summary, shown above the feature images whatever
                // feature opened the dialog.
                Text(
                    text = stringResource(id = R.string.premium_unlock_all_features),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 4.dp)
                )

                Text(
                    text = stringResource(id = R.string.premium_unlock_all_features_bullet_point),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 12.dp)
                )

                /*
                    Pro features, ordered based on the feature that fired ProDialog
                 */
                when (mainViewModel.state.value.showingProDialog) {

                    /*
                        Standard order
                     */
                    null -> {
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_erase, drawableId = R.drawable.pro_erase_limits)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_boost, drawableId = R.drawable.pro_booster)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_denoise, drawableId = R.drawable.denoise_premium_comparison)
                        VantageImageLayout(stringId = R.string.premium_export_hd_quality, drawableId = R.drawable.quality_premium_comparison)
                    }

                    RequiringProFeature.EXPORT_QUALITY -> {
                        VantageImageLayout(stringId = R.string.premium_export_hd_quality, drawableId = R.drawable.quality_premium_comparison)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_erase, drawableId = R.drawable.pro_erase_limits)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_boost, drawableId = R.drawable.pro_booster)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_denoise, drawableId = R.drawable.denoise_premium_comparison)
                    }

                    RequiringProFeature.ERASE -> {
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_erase, drawableId = R.drawable.pro_erase_limits)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_boost, drawableId = R.drawable.pro_booster)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_denoise, drawableId = R.drawable.denoise_premium_comparison)
                        VantageImageLayout(stringId = R.string.premium_export_hd_quality, drawableId = R.drawable.quality_premium_comparison)
                    }

                    RequiringProFeature.NOISE -> {
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_denoise, drawableId = R.drawable.denoise_premium_comparison)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_erase, drawableId = R.drawable.pro_erase_limits)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_boost, drawableId = R.drawable.pro_booster)
                        VantageImageLayout(stringId = R.string.premium_export_hd_quality, drawableId = R.drawable.quality_premium_comparison)
                    }

                    RequiringProFeature.IMAGE_BOOST -> {
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_boost, drawableId = R.drawable.pro_booster)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_erase, drawableId = R.drawable.pro_erase_limits)
                        VantageImageLayout(stringId = R.string.premium_no_edits_limit_denoise, drawableId = R.drawable.denoise_premium_comparison)
                        VantageImageLayout(stringId = R.string.premium_export_hd_quality, drawableId = R.drawable.quality_premium_comparison)
                    }

                    else -> {}
                }
            }

            // Bottom section with natural height, always visible below the scrollable feature
            // list.
            Column {

                Spacer(Modifier.height(4.dp))

                /*
                    Subscription options
                 */
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {

                    // Weekly offer card. The !! requires getWeeklyOffer(true) to return an offer
                    // before composition; a null would throw NullPointerException. Clicks run
                    // ProDialogSelectOfferTrue. The weight gives both cards equal shares of the
                    // row.
                    offerCard(
                        proState.value,
                        UserSubscriptionUtility.getInstance().getWeeklyOffer(true)!!,
                        R.string.weekly_premium,
                        R.string.week_period,
                        modifier = Modifier
                            .weight(1f)
                            .clickable(
                                onClick = ProDialogSelectOfferTrue
                            ),
                        maxWidth = (screenWidthDp / 2.1f).dp
                    )

                    // A horizontal padding of 6 dp on an empty Spacer gives a 12 dp gap between
                    // the two cards.
                    Spacer(modifier = Modifier.padding(horizontal = 6.dp))

                    // Yearly offer card, built the same way as the weekly card except that it runs
                    // ProDialogSelectOfferFalse on click. It is the only card that passes
                    // savingPercentage, so it alone shows the red discount badge.
                    offerCard(
                        proState.value,
                        UserSubscriptionUtility.getInstance().getYearlyOffer(true)!!,
                        R.string.yearly_premium,
                        R.string.year_period,
                        modifier = Modifier
                            .weight(1f)
                            .clickable(
                                onClick = ProDialogSelectOfferFalse
                            ),
                        maxWidth = (screenWidthDp / 2.1f).dp,
                        savingPercentage = UserSubscriptionUtility.getInstance().yearlySalePercentage
                    )
                }


                /*
                    Buy button
                 */
                Button(
                    onClick = {
                        mainViewModel.showPurchaseFragment()
                    },
                    modifier = Modifier.padding(horizontal = 10.dp)
                ) {

                    // Button content: a bold continue label, a price line that depends on whether
                    // the chosen offer has a free trial, and a per-week price for non-weekly
                    // offers.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = stringResource(id = R.string.paywall_continue),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        /*
                            Price tag label: free trial details when the chosen offer has a
                            free trial, otherwise only the price tag
                        */
                        val resPricePeriod: Int
                        // The free-trial branch is taken only when a subscription is chosen and
                        // isFreeTrial is true. It wraps the recurring price in the free_period
                        // text together with freeDaysForChosen from the pro state.
                        if (proState.value.choosedSubscription != null && proState.value.choosedSubscription?.let { it.isFreeTrial } == true) {

                            // The chosen offer's isWeekly picks the period format string that the
                            // price is inserted into; any other offer uses the year format.
                            resPricePeriod = if (proState.value.choosedSubscription!!.isWeekly) R.string.week_period else R.string.year_period

                            // The last pricing phase is used because the Play Billing phase list
                            // puts trial or introductory phases before the recurring price.
                            val price = proState.value.choosedSubscription!!.pricingPhases.pricingPhaseList.last().formattedPrice

                            Text(
                                text = stringResource(
                                    R.string.free_period,
                                    proState.value.freeDaysForChosen,
                                    stringResource(resPricePeriod, price)
                                ),
                                fontSize = 13.sp,
                                modifier = Modifier.padding(vertical = 2.dp),
                                textAlign = TextAlign.Center
                            )
                        } else {

                            // The else branch also unwraps choosedSubscription with !!, so it
                            // requires a chosen subscription. With none chosen, composition throws
                            // instead of showing a price.
                            resPricePeriod = if (proState.value.choosedSubscription!!.isWeekly) R.string.week_period else R.string.year_period

                            val price = proState.value.choosedSubscription!!.pricingPhases.pricingPhaseList.last().formattedPrice

                            Text(
                                text = stringResource(resPricePeriod, price),
                                fontSize = 14.sp,
                                modifier = Modifier.padding(vertical = 4.dp),
                                textAlign = TextAlign.Center
                            )
                        }

                        /*
                            Per-week price of the yearly offer
                         */
                        if (!proState.value.choosedSubscription!!.isWeekly) {
                            // Shown only when the chosen offer is not weekly. The value comes
                            // pre-formatted from yearlyOfferPerWeekPrice on the singleton and is
                            // inserted into the yearly_premium_month_charge string.
                            Text(
                                text = stringResource(
                                    R.string.yearly_premium_month_charge, UserSubscriptionUtility.getInstance().yearlyOfferPerWeekPrice
                                ),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(vertical = 2.dp),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // Separates the buy button from the trial notice below.
                Spacer(modifier = Modifier.height(10.dp))

                /*
                    Free trial / subscription explanation
                 */
                if (proState.value.choosedSubscription != null && proState.value.choosedSubscription?.let { it.isFreeTrial } == true) {

                    // Uses the same condition and price as the button's free-trial line, repeated
                    // here to explain that the recurring price is charged once the trial ends.
                    // Without a free trial, nothing is shown.
                    val resPricePeriod = if (proState.value.choosedSubscription!!.isWeekly) R.string.week_period else R.string.year_period

                    val price = proState.value.choosedSubscription!!.pricingPhases.pricingPhaseList.last().formattedPrice

                    // Small, half-transparent notice text, padded so that it lines up with the
                    // offer row's 20 dp margins.
                    Text(
                        text = stringResource(
                            R.string.charged_after_free_trial_ends,
                            stringResource(resPricePeriod, price)
                        ),
                        fontSize = 10.sp,
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .alpha(0.50f),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        Spacer(Modifier.size(20.dp))
    }
}

/*
    Compose utility
 */

@Composable
fun VantageText(
    stringId: Int,
) {
    // One caption row: a crown icon tinted with the primary color, followed by the string resource
    // passed in.
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The 20 dp width includes the 4 dp end padding, so the crown occupies 16 dp and the text
        // starts right after it.
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.crown),
            contentDescription = "text icon",
            modifier = Modifier
                .width(20.dp)
                .padding(end = 4.dp),
            tint = primary
        )

        Text(
            text = stringResource(stringId),
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
            modifier = Modifier.padding(horizontal = 2.dp, vertical = 4.dp)
        )
    }
}

/**
 * One feature tile: an image loaded through Coil from a drawable resource, with its caption card
 * drawn over the bottom edge.
 */
@Composable
fun VantageImageLayout(
    stringId: Int,
    drawableId: Int,
) {
    val configurationWidth = LocalConfiguration.current.screenWidthDp
    // Images take 80% of the screen width. For example, a 400 dp screen gives 400 × 0.8 = 320 dp;
    // the Double product is converted straight to Dp.
    val imageWidth: Dp = (configurationWidth * 0.8).dp

    // BottomCenter alignment places the caption card at the bottom of the box, where it overlaps
    // the image's padded lower area.
    Box(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
        contentAlignment = Alignment.BottomCenter
    ) {

        val context = LocalContext.current

        // The ImageDecoderDecoder factory makes Coil decode through Android's ImageDecoder, which
        // can play animated drawables such as GIFs instead of showing only a still frame.
        val imageRequest = ImageRequest.Builder(context)
            .data(drawableId)
            .decoderFactory(ImageDecoderDecoder.Factory())
            .build()

        // The 20 dp bottom padding, added to the 8 dp vertical padding, leaves room under the
        // image for the overlapping caption card. The 10 dp rounded clip rounds the image corners.
        AsyncImage(
            model = imageRequest,
            contentDescription = "Vantage image",
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 8.dp)
                .padding(bottom = 20.dp)
                .width(imageWidth)
                .clip(RoundedCornerShape(10.dp))
        )


        // The elevation lifts the caption card above the image so that the shadow separates them.
        androidx.compose.material.Card(
            elevation = 5.dp
        ) {

            /*
                Vantage information text.
             */
            VantageText(stringId = stringId)
        }

    }
}

/**
 * Draws one offer card showing the period label with the recurring price. The card is highlighted
 * with the accent color when it matches the chosen subscription, and it can carry a percentage
 * badge. The caller's modifier carries the row weight and the click handler.
 */
@Composable
fun offerCard(
    proState: ProState,
    offer: ProductDetails.SubscriptionOfferDetails,
    labelId: Int,
    periodLabelId: Int,
    modifier: Modifier,
    maxWidth: Dp,
    savingPercentage: Int? = null,
) {

    Box(modifier = Modifier.width(maxWidth), contentAlignment = Alignment.TopStart) {

        // Offers are matched by basePlanId. When no subscription is chosen, the comparison against
        // null is false, so neither card is highlighted.
        val isSelected = proState.choosedSubscription?.basePlanId == offer.basePlanId

        // The caller's modifier, including its click handler, is applied to the card itself.
        // Selected cards use the accent color and others use dark gray.
        Card(modifier = modifier.padding(horizontal = 0.dp, vertical = 8.dp), backgroundColor = if (isSelected) colorResource(id = R.color.accent) else Color.DarkGray) {

            Box(contentAlignment = Alignment.TopStart) {

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Last pricing phase again, so that cards with a free trial still show the
                    // recurring price rather than the free phase.
                    val price = offer.pricingPhases.pricingPhaseList.last().formattedPrice

                    Text(
                        text = stringResource(periodLabelId, price),
                        fontSize = 12.sp
                    )
                }

            }
        }

        // The badge is drawn only when a percentage is given. For example, 25 renders as "-25%" in
        // a red card.
        if (savingPercentage != null) {

            // The same caller modifier is reused here, so the badge box also carries the card's
            // click handler. TopEnd pins the badge to the card's upper right corner.
            Box(modifier = modifier
                .fillMaxWidth()
                .padding(end = 4.dp, bottom = 6.dp),
                contentAlignment = Alignment.TopEnd
            ) {

                Card(
                    backgroundColor = Color.Red,
                ) {
                    Text(
                        "-${savingPercentage}%",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/**
 * Standalone red discount badge with a caller-controlled alpha. A null percentage is interpolated
 * as "-null%".
 */
@Composable
fun savePercentage(alpha: Float, percentage: Int?) {

    // Alpha is applied to the whole box, so the badge and its text fade together.
    Box(modifier = Modifier
        .padding(4.dp)
        .alpha(alpha),
        contentAlignment = Alignment.TopEnd
    ) {

        Card(
            backgroundColor = Color.Red,
        ) {
            Text(
                "-${percentage}%",
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
