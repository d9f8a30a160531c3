/*
 * Shows the side-menu entries as a simple list and passes the tapped position to the listener
 * given at construction. Positions are plain indexes into ITEMS, so the order of ITEMS decides
 * what each number means to the listener.
 */
package com.calronix.helper;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calronix.spaceshelf.R;

/**
 * 侧滑菜单列表
 */
public class MenuListFragment extends ListFragment {
    /** 菜单项，顺序与MainActivity.setContentFragmentView的序号一致 */
    private static final String[] ITEMS = { "扫描入库", "热门应用", "意见反馈", "使用帮助", "关于我们", "设置", "分享应用" };
    private final onMenuItemClick listener;

    public interface onMenuItemClick {
        void click(int position);
    }

    public MenuListFragment(onMenuItemClick listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.sliding_menu_list_row, ITEMS));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions count from 0, so tapping the fourth row passes 3.
        listener.click(position);
    }
}
