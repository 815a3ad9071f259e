/*
 * Shows the betting basket screen and connects a fragment-scoped BasketViewModel to its views. In
 * onCreate the model is built, then the adapter, and then LiveData streams from the model drive
 * the refresh spinner, the login screen, the express and confirm dialogs, the make-bet button and
 * reason text, the list, the type toggle and a wait dialog. View events (button click,
 * pull-to-refresh, toggle taps, the clear menu item) call back into the model. Results from the
 * dialogs and the adapter return through onActivityResult, which turns each request code into a
 * delete, system or express call. The adapter is lateinit and is read by the realData observer and
 * by onViewCreated, so it must be assigned in onCreate first.
 */
package ru.torlerel.app.ui.fragments.basket

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.data.BetType
import ru.torlerel.app.api.response.api2.Basket2Response
import ru.torlerel.app.ui.activities.LoginActivity
import ru.torlerel.app.ui.adapters.BasketAdapter
import ru.torlerel.app.ui.dialogs.ConfirmDialogFragment
import ru.torlerel.app.ui.dialogs.ExpressDialogFragment
import ru.torlerel.app.ui.dialogs.WaitDialog
import ru.torlerel.app.ui.fragments.BaseAddStakeFragment
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.fragments.annotations.Title
import ru.torlerel.app.utils.ButtonRadionGroup
import ru.torlerel.app.viewmodels.BaseAddStakeViewModel
import ru.torlerel.app.viewmodels.BasketViewModel
import ru.torlerel.app.viewmodels.observers.NotNullObserver

@Layout(R.layout.fragment_basket)
@Title(R.string.title_basket)
class BasketFragment : BaseAddStakeFragment<Basket2Response>() {

	override fun onCreate(savedInstanceState: Bundle?) {
		TorlerelApplication.component.inject(this)
		// ViewModelProviders scopes the model to this fragment, so the same instance is kept
		// across configuration changes; the factory gets the Application.
		model = ViewModelProviders.of(this, BasketViewModel.BasketViewModelFactory(activity!!.application)).get(BasketViewModel::class.java)
		super.onCreate(savedInstanceState)
		adapter = BasketAdapter(model as BasketViewModel, this)
		with(model as BasketViewModel) {
			// Every observer uses the fragment as its lifecycle owner, so LiveData delivers values
			// only once the fragment is started, after onViewCreated, which is when requireView
			// can find these views.
			update.observe(this@BasketFragment, NotNullObserver { requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = it })

			// Any emitted value, including null, opens the login screen.
			login.observe(this@BasketFragment, Observer { LoginActivity.startLogin(context) })

			openExpressDialog.observe(this@BasketFragment, NotNullObserver { params -> with(params) {
				ExpressDialogFragment.newInstance(this@BasketFragment,type,maxbet,light,rate,systemsize).show(fragmentManager,"express")
			}
			})

			openConfirmDialog.observe(this@BasketFragment, NotNullObserver { with(it) {
				ConfirmDialogFragment.newInstance(this@BasketFragment, type, sum, systemSize, stakes).show(fragmentManager, "confirm")
			}
			})

			// A null value disables the button.
			makeBetEnabled.observe(this@BasketFragment, Observer { enabled -> requireView().findViewById<Button>(R.id.button_make_bet).isEnabled = enabled ?: false })

			// A string resource id shows the reason text; null hides it with GONE, so it takes no
			// space.
			makeBetReason.observe(this@BasketFragment,Observer { resid -> if (resid != null) {
				requireView().findViewById<TextView>(R.id.textView_reason).setText(resid)
				requireView().findViewById<TextView>(R.id.textView_reason).visibility = View.VISIBLE
			} else requireView().findViewById<TextView>(R.id.textView_reason).visibility = View.GONE }
			)

			realData.observe(this@BasketFragment, Observer { adapter.setResponse(it) })

			// Every new model instance is set to Express before the type observer is attached, so
			// the first delivered type selects button 0.
			setBetType(BetType.Express)

			// These indices must match the order in which onViewCreated adds the buttons to
			// radioGroup.
			type.observe(this@BasketFragment, Observer { when (it) {
				BetType.Express ->  radioGroup.select(0)
				BetType.System -> radioGroup.select(1)
			}
			})

			// Any open dialog is dismissed before a new one is made, so at most one is tracked;
			// false or null dismisses it and clears the field.
			wait.observe(this@BasketFragment, Observer { wait ->
				if (wait == true) {
					waitDialog?.dismiss()
					waitDialog = WaitDialog(context)
					waitDialog!!.show()
				} else {
					waitDialog?.dismiss()
					waitDialog = null
				}
			})

			error.observe(this@BasketFragment, errorObserver)
		}
	}

