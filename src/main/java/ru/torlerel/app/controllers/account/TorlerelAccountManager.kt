/*
 * Keeps the account's user, restriction, balance and bonus data as LiveData, loading each from
 * storage at construction and saving every update before posting it. The refresh path runs from
 * updateAccountState or updateAccountStateSync, through the throttled blocking API calls, into the
 * synchronized setters. The user-info response fills all four values. The freebet endpoint only
 * replaces the single freebet inside the bonus list. Each bonus setter keeps the part of the list
 * that the other one owns.
 */
package ru.torlerel.app.controllers.account

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import java.util.Date
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.controllers.account.data.BalanceInfo
import ru.torlerel.app.controllers.account.data.Bonus
import ru.torlerel.app.controllers.account.data.BonusFreebet
import ru.torlerel.app.controllers.account.data.BonusesInfo
import ru.torlerel.app.controllers.account.data.RestrictionInfo
import ru.torlerel.app.controllers.account.data.UserInfo
import ru.torlerel.app.controllers.account.data.common.Saveable
import ru.torlerel.app.controllers.account.data.convert

class TorlerelAccountManager(private val context: Context) {
    /**
     * Minimum gaps in milliseconds, compared against differences of Date().time.
     */
    private val UserUpdateInterval = 1000      //1s
    private val BonusUpdateInterval = 10000    //10s
    private var lastUserUpdate = 0L
    private var lastBonusUpdate = 0L

    val userInfo: LiveData<UserInfo> = MutableLiveData()
    val restrictionInfo: LiveData<RestrictionInfo> = MutableLiveData()
    val balanceInfo: LiveData<BalanceInfo> = MutableLiveData()
    val bonusesInfo: LiveData<BonusesInfo> = MutableLiveData()

    /**
     * postValue leaves value null until the main thread handles the post, so a setter called
     * before then falls through to posting its own argument.
     */
    init {
        UserInfo().apply {
            this.load(context)
            (userInfo as MutableLiveData).postValue(this)
        }
        RestrictionInfo().apply {
            this.load(context)
            (restrictionInfo as MutableLiveData).postValue(this)
        }
        BalanceInfo().apply {
            this.load(context)
            (balanceInfo as MutableLiveData).postValue(this)
        }
        BonusesInfo().apply {
            this.load(context)
            (bonusesInfo as MutableLiveData).postValue(this)
        }
    }

    /**
     * Each stored object is cleared in place and the same instance is reposted; a LiveData whose
     * value is still null stays null.
     */
    @Synchronized fun clearAll() {
        val data = listOf(userInfo, restrictionInfo, balanceInfo, bonusesInfo)
        data.forEach {
            val data = it as MutableLiveData<Saveable>
            data.postValue(data.value?.apply { clear(context) })
        }
    }

    /**
     * The argument is saved first; when a current value exists, the result of its from(info) is
     * posted, otherwise info itself.
     */
    @Synchronized fun setUserInfo(info: UserInfo) {
        info.save(context)
        val data = userInfo as MutableLiveData<UserInfo>
        data.postValue(data.value?.from(info)?: info)
    }

    @Synchronized fun setRestrictionInfo(info: RestrictionInfo) {
        info.save(context)
        val data = restrictionInfo as MutableLiveData<RestrictionInfo>
        data.postValue(data.value?.from(info)?: info)
    }

    @Synchronized fun setBalanceInfo(info: BalanceInfo) {
        info.save(context)
        val data = balanceInfo as MutableLiveData<BalanceInfo>
        data.postValue(data.value?.from(info)?: info)
    }

    /**
     * Replaces every non-freebet bonus while carrying over the first freebet of the current list.
     * Example: current [A, F1] and argument [B] give [B, F1]; a null argument gives [F1].
     */
    @Synchronized fun setBonusInfo(bonuses: ArrayList<Bonus>?) {
        val freebet = bonusesInfo.value?.bonuses?.filterIsInstance<BonusFreebet>()?.getOrNull(0)
        val list = ArrayList<Bonus>(bonuses?: arrayListOf())
        freebet?.run { list.add(this) }
        val info = BonusesInfo(list)

        info.save(context)
        val data = bonusesInfo as MutableLiveData<BonusesInfo>
        data.postValue(data.value?.from(info)?: info)
    }

    /**
     * The inverse of setBonusInfo: every non-freebet bonus is kept and the freebet is swapped, so
     * null only removes it. Example: current [A, F1] and argument F2 give [A, F2].
     */
    @Synchronized fun setFreebetInfo(freebet: BonusFreebet?) {
        val list = ArrayList(bonusesInfo.value?.bonuses?.filter { it !is BonusFreebet} ?: arrayListOf())
        freebet?.run { list.add(this) }
        val info = BonusesInfo(list)

        info.save(context)
        val data = bonusesInfo as MutableLiveData<BonusesInfo>
        data.postValue(data.value?.from(info)?: info)
    }

    /**
     * Blocking call. Only err_code 0 changes state, and vip and a become booleans by comparison
     * with 1. A null response, a null error or any other code leaves everything unchanged.
     */
    private fun updateUserInfo() {
        val response = TorlerelApplication.getApi(context.applicationContext).call.getUserInfo()
        response?.error?.err_code?.let {
            when(it) {
                0 -> {
                    setUserInfo(UserInfo(response.data.l, response.data.vip==1,
                                                response.data.fn, response.data.ln))
                    setBalanceInfo(BalanceInfo(response.data.s, response.data.cur,
                                                                response.data.decimals))
                    setRestrictionInfo(RestrictionInfo(response.data.a==1, response.data.cps,
                                                                                response.data.cntr))
                    setBonusInfo(convert(response.data.bonuses))
                }
                else -> {
                }
            }
        }
    }

    /**
     * With err_code 0 the freebet is rebuilt from the bonus5 fields, and 404 removes it. Any other
     * code changes nothing.
     */
    private fun updateBonuses() {
        val response = TorlerelApplication.getApi(context.applicationContext).call.getFreebet()
        response?.error?.err_code?.let {
            when(it) {
                0 -> {
                    setFreebetInfo(convert(
                            response.data?.total_bonus5,
                            response.data?.bonus5_min_koef,
                            response.data?.bonus5_match_id))

                }
                else -> {
                }
            }
        }
        response?.error?.err_code?.let {
            when(it) {
                404 -> setFreebetInfo(null)
                else -> {
                }
            }
        }
    }

    /**
     * Runs on the calling thread. Both checks use one start time, but each stamp is taken after
     * its call returns. Because the stamps start at 0, the first call refreshes both.
     */
    fun updateAccountStateSync() {
        val current = Date().time
        if (current - lastUserUpdate > UserUpdateInterval) {
            updateUserInfo()
            lastUserUpdate = Date().time
        }
        if (current - lastBonusUpdate > BonusUpdateInterval) {
            updateBonuses()
            lastBonusUpdate = Date().time
        }

    }

    /**
     * Each call starts a new thread for the blocking work.
     */
    fun updateAccountState() {
        Thread {
            updateAccountStateSync()
        }.start()
    }
}
