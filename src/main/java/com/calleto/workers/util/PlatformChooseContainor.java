/*
 * Backs a grid dialog for choosing platforms, either as a filter or as a plain pick list. In
 * filter mode (filterOrShare true) an "All" row sits at position 0. The constructor reads earlier
 * selections ("filters"), the mode and a ServiceInfo list from the intent, then builds the rows.
 * Taps flip rows, while selectedCount and choosedAllPlatform keep count of the real platforms and
 * keep the All row in step. The apply button gathers the selected names, posts them in a
 * DriverFilterChooseEvet and closes the host DialogStyleActivity.
 */
package com.calleto.workers.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calleto.workers.R;
import com.calleto.workers.activity.DialogStyleActivity;
import com.calleto.workers.adapter.PlatformChooseAdapter;
import com.calleto.workers.bean.PlatformBean;
import com.calleto.workers.models.network.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlatformChooseContainor extends BaseViewModel implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Counts the selected platform rows, never the All row.
     */
    private int selectedCount;
    private final boolean filterOrShare;//是设置平台页还是只选择平台页
    private int lastPosition = -1;
    private GridView gridView;
    private PlatformChooseAdapter adapter;
    private Activity activity;
    /**
     * True when every real platform is selected; it mirrors the All row's selected state.
     */
    private boolean choosedAllPlatform;

    public PlatformChooseContainor(Activity activity) {
        this.activity = activity;
        gridView = (GridView) activity.findViewById(R.id.dialog_platform_grid);
        activity.findViewById(R.id.dialog_platform_apply).setOnClickListener(this);
        ArrayList<String> origins = activity.getIntent().getStringArrayListExtra("filters");
        filterOrShare = activity.getIntent().getBooleanExtra("filterOrShare", true);
        // filterOrShare has to be assigned before this call, because initAdapter reads it to
        // decide on the All row and on preselection.
        initAdapter(activity, origins, activity.getIntent().<ServiceInfo>getParcelableArrayListExtra("services"));
        View v = activity.findViewById(R.id.dialog_layer_scroll_layout);
        if(null != v) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }
    }

    private void initAdapter(Activity activity, ArrayList<String> origins, ArrayList<ServiceInfo> services) {
        ArrayList<PlatformBean> newPlatform = new ArrayList<>();
        if (filterOrShare) {
            PlatformBean all = new PlatformBean("All");
            // The earlier filter counts as covering everything when its size equals the service
            // count; the names themselves are not compared.
            if (origins != null && services != null && origins.size() == services.size()) {
                all.setSelected(true);
                choosedAllPlatform = true;
            }
            newPlatform.add(all);
        }
        // Rows come from the services when there is at least one, otherwise from the bundled
        // resource array. Each row passes through checkAndAdd, which seeds its selection.
        if (null != services && services.size() > 0) {
            int size = services.size();
            for (int i = 0; i < size; i++) {
                checkAndAdd(origins, newPlatform, new PlatformBean(services.get(i).getName().trim()));
            }
        } else {
            String[] platforms = activity.getResources().getStringArray(R.array.platform_arrays);
            //取上一次选择中的元素
            for (int i = 0, len = platforms.length; i < len; i++) {
                checkAndAdd(origins, newPlatform, new PlatformBean(platforms[i]));
            }
        }
        adapter = new PlatformChooseAdapter(activity, newPlatform);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    private void checkAndAdd(ArrayList<String> origins, ArrayList<PlatformBean> newPlatform, PlatformBean platformBean) {
        // choosedAllPlatform can only be true here on the filter page, so in pick-list mode every
        // row starts unselected.
        if (choosedAllPlatform) {//选择了全部平台
            platformBean.setSelected(true);
            selectedCount++;
        } else if (filterOrShare && origins != null && origins.contains(platformBean.getName().trim())) {
            platformBean.setSelected(true);
            selectedCount++;
        }
        newPlatform.add(platformBean);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlatformBean bean = adapter.getItem(position);

        if (filterOrShare && (position == 0)) {//筛选页，选中了all，要翻转所有item的选中状态
            toggleAllPlatforms();
        } else {
            // Any other row simply flips. In pick-list mode position 0 is a real platform and also
            // takes this branch.
            bean.setSelected(!bean.isSelected());
            updateItem(bean);
        }
        // One refresh covers both the tapped row and any change to the All row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves selectedCount by one for a row that was just flipped and syncs the All row. Example:
     * with three platforms the adapter holds four rows, so picking the third makes selectedCount
     * 3, which equals getCount() - 1 and marks All. Unpicking any platform afterwards clears All
     * again.
     */
    private void updateItem(PlatformBean bean) {
        if (bean.isSelected()) {
            selectedCount++;
            if (filterOrShare && selectedCount == adapter.getCount() - 1) {//选中的平台个数等于服务返回的个数
                choosedAllPlatform = true;
                adapter.getItem(0).setSelected(choosedAllPlatform);
            }
        } else {
            selectedCount--;
            if (choosedAllPlatform) {
                choosedAllPlatform = false;
                adapter.getItem(0).setSelected(choosedAllPlatform);
            }
        }
    }

    /**
     * Flips the All state and applies it to every row. With five rows, selecting all sets
     * selectedCount to 4 and deselecting sets it to 0.
     */
    private void toggleAllPlatforms() {
        choosedAllPlatform = !choosedAllPlatform;
        List<PlatformBean> items = adapter.getItems();
        for (int i = 1, len = items.size(); i < len; i++) {
            items.get(i).setSelected(choosedAllPlatform);
        }
        items.get(0).setSelected(choosedAllPlatform);
        // keep the selected counter in step with the items just toggled
        selectedCount = choosedAllPlatform ? items.size() - 1 : 0;
    }

    @Override
    public void onDestory() {
        // Only the grid and adapter references are cleared; the activity field stays set.
        gridView = null;
        adapter = null;
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> checkList = new ArrayList<>();
        // Starts at 1 on the filter page, so the All row's name is never sent.
        for (int i = filterOrShare ? 1 : 0, len = adapter.getCount(); i < len; i++) {
            PlatformBean bean = adapter.getItem(i);
            if (bean.isSelected()) {
                checkList.add(bean.getName());
            }
        }
        // The filter page posts even an empty list. In pick-list mode the apply button does
        // nothing until at least one platform is chosen.
        if (filterOrShare || checkList.size() != 0) {//平台页筛选至少要选择一个平台
            EventBus.getDefault().post(new AmayaEvent.DriverFilterChooseEvet(checkList, filterOrShare));
            ((DialogStyleActivity) activity).exit();
        }
    }
}
