/*
 * Shows the friend list sorted and tagged with energy-whitelist, chick-whitelist and watering
 * labels, and lets the user add friends to those lists. On start, a dialog that cannot be
 * cancelled asks for single mode or multi mode. In single mode, a long press opens a context menu
 * for one friend. In multi mode, rows are checked and the options menu acts on all checked rows.
 * Multi-mode writes run on worker threads and then repost loadList to the main thread, while
 * single-mode actions reload directly. The shared single flag decides which menu responds and
 * whether checked rows are highlighted.
 */
package z.houbin.em.energy.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z.houbin.em.energy.R;
import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.data.table.WhiteUser;
import z.houbin.em.energy.ui.base.BaseListActivity;
import z.houbin.em.energy.util.Lg;
import z.houbin.em.energy.util.UserUtil;
import z.houbin.em.energy.util.WaterListUtil;
import z.houbin.em.energy.util.WhiteListUtil;

//好友列表
public class UserListActivity extends BaseListActivity implements AbsListView.MultiChoiceModeListener {
    private ActionBar actionBar;
    /**
     * Starts true so the options menu stays disabled and rows are not highlighted until the mode
     * dialog sets it.
     */
    private boolean single = true;
    /**
     * Created while the activity is constructed on the main thread, so posts through it run
     * loadList on the UI thread even when sent from worker threads.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The dialog cannot be cancelled, so the user must pick a mode, and only that click
        // installs the listeners. Until then, no item click or context menu listener from this
        // class is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("选择模式");
        builder.setSingleChoiceItems(new CharSequence[]{"单选", "多选"}, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is single mode and 1 is multi mode, matching the order of the two items.
                single = which == 0;
                if (single) {
                    // Clears any multi-mode click listener so taps no longer trigger repaints once
                    // single mode is chosen.
                    getListView().setOnItemClickListener(null);
                    getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            menu.setHeaderTitle("操作");
                            // The item ids 0 to 5 given here are the cases matched in
                            // onContextItemSelected, so the ids and that switch must change
                            // together.
                            menu.add(0, 0, 0, "加入能量白名单");
                            menu.add(0, 1, 0, "加入赶鸡白名单");
                            menu.add(0, 2, 0, "加入浇水列表");

                            menu.add(0, 3, 0, "查看个人信息");
                            menu.add(0, 4, 0, "查看蚂蚁森林");
                            menu.add(0, 5, 0, "查看蚂蚁庄园");
                        }
                    });
                } else {
                    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    // Checking a row only changes ListView state; redrawing the adapter lets
                    // getView paint checked rows blue.
                    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                        }
                    });
                }
                dialog.dismiss();

            }
        });
        builder.show();
        // Runs right away while the mode dialog is still showing, so the list is filled behind it.
        loadList();
    }

    /**
     * 多选菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.multi_select_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * @param type -1,全部，1,能量白名单，2,浇水
     */
    private List<String> getCheckUserIds(int type) {
        List<String> userIds = new ArrayList<>();
        int count = getListAdapter().getCount();
        for (int i = 0; i < count; i++) {
            if (getListView().isItemChecked(i)) {
                AliUser friend = getItem(i);
                if (friend != null) {
                    if (type == -1) {
                        userIds.add(friend.getUserId());
                    } else if (type == 1) {
                        if (friend.isEnergyWhiteUser()) {
                            userIds.add(friend.getUserId());
                        }
                    } else if (type == 2) {
                        if (friend.isWaterUser()) {
                            userIds.add(friend.getUserId());
                        }
                    }
                }
            }
        }
        Lg.log("Check Item " + userIds.size());
        return userIds;
    }

    /**
     * Same filtering as getCheckUserIds, but returns the AliUser objects, for the water list call
     * that needs whole users.
     */
    private List<AliUser> getCheckUser(int type) {
        List<AliUser> users = new ArrayList<>();
        int count = getListAdapter().getCount();
        for (int i = 0; i < count; i++) {
            if (getListView().isItemChecked(i)) {
                AliUser friend = getItem(i);
                if (friend != null) {
                    if (type == -1) {
                        users.add(friend);
                    } else if (type == 1) {
                        if (friend.isEnergyWhiteUser()) {
                            users.add(friend);
                        }
                    } else if (type == 2) {
                        if (friend.isWaterUser()) {
                            users.add(friend);
                        }
                    }
                }
            }
        }
        Lg.log("Check Item " + users.size());
        return users;
    }

