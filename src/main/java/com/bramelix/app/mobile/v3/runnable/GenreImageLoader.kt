/*
 * Holds a fragment, a genre, its cover ImageView and an activity for loadImage; run simply
 * delegates to loadImage.
 */
package com.bramelix.app.mobile.v3.runnable

import android.app.Activity
import android.widget.ImageView

import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.Category

/**
 * The constructor parameters are copied into the same-named mutable properties in init.
 */
class GenreImageLoader(fragment : BaseFragment, genre : Category, imageView: ImageView, activity: Activity) : Runnable {

    var fragment : BaseFragment;
    var genre: Category;
    var imgCover : ImageView;
    var activity : Activity;

    init {
        this.fragment = fragment;
        this.genre = genre;
        this.imgCover = imageView;
        this.activity = activity;

    }

    fun loadImage(){

    }

    override fun run() {
        loadImage();
    }
}
