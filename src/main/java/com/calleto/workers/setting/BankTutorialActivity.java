/*
 * Shows a three-page swipeable tutorial of images, each with a title, a description and three
 * indicator dots that track the current page, plus a button that opens BankConnectActivity. The
 * pager adapter supplies one image per page from imgList. The page-change listener swaps in the
 * text from titlesList and descList and darkens the matching dot. A local broadcast named
 * add_bank_success closes the screen; if the activity was not launched with the nextTip extra set,
 * it first opens EarningBanksActivity with reload_bank set to true.
 */
package com.calleto.workers.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.helpers.SherpaActivity;

public class BankTutorialActivity extends SherpaActivity {

    private Context context;
    /**
     * Read from the nextTip extra in onCreate, and false when the extra is absent. It decides
     * whether the broadcast receiver opens EarningBanksActivity before finishing.
     */
    private boolean isStartTip = false;
    private TextView title;
    private TextView desc;
    /**
     * The image, title and description for page i sit at index i of these three arrays. The string
     * arrays from resources therefore need at least three entries to match the three pages.
     */
    private int[] imgList;
    private String[] titlesList;
    private String[] descList;
    private BroadcastReceiver localBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_tutorial);
        context = this;

        Intent intent = getIntent();
        isStartTip = intent.getBooleanExtra("nextTip", false);

        imgList = new int[] {
                R.drawable.graph01,
                R.drawable.graph02,
                R.drawable.graph03,
        };
        titlesList = this.getResources().getStringArray(R.array.bank_tutorial_titles);
        descList = this.getResources().getStringArray(R.array.bank_tutorial_desc);

        ImageView btnClose = (ImageView)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title = (TextView)findViewById(R.id.title);
        desc = (TextView)findViewById(R.id.desc);
        // The first page's text is set here because the page-change listener only runs when a
        // different page is selected.
        title.setText(titlesList[0]);
        desc.setText(descList[0]);

        final View dotOne = (View)findViewById(R.id.dotOne);
        final View dotTwo = (View)findViewById(R.id.dotTwo);
        final View dotThree = (View)findViewById(R.id.dotThree);
        final Integer darkDot = R.drawable.dark_dot;
        final Integer lightDot = R.drawable.gray_light_dot;

        ViewPager viewPager = (ViewPager)findViewById(R.id.bank_tutorialPager);
        BankTutorialPagerAdapter adapterViewPager = new BankTutorialPagerAdapter();
        viewPager.setAdapter(adapterViewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each branch darkens only the dot for the selected page and lightens the other
                // two. For example, position 1 gives light, dark, light and shows titlesList[1].
                // Positions outside 0 to 2 change nothing, and the adapter reports only three
                // pages.
                if (position == 0) {
                    dotOne.setBackgroundResource(darkDot);
                    dotTwo.setBackgroundResource(lightDot);
                    dotThree.setBackgroundResource(lightDot);
                    title.setText(titlesList[position]);
                    desc.setText(descList[position]);
                } else if (position == 1) {
                    dotOne.setBackgroundResource(lightDot);
                    dotTwo.setBackgroundResource(darkDot);
                    dotThree.setBackgroundResource(lightDot);
                    title.setText(titlesList[position]);
                    desc.setText(descList[position]);
                } else if (position == 2) {
                    dotOne.setBackgroundResource(lightDot);
                    dotTwo.setBackgroundResource(lightDot);
                    dotThree.setBackgroundResource(darkDot);
                    title.setText(titlesList[position]);
                    desc.setText(descList[position]);
                }
            }
        });

        final AppCompatButton btnNext = (AppCompatButton)findViewById(R.id.btn_connect_bank);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BankConnectActivity.class);
                startActivity(intent);
            }
        });

        // Registered here and unregistered in onDestroy, so the receiver lives for the lifetime of
        // this instance. The context field is assigned above, before it is used to get the
        // manager.
        IntentFilter intentFilter = new IntentFilter("add_bank_success");
        localBroadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(localBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localBroadcastReceiver);
    }

    private class BankTutorialPagerAdapter extends PagerAdapter {
        /**
         * Must match the length of imgList and the three dots. A larger count would index past the
         * end of imgList in instantiateItem.
         */
        private int NUM_ITEMS = 3;

        BankTutorialPagerAdapter() {
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching so the view can be added explicitly below. The view
            // itself is returned as the page key, which isViewFromObject compares by identity and
            // destroyItem removes.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.bank_tutorial, container, false);
            ImageView imgTutorial = (ImageView)view.findViewById(R.id.img_tutorial);
            imgTutorial.setImageResource(imgList[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "action = " + intent.getAction());
            // When launched as a tip (nextTip true), the screen just closes. Otherwise it opens
            // the bank list with reload_bank set before closing. It finishes in either case.
            if (!isStartTip) {
                Intent logout = new Intent(context, EarningBanksActivity.class);
                logout.putExtra("reload_bank", true);
                BankTutorialActivity.this.startActivity(logout);
            }
            BankTutorialActivity.this.finish();
        }
    }
}
