/*
 * Keeps fixed pieces of the home screen as composable lambdas held in vals, which a screen can
 * hand over directly as slot or item content. The two icons are tinted with the on-primary text
 * colour. The quick-actions header and help section take LazyItemScope as receiver, so they only
 * fit inside a lazy list item. The help section passes the help card content lambda into a padded
 * card.
 */
package com.calvelix.android.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.SectionTitle
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextPrimary
import com.calvelix.android.ui.theme.TextSecondary

object HomeScreenParts {

    /**
     * The string argument is the content description that accessibility services read aloud.
     */
    val notificationsIcon: @Composable () -> Unit = @Composable {
        Icon(
             Icons.Default.Notifications, "Notifications", tint = TextOnPrimary
        )
    }

    val logoutIcon: @Composable () -> Unit = @Composable {
        Icon(
             Icons.AutoMirrored.Filled.Logout, "Logout", tint = TextOnPrimary
        )
    }

    /**
     * Adds an 8 dp gap before the title so the section sits apart from the content above it.
     */
    val quickActionsHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(Modifier.height(8.dp)); SectionTitle("Quick actions")
    }

    // Content of the "Need help?" card
    val helpCardContent: @Composable () -> Unit = @Composable {
        // Padding of 16 dp keeps the text off the card's edges, and the top and start alignment
        // stacks the name above the description.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        "Sample Advisory Partners", color = TextPrimary,
                        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall
                    )
                    // A 4 dp gap separates the name line from the description.
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Reach out to your assigned advisor for clarifications, document requests or any filing query.",
                        color = TextSecondary, style = MaterialTheme.typography.bodySmall
                    )
                }
    }

    /**
     * Uses a 16 dp gap here, twice the quick-actions gap, before the title and card.
     */
    val helpSection: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(Modifier.height(16.dp)); SectionTitle("Need help?")
            // Padding comes before fillMaxWidth, so the card spans the full width less 16 dp on
            // each side.
            PaytmCard(Modifier.padding(horizontal = 16.dp).fillMaxWidth(), helpCardContent)
    }
}
