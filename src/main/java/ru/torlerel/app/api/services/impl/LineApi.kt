/*
 * Declares the read operations for line data: sports, championships, matches, stakes and a slice.
 * Every method except getSlice2 takes an isLive flag. Every method returns a nullable response and
 * declares the same reflection exceptions that FavoritesApiImpl.getFavorites declares.
 */
package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.api2.Champs2Response
import ru.torlerel.app.api.response.api2.Matches2Response
import ru.torlerel.app.api.response.api2.Slice2Response
import ru.torlerel.app.api.response.api2.Sports2Response
import ru.torlerel.app.api.response.api2.Stakes2Response

interface LineApi {

  @Throws(IllegalAccessException::class, InstantiationException::class)
  fun getSports(isLive: Boolean): Sports2Response?

  @Throws(IllegalAccessException::class, InstantiationException::class)
  fun getChamps(isLive: Boolean, sport_id: Long): Champs2Response?

  @Throws(IllegalAccessException::class, InstantiationException::class)
  fun getMatches(isLive: Boolean, sport_id: Long?, champ_id: Long?): Matches2Response?

  @Throws(IllegalAccessException::class, InstantiationException::class)
  fun getStakes2(isLive: Boolean, id: Long, sport_id: Long): Stakes2Response?

  @Throws(IllegalAccessException::class, InstantiationException::class)
  fun getSlice2(sport_id: Long?): Slice2Response?

}
