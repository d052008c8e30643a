package com.multi.space.model

import android.graphics.drawable.Drawable

/**
 * Shared state for app and group cells. GroupItem overrides id and label, so reads there can
 * differ from what was set.
 */
abstract class BaseAppItem : ListItem {

    override var position = 0
    open var id = 0
    open var label = ""

    var icon: Drawable? = null
}
