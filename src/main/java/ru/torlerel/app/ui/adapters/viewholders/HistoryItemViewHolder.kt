/*
 * Fills one bet-history row of a RecyclerView from a History2Response.HistoryBetItem: bind sets
 * its texts, color palette, expand state and action buttons, and stores the entry in item. Click
 * listeners are attached once in init and read item when clicked, forwarding ids to the act16,
 * cashout and matchResult callbacks; the act16 and cashout listeners do nothing while item is
 * null. The entry's events go to a HistorySubItemAdapter inside an inner RecyclerView, which
 * expand() opens or closes by animating that list's height through expand(view) and
 * collapse(view). The open flag is kept on the item, so bind restores each entry's state when a
 * holder is reused.
 */
package ru.torlerel.app.ui.adapters.viewholders

import android.support.constraint.Group
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import java.math.BigDecimal

import ru.torlerel.app.BuildConfig
import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.History2Response
import ru.torlerel.app.helpers.DateHelper
import ru.torlerel.app.ui.adapters.HistoryAdapter
import ru.torlerel.app.ui.adapters.HistorySubItemAdapter
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder
import ru.torlerel.app.update.TorlerelAdminConfig
import ru.torlerel.dividerview.DividerView

/**
 * The three callbacks receive user actions, sign is appended to every amount shown, and decimals
 * is the scale for the computed potential win; act16Config gates the act16 buttons in bind.
 */
