/*
 * Rating prompt whose close control, market-opening positive button and negative button all
 * dismiss it. Creating the dialog marks the grade as shown, so GradeHelper.shouldShowGrade returns
 * false from then on.
 */
package com.multi.space.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.multi.space.R
import com.multi.space.market.MarketLauncher

class GradeDialog(context: Context) : MessageDialog(context) {

    init {
        setContentView(R.layout.dialog_grade)
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        setPositiveListener(View.OnClickListener {
            MarketLauncher.openMarket(context)
            dismiss()
        })
        setNegativeListener(View.OnClickListener { dismiss() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GradeHelper.markGradeShown()
    }
}
