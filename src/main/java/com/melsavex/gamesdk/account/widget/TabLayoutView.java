/*
 * Tab view that combines a strip of clickable title labels with a ViewPager. A GuidedViewState
 * descriptor supplies matching lists of names and page views. populateTabs builds one head label
 * per name and loads the views into a fresh TabPagerAdapter. setHeadView keeps the highlight in
 * step from both directions: a head click moves the pager, and a swipe calls setHeadView through
 * the page-change listener. position tracks the highlighted tab and is reset to 0 on each
 * populate.
 */
package com.melsavex.gamesdk.account.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.entities.GuidedViewState;

import java.util.ArrayList;

/**
 * 有标题的Tab页面布局
 */
public class TabLayoutView extends RelativeLayout {

	private Context context;

	/**
	 * 布局
	 */
	private View rootView;

	/**
	 * 标签布局
	 */
	private LinearLayout headLayout;

	private ViewPager viewPager;

	/**
	 * 即将选中的位置
	 */
	private int pendingPosition = 0;

	/**
	 * 当前选中的位置
	 */
	private int position = 0;

	/**
	 * 各个文字标签
	 */
	private ArrayList<TextView> headTextViews;

	/**
	 * 各个文字标签下的线条
	 */
	private ArrayList<View> headLines;

	private TabPagerAdapter pagerAdapter;

	/**
	 * Tab页面改变时的事件
	 */
	private PageSelectedListener pageSelectedListener;

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 分页标题改变事件
	 */
	private LabelListener labelListener;

	public LabelListener getLabelListener() {
		return labelListener;
	}

	public void setLabelListener(LabelListener labelListener) {
		this.labelListener = labelListener;
	}

	public void setOnPageSelectedListener(PageSelectedListener pageSelectedListener) {
		this.pageSelectedListener = pageSelectedListener;
	}

	public interface PageSelectedListener {
	}

	public int getCurSelect() {
		if (this.viewPager == null) {
			return -1;
		}
		return this.viewPager.getCurrentItem();
	}

	/**
	 * 标签点击事件接口
	 */
	public interface LabelListener {
	}

	private GuidedViewState descriptor;// 描述内容的实体类

	public GuidedViewState getDescriptor() {
		// When no descriptor is set, this returns a new empty GuidedViewState that is not stored.
		// Changes made to it therefore do not reach populateTabs.
		if (descriptor == null) {
			return new GuidedViewState();
		}
		return descriptor;
	}

	public void setDescriptor(GuidedViewState descriptor) {
		// A null argument is ignored, so once a descriptor is set it cannot be cleared.
		if (descriptor != null) {
			this.descriptor = descriptor;
		}
	}

	/**
	 * default constructor
	 *
	 */
	public TabLayoutView(Context context) {
		super(context);
		// context must be set before getLayoutId, which resolves the layout through it. An
		// override of getLayoutId runs here, before the subclass's own fields are initialised.
		this.context = context;

		// A subclass returning -1 skips both inflation and view lookup.
		if (-1 != getLayoutId()) {
			rootView = LayoutInflater.from(context).inflate(getLayoutId(), this);
			initViews(rootView);
		}
	}

