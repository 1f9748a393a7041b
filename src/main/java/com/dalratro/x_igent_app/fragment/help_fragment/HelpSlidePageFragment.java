/*
 * Renders one help page: a line of text and an image, both chosen by topic mode and page index.
 * create packs the two values into the arguments, onCreate reads them back, and onCreateView finds
 * the views and defers draw to the first pre-draw pass. draw takes the text from the topic's
 * string array and the image from fixed drawables or from the topic's typed array. It then loads
 * the image with Picasso and swaps the empty-image label for the image view.
 */
package com.dalratro.x_igent_app.fragment.help_fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;

public class HelpSlidePageFragment extends BaseFragmentNonToolbar {
    /**
     * These argument keys are shared with FragmentHelp1, which reads ARG_MODE and
     * ARG_ACTIVITY_MODE from its own arguments.
     */
    public static final String ARG_MODE = "mode";
    public static final String ARG_ACTIVITY_MODE = "activityMode";
    //FOR HELP ACTIVITY
    public static final int MODE_SMARTCITY = 0;
    public static final int MODE_OVERVIEW = 1;
    public static final int MODE_TUTORIAL = 2;
    public static final int MODE_WHITELIST = 3;
    public static final int MODE_LOCATION = 4;
    public static final int MODE_KEY_SHORTCUT = 5;
    public static final int MODE_HOMESCREEN_WIDGET = 6;
    public static final int MODE_LOCKSCREEN_WIDGET = 7;
    /**
     * FragmentHelp1 compares its activity mode against AS_ACTIVITY to decide whether to show the
     * drawer toggle and highlight the drawer item.
     */
    public static final int AS_ACTIVITY = 1;
    public static final int AS_SUB_ACTIVITY = 2;
    private static final String ARG_PAGE = "page";
    private AppCompatTextView tvContent;
    private AppCompatTextView tvEmptyImage;
    private ImageView ivContent;
    private int mPageNumber;
    private int modeHelp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be non-null here, which holds when the instance comes from create,
        // since it always sets both keys; a missing key reads as 0.
        modeHelp = getArguments().getInt(ARG_MODE);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_help_slide_page_2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @Nullable final ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // If the base class supplies no view, the hosting activity is finished and null is
        // returned before any view lookups run.
        if (rootView == null) {
            getActivity().finish();
            return null;
        }
        ivContent = rootView.findViewById(R.id.iv_content);
        tvEmptyImage = rootView.findViewById(R.id.tv_empty_image);
        tvContent = rootView.findViewById(R.id.tv_content);
        {
            final ViewTreeObserver viewTreeObserver = ivContent.getViewTreeObserver();
            // Drawing waits for the first pre-draw pass, when ivContent has been measured, because
            // Picasso's fit() needs the target's size. The listener removes itself so draw runs
            // only once, and returning true lets the frame continue.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    draw();
                    return true;
                }
            });
        }
        return rootView;
    }

    private void draw() {
        // -1 means no image was found; getResourceId also returns it when the page index has no
        // entry in the typed array.
        int imageId = -1;
        TypedArray imgs = null;
        if (modeHelp == MODE_SMARTCITY) {
            tvContent.setText(getResources().getStringArray(R.array.smartcity_content)[mPageNumber]);
            // Smart-city pages have fixed images only for pages 0 and 1. Any later page returns
            // after its text is set, so the image view and empty-image label stay as laid out.
            switch (mPageNumber) {
                case 0:
                    imageId = R.drawable.help_sponsor;
                    break;
                case 1:
                    imageId = R.drawable.help_system_overview_smartcity;
                    break;
                default:
                    return;
            }
        } else if (modeHelp == MODE_OVERVIEW) {
            tvContent.setText(getResources().getStringArray(R.array.overview_content)[mPageNumber]);
            imgs = getResources().obtainTypedArray(R.array.drawable_overview);
            // The typed array holds drawable ids in page order, so page 2 uses its third entry.
            imageId = imgs.getResourceId(mPageNumber, -1);
        } else if (modeHelp == MODE_TUTORIAL) {
            tvContent.setText(getResources().getStringArray(R.array.tutorial_content)[mPageNumber]);
            imgs = getResources().obtainTypedArray(R.array.drawable_tutorial);
            imageId = imgs.getResourceId(mPageNumber, -1);
        } else if (modeHelp == MODE_WHITELIST) {
            tvContent.setText(getResources().getStringArray(R.array.whitelist_content)[mPageNumber]);
            imgs = getResources().obtainTypedArray(R.array.drawable_whitelist);
            imageId = imgs.getResourceId(mPageNumber, -1);
        } else if (modeHelp == MODE_LOCATION) {
            tvContent.setText(getResources().getStringArray(R.array.location_content)[mPageNumber]);
            imgs = getResources().obtainTypedArray(R.array.drawable_location);
            imageId = imgs.getResourceId(mPageNumber, -1);
        } else if (modeHelp == MODE_KEY_SHORTCUT) {
            tvContent.setText(getResources().getStringArray(R.array.tutorial_shortcut_content)[mPageNumber]);
            imgs = getResources().obtainTypedArray(R.array.drawable_key_shortcut);
            imageId = imgs.getResourceId(mPageNumber, -1);
        } else if (modeHelp == MODE_HOMESCREEN_WIDGET) {
            tvContent.setText(getResources().getStringArray(R.array.tutorial_homescreen_widget_content)[mPageNumber]);
            imgs = getResources().obtainTypedArray(R.array.drawable_homescreen_widget);
            imageId = imgs.getResourceId(mPageNumber, -1);
        } else if (modeHelp == MODE_LOCKSCREEN_WIDGET) {
            tvContent.setText(getResources().getStringArray(R.array.tutorial_lockscreen_widget_content)[mPageNumber]);
            imgs = getResources().obtainTypedArray(R.array.drawable_lockscreen_widget);
            imageId = imgs.getResourceId(mPageNumber, -1);
        } else
            return;
        // The id was already copied out as a plain int, so the typed array can be released before
        // the load. Only the branches that obtained one have anything to recycle.
        if (imgs != null)
            imgs.recycle();
        // The placeholder is shown while loading and again if the load fails. fit and centerInside
        // scale the image to the measured view while keeping its aspect ratio.
        Picasso.with(context)
                .load(imageId)
                .placeholder(R.drawable.help_placeholder)
                .error(R.drawable.help_placeholder)
                .fit()
                .centerInside()
                .into(ivContent);
        // Once the load is requested, the empty-image label is removed and the image view is shown
        // in its place.
        tvEmptyImage.setVisibility(View.GONE);
        ivContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the page with its arguments, which onCreate relies on because it reads both keys
     * unconditionally.
     */
    public static HelpSlidePageFragment create(final int modeArg, final int pageNumber) {
        HelpSlidePageFragment fragment = new HelpSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, modeArg);
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
