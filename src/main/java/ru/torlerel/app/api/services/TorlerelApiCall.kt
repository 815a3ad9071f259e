/*
 * Gathers eleven per-area API implementations behind one object that implements all eleven
 * matching interfaces, so callers can depend on a single instance for auth, line, user, basket,
 * act16, cps, toto, favorites, misc, dev and update calls. Every override forwards its arguments
 * unchanged to one injected implementation and returns that result as is, adding no checks,
 * caching or error handling. The class holds no state beyond those references, so any required
 * call order comes from the implementations; the one order visible here is that getUpdate takes
 * the URL that getSecretUrl yields. Methods typed Call hand back a Retrofit call that nothing here
 * runs, while the others return the implementation's result directly, most of them nullable.
 */
package ru.torlerel.app.api.services

import retrofit2.Call

import ru.torlerel.app.api.response.MatchResultResponse
import ru.torlerel.app.api.response.UpdateAppResponse
import ru.torlerel.app.api.response.api2.Auth2Response
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.Basket2Response
import ru.torlerel.app.api.response.api2.BetGames2Response
import ru.torlerel.app.api.response.api2.Cashout2Response
import ru.torlerel.app.api.response.api2.Champs2Response
import ru.torlerel.app.api.response.api2.ChangePassword2Response
import ru.torlerel.app.api.response.api2.Favorites2Response
import ru.torlerel.app.api.response.api2.Freebet2Response
import ru.torlerel.app.api.response.api2.History2Response
import ru.torlerel.app.api.response.api2.MatchResult2Response
import ru.torlerel.app.api.response.api2.Matches2Response
import ru.torlerel.app.api.response.api2.PasswordRecovery2Response
import ru.torlerel.app.api.response.api2.PayList2Response
import ru.torlerel.app.api.response.api2.Registration2Response
import ru.torlerel.app.api.response.api2.Search2Response
import ru.torlerel.app.api.response.api2.SetSpec2Response
import ru.torlerel.app.api.response.api2.SetToken2Response
import ru.torlerel.app.api.response.api2.Slice2Response
import ru.torlerel.app.api.response.api2.Spec2Response
import ru.torlerel.app.api.response.api2.Sports2Response
import ru.torlerel.app.api.response.api2.Stakes2Response
import ru.torlerel.app.api.response.api2.TotoShow2Response
import ru.torlerel.app.api.response.api2.UserEdit2Step0Response
import ru.torlerel.app.api.response.api2.UserEdit2Step1Response
import ru.torlerel.app.api.response.api2.UserEdit2Step2Response
import ru.torlerel.app.api.response.api2.UserInfo2Response
import ru.torlerel.app.api.response.api2.act16.Act16AccessResponse
import ru.torlerel.app.api.response.api2.act16.Act16DetailResponse
import ru.torlerel.app.api.response.api2.act16.Act16ListPeriodResponse
import ru.torlerel.app.api.response.api2.act16.Act16ListResponse
import ru.torlerel.app.api.response.api2.act16.Act16Response
import ru.torlerel.app.api.response.api2.act16.Act16RulesResponse
import ru.torlerel.app.api.response.api2.act16.Act16ShowPeriodResponse
import ru.torlerel.app.api.response.api2.cps.CpsAuthResponse
import ru.torlerel.app.api.response.api2.cps.CpsInMoneyResponse
import ru.torlerel.app.api.response.api2.cps.CpsListCardResponse
import ru.torlerel.app.api.response.api2.cps.CpsListYandexResponse
import ru.torlerel.app.api.response.api2.cps.CpsOutMoneyResponse
import ru.torlerel.app.api.response.api2.cps.CpsPayoutSmsResponse
import ru.torlerel.app.api.response.api2.cps.CpsSmscheckResponse
import ru.torlerel.app.api.response.dev.VersionResponse
import ru.torlerel.app.api.services.impl.Act16Api
import ru.torlerel.app.api.services.impl.Act16ApiImpl
import ru.torlerel.app.api.services.impl.AuthApi
import ru.torlerel.app.api.services.impl.AuthApiImpl
import ru.torlerel.app.api.services.impl.BasketApi
import ru.torlerel.app.api.services.impl.BasketApiImlp
import ru.torlerel.app.api.services.impl.CpsApi
import ru.torlerel.app.api.services.impl.CpsApiImpl
import ru.torlerel.app.api.services.impl.DevApi
import ru.torlerel.app.api.services.impl.DevApiImpl
import ru.torlerel.app.api.services.impl.FavoritesApi
import ru.torlerel.app.api.services.impl.FavoritesApiImpl
import ru.torlerel.app.api.services.impl.LineApi
import ru.torlerel.app.api.services.impl.LineApiImpl
import ru.torlerel.app.api.services.impl.MiscApi
import ru.torlerel.app.api.services.impl.MiscApiImpl
import ru.torlerel.app.api.services.impl.TotoApi
import ru.torlerel.app.api.services.impl.TotoApiImpl
import ru.torlerel.app.api.services.impl.UpdateApi
import ru.torlerel.app.api.services.impl.UpdateApiImpl
import ru.torlerel.app.api.services.impl.UserApi
import ru.torlerel.app.api.services.impl.UserApiImpl

