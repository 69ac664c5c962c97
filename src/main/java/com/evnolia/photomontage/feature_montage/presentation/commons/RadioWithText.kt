/*
 * Shows a label beside a radio button in one centred row; tapping either calls onTap.
 */
package com.evnolia.photomontage.feature_montage.presentation.commons

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun RadioWithText(
	selected: Boolean,
	text: String,
	onTap: () -> Unit
) {
	Row(verticalAlignment = Alignment.CenterVertically) {
		Text(
			text = text,
			modifier = Modifier.clickable {
				onTap()
			}
		)

		// Holds no state of its own: the caller must change selected in onTap for the mark to
		// move.
		RadioButton(
			selected = selected,
			onClick = onTap
		)
	}
}
