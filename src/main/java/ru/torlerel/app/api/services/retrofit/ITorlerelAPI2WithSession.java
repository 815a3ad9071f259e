/*
 * Declares the Retrofit form POST calls for sports, matches and stakes, the bet basket, account
 * data and editing, toto, favorites, payment lists, act16 actions and card or Yandex money
 * transfers. Each method only builds an unexecuted Call; the caller runs it once with execute or
 * enqueue, and the reply is parsed into the declared response type. Most methods are marked
 * @AddSession and many also @AddTimeShift. Several methods share one path and differ only in the
 * fields they send.
 */
package ru.torlerel.app.api.services.retrofit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import ru.torlerel.app.api.response.annotations.AddSession;
import ru.torlerel.app.api.response.annotations.AddTimeShift;
import ru.torlerel.app.api.response.api2.Base2Response;
import ru.torlerel.app.api.response.api2.Basket2Response;
import ru.torlerel.app.api.response.api2.Basket2SaveResponse;
import ru.torlerel.app.api.response.api2.BetGames2Response;
import ru.torlerel.app.api.response.api2.Cashout2Response;
import ru.torlerel.app.api.response.api2.Champs2Response;
import ru.torlerel.app.api.response.api2.ChangePassword2Response;
import ru.torlerel.app.api.response.api2.Favorites2Response;
import ru.torlerel.app.api.response.api2.Freebet2Response;
import ru.torlerel.app.api.response.api2.History2Response;
import ru.torlerel.app.api.response.api2.MatchResult2Response;
import ru.torlerel.app.api.response.api2.Matches2Response;
import ru.torlerel.app.api.response.api2.PayList2Response;
import ru.torlerel.app.api.response.api2.Search2Response;
import ru.torlerel.app.api.response.api2.SetSpec2Response;
import ru.torlerel.app.api.response.api2.SetToken2Response;
import ru.torlerel.app.api.response.api2.Slice2Response;
import ru.torlerel.app.api.response.api2.Spec2Response;
import ru.torlerel.app.api.response.api2.Sports2Response;
import ru.torlerel.app.api.response.api2.Stakes2Response;
import ru.torlerel.app.api.response.api2.TotoCheck2Response;
import ru.torlerel.app.api.response.api2.TotoSave2Response;
import ru.torlerel.app.api.response.api2.TotoShow2Response;
import ru.torlerel.app.api.response.api2.UserEdit2Step0Response;
import ru.torlerel.app.api.response.api2.UserEdit2Step1Response;
import ru.torlerel.app.api.response.api2.UserEdit2Step2Response;
import ru.torlerel.app.api.response.api2.UserInfo2Response;
import ru.torlerel.app.api.response.api2.act16.Act16DetailResponse;
import ru.torlerel.app.api.response.api2.act16.Act16ListPeriodResponse;
import ru.torlerel.app.api.response.api2.act16.Act16ListResponse;
import ru.torlerel.app.api.response.api2.act16.Act16Response;
import ru.torlerel.app.api.response.api2.act16.Act16RulesResponse;
import ru.torlerel.app.api.response.api2.act16.Act16ShowPeriodResponse;
import ru.torlerel.app.api.response.api2.cps.CpsAuthResponse;
import ru.torlerel.app.api.response.api2.cps.CpsInMoneyResponse;
import ru.torlerel.app.api.response.api2.cps.CpsListCardResponse;
import ru.torlerel.app.api.response.api2.cps.CpsListYandexResponse;
import ru.torlerel.app.api.response.api2.cps.CpsOutMoneyResponse;
import ru.torlerel.app.api.response.api2.cps.CpsPayoutSmsResponse;
import ru.torlerel.app.api.response.api2.cps.CpsSmscheckResponse;

public interface ITorlerelAPI2WithSession {
    /**
     * The old password goes out under the key passwr and the new one under new_passw; the Java
     * parameter names play no part in the request.
     */
    @AddSession //helps to add session_id
    @FormUrlEncoded
    @POST("/api/user/passchange")
    Call<ChangePassword2Response> changePassword(@Field("passwr") String old_password, @Field("new_passw") String new_password);

    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/sports")
    Call<Sports2Response> sports(@Field("live") String live);

    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/champs")
    Call<Champs2Response> champs(@Field("live") String isLive,
                                 @Field("sport_id") String sportId);

