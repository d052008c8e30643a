package com.multi.space.model

import com.multi.space.adapter.AppGridHolder

class GroupItem : BaseAppItem() {

    lateinit var groupName: String
    val children = arrayListOf<AppItem>()

    var groupIndex: Int = 0
    private var assignedId = 0

    /**
     * Reads return groupIndex. Writes go to a private field, so setting id never changes what
     * it reads back.
     */
    override var id: Int
        get() = groupIndex
        set(i) {
            assignedId = i
        }

    private var assignedLabel = ""

    /**
     * label always reads groupName, and assigned values are kept apart.
     */
    override var label: String
        get() = groupName
        set(s) {
            assignedLabel = s
        }

    override fun bind(holder: AppGridHolder) {

    }


}
