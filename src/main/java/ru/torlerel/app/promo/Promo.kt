/*
 * Holds a promo's id plus optional title and image resource ids; null leaves that part unset.
 */
package ru.torlerel.app.promo

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class Promo (val id: Long,
                  @StringRes val title: Int? = null,
                  @DrawableRes val image: Int? = null,
                  @DrawableRes val bottom: Int? = null)
