/*
 * Shows the emojis of one type as horizontally paged grids with a dot indicator. After the layout
 * is inflated, onViewCreated binds the pager and indicator and splits the emoji names, in map
 * iteration order, into pages of 23. It builds an 8-column GridView per page, sized from the
 * screen width, then makes page changes move the selected dot. Item clicks go to a listener from
 * EmojiGridController for the same emoji type.
 */
package app.com.kk_patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.com.kk_patient.R;
import app.com.kk_patient.adapter.EmotionGridAdapter;
import app.com.kk_patient.adapter.GridPagerAdapter;
import app.com.kk_patient.adapter.ViewPagerIndicator;
import app.com.kk_patient.bean.Emotions;
import app.com.kk_patient.util.DensityUtil;
import app.com.kk_patient.util.EmojiGridController;

import java.util.ArrayList;
import java.util.List;

public class EmotionFragment extends Fragment {
    private ViewPager pager;
    private ViewPagerIndicator indicator;
    private GridPagerAdapter adapter;
    /**
     * Nothing in this class changes the type. The same value is passed to Emotions, to the grid
     * adapter and to the click controller, so all three agree.
     */
    private int emotionType = 1;

    public static EmotionFragment newInstance() {
        return new EmotionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emotion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Must follow bindViews, because populateEmotions uses pager and indicator.
        populateEmotions();
        setupPager();
    }

    public void bindViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.emotion_pager);
        indicator = (ViewPagerIndicator) view.findViewById(R.id.emotion_pager_indicator);
    }

    protected void setupPager() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Starts at 0 to match the first page shown after setAdapter. It holds the previously
            // selected page so the indicator can move its dot from there.
            int lastPosition = 0;

            @Override
            public void onPageSelected(int position) {
                indicator.updateSelectedDot(lastPosition, position);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void populateEmotions() {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int gridPadding = DensityUtil.dpToPx(getActivity(), 6);
        // Nine paddings per row: two outer paddings plus seven horizontal spacings between 8
        // columns. For a 1080 px screen with 18 px padding, (1080 - 162) / 8 = 114 px after
        // integer division.
        int itemWidth = (screenWidth - gridPadding * 9) / 8;
        // Fits three rows: two outer paddings plus two vertical gaps of 2 × padding, giving 6
        // paddings. With the numbers above, 114 × 3 + 108 = 450 px.
        int gridHeight = itemWidth * 3 + gridPadding * 6;
        List<GridView> pages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String emojiName : Emotions.getEmojiMap(emotionType).keySet()) {
            names.add(emojiName);
            // Each full page holds 23 names; for example, 50 emojis give pages of 23, 23 and 4.
            if (names.size() == 23) {
                pages.add(createGridView(names, screenWidth, gridPadding, itemWidth, gridHeight));
                names = new ArrayList<>();
            }
        }
        // Adds the last partial page. If the map is empty, no page is made and the indicator gets
        // a count of 0.
        if (names.size() > 0) {
            pages.add(createGridView(names, screenWidth, gridPadding, itemWidth, gridHeight));
        }
        indicator.setPageCount(pages.size());
        adapter = new GridPagerAdapter(pages);
        pager.setAdapter(adapter);
        // The pager is resized to the screen width and one grid's height, so it shows exactly one
        // page of three rows.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, gridHeight);
        pager.setLayoutParams(layoutParams);
    }


    private GridView createGridView(List<String> data, final int width, final int padding, int itemWidth, int height) {
        GridView view = new GridView(getActivity());
        view.setSelector(android.R.color.transparent);
        // Eight columns matches the divisor used for itemWidth in populateEmotions.
        view.setNumColumns(8);
        view.setPadding(padding, padding, padding, padding);
        view.setHorizontalSpacing(padding);
        // Double padding between rows matches the gridPadding * 6 term in gridHeight.
        view.setVerticalSpacing(padding*2);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setAdapter(new EmotionGridAdapter(getActivity(), data, itemWidth,emotionType));
        view.setOnItemClickListener(EmojiGridController.getInstance(getActivity())
                .createItemClickListener(emotionType));
        return view;
    }
}
