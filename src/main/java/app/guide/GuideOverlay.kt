package app.guide

import android.content.Context
import android.widget.RelativeLayout

/**
 * Shared RelativeLayout base for the full-screen guide overlays; HelpPositionRunnable takes one as
 * owner.
 */
abstract class GuideOverlay(context: Context) : RelativeLayout(context)
