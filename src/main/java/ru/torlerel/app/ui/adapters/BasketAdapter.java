/*
 * Shows basket items as RecyclerView rows and passes taps on them to BasketViewModel. setResponse
 * rebuilds the row list from a map of items. setBetType switches the bet mode and rebinds every
 * row. Each BasketStakeViewHolder fills its views from one item: sport icon, names, current rate,
 * a deleted or dependent marker, bonus buttons and, in single mode, the item's sum. A tap deletes
 * the item, places a bonus bet through the model, or opens the stake dialog; the fragment supplies
 * strings and context.
 */
package ru.torlerel.app.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.data.BetType;
import ru.torlerel.app.api.response.api2.Basket2Response;
import ru.torlerel.app.controllers.account.data.Bonus;
import ru.torlerel.app.controllers.account.data.BonusesInfoKt;
import ru.torlerel.app.helpers.ImageHelper;
import ru.torlerel.app.ui.dialogs.AddStakeDialogFragment;
import ru.torlerel.app.ui.fragments.basket.BasketFragment;
import ru.torlerel.app.viewmodels.BasketViewModel;
import ru.torlerel.app.viewmodels.Stake;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.BasketStakeViewHolder> {

    private static final String TAG = "SingleBasketAdapter";
    public static final String EXTRA_ITEM_VALUE = "item_value";
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_ITEM_LIVE = "item_live";
    public static final int CODE_DELETE = 5101;
    public static final int CODE_CONFIRM = 5102;
    private final BasketFragment fragment;
    private final BasketViewModel model;

    /**
     * Express until setBetType is called; only Single shows the per-item sum in each row.
     */
    private BetType mBetType;
    /**
     * Replaced with a new list, not cleared, by setResponse, so a list taken earlier stays
     * unchanged.
     */
    private ArrayList<Basket2Response.BasketItem> mItems = new ArrayList<>();

    public BasketAdapter(BasketViewModel model , BasketFragment fragment) {
        super();
        this.model = model;
        this.fragment = fragment;
        mBetType = BetType.Express;
    }

    public interface IStakeClickListener {
        void onClick(Stake stake);
    }

    @Override
    public BasketStakeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_basket_item, parent, false);
        return new BasketStakeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BasketStakeViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void update() {
        notifyDataSetChanged();
    }

    public void setResponse(Map<String,Basket2Response.BasketItem> stakes_list) {
        // Rows follow the map's key iteration order, so the display order is whatever the map
        // implementation yields; a null map gives an empty list.
        mItems = new ArrayList<>();
        if (stakes_list != null) {
            for (String k:stakes_list.keySet())
                mItems.add(stakes_list.get(k));
        }
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the sum field shows or hides at once.
     */
    public void setBetType(BetType type) {
        mBetType = type;
        notifyDataSetChanged();
    }

    public class BasketStakeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View mRootView;
        private ImageView mImageViewSportIcon;
        private TextView mTextViewChampFullName;
        private ImageView mImageViewDelete;
        private TextView mTextViewMatchName;
        private TextView mTextViewStartTime;
        private TextView mTextViewStakeResult;
        private View mLayoutChanged;
        private ImageView mImageViewChangeDirection;
        private TextView mTextViewOldRate;
        private TextView mTextViewStakeAmount;
        private LinearLayout mLayoutBasketItem;
        private LinearLayout mLayoutBonus;
        private Button mButtonMakeBetBonusPromo;
        private Button mButtonMakeBetBonusWelcome;
        /**
         * The item last bound to this holder; onClick reads it, so a click acts on whatever item
         * the holder shows at that moment.
         */
        private Basket2Response.BasketItem mItem;

        public BasketStakeViewHolder(View view) {
            super(view);

            mRootView = view;

            mImageViewSportIcon = (ImageView) mRootView.findViewById(R.id.imageView_sporticon);
            mTextViewChampFullName = (TextView) mRootView.findViewById(R.id.textView_champ_full_name);
            mImageViewDelete = (ImageView) mRootView.findViewById(R.id.imageView_delete);
            mTextViewMatchName = (TextView) mRootView.findViewById(R.id.textView_matchname);
            mTextViewStartTime = (TextView) mRootView.findViewById(R.id.textView_start_time);
            mTextViewStakeResult = (TextView) mRootView.findViewById(R.id.textView_stake_result);
            mLayoutChanged = mRootView.findViewById(R.id.linearLayout_stake_changed);
            mImageViewChangeDirection = (ImageView) mRootView.findViewById(R.id.imageView_change_direction);
            mTextViewOldRate = (TextView) mRootView.findViewById(R.id.textView_old_rate);
            mTextViewStakeAmount = (TextView) mRootView.findViewById(R.id.textView_stake_amount);
            mLayoutBasketItem = (LinearLayout) mRootView.findViewById(R.id.layout_basketitem);
            mLayoutBonus = (LinearLayout) mRootView.findViewById(R.id.layout_stake_bonus);
            mButtonMakeBetBonusPromo = (Button) mRootView.findViewById(R.id.button_make_bet_bonus_promo);
            mButtonMakeBetBonusPromo.setOnClickListener(this);
            mButtonMakeBetBonusWelcome = (Button) mRootView.findViewById(R.id.button_make_bet_bonus_welcome);
            mButtonMakeBetBonusWelcome.setOnClickListener(this);
            mImageViewDelete.setOnClickListener(this);
            mRootView.setOnClickListener(this);
        }

        public void bind(Basket2Response.BasketItem item) {
            mItem = item;

            // A non-empty converted bonus list marks the item as eligible for bonus buttons; the
            // deleted branch below can clear that flag.
            ArrayList<Bonus> bonuses = BonusesInfoKt.basketConvert(item.bonuses);
            Boolean have_bonus = false;
            if (bonuses!=null && bonuses.size()>0) {
                have_bonus = true;
            }


            // Without a sport id the icon becomes INVISIBLE, so it still takes up its space and
            // the text next to it keeps its position.
            if (item.spid != null) {
                mImageViewSportIcon.setVisibility(View.VISIBLE);
                mImageViewSportIcon.setImageResource(ImageHelper.getIcon(item.spid));
            } else mImageViewSportIcon.setVisibility(View.INVISIBLE);

            mTextViewChampFullName.setText(item.matchname + ". " + item.champname);
            mTextViewMatchName.setText(item.matchname);
            // A deleted item shows a red "not available" label instead of its rate, gets the line
            // background and loses its bonus buttons. Both branches set the background because
            // holders are reused, and without the null reset a recycled row would keep the
            // previous item's background.
            if (!item.deleted) {
                mTextViewStakeResult.setText(String.format("%s: %.2f", item.event_name, item.value));
                mLayoutBasketItem.setBackground(null);
            } else {
                String string = String.format("%s: <font color='#EE0000'>%s</font>", item.event_name, mTextViewStakeResult.getContext().getString(R.string.stake_not_available));
                mTextViewStakeResult.setText(Html.fromHtml(string));
                mLayoutBasketItem.setBackgroundResource(R.drawable.line_background);
                have_bonus = false;
            }

            // Runs after the deleted check, so the orange "dependent" label replaces either text
            // set above. Unlike deletion, it leaves the bonus flag as it was.
            if (item.dep != null && item.dep.size()>0) {
                mLayoutBasketItem.setBackgroundResource(R.drawable.line_background);
                String string = String.format("%s: <font color='#ff4d00'>%s</font>", item.event_name, mTextViewStakeResult.getContext().getString(R.string.stake_dependent));
                mTextViewStakeResult.setText(Html.fromHtml(string));
            }


            // The bonus block shows only for eligible items in builds with CUPIS off. Both buttons
            // start GONE and the loop reveals the one whose case matches each bonus id, labelled
            // with that bonus's sum; ids matching neither case reveal no button.
            if (have_bonus && !BuildConfig.CUPIS) {
                mLayoutBonus.setVisibility(View.VISIBLE);
                mButtonMakeBetBonusWelcome.setVisibility(View.GONE);
                mButtonMakeBetBonusPromo.setVisibility(View.GONE);
                for (Bonus bonus : bonuses) {
                    switch (bonus.getId()) {
                        case 50:
                            mButtonMakeBetBonusWelcome.setVisibility(View.VISIBLE);
                            mButtonMakeBetBonusWelcome.setText(fragment.getString(R.string.button_welcome_bonus_text) + " " + bonus.getSum());
                            break;
                        case 51:
                            mButtonMakeBetBonusPromo.setVisibility(View.VISIBLE);
                            mButtonMakeBetBonusPromo.setText(fragment.getString(R.string.button_promo_bonus_text) + " " + bonus.getSum());
                            break;
                    }
                }
            }
            else  mLayoutBonus.setVisibility(View.GONE);

            // In other modes the field is INVISIBLE rather than GONE, so it keeps its space. A
            // null sum clears the text, so a reused holder shows no stale amount.
            if (mBetType == BetType.Single) {
                mTextViewStakeAmount.setVisibility(View.VISIBLE);
                Integer sum = item.sum;
                if (sum != null) mTextViewStakeAmount.setText(""+sum);
                else mTextViewStakeAmount.setText("");
            } else mTextViewStakeAmount.setVisibility(View.INVISIBLE);

            redraw(item);
        }

        private void redraw(Basket2Response.BasketItem item) {
            // The change block is hidden when the rate still equals the rate at which the item was
            // added, or when the item is deleted or dependent. Otherwise it shows add_value as the
            // old rate with an arrow: add_value 1.85 and value 1.90 show 1.85 with the up arrow,
            // and add_value 1.90 with value 1.85 shows 1.90 with the down arrow.
            if (item.add_value.equals(item.value) || item.deleted || (item.dep != null && item.dep.size()>0)) {
                mLayoutChanged.setVisibility(View.INVISIBLE);
            } else {
                mLayoutChanged.setVisibility(View.VISIBLE);
                mTextViewOldRate.setText(String.format("%.2f", item.add_value));
                if (item.value > item.add_value)
                    mImageViewChangeDirection.setImageResource(R.drawable.ic_stake_up);
                else mImageViewChangeDirection.setImageResource(R.drawable.ic_stake_down);
            }
        }

        @Override
        public void onClick(View v) {
            // Delete passes the model the item's market data and the rate at which it was added.
            if (v == mImageViewDelete)
                model.delete(mItem.market_data, mItem.add_value,true);
            else if (v == mButtonMakeBetBonusPromo) {
                // Only the promo bonus taken from the item's bonuses goes into the stake, so the
                // bet is placed with that one bonus and the welcome bonus is left out.
                ArrayList<Bonus> promo  = new ArrayList<>();
                promo.add(BonusesInfoKt.getPromo(BonusesInfoKt.basketConvert(mItem.bonuses)));

                Stake stake = new Stake(mItem.spid,
                        mItem.isLive(),
                        mItem.matchname,
                        new BigDecimal(mItem.new_max_bet),
                        mItem.event_name,
                        new BigDecimal(mItem.value),
                        mItem.bb,
                        mItem.market_data,
                        promo,true);
                // An item with no sum of its own bets the bonus's sum, as the stake dialog does.
                model.doStake(AddStakeDialogFragment.Companion.getCODE_PROMO(), stake, String.valueOf(mItem.sum != null ? mItem.sum : promo.get(0).getSum()));
            } else if (v == mButtonMakeBetBonusWelcome) {
                ArrayList<Bonus> welcome  = new ArrayList<>();
                welcome.add(BonusesInfoKt.getWelcome(BonusesInfoKt.basketConvert(mItem.bonuses)));

                Stake stake = new Stake(mItem.spid,
                        mItem.isLive(),
                        mItem.matchname,
                        new BigDecimal(mItem.new_max_bet),
                        mItem.event_name,
                        new BigDecimal(mItem.value),
                        mItem.bb,
                        mItem.market_data,
                        welcome,true);
                // As with promo, only the welcome bonus is attached, and an item with no sum bets
                // the bonus's sum.
                model.doStake(AddStakeDialogFragment.Companion.getCODE_WELCOME(), stake, String.valueOf(mItem.sum != null ? mItem.sum : welcome.get(0).getSum()));
            } else {
                TorlerelApplication.getBasketManager(fragment.getContext().getApplicationContext());
                // A tap anywhere else on the row opens the stake dialog with the item's data and
                // all of its converted bonuses.
                model.stakeDialog(new Stake(mItem.spid,
                        mItem.isLive(),
                        mItem.matchname,
                        new BigDecimal(mItem.new_max_bet),
                        mItem.event_name,
                        new BigDecimal(mItem.value),
                        mItem.bb,
                        mItem.market_data,
                        BonusesInfoKt.basketConvert(mItem.bonuses),true));
            }
        }
    }

}
