/*
 * Reuses QuestionImageAdapter's url-to-image binding unchanged and only supplies the swipe-fling
 * card layout, which must keep the img id that the parent looks up.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;

import com.solvolin.t.app.R;

import java.util.List;

/**
 * The picture cards of a share in a SwipeFlingAdapterView: one image card per url. The caller owns
 * the list and cycles it (first card to the end) when a card is flung away.
 */
public class SwipeFlingAdapter extends QuestionImageAdapter {

	public SwipeFlingAdapter(Context context, List<String> list) {
		// Inflated against the fling view so the card gets the FrameLayout params it requires.
		super(context, list, R.layout.listitem_swipe_fling);
	}
}
