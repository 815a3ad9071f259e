/*
 * Shows a two-tab pager for live events: tab 0 lists all sports through SportsFragment in live
 * mode, and tab 1 shows SliceFragment for popular events. The tab strip is built from the pager's
 * adapter, and the popular tab is selected once the view exists.
 */
package ru.torlerel.app.ui.fragments.line

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

import ru.torlerel.app.R
import ru.torlerel.app.ui.fragments.BaseTorlerelFragment
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.fragments.annotations.Title

@Layout(R.layout.fragment_live)
@Title(R.string.title_live)
class LiveFragment : BaseTorlerelFragment() {

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The child fragment manager nests the pages in this fragment, so they live and die with
        // it rather than with the activity.
        val adapter = LiveFragmentAdapter(childFragmentManager, context!!)
        this.view!!.findViewById<ViewPager>(R.id.viewpager).adapter = adapter

        // The tabs take their count and labels from the adapter's getCount and getPageTitle.
        this.view!!.findViewById<TabLayout>(R.id.tabs)
                .setupWithViewPager(this.view!!.findViewById<ViewPager>(R.id.viewpager))

        // The "popular" tab is opened by default
        val selectedTab = this.view!!.findViewById<TabLayout>(R.id.tabs).getTabAt(1)
        selectedTab!!
                .select()
    }


    class LiveFragmentAdapter(fm: FragmentManager, private val mContext: Context) : FragmentPagerAdapter(fm) {

        /**
         * FragmentPagerAdapter keeps the fragments it creates, so this is called only the first
         * time each position is shown.
         */
        override fun getItem(position: Int): Fragment? {
            var fragment: Fragment? = null
            when (position) {
                0 -> fragment = SportsFragment.newInstance(true)
                1 -> fragment = SliceFragment.newInstance(null)
            }
            return fragment
        }

        /**
         * This count must match the positions handled in getItem and getPageTitle; with 2, only
         * positions 0 and 1 are ever requested.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence {
            var resId = -1
            when (position) {
                0 -> resId = R.string.tab_all
                1 -> resId = R.string.tab_popular
            }
            return mContext.getString(resId)
        }
    }

    companion object {
        /**
         * The bundle is empty because this screen needs no arguments.
         */
        fun newInstance(): LiveFragment {
            val args = Bundle()
            val fragment = LiveFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
