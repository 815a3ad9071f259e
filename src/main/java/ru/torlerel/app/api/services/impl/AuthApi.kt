/*
 * Declares the account calls: sign-in, registration, password recovery and password change, each
 * returning a parsed response or null.
 */
package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.api2.Auth2Response
import ru.torlerel.app.api.response.api2.ChangePassword2Response
import ru.torlerel.app.api.response.api2.PasswordRecovery2Response
import ru.torlerel.app.api.response.api2.Registration2Response

interface AuthApi{
    /**
     * auth and register declare these reflection exceptions so that Java callers have to handle
     * them.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun auth(login:String,password:String):Auth2Response?
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun register(phone:String,currency:Int,promo:String?):Registration2Response?
    fun recoverPassword(kind:String,data:String):PasswordRecovery2Response?
    fun changePassword(old_pass:String,new_pass:String):ChangePassword2Response?
}
