/*
 * Shared Material 3 building blocks in the theme's colours: a stroked card, an outlined text
 * field, a primary button with a loading state, and a section heading. Screens build their forms
 * and lists from these. Each one passes its parameters on to the Material component and fixes only
 * shape, colours and sizes, so a change here restyles every screen at once.
 */
package com.calvelix.android.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.calvelix.android.ui.theme.CardStroke
import com.calvelix.android.ui.theme.PaytmBlue
import com.calvelix.android.ui.theme.SurfaceLight
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextPrimary
import com.calvelix.android.ui.theme.TextTertiary

/** White rounded card with a thin stroke, the container of every form and list. */
@Composable
fun PaytmCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Adds no inner padding, so callers pad their own content. The container colour and 1dp border
    // come from theme constants shared by every card.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceLight),
        border = BorderStroke(1.dp, CardStroke),
    ) { content() }
}

/** Outlined text field; a password field hides its text, supportingText shows under it. */
@Composable
fun PaytmTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    keyboardType: KeyboardType = KeyboardType.Text,
    leadingIcon: ImageVector? = null,
    isPassword: Boolean = false,
    supportingText: String? = null,
    singleLine: Boolean = true,
) {
    // leadingIcon and supportingText become slot lambdas only when non-null, so a null leaves the
    // slot empty. When isPassword is true, the password keyboard replaces any keyboardType the
    // caller passed.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier,
        leadingIcon = leadingIcon?.let { { Icon(it, contentDescription = null) } },
        supportingText = supportingText?.let { { Text(it) } },
        singleLine = singleLine,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
        shape = RoundedCornerShape(12.dp),
    )
}

/** Full-width primary button; while loading it shows a spinner and takes no clicks. */
@Composable
fun PaytmPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    enabled: Boolean = true,
) {
    // The caller's modifier is applied before fillMaxWidth and the 52dp height, so caller padding
    // narrows the button. A 16dp side padding leaves it 32dp narrower than its parent. While
    // loading it is disabled, so repeated taps cannot start another request, and it takes the
    // CardStroke/TextTertiary disabled colours.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(52.dp),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = PaytmBlue, contentColor = TextOnPrimary,
            disabledContainerColor = CardStroke, disabledContentColor = TextTertiary,
        ),
    ) {
        // The 22dp spinner replaces the label inside the fixed 52dp height, so the button does not
        // change size while loading. It is coloured explicitly so it matches the label.
        if (loading) CircularProgressIndicator(Modifier.size(22.dp), color = TextOnPrimary, strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Heading above a card. Its 16dp horizontal padding lines it up with cards that screens inset by
 * 16dp.
 */
@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = TextPrimary,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall,
    )
}
