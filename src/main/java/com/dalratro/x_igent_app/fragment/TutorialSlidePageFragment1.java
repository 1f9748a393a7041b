/*
 * Shows one tutorial page whose text and picture depend on a page number passed in the arguments.
 * The bitmap is decoded only after the image view is measured, at a size derived from the measured
 * width. When decoding succeeds, the picture replaces the empty-image text. If decoding runs out
 * of memory, the image view is hidden and the empty-image text stays visible.
 */
package com.dalratro.x_igent_app.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;
import com.dalratro.x_igent_app.util.ImageUtil;

public class TutorialSlidePageFragment1 extends BaseFragmentNonToolbar {

    private static final String ARG_PAGE = "page";
    /**
     * Read from the arguments in onCreate; create is the method that puts it there.
     */
    private int mPageNumber;
    @Bind(R.id.tv_content) AppCompatTextView tvContent;
    @Bind(R.id.iv_content) ImageView ivContent;
    @Bind(R.id.tv_empty_image) AppCompatTextView tvEmptyImage;

    public TutorialSlidePageFragment1() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_help_slide_page_1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ivContent is used right away, so the base class must have inflated the layout and bound
        // the fields by this point.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        ViewTreeObserver viewTreeObserver = ivContent.getViewTreeObserver();
        // The pre-draw listener waits until ivContent has a measured width, then removes itself,
        // so decoding runs only for the first frame.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ivContent.getViewTreeObserver().removeOnPreDrawListener(this);

                int width = ivContent.getMeasuredWidth();
                // Height keeps a 1.6 to 1 ratio to width; for example, a measured width of 800
                // gives a height of 500.
                int height = (int) (width / 1.6);
                try {
                    // Only pages 0, 3, 5, 6, 7, 9, 10, 11 and 12 have content. Any other number
                    // falls to default, which leaves the text and image as the layout set them but
                    // still shows the image view.
                    switch (mPageNumber) {
                        case 0:
                            tvContent.setText(getString(R.string.tutorial_general_system_overview));
                            // The width and height are passed to ImageUtil's decoder as the
                            // requested size for the bitmap.
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.system_overview, width, height));
                            break;
                        case 3:
                            tvContent.setText(getString(R.string.whitelist_add_description));
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.whitelist_content_5, width, height));
                            break;
                        case 5:
                            tvContent.setText(getString(R.string.tutorial_general_location_notification_description));
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.location_content_4, width, height));
                            break;
                        case 6:
                            tvContent.setText(getString(R.string.tutorial_general_emergency_action));
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.phone_facility_2, width, height));
                            break;
                        case 7:
                            tvContent.setText(getString(R.string.tutorial_general_safe_condition));
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.safe_condition, width, height));
                            break;
                        case 9:
                            tvContent.setText(getString(R.string.tutorial_general_warning));
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.help_system_overview_smartcity, width, height));
                            break;
                        case 10:
                            tvContent.setText(getString(R.string.tutorial_general_smartcity_description));
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.bandung_smartcity, width, height));
                            break;
                        case 11:
                            tvContent.setText(getString(R.string.tutorial_general_button_variety));
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.button_variety, width, height));
                            break;
                        case 12:
                            tvContent.setText(getString(R.string.tutorial_general_important_places));
                            ivContent.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.important_places, width, height));
                            break;
                        default:
                            break;
                    }

                    // Reached only when no error was thrown, so the picture replaces the
                    // empty-image text.
                    tvEmptyImage.setVisibility(View.GONE);
                    ivContent.setVisibility(View.VISIBLE);

                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the image is cleared and hidden and the empty-image text
                    // is shown, so the page keeps its text without a picture.
                    ivContent.setImageDrawable(null);
                    ivContent.setVisibility(View.GONE);
                    tvEmptyImage.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Returning true lets this frame draw.
                return true;
            }
        });

        return rootView;
    }


    /**
     * Builds the fragment with the page number in its arguments, the form onCreate expects.
     */
    public static TutorialSlidePageFragment1 create(int pageNumber) {
        TutorialSlidePageFragment1 fragment = new TutorialSlidePageFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