	public TabLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		if (-1 != getLayoutId()) {
			rootView = LayoutInflater.from(context).inflate(getLayoutId(), this);
			initViews(rootView);
		}
	}

	public TabLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 可继承父类重写此方法，自定义布局,但id必须与此布局一致
	 *
	 * @return 布局ID
	 */
	protected int getLayoutId() {
		return ResourceUtils.getLayout(this.context, "view_tab_layout");
	}

	/**
	 * 必须与layoutId 对应的布局中 的id一致
	 *
	 * @param rootView 根
	 */
	private void initViews(View rootView) {
		headLayout = rootView.findViewById(ResourceUtils.getId(this.context, "ll_head"));
		viewPager = rootView.findViewById(ResourceUtils.getId(this.context, "vp_content"));
		this.pagerAdapter = new TabPagerAdapter();
		viewPager.setAdapter(this.pagerAdapter);
		// Swipes re-highlight the matching head label through setHeadView.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			int selectedPage = 0;

			@Override
			public void onPageSelected(int curPage) {
				TabLayoutView.this.setHeadView(curPage);
				this.selectedPage = curPage;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}

	/**
	 * 解析标签内容
	 * 
	 * @return 是否成功生成标签和页面
	 */
	public final boolean populateTabs() {
		// This needs a descriptor with non-null names and a non-empty views list. Sizes must
		// match, so 3 views with 2 names return false and leave the current tabs untouched.
		if (this.descriptor != null && null != this.descriptor.getViews() && null != this.descriptor.getNames() && this.descriptor.getViews().size() != 0) {
			if (this.descriptor.getViews().size() != this.descriptor.getNames().size() && this.descriptor.getViews().size() > 0) {
				return false;
			} else {
				if (this.headLayout == null || this.viewPager == null) {
					this.initViews(this.rootView);
				}
				this.headLayout.removeAllViews();
				this.position = 0;
				this.headTextViews = new ArrayList<TextView>();
				this.headLines = new ArrayList<View>();
				for (int i = 0; i < this.descriptor.getNames().size(); i++) {
					View view = LinearLayout.inflate(context, ResourceUtils.getLayout(this.context, "view_tab_head"), null);
					// 只有一个标签时隐藏标签栏
					if (this.descriptor.getNames().size() <= 1) {
						// With at most one name, the strip's height is set to 0, so a single page
						// shows without a label bar.
						this.headLayout.getLayoutParams().height = 0;
					}
					TextView textView = view.findViewById(ResourceUtils.getId(this.context, "tv_txt"));
					View headLine = view.findViewById(ResourceUtils.getId(this.context, "v_label"));
					// Weight 1 with width MATCH_PARENT gives every head an equal share of the
					// strip.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					params.gravity = Gravity.CENTER;
					view.setLayoutParams(params);
					// The loop index is copied to a final local so each click listener captures
					// its own tab.
					final int index = i;
					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TabLayoutView.this.setHeadView(index);
							TabLayoutView.this.viewPager.setCurrentItem(index);
						}
					});
					textView.setText(this.descriptor.getNames().get(i));

					this.headTextViews.add(textView);
					this.headLines.add(headLine);
					this.headLayout.addView(view);
					// The first tab starts highlighted to match the position reset to 0 above.
					if (i == 0) {
						textView.setTextColor(ResourceUtils.getColor(this.context, "color_2"));
						headLine.setBackgroundColor(ResourceUtils.getColor(this.context, "color_2"));
					}

				}
				// A fresh adapter is set on every populate, which makes the ViewPager rebuild its
				// pages from the new views list.
				this.pagerAdapter = new TabPagerAdapter();
				viewPager.setAdapter(this.pagerAdapter);
				pagerAdapter.setPages(this.descriptor.getViews());
				pagerAdapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	public void setLabel(int position) {
		this.setHeadView(position);
		// setCurrentItem may fire onPageSelected, which calls setHeadView again with the same
		// index. That repeats the highlight with the same result.
		this.viewPager.setCurrentItem(position);
	}

	/**
	 * 更新标签
	 * 
	 * @param position position
	 */
	private void setHeadView(int position) {
		// Calls before populateTabs, or with an index outside the labels, are ignored.
		if (this.headTextViews == null || position < 0 || position >= this.headTextViews.size()) {
			return;
		}
		this.position = position;
		for (TextView txt : this.headTextViews) {
			txt.setTextColor(ResourceUtils.getColor(this.context, "color_3"));
		}

		for (View line : this.headLines) {
			line.setBackgroundColor(ResourceUtils.getColor(this.context, "color_7"));
		}
		this.headTextViews.get(position).setTextColor(ResourceUtils.getColor(this.context, "color_2"));
		this.headLines.get(position).setBackgroundColor(ResourceUtils.getColor(this.context, "color_2"));
	}

    /**
     * the tab pager adapter
     */
    public final class TabPagerAdapter extends PagerAdapter {

        /**
         * An object representing the content of a page, which may or may not be in
         * the view hierarchy.
         * 分页对象
         */
        private ArrayList<View> pages;

        /**
         * Cached separately from pages and changed only by setPages. getCount reports this value,
         * not the list's live size.
         */
        private int count;

        public TabPagerAdapter() {
            this.pages = new ArrayList<View>();
            this.count = (this.pages == null) ? 0 : this.pages.size();

        }

        /**
         * Remove the current pages' views from the adapter, and add
         * the new one to be displayed;
         * @param newPages	new page collection
         */
        public final void setPages(ArrayList<View> newPages) {
            if (this.pages == null) {
                return;
            }

            this.pages.clear();
            this.pages.addAll(newPages);
            this.count = (newPages == null) ? 0: newPages.size();
        }

        @Override
        public final int getCount() {
            return this.count;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Each page view is also its own key object, which instantiateItem returns.
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // judge if the view in the viewpager
            boolean isAdded = false;

            for (int i = 0; i < container.getChildCount(); i++) {
                if (pages.get(position).equals(container.getChildAt(i))) {
                    isAdded = true;
                }
            }

            if (!isAdded) {
                container.addView(pages.get(position));
            }

            return this.pages.get(position);
        }
    }
}
