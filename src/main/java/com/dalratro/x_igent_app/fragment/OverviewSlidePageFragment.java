/*
 * Shows one page of an overview slideshow chosen by a page number from the arguments. The page's
 * text comes from the overview_content string array, and its picture comes from a fixed drawable
 * per page. On page 5 an end button is shown that reports its click to the hosting activity. The
 * picture is loaded with Picasso only after the image view has been measured, and it is resized to
 * that view's size.
 */
package com.dalratro.x_igent_app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.Bind;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;
import com.dalratro.x_igent_app.interfaces.FragmentClickListener;

public class OverviewSlidePageFragment extends BaseFragmentNonToolbar {

    private static final String ARG_PAGE = "page";
    private int mPageNumber;
    /**
     * Set in onAttach from the hosting activity; it stays null when the activity does not
     * implement FragmentClickListener, and clicks are then dropped.
     */
    private FragmentClickListener clickListener;
    @Bind(R.id.bt_end) AppCompatButton btEnd;
    @Bind(R.id.iv_content) ImageView ivContent;
    @Bind(R.id.tv_empty_image) AppCompatTextView tvEmptyImage;
    @Bind(R.id.tv_content) AppCompatTextView tvContent;

    public OverviewSlidePageFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ClassCastException here is only printed, so the fragment still works inside an
        // activity without the interface.
        try {
            clickListener = (FragmentClickListener) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_overview_slide_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            getActivity().finish();
            return null;
        }

        // The page number indexes the string array directly, so it must lie within the array's
        // bounds, or an ArrayIndexOutOfBoundsException is thrown.
        tvContent.setText(getResources().getStringArray(R.array.overview_content)[mPageNumber]);
        // Only page 5, the last page that has its own picture, shows the end button.
        if (mPageNumber == 5) {
            btEnd.setVisibility(View.VISIBLE);
        } else {
            btEnd.setVisibility(View.GONE);
        }
        btEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The button's own view ID is passed, so the activity can tell which control
                    // was clicked.
                    clickListener.onClickListener(btEnd.getId());
                }
            }
        });

        ViewTreeObserver viewTreeObserver = ivContent.getViewTreeObserver();
        // Measured sizes are zero before layout, so the image is loaded in the first pre-draw
        // pass, when width and height are known. The listener removes itself so the load runs
        // once.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ivContent.getViewTreeObserver().removeOnPreDrawListener(this);

                int width = ivContent.getMeasuredWidth();
                int height = ivContent.getMeasuredHeight();

                int resImage;
                switch (mPageNumber) {
                    case 0:
                        resImage = R.drawable.help_home_framed;
                        break;
                    case 1:
                        resImage = R.drawable.help_auto_answer_framed;
                        break;
                    case 2:
                        resImage = R.drawable.help_maps_framed;
                        break;
                    case 3:
                        resImage = R.drawable.help_sms_framed;
                        break;
                    case 4:
                        resImage = R.drawable.help_important_places_framed;
                        break;
                    case 5:
                        resImage = R.drawable.help_screenshoot_framed;
                        break;
                    // Page numbers outside 0 to 5 get a placeholder drawable.
                    default:
                        resImage = R.drawable.ic_placeholder_default_24dp;
                        break;
                }
                // The transparent placeholder keeps the area blank while loading, a failed load
                // shows the close icon, and resize scales the image to the measured view size.
                Picasso.with(context).load(resImage).placeholder(android.R.color.transparent).error(R.drawable.ic_close_white_64dp)
                        .resize(width, height).into(ivContent);

                tvEmptyImage.setVisibility(View.GONE);
                ivContent.setVisibility(View.VISIBLE);

                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });

        return rootView;
    }

    public static OverviewSlidePageFragment create(int pageNumber) {
        OverviewSlidePageFragment fragment = new OverviewSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
