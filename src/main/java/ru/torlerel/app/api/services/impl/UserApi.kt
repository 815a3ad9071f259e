/*
 * Declares account operations: reading user info, registering a token with a name, a profile edit
 * in steps 0, 1 and 2, listing withdrawal and deposit methods, paging history by filter and
 * offset, and fetching one match result. Every method returns a nullable response. The three
 * userEdit overloads differ by step: step 1 sends the edited fields and step 2 an email code.
 * Three methods declare IllegalAccessException and InstantiationException, so Java callers must
 * handle them.
 */
package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.api2.History2Response
import ru.torlerel.app.api.response.api2.MatchResult2Response
import ru.torlerel.app.api.response.api2.PayList2Response
import ru.torlerel.app.api.response.api2.SetToken2Response
import ru.torlerel.app.api.response.api2.UserEdit2Step0Response
import ru.torlerel.app.api.response.api2.UserEdit2Step1Response
import ru.torlerel.app.api.response.api2.UserEdit2Step2Response
import ru.torlerel.app.api.response.api2.UserInfo2Response

interface UserApi {
    fun getUserInfo(): UserInfo2Response?
    fun setToken(token: String, name: String): SetToken2Response?
    fun userEdit(): UserEdit2Step0Response?
    fun userEdit(family: String
                 , l_name: String
                 , f_name: String
                 , email: String
                 , question: String
                 , answer: String
                 , passp: String
                 , tel: String): UserEdit2Step1Response?
    fun userEdit(email_code: String): UserEdit2Step2Response?
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getWithdrawMethod(): PayList2Response?
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getDepositMethod(): PayList2Response?
    fun getHistory(filter: String, offset: Int): History2Response?
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getMatchResult(sportId: Long, matchId: Long): MatchResult2Response?
}