	/**
	 * Holds the wait dialog currently shown, or null when none is shown.
	 */
	var waitDialog: WaitDialog? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		(activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
		val supportActionBar = (activity as AppCompatActivity).supportActionBar
		// setSupportActionBar has just installed the toolbar, so the action bar is non-null here.
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		requireView().findViewById<Button>(R.id.button_make_bet).setOnClickListener(
				object : View.OnClickListener {
					override fun onClick(view: View?) {
						(model as BasketViewModel).makeBet()
					}
				}
		)

		requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
		requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
		requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener(
				object : SwipeRefreshLayout.OnRefreshListener {
					override fun onRefresh() {
						model.update()
					}
				}
		)

		// The order of adding sets the indices 0 and 1 that radioGroup's callback maps to Express
		// and System; a recreated view starts a new group, so its buttons take them again.
		radioGroup = ButtonRadionGroup(radioGroup.select, radioGroup.unselect, radioGroup.onSelected)
		radioGroup.addButton(view.findViewById(R.id.button_express))
		radioGroup.addButton(view.findViewById(R.id.button_system))

		setHasOptionsMenu(true)
	}

	/**
	 * The initial group only carries the select, unselect and selection callbacks, which
	 * onViewCreated copies into each new group; indices other than 0 and 1 are ignored.
	 */
	var radioGroup = ButtonRadionGroup(RadioUtil::selectButton, RadioUtil::unselectButton) {
		when (it) {
			0 -> (model as BasketViewModel).setBetType(BetType.Express)
			1 -> (model as BasketViewModel).setBetType(BetType.System)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// waitStakeDialog is assigned for every request code, including codes passed on to super.
		waitStakeDialog = WaitDialog(context)
		when (requestCode) {
			// Each known code reads its extras from a non-null Intent; a missing number or flag
			// falls back to 0, 0.0 or false.
			BasketAdapter.CODE_DELETE -> with(data!!) { (model as BasketViewModel).delete(getStringExtra("item_id"),getDoubleExtra("item_value",0.0),getBooleanExtra("item_live",false)) }
			ExpressDialogFragment.CODE_SYSTEM -> with(data!!) { (model as BasketViewModel).system(getIntExtra("sum",0),getStringExtra("system_size")) }
			ExpressDialogFragment.CODE_EXPRESS -> with(data!!) { (model as BasketViewModel).express(getIntExtra("sum",0)) }
			else -> { super.onActivityResult(requestCode, resultCode, data) }
		}
	}

	lateinit var adapter: BasketAdapter

	override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
		inflater!!.inflate(R.menu.activity_basket, menu)
		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Returns true only for the clear action; other items are passed to super.
		return with (item.itemId) { when (this) {
			R.id.action_basket_clear -> {
				(model as BasketViewModel).clearBasket()
				true
			}
			else -> { super.onOptionsItemSelected(item) }
		}
		}
	}

	/**
	 * Assigned in onCreate with a BasketViewModel, which is why the casts to it throughout the
	 * class succeed.
	 */
	override lateinit var model: BaseAddStakeViewModel<Basket2Response>

   companion object {

	   // Arguments are set to an empty Bundle.
	   fun newInstance(): BasketFragment {
		   val fragment = BasketFragment()
		   val data = Bundle()
		   fragment.arguments = data
		   return fragment
	   }

	   private val TAG: String = "BASKET FRAGMENT"
   }

	/**
	 * A selected button gets white text on colorPrimaryDark, and an unselected button gets black
	 * text on white.
	 */
	object RadioUtil {
		fun unselectButton(button: Button) {
			button.setTextColor(Color.BLACK)
			button.setBackgroundColor(Color.WHITE)
		}

		fun selectButton(button: Button) {
			button.setTextColor(Color.WHITE)
			button.setBackgroundResource(R.color.colorPrimaryDark)
		}
	}
}
