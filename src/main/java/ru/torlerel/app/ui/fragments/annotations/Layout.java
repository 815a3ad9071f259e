/*
 * Kept at runtime and allowed only on classes, so the fragment can read it from its own class by
 * reflection.
 */
package ru.torlerel.app.ui.fragments.annotations;

import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout a BaseTorlerelFragment inflates as its view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    /**
     * Lint checks this value against layout resource ids.
     */
    @LayoutRes int value();
}