class HistoryItemViewHolder(itemView: View,
                            val act16: HistoryAdapter.IAct16Action,
                            val cashout: HistoryAdapter.ICashoutAction,
                            val matchResult: HistoryAdapter.IMatchResultAction,
                            val sign: String,
                            val decimals: Int,
                            val act16Config: TorlerelAdminConfig.Act16) : ClickSupportViewHolder(itemView) {

    companion object {
        /**
         * Inflates with attachToRoot false, since the RecyclerView attaches the row itself; the
         * layout must contain every id looked up below, or findViewById returns null into a
         * non-null property and construction fails.
         */
        fun createViewHolder(parent: ViewGroup, act16: HistoryAdapter.IAct16Action, cashout: HistoryAdapter.ICashoutAction, matchResult: HistoryAdapter.IMatchResultAction, sign: String, decimals: Int, act16Config: TorlerelAdminConfig.Act16): HistoryItemViewHolder {
            return HistoryItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_history_list, parent, false),
                    act16, cashout, matchResult, sign, decimals, act16Config)
        }
    }

    /**
     * Selects one of three palettes in setColor; bind maps a cashout and results 1, 3 to 6 to
     * POSITIVE, result 2 to NEGATIVE and result 0 to NEUTRAL.
     */
    enum class ColorProperty {
        NEGATIVE,
        POSITIVE,
        NEUTRAL
    }

    /**
     * Null until the first bind, and afterwards the entry last bound; the listeners read it at
     * click time, so they always act on the current entry without being re-attached.
     */
    var item: History2Response.HistoryBetItem? = null
        private set

    private val frameLayoutBackgroundLeft: FrameLayout = itemView.findViewById(R.id.frameLayoutBackgroundLeft)
    private val frameLayoutBackgroundRight: FrameLayout = itemView.findViewById(R.id.frameLayoutBackgroundRight)
    private val dividerViewDashedVertical: DividerView = itemView.findViewById(R.id.dividerViewDashedVertical)
    private val dividerViewDashedHorizontal: DividerView = itemView.findViewById(R.id.dividerViewDashedHorizontal)
    private val dividerViewShadeTop: DividerView = itemView.findViewById(R.id.dividerViewShadeTop)
    private val dividerViewShadeBottom: DividerView = itemView.findViewById(R.id.dividerViewShadeBottom)
    private val layoutName: FrameLayout = itemView.findViewById(R.id.frameLayoutMainColor)
    private val layoutSum: FrameLayout = itemView.findViewById(R.id.frameLayoutDarkColor)
    private val imageButtonCashout: ImageButton = itemView.findViewById(R.id.imageButton_cashout)
    private val mTextViewFullName: TextView = itemView.findViewById(R.id.textView_stake_full_name)
    private val mTextViewOddName: TextView = itemView.findViewById(R.id.textView_stake_odd_name)
    private val mTextViewNumber: TextView = itemView.findViewById(R.id.textView_number)
    private val mTextViewDate: TextView = itemView.findViewById(R.id.textView_date)
    private val textViewSum: TextView = itemView.findViewById(R.id.textView_sum)
    private val textViewCoef: TextView = itemView.findViewById(R.id.textViewCoef)
    private val textViewWinText: TextView = itemView.findViewById(R.id.textView_sum_win_text)
    private val textViewWinSum: TextView = itemView.findViewById(R.id.textView_sum_win)

    private val groupAct16: Group = itemView.findViewById(R.id.groupAct16)
    private val mButtonAct16Join: Button = itemView.findViewById(R.id.button_act16_join)
    private val mButtonAct16Add: Button = itemView.findViewById(R.id.button_act16_add)

    private val buttonExpand: ImageButton = itemView.findViewById(R.id.imageButton_expand)
    private val groupExpand: Group = itemView.findViewById(R.id.groupExpand)
    private val frameLayoutItems: FrameLayout = itemView.findViewById(R.id.frameLayoutItems)

    private val recyclerViewItems: RecyclerView = itemView.findViewById(R.id.recyclerView_items)
    /**
     * A single adapter per holder, created once; bind only swaps its items.
     */
    private val adapter = HistorySubItemAdapter(matchResult)

    /**
     * Listeners are set here rather than in bind, so reuse does not stack them.
     */
    init {
        mButtonAct16Add.setOnClickListener {
            item?.run {
                this@HistoryItemViewHolder.act16.onAct16Add(cid)
            }
        }

        mButtonAct16Join.setOnClickListener {
            item?.run {
                this@HistoryItemViewHolder.act16.onAct16Join(cid)
            }
        }

        // Passes bet_id and cashout_amount as they are on the bound item at the moment of the
        // click.
        imageButtonCashout.setOnClickListener {
            item?.run {
                cashout.onCashout(bet_id, cashout_amount)
            }
        }

        buttonExpand.setOnClickListener {
            this.expand()
        }

        // The inner list's layout manager and adapter are attached once and keep living across
        // rebinds.
        recyclerViewItems.layoutManager = LinearLayoutManager(recyclerViewItems.context)
        recyclerViewItems.adapter = adapter
    }

    /**
     * Each branch sets the same nine views, so a reused holder never keeps part of an earlier
     * palette.
     */
    fun setColor(color: ColorProperty) {
        when (color) {
            ColorProperty.NEGATIVE -> {
                frameLayoutBackgroundLeft.setBackgroundResource(R.drawable.history_negative_left)
                frameLayoutBackgroundRight.setBackgroundResource(R.drawable.history_negative_right)
                layoutName.setBackgroundResource(R.color.history_negative_lite)
                layoutSum.setBackgroundResource(R.color.history_negative_dark)
                dividerViewDashedVertical.setColorResource(R.color.history_negative_divider)
                dividerViewDashedHorizontal.setColorResource(R.color.history_negative_divider)
                dividerViewShadeTop.setColorResource(R.color.history_negative_shadow)
                dividerViewShadeBottom.setColorResource(R.color.history_negative_shadow)
                frameLayoutItems.setBackgroundResource(R.drawable.history_negative_round)
            }
            ColorProperty.POSITIVE -> {
                frameLayoutBackgroundLeft.setBackgroundResource(R.drawable.history_positive_left)
                frameLayoutBackgroundRight.setBackgroundResource(R.drawable.history_positive_right)
                layoutName.setBackgroundResource(R.color.history_positive_lite)
                layoutSum.setBackgroundResource(R.color.history_positive_dark)
                dividerViewDashedVertical.setColorResource(R.color.history_positive_divider)
                dividerViewDashedHorizontal.setColorResource(R.color.history_positive_divider)
                dividerViewShadeTop.setColorResource(R.color.history_positive_shadow)
                dividerViewShadeBottom.setColorResource(R.color.history_positive_shadow)
                frameLayoutItems.setBackgroundResource(R.drawable.history_positive_round)
            }
            ColorProperty.NEUTRAL -> {
                frameLayoutBackgroundLeft.setBackgroundResource(R.drawable.history_neutral_left)
                frameLayoutBackgroundRight.setBackgroundResource(R.drawable.history_neutral_right)
                layoutName.setBackgroundResource(R.color.history_neutral_lite)
                layoutSum.setBackgroundResource(R.color.history_neutral_dark)
                dividerViewDashedVertical.setColorResource(R.color.history_neutral_divider)
                dividerViewDashedHorizontal.setColorResource(R.color.history_neutral_divider)
                dividerViewShadeTop.setColorResource(R.color.history_neutral_shadow)
                dividerViewShadeBottom.setColorResource(R.color.history_neutral_shadow)
                frameLayoutItems.setBackgroundResource(R.drawable.history_neutral_round)
            }
        }
    }

    /**
     * Opens view by animating its layout height from 0 up to the height it measures for its
     * content, then calls block once the animation ends.
     */
    fun expand(view: View, block: (() -> Unit)? = null) {
        view.layoutParams.height = 0
        // The parent's width, and as much height as the content takes.
        view.measure(View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // For example, if the list measures 300 px, the height grows from 0 to 300 over the
        // animation.
        val targetHeight = view.measuredHeight
        // From 0, whatever height the view was last laid out with.
        val distanceToExpand = targetHeight

        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Halfway through, with interpolatedTime 0.5, a 300 px target gives a height of
                // 150; requestLayout makes each step show.
                view.layoutParams.height = (0 + distanceToExpand * interpolatedTime).toInt()
                view.requestLayout()
            }

            // Returning true tells the animation framework that this animation changes the view's
            // size.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Returning to WRAP_CONTENT at the end lets the list follow later changes to its
                // content instead of staying at the measured pixel value.
                view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                block?.invoke()
            }
        })
        animation.duration = 200
        view.startAnimation(animation)
    }

    /**
     * Shrinks view from its current laid-out height to 0, then runs block; unlike expand(view),
     * the layout height stays at 0 afterwards.
     */
    fun collapse(view: View, block: (() -> Unit)? = null) {
        val targetHeight = 0
        val height = view.height
        // Negative distance: for a 300 px view this is -300, so at interpolatedTime 0.25 the
        // height is 300 - 75 = 225.
        val distanceToExpand = targetHeight - view.height

        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                view.layoutParams.height = (height + distanceToExpand * interpolatedTime).toInt()
                view.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Callers hide the group only here, so the list stays visible while it shrinks.
                block?.invoke()
            }
        })
        animation.duration = 200

        view.startAnimation(animation)
    }

    /**
     * Toggles the inner list according to item.expanded, so it may run only after bind has set
     * item; the arrow icon is swapped as its rotation starts.
     */
    fun expand() {
        val rotateAnim = AnimationUtils.loadAnimation(buttonExpand.context, R.anim.rotate)
        if (item!!.expanded) {
            // The group is set to GONE only after the list has reached height 0, through the
            // collapse callback.
            collapse(recyclerViewItems, {
                groupExpand.visibility = View.GONE
            })
            rotateAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    buttonExpand.setImageResource(R.drawable.ic_expand_more_black_36dp)
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            buttonExpand.startAnimation(rotateAnim)
            // The flag changes at once, not when the animation ends, so a second tap during the
            // animation runs the opposite branch.
            item!!.expanded = false
        } else {
            // The group must be visible before the height animation starts, or the growing list
            // would stay hidden.
            groupExpand.visibility = View.VISIBLE
            item!!.expanded = true
            expand(recyclerViewItems, null)
            rotateAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    buttonExpand.setImageResource(R.drawable.ic_expand_less_black_36dp)
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            buttonExpand.startAnimation(rotateAnim)
        }
    }

    /**
     * Sets every view that depends on the entry, because a reused holder still shows whatever the
     * previous entry left; order matters, since later steps override visibilities set by earlier
     * ones.
     */
    fun bind(item: History2Response.HistoryBetItem) {
        this.item = item
        // The inner list always gets the events, even when it is collapsed or hidden.
        adapter.setItems(item.events)

        if (item.expanded) {
            groupExpand.visibility = View.VISIBLE
            // A collapse on this holder left the list at height 0.
            recyclerViewItems.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            buttonExpand.setImageResource(R.drawable.ic_expand_less_black_36dp)
        } else {
            groupExpand.visibility = View.GONE
            buttonExpand.setImageResource(R.drawable.ic_expand_more_black_36dp)
        }

        // Starts from visible, since result 2 and the branch for other bet types can leave these
        // views invisible from an earlier bind.
        textViewWinSum.visibility = View.VISIBLE
        textViewWinText.visibility = View.VISIBLE

        // A non-null calc_cashout_sum takes priority over result, and shows that sum with the
        // cashout label.
        if (item.calc_cashout_sum != null) {
            setColor(ColorProperty.POSITIVE)
            textViewWinSum.visibility = View.VISIBLE
            textViewWinText.visibility = View.VISIBLE
            textViewWinText.setText(R.string.history_text_cashout)
            textViewWinSum.text = "${item.calc_cashout_sum.toString()} $sign"
        } else {
            // result is compared as a value; any other value, null included, changes neither the
            // palette nor the label texts.
            when (item.result) {
                0 -> {
                    setColor(ColorProperty.NEUTRAL)
                    textViewWinSum.visibility = View.VISIBLE
                    textViewWinText.visibility = View.VISIBLE
                    textViewWinText.setText(R.string.history_text_notcalc)
                    // final_odd is text; when it parses, the shown sum is final_odd times
                    // total_bet, rounded half-even to decimals, e.g. "2.5" and 100 with decimals 2
                    // give "250.00".
                    item.final_odd.toDoubleOrNull()?.let { final_odd ->
                        var s = BigDecimal(final_odd * item.total_bet.toDouble())
                                .setScale(decimals, BigDecimal.ROUND_HALF_EVEN).toString()
                        textViewWinSum.text = "$s $sign"
                    } ?: run {
                        // When final_odd does not parse as a number, it is shown unchanged with
                        // the currency sign.
                        textViewWinSum.text = "${item.final_odd} $sign"
                    }
                }

                // All these results share the positive palette and pay_sum, and differ only in the
                // label chosen below.
                1, 3, 4, 5, 6 -> {
                    setColor(ColorProperty.POSITIVE)
                    textViewWinSum.visibility = View.VISIBLE
                    textViewWinText.visibility = View.VISIBLE
                    textViewWinSum.text = "${item.pay_sum.toString()} $sign"
                    when (item.result) {
                        1 -> textViewWinText.setText(R.string.history_bet_win_text)
                        3 -> textViewWinText.setText(R.string.history_text_return)
                        4 -> textViewWinText.setText(R.string.history_text_won_and_return)
                        5 -> textViewWinText.setText(R.string.history_text_lost_and_return)
                        6 -> textViewWinText.setText(R.string.history_text_cashout)
                    }
                }

                2 -> {
                    setColor(ColorProperty.NEGATIVE)
                    textViewWinSum.visibility = View.INVISIBLE
                    textViewWinText.visibility = View.INVISIBLE
                }
                else -> {
                }
            }
        }

        // Clears a listener that an earlier single-event bind may have set; only the btype 1
        // branch sets a new one.
        layoutName.setOnClickListener(null)
        // For example, bet_id 42 shows as "# 42".
        mTextViewNumber.text = String.format("# %d", item.bet_id)
        mTextViewDate.text = "(" + item.type_name + ") - " + DateHelper.timestampToString(item.dttm)

        // btype 1 describes one event taken from events[0]; btype 2 and every other value show
        // type_name and can be expanded.
        when (item.btype) {
            1 -> {
                textViewCoef.visibility = View.VISIBLE
                // events[0] is read without a size check, so for btype 1 the list must contain at
                // least one entry, which may be null.
                if (item.events[0] != null) {
                    // The championship name is plain text and the match name is wrapped in bold
                    // tags, both rendered through Html.fromHtml.
                    mTextViewFullName.text = Html.fromHtml(item.events[0]!!.champname + ". " + "<b>" + item.events[0]!!.matchname + "</b>")
                    mTextViewOddName.text = Html.fromHtml(item.events[0]!!.eventname)
                    // Hidden rather than gone, so the button keeps its place in the layout.
                    buttonExpand.visibility = View.INVISIBLE
                    mTextViewOddName.visibility = View.VISIBLE
                    // The match result opens only when result is null or not 0; the first argument
                    // is true only when begun equals 1.
                    layoutName.setOnClickListener { v ->
                        if (item.result == null || item.result != 0) {
                            matchResult.onMatchResult(item.events[0]!!.begun != null && item.events[0]!!.begun == 1, item.events[0]!!.sport_id, item.events[0]!!.matchid)
                        }
                    }
                } else {
                    mTextViewFullName.text = item.type_name
                    buttonExpand.visibility = View.INVISIBLE
                    mTextViewOddName.visibility = View.GONE
                }
            }
            2 -> {
                textViewCoef.visibility = View.VISIBLE
                mTextViewFullName.text = item.type_name
                buttonExpand.visibility = View.VISIBLE
                mTextViewOddName.visibility = View.GONE
            }
            else -> {
                textViewCoef.visibility = View.INVISIBLE
                // For example, sys_size 2 and sys_count 3 give type_name followed by " 2/3".
                mTextViewFullName.text = item.type_name + " " + item.sys_size + "/" + item.sys_count
                buttonExpand.visibility = View.VISIBLE
                mTextViewOddName.visibility = View.GONE

                // This runs after the result branch, so for these types it decides whether the win
                // views show: result 0 hides them, and any other value, null included, shows them.
                if (item.result == null || item.result != 0) {
                    textViewWinText.visibility = View.VISIBLE
                    textViewWinSum.visibility = View.VISIBLE
                } else {
                    textViewWinText.visibility = View.INVISIBLE
                    textViewWinSum.visibility = View.INVISIBLE
                }
            }
        }

        textViewSum.text = item.total_bet.toString() + " " + sign
        // The coefficient is shown as the raw final_odd text, with no parsing or rounding.
        textViewCoef.text = item.final_odd

        // Everything starts hidden; the group is shown when at least one of its two buttons is
        // shown.
        groupAct16.visibility = View.GONE
        mButtonAct16Join.visibility = View.GONE
        mButtonAct16Add.visibility = View.GONE

        // Comparing with true also treats a null active value as off.
        if (!BuildConfig.CUPIS && act16Config.active == true) {
            if (item.act16.canjoin == 1) {
                groupAct16.visibility = View.VISIBLE
                mButtonAct16Join.visibility = View.VISIBLE
            }

            if (item.act16.canadd == 1) {
                groupAct16.visibility = View.VISIBLE
                mButtonAct16Add.visibility = View.VISIBLE
            }
        }

        // Hidden unless every condition holds; cashout_result is compared as the string "0".
        imageButtonCashout.visibility = View.INVISIBLE
        if (!BuildConfig.CUPIS && item.cashout_allowed != null &&
                item.cashout_allowed == true &&
                item.cashout_result != null &&
                item.cashout_result == "0") {
            imageButtonCashout.visibility = View.VISIBLE
        }
    }
}