    /**
     * Any exception from the adapter lookup, such as a failed cast or an out-of-range index, is
     * printed and turned into null, so callers must check for null.
     */
    private AliUser getItem(int index) {
        AliUser friend = null;
        try {
            friend = (AliUser) getListAdapter().getItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadList() {
        // An empty result shows a dialog and finishes the activity when it is dismissed; no
        // adapter is set in that case.
        List<AliUser> aliUserList = UserUtil.getAliUserList(this.getApplicationContext());
        if (actionBar != null) {
            actionBar.setTitle("好友列表(" + aliUserList.size() + ")");
        }
        if (aliUserList.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("好友列表空");
            builder.setMessage("1.进帮助检测模块是否加载成功\r\n2.手动同步用户列表\r\n3.用户列表为空对能量和养鸡无任何影响");
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            builder.show();
            return;
        }
        Collections.sort(aliUserList);
        // A new adapter is built on every reload, so whitelist and water labels are recomputed
        // from the stored lists each time.
        setListAdapter(new UserListAdapter(aliUserList, WhiteListUtil.getWhiteList(this.getApplicationContext()), WaterListUtil.getWaterStringList(this.getApplicationContext())));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The up button closes the activity before the mode check, so it works in either mode.
            finish();
            return super.onOptionsItemSelected(item);
        }
        // Bulk actions work only in multi mode; in single mode this shows a toast and nothing
        // changes.
        if (single) {
            Toast.makeText(this, "菜单不可用,请单选", Toast.LENGTH_SHORT).show();
            return super.onOptionsItemSelected(item);
        }
        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
        int count = getListAdapter().getCount();
        switch (item.getItemId()) {
            case R.id.menu_add_into_chick_list:
                // Ids are collected here on the UI thread because they read ListView check state.
                // The thread then only writes the list and posts a reload.
                final List<String> addChickUserIds = getCheckUserIds(-1);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        WhiteListUtil.addChickWhiteList(UserListActivity.this.getApplicationContext(), addChickUserIds);
                        loadInThread();
                    }
                }.start();
                break;
            case R.id.menu_add_into_white_list:
                final List<String> addUserIds = getCheckUserIds(-1);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        WhiteListUtil.addEnergyWhiteList(getApplicationContext(), addUserIds);
                        loadInThread();
                    }
                }.start();
                break;
            case R.id.menu_add_into_water:
                final List<AliUser> addWaterUsers = getCheckUser(-1);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        WaterListUtil.addIntoWaterUserList(getApplicationContext(), addWaterUsers);
                        loadInThread();
                    }
                }.start();
                break;
            case R.id.menu_select_all:
                // Marks every row checked and then redraws, so each row turns blue through
                // getView.
                for (int i = 0; i < count; i++) {
                    getListView().setItemChecked(i, true);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_cancel_select_all:
                // Clears all checks and redraws so rows go back to white.
                getListView().clearChoices();
                adapter.notifyDataSetChanged();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /***********
     * 单选
     *********************/

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (single) {
            // This cast holds for menus built from list rows. Because getItemId returns the
            // position, info.id is the row position here.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = (int) info.id;
            final AliUser friend = (AliUser) getListAdapter().getItem(position);
            if (friend == null) {
                return super.onContextItemSelected(item);
            }
            switch (item.getItemId()) {
                case 0:
                    addEnergyWhiteList(friend.getUserId());
                    // Reloading rebuilds the adapter so the new label shows for this friend.
                    loadList();
                    break;
                case 1:
                    addChickWhiteList(friend.getUserId());
                    loadList();
                    break;
                case 2:
                    addWaterList(friend.getUserId());
                    loadList();
                    break;
                case 3:
                    // Cases 3 to 5 only open views for the friend and change no list, so they need
                    // no reload.
                    gotoPersonUi(friend.getUserId());
                    break;
                case 4:
                    gotoAnt(friend.getUserId());
                    break;
                case 5:
                    gotoFarm(friend.getUserId());
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Copies the given users into its own list after setting their flags. The flags are set on the
     * passed-in AliUser objects themselves.
     */
    private class UserListAdapter extends BaseAdapter {
        private List<AliUser> friendList = new ArrayList<>();

        UserListAdapter(List<AliUser> aliUserList, List<WhiteUser> energyWhiteUserList, List<String> waterUser) {
            for (AliUser energyUser : aliUserList) {
                // Nested loop over all friends and whitelist entries. Type 0 marks an energy
                // whitelist user, type 1 a chick whitelist user, and one friend may carry both.
                for (WhiteUser item : energyWhiteUserList) {
                    if (item.getUserId().equals(energyUser.getUserId())) {
                        if (item.getType() == 0) {
                            energyUser.setEnergyWhiteUser(true);
                        }
                        if (item.getType() == 1) {
                            energyUser.setChickWhiteUser(true);
                        }
                    }
                }
                // The water list holds plain id strings, so membership is checked by id equality.
                if (waterUser.contains(energyUser.getUserId())) {
                    energyUser.setWaterUser(true);
                }
                friendList.add(energyUser);
            }
            Collections.sort(friendList);
        }

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public AliUser getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which onContextItemSelected relies on when it reads
            // info.id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Views are inflated only when no recycled view exists. Otherwise the holder stored in
            // the tag is reused, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_aliusers, null);
                vh = new ViewHolder();
                vh.name = convertView.findViewById(R.id.item_name);
                vh.labels = convertView.findViewById(R.id.item_labels);
                vh.index = convertView.findViewById(R.id.item_index);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Shows a 1-based row number, so position 0 displays as 1.
            vh.index.setText(String.valueOf(position + 1));
            AliUser item = getItem(position);
            vh.name.setText(getItem(position).getNickName());
            // Remark names stored as the text "null" are treated as absent and not appended.
            if (item.getRemarkName() != null && !item.getRemarkName().equals("null")) {
                vh.name.append("(" + item.getRemarkName() + ")");
            }
            // Recycled rows still hold the previous row's labels, so they are cleared before the
            // three label slots are added again.
            vh.labels.removeAllViews();

            if (item.isEnergyWhiteUser()) {
                addLabel(vh.labels, "能量", Color.BLACK, Color.rgb(140, 219, 173));
            } else {
                // Each row always gets three label slots, with empty invisible ones as
                // placeholders, so the energy, chick and water columns line up across rows.
                addLabel(vh.labels, "", Color.BLACK, Color.rgb(140, 219, 173));
            }
            if (item.isChickWhiteUser()) {
                addLabel(vh.labels, "赶鸡", Color.BLACK, Color.rgb(140, 219, 173));
            } else {
                addLabel(vh.labels, "", Color.BLACK, Color.rgb(140, 219, 173));
            }

            if (item.isWaterUser()) {
                addLabel(vh.labels, "浇水", Color.BLACK, Color.rgb(140, 219, 173));
            } else {
                addLabel(vh.labels, "", Color.BLACK, Color.rgb(140, 219, 173));
            }
            // The background is set on both branches because a recycled view keeps its old colour.
            // In single mode, rows are never painted blue.
            if (getListView().isItemChecked(position) && !single) {
                convertView.setBackgroundColor(Color.BLUE);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView name;
        public LinearLayout labels;
        public TextView index;
    }

    /**
     * Despite its name, this runs nothing on a thread. It posts loadList to the main-thread
     * handler so worker threads never touch the adapter or views.
     */
    private void loadInThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadList();
            }
        });
    }

    /**
     * Callers pass black as bg and the green value as color, so filled labels show green text on a
     * black rounded background with 20-pixel corners.
     */
    private void addLabel(LinearLayout labelLayout, String label, int bg, int color) {
        TextView text = new TextView(getApplicationContext());
        text.setText(label);
        text.setTextColor(color);
        PaintDrawable paintDrawable = new PaintDrawable(bg);
        paintDrawable.setCornerRadius(20);
        paintDrawable.setPadding(10, 10, 10, 10);
        text.setBackground(paintDrawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(10);
        // An INVISIBLE view still takes layout space, so the run of spaces gives the empty slot a
        // width, unlike GONE.
        if (TextUtils.isEmpty(label)) {
            // 空标签占位，保持各行标签对齐
            text.setVisibility(View.INVISIBLE);
            text.setText("        ");
        } else {
            text.setText(label);
        }
        labelLayout.addView(text, params);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a broadcast with action "z.houbin.em" and extra action=requestUserSync each time
        // this screen is destroyed.
        Intent intent = new Intent("z.houbin.em");
        intent.putExtra("action", "requestUserSync");
        sendBroadcast(intent);
    }
}