/**
 * The interfaces are implemented with explicit overrides rather than Kotlin class delegation, so
 * an abstract method added to any of them needs a forwarding override here or this class will not
 * compile; each constructor parameter serves the interface of the matching name.
 */
class TorlerelApiCall(
    private val authApiImpl: AuthApiImpl,
    private val lineApiImpl: LineApiImpl,
    private val userApiImpl: UserApiImpl,
    private val basketApiImlp: BasketApiImlp,
    private val act16ApiImpl: Act16ApiImpl,
    private val cpsApiImpl: CpsApiImpl,
    private val totoApiImpl: TotoApiImpl,
    private val favoritesApiImpl: FavoritesApiImpl,
    private val miscApiImpl: MiscApiImpl,
    private val devApiImpl: DevApiImpl,
    private val updateApiImpl: UpdateApiImpl
) : AuthApi, LineApi, UserApi, BasketApi, Act16Api, CpsApi, TotoApi, FavoritesApi, MiscApi, DevApi, UpdateApi {
    /**
     * Access, add, join and rules return a nullable response directly, whereas detail, list,
     * listPeriod, showPeriod and winner return a Retrofit Call that the caller must execute or
     * enqueue.
     */
    override fun act16Access(): Act16AccessResponse? = act16ApiImpl.act16Access()

    /**
     * act16Add requires a non-null cid, while act16Join accepts null; both yield the same
     * Act16Response type.
     */
    override fun act16Add(cid: Long): Act16Response? = act16ApiImpl.act16Add(cid)

    /**
     * The id may be null; the returned Call has not been run, so no request happens until the
     * caller executes or enqueues it.
     */
    override fun act16Detail(login: String, id: Long?): Call<Act16DetailResponse> =
        act16ApiImpl.act16Detail(login, id)

    override fun act16Join(cid: Long?): Act16Response? = act16ApiImpl.act16Join(cid)

    /**
     * act16Winner reuses this Act16ListResponse type, so both lists are parsed by one model.
     */
    override fun act16List(): Call<Act16ListResponse> = act16ApiImpl.act16List()

    override fun act16ListPeriod(): Call<Act16ListPeriodResponse> = act16ApiImpl.act16ListPeriod()

    override fun act16Rules(): Act16RulesResponse? = act16ApiImpl.act16Rules()

    override fun act16ShowPeriod(period: Int): Call<Act16ShowPeriodResponse> =
        act16ApiImpl.act16ShowPeriod(period)

    override fun act16Winner(): Call<Act16ListResponse> = act16ApiImpl.act16Winner()

    /**
     * Sums travel as String here and in every bet method, while the cps money calls take Int;
     * value is required for adding but nullable in removeFromBasket.
     */
    override fun addToBasket(
        sport_id: Long, apid: String, value: Double, live: Boolean, sum: String
    ): Basket2Response? = basketApiImlp.addToBasket(sport_id, apid, value, live, sum)

    override fun addToFavorite(matchid: Long, sportid: Long): Favorites2Response? =
        favoritesApiImpl.addToFavorite(matchid, sportid)

    override fun auth(login: String, password: String): Auth2Response? =
        authApiImpl.auth(login, password)

    /**
     * Cashout is served by the misc implementation rather than the cps one.
     */
    override fun cashout(id: Int, amount: String): Cashout2Response? =
        miscApiImpl.cashout(id, amount)

    override fun changePassword(old_pass: String, new_pass: String): ChangePassword2Response? =
        authApiImpl.changePassword(old_pass, new_pass)

    override fun clearBasket(): Basket2Response? = basketApiImlp.clearBasket()

    override fun cpsAuth(): CpsAuthResponse? = cpsApiImpl.cpsAuth()

    override fun cpsDeposit(sum: Int, provider: String): CpsInMoneyResponse? =
        cpsApiImpl.cpsDeposit(sum, provider)

    override fun cpsListCard(): CpsListCardResponse? = cpsApiImpl.cpsListCard()

    override fun cpsListYandex(): CpsListYandexResponse? = cpsApiImpl.cpsListYandex()

    override fun cpsPayoutSms(id: String, uid: String, code: String): CpsPayoutSmsResponse? =
        cpsApiImpl.cpsPayoutSms(id, uid, code)

    override fun cpsSmscheck(auth_code: String): CpsSmscheckResponse? =
        cpsApiImpl.cpsSmscheck(auth_code)

    /**
     * Withdrawal carries an extra ref_id that cpsDeposit does not take; both pass the sum as Int.
     */
    override fun cpsWithdraw(sum: Int, provider: String, ref_id: String): CpsOutMoneyResponse? =
        cpsApiImpl.cpsWithdraw(sum, provider, ref_id)

    /**
     * getBasket and getBasketResponse forward to two distinct implementation methods that return
     * the same Basket2Response type, so any difference between them lies in the implementation.
     */
    override fun getBasket(): Basket2Response? = basketApiImlp.getBasket()

    override fun getBasketResponse(): Basket2Response? = basketApiImlp.getBasketResponse()

    override fun getBetGames(): BetGames2Response? = miscApiImpl.getBetGames()

    /**
     * sport_id is required here, while getMatches and getSlice2 accept null for it.
     */
    override fun getChamps(isLive: Boolean, sport_id: Long): Champs2Response? =
        lineApiImpl.getChamps(isLive, sport_id)

    /**
     * Deposit and withdraw method lists both come from the user implementation and share the
     * PayList2Response type.
     */
    override fun getDepositMethod(): PayList2Response? = userApiImpl.getDepositMethod()

    override fun getFavorites(): Favorites2Response? = favoritesApiImpl.getFavorites()

    override fun getFreebet(): Freebet2Response? = miscApiImpl.getFreebet()

    override fun getHistory(filter: String, offset: Int): History2Response? =
        userApiImpl.getHistory(filter, offset)

    /**
     * Two match-result calls exist: this one, keyed by sport and match and served by the user
     * implementation, and matchResult, served by misc with a nullable matchid and a different
     * response type.
     */
    override fun getMatchResult(sportId: Long, matchId: Long): MatchResult2Response? =
        userApiImpl.getMatchResult(sportId, matchId)

    override fun getMatches(isLive: Boolean, sport_id: Long?, champ_id: Long?): Matches2Response? =
        lineApiImpl.getMatches(isLive, sport_id, champ_id)

    /**
     * Unlike its neighbours this returns a non-null ByteArray, so how a failed fetch is reported
     * is decided by the implementation.
     */
    override fun getRulesData(): ByteArray = miscApiImpl.getRulesData()

    override fun getSearch(query: String): Search2Response? = miscApiImpl.getSearch(query)

    /**
     * May yield null, and getUpdate needs a non-null String, so callers must check the result
     * before passing it on.
     */
    override fun getSecretUrl(): String? = updateApiImpl.getSecretUrl()

    override fun getSlice2(sport_id: Long?): Slice2Response? = lineApiImpl.getSlice2(sport_id)

    override fun getSpec(): Spec2Response? = miscApiImpl.getSpec()

    override fun getSports(isLive: Boolean): Sports2Response? = lineApiImpl.getSports(isLive)

    override fun getStakes2(isLive: Boolean, id: Long, sport_id: Long): Stakes2Response? =
        lineApiImpl.getStakes2(isLive, id, sport_id)

    /**
     * Returns an unexecuted Retrofit Call; a null toto_id is accepted.
     */
    override fun getToto(toto_id: Long?): Call<TotoShow2Response> = totoApiImpl.getToto(toto_id)

    /**
     * checkToto and saveToto take the same kind of parameter map; saveToto also takes a hash
     * string and an Int sum.
     */
    override fun checkToto(parameters: HashMap<String, Long>): Base2Response? =
        totoApiImpl.checkToto(parameters)

    override fun saveToto(
        parameters: HashMap<String, Long>,
        hash: String,
        sum: Int
    ): Base2Response? = totoApiImpl.saveToto(parameters, hash, sum)

    override fun getUpdate(secretUrl: String): UpdateAppResponse? =
        updateApiImpl.getUpdate(secretUrl)

    override fun getUserInfo(): UserInfo2Response? = userApiImpl.getUserInfo()

    override fun getVersion(): VersionResponse? = devApiImpl.getVersion()

    override fun getWithdrawMethod(): PayList2Response? = userApiImpl.getWithdrawMethod()

    /**
     * Express and system bets take only the stake, plus a system id for the latter, with no event
     * arguments, unlike the fast-bet methods that name a sport, apid, value and live flag.
     */
    override fun makeBetExpress(sum: String): Base2Response? = basketApiImlp.makeBetExpress(sum)

    override fun makeBetSystem(sum: String, system_id: String): Base2Response? = basketApiImlp.makeBetSystem(sum, system_id)

    override fun makeFastBet(sport_id: Long, apid: String, value: Double, live: Boolean, sum: String): Base2Response? = basketApiImlp.makeFastBet(sport_id, apid, value, live, sum)

    /**
     * makeFastBetBonus is makeFastBet plus an Int bonus_id; makeFastBetFreeBet drops the bonus but
     * allows a null sport_id and value.
     */
    override fun makeFastBetBonus(sport_id: Long, apid: String, value: Double, live: Boolean, sum: String, bonus_id: Int): Base2Response? = basketApiImlp.makeFastBetBonus(sport_id, apid, value, live, sum, bonus_id)

    override fun makeFastBetFreeBet(sport_id: Long?, apid: String, value: Double?, live: Boolean, sum: String): Base2Response? = basketApiImlp.makeFastBetFreeBet(sport_id, apid, value, live, sum)

    /**
     * The single bet arrives as a raw string map, so its key names are not checked by the
     * compiler.
     */
    override fun makeSingleBet(values: Map<String, String>): Base2Response? = basketApiImlp.makeSingleBet(values)

    override fun matchResult(matchid: Long?): MatchResultResponse? = miscApiImpl.matchResult(matchid)

    override fun recoverPassword(kind: String, data: String): PasswordRecovery2Response? = authApiImpl.recoverPassword(kind, data)

    /**
     * promo is the only optional argument; phone and currency are required.
     */
    override fun register(phone: String, currency: Int, promo: String?): Registration2Response? = authApiImpl.register(phone, currency, promo)

    /**
     * value may be null here, unlike addToBasket.
     */
    override fun removeFromBasket(apid: String, value: Double?, live: Boolean): Basket2Response? = basketApiImlp.removeFromBasket(apid, value, live)

    override fun removeFromFavorite(matchid: Long): Favorites2Response? = favoritesApiImpl.removeFromFavorite(matchid)

    override fun setSpec(id: Long, sum: Int): SetSpec2Response? = miscApiImpl.setSpec(id, sum)

    override fun setToken(token: String, name: String): SetToken2Response? = userApiImpl.setToken(token, name)

    /**
     * userEdit is overloaded three ways, told apart only by parameter list: no arguments yields a
     * Step0 response, the profile fields a Step1 response, and a single email_code a Step2
     * response.
     */
    override fun userEdit(): UserEdit2Step0Response? = userApiImpl.userEdit()

    /**
     * All eight profile fields are positional String parameters, so swapping two at a call site
     * still compiles; named arguments guard against that.
     */
    override fun userEdit(
        family: String,
        l_name: String,
        f_name: String,
        email: String,
        question: String,
        answer: String,
        passp: String,
        tel: String
    ): UserEdit2Step1Response? = userApiImpl.userEdit(
        family, l_name, f_name, email, question, answer, passp, tel
    )

    override fun userEdit(email_code: String): UserEdit2Step2Response? =
        userApiImpl.userEdit(email_code)
}