    /**
     * Unlike sports and champs, live is an int and sport_id a boxed Long here; both become decimal
     * text, and a null sportId omits sport_id.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/slice")
    Call<Slice2Response> slice(@Field("live") int live,
                               @Field("sport_id") Long sportId);


    /**
     * matchID goes out under the key id; live and sport_id stay strings, so the caller formats
     * them.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/matches")
    Call<Matches2Response> matches(@Field("live") String live,
                                     @Field("sport_id") String sportId,
                                     @Field("id") String matchID);



    /**
     * Primitive long ids can never be null, so sport_id and id are always sent.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/stakes")
    Call<Stakes2Response> stakes(@Field("live") String live,
                                  @Field("sport_id") long sportId,
                                  @Field("id") long matchId);

    /**
     * This overload sends the stake under sum and system_type as a string; the other basketSave
     * posts to the same path with its bet fields taken from a map.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket/save")
    Call<Basket2SaveResponse> basketSave( @Field("sum") String cash,
                                        @Field("save_any") int save_any,
                                        @Field("any_handicap") int any_handicap,
                                        @Field("bet_type") int bet_type,
                                        @Field("system_type") String system_type
    );
    /**
     * Each map entry becomes its own form field named by its key; Retrofit throws
     * IllegalArgumentException when the map, a key or a value is null.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket/save")
    Call<Basket2SaveResponse> basketSave( @FieldMap Map<String, String> ids,
                                          @Field("save_any") int save_any,
                                          @Field("any_handicap") int any_handicap,
                                          @Field("bet_type") int bet_type
    );
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket/addnodel")
    Call<Basket2Response> basketAdd(@Field("coefs_ids") String ids,
                                      @Field("sport_id") String sport,
                                      @Field("sum") String cash);


    /**
     * Three methods share basket/fast: this one sends only the base fields, basketFastFreeBet adds
     * fb and the last overload adds bonus; the int flags are sent as decimal text.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket/fast")
    Call<Base2Response> basketFast( @Field("coefs_ids") String ids,
                                     @Field("sport_id") String sport,
                                     @Field("sum") String cash,
                                     @Field("save_any") int save_any,
                                     @Field("any_handicap") int any_handicap,
                                     @Field("fast") int fast
    );

    /**
     * Needs its own name because its parameter types match the bonus overload exactly, which Java
     * would reject as a duplicate signature.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket/fast")
    Call<Base2Response> basketFastFreeBet( @Field("coefs_ids") String ids,
                                    @Field("sport_id") String sport,
                                    @Field("sum") String cash,
                                    @Field("save_any") int save_any,
                                    @Field("any_handicap") int any_handicap,
                                    @Field("fast") int fast,
                                    @Field("fb") int fb
    );
    /**
     * Java tells this overload from the first basketFast by its seventh int, which is sent as
     * bonus.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket/fast")
    Call<Base2Response> basketFast( @Field("coefs_ids") String ids,
                                    @Field("sport_id") String sport,
                                    @Field("sum") String cash,
                                    @Field("save_any") int save_any,
                                    @Field("any_handicap") int any_handicap,
                                    @Field("fast") int fast,
                                    @Field("bonus") int bonus
    );

    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket/clear")
    Call<Basket2Response> basketClear(
            @Field ("dummy") String dummy
    );

    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket/delete")
    Call<Basket2Response> basketDelete(
            @Field("coefs_ids") String ids
    );

    /**
     * Reads the basket; like basketClear it sends only the dummy field.
     */
    @AddSession
    @AddTimeShift
    @FormUrlEncoded
    @POST("/api/basket")
    Call<Basket2Response> basket(
            @Field ("dummy") String dummy
    );


    @AddSession
    @FormUrlEncoded
    @POST("/api/user/info")
    Call<UserInfo2Response> userInfo(
            @Field ("dummy") String dummy
    );

    /**
     * offset is a primitive int, so it is always sent, 0 included.
     */
    @AddSession
    @FormUrlEncoded
    @POST("/api/user/history")
    @AddTimeShift
    Call<History2Response> history(
            @Field ("filter") String filter,
            @Field ("offset") int offset
    );

