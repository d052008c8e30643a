package com.multi.space.model

import com.multi.space.adapter.AppGridHolder

class GroupItem : BaseAppItem() {

    lateinit var groupName: String
    val children = arrayListOf<AppItem>()

    var sortKey2: Int = 0
    private var overrideSortKey = 0

    /**
     * Reads return sortKey2. Writes go to a private field, so setting sortKey never changes what
     * it reads back.
     */
    override var sortKey: Int
        get() = sortKey2
        set(i) {
            overrideSortKey = i
        }

    private var label2 = ""

    /**
     * label always reads groupName, and assigned values are kept apart.
     */
    override var label: String
        get() = groupName
        set(s) {
            label2 = s
        }

    override fun bind(holder: AppGridHolder) {

    }


}
