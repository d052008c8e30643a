/*
 * Builds a fixed view tree in code: every constructor calls setup, which nests a FrameLayout
 * holding a FloatingActionButton inside this view. The two lateinit fields are assigned only in
 * setup, so they are ready once any constructor returns.
 */
package com.multi.space.dialog.costom

import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.widget.FrameLayout

import com.multi.space.dialog.AddAppDialog

class FilterView : FrameLayout {
    internal lateinit var fl: FrameLayout
    internal lateinit var fab: FloatingActionButton

    constructor(ctx: Context) : super(ctx) {
        setup()
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        setup()
    }

    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle) {
        setup()
    }


    fun setup() {
        fl = FrameLayout(context)
        // AddAppDialog.statusBarHeight is read once here, so later changes to it do not move the
        // button.
        fl.setPadding(0, AddAppDialog.statusBarHeight, 0, 0)
        fl.tag = ""

        fab = FloatingActionButton(context)
        fab.tag = ""

        fab.compatElevation = 0f


        fl.addView(fab)

        addView(fl)

    }




}
