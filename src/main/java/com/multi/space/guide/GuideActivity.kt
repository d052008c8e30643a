/*
 * Shows a two-page guide pager and, when dismissed, marks the user as no longer new and returns
 * RESULT_OK with a notify_data_changed flag to the caller. The close button and the button on the
 * last page both end through finishWithResult with false. The adapter inflates a plain guide page
 * for each position except the last, which gets the recommend layout with that button. Back is
 * swallowed, so those two buttons are the way out.
 */
package com.multi.space.guide

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.multi.space.R
import com.multi.space.util.PreferenceStore

class GuideActivity : AppCompatActivity() {

    private val socialPackages = arrayListOf("com.whatsapp", "com.facebook.katana", "com.instagram.android",
            "com.snapchat.android", "com.facebook.orca", "com.tumblr")

    private val viewpager_guide by lazy { findViewById<ViewPager>(R.id.viewpager_guide) }
    private val btn_close by lazy { findViewById<Button>(R.id.btn_close) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        viewpager_guide.adapter = GuidePagerAdapter()

        btn_close.setOnClickListener {
            finishWithResult(false)
        }
        viewpager_guide.addOnPageChangeListener(PageChangeListener())
    }

    /**
     * Stores is_new_user before setResult and finish, so the flag is saved even if the caller
     * ignores the result; the caller reads notify_data_changed from the returned Intent.
     */
    fun finishWithResult(notifyDataChanged: Boolean) {
        PreferenceStore.putBoolean("is_new_user", false)

        val data = Intent()
        data.putExtra("notify_data_changed", notifyDataChanged)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Empty and without a super call, so Back neither closes the guide nor sets a result.
     */
    override fun onBackPressed() {
    }

    /**
     * All three callbacks are empty, so page changes trigger no action here.
     */
    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    }

    inner class GuidePagerAdapter : PagerAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(this@GuideActivity)

        /**
         * instantiateItem returns the page view itself as the key, so identity of view and key
         * decides which page a view belongs to.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return 2
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // With getCount at 2 only position 1 is the recommend page; changing the count moves
            // it to the new last position.
            val isRecommendPage = count - 1 == position
            val page: View
            if (isRecommendPage) {
                page = inflater.inflate(R.layout.pager_item_guide_recommend, container, false)
                page.findViewById<View>(R.id.btn_positive).setOnClickListener {
                    finishWithResult(false)
                }

            } else {
                page = inflater.inflate(R.layout.pager_item_guide, container, false)
            }

            // A PagerAdapter must add the page to the container itself before returning its key.
            container.addView(page)
            return page
        }
    }
}
