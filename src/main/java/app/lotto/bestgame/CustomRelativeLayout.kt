package app.lotto.bestgame

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/** The root of a card cell (item_cell_layout). */
class CustomRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs)