    /**
     * bet_id is boxed, so a null id drops the field instead of failing; amount is the caller's
     * string, so decimal formatting is the caller's job.
     */
    @AddSession
    @FormUrlEncoded
    @POST("/api/user/cashout")
    Call<Cashout2Response> cashout(
            @Field ("bet_id") Integer bet_id,
            @Field ("amount") String amount
    );

    /**
     * The stake goes out under betsum, while id is a primitive long that is always present.
     */
    @AddSession
    @FormUrlEncoded
    @POST("/api/spec/set")
    Call<SetSpec2Response> setSpec(
            @Field ("id") long id,
            @Field ("betsum") String sum
    );

    @AddSession
    @FormUrlEncoded
    @POST("/api/spec")
    Call<Spec2Response> spec(
            @Field ("dummy") String dummy
    );

    @AddSession
    @FormUrlEncoded
    @POST("/api/actions/freebet")
    Call<Freebet2Response> freebet(
            @Field ("dummy") String dummy
    );

    /**
     * The text is form-encoded by Retrofit, so spaces and non-ASCII letters are escaped before
     * sending.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/search")
    @AddTimeShift
    Call<Search2Response> search(@Field("text") String text);

    /**
     * Sends token, type and login together; a null one is simply left out of the form.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/user/settoken")
    Call<SetToken2Response> setToken(
            @Field ("token") String token,
            @Field ("type") String type,
            @Field ("login") String login
    );

    /**
     * The three userEditStep methods post to the same path and differ only in the fields they send
     * and the response type they parse into; step carries the caller's stage value.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/user/useredit")
    Call<UserEdit2Step0Response> userEditStep0(
            @Field ("step") String step
    );

    /**
     * Every profile field is a nullable String and Retrofit drops null ones, so only the fields
     * given are sent.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/user/useredit")
    Call<UserEdit2Step1Response> userEditStep1(
            @Field ("step") String step ,

            @Field ("family") String family,
            @Field ("l_name") String l_name,
            @Field ("f_name") String f_name,
            @Field ("email") String email,
            @Field ("question") String question,
            @Field ("answer") String answer,
            @Field ("passp") String passp,
            @Field ("tel") String tel
    );
    @FormUrlEncoded
    @AddSession
    @POST("/api/user/useredit")
    Call<UserEdit2Step2Response> userEditStep2(
            @Field ("step") String step,
            @Field ("email_code") String email_code
    );
    /**
     * notmobile, onlytoken and html are int flags sent as decimal text, so 0 and 1 arrive as "0"
     * and "1".
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/getbetgames")
    Call<BetGames2Response> getBetGames(
            @Field ("notmobile") int notmobile,
            @Field ("onlytoken") int onlytoken,
            @Field ("html") int html
            );

    @FormUrlEncoded
    @AddSession
    @POST("/api/matchresult")
    @AddTimeShift
    Call<MatchResult2Response> matchresult(
            @Field ("sport_id") Long sport_id,
            @Field ("matchid") Long matchid
    );

    @FormUrlEncoded
    @AddSession
    @POST("/api/toto/show")
    @AddTimeShift
    Call<TotoShow2Response> totoShow(
            @Field ("dummy")String dummy
    );

    /**
     * Parses into the same TotoShow2Response as totoShow but sends an id instead of the dummy; a
     * null id sends no id field.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/toto/totolist")
    @AddTimeShift
    Call<TotoShow2Response> totoList(
            @Field ("id")Long id
    );

    /**
     * The map lets the caller name each coefficient field; each Long becomes its decimal text, and
     * a null key or value throws IllegalArgumentException when the request is built.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/toto/check")
    Call<TotoCheck2Response> totoCheck(
            @FieldMap Map<String,Long> coefs_ids
    );

    /**
     * Sends the same kind of map as totoCheck plus hash and an int sum that is always present.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/toto/save")
    @AddTimeShift
    Call<TotoSave2Response> totoSave(
            @FieldMap Map<String,Long> coefs_ids,
            @Field("hash") String hash,
            @Field("sum") int sum
    );
    @FormUrlEncoded
    @AddSession
    @POST("/api/favorites")
    Call<Favorites2Response> favorites(
            @Field ("dummy") String dummy
    );
    /**
     * favorites, favoritesAdd and favoritesDelete all parse into Favorites2Response; add sends
     * sport_id as well as id, delete only id.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/favorites/add")
    Call<Favorites2Response> favoritesAdd(
            @Field ("id") long id,
            @Field ("sport_id") long sport_id
    );
    @FormUrlEncoded
    @AddSession
    @POST("/api/favorites/delete")
    Call<Favorites2Response> favoritesDelete(
            @Field ("id") long id
    );
    /**
     * payIn and payOut share PayList2Response and differ only in path.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/pay/in/list")
    Call<PayList2Response> payIn(
            @Field("dummy") String dummy
    );
    @FormUrlEncoded
    @AddSession
    @POST("/api/pay/out/list")
    Call<PayList2Response> payOut(
            @Field("dummy") String dummy
    );
    /**
     * Retrofit keeps the trailing slash, so the request goes to /api/actions/act16/ exactly.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/actions/act16/")
    @AddTimeShift
    Call<Act16ListResponse> act16List(
            @Field("dummy") String dummy
    );
    /**
     * Sends login and a boxed id; a null id drops that field.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/actions/act16/show")
    Call<Act16DetailResponse> act16Detail(
            @Field ("login") String login,
            @Field ("id") Long id
    );
    @FormUrlEncoded
    @AddSession
    @POST("/api/actions/act16/listperiod")
    @AddTimeShift
    Call<Act16ListPeriodResponse> act16ListPeriod(
            @Field("dummy") String dummy
    );

    @FormUrlEncoded
    @AddSession
    @POST("/api/actions/act16/rules")
    @AddTimeShift
    Call<Act16RulesResponse> act16Rules(
            @Field("dummy") String dummy
    );
    /**
     * period is a boxed Integer, so a null period leaves the body with no field.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/actions/act16/showperiod")
    @AddTimeShift
    Call<Act16ShowPeriodResponse> act16ShowPeriod(
            @Field("period") Integer period
    );
    /**
     * Parses into Act16ListResponse, the same type as act16List, though it posts to winner.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/actions/act16/winner")
    @AddTimeShift
    Call<Act16ListResponse> act16Winner(
            @Field("dummy") String dummy
    );
    /**
     * act16Add and act16Join send the same cid field and parse into Act16Response; only the path
     * differs.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/actions/act16/add")
    Call<Act16Response> act16Add(
            @Field("cid")  Long cid
    );
    @FormUrlEncoded
    @AddSession
    @POST("/api/actions/act16/join")
    Call<Act16Response> act16Join(
            @Field("cid")  Long cid
    );
    @FormUrlEncoded
    @AddSession
    @POST("/api/cps/auth")
    Call<CpsAuthResponse> cpsAuth(
            @Field("dummy")  String dummy
    );

    @FormUrlEncoded
    @POST("/api/cps/inmoney")
    Call<CpsInMoneyResponse> cpsInMoney(
            @Field("sum")  String sum,
            @Field("provider")  String provider
    );
    /**
     * ref_id goes out with sum and provider; a null ref_id is left out of the form.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/cps/outmoney")
    Call<CpsOutMoneyResponse> cpsOutMoney(
            @Field("sum")  String sum,
            @Field("provider")  String provider,
            @Field("ref_id")  String ref_id
    );

    @FormUrlEncoded
    @AddSession
    @POST("/api/cps/listcard")
    Call<CpsListCardResponse> cpsListCard(
            @Field("dummy")  String dummy
    );

    @FormUrlEncoded
    @AddSession
    @POST("/api/cps/listyandex")
    Call<CpsListYandexResponse> cpsListYandex(
            @Field("dummy")  String dummy
    );

    /**
     * Sends the entered auth_code; the reply fills CpsSmscheckResponse, whose data block holds
     * auth_result, personal, phone and wal_id.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/cps/smscheck")
    Call<CpsSmscheckResponse> cpsSmsCheck(
            @Field("auth_code")  String auth_code
    );

    /**
     * Sends id, uid and auth_code as strings; any left null is omitted rather than sent empty.
     */
    @FormUrlEncoded
    @AddSession
    @POST("/api/cps/payoutsms")
    Call<CpsPayoutSmsResponse> cpsPayoutSms(
            @Field("id") String id,
            @Field("uid") String uid,
            @Field("auth_code")  String auth_code
    );
}
