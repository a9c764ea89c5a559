/*
 * Lists the stored users whose IDs are in the energy white list, with a context menu to remove one
 * or open a view for it. onResume calls loadList, which re-registers the two-entry menu and builds
 * UserListAdapter from UserUtil's full user list filtered by WhiteListUtil's ID list; a removal
 * reloads the same way. Tapping a row only redraws the list, and getView paints checked rows blue
 * and the rest white.
 */
package z.houbin.em.energy.ui.ant;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z.houbin.em.energy.R;
import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.ui.base.BaseListActivity;
import z.houbin.em.energy.util.UserUtil;
import z.houbin.em.energy.util.WhiteListUtil;

public class EnergyWhiteListActivity extends BaseListActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        // The click itself changes no data; notifyDataSetChanged makes getView run again so each
        // row's background follows the list view's check state.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
        });

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView textView = findViewById(android.R.id.empty);
        // Shown by the list's empty view when no stored user passes the white-list filter.
        textView.setText("能量白名单列表为空,请从好友列表添加!");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //监听左上角返回键,结束当前activity
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
        // Positions are the adapter IDs, so menuInfo.id indexes friendList directly.
        AliUser user = (AliUser) getListAdapter().getItem((int) (menuInfo.id));
        if (user == null) {
            return super.onContextItemSelected(item);
        }
        // Entry 0 removes the user and reloads; any other id, here only 1, goes to the inherited
        // gotoAnt with the user's ID.
        if (item.getItemId() == 0) {
            removeWhite(user.getUserId(), 0);
            loadList();
        } else {
            gotoAnt(user.getUserId());
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds from the stored lists each time the activity returns to the foreground, not
        // only at creation.
        loadList();
    }

    private void loadList() {
        getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.setHeaderTitle("操作");
                contextMenu.add(0, 0, 0, "移除白名单");
                contextMenu.add(0, 1, 0, "查看蚂蚁森林");
            }
        });
        setListAdapter(new UserListAdapter(UserUtil.getAliUserList(getApplicationContext()), WhiteListUtil.getEnergyWhiteStringList(getApplicationContext())));
    }

    private class UserListAdapter extends BaseAdapter {
        private List<AliUser> friendList = new ArrayList<>();

        /**
         * Keeps only users whose ID is in whiteList, marks each one as an energy white-list user
         * and sorts them by AliUser's natural ordering. A listed ID with no matching stored user
         * yields no row: users A, B, C with whiteList [B, X] give the single row B.
         */
        UserListAdapter(List<AliUser> list, List<String> whiteList) {
            for (AliUser user : list) {
                if (whiteList.contains(user.getUserId())) {
                    user.setEnergyWhiteUser(true);
                    friendList.add(user);
                }
            }
            Collections.sort(friendList);
        }

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public AliUser getItem(int i) {
            return friendList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.item_users, null);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.item_name);
                holder.userId = view.findViewById(R.id.item_user_id);
                holder.index = view.findViewById(R.id.item_index);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.index.setText(String.valueOf(i + 1));
            holder.name.setText(getItem(i).getDisplayName());
            holder.userId.setText(getItem(i).getUserId());
            // Depends on the click listener in onCreate calling notifyDataSetChanged so the color
            // is refreshed after each tap.
            if (getListView().isItemChecked(i)) {
                view.setBackgroundColor(Color.BLUE);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }
    }

    private class ViewHolder {
        public TextView index;
        public TextView name;
        public TextView userId;
    }
}
