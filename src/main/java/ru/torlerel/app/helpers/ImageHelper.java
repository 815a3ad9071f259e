package ru.torlerel.app.helpers;

import android.support.annotation.DrawableRes;

import ru.torlerel.app.R;

/**
 * Sport icons and match-header backgrounds by the server's sport id
 * (1 football, 2 hockey, 3 basketball, 4 tennis); other sports get a generic one.
 */
public class ImageHelper {
    @DrawableRes
    public static int getIcon(long sportId) {
        if (sportId == 1) return R.drawable.ic_sport_football;
        if (sportId == 2) return R.drawable.ic_sport_hockey;
        if (sportId == 3) return R.drawable.ic_sport_basketball;
        if (sportId == 4) return R.drawable.ic_sport_tennis;
        return R.drawable.ic_sport_default;
    }

    @DrawableRes
    public static int getBackground(long sportId) {
        if (sportId == 1) return R.drawable.bg_sport_football;
        if (sportId == 2) return R.drawable.bg_sport_hockey;
        if (sportId == 3) return R.drawable.bg_sport_basketball;
        if (sportId == 4) return R.drawable.bg_sport_tennis;
        return R.drawable.bg_sport_default;
    }
}
